/*
 * Carries provisioning-policy requests from callers to the directory and the workflow engine. The
 * add, modify, delete and commit entry points verify the caller's signed token with PlatformSigner
 * and check the caller's class-level right on the policy's parent container. They then build a
 * compound DN of tenant, organization and container and hand the policy and an action name to
 * submitToWorkFlow, which returns the process ID that the audit helpers record. Drafts take a
 * shorter path and are created, replaced or removed in the directory without workflow. A second
 * group of methods serves compliance work items: it lets system administrators or potential owners
 * read or correct the compliance issues of the account named by the activity's alerts. The bean
 * keeps no per-request state in fields; only the loggers are fields.
 */
package com.ibm.itim.apps.ejb.policy;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.policy.PolicyValueObjectFactory;
import com.ibm.itim.apps.policy.ProvisioningPolicy;
import com.ibm.itim.apps.util.AccessAuthorityHelper;
import com.ibm.itim.apps.util.ProvisioningPolicyMapper;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.PolicyMgmtEventInfo;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ModelException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ModelSchema;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.ComplianceIssue;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.policy.Membership;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyFactory;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicySearch;
import com.ibm.itim.dataservices.model.system.SystemRole;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemRoleSearch;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.definition.WorkflowDefinitionException;
import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.model.ActivityEntity;
import com.ibm.itim.workflow.model.AssignmentEntity;
import com.ibm.itim.workflow.model.I18NInformationEventAudit;
import com.ibm.itim.workflow.model.WorkflowException;
import com.ibm.itim.workflow.model.type.EntityFailure;
import com.ibm.itim.workflow.model.type.PolicyData;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.itim.workflow.util.ModelObjectHelper;
import com.ibm.itim.workflowextensions.ComplianceAlertRawItem;
import com.ibm.itim.workflowextensions.ComplianceAlertStore;
import com.ibm.itim.workflowextensions.ComplianceIssueManager;
import com.ibm.itim.workflowextensions.WorkflowExtensionException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * The ProvisioningPolicyManager manages Provisioning Policies.
 */
public class ProvisioningPolicyManagerBean extends StatelessSessionBeanBase {
	

    /**
     * Class key passed to every trace and message-log call, and the key traceException and
     * logDebug use to fetch their own trace logger.
     */
    private static final String CLASS_NAME = ProvisioningPolicyManagerBean.class.getName();
    /**
     * Shared trace logger used by the audit helpers and the compliance methods; failures there are
     * traced at DEBUG_MIN before being rethrown or swallowed.
     */
    private static final PDLogger trace = JLogUtil.getTraceLogger(ProvisioningPolicyManagerBean.class);                                        

	private static final int ACCOUNT_RELEVANT_DATA = 0;
	private static final int COMPLIANCE_RELEVANT_DATA = 1;
	
	/**
	 * Lower-case operation names passed to AccessAuthorityHelper.isClassOperationAllowed; the
	 * workflow action names ("Add", "Modify", "Remove") are separate capitalized strings held in
	 * local variables.
	 */
	private static final String ADD = "add";
	private static final String MODIFY = "modify";
	private static final String REMOVE = "remove";
	private static final String SEARCH = "search";

	/**
	 * Message keys used when draft and delete paths replace a directory exception with a fixed
	 * AppProcessingException; the cause is dropped in some of those paths, so the key is all a
	 * caller sees.
	 */
	private static final String DIRECTORY_SERVER_CONNECT_ERROR = "com.ibm.itim.apps.ejb.policy.DIRECTORY_SERVER_CONNECT_ERROR";
	private static final String POLICY_NOT_FOUND_ERROR         = "com.ibm.itim.apps.ejb.policy.POLICY_NOT_FOUND_ERROR";
	private static final String REMOVE_POLICY_ERROR            = "com.ibm.itim.apps.ejb.policy.REMOVE_POLICY_ERROR";
	private static final String SAVE_POLICY_ERROR              = "com.ibm.itim.apps.ejb.policy.SAVE_POLICY_ERROR";
	private static final String ORIGINAL_POLICY_DN_MISSING_ERROR              = "com.ibm.itim.apps.ejb.policy.ORIGINAL_POLICY_DN_MISSING_ERROR";
	private static final String DRAFT_POLICY_EXISTS_ERROR      = "com.ibm.itim.apps.ejb.policy.DRAFT_POLICY_EXISTS_ERROR";
	
    /**
     * Thrown as an AuthorizationException when a non-administrator's owning person DN is not among
     * the assignment's potential owners.
     */
    private static final String NOT_AN_OWNER = "com.ibm.itim.apps.ejb.request.RequestManagerBean.NOT_AN_OWNER";
    /**
     * Thrown when AssignmentEntity.getAssignment returns null for the requested ID; the ID is the
     * only token.
     */
    private static final String WORK_ITEM_NOT_FOUND = "com.ibm.itim.apps.ejb.request.WORK_ITEM_NOT_FOUND";
    
    /**
     * Raised by modifyPolicy when the value object carries no DN, because that overload edits the
     * stored policy found by that DN.
     */
    private static final String INVALID_MODIFIED_POLICY_OBJ = "com.ibm.itim.apps.ejb.policy.ProvisioningPolicy.INVALID_MODIFIED_POLICY_OBJ";
    
    /**
     * isDefaultITIMPolicy compares the text before a policy DN's first comma with this exact
     * string, so the comparison is case- and spacing-sensitive.
     */
    public static final String DEFAULT_ITIM_POLICY_RDN = "erglobalid=00000000000000000005";
    private static final String SYS_ADMIN_DN_PART = "erglobalid=00000000000000000007,ou=0,ou=people,erglobalid=00000000000000000000,"; 

    /**
     * Used only in the audit helpers' catch blocks to record AUDIT_WITH_ENTITY_ERROR with the
     * event name, category and policy name.
     */
    private SystemLog messageLogger = SystemLog.getInstance();

    /**
     * Public form of the rights check: the token is verified into a user DN and the private
     * overload resolves the container and the custom class. That overload returns false instead of
     * throwing when the container cannot be found or read.
     */
    public boolean isOperationAllowed(AuthenticationObject signedToken, String parent_dn,
        String operation) throws RemoteException, ApplicationException {
    	
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        return isOperationAllowed(userDN, parent_dn, operation);
    }

	/**
	 * Adds a new policy.
	 *
	 * @param signedToken                object containing user's credentials.
	 * @param containerDName             parent container where this policy will be created
	 * @param newProvPolicyVO            the policy value object to be added
	 * @return                           workflow process ID
	 * @throws AppProcessingException    if the policy could not be added.
	 */
	public long addPolicy(AuthenticationObject signedToken,
                      DistinguishedName containerDName,
                      ProvisioningPolicy newProvPolicyVO, Date schDate )throws AppProcessingException, ApplicationException {
		
		// Value-object entry point: the mapper turns the caller's ProvisioningPolicy into the
		// model class, and all token verification, rights checking and submission happen in the
		// model overload below.
		ProvisioningPolicyMapper mapper = new ProvisioningPolicyMapper();
		
		// convert value object to model object
		com.ibm.itim.dataservices.model.policy.ProvisioningPolicy newPolicy = mapper.create(newProvPolicyVO);
		
		// submit this provisioning policy to workflow for processing
		return addPolicy(signedToken, containerDName, newPolicy, schDate);
	}
	
    /**
     * Climbs from a container to the organization directly below the tenant. Example: called with
     * ou=b,o=org,T and tenant T, the first lookup yields ou=b, whose parent o=org,T is not T, so
     * o=org,T is looked up; its parent is T, so o=org,T is returned. Each level costs one
     * directory lookup, and every level must be an organizational container because
     * OrganizationalContainerSearch does the lookups.
     */
    private DistinguishedName getOrgDN(DistinguishedName tenantDName, DistinguishedName containerDName)
    																	throws AppProcessingException, ApplicationException
    {
        try
        {
            // walk up from the container to the organization directly below the tenant
            OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
            DirectoryObjectEntity parent = containerSearch.lookup(containerDName);
            // The loop stops only when a container's parent DN equals the tenant DN exactly, so
            // tenantDName must be an ancestor of the starting container.
            while(!tenantDName.equals(parent.getParentDN())){
            	parent = containerSearch.lookup(parent.getParentDN());
            }
            return parent.getDistinguishedName();

        } catch( ModelIntegrityException e ) {
            logErrorAndTraceException( "getOrgDN", e,
                    "In ProvisioningPolicyManagerBean.getOrgDN() ModelIntegrity Exception - Error in  getting the container parent ");
            throw new AppProcessingException( e.getMessageId(), e.getTokens(), e );
        } catch( ModelCommunicationException me ) {
            logErrorAndTraceException( "getOrgDN", me,
                "In ProvisioningPolicyManagerBean.getOrgDN() Naming Exception - Error in  getting the policy parent ");
            throw new AppProcessingException( me.getMessageId(), me.getTokens(), me );
        } catch( ObjectNotFoundException oe ) {
            logErrorAndTraceException( "getOrgDN", oe,
                "In ProvisioningPolicyManagerBean.getOrgDN() Finder Exception - Parent container Not Found, ParentDN : "
	                			+ containerDName.getAsString());
            throw new AppProcessingException(oe.getMessageId(), oe.getTokens(), oe);
        }    	
    }
    
	/**
	 * Adds a new policy.
	 *
	 * @param signedToken                object containing user's credentials.
	 * @param containerDName             parent container where this policy will be created
	 * @param newProvPolicy              the policy to be added
	 * @return                           workflow process ID
	 * @throws AppProcessingException    if the policy could not be added or the user is not authorized to add it.
	 */
	public long addPolicy(AuthenticationObject signedToken,
            DistinguishedName containerDName,
            com.ibm.itim.dataservices.model.policy.ProvisioningPolicy newProvPolicy, Date schDate
             )throws AppProcessingException, ApplicationException {

        // The verified user DN serves three roles below: subject of the rights check, requester of
        // the workflow process and text in the debug logs.
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        String wfOperation = "Add";
        String accessOperation = ADD;

        // The compound DN always starts with the tenant from the token; the container chain is
        // appended next.
        DistinguishedName tenantDName = signedToken.getTenantDN();
        CompoundDN compDN = new CompoundDN(tenantDName);
        
        try
        {
            // get the name of organizational container that this policy is being created at.
        	OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
        	// The container entity is kept because it is needed twice: as the object of the rights
        	// check and as the parent reported in the add audit record.
        	DirectoryObjectEntity parent = containerSearch.lookup(containerDName);
        	DistinguishedName contParentDName = parent.getParentDN(); 
			// Shapes the compound DN by depth. With a container directly under the tenant the
			// result is [tenant, container]; with ou=b,o=org,T the container's parent o=org,T is
			// passed to getOrgDN and the result is [T, o=org,T, ou=b,o=org,T]. deletePolicy and
			// commitDraftPolicy append the immediate parent instead of climbing.
			if (contParentDName.equals(tenantDName)){
				compDN.append(containerDName);
			}
			else{
				compDN.append(getOrgDN(tenantDName, contParentDName));
				compDN.append(containerDName);
			}

            // The custom class narrows the rights check to the tenant's provisioning-policy
            // profile; it is an empty string when no such profile exists.
            String customClass = getProvPolicyCustomClass(tenantDName);
            containerSearch = null;

            // The check happens before anything is submitted, so a denied user leaves no workflow
            // process and no audit record behind.
            if( !AccessAuthorityHelper.isClassOperationAllowed(userDN, parent, customClass, accessOperation) )
            {
            	logDebug("addPolicy", 
                    "\nOperation : " + wfOperation
                    + "\nuserDN : " + userDN.getAsString() + " on Provisioning Policy ");
                throw new AppProcessingException(
                    "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED", new Object[] { wfOperation });
            }
            //Submit to WorkFlow
            long i = submitToWorkFlow(userDN.toString(), tenantDName, compDN, newProvPolicy, wfOperation, schDate);
            // Auditing comes after submission so the record can carry the process ID; the helper
            // swallows its own failures, so the ID is still returned.
            auditAddPolicyEvent(signedToken, newProvPolicy, parent, i);
            logDebug( "addPolicy", "In ProvisioningPolicyManagerBean.addPolicy(), by user - User DN : " + userDN.getAsString() 
                    + " Successfully Submitted to WorkFlow - WorkFlow ID : " + i);
            return i;
        } catch( RemoteException e ) {
            logErrorAndTraceException( "addPolicy", e,
                "In ProvisioningPolicyManagerBean.addPolicy(), by user - User DN : " + userDN 
                + " Remote Exception - Error in  submitToWorkFlow() in getting processManagerBean ");
            throw new AppProcessingException("com.ibm.itim.apps.ejb.organization.PROCESSMANAGER_CREATION_ERROR");
        }
        catch( ModelIntegrityException e ) {
            logErrorAndTraceException( "addPolicy", e,
                "In ProvisioningPolicyManagerBean.addPolicy(), by user - User DN : " + userDN 
                + " ModelIntegrity Exception - Error in  getting the container parent ");
            throw new AppProcessingException( e.getMessageId(), e.getTokens(), e );
        } catch( ModelCommunicationException me ) {
            logErrorAndTraceException( "addPolicy", me,
                "In ProvisioningPolicyManagerBean.addPolicy(), by user - User DN : " + userDN 
                + " ModelCommunication Exception - Error in  getting the policy parent ");
            throw new AppProcessingException( me.getMessageId(), me.getTokens(), me );
        } catch( ObjectNotFoundException oe ) {
            logErrorAndTraceException( "addPolicy", oe,
                "In ProvisioningPolicyManagerBean.addPolicy(), by user - User DN : " + userDN.getAsString() 
                + " Finder Exception - Parent container Not Found, ParentDN : "
                + containerDName.getAsString() );
            throw new AppProcessingException(oe.getMessageId(), oe.getTokens(), oe);
        }    	
    }

