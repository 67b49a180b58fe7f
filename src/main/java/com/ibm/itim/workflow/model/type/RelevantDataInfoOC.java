package com.ibm.itim.workflow.model.type;

import com.ibm.itim.workflow.definition.RelevantDataDefinition;

import java.util.List;

/**
 * Holds the relevant data information of an activity.
 * 
 */
public class RelevantDataInfoOC extends RelevantDataInfo implements RelevantDataInfoOCFields, OptimisticVO
{
	/**
	 * Each instance starts with its own helper; FIELD_CATEGORIES and FIELD_NAMES are indexed by
	 * the field constants ID through VALUE_LAST_MODIFIED.
	 */
	OptimisticVOHelper helper = new OptimisticVOHelper(this, FIELD_CATEGORIES, FIELD_NAMES);

	//
	// CONSTRUCTORS
	//

	/**
	 * Default constructor.
	 */
	public RelevantDataInfoOC()
	{
		super();
	}

	/**
	 * Construct a relevant data info item.
	 */
	public RelevantDataInfoOC(long processId, String id, String type, String collectionType, String name,
			String context, String description, Object value)
	{
		// All fields are set with setValueNoMod, so a freshly built item carries no pending
		// modifications.
		helper.setValueNoMod(ID, id);
		helper.setValueNoMod(NAME, name);
		helper.setValueNoMod(VALUE, value);
		// The value timestamp starts at construction time in milliseconds since the epoch.
		helper.setValueNoMod(VALUE_LAST_MODIFIED, new Long(System.currentTimeMillis()));
		helper.setValueNoMod(PROCESS_ID, new Long(processId));
		helper.setValueNoMod(TYPE, type);
		helper.setValueNoMod(COLLECTION_TYPE, collectionType);
		helper.setValueNoMod(CONTEXT, context);
		helper.setValueNoMod(DESCRIPTION, description);
	}

	public RelevantDataInfoOC(long processId, RelevantDataDefinition dataDefinition) throws ClassNotFoundException
	{
		this(processId, dataDefinition.getId(), dataDefinition.getType(), dataDefinition.getCollectionType(),
				dataDefinition.getName(), dataDefinition.getContext(), dataDefinition.getDescription(),
				dataDefinition.getDefaultValue());
	}

	//
	// METHODS
	//
	/**
	 * The unique identifier of this relevant data information.
	 * 
	 * @return the identifier of this relevant data.
	 */
	public String getId()
	{
		return (String) helper.getValue(ID);
	}

	/**
	 * The name of this relevant data information.
	 * 
	 * @return the name of this relevant data.
	 */
	public String getName()
	{
		return (String) helper.getValue(NAME);
	}

	/**
	 * The value of this relevant data information.
	 * 
	 * @return the value of this relevant data.
	 */
	public Object getValue()
	{
		return helper.getValue(VALUE);
	}

	public long getValueLastModified()
	{
		// Unboxing throws NullPointerException if the timestamp was never set, as after the
		// default constructor.
		return (Long) helper.getValue(VALUE_LAST_MODIFIED);
	}

	void setValueLastModified(long valueLastModified)
	{
		helper.setValueNoMod(VALUE_LAST_MODIFIED, new Long(valueLastModified));
	}

	public long getProcessId()
	{
		// Unboxing throws NullPointerException if the process id was never set, as after the
		// default constructor.
		return (Long) helper.getValue(PROCESS_ID);
	}

	public void setProcessId(long processId)
	{
		helper.setValue(PROCESS_ID, new Long(processId));
	}

	public String getType()
	{
		return (String) helper.getValue(TYPE);
	}

	public void setType(String type)
	{
		helper.setValue(TYPE, type);
	}

	public String getDescription()
	{
		return (String) helper.getValue(DESCRIPTION);
	}

	public void setDescription(String description)
	{
		helper.setValue(DESCRIPTION, description);
	}

	public String getCollectionType()
	{
		return (String) helper.getValue(COLLECTION_TYPE);
	}

	public void setCollectionType(String collectionType)
	{
		helper.setValue(COLLECTION_TYPE, collectionType);
	}

	public String getContext()
	{
		return (String) helper.getValue(CONTEXT);
	}

	public void setContext(String context)
	{
		helper.setValue(CONTEXT, context);
	}

	/*
	 * @see RelevantDataInfo#getIndexedValue
	 */
	public Object getIndexedValue(int index)
	{
		Object value = getValue();

		// Out-of-range or negative indexes, and non-list values, return the whole value instead of
		// throwing.
		if ((value instanceof List) && (index >= 0) && (index < ((List) value).size()))
		{
			return ((List) value).get(index);
		}
		return value;
	}

	/**
	 * Provides a string representation of this object.
	 * 
	 * @return a string representation of this object
	 */
	public String toString()
	{
		StringBuffer ret_buf = new StringBuffer();

		synchronized (ret_buf)
		{
			ret_buf.append("[");
			// The class is looked up once and cached in a static field; the label printed is the
			// ActivityInfoOC class name, not this class.
			ret_buf.append((activityInfoOCClass == null ? (activityInfoOCClass = classForName("com.ibm.itim.workflow.model.type.ActivityInfoOC")) : activityInfoOCClass).getName());
			ret_buf.append(": ");
			ret_buf.append(helper.toString());
			ret_buf.append("]");
		}
		return ret_buf.toString();
	}

	//
	// ACCESSOR OVERRIDE METHODS
	//

	/**
	 * Set the identifier of this relevant data information.
	 * 
	 * @param id
	 *            the new identifier of this relevant data information.
	 */
	public void setId(String id)
	{
		helper.setValue(ID, id);
	}

	/**
	 * Set the name of this relevant data information.
	 * 
	 * @param name
	 *            the new name of this relevant data information.
	 */
	public void setName(String name)
	{
		helper.setValue(NAME, name);
	}

	/**
	 * Set the value of this relevant data. This resets the last modified time of this relevant data information.
	 * 
	 * @param value
	 *            the value of this relevant data.
	 */
	public void setValue(Object value)
	{
		// The value and its timestamp are both recorded as modifications; setValueNoMod leaves the
		// timestamp untouched.
		helper.setValue(VALUE, value);
		helper.setValue(VALUE_LAST_MODIFIED, new Long(System.currentTimeMillis()));
	}

	/**
	 * Set the value of this relevant data information - ignore the last modified time.
	 * 
	 * @param value
	 *            the new value of this relevant data.
	 */
	public void setValueNoMod(Object value)
	{
		helper.setValueNoMod(VALUE, value);
	}

	public Object clone()
	{
		// Copies through the helper so the clone's helper refers to the new instance, not to this
		// one.
		RelevantDataInfoOC x = new RelevantDataInfoOC();
		x.helper = (OptimisticVOHelper) (helper.clone(x));

		return x;
	}

	/**
	 * @return this VO's OC helper.
	 */
	public OptimisticVOHelper getVOHelper()
	{
		return helper;
	}

	public boolean equals(Object comp_obj)
	{
		// Objects of another type and null are never equal to this item.
		if (!(comp_obj instanceof RelevantDataInfoOC))
		{
			return false;
		}
		RelevantDataInfoOC info = (RelevantDataInfoOC) comp_obj;

		return (helper.equals(info.getVOHelper()));
	}

	public int hashCode()
	{
		return helper.hashCode();
	}

	static Class activityInfoOCClass;

	static Class classForName(String className)
	{
		Class theClass = null;
		try
		{
			theClass = Class.forName(className);
		} catch (ClassNotFoundException e)
		{
			// A missing class is turned into an Error, so callers need not handle a checked
			// exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
		return theClass;
	}
}
