/*
 * Serves tenant-level configuration as a stateless session bean: directory system properties and
 * challenges, post office mail configuration and templates, and reminder workflow settings and
 * notification templates. Each public method checks the caller before touching data, in some
 * methods by first verifying the signed token with PlatformSigner, and in most by then requiring
 * through checkAuthorization that the caller's user DN resolve to a system administrator. The
 * method then reads or writes either the tenant's DirectorySystemEntity or the tenant's PostOffice
 * record, and most setters finish by emitting an audit event. Checked data-layer exceptions are
 * traced and rewrapped as AppProcessingException, AuthorizationException or ApplicationException,
 * while runtime exceptions are traced and rethrown unchanged. The audit helpers catch their own
 * exceptions, so a failure while auditing is logged instead of reaching the caller after the
 * change has been made.
 */
package com.ibm.itim.apps.ejb.properties;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.SystemConfigEventInfo;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ModelModificationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.NotificationTemplate;
import com.ibm.itim.dataservices.model.domain.POConfiguration;
import com.ibm.itim.dataservices.model.domain.WorkflowConfiguration;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.mail.postoffice.PostOffice;
import com.ibm.itim.mail.postoffice.PostOfficeConfigException;
import com.ibm.itim.workflow.reminder.Reminder;
import com.ibm.itim.workflow.reminder.ReminderException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;

public class TenantPropertiesManagerBean extends StatelessSessionBeanBase {

    /**
     * Passed as the logging source by the audit helpers, while the other trace calls pass the bean
     * instance itself.
     */
    private static final String CLASS_NAME = TenantPropertiesManagerBean.class.getName();

    /**
     * Static trace logger shared by every instance; exceptions are traced at DEBUG_MIN, and
     * authorization or post office failure texts at DEBUG_MAX.
     */
    private static PDLogger traceLogger = JLogUtil.getTraceLogger("com.ibm.itim.apps.ejb.properties");

    /**
     * Message log used only by the audit helpers, which report audit failures through logError
     * with a message key and a parameter array.
     */
    private SystemLog messageLogger = SystemLog.getInstance();