	/**
	 * Audits the event of adding a policy.
	 *
	 * @param signedToken                object containing user's credentials.
	 * @param policy                     the policy that was added
	 * @param parent                     parent container of the policy
	 * @param pid                        workflow process ID
	 */
	private void auditAddPolicyEvent(
						AuthenticationObject signedToken, 
						com.ibm.itim.dataservices.model.policy.ProvisioningPolicy policy, 
						DirectoryObjectEntity parent,
						long pid) {

        String event = null;
        String policyName = null;
        // The name is read first and outside the auditable check so the catch block can name the
        // policy; if getName itself throws, the error log carries a null name.
        try {
        	policyName = policy.getName();
	    	if(AuditLog.isEventAuditable("PolicyManagement","ProvisioningPolicy","Add")){
		        PolicyMgmtEventInfo policyEventInfo = new PolicyMgmtEventInfo();
		        // The add record holds the policy name, process ID, the caller's ID and DN from
		        // the token, and the parent container's name and DN.
		        policyEventInfo.addProvisioningPolicyEventInfo(
		        				policy.getName(), 
						        new Long(pid), 
						        signedToken.getUserId(),
		        				signedToken.getUserDN().toString(),
		        				parent.getDirectoryObject().getName(),
		        				parent.getDistinguishedName().toString());
		        AuditLog auditLog = AuditLog.getInstance();
		        auditLog.auditEvent(policyEventInfo);
	    	}    
        }
        // the audit failed but the policy was added successfully, so just log any errors
        catch (Exception e) {
            // Any exception, including a runtime one, ends here: it is traced and logged but not
            // rethrown, so the already submitted add stands.
            trace.exception(Level.DEBUG_MIN, CLASS_NAME, "auditAddPolicyEvent", e);

    		event = "Add ProvisioningPolicy";
            String [] params = { event, "PolicyManagement", policyName };
            messageLogger.logError(
                this,
                "auditAddPolicyEvent",
                "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
                params);
        }    	
    }

	/**
	 * Modifies an existing policy.
	 *
	 * @param signedToken                object containing user's credentials.
	 * @param containerDName             parent container of the policy
	 * @param modPolicyVO                the policy value object to update
	 * @return                           workflow process ID
	 * @throws AppProcessingException    if the policy could not be modified.
	 */
	public long modifyPolicy(AuthenticationObject signedToken,
	                             DistinguishedName containerDName,
	                             ProvisioningPolicy modPolicyVO, Date schDate) 
	throws ApplicationException, AppProcessingException
	{
		// The DN picks the stored policy that this overload edits; a value object without one
		// cannot be applied.
		DistinguishedName policyDN = modPolicyVO.getDistinguishedName();
		
		if (policyDN == null){
			throw new ApplicationException(INVALID_MODIFIED_POLICY_OBJ);
		}
        ProvisioningPolicySearch search = new ProvisioningPolicySearch();
        ProvisioningPolicyEntity entity = null;
        
        try
        {
            // The stored policy is loaded so that fields the value object does not carry keep
            // their current values.
            entity = search.lookup(policyDN);
            com.ibm.itim.dataservices.model.policy.ProvisioningPolicy policy = 
            	(com.ibm.itim.dataservices.model.policy.ProvisioningPolicy)entity.getDirectoryObject();

            ProvisioningPolicyMapper mapper = new ProvisioningPolicyMapper();
            
            // The mapper converts the value object's membership and entitlement descriptions into
            // the model types expected by the setters below.
            Collection memberships = mapper.getMemberships(modPolicyVO.getMemberships());
            Collection entitlements = mapper.getEntitlements(modPolicyVO.getEntitlements());
            
            // Attributes, memberships and entitlements of the loaded policy are replaced
            // wholesale, not merged, so an empty collection in the value object clears that part
            // of the policy.
            policy.setAttributes(modPolicyVO.getAttributes());
            policy.setMemberships(memberships);
            policy.setEntitlements(entitlements);

            // The edited model object is then checked and submitted by the model overload, which
            // reads the container and the caller's rights again.
            return this.modifyPolicy(signedToken, containerDName, policy, schDate);                        
        }
        catch( ObjectNotFoundException e ) {
            throw new ApplicationException( "com.ibm.itim.apps.ejb.organization.policy.PROVISIONING_POLICY_NOT_FOUND" );
        } catch( ModelCommunicationException e ) {
            throw new ApplicationException( "com.ibm.itim.apps.ejb.organization.policy.PROVISIONING_POLICY_NOT_FOUND" );
		}
	}
	
	
	/**
	 * Modifies an existing policy.
	 *
	 * @param signedToken                object containing user's credentials.
	 * @param containerDName             parent container of the policy
	 * @param modPolicy                  the policy to update
	 * @return                           workflow process ID
	 * @throws AppProcessingException    if the policy could not be modified.
	 */
	public long modifyPolicy(AuthenticationObject signedToken,
                             DistinguishedName containerDName,
                             com.ibm.itim.dataservices.model.policy.ProvisioningPolicy modPolicy, Date schDate)
    throws AppProcessingException, ApplicationException {
		
        // Same flow as addPolicy with "modify" as the rights operation and "Modify" as the
        // workflow action; the policy must already carry a DN.
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        String accessOperation = MODIFY;
        String wfOperation = "Modify";

        DistinguishedName tenantDName = signedToken.getTenantDN();
        // This string only feeds the log messages; a policy without a DN fails here with a
        // NullPointerException before any check.
        String policyDN = modPolicy.getDistinguishedName().getAsString();
        CompoundDN compDN = new CompoundDN(tenantDName);
        
        try
        {
            String customClass = getProvPolicyCustomClass(tenantDName);
            OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
            DirectoryObjectEntity parent = containerSearch.lookup(containerDName);
            DistinguishedName contParentDName = parent.getParentDN(); 
			// Same depth rule as addPolicy: [tenant, container] under the tenant, otherwise
			// [tenant, organization from getOrgDN, container].
			if (contParentDName.equals(tenantDName)){
				compDN.append(containerDName);
			}
			else{
				compDN.append(getOrgDN(tenantDName, contParentDName));
				compDN.append(containerDName);
			}

			containerSearch = null;

            // The right is checked on the container passed in, not on the container the stored
            // policy actually lives in.
            if( !AccessAuthorityHelper.isClassOperationAllowed(userDN, parent, customClass, accessOperation) )
            {
            	logDebug("modifyPolicy",
                    "\nOperation :" + wfOperation
                    + "\nuserDN :" + userDN.getAsString() + "on Provisioning Policy");
                throw new AppProcessingException(
                    "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED", new Object[] { wfOperation });
            }

			// The whole edited policy object is handed to workflow; the directory entry is changed
			// by the process, not here.
			long i= submitToWorkFlow(userDN.toString(), tenantDName, compDN,  modPolicy, wfOperation, schDate);
            // The modify audit record adds the policy DN to the add record's fields and also
            // swallows its own errors.
            auditModifyPolicyEvent(signedToken, modPolicy, parent, i);
	        logDebug( "modifyPolicy",
	            "In HostSelectionPolicyManagerBean.modifyHostPolicy, by user - User DN : " + userDN
	            + ", on PolicyDN : " + policyDN 
	            + " Successfully Submitted to WorkFlow - WorkFlow ID : " + i);
	        return i;
        } catch( RemoteException e ) {
            logErrorAndTraceException( "modifyPolicy", e,
                "In ProvisioningPolicyManagerBean.modifyPolicy(), by user - User DN : " + userDN.getAsString()
                + " Remote Exception - Error in  submitToWorkFlow() in getting processManagerBean ");
            throw new AppProcessingException("com.ibm.itim.apps.ejb.organization.PROCESSMANAGER_CREATION_ERROR");
        }  catch( ModelIntegrityException e ) {
            logErrorAndTraceException( "modifyPolicy", e,
                "In ProvisioningPolicyManagerBean.modifyPolicy(), by user - User DN : " + userDN.getAsString()
                + " ModelIntegrity Exception - Error in  getting the container parent ");
            throw new AppProcessingException( e.getMessageId(), e.getTokens(), e );
        } catch( ModelCommunicationException me ) {
            logErrorAndTraceException( "modifyPolicy", me,
                "In ProvisioningPolicyManagerBean.modifyPolicy(), by user - User DN : " + userDN.getAsString()
                + " Naming Exception - Error in  getting the ProvisioningPolicyHome");
            throw new AppProcessingException( me.getMessageId(), me.getTokens(), me );
        } catch( ObjectNotFoundException oe ) {
            logErrorAndTraceException( "modifyPolicy", oe,
                "In ProvisioningPolicyManagerBean.modifyPolicy(), by user - User DN : " + userDN.getAsString()
                + " Finder Exception - Policy Not Found, PolicyDN : " + policyDN );
            throw new AppProcessingException(oe.getMessageId(), oe.getTokens(), oe);
        }    	
    }
	
	/**
	 * Audits the event of modifying a policy.
	 *
	 * @param signedToken                object containing user's credentials.
	 * @param policy                     the policy that was modified
	 * @param parent                     parent container of the policy
	 * @param pid                        workflow process ID
	 */
	private void auditModifyPolicyEvent(
						AuthenticationObject signedToken, 
						com.ibm.itim.dataservices.model.policy.ProvisioningPolicy policy, 
						DirectoryObjectEntity parent, 
						long pid) {
        String event = null;
        String policyName = null;
        
        // Runs only when the "Modify" event is auditable; on any failure it traces and logs
        // AUDIT_WITH_ENTITY_ERROR and returns normally.
        try {
        	policyName = policy.getName();
	    	if(AuditLog.isEventAuditable("PolicyManagement","ProvisioningPolicy","Modify")){
		        PolicyMgmtEventInfo policyEventInfo = new PolicyMgmtEventInfo();
		        policyEventInfo.modifyProvisioningPolicyEventInfo(
		        				policy.getName(),
		        				policy.getDistinguishedName().toString(), 
						        new Long(pid), 
						        signedToken.getUserId(),
		        				signedToken.getUserDN().toString(),
		        				parent.getDirectoryObject().getName(),
		        				parent.getDistinguishedName().toString());
		        AuditLog auditLog = AuditLog.getInstance();
		        auditLog.auditEvent(policyEventInfo);
	    	}    
        }
        // the audit failed but the policy was modified successfully, so just log any errors
        catch (Exception e) {
            trace.exception(Level.DEBUG_MIN, CLASS_NAME, "auditModifyPolicyEvent", e);

            event = "Modify ProvisioningPolicy";
            String [] params = { event, "PolicyManagement", policyName };
            messageLogger.logError(
                this,
                "auditModifyPolicyEvent",
                "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
                params);
        }    	
    }

	/**
	 * Delete one or more existing policies
	 *
	 * @param signedToken                object containing user's credentials.
	 * @param org_dn                     DN of parent organization
	 * @param bu_dn                      DN of parent business unit
	 * @param policyDNs                  array of policy DNs to delete
	 * @throws AppProcessingException    if the policies could not be deleted.
	 */
	public void deletePolicy(AuthenticationObject signedToken,
                             String org_dn,
                             String bu_dn,
                             String[] policyDNs, Date schDate, boolean authorize
                             ) throws AppProcessingException, ApplicationException
	{
	    // Each string is wrapped as a DistinguishedName without validation; a null array fails
	    // here with a NullPointerException.
	    Collection collection = new ArrayList(policyDNs.length);
	    
	    for (int i=0; i<policyDNs.length; i++) {
		    collection.add(new DistinguishedName(policyDNs[i]));
	    }
	    
	    // The business unit wins over the organization only when bu_dn is non-null and non-empty.
	    // Example: org_dn "o=a" with bu_dn "" uses o=a; with bu_dn "ou=b,o=a" it uses ou=b,o=a.
	    DistinguishedName containerDName = new DistinguishedName(org_dn);
	    if ( bu_dn != null && !("").equals(bu_dn)){
	    	containerDName = new DistinguishedName(bu_dn);
	    }
		// The process ID returned by the collection overload is discarded, so this variant gives
		// the caller nothing to track.
		deletePolicy(signedToken, containerDName, collection, schDate, authorize);
	}
	
