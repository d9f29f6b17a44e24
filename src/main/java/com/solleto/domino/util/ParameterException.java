/*
 * A missing or unreadable request value, such as a lookup key. Its message is shown to the caller.
 */
package com.solleto.domino.util;

public class ParameterException extends PublicException {

  private static final long serialVersionUID = 1L;

  /**
   * @param publicError The message to be shown to the caller.
   */
  public ParameterException(String publicError) {
    super(publicError);
  }

}
