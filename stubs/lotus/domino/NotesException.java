/*
 * Stand-in for the Domino server's Java API (lotus.domino), which only the server supplies: a plain
 * in-memory version of the members this project calls.
 */
package lotus.domino;

public class NotesException extends Exception {

  private static final long serialVersionUID = 1L;

  public NotesException(String message) {
    super(message);
  }

}
