/*
 * Checks the JMS target against an embedded ActiveMQ broker reached through ActiveMQ's JNDI
 * context. The cases are a message arriving on a queue with its messageType property, a failed
 * HTTP post falling over to the topic rather than the queue, and a failed lookup leading to the
 * backup file and an alert mail.
 */
package com.soltavan.eil.logging.utils.appender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soltavan.eil.logging.utils.appender.message.LogProcessorMessage;

import java.util.HashMap;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JMSTargetTest extends AppenderTestSupport {
   /**
    * The vm transport runs the broker inside the test JVM, with persistence and JMX switched off.
    */
   private static final String BROKER_URL = "vm://localhost?broker.persistent=false&broker.useJmx=false";
   private static final String CONTEXT_FACTORY = "org.apache.activemq.jndi.ActiveMQInitialContextFactory";

   /** Keeps the embedded broker up while the appender connects and disconnects. */
   private Connection connection;
   private Session session;

   @Before
   public void startBroker() throws Exception {
      // Starting this connection brings up the vm broker before configure, so the appender finds
      // it running.
      connection = new ActiveMQConnectionFactory(BROKER_URL).createConnection();
      connection.start();
      session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
   }

   @After
   public void stopBroker() throws Exception {
      connection.close();
   }

   @Test
   public void messageArrivesOnQueueWithItsType() throws Exception {
      MessageConsumer consumer = session.createConsumer(session.createQueue("LogQueue"));
      configure("initialContextFactoryName", CONTEXT_FACTORY, "providerURL", BROKER_URL,
         "queueConnectionFactoryName", "QueueConnectionFactory", "queueName", "dynamicQueues/LogQueue",
         "messageType", "json");
      logger.info(new LogProcessorMessage("queued", new HashMap<String, Object>()));

      TextMessage message = (TextMessage) consumer.receive(5000);
      assertEquals("json", message.getStringProperty("messageType"));
      assertTrue(message.getText().contains("\"descriptionText\":\"queued\""));
      assertFalse(backupFile.exists());
   }

   @Test
   public void failedHttpSendFallsBackToTopicBeforeQueue() throws Exception {
      // A topic delivers only to subscribers that exist when a message is sent, so this subscriber
      // is created before logging.
      MessageConsumer subscriber = session.createConsumer(session.createTopic("LogTopic"));
      MessageConsumer queueConsumer = session.createConsumer(session.createQueue("UnusedQueue"));
      configure("HTTPURL", startHttpServer(500), "initialContextFactoryName", CONTEXT_FACTORY,
         "providerURL", BROKER_URL, "topicConnectionFactoryName", "TopicConnectionFactory",
         "topicName", "dynamicTopics/LogTopic", "queueConnectionFactoryName",
         "QueueConnectionFactory", "queueName", "dynamicQueues/UnusedQueue");
      logger.info("failed over");

      TextMessage message = (TextMessage) subscriber.receive(5000);
      // No messageType is set, so the property is expected to be xml and the body XML.
      assertEquals("xml", message.getStringProperty("messageType"));
      assertTrue(message.getText().contains("<descriptionText>failed over</descriptionText>"));
      // The queue must stay empty for 0.5 s and the HTTP server must have seen one request, which
      // shows that HTTP was tried first, then the topic, and not the queue.
      assertNull(queueConsumer.receive(500));
      assertEquals(1, httpRequests.size());
      assertFalse(backupFile.exists());
   }

   @Test
   public void failedLookupSendsMessageToBackupFileAndMailsAlert() throws Exception {
      configure("initialContextFactoryName", CONTEXT_FACTORY, "providerURL", BROKER_URL,
         "queueConnectionFactoryName", "NoSuchFactory", "queueName", "dynamicQueues/LogQueue",
         "mailHostName", "localhost", "mailPortNumber", startMailServer(), "mailFromId",
         "beam@example.com", "mailToIds", "ops@example.com");
      logger.info("unsent");

      assertEquals(1, backupLines().size());
      assertEquals("true", System.getProperty("BEAM.LogTarget.JMS.errored"));
      assertTrue(greenMail.waitForIncomingEmail(5000, 1));
      assertTrue(greenMail.getReceivedMessages()[0].getSubject()
         .startsWith("*** <Alert> BEAM JMS interface failed on "));
   }
}
