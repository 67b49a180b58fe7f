package com.ibm.itim.mail.postoffice;

import com.ibm.itim.messaging.MessageObject;

/**
 * The custom JMS message object used in the internal PO messaging feature.
 * 
 * A message without a topic triggers processing of all topics of the tenant;
 * a message with a topic triggers processing of that topic only.
 */
public class PostOfficeMessageObject extends MessageObject {

  // tenant ID
  private String tenantID;

  // Topic name used by the internal service
  private String topic;
  
  // Topic ID 
  private Long topicID;

  public PostOfficeMessageObject() {

  }

  /**
   * Binds the message to the post office queue; the no-argument constructor sets no destination or
   * tenant.
   */
  public PostOfficeMessageObject(String tenantID) {
    super(new PostOfficeMessageDestination());
    this.tenantID = tenantID;
  }

  public String getTenantID() {
    return tenantID;
  }
  
  /**
   * A null topic means every topic of the tenant is processed.
   */
  public String getTopic()
  {
    return topic;
  }
  
  public void setTopic(String topic)
  {
    this.topic = topic;
  }
  
  /**
   * Retrieves the identifier of the topic
   * 
   * @return  The ID of the topic
   */
  public Long getTopicID()
  {
    return topicID;
  }

  /**
   * Used together with the topic when only one topic is handled.
   */
  public void setTopicID(Long topicID)
  {
    this.topicID = topicID;
  }
  
  
}
