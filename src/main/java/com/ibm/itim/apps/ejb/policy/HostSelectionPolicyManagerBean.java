/*
 * Manages host selection policies for authenticated callers through a stateless session bean. Each
 * public method first verifies the caller's signed token, then passes the verified user DN to a
 * private method. Add, modify and delete work the same way. They build a compound DN from tenant,
 * organization and optional business unit, look up the parent container, and check class-level
 * access using the custom class from the tenant's HostSelectionPolicy profile. They then start a
 * workflow system process and audit it. Read helpers look up policies, find governing policies,
 * detect service-type conflicts, count service moves that fail, and compute attribute rights.
 * Failures are logged, then either rethrown as AppProcessingException or turned into null, false
 * or an empty result.
 */
package com.ibm.itim.apps.ejb.policy;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.formViewer.FormSecurityHelper;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.util.AccessAuthorityHelper;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.PolicyMgmtEventInfo;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicy;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicyEntity;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicySearch;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.policy.HostSelectionPolicyAdd;
import com.ibm.itim.policy.HostSelectionPolicyAuthority;
import com.ibm.itim.policy.HostSelectionPolicyChangeInterface;
import com.ibm.itim.policy.HostSelectionPolicyEvaluationError;
import com.ibm.itim.policy.HostSelectionPolicyModify;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.policy.PolicyNotFoundException;
import com.ibm.itim.policy.ServiceMove;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.model.type.HostSelectionPolicyData;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds no per-call state: apart from the loggers, the fields are constants, so each call depends
 * only on its arguments and the directory.
 */
public class HostSelectionPolicyManagerBean extends com.ibm.itim.common.ejb.StatelessSessionBeanBase
{
	/**
	 * Component name passed to every trace and message log call so entries can be attributed to
	 * this bean.
	 */
	private final static String CLASS_NAME = com.ibm.itim.apps.ejb.policy.HostSelectionPolicyManagerBean.class.getName();
	/**
	 * Shared trace logger used by the audit methods; the other log helpers fetch their own trace
	 * logger by CLASS_NAME.
	 */
	private static PDLogger traceLogger = JLogUtil.getTraceLogger(com.ibm.itim.apps.ejb.policy.HostSelectionPolicyManagerBean.class);

	/**
	 * Message logger used to report audit failures; logInfo obtains its own SystemLog instance
	 * instead.
	 */
	private SystemLog messageLogger = SystemLog.getInstance();
	/**
	 * Operation names serve as workflow actions and as access-authority operations; ADD also tells
	 * submitToWorkFlow to send no policy DN.
	 */
	private static final String READ = "read";
	private static final String ADD = "add";
	private static final String MODIFY = "modify";
	private static final String REMOVE = "remove";
	private static final String SEARCH = "search";
	/**
	 * Verifies the token to get the caller's DN, then delegates; anything verify throws propagates
	 * to the caller.
	 */
	public boolean isOperationAllowed(AuthenticationObject signedToken, String parent_dn, String operation) throws RemoteException, ApplicationException{
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify(signedToken);
		
		return isOperationAllowed(userDN, parent_dn, operation);
	}
	
    /**
     * Submits the addition of a new Host Selection Policy to the workflow.
     */
	public void addHostPolicy(AuthenticationObject signedToken, String org_dn, String bu_dn, HostSelectionPolicy newHostPolicy, java.util.Date schDate ) throws RemoteException, com.ibm.itim.apps.AuthorizationException, AppProcessingException, ApplicationException {
			PlatformSigner signer = new PlatformSigner();
			DistinguishedName userDN = signer.verify(signedToken);
			// Tenant comes from the token, not from the container, so the compound DN and custom
			// class follow the caller's tenant.
			DistinguishedName tenantDName = signedToken.getTenantDN();
    		DirectoryObjectEntity parent = null;
    		DistinguishedName parentDName = null;
    		String wfOperation = ADD;
    		// Compound DN is tenant + organization [+ business unit]; the parent is the business
    		// unit when bu_dn is non-empty, otherwise the organization. Example: bu_dn "ou=b"
    		// gives compDN tenant/org/ou=b with parent ou=b; a null bu_dn gives tenant/org with
    		// parent org.
    		DistinguishedName orgDName = new DistinguishedName(org_dn);
    		CompoundDN compDN = new CompoundDN(tenantDName);
    		compDN.append(orgDName);
    		if (bu_dn != null && !bu_dn.equals("")) {
    			DistinguishedName buDName = new DistinguishedName(bu_dn);
    			compDN.append(buDName);
    			parentDName = buDName;
    		} else
          		parentDName = orgDName;
    		
    		try {
    	        OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
                // A missing parent container raises ObjectNotFoundException, which is rethrown
                // below as AppProcessingException keeping its message ID, tokens and cause.
                parent = containerSearch.lookup(parentDName);
				String customClass = getCustomClass(tenantDName);
				String accessOperation = ADD;
				containerSearch = null;
                // Authorization is checked at class level on the parent container, since the new
                // policy has no entry of its own yet.
                if ( !com.ibm.itim.apps.util.AccessAuthorityHelper.isClassOperationAllowed(userDN, parent, customClass, accessOperation)) {
                	logDebug("addHostPolicy", "\nOperation : " + wfOperation + "\nuserDN : " + userDN + " on Provisioning Policy ");
                    throw new AppProcessingException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED", new Object[]{wfOperation});
                }
                // The workflow process ID identifies this request in the audit record.
                long i = submitToWorkFlow(userDN.toString(), tenantDName, compDN, newHostPolicy, wfOperation, schDate);
                // Auditing runs only after the submission succeeds and swallows its own failures,
                // so an audit problem never undoes or hides a submitted request.
                auditAddPolicyEvent(signedToken, newHostPolicy, parent, i);
                
                logDebug("addHostPolicy", "In HostSelectionPolicyManagerBean.addHostPolicy(), by user - User DN : " + userDN + " Successfully Submitted to WorkFlow - WorkFlow ID : " + i);
    	} catch (ModelCommunicationException me) {
    	  logErrorAndTraceException("addHostPolicy", me, "In HostSelectionPolicyManagerBean.addHostPolicy(), by user - User DN : " + userDN + " Naming Exception - Error in  getting the ProvisioningPolicyHome ");
          throw new AppProcessingException( me.getMessageId(), me.getTokens(), me );
        } catch (ObjectNotFoundException oe) {
        	logErrorAndTraceException("addHostPolicy", oe, "In HostSelectionPolicyManagerBean.addHostPolicy(), by user - User DN : " + userDN + " Finder Exception - Parent container Not Found, ParentDN : " + parentDName.getAsString());
            throw new AppProcessingException( oe.getMessageId(), oe.getTokens(), oe );
        }
    }
	
