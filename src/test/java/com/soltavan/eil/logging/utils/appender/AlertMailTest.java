/*
 * Checks the alert mails that follow a failed log target, using the local HTTP server and the
 * GreenMail SMTP server from AppenderTestSupport. The cases are one alert reaching every To and CC
 * address, only correct SMTP credentials getting a mail through, and a missing from address
 * leaving the message in the backup file with no mail.
 */
package com.soltavan.eil.logging.utils.appender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMailUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

public class AlertMailTest extends AppenderTestSupport {
   private int inboxSize(String address) throws Exception {
      return greenMail.getManagers().getImapHostManager().getInbox(greenMail.getManagers()
         .getUserManager().getUserByEmail(address)).getMessageCount();
   }

   @Test
   public void failedHttpSendMailsEachToAndCcAddress() throws Exception {
      // The HTTP server answers 500, so the post fails and an alert is expected.
      configure("HTTPURL", startHttpServer(500), "mailHostName", "localhost", "mailPortNumber",
         startMailServer(), "mailFromId", "beam@example.com", "mailToIds",
         "ops1@example.com, ops2@example.com", "mailCCIds", "lead@example.com");
      logger.info("unsent");

      // Waits up to 5 s for three deliveries, one for each of the two To addresses and the one CC
      // address.
      assertTrue(greenMail.waitForIncomingEmail(5000, 3));
      for (String address : new String[] {"ops1@example.com", "ops2@example.com", "lead@example.com"}) {
         assertEquals(1, inboxSize(address));
      }
      MimeMessage mail = greenMail.getReceivedMessages()[0];
      String hostAddress = InetAddress.getLocalHost().getHostAddress();
      // The subject is expected to name the failed interface and the local host address, which is
      // the same value that CommonUtils stores under hostName.
      assertEquals("*** <Alert> BEAM HTTP interface failed on " + hostAddress, mail.getSubject());
      assertTrue(GreenMailUtil.getBody(mail).contains("HTTPException"));
      assertEquals(1, backupLines().size());
   }

   @Test
   public void mailIsSentOnlyWithTheServersCredentials() throws Exception {
      String url = startHttpServer(500);
      String port = startMailServer();
      greenMail.setUser("beam@example.com", "beamuser", "beampass");
      // Both configurations log against the same servers, but only the one with the password the
      // user was registered with is expected to deliver, so exactly one mail arrives.
      for (String password : new String[] {"wrong", "beampass"}) {
         configure("HTTPURL", url, "mailHostName", "localhost", "mailPortNumber", port,
            "mailAuthEnabled", "true", "mailAuthUserName", "beamuser", "mailAuthPassword", password,
            "mailFromId", "beam@example.com", "mailToIds", "ops@example.com");
         logger.info("unsent");
      }

      assertTrue(greenMail.waitForIncomingEmail(5000, 1));
      assertEquals(1, greenMail.getReceivedMessages().length);
   }

   @Test
   public void missingFromAddressSendsNoMail() throws Exception {
      PrintStream standardError = System.err;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      String url = startHttpServer(500);
      String port = startMailServer();
      try {
         // Standard error is captured to see whether the exception is printed; the finally block
         // restores it even when an assertion fails.
         System.setErr(new PrintStream(printed, true));
         for (String suppressExceptions : new String[] {"false", "true"}) {
            configure("HTTPURL", url, "mailHostName", "localhost", "mailPortNumber", port,
               "mailToIds", "ops@example.com", "suppressExceptions", suppressExceptions);
            logger.info("unsent");
            // With suppressExceptions false, the missing from address is expected to print
            // InvalidConfigurationException, and with true nothing is printed. Both messages still
            // reach the backup file.
            assertEquals(suppressExceptions.equals("false"), printed.toString()
               .contains("InvalidConfigurationException"));
            printed.reset();
         }
      } finally {
         System.setErr(standardError);
      }

      assertEquals(2, backupLines().size());
      assertEquals(0, greenMail.getReceivedMessages().length);
   }
}
