package com.ibm.itim.apps.exception;

import com.ibm.itim.exception.ITIMException;

/**
 * <p>
 * The class is a general exception class for ApplicationEJBs & AppManagerEJBs  
 * It is designed as a utility class to centralize the messages used by this 
 * layer.
 * </p>
 * 
 */
public class AppProcessingException extends ITIMException {

    /**
     * The string value is the message key, so renaming the constant is harmless but changing the
     * string breaks the lookup of the localized message. This key lives under the user package,
     * not the apps package.
     */
    public static final String USER_NOT_FOUND = "com.ibm.itim.user.USER_NOT_FOUND";
    /**
     *  Error message if trouble looking up the organizational entity profile in the 
     *  profiles database, this can be due to some problem retrieving data from the 
     *  persistence layer or the organzational entity profile does not exist
     */ 
    public static final String ORG_ENTITY_PROFILE_ERROR = "com.ibm.itim.apps.ejb.ldapschema.NOT_FOUND";

    // delegation common error messages
    public final static String DELEGATE_PERIOD_OVERLAP = "com.ibm.itim.user.DELEGATE_PERIOD_OVERLAP";

    /**
     * Message key for a delegation whose start date is already in the past.
     */
    public final static String DELEGATE_PAST_START_DATE = "com.ibm.itim.user.DELEGATE_PAST_START_DATE";

    /**
     * Message key for a delegation whose end date is already in the past.
     */
    public final static String DELEGATE_PAST_END_DATE = "com.ibm.itim.user.DELEGATE_PAST_END_DATE";
    
    /**
     * Message key for a delegation period that is not valid, set apart from past-date and overlap
     * errors.
     */
    public final static String DELEGATE_INVALID_PERIOD = "com.ibm.itim.user.DELEGATE_INVALID_PERIOD";

    /**
     * Catch-all message key for delegation errors that no more specific key covers.
     */
    public final static String DELEGATE_MISC = "com.ibm.itim.user.DELEGATE_MISC";
    
    /**
     * Message key for a delegation that cannot be found.
     */
    public final static String DELEGATE_NOT_FOUND = "com.ibm.itim.user.DELEGATE_NOT_FOUND";

    /** 
     * Security violation 
     */
    public final static String OPERATION_NOT_ALLOWED = "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED";

    /** 
     * Error messages for the Organizational Management Application
     */
    public static final String ORGANIZATION_CREATION_ERROR = "com.ibm.itim.apps.ejb.organization.ORGANIZATION_CREATION_ERROR";

    /**
     * The organization-package keys below all share one prefix, so a resource bundle entry must
     * carry that full prefixed string.
     */
    public static final String BUSINESSUNIT_CREATION_ERROR = "com.ibm.itim.apps.ejb.organization.BUSINESSUNIT_CREATION_ERROR";

    /**
     * Message key for a failure to remove an organization.
     */
    public static final String ORGANIZATION_REMOVE_ERROR = "com.ibm.itim.apps.ejb.organization.ORGANIZATION_REMOVE_ERROR";

    /**
     * Message key for a failure to remove a business unit.
     */
    public static final String BUSINESSUNIT_REMOVE_ERROR = "com.ibm.itim.apps.ejb.organization.BUSINESSUNIT_REMOVE_ERROR";
    
    /**
     * The key sits in the organization package even though it concerns the process manager.
     */
    public static final String PROCESSMANAGER_CREATION_ERROR = "com.ibm.itim.apps.ejb.organization.PROCESSMANAGER_CREATION_ERROR";

    /**
     * Message key for an organization that is not found.
     */
    public static final String ORGANIZATION_NOT_FOUND = "com.ibm.itim.apps.ejb.organization.ORGANIZATION_NOT_FOUND";

    /**
     * Message key for a business unit that is not found.
     */
    public static final String BUSINESSUNIT_NOT_FOUND = "com.ibm.itim.apps.ejb.organization.BUSINESSUNIT_NOT_FOUND";
    
    /**
     * The service-not-found key is scoped to organization, not to the service package.
     */
    public static final String SERVICE_NOT_FOUND = "com.ibm.itim.apps.ejb.organization.SERVICE_NOT_FOUND";

    /**
     * Message key for a scheduled date that is not valid.
     */
    public static final String INVALID_SCHEDULED_DATE = "com.ibm.itim.apps.ejb.organization.INVALID_SCHEDULED_DATE";
    
    /**
     * Message key for deleting a business partner unit that still has dependent entries.
     */
    public static final String CANNOT_DELETE_BUSINESS_PARTNER_UNIT_WITH_DEPENDENCIES = 
        "com.ibm.itim.apps.ejb.organization.CANNOT_DELETE_BUSINESS_PARTNER_UNIT_WITH_DEPENDENCIES";

