package com.ibm.itim.dataservices.model;

import java.io.Serializable;

/**
 * An input parameter of an object profile operation: its name, type and description.
 */
public class OperationParameter implements Serializable {

	private String name;
	private String type;
	private String description;

	/**
	 * Values are stored as given and any of them may be null, as when an attribute is absent from
	 * the operation XML.
	 */
	public OperationParameter(String name, String type, String description) {
		this.name = name;
		this.type = type;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}
}