    /**
     * Audit the add host selection policy event.
     */
    private void auditAddPolicyEvent (AuthenticationObject signedToken, HostSelectionPolicy policy, DirectoryObjectEntity parent, long pid) {
    	String policyName = null;
    	
    	try {
    		// Read before the auditable check so the catch block can name the policy in the error
    		// message; it stays null if getName itself throws.
    		policyName = policy.getName();
			if (AuditLog.isEventAuditable("PolicyManagement", "HostSelectionPolicy", "Add")) {
	    		PolicyMgmtEventInfo policyEventInfo = new PolicyMgmtEventInfo();
	    		// The record carries policy name, boxed process ID, requester ID and DN, and the
	    		// parent container's name and DN.
	    		policyEventInfo.addHostSelectionPolicyEventInfo(policy.getName(), new Long(pid), signedToken.getUserId(), signedToken.getUserDN().toString(), parent.getDirectoryObject().getName(), parent.getDistinguishedName().toString() );
	    		AuditLog auditLog = AuditLog.getInstance();
	    		auditLog.auditEvent(policyEventInfo);
			}   
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, "auditAddPolicyEvent", e);
            String event = "Add HostSelectionPolicy";
            String[] params = new String[] { event, "PolicyManagement", policyName };
            messageLogger.logError(this, "auditAddPolicyEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
		} 
    }
    /**
     * Submits the modification of a Host Selection Policy to the workflow.
     */
	public void modifyHostPolicy(AuthenticationObject signedToken, String orgDN, String buDN, HostSelectionPolicy modHostPolicy, java.util.Date schDate ) throws RemoteException, com.ibm.itim.apps.AuthorizationException, AppProcessingException, ApplicationException {
			// Follows the same path as addHostPolicy, except that the audit record also names the
			// existing policy.
			PlatformSigner signer = new PlatformSigner();
			DistinguishedName userDN = signer.verify(signedToken);
			String wfOperation = MODIFY;
			String accessOperation = MODIFY;
			DistinguishedName tenantDName =  signedToken.getTenantDN();
			// Read before the try block for logging, so modHostPolicy must already carry a
			// distinguished name or this call fails before any check.
			String policyDN = modHostPolicy.getDistinguishedName().getAsString();
    		DirectoryObjectEntity parent = null;
    		DistinguishedName parentDName = null;
    		DistinguishedName orgDName = new DistinguishedName(orgDN);
    		CompoundDN compDN = new CompoundDN(tenantDName);
    		compDN.append(orgDName);
    		if (buDN != null && !buDN.equals("")) {
    			DistinguishedName buDName = new DistinguishedName(buDN);
    			compDN.append(buDName);
    			parentDName = buDName;
    		} else
          		parentDName = orgDName;
    		
    		try {
    			String customClass = getCustomClass(tenantDName);
    			OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
                parent = containerSearch.lookup(parentDName);
				containerSearch = null;
                // As for add, the check runs against the container named by orgDN/buDN rather than
                // the policy's own parent entry.
                if ( !com.ibm.itim.apps.util.AccessAuthorityHelper.isClassOperationAllowed(userDN, parent, customClass, accessOperation)) {
                    logDebug("modifyHostPolicy", "\nOperation :" + wfOperation + "\nuserDN :" + userDN + "on Provisioning Policy");
                    throw new AppProcessingException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED", new Object[]{wfOperation});
                } 
                // The modified policy travels whole in the workflow data together with its DN,
                // which submitToWorkFlow keeps because the action is not ADD.
                long i = submitToWorkFlow(userDN.toString(), tenantDName, compDN, modHostPolicy, wfOperation, schDate);
                auditModifyPolicyEvent(signedToken, modHostPolicy, parent, i);
    			logDebug("modifyHostPolicy", "In HostSelectionPolicyManagerBean.modifyHostPolicy, by user - User DN : " +  userDN + ", on PolicyDN : " + policyDN + " Successfully Submitted to WorkFlow - WorkFlow ID : " + i);
    	} catch (ModelCommunicationException me) {
        	logErrorAndTraceException("modifyHostPolicy", me, "In HostSelectionPolicyManagerBean.modifyHostPolicy(), by user - User DN : " +  userDN + " Naming Exception - Error in  getting the ProvisioningPolicyHome");
            throw new AppProcessingException( me.getMessageId(), me.getTokens(), me );
        } catch (ObjectNotFoundException oe) {
        	logErrorAndTraceException("modifyHostPolicy", oe, "In HostSelectionPolicyManagerBean.modifyHostPolicy(), by user - User DN : " +  userDN + " Finder Exception - Policy Not Found, PolicyDN : " + policyDN);
            throw new AppProcessingException( oe.getMessageId(), oe.getTokens(), oe );
        }
    }
    /**
     * Audit modify Host Selection Policy Event.
     */
    private void auditModifyPolicyEvent(AuthenticationObject signedToken, HostSelectionPolicy policy, DirectoryObjectEntity parent, long pid) {
    	String policyName = null;
    	
		try {
			policyName = policy.getName();
			if (AuditLog.isEventAuditable("PolicyManagement", "HostSelectionPolicy", "Modify")) {
	    		PolicyMgmtEventInfo policyEventInfo = new PolicyMgmtEventInfo();
	    		policyEventInfo.modifyHostSelectionPolicyEventInfo(policy.getName(), policy.getDistinguishedName().toString(), 
	    				new Long(pid), signedToken.getUserId(), signedToken.getUserDN().toString(), parent.getDirectoryObject().getName(), parent.getDistinguishedName().toString());
	    		AuditLog auditLog = AuditLog.getInstance();
	    		auditLog.auditEvent(policyEventInfo);
			}
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, "auditModifyPolicyEvent", e);
            String event = "Modify HostSelectionPolicy";
            String[] params = new String[] { event, "PolicyManagement", policyName };
            messageLogger.logError(this, "auditModifyPolicyEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
		} 
    }
    /**
     * Submits the removal of Host Selection Policies to the workflow.
     */
	public void deleteHostPolicy(AuthenticationObject signedToken, String orgDN, String buDN, String[] policyDNs, java.util.Date schDate, boolean fromSearch) throws RemoteException, com.ibm.itim.apps.AuthorizationException, AppProcessingException, ApplicationException {
			PlatformSigner signer = new PlatformSigner();
			DistinguishedName userDN = signer.verify(signedToken);
			String wfOperation = REMOVE;
			String accessOperation = REMOVE;
			DistinguishedName tenantDName = signedToken.getTenantDN();
			// Kept outside the loops so the ObjectNotFoundException handler can log the DN that
			// was being processed.
			String policyDN = null;
			HostSelectionPolicy hostPolicy;
    		DirectoryObjectEntity parent = null;
    		DistinguishedName parentDName = null;
    		DistinguishedName orgDName = new DistinguishedName(orgDN);
    		CompoundDN compDN = new CompoundDN(tenantDName);
    		compDN.append(orgDName);
    		if (buDN != null && !buDN.equals("")) {
    			DistinguishedName buDName = new DistinguishedName(buDN);
    			compDN.append(buDName);
    			parentDName = buDName;
    		} else
          		parentDName = orgDName;
    		
    		try {
    			// The custom class comes from the caller's tenant and is reused for every policy
    			// in the batch.
    			String customClass = getCustomClass(tenantDName);
        		if (!fromSearch) {
            		OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
                    parent = containerSearch.lookup(parentDName);
        			containerSearch = null;
                    if ( !com.ibm.itim.apps.util.AccessAuthorityHelper.isClassOperationAllowed(userDN, parent, customClass, accessOperation)) {
                        logDebug("deleteHostPolicy","\nOperation :" + wfOperation + "\nuserDN :" + userDN + "on Host Selection Policy");
                        throw new AppProcessingException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED", new Object[]{wfOperation});
                    } 
        			// An empty policyDNs array submits nothing; a null array fails with
        			// NullPointerException.
        			for (int i = 0; i < policyDNs.length; i++) {
                		policyDN = policyDNs[i];
                		// Passing REMOVE makes the lookup repeat the class check on the policy's
                		// own parent; a null result, from a missing or inconsistent entry, skips
                		// that DN.
                		hostPolicy = getHostSelectionPolicy(userDN, parentDName, policyDN, accessOperation);
                		if (hostPolicy != null) {
                			long n = submitToWorkFlow(userDN.toString(), tenantDName, compDN, hostPolicy, wfOperation, schDate);
                			auditDeletePolicyEvent(signedToken, hostPolicy, parent, n);
    	        			logDebug("deleteHostPolicy", "In ProvisioningPolicyManagerBean.deletePolicy(), by user - User DN : " +  userDN + ", on PolicyDN : " + policyDN + " Successfully Submitted to WorkFlow - WorkFlow ID : " + n);
                		}
        			}
        		} else {
        			for (int i = 0; i < policyDNs.length; i++) {
                		policyDN = policyDNs[i];
        				// This lookup checks MODIFY on the policy's parent; the REMOVE check on
        				// the same parent follows below.
        				hostPolicy = getHostSelectionPolicy(userDN, parentDName, policyDN);
        				if (hostPolicy == null)
        					continue;
                		// The parent used for the REMOVE check and the audit record is derived
                		// from the policy itself, not from orgDN/buDN.
                		parent = new HostSelectionPolicyEntity(hostPolicy).getParent();
        				new HostSelectionPolicyEntity(hostPolicy);
                        if ( !com.ibm.itim.apps.util.AccessAuthorityHelper.isClassOperationAllowed(userDN, parent, customClass, accessOperation)) {
                            logDebug("deleteHostPolicy","\nOperation :" + wfOperation + "\nuserDN :" + userDN + "on Host Selection Policy");
                            throw new AppProcessingException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED", new Object[]{wfOperation});
                        } 
        				// compDN is still built from the orgDN/buDN arguments, so every policy in
        				// a search batch is submitted under that one context.
        				long n = submitToWorkFlow(userDN.toString(), tenantDName, compDN, hostPolicy, wfOperation, schDate);
                		auditDeletePolicyEvent(signedToken, hostPolicy, parent, n);
    	        		logDebug("deleteHostPolicy", "In ProvisioningPolicyManagerBean.deleteHostPolicy(), by user - User DN : " +  userDN + ", on PolicyDN : " + policyDN + " Successfully Submitted to WorkFlow - WorkFlow ID : " + n);
        			}
        		}    			
    		} catch (ModelCommunicationException me) {
    	    	logErrorAndTraceException("deleteHostPolicy", me, "In HostSelectionPolicyManagerBean.deleteHostPolicy(), by user - User DN : " +  userDN + " Communication Exception - Error in  getting the ProvisioningPolicyHome");
                throw new AppProcessingException( me.getMessageId(), me.getTokens(), me );
    		} catch (ModelIntegrityException me) {
    	    	logErrorAndTraceException("deleteHostPolicy", me, "In HostSelectionPolicyManagerBean.deleteHostPolicy(), by user - User DN : " +  userDN + " Data Integrity Exception - Error in  getting the ProvisioningPolicyHome");
                throw new AppProcessingException( me.getMessageId(), me.getTokens(), me );
            } catch (ObjectNotFoundException oe) {
    	       	logErrorAndTraceException("deleteHostPolicy", oe, "In HostSelectionPolicyManagerBean.deleteHostPolicy(), by user - User DN : " +  userDN + " Finder Exception - Policy Not Found, PolicyDN : " + policyDN);
                throw new AppProcessingException( oe.getMessageId(), oe.getTokens(), oe );	
            } catch (java.rmi.RemoteException ne) {
               	logErrorAndTraceException("deleteHostPolicy", ne, "In HostSelectionPolicyManagerBean.deleteHostPolicy(), by user - User DN : " +  userDN + " RemoteException " );
            	StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            	throw new AppProcessingException(sep.getMessageId(),sep.getTokens());
            }
    	
    }
    /**
     * Audit delete Host Selection Policy Event
     */
    private void auditDeletePolicyEvent(AuthenticationObject signedToken, HostSelectionPolicy policy, DirectoryObjectEntity parent, long pid) {
    	String policyName = null;
    	
		try {
			policyName = policy.getName();
			if (AuditLog.isEventAuditable("PolicyManagement", "HostSelectionPolicy", "Delete")) {
	    		PolicyMgmtEventInfo policyEventInfo = new PolicyMgmtEventInfo();
	    		policyEventInfo.deleteHostSelectionPolicyEventInfo(policy.getName(), policy.getDistinguishedName().toString(),
	    				new Long(pid), signedToken.getUserId(), signedToken.getUserDN().toString(), parent.getDirectoryObject().getName(), parent.getDistinguishedName().toString());
	    		AuditLog auditLog = AuditLog.getInstance();
	    		auditLog.auditEvent(policyEventInfo);
			}
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, "auditDeletePolicyEvent", e);
            String event = "Delete HostSelectionPolicy";
            String[] params = new String[] { event, "PolicyManagement", policyName };
            messageLogger.logError(this, "auditDeletePolicyEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
		} 
    }

