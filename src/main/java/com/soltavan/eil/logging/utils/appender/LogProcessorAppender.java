package com.soltavan.eil.logging.utils.appender;

import com.soltavan.eil.logging.utils.appender.jms.JMSUtils;
import com.soltavan.eil.logging.utils.appender.mail.MailConfig;
import com.soltavan.eil.logging.utils.appender.mail.MailServerConfig;
import com.soltavan.eil.logging.utils.appender.mail.MailUtils;
import com.soltavan.eil.logging.utils.appender.message.LogProcessorMessage;
import com.soltavan.eil.logging.utils.appender.net.HTTPException;
import com.soltavan.eil.logging.utils.appender.net.HTTPUtils;
import com.soltavan.eil.logging.utils.appender.text.TextUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.mail.MessagingException;
import javax.naming.NamingException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.LogManager;
import org.apache.log4j.spi.LoggingEvent;

/**
 * The class <code>LogProcessorAppender</code> is a custom log appender for the
 * enterprise application monitoring console.
 * 
 */
public class LogProcessorAppender extends AppenderSkeleton {
   /** The name of the Java/J2EE application from which this appender is used. */
   private String appName = null;

   /**
    * The URL of http target where the log message should be sent. For example:
    * http://logprocessor.example/log
    */
   private String httpURL = null;

   /** Number of seconds to wait until an HTTP response is received. */
   private String httpTimeoutInSecs = null;

   /**
    * User name to be used when HTTP target enforces basic authentication on
    * client.
    */
   private String httpBasicAuthUserName = null;

   /**
    * Password to be used when HTTP target enforces basic authentication on
    * client.
    */
   private String httpBasicAuthPassword = null;

   /** The name of the JNDI initial context factory. */
   private String initialContextFactoryName = null;

   /** The URL of the JNDI provider. */
   private String providerURL = null;

   /** The name of the topic connection factory in the JNDI naming server. */
   private String topicConnectionFactoryName = null;

   /** The name of the destination topic in the JNDI naming server. */
   private String topicName = null;

   /** The name of the queue connection factory in the JNDI naming server. */
   private String queueConnectionFactoryName = null;

   /** The name of the destination queue in the JNDI naming server. */
   private String queueName = null;

   /**
    * Format of log message to be sent to target/receiver (for example "xml" or
    * "json").
    */
   private String messageType = null;

   /** The SMTP mail host name of the appender. */
   private String mailHostName = null;

   /** The SMTP mail host port number of the appender. */
   private String mailPortNumber = null;

   /** The SMTP user authentication is enabled or not. */
   private String mailAuthEnabled = null;

   /** The SMTP user name of the appender. */
   private String mailAuthUserName = null;

   /** The SMTP password of the appender. */
   private String mailAuthPassword = null;

   /** The FROM e-mail id to be used by the appender. */
   private String mailFromId = null;

   /** The comma separated "TO" e-mail id(s) to be used by the appender. */
   private String mailToIds = null;

   /** The comma separated "CC" e-mail id(s) to be used by the appender. */
   private String mailCCIds = null;

   /**
    * Time interval, in seconds, to wait before trying to write a log message to
    * file.
    */
   private String backupFileRetryIntervalInSecs = null;

   /**
    * File absolute path where the log message should be written in case of HTTP
    * or JMS sending is failed.
    */
   private String backupFileAbsolutePath = null;

   /**
    * Indicates whether any internal or non-business exceptions need to be
    * printed to stdout or not. If value is set to 'true' these exceptions will
    * not be printed.
    */
   private boolean suppressExceptions = false;

   /** The instance of <code>MailServerConfig</code> class. */
   private MailServerConfig mailServerConfig = null;

   /** The instance of <code>MailConfig</code> class. */
   private MailConfig mailConfig = null;

   public void setAppName(String appName) {
      this.appName = appName;
   }

   public void setHTTPURL(String httpURL) {
      this.httpURL = httpURL;
   }

   public void setHTTPTimeoutInSecs(String httpTimeoutInSecs) {
      this.httpTimeoutInSecs = httpTimeoutInSecs;
   }

   public void setHTTPBasicAuthUserName(String httpBasicAuthUserName) {
      this.httpBasicAuthUserName = httpBasicAuthUserName;
   }

