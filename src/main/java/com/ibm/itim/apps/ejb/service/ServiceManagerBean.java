/*
 * Stateless session bean that creates, reads, updates and removes provisioning services, their
 * adoption rules and compliance alert workflows in the directory, and enforces the non-compliance
 * action for one service or a whole tenant. Every public method has PlatformSigner verify the
 * signed token before any directory work, and methods that change directory data then check the
 * requester's rights through AccessAuthority or the system administrator flag. The work itself
 * goes through the search, entity and factory classes. Changes are followed by an audit event
 * built in a private helper whose own failures are only logged. Model exceptions are logged and
 * rethrown as ApplicationException, mostly under a per-operation message key.
 */
package com.ibm.itim.apps.ejb.service;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.impl.SchemaValidator;
import com.ibm.itim.apps.util.DataHelper;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.ServiceMgmtEventInfo;
import com.ibm.itim.auditing.eventmodel.ServicePolicyEnforcementEventInfo;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.dataservices.model.CategoryTable;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.EntityLifecycleProfile;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.ObjectProfileOperation;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.AccountTable;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.HostedService;
import com.ibm.itim.dataservices.model.domain.HostedServiceEntity;
import com.ibm.itim.dataservices.model.domain.HostedServiceFactory;
import com.ibm.itim.dataservices.model.domain.OrganizationEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceFactory;
import com.ibm.itim.dataservices.model.domain.ServiceModel;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicy;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicyEntity;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicyFactory;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicySearch;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicySearch;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.dataservices.model.workflow.CustomProcess;
import com.ibm.itim.dataservices.model.workflow.CustomProcessEntity;
import com.ibm.itim.dataservices.model.workflow.CustomProcessFactory;
import com.ibm.itim.dataservices.model.workflow.CustomProcessSearch;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.remoteservices.ServiceProviderUtil;
import com.ibm.itim.remoteservices.ejb.mediation.ReconciliationDAO;
import com.ibm.itim.remoteservices.ejb.mediation.ReconciliationDAOFactory;
import com.ibm.itim.remoteservices.ejb.mediation.ServiceLock;
import com.ibm.itim.remoteservices.ejb.mediation.ServiceLockDAO;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.definition.WorkflowDefinitionException;
import com.ibm.itim.workflow.model.type.EnforcePolicyForService;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * 
 * This class provides the entry point into the Service application.
 *
 *
 */
public class ServiceManagerBean extends StatelessSessionBeanBase {
	
	 /**
	  * Class name passed to most trace and message log calls, so entries from the public methods
	  * and their helpers share one source name.
	  */
	 private static final String CLASS_NAME = ServiceManagerBean.class.getName();
	 /**
	  * Trace logger for this class; the audit helpers and removeService log caught exceptions at
	  * DEBUG_MIN, and submitToWorkflow writes the submitted process number at DEBUG_MAX when that
	  * level is enabled.
	  */
	 private static final PDLogger traceLogger  = JLogUtil.getTraceLogger(CLASS_NAME);
	 /**
	  * Shared message logger; most catch blocks log the original message ID and tokens here before
	  * rethrowing a more general ApplicationException, so for catches that rethrow only a message
	  * key the detailed cause survives only in this log.
	  */
	 private static final SystemLog messageLogger = SystemLog.getInstance();
	 
	 // Operation names used to verify access
	 private static final String ADD    = "add";
	 /**
	  * ADD is checked by addService against the target container for the new service's class,
	  * REMOVE by removeService against the existing service entry itself.
	  */
	 private static final String REMOVE = "remove";
	 
	 /**
	  * Thrown by removeService when a provisioning policy still names the service as target or
	  * requester; the finally block there still closes the policy search.
	  */
	 private static final String POLICY_FOUND_ERROR =
	     "com.ibm.itim.apps.ejb.service.POLICY_FOUND_ERROR";
	 
	 // Filter for the services whose non-compliance action is set to the global value.
	 private static final String SERVICE_WITH_GLOBAL_NONCOMPLIANCE_ACTION_FILTER =
	     new StringBuffer()
	         .append("(")
	         .append(Service.SERVICE_ATTR_NONCOMPLIANCE_ACTION)
	         .append("=")
	         .append(String.valueOf(4))
	         .append(")")
	         .toString();
	 
	 /**
	  * Key for addAdoptionRule failures, with the rule's name as its only token.
	  */
	 private static final String RULE_ADD_ERROR =
	     "com.ibm.itim.apps.ejb.service.RULE_ADD_ERROR";
	 
	 /**
	  * Key for updateAdoptionRule failures; its tokens stay null when the rule lookup itself
	  * fails, because the name is only read after a successful lookup.
	  */
	 private static final String RULE_MODIFY_ERROR =
	     "com.ibm.itim.apps.ejb.service.RULE_MODIFY_ERROR";
	 
	 /**
	  * Key for removeAdoptionRule failures, thrown with the caught exception as cause and no
	  * tokens.
	  */
	 private static final String RULE_REMOVE_ERROR =
	     "com.ibm.itim.apps.ejb.service.RULE_REMOVE_ERROR";
	 
	 /**
	  * Key shared by both addCAProcess overloads for any failure to create or attach the
	  * compliance alert custom process.
	  */
	 private static final String WF_ADD_ERROR =
	     "com.ibm.itim.apps.ejb.service.WF_ADD_ERROR";
	 
	 /**
	  * Key for updateCAProcess failures while rewriting an existing compliance alert custom
	  * process.
	  */
	 private static final String WF_MODIFY_ERROR = 
	     "com.ibm.itim.apps.ejb.service.WF_MODIFY_ERROR";
	 
	 /**
	  * Key for removeCAProcess failures while deleting the lifecycle custom processes of a
	  * service.
	  */
	 private static final String WF_REMOVE_ERROR = 
	     "com.ibm.itim.apps.ejb.service.WF_REMOVE_ERROR";
	 
	 private static final String WF_INFO_ERROR = 
	     "com.ibm.itim.apps.ejb.service.WF_INFO_ERROR";
	 
	 /**
	  * Key for enforcePolicyService failures; the token is the service name, or the tokens are
	  * null if the service lookup failed before the name was read.
	  */
	 private static final String SERVICE_POLICY_ENFORCE_ERROR = 
	     "com.ibm.itim.apps.ejb.service.SERVICE_POLICY_ENFORCE_ERROR";
	 
	 /**
	  * Key for enforcePolicyGlobal failures, thrown without tokens.
	  */
	 private static final String GLOBAL_POLICY_ENFORCE_ERROR =
	     "com.ibm.itim.apps.ejb.service.GLOBAL_POLICY_ENFORCE_ERROR";	 
	 
	 /**
	  * Key shared by getServiceProfile and getHostedServiceProfile; its token is the requested DN
	  * string, or the service name once the hosted variant has found the service.
	  */
	 private static final String PROFILE_ERROR =
	     "com.ibm.itim.apps.ejb.service.PROFILE_ERROR";
	 
	 /**
	  * Key for getService failures, with the requested DN string as token.
	  */
	 private static final String INFO_ERROR =
	     "com.ibm.itim.apps.ejb.service.INFO_ERROR";
	 
	 /**
	  * Key for addService failures, with the new service's name as token.
	  */
	 private static final String CREATE_ERROR =
	     "com.ibm.itim.apps.ejb.service.CREATE_ERROR";
	 
	 /**
	  * Key for removeService model failures, thrown without tokens.
	  */
	 private static final String REMOVE_ERROR =
		 "com.ibm.itim.apps.ejb.service.REMOVE_ERROR";
	 
	 private static final String RULE_INFO_ERROR =
	     "com.ibm.itim.apps.ejb.service.RULE_INFO_ERROR";
	 
	 /**
	  * Enforce the User Lifecycle Policy in a given Service.
	  * 
	  * @param signedToken Authentication object for the requestor. Instead,
	  * the authentication object is signed with the platform's private
	  * key and will be validated here before access is granted to perform the operation.
	  * @param serviceDN     Search base
	  * @param scheduleDate Date object specifying when the workflow operation is to be performed
	  * @param custAttrs The ldap custom attributes for the service to enforce the policy.
	  * @exception AuthorizationException The AuthorizationException
	  * @exception ApplicationException The ApplicationException
	  */
	 public void enforcePolicyService(
	         AuthenticationObject signedToken,
	         DistinguishedName serviceDN,
	         java.util.Date scheduleDate,
	         Collection custAttrs,
	         ComplianceAlertWorkflow complianceAlertWorkflow)
	 throws AuthorizationException, ApplicationException {
		 
		 String thisMethod="enforcePolicyService";
		 // Stays null until the service is found, so a failed lookup produces
		 // SERVICE_POLICY_ENFORCE_ERROR with no tokens.
		 Object[] tokens=null;
		 PlatformSigner signer =new PlatformSigner();
		 // The verified requester DN drives both the write permission check and the requester
		 // recorded on any workflow submitted below.
		 DistinguishedName userDN=signer.verify(signedToken);
		 try	{
			 ServiceSearch srvSearch=new ServiceSearch();
			 // A missing service raises ObjectNotFoundException, which the catch below turns into
			 // SERVICE_POLICY_ENFORCE_ERROR.
			 ServiceEntity entity =srvSearch.lookup(serviceDN);
			 
			 // Write permission is needed on every attribute the caller wants to set, and it is
			 // checked before any attribute is applied, so a denial leaves the service untouched.
			 if(!isAttributeOperationAllowed(userDN, entity,custAttrs,"w")) {
				 throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			 }
			 // The directory object is the service being changed; the requested attributes are set
			 // on it before the entity is written.
			 Service service = (Service)entity.getDirectoryObject();
			 String serviceName =service.getName();
			 tokens=new Object[] { serviceName } ;
			 // Read before the loop applies the new values, so the comparison below is against the
			 // stored action rather than the requested one.
			 int oldAction=service.getNonComplianceAction();
			 // -1 marks that custAttrs held no non-compliance attribute; with it the
			 // changed-action test below is false, so no enforcement workflow is submitted.
			 int compliantAction=-1;
			 // Every attribute is copied onto the service; the non-compliance attribute also sets
			 // compliantAction, and if it appears twice the last value wins.
			 Iterator it =custAttrs.iterator();
			 while(it.hasNext()) {
				 AttributeValue av =(AttributeValue)it.next();
				 if(av.getName().equals(Service.SERVICE_ATTR_NONCOMPLIANCE_ACTION)) {
					 compliantAction=av.getInt();
					 // replace the value in the set attribute
					 service.setAttribute(av);
				 }
				 else {
					 service.setAttribute(av);
				 }
			 }
			 
			 // update the directory when the action has changed, and always for action 3
			 if((compliantAction!=oldAction && compliantAction!=-1 ) || compliantAction==Service.USE_WORKFLOW_FOR_NONCOMPLIANT){
				 // Example: stored action 1 and requested 2 gives an update here and a workflow
				 // below; a requested value equal to the stored one gives neither, unless it is
				 // the workflow action, which is written either way.
				 entity.update();	
			 }
			 if(compliantAction==Service.USE_WORKFLOW_FOR_NONCOMPLIANT) {
				 // A workflow without a custom process DN (null or an empty string) has not been
				 // stored yet, so a new custom process is created and attached to this service's
				 // lifecycle; any other case is handed to updateCAProcess as an existing process.
				 if(complianceAlertWorkflow!=null && 
						 (complianceAlertWorkflow.getCustomProcessDN()==null||
								 complianceAlertWorkflow.getCustomProcessDN().toString().length()==0)) {
					 addCAProcess(complianceAlertWorkflow,entity); 
				 }
				 else {
					 updateCAProcess(complianceAlertWorkflow);
				 }
			 }
			 
			 // Long.MIN_VALUE means no process was submitted; submitToWorkflow also returns it
			 // when submission fails, and the audit then records a null process ID.
			 long pid =Long.MIN_VALUE;
			 // Only a real change of action starts the enforcement workflow; re-saving the
			 // workflow action with an unchanged value does not.
			 if(compliantAction!=oldAction && compliantAction!=-1 ) {
				 
				 pid=submitToWorkflow(userDN,service,oldAction,compliantAction,scheduleDate);
			 }
			 
			 // The audit runs on every successful pass, even when nothing was submitted or no
			 // action attribute was given, in which case compliantAction is -1.
			 auditEnforceServiceEvent(signedToken,entity,pid,compliantAction);
		 }
		 catch(ObjectNotFoundException e)	{
			 // AppProcessingException here comes from the permission check; all three failures are
			 // logged with their own message ID and then reported under one key.
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(SERVICE_POLICY_ENFORCE_ERROR, tokens);
		 }		 
		 catch(ModelCommunicationException e)	{
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(SERVICE_POLICY_ENFORCE_ERROR, tokens);
		 }
		 catch(AppProcessingException e)	{
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(SERVICE_POLICY_ENFORCE_ERROR, tokens);
		 }
	 }
	 
