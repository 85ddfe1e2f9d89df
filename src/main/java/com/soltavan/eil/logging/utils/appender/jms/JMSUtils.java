package com.soltavan.eil.logging.utils.appender.jms;

import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * The class <code>JMSUtils</code> posts log messages to the log processor's
 * JMS topic or queue, found through JNDI.
 */
public final class JMSUtils {
   private JMSUtils() {}

   /**
    * Posts one log message to the topic that JNDI holds under topicName, with
    * messageType as its string property "messageType".
    */
   public static void postToLogProcessorTopic(String initialContextFactoryName, String providerURL,
      String topicConnectionFactoryName, String topicName, String messageType,
      String messageAsString) throws NamingException, JMSException {
      post(initialContextFactoryName, providerURL, topicConnectionFactoryName, topicName,
         messageType, messageAsString);
   }

   /**
    * Posts one log message to the queue that JNDI holds under queueName, with
    * messageType as its string property "messageType".
    */
   public static void postToLogProcessorQueue(String initialContextFactoryName, String providerURL,
      String queueConnectionFactoryName, String queueName, String messageType,
      String messageAsString) throws NamingException, JMSException {
      post(initialContextFactoryName, providerURL, queueConnectionFactoryName, queueName,
         messageType, messageAsString);
   }

   /**
    * Looks up the connection factory and the destination, sends one text
    * message and closes the connection and the context.
    */
   private static void post(String initialContextFactoryName, String providerURL,
      String connectionFactoryName, String destinationName, String messageType,
      String messageAsString) throws NamingException, JMSException {
      Hashtable<String, String> environment = new Hashtable<String, String>();
      if (initialContextFactoryName != null) {
         environment.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactoryName);
      }
      environment.put(Context.PROVIDER_URL, providerURL);
      InitialContext context = new InitialContext(environment);
      Connection connection = null;
      try {
         ConnectionFactory connectionFactory = (ConnectionFactory) context.lookup(
            connectionFactoryName);
         Destination destination = (Destination) context.lookup(destinationName);
         connection = connectionFactory.createConnection();
         Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
         TextMessage textMessage = session.createTextMessage(messageAsString);
         textMessage.setStringProperty("messageType", messageType);
         session.createProducer(destination).send(textMessage);
      } finally {
         try {
            if (connection != null) {
               connection.close();
            }
         } finally {
            context.close();
         }
      }
   }
}