   public void setHTTPBasicAuthPassword(String httpBasicAuthPassword) {
      this.httpBasicAuthPassword = httpBasicAuthPassword;
   }

   public void setInitialContextFactoryName(String initialContextFactoryName) {
      this.initialContextFactoryName = initialContextFactoryName;
   }

   public void setProviderURL(String providerURL) {
      this.providerURL = providerURL;
   }

   public void setTopicConnectionFactoryName(String topicConnectionFactoryName) {
      this.topicConnectionFactoryName = topicConnectionFactoryName;
   }

   public void setTopicName(String topicName) {
      this.topicName = topicName;
   }

   public void setQueueConnectionFactoryName(String queueConnectionFactoryName) {
      this.queueConnectionFactoryName = queueConnectionFactoryName;
   }

   public void setQueueName(String queueName) {
      this.queueName = queueName;
   }

   public void setMessageType(String messageType) {
      this.messageType = messageType;
   }

   public void setMailHostName(String mailHostName) {
      this.mailHostName = mailHostName;
   }

   public void setMailPortNumber(String mailPortNumber) {
      this.mailPortNumber = mailPortNumber;
   }

   public void setMailAuthEnabled(String mailAuthEnabled) {
      this.mailAuthEnabled = mailAuthEnabled;
   }

   public void setMailAuthUserName(String mailAuthUserName) {
      this.mailAuthUserName = mailAuthUserName;
   }

   public void setMailAuthPassword(String mailAuthPassword) {
      this.mailAuthPassword = mailAuthPassword;
   }

   public void setMailFromId(String mailFromId) {
      this.mailFromId = mailFromId;
   }

   public void setMailToIds(String mailToIds) {
      this.mailToIds = mailToIds;
   }

   public void setMailCCIds(String mailCCIds) {
      this.mailCCIds = mailCCIds;
   }

   public void setBackupFileAbsolutePath(String backupFileAbsolutePath) {
      this.backupFileAbsolutePath = backupFileAbsolutePath;
   }

   public void setBackupFileRetryIntervalInSecs(String backupFileRetryIntervalInSecs) {
      this.backupFileRetryIntervalInSecs = backupFileRetryIntervalInSecs;
   }

   public void setSuppressExceptions(String suppressExceptionsString) {
      // Only "true", ignoring case, enables suppression; null or any other text leaves exceptions
      // printed.
      this.suppressExceptions = Boolean.valueOf(suppressExceptionsString);
   }