	/**
	 * Delete one or more existing policies
	 *
	 * @param signedToken                object containing user's credentials.
	 * @param containerDName             parent organization or business unit
	 * @param policyDNs                  collection of policy DNs to delete
	 * @throws AppProcessingException    if the policies could not be deleted.
	 */
	@SuppressWarnings("unchecked")
    public long deletePolicy(AuthenticationObject signedToken,
                             DistinguishedName containerDName,
                             Collection policyDNs, Date schDate, boolean authorize
                             )
	throws AppProcessingException, ApplicationException
	{
		// Starts at -1 and is overwritten by each workflow submission, so after the loop it holds
		// the last submitted ID or -1 when nothing was submitted.
		long reqID = -1;
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        String wfOperation = "Remove";
        String accessOperation = REMOVE;

        DistinguishedName tenantDName = signedToken.getTenantDN();
        DirectoryObjectEntity parent = null;
        String policyDN = null;
        CompoundDN compDN = new CompoundDN(tenantDName);
        try
        {
	        String customClass = getProvPolicyCustomClass(tenantDName);
	        // With authorize false the caller's right is checked once on the given container,
	        // drafts are removed directly and the compound DN includes the container chain. With
	        // authorize true containerDName is ignored, every policy is checked against its own
	        // parent, every policy goes to workflow and the compound DN holds only the tenant.
	        if (!authorize){
	            // get the name of organizational container that this policy is being deleted at.
	            OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
	            parent = containerSearch.lookup(containerDName);
	        	DistinguishedName contParentDName = parent.getParentDN(); 
				if (contParentDName.equals(tenantDName)){
					compDN.append(containerDName);
				}
				else{
					// The immediate parent of the container is appended, so for a container two
					// levels below the organization the middle entry is that parent rather than
					// the organization.
					compDN.append(contParentDName);
					compDN.append(containerDName);
				}

				ProvisioningPolicySearch provPolicySearch = new ProvisioningPolicySearch();
				containerSearch = null;
	
	            // One check covers the whole batch; a denial throws before any policy is looked up
	            // or touched.
	            if( !AccessAuthorityHelper.isClassOperationAllowed(userDN, parent, customClass, accessOperation) )
	            {
	            	logDebug("deletePolicy",
	                    "\nOperation :" + wfOperation
	                    + "\nuserDN :" + userDN + "on Host Selection Policy");
	                throw new AppProcessingException(
	                    "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED", new Object[] { wfOperation });
        		}
	        	
	    		// The collection must hold DistinguishedName objects; any other element type fails
	    		// the cast.
	    		Iterator it = policyDNs.iterator();

	    		while (it.hasNext()) {
	                DistinguishedName policyDName = (DistinguishedName)it.next();
	    			try
	    			{
						ProvisioningPolicyEntity entity = provPolicySearch.lookup(policyDName);
						com.ibm.itim.dataservices.model.policy.ProvisioningPolicy policy = 
        					(com.ibm.itim.dataservices.model.policy.ProvisioningPolicy)provPolicySearch.lookup(policyDName).
							getDirectoryObject();
						// drafts are removed directly, other policies go through workflow
						if (policy.isDraft()){
							entity.remove();
							auditDeleteDraftPolicyEvent(signedToken, policy, parent);
						}
						else{
			    			// Each non-draft policy gets its own process, submitted with the same
			    			// compound DN and schedule date.
			    			reqID = submitToWorkFlow(userDN.toString(), tenantDName, compDN, policy, wfOperation, schDate);
				            auditDeletePolicyEvent(signedToken, policy, parent, reqID);
				            logDebug( "deletePolicy",
				                "In ProvisioningPolicyManagerBean.deletePolicy(), by user - User DN : " + userDN.getAsString()
				                + ", on PolicyDN : " + policyDN 
				                + " Successfully Submitted to WorkFlow - WorkFlow ID : " + reqID);						
						}
			        } catch( ObjectNotFoundException oe ) {
			            logErrorAndTraceException( "deletePolicy", oe,
			                "In ProvisioningPolicyManagerBean.deletePolicy(), by user - User DN : " + userDN.getAsString()
			                + " Finder Exception - Policy Not Found, PolicyDN : " + policyDN );
	    			}
					catch (ModelCommunicationException e)
					{
					    logErrorAndTraceException( "deletePolicy", e,null);
	        			throw new AppProcessingException(DIRECTORY_SERVER_CONNECT_ERROR);       						
					}
					catch (ModelRemoveException e)
					{
					    logErrorAndTraceException( "deletePolicy", e,null);
	            		throw new AppProcessingException(REMOVE_POLICY_ERROR);	
					}
				}	        
	        }
	        else{
	            ProvisioningPolicySearch provPolicySearch = new ProvisioningPolicySearch();
	                // delete each policy
	    		Iterator it = policyDNs.iterator();

	    		while (it.hasNext()) {
	                DistinguishedName policyDName = (DistinguishedName)it.next();
	    			try
	    			{
	    				// get parent container of policy
	    				ProvisioningPolicyEntity entity = provPolicySearch.lookup(policyDName);
						com.ibm.itim.dataservices.model.policy.ProvisioningPolicy policy = 
							(com.ibm.itim.dataservices.model.policy.ProvisioningPolicy)entity.getDirectoryObject();
			            // In this branch the rights check uses the policy's real parent, so
			            // policies in different containers are each checked against their own
			            // container.
			            parent = entity.getParent();
			            
            			// A denial throws out of the loop, since the inner catch handles only
            			// ObjectNotFoundException; earlier policies in the collection have already
            			// been submitted.
            			if( AccessAuthorityHelper.isClassOperationAllowed(userDN, parent, customClass, accessOperation) ){
			            	reqID = submitToWorkFlow(userDN.toString(), tenantDName, compDN, policy, wfOperation, schDate);
				            auditDeletePolicyEvent(signedToken, policy, parent, reqID);
				            logDebug( "deletePolicy",
				                "In ProvisioningPolicyManagerBean.deletePolicy(), by user - User DN : " + userDN
				                + ", on PolicyDN : " + policyDN 
				                + " Successfully Submitted to WorkFlow - WorkFlow ID : " + reqID);
            			}
            			else{
				        	logDebug("deletePolicy",
				            "\nOperation :" + wfOperation
				            + "\nuserDN :" + userDN.getAsString() + "on Host Selection Policy");
				        	throw new AppProcessingException(
				            "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED", new Object[] { wfOperation });
            			}
			        } catch( ObjectNotFoundException oe ) {
			            logErrorAndTraceException( "deletePolicy", oe,
			                "In ProvisioningPolicyManagerBean.deletePolicy(), by user - User DN : " + userDN
			                + " Finder Exception - Policy Not Found, PolicyDN : " + policyDN );
	    			}
	    		}
	        }
            // Example: one DN that went to workflow returns its process ID; one draft or one
            // missing DN returns -1; two or more DNs return -1 even when several processes were
            // started.
            if (policyDNs.size() == 1){
            	return reqID;
            }
            else{
            	return -1;
            }
        } catch( ModelCommunicationException me ) {
            logErrorAndTraceException( "deletePolicy", me,
                "In ProvisioningPolicyManagerBean.deletePolicy(), by user - User DN : " + userDN.getAsString()
                + " Communication Exception - Error in  getting the ProvisioningPolicyHome");
            throw new AppProcessingException( me.getMessageId(), me.getTokens(), me );
        } catch( ModelIntegrityException me ) {
           logErrorAndTraceException( "deletePolicy", me,
                "In ProvisioningPolicyManagerBean.deletePolicy(), by user - User DN : " + userDN.getAsString()
                + " Data Integrity Exception - Error in  getting the ProvisioningPolicyHome");
            throw new AppProcessingException( me.getMessageId(), me.getTokens(), me );
        } catch( ObjectNotFoundException oe ) {
            logErrorAndTraceException( "deletePolicy", oe,
                "In ProvisioningPolicyManagerBean.deletePolicy(), by user - User DN : " + userDN.getAsString()
                + " Finder Exception - Policy Not Found, PolicyDN : " + policyDN );
            throw new AppProcessingException(oe.getMessageId(), oe.getTokens(), oe);
        } catch( RemoteException ne ) {
            logErrorAndTraceException( "deletePolicy", ne,
                "In ProvisioningPolicyManagerBean.deletePolicy(), by user - User DN : "
                + userDN.getAsString() + " RemoteException ");
            StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            throw new AppProcessingException( sep.getMessageId(), sep.getTokens() );
        }
    }

	/**
	 * Audits the event of deleting an existing policy
	 *
	 * @param signedToken                object containing user's credentials.
	 * @param policy                     the policy being deleted
	 * @param parent                     parent container of the policy
	 * @param pid                        workflow process ID
	 */
	private void auditDeletePolicyEvent(AuthenticationObject signedToken, 
				com.ibm.itim.dataservices.model.policy.ProvisioningPolicy policy, 
				DirectoryObjectEntity parent, long pid) {
        String policyName = null;
        
        // Unlike the other audit helpers, a failure here is only traced; no
        // AUDIT_WITH_ENTITY_ERROR entry is written to the message log.
        try {
        	policyName = policy.getName();
	    	if(AuditLog.isEventAuditable("PolicyManagement","ProvisioningPolicy","Delete")){
		        PolicyMgmtEventInfo policyEventInfo = new PolicyMgmtEventInfo();
		        policyEventInfo.deleteProvisioningPolicyEventInfo(
						policy.getName(), 
						policy.getDistinguishedName().toString(), 						
						new Long(pid), 
						signedToken.getUserId(),
						signedToken.getUserDN().toString(),
						parent.getDirectoryObject().getName(),
						parent.getDistinguishedName().toString());
		        AuditLog auditLog = AuditLog.getInstance();
		        auditLog.auditEvent(policyEventInfo);
	    	}    
        }
        // the audit failed but the policy was deleted successfully, so just trace the error
        catch (Exception e) {
            trace.exception(Level.DEBUG_MIN, CLASS_NAME, "auditDeletePolicyEvent", e);
        }    	
    }
	
	/**
	 * Audits the event of deleting a draft policy
	 *
	 * @param signedToken                object containing user's credentials.
	 * @param policy                     the draft policy that was deleted
	 * @param parent                     parent container of the policy
	 */
	private void auditDeleteDraftPolicyEvent(AuthenticationObject signedToken, 
			com.ibm.itim.dataservices.model.policy.ProvisioningPolicy policy, 
			DirectoryObjectEntity parent) {
        String event = null;
        String policyName = null;
        
        // Shares the "Delete" auditable check with non-draft deletion but records a draft-delete
        // event without a process ID, because no process is started.
        try {
        	policyName = policy.getName();
	    	if(AuditLog.isEventAuditable("PolicyManagement","ProvisioningPolicy","Delete")){
		        PolicyMgmtEventInfo policyEventInfo = new PolicyMgmtEventInfo();
		        policyEventInfo.deleteDraftPolicyEventInfo(
						policy.getName(), 
				        policy.getDistinguishedName().toString(), 
				        signedToken.getUserId(),
						signedToken.getUserDN().toString(),
						parent.getDirectoryObject().getName(),
						parent.getDistinguishedName().toString());
		        AuditLog auditLog = AuditLog.getInstance();
		        auditLog.auditEvent(policyEventInfo);
	    	}    
        }
        // the audit failed but the policy was deleted successfully, so just log any errors
        catch (Exception e) {
    		trace.exception(Level.DEBUG_MIN, CLASS_NAME, "auditDeleteDraftPolicyEvent", e);

    		event = "Delete ProvisioningPolicy";
            String [] params = { event, "PolicyManagement", policyName };
            messageLogger.logError(
                this,
                "auditDeleteDraftPolicyEvent",
                "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
                params);
        }    	
    }

    /**
     * Verifies the token and delegates; a null policyDN asks for rights on a new policy under
     * parentDN.
     */
    public Map getAttributeRightsForView(AuthenticationObject signedToken, DistinguishedName policyDN, DistinguishedName parentDN)
    	throws AppProcessingException, RemoteException, ApplicationException {
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        return getAttributeRightsForView(userDN, policyDN, parentDN);
    }


	/**
	 * Gets a provisioning policy.
	 *
	 * @param signedToken                object containing user's credentials.
	 * @param parentDN                   the DN of the parent container, or null
	 * @param policyDN                   the DN of the policy to search for
	 *
	 * @return							provisioning policy
	 * @throws AppProcessingException    if policy could not be found or the search is not allowed
	 */
   public com.ibm.itim.dataservices.model.policy.ProvisioningPolicy getProvisioningPolicy(AuthenticationObject signedToken, String parentDN, String policyDN)
   	throws RemoteException, AuthorizationException, AppProcessingException, ApplicationException
   {
        // Verifies the token and delegates to the private overload, which enforces the search
        // right.
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        return getProvisioningPolicy(userDN, parentDN, policyDN);
    }

	/**
	 * Gets all the provisioning policies matching the policy name.
	 *
	 * @param signedToken                object containing user's credentials.
	 * @param containerDName             parent container distinguished name for policy
	 * @param policyName                 the name of the policies to search for
	 *
	 * @return							Collection of provisioning policies with specified name
	 * @throws AppProcessingException    if policy could not be found
	 */
	public Collection getProvisioningPolicies(AuthenticationObject signedToken, DistinguishedName containerDName, String policyName) 
	throws AppProcessingException, ApplicationException {
			
        // Unlike most lookups here, a missing search right yields an empty collection instead of
        // an exception.
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        DistinguishedName tenantDName = signedToken.getTenantDN();
        String accessOperation = SEARCH;
        
        // Builds a one-term filter on the policy name. Example: policyName "Sales" gives
        // "(erpolicyitemname=Sales)"; the name is inserted as given.
        StringBuffer sb = new StringBuffer();
        sb.append("(");
        sb.append("erpolicyitemname");
        sb.append("=");
        sb.append(policyName);
        sb.append(")");
        String filter = sb.toString();

        try {
            ProvisioningPolicySearch provPolicySearch = new ProvisioningPolicySearch();
            OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
            OrganizationalContainerEntity parent = containerSearch.lookup(containerDName);
            containerSearch = null;
            // The search base is the container's own logical name context, so no manual tenant and
            // organization chain is built here.
            CompoundDN compDN = parent.getLogicalNameContext();
            String customClass = getProvPolicyCustomClass(tenantDName);
            containerSearch = null;
            
            // A denied search returns a new empty list, which callers cannot tell apart from a
            // search that found nothing.
            if( !AccessAuthorityHelper.isClassOperationAllowed(userDN, parent, customClass, accessOperation) ) {
            	return new ArrayList();
            }
			
			// Default search parameters are used; the try/finally below closes the result set even
			// if converting an entry throws.
			SearchResults results = provPolicySearch.searchByFilter(compDN, filter, new SearchParameters());
			try {
			SearchResultsIterator it = results.iterator();
			// Each directory entity is converted into the caller-facing value object, so callers
			// get copies in the value-object type rather than model objects.
			PolicyValueObjectFactory voFactory = new PolicyValueObjectFactory();
			Collection col = new ArrayList();

			while (it.hasNext())
			{
				ProvisioningPolicyEntity entity = (ProvisioningPolicyEntity)it.next();
				com.ibm.itim.dataservices.model.policy.ProvisioningPolicy policy = 
					(com.ibm.itim.dataservices.model.policy.ProvisioningPolicy)entity.getDirectoryObject();
				col.add( voFactory.create(policy));
			}
			
			return col;
			} finally {
				results.close();
			}
			
        } catch( ObjectNotFoundException e ) {
            logErrorAndTraceException( "getProvisioningPolicies()", e,
                "In ProvisioningPolicyManagerBean.getProvisioningPolicies(), by user - User DN : " + userDN.getAsString()
                + " ObjectNotFoundException - Error in getting Provisioning Policy");
           throw new AppProcessingException(e.getMessage(), e.getTokens());
        } catch(ModelCommunicationException e ) {
          logErrorAndTraceException( "getProvisioningPolicies()", e,
                "In ProvisioningPolicyManagerBean.getProvisioningPolicies(), by user - User DN : " + userDN.getAsString()
                + " ModelCommunicationException");
            throw new AppProcessingException(e.getMessage(), e.getTokens());
        } catch( PartialResultsException e ) {
          logErrorAndTraceException( "getProvisioningPolicies()", e,
                "In ProvisioningPolicyManagerBean.getProvisioningPolicies(), by user - User DN : " + userDN.getAsString()
                + " PartialResultsException");
           throw new AppProcessingException(e.getMessage(), e.getTokens());
        }
    }

   /**
	 * Retrieves all the schema elements (attributes of person account) for the given ServiceProfile.
	 * @param signedToken  object containing user's credentials.
	 * @param serviceProfile name of the service profile 
	 * @return Collection of account attributes (java.lang.String).
	 *
	 * @throws AppProcessingException  if there is an error finding schema for the ServiceProfile.
 	 */
	public Collection getAllAttributesOfServiceProfile(
	    AuthenticationObject signedToken, String serviceProfile) 
	    													throws RemoteException, AuthorizationException, AppProcessingException, ApplicationException
    {
	    // Verifies the token and delegates; the tenant is later derived from the user DN, not from
	    // the token.
	    PlatformSigner signer = new PlatformSigner();
	    DistinguishedName userDN = signer.verify( signedToken );
	    return getAllAttributesOfServiceProfile( userDN, serviceProfile );
	}


