package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.Membership;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class will compare changes in a provisioning policy. It can calculate
 * the changes between two version of the policy, or calculate a new or deleted
 * policy.
 *
 */
class PolicyComparator {
    /** Trace logger used by PolicyComparatorEntryExit. */
    public static com.ibm.log.PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$__TRC = com.ibm.itim.logging.JLogUtil.getTraceLogger(PolicyComparator.class);

    private PolicyChanges                policyChanges       = null;

    private DistinguishedName            tenantDN            = null;

    private int                          policyAction        = -1;

    /**
     * Constructor
     * @param tenantDN - distinguished name of the tenant
     * @param policyAction - the action for this policy (modify, add, etc)
     */
    public PolicyComparator(DistinguishedName tenantDN, int policyAction) {
        policyChanges = new PolicyChanges();
        // The change type is fixed at construction. getChanges fills this single PolicyChanges
        // instance and returns it, so calling it again accumulates into the same object.
        policyChanges.setPolicyChangeType(policyAction);
        this.tenantDN = tenantDN;
        this.policyAction = policyAction;
    }

    public PolicyChanges getChanges(ProvisioningPolicy basePolicy,
            ProvisioningPolicy policyToCompare) throws PolicyAnalysisException {
        // Set the tenant DN associated with this policy.
        DistinguishedName policyDN;
        policyChanges.setTenantDN(tenantDN);

        // Policy actions: 0 - add, 1 - remove, 2 - modify, 3 - replace
        if (policyAction == IPolicyActions.ADD) {
            // Get the DN of the policy to compare and set it.
            policyDN = policyToCompare.getDistinguishedName();
            policyChanges.setPolicyDN(policyDN);
            calculatePolicyAddOrRemove(policyToCompare);
        } else if (policyAction == IPolicyActions.REMOVE) {
            // Get the DN of the base policy and set it.
            policyDN = basePolicy.getDistinguishedName();
            policyChanges.setPolicyDN(policyDN);
            calculatePolicyAddOrRemove(basePolicy);
        } else if (policyAction == IPolicyActions.MODIFY
                || policyAction == IPolicyActions.ENFORCE) {
            // Make sure they are both the same policy
            DistinguishedName policy1DN = basePolicy.getDistinguishedName();
            DistinguishedName policy2DN = policyToCompare
                    .getDistinguishedName();
            // Modify and replace are only meaningful for two versions of the same policy.
            // Differing DNs are rejected before any change is recorded. A null base DN would fail
            // here with a NullPointerException.
            if (!policy1DN.equals(policy2DN)) {
                throw new PolicyAnalysisException(
                        "com.ibm.itim.policy.dynanalysis.UNCOMPARABLE_POLICIES",
                        new Object[] { policy1DN, policy2DN }, null);
            }
            // Get the policy DN and set it
            policyChanges.setPolicyDN(policy1DN);
            calculatePolicyModify(basePolicy, policyToCompare);
        }

        return policyChanges;
    }