    /**
     * Message key for deleting a container that still has dependent entries.
     */
    public static final String DELETE_CONTAINER_WITH_DEPENDENCIES_ERROR = "com.ibm.itim.apps.ejb.organization.DELETE_CONTAINER_WITH_DEPENDENCIES_ERROR";
    
    /**
     * Message key for a failure in the suspend workflow for an organization.
     */
    public static final String ORGANIZATION_SUSPEND_WORKFLOW_ERROR = "com.ibm.itim.apps.ejb.organization.ORGANIZATION_SUSPEND_WORKFLOW_ERROR";

    /**
     * Message key for a failure in the restore workflow for an organization.
     */
    public static final String ORGANIZATION_RESTORE_WORKFLOW_ERROR = "com.ibm.itim.apps.ejb.organization.ORGANIZATION_RESTORE_WORKFLOW_ERROR";

    /**
     * Message key for a failure in the suspend workflow for a business partner unit.
     */
    public static final String BUSINESS_PARTNER_UNIT_SUSPEND_WORKFLOW_ERROR = "com.ibm.itim.apps.ejb.organization.BUSINESS_PARTNER_UNIT_SUSPEND_WORKFLOW_ERROR";

    /**
     * Message key for a failure in the restore workflow for a business partner unit.
     */
    public static final String BUSINESS_PARTNER_UNIT_RESTORE_WORKFLOW_ERROR = "com.ibm.itim.apps.ejb.organization.BUSINESS_PARTNER_UNIT_RESTORE_WORKFLOW_ERROR";

    /**
     * This is separate from OPERATION_NOT_ALLOWED, which uses the authorization prefix.
     */
    public final static String ACCESS_DENIED = "com.ibm.itim.apps.ejb.organization.ACCESS_DENIED";
    
    /**
     * Error message for the Workflow Designer Application
     */
    public final static String CUSTOMPROCESS_NOT_FOUND = "com.ibm.itim.apps.ejb.workflow.designer.CUSTOMPROCESS_NOT_FOUND";
    
    /** 
     * provisioning policy cannot be located
     */
    public final static String PROVISIONING_POLICY_NOT_FOUND = 
        "com.ibm.itim.apps.ejb.organization.policy.PROVISIONING_POLICY_NOT_FOUND";
    
    /**
     * Workflow error for creating a provisioning policy
     */
    public final static String PROVISIONING_POLICY_ADD_WORKFLOW_ERROR = 
        "com.ibm.itim.apps.ejb.organization.policy.PROVISIONING_POLICY_ADD_WORKFLOW_ERROR";
    /**
     * Workflow error for modifying a provisioning policy
     */
    public final static String PROVISIONING_POLICY_MODIFY_WORKFLOW_ERROR = 
        "com.ibm.itim.apps.ejb.organization.policy.PROVISIONING_POLICY_MODIFY_WORKFLOW_ERROR";
    /**
     * Workflow error for deleting a provisioning policy
     */
    public final static String PROVISIONING_POLICY_DELETE_WORKFLOW_ERROR = 
        "com.ibm.itim.apps.ejb.organization.policy.PROVISIONING_POLICY_DELETE_WORKFLOW_ERROR";
    
    /**
     * Account data not found
     */
    public final static String ACCOUNT_DATA_NOT_FOUND = 
        "com.ibm.itim.apps.ejb.request.ACCOUNT_DATA_NOT_FOUND";
    
    /**
     * Work item not found
     */
    public final static String WORK_ITEM_NOT_FOUND = 
        "com.ibm.itim.apps.ejb.request.WORK_ITEM_NOT_FOUND";
    
    /**
     * Message key for a request whose target service cannot be reached.
     */
    public final static String SERVICE_NOT_AVAILABLE =
        "com.ibm.itim.apps.ejb.request.SERVICE_NOT_AVAILABLE";
    
    /**
     * The key embeds a bean class name, so the resource entry must match that exact path.
     */
    public final static String ACCOUNT_NOT_FOUND = 
    	"com.ibm.itim.apps.ejb.organization.account.PasswordManagerBean.ACCOUNT_NOT_FOUND";
    
    /**
     * This key and the next five use the role package prefix, whichever component throws them.
     */
    public final static String JNDI_ERROR =
        "com.ibm.itim.apps.ejb.role.JNDI_ERROR";
    
    /**
     * Message key for a configuration error.
     */
    public final static String CONFIG_ERROR =
        "com.ibm.itim.apps.ejb.role.CONFIG_ERROR";
    
    /**
     * Message key for a failure to create an object.
     */
    public final static String CREATE_ERROR =
        "com.ibm.itim.apps.ejb.role.CREATE_ERROR";
    
    /**
     * Message key for a failure to remove an object.
     */
    public final static String REMOVE_ERROR =
        "com.ibm.itim.apps.ejb.role.REMOVE_ERROR";
    
    /**
     * Message key for a failure in a finder lookup.
     */
    public final static String FINDER_ERROR =
        "com.ibm.itim.apps.ejb.role.FINDER_ERROR";
    
