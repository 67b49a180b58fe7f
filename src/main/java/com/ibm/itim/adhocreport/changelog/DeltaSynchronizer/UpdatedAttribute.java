package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

/**
 *	<P> Maintains minimal information about an updated attribute for an entity
 */
class UpdatedAttribute
{
    // expected number of value updates for an attribute
    private static short DEFAULT_UPDATE_SIZE = 1;

    // indicates whether or not this UpdatedAttribute is multi valued
    private boolean m_multiValued;

    // indicates the value updates
    private ValueUpdates m_valueUpdates;

    // name of the attribute
    private String m_name;

    // indiciates whether or not this attribute itself has been updated
    private boolean m_updated = false;

    // indicates which syncs this attribute is required for
    private boolean[] m_requiredBySync;


    /**
     * Constructor for UpdatedAttribute
     *
     * @param n name of the attribute
     * @param multiValued whether the attribute is multiValued or not
     */
    public UpdatedAttribute(String n,boolean multiValued)
    {
    	m_name = n;
    	// by default, the attribute is assumed not to be required for any sync
    	m_requiredBySync = new boolean[ChangeSynchronizationController.getSyncCount()];
    	// The array length must cover every sync id passed to requiredForSync and
    	// isRequiredForSync, or those calls throw ArrayIndexOutOfBoundsException.
    	m_multiValued = multiValued;

        // The updates holder is chosen once here; a multi-valued attribute always gets
        // MultiValuedUpdates and a single-valued one gets SingleValuedUpdates.
        if(m_multiValued)
        {
            m_valueUpdates =   new MultiValuedUpdates();
        }
        else
        {
            m_valueUpdates = new SingleValuedUpdates(); 
        }
    }

    /**
     * Returns whether or not this UpdatedAttribute was required by the sync passed.
     * @param syncId the sync for which requiredness needs to be considered
     * @return <code>true</code> if the sync must reflect the update;<code>false</code> otherwise
     */
	public boolean isRequiredForSync(byte syncId)
    { return m_requiredBySync[syncId]; }

    /**
     *  Set that changes to this attribute are required to be reflected in the sync
     *	@param syncId The sync that requires this attribute
     */
    public void requiredForSync(byte syncId)
    {
    	// The flag is only ever set here, never cleared, so once an attribute is marked as
    	// required for a sync it stays required.
    	m_requiredBySync[syncId] = true;
    }

    /**
     * Returns an object which represents the attribute's value updates.
     * The object may be <code>SingleValuedUpdates</code> or a <code>MultiValuedUpdates</code>
     *
     * Call <code>updatedAttribute.isUpdated()</code> to find out whether
     * the attribute was updated at all
     *
     * @return updates on the attribute
     */
    public ValueUpdates getUpdates()
    {
        // The holder is returned whether or not isUpdated() is true, so callers must check
        // isUpdated() themselves.
        return m_valueUpdates;    
    }

    /**
     * Implementation of toString method for logging purpose
     * 
     * @return A string representing this object
     */
    public String toString()
    {
        StringBuffer strBuff = new StringBuffer(20);
        strBuff.append("\nATTRIBUTE ->");
        strBuff.append(m_name);
        strBuff.append("->");
        if(m_valueUpdates == null)
        	strBuff.append("NO VALUE UPDATES\n");
        else
        {
            // This variable is never read.
            int index = 0;
        	strBuff.append(m_valueUpdates.toString());
        	strBuff.append("\n");
        }
        return strBuff.toString();
    }

    /**
     * Returns the name of the attribute
     * @return  attribute name
     */
    public String getName()
    { return m_name; }

    /**
     * Denotes attribute itself has been updated
     */
    public void attributeUpdated() { m_updated= true; }

    /**
     * Returns whether or not attribute is updated
     */
    public boolean isUpdated() { return m_updated; }
}