	/**
	 * The token is verified only for validity; the resulting DN is not passed on, so the check
	 * does not depend on who the caller is.
	 */
	public Collection isProvisioningPolicyTarget(AuthenticationObject signedToken, Collection policyDNs) throws AuthorizationException, RemoteException, ApplicationException {
		PlatformSigner signer = new PlatformSigner();
		signer.verify(signedToken);

		return (isProvisioningPolicyTarget(policyDNs));
	}
	
	/**
	 * Delegates with MODIFY as the access operation; parentDName is passed through, but the
	 * private lookup checks access on the policy's own parent entry.
	 */
	public HostSelectionPolicy getHostSelectionPolicy(AuthenticationObject signedToken, DistinguishedName parentDName, String policyDN ) throws RemoteException, AuthorizationException, AppProcessingException, ApplicationException {
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify(signedToken);
		
		return (getHostSelectionPolicy(userDN, parentDName, policyDN));
	}


	/**
	 * Token validity is checked, but the caller's identity plays no part in choosing the governing
	 * policy.
	 */
	public HostSelectionPolicy findGoverningPolicy(AuthenticationObject signedToken, String parentDN, String provPolicyDN, String serviceType, String userClass) throws AuthorizationException, RemoteException, ApplicationException {
		PlatformSigner signer = new PlatformSigner();
		signer.verify(signedToken);
		
		return (findGoverningPolicy(parentDN, provPolicyDN, serviceType, userClass));
	}

