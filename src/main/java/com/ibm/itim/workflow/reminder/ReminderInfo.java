package com.ibm.itim.workflow.reminder;

import com.ibm.itim.dataservices.model.domain.NotificationTemplate;

import java.io.Serializable;
import java.util.Collection;

/**
 * An object to store the data needed to notify the people about work item reminders
 * 
 * 
 */
public class ReminderInfo implements Serializable {
    
    /**
     * Constructs an <code> Object </code> of ReminderInfo initialized with the parameters passed from the specified data
     * 
     * @param nT An object of NotificationTemplate 
     * @param reminder An integer value
     * @param topic
     * @param persons An object of Collection
     * @param wID  A long integer value
     * @param nName A String, which notification name of workflow specified this reminder
     */
    public ReminderInfo(NotificationTemplate nT, int reminder, String topic, Collection persons, long wID, String nName){
        // The fields keep the given references as they are: the persons collection and template
        // are shared with the caller, not copied.
        _notificationTemplate = nT;
        _reminderCount = reminder;
        _topic = topic;
        _persons = persons;
        _workItemId = wID;
        _emailNotificationName = nName;
    }
    
    /**
     * Constructs an <code> Object </code> of ReminderInfo initialized with the parameters passed from the specified ReminderInfo object
     * 
     * @param other An object of ReminderInfo
     */
    public ReminderInfo(ReminderInfo other){
        // This is a shallow copy. The new object points at the same template and persons
        // collection as the other, so changing either collection is seen by both. Passing null
        // throws a NullPointerException.
        this(other.getNotificationTemplate(),other.getReminderCount(),other.getTopic(),other.getPersons(),other.getWorkItemId(),other.getWorkflowEmailNotificationName());
    }
    
    /**
     * Constructs an <code> Object </code> of ReminderInfo.
     */
    public ReminderInfo(){
    }

    /**
     * Returns the value of the NotificationTemplate. 
     * @see com.ibm.itim.dataservices.model.domain.NotificationTemplate
     * 
     * @return the NotificationTemplate object
     */ 
    public NotificationTemplate getNotificationTemplate(){
        return _notificationTemplate;
    }
    
    /**
     * Sets the value of the NotificationTemplate.
     * @see com.ibm.itim.dataservices.model.domain.NotificationTemplate 
     * 
     * @param nT The template specifying notification reminders. This may be null.
     */
    public void setNotificationTemplate(NotificationTemplate nT){
        _notificationTemplate = nT;
    }
    
    /**
     * Returns the value of the count. This is the number of times the reminder is sent before escalation occurs.
     * 
     * @return An integer value.
     */
    public int getReminderCount(){
        // The default of 0 stays in place when the no-argument constructor is used and no setter
        // is called.
        return _reminderCount;
    }
    
    /**
     * Sets the value of the count. This is the number of times the reminder is sent before escalation occurs.
     * 
     * @param count The number of times to send the reminder.
     */
    public void setReminderCount(int count){
        _reminderCount = count;
    }
    
    /**
     * Returns the value of the topic. 
     * 
     * @return A string of reminder topic depending on role
     */
    public String getTopic(){
        return _topic;
    }
    
    /**
     * Sets the value of the topic.
     * 
     * @param topic A string, which representing the reminder topic. The reminder topic depends on the participant role.
     */
    public void setTopic(String topic){
        _topic = topic;
    }
    
    /**
     * Returns the value of the Workflow Email Notification Name. 
     * 
     * @return A string of notification name of a workflow
     */
    public String getWorkflowEmailNotificationName(){
        return _emailNotificationName;
    }
    
    /**
     * Sets the value of the Workflow Email Notification Name.
     * 
     * @param wfNotName The notification name of workflow specified this reminder
     */
    public void setWorkflowEmailNotificationName(String wfNotName){
        _emailNotificationName = wfNotName;
    }
    
    /**
     * Returns the value of the participants of a work item.
     * 
     * @return The collection of participants associated with this reminder. 
     */
    public Collection getPersons(){
        // The returned collection is the stored reference, so callers can change the participants
        // of this reminder through it. It is null unless it was set.
        return _persons;
    }
    
    /**
     * Sets the value for a given work item. 
     * 
     * @param persons A Collection object, which contains persons who are participants of this work item.
     */
    public void setPersons(Collection persons){
        _persons = persons;
    }
    
    /**
     * Returns the value of the work item Id. 
     * 
     * @return A long integer value of the work item Id
     */
    public long getWorkItemId(){
        // The default of 0 stays in place until a constructor argument or setter supplies an id.
        return _workItemId;
    }
    
    /**
     * Sets the value of a work item. 
     * 
     * @param id A long integer value, which is the work item Id.
     */
    public void setWorkItemId(long id){
        _workItemId = id;
    }
    
    /**
     * The notification template associated with this reminder info. May be null.
     */
    private NotificationTemplate _notificationTemplate = null;
    
    /**
     * The number of times this reminder should be repeated.
     */
    private int _reminderCount = 0;
    
    /**
     * The topic for this reminder.
     */
    private String _topic = null;
    
    /**
     * The notification name of workflow specified this reminder in this reminder.
     */
    private String _emailNotificationName = null;
    
    /**
     * The participants associated with this reminder.
     */
    private Collection _persons = null;
    
    /**
     * Specify which work item is being reminded in this reminder Info
     */
    private long _workItemId = 0;
    
}
