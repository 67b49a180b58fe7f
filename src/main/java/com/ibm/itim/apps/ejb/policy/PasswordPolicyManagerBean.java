package com.ibm.itim.apps.ejb.policy;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.PolicyMgmtEventInfo;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsStatus;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.policy.PasswordPolicy;
import com.ibm.itim.dataservices.model.policy.PasswordPolicyEntity;
import com.ibm.itim.dataservices.model.policy.PasswordPolicyFactory;
import com.ibm.itim.dataservices.model.policy.PasswordPolicySearch;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.policy.PasswordPolicyAuthority;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.passwordrules.IterationsExceededException;
import com.ibm.passwordrules.standard.PasswordRulesInfo;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * PasswordPolicyManagerBean is a stateless session bean to manage PasswordPolicy
 * (to add, modify, delete, retrieve, etc.)
 * 
 */
public class PasswordPolicyManagerBean extends StatelessSessionBeanBase
{
    /**
     * The Class Name
     */
    private static final String CLASS_NAME = PasswordPolicyManagerBean.class.getName();
    
    /**
     * The Trace logger
     */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
    /**
     * The system logger
     */
    private SystemLog messageLogger = SystemLog.getInstance();

    /**
     * The operation not authorized message id
     */
    private static final String OPERATION_NOT_AUTHORIZED = "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED";

    /**
     * EJB method: to create / add a PasswordPolicy in ITIM
     * 
     * @param signedToken This is an object that has the authentication information for the signer
     * as well as the signature
     * @param compoundDN The CompoundDN which identifies the container (orgContainer, buContainer)
     * @param policy The PasswordPolicy object to be created
     */
    public void addPolicy(AuthenticationObject signedToken, CompoundDN compoundDN, PasswordPolicy policy) 
    throws AuthorizationException, AppProcessingException, RemoteException, ApplicationException
    {
        // verify the token
        PlatformSigner signer = new PlatformSigner();
        // The token is verified before anything else, so an invalid token causes no directory
        // write and no audit record.
        signer.verify(signedToken);// ensure token is valid
        
        // Now create the PasswordPolicy
        addPolicy(compoundDN, policy);
        
        // The audit runs only if the add returned without an exception. The last element of the
        // compound DN is taken as the parent container named in the audit record.
        auditAddPolicyEvent(signedToken, policy, 
                        new DistinguishedName(compoundDN.last().getAsString()));
    }

