/*
 * Records how a provisioning policy changed and answers questions about what that change affects.
 * Callers feed it one event at a time. The entitlement methods sort each service target into
 * added, modified or removed sets, and every target also lands in a running list and, when its
 * type is required, in a required set. Role, membership, priority, scope and state changes go into
 * their own sets, flags and old/new pairs. Query methods such as areChangesSignificant,
 * getAffectedRoles and getUnchangedTargets then derive results from this shared state.
 * customObjectImport restores an instance from an XML object stream and, when the stream carries
 * per-entitlement maps, replays them through the same recording methods.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.ProvisioningParameters;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.util.xml.objectstream.SerializedObject;
import com.ibm.itim.util.xml.objectstream.SerializedObjectImporter;
import com.ibm.itim.util.xml.objectstream.UserClass;
import com.ibm.itim.util.xml.objectstream.UserObject;
import com.ibm.itim.util.xml.objectstream.XMLObjectStreamException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mutable change record with no synchronization. The ADD, REMOVE, MODIFY and ENFORCE constants
 * used by toString come from IPolicyActions.
 */
class PolicyChanges implements IPolicyActions, Serializable,
		SerializedObjectImporter {

	/**
	 * Within this class the state codes only label oldState and newState in toString.
	 */
	static final int ACTIVE = 1;

	static final int INACTIVE = 0;

	/**
	 * Scope codes are copied from ProvisioningPolicy so that the stored long scopes can be
	 * compared against them in getAffectedScope and toString.
	 */
	static final int SINGLE_LEVEL_SCOPE = ProvisioningPolicy.ONELEVEL_SCOPE;

	static final int SUBTREE_SCOPE = ProvisioningPolicy.SUBTREE_SCOPE;

	/**
	 * Stays -1 until set; toString prints "null" for any value that is not one of the four action
	 * constants.
	 */
	private int policyChangeType = -1;

	private DistinguishedName policyDN = null;

	private DistinguishedName tenantDN = null;

	private String policyName = null;

	private String policyDescription = null;

	private String policyKeywords = null;

	private CompoundDN policyContainerCDN = null;

	/**
	 * Each old/new pair starts at -1 on both sides, so an unset pair compares equal and reads as
	 * unchanged. Setting only one side makes it look changed: setNewPriority(5) alone gives -1 !=
	 * 5.
	 */
	private long oldPriority = -1;

	private long newPriority = -1;

	private long oldScope = -1;

	private long newScope = -1;

	private int oldState = -1;

	private int newState = -1;

	/**
	 * Only ever raised, never cleared: added and removed entitlements set it to true, and modified
	 * ones OR in their own significance.
	 */
	private boolean significantEntitlementChanges = false;

	/**
	 * A list, not a set, so a target recorded several times appears several times;
	 * getUnchangedTargets collapses duplicates by copying into a HashSet.
	 */
	private List allTargets = null;

	private Set addedTargets = null;

	private Set modifiedTargets = null;

	private Set removedTargets = null;

	/**
	 * A target enters when any entitlement recorded for it is classed as required, and nothing
	 * removes it, so one required recording is enough for getEntitlementType to return 1.
	 */
	private Set requiredTargets = null;

	/**
	 * The all-services flags are read together: only one raised means a real add or remove, and
	 * both raised count as no net change.
	 */
	private boolean addedAllServices = false;

	private boolean removedAllServices = false;

	private Set addedRoles = null;

	private Set removedRoles = null;

	private Set unchangedRoles = null;

	/**
	 * Set from outside to mark membership that stays in force; areAllPeopleAffected and
	 * areOthersAffected treat it as affected.
	 */
	private boolean unchangedAllPeopleMembership = false;

	private boolean unchangedOthersMembership = false;

	private boolean addedAllPeople = false;

	private boolean removedAllPeople = false;

	private boolean addedOthers = false;

	private boolean removedOthers = false;

	/**
	 * Lazily filled by customObjectImport so that Class.forName runs only on first use.
	 */
	static Class policyChangesClass;

	/**
	 * Creates every collection up front so that the recording and query methods can use them
	 * without null checks.
	 */
	PolicyChanges() {
		super();
		addedTargets = new HashSet();
		modifiedTargets = new HashSet();
		removedTargets = new HashSet();
		requiredTargets = new HashSet();
		allTargets = new ArrayList();
		addedRoles = new HashSet();
		removedRoles = new HashSet();
		unchangedRoles = new HashSet();

	}

	/**
	 * Uses |= so that one significant modification keeps the flag true even when later ones are
	 * not significant. The required check reads the new entitlement type, because the modification
	 * defines the type going forward.
	 */
	void modifiedServiceInstanceEntitlement(EntitlementChanges entitlementChanges) {
		// is the provisioning parameter changed significantly
		significantEntitlementChanges |= entitlementChanges
				.areChangesSignificant();
		ServiceTarget serviceTarget = entitlementChanges.getTarget();
		// get the type (for requiredTargets set)
		long entitlementType = entitlementChanges.getNewEntitlementType();
		if (entitlementType == Entitlement.ENTITLEMENT_TYPE_REQUIRED) {
			requiredTargets.add(serviceTarget);
		}
		modifiedTargets.add(serviceTarget);

		allTargets.add(serviceTarget);
	}

	/**
	 * Any addition counts as significant regardless of its parameters.
	 */
	void addedServiceInstanceEntitlement(Entitlement entitlement) {
		// an ADD always makes a significant change
		significantEntitlementChanges = true;
		ServiceTarget serviceTarget = entitlement.getTarget();
		// get the type (for requiredTargets set)
		long entitlementType = entitlement.getType();
		if (entitlementType == Entitlement.ENTITLEMENT_TYPE_REQUIRED) {
			requiredTargets.add(serviceTarget);
		}
		addedTargets.add(serviceTarget);

		allTargets.add(serviceTarget);
	}

	/**
	 * The required check uses the removed entitlement's type, so a removed required target still
	 * reports 1 from getEntitlementType.
	 */
	void removedServiceInstanceEntitlement(Entitlement entitlement) {
		// a REMOVE always makes a significant change
		significantEntitlementChanges = true;
		ServiceTarget serviceTarget = entitlement.getTarget();
		long entitlementType = entitlement.getType();
		// get the type (for requiredTargets set)
		if (entitlementType == Entitlement.ENTITLEMENT_TYPE_REQUIRED) {
			requiredTargets.add(serviceTarget);
		}
		removedTargets.add(serviceTarget);

		allTargets.add(serviceTarget);
	}

	/**
	 * Leaves the significance flag alone. The target is found later only through
	 * getUnchangedTargets, as the part of allTargets that is in none of the added, modified or
	 * removed sets.
	 */
	void unchangedServiceInstanceEntitlement(Entitlement entitlement) {
		ServiceTarget serviceTarget = entitlement.getTarget();
		// get the type (for requiredTargets set)
		long entitlementType = entitlement.getType();
		if (entitlementType == Entitlement.ENTITLEMENT_TYPE_REQUIRED) {
			requiredTargets.add(serviceTarget);
		}

		allTargets.add(serviceTarget);
	}

	/**
	 * Same bookkeeping as modifiedServiceInstanceEntitlement, applied to service-type
	 * entitlements; every kind feeds the same shared target sets.
	 */
	void modifiedServiceTypeEntitlement(EntitlementChanges entitlementChanges) {
		// is the provisioning parameter changed significantly
		significantEntitlementChanges |= entitlementChanges
				.areChangesSignificant();
		ServiceTarget serviceTarget = entitlementChanges.getTarget();
		// get the type (for requiredTargets set)
		long entitlementType = entitlementChanges.getNewEntitlementType();
		if (entitlementType == Entitlement.ENTITLEMENT_TYPE_REQUIRED) {
			requiredTargets.add(serviceTarget);
		}
		modifiedTargets.add(serviceTarget);

		allTargets.add(serviceTarget);
	}

	/**
	 * Same as addedServiceInstanceEntitlement, for service-type entitlements.
	 */
	void addedServiceTypeEntitlement(Entitlement entitlement) {
		// an ADD always makes a significant change
		significantEntitlementChanges = true;
		ServiceTarget serviceTarget = entitlement.getTarget();
		// get the type (for requiredTargets set)
		long entitlementType = entitlement.getType();
		if (entitlementType == Entitlement.ENTITLEMENT_TYPE_REQUIRED) {
			requiredTargets.add(serviceTarget);
		}
		addedTargets.add(serviceTarget);

		allTargets.add(serviceTarget);
	}

	/**
	 * Same as removedServiceInstanceEntitlement, for service-type entitlements.
	 */
	void removedServiceTypeEntitlement(Entitlement entitlement) {
		// a REMOVE always makes a significant change
		significantEntitlementChanges = true;
		ServiceTarget serviceTarget = entitlement.getTarget();
		long entitlementType = entitlement.getType();
		// get the type (for requiredTargets set)
		if (entitlementType == Entitlement.ENTITLEMENT_TYPE_REQUIRED) {
			requiredTargets.add(serviceTarget);
		}
		removedTargets.add(serviceTarget);

		allTargets.add(serviceTarget);
	}

	/**
	 * Same as unchangedServiceInstanceEntitlement, for service-type entitlements.
	 */
	void unchangedServiceTypeEntitlement(Entitlement entitlement) {
		ServiceTarget serviceTarget = entitlement.getTarget();
		// get the type (for requiredTargets set)
		long entitlementType = entitlement.getType();
		if (entitlementType == Entitlement.ENTITLEMENT_TYPE_REQUIRED) {
			requiredTargets.add(serviceTarget);
		}

		allTargets.add(serviceTarget);
	}

	/**
	 * Service-selection entitlements follow the same pattern, but the required test compares the
	 * new type with the literal 1.
	 */
	void modifiedServiceSelectionEntitlement(EntitlementChanges entitlementChanges) {
		// is the provisioning parameter changed significantly
		significantEntitlementChanges |= entitlementChanges
				.areChangesSignificant();
		ServiceTarget serviceTarget = entitlementChanges.getTarget();
		// get the type (for requiredTargets set)
		long entitlementType = entitlementChanges.getNewEntitlementType();
		if (entitlementType == 1) {
			requiredTargets.add(serviceTarget);
		}
		modifiedTargets.add(serviceTarget);

		allTargets.add(serviceTarget);
	}

	/**
	 * Marks the change significant and files the target as added; it is required when the type
	 * equals 1.
	 */
	void addedServiceSelectionEntitlement(Entitlement entitlement) {
		// an ADD always makes a significant change
		significantEntitlementChanges = true;
		ServiceTarget serviceTarget = entitlement.getTarget();
		// get the type (for requiredTargets set)
		long entitlementType = entitlement.getType();
		if (entitlementType == 1) {
			requiredTargets.add(serviceTarget);
		}
		addedTargets.add(serviceTarget);

		allTargets.add(serviceTarget);
	}

	void removedServiceSelectionEntitlement(Entitlement entitlement) {
		// a REMOVE always makes a significant change
		significantEntitlementChanges = true;
		ServiceTarget serviceTarget = entitlement.getTarget();
		long entitlementType = entitlement.getType();
		// get the type (for requiredTargets set)
		if (entitlementType == 1) {
			requiredTargets.add(serviceTarget);
		}
		removedTargets.add(serviceTarget);

		allTargets.add(serviceTarget);
	}

	void unchangedServiceSelectionEntitlement(Entitlement entitlement) {
		ServiceTarget serviceTarget = entitlement.getTarget();
		// get the type (for requiredTargets set)
		long entitlementType = entitlement.getType();
		if (entitlementType == 1) {
			requiredTargets.add(serviceTarget);
		}

		allTargets.add(serviceTarget);
	}

	/**
	 * Unlike the other add methods, this one leaves significantEntitlementChanges unchanged and
	 * raises the addedAllServices flag instead.
	 */
	void addedAllServices(Entitlement entitlement) {
		ServiceTarget serviceTarget = entitlement.getTarget();
		// get the type (for requiredTargets set)
		long entitlementType = entitlement.getType();
		if (entitlementType == 1) {
			requiredTargets.add(serviceTarget);
		}
		addedTargets.add(serviceTarget);

		allTargets.add(serviceTarget);

		addedAllServices = true;
	}

	/**
	 * Also leaves the significance flag alone; it raises removedAllServices, which
	 * getAllServicesTargetAction weighs against addedAllServices.
	 */
	void removedAllServices(Entitlement entitlement) {
		ServiceTarget serviceTarget = entitlement.getTarget();
		// get the type (for requiredTargets set)
		long entitlementType = entitlement.getType();
		if (entitlementType == 1) {
			requiredTargets.add(serviceTarget);
		}
		removedTargets.add(serviceTarget);

		allTargets.add(serviceTarget);

		removedAllServices = true;
	}

	/**
	 * Only feeds allTargets and possibly requiredTargets, so the target surfaces through
	 * getUnchangedTargets.
	 */
	void unchangedAllServicesEntitlements(Entitlement entitlement) {
		ServiceTarget serviceTarget = entitlement.getTarget();
		// get the type (for requiredTargets set)
		long entitlementType = entitlement.getType();
		if (entitlementType == 1) {
			requiredTargets.add(serviceTarget);
		}

		allTargets.add(serviceTarget);
	}

	/**
	 * Roles are kept in sets, so recording the same DN twice stores it once.
	 */
	void addedRole(DistinguishedName role) {
		addedRoles.add(role);
	}

	void removedRole(DistinguishedName role) {
		removedRoles.add(role);
	}

	void unchangedRole(DistinguishedName role) {
		unchangedRoles.add(role);
	}

	/**
	 * Membership setters overwrite rather than accumulate, so a later call with false clears an
	 * earlier true.
	 */
	void addedAllPeople(boolean tf) {
		addedAllPeople = tf;
	}

	void removedAllPeople(boolean tf) {
		removedAllPeople = tf;
	}

	void addedOthers(boolean tf) {
		addedOthers = tf;
	}

	void removedOthers(boolean tf) {
		removedOthers = tf;
	}

	void setNewPriority(long newPriority) {
		this.newPriority = newPriority;
	}

	void setOldPriority(long oldPriority) {
		this.oldPriority = oldPriority;
	}

	void setNewState(int newState) {
		this.newState = newState;
	}

	void setOldState(int oldState) {
		this.oldState = oldState;
	}

	void setNewScope(long newScope) {
		this.newScope = newScope;
	}

	void setOldScope(long oldScope) {
		this.oldScope = oldScope;
	}

	/**
	 * Returns 0 if only the all services entitlement was added, 1 if it was
	 * only removed, otherwise -1.
	 */
	int getAllServicesTargetAction() {
		// Example: added true and removed false returns 0; both true or both false falls through
		// to -1.
		if (addedAllServices && !removedAllServices) {
			return 0;
		}
		if (!addedAllServices && removedAllServices) {
			return 1;
		}

		return -1;
	}

	/**
	 * Returns the internal set itself, not a copy, so a caller's changes alter this record.
	 */
	Set getAddedRoles() {
		return addedRoles;
	}

	Set getRemovedRoles() {
		return removedRoles;
	}

	Set getUnchangedRoles() {
		return unchangedRoles;
	}

	/**
	 * Returns 0 if "All People" membership was only added, 1 if it was only
	 * removed, otherwise -1.
	 */
	int getAllPeopleMembershipAction() {
		// Example: addedAllPeople and removedAllPeople both true gives -1, which
		// isMembershipAffected reads as no change.
		if (addedAllPeople && !removedAllPeople) {
			return 0;
		}
		if (!addedAllPeople && removedAllPeople) {
			return 1;
		}

		return -1;
	}

	/**
	 * Returns 0 if "Others" membership was only added, 1 if it was only
	 * removed, otherwise -1.
	 */
	int getOthersMembershipAction() {
		if (addedOthers && !removedOthers) {
			return 0;
		}
		if (!addedOthers && removedOthers) {
			return 1;
		}

		return -1;
	}

	/**
	 * Any difference counts, however small; for example, 3 to 4 returns true.
	 */
	boolean isPriorityChangedSignificantly() {
		return (oldPriority == newPriority) ? false : true;
	}

	long getOldPriority() {
		return oldPriority;
	}

	long getNewPriority() {
		return newPriority;
	}

	long getOldScope() {
		return oldScope;
	}

	long getNewScope() {
		return newScope;
	}

	int getStateAction() {

		// Returns the new state as the action code. If only oldState was set (for example old 1,
		// new -1), the result is -1 and callers read it as no change.
		if (oldState != newState)
			return newState;

		return -1;
	}

	long getScopeAction() {

		// Same rule as getStateAction; the long scope value itself is returned as the action code.
		if (oldScope != newScope)
			return newScope;

		return -1;
	}

	boolean hasUnchangedAllPeopleMembership() {
		return unchangedAllPeopleMembership;
	}

	void setUnchangedAllPeopleMembership(boolean tf) {
		unchangedAllPeopleMembership = tf;
	}

	boolean hasUnchangedOthersMembership() {
		return unchangedOthersMembership;
	}

	void setUnchangedOthersMembership(boolean tf) {
		unchangedOthersMembership = tf;
	}

	boolean areAllPeopleAffected() {
		// True when membership stays in force or exactly one of added/removed is set. Both flags
		// set without the unchanged flag gives false.
		if (unchangedAllPeopleMembership || addedAllPeople != removedAllPeople) {
			return true;
		}

		return false;
	}

	boolean areOthersAffected() {
		if (unchangedOthersMembership || addedOthers != removedOthers) {
			return true;
		}
		return false;
	}

	boolean areAllServicesAffected() {
		// Any recorded target outside the added, removed and modified sets counts, not only
		// all-services targets.
		Set unchagedTargets = getUnchangedTargets();
		if (unchagedTargets.size() > 0 || addedAllServices != removedAllServices) {
			return true;
		}

		return false;
	}

	/**
	 * Policy-wide changes are checked first, then per-entitlement significance.
	 */
	boolean areChangesSignificant() {
		if (areAllEntitlementsAffected()) {
			return true;
		}
		if (areAnyEntitlementsChangedSignificantly()) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a fresh Entitlement from the new side only: type (narrowed from long to int), target,
	 * parameters and workflow DN. Nothing is taken from the old entitlement.
	 */
	Entitlement calculateNewEntitlementFromChanges(EntitlementChanges entitlementChanges) {
		Entitlement entitlement = new Entitlement();
		long entitlementType = entitlementChanges.getNewEntitlementType();
		entitlement.setType((int) entitlementType);
		ServiceTarget serviceTarget = entitlementChanges.getTarget();
		ProvisioningParameters parameteres = entitlementChanges.getNewProvisioningParameters();
		entitlement.setProvisioningParameters(parameteres);
		entitlement.setTarget(serviceTarget);
		DistinguishedName processDN = entitlementChanges.getNewWorkflowDN();
		entitlement.setProcessDN(processDN);
		return entitlement;
	}

	private boolean areAnyEntitlementsChangedSignificantly() {
		return significantEntitlementChanges;
	}

	boolean areAllEntitlementsAffected() {
		// The checks short-circuit in this order: state, scope, priority, then membership. The
		// first hit returns true.
		if (getStateAction() != -1) {
			return true;
		}
		if (getScopeAction() != -1) {
			return true;
		}
		if (isPriorityChangedSignificantly()) {
			return true;
		}
		if (isMembershipAffected()) {
			return true;
		}
		return false;
	}

	boolean isMembershipAffected() {
		// Unchanged roles never make membership count as affected; only additions, removals and a
		// net All People or Others change do.
		if (addedRoles.size() > 0 || removedRoles.size() > 0) {
			return true;
		}

		if (getOthersMembershipAction() != -1) {
			return true;
		}

		if (getAllPeopleMembershipAction() != -1) {
			return true;

		}

		return false;
	}

	Set getAffectedRoles() {
		// A new set on each call, so callers can change it without touching the stored role sets.
		Set affected = new HashSet();
		// add all added and removed roles
		affected.addAll(getAddedRoles());
		affected.addAll(getRemovedRoles());

		// Unchanged roles are pulled in only for changes that touch every member: significant
		// entitlements, state, scope or priority. A pure membership change affects only the roles
		// that were added or removed.
		if (areAnyEntitlementsChangedSignificantly()
				|| getStateAction() != -1 || getScopeAction() != -1
				|| isPriorityChangedSignificantly()) {
			affected.addAll(getUnchangedRoles());
		}

		return affected;
	}

	/**
	 * @return the policyDescription
	 */
	public String getPolicyDescription() {
		return policyDescription;
	}

	/**
	 * @param policyDescription
	 *            the policyDescription to set
	 */
	void setPolicyDescription(String policyDescription) {
		this.policyDescription = policyDescription;
	}

	/**
	 * @return the policyKeywords
	 */
	public String getPolicyKeywords() {
		return policyKeywords;
	}

	/**
	 * @param policyKeywords
	 *            the policyKeywords to set
	 */
	void setPolicyKeywords(String policyKeywords) {
		this.policyKeywords = policyKeywords;
	}

	/**
	 * @return the policyChangeType
	 */
	public int getPolicyChangeType() {
		return policyChangeType;
	}

	/**
	 * @param policyChangeType
	 *            the policyChangeType to set
	 */
	void setPolicyChangeType(int policyChangeType) {
		this.policyChangeType = policyChangeType;
	}

	/**
	 * @return the policyDN
	 */
	public DistinguishedName getPolicyDN() {
		return policyDN;
	}

	/**
	 * @param policyDN
	 *            the policyDN to set
	 */
	void setPolicyDN(DistinguishedName policyDN) {
		this.policyDN = policyDN;
	}

	/**
	 * @return the tenantDN
	 */
	public DistinguishedName getTenantDN() {
		return tenantDN;
	}

	/**
	 * @param tenantDN
	 *            the tenantDN to set
	 */
	void setTenantDN(DistinguishedName tenantDN) {
		this.tenantDN = tenantDN;
	}

	/**
	 * @return the policyName
	 */
	public String getPolicyName() {
		return policyName;
	}

	/**
	 * @param policyName
	 *            the policyName to set
	 */
	void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("\nPolicy DN: " + policyDN);
		buff.append("\npolicy name: " + policyName);
		buff.append("\npolicy description: " + policyDescription);
		buff.append("\npolicy keywords: " + policyKeywords);
		String strChangeType = null;
		// No default case, so an unset or unknown change type is printed as "null".
		switch (policyChangeType) {
			case ADD :
				strChangeType = "ADD";
				break;
			case REMOVE :
				strChangeType = "REMOVE";
				break;
			case MODIFY :
				strChangeType = "MODIFY";
				break;
			case ENFORCE :
				strChangeType = "ENFORCE";
				break;
		}
		buff.append("\nchange type:" + strChangeType);

		buff.append("\ndescription: " + policyDescription);
		// Scopes other than the two known codes, including -1 for an unset side, are printed as
		// "UNCHANGED" even inside this changed branch.
		if (oldScope != newScope) {

			String strOldScope = "UNCHANGED";
			String strNewScope = "UNCHANGED";
			if (oldScope == SINGLE_LEVEL_SCOPE) {
				strOldScope = "SINGLE LEVEL";
			} else if (oldScope == SUBTREE_SCOPE) {
				strOldScope = "SUBTREE";
			}
			if (newScope == SINGLE_LEVEL_SCOPE) {
				strNewScope = "SINGLE LEVEL";
			} else if (newScope == SUBTREE_SCOPE) {
				strNewScope = "SUBTREE";
			}
			buff.append("\nold scope: " + strOldScope);

			buff.append("\nnew scope: " + strNewScope);
		}
		if (oldPriority != newPriority) {
			buff.append("\nold priority: " + oldPriority);
			buff.append("\nnew priority: " + newPriority);
		}
		// As with scope, a state that is neither ACTIVE nor INACTIVE, such as an unset -1, prints
		// as "UNCHANGED".
		if (oldState != newState) {
			String strOldState = "UNCHANGED";
			String strNewState = "UNCHANGED";

			if (oldState == ACTIVE) {
				strOldState = "ACTIVE";
			} else if (oldState == INACTIVE) {
				strOldState = "INACTIVE";
			}
			if (newState == ACTIVE) {
				strNewState = "ACTIVE";
			} else if (newState == INACTIVE) {
				strNewState = "INACTIVE";
			}
			buff.append("\nold state: " + strOldState);
			buff.append("\nnew state: " + strNewState);
		}

		// Computed once so that the added and removed sections can each append their all-services
		// line.
		int allServicesAction = getAllServicesTargetAction();
		if (modifiedTargets.size() > 0) {
			buff.append("\n\nModified targets: ");
			Iterator iter = modifiedTargets.iterator();
			while (iter.hasNext()) {
				ServiceTarget serviceTarget = (ServiceTarget) iter.next();
				buff.append("\n" + serviceTarget);
			}
		}
		if (addedTargets.size() > 0) {
			buff.append("\n\nAdded targets: ");
			Iterator iter = addedTargets.iterator();
			while (iter.hasNext()) {
				ServiceTarget serviceTarget = (ServiceTarget) iter.next();
				buff.append("\n" + serviceTarget);
			}
		}
		if (allServicesAction == 0) {
			buff.append("\n\nAdded all services entitlement: true");

		}

		if (removedTargets.size() > 0) {
			buff.append("\n\nRemoved targets: ");
			Iterator iter = removedTargets.iterator();
			while (iter.hasNext()) {
				ServiceTarget serviceTarget = (ServiceTarget) iter.next();
				buff.append("\n" + serviceTarget);
			}
		}
		if (allServicesAction == 1) {
			buff.append("\n\nRemoved all services entitlement: true");
		}

		// Derived freshly from allTargets, so it reflects every target recorded so far.
		Set unchangedTargets = getUnchangedTargets();
		if (unchangedTargets.size() > 0) {
			buff.append("\n\nUnchanged targets: ");
			Iterator iter = unchangedTargets.iterator();
			while (iter.hasNext()) {
				ServiceTarget serviceTarget = (ServiceTarget) iter.next();
				buff.append("\n" + serviceTarget);
			}
		}

		if (addedRoles.size() > 0) {
			buff.append("\n\nAdded role memberships: ");
			Iterator iter = addedRoles.iterator();
			while (iter.hasNext()) {
				DistinguishedName roleDN = (DistinguishedName) iter.next();
				buff.append("\n\t" + roleDN);
			}

		}
		if (removedRoles.size() > 0) {
			buff.append("\n\nRemoved role memberships: ");
			Iterator iter = removedRoles.iterator();
			while (iter.hasNext()) {
				DistinguishedName roleDN = (DistinguishedName) iter.next();
				buff.append("\n\t" + roleDN);
			}

		}
		if (unchangedRoles.size() > 0) {
			buff.append("\n\nUnchanged role memberships: ");
			Iterator iter = unchangedRoles.iterator();
			while (iter.hasNext()) {
				DistinguishedName roleDN = (DistinguishedName) iter.next();
				buff.append("\n\t" + roleDN);
			}

		}
		// If both flags are set, only the "Added" line is printed.
		if (addedAllPeople) {
			buff.append("\n\nAdded \"All People\" membership");
		} else if (removedAllPeople) {
			buff.append("\n\nRemoved \"All People\" membership");
		}
		// Same else-if rule as All People: with both flags set, only "Added" appears.
		if (addedOthers) {
			buff.append("\n\nAdded \"Others\" membership");
		} else if (removedOthers) {
			buff.append("\n\nRemoved \"Others\" membership");
		}

		return buff.toString();
	}

	/**
	 * @return the policyContainerCDN
	 */
	public CompoundDN getPolicyContainerCDN() {
		return policyContainerCDN;
	}

	/**
	 * @param policyContainerCDN
	 *            the policyContainerCDN to set
	 */
	public void setPolicyContainerCDN(CompoundDN policyContainerCDN) {
		this.policyContainerCDN = policyContainerCDN;
	}

	/**
	 * Returns the live list, duplicates included.
	 */
	Collection getAllTargets() {
		return allTargets;
	}

	public Set getRemovedTargets() {
		return removedTargets;
	}

	public Set getAddedTargets() {
		return addedTargets;
	}

	public Set getModifiedTargets() {
		return modifiedTargets;
	}

	public int getEntitlementType(ServiceTarget serviceTarget) {
		// Returns 1 when any recording of the target was required, otherwise 0. Lookup relies on
		// ServiceTarget equality and hashing.
		return ((requiredTargets.contains(serviceTarget)) ? 1 : 0);
	}

	public Set getUnchangedTargets() {
		// Works on a copy each call. Example: allTargets [A, B, B, C], added {A}, modified {C}
		// gives {B}. A target recorded both as modified and as unchanged is excluded.
		Set difference = new HashSet(allTargets);
		difference.removeAll(addedTargets);
		difference.removeAll(removedTargets);
		difference.removeAll(modifiedTargets);
		return difference;
	}

	public int getAffectedScope() {

		// Narrows the long scopes to int before comparing them with the int constants.
		int oldScope = (int) getOldScope();
		int newScope = (int) getNewScope();
		// Subtree wins if either side is subtree. Anything else, including both sides unset at -1,
		// yields single level. Example: old one-level and new subtree gives SUBTREE.
		if (oldScope == SUBTREE_SCOPE || newScope == SUBTREE_SCOPE) {
			return SUBTREE_SCOPE;
		} else {
			return SINGLE_LEVEL_SCOPE;
		}
	}

	////////////////////////////////////////////////////////
	// xml persistent support
	////////////////////////////////////////////////////////

	public void customObjectImport(Object serialHandle, UserObject userObject)
			throws XMLObjectStreamException, ClassNotFoundException {

		// Looks up this class's field layout in the stream, caching the Class object in the static
		// field on first use.
		UserClass userClass = userObject.getClass(policyChangesClass != null
				? policyChangesClass
				: (policyChangesClass = classForName("com.ibm.itim.policy.dynanalysis.PolicyChanges")));

		// The older streaming format has the per-entitlement maps as fields.
		SerializedObject modifiedServiceInstanceEntitlementsSO = userClass
				.getField("modifiedServiceInstanceEntitlements");
		// The presence of this one map field decides which layout the stream uses; the other map
		// fields are assumed to be present alongside it.
		if (modifiedServiceInstanceEntitlementsSO == null) {
			// Use default streaming for newer format.
			userObject.defaultObjectImport(serialHandle, this);
		} else {
			// Use default streaming, then rebuild the target sets from the
			// old entitlement maps.
			userObject.defaultObjectImport(serialHandle, this);

			// Each map is deserialized from the same handle after the default import. Only the
			// values are used; the keys are ignored.
			Map modifiedServiceInstanceEntitlements = (Map) userClass
					.getField("modifiedServiceInstanceEntitlements")
					.deserialize(serialHandle);
			Map addedServiceInstanceEntitlements = (Map) userClass
					.getField("addedServiceInstanceEntitlements").deserialize(
							serialHandle);
			Map removedServiceInstanceEntitlements = (Map) userClass
					.getField("removedServiceInstanceEntitlements")
					.deserialize(serialHandle);
			Map unchangedServiceInstanceEntitlements = (Map) userClass
					.getField("unchangedServiceInstanceEntitlements")
					.deserialize(serialHandle);
			Map modifiedServiceTypeEntitlements = (Map) userClass
					.getField("modifiedServiceTypeEntitlements").deserialize(
							serialHandle);
			Map addedServiceTypeEntitlements = (Map) userClass
					.getField("addedServiceTypeEntitlements").deserialize(
							serialHandle);
			Map removedServiceTypeEntitlements = (Map) userClass
					.getField("removedServiceTypeEntitlements").deserialize(
							serialHandle);
			Map unchangedServiceTypeEntitlements = (Map) userClass
					.getField("unchangedServiceTypeEntitlements").deserialize(
							serialHandle);
			Map modifiedServiceSelectionEntitlements = (Map) userClass
					.getField("modifiedServiceSelectionEntitlements")
					.deserialize(serialHandle);
			Map addedServiceSelectionEntitlements = (Map) userClass
					.getField("addedServiceSelectionEntitlements").deserialize(
							serialHandle);
			Map removedServiceSelectionEntitlements = (Map) userClass
					.getField("removedServiceSelectionEntitlements")
					.deserialize(serialHandle);
			Map unchangedServiceSelectionEntitlements = (Map) userClass
					.getField("unchangedServiceSelectionEntitlements")
					.deserialize(serialHandle);

			Map addedAllServicesEntitlements = (Map) userClass.getField(
					"addedAllServicesEntitlements").deserialize(serialHandle);
			Map removedAllServicesEntitlements = (Map) userClass.getField(
					"removedAllServicesEntitlements").deserialize(serialHandle);
			Map unchangedAllServicesEntitlements = (Map) userClass.getField(
					"unchangedAllServicesEntitlements").deserialize(
					serialHandle);

			// Replaying through the recording methods rebuilds the target sets, the required set,
			// allTargets and the significance flag exactly as live recording would. Modified maps
			// must hold EntitlementChanges and the others Entitlement, or the casts throw
			// ClassCastException.
			for (Iterator i = modifiedServiceInstanceEntitlements.values()
					.iterator(); i.hasNext();)
				modifiedServiceInstanceEntitlement((EntitlementChanges) i
						.next());
			for (Iterator i = addedServiceInstanceEntitlements.values()
					.iterator(); i.hasNext();)
				addedServiceInstanceEntitlement((Entitlement) i.next());
			for (Iterator i = removedServiceInstanceEntitlements.values()
					.iterator(); i.hasNext();)
				removedServiceInstanceEntitlement((Entitlement) i.next());
			for (Iterator i = unchangedServiceInstanceEntitlements.values()
					.iterator(); i.hasNext();)
				unchangedServiceInstanceEntitlement((Entitlement) i.next());

			for (Iterator i = modifiedServiceTypeEntitlements.values()
					.iterator(); i.hasNext();)
				modifiedServiceTypeEntitlement((EntitlementChanges) i.next());
			for (Iterator i = addedServiceTypeEntitlements.values().iterator(); i
					.hasNext();)
				addedServiceTypeEntitlement((Entitlement) i.next());
			for (Iterator i = removedServiceTypeEntitlements.values()
					.iterator(); i.hasNext();)
				removedServiceTypeEntitlement((Entitlement) i.next());
			for (Iterator i = unchangedServiceTypeEntitlements.values()
					.iterator(); i.hasNext();)
				unchangedServiceTypeEntitlement((Entitlement) i.next());

			for (Iterator i = modifiedServiceSelectionEntitlements.values()
					.iterator(); i.hasNext();)
				modifiedServiceSelectionEntitlement((EntitlementChanges) i
						.next());
			for (Iterator i = addedServiceSelectionEntitlements.values()
					.iterator(); i.hasNext();)
				addedServiceSelectionEntitlement((Entitlement) i.next());
			for (Iterator i = removedServiceSelectionEntitlements.values()
					.iterator(); i.hasNext();)
				removedServiceSelectionEntitlement((Entitlement) i.next());
			for (Iterator i = unchangedServiceSelectionEntitlements.values()
					.iterator(); i.hasNext();)
				unchangedServiceSelectionEntitlement((Entitlement) i.next());

			// All-services maps are replayed last; their methods set the all-services flags and do
			// not touch significance.
			for (Iterator i = addedAllServicesEntitlements.values().iterator(); i
					.hasNext();)
				addedAllServices((Entitlement) i.next());
			for (Iterator i = removedAllServicesEntitlements.values()
					.iterator(); i.hasNext();)
				removedAllServices((Entitlement) i.next());
			for (Iterator i = unchangedAllServicesEntitlements.values()
					.iterator(); i.hasNext();)
				unchangedAllServicesEntitlements((Entitlement) i.next());
		}
	}

	/**
	 * Converts the checked ClassNotFoundException into a NoClassDefFoundError, an Error, so that
	 * it can be used inside the field initializer expression without a throws clause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException notFound) {
			throw new NoClassDefFoundError(notFound.getMessage());
		}
	}
}
