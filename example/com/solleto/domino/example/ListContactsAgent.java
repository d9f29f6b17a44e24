/*
 * Example: lists all Contacts, or the one whose name is given.
 */
package com.solleto.domino.example;

import com.solleto.domino.crud.GetAllAgentBase;
import com.solleto.domino.field.FieldDefinition;
import com.solleto.domino.security.SecurityInterface;
import com.solleto.domino.util.ParameterException;

import java.util.Collection;

import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.View;

public class ListContactsAgent extends GetAllAgentBase {

  @Override
  protected View getLookupView() throws NotesException {
    return agentDatabase.getView(Contacts.VIEW_NAME);
  }

  @Override
  protected Collection<FieldDefinition> getFieldList() {
    return Contacts.FIELDS;
  }

  @Override
  protected Object getFilterKey() throws ParameterException {
    return getKeyOptional(Contacts.KEYS);
  }

  @Override
  protected void preprocessDocument(Document doc) {
  }

  @Override
  protected SecurityInterface getSecurity() {
    return new ContactSecurity(session);
  }

}