    /**
     * Replaces the stored directory system of the tenant named by tenantDN with dirSystem. The
     * steps run in a fixed order: verify the token, check for a system administrator, look up the
     * entity, update it, then audit. An EnroleAuthorizationException from the admin check is not
     * caught here, so it reaches the caller as declared, while lookup failures are turned into
     * AppProcessingException.
     */
    public void setProperties(AuthenticationObject signedToken, DistinguishedName tenantDN, DirectorySystem dirSystem)
    throws RemoteException, AppProcessingException, EnroleAuthorizationException, AuthorizationException, ApplicationException {

        PlatformSigner signer = new PlatformSigner();
        // Verification runs outside the try block, so its failures are not traced by this method's
        // catch clauses and reach the caller as thrown.
        signer.verify( signedToken );

        try {
            // The admin check comes before the lookup, so a caller who is not a system
            // administrator never causes a directory read or write.
            checkAuthorization(signedToken);

            DirectorySystemSearch dirSystemSearch = new DirectorySystemSearch();
            DirectorySystemEntity dirSystemEntity = dirSystemSearch.lookup(tenantDN);
            // The target entity is chosen by tenantDN, not by anything inside dirSystem; dirSystem
            // supplies only the new values.
            dirSystemEntity.update(dirSystem);

            // action completed, attempt to generate audit event.
            auditSetPwdPropertiesEvent(signedToken, dirSystemEntity);
        }
        catch ( ObjectNotFoundException e ) {
            traceException("setProperties", "", e);
            // The message id and tokens are copied so the caller sees the same localized message,
            // and the original exception is kept as the cause.
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
        catch (ModelCommunicationException e) {
            traceException("setProperties", "", e);
            // Same conversion as above, applied to failures talking to the data store during
            // lookup or update.
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
        catch (RuntimeException e) {
            // Runtime exceptions are traced with their stack at DEBUG_MIN and then rethrown as the
            // same object, so callers and the container see the original type.
            traceLogger.exception(Level.DEBUG_MIN, this, "setProperties", e);
            throw e;
        }
    }// end setProperties


    /**
     * Records a password-properties modification for the given entity, giving the audit event the
     * entity's name and DN together with the caller's user id and user DN. Any exception is caught
     * and logged, so this method never throws to setProperties.
     */
    private void auditSetPwdPropertiesEvent(AuthenticationObject signedToken, DirectorySystemEntity dirSystemEntity) {
        // Declared outside the try block so the error path can name the entity; if getName itself
        // fails, the logged entity name stays null.
        String entityName = null;
        try{
            entityName = dirSystemEntity.getDirectoryObject().getName();
            // The event is built only when this category, entity type and action are configured
            // for auditing; otherwise the method does nothing.
            if(AuditLog.isEventAuditable("ITIMConfiguration", "PasswordProperties", "Modify")){
                SystemConfigEventInfo configEventInfo = new SystemConfigEventInfo();
                configEventInfo.setPasswordPropertiesEvent(dirSystemEntity.getDirectoryObject().getName(),
                        dirSystemEntity.getDistinguishedName().toString(),
                        signedToken.getUserId(),
                        signedToken.getUserDN().toString());
                AuditLog auditLog = AuditLog.getInstance();
                auditLog.auditEvent(configEventInfo);
            }
        }catch(Exception e){
            //handle log
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditSetPwdPropertiesEvent", e);
            // Error-path parameters are the event description, the category and the entity name,
            // which is why the three-parameter AUDIT_WITH_ENTITY_ERROR key is used here.
            String event = "Modify PasswordProperties";
            String[] params = {event, "ITIMConfiguration",entityName};
            messageLogger.logError(this, "auditSetPwdPropertiesEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
        }
    }

    /**
     * Returns the directory system of the tenant named by tenantDN, using the same token
     * verification, admin check and exception conversion as setProperties; reads produce no audit
     * event.
     */
    public DirectorySystem getProperties(AuthenticationObject signedToken, DistinguishedName tenantDN)
    throws RemoteException, AppProcessingException, EnroleAuthorizationException, AuthorizationException, ApplicationException {

        PlatformSigner signer = new PlatformSigner();
        signer.verify( signedToken );

        try {
            checkAuthorization(signedToken);

            DirectorySystemSearch dirSystemSearch = new DirectorySystemSearch();
            DirectorySystemEntity dirSystemEntity = dirSystemSearch.lookup(tenantDN);
            // The cast assumes the entity's directory object is a DirectorySystem; any other type
            // raises ClassCastException, which takes the RuntimeException path below.
            DirectorySystem dirSystem = (DirectorySystem) dirSystemEntity.getDirectoryObject();

            return dirSystem;
        }
        catch ( ObjectNotFoundException e ) {
            traceException("getProperties", "", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
        catch (ModelCommunicationException e) {
            traceException("getProperties", "", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getProperties", e);
            throw e;
        }
    }// end getProperties


    /**
     * Writes dirSystem without a DN lookup: the entity is constructed around the same object that
     * is then written, so the target is taken from dirSystem itself rather than from a separate DN
     * argument. On success it audits a challenge-configuration change for the caller's tenant.
     */
    public void setDirectorySystem(AuthenticationObject signedToken, DirectorySystem dirSystem)
    throws AppProcessingException, AuthorizationException, RemoteException, EnroleAuthorizationException, ApplicationException {

        PlatformSigner signer = new PlatformSigner();
        signer.verify( signedToken );

        try {
            checkAuthorization(signedToken);
            // The entity wraps the object being written, so identifying data must already be
            // present in dirSystem before this call.
            DirectorySystemEntity dirSystemEntity = new DirectorySystemEntity(dirSystem);
            dirSystemEntity.update(dirSystem);

            //action completed, attempt to generate audit event.
            auditSetChallengeConfigEvent(signedToken);
        }
        catch ( ObjectNotFoundException e ) {
            traceException("setDirectorySystem", "", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
        catch (ModelCommunicationException e) {
            traceException("setDirectorySystem", "", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "setDirectorySystem", e);
            throw e;
        }
    }

    /**
     * Records a challenge-configuration modification using the tenant id and tenant DN from the
     * token, not from the object that was written. With no entity to name, failures use the
     * two-parameter AUDIT_WITHOUT_ENTITY_ERROR key.
     */
    private void auditSetChallengeConfigEvent(AuthenticationObject signedToken) {
        try{
            if(AuditLog.isEventAuditable("ITIMConfiguration", "ChallengeConfiguration", "Modify")){
                SystemConfigEventInfo configEventInfo = new SystemConfigEventInfo();
                configEventInfo.setChallengeConfigEvent(signedToken.getTenantId(),
                        signedToken.getTenantDN().toString(),
                        signedToken.getUserId(),
                        signedToken.getUserDN().toString());
                AuditLog auditLog = AuditLog.getInstance();
                auditLog.auditEvent(configEventInfo);
            }
        }catch(Exception e){
            //handle log
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditSetChallengeConfigEvent", e);
            String event = "Modify ChallengeConfiguration";
            String[] params = {event, "ITIMConfiguration"};
            messageLogger.logError(this, "auditSetChallengeConfigEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITHOUT_ENTITY_ERROR", params);
        }
    }

    /**
     * Looks up the directory system of the tenant given by its DN string.
     */
    public DirectorySystem getDirectorySystem(AuthenticationObject signedToken, String tenantDN)
    throws AppProcessingException, AuthorizationException, ApplicationException {

        // Once the token is verified, the private overload parses the DN string and looks up the
        // entity; lookup failures arrive as AppProcessingException.
        PlatformSigner signer = new PlatformSigner();
        signer.verify( signedToken );
        return getDirectorySystem(tenantDN);
    }

    /**
     * Sets the challenges of the tenant given by its DN string.
     * @param signedToken
     * @param tenantDN
     * @param adminChallenges
     * @throws AppProcessingException
     * @throws AuthorizationException
     * @throws RemoteException
     */
    public void setChallenges(AuthenticationObject signedToken, String tenantDN, Collection adminChallenges)
    throws AppProcessingException, AuthorizationException, RemoteException, ApplicationException {

        // Unlike setProperties, an authorization failure is caught here and converted to
        // AuthorizationException, so EnroleAuthorizationException never leaves this method.
        PlatformSigner signer = new PlatformSigner();
        signer.verify( signedToken );
        try {
            // ** AUTHORIZATION CHECK **
            checkAuthorization(signedToken);
        }
        catch (EnroleAuthorizationException e) {
            // The failure is traced at DEBUG_MAX as text only, without a stack trace.
            traceLogger.text(Level.DEBUG_MAX,
                    this, "setChallenges",
                    "Authorization Check failed: "+e);

            // Only the message id and tokens are carried over; the original exception is not
            // attached as a cause.
            throw new AuthorizationException(e.getMessageId(), e.getTokens());
        }
        // Runs only after the admin check has passed; the private overload looks up the tenant and
        // stores the collection on its entity.
        setChallenges(tenantDN, adminChallenges);

    }

    /**
     * Gets the challenges of the tenant given by its DN string.
     */
    public Collection getChallenges(AuthenticationObject signedToken, String tenantDN)
    throws AppProcessingException, AuthorizationException, RemoteException, ApplicationException {

        // Same order as the other DN-string readers: verify the token, then delegate to the
        // private overload.
        PlatformSigner signer = new PlatformSigner();
        signer.verify( signedToken );
        return getChallenges(tenantDN);
    }

    /**
     * Reports whether the tenant's directory system allows password synchronization, read from
     * isPwdSyncAllowed on the looked-up object.
     */
    public boolean isPasswordSynchEnabled( AuthenticationObject signedToken, String tenantDN )
    throws AppProcessingException, AuthorizationException, RemoteException, ApplicationException {

        PlatformSigner signer = new PlatformSigner();
        signer.verify( signedToken );
        return isPasswordSynchEnabled(tenantDN);

    }


    /**
     * Stores mail configuration for the caller's tenant in the PostOffice service. The tenant is
     * taken from the token's tenant id rather than from a parameter, so the record written belongs
     * to the tenant in the token. PostOffice failures become AppProcessingException, and
     * authorization failures become AuthorizationException.
     */
    public void setPOConfiguration(AuthenticationObject signedToken, POConfiguration poConfig)
    throws RemoteException, AppProcessingException, AuthorizationException {

        try {
            // ** AUTHORIZATION CHECK **
            checkAuthorization(signedToken);
            String tenant = signedToken.getTenantId();

            PostOffice po = PostOffice.getInstance();

            // If this throws PostOfficeConfigException, the audit call is skipped because control
            // jumps straight to the catch block.
            po.setPostOfficeConfig(tenant, poConfig);

            //action completed, attempt to generate audit event.
            auditSetPOPropertiesEvent(signedToken);
        }
        catch (EnroleAuthorizationException e) {
            traceLogger.text(Level.DEBUG_MAX,
                    this, "setPOConfiguration",
                    "Authorization Check failed: "+e);

            // Built from the message id and tokens only, so the original exception is not attached
            // as a cause.
            throw new AuthorizationException(e.getMessageId(), e.getTokens());
        }
        catch (PostOfficeConfigException e) {
            traceLogger.text(Level.DEBUG_MAX,
                    this, "setPOConfiguration",
                    "Failed to set PO config: "+e);

            // Here the original exception is kept as the cause, unlike the authorization
            // conversion above.
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "setPOConfiguration", e);
            throw e;
        }

    }//end setPOConfiguration

    /**
     * Records a post office properties modification using the tenant id and DN and the user id and
     * DN, all read from the token. Exceptions are logged under AUDIT_WITHOUT_ENTITY_ERROR with two
     * parameters.
     */
    private void auditSetPOPropertiesEvent(AuthenticationObject signedToken) {
        try{
            if(AuditLog.isEventAuditable("ITIMConfiguration", "PostOfficeProperties", "Modify")){
                SystemConfigEventInfo configEventInfo = new SystemConfigEventInfo();
                configEventInfo.setPostOfficePropertiesEvent(signedToken.getTenantId(),
                        signedToken.getTenantDN().toString(),
                        signedToken.getUserId(),
                        signedToken.getUserDN().toString());
                AuditLog auditLog = AuditLog.getInstance();
                auditLog.auditEvent(configEventInfo);
            }
        }catch(Exception e){
            //handle log
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditSetPOPropertiesEvent", e);
            String event = "Modify PostOfficeProperties";
            String[] params = {event, "ITIMConfiguration"};
            messageLogger.logError(this, "auditSetPOPropertiesEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITHOUT_ENTITY_ERROR", params);
        }
    }


    /**
     * Returns the PostOffice configuration record of the caller's tenant, identified by the
     * token's tenant id after the admin check has passed. Failures are converted exactly as in
     * setPOConfiguration.
     */
    public POConfiguration getPOConfiguration(AuthenticationObject signedToken)
    throws RemoteException, AppProcessingException, AuthorizationException {

        try {
            // get the tenant-id from the authentication token
            // ** AUTHORIZATION CHECK **
            checkAuthorization(signedToken);
            String tenant = signedToken.getTenantId();

            PostOffice po = PostOffice.getInstance();



            // get the post-office config record for the tenant
            POConfiguration config = po.getPostOfficeConfig(tenant);

            // The record is returned as PostOffice supplies it; this method does not alter it.
            return config;
        }
        catch (EnroleAuthorizationException e) {
            traceLogger.text(Level.DEBUG_MAX,
                    this, "getPOConfiguration",
                    "Authorization Check failed: "+e);

            throw new AuthorizationException(e.getMessageId(), e.getTokens());
        }
        catch (PostOfficeConfigException e) {
            traceLogger.text(Level.DEBUG_MAX,
                    this, "getPOConfiguration",
                    "There was a problem getting PO config: "+e);

            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getPOConfiguration", e);
            throw e;
        }
    }//end getPOConfiguration



    /**
     * Stores the post office notification template for the token's tenant. No audit event is
     * produced for this change.
     */
    public void setPONotificationTemplate(AuthenticationObject signedToken, NotificationTemplate poTemplate)
    throws RemoteException, AppProcessingException, AuthorizationException {

        try {
            // ** AUTHORIZATION CHECK **
            checkAuthorization(signedToken);
            String tenant = signedToken.getTenantId();
            PostOffice po = PostOffice.getInstance();

            // The tenant id is read from the token only after the admin check succeeds, so a
            // rejected caller never reaches PostOffice.
            po.setPostOfficeTemplate(tenant, poTemplate);
        }
        catch (EnroleAuthorizationException e) {
            traceLogger.text(Level.DEBUG_MAX,
                    this, "setPONotificationTemplate",
                    "Authorization Check failed: "+e);

            throw new AuthorizationException(e.getMessageId(), e.getTokens());
        }
        catch (PostOfficeConfigException e) {
            traceLogger.text(Level.DEBUG_MAX,
                    this, "setPONotificationTemplate",
                    "Failed to set PO notification template: "+e);

            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "setPONotificationTemplate", e);
            throw e;
        }

    }//end setPONotificationTemplate



    /**
     * Returns the post office notification template for the token's tenant straight from
     * PostOffice after the admin check.
     */
    public NotificationTemplate getPONotificationTemplate(AuthenticationObject signedToken)
    throws RemoteException, AppProcessingException, AuthorizationException {

        try {
            // ** AUTHORIZATION CHECK **
            checkAuthorization(signedToken);

            String tenant = signedToken.getTenantId();
            PostOffice po = PostOffice.getInstance();

            return po.getPostOfficeTemplate(tenant);
        }
        catch (EnroleAuthorizationException e) {
            traceLogger.text(Level.DEBUG_MAX,
                    this, "getPONotificationTemplate",
                    "Authorization Check failed: "+e);

            throw new AuthorizationException(e.getMessageId(), e.getTokens());
        }
        catch (PostOfficeConfigException e) {
            traceLogger.text(Level.DEBUG_MAX,
                    this, "getPONotificationTemplate",
                    "There was a problem getting PO Notification Template: "+e);

            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getPONotificationTemplate", e);
            throw e;
        }
    }//end getPONotificationTemplate



    /**
     * Hands the template and emailAddress to PostOffice.testPostOfficeTemplate for the token's
     * tenant, once the admin check has passed; nothing is stored and no audit event is produced.
     */
    public void testPONotificationTemplate(AuthenticationObject signedToken, NotificationTemplate template, String emailAddress)
    throws RemoteException, AppProcessingException, AuthorizationException
    {
        try {
            // ** AUTHORIZATION CHECK **
            checkAuthorization(signedToken);

            String tenant = signedToken.getTenantId();
            PostOffice po = PostOffice.getInstance();

            // Any PostOfficeConfigException from this call is converted to AppProcessingException
            // with the original exception as the cause.
            po.testPostOfficeTemplate(tenant, template, emailAddress);
        }
        catch (EnroleAuthorizationException e) {
            traceLogger.text(Level.DEBUG_MAX,
                    this, "testPONotificationTemplate",
                    "Authorization Check failed: "+e);

            throw new AuthorizationException(e.getMessageId(), e.getTokens());
        }
        catch (PostOfficeConfigException e) {
            traceLogger.text(Level.DEBUG_MAX,
                    this, "testPONotificationTemplate",
                    "There was a problem getting PO Notification Template: "+e);

            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "testPONotificationTemplate", e);
            throw e;
        }
    }//end testPONotificationTemplate


    // REMINDER WORKFLOW
    /**
     * Set the Configuration for the To-Do Reminder Workflow
     * @param signedToken
     * @param reminderWFConfig
     * @throws ApplicationException
     * @throws AuthorizationException
     * @throws RemoteException
     */
    public void setReminderWFConfig(AuthenticationObject signedToken, WorkflowConfiguration reminderWFConfig)
    throws RemoteException, AuthorizationException, ApplicationException {

        // Writes the reminder workflow configuration to the tenant's directory entry, then pushes
        // the enabled flag and interval into the shared Reminder instance. The store is written
        // before Reminder is updated, so a ReminderException can leave the stored configuration
        // changed while the cached reminder settings are not. All checked failures are converted
        // to ApplicationException, except authorization failures, which become
        // AuthorizationException.
        try {
            // ** AUTHORIZATION CHECK **
            checkAuthorization(signedToken);

            // The tenant DN comes from the token, so the configuration always applies to the
            // caller's own tenant.
            DistinguishedName tenantDN = signedToken.getTenantDN();
            // This lookup converts its own not-found and communication failures to
            // AppProcessingException, which is handled in the catch block below.
            DirectorySystemEntity dirSystemEntity = getDirectorySystemEntity(tenantDN);
            dirSystemEntity.getWorkflowConfigurationEntity().setConfiguration(reminderWFConfig);

            // The enabled flag sent to Reminder starts as the configuration's value and is then
            // overridden by the template named "Reminder", if the tenant has one.
            Collection templateCollection = dirSystemEntity.getWorkflowConfigurationEntity().getNotificationTemplates();
            Boolean enabled = new Boolean(reminderWFConfig.isEnabled());
            // Stops at the first template named "Reminder". For example, if the configuration says
            // enabled but that template is disabled, Reminder is set to disabled; with no such
            // template, the configuration's own flag is used.
            for (Iterator i=templateCollection.iterator(); i.hasNext(); ) {
                NotificationTemplate template = (NotificationTemplate)i.next();
                // The literal comes first in the comparison, so a template with a null name is
                // skipped rather than causing an exception.
                if ("Reminder".equals(template.getName())) {
                    enabled = new Boolean(template.isEnabled());
                    break;
                }
            }
            Reminder reminder = Reminder.getInstance();
            // Reminder settings are keyed by the tenant DN in string form; setWFNotification uses
            // the same key.
            reminder.setEnabled(tenantDN.getAsString(), enabled);
            // The interval is always taken from the configuration, whichever source decided the
            // enabled flag.
            reminder.setInterval(tenantDN.getAsString(), reminderWFConfig.getReminderInterval());

            //action completed, attempt to generate audit event.
            auditSetWFNotificationPropEvent(signedToken);
        }
        catch (EnroleAuthorizationException e) {
            // Unlike the post office methods, this AuthorizationException is built from the
            // message text and the original cause rather than from the message id and tokens.
            traceException("setReminderWFConfig", "Authorization Check failed because: "+e.getMessage(), e);
            throw new AuthorizationException(e.getMessage(), e.getCause());
        }
        catch (AppProcessingException e) {
            // AppProcessingException reaches here from checkAuthorization or from
            // getDirectorySystemEntity; its cause, the underlying data-layer exception, is passed
            // on rather than the wrapper itself.
            traceException("setReminderWFConfig", "Authorization Check failed because: "+e.getMessage(), e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e.getCause());
        }
        catch (ObjectNotFoundException e) {
            // Lookup failures are already converted inside getDirectorySystemEntity, so this
            // branch covers the workflow configuration entity calls that follow it.
            traceException("setReminderWFConfig", "Could not find the DirectorySystemEntity because: "+e.getMessage(), e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e.getCause());
        }
        catch (ModelCommunicationException e) {
            traceException("setReminderWFConfig", "Problems communicating with the DirectorySystemEntity because: "+e.getMessage(), e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e.getCause());
        }
        catch (ModelModificationException e) {
            traceException("setReminderWFConfig", "Problems writing to the DirectorySystemEntity because: "+e.getMessage(), e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e.getCause());
        }
        catch (ReminderException e) {
            // At this point the configuration has already been written to the directory; only the
            // Reminder update has failed.
            traceException("setReminderWFConfig", "Problem setting cache for To-Do Reminder because: "+e.getMessage(), e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e.getCause());
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "setReminderWFConfig", e);
            throw e;
        }
    }//end setReminderWFConfig

    /**
     * Records a workflow notification properties modification using only token data. Failures use
     * AUDIT_WITHOUT_ENTITY_ERROR with two parameters.
     */
    private void auditSetWFNotificationPropEvent(AuthenticationObject signedToken) {
        try{
            if(AuditLog.isEventAuditable("ITIMConfiguration", "WorkflowNotificationProperties", "Modify")){
                SystemConfigEventInfo configEventInfo = new SystemConfigEventInfo();
                configEventInfo.setWFNotificationPropertiesEvent(signedToken.getTenantId(),
                        signedToken.getTenantDN().toString(),
                        signedToken.getUserId(),
                        signedToken.getUserDN().toString());
                AuditLog auditLog = AuditLog.getInstance();
                auditLog.auditEvent(configEventInfo);
            }
        }catch(Exception e){
            //handle log
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditSetWFNotificationPropEvent", e);
            String event = "Modify WorkflowNotificationProperties";
            String[] params = {event, "ITIMConfiguration"};
            messageLogger.logError(this, "auditSetWFNotificationPropEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITHOUT_ENTITY_ERROR", params);
        }
    }


    /**
     * Returns the stored workflow configuration of the caller's tenant, with the tenant found
     * through the token's tenant DN. It reads from the directory, not from the Reminder cache, and
     * converts failures as setReminderWFConfig does.
     */
    public WorkflowConfiguration getReminderWFConfig(AuthenticationObject signedToken)
    throws RemoteException, AuthorizationException, ApplicationException {

        try {
            // ** AUTHORIZATION CHECK **
            checkAuthorization(signedToken);

            DistinguishedName tenantDN = signedToken.getTenantDN();
            DirectorySystemEntity dirSystemEntity = getDirectorySystemEntity(tenantDN);
            WorkflowConfiguration reminderWFConfig = dirSystemEntity.getWorkflowConfigurationEntity().getConfiguration();

            return reminderWFConfig;
        }
        catch (EnroleAuthorizationException e) {
            traceException("getReminderWFConfig", "Authorization Check failed because: "+e.getMessage(), e);
            throw new AuthorizationException(e.getMessage(), e.getCause());
        }
        catch (AppProcessingException e) {
            traceException("getReminderWFConfig", "Authorization Check failed because: "+e.getMessage(), e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e.getCause());
        }
        catch (ObjectNotFoundException e) {
            traceException("getReminderWFConfig", "Could not find the DirectorySystemEntity because: "+e.getMessage(), e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e.getCause());
        }
        catch (ModelCommunicationException e) {
            traceException("getReminderWFConfig", "Problems communicating with the DirectorySystemEntity because: "+e.getMessage(), e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e.getCause());
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getReminderWFConfig", e);
            throw e;
        }
    }//end getReminderWFConfig


    /**
     * Set the Notification Template for the To-Do Reminder Workflow
     * @param signedToken
     * @param template
     * @throws ApplicationException
     * @throws AuthorizationException
     * @throws RemoteException
     */
    public void setWFNotification(AuthenticationObject signedToken, NotificationTemplate template)
    throws RemoteException, AuthorizationException, ApplicationException {

        // Stores one notification template on the tenant's workflow configuration, then updates
        // the shared Reminder instance so that it uses the new template. Because the store is
        // written first, a ReminderException leaves the template stored while the Reminder state
        // is stale.
        try {
            // ** AUTHORIZATION CHECK **
            checkAuthorization(signedToken);

            DistinguishedName tenantDN = signedToken.getTenantDN();
            DirectorySystemEntity dirSystemEntity = getDirectorySystemEntity(tenantDN);
            dirSystemEntity.getWorkflowConfigurationEntity().setNotificationTemplate(template);

            Reminder reminder = Reminder.getInstance();
            // Only the template named "Reminder" changes the tenant's enabled flag; any other
            // template is only cached.
            if ("Reminder".equals(template.getName())) {
                reminder.setEnabled(tenantDN.getAsString(), template.isEnabled());
            }
            // Every template is cached in Reminder under its own name and the tenant DN string,
            // whether or not it is the "Reminder" template.
            reminder.setTemplate(template.getName(), tenantDN.getAsString(), template);

            //action completed, attempt to generate audit event.
            auditSetWFNotificationTemplateEvent(signedToken, template);
        }
        catch (EnroleAuthorizationException e) {
            traceException("setWFNotification", "Authorization Check failed because: "+e.getMessage(), e);
            throw new AuthorizationException(e.getMessage(), e.getCause());
        }
        catch (AppProcessingException e) {
            traceException("setWFNotification", "Authorization Check failed because: "+e.getMessage(), e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e.getCause());
        }
        catch (ObjectNotFoundException e) {
            traceException("setWFNotification", "Could not find the DirectorySystemEntity because: "+e.getMessage(), e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e.getCause());
        }
        catch (ModelCommunicationException e) {
            traceException("setWFNotification", "Problems communicating with the DirectorySystemEntity because: "+e.getMessage(), e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e.getCause());
        }
        catch (ModelModificationException e) {
            traceException("setWFNotification", "Problems writing to the DirectorySystemEntity because: "+e.getMessage(), e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e.getCause());
        }
        catch (ReminderException e) {
            traceException("setWFNotification", "Problem setting cache for To-Do Reminder because: "+e.getMessage(), e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e.getCause());
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "setWFNotification", e);
            throw e;
        }
    }//end setWFNotification

    /**
     * Records a workflow notification template modification that includes the template's name and
     * DN along with the tenant and user details from the token. Failures are logged with the
     * template name under AUDIT_WITH_ENTITY_ERROR.
     */
    private void auditSetWFNotificationTemplateEvent(AuthenticationObject signedToken, NotificationTemplate template) {
        String templateName = null;
        try{
            // Read before the audit check so that the error path can name the template even if a
            // later step fails.
            templateName = template.getName();
            if(AuditLog.isEventAuditable("ITIMConfiguration", "WorkflowNotificationTemplate", "Modify")){
                SystemConfigEventInfo configEventInfo = new SystemConfigEventInfo();
                configEventInfo.setWFNotificationTemplateEvent(template.getName(),
                        template.getDistinguishedName().toString(),
                        signedToken.getTenantId(),
                        signedToken.getTenantDN().toString(),
                        signedToken.getUserId(),
                        signedToken.getUserDN().toString());
                AuditLog auditLog = AuditLog.getInstance();
                auditLog.auditEvent(configEventInfo);
            }
        }catch(Exception e){
            //handle log
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditSetWFNotificationTemplateEvent", e);
            String event = "Modify WorkflowNotificationTemplate";
            String[] params = {event, "ITIMConfiguration", templateName};
            messageLogger.logError(this, "auditSetWFNotificationTemplateEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
        }
    }


    /**
     * Get the Notification Template for the To-Do Reminder Workflow
     * @param signedToken
     * @param templateName
     * @return the notification template with the given name
     * @throws ApplicationException
     * @throws AuthorizationException
     * @throws RemoteException
     */
    public NotificationTemplate getWFNotification(AuthenticationObject signedToken, String templateName)
    throws RemoteException, AuthorizationException, ApplicationException {

        // Searches the tenant's stored notification templates for the first one whose name equals
        // templateName exactly, with case counting. When nothing matches, including when the
        // collection is empty, a DEBUG_MIN trace is written and an ApplicationException with a
        // fixed message is thrown.
        try {
            // ** AUTHORIZATION CHECK **
            checkAuthorization(signedToken);

            DistinguishedName tenantDN = signedToken.getTenantDN();
            DirectorySystemEntity dirSystemEntity = getDirectorySystemEntity(tenantDN);

            Collection reminderWFNotifications = dirSystemEntity.getWorkflowConfigurationEntity().getNotificationTemplates();
            Iterator i = reminderWFNotifications.iterator();
            while (i.hasNext()) {
                NotificationTemplate template = (NotificationTemplate) i.next();
                // The comparison is called on templateName, so a null argument raises
                // NullPointerException on the first template and takes the RuntimeException path;
                // with no templates, the loop body never runs.
                if (templateName.equals(template.getName())) {
                    return template;
                }
            }// end while
            traceMin("getWFNotification", "Problem finding the Correct Notification Template.  AppProcessingException about to be thrown");
            // This exception has only a fixed text, with no message id or tokens.
            throw new ApplicationException("Problem finding the Correct Notification Template");
        }
        catch (EnroleAuthorizationException e) {
            traceException("getWFNotification", "Authorization Check failed: ", e);
            // The AuthorizationException carries the original message text and cause.
            throw new AuthorizationException(e.getMessage(), e.getCause());
        }
        catch (AppProcessingException e) {
            traceException("getWFNotification", "Authorization Check failed because: "+e.getMessage(), e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e.getCause());
        }
        catch (ObjectNotFoundException e) {
            traceException("getWFNotification", "Could not find the DirectorySystemEntity because: "+e.getMessage(), e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e.getCause());
        }
        catch (ModelCommunicationException e) {
            traceException("getWFNotification", "Problems communicating with the DirectorySystemEntity because: "+e.getMessage(), e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e.getCause());
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getWFNotification", e);
            throw e;
        }
    }// end getWFNotification








    //-----------------
    private DirectorySystem getDirectorySystem(String tenantDN)
    throws AppProcessingException
    {
        // Lookup failures are already converted to AppProcessingException by
        // getDirectorySystemEntity, so only runtime exceptions, including a failed cast, are
        // handled here.
        try {
            DirectorySystemEntity dirSystemEntity = getDirectorySystemEntity(tenantDN);
            DirectorySystem dirSystem = (DirectorySystem) dirSystemEntity.getDirectoryObject();
            return dirSystem;
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getDirectorySystem", e);
            throw e;
        }
    }


    /**
     * Looks up the tenant by DN string and stores challenges on its entity. Not-found and
     * communication failures from setChallenges are converted to AppProcessingException; the
     * collection is passed through without checks.
     */
    private void setChallenges(String tenantDN, Collection challenges)
    throws AppProcessingException
    {
        try {
            DirectorySystemEntity dirSystemEntity = getDirectorySystemEntity(tenantDN);
            dirSystemEntity.setChallenges(challenges);

        }
        catch (ObjectNotFoundException e) {
            traceException("setChallenges", "", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
        catch (ModelCommunicationException e) {
            traceException("setChallenges", "", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "setChallenges", e);
            throw e;
        }
    }


    /**
     * Returns the challenge collection of the tenant named by the DN string, as given by the
     * entity. Failures are converted as in the private setChallenges.
     */
    private Collection getChallenges(String tenantDN)
    throws AppProcessingException
    {
        Collection challenges = null;
        try {
            DirectorySystemEntity dirSystemEntity = getDirectorySystemEntity(tenantDN);
            challenges = dirSystemEntity.getChallenges();
            return challenges;
        }
        catch (ObjectNotFoundException e) {
            traceException("getChallenges", "", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
        catch (ModelCommunicationException e) {
            traceException("getChallenges", "", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getChallenges", e);
            throw e;
        }

    }



    /**
     * Returns the tenant's password synchronization flag. A failed lookup comes back as
     * AppProcessingException from getDirectorySystemEntity.
     */
    private boolean isPasswordSynchEnabled(String tenantDN)
    throws AppProcessingException
    {
        boolean synch = false;
        try {
            DirectorySystemEntity dirSystemEntity = getDirectorySystemEntity(tenantDN);
            DirectorySystem dirSystem = (DirectorySystem) dirSystemEntity.getDirectoryObject();
            synch = dirSystem.isPwdSyncAllowed();
            return synch;
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "isPasswordSynchEnabled", e);
            throw e;
        }
    }



    /**
     * Parses the DN string into a DistinguishedName and delegates, so both overloads share one
     * lookup and one set of error conversions.
     */
    private DirectorySystemEntity getDirectorySystemEntity(String tenantDN)
    throws AppProcessingException
    {
        return getDirectorySystemEntity(new com.ibm.itim.dataservices.model.DistinguishedName(tenantDN));
    }

    /**
     * A new DirectorySystemSearch is created for every lookup; nothing is cached between calls.
     * Not-found and communication failures are traced and converted to AppProcessingException with
     * the original as the cause.
     */
    private DirectorySystemEntity getDirectorySystemEntity(DistinguishedName tenantDN)
    throws AppProcessingException
    {
        DirectorySystemEntity dirSystemEntity = null;
        try {
            DirectorySystemSearch dirSystemSearch = new DirectorySystemSearch();
            dirSystemEntity = dirSystemSearch.lookup(tenantDN);
            return dirSystemEntity;
        }
        catch (ObjectNotFoundException e) {
            traceException("getDirectorySystemEntity", "", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
        catch (ModelCommunicationException e) {
            traceException("getDirectorySystemEntity", "", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
    }//end getDirectorySystemEntity



    /**
     * Lets the caller through only if the user DN in the token resolves to a system user whose
     * isSystemAdmin flag is set; otherwise it throws an EnroleAuthorizationException that carries
     * no message. Lookup failures become AppProcessingException instead, so callers can tell a
     * caller who is not an administrator from a check that could not be made. For example, a user
     * DN with no system user entry raises ObjectNotFoundException and ends up as
     * AppProcessingException, not as an authorization failure.
     */
    private void checkAuthorization(AuthenticationObject ao) throws AppProcessingException, EnroleAuthorizationException {
        try {
            // The token's user DN is turned into a string and parsed again into a data-model
            // DistinguishedName before the search.
            com.ibm.itim.dataservices.model.DistinguishedName sysUserDN = new com.ibm.itim.dataservices.model.DistinguishedName(ao.getUserDN().toString());
            SystemUserEntity sysUserEntity = new SystemUserSearch().lookup(sysUserDN);
            if (! sysUserEntity.isSystemAdmin()) {
                throw new EnroleAuthorizationException();
            }
        }
        catch (ModelCommunicationException e) {
            traceException("checkAuthorization", "", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
        catch (ModelIntegrityException e) {
            traceException("checkAuthorization", "", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
        catch (ObjectNotFoundException e) {
            traceException("checkAuthorization", "", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
    }

    /**
     * Applies the same system-administrator rule as the token overload, but takes the user DN as
     * the string supplied by UserAuthInfo, and converts failures the same way.
     */
    private void checkAuthorization(UserAuthInfo userAuthInfo) throws AppProcessingException, EnroleAuthorizationException {
        try {
            com.ibm.itim.dataservices.model.DistinguishedName sysUserDN = new com.ibm.itim.dataservices.model.DistinguishedName(userAuthInfo.getUserDN());
            SystemUserEntity sysUserEntity = new SystemUserSearch().lookup(sysUserDN);
            if (! sysUserEntity.isSystemAdmin()) {
                throw new EnroleAuthorizationException();
            }
        }
        catch (ModelCommunicationException e) {
            traceException("checkAuthorization", "", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
        catch (ModelIntegrityException e) {
            traceException("checkAuthorization", "", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
        catch (ObjectNotFoundException e) {
            traceException("checkAuthorization", "", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
    }

    /**
     * The isLoggable guard skips the text call when DEBUG_MAX tracing is off, although the message
     * string has already been built by the caller.
     */
    private void traceMax(String methodName, String message) {
        if ( traceLogger.isLoggable(Level.DEBUG_MAX) ) {
            traceLogger.text(Level.DEBUG_MAX, this, methodName, message);
        }
    }

    /**
     * Traces a text message at DEBUG_MIN, and only when that level is enabled.
     */
    private void traceMin(String methodName, String message) {
        if ( traceLogger.isLoggable(Level.DEBUG_MIN) ) {
            traceLogger.text(Level.DEBUG_MIN, this, methodName, message);
        }
    }

    /**
     * Traces the exception with its stack at DEBUG_MIN along with the message; many callers pass
     * an empty message and rely on the exception alone.
     */
    private void traceException(String methodName, String message, Exception e) {
        if ( traceLogger.isLoggable(Level.DEBUG_MIN) ) {
            traceLogger.exception(Level.DEBUG_MIN, this, methodName, e, message);
        }
    }
}
