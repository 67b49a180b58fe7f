package com.ibm.itim.sdo;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

/**
 * The visitor interface. 
 *
 */
public interface TraversalCriteria {
	/**
	 * Called for every property in the traversal.
	 * @param dataObject	The DO to examine for property values
	 * @param property		The DO property to query
	 * @return 	requested property, or null if not satisfied
	 * 			in this criteria
	 * @throws SDOException
	 */
	public Object visit(
		DataObject dataObject,
		Property property)
		 throws SDOException;

	/**
	 * Signals the beginning of a new DO in the total graph. Note:
	 * overlapping regions during a traversal may appear overlapping
	 * in the start/end calls code.
	 * @param dataObject		the do being examined
	 * @throws SDOException
	 */
    public void startDataObject(DataObject dataObject) throws SDOException;
    /**
     * Signals the end of a do node in the traversal.
     * @param dataObject		the current do node
     * @throws SDOException
     */    
    public void endDataObject(DataObject dataObject) throws SDOException;
}
