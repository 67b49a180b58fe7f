package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

/**
 *	<P> Maintains information about the updated values for a single valued attribute
 */
class SingleValuedUpdates implements ValueUpdates
{
	SingleValuedUpdate m_update;

	public SingleValuedUpdates()
	{
		// IGNORE marks "no pending update"; the same update object is reused and only its
		// operation and value change.
		m_update = new SingleValuedUpdate(ValueOperation.IGNORE);
	}
	
    // inherits documentation
	public ValueUpdate getSingleUpdate()
	{
		return  (m_update.getOperation() != ValueOperation.IGNORE)?m_update:null;
	}
	
    // inherits documentation
	public ValueUpdate[] getAll()
	{
		// Returns null rather than an empty array when nothing is pending, so callers must check
		// for null.
		if(m_update.getOperation() == ValueOperation.IGNORE) return null;
		
		ValueUpdate[] vUp = new ValueUpdate[1];
		vUp[0] = m_update;	
		return vUp;
	}
	
    // inherits documentation
	public String toString()
	{
		return m_update.toString(); 	
	}
	
    // inherits documentation
	public ValueUpdate newUpdate(ValueOperation operation)
	{
		// A DELETE after an ADD cancels out to IGNORE; any other prior state becomes DELETE, and
		// every non-DELETE operation is stored as REPLACE.
		if(operation == ValueOperation.DELETE)
			if(m_update.getOperation() == ValueOperation.ADD)
				m_update.setOperation(ValueOperation.IGNORE);
			else
			     m_update.setOperation(ValueOperation.DELETE);
 		else
   		     m_update.setOperation(ValueOperation.REPLACE);
		return m_update;
	}
	
    // operation of the single held update
	ValueOperation getOperation()
	{
		return m_update.getOperation();
	}

    // inherits documentation
    public void clear()
    {
        // Resetting both value and operation leaves the holder in the same state as a new
        // instance.
        m_update.setValue(null);
        m_update.setOperation(ValueOperation.IGNORE);
    }
}
