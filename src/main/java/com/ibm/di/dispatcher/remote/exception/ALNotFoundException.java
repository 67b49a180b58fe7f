/*
 * Reports that a caller-named item was not found. It uses the same status, reason, identifier and
 * argument layout as the load exception, but with a single argument that holds the given name.
 */
package com.ibm.di.dispatcher.remote.exception;

import java.util.Vector;

public class ALNotFoundException extends Exception {

  private String message;

  /**
   * errorMessageArgs is initialized before this body runs, so the add goes into a fresh Vector. A
   * null s is stored as a null element.
   */
  public ALNotFoundException(String s) {
    super();
    message = s;
    errorMessageArgs.add(s);
  }
  
  int reasonCode = 100;
  int statusCode = 2;
  protected Vector errorMessageArgs = new Vector();
  protected String errorMessage = "com.ibm.di.dispatcher.AL_NOT_FOUND";
  
  
  /**
   * For s="x" and the default fields, this gives
   * <<com.ibm.di.dispatcher.remote.exception.ALNotFoundException><statusCode=2><reasonCode=100><com.ibm.di.dispatcher.AL_NOT_FOUND><[x]>>.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("<");
    buffer.append("<" + this.getClass().getName() + ">");
    buffer.append("<statusCode=" + this.statusCode + ">");
    buffer.append("<reasonCode=" + this.reasonCode + ">");
    buffer.append("<" + this.errorMessage + ">");
    buffer.append("<" + this.errorMessageArgs + ">");
    buffer.append(">");
    return buffer.toString();
  }
  public String getErrorMessage() {
    return errorMessage;
  }
  public Vector getErrorMessageArgs() {
    return errorMessageArgs;
  }
  public int getReasonCode() {
    return reasonCode;
  }
  public int getStatusCode() {
    return statusCode;
  }
  public void setErrorMessage(String errorMessage) {
	this.errorMessage = errorMessage;
  }
  /**
   * Replaces the whole argument vector, which toString then prints as given; a null vector prints
   * as "null".
   */
  public void setErrorMessageArgs(Vector errorMessageArgs) {
	this.errorMessageArgs = errorMessageArgs;
  }
  public void setReasonCode(int reasonCode) {
	this.reasonCode = reasonCode;
  }
  public void setStatusCode(int statusCode) {
	this.statusCode = statusCode;
  }
}
