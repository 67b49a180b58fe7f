package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import java.util.Collection;

/**
 *	<P> Maintains information about multiple operations on single valued update for an attribute
 */
abstract class ValueUpdate
{

    /**
     * Sets the updated value as a single object
     *
     * @param val - updated value
     */
    public abstract void setValue(Object val);

	/**
	 * Sets the updated value in the form of a collection of values
	 * 
     * @param val - updated value in the form of a collection of values
     */
    public abstract void setValues(Collection val);

    /**
     * Returns the single value of the attribute with the operation (if the attribute is SingleValued)
     *
     * @return value of attribute
     */
    public abstract Object getSingleValue();

    /**
     * Returns all the values of the attribute with the operation.
     *
     * @return values of attribute
     */
    public abstract Collection getValues();


	/**
	 * Value operation for SingleValued attribute
	 */
	protected ValueOperation m_operation;

	/**
	 * Create ValueUpdate object to keep single or multiple update
	 * @param operation Specified 4 oeration types
	 */

	public ValueUpdate(ValueOperation operation)
	{
        // The operation may be changed later through setOperation, which is how
        // SingleValuedUpdates reuses one instance.
        m_operation = operation;
	}


	/**
	 * Accessing the operation on the updated value.
	 * @return Specified operation types.
	 */
	public ValueOperation getOperation()
	{
		return m_operation;
	}

	/**
	 * Update the operation on the updated value.
     * @param operation Specified operation types.
	 */
	public void setOperation(ValueOperation operation)
	{
		m_operation = operation;
	}
}
