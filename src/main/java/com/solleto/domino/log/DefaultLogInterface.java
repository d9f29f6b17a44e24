/*
 * Writes the log to standard error. The agent output is the HTTP response, so no log line goes
 * there.
 */
package com.solleto.domino.log;

public class DefaultLogInterface implements LogInterface {

  @Override
  public void dbg(String message) {
    System.err.println("DEBUG: " + message);
  }

  @Override
  public void err(String message) {
    System.err.println("ERROR: " + message);
  }

  @Override
  public void err(String message, Throwable t) {
    err(message);
    t.printStackTrace(System.err);
  }

  @Override
  public void finalize() {
    System.err.flush();
  }

}
