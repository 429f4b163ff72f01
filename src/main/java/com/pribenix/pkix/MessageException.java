package com.pribenix.pkix;

/**
 * <code>MessageException</code> is a Java wrapper class for exceptions which
 * occur due to a malformed PKI Message.
 */
public class MessageException extends Exception {
  /**
   * Constructs a <code>MessageException</code> with <code>null</code> as its
   * error detail message.
   */
  public MessageException() {
    super();
  }

  /**
   * Constructs a <code>MessageException</code> with the specified detail
   * message. A detail message is a String that describes this particular
   * exception.
   * 
   * @param message Detailed message describing the exception
   */
  public MessageException(String message) {
    // Also thrown for wrapped decryption and decoding failures, in which case it carries only the
    // original exception text.
    super(message);
  }
}
