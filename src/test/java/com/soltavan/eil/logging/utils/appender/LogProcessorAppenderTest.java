/*
 * Tests the appender end to end: each test calls configure with key/value settings, logs through
 * the inherited logger, then reads the backup file with backupLines and parses each line as XML or
 * JSON to check its fields. Configuration must come before logging, and since the lines
 * accumulate, each index refers to an event in logging order. The last test drives
 * getEligibleLogTarget directly through JVM-wide system properties that hold the error flags and
 * the last attempt time.
 */
package com.soltavan.eil.logging.utils.appender;

import static com.soltavan.eil.logging.utils.appender.AppenderConstants.LogTargetType.FILE;
import static com.soltavan.eil.logging.utils.appender.AppenderConstants.LogTargetType.HTTP;
import static com.soltavan.eil.logging.utils.appender.AppenderConstants.LogTargetType.JMS;
import static com.soltavan.eil.logging.utils.appender.CommonUtils.getEligibleLogTarget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.soltavan.eil.logging.utils.appender.message.LogProcessorMessage;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class LogProcessorAppenderTest extends AppenderTestSupport {
   /**
    * Namespace awareness is needed for the SOAP check: without it getNamespaceURI and getLocalName
    * return null and getElementsByTagNameNS finds nothing.
    */
   private static Element parse(String xml) throws Exception {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
         .getDocumentElement();
   }

   /**
    * Takes the first descendant with that tag; a missing tag makes item(0) null and the call
    * throws NullPointerException.
    */
   private static String text(Element element, String name) {
      return element.getElementsByTagName(name).item(0).getTextContent();
   }

   @Test
   public void stringEventGoesToBackupFileAsOneXmlLine() throws Exception {
      configure("appName", "TestApp");
      logger.warn("first");
      logger.warn("second");

      List<String> lines = backupLines();
      // Each event becomes exactly one line, which is one complete XML document.
      assertEquals(2, lines.size());
      Element message = parse(lines.get(0));
      assertEquals("LogMessage", message.getTagName());
      assertEquals("TestApp", text(message, "appName"));
      assertEquals("test.Logger", text(message, "className"));
      // A plain String carries no parameters, so the defaults are asserted: category Unknown, code
      // 1, catalog Java.
      assertEquals("Unknown", text(message, "category"));
      assertEquals("1", text(message, "code"));
      assertEquals("WARN", text(message, "severity"));
      assertEquals("Java", text(message, "catalog"));
      assertEquals("first", text(message, "descriptionText"));
      assertFalse(text(message, "hostName").isEmpty());
      assertFalse(text(message, "timestamp").isEmpty());
   }

   @Test
   public void logProcessorMessageIsFormattedByMessageType() throws Exception {
      Exception cause = new IllegalStateException("boom");
      for (String messageType : new String[] {"xml", "soap", "json"}) {
         configure("appName", "TestApp", "messageType", messageType);
         Map<String, Object> parameterMap = new HashMap<String, Object>();
         parameterMap.put("applicationSpecificCode", "E42");
         logger.error(new LogProcessorMessage("failed", parameterMap, cause));
      }

      List<String> lines = backupLines();
      assertEquals(3, lines.size());
      Element xml = parse(lines.get(0));
      Element soap = parse(lines.get(1));
      assertEquals("http://schemas.xmlsoap.org/soap/envelope/", soap.getNamespaceURI());
      assertEquals("Envelope", soap.getLocalName());
      // The LogMessage element is expected as the Body's first child node; a text node there would
      // make the cast fail.
      Element soapMessage = (Element) soap.getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
      JsonNode json = new ObjectMapper().readTree(lines.get(2)).get("LogMessage");
      // The expected description is the message text, then " :: ", then the stack trace of the
      // throwable.
      String descriptionText = "failed :: " + CommonUtils.stackToString(cause);
      for (Element message : new Element[] {xml, soapMessage}) {
         assertEquals("LogMessage", message.getTagName());
         // The code comes from applicationSpecificCode, and the category from the exception's
         // class name.
         assertEquals("E42", text(message, "code"));
         assertEquals("java.lang.IllegalStateException", text(message, "category"));
         assertEquals(descriptionText, text(message, "descriptionText"));
      }
      assertEquals("E42", json.get("code").asText());
      assertEquals("java.lang.IllegalStateException", json.get("category").asText());
      assertEquals(descriptionText, json.get("descriptionText").asText());
   }

   @Test
   public void nullOrUnsupportedMessageOnlyWarns() throws Exception {
      configure();
      // The null message still writes a line, whose content is not checked here.
      logger.info(null);
      logger.info(42);
      List<String> lines = backupLines();
      assertEquals(2, lines.size());
      assertEquals("Unsupported log message of type 'java.lang.Integer' received.",
         text(parse(lines.get(1)), "descriptionText"));
   }

   @Test
   public void failedTargetIsSkippedWithinRetryInterval() throws Exception {
      // The server answers 500, so the first event fails over HTTP and falls back to the file; the
      // second lands inside the one-second window, skips HTTP, and makes only one request in
      // total.
      configure("HTTPURL", startHttpServer(500), "backupFileRetryIntervalInSecs", "1");
      logger.info("one");
      logger.info("two");
      assertEquals(1, httpRequests.size());
      assertEquals(2, backupLines().size());

      // 1100 ms passes the one-second interval, so HTTP is tried again, fails again, and the file
      // gets a third line.
      Thread.sleep(1100);
      logger.info("three");
      assertEquals(2, httpRequests.size());
      assertEquals(3, backupLines().size());
   }

   @Test
   public void eligibleLogTargetFollowsValidityFailuresAndInterval() {
      // The order of preference is HTTP, then JMS, then FILE, each taken only if its flag is true.
      assertEquals(HTTP, getEligibleLogTarget(true, true, 60));
      assertEquals(JMS, getEligibleLogTarget(false, true, 60));
      assertEquals(FILE, getEligibleLogTarget(false, false, 60));

      // These properties are JVM-wide and stay set after this test ends.
      System.setProperty("BEAM.LogTarget.HTTP.errored", "true");
      System.setProperty("BEAM.LogTarget.lastAttemptedTime", Long.toString(System.currentTimeMillis()));
      assertEquals(JMS, getEligibleLogTarget(true, true, 60));
      assertEquals(FILE, getEligibleLogTarget(true, false, 60));
      // An interval of 0 makes an errored target eligible again at once.
      assertEquals(HTTP, getEligibleLogTarget(true, true, 0));

      System.setProperty("BEAM.LogTarget.JMS.errored", "true");
      assertEquals(FILE, getEligibleLogTarget(true, true, 60));
      assertEquals(FILE, getEligibleLogTarget(false, true, 60));
      assertEquals(JMS, getEligibleLogTarget(false, true, 0));

      // 61 s ago exceeds the 60 s interval, so both errored targets become eligible again.
      System.setProperty("BEAM.LogTarget.lastAttemptedTime",
         Long.toString(System.currentTimeMillis() - 61000));
      assertEquals(HTTP, getEligibleLogTarget(true, true, 60));
      assertEquals(JMS, getEligibleLogTarget(false, true, 60));
   }
}