    /**
     * Returns the number of services that would become unassigned and the number of
     * selection evaluation errors caused by the policy change.
     */
	public int[] getSelectionEvalErrorNum(AuthenticationObject signedToken, CompoundDN compoundDN, HostSelectionPolicy hostPolicy) throws ApplicationException, AuthorizationException, AppProcessingException, RemoteException {
		// A null result means no service moves, or a lookup or policy-authority failure; a missing
		// provisioning-policy prerequisite throws instead.
		PlatformSigner signer = new PlatformSigner();
		signer.verify(signedToken);
		
		return (getSelectionEvalErrorNum(compoundDN, hostPolicy));
	}

	/**
	 * The token's DN decides which attribute permissions are returned for the form.
	 */
	public Map getAttributeRightsForView(AuthenticationObject signedToken, DistinguishedName policyDN, DistinguishedName parentDN, String operation) throws AppProcessingException, RemoteException, ApplicationException {
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify(signedToken);
		
		return (getAttributeRightsForView(userDN, policyDN, parentDN, operation));
	}
	
    /**
     * Returns false instead of throwing when the container is missing or the directory cannot be
     * reached, so callers cannot tell a denial from a lookup failure.
     */
    private boolean isOperationAllowed(DistinguishedName userDN, String parent_dn, String operation) throws RemoteException{
    	DistinguishedName parentDName = new DistinguishedName(parent_dn);
    	DirectoryObjectEntity parent = null;
    	
		    try {
               OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
               parent = containerSearch.lookup(parentDName);
	           // The tenant comes from the container's directory object, not from a token; the
	           // cast requires that parent_dn names an organizational container.
	           String customClass = getCustomClass(((OrganizationalContainerEntity) parent).getDirectoryObject().getTenantDN());
	           containerSearch = null;
	           return com.ibm.itim.apps.util.AccessAuthorityHelper.isClassOperationAllowed(userDN, parent, customClass, operation);
            } catch (ObjectNotFoundException oe) {
               	logErrorAndTraceException("isOperationAllowed", oe, "In HostSelectionPolicyManagerBean.isOperationAllowed()-- Finder Exception - Parent container Not Found, ParentDN : " + parentDName.getAsString());
                return false;
            } catch (ModelCommunicationException oe) {
              	logErrorAndTraceException("isOperationAllowed", oe, "In HostSelectionPolicyManagerBean.isOperationAllowed()-- ModelCommunicationException in getting parent : " + parentDName.getAsString());
                return false;
           	}
    }
    
