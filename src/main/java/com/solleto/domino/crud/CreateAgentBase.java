/*
 * Creates one document from request parameters. runAction validates the parsed values of the
 * declared fields and refuses to create a second document whose identifier already appears in the
 * lookup view. It then builds the document, copies the parameters into it, sets the form, checks
 * access, lets the subclass adjust it, runs form computation and saves it. Parse failures found by
 * validate are collected in validationMessages and always written to the response as
 * validationErrors, alongside any message set through reportError.
 */
package com.solleto.domino.crud;

import com.solleto.domino.field.FieldDefinition;
import com.solleto.domino.field.ValidationMessage;
import com.solleto.domino.util.DominoUtils;
import com.solleto.domino.util.ParameterException;
import com.solleto.domino.util.PublicException;

import java.text.ParseException;
import java.util.Collection;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

public abstract class CreateAgentBase extends CRUDAgentBase {

  /**
   * Per-field messages collected during validation; runAction's finally block writes them once
   * through writeValidationMessages.
   */
  private Vector<ValidationMessage> validationMessages = new Vector<ValidationMessage>();
  
  protected abstract String getFormName();

  protected abstract Collection<FieldDefinition> getFieldList();
  
  protected abstract Object getDocumentIdentifier() throws ParameterException;
  
  protected abstract View getLookupView() throws NotesException;
  
  protected abstract void runAdditionalProcessing(Document doc);
  
  /**
   * If an override returns null, runAction falls back to the agent's database.
   */
  protected Database getTargetDatabase() throws NotesException {
    return agentDatabase;
  }

  /**
   * Absent fields are skipped, not rejected. Each present field is parsed once only to check it,
   * and the parsed value is recycled right away. Returns a summary message when any field fails,
   * and null otherwise.
   */
  protected String validate() {
    Collection<FieldDefinition> fieldList = getFieldList();

    if (null != fieldList && fieldList.size() != 0) {
      boolean hasErrors = false;

      for (FieldDefinition field : fieldList) {
        String value = getParameter(field.getName());
         
        if (null != value) {
          Object result = null;
          
          try {
            result = field.parseValue(value, session);
          }
          catch (ParseException ex) {
            getLog().err("Failed to parse field '" + field.getName() + "':", ex);

            hasErrors = true;
            addValidationMessage(field.getName(), ex.getMessage());
          }
          finally {
            DominoUtils.recycle(session, result);
            result = null;
          }
          
        }
        else {
          getLog().dbg("Skipping missing field '" + field.getName() + "'");
        }
      }
      
      if (hasErrors == true) {
        return "At least one field is invalid.";
      }
      else {
        return null;
      }
    }
    else {
      getLog().dbg("No fields defined, so there is nothing to validate.");
      return null;
    }
    
  }
  
