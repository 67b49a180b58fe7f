package com.ibm.itim.apps.ejb.organization;

/**
 * Exception class to encapsulate application error exceptions.
 */
public class ProcessingErrorException extends Exception {
    protected String errCode = "";
    protected String exMsg = "";

/**
 * Constructor to create a ProcessingError with an error message key.
 */
public ProcessingErrorException(String code) {
  // Passes a null message, so the text built by the super constructor ends in ":null" and
  // getErrorMsg returns null.
  this(code, null);
}
/**
 * Constructor to create a ProcessingError with an error message key and message.
 */
public ProcessingErrorException(String code, String msg) {
  // The message is built once here. Later calls to setErrorCode or setErrorMsg do not change what
  // getMessage returns.
  super("Application error (" + code + "):" + msg);
  this.errCode = code;
  this.exMsg = msg;
}



  /**
   *  Return the errCode
   *
   * @return String
   */
  public String getErrorCode() {
    return errCode;
  }



  /**
   * Set the errCode with the specified value.
   *
   * @param aErrCode The code to set
   */
  public void setErrorCode(String aErrCode) {
    this.errCode = aErrCode;
  }



  /**
   *  Return the exMsg
   *
   * @return String
   */
  public String getErrorMsg() {
    return exMsg;
  }



  /**
   * Set the exMsg with the specified value.
   *
   * @param aExMsg The message to set
   */
  public void setErrorMsg(String aExMsg) {
    this.exMsg = aExMsg;
  }

}
