/*
 * Example: the security object of the example agents. The user is the session's effective user
 * name, the anonymous user may not act, and access to a document is allowed when there is one.
 */
package com.solleto.domino.example;

import com.solleto.domino.security.SecurityInterface;

import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.Session;

public class ContactSecurity implements SecurityInterface {

  private Session session = null;

  public ContactSecurity(Session session) {
    this.session = session;
  }

  @Override
  public String getUserID() {
    try {
      return session.getEffectiveUserName();
    }
    catch (NotesException ex) {
      return "";
    }
  }

  @Override
  public boolean allowAction() {
    String user = getUserID();
    return !user.isEmpty() && !user.equals("Anonymous");
  }

  @Override
  public boolean allowAccess(Document doc) {
    return null != doc;
  }

}