	/**
	 * Retrieves the policies for the given membership
	 *
	 * @param signedToken                object containing user's credentials.
	 * @param orgDName                   DN of the organization
	 * @param membership                 the Membership object used to search the policies for.
	 *
	 * @return							the policies
	 */	
	public Collection findPoliciesForMembership(AuthenticationObject signedToken,
												DistinguishedName orgDName,
												Membership membership) 
	throws RemoteException, ApplicationException 
	{
		// The tenant comes from the verified token, which keeps the search inside the caller's own
		// tenant.
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify( signedToken );
		return findPoliciesForMembership( userDN, signedToken.getTenantDN(),  orgDName, membership );
	}

	/**
	 * Retrieves the policies for the given membership
	 *
	 * @param signedToken                object containing user's credentials.
	 * @param tenantDName                not used; the tenant of the token is used instead
	 * @param orgDName                   DN of the organization
	 * @param membership                 the Membership object used to search the policies for.
	 *
	 * @return							the policies
	 */	
	public Collection findPoliciesForMembership(AuthenticationObject signedToken,
												DistinguishedName tenantDName,
												DistinguishedName orgDName,
												Membership membership) 
	throws RemoteException, ApplicationException 
	{
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify( signedToken );
		// Same delegation as the three-argument overload; the tenant argument is replaced by the
		// token's tenant.
		return findPoliciesForMembership( userDN, signedToken.getTenantDN(),  orgDName, membership );
	}

	/**
	 * Retrieves the account profile name for the given service profile.
	 *
	 * @param serviceProfile  the name of the service profile to get the account profile for
	 * @return the account profile name
 	 */
	public String getAccountProfileName(AuthenticationObject signedToken, String serviceProfile) 
	    										throws RemoteException, AuthorizationException, AppProcessingException, ApplicationException
   	{
		// The verify result is not needed; the token's tenant selects which service profile is
		// read.
		PlatformSigner signer = new PlatformSigner();
		signer.verify( signedToken );
		return getAccountProfileName( signedToken.getTenantDN(), serviceProfile );
	}

	/**
	 * Not implemented; always returns null.
	 */
	public Collection testPolicyActivation(AuthenticationObject signedToken,
	                                             DistinguishedName policy)
	throws RemoteException, AuthorizationException, AppProcessingException
	{
		return null;
	}

	/**
	 * Not implemented; always returns null.
	 */
	public Collection testPolicyActivation(AuthenticationObject signedToken,
	                                             com.ibm.itim.dataservices.model.policy.ProvisioningPolicy policy,
	                                             DistinguishedName container)
	throws RemoteException, AuthorizationException, AppProcessingException
	{
		return null;
	}

	
	/**
	 * Not implemented; always returns null.
	 */
	public Collection testPolicyDeActivation(AuthenticationObject signedToken,
                                             DistinguishedName policy)
	throws RemoteException, AuthorizationException, AppProcessingException
	{
		return null;
	}

	/**
	 * Not implemented; always returns null.
	 */
	public Collection testPolicyChange(AuthenticationObject signedToken,
                                                     com.ibm.itim.dataservices.model.policy.ProvisioningPolicy policy)
	throws RemoteException, AuthorizationException, AppProcessingException
	{
		return null;
	}
	
	/**
     * Returns the List of ComplianceIssues for specified assignment.
     *
     * @param signedToken the authentication data
     * @param assignmentId the ID of the assignment
     * @return List of objects of type com.ibm.itim.dataservices.model.domain.ComplianceIssue
     * @throws     com.ibm.itim.apps.AuthorizationException
     *             if assignee is not a potential owner of the assignment.             
     * @throws     com.ibm.itim.apps.ApplicationException
     *             if a error occurs.
     */
    public List getComplianceIssues( AuthenticationObject signedToken, long assignmentId)
                                                                                throws AuthorizationException,
                                                                                ApplicationException, RemoteException
    {        
        // Access rule shared by the compliance entry points: system administrators pass; everyone
        // else must be a potential owner of the assignment.
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify( signedToken );
        AssignmentEntity assigEntity;
    	try 
    	{
            //check user has administrative access privileges to assignment
    	    assigEntity = AssignmentEntity.getAssignment( assignmentId );

            // A null assignment is reported with WORK_ITEM_NOT_FOUND and the ID as its token.
            if( assigEntity == null ) 
            {
                throw new ApplicationException( WORK_ITEM_NOT_FOUND, String.valueOf( assignmentId ) );
            }
            else 
            {
                

    	        // getSystemUserByDN throws AppProcessingException for an unknown user; the catch
    	        // below turns it into an ApplicationException.
    	        if( !isSystemAdmin( getSystemUserByDN( userDN ) ) )
    	        {
    	            //	NB: we have to check if assignee is is potential owner of assignment

    	            Collection potentialOwners = assigEntity.getPotentialOwners();
    	        
    	            // A null owner list is an error of its own; an empty list falls through and
    	            // fails the contains check with NOT_AN_OWNER.
    	            if( potentialOwners == null ) 
    	            {
    	                throw new ApplicationException( "com.ibm.itim.workflow.WORKITEM_OWNER_LIST_NOT_FOUND_E", 
    	                                                new Object[]{ Long.toString( assignmentId ) } );
    	            }
    	        
    	            // Potential owners are compared as person DNs, so the caller's system-user DN
    	            // is first mapped to the DN of the person who owns it.
    	            DistinguishedName personDN = getSystemUserOwner( userDN ); 

    	        
    	            if( !potentialOwners.contains( personDN ) ) 
    	            {
    	                throw new AuthorizationException( NOT_AN_OWNER, String.valueOf( assignmentId ) );	        
    	            }
                }
            }
    	} 
    	catch( AppProcessingException e )
    	{
    		trace.exception( Level.DEBUG_MIN, CLASS_NAME, "getComplianceIssues", e );
            throw new ApplicationException( e.getMessageId(), e.getTokens(), e );
    	}
    	catch( WorkflowException e )
    	{
    		trace.exception( Level.DEBUG_MIN, CLASS_NAME, "getComplianceIssues", e );
            throw new ApplicationException( e.getMessageId(), e.getTokens(), e );
    	}

    	// Reached only after the access check; the private overload reads the alerts and filters
    	// the account's issues.
    	return getComplianceIssues( assigEntity );
    }
    
    /**
     * Returns the compliance Account for specified assignment.
     *
     * @param signedToken the authentication data
     * @param assignmentId the ID of the assignment
     * @return com.ibm.itim.dataservices.model.domain.Account object
     * @throws     com.ibm.itim.apps.AuthorizationException
     *             if assignee is not a potential owner of the assignment.             
     * @throws     com.ibm.itim.apps.ApplicationException
     *             if a error occurs.
     */
    public Account getComplianceAccount( AuthenticationObject signedToken, long assignmentId )
                                    throws AuthorizationException, ApplicationException, RemoteException
    {
        // Same access rule as getComplianceIssues: administrators pass, others must be a potential
        // owner of the assignment.
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify( signedToken );
        AssignmentEntity assigEntity;
        
        try 
    	{
            //check user has administrative access privileges to assignment
    	    assigEntity = AssignmentEntity.getAssignment( assignmentId );

            if( assigEntity == null ) 
            {
                throw new ApplicationException( WORK_ITEM_NOT_FOUND, String.valueOf( assignmentId ) );
            }
            else 
            {

                    if( !isSystemAdmin( getSystemUserByDN( userDN ) ) )
                    {
                        //	NB: we have to check if assignee is is potential owner of assignment

                        Collection potentialOwners = assigEntity.getPotentialOwners();
                    
                        if( potentialOwners == null ) 
                        {
                            throw new ApplicationException( "com.ibm.itim.workflow.WORKITEM_OWNER_LIST_NOT_FOUND_E", 
                                                            new Object[]{ Long.toString( assignmentId ) } );
                        }
                    
                        DistinguishedName personDN = getSystemUserOwner( userDN ); 

                    
                        if( !potentialOwners.contains( personDN ) ) 
                        {
                            throw new AuthorizationException( NOT_AN_OWNER, String.valueOf( assignmentId ) );	        
                        }
                    }
            }
    	} 
    	catch( AppProcessingException e )
    	{
    		trace.exception( Level.DEBUG_MIN, CLASS_NAME, "getComplianceAccount", e );
            throw new ApplicationException( e.getMessageId(), e.getTokens(), e );
    	}
    	catch( WorkflowException e )
    	{
    		trace.exception( Level.DEBUG_MIN, CLASS_NAME, "getComplianceAccount", e );
            throw new ApplicationException( e.getMessageId(), e.getTokens(), e );
    	}        
    	// Delegates to the private overload, which resolves the account from the first compliance
    	// alert of the activity.
    	return getComplianceAccount( assigEntity );
    }    
    
    
    /**
     * Corrects the compliance issues belonging to the work item and sets the result of the
     * activity with the given explanation. 
     *
     * @param signedToken the authentication data
     * @param assignmentId the ID of the assignment
     * @param explanation the explanation to be audited and set on the activity result
     * @throws     com.ibm.itim.apps.AuthorizationException if assignee is not a potential owner
     * of the assignment.     
     * @throws     com.ibm.itim.apps.ApplicationException if a error occurs.
     */
    public long correctComplianceIssues( AuthenticationObject signedToken, 
            										  long assignmentId, String explanation ) 
														throws AuthorizationException, ApplicationException, RemoteException
    {
    	// processId is not reassigned anywhere in this method, so it returns -1 whenever it
    	// completes.
    	long processId = -1;
    	try
    	{
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify( signedToken );

    	    //check user has administrative access privileges to assignment
			AssignmentEntity assigEntity = AssignmentEntity.getAssignment( assignmentId );             

            if( assigEntity == null ) 
            {
                throw new ApplicationException( WORK_ITEM_NOT_FOUND, String.valueOf( assignmentId ) );
            }
            else 
            {
                // Stays null for administrators, which is why the lock-owner check sits inside the
                // non-administrator branch.
                DistinguishedName personDN = null;
                

        	    if( !isSystemAdmin( getSystemUserByDN( userDN ) ) )
                {
	                // NB: we have to check if assignee is is potential owner of assignment
	
	                Collection potentialOwners = assigEntity.getPotentialOwners();
	            
	                if( potentialOwners == null ) 
	                {
	                    throw new ApplicationException( "com.ibm.itim.workflow.WORKITEM_OWNER_LIST_NOT_FOUND_E", 
	                                                    new Object[]{ Long.toString( assignmentId ) } );
	                }
	            
	                personDN = getSystemUserOwner( userDN );
	            
	                if( !potentialOwners.contains( personDN ) ) 
	                {
	                    throw new AuthorizationException( NOT_AN_OWNER, String.valueOf( assignmentId ) );	        
	                }
	                                
	                //check if activity is unassigned or assigned to the current assignee
	                DistinguishedName lockOwner = assigEntity.getValueObject().getLockOwner();
	            
	                if( lockOwner != null && !lockOwner.equals( personDN ) ) 
	                {
	                    throw new ApplicationException( "com.ibm.itim.workflow.WORKITEM_COMPLETE_FAIL_NOT_OWNER_E", 
	                                                    String.valueOf( assignmentId ) );
	                }
                }            
            }        

            // The activity supplies the process and activity IDs needed by both the issue
            // correction and the audit event.
            ActivityEntity activityEntity = assigEntity.getActivity();
            Activity activity = (Activity)activityEntity.getValueObject();
            long parentProcessId = activity.getProcessId();
            long activityId = activity.getId();

            // All issues of the activity are corrected in the caller's name; the user DN, not the
            // person DN, is passed.
            ComplianceIssueManager.getInstance().correctIssues( activityId, userDN );
            
            // The explanation is audited against the parent process and activity before being set
            // as the result's explanation.
            I18NInformationEventAudit infoEventAudit = new I18NInformationEventAudit( explanation, null );
            infoEventAudit.setProcessId( parentProcessId );
            infoEventAudit.setActivityId( activityId );
            activityEntity.auditEvent( infoEventAudit );
            // The activity keeps its current result value; only the explanation text is replaced.
            activityEntity.setResult( activity.getResult(), explanation);
            
	    }
    	catch( AppProcessingException e )
    	{
			trace.exception( Level.DEBUG_MIN, CLASS_NAME, "correctComplianceIssues", e );
            throw new ApplicationException( e.getMessageId(), e.getTokens(), e );
    	}
    	catch( WorkflowException e )
    	{
    		trace.exception( Level.DEBUG_MIN, CLASS_NAME, "correctComplianceIssues", e );
            throw new ApplicationException( e.getMessageId(), e.getTokens(), e );
    	}
    	catch( WorkflowExtensionException e )
    	{
    		trace.exception( Level.DEBUG_MIN, CLASS_NAME, "correctComplianceIssues", e );
            throw new ApplicationException( e.getMessageId(), e.getTokens(), e );
    	}
        
        return processId;
    }
    
    
   /**
    * Corrects the given compliance issues belonging to the work item and sets the result of the
    * activity with the given explanation. 
    *
    * @param signedToken the authentication data
    * @param assignmentId the ID of the assignment
    * @param explanation the explanation to be audited and set on the activity result
    * @param complianceIssues Map of complianceIssueDN(key) and corresponding resolutionAction(value) to be
    * taken on them.
    * 
    * @throws     com.ibm.itim.apps.AuthorizationException if assignee is not a potential owner
    * of the assignment.     
    * @throws     com.ibm.itim.apps.ApplicationException if a error occurs. 
    */
   public long correctComplianceIssues( AuthenticationObject signedToken, 
           long assignmentId, String explanation, Map complianceIssues ) 
											throws AuthorizationException, ApplicationException, RemoteException
   {
   		// As in the other overload, processId is never reassigned, so -1 is returned on success.
   		long processId = -1;
    	try
    	{
	        PlatformSigner signer = new PlatformSigner();
	        DistinguishedName userDN = signer.verify( signedToken );
	        
	    	//check user has administrative access privileges to assignment
	        AssignmentEntity assigEntity = AssignmentEntity.getAssignment( assignmentId ); 
	        			            
	        if( assigEntity == null ) 
	        {
	            throw new ApplicationException( WORK_ITEM_NOT_FOUND, String.valueOf( assignmentId ) );
	        }
	        else 
	        {
	            DistinguishedName personDN = null;
	            
	
	    	    // Access and lock checks match the three-argument overload: administrators skip
	    	    // both, others must own and not be locked out of the item.
	    	    if( !isSystemAdmin( getSystemUserByDN( userDN ) ) )
	            {
		            // NB: we have to check if assignee is is potential owner of assignment
		            Collection potentialOwners = assigEntity.getPotentialOwners();
		        
		            if( potentialOwners == null ) 
		            {
		                throw new ApplicationException( "com.ibm.itim.workflow.WORKITEM_OWNER_LIST_NOT_FOUND_E", 
		                                                new Object[]{ Long.toString( assignmentId ) } );
		            }
		        
		            personDN = getSystemUserOwner( userDN );
		        
		            if( !potentialOwners.contains( personDN ) ) 
		            {
		                throw new AuthorizationException( NOT_AN_OWNER, String.valueOf( assignmentId ) );	        
		            }
		                            
		            //check if activity is unassigned or assigned to the current assignee
		            DistinguishedName lockOwner = assigEntity.getValueObject().getLockOwner();
		        
		            if( lockOwner != null && !lockOwner.equals( personDN ) ) 
		            {
		                throw new ApplicationException( "com.ibm.itim.workflow.WORKITEM_COMPLETE_FAIL_NOT_OWNER_E", 
		                                                String.valueOf( assignmentId ) );
		            }
	            }
	        }
	        
	        // Make sure the compliance account exists.
	        getComplianceAccount( assigEntity );
	        
	        // Reached only after the compliance account was resolved, so an activity without
	        // alerts or with a missing account fails before any correction.
	        ActivityEntity activityEntity = assigEntity.getActivity();
	        Activity activity = (Activity)activityEntity.getValueObject();
	        long parentProcessId = activity.getProcessId();
	        long activityId = activity.getId();

	        // Only the issues in the map are corrected, each with the resolution action given as
	        // its value; keys are compliance issue DNs.
	        ComplianceIssueManager.getInstance().correctIssues( activityId, userDN, complianceIssues );
	        
	        I18NInformationEventAudit infoEventAudit = new I18NInformationEventAudit( explanation, null );
	        infoEventAudit.setProcessId( parentProcessId );
	        infoEventAudit.setActivityId( activityId );
	        activityEntity.auditEvent( infoEventAudit );
	        activityEntity.setResult( activity.getResult(), explanation);
    	}
    	catch( AppProcessingException e )
    	{
			trace.exception( Level.DEBUG_MIN, CLASS_NAME, "correctComplianceIssues", e );
            throw new ApplicationException( e.getMessageId(), e.getTokens(), e );
    	}
    	catch( WorkflowException e )
    	{
    		trace.exception( Level.DEBUG_MIN, CLASS_NAME, "correctComplianceIssues", e );
            throw new ApplicationException( e.getMessageId(), e.getTokens(), e );
    	}
    	catch( WorkflowExtensionException e )
    	{
    		trace.exception( Level.DEBUG_MIN, CLASS_NAME, "correctComplianceIssues", e );
            throw new ApplicationException( e.getMessageId(), e.getTokens(), e );
    	}
    	
    	return processId;
    }    
	
	
    
