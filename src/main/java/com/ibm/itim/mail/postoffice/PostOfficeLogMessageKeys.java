package com.ibm.itim.mail.postoffice;

/**
 * Holds the default log category; new keys should be prefixed with the simple name of their class.
 */
public interface PostOfficeLogMessageKeys {

  // All log/message keys should be prefixed by their class simple name
  // in order to avoid any possible conflict between log/message keys of different classes.

  String CATEGORY = "resource.bundle"; // default category
}
