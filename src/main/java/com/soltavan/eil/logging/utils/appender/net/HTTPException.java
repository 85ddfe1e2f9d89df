package com.soltavan.eil.logging.utils.appender.net;

/**
 * The class <code>HTTPException</code> signals that the log processor
 * answered with a response code outside 200-299.
 */
public class HTTPException extends Exception {
   private static final long serialVersionUID = 1L;

   /**
    * Creates the exception.
    * 
    * @param message The text, holding the response code.
    */
   public HTTPException(String message) {
      super(message);
   }
}
