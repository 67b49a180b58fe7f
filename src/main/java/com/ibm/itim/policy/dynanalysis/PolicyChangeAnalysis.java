package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicySearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.partition.IPartitionDataProvider;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.Serializable;
import java.util.Set;

/**
 *
 * This class is used for collecting changes in the provisioning policy structure for the policy change.
 * It collects all the basic member if a policy is created or deleted.
 * It uses the PolicyComparator for finding the changes in the policy structure for a modify operation.
 * After collecting the changes, it gets/builds the Iterator for the affected people.
 */

class PolicyChangeAnalysis implements IPolicyActions, IPolicyAnalysisReason, Serializable {
    /** Trace logger used by PolicyChangeAnalysisEntryExit. */
    public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_PolicyChangeAnalysisEntryExit$__TRC = JLogUtil.getTraceLogger(PolicyChangeAnalysis.class);


    private static final String CLASS_NAME = PolicyChangeAnalysis.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

    /*
     * Private data members
     */
	private ProvisioningPolicy m_policy = null; // The policy that has been modified
	/**
	 * A compound DN whose first element is the tenant.
	 */
	private CompoundDN m_policyContainer = null;
	private int m_action = -1; // Whether the policy is Created, Deleted or Modifies...
	private PolicyChanges m_policyChanges = null; // The delta is policy
	/**
	 * Set only by the event constructor. With the no-arg constructor it stays -1.
	 */
	private int m_context = -1; // The data component context ...

	
	/**
	 * The zero arg constructor
	 */
    public PolicyChangeAnalysis() {
        super();
    }
	
    /**
     * Constructor to get all the data from the Policy Change Event 
     * @param a_event PolicyChangeEvent
     * @param a_context int the policytype
     */
	public PolicyChangeAnalysis (PolicyChangeEvent a_event, int a_context) throws PolicyAnalysisException {
		super();
		m_policy = a_event.getPolicy();
		m_policyContainer = a_event.getPolicyContainer();
		m_action = a_event.getAction();
		m_context = a_context;
	}
		
