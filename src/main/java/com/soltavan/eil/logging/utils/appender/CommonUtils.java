package com.soltavan.eil.logging.utils.appender;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Instant;
import java.util.Map;

/**
 * The class <code>CommonUtils</code> holds the helpers that the appender and
 * its messages share.
 */
public final class CommonUtils {
   private CommonUtils() {}

   /**
    * Puts the host's address under "hostName" and the current time under
    * "timestamp", each only where the key is absent.
    */
   public static void setDefaultParameters(Map<String, Object> parameterMap) {
      if (!parameterMap.containsKey("hostName")) {
         String hostName;
         try {
            hostName = InetAddress.getLocalHost().getHostAddress();
         } catch (UnknownHostException unknownHostException) {
            hostName = "";
         }
         parameterMap.put("hostName", hostName);
      }
      parameterMap.putIfAbsent("timestamp", Instant.now().toString());
   }

   /**
    * Chooses the target for the next log message from the targets that are
    * valid and the failures that the appender recorded in the system
    * properties BEAM.LogTarget.*: while the last failure is less than
    * backupFileRetryIntervalInSecs old, a target that failed is skipped.
    */
   public static AppenderConstants.LogTargetType getEligibleLogTarget(boolean httpTargetValid,
      boolean jmsTargetValid, long backupFileRetryIntervalInSecs) {
      String lastAttemptedTime = System.getProperty("BEAM.LogTarget.lastAttemptedTime");
      boolean withinInterval = (lastAttemptedTime != null) && (System.currentTimeMillis()
         - Long.parseLong(lastAttemptedTime) < backupFileRetryIntervalInSecs * 1000);
      if (withinInterval) {
         boolean httpErrored = "true".equals(System.getProperty("BEAM.LogTarget.HTTP.errored"));
         boolean jmsErrored = "true".equals(System.getProperty("BEAM.LogTarget.JMS.errored"));
         if (httpTargetValid && httpErrored) {
            return (jmsTargetValid && !jmsErrored) ? AppenderConstants.LogTargetType.JMS
               : AppenderConstants.LogTargetType.FILE;
         }
         if (!httpTargetValid && jmsErrored) {
            return AppenderConstants.LogTargetType.FILE;
         }
      }
      if (httpTargetValid) {
         return AppenderConstants.LogTargetType.HTTP;
      }
      return jmsTargetValid ? AppenderConstants.LogTargetType.JMS
         : AppenderConstants.LogTargetType.FILE;
   }

   /** Returns the value, else the substitute, else an empty string. */
   public static String substituteForNull(String value, String substitute) {
      if (value != null) {
         return value;
      }
      return (substitute != null) ? substitute : "";
   }

   /** Returns the printed stack trace of a throwable. */
   public static String stackToString(Throwable throwable) {
      StringWriter stringWriter = new StringWriter();
      throwable.printStackTrace(new PrintWriter(stringWriter));
      return stringWriter.toString();
   }
}