   /*
    * (non-Javadoc) Write the log event to the HTTP or JMS target, or to the
    * backup file, as a formatted log message.
    * 
    * @see org.apache.log4j.AppenderSkeleton#append(org.apache.log4j.spi.LoggingEvent
    * )
    */
   @Override
   protected void append(LoggingEvent loggingEvent) {
      // Get messageType property to be used for this action
      String messageTypeForThisEvent = messageType;

      // Prepare parameter map
      HashMap<String, Object> parameterMap = new HashMap<String, Object>();
      parameterMap.put("appName", appName);

      // Put class name
      String className = loggingEvent.getLoggerName();
      parameterMap.put("className", className);

      // Category and code are looked up in the message's own map where the message is one.
      Map<String, Object> messageParameterMap = parameterMap;
      if (loggingEvent.getMessage() instanceof LogProcessorMessage) {
         messageParameterMap = ((LogProcessorMessage) loggingEvent.getMessage()).getParameterMap();
      }

      // Put category
      Object category = messageParameterMap.get("category");
      // A category in the message's own map is kept; otherwise it defaults to "Unknown", and a
      // throwable attached to the message replaces either.
      if (category == null) {
         parameterMap.put("category", "Unknown");
      }

      // Put code
      Object applicationSpecificCode = messageParameterMap.get("applicationSpecificCode");
      // "code" takes an applicationSpecificCode entry of the message's own map when one is
      // present; otherwise the message's own code is kept, or it defaults to "1".
      if (applicationSpecificCode != null) {
         parameterMap.put("code", applicationSpecificCode);
      } else {
         Object code = messageParameterMap.get("code");
         if (code == null) {
            parameterMap.put("code", "1");
         }
      }

      // Put severity // debug, info, warn, error, fatal
      parameterMap.put("severity", loggingEvent.getLevel().toString());

      // Put catalog
      parameterMap.put("catalog", "Java");

      // Set default values, if any
      CommonUtils.setDefaultParameters(parameterMap);

      // Construct log message
      String messageAsString = null;
      Object logMessage = loggingEvent.getMessage();
      if (logMessage instanceof LogProcessorMessage) {
         LogProcessorMessage logProcessorMessage = (LogProcessorMessage) logMessage;

         // Put category based on throwable
         Throwable throwable = logProcessorMessage.getThrowable();
         if (throwable != null) {
            // The throwable's class name replaces the "Unknown" default category, so this must run
            // after the defaults are put.
            parameterMap.put("category", throwable.getClass().getName());
         }

         // Set values from passed parameter map into logProcessorMessage object
         logProcessorMessage.getParameterMap().putAll(parameterMap);

         // Format the message for this event
         messageAsString = logProcessorMessage.getFormattedMessage(messageType);
      } else if (logMessage instanceof String) {
         // Plain string messages are always built as XML whatever messageType is set to. The event
         // type switches to "xml" only if building succeeds; on failure messageAsString stays
         // null.
         parameterMap.put("descriptionText", logMessage);
         try {
            messageAsString = LogMessageXMLUtil.getLogMessageAsXML(parameterMap, null, false);
            messageTypeForThisEvent = "xml";
         } catch (ParserConfigurationException parserConfigurationException) {
            if (suppressExceptions == false) {
               parserConfigurationException.printStackTrace();
            }
         } catch (TransformerException transformerException) {
            if (suppressExceptions == false) {
               transformerException.printStackTrace();
            }
         }
      } else {
         // A null message or an unsupported type is only warned of; messageAsString stays null.
         LogManager.getRootLogger().warn("Unsupported log message of type '"
            + (logMessage == null ? null : logMessage.getClass().getName()) + "' received.");
      }

      // A message that could not be built is neither sent nor written to the backup file.
      if (messageAsString == null) {
         return;
      }

      // Find out the long value of backupFileRetryIntervalInSecs string
      long backupFileRetryIntervalInSecsAsLong = 0;
      if ((backupFileRetryIntervalInSecs != null) && (backupFileRetryIntervalInSecs.length() > 0)) {
         // A non-numeric value throws NumberFormatException out of append. An unset or empty value
         // yields 0.
         backupFileRetryIntervalInSecsAsLong = Long.parseLong(backupFileRetryIntervalInSecs);
      }

      boolean httpTargetValid = false;
      if ((httpURL != null) && (httpURL.length() > 0)) {
         httpTargetValid = true;
      }

      boolean jmsTargetValid = false;
      if ((providerURL != null) && (providerURL.length() > 0)) {
         jmsTargetValid = true;
      }

      // Send/receive the message to log processor by/from HTTP or JMS target
      boolean canWriteToBackupFile = false;
      AppenderConstants.LogTargetType logTargetType = CommonUtils.getEligibleLogTarget(httpTargetValid,
         jmsTargetValid, backupFileRetryIntervalInSecsAsLong);
      if (logTargetType.equals(AppenderConstants.LogTargetType.HTTP)) {
         // When HTTP is the chosen target but no URL is set, nothing is sent and the backup file
         // is not written either, so the event is dropped.
         if (httpTargetValid) {
            logToHTTPTarget(messageAsString, messageTypeForThisEvent);
            // The errored flags are JVM-wide system properties written by logToHTTPTarget and
            // logToJMSTarget, so every instance of this appender in the same JVM reads and
            // overwrites the same values.
            String httpErroredFlag = CommonUtils.substituteForNull(
               System.getProperty("BEAM.LogTarget.HTTP.errored"), null);
            // A failed HTTP send falls back to JMS only when a provider URL is set; otherwise, or
            // if JMS also fails, the message goes to the backup file.
            if (httpErroredFlag.equals("true")) {
               // Check for JMS
               if (jmsTargetValid) {
                  logToJMSTarget(messageAsString, messageTypeForThisEvent);
                  String jmsErroredFlag = CommonUtils.substituteForNull(
                     System.getProperty("BEAM.LogTarget.JMS.errored"), null);
                  if (jmsErroredFlag.equals("true")) {
                     // Write this message to backup file
                     canWriteToBackupFile = true;
                  }
               } else {
                  // We cannot log to JMS target, as it is not defined. Hence
                  // write this message to backup file
                  canWriteToBackupFile = true;
               }
            }
         }
      } else if (logTargetType.equals(AppenderConstants.LogTargetType.JMS)) {
         if (jmsTargetValid) {
            logToJMSTarget(messageAsString, messageTypeForThisEvent);
            String jmsErroredFlag = CommonUtils.substituteForNull(
               System.getProperty("BEAM.LogTarget.JMS.errored"), null);
            if (jmsErroredFlag.equals("true")) {
               // Write this message to backup file
               canWriteToBackupFile = true;
            }
         }
      } else {
         // Neither HTTP nor JMS target is eligible. Hence
         // write this message to backup file
         canWriteToBackupFile = true;
      }

      // The backup file is written only when every eligible target failed, or when neither HTTP
      // nor JMS was eligible.
      if (canWriteToBackupFile) {
         try {
            writeToBackupFile(messageAsString);
         } catch (IOException ioException) {
            if (suppressExceptions == false) {
               ioException.printStackTrace();
            }
         }
      }
   }

