/*
 * Selects, for one service and one person, the provisioning-policy entitlements that govern, and
 * offers two filters that keep policies or entitlements whose entitlement type is 1.
 * findGoverningEntitlements first drops policies that are out of scope along the service's
 * container chain. It then skips policies that maybeApplicableForPerson rejects, uses
 * isOthersPolicy to pick between paired buckets, and sorts each entitlement into one of six sets
 * by target type and by a match on the service's DN or profile name. Accepted entitlements go
 * through cloneEntitlement and are wrapped with their policy entity. Each method except rethrow$
 * reports entry to the GoverningEntitlementFinderEntryExit aspect through an AspectJ join point
 * and, on normal return, passes its result to after-returning advice when the aspect's guard
 * allows it.
 */
package com.ibm.itim.policy;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.Membership;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.dataservices.model.policy.ScopedPolicy;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.itim.util.ObjectCloner;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/* 
 * Utility class for the Governing Entitlement Selector. 
 * 
 * Finds the set of governing entitlements that apply to the specified
 * combination of service and person.
 *     Applicable entitlements are collected into groups: "instance", "others" instance,
 * "type", "others" type, wildcard and "others" wildcard.  The first non-empty group in
 * that order becomes governing.  Applicable means that the combination of a provisioning
 * policy, its provisioning targets, and its entitlements does indeed apply to the
 * specified service and person.
 */
class GoverningEntitlementFinder {
    
    /**
     * Resolves a class by name for the CLASS_NAME lookup in the static block. It turns a
     * ClassNotFoundException into a NoClassDefFoundError. It reports through ajc$tjp_7, so it can
     * only run once that static part is assigned.
     */
    static Class class$(String className) {
        JoinPoint joinpoint = Factory.makeJP(ajc$tjp_7, (Object)null, (Object)null, className);
        GoverningEntitlementFinderEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$1$cd102c33(joinpoint);
        Class result;
        try {
            result = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Only the message is carried over; the ClassNotFoundException is not attached as the
            // cause.
            throw new NoClassDefFoundError(e.getMessage());
        }
        // After-returning advice sees the resolved class only when the guard ajc$if_3020 is true;
        // on the thrown path no after advice runs.
        if (GoverningEntitlementFinderEntryExit.ajc$if_3020()) {   Class c = result;
            GoverningEntitlementFinderEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$2$c29bdfb4(c, ajc$tjp_7);
        }
        return result;
    }
    
