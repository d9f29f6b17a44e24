/*
 * Stand-in for the Domino server's Java API (lotus.domino), which only the server supplies: a plain
 * in-memory version of the members this project calls.
 */
package lotus.domino;

public class ViewEntry extends Base {

  private Document document = null;

  ViewEntry(Document document) {
    this.document = document;
  }

  public Document getDocument() throws NotesException {
    return document;
  }

}