	 /**
	  * Records a PolicyEnforcement audit event for one service when that event type is auditable;
	  * the whole body sits in a catch-all, so an audit failure is logged and never fails the
	  * enforcement that already happened.
	  */
	 private void auditEnforceServiceEvent(AuthenticationObject signedToken,
	         ServiceEntity serviceEntity,long pid,
	         int complianceAction)
	 {
		 // Declared outside the try so the error message can name the service; it stays null if
		 // reading the service fails.
		 String serviceName =null;
		 try{
		     // Audit data is read from the entity as it stands after the enforcement changes were
		     // applied to it.
		     serviceName =serviceEntity.getDirectoryObject().getName();
		     if(AuditLog.isEventAuditable("ServicePolicyEnforcement","PolicyEnforcement"))
			 {		
		         //check if service is a hosted service or any other type of service.
		         String serviceType = null;
		         Service service = (Service)serviceEntity.getDirectoryObject();
		         DirectoryObjectEntity parentEntity = serviceEntity.getParent();
		         // Hosted services are audited with the literal type HostedService, any other
		         // service with its profile name; the other service audit helpers use the same
		         // rule.
		         if (service instanceof HostedService) {
		             serviceType = "HostedService";
		         }
		         else
		         {
		             serviceType = (service).getProfileName();
		         }
		         
		         Long processId =null;
		         // Example: pid 42 is audited as 42, while the Long.MIN_VALUE sentinel is audited
		         // as a null process ID.
		         if(pid!=Long.MIN_VALUE) {
		             processId = new Long(pid);
		         }
		         
			     ServicePolicyEnforcementEventInfo enforceEventInfo=new ServicePolicyEnforcementEventInfo();
				 enforceEventInfo.enforceServicePolicyEventInfo(service.getName(),
				         service.getDistinguishedName().toString(),
				         serviceType,
				         complianceAction,
				         processId,
				         signedToken.getUserId(),
				         signedToken.getUserDN().toString(),
                         parentEntity.getDirectoryObject().getName(),
                         parentEntity.getDirectoryObject().getDistinguishedName().toString());
				 AuditLog auditLog = AuditLog.getInstance();
				 auditLog.auditEvent(enforceEventInfo);
			 }
		 }
		 catch (Exception e) {
		     traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditEnforceServiceEvent", e);
		     // Three tokens, operation, event category and service name, matching the
		     // AUDIT_WITH_ENTITY_ERROR message.
		     String[] params = new String[3];
			 params[0] = "PolicyEnforcement"; 
		     params[1] = "ServicePolicyEnforcement";
			 params[2] = serviceName;
			 messageLogger.logError(this, "auditEnforceServiceEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);	
		 }
	 }
	 
	 
	 /**
	  * Enforce the Global Policy in a given organization
	  * 
	  * @param signedToken Authentication object for the requestor. Instead,
	  * the authentication object is signed with the platform's private
	  * key and will be validated here before access is granted to perform the operation.
	  * @param tenantDN     Search base
	  * @param scheduleDate Date object specifying when the workflow operation is to be performed
	  * @param custAttrs The ldap custom attributes for the service to enforce the policy.
	  * @exception AuthorizationException The AuthorizationException
	  * @exception ApplicationException The ApplicationException
	  */
	 public void enforcePolicyGlobal(
	         AuthenticationObject signedToken,
	         DistinguishedName tenantDN,
	         java.util.Date scheduleDate,
	         Collection custAttrs,
	         ComplianceAlertWorkflow complianceAlertWorkflow)
	 throws AuthorizationException, ApplicationException {
		 
		 String thisMethod = "enforcePolicyGlobal";
	
		 PlatformSigner signer = new PlatformSigner();
		 // Requester DN used for the permission check on the tenant entry and as the requester of
		 // every process submitted below.
		 DistinguishedName userDN=signer.verify(signedToken);
		 
		 try	{
			 DirectorySystemSearch directorySystemSearch=new DirectorySystemSearch();
			 // The tenant is looked up as a DirectorySystem entry, which holds the tenant-wide
			 // non-compliance action.
			 DirectorySystemEntity entity =directorySystemSearch.lookup(tenantDN);
			 // Sentinel meaning no process was submitted; the audit turns it into a null process
			 // ID.
			 long pid = Long.MIN_VALUE;
			 // Same write check as the per-service method, but against the tenant entry, and again
			 // before any attribute is applied.
			 if(!isAttributeOperationAllowed(userDN, entity,custAttrs,"w")) {
				 throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			 }
			 
			 DirectorySystem directorySystem = (DirectorySystem)entity.getDirectoryObject();
			 int oldAction=directorySystem.getNonComplianceAction();
			 int compliantAction=-1;
			 Iterator it =custAttrs.iterator();
			 while(it.hasNext()) {
				 AttributeValue av =(AttributeValue)it.next();
				 // The attribute name comes from Service even though the object is the tenant
				 // entry, so both levels store the action under the same attribute name.
				 if(av.getName().equals(Service.SERVICE_ATTR_NONCOMPLIANCE_ACTION)) {
					 compliantAction=av.getInt();
					 // replace the value in the set attribute
					 directorySystem.setAttribute(av);
				 }
				 else {
					 directorySystem.setAttribute(av);
				 }
			 }
			 
			 // update the directory when the action has changed, and always for action 3
			 if((compliantAction!=oldAction && compliantAction!=-1 ) || compliantAction==Service.USE_WORKFLOW_FOR_NONCOMPLIANT){
				 // Same rule as the per-service method: write on a real change, and always when
				 // the workflow action is chosen.
				 entity.update();	
			 }
			 
			 if(compliantAction==Service.USE_WORKFLOW_FOR_NONCOMPLIANT) {
				 if(complianceAlertWorkflow!=null && 
						 (complianceAlertWorkflow.getCustomProcessDN()==null||
								 complianceAlertWorkflow.getCustomProcessDN().toString().length()==0)) {
					 // At tenant level the new custom process is registered as the ComplianceAlert
					 // operation of the tenant's Service category instead of one service's
					 // lifecycle.
					 addCAProcess(complianceAlertWorkflow,tenantDN);
				 }
				 else {
					 updateCAProcess(complianceAlertWorkflow);
				 }
			 }
			 
			 // On a real change, only services whose own action matches the value in the filter
			 // field get an enforcement process; services with any other action value are left
			 // out.
			 if(compliantAction!=oldAction && compliantAction!=-1) {
				 // Services are gathered into a list first, so the whole search is read before any
				 // process is submitted.
				 Collection services = new java.util.Vector();
				 ServiceSearch serviceSearch = new ServiceSearch();
				 SearchParameters searchParameters = new SearchParameters();
				 // The search runs from the tenant DN with a new SearchParameters object on which
				 // neither scope nor returned attributes are set.
				 SearchResults searchResults = serviceSearch.searchByFilter(new CompoundDN(tenantDN),
						 SERVICE_WITH_GLOBAL_NONCOMPLIANCE_ACTION_FILTER,searchParameters);
				 SearchResultsIterator searchResultsItr = searchResults.iterator();	
				 while(searchResultsItr.hasNext()) {
					 ServiceEntity serviceEntity=(ServiceEntity)(searchResultsItr.next());
					 services.add(serviceEntity.getDirectoryObject());
				 }
				 // One process is submitted per service and pid keeps the last number returned;
				 // example: three matching services give three processes and the third one's
				 // number is audited, while no matching service leaves Long.MIN_VALUE.
				 pid=submitToWorkflow(userDN,services,oldAction,compliantAction,scheduleDate);
			 }
			 auditEnforceGlobalEvent(signedToken,entity,pid,compliantAction);
		 }
		 catch(PartialResultsException e)	{
			 // Partial search results are treated as a failure of the whole call; like the other
			 // catches here it is rethrown without tokens.
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(GLOBAL_POLICY_ENFORCE_ERROR);
		 }	 
		 catch(ObjectNotFoundException e)	{
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(GLOBAL_POLICY_ENFORCE_ERROR);
		 }		 
		 catch(ModelCommunicationException e)	{
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(GLOBAL_POLICY_ENFORCE_ERROR);
		 }
		 catch(AppProcessingException e)	{
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(GLOBAL_POLICY_ENFORCE_ERROR);
		 }
	 }
	 
	 /**
	  * Records a GlobalPolicyServiceEnforcement audit event with the tenant's name and DN, the new
	  * action and the process number; failures are only logged, under AUDIT_WITHOUT_ENTITY_ERROR
	  * with two tokens, since there is no single service to name.
	  */
	 private void auditEnforceGlobalEvent(AuthenticationObject signedToken,
	         DirectoryObjectEntity tenantEntity,
	         long pid, int complianceAction)
	 {
		 try{
			 if(AuditLog.isEventAuditable("ServicePolicyEnforcement","GlobalPolicyServiceEnforcement"))
			 {        
			     Long processId =null;
			     if(pid!=Long.MIN_VALUE) {
				     processId = new Long(pid);
				 }
			     ServicePolicyEnforcementEventInfo enforceEventInfo=new ServicePolicyEnforcementEventInfo();
				 enforceEventInfo.setGlobalPolicyEnforcementEventInfo(tenantEntity.getDirectoryObject().getName(),
				         tenantEntity.getDistinguishedName().toString(),
                         complianceAction,
				         processId,
				         signedToken.getUserId(),
				         signedToken.getUserDN().toString());
				 AuditLog auditLog = AuditLog.getInstance();
				 auditLog.auditEvent(enforceEventInfo);
			 }
		 }
		 catch (Exception e) {
		     traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditEnforceGlobalEvent", e);
		     String[] params = new String[2];
			 params[0] = "GlobalPolicyServiceEnforcement"; 
		     params[1] = "ServicePolicyEnforcement";
			 messageLogger.logError(this, "auditEnforceGlobalEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITHOUT_ENTITY_ERROR", params);				 
		 }
	 }
	 
	 /** Get all the Service Profiles.
	  * @param signedToken Authentication object for the requestor. Instead,
	  * the authentication object is signed with the platform's private
	  * key and will be validated here before access is granted to perform the operation.
	  * @return Collection all service profiles.
	  */
	 public java.util.Collection getServiceProfiles(AuthenticationObject signedToken) throws ApplicationException {
		 PlatformSigner signer = new PlatformSigner();
		 signer.verify(signedToken);
		 // The tenant comes from the verified token, so a caller only sees the service profiles of
		 // its own tenant.
		 return getServiceProfiles(signedToken.getTenantDN());
	 }	 
	 
	 /** Get all the Service Profiles that have account profiles.
	  * @param signedToken Authentication object for the requestor. Instead,
	  * the authentication object is signed with the platform's private
	  * key and will be validated here before access is granted to perform the operation.
	  * @param tenantDN not used; the tenant of the signed token is used
	  * @return Collection all service profiles that have account profiles.
	  */
	 public java.util.Collection getServiceProfilesThatHaveAccountProfiles(AuthenticationObject signedToken, DistinguishedName tenantDN) throws ApplicationException {
		 PlatformSigner signer = new PlatformSigner();
		 signer.verify(signedToken);
		 return getServiceProfilesThatHaveAccountProfiles(signedToken.getTenantDN());
	 }
	 
	 /**
	  * Same result as the two-argument overload: the tenant is always taken from the signed token.
	  */
	 public java.util.Collection getServiceProfilesThatHaveAccountProfiles(AuthenticationObject signedToken) throws ApplicationException {
		 PlatformSigner signer = new PlatformSigner();
		 signer.verify(signedToken);
		 return getServiceProfilesThatHaveAccountProfiles(signedToken.getTenantDN());
	 }	 
	
	 /**
	  * Get information about the Service. Actual class type will depend on the type of service
	  * specified by the service DN.
	  * @param signedToken Authentication object for the requestor. Instead,	  
	  * the authentication object is signed with the platform's private
	  * key and will be validated here before access is granted to perform the operation.
	  * @param serviceDN Search base
	  * @exception AuthorizationException The AuthorizationException
	  * @exception ApplicationException The ApplicationException
	  * @return Service
	  */
	 public Service getService(AuthenticationObject signedToken, String serviceDN)
	 throws AuthorizationException, ApplicationException	{
		 PlatformSigner signer = new PlatformSigner();
		 signer.verify(signedToken);
	     // Only the token is verified before the read; lookup failures surface as INFO_ERROR from
	     // the private getService.
	     return getService(serviceDN);		 
	 }
	
	 /**
	  * Get information about the Service Profile. Actual class type will depend on the type of service
	  * specified by the service DN.
	  * @param signedToken Authentication object for the requestor. Instead,	  
	  * the authentication object is signed with the platform's private
	  * key and will be validated here before access is granted to perform the operation.
	  * @param serviceDN Search base
	  * @exception AuthorizationException The AuthorizationException
	  * @exception ApplicationException The ApplicationException
	  * @return ServiceProfile
	  */
	 public ServiceProfile getServiceProfile(AuthenticationObject signedToken, String serviceDN) 
	 throws AuthorizationException, ApplicationException	{
		 PlatformSigner signer = new PlatformSigner();
		 signer.verify(signedToken);
	     // Lookup failures surface as PROFILE_ERROR from the private getServiceProfile.
	     return getServiceProfile(serviceDN);		 
	 }
	 
	 /**
	  * Returns the host service profile of a hosted service, or null when the DN names an ordinary
	  * service.
	  */
	 public ServiceProfile getHostedServiceProfile(AuthenticationObject signedToken, String serviceDN) 
	 throws AuthorizationException, ApplicationException	{
		 PlatformSigner signer = new PlatformSigner();
		 signer.verify(signedToken);
	     return getHostedServiceProfile(serviceDN);		 
	 }
	 
	 /**
	  * Maps each given DN string to its service's name; a lookup failure is only logged and the
	  * map built so far is returned.
	  */
	 public Map getServiceNames(AuthenticationObject signedToken, Collection serviceDns) 
	 throws AuthorizationException, ApplicationException	{
		 PlatformSigner signer = new PlatformSigner();
		 signer.verify(signedToken);
	     return getServiceNames(serviceDns);		 
	 }	 	    	
	 
	 /**
	  * Returns the DN of the service's parent entry, or null if the lookup fails.
	  */
	 public DistinguishedName getServiceParent(AuthenticationObject signedToken, String srvDN)
	 throws AuthorizationException, ApplicationException {
		 PlatformSigner signer = new PlatformSigner();
		 signer.verify(signedToken);
		 return getServiceParent(srvDN);
		 
		 }
	 
	 /**
	  * Determine if a particular operation is permitted for a service
	  * @param signedToken Authentication object for the requestor
	  * @param serviceDN DN of the service
	  * @param operation The operation to check
	  * @return boolean True, if the operation is permitted, otherwise False.
	  */
	 public boolean isClassOperationAllowed(AuthenticationObject signedToken, String serviceDN, String operation) throws ApplicationException	{
	        PlatformSigner signer = new PlatformSigner();
	        DistinguishedName userDN = signer.verify(signedToken);
	        
	     // Delegates with the verified requester DN; a requester that cannot be found is logged
	     // and yields false.
	     return isClassOperationAllowed(userDN, serviceDN, operation);
	 }
	 
	 /**
	  * Add the specified service
	  * @param signedToken  Authentication object for the requestor. Instead
	  * the authentication object is signed with the platform's private
	  * key and will be validated here before access is granted to perform the operation.	  	  
	  * @param containerDN 	  Container DN
	  * @param subject Service object to be added to the directory.
	  * @return DistinguishedName Service DN
	  */	  
	 public DistinguishedName addService(AuthenticationObject signedToken,
	         DistinguishedName containerDN,
	         Service subject) 
	 throws ApplicationException, 
	 AuthorizationException, 
	 SchemaViolationException {
	     
		 String thisMethod = "addService";
		 final String serviceName = subject.getName();
	     // Built before the try from the subject's name, so every CREATE_ERROR names the service
	     // being added.
	     Object[] tokens = new Object[] { serviceName };
	     
	     try {
	         PlatformSigner signer = new PlatformSigner();
		     DistinguishedName userDN = signer.verify(signedToken);
		     
	         // The requester's system user entry supplies the tenant for the profile lookup and is
	         // the subject of the container permission check.
	         SystemUserEntity user = new SystemUserSearch().lookup(userDN);
	         
	         // Look up the profile defined for the service profile name
	    	 String profileName = subject.getProfileName();
	         DistinguishedName tenantDN = user.getDirectoryObject().getTenantDN();
	         // The profile named by the service gives customClass, the class used both for the
	         // required-attribute check and for the ADD permission check.
	         ObjectProfile profile = ProfileLocator.getProfileByName(tenantDN, profileName);
	         String customClass = profile.getCustomClass();
	         
		     SchemaValidator validator = new SchemaValidator();
	        
		     // Attributes unknown to the profile's schema are rejected first, and the
		     // SchemaViolationException carries the list of offending names.
		     Collection undefinedAttrs = validator.validateSchemaAttrs(tenantDN, subject, profileName);
		     if(!undefinedAttrs.isEmpty()) {
		         // requestor passed in attributes that are not contained in the schema
		         throw new SchemaViolationException("com.ibm.itim.apps.identity.SCHEMA_VIOLATION", undefinedAttrs);
		     }
		     
		     // ensure all required attributes are present	  		  		  		 
		     Collection missingReqAttrs = validator.validateRequiredAttrs(subject, customClass);
		     
		     // Completeness is checked only after all names are known, so a request with both
		     // unknown and missing attributes reports the unknown ones.
		     if (!missingReqAttrs.isEmpty()) {
		         // requestor left out required attributes
		         throw new SchemaViolationException("com.ibm.itim.apps.identity.schemaviolation.REQUIRED_ATTR_MISSING", missingReqAttrs);
		     }	     
		     
		     OrganizationalContainerSearch dirSearch = new OrganizationalContainerSearch();
		     // A missing container raises ObjectNotFoundException and ends as CREATE_ERROR.
		     OrganizationalContainerEntity containerEntity = dirSearch.lookup(containerDN);				     
		    
		     DistinguishedName serviceDN=null;
		     
		     // Permission is checked on the target container for the service class before the
		     // password is touched or anything is created; a failing check inside the helper
		     // arrives as AppProcessingException and ends as CREATE_ERROR.
		     if(! isClassOperationAllowed(user, containerEntity, customClass,ADD))
		         throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");

		     // obtain the password from the request and encrypt it.			 
		     AttributeValue av = subject.getAttribute("erpassword");
		     // A present, non-empty erpassword is replaced on the subject by its
		     // EncryptionManager-encrypted form before the factory writes the entry.
		     if(av!=null && !av.isValueEmpty()) {
		         String password = av.getString();
		         
		         if(password!=null || password.trim().length()>0) {
		             EncryptionManager encryptionManager = EncryptionManager.getInstance();
		             Object atrValue = encryptionManager.encrypt(password.getBytes());								
		             AttributeValue pwd=new AttributeValue("erpassword",atrValue);			 		
		             subject.setAttribute(pwd);				
		         }
		     }

		     ServiceEntity srvEntity;
		     // Hosted services go through HostedServiceFactory, all others through ServiceFactory;
		     // in both branches the new entry is created under the container and audited before
		     // its DN is read.
		     if(subject instanceof HostedService) {
		         HostedService hostService = (HostedService) subject;
		         HostedServiceFactory srvFactory = new HostedServiceFactory();
		         srvEntity = srvFactory.create(containerEntity, hostService);
		         
		         auditAddServiceEvent(signedToken,
                         srvEntity,containerEntity);
		         serviceDN = srvEntity.getDistinguishedName();
		         
		     }	
		     else {
		         ServiceFactory srvFactory = new ServiceFactory();
		         srvEntity = srvFactory.create(containerEntity, subject);
		         auditAddServiceEvent(signedToken,
                         srvEntity,containerEntity);
		         serviceDN = srvEntity.getDistinguishedName();
		     }
		     
		     // A creation that yields no DN is reported to the caller as an authorization failure.
		     if (serviceDN == null) {
		         
		         throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
		     }
		    
		     
		     return serviceDN;	
		 }
		 catch (ModelCreationException e) {	
		     // Creation, communication, lookup, schema and processing failures are all logged with
		     // their own IDs and reported as CREATE_ERROR with the service name.
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
		     throw new ApplicationException(CREATE_ERROR, tokens);
		 }
		 catch (ModelCommunicationException e) {	
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
		     throw new ApplicationException(CREATE_ERROR, tokens);
		 }
		 catch (ObjectNotFoundException e) {
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
		     throw new ApplicationException(CREATE_ERROR, tokens);
		 }
		 catch (SchemaException e) {
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
		     throw new ApplicationException(CREATE_ERROR, tokens);
		 }
		 catch (AppProcessingException e) {
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
		     throw new ApplicationException(CREATE_ERROR, tokens);
		 }	 	
	 }
	
	 /**
	  * Records an Add audit event with the service's name, DN and type and the name and DN of the
	  * container it was created in; any failure is logged and swallowed.
	  */
	 private void auditAddServiceEvent(AuthenticationObject signedToken,ServiceEntity serviceEntity,DirectoryObjectEntity parentEntity )	{
		 String serviceName=null;
	     try{
		     serviceName = serviceEntity.getDirectoryObject().getName();
			 if(AuditLog.isEventAuditable("ServiceManagement","Add"))
			 {				
				 //check if service is a hosted service or any other type of service.
				 String serviceType = null;
				 Service service = (Service)serviceEntity.getDirectoryObject();
         
				 if (service instanceof HostedService) {
					 serviceType = "HostedService";
				 }
				 else
				 {
					 serviceType = (service).getProfileName();
				 }
	        
				 ServiceMgmtEventInfo serviceEventInfo = new ServiceMgmtEventInfo();
				 serviceEventInfo.addServiceEventInfo(service.getName(),service.getDistinguishedName().toString(),
						 serviceType,signedToken.getUserId(),signedToken.getUserDN().toString(),
                         parentEntity.getDirectoryObject().getName(),
                         parentEntity.getDirectoryObject().getDistinguishedName().toString());
				 AuditLog auditLog = AuditLog.getInstance();
				 auditLog.auditEvent(serviceEventInfo);
			 }
		 }
		 catch (Exception e) {
		     traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditAddServiceEvent", e);
		     String[] params = new String[3];
			 params[0] = "Add"; 
		     params[1] = "ServiceManagement";
			 params[2] = serviceName;
			 messageLogger.logError(this, "auditAddServiceEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);			 
		 }
	 }
	
	 /**
	  * Remove the various types of services
	  * @param serviceDN this DN is the DN of the service to be removed
	  * @param signedToken : authentication object that is signed with the platform's private
	  * key and will be validated here before access is granted to perform the operation
	  * @exception AuthorizationException The AuthorizationException
	  * @exception ApplicationException The ApplicationException
	  */	
	 public void removeService(AuthenticationObject signedToken, DistinguishedName serviceDN)
	 throws ApplicationException, AuthorizationException 
	 {
		 String thisMethod = "removeService";
		 
		 /**
		  * Step 1:   Perform the authorization checks
		  * Step 2:   Obtain search results (SearchResults) for policies in which the specified service
		  *           name is configured on the targets or requester tab.
		  * Step 2.1: If the search results are not empty, ie the results are found, then throw an exception
		  * Step 2.3: Otherwise, run the required logic appropriate for a Service or HostedService
		  */
				 
		 SearchResults sr = null;
		 
		 try	{
			 
			 PlatformSigner signer = new PlatformSigner();
			 // The verified DN is checked for REMOVE on the service through the DN overload, which
			 // returns false for a requester that cannot be found.
			 DistinguishedName userDN=signer.verify(signedToken);
			 
			 // Check if the user is allowed the action on the service
			 if(!isClassOperationAllowed(userDN, serviceDN.toString(),
					 REMOVE)) {
				 
				 throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			 }
			 
			 ServiceSearch srvSearch = new ServiceSearch();
			 // A missing service ends as REMOVE_ERROR through the ObjectNotFoundException catch.
			 ServiceEntity srvEntity = srvSearch.lookup(serviceDN);
			 Service service = null;
			 DirectoryObjectEntity parentEntity = null;
			 // Parent and service object are captured now because the audit runs after the entry
			 // is removed; if reading them fails they stay null and the audit's own catch-all logs
			 // the failure.
			 try {
			     parentEntity = srvEntity.getParent();
			     service = (Service) srvEntity.getDirectoryObject();
			 } catch (Exception e) {
			 }
			 	 
			 // The organization's DN and its tenant DN form the search base for policies and,
			 // further down, for the adoption policy.
			 OrganizationEntity orgEntity=srvEntity.getOrganization();
			 DistinguishedName orgDN=orgEntity.getDistinguishedName();
			 DistinguishedName tenantDN = orgEntity.getDirectoryObject().getTenantDN();
			 
			 // Obtained before removal so the service's accounts can be deleted first in either
			 // branch.
			 AccountTable actTable = srvEntity.getAccountTable();
			 
			 // Create the search string to locate all policy entities in which the service is configured						
			 StringBuffer sb = new StringBuffer("(| ");
			 
			 // Check if the search string is entered as target for the policy 							
			 sb.append("(");
			 sb.append("erpolicytarget=");
			 // Example: for a service DN D the finished filter reads (|
			 // (erpolicytarget=1;D)(erreqpolicytarget=1;D) ), matching a policy that names D as
			 // either target or requester.
			 String value = "1" + ";" + serviceDN.toString();
			 sb.append(value);
			 sb.append(")");
			 // Check if the search string is entered as requester for the policy 							
			 sb.append("(");
			 sb.append("erreqpolicytarget=");
			 value = "1" + ";" + serviceDN.toString();
			 sb.append(value);
			 sb.append(")");
			 // after the string is built...then close out the filter..						
			 sb.append(" )");
			 
			 String filter = sb.toString();
			 
			 ProvisioningPolicySearch policySearch = new ProvisioningPolicySearch();
			 
			 CompoundDN policyContext = new CompoundDN(tenantDN);
			 // Policies are searched from the tenant and then the organization, the same base
			 // shape used later for the adoption policy lookup.
			 policyContext.append(orgDN);		
			 
			 Collection rtnAtrs = new java.util.Vector(1);
             // Only one attribute is requested since the results are tested only for emptiness;
             // the subtree scope reaches policies anywhere below the organization.
             rtnAtrs.add("erpolicyitemname");	             
             SearchParameters params = new SearchParameters();
             params.setScope(SearchParameters.SUBTREE_SCOPE);
			 params.setAttributes(rtnAtrs);
			 
			 sr = policySearch.searchByFilter(policyContext, filter, params);
			 
			 // Any matching policy stops the removal before anything has been deleted.
			 if (!sr.isEmpty()) {
			     //Simply report that the service cannot be removed
			     throw new ApplicationException(POLICY_FOUND_ERROR);	                        
			 }
			 
			 // A hosted service needs only its accounts, its compliance alert processes and its
			 // own entry removed.
			 if(srvEntity instanceof HostedServiceEntity) {

			     actTable.removeAll();
			     removeCAProcess(srvEntity);  
			     srvEntity.remove();
			     auditDeleteServiceEvent(signedToken,
                         service,parentEntity);
			 }
			 else {
			     // An ordinary service is torn down in order: accounts, hosted services under it,
			     // reconciliation messages and lock, model supporting data, compliance alert
			     // processes, adoption policy, and the entry itself last.
			     actTable.removeAll();
			     // delete all hosted services within the service container
			     srvEntity.removeHostedServices();
			     
			     try {
			         // Reconciliation cleanup is best effort: a RemoteServicesException, such as
			         // when no service lock exists, is logged as information and the removal
			         // continues.
			         ReconciliationDAOFactory factory = new ReconciliationDAOFactory();
			         ReconciliationDAO reconciliationDAO = factory.getReconciliationDAO(serviceDN);
			         reconciliationDAO.clearReconMessages();
			         
			         ServiceLockDAO serviceLockDAO = new ServiceLockDAO();
			         ServiceLock serviceLock = serviceLockDAO.findByService(serviceDN);
			         serviceLockDAO.remove(serviceLock.getID());
			     } catch (RemoteServicesException e) {
			         messageLogger.logInformation(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			         traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e,"ServiceLock not found.");
			     }
			     
			     // remove the supporting data of the service model
			     ServiceModel srvModel = new ServiceModel(serviceDN);
			     srvModel.removeSupportingData();
			     // Must run before the entry is removed, since it reads the lifecycle operations
			     // from the service entity.
			     removeCAProcess(srvEntity);
			     // Base for the adoption policy lookup: tenant, organization, then the service's
			     // parent container.
			     CompoundDN serviceBase=new CompoundDN(tenantDN);
			     serviceBase.append(orgDN);
			     serviceBase.append(srvEntity.getParentDN());
			     
			     AdoptionPolicySearch aps = new AdoptionPolicySearch();
			     AdoptionPolicyEntity ape =aps.lookupByService(serviceBase,srvEntity.getDistinguishedName());
			     // A null result means no adoption policy targets this service, so there is
			     // nothing to delete.
			     if(ape!=null){
			         ape.remove();
			     }
			     
			     // The entry goes last, after everything that refers to it; the audit uses the
			     // service and parent captured before removal.
			     srvEntity.remove();
			     auditDeleteServiceEvent(signedToken,
                         service,parentEntity);
			 }			
			 
		 }
		 catch(PartialResultsException e)	{
		     // Search, lookup, communication, removal and integrity failures are all reported as
		     // REMOVE_ERROR without tokens.
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
		     throw new ApplicationException(REMOVE_ERROR);
		 }
		 catch(ObjectNotFoundException e)	{
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(REMOVE_ERROR);
		 }		 
		 catch(ModelCommunicationException e)	{
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
		     throw new ApplicationException(REMOVE_ERROR);
		 }
		 catch(ModelRemoveException e)	{
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
		     throw new ApplicationException(REMOVE_ERROR);
		 }
		 catch(ModelIntegrityException e)	{
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
		     throw new ApplicationException(REMOVE_ERROR);
		 }
		 finally {
		     // Runs on every exit, including POLICY_FOUND_ERROR, so the policy search is closed;
		     // sr stays null if the search was never reached.
		     if (sr != null){
		         sr.close();
		     }
		 }
	 }
	
	 /**
	  * Records a Delete audit event from the service object captured before removal, since the
	  * entry no longer exists; a null service or parent fails inside the catch-all and is only
	  * logged.
	  */
	 private void auditDeleteServiceEvent(AuthenticationObject signedToken,Service service, DirectoryObjectEntity parentEntity)	{
		 
		 String serviceName =null;
		 try {
	         serviceName = service.getName();
			 if(AuditLog.isEventAuditable("ServiceManagement","Delete"))
			 {
				 //check if service is a hosted service or any other type of service.
				 String serviceType = null;
         
				 if (service instanceof HostedService) {
					 serviceType = "HostedService";
				 }
				 else
				 {
					 serviceType = (service).getProfileName();
				 }
	        
				 ServiceMgmtEventInfo serviceEventInfo = new ServiceMgmtEventInfo();
				 serviceEventInfo.deleteServiceEventInfo(service.getName(),
                         service.getDistinguishedName().toString(),
						 serviceType,signedToken.getUserId(),signedToken.getUserDN().toString(),
                         parentEntity.getDirectoryObject().getName(),
                         parentEntity.getDirectoryObject().getDistinguishedName().toString());
				 AuditLog auditLog = AuditLog.getInstance();
				 auditLog.auditEvent(serviceEventInfo);
			 }
		 }
		 catch (Exception e) {
		     traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditDeleteServiceEvent", e);
		     String[] params = new String[3];
			 params[0] = "Delete"; 
		     params[1] = "ServiceManagement";
			 params[2] = serviceName;
			 messageLogger.logError(this, "auditDeleteServiceEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);			 
		 }
	 }
	
	 /**
	  * Update the service object
	  * @param signedToken : authentication object that is signed with the platform's private
	  * key and will be validated here before access is granted to perform the operation
	  * @param subject The service data in the form of a the service object
	  * @exception AuthorizationException The AuthorizationException
	  * @exception ApplicationException The ApplicationException
	  */
	 public void updateService(AuthenticationObject signedToken,
	         Service subject) throws ApplicationException, AuthorizationException{
	     
		 String thisMethod = "updateService";		
		 
		 try	{
			 
		     PlatformSigner signer = new PlatformSigner();
			 // The verified DN is checked below for write access on the changed attributes.
			 DistinguishedName userDN=signer.verify(signedToken);
			 
			 //obtain the password from the request and encrypt it.			 
			 Map changeAVs = DataHelper.getChangeAttributes(subject.getChanges());
			 // Encryption runs only when erpassword is among the pending changes, so an unchanged
			 // stored password is left as it is.
			 if(changeAVs.containsKey("erpassword".toLowerCase()))
			 {
			     AttributeValue av = subject.getAttribute("erpassword");
			     if(av!=null && !av.isValueEmpty()) {
			         String password = av.getString();
			         
			         if(password!=null || password.trim().length()>0) {
			             EncryptionManager encryptionManager = EncryptionManager.getInstance();
			             // The password is encoded as UTF-8 before encryption;
			             // UnsupportedEncodingException has its own catch below.
			             Object atrValue = encryptionManager.encrypt(password.getBytes("UTF-8"));								
			             AttributeValue pwd=new AttributeValue("erpassword",atrValue);			 		
			             subject.setAttribute(pwd);					
			         }
			     }				 
			 }			
			 
	         ServiceSearch srvSearch = new ServiceSearch();
	         DistinguishedName dn = subject.getDistinguishedName();
	         // The stored entry, found by the subject's DN, is the target of the permission check
	         // and the source of the audit data.
	         ServiceEntity entity =srvSearch.lookup(dn);
			 
	         // check if user has WRITE permission over each of these attributes
	         Collection custAttrs = DataHelper.getChangeAttributes(subject.getChanges()).values();
			 // Write access is checked only for changed attributes; with no changes the loop never
			 // runs and access is granted.
			 if(! isAttributeOperationAllowed(userDN, entity,custAttrs,"w")){
				 throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			 }
	         // The update is written through a new entity built from the subject rather than
	         // through the looked-up one.
	         ServiceEntity entityNew = ServiceEntity.create(subject);
	         entityNew.update();
	         auditModifyServiceEvent(signedToken,entity);
		 }
		 catch(ObjectNotFoundException e)	{
			 // Unlike most writers in this bean, this method rethrows with the original message
			 // ID, tokens and cause.
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		 }		 
		 catch(ModelCommunicationException e)	{
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		 }
		 catch(java.io.UnsupportedEncodingException e)	{
			 StandardExceptionParameters sep =
			     new StandardExceptionParameters(e);
			 messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());			 
			 throw new ApplicationException(sep.getMessageId(), sep.getTokens(),e);
		 }
		 catch(AppProcessingException e)	{
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		 }			 						
	 }
	
         
	 /**
	  * Records a Modify audit event with the service's type and parent container, read from the
	  * entity looked up before the update; failures are logged and swallowed.
	  */
	 private void auditModifyServiceEvent(AuthenticationObject signedToken, ServiceEntity serviceEntity)	{
    
	     String serviceName =null;
		 try{
		     serviceName = serviceEntity.getDirectoryObject().getName();
			 if(AuditLog.isEventAuditable("ServiceManagement","Modify"))
             {				
                 String serviceType = null;
				 Service service = (Service)serviceEntity.getDirectoryObject();
				 DirectoryObjectEntity parentEntity = serviceEntity.getParent();
				 if (service instanceof HostedService) {
					 serviceType = "HostedService";
				 }
				 else
				 {
					 serviceType = (service).getProfileName();
				 }
	        
				 ServiceMgmtEventInfo serviceEventInfo = new ServiceMgmtEventInfo();
				 serviceEventInfo.modifyServiceEventInfo(service.getName(),
                         service.getDistinguishedName().toString(),
						 serviceType,
                         signedToken.getUserId(),
                         signedToken.getUserDN().toString(),
                         parentEntity.getDirectoryObject().getName(),
                         parentEntity.getDirectoryObject().getDistinguishedName().toString());
				 AuditLog auditLog = AuditLog.getInstance();
				 auditLog.auditEvent(serviceEventInfo);
			 }
		 }
		 catch (Exception e) {
		     traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditModifyServiceEvent", e);
		     String[] params = new String[3];
			 params[0] = "Modify"; 
		     params[1] = "ServiceManagement";
			 params[2] = serviceName;
			 messageLogger.logError(this, "auditModifyServiceEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);			 
		 }
	 }	

	 /**
	  * Test the connection to this service
	  * 
	  * @param signedToken Authentication object for the requestor
	  * @param serviceProfileName Name of the service profile
	  * @param subject The service data in the form of a the service object representing the test service	  	   
	  * @return boolean Test passed or failed
	  * @exception ApplicationException The ApplicationException
	  * @exception RemoteServicesException The RemoteServicesException
	  */
	 public boolean test(AuthenticationObject signedToken,String serviceProfileName, Service subject)
	 throws ApplicationException, RemoteServicesException	{
		
         String thisMethod = "test";      
		 
		 try	{	

             PlatformSigner signer = new PlatformSigner();
             // The verified DN is used further down to find the requester's tenant.
             DistinguishedName userDN=signer.verify(signedToken);
              
             
		     AttributeValue av = subject.getAttribute("erpassword");
		     // When erpassword is present its value is replaced on the subject by the encrypted
		     // bytes before the attributes are passed on.
		     if (null != av) {
		         String s = av.getString();
		         byte[] password = s.getBytes();
		         EncryptionManager encryptionManager = EncryptionManager.getInstance();
		         byte[] encryptPwd = encryptionManager.encrypt(password);
		         subject.setAttribute(new AttributeValue("erpassword", encryptPwd));
		     }
		     
	         SystemUserEntity user = new SystemUserSearch().lookup(userDN);	
	         
	         Collection protocolPropertyAVs = subject.getAttributes().values();
		     // Every attribute of the subject is passed as a protocol property, together with the
		     // requester's tenant and the given profile name; the boolean result comes straight
		     // from ServiceProviderUtil, and the method declares RemoteServicesException for the
		     // caller.
		     return ServiceProviderUtil.gInstance().test(user.getDirectoryObject().getTenantDN(), serviceProfileName,protocolPropertyAVs);
		 }
		 catch(ObjectNotFoundException e)	{
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		 }		 
		 catch(ModelCommunicationException e)	{
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		 }		 
	 }
	
		
	 /**
	  * Get account service profiles
	  * @param tenantDN Tenant DN
	  * @return java.util.Collection the search result
	  */
	 private Collection getServiceProfiles(DistinguishedName tenantDN) {
		 String cat="Service";		
		 // Every profile in the tenant's Service category, without filtering.
		 Collection col = ProfileLocator.getProfileByCategory(tenantDN, cat);						
		 return col;
	 }

	 /**
	  * Get service profiles that contain an associated account profile 
	  * @param tenantDN Tenant DN
	  * @return java.util.Collection the search result
	  */	
	 private Collection getServiceProfilesThatHaveAccountProfiles(DistinguishedName tenantDN) {
		 // Example: a profile named HostedService is kept even without an account profile; any
		 // other is kept only when its account profile name is non-blank, so a name of two spaces
		 // trims to empty and is dropped.
		 Collection newCollection = new java.util.Vector();
		 Collection srvProfiles = getServiceProfiles(tenantDN);
		 for(Iterator it = srvProfiles.iterator(); it.hasNext();) {
			 ServiceProfile srvProfile = (ServiceProfile) it.next();
			 String prfName = srvProfile.getName();
			 String accountProfile = srvProfile.getAccountProfileName();
			 if(prfName.equals("HostedService")||( accountProfile.trim().length()!=0))  {
				 newCollection.add(srvProfile);
			 }
		 } 
		 return newCollection;
	 }
	
	
	 /**
	  * This method determines if an account on this service requires a password when the user attempts to
	  * request an account or modify routing rules.
	  * @param signedToken The signed token
	  * @param serviceDN The service
	  * @return true if the account profile for this service contains an attribute with a name such as erPassword.
	  * @throws ApplicationException 
	  */
	 public boolean isPasswordRequired(AuthenticationObject signedToken, DistinguishedName serviceDN) throws ApplicationException, AuthorizationException	{		 					 
		 String thisMethod = "isPasswordRequired";
		 ServiceProfile profile = null;		
		 
		 try	{
			 PlatformSigner signer = new PlatformSigner();
			 signer.verify(signedToken);
			 
			 ServiceSearch serviceSearch=new ServiceSearch();
			 ServiceEntity entity =serviceSearch.lookup(serviceDN);
			 // The tenant of the service itself, not of the requester, is used to find the account
			 // profile.
			 DistinguishedName tenantDN = entity.getDirectoryObject().getTenantDN();
	         // A hosted service takes its profile from its host service profile; any other service
	         // from its own profile.
	         if(entity instanceof HostedServiceEntity) {
	        	HostedServiceEntity hostEntity=(HostedServiceEntity)entity;
	             profile = hostEntity.getHostedServiceProfile();	            	              
	         }	
	         else {
	             profile =(ServiceProfile) entity.getProfile();
	         }
	    	 String accountProfileName =profile.getAccountProfileName();
	    	 ObjectProfile accountProfile = ProfileLocator.getProfileByName(tenantDN,accountProfileName);
	    	 // The answer is whether that account profile defines a password attribute.
	    	 return accountProfile.isPasswordAttributeExist();		 	
		 }
	     catch (ModelCommunicationException e) {
	         messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
	         // Both failures are reported under the same fixed message key, with the cause
	         // attached.
	         throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);	           
	     } 
	     catch (ObjectNotFoundException e) {
	         messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
	         throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);	           
	     } 
				 
	 }
	
	 /**
	  * Get service
	  * @param serviceDN Search base
	  * @exception ApplicationException The ApplicationException
	  * @return Service instance of the service. Actual class will depend on the type of service profile.
	  */
	 private Service getService(String serviceDN)
	 throws ApplicationException	{
	     String thisMethod = "getService";
		 Object[] tokens = new Object[] { serviceDN };
		 try {
			 ServiceSearch srvSearch = new ServiceSearch();
			 // The DN string is parsed here; the returned object's actual class depends on the
			 // stored service type.
			 ServiceEntity entity = srvSearch.lookup(new DistinguishedName(serviceDN));
			 return (Service)entity.getDirectoryObject();
		 } 
		 catch (ObjectNotFoundException e) {
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(INFO_ERROR, tokens);
		 }
		 catch (ModelCommunicationException e) {
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(INFO_ERROR, tokens);
		 }
	 }
		
	 /**
	  * Get service profile
	  * @param serviceDN Search base
	  * @exception ApplicationException The ApplicationException
	  * @return ServiceProfile instance of the profile associated with the service. Actual class will depend on the type of service profile.
	  */
	 private ServiceProfile getServiceProfile(String serviceDN)
	 throws ApplicationException	{
	     String thisMethod = "getServiceProfile";
		 Object[] tokens = new Object[] { serviceDN };
		 try {
			 ServiceSearch srvSearch = new ServiceSearch();
			 ServiceEntity entity = srvSearch.lookup(new DistinguishedName(serviceDN));
			 return (ServiceProfile)entity.getProfile();
		 } 
		 catch (ObjectNotFoundException e) {
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(PROFILE_ERROR, tokens);
		 }
		 catch (ModelCommunicationException e) {
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(PROFILE_ERROR, tokens);
		 }
	 }
	 
	 /**
	  * Get a hosted service profile's host service profile
	  * @param serviceDN Search base
	  * @exception ApplicationException The ApplicationException
	  * @return ServiceProfile instance of the profile associated with the service, or null if the service is not a hosted service.
	  */
	 private ServiceProfile getHostedServiceProfile(String serviceDN)
	 throws ApplicationException {
	     String thisMethod = "getHostedServiceProfile";
		 Object[] tokens = new Object[] { serviceDN };
		 try {
			 ServiceSearch srvSearch = new ServiceSearch();
			 ServiceEntity entity = srvSearch.lookup(new DistinguishedName(serviceDN));
			 String serviceName = entity.getDirectoryObject().getName();
			 // From here on failures are tokenized with the service name instead of the DN string.
			 tokens = new Object[] {serviceName};
			 // Ordinary services have no host profile, so null is returned rather than an error.
			 if(!(entity instanceof HostedServiceEntity)){
				 return null;
			 }
			 HostedServiceEntity hostEntity=(HostedServiceEntity)entity;
			 return hostEntity.getHostedServiceProfile();
		 } 
		 catch (ObjectNotFoundException e) {
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(PROFILE_ERROR, tokens);
		 }
		 catch (ModelCommunicationException e) {
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(PROFILE_ERROR, tokens);
		 }
	 }
    
	 /**
	  * Get service prerequisites for this service
	  * @param signedToken Authentication object for the requestor
	  * @param serviceDN DN of the service
	  * @return Collection of the prerequisite Service objects
	  * @exception ApplicationException The ApplicationException
	  */
	 public Collection getServicePrerequisites(AuthenticationObject signedToken,
	         DistinguishedName serviceDN)
	 throws ApplicationException	{
	     String thisMethod = "getServicePrerequisites";
		 
		 try {
		     PlatformSigner signer = new PlatformSigner();
			 signer.verify(signedToken);
			 
	         ServiceSearch srvSearch = new ServiceSearch();
	         ServiceEntity entity = srvSearch.lookup(serviceDN);
			 // Prerequisites come back as entities and are converted to Service objects in
			 // iteration order; a service without prerequisites gives an empty list.
			 Collection reqEntities = entity.getPrerequisites();
	         
	         // Convert the entity collection into a directory object collection
	         Collection rtnCol = new java.util.Vector(reqEntities.size());
	
	         for (Iterator it = reqEntities.iterator(); it.hasNext(); ) {
	        	 ServiceEntity preEntity=(ServiceEntity)it.next();
	             rtnCol.add((Service)preEntity.getDirectoryObject());
	         }
	         return rtnCol;
		 }
	     catch (ObjectNotFoundException e) {
	    	 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
	    	 throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
	     }
	     catch (ModelCommunicationException e) {
	    	 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
	         throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
	     }
		 catch(ModelIntegrityException e) {
	    	 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
	         throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		 }
	 }
	 
	 private Map getServiceNames(Collection  serviceDns) {		     
		 String thisMethod="getServiceNames";
	     Map serviceNames = new java.util.HashMap();
	     // One search object serves every lookup in the loop.
	     ServiceSearch ss2 = new ServiceSearch();
	     try {
	         for (Iterator it = serviceDns.iterator(); it.hasNext(); ) {
	             // Every element must be a String; the same string is used as the map key, so a
	             // repeated DN just overwrites its own entry with the same name.
	             final String serviceDN = (String) it.next();
	             DistinguishedName service = new DistinguishedName(serviceDN);
		         ServiceEntity se = ss2.lookup(service);
		         String name = se.getDirectoryObject().getName();
		         serviceNames.put(serviceDN, name);
	         }
	         
	     } catch (ModelCommunicationException e) {
	         // A failed lookup ends the loop; later DNs are skipped and the caller gets the
	         // partial map without an error.
	         messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
	     } catch (ObjectNotFoundException e) {
	         messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
	     }
	     
	     return serviceNames;
	 }
	 
	 
	 private DistinguishedName getServiceParent(String srvDN) {
		 String thisMethod = "getServiceParent";
		 ServiceSearch ss2 = new ServiceSearch();
		 try{
			 DistinguishedName service = new DistinguishedName(srvDN);
			 ServiceEntity se = ss2.lookup(service);
			 // The parent entity's DN is returned; on any of the three caught failures the method
			 // logs and returns null.
			 DistinguishedName pDName = se.getParent().getDistinguishedName();
			 ss2=null;
			 return pDName;
		 } catch (ModelCommunicationException e) {
	         messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
	     } catch (ObjectNotFoundException e) {
	         messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
	     } catch(ModelIntegrityException e) {
	    	 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
		 }
		 return null;
			 
	 }	 
	 
	 private boolean isClassOperationAllowed(DistinguishedName userDN, String serviceDN, String operation)
	 throws ApplicationException {
		 String thisMethod = "isClassOperationAllowed";
		 boolean isAllowed = false;
		 
		 try {
			 // A requester that cannot be found is logged here and the result stays false.
			 SystemUserEntity user = new SystemUserSearch().lookup(userDN);
			 isAllowed = isClassOperationAllowed(user, serviceDN, operation);
		 } catch (ObjectNotFoundException e) {
	         messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
	     } catch (ModelCommunicationException e) {
	         messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
	     }
		 
		 return isAllowed;
	 }
	 
	 
	 /**
	  * Get account DNs associated with the specified service.
	  * @param signedToken Authentication object signed with the platform's private key
	  * which is validated before the operation is allowed.
	  * @param serviceDN the DistinguishedName of the service
	  * @return the account DN in a collection form
	  * @throws ApplicationException
	  */
	 public java.util.Collection
	 getAllAccountDN(AuthenticationObject signedToken, DistinguishedName serviceDN)
	 throws ApplicationException {
		 String thisMethod="getAllAccountDN";		 
		 // Filled in search order; a service without accounts returns an empty list.
		 java.util.Collection accounts = new java.util.Vector();
		 SearchResults sr = null;
		 
		 try {
			 PlatformSigner signer = new PlatformSigner();
			 signer.verify(signedToken);
			 
			 AccountSearch actSearch = new AccountSearch();
			 // All accounts on the service, found by account search; the results are copied out,
			 // reduced to DNs, and closed in the finally block on every path.
			 sr = actSearch.searchByService(serviceDN);		
			 
			 // converting SES into Collection of DistinguishedName
			 java.util.Collection accountEntities = sr.toCollection();
			 for(Iterator it = accountEntities.iterator(); it.hasNext(); )
			 {
				 DirectoryObjectEntity entity = (DirectoryObjectEntity)it.next();
				 accounts.add(entity.getDistinguishedName());
			 }

			 return accounts;
		 }
		 catch(ModelCommunicationException e) {			 
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		 }
		 catch(ObjectNotFoundException e) {
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		 }
		 catch(PartialResultsException e) {			 
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		 }finally {
		     if(sr!=null){
		         sr.close();
		     }
		 }
	 }
	 
	 /**
	 * Get owned account DNs associated with the specified service.
	 * @param signedToken Authentication object signed with the platform's private key
	 * which is validated before the operation is allowed.
	 * @param serviceDN the DistinguishedName of the service
	 * @return the account DNs as a colleciton
	 * @throws ApplicationException
	 */
	 public java.util.Collection
	 getOwnedAccountDN(AuthenticationObject signedToken, DistinguishedName serviceDN)
	 throws ApplicationException {		 
		 String thisMethod="getOwnedAccountDN";
		 java.util.Collection accounts = new java.util.Vector();
		 SearchResults sr = null;
	     try {
	         PlatformSigner signer = new PlatformSigner();
			 signer.verify(signedToken);
			 
	         ServiceSearch srvSearch = new ServiceSearch();
	         ServiceEntity srvEntity = srvSearch.lookup(serviceDN);
			 
	         // The account table of the looked-up service yields only its owned accounts; a
	         // missing service ends as ApplicationException with the original message.
	         AccountTable accountTable = new AccountTable(srvEntity);
	         sr = accountTable.getOwned();
	         
		     // converting SES into Collection of DistinguishedName
	         java.util.Collection accountEntities = sr.toCollection();
			 for(Iterator it = accountEntities.iterator(); it.hasNext(); )
			 {
				 DirectoryObjectEntity entity = (DirectoryObjectEntity)it.next();
				 accounts.add(entity.getDistinguishedName());
			 }

			 return accounts;
		 }
	     catch(ModelCommunicationException e) {			 
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		 }
		 catch(ObjectNotFoundException e) {
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		 }
		 catch(PartialResultsException e) {			 
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		 }		 
		 finally {
		     if(sr!=null){
		         sr.close();
		     }
		 }
	 }
	 
	/**
	 * Get orphaned account DNs associated with the specified service.
	 * @param signedToken Authentication object signed with the platform's private key
	 * which is validated before the operation is allowed.
	 * @param serviceDN the distinguishName of the service
	 * @return the account DNs as a collection.
	 * @throws ApplicationException
	 */
	 public java.util.Collection
	 getOrphanedAccountDN(AuthenticationObject signedToken, DistinguishedName serviceDN)
	 throws ApplicationException {		 
		 String thisMethod="getOrphanedAccountDN";
		 java.util.Collection accounts = new java.util.Vector();
	     SearchResults sr = null;
		 try {
	         PlatformSigner signer = new PlatformSigner();
			 signer.verify(signedToken);
			 
	         ServiceSearch srvSearch = new ServiceSearch();
	         ServiceEntity srvEntity = srvSearch.lookup(serviceDN);
			 
	         AccountTable accountTable = new AccountTable(srvEntity);
	         // Orphaned accounts of the service; the results are cleared after copying and still
	         // closed in the finally block.
	         sr = accountTable.getOrphaned();
	         
	         // converting SES into Collection of DistinguishedName
	         java.util.Collection accountEntities = sr.toCollection();
	         
	         // clear the search results once they have been copied into the collection
	         sr.clear();
	         
			 for(Iterator it = accountEntities.iterator(); it.hasNext(); )
			 {
				 DirectoryObjectEntity entity = (DirectoryObjectEntity)it.next();
				 accounts.add(entity.getDistinguishedName());
			 }

			 return accounts;
		 }
		 catch(ModelCommunicationException e) {			 
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		 }
		 catch(ObjectNotFoundException e) {
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		 }
		 catch(PartialResultsException e) {			 
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		 }
		 
		 finally {
		     if(sr!=null){
		         sr.close();
		     }
		 }
	 }
	 
	
	 /**
	  * Add a adoption rule to the specified container
	  * @param signedToken The signed token
	  * @param logicalContext The container context to place the rule
	  * @param rule The new rule
	  * @throws AuthorizationException Invalid signed token
	  * @throws ApplicationException
	  */
	 public void addAdoptionRule(AuthenticationObject signedToken,
	        CompoundDN logicalContext,
	        AdoptionPolicy rule) throws AuthorizationException, ApplicationException, RemoteException
	 {		 
		 String thisMethod="addAdoptionRule";
		 // A local logger shadows the field here; it is fetched from SystemLog the same way.
		 SystemLog messageLogger = SystemLog.getInstance();		 
		 
		 PlatformSigner signer = new PlatformSigner();
		 DistinguishedName userDN = signer.verify(signedToken);
	    
		 final String policyName = rule.getName();
 	     // Tokens carry the rule's name so every RULE_ADD_ERROR names the rule.
 	     Object[] tokens = new Object[] { policyName };
 	     
 	     // The new rule's own target type selects the check: TYPE_ALL and TYPE_SERVICE_TYPE need a
 	     // system administrator, TYPE_SERVICE_NAME needs both reconcile and modify on the named
 	     // service.
 	     final long serviceType = rule.getTarget().getTargetType();
 	     
 	     if ((serviceType == ServiceTarget.TYPE_ALL ||
 	             serviceType == ServiceTarget.TYPE_SERVICE_TYPE) &&
 	             !isSystemAdmin(userDN))
 	     {
 	         throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
 	     } else if (serviceType == ServiceTarget.TYPE_SERVICE_NAME) {
 	         // For this type the target name is a service DN; a requester that cannot be found
 	         // yields false and so a denial.
 	         if (!isClassOperationAllowed(
 	                 userDN, rule.getTarget().getTargetName(),
 	                 "reconcile") ||
 	             !isClassOperationAllowed(
 	                     userDN, rule.getTarget().getTargetName(),
 	                     "modify"))
 	         {
 	             throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
 	         }
 	     }

 	     AdoptionPolicyFactory adoptionPolicyFactory = new AdoptionPolicyFactory();
 	     try {
	    	 // The rule is created in the given container and audited only after creation
	    	 // succeeds.
	    	 final AdoptionPolicyEntity adoptionPolicyEntity =
	         	adoptionPolicyFactory.create(logicalContext, rule);
	         auditAddAdoptionRuleEvent(signedToken,adoptionPolicyEntity);
 	     
	     }
	     catch (ModelCreationException e)	{
	    	 // Creation and communication failures both end as RULE_ADD_ERROR with the rule name.
	    	 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
	         throw new ApplicationException(RULE_ADD_ERROR, tokens);
	     } catch (ModelCommunicationException e) {
	    	 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
	         throw new ApplicationException(RULE_ADD_ERROR, tokens);
	     }
	 }
	
	 /**
	  * Records an AddAdoptionRule audit event; for a service-name target it looks the service up
	  * to audit its display name along with its DN, otherwise the target name is audited and the
	  * DN is null. Failures, including that lookup, are only logged.
	  */
	 private void auditAddAdoptionRuleEvent(AuthenticationObject signedToken, AdoptionPolicyEntity policyEntity)	{
		 String adoptionRuleName=null;
		 try{
		     adoptionRuleName = policyEntity.getDirectoryObject().getName();
			 if(AuditLog.isEventAuditable("ServiceManagement","AddAdoptionRule"))
			 {				
			     String targetName = null;
			     String serviceDN = null;
			     AdoptionPolicy policy = (AdoptionPolicy) policyEntity.getDirectoryObject();
			     ServiceTarget target = policy.getTarget();
			     
			     // the target name is a service DN for this target type,
			     // so look up the service to get its display name
			     if(target.getTargetType() == ServiceTarget.TYPE_SERVICE_NAME) {
				     serviceDN = target.getTargetName();
					 DirectoryObjectSearch dirSearch = new DirectoryObjectSearch();
					 DirectoryObjectEntity dirEntity = dirSearch.lookup(new DistinguishedName(serviceDN));
					 targetName = dirEntity.getDirectoryObject().getName();			    	 				    
			     } else {
			         targetName = target.getTargetName();	    
			     }
			     
				 ServiceMgmtEventInfo serviceEventInfo = new ServiceMgmtEventInfo();
				 serviceEventInfo.addAdoptionRuleEventInfo(policy.getName(),policy.getDistinguishedName().toString(),
						 signedToken.getUserId(),signedToken.getUserDN().toString(), targetName,serviceDN);
				 AuditLog auditLog = AuditLog.getInstance();
				 auditLog.auditEvent(serviceEventInfo);
			 }
		 }
		 catch (Exception e) {
		     traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditAddAdoptionRuleEvent", e);
		     String[] params = new String[3];
			 params[0] = "AddAdoptionRule"; 
		     params[1] = "ServiceManagement";
			 params[2] = adoptionRuleName;
			 messageLogger.logError(this, "auditAddAdoptionRuleEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);			 
		 }
	 }				
	
		
	 /**
	  * Get a specific adoption rule from specified container
	  * @param signedToken The signed token
	  * @param logicalContext The container
	  * @param serviceDN The DN to the service
	  * @return AdoptionPolicy
	  * @throws AuthorizationException
	  * @throws ApplicationException
	  */
	 public AdoptionPolicy getAdoptionRule(AuthenticationObject signedToken,				
	         CompoundDN logicalContext,
	         DistinguishedName serviceDN) throws AuthorizationException, ApplicationException {
		 
		 String thisMethod="getAdoptionRule";		 
		 
		 PlatformSigner signer = new PlatformSigner();
		 DistinguishedName userDN = signer.verify(signedToken);		 

		 AdoptionPolicySearch adoptionPolicySearch = new AdoptionPolicySearch();
		 AdoptionPolicyEntity adoptionPolicyEntity = null;
		 
		 try{
		     // When no rule is found for the service the method returns null without any
		     // permission check.
		     adoptionPolicyEntity = adoptionPolicySearch.lookupByService(logicalContext, serviceDN);
		     
             if ((adoptionPolicyEntity != null)) {
                 final AdoptionPolicy rule = (AdoptionPolicy)adoptionPolicyEntity.getDirectoryObject();
                 // Reading a rule needs only reconcile on its target service, whereas adding,
                 // changing or removing one needs reconcile and modify.
                 if (!isClassOperationAllowed(
                         userDN, rule.getTarget().getTargetName(),
                         "reconcile"))
                 {
                     throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
                 }                  
             }
		 }catch(ModelCommunicationException e) {			 
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		 }
		 catch(ObjectNotFoundException e) {
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		 }
		return (adoptionPolicyEntity == null ? 
		        null : (AdoptionPolicy)adoptionPolicyEntity.getDirectoryObject());
	 }	 		
	 
	 /**
	  * Get a specific Service profile level adoption rule from specified container
	  * @param signedToken The signed token
	  * @param logicalContext The container
	  * @param profileName The name of the service profile
	  * @return AdoptionPolicy
	  * @throws AuthorizationException
	  * @throws ApplicationException
	  */
	 public AdoptionPolicy getAdoptionRule(AuthenticationObject signedToken,				
	         CompoundDN logicalContext,
	         String profileName) throws AuthorizationException, ApplicationException {
		 
		 String thisMethod="getAdoptionRule";		 
		 
		 PlatformSigner signer = new PlatformSigner();
		 DistinguishedName userDN = signer.verify(signedToken);		 

		 // Profile-level rules are readable only by system administrators, and the check precedes
		 // the search.
		 if (!isSystemAdmin(userDN)) {
		     throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
		 }
		 
		 AdoptionPolicySearch adoptionPolicySearch = new AdoptionPolicySearch();
		 AdoptionPolicyEntity adoptionPolicyEntity = null;
		 
		 try{
		     // A profile without a rule in this container gives null, which is returned as null.
		     adoptionPolicyEntity = adoptionPolicySearch.lookupByServiceProfile(logicalContext,profileName);
		     
		 }catch(ModelCommunicationException e) {			 
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		 }
		 catch(ObjectNotFoundException e) {
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		 }
		return (adoptionPolicyEntity == null ? null :(AdoptionPolicy)adoptionPolicyEntity.getDirectoryObject());
	 }
    
	
	 /**
	  * Get the default (system level) adoption rule from specified container
	  * @param signedToken The signed token
	  * @param logicalContext The container
	  * @return AdoptionPolicy
	  * @throws AuthorizationException
	  * @throws ApplicationException
	  */
	 public AdoptionPolicy getSystemAdoptionRule(
	         AuthenticationObject signedToken,				
	         CompoundDN logicalContext) throws AuthorizationException, ApplicationException {
		 
		 String thisMethod="getSystemAdoptionRule";
		 
		 PlatformSigner signer = new PlatformSigner();
		 DistinguishedName userDN = signer.verify(signedToken);		 

		 // The container's default rule is likewise limited to system administrators.
		 if (!isSystemAdmin(userDN)) {
		     throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
		 }
		 
		 AdoptionPolicySearch adoptionPolicySearch = new AdoptionPolicySearch();
		 AdoptionPolicyEntity adoptionPolicyEntity = null;
		 
		 try{
		     // A container without a default rule gives null, which is returned as null.
		     adoptionPolicyEntity = adoptionPolicySearch.lookupDefault(logicalContext);
		     
		 }catch(ModelCommunicationException e) {			 
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		 }
		 catch(ObjectNotFoundException e) {
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		 }
		return (adoptionPolicyEntity == null ? null : (AdoptionPolicy)adoptionPolicyEntity.getDirectoryObject());
	 }
	 
	 /**
	  * Update the specified adoption rule
	  * @param signedToken The signed token
	  * @param dn The DN to the existing rule
	  * @param newRule The new rule
	  * @throws AuthorizationException
	  * @throws ApplicationException
	  * @throws RemoteException 
	  */
	 public void updateAdoptionRule(AuthenticationObject signedToken,
	        DistinguishedName dn,
	        AdoptionPolicy newRule) throws AuthorizationException, ApplicationException, RemoteException
	 {		 
		 String thisMethod="updateAdoptionRule";
		 SystemLog messageLogger = SystemLog.getInstance();
		 
		 PlatformSigner signer = new PlatformSigner();
		 DistinguishedName userDN = signer.verify(signedToken);		 
	
		 // Stays null until the stored rule is found, so a failed lookup gives RULE_MODIFY_ERROR
		 // without tokens.
		 Object[] tokens = null;
		 AdoptionPolicySearch adoptionPolicySearch = new AdoptionPolicySearch();
		 
		 try {
			 AdoptionPolicyEntity adoptionPolicyEntity = adoptionPolicySearch.lookup(dn);
			 
			 AdoptionPolicy adoptionPolicy=(AdoptionPolicy)adoptionPolicyEntity.getDirectoryObject();
			 final String policyName = adoptionPolicy.getName();
			 tokens = new Object[] { policyName };
			 
			 // Permission is decided by the stored rule's target, not by newRule's, using the same
			 // checks as addAdoptionRule.
			 final long serviceType = adoptionPolicy.getTarget().getTargetType();
			 
			 if ((serviceType == ServiceTarget.TYPE_ALL ||
			         serviceType == ServiceTarget.TYPE_SERVICE_TYPE) &&
			         !isSystemAdmin(userDN))
			 {
			     throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			 } else if (serviceType == ServiceTarget.TYPE_SERVICE_NAME) {
			     if (!isClassOperationAllowed(
			             userDN, adoptionPolicy.getTarget().getTargetName(),
			             "reconcile") ||
			         !isClassOperationAllowed(
			                 userDN, adoptionPolicy.getTarget().getTargetName(),
			                 "modify"))
			     {
			         throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			     }
			 }
			 
			 // just change the rule
			 adoptionPolicy.setRule(newRule.getRule());
			 // Only the rule expression is taken from newRule, so the stored target, and with it
			 // the permission decision above, stays valid for the updated entry.
			 adoptionPolicyEntity.update();
			 auditModifyAdoptionRuleEvent(signedToken,adoptionPolicyEntity);
		 }
		 catch(ModelCommunicationException e) {			 
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(RULE_MODIFY_ERROR, tokens);
		 }
		 catch(ObjectNotFoundException e) {
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(RULE_MODIFY_ERROR, tokens);
		 }		 
	 }
	
	
	 /**
	  * Records a ModifyAdoptionRule audit event with the same target-name handling as the add
	  * variant; failures are only logged.
	  */
	 private void auditModifyAdoptionRuleEvent(AuthenticationObject signedToken, AdoptionPolicyEntity policyEntity)	{
	     
	     String adoptionRuleName=null;
		 try{
		     adoptionRuleName = policyEntity.getDirectoryObject().getName();
			 if(AuditLog.isEventAuditable("ServiceManagement","ModifyAdoptionRule"))
			 {				
			     String targetName = null;
			     String serviceDN = null;
			     AdoptionPolicy policy = (AdoptionPolicy) policyEntity.getDirectoryObject();
			     ServiceTarget target = policy.getTarget();
			     
			     // the target name is a service DN for this target type,
			     // so look up the service to get its display name
			     if(target.getTargetType() == ServiceTarget.TYPE_SERVICE_NAME) {
				     serviceDN = target.getTargetName();
					 DirectoryObjectSearch dirSearch = new DirectoryObjectSearch();
					 DirectoryObjectEntity dirEntity = dirSearch.lookup(new DistinguishedName(serviceDN));
					 targetName = dirEntity.getDirectoryObject().getName();			    	 				    
			     } else {
			         targetName = target.getTargetName();	    
			     }


				 ServiceMgmtEventInfo serviceEventInfo = new ServiceMgmtEventInfo();
				 serviceEventInfo.modifyAdoptionRuleEventInfo(policy.getName(),policy.getDistinguishedName().toString(),
						 signedToken.getUserId(),signedToken.getUserDN().toString(), targetName,serviceDN);
				 AuditLog auditLog = AuditLog.getInstance();
				 auditLog.auditEvent(serviceEventInfo);
			 }
		 }
		 catch (Exception e) {
		     traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditModifyAdoptionRuleEvent", e);
		     String[] params = new String[3];
			 params[0] = "ModifyAdoptionRule"; 
		     params[1] = "ServiceManagement";
			 params[2] = adoptionRuleName;
			 messageLogger.logError(this, "auditModifyAdoptionRuleEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);			 
		 }
	 }
	
	 /**
	  * Remove the specified adoption rule
	  * @param signedToken The signed token
	  * @param policyDN The DN to the existing rule
	  * @throws AuthorizationException
	  * @throws ApplicationException
	  */
	 public void removeAdoptionRule(AuthenticationObject signedToken,
	        DistinguishedName policyDN) throws AuthorizationException, ApplicationException		 
	 {
		 String thisMethod="removeAdoptionRule";

		 PlatformSigner signer = new PlatformSigner();
		 DistinguishedName userDN = signer.verify(signedToken);
		 
		 AdoptionPolicySearch adoptionPolicySearch = new AdoptionPolicySearch();
	     
		 try {
			 // A missing rule ends as RULE_REMOVE_ERROR with the cause attached.
			 AdoptionPolicyEntity adoptionPolicyEntity = adoptionPolicySearch.lookup(policyDN);
			 AdoptionPolicy adoptionPolicy = (AdoptionPolicy)adoptionPolicyEntity.getDirectoryObject();
			 
			 // Same permission rules as add and update, based on the stored rule's target.
			 final long serviceType = adoptionPolicy.getTarget().getTargetType();
			 
			 if ((serviceType == ServiceTarget.TYPE_ALL ||
			         serviceType == ServiceTarget.TYPE_SERVICE_TYPE) &&
			         !isSystemAdmin(userDN))
			 {
			     throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			 } else if (serviceType == ServiceTarget.TYPE_SERVICE_NAME) {
			     if (!isClassOperationAllowed(
			             userDN, adoptionPolicy.getTarget().getTargetName(),
			             "reconcile") ||
			         !isClassOperationAllowed(
			                 userDN, adoptionPolicy.getTarget().getTargetName(),
			                 "modify"))
			     {
			         throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			     }
			 }
			 
			 // The policy object read before removal is handed to the audit, since the entry no
			 // longer exists afterwards.
			 adoptionPolicyEntity.remove();
			 auditRemoveAdoptionRuleEvent(signedToken,adoptionPolicy);
		 }
		 catch(ModelCommunicationException e) {			 
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(RULE_REMOVE_ERROR,e);
		 }
		 catch(ModelRemoveException e) {			 
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(RULE_REMOVE_ERROR,e);
		 }		 
		 catch(ObjectNotFoundException e) {
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(RULE_REMOVE_ERROR,e);
		 }
	 }
	
	 /**
	  * Records a DeleteAdoptionRule audit event from the policy object; a service-name target is
	  * looked up for its display name, and a failure of that lookup is only logged.
	  */
	 private void auditRemoveAdoptionRuleEvent(AuthenticationObject signedToken, AdoptionPolicy policy)	{
	     
	     String adoptionRuleName=null;
		 try{
		     adoptionRuleName = policy.getName();
			 if(AuditLog.isEventAuditable("ServiceManagement","DeleteAdoptionRule"))
			 {				
			     String targetName = null;
			     String serviceDN = null;
			     ServiceTarget target = policy.getTarget();
			     
			     // the target name is a service DN for this target type,
			     // so look up the service to get its display name
			     if(target.getTargetType() == ServiceTarget.TYPE_SERVICE_NAME) {
				     serviceDN = target.getTargetName();
					 DirectoryObjectSearch dirSearch = new DirectoryObjectSearch();
					 DirectoryObjectEntity dirEntity = dirSearch.lookup(new DistinguishedName(serviceDN));
					 targetName = dirEntity.getDirectoryObject().getName();			    	 				    
			     } else {
			         targetName = target.getTargetName();	    
			     }
				 
				 ServiceMgmtEventInfo serviceEventInfo = new ServiceMgmtEventInfo();
				 serviceEventInfo.deleteAdoptionRuleEventInfo(policy.getName(),policy.getDistinguishedName().toString(),
						 signedToken.getUserId(),signedToken.getUserDN().toString(), targetName,serviceDN);
				 AuditLog auditLog = AuditLog.getInstance();
				 auditLog.auditEvent(serviceEventInfo);
			 }
		 }
		 catch (Exception e) {
		     traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditRemoveAdoptionRuleEvent", e);
		     String[] params = new String[3];
			 params[0] = "DeleteAdoptionRule"; 
		     params[1] = "ServiceManagement";
			 params[2] = adoptionRuleName;
			 messageLogger.logError(this, "auditRemoveAdoptionRuleEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);			 
		 }
	 }
	
	 /**
	  * Reads the compliance alert workflow attached to the given service through WorkflowHelper;
	  * only the token is verified.
	  */
	 public ComplianceAlertWorkflow getCAProcess(AuthenticationObject signedToken, DistinguishedName serviceDN) throws ApplicationException	{
		 PlatformSigner signer = new PlatformSigner();
		 signer.verify(signedToken);
		 ComplianceAlertWorkflow complianceAlertWorkflow=WorkflowHelper.getComplianceAlertWorkflow(serviceDN);
		 return complianceAlertWorkflow;
	 }
	
	 /**
	  * Reads the tenant-level compliance alert workflow for the token's tenant.
	  */
	 public ComplianceAlertWorkflow getCAProcess(AuthenticationObject signedToken) throws ApplicationException	{
	     PlatformSigner signer = new PlatformSigner();
	     signer.verify(signedToken);
	     ComplianceAlertWorkflow complianceAlertWorkflow=WorkflowHelper.getGlobalComplianceAlertWorkflow(signedToken.getTenantDN());
	     return complianceAlertWorkflow;	    
	 }
	 
	 /**
	  * Returns the host DN of a hosted service, or null for any other service.
	  */
	 public DistinguishedName getHostedServiceDN(AuthenticationObject signedToken, DistinguishedName serviceDN) 
	                                                                  throws ApplicationException {
		 String thisMethod="getHostedServiceDN";
		 PlatformSigner signer = new PlatformSigner();
		 signer.verify(signedToken);
		 DistinguishedName hostedServiceDN = null;
		 try {
		     ServiceSearch serviceSearch=new ServiceSearch();
		     ServiceEntity serviceEntity = serviceSearch.lookup(serviceDN);
		     if(serviceEntity instanceof HostedServiceEntity ) {
		         HostedServiceEntity hostedServiceEntity = (HostedServiceEntity)serviceEntity;
		         HostedService hostedService =(HostedService) hostedServiceEntity.getDirectoryObject();
		         hostedServiceDN  = hostedService.getHostDN();
		     }
		     return hostedServiceDN;
		 }catch(ObjectNotFoundException e) {
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(e.getMessageId(), e.getTokens(), e);	 
		     
		 } 
		 catch(ModelCommunicationException e) {
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(e.getMessageId(), e.getTokens(), e);	
		 }
	        
	 }
	 
	/**
	 * Lists services of the given profile below compDN with the caller's scope, asking only for
	 * erservicename.
	 */
	public Collection getServiceInstances(AuthenticationObject signedToken,
	        CompoundDN compDN,
	        String serviceProfile,
	        int scope) 
	 throws ApplicationException {
	     
	            String thisMethod="getServiceInstances";

	            PlatformSigner signer = new PlatformSigner();
	            signer.verify(signedToken);

	            Collection services = new java.util.Vector();
	            SearchParameters params=new SearchParameters();

	            Collection requiredAttributes = new java.util.Vector(1);
	            requiredAttributes.add("erservicename");

	            params.setScope(scope);
	            params.setAttributes(requiredAttributes); 

	            SearchResults serviceEntCol = null; 	         
	            try {
	                ServiceSearch srvSearch=new ServiceSearch();
	                // The profile name is passed with an empty filter string; results are copied
	                // out as directory objects and closed in the finally block on every path.
	                serviceEntCol = srvSearch.searchByFilter(compDN,serviceProfile,"",true,params);
	                SearchResultsIterator ite = serviceEntCol.iterator();
	                while (ite.hasNext()) {
	                    ServiceEntity serviceEnt = (ServiceEntity) ite.next();
	                    DirectoryObject dirObj = serviceEnt.getDirectoryObject();
	                    services.add(dirObj);
	                }
	            }
	            catch(ModelCommunicationException e) {
	                messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
	                throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
	            } 
	            catch(PartialResultsException e) {
	                messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
	                throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
	            }
	            catch(ObjectNotFoundException e) {
	                messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
	                throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
	            }	         
	            finally {
	                if(serviceEntCol != null) {
	                    serviceEntCol.close();
	                }
	            }
	            return services;

	}

	 /**
	  * Creates the workflow's custom process in the service's tenant, turns the stored process
	  * into a profile operation and gives the service a lifecycle holding just that one operation.
	  */
	 private void addCAProcess(ComplianceAlertWorkflow complianceAlertWorkflow,ServiceEntity serviceEntity) throws ApplicationException	{
		 String thisMethod = "addCAProcess";
		 
		 try	{
			 CustomProcess customProcess = WorkflowHelper.getCustomProcess(complianceAlertWorkflow);
			 CustomProcessFactory customProcessFactory = new CustomProcessFactory();
			 CustomProcessEntity customProcessEntity = customProcessFactory.create(serviceEntity.getDirectoryObject().getTenantDN(),customProcess);
			 ObjectProfileOperation objectProfileOperation = WorkflowHelper.getObjectProfileOperation((CustomProcess)customProcessEntity.getDirectoryObject());
			 Collection operations = new java.util.Vector(1);
			 operations.add(objectProfileOperation);
			 EntityLifecycleProfile entityLifecycleProfile = new EntityLifecycleProfile(operations);
			 serviceEntity.setLifecycle(entityLifecycleProfile);
		 }
		 catch(ObjectNotFoundException e)	{
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(WF_ADD_ERROR,e);
		 }
		 catch(ModelCommunicationException e)	{
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(WF_ADD_ERROR,e);
		 }
		 catch(ModelCreationException e)	{
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(WF_ADD_ERROR,e);
		 }
		 catch(ModelIntegrityException e)	{
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(WF_ADD_ERROR,e);
		 }
	 }
    
	 /**
	  * Creates the custom process in the tenant and makes it the ComplianceAlert operation of the
	  * tenant's Service category.
	  */
	 private void addCAProcess(ComplianceAlertWorkflow complianceAlertWorkflow,DistinguishedName tenantDN) throws ApplicationException	{
		 String thisMethod = "addCAProcess";
	    
		 try	{
			 CustomProcess customProcess = WorkflowHelper.getCustomProcess(complianceAlertWorkflow);
			 CustomProcessFactory customProcessFactory = new CustomProcessFactory();
			 CustomProcessEntity customProcessEntity = customProcessFactory.create(tenantDN,customProcess);
			 ObjectProfileOperation objectProfileOperation = WorkflowHelper.getObjectProfileOperation((CustomProcess)customProcessEntity.getDirectoryObject());										
			 final CategoryTable categoryTable=CategoryTable.getInstance(tenantDN);
			 final ObjectProfileCategory objectProfileCategory=categoryTable.getCategory("Service");
			 ObjectProfileOperation existingProfileOperation=objectProfileCategory.getOperation("ComplianceAlert");
		     // Example: the first call finds no ComplianceAlert operation and adds it; later calls
		     // find it and replace it with the newly created one.
		     if(existingProfileOperation==null) {
		         objectProfileCategory.addOperation(objectProfileOperation);
		     }
		     else {
		         objectProfileCategory.setOperation(objectProfileOperation);
		     }
			 // The changed category is written back to the tenant here.
			 categoryTable.updateCategory(objectProfileCategory);
		 }
		 catch(ObjectNotFoundException e)	{
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(WF_ADD_ERROR,e);
		 }
		 catch(ModelCommunicationException e)	{
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(WF_ADD_ERROR,e);
		 }
		 catch(ModelCreationException e)	{
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(WF_ADD_ERROR,e);
		 }
		 catch(ModelIntegrityException e)	{
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(WF_ADD_ERROR,e);
		 }
	 }
	 
	 /**
	  * Rebuilds the custom process from the workflow and writes it over the stored entry through a
	  * new entity, without looking it up first.
	  */
	 private void updateCAProcess(ComplianceAlertWorkflow complianceAlertWorkflow) throws ApplicationException	{
		 String thisMethod = "updateCAProcess";
		 try	{
			 CustomProcess customProcess = WorkflowHelper.getCustomProcess(complianceAlertWorkflow);
			 CustomProcessEntity customProcessEntity = new CustomProcessEntity(customProcess);
			 customProcessEntity.update();
		 }
		 catch(ObjectNotFoundException e)	{
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(WF_MODIFY_ERROR,e);
		 }
		 catch(ModelCommunicationException e)	{
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(WF_MODIFY_ERROR,e);
		 }
	 }
	 
	 /**
	  * Deletes the custom process behind each lifecycle operation of the service; a service
	  * without a lifecycle is left untouched.
	  */
	 private void removeCAProcess(ServiceEntity serviceEntity) throws ApplicationException	{
		 String thisMethod = "removeCAProcess";
		 try	{
			 Service service = (Service)serviceEntity.getDirectoryObject();
			 if(service.isLifecycleDefined()) {
				 EntityLifecycleProfile entityLifecycleProfile = serviceEntity.getLifecycle();
				 CustomProcessSearch customProcessSearch = new CustomProcessSearch();
				 Collection operations = entityLifecycleProfile.getOperations();
				 // remove the custom process of each lifecycle operation
				 for(Iterator itrOperations = operations.iterator();itrOperations.hasNext();) {
					 ObjectProfileOperation objectProfileOperation = (ObjectProfileOperation) itrOperations.next();
					 DistinguishedName customProcessDN = objectProfileOperation.getDefinitionDN();
					 // A definition DN that no longer resolves raises ObjectNotFoundException,
					 // which ends as WF_REMOVE_ERROR and stops removal of the remaining processes.
					 CustomProcessEntity customProcessEntity = customProcessSearch.lookup(customProcessDN);
					 customProcessEntity.remove();
				 }
			 }
		 }
		 catch(ObjectNotFoundException e)	{
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(WF_REMOVE_ERROR,e);
		 }
		 catch(ModelCommunicationException e)	{
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(WF_REMOVE_ERROR,e);
		 }
		 catch(ModelRemoveException e)	{
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(WF_REMOVE_ERROR,e);
		 }
		 catch(ModelIntegrityException e)	{
			 messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(WF_REMOVE_ERROR,e);
		 }
	 }
	
	 /**
	  * Submits one EnforcePolicyForService system process for the service, carrying old and new
	  * action and the schedule date, and returns its process number; any failure is logged and
	  * Long.MIN_VALUE is returned instead of an exception.
	  */
	 private long submitToWorkflow(DistinguishedName userDN,Service service,int oldLevel,int newLevel,Date scheduleDate) {
	     
		 String thisMethod = "submitToWorkflow";
		 // Stays Long.MIN_VALUE if any step before or during submission fails.
		 long procNo=Long.MIN_VALUE;
		 
		 try {
		     // The process manager is found through EJBFactory by its home name and created for
		     // this call.
		     ProcessManagerHome processHome =
		         (ProcessManagerHome)EJBFactory.getHome("wf_ejb.enroleejb.ProcessManagerHome",
		                 		ProcessManagerHome.class);
		     ProcessManager processManager =processHome.create();
		     DistinguishedName serviceDN=service.getDistinguishedName();
		     DistinguishedName tenantDN=service.getTenantDN();
		     WorkflowRequester workflowRequester=	new WorkflowRequester("U",userDN);
		     Integer oldAction=new Integer(oldLevel);
		     Integer newAction=new Integer(newLevel);
		     // The process is built with the service's own tenant and the two actions as Integer
		     // objects, and scheduled for the given date.
		     EnforcePolicyForService srvPolicy = new EnforcePolicyForService(tenantDN,service,oldAction,newAction);
		     srvPolicy.setScheduleDate(scheduleDate);
		     procNo = processManager.createSystemProcess(workflowRequester, srvPolicy);
		     String msg = "Operation Successfully submitted ["+userDN.toString()+","+serviceDN.toString()+","+procNo+"]";
		     if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
		         traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, msg);
		     }
		 } catch (CreateException e) {
		     StandardExceptionParameters sep =
		         new StandardExceptionParameters(e);
		     messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
		 } catch (RemoteException e) {
		     StandardExceptionParameters sep =
		         new StandardExceptionParameters(e);
		     messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
		 } catch (NamingException e) {
		     StandardExceptionParameters sep =
		         new StandardExceptionParameters(e);
		     messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
		 } catch (WorkflowDefinitionException e) {
		     StandardExceptionParameters sep =
		         new StandardExceptionParameters(e);
		     messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
		 }
		 return procNo;		
	 }	
 
	 /**
	  * Submits one process per service through a single process manager and returns the last
	  * number obtained.
	  */
	 private long submitToWorkflow(DistinguishedName userDN, Collection services,int oldLevel,int newLevel,Date scheduleDate) {		 
		 String thisMethod = "submitToWorkflow";
		 long procNo=Long.MIN_VALUE;
		 
		 try {
		     ProcessManagerHome processHome =
		         (ProcessManagerHome)EJBFactory.getHome("wf_ejb.enroleejb.ProcessManagerHome",
		                 		ProcessManagerHome.class);
		     ProcessManager processManager =processHome.create();
		     // Example: with three services where the second submission fails, the first one's
		     // number is returned and the third is never submitted; an empty collection returns
		     // Long.MIN_VALUE.
		     for(Iterator servicesItr=services.iterator();servicesItr.hasNext();) {
		         Service service =(Service)(servicesItr.next());
		         DistinguishedName serviceDN=service.getDistinguishedName();
		         DistinguishedName tenantDN=service.getTenantDN();
		         WorkflowRequester workflowRequester=	new WorkflowRequester("U",userDN);
		         Integer oldAction=new Integer(oldLevel);
		         Integer newAction=new Integer(newLevel);
		         EnforcePolicyForService srvPolicy = new EnforcePolicyForService(tenantDN,service,oldAction,newAction);
		         srvPolicy.setScheduleDate(scheduleDate);
		         procNo = processManager.createSystemProcess(workflowRequester, srvPolicy);
		         String msg = "Operation Successfully submitted ["+userDN.toString()+","+serviceDN.toString()+","+procNo+"]";
		         if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
		             traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, msg);
		         }
		     }
		     
		 } catch (CreateException e) {
			 StandardExceptionParameters sep =
			     new StandardExceptionParameters(e);
			 messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
		 } catch (RemoteException e) {
			 StandardExceptionParameters sep =
			     new StandardExceptionParameters(e);
			 messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
		 } catch (NamingException e) {
			 StandardExceptionParameters sep =
			     new StandardExceptionParameters(e);
			 messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
		 } catch (WorkflowDefinitionException e) {
			 StandardExceptionParameters sep =
			     new StandardExceptionParameters(e);
			 messageLogger.logError(CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens());
		 }
		 return procNo;
	 }
	