    /**
     * Audits the Add PasswordPolicy event
     * 
     * @param signedToken The authenticated user Token 
     */
    private void auditAddPolicyEvent(AuthenticationObject signedToken, PasswordPolicy policy, DistinguishedName parentDN)
    {
        // Declared outside the try so the catch can log it. It stays null if getName itself
        // throws.
        String policyName = null;
            
        try
        {
            policyName = policy.getName();
            
            // No parent lookup or event object is built unless the add event is configured as
            // auditable.
            if( AuditLog.isEventAuditable("PolicyManagement", "PasswordPolicy", "Add"))
            {
                DirectoryObjectSearch dirSearch = new DirectoryObjectSearch();
                // Only the parent's DN is known here, so the container is looked up again. A
                // failed lookup falls into the catch below.
                DirectoryObjectEntity parentEntity = dirSearch.lookup(parentDN);

                PolicyMgmtEventInfo policyEventInfo = new PolicyMgmtEventInfo();
                // Info about the policy, the requestor and the parent container
                policyEventInfo.addPasswordPolicyEventInfo(policy.getName(), signedToken.getUserId(), signedToken.getUserDN().toString()
                                ,parentEntity.getDirectoryObject().getName(), parentEntity.getDistinguishedName().toString());
                AuditLog auditLog = AuditLog.getInstance();
                auditLog.auditEvent(policyEventInfo);
               
            }
        }
        catch(Exception e)
        {
            // An audit failure is only traced and logged. It never fails or undoes the add, which
            // has already been committed.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditAddPolicyEvent", e);
            String event = "Add PasswordPolicy";
            String[] params = {event, "PolicyManagement", policyName};
            messageLogger.logError(this, "auditAddPolicyEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
        }
    }
    
    /**
     * EJB method: to check access during add operation itself
     * since policy has not been created yet, we pass the container 
     * name and BU container name.
     * 
     * @param signedToken This is an object that has the authentication information for the signer
     * as well as the signature
     * @param orgDN The OrgContainer's DN
     * @param buDN The buContainer's DN
     */
    public void checkAddAccess(AuthenticationObject signedToken, String orgDN, String buDN) 
    throws AppProcessingException, RemoteException, ApplicationException
    {
    	//Verify the token
        PlatformSigner signer = new PlatformSigner();
        // verify returns the caller's DN, which is used below for the access check.
        DistinguishedName userDN = signer.verify(signedToken);// ensure token is valid
        
        try
        {
        	//GET CUSTOM CLASS FOR OBJECT PROFILE
        	String customClass = getCustomClass(signedToken.getTenantDN());
        	
        	//Get SystemUserEntity for the user
        	SystemUserEntity sysUserEntity = getSystemUserEntity(userDN.toString());
        	
        	// A buDN that is non-blank after trimming wins. A null, empty or whitespace-only buDN
        	// falls back to orgDN.
        	String parentDN = null;
        	//Depending on whether its a policy under organization or bu container
        	//we determine the parentDN..
        	if (buDN != null && buDN.trim().length() > 0)
        		parentDN = buDN;
        	else
        		parentDN = orgDN;
        	
        	// Now Get parent DirectoryObjectEntity (DirectoryObjectEntity for the container)
        	DirectoryObjectEntity dOEntity = getParentEntity(new DistinguishedName(parentDN));
        	
        	// Now check for the add access for this policy.. (Check for container)..
        	boolean isCheckAllowed = new AccessAuthority().isClassOperationAllowed(sysUserEntity, 
        			dOEntity, customClass, "add");
        	// The policy does not exist yet, so access is checked on the parent container for the
        	// profile's custom class with operation "add".
        	if(!isCheckAllowed)
        		throw new AppProcessingException(OPERATION_NOT_AUTHORIZED);
        }
        catch (AppProcessingException apex)
        {
            // Rethrown unchanged so the not-authorized message id reaches the caller instead of
            // being rewrapped by the generic handler below.
            throw apex;
        }
        catch (Exception e)
        { 
            // Any other failure, such as profile, user or container lookup or DN parsing, is
            // logged and turned into an AppProcessingException carrying the original message id
            // and tokens.
            logErrorAndTraceException("checkAddAccess", e, null);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new AppProcessingException(sep.getMessageId(), sep.getTokens());
        }
    }

    /**
     * EJB method: to modify a policy in ITIM
     * 
     * @param signedToken This is an object that has the authentication information for the signer
     * as well as the signature
     * @param policy The PasswordPolicy object to be modified
     */
    public void modifyPolicy(AuthenticationObject signedToken, PasswordPolicy policy) 
    throws AuthorizationException, AppProcessingException, RemoteException, ApplicationException
    {
        //Verify the token
        PlatformSigner signer = new PlatformSigner();
        // The returned DN identifies the requestor for the container access check.
        DistinguishedName userDN = signer.verify(signedToken);// ensure token is valid
        
        try
        {
        	//GET CUSTOM CLASS FOR OBJECT PROFILE
        	String customClass = getCustomClass(signedToken.getTenantDN());
        	
        	//Get SystemUserEntity for the user
        	SystemUserEntity sysUserEntity = getSystemUserEntity(userDN.toString());
        	
        	DistinguishedName parentDN = policy.getParentDN();
        	
        	// Get parent DirectoryObjectEntity (DirectoryObjectEntity for the container)
        	DirectoryObjectEntity dOEntity = getParentEntity(parentDN);
        	
        	// Now check for the modify access for this policy.. (Check for container)..
        	boolean isCheckAllowed = new AccessAuthority().isClassOperationAllowed(sysUserEntity, 
        			dOEntity, customClass, "modify");
        	
        	// The compound DN is built in the order tenant, organization, parent container. This
        	// is the same shape the add path receives, where index 1 is the organization and index
        	// 2 is the parent.
        	String tenantDN = signedToken.getTenantDN().toString();
        	NamingAuthority nAuth = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
            DistinguishedName orgDN = nAuth.getOrganizationDN(parentDN);
            CompoundDN compoundDN = new CompoundDN(new DistinguishedName(tenantDN));
            compoundDN.append(orgDN);
            compoundDN.append(parentDN);
        	
        	// The access result is acted on here, before the duplicate search and before any
        	// write.
        	if(!isCheckAllowed)
        		throw new AppProcessingException(OPERATION_NOT_AUTHORIZED);
        	
        	// Passing false selects modify mode: PolicyManagerHelper.checkDuplicates also runs
        	// over the matches and may throw.
        	if (policyWithSameSpecificityExists(compoundDN, policy, false))
        		throw new AppProcessingException("com.ibm.itim.model.type.policy.PolicyInfo.POLICY_OF_SAME_SPECIFICITY_NOT_ALLOWED");
            
            // The entity is built from the incoming policy and updated with it. The audit below
            // runs only if update returns normally.
            PasswordPolicyEntity passwordPolicyEntity = new PasswordPolicyEntity(policy);
            // Using the entity, modify the policy
            passwordPolicyEntity.update(policy);
            
            // Audit for modify of PasswordPolicy
            auditModifyPolicyEvent(signedToken, passwordPolicyEntity, dOEntity);
        }
        catch (AppProcessingException apex)
        {
            // Rethrown unchanged so the not-authorized and same-specificity message ids are not
            // rewrapped.
            throw apex;
        }
        catch (Exception e)
        { 
            logErrorAndTraceException("modifyPolicy", e, null);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new AppProcessingException(sep.getMessageId(), sep.getTokens());
        }
    }
       
    /**
     * Audits the modify of PasswordPolicy event
     * 
     * @param signedToken The authenticated user Token 
     */
    private void auditModifyPolicyEvent(AuthenticationObject signedToken, PasswordPolicyEntity policyEntity, DirectoryObjectEntity parentEntity)
    {
        String policyName = null;

        try
        {
            // Read before the auditable check so the catch can name the policy even when building
            // the event fails.
            policyName = policyEntity.getDirectoryObject().getName();
      
             if( AuditLog.isEventAuditable("PolicyManagement", "PasswordPolicy", "Modify"))
            {
                PolicyMgmtEventInfo policyEventInfo = new PolicyMgmtEventInfo();
                policyEventInfo.modifyPasswordPolicyEventInfo(policyEntity.getDirectoryObject().getName(), policyEntity.getDistinguishedName().toString()
                                , signedToken.getUserId(), signedToken.getUserDN().toString()
                                ,parentEntity.getDirectoryObject().getName(), parentEntity.getDistinguishedName().toString());

                AuditLog auditLog = AuditLog.getInstance();
                auditLog.auditEvent(policyEventInfo);
             }
        }
        catch(Exception e)
        {
            // An audit failure is traced and logged but never fails the modify that already
            // completed.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditModifyPolicyEvent", e);
            String event = "Modify PasswordPolicy";
            String[] params = {event, "PolicyManagement", policyName};
            messageLogger.logError(this, "auditModifyPolicyEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
        }
    }

    /**
     * EJB method: to delete a policy in ITIM
     * 
     * @param signedToken This is an object that has the authentication information for the signer
     * as well as the signature
     * @param policyDN The DN of the PasswordPolicy object to be deleted
     */
    public void deletePolicy(AuthenticationObject signedToken, String policyDN) 
    throws AuthorizationException, AppProcessingException, RemoteException, ApplicationException
    {
        //Verify the token
        PlatformSigner signer = new PlatformSigner();
        // The verified DN is the requestor whose "remove" right on the parent container is
        // checked.
        DistinguishedName userDN = signer.verify(signedToken);// ensure token is valid
        
        try
        {
        	//GET CUSTOM CLASS FOR OBJECT PROFILE
        	String customClass = getCustomClass(signedToken.getTenantDN());
        	
        	//Get SystemUserEntity for the user
        	SystemUserEntity sysUserEntity = getSystemUserEntity(userDN.toString());
        	
        	//First get the policy using policy DN
        	PasswordPolicy policy = getPasswordPolicy(policyDN);
        	
        	//Once we get the policy
        	DistinguishedName parentDN = policy.getParentDN();
        	
        	// Get parent DirectoryObjectEntity (DirectoryObjectEntity for the container)
        	DirectoryObjectEntity dOEntity = getParentEntity(parentDN);
        	
        	// Now check for the remove access for this policy.. (Check for container)..
        	boolean isCheckAllowed = new AccessAuthority().isClassOperationAllowed(sysUserEntity, 
        			dOEntity, customClass, "remove");
        	
            //get the password policy entity
            PasswordPolicyEntity pPEntity = getPasswordPolicyEntity(policyDN);
        	
        	// Both lookups above throw before this point if the DN is unknown. Nothing has been
        	// removed when the access check is acted on.
        	if(!isCheckAllowed)
        		throw new AppProcessingException(OPERATION_NOT_AUTHORIZED);
        	
        	 // now remove PasswordPolicy
        	pPEntity.remove();
        	
        	// Auditing for delete of PasswordPolicy
            auditDeletePolicyEvent(signedToken, policy, dOEntity);
        }
        catch (AppProcessingException apex)
        {
            throw apex;
        }
        catch (Exception e)
        { 
            logErrorAndTraceException("deletePolicy", e, null);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new AppProcessingException(sep.getMessageId(), sep.getTokens());
        }
    }
    
    
    /**
     * Audits the Delete PasswordPolicy event
     * 
     * @param signedToken The authenticated user Token 
     */
    private void auditDeletePolicyEvent(AuthenticationObject signedToken, PasswordPolicy policy, DirectoryObjectEntity parentEntity)
    {
        String policyName = null;
        
        try
        {
        	// The policy object was read before removal, so its name and DN are still available
        	// here after the directory entry is gone.
        	policyName = policy.getName();
      
             if( AuditLog.isEventAuditable("PolicyManagement", "PasswordPolicy", "Delete"))
            {
                PolicyMgmtEventInfo policyEventInfo = new PolicyMgmtEventInfo();
                policyEventInfo.deletePasswordPolicyEventInfo(policy.getName()
                				,policy.getDistinguishedName().toString()
                                ,signedToken.getUserId()
                                ,signedToken.getUserDN().toString()
                                ,parentEntity.getDirectoryObject().getName()
                                ,parentEntity.getDistinguishedName().toString());

                AuditLog auditLog = AuditLog.getInstance();
                auditLog.auditEvent(policyEventInfo);
             }
        }
        catch(Exception e)
        {
            // An audit failure never fails the delete, which has already been carried out.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditDeletePolicyEvent", e);
            String event = "Delete PasswordPolicy";
            String[] params = {event, "PolicyManagement", policyName};
            messageLogger.logError(this, "auditDeletePolicyEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
        }
    }
    
    /**
     * EJB method: to get a PasswordPolicy in ITIM
     * 
     * @param signedToken This is an object that has the authentication information for the signer
     * as well as the signature
     * @param policyDN The DN of the PasswordPolicy object to be retrieved
     */
    public PasswordPolicy getPasswordPolicy(AuthenticationObject signedToken, String policyDN) 
    throws AuthorizationException, AppProcessingException, RemoteException, ApplicationException
    {
        //verify the token
        PlatformSigner signer = new PlatformSigner();
        signer.verify(signedToken); // ensure token is valid
        
        // Now getPasswordPolicy
        return getPasswordPolicy(policyDN);
    }
    
    /**
     * EJB method: to check if the rule being passed in is well formed
     * 
     * @param signedToken This is an object that has the authentication information for the signer as well as the signature
     * @param rule The PasswordRulesInfo which has the Password rules defined
     */
    public void checkPasswordRulesWellFormed(AuthenticationObject signedToken, PasswordRulesInfo rule) 
    throws IterationsExceededException, AuthorizationException, AppProcessingException, RemoteException, ApplicationException
    {
        //verify token
        PlatformSigner signer = new PlatformSigner();
        // The rule check needs only a valid token; no container access check is made.
        signer.verify(signedToken);// ensure token is valid
        
        // Now check if the rule is well formed
        checkPasswordRulesWellFormed(rule);
    }
    
    /**
     * EJB method: to get the attribute rights for adding a PasswordPolicy
     * 
     * @param signedToken This is an object that has the authentication information for the signer
     * as well as the signature
     * @param orgDN The OrgContainer DN under which the PasswordPolicy is being added
     * @param buDN The BU container DN under which the PasswordPolicy is being added.
     */
    public Map getAttributeRightsToAdd(AuthenticationObject signedToken, String orgDN, String buDN) 
    throws AppProcessingException, RemoteException, ApplicationException
    {
        // verify the token
        PlatformSigner signer = new PlatformSigner();
        // The DN returned by verify is the subject whose attribute rights are computed.
        DistinguishedName userDN = signer.verify(signedToken);// ensure token is valid
        
        // now get attribute rights for add
        return getAttributeRightsToAdd(userDN, orgDN, buDN);
    }
    
    /**
     * EJB method: to get the attribute rights of an PasswordPolicy
     * 
     * @param signedToken This is an object that has the authentication information for the signer
     * as well as the signature
     * @param policyDN The DN of the PasswordPolicy
     */
    public Map getAttributeRightsToModify(AuthenticationObject signedToken, String policyDN) 
    throws AppProcessingException, RemoteException, ApplicationException
    {
        // verify the token
        PlatformSigner signer = new PlatformSigner();
        // The DN returned by verify is the subject whose rights on the existing policy are
        // computed.
        DistinguishedName userDN = signer.verify(signedToken);// ensure token is valid
        
        // now get attribute rights for Modify
        return getAttributeRightsToModify(userDN, policyDN);
    }
    
    /**
     * Adds a policy to the specified container (OrgContainer or BUContainer)
     * 
     * @param compoundDN The compoundDN which identifies the container(orgContainer, buContainer)
     * @param policy The PasswordPolicy object that is to be created in ITIM
     */
    private void addPolicy(CompoundDN compoundDN, PasswordPolicy policy) 
    throws AppProcessingException, RemoteException
        {
        try
            {
            // check if policy with same specificity exists
            if (policyWithSameSpecificityExists(compoundDN, policy, true))
                {           
                // Thrown inside the try and passed through unchanged by the first catch, so the
                // specific message id survives.
                throw new AppProcessingException("com.ibm.itim.model.type.policy.PolicyInfo.POLICY_OF_SAME_SPECIFICITY_NOT_ALLOWED");
                }
            
            // create PasswordPolicyFactory
            PasswordPolicyFactory ppFactory = new PasswordPolicyFactory();
            // get compound DN which has orgContainer DN and policy's parent BU container DN (if policy under BU)
            CompoundDN compDN = getCompoundDN(compoundDN);
            // create the PasswordPolicy
            ppFactory.create(compDN, policy);
            }
        catch (AppProcessingException apex)
        {
            // Keeps the same-specificity message id from being rewrapped by the generic handler.
            throw apex;
        }
        catch (Exception e)
        { 
            logErrorAndTraceException("addPolicy", e, null);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new AppProcessingException(sep.getMessageId(), sep.getTokens());
        }
        }
    
    /**
     * Checks if the rule is well formed
     * 
     * @param rule The PasswordRulesInfo that is being checked
     */
    private void checkPasswordRulesWellFormed(PasswordRulesInfo rule) 
    throws IterationsExceededException, ApplicationException, AppProcessingException, RemoteException
    {
        // Generating a password from the rules is used as the well-formedness probe. A rule set
        // that cannot produce a password throws, and the generated value is discarded.
        try
            {
            // create the password policy authority
            PasswordPolicyAuthority ppAuth = new PasswordPolicyAuthority();
            // this is where the actual check for well formedness of password rules happens.. 
            // This call can potentially throw a IterationExceededException or a ITIMException
      		// To see if the rules are well formed or not.
            ppAuth.createPassword(rule);
            }
        catch(IterationsExceededException iee)
            {
            // Passed through unchanged so callers can tell the iterations case apart from other
            // rule errors. This handler must stay ahead of the broader ones below.
            throw iee;// rethrow as it is
            }
        catch(ITIMException e)
            {
            // Converted to ApplicationException with the same message id and tokens, without
            // logging. A malformed rule is reported to the caller rather than treated as a system
            // error.
            throw new ApplicationException(e.getMessageId(), e.getTokens());
            }
        catch (Exception e)
            { 
            // Only unexpected failures reach here; they are logged and wrapped.
            logErrorAndTraceException("checkPasswordRulesWellFormed", e, null);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new AppProcessingException(sep.getMessageId(), sep.getTokens());
            }
        }
    
    /**
     * Returns the PasswordPolicy
     * 
     * @param policyDN The DN of the PasswordPolicy that has to be retrieved
     * @return The PasswordPolicy
     */
    private PasswordPolicy getPasswordPolicy(String policyDN) 
    throws AppProcessingException
    {
        try
        {
        	//get the password policy entity
        	PasswordPolicyEntity pPEntity = getPasswordPolicyEntity(policyDN);
        	// Relies on the entity's directory object being a PasswordPolicy. A failed cast lands
        	// in the catch like any lookup failure.
        	return (PasswordPolicy)pPEntity.getDirectoryObject();
        }
        catch (Exception e)
        {
            // Unlike the public methods, there is no pass-through here: every failure, including
            // lookup misses, is logged and rewrapped.
            logErrorAndTraceException("getPasswordPolicy", e, null);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new AppProcessingException(sep.getMessageId(), sep.getTokens());
        }
    }
    
    /**
     * Get the attribute rights of a PasswordPolicy
     * 
     * @param userDN The userDN of the user for whom the attribute("where there is no instance of this Object" rights have to be retrieved
     * @param orgDN The orgContainer dn specifying the org container where the PasswordPolicy is to be added
     * @param buDN The buContainer dn specifying the BU container where the PasswordPolicy is to be added.
     * @return The Map containing the attribute rights.
     */
    @SuppressWarnings("unchecked")
	private Map getAttributeRightsToAdd(DistinguishedName userDN, String orgDN, String buDN)
    throws AppProcessingException
    {
    	Map accessRights = new HashMap();
    	// Rights are requested by object class against the parent container, because no policy
    	// instance exists yet to check against.
    	String targetClass = "erPasswordPolicy";
    	
    	try
        {
    		// using direcory entities for userDN and orgDN..
    		// get the system user and the parent container for the password policy.
        	SystemUserEntity sysUser = this.getSystemUserEntity(userDN.getAsString());
        	// Same rule as checkAddAccess: a non-blank buDN wins, otherwise orgDN is used.
        	String parentDN = null;
        	//Depending on whether its a policy under organization or bu container
        	//we determine the parentDN..
        	if (buDN != null && buDN.trim().length() > 0)
        		parentDN = buDN;
        	else
        		parentDN = orgDN;
        	
        	// Now Get parent DirectoryObjectEntity (DirectoryObjectEntity for the container)
        	DirectoryObjectEntity parent = getParentEntity(new DistinguishedName(parentDN));
    		
        	accessRights = new AccessAuthority().getOperationsAllowedForAttributes(sysUser, parent, targetClass);

        	return accessRights;
        }
        catch (Exception e)
        {
            logErrorAndTraceException("getAttributeRightsToAdd", e, null);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new AppProcessingException(sep.getMessageId(), sep.getTokens());
        }
    }
    
    /**
     * Get the attribute rights of a PasswordPolicy
     * 
     * @param userDN The userDN of the user for whom the attribute rights have to be retrieved
     * @param policyDN The DN of the PasswordPolicy for whom the attribute rights have to be retrieved.
     * @return The Map containing the attribute rights.
     */
    @SuppressWarnings("unchecked")
	private Map getAttributeRightsToModify(DistinguishedName userDN, String policyDN) 
    throws AppProcessingException
    {
    	Map accessRights = new HashMap();
    	
    	try
        {
	        // get the system user and the PasswordPolicyEntity for the password policy
	    	SystemUserEntity sysUser = this.getSystemUserEntity(userDN.getAsString());
	    	PasswordPolicyEntity policyEntity = this.getPasswordPolicyEntity(policyDN);
	    	
	    	
	    	// The existing policy entity is the target, so no class name is passed.
	    	accessRights = new AccessAuthority().getOperationsAllowedForAttributes(sysUser, policyEntity);
	
        	return accessRights;
        }
        catch (Exception e)
        {
            logErrorAndTraceException("getAttributeRightsToModify", e, null);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new AppProcessingException(sep.getMessageId(), sep.getTokens());
        }
    }

    /**
     * Given a tenantDName, gets the PasswordPolicy object profile for the tenant and returns the custom class of the PasswordPolicy.
     * This is useful in order to do an access check for the adding a PasswordPolicy..
     *  
     * @param tenantDName The tenantDistinguished Name.
     * @return The Custom Class of the PasswordPolicy, or an empty string if no profile is found
     */
    @SuppressWarnings("unchecked")
    private String getCustomClass(DistinguishedName tenantDName)
    {      
       //GET CUSTOM CLASS FOR OBJECT PROFILE
       Collection col = ProfileLocator.getProfileByCategory(tenantDName, "PasswordPolicy");
       // Only the first profile returned is used. With no profile the result is "", which is then
       // passed as the class to the access check.
       Iterator it = col.iterator();

       String customClass = "";
       if (it.hasNext())
       {
    	   ObjectProfile objProfile = (ObjectProfile)it.next();
    	   customClass = objProfile.getCustomClass();
       }
	   return customClass;
    }

    /**
     * For a particular userDN, returns the SystemUserEntity.
     * This is useful in order to do an access check for the using a AccessAuthority and using the requestor
     * 
     * @param userDN The userDN of the requestor
     * @return The SystemUserEntity 
     */
    private SystemUserEntity getSystemUserEntity(String userDN) throws AppProcessingException, RemoteException
    {
        SystemUserSearch sUSearch;
		try {
			sUSearch = new SystemUserSearch();
	        // Any failure in the search or in DN parsing is logged and wrapped with the original
	        // message id and tokens.
	        SystemUserEntity sUEntity = sUSearch.lookup(new DistinguishedName(userDN));
	        return sUEntity;
		} 
		catch (Exception e) {
			logErrorAndTraceException("getSystemUserEntity", e, null);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new AppProcessingException(sep.getMessageId(), sep.getTokens());
		}
    }

    /**
     * Returns the PasswordPolicyEntity
     * 
     * @param policyDN The DN of the PasswordPolicy that has to be retrieved
     * @return The PasswordPolicyEntity
     */
    private PasswordPolicyEntity getPasswordPolicyEntity(String policyDN) throws Exception
    {
    	PasswordPolicySearch ppSearch = new PasswordPolicySearch();
        // Exceptions propagate to the caller, which decides how to log and wrap them.
        PasswordPolicyEntity ppEntity = ppSearch.lookup(new DistinguishedName(policyDN));
        return ppEntity;
    }

    /**
     * This method returns the parent (ITIM) entity for the corresponding distinguished name.
     * 
     * @param parentDN The DN of the ITIM Container (organization container or bu container  in this case) 
     * @return The DirectoryObjectEntity for the container
     */
    private DirectoryObjectEntity getParentEntity(DistinguishedName parentDN) 
    throws Exception
    {
        OrganizationalContainerSearch orgSearch = new OrganizationalContainerSearch();
        // The lookup uses the organizational container search, so parentDN is expected to name an
        // organization or BU container.
        DirectoryObjectEntity dOEntity = orgSearch.lookup(parentDN);
        return dOEntity;
    }
    
    /**
     * This method checks if a policy with similar specificity is already existing in the system
     * 
     * @param compoundDN The compound DN which has org DN and policy's parent DN (null if policy under org)
     * @param policy The PasswordPolicy that is being created
     * @param bNewPolicy The boolean denoting whether this is a new PasswordPolicy or not.(if new policy, duplicates dosen't matter)
     * @return boolean whether such a policy exists or not.
     */
    private boolean policyWithSameSpecificityExists(CompoundDN compoundDN, PasswordPolicy policy, boolean bNewPolicy) 
    throws Exception
    {
        boolean result = false;
        // create the filter using the compoundDN, policy ID etc.
        String filter = PolicyManagerHelper.createDuplicateSpecificityFilter("erPasswordPolicy", compoundDN, policy);
        PasswordPolicySearch ppSearch = new PasswordPolicySearch();
        // search by the filter.
        SearchResults results = ppSearch.searchByFilter(compoundDN, filter , new SearchParameters() );
        
        // searchByFilter runs outside the try. If it throws, there are no results to close.
        try
        {
            SearchResultsStatus status = new SearchResultsStatus();
            Collection collection = results.toCollection(status);
            //check for modify also, and only a single policy with same specifity
            if (!bNewPolicy)
            	{
            	// for modify we need to have only one policy with this specificity.
            	PolicyManagerHelper.checkDuplicates(policy, collection);
            	}
            // In add mode any match means a conflict. In modify mode checkDuplicates has already
            // run and may have thrown before this emptiness test.
            result = !collection.isEmpty();
        }
        finally
        {
            // Results are closed even when toCollection or checkDuplicates throws.
            if(results != null)
                results.close();
        }
        return result;
    }
    
    /**
     * Creates a CompoundDN using the input compoundDN.
     * Returns orgContainerDN/BUContainerDN if policy assigned to container
     * Returns orgContainerDN if policy assigned to organization
     * 
     * @param compDN The CompoundDN with orgDN as well as policy's parent DN (null if policy under org)
     * @return The CompoundDN which has the orgContainer DN and the policy's parent BU container DN (if policy under BU)
     */
    private static CompoundDN getCompoundDN(CompoundDN compDN)
    {
        // creating this way to get rid of any null entries..
        DistinguishedName orgDN = null;
        DistinguishedName parentBuDN = null;
        try
        	{
        	// Index 0, the tenant, is dropped. For example, [tenant, org, bu] gives [org, bu] and
        	// [tenant, org] gives [org]. A missing organization is only warned about, and the
        	// result then starts with a null DN.
        	orgDN = compDN.get(1);
        	}
        catch (Exception e)
        	{
        	logWarnAndTraceException("getCompoundDN", e, null);
        	}
        try
    	    {
    	    // A missing index 2 is the normal case for a policy directly under the organization,
    	    // so this exception is ignored without logging.
    	    parentBuDN = compDN.get(2);
    	    }
        catch(Exception e)  // dont worry if second not found.. policy not under bu. proceed.!
        	{
        	}
        // The BU DN is appended only when present, so the result never holds a null second
        // element.
        CompoundDN compoundDN = new CompoundDN(orgDN);
        if (parentBuDN != null)
        	compoundDN.append(parentBuDN);
        
        return compoundDN;
    }

    /**
     * Logs an error to the Message logger
     * 
     * @param methodName The name of the calling method
     * @param e The exception
     */
    private void logError(String methodName, Exception e)
    {
        // Writes to the message log through StandardExceptionParameters, not through the
        // messageLogger field.
        StandardExceptionParameters.logException(CLASS_NAME, methodName, e);
    }
    
    /**
     * Logs a warning to the Message logger
     * 
     * @param methodName The name of the calling method
     * @param e The exception
     */
    private static void logWarn(String methodName, Exception e)
    {
      // The method is static, because static getCompoundDN calls it, so it fetches the SystemLog
      // itself instead of using the instance field.
      SystemLog messageLogger = SystemLog.getInstance();
      StandardExceptionParameters sep = new StandardExceptionParameters(e);
      messageLogger.logWarning(CLASS_NAME, methodName, sep.getMessageId(), sep.getTokens());
    }
    
    /**
     * Traces an exception to the Trace logger
     * 
     * @param methodName The name of the calling method
     * @param e The exception
     * @param message The message to trace with the exception
     */
    private static void traceException(String methodName, Exception e, String message)
    {
        PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, e, message);
    }
    
    /**
     * Logs an error to the Message logger and traces an exception to the Trace logger
     * 
     * @param methodName The name of the calling method
     * @param e The exception
     * @param message The message to trace with the exception
     */
    private void logErrorAndTraceException(String methodName, Exception e, String message)
    {
        // Traces first, so the stack trace is recorded even if writing the message log fails.
        traceException(methodName, e, message);
        logError(methodName, e);
    }
    
    /**
     * Logs a warning to the Message logger and traces an exception to the Trace logger
     * 
     * @param methodName The name of the calling method
     * @param e The exception
     * @param message The message to trace with the exception
     */
    private static void logWarnAndTraceException(String methodName, Exception e, String message)
    {
        // Same order as the error variant: trace first, then the message log.
        traceException(methodName, e, message);
        logWarn(methodName, e);
    }

    /**
     * Traces a string message to the Trace logger
     * 
     * @param methodName The name of the calling method
     * @param message The string message
     */
    private void logDebug(String methodName, String message)
    {
        PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
        // The text call is skipped entirely unless maximum debug tracing is enabled.
        if(traceLogger.isLoggable(Level.DEBUG_MAX))
        {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, methodName, message);
        }
    }
}
