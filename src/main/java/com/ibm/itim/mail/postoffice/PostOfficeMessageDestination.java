/*
 * Names the mail services queue for post office messages and hands every message on it to one
 * shared receiver. The queue name is fixed when the class loads: it starts as a default, then a
 * static block replaces it with the enrole property of the same name. Each instance created
 * afterward passes that final name to the superclass.
 */
package com.ibm.itim.mail.postoffice;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.messaging.MessageDestination;
import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

/**
 * The custom message destination for Post Office
 */
public class PostOfficeMessageDestination extends MessageDestination 
{
	private static PDLogger trc = JLogUtil.getTraceLogger(loadClass("com.ibm.itim.mail.postoffice.PostOfficeMessageDestination"));

  private static String mailQueue = "enrole.messaging.mailServicesQueue";
  /**
   * One receiver instance is shared by all destinations and returned by every getReceiver call.
   */
  private static MessageReceiver recv = new PostOfficeMessageReceiver();

  public PostOfficeMessageDestination()
  {
    super(mailQueue);
  }

  static
  {
    try
    {
      mailQueue = PropertiesManager.gInstance().getProperty("enrole", "enrole.messaging.mailServicesQueue");
      // An absent or empty property keeps the default, and if the lookup throws, the assignment
      // never runs, so the default also stays.
      if (mailQueue == null || mailQueue.length() == 0)
        mailQueue = "enrole.messaging.mailServicesQueue";
    }
    catch (Exception	e)
    {
      trc.exception(Level.DEBUG_MIN, "com.ibm.itim.mail.postoffice.PostOfficeMessageDestination", 
      		"Failed to initialize the mail queue", e);
    }
  }

  public MessageReceiver getReceiver() throws MessagingException
  {
    return recv;
  }
  
  static Class loadClass(String className) 
  { 	  
    try { 
        return Class.forName(className);
    } catch (ClassNotFoundException e) { 
        throw new NoClassDefFoundError(e.getMessage()); 
    } 
  }
}
