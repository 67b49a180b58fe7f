package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import java.util.ArrayList;
import java.util.Collection;

/**
 *	<P> Maintains information about the updated value for a single valued attribute
 */
class SingleValuedUpdate extends ValueUpdate
{
	//holds a single value
	private Object m_value;

	/**
	 * Constructor to create new SingleValuedupdate object to REPLACE or DELETE the attribute value
	 * @param operation DELETE or REPLACE
	 */
	public SingleValuedUpdate(ValueOperation operation)
	{
	 	super(operation);
		
	}
	
	/**
	 * Storing the value for updated attribute with REPLACE operation.
	 * @param val Collection with single value stored at 0th index
	 */
	public void setValues(Collection val)
	{
		// Only the first element the iterator returns is kept; any further elements are dropped,
		// and an empty collection clears the value to null.
		if(val.size() > 0)
		  m_value = val.iterator().next();
		else
	      m_value = null;
	}

	/**
	 * Storing the value for updated attribute with REPLACE operation.
	 * @param val Object
	 */
	public void setValue(Object val)
	{
	 	m_value = val;
	}
	
	/**
	 * Accessing the value of updated attribute.
	 * @return Object value for updated attribute.
	 */
	public Object getValue()
	{
		return m_value;
	}

	/**
	 * Accessing the value of updated attribute.
	 * @return Object value for updated attribute.
	 */
	public Object getSingleValue()
	{
		return m_value;
	}
	/**
	 * Returns the Collection of values 
	 * @return Collection holding the single value, which may be null
	 */
	public Collection getValues()
	{
		ArrayList ar = new ArrayList(1);
		// The list always holds exactly one element, even when the value is null, so callers get a
		// one-element list rather than an empty one.
		ar.add(m_value);
		return ar;	
	}
	
	/**
	 * Implementation of toString method for logging purpose
	 * 
	 * @return A string representing this object
	 */
	public String toString()
	{
		// A null value prints as "##", the same as an empty string value, so the two cannot be
		// told apart in the log.
		return (new StringBuffer()).append("#").append((m_value==null)?"":m_value.toString()).append("#").toString();
	}
}
