package com.ibm.itim.mail;

import java.util.Collection;

/**
 * Implemented by classes that create email notification.
 */
public interface NotificationFactory
{

  /**
   * Create email notifications based on context information. A notification has a set of email addresses,
   * a subject, and a body message. It is up to the factory to determine the information required to satisfy
   * this interface.
   * @param context The context information used to create the notification.
   * @return A Collection of NotificationMessage objects.
   */
  public Collection getNotification(Object context);
}