	/**
	 * The tenant for the custom class comes from the container itself, so this check works without
	 * a token tenant.
	 */
	private boolean isOperationAllowed(DistinguishedName userDN, String parent_dn, String operation) throws RemoteException
    {
        DistinguishedName parentDName = new DistinguishedName(parent_dn);
        
        DirectoryObjectEntity parent = null;

        try
        {
            // get the organizational container that this policy is being added to.
            OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
			parent = containerSearch.lookup(parentDName);
            String customClass = getProvPolicyCustomClass(parent.getDirectoryObject().getTenantDN());
            containerSearch = null;
            return AccessAuthorityHelper.isClassOperationAllowed(userDN, parent, customClass, operation);
       } catch( ObjectNotFoundException oe ) {
            logErrorAndTraceException( "isOperationAllowed", oe,
                "In ProvisioningPolicyManagerBean.isOperationAllowed()-- Finder Exception - Parent container Not Found, ParentDN : "
					+ parentDName.getAsString());
        	return false;
        } catch (ModelCommunicationException oe) {
            logErrorAndTraceException( "isOperationAllowed", oe,
                    "In ProvisioningPolicyManagerBean.isOperationAllowed()-- ModelCommunicationException in getting parent : "
    					+ parentDName.getAsString());
            	return false;
        }
    }
    
	/**
	 * The returned map comes straight from AccessAuthority; its keys and values are whatever
	 * getOperationsAllowedForAttributes produces.
	 */
	private Map getAttributeRightsForView(DistinguishedName userDN, DistinguishedName policyDN, DistinguishedName parentDN) throws AppProcessingException, RemoteException {
		Map accessRights = new HashMap();
		AccessAuthority accessAuth = new AccessAuthority();
		try {
            SystemUserEntity sysUser =AccessAuthorityHelper.getSystemUser(userDN.toString());
    		// With a policy DN the rights are those on the existing policy; without one they are
    		// the rights for creating a policy of the custom class under parentDN.
    		if(policyDN!=null) {
    			ProvisioningPolicySearch provPolicySearch = new ProvisioningPolicySearch();
    			ProvisioningPolicyEntity policyEntity = provPolicySearch.lookup(policyDN);
    			accessRights = accessAuth.getOperationsAllowedForAttributes(sysUser, policyEntity);
    		} else {
    			OrganizationalContainerSearch orgSearch = new OrganizationalContainerSearch();
    			OrganizationalContainerEntity containerEntity = orgSearch.lookup(parentDN);
                DistinguishedName tenantDN= containerEntity.getDirectoryObject().getTenantDN();
                String customClass = getProvPolicyCustomClass(tenantDN);
                accessRights = accessAuth.getOperationsAllowedForAttributes(sysUser, containerEntity, customClass);
            }
    		return accessRights;
		} catch (ModelException e) {
            logErrorAndTraceException( "getAttributeRightsForView", e,
                    "getAttributeRightsToModify by nuserDN :"+ userDN + "on Provisioning Policy, DN: "
                    + (policyDN != null ? policyDN.getAsString() : null));
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
		}

	}

	/**
	 * @param userDN                     DN of the requesting user.
	 * @param parentDN                   the DN of the parent container, or null
	 * @param policyDN                   the DN of the policy
	 *
	 * @return							the provisioning policy
	 * @throws AppProcessingException    if provisioning policy could not be found or the search is not allowed
	 */
	private com.ibm.itim.dataservices.model.policy.ProvisioningPolicy getProvisioningPolicy(	DistinguishedName userDN, String parentDN, String policyDN)
   	throws RemoteException, AppProcessingException
   {
		com.ibm.itim.dataservices.model.policy.ProvisioningPolicy provPolicy = null ;
        ProvisioningPolicyEntity provPolicyEntity = null;
        DirectoryObjectEntity parent = null;
        DistinguishedName parentDName = null;
        String accessOperation = SEARCH;
        try {
        	ProvisioningPolicySearch provPolicySearch = new ProvisioningPolicySearch();
        	DistinguishedName dName =  new DistinguishedName(policyDN);
            
        	// Without a parent DN the policy is read first and its own parent becomes the object
        	// of the rights check.
        	if (parentDN == null) {
        		provPolicyEntity = provPolicySearch.lookup(dName);
        		provPolicy = (com.ibm.itim.dataservices.model.policy.ProvisioningPolicy)provPolicyEntity.getDirectoryObject();
				parent = provPolicyEntity.getParent();

        	} else {
            // get the name of organizational container that this policy was added at.
	            parentDName = new DistinguishedName(parentDN);
    	        OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
        		parent = containerSearch.lookup(parentDName);
    	        containerSearch = null;
        		provPolicyEntity = provPolicySearch.lookup(dName);
        		provPolicy = (com.ibm.itim.dataservices.model.policy.ProvisioningPolicy)provPolicyEntity.getDirectoryObject();
        		parent = provPolicyEntity.getParent();
        	}	

            // The custom class is taken from the parent container's tenant, not from any token.
            String customClass = getProvPolicyCustomClass(parent.getDirectoryObject().getTenantDN());

            // The search right is checked after the policy is read, so a denied caller gets
            // OPERATION_NOT_ALLOWED even though the lookup succeeded.
            if( !AccessAuthorityHelper.isClassOperationAllowed(userDN, parent, customClass, accessOperation) ) {
            	logDebug("getProvisioningPolicy",
                "\nOperation :" + accessOperation
                        + "\nuserDN :" + userDN + "on Provisioning Provisioning Policy is not allowed.");
        		throw new AppProcessingException(
        				"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED", new Object[] { accessOperation });
            }   
        	// Both branches above set the entity, so the policy read there is returned.
        	if(provPolicyEntity!=null){
        		return provPolicy;
        	}
        	provPolicyEntity = provPolicySearch.lookup(dName);
        	provPolicy = (com.ibm.itim.dataservices.model.policy.ProvisioningPolicy)provPolicyEntity.getDirectoryObject();
            
            logDebug("getProvisioningPolicy", "In ProvisioningPolicyManagerBean.getProvisioningPolicy(), by user - User DN : "
		      			 	+ userDN + ", on Policy DN : " + policyDN );
            provPolicySearch = null;
            return provPolicy;
                    } catch( ObjectNotFoundException ne ) {
            logErrorAndTraceException( "getProvisioningPolicy", ne,
                "In ProvisioningPolicyManagerBean.getProvisioningPolicy(), by user - User DN : " + userDN
                + " ObjectNotFoundException ");
            throw new AppProcessingException( ne.getMessageId(), ne.getTokens(), ne );
        } catch( ModelIntegrityException ne ) {
            logErrorAndTraceException( "getProvisioningPolicy", ne,
                "In ProvisioningPolicyManagerBean.getProvisioningPolicy(), by user - User DN : " + userDN
                + " ModelIntegrityException ");
                throw new AppProcessingException( ne.getMessageId(), ne.getTokens(), ne );
        } catch( ModelCommunicationException me ) {
            logErrorAndTraceException( "getProvisioningPolicy", me,
                "In ProvisioningPolicyManagerBean.getProvisioningPolicy(), by user - User DN : " + userDN
                + " Naming Exception - Error in  getting the ProvisioningPolicyHome" );
            throw new AppProcessingException( me.getMessageId(), me.getTokens(), me );
        }
    }

	/**
	 * Retrieves all the schema elements (attributes of person account) for the given service profile.
	 * @param serviceProfile  name of the service profile
	 *
	 * @return Collection of account attributes (java.lang.String).
	 *
	 * @throws AppProcessingException  if there is an error finding schema for the ServiceProfile.
 	 */
	private Collection getAllAttributesOfServiceProfile( DistinguishedName userDN, String serviceProfile )
																			throws RemoteException, AppProcessingException 
    {
    	Collection accountAttrNames = null;
    	ModelSchema ms = null;
    	SystemLog.getInstance();
    	
    	try{
            // The tenant is derived from the user DN by the directory layout's naming authority.
            NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
            DistinguishedName tenantDN = namer.getTenantDN(userDN);

            //get profile by name
            ServiceProfile op;  
            ProfileLocator pLocator = new ProfileLocator();
            // The profile is fetched by name within that tenant and cast to ServiceProfile; a
            // profile of another kind fails the cast.
            op = (ServiceProfile)pLocator.getProfileByName(tenantDN, serviceProfile);
            pLocator = null;
            
            //gets the account profile for the service profile
            String accountProfile = op.getAccountProfileName();
            op = null;
            
            // A missing or blank account profile name is reported with ACCOUNT_PROFILE_NOT_FOUND
            // and the service profile name as token. Example: "  " trims to length 0 and is
            // rejected.
            if( accountProfile == null || accountProfile.trim().length() == 0 )
            {
            	throw new AppProcessingException( "com.ibm.itim.apps.ejb.policy.ACCOUNT_PROFILE_NOT_FOUND",new Object[] { serviceProfile });
            }
            ms = new ModelSchema();

            // The result is the attribute list of the account profile's schema class, not of the
            // service profile.
            accountAttrNames = ms.getObjectSchemaAttributes(tenantDN, accountProfile);

            ms = null;
                 	
            return accountAttrNames;
    	}
    	catch(SchemaException ne)
    	{
    	    logErrorAndTraceException( "getAllAttributesOfServiceProfile", ne,null);
    		StandardExceptionParameters sep = new StandardExceptionParameters(ne);
		    throw new AppProcessingException(sep.getMessageId(), sep.getTokens());
    	}
    	 	
    }

    /**
     * Retrieves the mapped password attribute for the given ServiceProfile.
     * @param serviceProfile name of the service profile 
     * @return mapped password attribute for the provided ServiceProfile name, or null if none exists.
     *
     * @throws ApplicationException  if an error occurs.
     */    
    public String getPasswordAttribute(AuthenticationObject signedToken, String serviceProfile)
                                    throws ApplicationException
    {
        String mappedPwdAttr = null;
        PlatformSigner signer = new PlatformSigner();
        signer.verify( signedToken );
        DistinguishedName tenantDN = signedToken.getTenantDN();
        
        //get profile by name
        ServiceProfile op;  
        ProfileLocator pLocator = new ProfileLocator();
        // The lookup is done through the static method; the ProfileLocator instance is not used.
        op = (ServiceProfile)ProfileLocator.getProfileByName(tenantDN, serviceProfile);
        pLocator = null;
        
        // Each step is guarded, so a missing service profile, an empty account profile name or an
        // absent mapping all end in a null result.
        if( op != null )
        {
            //gets the account profile for the service profile
            String accountProfile = op.getAccountProfileName();
            
            if( accountProfile != null && accountProfile.trim().length() > 0 )
            {
                ObjectProfile objProfile = ProfileLocator.getProfileByName( tenantDN, accountProfile );
                
                // Asks the account profile which attribute "erpassword" maps to; the answer is
                // null when no mapping is defined.
                mappedPwdAttr = objProfile.getMappedAttribute( "erpassword" );
            }
        }

    	// Null is logged at debug level only; callers must handle a null return.
    	if( mappedPwdAttr == null )
        {
    	    logDebug( "getMappedPasswordAttrName", "Map Attr for password attr of account of service profile, " +
                                				serviceProfile + " does not exist" );
        }
    	
    	return mappedPwdAttr;
    }

