/*
 * Decides who the caller is and what the caller may do. The library's caller hands one in through
 * CRUDAgentBase.getSecurity.
 */
package com.solleto.domino.security;

import lotus.domino.Document;

public interface SecurityInterface {

  /**
   * Returns the caller's user name; an empty one is reported as "Anonymous".
   *
   * @return The caller's user name.
   */
  String getUserID();

  /**
   * Returns true if the caller may run the agent's action.
   *
   * @return True if the action may run.
   */
  boolean allowAction();

  /**
   * Returns true if the caller may work with the document.
   *
   * @param doc The document, or null if none was found.
   * @return True if access is allowed.
   */
  boolean allowAccess(Document doc);

}
