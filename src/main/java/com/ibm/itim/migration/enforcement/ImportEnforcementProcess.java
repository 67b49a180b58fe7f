/*
 * Gathers the changes recorded in an SDO change summary and starts a workflow system process that
 * enforces them for one tenant. On the first startEnforcement call, processDataObjects sorts the
 * changed data objects into two sets: changed dynamic roles, and the memberships of affected
 * provisioning policies. Host selection policy changes are mapped to provisioning policies by
 * searching by service target under a compound DN built in getCDN. startEnforcement then verifies
 * the signed token and finds the tenant and requester from the system user. It passes both sets to
 * ImportProcessData and returns the ID from the ProcessManager EJB, turning each checked failure
 * into an ImportException.
 */
package com.ibm.itim.migration.enforcement;

import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.AuthenticationTimeoutException;
import com.ibm.itim.apps.ejb.home.InvalidSignatureException;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.ejb.home.UnableToVerifyException;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.BusinessUnitEntity;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicy;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicyEntity;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicySearch;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.definition.WorkflowDefinitionException;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataObject;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.ejb.CreateException;
import javax.naming.NamingException;

public class ImportEnforcementProcess {
	// trace logging conventions
	private static final PDLogger trace = JLogUtil.getTraceLogger(ImportEnforcementProcess.class);

	/**
	 * Source of the changed data objects; when null, processDataObjects returns at once and both
	 * change sets stay empty.
	 */
	private ChangeSummary changeSummary = null;
	/**
	 * Set of Dynamic role changes
	 */
	@SuppressWarnings("unchecked")
	private Set dynamicRoleChanges = new HashSet(10);

	/**
	 * Memberships from changed provisioning policies, both new and prior versions, and from
	 * provisioning policies found for changed host selection policies; being a set, repeated
	 * memberships are kept once.
	 */
	@SuppressWarnings("unchecked")
	private Set provisioningPolicyChanges = new HashSet(10);

	/** private variable for checking if data objects should be re-populated */
	private boolean processObjects = true;

	public ImportEnforcementProcess(ChangeSummary changeSummary) {
		this.changeSummary = changeSummary;
	}

	public long startEnforcement(AuthenticationObject signedToken) throws ImportException, AuthorizationException {
		final String methodName = "startEnforcement";
		// Every catch below rethrows, so on a normal return this holds the ID from
		// createSystemProcess and never this initial value.
		long processID = Long.MIN_VALUE;
		WorkflowRequester wfRequester;

		// verify identity
		PlatformSigner signer = new PlatformSigner();

		try {
			// collect the changed objects only once
			if (processObjects) {
				// The flag is cleared only after this returns, so if collection throws, the next
				// call collects again into the same sets. Collection also runs before the token is
				// verified, so a bad token still leaves the sets filled.
				this.processDataObjects();
				// reset so we don't have repetition
				processObjects = false;
			}

			// verify object
			DistinguishedName userDN = signer.verify(signedToken);

			// The verified DN must name a system user; its tenant DN scopes the process data and
			// its account DN becomes the workflow requester.
			SystemUserEntity sysUser = (new SystemUserSearch()).lookup(userDN);
			DistinguishedName tenantDN = sysUser.getDirectoryObject().getTenantDN();
			Account account = (Account) sysUser.getDirectoryObject();
			DistinguishedName sysUserDN = account.getDistinguishedName();
			wfRequester = new WorkflowRequester("U", sysUserDN);

			// This instance's own set objects are handed to the process data, scheduled for the
			// current time.
			ImportProcessData importData = new ImportProcessData(tenantDN, dynamicRoleChanges, provisioningPolicyChanges,
					new Date());

			// look up the process manager EJB
			ProcessManagerHome processHome = (ProcessManagerHome) EJBFactory.getHome(
					"wf_ejb.enroleejb.ProcessManagerHome", ProcessManagerHome.class);
			ProcessManager processManager = processHome.create();

			// The process is created with the requester and data built above; the returned ID is
			// logged at DEBUG_MID and returned to the caller.
			processID = processManager.createSystemProcess(wfRequester, importData);

			// if everything went well:
			if (trace.isLoggable(Level.DEBUG_MID)) {
				trace.text(Level.DEBUG_MID, this, "startEnforcement", "Import Enforcement process ID:" + processID);
			}
		} catch (InvalidSignatureException e) {
			// Each handler logs at DEBUG_MIN and rethrows through wrapException, which keeps the
			// caught exception as the cause.
			trace.exception(Level.DEBUG_MIN, this, methodName, e);
			throw ImportException.wrapException(e);
		} catch (AuthenticationTimeoutException e) {
			trace.exception(Level.DEBUG_MIN, this, methodName, e);
			throw ImportException.wrapException(e);
		} catch (UnableToVerifyException e) {
			trace.exception(Level.DEBUG_MIN, this, methodName, e);
			throw ImportException.wrapException(e);
		} catch (ModelCommunicationException e) {
			// something went wrong
			trace.exception(Level.DEBUG_MIN, this, methodName, e);
			throw ImportException.wrapException(e);
		} catch (ObjectNotFoundException e) {
			// again - this should not happen
			trace.exception(Level.DEBUG_MIN, this, methodName, e);
			throw ImportException.wrapException(e);
		} catch (NamingException e) {
			trace.exception(Level.DEBUG_MIN, this, methodName, e);
			throw ImportException.wrapException(e);
		} catch (RemoteException e) {
			trace.exception(Level.DEBUG_MIN, this, methodName, e);
			throw ImportException.wrapException(e);
		} catch (CreateException e) {
			trace.exception(Level.DEBUG_MIN, this, methodName, e);
			throw ImportException.wrapException(e);
		} catch (WorkflowDefinitionException e) {
			trace.exception(Level.DEBUG_MIN, this, methodName, e);
			throw ImportException.wrapException(e);
		} catch (SDOException e) {
			trace.exception(Level.DEBUG_MIN, this, methodName, e);
			throw ImportException.wrapException(e);
		}
		return processID;
	}

