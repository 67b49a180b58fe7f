/*
 * Shared integer priorities for the three kinds of post office topic processing.
 */
package com.ibm.itim.mail.postoffice;

/**
 * post office message priorities.
 */
public interface IPostOfficeMessagePriorities {

  public final static int PO_TOPIC_ONETIME_INTERVAL_PROCESSING_PRIORITY = 7;
  public final static int PO_TOPIC_PROCESSING_PRIORITY = 5;
  public final static int PO_TOPIC_INTERVAL_PROCESSING_PRIORITY = 3;

}
