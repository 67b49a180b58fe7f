package com.ibm.itim.policy;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicy;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicyEntity;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 
 * 
 * <p>This class calculates the effect of adding a <code>{@link com.ibm.itim.dataservices.model.policy.HostSelectionPolicy
 * HostSelectionPolicy}</code> object. To use a
 * HostSelectionPolicyAdd object, first construct it with a container for the new HSP and
 * the new HSP object. Then call the <code>{@link #calculateServiceMoves calculateServiceMoves}</code>
 * method to get <code>ServiceMove</code> objects corresponding to the new HSP.</p>
 *
 */
public class HostSelectionPolicyAdd implements HostSelectionPolicyChangeInterface {
	/** Trace logger used by HostSelectionPolicyAddEntryExit. */
	public static PDLogger ajc$interField$com_ibm_itim_policy_HostSelectionPolicyAddEntryExit$__TRC = JLogUtil.getTraceLogger(HostSelectionPolicyAdd.class);


	/**
	 * Trace logger of <code>HostSelectionPolicyAdd</code>, obtained from
	 * <code>{@link com.ibm.itim.logging.JLogUtil JLogUtil}</code>.
	 *
	 */
	private static final PDLogger traceLogger;

	/**
	 * The <code>{@link com.ibm.itim.logging.SystemLog}</code> used to send 
	 * messages to ITIM's system log.
	 *
	 */	
	private static final SystemLog messageLogger ;
	
	/**
	 * Message key shared by all the wrapped checked exceptions below; the original message is its
	 * single parameter.
	 */
	private static final String PROCESSING_ERROR = 
	"com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR";
	
	/**
	* State set up by the constructor.
	*/
	private int m_hspScope=-1;
	private HostSelectionPolicy m_hspPolicy=null;
   
	private Set m_serviceMoves=null;
	private OrganizationalContainerEntity m_containerEntity=null;
	private CompoundDN m_containerCDN = null;

	/**
	* Constructor.
	*/
	public HostSelectionPolicyAdd(CompoundDN policyContainer, HostSelectionPolicy hspPolicy) 
	throws ObjectNotFoundException, ModelCommunicationException { 
	
		OrganizationalContainerSearch orgContSearch = new OrganizationalContainerSearch();
		// Only the last component of the compound name is looked up; a missing entry ends
		// construction with ObjectNotFoundException.
		m_containerEntity = orgContSearch.lookup(policyContainer.last());
		m_containerCDN = policyContainer;
		// Collects moves across calls; calling calculateServiceMoves twice adds to the same set
		// and returns it again.
		m_serviceMoves = new HashSet();
		
		m_hspPolicy = hspPolicy;
		m_hspScope = m_hspPolicy.getScope();
		
	}
  
   /**
	* The method calculates all the service changes that would have to be
	* applied in order to bring all affected users to the services
	* that should be provisioned according to the new policy.
	* The result is returned as a set of <code>ServiceMove</code> objects.
	* The method does not apply these service changes.
	*
	* <p>The calculation considers the following:</p>
	* <ul>
	* <li> 
	* Existing provisioning policies that are in the scope of the specified 
	* host selection policy object.
	* </li>
	* <li> All users associated with these provisioning policies.
	* </li>
	* <li> The type of service currently selected for these users.
	* </li>
	* <li> The new host(s) selected for these users via the new policy.</li>
	* </ul>
	*
	* @return A <code>Set</code> of <code>ServiceMove</code> objects that have to be applied to
	* bring all affected users to the correct service.
	*
	* @throws PolicyAuthorityException if an error occurs during the
	* calculation.
	*
	*/
	public Set calculateServiceMoves() throws PolicyAuthorityException {
	
		SearchResults policies = null;
			try {
				// check whether there is already an existing service selection policy for the same user class and service profile
				String userClass = m_hspPolicy.getUserClass();
				String serviceProfile = m_hspPolicy.getServiceProfile();
				
				HostSelectionPolicyAuthority hspa =
					new HostSelectionPolicyAuthority();
				HostSelectionPolicyEntity exisitingHSPEntity = null;
				
				try {
					// A missing governing policy is signalled by PolicyNotFoundException, which is
					// logged at debug level and leaves the entity null.
					exisitingHSPEntity = hspa.findGoverningPolicy(m_containerEntity, userClass, serviceProfile);
				} catch (PolicyNotFoundException pnfe) {
					// this will be the case if no existing policy matching the scope of the new policy could be found
					traceLogger.exception(Level.DEBUG_MIN, this, "calculateServiceMoves", pnfe, 
														"This is a normal behavior.");
				}
				
				// An existing policy for the same user class and service profile means the new one
				// replaces it, so the moves are computed as a change from the old policy to the
				// new one, and the set in this object is left untouched.
				if (exisitingHSPEntity!=null) {
					// there is already a governing policy. So we have to modify instead of adding the policy.
					HostSelectionPolicyModify hspc = new HostSelectionPolicyModify();
					hspc.setNew(m_containerCDN, m_hspPolicy);
					HostSelectionPolicy existingHsp = (HostSelectionPolicy)exisitingHSPEntity.getDirectoryObject();
					// The old policy's own container is used, not the container of the new policy.
					CompoundDN exisitngContainerCDN = HostSelectionPolicyModify.getCDN(existingHsp);
					hspc.setOld(exisitngContainerCDN, existingHsp);
					return hspc.calculateServiceMoves();	
				}

				//get the provisioning policies in scope
				policies = 
					HostSelectionPolicyModify.findProvisioningPolicies(m_containerCDN, m_hspPolicy, false);
	
				Set persons = new HashSet();
    
				//loop through the provisioning policies in scope
				SearchResultsIterator iter = policies.iterator();
				// Each policy overwrites persons; moves are stored per iteration, so only the
				// shared move set carries results forward.
				while (iter.hasNext()) {
					ProvisioningPolicyEntity provPolEntity = (ProvisioningPolicyEntity) iter.next();
					//collect the users for this policy
					persons = HostSelectionPolicyModify.getPersons(provPolEntity, m_hspPolicy.getUserClass());               
					//generate the service moves for the users of this provisioning policy - might throw exception
					createServiceMovesForPersons(provPolEntity, persons);                        
				}
			
				return m_serviceMoves;
				
			} catch (ModelCommunicationException mce) {
			
				traceLogger.exception(Level.DEBUG_MIN, this,"calculateServiceMoves",mce);
				throw new PolicyAuthorityException(
					PROCESSING_ERROR,
					new Object[] { mce.getMessage()},
					mce );
					
			} catch (PartialResultsException pe) {
			
				traceLogger.exception(Level.DEBUG_MIN, this,"calculateServiceMoves",pe);
				throw new PolicyAuthorityException(
					PROCESSING_ERROR,
					new Object[] { pe.getMessage()},
					pe );
					
			} catch (ObjectNotFoundException onfe) {
			
				traceLogger.exception(Level.DEBUG_MIN, this,"calculateServiceMoves",onfe);
				throw new PolicyAuthorityException(
					PROCESSING_ERROR,
					new Object[] { onfe.getMessage()},
					onfe );
					
			} catch (ScriptEvaluatorException see) {
			
				traceLogger.exception(Level.DEBUG_MIN, this,"calculateServiceMoves",see);
				PolicyAuthorityException pae = new PolicyAuthorityException(
							PROCESSING_ERROR,
							new Object[] { see.getMessage()},
							see );
				// Script errors are marked non-fatal, unlike the directory and search errors
				// above, which keep the default.
				pae.setFatal(false);
							
				throw pae;
			} finally {
			
				// Runs on every path, including the early return for the modify case, where
				// policies is still null.
				if (policies != null) {
					policies.close();
				}
			} //finally
	}

	/**
	 * Create the service moves for a <code>ProvisioningPolicyEntity</code>.
	 * The service moves will be added to the <code>Set</code> of 
	 * <code>ServiceMove</code> objects held by this object.
	 * To generate a service move, we evaluate the service selection 
	 * policy against the user.
	 * In other words set setOldService(null) and setNewService(ServiceEntity) 
	 * 
	 * @param provPolEntity
	 *        the <code>ProvisioningPolicyEntity</code> whose <code>persons</code> 
	 *        need to move services
	 * @param persons
	 *        A <code>Set</code> that contains the users belonging to the
	 *        <code>ProvisioningPolicyEntity</code> represented by 
	 *        <code>provPolEntity</code>.  A service move is generated for
	 *        each user.  
	 * 
	 * @throws ScriptEvaluatorException
	 * @throws ObjectNotFoundException
	 * @throws ModelCommunicationException
	 */
	private void createServiceMovesForPersons(
        ProvisioningPolicyEntity provPolEntity,
        Set persons)
        throws
            ScriptEvaluatorException,
            ObjectNotFoundException,
            ModelCommunicationException{
                
		String mName = "createServiceMovesForPersons";
		Iterator iter = persons.iterator();
		// One evaluator serves every person in this policy.
		HostEvaluator eval = new HostEvaluator();
		PersonEntity personEnt = null;
		ServiceEntity service = null;
		while(iter.hasNext() ){
			personEnt = (PersonEntity )iter.next();
			// Reset per person so a failed evaluation records a null new service rather than the
			// previous person's result.
			service=null;
			ServiceMove sm = new ServiceMove();
			HostSelectionPolicyEvaluationError hspee = null;
			try {
				service = eval.evaluate(provPolEntity, m_hspPolicy, personEnt);							
			} catch (ServiceOutOfScopeException soose) {
				traceLogger.exception(Level.DEBUG_MIN, this,mName,soose);
				//Log error here
				hspee = new HostSelectionPolicyEvaluationError();
				// Error types used here: 1 runtime failure, 2 service out of scope, 3 script
				// failure.
				hspee.setErrorType(HostSelectionPolicyEvaluationError.ERROR_TYPE_SERVICE_OUT_OF_SCOPE);
				hspee.setErrorMessage(soose.getMessage());
				hspee.setPersonName(personEnt.getDirectoryObject().getName());
				hspee.setProvisioningPolicyName(provPolEntity.getDirectoryObject().getName());
				hspee.setServiceSelectionPolicyName(m_hspPolicy.getName());
				messageLogger.logError(this, mName, soose.getMessageId());
				sm.setNewServiceEvaluationError(hspee);
			} catch (ScriptEvaluatorException see) {
				traceLogger.exception(Level.DEBUG_MIN, this,mName,see);
				//Log error here
				hspee = new HostSelectionPolicyEvaluationError();
				hspee.setErrorType(HostSelectionPolicyEvaluationError.ERROR_TYPE_SCRIPT_ERROR);
				hspee.setErrorMessage(see.getMessage());
				hspee.setPersonName(personEnt.getDirectoryObject().getName());
				hspee.setProvisioningPolicyName(provPolEntity.getDirectoryObject().getName());
				hspee.setServiceSelectionPolicyName(m_hspPolicy.getName());
				messageLogger.logError(this, mName, see.getMessageId()); 
				sm.setNewServiceEvaluationError(hspee);
			} catch (RuntimeException re) {
				traceLogger.exception(Level.DEBUG_MIN, this,mName,re);
				//Log error here
				hspee = new HostSelectionPolicyEvaluationError();
				hspee.setErrorType(HostSelectionPolicyEvaluationError.ERROR_TYPE_RUNTIME);
				hspee.setErrorMessage(re.getMessage());
				hspee.setPersonName(personEnt.getDirectoryObject().getName());
				hspee.setProvisioningPolicyName(provPolEntity.getDirectoryObject().getName());
				hspee.setServiceSelectionPolicyName(m_hspPolicy.getName());
				messageLogger.logError(this, mName, "KEY_TODO");
				sm.setNewServiceEvaluationError(hspee);
			}
			// A move is added even when evaluation failed; it then carries the error and a null
			// new service.
			sm.setPerson(personEnt);
			// Adding a policy has no prior selection, so the old service is always null.
			sm.setOldService(null);
			sm.setNewService(service);

			//save the service move
			m_serviceMoves.add(sm);
		}
	}


	/** static initializer */
	static {
		// initialize logging variables
		traceLogger =
			JLogUtil.getTraceLogger(HostSelectionPolicyAdd.class.getName());
		
		messageLogger = SystemLog.getInstance();
	}
}
