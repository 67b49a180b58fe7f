package com.ibm.itim.sdo.store.itim.model;

import com.ibm.itim.dataservices.model.policy.Entitlement;

import java.io.Serializable;

/**
 * <p>
 * One entitlement of a provisioning policy, carried as the XML the policy stores in its
 * erentitlements attribute.
 * </p>
 */
public class ITIMEntitlement implements Serializable {

    // the entitlement the XML was read from, if any
    private Entitlement entitlement;

    // the stored XML of the entitlement
    private String entitlementXML;

    /**
     * Default constructor
     */
    public ITIMEntitlement() {
        // nothing to do
    }

    public ITIMEntitlement(Entitlement entitlement, String entitlementXML) {
        this.entitlement = entitlement;
        this.entitlementXML = entitlementXML;
    }

    public String getEntitlementXML() {
        return entitlementXML;
    }

    /**
     * A new XML value drops the entitlement built from the previous one.
     */
    public void setEntitlementXML(String entitlementXML) {
        this.entitlementXML = entitlementXML;
        this.entitlement = null;
    }

    /**
     * @return the XML to store in the policy's erentitlements attribute
     */
    public String EntitlementXML() {
        return entitlementXML;
    }

    /**
     * @return the entitlement, built from the XML when none was given
     */
    public Entitlement entitlementObject() {
        if (entitlement == null && entitlementXML != null) {
            entitlement = new Entitlement(entitlementXML);
        }
        return entitlement;
    }
}
