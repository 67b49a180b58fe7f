package com.ibm.itim.sdo.store.itim.model;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.workflow.CustomProcess;
import com.ibm.itim.dataservices.model.workflow.CustomProcessSearch;
import com.ibm.itim.sdo.SDOException;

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

    /**
     * Both are kept as given; nothing checks that the entitlement and the XML describe the same
     * thing.
     */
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
     * @return the workflow the entitlement names for its requests, a dependency of the policy; null when none
     */
    public ITIMWorkflowDefinition getWorkflowDefinition() throws SDOException {
        // With no entitlement, no XML, or no process named by the entitlement, there is no
        // workflow and null is returned.
        DistinguishedName processDN = entitlementObject() == null ? null : entitlementObject().getProcessDN();
        if (processDN == null) {
            return null;
        }
        try {
            return new ITIMWorkflowDefinition((CustomProcess) new CustomProcessSearch().lookup(processDN).getDirectoryObject());
        } catch (ModelCommunicationException e) {
            throw new SDOException(e.getMessage(), e);
        } catch (ObjectNotFoundException e) {
            throw new SDOException(e.getMessage(), e);
        }
    }

    /**
     * @return the entitlement, built from the XML when none was given
     */
    public Entitlement entitlementObject() {
        // Parsed from the XML on first use and cached. setEntitlementXML clears the cache, so the
        // next call parses the new XML. With no XML and no entitlement this returns null.
        if (entitlement == null && entitlementXML != null) {
            entitlement = new Entitlement(entitlementXML);
        }
        return entitlement;
    }
}
