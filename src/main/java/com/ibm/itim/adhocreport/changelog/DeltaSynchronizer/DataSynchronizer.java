/*
 * Copies directory entity changes into relational reporting tables. Each profile has a parent
 * table holding DN, container, supervisor and single-valued columns, plus one child table of (DN,
 * value) rows per multi-valued attribute, and staged categories get tables of the same kind.
 * prepareForSynchronization loads the tenant DN and the profile and category sets that every other
 * method reads, and updateIfRequired and reConfirm choose each entity's profile and mark the
 * attributes it needs. synchronizeChanges sorts the changes by operation and profile, then runs
 * the delete, update, insert and replace passes on one connection with auto-commit off. Each pass
 * consumes one contiguous run, returns where the next pass starts, and a single commit covers all
 * four.
 */
package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import com.ibm.itim.adhocreport.LdapException;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper;
import com.ibm.itim.common.AttributeDateValue;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.workflow.util.DateStringConverter;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.naming.NamingException;

/**
 * The fields below are filled by prepareForSynchronization and synchronizeChanges and then read by
 * every pass, so the methods depend on being called in that order on one instance.
 */
public class DataSynchronizer implements ChangeSynchronizer {

	/**
	 * Identifier handed to requiredForSync so attributes are flagged as needed by this
	 * synchronizer only; the constructor fixes it.
	 */
	protected byte m_SYNC_ID;
	/**
	 * Profiles whose tables this synchronizer fills. prepareForSynchronization loads it,
	 * updateIfRequired matches object classes against it, and deleteEntries walks it and checks it
	 * for a ProvisioningPolicy profile.
	 */
	protected Profiles stagedProfiles;
	/**
	 * Profiles used to find supervisor attribute names and as the fallback match in
	 * updateIfRequired; unlike the staged sets, synchronizationComplete does not clear it.
	 */
	protected Profiles otherProfiles;
	/**
	 * Maps a category name to its Category. A key being present means entries of that category
	 * also get category-table rows, which is why every pass checks containsKey before queuing
	 * entries.
	 */
	protected Map stagedCategories;
	/**
	 * Open only while synchronizeChanges runs, with auto-commit off; every SQL helper uses it, so
	 * they work only when called from within that method.
	 */
	protected Connection m_connect;
	/**
	 * Tenant base DN, used for ObjectProfile lookups through ProfileLocator and as the subtree
	 * root of the owned-service search.
	 */
	protected DistinguishedName m_tenantDN;
	/**
	 * Both searches start null and are reset to null by synchronizationComplete.
	 * updateCategoriesIfOwner creates them by catching the resulting NullPointerException and
	 * retrying once.
	 */
	protected ServiceSearch m_serviceSearch;
	protected AccountSearch m_accountSearch;

	private static final String CLASS_NAME = DataSynchronizer.class.getName();
	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(DataSynchronizer.class);

	public DataSynchronizer(byte syncId) {
		m_SYNC_ID = syncId;
	}

