/*
 * Turns a message key and optional values into localized text from the exception message catalog,
 * then throws either an I18NException or a standard exception type that carries that text. Every
 * throw helper goes through getMessage, so the catalog lookup is finished before the exception
 * object is built. The overloads that take only a key pass null as the values. Each helper
 * declared void ends by throwing, so a caller can use it as the last statement of a failing
 * branch.
 */
package com.ibm.security.jgss.i18n;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSException;

/**
 * An exception whose message is taken from the exception message catalog,
 * and helpers that throw the exceptions of other types with a localized message.
 */
public class I18NException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * The catalog lookup runs inside the super call, so the stored message is the formatted text and
   * not the key.
   */
  public I18NException(String msgKey, Object[] msgParms) {
    super(getMessage(msgKey, msgParms));
  }

  /**
   * Returns the message with the given key, formatted with the values.
   */
  public static String getMessage(String msgKey, Object[] msgParms) {
    // Formatting is left to the exception-catalog instance of PropertyResource, and msgParms may
    // be null because the key-only helpers pass null here.
    return PropertyResource.getExceptionInstance().getFormattedString(msgKey, msgParms);
  }

  /**
   * Declared to throw Exception because I18NException is a checked subclass of Exception.
   */
  public static void throwException(String msgKey) throws Exception {
    throw new I18NException(msgKey, null);
  }

  public static void throwException(String msgKey, Object[] msgParms) throws Exception {
    throw new I18NException(msgKey, msgParms);
  }

  /**
   * major and minor are passed unchanged to GSSException as its major and minor status codes, and
   * only the message text comes from the catalog.
   */
  public static void throwGSSException(int major, int minor, String msgKey) throws GSSException {
    throwGSSException(major, minor, msgKey, null);
  }

  public static void throwGSSException(int major, int minor, String msgKey, Object[] msgParms)
    throws GSSException {
    throw new GSSException(major, minor, getMessage(msgKey, msgParms));
  }

  public static void throwLoginException(String msgKey) throws LoginException {
    throwLoginException(msgKey, null);
  }

  public static void throwLoginException(String msgKey, Object[] msgParms) throws LoginException {
    throw new LoginException(getMessage(msgKey, msgParms));
  }

  public static void throwFailedLoginException(String msgKey) throws FailedLoginException {
    throwFailedLoginException(msgKey, null);
  }

  public static void throwFailedLoginException(String msgKey, Object[] msgParms)
    throws FailedLoginException {
    throw new FailedLoginException(getMessage(msgKey, msgParms));
  }

  /**
   * IllegalArgumentException, UnsupportedOperationException and SecurityException are unchecked,
   * so this helper and the ones below it need no throws clause.
   */
  public static void throwIllegalArgumentException(String msgKey) {
    throwIllegalArgumentException(msgKey, null);
  }

  public static void throwIllegalArgumentException(String msgKey, Object[] msgParms) {
    throw new IllegalArgumentException(getMessage(msgKey, msgParms));
  }

  public static void throwUnsupportedOperationException(String msgKey) {
    throw new UnsupportedOperationException(getMessage(msgKey, null));
  }

  public static void throwSecurityException(String msgKey) {
    throw new SecurityException(getMessage(msgKey, null));
  }

} // End of class I18NException
