/*
 * Checked exception, with or without a message, whose class loading asks
 * LdapFilterRecognitionExceptionEntryExit to set up its tracing logger field.
 */
package com.ibm.itim.dataservices.ldap.filter.parser;

import com.ibm.log.PDLogger;

public class LdapFilterRecognitionException extends Exception {
  // Access to the logging facility for Tracing.
  public static PDLogger ajc$interField$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$__TRC;

  static {
    // Fills the static logger field above once, when this class is first loaded.
    LdapFilterRecognitionExceptionEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionException$__TRC();
  }

  public LdapFilterRecognitionException() {
    super();
  }

  public LdapFilterRecognitionException(String msg) {
    super(msg);
  }
}
