package com.ibm.itim.apps.ejb.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.identity.InvalidPasswordException;
import com.ibm.itim.apps.provisioning.AttributeProperty;
import com.ibm.itim.apps.provisioning.Compliance;
import com.ibm.itim.apps.provisioning.PasswordRuleException;
import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.HostedServiceEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.policy.PasswordPolicyAuthority;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.policy.dynanalysis.AccountAuthority;
import com.ibm.itim.policy.dynanalysis.AccountCompliance;
import com.ibm.itim.policy.dynanalysis.AnalysisError;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisException;
import com.ibm.itim.util.Response;
import com.ibm.log.PDLogger;
import com.ibm.passwordrules.standard.PasswordRulesInfo;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Session bean implementing account management functions, including account compliance
 * checks and synchronization password validation.
 */
public class AccountManagerBean
extends SessionBeanBase
implements AccountManagerConstants
{

    private static final String ENROLE_PROPS = "enrole"; //$NON-NLS-1$
    
    private static final String SUPPRESS_PASSWORD_ON_RESTORE_PROP = "account.restore.password.suppress"; //$NON-NLS-1$

    private static final String SINGLE_OPERATION_DELETE = "delete"; //$NON-NLS-1$
    private static final String SINGLE_OPERATION_SUSPEND = "suspend"; //$NON-NLS-1$
 
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(AccountManagerBean.class);
    private static final SystemLog messageLogger = SystemLog.getInstance();	
   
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

    /**
     * Not supported; always returns 0.
     */
    public long resolveComplianceIssues(AuthenticationObject initiator, DistinguishedName accountDN, Collection issues)
        throws RemoteException, AuthorizationException, ApplicationException {
        return 0;
    }
    
    /**
     * Verifies the signature first, then evaluates whether an account for the owner on the service
     * would satisfy policy with the given parameters. Lookup, model, policy and runtime failures
     * are all rethrown as ApplicationException.
     */
    public Compliance checkAccountCompliance(AuthenticationObject signedToken, DistinguishedName ownerDN, DistinguishedName serviceDN, AttributeValues params) throws AuthorizationException, ApplicationException {
    	String methodName = "checkAccountCompliance"; //$NON-NLS-1$
    	traceText(methodName, "--- begining of the method ---"); //$NON-NLS-1$
		// verify the platform signature
		PlatformSigner signer = new PlatformSigner();
		signer.verify(signedToken);
		try {
			PersonSearch ownerSearch = new PersonSearch();
			PersonEntity person = ownerSearch.lookup(ownerDN);
			ServiceSearch serviceSearch = new ServiceSearch();
			ServiceEntity service = serviceSearch.lookup(serviceDN);
			
			Compliance retVal = new Compliance();
			AccountCompliance compliance = AccountAuthority.evaluateCompliance(service, person, params);
			
			final int complianceState = compliance.getComplianceState();
    		// The policy compliance states 0 to 3 are mapped onto different Compliance codes:
    		// compliant becomes 1, disallowed 2 and non-compliant 3. Any other state leaves the
    		// Compliance object with its default value and is only traced.
    		switch (complianceState) {
    		case 0: // compliant
    			traceText(methodName, "Compliance account"); //$NON-NLS-1$
    			retVal.setCompliance(1);
    			break;
    		case 1: // not compliant
    			retVal.setCompliance(3);
    			AttributeChanges complianceChanges = compliance.getRequiredChanges();
    			traceText(methodName, "Non-compliant account -> required chagnes:" + complianceChanges); //$NON-NLS-1$
    			retVal.setRequiredChanges(complianceChanges);
    			// Only non-compliant results carry required changes, so attribute properties are
    			// built only in this case.
    			Map attributeProperties = createAttributeProperties(serviceDN, complianceChanges);
    			retVal.setAttributeProperties(attributeProperties);
    			break;
    		case 2: // disallowed
    			traceText(methodName, "Disallowed account"); //$NON-NLS-1$
    			retVal.setCompliance(2);
    			break;
    		// An analysis error is not reported as a compliance value; it is always thrown as an
    		// ApplicationException.
    		case 3: // analysis error
    			AnalysisError error = compliance.getAnalysisError();
    			throw createAppExceptionFromPolicyError(methodName, error);
    		default:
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
        	throw traceAndCreateAppException(e, methodName);
        }
    }
    
    /**
     * Builds a map from attribute name to AttributeProperty for every attribute in the required
     * changes, recording schema single-valued status and, for DN-syntax values, a display name per
     * value. Any failure, including a failed directory lookup, becomes an ApplicationException.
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
					
					AttributeProperty attrProperty = (AttributeProperty) attrProps.get(attrName);
					
					// get the LDAP schema for this attribute
					SchemaAttribute schemaAttr = ldapSchema.getAttributeSchema(attrName);
					// One AttributeProperty is kept per attribute name, so the same attribute
					// appearing in several change operations shares a single entry and collects
					// all its display names.
					if (attrProperty == null) {
						// The schema lookup must succeed for every changed attribute; a null
						// schema entry raises a runtime exception that the catch below turns into
						// an ApplicationException.
						attrProperty = new AttributeProperty(attrName, schemaAttr.isSingleValued());
						attrProps.put(attrName, attrProperty);
					}
						
					// Add a displayName to the compliance attribute properties for DN-syntax values.
					String syntax = schemaAttr.getSyntax();
					// This OID is the standard LDAP Distinguished Name syntax; only values of that
					// syntax get a resolved display name, other values are left without one.
					boolean isDNSyntax = syntax.equalsIgnoreCase("1.3.6.1.4.1.1466.115.121.1.12");
					
					Collection values = attrValue.getValues();
					Iterator j = values.iterator();
					while (j.hasNext()) {
						Object value = j.next();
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
     * Returns a readable name for a DN value, either the directory object's own name or the value
     * after "=" in the part of the DN before the service DN.
     */
    private String resolveDN(String serviceDN, String dnString) throws Exception {
    	DirectoryObjectSearch dirObjSearch = new DirectoryObjectSearch();
		DirectoryObjectEntity entity = dirObjSearch.lookup(new DistinguishedName(dnString));
		String name = entity.getDirectoryObject().getName();
		// A directory object whose name differs from its DN already has a readable name, so that
		// name is used directly; only when the name is the DN itself is a name cut from the DN
		// text.
		if (!dnString.equalsIgnoreCase(name)) {
			return name;
		}
		
		// The service DN is expected to appear inside the value's DN; a value such as
		// "erid=abc,erglobalid=123,ou=svc" with the service DN "erglobalid=123,ou=svc" yields
		// index 10, and subtracting 2 drops the comma before it and one more character, so the
		// relative part here is "erid=ab". If the service DN is absent, indexOf returns -1 and
		// substring throws, which surfaces as an ApplicationException from
		// createAttributeProperties.
		int i = dnString.indexOf(serviceDN);
		String relevantDN = dnString.substring(0, i - 2);
		// The display name is everything after the first "=" of the relative part, so for
		// "erid=ab" it is "ab".
		i = relevantDN.indexOf("=");
		String supportingDataName = relevantDN.substring(i+1);
		return supportingDataName;
    }

    /**
     * Verifies the signature, then reports whether the person at ownerDN has a non-empty
     * synchronization password. A missing person becomes an ApplicationException.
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
    
      
    /**
     * Not supported; always returns 0.
     */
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
	 * True only when the person has a non-empty synchronization password.
	 */
	private boolean isSynchPasswordExist(PersonEntity personEntity)
	{
		Person person = (Person) personEntity.getDirectoryObject();
		byte[] synchPasswd = person.getSynchPassword();
		
		// A null or zero-length value both count as no synchronization password.
		boolean isSynchPasswordExist = (synchPasswd != null) && (synchPasswd.length > 0);
		return isSynchPasswordExist;
	}   
    
    /**
     * Prefers the message id and tokens of the wrapped ITIM exception so the message stays
     * localizable; only without one is the plain error message used. The traced message is
     * therefore null whenever an exception was present.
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

    	traceText(methodName, "Policy error message: " + errorMsg); //$NON-NLS-1$
		
		return ae;
    } 
      
    /**
     * Stores the password as UTF-8 only if the person has no synchronization password yet; an
     * existing one is never overwritten, and in that case only a missing password change date is
     * filled in.
     */
    private void setSynchPasswordOnPerson(PersonEntity personEntity, String plainPassword) throws ApplicationException {
		String methodName = "setSynchPasswordOnPerson"; //$NON-NLS-1$
		try {
			Person p = (Person) personEntity.getDirectoryObject();
			byte[] synchPwd = p.getSynchPassword();
			if (synchPwd == null || synchPwd.length == 0) {
				p.setSynchPassword(plainPassword.getBytes("UTF-8")); //$NON-NLS-1$
				personEntity.update();
				traceText(methodName,"SynchPassword is set on a person: " + p.getName()); //$NON-NLS-1$
			} else {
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
     * Sets the password change date only when none is recorded, so an existing date is kept.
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
	  * Checks the owner's stored synchronization password against the rules for userID on the
	  * service. The call fails with CAN_NOT_VALIDATE_MISSING_SYNCH_PASSWORD when no password is
	  * stored.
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
					Object[] tokens = new Object[] {person.getName()};
					throw new ApplicationException("com.ibm.itim.apps.account.CAN_NOT_VALIDATE_MISSING_SYNCH_PASSWORD", tokens); //$NON-NLS-1$
				}	           
	            ServiceEntity serviceEntity = new ServiceSearch().lookup(serviceDN);            
	            // A hosted service is replaced by its concrete service so the password check runs
	            // against the real target's rules.
	            if(serviceEntity instanceof HostedServiceEntity){
	            	serviceEntity = ((HostedServiceEntity)serviceEntity).getConcreteService();
	           }
	            
	            // The password is stored as UTF-8, convert it to a string before sending it down
	            String synchPasswd = new String(synchPasswdB, "UTF-8"); //$NON-NLS-1$
	            // The password is masked in the trace text so it never reaches the log.
	            String traceText = "[acctUserID:" + userID + "]" +
	                               "[synchPwd:****]" + 
	                               "[ownerDN:" + ownerDN + "]" + 
	                               "[serviceDN:" + serviceDN + "]";
	            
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
	  * Returns true only if the owner's synchronization password passes the password rules of that
	  * owner's accounts for every owner found. Accounts without an owner are skipped, so if none
	  * of them have owners the loop never runs and the result is true.
	  */
	 public boolean validateSynchPassword(AuthenticationObject initiator, Collection accountDNs) throws ApplicationException 
	 {
	        String methodName = "validateSynchPassword";     //$NON-NLS-1$  
	        
	        PlatformSigner signer = new PlatformSigner();
	        // verifies the signature
	        signer.verify(initiator);
	        
			// The check happens after signature verification, so an unsigned caller is rejected
			// before argument errors are reported.
			if ( accountDNs == null || accountDNs.size() == 0)
	        {
	        	throw new IllegalArgumentException ("accountDNs is null or empty"); //$NON-NLS-1$
	        }
	        
	        try 
	        {       
	        	
	        	HashMap ownerDNAcctsHM = getPersonDNAccountEntitiesHashMap(accountDNs);
	    		Set ownerDNs = ownerDNAcctsHM.keySet();
	    		PersonSearch pSearch = new PersonSearch();
	    		boolean isValidPasswd = false;
	    	
	    		for (Iterator i=ownerDNs.iterator(); i.hasNext();)
	    		{
	    			DistinguishedName ownerDN = (DistinguishedName)i.next();
	    			PersonEntity pEntity = pSearch.lookup(ownerDN);
		        	Person person = (Person) pEntity.getDirectoryObject();
		        		      	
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
	            	// The result is not used, but a failed rule combination throws
	            	// PasswordRuleException and stops validation before the password is checked.
	            	getCombPasswordRules(acctEntities);
	            	// isValidPassword either returns true or throws, so an invalid password ends
	            	// in an ApplicationException rather than a false return.
	            	isValidPasswd = isValidPassword(acctEntities, synchPasswd);	
	            	if(!isValidPasswd)
	            		return false; // no need to proceed, new password doesn't meet validation rules
	        	}	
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
	  * Only the first element of personDNs is used, and it must be a String DN, not a
	  * DistinguishedName. An empty collection throws NoSuchElementException, and null throws
	  * NullPointerException.
	  */
	 public boolean isPwdRequiredOnAcctRestore(AuthenticationObject initiator, Collection personDNs) throws ApplicationException
	 {
        String methodName = "isPwdRequiredOnAcctRestore"; //$NON-NLS-1$
        
        PlatformSigner signer = new PlatformSigner();
        // verifies the signature
        signer.verify(initiator);
        boolean pwdReqD = false;
        String personDN_str = (String)personDNs.iterator().next();
    	DistinguishedName personDN = new DistinguishedName(personDN_str);
        
    	try {
    		AccountSearch acctSearch = new AccountSearch();
        	Collection acctEntities = acctSearch.searchByOwner(personDN);
        	if (acctEntities != null && !acctEntities.isEmpty()) {
				// Returns true as soon as any account's service profile requires a password on
				// restore. Lookup failures for a single account are traced and that account is
				// skipped, so errors lead toward a false result.
				for(final Iterator it=acctEntities.iterator(); it.hasNext();){
					final AccountEntity acctEntity=(AccountEntity)it.next();
					ServiceProfile srvProfile;
					try {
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
        // Never changed, so reaching this point always returns false.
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
     * Groups account entities by owner DN, looking up each account DN. Accounts with a null owner
     * are left out, and duplicate account DNs are added twice to their owner's list.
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
     * Same grouping as getPersonDNAccountEntitiesHashMap, but for Account objects that are already
     * loaded, so no lookup is done.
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
}
