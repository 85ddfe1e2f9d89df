package com.soltavan.eil.logging.utils.appender;

import java.io.StringWriter;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The class <code>LogMessageXMLUtil</code> builds the XML and SOAP form of a
 * log message.
 */
public final class LogMessageXMLUtil {
   /** The namespace of a SOAP 1.1 envelope. */
   private static final String SOAP_ENVELOPE_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";

   private LogMessageXMLUtil() {}

   /**
    * Returns the log message as one line of XML: a root element (null name:
    * "LogMessage") with one child element per parameter, its text the value's
    * string form, wrapped in a SOAP 1.1 Envelope/Body when soapEnvelope is set.
    */
   public static String getLogMessageAsXML(Map<String, Object> parameterMap, String rootElementName,
      boolean soapEnvelope) throws ParserConfigurationException, TransformerException {
      DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
      documentBuilderFactory.setNamespaceAware(true);
      Document document = documentBuilderFactory.newDocumentBuilder().newDocument();

      Node parent = document;
      if (soapEnvelope) {
         Element envelope = document.createElementNS(SOAP_ENVELOPE_NAMESPACE, "soapenv:Envelope");
         Element body = document.createElementNS(SOAP_ENVELOPE_NAMESPACE, "soapenv:Body");
         envelope.appendChild(body);
         document.appendChild(envelope);
         parent = body;
      }
      Element root = document.createElement(CommonUtils.substituteForNull(rootElementName,
         "LogMessage"));
      parent.appendChild(root);
      for (Map.Entry<String, Object> entry : parameterMap.entrySet()) {
         Element element = document.createElement(entry.getKey());
         Object value = entry.getValue();
         element.setTextContent((value == null) ? "" : value.toString());
         root.appendChild(element);
      }

      StringWriter stringWriter = new StringWriter();
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document),
         new StreamResult(stringWriter));
      // Line breaks inside values become character references, so a message stays on one line.
      return stringWriter.toString().replace("\r", "&#13;").replace("\n", "&#10;");
   }
}
