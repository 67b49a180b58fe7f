/*
 * Stateless session bean that runs workflow request operations over processes, activities and
 * assignments (work items) for a caller identified by a signed AuthenticationObject. Most public
 * methods first verify the token with a new PlatformSigner to get the caller's DN. They then work
 * either through the workflow entity classes or through a ProcessManager EJB that is created from
 * its home and removed in a finally block. Most work-item actions share one gate: an administrator
 * found by isSystemAdmin passes, and anyone else must map through getSystemUserOwner to a person
 * who is a potential owner and is not blocked by another holder's lock. Process, activity and
 * assignment values handed back are rebuilt field by field by the getNew* helpers. Workflow and
 * directory exceptions are traced and rethrown as ApplicationException or AppProcessingException
 * with the same message id and tokens, while runtime exceptions are traced and rethrown unchanged.
 */
package com.ibm.itim.apps.ejb.request;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.formViewer.Form;
import com.ibm.itim.apps.ejb.formViewer.FormHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.util.DirectoryObjectEntityFactory;
import com.ibm.itim.apps.util.ExceptionHandler;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.Role;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.system.SystemRole;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemRoleSearch;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.dataservices.model.system.WorkflowQuery;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.ActivityDefinitionManual;
import com.ibm.itim.workflow.definition.ActivityDefinitionManualApproval;
import com.ibm.itim.workflow.definition.ActivityDefinitionManualRFI;
import com.ibm.itim.workflow.definition.ActivityDefinitionManualWorkOrder;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.model.ActivityEntity;
import com.ibm.itim.workflow.model.ActivityParticipant;
import com.ibm.itim.workflow.model.ActivityResult;
import com.ibm.itim.workflow.model.Assignment;
import com.ibm.itim.workflow.model.AssignmentEntity;
import com.ibm.itim.workflow.model.DataEventAudit;
import com.ibm.itim.workflow.model.EventAudit;
import com.ibm.itim.workflow.model.I18NInformationEventAudit;
import com.ibm.itim.workflow.model.ProcessParticipant;
import com.ibm.itim.workflow.model.RelevantDataItem;
import com.ibm.itim.workflow.model.WorkflowException;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.itim.workflow.model.WorkflowProcessEntity;
import com.ibm.itim.workflow.model.type.DataEventAuditInfo;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.itim.workflow.query.InvalidQueryException;
import com.ibm.itim.workflow.query.ProcessHistoryQueryStatement;
import com.ibm.itim.workflow.query.RequesterQueryStatement;
import com.ibm.itim.workflow.query.WorkflowProcessHistoryQuery;
import com.ibm.itim.workflow.query.WorkflowProcessQuery;
import com.ibm.itim.workflow.util.ModelObjectHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

/**
 * This session bean encapsulates all business logic related to life cycles of
 * process and manual activity.
 */
public class RequestManagerBean extends StatelessSessionBeanBase {
    // keys to access rfi form from getRFIForm method
    public static final String RFI_FORM = "rfi_form";

    /**
     * Keys of the map built by getRFIForm: the merged per-attribute permission map and the RFI
     * field names taken from the activity definition.
     */
    public static final String RFI_PERMISSIONS = "rfiPermissions";
    public static final String RFI_FIELD_NAMES = "rfiFieldNames";
    public static final String INVALID_OBJECT_PROFILE = "invalidObjectProfile";
    /**
     * Key of the attribute values map returned by getRFIForm, which includes empty values added
     * for RFI fields the target object does not carry yet.
     */
    public static final String ATTR_VALUES_MAP = "attributeValuesMap";

    /**
     * Keys of the map built by getActionTextFromActivityDefinition: the cue text is filled for
     * RFI, approval and work-order definitions, the information request only for RFI, and the two
     * codes only for approval.
     */
    public static final String CUE_TEXT = "cueText";
    public static final String PROVIDE_INFORMATION = "provideInformation";
    public static final String APPROVAL_CODE = "approvalCode";
    public static final String REJECTION_CODE = "rejectionCode";
    

    /**
     * Result keys of getRFIForm that hold DN strings; each is put into the map only when its DN is
     * not null, so callers must allow for either key being absent.
     */
    public static final String TARGET_DN = "target_dn";
    public static final String CONTAINER_DN = "container_dn";

    /**
     * Message key read from the "Messages" bundle in the caller's locale; the text becomes the
     * description of the result that getRFIForm records when it completes an assignment whose
     * target is a Role.
     */
    private static final String RFI_NOT_SUPPORTED_FOR_ROLE = "rfiNotSupportedForRole";

    /**
     * Predefined position for target data in the relevant data.
     */
    private static final int TARGET_RELEVANT_DATA = 0;
    /**
     * Predefined position for service data in the relevant data.
     */
    private static final int SERVICE_RELEVANT_DATA = 1;
    
    /**
     * Position of the person data in the relevant data list for account operations.
     */
    private static final int PERSON_RELEVANT_DATA = 2;
    
    /**
     * Position of the parent data in the relevant data list.
     */
    private static final int PARENT_RELEVANT_DATA = 1;

    /**
     * Message id used whenever an assignment lookup returns null; the token is the assignment id
     * as a string.
     */
    private static final String WORK_ITEM_NOT_FOUND = "com.ibm.itim.apps.ejb.request.WORK_ITEM_NOT_FOUND";

    /**
     * Message id used when an activity id resolves to no ActivityEntity.
     */
    private static final String ACTIVITY_NOT_FOUND = "com.ibm.itim.apps.ejb.request.RequestManagerBean.ACTIVITY_NOT_FOUND";

    /**
     * Message id used when a process id resolves to no process entity, or when an activity has no
     * containing process.
     */
    private static final String PROCESS_NOT_FOUND = "com.ibm.itim.apps.ejb.request.RequestManagerBean.PROCESS_NOT_FOUND";

    /**
     * Message id logged as information, never thrown, when getActiveProcesses drops a process the
     * caller may not view; its tokens are the caller DN and the process id.
     */
    private static final String NOT_AUTHORIZED_PROCESS = "com.ibm.itim.apps.ejb.request.RequestManagerBean.NOT_AUTHORIZED_PROCESS";

    /**
     * Message id raised when the caller's person is not among an assignment's potential owners;
     * most paths throw it as AuthorizationException, submitRFIForm as ApplicationException.
     */
    private static final String NOT_AN_OWNER = "com.ibm.itim.apps.ejb.request.RequestManagerBean.NOT_AN_OWNER";
    
    /**
     * Source class name passed to every trace and message log call in this bean.
     */
    private static final String CLASS_NAME = 
        RequestManagerBean.class.getName(); 
    
    /**
     * Trace logger shared by all methods; exceptions are logged here at DEBUG_MIN before being
     * rethrown, and detail text is logged at DEBUG_MAX behind an isLoggable check.
     */
    private static final PDLogger traceLogger = 
        JLogUtil.getTraceLogger(RequestManagerBean.class);

    /**
     * System message logger, used here only to record processes skipped for lack of authorization.
     */
    private static final SystemLog messageLogger = SystemLog.getInstance();
    
    /**
     * Returns the caller's saved default workflow query, or a fresh one, with the self-submit
     * search string filled in by the private overload.
     */
    public WorkflowQuery getWorkflowQuery(AuthenticationObject signedToken)
            throws RemoteException, AppProcessingException,
            ApplicationException {

        // verify the token
        PlatformSigner signer = new PlatformSigner();
        // The DN recovered from the token selects whose saved query is read; no other
        // authorization is applied.
        DistinguishedName userDN = signer.verify(signedToken);

        return getWorkflowQuery(userDN);
    }

    /**
     * Saves the given filter as the caller's default workflow query; the private overload writes
     * it back through the caller's SystemUserEntity.
     */
    public void setWorkflowQuery(AuthenticationObject signedToken,
            WorkflowQuery filter) throws RemoteException,
            AppProcessingException, ApplicationException {

        // verify the token
        PlatformSigner signer = new PlatformSigner();
        // The verified DN is the user whose profile gets the filter, so a caller can only change
        // their own saved query.
        DistinguishedName userDN = signer.verify(signedToken);

        setWorkflowQuery(userDN, filter);
    }

    /**
     * Get subprocesses of activity with given Id.
     * @param signedToken An object which can be used for proving one's identity
     * @param activityId ID of the activity
     * @return collection of sub processes of given activity
     * @throws RemoteException
     * @throws AppProcessingException
     * @throws ApplicationException
     */
    public Collection getActivitySubProcesses(AuthenticationObject signedToken,
            long activityId) throws RemoteException, AppProcessingException,
            ApplicationException {

        // verify the token
        PlatformSigner signer = new PlatformSigner();
        // Only the token's validity is checked here; the returned DN is not passed on to the
        // private lookup.
        signer.verify(signedToken);
        
        // Private overload returns copies of the processes started as children of the activity, or
        // an empty collection when the activity is missing.
        return getActivitySubProcesses(activityId);
    }

    /**
     * Get details associated with the process in the form of 
     * list of DataEventAudit objects
     * @param signedToken An object which can be used for proving one's identity
     * @param processId ID of the process
     * @return collection of DataEventAudit objects
     * @throws RemoteException
     * @throws AppProcessingException
     * @throws ApplicationException
     */
    public Collection getProcessDetails(AuthenticationObject signedToken,
            long processId) throws RemoteException, AppProcessingException,
            ApplicationException {

        // verify the token
        PlatformSigner signer = new PlatformSigner();
        // The verified DN is not used further; the details come from the root process of the given
        // process.
        signer.verify(signedToken);
        
        // Private overload reads the root process's initial user data through a ProcessManager EJB
        // and wraps each entry as a DataEventAudit.
        return getProcessDetails(processId);
    }
    
    /**
    * Can you call viewRequestData for the given assignment
    * @param signedToken An object which can be used for proving one's identity
    * @param assignmentId id of an assignment.
    * @return true, if caller can call viewRequestData for the given assignment; false otherwise.
    * @throws RemoteException
    * @throws AppProcessingException
    * @throws ApplicationException
    */
    public boolean isViewRequestDataAllowed(AuthenticationObject signedToken,
            long assignmentId) throws RemoteException, AppProcessingException,
            ApplicationException {
        // verify the token
        PlatformSigner signer = new PlatformSigner();
        // Token validity is the only check; the answer depends on the assignment's target data,
        // not on who asks.
        signer.verify(signedToken);
        
        // Private overload answers false when the target is missing or is a Role, which matches
        // the Role rejection in getRFIForm.
        return isViewRequestDataAllowed(assignmentId);       
    }

