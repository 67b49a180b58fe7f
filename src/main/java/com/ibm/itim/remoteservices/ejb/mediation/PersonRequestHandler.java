package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.ldap.filter.LdapFilterInterpreter;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ManagableProfile;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ModelException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.Relationship;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.DynamicRoleEntity;
import com.ibm.itim.dataservices.model.domain.DynamicRoleSearch;
import com.ibm.itim.dataservices.model.domain.OrganizationEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonFactory;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.Role;
import com.ibm.itim.dataservices.model.domain.RoleEntity;
import com.ibm.itim.dataservices.model.domain.RoleSearch;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.orchestration.AbstractOrchestrationContext;
import com.ibm.itim.orchestration.ApplicationOrchestrationContext;
import com.ibm.itim.orchestration.OperationHandle;
import com.ibm.itim.orchestration.OrchestrationException;
import com.ibm.itim.orchestration.Orchestrator;
import com.ibm.itim.orchestration.workflow.WorkflowOrchestrationContext;
import com.ibm.itim.remoteservices.ejb.reconciliation.PersonPlacementRules;
import com.ibm.itim.remoteservices.exception.InvalidDNAttributeValueException;
import com.ibm.itim.remoteservices.exception.MultiplePersonsFoundException;
import com.ibm.itim.remoteservices.exception.PersonAlreadyExistsException;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.SearchResult;
import com.ibm.itim.role.PersonMembershipChange;
import com.ibm.itim.role.RoleAuthority;
import com.ibm.itim.role.RoleAuthorityException;
import com.ibm.itim.role.RoleError;
import com.ibm.itim.util.DirectoryAttributeEqualityComparator;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.naming.ldap.Rdn;

/**
 * The product has a number of utility methods for processing Person
 * request that are shared across request handler beans.
 */
public class PersonRequestHandler {

	private static final String ENROLE_PROPS = "enrole";
	private static final String HASH_SHARED_SECRET_PROP = "enrole.sharedsecret.hashed";

	private static final String ROLES_CACHE_SIZE_PROP = "enrole.reconciliation.roleCacheSize";
	private static final int DEFAULT_ROLES_CACHE_SIZE = 1000;
	private static final String SUPERVISORS_CACHE_SIZE_PROP = "enrole.reconciliation.supervisorCacheSize";
	private static final int DEFAULT_SUPERVISORS_CACHE_SIZE = 1000;

	private static final String EXCPT_PERSON_ALREADY_EXISTS = "com.ibm.itim.remoteservices.exception.PersonAlreadyExistsException.PERSON_ALREADY_EXISTS_ERROR";
	private static final String EXCPT_MULTIPLE_PERSONS_FOUND = "com.ibm.itim.remoteservices.ejb.mediation.PersonRequestHandler.MULTIPLE_PERSONS_FOUND";
	private static final String EXCPT_ORCHESTRATOR_ERROR = "com.ibm.itim.remoteservices.ejb.mediation.PersonRequestHandler.ORCHESTRATOR_ERROR";
	private static final String EXCPT_PROFILE_NOT_FOUND = "com.ibm.itim.remoteservices.ejb.mediation.PersonRequestHandler.PROFILE_NOT_FOUND";
	private static final String INVALID_CONTAINER_SEARCH_FILTER = "com.ibm.itim.remoteservices.ejb.mediation.PersonRequestHandler.INVALID_CONTAINER_SEARCH_FILTER";
	private static final String CONTAINER_SEARCH_ERROR = "com.ibm.itim.remoteservices.ejb.mediation.PersonRequestHandler.CONTAINER_SEARCH_ERROR";

	private static final String DYNAMIC_ROLE_FILTER = "(erRoleName=*)";

	// Trace logger
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(PersonRequestHandler.class);

	private static final String CLASS_NAME = PersonRequestHandler.class.getName();

	private int peopleAdded;

	private int peopleModified;

	private int peopleFailed;

	private int peopleUnchanged;

	private Boolean dynamicRolesExist; // Null until first checked

	String staticRoleProfileName = null; // Found during roles cacheing

	CompoundDN staticRoleNameContext = null; // Found during roles cacheing

	DistinguishedName currentProfileOrg = null; // Org for which staticRoleProfileName is valid

	// Cache static role name -> DN
	private DistinguishedNameCache roleCache = new DistinguishedNameCache("Roles", ROLES_CACHE_SIZE_PROP,
			DEFAULT_ROLES_CACHE_SIZE);

	// Cache OrgPath RDN -> BU for orgChartRef lookup
	private OrgChartCache orgChartCache = new OrgChartCache();

	// Cache supervisor name -> Person DN
	private DistinguishedNameCache supervisorCache = new DistinguishedNameCache("Supervisors",
			SUPERVISORS_CACHE_SIZE_PROP, DEFAULT_SUPERVISORS_CACHE_SIZE);

	// Set of hidden attribute names
	private Set hiddenAttributeNames = getHiddenAttributeNames();

	// Cache of attribute definitions (and equality rules)
	private SchemaUtil schemaUtil = new SchemaUtil();

	// Set true if workflow enabled
	private boolean useWorkflow = false;

	private String requestID = null;

	private AbstractOrchestrationContext orchestrationContext = null;

	// Reconciliation report
	private ServiceProviderReconciliationReport report;

	/**
	 * Default constructor for ServiceProvider local use.
	 */
	public PersonRequestHandler() {
	}

	/**
	 * Constructor, sets optional report data
	 *
	 * @param useWorkflow
	 * @param requestID
	 * @param report
	 */
	public PersonRequestHandler(boolean useWorkflow, String requestID, ServiceProviderReconciliationReport report) {
		this(useWorkflow, requestID);
		this.report = report;
	}

