package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import com.ibm.itim.adhocreport.LdapException;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicySearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.naming.NamingException;

/**
 * This class synchronizes changes to policy profiles.
 */
class PolicySynchronizer implements ChangeSynchronizer {
	
	protected byte m_SYNC_ID;

	protected Profiles stagedProfiles;         
	protected Profiles otherProfiles;          
	protected Map stagedCategories;            

	protected Connection m_connect;
		
	protected DistinguishedName m_tenantDN;
	
	private static final String CLASS_NAME = PolicySynchronizer.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(
            PolicySynchronizer.class);
	
	
	/**
	 * This constructor creates the PolicySynchronizer instance. The newly created 
	 * instance will be used for synchronizing changes for the same 
	 * delta-synchronizer with which it is associated. It is assumed that the 
	 * synchronization ID remains constant through all the calls to methods 
	 * provided by this class.
	 * @param	syncId	the synchronization ID used while synchronizing changes  
	 *                  for any delta-synchronizer.
	 */
	public PolicySynchronizer(byte syncId){
		m_SYNC_ID = syncId;
	}
	
	/**
	 * Decides whether a change concerns this synchronizer and attaches the matching profile.
	 * Deletions always qualify, because the directory entry can no longer be read.
	 */
	public boolean updateIfRequired(UpdatedEntity ent, EntityOperation operation) throws SQLException, LdapException {
		boolean required = false;

		// Retrieve the DN of the entry
		String targetDN = ent.getDN();
		
		if (operation == EntityOperation.DELETE){
			/* Deleted entity auto qualify for sync, updation will be 
			 * performed later */
			return true;
		}
		Collection objectClasses = null;
		try {
			// The object classes are read from the directory, not from the change record.
			objectClasses = DirectoryUtility.getObjectClassOf(targetDN);
		}
		catch (NamingException e) {
			// The entry can't be read from the directory, so it is not mapped
			if (operation == EntityOperation.ADD)
				ent.unmap(m_SYNC_ID);
			else
				ent.drop();
			// An entry that cannot be read still counts as handled. A new entry is unmapped for
			// this sync ID, and any other entry is dropped.
			return true;
		}

		// Check the mapped profiles for a matching class
		Profile p = null;
		
		/* Try to get a profile that matches the objectClasses. */
		p = stagedProfiles.getByClass(objectClasses);
		
		if (p != null)	{
			/* Set the profile for the entry to the one that has been found 
			 * to be matching */

			if(p.getName().equalsIgnoreCase("ProvisioningPolicy")){
				ent.setProfile(p);
			
				// A policy needs every profile attribute plus erparent, so that moves between
				// containers can be detected.
				addRequiredAttributes(ent,p,true);
				required = true;
			}
			else {
				String category = p.getCategory();
				if (category.equals("Person")){
					ent.setProfile(p);
					// For a person, only the role memberships are tracked.
					addRequiredAttributes(ent,"erroles",true);
					required = true;
				}else if (category.equals(
						"Service")){
					ent.setProfile(p);
					required = true;
				}else{
					// Other mapped categories do not concern this synchronizer.
					required = false;
				}
			}
		}
		/* When no matching profile was found, a check is made to find if the
		 * entry is a person or a service. If so the entry is required and 
		 * its profile is left unset.
		 */
		else {
			// Unmapped persons and services still qualify, because deleting or adding them affects
			// policy targets. Their profile is set to null.
			Iterator objectClassesItr = objectClasses.iterator();
			while(objectClassesItr.hasNext())
			{
				String objectClass = (String)objectClassesItr.next();
				if( (objectClass.equalsIgnoreCase("inetOrgPerson")) ||
						(objectClass.equalsIgnoreCase("erPersonItem"))){
					ent.setProfile(null);

					if(objectClass.equalsIgnoreCase("inetOrgPerson")){
						addRequiredAttributes(ent, "erroles", true);                        
					}
					required = true;
					break;
				}else if (objectClass.equalsIgnoreCase("erServiceItem")){
					ent.setProfile(null);
					required = true;
					break;
				}
			}
		}
		
		return required;
	}
	
	
	/**
	 * Adds the named attribute to the entry's UpdatedAttributes and marks it
	 * as required for sync.
	 * @param ent
	 * @param attributeName
	 * @param isMultiValued
	 */
	protected void addRequiredAttributes(UpdatedEntity ent, 
			String attributeName,
			boolean isMultiValued) {
		// method name
		String thisMethod = "addRequiredAttributes";
		// If the attribute already exists, the existing entry is reused. The sync bit is set in
		// either case.
		UpdatedAttribute attr;
		
		// Obtain the map of all UpdatedAttributes
		UpdatedAttributes attrs = ent.attributes(); 

		try{
			// Create the UpdatedAttribute for the ProfileAttribute
			attr = new UpdatedAttribute(
					attributeName,
					isMultiValued);

			// Add an <key,value> for the UpdatedAttribute in the UpdatedAttributes
			attrs.add(attr);            

		}catch(KeyAlreadyExistException e){

			// Log this scenario in DEBUG_MAX logs
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, 
					thisMethod, 
					e.getMessage()+" - ignoring exception");

			// Retrieve the attribute already in the list
			attr = attrs.get(attributeName);
		}	    
		
