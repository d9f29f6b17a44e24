/*
 * Deletes the document that an exact key lookup finds in the lookup view, once the security object
 * allows it. A key with no match counts as already deleted and reports no error. Domino failures
 * are reported as a generic error.
 */
package com.solleto.domino.crud;

import com.solleto.domino.util.DominoUtils;
import com.solleto.domino.util.ParameterException;
import com.solleto.domino.util.PublicException;

import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.View;

public abstract class DeleteAgentBase extends CRUDAgentBase {
  
  protected abstract View getLookupView() throws NotesException;
  
  protected abstract Object getDocumentIdentifier() throws ParameterException;
  
  @Override
  protected void runAction() {
    
    View lookupView = null;
    Document deleteDoc = null;

    try {
      lookupView = getLookupView();
      if (null == lookupView) {
        reportError("Invalid lookup view.");
        return;
      }

      // Turns off automatic refresh of the view while the lookup runs.
      lookupView.setAutoUpdate(false);

      Object key = getDocumentIdentifier();

      if (null == key) {
        reportError("No lookup key provided.");
        return;
      }

      // The key lookup must match exactly; a partial key finds nothing and is treated as already
      // deleted.
      deleteDoc = lookupView.getDocumentByKey(key, true);
      
      boolean accessAllowed = getSecurity().allowAccess(deleteDoc);
      
      if (null != deleteDoc) {
        if (accessAllowed == false) {
          reportError("You do not have permission to delete this document.");
          return;
        }
        boolean successful = deleteDocument(deleteDoc);
        if (successful == false) {
          reportError("Could not delete document.");
        }
      }
      else {
        getLog().dbg("Document was not found for key '" + key + "'.  Treat the document as already deleted, and do not throw error.");
      }
      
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
      DominoUtils.recycle(session, deleteDoc);
      DominoUtils.recycle(session, lookupView);
    }
    
  }
  
  /**
   * Forces the removal. A NotesException is logged and returned as false, which runAction turns
   * into an error message.
   */
  protected boolean deleteDocument(Document doc) {
    
    try {
      return doc.remove(true);
    }
    catch (NotesException ex) {
      getLog().err("Failed to delete document:  ", ex);
      return false;
    }
    
  }
}