    /**
     * Returns the RFI form inside a Map which need to be displayed to the user, when a user
     * needs to fill in the RFI form for an assignment.
     * 
     * @param signedToken An object which can be used for proving one's identity
     * @param workOwnerDN the DN of the user for which the assignment has been created 
     * @param assignmentId id of an assignment
     * @param pathParams map containing various paths; for e.g. path to the stylesheet
     * @param locale the locale of the user who is asking for the RFI form
     * @return a map containing fields required to assemble RFI form
     * @throws RemoteException
     * @throws AppProcessingException
     * @throws EnroleAuthorizationException 
     * @throws ApplicationException
     */
    public Map getRFIForm(AuthenticationObject signedToken, String workOwnerDN,
            long assignmentId, Map pathParams, Locale locale)
            throws RemoteException,AppProcessingException, EnroleAuthorizationException,ApplicationException {
        // verify the token
        PlatformSigner signer = new PlatformSigner();
        // The verified caller DN is checked against the work owner, recorded as the completer if
        // the target is a Role, and used to resolve the tenant and system user for permissions.
        DistinguishedName userDN = signer.verify(signedToken);
        // Filled with the form, permissions, field names, values, DNs and operation keys; returned
        // only when the whole path succeeds.
        Map result = new HashMap();
        Form form = null;       

        // Set to true when the nearest person or account ancestor process has type "UA" or "AA";
        // it is passed to assembleRFIForm and reported under the "operation" key.
        boolean isAddOperation = false;

        // Declared outside the try so the finally block can remove the bean on every exit,
        // including the early returns and exceptions.
        ProcessManager pManager = null;
        // The check below passes when the caller is the work owner or a system administrator;
        // EnroleAuthorizationException is not caught here, so it reaches the caller unchanged.
        try {
            // Make sure the caller has the right to call this operation
            checkUserAuthorizationByDN(userDN, new DistinguishedName(workOwnerDN));
            
            // A missing assignment raises an AppProcessingException built by ExceptionHandler,
            // carrying the assignment id as its token.
            AssignmentEntity assigEntity = AssignmentEntity
                    .getAssignment(assignmentId);

            if (assigEntity == null) {
                throw ExceptionHandler.generateAppException(WORK_ITEM_NOT_FOUND,
                        String.valueOf(assignmentId));
            }

            Assignment workItem = assigEntity.getValueObject();
            long processId = workItem.getProcessId();
            long activityId = workItem.getActivityId();

            // A missing activity ends the call with an empty map rather than an error, so callers
            // must handle a map without any of the documented keys.
            ActivityEntity aEntity = ActivityEntity.getActivity(activityId);

            if (aEntity == null) {
                return new HashMap();
            }

            Activity activity = (Activity) aEntity.getValueObject();
            // The design id selects the activity definition inside the process definition further
            // down.
            String desId = activity.getDesignId();

            // Home lookup by name; a NamingException or CreateException from here is turned into
            // AppProcessingException in the outer catches.
            ProcessManagerHome processManagerHome = (ProcessManagerHome) EJBFactory
                    .getHome("wf_ejb.enroleejb.ProcessManagerHome", ProcessManagerHome.class);
            pManager = processManagerHome.create();

            // The definition is read from the assignment's own process before the walk below
            // changes processId, so the activity definition always comes from the process that
            // owns the activity.
            ProcessDefinition pDef = pManager.getProcessDefinition(processId);
            WorkflowProcess wfProcess = null;
            String processType = null;
            // walk up to the nearest person or account operation
            while (processId != 0){
                // Each pass fetches one process and stops at the first type accepted by
                // isPersonOrAccountOperation; a parent id of 0 ends the chain. Example: the
                // assignment is in process 12, whose type is not listed, and its parent 5 has type
                // "AA", so pass one reads 12 and moves to 5, and pass two matches and breaks with
                // processType "AA". If no ancestor matches, processType keeps the last type read.
                wfProcess = pManager.getProcessInfo(processId);
                processType = wfProcess.getProcessType();
                if (isPersonOrAccountOperation(processType)){
                    break;
                }
                processId = wfProcess.getParentProcessId();
            }

            // equalsIgnoreCase on the literal tolerates a null processType, which happens when the
            // starting process id is already 0.
            if ("UA".equalsIgnoreCase(processType) || "AA".equalsIgnoreCase(processType)) {
                isAddOperation = true;
            }

            ActivityDefinitionManualRFI rfiDef = null;
            // When the definition is not an RFI activity, rfiDef stays null and only a debug line
            // is written; every attribute then gets the "r" marker because the field list stays
            // empty.
            ActivityDefinition activityDef = pDef.getActivity(desId);
            if (activityDef instanceof ActivityDefinitionManualRFI) {
                rfiDef = (ActivityDefinitionManualRFI) activityDef;
            } else {
                //Activity Definition is not an instance of ActivityDefinitionManualRFI
                traceLogger.text(Level.DEBUG_MIN, 
                                 CLASS_NAME, 
                                 "getRFIForm", 
                                 " Invalid activity definition:" + activityDef.toString());
            }

            // Defaults to an empty list so both marking loops below still run when no RFI
            // definition was found.
            Collection rfiFieldNames = new Vector();
            if (rfiDef != null) {
                rfiFieldNames = rfiDef.getRFIFieldNames();
            }

            // The input parameters are positional: index 0 holds the target object; for an
            // Account, index 1 holds the service and index 2 the person; for other types, index 1
            // holds the parent.
            List inputParameters = assigEntity.getInputParameters();
            RelevantDataInfo relData = (RelevantDataInfo) inputParameters
                    .get(TARGET_RELEVANT_DATA);
            DirectoryObject dirObject = (DirectoryObject) relData.getValue();
            // A Role target is not shown as a form. The assignment is completed at once on the
            // caller's behalf with summary "SF" and the localized message, and null is returned
            // instead of a map.
            if (dirObject instanceof Role) {
                //roles are not supported in RFI operation
                I18NMessage i18NMessage = new I18NMessage(locale, "Messages");
                String description = i18NMessage
                        .getMessage(RFI_NOT_SUPPORTED_FOR_ROLE);
                ActivityResult activityResult = new ActivityResult("SF",
                        description, new ArrayList());
                assigEntity.complete(userDN, activityResult);
                return null;
            }
            // The profile name is returned under "object_profile" and also used below to load the
            // ObjectProfile within the caller's tenant.
            String objectProfileName = dirObject.getProfileName();
            result.put("object_profile", objectProfileName);

            // This map is extended with empty values for missing RFI fields and returned under
            // ATTR_VALUES_MAP; attributeRights gets one marker for each of its keys.
            Map attributeValuesMap = dirObject.getAttributes().getMap();
            Map attributeRights = new HashMap();

            Set keys = attributeValuesMap.keySet();
            Iterator ite = keys.iterator();
            String attrName;
            // Marks each existing attribute "rfiField" if the definition names it and it is not
            // blank, otherwise "r". Example: attributes {cn, mail} and RFI fields [mail, title]
            // give cn to "r" and mail to "rfiField"; the next loop then adds title.
            while (ite.hasNext()) {
                attrName = (String) ite.next();
                // A null key is treated as empty so trim cannot fail; blank names always get "r".
                if (attrName == null) {
                    attrName = "";
                }
                if ((attrName.trim().length() > 0)
                        && (rfiFieldNames.contains(attrName))) {
                    attributeRights.put(attrName, "rfiField");
                } else {
                    attributeRights.put(attrName, "r");
                }
            }
            // the attribute values map do not have the information provided by
            // the administrator through RFI field names. Add them here with
            // empty values
            ite = rfiFieldNames.iterator();
            String rfiFieldName;
            // Adds each non-blank RFI field the object does not carry yet, with an empty
            // AttributeValue and the "rfiField" marker. In the example above, title is added,
            // giving {cn: r, mail: rfiField, title: rfiField}.
            while (ite.hasNext()) {
                rfiFieldName = (String) ite.next();
                if (rfiFieldName == null) {
                    rfiFieldName = "";
                }
                if ((rfiFieldName.trim().length() > 0)
                        && (!attributeValuesMap.containsKey(rfiFieldName))) {
                    attributeValuesMap.put(rfiFieldName, 
                      new AttributeValue(rfiFieldName, new String()));
                    attributeRights.put(rfiFieldName, "rfiField");
                }
            }

            // get the tenant organization
            NamingAuthority nAuthority = DITLayoutManager.getInstance()
                    .getLayout().getNamingAuthority();
            // The tenant is derived from the caller's DN, so the profile is looked up by name
            // within the caller's tenant.
            DistinguishedName tenantDN = nAuthority.getTenantDN(userDN);
            
            // A null target DN sends the code down the branch that takes permissions from the
            // container entity and the profile's custom class rather than from an existing entry.
            DistinguishedName targetDN = dirObject.getDistinguishedName();
            Map attributePermissions = new HashMap();
            ObjectProfile targetProfile = null;
            DistinguishedName serviceDN = null;
            DistinguishedName containerDN = null;
            DistinguishedName orgDN = null;
            // Directory model exceptions raised while resolving the profile, user and entities are
            // converted to AppProcessingException in the catches below.
            try {
                targetProfile = ProfileLocator.getProfileByName(tenantDN,
                        objectProfileName);
                SystemUserSearch systemUserSearch = new SystemUserSearch();
                // The caller's system user entity is what AccessAuthority evaluates permissions
                // for in both branches.
                SystemUserEntity sysUser = systemUserSearch
                        .lookup(userDN);
                DirectoryObjectEntity parentEntity = null;                       
                if (targetDN == null) {
                    // For an Account without a DN, the service at index 1 supplies the "erservice"
                    // attribute, and its organization supplies "org_dn"; both are added to the
                    // object passed to the form. The person at index 2 becomes the parent entity
                    // and the container DN.
                    if (dirObject instanceof Account) {
                        relData = (RelevantDataInfo) inputParameters
                                .get(SERVICE_RELEVANT_DATA);
                        Service service = (Service) relData.getValue(); 
                        serviceDN = service.getDistinguishedName();
                        AttributeValue attrValue = new AttributeValue("erservice", serviceDN);
                        dirObject.addAttribute(attrValue);
                        // Wrapping the service value in a ServiceEntity is what gives access to
                        // its owning organization.
                        ServiceEntity serEntity = ServiceEntity.create(service);
                        orgDN = serEntity.getOrganization().getDistinguishedName();
                        attrValue = new AttributeValue("org_dn", orgDN);
                        dirObject.addAttribute(attrValue);                      
                       
                        relData = (RelevantDataInfo) inputParameters
                                .get(PERSON_RELEVANT_DATA);
                        Person person = (Person) relData.getValue();
                        parentEntity = new PersonEntity(person);
                        containerDN = person.getDistinguishedName();
                    } else {
                        // For other object types, index 1 holds the parent object; this is the
                        // same position as PARENT_RELEVANT_DATA.
                        relData = (RelevantDataInfo) inputParameters
                                .get(1);
                        DirectoryObject parent = (DirectoryObject) relData.getValue();
                        parentEntity = new DirectoryObjectEntity(parent);
                        containerDN = parent.getDistinguishedName();
                    }
                    // Permissions for creating an object of the profile's custom class beneath the
                    // parent entity.
                    attributePermissions = new AccessAuthority()
                            .getOperationsAllowedForAttributes(sysUser,
                                    parentEntity, targetProfile.getCustomClass());
                } else {
                    // For an existing Account, the service DN is parsed from the string value of
                    // its current "erservice" attribute.
                    if (dirObject instanceof Account){
                    AttributeValue av = (AttributeValue) attributeValuesMap.get("erservice");
                    serviceDN = new DistinguishedName(av.getString());
                    }
                    // The existing entry is found by DN and profile category; its parent DN
                    // becomes the container, and permissions are evaluated against the entry
                    // itself.
                    DirectoryObjectEntity targetEntity = DirectoryObjectEntityFactory.findObject(targetDN,targetProfile.getCategory());
                    containerDN = targetEntity.getParentDN();
                    attributePermissions = new AccessAuthority().getOperationsAllowedForAttributes(sysUser, targetEntity);
                }
            } catch (ModelCommunicationException mce) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                        "getRFIForm", mce);
                // Rethrown as AppProcessingException with the same message id and tokens.
                throw new AppProcessingException(mce.getMessageId(), mce
                        .getTokens(), mce);
            } catch (ObjectNotFoundException onfe) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                        "getRFIForm", onfe);
                throw new AppProcessingException(onfe.getMessageId(), onfe
                        .getTokens(), onfe);
            } catch (ModelIntegrityException mie) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                        "getRFIForm", mie);
                throw new AppProcessingException(mie.getMessageId(), mie
                        .getTokens(), mie);
            }

            // The profile's attribute map lets the merge below fall back to a mapped name when a
            // permission is not found under the attribute's own name.
            Map attributeMapping = targetProfile.getAttributeMap();

            // Produces the final per-attribute map; see mergeRFIFieldsWithAttributeRights for how
            // markers and permissions combine.
            Map attributePermissionsMap = mergeRFIFieldsWithAttributeRights(
                    attributeRights, attributePermissions, attributeMapping);

            // Get EJB Factory for FormHome. And then use FormHome to get Form
            // bean
            FormHome formHome = (FormHome) EJBFactory.getHome("enroleejb.FormHome", FormHome.class);
            // A Form bean is created for each call and removed straight after the form is
            // assembled; any failure in remove is swallowed so that the assembled form is still
            // returned.
            form = formHome.create();
            // The caller's token is passed on, together with the target object, which for new
            // accounts now carries the added "erservice" and "org_dn" attributes.
            String xmlForm = form.assembleRFIForm(signedToken, dirObject,
                    attributePermissionsMap, pathParams, locale, isAddOperation);
            try {
                form.remove();
            } catch (Throwable rem) {
            }

            // For an object without a DN, TARGET_DN is absent and only CONTAINER_DN locates where
            // it belongs.
            if (targetDN != null) {
                result.put(TARGET_DN, targetDN.getAsString());
            }

            if (containerDN != null) {
                result.put(CONTAINER_DN, containerDN.getAsString());
            }
            result.put(RFI_PERMISSIONS, attributePermissionsMap);
            result.put(RFI_FORM, xmlForm);
            result.put(RFI_FIELD_NAMES, rfiFieldNames);
            result.put(ATTR_VALUES_MAP, attributeValuesMap);
            // The "erservice" entry holds a DistinguishedName object, not a string, unlike
            // TARGET_DN and CONTAINER_DN; it is present only for Account targets.
            if (serviceDN != null){
                result.put("erservice", serviceDN);
            }

            // The operation key is "add" or "modify", following isAddOperation.
            if (isAddOperation) {
                result.put("operation", "add");
            } else {
                result.put("operation", "modify");
            }

        } catch (NamingException ne) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "getRFIForm", ne);
            // StandardExceptionParameters supplies the message id and tokens for exceptions that
            // do not carry their own.
            StandardExceptionParameters sep = new StandardExceptionParameters(
                    ne);
            throw new AppProcessingException(sep.getMessageId(), sep
                    .getTokens(), ne);
        } catch (CreateException ce) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "getRFIForm", ce);
            StandardExceptionParameters sep = new StandardExceptionParameters(
                    ce);
            throw new AppProcessingException(sep.getMessageId(), sep
                    .getTokens(), ce);
        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "getRFIForm", wfe);
            throw new AppProcessingException(wfe.getMessageId(), wfe
                    .getTokens(), wfe);
        } catch (RemoteException re) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "getRFIForm", re);
            StandardExceptionParameters sep = new StandardExceptionParameters(
                    re);
            throw new AppProcessingException(sep.getMessageId(), sep
                    .getTokens(), re);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "getRFIForm", rte);
            // Runtime exceptions are traced and rethrown unchanged instead of being wrapped.
            throw rte;
        } finally {
            // Runs on every exit, including the early empty-map and null returns; remove failures
            // are only traced so that they cannot mask the result or the original exception.
            if (pManager != null) {
                try {
                    pManager.remove();
                } catch (RemoteException remoteEx) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                            "getRFIForm", remoteEx);
                } catch (RemoveException removeEx) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                            "getRFIForm", removeEx);
                }
            }
        }
        return result;
    }

    /**
     * Cancel a process and all of its activities.
     * 
     * @param signedToken
     *            An object which can be used for proving one's identity
     * @param processId
     *            Process Identifier
     * @throws RemoteException
     * @throws ApplicationException
     * @throws EnroleAuthorizationException 
     */
    public void cancel(AuthenticationObject signedToken, long processId)
            throws RemoteException, AppProcessingException,
            EnroleAuthorizationException,ApplicationException {

        // verify the token
        PlatformSigner signer = new PlatformSigner();
        // The caller DN is checked against the process requester in the private overload before
        // anything is aborted.
        DistinguishedName userDN = signer.verify(signedToken);

        // The private overload needs the caller to be the requester or a system administrator, and
        // the process to allow aborting.
        cancel(userDN, processId);        
    }

    public void submitRFIForm(AuthenticationObject signedToken, String workOwnerDN,
            long assignmentId, Map rfiAttributeValueMap)
            throws RemoteException,  ApplicationException {
        // verify the token
        PlatformSigner signer = new PlatformSigner();
        // The verified caller DN is passed on so the private overload can check the work owner,
        // potential ownership and the lock.
        DistinguishedName userDN = signer.verify(signedToken);
        
        submitRFIForm(userDN, workOwnerDN, assignmentId, rfiAttributeValueMap);
    }

    /**
     * Delegate an assignment to another user.
     * 
     * @param signedToken
     *            An object which can be used for proving one's identity
     * @param assignmentId
     *            Identifier of the assignment.
     * @param newOwner
     *            new user to whom to assign the work item.
     * @throws RemoteException
     * @throws AuthorizationException
     * @throws ApplicationException
     * 
     */    
    public void delegate(AuthenticationObject signedToken, long assignmentId,
            DistinguishedName newOwner) throws RemoteException,
            AuthorizationException, ApplicationException {

        // AppProcessingException and WorkflowException raised inside become ApplicationException;
        // AuthorizationException from the owner check is declared and passes through unchanged.
        try {
            // verify the token
            PlatformSigner signer = new PlatformSigner();
            DistinguishedName userDN = signer.verify(signedToken);

            // A missing assignment raises ApplicationException with the assignment id as its
            // token.
            AssignmentEntity assigEntity = AssignmentEntity
                    .getAssignment(assignmentId);

            if (assigEntity == null) {
                throw new ApplicationException(
                        WORK_ITEM_NOT_FOUND, String.valueOf(assignmentId));
            }
            //Get person DN to whom currect user is mapped
            DistinguishedName personDN = getSystemUserOwner(userDN);
            // Potential owners are person DNs; they are compared with the caller's person DN and
            // with the new owner.
            Collection potentialOwners = assigEntity.getPotentialOwners();

            // A null owner list is an error; an empty list is not, but then every contains check
            // below fails.
            if (potentialOwners == null) {
                throw new ApplicationException(
                        "com.ibm.itim.workflow.WORKITEM_OWNER_LIST_NOT_FOUND_E",
                                new Object[] {Long.toString(assignmentId)});
            }
            
            //Check if logged-in user is admin if so he can delegate the work item to anyone who is a potential owner
            if (isSystemAdmin(getSystemUserByDN(userDN))) {
                // An administrator only needs the new owner to be a potential owner; neither the
                // lock nor the administrator's own ownership is checked on this path.
                if (!potentialOwners.contains(newOwner)) {
                    throw new ApplicationException(
                            "com.ibm.itim.workflow.WORKITEM_DELEGATE_FAIL_NEWUSER_NOT_OWNER_E",
                                    String.valueOf(assignmentId));
                }

                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, 
                                     CLASS_NAME, 
                                     "delegate", 
                                     "Delegating the work item to: " +
                                     newOwner.toString());

                }
                // The administrator path passes null as the second argument where the owner path
                // passes the caller's person DN.
                assigEntity.delegate(newOwner, null);
                // else logged-in user is owner then check if he can delegate the work item to newUser
            } else {
                // A non-administrator must be a potential owner, must name a new owner who is also
                // one, and must not be blocked by someone else's lock, checked in that order.
                if (!potentialOwners.contains(personDN)) {
                    throw new AuthorizationException(NOT_AN_OWNER,
                            String.valueOf(assignmentId));
                }

                if (!potentialOwners.contains(newOwner)) {
                    throw new ApplicationException(
                            "com.ibm.itim.workflow.WORKITEM_DELEGATE_FAIL_NEWUSER_NOT_OWNER_E",
                                    String.valueOf(assignmentId));
                }

                //Check if the work item is locked, and owner of work item is currect user
                DistinguishedName lockOwner = assigEntity.getValueObject().
                                                              getLockOwner();

                // A null lock owner means the item is unlocked; a lock held by the caller's own
                // person does not block.
                if ((lockOwner != null) && !lockOwner.equals(personDN)) {
                    throw new ApplicationException(
                            "com.ibm.itim.workflow.WORKITEM_DELEGATE_FAIL_LOCKED_E",
                                    String.valueOf(assignmentId));
                }

                //user can delegate the work item
                if (traceLogger.isLoggable(Level.DEBUG_MAX)){
                    traceLogger.text(Level.DEBUG_MAX, 
                                     CLASS_NAME, 
                                     "delegate", 
                                     "Delegating the work item to: " +
                                     newOwner.toString());
                }
                // The caller's person DN is handed over along with the new owner.
                assigEntity.delegate(newOwner, personDN);
            }


            // Auditing
            String[] params = new String[3];
            // Audit tokens in order: the caller's person name, the assignment id and the new
            // owner's name. The person lookups run after the delegation, so a failed lookup raises
            // an error even though the delegate call has already been made.
            params[0] = getPersonUserName(personDN);
            params[1] = String.valueOf(assignmentId);
            params[2] = getPersonUserName(newOwner);

            I18NInformationEventAudit infoEventAudit = new I18NInformationEventAudit(
                          "com.ibm.itim.workflow.WORKITEM_DELEGATE_AUDIT_I",
                          params);
              // The audit event is tied to the assignment's process and carries the assignment id
              // as its activity id.
              infoEventAudit.setProcessId(
                          assigEntity.getValueObject().getProcessId());
              infoEventAudit.setActivityId(assignmentId);
              // The audit event is recorded on the activity that owns the assignment.
              assigEntity.getActivity().auditEvent(infoEventAudit);
              // Auditing End
                    

        } catch (AppProcessingException alrexcp) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "delegate", 
                                  alrexcp);
            // Lookup failures such as a missing system user are rewrapped with the same message id
            // and tokens.
            throw new ApplicationException(alrexcp.getMessageId(), alrexcp
                    .getTokens(), alrexcp);
        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "delegate", 
                                  wfe);
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),                    
                    wfe);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "delegate", 
                                  rte);
            throw rte;
        }
    }

    /**
     * Lock an assignment to prevent anyone other than its lock owner from 
     * performing actions on it. 
     * @param signedToken
     *            An object which can be used for proving one's identity
     * @param assignmentId
     *            Identifier of the assignment.
     * @throws RemoteException
     * @throws AuthorizationException
     * @throws ApplicationException
     */
    public void lock(AuthenticationObject signedToken, long assignmentId) throws
            RemoteException, AuthorizationException, ApplicationException {

        // Same exception mapping as delegate: workflow and processing errors become
        // ApplicationException, and AuthorizationException passes through.
        try {
            // verify the token
            PlatformSigner signer = new PlatformSigner();
            DistinguishedName userDN = signer.verify(signedToken);

            AssignmentEntity assigEntity = AssignmentEntity
                    .getAssignment(assignmentId);

            if (assigEntity == null) {
                throw new ApplicationException(
                        WORK_ITEM_NOT_FOUND, String.valueOf(assignmentId));
            }

            // A null owner list is an error; an empty list makes the ownership check fail.
            Collection potentialOwners = assigEntity.getPotentialOwners();

            if (potentialOwners == null) {
                throw new ApplicationException(
                        "com.ibm.itim.workflow.WORKITEM_OWNER_LIST_NOT_FOUND_E",
                                new Object[] {Long.toString(assignmentId)});
            }
                // Unlike unlock and defer, lock has no administrator branch: every caller's person
                // must be a potential owner.
                DistinguishedName personDN = getSystemUserOwner(userDN);
                if (!potentialOwners.contains(personDN)) {
                    throw new AuthorizationException(NOT_AN_OWNER, String
                            .valueOf(assignmentId));
                }

            // Three outcomes: no lock means the item is locked for the caller and an audit event
            // is written; a lock held by the caller's person means nothing is done and nothing is
            // audited; a lock held by anyone else raises an error.
            DistinguishedName lockOwner = assigEntity.getValueObject()
                    .getLockOwner();
            if (lockOwner == null) {
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, 
                                     CLASS_NAME, 
                                     "lock", 
                                     "Locking the work item : " + 
                                     userDN.toString()); 

                }
                assigEntity.lock(userDN);
                // Auditing
                ActivityEntity actEntity = assigEntity.getActivity();
                // Audit tokens: the caller's person name and the assignment id; the event carries
                // the activity's own id.
                String[] params = new String[2];
                params[0] = getPersonUserName(personDN);
                params[1] = String.valueOf(assignmentId);

                I18NInformationEventAudit infoEventAudit = new I18NInformationEventAudit(
                        "com.ibm.itim.workflow.WORKITEM_LOCK_AUDIT_I", params);
                infoEventAudit.setProcessId(assigEntity.getValueObject()
                        .getProcessId());
                infoEventAudit.setActivityId(actEntity.getId());
                actEntity.auditEvent(infoEventAudit);
                // Auditing End
            } else if (!lockOwner.equals(personDN)) {
                throw new ApplicationException(
                        "com.ibm.itim.workflow.WORKITEM_LOCK_FAIL_NOT_OWNER_E",
                                String.valueOf(assignmentId));
            }

        } catch (AppProcessingException alrexcp) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "lock", 
                                  alrexcp);
            throw new ApplicationException(alrexcp.getMessageId(), alrexcp
                    .getTokens(), alrexcp);
        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "lock", 
                                  wfe);
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "lock", 
                                  rte);
            throw rte;
        }
    }

    /**
     * Unlock an assignment.  
     * @param signedToken
     *            An object which can be used for proving one's identity
     * @param assignmentId
     *            Identifier of the assignment.
     * @throws RemoteException
     * @throws AuthorizationException
     * @throws ApplicationException
     */
    public void unlock(AuthenticationObject signedToken, long assignmentId)
            throws RemoteException, AuthorizationException,
            ApplicationException {

        try {
            // verify the token
            PlatformSigner signer = new PlatformSigner();
            DistinguishedName userDN = signer.verify(signedToken);

            AssignmentEntity assigEntity = AssignmentEntity
                    .getAssignment(assignmentId);

            if (assigEntity == null) {
                throw new ApplicationException(
                        WORK_ITEM_NOT_FOUND, String.valueOf(assignmentId));
            }

            // The lock state is read before any identity or ownership lookup.
            DistinguishedName lockOwner = assigEntity.getValueObject()
                    .getLockOwner();

            // When the item is not locked, the method returns quietly before any ownership check
            // and writes no audit event.
            if (lockOwner == null) {
                // the work item should not be locked. Return.
                return;
            }
            // Find the current person DN from user DN
            DistinguishedName personDN = getSystemUserOwner(userDN);
            // Check if system user is admin
            if (isSystemAdmin(getSystemUserByDN(userDN))) {
                // An administrator releases the lock whoever holds it, without the potential-owner
                // or lock-holder checks; null is passed where the owner path passes the person DN.
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, 
                                     CLASS_NAME, 
                                     "unlock", 
                                     "Unlocking the work item : " + 
                                       userDN.toString()); 
                }
                assigEntity.unlock(null);
                // else logged in user is owner then check if he can unlock the work item
            } else {
                // A non-administrator must be a potential owner and the current lock holder to
                // unlock.
                Collection potentialOwners = assigEntity.getPotentialOwners();

                if (potentialOwners == null) {
                    throw new ApplicationException(
                            "com.ibm.itim.workflow.WORKITEM_OWNER_LIST_NOT_FOUND_E",
                                    new Object[] {Long.toString(assignmentId)});
                }

                if (!potentialOwners.contains(personDN)) {
                    throw new AuthorizationException(NOT_AN_OWNER,
                            String.valueOf(assignmentId));
                }

                // The comparison is on person DNs, so a lock held by another person, even another
                // potential owner, cannot be released here.
                if (!personDN.equals(lockOwner)) {
                    throw new ApplicationException(
                            "com.ibm.itim.workflow.WORKITEM_UNLOCK_FAIL_NOT_OWNER_E",
                                    String.valueOf(assignmentId));
                }
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, 
                                     CLASS_NAME, 
                                     "unlock", 
                                     "Unlocking the work item : " + 
                                      userDN.toString()); 
                }
                assigEntity.unlock(personDN);
            }

            // Auditing
            ActivityEntity actEntity = assigEntity.getActivity();
            // The audit event names the caller's person in both branches, including when an
            // administrator unlocks someone else's lock.
            String[] params = new String[2];
            params[0] = getPersonUserName(personDN);
            params[1] = String.valueOf(assignmentId);

            I18NInformationEventAudit infoEventAudit = new I18NInformationEventAudit(
                    "com.ibm.itim.workflow.WORKITEM_UNLOCK_AUDIT_I", params);
            infoEventAudit.setProcessId(assigEntity.getValueObject()
                    .getProcessId());
            infoEventAudit.setActivityId(actEntity.getId());
            actEntity.auditEvent(infoEventAudit);
            // Auditing End

        } catch (AppProcessingException alrexcp) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "unlock", 
                                  alrexcp);
            throw new ApplicationException(alrexcp.getMessageId(), alrexcp
                    .getTokens(), alrexcp);
        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "unlock", 
                                  wfe);
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "unlock", 
                                  rte);
            throw rte;
        }
    }

     /**
     * Defer an assignment for some days.
     * @param signedToken
     *            An object which can be used for proving one's identity
     * @param assignmentId
     *            Identifier of the assignment.
     * @param deferralDays
     *            number of days for which assignment has to be postponed
     * @param deferralReason
	*            reason for deferral. this is for auditing only.
     * @throws RemoteException
     * @throws AuthorizationException
     * @throws ApplicationException
     */
    public void defer(AuthenticationObject signedToken, long assignmentId,
            int deferralDays, String deferralReason) throws RemoteException,
            AuthorizationException, ApplicationException {

        // Same exception mapping as lock and unlock.
        try {
            // verify the token
            PlatformSigner signer = new PlatformSigner();
            DistinguishedName userDN = signer.verify(signedToken);

            AssignmentEntity assigEntity = AssignmentEntity
                    .getAssignment(assignmentId);

            if (assigEntity == null) {
                throw new ApplicationException(
                        WORK_ITEM_NOT_FOUND, String.valueOf(assignmentId));
            }
            
            // Resolved before branching because both branches use it for the audit tokens.
            DistinguishedName personDN = getSystemUserOwner(userDN);
            // If user is admin then he can defer the workitem without lock
            if (isSystemAdmin(getSystemUserByDN(userDN))) {
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, 
                                     CLASS_NAME, 
                                     "defer", 
                                     "Defering the work item : " + 
                                       userDN.toString()); 
                }
                // An administrator defers without the ownership or lock checks.
                assigEntity.defer(deferralDays);
                // Else logged-in user is owner then check if he can defer the work item
            } else {
                //Get potential owners of the work item
                Collection potentialOwners = assigEntity.getPotentialOwners();

                // A null owner list is an error here as in the other work-item actions.
                if (potentialOwners == null) {
                    throw new ApplicationException(
                            "com.ibm.itim.workflow.WORKITEM_OWNER_LIST_NOT_FOUND_E",
                                    new Object[] {Long.toString(assignmentId)});
                }
                //Check if the user  is potential owner
                if (!potentialOwners.contains(personDN)) {
                    throw new AuthorizationException(NOT_AN_OWNER,
                            String.valueOf(assignmentId));
                }

                DistinguishedName lockOwner = assigEntity.getValueObject()
                                                         .getLockOwner();
     
                //Allow user to defer work item if there is no lock owner or 
                //lock owner is current user
                if ((lockOwner != null) && !personDN.equals(lockOwner)) {
                    throw new ApplicationException(
                            "com.ibm.itim.workflow.WORKITEM_DEFER_FAIL_LOCKED_E",
                                    String.valueOf(assignmentId));
                }

                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, 
                                     CLASS_NAME, 
                                     "defer", 
                                     "Defering the work item : " +
                                     userDN.toString());
                }
                // The day count is handed on as given; no range check is made here.
                assigEntity.defer(deferralDays);
            }

            // The deferral is audited on the owning activity for both branches once it has
            // succeeded.
            ActivityEntity actEntity = assigEntity.getActivity();
            if (traceLogger.isLoggable(Level.DEBUG_MAX)){
                traceLogger.text(Level.DEBUG_MAX, this, "defer", "audit deferral-- workitemid: " +
                    assignmentId +
                    "  user: " + userDN + 
                    "  number of days: " + deferralDays + 
                    "  reason: " + deferralReason);
            }
            // Auditing
            String[] params = new String[4];
            // Audit tokens in order: person name, assignment id, day count and the reason as
            // given, which may be null.
            params[0] = getPersonUserName(personDN);
            params[1] = String.valueOf(assignmentId);
            params[2] = String.valueOf(deferralDays);
            params[3] = deferralReason;

            I18NInformationEventAudit infoEventAudit = new I18NInformationEventAudit(
                    "com.ibm.itim.workflow.WORKITEM_DEFER_AUDIT_I", params);
            infoEventAudit.setProcessId(assigEntity.getValueObject()
                    .getProcessId());
            infoEventAudit.setActivityId(actEntity.getId());
            actEntity.auditEvent(infoEventAudit);
            // Auditing End

        } catch (AppProcessingException alrexcp) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "defer", 
                                  alrexcp);
            throw new ApplicationException(alrexcp.getMessageId(), alrexcp
                    .getTokens(), alrexcp);
        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "defer", 
                                  wfe);
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "defer", 
                                  rte);
            throw rte;
        }
    }

    public List getAssignmentInputParameters(
            AuthenticationObject signedToken, long assignmentId)
            throws RemoteException, ApplicationException {
        
        try {
            // verify the token
            PlatformSigner signer = new PlatformSigner();
            // Only the token's validity is checked; any valid caller can read an assignment's
            // inputs.
            signer.verify(signedToken);

            AssignmentEntity assigEntity = AssignmentEntity
                    .getAssignment(assignmentId);
            if (assigEntity == null) {
                throw new ApplicationException(
                        WORK_ITEM_NOT_FOUND, String.valueOf(assignmentId));
            }

            // Each RelevantDataInfo becomes a RelevantDataItem with the same id, name and value,
            // in the same order, so the positional layout used by getRFIForm (target first) holds
            // in the result.
            List relevantDataInfos = assigEntity.getInputParameters();
            // Presized to the input count because exactly one item is added for each input.
            List relevantDataItems = new ArrayList(
                    relevantDataInfos.size());

            Iterator i = relevantDataInfos.iterator();
            while (i.hasNext()) {
                RelevantDataInfo relevantDataInfo = (RelevantDataInfo) i.next();
                RelevantDataItem relevantDataItem = new RelevantDataItem(
                        relevantDataInfo.getId(), relevantDataInfo.getName(),
                        relevantDataInfo.getValue());
                relevantDataItems.add(relevantDataItem);
            
            }

            return relevantDataItems;

        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getAssignmentInputParameters", 
                                  wfe);            
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getAssignmentInputParameters", 
                                  rte);
            throw rte;
        }
    }

    /*
     * This method set the cue text from the requestActivity definition based
     * on the process definition id and activity definition id
     * 
     */
    public Map getActionTextFromActivityDefinition(
            AuthenticationObject signedToken, String processDefId,
            String activityDefId) throws RemoteException,
            ApplicationException {
        
        // Held outside the try so the finally block can remove the bean however the method exits.
        ProcessManager pManager = null;
        try {
            // verify the token
            PlatformSigner signer = new PlatformSigner();
            signer.verify(signedToken);

            ProcessManagerHome processManagerHome = (ProcessManagerHome) EJBFactory
                    .getHome("wf_ejb.enroleejb.ProcessManagerHome", ProcessManagerHome.class);
            pManager = processManagerHome.create();

            // The tenant comes from the token itself, and the definition is found by tenant and
            // design id rather than through a running process.
            DistinguishedName tenantDN = signedToken.getTenantDN();

            ProcessDefinition pDef = pManager.getProcessDefinition(tenantDN, processDefId);
            ActivityDefinitionManualRFI rfiDef = null;
            ActivityDefinitionManualApproval appDef = null;
            ActivityDefinitionManualWorkOrder workOrderDef = null;

            Map actionTextMap = new HashMap();
            // Only one branch fills the map; the types are tested in this order: RFI, approval,
            // work order. Any other definition gives an empty map and a debug trace line.
            ActivityDefinition activityDef = pDef.getActivity(activityDefId);
            if (activityDef instanceof ActivityDefinitionManualRFI) {
                rfiDef = (ActivityDefinitionManualRFI) activityDef;               
                String cueText = rfiDef.getCue();
                String provideInfo = rfiDef.getInfoRequest();
                actionTextMap.put(CUE_TEXT, cueText);               
                actionTextMap.put(PROVIDE_INFORMATION, provideInfo);

            } else if (activityDef instanceof ActivityDefinitionManualApproval){
                appDef = (ActivityDefinitionManualApproval) activityDef;
                String cueText = appDef.getCue();
                String approvalCode = appDef.getApprovalCode();
                String rejectionCode = appDef.getRejectionCode();
                actionTextMap.put(CUE_TEXT, cueText);
                actionTextMap.put(APPROVAL_CODE, approvalCode);
                actionTextMap.put(REJECTION_CODE, rejectionCode);
            } else if (activityDef instanceof ActivityDefinitionManualWorkOrder){
                workOrderDef = (ActivityDefinitionManualWorkOrder) activityDef;
                String cueText = workOrderDef.getCue();
                actionTextMap.put(CUE_TEXT, cueText);
            } else {
            traceLogger.text(Level.DEBUG_MIN, 
                             CLASS_NAME, 
                             "getActionTextFromActivityDefinition", 
                             "Unknown activity definition: " + 
                             activityDef.toString()); 
            }

            return actionTextMap;

        } catch (NamingException ne) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getActionTextFromActivityDefinition", 
                                  ne);
            StandardExceptionParameters sep = new StandardExceptionParameters(
                    ne);
            throw new ApplicationException(sep.getMessageId(), sep
                    .getTokens(), ne);
        } catch (CreateException ce) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getActionTextFromActivityDefinition", 
                                  ce);
            StandardExceptionParameters sep = new StandardExceptionParameters(
                    ce);
            throw new ApplicationException(sep.getMessageId(), sep
                    .getTokens(), ce);
        } catch (RemoteException re) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getActionTextFromActivityDefinition", 
                                  re);
            StandardExceptionParameters sep = new StandardExceptionParameters(
                    re);
            throw new ApplicationException(sep.getMessageId(), sep
                    .getTokens(), re);
        }
        catch (RuntimeException rte){
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getActionTextFromActivityDefinition", 
                                  rte);
            throw rte;
        }finally {
            // The ProcessManager bean is removed on every exit; remove failures are only traced.
            if (pManager != null) {
                try {
                    pManager.remove();
                } catch (RemoteException remoteEx) {
                    traceLogger.exception(Level.DEBUG_MIN, 
                                          CLASS_NAME, 
                                          "getActionTextFromActivityDefinition", 
                                          remoteEx);
                } catch (RemoveException removeEx) {
                    traceLogger.exception(Level.DEBUG_MIN, 
                                          CLASS_NAME, 
                                          "getActionTextFromActivityDefinition", 
                                          removeEx);
                }
            }
        }
        
    }  

    /**
     * This method set the cue text from the requestActivity definition based on
     * the assignment id.
     * 
     * @param signedToken
     *            An object which can be used for proving one's identity
     * @param assignmentId
     *            Identifier of the assignment
     * @throws RemoteException
     * @throws ApplicationException
     */
    public Map getActionTextFromActivityDefinition(
            AuthenticationObject signedToken, long assignmentId)
            throws RemoteException, ApplicationException {

        try {
            // verify the token
            PlatformSigner signer = new PlatformSigner();
            signer.verify(signedToken);

            // Resolves the assignment's process and activity design ids and delegates to the
            // overload above, which verifies the same token again.
            AssignmentEntity assigEntity = AssignmentEntity
                    .getAssignment(assignmentId);
            // Here the token is passed in an Object array, whereas other lookups pass a single
            // string.
            if (assigEntity == null) {
                throw new ApplicationException(
                        WORK_ITEM_NOT_FOUND,
                        new Object[] { String.valueOf(assignmentId) });
            }
            // Get Assignment related to the work item
            Assignment assignment = assigEntity.getValueObject();
            String processDefId = assignment.getProcessDesignId();
            String activityDefId = assignment.getActivityDesignId();

            return getActionTextFromActivityDefinition(signedToken,
                    processDefId, activityDefId);

        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getActionTextFromActivityDefinition", 
                                  wfe);            
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);
        } catch (RemoteException re) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getActionTextFromActivityDefinition", 
                                  re);
            StandardExceptionParameters sep = new StandardExceptionParameters(
                    re);
            throw new ApplicationException(sep.getMessageId(), sep
                    .getTokens(), re);
        }
        catch (RuntimeException rte){
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getActionTextFromActivityDefinition", 
                                  rte);
            throw rte;
        }
    }  
    /**
     * Returns the DN of the person who owns the caller's system user
     * @param signedToken - AuthenticationObject
     * @return -DistinguishedName of the owning person
     * @throws RemoteException
     * @throws ApplicationException
     */
    public DistinguishedName getOwner(
            AuthenticationObject signedToken)
            throws RemoteException, ApplicationException {
        // verify the token
        PlatformSigner signer = new PlatformSigner();
        // The person DN owning the verified caller's system user is what every ownership check in
        // this bean compares against.
        DistinguishedName userDN = signer.verify(signedToken);   
                
        return getSystemUserOwner(userDN);
    }

    /**
    * Gets potential owners of a workitem
    * @param signedToken An object, which proves an identity
    * @param assignmentId Assignment Id
    * @return collection of potential owners
    * @throws RemoteException
    * @throws ApplicationException
    */
    public Collection getPotentialOwners(
            AuthenticationObject signedToken,
            long assignmentId) throws RemoteException,
            ApplicationException {
        try {
            // verify the token
            PlatformSigner signer = new PlatformSigner();
            // Only the token's validity is checked; any valid caller can list the owners of any
            // assignment.
            signer.verify(signedToken);

            AssignmentEntity assigEntity = AssignmentEntity
                    .getAssignment(assignmentId);

            if (assigEntity == null) {
                throw new ApplicationException(
                        WORK_ITEM_NOT_FOUND,
                        new Object[] { String.valueOf(assignmentId) });
            }

            // Returned as stored, which may be null; the work-item actions treat null as an error,
            // but this getter does not.
            return assigEntity.getPotentialOwners();

        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getPotentialOwners", 
                                  wfe);
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getPotentialOwners", 
                                  rte);            
            throw rte;
        }
    }   
    
    /**
	 * Returns the process containing the given activity
	 * 
	 * @param signedToken
	 * @param activityId
	 * @return
	 * @throws RemoteException
	 * @throws ApplicationException
	 */
    public WorkflowProcess getActivityContainer(
            AuthenticationObject signedToken, long activityId)
            throws RemoteException, ApplicationException {
        try {
            // verify the token
            PlatformSigner signer = new PlatformSigner();
            signer.verify(signedToken);

            ActivityEntity aEntity = ActivityEntity
                    .getActivity(activityId);
            if (aEntity == null) {
                throw new ApplicationException(
                        ACTIVITY_NOT_FOUND, String.valueOf(activityId));
            }

            // A missing container raises PROCESS_NOT_FOUND with no tokens.
            WorkflowProcessEntity wfpEntity = aEntity.getContainer();
            if (wfpEntity == null) {
                //orphan Manual
                throw new ApplicationException(
                        PROCESS_NOT_FOUND);
            }
            WorkflowProcess wfProcess = (WorkflowProcess) wfpEntity
                    .getValueObject();
            // A field-by-field copy is returned instead of the entity's value object.
            return getNewWorkflowProcess(wfProcess);

        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getActivityContainer", 
                                  wfe);
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getActivityContainer", 
                                  rte);
            throw rte;
        }
    }

    /**
     * This method returns a collection of the assignments of the activity with given id.
     * Only a system administrator may call it.
     * @param signedToken AuthenticationObject
     * @param activityId Id of an activity
     * @return collection of assignments 
     * @throws RemoteException
     * @throws ApplicationException
    * @throws EnroleAuthorizationException 
     */
    public Collection getAssignments(
            AuthenticationObject signedToken, long activityId)
            throws RemoteException, ApplicationException,EnroleAuthorizationException {

        try {
            // verify the token
            PlatformSigner signer = new PlatformSigner();
            // The verified DN is then checked with a null target, so only a system administrator
            // gets past.
            DistinguishedName userDN = signer.verify(signedToken);
            
            // Make sure the caller has the right to call this operation
            checkUserAuthorizationByDN(userDN, null);

            // A missing activity gives an empty collection rather than an error.
            ActivityEntity aEntity = ActivityEntity.getActivity(activityId);
            if (aEntity == null) {
                return new Vector();
            }

            Collection assignments = new Vector();
            Collection assEntities = aEntity.getAssignments();
            Iterator ite = assEntities.iterator();
            while (ite.hasNext()) {
                AssignmentEntity assigEntity = (AssignmentEntity)ite.next();
                Assignment assignment = assigEntity.getValueObject();
                // Each assignment is returned as a copy built by getNewAssignment.
                assignments.add(getNewAssignment(assignment));
            }
            return assignments;

        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getAssignments", 
                                  wfe);           
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);
        } catch (AppProcessingException ape) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getAssignments", 
                                  ape);           
            throw new ApplicationException(ape.getMessageId(), ape.getTokens(),
                    ape);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getAssignments", 
                                  rte);
            throw rte;
        }        

    }

    /**
     * Sets the result to the given activity
     * 
     * @param signedToken
     *             An object which can be used for proving one's identity
     * @param activityId
     *            activity id
     * @param result
     * @throws RemoteException
     * @throws ApplicationException
     */
    public void setActivityResult(AuthenticationObject signedToken,
            long activityId, ActivityResult result)
            throws RemoteException, ApplicationException {

        try {
            // verify the token
            PlatformSigner signer = new PlatformSigner();
            signer.verify(signedToken);
            
            // get result values from result object
            String summary = result.getSummary();                    
            String description = result.getDescription();

            ActivityEntity aEntity = ActivityEntity
                    .getActivity(activityId);
            if (aEntity == null) {
                throw new ApplicationException(
                        ACTIVITY_NOT_FOUND, String.valueOf(activityId));
            }

            // The result is set without completing the activity; completeActivity is the call that
            // completes it.
            aEntity.setResult(summary,description);

        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "setActivityResult", 
                                  wfe);
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "setActivityResult", 
                                  rte);
            throw rte;
        }
    }

    private WorkflowQuery getWorkflowQuery(DistinguishedName userDN)
            throws AppProcessingException {

        try {
            // A missing system user or a directory failure becomes AppProcessingException inside
            // getSystemUserByDN.
            SystemUser user = getSystemUserByDN(userDN);
            WorkflowQuery filter = user.getDefaultWorkflowQuery();
            // A user with no saved query gets a new WorkflowQuery with its default settings.
            if (filter == null) {
                // create a default filter.
                filter = new WorkflowQuery();
            }
            // For submit type 1 without a search string, default the
            // search string to the caller
            if (filter.getSubmitType() == WorkflowQuery.SUBMIT_BY_SELF) {
                // Only for the SUBMIT_BY_SELF type with a null or empty search string is the
                // caller's DN filled in. Example: a saved self-submit query with search string ""
                // is returned carrying the caller's DN string; other submit types come back as
                // saved. Nothing is written back here.
                if ((filter.getSubmitByUserSearchString() == null)
                        || (filter.getSubmitByUserSearchString().length() == 0)) {
                    filter.setSubmitByUserSearchString(userDN.toString());
                }
            }
            return filter;

        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getWorkflowQuery", 
                                  rte);
            throw rte;
        }

    }

    private void setWorkflowQuery(DistinguishedName userDN, WorkflowQuery filter) throws AppProcessingException {

        try {
            // The entity is fetched, not just the value, because its update call is what persists
            // the change.
            SystemUserEntity userEntity = getSystemUserEntityByDN(userDN);
            SystemUser user = (SystemUser) userEntity.getDirectoryObject();
            user.setDefaultWorkflowQuery(filter);
            // The whole system user object is written back with the new default query.
            userEntity.update(user);

        } catch (ObjectNotFoundException onfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "setWorkflowQuery", 
                                  onfe);            
            throw new AppProcessingException(onfe.getMessageId(), onfe.getTokens(),
                    onfe);
        } catch (ModelCommunicationException mce) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "setWorkflowQuery", 
                                  mce);            
            throw new AppProcessingException(mce.getMessageId(), mce.getTokens(),
                    mce);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "setWorkflowQuery", 
                                  rte);            
            throw rte;
        }

    }

    /**
     * Returns process corresponding to 'changepassword' for the given process id.
     * Used when the password has already expired.
     * 
     * @param signedToken
     *            An object which can be used for proving one's identity
     * @param processId
     *            Proceess Id
     * @return WorkFlowProcess object
     * @throws RemoteException
     * @throws ApplicationException
     */
    public WorkflowProcess getExpiredChangePasswordWorkflowProcess(
            AuthenticationObject signedToken, long processId)
            throws RemoteException, ApplicationException {

        try {
            // verify the token           
            PlatformSigner signer = new PlatformSigner();
            // Uses the signer's reset-password verification instead of verify; the return value is
            // not used.
            signer.verifyResetPassword(signedToken);

            // Fully qualified because the imported ProcessManager name refers to the EJB
            // interface; this one is the workflow model class used directly, with no bean to
            // remove.
            com.ibm.itim.workflow.model.ProcessManager pManager = new com.ibm.itim.workflow.model.ProcessManager();
            WorkflowProcessEntity wfpEntity = pManager.getProcess(processId);

            // A missing process raises PROCESS_NOT_FOUND here, whereas getWorkflowProcess returns
            // null.
            if (wfpEntity == null) {
                throw new ApplicationException(
                        PROCESS_NOT_FOUND, String.valueOf(processId));
            }

            WorkflowProcess wfProcess = (WorkflowProcess) wfpEntity
                    .getValueObject();
            return getNewWorkflowProcess(wfProcess);

        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getExpiredChangePasswordWorkflowProcess", 
                                  wfe);            
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getExpiredChangePasswordWorkflowProcess", 
                                  rte);
            throw rte;
        }      
    }

    /**
     * Returns WorkflowProcess associated with the given process id.
     * 
     * @param signedToken
     *            An object which can be used for proving one's identity
     * @param processId
     *            Proceess Id
     * @return WorkFlowProcess object
     * @throws RemoteException
     * @throws ApplicationException
     */
    public WorkflowProcess getWorkflowProcess(AuthenticationObject signedToken,
            long processId) throws RemoteException, ApplicationException {

        try {
            // verify the token           
            PlatformSigner signer = new PlatformSigner();
            signer.verify(signedToken);

            com.ibm.itim.workflow.model.ProcessManager pManager = new com.ibm.itim.workflow.model.ProcessManager();
            WorkflowProcessEntity wfpEntity = pManager.getProcess(processId);
            // A missing process returns null rather than raising an error.
            if (wfpEntity == null) {
                return null;
            }
            WorkflowProcess wfProcess = (WorkflowProcess) wfpEntity.getValueObject();
            return getNewWorkflowProcess(wfProcess);
	
        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getWorkflowProcess", 
                                  wfe);            
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getWorkflowProcess", 
                                  rte);
            throw rte;
        }
    }
    
    /**
     * Returns collection of WorkflowProcess which are active and requested by
     * the logged in user
     *
     * @param signedToken An object which can be used for proving one's identity
     * @return Collection The collection of WorkflowProcess
     * @throws RemoteException
     * @throws ApplicationException
     */
    public Collection getRequesterPendingRequests(AuthenticationObject signedToken) 
    	throws RemoteException, ApplicationException {   

	    // Created before the try; the query object is used once, for the statement built below.
	    WorkflowProcessQuery wfpQuery = new WorkflowProcessQuery();
    	try {
   			// verify the token           
   			PlatformSigner signer = new PlatformSigner();
   			DistinguishedName userDN = signer.verify(signedToken);   			
   			// The participant is the caller's own DN with type code "U", so the query matches
   			// processes the caller requested.
   			ProcessParticipant participant =
   				new ProcessParticipant(userDN, "U");
   			RequesterQueryStatement rqStatement = 
   				new RequesterQueryStatement(participant);
   			NamingAuthority nAuthority = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
   			// Restricts results to the caller's tenant, derived from the caller's DN.
   			rqStatement.setTenantDN(nAuthority.getTenantDN(userDN));
    		// Only active processes are returned.
    		rqStatement.setActiveOnly(true);
    		Collection result = 
    			wfpQuery.execute(rqStatement);
    		Iterator resultIterator = result.iterator();
    		Collection wfProcesses = new Vector();
    		while (resultIterator.hasNext()) {
    			// The query results are WorkflowProcess values, each returned as a copy.
    			WorkflowProcess wfProcess = (WorkflowProcess) resultIterator.next();
    			wfProcesses.add(getNewWorkflowProcess(wfProcess));
    		}
    		return wfProcesses;
    	} catch (InvalidQueryException iqe) {
    		traceLogger.exception(Level.DEBUG_MIN, 
	                              CLASS_NAME, 
	                              "getRequesterPendingRequests", 
	                              iqe);        		
    		throw new ApplicationException(iqe.getMessageId(), iqe.getTokens(),
    				iqe);
    	} catch (WorkflowException wfe) {
    		traceLogger.exception(Level.DEBUG_MIN, 
	                              CLASS_NAME, 
	                              "getRequesterPendingRequests", 
	                              wfe);
    		throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
    				wfe);
    	} catch (RuntimeException rte) {
    		traceLogger.exception(Level.DEBUG_MIN, 
	                              CLASS_NAME, 
	                              "getRequesterPendingRequests", 
	                              rte);
    		throw rte;
    	}
    }   


    /**
     * Returns collection of active WorkflowProcess in the caller's tenant
     * which the caller is allowed to view
     * 
     * @param signedToken
     *            An object which can be used for proving one's identity
     * @return Collection The collection of WorkflowProcess
     * @throws RemoteException
     * @throws ApplicationException
     */
    public Collection getActiveProcesses(AuthenticationObject signedToken)
            throws RemoteException, ApplicationException {

        // Filled one process at a time; processes the caller may not view are left out instead of
        // failing the call.
        Collection wfProcesses = new Vector();
        try {
            // verify the token
            PlatformSigner signer = new PlatformSigner();
            DistinguishedName userDN = signer.verify(signedToken);

            com.ibm.itim.workflow.model.ProcessManager pManager = new com.ibm.itim.workflow.model.ProcessManager();
            NamingAuthority nAuthority = DITLayoutManager.getInstance()
                    .getLayout().getNamingAuthority();
            // Active processes of the caller's tenant only.
            Collection wfpEntities = pManager.getActiveProcesses(nAuthority
                    .getTenantDN(userDN));

            Iterator ite = wfpEntities.iterator();
            while (ite.hasNext()) {
                WorkflowProcessEntity wfpEntity = (WorkflowProcessEntity) ite.next();
                WorkflowProcess wfProcess = (WorkflowProcess) wfpEntity
                        .getValueObject();
                DistinguishedName requester = wfProcess.getRequester()
                        .getDistinguishedName();
                // Make sure the caller has the right to view this Process
                try {
                    // Passes when the caller is the requester or a system administrator. Example:
                    // an administrator gets every active process, while any other user gets only
                    // the processes they requested; each skipped process is logged as information.
                    checkUserAuthorizationByDN(userDN, requester); //user can view his own process
                    wfProcesses.add(getNewWorkflowProcess(wfProcess));
                } catch (EnroleAuthorizationException eae) {
                    messageLogger.logInformation( 
                       CLASS_NAME, 
                       "getActivityProcesses", 
                       NOT_AUTHORIZED_PROCESS,
                       new Object[] { userDN.toString(), 
                               String.valueOf(wfProcess.getId()) });
                            
                }
            }

        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getActiveProcesses", 
                                  wfe);            
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);
        } catch (AppProcessingException ape) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getActiveProcesses", 
                                  ape);
            // A failed user or role lookup inside the check aborts the whole listing rather than
            // skipping one process.
            throw new ApplicationException(ape.getMessageId(), ape.getTokens(),
                    ape);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getActiveProcesses", 
                                  rte);
            throw rte;
        }
        return wfProcesses;
    }    

        /**
        * Returns collection of WorkflowProcess which are active and
        * of type 'type' param
        * @param signedToken An object which can be used for proving one's identity
        * @param type type of the process, PWS, PWR etc
        * @return Collection The collection of WorkflowProcess
        * @throws RemoteException
        * @throws ApplicationException
        */
        public Collection getActiveProcesses(AuthenticationObject signedToken, String type)
                throws RemoteException, ApplicationException {
    
            Collection wfProcesses = new Vector();
            try {
                // verify the token
                PlatformSigner signer = new PlatformSigner();
                DistinguishedName userDN = signer.verify(signedToken);
    
                com.ibm.itim.workflow.model.ProcessManager pManager = new com.ibm.itim.workflow.model.ProcessManager();

                // Active processes are selected by type only; unlike the overload above, no tenant
                // is passed.
                Collection wfpEntities = pManager.getActiveProcesses(type);
    
                Iterator ite = wfpEntities.iterator();
                while (ite.hasNext()) {
                    WorkflowProcessEntity wfpEntity = (WorkflowProcessEntity) ite.next();
                    WorkflowProcess wfProcess = (WorkflowProcess) wfpEntity
                            .getValueObject();
                    DistinguishedName requester = wfProcess.getRequester()
                            .getDistinguishedName();
                    // Make sure the caller has the right to view this Process
                    try {
                        // Same per-process filter as the overload above: the requester or an
                        // administrator sees the process.
                        checkUserAuthorizationByDN(userDN, requester); //user can view his own process
                        wfProcesses.add(getNewWorkflowProcess(wfProcess));
                    } catch (EnroleAuthorizationException eae) {
                        messageLogger.logInformation(
                           CLASS_NAME, 
                           "getActivityProcesses", 
                           NOT_AUTHORIZED_PROCESS,
                           new Object[] { userDN.toString(),
                                   String.valueOf(wfProcess.getId()) });
                                
                    }
                }
            } catch (WorkflowException wfe) {
                traceLogger.exception(Level.DEBUG_MIN, 
                                      CLASS_NAME, 
                                      "getActiveProcesses", 
                                      wfe);            
                throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                        wfe);
            } catch (AppProcessingException ape) {
                traceLogger.exception(Level.DEBUG_MIN, 
                                      CLASS_NAME, 
                                      "getActiveProcesses", 
                                      ape);           
                throw new ApplicationException(ape.getMessageId(), ape.getTokens(),
                        ape);
            } catch (RuntimeException rte) {
                traceLogger.exception(Level.DEBUG_MIN, 
                                      CLASS_NAME, 
                                      "getActiveProcesses", 
                                      rte);            
                throw rte;
            }
            return wfProcesses;
        }

    /**
     * Get subprocesses of an activity.
     * 
     * @param activityId
     *            activity/process identifier
     * @return Collection of WorkflowProcess
     * @throws AppProcessingException
     */
    private Collection getActivitySubProcesses(long activityId)
            throws AppProcessingException {

        try {
            // A missing activity gives an empty collection.
            ActivityEntity aEntity = ActivityEntity.getActivity(activityId);

            if (aEntity == null) {
                return new Vector();
            }

            Collection wfProcesses = new Vector();
            // Child processes of the activity, each returned as a copy.
            Collection wfpEntities = aEntity.getChildren();

            Iterator ite = wfpEntities.iterator();
            while (ite.hasNext()) {
                WorkflowProcessEntity wfpEntity = (WorkflowProcessEntity) ite.next();
                WorkflowProcess wfProcess = (WorkflowProcess) wfpEntity
                        .getValueObject();
                wfProcesses.add(getNewWorkflowProcess(wfProcess));
            }
            return wfProcesses;
        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getActivitySubProcesses", 
                                  wfe);            
            throw new AppProcessingException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getActivitySubProcesses", 
                                  rte);
            throw rte;
        }

    }

    public Activity getActivity(AuthenticationObject signedToken, long activityId)
            throws RemoteException, ApplicationException {

        try {
            // verify the token
            PlatformSigner signer = new PlatformSigner();
            signer.verify(signedToken);
            Activity activity = null;
            // When no activity has this id, the id is tried as a process id instead.
            ActivityEntity aEntity = ActivityEntity.getActivity(activityId);

            if (aEntity == null) {
	              // activityId could also be the processId
                com.ibm.itim.workflow.model.ProcessManager pManager = new com.ibm.itim.workflow.model.ProcessManager();
                // Used only when no activity was found; the process is wrapped as an activity
                // below.
                WorkflowProcessEntity wfpEntity = pManager.getProcess(activityId);
                WorkflowProcess wfProcess = (WorkflowProcess) wfpEntity.getValueObject();

                // Builds an activity of type "S" whose id and subprocess id are both the process
                // id, and whose design id and name are the process name. Example: a process 42
                // named P gives an activity with id 42, subprocess id 42, type "S" and name P. The
                // process id of the built activity is not set.
                activity = new Activity();  
                activity.setId(wfProcess.getId());  
                activity.setSubProcessId(wfProcess.getId());     	
                activity.setActivityType("S");
                activity.setDesignId(wfProcess.getName());
                activity.setName(wfProcess.getName());
                activity.setDescription(wfProcess.getDescription());
                activity.setTimeStarted(wfProcess.getTimeStarted()); 
                activity.setTimeCompleted(wfProcess.getTimeCompleted());
                activity.setState(wfProcess.getState());
                activity.setResult(wfProcess.getResult());
                activity.setResultDetail(wfProcess.getResultDetail());
            }else{
                // An activity that exists is returned as a copy.
                activity = getNewActivity((Activity)aEntity.getValueObject());
            }     
            return activity;           
        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getActivity", 
                                  wfe);
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);
        }catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getActivity", 
                                  rte);
            throw rte;
        }        
    }	

	  public Activity getActivity(AuthenticationObject signedToken, long processId, String desId)     	
		  throws RemoteException, ApplicationException {

		  try {
			  // verify the token
			  PlatformSigner signer = new PlatformSigner();
			  signer.verify(signedToken);

			  com.ibm.itim.workflow.model.ProcessManager pManager = new com.ibm.itim.workflow.model.ProcessManager();
			  WorkflowProcessEntity wfpEntity = pManager.getProcess(processId);         
			  if (wfpEntity == null) {
				  return null;
			  }	

			  // The activity is looked up by design id within the process; null is returned when
			  // either the process or the activity is missing.
			  ActivityEntity aEntity = wfpEntity.getActivity(desId);
			  if (aEntity == null){
				  return null;
			  }
			  return getNewActivity((Activity)aEntity.getValueObject());	

		  } catch (WorkflowException wfe) {
			  traceLogger.exception(Level.DEBUG_MIN, 
				                    CLASS_NAME, 
				                    "getActivity", 
				                    wfe);
			  throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
				                             wfe);
		  } catch(RuntimeException rte) {
			  traceLogger.exception(Level.DEBUG_MIN, 
				                    CLASS_NAME, 
				                    "getActivity", 
				                    rte);
			  throw rte;
		  }
	}
	
	public Activity getActivity(AuthenticationObject signedToken, long processId, String desId, int index)     	
		  throws RemoteException, ApplicationException {

		  try {
			  // verify the token
			  PlatformSigner signer = new PlatformSigner();
			  signer.verify(signedToken);

			  com.ibm.itim.workflow.model.ProcessManager pManager = new com.ibm.itim.workflow.model.ProcessManager();
			  WorkflowProcessEntity wfpEntity = pManager.getProcess(processId);         
			  if (wfpEntity == null) {
				  return null;
			  }	

			  // Like the overload above, but the index picks among activities that share the
			  // design id.
			  ActivityEntity aEntity = wfpEntity.getActivity(desId, index);

			  if (aEntity == null){
				  return null;
			  }

			  return getNewActivity((Activity)aEntity.getValueObject());	

		  } catch (WorkflowException wfe) {
			  traceLogger.exception(Level.DEBUG_MIN, 
				                    CLASS_NAME, 
				                    "getActivity", 
				                    wfe);
			  throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
				  wfe);
		  } catch (RuntimeException rte){
			  traceLogger.exception(Level.DEBUG_MIN, 
				                    CLASS_NAME, 
				                    "getActivity", 
                                    rte);
			  throw rte;
		  }
	}
    /**
     * Unlike the other public methods, this one declares only ApplicationException.
     */
    public Collection getActivities(AuthenticationObject signedToken,
            long processId)
            throws ApplicationException {

        try {
            // verify the token
            PlatformSigner signer = new PlatformSigner();
            signer.verify(signedToken);

            com.ibm.itim.workflow.model.ProcessManager pManager = new com.ibm.itim.workflow.model.ProcessManager();
            WorkflowProcessEntity wfpEntity = pManager.getProcess(processId);
            // A missing process gives an empty collection.
            if (wfpEntity == null) {
                return new Vector();
            }

            Collection activities = new Vector();
            Collection aEntities = wfpEntity.getActivities();
            Iterator ite = aEntities.iterator();
            while (ite.hasNext()) {                
                ActivityEntity aEntity = (ActivityEntity) ite.next();
                Activity activity = getNewActivity((Activity)aEntity.getValueObject());
                // An activity of type "A" is followed by one type "S" entry for each child
                // process. Example: activities [A1 with children 7 and 8, M2] give [A1, S7, S8,
                // M2]. Every other activity is added as is.
                if (activity.getActivityType().equalsIgnoreCase("A")) {
                    Collection spEntities = aEntity.getChildren();
                    Iterator entities = spEntities.iterator();
                    // Both branches add the activity itself; a child count of zero only skips the
                    // child loop.
                    if (spEntities.size() < 1) {
                        activities.add(activity);
                    } else {
                        activities.add(activity);
                        while (entities.hasNext()) {
                            wfpEntity = (WorkflowProcessEntity) entities.next();
                            WorkflowProcess wfProcess = (WorkflowProcess) wfpEntity.getValueObject();
                            Activity subProcess = new Activity();
                            subProcess.setId(wfProcess.getId());
                            // Each child entry takes the process id of the parent activity's
                            // process, so it lists under that process; its id and subprocess id
                            // are the child process id.
                            subProcess.setProcessId(activity.getProcessId());   
                            subProcess.setActivityType("S");
                            subProcess.setDesignId(wfProcess.getName());
                            subProcess.setName(wfProcess.getName());
                            subProcess.setDescription(wfProcess.getDescription());
                            subProcess.setTimeStarted(wfProcess.getTimeStarted());
                            subProcess.setTimeCompleted(wfProcess.getTimeCompleted());
                            subProcess.setState(wfProcess.getState());
                            subProcess.setResult(wfProcess.getResult());
                            subProcess.setResultDetail(wfProcess.getResultDetail());
                            subProcess.setSubProcessId(wfProcess.getId());
                            activities.add(subProcess);                            
                        }
                    }
                }else {
                    activities.add(activity);
                }
            }           

            return activities;
        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getActivities", 
                                  wfe);
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getActivities", 
                                  rte);
            throw rte;
        }
    }  

    public void completeActivity(AuthenticationObject signedToken,
            long activityId) throws RemoteException, ApplicationException {
        // Completes with an empty ActivityResult; the overload verifies the token.
        completeActivity(signedToken, activityId, new ActivityResult());
    }

    public void completeActivity(AuthenticationObject signedToken,
            long activityId, ActivityResult result) throws RemoteException,
            ApplicationException {

        try {
            // verify the token
            PlatformSigner signer = new PlatformSigner();
            // Only the token's validity is checked; there is no ownership or lock check for
            // completing an activity directly.
            signer.verify(signedToken);

            ActivityEntity aEntity = ActivityEntity.getActivity(activityId);
            if (aEntity == null) {
                throw new ApplicationException(
                        ACTIVITY_NOT_FOUND, String.valueOf(activityId));
            }

            // A missing activity raises ACTIVITY_NOT_FOUND before anything is completed.
            aEntity.complete(result);

        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "completeActivity", 
                                  wfe);
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "completeActivity", 
                                  rte);
            throw rte;
        }
    }

    public Assignment getAssignment(AuthenticationObject signedToken,
            long assignmentId) throws RemoteException, ApplicationException {

        try {
            // verify the token
            PlatformSigner signer = new PlatformSigner();
            signer.verify(signedToken);

            AssignmentEntity assigEntity = AssignmentEntity
                    .getAssignment(assignmentId);
            if (assigEntity == null) {
                // A missing assignment returns null rather than raising an error.
                return null;
            }
            return getNewAssignment(assigEntity.getValueObject());

        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getAssignment", 
                                  wfe);            
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getAssignment", 
                                  rte);
            throw rte;
        }
    }

    public Activity getAssignmentsActivity(AuthenticationObject signedToken,
            long assignmentId) throws RemoteException, ApplicationException {

        try {
            // verify the token
            PlatformSigner signer = new PlatformSigner();
            signer.verify(signedToken);

            AssignmentEntity assigEntity = AssignmentEntity
                    .getAssignment(assignmentId);
            if (assigEntity == null) {
                return null;
            }

            // Returns null when either the assignment or its activity is missing.
            ActivityEntity aEntity = assigEntity.getActivity();
            if (aEntity == null) {
                return null;
            }
            return getNewActivity((Activity)aEntity.getValueObject());
        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getAssignmentsActivity", 
                                  wfe);
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getAssignmentsActivity", 
                                  rte);
            throw rte;
        }
    } 
    
    /**
     * Complete an assignment.
     * 
     * @param signedToken
     *            An object which can be used for proving one's identity
     * @param assignmentId
     *            Identifier of the assignment.
     * @throws RemoteException
     * @throws ApplicationException
     * @throws AuthorizationException
     *           
     */
    public void completeAssignment(AuthenticationObject signedToken,
            long assignmentId) throws RemoteException, ApplicationException,
            AuthorizationException {
        // Completes with an empty ActivityResult; the overload performs all the checks.
        completeAssignment(signedToken, assignmentId, new ActivityResult());
    }

    public void completeAssignment(AuthenticationObject signedToken,
            long assignmentId, ActivityResult result)
            throws RemoteException, ApplicationException, AuthorizationException {
        try {
            // verify the token
            PlatformSigner signer = new PlatformSigner();
            // The verified system user DN is recorded as the completer in both branches below.
            DistinguishedName userDN = signer.verify(signedToken);
            //Get assignment with the given id
            AssignmentEntity assigEntity = AssignmentEntity.getAssignment(assignmentId);

            // A missing assignment raises WORK_ITEM_NOT_FOUND before any role lookup.
            if (assigEntity == null) {
                throw new ApplicationException(WORK_ITEM_NOT_FOUND,String.valueOf(assignmentId));
            }
            
            // If current user is admin then complete assignment
            if (isSystemAdmin(getSystemUserByDN(userDN))) {
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, 
                                     CLASS_NAME, 
                                     "completeAssignment", 
                                     "Completing the work item : " + 
                                      userDN.toString()); 
                }
                // An administrator completes without the owner or lock checks.
                assigEntity.complete(userDN, result);
            } else {
                // A null owner list is an error; otherwise the caller's person must be a potential
                // owner and must not be blocked by another holder's lock.
                Collection potentialOwners = assigEntity.getPotentialOwners();

                if (potentialOwners == null) {
                    throw new ApplicationException(
                            "com.ibm.itim.workflow.WORKITEM_OWNER_LIST_NOT_FOUND_E",
                                    new Object[] {Long.toString(assignmentId)});
                }
                //Get person DN to whom currect user is mapped
                DistinguishedName personDN = getSystemUserOwner(userDN);
                //Check if current user is owner of the work item
                if (!potentialOwners.contains(personDN)) {
                    throw new AuthorizationException(NOT_AN_OWNER,
                            String.valueOf(assignmentId));
                }

                // Same lock rule as delegate and defer: unlocked or locked by the caller's own
                // person.
                DistinguishedName lockOwner = assigEntity.getValueObject().
                                                          getLockOwner();
                //Check if the current user is owner of the work item
                //or work item is locked
                if ((lockOwner != null) && !lockOwner.equals(personDN)) {
                    throw new ApplicationException(
                            "com.ibm.itim.workflow.WORKITEM_COMPLETE_FAIL_NOT_OWNER_E",
                                    String.valueOf(assignmentId));
                }
                
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, 
                                    CLASS_NAME, 
                                    "completeAssignment", 
                                    "Completing the work item : " + 
                                    userDN.toString()); 
                }
                assigEntity.complete(userDN, result);
            }
        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "completeAssignment", 
                                  wfe);
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);
        } catch (AppProcessingException alrexcp) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "completeAssignment", 
                                  alrexcp);
            // Failures in the role or user lookup are rewrapped as ApplicationException.
            throw new ApplicationException(alrexcp.getMessageId(), alrexcp
                    .getTokens(), alrexcp);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "completeAssignment", 
                                  rte);
            throw rte;
        }        
    }
    
    /**
     * Aborts expired password process.
     * 
     * @param signedToken An object which can be used for proving one's identity
     * @param processId an Expired change password process Identifier
     * @throws RemoteException
     * @throws ApplicationException
     */
    public void abortExpiredChangePasswordProcess(AuthenticationObject signedToken,
            long processId) throws RemoteException, ApplicationException {

        try {
            // verify the token           
            PlatformSigner signer = new PlatformSigner();
            // Uses reset-password verification like getExpiredChangePasswordWorkflowProcess.
            signer.verifyResetPassword(signedToken);

            com.ibm.itim.workflow.model.ProcessManager pManager = new com.ibm.itim.workflow.model.ProcessManager();
            WorkflowProcessEntity wfpEntity = pManager.getProcess(processId);

            if (wfpEntity == null) {
                throw new ApplicationException(
                        PROCESS_NOT_FOUND, String
                                .valueOf(processId));
            }

            // Aborts without the isAbortAllowed test that cancel applies.
            wfpEntity.abort();
        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "abortExpiredChangePasswordProcess", 
                                  wfe);            
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "abortExpiredChangePasswordProcess", 
                                  rte);
            throw rte;
        }
        
    }    

    /**
     * Aborts the workflow process.
     * 
     * @param signedToken An object which can be used for proving one's identity
     * @param processId a Process Identifier
     * @throws RemoteException
     * @throws ApplicationException
     */
    public void abortProcess(AuthenticationObject signedToken, long processId)
            throws RemoteException, ApplicationException {

        try {
            // verify the token
            PlatformSigner signer = new PlatformSigner();
            // Unlike cancel, this aborts with only the token verified: there is no requester or
            // administrator check and no isAbortAllowed test.
            signer.verify(signedToken);

            com.ibm.itim.workflow.model.ProcessManager pManager = new com.ibm.itim.workflow.model.ProcessManager();
            WorkflowProcessEntity wfpEntity = pManager.getProcess(processId);

            // A missing process raises PROCESS_NOT_FOUND with the process id.
            if (wfpEntity == null) {
                throw new ApplicationException(
                        PROCESS_NOT_FOUND, String
                                .valueOf(processId));
            }

            wfpEntity.abort();
        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "abortProcess", 
                                  wfe);            
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "abortProcess", 
                                  rte);
            throw rte;
        }
        
    }

    /**
     * Get processes' history.
     * 
     * @param signedToken An object which can be used for proving one's identity
     * @param processId an Id of a process for getting hisory
     * @return list of history entries.
     * @throws RemoteException
     * @throws ApplicationException
     */
    public List getProcessHistory(AuthenticationObject signedToken,
            long processId) throws RemoteException, ApplicationException {

        try {
            // verify the token
            PlatformSigner signer = new PlatformSigner();
            signer.verify(signedToken);

            com.ibm.itim.workflow.model.ProcessManager pManager = new com.ibm.itim.workflow.model.ProcessManager();
            WorkflowProcessEntity wfpEntity = pManager.getProcess(processId);

            // A missing process gives an empty list.
            if (wfpEntity == null) {
                return new ArrayList();
            }

            return wfpEntity.getHistory();

        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getProcessHistory", 
                                  wfe);
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);   
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getProcessHistory", 
                                  rte);
            throw rte;
        }        
    }
    
    /**
     * Get process' history.
     * 
     * @param signedToken An object which can be used for proving one's identity
     * @param processId an Id of a process for getting hisory
     * @return list of history entries returned by the process history query.
     * @throws RemoteException
     * @throws ApplicationException
     */
    public List getProcessHistoryEW(
            AuthenticationObject signedToken,
            long processId) throws RemoteException,
            ApplicationException {
        try {
            // verify the token
            PlatformSigner signer = new PlatformSigner();
            signer.verify(signedToken);

            // History comes from a query statement rather than from the process entity, and there
            // is no existence check first; an invalid query becomes ApplicationException.
            ProcessHistoryQueryStatement processHistoryQueryStatement = new ProcessHistoryQueryStatement(processId);
            WorkflowProcessHistoryQuery workflowProcessHistoryQuery = 
                new WorkflowProcessHistoryQuery();
            return workflowProcessHistoryQuery.
                execute(processHistoryQueryStatement);            
        } catch (InvalidQueryException iqe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getProcessHistoryEW", 
                                  iqe);        
            throw new ApplicationException(iqe.getMessageId(), iqe.getTokens(),
                    iqe);   
        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getProcessHistoryEW", 
                                  wfe);
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);   
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getProcessHistoryEW", 
                                  rte);
            throw rte;
        }        
    }

    /**
     * Get activities' history.
     * 
     * @param signedToken
     *            An object which can be used for proving one's identity
     * @param activityId
     *            Activity Id for getting hisory
     * @return list of history entries.
     * @throws RemoteException
     * @throws ApplicationException
     */
    public List getActivityHistory(AuthenticationObject signedToken,
            long activityId) throws RemoteException, ApplicationException {

        try {
            // verify the token
            PlatformSigner signer = new PlatformSigner();
            signer.verify(signedToken);

            ActivityEntity aEntity = ActivityEntity.getActivity(activityId);
            // A missing activity gives an empty list.
            if (aEntity == null) {
                return new ArrayList();
            }
            return aEntity.getHistory();

        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getActivityHistory", 
                                  wfe);
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getActivityHistory", 
                                  rte);
            throw rte;
        }
    }    

    /**
     * Get process details.
     * 
     * @param processId
     *            Process Id for getting details
     * @return list of DataEventAudit.
     * @throws AppProcessingException
     */
    private Collection getProcessDetails(long processId)
            throws AppProcessingException {
        ProcessManager pManager = null;
        try {
            // Uses the ProcessManager EJB because the root-process and initial-data lookups are on
            // its interface.
            ProcessManagerHome processManagerHome = (ProcessManagerHome) EJBFactory
                    .getHome("wf_ejb.enroleejb.ProcessManagerHome", ProcessManagerHome.class);
            pManager = processManagerHome.create();
            Collection deAudits = new Vector();
            // Details always come from the root of the process tree, so any process in the same
            // tree gives the same entries.
            WorkflowProcess wfProcess = pManager.getRootProcess(processId);

            Collection deAuditInfos = pManager.getInitialUserData(wfProcess
                    .getId());

            Iterator ite = deAuditInfos.iterator();
            while (ite.hasNext()) {
                DataEventAuditInfo deAuditInfo = (DataEventAuditInfo) ite.next();
                String newDataValue = deAuditInfo.getNewData();
                String dataName = deAuditInfo.getName();

                // The source of each entry becomes the participant of the DataEventAudit, keeping
                // its DN, id and type.
                WorkflowRequester requester = deAuditInfo.getSource();
                ActivityParticipant participant = new ActivityParticipant(
                        requester.getDistinguishedName(), requester.getId(),
                        requester.getType());

                DataEventAudit deAudit = new DataEventAudit(newDataValue,
                                    dataName, participant);
                // Copies the id, time stamp, event type and the activity and process ids of the
                // source entry onto the new audit value.
                deAudit.setId(deAuditInfo.getId());
                deAudit.setTimeStamp(deAuditInfo.getTimeStamp());
                deAudit.setEventType(deAuditInfo.getEventType());
                deAudit.setActivityId(deAuditInfo.getActivityID());
                deAudit.setProcessId(deAuditInfo.getProcessID());
                deAudits.add(deAudit);
            }
            return deAudits;
        } catch (NamingException ne) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getProcessDetails", 
                                  ne);
            StandardExceptionParameters sep = new StandardExceptionParameters(
                    ne);
            throw new AppProcessingException(sep.getMessageId(), sep
                    .getTokens(), ne);
        } catch (CreateException ce) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getProcessDetails", 
                                  ce);            
            StandardExceptionParameters sep = new StandardExceptionParameters(
                    ce);
            throw new AppProcessingException(sep.getMessageId(), sep
                    .getTokens(), ce);
        } catch (RemoteException re) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getProcessDetails", 
                                  re);            
            StandardExceptionParameters sep = new StandardExceptionParameters(
                    re);
            throw new AppProcessingException(sep.getMessageId(), sep
                    .getTokens(), re);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getProcessDetails", 
                                  rte);
            throw rte;
        } finally {
            if (pManager != null) {
                try {
                    // The bean is removed on every exit; remove failures are only traced.
                    pManager.remove();
                } catch (RemoteException remoteEx) {
                    traceLogger.exception(Level.DEBUG_MIN, 
                                          CLASS_NAME, 
                                          "getProcessDetails", 
                                          remoteEx);
                } catch (RemoveException removeEx) {
                    traceLogger.exception(Level.DEBUG_MIN, 
                                          CLASS_NAME, 
                                          "getProcessDetails", 
                                          removeEx);
                }
            }
        }
    }

    /**
     * Determines whether the request data of the given assignment may be viewed;
     * not for missing targets or roles.
     * @param assignmentId
     * @return true if the request data may be viewed
     * @throws AppProcessingException
     */
    private boolean isViewRequestDataAllowed(long assignmentId)
            throws AppProcessingException {
        try {
            AssignmentEntity assigEntity = AssignmentEntity
                    .getAssignment(assignmentId);

            if (assigEntity == null) {
                throw ExceptionHandler.generateAppException(WORK_ITEM_NOT_FOUND,
                        String.valueOf(assignmentId));
            }
            // The target object sits at input index 0, as in getRFIForm.
            List inputParameters = assigEntity.getInputParameters();
            RelevantDataInfo relData = (RelevantDataInfo) inputParameters
                    .get(TARGET_RELEVANT_DATA);
            DirectoryObject dirObject = (DirectoryObject) relData.getValue();
            // A missing or Role target means the request data cannot be shown; every other object
            // type is allowed.
            if (dirObject == null || dirObject instanceof Role) {
                return false;
            }         
            return true;
        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "isViewRequestDataAllowed", 
                                  wfe);
            throw new AppProcessingException(wfe.getMessageId(), wfe.getTokens(),wfe);            
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "isViewRequestDataAllowed", 
                                  rte);
            throw rte;
        }        
        
    }
    
    /**
     * Cancel a process.
     * 
     * @param userDN
     *            DistinguishedName of caller
     * @param processId
     *            Process Identifier
     * @throws AppProcessingException
     * @throws EnroleAuthorizationException
     */
    private void cancel(DistinguishedName userDN, long processId)
        throws AppProcessingException, EnroleAuthorizationException {
        try {
        
            // The workflow model ProcessManager is used directly, so there is no bean to remove.
            com.ibm.itim.workflow.model.ProcessManager pManager = new com.ibm.itim.workflow.model.ProcessManager();
            WorkflowProcessEntity wfpEntity = pManager.getProcess(processId);  
            if (wfpEntity == null) {
                // A missing process raises AppProcessingException with the process id as its
                // token.
                throw new AppProcessingException(
                        PROCESS_NOT_FOUND, 
                        new Object[] { String.valueOf(processId) });
            }              
            // The requester's DN is what the authorization check compares the caller against.
            WorkflowProcess wfProcess = (WorkflowProcess) wfpEntity.getValueObject();
            //get the requester of the process
            DistinguishedName requesterDN = wfProcess.getRequester().getDistinguishedName();
 
            //Make sure the caller has the right to cancel this Process
            checkUserAuthorizationByDN(userDN, requesterDN);
            
            //the process must allow aborting
            if(!wfProcess.isAbortAllowed()){
              // The authorization check runs first, so an unauthorized caller gets
              // EnroleAuthorizationException even for a process that does not allow aborting.
              throw ExceptionHandler.generateAppException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }
            wfpEntity.abort();
        }
        catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "cancel", 
                                  wfe);
            throw new AppProcessingException(wfe.getMessageId(), wfe.getTokens(), wfe);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "cancel", 
                                  rte);
            throw rte;
        }
    }

    private void submitRFIForm(DistinguishedName userDN, String workOwnerDN,
            long assignmentId, Map rfiAttributeValueMap)
            throws ApplicationException {

        // The caller must be the named work owner or a system administrator before the assignment
        // is even looked up.
        try {
            // Make sure the caller has the right to call this operation
            checkUserAuthorizationByDN(userDN, new DistinguishedName(workOwnerDN));
            // Summary "RS" marks the completion as an RFI submission.
            ActivityResult result = new ActivityResult();
            result.setSummary("RS");

            AssignmentEntity assigEntity = AssignmentEntity
                    .getAssignment(assignmentId);
            if (assigEntity == null) {
                throw new ApplicationException(
                        WORK_ITEM_NOT_FOUND, String.valueOf(assignmentId));
            }

            // The submitted attribute map is the only detail of the result.
            List details = new ArrayList();
            details.add(rfiAttributeValueMap);
            result.setDetail(details);
            
            //If logged-in user is admin then complete work item           
            if (isSystemAdmin(getSystemUserByDN(userDN))) {
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, 
                                    CLASS_NAME, 
                                    "submitRFIForm", 
                                    "Completing the work item : " + 
                                     userDN.toString()); 
                }
                // An administrator completes without the owner or lock checks.
                assigEntity.complete(userDN, result);
            }else{
                Collection potentialOwners = assigEntity.getPotentialOwners();
                if (potentialOwners == null) {
                    throw new ApplicationException(
                            "com.ibm.itim.workflow.WORKITEM_OWNER_LIST_NOT_FOUND_E",
                                    new Object[] {Long.toString(assignmentId)});
                } 
                //Get person DN to which current user is mapped
                DistinguishedName personDN = getSystemUserOwner(userDN);
                //check if logged-in user is owner of the work item
                if (!potentialOwners.contains(personDN)) {
                    // Here the not-an-owner case is raised as ApplicationException, since this
                    // method declares no AuthorizationException.
                    throw new ApplicationException(
                            NOT_AN_OWNER,
                            String.valueOf(assignmentId));
                }
                //Check if the work item is locked and if logged-in user is owner
                // of the work item
                DistinguishedName lockOwner = assigEntity.getValueObject()
                                                         .getLockOwner();
                // Same lock rule as completeAssignment: unlocked or locked by the caller's own
                // person.
                if ((lockOwner != null) && !lockOwner.equals(personDN)) {
                    throw new ApplicationException(
                            "com.ibm.itim.workflow.WORKITEM_COMPLETE_FAIL_NOT_OWNER_E",
                                    String.valueOf(assignmentId));
                }

                //finally ready to complete the work item
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, 
                                    CLASS_NAME, 
                                    "submitRFIForm", 
                                    "Completing the work item : " +
                                    userDN.toString());
                }
                assigEntity.complete(userDN, result);
            }
        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "submitRFIForm", 
                                  wfe);
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);
        } catch (EnroleAuthorizationException eae) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "submitRFIForm", 
                                  eae);
            // The authorization failure keeps its message id but no tokens.
            throw new ApplicationException(eae.getMessageId(), eae);
        } catch (AppProcessingException ape) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "submitRFIForm", 
                                  ape);
            // Uses the error code of the processing exception as the message id.
            throw new ApplicationException(ape.getErrorCode(), ape.getTokens(), ape);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "submitRFIForm", 
                                  rte);
            throw rte;
        }
    } 
	
	 /**
	 * Returns the workflow process of the parent process
	 *
     * @param signedToken
	 *            An object which can be used for proving one's identity
     * @param processId
     * @return
	 * @throws RemoteException
	 * @throws ApplicationException
	 */
    public WorkflowProcess getParentProcess( AuthenticationObject signedToken,
                                             long processId ) throws RemoteException, ApplicationException {
        try {
            // verify the token          
            PlatformSigner signer = new PlatformSigner();
            signer.verify(signedToken);

            com.ibm.itim.workflow.model.ProcessManager pManager = new com.ibm.itim.workflow.model.ProcessManager();
            WorkflowProcessEntity wfpEntity = pManager.getProcess(processId);          

            // A missing process returns null.
            if (wfpEntity == null) {
                return null;
            }

            // A root process has no parent, so null is returned for it too.
            wfpEntity = wfpEntity.getParent();

            if (wfpEntity == null) {
                return null;
            }

            WorkflowProcess wfProcess = (WorkflowProcess) wfpEntity.getValueObject();
            return getNewWorkflowProcess(wfProcess);

        }catch (WorkflowException wfe) {
                traceLogger.exception(Level.DEBUG_MIN, 
                                      CLASS_NAME, 
                                      "getParentProcess", 
                                      wfe);
                throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(), wfe);
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getParentProcess", 
                                  rte);
            throw rte;
        }
    }
	    
	  /**
	  * Returns a Collection of WorkflowProcesses of the children process
	  * @param signedToken
	  *            An object which can be used for proving one's identity
	  * @param processId
	  * @return
	  * @throws RemoteException
	  * @throws ApplicationException
	 */
     public Collection getChildrenProcesses (AuthenticationObject signedToken,
                                             long processId ) throws RemoteException, ApplicationException {

        Collection wfProcesses = new Vector();

       try {
           // verify the token          
           PlatformSigner signer = new PlatformSigner();
           signer.verify(signedToken);

           com.ibm.itim.workflow.model.ProcessManager pManager = new com.ibm.itim.workflow.model.ProcessManager();
           WorkflowProcessEntity wfpEntity = pManager.getProcess(processId);

           // A missing process gives an empty collection.
           if (wfpEntity == null) {
               return new Vector();
           }

           // Only direct children are listed, each returned as a copy.
           Collection wfpEntities = wfpEntity.getChildren();
           Iterator ite = wfpEntities.iterator();
           while (ite.hasNext()) {
               wfpEntity = (WorkflowProcessEntity) ite.next();
               WorkflowProcess wfProcess = (WorkflowProcess) wfpEntity
                       .getValueObject();
               wfProcesses.add(getNewWorkflowProcess(wfProcess));
           }
           return wfProcesses;
       }catch (WorkflowException wfe) {
               traceLogger.exception(Level.DEBUG_MIN, 
                                     CLASS_NAME, 
                                     "getChildrenProcesses", 
                                     wfe);
               throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(), wfe);
       } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getChildrenProcesses", 
                                  rte);
           throw rte;
       }
     }
	
     /**
      * auditProcessEvent
      * audit event with a process
      *
      * @param signedToken
      *             An object which can be used for proving one's identity
      * @param id    process id
      * @param eAudit auditing bject
      * @throws ApplicationException
      * @throws RemoteException
      */
       public void auditProcessEvent(AuthenticationObject signedToken, long id,
               EventAudit eAudit) throws RemoteException, ApplicationException {
           
           try {
               // verify the token
               PlatformSigner signer = new PlatformSigner();
               signer.verify(signedToken);
           

               com.ibm.itim.workflow.model.ProcessManager pManager = new com.ibm.itim.workflow.model.ProcessManager();
               WorkflowProcessEntity wfpEntity = pManager.getProcess(id);

               if (wfpEntity == null) {
                   throw new ApplicationException(
                           PROCESS_NOT_FOUND,
                           String.valueOf(id));
               }

               // The event is recorded against the process as given; only the token's validity is
               // checked.
               wfpEntity.auditEvent(eAudit);

           } catch (WorkflowException wfe) {
                traceLogger.exception(Level.DEBUG_MIN, 
                                      CLASS_NAME, 
                                      "auditProcessEvent", 
                                      wfe);
               throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(), wfe);
           } catch (RuntimeException rte) {
                traceLogger.exception(Level.DEBUG_MIN, 
                                      CLASS_NAME, 
                                      "auditProcessEvent", 
                                      rte);
               throw rte;
           }
           
       }
    
    /**
     * auditActivityEvent
     * audit event with an activity
     *
     * @param signedToken
     *             An object which can be used for proving one's identity
     * @param id    activity id
     * @param eAudit auditing bject
     * @throws ApplicationException
     * @throws RemoteException
     */
   public void auditActivityEvent(AuthenticationObject signedToken,
           long id, EventAudit eAudit) throws RemoteException,
           ApplicationException {

       try {
           // verify the token
           PlatformSigner signer = new PlatformSigner();
           signer.verify(signedToken);

           ActivityEntity aEntity = ActivityEntity.getActivity(id);
           if (aEntity == null) {
               throw new ApplicationException(
                       ACTIVITY_NOT_FOUND, String.valueOf(id));
           }

           // A missing activity raises ACTIVITY_NOT_FOUND before the event is recorded.
           aEntity.auditEvent(eAudit);

       } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "auditActivityEvent", 
                                  wfe);
           throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(), wfe);
       }  catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "auditActivityEvent", 
                                  rte);
           throw rte;
       }
       
   }

    /**
     * Returns the mapped name, or the name itself when the mapping has no entry. Example: with
     * mapping {mail: email}, "mail" gives "email" and "cn" gives "cn"; with a null mapping the
     * result is null.
     */
    private String getMappedAttributeName(Map attributeMapping, 
                                          String attributeName) {

        String mappedAttributeName = null;
        try {
            if (attributeMapping != null) {
                mappedAttributeName = (String) attributeMapping
                        .get(attributeName);
                if (mappedAttributeName == null) {
                    mappedAttributeName = attributeName;
                }
            }
            return mappedAttributeName;
        } catch (RuntimeException rte) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getMappedAttributeName", 
                                  rte);
            throw rte;
        }
    }
    
    /**
     * Gets number of days a WorkItem can be deferred for
     * @param signedToken logged in user credentials
     * @param assignmentIds Array of assignment Ids
     * @return an int number of days
     * @throws RemoteException
     * @throws ApplicationException
     */
    public int getDeferralDays(AuthenticationObject signedToken,
                               Object[] assignmentIds)
			  throws RemoteException,
			  ApplicationException {

        // Created only on the first pass and removed in the finally block.
        ProcessManager pManager = null;
		  try {
			  // verify the token           
			  PlatformSigner signer = new PlatformSigner();
			  signer.verify(signedToken);

			  // Only the first assignment's activity definition supplies the deferral limit, which
			  // then applies to every id in the array.
			  boolean firstTime = true;
			  // With an empty array both values stay at -1, and the result is |(-1) - (-1)| = 0.
			  int deferralLimit = -1;
			  int deferredDays = -1;

			  for (int i = 0; i < assignmentIds.length; i++) {
				  // Each id arrives as a String; a value that is not a number throws
				  // NumberFormatException, which is traced and rethrown unchanged.
				  long assignmentId = Long.valueOf((String) assignmentIds[i]).longValue();

				  // The private helpers raise ApplicationException when an assignment is missing.
				  Activity activity = getActivity(assignmentId);
				  Assignment assignment = getAssignment(assignmentId);

				  if (firstTime){
					  // The process and design ids of the first activity locate its definition
					  // through the EJB.
					  long processId = activity.getProcessId();
					  String activityDefId = activity.getDesignId();

					  ProcessManagerHome processManagerHome = (ProcessManagerHome) EJBFactory
						  .getHome("wf_ejb.enroleejb.ProcessManagerHome", ProcessManagerHome.class);
					  pManager = processManagerHome.create();

					  ProcessDefinition pDef = pManager.getProcessDefinition(processId);
					  ActivityDefinitionManual activityManualDef =
						  (ActivityDefinitionManual) pDef.getActivity(activityDefId);
					  // The limit is read once from the manual activity definition.
					  deferralLimit = activityManualDef.getDeferralLimit();
					  firstTime = false;
				  }

				  // The day count is the absolute gap between the activity start and the
				  // assignment due date, divided by 86,400,000 milliseconds per day, with the
				  // remainder dropped. Example: a gap of 3 days and 6 hours gives 3.
				  long startTime = activity.getTimeStarted().getTime();
				  long dueTime = assignment.getDueDate().getTime();
				  long timeDifference = Math.abs(startTime-dueTime);
				  // The long value is turned into an int through a string; a count above the int
				  // range would throw NumberFormatException.
				  String longString = Long.toString(timeDifference/86400000);
				  int days = Integer.valueOf(longString).intValue();

				  // Keeps the largest day count seen across all assignments.
				  if (deferredDays != -1){
					  if (days > deferredDays){
						  deferredDays = days;
					  }	
				  }else{
					  deferredDays = days;
				  }
			  }

			  // Returns the absolute gap between the limit and the largest count. Example: a limit
			  // of 10 and counts 2 and 3 give 7; a limit of 2 and a count of 5 give 3.
			  int deferralDays = Math.abs(deferralLimit - deferredDays);
			  return deferralDays;

		  }catch (NamingException ne) {
                traceLogger.exception(Level.DEBUG_MIN, 
                                      CLASS_NAME, 
                                      "getDeferralDays", 
                                      ne);
			  StandardExceptionParameters sep = new StandardExceptionParameters(
				  ne);
			  throw new ApplicationException(sep.getMessageId(), sep
                                       .getTokens(), ne);
		  } catch (CreateException ce) {
                traceLogger.exception(Level.DEBUG_MIN, 
                                      CLASS_NAME, 
                                      "getDeferralDays", 
                                      ce);
			  StandardExceptionParameters sep = new StandardExceptionParameters(
				  ce);
			  throw new ApplicationException(sep.getMessageId(), sep
                                       .getTokens(), ce);
		  } catch (RemoteException re) {
                traceLogger.exception(Level.DEBUG_MIN, 
                                      CLASS_NAME, 
                                      "getDeferralDays", 
                                      re);
			  StandardExceptionParameters sep = new StandardExceptionParameters(
				  re);
			  throw new ApplicationException(sep.getMessageId(), sep
                                       .getTokens(), re);
		  } catch (RuntimeException rte) {
                traceLogger.exception(Level.DEBUG_MIN, 
                                      CLASS_NAME, 
                                      "getDeferralDays", 
                                      rte);
			  throw rte;
		  } finally {
			  if (pManager != null) {
				  try {
					  pManager.remove();
				  } catch (RemoteException remoteEx) {
                        traceLogger.exception(Level.DEBUG_MIN, 
                                              CLASS_NAME, 
                                              "getDeferralDays", 
                                              remoteEx);
				  } catch (RemoveException removeEx) {
                        traceLogger.exception(Level.DEBUG_MIN, 
                                              CLASS_NAME, 
                                              "getDeferralDays", 
                                              removeEx);
				  }
			  }
		  }
	  }
    
    /**
     * Returns the root workflow process of the given process
	 *
     * @param signedToken
	 *            An object which can be used for proving one's identity
     * @param processId
     * @return
     * @throws RemoteException
     * @throws ApplicationException
     */
    public WorkflowProcess getRootProcess( AuthenticationObject signedToken,
                                           long processId ) throws RemoteException, ApplicationException {

        // Held outside the try so the finally block can remove the bean.
        ProcessManager pManager = null;
	  	try {
			// verify the token           
		  	PlatformSigner signer = new PlatformSigner();
		  	signer.verify(signedToken);

		  	ProcessManagerHome processManagerHome = (ProcessManagerHome) EJBFactory
			    			.getHome("wf_ejb.enroleejb.ProcessManagerHome", ProcessManagerHome.class);
		  	pManager = processManagerHome.create();
				
		  	// Returned as the EJB gives it, without the getNewWorkflowProcess copy that the other
		  	// process getters apply; a RemoteException here is declared and not wrapped.
		  	return pManager.getRootProcess(processId);
      	
		} catch (NamingException ne) {
	    	traceLogger.exception(Level.DEBUG_MIN, 
	    						  CLASS_NAME, 
	    						  "getRootProcess", 
	    						  ne);
		  	StandardExceptionParameters sep = new StandardExceptionParameters(ne);
		  	throw new ApplicationException(sep.getMessageId(), sep.getTokens(), ne);
		} catch (CreateException ce) {
			traceLogger.exception(Level.DEBUG_MIN, 
								  CLASS_NAME, 
								  "getRootProcess", 
								  ce);
			StandardExceptionParameters sep = new StandardExceptionParameters(ce);
		 	throw new ApplicationException(sep.getMessageId(), sep.getTokens(), ce);
		} catch (RuntimeException rte) {
			traceLogger.exception(Level.DEBUG_MIN, 
							  	  CLASS_NAME, 
							  	  "getRootProcess", 
							  	  rte);
			throw rte;
		} finally {
			if (pManager != null) {
				try {
					pManager.remove();
				} catch (RemoteException remoteEx) {
	                traceLogger.exception(Level.DEBUG_MIN, 
	                                      CLASS_NAME, 
	                                      "getRootProcess", 
	                                      remoteEx);
				} catch (RemoveException removeEx) {
					traceLogger.exception(Level.DEBUG_MIN, 
										  CLASS_NAME, 
										  "getRootProcess", 
										  removeEx);
				}
			}
		}
    }
    
    /**
     * Internal lookup used by getDeferralDays; it takes an assignment id and returns a copy of its
     * activity. It is told apart from the public getActivity methods by its single long parameter.
     */
    private Activity getActivity(long assignmentId) 
        throws ApplicationException {
        
        try {
            
            AssignmentEntity assigEntity = AssignmentEntity
                                                .getAssignment(assignmentId);
            // A missing assignment raises ApplicationException; the activity entity found through
            // it is used without a null check.
            if (assigEntity == null) {
                throw new ApplicationException(
                                 WORK_ITEM_NOT_FOUND, String.valueOf(assignmentId));
            }
    
            Assignment workItem = assigEntity.getValueObject();
            long activityId = workItem.getActivityId();            
            ActivityEntity aEntity = ActivityEntity.getActivity(activityId);             
            Activity  activity = (Activity)aEntity.getValueObject();          
            
            return getNewActivity(activity);  
            
        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getActivity", 
                                  wfe);
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);
        }                 
    }
    
     /**
      * Internal lookup used by getDeferralDays; it returns the assignment's value object directly,
      * without the getNewAssignment copy.
      */
     private Assignment getAssignment(long assignmentId) 
     throws ApplicationException {
     
        try {
            
            AssignmentEntity assigEntity = AssignmentEntity
                                                .getAssignment(assignmentId);
            if (assigEntity == null) {
                throw new ApplicationException(
                                 WORK_ITEM_NOT_FOUND, String.valueOf(assignmentId));
            }
    
            Assignment assignment = assigEntity.getValueObject();                                               

            return assignment;
            
        } catch (WorkflowException wfe) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getAssignment", 
                                  wfe);
            throw new ApplicationException(wfe.getMessageId(), wfe.getTokens(),
                    wfe);
        }                             
     }
    
    /**
     * Returns the SystemUser Object for the given User DN.
     * @param userDN DistinguishedName of the user
     * @return the class representing the user's profile information
     * @throws AppProcessingException
     */
    private SystemUser getSystemUserByDN(final DistinguishedName userDN)
            throws AppProcessingException {

        // Returns the directory object of the system user, converting a missing entry or a
        // communication failure into AppProcessingException.
        SystemUser systemUser = null;
        try {
            SystemUserSearch systemUserSearch = new SystemUserSearch();
            SystemUserEntity systemUserEntity = 
                            systemUserSearch.lookup (userDN);
            
            systemUser = (SystemUser) systemUserEntity.getDirectoryObject();
        } catch (ModelCommunicationException mce) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getSystemUserByDN", 
                                  mce);
            throw new AppProcessingException(mce.getMessageId(), mce.getTokens(),
                    mce);
        } catch (ObjectNotFoundException onf) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                  CLASS_NAME, 
                                  "getSystemUserByDN", 
                                  onf);
            throw new AppProcessingException(onf.getMessageId(), onf.getTokens(),
                    onf);
        }
        return systemUser;
    }

    /**
     * Returns the name of the person with the given DN.
     * @param personDN DistinguishedName of the person
     * @return the person's name
     * @throws AppProcessingException
     */
    private String getPersonUserName(final DistinguishedName personDN)
            throws AppProcessingException {

        // Looks up the person by DN and returns its name; used to build the audit tokens for
        // delegate, lock, unlock and defer.
        Person person = null;
        String name = null;
        try {
            PersonSearch personSearch = new PersonSearch();
            PersonEntity personEntity = personSearch.lookup(personDN);
            person = (Person) personEntity.getDirectoryObject();
            name = person.getName();
        } catch (ModelCommunicationException mce) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                    CLASS_NAME, 
                                "getSystemUserByDN", 
                                mce);
            throw new AppProcessingException(mce.getMessageId(), mce.getTokens(),
                    mce);
        } catch (ObjectNotFoundException onf) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                    CLASS_NAME, 
                                "getSystemUserByDN", 
                                onf);
            throw new AppProcessingException(onf.getMessageId(), onf.getTokens(),
                    onf);
        }
        return name;
    }       
    /**
     * Returns the SystemUserEntity Object for the given User DN.
     * @param userDN DistinguishedName of the user
     * @return SystemUserEntity
     * @throws AppProcessingException
     */
    private SystemUserEntity getSystemUserEntityByDN(final DistinguishedName userDN)
            throws AppProcessingException {

        // Returns the entity rather than its value so that setWorkflowQuery can write the changed
        // object back.
        SystemUserEntity systemUserEntity = null;
        try {
            SystemUserSearch systemUserSearch = new SystemUserSearch();
            systemUserEntity = 
                                         systemUserSearch.lookup (userDN);       
        } catch (ModelCommunicationException mce) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                    CLASS_NAME, 
                                "getSystemUserEntityByDN", 
                                mce);
            throw new AppProcessingException(mce.getMessageId(), mce.getTokens(),
                    mce);
        } catch (ObjectNotFoundException onf) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                    CLASS_NAME, 
                                "getSystemUserEntityByDN", 
                                onf);
            throw new AppProcessingException(onf.getMessageId(), onf.getTokens(),
                    onf);
        }
        return systemUserEntity;
    }

    /**
     * Returns boolean to determine if SystemUser is Admin or not
     * @param systemUser 
     * @return boolean
     * @throws AppProcessingException if SystemRoleEntity is not found for given dn
     */
    private boolean isSystemAdmin(SystemUser systemUser)
            throws AppProcessingException {
        // Looks up each role DN of the user in turn and stops at the first administrator-category
        // role; no roles or no match gives false.
        SystemRole systemRole;
        try {
            // Get all roles assigned to current user
            Collection systemRoles = systemUser.getRoles();
            // Roles are checked in iteration order, so a role that cannot be found raises
            // AppProcessingException even if a later role is an administrator role.
            Iterator ite = systemRoles.iterator();
            while (ite.hasNext()) {
                //Find System role for given dn
                DistinguishedName dn = (DistinguishedName) ite.next();
                SystemRoleSearch systemRoleSearch = new SystemRoleSearch();
                SystemRoleEntity systemRoleEntity = systemRoleSearch
                        .lookup(dn);
                systemRole = (SystemRole) systemRoleEntity.getDirectoryObject();
                //Role category 3 is the administrator role;
                // stop searching and return boolean true 
                if (systemRole.getCategory() == SystemRole.SYSTEMADMIN_CATEGORY) {
                    return true;
                }
            }
        } catch (ModelCommunicationException mce) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                    CLASS_NAME, 
                                "isSystemAdmin", 
                                mce);
            throw new AppProcessingException(mce.getMessageId(), mce.getTokens(),
                    mce);
        } catch (ObjectNotFoundException onf) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                    CLASS_NAME, 
                                "isSystemAdmin", 
                                onf);
            throw new AppProcessingException(onf.getMessageId(), onf.getTokens(),
                    onf);
        }
        return false;
    }

    /**
     * Checks if the user requesting to manipulate the Request Object
     * has access to it, or does he have System Administrator Role
    * @param userDN DistinguishedName of the user requesting access
    * @param targetUserDN if null, only a System Administrator passes, otherwise the account
    * for which the Request is queried for
    * @throws AppProcessingException
    * @throws EnroleAuthorizationException
     */
    private void checkUserAuthorizationByDN(final DistinguishedName userDN,
                 final DistinguishedName targetUserDN)
            throws AppProcessingException, EnroleAuthorizationException {
        // Example: a caller whose DN equals the target passes without any lookup; a different
        // target needs an administrator; a null target always needs an administrator. DNs are
        // compared with equals.
        if (targetUserDN != null) {
            if (!userDN.equals(targetUserDN)) {
                SystemUser user = getSystemUserByDN(userDN);
                if (!isSystemAdmin(user)) {
                    throw new EnroleAuthorizationException();
                }
            } 
        } else { // targetUserDN is null
            //If current user is not System Admin then throw exception
           SystemUser user = getSystemUserByDN(userDN);
            if (!isSystemAdmin(user)) {
                throw new EnroleAuthorizationException();
            }
        }
    }

    /**
     * Builds the per-attribute map handed to the form. Example: rights {cn: r, mail: rfiField,
     * title: rfiField} with permissions {cn: rw, sn: r, uid: x} give {cn: r, mail: rfiField,
     * title: rfiField, sn: r}; uid is dropped.
     */
    private Map mergeRFIFieldsWithAttributeRights(Map attributeRights,
            Map attributePermissions, Map attributeMapping) {

        Map mergedRights = new HashMap();

        // With either input null the first pass is skipped and only the permissions pass below
        // runs.
        if ((attributeRights == null) || (attributePermissions == null)) {
            // nothing to merge from the attribute rights
        } else {
            Set keySet = attributeRights.keySet();
            Iterator it = keySet.iterator();
            while (it.hasNext()) {
                String attrName = (String) it.next();
                String attributeRight = (String) attributeRights.get(attrName);
                // Entries marked "rfiField" (compared ignoring case) are kept as they are,
                // whatever the permissions say.
                if (!attributeRight.equalsIgnoreCase("rfiField")) {
                    attributeRight = (String) attributePermissions
                            .get(attrName);
                    // When the attribute's own name has no permission, the mapped name from the
                    // profile is tried instead.
                    if (attributeRight == null) {
                        // fall back to the mapped attribute name
                        String mappedAttrName = getMappedAttributeName(
                                attributeMapping, attrName);
                        attributeRight = (String) attributePermissions
                                .get(mappedAttrName);
                        if ((attributeRight != null)
                                && (attributeRight.equals("r") || attributeRight
                                        .equals("rw"))) {
                            // Both "r" and "rw" are recorded as "r"; any other value, or no value
                            // at all, leaves the attribute out.
                            mergedRights.put(attrName, "r");
                        }
                    } else if (attributeRight.equals("r")
                            || attributeRight.equals("rw")) {
                        mergedRights.put(attrName, "r");
                    }
                } else {
                    mergedRights.put(attrName, attributeRight);
                }
            }
        }

        // Adds every attribute with an "r" or "rw" permission that the object does not carry,
        // without overwriting entries set above.
        Set keys = attributePermissions.keySet();
        Iterator iterator = keys.iterator();
        String key;
        String val;
        while (iterator.hasNext()) {
            key = (String) iterator.next();
            val = (String) attributePermissions.get(key);
            if ((val != null) && (val.equals("r") || val.equals("rw"))) {
                if (!mergedRights.containsKey(key)) {
                    mergedRights.put(key, "r");
                }
            }
        }

        return mergedRights;
    }
    
    /**
     * Returns the DN of the person who owns the given system user
     * @param systemUserDN DistinguishedName of the user
     * @return DistinguishedName
     * @throws ApplicationException
     */  
    private DistinguishedName getSystemUserOwner(DistinguishedName systemUserDN)
            throws ApplicationException {
        // Returns the DN of the person who owns the system user; all ownership and lock checks
        // compare against this DN.
        DistinguishedName personDN = null;
        try {
            SystemUserEntity systemUserEntity = ModelObjectHelper
                    .getSystemUser(systemUserDN);
            personDN = systemUserEntity.getOwner().getDistinguishedName();
        } catch (ModelCommunicationException mce) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                    CLASS_NAME, 
                                "getSystemUserOwner", 
                                mce);
            // Model exceptions become ApplicationException here, not AppProcessingException, which
            // is why callers such as lock declare ApplicationException.
            throw new ApplicationException(mce.getMessageId(), mce.getTokens(),
                    mce);
        } catch (ObjectNotFoundException onf) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                    CLASS_NAME, 
                                "getSystemUserOwner", 
                                onf);
            throw new ApplicationException(onf.getMessageId(), onf.getTokens(),
                    onf);
        } catch (ModelIntegrityException mie) {
            traceLogger.exception(Level.DEBUG_MIN, 
                                    CLASS_NAME, 
                                "getSystemUserOwner", 
                                mie);
            throw new ApplicationException(mie.getMessageId(), mie.getTokens(),
                    mie);
        }
        return personDN;
    }

    private WorkflowProcess getNewWorkflowProcess(WorkflowProcess process) {

        // Builds a new WorkflowProcess from the listed fields only; any field not copied here
        // keeps the value the no-argument constructor gives it.
        WorkflowProcess wfProc = new WorkflowProcess();

        ProcessParticipant procParticipant = process.getRequester();
       
        wfProc.setComment(process.getComment());
        wfProc.setDescription(process.getDescription());
        wfProc.setId(process.getId());
        
        wfProc.setLastModified(process.getLastModified());
        wfProc.setName(process.getName());
        wfProc.setNotificationInstructions(process.getNotificationInstructions());
               
        wfProc.setParentProcessId(process.getParentProcessId());
        wfProc.setPriority(process.getPriority());
        wfProc.setProcessType(process.getProcessType());
        wfProc.setRequesteeDN(process.getRequesteeDN());
        wfProc.setRequesteeName(process.getRequesteeName());
        // The requester is copied into a new ProcessParticipant only when present; otherwise it is
        // left unset.
        if (procParticipant != null){
            wfProc.setRequester(new ProcessParticipant(
                    procParticipant.getDistinguishedName(),
                    procParticipant.getId(),
                    procParticipant.getType()));  
        }
        wfProc.setRequesterName(process.getRequesterName());
        wfProc.setResult(process.getResult());
        wfProc.setResultDetail(process.getResultDetail());
        wfProc.setState(process.getState());
        wfProc.setSubject(process.getSubject());
        wfProc.setSubjectProfile(process.getSubjectProfile());
        wfProc.setSubjectService(process.getSubjectService());
        wfProc.setTenantDN(process.getTenantDN());
        wfProc.setTimeCompleted(process.getTimeCompleted());
        wfProc.setTimeScheduled(process.getTimeScheduled());
        wfProc.setTimeStarted(process.getTimeStarted());
        wfProc.setTimeSubmitted(process.getTimeSubmitted());

        return wfProc;
        
    }    

    private Activity getNewActivity(Activity activity){
        
        // Builds a new Activity from the listed fields only; fields not copied keep the
        // constructor's values.
        Activity act = new Activity();
        act.setActivitySubType(activity.getActivitySubType());
        act.setActivityType(activity.getActivityType());
        act.setDesignId(activity.getDesignId());
        act.setDescription(activity.getDescription());
        act.setId(activity.getId());
        act.setIndex(activity.getIndex());
        act.setLastModified(activity.getLastModified());
        act.setName(activity.getName());
        act.setPriority(activity.getPriority());
        act.setProcessId(activity.getProcessId());
        act.setResult(activity.getResult());
        act.setResultDetail(activity.getResultDetail());
        act.setState(activity.getState());
        act.setSubProcessId(activity.getSubProcessId());
        act.setTimeCompleted(activity.getTimeCompleted());
        act.setTimeStarted(activity.getTimeStarted()); 

        return act;
    }
    
    private Assignment getNewAssignment(Assignment tmpAssignment){
        
        // Builds a new Assignment; the participant is rebuilt as a new object, while values such
        // as requester, requestee and lock owner are passed through as they are returned.
        Assignment assignment = new Assignment();
  
        ActivityParticipant actParticipant = tmpAssignment.getActivityParticipant();
        
        assignment.setId(tmpAssignment.getId());
        assignment.setActivityDesignId(tmpAssignment.getActivityDesignId());
        assignment.setDescription(tmpAssignment.getDescription());
        
        // The participant is set only when present; otherwise it is left unset.
        if (actParticipant != null){
            assignment.setParticipant(new ActivityParticipant(actParticipant
                    .getDistinguishedName(), actParticipant.getId(),
                    actParticipant.getType()));
       }
        
        assignment.setTimeCreated(tmpAssignment.getTimeCreated());
        assignment.setDueDate(tmpAssignment.getDueDate());
        assignment.setProcessId(tmpAssignment.getProcessId());
        assignment.setActivityId(tmpAssignment.getActivityId());
        assignment.setActivityType(tmpAssignment.getActivityType());
        assignment.setActivitySubType(tmpAssignment.getActivitySubType());
        assignment.setSubject(tmpAssignment.getSubject());
        assignment.setRequestee(tmpAssignment.getRequestee());
        assignment.setRequester(tmpAssignment.getRequester());
        assignment.setIsLocked(tmpAssignment.isLocked());
        assignment.setLockOwner(tmpAssignment.getLockOwner());
        assignment.setProcessDesignId(tmpAssignment.getProcessDesignId());
        
        
        return assignment;
    }
     
	/*
	 * based on the process type determines if operation is person or account operation
	 * @param processType
	 * @return
	 */
    private boolean isPersonOrAccountOperation (String processType){
        // Accepts exactly eleven process type codes, ignoring case; null or any other code gives
        // false. getRFIForm uses this to decide where its walk up the process tree stops.
        if (("UA".equalsIgnoreCase (processType)) || 
            ("UC".equalsIgnoreCase (processType)) || 
            ("US".equalsIgnoreCase (processType)) ||
            ("UR".equalsIgnoreCase (processType)) ||
            ("UD".equalsIgnoreCase (processType)) ||
            
            ("AA".equalsIgnoreCase (processType)) ||
            ("AC".equalsIgnoreCase (processType)) ||
            ("AP".equalsIgnoreCase (processType)) ||
            ("AS".equalsIgnoreCase (processType)) ||
            ("AR".equalsIgnoreCase (processType)) ||
            ("AD".equalsIgnoreCase (processType))){
            return true;         
        } else {
            return false;
        }
    	
    }
}
