package com.ibm.itim.policy;

import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.HostedService;
import com.ibm.itim.dataservices.model.domain.OrganizationEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.policy.ScopedPolicy;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * This is a class that consolidates code required by the default {@link ScopedPolicyAuthority}
 * implementations.  Its primary purpose is to search for governing policies.
 *
 */
public class ScopedPolicySearch {
    /** Trace logger used by ScopedPolicySearchEntryExit. */
    public static PDLogger ajc$interField$com_ibm_itim_policy_ScopedPolicySearchEntryExit$__TRC = JLogUtil.getTraceLogger(ScopedPolicySearch.class);

    private static final String CLASS_NAME = ScopedPolicySearch.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ScopedPolicySearch.class);

    private OrganizationalContainerEntity m_searchBaseEnt = null;
    private Object m_searchObject = null;
    private Object[] m_searchMethodArgs = null;
    private Method m_searchMethod = null;
    private CompoundDN m_compoundDN = null;

    /**
     * This constructor intializes all search information required to perform searches.
     * @param searchBaseEnt The base to search up the tree from.
     * @param searchObject The object that the search method will be invoked on.
     * @param searchMethodName The name of the method to invoke.
     * @param searchMethodArgs The arguments to pass to the method.
     * @throws PolicyAuthorityException Error retrieving search parameters/information.
     */
    ScopedPolicySearch(DirectoryObjectEntity searchBaseEnt, Object searchObject, String searchMethodName, Object[] searchMethodArgs) throws PolicyAuthorityException {
        //If a base container entity was passed in, use that as the base to search from.
        //If any other type of directory entity was passed in, get its parent and search from there.
        try {
            if (!(searchBaseEnt instanceof OrganizationalContainerEntity)){
                // A non-container entity is searched from its parent, which is assumed to be a
                // container; if it is not, the cast fails.
                m_searchBaseEnt = (OrganizationalContainerEntity)searchBaseEnt.getParent();
            } else {
                m_searchBaseEnt = (OrganizationalContainerEntity)searchBaseEnt;
            }
        } catch (ModelCommunicationException mce) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "ScopedPolicySearch", mce,
                "Error looking for parent " + mce.getMessage());
            throw new PolicyAuthorityException("com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR", new Object[] {mce.getMessage()}, mce);
        } catch (ModelIntegrityException onfe) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "ScopedPolicySearch", onfe,
                "Error looking for parent " + onfe.getMessage());
            throw new PolicyAuthorityException("com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR", new Object[] {onfe.getMessage()}, onfe);
        }

        m_searchObject = searchObject;
        m_searchMethodArgs = searchMethodArgs;

        //Create the array of classes for the method arguments
        Class searchClass = searchObject.getClass();
        int argLength = m_searchMethodArgs.length;
        Class[] classArray = new Class[argLength];
        // Every argument must be non-null, because its runtime class is read. The CompoundDN
        // argument is kept so that findGoverningPolicies can rewrite its container slot at each
        // level.
        for (int i=0; i<argLength; i++){
            Object obj = m_searchMethodArgs[i];
            classArray[i] = obj.getClass();
            if (obj instanceof CompoundDN){
                m_compoundDN = (CompoundDN)obj;
            } else if (obj instanceof HostedService) {
                // getDeclaredMethod needs the exact declared parameter types. A HostedService
                // argument is therefore matched as Service, while every other argument must be of
                // exactly the declared class.
                classArray[i] = Service.class;
            }
        }

        //Get the search method instance for the searchClass
        try {
            // Only methods declared directly on the search object's class are found, not inherited
            // ones.
            m_searchMethod = searchClass.getDeclaredMethod(searchMethodName, classArray);
        } catch (SecurityException se) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "ScopedPolicySearch", se,
                "Error looking up search method: " + se.getMessage());
            throw new PolicyAuthorityException("com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR", new Object[] {se.getMessage()}, se);
        } catch (NoSuchMethodException nsme) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "ScopedPolicySearch", nsme,
                "Error looking up search method " + nsme.getMessage());
            throw new PolicyAuthorityException("com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR", new Object[] {nsme.getMessage()}, nsme);
        }
    }

    /**
     * Preforms a search for a governing policy by starting at the Organizational Container pased in to the constructor.
     * Moving up the tree until a governing policy is found. The policies found at the first level that has any are returned.
     * @return A collection of the governing policy entities found.
     * @throws PolicyNotFoundException If no scoped policy can be found.
     * @throws PolicyAuthorityException Processing error while searching for a policy.
     */
    Collection findGoverningPoliciesByProximityToTarget() throws PolicyNotFoundException, PolicyAuthorityException {
        Collection govPolicies = new ArrayList();
        // Stop at the nearest level that yields any policy.
        findGoverningPolicies(m_searchBaseEnt, govPolicies, true, true);
        // An empty result is never returned; the caller gets PolicyNotFoundException instead.
        if (govPolicies.size() == 0) { //Indicate the a policy couldn't be found by throwing and exception
            throw new PolicyNotFoundException("Governing policy couldn't be found.", null);
        }
        return govPolicies;
    }

    /**
     * Preforms a search for a governing policy by starting at the Organizational Container pased in to the constructor.
     * Moving up the whole tree. All policies found that have the target entity in scope are returned.
     * @return A collection of the governing policy entities found.
     * @throws PolicyNotFoundException If no scoped policy can be found.
     * @throws PolicyAuthorityException Processing error while searching for a policy.
     */
    Collection findGoverningPoliciesWithTargetInScope() throws PolicyNotFoundException, PolicyAuthorityException {
        Collection govPolicies = new ArrayList();
        // Collect from the whole chain up to the top, keeping only subtree-scoped policies above
        // the starting level.
        findGoverningPolicies(m_searchBaseEnt, govPolicies, false, true);
        if (govPolicies.size() == 0) { //Indicate the a policy couldn't be found by throwing and exception
            throw new PolicyNotFoundException("Governing policy couldn't be found.", null);
        }
        return govPolicies;
    }

    /**
     * Searches up the directory tree for a governing policy.
     * @param searchLevel The search level to search at. Should be called at a level successively higher than the
     * target entity in the containment hierarchy
     * @param bReturnOnFirstFound This boolean indicates returning the first found governing policy.
     * If TRUE, then the search stops at the first level where a governing policy is found.
     * If FALSE, then the search continues up the tree and all governing policies found are collected.
     * @param bSingleScopeGoverns This parameter indicates how to process sub-tree scoped policies. If true
     * scoped policies of any scope are collected. If it's false, only scoped policies with
     * a sub-tree scope are collected.
     * @return 'true' once the search has completed.
     * @throws PolicyAuthorityException Processing error while searching for a policy.
     */
    private boolean findGoverningPolicies(OrganizationalContainerEntity searchLevel,
                                          Collection govPolicies,
                                          boolean bReturnOnFirstFound,
                                          boolean bSingleScopeGoverns
                                          )
                                          throws PolicyNotFoundException, PolicyAuthorityException {
        boolean found = false;
        try {
            OrganizationalContainerEntity searchBaseParent = searchLevel;

            if (!(searchBaseParent instanceof OrganizationEntity)){
                // A size of 3 means tenant, organization and container. Slot 2 is overwritten with
                // this level's DN so the reflective search runs against the current container.
                // This works because m_compoundDN is the same object held in m_searchMethodArgs.
                if (m_compoundDN.size() == 3){
                    m_compoundDN.replace(2, searchBaseParent.getDistinguishedName());
                }
            } else {
                // At the organization level the container slot is dropped, leaving [tenant,
                // organization]. After that the size is 2, so neither branch changes the DN again
                // on any higher level.
                if (m_compoundDN.size() == 3){
                     m_compoundDN.remove(2);
                }
            }

            do {
                Collection policies = new ArrayList(1);
                SearchResults sr = null;
                try {
                    sr = (SearchResults)m_searchMethod.invoke(m_searchObject, m_searchMethodArgs);
                    policies = sr.toCollection();
                } catch(InvocationTargetException ite) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findGoverningPolicies", ite);
                    Throwable th = ite.getTargetException();
                    if (th != null){
                        // A missing object at this level counts as "no policies here", and the
                        // search moves on to the parent.
                        if (th instanceof ObjectNotFoundException){
                            //Do nothing. No policies are collected at this level.
                        } else {
                            // Any other target failure is rethrown and then wrapped by the outer
                            // catch.
                            throw th;
                        }
                    }
                } catch(IllegalAccessException iae) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findGoverningPolicies", iae,
                        "Error invoking search method: " + iae.getMessage());
                    throw new PolicyAuthorityException("com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR", new Object[] {iae.getMessage()}, iae);
                } catch(IllegalArgumentException iarge) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findGoverningPolicies", iarge,
                        "Error invoking search method: " + iarge.getMessage());
                    throw new PolicyAuthorityException("com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR", new Object[] {iarge.getMessage()}, iarge);
                } finally {
                    // The results are closed whether or not the search succeeded.
                    if (sr != null)
                        sr.close();
                }

                if (policies != null){
                    Iterator iter = policies.iterator();
                    while (iter.hasNext()) {
                        DirectoryObjectEntity dirEntity = (DirectoryObjectEntity)iter.next();
                        ScopedPolicy policy = (ScopedPolicy)dirEntity.getDirectoryObject();
                        int scope = policy.getScope();

                        // At the starting level a policy of any scope governs, so nothing is
                        // filtered.
                        if (bSingleScopeGoverns) {
                            govPolicies.add(dirEntity);
                        } else {
                            if (scope == ScopedPolicy.SUBTREE_SCOPE) {
                                    govPolicies.add(dirEntity);
                            }
                         }
                    } //end while
                    // Leaving the loop here skips the recursive call, so no higher level is
                    // searched once a level has produced a policy.
                    if (bReturnOnFirstFound && govPolicies.size() > 0){
                        break;
                    }
                }

                // The parent is taken from searchLevel, the level just searched, and passed to the
                // recursive call.
                searchBaseParent = getContainerParent(searchLevel);

                // A null parent means the top of the tree has been reached, so the search ends
                // without error.
                if (searchBaseParent == null){
                    found = true;
                    break;
                }

            } while (!findGoverningPolicies(searchBaseParent, govPolicies, bReturnOnFirstFound, false));
            found = true;
        } catch (Throwable th){
            String msg = "Error searching for governing policies: "
                         + "\n\tSearch Class:" + m_searchObject
                         + "\n\tSearch Method:" + m_searchMethod
                         + "\n\tSearch Method Arguments: " + m_searchMethodArgs;
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findGoverningPolicies", th, msg);
            throw new PolicyAuthorityException("com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR", new Object[] {msg}, th);
        }
        return found;
    }

   /**
    * Retrieves the parent of a container entity.
    * @param searchLevel The container entity.
    * @return the parent of the container entity, or null if the parent is the directory system.
    * @throws PolicyAuthorityException
    */
   public static OrganizationalContainerEntity getContainerParent(OrganizationalContainerEntity searchLevel) throws PolicyAuthorityException {
       DirectoryObjectEntity searchBaseParent = null;
       try {
          searchBaseParent = searchLevel.getParent();
           // The directory system is treated as having no parent container, which is what ends the
           // upward walk.
           if (searchBaseParent instanceof DirectorySystemEntity) {
               searchBaseParent = null;
           }
       } catch (ModelIntegrityException mie){
           String msg = "Parent not found for: " + searchLevel.getDistinguishedName();
           traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getContainerParent", mie, msg);
           throw new PolicyAuthorityException("com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR", new Object[] {msg}, mie);
       } catch (ModelCommunicationException mce){
           traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getContainerParent", mce);
           throw new PolicyAuthorityException("com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR", new Object[] {mce.getMessage()}, mce);
       }
       return (OrganizationalContainerEntity)searchBaseParent;
   }

   /**
    * Creates a {@link CompoundDN} object for a directory entity.
    * Includes distinguished names for the containing tenant and organization.
    * @param dirEnt The {@link DirectoryObjectEntity} to create the compound dn for.
    * @return A new {@link CompoundDN} containing the distinguished name of the tenant, organization, (and parent if the
    * directory entity being looked at isn't the parent).
    * @throws PolicyAuthorityException Error retrieving tenant or organization.
    */
    static CompoundDN createCompoundDN(DirectoryObjectEntity dirEnt) throws PolicyAuthorityException {
        CompoundDN cdn = new CompoundDN();
        try {
            NamingAuthority na = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
            DistinguishedName orgDN = na.getOrganizationDN(dirEnt.getDistinguishedName());
            DistinguishedName tenantDN = na.getTenantDN(orgDN);
            cdn.append(tenantDN);
            cdn.append(orgDN);
            DistinguishedName entDN = null;
            // A non-container is represented by the container that holds it.
            if (!(dirEnt instanceof OrganizationalContainerEntity))
                entDN = dirEnt.getParentDN();
            else
                entDN = dirEnt.getDistinguishedName();
            // The organization DN is not repeated. An entity directly in the organization gives
            // [tenant, org]; one inside a sub-container gives [tenant, org, container], which is
            // the size-3 form findGoverningPolicies rewrites.
            if (!entDN.equals(orgDN))
                cdn.append(entDN);
        } catch (ModelCommunicationException mce){
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createCompoundDN", mce);
            throw new PolicyAuthorityException("com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR", new Object[] {mce.getMessage()}, mce);
        } catch (ModelIntegrityException mie){
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createCompoundDN", mie);
            throw new PolicyAuthorityException("com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR", new Object[] {mie.getMessage()}, mie);
        }
        return cdn;
    }
}
