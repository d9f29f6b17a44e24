/*
 * Where an agent writes its debug and error messages.
 */
package com.solleto.domino.log;

public interface LogInterface {

  /**
   * Writes a debug message.
   *
   * @param message The message to be written.
   */
  void dbg(String message);

  /**
   * Writes an error message.
   *
   * @param message The message to be written.
   */
  void err(String message);

  /**
   * Writes an error message with the exception that caused it.
   *
   * @param message The message to be written.
   * @param t The exception that caused the error.
   */
  void err(String message, Throwable t);

  /**
   * Completes the log at the end of the agent.
   */
  void finalize();

}
