/*
 * Abstract base for form controls. It holds their shared state (name, value, label, message,
 * direction, read and write flags, locale and a values map) with accessors, and
 * setValues(FormContent) copies that state from one control to another. Subclasses supply load for
 * reading an XML node and set tagName, which toString and getType use. Several setters have empty
 * bodies, so calling them on a control that does not override them has no effect.
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;

import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Node;

public abstract class FormContent {
	
	/**
	 * Text fields start as empty strings rather than null.
	 */
	protected String name = "";
	protected String value = "";
	protected String label = "";
	protected String message = "";
	protected String direction = "inherit";
	protected boolean readonly = false;
	protected boolean writeonly = false;
	protected boolean multiValued = false;
	protected boolean isReadOnlyOnModify = false;
        public boolean isHiddenOnModify = false;
	/**
	 * US until setLocale is called.
	 */
	protected Locale locale = Locale.US;
	
	/**
	 * Null until setValues(Map) is called, so readers must check for null, as EditableTextList
	 * does.
	 */
	protected Map values = null;
	
	/**
	 * Defaults to true.
	 */
	private boolean valueToSelectInOptions = true;

    /**
     * Null here; toString and getType both depend on a subclass setting it.
     */
    protected String tagName = null;
    protected boolean isTemplate = false;

	public FormContent() {
		super();
	}

   /**
    *  Sets the form content information with the information
    *  of the form content passed into this method.
    */
  public void setValues(FormContent formContent){
		// values is copied as a reference, so both objects share one Map. isHiddenOnModify is
		// copied as well.
		this.name = formContent.name;
		this.value = formContent.value;
		this.label = formContent.label;
		this.message = formContent.message;
		this.direction = formContent.direction;
		this.readonly = formContent.readonly;
		this.writeonly = formContent.writeonly;
		this.multiValued = formContent.multiValued;
		this.isReadOnlyOnModify = formContent.isReadOnlyOnModify;
		this.isHiddenOnModify = formContent.isHiddenOnModify;
		this.locale = formContent.locale;
		this.values = formContent.values;
        // valueToSelectInOptions and tagName are not copied, so the target keeps its own.
        this.isTemplate = formContent.isTemplate;
	}
  
    public abstract void load(Node node);
	
    public void setIsTemplate(boolean isTemplate) {
        this.isTemplate = isTemplate;
    }

	/**
	 * Returns only the closing tag from Tag.close() followed by a newline, with no opening tag or
	 * content.
	 */
	public String toString() {
		Tag tag = new Tag(tagName);
		StringBuffer sb = new StringBuffer(tag.close());
		sb.append('\n');
		return sb.toString();
	}
	
	/**
	 * Returns null for a subclass that never sets tagName.
	 */
	public String getType() {
		return tagName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Map getValues() {
		return values;
	}

	public void setValues(Map values) {
		this.values = values;
	}
	/**
	 * Empty body; setOrientation, setLabels and setCue below are empty as well.
	 */
	public void setInterval(String interval) {
	}

	public void setOrientation(String orientation) {
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setLabels(Map labels) {
	}

	public void setCue(String cue) {
	}

	public boolean isReadOnly() {
		return readonly;
	}

	public void setReadOnly(boolean readonly) {
		this.readonly = readonly;
	}

        public boolean isHiddenOnModify() {
          return isHiddenOnModify;
        }
        
        public void setHiddenOnModify(boolean toggle) {
          isHiddenOnModify = toggle;
        }

	public boolean isWriteOnly() {
		return writeonly;
	}

	public void setWriteOnly(boolean writeonly) {
		this.writeonly = writeonly;
	}

	public boolean isReadOnlyOnModify() {
		return isReadOnlyOnModify;
	}

	public void setReadOnlyOnModify(boolean toggle) {
		isReadOnlyOnModify = toggle;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale userLocale) {
		this.locale = userLocale;
	}
	
	public boolean getValueToSelectInOptions(){
		return valueToSelectInOptions;
	}
	
	public void setValueToSelectInOptions(boolean val){
		this.valueToSelectInOptions= val;
	}
	
}