    /**
     * Returns the names of policies that provisioning policies reference. Each element of
     * policyDNs must be a DistinguishedName. For each one, the policy is looked up and a search
     * runs in its parent container's logical context for provisioning policies that reference it.
     * Example: DNs A (referenced) and B (not referenced) yield {name of A}. The result is a
     * HashSet, so two policies with the same name appear once.
     */
    private Collection isProvisioningPolicyTarget(Collection policyDNs){
		Collection hostPolicyNames = new HashSet();
		HostSelectionPolicySearch hostPolicySearch = new HostSelectionPolicySearch();
		Iterator it = policyDNs.iterator();
		while (it.hasNext()) {
			DistinguishedName policyDN = (DistinguishedName) it.next();			
			HostSelectionPolicy hostPolicy = null;

			SearchResults results = null;
			try {
				HostSelectionPolicyEntity hostPolicyEntity = hostPolicySearch.lookup(policyDN);
				OrganizationalContainerEntity containerEntity = (OrganizationalContainerEntity)hostPolicyEntity.getParent();
				// The logical name context of the policy's parent container scopes the search for
				// referencing provisioning policies.
				CompoundDN compDN = containerEntity.getLogicalNameContext();	
				hostPolicy = (HostSelectionPolicy)hostPolicyEntity.getDirectoryObject();
				results = HostSelectionPolicyModify.findProvisioningPolicies(compDN, hostPolicy, false);
				if (!results.isEmpty())
					hostPolicyNames.add(hostPolicy.getName());
				
			} catch (ObjectNotFoundException e) {
				logErrorAndTraceException("isProvisioningPolicyTarget", e, "In HostPolicyManagerBean.isProvisioningPolicyTarget(), ObjectNotFoundException while searching for provisioning policy target referencing Service Selection Policy, "	+ policyDN.getAsString());
				// When the policy was already read before the failure, its name is still reported,
				// so an uncertain policy is treated as a target.
				if (hostPolicy != null) {
					hostPolicyNames.add(hostPolicy.getName());
				}
			} catch (ModelIntegrityException e) {
				logErrorAndTraceException("isProvisioningPolicyTarget", e, "In HostPolicyManagerBean.isProvisioningPolicyTarget(), ModelIntegrityException while searching for provisioning policy target referencing Service Selection Policy, "	+ policyDN.getAsString());
				if (hostPolicy != null) {
					hostPolicyNames.add(hostPolicy.getName());
				}
			} catch (ModelCommunicationException e) {
				logErrorAndTraceException("isProvisioningPolicyTarget", e, "In HostPolicyManagerBean.isProvisioningPolicyTarget(), ModelCommunicationException while searching for provisioning policy target referencing Service Selection Policy, "+ policyDN.getAsString());
				if (hostPolicy != null) {
					hostPolicyNames.add(hostPolicy.getName());
				}
			} catch (PartialResultsException e) {
				logErrorAndTraceException("isProvisioningPolicyTarget", e, "In HostPolicyManagerBean.isProvisioningPolicyTarget(), PartialResultsException while searching for provisioning policy target referencing Service Selection Policy, "+ policyDN.getAsString());
				if (hostPolicy != null) {
					hostPolicyNames.add(hostPolicy.getName());
				}
			} catch (Exception e) {
				logErrorAndTraceException("isProvisioningPolicyTarget", e, null);
			} finally {
				// The search results are closed on every path, including failures, after each
				// policy's check.
				if (results != null) {
					results.close();
				}
			}
		}
		return hostPolicyNames;
    }
    
    /**
     * Uses MODIFY as the default access operation for plain policy reads.
     */
    private HostSelectionPolicy getHostSelectionPolicy(DistinguishedName userDN, DistinguishedName parentDName, String policyDN) throws RemoteException, AppProcessingException  {
		String accessOperation = MODIFY;
		return (getHostSelectionPolicy(userDN, parentDName, policyDN, accessOperation));
    }
    /**
     * When policyDN is given, returns the caller's attribute permissions for that policy entry and
     * operation. Otherwise, for a policy not yet created, it returns the attributes the caller may
     * use on the parent container for the tenant's custom class. Model and authorization failures
     * are rethrown as AppProcessingException.
     */
    private Map getAttributeRightsForView(DistinguishedName userDN, DistinguishedName policyDN, DistinguishedName parentDN, String operation) throws AppProcessingException, RemoteException {
    	Map accessRights = new HashMap();
    	AccessAuthority accessAuth = new AccessAuthority();
    	
    	try {
        	// The system user is resolved before the branch; only the container branch passes it
        	// to AccessAuthority.
        	SystemUserEntity sysUser =  AccessAuthorityHelper.getSystemUser(userDN.toString());
        	if (policyDN != null) {
            	 HostSelectionPolicySearch srvPolicySearch = new HostSelectionPolicySearch();
            	 HostSelectionPolicyEntity policyEntity = srvPolicySearch.lookup(policyDN );
            	 accessRights = FormSecurityHelper.getAttributePermissionsToModify(userDN, policyEntity, operation);
        		
        	} else {
        		 
        		 OrganizationalContainerSearch orgSearch = new OrganizationalContainerSearch();
        		 OrganizationalContainerEntity containerEntity = orgSearch.lookup(parentDN);
        		 // The tenant comes from the container, so the custom class matches the
        		 // container's tenant even when it differs from the caller's.
        		 DistinguishedName tenantDN = containerEntity.getDirectoryObject().getTenantDN();
        		 String customClass = getCustomClass(tenantDN);
        		 accessRights = accessAuth.getOperationsAllowedForAttributes(sysUser, (DirectoryObjectEntity)containerEntity, customClass); 
        		 
        	}   return accessRights;     
    	} catch (ModelException e) {
        	logErrorAndTraceException("getAttributeRightsForView", e, "getAttributeRightsToModify by userDN :" + userDN + "on Service Selection Policy, DN: " + (policyDN != null ? policyDN.getAsString() : null));
    		throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
    	} catch (EnroleAuthorizationException eae) {
        	logErrorAndTraceException("getAttributeRightsForView", eae, "getAttributeRightsToModify by userDN :" + userDN + "on Service Selection Policy, DN: " + (policyDN != null ? policyDN.getAsString() : null));
    		throw new AppProcessingException(eae.getMessageId(), eae);
    	}
    }
    
