package com.ibm.itim.apps.ejb.adhocreport;

import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.adhocreport.LdapException;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterConversionSQLException;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterParsingException;
import com.ibm.itim.adhocreport.util.ldaptosql.LdaptosqlConverter;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.organization.ProcessingErrorException;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.SearchResultsStatus;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.ProvisioningParameters;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicySearch;
import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.dataservices.result.CollectionSearchResults;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SynchronizationHelper {

	//-------------------------------------------------------------------------
	// External Use Methods
	//-------------------------------------------------------------------------
	/**
	 * Checks if a user with the DN is a system administrator.
	 *
	 * @param userDN The DN of the user to check
	 * @return True if the user is a system administrator, False otherwise.
	 */
	public static boolean isSystemAdministrator(DistinguishedName userDN) {
		// Lookup failures are logged and reported as false, so a missing or unreachable user
		// counts as a non-administrator.
		boolean retval = false;
		try {
			retval = isSystemAdmin(userDN);
		} catch (AppProcessingException ne) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isSystemAdministrator", ne, ne.getMessage());
		} catch (RemoteException re) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isSystemAdministrator", re, re.getMessage());
		}
		return retval;
	}

	/**
	 * <p>Gets a boolean value representing whether a user with a given distinguished name is a system administrator.</p>
	 *
	 * @param userDN The distinguished name of the user.
	 * @return <code>true</code> if the specified user is a system administrator.
	 */
	public static boolean isSystemAdmin(DistinguishedName userDN) throws RemoteException, AppProcessingException {
		boolean result = false;
		try {
			SystemUserSearch sysUserSearch = new SystemUserSearch();
			SystemUserEntity sysUser = sysUserSearch.lookup(userDN);
			result = sysUser.isSystemAdmin();
			return result;
		} catch (ModelCommunicationException mce) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isSystemAdmin", mce, mce.getMessage());
			throw new AppProcessingException(mce.getMessage());
		} catch (ModelIntegrityException mie) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isSystemAdmin", mie, mie.getMessage());
			throw new AppProcessingException(mie.getMessage());
		} catch (ObjectNotFoundException onfe) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isSystemAdmin", onfe, onfe.getMessage());
			throw new AppProcessingException(onfe.getMessage());
		}
	}

	public static DistinguishedName getPersonDN(DistinguishedName userDN) throws ApplicationException {
    	try {
    		SystemUserEntity systemUserEntity = getSystemUserEntity(userDN);
    		PersonEntity pEntity   =  systemUserEntity.getOwner();//Get Owner entity
    		// The owner's directory object is assumed to be a Person. Any other type fails this
    		// cast.
    		Person person =   (Person) pEntity.getDirectoryObject();//Get directory object --> your person
    		return person.getDistinguishedName();
    	} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPersonDN",  e, e.getMessage());
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } catch (ModelIntegrityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPersonDN",  e, e.getMessage());
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        }
    }

    private static SystemUserEntity getSystemUserEntity(DistinguishedName userDN) throws ApplicationException{
    	try {
			SystemUserSearch systemUserSearch = new SystemUserSearch();
			SystemUserEntity systemUserEntity = systemUserSearch.lookup(userDN);
			return systemUserEntity;
    	} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSystemUserEntity",  e, e.getMessage());
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSystemUserEntity", e, e.getMessage());
			// A missing user becomes a fixed USER_NOT_FOUND message, and the lookup exception
			// details are not carried over.
			throw new ApplicationException("com.ibm.itim.user.USER_NOT_FOUND");
        }
    }

	private static void deleteParsedEntitlementEntries(Connection conn) throws SQLException {
		Statement stmt = conn.createStatement();
		String sqlQuery = null;
		try {
			sqlQuery = "DELETE FROM Entitlement";
			stmt.executeUpdate(sqlQuery);
			sqlQuery = "DELETE FROM Entitlement_ProvisioningParams";
			stmt.executeUpdate(sqlQuery);
		}
		finally {
			DBConnectionManager.safeClose(stmt);
		}
		// This commit runs only if both deletes succeed. A failed delete propagates without
		// committing.
		conn.commit();
	}

	public static void populateParsedEntitlements(Connection conn) throws SQLException, LdapException {
		String thisMethod = "populateParsedEntitlements";
		// The previous contents of both tables are deleted and committed before the policy search
		// runs, so a failed search leaves the tables empty.
		deleteParsedEntitlementEntries(conn);
		SearchResults sr = null;
		try {
			PreparedStatement stmt = null;
			String sqlQuery;
			SearchParameters sp;
			ProvisioningPolicySearch pps = new ProvisioningPolicySearch();
			sp = new SearchParameters();
			// An empty filter is passed, so every provisioning policy under the logical context is
			// read.
			sr = pps.searchByFilter(getLogicalContext(), "", sp);
			SearchResultsIterator itr = sr.iterator();
			ProvisioningPolicyEntity ppe = null;
			ProvisioningPolicy pp = null;
			Collection entitlements = null;
			Iterator itrEntitlements = null;
			while (itr.hasNext()) {
				ppe = (ProvisioningPolicyEntity) itr.next();
				pp = (ProvisioningPolicy) ppe.getDirectoryObject();
				String dn = pp.getDistinguishedName().toString();
				entitlements = pp.getEntitlements();
				itrEntitlements = entitlements.iterator();
				Entitlement entitlement = null;
				while (itrEntitlements.hasNext()) {
					entitlement = (Entitlement) itrEntitlements.next();

					int type = entitlement.getType();
					long servTargetType = entitlement.getTarget().getTargetType();
					String servTargetName = entitlement.getTarget().getTargetName();
					String processDN = null;
					if (entitlement.getProcessDN() != null)
						processDN = entitlement.getProcessDN().toString();

					sqlQuery = "insert into Entitlement ";
					String colList = "(dn, type, servicetargettype";
					String valList = "(?, ?, ?";
					// Null target names and process DNs are stored as empty strings, so every
					// Entitlement row binds all five columns.
					if (servTargetName == null)
						servTargetName = "";
					if (processDN == null)
						processDN = "";
					colList = colList + ", servicetargetname, processDN)";
					valList = valList + ", ? , ?)";
					sqlQuery = sqlQuery + colList + " values " + valList;
					traceLogger.text(Level.DEBUG_MAX, "com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper", thisMethod, sqlQuery );
					stmt = conn.prepareStatement(sqlQuery);
					try {
						stmt.setString(1, dn);
						stmt.setString(2, Integer.toString(type));
						stmt.setString(3, Long.toString(servTargetType));
						stmt.setString(4, servTargetName);
						stmt.setString(5, processDN);
						stmt.executeUpdate();
					} finally {
						DBConnectionManager.safeClose(stmt);
					}

					ProvisioningParameters pParams = entitlement.getProvisioningParameters();
					if (pParams != null) {
						Collection params = null;
						params = pParams.getParameters();
						Iterator itrParams = params.iterator();
						ServiceAttributeParameter param = null;
						while (itrParams.hasNext()) {
							param = (ServiceAttributeParameter) itrParams.next();
							String paramName = param.getParameterName();
							int[] exprTypes = param.getExpressionTypes();
							int[] enforcements = param.getEnforcements();
							List paramValues = param.getParameterValues();
							Iterator itrValues = paramValues.iterator();
							Object val = null;
							String strval = null;
							int i = 0;
							// Each list value becomes one Entitlement_ProvisioningParams row.
							// Index i picks the matching enforcement and expression type, so both
							// arrays must be at least as long as the value list.
							while (itrValues.hasNext()) {
								try {
									sqlQuery = "insert into Entitlement_ProvisioningParams ";
									colList = "(dn, name";
									valList = "(?, ?";
									val = itrValues.next();
									// Only String values are inserted. Other value types insert
									// nothing, but i still advances so later String values keep
									// their array positions.
									if (val instanceof String) {
										strval = (String) val;
										colList = colList + ", attributevalue, enforcement, exprType)";
										valList = valList + ", ?, ?, ?)";
									sqlQuery = sqlQuery + colList + " values " + valList;
									traceLogger.text(Level.DEBUG_MAX, "com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper", thisMethod, sqlQuery);
									try {
										stmt = conn.prepareStatement(sqlQuery);
										try {
											stmt.setString(1, dn);
											stmt.setString(2, paramName);
											// The stored attribute value is cut to its first 255
											// characters before binding. For example, a
											// 300-character value keeps characters 0 to 254.
											if(strval.length() > 255){
												strval = strval.substring(0,255);
											}
                                            stmt.setString(3, strval);
											stmt.setString(4, Integer.toString(enforcements[i]));
											stmt.setString(5, Integer.toString(exprTypes[i]));
											stmt.executeUpdate();
										} finally {
											DBConnectionManager.safeClose(stmt);
										}
									} catch (SQLException sqle) {
										traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, sqle, sqle.getMessage());
										StandardExceptionParameters.logException(CLASS_NAME, thisMethod, sqle);
										DBConnectionManager.safeClose(stmt);
									}
								}
								} catch (ArrayIndexOutOfBoundsException aioobe) {
									traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, aioobe, aioobe.getMessage());
									StandardExceptionParameters.logException(CLASS_NAME, thisMethod, aioobe);
									break;
								}
								++i;
                            }
							paramValues.clear();
							paramValues = null;
						}
						params.clear();
						params = null;
					}
				}
			}
			sr.clear();
			sr = null;
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "populateParsedEntitlements", e, e.getMessage());
			throw new LdapException(e.getMessage());
		} finally {
			// The results are closed here only when the loop did not finish, because a normal
			// finish clears sr and sets it to null.
			if (sr != null) {
				sr.close();
			}
		}
	}

	public static Collection getChildren(DistinguishedName dn, Collection all) throws ModelCommunicationException {
		Collection conts = new Vector();
		Iterator itr = all.iterator();
		while (itr.hasNext()) {
			OrganizationalContainerEntity oce = (OrganizationalContainerEntity) itr.next();
			// Directory system entries are never treated as children. Containers with no parent DN
			// are also skipped.
			if (!(oce instanceof DirectorySystemEntity)) {
				DistinguishedName parentDN = null;
				try {
					parentDN = oce.getParentDN();
					if (parentDN != null ) {
						if (dn.equals(parentDN))
							conts.add(oce);
					}
				} catch (ModelIntegrityException mie) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getChildren", mie, mie.getMessage());
				}
			}
		}
		return conts;
	}

	/**
	 * This is a per-key clone of the map's AttributesPermissions values. Each key maps to
	 * ap.clone() rather than the original value.
	 */
	private static HashMap createClone(HashMap targetClassMap) {
		HashMap clone = new HashMap();
		Iterator itr = targetClassMap.keySet().iterator();
		String targetClass = null;
		AttributesPermissions ap = null;
		Object apNew = null;
		while (itr.hasNext()) {
			targetClass = (String) itr.next();
			ap = (AttributesPermissions) targetClassMap.get(targetClass);
			apNew = ap.clone();
			clone.put(targetClass, apNew);
		}
		return clone;
	}


	public static boolean isAllFilterAttribsMapped(
			String entityName, String ldapFilter, Connection conn
			) 	throws SQLException, FilterParsingException, FilterConversionSQLException
	{
		boolean allFilterAttribsMapped = true;
		HashMap filterAttribsMap;
		Vector filterAttributeNames = new Vector();

		filterAttribsMap = LdaptosqlConverter.getAttributes(entityName, ldapFilter, conn);
		// With no converted attributes for the entity, the filter counts as fully mapped and no
		// query is run.
		if(filterAttribsMap != null) {
			filterAttributeNames = (Vector) filterAttribsMap.get(entityName);
		}

		if (filterAttributeNames != null && !filterAttributeNames.isEmpty()) {
			PreparedStatement stmt = conn.prepareStatement(
					"SELECT ENTITY_COLUMN.ATTRIBUTE_NAME FROM ENTITY_COLUMN " +
					"WHERE ATTRIBUTE_NAME <> 'DN' " +
					"AND LOWER(ENTITY_NAME) = LOWER(?)"
					);
			stmt.setString(1, entityName);
			ResultSet rs = stmt.executeQuery();
			Vector dbAttributeNames = new Vector();
			while (rs.next()) {
				String dbAttribName;
				dbAttribName = rs.getString(1);
				// Column names are lowercased before the contains check, so filter attribute names
				// must also be lowercase to match.
				dbAttributeNames.add(dbAttribName.toLowerCase());
			}
			if(!dbAttributeNames.isEmpty()) {
				if(filterAttributeNames != null && !filterAttributeNames.isEmpty()) {
					Iterator filterAttributeNamesItr = filterAttributeNames.iterator();
					while(filterAttributeNamesItr.hasNext()) {
						String filterAttributeName = (String) filterAttributeNamesItr.next();
						if (!dbAttributeNames.contains(filterAttributeName)) {
							allFilterAttribsMapped = false;
							break;
						}
					}
				}
			} else {
				allFilterAttribsMapped = false;
			}
			// The statement and result set are closed only on the normal path. An exception from
			// the query skips these closes.
			DBConnectionManager.safeClose(rs);
			DBConnectionManager.safeClose(stmt);
		}

		return allFilterAttribsMapped;
	}

	private static SearchResults getOrganizationalContainerData(SearchRequest searchRequest, DistinguishedName tenantDN, int containerNum)
		throws LdapException, ProcessingErrorException {
		Collection results = new Vector();
		SearchResultsStatus status = new SearchResultsStatus();
		SearchResults searchResults = null;

		// Organizations are searched only when containerNum is 0. The other container categories
		// are always searched.
		if (containerNum == 0) {
			//	Search on Organization
			searchRequest.setObjectProfileName(null);
			searchRequest.setCategory("Organization");
			searchResults = fetchDirectoryData(searchRequest);
			// All categories share one status object, and their results are copied into a single
			// in-memory collection before each search is closed.
			results.addAll(searchResults.toCollection(status));
			searchResults.clear();
			searchResults.close();
		}
		//	Search on OrganizationalUnits
		Collection profiles = ProfileLocator.getProfileByCategory(tenantDN, "OrganizationUnit");
		Iterator itrProfiles = profiles.iterator();
		while (itrProfiles.hasNext()) {
			searchRequest.setObjectProfileName(((ObjectProfile) itrProfiles.next()).getName());
			searchRequest.setCategory("OrganizationUnit");
			searchResults = fetchDirectoryData(searchRequest);
			results.addAll(searchResults.toCollection(status));
			searchResults.clear();
			searchResults.close();
		}

		//	Search on Locations
		profiles = ProfileLocator.getProfileByCategory(tenantDN, "Location");
		itrProfiles = profiles.iterator();
		while (itrProfiles.hasNext()) {
			searchRequest.setObjectProfileName(((ObjectProfile) itrProfiles.next()).getName());
			searchRequest.setCategory("Location");
			searchResults = fetchDirectoryData(searchRequest);
			results.addAll(searchResults.toCollection(status));
			searchResults.clear();
			searchResults.close();
		}
		//	Search on BusinessPartnerOrganization
		searchRequest.setObjectProfileName(null);
		searchRequest.setCategory("BusinessPartnerOrganization");
		searchResults = fetchDirectoryData(searchRequest);
		results.addAll(searchResults.toCollection(status));
		searchResults.clear();
		searchResults.close();

		//	Search on SecurityDomain
		searchRequest.setObjectProfileName(null);
		searchRequest.setCategory("SecurityDomain");
		searchResults = fetchDirectoryData(searchRequest);
		results.addAll(searchResults.toCollection(status));
		searchResults.clear();
		searchResults.close();

		CollectionSearchResults collSearchResults  = new CollectionSearchResults(results);
		return collSearchResults;
	}

	private static PreparedStatement getParentPrepStmt(String entityName, ArrayList columns, boolean populateClass, Connection conn) throws SQLException {
		String thisMethod = "getParentPrepStmt";

		String entityTable = entityName;
		// The OrganizationalContainer entity is stored in a differently named table. Every other
		// entity name is used directly as the table name.
		if (entityName.equalsIgnoreCase("OrganizationalContainer"))
			entityTable = "OrganizationalCont0";

		String sqlQuery = "INSERT INTO " + entityTable + " ";
		String colList = " (DN, CONTAINERDN, SUPERVISOR";
		String valList = " (?, ?, ?";

		// When populateClass is set, TARGETCLASS becomes parameter 4, and column parameters start
		// at 5 instead of 4.
		if (populateClass) {
			colList = colList + ", TARGETCLASS";
			valList = valList + ", ?";
		}

		ColumnWrapper column = null;
		// Multi-valued columns are left out, so the placeholder order follows the single-valued
		// columns in list order. Callers must bind them in that order.
		for(int i = 0; i < columns.size(); i++) {
			column = (ColumnWrapper) columns.get(i);
			if (!column.isMultiValued()) {
				String str = column.getColumnName();
				colList = colList + ", " + str;
				valList = valList + ", ?";
			}
		}

		colList = colList + ") ";
		valList = valList + ") ";
		sqlQuery = sqlQuery + colList + " VALUES " + valList ;
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "sqlQuery = " + sqlQuery);
		PreparedStatement stmt = conn.prepareStatement(sqlQuery);
		return stmt;
	}

}