   /**
    * This method sends the log message to target via HTTP protocol.
    * 
    * @param messageAsString Log message to be sent.
    * @param messageType Type of the message (example: "xml" or "json").
    */
   private void logToHTTPTarget(String messageAsString, String messageType) {
      boolean exceptionOccurred = false;
      String exceptionString = null;

      // Parse string for int value
      int httpTimeoutInSecsAsInt = 0;
      if ((httpTimeoutInSecs != null) && (httpTimeoutInSecs.length() > 0)) {
         // An unset or empty timeout is passed on as 0. A non-numeric value throws
         // NumberFormatException.
         httpTimeoutInSecsAsInt = Integer.parseInt(httpTimeoutInSecs);
      }

      // Send to target
      try {
         // Only IOException and HTTPException count as a failed send. Any other exception
         // propagates out of append without setting the errored flag.
         HTTPUtils.postToLogProcessor(httpURL, httpTimeoutInSecsAsInt, httpBasicAuthUserName,
            httpBasicAuthPassword, messageType, messageAsString);
      } catch (IOException ioException) {
         exceptionOccurred = true;
         exceptionString = ioException.toString();
         if (suppressExceptions == false) {
            ioException.printStackTrace();
         }
      } catch (HTTPException httpException) {
         exceptionOccurred = true;
         exceptionString = httpException.toString();
         if (suppressExceptions == false) {
            httpException.printStackTrace();
         }
      }

      // A successful send resets the flag to "false", so the next event sees only the outcome of
      // the latest attempt. The last-attempted time, in milliseconds since the epoch, is recorded
      // only on failure.
      if (exceptionOccurred) {
         System.setProperty("BEAM.LogTarget.HTTP.errored", "true");
         System.setProperty("BEAM.LogTarget.lastAttemptedTime",
            Long.toString(new Date().getTime()));
         // An alert mail is attempted on every failed send.
         sendAlertMail("HTTP", exceptionString);
      } else {
         System.setProperty("BEAM.LogTarget.HTTP.errored", "false");
      }
   }

   /**
    * This method sends the log message to target via JMS queue or topic.
    * 
    * @param messageAsString Log message to be sent.
    * @param messageType Type of the message (example: "xml" or "json").
    */
   private void logToJMSTarget(String messageAsString, String messageType) {
      boolean exceptionOccurred = false;
      String exceptionString = null;

      try {
         // A topic takes precedence over a queue. If neither name is set, nothing is posted, no
         // exception occurs, and the JMS errored flag is set to "false" as if the send had worked.
         if ((topicName != null) && (topicName.length() > 0)) {
            JMSUtils.postToLogProcessorTopic(initialContextFactoryName, providerURL,
               topicConnectionFactoryName, topicName, messageType, messageAsString);
         } else if ((queueName != null) && (queueName.length() > 0)) {
            JMSUtils.postToLogProcessorQueue(initialContextFactoryName, providerURL,
               queueConnectionFactoryName, queueName, messageType, messageAsString);
         }
      } catch (NamingException namingException) {
         exceptionOccurred = true;
         exceptionString = namingException.toString();
         if (suppressExceptions == false) {
            namingException.printStackTrace();
         }
      } catch (JMSException jmsException) {
         exceptionOccurred = true;
         exceptionString = jmsException.toString();
         if (suppressExceptions == false) {
            jmsException.printStackTrace();
         }
      }

      if (exceptionOccurred) {
         System.setProperty("BEAM.LogTarget.JMS.errored", "true");
         System.setProperty("BEAM.LogTarget.lastAttemptedTime",
            Long.toString(new Date().getTime()));
         sendAlertMail("JMS", exceptionString);
      } else {
         System.setProperty("BEAM.LogTarget.JMS.errored", "false");
      }
   }

