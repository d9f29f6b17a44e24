/*
 * Static helpers for the agents: empty values, query string parameters and the release of Domino
 * objects.
 */
package com.solleto.domino.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Vector;

import lotus.domino.Base;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.Session;

public class DominoUtils {

  /**
   * Returns true for a null value or one of white space only.
   *
   * @param value The value to check.
   * @return True if the value is empty.
   */
  public static boolean isValueEmpty(String value) {
    return null == value || value.trim().isEmpty();
  }

  /**
   * Returns the URL-decoded value of a key in data of the form "a=1&amp;b=2". A key without "="
   * has the empty value.
   *
   * @param data The query string or POST body.
   * @param key The key for which to return the value.
   * @return The decoded value, or null if the key is absent.
   * @throws UnsupportedEncodingException
   */
  public static String getQueryStringParameter(String data, String key) throws UnsupportedEncodingException {
    if (null == data || null == key) {
      return null;
    }

    for (String pair : data.split("&")) {
      int separator = pair.indexOf('=');
      String name = (separator < 0) ? pair : pair.substring(0, separator);

      if (URLDecoder.decode(name, "UTF-8").equals(key) == true) {
        if (separator < 0) {
          return "";
        }
        return URLDecoder.decode(pair.substring(separator + 1), "UTF-8");
      }
    }

    return null;
  }

  /**
   * Returns the URL-decoded value of a key in the Query_String item of the context document, which
   * Domino sets for a web agent, for example "OpenAgent&amp;f=xml".
   *
   * @param contextDoc The agent's context document.
   * @param key The key for which to return the value.
   * @return The decoded value, or null if the key is absent.
   * @throws NotesException
   * @throws UnsupportedEncodingException
   */
  public static String getQueryStringParameter(Document contextDoc, String key) throws NotesException, UnsupportedEncodingException {
    return getQueryStringParameter(contextDoc.getItemValueString("Query_String"), key);
  }

  /**
   * Releases a Domino object, or each Domino object in a Vector. Null and other values are passed
   * over, and a failure to release is ignored.
   *
   * @param session The agent's session.
   * @param object The object to release.
   */
  public static void recycle(Session session, Object object) {
    if (object instanceof Vector) {
      for (Object entry : (Vector) object) {
        recycle(session, entry);
      }
    }
    else if (object instanceof Base) {
      try {
        ((Base) object).recycle();
      }
      catch (NotesException ex) {
        // Nothing is left to do with an object that can't be released.
      }
    }
  }

}
