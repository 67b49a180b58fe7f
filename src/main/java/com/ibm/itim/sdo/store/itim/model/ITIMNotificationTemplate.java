/*
 * Abstract base that keeps a notification template's name, subject, text and HTML bodies, and
 * enabled flag in its own fields. Wrapping copies these from a template, the setters change only
 * the fields, and subclasses call notificationTemplateObject to push all five back into a data
 * services template.
 */
package com.ibm.itim.sdo.store.itim.model;

import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.domain.NotificationTemplate;

/**
 * <p>
 * This abstract class represents the common properties
 * of a data services NotificationTemplate.
 * </p>
 * 
 * @SDOEnableInheritance
 * 
 */
public abstract class ITIMNotificationTemplate extends ITIMContainedObject {

    private com.ibm.itim.dataservices.model.domain.NotificationTemplate notificationTemplate;

    private String name;

    private String subject;

    private boolean isEnabled;

    private AttributeValues values;

    private String textBody;

    private String htmlBody;

    /**
     * Wraps an existing notification template
     * 
     */
    public ITIMNotificationTemplate(NotificationTemplate template) {
        this.notificationTemplate = template;
        // With a null template the fields keep their defaults: null strings and disabled.
        if (template != null) {
            this.name = template.getName();
            this.subject = template.getSubject();
            this.textBody = template.getTextBody();
            this.htmlBody = template.getHTMLBody();
            this.isEnabled = template.isEnabled();
        }
        this.type = "notificationTemplate";
    }

    /**
     * Default constructor for SDO infrastructure
     * 
     */
    public ITIMNotificationTemplate() {
        this.type = "notificationTemplate";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTextBody() {
        return textBody;
    }

    /**
     * 
     * @see com.ibm.itim.dataservices.model.domain.NotificationTemplate#setTextBody(String)
     */
    public void setTextBody(String textBody) {
        this.textBody = textBody;
    }

    public String getHTMLBody() {
        return htmlBody;
    }

    /**
     * 
     * @see com.ibm.itim.dataservices.model.domain.NotificationTemplate#setHTMLBody(String)
     */
    public void setHTMLBody(String htmlBody) {
        this.htmlBody = htmlBody;
    }

    /**
     * 
     * @return isEnabled
     */
    public Boolean isEnabled() {
        // The primitive flag is boxed into a new Boolean on every call.
        return new Boolean(isEnabled);
    }

    /**
     * Sets the enabled flag to be applied to the wrapped template
     */
    public void setEnabled(Boolean isEnabled) {
        // The argument is unboxed, so it must not be null.
        this.isEnabled = isEnabled.booleanValue();
    }

    /**
     * Returns the DS object
     */
    protected NotificationTemplate notificationTemplateObject() {
        // The template is created on first use and then reused. Each call overwrites its five
        // properties with the current field values, including nulls.
        if (notificationTemplate == null) {
            notificationTemplate = new NotificationTemplate();
        }
        notificationTemplate.setName(this.name);
        notificationTemplate.setHTMLBody(this.htmlBody);
        notificationTemplate.setIsEnabled(this.isEnabled);
        notificationTemplate.setSubject(this.subject);
        notificationTemplate.setTextBody(this.textBody);
        return notificationTemplate;
    }
}