    private void calculatePolicyAddOrRemove(ProvisioningPolicy policy)
            throws PolicyAnalysisException {
        // Set general policy changes.
        policyChanges.setPolicyName(policy.getName());
        policyChanges.setPolicyDescription(policy.getDescription());
        policyChanges.setPolicyKeywords(policy.getKeywords());

        // Process all affected users - the memberships
        Collection memberships = policy.getMemberships();

        // Add or remove all of the members.
        Iterator iter = memberships.iterator();
        while (iter.hasNext()) {
            Membership membership = (Membership) iter.next();
            // policyAction is passed straight through as the membership action. Here it is only
            // ever 0 or 1, which processAffectedMembership reads as added or removed.
            processAffectedMembership(policyAction, membership);
        } // end look through memberships

        // Next, resolve all the entitlements - target is key
        // the different types are values.

        // Get the entitlements for the policy. They go to only one side
        // since we are adding or removing the entire policy.
        Collection entitlements = policy.getEntitlements();

        // Only one side gets the policy's entitlements. The other side stays null, and
        // resolveEntitlementChanges treats null as empty. As a result every entitlement lands in
        // the added set (action 0) or the removed set (action 1), and the modified and unchanged
        // sets stay empty.
        Collection oldEntitlements = null;
        Collection newEntitlements = null;
        if (policyAction == IPolicyActions.ADD) {
            // Set the new entitlements for display
            newEntitlements = entitlements;
        } else if (policyAction == IPolicyActions.REMOVE) {
            // Set the old entitlements for display
            oldEntitlements = entitlements;
        }

        Set[] resolvedEntitlements = resolveEntitlementChanges(oldEntitlements,
                newEntitlements);
        processAffectedEntitlements(resolvedEntitlements);

        long scope = policy.getScope();
        if (policyAction == IPolicyActions.ADD) {
            // If we are adding a policy, only the new scope is set.
            // The policy goes from disabled to enabled.
            policyChanges.setNewScope(scope);

            // State is coded 1 for enabled and 0 for disabled. An added policy moves 0 to 1 and a
            // removed policy moves 1 to 0, whatever its own enabled flag says.
            policyChanges.setOldState(PolicyChanges.INACTIVE);
            policyChanges.setNewState(PolicyChanges.ACTIVE);
        } else if (policyAction == IPolicyActions.REMOVE) {
            // If we are removing a policy, its current scope is
            // recorded as the old scope. The policy goes from
            // enabled to disabled.
            policyChanges.setOldScope(scope);

            policyChanges.setOldState(PolicyChanges.ACTIVE);
            policyChanges.setNewState(PolicyChanges.INACTIVE);
        }

        // Set the priority
        long priority = policy.getPriority();
        // On add or remove the old and new priority are both set to the policy's priority, so the
        // priority is reported as unchanged.
        policyChanges.setOldPriority(priority);
        policyChanges.setNewPriority(priority);
    }

    private void calculatePolicyModify(ProvisioningPolicy basePolicy,
            ProvisioningPolicy policyToCompare) throws PolicyAnalysisException {
        // Get some of the general policy changes that we can figure out
        // simply by looking at the new policy
        policyChanges.setPolicyName(policyToCompare.getName());
        policyChanges.setPolicyDescription(policyToCompare.getDescription());
        policyChanges.setPolicyKeywords(policyToCompare.getKeywords());

        // Process all affected users - the memberships
        // and figure out if memberships were changed and add
        // the changes to the appropriate list members
        // First get the old memberships
        Collection oldMemberships = basePolicy.getMemberships();
        // Next, get the new memberships
        Collection newMemberships = policyToCompare.getMemberships();

        // Get the old entitlements and new and figure
        // out what changed.
        Collection oldEntitlements = basePolicy.getEntitlements();
        Collection newEntitlements = policyToCompare.getEntitlements();

        // Resolve all the changes between the new and old memberships
        // index 0 - addedMemberships, index1 - removedMemberships
        // index 2 - unchangedMemberships
        Set[] resolvedMemberships = resolveMembershipChanges(oldMemberships,
                newMemberships);

        // The result sets are indexed by position: 0 added, 1 removed, 2 unchanged, as built by
        // resolveMembershipChanges. Reordering that array changes which memberships are reported
        // as added or removed.
        Iterator iter = resolvedMemberships[0].iterator();
        Membership membership;
        // First, add the added members.
        while (iter.hasNext()) {
            membership = (Membership) iter.next();
            processAffectedMembership(IPolicyActions.ADD, membership);
        }

        // Next, remove the removed members.
        iter = resolvedMemberships[1].iterator();
        while (iter.hasNext()) {
            membership = (Membership) iter.next();
            processAffectedMembership(IPolicyActions.REMOVE,
                    membership);
        }

        // Next, determine the resolution between the "unchanged" membership
        // and what the action on the policy is. If we are just replacing
        // the policy, we just add the memberships to the list.
        // If we are modifying the policy, we leave them as unchanged.
        iter = resolvedMemberships[2].iterator();
        while (iter.hasNext()) {
            membership = (Membership) iter.next();
            // With action 2 the memberships present on both sides are reported as unchanged (-1).
            // With action 3 they are reported as added (0), so a replace lists every current
            // membership as added. Any other action drops them.
            if (policyAction == IPolicyActions.MODIFY) {
                // Have membership type unchanged
                processAffectedMembership(IPolicyActions.UNCHANGED,
                        membership);
            } else if (policyAction == IPolicyActions.ENFORCE) {
                // Replacing the policy - we can just infer that everything
                // is an add - old stuff will not be 'replaced' anyway.
                processAffectedMembership(IPolicyActions.ADD,
                        membership);
            }
        }

        // Next, resolve all the entitlements - target is key
        // the different types are values.
        Set[] resolvedEntitlements = resolveEntitlementChanges(oldEntitlements,
                newEntitlements);
        processAffectedEntitlements(resolvedEntitlements);

        // Update the policy only if there is a change
        long oldScope = basePolicy.getScope();
        long newScope = policyToCompare.getScope();

        // Scope and state are written only when they differ. Otherwise PolicyChanges keeps
        // whatever value it already holds. Priority, in contrast, is always written.
        if (oldScope != newScope) {
            // Set the old scope
            policyChanges.setOldScope(oldScope);
            // Set the new scope
            policyChanges.setNewScope(newScope);
        }

        boolean oldState = basePolicy.isEnabled();
        boolean newState = policyToCompare.isEnabled();
        if (oldState != newState) {
            // Only update the new state/old state if the state is changing.
            // 1 - enabled, 0 - disabled
            policyChanges
                    .setOldState((newState == true) ? 0
                            : 1);

            // Set the new state.
            policyChanges
                    .setNewState((newState == true) ? 1
                            : 0);
        }

        long oldPriority = basePolicy.getPriority();
        long newPriority = policyToCompare.getPriority();

        // Set the old priority and new priority
        policyChanges.setOldPriority(oldPriority);
        policyChanges.setNewPriority(newPriority);
    }

