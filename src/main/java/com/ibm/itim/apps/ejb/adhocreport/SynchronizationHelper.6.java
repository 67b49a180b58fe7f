package com.ibm.itim.apps.ejb.adhocreport;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterConversionSQLException;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterParsingException;
import com.ibm.itim.adhocreport.util.ldaptosql.LdaptosqlConverter;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileEntity;
import com.ibm.itim.dataservices.model.ObjectProfileSearch;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.system.SystemRole;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.naming.NamingException;

/**
 * This class contains all utility methods required for performing
 * synchronization of ACI tables.
 * 
 */

public class SynchronizationHelper {

	private static final SystemLog messageLogger = SystemLog.getInstance();


	/**
	 * Helper method for processing the accessibility for EACH target class and
	 * populating the SR and DR tables. Populates the ACI tables along with SoD
	 * level and Dyn Role ids
	 */
	private static void processACIOrgContainerSingle(String entityName, OrganizationalContainerEntity oce,
			String[] attribsArr, Collection users, PreparedStatement[] stmt, HashMap containerCache,
			Collection groups,
			String targetClass,boolean applySelf, boolean applyOrgTree, 
			boolean populateClass, HashMap targetClassMap, HashMap supervisorCache, 
			HashMap adminDomainCache, int batchSize, HashMap accessCache, 
			Connection conn) throws ModelCommunicationException, ObjectNotFoundException, SQLException,
			NamingException, FilterConversionSQLException {
		String thisMethod = "processACIOrgContainerSingle";
		AccessAuthority aa = new AccessAuthority();

		// Both caches are keyed by the container DN string; a miss leaves das or sups null, and
		// processUser then treats no user as a domain admin or supervisor.
		Collection das = (Collection) adminDomainCache.get(oce.getDistinguishedName().toString());
		Collection sups = (Collection) supervisorCache.get(oce.getDistinguishedName().toString());

		Object obj = null;
        HashMap accessRights = new HashMap();

        // A null accessCache means rights are fetched live through AccessAuthority below; a
        // non-null cache without an entry for this container leaves accessRights empty, so every
        // principal is then processed with an empty rights list.
        if(accessCache!=null) {
            obj = accessCache.get(oce.getDistinguishedName().toString());
        }
        //This HashMap will contain the Accessibility for all Authority for all Target Classes for a BU
        if(obj!=null) {
            HashMap buAccessCache = (HashMap)obj;
        	//Extract and Process the targetClassMap targets
            Set targets = targetClassMap.keySet();
            Iterator targetIt = targets.iterator();
            boolean bFirst = true;
            while (targetIt.hasNext()) 
            {
            	String target = (String)targetIt.next();
            	obj = buAccessCache.get(target);
            	if(obj!=null){
                    // The first target's map is used as accessRights itself, not a copy, so later
                    // merges append into the lists held in accessCache and the cache changes
                    // across calls.
                    if(bFirst) {
                         accessRights = (HashMap)obj;
                    }
                    else {
                          HashMap targetMap = (HashMap)obj;
                          Set keys = targetMap.keySet();
                          Iterator it = keys.iterator();
			              while(it.hasNext()) {
			                 String key = (String)it.next();
			                 ArrayList temp = new ArrayList();
	   		                 obj = accessRights.get(key);
			                 if(obj!=null){
			                    temp = (ArrayList)obj;
			                 }
			                 // Lists for the same principal key are concatenated, not
			                 // deduplicated, so a right present under two target classes appears
			                 // twice.
			                 temp.addAll((ArrayList)targetMap.get(key));
			                 accessRights.put(key, temp);
                          }
                     }
            	     bFirst = false;
            	}
            }
            // now take the event namespace target
            HashMap newTargetMap = null;
		    // These checks are not exclusive; when more than one matches, the later check wins, so
		    // a Service match replaces an Account or Person event target map.
		    if ("Person".equalsIgnoreCase(getCategory(entityName))) {
			   newTargetMap=(HashMap)buAccessCache.get("erPersonItem");
		    }
		    if (entityName.equals("Account") ||
		            ("Account".equalsIgnoreCase(getCategory(entityName))) ||
		            ("SystemUser".equalsIgnoreCase(getCategory(entityName)))) {
			   newTargetMap =(HashMap)buAccessCache.get("erAccountItem");
		    }
		    if (entityName.equals("Service") ||
		            ("Service".equalsIgnoreCase(getCategory(entityName)))) {
			   newTargetMap =(HashMap)buAccessCache.get("erServiceItem");
		    }
            // Now collect the newTargetMap Accessibility Rights
            if(newTargetMap!=null){
               Set keys = newTargetMap.keySet();
               Iterator it = keys.iterator();
		       while(it.hasNext()) {
		            String key = (String)it.next();
		            ArrayList temp = new ArrayList();
		            obj = accessRights.get(key);
	                if(obj!=null){
		              temp = (ArrayList)obj;
	                }
			        temp.addAll((ArrayList)newTargetMap.get(key));
			        accessRights.put(key, temp);
                }
            }
         }
         //if accessCache is null
         if(accessCache==null)
		 {  
			 // This mirrors the cached branch: the target classes plus the event namespace class
			 // picked by the same category rules, so both branches gather the same targets.
			 Collection targetClassCol = new Vector();
			 
			 // Extract a Collection of keySets from targetClassMap
			 Iterator itr =targetClassMap.keySet().iterator();
			 while(itr.hasNext()){
				 targetClassCol.add((String)itr.next());
			 }
		    if ("Person".equalsIgnoreCase(getCategory(entityName))) {
			   targetClassCol.add("erPersonItem");
		    }
		    if (entityName.equals("Account") ||
		            ("Account".equalsIgnoreCase(getCategory(entityName))) ||
		            ("SystemUser".equalsIgnoreCase(getCategory(entityName)))) {
			   targetClassCol.add("erAccountItem");
		    }
		    if (entityName.equals("Service") ||
		            ("Service".equalsIgnoreCase(getCategory(entityName)))) {
			   targetClassCol.add("erServiceItem");
		    }
	        accessRights = aa.getAccessRights(targetClassCol, oce);
		
		}
			

		//Process AccessRights for all Groups
		   ArrayList groupAccessRights = null;
		   ArrayList principalAccessRights = null;

			// Every group is processed, even with no rights entry; an empty list still goes
			// through processAccessRights so its permissions in targetClassMap are set from
			// nothing.
			Iterator grpsItr = groups.iterator();
			while (grpsItr.hasNext()) {
				SystemRoleEntity group = (SystemRoleEntity) grpsItr.next();
				obj = accessRights.get(
						group.getDistinguishedName().toString());
				 if(obj!=null){
				   groupAccessRights = (ArrayList)obj;
				 }
				 else {
				   groupAccessRights = new ArrayList();
				 }
				 
				aa.processAccessRights(groupAccessRights,
						attribsArr, "r", targetClassMap,
						group.getDistinguishedName());
			}

		//Process SupervisorAcessRights

        obj = accessRights.get(AccessAuthority.SUPER);
        if(obj!=null){
		    principalAccessRights = (ArrayList)obj;
        }
        else {
            principalAccessRights = new ArrayList();
        }

		aa.processSupAccessRights(principalAccessRights, attribsArr,"r", targetClassMap);
            
	//Default Acis for Sponsor
	if(entityName.equals("BPPerson")){
         obj =  accessRights.get(AccessAuthority.SPONSOR);
         if(obj!=null){
		    principalAccessRights = (ArrayList)obj;
         }
         else {
            principalAccessRights = new ArrayList();
         }
         aa.processSupAccessRights(principalAccessRights, attribsArr,"r", targetClassMap);
		}
		
		//Process SelfAcessRights
		if (applySelf) {
            obj =  accessRights.get(AccessAuthority.SELF);
	        if(obj!=null){
               principalAccessRights = (ArrayList)obj;
	        }
	        else {
               principalAccessRights = new ArrayList();
	        }

			aa.processSelfAccessRights(principalAccessRights,
					attribsArr, "r", targetClassMap);
		}
        //Process AdminDOmain AcessRights
        obj =  accessRights.get(AccessAuthority.ADMIN);
        if(obj!=null){
            principalAccessRights = (ArrayList)obj;
	   	}
        else {
            principalAccessRights = new ArrayList();
        }

		aa.processADAccessRights(principalAccessRights, attribsArr, "r", targetClassMap);

		// skipDBEntry keeps the self value from the previous filter when applySelf is false; it
		// starts at 0 and is only reassigned inside the applySelf branch.
		int skipDBEntry = 0;
        int daSkipDBEntry = 0;
        int supSkipDBEntry = 0;

		GroupAttributesPermissions gap = null;

		// Counts staged entries across all target classes and filters so batches span them; it is
		// reset only when a batch runs.
		int i=0;
		
			Iterator itr = targetClassMap.keySet().iterator();
		    while(itr.hasNext()) {
			   String tempTargetClass = (String)itr.next();
			   AttributesPermissions tempap = (AttributesPermissions)targetClassMap.get(tempTargetClass);
		       //   Default , someFilter
		       HashMap filtersMap = tempap.getFilterAttributePermissions();
		       //   [Default, someFilter]
		       Collection filters = filtersMap.keySet();
		       Iterator filtersItr = filters.iterator();
		       while(filtersItr.hasNext()) {
			       //   getting Default , later someFilter 
			       String filter = (String)filtersItr.next();
			       //   converting the LDAP to a sql equivalent clause
			       String sqlFilter = "";
			
			       // Wrapping the "Converting the LDAP to a sql equivalent clause" into Try catch block
			       try {
			           // The Default filter gets the fixed placeholder "DefaultSQL" instead of a
			           // converted clause, so it is never dropped as empty below.
			           if(filter.equals("Default")) {
			               //    ACIsPtr.DynRoleDN will be NULL in case of Default Filter
			               sqlFilter = "DefaultSQL";
			           } else {
			               if(entityName.equals("Account") || 
			                       entityName.equals("Service") ||
			                       entityName.equals("OrganizationalContainer") ||
			                       entityName.equals("Role") ||
			                       entityName.equals("Person")
			                    ){

                               // Cater for OrganizationalContainer/Role
							  if (entityName.equals("OrganizationalContainer") ||
							            entityName.equals("Role")){
                                  ObjectProfile objProfile = ProfileLocator.getProfileByClass(getTenantDN(), tempTargetClass);
								  String profileName = null;
								  // The Person profile is stored under the InetOrgPerson name in
								  // the reporting schema, so that name is what the converter and
								  // table lookup expect.
								  if(objProfile.getName().equalsIgnoreCase("Person")) {
								      profileName = "InetOrgPerson";
								  } else {
								      profileName = objProfile.getName();
								  }
								  
								  // Pass it to LDAPToSQL Token
								  if(SynchronizationHelper.isAllFilterAttribsMapped(profileName, filter, conn)) {
								      sqlFilter = LdaptosqlConverter.parseFilter(profileName,
					                          filter, conn);

								      // Join the entity table with the profile table on DN
                                      String profileTableName = getEntityTableName(
					                            profileName, conn);

								      String joinSql = "";
								      // The join ties the converted profile clause to the entity
								      // rows by DN; OrganizationalContainer rows use the table
								      // alias OrganizationalCont0.
								      if(entityName.equals("OrganizationalContainer")){
									     joinSql = " AND (OrganizationalCont0.DN = "+profileTableName+".DN)";
								      } else {
									     joinSql = " AND (Role.DN = "+profileTableName+".DN)";
								      }
								      sqlFilter = sqlFilter + joinSql;
								  }
							  }
							 else // Cater for Account/Service/Person
							  if(!SynchronizationHelper.isAllFilterAttribsMapped(entityName, filter,
				                        conn)) {
				                   ObjectProfile objProfile = ProfileLocator
					                    .getProfileByClass(getTenantDN(), tempTargetClass);
				                   String profileName = null;
				                   if(objProfile.getName().equalsIgnoreCase("Person")) {
					              profileName = "InetOrgPerson";
				                   } else {
					              profileName = objProfile.getName();
				                   }
				                   if(SynchronizationHelper.isAllFilterAttribsMapped(
					                    profileName, filter, conn)) {
					               sqlFilter = LdaptosqlConverter.parseFilter(profileName,
					                        filter, conn);
					
					               // Join the entity table with the profile table on DN
					                String profileTableName = getEntityTableName(
					                        profileName, conn);
					                String joinSql = " AND ("+entityName+".DN = "+profileTableName+".DN)";
					                sqlFilter = sqlFilter + joinSql;
				                   }
				               } else {
				                   sqlFilter = LdaptosqlConverter.parseFilter(entityName,
				                            filter, conn);
				               }
			               
			           } else {
			            
			               // Other entities: convert against the profile of the target class
						   
						    ObjectProfile objProfile = ProfileLocator
									.getProfileByClass(getTenantDN(), tempTargetClass);
							String profileName = null;
							if(objProfile.getName().equalsIgnoreCase("Person")) {
							    profileName = "InetOrgPerson";
							} else {
							    profileName = objProfile.getName();
							}
			            
						    if(SynchronizationHelper.isAllFilterAttribsMapped(
									profileName, filter, conn)) {
								sqlFilter = LdaptosqlConverter.parseFilter(profileName,
										filter, conn);
							} else {
								// Fall back to the category of the profile and join on DN
								String currentProfileCategory = getCategory(profileName);
								// erSystemUser has no category of its own here, so it is handled
								// as Account.
								if(tempTargetClass.equalsIgnoreCase("erSystemUser")) {
								    currentProfileCategory = "Account";
								}
								if(currentProfileCategory.equalsIgnoreCase("Account") ||
								        currentProfileCategory.equalsIgnoreCase("Service") ||
								        currentProfileCategory.equalsIgnoreCase("Person")) {
								    sqlFilter = LdaptosqlConverter.parseFilter(currentProfileCategory,
								            filter, conn);
								    // An empty conversion gets no join so it stays empty and is
								    // skipped by the check below.
								    if(!sqlFilter.equalsIgnoreCase("")) {
								        String profileTableName = getEntityTableName(
								                profileName, conn);
								        sqlFilter = sqlFilter + " AND ("+profileTableName+".DN = "+currentProfileCategory+".DN)";
								    }
								}
							}
			               
			           }
			       }
			    } catch(FilterParsingException e) {
			      //Log the filter that could not be parsed
			      filter = null; 
			      sqlFilter = "";
			      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			      messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			    }
			
			       traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod, "Get Filter From Map " + filter);
			
			       // Ignore all those filters who are empty
			       if ( sqlFilter.equalsIgnoreCase("")) {
			           traceLogger.text(Level.DEBUG_MID, CLASS_NAME, thisMethod, "Empty SQL Fragment found. Ignoring the filter ...");
			           continue;
			       }
			
			
			       // filter is non-null here because the parse failure path always leaves
			       // sqlFilter empty and continues first.
			       FilterAttributePermissions fap = tempap.getFilterAttributePermissions(filter);
		           gap = fap.getDAPermissions();
		           // Bitwise OR of the two flags: a non-zero result means the domain admin
		           // permissions for this filter are to be written.
		           daSkipDBEntry = gap.skipDBEntryST | gap.skipDBEntryS;
		           gap = fap.getSupPermissions();
		           supSkipDBEntry = gap.skipDBEntryST | gap.skipDBEntryS;
		           if (applySelf) {
		               gap = fap.getSelfPermissions();
		               skipDBEntry = (gap.skipDBEntryST | gap.skipDBEntryS);
		           }
		           boolean entryAddedToDB = false;
		
		           Iterator usersItr = users.iterator();
		           while (usersItr.hasNext()) {
			           SystemUserEntity systemUser = (SystemUserEntity) usersItr.next();
			           entryAddedToDB = processUser(oce, skipDBEntry, systemUser,
					            das, sups, attribsArr, daSkipDBEntry, supSkipDBEntry, fap, 
					            filter, sqlFilter,applySelf, applyOrgTree, populateClass, tempTargetClass, stmt);
			
			           // Only users that actually staged rows count toward the batch size.
			           if (entryAddedToDB)  i++;
			
					   // Execute the batch when the count reaches BatchSize
					   // or when the last user of the last target class is reached
			           if(i == batchSize || !(usersItr.hasNext() || itr.hasNext())) {
			               //Execute Statement explicitly
					       for(int j = 0; j < stmt.length ; j++){
					           // All three statements run together because processUser always adds
					           // to stmt[0], stmt[1] and stmt[2] together.
					           stmt[j].executeBatch();
					       }
					       // Reset the counter back to zero
			               i=0;
			           }
		           }
		       }
		    }
		
	}
        
    /**
     * Helper method for processing accessibility for each user, based on the
     * ACI generated using other rules.
     * @param systemUser
     * @param das
     * @param sups
     * @param attribsArr
     * @param populateClass
     * @param targetClass
     * @param sqlFilter
     * @param skipDBEntry 
     */
    private static boolean processUser(OrganizationalContainerEntity oce,
            int skipDBEntry,
    final SystemUserEntity systemUser, final Collection das, final Collection sups,
    final String[] attribsArr, final int daSkipDBEntry, final int supSkipDBEntry, 
    final FilterAttributePermissions ap,String filter, String sqlFilter,
    final boolean applySelf, final boolean applyOrgTree,
    final boolean populateClass, final String targetClass, final PreparedStatement[] stmt) throws
    SQLException, ModelCommunicationException,ObjectNotFoundException {
    	
    	String thisMethod ="processUser";
    	
    	boolean entryAddedToDB = false;
    	
    	GroupAttributesPermissions gap = null;
		Iterator grpsItr = null;

            String userDN = systemUser.getDistinguishedName().toString();
	        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
			"Checking for user ..." + userDN);
	
	        // Membership uses the collection's contains, so it depends on SystemUserEntity
	        // equality and not on the DN string.
	        boolean isDA = (das != null && das.contains(systemUser));
	        boolean isSup = (sups != null && sups.contains(systemUser));
			// skipDBEntry is a parameter copy, so widening it here does not affect the caller's
			// value for the next user.
			if (isDA)
				skipDBEntry = skipDBEntry | daSkipDBEntry;
			if (isSup)
				skipDBEntry = skipDBEntry | supSkipDBEntry;

			int numAttribs = attribsArr.length;
			int [] intArr = new int[numAttribs];
			Arrays.fill(intArr, 0);
			// Defaults to 0 when no attribute is called name, so the org tree grant then goes to
			// the first column.
			int nameAttribIdx = 0;
                        for(int i = 0; i < numAttribs; i++) {
                            if (attribsArr[i].equalsIgnoreCase("name")) {
                                nameAttribIdx = i;
                            }
                        }

      Collection roles = getSystemRoleNames(systemUser);
  	  grpsItr = roles.iterator();
  	  while (grpsItr.hasNext()) {
  	      SystemRoleEntity group = (SystemRoleEntity) grpsItr.next();
  	      // Role category 1 sets no flag; any other category marks the entry for writing when
  	      // applyOrgTree is set.
  	      int roleCategory = ((SystemRole) group.getDirectoryObject()).getCategory();
  	      
          // So if roleCategory eq 1 => roleCatCompare = 0, else 1
          int roleCatCompare = ((roleCategory == 1) ? 0 : 1); 
 
          gap = ap.getGroupPermissions(group.getDirectoryObject().getDistinguishedName());
      		// Roles with no permissions for this filter add nothing.
      		if (gap == null)
  		     continue;
    		skipDBEntry = skipDBEntry | (gap.skipDBEntryST | gap.skipDBEntryS);
    		if (applyOrgTree) {
                skipDBEntry = skipDBEntry | roleCatCompare;
                // For name attribute, always grant access when applyOrgTree is set
    		    intArr[nameAttribIdx] = intArr[nameAttribIdx] | 1;
    		}
    		// Assumes the group permission arrays are at least as long as attribsArr.
    		for (int i = 0; i < intArr.length; i++)
    		    intArr[i] = intArr[i] | (gap.groupPermissionsST[i] | gap.groupPermissionsS[i]);
  	  }

  	  traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "skipDBEntry before if = " + skipDBEntry);
			// Nothing is staged unless some principal kind (self, domain admin, supervisor or a
			// role) marked this user and filter as writable.
			if (skipDBEntry != 0) {
//        1st call: stage the ACIs
				if (isDA) {
					for (int i = 0; i < intArr.length; i++) {
						// Domain admin permissions are ORed on top of the group permissions, so
						// the first staged row combines both.
						intArr[i] = intArr[i] | (ap.getDAPermissions().groupPermissionsST[i] | ap.getDAPermissions().groupPermissionsS[i]);
					}
				}
				ACISynchronization.stageACIs(userDN, oce, intArr,
						stmt[0], populateClass, targetClass,filter, sqlFilter);
//        2nd call: stage the supervisor ACIs
				for (int i = 0; i < intArr.length; i++) {
					intArr[i] = ap.getSupPermissions().groupPermissionsST[i] | ap.getSupPermissions().groupPermissionsS[i];
				}
				ACISynchronization.stageSupervisorACIs(userDN, oce, intArr, isSup,
						stmt[1], populateClass, targetClass, filter, sqlFilter);
//        3rd call: stage the self ACIs
				if (applySelf) {
					for (int i = 0; i < intArr.length; i++) {
						intArr[i] =  ap.getSelfPermissions().groupPermissionsST[i] | ap.getSelfPermissions().groupPermissionsS[i];
					}
				} else {
					// With applySelf off, a self row of all zeros is still staged, so each user
					// keeps one row per statement.
					Arrays.fill(intArr, 0);	
				}
                ACISynchronization.stageACIs(userDN, oce, intArr,
                        stmt[2], populateClass, targetClass, filter, sqlFilter);

                entryAddedToDB = true;
			}//end if
            
       
        return entryAddedToDB;
    } //end method processUser

	/**
	 * Get the target class for a given entity or profile name.
	 * Profile name might be System-defined default or customized profile name.
	 * @param entityName
	 * @param tenantDN
	 * @return the custom class of the profile, or null
	 * @throws ModelCommunicationException
	 * @throws ModelIntegrityException
	 */
	public static String getTargetClass(String entityName, DistinguishedName tenantDN)
			throws ModelCommunicationException, ModelIntegrityException {
		String targetClass = null;
		ObjectProfile op = null;
        // "Person" itself yields null, while "InetOrgPerson" maps to the Person profile; callers
        // then get a map with all Person category profiles from getTargetClassMap.
        if (!entityName.equals("Person")) {
            if(entityName.equalsIgnoreCase("InetOrgPerson")) {
                op = ProfileLocator.getProfileByName(tenantDN, "Person");
            }else {
                op = ProfileLocator.getProfileByName(tenantDN, entityName);
            }
        }
		// An unknown profile name gives null, which makes getTargetClassMap search the category
		// instead.
		if (op != null) {
			targetClass = op.getCustomClass();
		}
		return targetClass;
	}

	/**
     * Returns a HashMap of Target Class names & their respective default attribute permissions
     * for the given entity.
     * [TargetClass1 = ,TargetClassN=] 
     */
    public static HashMap getTargetClassMap(String entityName, String targetClass, String[] columnNames, DistinguishedName tenantDN) throws
            ModelCommunicationException, ModelIntegrityException 
    {
    	// Every target gets its own AttributesPermissions since permissions are later set per
    	// target class; sharing one would mix targets.
    	AttributesPermissions ap = new AttributesPermissions("Default", columnNames);
        HashMap targetClassMap = new HashMap();
        targetClassMap.clear();
        // A known target class produces a one-entry map and skips all category searches.
        if (targetClass!=null) {
    		targetClassMap.put(targetClass, ap);
    	}else if (entityName.equals("OrganizationalContainer")) {
    		// get all profiles in ou, loc and sd
    		ObjectProfileSearch ops = new ObjectProfileSearch();
            Collection objProfiles = ops.getProfilesInCategory(tenantDN, "OrganizationUnit");
            Iterator itr = objProfiles.iterator();
            while (itr.hasNext()) {
                ObjectProfileEntity ope = (ObjectProfileEntity) itr.next();
        		ap = new AttributesPermissions("Default", columnNames);
                // Keys are custom classes, so two profiles with the same class collapse into one
                // entry.
                targetClassMap.put(ope.getProfile().getCustomClass(), ap);
            }
            objProfiles = ops.getProfilesInCategory(tenantDN, "Location");
            itr = objProfiles.iterator();
            while (itr.hasNext()) {
                ObjectProfileEntity ope = (ObjectProfileEntity) itr.next();
        		ap = new AttributesPermissions("Default", columnNames);
                targetClassMap.put(ope.getProfile().getCustomClass(), ap);
            }
    		ap = new AttributesPermissions("Default", columnNames);
            targetClassMap.put("SecurityDomain", ap);
    		ap = new AttributesPermissions("Default", columnNames);
            targetClassMap.put("erBPOrg", ap);
		}else if (entityName.equals("Role")) {
		    // get all dynamic roles too
		    ap = new AttributesPermissions("Default", columnNames);
		    targetClassMap.put("erRole",ap);
	        
	        ap = new AttributesPermissions("Default", columnNames);
		    targetClassMap.put("erDynamicRole",ap);
		} else {
    		ObjectProfileSearch ops = new ObjectProfileSearch();
            Collection objProfiles = ops.getProfilesInCategory(tenantDN, entityName);
            Iterator itr = objProfiles.iterator();
            while (itr.hasNext()) {
                ObjectProfileEntity ope = (ObjectProfileEntity) itr.next();
        			ap = new AttributesPermissions("Default", columnNames);
                    targetClassMap.put(ope.getProfile().getCustomClass(), ap);
            }
    		// System users are synchronized as Accounts, matching the erSystemUser handling in the
    		// filter conversion.
    		if(entityName.equals("Account")) {
    		    ap = new AttributesPermissions("Default", columnNames);
                targetClassMap.put("erSystemUser", ap);
    		}
            else if (entityName.equals("Service")) {
            	// add the ITIM service and hosted service classes too
        		ap = new AttributesPermissions("Default", columnNames);
                targetClassMap.put("erITIMService", ap);
        		ap = new AttributesPermissions("Default", columnNames);
                targetClassMap.put("erHostedService", ap);
            }
		}
        return targetClassMap;
    }

}