	/**
	 * Writes propagated owner data into one row of tableName: SUPERVISOR when supervisor is
	 * non-null, and CONTAINERDN when container is non-null. If pAttrs has an erparent attribute,
	 * its column gets the container too. Values are bound in the order they were appended, with
	 * the DN last. Example: supervisor s, container c and an erparent column P give UPDATE t SET
	 * SUPERVISOR = ?, CONTAINERDN = ?,P = ? WHERE DN = ?, bound to s, c, c, dn.
	 */
	protected void updateAdditionalInfo(String tableName,
			ProfileAttributes pAttrs, String supervisor, String container,
			String dn) throws SQLException {
		final String thisMethod = "updateAdditionalInfo";
		StringBuffer buff = new StringBuffer();
		List values = new ArrayList();
		if (supervisor != null) {
			buff.append("SUPERVISOR" + " = ?");
			values.add(supervisor);
		}
		if (container != null) {
			// A separator is needed only when SUPERVISOR was appended first.
			if (buff.length() > 0)
				buff.append(", ");
			buff.append("CONTAINERDN" + " = ?");
			values.add(container);
			ProfileAttribute pAttr = pAttrs
					.getByName("erparent");
			if (pAttr != null) {
				buff.append("," + pAttr.getColumnName() + " = ?");
				values.add(container);
			}
		}
		// The DN goes last because its placeholder is the last one in the statement; adding it
		// earlier would shift every bound value.
		values.add(dn);

		String sqlQuery = "UPDATE " + tableName + " SET "
				+ buff.toString() + " WHERE DN = ?";
		// Only the table and column names are concatenated; every value goes through a
		// placeholder.
		PreparedStatement stat = m_connect.prepareStatement(sqlQuery);
		try {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
					"Updating Category, Person : " + sqlQuery);

			for (int i = 0; i < values.size(); i++) {
				stat.setString(i + 1, (String) values.get(i));
			}
			stat.executeUpdate();
		} finally {
			// A close failure is only logged, so it cannot replace an exception thrown by the
			// update itself.
			try {
				stat.close();
			} catch (SQLException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						e, e.getMessage()
								+ " - Failed to close resource");
			}
		}
	}

	/**
	 * Fills ersupervisor on an account, system user or service entry from data read from its owner
	 * in LDAP, and for Account and SystemUser also erparent. Both are written as REPLACE updates
	 * on the entry's own attributes, so the insert, update and replace passes then read them like
	 * ordinary changes. With a null or empty owner DN the supervisor becomes empty, and for
	 * accounts the container does too. Example: if the owner's supervisorAttributeName holds X and
	 * its erparent holds Y, the account gets ersupervisor=X and erparent=Y.
	 */
	protected void updateAdditionalInfoForOwner(
			String supervisorAttributeName, UpdatedEntity entry, String ownerDn)
			throws SQLException, LdapException {
		final String thisMethod = "updateAdditionalInfoForOwner";
		Profile p = entry.getProfile();
		String container = null;
		String supervisor = null;
		String categoryName = p.getCategory();
		UpdatedAttributes attributes = entry.attributes();
		if (ownerDn == null || ownerDn.equals("")) {
			supervisor = "";
			if (categoryName.equalsIgnoreCase("Account")
					|| categoryName.equalsIgnoreCase("SystemUser")) {
				// Services keep container null, so this method never writes their erparent.
				container = "";
			}
		} else {
			String[] attrIds = { "erparent",
					supervisorAttributeName };
			LDAPObject ldapObj = null;
			LdapDao dao = null;
			try {
				// Only the two needed attributes are read. Any failure to read becomes an
				// LdapException carrying a message key, which aborts the calling pass.
				dao = new LdapDao();
				ldapObj = dao.read(ownerDn, attrIds);
			} catch (Exception e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						e, e.getMessage()
								+ " - Parent attribute in Account exist");
				throw new LdapException(
						"com.ibm.itim.adhocreport.LDAP_ERROR");
			} finally {
				// The DAO is closed whether or not the read succeeded; a close error is logged and
				// does not change the outcome of the read.
				if (dao != null) {
					try {
						dao.close();
					} catch (NamingException e) {
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
								thisMethod, e, e.getMessage()
										+ " - Error closing LdapDao");
					}
				}
			}
			try {
				// A missing supervisor attribute, or an ArrayIndexOutOfBoundsException while
				// reading its single value, leaves the supervisor empty rather than null, so a
				// REPLACE with an empty value is still written.
				AttributeValue av = ldapObj
						.getAttribute(supervisorAttributeName);
				if (av != null) {
					supervisor = av.getSingleValue().toString();
				} else {
					supervisor = "";
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						e, e.getMessage());
				supervisor = "";
			}
			if (categoryName.equalsIgnoreCase("Account")
					|| categoryName.equalsIgnoreCase("SystemUser")) {
				// Any exception while reading the owner's erparent gives an empty container
				// instead of failing.
				try {
					container = ldapObj.getAttribute("erparent")
							.getSingleValue().toString();
				} catch (Exception e) {
					container = "";
				}
			}
		}
		if (container != null) {
			// If the entry already has erparent, the existing attribute is reused, so this REPLACE
			// becomes one of its updates rather than a second attribute with the same name.
			UpdatedAttribute eAttr = new UpdatedAttribute(
					"erparent", false);

			try {
				eAttr = attributes.add(eAttr);
			} catch (KeyAlreadyExistException e) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, e
						.getMessage()
						+ " - Cannot add attr: " + eAttr.getName());
				eAttr = attributes.get("erparent");
			}
			eAttr.getUpdates().newUpdate(ValueOperation.REPLACE)
					.setValue(container);
			eAttr.attributeUpdated();
		}
		// ersupervisor is always written, even as an empty string, and always under that literal
		// name whatever supervisorAttributeName was. The passes read it back from ersupervisor
		// after calling this method.
		UpdatedAttribute eAttr = new UpdatedAttribute("ersupervisor", false);
		try {
			attributes.add(eAttr);
		} catch (KeyAlreadyExistException e) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, e
					.getMessage()
					+ " - Cannot add attr: " + eAttr.getName());
			eAttr = attributes.get("ersupervisor");
		}
		eAttr.getUpdates().newUpdate(ValueOperation.REPLACE).setValue(
				supervisor);
		eAttr.attributeUpdated();
	}

	/**
	 * Pushes a changed supervisor and container from an owner entry to the rows of the objects it
	 * owns, in three passes. SystemUser objects get both values. Account objects get only the
	 * supervisor, because container is passed as null. Services get both, but only when supervisor
	 * is non-null. In each pass, every owned object updates the category table when that category
	 * is staged, and the first staged profile whose custom class is among its object classes.
	 */
	protected void updateCategoriesIfOwner(UpdatedEntity entry,
			String supervisor, String container) throws SQLException,
			ModelCommunicationException, ObjectNotFoundException,
			PartialResultsException {
		final String thisMethod = "updateCategoriesIfOwner";
		// A staged category and staged profiles of that category are independent; either one is
		// enough for the pass to run.
		Category catMapped = (Category) stagedCategories.get("SystemUser");

		Collection accountProfiles = stagedProfiles
				.getProfilesOfCategory("SystemUser");

		if (accountProfiles.size() > 0 || catMapped != null) {
			Collection accountsOfUser = null;
			// A NullPointerException from the search, such as the one raised while m_accountSearch
			// is still null, is retried once with a new AccountSearch; a second failure
			// propagates.
			try {
				accountsOfUser = m_accountSearch
						.searchByOwner(new DistinguishedName(entry.getDN()));
			} catch (NullPointerException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						e, e.getMessage()
								+ " - Account search error, retrying search..");
				m_accountSearch = new AccountSearch();
				accountsOfUser = m_accountSearch
						.searchByOwner(new DistinguishedName(entry.getDN()));
			}
			if (accountsOfUser.size() > 0) {
				Iterator accountItr = accountsOfUser.iterator();
				while (accountItr.hasNext()) {
					DirectoryObjectEntity dObjEntity = (DirectoryObjectEntity) accountItr
							.next();
					DistinguishedName dn = dObjEntity.getDistinguishedName();
					DirectoryObject dObj = dObjEntity.getDirectoryObject();
					Collection objClasses = dObj.getObjectClasses();
					if (catMapped != null) {
						updateAdditionalInfo(catMapped.getTableName(),
								catMapped.getAttributes(), supervisor,
								container, dn.toString());
					}
					Iterator itr = accountProfiles.iterator();
					while (itr.hasNext()) {
						Profile p = (Profile) itr.next();
						// Profiles are tried in iteration order, and the break after the first
						// match means each owned object updates at most one profile table besides
						// the category table.
						if (objClasses.contains(p.getCustomClass())) {
							updateAdditionalInfo(p.getTableName(), p
									.getAttributes(), supervisor, container,
									dn.toString());
							break;
						}
					}
				}
			}
		}
		// Account pass: the container is passed as null to updateAdditionalInfo, so CONTAINERDN
		// and any erparent column of account rows stay unchanged.
		catMapped = (Category) stagedCategories.get("Account");

		accountProfiles = stagedProfiles.getProfilesOfCategory("Account");

		if (accountProfiles.size() > 0 || catMapped != null) {
			Collection accountsOfUser = null;
			try {
				accountsOfUser = m_accountSearch
						.searchByOwner(new DistinguishedName(entry.getDN()));
			} catch (NullPointerException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						e, e.getMessage()
								+ " - Account search error, retrying search..");
				m_accountSearch = new AccountSearch();
				accountsOfUser = m_accountSearch
						.searchByOwner(new DistinguishedName(entry.getDN()));
			}
			if (accountsOfUser.size() > 0) {
				Iterator accountItr = accountsOfUser.iterator();
				while (accountItr.hasNext()) {
					DirectoryObjectEntity dObjEntity = (DirectoryObjectEntity) accountItr
							.next();
					DistinguishedName dn = dObjEntity.getDistinguishedName();
					DirectoryObject dObj = dObjEntity.getDirectoryObject();
					Collection objClasses = dObj.getObjectClasses();
					if (catMapped != null) {
						updateAdditionalInfo(catMapped.getTableName(),
								catMapped.getAttributes(), supervisor, null, dn
										.toString());
					}
					Iterator itr = accountProfiles.iterator();
					while (itr.hasNext()) {
						Profile p = (Profile) itr.next();
						if (objClasses.contains(p.getCustomClass())) {
							updateAdditionalInfo(p.getTableName(), p
									.getAttributes(), supervisor, null, dn
									.toString());
							break;
						}
					}
				}
			}
		}
		// Service pass: services are found by an LDAP filter on their owner attribute rather than
		// through AccountSearch.
		catMapped = (Category) stagedCategories.get("Service");
		Collection serviceProfiles = stagedProfiles
				.getProfilesOfCategory("Service");
		if (supervisor != null
				&& (serviceProfiles.size() > 0 || catMapped != null)) {
			SearchResults sResult = null;
			ArrayList attrs = new ArrayList();
			// Only objectclass is fetched, because the loop needs nothing but the class list for
			// profile matching.
			attrs.add("objectclass");
			SearchParameters sp = new SearchParameters();
			sp.setScope(SearchParameters.SUBTREE_SCOPE);
			sp.setAttributes(attrs);
			// The owner DN is placed into the filter text unchanged, and the search covers the
			// whole subtree under the tenant DN.
			String filter = "(" + "owner" + "=" + entry.getDN() + ")";
			try {
				try {
					sResult = m_serviceSearch.searchByFilter(
							new CompoundDN(m_tenantDN), filter, sp);
				} catch (NullPointerException e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
							thisMethod, e, e.getMessage()
									+ " - Service search error, retrying search..");
					m_serviceSearch = new ServiceSearch();
					sResult = m_serviceSearch.searchByFilter(
							new CompoundDN(m_tenantDN), filter, sp);
				}
				SearchResultsIterator accountItr = sResult.iterator();
				while (accountItr.hasNext()) {
					ServiceEntity entity = (ServiceEntity)accountItr.next();
					DirectoryObject dObj = entity.getDirectoryObject();
					DistinguishedName dn = dObj.getDistinguishedName();
					// Object classes come from the objectclass attribute values here, whereas the
					// account passes use getObjectClasses.
					Collection objClasses = dObj.getAttribute("objectclass").getValues();
					if (catMapped != null) {
						updateAdditionalInfo(catMapped.getTableName(),
								catMapped.getAttributes(), supervisor,
								container, dn.toString());
					}
					Iterator itr = serviceProfiles.iterator();
					while (itr.hasNext()) {
						Profile p = (Profile) itr.next();
						if (objClasses.contains(p.getCustomClass())) {
							updateAdditionalInfo(p.getTableName(), p
									.getAttributes(), supervisor, container,
									dn.toString());
							break;
						}
					}
				}
			} finally {
				// The results are closed even when an update fails part way through the loop.
				if (sResult != null) {
					sResult.close();
				}
			}
		}
	}

	/**
	 * Chooses the supervisor attribute for a profile by its category. Person profiles use the LDAP
	 * name of their attribute named ersupervisor, and BPPerson profiles the LDAP name of the one
	 * named ersponsor. Every other category gets the literal ersupervisor. The Person and BPPerson
	 * cases expect the profile to exist in otherProfiles with that attribute.
	 */
	private String getSupervisorLdapName(String profileName, String category) {
		if (category.equalsIgnoreCase("Person"))
			return otherProfiles.getByName(profileName).getAttributes()
					.getByName("ersupervisor").getLdapName();
		else if (category.equalsIgnoreCase("BPPerson"))
			return otherProfiles.getByName(profileName).getAttributes()
					.getByName("ersponsor").getLdapName();
		else
			return "ersupervisor";
	}

	private String getSupervisorLdapName(String dn) throws NamingException,
			LdapException {
		// Looks up the object classes of the given DN to find its profile,
		// then picks the supervisor attribute name from the profile's category
		Collection objectClasses = DirectoryUtility.getObjectClassOf(dn);
		// Unlike the name-based overload, this one returns null when no other profile matches the
		// classes or the match is neither Person nor BPPerson; callers then fall back to
		// ersupervisor or pass the null on.
		Profile p = otherProfiles.getByClass(objectClasses);
		if (p != null) {
			if (p.getCategory().equalsIgnoreCase("Person"))
				return p.getAttributes().getByName("ersupervisor")
						.getLdapName();
			else if (p.getCategory().equalsIgnoreCase("BPPerson"))
				return p.getAttributes().getByName("ersponsor")
						.getLdapName();
		}
		return null;
	}

	/**
	 * Handles the run of ADD changes starting at fromIndex and returns the index of the first
	 * change that is not an ADD, which is where replaceEntries starts. Because changes are grouped
	 * by profile, insert statements are fetched once per profile run. Each row binds DN,
	 * container, supervisor and the single-valued attributes, followed by child-table rows for the
	 * multi-valued ones. Staged-category entries are queued and inserted whenever the profile
	 * changes and once more at the end.
	 */
	protected int insertEntries(UpdatedEntity[] changes, int fromIndex)
			throws SQLException, LdapException, NamingException {
		final String thisMethod = "insertEntries";
		PreparedStatement parentStatement = null;
		ArrayList childStatements = new ArrayList();
		String categoryName = null;
		Profile p = null;

		List mProfileAttrs = null;
		List sProfileAttrs = null;
		UpdatedAttributes attributes = null;
		String pSupervisorAttributeName = null;
		boolean toBeSyncdForCategory = false;
		ArrayList categoryUpdates = new ArrayList();

		int updatesLength = changes.length;
		int updatesIndex = fromIndex;
		for (updatesIndex = fromIndex; updatesIndex < updatesLength; updatesIndex++) {
			UpdatedEntity entry = changes[updatesIndex];

			// The run ends at the first change of another operation; the sort puts all changes of
			// one operation next to each other.
			if (entry.getOperation() != EntityOperation.ADD)
				break;
			String dn = entry.getDN();
			Profile newProfile = entry.getProfile();

			// Profiles are compared by reference. A new run begins whenever the entry's Profile
			// object differs from the previous one, which relies on the sort keeping entries of
			// one profile adjacent.
			if (newProfile != p) {
				parentStatement = null;
				childStatements.clear();

				// The pending category entries belong to the previous profile, so they are flushed
				// with the old categoryName and p before either is reassigned.
				if (toBeSyncdForCategory == true && categoryUpdates.size() > 0) {
					insertEntriesInCategory(categoryUpdates,
							(Category) stagedCategories.get(categoryName), p);
					categoryUpdates.clear();
				}
				p = newProfile;
				categoryName = p.getCategory();
				// Unmapped profiles get no statements: their entries can still reach the category
				// table through categoryUpdates, but they get no profile row.
				if (p.isMapped()) {
					parentStatement = ProfileAttributeCache
							.getProfileInsertStatement(p);
					sProfileAttrs = p.getAttributes()
							.getSingleValuedAttributeList();
					mProfileAttrs = p.getAttributes()
							.getMultiValuedAttributeList();

					// childStatements holds one insert statement per multi-valued attribute, in
					// the same order as mProfileAttrs; insertInChildTable pairs them by index.
					int size = mProfileAttrs.size();
					for (int index = 0; index < size; index++) {
						childStatements
								.add(ProfileAttributeCache
										.getAttributeInsertStatement((ProfileAttribute) mProfileAttrs
												.get(index)));
					}
				}
				if (stagedCategories.containsKey(categoryName)) {
					toBeSyncdForCategory = true;
				} else {
					toBeSyncdForCategory = false;
				}
				// Computed once per profile run; the owner branch below may overwrite it while
				// handling an entry.
				pSupervisorAttributeName = getSupervisorLdapName(p.getName(),
						categoryName);
			}
			// Entries are queued for the category before the profile insert, so they stay queued
			// even if that insert fails.
			if (toBeSyncdForCategory == true) {
				categoryUpdates.add(entry);
			}
			attributes = entry.attributes();

			String container = null;

			String supervisor = null;
			UpdatedAttribute eAttr;
			// keep populating supervisor info
			if (categoryName.equalsIgnoreCase("Service")
					|| ((categoryName.equalsIgnoreCase("Account") || categoryName
							.equalsIgnoreCase("SystemUser")) && dn
							.indexOf("ou=orphans") < 0)) {
				// Services, and accounts or system users whose DN does not contain ou=orphans,
				// take supervisor and container from their owner. A changed owner attribute
				// triggers an LDAP read of the owner, which rewrites erparent and ersupervisor on
				// the entry.
				UpdatedAttribute eAttr1 = null;
				if ((eAttr1 = attributes.get("owner")) != null) {
					if (eAttr1.isUpdated()) {
						String ownerDn = null;
						ValueUpdate vUpdate = eAttr1.getUpdates()
								.getSingleUpdate();
						// An IGNORE operation leaves the owner data as it is. Any other operation,
						// including one with an empty owner, goes through
						// updateAdditionalInfoForOwner.
						if (vUpdate.getOperation() != ValueOperation.IGNORE) {
							ownerDn = (String) vUpdate.getSingleValue();
							if (ownerDn != null && !ownerDn.equals("")) {
								try {
									// The owner's profile decides which of its attributes holds
									// the supervisor. If the owner cannot be resolved, ownerDn
									// becomes null and the entry gets an empty supervisor instead
									// of failing the pass.
									pSupervisorAttributeName = getSupervisorLdapName(ownerDn);
								} catch (Exception e) {
									// owner could not be resolved
									ownerDn = null;
								}
							}
							updateAdditionalInfoForOwner(
									pSupervisorAttributeName, entry, ownerDn);
						}
					}
				}

				// Read after the owner step, so the erparent value that step wrote is the one
				// picked up.
				eAttr1 = attributes.get("erparent");
				if (eAttr1 != null) {
					if (eAttr1.isUpdated()) {
						container = (String) eAttr1.getUpdates()
								.getSingleUpdate().getSingleValue();
					}
				}
				// When no supervisor attribute name is known, the literal ersupervisor attribute
				// is used.
				if (pSupervisorAttributeName != null) {
					eAttr1 = attributes.get(pSupervisorAttributeName);
				} else {
					eAttr1 = attributes.get("ersupervisor");
				}
				if (eAttr1 != null) {
					if (eAttr1.isUpdated()) {
						supervisor = (String) eAttr1.getUpdates()
								.getSingleUpdate().getSingleValue();
					}
				}
			}
			else
			{
			// Other categories, and orphaned accounts, take container and supervisor straight from
			// their own change, and only from ADD or REPLACE. Anything else leaves them null, and
			// null is stored as an empty string.
			if (((eAttr = attributes.get("erparent")) != null)) {
				if (eAttr.isUpdated()) {
					ValueUpdate vUpdate = eAttr.getUpdates().getSingleUpdate();
					switch (vUpdate.getOperation().getOperationId()) {
					case ValueOperation.ADD_ID:
					case ValueOperation.REPLACE_ID:
						container = (String) vUpdate.getSingleValue();
						break;
					default:
						break;
					}
				}
			}

			if (pSupervisorAttributeName != null) {
				if ((eAttr = attributes
						.get(pSupervisorAttributeName)) != null) {
					if (eAttr.isUpdated()) {
						ValueUpdate vUpdate = eAttr.getUpdates()
								.getSingleUpdate();
						switch (vUpdate.getOperation().getOperationId()) {
						case ValueOperation.ADD_ID:
						case ValueOperation.REPLACE_ID:
							supervisor = (String) vUpdate.getSingleValue();
							break;
						default:
							break;
						}
					}
				}
			}
			}
			// Parent row parameters: 1 is the DN, 2 the container and 3 the supervisor, with null
			// stored as an empty string.
			if (p.isMapped()) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Inserting entry-"
						+ dn + ", Profile-" + p.getName());
				parentStatement.setString(1, dn);
				parentStatement.setString(2,
						(container != null ? container : ""));
				parentStatement.setString(3,
						(supervisor != null ? supervisor : ""));

				// Single-valued attributes are bound from parameter 4 in list order; for example,
				// with the list [cn, sn], cn goes to 4 and sn to 5.
				int size = sProfileAttrs.size();
				for (int index = 0; index < size; index++) {
					String val;
					ProfileAttribute pAttr = (ProfileAttribute) sProfileAttrs
							.get(index);
					eAttr = attributes
							.get(pAttr.getLdapName());
					// The servicetype column always holds the profile name, whatever the change
					// contains.
					if (pAttr.getColumnName().equals("servicetype")) {
						val = p.getName();
					} else if (eAttr != null && eAttr.isUpdated()) {
						ValueUpdate vUpdate = eAttr.getUpdates()
								.getSingleUpdate();
						switch (vUpdate.getOperation().getOperationId()) {
						case ValueOperation.ADD_ID:
						case ValueOperation.REPLACE_ID:
							Object valObj = vUpdate.getSingleValue();
							val = (valObj != null ? valObj.toString() : "");
							// The five timestamp attributes are converted through
							// AttributeDateValue and DateStringConverter before storage; all other
							// attributes are stored in their string form.
							if ((pAttr.getLdapName().equalsIgnoreCase("erlastaccessdate"))
							||
							(pAttr.getLdapName().equalsIgnoreCase("erlastmodifiedtime"))
							||
							(pAttr.getLdapName().equalsIgnoreCase("erlaststatuschangedate"))
							||
							(pAttr.getLdapName().equalsIgnoreCase("erpswdlastchanged"))
							||
							(pAttr.getLdapName().equalsIgnoreCase("ercreatedate"))
							) {
								//date formatting
								AttributeDateValue attributeDate= new AttributeDateValue(val, false);
								String date = DateStringConverter.dateToString(attributeDate);
								val = date;
                            }
							// Values are cut to their first 255 characters, so a 300-character
							// value keeps characters 0 to 254.
							if(val.length() > 255)
									val = val.substring(0, 255);
							break;
						// Operations other than ADD and REPLACE store an empty value.
						default:
							val = "";
						}
					} else if (eAttr == null) {
						// Default values for compliance and status attributes
						if (pAttr.getLdapName().equalsIgnoreCase("eraccountcompliance")) {
							val = "1";
						} else if (pAttr.getLdapName().equalsIgnoreCase("eraccountstatus")) {
							val = "0";
						} else {
							val = "";
						}
					} else {
						// An attribute that is on the entry but not marked updated is stored as
						// empty, without the defaults an absent attribute gets.
						val = "";
					}
					parentStatement.setString(index + 4, val);
				}
				try {
					// A failed insert is taken to mean the DN already exists. The error is logged,
					// and continue skips this entry's child rows, while the entry stays queued for
					// its category.
					parentStatement.executeUpdate();
				} catch (SQLException e) {
					// Assume the entry is already present in DB
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
							thisMethod, e, e.getMessage()
									+ " - Ignoring exception"
									+ "assuming that dn: " + dn
									+ " already present in DB");
					continue;
				}
				// isCat is false, so child rows use the profile's own LDAP attribute names without
				// remapping.
				insertInChildTable(dn, p.getName(), attributes,
						mProfileAttrs, childStatements, p, false);
			}
		}

		// Final flush for the last profile run. toBeSyncdForCategory only becomes true after p is
		// set, so p is non-null here.
		if (toBeSyncdForCategory == true && categoryUpdates.size() > 0) {
			insertEntriesInCategory(categoryUpdates,
					(Category) stagedCategories.get(p.getCategory()), p);
			categoryUpdates.clear();
		}
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "INSERTED ENTRIES from update index "
				+ fromIndex + " Upto index " + (updatesIndex - 1));
		// updatesIndex is the first index not handled, or changes.length when the run reached the
		// end of the array.
		return updatesIndex;
	}

	/**
	 * Rewrites every multi-valued attribute of a replaced entry. For each attribute, all rows for
	 * the DN are deleted, then each current value is inserted, or one placeholder row when there
	 * is none. The placeholder is empty, except for the owner attribute when entityName is
	 * Service, where it is DUMMYDN, so each DN keeps a row in every child table. childInsertStats
	 * and childDeleteStats must be index-aligned with mProfileAttrs.
	 */
	private void replaceInChildTable(String dn, String entityName,
			UpdatedAttributes attributes, List mProfileAttrs,
			ArrayList childInsertStats, ArrayList childDeleteStats)
			throws SQLException {
		final String thisMethod = "replaceInChildTable";

		int size = mProfileAttrs.size();
		for (int index = 0; index < size; index++) {
			PreparedStatement stat = (PreparedStatement) childInsertStats
					.get(index);
			PreparedStatement delStat = (PreparedStatement) childDeleteStats
					.get(index);

			// Delete existing entries for DN
			delStat.setString(1, dn);
			// A failed delete is only logged, and the inserts for that attribute still run.
			try {
				delStat.executeUpdate();
			} catch (SQLException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						e, e.getMessage()
								+ " - Ignoring exception, "
								+ "assuming entry for dn: " + dn
								+ " exists in DB");
			}

			String attrName = ((ProfileAttribute) mProfileAttrs.get(index))
					.getLdapName();
			UpdatedAttribute eAttr = attributes
					.get(attrName);
			if (eAttr != null && eAttr.isUpdated()) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Update Attribute-"+ eAttr.getName()+ ", of entry-"+ dn);
				ValueUpdate vUpdate = eAttr.getUpdates().getSingleUpdate();
				if (vUpdate != null) {
					Collection vCol = vUpdate.getValues();
					// Each value becomes one batched (DN, value) row cut to 255 characters, and
					// the batch runs once per attribute.
					if (vCol != null && vCol.size() > 0) {
						Iterator vColItr = vCol.iterator();
						while (vColItr.hasNext()) {
							String val = vColItr.next().toString();
							if (val.length() > 255)
								val = val.substring(0, 255);
							stat.setString(1, dn);
							stat.setString(2, val);
							stat.addBatch();
						}
						stat.executeBatch();
					} else {
						// An update that carries no values still writes the placeholder row, as do
						// the no-update and absent-attribute cases below.
						String value = "";
						if (entityName.equalsIgnoreCase("Service")
								&& (attrName.equalsIgnoreCase("owner"))) {
							value = "DUMMYDN";
						}
						stat.setString(1, dn);
						stat.setString(2, value);
						stat.executeUpdate();
					}
				} else {
					String value = "";
					if (entityName.equalsIgnoreCase("Service")
							&& (attrName.equalsIgnoreCase("owner"))) {
						value = "DUMMYDN";
					}
					stat.setString(1, dn);
					stat.setString(2, value);
					stat.executeUpdate();
				}

			} else {
				String value = "";
				if (entityName.equalsIgnoreCase("Service")
						&& (attrName.equalsIgnoreCase("owner"))) {
					value = "DUMMYDN";
				}
				stat.setString(1, dn);
				stat.setString(2, value);
				stat.executeUpdate();
			}
		}
	}

	/**
	 * Inserts child rows for a new entry's multi-valued attributes: one batched row per value, or
	 * one placeholder row when the attribute is absent, unchanged or has no values. For category
	 * tables (isCat true), attribute names go through the ObjectProfile attribute map, with
	 * InetOrgPerson looked up as Person; profile tables use the LDAP names as they are. Statements
	 * are taken from childStatements by index, so its order must match mProfileAttrs.
	 */
	private void insertInChildTable(String dn, String entityName,
			UpdatedAttributes attributes, List mProfileAttrs,
			ArrayList childStatements, Profile p, boolean isCat)
			throws SQLException {
		final String thisMethod = "insertInChildTable";
		ObjectProfile op = null;
		if (isCat){
			if(p.getName().equalsIgnoreCase("InetOrgPerson"))
				op = ProfileLocator.getProfileByName(m_tenantDN,"Person");
			else
				op = ProfileLocator.getProfileByName(m_tenantDN,p.getName());	
		}
		Map attributeMap = null;

		if (op != null){
			attributeMap = op.getAttributeMap();
		}
			
		int size = mProfileAttrs.size();
		for (int index = 0; index < size; index++) {
			PreparedStatement stat = (PreparedStatement) childStatements
					.get(index);
			ProfileAttribute pAttr = (ProfileAttribute) mProfileAttrs
					.get(index);
			String attrName = pAttr.getLdapName();
			// A mapped name replaces the category's LDAP name only when the map has an entry for
			// it; otherwise the assignment of null is undone by restoring the original name.
			if (attributeMap != null){
			    if((attrName=(String)attributeMap.get(attrName))==null)
				attrName = pAttr.getLdapName();
			}
			UpdatedAttribute eAttr = attributes
					.get(attrName);
			if (eAttr != null && eAttr.isUpdated()) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
						"Insert Attribute-" + eAttr.getName() + ", of entry-"
								+ dn);
				ValueUpdate vUpdate = eAttr.getUpdates().getSingleUpdate();
				if (vUpdate != null) {
					Collection vCol = vUpdate.getValues();
					if (vCol != null && vCol.size() > 0) {
						Iterator vColItr = vCol.iterator();
						while (vColItr.hasNext()) {
							String val = vColItr.next().toString();
							if (val.length() > 255)
								val = val.substring(0, 255);
							stat.setString(1, dn);
							stat.setString(2, val);
							stat.addBatch();
						}
						stat.executeBatch();
					} else {
						// An update with no values writes an empty string here; DUMMYDN is used
						// for a Service owner only in the absent or unchanged case below.
						stat.setString(1, dn);
						stat.setString(2, "");
						stat.executeUpdate();
					}
				} else {
					stat.setString(1, dn);
					stat.setString(2, "");
					stat.executeUpdate();
				}

			} else {
				String value = "";
				if (entityName.equalsIgnoreCase("Service")
						&& (attrName.equalsIgnoreCase("owner"))) {
					value = "DUMMYDN";
				}
				stat.setString(1, dn);
				stat.setString(2, value);
				stat.executeUpdate();
			}
		}
	}

	/**
	 * Applies queued MODIFY entries to a category table with literal UPDATE statements run on one
	 * Statement, then updates the category's child tables with name remapping. If the first SQL
	 * fails, getParsedUpdateSQLString builds it again and it runs once more; a second failure
	 * propagates and ends the update pass.
	 */
	protected void updateEntriesInCategory(Collection entries, Category cat,
			Profile p) throws SQLException {
		final String thisMethod = "updateEntriesInCategory";
		Statement parentStatement = m_connect.createStatement();
		try {
			Iterator itr = entries.iterator();
			while (itr.hasNext()) {
				UpdatedEntity entry = (UpdatedEntity) itr.next();
				String dn = entry.getDN();
				try {
					String parentSQLUpdate = getUpdateSQLString(entry, cat, p);
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Update Category entry-"
							+ dn + ", of category-" + cat.getName());
					// if there is something to exec, exec
					if (parentSQLUpdate != null)
						parentStatement.executeUpdate(parentSQLUpdate);
				} catch (SQLException e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
							thisMethod, e, e.getMessage()
									+ "Failed update, retyring..");
					String parentSQLUpdate = getParsedUpdateSQLString(entry,
							cat, p);
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Update Category entry(with ')-"
							+ dn + ", of category-" + cat.getName());
					// if there is something to exec, exec
					if (parentSQLUpdate != null)
						parentStatement.executeUpdate(parentSQLUpdate);
				}
				// Child tables are updated even when the parent SQL was null, because multi-valued
				// changes never appear in the parent statement.
				updateChildTable(dn, cat.getName(), entry.attributes(), cat
						.getAttributes().getMultiValuedAttributeList(), p, true);
			}
		} finally {
			try {
				parentStatement.close();
			} catch (SQLException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						e, e.getMessage()
								+ " - Failed to close resource");
			}
		}
	}

	/**
	 * Inserts queued ADD entries into a category table. Parameters are 1 the DN, 2 the container
	 * from erparent, 3 the supervisor, 4 the custom class of the entry's own profile, and from 5
	 * the single-valued category attributes. The ObjectProfile attribute map of p renames
	 * attributes before they are read from the entry. For OrganizationalContainer, the name column
	 * is filled from ou, l or o depending on the profile.
	 */
	protected void insertEntriesInCategory(Collection entries, Category cat,
			Profile p) throws SQLException {
		final String thisMethod = "insertEntriesInCategory";

		// Returning early on an empty batch avoids the ObjectProfile lookup and the statement
		// setup.
		if (entries.size() < 1) {
			return;
		}
		PreparedStatement parentStatement = null; // category table
		ArrayList childStatements = new ArrayList(); // one per multi-valued attribute

		List mProfileAttrs = null;
		List sProfileAttrs = null;
		UpdatedAttributes attributes = null;
		ObjectProfile op = null;
		// InetOrgPerson entries use the Person object profile's attribute map.
		if(p.getName().equalsIgnoreCase("InetOrgPerson"))
			op = ProfileLocator.getProfileByName(m_tenantDN,"Person");
		else
			op = ProfileLocator.getProfileByName(m_tenantDN,p.getName());
		Map attributeMap = op.getAttributeMap();

		parentStatement = ProfileAttributeCache.getCategoryInsertStatement(cat);
		sProfileAttrs = cat.getAttributes().getSingleValuedAttributeList();
		mProfileAttrs = cat.getAttributes().getMultiValuedAttributeList();

		// One child insert statement per multi-valued category attribute, kept in the order of
		// mProfileAttrs for insertInChildTable.
		int size = mProfileAttrs.size();
		for (int index = 0; index < size; index++) {
			childStatements.add(ProfileAttributeCache
					.getAttributeInsertStatement((ProfileAttribute) mProfileAttrs
							.get(index)));
		}

		String supervisorAttrName = null;
		Iterator entryItr = entries.iterator();

		while (entryItr.hasNext()) {
			UpdatedEntity entry = (UpdatedEntity) entryItr.next();
			String dn = entry.getDN();
			attributes = entry.attributes();

			parentStatement.setString(1, dn);
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Inserted Category entry-"
					+ dn + ", of category-" + cat.getName());
			UpdatedAttribute eAttr = null;
			// val starts empty, so an absent or unchanged erparent stores an empty container.
			String val = "";
			// Container comes from erparent; the supervisor attribute name
			// may be remapped by the object profile

			if ((eAttr = attributes
					.get("erparent")) != null) {
				if (eAttr.isUpdated()) {
					ValueUpdate vUpdate = eAttr.getUpdates().getSingleUpdate();
					Object valObj = (vUpdate != null ? vUpdate
							.getSingleValue() : null);
					val = (valObj != null ? valObj.toString() : "");
				}
			}
			parentStatement.setString(2, val);
			// The supervisor attribute defaults to ersupervisor and is replaced by the map's entry
			// for ersupervisor when there is one; the reset inside the if undoes the null left by
			// a missing entry.
			supervisorAttrName = "ersupervisor";
			if (attributeMap != null) {
				if ((supervisorAttrName = (String) attributeMap.get("ersupervisor")) == null) {
					supervisorAttrName = "ersupervisor";
				}
			}			
			
			eAttr = attributes.get(supervisorAttrName);
			if (eAttr != null && eAttr.isUpdated()) {
				ValueUpdate vUpdate = eAttr.getUpdates().getSingleUpdate();
				Object valObj = (vUpdate != null ? vUpdate.getSingleValue()
						: null);
				val = (valObj != null ? valObj.toString() : "");
			} else
				val = "";
			parentStatement.setString(3, val);

			// Parameter 4 records which profile class the category row came from.
			parentStatement.setString(4, entry.getProfile().getCustomClass());

			ProfileAttribute pAttr;
			String attributeName;
			// Category attributes bind from parameter 5 because 1 to 4 are taken, so the first
			// attribute goes to 5.
			size = sProfileAttrs.size();
			for (int index = 0; index < size; index++) {
				pAttr = (ProfileAttribute) sProfileAttrs.get(index);
				attributeName = pAttr.getLdapName();
				if (attributeMap != null) {
                    if ((attributeName = (String) attributeMap.get(attributeName)) == null) {
                        attributeName = pAttr.getLdapName();
					}
                }

				if (pAttr.getColumnName().equals("servicetype")) { 
					/*
					 * Special case: if it is a service - have a special
					 * "profilename" attribute
					 */
					val = p.getName();
				} else {
					// OrganizationalContainer rows skip their o, l and ou columns in this loop and
					// fill the name column from ou, l or o depending on the profile; for example,
					// a Location entry's name column takes the value of its l attribute.
					if (cat.getName().equalsIgnoreCase("OrganizationalContainer")) {
						// AdminDomain, BPOrganization
						if (pAttr.getLdapName().equalsIgnoreCase("o")
								|| pAttr.getLdapName().equalsIgnoreCase("l")
								|| pAttr.getLdapName().equalsIgnoreCase("ou")) {
							continue;
						} else if (pAttr.getLdapName().equalsIgnoreCase("name")) {
							if (entry.getProfile().getName().equalsIgnoreCase("OrganizationalUnit")
									|| entry.getProfile().getName().equalsIgnoreCase("AdminDomain")
									|| entry.getProfile().getName().equalsIgnoreCase("BPOrganization")) {
								attributeName = "ou";
							} else if (entry.getProfile().getName().equalsIgnoreCase("Location")) {
								attributeName = "l";
							} else if (entry.getProfile().getName().equalsIgnoreCase("Organization"))
								attributeName = "o";
						}
					}

					eAttr = attributes.get(attributeName);
					if (eAttr != null && eAttr.isUpdated()) {
						ValueUpdate vUpdate = eAttr.getUpdates().getSingleUpdate();
						if (vUpdate != null) {
							Object valObj = vUpdate.getSingleValue();
							val = (valObj != null ? valObj.toString() : "");
							if ((pAttr.getLdapName().equalsIgnoreCase("erlastaccessdate"))
											||
									(pAttr.getLdapName().equalsIgnoreCase("erlastmodifiedtime"))
											||
									(pAttr.getLdapName().equalsIgnoreCase("erlaststatuschangedate"))
											||
									(pAttr.getLdapName().equalsIgnoreCase("erpswdlastchanged"))
											||
									(pAttr.getLdapName().equalsIgnoreCase("ercreatedate"))
								)
								{
								AttributeDateValue attributeDate= new AttributeDateValue(val, false);
								String date = DateStringConverter.dateToString(attributeDate);
								val = date; 
								}
							// Values are cut to 255 characters after any date conversion.
							if (val.length() > 255)
								val = val.substring(0, 255);
						} else
							val = "";
					} else if (eAttr == null) {
						// Default values for compliance and status attributes
						if (pAttr.getLdapName().equalsIgnoreCase("eraccountcompliance")) {
							val = "1";
						} else if (pAttr.getLdapName().equalsIgnoreCase("eraccountstatus")) {
							val = "0";
						} else {
							val = "";
						}
					} else {
						val = "";
					}
				}
				parentStatement.setString(index + 5, val);
			}
			try {
				// As with profile rows, a failed category insert is treated as an existing DN, and
				// its child rows are skipped.
				parentStatement.executeUpdate();
			} catch (SQLException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						e, e.getMessage()
								+ " - ignoring exception, "
								+ "assuming DN: " + dn
								+ " already present in DB");
				continue;
			}
			// isCat true makes insertInChildTable remap attribute names through the same object
			// profile.
			insertInChildTable(dn, cat.getName(), attributes, mProfileAttrs,
					childStatements, p, true);

		}
	}

	/**
	 * Builds a literal UPDATE statement with every value quote-escaped. The SUPERVISOR column is
	 * written only when the supervisor is non-null.
	 */
	private String getUpdateSQLString(UpdatedEntity entry, Profile p,
			String container, String supervisor) throws SQLException {
		// Both values are quote-escaped up front. escapeLiteral keeps null as null, so the null
		// checks below still mean the value was not supplied.
		container = escapeLiteral(container);
		supervisor = escapeLiteral(supervisor);
		StringBuffer buff = new StringBuffer(200);
		p.getCategory();

		buff.append("UPDATE ");
		buff.append(p.getTableName());
		buff.append(" SET ");
		// sqlLength records the length of the fixed UPDATE prefix for the comparison at the end.
		int sqlLength = buff.length();

		UpdatedAttributes attributes = entry.attributes();
		// populate container info
		if (container != null) {
			buff.append("CONTAINERDN");
			buff.append("='");
			buff.append(container);
			buff.append("',");
		}

		// populate supervisor info
		if (supervisor != null) {
			buff.append("SUPERVISOR");
			buff.append("='");
			buff.append(supervisor);
			buff.append("',");
		}

		// Every single-valued attribute of the profile is looked up on the entry; when
		// updateIfRequired set an entry's profile, addRequiredAttributes has already added all of
		// that profile's attributes to it.
		List sProfileAttrs = p.getAttributes().getSingleValuedAttributeList();
		int size = sProfileAttrs.size();
		ProfileAttribute pAttr;
		boolean firstUpdate = true;
		for (int index = 0; index < size; index++) {
			pAttr = (ProfileAttribute) sProfileAttrs.get(index);
			pAttr.getName();
			UpdatedAttribute eAttr = attributes.get(pAttr
					.getLdapName());
			ValueUpdate vUpdate = eAttr.getUpdates().getSingleUpdate();
			if (eAttr.isUpdated() && vUpdate != null) {
				switch (vUpdate.getOperation().getOperationId()) {
				case ValueOperation.ADD_ID:
				case ValueOperation.REPLACE_ID:
					buff.append(pAttr.getColumnName());
					buff.append("='");
					String val = (String) vUpdate.getSingleValue();
					if (val != null) {
						if ((pAttr.getLdapName().equalsIgnoreCase("erlastaccessdate"))
							||
							(pAttr.getLdapName().equalsIgnoreCase("erlastmodifiedtime"))
							||
							(pAttr.getLdapName().equalsIgnoreCase("erlaststatuschangedate"))
							||
							(pAttr.getLdapName().equalsIgnoreCase("erpswdlastchanged"))
							||
							(pAttr.getLdapName().equalsIgnoreCase("ercreatedate"))
							) {
							//date formatting
							AttributeDateValue attributeDate= new AttributeDateValue(val, false);
							String date = DateStringConverter.dateToString(attributeDate);
							val = date;
	                    }
                        if (val.length() > 255)
						val = val.substring(0, 255);
						// Escaping happens after truncation, so the stored text is at most 255
						// characters while the literal may be longer by the doubled quotes.
						val = escapeLiteral(val);

					buff.append(val);
					}
					buff.append("',");
					break;
				// A DELETE clears the column to an empty string; other operations add nothing.
				case ValueOperation.DELETE_ID:
					buff.append(pAttr.getColumnName());
					buff.append(" = '',");
					break;
				default:
					break;
				}
			}
		}
		// When nothing was appended, there is nothing to update and null is returned.
		if (buff.length() == sqlLength) {
			return null;
		}
		// Drops the trailing comma left by the last assignment; for example, SET
		// CONTAINERDN='c',SN='x', becomes SET CONTAINERDN='c',SN='x' before the WHERE clause is
		// added.
		buff.deleteCharAt(buff.length() - 1);
		buff.append(" WHERE DN = '");
		buff.append(escapeLiteral(entry.getDN()));
		buff.append("'");
		String sql = buff.toString();
		return sql;
	}

	/**
	 * Hands the value to Helper.replaceString with ' and '' so that single quotes are doubled
	 * before the value is placed in a quoted SQL literal; for example, a'b becomes a''b. null
	 * stays null.
	 */
	private static String escapeLiteral(String value) {
		return (value == null ? null : Helper.replaceString(value, "'", "''"));
	}

	/**
	 * Fallback category UPDATE used by updateEntriesInCategory after the first statement fails. It
	 * differs from the other category builder in three ways: it reads the container from an
	 * attribute named CONTAINERDN instead of erparent, it writes a single space on a container
	 * DELETE, and it takes the supervisor from its single update without the InetOrgPerson case.
	 */
	private String getParsedUpdateSQLString(UpdatedEntity entry, Category cat,
			Profile p) {

		Object valObj = null;
		ObjectProfile op = null;
		if(p.getName().equalsIgnoreCase("InetOrgPerson"))
			op = ProfileLocator.getProfileByName(m_tenantDN,"Person");
		else
			op = ProfileLocator.getProfileByName(m_tenantDN,p.getName());
		Map attributeMap = null;

		// Without an object profile, no attribute names are remapped.
		if (op != null){
			attributeMap = op.getAttributeMap();
		}

		StringBuffer buff = new StringBuffer(200);
		buff.append("UPDATE ");
		buff.append(cat.getTableName());
		buff.append(" SET ");
		int sqlLength = buff.length();
		// Entry has certain updates
		UpdatedAttributes attributes = entry.attributes();
		UpdatedAttribute eAttr = attributes
				.get("CONTAINERDN");
		ValueUpdate vUpdate;
		if (eAttr != null && eAttr.isUpdated()) {
			vUpdate = eAttr.getUpdates().getSingleUpdate();
			switch (vUpdate.getOperation().getOperationId()) {
			case ValueOperation.ADD_ID:
			case ValueOperation.REPLACE_ID:
				buff.append("CONTAINERDN");
				buff.append("='");
				valObj = vUpdate.getSingleValue();
				if (valObj != null) {
					buff.append(escapeLiteral(valObj.toString()));
				}
				buff.append("',");
				break;
			case ValueOperation.DELETE_ID:
				// A container DELETE writes a single space, while supervisor and attribute DELETEs
				// below write an empty string.
				buff.append("CONTAINERDN"+"=' ',");
				break;
			default:
				break;
			}
		}
		String supervisorName = "ersupervisor";
        if (attributeMap != null) {
            if ((supervisorName = (String) attributeMap.get("ersupervisor")) == null) {
				supervisorName = "ersupervisor";
			}	
        }
		eAttr = attributes.get(supervisorName);
		
		if (eAttr != null && eAttr.isUpdated()) {
			vUpdate = eAttr.getUpdates().getSingleUpdate();
			switch (vUpdate.getOperation().getOperationId()) {
			case ValueOperation.ADD_ID:
			case ValueOperation.REPLACE_ID:
				buff.append("SUPERVISOR='");
				valObj = vUpdate.getSingleValue();
				if (valObj != null) {
					buff.append(escapeLiteral(valObj.toString()));
				}
				buff.append("',");
				break;
			case ValueOperation.DELETE_ID:
				buff.append("SUPERVISOR='',");
				break;
			default:
				break;
			}
		}
		List sProfileAttrs = cat.getAttributes()
				.getSingleValuedAttributeList();
		int size = sProfileAttrs.size();
		ProfileAttribute pAttr;
		for (int index = 0; index < size; index++) {
			pAttr = (ProfileAttribute) sProfileAttrs.get(index);
			pAttr.getName();

			String attributeName = pAttr.getLdapName();
			if (attributeMap != null) {
                if ((attributeName = (String) attributeMap.get(attributeName)) == null) {
					attributeName = pAttr.getLdapName();
				}
            }

			// OrganizationalContainer is handled as on the insert path: the o, l and ou columns
			// are skipped, and name is filled from ou, l or o depending on the profile.
			if (cat.getName().equalsIgnoreCase("OrganizationalContainer")) {
				// AdminDomain, BPOrganization
				if (pAttr.getLdapName().equalsIgnoreCase("o")
						|| pAttr.getLdapName().equalsIgnoreCase("l")
						|| pAttr.getLdapName().equalsIgnoreCase("ou")) {
					continue;
				} else if (pAttr.getLdapName().equalsIgnoreCase("name")) {
					if (entry.getProfile().getName().equalsIgnoreCase("OrganizationalUnit")
							|| entry.getProfile().getName().equalsIgnoreCase("AdminDomain")
							|| entry.getProfile().getName().equalsIgnoreCase("BPOrganization")) {
						attributeName = "ou";
					} else if (entry.getProfile().getName().equalsIgnoreCase("Location")) {
						attributeName = "l";
					} else if (entry.getProfile().getName().equalsIgnoreCase("Organization"))
						attributeName = "o";
				}
			}

			eAttr = attributes.get(attributeName);
			if (eAttr != null && eAttr.isUpdated()) {
				vUpdate = eAttr.getUpdates().getSingleUpdate();
				switch (vUpdate.getOperation().getOperationId()) {
				case ValueOperation.ADD_ID:
				case ValueOperation.REPLACE_ID:
					buff.append(pAttr.getColumnName());
					buff.append("='");
					valObj = vUpdate.getSingleValue();
					if (valObj != null) {
						String val = valObj.toString();
                        // Ensure entries are not added with single quote issues
						if ((pAttr.getLdapName().equalsIgnoreCase("erlastaccessdate"))
										||
										(pAttr.getLdapName().equalsIgnoreCase("erlastmodifiedtime"))
										||
										(pAttr.getLdapName().equalsIgnoreCase("erlaststatuschangedate"))
										||
										(pAttr.getLdapName().equalsIgnoreCase("erpswdlastchanged"))
										||
										(pAttr.getLdapName().equalsIgnoreCase("ercreatedate"))
								)
								{
							AttributeDateValue attributeDate= new AttributeDateValue(val, false);
							String date = DateStringConverter.dateToString(attributeDate);
							val = date; 
								}
						if (val.length() > 255) {
							val = val.substring(0, 255);
						}
						val = Helper.replaceString(val, "'", "''");

						buff.append(val);
					}
					buff.append("',");
					break;
				case ValueOperation.DELETE_ID:
					buff.append(pAttr.getColumnName());
					buff.append(" = '',");
					break;
				default:
					break;
				}
			}
		}
		if (buff.length() == sqlLength) {
			return null;
		}
		buff.deleteCharAt(buff.length() - 1);
		buff.append(" WHERE DN = '");
		buff.append(escapeLiteral(entry.getDN()));
		buff.append("'");
		return buff.toString();
	}

	/**
	 * First-choice category UPDATE for a MODIFY entry. It takes the container from erparent and
	 * the supervisor from the attribute the object profile maps ersupervisor to, defaulting to
	 * ersupervisor. Each single-valued category attribute is renamed through the same map,
	 * escaped, and date-converted where needed. Returns null when the entry changes nothing the
	 * category table stores.
	 */
	private String getUpdateSQLString(UpdatedEntity entry, Category cat,
			Profile p) {

		Object valObj = null;
		ObjectProfile op = null;
		if(p.getName().equalsIgnoreCase("InetOrgPerson"))
			op = ProfileLocator.getProfileByName(m_tenantDN,"Person");
		else
			op = ProfileLocator.getProfileByName(m_tenantDN,p.getName());
		Map attributeMap = null;

		if (op != null){
			attributeMap = op.getAttributeMap();
		}

		StringBuffer buff = new StringBuffer(200);
		buff.append("UPDATE ");
		buff.append(cat.getTableName());
		buff.append(" SET ");
		int sqlLength = buff.length();
		// Entry has certain updates
		UpdatedAttributes attributes = entry.attributes();
		UpdatedAttribute eAttr = attributes
				.get("erparent");
		ValueUpdate vUpdate;
		if (eAttr != null && eAttr.isUpdated()) {
			vUpdate = eAttr.getUpdates().getSingleUpdate();
			switch (vUpdate.getOperation().getOperationId()) {
			case ValueOperation.ADD_ID:
			case ValueOperation.REPLACE_ID:
				buff.append("CONTAINERDN");
				buff.append("='");
				valObj = vUpdate.getSingleValue();
				if (valObj != null) {
					buff.append(escapeLiteral(valObj.toString()));
				}
				buff.append("',");
				break;
			case ValueOperation.DELETE_ID:
				buff.append("CONTAINERDN"+"=' ',");
				break;
			default:
				break;
			}
		}
		String supervisorName = "ersupervisor";
		if (attributeMap != null) {
			if ((supervisorName = (String) attributeMap.get("ersupervisor")) == null) {
				supervisorName = "ersupervisor";
			}
		}
		eAttr = attributes.get(supervisorName);

		if (eAttr != null && eAttr.isUpdated()) {
			// For InetOrgPerson, the supervisor is written only when the attribute carries exactly
			// two updates and the second is an ADD, whose first value is used. For example,
			// [remove old, add new] gives SUPERVISOR='new', while a single REPLACE writes nothing.
			if(p.getName().equalsIgnoreCase("InetOrgPerson")) {
				ValueUpdate[] vUpdateArr = eAttr.getUpdates().getAll();
				if(vUpdateArr.length == 2){
					MultiValuedUpdate mUpdate = (MultiValuedUpdate)vUpdateArr[1];
					if (mUpdate.getOperation().getOperationId() == ValueOperation.ADD_ID){
						valObj = mUpdate.getValueAtIndex(0);
						if (valObj != null) {
							buff.append("SUPERVISOR='");
							buff.append(escapeLiteral(valObj.toString()));
							buff.append("',");
						}
					}
				}	
			}
			else{
				vUpdate = eAttr.getUpdates().getSingleUpdate();
				switch (vUpdate.getOperation().getOperationId()) {
				case ValueOperation.ADD_ID:
				case ValueOperation.REPLACE_ID:
					buff.append("SUPERVISOR='");
					valObj = vUpdate.getSingleValue();
					if (valObj != null) {
						buff.append(escapeLiteral(valObj.toString()));
					}
					buff.append("',");
					break;
				case ValueOperation.DELETE_ID:
					buff.append("SUPERVISOR='',");
					break;
				default:
					break;
				}
			}
		}

		
		List sProfileAttrs = cat.getAttributes()
				.getSingleValuedAttributeList();
		int size = sProfileAttrs.size();
		ProfileAttribute pAttr;
		for (int index = 0; index < size; index++) {
			pAttr = (ProfileAttribute) sProfileAttrs.get(index);
			pAttr.getName();

			String attributeName = pAttr.getLdapName();
			if (attributeMap != null) {
                if ((attributeName = (String) attributeMap.get(attributeName)) == null) {
					attributeName = pAttr.getLdapName();
				}
            }

			if (cat.getName().equalsIgnoreCase("OrganizationalContainer")) {
				// AdminDomain, BPOrganization
				if (pAttr.getLdapName().equalsIgnoreCase("o")
						|| pAttr.getLdapName().equalsIgnoreCase("l")
						|| pAttr.getLdapName().equalsIgnoreCase("ou")) {
					continue;
				} else if (pAttr.getLdapName().equalsIgnoreCase("name")) {
					if (entry.getProfile().getName().equalsIgnoreCase("OrganizationalUnit")
							|| entry.getProfile().getName().equalsIgnoreCase("AdminDomain")
							|| entry.getProfile().getName().equalsIgnoreCase("BPOrganization")) {
						attributeName = "ou";
					} else if (entry.getProfile().getName().equalsIgnoreCase("Location")) {
						attributeName = "l";
					} else if (entry.getProfile().getName().equalsIgnoreCase("Organization"))
						attributeName = "o";
				}
			}

			eAttr = attributes.get(attributeName);
			if (eAttr != null && eAttr.isUpdated()) {
				vUpdate = eAttr.getUpdates().getSingleUpdate();
				switch (vUpdate.getOperation().getOperationId()) {
				case ValueOperation.ADD_ID:
				case ValueOperation.REPLACE_ID:
					buff.append(pAttr.getColumnName());
					buff.append("='");
					valObj = vUpdate.getSingleValue();
					if (valObj != null) {
						String val = valObj.toString();
						
						if ((pAttr.getLdapName().equalsIgnoreCase("erlastaccessdate"))
								||
								(pAttr.getLdapName().equalsIgnoreCase("erlastmodifiedtime"))
								||
								(pAttr.getLdapName().equalsIgnoreCase("erlaststatuschangedate"))
								||
								(pAttr.getLdapName().equalsIgnoreCase("erpswdlastchanged"))
								||
								(pAttr.getLdapName().equalsIgnoreCase("ercreatedate"))
						   	)
						   	{
							AttributeDateValue attributeDate= new AttributeDateValue(val, false);
							String date = DateStringConverter.dateToString(attributeDate);
							val = date; 
						   	}
						if (val.length() > 255)
							val = val.substring(0, 255);
						val = escapeLiteral(val);
				
						buff.append(val);
					}
					buff.append("',");
					break;
				case ValueOperation.DELETE_ID:
					buff.append(pAttr.getColumnName());
					buff.append(" = '',");
					break;
				default:
					break;
				}
			}
		}
		// Returns null when no column was set; updateEntriesInCategory then skips execution but
		// still updates the child tables.
		if (buff.length() == sqlLength) {
			return null;
		}
		buff.deleteCharAt(buff.length() - 1);
		buff.append(" WHERE DN = '");
		buff.append(escapeLiteral(entry.getDN()));
		buff.append("'");
		return buff.toString();
	}

	/**
	 * Fallback profile UPDATE used by updateEntries after the first statement fails. It builds the
	 * same text as the profile getUpdateSQLString, except that values are turned into strings with
	 * toString rather than a String cast.
	 */
	private String getParsedUpdateSQLString(UpdatedEntity entry, Profile p,
			String container, String supervisor) {
		container = escapeLiteral(container);
		supervisor = escapeLiteral(supervisor);
		StringBuffer buff = new StringBuffer(200);
		p.getCategory();

		buff.append("UPDATE ");
		buff.append(p.getTableName());
		buff.append(" SET ");
		int sqlLength = buff.length();

		UpdatedAttributes attributes = entry.attributes();
		// populate container info
		if (container != null) {
			buff.append("CONTAINERDN");
			buff.append("='");
			buff.append(container);
			buff.append("',");
		}

		// populate supervisor info
		if (supervisor != null) {
			buff.append("SUPERVISOR");
			buff.append("='");
			buff.append(supervisor);
			buff.append("',");
		}

		List sProfileAttrs = p.getAttributes().getSingleValuedAttributeList();
		int size = sProfileAttrs.size();
		ProfileAttribute pAttr;
		for (int index = 0; index < size; index++) {
			pAttr = (ProfileAttribute) sProfileAttrs.get(index);
			pAttr.getName();
			UpdatedAttribute eAttr = attributes.get(pAttr
					.getLdapName());
			ValueUpdate vUpdate = eAttr.getUpdates().getSingleUpdate();
			if (eAttr.isUpdated() && vUpdate != null) {
				switch (vUpdate.getOperation().getOperationId()) {
				case ValueOperation.ADD_ID:
				case ValueOperation.REPLACE_ID:
					buff.append(pAttr.getColumnName());
					buff.append("='");
					if (vUpdate != null) {
						String val = vUpdate.getSingleValue().toString();
						// Ensure entries are not added with single quote issues
						if ((pAttr.getLdapName().equalsIgnoreCase("erlastaccessdate"))
								||
								(pAttr.getLdapName().equalsIgnoreCase("erlastmodifiedtime"))
								||
								(pAttr.getLdapName().equalsIgnoreCase("erlaststatuschangedate"))
								||
								(pAttr.getLdapName().equalsIgnoreCase("erpswdlastchanged"))
								||
								(pAttr.getLdapName().equalsIgnoreCase("ercreatedate"))
								) {
							AttributeDateValue attributeDate= new AttributeDateValue(val, false);
							String date = DateStringConverter.dateToString(attributeDate);
							val = date;
						}
						if (val.length() > 255) {
							val = val.substring(0, 255);
						}
						val = Helper.replaceString(val, "'", "''");
						buff.append(val);
					}
					buff.append("',");
					break;
				case ValueOperation.DELETE_ID:
					buff.append(pAttr.getColumnName());
					buff.append(" = '',");
					break;
				default:
					break;
				}
			}
		}
		if (buff.length() == sqlLength) {
			return null;
		}
		buff.deleteCharAt(buff.length() - 1);
		buff.append(" WHERE DN = '");
		buff.append(escapeLiteral(entry.getDN()));
		buff.append("'");
		return buff.toString();
	}

	/**
	 * Handles the run of MODIFY changes from fromIndex and returns the index of the first change
	 * that is not a MODIFY, where insertEntries starts. For each entry it works out container and
	 * supervisor, updates the profile row with literal SQL, and updates the child tables value by
	 * value. Staged-category entries are queued for updateEntriesInCategory at each profile switch
	 * and after the loop. Owner-side entries also push a changed supervisor or container to the
	 * objects they own.
	 */
	protected int updateEntries(UpdatedEntity[] changes, int fromIndex)
			throws SQLException, LdapException, NamingException {
		final String thisMethod = "updateEntries";
		Object valObj = null;

		ArrayList categoryUpdates = new ArrayList();
		String pSupervisorAttributeName = null;
		boolean toBeSyncdForCategory = false;
		String categoryName = "";
		Statement parentStatement = null;
		Profile p = null;
		// One Statement runs every literal UPDATE of the run. It is closed in the finally block
		// before the last category flush, which opens its own Statement.
		parentStatement = m_connect.createStatement();
		int updatesIndex = fromIndex;
		try {
			int updatesLength = changes.length;
			for (; updatesIndex < updatesLength; ++updatesIndex) {
				UpdatedEntity entry = changes[updatesIndex];

				if (entry.getOperation() != EntityOperation.MODIFY)
					break;

				UpdatedAttributes attributes = entry.attributes();
				String dn = entry.getDN();
				Profile newProfile = entry.getProfile();
				// The queued category entries are flushed with the previous profile and category
				// name before those are replaced.
				if (newProfile != p) {
					if (toBeSyncdForCategory == true
							&& categoryUpdates.size() > 0) {
						updateEntriesInCategory(categoryUpdates,
								(Category) stagedCategories.get(categoryName),
								p);
						categoryUpdates.clear();
					}
					p = newProfile;
					categoryName = p.getCategory();
					if (stagedCategories.containsKey(categoryName)) {
						toBeSyncdForCategory = true;
					} else {
						toBeSyncdForCategory = false;
					}
					pSupervisorAttributeName = getSupervisorLdapName(p
							.getName(), categoryName);
				}
				if (toBeSyncdForCategory == true) {
					categoryUpdates.add(entry);
				}
				// First update parent entry - together with category if
				// present
				String container = null;
				String supervisor = null;
				// keep populating supervisor info

				UpdatedAttribute eAttr;
				// Services, and Account or SystemUser entries whose DN lacks ou=orphans, go to the
				// else branch and derive their data from the owner. Every other entry takes
				// container and supervisor from its own change here.
				if (!categoryName.equalsIgnoreCase("Service")
						&& ((!categoryName.equalsIgnoreCase("Account") && !categoryName
								.equalsIgnoreCase("SystemUser")) || dn
								.indexOf("ou=orphans") >= 0)) {
					if ((eAttr = attributes
							.get("erparent")) != null) {
						if (eAttr.isUpdated()) {
							ValueUpdate vUpdate = eAttr.getUpdates()
									.getSingleUpdate();
							switch (vUpdate.getOperation().getOperationId()) {
							case ValueOperation.ADD_ID:
							case ValueOperation.REPLACE_ID:
								valObj = vUpdate.getSingleValue();
								// A null value or a DELETE stores a single space as the container;
								// for example, removing erparent writes CONTAINERDN=' '.
								container = (valObj == null ? " " : valObj
										.toString());
								break;
							case ValueOperation.DELETE_ID:
								container = " ";
								break;
							default:
								break;
							}
						}
					}
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
							"Supervisor attribute name - "
									+ pSupervisorAttributeName);
					if (pSupervisorAttributeName != null) {
						if ((eAttr = attributes
								.get(pSupervisorAttributeName)) != null) {
							if (eAttr.isUpdated()) {
								ValueUpdate vUpdate = eAttr.getUpdates()
										.getSingleUpdate();
								switch (vUpdate.getOperation()
										.getOperationId()) {
								case ValueOperation.ADD_ID:
								case ValueOperation.REPLACE_ID:
									valObj = vUpdate.getSingleValue();
									// A supervisor DELETE or null value gives an empty string,
									// which is still non-null, so it is written and propagated.
									supervisor = (valObj == null ? "" : valObj
											.toString());
									break;
								case ValueOperation.DELETE_ID:
									supervisor = "";
									break;
								default:
									break;
								}
							}
						}
						// InetOrgPerson overrides the supervisor with the first added value when
						// the attribute has exactly two updates and the second is an ADD.
						if (p.getName().equalsIgnoreCase("InetOrgPerson") && ((eAttr = attributes.get(pSupervisorAttributeName)) != null)){
							if (eAttr.isUpdated()){
								ValueUpdate[] vUpdateArr = eAttr.getUpdates().getAll();
								if(vUpdateArr.length == 2){
									MultiValuedUpdate mUpdate = (MultiValuedUpdate)vUpdateArr[1];
									if (mUpdate.getOperation().getOperationId() == ValueOperation.ADD_ID){
										valObj = mUpdate.getValueAtIndex(0);
										if (valObj != null) {
											supervisor = valObj.toString();
										}
									}
								}
							}
						}
						// Ownership propagation runs only when the container or supervisor
						// changed. Its failures are logged, with an ITIMException also sent to
						// SystemLog by message id, and they do not stop this entry's own row
						// update.
						if (container != null || supervisor != null) {
							try {
								updateCategoriesIfOwner(entry, supervisor,
										container);
							} catch (ITIMException e) {
								traceLogger.exception(Level.DEBUG_MIN,
										CLASS_NAME, thisMethod, e, e
												.getMessage()
												+ " - Unable to find category");
								SystemLog.getInstance().logError(this,
										thisMethod, e.getMessageId());
							} catch (Exception e) {
								traceLogger.exception(Level.DEBUG_MIN,
										CLASS_NAME, thisMethod, e, e
												.getMessage()
												+ " - Unable to find category");
							}
						}
	             	        }
				} else {
					UpdatedAttribute eAttr1 = null;
					if ((eAttr1 = attributes
							.get("owner")) != null) {
						// ADD and REPLACE resolve the new owner. DELETE leaves ownerDn null, so
						// updateAdditionalInfoForOwner blanks the supervisor, and the container
						// for accounts. Other operations leave the labelled block without touching
						// owner data.
						ownerUpdate: if (eAttr1.isUpdated()) {
							String ownerDn = null;
							// The name is cleared so that an owner profile resolved for an earlier
							// entry cannot decide this entry's supervisor attribute.
							pSupervisorAttributeName = null;
							ValueUpdate vUpdate = eAttr1.getUpdates()
									.getSingleUpdate();
							switch (vUpdate.getOperation().getOperationId()) {
							case ValueOperation.ADD_ID:
							case ValueOperation.REPLACE_ID:
								ownerDn = (String) vUpdate.getSingleValue();
	                            if (ownerDn != null && !ownerDn.equals("")) {
								try {
									pSupervisorAttributeName = getSupervisorLdapName(ownerDn);
								} catch (Exception e) {
									// owner could not be resolved
									ownerDn = null;
								}
	                            }
								break;
							case ValueOperation.DELETE_ID:
								break;
							default:
								// other operations leave the owner data untouched
								break ownerUpdate;
							}
							// updateAdditionalInfoForOwner has just given ersupervisor a REPLACE
							// update, and its single update is read here without an isUpdated
							// check; the container is read from erparent only when that attribute
							// is marked updated.
							updateAdditionalInfoForOwner(
									pSupervisorAttributeName, entry, ownerDn);
							eAttr = attributes
									.get("erparent");
							if (eAttr != null) {
								if (eAttr.isUpdated())
									container = (String) eAttr.getUpdates()
											.getSingleUpdate().getSingleValue();
							}
							eAttr = attributes
									.get("ersupervisor");
							supervisor = (String) eAttr.getUpdates()
									.getSingleUpdate().getSingleValue();
						}
					}
				}

				if (p.isMapped()) {
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
							"Supervisor value = " + supervisor);
					try {
						// A null statement means no parent column changed, and the child tables
						// are still processed.
						String parentSQLUpdate = getUpdateSQLString(entry, p,
								container, supervisor);
						traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
								"Updating an entry-" + dn + ", of profile-"
										+ p.getName() + " | " + parentSQLUpdate);
						if (parentSQLUpdate != null)
							parentStatement.executeUpdate(parentSQLUpdate);

					} catch (SQLException e) {
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
								thisMethod, e, e.getMessage()
										+ " - Failed update, retrying..");
						// Retries with the other builder; if this also fails, the exception leaves
						// the pass.
						String parentSQLUpdate = getParsedUpdateSQLString(
								entry, p, container, supervisor);
						traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
								"Updating an entry-" + dn + ", of profile-"
										+ p.getName() + " | " + parentSQLUpdate);
						parentStatement.executeUpdate(parentSQLUpdate);
					}
					updateChildTable(dn, p.getName(), attributes, p
							.getAttributes().getMultiValuedAttributeList(), p,
							false);
				}
			}

		} finally {
			try {
				parentStatement.close();
			} catch (SQLException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						e, e.getMessage()
								+ " - Failed to close resource");
			}
		}
		// Update all category entities for which required
		if (toBeSyncdForCategory == true && categoryUpdates.size() > 0) {
			// Final category flush for the last profile run, made after the Statement has been
			// closed.
			updateEntriesInCategory(categoryUpdates,
					(Category) stagedCategories.get(categoryName), p);
			categoryUpdates.clear();
		}
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "UPDATED ENTRIES from update index "
				+ fromIndex + " Upto index " + (updatesIndex - 1));
		return updatesIndex;
	}

	/**
	 * Applies each value update of a changed multi-valued attribute to its child table. ADD
	 * inserts the values; DELETE removes the matching (DN, value) rows and adds a placeholder if
	 * none remain; REPLACE deletes all the DN's rows and inserts the new values or a placeholder.
	 * For a Service owner the placeholder is DUMMYDN, and an ADD first deletes it. isCat selects
	 * name remapping through the object profile, as in insertInChildTable.
	 */
	private void updateChildTable(String dn, String entityName,
			UpdatedAttributes attributes, List mProfileAttrs, Profile p,
			boolean isCat) throws SQLException {
		final String thisMethod = "updateChildTable";
		int size = mProfileAttrs.size();
		ObjectProfile op = null;

		if (isCat){
			if(p.getName().equalsIgnoreCase("InetOrgPerson"))
				op = ProfileLocator.getProfileByName(m_tenantDN,"Person");
			else
				op = ProfileLocator.getProfileByName(m_tenantDN,p.getName());
		}

		Map attributeMap = null;

		if (op != null){
			attributeMap = op.getAttributeMap();
		}	

		for (int index = 0; index < size; ++index) {

			ProfileAttribute pAttr = (ProfileAttribute) mProfileAttrs
					.get(index);
			String attrName = pAttr.getLdapName();
			if (attributeMap != null){
			    if((attrName = (String) attributeMap.get(attrName))==null)
				attrName = pAttr.getLdapName();
			}
			UpdatedAttribute eAttr = attributes
					.get(attrName);

			if (eAttr != null && eAttr.isUpdated()) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
						"Updating child table attribute-" + eAttr.getName()
								+ " for DN-" + dn);
				PreparedStatement deleteDnRowsStat = null;
				PreparedStatement deleteDnValueStat = null;
				PreparedStatement insertRowStat = null;
				String val;
				Object valObj;
				// Every update is cast to MultiValuedUpdate. Statements are fetched from
				// ProfileAttributeCache only the first time an operation needs them for this
				// attribute.
				ValueUpdate[] vUpdateArr = eAttr.getUpdates().getAll();
				int size2 = vUpdateArr.length;
				for (int index2 = 0; index2 < size2; ++index2) {
					MultiValuedUpdate mUpdate = (MultiValuedUpdate) vUpdateArr[index2];
					switch (mUpdate.getOperation().getOperationId()) {

					case ValueOperation.ADD_ID:
						if (deleteDnValueStat == null)
							deleteDnValueStat = ProfileAttributeCache
									.getAttributeValueDeleteStatement(pAttr);
                        // Removes the DUMMYDN row before real owners are added, so the placeholder
                        // does not sit beside them; a failure here is ignored.
                        if (entityName
									.equalsIgnoreCase("Service")
									&& (attrName.equalsIgnoreCase("owner"))) {
								try {
									deleteDnValueStat.setString(1, dn);
									deleteDnValueStat.setString(2,
											"DUMMYDN");
									deleteDnValueStat.executeUpdate();
								} catch (SQLException sq) {
									/* Ignored the sql exception */
								}
							}
						
							if (insertRowStat == null) {
							insertRowStat = ProfileAttributeCache
									.getAttributeInsertStatement(pAttr);
							}
						
						for (int i = 0; i < mUpdate.size(); i++) {
							insertRowStat.setString(1, dn);
							valObj = mUpdate.getValueAtIndex(i);
							val = (valObj != null ? valObj.toString() : "");
							// A null value becomes empty, or DUMMYDN for a Service owner, and
							// every value is cut to 255 characters.
							if (valObj == null
									&& entityName
											.equalsIgnoreCase("Service")
									&& (attrName
											.equalsIgnoreCase("owner"))) {
								val = "DUMMYDN";
							}
							if (val.length() > 255)
								val = val.substring(0, 255);
							insertRowStat.setString(2, val);
							insertRowStat.addBatch();
						}
						insertRowStat.executeBatch();
						break;

					case ValueOperation.DELETE_ID:
						// Don't Delete entire rows - just the values in the row
						if (deleteDnValueStat == null)
							deleteDnValueStat = ProfileAttributeCache
									.getAttributeValueDeleteStatement(pAttr);
						for (int i = 0; i < mUpdate.size(); i++) {

							deleteDnValueStat.setString(1, dn);
							deleteDnValueStat.setString(2, mUpdate
									.getValueAtIndex(i).toString());
							deleteDnValueStat.addBatch();

						}
						deleteDnValueStat.executeBatch();
						// Check that there is some row present in the child
						// table - add a dummy one if required
						int count = ProfileAttributeCache.getAttributeRowCount(
								dn, pAttr);
						// For example, deleting the last value of an attribute leaves zero rows,
						// so one empty row, or DUMMYDN for a Service owner, is inserted back.
						if (count < 1) {
							PreparedStatement insertValueStat = ProfileAttributeCache
									.getAttributeInsertStatement(pAttr);
							String value = "";
							if (entityName
									.equalsIgnoreCase("Service")
									&& (attrName
											.equalsIgnoreCase("owner")))
								value = "DUMMYDN";
							insertValueStat.setString(1, dn);
							insertValueStat.setString(2, value);
							insertValueStat.executeUpdate();
						}

						break;

					case ValueOperation.REPLACE_ID:

						if (deleteDnRowsStat == null)
							deleteDnRowsStat = ProfileAttributeCache
									.getAttributeDeleteDNStatement(pAttr);
						deleteDnRowsStat.setString(1, dn);
						try {
							// A failed delete of the old rows is logged, and the new values are
							// still inserted.
							deleteDnRowsStat.executeUpdate();
						} catch (SQLException e) {
							traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
									thisMethod, e, e.getMessage()
											+ " - Ignoring exception");
						}
						if (insertRowStat == null)
							insertRowStat = ProfileAttributeCache
									.getAttributeInsertStatement(pAttr);
						int size3 = mUpdate.size();
						// A REPLACE with no values leaves only the placeholder row; continue moves
						// on to the next update of the same attribute.
						if (size3 < 1) {
							String value = "";
							if (entityName
									.equalsIgnoreCase("Service")
									&& (attrName
											.equalsIgnoreCase("owner")))
								value = "DUMMYDN";
							insertRowStat.setString(1, dn);
							insertRowStat.setString(2, value);
							insertRowStat.executeUpdate();
							continue;
						}
						for (int i = 0; i < size3; i++) {
							insertRowStat.setString(1, dn);
							valObj = mUpdate.getValueAtIndex(i);
							val = (valObj != null ? valObj.toString() : "");
							if (valObj == null
									&& entityName
											.equalsIgnoreCase("Service")
									&& (attrName
											.equalsIgnoreCase("owner"))) {
								val = "DUMMYDN";
							}
							if (val.length() > 255)
								val = val.substring(0, 255);
							insertRowStat.setString(2, val);
							insertRowStat.addBatch();
						}
						insertRowStat.executeBatch();
						break;

					default:
						break;

					}
				}
			}
		}
	}

	/**
	 * Handles the run of DELETE changes from fromIndex and returns the index of the first other
	 * change. The DNs become one quoted IN list; when a ProvisioningPolicy profile is staged, DNs
	 * found in its table are left out. Each staged profile and category table is then cleared of
	 * those DNs. For each table that had rows, a batch deletes the DNs from its child tables and
	 * then repeats the parent delete, with the child batch running first.
	 */
	protected int deleteEntries(UpdatedEntity[] changes, int fromIndex)
			throws SQLException {
		final String thisMethod = "deleteEntries";
		StringBuffer buff = new StringBuffer(200);
		String deletedDNs;
		Collection policyDNs = new Vector();

		// Policy DNs are read only when ProvisioningPolicy is a staged profile; otherwise the list
		// stays empty and every deleted DN is kept.
		Profile mappedPolicy = stagedProfiles
				.getByName("ProvisioningPolicy");
		if (mappedPolicy != null) {
			// get all provisioning policy DNs
			Statement polStmt = null;
			ResultSet rs = null;
			try {
				polStmt = m_connect.createStatement();
				rs = polStmt
						.executeQuery("SELECT DN FROM ProvisioningPolicy");
				while (rs.next()) {
					policyDNs.add(rs.getString(1));
				}
			} finally {
				DBConnectionManager.safeClose(rs);
				DBConnectionManager.safeClose(polStmt);
			}
		}

		int size = changes.length;
		boolean firstEntry = false;
		int index = fromIndex;
		for (; index < size; index++) {
			UpdatedEntity entry = changes[index];
			// need to get just the deleted entries
			if (entry.getOperation() != EntityOperation.DELETE)
				break;
			// provisioning policies are left in place
			if (policyDNs.isEmpty()
					|| policyDNs.contains(entry.getDN()) == false) {
				// Builds the IN list one DN at a time; for example, DNs a and b'c give ('a',
				// 'b''c').
				if (firstEntry == false) {
					buff.append("(" + "'" + escapeLiteral(entry.getDN()) + "'");
					firstEntry = true;
				} else {
					buff.append(", '");
					buff.append(escapeLiteral(entry.getDN()));
					buff.append("'");
				}
			}
		}
		if (firstEntry) {
			buff.append(")");
		}
		deletedDNs = buff.toString();
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Trying to delete DNs-" + deletedDNs);
		// When no DN is left, either because the run is empty or because it held only policies,
		// nothing is deleted; the index is still returned so the next pass starts after the run.
		if (deletedDNs.equalsIgnoreCase("") || deletedDNs == null)
			return index;

		ArrayList deleteFromProfiles = new ArrayList(10);
		ArrayList deleteFromCategories = new ArrayList(3);

		Statement parentStatement = m_connect.createStatement();
		try {

			Iterator iter = stagedProfiles.getIterator();
			Profile p;
			while (iter.hasNext()) {
				p = (Profile) iter.next();
				// executeUpdate returns the deleted row count, and only tables where it is above
				// zero get their child tables cleared below.
				if (parentStatement.executeUpdate("DELETE FROM " + p
						.getTableName() + " WHERE " + " DN IN " + deletedDNs) > 0)
					// rows deleted - add to list
					deleteFromProfiles.add(p);
			}
			iter = stagedCategories.values().iterator();
			while (iter.hasNext()) {
				Category cat = (Category) iter.next();
				if (parentStatement.executeUpdate("DELETE FROM ".concat(cat
						.getTableName())
						.concat(" WHERE ").concat(" DN IN ")
						.concat(deletedDNs)) > 0)
					// rows deleted - add to list
					deleteFromCategories.add(cat);
			}
		} finally {
			DBConnectionManager.safeClose(parentStatement);
		}
		Statement parentBatch = m_connect.createStatement();
		Statement childBatch = m_connect.createStatement();
		try {
			int i, j;
			Profile p;
			Category cat;
			size = deleteFromProfiles.size();
			List mProfileAttrs;
			for (i = 0; i < size; i++) {
				p = (Profile) deleteFromProfiles.get(i);
				// Prepare batch
				mProfileAttrs = p.getAttributes()
						.getMultiValuedAttributeList();
				parentBatch.addBatch("DELETE FROM " + p.getTableName()
						+ " WHERE " + " DN IN " + deletedDNs);
				for (j = 0; j < mProfileAttrs.size(); j++) {
					childBatch.addBatch("DELETE FROM "
							+ ((ProfileAttribute) mProfileAttrs.get(j))
									.getTableName() + " WHERE "
							+ " DN IN " + deletedDNs);
				}
			}
			size = deleteFromCategories.size();
			for (i = 0; i < size; i++) {
				cat = (Category) deleteFromCategories.get(i);
				// Prepare batch
				mProfileAttrs = cat.getAttributes()
						.getMultiValuedAttributeList();
				parentBatch.addBatch("DELETE FROM "
						+ cat.getTableName() + " WHERE "
						+ " DN IN " + deletedDNs);
				for (j = 0; j < mProfileAttrs.size(); j++) {
					childBatch.addBatch("DELETE FROM "
							+ ((ProfileAttribute) mProfileAttrs.get(j))
									.getTableName() + " WHERE "
							+ " DN IN " + deletedDNs);
				}
			}
			// Child rows are deleted before the parent batch runs.
			childBatch.executeBatch();
			parentBatch.executeBatch();
		} finally {
			DBConnectionManager.safeClose(parentBatch);
			DBConnectionManager.safeClose(childBatch);
		}
		return index;
	}

	/**
	 * Entry point for one batch. It returns true at once when there are no changes, without
	 * opening a connection. Otherwise the sorted changes go through the delete, update, insert and
	 * replace methods in that order on a connection with auto-commit off, and one commit covers
	 * all of them. An exception skips the commit, and the finally block closes the connection.
	 */
	public boolean synchronizeChanges(EntityUpdates changes)
			throws SQLException, LdapException, NamingException {
		if (changes.size() < 1) {
			return true;
		}
		final String thisMethod = "synchronizeChanges";
		UpdatedEntity[] sortedChanges = changes.toArray();

		// Sort by operation, then by profile, before synchronizing
		Arrays.sort(sortedChanges, new ChangesSorter());

		// m_connect reaches every pass through the field, so it must be set before the first pass
		// runs.
		m_connect = DatabaseUtility.createJdbcConnection();
		m_connect.setAutoCommit(false);
		try {
			int index = 0, updatesLength = sortedChanges.length;
			for (index = 0; index < updatesLength; ++index) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "UPDATE NOS:"
						+ index + " | " + sortedChanges[index]);
			}
			// Each pass starts where the previous one stopped, so every change is reached only if
			// EntityOperation orders DELETE, MODIFY, ADD and REPLACE in that sequence.
			index = 0;
			// Delete entries first then update or add
			index = deleteEntries(sortedChanges, index);
			index = updateEntries(sortedChanges, index);
			index = insertEntries(sortedChanges, index);
			index = replaceEntries(sortedChanges, index);

			// Committed only after all four passes have returned.
			m_connect.commit();
		} finally {
			DatabaseUtility.closeJdbcConnection(m_connect);
		}
		return true;
	}

	// Sorts changes by operation first, then by profile
	private class ChangesSorter implements Comparator {

		/**
		 * Orders by operation and then by profile, so each pass gets one contiguous run and each
		 * profile's entries sit together for statement reuse and category batching. Deletes
		 * compare equal because deleteEntries uses a single IN list; Arrays.sort on objects is
		 * stable, so deletes keep their original order.
		 */
		public int compare(Object o1, Object o2) {
			UpdatedEntity e1 = (UpdatedEntity) o1;
			UpdatedEntity e2 = (UpdatedEntity) o2;

			// Order by operation first -- > then by profile
			EntityOperation e1Op = e1.getOperation();
			int opCompare = e1Op.compareTo(e2.getOperation());
			if (opCompare != 0) {
				return opCompare;
			}

			if (e1Op == EntityOperation.DELETE) {
				return 0;
			} // no scope of order by profile in delete
			return e1.getProfile().compareTo(e2.getProfile());

		}

	}

	/**
	 * Decides whether an entity matters to this synchronizer and prepares it; deletes always
	 * count. Otherwise the object classes are read from LDAP. A staged profile match sets the
	 * profile and adds its attributes plus the container, supervisor and owner extras, except that
	 * ProvisioningPolicy returns false. Failing that, an otherProfiles match adds only the profile
	 * attributes; failing that, the first staged category whose profiles match is used. Returns
	 * whether a profile was found.
	 */
	public boolean updateIfRequired(UpdatedEntity ent, EntityOperation operation)
			throws SQLException, LdapException {
		final String thisMethod = "updateIfRequired";
		boolean required = false;
		String targetDN = ent.getDN();

		if (operation == EntityOperation.DELETE) {
			// Deletes are always required for all synchronizers
			return true;
		}
		// Then get object class of object from LDAP - match DB entries object
		// class and profile accordingly
		Collection objectClasses = null;
		try {
			// An entity missing from LDAP is unmapped when it is being added and dropped
			// otherwise, and it is still reported as required.
			objectClasses = DirectoryUtility.getObjectClassOf(targetDN);
		} catch (NamingException e) {
			// Entity not found in LDAP
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage()
					+ "Cannot find entity: " + ent.getDN()
					+ ". It will be unmapped or dropped");
			// Unmap or drop the entity based on operation
			if (operation == EntityOperation.ADD)
				ent.unmap();
			else
				ent.drop();
			return true;
		}

		Profile p = stagedProfiles.getByClass(objectClasses);
		if (p != null) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod, "profile name = " + p.getName());

            // provisioning policies are not synchronized here
			if (p.getName().equalsIgnoreCase("ProvisioningPolicy")) 
				return false;
        }

		if (p != null) {
			// Add required attributes for profile - and category, if one
			// exists.
			ent.setProfile(p);
			addRequiredAttributes(ent, p, true);
			required = true;
		}
		if (p == null) {
			// The fallback match adds no container, supervisor or owner attributes, because
			// verifyContents is false.
			p = otherProfiles.getByClass(objectClasses);
			if (p != null) {
				ent.setProfile(p);
				addRequiredAttributes(ent, p, false);
				required = true;
			}
		}
		if (stagedCategories.size() > 0) {
			// Look for corresponding profile & category
			try {
				// Without a profile match, the staged categories are searched in map order and the
				// first category whose profiles match wins; a matched profile whose own category
				// is staged gets that category's attributes instead.
				if (p == null) {
					Iterator itr = stagedCategories.values().iterator();
					while (itr.hasNext()) {
						Category cat = (Category) itr.next();
						if ((p = cat.profiles().getByClass(objectClasses)) != null) {
							ent.setProfile(p);
							addRequiredAttributes(ent, cat);
							required = true;
							break;
						}
					}
				} else {
					// check if a profile fits in one of categories
					Category cat = (Category) stagedCategories.get(p
							.getCategory());
					if (cat != null) {
						// Add required category attributes
						addRequiredAttributes(ent, cat);

					}

				}
			} catch (Exception e) {
				// Any failure while matching categories is logged, and required keeps the value
				// already computed.
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage()
						+ " - Ignoring exception, "
						+ " profile may not be applicable");
			}
		}
		return required;
	}

	// Marks all attributes of a category as required for this synchronizer
	protected void addRequiredAttributes(UpdatedEntity ent, Category cat)
			throws SQLException {
		final String thisMethod = "addRequiredAttributes";
		UpdatedAttributes attrs = ent.attributes();
		UpdatedAttribute attr;
		ProfileAttribute pAttr;
		Iterator iter = null;

		// Get the new attributes
		for (iter = cat.getAttributes().iterator(); iter.hasNext();) {
			pAttr = (ProfileAttribute) iter.next();
			// A fresh attribute is added with the category's multi-valued flag. If the name is
			// already present, the existing attribute is reused so its updates are kept, and
			// either way it is flagged for m_SYNC_ID.
			try {
				attr = new UpdatedAttribute(pAttr.getLdapName(), pAttr
						.isMultiValued());
				attrs.add(attr);
			} catch (KeyAlreadyExistException e) {
				// If already present -- use the existing attribute
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, e
						.getMessage()
						+ " - cannot add attribute, it already exists");
				attr = attrs.get(pAttr.getLdapName());
			}
			// Mark the attribute as "required to synchronize" -- ONLY for this
			// synchronizer
			attr.requiredForSync(m_SYNC_ID);
		}
	}

	// Marks all attributes of a profile as required for this synchronizer,
	// plus the container, supervisor and owner attributes when verifying
	protected void addRequiredAttributes(UpdatedEntity ent, Profile p,
			boolean verifyContents) throws SQLException {
		final String thisMethod = "addRequiredAttributes";
		UpdatedAttributes attrs = ent.attributes();
		UpdatedAttribute attr;
		ProfileAttribute pAttr;
		Iterator iter = null;
		// Get the new attributes
		for (iter = p.getAttributes().iterator(); iter.hasNext();) {
			pAttr = (ProfileAttribute) iter.next();
			try {
				attr = new UpdatedAttribute(pAttr.getLdapName(), pAttr
						.isMultiValued());
				attrs.add(attr);
			} catch (KeyAlreadyExistException e) {
				// If already present -- use the existing attribute
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, e
						.getMessage()
						+ " - cannot add attribute, it already exists");
				attr = attrs.get(pAttr.getLdapName());
			}
			// Mark the attribute as "required to synchronize" -- ONLY for this
			// synchronizer
			attr.requiredForSync(m_SYNC_ID);
		}
		// Without verification, only the profile's own attributes are added.
		if (!verifyContents) {
			return;
		}

		String categoryName = p.getCategory();
		String supervisorAttrName = null;

		try {
			// erparent is added when absent, so the passes can look up the container on every
			// verified entry.
			if (!attrs.contains("erparent")) {
				attr = new UpdatedAttribute("erparent", false);

				attrs.add(attr);
				attr.requiredForSync(m_SYNC_ID);
			}
			// Populate supervisor attributes
			supervisorAttrName = getSupervisorLdapName(p.getName(), categoryName);
			// The supervisor attribute is added when it is missing. For Service, Account and
			// SystemUser, the multi-valued owner attribute is added only through the else branch,
			// which runs when the supervisor name is null or already on the entry. A
			// duplicate-name exception from these adds is only logged.
			if (supervisorAttrName != null
					&& !attrs.contains(supervisorAttrName)) {
				attr = new UpdatedAttribute(supervisorAttrName, false);
				attrs.add(attr);
				attr.requiredForSync(m_SYNC_ID);
			} else if (categoryName
					.equalsIgnoreCase("Service")
					|| categoryName
							.equalsIgnoreCase("Account")
					|| categoryName
							.equalsIgnoreCase("SystemUser")) {
				if (!attrs.contains("owner")) {
					attr = new UpdatedAttribute("owner", true);
					attrs.add(attr);
					attr.requiredForSync(m_SYNC_ID);
				}
			}
		} catch (KeyAlreadyExistException keyExistExp) {
			// Just ignore the exception
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, keyExistExp.getMessage()+ " - ignoring exception");
		}
	}

	/**
	 * Must run before the other methods: it initialises ProfileAttributeCache and fills the tenant
	 * DN and the staged and other profile sets that they read. Always returns true.
	 */
	public boolean prepareForSynchronization() throws SQLException {

		m_tenantDN = SynchronizationHelper.getTenantDN();

		ProfileAttributeCache.initializeCache();
		stagedProfiles = ProfileAttributeCache.getStagedProfiles();
		stagedCategories = ProfileAttributeCache.getStagedCategories();
		otherProfiles = ProfileAttributeCache.getOtherProfiles();
		return true;
	}

	/**
	 * Releases the staged data and the cached searches and clears ProfileAttributeCache.
	 * otherProfiles and the tenant DN are left as they are, and prepareForSynchronization must run
	 * again before the next batch.
	 */
	public void synchronizationComplete() throws SQLException {
		stagedProfiles = null;
		stagedCategories = null;
		m_accountSearch = null;
		m_serviceSearch = null;
		ProfileAttributeCache.clearCache();
	}

	public boolean reConfirm(UpdatedEntity entry, EntityOperation operation)
			throws SQLException, LdapException {
		// An entity deleted by this synchronizer may have been added by
		// another one; for that case the entity is checked again.

		if (entry.getOperation() == EntityOperation.DELETE
				&& operation == EntityOperation.ADD) {
			// Only an entity that was a DELETE and is now being added is re-evaluated; every other
			// combination keeps the earlier decision by returning true.
			return updateIfRequired(entry, operation);
		}
		return true;

	}

	/**
	 * Handles the run of REPLACE changes from fromIndex and returns the index of the first change
	 * of another operation. Each mapped profile row is rewritten with a replace statement bound as
	 * container, supervisor, the single-valued attributes and finally the DN, and its child tables
	 * are emptied and refilled. Staged-category entries are flushed to replaceEntriesInCategory at
	 * each profile switch and at the end. Unlike the insert pass, a failed row statement aborts
	 * the pass.
	 */
	public int replaceEntries(UpdatedEntity[] changes, int fromIndex)
			throws SQLException, LdapException, NamingException {
		final String thisMethod = "replaceEntries";
		PreparedStatement parentStatement = null;
		ArrayList childInsertStats = new ArrayList(5);
		ArrayList childDeleteStats = new ArrayList(5);
		String categoryName = null;
		String pSupervisorAttributeName = null;
		Profile p = null;

		List mProfileAttrs = null;
		List sProfileAttrs = null;
		UpdatedAttributes attributes = null;
		boolean toBeSyncdForCategory = false;
		ArrayList categoryUpdates = new ArrayList();

		int updatesLength = changes.length;
		int updatesIndex = fromIndex;
		for (updatesIndex = fromIndex; updatesIndex < updatesLength; updatesIndex++) {
			UpdatedEntity entry = changes[updatesIndex];

			if (entry.getOperation() != EntityOperation.REPLACE)
				break;
			String dn = entry.getDN();
			Profile newProfile = entry.getProfile();
			if (newProfile != p) {
				parentStatement = null;
				childInsertStats.clear();
				childDeleteStats.clear();

				// Flushes with the previous profile's category before p is reassigned.
				if (toBeSyncdForCategory == true && categoryUpdates.size() > 0) {
					replaceEntriesInCategory(categoryUpdates,
							(Category) stagedCategories.get(p.getCategory()));
					categoryUpdates.clear();
				}

				p = newProfile;
				categoryName = p.getCategory();
				// Each multi-valued attribute gets a matching insert statement and delete
				// statement at the same index, as replaceInChildTable expects.
				if (p.isMapped()) {
					parentStatement = ProfileAttributeCache
							.getProfileReplaceStatement(p);
					sProfileAttrs = p.getAttributes()
							.getSingleValuedAttributeList();
					mProfileAttrs = p.getAttributes()
							.getMultiValuedAttributeList();

					int size = mProfileAttrs.size();
					for (int index = 0; index < size; index++) {
						ProfileAttribute pAttr = (ProfileAttribute) mProfileAttrs
								.get(index);
						childInsertStats
								.add(ProfileAttributeCache
										.getAttributeInsertStatement(pAttr));
						childDeleteStats
								.add(ProfileAttributeCache
										.getAttributeDeleteDNStatement(pAttr));
					}
				}
				if (stagedCategories.containsKey(p.getCategory())) {
					toBeSyncdForCategory = true;
				} else {
					toBeSyncdForCategory = false;
				}
				pSupervisorAttributeName = getSupervisorLdapName(p.getName(),
						categoryName);
			}

			if (toBeSyncdForCategory == true) {
				categoryUpdates.add(entry);
			}
			attributes = entry.attributes();
			String container = null;
			String supervisor = null;
			// The supervisor value is read from the supervisor attribute of
			// the entry, not from the SYS table
			UpdatedAttribute eAttr;
			// Same split as the update pass. Services and non-orphan accounts or system users take
			// their data from the owner; other entries take erparent and the supervisor attribute
			// from their own ADD or REPLACE updates.
			if (!categoryName
					.equalsIgnoreCase("Service")
					&& ((!categoryName
							.equalsIgnoreCase("Account") && !categoryName
							.equalsIgnoreCase("SystemUser")) || dn
							.indexOf("ou=orphans") >= 0)) {
				if ((eAttr = attributes.get("erparent")) != null) {
					if (eAttr.isUpdated()) {
						ValueUpdate vUpdate = eAttr.getUpdates().getSingleUpdate();
						switch (vUpdate.getOperation().getOperationId()) {
						case ValueOperation.ADD_ID:
						case ValueOperation.REPLACE_ID:
							container = (String) vUpdate.getSingleValue();
							break;
						default:
							break;
						}
					}
				}
				
				if (pSupervisorAttributeName != null) {
					if ((eAttr = attributes
							.get(pSupervisorAttributeName)) != null) {
						if (eAttr.isUpdated()) {
							ValueUpdate vUpdate = eAttr.getUpdates()
									.getSingleUpdate();
							switch (vUpdate.getOperation().getOperationId()) {
							case ValueOperation.ADD_ID:
							case ValueOperation.REPLACE_ID:
								supervisor = (String) vUpdate.getSingleValue();
								break;
							default:
								break;
							}
						}
					}
                                        }
			} else { 
				UpdatedAttribute eAttr1 = null;
				if ((eAttr1 = attributes
						.get("owner")) != null) {
					if (eAttr1.isUpdated()) {
						String ownerDn = null;
						ValueUpdate vUpdate = eAttr1.getUpdates()
								.getSingleUpdate();
						// ITIMException and NamingException from owner resolution are logged and
						// clear ownerDn, so blanks are written. The owner step then rewrites
						// erparent and ersupervisor, which are read back below.
						if (vUpdate.getOperation() != ValueOperation.IGNORE) {
							ownerDn = (String) vUpdate.getSingleValue();
	                        if (ownerDn != null && !ownerDn.equals("")) {
							try {
								pSupervisorAttributeName = getSupervisorLdapName(ownerDn);
							} catch (ITIMException e) {
								traceLogger.exception(Level.DEBUG_MIN,
										CLASS_NAME, thisMethod, e, e
												.getMessage()
												+ " - Error getting supervisor");
								SystemLog.getInstance().logError(this,
										thisMethod, e.getMessageId());
								ownerDn = null;
							} catch (NamingException e) {
								traceLogger.exception(Level.DEBUG_MIN,
										CLASS_NAME, thisMethod, e, e
												.getMessage()
												+ " - Error getting supervisor");
								ownerDn = null;
							}
	                        }
							updateAdditionalInfoForOwner(
									pSupervisorAttributeName, entry, ownerDn);
							eAttr1 = attributes
									.get("erparent");
							if (eAttr1 != null) {
								if (eAttr1.isUpdated())
									container = (String) eAttr1.getUpdates()
											.getSingleUpdate().getSingleValue();
							}
							eAttr1 = attributes
									.get("ersupervisor");
							supervisor = (String) eAttr1.getUpdates()
									.getSingleUpdate().getSingleValue();
						}	
					}	
				}
            }

			if (p.isMapped()) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Replacing an entry-"
						+ dn + ", of profile-" + p.getName());
				// Replace parameters start with the container at 1 and the supervisor at 2;
				// single-valued attributes begin at 3.
				parentStatement.setString(1,
						(container != null ? container : ""));
				parentStatement.setString(2,
						(supervisor != null ? supervisor : ""));

				int size = sProfileAttrs.size();
				int index;
				for (index = 0; index < size; index++) {
					ProfileAttribute pAttr = (ProfileAttribute) sProfileAttrs
							.get(index);
					eAttr = attributes
							.get(pAttr.getLdapName());
					String val;
					if (pAttr.getColumnName().equals(
							"servicetype")) {
						val = p.getName();
					} else if (eAttr != null && eAttr.isUpdated()) {
						ValueUpdate vUpdate = eAttr.getUpdates()
								.getSingleUpdate();
						switch (vUpdate.getOperation().getOperationId()) {
						case ValueOperation.ADD_ID:
						case ValueOperation.REPLACE_ID:
							Object valObj = vUpdate.getSingleValue();
							val = (valObj != null ? valObj.toString() : "");
							if ((pAttr.getLdapName().equalsIgnoreCase("erlastaccessdate"))
									||
									(pAttr.getLdapName().equalsIgnoreCase("erlastmodifiedtime"))
							   		||
							   		(pAttr.getLdapName().equalsIgnoreCase("erlaststatuschangedate"))
						       		||
						       		(pAttr.getLdapName().equalsIgnoreCase("erpswdlastchanged"))
						       		||
						       		(pAttr.getLdapName().equalsIgnoreCase("ercreatedate"))
						       		) {
								//date formatting
								AttributeDateValue attributeDate= new AttributeDateValue(val, false);
								String date = DateStringConverter.dateToString(attributeDate);
								val = date;
 	                        }
							if (val.length() > 255)
								val = val.substring(0, 255);
							break;
						default:
							val = "";
						}
					} else if (eAttr == null) {
						// Default values for compliance and status attributes
						if (pAttr.getLdapName().equalsIgnoreCase("eraccountcompliance")) {
							val = "1";
						} else if (pAttr.getLdapName().equalsIgnoreCase("eraccountstatus")) {
							val = "0";
						} else {
							val = "";
						}

					} else {
						val = "";
					}
					parentStatement.setString(index + 3, val);
				}
				// After the loop, index equals the attribute count, so the DN takes the last
				// parameter; for example, three attributes use 3 to 5 and the DN 6.
				parentStatement.setString(index + 3, dn);
				try {
					// The exception is rethrown, so a failed replace ends the pass and
					// synchronizeChanges closes the connection without committing.
					parentStatement.executeUpdate();
				} catch (SQLException e) {
					throw e;
				}
				replaceInChildTable(dn, p.getName(), attributes,
						mProfileAttrs, childInsertStats, childDeleteStats);
			}

		}

		// Final flush; p is non-null here because toBeSyncdForCategory is only set after p is.
		if (toBeSyncdForCategory == true && categoryUpdates.size() > 0) {
			replaceEntriesInCategory(categoryUpdates,
					(Category) stagedCategories.get(p.getCategory()));
			categoryUpdates.clear();
		}
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "REPLACE ENTRIES from update index "
				+ fromIndex + " Upto index " + (updatesIndex - 1));
		return updatesIndex;
	}

	/**
	 * Rewrites category rows for queued REPLACE entries. Parameters are 1 the container from
	 * erparent, 2 the supervisor from the literal ersupervisor attribute with no object-profile
	 * mapping, 3 the entry's profile custom class, single-valued attributes from 4, and the DN
	 * last. Child tables are emptied and refilled through replaceInChildTable, and
	 * OrganizationalContainer columns are handled as in the insert and update builders.
	 */
	public void replaceEntriesInCategory(Collection entries, Category cat)
			throws SQLException {
		final String thisMethod = "replaceEntriesInCategory";
		PreparedStatement parentStatement = null;
		ArrayList childInsertStats = new ArrayList(5);
		ArrayList childDeleteStats = new ArrayList(5);

		List mProfileAttrs = null;
		List sProfileAttrs = null;
		UpdatedAttributes attributes = null;

		parentStatement = ProfileAttributeCache
				.getCategoryReplaceStatement(cat);
		sProfileAttrs = cat.getAttributes().getSingleValuedAttributeList();
		mProfileAttrs = cat.getAttributes().getMultiValuedAttributeList();

		int size = mProfileAttrs.size();
		int index;
		for (index = 0; index < size; index++) {
			ProfileAttribute pAttr = (ProfileAttribute) mProfileAttrs
					.get(index);
			// Prepare insert and delete statements for each multi-valued
			// attribute
			childInsertStats.add(ProfileAttributeCache
					.getAttributeInsertStatement(pAttr));
			childDeleteStats.add(ProfileAttributeCache
					.getAttributeDeleteDNStatement(pAttr));
		}

		Iterator entryItr = entries.iterator();
		while (entryItr.hasNext()) {
			UpdatedEntity entry = (UpdatedEntity) entryItr.next();
			String dn = entry.getDN();
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Replacing an entry-"
					+ dn + ", of category-" + cat.getName());
			attributes = entry.attributes();
			String val;
			UpdatedAttribute eAttr;
			if ((eAttr = attributes
					.get("erparent")) != null) {
				if (eAttr.isUpdated()) {
					ValueUpdate vUpdate = eAttr.getUpdates().getSingleUpdate();
					Object valObj = (vUpdate != null ? vUpdate
							.getSingleValue() : null);
					val = (valObj != null ? valObj.toString() : "");
				} else
					val = "";
			} else
				val = "";
			parentStatement.setString(1, val);

			if ((eAttr = attributes
					.get("ersupervisor")) != null) {
				if (eAttr.isUpdated()) {
					ValueUpdate vUpdate = eAttr.getUpdates().getSingleUpdate();
					Object valObj = (vUpdate != null ? vUpdate
							.getSingleValue() : null);
					val = (valObj != null ? valObj.toString() : "");
				} else
					val = "";
			} else
				val = "";
			parentStatement.setString(2, val);
			parentStatement.setString(3, entry.getProfile().getCustomClass());

			String attributeName;
			ProfileAttribute pAttr;
			size = sProfileAttrs.size();
			for (index = 0; index < size; index++) {
				pAttr = (ProfileAttribute) sProfileAttrs.get(index);

				attributeName = pAttr.getLdapName();
				if (cat.getName().equalsIgnoreCase("OrganizationalContainer")) {
					// AdminDomain, BPOrganization
					if (pAttr.getLdapName().equalsIgnoreCase("o")
							|| pAttr.getLdapName().equalsIgnoreCase("l")
							|| pAttr.getLdapName().equalsIgnoreCase("ou")) {
						continue;
					} else if (pAttr.getLdapName().equalsIgnoreCase("name")) {
						if (entry.getProfile().getName().equalsIgnoreCase("OrganizationalUnit")
								|| entry.getProfile().getName().equalsIgnoreCase("AdminDomain")
								|| entry.getProfile().getName().equalsIgnoreCase("BPOrganization")) {
							attributeName = "ou";
						} else if (entry.getProfile().getName().equalsIgnoreCase("Location")) {
							attributeName = "l";
						} else if (entry.getProfile().getName().equalsIgnoreCase("Organization"))
							attributeName = "o";
					}
					else {
						attributeName = pAttr.getLdapName();
					}
				}

				eAttr = attributes.get(attributeName);

				if (eAttr != null && eAttr.isUpdated()) {
					ValueUpdate vUpdate = eAttr.getUpdates().getSingleUpdate();
					// The single value is cast to String, and a null value or missing update
					// stores an empty string.
					val = (vUpdate != null ? (String) vUpdate.getSingleValue()
							: null);
					if (val != null) {
						if ((pAttr.getLdapName().equalsIgnoreCase("erlastaccessdate"))
								||
								(pAttr.getLdapName().equalsIgnoreCase("erlastmodifiedtime"))
								||
								(pAttr.getLdapName().equalsIgnoreCase("erlaststatuschangedate"))
								||
								(pAttr.getLdapName().equalsIgnoreCase("erpswdlastchanged"))
								||
								(pAttr.getLdapName().equalsIgnoreCase("ercreatedate"))
								) {
							AttributeDateValue attributeDate= new AttributeDateValue(val, false);
							String date = DateStringConverter.dateToString(attributeDate);
							val = date;
						}
						if(val.length() > 255)
							val = val.substring(0, 255);
					} else {
						val = "";
					}
				} else if (eAttr == null) {
					// Default values for compliance and status attributes
					if (pAttr.getLdapName().equalsIgnoreCase("eraccountcompliance")) {
						val = "1";
					} else if (pAttr.getLdapName().equalsIgnoreCase("eraccountstatus")) {
						val = "0";
					} else {
						val = "";
					}
				} else {
					val = "";
				}
				parentStatement.setString(index + 4, val);
			}
			// index equals the attribute count after the loop, so the DN follows the last
			// attribute; for example, two attributes at 4 and 5 put the DN at 6.
			parentStatement.setString(index + 4, dn);
			try {
				parentStatement.executeUpdate();
			} catch (SQLException e) {
				// Rethrown as in the profile replace, ending the pass without a commit.
				throw e;
			}
			replaceInChildTable(dn, cat.getName(), attributes, mProfileAttrs,
					childInsertStats, childDeleteStats);
		}
	}

}
