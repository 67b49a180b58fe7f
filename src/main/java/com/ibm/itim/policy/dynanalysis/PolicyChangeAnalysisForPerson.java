package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.policy.ProvisioningPolicyAuthority;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Analyzes compliance and detects non-compliance issues for a given person and set of
 * provisioning policies. Creates remediation actions required to restore compliance.
 * There are procedural differences in how the analysis is performed based on the 
 * analysis context.
 */
class PolicyChangeAnalysisForPerson {
	/**
	 * A null value means the analysis looks up the governing policies for the person itself.
	 */
	private Set applicablePolicies = null;
	/**
	 * The value starts at -1, which matches none of the contexts 0, 1 or 2. With -1,
	 * getComplianceAlertSource returns -1 and only services in affectedServices are checked.
	 */
	private int analysisContext = -1;
	/**
	 * This must be set before analyze unless the context is 2. Otherwise requiredServices.toString
	 * in analyze throws NullPointerException.
	 */
	private Set requiredServices = null;
    /**
     * Outside context 2, only accounts whose service is in this set are analyzed. A null set means
     * no existing account is analyzed.
     */
    private Set affectedServices = null;
    /**
     * This is stored but not read by analyze.
     */
    private PolicyChanges policyChanges = null;
    
	// logging stuff
	private static final String CLASS_NAME = PolicyChangeAnalysisForPerson.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(PolicyChangeAnalysisForPerson.class);
    private static final SystemLog messageLogger = SystemLog.getInstance();
	
    public PolicyChangeAnalysisForPerson () {	}
    
    /**
     * Sets the provisioning policies for the person
     * Optional parameter
     *
     * @param policies
     */
    public void setApplicablePolicies(Set policies) {
    	applicablePolicies = policies;
    }

    /**
     * Sets the analysis context
     * Required parameter
     * 
     * @param context
     */
    public void setAnalysisContext (int context) {
    	analysisContext = context;
    }
    
    /**
     * Sets the services required by the policy
     * Optional parameter only if analysis context is 2, where they are computed
     * 
     * @param services
     */
    public void setServicesRequiredByChangingPolicy (Set services) {
    	requiredServices = services;
    }
    
	/**
	 * Sets the services affected by the changing policy
	 * 
	 * @param services
	 */
	public void setServicesAffectedByChangingPolicy (Set services) {
		affectedServices = services;
	}
	
	/**
	 * Sets the policy changes
	 * Optional parameter
	 * 
	 * @param changes
	 */
	public void setPolicyChanges (PolicyChanges changes) {
		policyChanges = changes;
	}
    
