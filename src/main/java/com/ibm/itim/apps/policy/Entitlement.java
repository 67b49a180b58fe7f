package com.ibm.itim.apps.policy;

import com.ibm.itim.dataservices.model.DistinguishedName;

import java.io.Serializable;

/**
 * Entitlement represents an Provisioning (Role) Policy Entitlement.
 */

public class Entitlement implements Serializable {

    /**
     * Only the two constants below are accepted by the full constructor; setType does not check
     * its value.
     */
    private int type;
    public static final int ENTITLEMENT_TYPE_AUTHORIZED = 0;
    public static final int ENTITLEMENT_TYPE_REQUIRED = 1;
    private ServiceTarget target;
    private DistinguishedName processDN;
    private ProvisioningParameters parameters;

    /**
     * Entitlement Constructor
     */
    public Entitlement() {
        this.type = ENTITLEMENT_TYPE_AUTHORIZED;
        this.target = null;
        this.processDN = null;
        this.parameters = null;
    }

    /**
     * Rejects any type other than AUTHORIZED (0) or REQUIRED (1) with IllegalArgumentException;
     * target, parameters and process DN may be null.
     */
    public Entitlement(int type, ServiceTarget target, ProvisioningParameters parameters, DistinguishedName processDN) {
        if (!(type == ENTITLEMENT_TYPE_AUTHORIZED || type == ENTITLEMENT_TYPE_REQUIRED))
            throw new IllegalArgumentException("Invalid entitlement type.");

        this.type = type;
        this.target = target;
        this.parameters = parameters;
        this.processDN = processDN;
    }

    public void setTarget(ServiceTarget target) {
        this.target = target;
    }

    public ServiceTarget getTarget() {
        return target;
    }

    public void setProcessDN(DistinguishedName pdn) {
        this.processDN = pdn;
    }

    public DistinguishedName getProcessDN() {
        return this.processDN;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public ProvisioningParameters getProvisioningParameters() {
        return parameters;
    }

    /**
     * Sets the provisioning parameters associated with this entitlement.
     * 
     * @param parameters
     *            provisioning parameters associated with this entitlement.
     * @see Entitlement#getProvisioningParameters
     */
    public void setProvisioningParameters(ProvisioningParameters parameters) {
        this.parameters = parameters;
    }

    /**
     * Two entitlements are equal when type, target, parameters and process DN all match, with two
     * nulls counting as a match. hashCode is derived from the type alone, so equal entitlements
     * always share a hash bucket.
     */
    public boolean equals(Object o1) {
        if (!(o1 instanceof Entitlement))
            return false;

        Entitlement e1;
        e1 = (Entitlement)o1;
        if (type != e1.type)
            return false;

        ServiceTarget target1;
        target1 = e1.getTarget();
        if (target == null ? target1 != null : !(target.equals(target1)))
            return false;

        ProvisioningParameters pp1;
        pp1 = e1.getProvisioningParameters();

        // One side null and the other not means unequal; two nulls fall through as equal.
        if (parameters != null && pp1 == null || parameters == null && pp1 != null)
            return false;
        if (parameters != null && pp1 != null) {
            if (!(parameters.equals(pp1)))
                return false;
        }
        DistinguishedName pdn1 = e1.getProcessDN();
        if (processDN != null && pdn1 == null || processDN == null && pdn1 != null)
            return false;

        if (processDN != null && pdn1 != null) {
            if (!(pdn1.equals(processDN)))
                return false;
        }
        return true;
    }

    public int hashCode() {
        return type;
    }

}