	 /**
	  * Determine whether the user is a system admin
	  * @param userDN The DN to the user
	  * @return boolean True, if the specified user is a system admin, otherwise false.
	  * @throws ApplicationException
	  */
	 private boolean isSystemAdmin(DistinguishedName userDN) throws ApplicationException
	 {
		 String thisMethod="isSystemAdmin";
		 boolean systemAdmin = false;
		 try {
		     SystemUserSearch sysUserSearch = new SystemUserSearch();
		     // A user that cannot be found is logged and treated as not an administrator;
		     // communication and integrity failures are rethrown as ApplicationException.
		     SystemUserEntity sysUser = sysUserSearch.lookup(userDN);
		     if(sysUser.isSystemAdmin())	{
		         systemAdmin = true;
		     }
		 }
		 catch(ModelCommunicationException e) {
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		 }
		 catch(ModelIntegrityException e) {
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
			 throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
		 }
		 catch(ObjectNotFoundException e) {
		     messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
		 }
		 return systemAdmin;
	 }
	 
	 /**
	  * Determine whether the specified user has permission to perform the operation on the
	  * specified service
	  * @param user		SystemUserEntity user object
	  * @param serviceDN The DN of the service class object
	  * @param operation The operation to use for verifying access
	  * @return True if access is allowed otherwise false.
	  * @throws ApplicationException 
	  */
	 private boolean
	 isClassOperationAllowed(SystemUserEntity user, String serviceDN, String operation)
			 	throws ApplicationException {
		 String thisMethod="isClassOperationAllowed";
		 
		 try	{
			 // The string is parsed as a DN and resolved to the service entry before
			 // AccessAuthority checks the operation against it; every model failure is rethrown as
			 // ApplicationException.
			 DistinguishedName targetDN = new DistinguishedName(serviceDN);
			 AccessAuthority accessAuthority = new AccessAuthority();
			 ServiceSearch srvSearch=new ServiceSearch();
			 ServiceEntity srvEntity = srvSearch.lookup(targetDN);
			 return accessAuthority.isClassOperationAllowed(user, srvEntity, operation);
		 }
		 catch(ObjectNotFoundException ex) {					
		     messageLogger.logError(CLASS_NAME, thisMethod, ex.getMessageId(), ex.getTokens());
			 throw new ApplicationException(ex.getMessageId(), ex.getTokens(), ex);
		 }
		 catch(ModelCommunicationException ex) {					
		     messageLogger.logError(CLASS_NAME, thisMethod, ex.getMessageId(), ex.getTokens());
			 throw new ApplicationException(ex.getMessageId(), ex.getTokens(), ex);
		 }
		 catch(ModelIntegrityException ex) {					
		     messageLogger.logError(CLASS_NAME, thisMethod, ex.getMessageId(), ex.getTokens());
			 throw new ApplicationException(ex.getMessageId(), ex.getTokens(), ex);
		 }
	 } 
	 