    /**
     * Message key for a user that already exists.
     */
    public final static String DUPLICATE_USER =
        "com.ibm.itim.apps.ejb.role.DUPLICATE_USER";
    
    /**
     * Message key for a user that is not valid.
     */
    public final static String INVALID_USER =
        "com.ibm.itim.apps.ejb.lifecycle.INVALID_USER";
    
    /**
     * The string spells CATEGIRTTYPE, and lookups depend on that exact text.
     */
    public final static String INVALID_CATEGORYTYPE =
        "com.ibm.itim.apps.ejb.lifecycle.INVALID_CATEGIRTTYPE";
    
    /**
     * Message key for an object type that is not valid.
     */
    public final static String INVALID_OBJECTTYPE =
        "com.ibm.itim.apps.ejb.lifecycle.INVALID_OBJECTTYPE";
    
    /**
     * This maps to the same key string as INVALID_CATEGORYTYPE, so both produce the same message.
     */
    public final static String MISMATCHED_CATEGORY_PROFILE =
        "com.ibm.itim.apps.ejb.lifecycle.INVALID_CATEGIRTTYPE";
    
    /**
     * Message key for an object type that was not supplied.
     */
    public final static String MISSING_OBJECTTYPE =
        "com.ibm.itim.apps.ejb.lifecycle.MISSING_OBJECTTYPE";
    
    /**
     * Message key for an object that is null.
     */
    public final static String OBJECT_ISNULL =
        "com.ibm.itim.apps.ejb.lifecycle.OBJECT_ISNULL";
    
    /**
     * Message key for an object that is not valid.
     */
    public final static String INVALID_OBJECT =
        "com.ibm.itim.apps.ejb.lifecycle.INVALID_OBJECT";
    
   /**
    * Message key for a failure during orchestration.
    */
   public final static String ORCHESTRATION_FAILURE =
       "com.ibm.itim.apps.ejb.lifecycle.ORCHESTRATION_FAILURE";

   /**
    * This key uses the model.ejb.domain prefix rather than apps.
    */
   public final static String DUPLICATE_NAME =
       "com.ibm.itim.model.ejb.domain.DUPLICATE_NAME";
         
   /**
    * Error for default itim policy disabled
    */
   public final static String DEFAULT_ITIM_POLICY_DISABLED =
       "com.ibm.itim.apps.ejb.organization.policy.DEFAULT_ITIM_POLICY_DISABLED";
    
   /**
    * Message key raised when the system administrator is not part of the default policy.
    */
   public final static String SYS_ADMIN_NOT_PART_OF_DEFAULT_ITIM = 
       "com.ibm.itim.apps.ejb.organization.policy.SYS_ADMIN_NOT_PART_OF_DEFAULT_ITIM";

   /**
    * Message key raised on an attempt to delete the default policy.
    */
   public final static String DEFAULT_ITIM_POLICY_CANNOT_BE_DELETED = 
       "com.ibm.itim.apps.ejb.organization.policy.DEFAULT_ITIM_POLICY_CANNOT_BE_DELETED";

    /**
     * This is the constructor.
     * 
     * @param msg
     *               error message id.
     */

    public AppProcessingException(String msg) {
        // The cast to Object[] picks the token-array overload of the super constructor. This means
        // no substitution tokens.
        super(msg, (Object[])null);
    }

    /**
     * This is the constructor with a single token value.
     * 
     * @param msg
     *            error message id.
     * @param exMsg
     *            token value
     */
    public AppProcessingException(String msg, String exMsg) {

        // The single token is wrapped in a one-element array, so it fills the first placeholder of
        // the message.
        super(msg, new Object[] { exMsg });
    }

    /**
     * This is the constructor for properties
     * 
     * @param msg
     *            error message id.
     * @param tokenValues
     *            parms for properties
     */

    public AppProcessingException( String msg, Object[] tokenValues ) {

        // The token array is passed through as given; it may be null.
        super( msg, tokenValues );
    }
    /**
     * This is the constructor with a cause.
     * 
     * @param msg
     *            error message id.
     * @param throwable
     *            the cause
     */

    public AppProcessingException( String msg, Throwable throwable ) {

        // Null tokens, so the message cannot have placeholders filled; only the cause is kept.
        super( msg, null, throwable );
    }

    /**
     * This is the constructor with token values and a cause.
     * 
     * @param msg
     * @param tokenValues
     * @param throwable
     */
    public AppProcessingException( String msg, Object[] tokenValues, Throwable throwable ) {
        // Tokens and cause are both passed through unchanged.
        super( msg, tokenValues, throwable );
    }
    
    
    /**
     * The error code is the message key given at construction, for example USER_NOT_FOUND's
     * string.
     */
    public String getErrorCode() {
        // This returns the message id from the super class, not a localized text.
        return super.getMessageId();
    }

}
