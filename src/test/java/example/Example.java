package example;

import com.soltavan.eil.logging.utils.appender.message.LogProcessorMessage;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/** The library's example: logs three events through log4j, configured by example/log4j.properties. */
public class Example {
   /** Logs a String, a message with a parameter map and a message with a throwable. */
   public static void main(String[] args) {
      Logger logger = Logger.getLogger(Example.class);
      logger.info("Order service started");

      Map<String, Object> parameterMap = new HashMap<String, Object>();
      parameterMap.put("applicationSpecificCode", "ORD-100");
      logger.warn(new LogProcessorMessage("Order 42 is late", parameterMap));

      Map<String, Object> errorMap = new HashMap<String, Object>();
      errorMap.put("applicationSpecificCode", "ORD-500");
      logger.error(new LogProcessorMessage("Order 43 failed", errorMap,
         new IllegalStateException("payment refused")));
   }
}
