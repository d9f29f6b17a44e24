/*
 * Stand-in for the Domino server's Java API (lotus.domino), which only the server supplies: a plain
 * in-memory version of the members this project calls.
 * Items are found by name ignoring case, as in Domino.
 */
package lotus.domino;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;

public class Document extends Base {

  private Database parent = null;

  private String universalID = UUID.randomUUID().toString().replace("-", "").toUpperCase();

  private Map<String, Vector<Object>> items = new TreeMap<String, Vector<Object>>(String.CASE_INSENSITIVE_ORDER);

  Document(Database parent) {
    this.parent = parent;
  }

  /**
   * Returns the item's values; empty when the item is absent.
   */
  public Vector getItemValue(String name) throws NotesException {
    Vector<Object> values = items.get(name);
    return (null == values) ? new Vector<Object>() : new Vector<Object>(values);
  }

  /**
   * Returns the item's first value if it is text, and "" otherwise.
   */
  public String getItemValueString(String name) throws NotesException {
    Vector values = getItemValue(name);
    if (values.isEmpty() == false && values.firstElement() instanceof String) {
      return (String) values.firstElement();
    }
    return "";
  }

  public Item getFirstItem(String name) throws NotesException {
    return items.containsKey(name) ? new Item(getItemValue(name)) : null;
  }

  /**
   * Sets the item to a value, or to each value of a Vector.
   */
  public Item replaceItemValue(String name, Object value) throws NotesException {
    Vector<Object> values = new Vector<Object>();
    if (value instanceof Vector) {
      values.addAll((Vector) value);
    }
    else {
      values.add(value);
    }
    items.put(name, values);
    return new Item(values);
  }

  /**
   * Returns the item's first value, or "" when the item is absent; the views sort by it.
   */
  Object getFirstValue(String name) {
    Vector<Object> values = items.get(name);
    return (null == values || values.isEmpty()) ? "" : values.firstElement();
  }

  public String getUniversalID() throws NotesException {
    return universalID;
  }

  /**
   * No forms exist here, so there is nothing to compute and nothing fails.
   */
  public boolean computeWithForm(boolean doDataTypes, boolean raiseError) throws NotesException {
    return true;
  }

  public boolean save(boolean force) throws NotesException {
    parent.store(this);
    return true;
  }

  public boolean remove(boolean force) throws NotesException {
    parent.delete(this);
    return true;
  }

}