    private void processAffectedMembership(int membershipAction,
            Membership membership) {
        // First determine what kind of membership it is and if it is being
        // added (0), removed (1) or left unchanged (-1).
        // Then update the appropriate changes.
        long membershipType = membership.getMembershipType();
        String membershipName = membership.getMembershipName();
        // Membership types 2 (all people), 3 (role) and 4 (other) are the only ones handled; any
        // other type is silently ignored. The same holds for any action other than 0, 1 or -1.
        if (membershipType == Membership.TYPE_ORGANIZATIONAL_ROLE) {
            // Role membership
            DistinguishedName roleDN = new DistinguishedName(membershipName);
            if (membershipAction == IPolicyActions.ADD) {
                // Add to list of added roles
                policyChanges.addedRole(roleDN);
            } else if (membershipAction == IPolicyActions.REMOVE) {
                // Add to list of removed roles
                policyChanges.removedRole(roleDN);
            } else if (membershipAction == IPolicyActions.UNCHANGED) {
                policyChanges.unchangedRole(roleDN);
            }
        } else if (membershipType == Membership.TYPE_ALL_PERSONS) {
            // All people membership
            if (membershipAction == IPolicyActions.ADD) {
                // Mark that all people was added
                policyChanges.addedAllPeople(true);
            } else if (membershipAction == IPolicyActions.REMOVE) {
                // Mark that all people was removed
                policyChanges.removedAllPeople(true);
            } else if (membershipAction == IPolicyActions.UNCHANGED) {
                policyChanges.setUnchangedAllPeopleMembership(true);
            }
        } else if (membershipType == Membership.TYPE_OTHER_PERSONS) {
            // Other membership
            if (membershipAction == IPolicyActions.ADD) {
                // Mark that other category was added
                policyChanges.addedOthers(true);
            } else if (membershipAction == IPolicyActions.REMOVE) {
                // Mark that other category was removed
                policyChanges.removedOthers(true);
            } else if (membershipAction == IPolicyActions.UNCHANGED) {
                // Mark that other category unchanged
                policyChanges.setUnchangedOthersMembership(true);
            }
        }
    }