	/**
	 * @param userDName						the userDN of the requester
	 * @param tenantDName					the tenant
	 * @param orgDName                      DN of the organization
	 *
	 * @return								the provisioning policies for the given membership; empty on error
	 */
	private Collection findPoliciesForMembership( DistinguishedName userDName, DistinguishedName tenantDName, 
													DistinguishedName orgDName, Membership membership)
	throws RemoteException
	{
		Collection collection = new Vector();
		SearchResults col = null;
		
		
		try{
            // The search base is [tenant, organization], so policies anywhere under that
            // organization can match.
            CompoundDN compDN = new CompoundDN(tenantDName);
            compDN.append(orgDName);
            
			SearchParameters params = new SearchParameters();
			// Subtree scope includes policies in containers below the organization, not only those
			// directly under it.
			params.setScope(SearchParameters.SUBTREE_SCOPE);
			
			ProvisioningPolicySearch polSearch= new ProvisioningPolicySearch();
			
		    col = polSearch.searchByMembership(compDN, membership,new Boolean(false),new Boolean(false), params);
			
							
			// Null and empty results both give an empty Vector.
			if ((col != null)  && (!col.isEmpty()))
			{
				SearchResultsIterator it = col.iterator();

				while (it.hasNext())
				{
					ProvisioningPolicyEntity entity = (ProvisioningPolicyEntity)it.next();
					collection.add(entity.getDirectoryObject());
				}
			}
		}
		catch(Exception e)
		{
		    logErrorAndTraceException( "findPoliciesForMembership", e,null);
		}
		finally
		{
			// The result set is closed in all cases once it was obtained.
			if( col != null ) col.close();
		}		
		
		return collection;
	}

	/**
	 * Method getAccountProfileName
	 * 
	 * @param tenantDN						the tenant
	 * @param serviceProfile                the serviceProfile associated with the organization
	 * @return 								accountProfile name for the serviceProfile
	 */
	private String getAccountProfileName(DistinguishedName tenantDN, String serviceProfile)
														throws RemoteException, AppProcessingException{

		// Returns the name stored on the service profile, which may be null; nothing here checks
		// that the profile exists.
		String accountProfileName = null;
        //get the profile locator
        ProfileLocator pLocator = new ProfileLocator();

        //get the service profile from the locator
		ServiceProfile sp = (ServiceProfile) pLocator.getProfileByName(tenantDN, serviceProfile);

        //find out the account profiles name
		accountProfileName = sp.getAccountProfileName();
	    return accountProfileName;
    }

    /**
     * Retrieves the List of ComplianceIssues for the activity of the assignment.
     *
     * @return List of objects of type com.ibm.itim.dataservices.model.domain.ComplianceIssue
     * @throws     com.ibm.itim.apps.ApplicationException
     * if a error occurs.
     */
    private List getComplianceIssues( AssignmentEntity  assigEntity )
                                                                        throws ApplicationException
    {

    	try
    	{
            assigEntity.getInputParameters();
            // Despite its name this holds the activity ID, which is the key the alert store is
            // queried by.
            long assignmentId = assigEntity.getActivity().getId();
            
            Collection CAs = ComplianceAlertStore.getInstance().getByActivity( assignmentId );

	    	// The first alert decides which account is read, so every alert of the activity is
	    	// taken to concern that account; an empty alert collection makes next() throw
	    	// NoSuchElementException, which is not caught.
	    	ComplianceAlertRawItem CA =  (ComplianceAlertRawItem)CAs.iterator().next();

	    	DistinguishedName accountDN = CA.getAccountDN();

	    	// get the compliance issues of the account
            AccountSearch acctSearch = new AccountSearch();
            AccountEntity accountEntity = acctSearch.lookup( accountDN );
	    	// All compliance issues of the account are read; the loops below narrow them to those
	    	// named by the alerts.
	    	Collection complianceIssues = accountEntity.getComplianceIssues();

	    	Iterator ite = CAs.iterator();
	    	
	    	// Collects the issue DN of every alert, not only the first, to filter the account's
	    	// issues.
	    	Collection complianceIssueDNs = new Vector();
	    	
	    	while (ite.hasNext()) {	    	     
	    	     complianceIssueDNs.add(((ComplianceAlertRawItem)ite.next()).getIssueDN());
	    	}
	    	
	    	ite =   complianceIssues.iterator();
	    	List assignmentsComplianceIssues = new ArrayList();
	    	
	    	ComplianceIssue complianceIssue = null;
	    	// Keeps only account issues whose DN appears in an alert. Example: account issues A,
	    	// B, C with alerts naming A and C return [A, C] in the account's order.
	    	while (ite.hasNext()) {	    	     
	    	     DirectoryObjectEntity dirObjectEntity = (DirectoryObjectEntity)ite.next();
                 complianceIssue = (ComplianceIssue)dirObjectEntity.getDirectoryObject();
	    	     DistinguishedName complianceIssueDN = complianceIssue.getDistinguishedName();
	    	     
	    	     if( complianceIssueDNs.contains(complianceIssueDN)){
	    	    	 assignmentsComplianceIssues.add(complianceIssue);
	    	     }
	    	}
            return assignmentsComplianceIssues;
    	}
        catch( ModelCommunicationException e )
        {
    		trace.exception( Level.DEBUG_MIN, CLASS_NAME, "getComplianceIssues", e );
            throw new ApplicationException( e.getMessageId(), e.getTokens(), e );
        }		    	 
        catch( com.ibm.itim.dataservices.model.ObjectNotFoundException e )
        {
    		trace.exception( Level.DEBUG_MIN, CLASS_NAME, "getComplianceIssues", e );
            throw new ApplicationException( e.getMessageId(), e.getTokens(), e );
        }		    	 
        catch( WorkflowException e )
        {
    		trace.exception( Level.DEBUG_MIN, CLASS_NAME, "getComplianceIssues", e );
            throw new ApplicationException( e.getMessageId(), e.getTokens(), e );
        }
        catch( EntityFailure e )
        {
    		trace.exception( Level.DEBUG_MIN, CLASS_NAME, "getComplianceIssues", e );
            throw new ApplicationException( e.getMessageId(), e.getTokens(), e );
        }
    
    }
    
    /**
     * @return the com.ibm.itim.dataservices.model.domain.Account of the compliance alerts of the assignment.
     * @throws     com.ibm.itim.apps.ApplicationException if a error occurs.
     */
    private Account getComplianceAccount( AssignmentEntity assigEntity)
                                                                    throws AuthorizationException, ApplicationException
	    {

    	try
    	{
            assigEntity.getInputParameters();
            long assignmentId = assigEntity.getActivity().getId();

            Collection CAs = ComplianceAlertStore.getInstance().getByActivity( assignmentId );

	    	// As in getComplianceIssues, the first alert names the account and at least one alert
	    	// must exist.
	    	ComplianceAlertRawItem CA =  (ComplianceAlertRawItem)CAs.iterator().next();

	    	CA.getAccountDN();
	    	
	    	AccountSearch accountSearch = new AccountSearch();
	    	// The account is looked up by that DN; a missing account becomes an
	    	// ApplicationException through the catch below.
	    	AccountEntity accountEntity = accountSearch.lookup(CA.getAccountDN());
	    	return  (Account)accountEntity.getDirectoryObject(); 
    	}
        catch( ModelCommunicationException e )
        {
    		trace.exception( Level.DEBUG_MIN, CLASS_NAME, "getComplianceAccount", e );
            throw new ApplicationException( e.getMessageId(), e.getTokens(), e );
        }		    	 
        catch( com.ibm.itim.dataservices.model.ObjectNotFoundException e )
        {
    		trace.exception( Level.DEBUG_MIN, CLASS_NAME, "getComplianceAccount", e );
            throw new ApplicationException( e.getMessageId(), e.getTokens(), e );
        }		    	 
        catch( WorkflowException e )
        {
    		trace.exception( Level.DEBUG_MIN, CLASS_NAME, "getComplianceIssues", e );
            throw new ApplicationException( e.getMessageId(), e.getTokens(), e );
        }
        catch( EntityFailure e )
        {
    		trace.exception( Level.DEBUG_MIN, CLASS_NAME, "getComplianceIssues", e );
            throw new ApplicationException( e.getMessageId(), e.getTokens(), e );
        }
		    	
	      		
    }

    /**
     * Both directory failures become AppProcessingException, which the compliance callers rewrap
     * as ApplicationException.
     */
    private SystemUser getSystemUserByDN( DistinguishedName userDN) 
    																		throws AppProcessingException
    { 
    	SystemLog.getInstance();

    	SystemUser systemUser = null;
    	try
    	{                
            SystemUserSearch	systemUserSearch = new SystemUserSearch();
    		SystemUserEntity systemUserEntity = systemUserSearch.lookup(userDN);
            systemUser =  (SystemUser)systemUserEntity.getDirectoryObject();

           return systemUser;
	    } catch( ModelCommunicationException e ) {
			trace.exception( Level.DEBUG_MIN, CLASS_NAME,"getSystemUserByDN", e );
    		throw new AppProcessingException( e.getMessageId(), e.getTokens(), e );
    	} catch( ObjectNotFoundException e ) {
			trace.exception( Level.DEBUG_MIN, CLASS_NAME,"getSystemUserByDN", e );
    		throw new AppProcessingException( e.getMessageId(), e.getTokens(), e );
    	} 
    	    	    		
    }

    /**
     * Maps a system-user DN to the DN of the person that owns it; a user without an owner fails
     * with a NullPointerException on getOwner().
     */
    private DistinguishedName getSystemUserOwner(  DistinguishedName systemUserDN) throws ApplicationException 
    {
    	DistinguishedName personDN = null;
    	SystemUserEntity systemUserEntity = null;
    	try {
    		systemUserEntity = ModelObjectHelper.getSystemUser(systemUserDN);
		    personDN  = systemUserEntity.getOwner().getDistinguishedName();
    		return personDN;
    	} catch( ModelCommunicationException e ) {
			trace.exception( Level.DEBUG_MIN, CLASS_NAME,"getSystemUserOwner", e );
    		throw new ApplicationException( e.getMessageId(), e.getTokens(), e );
    	} catch( ObjectNotFoundException e ) {
			trace.exception( Level.DEBUG_MIN, CLASS_NAME,"getSystemUserOwner", e );
    		throw new ApplicationException( e.getMessageId(), e.getTokens(), e );
    	} catch( ModelIntegrityException e ) {
			trace.exception( Level.DEBUG_MIN, CLASS_NAME,"getSystemUserOwner", e );
    		throw new ApplicationException( e.getMessageId(), e.getTokens(), e );
    	} 
    }
                
    /**
     * Returns true at the first role whose category matches the administrator category and false
     * when none matches, including when the user has no roles.
     */
    private boolean isSystemAdmin(SystemUser user) 
    																				throws AppProcessingException
    {
    	SystemLog.getInstance();

    	try
    	{  		
    		Collection systemRoles = user.getRoles();
    		Iterator ite = systemRoles.iterator();
    		while (ite.hasNext()) {
    			DistinguishedName dn = (DistinguishedName)ite.next();
                SystemRoleSearch systemRoleSearch = new SystemRoleSearch();
               
                // Each role is looked up in turn, so an unreadable role throws even when a later
                // role would have matched.
                SystemRoleEntity systemRoleEntity = systemRoleSearch.lookup(dn);
                SystemRole systemRole = (SystemRole)systemRoleEntity.getDirectoryObject();
                // category 3 marks the administrator role
                if (systemRole.getCategory() == SystemRole.SYSTEMADMIN_CATEGORY) return true;   		
            }
    		return false;
    	} catch( ModelCommunicationException e ) {
			trace.exception( Level.DEBUG_MIN, CLASS_NAME,"isSystemAdmin", e );
    		throw new AppProcessingException( e.getMessageId(), e.getTokens(), e );
    	} catch( ObjectNotFoundException e ) {
			trace.exception( Level.DEBUG_MIN, CLASS_NAME,"isSystemAdmin", e );
    		throw new AppProcessingException( e.getMessageId(), e.getTokens(), e );
    	} 
    }
    
    private boolean isDefaultITIMPolicy(DistinguishedName policyDN)
    {
    	String strPolicyDN = policyDN.getAsString();
    	// Takes the text before the first comma as the RDN. Example: "cn=x,ou=y" gives "cn=x". A
    	// DN without a comma makes indexOf return -1 and substring throw
    	// StringIndexOutOfBoundsException.
    	String policyRDN = strPolicyDN.substring(0,strPolicyDN.indexOf(","));
    	
    	if(policyRDN.equals(DEFAULT_ITIM_POLICY_RDN))    		
    	{
            trace.text(Level.DEBUG_MAX, CLASS_NAME, "isDefaultITIMPolicy", "The policy with DN = " + policyDN + " is Default provisioning policy for ITIM. ");
    		return true;
    	}
    	else
    	{
            trace.text(Level.DEBUG_MAX, CLASS_NAME, "isDefaultITIMPolicy", "The policy with DN = " + policyDN + " is NOT Default provisioning policy for ITIM. ");    		
    		return false;
    	}    	
    }
    