	 /**
	  * Determine whether the specified user has permission to perform the operation on the
	  * specified container
	  *
	  * @param user          SystemUserEntity user object
	  * @param container Container to which the operation will be performed
	  * @param customClass Service class
	  * @param operation The operation to use for verifying access
	  * @return True if access is allowed otherwise false.
	  * @throws AppProcessingException 
	  */
	 private boolean
	 isClassOperationAllowed(SystemUserEntity user, 
	         DirectoryObjectEntity container,
	         String customClass, 
	         String operation) throws AppProcessingException
	 {
		 // Checks the operation for the given object class on the container rather than on an
		 // existing entry; failures are rethrown as AppProcessingException, which addService maps
		 // to CREATE_ERROR.
		 String thisMethod="isClassOperationAllowed"; 		 
		 try	{
			 AccessAuthority accessAuthority = new AccessAuthority();
			 return accessAuthority.isClassOperationAllowed(user, container, customClass, operation);
		 }
		 catch(ObjectNotFoundException ex) {					
		     messageLogger.logError(CLASS_NAME, thisMethod, ex.getMessageId(), ex.getTokens());
			 throw new AppProcessingException(ex.getMessageId(), ex.getTokens(), ex);
		 }
		 catch(ModelCommunicationException ex) {					
		     messageLogger.logError(CLASS_NAME, thisMethod, ex.getMessageId(), ex.getTokens());
			 throw new AppProcessingException(ex.getMessageId(), ex.getTokens(), ex);
		 }
		 catch(ModelIntegrityException ex) {					
		     messageLogger.logError(CLASS_NAME, thisMethod, ex.getMessageId(), ex.getTokens());
			 throw new AppProcessingException(ex.getMessageId(), ex.getTokens(), ex);
		 }
	 }
	 
