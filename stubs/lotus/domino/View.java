/*
 * Stand-in for the Domino server's Java API (lotus.domino), which only the server supplies: a plain
 * in-memory version of the members this project calls.
 * A view holds the saved documents of one form, sorted by its key items. A key is one value or a
 * Vector of values for the first key columns in order; text matches ignoring case. Only exact
 * matches are made.
 */
package lotus.domino;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class View extends Base {

  private Database database = null;

  private String formName = null;

  private String[] keyItems = null;

  View(Database database, String formName, String[] keyItems) {
    this.database = database;
    this.formName = formName;
    this.keyItems = keyItems;
  }

  /**
   * Refreshing is immediate here, so there is nothing to turn off.
   */
  public void setAutoUpdate(boolean autoUpdate) throws NotesException {
  }

  public ViewEntryCollection getAllEntries() throws NotesException {
    return getAllEntriesByKey(new Vector<Object>(), true);
  }

  public ViewEntryCollection getAllEntriesByKey(Object key, boolean exact) throws NotesException {
    Vector keys = (key instanceof Vector) ? (Vector) key : new Vector<Object>(List.of(key));
    List<Document> matches = new ArrayList<Document>();
    for (Document doc : database.getDocuments()) {
      if (formName.equalsIgnoreCase(String.valueOf(doc.getFirstValue("Form"))) && matches(doc, keys)) {
        matches.add(doc);
      }
    }
    matches.sort(this::compareKeys);
    return new ViewEntryCollection(matches);
  }

  public Document getDocumentByKey(Object key, boolean exact) throws NotesException {
    ViewEntry entry = getAllEntriesByKey(key, exact).getFirstEntry();
    return (null == entry) ? null : entry.getDocument();
  }

  private boolean matches(Document doc, Vector keys) {
    for (int i = 0; i < keys.size(); i++) {
      if (i >= keyItems.length || compare(doc.getFirstValue(keyItems[i]), keys.get(i)) != 0) {
        return false;
      }
    }
    return true;
  }

  private int compareKeys(Document a, Document b) {
    for (String keyItem : keyItems) {
      int result = compare(a.getFirstValue(keyItem), b.getFirstValue(keyItem));
      if (result != 0) {
        return result;
      }
    }
    return 0;
  }

  /**
   * Numbers sort before text; text compares ignoring case.
   */
  private static int compare(Object a, Object b) {
    if (a instanceof Number && b instanceof Number) {
      return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    }
    if (a instanceof Number || b instanceof Number) {
      return (a instanceof Number) ? -1 : 1;
    }
    return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
  }

}
