/*
 * String keys shared by the web client's form screens: label and message keys, button names,
 * hover-text keys, request parameter names and JavaScript URL prefixes; as interface fields they
 * are implicitly public, static and final.
 */
package com.ibm.itim.webclient.util;

public interface DisplayConstants {

  // form display element labels
  static final String SUBMIT_BUTTON = "submitButton";
  static final String RESET_BUTTON = "no_reset";

  /**
   * Looked up in the Labels bundle by ConfirmListScreen to caption the effective-date picker.
   */
  static final String EFFECTIVE_DATE = "effectivedate";

  static final String NAME = "name";

  // button names
  static final String BUTTON_SUBMIT = "buttonsubmit";
  static final String BUTTON_RESET = "buttonreset";
  static final String BUTTON_CANCEL = "buttoncancel";

  static final String BUTTON_CONTINUE = "buttoncontinue";
  static final String BUTTON_ABORT = "buttonabort";
  // button hover text messages
  static final String CONTINUE_ALT = "continueAlt";
  static final String SUBMIT_ALT = "submitAlt";
  static final String CANCEL_ALT = "cancelAlt";
  static final String RESET_ALT = "resetAlt";
  static final String BACK_ALT = "backAlt";

  static final String CANCEL_BUTTON_URL =
      "javascript:submitFormInProvisioning(document.forms['body'],'";
  /**
   * The prefix ends inside an open quoted argument, so callers must append the action and then
   * "')"; ConfirmListScreen turns action "x" into ...document.forms['body'],'x').
   */
  static final String SUBMIT_BUTTON_URL =
      "javascript:submitFormInProvisioning(document.forms['body'],'";
  static final String ERROR_MESSAGE = "errMessage";
  static final String REQUESTED_BY = "requestedBy";
  static final String REQUESTED_FOR = "requestedFor";

  //button for enrole 'back' functionality
  static final String BUTTON_BACK = "buttonback";
  static final String BACK_URL = "Javascript:window.history.back();";
  static final String SELECTED_DNS = "selectedDNs";

  //'go back' functionality
  static final String GOTO_PREV = "gotoprev";

  static final String Y = "Y";

  static final String FORM_DATA = "formData";

  static final String ENROLE_UI = "enrole.ui";

}