	 /**
	  * Returns true only if the operation is allowed on every named attribute of the entity for
	  * the user found by DN.
	  */
	 private boolean
	 isAttributeOperationAllowed(DistinguishedName userDN, DirectoryObjectEntity directoryObjectEntity, Collection custAttrs,String operation) 
	 		throws AppProcessingException {
		 String thisMethod="isAttributeOperationAllowed";
		 
		 try	{
			 AccessAuthority accessAuthority = new AccessAuthority();
			 SystemUserSearch userSearch = new SystemUserSearch(); 
			 SystemUserEntity userEntity = userSearch.lookup(userDN);
			 boolean isAllowed = true;
			 // The loop stops at the first denied attribute; example: attributes A, B and C with B
			 // denied leave C unchecked and return false, while an empty collection returns true.
			 for(Iterator it =custAttrs.iterator(); it.hasNext() && isAllowed;)	{
				 AttributeValue av =(AttributeValue)it.next();
				 String atrName= av.getName();
				 isAllowed = accessAuthority.isAttributeOperationAllowed(userEntity, directoryObjectEntity, atrName, operation);
			 }
			 return isAllowed;
		 }
		 catch(ObjectNotFoundException ex) {					
		     messageLogger.logError(CLASS_NAME, thisMethod, ex.getMessageId(), ex.getTokens());
			 throw new AppProcessingException(ex.getMessageId(), ex.getTokens(), ex);
		 }
		 catch(ModelCommunicationException ex) {					
		     messageLogger.logError(CLASS_NAME, thisMethod, ex.getMessageId(), ex.getTokens());
			 throw new AppProcessingException(ex.getMessageId(), ex.getTokens(), ex);
		 }
		 catch(ModelIntegrityException ex) {					
		     messageLogger.logError(CLASS_NAME, thisMethod, ex.getMessageId(), ex.getTokens());
			 throw new AppProcessingException(ex.getMessageId(), ex.getTokens(), ex);
		 }
	 }
	 
