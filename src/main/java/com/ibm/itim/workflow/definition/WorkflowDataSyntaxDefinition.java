package com.ibm.itim.workflow.definition;

import java.io.Serializable;

/**
 * WorkflowDataSyntaxDefinition is a definition for a data type defined
 * in the workflowDataSyntax.xml file, and supported to be declared within a workflow.
 */
public class WorkflowDataSyntaxDefinition implements Serializable {
	/**
	 * Name of the syntax.
	 */
	private String name = null;
	/**
	 * Text label for this syntax
	 */
	private String label = null;
	/**
	 * Java class name for Java binding of this class.
	 */
	private String javaClassName = null;
	/**
	 * JavaScriptClass name mapped to this data type.
	 */
	private String javaScriptClassName = null;
	/**
	 * Flag indicating if this type of object is visible.
	 */
	private boolean isVisible = true;

	/**
	 * The parser passes true unless the VISIBLE attribute parses as false.
	 */
	public WorkflowDataSyntaxDefinition( String name, String label, String javaClassName, String javaScriptClassName, boolean aFlag ) {
		this.name = name;
		this.label = label;
		this.javaClassName = javaClassName;
		this.javaScriptClassName = javaScriptClassName;
		this.isVisible = aFlag;
	}

	/**
	 * This form always makes the definition visible.
	 */
	public WorkflowDataSyntaxDefinition( String name, String label, String javaClassName, String javaScriptClassName) {
		this.name = name;
		this.label = label;
		this.javaClassName = javaClassName;
		this.javaScriptClassName = javaScriptClassName;
		this.isVisible = true;
	}

	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return this.label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}


	/**
	 * May be null or empty; getJavaClass treats both as no class and throws
	 * ClassNotFoundException.
	 */
	public String getJavaClassName() {
		return this.javaClassName;
	}

	public void setJavaClassName(String name) {
		this.javaClassName = name;
	}

	public String getJavaScriptClassName() {
		return this.javaScriptClassName;
	}

	public void setJavaScriptClassName(String name) {
		this.javaScriptClassName = name;
	}

	public boolean isVisible() {
		return this.isVisible;
	}

	public  void setVisible(boolean aFlag) {
		this.isVisible = aFlag;
	}
}