   /**
    * This method sends an alert mail for the failure logging of messages
    * through HTTP or JMS target.
    * 
    * @param interfaceType Target interface, either HTTP or JMS.
    * @param exceptionString Exception occurred string representing the problem.
    */
   private void sendAlertMail(String interfaceType, String exceptionString) {
      // An unset or empty mail host disables alert mails entirely.
      if ((mailHostName == null) || (mailHostName.length() == 0)) {
         return;
      }

      // Check server config instance
      if (mailServerConfig == null) {
         mailServerConfig = new MailServerConfig();
         mailServerConfig.setHostName(mailHostName);
         // A null or non-numeric port throws NumberFormatException out of this method, and the
         // exception propagates out of append.
         mailServerConfig.setPortNumber(Integer.parseInt(mailPortNumber));
         mailServerConfig.setAuthEnabled(Boolean.valueOf(mailAuthEnabled));
         mailServerConfig.setUserName(mailAuthUserName);
         mailServerConfig.setPassword(mailAuthPassword);
      }

      // Check mail config instance
      if (mailConfig == null) {
         mailConfig = new MailConfig();
         mailConfig.setFromMailId(mailFromId);
         mailConfig.setRecipientsToAddressList(TextUtils.getListFromText(mailToIds, ","));
         mailConfig.setRecipientsCCAddressList(TextUtils.getListFromText(mailCCIds, ","));
      }

      // Set values to mailConfig object
      String hostName = null;
      try {
         // The local IP address, not the host name, goes into the subject and body. If it cannot
         // be resolved, an empty string is used.
         hostName = InetAddress.getLocalHost().getHostAddress();
      } catch (UnknownHostException unknownHostException) {
         hostName = "";
      }
      mailConfig.setSubject("*** <Alert> BEAM " + interfaceType + " interface failed on "
         + hostName);
      mailConfig.setBody("BEAM " + interfaceType + " interface failed on " + hostName + " :: "
         + exceptionString);

      // Now send mail
      try {
         MailUtils.sendMail(mailServerConfig, mailConfig, null);
      } catch (MessagingException messagingException) {
         if (suppressExceptions == false) {
            messagingException.printStackTrace();
         }
      } catch (InvalidConfigurationException invalidConfigurationException) {
         if (suppressExceptions == false) {
            invalidConfigurationException.printStackTrace();
         }
      }
   }

   /**
    * This method opens the backup file for writing the log message. It also
    * closes the stream and file after writing.
    * 
    * @param messageAsString Log message to be appended to the backup file.
    * @throws IOException If the backup file cannot be written.
    */
   private void writeToBackupFile(String messageAsString) throws IOException {
      // With an unset or empty path, the message is discarded without any error.
      if ((backupFileAbsolutePath != null) && (backupFileAbsolutePath.length() > 0)) {
         // File-ize the message
         try (FileWriter fw = new FileWriter(backupFileAbsolutePath, true)) {
            fw.write(messageAsString);
            fw.write("\n");
         }
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.apache.log4j.AppenderSkeleton#close()
    */
   @Override
   public void close() {}

   /*
    * (non-Javadoc)
    * 
    * @see org.apache.log4j.AppenderSkeleton#requiresLayout()
    */
   @Override
   public boolean requiresLayout() {
      // All formatting is done in append, so log4j does not need to supply a layout.
      return false;
   }
}
