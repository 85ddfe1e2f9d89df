package com.soltavan.eil.logging.utils.appender;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The class <code>LogMessageJSONUtil</code> builds the JSON form of a log
 * message.
 */
public final class LogMessageJSONUtil {
   /** The mapper that writes the messages; it is thread-safe once set up. */
   private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

   private LogMessageJSONUtil() {}

   /**
    * Returns the log message as a JSON object holding the parameters under the
    * root name (null: "LogMessage").
    */
   public static String getLogMessageAsJSON(Map<String, Object> parameterMap, String rootName)
      throws IOException {
      return OBJECT_MAPPER.writeValueAsString(Collections.singletonMap(
         CommonUtils.substituteForNull(rootName, "LogMessage"), parameterMap));
   }
}
