package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryEntry;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.io.Serializable;

/**
 * Description: Notification template entity created to hold the
 * notification template information.
 */
public class NotificationTemplate extends DirectoryEntry implements Serializable
{
    /**
     * Directory attribute names backing the template fields.
     */
    protected static final String TEMPLATE_ATTR_NAME = "cn";
    protected static final String TEMPLATE_ATTR_ENABLE = "erEnabled";
    protected static final String TEMPLATE_ATTR_SUBJECT = "erSubject";
    protected static final String TEMPLATE_ATTR_TEXT = "erText";
    protected static final String TEMPLATE_ATTR_XHTML = "erXHTML";

    /**
     * Local copies used only by toString; the attribute map stays the source the getters read.
     */
    private String name = "";
    private String subject = "";
    private String text = "";
    private String html = "";

    /**
     * Constructor
     */
    public NotificationTemplate()
    {

    }

    /**
     * Constructor
     *
     * @param name template name
     * @param subject notification email subject
     * @param textBody text format
     * @param htmlBody html format
     */
    public NotificationTemplate(String name,String subject,
    							 String textBody,
    							 String htmlBody)
    {
		setName(name);
		// Templates built with this constructor start out enabled.
		setIsEnabled(true);
		setSubject(subject);
		setTextBody(textBody);
		setHTMLBody(htmlBody);
    }
    
    /**
     * Constructor
     *
     * @param name template name
     * @param enable enable=true, disable=false
     * @param subject notification email subject
     * @param textBody text format
     * @param htmlBody html format
     */
    public NotificationTemplate(String name, boolean enable,String subject,
			 String textBody,
			 String htmlBody)
	{
		setName(name);
		setIsEnabled(enable);
		setSubject(subject);
		setTextBody(textBody);
		setHTMLBody(htmlBody);
	}

    /**
     * Constructor
     *
     * @param templateDN notification template object DN
     * @param templateAttrs list of attributes representing the data being read
     *                 from the directory
     */
    NotificationTemplate(DistinguishedName templateDN, AttributeValues templateAttrs)
    {
		// The superclass is filled first, so the getters below read the directory values into the
		// local copies.
		super(templateDN, templateAttrs);

		// Fields become null when an attribute is absent, replacing the "" defaults.
		name = getName();
		subject = getSubject();
		text = getTextBody();
		html = getHTMLBody();
    }

	/**
	 * Returns the name attribute for this template.
	 *
	 * @return template name
	 */
	public String getName()
	{
		AttributeValue av = this.getAttribute(TEMPLATE_ATTR_NAME);
		return (av != null)?av.getString():null;
	}
	
	/**
	 * Sets the name attribute; only possible while the template has no DN.
	 *
	 * @param newName template name
	 */
	public void setName(String newName)
	{
		DistinguishedName dn = getDistinguishedName();

		// The name is the cn, so it cannot change once a DN exists; null or empty names are
		// ignored silently.
		if(dn == null && newName != null && newName.length() > 0)
		{
	    	setAttribute(new AttributeValue(TEMPLATE_ATTR_NAME, newName));
		    name = newName;
		}
	}

    /**
     * Returns the boolean value existing in the enable attribute for this template in the directory.
     *
     * @return flag indicating whether the template is enabled or not.
     */
    public boolean isEnabled()
    {
		// A template with no erEnabled attribute counts as enabled.
		boolean enable = true;		// default to true
		AttributeValue av = getAttribute(TEMPLATE_ATTR_ENABLE);
		if(av != null)
			enable = av.getBoolean();
		return enable;
    }

	/**
	 * Sets the enable attribute for this template.
	 *
	 * @param enable true if the entry is to be enabled; false otherwise.
	 */
	public void setIsEnabled(boolean enable)
	{
		setAttribute(new AttributeValue(TEMPLATE_ATTR_ENABLE, enable));
	}

	/**
	 * Returns the subject attribute for this template.
	 *
	 * @return subject
	 */
	public String getSubject()
	{
		AttributeValue av = this.getAttribute(TEMPLATE_ATTR_SUBJECT);
		return (av != null)?av.getString():null;
	}

	/**
	 * Sets the subject attribute for this template.
	 *
	 * @param newSubject subject
	 */
	public void setSubject(String newSubject)
	{
		// An empty or null subject removes the attribute instead of storing an empty value; the
		// same rule holds for the text and HTML bodies.
		if(newSubject != null && newSubject.length() > 0)
		{
	    	setAttribute(new AttributeValue(TEMPLATE_ATTR_SUBJECT, newSubject));
		}
		else
		{
			removeAttribute(TEMPLATE_ATTR_SUBJECT);
		}
		subject = newSubject;
	}

	/**
	 * Returns the text body attribute for this template.
	 *
	 * @return text body
	 */
	public String getTextBody()
	{
		AttributeValue av = this.getAttribute(TEMPLATE_ATTR_TEXT);
		return (av != null)?av.getString():null;
	}

	/**
	 * Sets the text body attribute for this template.
	 *
	 * @param newTextBody text body
	 */
	public void setTextBody(String newTextBody)
	{
		if(newTextBody != null && newTextBody.length() > 0)
		{
	    	setAttribute(new AttributeValue(TEMPLATE_ATTR_TEXT, newTextBody));
		}
		else
		{
			removeAttribute(TEMPLATE_ATTR_TEXT);
		}
		text = newTextBody;
	}

	/**
	 * Returns the HTML body attribute for this template.
	 *
	 * @return HTML body
	 */
	public String getHTMLBody()
	{
		AttributeValue av = this.getAttribute(TEMPLATE_ATTR_XHTML);
		return (av != null)?av.getString():null;
	}

	/**
	 * Sets the HTML body attribute for this template.
	 *
	 * @param newHTML HTML body
	 */
	public void setHTMLBody(String newHTML)
	{
		if(newHTML != null && newHTML.length() > 0)
		{
	    	setAttribute(new AttributeValue(TEMPLATE_ATTR_XHTML, newHTML));
		}
		else
		{
			removeAttribute(TEMPLATE_ATTR_XHTML);
		}
		html = newHTML;
	}

	/**
	 * Reads the local copies, so the name and enabled flag are not included.
	 */
	public String toString()
	{
    	return "subject: " + subject + " textBody: " + text
    	+ " htmlBody: " + html;
    }
}
