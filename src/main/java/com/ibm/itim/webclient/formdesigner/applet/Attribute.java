package com.ibm.itim.webclient.formdesigner.applet;

/** 
 * Contains a data type, label pair 
 */
public class Attribute {
	/**
	 * Only getName reads this field; toString does not include it.
	 */
	private String name;
	private String dataType;
	private String dataTypeLabel;
	
	/**
	 * Instantiates an instance of name, dataType, label 
	 */
	public Attribute (String name, String dataType, String dataTypeLabel) {
		this.name = name;
		this.dataType = dataType;
		this.dataTypeLabel = dataTypeLabel;
	}
	
	/**
	 * Returns the objects name property
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the objects data type property
	 */
	public String getDataType() {
		return dataType;
	}
	
	/**
	 * Returns the objects display label property
	 */
	public String getDataTypeLabel() {
		return dataTypeLabel;
	}
	
	/**
	 * Returns a string representation of the object
	 */
	public String toString() {
		// The output spans two lines and ends with a newline.
		return "DataType: " + dataType + "\nLabel:" + dataTypeLabel + "\n";
	}

}