    /** 
     * Find the governing entitlements that apply to the specified service and person.     
     *  
     * @param serviceEntity The service.  Cannot be null.
     * @param personEntity The person.  Cannot be null.
     * @param policies Provisioning policies for consideration.
     * @return The set of governing entitlements that apply.  This may be empty. 
     * @throws PolicyAuthorityException If host selection for a policy fails.
     * @throws ModelCommunicationException If any model errors occur.
     * @throws ModelIntegrityException If any model errors occur.
     */
    static public Set findGoverningEntitlements( ServiceEntity serviceEntity, PersonEntity personEntity, 
            Set policies )
    throws PolicyAuthorityException, ModelIntegrityException, ModelCommunicationException {
        // The arguments are packed for the before advice ahead of any use, so the advice still
        // runs when a null serviceEntity then fails at its first dereference.
        JoinPoint joinpoint = Factory.makeJP(ajc$tjp_0, (Object)null, (Object)null, new Object[] { serviceEntity, personEntity, policies });
        GoverningEntitlementFinderEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$1$cd102c33(joinpoint);
        // Used only to label the trace entry written when a ServiceOutOfScopeException is logged.
        String METHOD_NAME = "findGoverningEntitlements";
        Set result;

        // Six buckets: concrete instance, service type and wildcard matches, each split by whether
        // the policy is an "others" policy for this person. Exactly one of them is returned.
        Set instanceEntitlementsForOthers = new HashSet();
        Set instanceEntitlements = new HashSet();
        Set typeEntitlementsForOthers = new HashSet();
        Set typeEntitlements = new HashSet();
        Set wildcardEntitlementsForOthers = new HashSet();
        Set wildcardEntitlements = new HashSet();
        // Stays null only if the profile lookup below throws, and then the method exits, so later
        // comparisons never see null.
        String serviceName = null;
        // Compared against type 1 target DNs and against the DN of the host-selected service.
        DistinguishedName serviceDN = serviceEntity.getDistinguishedName(); 
        // One host-selection authority is shared by every policy and entitlement examined in this
        // call.
        HostSelectionPolicyAuthority hostSelectionPA =
            new HostSelectionPolicyAuthority();

        // First sort out all the entitlements.

        Person person = (Person)personEntity.getDirectoryObject();
        
        // The concrete profile's name is what type 0 and type 3 targets are matched against,
        // ignoring case. A failure is rethrown as ModelIntegrityException with the same message id
        // and tokens, but with the lookup exception's cause rather than the exception itself.
        try {
            serviceName = serviceEntity.getConcreteServiceProfile().getName();
        } catch (ObjectNotFoundException onfe) {
            //Build a model integrity exception and throw it
            throw new ModelIntegrityException(onfe.getMessageId(), onfe.getTokens(), onfe.getCause());
        }
        
        // Filter out-of-scope policies
        policies = filterOutOfScopePolicies( serviceEntity, policies );
        
        // Iterate policies
        for ( Iterator iPolicies = policies.iterator(); iPolicies.hasNext(); ) {
            
            // Each element is read as a policy entity and its directory object as a
            // ProvisioningPolicy; an element of another type fails with ClassCastException.
            ProvisioningPolicyEntity provPolicyEntity = 
                (ProvisioningPolicyEntity)iPolicies.next();
            ProvisioningPolicy provPolicy = 
                (ProvisioningPolicy)provPolicyEntity.getDirectoryObject();
            
            // Is this provisioning policy applicable for this person?
            if ( ! maybeApplicableForPerson( person, provPolicy ) ) {
                // The policy is skipped whole when it has no type 2 or type 4 membership and no
                // type 3 membership naming one of the person's roles, so none of its entitlements
                // reach any bucket.
                continue;
            }
            // Computed once per policy. It only decides which bucket of each pair receives this
            // policy's entitlements, never whether they are accepted.
            boolean othersPolicy = isOthersPolicy( person, provPolicy );

            // Is this provisioning policy applicable for this service/person?
            Collection entitlements = provPolicy.getEntitlementsReference();
            // Entitlements are judged one by one, so a single policy can feed several buckets, for
            // example one instance bucket and one wildcard bucket.
            for ( Iterator iEntitlements = entitlements.iterator(); iEntitlements.hasNext(); ) {
                Entitlement entitlement = (Entitlement)iEntitlements.next();
                ServiceTarget target = entitlement.getTarget();
                String name = target.getTargetName();
                // Target types other than 0 to 3 match none of the branches below and are ignored.
                long type = target.getTargetType();

                // Service profile target
                if ( type == 3 ) {
                    // Host selection
                    try {
                        // Host selection is tried only when the target names this service's
                        // profile. The chosen service must then be this very service by DN.
                        // Example: the name matches but the script picks another service of that
                        // profile, so the DNs differ and nothing is added.
                        if ( serviceName.equalsIgnoreCase(name) ) {
                            ServiceEntity selectedService =
                                hostSelectionPA.identifyServiceForPerson( provPolicyEntity, name, personEntity );
                            // A null selection is treated like selecting a different service.
                            if ( null != selectedService 
                                    && serviceDN.equals(selectedService.getDistinguishedName())) {
                                // Concrete service
                                if ( othersPolicy ) {
                                    instanceEntitlementsForOthers.add( 
                                            new EntitlementInProvisioningPolicy(provPolicyEntity,cloneEntitlement(entitlement) ) 
                                    ); 
                                } else {
                                    instanceEntitlements.add( 
                                            new EntitlementInProvisioningPolicy(provPolicyEntity,cloneEntitlement(entitlement)) 
                                    ); 
                                }
                            }
                        }
                    } catch ( PolicyNotFoundException e ) {
                        // No service is selected for this policy, so this entitlement is skipped.
                    } catch ( ScriptEvaluatorException e ) {
                        // A failing host-selection script aborts the whole search instead of
                        // skipping the entitlement. The message tokens are the policy name, the
                        // target name, the person name and the cause.
                        Object [] parms = { provPolicy.getName(), name, person.getName(), e };
                        throw new ProvisioningPolicyAuthorityException(
                                "com.ibm.itim.policy.ProvisioningPolicyAuthority.HOST_SELECTION_SCRIPT_ERROR",
                                parms, e );
                    } catch (ServiceOutOfScopeException e) {
                        //Log the exception, and throw a translation upwards
                        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
                        // The exception is logged at DEBUG_MIN and rethrown as
                        // PolicyAuthorityException with its message id and tokens, so callers see
                        // only a declared exception type.
                        throw new PolicyAuthorityException(e.getMessageId(), e.getTokens(), e);
                    }
                }
                // Concrete service target
                else if ( type == 1 ) {
                    // The target name is parsed as a DN and compared with the service DN by DN
                    // equality, not by string.
                    DistinguishedName serviceTargetDN = new DistinguishedName(name);
                    if ( serviceDN.equals(serviceTargetDN) ) {
                        if ( othersPolicy ) {
                            instanceEntitlementsForOthers.add( 
                                    new EntitlementInProvisioningPolicy(provPolicyEntity,cloneEntitlement(entitlement)  
                                )); 
                        } else {
                            instanceEntitlements.add( 
                                    new EntitlementInProvisioningPolicy(provPolicyEntity,cloneEntitlement(entitlement)  
                                )); 
                        }
                    }
                }
                // Service type target
                else if ( type == 0 ) {
                    // Matches by profile name ignoring case, so any service of that profile
                    // qualifies. These entries rank below every instance match.
                    if ( serviceName.equalsIgnoreCase(name) ) {
                        if ( othersPolicy ) {
                            typeEntitlementsForOthers.add( 
                                    new EntitlementInProvisioningPolicy(provPolicyEntity,cloneEntitlement(entitlement) ) ); 
                        } else {
                            typeEntitlements.add( 
                                    new EntitlementInProvisioningPolicy(provPolicyEntity,cloneEntitlement(entitlement) ) ); 
                        }
                    }
                }
                // Wildcard service target
                else if ( type == 2 ) {
                    // Accepted with no check against the service, so they govern only when no
                    // instance or type entitlement applies.
                    if ( othersPolicy ) {
                        wildcardEntitlementsForOthers.add( 
                                new EntitlementInProvisioningPolicy(provPolicyEntity,cloneEntitlement(entitlement) ) ); 
                    } else {
                        wildcardEntitlements.add( 
                                new EntitlementInProvisioningPolicy(provPolicyEntity,cloneEntitlement(entitlement) ) ); 
                    }
                }
            }
        }

        // Choose set of governing entitlements
        Set governingEntitlements = instanceEntitlements;
        // Buckets are tried in a fixed order, and the first non-empty one is returned as it is.
        // Example: instance 0, others-instance 0, type 2, wildcard 5 gives the 2 type entries, and
        // the 5 wildcard ones are dropped. If all six are empty, the last, empty set is returned,
        // never null.
        if ( governingEntitlements.size() == 0 ) {
            governingEntitlements = instanceEntitlementsForOthers;
        }
        if ( governingEntitlements.size() == 0 ) {
            governingEntitlements = typeEntitlements;
        }
        if ( governingEntitlements.size() == 0 ) {
            governingEntitlements = typeEntitlementsForOthers;
        }
        if ( governingEntitlements.size() == 0 ) {
            governingEntitlements = wildcardEntitlements;
        }
        if ( governingEntitlements.size() == 0 ) {
            governingEntitlements = wildcardEntitlementsForOthers;
        }
        // The result is one of the local HashSets, so each call hands back a new mutable set.
        result = governingEntitlements;
        // The selected set reaches after-returning advice only when the guard is true.
        if (GoverningEntitlementFinderEntryExit.ajc$if_3020()) {   Set set = result;
            GoverningEntitlementFinderEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$2$c29bdfb4(set, ajc$tjp_0);
        }
        return result;
    }
    
