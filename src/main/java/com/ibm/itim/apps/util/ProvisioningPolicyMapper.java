package com.ibm.itim.apps.util;

import com.ibm.itim.apps.policy.Entitlement;
import com.ibm.itim.apps.policy.Membership;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.ProvisioningParameters;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * This utility class contains various methods to map some entitlement based apps value object
 * into data service entitlement model objects.
 */
public class ProvisioningPolicyMapper {

	/**
	 * ProvisioningPolicy VO is passed in
	 * DS ProvisioningPolicy Model Object will be returned
	 */
	public ProvisioningPolicy create(
			com.ibm.itim.apps.policy.ProvisioningPolicy policyVO) {
		DistinguishedName policyDN = policyVO.getDistinguishedName();
		String name = policyVO.getName();
		AttributeValues attrValues = new AttributeValues(policyVO
				.getAttributes());
		Collection entitlements = getEntitlements(policyVO.getEntitlements());
		Collection memberships = getMemberships(policyVO.getMemberships());
		// Each clearChange call follows the setter it belongs to, so the values set while building
		// from the value object are not reported as pending changes.
		ProvisioningPolicy policy = new ProvisioningPolicy(policyDN, name,
				attrValues);
		policy.setEntitlements(entitlements);
		policy.clearChange("erentitlements");
		policy.clearChange("erreqpolicytarget");
		policy.clearChange("erpolicytarget");
		policy.setMemberships(memberships);
		// This runs after setMemberships, since clearing before would leave the membership change
		// recorded.
		policy.clearChange("erpolicymembership");
		return policy;
	}

	/**
	 * Collection of Apps Membership VO passed in
	 * List of DS Membership Model Objects are returned
	 */
	public Collection getMemberships(Collection membershipVOs) {
		// A null or empty input gives a new empty list, never null, so callers can iterate without
		// checking.
		if (membershipVOs == null || membershipVOs.isEmpty())
			return new ArrayList(0);

		// The result keeps the input's iteration order, one model object per value object.
		Collection memberships = new ArrayList(membershipVOs.size());

		for (Iterator it = membershipVOs.iterator(); it.hasNext();) {
			Membership memberVO = (Membership) it.next();
			memberships.add(getMembership(memberVO));
		}

		return memberships;
	}

	/**
	 * Collection of Apps Entitlement VO passed in
	 * List of DS Entitlement Model Objects are returned
	 */
	public Collection getEntitlements(Collection entitlementVOs) {
		// Same rule as for memberships: null or empty input yields an empty list.
		if (entitlementVOs == null || entitlementVOs.isEmpty())
			return new ArrayList(0);

		Collection entitlements = new ArrayList(entitlementVOs.size());

		for (Iterator it = entitlementVOs.iterator(); it.hasNext();) {
			Entitlement entVO = (Entitlement) it.next();
			entitlements.add(getEntitlement(entVO));
		}
		return entitlements;
	}

	/**
	 * Apps Membership VO passed in
	 * 
	 * @return Membership DS Model Object
	 */
	private com.ibm.itim.dataservices.model.policy.Membership getMembership(
			Membership membershipVO) {
		long type = membershipVO.getMembershipType();
		String name = membershipVO.getMembershipName();
		return new com.ibm.itim.dataservices.model.policy.Membership(type,
				name);
	}

	/**
	 * Apps Entitlement VO passed in
	 * 
	 * @return Entitlement Model Object
	 */
	private com.ibm.itim.dataservices.model.policy.Entitlement getEntitlement(
			Entitlement entitlementVO) {
		int type = entitlementVO.getType();
		ServiceTarget serviceTarget = getServiceTarget(entitlementVO
				.getTarget());
		ProvisioningParameters parameters = getPolicyParameters(entitlementVO
				.getProvisioningParameters());
		DistinguishedName processDN = entitlementVO.getProcessDN();

		return new com.ibm.itim.dataservices.model.policy.Entitlement(type,
				serviceTarget, parameters, processDN);
	}

	/**
	 * Map Apps ServiceTarget VO to the equivalent Model Object
	 * 
	 * @return ServiceTarget Model Object
	 * 
	 * @param serviceTargetVO
	 *            ServiceTarget VO
	 */
	private ServiceTarget getServiceTarget(
			com.ibm.itim.apps.policy.ServiceTarget serviceTargetVO) {
		long targetType = serviceTargetVO.getTargetType();
		String targetName = serviceTargetVO.getTargetName();

		return new ServiceTarget(targetType, targetName);
	}

	/**
	 * Map Apps Service Attribute Parameter VO to the equivalent Service
	 * Attribute Parameter model object
	 * 
	 * @param srvAttrParamVO
	 *            ServiceAttributeParameter VO
	 * @return ServiceAttributeParameter Model Object
	 */
	private ServiceAttributeParameter getServiceAttributeParameter(
			com.ibm.itim.apps.policy.ServiceAttributeParameter srvAttrParamVO) {
		String parameterName = srvAttrParamVO.getParameterName();
		List parameterValues = srvAttrParamVO.getParameterValues();
		int[] enforcementTypes = srvAttrParamVO.getEnforcements();
		int[] expressionTypes = srvAttrParamVO.getExpressionTypes();

		return new ServiceAttributeParameter(parameterName, parameterValues,
				enforcementTypes, expressionTypes);
	}

	/**
	 * Apps Provisioning Parameter VO passed in
	 * 
	 * @return ProvisioningParameters Model Objects
	 */
	private ProvisioningParameters getPolicyParameters(
			com.ibm.itim.apps.policy.ProvisioningParameters parameterVO) {

		// Null stays null here, unlike the collection mappers that return empty lists.
		if (parameterVO == null)
			return null;

		// A HashSet is used, so input order is lost and equal parameters collapse into one entry.
		Collection ppCollection = new HashSet();
		ServiceAttributeParameter srvAttrParam = null;
		// Provisioning Parameter can have zero or more
		// ServiceAttributeParameters.
		// Don't throw an NPE if there are no
		// ServiceAttributeParameters
		Collection pp = parameterVO.getParameters();

		// A null or empty parameter list yields ProvisioningParameters with an empty set.
		if (pp != null && !pp.isEmpty()) {
			for (Iterator it = pp.iterator(); it.hasNext();) {
				com.ibm.itim.apps.policy.ServiceAttributeParameter srvAttrParamVO = (com.ibm.itim.apps.policy.ServiceAttributeParameter) it
						.next();
				srvAttrParam = getServiceAttributeParameter(srvAttrParamVO);
				ppCollection.add(srvAttrParam);
			}
		}
		return new ProvisioningParameters(ppCollection);
	}

}