	/***
	 * 1) gets the tenant DN if multi-tenancy...
	 * 2) Looks for previous version of the policy to be modified ....
	 * 3) Creates the PolicyComparartor for finding out the changes as an object ....
	 */
	public void initialize()
	  throws PolicyAnalysisException
	{

		// The first element of the container's compound DN is taken as the tenant and is handed to
		// every comparator. An empty container DN fails here before any action is handled.
		DistinguishedName tenantCDN = m_policyContainer.get(0); //this is the tenant for the policy container in multi-tenancy...

		// Look for the previous version of the policy ....
		// actions: 0 = create, 1 = delete, 2 = modify, 3 = password policy modify
		if (m_action == 2 || m_action == 3)
		{
			// The lookup reads the policy as stored now under the event policy's DN. A missing
			// entry or a directory failure ends the analysis with a PolicyAnalysisException.
			ProvisioningPolicy previousPolicy = lookupChangedPolicy(); // Exception if not found ...
			// For a password policy change the changes are analysed even if the
			// stored policy and the event policy are the same.
			if ((m_action != 3) && (previousPolicy.equals(m_policy)))
			{
				// Leaving here keeps m_policyChanges null, so areChangesSignificant reports false
				// for an unchanged policy and the container CDN below is never set.
				return; // Return since no change in the previous policy and current policy 
            }
            
			ProvisioningPolicy prevPolicy = null;
			ProvisioningPolicy newPolicy = null;

			// The context decides which side of the comparison the stored policy sits on, so the
			// delta always runs from the older policy to the newer one.
			if (m_context == IPolicyAnalysisContext.ENFORCEMENT) // the event carries the old policy, the looked-up one is the new version
			{
				prevPolicy = m_policy;
				newPolicy = previousPolicy;
			}
			else if(m_context == IPolicyAnalysisContext.SIMULATION)
			{
				prevPolicy = previousPolicy;
				newPolicy = m_policy; 
			}
			// Find out the delta in the policies.....            
			PolicyComparator comparator = new PolicyComparator(tenantCDN, m_action);
			m_policyChanges = comparator.getChanges(prevPolicy, newPolicy);
		} 
		else if (m_action == 0) 
		{
			PolicyComparator comparator = new PolicyComparator(tenantCDN, m_action);
			// On create there is no earlier policy, so the whole new policy is the delta.
			m_policyChanges = comparator.getChanges(null, m_policy);
		}
		else if (m_action == 1) 
		{
			PolicyComparator comparator = new PolicyComparator(tenantCDN, m_action);
			// On delete there is no later policy, so the whole removed policy is the delta.
			m_policyChanges = comparator.getChanges(m_policy, null);
		}
		// The container is attached after every branch so the delta carries the scope that the
		// iterators search in.
		m_policyChanges.setPolicyContainerCDN(m_policyContainer);

		if (traceLogger.isLoggable(Level.DEBUG_MAX)) 
		{
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
					"initialize",
					"Policy changes:\n"
							+ m_policyChanges);
		}

	}
		
	/**
	 * 
	 * This method checks all the changes in the approval before or action 
	 * and builds the Iterator..... 
	 *
	 */
	public IPartitionDataProvider getAffectedPersons() throws PolicyAnalysisException
	{
		IPartitionDataProvider iterator = null;
	    //
	    // check for special case of if there is a policy membership change or 
	    // policy enforcement change for all people, then we can generate a 
	    // fairly efficient iterator.
	    //
	    if (m_policyChanges.areAllPeopleAffected()) 
	    {
	        // A change that reaches everyone in the container skips role aggregation and walks all
	        // people there.
	        iterator = new AllPeopleIterator(m_policyContainer);
	    } 
	    else if(m_policyChanges.areOthersAffected())
	    {
	    	// For "others" membership the affected persons are looked up
	    	// in the policy container against the affected roles.
	    	Set<DistinguishedName> affectedRoles = m_policyChanges.getAffectedRoles();
	    	// The event policy is passed so the iterator can match people in the container against
	    	// the affected roles.
	    	iterator = new OthersMembershipIterator(m_policyContainer, m_policy, affectedRoles);
	    }
		else 
		{
			// for all the other cases, we will find the aggregate of all the 
			// targets and do an internal iterator, while wrapping it into a 
			// provider.
			Set<DistinguishedName> affectedRoles = m_policyChanges.getAffectedRoles();
			// Otherwise only members of the affected roles are visited, and each person is listed
			// once across all roles.
			iterator = new CombinedRolesIterator(affectedRoles);
		}
		return iterator;
	}
		
	/**
	 * This creates the PolicyChangeUnit .... This is used by the iterator while 
	 * finding the objects and creating the AnalysisUnit
	 ***/		
	PolicyChangeAnalysisUnit createAnalysisUnit(DistinguishedName[] a_persons) throws PolicyAnalysisException
	{
		PolicyChangeAnalysisUnit unit = new PolicyChangeAnalysisUnit();
		unit.setPersons(a_persons);
		unit.setChanges(m_policyChanges);
		unit.setContext(m_context);
		unit.setPolicy(m_policy);
		// Every unit built here shares the same delta, context and policy; only the person list
		// differs between units.
		unit.setReason(POLICY_CHANGE);
		return unit;
	}
		
	/***
	 * returns which policy it is for 
	 ***/
	ProvisioningPolicy getPolicy() { return m_policy; }

	// to find out if there are some changes in the policy that will matter
	// to the sub-system.
	boolean areChangesSignificant() 
	{
		// A null delta means initialize found nothing to compare or has not run, and that counts
		// as not significant.
		return m_policyChanges == null ? false : m_policyChanges.areChangesSignificant();
	}		

	   //
	   // helper method to find the changed policy in its previous version
	   //
	   private ProvisioningPolicy lookupChangedPolicy() throws PolicyAnalysisException
	   {
	      // search for the previous version of the changed provisioning policy
	      // using the policy's dn
	      //
	      DistinguishedName policyCDN = m_policy.getDistinguishedName();
	      try
	      {
	         ProvisioningPolicySearch search = new ProvisioningPolicySearch();
	         ProvisioningPolicyEntity policyEntity = search.lookup(policyCDN);
	         return (ProvisioningPolicy)policyEntity.getDirectoryObject();
	      } 
	      catch(ObjectNotFoundException ex)
	      {
	    	  traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "lookupChangedPolicy", ex);
	          // The DN that was searched for becomes the message argument so the missing policy
	          // can be identified.
	          throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.PROVISIONING_POLICY_NOT_FOUND_ERROR", new Object[] {policyCDN}, ex);
	      }
	      catch(ModelCommunicationException ex)
	      {
	    	  traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "lookupChangedPolicy", ex);
	          // The message argument is the localized text of the directory failure, and the cause
	          // is kept.
	          throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.COMMUNICATION_ERROR", new Object[] { ex.getLocalizedMessage()}, ex);
	      }
	   }
	   
}
