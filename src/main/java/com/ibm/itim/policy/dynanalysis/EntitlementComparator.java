package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.ProvisioningParameters;
import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Class that can search two entitlements for attribute value changes.  Note that this
 * could be made final since there are no instance variables.
 */
class EntitlementComparator
{
    public EntitlementComparator()
    {

    }

    /**
     * Return an entitlement changes object that compares the two entitlement parameters passed
     * into this method and identifies the changes between the two.  A PolicyAnalysisException
     * is thrown if the two entitlements do not reference identical service targets (per their
     * #equals() methods).
     * @param entitlement1 the old entitlement
     * @param entitlement2 the new entitlement
     * @return null if the two entitlements are equal, otherwise an entitlement changes object
     * describing the differences between the two entitlements.
     * @throws PolicyAnalysisException
     */
    public EntitlementChanges getChanges(Entitlement entitlement1, Entitlement entitlement2) throws PolicyAnalysisException
    {
        // Equal entitlements short-circuit before the target check, so no exception is thrown for
        // them even when their targets would fail the comparison below.
        if (entitlement1.equals(entitlement2))
        {
            return null;
        }
        ServiceTarget target1 = entitlement1.getTarget();
        ServiceTarget target2 = entitlement2.getTarget();
        
        // Only entitlements on the same service target can be compared; a mismatch throws
        // PolicyAnalysisException with both targets as message arguments.
        if (!target1.equals(target2))
        {
            throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.UNCOMPARABLE_ENTITLEMENTS"
                                              , new Object[]{target1, target2}, null);
        }
        // Find the entitlement changes between the two entitlements.

        EntitlementChanges results = new EntitlementChanges();
        
        // Record the old and new entitlement types.
        long oldType = entitlement1.getType();
        long newType = entitlement2.getType();
        results.setOldEntitlementType(oldType);
        results.setNewEntitlementType(newType);
                
        // Same for the workflow processes.
        DistinguishedName dn1 = entitlement1.getProcessDN();
        DistinguishedName dn2 = entitlement2.getProcessDN();
        results.setOldWorkflowDN(dn1);
        results.setNewWorkflowDN(dn2);
        
        // For each parameter specified in entitlement1, find the same parameter in
        // entitlement2.  If the parameters are not the same, then record it.  Also
        // record parameters that are in entitlement2 that are not contained in entitlement1.
        ProvisioningParameters pp1 = entitlement1.getProvisioningParameters();
        ProvisioningParameters pp2 = entitlement2.getProvisioningParameters();
        // Exactly one side missing its parameters is handled separately; when both are null, the
        // final branch runs with two empty collections and records no names.
        if (pp1 != null && pp2 == null)
        {
            // All of the parameters were removed.
            Collection parameters1 = pp1.getParameters();
            Iterator iter = parameters1.iterator();
            while (iter.hasNext())
            {
                ServiceAttributeParameter param1 = (ServiceAttributeParameter) iter.next();
                String paramName = param1.getParameterName();
                // A removed parameter is recorded only if some enforcement on it is not 2, since
                // values under enforcement 2 would be removed anyway.
                if (hasEnforceableValues(param1))
                    // If the parameter was removed, but had only null values, it doesn't 
                    // actually affect the provisioning parameters.
                    results.addEnforceableParameterName(paramName);
            }
        }
        else if (pp1 == null && pp2 != null)
        {
            // All of the parameters were added.
            Collection parameters2 = pp2.getParameters();
            Iterator iter = parameters2.iterator();
            while (iter.hasNext())
            {
                ServiceAttributeParameter param2 = (ServiceAttributeParameter) iter.next();
                String paramName = param2.getParameterName();
                // When the new entitlement type is 1 every added parameter is recorded; for any
                // other type, a parameter whose enforcements are all 2 is skipped.
                if (newType != 1L 
                    && !hasEnforceableValues(param2))
                    // If the parameter is still there, but had only null values, it doesn't 
                    // actually affect the provisioning parameters.
                    continue;

                results.addEnforceableParameterName(paramName);
            }
        }
        else
        {
            Collection parameters1;
            Map parameters1Map = null;
            // Missing parameters are replaced by empty collections and maps so both loops below
            // can run without null checks.
            if (pp1 == null) 
            { 
                parameters1 = new ArrayList(0);
                parameters1Map = new HashMap(0);
            }
            else 
            { 
                parameters1 = pp1.getParameters();
                parameters1Map = pp1.getParameterMap();
            }
            Collection parameters2 = null;
            Map parameters2Map = null;
            if (pp2 == null) 
            { 
                parameters2 = new ArrayList(0);
                parameters2Map = new HashMap(0);
            }
            else
            {
                parameters2 = pp2.getParameters();
                parameters2Map = pp2.getParameterMap();
            }
            //
            // check for modified or removed attributes by checking attributes in oldParams list
            // 
            Iterator iter = parameters1.iterator();
            while (iter.hasNext())
            {
                ServiceAttributeParameter param1 = (ServiceAttributeParameter) iter.next();
                String paramName = param1.getParameterName();
                // Parameters are matched by name through the other side's map; a name missing
                // there yields null, which hasEnforceableValues treats as having no enforceable
                // values.
                ServiceAttributeParameter param2 = (ServiceAttributeParameter) parameters2Map.get(paramName);
                if (param2 != null && param1.equals(param2))
                {
                    continue;   // Didn't change.
                }
                else if (newType != 1L  
                         && !hasEnforceableValues(param1)
                         && !hasEnforceableValues(param2))
                // If the parameter still exists, but had only null / removed values, it doesn't 
                // actually affect the provisioning parameters.
                    continue;
                
                results.addEnforceableParameterName(paramName);
            }
            //
            // check for added params by checking new params map for attrs that aren't in the old params map
            //
            iter = parameters2.iterator();
            while (iter.hasNext())
            {
                ServiceAttributeParameter param1 = (ServiceAttributeParameter) iter.next();
                String paramName = param1.getParameterName();
                ServiceAttributeParameter param2 = (ServiceAttributeParameter) parameters1Map.get(paramName);
                if (param2 != null && param1.equals(param2))
                {
                    continue;   // Didn't change.
                }
                else if (newType != 1L  
                         && !hasEnforceableValues(param1)
                         && !hasEnforceableValues(param2))
                    // If the parameter still exists, but had only null / removed values, it doesn't 
                    // actually affect the provisioning parameters.
                    continue;
                
                results.addEnforceableParameterName(paramName);
            }
        }
        results.setOldProvisioningParameters(pp1);
        results.setNewProvisioningParameters(pp2);
        // results is always non-null at this point, so the target is always set; target2 equals
        // target1 by the earlier check.
        if (results != null)
        {
            results.setTarget(target2);
        }
        return results;
    }
    
    // Returns whether a service attribute parameter has any values
    // that would affect enforcement.  The old service attribute parameter
    // may have had values, but with all of the enforcements, since these values
    // will be removed, they are not relevant.
    // 
    private boolean hasEnforceableValues( ServiceAttributeParameter sap )
    {
        if (sap == null)
        {
            return false;
        }
        int[] enforcements = sap.getEnforcements();
        for (int i = 0; i < enforcements.length; i++)
        {
            int e = enforcements[i];
            if (e != 2)
            {
                return true;
            }
        }
        return false;
    }
    
}