	/**
	 * Looks up the policy, finds its parent entry, and checks accessOperation at class level
	 * against that parent using the parent's tenant custom class. A denial throws
	 * AppProcessingException. A missing or inconsistent entry is logged and yields null, while a
	 * communication failure is rethrown.
	 */
	private HostSelectionPolicy getHostSelectionPolicy(DistinguishedName userDN, DistinguishedName parentDName, String policyDN, String accessOperation) throws RemoteException, AppProcessingException {
	    HostSelectionPolicy hostPolicy = null;
	    HostSelectionPolicyEntity hostPolicyEntity = null;
		DirectoryObjectEntity parent = null;
		DistinguishedName dName = new DistinguishedName(policyDN);
		    try {
	    		HostSelectionPolicySearch hostPolicySearch = new HostSelectionPolicySearch();
	    		hostPolicyEntity = hostPolicySearch.lookup( dName );
	    		parent = hostPolicyEntity.getParent();
    	        // The custom class is taken from the policy parent's tenant, not from a token.
    	        String customClass = getCustomClass(parent.getDirectoryObject().getTenantDN());
                if ( !com.ibm.itim.apps.util.AccessAuthorityHelper.isClassOperationAllowed(userDN, parent, customClass, accessOperation )) {
                    logDebug("getHostSelectionPolicy","\nOperation :" + accessOperation + "\nuserDN :" + userDN + "on Host Selection Policy");
                    throw new AppProcessingException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED", new Object[]{accessOperation});
                } 
       	        if ( hostPolicyEntity != null) {
	    		   hostPolicy = (HostSelectionPolicy)hostPolicyEntity.getDirectoryObject();
	        	   return hostPolicy;
	    		} else
	    	  	   hostPolicyEntity = hostPolicySearch.lookup( dName );
	    		   hostPolicy = (HostSelectionPolicy)hostPolicyEntity.getDirectoryObject();
	    		   hostPolicySearch = null;
	    		   logDebug("getHostSelectionPolicy", "In HostSelectionPolicyManagerBean.getHostSelectionPolicy(), by user - User DN : " +  userDN + ", on Policy DN : " + policyDN);		
    	
            } catch (ObjectNotFoundException ne) {
            	logErrorAndTraceException("getHostSelectionPolicy", ne, "In HostPolicyManagerBean.getHostSelectionPolicy(), by user - User DN : " +  userDN + " ObjectNotFoundException ");
            } catch (ModelIntegrityException ne) {
            	logErrorAndTraceException("getHostSelectionPolicy", ne, "In HostPolicyManagerBean.getHostSelectionPolicy(), by user - User DN : " +  userDN + " ModelIntegrityException ");
            } catch (ModelCommunicationException me) {
            	logErrorAndTraceException("getHostSelectionPolicy", me, "In HostPolicyManagerBean.getHostSelectionPolicy(), by user - User DN : " +  userDN + " Naming Exception - Error in  getting the ProvisioningPolicyHome");
                throw new AppProcessingException( me.getMessageId(), me.getTokens(), me );
            }
		// Callers such as deleteHostPolicy treat a null result as a policy to skip rather than an
		// error.
		return hostPolicy;
}	
   
    /**
     * Finds the container either from parentDN or, when parentDN is null, from the parent of the
     * entry at provPolicyDN. It then asks HostSelectionPolicyAuthority for the policy governing
     * serviceType there. Every lookup or authority failure returns null, so null means either no
     * governing policy or an error.
     */
    private HostSelectionPolicy findGoverningPolicy(String parentDN, String provPolicyDN, String serviceType, String userClass) throws RemoteException {
    	DistinguishedName parentDName = null;
    	OrganizationalContainerSearch search = new OrganizationalContainerSearch();
    	try {
    		if (parentDN != null) {
    			parentDName = new DistinguishedName( parentDN );
    		} else {
    			DirectoryObjectSearch dSearch = new DirectoryObjectSearch();
    			// In this branch provPolicyDN must be non-null, since it names the entry whose
    			// parent container is used.
    			DirectoryObjectEntity entity = dSearch.lookup( new DistinguishedName( provPolicyDN) );
    			parentDName = entity.getParent().getDistinguishedName();
    		}
    		OrganizationalContainerEntity entity = search.lookup( parentDName );
               
    		HostSelectionPolicyAuthority authority = new HostSelectionPolicyAuthority();
    		HostSelectionPolicyEntity polEntity = authority.findGoverningPolicy(entity, null, serviceType );
    		if ( polEntity == null)
    			return null;

    		return (HostSelectionPolicy)polEntity.getDirectoryObject();
    	} catch (ModelIntegrityException e ) {
    		logErrorAndTraceException("findGoverningPolicy", e, "In HostSelectionPolicyManagerBean.findGoverningPolicy(), Can't find provpolicy parentDN : " + provPolicyDN + " ModelIntegrityException Exception -  " );
    		return null;
    	} catch (ModelCommunicationException me ) {
    		logErrorAndTraceException("findGoverningPolicy", me, "In HostSelectionPolicyManagerBean.findGoverningPolicy(), Can't find policy parentDN : " + parentDN + " ModelCommunicationException Exception -  " );
    		return null;
    	} catch (ObjectNotFoundException e ) {
    		logErrorAndTraceException("findGoverningPolicy", e, "In HostSelectionPolicyManagerBean.findGoverningPolicy(), Can't find policy parentDN : " + parentDN + " ObjectNotFoundException Exception -  " );
    		return null;
    	} catch ( PolicyNotFoundException e ) {
    		// Having no governing policy is logged at information level, while the other failures
    		// are logged as errors.
    		logInfoAndTraceException("findGoverningPolicy", e, "Can't find governing Service Selection Policy of service type : " + serviceType);
    		return null;
    	} catch ( PolicyAuthorityException e ) {
    		logErrorAndTraceException("findGoverningPolicy", e, "In HostSelectionPolicyManagerBean.findGoverningPolicy(), " + parentDN + " PolicyAuthorityException Exception -  " );
    		return null;
    	}
    }

