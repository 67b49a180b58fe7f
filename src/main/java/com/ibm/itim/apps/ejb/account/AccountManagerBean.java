/*
 * Implements the account management session bean: it creates, modifies, removes, suspends,
 * restores, orphans and adopts accounts, and answers compliance, password, prerequisite and lookup
 * queries. Most public methods verify the signed token with PlatformSigner to get the caller DN,
 * look up the caller's SystemUserEntity, and check rights through AccessAuthority or a
 * CheckedCollection. They then either read directory data or submit the operation to an
 * Orchestrator and return its process handle. Passwords are checked by PasswordPolicyAuthority,
 * encrypted into erpassword, and tied to the owner's synch password when the tenant enables
 * password synch. Compliance rests on AccountAuthority and the service's or tenant's enforcement
 * action. Failures are turned into ApplicationException by traceAndCreateAppException, while audit
 * helpers only log their own errors.
 */
package com.ibm.itim.apps.ejb.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.ejb.organization.account.PasswordManager;
import com.ibm.itim.apps.ejb.organization.account.PasswordManagerHome;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManager;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManagerHome;
import com.ibm.itim.apps.ejb.service.ServiceManager;
import com.ibm.itim.apps.ejb.service.ServiceManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.exception.EnRoleManagerException;
import com.ibm.itim.apps.identity.InvalidPasswordException;
import com.ibm.itim.apps.impl.SchemaValidator;
import com.ibm.itim.apps.provisioning.AttributeProperty;
import com.ibm.itim.apps.provisioning.Compliance;
import com.ibm.itim.apps.provisioning.PasswordRuleException;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.ProvisioningEventInfo;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.authorization.CheckedCollection;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.ldap.filter.compare.AttributeValueComparator;
import com.ibm.itim.dataservices.ldap.filter.compare.ComparableFactory;
import com.ibm.itim.dataservices.ldap.filter.compare.TIMComparableFactory;
import com.ibm.itim.dataservices.model.CategoryTable;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.Permission;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.SearchResultsStatus;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.AccountTable;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.HostedService;
import com.ibm.itim.dataservices.model.domain.HostedServiceEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemRoleSearch;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.orchestration.OperationHandle;
import com.ibm.itim.orchestration.OrchestrationException;
import com.ibm.itim.orchestration.Orchestrator;
import com.ibm.itim.orchestration.UserOrchestrationContext;
import com.ibm.itim.policy.EntitlementNotFoundException;
import com.ibm.itim.policy.PasswordPolicyAuthority;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.policy.ProvisioningPolicyAuthority;
import com.ibm.itim.policy.dynanalysis.AccountAuthority;
import com.ibm.itim.policy.dynanalysis.AccountCompliance;
import com.ibm.itim.policy.dynanalysis.AnalysisError;
import com.ibm.itim.policy.dynanalysis.NewAccountEnforcement;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisException;
import com.ibm.itim.policy.dynanalysis.ProvisionAccount;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.Response;
import com.ibm.itim.util.Sorter;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.workflow.model.type.ChangeMultiAccountStateData;
import com.ibm.itim.workflowextensions.ComplianceIssueManager;
import com.ibm.itim.workflowextensions.WorkflowExtensionException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.passwordrules.standard.PasswordRulesInfo;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * Session bean implementing account management functions, including account compliance
 * checks and synchronization password validation.
 *
 * AccountManagerBean.java -- the session bean which manages
 * {@link com.ibm.itim.dataservices.model.domain.Account Accounts}.
 *
 * Session bean for account suspend, restore and adopt. Each public method checks the caller's
 * token, looks up the caller's system user and checks authority. Only then does it hand the
 * operation to the Orchestrator. Model, orchestration and policy errors come back as
 * ApplicationException through traceAndCreateAppException.
 */
