package com.ibm.itim.migration.enforcement;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.dataservices.model.domain.DynamicRoleEntity;
import com.ibm.itim.dataservices.model.domain.DynamicRoleSearch;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicy;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicyEntity;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicySearch;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicySearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.impl.BasicChangeSummary;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import commonj.sdo.DataObject;

import java.util.Iterator;
import java.util.List;

/**
 * Miscellaneous helper methods for the {@link ImportEnforcementProcess}
 * 
 */
public class SDOObjectConverter {

	/**
	 * Trace output is logged under the ImportEnforcementProcess class, not this one.
	 */
	private static final PDLogger trace = JLogUtil.getTraceLogger(ImportEnforcementProcess.class);

	/**
	 * Retrieve the Dynamic Role object that corresponds to the supplied business data object
	 * 
	 * @param bdo
	 * @return DynamicRole object or null if cannot be found
	 * @throws SDOException
	 */
	public static DynamicRole getDynamicRole(DataObject bdo) throws SDOException {
		final String methodName = "getDynamicRole";

		if (trace.isLoggable(Level.DEBUG_MAX))
			trace.entry(Level.DEBUG_MAX, null, methodName, bdo);

		// A null object or a missing or empty "dn" value yields null rather than an exception.
		if (bdo == null)
			return null;

		String strDn = bdo.getString("dn");
		if (strDn == null || strDn.length() <= 0)
			return null;

		DistinguishedName roleDn = new DistinguishedName(strDn);
		DynamicRoleSearch roleSearch = new DynamicRoleSearch();

		DynamicRole role = null;
		try {
			// A lookup returning null also yields null, while ObjectNotFoundException is rethrown
			// as SDOException; callers must handle both outcomes.
			DynamicRoleEntity roleEntity = roleSearch.lookup(roleDn);
			if (roleEntity != null) {
				role = (DynamicRole) roleEntity.getDirectoryObject();
			}

		} catch (ModelCommunicationException e) {

			trace.exception(Level.DEBUG_MIN, null, methodName, e);
			throw new SDOException(e.getMessage(), e);
		} catch (ObjectNotFoundException e) {

			trace.exception(Level.DEBUG_MIN, null, methodName, e);
			throw new SDOException(e.getMessage(), e);
		}
		// The exit trace omits the value when nothing was found.
		if (trace.isLoggable(Level.DEBUG_MAX)) {
			if (role == null) {
				trace.exit(Level.DEBUG_MAX, null, methodName);
			} else {
				trace.exit(Level.DEBUG_MAX, null, methodName, role);
			}
		}

		return role;
	}

	/**
	 * Retrieve the new Provisioning Policy object that corresponds to the supplied business data object
	 * 
	 * @param bdo
	 * @return ProvisioningPolicy object or null if cannot be found
	 * @throws SDOException
	 */
	public static ProvisioningPolicy getProvisioningPolicy(DataObject bdo) throws SDOException {
		final String methodName = "getProvisioningPolicy";

		// Unlike getDynamicRole, this method writes no entry trace.
		if (bdo == null)
			return null;

		String strDn = bdo.getString("dn");
		if (strDn == null || strDn.length() <= 0)
			return null;

		DistinguishedName policyDn = new DistinguishedName(strDn);
		ProvisioningPolicySearch policySearch = new ProvisioningPolicySearch();

		ProvisioningPolicy policy = null;
		try {
			ProvisioningPolicyEntity policyEntity = policySearch.lookup(policyDn);
			if (policyEntity != null) {
				policy = (ProvisioningPolicy) policyEntity.getDirectoryObject();
			}

		} catch (ModelCommunicationException e) {

			trace.exception(Level.DEBUG_MIN, null, methodName, e);
			throw new SDOException(e.getMessage(), e);
		} catch (ObjectNotFoundException e) {

			trace.exception(Level.DEBUG_MIN, null, methodName, e);
			throw new SDOException(e.getMessage(), e);
		}
		if (trace.isLoggable(Level.DEBUG_MAX)) {
			if (policy == null) {
				trace.exit(Level.DEBUG_MAX, null, methodName);
			} else {
				trace.exit(Level.DEBUG_MAX, null, methodName, policy);
			}
		}

		return policy;
	}

