package com.ibm.itim.apps.ejb.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.exception.EnRoleManagerException;
import com.ibm.itim.apps.identity.InvalidPasswordException;
import com.ibm.itim.apps.impl.SchemaValidator;
import com.ibm.itim.apps.provisioning.Compliance;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.ProvisioningEventInfo;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.orchestration.OperationHandle;
import com.ibm.itim.orchestration.OrchestrationException;
import com.ibm.itim.orchestration.Orchestrator;
import com.ibm.itim.orchestration.UserOrchestrationContext;
import com.ibm.itim.policy.EntitlementNotFoundException;
import com.ibm.itim.policy.PasswordPolicyAuthority;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.policy.ProvisioningPolicyAuthority;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.itim.util.Response;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.workflowextensions.ComplianceIssueManager;
import com.ibm.itim.workflowextensions.WorkflowExtensionException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class AccountManagerBean extends SessionBeanBase
    implements AccountManagerConstants
{
    private static final SystemLog messageLogger = SystemLog.getInstance();

    private void orphanAccount( AccountEntity accountEntity,DistinguishedName tenantDN) throws ObjectNotFoundException,
                                                                                      ModelCommunicationException,
                                                                                      ModelIntegrityException,
                                                                                      WorkflowExtensionException                   
    {
        DirectoryObjectEntity dirObjEnty = null;
        
        // Compliance issues are read before orphan() because they are gathered from the account as
        // it stands while still owned.
        Collection CIs = accountEntity.getComplianceIssues();

        // Orphan the account.
        accountEntity = accountEntity.orphan();

        //Remove any compliance issues associated with the account now its an orphan.
        if(CIs.size() > 0)
        {
            // CIDNs accumulates every issue seen so far, so the remove call inside the loop is
            // handed the first DN, then the first two, and so on; with three issues it runs three
            // times over 1, 2 and 3 DNs.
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

    /**
     * Audit failures are logged and swallowed so that the orphan operation is never undone or
     * failed by auditing.
     */
    private void auditOrphanAccount( AuthenticationObject signedToken, Account subject, PersonEntity oldOwner)
    {
    	String acctName = null;
    	try
    	{
	        // The name is read before the auditable check so an error message can name the account
	        // even if a later lookup fails.
	        acctName = subject.getName();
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
        String methodName = "adopt"; 
        PlatformSigner signer = new PlatformSigner();
        // The token is verified before any lookup, so an invalid requester fails before the
        // directory is searched.
        signer.verify(signedToken);
        // When the account is not found, an empty collection is passed on so the multi-account
        // adopt decides how to handle it.
        Collection orphanedAccounts = new Vector(1);
        AccountSearch accountSearch = new AccountSearch();
        Account orphanedAccount = null;
        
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
	        // When adopt auditing is off nothing is looked up, so the account name stays null in
	        // any error message.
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

    /**
     * Each account is audited in its own try block, so one bad account is logged and the rest are
     * still audited.
     */
    private void auditMultipleAdoptAccount(AuthenticationObject signedToken, Collection accounts, PersonEntity newOwner, long pid)
    {
    	String acctName = null;
    	try
    	{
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
			                
			                // The owner's container name and DN are computed but not passed to the
			                // adopt event.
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
			          // acctName holds the last account audited successfully, so an error for the
			          // next account reports the name of the previous one, or null on the first.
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
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);

        // Stays Long.MIN_VALUE unless the delete operation is handed to orchestration.
        long processID = Long.MIN_VALUE;

        String methodName = "remove";

        try {
            SystemUserSearch sysUserSearch = new SystemUserSearch();
            SystemUserEntity sysUser =
                sysUserSearch.lookup(userDN);

            // A missing account is expected to surface as ObjectNotFoundException and is reported
            // as an application exception.
            AccountEntity accountToRemove = searchAccount(accountDN); 
            Account account = (Account)accountToRemove.getDirectoryObject();

            // check that the requester may remove the account
            AccessAuthority accessAuth = new AccessAuthority();
            // The class-level "remove" right on this specific account is required before anything
            // else runs.
            if ( !accessAuth.isClassOperationAllowed(sysUser, accountToRemove, "remove"))
                throw new AuthorizationException ("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");

            // If a required account is being removed, make sure all other accounts
            // on the same required service are removed as well.
            Collection accounts = new Vector(1);
            accounts.add(account);
            // Removing one account is checked as a set so that deleting a required account also
            // checks the other accounts on that required service.
            checkDeletingAllRequiredAccounts(signedToken, accounts);
            // Any password-synchronization value on the owner is cleared before the delete is
            // submitted.
            deleteSynchPasswdOnPerson(accounts);

            //call orchestration manager
            Object[] params = new Object[1];
            // The delete operation is passed a single null parameter.
            params[0] = null;

            Orchestrator orchestrator = new Orchestrator( accountToRemove );
            UserOrchestrationContext orchestrationCtx = new UserOrchestrationContext(userDN, scheduledTime);

            traceText(methodName, "AccountManagerBean.remove() - submitting to workflow.");
            OperationHandle handle = orchestrator.executeOperation( "delete", params, orchestrationCtx );
            processID = handle.getHandle();
            // Auditing happens after submission so the event can record the workflow process ID.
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

    /**
     * Failures are logged and never thrown, so an audit error does not affect the delete already
     * submitted.
     */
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
	            
	              // An owned account is audited under its owner's container; an orphan account,
	              // which has no owner, uses the service's container and null owner fields.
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
    
    public long update (AuthenticationObject signedToken, Account account, Date scheduledTime)
        throws AuthorizationException, InvalidPasswordException, EnRoleManagerException, ApplicationException, SchemaViolationException
    {
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        DistinguishedName tenantDN = signedToken.getTenantDN();
               
        // Long.MIN_VALUE is returned only if no workflow process was started, and every failure
        // path throws first, so a normal return carries a real process ID.
        long processID = Long.MIN_VALUE;
        
        String methodName = "update"; 
        try {
            SystemUserSearch sysUserSearch = new SystemUserSearch();
            SystemUserEntity sysUser =
                sysUserSearch.lookup(userDN);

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
            if ( isEnroleAccount(accountEntity) )
            {
                // The returned flag records that a user ID or administrator group change was
                // dropped, which is reported once the update has been submitted.
                itimManagerWarning = takeCareCustomAttrForEnroleManager(signedToken, accountEntity, account);            
            }

            Map permissions = accessAuth.getOperationsAllowedForAttributes(sysUser, accountEntity);          

            // schema validation
            SchemaValidator validator = new SchemaValidator();
            // Attributes not defined for the account profile are rejected before any permission or
            // policy work on individual values.
            Collection undefinedAttrs = validator.validateSchemaAttrs(tenantDN, account, profileName);
            if ( !undefinedAttrs.isEmpty() )
                throw new SchemaViolationException("com.ibm.itim.apps.identity.SCHEMA_VIOLATION", undefinedAttrs);

            // Required attributes are checked against the profile's custom class, so an update may
            // not leave a mandatory attribute empty.
            Collection missingReqAttrs = validator.validateRequiredAttrs(account, customClass);
            if ( !missingReqAttrs.isEmpty() )
                throw new SchemaViolationException("com.ibm.itim.apps.identity.schemaviolation.REQUIRED_ATTR_MISSING", missingReqAttrs);
                
            AttributeChanges attrChanges = account.getChanges();        
            // The full list of changes is traced only at the end or just before a failure, so the
            // trace shows how far checking got.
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
                    // Compliance and historical-password values are skipped before the permission
                    // check, so a change to them never needs write access and never reaches the
                    // owner, service or password checks.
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
                    
                    // A new password is checked against the service's password policy before being
                    // stored on the account, and a rejected one stops the update with the policy's
                    // message.
                    if (attrName.equalsIgnoreCase("erpassword") ) {
                        //password policy
                    	String personName = accountOwner.getDirectoryObject().getName();
                    	HashMap attributes = new HashMap();
                    	// The policy check is given the owner's name and the account user ID so it
                    	// can test the password against them.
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
                        setPasswordToAccount(account, password);
                    }
                }
            }
            traceText(methodName, traceB.toString());

            Compliance compliance = checkAccountCompliance(signedToken, accountOwner.getDistinguishedName(),
                                                           serviceEntity.getDistinguishedName(), account.getAttributes());
            // A compliance value other than 1 means the proposed attributes fail policy, and
            // whether that blocks the change depends on the service's enforcement action.
            if (compliance.getCompliance() != 1)
            {
                // a non-compliant modification is refused for enforcement actions 1 and 2
                Service service = (Service) serviceEntity.getDirectoryObject();
                int enforcementAction = this.getEnforcementAction(signedToken, service);
                // Actions 1 and 2 refuse the change before anything is submitted to workflow; any
                // other action lets a non-compliant update proceed.
                if (enforcementAction == 1 || enforcementAction == 2)
                    throw new ApplicationException("com.ibm.itim.apps.account.CANNOT_MODIFY_TO_NONCOMPLIANT_WHEN_ENFORCEACTION_IS_SUSPEND_OR_CORRECT");
            }
            
                //submit the modification to workflow
                ObjectProfile accountProfile =  ProfileLocator.getProfileByName(signedToken.getTenantDN(),accountEntity.getDirectoryObject().getProfileName());
                // Get existing entitlement for this account
	        	Entitlement entitlement = ProvisioningPolicyAuthority.getExistingAccountEntitlement(accountEntity.getService(), 
	        						   accountOwner, 
	        						   accountEntity.getDirectoryObject().getAttributes().getMap());

	        	// Submission happens only after authorization, schema, password and compliance
	        	// checks have all passed.
	        	processID = submitToWorkflow(userDN, accountEntity.getService(), accountProfile, accountOwner, entitlement, account, scheduledTime, "modifyAccount");
	        	auditModifyAccountEvent(signedToken, account, processID, accountOwner, serviceEntity);
          
            // The EnRole warning is raised only after the workflow request and audit have been
            // made, so the caller gets an exception even though the rest of the modification was
            // submitted.
            if (itimManagerWarning == true)
            {
                traceText(methodName, "The request to modify User ID or(and) Administror group of ITIM Manager account is ignored");
                throw new EnRoleManagerException("com.ibm.itim.apps.exception.EnRoleManagerException.CANNOT_MODIFY_UID_NOR_ADMINISTRATOR_GROUP");
            }
        }
        catch (SchemaException e) {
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

    /**
     * The owner's container is used as the audit container, so the owner and its parent are
     * expected to be present for this event.
     */
    private void auditModifyAccountEvent(AuthenticationObject signedToken, Account subject, long pid,
    		                             PersonEntity accountOwner, ServiceEntity serviceEntity)
    {
    	
    	String acctName = null;
    	try
    	{
    		 acctName = subject.getName();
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
     * Maps modification codes 1, 2 and 3 to ADD, REPLACE and REMOVE for trace output only; any
     * other code gives an empty string.
     */
    private String getOpTypeStr(int opType)
    {       
        String opTypeStr = "";
        switch (opType)
        {
        	case 1:	        			
	        		opTypeStr = "ADD";
	        	break;
	        case 2:
	        		opTypeStr = "REPLACE";
	            break;
	        case 3:
	        		opTypeStr  = "REMOVE";
	            break;
	        default:
	           break;
        }
     return opTypeStr;
    }
}
