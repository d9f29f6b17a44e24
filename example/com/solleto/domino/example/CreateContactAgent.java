/*
 * Example: creates a Contact from the request values name and year.
 */
package com.solleto.domino.example;

import com.solleto.domino.crud.CreateAgentBase;
import com.solleto.domino.field.FieldDefinition;
import com.solleto.domino.security.SecurityInterface;
import com.solleto.domino.util.ParameterException;

import java.util.Collection;

import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.View;

public class CreateContactAgent extends CreateAgentBase {

  @Override
  protected String getFormName() {
    return Contacts.FORM_NAME;
  }

  @Override
  protected Collection<FieldDefinition> getFieldList() {
    return Contacts.FIELDS;
  }

  @Override
  protected Object getDocumentIdentifier() throws ParameterException {
    return getKeyRequired(Contacts.KEYS);
  }

  @Override
  protected View getLookupView() throws NotesException {
    return agentDatabase.getView(Contacts.VIEW_NAME);
  }

  @Override
  protected void runAdditionalProcessing(Document doc) {
  }

  @Override
  protected SecurityInterface getSecurity() {
    return new ContactSecurity(session);
  }

}