		// now finally set the bit to indicate that this is required for sync. 
		attr.requiredForSync(m_SYNC_ID);
	}
	
	/**
	 * Iterates over all profiles attributes and adds them to the UpdatedAttributes collection.
	 * Also change the bit to indicate that they are required for sync.
	 * If verifyContents is set, the erparent attribute is added as well.
	 */
	protected void addRequiredAttributes(UpdatedEntity ent, 
			Profile p, 
			boolean verifyContents) throws SQLException {

		// Method name
		String thisMethod = "addRequiredAttributes";
		Iterator iter = null;
		UpdatedAttribute attr = null;
		
		// Obtain the map of all UpdatedAttributes
		UpdatedAttributes attrs = ent.attributes();

		// Obtain an iterator for the attributes of the profile
		iter = p.getAttributes().iterator();

		// Add all the attributes of the profile to the UpdatedAttributes collection
		while(iter.hasNext()) {

			// Get the profile attribute
			ProfileAttribute pAttr = (ProfileAttribute)iter.next();

			// Create an UpdatedAttribute, if it does not already exist.  
			try{
				// Create the UpdatedAttribute for the ProfileAttribute
				attr = new UpdatedAttribute(pAttr.getLdapName(), 
						pAttr.isMultiValued());

				// Add an <key,value> for the UpdatedAttribute in the UpdatedAttributes
				attrs.add(attr);	        

			}catch(KeyAlreadyExistException e){

				// Log this scenario in DEBUG_MAX logs
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, 
						thisMethod,
						e.getMessage()+" - ignoring exception");

				// Retrieve the attribute already in the list
				attr = attrs.get(pAttr.getLdapName());
			}	    

			// now finally set the bit to indicate that this is required for sync. 
			attr.requiredForSync(m_SYNC_ID);
		}     

		// erparent is added only when verifyContents is set, to detect entries that moved.
		if (verifyContents == false) return;
		
		// Add the attribute for checking if entry was moved
		if (!attrs.contains("erparent")){
			try{
				attr = new UpdatedAttribute("erparent",false);
				// Add an <key,value> for the UpdatedAttribute in the UpdatedAttributes
				attrs.add(attr);	

			}catch(KeyAlreadyExistException e){

				// Log this scenario in DEBUG_MAX logs
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, 
						thisMethod,
						e.getMessage()+" - ignoring exception");

			}
			// now finally set the bit to indicate that this is required for sync. 
			attr.requiredForSync(m_SYNC_ID);
		}
        // When erparent is already present, it is not marked for this sync ID here.
        return;

	}

	/**
	 * Initializes the tenant DN and the profile cache before synchronization.
	 * @return true
	 */
	public boolean prepareForSynchronization() throws SQLException {
		
		// get tenant DN
		m_tenantDN = SynchronizationHelper.getTenantDN();
		
		// Initialize the profile attribute cache
		ProfileAttributeCache.initializeCache();
		
		// Set the staged profiles for easy reference
		stagedProfiles = ProfileAttributeCache.getStagedProfiles();
		
		return true;
	}
	
	/**
	 * Handles the leading DELETE entries and returns the index of the first entry that is not a
	 * DELETE. Whether a deleted DN is a policy is decided from the policy DNs already in the
	 * database, because the directory entry is gone.
	 */
	protected int deleteEntries(UpdatedEntity[] changes, int fromIndex) throws SQLException {
		
		// method name 
		String thisMethod = "deleteEntries";
		
		int size = changes.length, 
		index = fromIndex;
		
		int deletionType = -1;
		UpdatedEntity entry;
		Profile mappedPolicy;
		
		/* This vector holds the DNs of the provisioning policies 
		 * present in the database.  
		 */
		Collection policyDNs = new Vector();
		
		// If mapped provisioning policy
		Profile mappedProvPolicy = stagedProfiles.getByName("ProvisioningPolicy");

		/* Now cache the provisioning policy DNs, to determine 
		 * whether a deleted entry is a policy or not
		 */
		if (mappedProvPolicy != null){

			// The policy DNs are cached only when the policy profile is mapped. When it is not
			// mapped, policyDNs stays empty and no deletion is classified as a policy.
			Statement polStmt = null;
			ResultSet rs = null;
			try {

				polStmt = m_connect.createStatement();
				rs = polStmt.executeQuery(
						"SELECT DN FROM ProvisioningPolicy");
				
				while(rs.next()){
					policyDNs.add(rs.getString(1));
				}
			}
			finally {
				DBConnectionManager.safeClose(rs);    
				DBConnectionManager.safeClose(polStmt);
			}
		}
		
		// This loop deletes all the entries that need to be deleted 
		for (; index<size; ++index)
		{
			// Point to the entry at current index in changes array
			entry = changes[index];

			/* Entries are sorted by operation, so the first entry that is 
			 * not a deletion ends this pass.
			 */ 
			if (entry.getOperation() != EntityOperation.DELETE)
				break;		
			
			// Retrieve the DN of the entity
			String targetDN = entry.getDN();
			// DN with quotes escaped for use in SQL literals
			String escapedDN = Helper.replaceString(targetDN, "'", "''");
			
			// Determine the deletion type
			if(targetDN.toLowerCase().
					indexOf("ou=people")>0){
				deletionType = 0;
			}
			else if(targetDN.toLowerCase().indexOf("ou=services")>0){
				/* For a service, its policy targets will have to be deleted too, if it
				 * is a target for a policy 
				 */
				deletionType = 1;
			}
			else if(!policyDNs.isEmpty()){
				// The comparison is an exact, case-sensitive match against the DN strings stored
				// in the table.
				if(policyDNs.contains(targetDN)){
					/* For a provisioning policy, its related members and policy targets will have to be deleted
					 * as well
					 */
					deletionType = 2;
				}
			}

			// Deleting a service removes it as a target of every policy. This only happens when
			// the policy profile maps erpolicytarget.
			if(deletionType==1){
				mappedPolicy = stagedProfiles.getByName("ProvisioningPolicy");
				/* erpolicytarget is a multi-valued attribute of policy profile. It is checked
				 * if this attribute is mapped. If it is then only an attempt will be made to check
				 * if a service is a policy target. When it is not mapped, the sync store will not
				 * manage the policy targets for the policy profile. 
				 */
				if(mappedPolicy==null){
					continue;
				}
				else{
					List mvList = mappedPolicy.getAttributes().getMultiValuedAttributeList();
					boolean erpolicytargetMapped = false;
					int mvindex = 0;
					for(; mvindex < mvList.size(); mvindex++){
						ProfileAttribute currentPAttr = (ProfileAttribute)mvList.get(mvindex);
						if(currentPAttr.getName().equalsIgnoreCase("erpolicytarget")){
							erpolicytargetMapped = true;
							break;
						}
					}
					if(!erpolicytargetMapped){
						// Policy targets are not handled for this profile
						continue;
					}
				}
				
				Statement targetDeleteStatement = m_connect.createStatement();
				try{
					// This also removes any 'DUMMYDN' placeholder row for the service, because the
					// filter is on erpolicytarget only.
					targetDeleteStatement.executeUpdate(
							"DELETE FROM provpolicy_targets " +
							"WHERE erpolicytarget='"+
							escapedDN+"'");
			}
				finally {
					DBConnectionManager.safeClose(targetDeleteStatement);
				}
			}
			// For a deleted policy, every child table is cleared first and then the policy row
			// itself.
			if(deletionType==2){
				mappedPolicy = stagedProfiles.getByName("ProvisioningPolicy");
				/* The policy's rows in the child tables and the policy table 
				 * are deleted, if the policy profile is mapped. 
				 */
				if(mappedPolicy==null){
					// no need to perform any tasks here for policy
					continue;
				}
				else{
					Statement polDeleteStatement = null;
					List mvList = mappedPolicy.getAttributes().getMultiValuedAttributeList();
					polDeleteStatement = m_connect.createStatement();
					Collection polTargets = new Vector();
					try {
						// All multi-valued attributes have to be dropped. 
						for(int mvindex = 0; mvindex < mvList.size(); mvindex++){
							ProfileAttribute currentPAttr = (ProfileAttribute)mvList.get(mvindex);
							// The policy's targets are collected before its child rows are
							// deleted, so that orphaned services can be restored below.
							if(currentPAttr.getName().equalsIgnoreCase("erpolicytarget")){
								Statement getPolTargetStmt = m_connect.createStatement();
								ResultSet polRS = getPolTargetStmt.executeQuery(
										"SELECT erpolicytarget FROM provpolicy_targets " +
										"WHERE DN = '"+escapedDN+"'");
								while(polRS.next()){
									String target = polRS.getString(1);
									polTargets.add(target);
								}
								DBConnectionManager.safeClose(polRS);
								DBConnectionManager.safeClose(getPolTargetStmt);
							}
							// The erpolicytarget table is cleared in this same loop, after its
							// targets have been read above.
							polDeleteStatement.executeUpdate(
									"DELETE FROM " + 
									currentPAttr.getTableName()+" "+
									"WHERE DN=" + "'" +escapedDN + "'");						
						}
						polDeleteStatement.executeUpdate(
								"DELETE FROM ProvisioningPolicy "+
								"WHERE DN="+ "'" +escapedDN + "'");
					}
					finally {
						DBConnectionManager.safeClose(polDeleteStatement);
					}
					/* Targets of the deleted policy that are no longer the target 
					 * of any policy are added back with the dummy policy name.
					 */
					if(!polTargets.isEmpty()){
						PreparedStatement targetPresentCheckStmt = m_connect.
								prepareStatement("SELECT * FROM provpolicy_targets " +
										"WHERE erpolicytarget = ?");
						PreparedStatement insertTargetStatement = m_connect.
						prepareStatement("INSERT INTO provpolicy_targets VALUES (?, ?)");
						ResultSet testRS = null;
						try{
							Iterator polTargetsItr = polTargets.iterator(); 
							boolean targetPresent;
							String currentPolTarget;
							while(polTargetsItr.hasNext()){
								targetPresent = false;
								currentPolTarget = (String)polTargetsItr.next();
								targetPresentCheckStmt.setString(1,currentPolTarget);
								testRS = targetPresentCheckStmt.executeQuery();
								if(testRS.next()){
									// Target is still present for another policy
									targetPresent = true;
								}
								DBConnectionManager.safeClose(testRS);
								if(!targetPresent){
									// The column order here is DN first and then the target,
									// matching the named-column inserts elsewhere.
									insertTargetStatement.setString(1,"DUMMYDN");
									insertTargetStatement.setString(2,currentPolTarget);
									insertTargetStatement.executeUpdate();
								}
							}
						}
						finally{
							DBConnectionManager.safeClose(targetPresentCheckStmt);
							DBConnectionManager.safeClose(insertTargetStatement);
						}
					}
				}
			}
		}
		
		// Returns the position of the first entry that is not a DELETE, or changes.length if every
		// remaining entry is a DELETE.
		return index;
	}

	protected int insertEntries(UpdatedEntity[] changes, int fromIndex) throws SQLException, LdapException, NamingException {
		
		// method name 
		String thisMethod = "insertEntries";
		
		
		PreparedStatement parentStatement = null;
		List mProfileAttrs = null;
		List sProfileAttrs = null;
		
		UpdatedAttributes attributes = null;
		UpdatedAttribute eAttr = null;
		
		// -1 means the batch is never flushed partway through. The counters start at zero and only
		// count upward, so they never equal -1, and all rows go in the final executeBatch.
		int batchSize = -1;
		
		try{
			String batchSizeProp = PropertiesManager.gInstance().
			getProperties(
					"adhoc.properties").
					getProperty("sqlBatchSize");
			if(batchSizeProp==null){
				batchSize = -1;
			}
			else {
				// A value that is not a number throws NumberFormatException here. Only the
				// IOException from reading the properties is caught.
				batchSize = Integer.parseInt(batchSizeProp);
				// A configured size of 0 is treated the same as an unset property. It becomes -1,
				// so everything is sent in one batch at the end.
				if(batchSize==0){
					batchSize = -1;
				}
			}
		}
		catch(IOException e){
			traceLogger.exception(Level.DEBUG_MIN,
					CLASS_NAME,
					thisMethod,
					e,
					e.getMessage()+
					"\nUnable retrieve sqlbatchSize ...");
		}
		
		ProvisioningPolicySearch provisioningPolicySearch = null;
		ProvisioningPolicyEntity provisioningPolicy = null;
		
		ValueUpdate vUpdate;
		
		String container = null;
		String supervisor = "";

		String dn;
		Profile entryProfile;

		int updatesIndex = fromIndex, updatesLength = changes.length;
		
		// For each entry of the ADD - operation entries.
		while (updatesIndex<updatesLength){
			UpdatedEntity entry = changes[updatesIndex];
			if (entry.getOperation() != EntityOperation.ADD)
				break ;
			/* A update entity only 
			 * represents updates made to one directory entry.
			 */
			dn = entry.getDN();

			entryProfile = entry.getProfile();

			attributes = entry.attributes();
			// Adding a service only affects policy targets. Services are not inserted into a
			// policy table by this class.
			if (entryProfile == null ? targetIsService(dn)
					: entryProfile.getCategory().equals("Service")){
				
				// If mapped provisioning policy
				Profile mappedPolicy = 
					stagedProfiles.getByName("ProvisioningPolicy");

				/* erpolicytarget is a multi-valued attribute of policy profile. It is checked
				 * if this attribute is mapped. If it is then only an attempt will be made to check
				 * if a service is a policy target. When it is not mapped, the sync store will not
				 * manage the policy targets for the policy profile. 
				 */
				if(mappedPolicy==null){
					// When no policy profile is mapped, the sync store does not manage policy
					// targets, so the service is skipped.
					updatesIndex++;
					continue;
				}
				else{
					List mvList = mappedPolicy.getAttributes().getMultiValuedAttributeList();
					boolean erpolicytargetMapped = false;
					int mvindex = 0;
					for(; mvindex < mvList.size(); mvindex++){
						ProfileAttribute currentPAttr = (ProfileAttribute)mvList.get(mvindex);
						if(currentPAttr.getName().equalsIgnoreCase("erpolicytarget")){
							erpolicytargetMapped = true;
							break;
						}
					}
					if(!erpolicytargetMapped){
						// Policy targets are not handled for this profile
						updatesIndex++;
						continue;
					}
				}

				/* As part of sync with the realm delete all 
				 * the current policy targets and reload them. 
				 */
				Statement policyTargetDeleteStat = null; 
				PreparedStatement policyTargetInsertStat = null;
				
				Statement policyListStat = null;
				ResultSet rs = null;
				
				try{
					policyTargetDeleteStat = m_connect.createStatement();
					
					// Every real policy-target row is cleared and then rebuilt from the directory
					// for each added service. Placeholder rows under 'DUMMYDN' are kept, because
					// they record services that are not the target of any policy.
					policyTargetDeleteStat.executeUpdate("DELETE FROM provpolicy_targets " +
							"WHERE DN <> 'DUMMYDN'");
					
					policyTargetInsertStat = 
					m_connect.prepareStatement("INSERT INTO provpolicy_targets(DN, erpolicytarget) " +
					"VALUES (?,?)");
					
					policyListStat = m_connect.createStatement();
					
					// The 'DUMMYDN' placeholder is excluded because it is not a real policy and
					// cannot be looked up.
					rs = policyListStat.executeQuery(
							"SELECT DN FROM ProvisioningPolicy "+
							"WHERE DN <> 'DUMMYDN'");
					
					provisioningPolicySearch = new ProvisioningPolicySearch();
					provisioningPolicy = null;
					
					Collection serviceDNs;
					while(rs.next()){

						String policyDN = rs.getString(1);
						
						/* That a policy target is a service defined
						 * on the directory server is not checked
						 */
						
						try {
							provisioningPolicy = 
								provisioningPolicySearch.lookup(
										new DistinguishedName(policyDN));
							serviceDNs = null;
						}
						catch (Exception e) {
							traceLogger.exception(Level.DEBUG_MIN,
									CLASS_NAME, 
									thisMethod,
									e,
									e.getMessage());
							// A policy that cannot be looked up is skipped. Its old targets have
							// already been deleted, so it ends up with no target rows.
							continue; // continue with next policy.
						}

						try {
							serviceDNs = SynchronizationHelper.getPolicyTargets(
									(ProvisioningPolicy)
									provisioningPolicy.getDirectoryObject());
						} 	
						catch (Exception e) {
							traceLogger.exception(Level.DEBUG_MIN, 
									CLASS_NAME, 
									thisMethod, 
									e, 
									e.getMessage());
							continue; // continue with next policy.
						}
						
						if (serviceDNs != null){
							Iterator itr = serviceDNs.iterator();
							String serviceDN; 
							int i = 0;
							
							while(itr.hasNext()){
								serviceDN = (String)itr.next();
								policyTargetInsertStat.setString(1,policyDN);
								policyTargetInsertStat.setString(2,serviceDN);
								policyTargetInsertStat.addBatch();
								
								// Flush the batch when it reaches the batch size
								if(++i == batchSize){
									policyTargetInsertStat.executeBatch();
									i=0;
								}
							}
						}
						// Flush the remaining batch
						policyTargetInsertStat.executeBatch();
					}
				}
				finally {
					DBConnectionManager.safeClose(rs);
					DBConnectionManager.safeClose(policyListStat);
					DBConnectionManager.safeClose(policyTargetDeleteStat);
					DBConnectionManager.safeClose(policyTargetInsertStat);
				}

				/* By this point, the existing policy targets have been added.
				 * If no policy exists with this service as target, then it 
				 * is pushed to the table with the dummy policy name. 
				 */
				boolean targetIsPresent = false;
				PreparedStatement targetPresenceCheck =
				m_connect.prepareStatement("SELECT * FROM provpolicy_targets " +
						"WHERE erpolicytarget = ?");
				// This runs after the target rows have been rebuilt. So "present" means the new
				// service is a target of at least one policy in the directory right now.
				targetPresenceCheck.setString(1,dn);
				rs = targetPresenceCheck.executeQuery();
				if(rs.next()){
					// The policy exists
					targetIsPresent = true;
				}
				DBConnectionManager.safeClose(rs);
				
				Statement pushTargetStmt = m_connect.createStatement();
				try{
					// The service is recorded under the placeholder policy name. This way every
					// known service has at least one row in provpolicy_targets.
					if(!targetIsPresent){// Add a dummy policy name with the current service DN
						// Single quotes in the DN are doubled so the SQL literal stays intact. For
						// example, ou=O'Neil becomes ou=O''Neil.
						pushTargetStmt.executeUpdate("INSERT INTO provpolicy_targets " +
								"VALUES ('DUMMYDN', '"+Helper.replaceString(dn, "'", "''")+"')");
					}
				}
				finally{
					DBConnectionManager.safeClose(targetPresenceCheck);
					DBConnectionManager.safeClose(pushTargetStmt);
				}
			}
			// continue processing for the profile.
			if (entryProfile != null &&
					entryProfile.getName().equalsIgnoreCase("ProvisioningPolicy") &&
					entryProfile.isMapped()){

				container = null;
				// The parameter layout is: 1 is the DN, 2 is the container, 3 is the supervisor,
				// and the single-valued attributes start at 4, in list order.
				parentStatement = ProfileAttributeCache.getProfileInsertStatement(entryProfile);
				sProfileAttrs = entryProfile.getAttributes().getSingleValuedAttributeList();
				mProfileAttrs = entryProfile.getAttributes().getMultiValuedAttributeList();

				// Retrieve the parent container of the entry in the DIT
				eAttr = attributes.get("erparent");

				if(eAttr != null){
					if(eAttr.isUpdated() == true){
						vUpdate = eAttr.getUpdates().getSingleUpdate();

						switch(vUpdate.getOperation().getOperationId())
						{
						case ValueOperation.ADD_ID: // add
						case ValueOperation.REPLACE_ID: // replace
							container = (String)vUpdate.getSingleValue();
							break;

						default:
							break;
						}
					}
				}

				supervisor= null;

				parentStatement.setString(1,dn);
				// A single space is stored when the entry has no erparent add or replace.
				parentStatement.setString(2,container!=null?container:" ");                
				// The supervisor is always set to null just above, so this always binds an empty
				// string.
				parentStatement.setString(3,supervisor!=null?supervisor:"");

				// For each of the single profile attribute	
				eAttr = null;
				String val;
				for(int index = 0, size1 = sProfileAttrs.size() ; index < size1; index++){
					
					// Retrieve the attribute
					ProfileAttribute pAttr = (ProfileAttribute)sProfileAttrs.get(index); 

					// Retrieve the changes made to the ProfileAttribute
					eAttr = 
						attributes.get(pAttr.getLdapName());

					if(eAttr != null){
						if(eAttr.isUpdated() == true){
							// Single valued attribute have single update
							vUpdate = 
								eAttr.getUpdates().getSingleUpdate();						

							/* Determine what operation was performed on the 
							 * attribute
							 */
							switch(vUpdate.getOperation().getOperationId())
							{
							case ValueOperation.ADD_ID: // add
							case ValueOperation.REPLACE_ID: // replace
								Object valObj = 
									vUpdate.getSingleValue();
								if(valObj==null){
									// A null value is stored as a single space, while an attribute
									// with no update is stored as an empty string.
									val = " ";
								}
								else{
									val = valObj.toString();
									// Truncate values to 255 characters
									if(val.length() > 255){
										// Values are cut to their first 255 characters, presumably
										// to fit the column width.
										val = val.substring(0,255);
									}
								}
								break; 
									
							default:
								val = "";
								break;
							} // end of the switch block for determining 
							// the type of value update

							// update the array with the value received from the update
							parentStatement.setString(index+4,val);
						}else{
							// There is no key,value pair for the attribute being listed
							parentStatement.setString(index+4,"");
						}
					}else{
						// There is no key,value pair for the attribute being listed
						parentStatement.setString(index+4,"");
					}
				}
				try {
					// A failed insert is taken to mean the DN is already in the table. The entry's
					// child rows are not written, and processing moves on to the next change.
					parentStatement.executeUpdate();
				}
				catch (SQLException e) {
					traceLogger.exception(Level.DEBUG_MIN, 
							CLASS_NAME,
							thisMethod, 
							e,
							e.getMessage()+" - Ignoring exception" +
							"assuming that dn: "+dn+" already present in DB");
					updatesIndex++;
					continue;
				}

				
				// The policy is read from the directory so that child rows are filled with its
				// current values rather than with the change record.
				provisioningPolicySearch = new ProvisioningPolicySearch();
				provisioningPolicy = null;
				
				try{
					provisioningPolicy = 
						provisioningPolicySearch.lookup(
								new DistinguishedName(dn));
				}
				catch (Exception e) {
						// If the lookup fails, provisioningPolicy stays null and is still passed
						// to populateChildTable below.
						traceLogger.exception(Level.DEBUG_MIN, 
								CLASS_NAME,
								thisMethod, 
								e, e.getMessage());
				}


		        /* For each multi-valued attribute fill the corresponding 
		         * child table.
		         */
		        ProfileAttribute pAttr;		        
		        PreparedStatement childPrepStatement;
		        boolean erpolicytargetMapped = false;
		        for(int size1= mProfileAttrs.size(), index = 0 ; index<size1; ++index){
		        	// Point to the attribute
		        	pAttr = (ProfileAttribute)mProfileAttrs.get(index);

	        		// Records whether erpolicytarget is mapped. This decides whether placeholder
	        		// rows are cleaned up after the child tables are filled.
	        		if(pAttr.getName().equalsIgnoreCase("erpolicytarget"))
	        			erpolicytargetMapped = true;
	        		
		        	// Point to the correct statement
		        	childPrepStatement = 
		        		getChildPolicyPrepStatement(entryProfile.getName(), 
		        				pAttr.getLdapName(), m_connect);
		        	
		        	// Add the values of the attribute to the statement's batch
		        	SynchronizationHelper.populateChildTable("ProvisioningPolicy", 
		        			batchSize, 
		        			pAttr.getLdapName(), 
		        			provisioningPolicy, 
		        			childPrepStatement); 
					
					// Flush the remaining batch
		        	try {
		        		// Sends whatever populateChildTable left in the batch, and then closes the
		        		// statement created for this attribute.
		        		childPrepStatement.executeBatch();
		        	}
		        	finally {
						DBConnectionManager.safeClose(childPrepStatement);
					}
		        }
		        
		        
		        /* By this point all the policy members and policy targets have
		         * been added to the table. When policy targets are mapped, 
		         * dummy policy entries for services that are targets of the 
		         * added policy are redundant and are removed.
		         */
		        if( erpolicytargetMapped ){
		        	
		        	Collection policyTargets = null;
		        	try {
		        		policyTargets = 
		        			SynchronizationHelper.
		        			getPolicyTargets(
		        					(ProvisioningPolicy)
		        					provisioningPolicy.getDirectoryObject());
		        	}
		        	catch (Exception e) {
		        		traceLogger.exception(Level.DEBUG_MIN, 
		        				CLASS_NAME,
		        				thisMethod, 
		        				e, e.getMessage());
		        	}
		        	
		        	if((policyTargets != null) && (!policyTargets.isEmpty())){
		        		
		        		Statement dummyServiceStmt =
		        			m_connect.createStatement();
		        		
		        		PreparedStatement deleteDummyServiceStmt =
		        			m_connect.prepareStatement(
		        					"DELETE FROM provpolicy_targets " +
		        					"WHERE DN = ? AND erpolicytarget = ?");
		        		
		        		ResultSet dummyRS = null; 
		        		try {	
		        		
		        			// Collect the services that carry the dummy policy name
		        			Collection dummyServices = new Vector();
		        			dummyRS = 
		        				dummyServiceStmt.executeQuery(
		        						"SELECT erpolicytarget FROM provpolicy_targets " +
		        						"WHERE DN = 'DUMMYDN'");
		        			String dummyService;
		        			while(dummyRS.next()){
		        				dummyService = dummyRS.getString(1);
		        				dummyServices.add(dummyService);
		        			}
		        			
		        			// Close the result set before deleting
		        			DBConnectionManager.safeClose(dummyRS);
		        			
		        			Iterator dummyServicesItr = dummyServices.iterator();
		        			String dummyServiceDN;
		        			int i = 0;
		        			while(dummyServicesItr.hasNext()){
		        				dummyServiceDN = (String)dummyServicesItr.next();
		        				
		        				/* If the service is a policy target then
		        				 * initiate delete for it.
		        				 */
		        				if(policyTargets.contains(dummyServiceDN)){
		        					deleteDummyServiceStmt.setString(1,"DUMMYDN");
		        					deleteDummyServiceStmt.setString(2,dummyServiceDN);
		        					deleteDummyServiceStmt.addBatch();	
		        					++i;
		        				}
		        	
								/* Flush the batch when it reaches the batch size 
								 * or after the last service.
								 */
		        				if((i==batchSize)||(!dummyServicesItr.hasNext())){
			        				deleteDummyServiceStmt.executeBatch();
			        				i=0;
								}
		        			}		        			
		        		}
		        		finally {
		        			DBConnectionManager.safeClose(dummyServiceStmt);    
		        			DBConnectionManager.safeClose(deleteDummyServiceStmt);
						}
		        	}
		        }
			} // if(entity is of "Provisioning Policy)
			/* Increment the index to process the next entry
			 * The else condition when the profile is not mapped will only 
			 * incur a simple increment, so no need for an else condition
			 */
			updatesIndex ++;
		} // while all the entries have been processed
		
		// The range logged here is fromIndex through updatesIndex - 1. If no ADD entries were
		// processed, the upper bound is fromIndex - 1.
		traceLogger.text(Level.DEBUG_MAX, 
				CLASS_NAME, 
				thisMethod,
				"INSERTED ENTRIES from update index "+fromIndex+
				" Upto index "+(updatesIndex-1));
		return updatesIndex;
	}

	/**
	 * Handles the MODIFY entries that follow the deletions. Only provisioning policies are
	 * written; other profiles are skipped. Returns the index of the first entry that is not a
	 * MODIFY.
	 */
	protected int updateEntries(UpdatedEntity[] changes, int fromIndex) throws SQLException, LdapException, NamingException {
		
		// method name 
		String thisMethod = "updateEntries";
		
		Statement parentStatement = null;
		Profile entryProfile = null, p = null;

		int updatesIndex = fromIndex, updatesLength = changes.length;

		// For each entry of the update entries (only modifications are addressed here).
		while (updatesIndex < updatesLength){

			UpdatedEntity entry = changes[updatesIndex];

			// If the entries processed in this iteration are of update type
			if (entry.getOperation() != EntityOperation.MODIFY)
				break ;

			UpdatedAttributes attributes = entry.attributes();		
			String dn = entry.getDN();
			entryProfile = entry.getProfile();

			p = entryProfile;

			if (entryProfile != null && entryProfile.getName().equalsIgnoreCase("ProvisioningPolicy")){

				String container, supervisor;
				UpdatedAttribute eAttr;
				ValueUpdate vUpdate;
				
				try{
					
					// container stays null when erparent is unchanged, and the SQL builders then
					// leave CONTAINERDN as it is. An empty string means the parent was deleted.
					container = null;
					parentStatement = m_connect.createStatement();

					// Check if the entry has been moved into another container in the DIT
					eAttr = 
						attributes.get("erparent");

					if (eAttr != null && eAttr.isUpdated() == true) {
						
						vUpdate = 
							eAttr.getUpdates().getSingleUpdate();

						// Find out what was the operation performed on the parent container attribute.
						switch(vUpdate.getOperation().getOperationId()) {
						case ValueOperation.ADD_ID: // add
						case ValueOperation.REPLACE_ID: // replace
							/* Getting the attribute for a single valued 
							 * ValueUpdate instance will return a 
							 * string representing the attribute value
							 */
							Object valObj = 
								vUpdate.getSingleValue();
							if(valObj==null){
								container = " ";
							}else {
								container = valObj.toString();
							}
							break;

						case ValueOperation.DELETE_ID: // delete
							// A deleted parent is stored as an empty string
							container = ""; 
							break;
						} // end of switch for container attribute's processing
					}//if(changes received for erparent attribute)

					supervisor = "";
					
					/* If the profile has not been mapped, the entry 
					 * doesn't need to be pushed to the DB.
					 */
					if(!entryProfile.isMapped()) {
						updatesIndex++;
						continue;
					}
					
					String parentSQLUpdate;
					try {
						
						parentSQLUpdate = 
							getUpdateSQLString(entry,
									entryProfile,
									container, 
									supervisor);
						
						
						traceLogger.text(Level.DEBUG_MAX, 
								CLASS_NAME, 
								thisMethod,
								"Updating an entry-"+
								dn+
								", of profile-"+
								p.getName()+" | "+parentSQLUpdate);
						
						// getUpdateSQLString returns null when there is nothing to set. In that
						// case no UPDATE is executed.
						if (parentSQLUpdate != null){
							parentStatement.executeUpdate(parentSQLUpdate);
						}
					}
					// On failure retry with the parsed update statement
					catch (SQLException e) {
						
	                    traceLogger.exception(Level.DEBUG_MIN,
	                    		CLASS_NAME,
	                    		thisMethod, e,
	                    		e.getMessage()+
	                    		" - Failed update, retrying..");
						
						// The retry builds the values again with toString().
						parentSQLUpdate = 
							getParsedUpdateSQLString(entry,
									p,
									container, 
									supervisor);

						traceLogger.text(Level.DEBUG_MAX, 
								CLASS_NAME, 
								thisMethod,
								"Updating an entry-"+
								dn+", of profile-"+
								p.getName()+" | "+parentSQLUpdate);
						
						parentStatement.executeUpdate(parentSQLUpdate);
					}	   

					// Update the child table given by the profile, if any are present
					updateChildTable(dn, 
							attributes, 
							p.getAttributes().getMultiValuedAttributeList());
				}// try
				finally {
					DBConnectionManager.safeClose(parentStatement);
				}
			}
			// process the subsequent update record
			updatesIndex++;
		}// end of updates loop

		traceLogger.text(Level.DEBUG_MAX, 
				CLASS_NAME, 
				thisMethod,
				"UPDATED ENTRIES from update index "+fromIndex+
				" Upto index "+(updatesIndex-1));
		return updatesIndex;
	}

	/**
	 * Applies the updates of the multi-valued attributes to their child tables.
	 * @param dn
	 * @param attributes
	 * @param mProfileAttrs
	 * @throws SQLException
	 */
	private void updateChildTable(
			String dn,
			UpdatedAttributes attributes,
			List mProfileAttrs) throws SQLException{

		// method name 
		String thisMethod = "updateChildTable";
		
		ValueUpdate[] vUpdateArr;

		PreparedStatement insertValueStat;

		int batchSize = -1;

		try{
			String batchSizeProp = PropertiesManager.
			gInstance().
			getProperties(
					"adhoc.properties").
					getProperty("sqlBatchSize");
			if(batchSizeProp==null){
				batchSize = -1;
			}
			else {
				batchSize = Integer.parseInt(batchSizeProp);
				if(batchSize==0){
					batchSize = -1;
				}
			}
		}
		catch(IOException e){
			traceLogger.exception(Level.DEBUG_MIN,
					CLASS_NAME,
					thisMethod,
					e,
					e.getMessage()+
					"\nUnable retrieve sqlbatchSize ...");
		}

		int size = mProfileAttrs.size(), i, j;
		ProfileAttribute pAttr;
		MultiValuedUpdate mUpdate;
		UpdatedAttribute eAttr;
		int count;
		
		ProvisioningPolicySearch provisioningPolicySearch;
		ProvisioningPolicyEntity provisioningPolicy;
		
		PreparedStatement membersDelStatement;
		PreparedStatement targetsDelStatement;
		PreparedStatement childPrepStatement;
		
		// For each attribute that has changed and needs corresponding updation 
		for (i=0; i<size; ++i){

			pAttr = (ProfileAttribute)mProfileAttrs.get(i);

			// Retrieve the result of update of the attribute
			eAttr = 
				attributes.get(pAttr.getLdapName());

			// Determine if the attribute has been updated
			if (eAttr != null && eAttr.isUpdated() == true) {

				traceLogger.text(Level.DEBUG_MAX, 
						CLASS_NAME, 
						thisMethod,
						"Updating child table attribute-"+eAttr.getName()+" for DN-"+dn);
				
				if(pAttr.getLdapName().equalsIgnoreCase("erpolicymembership")){
					
					provisioningPolicySearch = new ProvisioningPolicySearch();
					provisioningPolicy = null;
					
					try {
						provisioningPolicy =
							provisioningPolicySearch.lookup(new DistinguishedName(dn));
					}
					catch (Exception e) {
						traceLogger.exception(Level.DEBUG_MIN, 
								CLASS_NAME,
								thisMethod,
								e,
								e.getMessage());
						// If the policy cannot be looked up, its existing membership rows are left
						// unchanged.
						continue;
					}

					membersDelStatement = 
						m_connect.prepareStatement(
								"delete from provpolicy_membership where dn = ?");

					// Delete all current membership 
					membersDelStatement.setString(1, dn);
					// All rows are removed before the reload, so the table holds exactly what the
					// directory currently holds.
					membersDelStatement.executeUpdate();
					
					// Now add the new membership from realm  
					childPrepStatement = 
						getChildPolicyPrepStatement("ProvisioningPolicy",
								pAttr.getLdapName(), m_connect);
					
					SynchronizationHelper.populateChildTable("ProvisioningPolicy", 
		        			batchSize, 
		        			pAttr.getLdapName(), 
		        			provisioningPolicy, 
		        			childPrepStatement);
					
					try {
						childPrepStatement.executeBatch();
					}
					finally {
						DBConnectionManager.safeClose(membersDelStatement);
						DBConnectionManager.safeClose(childPrepStatement);
					}
				}
				else if(pAttr.getLdapName().equalsIgnoreCase("erpolicytarget")){
					
					provisioningPolicySearch = new ProvisioningPolicySearch();
					provisioningPolicy = null;
					
					try {
						provisioningPolicy =
							provisioningPolicySearch.lookup(
									new DistinguishedName(dn));
					}
					catch (Exception e) {
						traceLogger.exception(Level.DEBUG_MIN, 
								CLASS_NAME,
								thisMethod,
								e,
								e.getMessage());
						continue;
					}

					targetsDelStatement = 
						m_connect.prepareStatement("delete from provpolicy_targets where dn = ?");

					// Delete all current targets 
					targetsDelStatement.setString(1, dn);
					targetsDelStatement.executeUpdate();
					
					// Now add the new targets from realm  
					childPrepStatement = 
						getChildPolicyPrepStatement("ProvisioningPolicy",
								pAttr.getLdapName(), m_connect);
					
					SynchronizationHelper.populateChildTable("ProvisioningPolicy", 
		        			batchSize, 
		        			pAttr.getLdapName(), 
		        			provisioningPolicy, 
		        			childPrepStatement);
					
					try {
						childPrepStatement.executeBatch();
					}
					finally {
						DBConnectionManager.safeClose(targetsDelStatement);
						DBConnectionManager.safeClose(childPrepStatement);
					}
				}
				else{
					// The updates are applied in the order recorded, so a replace that follows an
					// add overrides it.
					vUpdateArr = eAttr.getUpdates().getAll();

					PreparedStatement deleteDnRowsStat = null;
					PreparedStatement deleteDnValueStat = null;
					PreparedStatement insertRowStat = null;

					try {
						for (j=0; j<vUpdateArr.length; ++j){
							mUpdate = (MultiValuedUpdate)vUpdateArr[j];

							/* Each MultiValuedUpdate represents one change 
							 * to the values of the attribute.  
							 */

							switch(mUpdate.getOperation().getOperationId())
							{
							case ValueOperation.ADD_ID: // add
							{
								// A multivalued add can have more than one value in it.									
								if (insertRowStat == null){
									insertRowStat = 
										ProfileAttributeCache.getAttributeInsertStatement(pAttr);
								}

								String val;
								Object valObj;

								for (int valueIndex=0; valueIndex<mUpdate.size(); valueIndex++){

									insertRowStat.setString(1, dn);

									valObj = mUpdate.getValueAtIndex(valueIndex);


									if(valObj==null){
										val = "";
									}
									else {
										val = valObj.toString();
										// Truncate values to 255 characters
										if(val.length() > 255){
											val = val.substring(0,255);
										}
									}
									
									insertRowStat.setString(2,val);
									insertRowStat.addBatch();
								}
								insertRowStat.executeBatch();
								break;
							}

							case ValueOperation.DELETE_ID: // delete
							{
								if (deleteDnValueStat == null){
									deleteDnValueStat =
										ProfileAttributeCache.getAttributeValueDeleteStatement(pAttr);
								}

								for (int valueIndex=0; valueIndex<mUpdate.size(); ++valueIndex){
									deleteDnValueStat.setString(1, dn);
									deleteDnValueStat.setString(2,mUpdate.getValueAtIndex(valueIndex).toString());
									deleteDnValueStat.addBatch();
								}
								deleteDnValueStat.executeBatch();

								/* If no values remain for the attribute, an empty 
								 * value is inserted to represent an empty set.  
								 */  
								count = ProfileAttributeCache.getAttributeRowCount(dn, pAttr);	
								// An attribute with no values left is stored as one empty-string
								// row. This lets an empty set be told apart from an attribute that
								// was never loaded.
								if (count<1){
									insertValueStat =
										ProfileAttributeCache.getAttributeInsertStatement(pAttr);
									insertValueStat.setString(1, dn);
									insertValueStat.setString(2, "");
									insertValueStat.executeUpdate();
								}

								break;	
							}

							case ValueOperation.REPLACE_ID: // replace
							{
								// Delete all previous values before the addition
								if (deleteDnRowsStat == null){
									deleteDnRowsStat =
										ProfileAttributeCache.getAttributeDeleteDNStatement(pAttr);
								}

								deleteDnRowsStat.setString(1,dn);
								// A failed clear is only logged, and the new values are inserted
								// anyway.
								try {
									deleteDnRowsStat.executeUpdate();
								}
								// A failed delete is logged and ignored
								catch (SQLException e) {
									traceLogger.exception(Level.DEBUG_MIN,
											CLASS_NAME,
											thisMethod,
											e,
											e.getMessage()+" - Ignoring exception");
								}

								if (insertRowStat == null){
									insertRowStat =
										ProfileAttributeCache.getAttributeInsertStatement(pAttr);
								}

	        	          		int size3 = mUpdate.size();

	        	          		// If its a REPLACE operation and contains no value
	        	          		if (size3 < 1){
	        	          			insertRowStat.setString(1,dn);
	        	          			insertRowStat.setString(2,"");
	        	          			insertRowStat.executeUpdate();
	        	          			break;
	        	          		}

	        	          		Object valObj;
	        	          		String val;
								for (int valueIndex=0; valueIndex<size3; ++valueIndex){
									insertRowStat.setString(1, dn);

									valObj = mUpdate.getValueAtIndex(valueIndex);

									if(valObj==null){
										val = "";
									}
									else{
										val = valObj.toString();
										// Truncate values to 255 characters
										if(val.length() > 255){
											val = val.substring(0,255);
										}
									}
									
									insertRowStat.setString(2,val);
									insertRowStat.addBatch();
								}
								insertRowStat.executeBatch();

								break;
							}
							}// end of the switch block checking the op-Id

						}// for all MultiValuedUpdates in the updates array
					}
					finally {
						DBConnectionManager.safeClose(deleteDnRowsStat);
						DBConnectionManager.safeClose(deleteDnValueStat);
						DBConnectionManager.safeClose(insertRowStat);
					}
				}// an attribute other than erpolicymembership or erpolicytarget
			}//if (attribute has been changed)
		}//for all (MVA) multi-valued attributes
	}

	/**
	 * Tells whether the DN lies in the services container.
	 */
	private static boolean targetIsService(String dn) {
		return dn.toLowerCase().indexOf("ou=services") > 0;
	}

	/**
	 * Prepares the insert statement for the child table of a policy attribute.
	 * @param entityName
	 * @param attributeName
	 * @param conn
	 * @return the statement, or null if the entity is not a provisioning policy
	 * @throws SQLException
	 */
	private static PreparedStatement getChildPolicyPrepStatement(
    		String entityName, 
    		String attributeName,
    		Connection conn) throws SQLException{
		
		PreparedStatement stmt = null;
		
		// Returns null for any entity other than "ProvisioningPolicy".
		if(entityName.equalsIgnoreCase("ProvisioningPolicy")){
			if(attributeName.toLowerCase().equals("erpolicymembership")){
				String prefix = "insert into provpolicy_membership ";
				String colList = " (DN, member_roledn, member_name) "; 
        		String valList = " (?, ?, ?) ";
        		String sqlQuery =  prefix + colList + " values " + valList;
        		stmt = conn.prepareStatement(sqlQuery);
			}
			else if(attributeName.toLowerCase().equals("erpolicytarget")){
				String prefix = "insert into provpolicy_targets ";
				String colList = " (DN, erpolicytarget) "; 
        		String valList = " (?, ?) ";
        		String sqlQuery =  prefix + colList + " values " + valList;
        		stmt = conn.prepareStatement(sqlQuery);
			}
			else{
				// Any other attribute goes to its own table named ProvisioningPolicy_<attribute>,
				// with a column of the same name. For example, "erx" goes to table
				// ProvisioningPolicy_erx, column erx.
				String prefix = "insert into ProvisioningPolicy_"+attributeName; 
        		String colList = " (DN, "+attributeName+") "; 
        		String valList = " (?, ?) ";
        		String sqlQuery =  prefix + colList + " values " + valList;
        		stmt = conn.prepareStatement(sqlQuery);
			}
		}
		return stmt;		
	}
	
	/**
	 * Builds the UPDATE statement for the single valued attributes of the entry.
	 * @param entry
	 * @param p
	 * @param container
	 * @param supervisor
	 * @return the statement, or null if there is nothing to update
	 */
	private String getUpdateSQLString(UpdatedEntity entry,
	Profile p, 
	String container, 
	String supervisor)throws SQLException {
		
		// Fill up the parent table values in the parentUpdate statement	
		StringBuffer buff = new StringBuffer(200);

		buff.append("UPDATE ");
		buff.append(p.getTableName());
		buff.append(" SET ");
		// The length before any assignment is recorded. If nothing was appended by the end, the
		// method returns null.
		int sqlLength = buff.length();
		
		UpdatedEntity eAttr0 = entry;
		UpdatedAttributes attributes = eAttr0.attributes();

		// A null container leaves CONTAINERDN unchanged in the database, while an empty string
		// clears it.
		if (container != null){
			buff.append("CONTAINERDN");
			buff.append("='");
			buff.append(Helper.replaceString(container, "'", "''"));
			buff.append("',");
		}		        
		buff.append("SUPERVISOR");
		buff.append("='");
		buff.append(supervisor);
		buff.append("',");

		// Craft the single valued attribute updates
		List sProfileAttrs = p.getAttributes().getSingleValuedAttributeList();

		// Now for each of the single profile attributes	
		for (int i=0, size1=sProfileAttrs.size(); i<size1; ++i){

			// Retrieve the attribute
			ProfileAttribute pAttr = (ProfileAttribute)sProfileAttrs.get(i); 

			// Retrieve the changes made to the ProfileAttribute
			UpdatedAttribute eAttr = 
				attributes.get(pAttr.getLdapName());

			// Every mapped single-valued attribute is expected to be present in the entry.
			// addRequiredAttributes adds them when the entry qualifies.
			ValueUpdate vUpdate =
				eAttr.getUpdates().getSingleUpdate();
			
			if(eAttr.isUpdated() == true && vUpdate != null){

				switch(vUpdate.getOperation().getOperationId())
				{
				case ValueOperation.ADD_ID: // add
				case ValueOperation.REPLACE_ID: // replace
					buff.append(pAttr.getColumnName());
					buff.append("='");
					// Values that are not strings are converted with toString().
					Object valObj = vUpdate.getSingleValue();
					String val = (valObj != null) ? valObj.toString() : null;
					if (val != null) {
						// Truncate values to 255 characters
						if(val.length() > 255){
							val = val.substring(0,255);
						}
						
						buff.append(Helper.replaceString(val, "'", "''"));
					}
					buff.append("',");
					break;
					
				case ValueOperation.DELETE_ID: // delete
					buff.append(pAttr.getColumnName());
					buff.append(" = '',");
					break; // the switch statement
				}
			}
		}
		
		// Nothing to update
		if (buff.length() == sqlLength){
			return null;
		}
		
		// Cut the last comma
		buff.deleteCharAt(buff.length()-1);
		buff.append(" WHERE DN = '");
		buff.append(Helper.replaceString(entry.getDN(), "'", "''"));
		buff.append("'");
		
		return buff.toString();
	}
	
	/**
	 * Builds the UPDATE statement for the single valued attributes of the 
	 * entry with quotes in the values escaped.
	 * @param entry
	 * @param p
	 * @param container
	 * @param supervisor
	 * @return the statement, or null if there is nothing to update
	 */
    private String getParsedUpdateSQLString(UpdatedEntity entry,
            Profile p, 
            String container, 
            String supervisor){
        
	        // Fill up the parent table values in the parentUpdate statement	
	        StringBuffer buff = new StringBuffer(200);
	        
	        buff.append("UPDATE ");
	        buff.append(p.getTableName());
	        buff.append(" SET ");
	        int sqlLength = buff.length();

		    UpdatedEntity eAttr0 = entry;
	    	UpdatedAttributes attributes = eAttr0.attributes();
	        if (container != null){
	        	buff.append("CONTAINERDN");
	        	buff.append("='");
	        	buff.append(Helper.replaceString(container, "'", "''"));
	        	buff.append("',");
	        }		        
        	buff.append("SUPERVISOR");
        	buff.append("='");
        	buff.append(supervisor);
        	buff.append("',");

	        // Craft the single valued attribute updates
	        List sProfileAttrs = p.getAttributes().getSingleValuedAttributeList();

	        // Now for each of the single profile attributes	
	        ValueUpdate vUpdate;
	        for (int i=0, size1=sProfileAttrs.size(); i<size1; ++i){

			    // Retrieve the attribute
			    ProfileAttribute pAttr = (ProfileAttribute)sProfileAttrs.get(i); 

			    // Retrieve the changes made to the ProfileAttribute
			    UpdatedAttribute eAttr = 
			        attributes.get(pAttr.getLdapName());

				vUpdate =
					eAttr.getUpdates().getSingleUpdate();
				
				if(eAttr.isUpdated() == true && vUpdate != null){
								   
				    switch(vUpdate.getOperation().getOperationId())
				    {
			        case ValueOperation.ADD_ID: // add
			        case ValueOperation.REPLACE_ID: // replace
			        	buff.append(pAttr.getColumnName());
			            buff.append("='");
			            if (vUpdate != null){
			            	String val = vUpdate.getSingleValue().toString();
			            	// Truncate values to 255 characters
			            	if(val.length() > 255){
			            		val = val.substring(0,255);
							}
			            	val = Helper.replaceString(val, "'", "''");  
			            	buff.append(val);
			            }
			            buff.append("',");
			            break;
			        case ValueOperation.DELETE_ID: // delete
			        	buff.append(pAttr.getColumnName());
			        	buff.append(" = '',");
			        	break;
			        default:
			        	break;
				    }
				}
			}
	
			// Nothing to update
			if (buff.length() == sqlLength){
			    return null;
			}

			// Cut the last comma
			buff.deleteCharAt(buff.length()-1);
			buff.append(" WHERE DN = '");
			buff.append(Helper.replaceString(entry.getDN(), "'", "''"));
			buff.append("'");
		    
			return buff.toString();
    }
    
	/**
	 * Sorts the changes and applies the deletions, updates and insertions 
	 * to the database.
	 * @return true
	 */
	public boolean synchronizeChanges(EntityUpdates changes)throws SQLException, LdapException, NamingException{
		
		// An empty change set returns without opening a connection.
		if (changes.size() < 1)
			return true;
		
		// method name
		String thisMethod = "synchronizeChanges";
		
		// The passes walk this array by position, so it must be sorted before any of them runs.
		UpdatedEntity[] sortedChanges = changes.toArray();
		
		// Sort prior to processing items in the array
		Arrays.sort(sortedChanges, new ChangesSorter());
		
		// Establish JDBC connection
		m_connect = DatabaseUtility.createJdbcConnection();
		m_connect.setAutoCommit(false);
		
		try {	
			
			int index = 0;
			
			// Logs every sorted change with its position, so a pass that stops early can be traced
			// back to the entry it stopped at.
			for (index=0; index<sortedChanges.length; index++){
                traceLogger.text(Level.DEBUG_MAX, 
						CLASS_NAME, 
						thisMethod,
						"UPDATE NOS:"+index+" | "+sortedChanges[index]);
			}
	
			// The three passes share one index. Each pass stops at the first entry whose operation
			// is not its own and returns that position. This only works if the sort puts deletions
			// first, then modifications, then additions. In any other order, the entries after the
			// first mismatch are never processed.
			index = 0;
			
			// Delete all required entries from the profiles corresponding to the entity
			index = deleteEntries(sortedChanges, index);	
			
			// Now update all the required entries with master's values for attributes
			index = updateEntries(sortedChanges, index);
			
			// Finally insert all the entries for the profiles corresponding to the entity
			index = insertEntries(sortedChanges, index);
			
			// Commit the updations using same connection
			m_connect.commit();
		}
		finally {
			
			// Safely close connection resources
			DatabaseUtility.closeJdbcConnection(m_connect);
		}
		return true;
	}
    
	/**
	 * Clears the level caches -- including the cache for the profiles.
	 */
	public void synchronizationComplete() throws SQLException {
		// After this call, stagedProfiles is null until prepareForSynchronization runs again.
		stagedProfiles = null;
		ProfileAttributeCache.clearCache();
	}
	
	/**
	 * Re-qualifies a DELETE entry that is to become an ADD entry.
	 * @param entry
	 * @param operation
	 * @return
	 * @throws SQLException
	 * @throws LdapException
	 */
	public boolean reConfirm(UpdatedEntity entry, EntityOperation operation) 
	throws SQLException, LdapException {

		// Only a DELETE that is about to become an ADD is re-qualified. Every other case keeps its
		// earlier result.
		boolean confirmationRequired = true;

		/* If a DELETE entry is received, and it is scheduled
		 * to become an ADD entry, the qualification check
		 * "updateIfRequired()" is carried out again. 
		 */
		if (entry.getOperation() == EntityOperation.DELETE ){
			if(operation == EntityOperation.ADD){
				confirmationRequired = updateIfRequired(entry,
						operation);
			}
			else {
				confirmationRequired = true;
			}
		}
		// In all other cases the earlier qualification still holds
		else {
			confirmationRequired = true;
		}
		return confirmationRequired;
	}

	/**
	 * Groups the changes by operation for the single-index passes in synchronizeChanges. Within
	 * one operation, entries are ordered by profile.
	 */
	private class ChangesSorter implements Comparator{
		/**
		 * Orders the changes by operation and then by profile.
		 */
		public int compare(Object o1, Object o2) {
			UpdatedEntity e1 = (UpdatedEntity)o1;
			UpdatedEntity e2 = (UpdatedEntity)o2;
			
				EntityOperation e1Op = e1.getOperation();
				// The operation comparison comes first, so entries with the same operation sit
				// next to each other. That grouping is what lets each pass end at the first entry
				// of another operation.
				int opCompare = e1Op.compareTo(e2.getOperation());
				// Deletions compare as equal to each other without looking at the profile, so
				// their profile is never read here.
				if (opCompare!=0)
					return opCompare;
				
				// If operation is delete, no profile compare required
				if (e1Op == EntityOperation.DELETE)
					return 0;
				else if (e1.getProfile() == null || e2.getProfile() == null)
					return (e1.getProfile() == null ? 0 : 1) - (e2.getProfile() == null ? 0 : 1);
				else
					return e1.getProfile().compareTo(e2.getProfile());
			
		
		}
	}

}