    /**
	 * Analyze compliance and detect non-compliance for a given person and set of provisioning policies.
     * Create remediation actions to restore compliance.  Which actions are created depends on the analysis context.
	 *
     * @param person The person
     * 
     * @return PersonAccountActions
     * 
     * @throws ModelIntegrityException
     * @throws ModelCommunicationException
     * @throws PolicyAnalysisException
	 */
    public PersonAccountActions analyze(PersonEntity person) throws ModelIntegrityException, ModelCommunicationException, PolicyAnalysisException {
    	// The alert source is derived once from the context. Contexts 0 and 1 give 1, context 2
    	// gives 2, and anything else gives -1.
    	int complianceAlertSource = getComplianceAlertSource();
    	AccountEntity accountEntity = null;
    	Iterator it = null;
    	PersonAccountActions personAccountActions = new PersonAccountActions();

    	try {
    	
		    // Get all policies that apply to this person.
    		if (applicablePolicies == null)
    			applicablePolicies = ProvisioningPolicyAuthority.findGoverningPolicies(person);

		    // Create objects to determine compliance status and create remediation actions.
		    // The objects function is unit respectively, for an existing person and account 
            //  (this case can result in remove actions), for a person and all required accounts
            //  (this case can result in add actions), and for a person and all existing disallowed
            //  accounts (this case can result in uncompliant action).
		    PersonAndExistingAccounts existingAccountAnalyzer = new PersonAndExistingAccounts(person, complianceAlertSource);
		    existingAccountAnalyzer.setPoliciesForPerson(applicablePolicies);
    		Set <ServiceEntity> allowedServicesWithAccounts = new HashSet<ServiceEntity>();
    		Set <ServiceEntity> disallowedServices = new HashSet<ServiceEntity>();

		    // Get all the person's accounts
		    AccountSearch accountSearch = new AccountSearch();
		    HashSet accounts = null;
		
			try {
				// The owner search result is copied into a HashSet, so each account is visited
				// once.
				accounts = new HashSet(accountSearch.searchByOwner(person.getDistinguishedName()));
				} catch (ObjectNotFoundException onfe) {

					// The person being processed could not be found
					traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "analyze", onfe);

					// Add this error to the actions
					AccountAnalysisError aae = new AccountAnalysisError();
					// Entity type 0 with error type 0 marks the person as not found. It is
					// recorded as an account error with no account or service.
					AccountDescription accountDescription = StaticUtils.getAccountDescription(null, null, person);
					aae.setAccountDescription(accountDescription);
					EntityError entityError = new EntityError();
					entityError.setEntityType(PolicyAnalysisDBConstants.ERROR_ENTITY_TYPE.PERSON);
					entityError.setEntityErrorType(PolicyAnalysisDBConstants.ERROR_ERROR_TYPE.ENTITY_NOT_FOUND_ERROR);
					entityError.setEntityDN(person.getDistinguishedName());
					aae.setAccountError(entityError);

					// This is never true here, since personAccountActions is created before the
					// try block.
					if (personAccountActions == null)
						personAccountActions = new PersonAccountActions();

					personAccountActions.addAccountError(aae);

					// Log a warning message then skip the rest of the analysis for this person
					messageLogger.logWarning(CLASS_NAME, "analyze", "com.ibm.itim.policy.dynanalysis.PERSON_NOT_FOUND_ERROR", person.getDistinguishedName().toString());
					// The result holds only this error. No add or remove actions are produced for
					// a missing person.
					return personAccountActions;
				}

		    	traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "analyze", 
	    			new StringBuffer().append("<PERSON=").
	    			append(person.getDistinguishedName().toString()).
	    			append(" EXISTING_ACCOUNTS=").
	    			append(accounts.toString()).
	    			append(" />").
	    			toString());

		    // Iterate over the person's accounts and check compliance for the account and service
    		it = accounts.iterator();
		    while (it.hasNext()) {
		        accountEntity = (AccountEntity) (it.next());
		        Account account = (Account)accountEntity.getDirectoryObject();

				ServiceEntity serviceEntity = null;
				try {
				    serviceEntity = accountEntity.getService();
				} catch (ObjectNotFoundException onfe) {
					
					// The service being referenced could not be found
					traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "analyze", onfe);

					// Add this error to the actions
					AccountAnalysisError aae = new AccountAnalysisError();
					// Entity type 1 marks the service as not found. The description takes its
					// service DN from the account, because the service itself could not be loaded.
					AccountDescription accountDescription = StaticUtils.getAccountDescription(account, null, person);
					DistinguishedName serviceDN = account.getServiceDN();
					accountDescription.setServiceDN(serviceDN);
					aae.setAccountDescription(accountDescription);
					EntityError entityError = new EntityError();
					entityError.setEntityType(PolicyAnalysisDBConstants.ERROR_ENTITY_TYPE.SERVICE);
					entityError.setEntityErrorType(PolicyAnalysisDBConstants.ERROR_ERROR_TYPE.ENTITY_NOT_FOUND_ERROR);
					entityError.setEntityDN(serviceDN);
					aae.setAccountError(entityError);

					if (personAccountActions == null)
						personAccountActions = new PersonAccountActions();

					personAccountActions.addAccountError(aae);

					// Log a warning message then skip the rest of the analysis for this account
					messageLogger.logWarning(CLASS_NAME, "analyze", "com.ibm.itim.policy.dynanalysis.SERVICE_NOT_FOUND_ERROR", account.getServiceDN().toString());
					// The account is skipped, so its service counts as neither allowed nor
					// disallowed.
					continue;
				}