  @Override
  protected void runAction() {

    View lookupView = null;
    Document newDocument = null;
    Database targetDatabase = null;

    try {
      // run standard validation
      String message = validate();
      if (null != message) {
        reportError(message);
        return;
      }
      
      // The identifier is required only when a lookup view is supplied; with no view, no duplicate
      // check is made.
      Object id = getDocumentIdentifier();

      /**
       * Check to see if this document has already been created.
       */
      
      lookupView = getLookupView();
      if (null != lookupView) {
        if (null == id) {
          throw new Exception("Missing value for ID.");
        }
        // The lookup uses an exact match; any document already stored under this key stops the
        // create with an error.
        Document existingDocument = lookupView.getDocumentByKey(id, true);
        if (null != existingDocument) {
          getLog().err("Document '" + id + "' already exists:  " + existingDocument.getUniversalID());
          reportError("Document '" + id + "' already exists.");
          return;
        }
      }

      String formName = getFormName();

      if (DominoUtils.isValueEmpty(formName) == true) {
        throw new Exception("Missing form name for new document.");
      }
      
      targetDatabase = getTargetDatabase();
      if (null == targetDatabase) {
        targetDatabase = agentDatabase;
      }
      
      newDocument = targetDatabase.createDocument();
      /**
       * Run through the Document's fields first, and set them to the parameters provided to the agent.
       */
      populateAgentFields(newDocument);

      // Form is set after the parameters are copied, so a request parameter named Form cannot
      // change it.
      newDocument.replaceItemValue("Form", formName);

      // Access is checked on the populated but unsaved document, so the security object can judge
      // by its field values. A refusal returns before the save.
      if (getSecurity().allowAccess(newDocument) == false) {
        reportError("You do not have permission to create this document.");
        return;
      }

      /**
       * Call additional processing methods, if they are defined for the class.
       */
      
      runAdditionalProcessing(newDocument);
      
      try {
        // The second argument makes a form validation failure raise a NotesException, which stops
        // the save.
        newDocument.computeWithForm(false, true);
      }
      catch (NotesException ex) {
        reportError("Failed form-level validation.");
        getLog().err("computeWithForm failed:  ", ex);
        return;
      }

      /**
       * Save the Document.
       */

      boolean successful = newDocument.save(true);
      // save(true) forces the write; a false result is reported as an error but not thrown.
      if (successful == false) {
        reportError("Failed to save the new document.");
      }
      
    }
    catch (PublicException ex) {
      reportError(ex.getPublicError());
      getLog().err("PublicException: ", ex);
      return;
    }
    catch (Exception ex) {
      getLog().err("Unexpected error in agent:  ", ex);
      reportError("Unexpected error in agent.");
      return;
    }
    finally {
      // This runs on every exit, including the early returns, so the validationErrors entry is
      // present even when it is empty.
      writeValidationMessages();
      
      DominoUtils.recycle(session, newDocument);
      DominoUtils.recycle(session, lookupView);
      // The target database is recycled only when it is not the agent's own database, which stays
      // in use through the agentDatabase field.
      if (null != targetDatabase && targetDatabase.equals(agentDatabase) == false) {
        DominoUtils.recycle(session, targetDatabase);
      }
    }
    
  }
  
  protected void addValidationMessage(String fieldName, String message) {
    validationMessages.add(new ValidationMessage(fieldName, message));
  }
  
  /**
   * Copies each present parameter into the document through its field definition. A field that
   * fails is logged and skipped, so the document can be saved without it.
   */
  protected void populateAgentFields(Document document) {
    Collection<FieldDefinition> fieldList = getFieldList();

    if (null != fieldList && fieldList.size() != 0) {

      for (FieldDefinition field : fieldList) {
        String value = getParameter(field.getName());
        getLog().dbg("Updating value for '" + field.getName() + "' to '" + value + "'.");
        
        if (null != value) {
          try {
            field.setValue(document, value, session);
          }
          catch (Exception ex) {
            getLog().err("Failed to parse field '" + field.getName() + "'.  This field will be skipped.", ex);
          }
        }
        else {
          getLog().dbg("Skipping missing field '" + field.getName() + "'");
        }
      }
    }
    else {
      getLog().dbg("No fields defined, so no fields will be written to the document by default.");
    }

  }

  
  protected void writeValidationMessages() {

    // JSON output is an array of objects with fieldName and message. XML output is a list of error
    // elements: the fieldName attribute is left off when the name is empty, and the text is ""
    // when the message is null.
    if (useJSON()) {
        JSONArray jsonArray = new JSONArray();
      for (ValidationMessage entry : validationMessages) {
          JSONObject curObject = new JSONObject();
          curObject.put("fieldName", entry.getFieldName());
          curObject.put("message", entry.getMessage());
          jsonArray.put(curObject);
      }
      jsonRoot.put("validationErrors", jsonArray);
    }
    else {
      
      Element validationElement = xmlDoc.createElement("validationErrors");
      xmlRoot.appendChild(validationElement);
      
      for (ValidationMessage entry : validationMessages) {
        Element xmlError = xmlDoc.createElement("error");
        
        if (DominoUtils.isValueEmpty(entry.getFieldName()) == false) {
          xmlError.setAttribute("fieldName", entry.getFieldName());
        }
        
        String message = entry.getMessage();
        if (null == message) {
          message = "";
        }
        xmlError.appendChild(xmlDoc.createTextNode(message));
        
        validationElement.appendChild(xmlError);
        
      }
      
    }
    
  }
  
}
