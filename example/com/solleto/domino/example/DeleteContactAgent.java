/*
 * Example: deletes the Contact whose name is given.
 */
package com.solleto.domino.example;

import com.solleto.domino.crud.DeleteAgentBase;
import com.solleto.domino.security.SecurityInterface;
import com.solleto.domino.util.ParameterException;

import lotus.domino.NotesException;
import lotus.domino.View;

public class DeleteContactAgent extends DeleteAgentBase {

  @Override
  protected View getLookupView() throws NotesException {
    return agentDatabase.getView(Contacts.VIEW_NAME);
  }

  @Override
  protected Object getDocumentIdentifier() throws ParameterException {
    return getKeyRequired(Contacts.KEYS);
  }

  @Override
  protected SecurityInterface getSecurity() {
    return new ContactSecurity(session);
  }

}
