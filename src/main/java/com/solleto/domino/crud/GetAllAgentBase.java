/*
 * Lists the documents of a lookup view, either all of them or only those matching a filter key.
 * Each document gets the subclass's preprocessing and is then written through the field list into
 * the response under a collection name. A document that can't be written, including one the
 * security object denies, is logged and left out, and the rest are still listed.
 */
package com.solleto.domino.crud;

import com.solleto.domino.field.FieldDefinition;
import com.solleto.domino.util.DominoUtils;
import com.solleto.domino.util.ParameterException;
import com.solleto.domino.util.PublicException;

import java.util.Collection;

import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.View;
import lotus.domino.ViewEntry;
import lotus.domino.ViewEntryCollection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

public abstract class GetAllAgentBase extends CRUDAgentBase {

  protected abstract View getLookupView() throws NotesException;

  protected abstract Collection<FieldDefinition> getFieldList();
  
  protected abstract Object getFilterKey() throws ParameterException;
  
  protected abstract void preprocessDocument(Document doc);
  
  @Override
  protected void runAction() {

    View lookupView = null;
    ViewEntryCollection entries = null;

    try {
      lookupView = getLookupView();
      if (null == lookupView) {
        reportError("Invalid lookup view.");
        return;
      }

      lookupView.setAutoUpdate(false);

      Object filterKey = getFilterKey();

      // A null filter key lists the whole view; otherwise only entries that match the key exactly
      // are listed.
      if (null == filterKey) {
        entries = lookupView.getAllEntries();
      }
      else {
        entries = lookupView.getAllEntriesByKey(filterKey, true);
      }

      Collection<FieldDefinition> fieldList = getFieldList();
      
      writeDocuments(entries, fieldList);
      
    }
    catch (PublicException ex) {
      reportError(ex.getPublicError());
      getLog().err("PublicException: ", ex);
      return;
    }
    catch (NotesException ex) {
      reportError("Domino error.");
      getLog().err("runAction failed:  ", ex);
      return;
    }
    finally {
      DominoUtils.recycle(session, entries);
      DominoUtils.recycle(session, lookupView);
    }

  }
  
  protected void writeDocuments(ViewEntryCollection entries, Collection<FieldDefinition> fieldList) throws NotesException {

    JSONArray json = new JSONArray();
    Element documentsElement = null;
    if (!useJSON()) {
       documentsElement = xmlDoc.createElement(getDocumentCollectionName());
    }
    
    /**
     * Iterate over the entry collection, building a JSON or XML object for each document.
     */

    ViewEntry curEntry = entries.getFirstEntry();

    while (null != curEntry) {
      
      String identifier = null;
      Document curDoc = null;
      
      try {
        curDoc = curEntry.getDocument();
        // An entry without a document is skipped.
        if (null == curDoc) {
          identifier = "NoDocument";
        }
        else {
          identifier = getIdentifier(curDoc);
          
          // run any extra preprocessing steps for the document
          preprocessDocument(curDoc);
          
          // Any exception from writing this document, SecurityException included, goes to the
          // catch below, so only this document is dropped.
          if (useJSON()) {
            JSONObject jsonDoc = getDocumentJSON(curDoc, fieldList);
            json.put(jsonDoc); 
          }
          else {
            writeDocumentXML(curDoc, fieldList, documentsElement);
          }
         
        }
      }
      catch (Exception ex) {
        getLog().err("Could not write document '" + identifier + "'.  Skipping...", ex);
      }
      finally {
        // The next entry is fetched before the current entry and its document are recycled, so the
        // loop always continues from a live entry.
        ViewEntry prevEntry = curEntry;
        curEntry = entries.getNextEntry();
        
        if (null != curDoc) {
          curDoc.recycle();
        }
        prevEntry.recycle();
      }

    }
    
    // The collection is attached after the loop, so it appears even when empty, as an empty array
    // or element.
    if (useJSON()) {
      jsonRoot.put(getDocumentCollectionName(), json);
    }
    else {
      xmlRoot.appendChild(documentsElement);
    }
  }
  
  /**
   * Subclasses can override this to rename the JSON key or XML element that holds the list.
   */
  protected String getDocumentCollectionName() {
    return "documents";
  }
  
}
