package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryEntry;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.io.Serializable;

/**
 * The class <code>WorkflowConfiguration</code> is a <code>DirectoryEntry</code> used as a root entry to represent
 * the container for the workflow specific settings available to TIM. 
 * 
 *
 */
public class WorkflowConfiguration 
extends DirectoryEntry
implements Serializable
{
    /** Attribute name for the reminder interval */
    protected static final String WF_CONFIG_ATTR_REMIND_INTERVAL = "erReminderInterval";

    /** Attribute name for the enabled flag */
    protected static final String WF_CONFIG_ATTR_ENABLE = "erEnabled";

    /** Attribute name for the escalation period */
    protected static final String WF_CONFIG_ATTR_ESC_PERIOD = "erEscalationPeriod";

    /**
     * Only a copy of the attribute: the getters reread the attribute and overwrite this field, so
     * the stored attribute is the source of truth.
     */
    private long reminderInterval;

    private boolean isEnabled = false;

    private long escalationPeriod;
    
    /**
     * Constructor.
     */
    public WorkflowConfiguration(){
    }
    
    /**
     * Constructor.
     * @param reminder reminder interval
     * @param enable whether reminders are enabled or not
     * @param escalation escalation period
     */
    public WorkflowConfiguration( 
        long reminder, 
        boolean enable,
        long escalation)
    {
        // Each setter writes both the field and the directory attribute, so an object built this
        // way reads back the same values.
        setReminderInterval( reminder );
        setEnabled( enable );
        setEscalationPeriod( escalation );
    }
    
    /**
     * Protected constructor. Used by the data service layer
     * @param dn the dn of the workflow configuration
     * @param attributes the directory attributes of the workflow configuration
     */
    protected WorkflowConfiguration( 
        DistinguishedName dn, 
        AttributeValues attributes ) {
        // The fields are left at their defaults here; the getters fill them from the attributes
        // when called.
        super(dn, attributes);
    }
    
    /**
     * Gets the reminder interval.
     * @return the reminder interval
     */
    public long getReminderInterval(){
        // Value of WF_CONFIG_ATTR_REMIND_INTERVAL attribute
        AttributeValue attr = super.getAttribute( 
            WF_CONFIG_ATTR_REMIND_INTERVAL );
        // -1 means the attribute is absent and cannot be told apart from a stored -1.
        reminderInterval = (attr == null)? -1 : attr.getLong();
        return reminderInterval;
    }
    
    /**
     * Sets the reminder interval.
     * @param reminderInterval the reminder interval
     */
    public void setReminderInterval(long reminderInterval){
        this.reminderInterval = reminderInterval;
        super.setAttribute( 
            new AttributeValue( 
                WF_CONFIG_ATTR_REMIND_INTERVAL, reminderInterval));
    }

    /**
     * Gets the enable attribute
     * @return the enable attribute
     */
    public boolean isEnabled(){
        // Value of WF_CONFIG_ATTR_ENABLE attribute
        AttributeValue attr = super.getAttribute( 
            WF_CONFIG_ATTR_ENABLE );
        // An absent attribute reads as disabled.
        isEnabled = (attr == null)? false : attr.getBoolean();
        return isEnabled;
    }
    
    /**
     * Sets the enable attribute
     * @param enable the enable attribute
     */
    public void setEnabled(boolean enable){
        this.isEnabled = enable;
        super.setAttribute( 
            new AttributeValue( 
                WF_CONFIG_ATTR_ENABLE, enable));
    }
    
    /**
     * Gets the escalation period.
     * @return the escalation period
     */
    public long getEscalationPeriod(){
        // Value of WF_CONFIG_ATTR_ESC_PERIOD attribute
        AttributeValue attr = super.getAttribute( 
            WF_CONFIG_ATTR_ESC_PERIOD );
        // -1 means the attribute is absent, the same as for the reminder interval.
        escalationPeriod = (attr == null)? -1 : attr.getLong();
        return escalationPeriod;
    }
    
    /**
     * Sets the escalation period.
     * @param escalation the escalation period
     */
    public void setEscalationPeriod( long escalation ){
        this.escalationPeriod = escalation;
        super.setAttribute( 
            new AttributeValue( 
                WF_CONFIG_ATTR_ESC_PERIOD, escalation));
    }
}
