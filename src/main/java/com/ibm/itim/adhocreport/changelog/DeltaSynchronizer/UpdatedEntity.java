package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import java.util.Iterator;

/**
 * Object for management of updates to an entity
 */
public class UpdatedEntity
{
	/**
	 * A zero initial capacity lets the HashMap grow only as attributes are added.
	 */
	static protected short INITIAL_ATTRIBUTES_SIZE = 0;

	// Operation on the entity
	private EntityOperation m_operation;

	// DN of entity
	private String m_dn;

	// Profile for the entity
	private Profile m_profile;
 
	// selects which syncs (in a boolean array) require this Updated Entity
	public boolean[] m_requiredBySync;

    // collection of the attributes of the updated entity
    // that have been updated
    private UpdatedAttributes m_attributes;

	/**
	 * The constructor for UpdatedEntity.
	 *
	 * @param distName - DN of the updated entity
	 * @param op - operation on the entity
	 */
	public UpdatedEntity(String distName, EntityOperation op)
	{
		m_dn = distName;
		m_operation = op;
    	// There is one flag per sync, indexed by sync id; all flags start out false.
    	m_requiredBySync = new boolean[ChangeSynchronizationController.getSyncCount()];
        m_attributes = new UpdatedAttributes(INITIAL_ATTRIBUTES_SIZE);
	}

	/**
	 * Marks this updated entity as required for the sync
	 *
	 * @param syncId the sync
	 */
	public void requiredForSync(byte syncId)
	{
		m_requiredBySync[syncId] =  true;
	}
	
	/**
	 * Determines whether or not the entity is required to be synchronized
	 * for a given sync
	 *
	 * @param syncId - the sync
	 */
	public boolean isRequiredForSync(byte syncId)
	{
		return m_requiredBySync[syncId];
	}
	
	/**
	 * Accesses the map of UpdatedAttributes
	 *
	 * @return updated attributes
	 */
	public UpdatedAttributes attributes()
	{ return m_attributes; }
 
	/**
	 * Marks the UpdatedEntity as to be dropped
	 */
	public void drop()
	{ m_operation = EntityOperation.DROPPED; }
 
	/**
	 * Declares the Entity as unmapped once no sync requires it any more
	 *
	 * @param forSync - the sync for which to uncheck this entity
	 */
	public void unmap(byte forSync)
	{
		// When the last remaining flag is cleared, the operation becomes UNMAPPED; if any other
		// sync still needs the entity, the operation is left unchanged.
		m_requiredBySync[forSync] = false;

		// determine whether the entity is required by any other sync 
		for(int i=0; i < m_requiredBySync.length; i++)
			if(m_requiredBySync[i])
				return;

		// entity can be unmapped
		m_operation = EntityOperation.UNMAPPED;
	}

    /**
     * Unmaps the updated Entity.
     */
    public void unmap()
        {
            m_operation = EntityOperation.UNMAPPED;
        }

	/**
	 * Supplies the distinguished name (DN) of the updated entity
	 *
	 * @return the DN
	 */
	public String getDN()
    { return m_dn; }


	/**
	 * Supplies the operation on the updated entity
	 *
	 * @return the entity operation
	 */
	public EntityOperation getOperation()
	   {  return m_operation;  }
	
	   /**
	    * Supplies the Profile for the updated entity
	    *
	    * @return the profile
	    */
	   public Profile getProfile()
	   { return m_profile; }

	   /**
	    * Set the profile for this object
	    * @param p profile
	    */
	   public void setProfile(Profile p)
	   {
		   m_profile = p;
	   }

	/**
     * Update the operation for the Entity
     *
     * @param op - new operation
     * @throws InvalidOperationException
     */
    public void updateToOperation(EntityOperation op)
        throws InvalidOperationException
    {
        // if we add an entity, there should be no previous updates 
        if(op == EntityOperation.ADD)
        {
        	// Re-adding an entity after a DELETE or IGNORE throws away the value updates it had
        	// collected, so stale changes are not merged into the new ADD.
        	if(m_operation == EntityOperation.DELETE || m_operation == EntityOperation.IGNORE)
            {
                for(Iterator iter = m_attributes.iterator() ; iter.hasNext(); )
                {
                    UpdatedAttribute attr = (UpdatedAttribute)iter.next();          
                	if(attr.isUpdated())
                       attr.getUpdates().clear();
                }
            }
        }

        // The stored operation is merged with the incoming one rather than overwritten, and this
        // happens after the clearing step above.
        m_operation = EntityOperation.getEffectiveOperation(m_operation, op);
    }

	/**
	 * Implementation of toString method for logging purpose
	 * 
	 * @return A string representing this object
	 */
	public String toString()
    {
        StringBuffer buff = new StringBuffer(200);
        buff.append("DN : ");
        buff.append(m_dn);
        buff.append("\nChange Type : ");
        buff.append(m_operation.toString());
        
        // The profile is optional; an entity without one simply omits the Profile line.
        if(getProfile()!=null)
        {
	        Profile p = getProfile();
	        buff.append("\nProfile : ");
	        buff.append(p.getName());
        }

        if(m_attributes != null)
        {
            for(Iterator iter = m_attributes.iterator(); iter.hasNext();)
            {
                UpdatedAttribute attr = (UpdatedAttribute)iter.next();
                // Only attributes flagged as updated are logged, even though every tracked
                // attribute is held in the map.
                if(attr.isUpdated())
                    buff.append(attr.toString());
            }
        }
        
        return buff.toString();
    }

	/**
	 * Re-Initializes the UpdatedEntity so that an old object may be reused.
	 * @param dn -
	 *            DN of the updated entity
	 * @param op -
	 *            operation on the entity
	 */
	 public void reInitialize(String dn,EntityOperation op)
	 {
	 	// The sync flags, attributes and profile are not reset here, so a reused object keeps the
	 	// values from its earlier use.
	 	m_dn = dn;
	 	m_operation = op;
	 }
}
