/*
 * Holds the SMTP host, port and optional credentials that MailUtils.sendMail turns into JavaMail
 * session properties and, when authEnabled is set, an authenticator.
 */
package com.soltavan.eil.logging.utils.appender.mail;

/**
 * The class <code>MailServerConfig</code> holds the settings of the SMTP
 * server that alert mails are sent through.
 */
public class MailServerConfig {
   private String hostName = null;
   /**
    * The default 0 is passed on unchanged as "mail.smtp.port".
    */
   private int portNumber = 0;
   /**
    * Sets "mail.smtp.auth"; while false, MailUtils never reads the user name or password.
    */
   private boolean authEnabled = false;
   private String userName = null;
   private String password = null;

   public String getHostName() {
      return hostName;
   }

   public void setHostName(String hostName) {
      this.hostName = hostName;
   }

   public int getPortNumber() {
      return portNumber;
   }

   public void setPortNumber(int portNumber) {
      this.portNumber = portNumber;
   }

   public boolean isAuthEnabled() {
      return authEnabled;
   }

   public void setAuthEnabled(boolean authEnabled) {
      this.authEnabled = authEnabled;
   }

   public String getUserName() {
      return userName;
   }

   public void setUserName(String userName) {
      this.userName = userName;
   }

   public String getPassword() {
      return password;
   }

   public void setPassword(String password) {
      this.password = password;
   }
}