public class AccountManagerBean
extends SessionBeanBase
implements AccountManagerConstants
{

    /**
     * Name of the properties source that holds the restore password-suppression flag. The same
     * literal is passed to PropertiesManager where the flag is read.
     */
    private static final String ENROLE_PROPS = "enrole"; //$NON-NLS-1$
    
    /**
     * Key of the flag that limits restore-time password handling to accounts whose service profile
     * demands a password. isPwdSuppressFlagTrue and suppressPasswordOnRestore read it with the
     * same literal value.
     */
    private static final String SUPPRESS_PASSWORD_ON_RESTORE_PROP = "account.restore.password.suppress"; //$NON-NLS-1$

    /**
     * Operation names equal to those handed to Orchestrator.executeOperation by the single-account
     * remove and suspend paths.
     */
    private static final String SINGLE_OPERATION_DELETE = "delete"; //$NON-NLS-1$
    private static final String SINGLE_OPERATION_SUSPEND = "suspend"; //$NON-NLS-1$
 
    /**
     * Trace logger shared by traceText and traceException. traceText writes only when DEBUG_MAX is
     * loggable, so most of this class's trace strings appear only at that level.
     */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(AccountManagerBean.class);
    /**
     * System message log used by the audit helpers and logError to report failures without
     * throwing them back to callers.
     */
    private static final SystemLog messageLogger = SystemLog.getInstance();	
   
    /**
     * Creation hook with no body, because the bean keeps no instance state. Every field is a
     * static constant or a shared logger.
     */
    public void ejbCreate() throws RemoteException {}
   
    /**
     * Determines if a password must be provided on restore.
     * 
     * @param initiator <code>AuthenticationObject</code> to validate this request
     * @param accountDNs <code>Collection</code> of <code>DistinguishedName</code> objects
     * @return boolean true if a password must be provided on restore
     * @throws AuthorizationException if an authorization error occurs.
     * @throws ApplicationException if an application error occurs.
     */
    public boolean isPwdRequiredOnRestore(final AuthenticationObject initiator, final Collection accountDNs)
    throws AuthorizationException, ApplicationException {

        // Only the token signature is checked here; no system-user lookup or access check follows.
        // The private overload walks the DNs and returns true at the first account whose concrete
        // service profile requires a password on restore. An empty collection gives false.
        final PlatformSigner signer = new PlatformSigner();
        // verifies the signature
        signer.verify(initiator);
        
        return isPwdRequiredOnRestore(accountDNs);
    }

    /**
     * Get the account profile name for a service DN.
     * @param initiator                 An <code>AuthenticationObject</code> to
     *                                  validate this request.
     * @param serviceDN                 DN of a service.
     * @return The name of the account profile.
     * @throws RemoteException
     * @throws ApplicationException     If an error occurs.
     * @throws AuthorizationException
     */
    public String getAccountProfileName(final AuthenticationObject initiator,
            final DistinguishedName serviceDN)
    throws RemoteException, AuthorizationException, ApplicationException
    {
        // Signature check only. The private overload resolves the service, takes the hosted or
        // plain service profile, and returns an empty string when that profile is not a
        // ServiceProfile.
        final PlatformSigner signer = new PlatformSigner();
        // verifies the signature
        signer.verify(initiator);

        return getAccountProfileName(serviceDN);
    }
    
    /**
     * Not supported; always returns null.
     */
    public Collection getComplianceIssues(AuthenticationObject initiator, DistinguishedName accountDN)
        throws RemoteException, AuthorizationException, ApplicationException {
    	return null;
    }

    public long resolveComplianceIssues(AuthenticationObject initiator, DistinguishedName accountDN, Collection issues)
        throws RemoteException, AuthorizationException, ApplicationException {
        return 0;
    }
    
    /**
     * Evaluates policy for a proposed attribute set of an owner on a service and maps the result
     * onto a Compliance. COMPLIANT has nothing else. CONSTRAINT_VIOLATION also carries the
     * required changes and per-attribute display data. DISALLOWED maps to UNAUTHORIZED.
     * createAccount, update and adopt also call this method and read only the compliance code. An
     * analysis error becomes an ApplicationException built from the policy error.
     */
    public Compliance checkAccountCompliance(AuthenticationObject signedToken, DistinguishedName ownerDN, DistinguishedName serviceDN, AttributeValues params) throws AuthorizationException, ApplicationException {
    	String methodName = "checkAccountCompliance"; //$NON-NLS-1$
    	traceText(methodName, "--- begining of the method ---"); //$NON-NLS-1$
		// verify the platform signature
		PlatformSigner signer = new PlatformSigner();
		// The token is verified, but no access check on the person or service is made here.
		// Internal callers have already checked the caller's rights on the account or the service.
		signer.verify(signedToken);
		try {
			PersonSearch ownerSearch = new PersonSearch();
			PersonEntity person = ownerSearch.lookup(ownerDN);
			ServiceSearch serviceSearch = new ServiceSearch();
			ServiceEntity service = serviceSearch.lookup(serviceDN);
			
			Compliance retVal = new Compliance();
			// params is the proposed attribute set. AccountAuthority compares it against what
			// policy entitles this person to hold on this service.
			AccountCompliance compliance = AccountAuthority.evaluateCompliance(service, person, params);
			
			final int complianceState = compliance.getComplianceState();
    		switch (complianceState) {
    		case AccountCompliance.COMPLIANCE_STATE.COMPLIANT: // compliant
    			traceText(methodName, "Compliance account"); //$NON-NLS-1$
    			retVal.setCompliance(Account.COMPLIANT);
    			break;
    		case AccountCompliance.COMPLIANCE_STATE.NON_COMPLIANT: // not compliant
    			// For a violation the caller receives both the list of required changes and a map
    			// that createAttributeProperties builds, which gives display names for DN values
    			// named in those changes.
    			retVal.setCompliance(Account.CONSTRAINT_VIOLATION);
    			AttributeChanges complianceChanges = compliance.getRequiredChanges();
    			traceText(methodName, "Non-compliant account -> required chagnes:" + complianceChanges); //$NON-NLS-1$
    			retVal.setRequiredChanges(complianceChanges);
    			Map attributeProperties = createAttributeProperties(serviceDN, complianceChanges);
    			retVal.setAttributeProperties(attributeProperties);
    			break;
    		case AccountCompliance.COMPLIANCE_STATE.DISALLOWED: // disallowed
    			traceText(methodName, "Disallowed account"); //$NON-NLS-1$
    			retVal.setCompliance(Account.UNAUTHORIZED);
    			break;
    		case AccountCompliance.COMPLIANCE_STATE.ERROR: // analysis error
    			AnalysisError error = compliance.getAnalysisError();
    			// Policy analysis failures keep the message id and tokens of the wrapped
    			// ITIMException when the analysis error carries one. Otherwise the raw error
    			// message is used.
    			throw createAppExceptionFromPolicyError(methodName, error);
    		default:
    			// A state other than the four handled cases is only traced. retVal then goes back
    			// with no compliance value set.
    			traceText(methodName, "Not valid compliance state"); //$NON-NLS-1$
    			break;
    		}
        
    		return retVal;
        } catch (ObjectNotFoundException e) {        	
        	throw traceAndCreateAppException(e, methodName);
        } catch (ModelIntegrityException e) {
        	throw traceAndCreateAppException(e, methodName);
        } catch (ModelCommunicationException e) {
        	throw traceAndCreateAppException(e, methodName);
        } catch (PolicyAnalysisException e) {
        	throw traceAndCreateAppException(e, methodName);
        } catch (RuntimeException e) {
        	// Runtime failures are wrapped the same way as the checked ones, so callers only ever
        	// receive ApplicationException or AuthorizationException from this method.
        	throw traceAndCreateAppException(e, methodName);
        }
    }
    
    /**
     * Builds a map from attribute name to AttributeProperty for every attribute that appears in
     * the required changes. Single-valued flags come from the LDAP schema. For attributes whose
     * schema syntax equals the identifier tested below, each value is read as a DN string and
     * paired with a readable name from resolveDN. Any failure, such as an attribute missing from
     * the schema or a DN that cannot be looked up, becomes one ApplicationException.
     */
    private Map createAttributeProperties(DistinguishedName serviceDN, AttributeChanges complianceChanges) throws ApplicationException {
    	String methodName = "createAttributeProperties"; //$NON-NLS-1$
    	Map attrProps = new HashMap();
    	
    	LDAPSchema ldapSchema = new LDAPSchema();
    	try {
			AttributeChangeIterator attrChangeI = complianceChanges.iterator();
			
			while (attrChangeI.hasNext()) {
				AttributeChangeOperation changeOp = attrChangeI.next();
				Collection changeData = changeOp.getChangeData();
				Iterator i = changeData.iterator(); 
				
				while (i.hasNext()) {
					AttributeValue attrValue = (AttributeValue) i.next();
					String attrName = attrValue.getName();
					
					// The same attribute can appear in several change operations. The first
					// occurrence creates its AttributeProperty, and later ones add display names
					// to that same entry.
					AttributeProperty attrProperty = (AttributeProperty) attrProps.get(attrName);
					
					// get the LDAP schema for this attribute
					SchemaAttribute schemaAttr = ldapSchema.getAttributeSchema(attrName);
					if (attrProperty == null) {
						attrProperty = new AttributeProperty(attrName, schemaAttr.isSingleValued());
						attrProps.put(attrName, attrProperty);
					}
						
					// Add a displayName to the compliance attribute properties for DN-syntax values.
					String syntax = schemaAttr.getSyntax();
					// The syntax identifier is compared ignoring case. Values of any other syntax
					// get no display name; only the property entry with its single-valued flag is
					// recorded.
					boolean isDNSyntax = syntax.equalsIgnoreCase("1.3.6.1.4.1.1466.115.121.1.12");
					
					Collection values = attrValue.getValues();
					Iterator j = values.iterator();
					while (j.hasNext()) {
						Object value = j.next();
						// The cast to String assumes DN-syntax values arrive as strings. The
						// service DN is passed along so resolveDN can cut it off when the object's
						// name is just its DN.
						if (isDNSyntax) {
							String dnString = (String) value;
							String resolvedName = resolveDN(serviceDN.toString(), dnString);
			    			attrProperty.addDisplayName(dnString, resolvedName);					
						}									
					}
				}													
			}
			
			return attrProps;
		} catch (Exception e) {
			throw traceAndCreateAppException(e, methodName);
		}
    }
    
    /**
     * Returns the directory object's name when it differs from the DN text. Otherwise it derives a
     * name from the DN: it keeps the text up to two characters before the service DN starts, then
     * returns what follows the first '='. Example: dnString "cn=Admins, erglobalid=7" with
     * serviceDN "erglobalid=7" gives index 11, prefix "cn=Admins", and result "Admins".
     */
    private String resolveDN(String serviceDN, String dnString) throws Exception {
    	DirectoryObjectSearch dirObjSearch = new DirectoryObjectSearch();
		DirectoryObjectEntity entity = dirObjSearch.lookup(new DistinguishedName(dnString));
		String name = entity.getDirectoryObject().getName();
		// The comparison ignores case, so a name equal to the DN apart from case also falls
		// through to the parsing below.
		if (!dnString.equalsIgnoreCase(name)) {
			return name;
		}
		
		int i = dnString.indexOf(serviceDN);
		String relevantDN = dnString.substring(0, i - 2);
		i = relevantDN.indexOf("=");
		String supportingDataName = relevantDN.substring(i+1);
		return supportingDataName;
    }

    /**
     * Signature-only check, then true when the person at ownerDN holds a non-empty stored synch
     * password. A person who cannot be found becomes an ApplicationException with no root cause
     * attached.
     */
    public boolean isSynchPasswordExist(AuthenticationObject initiator, DistinguishedName ownerDN) throws ApplicationException 
	{
		final String methodName = "isSynchPasswordExist"; //$NON-NLS-1$
    	
    	PlatformSigner signer = new PlatformSigner();
        // verifies the signature
        signer.verify(initiator);
        
		PersonSearch personSearch = new PersonSearch();
		boolean isSynchPasswordExist = false; 
		
		try 
		{
			// No access check is made on the person. Any caller with a valid token can ask about
			// any DN.
			PersonEntity personEntity = personSearch.lookup (ownerDN);
			isSynchPasswordExist = isSynchPasswordExist(personEntity);
			traceText(methodName, "isSynchPassword for person(" + ownerDN + "):" + isSynchPasswordExist);  //$NON-NLS-1$//$NON-NLS-2$
			return isSynchPasswordExist;
		}
		catch (ModelCommunicationException e) 
		{
			 throw traceAndCreateAppException(e, methodName);
		}
		catch (ObjectNotFoundException e) 
		{
			throw traceAndCreateAppException(e, methodName);
		} 
		catch (RuntimeException e) {
			throw traceAndCreateAppException(e, methodName);
		} 
	}
    
      
    public long selfClaim(AuthenticationObject signedToken, DistinguishedName accountDN, String password) 
    throws AuthorizationException, ApplicationException {        
    	return 0;
    }
    
    /**
     * Not supported; always returns null.
     */
    public Collection getServiceProfileNamesForSelfClaim(AuthenticationObject signedToken) 
    throws ApplicationException {
    	return null;
    }
    
	/**
	 * A null array and a zero-length array both count as no synch password. The other
	 * synch-password reads in this class use the same test.
	 */
	private boolean isSynchPasswordExist(PersonEntity personEntity)
	{
		Person person = (Person) personEntity.getDirectoryObject();
		byte[] synchPasswd = person.getSynchPassword();
		
		boolean isSynchPasswordExist = (synchPasswd != null) && (synchPasswd.length > 0);
		return isSynchPasswordExist;
	}   
    
    /**
     * Prefers the message id and tokens of the wrapped ITIMException so the message can be
     * localized. Without one, the analysis error's text becomes the message.
     */
    private ApplicationException createAppExceptionFromPolicyError(String methodName, AnalysisError analysisError) {
    	ITIMException e = analysisError.getException();
    	String errorMsg = null;
    	ApplicationException ae = null;
    	if (e != null) {
			String errorMsgId = e.getMessageId();
			Object[] tokens = e.getTokens();
			ae = new ApplicationException(errorMsgId, tokens);
		} else {
			errorMsg = analysisError.getErrorMessage();
			ae = new ApplicationException(errorMsg);
		}

    	// errorMsg stays null when the exception branch was taken, so the trace shows text only
    	// for plain message errors.
    	traceText(methodName, "Policy error message: " + errorMsg); //$NON-NLS-1$
		
		return ae;
    } 
      
    /**
     * Stores the password as the owner's synch password only when the owner has none yet, saving
     * UTF-8 bytes and updating the entry. When one already exists it is left as it is, and only a
     * missing password-change date is filled in. A later call with a different password therefore
     * does not replace an existing synch password.
     */
    private void setSynchPasswordOnPerson(PersonEntity personEntity, String plainPassword) throws ApplicationException {
		String methodName = "setSynchPasswordOnPerson"; //$NON-NLS-1$
		try {
			Person p = (Person) personEntity.getDirectoryObject();
			byte[] synchPwd = p.getSynchPassword();
			// Null and empty arrays mean no synch password, matching isSynchPasswordExist.
			if (synchPwd == null || synchPwd.length == 0) {
				p.setSynchPassword(plainPassword.getBytes("UTF-8")); //$NON-NLS-1$
				personEntity.update();
				traceText(methodName,"SynchPassword is set on a person: " + p.getName()); //$NON-NLS-1$
			} else {
				// The date is written only when absent, so the first recorded change date is kept
				// across repeated calls.
				Date passwdChangedDate = p.getPasswordChangeDate();
				if (passwdChangedDate == null) {
					p.updatePasswordChangeDate();
					personEntity.update();
					traceText(methodName,"LastPasswdChanged is updated on a person: " + p.getName());  //$NON-NLS-1$
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw traceAndCreateAppException(e, methodName);
		} catch (ModelCommunicationException e) {
			throw traceAndCreateAppException(e, methodName);
		} catch (ObjectNotFoundException e) {
			throw traceAndCreateAppException(e, methodName);
		}
	}
    
    /**
     * Sets the owner's password-change date only when none is recorded, and persists it with
     * update(). Repeated calls keep the first date. Used when an account starts using the owner's
     * synch password.
     */
    private void updateLastPswdChangedDate(PersonEntity personEntity) throws ObjectNotFoundException, ModelCommunicationException {
		final Person person = (Person) personEntity.getDirectoryObject();
        Date lastPswdChangedDate = person.getPasswordChangeDate();
        if (lastPswdChangedDate == null)
        {
            person.updatePasswordChangeDate();
            personEntity.update();        	
        }
    }
    
	 /**
	  * Checks the owner's stored synch password against the password policy of one service, using
	  * the given account user id, and returns the policy status. A hosted service is replaced by
	  * its concrete service first, so the concrete service's rules apply. An owner without a synch
	  * password causes an error, not a false result.
	  */
	 public boolean validateSynchPassword(AuthenticationObject initiator, String userID, DistinguishedName ownerDN, 
	                                         DistinguishedName serviceDN) throws ApplicationException {
	        String methodName = "validateSynchPassword"; //$NON-NLS-1$
	        PlatformSigner signer = new PlatformSigner();
	        // verifies the signature
	        signer.verify(initiator);
	        try {
	            PersonEntity personEntity = new PersonSearch().lookup(ownerDN);
	        	Person person = (Person) personEntity.getDirectoryObject();
	        	byte[] synchPasswdB = person.getSynchPassword();
	        	
	        	// There is no password set for this person. Checking password is impossible
	        	if ((synchPasswdB == null) || (synchPasswdB.length == 0)) {
					// ApplicationException is not among the types caught below, so this message id
					// reaches the caller unchanged.
					Object[] tokens = new Object[] {person.getName()};
					throw new ApplicationException("com.ibm.itim.apps.account.CAN_NOT_VALIDATE_MISSING_SYNCH_PASSWORD", tokens); //$NON-NLS-1$
				}	           
	            ServiceEntity serviceEntity = new ServiceSearch().lookup(serviceDN);            
	            // Password rules belong to the concrete service behind a hosted one, so the check
	            // is made against that entity.
	            if(serviceEntity instanceof HostedServiceEntity){
	            	serviceEntity = ((HostedServiceEntity)serviceEntity).getConcreteService();
	           }
	            
	            // The password is stored as UTF-8, convert it to a string before sending it down
	            String synchPasswd = new String(synchPasswdB, "UTF-8"); //$NON-NLS-1$
	            // The password itself is masked in the trace text. Only the user id and the two
	            // DNs appear.
	            String traceText = "[acctUserID:" + userID + "]" +
	                               "[synchPwd:****]" + 
	                               "[ownerDN:" + ownerDN + "]" + 
	                               "[serviceDN:" + serviceDN + "]";
	            
	            // checkPassword supplies the owner's name and the user id as rule context, so
	            // rules that compare the password with those values can apply.
	            Response response = checkPassword(personEntity, serviceEntity, synchPasswd, userID);
	            boolean isValid = response.getStatus();
	    		traceText(methodName, traceText + "\n isValid:" + isValid); //$NON-NLS-1$
	            return isValid;
	        }
	        catch (ModelCommunicationException e) {        	
	            throw traceAndCreateAppException(e, methodName);
	        }
	        catch (ObjectNotFoundException e) {        	
	            throw traceAndCreateAppException(e, methodName);
	        } 
	        catch (RuntimeException e) {
	            throw traceAndCreateAppException(e, methodName);
	        } 
	        catch (PolicyAuthorityException e)
	        {
	        	throw traceAndCreateAppException(e, methodName);
	        }
	        catch (UnsupportedEncodingException e)
	        {
	        	throw traceAndCreateAppException(e, methodName);
	        }
	    }    
    
	 /**
	  * Groups the accounts by owner. For each owner it decodes that owner's synch password and
	  * checks it against the combined rules of that owner's selected accounts. A rejected password
	  * is raised by isValidPassword as InvalidPasswordException and reaches the caller as
	  * ApplicationException. Accounts without an owner are left out by the grouping, so a list
	  * made only of orphan accounts returns true with nothing checked.
	  */
	 public boolean validateSynchPassword(AuthenticationObject initiator, Collection accountDNs) throws ApplicationException 
	 {
	        String methodName = "validateSynchPassword";     //$NON-NLS-1$  
	        
	        PlatformSigner signer = new PlatformSigner();
	        // verifies the signature
	        signer.verify(initiator);
	        
			// Checked after the signature, so an unsigned call fails on its token before the
			// argument check.
			if ( accountDNs == null || accountDNs.size() == 0)
	        {
	        	throw new IllegalArgumentException ("accountDNs is null or empty"); //$NON-NLS-1$
	        }
	        
	        try 
	        {       
	        	
	        	// Every DN is looked up here. A DN that does not exist stops the whole call with
	        	// ACCOUNT_NOT_FOUND before any password is examined.
	        	HashMap ownerDNAcctsHM = getPersonDNAccountEntitiesHashMap(accountDNs);
	    		Set ownerDNs = ownerDNAcctsHM.keySet();
	    		PersonSearch pSearch = new PersonSearch();
	    		boolean isValidPasswd = false;
	    	
	    		for (Iterator i=ownerDNs.iterator(); i.hasNext();)
	    		{
	    			DistinguishedName ownerDN = (DistinguishedName)i.next();
	    			PersonEntity pEntity = pSearch.lookup(ownerDN);
		        	Person person = (Person) pEntity.getDirectoryObject();
		        		      	
		        	// The synch password is stored per person, so each owner is validated once,
		        	// however many of their accounts are listed.
		        	byte[] synchPasswordB = person.getSynchPassword();
		        	
		        	// There is no password set for this person. Checking password is impossible
		        	if ((synchPasswordB == null) || (synchPasswordB.length == 0))
		        	{
						Object[] tokens = new Object[] {person.getName()};
						throw new ApplicationException("com.ibm.itim.apps.account.CAN_NOT_VALIDATE_MISSING_SYNCH_PASSWORD", tokens); //$NON-NLS-1$
					}		    
		            // The password is stored as UTF-8, convert it to a string before sending it down
		            String synchPasswd = new String(synchPasswordB, "UTF-8"); //$NON-NLS-1$
		           
	            	Collection acctEntities = (Collection)ownerDNAcctsHM.get(ownerDN);
	            	// The combined rules are computed only to fail early when the accounts' rules
	            	// cannot be merged. A failed merge throws PasswordRuleException, and the
	            	// merged rules themselves are not used further.
	            	getCombPasswordRules(acctEntities);
	            	isValidPasswd = isValidPassword(acctEntities, synchPasswd);	
	            	if(!isValidPasswd)
	            		return false; // no need to proceed, new password doesn't meet validation rules
	        	}	
	    		// Reached only when every owner's synch password passed its accounts' rules.
	    		return true; // validation rules matched for all owners/accounts.
	        }
	        catch (ModelCommunicationException e) {        	
	            throw traceAndCreateAppException(e, methodName);
	        }
	        catch (ObjectNotFoundException e) {        	
	            throw traceAndCreateAppException(e, methodName);
	        } 
	        catch (RuntimeException e) {
	            throw traceAndCreateAppException(e, methodName);
	        } 
	        catch (PasswordRuleException e)
	        {
	        	throw traceAndCreateAppException(e, methodName);
	        }
	        catch (InvalidPasswordException e)
	        {
	        	throw traceAndCreateAppException(e, methodName);
	        }
	        catch (UnsupportedEncodingException e)
	        {
	        	throw traceAndCreateAppException(e, methodName);
	        }
	    }  
	 
	 /**
	  * Takes the first element of personDNs as a DN string and returns true as soon as any account
	  * owned by that person has a service profile requiring a password on restore. Errors while
	  * reading one account's service are traced and that account is skipped. Errors in the owner
	  * search are traced and false is returned. Only the first person in the collection is
	  * considered.
	  */
	 public boolean isPwdRequiredOnAcctRestore(AuthenticationObject initiator, Collection personDNs) throws ApplicationException
	 {
        String methodName = "isPwdRequiredOnAcctRestore"; //$NON-NLS-1$
        
        PlatformSigner signer = new PlatformSigner();
        // verifies the signature
        signer.verify(initiator);
        boolean pwdReqD = false;
        // The elements are expected to be String DNs, unlike the other collections in this class
        // that hold DistinguishedName objects. An empty collection makes next() throw
        // NoSuchElementException.
        String personDN_str = (String)personDNs.iterator().next();
    	DistinguishedName personDN = new DistinguishedName(personDN_str);
        
    	try {
    		AccountSearch acctSearch = new AccountSearch();
        	Collection acctEntities = acctSearch.searchByOwner(personDN);
        	if (acctEntities != null && !acctEntities.isEmpty()) {
				for(final Iterator it=acctEntities.iterator(); it.hasNext();){
					final AccountEntity acctEntity=(AccountEntity)it.next();
					ServiceProfile srvProfile;
					try {
						// The account service's own profile is read here, not the concrete service
						// profile that the private isPwdRequiredOnRestore uses.
						srvProfile = (ServiceProfile)acctEntity.getService().getProfile();
						final boolean reqD=srvProfile.isPasswordRequiredOnRestore();
						if (reqD)
							return true;
					} catch (ModelCommunicationException e) {
						traceException(methodName, e, null);
					} catch (ObjectNotFoundException e) {
						traceException(methodName, e, null);
					}
				}
        	}
		} catch (ModelCommunicationException e) {
			traceException(methodName, e, null);
		} catch (ObjectNotFoundException e) {
			traceException(methodName, e, null);
		}
        return pwdReqD;
	 }
    /**
     * Compute the combined password rules.
     * @param aEntities
     * @return PasswordRulesInfo
     * @throws ApplicationException
     * @throws PasswordRuleException
     */
    private PasswordRulesInfo getCombPasswordRules(Collection aEntities) throws ApplicationException, PasswordRuleException {
        // Merges the password rules of all given account entities through PasswordPolicyAuthority.
        // A response without success becomes PasswordRuleException carrying the response's message
        // id and tokens. Policy and runtime errors become ApplicationException.
        String methodName = "getCombPasswordRules";     //$NON-NLS-1$
        try {
        	PasswordPolicyAuthority pwdPolAuth = new PasswordPolicyAuthority();
        	Response  resp = pwdPolAuth.combinePasswordRules(aEntities);
        	if(!resp.getStatus())
        		throw new PasswordRuleException(resp.getResourceBundleMessageId(), resp.getMessageTokens());
        	PasswordRulesInfo pwdRIInfo = (PasswordRulesInfo)resp.getResult();
        	return pwdRIInfo;
        }
        catch (PolicyAuthorityException e)
        {
        	throw traceAndCreateAppException(e, methodName);
        }
        catch (RuntimeException e)
        {
        	throw traceAndCreateAppException(e, methodName);
        }
	}
    
    /**
     * Check if a password is valid according to the password rules of the given accounts. 
     * @param aEntities
     * @param newPassword
     * @return true if the password matches the password rules on the accounts.
     * @throws ApplicationException
     * @throws InvalidPasswordException if the password does not match the rules
     */
    private boolean isValidPassword(Collection aEntities, String newPassword) throws ApplicationException, InvalidPasswordException
    {
        // Returns true or throws. A password the rules reject raises InvalidPasswordException with
        // the response's message id and tokens, so true is the only value a normal return can
        // give.
        String methodName = "isValidPassword"; //$NON-NLS-1$
  
        try {
        	PasswordPolicyAuthority pwdPolAuth = new PasswordPolicyAuthority();
        	Response  resp = pwdPolAuth.checkPassword(aEntities, newPassword);
        	if(!resp.getStatus())
        		throw new InvalidPasswordException(resp.getResourceBundleMessageId(), resp.getMessageTokens());
        }
        catch (PolicyAuthorityException e)
        {
        	throw traceAndCreateAppException(e, methodName);
        }
        catch (RuntimeException e)
        {
        	throw traceAndCreateAppException(e, methodName);
        }
        return true;
    }
    
    /**
     * Looks up each DN as an AccountEntity and groups the entities by owner DN, one Vector per
     * owner, keeping input order within each owner. Accounts with a null owner DN are dropped. A
     * DN that cannot be found stops the call with ACCOUNT_NOT_FOUND. Example: DNs a1, a2, a3 owned
     * by p, q, p give {p: [a1, a3], q: [a2]}.
     */
    private HashMap getPersonDNAccountEntitiesHashMap(Collection accountDNs) throws ApplicationException
    {
    	HashMap hashMap = new HashMap();
    	for (Iterator i=accountDNs.iterator(); i.hasNext();)
    	{
    		DistinguishedName acctDN = (DistinguishedName)i.next();
    		AccountEntity acctEntity = searchAccount (acctDN);
    		Account acct = (Account)acctEntity.getDirectoryObject(); 
    		DistinguishedName ownerDN = acct.getOwnerDN();
    		if (ownerDN == null)
    			continue;
    		Vector accts = (Vector)hashMap.get(ownerDN);
    		if (accts == null)
    		{
    			Vector vec = new Vector();
    			vec.add(acctEntity);
    			hashMap.put(ownerDN, vec);
    		}
    		else
    			accts.add(acctEntity);
    	}
    	return hashMap;
    }
    
    /**
     * Same grouping as the entity variant, but over Account objects already in hand, with no
     * directory lookups. The synch-password deletion, the password-date helpers and the bulk
     * restore use it to work one owner at a time.
     */
    private HashMap getPersonDNAccountsHashMap(Collection accounts)
    {
    	HashMap hashMap = new HashMap();
    	for (Iterator i=accounts.iterator(); i.hasNext();)
    	{
    		Account acct = (Account)i.next();
    		DistinguishedName ownerDN = acct.getOwnerDN();
    		if (ownerDN == null)
    			continue;
    		Vector accts = (Vector)hashMap.get(ownerDN);
    		if (accts == null)
    		{
    			Vector vec = new Vector();
    			vec.add(acct);
    			hashMap.put(ownerDN, vec);
    		}
    		else
    			accts.add(acct);
    	}
    	return hashMap;
    }

    /**
     * Validates a new account for an owner on a service and submits it to the 'provisionService'
     * workflow, returning the process id. Order: caller and service profile, a temporary entity
     * for the 'add' and attribute-rights checks, the provisioning entitlement, a per-attribute
     * check against policy values and write rights, password handling, compliance versus
     * enforcement action, then submission and audit. The password step may update the owner's
     * synch password or password date before a later check fails.
     */
    public long createAccount(AuthenticationObject signedToken,
            DistinguishedName ownerDN, DistinguishedName serviceDN,
            Account subject, Date scheduledTime) throws RemoteException,
            AuthorizationException, SchemaViolationException,
            ApplicationException, InvalidPasswordException {
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        // Initial value. The normal path overwrites it with the workflow handle before returning.
        long processID = Long.MIN_VALUE;
        String methodName = "createAccount";
        try {
            // Get SystemUser from userDN
            SystemUserSearch sus = new SystemUserSearch();
            SystemUserEntity systemUser = sus
                    .lookup(userDN);
            ServiceEntity serviceEntity = new ServiceSearch()
                    .lookup(serviceDN);
            // Get the service profile (of the concrete service for a hosted service)
            ServiceProfile serviceProfile = null;
            // For a hosted service the account profile name comes from its concrete service's
            // profile. The entitlement and the workflow still use the hosted service entity.
            if (serviceEntity instanceof HostedServiceEntity) {
                traceText(methodName, "provisioning on Hosted Service");
                HostedServiceEntity hosted = new HostedServiceEntity(
                        (HostedService) serviceEntity.getDirectoryObject());
                ServiceEntity concreteService = hosted.getConcreteService();
                serviceProfile = (ServiceProfile) concreteService.getProfile();
            } else {
                serviceProfile = (ServiceProfile) serviceEntity.getProfile();
            }
            serviceProfile.getAccountClass();
            DistinguishedName tenantDN = signedToken.getTenantDN();

            // Get the account profile by name and create new account entity
            ObjectProfile profile = ProfileLocator.getProfileByName(tenantDN,
                    serviceProfile.getAccountProfileName());
            // Get person by ownerDN
            PersonSearch ps = new PersonSearch();
            // The owner entity is needed for the entitlement, the password context, the synch
            // password and the audit record.
            PersonEntity accountOwner = ps.lookup(ownerDN);
            boolean bAddOwner = false;
            boolean bAddService = false;
            // owner and erservice are added only when absent, so the temporary entity carries its
            // real target for the ACI checks. The flags record which ones to strip again, so that
            // attributes the caller did not send are not treated as caller input later.
            if (subject.getAttribute("owner") == null) {
                subject.setAttribute(new AttributeValue("owner", ownerDN));
                bAddOwner = true;
            }
            if (subject.getAttribute("erservice") == null) {
                subject.setAttribute(new AttributeValue("erservice",
                        serviceDN));
                bAddService = true;
            }
            subject.setTenantDN(tenantDN);
            // The entity exists only in memory for authorization. Nothing is written to the
            // directory here.
            AccountEntity tmpAccountEntity = new AccountEntity(profile, subject);
            AccessAuthority accessAuth = new AccessAuthority();
            // Make sure we have the right to carry out this operation
            if (!accessAuth.isClassOperationAllowed(systemUser, tmpAccountEntity,
                    "add")) {
                throw new AuthorizationException(
                        "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }
            traceText(methodName, "checking attribute rights");
            // Map from attribute name to a permission string. The checks below accept "w" or "rw"
            // for writing, and attributes missing from the map count as not writable.
            Map attributeRights = accessAuth
                    .getOperationsAllowedForAttributes(systemUser, tmpAccountEntity);
            // Removing the temporary values keeps owner and erservice out of the per-attribute
            // loop when the caller did not supply them.
            if (bAddOwner)
                subject.removeAttribute("owner");
            if (bAddService)
                subject.removeAttribute("erservice");
            // Get the enforcement for this service/person pair
            Entitlement entitlement = ProvisioningPolicyAuthority.getEntitlement(serviceEntity, accountOwner);
            // The analysis yields either an error or a provision action whose attribute values are
            // the parameters policy computes for this owner and service.
            NewAccountEnforcement nae = AccountAuthority
                    .analyzeEnforcementForNewAccount(entitlement);
            if (nae.isError()) {
                AnalysisError error = nae.getAnalysisError();
                throw createAppExceptionFromPolicyError(methodName, error);
            }
            ProvisionAccount pa = nae.getProvisionAction();
            // Get attribute value for this enforcement
            AttributeValues provisioningParams = pa.getAttributeValues();
            // Verify attributes with respect to access authority
            AttributeValueIterator it = subject.getAttributes().iterator();
            while (it.hasNext()) {
                boolean pass = false;
                AttributeValue av = it.next();
                if (av.getName().equals("eraccountcompliance")) {
                    continue;
                } else if (av.getName().equals("erhistoricalpassword")) {
                    continue;
                }

                if (provisioningParams.containsKey(av.getName())) {
                    AttributeValue av2 = provisioningParams.get(av.getName());
                    ComparableFactory compFactory = new TIMComparableFactory();
                    AttributeValueComparator comp = new AttributeValueComparator(
                            compFactory);
                    // Zero means the supplied value equals the policy value under the comparables
                    // that TIMComparableFactory creates.
                    int compareTo = comp.compare(av, av2);
                    if (compareTo != 0) { // the attr value was specified on
                                          // input, different from programmed
                                          // value
                        if (!attributeRights.containsKey(av.getName())) {
                            AuthorizationException aex =
                                new AuthorizationException(
                                    "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
                            traceACIViolatedAttribute(systemUser, av, methodName);
                            throw aex;
                        }
                        // A write right lets a value that differs from policy through. Any other
                        // permission is traced with the caller's eruid and rejected.
                        String permission = (String) attributeRights.get(av.getName());
                        if (permission.equals("w")
                            || permission.equals("rw")) {
                            pass = true;
                        } else {
                            AuthorizationException aex = new AuthorizationException(
                                "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
                            traceACIViolatedAttribute(systemUser, av, methodName);
                            throw aex;
                        }
                    } else {
                        pass = true;
                    }
                }

                // Reached for attributes that policy does not set. A write right lets them
                // through; an entry without write rights fails at once.
                if (!pass) {
                    if (attributeRights.containsKey(av.getName())) {
                        String permission = (String) attributeRights.get(av
                                .getName());
                        if (permission.equals("w")
                            || permission.equals("rw")) {
                            pass = true;
                        } else {
                            AuthorizationException aex = new AuthorizationException(
                                "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
                            traceACIViolatedAttribute(systemUser, av, methodName);
                            throw aex;
                        }
                    }
                }

                // An attribute that neither matches a policy value nor has any entry in the rights
                // map ends the request here.
                if (!pass) {
                    AuthorizationException aex =
                        new AuthorizationException(
                            "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
                    traceACIViolatedAttribute(systemUser, av, methodName);
                    throw aex;
                }
            }

            AttributeValue passwordAttribute = subject
                    .getAttribute("erpassword");
            // Read once because both password branches below depend on it.
            boolean isSynchPasswordEnabled = isPasswordSynchEnabled(signedToken);
            // Caller-supplied password: it is checked against the service's policy with the
            // owner's name and the account uid. It is then encrypted into erpassword and, with
            // synch enabled, stored as the owner's synch password unless one already exists.
            if (passwordAttribute != null) {
                String plainPassword = passwordAttribute.getValueString();
                Response response = checkPassword(accountOwner, serviceEntity,
                    plainPassword, subject.getUserId());
                if (response.getStatus() == false) {
                    throw new InvalidPasswordException(response.getMessage());
                } else {
                    setPasswordToAccount(subject, plainPassword);
                    if (isSynchPasswordEnabled)
                        setSynchPasswordOnPerson(accountOwner,plainPassword);
                }
            } else if (isPasswordExistOnService(signedToken, serviceDN)
                    && isSynchPasswordEnabled) {
                // No password supplied: when the service requires one and synch is enabled, the
                // owner's existing synch password is validated and used. An owner without one
                // leaves the account with no erpassword.
                Person p = (Person) accountOwner.getDirectoryObject();
                byte[] synchPasswordInBytes = p.getSynchPassword();
                if (synchPasswordInBytes != null
                    && synchPasswordInBytes.length != 0) {
                    String synchPasswd = new String(synchPasswordInBytes, 0,
                        synchPasswordInBytes.length, "UTF-8");
                    Response response = checkPassword(accountOwner, serviceEntity,
                        synchPasswd, subject.getUserId());
                    if (response.getStatus()) {
                        setPasswordToAccount(subject, synchPasswd);
                        // Records that the synch password is now in use by setting the owner's
                        // password-change date when it is missing.
                        updateLastPswdChangedDate(accountOwner);
                    } else
                        // synch password was invalid.
                        throw new InvalidPasswordException(
                                response.getMessage());
                }
            }
            traceText(methodName, " - getting entitlement");
            new ProvisioningPolicyAuthority();
            // Check Account Compliance Rule
            Compliance compliance = checkAccountCompliance(signedToken, ownerDN,
                serviceDN, subject.getAttributes());

            // Non-compliant covers both a violation and an unauthorized result. Such an account is
            // refused only when the enforcement action is suspend or correct; under any other
            // action it is still provisioned.
            if (compliance.getCompliance() != Account.COMPLIANT) {
                Service service = (Service) serviceEntity.getDirectoryObject();
                // getEnforcementAction falls back to the tenant setting when the service defers to
                // the global one.
                int enforcementAction = getEnforcementAction(signedToken, service);
                // 1 = suspend noncompliant, 2 = correct noncompliant
                if (enforcementAction == Service.SUSPEND_NONCOMPLIANT
                    || enforcementAction == Service.CORRECT_NONCOMPLIANT) {
                    throw new ApplicationException(
                            "com.ibm.itim.apps.account.CANNOT_PROVISION_NONCOMPLIANT_WHEN_ENFORCEACTION_IS_SUSPEND_OR_CORRECT");
                }
            }
            // Set service DN to the account
            subject.setAttribute(new AttributeValue(
                    "erservice", serviceDN));
            // Submit Add Account to Workflow
            traceText(methodName, " - submitting to workflow");
            // erservice is set again just before submission because the earlier copy was removed
            // after the rights check. submitToWorkflow passes the owner, service, account and
            // entitlement process DN to the 'provisionService' operation.
            processID = submitToWorkflow(userDN, serviceEntity, profile,
                    accountOwner, entitlement, subject, scheduledTime, "provisionService");
            // Auditing runs after submission and cannot fail the request; its errors are only
            // traced and logged.
            this.auditAddAccountEvent(signedToken, subject, processID,
                    accountOwner, serviceEntity);
        }
        catch (PolicyAnalysisException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (ModelIntegrityException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (PolicyAuthorityException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (EntitlementNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (ScriptEvaluatorException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (OrchestrationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (UnsupportedEncodingException e) {
            throw traceAndCreateAppException(e, methodName);
        }catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        return processID;
    }

    /**
     * Resolves the noncompliance enforcement action of a service, falling
     * back to the tenant's setting when the service uses the global one.
     *
     * @param signedToken
     * @param service
     * @return the enforcement action
     */
    private int getEnforcementAction(AuthenticationObject signedToken,
            Service service) throws ApplicationException {
        String methodName = "getEnforcementAction";
        // The service's own action is used unless it equals USE_GLOBAL_SETTING. In that case the
        // tenant's DirectorySystem value is fetched through a newly created
        // TenantPropertiesManager bean.
        int i_enforceAction = service.getNonComplianceAction();
        // 4 = GLOBAL
        if (i_enforceAction == Service.USE_GLOBAL_SETTING) {
            // The tenant is taken from the signed token, so the setting of the caller's tenant
            // applies.
            traceText(methodName, "Service's nonCompliance action is GLOBAL");
            TenantPropertiesManager tenantPropsMgr = null;
            try {
                TenantPropertiesManagerHome tenantPropsManagerHome = (TenantPropertiesManagerHome) EJBFactory
                        .getHome(
                            "enroleejb.TenantPropertiesManagerHome",
                            TenantPropertiesManagerHome.class);

                tenantPropsMgr = tenantPropsManagerHome
                        .create();
                DirectorySystem dirSystem = tenantPropsMgr
                        .getDirectorySystem(signedToken, signedToken
                                .getTenantDN().toString());
                i_enforceAction = dirSystem.getNonComplianceAction();
            } catch (RemoteException e) {
                throw traceAndCreateAppException(e, methodName);
            } catch (AppProcessingException e) {
                throw traceAndCreateAppException(e, methodName);
            } catch (NamingException e) {
                throw traceAndCreateAppException(e, methodName);
            } catch (CreateException e) {
                throw traceAndCreateAppException(e, methodName);
            } finally {
                try {
                    // The bean is removed in finally whether or not the lookup worked. Errors
                    // while removing are ignored so they cannot replace the result or the original
                    // exception.
                    if (tenantPropsMgr != null)
                        tenantPropsMgr.remove();
                } catch (Throwable t) {
                }
            }

        }
        // The label is used only in the trace. An action other than the three named ones traces an
        // empty label and is still returned unchanged.
        String s_enforceAction = "";
        switch (i_enforceAction) {
        case Service.MARK_NONCOMPLIANT: {
            s_enforceAction = "MARK NONCOMPLIANT";
            break;
        }
        case Service.SUSPEND_NONCOMPLIANT: {
            s_enforceAction = "SUSPEND NONCOMPLIANT";
            break;
        }
        case Service.CORRECT_NONCOMPLIANT: {
            s_enforceAction = "CORRECT NONCOMPLIANT";
            break;
        }
        }
        traceText(methodName, "===> Final enforce action: " + s_enforceAction);
        return i_enforceAction;
    }

    /**
     * Records an add-account event with account, requester, owner, owner's container and service,
     * plus the process id, when AccountManagement/Add is auditable. Any exception, including one
     * from reading the owner's parent, is traced and written to the message log, so auditing never
     * fails the add.
     */
    private void auditAddAccountEvent(AuthenticationObject signedToken,
            Account subject, long pid, PersonEntity accountOwner,
            ServiceEntity serviceEntity) {
        String acctName = null;
        try {
            acctName = subject.getName();
            AuditLog auditLog;
            // The auditable check comes first so the extra directory reads for the container
            // happen only when the event will be recorded.
            if (AuditLog.isEventAuditable("AccountManagement",
                "Add")) {
                String containerName = accountOwner.getParent()
                        .getDirectoryObject().getName();
                String containerDN = accountOwner.getParent()
                        .getDistinguishedName().toString();
                ProvisioningEventInfo provisioningEventInfo = new ProvisioningEventInfo();
                provisioningEventInfo.addAccountEventInfo(subject.getName(),
                        new Long(pid), subject.getProfileName(),
                        signedToken.getUserId(), signedToken.getUserDN()
                                .toString(), containerName, containerDN,
                        accountOwner.getDirectoryObject().getName(),
                        accountOwner.getDistinguishedName().toString(),
                        serviceEntity.getDirectoryObject().getName(),
                        serviceEntity.getDistinguishedName().toString());
                auditLog = AuditLog.getInstance();
                auditLog.auditEvent(provisioningEventInfo);
            }
        } catch (Exception e) {
            traceException("auditAddAccountEvent", e, null);
            String param[] = {
                "Add", "AccountManagement",
                acctName };
            messageLogger.logError(this,
                "auditAddAccountEvent",
                "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
                param);
        }
    }

    /**
     * Lists the services policy allows for a person, narrowed to those whose account class the
     * caller may 'add' under that person. The result is sorted by erservicename in the given or
     * default locale and returned as Service directory objects. The caller needs the 'search'
     * right on the person. System administrators skip the per-class check.
     */
    public Collection getAuthorizedServices(AuthenticationObject signedToken,
            DistinguishedName subjectDN, Locale locale) throws RemoteException,
            AuthorizationException, ApplicationException {
        // Resolve the DN embedded in signedToken
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        long start = System.currentTimeMillis();

        Collection sortedResult = new Vector(0);
        String methodName = "getAuthorizedServices";
        Collection serviceEntities;
        try {
            // Get Person from person/owner
            PersonSearch ps = new PersonSearch();
            PersonEntity personEntity = ps.lookup(subjectDN);
            // Get SystemUser from userDN
            SystemUserSearch sus = new SystemUserSearch();
            SystemUserEntity systemUser = sus
                    .lookup(userDN);
            AccessAuthority accessAuth = new AccessAuthority();
            // Make sure we have the right to carry out this operation
            if (!accessAuth.isClassOperationAllowed(systemUser, personEntity,
                    "search")) {
                throw new AuthorizationException(
                        "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }
            new ProvisioningPolicyAuthority();
            traceText(methodName,
                    "Calling ProvisioningPolicyAuthority.getServicesForPerson() ... ");
            long startTime = System.currentTimeMillis();
            // The policy engine decides which services the person may hold; the elapsed time is
            // traced to separate policy cost from access-check cost.
            serviceEntities = ProvisioningPolicyAuthority
                    .getServicesForPerson(personEntity, 0);
            long stopTime = System.currentTimeMillis();
            long elapsedTime = stopTime - startTime;
            traceText(methodName,
                    "\nTime spent in ProvisioningPolicyAuthority.getServicesForPerson(): ["
                            + elapsedTime + "]");
            traceText(methodName, "\nServices returned by policy engine: ["
                    + serviceEntities.size() + "]");
            new Vector(0);
            traceText(methodName, "\nBegin access checking ...");
            startTime = System.currentTimeMillis();

            Collection services = new Vector(serviceEntities.size());
            // Administrators get every service policy returned, with no account-class check.
            if (systemUser.isSystemAdmin()) {
                Iterator iter = serviceEntities.iterator();
                while (iter.hasNext()) {
                    ServiceEntity serviceEntity = (ServiceEntity) iter.next();
                    services.add(serviceEntity);
                }
            } else {
                // Account classes are collected first, so the rights check runs once for the whole
                // set rather than once per service.
                Set customClasses = new HashSet(0);
                Iterator it = serviceEntities.iterator();
                while (it.hasNext()) {
                    ServiceEntity serviceEntity = (ServiceEntity) it.next();
                    ServiceProfile serviceProfile = null;
                    // A hosted service is matched through its hosted service profile's account
                    // class.
                    if (serviceEntity instanceof HostedServiceEntity) {
                        serviceProfile = ((HostedServiceEntity) serviceEntity)
                                .getHostedServiceProfile();
                    } else {
                        serviceProfile = (ServiceProfile) serviceEntity
                                .getProfile();
                    }
                    String accountClass = serviceProfile.getAccountClass();
                    customClasses.add(accountClass);
                }

                AccessAuthority accessAuthority = new AccessAuthority();
                // The result maps each account class to a Boolean grant for the 'add' operation
                // under this person.
                Map results = accessAuthority.isClassOperationAllowed(systemUser,
                    personEntity, customClasses, "add");

                Iterator iter = serviceEntities.iterator();
                while (iter.hasNext()) {
                    ServiceEntity serviceEntity = (ServiceEntity) iter.next();
                    ServiceProfile serviceProfile = null;
                    if (serviceEntity instanceof HostedServiceEntity) {
                        serviceProfile = ((HostedServiceEntity) serviceEntity)
                                .getHostedServiceProfile();
                    } else {
                        serviceProfile = (ServiceProfile) serviceEntity
                                .getProfile();
                    }
                    String accountClass = serviceProfile.getAccountClass();
                    // A class missing from the results map, or mapped to false, excludes its
                    // service.
                    Boolean granted = (Boolean) results.get(accountClass);
                    if (granted != null && granted.booleanValue()) {
                        services.add(serviceEntity);
                    }
                }
            }
            long endTime = System.currentTimeMillis();
            long totalTime = endTime - startTime;
            traceText(methodName, "\nTime spent access checking: [" + totalTime
                    + "]");
            traceText(methodName, "\nServices allowed by ACI's: ["
                    + services.size() + "]");

            // Sort the services by their service name
            if (locale == null) {
                // A null locale falls back to the JVM default so the sort always has a locale.
                locale = Locale.getDefault();
            }
            Sorter.sort(services, "erservicename", locale);

            // Remove entity wrapper from service objects
            Iterator iter = services.iterator();
            while (iter.hasNext()) {
                ServiceEntity serviceEnt = (ServiceEntity) iter.next();
                // Entity wrappers are dropped so callers receive plain directory objects in sorted
                // order.
                sortedResult.add(serviceEnt.getDirectoryObject());
            }
        } catch (ModelCommunicationException mce) {
            throw traceAndCreateAppException(mce, methodName);
        } catch (ObjectNotFoundException onfe) {
            // This error is not reflected in the method signature. Pass
            // as a generic ApplicationException.
            throw traceAndCreateAppException(onfe, methodName);
        } catch (ModelIntegrityException mie) {
            throw traceAndCreateAppException(mie, methodName);
        } catch (PolicyAuthorityException pea) {
            throw traceAndCreateAppException(pea, methodName);
        } catch (RuntimeException npe) {
            throw traceAndCreateAppException(npe, methodName);
        }
        long stop = System.currentTimeMillis();
        long elapsed = stop - start;
        traceText(methodName,
                "\nReturn AccountManagerBean.getAvailableServices() in: ["
                        + elapsed + "] millis.");
        return sortedResult;
    }

    /**
     * Detaches one account from its owner after a 'modify' check. The ITIM system account, a
     * SystemUserEntity, cannot be orphaned. The owner's password-change date is cleared first if
     * this was their last active account; then compliance issues are removed and the event
     * audited. The work is done directly on the directory, not through a workflow, and nothing is
     * returned.
     */
    public void orphan(AuthenticationObject signedToken, DistinguishedName accountDN) throws RemoteException, AuthorizationException, ApplicationException {

        // verify signedToken
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);

        final String methodName = "orphan";

        try {
            // Section to retrieve System User Entity
            SystemUserEntity sysUser = new SystemUserSearch().lookup(userDN);

            //we need to check that the caller has access to modify the specified account before we orphan.
            AccessAuthority accessAuth = new AccessAuthority();

            // section to retrieve Account Entity
            AccountEntity accountToOrphan = searchAccount(accountDN);

            // check if the account entity is modifiable by system user entity
            if (!accessAuth.isClassOperationAllowed(sysUser, accountToOrphan, "modify")) {
                throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }

            //the system user account cannot be orphaned.
            if (accountToOrphan instanceof SystemUserEntity) {
                // The system account is refused by name, after the rights check, so a caller
                // without 'modify' receives the authorization error instead.
                String[] tokens = {((SystemUser) accountToOrphan.getDirectoryObject()).getName()};
                throw new ApplicationException("com.ibm.itim.apps.account.ITIM_ACCOUNT_CANNOT_BE_ORPHANED", tokens);
            }
            //If we got this far then the caller is allowed to modify the specified account

            Account account = (Account) accountToOrphan.getDirectoryObject();
            // The owner is looked up before orphaning because the orphaned account no longer names
            // an owner for the audit record.
            PersonEntity accountOwner = new PersonSearch().lookup(account.getOwnerDN());

            Vector orphanedAccounts = new Vector(1);
            orphanedAccounts.add(account);
            // Runs before orphaning so the owner's account counts still include this account.
            unsetLastPswdChangedDateOnPerson(orphanedAccounts);
            // The tenant DN scopes the compliance issue removal inside orphanAccount.
            orphanAccount(accountToOrphan, signedToken.getTenantDN());

            auditOrphanAccount(signedToken, account, accountOwner);
        }
        // Section exceptions
        catch (ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (ModelIntegrityException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (WorkflowExtensionException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
    }

    /**
     * Used to check the compliance of an existing account against the attribute values stored on it.
     * 
     * @param signedToken
     *            The signed token of the authenticated user.
     * @param subjectDN
     *            The Distinguished Name of the account.
     * 
     * @return Response with true/false if the operation completed successfully, A Response object with result=true if the account is compliant. It has result=false if the
     *         values do not meet the policy.
     * 
     * @throws AuthorizationException
     *             if the caller is not authorized to use the operation.
     * 
     * @throws RemoteException
     *             Generic EJB Exception
     * 
     * @throws ApplicationException
     *             Operation failed for other reasons
     * 
     */

    public Response isAccountCompliant(AuthenticationObject signedToken, DistinguishedName subjectDN) throws RemoteException, AuthorizationException, ApplicationException {

        // verify signedToken
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);

        // Starts as status true with a Boolean.TRUE result. Only a violation or a disallowed state
        // replaces them with false and a list of readable change descriptions.
        final Response response = new Response(true);
        //assume compliant
        response.setResult(new Boolean(true));
        final String methodName = "isAccountCompliant";

        try {
            AccountEntity account = searchAccount(subjectDN);

            SystemUserEntity sysUser = new SystemUserSearch().lookup(userDN);
            AccessAuthority accessAuth = new AccessAuthority();
            if (!accessAuth.isClassOperationAllowed(sysUser, account, "search")) {
                throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }

            AttributeValues attributes = account.getDirectoryObject().getAttributes();
            // An orphan account has no owner and keeps the compliant default without any policy
            // call.
            PersonEntity personEntity = account.getOwner();
            if (personEntity != null) {//we only check accounts that have owners
                ServiceEntity serviceEntity = account.getService();
                // The account's own stored attributes are evaluated, so the answer reflects the
                // directory, not pending changes.
                AccountCompliance accountCompliance = AccountAuthority.evaluateCompliance(serviceEntity, personEntity, attributes);

                int complianceState = accountCompliance.getComplianceState();
                if ((complianceState == AccountCompliance.COMPLIANCE_STATE.NON_COMPLIANT) || (complianceState == AccountCompliance.COMPLIANCE_STATE.DISALLOWED)) {
                    //not compliant
                    response.setStatus(false);
                    AttributeChanges attributechages = accountCompliance.getRequiredChanges();
                    Collection errors = new Vector();

                    AttributeChangeIterator i = attributechages.iterator();
                    while (i.hasNext()) {
                        AttributeChangeOperation param = i.next();
                        // Each change operation becomes text from attrChangeOpToString, showing
                        // the account's current values for replacements.
                        errors.add(attrChangeOpToString(attributes, param));
                    }

                    response.setResult(errors);
                }
                else if (complianceState == AccountCompliance.COMPLIANCE_STATE.ERROR) {
                    // Analysis errors are raised instead of being reported in the Response.
                    AnalysisError error = accountCompliance.getAnalysisError();
                    throw createAppExceptionFromPolicyError(methodName, error);
                }
            }
        }
        catch (PolicyAnalysisException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (ModelIntegrityException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        return response;

    }

    /**
     * Used to check the compliance of an account (of the service given) against the given collection of
     * Attribute Values.
     * 
     * @param signedToken
     *            The signed token of the authenticated user.
     * @param ownerDN
     *            The Distinguished Name of the account owner.
     * @param serviceDN
     *            The Distinguished Name of the service.
     * @param params
     *            The AttributeValues object containing the account data.
     * @return Response with true/false if the operation completed successfully,A Response object with result=true if the account is compliant. It has result=false if the
     *         values do not meet the policy.
     * @throws AuthorizationException
     *             if the caller is not authorized to use the operation.
     * 
     * @throws RemoteException
     *             Generic EJB Exception
     * 
     * @throws ApplicationException
     *             Operation failed for other reasons
     * 
     */

    public Response isAccountCompliant(AuthenticationObject signedToken, DistinguishedName ownerDN, DistinguishedName serviceDN, AttributeValues params) throws RemoteException,
            AuthorizationException, ApplicationException {

        // verify signedToken
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);

        // Same default and reporting as the account-DN overload, but policy is evaluated for
        // caller-supplied params, and the caller needs 'search' on both the person and the
        // service.
        final Response response = new Response(true);
        //assume compliant
        response.setResult(new Boolean(true));
        final String methodName = "isAccountCompliant";

        try {
            // retrieve sys user to check ACI.
            SystemUserEntity sysUser = new SystemUserSearch().lookup(userDN);

            PersonEntity personEntity = new PersonSearch().lookup(ownerDN);
            ServiceEntity serviceEntity = new ServiceSearch().lookup(serviceDN);

            //search access checks
            AccessAuthority accessAuth = new AccessAuthority();
            // The person check comes first, so a caller lacking both rights sees the same error
            // either way.
            if (!accessAuth.isClassOperationAllowed(sysUser, personEntity, "search")) {
                throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }
            if (!accessAuth.isClassOperationAllowed(sysUser, serviceEntity, "search")) {
                throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }

            // params stands for the account as proposed, so no account entity needs to exist yet.
            AccountCompliance accountCompliance = AccountAuthority.evaluateCompliance(serviceEntity, personEntity, params);

            int complianceState = accountCompliance.getComplianceState();
            if ((complianceState == AccountCompliance.COMPLIANCE_STATE.NON_COMPLIANT) || (complianceState == AccountCompliance.COMPLIANCE_STATE.DISALLOWED)) {
                //not compliant
                response.setStatus(false);

                AttributeChanges attributechages = accountCompliance.getRequiredChanges();
                Collection errors = new Vector();

                AttributeChangeIterator i = attributechages.iterator();
                while (i.hasNext()) {
                    AttributeChangeOperation param = i.next();
                    // Replacements show old values from params, since there is no stored account
                    // to compare against.
                    errors.add(attrChangeOpToString(params, param));
                }

                response.setResult(errors);
            }
            else if (complianceState == AccountCompliance.COMPLIANCE_STATE.ERROR) {
                AnalysisError error = accountCompliance.getAnalysisError();
                throw createAppExceptionFromPolicyError(methodName, error);
            }

        }
        catch (PolicyAnalysisException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (ModelIntegrityException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        return response;
    }

    /**
     * Analyzes a person for the provisioning parameters for a new account of the given service
     * 
     * @param signedToken
     *            The signed token of the authenticated user.
     * @param ownerDN
     *            The Distinguished Name of the account owner.
     * @param serviceDN
     *            The Distinguished Name of the service.
     * 
     * @return the provisioning parameters for an account owned by the owner for the service.
     * 
     * @throws ApplicationException
     *             Operation failed for other reasons
     * 
     */
    public AttributeValues getAccountParameters(AuthenticationObject signedToken, DistinguishedName ownerDN, DistinguishedName serviceDN)
            throws RemoteException, AuthorizationException, ApplicationException {

        // verify signedToken
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);

        // Only attributes the caller may read are copied. The rest are traced and left out, so the
        // result can be a subset of the policy values or empty.
        AttributeValues result = new AttributeValues();

        final String methodName = "getAccountParameters";

        try {
            PersonEntity personEntity = new PersonSearch().lookup(ownerDN);
            ServiceEntity serviceEntity = new ServiceSearch().lookup(serviceDN);
            SystemUserEntity systemUser = new SystemUserSearch().lookup(userDN);
            ServiceProfile serviceProfile = (ServiceProfile) serviceEntity.getProfile();
            String customClass = serviceProfile.getAccountClass();

            AccessAuthority accessAuth = new AccessAuthority();
            //check to see if we can search this owner
            if (!accessAuth.isClassOperationAllowed(systemUser, personEntity, "search")) {
                throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }

            //check to see if we have permissions to search accounts of the service's account class
            if (!accessAuth.isClassOperationAllowed(systemUser, personEntity, customClass, "search")) {
                // The second check is for the service's account class under the person, separate
                // from the right to search the person.
                throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }

            // This variant analyzes enforcement straight from service and person; createAccount
            // goes through the entitlement instead.
            NewAccountEnforcement nae = AccountAuthority.analyzeEnforcementForNewAccount(serviceEntity, personEntity);

            if (nae.isError()) {
                AnalysisError error = nae.getAnalysisError();
                throw createAppExceptionFromPolicyError(methodName, error);
            }
            ProvisionAccount pa = nae.getProvisionAction();
            AttributeValues provisioningParams = pa.getAttributeValues();

            // filter the provisioning parameters according to our attribute rights
            Map attributeRights = accessAuth.getOperationsAllowedForAttributes(systemUser, personEntity, customClass);
            // Attributes with "r" or "rw" are kept. Write-only entries and names absent from the
            // rights map are traced and skipped.
            AttributeValueIterator it = provisioningParams.iterator();

            while (it.hasNext()) {
                AttributeValue av = it.next();
                //first check rights
                if (attributeRights.containsKey(av.getName())) {
                    // Example: rights {eruid: "rw", erpassword: "w"} with policy values for both
                    // keep eruid and drop erpassword.
                    String permission = (String) attributeRights.get(av.getName());
                    if (permission.equals("r") || permission.equals("rw")) {
                        //keep only attributes the caller may read
                        result.put(av);
                    }
                    else {
                        traceACIViolatedAttribute(systemUser, av, methodName);
                    }
                }
                else {
                    traceACIViolatedAttribute(systemUser, av, methodName);
                }
            }

        } catch (ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (ModelIntegrityException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (PolicyAnalysisException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        return result;
    }

    /**
     * Returns all the Accounts in the system that are not compliant.
     * 
     * @param signedToken
     *            The signed token of the authenticated user.
     * 
     * @return a collection of un-compliant <code>AccountEntity</code>;
     * 
     * @throws RemoteException
     *             Generic EJB Exception
     * 
     * @throws ApplicationException
     *             Operation failed for other reasons
     */
    public Collection getNonCompliantAccounts(AuthenticationObject signedToken) throws RemoteException, ApplicationException {

        // verify signedToken
        PlatformSigner signer = new PlatformSigner();
        // Lists the tenant's accounts whose stored compliance marks them as non-compliant,
        // filtered to those the caller may 'search'. A partial search keeps what was read before
        // it failed.
        DistinguishedName userDN = signer.verify(signedToken);

        Collection nonCompliantAccounts = new Vector(0);
        final String methodName = "getNonCompliantAccounts";

        try {
            SystemUserSearch systemUserSearch = new SystemUserSearch();
            SystemUserEntity systemUser = systemUserSearch.lookup(userDN);

            AccountSearch accountSearch = new AccountSearch();

            // The search base is the caller's tenant, so accounts anywhere in that tenant are
            // candidates before the access filter.
            CompoundDN context = new CompoundDN(systemUser.getDirectoryObject().getTenantDN());
            // The presence test leaves out accounts with no eraccountcompliance value.
            String filter = "(&(eraccountcompliance=*)(!(eraccountcompliance=1)))";//this is the non-compliance search filter where compliance=1
            SearchResults accounts = accountSearch.searchByFilter(context, "", filter, new SearchParameters());

            //now load our collection of non-compliant accounts
            SearchResultsIterator it = null;
            try {
                it = accounts.iterator();
                while (it.hasNext()) {
                    AccountEntity account = (AccountEntity) it.next();
                    nonCompliantAccounts.add(account);
                }
            }
            catch (PartialResultsException e) {
                // Partial results are only traced; the accounts collected before the failure are
                // still returned.
                traceException(methodName, e, null);
            }
            finally {
                // The results are closed in finally, so the search is released even after a
                // partial read.
                if (accounts != null) {
                    accounts.close();
                }
            }

            Permission permission = new Permission();
            permission.getClassRights().add("search");
            // CheckedCollection applies the caller's 'search' class right, and subList copies out
            // the entries that pass.
            CheckedCollection accessible = new CheckedCollection(systemUser, permission, nonCompliantAccounts);
            return accessible.subList(0, nonCompliantAccounts.size());

        } catch (ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
    }

    /**
     * Returns all the Accounts in the system for a given service that are not compliant.
     * 
     * @param signedToken
     *            The signed token of the authenticated user.
     * @param serviceDN
     *            The Distinguished Name of the service for which non-compliant accounts should be retrieved.
     * @return a collection of un-compliant <code>AccountEntity</code>;
     * 
     * @throws RemoteException
     *             Generic EJB Exception
     * 
     * @throws ApplicationException
     *             Operation failed for other reasons
     */
    public Collection getNonCompliantAccounts(AuthenticationObject signedToken, DistinguishedName serviceDN) throws RemoteException, ApplicationException {

        // verify signedToken
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);

        Collection nonCompliantAccounts = new Vector(0);
        final String methodName = "getNonCompliantAccounts";

        try {
            SystemUserEntity systemUser = new SystemUserSearch().lookup(userDN);

            AccountSearch accountSearch = new AccountSearch();
            // Unlike the tenant-wide variant, every account of the service is read and filtered
            // here in memory. Example: an eraccountcompliance value of 2 keeps the account, 1
            // drops it, and a missing value drops it.
            SearchResults accounts = accountSearch.searchByService(serviceDN);

            //now load our collection of non-compliant accounts
            SearchResultsIterator it = null;
            try {
                it = accounts.iterator();
                while (it.hasNext()) {
                    AccountEntity account = (AccountEntity) it.next();
                    //then filter and keep only those that are non-compliant.
                    Map attributes = account.getDirectoryObject().getAttributes().getMap();
                    // getMap gives the attributes by name; the flag is read as an int.
                    AttributeValue nonCompliantFlag = (AttributeValue) attributes.get("eraccountcompliance");
                    if (nonCompliantFlag != null) {
                        int flagValue = nonCompliantFlag.getInt();
                        if (flagValue != 1) {
                            nonCompliantAccounts.add(account);
                        }
                    }
                }
            }
            catch (PartialResultsException e) {
                traceException(methodName, e, null);
            }
            finally {
                if (accounts != null) {
                    accounts.close();
                }
            }

            Permission permission = new Permission();
            permission.getClassRights().add("search");
            CheckedCollection accessible = new CheckedCollection(systemUser, permission, nonCompliantAccounts);
            return accessible.subList(0, nonCompliantAccounts.size());

        } catch (ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
    }

    /**
     * Gets the accounts owned by the given owner.
     * 
     * @param signedToken
     *            The signed token of the authenticated user.
     * @param ownerDN
     *            DN value of the owner of the account.
     * @param locale
     *            Locale used to sort the accounts
     * 
     * @return a collection of information on account retrieved
     * 
     * @throws RemoteException
     *             Generic EJB Exception
     * @throws ApplicationException
     *             Operation failed for other reasons
     */

    public Collection getAccounts(AuthenticationObject signedToken, DistinguishedName ownerDN, Locale locale) throws RemoteException, ApplicationException {
        // Delegates with null search parameters, leaving the owner search to its own defaults.
        return getAccounts(signedToken, ownerDN, locale, null);
    }

    public Collection getAccounts(AuthenticationObject signedToken, DistinguishedName ownerDN, Locale locale, SearchParameters parameters) throws RemoteException, ApplicationException {

        // verify signedToken
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);

        Collection accounts = new Vector(0);
        Collection result = new Vector(0);
        final String methodName = "getAccounts";

        try {
            SystemUserEntity sysUser = new SystemUserSearch().lookup(userDN);

            // The search covers all accounts of the owner and is narrowed by the caller's rights
            // further down.
            accounts = new AccountSearch().searchByOwner(ownerDN, parameters);

            Permission permission = new Permission();
            permission.getClassRights().add("search");
            //use the locale we got. If null default to the JVM's default locale
            if (locale == null) {
                locale = Locale.getDefault();
            }
            // Sorting happens before the access filter; the eruid order carries over into the
            // returned directory objects.
            Sorter.sort(accounts, "eruid", locale);
            // Accounts the caller may not 'search' are removed without any error.
            CheckedCollection accessible = new CheckedCollection(sysUser, permission, accounts);
            accounts = accessible.subList(0, accounts.size());

            Iterator it = accounts.iterator();
            while (it.hasNext()) {
                AccountEntity acctEntity = (AccountEntity) it.next();
                result.add(acctEntity.getDirectoryObject());
            }

            return result;

        } catch (ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
    }

    /**
     * Gets the accounts with the given user ID on the given service.
     * 
     * @param signedToken
     *            The signed token of the authenticated user.
     * @param serviceDN
     *            DN value of service
     * @param uid
     *            user ID of the account
     * 
     * @return a collection of information on account retrieved
     * 
     * @throws RemoteException
     *             Generic EJB Exception
     * @throws ApplicationException
     *             Operation failed for other reasons
     */

    public Collection getAccounts(AuthenticationObject signedToken, DistinguishedName serviceDN, String uid) throws RemoteException, ApplicationException {

        // verify signedToken
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);

        Collection accounts = new Vector(0);
        Collection result = new Vector(0);
        final String methodName = "getAccounts";

        try {
            SystemUserEntity sysUser = new SystemUserSearch().lookup(userDN);
            CompoundDN context = new CompoundDN(sysUser.getDirectoryObject().getTenantDN());

            // The user-id search runs across the caller's whole tenant; the restriction to the
            // given service is applied afterwards in memory.
            accounts = new AccountSearch().searchByUserID(context, uid, new SearchParameters(), false);

            //we need to use an iterator to filter our results to only those for serviceDN
            Collection accountsForService = new Vector(0);
            Iterator it = accounts.iterator();
            while (it.hasNext()) {
                AccountEntity account = (AccountEntity) it.next();
                Account dirObj = (Account) account.getDirectoryObject();
                DistinguishedName accountServiceDN = dirObj.getServiceDN();
                // Only accounts whose service DN equals the requested one are kept, before the
                // 'search' filter.
                if (accountServiceDN.equals(serviceDN)) {
                    accountsForService.add(account);
                }
            }

            Permission permission = new Permission();
            permission.getClassRights().add("search");
            CheckedCollection accessible = new CheckedCollection(sysUser, permission, accountsForService);
            accounts = accessible.subList(0, accountsForService.size());

            Iterator iter = accounts.iterator();
            while (iter.hasNext()) {
                AccountEntity acctEntity = (AccountEntity) iter.next();
                result.add(acctEntity.getDirectoryObject());
            }
            return result;
        } catch (ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
    }

    /**
     * Searches for the Accounts on a service based on an attribute value.
     * 
     * @param signedToken
     *            The signed token of the authenticated user.
     * @param serviceDN
     *            ID for the service
     * @param attributeName
     *            Name of an account attribute to be used as the search parameter
     * @param attributeValue
     *            Value of an account attribute to be used as the search parameter
     * @return Vector of Accounts.
     * @throws RemoteException
     *             Generic EJB Exception
     * @throws ApplicationException
     *             Operation failed for other reasons
     */

    public Collection getAccounts(AuthenticationObject signedToken, DistinguishedName serviceDN, String attributeName, Object attributeValue) throws RemoteException,
            ApplicationException {

        // verify signedToken
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);

        Collection accountEntities = new Vector(0);
        Collection result = new Vector(0);
        // Example: service DN S, attribute "eruid" and value "jdoe" give
        // "(&(erservice=S)(eruid=jdoe))". The value is appended through its toString.
        String filter = new StringBuffer().append("(&(erservice=").append(serviceDN.getAsString()).append(")").append("(").append(attributeName).append("=")
                .append(attributeValue).append("))").toString();
        final String methodName = "getAccounts";

        try {
            // section to retrieve System User Entity
            SystemUserSearch sysUserSearch = new SystemUserSearch();
            SystemUserEntity sysUser = sysUserSearch.lookup(userDN);

            ServiceSearch serviceSearch = new ServiceSearch();
            ServiceEntity serviceEntity = serviceSearch.lookup(serviceDN);

            // The account profile name limits the search to that service's account object class.
            ServiceProfile serviceProfile = (ServiceProfile) serviceEntity.getProfile();
            String accountProfile = serviceProfile.getAccountProfileName();

            //find the tenant the account belongs to:

            DistinguishedName tenant = serviceEntity.getDirectoryObject().getTenantDN();

            //construct the search base
            CompoundDN context = new CompoundDN(tenant);
            // The search base is tenant, then the service's organization, then the service DN, so
            // only entries below the service are searched.
            DistinguishedName orgDN = DITLayoutManager.getInstance().getLayout().getNamingAuthority().getOrganizationDN(serviceDN);
            context.append(orgDN);
            context.append(serviceDN);

            //Filter according to the system user permissions.
            Permission permission = new Permission();
            permission.getClassRights().add("search");

            SearchResults accounts = new AccountSearch().searchByFilter(context, accountProfile, filter, new SearchParameters());
            //use a try finally to close the search results.

            try {
                //a partial result is traced and logged, leaving the collection empty.
                CheckedCollection accessible = new CheckedCollection(sysUser, permission, accounts.toCollection());
                // accountEntities stays empty when a partial result is raised, because the
                // assignment never happens.
                accountEntities = accessible.subList(0, accounts.size());
            }
            catch (PartialResultsException e) {
                traceException(methodName, e, null);
                logError(methodName, e);
            }
            finally {
                if (accounts != null) {
                    accounts.close();
                }
            }
            // Entity wrappers are removed so callers get Account objects.
            Iterator it = accountEntities.iterator();

            while (it.hasNext()) {
                AccountEntity acctEntity = (AccountEntity) it.next();
                result.add(acctEntity.getDirectoryObject());
            }

            return result;
        } catch (ModelCommunicationException mce) {
            throw traceAndCreateAppException(mce, methodName);
        } catch (ObjectNotFoundException onfe) {
            throw traceAndCreateAppException(onfe, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
    }

    /**
     * Retrieve Service's accounts.
     * 
     * @param signedToken
     *            The signed token of the authenticated user.
     * @return Vector
     * @throws ApplicationException
     *             ApplicationException
     */
    public Collection getAccounts(AuthenticationObject signedToken, DistinguishedName serviceDN) throws ApplicationException {

        String methodName = "getAccounts(serviceDN)";
        Vector accounts = new Vector();

        // verify signedToken
        DistinguishedName userDN;
        // Verification errors already typed as ApplicationException pass through unchanged; any
        // other failure is wrapped.
        try {
            PlatformSigner signer = new PlatformSigner();
            userDN = signer.verify(signedToken);
        }
        catch (ApplicationException e) {
            throw e;
        }
        catch (Exception e) {
            throw traceAndCreateAppException(e, methodName);
        }

        SearchResults searchResults = null;
        try {
            ServiceEntity serviceEntity = new ServiceSearch().lookup(serviceDN);
            AccountTable acctTable = new AccountTable(serviceEntity);
            // AccountTable returns every account of the service; the caller's 'search' right
            // narrows them below.
            searchResults = acctTable.getAll();

            Collection acctEntities = searchResults.toCollection();

            // section to retrieve System User Entity
            SystemUserEntity sysUserEntity = new SystemUserSearch().lookup(userDN);

            Permission permission = new Permission();
            permission.getClassRights().add("search");
            // With no 'search' right at all, the result is an empty collection rather than an
            // error.
            CheckedCollection accessible = new CheckedCollection(sysUserEntity, permission, acctEntities);
            acctEntities = accessible.subList(0, acctEntities.size());
            // if caller does not have search privilege, this method will return
            // an empty collection.

            // convert Account Entity to Account
            Iterator i = acctEntities.iterator();
            while (i.hasNext()) {
                AccountEntity acctEntity = (AccountEntity) i.next();
                Account acct = (Account) acctEntity.getDirectoryObject();
                accounts.add(acct);
            }
        }

        // exceptions
        catch (ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (PartialResultsException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        finally {
            if (searchResults != null) {
                searchResults.close();
            }
        }
        return accounts;
    }

    private void orphanAccount( AccountEntity accountEntity,DistinguishedName tenantDN) throws ObjectNotFoundException,
                                                                                      ModelCommunicationException,
                                                                                      ModelIntegrityException,
                                                                                      WorkflowExtensionException                   
    {
        // Compliance issues are read before orphaning because they belong to the account while it
        // still has an owner. orphan() returns the orphaned entity, which replaces the local
        // reference.
        DirectoryObjectEntity dirObjEnty = null;
        
        // The issues are directory entities; their DNs are passed to ComplianceIssueManager
        // together with the tenant DN.
        Collection CIs = accountEntity.getComplianceIssues();

        // Orphan the account.
        accountEntity = accountEntity.orphan();

        //Remove any compliance issues associated with the account now its an orphan.
        if(CIs.size() > 0)
        {
            Iterator CIit = CIs.iterator();
            Collection CIDNs = new Vector();
            while(CIit.hasNext())
            {
                dirObjEnty = (DirectoryObjectEntity)CIit.next();
                CIDNs.add(dirObjEnty.getDistinguishedName());
                ComplianceIssueManager.getInstance().removeCorrectedComplianceIssues(null, CIDNs, tenantDN);
            }
        }

    }

    private void auditOrphanAccount( AuthenticationObject signedToken, Account subject, PersonEntity oldOwner)
    {
    	String acctName = null;
    	try
    	{
	        acctName = subject.getName();
	        // Records the orphan event with the former owner's name and DN. Failures are traced
	        // and logged, never thrown.
	        if (AuditLog.isEventAuditable("AccountManagement", "Orphan"))
	        {	          
                 DirectoryObjectEntity serviceEntity = new ServiceSearch().lookup( subject.getServiceDN() );	          
                 ProvisioningEventInfo provisioningEventInfo = new ProvisioningEventInfo();
	         provisioningEventInfo.orphanAccountEventInfo(					      
					      subject.getName(), subject.getDistinguishedName().toString(), subject.getProfileName(),
					      signedToken.getUserId(), signedToken.getUserDN().toString(),
                                              oldOwner.getDirectoryObject().getName(), oldOwner.getDistinguishedName().toString(),	                   
					      serviceEntity.getDirectoryObject().getName(), serviceEntity.getDistinguishedName().toString());	            
	          AuditLog  auditLog = AuditLog.getInstance();
	          auditLog.auditEvent(provisioningEventInfo);	        	          	         
	        }
    	}
    	catch (Exception e)
    	{
    		traceException("auditOrphanAccount", e, null);
    		String[] params = new String[3];	
    		params[0] = "Orphan";
    		params[1] = "AccountManagement";
    		params[2] = acctName;
    		messageLogger.logError(this, "auditOrphanAccount", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
    	}
    	
    }
    
    /**
     * Adopt the specified account to be owned by the given person
     *
     * @param signedToken the requester of this operation.
     * @param accountDN the distinguished name of the account to be adopted
     * @param ownerDN the distinguished name of the person who will adopt the account
     */
    public void adopt (AuthenticationObject signedToken,
                       DistinguishedName accountDN,
                       DistinguishedName ownerDN)
        throws RemoteException, AuthorizationException, ApplicationException
    {
        // Wraps one account in a collection and delegates to the collection overload, which
        // verifies the token again and performs every authorization and policy check.
        String methodName = "adopt"; 
        PlatformSigner signer = new PlatformSigner();
        signer.verify(signedToken);
        Collection orphanedAccounts = new Vector(1);
        AccountSearch accountSearch = new AccountSearch();
        Account orphanedAccount = null;
        
        // If no entity comes back, an empty collection is passed on and the overload ends with
        // OPERATION_NOT_ALLOWED because nothing is accessible.
        AccountEntity ae = searchAccount(accountDN);
        if (ae != null) {
            orphanedAccount = (Account) ae.getDirectoryObject();
            orphanedAccounts.add(orphanedAccount);
        }
        
        adopt(signedToken, ownerDN, orphanedAccounts);
    }
    
    private void auditAdoptAccount(AuthenticationObject signedToken, 
            AccountEntity acctEntity, PersonEntity newOwner)
    {
    	String acctName = null;
    	try
    	{
	        // The adopt event carries account, requester, new owner and service. No process id is
	        // recorded for a single adoption.
	        if (AuditLog.isEventAuditable("AccountManagement", "Adopt"))
	        {
	          Account subject = (Account) acctEntity.getDirectoryObject();
	          acctName = subject.getName();
	          DirectoryObjectEntity serviceEntity = new ServiceSearch().lookup( subject.getServiceDN() );
	          ProvisioningEventInfo provisioningEventInfo = new ProvisioningEventInfo();
	        	provisioningEventInfo.adoptAccountEventInfo(				     
	            subject.getName(), subject.getDistinguishedName().toString(), subject.getProfileName(),
	      	    signedToken.getUserId(), signedToken.getUserDN().toString(),		
	      	    newOwner.getDirectoryObject().getName(), newOwner.getDistinguishedName().toString(),
	      	    serviceEntity.getDirectoryObject().getName(), serviceEntity.getDistinguishedName().toString());
	          
	          AuditLog  auditLog = AuditLog.getInstance();
	          auditLog.auditEvent(provisioningEventInfo);
	        }
    	}    	
	    catch (Exception e)
	    {
	    	traceException("auditAdoptAccount", e, null);
	    	String[] params = new String[3];	
	    	params[0] = "Adopt";
	    	params[1] = "AccountManagement";
	    	params[2] = acctName;
	    	messageLogger.logError(this, "auditAdoptAccount", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
	   }
    }

    private void auditMultipleAdoptAccount(AuthenticationObject signedToken, Collection accounts, PersonEntity newOwner, long pid)
    {
    	String acctName = null;
    	try
    	{
	        // One audit event is written per account. A failure on one account is logged and the
	        // loop continues with the next.
	        if (AuditLog.isEventAuditable("AccountManagement", "Adopt"))
	        {
	          Account subject = null;
	          for (Iterator it = accounts.iterator(); it.hasNext();)
	      	  {	      		 
	      		    try
		      	    {	      		
	      		    	subject = (Account) it.next();
			      		    // For multiple adoptions a subject will be an account.
			                DirectoryObjectEntity serviceEntity = new ServiceSearch().lookup( subject.getServiceDN() );
			                
			                String containerName = newOwner.getParent().getDirectoryObject().getName();
			                String containerDN = newOwner.getParent().getDistinguishedName().toString();
			                ProvisioningEventInfo provisioningEventInfo = new ProvisioningEventInfo();		
			    	
			    			provisioningEventInfo.adoptAccountEventInfo(				    				    
			        	    subject.getName(), subject.getDistinguishedName().toString(), subject.getProfileName(),
			       	                             signedToken.getUserId(), signedToken.getUserDN().toString(),
			    		            newOwner.getDirectoryObject().getName(), newOwner.getDistinguishedName().toString(),
			    		            serviceEntity.getDirectoryObject().getName(), serviceEntity.getDistinguishedName().toString());
			    			
			          AuditLog  auditLog = AuditLog.getInstance();
			          auditLog.auditEvent(provisioningEventInfo);
			          // acctName is set only after a successful audit, so an error message names
			          // the last account audited before the failing one, or null for the first.
			          acctName = provisioningEventInfo.getEntityName();
		      	    }
		      	    catch (Exception e)
		      	    {
		            	traceException("auditMultipleAdoptEvent", e, null);
		    	    	String[] params = new String[3];	
		    	    	params[0] = "Adopt";
		    	    	params[1] = "AccountManagement";
		    	    	params[2] = acctName;
		            	messageLogger.logError(this, "auditMultipleAdoptEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
		      	     }
	      		 }
	        }
    	}
    	catch (Exception e)
	    {
    		traceException("auditMultipleAdoptEvent", e, null);
	    	String[] params = new String[2];	
	    	params[0] = "Adopt";
	    	params[1] = "AccountManagement";	    	
	    	messageLogger.logError(this, "auditMultipleAdoptEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITHOUT_ENTITY_ERROR", params);	            
	     }

    }

    /**
     * Removes the specified account.
     * @param signedToken the requester of this operation.
     * @param accountDN the distinguished name of the account to be removed.
     * @param scheduledTime the time when this operation is scheduled to run
     */
    public long remove(AuthenticationObject signedToken, DistinguishedName accountDN, Date scheduledTime)
        throws RemoteException, ApplicationException, AuthorizationException
    {
        // Removes one account through the 'delete' workflow after checking the caller's 'remove'
        // right and whether the account is the owner's last on a required service. Returns the
        // workflow handle. When this is the owner's only account, the owner's synch password and
        // password-change date are deleted first.
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);

        long processID = Long.MIN_VALUE;

        String methodName = "remove";

        try {
            SystemUserSearch sysUserSearch = new SystemUserSearch();
            SystemUserEntity sysUser =
                sysUserSearch.lookup(userDN);

            // A missing account ends the call with ACCOUNT_NOT_FOUND before any rights check.
            AccountEntity accountToRemove = searchAccount(accountDN); 
            Account account = (Account)accountToRemove.getDirectoryObject();

            // check that the requester may remove the account
            AccessAuthority accessAuth = new AccessAuthority();
            if ( !accessAuth.isClassOperationAllowed(sysUser, accountToRemove, "remove"))
                throw new AuthorizationException ("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");

            // If a required account is being removed, make sure all other accounts
            // on the same required service are removed as well.
            Collection accounts = new Vector(1);
            accounts.add(account);
            // Throws CAN_NOT_DELETE_LAST_REQUIRED_ACCOUNT when the account is the owner's last
            // visible one on a service that policy marks as required for that owner.
            checkDeletingAllRequiredAccounts(signedToken, accounts);
            // Runs before the workflow starts, so the owner's account count still includes this
            // account.
            deleteSynchPasswdOnPerson(accounts);

            //call orchestration manager
            Object[] params = new Object[1];
            params[0] = null;

            // The orchestrator is bound to the account entity, so the 'delete' operation acts on
            // this account; the single null parameter adds no extra input.
            Orchestrator orchestrator = new Orchestrator( accountToRemove );
            UserOrchestrationContext orchestrationCtx = new UserOrchestrationContext(userDN, scheduledTime);

            traceText(methodName, "AccountManagerBean.remove() - submitting to workflow.");
            OperationHandle handle = orchestrator.executeOperation( "delete", params, orchestrationCtx );
            processID = handle.getHandle();
            // The account object read before submission supplies the audit details.
            auditDeleteAccountEvent(signedToken, account, processID);
        }
        catch (ModelCommunicationException mce) {
            throw traceAndCreateAppException(mce, methodName);
        }
        catch (ModelIntegrityException mie) {
            throw traceAndCreateAppException(mie, methodName);
        }
        catch (OrchestrationException orchEx) {
            throw traceAndCreateAppException(orchEx, methodName);
        }
        catch (ObjectNotFoundException onfe) {            
           throw traceAndCreateAppException(onfe, methodName);
        }
        catch(RuntimeException e)   
        {      	  
        	throw traceAndCreateAppException(e, methodName);
        }

        return processID;
    }

    private void auditDeleteAccountEvent(AuthenticationObject signedToken, Account subject, long pid)
    {
    	String acctName = null;
    	try
    	{
    		  acctName = subject.getName();
	          if (AuditLog.isEventAuditable("AccountManagement", "Delete"))
	          {
	              DistinguishedName serviceDN = subject.getServiceDN();
	              DirectoryObjectEntity serviceEntity = new ServiceSearch().lookup( serviceDN );
	            
	              String containerName = null;
	              String containerDN =  null;
	              String ownerName = null;
	              String ownerDN = null;
	            
	              // An orphan account has no owner, so the container comes from the service's
	              // parent and the owner fields stay null in the event.
	              if (subject.getOwnerDN() != null)
	              {
	                 DirectoryObjectEntity accountOwner =  new PersonSearch().lookup( subject.getOwnerDN());
	                 ownerName = accountOwner.getDirectoryObject().getName(); 
	                 ownerDN = accountOwner.getDistinguishedName().toString();
	                 containerName = accountOwner.getParent().getDirectoryObject().getName();
	                 containerDN = accountOwner.getParent().getDistinguishedName().toString();            	
	              }
	              else
	              {
	            	 containerName = serviceEntity.getParent().getDirectoryObject().getName();	             
	            	 containerDN = serviceEntity.getParent().getDistinguishedName().toString();
	              }
	              
	              ProvisioningEventInfo provisioningEventInfo = new ProvisioningEventInfo();
	    	      
	                	provisioningEventInfo.deleteAccountEventInfo(				           
	                		subject.getName(), subject.getDistinguishedName().toString(), new Long(pid), subject.getProfileName(),
	                                 signedToken.getUserId(), signedToken.getUserDN().toString(),                           	                         
	                                 containerName, containerDN, ownerName, ownerDN,
	                                 serviceEntity.getDirectoryObject().getName(), serviceEntity.getDistinguishedName().toString());	
	            	            	                	          	
	              AuditLog  auditLog = AuditLog.getInstance();
	              auditLog.auditEvent(provisioningEventInfo);	                    
	          }
    	}
    	catch (Exception e)
	    {
    		traceException("auditDeleteAccountEvent", e, null);
	    	String[] params = new String[3];	
	    	params[0] = "Delete";
	    	params[1] = "AccountManagement";
	    	params[2] = acctName;
	    	messageLogger.logError(this, "auditDeleteAccountEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);	            
	     }
    }
    
    /**
     * Validates an account modification and submits the 'modifyAccount' workflow, returning its
     * handle. Steps: 'modify' right; ITIM Manager protections; schema and required attributes;
     * per-change write rights, owner and service immutability, password policy; compliance versus
     * enforcement action; submission and audit. If the ITIM Manager protections changed anything,
     * the workflow still runs and EnRoleManagerException follows.
     */
    public long update (AuthenticationObject signedToken, Account account, Date scheduledTime)
        throws AuthorizationException, InvalidPasswordException, EnRoleManagerException, ApplicationException, SchemaViolationException
    {
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        // The tenant DN scopes the schema validation below.
        DistinguishedName tenantDN = signedToken.getTenantDN();
               
        long processID = Long.MIN_VALUE;
        
        String methodName = "update"; 
        try {
            SystemUserSearch sysUserSearch = new SystemUserSearch();
            SystemUserEntity sysUser =
                sysUserSearch.lookup(userDN);

            // The stored entity supplies profile, owner and service; the caller's Account object
            // supplies the changes and the new values.
            AccountEntity accountEntity  = searchAccount(account.getDistinguishedName()); 

            String customClass = accountEntity.getProfile().getCustomClass();
            String profileName = accountEntity.getDirectoryObject().getProfileName();
            PersonEntity accountOwner = accountEntity.getOwner();
            ServiceEntity serviceEntity = accountEntity.getService();
            
            AccessAuthority accessAuth = new AccessAuthority();
            if ( !accessAuth.isClassOperationAllowed(sysUser, accountEntity, "modify"))
                throw new AuthorizationException ("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");

            //check to see if using EnroleEntitiesManager to modify account
            boolean itimManagerWarning = false;
            // Only accounts on the ITIM service get the ITIM Manager protections.
            if ( isEnroleAccount(accountEntity) )
            {
                // Must run before the change loop: it rewrites eruid and erroles in the new
                // account and clears the eruid change, so the loop and the workflow both see the
                // corrected values.
                itimManagerWarning = takeCareCustomAttrForEnroleManager(signedToken, accountEntity, account);            
            }

            Map permissions = accessAuth.getOperationsAllowedForAttributes(sysUser, accountEntity);          

            // schema validation
            SchemaValidator validator = new SchemaValidator();
            // Attributes not defined for the account's profile in this tenant are rejected before
            // any permission is checked.
            Collection undefinedAttrs = validator.validateSchemaAttrs(tenantDN, account, profileName);
            if ( !undefinedAttrs.isEmpty() )
                throw new SchemaViolationException("com.ibm.itim.apps.identity.SCHEMA_VIOLATION", undefinedAttrs);

            // Required attributes of the profile's custom class must all be present on the
            // submitted account.
            Collection missingReqAttrs = validator.validateRequiredAttrs(account, customClass);
            if ( !missingReqAttrs.isEmpty() )
                throw new SchemaViolationException("com.ibm.itim.apps.identity.schemaviolation.REQUIRED_ATTR_MISSING", missingReqAttrs);
                
            // Only the recorded changes are rights-checked; unchanged attributes need no write
            // right.
            AttributeChanges attrChanges = account.getChanges();        
            traceText(methodName, new StringBuffer().append("===== Attribute Changes size: ").append(attrChanges.size()).toString());
            StringBuffer traceB = new StringBuffer("===== Modified Attributes =====");
                
            AttributeChangeIterator i = attrChanges.iterator();          
            while (i.hasNext())
            {
                AttributeChangeOperation attrChangeOp = i.next();              
                Collection changeData = attrChangeOp.getChangeData();
                int opType = attrChangeOp.getModificationAction();                
                traceB.append(new StringBuffer().append("\n==opType:").append(getOpTypeStr(opType)).toString());                 
                
                Iterator j = changeData.iterator();
                while (j.hasNext())
                {
                    AttributeValue attrVal = (AttributeValue) j.next();
                    traceB.append(new StringBuffer().append("\n==attrVal:").append(attrVal).toString());
                    String attrName = attrVal.getName();  
                    // Compliance and password-history values are managed by the system, so changes
                    // to them skip the write-rights check.
                    if (attrName.equalsIgnoreCase("eraccountcompliance") || attrName.equalsIgnoreCase("erhistoricalpassword")) {
                           continue;
                    }
                    
                    // modifying an attribute requires write permission on it
                    if ( !isAttributeOpAllowed(permissions, attrName, "w") ) {
                        traceText(methodName, traceB.toString());
                        traceACIViolatedAttribute(sysUser,attrName,  methodName);
                        throw new AuthorizationException ("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");    
                    }

                    // do not allow modify service and owner of an account
                    if (attrName.equalsIgnoreCase("owner") || attrName.equalsIgnoreCase("erservice"))
                        throw new ApplicationException ("com.ibm.itim.apps.ejb.account.CANNOT_MODIFY_OWNER_OR_SERVICE");
                    
                    // The password is checked against the service's policy with the owner's name
                    // and the account uid. A valid one replaces the plain value on the account
                    // with its encrypted form before submission.
                    if (attrName.equalsIgnoreCase("erpassword") ) {
                        //password policy
                    	String personName = accountOwner.getDirectoryObject().getName();
                    	HashMap attributes = new HashMap();
                    	attributes.put("name",personName);
                    	attributes.put("uid",account.getUserId());
                    	
                        String password = attrVal.getValueString();
                        PasswordPolicyAuthority auth = new PasswordPolicyAuthority();
                        Response response = auth.checkPassword(serviceEntity, password, attributes);
                        if ( !response.getStatus() ) {
                            traceB.append("\n==Invalid Password");
                            traceText(methodName, traceB.toString());
                            throw new InvalidPasswordException(response.getMessage());
                        }
                        // setPasswordToAccount changes the account object that is later passed to
                        // compliance and the workflow.
                        setPasswordToAccount(account, password);
                    }
                }
            }
            traceText(methodName, traceB.toString());

            // Compliance uses the full attribute set of the submitted account, so unchanged values
            // count as well as modified ones.
            Compliance compliance = checkAccountCompliance(signedToken, accountOwner.getDistinguishedName(),
                                                           serviceEntity.getDistinguishedName(), account.getAttributes());
            if (compliance.getCompliance() != Account.COMPLIANT)
            {
                // a non-compliant modification is refused for enforcement actions 1 and 2
                Service service = (Service) serviceEntity.getDirectoryObject();
                // A non-compliant result is refused only under suspend or correct; under mark or
                // any other action the change is submitted.
                int enforcementAction = this.getEnforcementAction(signedToken, service);
                if (enforcementAction == Service.SUSPEND_NONCOMPLIANT || enforcementAction == Service.CORRECT_NONCOMPLIANT)
                    throw new ApplicationException("com.ibm.itim.apps.account.CANNOT_MODIFY_TO_NONCOMPLIANT_WHEN_ENFORCEACTION_IS_SUSPEND_OR_CORRECT");
            }
            
                //submit the modification to workflow
                ObjectProfile accountProfile =  ProfileLocator.getProfileByName(signedToken.getTenantDN(),accountEntity.getDirectoryObject().getProfileName());
                // Get existing entitlement for this account
	        	Entitlement entitlement = ProvisioningPolicyAuthority.getExistingAccountEntitlement(accountEntity.getService(), 
	        						   accountOwner, 
	        						   accountEntity.getDirectoryObject().getAttributes().getMap());

	        	// The entitlement comes from the existing account's stored attributes, not the
	        	// submitted ones, and its process DN selects the modification workflow.
	        	processID = submitToWorkflow(userDN, accountEntity.getService(), accountProfile, accountOwner, entitlement, account, scheduledTime, "modifyAccount");
	        	auditModifyAccountEvent(signedToken, account, processID, accountOwner, serviceEntity);
          
            // Thrown after submission and audit, so the modification workflow has already started
            // when the caller receives this exception.
            if (itimManagerWarning == true)
            {
                traceText(methodName, "The request to modify User ID or(and) Administror group of ITIM Manager account is ignored");
                throw new EnRoleManagerException("com.ibm.itim.apps.exception.EnRoleManagerException.CANNOT_MODIFY_UID_NOR_ADMINISTRATOR_GROUP");
            }
        }
        catch (SchemaException e) {
           // Schema errors keep their message id and tokens and become SchemaViolationException
           // instead of ApplicationException.
           StandardExceptionParameters params = new StandardExceptionParameters(e);
           traceException(methodName,e, params.getMessage());
           throw new SchemaViolationException(e.getMessageId(), e.getTokens(), e);
        }
        catch (ModelCommunicationException mce) {
            throw traceAndCreateAppException(mce, methodName);
        }
        catch (ModelIntegrityException mie) {
            throw traceAndCreateAppException(mie, methodName);
        }
        catch (ObjectNotFoundException onfe) {
            throw traceAndCreateAppException(onfe, methodName);
        }
        catch (ScriptEvaluatorException e) {
           throw traceAndCreateAppException(e, methodName);
        }
        catch (EntitlementNotFoundException e) {
           throw traceAndCreateAppException(e, methodName);
        }
        catch (PolicyAuthorityException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (OrchestrationException orchEx) {
            throw traceAndCreateAppException(orchEx, methodName);
        }
        catch(RuntimeException e) {          	  
            throw traceAndCreateAppException(e, methodName);
        }
        return processID;
    }

    private void auditModifyAccountEvent(AuthenticationObject signedToken, Account subject, long pid,
    		                             PersonEntity accountOwner, ServiceEntity serviceEntity)
    {
    	
    	String acctName = null;
    	try
    	{
    		 acctName = subject.getName();
	         // Records the modify event with owner container, owner and service. Failures are
	         // traced and logged, never thrown.
	         if (AuditLog.isEventAuditable("AccountManagement", "Modify"))
	         {
	        	String containerName = accountOwner.getParent().getDirectoryObject().getName();	             
		        String containerDN = accountOwner.getParent().getDistinguishedName().toString();
				   
	        	ProvisioningEventInfo provisioningEventInfo = new ProvisioningEventInfo();
	    	                
	        	provisioningEventInfo.modifyAccountEventInfo(				            				           
                 subject.getName(), subject.getDistinguishedName().toString(), new Long(pid), subject.getProfileName(),
                    signedToken.getUserId(), signedToken.getUserDN().toString(),
                    containerName, containerDN,                    
                    accountOwner.getDirectoryObject().getName(), accountOwner.getDistinguishedName().toString(),
                    serviceEntity.getDirectoryObject().getName(), serviceEntity.getDistinguishedName().toString());	            	                 
	        
		            AuditLog  auditLog = AuditLog.getInstance();
		            auditLog.auditEvent(provisioningEventInfo);	                    
		          }
    	}
    	catch(Exception e)
    	{
    		traceException("auditModifyAccountEvent", e, null);
	    	String[] params = new String[3];	
	    	params[0] = "Modify";
	    	params[1] = "AccountManagement";
	    	params[2] = acctName;
	    	messageLogger.logError(this, "auditModifyAccountEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);	            
	     }
    }
   
    /**
     * Trace label for a change action; any action other than add, replace or remove gives an empty
     * label.
     */
    private String getOpTypeStr(int opType)
    {       
        String opTypeStr = "";
        switch (opType)
        {
        	case AttributeChangeOperation.ADD_ACTION:	        			
	        		opTypeStr = "ADD";
	        	break;
	        case AttributeChangeOperation.REPLACE_ACTION:
	        		opTypeStr = "REPLACE";
	            break;
	        case AttributeChangeOperation.REMOVE_ACTION:
	        		opTypeStr  = "REMOVE";
	            break;
	        default:
	           break;
        }
     return opTypeStr;
    }


	/**
	 * Return true if the requested attribute operation is allowed otherwise
	 * return false
	 */
	private boolean isAttributeOpAllowed(Map permissions, String attrName,
			String op) {

		// Attributes missing from the map are denied. Example: permission "rw" allows the
		// operations "w", "r" and "rw"; permission "r" allows only "r". An operation other than
		// these three throws IllegalArgumentException, but only for attributes that are in the
		// map.
		boolean allowed = true;

		if (permissions.containsKey(attrName)) {

			String permission = (String) permissions.get(attrName);

			if (op.equals("w")) {
				if (permission.equals("w") || permission.equals("rw")) {
					allowed = true;
				} else {
					allowed = false;
				}
			} else if (op.equals("r")) {
				if (permission.equals("r") || permission.equals("rw")) {
					allowed = true;
				} else {
					allowed = false;
				}
			} else if (op.equals("rw")) {
				if (permission.equals("rw")) {
					allowed = true;
				} else {
					allowed = false;
				}
			} else {
				throw new IllegalArgumentException(
						"Invalid attribute operation:" + op);
			}

		} else {
			allowed = false;
		}

		return allowed;
	}


	/**
	 * Adjusts the attributes of a 'modify' request on the ITIM Manager account
	 * while they are still in the new account object.
	 * <p>
	 * There're two ITIMManager 'modify' attribute requirements here:
	 * <p>
	 * 1. User ID must always be "ITIM Manager"
	 * 2. System 'Administrators' group MUST be one of the assigned groups.
	 * <p>
	 * @returns true, the attribute values of newAcct object have been updated.
	 *          false, no change needed.
	 */
	private boolean takeCareCustomAttrForEnroleManager(AuthenticationObject signedToken,
														AccountEntity acctEntity,
														Account newAcct)
		throws ModelCommunicationException, ObjectNotFoundException {
		final String 	  methodName="takeCareCustomAttrForEnroleManager";

		// The new account's attribute values are read before the early returns, but they are only
		// used once the account is known to be the ITIM Manager.
		Collection  newAttrCol 	  = newAcct.getAttributes().values();

		if (isEnroleAccount(acctEntity) == false) {
			return false;
		}

		// check account userID, if it's not "ITIM Manager", then just return.
		final String  ITIM_MANAGER= "ITIM Manager";
		Account oldAccount        = (Account) acctEntity.getDirectoryObject();
        String  oldUserID         = oldAccount.getUserId();

        // Accounts whose stored user id is not the ITIM Manager, compared ignoring case, are left
        // untouched.
        if (oldUserID.equalsIgnoreCase(ITIM_MANAGER) == false) {
        	return false;
        }

        // Both flags feed the return value, which tells update to warn the caller after
        // submission.
        boolean   uidModified  = false;
        boolean   adminRemoved = false;

		// the current modified account entity is "ITIM Manager".
		// we need check whether any of below attributes are being modified.
		//   1. eruid
		//   2. erroles,with one of them be "Administrator" group DN.
		// for #1, IF uid "ITIM Manager" is not included, put it back.
		// for #2, IF 'Administrator' group is removed, add it back.
        Iterator i = newAttrCol.iterator();
		while (i.hasNext()) {
			AttributeValue attributeVal = (AttributeValue) i.next();
			String attrName = attributeVal.getName();
			if (attrName.equalsIgnoreCase("eruid") == true) {
				// if undeleted "eruid" is still "ITIM Manager", let it be.
				String ucNewUidValue = attributeVal.getString();
				traceText(methodName, "New User ID of "+ITIM_MANAGER+":"+ucNewUidValue);
				if (ucNewUidValue.equalsIgnoreCase(ITIM_MANAGER) == false) {
	       			 // must reset to the old user ID.
					attributeVal.setSingleValue(oldUserID);
					// by doing this, the attr set-operation being updated is in newAttrCol.
					newAcct.setAttribute(attributeVal);
	       			 // clear the change of the attribute so it is not committed.
					 newAcct.clearChange("eruid");
					 uidModified = true;
				} else {
					continue;
				}
			} else if (attrName.equalsIgnoreCase("erroles") == true) {
				// retainAdminGroup appends the tenant's administrator role DN when it is missing;
				// only then is the attribute written back to the new account.
				adminRemoved = retainAdminGroup(signedToken, attributeVal);
				if (adminRemoved) {
					// by doing this, the attr set-operation being updated is in newAttrCol.
					newAcct.setAttribute(attributeVal);
				}
			}
		}

		traceText(methodName, "=== uidModified:"+uidModified+"\n"+
							  "=== adminRemoved:"+adminRemoved);

		// True when either protection changed the request.
		return uidModified || adminRemoved;
	}

	/**
	 * check whether the erroles attribute contains system 'Administrator' DN or not.
	 * returns false if role 'Administrator' is the member, else adds it back and returns true.
	 */
	private boolean retainAdminGroup(AuthenticationObject signedToken,
									 AttributeValue sysRoleAttrValue)
	 	throws ModelCommunicationException, ObjectNotFoundException {

	 	final String methodName="retainAdminGroup";
	 	boolean  			adminRoleExist = false;

		// The administrator role DN is found by searching the tenant each time this runs.
		DistinguishedName   adminRoleDN = getSystemAdminRoleDN(signedToken);
		Collection 			sysRoleDNStrCol = sysRoleAttrValue.getValues();
		Iterator i = sysRoleDNStrCol.iterator();
	 	while (i.hasNext()) {
			// Each role value is parsed from its string form, so DN equality decides the match
			// rather than text comparison.
			DistinguishedName roleDN = new DistinguishedName((String)i.next());
	 		if (roleDN.equals(adminRoleDN)) {
	 			adminRoleExist = true;
	 			break;
	 		}
	 	}

	 	if (adminRoleExist == false) {
			traceText(methodName, "===== Administrator system role is added back for ITIM Manager account =====");
	 		sysRoleAttrValue.addValue(adminRoleDN.toString());
	 		return true;
	 	}
	 	return false;
	 }

	private DistinguishedName getSystemAdminRoleDN(AuthenticationObject signedToken)
		throws ObjectNotFoundException, ModelCommunicationException {

		// get Administrator System Role DN :
 		CompoundDN searchContext = new CompoundDN(signedToken.getTenantDN());
 		// looking for system role at first.
		SearchParameters searchParams = new SearchParameters();
		// Searches the whole tenant subtree for system roles with category code 3 and takes the
		// first result. If the search finds none, next() throws NoSuchElementException.
		searchParams.setScope(SearchParameters.SUBTREE_SCOPE);
		SearchResults searchResults =
        	new SystemRoleSearch().searchByCategory(searchContext, 3, searchParams);

        Collection 		sysRoleEntities = searchResults.toCollection(searchResults.getStatus());
        Iterator 	i = sysRoleEntities.iterator();

        SystemRoleEntity sysAdminRoleEntity = (SystemRoleEntity)i.next(); // just get the first entity.

		return sysAdminRoleEntity.getDistinguishedName();
	}


	/**
	 * Suspends one account through the 'suspend' workflow after checking the caller's 'suspend'
	 * right, and returns the handle. Before submission the owner's password-change date is cleared
	 * when this account is the owner's last active one.
	 */
	public long suspend(AuthenticationObject signedToken,
			DistinguishedName accountDN, Date scheduledTime)
			throws RemoteException, AuthorizationException, ApplicationException {

		/* Authenticate signedToken and retrieve requesterDN */
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify(signedToken);
		long processID = Long.MIN_VALUE;
		final String methodName = "suspend";
		try {

			SystemUserEntity sysUser = new SystemUserSearch().lookup(userDN);

			// Perform a lookup on the account to be suspended and then check
			// authority.
			AccountEntity accountToSuspend = searchAccount(accountDN);

			AccessAuthority accessAuth = new AccessAuthority();
			if (!accessAuth.isClassOperationAllowed(sysUser,
					accountToSuspend, "suspend")) {
				throw new AuthorizationException(
						"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			}

			// Calling Orchestrator::executeOperation
			Object [] params = new Object[1];
			// The suspend operation takes no extra input, so the single parameter is null.
			params[0] = null; // No additional parameters
			Orchestrator orchestrator = new Orchestrator(accountToSuspend);

			UserOrchestrationContext orchestrationCtx = new UserOrchestrationContext(
					userDN, scheduledTime);

			traceText(methodName,"AccountManagerBean.suspend() - submitting to workflow.");
			Account account = (Account)accountToSuspend.getDirectoryObject();
            Vector v = new Vector(1);
            v.add(account);
            // Runs before the workflow, so the account still counts as active when the owner's
            // accounts are compared.
            unsetLastPswdChangedDateOnPersonWhenSuspending(v);

			OperationHandle handle = orchestrator.executeOperation(
					"suspend", params, orchestrationCtx);
			processID = handle.getHandle();
            auditSuspendEvent(signedToken, accountToSuspend, processID);
            return processID;

		} catch (ModelCommunicationException e) {
			throw traceAndCreateAppException(e, methodName);
		} catch (ModelIntegrityException e) {
			throw traceAndCreateAppException(e, methodName);
		} catch (ObjectNotFoundException e) {
			throw traceAndCreateAppException(e, methodName);
		} catch (OrchestrationException e) {
			throw traceAndCreateAppException(e, methodName);
		}
	}

    private void auditSuspendEvent(final AuthenticationObject signedToken, final AccountEntity acctEntity, long pid) {
        String acctName = null;
        try {
            // Reads service and owner only when the suspend event is auditable. Any lookup or
            // audit failure is traced and logged, not thrown.
            if (AuditLog.isEventAuditable("AccountManagement",
                                          "Suspend")) {

                Account subject = (Account)acctEntity.getDirectoryObject();
                acctName = subject.getName();

                DirectoryObjectEntity serviceEntity = new ServiceSearch().lookup(subject.getServiceDN());

                DirectoryObjectEntity accountOwner = new PersonSearch().lookup(subject.getOwnerDN());

                String containerName = accountOwner.getParent().getDirectoryObject().getName();
                String containerDN = accountOwner.getParent().getDistinguishedName().toString();

                // Create the audit event
                ProvisioningEventInfo provisioningEventInfo = new ProvisioningEventInfo();

                provisioningEventInfo.suspendAccountEventInfo(
                        subject.getName(),
                        subject.getDistinguishedName().toString(),
                        new Long(pid),
                        subject.getProfileName(),
                        signedToken.getUserId(),
                        signedToken.getUserDN().toString(),
                        containerName,
                        containerDN,
                        accountOwner.getDirectoryObject().getName(),
                        accountOwner.getDistinguishedName().toString(),
                        serviceEntity.getDirectoryObject().getName(),
                        serviceEntity.getDistinguishedName().toString());

                AuditLog auditLog = AuditLog.getInstance();

                auditLog.auditEvent(provisioningEventInfo);
            }
        } catch (Exception e) {
            traceException("auditSuspendEvent", e, null);
            String [] params = {"Suspend",
                                "AccountManagement",
                                acctName};
            messageLogger.logError(this, "auditSuspendEvent",
                                  "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
                                  params);
        }
    }

	public long restore(AuthenticationObject signedToken,
			DistinguishedName accountDN, String password, Date scheduledTime)
			throws RemoteException, AuthorizationException, ApplicationException,
			InvalidPasswordException {

		final String methodName = "restore";
		// Restores one owned account through the 'restore' workflow. Orphans are refused, and a
		// non-compliant account is refused under a suspend or correct action. The supplied
		// password is checked and written to the account when the suppress flag is off, or when it
		// is on and the service requires a password on restore.
		traceText(methodName, "=== Entering the Method: Single account with the password ===");
		/* Authenticate signedToken and retrieve requesterDN */
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify(signedToken);
		long processID = Long.MIN_VALUE;

		try
        {
			SystemUserEntity sysUser = new SystemUserSearch().lookup(userDN);

			// Perform a lookup on the account to be restored(activated) and
			// then
			// check authority.

			AccountEntity accountToRestore = searchAccount(accountDN);

			AccessAuthority accessAuth = new AccessAuthority();
			if (!accessAuth.isClassOperationAllowed(sysUser,
					accountToRestore, "restore")) {
				throw new AuthorizationException(
						"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			}

			Account account = (Account) accountToRestore.getDirectoryObject();

			// cannot restore orphan accounts
			if (account.getOwnerDN() == null) {
				// Orphan accounts cannot be restored because the synch password and audit steps
				// need an owner.
				throw new ApplicationException("com.ibm.itim.apps.ejb.account.CANNOT_RESTORE_ORPHAN_ACCOUNT");
			}

			PersonEntity accountOwner = new PersonSearch().lookup(account.getOwnerDN());

			// check compliance
			checkComplianceForRestore(signedToken,account);

			// Example: suppress flag on and the service not requiring a password leave this false,
			// so the supplied password is neither checked nor set on the account.
			boolean checkPwdPolicy = false;

			// check if we need to check password policy according to
            // Suppress Password flag and also if the password is required
            if (isPwdSuppressFlagTrue()) {
	            if (isPwdRequiredOnRestore(accountDN)) {
                    checkPwdPolicy = true;
                }
            } else {
            	// Suppress password flag is set to false.
                checkPwdPolicy = true;

            }

            // The policy check uses the account entity being restored, so its own service's rules
            // apply.
            if (checkPwdPolicy) {
				//check password policy
	            traceText(methodName,
						"=== Checking Password Policy ===");
				// First lookup account's service; the result is not used
				new ServiceSearch().lookup(account.getServiceDN());
	            //check password policy
				PasswordPolicyAuthority  passwordPolicyAuthority = new PasswordPolicyAuthority();

	            Response response = passwordPolicyAuthority.checkPassword(accountToRestore,password);

	            if (!response.getStatus()) {
	               //Password does not meet policy - immediately fail and return
		           //it violates policy so return invalidpassword exception with message here.
	               throw new InvalidPasswordException(response.getMessage());
	            }

            }


			//if the person password is synched, then set the password also on the person

			if (isPasswordSynchEnabled(signedToken)
					&& (checkPwdPolicy || isSynchPasswordExist(accountOwner))) {
				// With synch enabled, the owner's synch password is set when the password was
				// checked here or the owner already has one. setSynchPasswordOnPerson writes only
				// when none exists, so an existing synch password is kept and at most its date is
				// filled in.
				setSynchPasswordOnPerson(accountOwner, password);
			}

			// The same condition as the policy check decides whether the password reaches the
			// account, so an unchecked password is never written to it.
			if (checkPwdPolicy) {
				setPasswordToAccount(account, password);
			}


			// Calling Orchestrator::executeOperation
			Object[] params = new Object[1];
			params[0] = null; // No additional parameters
			// The orchestrator is bound to the account entity; the password set above travels on
			// the entity's account object.
			Orchestrator orchestrator = new Orchestrator(accountToRestore);

			UserOrchestrationContext orchestrationCtx = new UserOrchestrationContext(
					userDN, scheduledTime);

			traceText(methodName,
					"AccountManagerBean.restore() - submitting to workflow.");

			OperationHandle handle = orchestrator.executeOperation(
					"restore", params, orchestrationCtx);

			processID = handle.getHandle();
            auditRestoreEvent(signedToken, accountToRestore, accountOwner, processID);
			return processID;

		} catch (ModelCommunicationException e) {
			throw traceAndCreateAppException(e, methodName);
		} catch (ModelIntegrityException e) {
			throw traceAndCreateAppException(e, methodName);
		} catch (ObjectNotFoundException e) {
			throw traceAndCreateAppException(e, methodName);
		} catch (PolicyAuthorityException e) {
			throw traceAndCreateAppException(e, methodName);
		} catch (OrchestrationException e) {
			throw traceAndCreateAppException(e, methodName);
		} catch (RuntimeException e) {
			throw traceAndCreateAppException(e, methodName);
		}
	}

    /**
     * Records the restore event with the owner passed in by the caller, which avoids a second
     * person lookup. Failures are traced and logged.
     */
    private void auditRestoreEvent(final AuthenticationObject signedToken, final AccountEntity accountEntity, final PersonEntity accountOwner, long pid) {
        String acctName = null;
        try {
            if (AuditLog.isEventAuditable("AccountManagement",
                                          "Restore")) {

                Account subject = (Account)accountEntity.getDirectoryObject();
                acctName = subject.getName();

                DirectoryObjectEntity serviceEntity = new ServiceSearch().lookup(subject.getServiceDN());

                String containerName = accountOwner.getParent().getDirectoryObject().getName();
                String containerDN = accountOwner.getParent().getDistinguishedName().toString();

                ProvisioningEventInfo provisioningEventInfo = new ProvisioningEventInfo();

                provisioningEventInfo.restoreAccountEventInfo(
                        subject.getName(),
                        subject.getDistinguishedName().toString(),
                        new Long(pid),
                        subject.getProfileName(),
                        signedToken.getUserId(),
                        signedToken.getUserDN().toString(),
                        containerName,
                        containerDN,
                        accountOwner.getDirectoryObject().getName(),
                        accountOwner.getDistinguishedName().toString(),
                        serviceEntity.getDirectoryObject().getName(),
                        serviceEntity.getDistinguishedName().toString());

                AuditLog auditLog = AuditLog.getInstance();

                auditLog.auditEvent(provisioningEventInfo);
            }
        } catch (Exception e) {
            traceException("auditRestoreEvent", e, null);
            String [] params = {"Restore",
                                "AccountManagement",
                                acctName};

            messageLogger.logError(this, "auditRestoreEvent",
                                  "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
                                  params);
        }
    }


	/**
	 * Every listed account must be an orphan that the caller may modify and whose owner attribute
	 * the caller may write; the first that fails stops the whole call. Under a
	 * correct-noncompliant action, an account that would be unauthorized for the new owner is
	 * refused. One remaining account uses the single-account workflow, several use the
	 * multi-account workflow with their DNs.
	 */
	public void adopt(AuthenticationObject signedToken,
			DistinguishedName ownerDN, Collection accounts)
			throws ApplicationException {
		String methodName = "adopt";

		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify(signedToken);

		try {

			SystemUserEntity sysUser = new SystemUserSearch().lookup(userDN);

			AccessAuthority accessAuth = new AccessAuthority();
			// Accounts are collected here only after passing every check, so a refusal leaves
			// nothing submitted.
			Collection toAdopt = new Vector(0);
			Iterator it = accounts.iterator();

			// Store all accounts that are authorized to be adopted
			// in the collection toAdopt. If only one account remains
			// in this collection, the single endpoint adopt workflow
			// is executed on it. If there are more than one entities
			// in this collection, multi account adopt workflow is invoked.
			while (it.hasNext()) {

				Account acct = (Account) it.next();

				AccountEntity accountToAdopt = searchAccount(
						acct.getDistinguishedName());

				boolean operationIsAllowed = false;
				// verifyAuthorityToModifyAccount returns false for an account that still has an
				// owner, so adopting an owned account is refused here.
				operationIsAllowed = verifyAuthorityToModifyAccount(
					accountToAdopt, accessAuth, sysUser);

				if (operationIsAllowed == false) {
					traceText(methodName, "Stopping adoption because class or attribute operation"
							+ "is not authorized!");
					throw new AuthorizationException(
							"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
				}


				// Check if the adoption operation is compliant with the
				// enforce action defined in the service.
				Service service = (Service) accountToAdopt.getService().getDirectoryObject();
				// The enforcement action of the account's service decides whether compliance is
				// checked at all.
				int nonComplianceAction = getEnforcementAction(signedToken,service);
				// Compliance is evaluated for the new owner with the account's current attributes.
				// A constraint violation is allowed through; only UNAUTHORIZED is refused.
				if (nonComplianceAction == Service.CORRECT_NONCOMPLIANT) {
					Compliance compliance = checkAccountCompliance(signedToken,
								ownerDN, service.getDistinguishedName(),acct.getAttributes());
					if (compliance.getCompliance() == Account.UNAUTHORIZED) {
						String[] tokens = {acct.getUserId()};
						throw new ApplicationException("com.ibm.itim.apps.account.CANNOT_ADOPT_UNAUTHORIZED_WHEN_ENFORCEACTION_IS_CORRECT", tokens);
					}
				}

				toAdopt.add(accountToAdopt);

			} // end while loop.

			// pick the accounts that the sysUser is authorized to modify.
			Collection accessible = getAccessibleAccounts(sysUser, toAdopt);
			if (accessible.size() == 0) {
				traceText(methodName, "No accessible accounts to adopt!");
				throw new AuthorizationException(
						"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			} else if (accessible.size() == 1) {
				Iterator authIter = accessible.iterator();
				AccountEntity accountToAdopt = (AccountEntity) authIter.next();

				// The single-account path binds the workflow to the account entity itself.
				adoptSingleAccount(signedToken, userDN, ownerDN, accountToAdopt);

			} else {
				Collection accountsToAdopt = new Vector(0);
				Iterator iter = accessible.iterator();

				while (iter.hasNext()) {

					AccountEntity acctEntity = (AccountEntity) iter.next();
					// The multi-account workflow receives DNs rather than entities.
					accountsToAdopt.add(acctEntity.getDirectoryObject()
							.getDistinguishedName());
				}

				adoptMultipleAccounts(signedToken, userDN, ownerDN, accountsToAdopt);
			}
		} catch (ObjectNotFoundException e) {
			throw traceAndCreateAppException(e,methodName);
		} catch (ModelCommunicationException e) {
			throw traceAndCreateAppException(e,methodName);

	    }
	}


	/**
	 * Handles adoption of multiple accounts in which the new owner is common to
	 * all of them
	 */
	private void adoptMultipleAccounts(AuthenticationObject signedToken,
			DistinguishedName userDN, DistinguishedName newOwnerDN,
			Collection authorizedAccounts) throws ApplicationException {

		String methodName = "adoptMultipleAccount";
		long processID = Long.MIN_VALUE;

		try{
			Object[] params = new Object[2];

			// A new owner that cannot be found stops the call before any workflow starts.
			PersonEntity newOwner = new PersonSearch().
							lookup(newOwnerDN);

			Person newOwnerAccount = (Person) newOwner.getDirectoryObject();

			// The operation receives the DN list and the new owner's Person object, in that order.
			params[0] = authorizedAccounts; // Collection of account DNs to be
			// adopted
			params[1] = newOwnerAccount;

			// Calling Orchestrator::executeOperation
			// with tenant
			ObjectProfileCategory accountCategory = CategoryTable
					.getInstance(
							DITLayoutManager.getInstance().getLayout().getNamingAuthority().
							getTenantDN(userDN)).
							getCategory("Account");


			// The orchestrator is bound to the Account category of the caller's tenant, since no
			// single account entity represents the batch.
			Orchestrator orchestrator = new Orchestrator(accountCategory);

			UserOrchestrationContext orchestrationCtx = new UserOrchestrationContext(
					userDN);

			traceText(methodName,
					"submitting adopt request to workflow engine for multiaccountadopt");


			// No scheduled time is given in the context, unlike suspend, restore and remove.
			OperationHandle handle = orchestrator.executeOperation("multiaccountadopt",params,orchestrationCtx);

			// With synch enabled, the new owner's password-change date is set if missing, marking
			// the owner's synch password as in use.
			if (isPasswordSynchEnabled(signedToken)) {
				updateLastPswdChangedDate(newOwner);
			}

			processID = handle.getHandle();
			auditMultipleAdoptAccount(signedToken, authorizedAccounts, newOwner, processID);
			return;
		} catch (ModelIntegrityException e) {
			throw traceAndCreateAppException(e,methodName);
		} catch (OrchestrationException e) {
			throw traceAndCreateAppException(e,methodName);
		} catch (ModelCommunicationException e) {
			throw traceAndCreateAppException(e, methodName);
		} catch (ObjectNotFoundException e) {
			throw traceAndCreateAppException(e, methodName);
		}

	}


	private void adoptSingleAccount(AuthenticationObject signedToken,
			DistinguishedName sysUserDN, DistinguishedName newOwnerDN,
			AccountEntity accountEntity) throws ApplicationException {
		String methodName = "adoptSingleAccount";
		long processID = Long.MIN_VALUE;

		try{
			// The single-account adopt operation takes the new owner's Person object as its only
			// parameter.
			Object[] params = new Object[1];
			PersonEntity newOwner = new PersonSearch().
						lookup(newOwnerDN);

			Person newOwnerPerson = (Person)newOwner.getDirectoryObject();

			params[0] = newOwnerPerson; // New owner

			// Calling Orchestrator::executeOperation

			Orchestrator orchestrator = new Orchestrator(accountEntity);
			traceText(methodName,
					"submitting adopt request to workflow engine for singleaccountadopt");

			UserOrchestrationContext orchestrationCtx = new UserOrchestrationContext(
					sysUserDN);

			// The handle is read for the local processID, but the public adopt returns nothing, so
			// callers do not receive it.
			OperationHandle handle = orchestrator.executeOperation("singleaccountadopt",params,orchestrationCtx);

			if (isPasswordSynchEnabled(signedToken)) {
				updateLastPswdChangedDate(newOwner);
			}

			processID = handle.getHandle();
			auditAdoptAccount(signedToken, accountEntity, newOwner);
			return;
		} catch (OrchestrationException e) {
			throw traceAndCreateAppException(e,methodName);
		} catch (ModelCommunicationException e) {
			throw traceAndCreateAppException(e, methodName);
		} catch (ObjectNotFoundException e) {
			throw traceAndCreateAppException(e, methodName);
		}

	}


	private Collection getAccessibleAccounts(SystemUserEntity sysUser,
			Collection toAdopt) {
		Permission permission = new Permission();
		permission.getClassRights().add("modify");
		CheckedCollection accessible = new CheckedCollection(sysUser,
				permission, toAdopt);
		// Keeps only entities on which the caller holds the 'modify' class right.
		Collection authorized = accessible.subList(0, accessible.size());

		return authorized;
	}
    
    /**
     * Verifies that the user has the authority to modify the Account
     * specified, based on the Account attributes and attribute operation
     * rights.
     * @param accountEntity The entity of a specific Account for which the
     *                      caller wishes to ascertain its authority to modify.
     * @param accessAuth    The object representing the Access Authority of the 
     *                      user.
     * @param sysUser       The user who is to be checked for Account
     *                      modification authority.
     * @return              Indicates if the Account is an Orphan and the user
     *                      has the authority to write to the "owner" attribute.
     */
    private boolean verifyAuthorityToModifyAccount(AccountEntity accountEntity, AccessAuthority accessAuth,  SystemUserEntity sysUser) throws ApplicationException
    {
        final String methodName = "verifyAuthorityToModifyAccount";
        boolean operationIsAllowed = false;
            
        try
        {
            // Both conditions below are required: an owned account yields false even when the
            // caller has full rights.
            boolean accountIsOrphaned = accountEntity.isOrphan();
            boolean classOperationIsAllowed = accessAuth.isClassOperationAllowed(sysUser, accountEntity, "modify");
            traceText(methodName, "accountIsOrphaned = " + accountIsOrphaned
                                  + " classOperationIsAllowed = " + classOperationIsAllowed );
                        
            if ((accountIsOrphaned) && (classOperationIsAllowed))
            {
                // Writing "owner" is the attribute right that adoption actually exercises.
                boolean attributeOperationIsAllowed = accessAuth.isAttributeOperationAllowed(sysUser, accountEntity, "owner", "w");
                if ( attributeOperationIsAllowed )
                {
                    traceText(methodName, "Writing to \"owner\" attribute is  allowed for account " 
                                          + accountEntity.getDistinguishedName() + " by " 
                                          + sysUser.getDistinguishedName());
                    operationIsAllowed = true;
                }                                      
            } 
           
        }
        catch( ModelCommunicationException exc )
        {
            throw traceAndCreateAppException( exc, methodName );    
        }
        catch( ModelIntegrityException exc )
        {
            throw traceAndCreateAppException( exc, methodName );
        }
        catch( ObjectNotFoundException exc )
        {
            throw traceAndCreateAppException( exc, methodName );
        }
        return operationIsAllowed;
    }
    
    /**
     * Orphan action: Detach the accounts from their owners.
     * 
     * @param signedToken the signed authentication token of the creator.
     * @param accounts the collection of accounts to be orphaned.
     */
    public void orphan(AuthenticationObject signedToken, Collection accounts)
        throws RemoteException,AuthorizationException, ApplicationException {
        // Orphans every listed account the caller may 'modify', dropping the others without error;
        // if none remain the call fails with OPERATION_NOT_ALLOWED. The system account among the
        // authorized ones aborts the call before any account is changed. Each account is then
        // orphaned, its compliance issues removed, and the event audited.
        PlatformSigner signer = new PlatformSigner();

        DistinguishedName userDN = signer.verify(signedToken);
        final String methodName = "orphan";
        
        try {
            // Lookup calling user
            SystemUserEntity sysUser = new SystemUserSearch().lookup(userDN);

            /*
             * Get a collection of the Account entities
             * for the accounts of the input parameter
             */
            Iterator it = accounts.iterator();
            // Every DN is looked up first, so a missing account fails the call before any change.
            Collection toOrphan = new Vector(0);
            while (it.hasNext()) {
                Account acct = (Account) it.next();
                AccountEntity accountToOrphan = searchAccount(acct.getDistinguishedName());
                toOrphan.add(accountToOrphan);
            }

            // Make sure that calling user has permission and authority to modify
            // the account
            Permission permission = new Permission();
            permission.getClassRights().add("modify");
            CheckedCollection accessible = new CheckedCollection(sysUser, permission, toOrphan);
            Collection authorized = accessible.subList(0, accessible.size());
            // An empty filtered list means the caller may modify none of the requested accounts.
            if (accessible.size() == 0) {
                throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }
            Vector accountToBeOrphaned = new Vector(authorized.size());
            Vector acctEntitiesToBeOrphaned = new Vector(authorized.size());
            Iterator authorizedIt = authorized.iterator();
            while (authorizedIt.hasNext()) {
            	AccountEntity accountEntity = (AccountEntity) authorizedIt.next();
            	// The check covers the whole authorized list before any account is changed.
            	if ( accountEntity instanceof SystemUserEntity){
            		String[] tokens={((SystemUser) accountEntity.getDirectoryObject()).getName()};
            		throw new ApplicationException("com.ibm.itim.apps.account.ITIM_ACCOUNT_CANNOT_BE_ORPHANED", tokens);
            	}
                accountToBeOrphaned.add(accountEntity.getDirectoryObject());
                acctEntitiesToBeOrphaned.add(accountEntity);
            }
            // The owners' password dates are cleared for the whole batch before orphaning, so the
            // counts still include every selected account.
            traceText(methodName, "Num of accounts that to be orphaned: " + accountToBeOrphaned.size());
            // Unset the last password changed date on the owners of the accounts
            unsetLastPswdChangedDateOnPerson(accountToBeOrphaned);
            Iterator acctIt = acctEntitiesToBeOrphaned.iterator();
            while (acctIt.hasNext()) {
                AccountEntity acctEntity = (AccountEntity) acctIt.next();
                Account account = (Account) acctEntity.getDirectoryObject();
                
                // The owner is looked up before orphaning, since the orphaned account no longer
                // names one for the audit record.
                PersonEntity accountOwner = new PersonSearch().lookup(account.getOwnerDN());
                // Each account is orphaned on its own; a failure partway leaves the earlier
                // accounts orphaned.
                orphanAccount(acctEntity, signedToken.getTenantDN());
                auditOrphanAccount(signedToken, account, accountOwner);
            }
        } catch (ModelCommunicationException exc) {
            throw traceAndCreateAppException( exc, methodName );
        } catch (ModelIntegrityException exc) {
            throw traceAndCreateAppException(exc, methodName);
        } catch (ObjectNotFoundException exc) {
            throw traceAndCreateAppException(exc, methodName);
        } catch (WorkflowExtensionException exc) {
            throw traceAndCreateAppException(exc, methodName);
        } catch (RuntimeException exc) {
            throw traceAndCreateAppException(exc, methodName);
        }
    }
    
    /**
     * Suspends one or more accounts.
     * 
     * @param signedToken the signed authentication token of the creator.
     * @param accounts the collection of accounts to be suspended.
     * @param scheduledTime the time to perform the operation in the future
     * @return processID the process ID of the action of suspension
     */
    public long suspend(AuthenticationObject signedToken, Collection accounts, Date scheduledTime) 
    throws RemoteException, ApplicationException, AuthorizationException {
        
        // get the distinguished name for the calling user/app from the signed
        // Authentication Token object
        PlatformSigner signer = new PlatformSigner();
        // Drops accounts the caller may not 'suspend', failing if none remain. It clears owners'
        // password dates when a batch covers all their active accounts. One account then uses the
        // single-account 'suspend' workflow; several use a system 'Suspend' process. Returns the
        // process handle.
        DistinguishedName userDN = signer.verify(signedToken);
        long processID = Long.MIN_VALUE;
        final String methodName = "suspend";
        try {
            // Lookup calling user
            SystemUserEntity sysUser = new SystemUserSearch().lookup(userDN);
            // retainAccessible rewrites the passed collection in place and returns it, so it now
            // holds only permitted accounts as Account objects read from the directory.
            accounts = retainAccessible(sysUser, accounts, "suspend");
            
            traceText(methodName, "AccountManagerBean.suspend() - (multiple) submitting " + accounts.size() + "to workflow.");           
            // Unset the last password changed date on the owners of the accounts
            unsetLastPswdChangedDateOnPersonWhenSuspending(accounts);
            // A single remaining account runs the per-account workflow and gets the single-account
            // audit event.
            if (accounts.size() == 1) {
                Account acct = (Account) accounts.iterator().next();
                AccountEntity accountToSuspend = searchAccount(acct.getDistinguishedName());
                Object[] params = new Object[] { null };
                Orchestrator orchestrator = new Orchestrator(accountToSuspend); 
                UserOrchestrationContext orchestrationCtx = new UserOrchestrationContext(userDN, scheduledTime);
                
                traceText(methodName, "AccountManagerBean.suspend() - submitting to workflow.");
                OperationHandle handle = orchestrator.executeOperation("suspend", params, orchestrationCtx);
                processID = handle.getHandle();
                
                auditSuspendEvent(signedToken, accountToSuspend, processID);
            } else {
                // createSystemProcess passes the DN list to the multi-account state-change
                // workflow for 'Suspend'.
                processID = createSystemProcess(sysUser, accounts, "Suspend", scheduledTime);
                // One audit event per account is written with the shared process id.
                auditMultipleSuspendEvent(signedToken, accounts, processID);
            }
        } catch (ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (OrchestrationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e,methodName);
        }
        return processID;
    }
    
    private void auditMultipleSuspendEvent(AuthenticationObject signedToken, Collection accounts, long pid) {
        String acctName = null;
        try {
            // One suspend event per account. A failing account is logged and the loop moves on; an
            // error outside the loop is logged without an account name.
            if (AuditLog.isEventAuditable("AccountManagement", "Suspend")) {
                Iterator it = accounts.iterator();
                while (it.hasNext()) {
                    try {
                        Account subject = (Account) it.next();

                        DirectoryObjectEntity serviceEntity = new ServiceSearch()
                                .lookup(subject.getServiceDN());
                        DirectoryObjectEntity accountOwner = new PersonSearch()
                                .lookup(subject.getOwnerDN());
                        String containerName1 = accountOwner.getParent().getDirectoryObject().getName();
                        String containerDN1 = accountOwner.getParent().getDistinguishedName().toString();

                        ProvisioningEventInfo provisioningEventInfo = new ProvisioningEventInfo();
                        
                        provisioningEventInfo.suspendAccountEventInfo(
                                subject.getName(), subject.getDistinguishedName()
                                        .toString(), new Long(pid), subject
                                        .getProfileName(),
                                signedToken.getUserId(),
                                signedToken.getUserDN().toString(),
                                containerName1, containerDN1, accountOwner
                                        .getDirectoryObject().getName(),
                                accountOwner.getDistinguishedName().toString(),
                                serviceEntity.getDirectoryObject().getName(),
                                serviceEntity.getDistinguishedName().toString());
                        // acctName is set only after an event is built, so an error message names
                        // the last account built before the failing one, or null.
                        acctName = provisioningEventInfo.getEntityName();
                        AuditLog auditLog = AuditLog.getInstance();
                        auditLog.auditEvent(provisioningEventInfo);
                    } catch (Exception exc) {
                        traceException("auditMultipleSuspendEvent", exc, null);
                        final String[] params = { "Suspend", "AccountManagement", acctName };
                        final String methodName = "auditMultipleSuspendEvent";
                        messageLogger.logError(this, methodName,
                                "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
                    }
                }
            }
        } catch (Exception exc) {
            traceException("auditMultipleSuspendEvent", exc, null);
            final String[] params = { "Suspend", "AccountManagement" };
            final String methodName = "auditMultipleSuspendEvent";
            messageLogger.logError(this, methodName,
                    "com.ibm.itim.auditing.AuditLog.AUDIT_WITHOUT_ENTITY_ERROR", params);
        }
    }

    /**
     * Restores one or more accounts. The Password Synchronization for accounts using password 
     * "only on restore" is handled here.
     * 
     * @param signedToken the signed authentication token of the creator.
     * @param accounts the collection of accounts to be restored
     * @param scheduledTime the time to perform the operation in the future
     * @return processId the process ID of the action of restoration
     */
    public long restore(AuthenticationObject signedToken, Collection accounts, Date scheduledTime) 
    throws RemoteException,  ApplicationException, AuthorizationException{

        final String methodName = "restore";
        traceText(methodName, "=== Entering the Method: Multiple accounts with out the password ===");
        
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        long processID = Long.MIN_VALUE;
        try {
            // Lookup calling user
            SystemUserEntity sysUser = new SystemUserSearch().lookup(userDN);
            // Only accounts the caller may 'restore' remain, and the call fails when none do.
            accounts = retainAccessible(sysUser, accounts, "restore");
            Iterator accountIt = accounts.iterator();
            while (accountIt.hasNext()) {
                Account acct = (Account) accountIt.next();
                DistinguishedName ownereDN = acct.getOwnerDN();
                // Any orphan in the batch stops the whole restore before anything is changed.
                if (ownereDN == null) {
                    throw new ApplicationException("com.ibm.itim.apps.ejb.account.CANNOT_RESTORE_ORPHAN_ACCOUNT");
                }            
                // Each account must pass the stored-compliance check before any password handling.
                checkComplianceForRestore(signedToken, acct);
            }
            
            // Do Password Synchronization 
            boolean isPasswordSynchEnabled = isPasswordSynchEnabled(signedToken);
            // These keep the values from the last owner and account processed. The single-account
            // branch below relies on them, which matches exactly when one account is present.
            boolean isSynchPasswordExist = false;
            boolean isPassRequiredOnRestore = false;
            PersonEntity accountOwner = null;
            // Without password synch, accounts are restored with whatever password state they
            // already have.
            if (isPasswordSynchEnabled){

                // get account owners DNs and the owners' accounts
                HashMap ownerDNAcctsHM = getPersonDNAccountsHashMap(accounts);
                // Owners are processed one at a time so each synch password is read once.
                Set ownerDNs = ownerDNAcctsHM.keySet();
                Iterator ownerIt = ownerDNs.iterator();
                while (ownerIt.hasNext()) {
                    DistinguishedName acctOwnerDN = (DistinguishedName) ownerIt.next();
                    accountOwner = new PersonSearch().lookup(acctOwnerDN);
                    // check for the synch password of the account's owner
                    isSynchPasswordExist = isSynchPasswordExist(accountOwner);
                    // Owners without a synch password are skipped; their accounts are restored
                    // without a new password.
                    if (isSynchPasswordExist){
                        // update the account owner's last password changed date
                        updateLastPswdChangedDate(accountOwner);
                        // Only accounts whose concrete service profile requires a password on
                        // restore receive the synch password.
                        Collection accountsForSameOwner =  (Collection) ownerDNAcctsHM.get(acctOwnerDN);
                        Iterator ownerAccountsIt = accountsForSameOwner.iterator();
                        while (ownerAccountsIt.hasNext()){
                        	// for each account belonging to the same owner
                            Account acct  = (Account) ownerAccountsIt.next();
                            isPassRequiredOnRestore = isPwdRequiredOnRestore(acct.getDistinguishedName());
                            if (isPassRequiredOnRestore){
                                // isPwdRequiredOnRestore is true, validate the SynchPassword
                                Vector singleDNs = new Vector(1);
                                singleDNs.add(acct.getDistinguishedName());
                                // A one-element list validates the owner's synch password against
                                // that account's rules; the token is verified again inside. A rule
                                // failure arrives as ApplicationException from that call.
                                if (!validateSynchPassword(signedToken, singleDNs )){
                                    // validateSynchPassword returns false
                                    // throw application exception - invalid password
                                    String[] tokens={acct.getUserId()};
                                    throw new ApplicationException("com.ibm.itim.apps.account.INVALID_SYNCHPASSWORD_FOR_RESTORE", tokens);
                                }
                                // Encrypts the synch password into the caller-side Account
                                // object's erpassword.
                                setSynchPasswordToAccount(acct, accountOwner);
                            }
                        }                       
                    }                    
                }
            }
                UserOrchestrationContext orchestrationCtx = null;
                // A single account is submitted through the per-account 'restore' workflow;
                // several go to a system process.
                if (accounts.size() == 1) {
                    Account acct = (Account) accounts.iterator().next();
                    AccountEntity accountToRestore = searchAccount(acct.getDistinguishedName());
                    
                    // The account is looked up again, so the synch password has to be set on this
                    // fresh entity's account object, which is the one the workflow receives.
                    if (isPasswordSynchEnabled && isSynchPasswordExist && isPassRequiredOnRestore ){
                        //reset the account entity to include SynchPassword of the account owner
                        Account accualAccount = (Account)accountToRestore.getDirectoryObject();
                        setSynchPasswordToAccount(accualAccount, accountOwner);
                    }
                    Object[] params = new Object[] { null };
                    Orchestrator orchestrator = new Orchestrator(accountToRestore); 
                    
                    orchestrationCtx = new UserOrchestrationContext(userDN, scheduledTime);
                    
                    traceText(methodName, "AccountManagerBean.restore() - submitting to workflow.");
                    OperationHandle handle = orchestrator.executeOperation("restore", params, orchestrationCtx);
                    processID = handle.getHandle();
                    // The multi-account audit helper is used even for one account, writing one
                    // event per entry.
                    auditMultipleRestoreEvent(signedToken, accounts, processID);
                } else {
                    // The Restore system process receives the Account objects themselves, so
                    // passwords set on them above travel with the request.
                    processID = createSystemProcess(sysUser, accounts, "Restore", scheduledTime);
                    auditMultipleRestoreEvent(signedToken, accounts, processID);
                }            
        } catch (ModelCommunicationException mce) {
            throw traceAndCreateAppException(mce, methodName);
        } catch (ObjectNotFoundException onfe) {
            throw traceAndCreateAppException(onfe, methodName);
        } catch (OrchestrationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e,methodName);
        }        
        return processID;
    }
   
    /**
     * Add synch password to account
     * 
     * @param account the account to receive the password
     * @param accountOwner the owner whose synch password is used
     * 
     */
    private void setSynchPasswordToAccount(Account account, PersonEntity accountOwner)
    {
        // Copies the owner's synch password, decoded as UTF-8, into the account's erpassword in
        // encrypted form. An owner without one leaves the account untouched, and an encoding error
        // is ignored.
        try
        {
            // get the synch password on person
            Person person = (Person) accountOwner.getDirectoryObject();
            byte[] synchPasswordB = person.getSynchPassword();
            if ( synchPasswordB != null && synchPasswordB.length != 0 ){
                // add synch password to account
                String synchPassword = new String(synchPasswordB,"UTF-8");
                setPasswordToAccount(account, synchPassword);
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // ignore
        }        
    }
    
    /**
     * Checks whether the password is suppressed on restore or not 
     * @return a boolean instance that represents the status of the flag
     * @throws ApplicationException
     */
    private boolean suppressPasswordOnRestore() throws ApplicationException{
        // True only when the property reads "true" in any case; a missing property gives false. An
        // unreadable properties source becomes ApplicationException here, while
        // isPwdSuppressFlagTrue returns false in that case.
        String methodName = "suppressPasswordOnRestore";
        try
        {
            String sSuppress = PropertiesManager.gInstance().getProperty("enrole", "account.restore.password.suppress");
            boolean suppressPwdFlag = false;
            if (sSuppress != null)
            {
                if (sSuppress.equalsIgnoreCase("true")){
                    suppressPwdFlag = true;
                }
            }
            return suppressPwdFlag;
        }
        catch (IOException e)
        {
            throw traceAndCreateAppException(e, methodName);
        }        
    }
    
    /**
     * Restores one or more accounts with the password provided by the caller
     * @param signedToken the signed authentication token of the creator.
     * @param accounts the collection of accounts to be restored
     * @param password the new password
     * @param scheduledTime the time to perform the operation in the future
     * @return processID the process ID of the action of restoration
     */
    public long restore(AuthenticationObject signedToken, 
                        Collection accounts, 
                        String password,
                        Date scheduledTime) 
    throws RemoteException,  ApplicationException, AuthorizationException{

        // Restores accounts with one caller password. Every account must be owned and pass the
        // restore compliance check. The PasswordManager bean validates the password against all
        // accounts, or only those requiring one when the suppress flag is on; it is then set on
        // those accounts and offered to each owner as their synch password. A system 'Restore'
        // process is always used, even for one account.
        final String methodName = "restore";
        traceText(methodName, "=== Entering the Method: Multiple accounts with the password ===");
        
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        long processID = Long.MIN_VALUE;
        
        try {
            // Lookup calling user
            SystemUserEntity sysUser = new SystemUserSearch().lookup(userDN);
            // Only accounts the caller may 'restore' remain, and the call fails when none do.
            accounts = retainAccessible(sysUser, accounts, "restore");
            
            // validate password
            PasswordManager passwordMgr = getPasswordMgr();
            	
       		// Both lists are filled in one pass: DNs for password validation, and owners for the
       		// synch step.
       		Collection accountDNs = new Vector(accounts.size());
        	// owner DNs of the accounts, for password synchronization
       		Collection accountOwnerDNs = new Vector(accounts.size());    		
			Iterator accountIt = accounts.iterator();
			while (accountIt.hasNext()) {
				Account account = (Account) accountIt.next();
				DistinguishedName ownerDN = account.getOwnerDN();
				// Any orphan stops the whole restore before the password is checked.
				if (ownerDN == null) {
					throw new ApplicationException("com.ibm.itim.apps.ejb.account.CANNOT_RESTORE_ORPHAN_ACCOUNT");
				}
				// save DNs for password validation
					accountDNs.add(account.getDistinguishedName());
				// Each owner is recorded once, so the synch password is written once per person.
				if (!accountOwnerDNs.contains(ownerDN)){
					accountOwnerDNs.add(ownerDN);
				}

				// check if restore is allowed on non compliant
				// Compliance check for restore
				checkComplianceForRestore(signedToken, account);
			}

			// determine if password is required on restore
            Collection accountDNsToCheckPwdPolicy = accountDNs;
            // The flag decides which accounts the password must satisfy and which accounts receive
            // it.
            boolean pwdSuppressed = isPwdSuppressFlagTrue();
            if (pwdSuppressed){
            	// With the flag on, only accounts whose service profile requires a password on
            	// restore are validated.
            	accountDNsToCheckPwdPolicy = getPwdRequiredAccountDNsOnRestore(accountDNs);
            }

			// password validation of all accounts
			passwordMgr.validatePassword(signedToken, accountDNsToCheckPwdPolicy, password, false);
			
			// Set the password on the accounts that need it
               Iterator accountIt2 = accounts.iterator();
               // The password goes onto the same group that was validated: every account when the
               // flag is off, only those requiring one when it is on.
               while(accountIt2.hasNext()){
                   Account account = (Account) accountIt2.next();
                   if (pwdSuppressed){                       
                       boolean pwdRequired = isPwdRequiredOnRestore(account.getDistinguishedName());
                       if (pwdRequired){
                           setPasswordToAccount(account, password);
                       }                            
                   }
                   else{
                       setPasswordToAccount(account, password);
                   }
               }
			// Synch password for the accounts if password synch is enabled
            if (isPasswordSynchEnabled(signedToken)){
                // set the synch password on each account owner
                Iterator ownerIt = accountOwnerDNs.iterator();
                // setSynchPasswordOnPerson writes only for owners without a synch password; for
                // the rest it at most fills in a missing change date.
                while (ownerIt.hasNext()){
                    DistinguishedName ownerDN = (DistinguishedName) ownerIt.next();
                    PersonEntity acctOwner = new PersonSearch().lookup(ownerDN);
                    setSynchPasswordOnPerson(acctOwner, password);
                }
            }
			
			// we are ready to restore
			processID = createSystemProcess(sysUser, accounts, "Restore", scheduledTime);
            // The Restore process carries the Account objects with the passwords set above;
            // auditing follows with its id.
            auditMultipleRestoreEvent(signedToken, accounts, processID);           
          
        } 
        catch (ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (NamingException e)
        {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (CreateException e)
        {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (RemoteException e)
        {
            throw traceAndCreateAppException(e, methodName);
        }
        catch(RuntimeException e){
            throw traceAndCreateAppException(e, methodName );
        }        
        return processID;
    }
    
    private void checkComplianceForRestore(
			AuthenticationObject signedToken, Account account)
			throws ApplicationException, ObjectNotFoundException,
			ModelCommunicationException {
		// check if restore is allowed on non compliant
		// Compliance check for restore
		int compliance = account.getCompliance();
        // Uses the compliance value stored on the account rather than a new policy evaluation. A
        // non-compliant account may be restored under any action except suspend and correct.
        // Example: a stored violation with the tenant-wide action set to suspend throws
        // CANNOT_RESTORE_NONCOMPLIANT_WHEN_ENFORCEACTION_IS_SUSPEND_OR_CORRECT with the account's
        // user id.
        if (compliance != Account.COMPLIANT) {
            Service service = (Service) (new ServiceSearch()
                    .lookup(account.getServiceDN())).getDirectoryObject();
            // The service is looked up only for non-compliant accounts, since only they need the
            // enforcement action.
            int enforceAction = getEnforcementAction(signedToken, service);
			
            // enforcement action is suspend (1) or correct (2)
        	if (enforceAction == Service.SUSPEND_NONCOMPLIANT || 
			    enforceAction == Service.CORRECT_NONCOMPLIANT
			    ){
                String[] token = { account.getUserId() };
                throw new ApplicationException(
                        "com.ibm.itim.apps.account.CANNOT_RESTORE_NONCOMPLIANT_WHEN_ENFORCEACTION_IS_SUSPEND_OR_CORRECT",
                        token);            
        	}
        }
	}

	/**
     * 
     * @param signedToken the signed authentication token of the creator.
     * @param accounts the collection of accounts to be restored
     * @param pid processId 
     */
    private void auditMultipleRestoreEvent(AuthenticationObject signedToken, Collection accounts, long pid) {
        // One restore event per account with a shared process id. A failing account is logged and
        // skipped; an error outside the loop is logged without an account name.
        String acctName = null;
        try {
            if (AuditLog.isEventAuditable("AccountManagement", "Restore")) {
                Iterator it = accounts.iterator();
                while (it.hasNext()) {
                    try {
                        Account subject = (Account) it.next();
                        DirectoryObjectEntity serviceEntity = new ServiceSearch()
                                .lookup(subject.getServiceDN());
                        DirectoryObjectEntity accountOwner = new PersonSearch()
                                .lookup(subject.getOwnerDN());
                        String containerName1 = accountOwner.getParent().getDirectoryObject().getName();
                        String containerDN1 = accountOwner.getParent().getDistinguishedName().toString();

                        ProvisioningEventInfo provisioningEventInfo  = new ProvisioningEventInfo();
                        
                        provisioningEventInfo.restoreAccountEventInfo(subject.getName(),
                                subject.getDistinguishedName().toString(),
                                new Long(pid), subject.getProfileName(),
                                signedToken.getUserId(), signedToken.getUserDN()
                                        .toString(), containerName1,
                                containerDN1, accountOwner.getDirectoryObject()
                                        .getName(), accountOwner
                                        .getDistinguishedName().toString(),
                                serviceEntity.getDirectoryObject().getName(),
                                serviceEntity.getDistinguishedName().toString());
                        acctName = provisioningEventInfo.getEntityName();
                        AuditLog auditLog = AuditLog.getInstance();
                        auditLog.auditEvent(provisioningEventInfo);
                    } catch (Exception exc) {
                        traceException("auditMultipleRestoreEvent", exc, null);
                        final String[] params = { "Restore", "AccountManagement", acctName };
                        final String methodName = "auditMultipleRestoreEvent";
                        messageLogger.logError(this, methodName,
                                "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
                    }
                }
            }
        } catch (Exception exc) {
            traceException("auditMultipleRestoreEvent", exc, null);
            final String[] params = { "Restore", "AccountManagement" };
            final String methodName = "auditMultipleRestoreEvent";
            messageLogger.logError(this, methodName,
                    "com.ibm.itim.auditing.AuditLog.AUDIT_WITHOUT_ENTITY_ERROR", params);
        }
    }

    public long remove(AuthenticationObject signedToken, Collection accounts,
            Date scheduledTime) throws RemoteException, ApplicationException,
            AuthorizationException {
        final PlatformSigner signer = new PlatformSigner();
        final DistinguishedName userDN = signer.verify(signedToken);
        long processID = Long.MIN_VALUE;
        final String methodName = "remove";

        // Audit details are gathered first, from the caller's account list, before filtering and
        // before any deletion.
        final Vector auditDeleteAccountInfo = storeMultipleAuditDeleteInfo(
                signedToken, accounts);
        try {
            final SystemUserEntity sysUser = new SystemUserSearch()
                    .lookup(userDN);
            // Check to see if user has permission to delete the accounts
            accounts = retainAccessible(sysUser, accounts, "remove");

            // check to see if deleting all the required accounts
            checkDeletingAllRequiredAccounts(signedToken, accounts);

            // For an owner whose every account is in the batch, the synch password and password
            // date are removed before the workflow starts.
            deleteSynchPasswdOnPerson(accounts);
            traceText(methodName,
                    "AccountManagerBean.remove() - (multiple) submitting "
                            + accounts.size() + " to workflow for removal.");
            // One account runs the per-account 'delete' workflow; several run a system 'Remove'
            // process with their DNs.
            if (accounts.size() == 1) {
                final Account acct = (Account) accounts.iterator().next();
                final AccountEntity accountToRemove = searchAccount(acct
                        .getDistinguishedName());

                final Object[] params = { null };
                // create an Orchestrator (workflow)
                final Orchestrator orchestrator = new Orchestrator(
                        accountToRemove);
                final UserOrchestrationContext orchestrationCtx = new UserOrchestrationContext(
                        userDN, scheduledTime);

                traceText(methodName,
                        "AccountManagerBean.remove() - submitting to workflow.");
                final OperationHandle handle = orchestrator.executeOperation(
                        "delete", params, orchestrationCtx);
                processID = handle.getHandle();

                auditDeleteAccountEvent(signedToken, acct, processID);
            } else {
                // The process id is added to the events stored earlier, and those events are then
                // written.
                processID = createSystemProcess(sysUser, accounts, "Remove",
                        scheduledTime);
                auditMultipleDelete(auditDeleteAccountInfo, processID);
            }
            return processID;
        } catch (final ModelCommunicationException mce) {
            throw traceAndCreateAppException(mce, methodName);
        } catch (final ObjectNotFoundException onfe) {
            throw traceAndCreateAppException(onfe, methodName);
        } catch (final OrchestrationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (final RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
    }

  
    private void checkDeletingAllRequiredAccounts(
            AuthenticationObject signedToken, Collection accounts)
            throws ApplicationException {

        // Collects the DNs and asks checkLastAccountByEntitlement which selected accounts are the
        // owner's last on a required service. Their user ids are joined after a leading newline.
        // Example: user ids jdoe and jsmith give the token "\njdoe, jsmith".
        final Vector acctDNs = new Vector(accounts.size());
        final Iterator i = accounts.iterator();
        while (i.hasNext()) {
            final Account acct = (Account) i.next();
            acctDNs.add(acct.getDistinguishedName());
        }
        // accounts to be deleted are passed in.
        // identify which are required
        final Collection requiredAccounts = checkLastAccountByEntitlement(
                signedToken, acctDNs);

        // compose error message
        if (requiredAccounts != null && requiredAccounts.size() != 0) {
            // The message token starts with a newline so the list of user ids begins on its own
            // line.
            final StringBuffer sb = new StringBuffer("\n");
            final Iterator it = requiredAccounts.iterator();
            while (it.hasNext()) {
                final Account acct = (Account) it.next();
                sb.append(acct.getUserId());
                if (it.hasNext()) {
                    sb.append(", ");
                }
            }

            // One token carries the whole list of blocked user ids.
            final String[] tokens = { sb.toString() };
            throw new ApplicationException(
                    "com.ibm.itim.webclient.organization.account.SuspendRestoreServlet.CAN_NOT_DELETE_LAST_REQUIRED_ACCOUNT",
                    tokens);
        }
    }

    
    private void deleteSynchPasswdOnPerson(Collection accounts)
            throws ModelCommunicationException, ObjectNotFoundException {
        final String methodName = "deleteSynchPasswdOnPerson";
        // For each owner, when the accounts being deleted number as many as all accounts that
        // person owns, the synch password and the password-change date are removed. The comparison
        // is by count. Example: an owner with 3 accounts and 3 in the batch is cleared; with 2 in
        // the batch nothing changes.
        final Map personDNAcctsHM = getPersonDNAccountsHashMap(accounts);
        final Set personDNs = personDNAcctsHM.keySet();
        final Iterator i = personDNs.iterator();
        while (i.hasNext()) {
            final DistinguishedName personDN = (DistinguishedName) i.next();
            // get all of this person's accounts
            final Collection accountsForPerson = new AccountSearch()
                    .searchByOwner(personDN);
            // The owner's group in the batch comes from the same grouping that produced the key.
            final Collection selectedAccts = (Collection) personDNAcctsHM
                    .get(personDN);
            // if count of all this person's accounts equals the count of
            // accounts
            // to be deleted, then delete synch password for the person
            if (selectedAccts.size() == accountsForPerson.size()) {
                final PersonEntity pEntity = new PersonSearch()
                        .lookup(personDN);
                final Person person = (Person) pEntity.getDirectoryObject();
                traceText(methodName,
                        "Deleting all the accounts ==> Removing synch password for "
                                + person.getName());
                // Both values go together, so the owner is left with no synch password and no
                // change date.
                person.removeSynchPassword();
                person.removePasswordChangeDate();
                pEntity.update();
            }
        }

    }

    /**
     * Checks if these accounts are as many as the person's active accounts.
     * If that is the case, the last password changed date for the person
     * will be unset.
     * 
     * @param accounts
     * @throws ModelCommunicationException
     * @throws ObjectNotFoundException
     */
    private void unsetLastPswdChangedDateOnPerson(Collection accounts)
            throws ModelCommunicationException, ObjectNotFoundException {
        final String methodName = "upsetLastPswdChangedDateOnPerson";
        final Map personDNAcctsHM = getPersonDNAccountsHashMap(accounts);
        final Set personDNs = personDNAcctsHM.keySet();
        final Iterator i = personDNs.iterator();
        while (i.hasNext()) {
            final DistinguishedName personDN = (DistinguishedName) i.next();
            traceText(methodName, "Person DN: " + personDN);
            // get all of this person's accounts
            final Collection accountsForPerson = new AccountSearch()
                    .searchByOwner(personDN);
            // Only accounts that are not suspended are counted as active.
            final Collection activeAcctDNsForPerson = new Vector(
                    accountsForPerson.size());
            final Iterator j = accountsForPerson.iterator();
            while (j.hasNext()) {
                final AccountEntity acctEntity = (AccountEntity) j.next();
                final Account acct = (Account) acctEntity.getDirectoryObject();
                // check only the active accounts
                if (!acct.isSuspended()) {
                    // DNs are kept, but only the count is compared below.
                    activeAcctDNsForPerson.add(acct.getDistinguishedName());
                }
            }
            traceText(methodName,
                    "Number of active accounts for this person: ==> "
                            + activeAcctDNsForPerson.size());

            // The selected group counts every selected account, suspended or not.
            final Collection selectedAccts = (Collection) personDNAcctsHM
                    .get(personDN);
            traceText(methodName,
                    "Number of selected accounts for this person: ==>"
                            + selectedAccts.size());
            // if count of the person's active accounts equals the count of
            // the selected accounts, the last password changed date for
            // this person is unset
            if (selectedAccts.size() == activeAcctDNsForPerson.size()) {
                // Example: an owner with 2 active and 1 suspended account and a batch of 2
                // accounts loses the password-change date.
                final PersonEntity pEntity = new PersonSearch()
                        .lookup(personDN);
                final Person person = (Person) pEntity.getDirectoryObject();
                traceText(methodName,
                        "Unsetting last password changed date on a person: "
                                + person.getName());
                person.removePasswordChangeDate();

                pEntity.update();
            }
        }
    }

    /**
     * This method checks whether the accounts to be suspended will be all the
     * active accounts for that person. If that is the case, the last password
     * changed date for the person will be unset.
     * 
     * @param accounts
     * @throws ModelCommunicationException
     * @throws ObjectNotFoundException
     */
    private void unsetLastPswdChangedDateOnPersonWhenSuspending(
            Collection accounts) throws ModelCommunicationException,
            ObjectNotFoundException {
        final String methodName = "upsetLastPswdChangedDateOnPerson";
        final Map personDNAcctsHM = getPersonDNAccountsHashMap(accounts);
        final Set personDNs = personDNAcctsHM.keySet();
        final Iterator i = personDNs.iterator();
        while (i.hasNext()) {
            final DistinguishedName personDN = (DistinguishedName) i.next();
            // get all of this person's accounts
            final Collection accountsForPerson = new AccountSearch()
                    .searchByOwner(personDN);
            // Unlike the orphan variant, selected accounts already suspended are ignored and the
            // DN sets must match, not only their sizes. Example: active {a, b} and a batch {a, c
            // (suspended)} give selected active {a}; the sizes differ and the date is kept.
            final Collection activeAcctDNsForPerson = new Vector(
                    accountsForPerson.size());
            final Iterator j = accountsForPerson.iterator();
            while (j.hasNext()) {
                final AccountEntity acctEntity = (AccountEntity) j.next();
                final Account acct = (Account) acctEntity.getDirectoryObject();
                // check only the active accounts
                if (!acct.isSuspended()) {
                    activeAcctDNsForPerson.add(acct.getDistinguishedName());
                }
            }
            final Collection selectedAccts = (Collection) personDNAcctsHM
                    .get(personDN);
            // Suspending an already suspended account does not change the owner's active set, so
            // such accounts are left out.
            final Vector selectedActiveAccountDNs = new Vector(
                    selectedAccts.size());
            final Iterator k = selectedAccts.iterator();
            while (k.hasNext()) {
                final Account acct = (Account) k.next();
                // check only the active accounts
                if (!acct.isSuspended()) {
                    selectedActiveAccountDNs.add(acct.getDistinguishedName());
                }
            }

            // if count of this person's active accounts equals the count of
            // the active accounts to be suspended and the accounts found are
            // all the same, then suspending these accounts
            // will not leave this person with any active accounts
            // thus the last password changed date for this person is unset
            if (selectedActiveAccountDNs.size() == activeAcctDNsForPerson
                    .size()
                    && activeAcctDNsForPerson
                            .containsAll(selectedActiveAccountDNs)) {
                // Reached only when the batch suspends every remaining active account of this
                // person.
                final PersonEntity pEntity = new PersonSearch()
                        .lookup(personDN);
                final Person person = (Person) pEntity.getDirectoryObject();
                traceText(methodName,
                        "Unsetting last password changed date on a person when suspending accounts: "
                                + person.getName());
                person.removePasswordChangeDate();

                pEntity.update();
            }
        }
    }

  
    private Vector storeMultipleAuditDeleteInfo(
            AuthenticationObject signedToken, Collection accounts) {

        final Vector eventInfo = new Vector();
        try {
            // Builds one delete event per account with a null process id, which the caller fills
            // in later. Accounts whose details cannot be read are traced and skipped. Returns an
            // empty Vector when delete events are not auditable.
            if (AuditLog.isEventAuditable("AccountManagement", "Delete")) {
                Account subject;

                // retrieve account info from list of accounts before delete
                for (final Iterator it = accounts.iterator(); it.hasNext();) {
                    try {
                        subject = (Account) it.next();

                        final DirectoryObjectEntity serviceEntity = new ServiceSearch()
                                .lookup(subject.getServiceDN());
                        String containerName = null;
                        String containerDN = null;
                        String ownerName = null;
                        String ownerDN = null;
                        // An orphan account takes its container from the service's parent and
                        // leaves the owner fields null.
                        if (subject.getOwnerDN() != null) {
                            final DirectoryObjectEntity accountOwner = new PersonSearch()
                                    .lookup(subject.getOwnerDN());
                            ownerName = accountOwner.getDirectoryObject()
                                    .getName();
                            ownerDN = accountOwner.getDistinguishedName()
                                    .toString();

                            containerName = accountOwner.getParent()
                                    .getDirectoryObject().getName();
                            containerDN = accountOwner.getParent()
                                    .getDistinguishedName().toString();
                        } else {
                            containerName = serviceEntity.getParent()
                                    .getDirectoryObject().getName();
                            containerDN = serviceEntity.getParent()
                                    .getDistinguishedName().toString();

                        }

                        final ProvisioningEventInfo provisioningEventInfo = new ProvisioningEventInfo();
                        provisioningEventInfo.deleteAccountEventInfo(subject
                                .getName(), subject.getDistinguishedName()
                                .toString(), null, subject.getProfileName(),
                                signedToken.getUserId(), signedToken
                                        .getUserDN().toString(), containerName,
                                containerDN, ownerName, ownerDN, serviceEntity
                                        .getDirectoryObject().getName(),
                                serviceEntity.getDistinguishedName()
                                        .toString());

                        // Events are kept in input order for auditMultipleDelete.
                        eventInfo.addElement(provisioningEventInfo);
                    } catch (final Exception e) {
                        traceException("storeMultipleAuditDeleteInfo", e, null);
                    }
                }

            }
        } catch (final Exception e) {
            traceException("storeMultipleAuditDeleteInfo", e, null);
        }
        return eventInfo;
    }

 
    private void auditMultipleDelete(Vector eventInfo, long pid) {

        String acctName = null;
        try {
            if (AuditLog.isEventAuditable("AccountManagement", "Delete")) {
                for (int i = 0; i < eventInfo.size(); i++) {
                    try {
                        final ProvisioningEventInfo provisioningEventInfo = (ProvisioningEventInfo) eventInfo
                                .elementAt(i);
                        acctName = provisioningEventInfo.getEntityName();
                        // Each stored event gets the process id before it is written. A failing
                        // event is logged and the rest continue.
                        provisioningEventInfo.setProcessId(new Long(pid));

                        final AuditLog auditLog = AuditLog.getInstance();
                        auditLog.auditEvent(provisioningEventInfo);
                    } catch (final Exception e) {
                        traceException("auditMultipleDelete", e, null);
                        final String[] params = { "Delete",
                                "AccountManagement", acctName };
                        messageLogger
                                .logError(
                                        this,
                                        "auditMultipleDelete",
                                        "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
                                        params);
                    }
                }
            }
        } catch (final Exception e) {
            traceException("auditMultipleDelete", e, null);
            final String[] params = { "Delete", "AccountManagement" };
            messageLogger.logError(this, "auditMultipleDelete",
                    "com.ibm.itim.auditing.AuditLog.AUDIT_WITHOUT_ENTITY_ERROR",
                    params);
        }
    }

 
    public long changePassword(AuthenticationObject signedToken,
            DistinguishedName accountDN, String password)
            throws RemoteException, AuthorizationException,
            InvalidPasswordException, ApplicationException {
        final PlatformSigner signer = new PlatformSigner();
        final DistinguishedName userDN = signer.verify(signedToken);
        // Requires both the class 'modify' right and write access to 'erpassword'. The password is
        // checked against the account's policy, encrypted into erpassword on the entity's account
        // object, and submitted as 'changePassword' with no scheduled time.
        long processID = Long.MIN_VALUE;
        final String methodName = "changePassword";
        try {
            final SystemUserEntity sysUser = new SystemUserSearch()
                    .lookup(userDN);
            final AccountEntity accountToUpdate = searchAccount(accountDN);

            // check class-level authorization
            final AccessAuthority accessAuth = new AccessAuthority();
            if (!accessAuth.isClassOperationAllowed(sysUser, accountToUpdate,
                    "modify")) {
                throw new AuthorizationException(
                        "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }

            // check attribute-level authorization
            if (!accessAuth.isAttributeOperationAllowed(sysUser,
                    accountToUpdate, "erpassword", "w")) {
                // The caller's eruid is traced together with the denied attribute.
                traceACIViolatedAttribute(sysUser, "erpassword", methodName);
                throw new AuthorizationException(
                        "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }

            // Check if the password conforms to the password policy
            try {
                final PasswordPolicyAuthority pwdAuth = new PasswordPolicyAuthority();
                // The account entity's policy decides validity, so the rules of the account's own
                // service apply.
                final Response response = pwdAuth.checkPassword(accountToUpdate,
                        password);
                if (!response.getStatus()) {
                    throw new InvalidPasswordException(response.getMessage());
                }

                // the encrypted password is passed to the workflow
                final byte[] encrypted = EncryptionManager.getInstance()
                        .encrypt(password.getBytes("UTF-8"));
                // Encrypting here means the workflow sees only the encrypted value in erpassword.
                AttributeValue passwordAttribute = new AttributeValue(
                        "erpassword", encrypted);
                accountToUpdate.getDirectoryObject().setAttribute(
                        passwordAttribute);

                final Object[] params = { null };

                // create an Orchestrator (workflow)
                final Orchestrator orchestrator = new Orchestrator(
                        accountToUpdate);
                // No scheduled time is given, unlike remove, suspend and restore.
                final UserOrchestrationContext orchestrationCtx = new UserOrchestrationContext(
                        userDN);

                final OperationHandle handle = orchestrator.executeOperation(
                        "changePassword", params, orchestrationCtx);
                processID = handle.getHandle();

                auditChangePasswordEvent(signedToken, accountToUpdate,
                        processID);
            } catch (final UnsupportedEncodingException e) {
                // should not happen
            } catch (final PolicyAuthorityException e) {
                throw traceAndCreateAppException(e, methodName);
            }
            // An encoding failure, which UTF-8 does not produce, would return the initial process
            // value.
            return processID;
        } catch (final ModelCommunicationException mce) {
            throw traceAndCreateAppException(mce, methodName);
        } catch (final ModelIntegrityException mie) {
            throw traceAndCreateAppException(mie, methodName);
        } catch (final ObjectNotFoundException onfe) {
            throw traceAndCreateAppException(onfe, methodName);
        } catch (final OrchestrationException orchEx) {
            throw traceAndCreateAppException(orchEx, methodName);
        } catch (final RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
    }

    
    private void auditChangePasswordEvent(AuthenticationObject signedToken,
            AccountEntity acctEntity, long pid) {

        String acctName = null;
        try {
            if (AuditLog.isEventAuditable("AccountManagement",
                    "ChangePassword")) {

                final Account subject = (Account) acctEntity
                        .getDirectoryObject();
                acctName = subject.getName();
                final DirectoryObjectEntity serviceEntity = new ServiceSearch()
                        .lookup(subject.getServiceDN());

                // Owner and service are read only when the event is auditable; errors are traced
                // and logged.
                final DirectoryObjectEntity accountOwner = new PersonSearch()
                        .lookup(subject.getOwnerDN());

                final String containerName = accountOwner.getParent()
                        .getDirectoryObject().getName();
                final String containerDN = accountOwner.getParent()
                        .getDistinguishedName().toString();

                final ProvisioningEventInfo provisioningEventInfo = new ProvisioningEventInfo();
                provisioningEventInfo.changePasswordEventInfo(subject.getName(),
                        subject.getDistinguishedName().toString(), new Long(
                                pid), subject.getProfileName(), signedToken
                                .getUserId(), signedToken.getUserDN()
                                .toString(), containerName, containerDN,
                        accountOwner.getDirectoryObject().getName(),
                        accountOwner.getDistinguishedName().toString(),
                        serviceEntity.getDirectoryObject().getName(),
                        serviceEntity.getDistinguishedName().toString());

                final AuditLog auditLog = AuditLog.getInstance();
                auditLog.auditEvent(provisioningEventInfo);
            }
        } catch (final Exception e) {
            traceException("auditChangePasswordEvent", e, null);
            final String[] params = { "ChangePassword", "AccountManagement",
                    acctName };
            messageLogger.logError(this, "auditChangePasswordEvent",
                    "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
                    params);
        }
    }

  
    public Collection searchOrphanAccountsByFilter(
            AuthenticationObject signedToken, DistinguishedName serviceDN,
            String filter, Locale locale) throws RemoteException,
            ApplicationException, AuthorizationException {
        final PlatformSigner signer = new PlatformSigner();
        final DistinguishedName userDN = signer.verify(signedToken);
        // The caller needs the 'reconcile' right on the service before any orphan account is
        // searched.
        checkReconAuthorizationByDN(userDN, serviceDN);

        Collection accountEntities = new Vector();
        Collection accounts = new Vector();
        final Collection result = new Vector();
        // Only these four attributes are loaded for each orphan account.
        final Collection returnAttrs = new HashSet();
        returnAttrs.add("eruid");
        returnAttrs.add("eraccountstatus");
        returnAttrs.add("eraccountcompliance");
        returnAttrs.add("erservice");
        SearchResults orphans = null;
        final String methodName = "searchOrphanAccountsByFilter";
        try {
            final SystemUserEntity sysUser = new SystemUserSearch()
                    .lookup(userDN);
            final ServiceEntity serviceEntity = new ServiceSearch()
                    .lookup(serviceDN);
            final AccountTable acctTable = new AccountTable(serviceEntity);

            // set up searchParameters
            final SearchParameters searchParam = new SearchParameters();
            final String maxSearchLimitStr = PropertiesManager.gInstance()
                    .getProperty("enrole.ui", "enrole.ui.maxSearchResults");
            // A missing or non-numeric property makes parseInt throw NumberFormatException, which
            // is reported through the runtime handler.
            final int maxSearchLimit = Integer.parseInt(maxSearchLimitStr);
            searchParam.setSizeLimit(maxSearchLimit);
            searchParam.setAttributes(returnAttrs);

            // search for orphan accounts
            orphans = acctTable.getOrphansByFilter(filter, searchParam);
            // The status object collects the outcome of the copy; it is not examined afterwards.
            final SearchResultsStatus searchResultsStatus = new SearchResultsStatus();
            accountEntities = orphans.toCollection(searchResultsStatus);

            // The results are cleared once copied; close still runs in finally.
            orphans.clear();

            if (locale == null) {
                locale = Locale.getDefault();
            }

            // sort by user id
            Sorter.sort(accountEntities, "eruid", locale);

            // check to see if user has permission to view the accounts
            final Permission permission = new Permission();
            permission.getClassRights().add("search");
            // Of the orphans found, only those the caller may 'search' are returned, sorted by
            // eruid.
            final CheckedCollection accessible = new CheckedCollection(sysUser,
                    permission, accountEntities);
            accounts = accessible.subList(0, accountEntities.size());

            // make into Account objects
            final Iterator it = accounts.iterator();
            while (it.hasNext()) {
                final AccountEntity acctEntity = (AccountEntity) it.next();
                result.add(acctEntity.getDirectoryObject());
            }
        } catch (final ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (final ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (final RemoteException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (final IOException ioe) {
            throw traceAndCreateAppException(ioe, methodName);
        } catch (final RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        } finally {
            // Closing in finally releases the search even when a later step fails.
            if (orphans != null) {
                orphans.close();
            }
        }
        return result;
    }

  
    private void checkReconAuthorizationByDN(DistinguishedName userDN,
            DistinguishedName resourceDN) throws AuthorizationException,
            ApplicationException {
        final String methodName = "checkReconAuthorizationByDN";
        try {
            // check reconcile authorization on the resource
            final SystemUserSearch sysUserSearch = new SystemUserSearch();
            final SystemUserEntity sysUserEntity = sysUserSearch
                    .lookup(userDN);

            final ServiceSearch serviceSearch = new ServiceSearch();
            final ServiceEntity serviceEntity = serviceSearch
                    .lookup(resourceDN);
            final AccessAuthority aa = new AccessAuthority();
            // The 'reconcile' class right is checked on the service entity itself.
            boolean retval = aa.isClassOperationAllowed(sysUserEntity,
                    serviceEntity, "reconcile");
            if (!retval) {
                throw new AuthorizationException(
                        "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }
        } catch (final ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (final ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (final ModelIntegrityException e) {
            throw traceAndCreateAppException(e, methodName);
        }
    }

    public Collection checkAccountAccess(AuthenticationObject signedToken,
                                         Object [] accountCol,
                                         String action)
    throws EnRoleManagerException, ApplicationException{
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        // Empty input, a null action or a null caller DN returns an empty collection without any
        // lookup.
        if( userDN == null
            || accountCol == null
            || accountCol.length == 0
            || action == null
        )
        {
            Collection allowedAccounts = new Vector(0);
            return allowedAccounts;
        }

        Collection allowedAccounts = new Vector(accountCol.length);
        DistinguishedName acctDN = null;
        AccountEntity acctEntity = null;
        DirectoryObjectEntity parent = null;
        String customClass = null;
        String methodName = "checkAccountAccess";
        try{
            AccessAuthority accessAuthority = new AccessAuthority();
            SystemUserEntity sysUserEntity = new SystemUserSearch().lookup(userDN);
            for (int i = 0; i < accountCol.length; i++) {
                acctDN = (DistinguishedName) accountCol[i];
                acctEntity = searchAccount(acctDN);
                // Removing or suspending the ITIM Manager account of an ITIM service throws
                // EnRoleManagerException for the whole call.
                checkDeletingSuspendingEnroleManager(acctEntity, action);
                parent = acctEntity.getParent();
                customClass = acctEntity.getProfile().getCustomClass();

                // Rights are checked on the account's profile class under its parent; accounts
                // that fail are skipped without error.
                if(!accessAuthority.isClassOperationAllowed(sysUserEntity, parent, customClass, action)){
                    continue;
                }
                // A restore also needs write access to erpassword, since a restore can set a
                // password.
                if(action.equals("restore")){
                    if(accessAuthority.isAttributeOperationAllowed(sysUserEntity, acctEntity, "erpassword", "w")){
                        allowedAccounts.add(acctDN);
                    }
                    else{
                        continue;
                    }
                }
                else {
                    allowedAccounts.add(acctDN);
                }
            }
        }
        catch (EnRoleManagerException erme) {
            // Rethrown unchanged so the caller can tell the ITIM Manager refusal apart from other
            // failures.
            throw erme;
        } catch (ModelCommunicationException mce) {
            throw traceAndCreateAppException(mce, methodName);
        } catch (ObjectNotFoundException onfe) {
            throw traceAndCreateAppException(onfe, methodName);
        } catch (ModelIntegrityException mie) {
            throw traceAndCreateAppException(mie, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }

        return allowedAccounts;
    };


    public Collection checkAccountsAreCompliant(AuthenticationObject signedToken,
                                                Collection accountDNs)
    throws ApplicationException, AppProcessingException, RemoteException{
        String methodName = "checkAccountsAreCompliant";
        PlatformSigner signer = new PlatformSigner();
        signer.verify(signedToken);
        // Returns DNs whose stored compliance is not compliant while the service's action is
        // suspend or correct. A null input gives an empty result.
        Vector notCompliant = new Vector<DistinguishedName>(0);
        if(accountDNs == null){
            return notCompliant;
        }
        Iterator it = accountDNs.iterator();
        while(it.hasNext()){
            DistinguishedName accountDN = (DistinguishedName) it.next();
            try{
                AccountEntity acctEntity = searchAccount(accountDN);
                Account account = (Account) acctEntity.getDirectoryObject();
                int compliance = account.getCompliance();
                if( compliance != Account.COMPLIANT ){
                    ServiceEntity serviceEntity = acctEntity.getService();
                    Service service = (Service) serviceEntity.getDirectoryObject();
                    // The enforcement action is read only for non-compliant accounts.
                    int enforceAction = getEnforcementAction(signedToken, service);
                    if(enforceAction == Service.SUSPEND_NONCOMPLIANT ||
                                    enforceAction == Service.CORRECT_NONCOMPLIANT){
                        notCompliant.add(accountDN);
                    }
                }
            } catch (ModelCommunicationException mce) {
                // Model errors while reading an account are traced and logged, and the DN is
                // reported as non-compliant. A DN with no account still ends the call through
                // searchAccount.
                this.traceException(methodName, mce, mce.getMessageId());
                this.logError(methodName, mce);
                notCompliant.add(accountDN);
            } catch (ObjectNotFoundException onfe) {
                this.traceException(methodName, onfe, onfe.getMessageId());
                this.logError(methodName, onfe);
                notCompliant.add(accountDN);
            }
        }
        return notCompliant;
    }




    public Collection getAuthorizedAccountDirectoryObjects (AuthenticationObject signedToken,
                                                       Collection accountDNs)
    throws RemoteException, ApplicationException{
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        Collection accounts = new Vector();
        DistinguishedName acctDN = null;
        Account acct = null;
        AccountEntity acctEntity = null;
        DirectoryObjectEntity parent = null;
        String customClass = null;
        String methodName = "getAuthorizedAccountDirectoryObjects";

        try {
            Iterator i = accountDNs.iterator();
            while(i.hasNext()){
                acctDN = (DistinguishedName) i.next();
                acctEntity = searchAccount(acctDN);
                acct = (Account) acctEntity.getDirectoryObject();
                parent = acctEntity.getParent();
                customClass = acctEntity.getProfile().getCustomClass();
                // Owned accounts need 'search' on their profile class under the parent; orphans
                // need 'reconcile' on the service profile's class. Accounts failing their check
                // are traced and left out.
                SystemUserEntity sysUserEntity = new SystemUserSearch().lookup(userDN);
                AccessAuthority accessAuth = new AccessAuthority();
                if(!acctEntity.isOrphan()){
                    if(accessAuth.isClassOperationAllowed(sysUserEntity,
                                              parent,
                                              customClass, "search")){
                                accounts.add(acct);
                    }
                    else{
                        this.traceText(methodName, "ACCESS NOT ALLOWED TO VIEW THE ACCOUNT: " + acct.getName());
                    }
                }
                else{
                    // An orphan is judged by its service's profile class, because reconciliation
                    // is a right on the service.
                    customClass = acctEntity.getService().getProfile().getCustomClass();
                    if(accessAuth.isClassOperationAllowed(sysUserEntity, parent, customClass, "reconcile")){
                        accounts.add(acct);
                    }
                    else{
                        this.traceText(methodName, "ACCESS NOT ALLOWED TO VIEW THE ACCOUNT: " + acct.getName());
                    }
                }
            }
        }
        catch (ModelCommunicationException mce) {
            throw traceAndCreateAppException(mce, methodName);
        } catch (ModelIntegrityException mie) {
            throw traceAndCreateAppException(mie, methodName);
        } catch (ObjectNotFoundException onfe) {
            throw traceAndCreateAppException(onfe, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        return accounts;
    }


    /**
     * check if the ITIM Manager is being deleted or suspended
     *
     * @param acctEntity
     * @param action
     * @throws EnRoleManagerException
     * @throws ApplicationException
     */
    private void checkDeletingSuspendingEnroleManager(AccountEntity acctEntity, String action)
    throws EnRoleManagerException, ApplicationException{
        // Only 'remove' and 'suspend' are guarded; every other action returns at once.
        if(!action.equals("remove") && !action.equals("suspend")){
            return;
        }

        String methodName = "checkDeletingSuspendingEnroleManager";
        try{
            ServiceEntity serviceEntity = acctEntity.getService();
            Service service = (Service) serviceEntity.getDirectoryObject();
            // Accounts on any other service pass this check.
            if(!service.isEnrole()){
                return;
            }
            Account account = (Account) acctEntity.getDirectoryObject();
            // The ITIM Manager user id is matched ignoring case; removal and suspension get
            // different message ids.
            if(account.getUserId().equalsIgnoreCase("ITIM Manager")){
                if(action.equalsIgnoreCase("remove")){
                    throw new EnRoleManagerException("com.ibm.itim.apps.exception.EnRoleManagerException.CANNOT_DELETE");
                }
                else{
                    throw new EnRoleManagerException("com.ibm.itim.apps.exception.EnRoleManagerException.CANNOT_SUSPEND");
                }
            }

        }
        catch (ModelCommunicationException mce) {
            throw traceAndCreateAppException(mce, methodName);
        } catch (ObjectNotFoundException onfe) {
            throw traceAndCreateAppException(onfe, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }

    }



    // Return a string representation of the attribute names and changes
    // of the passed AttributeChangeOperation, one attribute per line.
    private String attrChangeOpToString (AttributeValues originalAttrVals,
                                         AttributeChangeOperation attrChangeOp) {

        StringBuffer sb = new StringBuffer();
        int modAction;
        String attrName;
        Collection attrValCol, attrVals;

        // Example with list-style toString output: an add of ermail [a@x] gives "ermail:: +
        // [a@x]"; a replace of title [A] by [B] gives "title:: [A] -> [B]". A replace with no
        // original value leaves out the old list.
        modAction = attrChangeOp.getModificationAction();
        attrValCol = attrChangeOp.getChangeData();
        Iterator i = attrValCol.iterator();
        while (i.hasNext()) {
           AttributeValue attrVal = (AttributeValue) i.next();
           attrName = attrVal.getName();
           attrVals = attrVal.getValues();
           sb.append(attrName);
           if (modAction == AttributeChangeOperation.ADD_ACTION) {
                sb.append(":: + ");
           } else if (modAction == AttributeChangeOperation.REMOVE_ACTION) {
                sb.append(":: - ");
           } else if (modAction == AttributeChangeOperation.REPLACE_ACTION) {
                sb.append(":: ");
                AttributeValue originalAttrVal = originalAttrVals.get(attrName);
                if(originalAttrVal != null){
                    Collection originalValCol = originalAttrVal.getValues();
                    sb.append(originalValCol.toString());
                }
                sb.append(" -> ");
            }
            sb.append(attrVals.toString());
            // Entries are joined by newlines with no trailing newline.
            if(i.hasNext()){
                sb.append("\n");
        }
        }
        return sb.toString();
    }


    private String getAccountProfileName(DistinguishedName serviceDN)
    throws RemoteException, ApplicationException{
        // An empty string is returned when no ServiceProfile is found for the service.
        String accountProfileName = "";
        String methodName = "getAccountProfileName";
        try{
            ServiceEntity serviceEntity = new ServiceSearch().lookup(serviceDN);
            // getServiceProfile picks the hosted service profile for hosted services.
            ServiceProfile serviceProfile = getServiceProfile(serviceEntity);
            if(serviceProfile != null){
                accountProfileName = serviceProfile.getAccountProfileName();
            }
        } catch (ObjectNotFoundException onfe) {
            throw traceAndCreateAppException(onfe, methodName);
        } catch (ModelCommunicationException mce) {
            throw traceAndCreateAppException(mce, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        return accountProfileName;
    }


    private ServiceProfile getServiceProfile (ServiceEntity serviceEntity) throws
                                                                          ModelCommunicationException,
                                                                          ObjectNotFoundException {
        // Returns null for a null entity or when the profile is not a ServiceProfile; a hosted
        // service uses its hosted service profile.
        if (serviceEntity == null) {
            return null;
        }
        ObjectProfile objProfile = null;

        if (serviceEntity instanceof HostedServiceEntity) {
            objProfile = ((HostedServiceEntity) serviceEntity).
                                               getHostedServiceProfile();
        } else {
            objProfile = serviceEntity.getProfile();
        }
        if (objProfile instanceof ServiceProfile) {
            return (ServiceProfile) objProfile;
        }
        return null;
    }


    public Collection createDefaultParameters(AuthenticationObject signedToken,
                                              DistinguishedName serviceDN,
                                              DistinguishedName personDN)
                                       throws RemoteException, ApplicationException {
        PlatformSigner signer = new PlatformSigner();
        signer.verify(signedToken);
        String methodName = "createDefaultParameters";
        try {
            PersonEntity personEntity = new PersonSearch().lookup(personDN);
            ServiceEntity serviceEntity = new ServiceSearch().lookup(serviceDN);
            // Returns the policy-computed attribute values for a new account of the person on the
            // service. Only the signature is checked, with no access check on person or service.
            NewAccountEnforcement nae = AccountAuthority.analyzeEnforcementForNewAccount(serviceEntity, personEntity);

            Collection serviceAttributeDefaults = null;

            if (nae.isError()) {
               AnalysisError error = nae.getAnalysisError();
               throw createAppExceptionFromPolicyError(methodName,error);
            }

            ProvisionAccount pa = nae.getProvisionAction();
            AttributeValues avs = pa.getAttributeValues();

            //Collection of AttributeValue objects
            serviceAttributeDefaults = avs.values();
            // A null values collection is replaced by an empty list, so callers always get a
            // collection.
            if(serviceAttributeDefaults == null) {
                serviceAttributeDefaults = new ArrayList<AttributeValue>();
            }
            return serviceAttributeDefaults;
        } catch (PolicyAnalysisException pape) {
            throw traceAndCreateAppException(pape, methodName);
        } catch (ModelIntegrityException uoe) {
            throw traceAndCreateAppException(uoe, methodName);
        } catch (ModelCommunicationException mce) {
            throw traceAndCreateAppException(mce, methodName);
        } catch (ObjectNotFoundException onfe) {
            throw traceAndCreateAppException(onfe, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
    }


    public Response isPasswordCompliant(AuthenticationObject signedToken,
                                      String newPassword,
                                      DistinguishedName serviceDN,
                                      String userID,
                                      DistinguishedName personDN)
                                      throws ApplicationException{
        PlatformSigner signer = new PlatformSigner();
        signer.verify(signedToken);
        PasswordPolicyAuthority passwordPolicyAuthority = null;
        PersonSearch personSearch = null;
        ServiceSearch serviceSearch = null;
        PersonEntity personEntity = null;
        ServiceEntity serviceEntity = null;
        HashMap attributes = new HashMap();
        String methodName = "isPasswordCompliant";
        
        try {
          personSearch = new PersonSearch();
          personEntity = personSearch.lookup(personDN);
          serviceSearch = new ServiceSearch();
          serviceEntity = serviceSearch.lookup(serviceDN);
          
          // Signature-only check, then the policy Response for the password with the person's name
          // and the given user id as context.
          return checkPassword(personEntity, serviceEntity, newPassword, userID);

        } catch (ObjectNotFoundException onfe) {
          throw traceAndCreateAppException(onfe, methodName);
        } catch (ModelCommunicationException mce) {
          throw traceAndCreateAppException(mce, methodName);
        } catch (PolicyAuthorityException pae) {
          throw traceAndCreateAppException(pae, methodName);
        } catch (RuntimeException e) {
          throw traceAndCreateAppException(e, methodName);
        }
        
    }

    private Response checkPassword(PersonEntity personEntity,
                                   ServiceEntity serviceEntity,
                                   String newPassword,
                                   String userID)
        throws PolicyAuthorityException
    {
      // Builds the rule context with "name" set to the person's name and "uid" set to the proposed
      // user id, then lets PasswordPolicyAuthority judge the password for the service.
      HashMap attributes = new HashMap();
      Person person = (Person)personEntity.getDirectoryObject();
      String personName = person.getName();

      attributes.put("name", personName);
      attributes.put("uid", userID);

      PasswordPolicyAuthority passwordPolicyAuthority = new PasswordPolicyAuthority();
      return passwordPolicyAuthority.checkPassword(serviceEntity, newPassword, attributes);
    }


    public Collection getPrerequisites(AuthenticationObject signedToken,
                                       DistinguishedName serviceDN,
                                       DistinguishedName personDN)
    throws RemoteException, ApplicationException{
        PlatformSigner signer = new PlatformSigner();
        signer.verify(signedToken);
        Collection servicePrerequisiteNames = new Vector();
        Collection acctEntities = null;
        String methodName = "getPrerequisites";

        try {
          // Walks the prerequisite chain from the service, following only the first prerequisite
          // at each step. It collects names of prerequisite services the person has no account on,
          // stopping at the first one the person holds or where the chain ends. Example: A
          // requires B, B requires C, and the person owns an account on C: the result holds B's
          // name.
          acctEntities = new AccountSearch().searchByOwner(personDN);
          ServiceSearch serviceSearch = new ServiceSearch();
          ServiceEntity serviceEntity = serviceSearch.lookup(serviceDN);

          DistinguishedName prereqSDN = getPrerequisite(serviceEntity);
          boolean accountPresent = isAccountPresent(prereqSDN, acctEntities);
          // The person's accounts are read once and reused for every step of the walk.
          while(prereqSDN != null && accountPresent == false){
              serviceEntity = serviceSearch.lookup(prereqSDN);
              servicePrerequisiteNames.add(serviceEntity.getDirectoryObject().getName());
              prereqSDN = getPrerequisite(serviceEntity);
              accountPresent = isAccountPresent(prereqSDN, acctEntities);
          }

        } catch (ModelCommunicationException mce) {
          throw traceAndCreateAppException(mce, methodName);
        } catch (ObjectNotFoundException onfe) {
          throw traceAndCreateAppException(onfe, methodName);
        } catch( RuntimeException e ){
          throw traceAndCreateAppException(e, methodName);
        }
        return servicePrerequisiteNames;
    }

    private boolean isAccountPresent(DistinguishedName serviceDN, Collection acctEntities)
                throws ApplicationException {
        String methodName = "isAccountPresent";
        try{
            DistinguishedName aServiceDN = null;
            Iterator i = acctEntities.iterator();
            while(i.hasNext()){
                AccountEntity acctEntity = (AccountEntity) i.next();
                ServiceEntity serviceEntity = acctEntity.getService();
                aServiceDN = serviceEntity.getDistinguishedName();
                // A null service DN gives false, which matches the end-of-chain stop in the
                // caller's loop.
                if(serviceDN != null && serviceDN.equals(aServiceDN)){
                    return true;
                }
            }
        } catch (ModelCommunicationException mce) {
          throw traceAndCreateAppException(mce, methodName);
        } catch (ObjectNotFoundException onfe) {
          throw traceAndCreateAppException(onfe, methodName);
        } catch( RuntimeException e ){
          throw traceAndCreateAppException(e, methodName);
    }
        return false;
    }

    private DistinguishedName getPrerequisite(ServiceEntity serviceEntity)
                throws ApplicationException {
        String methodName = "getPrerequisite";
        try{
            // Only the first prerequisite is used; null or empty prerequisites give null.
            Collection servicePrerequisites = serviceEntity.getPrerequisites();
            if(servicePrerequisites == null){
                return null;
            }
            Iterator i = servicePrerequisites.iterator();
            if(i.hasNext()){
                ServiceEntity returnServiceEntity = (ServiceEntity) i.next();
                return returnServiceEntity.getDistinguishedName();
            }
        } catch (ModelCommunicationException mce) {
          throw traceAndCreateAppException(mce, methodName);
        } catch (ModelIntegrityException mie) {
          throw traceAndCreateAppException(mie, methodName);
        } catch( RuntimeException e ){
          throw traceAndCreateAppException(e, methodName);
        }
        return null;
    }



    public Collection checkLastAccountByEntitlement(AuthenticationObject signedToken,
                                                    Collection accountDNCol)
    throws ApplicationException{
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);

        // For each selected owned account, compares the owner's visible accounts on that service
        // with the selected ones. When every one is selected and policy requires the service for
        // the person, the selected accounts for that owner and service are returned. Returns null
        // when no such case exists. accountDNList is a copy that shrinks as matched DNs are
        // removed.
        ArrayList accountDNList = new ArrayList(accountDNCol);
        String methodName = "checkLastAccountByEntitlement";
        Collection selectedAccountsForPersonWithService = null;
        try{

            Iterator i = accountDNCol.iterator();
            while(i.hasNext()){
                DistinguishedName accountDN = (DistinguishedName) i.next();
                AccountEntity acctEntity = searchAccount(accountDN);
                // Orphan accounts are skipped; no policy requires a service for nobody.
                PersonEntity personEntity = acctEntity.getOwner();
                if(personEntity == null){
                    // orphan accounts
                    continue;
                }
                ServiceEntity serviceEntity = acctEntity.getService();
                DistinguishedName serviceDN = serviceEntity.getDistinguishedName();
                DistinguishedName personDN = personEntity.getDistinguishedName();
                // Only accounts the caller may 'search' are counted, so accounts hidden from the
                // caller do not count.
                Collection allAccountEntitiesForPerson =
                                    getAccountEntitiesForPerson(userDN, personDN);
                // The selected entities come from the DNs not yet matched, filtered by the
                // caller's 'search' or 'reconcile' right.
                Collection selectedAccountEntities =
                                    getAccountEntities(userDN, accountDNList);
                Collection allAccountsForPersonWithService =
                                            getAccountsForPersonWithService(
                                             allAccountEntitiesForPerson,
                                             personDN,
                                             serviceDN,
                                             null);
                // This call also removes the matched DNs from accountDNList.
                selectedAccountsForPersonWithService =
                                            getAccountsForPersonWithService(
                                                selectedAccountEntities,
                                                personDN,
                                                serviceDN,
                                                accountDNList);
                // Example: the owner has two visible accounts on service S and both are selected;
                // S being required for the owner returns both.
                if(selectedAccountsForPersonWithService != null &&
                            selectedAccountsForPersonWithService.size() ==
                            allAccountsForPersonWithService.size()){
                    try{
                       ProvisioningPolicyAuthority prov = new ProvisioningPolicyAuthority();
                       boolean isServiceRequiredForPerson = prov.isServiceRequiredForPerson
                                                                    (serviceEntity, personEntity);
                       if(isServiceRequiredForPerson){
                           return selectedAccountsForPersonWithService;
                       }
                    }
                    catch(PolicyAuthorityException pae){
                        throw traceAndCreateAppException(pae, methodName);
                    }
                }
                else if(selectedAccountsForPersonWithService == null ||
                                selectedAccountsForPersonWithService.size() == 0){
                                continue;
                }
                // After a pair is handled, iteration restarts over the DNs not yet matched.
                i = accountDNList.iterator();
            }
        }
        catch (ModelCommunicationException mce) {
            throw traceAndCreateAppException(mce, methodName);
        } catch (ObjectNotFoundException onfe) {
            throw traceAndCreateAppException(onfe, methodName);
        } catch (ModelIntegrityException mie) {
            throw traceAndCreateAppException(mie, methodName);
        } catch (EnroleAuthorizationException eae) {
            throw traceAndCreateAppException(eae, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        return null;
    }



    private Collection getAccountsForPersonWithService(Collection accountEntitiesCol,
                                                 DistinguishedName personDN,
                                                 DistinguishedName serviceDN,
                                                 Collection accountDNList)
                                                 throws ModelCommunicationException,
                                                 ModelIntegrityException,
                                                 ObjectNotFoundException {
        // Returns the Account objects of entities owned by personDN on serviceDN, or null when the
        // input is empty or nothing matches. When accountDNList is given, each matched DN is
        // removed from it.
        if(accountEntitiesCol == null || accountEntitiesCol.size() == 0){
            return null;
        }
        Collection accounsForPersonWithService = new Vector();
        Iterator i = accountEntitiesCol.iterator();
        while(i.hasNext()){
            AccountEntity acctEntity = (AccountEntity) i.next();
            PersonEntity aPersonEntity = acctEntity.getOwner();
            // Orphan accounts never match a person.
            if(aPersonEntity == null){
                // orphan accounts
                continue;
            }
            DistinguishedName aPersonDN = aPersonEntity.getDistinguishedName();
            DistinguishedName aServiceDN = acctEntity.getService().getDistinguishedName();

            if (aPersonDN.equals(personDN) && aServiceDN.equals(serviceDN)){
                accounsForPersonWithService.add(acctEntity.getDirectoryObject());
                // drop the matched account from the remaining DNs
                if(accountDNList != null && accountDNList.size() != 0){
                    // Every occurrence of the matched DN is removed through the iterator, so the
                    // list can shrink safely.
                    Iterator j = accountDNList.iterator();
                    while(j.hasNext()){
                        DistinguishedName accountDN = (DistinguishedName) j.next();
                        if(accountDN.equals(acctEntity.getDistinguishedName())){
                            j.remove();
                        }
                    }
                }
            }
        }

        if(accounsForPersonWithService.size() == 0){
            accounsForPersonWithService = null;
        }

        return accounsForPersonWithService;
    }

  private boolean isPwdRequiredOnRestore(Collection accountDNs)
      throws ApplicationException {
    String methodName = "isPwdRequiredOnRestore";

    try {
      for (Iterator i = accountDNs.iterator(); i.hasNext();) {
        DistinguishedName acctDN = (DistinguishedName) i.next();
        // A DN with no account stops the check with ACCOUNT_NOT_FOUND.
        AccountEntity acctEntity = searchAccount(acctDN);
        // get the password required flag for the account restore
        ServiceProfile serviceProfile = acctEntity.getService()
            .getConcreteServiceProfile();
        // The concrete service profile is read, so a hosted service answers with the flag of its
        // concrete service.
        if (serviceProfile.isPasswordRequiredOnRestore()) {
          return true;
        }
      }
    } catch (ModelCommunicationException e) {
      throw traceAndCreateAppException(e, methodName);
    } catch (ObjectNotFoundException e) {
      throw traceAndCreateAppException(e, methodName);
    } catch (RuntimeException e) {
      throw traceAndCreateAppException(e, methodName);
    }
    return false;
  }

  private boolean isPwdSuppressFlagTrue() {
    boolean pwdSuppressed = false;
    try {

      String sSuppress = PropertiesManager.gInstance().getProperty("enrole",
          "account.restore.password.suppress");
      // Boolean parsing counts only "true" in any case; null and any other text give false.
      pwdSuppressed = new Boolean(sSuppress).booleanValue();
      return pwdSuppressed;
    } catch (IOException e) {
     	 // An unreadable properties source is treated as the flag being off.
     	 return false;
    }
    
  }

  private Collection getPwdRequiredAccountDNsOnRestore(Collection accountDNs)
      throws ApplicationException {

    Collection pwdRequiredAccountDNs = new Vector();

    String methodName = "getPwdRequiredAccountDNsOnRestore";

    try {
      for (Iterator i = accountDNs.iterator(); i.hasNext();) {
        DistinguishedName acctDN = (DistinguishedName) i.next();
        AccountEntity acctEntity = searchAccount(acctDN);
        // get the password required flag for the account restore
        ServiceProfile serviceProfile = (ServiceProfile) acctEntity
            .getService().getProfile();
        // The account service's own profile is read here, and DNs are added in input order.
        if (serviceProfile.isPasswordRequiredOnRestore()) {
          pwdRequiredAccountDNs.add(acctEntity.getDistinguishedName());
        }
      }
    } catch (ModelCommunicationException e) {
      throw traceAndCreateAppException(e, methodName);
    } catch (ObjectNotFoundException e) {
      throw traceAndCreateAppException(e, methodName);
    } catch (RuntimeException e) {
      throw traceAndCreateAppException(e, methodName);
    }

    traceText(methodName,
        "Number of accounts that requires the password on restore:"
            + pwdRequiredAccountDNs.size());

    return pwdRequiredAccountDNs;

  }

  private Collection getAccountEntities(DistinguishedName userDN,
      Collection selectedAccountDNs) throws ApplicationException,
      ModelCommunicationException, ModelIntegrityException,
      ObjectNotFoundException, EnroleAuthorizationException {

    // Rights are checked on each account's profile class under its parent rather than on the
    // entity.
    Collection acctEntities = new Vector(selectedAccountDNs.size());

    SystemUserEntity sysUserEntity = new SystemUserSearch().lookup(userDN);
    for (Iterator i = selectedAccountDNs.iterator(); i.hasNext();) {
      DistinguishedName accountDN = (DistinguishedName) i.next();
      AccountEntity acctEntity = searchAccount(accountDN);
      DirectoryObjectEntity parent = acctEntity.getParent();

      String customClass = acctEntity.getProfile().getCustomClass();
      //Owned accounts need the 'search' right, orphan accounts the 'reconcile' right
      AccessAuthority accessAuth = new AccessAuthority();
      // Owned accounts need 'search'; orphan accounts need 'reconcile'.
      if (acctEntity.getOwner() != null) {
        if (accessAuth.isClassOperationAllowed(sysUserEntity, parent,
            customClass, "search")) {
          acctEntities.add(acctEntity);
        }
      } else {
        if (accessAuth.isClassOperationAllowed(sysUserEntity, parent,
            customClass, "reconcile")) {
          acctEntities.add(acctEntity);
        }
      }
    }

    return acctEntities;
  }

  private Collection getAccountEntitiesForPerson(DistinguishedName userDN,
      DistinguishedName personDN) throws ModelCommunicationException,
      ObjectNotFoundException, ObjectNotFoundException,
      ModelIntegrityException {

    Collection accountEntitiesForPerson = new Vector();
    Collection acctEntities = new AccountSearch().searchByOwner(personDN);
    SystemUserEntity sysUserEntity = new SystemUserSearch().lookup(userDN);
    AccessAuthority accessAuthority = new AccessAuthority();

    for (Iterator i = acctEntities.iterator(); i.hasNext();) {
      AccountEntity acctEntity = (AccountEntity) i.next();

      // do the authorization check.
      if (accessAuthority.isClassOperationAllowed(sysUserEntity, acctEntity,
          "search")) {
        // Each of the person's accounts is checked on its own for the 'search' right.
        accountEntitiesForPerson.add(acctEntity);
      }

    }
    return accountEntitiesForPerson;
  }

  private PasswordManager getPasswordMgr() throws NamingException,
      CreateException, RemoteException {
    PasswordManagerHome passwordManagerHome = (PasswordManagerHome) EJBFactory.getHome(
        "enroleejb.PasswordManagerHome", PasswordManagerHome.class);

    // A new PasswordManager session bean is created on each call.
    PasswordManager passwordManager = passwordManagerHome.create();
    return passwordManager;
  }

  /**
   * A new ServiceManager session bean is created on each call; isPasswordExistOnService removes it
   * again.
   */
  private ServiceManager getServiceMgr() throws NamingException,
      CreateException, RemoteException {
    ServiceManagerHome serviceMgrHome = (ServiceManagerHome) EJBFactory.getHome(
        "enroleejb.ServiceManagerHome", ServiceManagerHome.class);

    ServiceManager serviceMgr = serviceMgrHome.create();

    return serviceMgr;
  }

  private void setPasswordToAccount(Account account, String password) {
    byte[] encrypted = null;
    try {
      // An empty password stores zero bytes without encryption; any other password is encrypted
      // from its UTF-8 bytes.
      encrypted = "".getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
    }

    if (password.length() > 0) {
      try {
        encrypted = EncryptionManager.getInstance().encrypt(
            password.getBytes("UTF-8"));
      } catch (UnsupportedEncodingException e) {
      }
    }
    // An existing erpassword value is overwritten in place; otherwise a new one is created, and
    // both are written back to the account.
    AttributeValue passwordAttribute = account.getAttribute("erpassword");

    if (passwordAttribute == null) {
      passwordAttribute = new AttributeValue("erpassword", encrypted);
    } else {
      passwordAttribute.setBytes(encrypted);
    }
    account.setAttribute(passwordAttribute);
  }

  private long submitToWorkflow(DistinguishedName userDN,
      ServiceEntity serviceEntity, ObjectProfile accountProfile,
      PersonEntity owner, Entitlement entitlement, Account subject,
      Date scheduledTime, String operation) throws ModelIntegrityException,
      ObjectNotFoundException, OrchestrationException {

    String methodName = "submitToWorkflow";

    // Runs the named operation on the Global category of the caller's tenant. The parameters are
    // the owner Person, the Service, the account and the entitlement's process DN, in that order.
    ObjectProfileCategory globalCategory = CategoryTable.getInstance(
        DITLayoutManager.getInstance().getLayout().getNamingAuthority()
            .getTenantDN(userDN)).getCategory("Global");
    Object[] params = {(Person) owner.getDirectoryObject(),
        (Service) serviceEntity.getDirectoryObject(), subject,
        entitlement.getProcessDN()};

    Orchestrator orchestrator = new Orchestrator(globalCategory);
    UserOrchestrationContext orchestrationCtx = new UserOrchestrationContext(
        userDN, scheduledTime);

    // The trace prints the account attributes; erpassword is already in its encrypted form by this
    // point.
    traceText(methodName, "Account attributes passed to the workflow for "
        + operation + ":\n" + subject.getAttributes());

    OperationHandle handle = orchestrator.executeOperation(operation, params,
        orchestrationCtx);
    return handle.getHandle();
  }

  private Collection retainAccessible(SystemUserEntity sysUser,
      Collection accounts, String operation) throws AuthorizationException,
      ApplicationException {

    Collection entities = new Vector(0);
    // calling authorization code for bulk operations.
    Iterator it = accounts.iterator();
    while (it.hasNext()) {
      Account acct = (Account) it.next();
      // Each account is looked up, and a missing DN fails the whole call with ACCOUNT_NOT_FOUND.
      AccountEntity accountToRemove = searchAccount(acct.getDistinguishedName());
      entities.add(accountToRemove);
    }

    Permission permission = new Permission();
    permission.getClassRights().add(operation);
    CheckedCollection accessible = new CheckedCollection(sysUser, permission,
        entities);
    Collection authorized = accessible.subList(0, accessible.size());

    // No accessible account at all is an authorization failure rather than an empty result.
    if (accessible.size() == 0) {
      throw new AuthorizationException(
          "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
    }
    Iterator iter = authorized.iterator();
    // The caller's collection is emptied and refilled, so it must support clear and add.
    accounts.clear();
    while (iter.hasNext()) {
      AccountEntity acctEntity = (AccountEntity) iter.next();
      Account acct = (Account) acctEntity.getDirectoryObject();
      accounts.add(acct);
    }
    return accounts;
  }

  public long createSystemProcess(SystemUserEntity sysUser,
      Collection accounts, String operation, Date scheduledTime)
      throws ApplicationException {

    long processID = Long.MIN_VALUE;
    // Starts the multi-account state-change workflow that ChangeMultiAccountStateData names for
    // the operation on the tenant's Global category. 'Suspend', 'Restore' and 'Remove' are passed
    // here.
    DistinguishedName userDN = sysUser.getDistinguishedName();
    traceText("createSystemProcess", "Invoking system workflow " + operation);

    try {
      // get all DN's.
      ArrayList accountDNs = new ArrayList();
      for (Iterator accountsIterator = accounts.iterator(); accountsIterator
          .hasNext();) {
        Account account = (Account) accountsIterator.next();
        accountDNs.add(account.getDistinguishedName());
      }

      Object[] params = null;
      // Restore gets a copy of the Account objects, so passwords set on them travel with the
      // request; other operations get only DNs.
      if (operation
          .equals("Restore")) {
        params = new Object[] {
          new ArrayList(accounts)};
      } else {
        params = new Object[] {
          accountDNs };
      }

      ObjectProfileCategory globalCategory = CategoryTable.getInstance(
          DITLayoutManager.getInstance().getLayout().getNamingAuthority()
              .getTenantDN(userDN)).getCategory("Global");

      UserOrchestrationContext orchContext = new UserOrchestrationContext(
          userDN, scheduledTime);
      OperationHandle handle = new Orchestrator(globalCategory)
          .executeOperation(ChangeMultiAccountStateData
              .getOperationName(operation), params, orchContext);
      processID = handle.getHandle();
    } catch (ModelIntegrityException me) {
      throw traceAndCreateAppException(me, "createSystemProcess");
    } catch (ObjectNotFoundException oe) {
      throw traceAndCreateAppException(oe, "createSystemProcess");
    } catch (OrchestrationException e) {
      throw traceAndCreateAppException(e, "createSystemProcess");
    }
    return processID;
  }

  /**
   * <p>
   * Given an account {@link AccountEntity}, get its parent {@link DirectoryObjectEntity}.
   * </P><p>
   * 
   * 
   * Often this means that it just get the immediate parent of the account. But with enrole
   * accounts EACH account will have an additional intermediate node in the DIT between the
   * account's parent and the account. So in case of enrole accounts the values of the account's
   * "reporting chain" are going to be:
   * 
   * </P><p>
   * 
   * 
   * <pre>
   * <code>
   *          Name of account's parent,
   *          Name of the intermediate node,
   *          Account Name
   * </code>
   * </pre>
   * 
   * 
   */
  private DirectoryObjectEntity getAccountParent(AccountEntity acctEntity)
      throws ModelCommunicationException, ModelIntegrityException {

    // For an ITIM-service account the parent's parent is returned, skipping the intermediate node.
    // When isEnroleAccount answers false after a lookup error, the direct parent is used.
    DirectoryObjectEntity parent = acctEntity.getParent();
    if (isEnroleAccount(acctEntity)) {
      parent = parent.getParent();
    }
    return parent;
  }

  /**
   * get password synchronization enable flag in the tenant properties
   * @return boolean
   * @throws ApplicationException
   */

  private boolean isPasswordSynchEnabled(AuthenticationObject signedToken)
      throws ApplicationException {
    final String methodName = "isPasswordSynchEnabled";
    TenantPropertiesManager tenantPropsManager = null;
    try {
      TenantPropertiesManagerHome tenantPropsManagerHome = (TenantPropertiesManagerHome) EJBFactory
          .getHome(
              "enroleejb.TenantPropertiesManagerHome",
              TenantPropertiesManagerHome.class);
      tenantPropsManager = tenantPropsManagerHome.create();
      // The flag is read per tenant through a newly created bean, which is removed in finally with
      // any removal error ignored.
      boolean isEnabled = tenantPropsManager.isPasswordSynchEnabled(
          signedToken, signedToken.getTenantDN().toString());
      traceText(methodName, "\n isPasswordSynchEnabled: " + isEnabled);
      return isEnabled;
    } catch (AppProcessingException e) {
      throw traceAndCreateAppException(e, methodName);
    } catch (RemoteException e) {
      throw traceAndCreateAppException(e, methodName);
    } catch (NamingException e) {
      throw traceAndCreateAppException(e, methodName);
    } catch (CreateException e) {
      throw traceAndCreateAppException(e, methodName);
    } finally {
      if (tenantPropsManager != null) {
        try {
          tenantPropsManager.remove();
        } catch (Throwable t) {
        }
      }
    }
  }

  /**
   * determine if the account belongs to the enrole (ITIM) service
   * @param acctEntity
   * @return true if the account's service is the enrole service
   */
  private boolean isEnroleAccount(AccountEntity acctEntity) {

    boolean isEnroleAccount = false;
    final String methodName = "isEnroleAccount";
    try {
      // Lookup errors are traced and logged and give false, so an unreadable service is treated as
      // not the ITIM service.
      ServiceEntity serviceEntity = acctEntity.getService();
      Service service = (Service) serviceEntity.getDirectoryObject();
      isEnroleAccount = service.isEnrole();
    } catch (ModelCommunicationException e) {
      traceException(methodName, e, null);
      logError(methodName, e);
    } catch (ObjectNotFoundException e) {
      traceException(methodName, e, null);
      logError(methodName, e);
    }
    return isEnroleAccount;
  }

  /**
   * 
   * This method asks the ServiceManager whether a password is required
   * for accounts on the given service.
   *
   *
   * @param signedToken Signed token for authorization/authentication purposes
   * @param serviceDN Service DN
   * @return true if a password is required on the service, otherwise false is
   *         returned
   * @throws ApplicationException if the ServiceManager cannot be reached or
   *         fails.
   */
  private boolean isPasswordExistOnService(
      AuthenticationObject signedToken, DistinguishedName serviceDN)
      throws ApplicationException {
    final String methodName = "isPasswordExistOnService";
    ServiceManager serviceMgr = null;
    try {
      // The bean is created for this one question and removed in finally, with removal errors
      // ignored.
      serviceMgr = getServiceMgr();
      return serviceMgr.isPasswordRequired(signedToken, serviceDN);
    } catch (RemoteException e) {
      throw traceAndCreateAppException(e, methodName);
    } catch (NamingException e) {
      throw traceAndCreateAppException(e, methodName);
    } catch (CreateException e) {
      throw traceAndCreateAppException(e, methodName);
    } finally {
      if (serviceMgr != null) {
        try {
          serviceMgr.remove();
        } catch (Throwable e) {
        }
      }
    }
  }

  private ApplicationException traceAndCreateAppException(Exception e,
      String methodName) {
    // Every exception is traced with its message, then its message id and tokens go into an
    // ApplicationException.
    StandardExceptionParameters params = new StandardExceptionParameters(e);
    traceException(methodName, e, params.getMessage());
    // ObjectNotFoundException drops the cause while all others keep it. The exception is returned
    // rather than thrown so callers can write throw traceAndCreateAppException(...).
    if (e instanceof ObjectNotFoundException) {
      // throw Application Exception without root cause
      // since we just want to log ObjectNotFound exceptions.
      return new ApplicationException(params.getMessageId(), params.getTokens());
    } else {
      return new ApplicationException(params.getMessageId(), params.getTokens(),
          e);
    }
  }

  private AccountEntity searchAccount(DistinguishedName acctDN)
      throws ApplicationException {
    String methodName = "searchAccount";
    try {
      // A missing account becomes ACCOUNT_NOT_FOUND with no tokens or cause; communication errors
      // go through traceAndCreateAppException.
      AccountEntity acctEntity = new AccountSearch().lookup(acctDN);
      return acctEntity;
    } catch (ModelCommunicationException e) {
      throw traceAndCreateAppException(e, methodName);
    } catch (ObjectNotFoundException e) {
      throw new ApplicationException("com.ibm.itim.apps.account.ACCOUNT_NOT_FOUND");
    }

  }

  private void traceACIViolatedAttribute(final SystemUserEntity systemUser,
      final String attributeName, final String methodName) {
    //Create and trace message
    SystemUser sysUser = (SystemUser) systemUser.getDirectoryObject();
    // Message shape: "<caller eruid> Attribute permission denied: <attribute>", visible only at
    // DEBUG_MAX.
    String uid = sysUser.getAttribute("eruid").getValueString();
    String msg = uid + " " + "Attribute permission denied" + ": " + attributeName;
    traceText(methodName, msg);
  }

  private void traceACIViolatedAttribute(final SystemUserEntity systemUser,
      final AttributeValue av, final String methodName) {
    traceACIViolatedAttribute(systemUser, av.getName(), methodName);
  }

  private void traceException(String methodName, Exception e,
      String additionalInfo) {
    // A null additional-info value is traced as an empty string.
    traceLogger.exception(Level.DEBUG_MIN, this, methodName, e,
        (additionalInfo == null ? "" : additionalInfo));
  }

  private void traceText(String methodName, String debugText) {
    // The guard skips the logger call when DEBUG_MAX is off; callers still build their message
    // strings.
    if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
      traceLogger.text(Level.DEBUG_MAX, this, methodName, debugText);
    }
  }

  private void logError(String methodName, Exception e) {
    // Only ITIMException subclasses reach the system log, with their message id and tokens; other
    // exceptions are ignored here.
    if (e instanceof ITIMException) {
      ITIMException ie = (ITIMException) e;
      SystemLog.getInstance().logError(this, methodName, ie.getMessageId(),
          ie.getTokens());
    }
  }

  private boolean isPwdRequiredOnRestore(DistinguishedName accountDN)
      throws ApplicationException {
    String methodName = "isPwdRequiredOnRestore";
    try {
      AccountEntity acctEntity = searchAccount(accountDN);
      // The concrete service profile decides, as in the collection overload; a missing account
      // ends the call with ACCOUNT_NOT_FOUND.
      ServiceProfile serviceProfile = acctEntity.getService()
          .getConcreteServiceProfile();
      if (serviceProfile.isPasswordRequiredOnRestore()) {
        return true;
      }
    } catch (ModelCommunicationException e) {
      throw traceAndCreateAppException(e, methodName);
    } catch (ObjectNotFoundException e) {
      throw traceAndCreateAppException(e, methodName);
    } catch (RuntimeException e) {
      throw traceAndCreateAppException(e, methodName);
    }
    return false;
  }
}
