package com.ibm.itim.sdo.store.itim.model.roots;

import com.ibm.itim.dataservices.model.AccessRight;
import com.ibm.itim.dataservices.model.AccessRightFactory;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.store.itim.model.ITIMAccessRight;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Provides access to an HR Organizational Container from the interface to the
 * backend repository.
 * 
 * The interface contains accessors and mutators for all {@link AccessRight
 * AccessRights} defined for this object.
 */
public class ITIMACIContainer extends ITIMOrganizationContainer {

	private List acis;

	private static PDLogger logger = JLogUtil.getTraceLogger( ITIMACIContainer.class );
	
	/**
	 * @param The HR container.
	 */
	public ITIMACIContainer( OrganizationalContainer container ) {
		super( container );
	}

	/**
	 * @return The list of access rights defined for this object.
	 */
	public List getACI() throws SDOException {
		// The list is built once from the container's access-right strings and cached; later calls
		// return the same list, including any list passed to setACI.
		if ( acis == null ) {
			acis = new ArrayList();
			Collection values = container.getAccessRights();
			if ( values != null) {
				
				for (Iterator it = values.iterator(); it.hasNext();) {
					// Each stored access right is expected to be a String holding the access-right
					// XML; any other element type fails this cast.
					String acxml = (String)it.next();
					AccessRight acc = AccessRightFactory.create(acxml);
					acis.add( new ITIMAccessRight(acc, container) );
				}
	
			}
			
		}
		return acis;
	}

	/**
	 * Sets access rights defined for this object.
	 * 
	 * @param A list of access rights defined for this object.
	 */
	public void setACI( java.util.List accessRights )
			throws SDOException {
		// Replaces the cached list as given, so a later getACI returns this list and never rereads
		// the container.
		acis = accessRights;
	}

	/**
	 * Creates a new unique ITIMACI object.
	 */
	public ITIMAccessRight createACI() throws SDOException {
		return new ITIMAccessRight();
	}

	protected Object createContainer(OrganizationalContainer child) {
		// Children of this container are wrapped as ITIMACIContainer so access rights are
		// reachable at every level of the tree.
		return new ITIMACIContainer( child );
	}
	
}
