package com.ibm.itim.util.xml.stream;

/**
 * Definition of the exceptions used by the Java XML stream classes used to read
 * and write objects from XML format. Each exception carries an error code and
 * an optional parameter.
 *
 */
public class XMLStreamException extends Exception {

  /**
   * Internal error has occurred.
   */
  public static final int ERROR_INTERNAL = 1;

  /**
   * Cannot parse error from XML input stream.
   */
  public static final int ERROR_INPUT_PARSE = 2;

  /**
   * Unexpected end of file (EOF) detected reading from XML input stream.
   */
  public static final int ERROR_INPUT_EOF = 3;

  /**
   * Invalid XML header record detected reading from XML input stream.
   */
  public static final int ERROR_INPUT_INVALID_HEADER = 4;

  /**
   * The error code selects the text built by getMessage; unknown codes get the default message.
   */
  private int errorCode;
  private String parameter;

  /**
   * Construct a new XMLStreamException with the same semantics as
   * {@link Exception#Exception()}, with the additional input
   * for the specific error code.
   */
  public XMLStreamException (int errorCode) {
    this.errorCode = errorCode;
  }

  /**
   * Construct a new XMLStreamException with the same semantics
   * as {@link Exception#Exception()}, with the additional input
   * for the specific error code and parameter.
   */
  public XMLStreamException (int errorCode, String parameter) {
    this.errorCode = errorCode;
    this.parameter = parameter;
  }

  /**
   * Get the error code for this exception.
   */
  public int getErrorCode() {
    return errorCode;
  }

  /**
   * Get the message for this exception.
   * @return the text associated with this exception.
   */
  public String getMessage() {
    String msg;

    switch (errorCode) {
      case ERROR_INTERNAL:
        msg = "Internal Program Error";
        break;
      case ERROR_INPUT_PARSE:
        msg = "Parsing error reading XML input stream";
        break;
      case ERROR_INPUT_EOF:
        msg = "End of file error reading XML input stream";
        break;
      case ERROR_INPUT_INVALID_HEADER:
        msg = "Invalid control header error reading XML input stream";
        break;
      default:
        msg = "Unknown error reading or writing XML stream";
        break;
    }

    // The parameter is appended after a colon only when present, e.g. "Parsing error reading XML
    // input stream: x".
    return parameter == null ? msg : msg + ": " + parameter;
  }
}
