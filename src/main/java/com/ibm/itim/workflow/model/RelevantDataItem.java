package com.ibm.itim.workflow.model;

import java.io.Serializable;

/**
 * A named piece of data of a workflow process (process context or an
 * activity's input/output parameter): its id, its name and its value.
 */
public class RelevantDataItem implements Serializable
{
	private String id;
	private String name;
	/**
	 * When the item is serialized, its value must itself be serializable, or serialization fails.
	 */
	private Object value;

	/**
	 * Leaves id, name and value null until the setters are called.
	 */
	public RelevantDataItem()
	{
	}

	public RelevantDataItem(String id, String name, Object value)
	{
		this.id = id;
		this.name = name;
		this.value = value;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}
}
