package com.ibm.security.jgss.i18n;

/**
 * A source of localized messages: a message is looked up by its key and
 * may be formatted with values.
 */
public abstract class I18NResource {

  /**
   * Retrieves the message with the specified key.
   */
  public abstract String getString(String msgKey);

  /**
   * Retrieves the message with the specified key and formats the values into it.
   */
  public abstract String getFormattedString(String msgKey, Object[] msgParms);

} // End of class I18NResource
