/*
 * Stand-in for the Domino server's Java API (lotus.domino), which only the server supplies: a plain
 * in-memory version of the members this project calls.
 */
package lotus.domino;

import java.util.List;

public class ViewEntryCollection extends Base {

  private List<Document> documents = null;

  private int position = 0;

  ViewEntryCollection(List<Document> documents) {
    this.documents = documents;
  }

  public ViewEntry getFirstEntry() throws NotesException {
    position = 0;
    return getEntry();
  }

  public ViewEntry getNextEntry() throws NotesException {
    position++;
    return getEntry();
  }

  private ViewEntry getEntry() {
    return (position < documents.size()) ? new ViewEntry(documents.get(position)) : null;
  }

}
