/*
 * Checks the HTTP target against a local server. One case posts a JSON message with its
 * Content-Type and basic credentials and expects no backup file. The other gets a 500 answer,
 * which is expected to send the message to the backup file, mark HTTP as failed and make HTTPUtils
 * throw HTTPException.
 */
package com.soltavan.eil.logging.utils.appender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.soltavan.eil.logging.utils.appender.message.LogProcessorMessage;
import com.soltavan.eil.logging.utils.appender.net.HTTPException;
import com.soltavan.eil.logging.utils.appender.net.HTTPUtils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class HTTPTargetTest extends AppenderTestSupport {
   @Test
   public void messageIsPostedWithContentTypeAndBasicCredentials() throws Exception {
      configure("appName", "TestApp", "HTTPURL", startHttpServer(200), "HTTPBasicAuthUserName", "beam",
         "HTTPBasicAuthPassword", "secret", "messageType", "json");
      Map<String, Object> parameterMap = new HashMap<String, Object>();
      parameterMap.put("applicationSpecificCode", "A1");
      // The body is expected to hold the message text as descriptionText, the
      // applicationSpecificCode parameter as code, and the appName setting as appName, all under
      // the LogMessage root.
      logger.error(new LogProcessorMessage("sent", parameterMap));

      assertEquals(1, httpRequests.size());
      String[] request = httpRequests.get(0);
      assertEquals("application/json; charset=UTF-8", request[0]);
      // The expected header is the Base64 of "user:password" in UTF-8, built the same way
      // HTTPUtils builds it.
      assertEquals("Basic " + Base64.getEncoder().encodeToString("beam:secret"
         .getBytes(StandardCharsets.UTF_8)), request[1]);
      JsonNode message = new ObjectMapper().readTree(request[2]).get("LogMessage");
      assertEquals("sent", message.get("descriptionText").asText());
      assertEquals("A1", message.get("code").asText());
      assertEquals("TestApp", message.get("appName").asText());
      assertFalse(backupFile.exists());
   }

   @Test
   public void serverErrorSendsMessageToBackupFile() throws Exception {
      String url = startHttpServer(500);
      configure("HTTPURL", url);
      logger.info("lost");

      List<String> lines = backupLines();
      assertEquals(1, lines.size());
      assertTrue(lines.get(0).contains("<descriptionText>lost</descriptionText>"));
      // No messageType is set, so the expected type is application/xml, which HTTPUtils picks for
      // a null type.
      assertEquals("application/xml; charset=UTF-8", httpRequests.get(0)[0]);
      assertEquals("true", System.getProperty("BEAM.LogTarget.HTTP.errored"));
      try {
         // A direct call checks that the 500 answer comes back as an HTTPException whose message
         // holds the code.
         HTTPUtils.postToLogProcessor(url, 5, null, null, "xml", "<a/>");
         fail("HTTPException expected");
      } catch (HTTPException httpException) {
         assertTrue(httpException.getMessage().contains("500"));
      }
   }
}
