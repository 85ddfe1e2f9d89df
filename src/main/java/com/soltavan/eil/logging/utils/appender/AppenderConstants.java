package com.soltavan.eil.logging.utils.appender;

/**
 * The class <code>AppenderConstants</code> holds the constants of the
 * appender.
 */
public final class AppenderConstants {
   /** The targets a log message can be written to. */
   public enum LogTargetType {
      /** The log processor's HTTP interface. */
      HTTP,
      /** The log processor's JMS topic or queue. */
      JMS,
      /** Neither target: the message goes to the backup file. */
      FILE
   }

   private AppenderConstants() {}
}
