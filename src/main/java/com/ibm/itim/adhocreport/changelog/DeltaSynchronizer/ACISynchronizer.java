package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.adhocreport.EntityInfo;
import com.ibm.itim.adhocreport.LdapException;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterConversionSQLException;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.adhocreport.ACISynchronization;
import com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.ProcessingErrorException;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.naming.NamingException;

/**
 * This class synchronizes all the changes that are send to it to the staging
 * tables, together with the access authorization (ACI) data of the affected
 * containers and system users.
 */
public class ACISynchronizer implements ChangeSynchronizer
{
	// the type of system the data is being synched to
	protected byte m_SYNC_ID;
	// list of profiles staged
	protected Profiles stagedProfiles;
	// list of categories staged
	protected Map stagedCategories;
	// jdbc connection to db
	protected Connection m_connect;
	// cache of supervisors to containers
    private HashMap m_supervisorCache = new HashMap();
    // cache of domain admins to containers
    private HashMap m_adminDomainCache = new HashMap();
    // tenantDN to be used
    DistinguishedName tenantDN = null;
	// authentication token of authorisation owner
	private AuthenticationObject m_signedToken = null;
	// person locale
	private Locale m_locale;
	
	// constants
	private static final String CLASS_NAME = ACISynchronizer.class.getName();
	// trace logging is active only if the trace.log file is present
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ACISynchronizer.class);
	// logging with date
	private static final SystemLog messageLogger = SystemLog.getInstance();
	/**
	 * Constructor
	 * 
	 * @param syncId
	 * 		the type of system
	 * @param signedToken
	 * 		the authentication object
	 * @param locale
	 * 		the person's locale value
	 */
	public ACISynchronizer( byte syncId, AuthenticationObject signedToken, Locale locale )
	{
		m_SYNC_ID = syncId;
		m_signedToken = signedToken;
		m_locale = locale;
	}
	/**
	 * Does not replace anything; returns the start index unchanged.
	 *
	 * @return fromIndex
	 * @throws SQLException 
	 */
    public int replaceEntities( Object[] changes, int fromIndex ) throws SQLException
    {
        int index = fromIndex;
        
        return index;
    }
    /**
     * Synchronizes the sorted changes: deletes first, then updates, then
     * inserts, followed by a final pass of updates.
     */
	public boolean synchronizeChanges( EntityUpdates changes ) throws SQLException, LdapException, FilterConversionSQLException {
		String thisMethod = "synchronizeChanges";
		
	    UpdatedEntity[] sortedChanges = changes.toArray();
    	// Sorting groups the changes by operation so that each phase below can consume one
    	// contiguous run and return the index where the next run starts. Deletes sort as equal to
    	// one another, so a stable sort such as Arrays.sort on objects keeps them in the order
    	// they were received.
    	Arrays.sort( sortedChanges, new ChangesSorter() );
    	// The index is threaded through every phase. Each phase stops at the first entry whose
    	// operation it does not handle, so the phase order must match the order produced by
    	// ChangesSorter.
    	int index = 0;
    	index = deleteEntities( sortedChanges, index );
    	traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "deleteEntities returned = " + index );
    	index = updateEntities( sortedChanges, index );
    	traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "updateEntities returned = " + index );
    	index = insertEntities( sortedChanges, index );
    	traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "insertEntities returned = " + index );
    	// This second update pass picks up any MODIFY or REPLACE entries that sort after the ADD
    	// entries. If it were dropped, those entries would be silently skipped, because the method
    	// returns true without checking that the index reached the end of the array.
    	index = updateEntities( sortedChanges, index );
    	
    	return true;
	}
	/**
	 * verifies if an updated entity is a container or not
	 * @param entry
	 * 		the updated entity 
	 * @return
	 * 		true if the entity is a container, false otherwise
	 * @throws LdapException
	 * 		if any error is encountered
	 */
	private boolean isContainer( UpdatedEntity entry ) throws LdapException
	{
		String thisMethod = "isContainer";
		String dn = entry.getDN();
		// speed up the processing if the entity is an Org Container
		if( dn.toLowerCase().indexOf( "ou=orgchart" ) > 0 )
			return true;
		else
		{
		    ObjectProfile profile = null;
		    try {
		        DirectoryObjectSearch dos = new DirectoryObjectSearch();
		        DirectoryObjectEntity doe = null;
		        try
		        {
		        	doe = dos.lookup(new DistinguishedName(dn));
		        }
		        catch( ObjectNotFoundException onfe )
		        {
		        	// An entity that is no longer in the directory, for example one deleted before
		        	// this runs, is reported as not a container rather than as an error.
		        	return false;
		        }
		        
		        if (doe != null) {
		            profile = doe.getProfile();
		        }
			} catch( Exception e ) {
		    	traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage() );
		    	StandardExceptionParameters.logException( CLASS_NAME, thisMethod, e );
				// Any other lookup failure is logged and rethrown as LdapException, so the caller
				// cannot tell a communication error apart from a profile problem.
				throw new LdapException( "com.ibm.itim.adhocreport.LDAP_ERROR" );
			}
	
		    if (profile == null) {
		        return false;
		    }
	
		    String category = SynchronizationHelper.getCategory( m_signedToken.getTenantDN(), profile.getName() );
		    traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "category = " + category );
		    traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "profile = " + profile.getName() );
		    // An entry counts as a container when either its category or its profile name is
		    // "Organization".
		    if ("Organization".equals(category) || "Organization".equals(profile.getName())) {
		        //organization container
		        return true;
		    }
	
		    return false;
	   }
	}
	/**
	 * verifies if an updated entity is a system user or not
	 * @param dn
	 * 	the dn of the updated entity 
	 * @return
	 * 		true if the entity is a system user, false otherwise
	 */
	private boolean isSystemUser( String dn )
	{
		// tenantDN is assigned only in prepareForSynchronization, so this method throws
		// NullPointerException if it is called before preparation.
		String searchString = "ou=systemuser,ou=itim," + tenantDN.toString();

		// The match is case-insensitive, and it requires the system-user suffix to appear after at
		// least one character of the DN. The suffix entry itself, at index 0, is therefore not
		// treated as a system user.
		return ( dn.toLowerCase().indexOf( searchString.toLowerCase() ) > 0 );
	}
	/**
	 * Need to check if this entity requires an update in the erentitlements
	 */
	public boolean updateIfRequired( UpdatedEntity ent, EntityOperation operation ) throws LdapException
	{
		String thisMethod = "updateIfRequired";
		boolean retval = false;
		String availableForNonAdmins = null;
		try {
			availableForNonAdmins =
				PropertiesManager.gInstance().getProperty(
				"adhoc.properties",
				"availableForNonAdministrators");
		} catch (IOException e) {
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage() );
	    	StandardExceptionParameters.logException( CLASS_NAME, thisMethod, e );
			return false;
		}
		traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "changelog enforcer enable = " + availableForNonAdmins );
		// Only the exact string "false" turns this off. If the property is missing or has any
		// other value, processing continues and the extra attributes are marked.
		if( "false".equals(availableForNonAdmins) ) {
			return retval;
		}
		String targetDN = ent.getDN();
		if( isContainer( ent ) )
		{
			try
			{
				// These markers make the later phases treat the entry as touching container ACI
				// data. updateEntities and deleteContainer test for "eracl" and
				// "erauthorizationowner" to decide whether to repopulate parsed ACIs and
				// authorization owners.
				ent.attributes().add( new UpdatedAttribute( "erparent", false ) );
				ent.attributes().add( new UpdatedAttribute( "ersupervisor", false ) );
				ent.attributes().add( new UpdatedAttribute( "eradministrator", true ) );
				ent.attributes().add( new UpdatedAttribute( "eracl", true ) );
				ent.attributes().add( new UpdatedAttribute( "erauthorizationowner", true ) );
			}
			catch( KeyAlreadyExistException kae )
			{
				traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, kae.getMessage() );
			}
			retval = true;
		}
	
		if( isSystemUser( targetDN ) )
		{
			try
			{
				// The role attribute is marked as updated, so updateEntities always deletes and
				// re-inserts this system user's staged rows.
				ent.attributes().add( new UpdatedAttribute( Person.PERSON_ATTR_ROLE, true ) );
			}
			catch( KeyAlreadyExistException kae )
			{
				traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, kae.getMessage() );
			}
			retval = true;
		}
		try
		{
			// erentitlements is added for every entity that reaches this point, containers or not,
			// but it does not change the return value. The return value is true only for
			// containers and system users.
			ent.attributes().add( new UpdatedAttribute( "erentitlements", true ) );
		}
		catch( KeyAlreadyExistException kae )
		{
			traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, kae.getMessage() );
		}
		
		return retval;
	}
	/**
	 * Prepare initial data collections for synchronization
	 * @throws SQLException
	 */
	public boolean prepareForSynchronization() throws SQLException
	{
		String thisMethod = "prepareForSynchronization";
		try
		{
			// The staged profile and category collections must be loaded before any phase runs,
			// because every delete, update and insert loop iterates over them.
			ProfileAttributeCache.initializeCache();
			stagedProfiles = ProfileAttributeCache.getStagedProfiles();
			stagedCategories = ProfileAttributeCache.getStagedCategories();
			
			traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "staged profs = " + stagedProfiles.size() );
			traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "staged categories = " + stagedCategories.size() );
			
			// create the jdbc connection
			m_connect = DatabaseUtility.createJdbcConnection(); 
			m_connect.setAutoCommit(false);
			tenantDN = SynchronizationHelper.getTenantDN();
			// build the supervisor cache
			Collection containers = SynchronizationHelper.getAllContainers(tenantDN); 
			// The supervisor and domain-admin caches are built once from all containers and reused
			// for every change. Any container added during this run is therefore not reflected in
			// them.
			m_supervisorCache = Helper.getSupervisors(containers);
	        m_adminDomainCache = Helper.getDomainAdmins(containers);
			
			return true;
		} catch( Exception e ) {
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage() );
	    	StandardExceptionParameters.logException( CLASS_NAME, thisMethod, e );
	    	// Every failure, including connection and LDAP errors, is reported to the caller as
	    	// SQLException, and only the original message is kept.
	    	throw new SQLException( e.getMessage() );
		} 
	}
	/**
	 * Clears the caches, commits and closes the connection after sync
	 */
	public void synchronizationComplete()
	{
		String thisMethod = "synchronizationComplete";
		try
		{
			// The caches are released before the commit. If the commit fails, the failure is logged
			// and reported to the caller, and the connection is still closed in finally.
			stagedProfiles = null;
			stagedCategories = null;
			ProfileAttributeCache.clearCache();
			m_connect.commit();
		} catch( SQLException e ) {
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage() );
	    	StandardExceptionParameters.logException( CLASS_NAME, thisMethod, e );
	    	throw new IllegalStateException( e.getMessage(), e );
		} catch( Exception e ) {
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage() );
	    	StandardExceptionParameters.logException( CLASS_NAME, thisMethod, e );
		} finally {
			// m_connect may be null when preparation failed before the connection was created. In
			// that case the commit above throws, the exception is logged, and closing is skipped.
			if( m_connect != null )
			{
				try
				{
					DatabaseUtility.closeJdbcConnection( m_connect );
				} catch( SQLException e ) {
					traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage() );
	    			StandardExceptionParameters.logException( CLASS_NAME, thisMethod, e );
				}
			}
		}
	}
	/**
	 * Re-confirm access after an ADD on a DELETE. This will be called if the operation on the entity is DELETE
	 * and the operation on the entity's ACI is ADD.
	 * 
	 * @param entry
	 * 		the entry to be updated
	 * @return
	 * 		returns true if needs to be synchronized and false if it needs to be deleted
	 * @throws LdapException
	 * 		if any error is encountered
	 */
	public boolean reConfirm( UpdatedEntity entry, EntityOperation operation ) throws LdapException
	{
		// Only a DELETE entry whose ACI operation is ADD is re-checked. Every other combination is
		// kept for synchronization.
		if( entry.getOperation() == EntityOperation.DELETE && operation == EntityOperation.ADD )
		  return updateIfRequired( entry, operation );
		else
		  return true;
	    
	}
	/**
	 * Processes the modify and replace entries starting at fromIndex.
	 *
	 * @param changes
	 *        Collection of changes to process.
	 *        
	 * @return   index of the first entry that is not a modify or replace.
	 * 
	 * @throws SQLException
	 * @throws FilterConversionSQLException 
	 */
	public int updateEntities( UpdatedEntity[] changes, int fromIndex ) throws SQLException, LdapException, FilterConversionSQLException
	{
		String thisMethod = "updateEntities";
		
		try {
			// Unlike deleteEntities, every exception here, including LdapException and
			// FilterConversionSQLException, is rewrapped as SQLException by the outer catch.
			Statement statement = m_connect.createStatement();
			try {
				int size = changes.length;
				int index = fromIndex;
				for( ; index < size; index++ )
				{
					UpdatedEntity entry = changes[index];
					traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "entry = " + entry + "-" + entry.getOperation() );
					// The loop stops at the first entry that is neither MODIFY nor REPLACE. The
					// returned index marks where the next phase must begin.
					if( entry.getOperation() != EntityOperation.MODIFY && entry.getOperation() != EntityOperation.REPLACE )
						break;
	
					String dn = entry.getDN();
					if( isContainer( entry ) )
					{
						for( Iterator itr = entry.attributes().iterator();itr.hasNext();)
							traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, ((UpdatedAttribute)itr.next()).getName());
						updateContainer( dn, entry, statement );
						// The parsed ACIs are rebuilt over the whole connection, not just for this
						// DN, each time a container entry carries eracl. Several such entries
						// cause several full rebuilds.
						if( entry.attributes().contains( "eracl" ) )
						{
							ACISynchronization acisync = new ACISynchronization();
							acisync.populateParsedACIs( m_connect );
						}
						if( entry.attributes().contains( "erauthorizationowner" ) )
						{
							ACISynchronization acisync = new ACISynchronization();
							acisync.populateAuthorizationOwners( m_signedToken.getUserDN(), m_connect );
						}
						
					}
					else if( isSystemUser( dn ) ) // if this is a system user.
					{
						// This assumes the role attribute is present on every system-user entry
						// that reaches this point. updateIfRequired guarantees that by adding it,
						// and without it get may return null here.
						UpdatedAttribute attr = entry.attributes().get( Person.PERSON_ATTR_ROLE );
						// A REPLACE always re-stages the user. A MODIFY re-stages it only when the
						// role attribute actually changed.
						if( attr.isUpdated() || entry.getOperation() == EntityOperation.REPLACE )
						{
							// The old rows must be removed before re-insertion, otherwise the
							// user's rows would be duplicated in the staging tables.
							deleteSystemUser( dn, statement );
							insertSystemUser( entry, statement );
						}
					}
	
					if( entry.attributes().contains( "erentitlements" ) )
					{
						SynchronizationHelper.populateParsedEntitlements( m_connect );
					}
					
				}
				return index;
			} finally {
				DBConnectionManager.safeClose( statement );
			}
		} catch( Exception e ) {
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage() );
	    	StandardExceptionParameters.logException( CLASS_NAME, thisMethod, e );
	    	throw new SQLException( e.getMessage() );
		}
	}
	/**
	 * Removes the staged data of a container and its sub containers and
	 * re-stages it for every staged profile and category.
	 * 
	 * @param dn
	 * 		the dn of the container
	 * @param entry
	 * 		the container modification entry
	 * @param statement
	 * 		the sql statement
	 */
	private void updateContainer( String dn, UpdatedEntity entry, Statement statement ) throws LdapException, SQLException, ModelCommunicationException,
    ObjectNotFoundException, ModelIntegrityException, NamingException,
    RemoteException, ProcessingErrorException, EnroleAuthorizationException,
    AppProcessingException, ApplicationException, FilterConversionSQLException
	{
		String thisMethod = "updateContainer";
				
		// The existing rows for the container and, recursively, for all its sub-containers are
		// removed first, so that re-staging cannot leave stale or duplicate permission rows.
		deleteContainer( entry, statement, true );
		
		Profile p = null;
		for( Iterator iter = stagedProfiles.getIterator(); iter.hasNext(); /*no inc*/ )
		{
			p = (Profile)iter.next();
			traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "updatecontainer for " + p.getName() );
			updateContainer( dn, p.getName(), p.getTableName(), statement );
		}
		
		/* staged Categories */
		Category category = null;
		String str = null;
		for( Iterator iter = stagedCategories.keySet().iterator(); iter.hasNext(); /*no inc*/ )
		{
			str = (String)iter.next();
			category = (Category)stagedCategories.get( str );
			// The map key is discarded. The category's own name is what is passed on as the entity
			// name.
			str = category.getName();
			traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "updatecontainer for " + str );
			updateContainer( dn, str, category.getTableName(), statement );
		}
	}
	/**
	 * Updates ACIs of a container with new entry
	 * 
	 * @param dn
	 * 		the dn of the container
	 * @param profileName
	 * 		the proifileName of the container
	 * @param profileTable
	 * 		the profileTable corresponding to the profile name
	 * @param statement
	 * 		the connection statement
	 * @throws SQLException
	 * @throws LdapException
	 * 		any errors will be reflected by this exception
	 * @throws ModelCommunicationException
	 * @throws ObjectNotFoundException
	 * @throws ModelIntegrityException
	 * @throws NamingException
	 * @throws RemoteException
	 * @throws ProcessingErrorException
	 * @throws EnroleAuthorizationException
	 * @throws AppProcessingException
	 * @throws ApplicationException
	 * @throws FilterConversionSQLException 
	 */
	private void updateContainer( String dn, String profileName, String profileTable, Statement statement) throws LdapException, SQLException, ModelCommunicationException,
			ObjectNotFoundException, ModelIntegrityException, NamingException,
			RemoteException, ProcessingErrorException, EnroleAuthorizationException,
			AppProcessingException, ApplicationException, FilterConversionSQLException
	{
		String thisMethod = "updateContainer";
		
		String entityName = profileName;
		DistinguishedName tenantDN = SynchronizationHelper.getTenantDN();
		String str = null;
		// A batchSize of -1 is used when the property is missing or set to 0. A non-numeric value
		// throws NumberFormatException, which is not caught here and aborts the update.
		int batchSize = -1;
		// bSyncACI is computed but never read in this method.
		boolean bSyncACI = false;
		try {
			str = PropertiesManager.gInstance().getProperties( "adhoc.properties" ).getProperty( "availableForNonAdministrators" );
			if( str != null && "true".equals( str ) )
				bSyncACI = true;
			
			str = PropertiesManager.gInstance().getProperties("adhoc.properties").getProperty("sqlBatchSize");
			if( str == null )
				batchSize = -1;
			else
			{
				batchSize = Integer.parseInt(str);
				if( batchSize == 0 )
					batchSize = -1;
			}
		} catch (IOException e) {
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage()+"\nUnable retrieve sqlbatchSize/availableForNonAdmins ..." );
		}
		
		// fetch column data
		Collection columns = SynchronizationHelper.getAvailableColumnsToStage( entityName, m_connect );
		String[] columnNames = getColumnsArr( columns );
		String[] attributeNames = getAttributeNames( columns );
		// fetch user info
		String targetClass = SynchronizationHelper.getTargetClass( entityName, tenantDN );
		HashMap targetClassMap = SynchronizationHelper.getTargetClassMap( entityName, targetClass, columnNames, tenantDN );
		Collection groups = SynchronizationHelper.getGroups();
		Collection users = SynchronizationHelper.getSystemUsersForReporting( m_signedToken.getUserDN(), m_connect );
		// sync for custom classes
		Helper.customClassToBeStaged( entityName );
		// apply the attribute permissions of the parent containers
		getAttributesPermissions( dn, entityName, groups, columnNames, targetClassMap );
		/* Fetch the attributes to report from the database */
		EntityInfo entityInfo = new EntityInfo( entityName, profileTable, targetClass, targetClassMap, columnNames, attributeNames, tenantDN, m_connect );
		
		/* Map the inforamtion to an array list for passing to later calls */
		ArrayList entityList = new ArrayList();
		entityList.add( entityInfo );
		
		try {// entityInfo is closed in finally
			// Cache the organization containers for handling recursive ACIs
			Collection allContainers = SynchronizationHelper.getAllContainers(tenantDN);
			HashMap containerCache = SynchronizationHelper.getContainerCache(allContainers);
			
			// form the targetClassMaps array
			HashMap[] targetClassMaps = new HashMap[entityList.size()];
			for(int index = 0; index < entityList.size(); index++ ) {
				targetClassMaps[index] = ((EntityInfo) entityList.get(index)).getTargetClassMap();
			}
			// change the search base to dn level
			OrganizationalContainerSearch ocs = new OrganizationalContainerSearch();
			OrganizationalContainerEntity oce = ocs.lookup( new DistinguishedName( dn ));
			
			ArrayList orgs = SynchronizationHelper.getOrganizations();
			boolean applyOrgTreeNeeded = false;
			// The org-tree step is applied only when the target container is itself one of the
			// organizations, and not when it is a sub-container.
			if( orgs.contains( oce ) )
			  applyOrgTreeNeeded = true;
			SynchronizationHelper.processACIOrgContainerRecursive(entityList,
			                        						targetClassMaps,
			                        						applyOrgTreeNeeded,
			                        						oce,
			                        						users, groups, m_supervisorCache,
			                        						m_adminDomainCache,
			                        						containerCache, batchSize, null, 
			                        						m_connect);	
		} finally {
			// entityInfo is always closed, even if the recursive ACI processing fails.
			// updateAllowedAttribsACIs then runs only after a successful pass.
			entityInfo.close();
		}
		SynchronizationHelper.updateAllowedAttribsACIs( entityName, m_connect );
	}
	/**
	 * Get the Attribute Permissions
	 * 
	 * @param dn
	 * 		the dn of the container
	 * @param entityName
	 * 		the name of the profile
	 * @param groups
	 * 		all the groups in the system
	 * @param attribsArr
	 * 		the attributes that are sensitive
	 * @param targetClassMap
	 * 		the objectclass and corresponding table name
	 * @throws LdapException
	 * @throws SQLException 
	 * 		if any error is encountered
	 */
	private void getAttributesPermissions(String dn, String entityName,
			Collection groups, String[] attribsArr, HashMap targetClassMap) throws LdapException, SQLException, ModelCommunicationException,
			ObjectNotFoundException, NamingException, RemoteException,
			ProcessingErrorException, EnroleAuthorizationException,
			ModelIntegrityException
	{
		String thisMethod = "getAttributesPermissions";
		Vector parents = new Vector();
		OrganizationalContainerSearch ocs = new OrganizationalContainerSearch();
		// uses the daughter class for the OCE and not the parent class
		OrganizationalContainerEntity oce = ocs.lookup( new DistinguishedName( dn ) );
		// The loop climbs the tree until it reaches the DirectorySystemEntity root, or until
		// getParent throws ModelIntegrityException. The root is the last element added, so the
		// vector runs from nearest parent to root.
		while( !(oce instanceof DirectorySystemEntity ) ) // add all parents in reverse order. Use DSES to check
		{
			try
			{
				// add all the parents to a vector
				oce = (OrganizationalContainerEntity) oce.getParent();
				parents.add( oce );
			} catch( ModelIntegrityException mie ) { //stop on DSE
				traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, thisMethod, mie, mie.getMessage() );
				break;
			}
		}

		traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "number of parents of this node = " + parents.size() );
		String category = SynchronizationHelper.getCategory( m_signedToken.getTenantDN(), entityName );
		boolean applySelf = SynchronizationHelper.hasSelfPrincipal( category ); // add Self prinicipals only if specified in the super class
		// Iterating backwards applies the permissions from the root toward the nearest parent, so
		// the nearest container is processed last.
		for( int i=parents.size()-1; i>=0; i-- ) // start from the end of the vector
		{
			oce = (OrganizationalContainerEntity) parents.get( i );
			updateAttributePermissions( entityName, oce, attribsArr, groups, applySelf, targetClassMap );
		}
	}
	/**
	 * Performs update of the allowed attributes for the given container
	 * 
	 * @param entityName
	 * 		name of the profile
	 * @param oce
	 * 		container to update
	 * @param groups
	 * 		collection of groups
	 * @param attribsArr
	 * 		array of sensitive attributes
	 * @param applySelf
	 * 		flag to indicate if the entity supports self
	 * @param targetClassMap
	 * 		the objectclass and corresponding table name
	 * @throws ModelCommunicationException
	 * @throws ModelIntegrityException
	 * @throws ObjectNotFoundException
	 * @throws SQLException
	 * @throws NamingException
	 * @throws RemoteException
	 * @throws ProcessingErrorException
	 * @throws EnroleAuthorizationException
	 * @throws LdapException
	 */
	private void updateAttributePermissions(String entityName,
									 		OrganizationalContainerEntity oce,
									 		String[] attribsArr,
									 		Collection groups,
									 		boolean applySelf,
									 		HashMap targetClassMap) throws ModelCommunicationException, ModelIntegrityException, ObjectNotFoundException, SQLException, NamingException, RemoteException, ProcessingErrorException, EnroleAuthorizationException, LdapException 
	{
		String thisMethod = "updateAttributePermissions";
		traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "check for container " + oce.getDirectoryObject().getName() );
		if( oce instanceof DirectorySystemEntity )
			return;
		// creates a new access authority for every container, so the ACIs are re-loaded for every container.
		AccessAuthority aa = new AccessAuthority();
		
		Object rights = null;
		// populate the collection of target classes with attributes corr to the Profile
		Collection targetClassCol = new Vector();
		// first add the intenal objectclasses
	    String str = null;
		for( Iterator itr = targetClassMap.keySet().iterator(); itr.hasNext(); )
		{
			str = (String)itr.next();
			targetClassCol.add(str);
		}
		// add the target classes
		if( "Person".equalsIgnoreCase( SynchronizationHelper.getCategory( entityName )) ){
			targetClassCol.add("erPersonItem");
		}
		// Account, SystemUser and Account-category profiles all share the erAccountItem target
		// class.
		if( entityName.equals( "Account" ) || "Account".equalsIgnoreCase( SynchronizationHelper.getCategory( entityName )) || "SystemUser".equalsIgnoreCase( SynchronizationHelper.getCategory( entityName )) ) {
			targetClassCol.add("erAccountItem");
		}
		if( entityName.equals( "Service" ) || "Service".equalsIgnoreCase( SynchronizationHelper.getCategory( entityName )) ) {
			targetClassCol.add("erServiceItem");
		}
		HashMap accessRights = aa.getAccessRights( targetClassCol, oce );

		ArrayList groupAccessRights=null, principalAccessRights=null;
		// first process the groups
		for( Iterator grpsItr = groups.iterator(); grpsItr.hasNext(); ) {
		  SystemRoleEntity group = (SystemRoleEntity)grpsItr.next();
		  rights = accessRights.get( group.getDistinguishedName().toString() );
		  
		  // If a group has no rights entry, an empty list is passed rather than skipping the
		  // group, so processAccessRights still runs for every group.
		  if( rights != null )
		    groupAccessRights = (ArrayList) rights;
		  else
		    groupAccessRights = new ArrayList();
		  aa.processAccessRights( groupAccessRights, attribsArr, "r", targetClassMap, group.getDistinguishedName() );
	    }
		  
	    // now for the principal
	    // process supervisors:
	    // process read permissions for the supervisors.
	    rights = accessRights.get( AccessAuthority.SUPER );
		
		if( rights != null ) {
		  principalAccessRights = (ArrayList) rights;
		} else {
		  principalAccessRights = new ArrayList();
		}
	    aa.processSupAccessRights( principalAccessRights, attribsArr, "r", targetClassMap );
		
	    // if the container is Business Partner, sponsors also need read permissions
		if( entityName.equals( "BPPerson" ) ) {
			rights = accessRights.get( AccessAuthority.SPONSOR );
			
			if( rights != null ) {
			  principalAccessRights = (ArrayList) rights;
			} else {
			  principalAccessRights = new ArrayList();
			}
			aa.processSupAccessRights( principalAccessRights, attribsArr, "r", targetClassMap );
		}
		
	    // process attribute read permissions for self
		if( applySelf ) {
			rights = accessRights.get( AccessAuthority.SELF );
			
			if( rights != null ) {
			  principalAccessRights = (ArrayList) rights;
			} else {
			  principalAccessRights = new ArrayList();
			}
			aa.processSelfAccessRights( principalAccessRights, attribsArr, "r", targetClassMap );
		}
	    // process read permission for domain admin
		rights = accessRights.get( AccessAuthority.ADMIN );
		
		if( rights != null ) {
		  principalAccessRights = (ArrayList) rights;
		} else {
		  principalAccessRights = new ArrayList();
		}
		aa.processADAccessRights( principalAccessRights, attribsArr, "r", targetClassMap );
	}
	/**
	 * Processes the delete entries starting at fromIndex.
	 *
	 * @param changes
	 *        Collection of changes to process.
	 * @return
	 *        The index of the first entry that is not a delete.
	 * @throws SQLException
	 * @throws FilterConversionSQLException 
	 */
	public int deleteEntities( UpdatedEntity[] changes, int fromIndex ) throws SQLException, LdapException, FilterConversionSQLException
	{
		String thisMethod = "deleteEntities";
	    
		// Unlike the other phases, exceptions here are not rewrapped, so LdapException and
		// FilterConversionSQLException reach the caller directly.
		Statement statement = m_connect.createStatement();
		try
		{
			int size = changes.length;
			int index = fromIndex;
			for( ; index < size; index++ )
			{
				UpdatedEntity entry = changes[index];
				if( entry.getOperation() != EntityOperation.DELETE )
					break;
	
				String dn = entry.getDN();
				if( isContainer( entry ) )
				{
					// A deleted container is cleared without recursing. Its sub-containers are
					// expected to arrive as their own DELETE entries.
					deleteContainer( entry, statement, false );
				}
				else if( isSystemUser( dn ) )
				{
					deleteSystemUser( dn, statement );
				}
			}
			return index;
		} finally {
            DBConnectionManager.safeClose( statement );
        }
	}

	/**
	 *
	 * @param dn The DN of the entity being deleted
	 * @param statement Database statement to use to execute the SQL.
	 * @param recurse If true then subcontainer items are also deleted
	 * @param allContainers Collection containing all containers - used when recursing
	 * 
	 * @throws SQLException Database error occured
	 * @throws FilterConversionSQLException 
	 */
	private void deleteContainer( String dn, Statement statement, boolean recurse, Collection allContainers ) throws SQLException, LdapException, FilterConversionSQLException {
		String thisMethod = "deleteContainer";

		for( Iterator iter = stagedProfiles.getIterator(); iter.hasNext(); /*no inc*/ ) {
			Profile p = (Profile)iter.next();

			String query;

			/* Delete the data from the USERS table */
			query = "DELETE FROM " + SynchronizationHelper.getUserTableName( p.getTableName() ) + " WHERE " +
					"ENTITYDN = '" + quoteSql( dn ) + "'";
			
			traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "deleteContainer " + query );
			// The DN is embedded as an SQL literal, with any single quotes doubled by quoteSql.
			statement.executeUpdate( query );
			
			/* Delete the data from the SELF table */
			query = "DELETE FROM " + SynchronizationHelper.getSelfTableName( p.getTableName() ) + " WHERE " +
					"ENTITYDN = '" + quoteSql( dn ) + "'";
			
			traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "deleteContainer " + query );
			statement.executeUpdate( query );
			
			/* Delete the data from the SUPERVISOR table */
			query = "DELETE FROM " + SynchronizationHelper.getSupervisorTableName( p.getTableName() ) + " WHERE " +
					"ENTITYDN = '" + quoteSql( dn ) + "'";
			
			traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "deleteContainer " + query );
			statement.executeUpdate( query );
		}
	    String str = null;
		for( Iterator iter = stagedCategories.keySet().iterator(); iter.hasNext(); /*no inc*/ )
		{
			str = (String)iter.next();
			Category category = (Category)stagedCategories.get( str );
			str = category.getTableName();
			
			String query;

			/* Delete the data from the USERS table */
			query = "DELETE FROM " + SynchronizationHelper.getUserTableName( str ) + " WHERE " +
					"ENTITYDN = '" + quoteSql( dn ) + "'";
			traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "deleteContainer " + query );
			statement.executeUpdate( query );
			
			/* Delete the data from the SELF table */
			query = "DELETE FROM " + SynchronizationHelper.getSelfTableName( str ) + " WHERE " +
					"ENTITYDN = '" + quoteSql( dn ) + "'";
			traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "deleteContainer " + query );
			statement.executeUpdate( query );
			
			/* Delete the data from the SUPERVISOR table */
			query = "DELETE FROM " + SynchronizationHelper.getSupervisorTableName( str ) + " WHERE " +
					"ENTITYDN = '" + quoteSql( dn ) + "'";
			traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "deleteContainer " + query );
			statement.executeUpdate( query );
		}
		
		if( recurse ) {
			// Get rid of stuff for child entities
			Collection conts = null;
			try {
				// If child discovery fails for any reason, only this container's rows are removed,
				// and the failure is not reported.
				conts = getChildren( dn, allContainers );
			} catch( Exception e ) {
				conts = new Vector(); //empty
			}
			for( Iterator itr = conts.iterator(); itr.hasNext(); ) {
				OrganizationalContainerEntity oce = (OrganizationalContainerEntity)itr.next();
				String tDN = oce.getDirectoryObject().getDistinguishedName().toString();
				
				// The recursion follows the parent links found in allContainers. Each level scans
				// the whole collection, so the cost is roughly the number of containers times the
				// depth of the tree.
				deleteContainer( tDN, statement, recurse, allContainers );
			}
		}
	}
	/**
	 * method to call to delete container changes
	 * @param entry
	 * 		the container modification entry
	 * @param statement
	 * 		the sql connection
	 * @throws SQLException
	 * @throws LdapException 
	 * @throws FilterConversionSQLException 
	 */
	private void deleteContainer( UpdatedEntity entry, Statement statement, boolean recurse ) throws SQLException, LdapException, FilterConversionSQLException {
		String thisMethod = "deleteContainer";
		
		// Get the container that is having its permissions re-applied
		String dn = entry.getDN();
		
		traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "dn = " + dn );

	    // Need to get all the containers in the case where we are handling deletion from a recursive structure
	    Collection allContainers = SynchronizationHelper.getAllContainers(SynchronizationHelper.getTenantDN());

		deleteContainer( dn, statement, recurse, allContainers );

		if( entry.attributes().contains( "eracl" ) )
		{
			ACISynchronization acisync = new ACISynchronization();
			acisync.populateParsedACIs( m_connect );
		}
		if( entry.attributes().contains( "erauthorizationowner" ) )
		{
			ACISynchronization acisync = new ACISynchronization();
			acisync.populateAuthorizationOwners( m_signedToken.getUserDN(), m_connect );
		}
	}
	/**
	 * delete SystemUser
	 * @param dn
	 * 		the dn of the system user
	 * @param statement
	 * 		the sql connection
	 * @throws SQLException
	 * @throws LdapException 
	 */
	private void deleteSystemUser( String dn, Statement statement ) throws SQLException, LdapException {
		ACISynchronization acisync = new ACISynchronization();
		// The authorization owners are refreshed before the user's rows are deleted, and this
		// happens for every system-user deletion or re-stage.
		acisync.populateAuthorizationOwners( m_signedToken.getUserDN(), m_connect );

		for( Iterator iter = stagedProfiles.getIterator(); iter.hasNext(); /*no inc*/ ) {
			Profile p = (Profile)iter.next();
		
			/* DELETE the data from the USERS table FOR THE SYSTEM USER DN */
			statement.executeUpdate( "DELETE FROM " + SynchronizationHelper.getUserTableName( p.getTableName() ) + " WHERE " +  " USERDN = '" + quoteSql( dn ) + "'" );
			
			/* DELETE the data from the SELF table */
			statement.executeUpdate( "DELETE FROM " + SynchronizationHelper.getSelfTableName( p.getTableName() ) + " WHERE " +  " USERDN = '" + quoteSql( dn ) + "'" );
			
			/* DELETE the data from the SUPERVISOR table */
			statement.executeUpdate( "DELETE FROM " + SynchronizationHelper.getSupervisorTableName( p.getTableName() ) + " WHERE " +  " USERDN = '" + quoteSql( dn ) + "'" );
		}
	    
		/* Category */
		String str=null;
		for( Iterator iter = stagedCategories.keySet().iterator(); iter.hasNext(); /*no inc*/ )
		{
			str = (String)iter.next();
			Category category = (Category)stagedCategories.get( str );
			str = category.getTableName();
			
			/* DELETE the data from the USERS table */
			statement.executeUpdate( "DELETE FROM " + SynchronizationHelper.getUserTableName( str ) + " WHERE " +  " USERDN = '" + quoteSql( dn ) + "'" );
			/* DELETE the data from the SELF table */
			statement.executeUpdate( "DELETE FROM " + SynchronizationHelper.getSelfTableName( str ) + " WHERE " +  " USERDN = '" + quoteSql( dn ) + "'" );
			/* DELETE the data from the SUPERVISOR table */
			statement.executeUpdate( "DELETE FROM " + SynchronizationHelper.getSupervisorTableName( str ) + " WHERE " +  " USERDN = '" + quoteSql( dn ) + "'" );
		}
	}
	
    /**
     * Deleted user profile related entries from the specified
     * container (contDN) in the table (tableName).
     *
     * @throws SQLException Database error occured.
     */
    private void deleteUserEntriesForContainer(String userDN, String contDN, String entityName, Statement statement, String tableName) throws SQLException
    {
    	String thisMethod = "deleteUserEntriesForContainer";
    	
    	// Organizational-container profiles always use the fixed table OrganizationalCont0 in
    	// place of the table name passed in.
    	if( entityName.equalsIgnoreCase( "OrganizationalContainer" ) )
    		tableName = "OrganizationalCont0";
        /* DELETE the data from the USERS table FOR THE DELETED USER DN */
    	statement.executeUpdate( "DELETE FROM " + SynchronizationHelper.getUserTableName( tableName ) + " WHERE " +  " USERDN = '" + quoteSql( userDN ) + "' AND ENTITYDN = '" + quoteSql( contDN ) + "'" );
        /* DELETE the data from the SELF table */
        statement.executeUpdate( "DELETE FROM " + SynchronizationHelper.getSelfTableName( tableName ) + " WHERE " +  " USERDN = '" + quoteSql( userDN ) + "' AND ENTITYDN = '" + quoteSql( contDN ) + "'" );
        /* DELETE the data from the SUPERVISOR table */
        statement.executeUpdate( "DELETE FROM " + SynchronizationHelper.getSupervisorTableName( tableName ) + " WHERE " +  " USERDN = '" + quoteSql( userDN ) + "' AND ENTITYDN = '" + quoteSql( contDN ) + "'" );
    }

    // doubles single quotes so the value can be used inside an SQL string literal
    private static String quoteSql( String value )
    {
    	// Doubling single quotes means a value such as O'Brien becomes O''Brien, which stays
    	// inside its SQL literal. A null input is returned as null.
    	return value == null ? null : value.replace( "'", "''" );
    }
	/**
	 * Processes the add entries starting at fromIndex.
	 *
	 * @param changes
	 *        Collection of changes to process.
	 * @return
	 *        The index of the first entry that is not an add.
	 * @throws SQLException
	 * @throws FilterConversionSQLException 
	 */
	public int insertEntities( UpdatedEntity[] changes, int fromIndex ) throws SQLException, LdapException, FilterConversionSQLException
	{
		String thisMethod = "insertEntities";
		traceLogger.text( Level.DEBUG_MIN, CLASS_NAME, thisMethod, "Inserting entries ... ");
		try
		{
			int size = changes.length;
			Statement statement = m_connect.createStatement();
			try
			{
				int index = fromIndex;
				for( ; index < size; index++ )
				{
					UpdatedEntity entry = changes[index];
					traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "oper " + entry.getOperation() );
					// The loop stops at the first entry that is not an ADD. The remaining MODIFY
					// and REPLACE entries are left for the final update pass.
					if( entry.getOperation() != EntityOperation.ADD )
						break;
	
					String dn = entry.getDN();
					traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "dn " + dn );
					if( isContainer( entry ) )
					{
						// An added container is staged through the same path as a modified one,
						// starting with the delete-then-restage steps.
						updateContainer( dn, entry, statement);
					}
					else if( isSystemUser( dn ) )
					{
						insertSystemUser( entry, statement );
					}
				}
				return index;
			} finally {
				DBConnectionManager.safeClose(statement);
			}
		} catch( Exception e ) {
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage() );
	    	StandardExceptionParameters.logException( CLASS_NAME, thisMethod, e );
	    	throw new SQLException( e.getMessage() );
		}
	}
	
	private void duplicateEntriesInTable(String fromDN, String toDN, String table, Statement statement) throws SQLException {
		String thisMethod = "duplicateEntriesInTable";
		
		String query = "SELECT * FROM " + table + " WHERE " + " ENTITYDN = '" + quoteSql( fromDN ) + "'";
		traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "query = " + query );
		ResultSet rs = statement.executeQuery(query);
		try
		{
			ResultSetMetaData rsmd = rs.getMetaData();
			int cnt =  rsmd.getColumnCount();
			traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "num of cols = " + cnt );

			/* build the column and placeholder lists */
			String collist="", vallist="", str;
			String[] colArr = new String[cnt];
			// A value of 0 means no ENTITYDN column was found. Column indexes start at 1, so no
			// column matches, and every row would be copied with its original DN.
			int indexOfDN = 0;
			for( int i=1; i<=cnt ; i++ )
			{
				traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, " " + i);
				str = rsmd.getColumnName( i );
				if( i !=1 )
				{
					collist=collist+", ";
					vallist=vallist+", ";
				}
				collist=collist+str;
				if( str.equalsIgnoreCase("ENTITYDN") )
				    indexOfDN = i;
	    
				vallist=vallist+"?";
				colArr[i-1]=str;
			}
			String insertQuery = "INSERT INTO "+table+" ("+collist+") VALUES ("+vallist+")";
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, insertQuery + " and index of dn is " + indexOfDN);
			PreparedStatement prepStmt = m_connect.prepareStatement(insertQuery);
			try {
				while(rs.next())
				{
					// Every column other than ENTITYDN and the five listed text columns is copied
					// as an int. A non-integer column, or a NULL value, would be copied
					// incorrectly, with a NULL becoming 0.
					for (int i=1; i<=colArr.length; i++) 
					{
						str = colArr[i-1];
						if( indexOfDN == i )
						{
							prepStmt.setString(i, toDN);
						}
						else if( str.equalsIgnoreCase("USERDN") ||
								 str.equalsIgnoreCase("ISSUPERVISOR") ||
								 str.equalsIgnoreCase("TARGETCLASS") ||
								 str.equalsIgnoreCase("FILTER") ||
								 str.equalsIgnoreCase("SQLFILTER") )
						{
						    String svalue = rs.getString(str);
						    prepStmt.setString(i, svalue);
						}
						else
						{
							traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, str );
							int ivalue = rs.getInt(str);
							prepStmt.setInt(i, ivalue);
						}
					}
					// finally store into the respective tables
					prepStmt.executeUpdate();
				}
			} finally {
			        DBConnectionManager.safeClose(prepStmt);
			}
		} finally {
            DBConnectionManager.safeClose(rs);
        }
	}
	/**
	 * inserts system user information into the database.
	 *
	 * @param entry
     * 		the entry to be inserted
	 * @param statement the sql connection
	 * @throws LdapException
	 * 		if any error is encountered
	 * @throws ModelCommunicationException
	 * @throws ObjectNotFoundException
	 * @throws ModelIntegrityException
	 * @throws NamingException
	 * @throws RemoteException
	 * @throws ProcessingErrorException
	 * @throws EnroleAuthorizationException
	 * @throws AppProcessingException
	 * @throws ApplicationException
	 * @throws FilterConversionSQLException 
	 */
	private void insertSystemUser( UpdatedEntity entry, Statement statement ) throws LdapException, SQLException, ModelCommunicationException, ObjectNotFoundException,
            ModelIntegrityException, NamingException, RemoteException, ProcessingErrorException,
            EnroleAuthorizationException, AppProcessingException, ApplicationException, FilterConversionSQLException
	{
        String thisMethod = "insertSystemUser";
        
		ACISynchronization acisync = new ACISynchronization();
		acisync.populateAuthorizationOwners( m_signedToken.getUserDN(), m_connect );

		// This profile value is overwritten by the loop below and is never used.
		Profile p = entry.getProfile();
		String dn = entry.getDN();
		
		// check for a user in the staged Profiles
		for( Iterator iter = stagedProfiles.getIterator(); iter.hasNext(); /*no inc*/ )
		{
			p = (Profile)iter.next();
			insertSystemUserInProfile( dn, p.getName(), p.getTableName(), p.getAttributes(), statement );
		}
		// staged Categories
		String str = null;
		for( Iterator iter = stagedCategories.keySet().iterator(); iter.hasNext(); /*no inc*/ )
		{
			str = (String)iter.next();
			Category category = (Category)stagedCategories.get( str );
			str = category.getName();
			traceLogger.text( Level.DEBUG_MIN, CLASS_NAME, thisMethod, "Missing: " + str);
			insertSystemUserInProfile( dn, str, category.getTableName(), category.getAttributes(), statement );
		}
	}
	/**
	 * inserts system user information into the database for each profile.
	 *
	 * @param dn the dn of the user
	 * @param profileName the profileName
	 * @param profileTable the tablename
	 * @param attribs the attribs for the profile
	 * @throws LdapException
	 * 		if any error is encountered
	 * @throws ModelCommunicationException
	 * @throws ObjectNotFoundException
	 * @throws ModelIntegrityException
	 * @throws NamingException
	 * @throws RemoteException
	 * @throws ProcessingErrorException
	 * @throws EnroleAuthorizationException
	 * @throws AppProcessingException
	 * @throws ApplicationException
	 * @throws FilterConversionSQLException 
	 */
	private void insertSystemUserInProfile( String dn, String profileName, String profileTable, ProfileAttributes attribs, Statement statement ) throws LdapException,
	            SQLException, ModelCommunicationException, ObjectNotFoundException,
            ModelIntegrityException, NamingException, RemoteException, ProcessingErrorException,
            EnroleAuthorizationException, AppProcessingException, ApplicationException, FilterConversionSQLException
	{
        String thisMethod = "insertSystemUserInProfile";
        
        String entityName = profileName;
        SystemUserSearch sus = new SystemUserSearch();
        SystemUserEntity sue = sus.lookup( new DistinguishedName(dn) );
		
		// the user who can see the entity should also be able to see the user
        Collection sysUsersForReporting = SynchronizationHelper.getSystemUsersForReporting( m_signedToken.getUserDN(), m_connect );
        Collection users = new Vector();
        // A user is staged only when it is one of the system users that the token owner may report
        // on. Otherwise nothing is inserted for this profile.
        if( sysUsersForReporting.contains( sue ) )
          users.add( sue );
        else
          return;
        
        String tableName = profileTable;
	    DistinguishedName tenantDN = SynchronizationHelper.getTenantDN();
		String str = null;
		int batchSize = -1;
		boolean bSyncACI = false;
		try {
			str = PropertiesManager.gInstance().getProperties( "adhoc.properties" ).getProperty( "availableForNonAdministrators" );
			if( str != null && "true".equals( str ) )
				bSyncACI = true;
			
			str = PropertiesManager.gInstance().getProperties("adhoc.properties").getProperty("sqlBatchSize");
			if( str == null )
				batchSize = -1;
			else
			{
				batchSize = Integer.parseInt(str);
				if( batchSize == 0 )
					batchSize = -1;
			}
		} catch (IOException e) {
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage()+"\nUnable retrieve sqlbatchSize/availableForNonAdmins" );
		}
	    // fetch column data
		Collection columns = SynchronizationHelper.getAvailableColumnsToStage( entityName, m_connect );
		String[] columnNames = getColumnsArr( columns );
		String[] attributeNames = getAttributeNames( columns );
	    
		/* Fetch the attributes to report from the database */
	    // processing the referral attributes is not needed.
		EntityInfo entityInfo = new EntityInfo( entityName, tableName, columnNames, attributeNames, tenantDN, m_connect );
		
		/* Map the inforamtion to an array list for passing to later calls */
		ArrayList entityList = new ArrayList();
		entityList.add( entityInfo );
		
		try // entityInfo is closed in finally
		{
			// Cache the organization containers for handling recursive ACIs
			Collection allContainers = SynchronizationHelper.getAllContainers(tenantDN);
			HashMap containerCache = SynchronizationHelper.getContainerCache(allContainers);

			// first need to delete all entries corresponding to the user.
			Collection groups = SynchronizationHelper.getGroups();
			Collection orgs = SynchronizationHelper.getOrganizations();
			OrganizationalContainerEntity oce = null;
			// The user's old rows under every organization and its descendants are deleted first,
			// so that processACI inserts a fresh set without duplicates.
			for( Iterator containersItr = orgs.iterator(); containersItr.hasNext(); ) {
			  oce = (OrganizationalContainerEntity)containersItr.next();
			  deleteContainerEntries( entityName, oce, sue, containerCache, tableName );
			}
			
			SynchronizationHelper.processACI( entityList, users, groups, m_supervisorCache, m_adminDomainCache, containerCache, batchSize, null, tenantDN, m_connect );
		} finally {
			entityInfo.close();
		}
		SynchronizationHelper.updateAllowedAttribsACIs( entityName, m_connect );
		
	}
	private void deleteContainerEntries(String entityName, OrganizationalContainerEntity oce, SystemUserEntity sue, HashMap containerCache, String tableName) throws SQLException
	{
		String thisMethod = "deleteContainerEntries";
		
		traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "check for container : " + oce.getDirectoryObject().getName() );
	    traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, thisMethod, "check for user : " + sue );
	    
	    String userDN = sue.getDirectoryObject().getDistinguishedName().toString();
	    
	    Statement statement = m_connect.createStatement();
	    try {
	    	deleteUserEntriesForContainer(userDN, oce.getDirectoryObject().getDistinguishedName().toString(), entityName, statement, tableName);
	    } finally {
	        DBConnectionManager.safeClose(statement);
	    }
        // Each container's deletion is committed on its own, so a later failure leaves the earlier
        // deletions permanent.
        m_connect.commit();
	    
	    Collection children=null;
		// Children come from containerCache, keyed by DistinguishedName. A container with no entry
		// is a leaf, and the recursion stops there.
		if( (children = (Collection)containerCache.get( oce.getDistinguishedName()) ) != null )
		{
		  for( Iterator itr = children.iterator(); itr.hasNext(); )
		  {
			OrganizationalContainerEntity child = (OrganizationalContainerEntity)itr.next();
			deleteContainerEntries(entityName, child, sue, containerCache, tableName);
		  }
		}
	}
	
	private Collection getChildren( DistinguishedName dn, Collection all ) throws ModelCommunicationException
	{
	  return getChildren( dn.toString(), all );
	}
	
	private Collection getChildren( String dn, Collection all ) throws ModelCommunicationException
	{
	  Collection conts = new Vector();
	  for( Iterator itr = all.iterator(); itr.hasNext(); )
	  {
		  OrganizationalContainerEntity oce = (OrganizationalContainerEntity)itr.next();
		  if( !(oce instanceof DirectorySystemEntity) )
	      {
			  DistinguishedName parentDN = null; 
			  try
			  {
				  parentDN = oce.getParentDN(); 
				  // The DNs are compared as exact strings, so two DNs that differ only in case or
				  // spacing do not match as parent and child.
				  if( parentDN != null && dn.equals(parentDN.toString()) ) 
					  conts.add( oce ); 
				  
			  } catch( ModelIntegrityException mie ) {
				  // this is the system user entry
				  traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "getChildren", mie, mie.getMessage() );
			  }
	      }
	  }
	  return conts; 
	}
	
	private String[] getAttributeNames(Collection columns)
	{
		// The array position follows the collection's iteration order. getColumnsArr uses the same
		// order, so the i-th attribute pairs with the i-th column, provided the collection is not
		// changed between the two calls.
		String[] retval = new String[columns.size()];
		int i = 0;
		for(Iterator itr = columns.iterator();itr.hasNext();i++)
		{
			ColumnWrapper cw = (ColumnWrapper)itr.next();
			retval[i] = cw.getAttributeName();
		}
	
		return retval;
	}
	
	private String[] getColumnsArr(Collection columns)
	{
		String[] retval = new String[columns.size()];
		int i = 0;
		for(Iterator itr = columns.iterator();itr.hasNext();i++)
		{
			ColumnWrapper cw = (ColumnWrapper)itr.next();
			retval[i] = cw.getColumnName();
		}
	
		return retval;
	}

	/*****************************************************************************
	 * Change Sorter
	 */
	private class ChangesSorter implements Comparator {

		public int compare(Object o1, Object o2)
		{
			UpdatedEntity e1 = (UpdatedEntity) o1;
			UpdatedEntity e2 = (UpdatedEntity) o2;
		
			EntityOperation e1Op = e1.getOperation();
		
			int opCompare = e1Op.compareTo( e2.getOperation() );
			if( opCompare != 0 )
			{
				// The operations are ordered by EntityOperation's natural ordering.
				// synchronizeChanges relies on that ordering putting DELETE first, then
				// MODIFY/REPLACE, then ADD.
				return opCompare;
			}
			else if( e1Op == EntityOperation.DELETE )
			{
				return 0; // leaves the collection ordered as found
			}
			else
			{
				// Non-delete entries with the same operation are grouped by profile, so entries of
				// the same profile are handled consecutively.
				return e1.getProfile().compareTo( e2.getProfile() );
			}
		}
	}
}
