/*
 * Builds the root container for a store from a Properties object. It reads an optional tenant id
 * and a loadLists flag, then looks up the matching directory system, or the default one when no
 * tenant is given. It hands that system's directory object to createRoot, which subclasses
 * override to choose the root type. A tenant that cannot be found yields null, while communication
 * failures are thrown as SDOException.
 */
package com.ibm.itim.sdo.store.itim.model.roots;

import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.store.itim.ITIMStoreFactory;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Properties;

/**
 * Creates an instance of {@link ITIMOrganizationContainer}. 
 */
public class ITIMOrganizationFactory implements ITIMStoreFactory {

	private static PDLogger logger = JLogUtil.getTraceLogger( ITIMOrganizationFactory.class );
	
	protected boolean loadLists = false;
	

	public Object create( Properties props ) throws SDOException {
		String tenant = props.getProperty( "com.ibm.itim.sdo.store.itim.tenant" );
		String propertyLoadLists = props.getProperty("loadLists");
		// Only the exact string "true" sets the flag, and nothing resets it to false, so a reused
		// factory keeps it once it has been set.
		if (propertyLoadLists != null && propertyLoadLists.equals( "true" )) {
			loadLists = true;
		}
		try {
			Object result = null;
			DirectorySystemSearch search = new DirectorySystemSearch();
			if(tenant != null) {
				logger.text( Level.DEBUG_MID, this, "create()", new StringBuffer("Creating root container for ").append(tenant).toString());
				DirectorySystemEntity entity = search.searchById( tenant );
				result = createRoot( (OrganizationalContainer)entity.getDirectoryObject() );
			} else {
				// No tenant given: use the default directory system
				DirectorySystemEntity entity = search.lookupDefault();
				result =  createRoot( (OrganizationalContainer) entity.getDirectoryObject() );
			}
			return result;
		} catch ( ObjectNotFoundException e ) {
			// A lookup that finds no directory system is logged and reported as a null root.
			logger.exception( Level.DEBUG_MIN, this, "create()", e );
			return null;
		} catch ( ModelCommunicationException e ) {			
			throw new SDOException( e.getMessage(), e );
		}
	}
	
	/**
	 * The default root is a plain ITIMOrganizationContainer, and loadLists is not passed to it.
	 */
	protected Object createRoot(OrganizationalContainer entity){
		return new ITIMOrganizationContainer( entity );
	}

}