    /**
     * Filter out all policies that are out-of-scope for this particular service.
     *  
     * @param service A service (which must not be null)
     * @param policies The collection of provisioning policies to scan
     * @return The set of provisioning policy entities that are in scope for the service.
     */
    private static Set filterOutOfScopePolicies( ServiceEntity service, Collection policies ) 
    throws ModelIntegrityException, ModelCommunicationException {
        // The before advice receives the service and the unfiltered collection.
        JoinPoint joinpoint = Factory.makeJP(ajc$tjp_1, (Object)null, (Object)null, service, policies);
        GoverningEntitlementFinderEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$1$cd102c33(joinpoint);
        Set filtered = new HashSet();
        Set result;

        // A null collection yields an empty set instead of an exception.
        if ( policies == null ) {
            result = filtered;
            if (GoverningEntitlementFinderEntryExit.ajc$if_3020()) {       Set set = result;
                GoverningEntitlementFinderEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$2$c29bdfb4(set, ajc$tjp_1);
            }
            return result;
        }
        
        // Find the container in which the service resides.
        OrganizationalContainerEntity dirObj = (OrganizationalContainerEntity)service.getParent();
        // Kept apart because a policy without SUBTREE_SCOPE counts only when its parent is exactly
        // this container.
        DistinguishedName serviceContainer = dirObj.getDistinguishedName();
        
        // Iterate directory admin domain objects
        while (!(dirObj instanceof DirectorySystemEntity)) {
            // For our passed in collection of policies, are any parented by the current directory admin.
            // domain object?
            // Iterate policies
            for ( Iterator iPolicies = policies.iterator(); iPolicies.hasNext(); ) {
                ProvisioningPolicyEntity policyEntity = (ProvisioningPolicyEntity)iPolicies.next();
                // The whole collection is rescanned at each level. A policy matches at most one
                // level, since its parent DN is fixed.
                if (policyEntity.getParentDN().equals(dirObj.getDistinguishedName())){
                    ProvisioningPolicy policy = (ProvisioningPolicy) policyEntity.getDirectoryObject();

                    int policyScope = policy.getScope();
                    // Example: the service sits in container C under B. A policy parented by C is
                    // kept whatever its scope. A policy parented by B is kept only with
                    // SUBTREE_SCOPE.
                    if (policyScope == ScopedPolicy.SUBTREE_SCOPE || policyEntity.getParentDN().equals(serviceContainer)){
                        // Collect all policies whose scopes match the current directory admin. domain object
                        filtered.add(policyEntity);
                    }
                }
            }
            // The walk climbs one parent at a time and stops on reaching a DirectorySystemEntity.
            // That entity's own level is never scanned, so policies parented directly by it are
            // not returned.
            dirObj = dirObj.getParentContainer();
        }
        // Only policies matched at some level of the climb are returned; all others in the input
        // are dropped.
        result = filtered;
        if (GoverningEntitlementFinderEntryExit.ajc$if_3020()) {   Set set = result;
            GoverningEntitlementFinderEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$2$c29bdfb4(set, ajc$tjp_1);
        }
        return result;
    }
    
