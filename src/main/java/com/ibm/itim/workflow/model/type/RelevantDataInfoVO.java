/*
 * Stores a relevant data item for serialization. Process id, type, collection type, context and
 * description live in its own fields, while id, name and value go to setters inherited from the
 * superclass. The constructor assigns every attribute through its setter, so a subclass that
 * overrides a setter also has it run during construction.
 */
package com.ibm.itim.workflow.model.type;

import java.io.Serializable;
import java.util.List;

/**
 * Holds the relevant data information of an activity.
 * 
 */
public class RelevantDataInfoVO extends RelevantDataInfo implements Serializable
{
	//
	// ATTRIBUTES
	//

	private long		processId;
	private String		type;
	private String		collectionType;
	private String		context;
	private String		description;

	//
	// CONSTRUCTORS
	//

	/**
	 * Default constructor.
	 */
	public RelevantDataInfoVO() 
	{
		// Every attribute starts as null and the process id as 0.
		this(0, null, null, null, null, null, null, null);
	}

	/**
	 * Construct a relevant data info item.
	 */
	public RelevantDataInfoVO(long processId, String id, String type, String collectionType, 
			String name, String context, String description,  Object value) 
	{
		setId(id);
		setName(name);
		setValue(value);
		setProcessId(processId);
		setType(type);
		setCollectionType(collectionType);
		setContext(context);
		setDescription(description);
	}

	//
	// METHODS
	//
	/*
	 * @see RelevantDataInfo#getProcessId
	 */
	public long getProcessId() 
	{
		return processId;
	}

	/*
	 * @see RelevantDataInfo#setProcessId
	 */
	public void setProcessId(long processId) 
	{
		this.processId = processId;
	}

	/*
	 * @see RelevantDataInfo#getType
	 */
	public String getType() 
	{
		return type;
	}

	/*
	 * @see RelevantDataInfo#setType
	 */
	public void setType(String type) 
	{
		this.type = type;
	}

	/*
	 * @see RelevantDataInfo#getDescription
	 */
	public String getDescription() 
	{
		return description;
	}

	/*
	 * @see RelevantDataInfo#setDescription
	 */
	public void setDescription(String description) 
	{
		this.description = description;
	}

	/*
	 * @see RelevantDataInfo#getCollectionType
	 */
	public String getCollectionType() 
	{
		return collectionType;
	}

	/*
	 * @see RelevantDataInfo#setCollectionType
	 */
	public void setCollectionType(String collectionType) 
	{
		this.collectionType = collectionType;
	}


	/*
	 * @see RelevantDataInfo#getContext
	 */
	public String getContext() 
	{
		return context;
	}

	/*
	 * @see RelevantDataInfo#setContext
	 */
	public void setContext(String context) 
	{
		this.context = context;
	}


	/*
	 * @see RelevantDataInfo#getIndexedValue
	 */
	public Object getIndexedValue(int index) 
	{
		Object  value;

		value = getValue();
		// Only a List with an index in 0..size-1 yields one element; for example, index 2 of a
		// three-element list gives the third element. Any other index, or a value that is not a
		// list, returns the whole value, so callers cannot tell an out-of-range index from a
		// single value.
		if ( (value instanceof List) &&
				(index >=0 ) && 
				(index < ((List)value).size()) )
			return ((List)value).get(index);
		else
			return value;
	}

	/*
	 * @see RelevantDataInfo#toString
	 */
	public String toString() 
	{
		// Reads the fields directly rather than through the overridable getters, and leaves out
		// name, description and collection type.
		Object	value = getValue();
		String	ret_str;

		ret_str = "[Relevant Data VO: ";
		ret_str += ("(Process ID : " + processId + ")");
		ret_str += ("(Definition ID : " + getId() + ")");
		ret_str += ("(Context : " + context + ")");
		ret_str += ("(Value : " + value + ")");
		ret_str += ("(Type : " + type + ")]");
		return ret_str;
	}
}
