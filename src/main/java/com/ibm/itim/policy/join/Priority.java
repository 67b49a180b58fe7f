package com.ibm.itim.policy.join;

import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;
import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;
import com.ibm.itim.policy.EntitlementInProvisioningPolicy;

import java.util.Collection;
import java.util.Map;

/**
 * Join directive that resolves an attribute to the parameter held by the first policy-entitlement
 * pair of the given collection.
 * 
 */
public class Priority implements JoinInterface {
    // persistent instance variable
    private Collection m_policyEntitlementPairs = null;
    /**
     * These fields keep the last call's input, so one instance shared across threads mixes up
     * calls.
     */
    private JoinDirectiveInfo m_joinInfo = null;

    // no context is needed
    public void setContext(Map attributeValues, ServiceEntity service, PersonEntity person) {
    }

    ;

    // implementation of method join
    public ServiceAttributeParameter join(Collection policyEntitlementPairs, JoinDirectiveInfo joinInfo) {
        // persist the policy entitlement pairs for future reference
        m_policyEntitlementPairs = policyEntitlementPairs;
        // Result depends on iteration order. An empty collection makes next throw
        // NoSuchElementException.
        m_joinInfo = joinInfo;

        // get the first policy entitlement pair
        EntitlementInProvisioningPolicy policyEntitlementPair = (EntitlementInProvisioningPolicy) m_policyEntitlementPairs
                .iterator()
                .next();

        // get the entitlement from the policy/entitlement pair
        Entitlement pe = policyEntitlementPair.getEntitlement();
        // get the list of attributes from the entitlement
        Map paramsMap = pe.getProvisioningParameters().getParameterMap();

        // get the name of the attribute specified in the join directive
        String attName = m_joinInfo.getAttributeName();

        // Null when the first entitlement has no such attribute. Values held by all other pairs
        // are ignored.
        ServiceAttributeParameter param = (ServiceAttributeParameter) paramsMap.get(attName);

        return param;
    }
}