    /**
     * From the specified collection of provisioning policies, extract the policy entities 
     * that have at least one entitlement that is required.  
     * 
     * @param policies The collection of provisioning policies to scan.
     * @return The possibly empty sub-set of the policy entities that have at least one required entitlement.
     */
    public static Set filterForPoliciesWithRequiredEntitlements( Collection policies ) {
        // The before advice receives the collection before the null check.
        JoinPoint joinpoint = Factory.makeJP(ajc$tjp_2, (Object)null, (Object)null, policies);
        GoverningEntitlementFinderEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$1$cd102c33(joinpoint);
        Set filtered = new HashSet();
        Set result;

        // A null collection yields an empty set.
        if ( policies == null ) {
            result = filtered;
            if (GoverningEntitlementFinderEntryExit.ajc$if_3020()) {       Set set = result;
                GoverningEntitlementFinderEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$2$c29bdfb4(set, ajc$tjp_2);
            }
            return result;
        }
        for ( Iterator iPolicies = policies.iterator(); iPolicies.hasNext(); ) {
            ProvisioningPolicyEntity policyEntity = 
                (ProvisioningPolicyEntity)iPolicies.next();
            ProvisioningPolicy policy = (ProvisioningPolicy)policyEntity.getDirectoryObject(); 
            Collection entitlements = policy.getEntitlementsReference();
            // A policy with no entitlements, or none of type 1, is left out.
            for ( Iterator iEntitlements = entitlements.iterator(); iEntitlements.hasNext(); ) {
                Entitlement entitlement = (Entitlement)iEntitlements.next();
                // Type 1 marks a required entitlement
                if ( entitlement.getType() == 1 ) {
                    filtered.add( policyEntity );
                    // One type 1 entitlement is enough, so the rest of this policy's entitlements
                    // are not examined.
                    break;
                }
            }
        }
        result = filtered;
        if (GoverningEntitlementFinderEntryExit.ajc$if_3020()) {   Set set = result;
            GoverningEntitlementFinderEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$2$c29bdfb4(set, ajc$tjp_2);
        }
        return result;
    }
    
