/*
 * Sends one plain-text mail. The server and mail settings are checked first: a missing host, a
 * missing from address or no To address throws InvalidConfigurationException before any session or
 * message is built. After that the settings become JavaMail session properties, and the message is
 * addressed to every To and CC entry before Transport.send delivers it.
 */
package com.soltavan.eil.logging.utils.appender.mail;

import com.soltavan.eil.logging.utils.appender.InvalidConfigurationException;

import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * The class <code>MailUtils</code> sends plain-text mails through an SMTP
 * server.
 */
public final class MailUtils {
   private MailUtils() {}

   /**
    * Sends one plain-text mail.
    * 
    * @param sessionProperties Extra JavaMail session properties, merged in when
    *           not null.
    * @throws MessagingException If the mail cannot be sent.
    * @throws InvalidConfigurationException If the host name, the from address
    *            or every To address is missing.
    */
   public static void sendMail(final MailServerConfig mailServerConfig, MailConfig mailConfig,
      Properties sessionProperties) throws MessagingException, InvalidConfigurationException {
      List<String> toAddressList = mailConfig.getRecipientsToAddressList();
      // The checks run in this order, so when both the host and the from address are missing only
      // the host is reported.
      if (isEmpty(mailServerConfig.getHostName())) {
         throw new InvalidConfigurationException("The mail host name is not set.");
      } else if (isEmpty(mailConfig.getFromMailId())) {
         throw new InvalidConfigurationException("The mail from address is not set.");
      } else if ((toAddressList == null) || toAddressList.isEmpty()) {
         throw new InvalidConfigurationException("No mail to address is set.");
      }

      Properties properties = new Properties();
      properties.put("mail.smtp.host", mailServerConfig.getHostName());
      properties.put("mail.smtp.port", Integer.toString(mailServerConfig.getPortNumber()));
      properties.put("mail.smtp.auth", Boolean.toString(mailServerConfig.isAuthEnabled()));
      // These are merged after the three defaults, so a caller's entry for the same key, such as
      // mail.smtp.port, replaces the default.
      if (sessionProperties != null) {
         properties.putAll(sessionProperties);
      }
      Authenticator authenticator = null;
      // Without auth the session gets a null authenticator. With auth, the anonymous class reads
      // the user name and password from the config only when the session asks for them, not when
      // the mail is built.
      if (mailServerConfig.isAuthEnabled()) {
         authenticator = new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
               return new PasswordAuthentication(mailServerConfig.getUserName(),
                  mailServerConfig.getPassword());
            }
         };
      }

      MimeMessage message = new MimeMessage(Session.getInstance(properties, authenticator));
      message.setFrom(new InternetAddress(mailConfig.getFromMailId()));
      // Each address is parsed by InternetAddress, so a malformed entry throws an
      // AddressException, which is a MessagingException, before anything is sent.
      for (String toAddress : toAddressList) {
         message.addRecipient(Message.RecipientType.TO, new InternetAddress(toAddress));
      }
      if (mailConfig.getRecipientsCCAddressList() != null) {
         for (String ccAddress : mailConfig.getRecipientsCCAddressList()) {
            message.addRecipient(Message.RecipientType.CC, new InternetAddress(ccAddress));
         }
      }
      message.setSubject(mailConfig.getSubject());
      message.setText(mailConfig.getBody());
      Transport.send(message);
   }

   private static boolean isEmpty(String value) {
      return (value == null) || (value.length() == 0);
   }
}