    private void processAffectedEntitlements(Set[] resolvedEntitlements) {
        // Target types: 0 - service type, 1 - service instance,
        // 2 - all services, 3 - service selection

        // Determine which list this entitlements falls into
        Iterator iter = resolvedEntitlements[0].iterator();
        // First add the added entitlements.
        while (iter.hasNext()) {
            Entitlement entitlement = (Entitlement) iter.next();
            long entitlementType = entitlement.getType();
            ServiceTarget serviceTarget = entitlement.getTarget();
            long targetType = serviceTarget.getTargetType();

            // Target types 0 to 3 map to service type, service instance, all services and
            // selection lists. Any other target type is dropped without notice.
            if (targetType == ServiceTarget.TYPE_ALL) {
                // Update the all services entitlement list.
                policyChanges.addedAllServices(entitlement);
            } else if (targetType == ServiceTarget.TYPE_SERVICE_TYPE) {
                // Update the service type entitlement list.
                policyChanges.addedServiceTypeEntitlement(entitlement);
            } else if (targetType == ServiceTarget.TYPE_SERVICE_NAME) {
                // Update the service instance entitlement list
                policyChanges.addedServiceInstanceEntitlement(entitlement);
            } else if (targetType == ServiceTarget.TYPE_HOST_SELECTION_POLICY) {
                // Update the selection entitlement list.
                policyChanges.addedServiceSelectionEntitlement(entitlement);
            }
        }

        // Next, add all the removed entitlements.
        iter = resolvedEntitlements[1].iterator();
        while (iter.hasNext()) {
            Entitlement entitlement = (Entitlement) iter.next();
            long entitlementType = entitlement.getType();
            ServiceTarget serviceTarget = entitlement.getTarget();

            long targetType = serviceTarget.getTargetType();

            if (targetType == ServiceTarget.TYPE_ALL) {
                // Update the all services entitlement list.
                policyChanges.removedAllServices(entitlement);
            } else if (targetType == ServiceTarget.TYPE_SERVICE_TYPE) {
                // Update the service type entitlement list.
                policyChanges.removedServiceTypeEntitlement(entitlement);
            } else if (targetType == ServiceTarget.TYPE_SERVICE_NAME) {
                // Update the service instance entitlement list
                policyChanges.removedServiceInstanceEntitlement(entitlement);
            } else if (targetType == ServiceTarget.TYPE_HOST_SELECTION_POLICY) {
                // Update the selection entitlement list.
                policyChanges.removedServiceSelectionEntitlement(entitlement);
            }
        }

        // Next, add all the modified entitlement changes.
        // They have already been calculated so we can just insert them
        // into the list.
        iter = resolvedEntitlements[2].iterator();
        while (iter.hasNext()) {
            EntitlementChanges entitlementChanges = (EntitlementChanges) iter
                    .next();
            long entitlementType = entitlementChanges.getNewEntitlementType();
            ServiceTarget serviceTarget = entitlementChanges.getTarget();
            long targetType = serviceTarget.getTargetType();

            // A modified entitlement is recorded alike for every target type, so a modified
            // all-services entitlement goes in with the service type ones.
            if (targetType == ServiceTarget.TYPE_SERVICE_TYPE
                    || targetType == ServiceTarget.TYPE_ALL) {
                // Update the service type entitlement list.
                policyChanges.modifiedServiceTypeEntitlement(entitlementChanges);
            } else if (targetType == ServiceTarget.TYPE_SERVICE_NAME) {
                // Update the service instance entitlement list
                policyChanges
                        .modifiedServiceInstanceEntitlement(entitlementChanges);
            } else if (targetType == ServiceTarget.TYPE_HOST_SELECTION_POLICY) {
                // Update the selection entitlement list.
                policyChanges
                        .modifiedServiceSelectionEntitlement(entitlementChanges);
            }
        }

        // Next, handle the unchanged entitlements. If we are modifying the
        // policy, then we will list them as unchanged; if we are replacing
        // it, add them to the appropriate added lists. If the policy was
        // added, then the lists should be empty before we even get here.
        iter = resolvedEntitlements[3].iterator();
        while (iter.hasNext()) {
            Entitlement entitlement = (Entitlement) iter.next();
            long entitlementType = entitlement.getType();
            ServiceTarget serviceTarget = entitlement.getTarget();
            long targetType = serviceTarget.getTargetType();

            // Unchanged entitlements follow the same rule as memberships: action 2 lists them as
            // unchanged, and action 3 lists them as added.
            if (policyAction == IPolicyActions.MODIFY) {
                // Add to the old listings that entitlements remain
                // unchanged.
                if (targetType == ServiceTarget.TYPE_ALL) {
                    // Update the all services entitlement list.
                    policyChanges.unchangedAllServicesEntitlements(entitlement);
                } else if (targetType == ServiceTarget.TYPE_SERVICE_TYPE) {
                    // Update the service type entitlement list.
                    policyChanges.unchangedServiceTypeEntitlement(entitlement);
                } else if (targetType == ServiceTarget.TYPE_SERVICE_NAME) {
                    // Update the service instance entitlement list
                    policyChanges
                            .unchangedServiceInstanceEntitlement(entitlement);
                } else if (targetType == ServiceTarget.TYPE_HOST_SELECTION_POLICY) {
                    // Update the selection entitlement list.
                    policyChanges
                            .unchangedServiceSelectionEntitlement(entitlement);
                }
            } else if (policyAction == IPolicyActions.ENFORCE) {
                if (targetType == ServiceTarget.TYPE_ALL) {
                    // Update the all services entitlement list.
                    policyChanges.addedAllServices(entitlement);
                } else if (targetType == ServiceTarget.TYPE_SERVICE_TYPE) {
                    // Update the service type entitlement list.
                    policyChanges.addedServiceTypeEntitlement(entitlement);
                } else if (targetType == ServiceTarget.TYPE_SERVICE_NAME) {
                    // Update the service instance entitlement list
                    policyChanges.addedServiceInstanceEntitlement(entitlement);
                } else if (targetType == ServiceTarget.TYPE_HOST_SELECTION_POLICY) {
                    // Update the selection entitlement list.
                    policyChanges.addedServiceSelectionEntitlement(entitlement);
                }
            }
        }
    }

