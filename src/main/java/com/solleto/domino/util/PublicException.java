/*
 * A checked exception whose message is safe to show to the caller of an agent. The runAction
 * methods catch it and report getPublicError in the response.
 */
package com.solleto.domino.util;

public class PublicException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * @param publicError The message to be shown to the caller.
   */
  public PublicException(String publicError) {
    super(publicError);
  }

  /**
   * Returns the message to be shown to the caller.
   *
   * @return The message to be shown to the caller.
   */
  public String getPublicError() {
    return getMessage();
  }

}
