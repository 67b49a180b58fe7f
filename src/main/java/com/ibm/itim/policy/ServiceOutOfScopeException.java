/*
 * Reports that a service lies outside the scope of a host selection policy. The getters read
 * distinguished names from the token values by position: the service at 0, the HSP at 1, the
 * provisioning policy at 2 and the person at 3.
 */
package com.ibm.itim.policy;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.exception.ITIMException;

public class ServiceOutOfScopeException extends ITIMException {
    
    /**
     * Each getter casts its slot, so callers must pass DistinguishedName values in exactly that
     * order.
     */
    public ServiceOutOfScopeException(String msg, Object[] tokenValues) {
        super(msg, tokenValues);
    }
    
    public DistinguishedName getService() {
        return (DistinguishedName)tokenValues[0];
    }
    
    public DistinguishedName getHSP() {
        return (DistinguishedName)tokenValues[1];
    }
    
    public DistinguishedName getProvisioningPolicy() {
        return (DistinguishedName)tokenValues[2];
    }

    public DistinguishedName getPerson() {
        return (DistinguishedName)tokenValues[3];
    }
    
}