				// If we're checking all services or we're checking affected services and the current service is affected,
				// check compliance for a person and existing account.
				if (affectedServices != null && affectedServices.contains(serviceEntity) || analysisContext == IPolicyAnalysisContext.PERSON_DATA_CHANGE_ENFORCEMENT) {
				    PersonAccountActions existingAcctActions = existingAccountAnalyzer.analyze(accountEntity, serviceEntity);

				    // Actions from a disallowed service are dropped here. That service is instead
				    // handled by the disallowed-account analyzer further on.
				    if (existingAccountAnalyzer.isServiceDisallowed()) {
				    	disallowedServices.add(serviceEntity);
				    }
				    else {
				    	// Add any actions that were created
				    	if (existingAcctActions != null){
				    		personAccountActions.add(existingAcctActions);
					    }
					    
					    // Accounts on services that were not analyzed are left out of this set.
					    // Outside context 2, required services on unaffected services may
					    // therefore look missing.
					    allowedServicesWithAccounts.add(serviceEntity); // Allowed services that already have accounts
				    }
				}
			}
		
		    // Now, check compliance for any missing accounts
		    PersonAndRequiredAccounts requiredAccountAnalyzer = new PersonAndRequiredAccounts(analysisContext);
		    requiredAccountAnalyzer.setPoliciesForPerson(applicablePolicies);
		    requiredAccountAnalyzer.setAllowedServicesWithAccounts (allowedServicesWithAccounts);
			PersonAccountActions requiredAcctActions = null;
			
			// In analysis context 2, compute the required services from the applicable policies
			if (analysisContext == IPolicyAnalysisContext.PERSON_DATA_CHANGE_ENFORCEMENT)
	    		requiredServices = ProvisioningPolicyAuthority.getServicesForPerson(person, applicablePolicies, Entitlement.ENTITLEMENT_TYPE_REQUIRED);

			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "analyze", 
				new StringBuffer().append("<PERSON=").
				append(person.getDistinguishedName().toString()).
				append(" REQUIRED_SERVICES=").
				append(requiredServices.toString()).
				append(" />").
				toString());

			// Required-account analysis is skipped when every required service already has an
			// allowed account. An empty required set is always contained, so it is skipped too.
			if (!allowedServicesWithAccounts.containsAll(requiredServices))
		    	requiredAcctActions = requiredAccountAnalyzer.analyze(person, requiredServices);
			
		    // Add any actions that were created
		    if (requiredAcctActions != null)
		    	personAccountActions.add(requiredAcctActions);
		    
		    // Finally, check compliance for any disallowed accounts
		    PersonAndDisallowedAccounts disallowedAccountAnalyzer = new PersonAndDisallowedAccounts(complianceAlertSource);
		    // This runs even when disallowedServices is empty. Whether it returns null then
		    // depends on the analyzer.
		    PersonAccountActions disallowedAcctActions = disallowedAccountAnalyzer.analyze(person, disallowedServices);
		    
		    // Add any actions that were created
		    if (disallowedAcctActions != null)
		    	personAccountActions.add(disallowedAcctActions);
		
		return personAccountActions;
	    } catch (PolicyAuthorityException e) {
	        // Policy lookup failures are traced, then wrapped with the original message and cause.
	        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "analyze", e);
	        throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR", new Object[] { e.getMessage() }, e);
	    }
	}
	
	/**
	 * Maps the analysis context to the source shown in compliance alerts. Contexts 0 and 1 give 1,
	 * context 2 gives 2, and any other value gives -1.
	 */
	private int getComplianceAlertSource() {
		// Set the source that will appear in compliance alerts.
		int complianceAlertSource = -1;
		
		if (analysisContext == IPolicyAnalysisContext.ENFORCEMENT || analysisContext == IPolicyAnalysisContext.SIMULATION)
			complianceAlertSource = Service.COMPLIANCE_ALERT_POLICY_CHANGE;
		else if (analysisContext == IPolicyAnalysisContext.PERSON_DATA_CHANGE_ENFORCEMENT)
			complianceAlertSource = Service.COMPLIANCE_ALERT_IDENTITY_CHANGE;
		
		return complianceAlertSource;
	}

}
