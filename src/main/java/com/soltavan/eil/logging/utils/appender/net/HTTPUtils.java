package com.soltavan.eil.logging.utils.appender.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The class <code>HTTPUtils</code> posts log messages to the log processor's
 * HTTP interface.
 */
public final class HTTPUtils {
   private HTTPUtils() {}

   /**
    * Posts one log message to the log processor, with basic credentials when a
    * user name is set and a Content-Type that follows messageType.
    * 
    * @param timeoutInSecs Connect and read timeout in seconds; 0 waits without
    *           limit.
    * @throws IOException If the message cannot be sent.
    * @throws HTTPException If the response code is outside 200-299.
    */
   public static void postToLogProcessor(String httpURL, int timeoutInSecs, String basicAuthUserName,
      String basicAuthPassword, String messageType, String message) throws IOException,
      HTTPException {
      HttpURLConnection connection = (HttpURLConnection) new URL(httpURL).openConnection();
      try {
         connection.setConnectTimeout(timeoutInSecs * 1000);
         connection.setReadTimeout(timeoutInSecs * 1000);
         connection.setRequestMethod("POST");
         connection.setDoOutput(true);
         connection.setRequestProperty("Content-Type", getContentType(messageType)
            + "; charset=UTF-8");
         if ((basicAuthUserName != null) && (basicAuthUserName.length() > 0)) {
            String credentials = basicAuthUserName + ":" + basicAuthPassword;
            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
               .encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
         }
         try (OutputStream outputStream = connection.getOutputStream()) {
            outputStream.write(message.getBytes(StandardCharsets.UTF_8));
         }
         int responseCode = connection.getResponseCode();
         if ((responseCode < 200) || (responseCode > 299)) {
            throw new HTTPException("Log processor at " + httpURL + " answered with HTTP response code "
               + responseCode);
         }
      } finally {
         connection.disconnect();
      }
   }

   /** Returns the content type for a message type, possibly null. */
   private static String getContentType(String messageType) {
      if ((messageType == null) || messageType.equalsIgnoreCase("xml")) {
         return "application/xml";
      } else if (messageType.equalsIgnoreCase("json")) {
         return "application/json";
      } else if (messageType.equalsIgnoreCase("soap")) {
         return "text/xml";
      }
      return "text/plain";
   }
}
