/*
 * Abstract base for a form model. Subclasses supply loading, the element and tab lists, tab
 * switching and validation summaries, while the base keeps the shared settings: an action
 * defaulting to "formvalidator0", a custom-form flag, the object profile, the cue, the validation
 * summary and the client time. Its default renderers emit only a closing tag named by tagName.
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.Node;

abstract public class FormInterface 
{
	/**
	 * Left null here; subclasses are expected to set it before rendering, since both default
	 * renderers build a Tag from it.
	 */
	protected String tagName;
	protected String FORM_ACTION = "formvalidator0";
	/**
	 * Starts as FORM_ACTION at construction; setAction replaces it.
	 */
	protected String action = FORM_ACTION;
	protected boolean isCustomForm = false;
	protected String objectProfile;
	protected String cue;
	protected ValidationSummary validationSummary;
	protected Date   clientTime;
	
	abstract public void load(Node node);
	abstract public List getFormElements();
	abstract public List getTabs();
	abstract public void switchTabTo(int tabIndex);
	abstract public void setValidationSummary(Vector summaries);
	
	/**
	 * Both default renderers return just tagName's closing tag plus a newline and ignore the
	 * locale.
	 */
	public String getTemplateString(Locale locale)
	{
		Tag tag = new Tag(tagName);
		StringBuffer sb = new StringBuffer(tag.close());
		sb.append('\n');
		
		return sb.toString();
	}
	
	public String toString(Locale locale)
	{
		Tag tag = new Tag(tagName);
		StringBuffer sb = new StringBuffer(tag.close());
		sb.append('\n');
		
		return sb.toString();
	}
	
	public void setAction(String action)
	{
		this.action = action;
	}
	
	public String getObjectProfile() {
		return objectProfile;
	}

	public void setObjectProfile(String objectProfile) {
		this.objectProfile = objectProfile;
	}

	public String getCue() {
		return cue;
	}

	public void setCue(String cue) {
		this.cue = cue;
	}
	
	public void setIsCustomForm(boolean isCustomForm)
	{
		this.isCustomForm = isCustomForm;
	}
	
	public boolean isCustomForm()
	{
		return this.isCustomForm;
	}
	
	public void setClientTime(Date clientTime){
		this.clientTime = clientTime;
	}
}
