package com.soltavan.eil.logging.utils.appender;

/**
 * The class <code>InvalidConfigurationException</code> signals that a
 * configuration lacks a value that is needed.
 */
public class InvalidConfigurationException extends Exception {
   private static final long serialVersionUID = 1L;

   /**
    * Creates the exception.
    * 
    * @param message What is missing or wrong.
    */
   public InvalidConfigurationException(String message) {
      super(message);
   }
}
