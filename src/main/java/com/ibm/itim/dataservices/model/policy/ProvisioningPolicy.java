package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.ObjectCloner;
import com.ibm.itim.util.StaticMethods;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class ProvisioningPolicy extends ServicePolicy {
    /**
     * Attribute for provisioning policy entitlements
     */
    public static final String PROVISIONING_POLICY_ATTR_ENTITLEMENTS = "erentitlements";
    
    /**
     * Attribute for provisioning policy priority
     */
    public static final String PROVISIONING_POLICY_ATTR_PRIORITY = "erpriority";
    
    /**
     * Attribute for provisioning policy people memeberships
     */
    public static final String PROVISIONING_POLICY_ATTR_MEMBERSHIP = "erpolicymembership";
        
    
    /**
     * service targets contained in the entitlements that are mandatory
     */
    public static final String POLICY_ATTR_REQ_POLICY_TARGET = "erreqpolicytarget";
    
    /**
     * indicates if a policy is a draft version
     */
    public static final String POLICY_ATTR_IS_DRAFT = "erdraft";
    
    /**
     * The original policy dn if this is policy draft version. Otherwise blank.
     */
    public static final String POLICY_ATTR_ORIG_POLICY = "eroriginalpolicydn";   

    /**
     * Provisioning policy profile name
     */
    static String PROFILE_NAME = "ProvisioningPolicy";
    
    /**
     * Cached parsed entitlements, cleared whenever the entitlements are set
     */
    private transient ArrayList parsedEntitlements = null;

    /**
     * Lazily resolved class used to obtain the trace logger
     */
    static Class provisioningPolicyClass;

    public ProvisioningPolicy() {
    }

    /**
     * Constructor for LDAP entry
     */
    public ProvisioningPolicy(DistinguishedName dn, String name, AttributeValues customAttributes)
    {
        super(dn, name, customAttributes);
    }
    
    public ProvisioningPolicy(String name,
                    String caption,
                    String description,
                    String keywords,
                    boolean isEnabled,
                    int scope,
                   int priority,
                   Collection memberships,
                   Collection entitlementList) 
    {
        super(name, caption, description, keywords, isEnabled, scope,
              new ArrayList());  // target list is empty
        setPriority(priority);
        // memeberships
        setMemberships(memberships);
        // policyEntitlements
        setEntitlements(entitlementList);
    }
    
    /**
     * Get the policy entitlements
     * @return Collection of Entitlement objects
     */
    public Collection getEntitlements()
    {
        AttributeValue av = getAttribute(ProvisioningPolicy.PROVISIONING_POLICY_ATTR_ENTITLEMENTS);
        if (av != null)
        {            
            ArrayList ent = parsedEntitlements;
            if (ent == null)
            {
                // A cache miss parses the stored XML strings once; later calls reuse
                // parsedEntitlements until setEntitlements clears it.
                Collection entList = av.getValues();
                parsedEntitlements = loadEntitlements(entList);
            }
            ArrayList copyList = null;
            if (parsedEntitlements != null) {
                // Callers get a deep copy, so editing the returned list or its Entitlement objects
                // does not touch the cache; addEntitlement and the replace and remove methods rely
                // on this to edit a copy and write it back through setEntitlements.
                copyList = (ArrayList) ObjectCloner.deepCopy(parsedEntitlements);
            }
            return copyList;
        }
        else
            return new ArrayList();
    }

    /**
     * Get the policy entitlements reference.
     * non-copied reference to internal structure
     * @return Collection of Entitlement objects
     */
    public Collection getEntitlementsReference()
    {
        AttributeValue av = getAttribute(ProvisioningPolicy.PROVISIONING_POLICY_ATTR_ENTITLEMENTS);
        if (av != null)
        {
            ArrayList ent = parsedEntitlements;
            if (ent == null)
            {
                Collection entList = av.getValues();
                parsedEntitlements = loadEntitlements(entList);
            }
            // Returns the cached list itself, not a copy; changes made through it alter the cache
            // without updating the stored attributes, and it stays stale until setEntitlements
            // runs.
            return parsedEntitlements;
        }
        else {
            return new ArrayList();
        }
    }

    /**
     * Set the policy entitlements
     * @param entitlements A Collection of Entitlement objects
     */
    public void setEntitlements(Collection entitlements)
    {
        // Entitlements have been changed.
        // We need to update three pieces (attributes):
        //    1) Group of required service targets (mandatory service targets)
        //    2) Group of optional service targets
        //    3) The entitlement text data
        
        // Generate much smaller list
        HashSet requiredServiceTargets = new HashSet(entitlements.size());
        HashSet optionalServiceTargets = new HashSet(entitlements.size());
        Iterator it = entitlements.iterator();
        while (it.hasNext()) 
        {
            Entitlement entitlement = (Entitlement) it.next();
            
            ServiceTarget target = entitlement.getTarget();
            
            // Set the target
            String targetText;
            
            // Entitlements whose target type is 2 all collapse to the single text "2;*", so
            // several of them add one set entry; any other type yields "type;name", for example a
            // type 0 target named "hr" gives "0;hr".
            if (target.getTargetType() == ServiceTarget.TYPE_ALL)
            {
                // Targets of this type are stored with a wildcard name
                targetText = String.valueOf(target.getTargetType()) + ";*";
            }
            else
            {
                // Arrange for any search of targets with same name
                // and type to find it and disallow creating a second one
                targetText = String.valueOf(target.getTargetType()) + ";"  + target.getTargetName();
            }
            
            // Add to the appropriate list based on the type
            if (entitlement.getType() == Entitlement.ENTITLEMENT_TYPE_REQUIRED)
            {
                // Only entitlement type 1 counts as required; every other type lands in the
                // optional set, and the HashSets drop duplicate target texts.
                requiredServiceTargets.add( targetText );
            } else
            {
                optionalServiceTargets.add( targetText );
            }
            
        } // wend (while)
        
        // Set the list of required targets
        setAttribute(new AttributeValue(POLICY_ATTR_REQ_POLICY_TARGET,
                                        requiredServiceTargets));

        // Set the list of optional targets
        setAttribute(new AttributeValue("erpolicytarget",
                                        optionalServiceTargets));
        
        // Put the entitlement data
        
        // Convert entitlement objects to XML strings
        Collection entXMLList = toLDAPEntitlements(entitlements);

        // The required targets, optional targets and entitlement XML are all rewritten on every
        // call, so an empty collection clears all three attributes; a null collection fails on the
        // size call above.
        setAttribute(new AttributeValue(PROVISIONING_POLICY_ATTR_ENTITLEMENTS, entXMLList));
        
        // clear the parsed entitlements 
        parsedEntitlements = null;
        
    }

    /**
     * Add an entitlement to the policy
     */
    public void addEntitlement(Entitlement entitlement) 
    {
        // getEntitlements returns a fresh copy, so adding to it changes nothing until
        // setEntitlements writes the whole list back.
        Collection entitlements = getEntitlements();
        if (entitlements == null) entitlements = new ArrayList();
        
        entitlements.add(entitlement);
        setEntitlements(entitlements);
    }
    
    /**
     * Replace an existing entitlement of the policy
     * @return true if an entitlement with the given id was replaced
     */
    public boolean replaceEntitlement(String id, Entitlement entitlement) {
        Collection entitlements = getEntitlements();
        if (entitlements == null) return false;
        
        // remove old one, if exists
        Iterator iter = entitlements.iterator();
        while (iter.hasNext())
        {
            Entitlement ent = (Entitlement)iter.next();
            // Matching is by exact global ID; the loop returns after the first match, so the
            // remove inside the loop never breaks iteration.
            if (ent.getGlobalID().compareTo(id) == 0)
            {
                // The replacement is appended at the end rather than put in the old position, so
                // list order can change.
                entitlements.remove(ent);
                // add new entitlement
                entitlements.add(entitlement);
                setEntitlements(entitlements);
                return(true);
            }
        }
        return false;
    }
    
    /**
     * Remove an entitlement from the policy
     */
    public boolean removeEntitlement(String id) 
    {
        Collection entitlements = getEntitlements();
        if (entitlements == null) return false;
        
        Iterator iter = entitlements.iterator();
        while (iter.hasNext())
        {
            Entitlement ent = (Entitlement)iter.next();
            // Only the first entitlement with a matching ID is removed; any later ones with the
            // same ID stay.
            if (ent.getGlobalID().compareTo(id) == 0)
            {
                entitlements.remove(ent);
                setEntitlements(entitlements);
                return (true);
            }
        }
        return false;
    }
                
    /**
     * Return Priority of policy
     * @return int Priority
     */
    public int getPriority() {
        AttributeValue av = getAttribute(PROVISIONING_POLICY_ATTR_PRIORITY);
        // A policy with no priority attribute reports priority 0.
        if (av != null)
            return av.getInt();
        else return 0;
    }

    /**
     * Set Priority of policy
     * @param priority Priority
     */
    public void setPriority(int priority) 
    {
        setAttribute(new AttributeValue(PROVISIONING_POLICY_ATTR_PRIORITY, priority));
    }

    /**
     * Get the policy memberships
     * @return Collection of Membership objects
     */
    public Collection getMemberships()
    {
        AttributeValue av = getAttribute(ProvisioningPolicy.PROVISIONING_POLICY_ATTR_MEMBERSHIP);
        if (av != null)
        {
            Collection memList = av.getValues();
            return loadMemberships(memList);
        }
        else
            return new ArrayList();
    }

    /**
     * Set the policy memberships
     * @param newMemberships A Collection of Membership objects
     */
    public void setMemberships(Collection newMemberships)
    {
        Collection memberships = toLDAPMemberships(newMemberships);
        setAttribute(new AttributeValue(ProvisioningPolicy.PROVISIONING_POLICY_ATTR_MEMBERSHIP, memberships));
    }

    /**
     * Add a membership
     * @param membership The membership to be added
     */
    public void addMembership(Membership membership) 
    {
        Collection memberships = getMemberships();
        if (memberships == null) memberships = new ArrayList();
        
        memberships.add(membership);
        setMemberships(memberships);
    }

    /**
     * A membership to be removed
     */
    public void removeMembership(Membership membership) 
    {
        Collection memberships = getMemberships();
        // Relies on Membership.equals, since getMemberships builds new objects on every call; a
        // null membership is ignored.
        if (membership != null && memberships.contains(membership))
        {
            memberships.remove(membership);
            setMemberships(memberships);
        }
    }

    /**
     * Overrides base class to return targets based on Entitlements
     * This does not represent a lookup of the targets
     */
    public Collection getTargets() {
        // Get the entitlement list
        Collection entitlements = 
            getSummationTargets(getEntitlements());
        // Targets are derived from the entitlements rather than read from a stored target list,
        // and a target shared by several entitlements appears once.
        return entitlements;
    }
    
    /**
     * Setting the policy targets directly is not supported; this does nothing.
     * <p> Use setEntitlements as the full set.
     */
    public void setTargets(Collection targets) throws UnsupportedOperationException 
    {
        // Do nothing, the implementation of the base class is not appropriate
    }

    /**
     * Get the status of the policy
     * @return true if the policy is currently in a draft state (checked out)
     */
    public boolean isDraft() 
    {
        AttributeValue av = getAttribute(ProvisioningPolicy.POLICY_ATTR_IS_DRAFT);
        if (av != null) {
            return av.getBoolean();
        }
        else return false;
    }

    /**
     * Set the policy status (checked out or not)
     */
    public void setAsDraft(boolean isDraft)
    {
        setAttribute(new AttributeValue(ProvisioningPolicy.POLICY_ATTR_IS_DRAFT, isDraft));
    }

    /**
     * Get the DN of the original policy
     * @return DN of the policy
     */
    public DistinguishedName getOriginalPolicyDN()
    {
        DistinguishedName policyDN = null;
        AttributeValue av = getAttribute(ProvisioningPolicy.POLICY_ATTR_ORIG_POLICY);
        if (av != null)
        {
            String dn = av.getString();
            // Do we have a valid original policy DN?
            if (dn != null && dn.length() > 0)
            {
                policyDN = new DistinguishedName(dn);
            }
        }
        return (policyDN);
    }

    /**
     * Set the DN of the original policy
     * @param policyDN The DN of the policy
     */
    public void setOriginalPolicyDN(DistinguishedName policyDN)
    {
        // policyDN must not be null.
        setAttribute(new AttributeValue(ProvisioningPolicy.POLICY_ATTR_ORIG_POLICY, policyDN.toString()));
    }

    /**
     * Parse the XML entitlement strings into Entitlement objects
     * @param entitlements Collection of XML entitlement strings
     * @return ArrayList an arraylist of Entitlement objects
     */
    private ArrayList loadEntitlements(Collection entitlements) {
        // Get the entitlement cache
        EntitlementCache cache = EntitlementCache.getInstance();
        // try to get an entitlements list from the cache
        ArrayList entValueList = cache.getEntitlements(entitlements);
        // if null the the entitlements aren't in cache, so parse the XML
        if ( entValueList == null )
        {
            entValueList = new ArrayList();  // Empty list
        
            // The class reference is resolved on first use and kept in the static field; a race
            // only repeats the same lookup.
            PDLogger traceLogger = 
                JLogUtil.getTraceLogger(provisioningPolicyClass == null ?
                                        provisioningPolicyClass = classForName("com.ibm.itim.dataservices.model.policy.ProvisioningPolicy") :
                                        provisioningPolicyClass);
            StringWriter strWriter = new StringWriter();
            PrintWriter pwDebug = new PrintWriter(strWriter);
            // Parser diagnostics go to strWriter, and detailed output is enabled only when
            // DEBUG_MAX tracing is on.
            EntitlementXML peXML = new EntitlementXML(pwDebug,traceLogger.isLoggable(Level.DEBUG_MAX));
        
            Iterator iter = entitlements.iterator();
            while (iter.hasNext())
            {
                String xmlStr = (String) iter.next();
                StringReader strReader = new StringReader(xmlStr);
                Entitlement pe = peXML.getEntitlement(strReader);
                // strWriter is never reset, so each debug message holds the output of every
                // entitlement parsed before it as well.
                String debugInfoString = strWriter.toString();
                if ( traceLogger.isLoggable(Level.DEBUG_MAX) && (debugInfoString != null) && (debugInfoString.compareTo("") != 0) )
                {
                    traceLogger.text(Level.DEBUG_MAX,this,"loadEntitlements",
                                     "Debug Info: " + debugInfoString);
                } // end if (debug logging enabled && debug info exists)
                strReader.close();
                entValueList.add(pe);
            }    
            if ( traceLogger.isLoggable(Level.DEBUG_MAX) )
            { 
                traceLogger.text(Level.DEBUG_MAX,this,"loadEntitlements",
                                 "ProvisioningPolicy::XMLToEntitlements(): " + strWriter.toString());
            }
            // Store entitlements into the cache
            cache.putEntitlements(entitlements,entValueList);
        }
        
        return entValueList;

    }
    
    /**
     * @param entitlements Collection of Entitlement objects
     * @return Collection of XML entitlement strings
     */
    private Collection toLDAPEntitlements(Collection entitlements) {
        ArrayList entXMLList = new ArrayList();
        
        PDLogger traceLogger =
            JLogUtil.getTraceLogger(provisioningPolicyClass == null ?
                                    provisioningPolicyClass = classForName("com.ibm.itim.dataservices.model.policy.ProvisioningPolicy") :
                                    provisioningPolicyClass);
        
        StringWriter strWriter = new StringWriter();
        PrintWriter pwDebug = new PrintWriter(strWriter);
        EntitlementXML peXML = new EntitlementXML(pwDebug,traceLogger.isLoggable(Level.DEBUG_MAX));
        
        Iterator iter = entitlements.iterator();
        while (iter.hasNext())
        {
            Entitlement policyEntitlement = (Entitlement) iter.next();
            // Each entitlement becomes one XML string; loadEntitlements parses that same format
            // back into objects.
            String xmlStr = peXML.getXML(policyEntitlement);
            String debugInfoString = strWriter.toString();
            if ( traceLogger.isLoggable(Level.DEBUG_MAX) && (debugInfoString != null) && (debugInfoString.compareTo("") != 0) )
            {
                traceLogger.text(Level.DEBUG_MAX,this,"toLDAPEntitlements","Debug Info: " + debugInfoString);
            } // end if (debug logging enabled && debug info exists)
            entXMLList.add(xmlStr);
        }
        
        if ( traceLogger.isLoggable(Level.DEBUG_MAX) )
        {
            traceLogger.text(Level.DEBUG_MAX,this,"toLDAPEntitlements",
                             "ProvisioningPolicy::EntitlementstoXML(): " + strWriter.toString());
        }
        
        return (entXMLList);
    }

    /**
     * Genereate the persistent stored format from the Memberships work fields
     */
    private Collection toLDAPMemberships(Collection mlist)
    {
        Iterator mIter = mlist.iterator();
        int ndx = 0;
        ArrayList membershiptargets = new ArrayList();
        while (mIter.hasNext())
        {    
            Membership pmember = (Membership)mIter.next();
            String token = String.valueOf(pmember.getMembershipType());
            String token2 = pmember.getMembershipName();
            // Stored format is "type;name", for example type 2 with name "Sales" gives "2;Sales".
            token = token + ";" + token2;
            membershiptargets.add(token);
        }

        return(membershiptargets);
    }
    /**
     * Genereate the Memberships work fields from the persistent stored format
     */
    private Collection loadMemberships(Collection col)
    {
        Iterator membershipsIter = col.iterator();
        int ndx = 0;
        ArrayList policyMemberships = new ArrayList();

        try
       {
         while (membershipsIter.hasNext()) 
         {
            String str = (String)membershipsIter.next();
            // Splits at the first semicolon, so a name that has semicolons of its own stays whole;
            // for "2;a;b" the type is 2 and the name is "a;b".
            ndx = str.indexOf(";");
            String token1 = str.substring(0, ndx);
            String token2 = str.substring(ndx+1,str.length());
            // A value without a semicolon or with a type that is not a number throws here, and the
            // exception is converted by StaticMethods.handleExceptionInEJB.
            Long type = new Long(token1);
            Membership pMembership = new Membership(type, token2);
            policyMemberships.add(pMembership);
         }

         return policyMemberships;
       } //end try
       catch (Exception exe)
       {
         throw StaticMethods.handleExceptionInEJB(exe);
       }
    } // end method loadMemberships()
    
    /**
     * Genereate the ServiceTarget list from the Policy Entitlement list
     */
    private Collection getSummationTargets(Collection entitlements)
    {
        ArrayList masterList = new ArrayList();
        ArrayList entMasterList = new ArrayList();
        // Check for duplicate entitlements for the same entitlement
        Iterator entIter = entitlements.iterator();
        while (entIter.hasNext()) 
        {
            Entitlement ent = (Entitlement)entIter.next();
            ServiceTarget target = ent.getTarget();
            // Keeps the first entitlement found for each target; the later entitlements for that
            // target are left out.
            if (target.isExistInTargetList(masterList) == false)
            {
                masterList.add(target);
                entMasterList.add(ent);
            }
        }
        // copy master entitlement list to entitlements list
        entitlements = entMasterList;
        
        return masterList;
    }
    
    /**
     * Checks if two policy objects are equal. 
     *
     */
    public boolean equals(Object policy) 
    {    
        // ServicePolicy attributes
        if (!(policy instanceof ProvisioningPolicy)) return false;
        
        ProvisioningPolicy policy1 = (ProvisioningPolicy) policy;
        // Name, caption, description and keywords must not be null on this policy, or these
        // comparisons throw.
        if (!getName().equals(policy1.getName())) return false;
        if (!getCaption().equals(policy1.getCaption())) return false;
        if (!getDescription().equals(policy1.getDescription())) return false;
        if (!getKeywords().equals(policy1.getKeywords())) return false;
        if (isEnabled() != policy1.isEnabled()) return false;
        if (getScope() != policy1.getScope()) return false;

        // ProvisioningPolicy attributes
        if (getPriority() != policy1.getPriority()) return false;

        // check if entitlements are equal
        Collection entitlements = getEntitlements();
        Collection entitlements1 = policy1.getEntitlements();

        // same size?
        if (entitlements.size() != entitlements1.size()) return false;

        Iterator iter = entitlements.iterator();
        Iterator iter1;
        while(iter.hasNext())
        {
            boolean changeFound = true;
            Entitlement entitlement = (Entitlement)iter.next();
            iter1 = entitlements1.iterator();
            while (iter1.hasNext())
            {
                // check if element of list 1 exists in iterator2
                Entitlement entitlement1 = (Entitlement)iter1.next();
                if (entitlement.equals(entitlement1))
                {
                    // change found in list2
                    changeFound = false;
                    break;
                }
            }
            if (changeFound)
            {
                // change found in list1
                return false;
            }
        }


        // check if memberships are equal
        Collection memberships = getMemberships();
        Collection memberships1 = policy1.getMemberships();

        // same size?
        if (memberships.size() != memberships1.size()) return false;

        iter = memberships.iterator();
        while(iter.hasNext())
        {
            boolean changeFound = true;
            Membership membership = (Membership)iter.next();
            iter1 = memberships1.iterator();
            while (iter1.hasNext())
            {
                // check if element of list 1 exists in iterator2
                Membership membership1 = (Membership)iter1.next();
                if (membership.equals(membership1))
                {
                    // change found in list2
                    changeFound = false;
                    break;
                }
            }
            if (changeFound)
            {
                // change found in list1
                return false;
            }
        }
        return true;
    } // end equals

    public int hashCode()
    {
        // Uses only the entitlements, hashed as a set so that element order does not matter and
        // policies that are equal under equals share a hash.
        return (new HashSet(getEntitlements()).hashCode());
    }

    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("\npolicy name: ");
        buff.append(getAttribute("erpolicyitemname"));
        buff.append("\npolicy DN: ");
        buff.append(getDistinguishedName());
        return buff.toString();
    }

    static Class classForName(String className) {
        try {
            // A missing class is rethrown as NoClassDefFoundError, an Error rather than a checked
            // exception.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
} //end ProvisioningPolicy
