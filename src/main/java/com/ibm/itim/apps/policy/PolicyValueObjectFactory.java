package com.ibm.itim.apps.policy;

import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * A value object factory for Tivoli Identity Manager policies.
 */

public class PolicyValueObjectFactory {

	/**
	 * This method converts a data service layer provisioning policy
	 * object into a corresponding ProvisioningPolicy
	 * value object. 
	 *
	 * @param policy com.ibm.itim.dataservices.model.policy.ProvisioningPolicy object
	 * @return ProvisioningPolicy object
	 */
	
	public ProvisioningPolicy create(com.ibm.itim.dataservices.model.policy.ProvisioningPolicy policy) {
		// The policy must not be null; each getter below dereferences it directly.
		DistinguishedName policyDN = policy.getDistinguishedName();
		String name = policy.getName();
		AttributeValues attrValues = new AttributeValues(policy.getAttributes());
		// The entitlements are copied into a new ArrayList first, so a null result throws
		// NullPointerException here and the null check below never sees null. The copy keeps the
		// order of the source collection.
		Collection entitlements = new ArrayList(policy.getEntitlements());
		Collection entitlementVOs = new ArrayList();
		// An empty list still yields an empty, non-null collection of value objects.
		if (entitlements!=null && !entitlements.isEmpty()) {
			Iterator it = entitlements.iterator();
			while (it.hasNext()) {
				com.ibm.itim.dataservices.model.policy.Entitlement ent = (com.ibm.itim.dataservices.model.policy.Entitlement)it.next();
				entitlementVOs.add(getEntitlementValueObject(ent));				
			}
		}
		// The memberships are copied the same way: a null result fails here with
		// NullPointerException, and an empty one gives an empty collection.
		Collection memberships = new ArrayList(policy.getMemberships());
		Collection membershipVOs = new ArrayList();
		if (memberships!=null && !memberships.isEmpty()) {
			Iterator it = memberships.iterator();
			while (it.hasNext()) {
				com.ibm.itim.dataservices.model.policy.Membership member = (com.ibm.itim.dataservices.model.policy.Membership)it.next();
				membershipVOs.add(getMembershipVO(member));
			}
		}
		// The value object always receives both collections, even when they are empty.
		ProvisioningPolicy policyVO = new ProvisioningPolicy(policyDN, name, attrValues);
		policyVO.setEntitlements(entitlementVOs);
		policyVO.setMemberships(membershipVOs);
		return policyVO;
	}

	/**
	 * This method converts a data service layer membership object into a
	 * corresponding value object.
	 *
	 * @param membership A com.ibm.itim.dataservices.model.policy.Membership object
	 * @return A value object for the Membership
	 */
	
	private Membership getMembershipVO(com.ibm.itim.dataservices.model.policy.Membership membership) {
		long type = membership.getMembershipType();
		String name = membership.getMembershipName();
		return new Membership(type, name);
	}
	 
	/**
	 * This method converts a data service layer entitlement object into a
	 * corresponding value object. 
	 * 
	 * @param entitlement A com.ibm.itim.dataservices.model.policy.Entitlement object
	 * @return A value object for the Entitlement
	 */
	
	private Entitlement getEntitlementValueObject(com.ibm.itim.dataservices.model.policy.Entitlement entitlement) {
		int type = entitlement.getType();
		// The target must not be null; getServiceTargetVO dereferences it.
		ServiceTarget serviceTargetVO = getServiceTargetVO(entitlement.getTarget());
		// May be null; getPolicyParametersVO then returns null, and the entitlement is built with
		// null parameters.
		ProvisioningParameters parameters = getPolicyParametersVO(entitlement.getProvisioningParameters());
		DistinguishedName processDN = entitlement.getProcessDN();
		return new Entitlement(type, serviceTargetVO, parameters, processDN);
	}
	
	/**
	 * This method converts a data service layer service target object into a
	 * corresponding value object. 
	 * 
	 * @param serviceTarget A com.ibm.itim.dataservices.model.policy.ServiceTarget object
	 * @return A value object for the ServiceTarget
	 */
	
	private ServiceTarget getServiceTargetVO(com.ibm.itim.dataservices.model.policy.ServiceTarget serviceTarget) {
		long targetType = serviceTarget.getTargetType();
		String targetName = serviceTarget.getTargetName();
		return new ServiceTarget(targetType, targetName);
	}
	
	/**
	 * This method converts a data service layer service attribute parameter object into a
	 * corresponding value object. 
	 * 
	 * @param srvAttrParam A com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter object
	 * @return A value object for the ServiceAttributeParameter
	 */
	private ServiceAttributeParameter getServiceAttributeParameterVO(com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter srvAttrParam) {
		String parameterName = srvAttrParam.getParameterName();
		// The values list and the two int arrays are passed on as the same references, not copies,
		// so later changes to them show in the value object.
		List parameterValues = srvAttrParam.getParameterValues();
		int[] enforcementTypes = srvAttrParam.getEnforcements();
		int[] expressionTypes = srvAttrParam.getExpressionTypes();
		return new ServiceAttributeParameter(parameterName, parameterValues, enforcementTypes, expressionTypes);
	}
	
	
	/**
	 * This method converts a data service layer provisioning parameters object into a
	 * corresponding value object. 
	 * 
	 * @param parameter A com.ibm.itim.dataservices.model.policy.ProvisioningParameters object
	 * @return A value object for the ProvisioningParameters, or null if parameter is null
	 */
	
	private ProvisioningParameters getPolicyParametersVO(com.ibm.itim.dataservices.model.policy.ProvisioningParameters parameter) {
		if (parameter == null) return null;
		// A HashSet is used here, so the order is lost, and parameters whose value objects are
		// equal are kept only once.
		Collection ppVOCollection = new HashSet();		
		Collection pp = parameter.getParameters();
		// A null or empty parameter collection gives a ProvisioningParameters object with an empty
		// set, not null.
		if (pp != null && !pp.isEmpty()) {
			Iterator it = pp.iterator();
			while (it.hasNext()) {
				com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter srvAttrParam= (com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter)it.next();
				ServiceAttributeParameter srvAttrParamVO = getServiceAttributeParameterVO(srvAttrParam);
				ppVOCollection.add(srvAttrParamVO);
			}
		}
		return new ProvisioningParameters(ppVOCollection);
	}

}