   /**
    * Reports whether another policy directly under the container has the same service profile as
    * hostPolicy. For an add, any match conflicts; for a modify, a match conflicts only when its DN
    * differs from hostPolicy's, so the policy does not conflict with itself. Example: existing P1
    * of type X; adding a type-X policy returns true, and modifying P1 with type X returns false.
    * Lookup and search failures are logged and return false.
    */
   public boolean isPolicyConflict(AuthenticationObject signedToken, String parentDN, HostSelectionPolicy hostPolicy, boolean isAddOperation) throws RemoteException, ApplicationException {
    	PlatformSigner signer = new PlatformSigner();
    	signer.verify(signedToken);
    	boolean existed = false;
    	
    	DistinguishedName parentDName = null;
    	String serviceType = hostPolicy.getServiceProfile();	
    	OrganizationalContainerSearch search = new OrganizationalContainerSearch();
	    HostSelectionPolicySearch polSearch = new HostSelectionPolicySearch();
        SearchParameters params = new SearchParameters();
        // One-level scope limits the comparison to policies stored directly in the container, not
        // in sub-containers.
        params.setScope(SearchParameters.ONELEVEL_SCOPE);
        SearchResults collection = null;
    	try {
    		if (parentDN == null) {
    			// With no parentDN, the container is taken from the policy's own entry, which
    			// requires hostPolicy to carry a DN.
    			HostSelectionPolicyEntity hostEntity = new HostSelectionPolicyEntity(hostPolicy);
    			parentDName = hostEntity.getParent().getDistinguishedName();
    		} else
    			parentDName = new DistinguishedName(parentDN);
		
	        OrganizationalContainerEntity entity = search.lookup(parentDName);
	        collection = polSearch.searchByFilter(entity, "", params);
	        if ( collection != null && !collection.isEmpty()) {
		        SearchResultsIterator it = collection.iterator();
			    while (it.hasNext()) {
				    HostSelectionPolicyEntity policyEntity = (HostSelectionPolicyEntity)  it.next();
				    HostSelectionPolicy policy = (HostSelectionPolicy )policyEntity.getDirectoryObject();
				    String existSrvType = policy.getServiceProfile();
				    if ( existSrvType.equals(serviceType)) {
				    	if (isAddOperation) {
				    		existed = true;
				    		// Returns on the first conflict; the finally block still closes the
				    		// search results.
				    		return existed;
				    	} else {
				    		DistinguishedName modDName = hostPolicy.getDistinguishedName();
				    		DistinguishedName polDName = policy.getDistinguishedName();
				    		if (!modDName.equals(polDName)) {
				    			existed = true;
				    			return existed;
				    		}
				    	}
				    }
				}
			}
    	} catch (ModelIntegrityException e) {
    		logErrorAndTraceException("isPolicyOfSameSrvTypeExisted", e, "In HostSelectionPolicyManagerBean.isPolicyOfSameSrvTypeExisted() :  ModelIntegritynException Exception -  " );
		} catch (ModelCommunicationException e) {
    		logErrorAndTraceException("isPolicyOfSameSrvTypeExisted", e, "In HostSelectionPolicyManagerBean.isPolicyOfSameSrvTypeExisted() :  ModelCommunicationException Exception -  " );			
		} catch (PartialResultsException e) {
    		logErrorAndTraceException("isPolicyOfSameSrvTypeExisted", e, "In ProvisioningPolicyManagerBean.isPolicyOfSameSrvTypeExisted() :  PartialResultsException Exception -  " );			
		} catch (ObjectNotFoundException e) {
    		logErrorAndTraceException("isPolicyOfSameSrvTypeExisted", e, "In HostSelectionPolicyManagerBean.isPolicyOfSameSrvTypeExisted() :  ObjectNotFoundException Exception -  " );			
		} finally {
			if (collection != null)
				collection.close();
		}
		
	    return existed;
    }

	
	/**
	 * Counts the effect of a policy change on services. A non-null compoundDN means a new policy
	 * in that context; null means a change to an existing policy. Index 0 counts moves that leave
	 * a service unassigned, and index 1 counts moves whose new selection raised an evaluation
	 * error. One move can count in both. Example: moves (no service, error), (service, no error),
	 * (no service, no error) give {2, 1}.
	 */
	private int[] getSelectionEvalErrorNum(CompoundDN compoundDN, HostSelectionPolicy hostPolicy) throws AppProcessingException, RemoteException {
		Collection collection = null;
		int resultNum[] = {0,0};
		int newNullSrv = 0;
		int newSrvErr = 0;
		HostSelectionPolicyChangeInterface  change = null;
		try {
			if ( compoundDN != null)
				change = new HostSelectionPolicyAdd(compoundDN , hostPolicy);
			else
				change = new HostSelectionPolicyModify(hostPolicy);
			
			// With no provisioning policy that references this policy and has matching persons,
			// evaluation is refused and AppProcessingException propagates, since none of the
			// handlers below catch it.
			if (!isValidForScriptEvaluation(change, compoundDN , hostPolicy))
				 throw new AppProcessingException("com.ibm.itim.apps.ejb.organization.policy.PROVISIONING_POLICY_NOT_FOUND");
		
			HostSelectionPolicyAuthority authority = new HostSelectionPolicyAuthority();
			collection = authority.calculateServiceMoves(change);
			// No moves returns null rather than {0, 0}, so callers must handle null.
			if ( collection == null || collection.isEmpty())
				return null;
			Iterator it = collection.iterator();
			while (it.hasNext()) {
				ServiceMove srvMove = (ServiceMove)it.next();
				ServiceEntity newSrv = srvMove.getNewService();
				HostSelectionPolicyEvaluationError newErr= srvMove.getNewServiceEvaluationError();
				if ( newSrv == null)
					newNullSrv ++;
				if ( newErr != null)
					newSrvErr ++;
			}
			resultNum[0] = newNullSrv;
			resultNum[1] = newSrvErr;
			return resultNum;
		} catch (ObjectNotFoundException e) {
    		logErrorAndTraceException("getSelectionEvalErrorNum", e, "In HostSelectionPolicyManagerBean.getServiceMoveForSelection(),  ObjectNotFoundException Exception -  " );
    		return null;
    	} catch (ModelCommunicationException e) {
    		logErrorAndTraceException("getSelectionEvalErrorNum", e, "In HostSelectionPolicyManagerBean.getServiceMoveForSelection(),  ModelCommunicationException Exception -  " );
            return null;    	   
    	} catch (PolicyAuthorityException e) {
    		logErrorAndTraceException("getSelectionEvalErrorNum", e, "In HostSelectionPolicyManagerBean.getServiceMoveForSelection(),  PolicyAuthorityException Exception -  " );
    		return null;    	
    	}
	}
	   