    private Set[] resolveMembershipChanges(Collection oldMemberships,
            Collection newMemberships) {
        // To make things easier, we will put all the collections into sets.
        // First, get a set of the old memberships
        Set oldSet = new HashSet(oldMemberships);

        // Next, get a set of the new memberships
        Set newSet = new HashSet(newMemberships);

        // Iterate through the old memberships and find whatever is in that old
        // set but not new to be deleted and anything that is in new.
        Iterator oldIter = oldSet.iterator();

        // Get an iterator of the newSet
        Iterator newIter = newSet.iterator();

        // First addedMemberships
        Set addedMemeberships = new HashSet(newMemberships.size());
        // Next, removed memeberships
        Set removedMemeberships = new HashSet(oldMemberships.size());
        // Next, unchanged memerberships - here, unchanged doesn't mean that the
        // members of the membership didn't change, it means that the object
        // stayed the same - new and old had the same memeberships.
        Set unchangedMemberships = new HashSet(newMemberships.size()
                + oldMemberships.size());

        Membership membership;
        // Iterate through list of old memberships and see if
        // they are in the new membership list. If not, then they
        // were removed.
        while (oldIter.hasNext()) {
            membership = (Membership) oldIter.next();
            // if the old membership is not in the new list
            // then it was deleted
            if (!newSet.contains(membership)) {
                // add to removed list
                removedMemeberships.add(membership);
            } else {
                unchangedMemberships.add(membership);
            }
        }

        // Iterate through the new membership list and see if the
        // are in the old membership list. If not, they were added.
        // If it is in there as well, then they are unchanged and already
        // in the unchanged memberships list
        while (newIter.hasNext()) {
            membership = (Membership) newIter.next();
            // If the new membership is not in the old list
            // then it was added.
            if (!oldSet.contains(membership)) {
                // add to the added membership list
                addedMemeberships.add(membership);
            } else {
                // A membership present on both sides is added to the unchanged set by both loops.
                // Because it is a set, the second add has no effect.
                unchangedMemberships.add(membership);
            }
        }

        // Save all of the resolved memberships into an array
        // for easy retrieval.
        // added memberships is 0, removed is 1 and unchanged is 2.
        Set[] resolvedMemberships = new Set[] { addedMemeberships,
                removedMemeberships, unchangedMemberships, };
        return resolvedMemberships;
    }

