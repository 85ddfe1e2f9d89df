/*
 * Stand-in for the enterprise monitoring console's log processor, which cannot be had here. It
 * receives the appender's HTTP posts on localhost, prints the Content-Type and the body of each,
 * and answers 200; started with user:password, it answers 401 to a request without those basic
 * credentials.
 *
 * Run: java stubs/LogProcessorStub.java PORT [user:password]
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The stand-in log processor. */
public class LogProcessorStub {
   /** Starts the server on the port given. */
   public static void main(String[] args) throws IOException {
      int port = Integer.parseInt(args[0]);
      String expectedAuthorization = (args.length > 1) ? "Basic " + Base64.getEncoder()
         .encodeToString(args[1].getBytes(StandardCharsets.UTF_8)) : null;
      HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
      server.createContext("/", exchange -> {
         String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
         int status = 200;
         if ((expectedAuthorization != null) && !expectedAuthorization.equals(exchange
            .getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
            System.out.println("401: missing or wrong credentials");
         } else {
            System.out.println("Content-Type: " + exchange.getRequestHeaders().getFirst("Content-Type"));
            System.out.println(body);
         }
         exchange.sendResponseHeaders(status, -1);
         exchange.close();
      });
      server.start();
      System.out.println("Log processor stub listening on http://localhost:" + port + "/");
   }
}