	/**
	 * Reads each changed object's "type" string, compared ignoring case; objects of any type other
	 * than dynamicRole, provisioningPolicy or hostSelectionPolicy are passed over.
	 */
	@SuppressWarnings("unchecked")
	private void processDataObjects() throws SDOException, ImportException {

		final String methodName = "processDataObjects";

		if (changeSummary == null)
			return;

		List changedObjects = changeSummary.getChangedDataObjects();

		Iterator it = changedObjects.iterator();
		while (it.hasNext()) {
			DataObject obj = (DataObject) it.next();

			if (obj.getString("type").equalsIgnoreCase("dynamicRole")) {
				DynamicRole role = SDOObjectConverter.getDynamicRole(obj);
				// A dynamic role that the converter returns as null is skipped, not added to the
				// set.
				if (role == null)
					continue;

				dynamicRoleChanges.add(role);
			} else if (obj.getString("type").equalsIgnoreCase("provisioningPolicy")) {

				// The current policy's memberships are added when it converts; for an object that
				// was not created in this change, its old values rebuild the prior policy, so
				// memberships covered before the change are included as well.
				ProvisioningPolicy nPolicy = SDOObjectConverter.getProvisioningPolicy(obj);
				if (nPolicy != null)
					provisioningPolicyChanges.addAll(nPolicy.getMemberships());

				ProvisioningPolicy oPolicy = null;
				// A newly created object has no prior state, so no old policy is built for it.
				if (!changeSummary.isCreated(obj))
					oPolicy = SDOObjectConverter.getOldProvisioningPolicy(obj, changeSummary.getOldValues(obj));

				if (oPolicy != null)
					provisioningPolicyChanges.addAll(oPolicy.getMemberships());
			} else if (obj.getString("type").equalsIgnoreCase("hostSelectionPolicy")) {

				HostSelectionPolicy nHSPolicy = null;
				HostSelectionPolicy oHSPolicy = null;

				nHSPolicy = SDOObjectConverter.getHostSelectionPolicy(obj);
				if (nHSPolicy == null)
					continue;

				try {
					// Provisioning policies matching the new host selection policy are found
					// first, then those matching its old version are merged in; the set removes
					// duplicates between the two searches.
					Set policies = findProvisioningPolicies(getCDN(nHSPolicy), nHSPolicy);
					oHSPolicy = SDOObjectConverter.getOldHostSelectionPolicy(obj, changeSummary.getOldValues(obj));
					if (oHSPolicy != null) {
						policies.addAll(findProvisioningPolicies(getCDN(oHSPolicy), oHSPolicy));

					}

					Iterator its = policies.iterator();
					while (its.hasNext()) {
						// Search results are ProvisioningPolicyEntity objects, so each is
						// unwrapped to its ProvisioningPolicy before its memberships are added.
						ProvisioningPolicy pPolicy = (ProvisioningPolicy) ((ProvisioningPolicyEntity) its.next())
								.getDirectoryObject();
						provisioningPolicyChanges.addAll(pPolicy.getMemberships());
					}
				} catch (ModelCommunicationException mce) {
					trace.exception(Level.DEBUG_MIN, this, methodName, mce);
					throw ImportException.wrapException(mce);
				} catch (ObjectNotFoundException onfe) {
					trace.exception(Level.DEBUG_MIN, this, methodName, onfe);
					throw ImportException.wrapException(onfe);
				} catch (ImportException ie) {
					trace.exception(Level.DEBUG_MIN, this, methodName, ie);
					throw ImportException.wrapException(ie);
				}

			}
		}
	}

