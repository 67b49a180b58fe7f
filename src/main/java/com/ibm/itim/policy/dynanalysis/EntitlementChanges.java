package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.ProvisioningParameters;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Holds information about an entitlement change which may be significant
 * for account compliance.
 */
class EntitlementChanges implements java.io.Serializable {
    
    private ServiceTarget target = null;
    private Set enforceableParameterNames = null;
    /**
     * -1 means the type was never set, so it matches neither 0 (AUTHORIZED) nor 1 (REQUIRED).
     */
    private long oldEntitlementType = -1;
    private long newEntitlementType = -1;
    private ProvisioningParameters oldProvisioningParameters = null;
    private ProvisioningParameters newProvisioningParameters = null;
    private DistinguishedName oldWorkflowDN = null;
    private DistinguishedName newWorkflowDN = null;
    
    public EntitlementChanges() {
        super();
        this.enforceableParameterNames = new HashSet();
    }

    /**
     * method to register names of provisioning parameters which are being considered
     * for enforcement due to a change in their values;
     * 
     * @param name of the provisioning parameter to be analyzed for compliance 
     */
    public void addEnforceableParameterName(String name) {
        // Backed by a HashSet, so registering the same name twice has no effect.
        this.enforceableParameterNames.add(name);
    }
    
    /**
     * @return a set which includes the names of provisioning parameters 
     *         which must be analyzed as a result of changes in their values 
     */
    public Set getEnforceableParameterNames() {
        // Returns the live set, so a caller that adds to it changes what areChangesSignificant
        // reports.
        return this.enforceableParameterNames;   
    }

    /**
     * @return Returns the newEntitlementType.
     */
    public long getNewEntitlementType() {
        return newEntitlementType;
    }
    
    /**
     * @param newEntitlementType The newEntitlementType to set.
     */
    public void setNewEntitlementType(long newEntitlementType) {
        this.newEntitlementType = newEntitlementType;
    }
    
    /**
     * @return Returns the newProvisioningParameters.
     */
    public ProvisioningParameters getNewProvisioningParameters() {
        return newProvisioningParameters;
    }
    
    /**
     * @param newProvisioningParameters The newProvisioningParameters to set.
     */
    public void setNewProvisioningParameters(ProvisioningParameters newProvisioningParameters) {
        this.newProvisioningParameters = newProvisioningParameters;
    }
    
    /**
     * @return Returns the newWorkflowDN.
     */
    public DistinguishedName getNewWorkflowDN() {
        return newWorkflowDN;
    }
    
    /**
     * @param newWorkflowDN The newWorkflowDN to set.
     */
    public void setNewWorkflowDN(DistinguishedName newWorkflowDN) {
        this.newWorkflowDN = newWorkflowDN;
    }
    
    /**
     * @return Returns the oldEntitlementType.
     */
    public long getOldEntitlementType() {
        return oldEntitlementType;
    }
    
    /**
     * @param oldEntitlementType The oldEntitlementType to set.
     */
    public void setOldEntitlementType(long oldEntitlementType) {
        this.oldEntitlementType = oldEntitlementType;
    }
    
    /**
     * @return Returns the oldProvisioningParameters.
     */
    public ProvisioningParameters getOldProvisioningParameters() {
        return oldProvisioningParameters;
    }
    
    /**
     * @param oldProvisioningParameters The oldProvisioningParameters to set.
     */
    public void setOldProvisioningParameters(ProvisioningParameters oldProvisioningParameters) {
        this.oldProvisioningParameters = oldProvisioningParameters;
    }
    
    /**
     * @return Returns the oldWorkflowDN.
     */
    public DistinguishedName getOldWorkflowDN() {
        return oldWorkflowDN;
    }
    
    /**
     * @param oldWorkflowDN The oldWorkflowDN to set.
     */
    public void setOldWorkflowDN(DistinguishedName oldWorkflowDN) {
        this.oldWorkflowDN = oldWorkflowDN;
    }
    
    /**
     * @return Returns the target.
     */
    public ServiceTarget getTarget() {
        return target;
    }
    
    /**
     * @param target The target to set.
     */
    public void setTarget(ServiceTarget target) {
        this.target = target;
    }

    public boolean areChangesSignificant()
    {
        /* Changes are significant if
         * - entitlement type changes from AUTHORIZED (0) to REQUIRED (1) or
         * - any provisioning parameter names have been registered for enforcement
         */
        
        if (newEntitlementType == 1L && 
            oldEntitlementType == 0L) {
            return true;
        }
        
        // Any registered name makes the change significant; the old and new parameter values are
        // not compared here.
        if (enforceableParameterNames.size() > 0) 
        {
            return true;
        }
        
        return false;
    }
    
    public String toString() {
        StringBuffer buff = new StringBuffer();
       
        buff.append("\nservice target: " + target);
        
        if (enforceableParameterNames.size() > 0) {
            buff.append("\nnames of changed parameters: ");
            for(Iterator iter = enforceableParameterNames.iterator(); iter.hasNext();) {
                String paramName = (String) iter.next();
                buff.append("\n\t" + paramName);
            }
        }
            
        // Either test alone would be enough for non-null values; together they also catch a change
        // from null to a DN and from a DN to null.
        if ((oldWorkflowDN != null && !oldWorkflowDN.equals(newWorkflowDN)) ||
            (newWorkflowDN != null && !newWorkflowDN.equals(oldWorkflowDN))) {
            buff.append("\n\told workflow DN: " + oldWorkflowDN);
            buff.append("\n\tnew workflow DN: " + newWorkflowDN);
        }
        
        if (oldEntitlementType != newEntitlementType) {
            String strOldEntitlementType = null;
            // Types other than 0 and 1, including the -1 default, are printed as "null".
            if (oldEntitlementType == 0L) strOldEntitlementType = "AUTHORIZED";
            else if (oldEntitlementType == 1L) strOldEntitlementType = "REQUIRED";
            String strNewEntitlementType = null;
            if (newEntitlementType == 0L) strNewEntitlementType = "AUTHORIZED";
            else if (newEntitlementType == 1L) strNewEntitlementType = "REQUIRED";
            
            buff.append("\n\told entitlement type: " + strOldEntitlementType);
            buff.append("\n\tnew entitlement type: " + strNewEntitlementType);
          
        }

        return buff.toString();
        
    }

}