	/**
	 * Constructor; creates orchestration context if we can find a suitable parent
	 *
	 * @param useWorkflow
	 * @param requestID
	 */
	public PersonRequestHandler(boolean useWorkflow, String requestID) {
		this.useWorkflow = useWorkflow;
		this.requestID = requestID;

		// Get context information for nesting (optional parameter in constructor)
		// As the context TenantId is the same as the current tenant id, we need a
		// WorkflowOrchestrationContext not an ApplicationOrchestrationContext.
		if (requestID != null && requestID.length() > 0) {
			try {
				// Only a numeric, non-zero request id with a non-zero process id allows nesting.
				// Every failure leaves orchestrationContext null, and the handler still works
				// without nesting.
				long activityID = Long.parseLong(requestID);
				if (activityID != 0) {
					ProcessManagerHome processManagerHome = (ProcessManagerHome) EJBFactory.getHome(
							"wf_ejb.enroleejb.ProcessManagerHome", ProcessManagerHome.class);
					ProcessManager processMgr = processManagerHome.create();
					long processID = processMgr.getActivityInfo(activityID).getProcessId();
					if (processID != 0) {
						this.orchestrationContext = new WorkflowOrchestrationContext(processID, activityID, true, null);
					} else {
						// Couldn't get process id, can't nest requests
						traceLogger.text(Level.DEBUG_MIN, this, "PersonRequestHandler", "Got processID == 0 for ActivityID = "
								+ activityID + ", unable to nest workflow requests within parent");
					}
				} else {
					// Couldn't get activityID from requestID, can't nest requests
					traceLogger.text(Level.DEBUG_MIN, this, "PersonRequestHandler",
							"activityID == 0, unable to nest workflow requests within parent");
				}
			} catch (NumberFormatException e) {
				// Couldn't get context activity information, can't nest requests
				traceLogger.exception(Level.DEBUG_MIN, this, "reconcile", e, "Invalid request id \"" + requestID + "\"");
			} catch (NamingException e) {
				e.printStackTrace();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (CreateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Utility method for getting the ServiceEnitity placement rule
	 *
	 * @param serviceEntity
	 *            ServiceEntity of interest
	 * @return String placement rule name
	 */
	public static String getPlacementRule(ServiceEntity serviceEntity) {
		String placementRule = null;
		Service service = (Service) serviceEntity.getDirectoryObject();
		AttributeValue ruleAttr = service.getAttribute("erplacementrule");
		if (ruleAttr != null) {
			// An empty attribute gives null, the same as a missing one, so callers treat both as
			// "no placement rule".
			placementRule = (ruleAttr.isValueEmpty()) ? null : (String) ruleAttr.getSingleValue();
		}
		return placementRule;
	}

	/**
	 * Add or modify an entity from the hrFeed request
	 *
	 * @param searchResult
	 * @param placementRule
	 * @param org
	 * @param tenantDN
	 * @param service
	 */
	@SuppressWarnings("unchecked")
	void addOrModifyPerson(SearchResult searchResult, String placementRule, OrganizationalContainerEntity org,
			DistinguishedName tenantDN, ServiceEntity service) throws MultiplePersonsFoundException,
			RemoteServicesException, ModelCommunicationException {

		// Report data
		String status = null;
		boolean isException = false;
		String remarks = "";
		// Message tokens
		Object tokens[] = new Object[0];

		String remoteDN = searchResult.getDN();

		try {
			status = "FMP";
			// See if we have a person in the identity store with that DN,
			// if found, returns a non-null entity of that person.
			// Will throw MultiplePersonsFoundException if more than one.
			PersonEntity person = findPersonFromDN(remoteDN, org, null);

			if (person == null) {

				traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "addOrModifyPerson", "Add new person " + remoteDN);

				// Add the new person
				status = "FAP";
				// Will throw PersonAlreadyExistsException if person
				// with that unique attribute set (e.g. uid) found
				// (but with different DN as findPersonByFilter already done)
				addPerson(searchResult, org, tenantDN, placementRule, service);
				status = "AP";

			} else {

				// Update the person

				// bits needed to track role and supervisor name mapping warning
				StringBuffer invalidAttributeValues = new StringBuffer("");

				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "addOrModifyPerson", "Updating existing person " + remoteDN);

				status = "UP";

				// Get a collection of modify attributes; this
				// is all the attributes passed to the JS function
				AttributeValues attributeValues = searchResult.getAttributeValues();

				// Get objectinfo so we can do DN mapping for role and supervisor
				ObjectProfile profile = getPersonProfile(tenantDN, searchResult.getObjectClasses());
				if (profile != null) {
					// Get the modify attributes into a collection so that
					// it supports 'remove' operations. Then we can create
					// a new AttributeValues with the same collection to use
					// for creating the modify AttributeChanges.
					Collection attrVals = attributeValues.values();
					// Role and Supervisor names mapped to DNs
					if (mapRolesAndSupervisor(profile, attrVals, tenantDN, org, org, invalidAttributeValues)) {
						// We've removed an attribute
						attributeValues = new AttributeValues(attrVals);
					}
				}

				// Get the changes between existing person record in IdStore and the attributes
				// passed through the JavaScript modify function.
				AttributeChanges changes = createModifyChanges(person, attributeValues, getContainer(person), org, tenantDN);

				if (changes.size() == 0) {
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "addOrModifyPerson", "no changes - person not changed: "
							+ remoteDN);
					peopleUnchanged++;
				} else {
					status = "FMP";
					// Apply the changes
					Person changedPerson = applyChanges(person, changes, org, org, tenantDN, false, invalidAttributeValues);
					// The placement rule is applied even for a person found in another container,
					// so a changed rule can move the person.
					modifyPerson(person, changedPerson, org, tenantDN, placementRule, service, remoteDN);

					status = "MP";
				}

				// Check if we detected invalid role or supervisor names; if so
				// log a warning
				if (invalidAttributeValues.length() > 0) {
					String warningMsg = invalidAttributeValues.toString();
					if (profile != null && attributeValues != null) {
						// get full name for warning message
						AttributeValue nameAttribute = attributeValues.get(profile.getNameAttribute());
						if (nameAttribute != null) {
							warningMsg = addPersonNameToInvalidValue(nameAttribute.getString(), invalidAttributeValues);
						}
					}

					traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "addOrModifyPerson",
							"completed with warning. Invalid role or supervisor specified - " + warningMsg);

				} else {
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "addOrModifyPerson", "completed successfully.");
				}
			}

		} catch (MultiplePersonsFoundException e) {
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "addOrModifyPerson",
					"Entry ignored: Multiple existing persons match " + remoteDN);
			peopleFailed++;
			// Report details - no report is passed for ad-hoc Person operations
			remarks = e.getMessageId();
			tokens = e.getTokens();
			isException = true;
			// Counters and report fields are set before rethrowing, so the finally block can
			// record the failure.
			throw e;
		} catch (PersonAlreadyExistsException e) {
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "addOrModifyPerson", "Entry ignored: Person Exists matching "
					+ remoteDN);
			peopleFailed++;
			// Report details - no report is passed for ad-hoc Person operations
			remarks = e.getMessageId();
			tokens = e.getTokens();
			isException = true;
			throw e;

		} catch (InvalidDNAttributeValueException e) {
			// No exception is thrown since invalid Role and Supervisor names may not be
			// the primary cause of an entry import failure; given hierarchical import we
			// want to continue with possible sub-tree imports.
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "addOrModifyPerson", "Exception processing entry: " + remoteDN
					+ ": " + e.getMessage());
			// Reference comparison works here only because status is always assigned from these
			// same literals. On an invalid-value warning the "failed" status is upgraded, since
			// the add or modify itself completed.
			if (status == "FAP") {
				// Not an exception; just a change to status
				status = "AP";
			} else if (status == "FMP") {
				// Not an exception; just a change to status
				status = "MP";
			}

		} catch (RemoteServicesException e) {
			// Pass exceptions caught by modifyPerson
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "addOrModifyPerson", "Exception processing entry: " + remoteDN
					+ ": " + e.getMessage());
			peopleFailed++;
			// Report details
			remarks = e.getMessageId();
			tokens = e.getTokens();
			isException = true;
			throw e;

		} finally {
			// Log result
			if (report != null) {

				// A failed entry's remarks become "messageId#tok1,tok2". Example: id "X" with
				// tokens {"a","b"} gives "X#a,b"; with no tokens only "X" remains.
				if (isException) {
					StringBuffer remarksBuffer = new StringBuffer(remarks);

					// Append any compound object: message#tok1,tok2,...,tokn
					if (tokens.length > 0) {
						remarksBuffer.append("#");
					}

					for (int i = 0; i < tokens.length; i++) {
						remarksBuffer.append(tokens[i].toString());
						if (i != tokens.length - 1) {
							remarksBuffer.append(",");
						}
					}

					remarks = remarksBuffer.toString();
				}

				// DN, USERNAME, ACCOUNT_NAME, STATUS, REMARKS
				ReconciliationAccountEntry entry = new ReconciliationAccountEntry(remoteDN, "", "", status, remarks);
				report.addProcessedEntry(entry);

				// And increment entries processed count
				report.incrementEntriesProcessed();

				// Log sent to report
				StringBuffer buf = new StringBuffer();
				buf.append("report data: ");
				buf.append("DN = ").append(remoteDN).append(", ");
				buf.append("STATUS = ").append(status).append(", ");
				buf.append("REMARKS = ").append(remarks);
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "addOrModifyPerson", buf.toString());
			}
		}
	}

	/**
	 * Modify a person in the database; first applying specified changes to existing person
	 *
	 * @param person
	 * @param changes
	 * @param org
	 * @param tenantDN
	 * @param placementRule
	 * @param service
	 * @param requestDN
	 * @throws RemoteServicesException
	 * @throws ModelCommunicationException
	 */
	@SuppressWarnings("unchecked")
	public void modifyPerson(PersonEntity person, AttributeChanges changes, OrganizationalContainerEntity org,
			DistinguishedName tenantDN, String placementRule, ServiceEntity service, String requestDN)
			throws RemoteServicesException, ModelCommunicationException {

		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "modifyPerson",
				"person DN \"" + person.getDistinguishedName().toString() + "\"");

		StringBuffer invalidAttributeValues = new StringBuffer();

		Person changedPerson = applyChanges(person, changes, org, org, tenantDN, true, invalidAttributeValues);

		modifyPerson(person, changedPerson, org, tenantDN, placementRule, service, requestDN);

		// Check if we detected invalid role or supervisor names; if so
		// throw remote service exception
		if (invalidAttributeValues.length() > 0) {
			String warningMsg = invalidAttributeValues.toString();
			// get full name for warning message
			warningMsg = addPersonNameToInvalidValue(changedPerson.getName(), invalidAttributeValues);
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "modifyPerson",
					"completed with warning. Invalid role or supervisor specified - " + warningMsg);
			throw new InvalidDNAttributeValueException(warningMsg);
		}

		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "modifyPerson", "completed successfully.");
	}

	/**
	 * Create appropriate add/modify changes
	 *
	 * @param person
	 * @param newAttributes
	 * @param bu
	 *            of existing person record
	 * @param org
	 * @param tenantDN
	 * @return AttributeChanges
	 */
	@SuppressWarnings("unchecked")
	private AttributeChanges createModifyChanges(PersonEntity person, AttributeValues newAttributes,
			OrganizationalContainerEntity bu, OrganizationalContainerEntity org, DistinguishedName tenantDN) {

		AttributeValueIterator iter;
		Person valueObject = (Person) person.getDirectoryObject();

		// Filter duplicate values for case insensitive attributes so we
		// don't try to process duplicate multi-valued deletes or replaces
		// which lead to ModelIntegrityException
		Collection vals = newAttributes.values();
		// Case-insensitive duplicates are removed before comparison. Otherwise a value list such
		// as "a","A" could be seen as changed and produce a multi-valued replace that the
		// directory rejects.
		if (filterDuplicateAttributeValues(vals, valueObject.getObjectClasses(), valueObject.getName())) {
			newAttributes = new AttributeValues(vals);
		}

		// Separate attributes into new, replace and unchanged.
		Collection addAttrs = new Vector();
		Collection modAttrs = new Vector();

		StringBuffer unchangedAttrNames = new StringBuffer(250);
		StringBuffer addAttrNames = new StringBuffer(250);
		StringBuffer modAttrNames = new StringBuffer(250);

		// Get each AttributeValue from new person
		iter = newAttributes.iterator();
		while (iter.hasNext()) {
			AttributeValue newAV = iter.next();
			String attrName = newAV.getName();
			AttributeValue existingAV = valueObject.getAttribute(attrName);
			String attrSyntaxId = DirectoryAttributeEqualityComparator.getSyntaxId(attrName);

			// An attribute the person lacks becomes an add. One that differs under its syntax
			// equality becomes a modify. Equal attributes produce no change at all.
			if (existingAV == null) {
				// New attribute
				addAttrs.add(newAV);
				if (addAttrNames.length() > 0) {
					addAttrNames.append(',');
				}
				addAttrNames.append(newAV.getName());

			} else if (DirectoryAttributeEqualityComparator.equals(attrSyntaxId, existingAV, newAV)) {
				// Don't include this attribute in any changes
				if (unchangedAttrNames.length() > 0) {
					unchangedAttrNames.append(',');
				}
				unchangedAttrNames.append(existingAV.getName());

			} else {
				// Modified attribute
				modAttrs.add(newAV);
				if (modAttrNames.length() > 0) {
					modAttrNames.append(',');
				}
				modAttrNames.append(existingAV.getName());
			}
		}

		// Commit each type of change (1 = add, 2 = modify)
		AttributeChanges changes = new AttributeChanges();
		// Codes 1 and 2 must match the add and modify cases handled in applyChanges.
		addChanges(changes, AttributeChangeOperation.ADD_ACTION, addAttrs);
		addChanges(changes, AttributeChangeOperation.REPLACE_ACTION, modAttrs);

		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createModifyChanges",
					"Unchanged attribute(s): " + unchangedAttrNames + "\nModified attribute(s): " + modAttrNames
							+ "\nAdded attribute(s): " + addAttrNames);
		}

		return changes;
	}

	/**
	 * Utility method for converting the results attribute change collection into an AttributeChanges instance
	 *
	 * @param changes
	 * @param op
	 *            int operation
	 * @param changeAVs
	 *            Collection of AttributeValues for the operation
	 */
	@SuppressWarnings("unchecked")
	private void addChanges(AttributeChanges changes, int op, Collection changeAVs) {
		// Empty groups add no operation, so a person with no differences yields changes.size() ==
		// 0.
		if (changeAVs.size() > 0) {
			AttributeChangeOperation aco = null;
			// Don't reuse AttributeChangeOperation
			aco = new AttributeChangeOperation();
			aco.setModificationAction(op);
			aco.setChangeData(changeAVs);
			changes.add(aco);
		}
	}

	/**
	 * Applies the requested changes to the person and returns the new 'working' person VO. If bMapSpecialAttributes is
	 * false then caller has taken care of special attributes.
	 *
	 * @param person
	 *            PersonEntity to be changed
	 * @param changes
	 *            AttributeChanges to be applied
	 * @param bu
	 *            Organisational container for person's current location
	 * @param org
	 *            Organisational container for top level of ServiceProvider configuration
	 * @param tenantDN
	 *            DistinguishedName of this tenant
	 * @param bMapSpecialAttributes
	 *            Boolean, indicates whether special handling should be applied
	 * @param invalidAttributeValues
	 *            StringBuffer (populated if there are problems mapping role/supervisors, but wait til after changes and
	 *            reporting before throwing exception.)
	 * @return changedPerson Person, new working Person modified with changes applied
	 * @throws ModelCommunicationException
	 */
	@SuppressWarnings("unchecked")
	private Person applyChanges(PersonEntity person, AttributeChanges changes, OrganizationalContainerEntity bu,
			OrganizationalContainerEntity org, DistinguishedName tenantDN, boolean bMapSpecialAttributes,
			StringBuffer invalidAttributeValues) throws ModelCommunicationException {

		boolean bsharedSecretIsHashed = sharedSecretIsHashed();
		Person changedPerson = (Person) person.getDirectoryObject();

		// Roles and supervisor names are mapped to DNs; could be multi-valued
		String erRolesAttrName = null;
		String erSupervisorAttrName = null;
		String erSponsorAttrName = null;
		String sharedSecretAttrName = null;
		// Only when bMapSpecialAttributes is true are the names resolved. Otherwise they stay
		// null, and equals(null) never matches, so no attribute is remapped or hashed. This is for
		// callers such as addOrModifyPerson that already mapped the values.
		if (bMapSpecialAttributes) {
			ObjectProfile profile = ProfileLocator.getProfileByName(tenantDN, changedPerson.getProfileName());
			erRolesAttrName = getMappedAttributeName(profile, Person.PERSON_ATTR_ROLE);
			erSupervisorAttrName = getMappedAttributeName(profile, Person.PERSON_ATTR_SUPERVISOR);
			erSponsorAttrName = getMappedAttributeName(profile, Person.PERSON_ATTR_SPONSOR);
			// With hashing off the name stays null, so the shared secret passes through unchanged.
			sharedSecretAttrName = (!bsharedSecretIsHashed) ? null : getMappedAttributeName(profile,
					Person.PERSON_ATTR_SHAREDSECRET);
		}
		AttributeChangeIterator iter = changes.iterator();
		while (iter.hasNext()) {
			AttributeChangeOperation change = iter.next();
			Iterator aIter = change.getChangeData().iterator();
			switch (change.getModificationAction()) {
				case AttributeChangeOperation.ADD_ACTION: // add
					while (aIter.hasNext()) {
						AttributeValue av = (AttributeValue) aIter.next();
						if (av.getName().equals(erRolesAttrName)) {
							mapRoles(av, tenantDN, org, invalidAttributeValues);
						} else if (av.getName().equals(erSupervisorAttrName) || av.getName().equals(erSponsorAttrName)) {
							mapSupervisor(av, org, bu, invalidAttributeValues);
						} else if (av.getName().equals(sharedSecretAttrName)) {
							hashSharedSecret(av);
						}
						// Put attribute value in changedPerson if it has > 0 values
						if (!av.isValueEmpty()) {
							changedPerson.addAttribute(av);
						}
					}
					break;
				case AttributeChangeOperation.REPLACE_ACTION: // modify
					while (aIter.hasNext()) {
						AttributeValue av = (AttributeValue) aIter.next();
						// An empty roles value skips mapping and reaches the removal below, so an
						// empty modify clears the roles.
						if (av.getName().equals(erRolesAttrName) && !av.isValueEmpty()) {
							mapRoles(av, tenantDN, org, invalidAttributeValues);
							// A value that was non-empty but resolved to no DNs is dropped instead
							// of applied, so invalid names alone never wipe existing roles.
							// Supervisors follow the same rule.
							if (av.isValueEmpty()) {
								traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "applyChanges",
										"Ignoring erRoles change containing invalid Role name(s) for Person: "
												+ changedPerson.getName());
								av = null;
							}
						} else if (av.getName().equals(erSupervisorAttrName) || av.getName().equals(erSponsorAttrName)) {
							mapSupervisor(av, org, bu, invalidAttributeValues);
							if (av.isValueEmpty()) {
								traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "applyChanges",
										"Ignoring erSupervisor change containing invalid name(s) for Person: "
												+ changedPerson.getName());
								av = null;
							}
						} else if (av.getName().equals(sharedSecretAttrName)) {
							hashSharedSecret(av);
						}

						if (av != null) {
							// An empty value removes the attribute
							if (av.isValueEmpty()) {
								changedPerson.removeAttribute(av.getName());
							} else {
								AttributeValue existingAV = changedPerson.getAttribute(av.getName());
								String attrSyntaxId = DirectoryAttributeEqualityComparator.getSyntaxId(av.getName());
								// A replace equal to the current value under the attribute's
								// syntax rules is skipped, so no needless directory write is
								// queued.
								if (existingAV != null
										&& DirectoryAttributeEqualityComparator.equals(attrSyntaxId, existingAV, av)) {
									traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "applyChanges", "Ignoring redundant Change for "
											+ av.getName());
								} else {
									// Put it back in with the changed values
									changedPerson.setAttribute(av);
								}
							}
						}
					}
					break;
				case AttributeChangeOperation.REMOVE_ACTION: // remove
					while (aIter.hasNext()) {
						AttributeValue av = (AttributeValue) aIter.next();
						if (av.getName().equals(erRolesAttrName)) {
							mapRoles(av, tenantDN, org, invalidAttributeValues);
						}

						// If AttributeValue still has values list they are targets for removal
						if (!av.isValueEmpty()) {
							changedPerson.removeAttribute(av);
						} else {
							changedPerson.removeAttribute(av.getName());
						}
					}
					break;
			}
		}
		return changedPerson;
	}

	/**
	 * Add a person given the specified DN and profileName
	 *
	 * @param searchResult
	 *            SearchResult
	 * @param org
	 *            ldapName search base; also fallback for person storage if no placement rule set.
	 * @param bu
	 *            Organisational container for adding the new person.
	 * @param tenantDN
	 *            DistinguishedName of this tenant
	 * @throws RemoteServicesException
	 *             Some other error, not described by above.
	 * @throws PersonAlreadyExistsException
	 *             Person with that DN and other unique field (e.g. uid) can't be created because it already exists
	 * @throws ModelCommunicationException
	 *             (If problem connecting with directory server)
	 */
	public void addPerson(SearchResult searchResult, OrganizationalContainerEntity org, OrganizationalContainerEntity bu,
			DistinguishedName tenantDN) throws PersonAlreadyExistsException, RemoteServicesException,
			ModelCommunicationException {

		// bits needed to track role and supervisor name mapping warning
		StringBuffer invalidAttributeValues = null;

		String dn = searchResult.getDN();
		try {
			// Without a placement rule container, add under org
			if (bu == null) {
				bu = org;
			}

			// The existence check runs again here because this entry point is also public and may
			// be called without the earlier lookup.
			PersonEntity existingPerson = findPersonFromDN(dn, org, bu);

			if (existingPerson != null) {
				traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "addPerson", "Person not added: existing Person matches DN \""
						+ dn + "\"");
				throw new PersonAlreadyExistsException(EXCPT_PERSON_ALREADY_EXISTS, new Object[] { dn });
			}

			// Find profile and map Role and Supervisor names to DNs
			ObjectProfile profile = getPersonProfile(tenantDN, searchResult.getObjectClasses());

			if (profile == null) {
				// We've checked for existing Person; so we can't add it
				traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "addPerson", "Person not added: no suitable profile found: DN \""
						+ dn + "\", objectclasses: " + searchResult.getObjectClasses());
				throw new RemoteServicesException(EXCPT_PROFILE_NOT_FOUND, new Object[] { searchResult.getObjectClasses()
						.toString() });
			}

			invalidAttributeValues = new StringBuffer("");
			// Map roles and supervisors, then filter duplicates
			AttributeValues attributeValues = searchResult.getAttributeValues();
			mapRolesAndSupervisor(profile, attributeValues.values(), tenantDN, org, bu, invalidAttributeValues);
			// Duplicates are filtered after mapping, because mapping can turn distinct names into
			// the same DN.
			filterDuplicateAttributeValues(attributeValues.values(), searchResult.getObjectClasses(), dn); // Filter duplicates

			// And try to add person
			if (useWorkflow) {
				addPersonUsingWorkflow(searchResult, bu, tenantDN, profile);
			} else {
				addPerson(searchResult, bu, tenantDN, profile);
			}
			// The count rises before the invalid-value check, because the add already succeeded.
			// The exception that follows only carries the warning.
			peopleAdded++;

			// Check if we detected invalid role or supervisor names; if so
			// throw remote service exception
			if (invalidAttributeValues.length() > 0) {
				String warningMsg = invalidAttributeValues.toString();
				// get full name for warning message
				AttributeValue nameAttribute = attributeValues.get(profile.getNameAttribute());
				if (nameAttribute != null) {
					warningMsg = addPersonNameToInvalidValue(nameAttribute.getString(), invalidAttributeValues);
				}
				traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "addPerson",
						"completed with warning. Invalid role or supervisor specified - " + warningMsg);
				throw new InvalidDNAttributeValueException(warningMsg);
			}

		} catch (MultiplePersonsFoundException e) {
			// An ambiguous DN match is reported as "already exists", because a new entry would
			// collide with the existing ones.
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "addPerson", "Person not added: existing Person(s) matches DN \""
					+ dn + "\"");
			throw new PersonAlreadyExistsException(EXCPT_PERSON_ALREADY_EXISTS, new Object[] { dn });

		} catch (PersonAlreadyExistsException e) {
			// Pass on exception
			throw e;
		} catch (RemoteServicesException e) {
			// Pass on exception
			throw e;
		}
	}

	/**
	 * Remove duplicate case insensitive values from multi-valued directory string attributes. This should prevent us
	 * from running into ModifyOperation or AddOperation failures.
	 *
	 * @param attributeValueCol
	 *            Collection of AttributeValue
	 * @param objectClassNames
	 * @param entryName
	 * @return boolean if attributeValueCol changed
	 */
	@SuppressWarnings("unchecked")
	private boolean filterDuplicateAttributeValues(Collection attributeValueCol, Collection objectClassNames, String entryName) {
		boolean bChanged = false;
		boolean bIsLogging = traceLogger.isLoggable(Level.DEBUG_MAX);
		StringBuffer buf = new StringBuffer(256);
		Iterator it = attributeValueCol.iterator();
		while (it.hasNext()) {
			AttributeValue attr = (AttributeValue) it.next();

			// Only concerned with case insensitive multi-valued attributes
			SchemaAttribute schemaAttribute = schemaUtil.getAttributeDefinition(attr.getName());
			// The OID names the Directory String syntax. Only its multi-valued attributes get
			// case-folded duplicate removal.
			if (schemaAttribute != null && "1.3.6.1.4.1.1466.115.121.1.15".equals(schemaAttribute.getSyntax())
					&& !schemaAttribute.isSingleValued()) {

				Collection vals = attr.getValues();
				// Must have more than 1
				if (vals.size() > 1) {

					// If we have 'a','b','a' this will remove the duplicate 'a'
					Set valSet = new HashSet(vals.size());
					boolean bDuplicate = false;
					Iterator valIt = vals.iterator();
					while (valIt.hasNext()) {
						String val = (String) valIt.next();
						// Comparison is lowercased, and the lowercased values are written back.
						// Example: "Admin","admin","Ops" becomes {"admin","ops"}, with the
						// original case and order lost.
						if (valSet.add(val.toLowerCase()) == false) {
							bDuplicate = true;
							if (bIsLogging) {
								if (buf.length() > 0) {
									buf.append(',');
								}
								buf.append(val);
							}
						}
					}
					// Set flag and remove duplicates
					if (bDuplicate) {
						if (bIsLogging) {
							traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "filterDuplicateAttributeValues",
									"entry " + entryName + ", Duplicate value(s) removed from case insensitive attribute "
											+ attr.getName() + ": " + buf.toString());
							buf.setLength(0);
						}
						// The result is a HashSet, so the order of the values after this call is
						// not defined.
						attr.setValues(valSet);
						bChanged = true;

					}
				}
			}
		}
		return bChanged;
	}

	/**
	 * Routine called once per hrfeed request. Log number of people imported successfully, with errors, unchanged etc.
	 */
	void logMetrics() {
		StringBuffer buf = new StringBuffer();
		buf.append("HR Feed completed.\n");
		buf.append("UseWorkflow = ").append(useWorkflow).append(",");
		buf.append("\n Number of people added: ").append(peopleAdded).append(",");
		buf.append("\n people changed: ").append(peopleModified).append(",");
		buf.append("\n people unchanged: ").append(peopleUnchanged).append(",");
		buf.append("\n request failed: ").append(peopleFailed).append(
				(dynamicRolesExist != null) ? ",\n dynamicRolesExist: " + dynamicRolesExist.booleanValue() : "");
		traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "logMetrics", buf.toString());
		roleCache.logMetrics();
		orgChartCache.logMetrics();
		supervisorCache.logMetrics();
	}

	/**
	 * Remove the specified Person from the identity store
	 *
	 * @param person
	 *            PersonEntity to be removed
	 * @param tenantDN
	 *            DistinguishedName of this tenant
	 * @throws RemoteServicesException
	 *             Some other problem occurred.
	 */
	public void removePerson(PersonEntity person, DistinguishedName tenantDN) throws RemoteServicesException {

		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "removePerson",
				"DN \"" + person.getDistinguishedName().toString() + "\"");

		if (useWorkflow) {
			removePersonUsingWorkflow(person, tenantDN);

		} else {
			// Orphan any of person's accounts
			try {

				// Get accounts owned by this person and orphan them; first orphan and then remove person.
				AccountSearch accountSearch = new AccountSearch();
				// Accounts are orphaned before the person is removed, so none is left owned by a
				// deleted person. The first orphan failure stops the loop and the person stays.
				Collection accounts = accountSearch.searchByOwner(person.getDistinguishedName());
				Iterator it = accounts.iterator();
				while (it.hasNext()) {
					AccountEntity accountEntity = (AccountEntity) it.next();

					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "removePerson",
							"orphaning account DN \"" + accountEntity.getDistinguishedName() + "\"");

					try {
						accountEntity.orphan();
					} catch (ModelIntegrityException e) {
						traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "removePerson",
								"Error orphaning owned account " + accountEntity.getDistinguishedName());
						throw new RemoteServicesException("[PersonRequestHandler.removePerson] error orphaning accounts", e);
					}
				}

				person.remove();

				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "removePerson", "completed successfully.");

			} catch (ModelRemoveException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "removePerson", e);
				throw new RemoteServicesException(e.getMessageId(), e.getTokens(), e);

			} catch (ModelCommunicationException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "removePerson", e);
				throw new RemoteServicesException(e.getMessageId(), e.getTokens(), e);

			} catch (ObjectNotFoundException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "removePerson", e);
				throw new RemoteServicesException(e.getMessageId(), e.getTokens(), e);
			}
		}
	}

	// -----------------------------------------------------------//
	// Utilities //
	// -----------------------------------------------------------//

	/**
	 * Search for roles and supervisor names in the remote attribute list and replace them with the product role or
	 * supervisor DN. Attributes left without values are removed from the collection. Shared secrets are hashed if
	 * configured.
	 *
	 * @param objInfo
	 *            ObjectProfile of this person type, for mapping supervisor names
	 * @param attributeValueCol
	 *            the attributes and values
	 * @param tenantDN
	 *            DistinguishedName of this tenant
	 * @param org
	 *            OrganizationalContainerEntity for ServiceProvider configuration and a top-level search base for static
	 *            role name lookup.
	 * @param bu
	 *            OrganizationalContainerEntity for BU search
	 * @param invalidAttributeValues
	 *            StringBuffer can receive role and supervisor names if either not found
	 * @return boolean true if an attribute has been removed
	 * @throws ModelCommunicationException
	 *             (If problem connecting to remote server)
	 */
	@SuppressWarnings("unchecked")
	private boolean mapRolesAndSupervisor(ObjectProfile objInfo, Collection attributeValueCol, DistinguishedName tenantDN,
			OrganizationalContainerEntity org, OrganizationalContainerEntity bu, StringBuffer invalidAttributeValues)
			throws ModelCommunicationException {

		// Roles and supervisor names are mapped to DNs; could be multi-valued
		String erRolesAttrName = getMappedAttributeName(objInfo, Person.PERSON_ATTR_ROLE);
		String erSponsorAttrName = getMappedAttributeName(objInfo, Person.PERSON_ATTR_SPONSOR);
		String erSupervisorAttrName = getMappedAttributeName(objInfo, Person.PERSON_ATTR_SUPERVISOR);
		String sharedSecretAttrName = getMappedAttributeName(objInfo, Person.PERSON_ATTR_SHAREDSECRET);

		boolean bChanged = false;
		Iterator it = attributeValueCol.iterator();
		while (it.hasNext()) {
			AttributeValue attr = (AttributeValue) it.next();
			// Role and shared-secret names are compared ignoring case here, but supervisor and
			// sponsor names are compared exactly. Changing either comparison changes which
			// incoming attributes get mapped.
			if (attr.getName().equalsIgnoreCase(erRolesAttrName)) {
				mapRoles(attr, tenantDN, org, invalidAttributeValues);
				// If every role name failed to resolve, the attribute would now be empty. It is
				// dropped so the person's existing roles are not cleared.
				if (attr.isValueEmpty()) {
					// All values of roles list were removed; remove whole attribute
					it.remove();
					bChanged = true;
				}

			} else if (attr.getName().equals(erSupervisorAttrName) || attr.getName().equals(erSponsorAttrName)) {
				mapSupervisor(attr, org, bu, invalidAttributeValues);
				if (attr.isValueEmpty()) {
					// All values of supervisor list were removed; remove whole attribute
					it.remove();
					bChanged = true;
				}
			} else if (sharedSecretIsHashed() && attr.getName().equalsIgnoreCase(sharedSecretAttrName)) {
				hashSharedSecret(attr);
			}
		}

		return bChanged;
	}

	/**
	 * Map role names to DNs of static roles which match. The role lookup uses the profile for the role, it gives the name
	 * context for role lookup.
	 *
	 * @param rolesAttr
	 * @param tenantDN
	 *            DistinguishedName of this tenant
	 * @param org
	 * @param invalidAttributeValues
	 */
	@SuppressWarnings("unchecked")
	public void mapRoles(AttributeValue rolesAttr, DistinguishedName tenantDN, OrganizationalContainerEntity org,
			StringBuffer invalidAttributeValues) {
		if (rolesAttr != null) {
			Vector roleDNs = new Vector();

			StringBuffer buf = null;
			boolean bLogging = traceLogger.isLoggable(Level.DEBUG_MAX);
			if (bLogging) {
				buf = new StringBuffer(250);
			}

			Iterator itor = rolesAttr.getValues().iterator();
			while (itor.hasNext()) {
				String roleName = (String) itor.next();
				if (bLogging) {
					buf.append(roleName).append(" -> ");
				}

				DistinguishedName roleDN = findRoleByName(roleName, org, tenantDN);
				if (roleDN != null) {
					roleDNs.add(roleDN.getAsString());
					if (bLogging) {
						buf.append(roleDN.getAsString()).append('\n');
					}
				} else {
					// Invalid role name
					appendInvalidValueInfo(rolesAttr.getName(), roleName, invalidAttributeValues);
					if (bLogging) {
						buf.append("<invalid static role name removed>\n");
					}
				}
			}
			if (bLogging) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "MapRoles", buf.toString());
			}
			// Replace role names with DNs
			rolesAttr.setValue(roleDNs);
		}
	}

	/**
	 * Find a static role with the specified role name or DN. Lookups are cached, including names which matched no
	 * unique role.
	 *
	 * @param roleName
	 *            Static role name or DN
	 * @param org
	 *            organization whose name context is used as search base for the static role name.
	 * @param tenantDN
	 *            DistinguishedName of this tenant
	 * @return roleDN DN of matching role; null if not unique match.
	 */
	private DistinguishedName findRoleByName(String roleName, OrganizationalContainerEntity org, DistinguishedName tenantDN) {

		DistinguishedName roleDN = null;

		// First check cache
		roleDN = roleCache.get(roleName);
		// A non-null cache entry whose string is null is a marker for a known-invalid name.
		// Returning null here stops a repeat directory search for the same bad name, while a real
		// cache miss (null entry) still falls through to the search.
		if (roleDN != null) {
			// Check we don't have a previously cached invalid role name
			return (roleDN.getAsString() != null) ? roleDN : null;
		}

		// No role found in cache

		// DN may be given in role list; saves a role search
		if (roleName.indexOf('=') != -1) {
			try {
				RoleEntity roleEntity = new RoleSearch().lookup(new DistinguishedName(roleName));
				roleDN = roleEntity.getDistinguishedName();
				roleCache.put(roleName, roleDN);

			} catch (ObjectNotFoundException fe) {
				// The DN given was not in a valid format or wasn't pointing to a valid object
				traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "findRoleByName", "specified DN \"" + roleName
						+ "\" is not a valid static role -- name removed from list: " + fe.getMessage());
				// Cache as a missing role (null DN)
				roleCache.put(roleName, new DistinguishedName(null));

			} catch (ModelCommunicationException fe) {
				// Possible timeout problem
				traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "findRoleByName", "find for static role name DN \"" + roleName
						+ "\" failed -- name removed from list: " + fe.getMessage());
				// Don't cache this lookup failure; could be transient
			}
		} else {
			// Role name typically person business name e.g. "Manager", "Executive Assistant"
			// Typically a limited number of roles; cached for repeated lookups.
			String filter = new StringBuffer().append('(').append(Role.ROLE_ATTR_NAME).append('=')
					.append(escapeFilterValue(roleName)).append(')').toString();
			SearchParameters params = new SearchParameters();
			params.setScope(SearchParameters.SUBTREE_SCOPE);
			SearchResults roles = null;

			// Role requires profile to do name lookup by filter
			if ((staticRoleProfileName == null) || // cached info invalid
					!org.getDistinguishedName().equals(currentProfileOrg)) {
				// Get profile name for static roles
				Collection cats = ProfileLocator.getProfileByCategory(tenantDN, "Role");
				if (cats.size() != 1) {
					// Can't use static roles without a single profile from the profile locator
					traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "findRoleByName",
							"ProfileLocator didn't return single match for category \"Role");
				} else {
					staticRoleProfileName = ((ObjectProfile) cats.iterator().next()).getName();
					staticRoleNameContext = org.getLogicalNameContext();
					currentProfileOrg = org.getDistinguishedName();
				}
			}

			// Work with valid cached role profile
			if (staticRoleProfileName != null) {

				try {
					roles = new RoleSearch().searchByFilter(staticRoleNameContext, staticRoleProfileName, filter, params);

					SearchResultsIterator srIt = roles.iterator();
					if (srIt.hasNext()) {
						RoleEntity role = (RoleEntity) srIt.next();
						// There shouldn't be more than 1 matching static role in org subtree
						if (srIt.hasNext()) {
							traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "findRoleByName", "unique static role match not found for role name \""
									+ roleName + "\" (more than 1 match found) -- name removed from list");
							role = null;
							roleCache.put(roleName, new DistinguishedName(null));
						} else {
							roleDN = role.getDistinguishedName();
							traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "findRoleByName", "Matching static role found for role name \""
									+ roleName + "\": " + roleDN.getAsString());
							roleCache.put(roleName, roleDN);
						}

					} else {
						// Role is not found
						traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "findRoleByName", "No matching static role found for role name \""
								+ roleName + "\" -- name removed from list");
						roleCache.put(roleName, new DistinguishedName(null));
					}

				} catch (ObjectNotFoundException e) {
					// Assume the search base container is not valid any longer; don't cache failure.
					traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "findRoleByName", "find for static role name \"" + roleName
							+ "\" failed, invalid container -- role name removed from list: " + e.getMessage());

				} catch (PartialResultsException e) {
					// Possible timeout problem
					traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "findRoleByName", "find for static role name \"" + roleName
							+ "\" failed -- name removed from list: " + e.getMessage());
					// Don't cache this lookup failure; could be transient
				} catch (ModelCommunicationException e) {
					traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "findRoleByName", "find for static role name \"" + roleName
							+ "\" failed -- name removed from list: " + e.getMessage());
					// Don't cache this lookup failure; could be transient
				} finally {
					// Results are closed on every path, including the exception paths, so that
					// search resources are not held.
					if (roles != null) {
						roles.close();
					}
				}
			}
		}

		return roleDN;
	}

	/**
	 * Escape the LDAP filter special characters in an assertion value.
	 *
	 * @param value
	 *            raw assertion value
	 * @return escaped value
	 */
	private static String escapeFilterValue(String value) {
		StringBuffer escaped = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
				// Backslash must be escaped as well, or an input backslash would start a fake hex
				// escape. Each special character becomes "\" followed by its two hex digits, per
				// the LDAP filter string syntax.
				case '\\':
					escaped.append("\\5c");
					break;
				case '*':
					escaped.append("\\2a");
					break;
				case '(':
					escaped.append("\\28");
					break;
				case ')':
					escaped.append("\\29");
					break;
				case '\0':
					escaped.append("\\00");
					break;
				default:
					escaped.append(ch);
			}
		}
		return escaped.toString();
	}

	/**
	 * Replace the supervisor name with its DN in supervisorAttr.
	 *
	 * @param supervisorAttr
	 * @param org
	 *            OrganizationalContainerEntity for ServiceProvider configuration
	 * @param bu
	 *            OrganizationalContainerEntity for add/modify of person
	 * @param invalidAttributeValues
	 *            StringBuffer can receive role and supervisor names if either not found
	 * @throws ModelCommunicationException
	 */
	private void mapSupervisor(AttributeValue supervisorAttr, OrganizationalContainerEntity org,
			OrganizationalContainerEntity bu, StringBuffer invalidAttributeValues) throws ModelCommunicationException {
		if (supervisorAttr != null) {
			Vector supervisorDNs = new Vector();

			StringBuffer buf = new StringBuffer(250);

			Iterator itor = supervisorAttr.getValues().iterator();
			while (itor.hasNext()) {
				String supervisorName = (String) itor.next();
				buf.append(supervisorName).append(" -> ");

				DistinguishedName superDN = findSupervisorByName(supervisorName, bu, org);
				if (superDN != null) {
					supervisorDNs.add(superDN.getAsString());
					buf.append(superDN.getAsString());
				} else {
					// Invalid supervisor name
					appendInvalidValueInfo(supervisorAttr.getName(), supervisorName, invalidAttributeValues);
					buf.append("<invalid supervisor name removed>");
				}
				buf.append('\n');
			}
			if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "mapSupervisor", buf.toString());
			}
			// Replace supervisor name with DN for this tenant
			supervisorAttr.setValue(supervisorDNs);
		}
	}

	/**
	 * Find a person with the specified name (only if valid); the person name can be a person distinguished name or the
	 * distinguished name value of the RDN like "cn=Joe Smith" or just "Joe Smith".
	 *
	 * @param supervisorName
	 *            Formatted "cn=Joe Smith" or just "Joe Smith"
	 * @param bu
	 *            BU which must contain supervisor. If not found in BU falls back to org root for search base.
	 * @param org
	 *            a top-level search base for supervisor name lookup; must be in this tenant.
	 * @return superDN DN of matching person
	 * @throws ModelCommunicationException
	 */
	private DistinguishedName findSupervisorByName(String supervisorName, OrganizationalContainerEntity bu,
			OrganizationalContainerEntity org) throws ModelCommunicationException {

		DistinguishedName superDN = null;
		String pseudoDN = null;
		String filter = null;

		if (supervisorName == null) {
			// Shouldn't happen
			traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "findSupervisorByName", "null supervisor name");
			return null;
		}

		// The key includes the container DN because the same supervisor name may resolve
		// differently in different BUs. Example: "Joe Smith:ou=Sales,o=Org".
		String cacheKey = new StringBuffer().append(supervisorName).append(':').append(
				bu.getDistinguishedName().getAsString()).toString(); // because supervisor names must be unique
		// in the BU hierarchy
		superDN = supervisorCache.get(cacheKey);
		// If there is no entry under the BU key, the org-root key is tried next. The two lookups
		// mirror the two search scopes used below.
		if ((superDN == null) && !org.equals(bu)) {
			// Search under root of tree if not found in profile BU
			cacheKey = new StringBuffer().append(supervisorName).append(':').append(
					org.getDistinguishedName().getAsString()).toString();
			superDN = supervisorCache.get(cacheKey);
		}

		if (superDN != null) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "findSupervisorByName", "found match in cache for supervisor name "
					+ supervisorName + ", DN = " + superDN.getAsString());
			return superDN;
		}

		// Check for DN contains 'erGlobalId'. This can be given in supervisor attributes and saves a person search operation.
		if ((supervisorName.indexOf('=') != -1) && (supervisorName.toLowerCase().indexOf("erglobalid") != -1)) {

			try {
				PersonEntity superEntity = new PersonSearch().lookup(new DistinguishedName(supervisorName));
				superDN = superEntity.getDistinguishedName();
				// Cache under the org root key
				cacheKey = new StringBuffer().append(supervisorName).append(':').append(
						org.getDistinguishedName().getAsString()).toString();
				supervisorCache.put(cacheKey, superDN);

			} catch (ObjectNotFoundException e) {
				traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "findSupervisorByName", "specified DN \"" + supervisorName
						+ "\" is not a valid person DN: " + e.getMessage());
			} catch (ModelCommunicationException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findSupervisorByName", e, "find for person name DN \""
						+ supervisorName + "\" failed");
			}
			// A direct DN lookup never falls back to a filter search. A bad DN simply yields null.
			return superDN;
		} else if (supervisorName.indexOf('=') != -1) {
			pseudoDN = supervisorName;
			filter = convertDNToFilter(pseudoDN);
		} else {
			pseudoDN = new StringBuffer().append(Person.PERSON_ATTR_NAME).append('=').append(supervisorName).toString();
			filter = new StringBuffer().append('(').append(Person.PERSON_ATTR_NAME).append('=')
					.append(escapeFilterValue(supervisorName)).append(')').toString();
		}

		// findPersonByFilter throws MultiplePersonsFoundException
		try {
			PersonEntity supervisor = findPersonByFilter(filter, bu);
			if (supervisor == null) {
				// The BU is searched first, then the whole org, and cacheKey is switched to match
				// the scope that actually produced the hit. When org equals bu the second search
				// is skipped, because it would repeat the first.
				if (!org.equals(bu)) {
					// Try searching whole organizational container tree
					supervisor = findPersonByFilter(filter, org);
					cacheKey = new StringBuffer().append(supervisorName).append(':').append(
							org.getDistinguishedName().getAsString()).toString();
				}
			} else {
				// Found in the BU
				cacheKey = new StringBuffer().append(supervisorName).append(':').append(
						bu.getDistinguishedName().getAsString()).toString();
			}

			if (supervisor != null) {
				superDN = supervisor.getDistinguishedName();
				supervisorCache.put(cacheKey, superDN);
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "findSupervisorByName", "found match for supervisor name "
						+ pseudoDN + ", DN = " + superDN.getAsString());
			} else {
				// Can't cache this; if we add the person later we won't find them
				traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "findSupervisorByName", "no match found for supervisor name \""
						+ pseudoDN + "\"");
			}

		} catch (MultiplePersonsFoundException e) {
			// Like role names; person names should be unique within BU hierarchy
			// Remove supervisor name and log it
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "findSupervisorByName", "multiple matches found for supervisor name \""
					+ pseudoDN + "\" -- name removed from list");
		}
		return superDN;
	}

	/**
	 * Apply a hash to the shared secret attribute passed in
	 *
	 * @param sharedSecretAttr
	 */
	private static void hashSharedSecret(AttributeValue sharedSecretAttr) {
		sharedSecretAttr.setSingleValue(hashSharedSecret((String) sharedSecretAttr.getSingleValue()));
	}

	/**
	 * Utility to convert passed string to a hashed string
	 *
	 * @param sharedSecret
	 * @return String
	 */
	private static String hashSharedSecret(String sharedSecret) {
		// Null or empty secrets become "" and are not hashed.
		if (sharedSecret == null || sharedSecret.length() == 0) {
			return "";
		}
		return new String(EncryptionManager.getInstance().hash(sharedSecret));
	}

	/**
	 * Get mapped attribute name for category PERSON or BPPERSON
	 *
	 * @param objInfo
	 * @param attrName
	 * @return String mapped attribute name
	 */
	private static String getMappedAttributeName(ObjectProfile objInfo, String attrName) {
		String mappedName = attrName;
		// This check makes it possible for us to retrieve BPPerson attributes.
		if (objInfo != null) {
			// Mapping is applied only to Person or BPPerson profiles. Other categories, or no
			// profile, keep the default attribute name.
			if (objInfo.getCategory().equalsIgnoreCase("Person")
					|| objInfo.getCategory().equalsIgnoreCase("BPPerson")) {
				String stLdapMap = objInfo.getMappedAttribute(attrName);
				if (stLdapMap != null && stLdapMap.length() != 0) {
					mappedName = stLdapMap;
				}
			} else {
				traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getMappedAttributeName",
						"ObjectProfile category not PERSON or BPPERSON: " + objInfo.getCategory());
			}
		}

		return mappedName;
	}

	/**
	 * Should shared secret password be hashed
	 *
	 * @return boolean true if hash set
	 */
	private static boolean sharedSecretIsHashed() {
		try {
			String hashSharedSecret = PropertiesManager.gInstance().getProperty(ENROLE_PROPS, HASH_SHARED_SECRET_PROP);
			// Any value other than "true" (ignoring case), or a missing property, means no
			// hashing.
			return new Boolean(hashSharedSecret).booleanValue();
		} catch (IOException e) {
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "sharedSecretIsHashed", "IOException getting property: "
					+ e.getMessage());
		}
		return false;
	}

	/**
	 * Find the Person (or else BPPerson) profile matching the objectClasses.
	 *
	 * @param tenantDN
	 *            DistinguishedName of this tenant
	 * @param objectClassNames
	 * @return ObjectProfile for the person type corresponding to objectClasses, or null if none found
	 */
	private ObjectProfile getPersonProfile(DistinguishedName tenantDN, Collection objectClassNames) {

		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getPersonProfile", "tenant: " + tenantDN.toString()
				+ ", objectclasses: " + objectClassNames.toString());

		// The Person profile takes precedence. BPPerson is tried only when no Person profile
		// matches.
		ObjectProfile objProfInfo = ProfileLocator.getProfileByClass(tenantDN, "Person", objectClassNames);
		if (objProfInfo == null) {
			objProfInfo = ProfileLocator.getProfileByClass(tenantDN, "BPPerson", objectClassNames);
		}

		if (objProfInfo == null) {
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getPersonProfile",
					"No PERSON or BPPERSON profile found matching objectclasses: " + objectClassNames.toString());
		}

		return objProfInfo;
	}

	/**
	 * Get the business unit for the specified person
	 *
	 * @param person
	 *            PersonEntity for Person to us
	 * @return OrganizationalContainerEntity for Person's business unit, null if it couldn't be read
	 */
	public static OrganizationalContainerEntity getContainer(PersonEntity person) {
		OrganizationalContainerEntity bu = null;
		try {
			bu = (OrganizationalContainerEntity) person.getParent();
		} catch (ModelException e) {
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getContainer", "failed to get BU for person: "
					+ person.getDistinguishedName(), e);
		}
		return bu;
	}

	/**
	 * In case of getContainer, generates the key in a similar fashion to OrgChartCache.put to facilitate cache look up.
	 *
	 * @param avas
	 *            the partial DN list of the container
	 * @return the cache key
	 */
	private String createCacheKey(String avas[]) {
		StringBuffer key = new StringBuffer(64);
		for (int i = 0; i <= avas.length - 1; i++) {
			if (i != 0) {
				key.append(",");
			}
			key.append(avas[i]);
		}
		return key.toString();
	}

	/**
	 * Parse the Placement Rule function return value as an RDN list (an attributeType=attributeValue list separated by
	 * commas, typically orgPath), split into RDN AVA's and walk down the container tree from the root container to the
	 * lowest point reachable for these RDNs. Returns null if no unique container is found.
	 *
	 * @param pseudoDN
	 *            String Filter for container search
	 * @param tenantDN
	 *            DistinguishedName of this tenant
	 * @param org
	 *            To start search from root
	 * @return bu identified container to use as search base for user matching
	 *
	 * @throws RemoteServicesException
	 *             If the pseudo-DN has an invalid format
	 */
	public OrganizationalContainerEntity getContainer(String pseudoDN, DistinguishedName tenantDN,
			OrganizationalContainerEntity org) throws RemoteServicesException {

		// With false, explodeDN keeps the attribute type in each element, so each one can be used
		// directly as a "(type=value)" filter component.
		String[] avas = LdapUtil.explodeDN(pseudoDN, false);
		OrganizationalContainerEntity bu = null;
		String cacheKey = "";

		// Check RDN list
		if (avas != null && avas.length >= 1) {
			// Ensure according to the LDAP RFC2254, that the pseudoDN can be translated into a valid filter.
			StringBuffer filter = new StringBuffer(pseudoDN.length() + avas.length + 3);
			// A single AVA must not be wrapped in "(&...)", because a one-component AND is not
			// what the validator is asked to check here.
			if (avas.length > 1) {
				filter.append("(&");
			}
			for (int i = 0; i < avas.length; i++) {
				filter.append('(').append(avas[i]).append(')');
			}
			if (avas.length > 1) {
				filter.append(')');
			}
			// Validation runs before the cache lookup and the searches. A malformed placement rule
			// result therefore always raises INVALID_CONTAINER_SEARCH_FILTER, and an invalid
			// string can never become a cache key.
			if (LdapFilterInterpreter.isValid(filter.toString()) == false) {
				traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getContainer",
						"Placement Rule return value is an invalid RDN list: " + pseudoDN);
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getContainer",
						"For validation checking, created filter: " + filter);
				throw new RemoteServicesException(INVALID_CONTAINER_SEARCH_FILTER, new Object[] { pseudoDN });
			}

			// See if we have result in cache first
			cacheKey = createCacheKey(avas);
			bu = orgChartCache.get(cacheKey);
			if (bu == null) {

				// searchChildBU starts at highest level and walks down the AVA list
				MaxMatchDepth buMaxDepth = new MaxMatchDepth(-1);
				bu = searchChildBU(tenantDN, org, avas, 0, buMaxDepth);
				// Only successful lookups are cached. An ambiguous or missing placement is
				// searched again every time, so a container added later can still be found.
				if (bu != null) {
					orgChartCache.put(cacheKey, bu);
				}

			}

			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getContainer", "Search filter \"" + pseudoDN
					+ "\", returning Container "
					+ ((bu == null) ? "<null>" : ("\"" + bu.getDirectoryObject().getName() + "\", DN \""
							+ bu.getDistinguishedName().getAsString() + "\"")));

		} else {
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getContainer",
					"Placement Rule return value is not parsable as an RDN list");
			throw new RemoteServicesException(INVALID_CONTAINER_SEARCH_FILTER, new Object[] { pseudoDN });
		}

		return bu;
	}

	/**
	 * Get the left part of the AVA before any equals
	 *
	 * @param ava
	 *            String containing one Attribute Value Assertion
	 * @return String AttributeType name or oid.
	 */
	private static String getAVAName(String ava) {
		int equalIndex = ava.indexOf('=');
		return (equalIndex == -1) ? ava : ava.substring(0, equalIndex);
	}

	/**
	 * Search for the lowest level of container matching the lowest level AVAs in the RDN list. Only the deepest
	 * matching container is returned; duplicate matches at the same depth are invalid and give null.
	 *
	 * @param tenantDN
	 *            DistinguishedName of this tenant
	 * @param parentContainer
	 *            OrganizationalContainerEntity top of subtree for search
	 * @param entryAVAs
	 *            the filter field. Matches at the bottom of the list are given preference by checking the recursive
	 *            search max depth returns on each matching parent.
	 * @param indexR
	 *            number of levels of recursion from the 'top' of filter list
	 * @param buMaxDepth
	 *            serves as a recursive return from subordinate calls on maximum (lowest) level of AVA matched.
	 * @return OrganizationalContainerEntity for best location found
	 */
	private OrganizationalContainerEntity searchChildBU(DistinguishedName tenantDN, OrganizationalContainerEntity parentContainer,
			String[] entryAVAs, int indexR, MaxMatchDepth buMaxDepth) throws RemoteServicesException {

		// indexL counts from the end of the AVA list, because an exploded DN lists the leaf RDN
		// first and the root RDN last. Recursion depth 0 therefore matches the top-most AVA.
		// Example: for "ou=A,ou=B,ou=C" (3 AVAs) with indexR=0, indexL=2 selects "ou=C".
		int indexL = entryAVAs.length - 1 - indexR; // walk down the list
		// The starting value is one below this level, so any child match (which reports at least
		// indexR) wins the first comparison. A level where nothing matches hands indexR-1 back to
		// its caller, meaning "no deeper match".
		int maxIndex = indexR - 1; // So first match set max to 0
		OrganizationalContainerEntity bu = null;

		if (indexL >= 0) { // Next parent for validation check
			String ava = entryAVAs[indexL];

			// assemble simple search filter
			String filter = new StringBuffer().append('(').append(ava).append(')').toString();

			SearchResults bus = null;
			try {
				// Subtree under an organization, one level otherwise
				SearchParameters params = new SearchParameters();
				// Below an organization the next AVA may sit at any depth, so a subtree search is
				// used. Below any other container only direct children count, which keeps the walk
				// one level at a time.
				if (parentContainer instanceof OrganizationEntity) {
					params.setScope(SearchParameters.SUBTREE_SCOPE);
				} else {
					params.setScope(SearchParameters.ONELEVEL_SCOPE);
				}

				bus = new OrganizationalContainerSearch().searchByFilter(parentContainer, filter, params);

				Collection busCollection = bus.toCollection();
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "searchChildBU", "AVA[" + indexL + "] searchByFilter, filter \""
						+ filter + "\" scope="
						+ ((params.getScope() == SearchParameters.SUBTREE_SCOPE) ? "SUBTREE" : "ONELEVEL") + ", parent: \""
						+ parentContainer.getDirectoryObject().getName() + "\" returned " + busCollection.size() + " matches");

				if (!busCollection.isEmpty()) {

					// Only look deeper if parent children were found
					MaxMatchDepth nextMaxDepth = new MaxMatchDepth(maxIndex);
					boolean bDuplicateMatch = false;

					// Search child containers
					Iterator it = busCollection.iterator();
					while (it.hasNext()) {
						OrganizationalContainerEntity nextBU = (OrganizationalContainerEntity) it.next();

						OrganizationalContainerEntity locatedBU = searchChildBU(tenantDN, nextBU, entryAVAs, indexR + 1,
								nextMaxDepth); // recurse

						int nextMax = nextMaxDepth.get();
						traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "searchChildBU", "AVA[" + indexL
								+ "]" + "  next getParentBU returned max=" + nextMax + ", currentMax=" + maxIndex);
						// A deeper match beats every shallower one, even one found earlier in the
						// iteration. Equal depths are recorded as a tie and settled after the
						// loop.
						if (nextMax > maxIndex) {
							// New max depth, current winner
							bu = locatedBU;
							maxIndex = nextMax;
							bDuplicateMatch = false; // New winner at this depth
						} else if (nextMax == maxIndex) {
							bDuplicateMatch = true;
							traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "searchChildBU", "AVA[" + indexL
									+ "] duplicate match for depth=" + maxIndex);
						}
						// Ignore next match if shallower
					}

					// Two children matching to the same greatest depth leave the container
					// ambiguous. Setting -1 makes every ancestor treat this branch as "no match",
					// so one tie anywhere voids the whole result. getContainer then returns null,
					// and callers place the person at the org root.
					if (bDuplicateMatch) {
						// Exact duplicate at same depth; may be the 'wrong' container so remove any match
						maxIndex = -1; // fail other searches back up the tree
						bu = null; // duplicates are invalid
					}
				}
			} catch (ObjectNotFoundException e) {
				// Assume an invalid container
				traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "searchChildBU", "ObjectNotFoundException, AVA index:" + indexL
						+ ", filter \"" + filter + "\": " + e.getMessage());
				throw new RemoteServicesException(CONTAINER_SEARCH_ERROR, new Object[] { filter }, e);
			} catch (PartialResultsException e) {
				// Timeout or problem
				traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "searchChildBU", "PartialResultsException, AVA index:" + indexL
						+ ", filter \"" + filter + "\": " + e.getMessage());
				throw new RemoteServicesException(CONTAINER_SEARCH_ERROR, new Object[] { filter }, e);
			} catch (ModelCommunicationException e) {
				traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "searchChildBU", "ModelCommunicationException, AVA index:"
						+ indexL + ", filter \"" + filter + "\"", e);
				throw new RemoteServicesException(CONTAINER_SEARCH_ERROR, new Object[] { filter }, e);
			} finally {
				if (bus != null) {
					bus.close();
				}
			}
		} else {
			// All AVAs matched; parent is the location
			bu = parentContainer;
		}

		// Return our max depth to parent searches
		buMaxDepth.set(maxIndex);
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "searchChildBU", "AVA[" + indexL + "] returning maxIndex=" + maxIndex
				+ ", BU \"" + ((bu == null) ? "<none>" : bu.getDirectoryObject().getName()) + "\"");

		return bu;
	}

	/**
	 * Apply the placement rule and modify the person.
	 *
	 * If the placement rule gives a container different from the current one, erparent is set on the changed person.
	 *
	 * @param person
	 * @param changedPerson
	 * @param org
	 *            to start search for placement from.
	 * @param tenantDN
	 *            DistinguishedName of this tenant
	 * @param placementRule
	 * @param service
	 * @param requestDN
	 *            DN of the incoming request
	 * @throws RemoteServicesException
	 */
	@SuppressWarnings("unchecked")
	private void modifyPerson(PersonEntity person, Person changedPerson, OrganizationalContainerEntity org,
			DistinguishedName tenantDN, String placementRule, ServiceEntity service, String requestDN)
			throws RemoteServicesException {
		if ((placementRule != null) && (placementRule.length() > 0)) {

			// Apply rule
			String pseudoDN = PersonPlacementRules.gInstance().getPlacementBU(requestDN, changedPerson.getAttributes(),
					service, placementRule);

			OrganizationalContainerEntity newParent = null;

			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "modifyPerson", "Placement Rule returned BU filter \"" + pseudoDN
					+ "\"");
			// Then work with result
			if ((pseudoDN != null) && (pseudoDN.trim().length() > 0)) {
				// getContainer returns null if no unique container match is found
				newParent = getContainer(pseudoDN, tenantDN, org);
				// An ambiguous or missing placement falls back to the org root for a modify as
				// well.
				if (newParent == null) {
					// If no match found; place person in root of tree
					newParent = org;
					traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "modifyPerson",
							"no unique match in org for Placement Rule filter \"" + pseudoDN + "\", placing Entry \""
									+ requestDN + "\" in org \"" + newParent.getDirectoryObject().getName() + "\" root");
				} else {
					traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "modifyPerson", "Placement Rule filter matched container \""
							+ newParent.getDirectoryObject().getName() + "\"");
				}
			}

			// Check that a new container is different before setting the new parent
			if (newParent != null) {
				// If the BU has changed this will be put in the person VO to be modified
				OrganizationalContainerEntity currentBU = getContainer(person);

				// erparent is set only when the container really changes, or when the current one
				// can't be read, so unchanged placements are not moved.
				if ((currentBU == null) || !newParent.getDistinguishedName().equals(currentBU.getDistinguishedName())) {
					traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "modifyPerson", "person has changed BU. " + "Old \""
							+ ((currentBU == null) ? "<null>" : currentBU.getDirectoryObject().getName()) + "\", new \""
							+ newParent.getDirectoryObject().getName() + "\"");

					// New parent container for the person
					AttributeValue newParentAttr = new AttributeValue("erparent", newParent
							.getDistinguishedName().getAsString());
					changedPerson.setAttribute(newParentAttr);
				}
			}

		} // else place in provided org root

		// Try to modify person
		modifyPerson(person, changedPerson, org, tenantDN);
	}

	/**
	 * Modify the Person, directly or through workflow.
	 *
	 * @param person
	 *            Person from controlled directory
	 * @param changedPerson
	 *            new Person attributes to write to the database
	 * @param org
	 *            root of the tree in which we find changed parent.
	 * @param tenantDN
	 *            DistinguishedName of this tenant
	 * @throws RemoteServicesException
	 *             See sub-methods
	 */
	private void modifyPerson(PersonEntity person, Person changedPerson, OrganizationalContainerEntity org,
			DistinguishedName tenantDN) throws RemoteServicesException {

		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "modifyPerson", "org = \"" + org.getDirectoryObject().getName()
				+ "\", tenantDN = \"" + tenantDN + "\", useWorkflow = " + useWorkflow);

		if (useWorkflow) {
			modifyPersonUsingWorkflow(person, changedPerson, tenantDN);
		} else {
			modifyPerson(tenantDN, person, changedPerson);
		}
		peopleModified++;
	}

	/**
	 * Update the Person directly and apply dynamic roles.
	 *
	 * @param tenantDN
	 *            DistinguishedName of this tenant
	 * @param person
	 *            Person from controlled directory
	 * @param changedPerson
	 *            new Person attributes to write to the database
	 * @throws RemoteServicesException
	 *             Some other problem occurred. See message ID for details.
	 */
	private void modifyPerson(DistinguishedName tenantDN, PersonEntity person, Person changedPerson)
			throws RemoteServicesException {

		try {
			person.update(changedPerson);

			// After each modify we have the potential to add/remove Roles which may
			// in turn affect organization membership(s) and
			// so on ....
			applyDynamicRoles(tenantDN, person, false);

		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "modifyPerson", e);
			throw new RemoteServicesException(e.getMessageId(), e.getTokens(), e);

		} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "modifyPerson", e);
			throw new RemoteServicesException(e.getMessageId(), e.getTokens(), e);
		}
	}

	/**
	 * Trace any attribute of the Person with a message.
	 *
	 * @param txt
	 *            String
	 * @param attrName
	 *            String attr name
	 * @param p
	 *            Person containing attr
	 */
	private void dumpAttr(String txt, String attrName, Person p) {
		AttributeValue av = p.getAttribute(attrName);
		if (av != null) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "dumpAttr", txt + "; attribute " + attrName + "; "
					+ av.getValueString());
		}
	}

	// ---------------------------------------------------------------------
	// Workflow methods
	// ---------------------------------------------------------------------

	/**
	 * Modify the Person via the workflow
	 *
	 * @param person
	 *            Person current version of entity
	 * @param changedPerson
	 *            Person object containing new changes
	 * @param tenantDN
	 *            DistinguishedName of this tenant
	 * @throws RemoteServicesException
	 */
	private void modifyPersonUsingWorkflow(PersonEntity person, Person changedPerson, DistinguishedName tenantDN)
			throws RemoteServicesException {
		PersonEntity personEntity = new PersonEntity(changedPerson);
		// The workflow comment is set to the person DN in submitToWorkflow
		submitToWorkflow(personEntity, "modify", null, person.getDistinguishedName().toString(), tenantDN);
	}

	/**
	 * Remove the Person using the workflow
	 *
	 * @param personEntity
	 *            Person that is the target of the remove
	 * @param tenantDN
	 *            DistinguishedName of this tenant
	 * @throws RemoteServicesException
	 */
	private void removePersonUsingWorkflow(PersonEntity personEntity, DistinguishedName tenantDN) throws RemoteServicesException {
		// The single "false" argument is passed as given to the delete operation.
		submitToWorkflow(personEntity, "delete", new String[] { "false" }, personEntity
				.getDistinguishedName().toString(), tenantDN);
	}

	/**
	 * Add the Person by placing in container determined by placementRule
	 *
	 * @param searchResult
	 * @param org
	 *            the root of the container subtree in which we find the Person placement container search base. Must not
	 *            be null.
	 * @param tenantDN
	 *            DistinguishedName of this tenant
	 * @param placementRule
	 * @param service
	 * @throws PersonAlreadyExistsException
	 *             A unique filtered Person with same DN or unique key attribute already exists
	 * @throws RemoteServicesException
	 *             Other creation exceptions
	 * @throws ModelCommunicationException
	 *             If a communication problem occurred with the remote server, details in exception;
	 */
	private void addPerson(SearchResult searchResult, OrganizationalContainerEntity org, DistinguishedName tenantDN,
			String placementRule, ServiceEntity service) throws PersonAlreadyExistsException, RemoteServicesException,
			ModelCommunicationException {

		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "addPerson", "DN '" + searchResult.getDN() + "' "
				+ ", placementRule: '" + placementRule + "'");

		OrganizationalContainerEntity bu = null;
		if ((placementRule != null) && (placementRule.trim().length() > 0)) {

			// Apply rule
			String pseudoDN = PersonPlacementRules.gInstance().getPlacementBU(searchResult.getDN(),
					searchResult.getAttributeValues(), service, placementRule);

			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "addPerson", "Placement Rule return value: " + pseudoDN);

			if ((pseudoDN != null) && (pseudoDN.trim().length() > 0)) {

				bu = getContainer(pseudoDN, tenantDN, org);
				// if a unique container match isn't found bu is null; so person will be placed in org
				if (bu == null) {
					traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "addPerson",
							"no unique container match in org for Placement Rule filter \"" + pseudoDN + "\", placing Entry \""
									+ searchResult.getDN() + "\" in org \"" + org.getDirectoryObject().getName() + "\" root");
				}
			}
		}

		// Add under bu if found; otherwise under org root
		addPerson(searchResult, org, bu, tenantDN);

		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "addPerson", "completed successfully.");
	}

	/**
	 * Create the specified Person and apply dynamic roles.
	 *
	 * @param searchResult
	 *            the remote person attributes after any mapping done
	 * @param parent
	 *            OrganizationalContainerEntity to add the person under
	 * @param tenantDN
	 *            DistinguishedName of this tenant
	 * @param profile
	 *            person profile to use
	 * @return p PersonEntity created Person Entity
	 * @throws RemoteServicesException
	 *             If the person could not be created or no profile was given.
	 */
	private PersonEntity addPerson(SearchResult searchResult, OrganizationalContainerEntity parent, DistinguishedName tenantDN,
			ObjectProfile profile) throws RemoteServicesException {

		PersonEntity p = null;
		if (profile != null) {
			// For added people the mapped remote attribute values list must be new
			AttributeValues attributeValCol = new AttributeValues(searchResult.getAttributeValues().values());
			Person pVal = new Person(profile.getName(), attributeValCol);
			try {
				p = new PersonFactory().create(parent, pVal);

				// After the add we have the potential to change Roles which may
				// in turn affect organization membership(s) and
				// so on ....
				applyDynamicRoles(tenantDN, p, true);

				return p;

			} catch (ModelCommunicationException e) {
				throw new RemoteServicesException(e.getMessageId(), e.getTokens(), e);
			} catch (ModelCreationException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "addPerson", e);
				throw new RemoteServicesException(e.getMessageId(), e.getTokens(), e);
			}
		}
		traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "addPerson", "Person not added \"" + searchResult.getDN()
				+ "\": No profile found for objectclasses: " + searchResult.getObjectClasses());

		throw new RemoteServicesException(EXCPT_PROFILE_NOT_FOUND,
				new Object[] { searchResult.getObjectClasses().toString() });
	}

	/**
	 * Updates the Person and it's organization membership with the results of the Dynamic Role evaluation.
	 *
	 * @param tenantDN
	 *            DistinguishedName of this tenant
	 * @param entity
	 *            PersonEntity being added or modified
	 * @param bNewPerson
	 *            boolean for add (true) or modify operation
	 * @throws RemoteServicesException
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	private void applyDynamicRoles(DistinguishedName tenantDN, PersonEntity entity, boolean bNewPerson)
			throws RemoteServicesException {

		try {
			// Get organization DN from new or existing Person
			DistinguishedName orgDN = null;
			// Only the first organization reference is used to pick the dynamic-role search base.
			// With none, the search covers the tenant.
			Relationship r = entity.getRelationship("organization");
			Collection c = r.evaluateReferences();
			if (c != null) {
				Iterator it = c.iterator();
				if (it.hasNext()) {
					orgDN = (DistinguishedName) it.next();
				}
			}

			// The existence check is cached once per handler. Roles found under the first org seen
			// are assumed for the rest of the feed.
			if (!dynamicRolesExist(tenantDN, orgDN)) {
				// Nothing to evaluate if there are no dynamic roles
				return;
			}

			long startTime = System.currentTimeMillis();

			Person personVO = (Person) entity.getDirectoryObject();

			// Work out membership for dynamic roles
			RoleAuthority roleAuthority = new RoleAuthority();
			// A new person gets its full membership. An existing person gets only add and remove
			// deltas.
			Collection membershipResult = bNewPerson ? roleAuthority.identifyPersonMemberships(entity) : roleAuthority
					.calculatePersonMembershipChanges(entity);

			long roleCalcTime = System.currentTimeMillis();

			boolean bChanged = false;
			Iterator it = membershipResult.iterator();
			while (it.hasNext()) {
				Object item = it.next();
				if (item instanceof DynamicRoleEntity) {
					DynamicRoleEntity roleEntity = (DynamicRoleEntity) item;
					DistinguishedName roleDN = roleEntity.getDistinguishedName();
					// Add role DN
					personVO.addRole(roleDN);
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "applyDynamicRoles", "Added Dynamic Role "
							+ roleDN.getAsString());
					bChanged = true;

				} else if (item instanceof PersonMembershipChange) {
					PersonMembershipChange mChange = (PersonMembershipChange) item;
					DistinguishedName roleDN = mChange.getRole().getDistinguishedName();
					// 0 = add, 1 = remove
					if (mChange.getChange() == PersonMembershipChange.ADD) {
						personVO.addRole(roleDN);
					} else if (mChange.getChange() == PersonMembershipChange.REMOVE) {
						personVO.removeRole(roleDN);
					}
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "applyDynamicRoles",
							((mChange.getChange() == PersonMembershipChange.ADD) ? "Added" : "Removed") + " Dynamic Role "
									+ roleDN.getAsString());
					bChanged = true;

				} else if (item instanceof RoleError) {
					DistinguishedName roleDN = ((RoleError) item).getRoleDN();
					traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "applyDynamicRoles", "could not evaluate Dynamic Role "
							+ roleDN.getAsString());
				}
			}
			// The person is written back only when membership changed, which saves a directory
			// update per unchanged person.
			if (bChanged) {
				entity.update(personVO);
			}
			long endTime = System.currentTimeMillis();
			StringBuffer buf = new StringBuffer();
			buf.append("time (ms): Role calc=").append(roleCalcTime - startTime);
			buf.append(", update person=").append(endTime - roleCalcTime).append(bChanged ? "" : " (no person updates)");
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "applyDynamicRoles", buf.toString());

		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "applyDynamicRoles", e);
			throw new RemoteServicesException(e.getMessageId(), e.getTokens(), e);

		} catch (RoleAuthorityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "applyDynamicRoles", e);
			throw new RemoteServicesException(e.getMessageId(), e.getTokens(), e);

		} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "applyDynamicRoles", e);
			throw new RemoteServicesException(e.getMessageId(), e.getTokens(), e);

		} catch (PartialResultsException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "applyDynamicRoles", e);
			throw new RemoteServicesException(e.getMessageId(), e.getTokens(), e);

		} catch (ModelIntegrityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "applyDynamicRoles", e);
		} catch (InstantiationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "applyDynamicRoles", e);
		}
	}

	/**
	 * Add a Person using the workflow; the container and new person are passed to the profile add operation.
	 *
	 * @param searchResult
	 * @param bu
	 *            container in which the Person is placed.
	 * @param tenantDN
	 *            DistinguishedName of this tenant
	 * @param profile
	 *            person profile to use
	 * @throws RemoteServicesException
	 *             Some other error, not described by above.
	 */
	private void addPersonUsingWorkflow(SearchResult searchResult, OrganizationalContainerEntity bu,
			DistinguishedName tenantDN, ObjectProfile profile) throws RemoteServicesException {

		// For added people the mapped remote attribute values list must be new
		AttributeValues attributeValCol = new AttributeValues(searchResult.getAttributeValues().values());
		Person person = new Person(profile.getName(), attributeValCol);

		submitToWorkflow(profile, "add", new Object[] { bu.getDirectoryObject(), person },
				searchResult.getDN(), tenantDN);
	}

	/**
	 * Submit the add, modify, or delete request through the orchestrator.
	 *
	 * @param profile
	 *            ManagableProfile or DirectoryObjectEntity for which the operation is to be performed
	 * @param operationName
	 * @param args
	 * @param personName
	 *            DN
	 * @param tenantDN
	 *            (not null)
	 * @throws RemoteServicesException
	 */
	private void submitToWorkflow(Object profile, String operationName, Object[] args, String personName,
			DistinguishedName tenantDN) throws RemoteServicesException {

		try {
			// The workflow context of the parent activity is used when the constructor found one,
			// so that requests nest under it. Otherwise a stand-alone tenant context is used.
			AbstractOrchestrationContext ctx = (orchestrationContext != null) ? orchestrationContext
					: new ApplicationOrchestrationContext(tenantDN);

			// Comment gets this data for use in the workflow console
			ctx.setComment(personName);

			// A profile is passed for adds and an entity for modify and delete, and the
			// orchestrator is built to match.
			Orchestrator orchestrator = (profile instanceof ManagableProfile) ? new Orchestrator(
					(ManagableProfile) profile) : new Orchestrator((DirectoryObjectEntity) profile);

			OperationHandle handle = orchestrator.executeOperation(operationName, args, ctx);

			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "submitToWorkflow", operationName
					+ " person request submitted to workflow, activityID=" + (handle != null ? handle.getHandle() : 0));

		} catch (OrchestrationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitToWorkflow", e);
			throw new RemoteServicesException(EXCPT_ORCHESTRATOR_ERROR, new Object[] { operationName, personName,
					e.getMessage() }, e);
		}
	}

	// ---------------------------------------------------------------------
	// Utilities not inherited from RemoteServices
	// ---------------------------------------------------------------------

	/**
	 * Check if a Person exists with the given DN. The DN is converted to a filter and searched for under bu, or org
	 * if bu is null.
	 *
	 * @param dn
	 *            DN of the unique person entity to find.
	 * @param org
	 *            coarsest level to search for matches.
	 * @param bu
	 *            optional finer search base, i.e. the parent container Entity.
	 * @return PersonEntity if found or null
	 * @throws MultiplePersonsFoundException
	 *             if too many matches found, can't reliably select person for update.
	 * @throws ModelCommunicationException
	 *             (If problem connecting with directory server)
	 */
	private static PersonEntity findPersonFromDN(String dn, OrganizationalContainerEntity org,
			OrganizationalContainerEntity bu) throws MultiplePersonsFoundException, ModelCommunicationException {
		// The search is limited to bu when given, otherwise to the whole org.
		return findPersonByFilter(convertDNToFilter(dn), ((bu != null) ? bu : org));
	}

	/**
	 * A utility method used to convert a DN into an AND filter of its RDNs.
	 *
	 * @param dn
	 *            LDAP name
	 * @return filter String
	 */
	private static String convertDNToFilter(String dn) {

		// Explode the DN given to pull out RDNs
		String[] avas = LdapUtil.explodeDN(dn, false);
		// A DN that cannot be parsed yields an empty filter.
		if (avas == null) {
			return "";
		}

		// filter will by of form (&(<rdn>)(<rdn>))
		StringBuffer filter = new StringBuffer();

		// One RDN gives a plain filter, and several are ANDed. Example: "cn=Joe,ou=Sales" becomes
		// "(&(cn=Joe)(ou=Sales))". Each value is unescaped from the DN and escaped for the filter.
		if (avas.length != 1) {
			filter.append("(&");
		}
		for (int i = 0; i < avas.length; i++) {
			String name = getAVAName(avas[i]);
			String raw = (name.length() < avas[i].length()) ? avas[i].substring(name.length() + 1) : "";
			Object value;
			try {
				value = Rdn.unescapeValue(raw);
			} catch (IllegalArgumentException e) {
				value = raw;
			}
			filter.append('(').append(name).append('=')
					.append(escapeFilterValue((value instanceof String) ? (String) value : raw)).append(')');
		}
		if (avas.length != 1) {
			filter.append(')');
		}
		return filter.toString();
	}

	/*
	 * Find out if there are any dynamic roles. No additional processing is needed if dynamic roles do not exist. Check
	 * at tenant level if org not known.
	 */
	@SuppressWarnings("deprecation")
	private boolean dynamicRolesExist(DistinguishedName tenantDN, DistinguishedName orgDN) throws ModelCommunicationException,
			ObjectNotFoundException, PartialResultsException {
		// A null Boolean means "not yet checked". After the first search the answer stays fixed
		// for this handler's life.
		if (dynamicRolesExist == null) {
			// This is done only once i.e. for the entire HR feed.
			DynamicRoleSearch roleSearch = new DynamicRoleSearch();
			CompoundDN compoundDN = new CompoundDN(tenantDN);
			if (orgDN != null) {
				compoundDN.append(orgDN);
			}
			SearchParameters params = new SearchParameters();
			params.setScope(SearchParameters.SUBTREE_SCOPE);
			SearchResults sr = null;
			try {
				sr = roleSearch.searchByFilter(compoundDN, DYNAMIC_ROLE_FILTER, params);
				SearchResultsIterator it = sr.iterator();
				dynamicRolesExist = new Boolean(it.hasNext());
			} finally {
				if (sr != null) {
					sr.close();
				}
			}
		}
		return dynamicRolesExist.booleanValue();
	}

	/**
	 * For given search base organization, find a Person entity matching the ldapName filter given.
	 *
	 * @param filter
	 *            standard ldap filter string e.g. <code>"(&amp;(uid=Joe)(objectclass=erperson))"</code>
	 * @param container
	 *            container to locate corresponding user
	 * @return PersonEntity if a matching person exists within this organizational hierarchy
	 * @throws MultiplePersonsFoundException
	 *             if too many matches found, can't reliably select person for update.
	 * @throws ModelCommunicationException
	 *             (If problem connecting with directory server)
	 */
	public static PersonEntity findPersonByFilter(String filter, OrganizationalContainerEntity container)
			throws MultiplePersonsFoundException, ModelCommunicationException {

		PersonEntity person = null;
		String unitName = container.getDirectoryObject().getName();

		if (unitName == null) {
			unitName = "null";
		}
		SearchResults persons = null;
		try {
			String profileName = "";
			SearchParameters params = new SearchParameters();
			params.setScope(SearchParameters.SUBTREE_SCOPE);

			// Search within the container's logical name context
			CompoundDN logicalContext = container.getLogicalNameContext();
			// An empty profile name is passed, so the search is not limited to one profile type.
			persons = new PersonSearch().searchByFilter(logicalContext, profileName, filter, params);
			Collection personCollection = persons.toCollection();
			// Exactly one match returns the person. More than one throws so that no update picks
			// one at random, and none returns null.
			if (personCollection.size() == 1) {
				person = (PersonEntity) personCollection.iterator().next();

			} else if (personCollection.size() > 1) {
				traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "findPersonByFilter", personCollection.size()
						+ " person matches" + " for filter \"" + filter + "\"" + ", container \"" + unitName + "\"");

				throw new MultiplePersonsFoundException(EXCPT_MULTIPLE_PERSONS_FOUND, new Object[] { filter, unitName });
			} else {
				// No match found
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "findPersonByFilter", "no person matches" + " for filter \""
						+ filter + "\"" + ", container \"" + unitName + "\"");
			}

		} catch (ObjectNotFoundException e) {
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "findPersonByFilter", "filter \"" + filter + "\"" + ", container \""
					+ unitName + "\", exception: " + e.getMessage());

		} catch (PartialResultsException e) {
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "findPersonByFilter", "filter \"" + filter + "\"" + ", container \""
					+ unitName + "\", exception: " + e.getMessage());

		} catch (ModelCommunicationException e) {
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "findPersonByFilter", "filter \"" + filter + "\"" + ", container \""
					+ unitName + "\", exception: " + e.getMessage());

			throw e;

		} finally {
			if (persons != null) {
				persons.close();
			}
		}

		return person;
	}

	// ---------------------------------------------------------------------
	// Utilities
	// ---------------------------------------------------------------------

	/**
	 * Get the set of hidden attribute names from the "enrole.hiddenattributes" properties. An empty set is returned if
	 * the properties can't be read.
	 *
	 * @return Set of hidden attribute names.
	 */
	private Set getHiddenAttributeNames() {
		try {
			PropertiesManager propertiesManager = PropertiesManager.gInstance();
			Properties env = propertiesManager.getProperties("enrole.hiddenattributes");
			// The property keys are the hidden attribute names. If the file is missing or
			// unreadable, an empty set is returned.
			return env.keySet();

		} catch (FileNotFoundException e) {
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getHiddenAttributeNames", e.getMessage());
		} catch (IOException e) {
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getHiddenAttributeNames", e.getMessage());
		}
		return new HashSet();
	}

	/**
	 * Is there a chance any log output will be generated
	 *
	 * @param priority
	 *            priority value
	 * @return boolean true if output might be produced
	 */
	private static boolean isLoggingEnabled(int priority) {
		return (SystemLog.getInstance().getPriorityLevel(PersonRequestHandler.class.getName()) >= priority);
	}

	/**
	 * Utility - construct the invalid attribute value information string
	 *
	 * @param attrName
	 * @param attrValue
	 * @param invalidAttributeValues
	 *            (if null the value is not recorded)
	 */
	private static void appendInvalidValueInfo(final String attrName, final String attrValue,
			final StringBuffer invalidAttributeValues) {
		// When the buffer is null the value is silently not recorded.
		if (invalidAttributeValues != null) {
			invalidAttributeValues.append(new StringBuffer().append(" [").append(attrName).append(" = ").append(attrValue)
					.append("] ").toString());
		}
	}

	/**
	 * Utility - build a message from the person's name and the invalid value string
	 *
	 * @param personName
	 *            String
	 * @param invalidAttributeValues
	 *            (if null, null is returned)
	 */
	private static String addPersonNameToInvalidValue(final String personName,
			final StringBuffer invalidAttributeValues) {
		if (invalidAttributeValues != null) {
			return new StringBuffer().append("**").append(personName).append(" : ").append(
					invalidAttributeValues.toString()).append("**").toString();
		}
		return null;
	}

	/**
	 * Maximum index for any matched container.
	 */
	class MaxMatchDepth {
		/**
		 * Starts at -1 for "nothing matched". It is written by each recursion level and read back
		 * by its caller.
		 */
		private int depth; // Deepest matched AVA index

		MaxMatchDepth(int init) {
			depth = init;
		}

		/**
		 * Set depth.
		 *
		 * @param i
		 */
		public void set(int i) {
			depth = i;
		}

		/**
		 * Get depth.
		 *
		 * @return int current depth
		 */
		public int get() {
			return depth;
		}
	}
}
