package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import java.util.Arrays;

/**
 * <P> The operation on the values for an attribute of an entity
 */
class ValueOperation
{
	private ValueOperation(byte opId)
	{
		operationNumber = opId;
	}
	
	/**
	 * The names must stay in ascending order and each name's index must equal its *_ID constant,
	 * because getObject finds the index with a binary search and toString indexes by operation id.
	 */
	private static final String[] operationNames = { "add", "delete", "ignore", "replace" };

	public static final byte ADD_ID = 0;
	public static final byte DELETE_ID = 1;
	public static final byte IGNORE_ID = 2;
	public static final byte REPLACE_ID = 3;
	
	/**
	 * Marks that the value has been added to an attribute
	 */
	public static final ValueOperation ADD = new ValueOperation(ADD_ID);
	
	/**
	 * Marks that new values have replaced any values for the attribute
	 */
	public static final ValueOperation REPLACE = new ValueOperation(REPLACE_ID);
	
	/**
	 * Marks a value has been dropped from an attribute
	 */
	public static final ValueOperation DELETE = new ValueOperation(DELETE_ID);

	/**
	 * Marks attribute should be ignored (in the case of an add that
	 * is followed by a delete)
	 */
	public static final ValueOperation IGNORE = new ValueOperation(IGNORE_ID);
	
	/**
	 * The operation number
	 */
	private byte operationNumber;

	/**
	 * Determines the name of the operation
	 * 
	 * @return the name of the operation
	 */
	public String toString()
    { return operationNames[operationNumber]; }

	/**
	 * Determines the id of the operation
	 * 
	 * @return the id of the operation
	 */
	public byte getOperationId()
	{ return operationNumber; }

	/**
	 * @param ob
	 *            object
	 * @return <code>true</code> if ob represents the same operation; <code>false</code> otherwise
	 */
	public boolean equals(Object ob)
    { return operationNumber == ((ValueOperation)ob).getOperationId(); }

    /**
     * Obtains the ValueOperation represented by the supplied Operation
     *
     * @param opName - name of the operation for which to obtain ValueOperation
     * @return ValueOperation for the supplied operation
     */
    public static ValueOperation getObject(String opName)
    {
    	// determine the index of the opName in the sorted operationNames array
    	int index = Arrays.binarySearch(operationNames,opName);
    	// binarySearch returns a negative number for a name that is not listed, which falls to the
    	// default and yields null; matching is case-sensitive.
    	switch(index)
    	{
    		case ADD_ID:
    			return ADD;
    		case DELETE_ID:
    			return DELETE;
    		case IGNORE_ID:
    			return IGNORE;
    		case REPLACE_ID:
    			return REPLACE;
    		default:
    			return null;
    	}
    }
}