    /**
     * From the specified collection of entitlements, extract the subset that are required.
     * 
     * @param entitlements The collection of entitlements to scan.
     * @return The possibly empty sub-set of the entitlements that are required.
     */
    public static Set filterForRequiredEntitlements( Collection entitlements ) {
        JoinPoint joinpoint = Factory.makeJP(ajc$tjp_3, (Object)null, (Object)null, entitlements);
        GoverningEntitlementFinderEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$1$cd102c33(joinpoint);
        Set filtered = new HashSet();
        Set result;

        // A null collection yields an empty set.
        if ( entitlements == null ) {
            result = filtered;
            if (GoverningEntitlementFinderEntryExit.ajc$if_3020()) {       Set set = result;
                GoverningEntitlementFinderEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$2$c29bdfb4(set, ajc$tjp_3);
            }
            return result;
        }
        for ( Iterator iEntitlements = entitlements.iterator(); iEntitlements.hasNext(); ) {
            Entitlement entitlement = (Entitlement)iEntitlements.next();
            // Type 1 marks a required entitlement
            if ( entitlement.getType() == 1 ) {
                // Unlike the policy filter, every type 1 entitlement is kept, not just the first
                // one found.
                filtered.add( entitlement );
            }
        }
        result = filtered;
        if (GoverningEntitlementFinderEntryExit.ajc$if_3020()) {   Set set = result;
            GoverningEntitlementFinderEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$2$c29bdfb4(set, ajc$tjp_3);
        }
        return result;
    }
    
    /**
     * Is the specified provisioning policy an "others" policy for the specified person?
     * 
     * @param person A person
     * @param policy A provisioning policy 
     * @return True if the policy has a membership of type 4 and, when it has further memberships,
     *  none of them is of type 2 or names a role the person holds.
     */
    private static boolean isOthersPolicy( Person person, ProvisioningPolicy policy ) {
        JoinPoint joinpoint = Factory.makeJP(ajc$tjp_4, (Object)null, (Object)null, person, policy);
        GoverningEntitlementFinderEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$1$cd102c33(joinpoint);
        // Roles are compared below with equals without a cast, unlike maybeApplicableForPerson,
        // which casts each role to DistinguishedName.
        Collection roles = person.getRoles();
        Collection memberships = policy.getMemberships();
        Iterator im = memberships.iterator();
        boolean result = false;
        
        // The label lets a hit in the inner loop end the outer search at once with false.
        boolean_result:
        while(im.hasNext()){
            Membership mem = (Membership)im.next();
            long type = mem.getMembershipType();
            // Only the first type 4 membership matters; once it is found, the outcome is settled
            // and the outer loop ends.
            if(type == 4){

                // A sole type 4 membership makes the policy an "others" policy straight away.
                if(memberships.size() <= 1) {
                    result =  true;
                    break;
                }

                // Reuses im to rescan every membership from the start, including the type 4 one
                // itself; the outer loop never resumes.
                for ( im = memberships.iterator(); im.hasNext(); ) {
                    mem = (Membership)im.next();
                    type = mem.getMembershipType();
                    // Any type 2 membership cancels "others" status.
                    if(type == 2){
                        result =  false;
                        break boolean_result;
                    }
                    else if(type == 3) {
                        // A type 3 membership naming a role the person holds also cancels it.
                        // Example: memberships {4, 3 for role R} give false for a person holding R
                        // and true for one without R.
                        String role = mem.getMembershipName();
                        DistinguishedName roleDN = new DistinguishedName(role);
                        boolean done = false;
                        for(Iterator r = roles.iterator(); r.hasNext() && ! done;) {
                            done = ( r.next().equals(roleDN) );
                        }
                        if(done){
                            result =  false;
                            break boolean_result;
                        }
                    }
                }

                // Reached only when no membership vetoed, so the policy is an "others" policy.
                result =  true;
                break;
            }
        }

        boolean booleanresult = result;
        // Boolean results go through a separate guard, ajc$if_3021, and their own after-returning
        // advice.
        if (GoverningEntitlementFinderEntryExit.ajc$if_3021()) {   
            boolean booleanresult2 = booleanresult;
            GoverningEntitlementFinderEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$3$8e3a0ceb(booleanresult2, ajc$tjp_4);
        }
        return result;
    }
    
