/*
 * Lets implementing objects expose and replace two untyped collections: their access rights and
 * their authorization owners.
 */
package com.ibm.itim.dataservices.model;

import java.util.Collection;

/**
 * Row level access control
 */
public interface ProtectedObject  {
		
	public Collection getAccessRights();
    
    public void setAccessRights(Collection col);
	
	public Collection getAuthorizationOwners();
	
	public void setAuthorizationOwners(Collection col);
	
}
