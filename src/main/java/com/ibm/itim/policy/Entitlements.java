package com.ibm.itim.policy;

import com.ibm.itim.dataservices.model.policy.ServiceTarget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class Entitlements
{
    // add entitlements to this set if there is a service instance governing 
    private Set instanceEntitlements = new HashSet();
    
    // add entitlements to this set if there is a service type governing
    private Set typeEntitlements = new HashSet();
    
    // add entitlements to this set if there is a wild card governing
    private Set wildCardEntitlements = new HashSet();
    
    Entitlements()
    {        
    }

    /**
     * A null argument is ignored; a target type other than 0 to 3 is not stored in any set.
     */
    void add(EntitlementInProvisioningPolicy entitlement)
    {
        if (entitlement != null)
        {
            // Target type decides the bucket: 1 instance, 0 or 3 type, 2 wild card.
            long targetType = entitlement.getEntitlement().getTarget().getTargetType();
            // target type 1: service instance
            if (targetType == ServiceTarget.TYPE_SERVICE_NAME)
            {
                // Sets are hashed by target, so two entries with the same policy DN and target
                // count once.
                instanceEntitlements.add(entitlement);
            }
                        
            // target types 0 and 3: type based targets
            if (targetType == ServiceTarget.TYPE_SERVICE_TYPE || 
                targetType == ServiceTarget.TYPE_HOST_SELECTION_POLICY)
            {
                typeEntitlements.add(entitlement);
            }
            
            // target type 2: wild card
            if (targetType == ServiceTarget.TYPE_ALL)
            {
                wildCardEntitlements.add(entitlement);
            }         
        }
    }
    
    
    int size()
    {
        // Each entry lands in exactly one bucket, so this sum counts no entry twice.
        return instanceEntitlements.size() + typeEntitlements.size() + wildCardEntitlements.size();
    }
    
    /**
     * Return all governing entitlements of an account on a person. 
     */
    Set getGoverning()
    {
        // Precedence is instance, then type, then wild card; only the first non-empty set is
        // returned, and it is the live internal set.
        if (instanceEntitlements.size() > 0)
        {
            // there are entitlements of an instance type that govern the account 
            // ignore entitlements governing based on service type or wild card
            return instanceEntitlements;
        }
        
        if (typeEntitlements.size() > 0)
        {
            // no entitlements based on service instance, but there are entitlements 
            // of a service type that govern this account
            return typeEntitlements;
        }
        
        if (wildCardEntitlements.size() > 0)
        {
            // no entitlements based on service instance nor service type, 
            // but there are wild card entitlements that govern this account
            return wildCardEntitlements;
        }
        
        // With no entitlements, a new empty set is returned, never null.
        return new HashSet(0);
    }  
    
    Iterator iterator()
    {
        // Entries come out in bucket order: instance, type, wild card; order within a bucket
        // follows HashSet iteration.
        ArrayList al = new ArrayList();
        al.addAll(instanceEntitlements);
        al.addAll(typeEntitlements);
        al.addAll(wildCardEntitlements);
        return al.iterator();
    }
}