    /**
     * Is the specified provisioning policy possibly meant for the specified person?
     * 
     * @param person A person
     * @param policy A provisioning policy 
     * @return True if one of the policy's memberships is of type 2 or 4, or is of type 3
     *  and names a role the person holds.
     */
    private static boolean maybeApplicableForPerson( Person person, ProvisioningPolicy policy ) {
        JoinPoint joinpoint = Factory.makeJP(ajc$tjp_5, (Object)null, (Object)null, person, policy);
        GoverningEntitlementFinderEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$1$cd102c33(joinpoint);
        // Each role is cast to DistinguishedName below, so a role of another type raises
        // ClassCastException.
        Collection roles = person.getRoles();
        Collection memberships = policy.getMemberships();
        Iterator im = memberships.iterator();
        boolean result = false;
        
        // Returns true as soon as any membership qualifies, so membership order changes only how
        // far the scan goes, not the result.
        while(im.hasNext()){
            Membership mem = (Membership)im.next();
            long type = mem.getMembershipType();
            if(type == 2){
                result =  true;
                break;
            }
            else if(type == 4){
                result =  true;
                break;
            }
            else if(type == 3){
                // The membership name is parsed as a DN and compared with each held role. A policy
                // whose only memberships are type 3 roles the person lacks yields false.
                String role = mem.getMembershipName();
                DistinguishedName roleDN = new DistinguishedName(role);
                boolean done = false;
                for(Iterator r = roles.iterator(); r.hasNext() && ! done; ) {
                    DistinguishedName personRoleDN = (DistinguishedName)r.next();
                    done = ( personRoleDN.equals(roleDN) );
                }
                if(done){
                    result =  true;
                    break;
                }
            }
        }

        boolean booleanresult = result;
        if (GoverningEntitlementFinderEntryExit.ajc$if_3021()) {   
            boolean booleanresult2 = booleanresult;
            GoverningEntitlementFinderEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$3$8e3a0ceb(booleanresult2, ajc$tjp_5);
        }
        return result;
    }
    
    /**
     * Passes an entitlement through ObjectCloner.deepCopy and casts the result back to
     * Entitlement. findGoverningEntitlements calls it for each entitlement it puts in a bucket, so
     * the buckets hold what deepCopy returns instead of the policy's own reference.
     */
    private static Entitlement cloneEntitlement(Entitlement entitlement) {
        JoinPoint joinpoint = Factory.makeJP(ajc$tjp_6, (Object)null, (Object)null, entitlement);
        GoverningEntitlementFinderEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$1$cd102c33(joinpoint);
        Entitlement result;

        result =  (Entitlement) ObjectCloner.deepCopy(entitlement);
        if (GoverningEntitlementFinderEntryExit.ajc$if_3020()) {       Entitlement entitlement2 = result;
            GoverningEntitlementFinderEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$2$c29bdfb4(entitlement2, ajc$tjp_6);
        }
        return result;
    }

    /**
     * Fully qualified name of this class. It is the trace logger's key and the class label in
     * exception traces.
     */
    private static final String CLASS_NAME;
    /**
     * Receives the trace entry for a ServiceOutOfScopeException before it is translated.
     */
    private static final PDLogger traceLogger;
    private static final SystemLog messageLogger;
    /**
     * Caches the Class found by class$, so the ternary in the static block resolves it by name
     * only when the field is still null.
     */
    static Class class$com$ibm$itim$policy$GoverningEntitlementFinder;
    /**
     * Logger field declared for the aspect; the static block calls the aspect's inter-field
     * initializer for it.
     */
    public static PDLogger ajc$interField$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$__TRC;
    /**
     * Static join-point parts, one per method: 0 findGoverningEntitlements, 1
     * filterOutOfScopePolicies, 2 filterForPoliciesWithRequiredEntitlements, 3
     * filterForRequiredEntitlements, 4 isOthersPolicy, 5 maybeApplicableForPerson, 6
     * cloneEntitlement, 7 class$.
     */
    private static final JoinPoint.StaticPart ajc$tjp_0;
    private static final JoinPoint.StaticPart ajc$tjp_1;
    private static final JoinPoint.StaticPart ajc$tjp_2;
    private static final JoinPoint.StaticPart ajc$tjp_3;
    private static final JoinPoint.StaticPart ajc$tjp_4;
    private static final JoinPoint.StaticPart ajc$tjp_5;
    private static final JoinPoint.StaticPart ajc$tjp_6;
    private static final JoinPoint.StaticPart ajc$tjp_7;