	/**
	 * Searches for provisioning policies under the given compound DN that apply to a target built
	 * from the host selection policy's service profile, using that policy's search scope.
	 * ObjectNotFoundException from the search is rethrown as ModelCommunicationException, and
	 * PartialResultsException as ImportException.
	 */
	@SuppressWarnings("unchecked")
	private Set findProvisioningPolicies(CompoundDN cdn, HostSelectionPolicy hsPolicy)
			throws ModelCommunicationException, ImportException {

		final String methodName = "findProvisioningPolicies";
		// store target information
		String serviceProfile;
		SearchParameters sp;
		// container to store the provisioning policies found
		SearchResults policies = null;
		Set hs = null;

		sp = new SearchParameters();
		serviceProfile = hsPolicy.getServiceProfile();

		// use the search scope of the host selection policy
		sp.setScope(hsPolicy.getScope());

		// evaluate the service profile
		ServiceTarget target;
		// The target is built from the constant 3L and the policy's service profile name.
		target = new ServiceTarget(3L, serviceProfile);

		ProvisioningPolicySearch policySearch = new ProvisioningPolicySearch();

		// find policies for this target
		try {
			policies = policySearch.searchByTarget(cdn, target, Boolean.valueOf(true), sp, false);
		} catch (ObjectNotFoundException onfe) {
			trace.exception(Level.DEBUG_MIN, this, methodName, onfe);
			throw new ModelCommunicationException(onfe.getMessage(), onfe);
		}

		try {
			// Results are copied into a HashSet of policy entities before the finally block closes
			// them, so the returned set stays usable after close. Results are closed on both
			// success and failure.
			hs = new HashSet(policies.toCollection());
		} catch (PartialResultsException e) {
			trace.exception(Level.DEBUG_MIN, this, methodName, e);
			throw ImportException.wrapException(e);
		} finally {
			// close the search results
			if (policies != null) {
				policies.close();
			}
		}
		return hs;
	}

	/*
	 * Return the provisioning policy compound name based on the host selection policy
	 */
	private CompoundDN getCDN(HostSelectionPolicy hspPolicy) throws ModelCommunicationException,
			ObjectNotFoundException {
		// Builds the compound DN for the policy search: the tenant DN, then the organization DN
		// found from the policy's DN, then the parent container's DN only when that parent is a
		// business unit. A policy under a business unit thus gives three parts, one directly under
		// an organization gives two. ModelIntegrityException is rethrown as
		// ObjectNotFoundException.
		final String methodName = "getCDN";
		CompoundDN cdn = null;
		try {

			HostSelectionPolicyEntity hspEntity = new HostSelectionPolicyEntity(hspPolicy);

			OrganizationalContainerEntity orgContEntity = (OrganizationalContainerEntity) hspEntity.getParent();

			NamingAuthority na = DITLayoutManager.getInstance().getLayout().getNamingAuthority();

			DistinguishedName orgDN = na.getOrganizationDN(hspPolicy.getDistinguishedName());
			DistinguishedName tenantDN = na.getTenantDN(orgDN);

			cdn = new CompoundDN();

			cdn.append(tenantDN);
			cdn.append(orgDN);
			if (orgContEntity instanceof BusinessUnitEntity) {
				cdn.append(orgContEntity.getDistinguishedName());
			}
		} catch (ModelIntegrityException me) {
			trace.exception(Level.DEBUG_MIN, this, methodName, me);
			throw new ObjectNotFoundException(me.getMessage(), me);
		}
		return cdn;
	}

}
