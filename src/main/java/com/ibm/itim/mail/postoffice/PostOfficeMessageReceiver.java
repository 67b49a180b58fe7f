/*
 * Takes post office messages off the queue and hands each one to the executor. A message with no
 * topic runs processing for all of its tenant's topics, while a message with a topic runs only
 * that topic and passes along the topic's ID.
 */
package com.ibm.itim.mail.postoffice;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

/**
 * The queue receiver class for Post Office message objects.
 */
public class PostOfficeMessageReceiver implements MessageReceiver {

    private static final PDLogger TRC = JLogUtil.getTraceLogger(loadClass("com.ibm.itim.mail.postoffice.PostOfficeMessageReceiver"));

    /*
     * (non-Javadoc)
     * @see com.ibm.itim.messaging.MessageReceiver#onMessage(com.ibm.itim.messaging.MessageObject)
     */
    public void onMessage(MessageObject message)
    {
      // A message of any other type throws a ClassCastException here.
      PostOfficeMessageObject poMsg =
        (PostOfficeMessageObject)message;

      final String tenid = poMsg.getTenantID();
      final String topic = poMsg.getTopic();
      final Long topicid = poMsg.getTopicID();
      // The time is read once, before dispatch, so the executor gets a single timestamp for this
      // message's whole run.
      final long currentTime = System.currentTimeMillis();

      // The level check skips building the message text when that trace level is off.
      if (TRC.isLoggable(Level.DEBUG_MID)) {
        TRC.text(Level.DEBUG_MID, this, "[onMessage]", new StringBuffer().append("Post Office message popped for tenant: ").append(
            tenid).toString());
      }

      if (null == topic) {
        TRC.text(Level.DEBUG_MID, this, "[onMessage]", "Interval daemon processing - Thread B Sr.");
        PostOfficeExecutor.handleAllTopics(tenid, currentTime);
      } else {
        TRC.text(Level.DEBUG_MID, this, "[onMessage]", new StringBuffer().append("topic daemon processing - Thread B Jr. topic: ").append(topic).toString());
        PostOfficeExecutor.handleTopic(tenid, topicid, topic, currentTime);
      }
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
