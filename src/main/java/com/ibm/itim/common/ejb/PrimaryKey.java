package com.ibm.itim.common.ejb;

/**
 * <p>
 * The <code>PrimaryKey</code> interface defines all of the methods that
 * must be implemented by a primary key object, which is used to uniquely
 * identify an entity bean.
 * </p>
 */

public interface PrimaryKey
{
    /**
     * Verifies that the primary key is valid.
     * 
     * @return true if the primary key is valid.
     */
    public boolean isValid();

    /**
     * Retrieves the object being used as the criterion for the primary key.
     * 
     * @return the object being used as a unique identifier for the primary key.
     */
    public Object getCriterion();
}