    private long submitToWorkFlow( String userDN, DistinguishedName tenantDName, CompoundDN compDN, com.ibm.itim.dataservices.model.policy.ProvisioningPolicy policy, String action, Date schDate) 
                                                                            throws  AppProcessingException, RemoteException
	{
		long processID = 0;
	    ProcessManagerHome processManagerHome = null;
	    ProcessManager process = null;

	    try
	    {
			// The requester is the user DN re-parsed from its string form, tagged with the type
			// code "U".
			WorkflowRequester requester = new WorkflowRequester( "U", new DistinguishedName( userDN ) );
			
			// The workflow input bundles tenant, compound DN, the policy object and the action
			// name; the action string decides what the process does with the policy.
			PolicyData pData = new PolicyData(tenantDName, compDN, policy, action);
			// schedule the workflow execution
			pData.setScheduleDate(schDate);
			
            // The process manager is obtained through a JNDI home lookup on every call; nothing is
            // cached between submissions.
            processManagerHome = (ProcessManagerHome)EJBFactory.getHome( "wf_ejb.enroleejb.ProcessManagerHome", 
                    ProcessManagerHome.class );
			
			process = processManagerHome.create();
			// The returned ID is what callers audit and return; a failure after this point does
			// not cancel the started process.
			processID = process.createSystemProcess(requester,pData);
			return processID;
	    } catch( NamingException ne ) {
            logErrorAndTraceException( "submitToWorkFlow", ne,
                "In ProvisioningPolicyManagerBean.submitToWorkFlow(), by user - User DN : " + userDN
                + " Naming Exception - Error in  getting the ProcessManagerHome");
	    	StandardExceptionParameters sep = new StandardExceptionParameters( ne );
            throw new AppProcessingException( sep.getMessageId(), sep.getTokens() );
	    } catch( CreateException e ) {
            logErrorAndTraceException( "submitToWorkFlow", e,
                "In ProvisioningManagerBean.submitToWorkFlow() by User - User DN :" + userDN
                + "Create Exception while creating ProcessManager Object");
	    	StandardExceptionParameters sep = new StandardExceptionParameters( e );
	        throw new AppProcessingException( sep.getMessageId(), sep.getTokens() );

	    } catch( WorkflowDefinitionException e ) {
            logErrorAndTraceException( "submitToWorkFlow", e,
                "In ProvisioningManagerBean.submitToWorkFlow() by User - User DN :" + userDN
                + "Create Exception while creating ProcessManager Object");
	        throw new AppProcessingException( e.getMessageId(), e.getTokens(), e );
	    }

    }	        
    
	/**
	 * Saves a draft of the policy.
	 *
	 * @param signedToken                object containing user's credentials.
	 * @param logicalContext             logical context where the draft will be created
	 * @param newProvPolicy              the policy to be saved as draft
	 * @param originalPolicyDN           DN of the policy the draft belongs to, or null
	 * @throws AppProcessingException    if the draft could not be saved.
	 */
	public void saveDraftPolicy(AuthenticationObject signedToken,
                            	CompoundDN logicalContext, 
                            	com.ibm.itim.dataservices.model.policy.ProvisioningPolicy newProvPolicy, DistinguishedName originalPolicyDN )
    throws RemoteException, AppProcessingException, ApplicationException
	{
        // Three cases: a policy already marked as draft is written back in place; a non-draft with
        // an original DN replaces that original's draft; a non-draft without one becomes a new
        // standalone draft.
        try
        {
	        ProvisioningPolicySearch provPolicySearch;
	        PlatformSigner signer = new PlatformSigner();
	        signer.verify(signedToken);

			// The draft is updated through a new entity wrapper, so it must already exist in the
			// directory under its DN.
			if (newProvPolicy.isDraft()){
					ProvisioningPolicyEntity entity = new ProvisioningPolicyEntity(newProvPolicy);
					entity.update();
					auditSaveDraftPolicyEvent(signedToken, entity);
			}	
			else {
					// A non-draft policy is turned into a draft here by setting the draft flag and
					// linking it to its original.
					if (originalPolicyDN !=null){
						provPolicySearch = new ProvisioningPolicySearch();
						ProvisioningPolicyEntity entity = null;
						try{
							// A missing or unreadable original is reported as
							// POLICY_NOT_FOUND_ERROR without the cause.
							entity = provPolicySearch.lookup(originalPolicyDN);
						}
						catch(ObjectNotFoundException e){
							throw new AppProcessingException(ProvisioningPolicyManagerBean.POLICY_NOT_FOUND_ERROR);
						}
						catch(ModelCommunicationException e){
							throw new AppProcessingException(ProvisioningPolicyManagerBean.POLICY_NOT_FOUND_ERROR);
							
						}
						// replace an existing draft of the original policy
						try {
							ProvisioningPolicyEntity draftPolicyEntity = entity.getDraftPolicy();
			                if(draftPolicyEntity!=null) {
			                	com.ibm.itim.dataservices.model.policy.ProvisioningPolicy draftPolicy = (com.ibm.itim.dataservices.model.policy.ProvisioningPolicy) draftPolicyEntity.getDirectoryObject();
				                // The old draft is removed before the new one is created, which
				                // keeps at most one draft per original; if creation then fails,
				                // the old draft is already gone.
				                draftPolicyEntity.remove();
								// The link to the original and the draft flag are set on the
								// caller's object before creation, so the caller's object is
								// changed too.
								newProvPolicy.setOriginalPolicyDN(originalPolicyDN);
								newProvPolicy.setAsDraft(true); 
				        		ProvisioningPolicyEntity polEntity = (new ProvisioningPolicyFactory()).create(logicalContext, newProvPolicy);
				        		auditSaveDraftPolicyEvent(signedToken, polEntity);
			                }
			                else {
			    				newProvPolicy.setOriginalPolicyDN(originalPolicyDN);
			    				newProvPolicy.setAsDraft(true); 
			            		ProvisioningPolicyEntity polEntity = (new ProvisioningPolicyFactory()).create(logicalContext, newProvPolicy);
			            		auditSaveDraftPolicyEvent(signedToken, polEntity);
			                }
			            } catch(ModelIntegrityException e) {				               
			            	logErrorAndTraceException( "saveDraftPolicy", e, null);
			            	throw new AppProcessingException(ProvisioningPolicyManagerBean.SAVE_POLICY_ERROR, e);
			            } catch(ModelRemoveException e) {
			            	logErrorAndTraceException( "saveDraftPolicy", e, null);
			            	throw new AppProcessingException(ProvisioningPolicyManagerBean.SAVE_POLICY_ERROR, e);
			            }
					}
					else{
						// Without an original the draft is created under logicalContext with no
						// link.
						newProvPolicy.setAsDraft(true); 
		        		ProvisioningPolicyEntity polEntity = (new ProvisioningPolicyFactory()).create(logicalContext, newProvPolicy);
		        		auditSaveDraftPolicyEvent(signedToken, polEntity);
					}
				}
				
        }
        catch (ModelCreationException e) {
        	logErrorAndTraceException( "saveDraftPolicy", e, null);
            throw new AppProcessingException(ProvisioningPolicyManagerBean.SAVE_POLICY_ERROR, e);
            
        } catch (ModelCommunicationException e) {
        	logErrorAndTraceException( "saveDraftPolicy", e, null);
            throw new AppProcessingException(ProvisioningPolicyManagerBean.DIRECTORY_SERVER_CONNECT_ERROR, e);
        	
        } catch (ObjectNotFoundException e) {
        	logErrorAndTraceException( "saveDraftPolicy", e, null);
            throw new AppProcessingException(ProvisioningPolicyManagerBean.POLICY_NOT_FOUND_ERROR, e);
        }
    }
    
	private void auditSaveDraftPolicyEvent(AuthenticationObject signedToken, ProvisioningPolicyEntity policyEntity) {
        String event = null;
        String policyName = null;
    	try {
        	// The name is read from the stored entity, and the parent is read from the entity too,
        	// so the record reflects where the draft was actually created.
        	policyName = policyEntity.getDirectoryObject().getName();
	    	if(AuditLog.isEventAuditable("PolicyManagement","ProvisioningPolicy","SaveAsDraft")){
		        DirectoryObjectEntity parent = policyEntity.getParent();
		        PolicyMgmtEventInfo policyEventInfo = new PolicyMgmtEventInfo();
		        policyEventInfo.saveDraftPolicyEventInfo(
						        		policyEntity.getDirectoryObject().getName(), 
						                policyEntity.getDistinguishedName().toString(), 
						                signedToken.getUserId(),
						        		signedToken.getUserDN().toString(),
						        		parent.getDirectoryObject().getName(),
						        		parent.getDistinguishedName().toString());
		        AuditLog auditLog = AuditLog.getInstance();
		        auditLog.auditEvent(policyEventInfo);
	    	}    
        }
        // the audit failed but the draft was saved successfully, so just log any errors
        catch (Exception e) {
            trace.exception(Level.DEBUG_MIN, CLASS_NAME, "auditSaveDraftPolicyEvent", e);

            event = "SaveAsDraft ProvisioningPolicy";
            String [] params = { event, "PolicyManagement", policyName };
            messageLogger.logError(
                this,
                "auditSaveDraftPolicyEvent",
                "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
                params);
        }    	
		
	}
    
	/**
	 * Commits a draft of the policy.
	 *
	 * @param signedToken                object containing user's credentials.
	 * @param containerDName             parent container of the policy
	 * @param newProvPolicy              the draft policy to be committed
	 * @throws AppProcessingException    if the policy could not be committed or the user is not authorized.
	 */
	public void commitDraftPolicy(AuthenticationObject signedToken,
                            	DistinguishedName containerDName,  
                            	com.ibm.itim.dataservices.model.policy.ProvisioningPolicy newProvPolicy, Date schDate)
    throws RemoteException, AppProcessingException, ApplicationException {
		
		PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        DistinguishedName tenantDName = signedToken.getTenantDN();
        // The DN string is used only in the not-found log message; the policy must carry a DN or
        // this line throws.
        String policyDN = newProvPolicy.getDistinguishedName().getAsString();
        CompoundDN compDN = new CompoundDN(tenantDName);
		
        try
        {
	        String customClass = getProvPolicyCustomClass(tenantDName);
	        OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
	        DirectoryObjectEntity parent = containerSearch.lookup(containerDName);
	        DistinguishedName contParentDName = parent.getParentDN(); 
	    	// Same depth rule as deletePolicy: under the tenant the result is [tenant, container];
	    	// otherwise the container's immediate parent is appended before it.
	    	if (contParentDName.equals(tenantDName)){
	    		compDN.append(containerDName);
	    	}
	    	else{
	    		compDN.append(contParentDName);
	    		compDN.append(containerDName);
	    	}
	
	    	containerSearch = null;
	
			// A draft without an original DN is committed as a new policy and checked for "Add"; a
			// draft with one is committed as a change and checked for "Modify".
			if (newProvPolicy.getOriginalPolicyDN()==null){
		        if( !AccessAuthorityHelper.isClassOperationAllowed(userDN, parent, customClass, "Add") )
		        {
		            throw new AppProcessingException(
		                    "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED", new Object[] { "Add" });
		        }
				long n= submitToWorkFlow(userDN.toString(), tenantDName, compDN,  newProvPolicy, "Add", schDate);
	            // A first commit is audited as an ordinary add event with the container as parent.
	            auditAddPolicyEvent(signedToken, newProvPolicy, parent, n);
			}
			else{
		        if( !AccessAuthorityHelper.isClassOperationAllowed(userDN, parent, customClass, "Modify") )
		        {
		            throw new AppProcessingException(
		                    "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED", new Object[] { "Modify" });
		        }
				long n= submitToWorkFlow(userDN.toString(), tenantDName, compDN,  newProvPolicy, "Modify", schDate);
	            // A commit of a change is audited as a commit-draft event, which looks up the
	            // policy's parent itself.
	            auditCommitDraftEvent(signedToken, newProvPolicy, n);
			}
        } catch( RemoteException e ) {
            logErrorAndTraceException( "commitDraftPolicy", e,
                "In ProvisioningPolicyManagerBean.commitDraftPolicy(), by user - User DN : " + userDN.getAsString()
                + " Remote Exception - Error in  submitToWorkFlow() in getting processManagerBean ");
            throw new AppProcessingException("com.ibm.itim.apps.ejb.organization.PROCESSMANAGER_CREATION_ERROR");
        }  catch( ModelIntegrityException e ) {
            logErrorAndTraceException( "commitDraftPolicy", e,
                "In ProvisioningPolicyManagerBean.commitDraftPolicy(), by user - User DN : " + userDN.getAsString()
                + " ModelIntegrity Exception - Error in  getting the container parent ");
            throw new AppProcessingException( e.getMessageId(), e.getTokens(), e );
        } catch( ModelCommunicationException me ) {
            logErrorAndTraceException( "commitDraftPolicy", me,
                "In ProvisioningPolicyManagerBean.commitDraftPolicy(), by user - User DN : " + userDN.getAsString()
                + " Naming Exception - Error in  getting the ProvisioningPolicyHome");
            throw new AppProcessingException( me.getMessageId(), me.getTokens(), me );
        } catch( ObjectNotFoundException oe ) {
            logErrorAndTraceException( "commitDraftPolicy", oe,
                "In ProvisioningPolicyManagerBean.commitDraftPolicy(), by user - User DN : " + userDN.getAsString()
                + " Finder Exception - Policy Not Found, PolicyDN : " + policyDN );
            throw new AppProcessingException(oe.getMessageId(), oe.getTokens(), oe);
        }    		
		
    }
    
	/**
	 * Audits the event of commiting a draft policy
	 *
	 * @param signedToken                object containing user's credentials.
	 */
	private void auditCommitDraftEvent(AuthenticationObject signedToken, com.ibm.itim.dataservices.model.policy.ProvisioningPolicy policy, long pid) {
        String event = null;
        String policyName = null;
        
    	// The parent is found by looking the policy up by its DN; if that lookup fails the catch
    	// logs the audit error and the commit stands.
    	try {
        	policyName = policy.getName();
	    	if(AuditLog.isEventAuditable("PolicyManagement","ProvisioningPolicy","CommitDraft")){
		        ProvisioningPolicySearch polSearch= new ProvisioningPolicySearch();
		        ProvisioningPolicyEntity entity = polSearch.lookup(policy.getDistinguishedName());
		        DirectoryObjectEntity parent = entity.getParent();
		        PolicyMgmtEventInfo policyEventInfo = new PolicyMgmtEventInfo();
		        policyEventInfo.commitDraftPolicyEventInfo(
		        				policy.getName(),
		        				policy.getDistinguishedName().toString(), 
						        new Long(pid), 
						        signedToken.getUserId(),
		        				signedToken.getUserDN().toString(),
		        				parent.getDirectoryObject().getName(),
		        				parent.getDistinguishedName().toString());
		        AuditLog auditLog = AuditLog.getInstance();
		        auditLog.auditEvent(policyEventInfo);
	    	}    
        }
        // the audit failed but the policy was committed successfully, so just log any errors
        catch (Exception e) {
            trace.exception(Level.DEBUG_MIN, CLASS_NAME, "auditCommitDraftEvent", e);
    		event = "CommitDraft ProvisioningPolicy";
            String [] params = { event, "PolicyManagement", policyName };
            messageLogger.logError(
                this,
                "auditCommitDraftEvent",
                "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
                params);
        }    	
    }
    
