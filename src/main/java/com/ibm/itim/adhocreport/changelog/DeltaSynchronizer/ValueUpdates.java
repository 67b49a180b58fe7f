package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

/**
 *<P> This is a utility class which maintians UpdatValue for an attribute
 */
interface ValueUpdates
{
    /**
     * Returns the single value update for the attribute
     * @return single value update
     */
    public ValueUpdate getSingleUpdate();

	/**
	 * Returns all the ValueUpdate objects for an attribute
	 *
	 * @return ValueUpdate[]
	 */
	public ValueUpdate[] getAll();    

    /**
     * Creates new single value update for the attribute
     * @param operation specifies the operation 
     * @return ValueUpdate
     */
    public ValueUpdate newUpdate(ValueOperation operation);

    /**
     * Clears the internal update structure for clear an obsolete update structure
     */
    public void clear();
}
