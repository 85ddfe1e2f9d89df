/*
 * Gives each test a fresh log4j setup and local servers. Before each test it clears the
 * BEAM.LogTarget system properties. configure builds the appender's properties from key/value
 * pairs, into which tests pass the URL or port that startHttpServer and startMailServer return.
 * After each test, log4j is reset and the servers are stopped.
 */
package com.soltavan.eil.logging.utils.appender;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Configures log4j with the appender from properties and runs the servers the tests send to. */
public abstract class AppenderTestSupport {
   @Rule
   public TemporaryFolder temporaryFolder = new TemporaryFolder();

   protected final Logger logger = Logger.getLogger("test.Logger");
   protected File backupFile;
   /** The requests the HTTP server received: Content-Type, Authorization and body of each. */
   protected final List<String[]> httpRequests = Collections.synchronizedList(new ArrayList<String[]>());
   protected HttpServer httpServer;
   protected GreenMail greenMail;

   @Before
   public void clearTargetState() throws IOException {
      // The appender's failure record lives in system properties that outlive a test; left in
      // place, a failure in one test could make CommonUtils.getEligibleLogTarget skip HTTP or JMS
      // in the next.
      for (String key : new String[] {"HTTP.errored", "JMS.errored", "lastAttemptedTime"}) {
         System.clearProperty("BEAM.LogTarget." + key);
      }
      backupFile = new File(temporaryFolder.getRoot(), "backup.log");
   }

   @After
   public void stopServers() {
      LogManager.resetConfiguration();
      if (httpServer != null) {
         httpServer.stop(0);
      }
      if (greenMail != null) {
         greenMail.stop();
      }
   }

   /** Configures the root logger with the appender, given its keys and values in turn. */
   protected void configure(String... keysAndValues) {
      Properties properties = new Properties();
      properties.setProperty("log4j.rootLogger", "INFO, LP");
      properties.setProperty("log4j.appender.LP", LogProcessorAppender.class.getName());
      properties.setProperty("log4j.appender.LP.backupFileAbsolutePath", backupFile.getPath());
      // This default is set before the loop, so a test that passes suppressExceptions replaces it.
      properties.setProperty("log4j.appender.LP.suppressExceptions", "true");
      // Keys and values alternate: ("HTTPURL", url) sets log4j.appender.LP.HTTPURL to url. An odd
      // count throws ArrayIndexOutOfBoundsException.
      for (int i = 0; i < keysAndValues.length; i += 2) {
         properties.setProperty("log4j.appender.LP." + keysAndValues[i], keysAndValues[i + 1]);
      }
      // Resetting first lets a second configure in the same test start from a new appender.
      LogManager.resetConfiguration();
      PropertyConfigurator.configure(properties);
   }

   /** Starts an HTTP server that records each request and answers with the status given. */
   protected String startHttpServer(final int status) throws IOException {
      // Port 0 lets the system pick a free port, and the real port is read back for the URL.
      httpServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
      httpServer.createContext("/log", exchange -> {
         httpRequests.add(new String[] {exchange.getRequestHeaders().getFirst("Content-Type"),
            exchange.getRequestHeaders().getFirst("Authorization"),
            new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
         // A length of -1 sends no body. The request is recorded before the answer, so it is
         // already in the list once logging returns.
         exchange.sendResponseHeaders(status, -1);
         exchange.close();
      });
      httpServer.start();
      return "http://localhost:" + httpServer.getAddress().getPort() + "/log";
   }

   /** Starts an SMTP server on a free localhost port and returns the port. */
   protected String startMailServer() {
      greenMail = new GreenMail(new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_SMTP)
         .dynamicPort());
      greenMail.start();
      return Integer.toString(greenMail.getSmtp().getPort());
   }

   protected List<String> backupLines() throws IOException {
      // A missing file gives an empty list instead of an exception, so tests can expect zero
      // lines.
      return backupFile.exists() ? Files.readAllLines(backupFile.toPath()) : List.of();
   }
}
