/*
 * Declares how the values one attribute gets from several policy entitlements are merged:
 * setContext supplies surrounding data, and join returns one combined parameter.
 */
package com.ibm.itim.policy.join;

import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;
import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;

import java.util.Collection;
import java.util.Map;

/**
 * Interface used to join parameters.
 * 
 */
public interface JoinInterface 
{
	/**
	 * In Multivalued, directive type 3 gives a union and type 4 gives a union followed by an
	 * intersection.
	 */
	ServiceAttributeParameter join(Collection policyEntitlementPairs, JoinDirectiveInfo joinInfo);

	void setContext( Map attributeValues, ServiceEntity service, PersonEntity person );
}
