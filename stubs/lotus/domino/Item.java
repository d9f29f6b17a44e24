/*
 * Stand-in for the Domino server's Java API (lotus.domino), which only the server supplies: a plain
 * in-memory version of the members this project calls.
 */
package lotus.domino;

import java.math.BigDecimal;
import java.util.Vector;

public class Item extends Base {

  private Vector values = null;

  Item(Vector values) {
    this.values = values;
  }

  /**
   * Returns the values as text, separated by ";"; a whole number has no decimal part.
   */
  public String getText() throws NotesException {
    StringBuilder text = new StringBuilder();
    for (Object value : values) {
      if (text.length() > 0) {
        text.append(";");
      }
      if (value instanceof Double) {
        text.append(BigDecimal.valueOf((Double) value).stripTrailingZeros().toPlainString());
      }
      else {
        text.append(value);
      }
    }
    return text.toString();
  }

}