	/**
	 * Retrieve the original Provisioning Policy object prior to the update finding all settings that were referenced in the list
	 * of setting object.
	 * @param settingList a list of BasicSetting; if null, null is returned.
	 * 
	 * @param bdo
	 * @return ProvisioningPolicy object or null if cannot be found
	 * @throws SDOException
	 */
	public static ProvisioningPolicy getOldProvisioningPolicy(DataObject bdo, List settingList) throws SDOException {
		// Null is returned when settingList is null, before any lookup happens.
		ProvisioningPolicy originalPolicy = null;

		// get the policy with its new value
		if (settingList != null) {
			// The policy is read with its current stored values; the loop below overwrites each
			// listed attribute with its recorded value to rebuild the earlier state.
			originalPolicy = getProvisioningPolicy(bdo);

			if (originalPolicy != null) {

				// Update the old setting of the policy with the deleted attribute's value
				Iterator it = settingList.iterator();
				while (it.hasNext()) {
					BasicChangeSummary.BasicSetting setting = (BasicChangeSummary.BasicSetting) it.next();

					// Each setting replaces the attribute as a single value; if the list names the
					// same property twice, the later entry wins.
					originalPolicy.setAttribute(newAttribute(setting));
				}

			}
		}

		return originalPolicy;
	}

	/**
	 * Retrieve the new Host Selection Policy object that corresponds to the supplied business data object
	 * 
	 * @param bdo
	 * @return HostSelectionPolicy object or null if cannot be found
	 * @throws SDOException
	 */
	public static HostSelectionPolicy getHostSelectionPolicy(DataObject bdo) throws SDOException {
		final String methodName = "getHostSelectionPolicy";

		if (bdo == null)
			return null;

		String strDn = bdo.getString("dn");
		if (strDn == null || strDn.length() <= 0)
			return null;

		DistinguishedName hspDn = new DistinguishedName(strDn);
		HostSelectionPolicySearch hsPolicySearch = new HostSelectionPolicySearch();

		HostSelectionPolicy hsPolicy = null;
		try {
			HostSelectionPolicyEntity hsPolicyEntity = hsPolicySearch.lookup(hspDn);
			if (hsPolicyEntity != null) {
				hsPolicy = (HostSelectionPolicy) hsPolicyEntity.getDirectoryObject();
			}

		} catch (ModelCommunicationException e) {

			trace.exception(Level.DEBUG_MIN, null, methodName, e);
			throw new SDOException(e.getMessage(), e);
		} catch (ObjectNotFoundException e) {

			trace.exception(Level.DEBUG_MIN, null, methodName, e);
			throw new SDOException(e.getMessage(), e);
		}
		if (trace.isLoggable(Level.DEBUG_MAX)) {
			if (hsPolicy == null) {
				trace.exit(Level.DEBUG_MAX, null, methodName);
			} else {
				trace.exit(Level.DEBUG_MAX, null, methodName, hsPolicy);
			}
		}

		return hsPolicy;
	}

	/**
	 * Retrieve the original HostSelection Policy object prior to the update finding all settings that were referenced in the list
	 * of setting object.
	 * @param settingList a list of BasicSetting; if null, null is returned.
	 * 
	 * @param bdo
	 * @return HostSelectionPolicy object or null if cannot be found
	 * @throws SDOException
	 */
	public static HostSelectionPolicy getOldHostSelectionPolicy(DataObject bdo, List settingList) throws SDOException {
		// Same steps as getOldProvisioningPolicy: null list gives null, otherwise listed settings
		// are laid over the current policy.
		HostSelectionPolicy originalHSPolicy = null;

		// get the policy with its new value
		if (settingList != null) {
			originalHSPolicy = getHostSelectionPolicy(bdo);

			if (originalHSPolicy != null) {

				// Update the old setting of the policy with the deleted attribute's value
				Iterator it = settingList.iterator();
				while (it.hasNext()) {
					BasicChangeSummary.BasicSetting setting = (BasicChangeSummary.BasicSetting) it.next();

					// Settings are applied in list order, so a property listed more than once
					// keeps its last value.
					originalHSPolicy.setAttribute(newAttribute(setting));
				}

			}
		}

		return originalHSPolicy;
	}

	/**
	 * new an attribute object, and set its attribute name and single value.
	 * 
	 * @param setting
	 * @return AttributeValue
	 */
	private static AttributeValue newAttribute(BasicChangeSummary.BasicSetting setting) {
		// Builds a one-value attribute from the setting's property name and value; a multi-valued
		// value is stored as one value.
		AttributeValue attribValue = new AttributeValue();

		attribValue.setName(setting.getPropertyName());
		attribValue.setSingleValue(setting.getValue());
		return attribValue;
	}

}
