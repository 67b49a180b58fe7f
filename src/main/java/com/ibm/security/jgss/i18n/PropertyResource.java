package com.ibm.security.jgss.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This JGSS-specific subclass of I18NResource retrieves localized
 * messages from a resource bundle.
 *
 */
public final class PropertyResource extends I18NResource {
  public static final String PROPERTIES_FILE = "";
  private static ResourceBundle bundle = ResourceBundle.getBundle(PROPERTIES_FILE);
  private static Locale locale = bundle.getLocale();
  private static PropertyResource generalInstance;
  private static PropertyResource exceptionInstance;

  private String prefix;

  /**
   * Constructs a PropertyResource object without a message prefix.
   */
  private PropertyResource() {
  }

  private PropertyResource(String prefix) {
    this.prefix = prefix;
  }

  /**
   * Sets the locale to be used to for subsequent messages. This method is
   * synchronized to serialize updates of the property resource bundle.
   *
   * @param l The new locale which will be used to retrieve subsequent messages.
   */
  public static synchronized void setLocale(Locale l) {
    if (l == null) throw new IllegalArgumentException(decodeString(""));
    if (locale.equals(l)) return;
    locale = l; // Remember the new locale so subequent calls to
                // getLocale() will return the correct value even if
                // the locale does not match any of the installed Locales.
    bundle = ResourceBundle.getBundle(PROPERTIES_FILE, locale);
  }

  /**
   * Returns the singleton instance of this class.
   *
   * @return The singleton instance of this class.
   */
  public static synchronized PropertyResource getGeneralInstance() {
    if (generalInstance != null) return generalInstance;
    return generalInstance = new PropertyResource(decodeString(""));
  }

  /**
   * Returns the singleton instance for exceptions of this class.
   *
   * @return The singleton instance for exceptions of this class.
   */
  public static synchronized PropertyResource getExceptionInstance() {
    if (exceptionInstance != null) return exceptionInstance;
    return exceptionInstance = new PropertyResource(decodeString(""));
  }

  /**
   * Gets the bundle of resources to be used for I18N text messages.
   *
   * @return The bundle of resources to be used for I18N.
   */
  public ResourceBundle getBundle() {
    return bundle;
  }

  /**
   * The Locale which will be used to select the message catalog.
   *
   * @return The Locale in use.
   */
  public Locale getLocale() {
    return (Locale) locale.clone();
  }

  /**
   * Returns the message catalog prefix.
   *
   */
  public String getPrefix() {
    return prefix;
  }

  // Methods inherited from I18NResource.

  /**
   * The message catalog name which will be used.
   *
   * @return An empty string for a Java properties file.
   */
  public String getFile() {
    return "";
  }

  /**
   * Retrieves the message with the specified key.
   *
   * @param msgKey Identifies the message to retieve.
   * @return The requested message.
   */
  public String getString(String msgKey) {
    if (prefix != null && msgKey != null)
      return bundle.getString(prefix + msgKey);
    else
      return bundle.getString(msgKey);
  }

  /**
   * Retrieves and formats the message with the specified key.
   *
   * @param msgKey Identifies the message to retieve.
   * @param msgParms An array of objects which are formatted within the message.
   * @return The requested message, formatted with the specified data fields.
   */
  public String getFormattedString(String msgKey, Object[] msgParms) {
    if (prefix != null && msgKey != null)
      msgKey = prefix + msgKey;
    String msg = bundle.getString(msgKey);
    if (msgParms == null) return msg;
    return MessageFormat.format(msg, msgParms);
  }

  private static String decodeString(String value) {
    char valueArray[] = value.toCharArray();
    int i = 0;
    int length = valueArray.length;
    while (i < length) {
      valueArray[i] = ((char)(valueArray[i] ^ (i % 5 == 0 ? 124 : (i % 5 == 1 ? 33 : (i % 5 == 2 ? 1 : (i % 5 == 3 ? 32 : 8))))));
      i = i + 1;
    }
    return new String(valueArray);
  }

} // End of class PropertyResource