	/**
	 * Remove a draft policy.
	 *
	 * @param signedToken                object containing user's credentials.
	 * @param logicalContext             logical context of the policy to remove
	 * @param policyDN                   the policy distinguished name to be removed
	 * @throws AppProcessingException    if the policy could not be removed.
	 */
	public void removeDraftPolicy(AuthenticationObject signedToken, 
                           	CompoundDN logicalContext, DistinguishedName policyDN)
														throws RemoteException, AppProcessingException, ApplicationException {
		PlatformSigner signer = new PlatformSigner();
        signer.verify(signedToken);

		ProvisioningPolicySearch policySearch = new ProvisioningPolicySearch();
        
        try {
        	ProvisioningPolicyEntity entity = policySearch.lookup(policyDN);
        	com.ibm.itim.dataservices.model.policy.ProvisioningPolicy policy = 
        		(com.ibm.itim.dataservices.model.policy.ProvisioningPolicy) entity.getDirectoryObject();
        	// Only drafts may be removed here; a live policy is refused with REMOVE_POLICY_ERROR
        	// before anything is deleted.
        	if (policy == null || !policy.isDraft()) {
        		logDebug("removeDraftPolicy", "Policy is not a draft, PolicyDN : "
        				+ (policyDN != null ? policyDN.getAsString() : null));
        		throw new AppProcessingException(ProvisioningPolicyManagerBean.REMOVE_POLICY_ERROR);
        	}
			// Removal is immediate, without workflow and without an audit record.
			entity.remove();		
        } catch (ModelCommunicationException e) {
        	logErrorAndTraceException( "removeDraftPolicy", e, null);
            throw new AppProcessingException(ProvisioningPolicyManagerBean.DIRECTORY_SERVER_CONNECT_ERROR);
        } catch (ObjectNotFoundException e) {
        	logErrorAndTraceException( "removeDraftPolicy", e, null);
            throw new AppProcessingException(ProvisioningPolicyManagerBean.POLICY_NOT_FOUND_ERROR);
        } catch (ModelRemoveException e) {
        	logErrorAndTraceException( "removeDraftPolicy", e, null);
            throw new AppProcessingException(ProvisioningPolicyManagerBean.REMOVE_POLICY_ERROR);
        }
        
		
		
	}
    
	/**
	 * Enforces an entire policy.
	 *
	 * @param signedToken                object containing user's credentials.
	 * @param logicalContext             logical context of the policy
	 * @param newProvPolicy              the policy to be enforced
	 * @throws AppProcessingException    if the policy could not be submitted.
	 */
	public void enforceEntirePolicy(AuthenticationObject signedToken,
                            	    CompoundDN logicalContext,  
                            	    com.ibm.itim.dataservices.model.policy.ProvisioningPolicy newProvPolicy, Date schDate)
    							throws RemoteException, AppProcessingException, ApplicationException
	{
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        DistinguishedName tenantDN = signedToken.getTenantDN();
		// The compound DN is the token's tenant followed by every entry of logicalContext in
		// order. Example: [org, bu] gives [tenant, org, bu].
		CompoundDN compoundDN = new CompoundDN(tenantDN);
		for(int i=0; i<logicalContext.size(); i++){
			compoundDN.append(logicalContext.get(i));
		}
		
		// Enforcement is submitted as the "Enforce" action at the given schedule date, then
		// audited with the process ID.
		long n = submitToWorkFlow(userDN.toString(), tenantDN, compoundDN,  newProvPolicy, "Enforce", schDate);
        auditEnforceEntirePolicyEvent(signedToken, newProvPolicy, n);
	}
	
	/**
	 * Audits the event of enforcing an entire policy
	 *
	 * @param signedToken                object containing user's credentials.
	 */
	private void auditEnforceEntirePolicyEvent(AuthenticationObject signedToken, com.ibm.itim.dataservices.model.policy.ProvisioningPolicy policy, long pid) {
	 	
        String event = null;
        String policyName = null;
        
        // The enforcement record includes whether the policy is a draft; the parent comes from a
        // fresh lookup of the policy by DN.
        try {
        	policyName = policy.getName();
	    	if(AuditLog.isEventAuditable("PolicyManagement","ProvisioningPolicy","EnforceEntirePolicy")){
		        ProvisioningPolicySearch polSearch= new ProvisioningPolicySearch();
		        ProvisioningPolicyEntity policyEntity = polSearch.lookup(policy.getDistinguishedName());
		        DirectoryObjectEntity parent = policyEntity.getParent();
		        PolicyMgmtEventInfo policyEventInfo = new PolicyMgmtEventInfo();
		        policyEventInfo.enforceEntirePolicyEventInfo(
				       	 				policy.getName(), 
				       	 				policy.getDistinguishedName().toString(), 
						                policy.isDraft(), 
						                new Long(pid), 
						                signedToken.getUserId(),
		        						signedToken.getUserDN().toString(),
		        						parent.getDirectoryObject().getName(),
		        						parent.getDistinguishedName().toString());
		        AuditLog auditLog = AuditLog.getInstance();
		        auditLog.auditEvent(policyEventInfo);
	    	}    
        }
        // the audit failed but the policy was submitted successfully, so just log any errors
        catch (Exception e) {
            trace.exception(Level.DEBUG_MIN, CLASS_NAME, "auditEnforceEntirePolicyEvent", e);
    		event = "EnforceEntirePolicy ProvisioningPolicy";
            String [] params = { event, "PolicyManagement", policyName };
            messageLogger.logError(
                this,
                "auditEnforceEntirePolicyEvent",
                "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
                params);
        }    	
		
	}
    
	/**
	 * Enforces an entire policy immediately.
	 *
	 * @param signedToken                object containing user's credentials.
	 * @param logicalContext             logical context of the policy
	 * @param newProvPolicy              the policy to be enforced
	 * @throws AppProcessingException    if the policy could not be submitted.
	 */
	public void saveAndEnforceEntirePolicy(AuthenticationObject signedToken,
                            	CompoundDN logicalContext,  
                            	com.ibm.itim.dataservices.model.policy.ProvisioningPolicy newProvPolicy)
    throws RemoteException, AppProcessingException, ApplicationException
	{
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        DistinguishedName tenantDN = signedToken.getTenantDN();
		CompoundDN compoundDN = new CompoundDN(tenantDN);
		for(int i=0; i<logicalContext.size(); i++){
			compoundDN.append(logicalContext.get(i));
		}
		// Same as enforceEntirePolicy but scheduled at the current time; the process ID is
		// discarded and no audit record is written.
		submitToWorkFlow(userDN.toString(), tenantDN, compoundDN,  newProvPolicy, "Enforce", new Date());
	}
	
	/**
	 * Checks whether a draft exists for the given policy; false if the policy cannot be read.
	 */
	public boolean hasDraft(AuthenticationObject signedToken, com.ibm.itim.dataservices.model.policy.ProvisioningPolicy provPolicy)
    throws RemoteException, AppProcessingException, ApplicationException{
		PlatformSigner signer = new PlatformSigner();
        signer.verify(signedToken);

		ProvisioningPolicySearch provPolicySearch = new ProvisioningPolicySearch();
		// Lookup failures are traced and turn into a false result, so "no draft" and "policy
		// unreadable" look the same to callers.
		try {
			ProvisioningPolicyEntity entity = provPolicySearch.lookup(provPolicy.getDistinguishedName());
			return entity.doesDraftExist();
		} catch (ObjectNotFoundException e) {
			traceException( "hasDraft", e, ProvisioningPolicyManagerBean.POLICY_NOT_FOUND_ERROR );
		} catch (ModelCommunicationException e) {
			traceException( "hasDraft", e, ProvisioningPolicyManagerBean.POLICY_NOT_FOUND_ERROR );
		} catch (ModelIntegrityException e) {
			traceException( "hasDraft", e, ProvisioningPolicyManagerBean.POLICY_NOT_FOUND_ERROR );
		}
		return false;
	}
	
	
	public boolean isAssociatedDraftsIncluded(AuthenticationObject signedToken, Collection policyDNs) throws RemoteException, AppProcessingException, ApplicationException{
		PlatformSigner signer = new PlatformSigner();
        signer.verify(signedToken);
		// every non-draft policy with a draft must have its draft in the collection too
		try {
			// The collection must hold DN strings; drafts in it are skipped and only non-drafts
			// are checked for a draft partner. Example: ["A", "A-draft"] returns true, while ["A"]
			// where A has a draft returns false. An empty collection returns true.
			ProvisioningPolicySearch provPolicySearch = new ProvisioningPolicySearch();
			Iterator itr = policyDNs.iterator();

	        while (itr.hasNext()) {
	    		String dn = (String) itr.next();
	            ProvisioningPolicyEntity entity = provPolicySearch.lookup(new DistinguishedName(dn));
	            if(!((com.ibm.itim.dataservices.model.policy.ProvisioningPolicy) entity.getDirectoryObject()).isDraft()) {
		            if(entity.getDraftPolicy()!=null) {
		            	com.ibm.itim.dataservices.model.policy.ProvisioningPolicy draft = 
		            		((com.ibm.itim.dataservices.model.policy.ProvisioningPolicy) entity.getDraftPolicy()
		       			 	.getDirectoryObject());
		            	// The draft's DN is matched with contains on its string form, so the
		            	// caller must supply DNs in the same string form.
		            	if(draft!=null && !policyDNs.contains(draft.getDistinguishedName().getAsString())) return false;
		            }
	            }
	        }
	        
		} catch (ObjectNotFoundException e) {
			// Any lookup failure counts as not included.
			traceException( "hasDraft", e, ProvisioningPolicyManagerBean.POLICY_NOT_FOUND_ERROR );
			return false;
		} catch (ModelCommunicationException e) {
			traceException( "hasDraft", e, ProvisioningPolicyManagerBean.POLICY_NOT_FOUND_ERROR );
			return false;
		} catch (ModelIntegrityException e) {
			traceException( "hasDraft", e, ProvisioningPolicyManagerBean.POLICY_NOT_FOUND_ERROR );
			return false;
		}
        return true;
	}
	
	/**
	 * Checks whether the given policy equals the original policy; false if there is no original policy.
	 */
	public boolean isDraftSameAsOriginal(AuthenticationObject signedToken, com.ibm.itim.dataservices.model.policy.ProvisioningPolicy newProvPolicy, DistinguishedName originalPolicyDN)
    throws RemoteException, AppProcessingException, ApplicationException{
		PlatformSigner signer = new PlatformSigner();
        signer.verify(signedToken);

		ProvisioningPolicySearch provPolicySearch = new ProvisioningPolicySearch();
		ProvisioningPolicyEntity entity = null;
		// A null original DN, or an original that cannot be read, both give false.
		if(originalPolicyDN==null){
			return false;
		}
		else{
			try {
				entity = provPolicySearch.lookup(originalPolicyDN);
			} catch (ObjectNotFoundException e) {
				traceException( "isDraftSameAsOriginal", e, ProvisioningPolicyManagerBean.POLICY_NOT_FOUND_ERROR );
				return false;
			} catch (ModelCommunicationException e) {
				traceException( "isDraftSameAsOriginal", e, ProvisioningPolicyManagerBean.POLICY_NOT_FOUND_ERROR );
				return false;
			}
			com.ibm.itim.dataservices.model.policy.ProvisioningPolicy originalPolicy = (com.ibm.itim.dataservices.model.policy.ProvisioningPolicy) entity.getDirectoryObject();
			// The comparison relies entirely on the model class's equals method.
			return newProvPolicy.equals(originalPolicy);
		}
	}
	
    private String getProvPolicyCustomClass(DistinguishedName tenantDName){
    	
        // Only the first profile in the category's collection is used; with several, iteration
        // order decides. With none the result is "", which callers still pass to the rights check.
        Collection col = ProfileLocator.getProfileByCategory(tenantDName, "ProvisioningPolicy");
        Iterator it = col.iterator();
        if (it.hasNext()){
        	ObjectProfile objProfile = (ObjectProfile) it.next();
        	String customClass = objProfile.getCustomClass();
        	return customClass; 
        }
        else{
        	return "";
        }
    }
	   
	/**
	 * function for logging Error type of logs.
	 * Code can be switched over to another logger with this function.
	 * @param methodName
	 * @param e
	 */
	private void logError(final String methodName, final Exception e)  {
        // Delegates to StandardExceptionParameters.logException under this class's name.
        StandardExceptionParameters.logException(CLASS_NAME, methodName, e);
    }

    private void logWarn(final String methodName, final Exception e)  {
    	// Logs the exception's message ID and tokens as a warning rather than an error.
    	final SystemLog messageLogger = SystemLog.getInstance();
    	final StandardExceptionParameters sep = new StandardExceptionParameters( e );
        messageLogger.logWarning(CLASS_NAME, methodName, sep.getMessageId(), sep.getTokens());
    }

	/**
	 * Generic function to trace
	 * @param functionToTrace
	 * @param e
	 * @param errorMsg
	 */
	private void traceException(final String functionToTrace, final Exception e, final String errorMsg){
		// The trace logger is fetched on each call; errorMsg may be null, and several callers pass
		// null.
		final PDLogger traceLogger = JLogUtil.getTraceLogger( CLASS_NAME );
        traceLogger.exception( 
    		Level.DEBUG_MIN,
    		CLASS_NAME,
    		functionToTrace,
    		e,
    		errorMsg);
	}
	
	private void logErrorAndTraceException(final String methodName, final Exception e, final String msgToTrace) {
		// Tracing comes first so the stack trace is kept even if message logging fails; msgToTrace
		// appears only in the trace.
		traceException( methodName, e, msgToTrace );		
		logError( methodName, e );
	}

	private void logWarnAndTraceException(final String methodName, final Exception e, final String msgToTrace) {
		// Same order as logErrorAndTraceException, but the message-log entry is a warning.
		traceException( methodName, e, msgToTrace );		
		logWarn( methodName, e );
	}

	private void logDebug(final String methodName, final String message) {
        final PDLogger traceLogger = JLogUtil.getTraceLogger( CLASS_NAME );
		// Callers build the message string before calling, so the level check only saves the
		// write, not the string building.
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, methodName, message);
	}
}
