/*
 * Holds the addresses, subject and body of one mail as plain mutable fields that
 * MailUtils.sendMail reads. The setters keep the lists given and the getters return them as they
 * are, so a list changed after it is set changes the mail.
 */
package com.soltavan.eil.logging.utils.appender.mail;

import java.util.List;

/**
 * The class <code>MailConfig</code> holds the addresses and the text of a
 * mail.
 */
public class MailConfig {
   private String fromMailId = null;
   /**
    * Each entry becomes one To recipient; MailUtils rejects the mail when this is null or empty.
    */
   private List<String> recipientsToAddressList = null;
   /**
    * Null means no CC recipients, and MailUtils then skips the CC step.
    */
   private List<String> recipientsCCAddressList = null;
   private String subject = null;
   private String body = null;

   public String getFromMailId() {
      return fromMailId;
   }

   public void setFromMailId(String fromMailId) {
      this.fromMailId = fromMailId;
   }

   public List<String> getRecipientsToAddressList() {
      return recipientsToAddressList;
   }

   public void setRecipientsToAddressList(List<String> recipientsToAddressList) {
      this.recipientsToAddressList = recipientsToAddressList;
   }

   public List<String> getRecipientsCCAddressList() {
      return recipientsCCAddressList;
   }

   public void setRecipientsCCAddressList(List<String> recipientsCCAddressList) {
      this.recipientsCCAddressList = recipientsCCAddressList;
   }

   public String getSubject() {
      return subject;
   }

   public void setSubject(String subject) {
      this.subject = subject;
   }

   public String getBody() {
      return body;
   }

   public void setBody(String body) {
      this.body = body;
   }
}
