package com.ibm.itim.workflow.model.type;

import com.ibm.itim.util.xml.objectstream.Importable;
import com.ibm.itim.workflow.model.RelevantDataItem;

/**
 * Holds the relevant data information of an activity.
 * 
 */
public abstract class RelevantDataInfo extends RelevantDataItem 
implements WorkflowItem, Importable
{
	/**
	 * Falls back to returning this same instance when the superclass refuses to clone, so callers
	 * may get a shared object rather than a copy.
	 */
	public Object clone() 
	{
		try 
		{
			RelevantDataInfo x = (RelevantDataInfo)super.clone();
			return x;
		} 
		catch (CloneNotSupportedException e) 
		{
			return this;
		}
	}

	public abstract long getProcessId();

	public abstract void setProcessId(long processId);

	public abstract String getType();

	public abstract void setType(String type);

	public abstract String getDescription();

	public abstract void setDescription(String description);

	public abstract String getCollectionType();

	public abstract void setCollectionType(String collectionType);

	public abstract String getContext();

	public abstract void setContext(String context);

	/**
	 * Get the value of this item when it is in a list format.
	 * 
	 * @param index
	 *            the index of the item.
	 * @return the indexed item of the value field.
	 */
	public abstract Object getIndexedValue(int index);

	/**
	 * Provides a string representation of this object.
	 * 
	 * @return a string representation of this object
	 */
	public String toString() 
	{
		// The local value is not used below; the string calls getValue() again.
		Object  value = getValue();
		String  ret_str;
		ret_str = "[Relevant Data: ";
		ret_str += ("(Process ID : " + getProcessId() + ")");
		ret_str += ("(Definition ID : " + getId() + ")");
		ret_str += ("(Context : " + getContext() + ")");
		ret_str += ("(Value : " + getValue() + ")");
		ret_str += ("(Type : " + getType() + ")]");
		return ret_str;
	}
}
