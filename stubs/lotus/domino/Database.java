/*
 * Stand-in for the Domino server's Java API (lotus.domino), which only the server supplies: a plain
 * in-memory version of the members this project calls.
 * Saved documents are kept in memory, and views are defined by defineView.
 */
package lotus.domino;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Database extends Base {

  private List<Document> documents = new ArrayList<Document>();

  private Map<String, View> views = new TreeMap<String, View>(String.CASE_INSENSITIVE_ORDER);

  public Document createDocument() throws NotesException {
    return new Document(this);
  }

  /**
   * Returns the view of that name, or null if none is defined.
   */
  public View getView(String name) throws NotesException {
    return views.get(name);
  }

  /**
   * Defines a view of the documents of one form, sorted by the given key items.
   */
  public View defineView(String name, String formName, String... keyItems) {
    View view = new View(this, formName, keyItems);
    views.put(name, view);
    return view;
  }

  void store(Document doc) {
    if (documents.contains(doc) == false) {
      documents.add(doc);
    }
  }

  boolean delete(Document doc) {
    return documents.remove(doc);
  }

  List<Document> getDocuments() {
    return documents;
  }

}