    private Set[] resolveEntitlementChanges(Collection oldEntitlements,
            Collection newEntitlements) throws PolicyAnalysisException {
        // Keep a hash set to store the the different
        // values that we determine. The policyChanges are
        // stored base on their type:
        // 0 - addedEntitlements
        // 1 - removedEntitlements
        // 2 - modifiedEntitlements
        // 3 - unchangedEntitlements

        // For the entitlements in place, we are going to have to rely on hash
        // maps so we can use a key to compare the two entitlements.

        Map oldSet = null;
        Map newSet = null;

        Iterator iter;
        Entitlement ent;
        ServiceTarget target;

        // A missing collection of entitlements is treated as empty.
        if (oldEntitlements == null) {
            oldSet = new HashMap(0);
        } else {
            iter = oldEntitlements.iterator();
            // Iterate through the old set
            oldSet = new HashMap(oldEntitlements.size());
            while (iter.hasNext()) {
                // Entitlements are keyed by their service target, so two entitlements in one
                // collection with an equal target collapse to one entry, and the last one iterated
                // wins.
                ent = (Entitlement) iter.next();
                target = ent.getTarget();
                oldSet.put(target, ent);
            }
        }

        if (newEntitlements == null) {
            newSet = new HashMap(0);
        } else {
            iter = newEntitlements.iterator();
            // Iterate through the new set
            newSet = new HashMap(newEntitlements.size());
            while (iter.hasNext()) {
                ent = (Entitlement) iter.next();
                target = ent.getTarget();
                newSet.put(target, ent);
            }
        }

        // We will have changes base on the following categories:
        // 1. Added 2. Removed 3. Modified
        // 4. - unchanged

        // Create the hash sets to store the entitlement for now.
        Set addedEntitlements = new HashSet(newSet.size());
        Set removedEntitlements = new HashSet(oldSet.size());
        Set modifiedEntitlements = new HashSet(newSet.size());
        Set unchangedEntitlements = new HashSet(newSet.size());

        Iterator oldIter = oldSet.keySet().iterator();
        // Step 1: Iterate through the old entitlements
        // If the entitlement is not in the new entitlements, it was removed.
        // If the entitlement is in the new entitlement, then the policy was
        // either modified or is unchanged.
        while (oldIter.hasNext()) {
            ServiceTarget target1 = (ServiceTarget) oldIter.next();

            // Since we are iterating through the old set,
            // and the key will always be the same, if the entitlement with that
            // target does not exist in the new set, it is removed.
            Entitlement oldEnt = (Entitlement) oldSet.get(target1);
            Entitlement newEnt = (Entitlement) newSet.get(target1);
            // A target found in both maps is never reported as removed or added; it goes only to
            // modified or unchanged, depending on whether EntitlementComparator returns changes.
            if (newEnt == null) {
                // Add to removed entitlements
                removedEntitlements.add(oldEnt);
            } else {
                // The entitlement is in the new set, but is it a modification?
                EntitlementComparator comparator = new EntitlementComparator();
                EntitlementChanges entitlementChanges = comparator.getChanges(
                        oldEnt, newEnt);
                // A null result from the comparator means the two entitlements do not differ; the
                // new entitlement is then recorded as unchanged, not the old one.
                if (entitlementChanges != null) {
                    // There are some entitlement changes that are different
                    modifiedEntitlements.add(entitlementChanges);
                } else {
                    // Add the new entitlement if it is unchanged.
                    unchangedEntitlements.add(newEnt);
                }
            }
        } // end iterating through the old entitlements looking for removed
          // and modified entitlements

        Iterator newIter = newSet.keySet().iterator();
        // Step 2: Iterate through the new entitlements
        // If the entitlement is not in the old entitlements, it was added.
        while (newIter.hasNext()) {
            ServiceTarget target1 = (ServiceTarget) newIter.next();

            // Since we are iterating through the new set,
            // and the key will always be the same, if the entitlement with that
            // target does not exist in the old set, it is added.
            Entitlement oldEnt = (Entitlement) oldSet.get(target1);
            Entitlement newEnt = (Entitlement) newSet.get(target1);
            if (oldEnt == null) {
                addedEntitlements.add(newEnt);
            }
        }

        // All of the entitlements have been resolved.
        Set[] resolvedEntitlements = new Set[] { addedEntitlements,
                removedEntitlements, modifiedEntitlements, unchangedEntitlements };
        return resolvedEntitlements;
    }

}