    /**
     * Returns true once a provisioning policy that references hostPolicy has at least one person
     * of the policy's user class. It returns false if there are none, or if the search fails. For
     * a change to an existing policy, the context passed in is replaced by the logical name
     * context of the policy's parent container. The provisioning-policy results are closed in
     * finally on every path.
     */
    private boolean isValidForScriptEvaluation(HostSelectionPolicyChangeInterface change, CompoundDN compDN, HostSelectionPolicy hostPolicy ) {
    	boolean hasPreReq = false;
        SearchResults policies = null;
        Collection persons = null;
       
        try {
            if (change instanceof HostSelectionPolicyAdd) 
            	policies = HostSelectionPolicyModify.findProvisioningPolicies( compDN, hostPolicy, false );
            else {
            	HostSelectionPolicyEntity hostPolEntity = new HostSelectionPolicyEntity(hostPolicy);
            	OrganizationalContainerEntity pEntity = (OrganizationalContainerEntity) hostPolEntity.getParent();
            	compDN = pEntity.getLogicalNameContext();
               	policies = HostSelectionPolicyModify.findProvisioningPolicies( compDN, hostPolicy, false );
            }

            if (policies.isEmpty() ) {
                return false;
            }
        
            SearchResultsIterator iter = policies.iterator();
            while( iter.hasNext() ) {
                ProvisioningPolicyEntity provPolEntity = (ProvisioningPolicyEntity)iter.next();
                persons = HostSelectionPolicyModify.getPersons( provPolEntity, hostPolicy.getUserClass() );
                if ( persons != null && !persons.isEmpty()) {
                	hasPreReq = true;
                	// Stops at the first provisioning policy with matching persons, since one is
                	// enough to allow evaluation.
                	break;
                }
            }
        } catch (ModelIntegrityException e) {
    		logErrorAndTraceException("isValidForScriptEvaluation", e, "In HostSelectionPolicyManagerBean.isValidForScriptEvaluation(),  ModelIntegrityException  -  " );
        } catch (ModelCommunicationException e) {
    		logErrorAndTraceException("isValidForScriptEvaluation", e, "In HostSelectionPolicyManagerBean.isValidForScriptEvaluation(),  ModelCommunicationException  -  " );
        } catch (PartialResultsException e) {
    		logErrorAndTraceException("isValidForScriptEvaluation", e, "In HostSelectionPolicyManagerBean.isValidForScriptEvaluation(),  PartialResultsException  -  " );
        } finally {
            if (policies != null) {
            	policies.close();           		
            }
        }
      
        return hasPreReq;
    }
	   

	/**
	 * Starts a workflow system process for the policy action and returns its process ID. For ADD
	 * the policy DN is sent as null because the new entry does not exist yet; other actions send
	 * the policy's current DN. Naming and create failures are rethrown with standard message
	 * parameters, and workflow definition errors keep their cause. A RemoteException from the
	 * process manager propagates unchanged.
	 */
	private long submitToWorkFlow(String userDN, DistinguishedName tenantDName, CompoundDN compDN, HostSelectionPolicy policy, String action, java.util.Date schDate)  throws AppProcessingException, java.rmi.RemoteException   {
	    long processID = 0;
	    ProcessManagerHome processManagerHome = null;
	    ProcessManager process = null;
	    DistinguishedName policyDName = policy.getDistinguishedName();
	    if (action.equals(ADD))
	       policyDName = null;
		try {
	        WorkflowRequester requester = new WorkflowRequester( "U", new DistinguishedName( userDN ) );
            HostSelectionPolicyData processData = new HostSelectionPolicyData(tenantDName, compDN, policyDName, policy, action);
            // The schedule date is passed through unchanged and may be null.
            processData.setScheduleDate(schDate);
            // The process manager home is looked up on each call through EJBFactory, and a new
            // ProcessManager is created for each submission.
            processManagerHome = (ProcessManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.ProcessManagerHome", com.ibm.itim.workflow.admin.ejb.ProcessManagerHome.class);
            process = processManagerHome.create();
            processID = process.createSystemProcess(requester, processData);
            return processID;
        } catch (javax.naming.NamingException ne) {
        	logErrorAndTraceException("submitToWorkFlow", ne, "In ProvisioningPolicyManagerBean.submitToWorkFlow(), by user - User DN : " + userDN + " Naming Exception - Error in  getting the ProcessManagerHome");
            StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            throw new AppProcessingException(sep.getMessageId(),sep.getTokens());
        } catch (javax.ejb.CreateException ce) {
        	logErrorAndTraceException("submitToWorkFlow", ce, "In ProvisioningManagerBean.submitToWorkFlow() by User - User DN :" +  userDN + "Create Exception while creating ProcessManager Object");
            StandardExceptionParameters sep = new StandardExceptionParameters(ce);
            throw new AppProcessingException(sep.getMessageId(),sep.getTokens());    	
        } catch (com.ibm.itim.workflow.definition.WorkflowDefinitionException e) {
        	logErrorAndTraceException("submitToWorkFlow", e, "In ProvisioningManagerBean.submitToWorkFlow() by User - User DN :" +  userDN + "Create Exception while creating ProcessManager Object");
            throw new AppProcessingException(e.getMessageId(),e.getTokens(), e);
        }
	}

	/**
	 * Returns the custom class of the first HostSelectionPolicy profile found for the tenant, or
	 * an empty string when there is none. Only the first profile is read if several exist.
	 */
	private String getCustomClass(DistinguishedName tenantDName) {
        String customClass = "";
        
		Collection col = com.ibm.itim.dataservices.model.ProfileLocator.getProfileByCategory(tenantDName, "HostSelectionPolicy");
		Iterator it = col.iterator();
		if (it.hasNext()) {
			ObjectProfile objProfile = (ObjectProfile)it.next();
			customClass = objProfile.getCustomClass();
		}		
		return customClass;
	}

	/**
	 * Writes the exception to the message log, with its message ID and tokens taken by
	 * StandardExceptionParameters.
	 */
	private void logError(String methodName, Exception e) {
		StandardExceptionParameters.logException(CLASS_NAME,methodName, e);
	}
        
        /**
         * Logs the exception at information level, using its standard message ID and tokens.
         */
        private void logInfo(String methodName, Exception e) {
            SystemLog messageLogger = SystemLog.getInstance();
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            messageLogger.logInformation(CLASS_NAME,methodName, sep.getMessageId(), sep.getTokens());
        }
        
        /**
         * Writes the exception and an explanatory message to the trace log at DEBUG_MIN.
         */
        private void traceException(String methodName, Exception e, String message) {
            PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, e, message);
        }
        
        /**
         * Used by most failure paths: the trace entry carries the context message, and the message
         * log carries the exception's standard ID.
         */
        private void logErrorAndTraceException(String methodName, Exception e, String message) {
            traceException(methodName, e, message);
            logError(methodName,e);
        }
        
        /**
         * Same as logErrorAndTraceException, but writes the message-log entry at information
         * level.
         */
        private void logInfoAndTraceException(String methodName, Exception e, String message) {
            traceException(methodName, e, message);
            logInfo(methodName,e);
        }
        /**
         * Writes trace text only when DEBUG_MAX is enabled; callers still build the message string
         * before the check.
         */
        private void logDebug(String methodName, String message) {
        	PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
        	if (traceLogger.isLoggable(Level.DEBUG_MAX))
        		 traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, methodName, message);
        }

}
