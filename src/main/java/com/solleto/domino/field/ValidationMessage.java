/*
 * One validation error of a field, written to the response under validationErrors.
 */
package com.solleto.domino.field;

public class ValidationMessage {

  private String fieldName = null;

  private String message = null;

  /**
   * @param fieldName The name of the field that is invalid.
   * @param message The message that tells why.
   */
  public ValidationMessage(String fieldName, String message) {
    this.fieldName = fieldName;
    this.message = message;
  }

  public String getFieldName() {
    return fieldName;
  }

  public String getMessage() {
    return message;
  }

}
