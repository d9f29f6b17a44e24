/*
 * One field of a document, by item name, holding a text or a number value. Request values are
 * parsed into a String or a Double, stored in the item of the same name, and written to the
 * response as XML or JSON.
 */
package com.solleto.domino.field;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.Vector;

import lotus.domino.Document;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.Session;

import org.json.JSONObject;
import org.w3c.dom.Element;

public class FieldDefinition {

  /**
   * The item name of the field, also used as the request parameter and the output name.
   */
  private String name = null;

  /**
   * True for a number field, false for a text field.
   */
  private boolean numeric = false;

  /**
   * @param name The item name of the field.
   * @param numeric True for a number field, false for a text field.
   */
  public FieldDefinition(String name, boolean numeric) {
    this.name = name;
    this.numeric = numeric;
  }

  public String getName() {
    return name;
  }

  /**
   * Parses a request value: a text field gives the String itself, a number field a Double.
   *
   * @param raw The value from the request.
   * @param session The agent's session.
   * @return The parsed value.
   * @throws ParseException If a number field's value is not a number.
   */
  public Object parseValue(String raw, Session session) throws ParseException {
    if (numeric == false) {
      return raw;
    }

    String trimmed = raw.trim();
    ParsePosition position = new ParsePosition(0);
    Number number = NumberFormat.getNumberInstance(Locale.ROOT).parse(trimmed, position);
    if (null == number || position.getIndex() != trimmed.length()) {
      throw new ParseException("'" + raw + "' is not a number.", position.getIndex());
    }
    return number.doubleValue();
  }

  /**
   * Parses a request value and stores it in the field's item.
   *
   * @param doc The document to be changed.
   * @param raw The value from the request.
   * @param session The agent's session.
   * @throws ParseException If a number field's value is not a number.
   * @throws NotesException
   */
  public void setValue(Document doc, String raw, Session session) throws ParseException, NotesException {
    doc.replaceItemValue(name, parseValue(raw, session));
  }

  /**
   * Appends an element named after the field, with the item's text, to the parent. A document
   * without the item gets no element.
   *
   * @param doc The document to be written.
   * @param parent The element of the document in the response.
   * @param xmlDoc The response document.
   * @throws NotesException
   */
  public void writeXML(Document doc, Element parent, org.w3c.dom.Document xmlDoc) throws NotesException {
    Item item = doc.getFirstItem(name);
    if (null == item) {
      return;
    }

    Element fieldElement = xmlDoc.createElement(name);
    fieldElement.appendChild(xmlDoc.createTextNode(item.getText()));
    parent.appendChild(fieldElement);
    item.recycle();
  }

  /**
   * Puts the item's value under the field's name, a number as a JSON number. A document without
   * the item gets no entry.
   *
   * @param doc The document to be written.
   * @param output The JSON object of the document in the response.
   * @throws NotesException
   */
  public void writeJSON(Document doc, JSONObject output) throws NotesException {
    Vector values = doc.getItemValue(name);
    if (values.isEmpty() == false) {
      output.put(name, values.firstElement());
    }
  }

}
