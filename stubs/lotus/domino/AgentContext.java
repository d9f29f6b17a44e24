/*
 * Stand-in for the Domino server's Java API (lotus.domino), which only the server supplies: a plain
 * in-memory version of the members this project calls.
 */
package lotus.domino;

public class AgentContext extends Base {

  private Document documentContext = null;

  AgentContext(Document documentContext) {
    this.documentContext = documentContext;
  }

  public Document getDocumentContext() throws NotesException {
    return documentContext;
  }

}
