/*
 * Stand-in for the Domino server's Java API (lotus.domino), which only the server supplies: a plain
 * in-memory version of the members this project calls.
 * The common type of the Domino objects; recycle releases what the server holds for one, which
 * is nothing here.
 */
package lotus.domino;

public abstract class Base {

  public void recycle() throws NotesException {
  }

}
