/*
 * Example: the document type that the example agents work on, form "Contact" with a text item
 * "name", the key, and a number item "year", listed by the view "Contacts".
 */
package com.solleto.domino.example;

import com.solleto.domino.field.FieldDefinition;

import java.util.Collection;
import java.util.List;

public class Contacts {

  public static final String FORM_NAME = "Contact";

  public static final String VIEW_NAME = "Contacts";

  public static final FieldDefinition NAME = new FieldDefinition("name", false);

  public static final FieldDefinition YEAR = new FieldDefinition("year", true);

  public static final Collection<FieldDefinition> FIELDS = List.of(NAME, YEAR);

  public static final Collection<FieldDefinition> KEYS = List.of(NAME);

}