    static{ 
        try {
            // The factory ties every static part built below to this class and its source file
            // name.
            Factory factory = new Factory("GoverningEntitlementFinder.java", Class.forName("com.ibm.itim.policy.GoverningEntitlementFinder"));
            ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("9-findGoverningEntitlements-com.ibm.itim.policy.GoverningEntitlementFinder-com.ibm.itim.dataservices.model.domain.ServiceEntity:com.ibm.itim.dataservices.model.domain.PersonEntity:java.util.Set:-serviceEntity:personEntity:policies:-com.ibm.itim.policy.PolicyAuthorityException:com.ibm.itim.dataservices.model.ModelIntegrityException:com.ibm.itim.dataservices.model.ModelCommunicationException:-java.util.Set-"), 66);
            ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("a-filterOutOfScopePolicies-com.ibm.itim.policy.GoverningEntitlementFinder-com.ibm.itim.dataservices.model.domain.ServiceEntity:java.util.Collection:-serviceEntity:policies:-com.ibm.itim.dataservices.model.ModelIntegrityException:com.ibm.itim.dataservices.model.ModelCommunicationException:-java.util.Set-"), 191);
            ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("9-filterForPoliciesWithRequiredEntitlements-com.ibm.itim.policy.GoverningEntitlementFinder-java.util.Collection:-policies:--java.util.Set-"), 225);
            ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("9-filterForRequiredEntitlements-com.ibm.itim.policy.GoverningEntitlementFinder-java.util.Collection:-entitlements:--java.util.Set-"), 250);
            ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("a-isOthersPolicy-com.ibm.itim.policy.GoverningEntitlementFinder-com.ibm.itim.dataservices.model.domain.Person:com.ibm.itim.dataservices.model.policy.ProvisioningPolicy:-person:policy:--boolean-"), 263);
            ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("a-maybeApplicableForPerson-com.ibm.itim.policy.GoverningEntitlementFinder-com.ibm.itim.dataservices.model.domain.Person:com.ibm.itim.dataservices.model.policy.ProvisioningPolicy:-person:policy:--boolean-"), 311);
            ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("a-cloneEntitlement-com.ibm.itim.policy.GoverningEntitlementFinder-com.ibm.itim.dataservices.model.policy.Entitlement:-input:--com.ibm.itim.dataservices.model.policy.Entitlement-"), 343);
            ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("8-class$-com.ibm.itim.policy.GoverningEntitlementFinder-java.lang.String:-x0:--java.lang.Class-"), 53);
            GoverningEntitlementFinderEntryExit.ajc$interFieldInit$com_ibm_itim_policy_GoverningEntitlementFinderEntryExit$com_ibm_itim_policy_GoverningEntitlementFinder$__TRC();
            // Computing CLASS_NAME goes through class$, which builds a join point from ajc$tjp_7
            // and calls the aspect, so all static parts above must already be assigned.
            CLASS_NAME  =(class$com$ibm$itim$policy$GoverningEntitlementFinder==null ? (class$com$ibm$itim$policy$GoverningEntitlementFinder=class$("com.ibm.itim.policy.GoverningEntitlementFinder")) : class$com$ibm$itim$policy$GoverningEntitlementFinder).getName();
            // Must follow CLASS_NAME, since the logger is looked up by that name.
            traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
            messageLogger = SystemLog.getInstance();
        } catch (Throwable undeclared) {
            // Any setup failure is rethrown unchanged. An Exception then surfaces as
            // ExceptionInInitializerError and an Error as itself, and later uses of the class fail
            // with NoClassDefFoundError.
            throw rethrow$(undeclared);
        }
    }

    // Rethrows the given throwable unchanged, without declaring checked exceptions.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is thrown as it is, checked or not. The
        // RuntimeException return type only lets callers write throw rethrow$(...).
        throw (T) thrown;
    }

}