	 /**
	  * Throws EnroleAuthorizationException unless the user holds reconcile on the service; both
	  * DNs are given as strings.
	  */
	 private void checkUserAuthorizationByDN(String userDN, String resourceDN) 
     	  throws EnroleAuthorizationException, java.rmi.RemoteException {
		  
	     boolean retval = false;
	     try {
	         SystemUserEntity sUEntity =
	            new SystemUserSearch().lookup(
	                 new DistinguishedName(userDN));
	         ServiceEntity sEntity =
	            new ServiceSearch().lookup(
	                    new DistinguishedName(resourceDN)); 
	   	     	             
	         AccessAuthority aAuthority = new AccessAuthority();
	         // the requester needs the "reconcile" permission on the service
	         retval =
	         	aAuthority.isClassOperationAllowed(sUEntity, sEntity, "reconcile");
        
	         if (false == retval) 
	        	 throw new EnroleAuthorizationException();
        
	     } catch (EnroleAuthorizationException e) {
	         // Catching the denial first keeps it out of the general handler below, which would
	         // turn it into a RemoteException.
	         throw new EnroleAuthorizationException(e);
	     }
	     catch (Exception e ) {
	         // Any other failure, including a user or service that cannot be found, is logged and
	         // reported as a RemoteException carrying only the message.
	         SystemLog.getInstance().logError(this, "\nException: ", e);
	         throw new java.rmi.RemoteException(e.getMessage());
	     }	  
	 }
}
