package com.ibm.itim.util.xml.objectstream;

/**
 * Definition of the exceptions used by the Java XML object stream classes
 * used to read and write objects from XML format. Each exception carries an
 * error code, an optional parameter and, for general exceptions, the embedded
 * exception that caused it.
 *
 */
public class XMLObjectStreamException extends Exception {

  /**
   * Internal error has occurred.
   */
  public static final int ERROR_INTERNAL = 1;

  /**
   * Unrecognized version of XML schema encountered.
   */
  public static final int ERROR_UNRECOGNIZED_SCHEMA = 2;

  /**
   * Invalid version of XML schema encountered.
   */
  public static final int ERROR_INVALID_SCHEMA_VERSION = 3;

  /**
   * Cannot deserialize class - zero argument constructor required.
   */
  public static final int ERROR_NOARG_CONSTRUCTOR = 4;

  /**
   * Cannot deserialize class - 'suppressAccessChecks' not granted in the Security Manager.
   */
  public static final int ERROR_SECURITY_MANAGER = 5;

  /**
   * Cannot serialize class - the class does not implement Serializable.
   */
  public static final int ERROR_NOT_SERIALIZABLE = 6;

  /**
   * Serial version mismatch error during deserialization.
   */
  public static final int ERROR_SERIAL_VERSION = 7;

  /**
   * General exception encountered.
   */
  public static final int ERROR_GENERAL_EXCEPTION = 8;

  /**
   * Object stream is corrupt.
   */
  public static final int ERROR_STREAM_CORRUPTION = 9;

  /**
   * Attempt to deserialize class directly was detected.
   */
  public static final int ERROR_DESERIALIZE_CLASS = 10;

  /**
   * The error code selects the text built by getMessage; a value outside the ERROR_ constants
   * still yields the default message.
   */
  private int errorCode;
  private String parameter;
  private Exception embeddedException;

  /**
   * Construct a new XMLObjectStreamException with the same semantics
   * as {@link Exception#Exception()}, with the additional input
   * for the specific error code.
   */
  public XMLObjectStreamException (int errorCode) {
    // No parameter is set here, so getMessage returns the bare text for the code.
    this.errorCode = errorCode;
  }

  /**
   * Construct a new XMLObjectStreamException with the same semantics
   * as {@link Exception#Exception()}, with the additional input
   * for the specific error code and parameter.
   */
  public XMLObjectStreamException (int errorCode, String parameter) {
    this.errorCode = errorCode;
    this.parameter = parameter;
  }

  /**
   * Construct a new XMLObjectStreamException with the same semantics
   * as {@link Exception#Exception()}, with the additional input
   * of the embedded exception.
   */
  public XMLObjectStreamException (Exception embeddedException) {
    // Wrapping an exception always reports it as a general exception, whatever caused it.
    errorCode = ERROR_GENERAL_EXCEPTION;
    // The wrapped exception's toString becomes the parameter so getMessage shows the cause; a null
    // argument throws NullPointerException here.
    parameter = embeddedException.toString();
    this.embeddedException = embeddedException;
  }

  /**
   * Get the error code for this exception.
   */
  public int getErrorCode() {
    return errorCode;
  }

  /**
   * Get the parameter for this exception.
   * @return null if no parameter is associated with the exception.
   */
  public String getParameter() {
    return parameter;
  }

  /**
   * Get the exception embedded in this exception.
   * @return null if no embedded exception is present.
   */
  public Exception getEmbeddedException() {
    return embeddedException;
  }

  /**
   * Get the message for this exception.
   * @return the text associated with this exception.
   */
  public String getMessage() {
    // The message is rebuilt on every call from the code and parameter, and the superclass message
    // is never used.
    String msg;

    switch (errorCode) {
      case ERROR_INTERNAL:
        msg = "Internal Program Error";
        break;
      case ERROR_UNRECOGNIZED_SCHEMA:
        msg = "Unrecognized schema error reading XML object stream";
        break;
      case ERROR_INVALID_SCHEMA_VERSION:
        msg = "Invalid schema version error reading XML object stream";
        break;
      case ERROR_NOARG_CONSTRUCTOR:
        msg = "No suitable zero argument constructor found";
        break;
      case ERROR_SECURITY_MANAGER:
        msg = "Reflection permission ('suppressAccessChecks') not granted by Security Manager";
        break;
      case ERROR_NOT_SERIALIZABLE:
        msg = "Cannot serialize an object that is not serializable (Serializable unimplemented)";
        break;
      case ERROR_SERIAL_VERSION:
        msg = "Serial version mismatch error during deserialization (SerializedObjectImporter unimplemented)";
        break;
      case ERROR_GENERAL_EXCEPTION:
        msg = "General exception encountered";
        break;
      case ERROR_STREAM_CORRUPTION:
        msg = "Object stream corruption error reading XML object stream";
        break;
      case ERROR_DESERIALIZE_CLASS:
        msg = "User classes cannot be deserialized directly";
        break;
      default:
        msg = "Unknown error reading or writing XML object stream";
        break;
    }

    // The parameter is appended after a colon only when present, e.g. "General exception
    // encountered: java.io.IOException".
    return parameter == null ? msg : msg + ": " + parameter;
  }
}
