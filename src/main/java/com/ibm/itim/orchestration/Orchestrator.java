package com.ibm.itim.orchestration;

import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.model.CategoryTable;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ManagableProfile;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.ObjectProfileOperation;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.orchestration.provider.OrchestrationExecutor;
import com.ibm.itim.orchestration.provider.OrchestrationExecutorFactory;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

/**
 * This class is used to manage Provisioning orchestration.
 */

public class Orchestrator {

    private static Class class_;

    /**
     * Holds the class name used as the logger name; class_ is filled on first use through
     * loadClass.
     */
    private static final String CLASS_NAME =
    (class_ == null ?
            (class_ = loadClass("com.ibm.itim.orchestration.Orchestrator")) : class_).getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

    private ManagableProfile profile = null;
    private DirectoryObjectEntity entity = null;

    /**
     * Constructs a new Orchestrator using the profile to create a context for calling operations.
     * @param profile The profile.
     * @exception OrchestrationException Thrown if the profile reference is null.
     */
    public Orchestrator(ManagableProfile profile) throws OrchestrationException {

        setProfile(profile);
    }

    /**
     * Constructs a new Orchestrator using the entity to create a context for calling operations.
     * @param entity The DirectoryObjectEntity.
     * @exception OrchestrationException Thrown if the entity references a null profile.
     */
    public Orchestrator(DirectoryObjectEntity entity) throws OrchestrationException {

        setEntity(entity);
    }

    /**
     * A null entity is accepted and leaves the cached profile unchanged; a non-null entity must
     * supply a profile.
     */
    void setEntity(DirectoryObjectEntity entity) throws OrchestrationException {

        this.entity = entity;
        try {
            if (null != entity) {
                //cache the profile for later reference
                profile = entity.getProfile();

                if (profile == null) {
                    throw new OrchestrationException(OrchestrationException.NULL_PROFILE_REFERENCE, null);
                }
            }
        } catch (ModelException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setEntity", ex);
            throw OrchestrationException.wrapException(ex);
        }
    }

    /**
     * Returns the entity.
     * @return The entity for the orchestrator.
     */
    public DirectoryObjectEntity getEntity() {
        return entity;
    }

    /**
     * Clears the entity, so later operations run with the profile only and no entity.
     */
    void setProfile(ManagableProfile profile) throws OrchestrationException {

        if (null != profile) {
            this.profile = profile;
            entity = null;
        } else {
            throw new OrchestrationException(OrchestrationException.NULL_PROFILE_REFERENCE, null);
        }
    }

    /**
     * Returns the profile.
     * @return The profile for the orchestrator.
     */
    public ManagableProfile getProfile() {
        return profile;
    }


    /**
     * Executes an operation on a profile/entity instance with optional parameters and orchestrationContext.
     * @param operationName
     * @param params Parameters passed to the operation
     * @param orchestrationContext An orchestration context for the operation.
     * @return The OperationHandle for the operation.
     * @exception OrchestrationException Thrown if there is a problem executing the operation.
     */
    public OperationHandle executeOperation(String operationName, Object[] params, OrchestrationContext orchestrationContext)
    throws OrchestrationException {

        ObjectProfileOperation op = findOperation(operationName);
        if (null != op) {
            // Get the correct executor for this object profile operation type
            OrchestrationExecutorFactory factory = new OrchestrationExecutorFactory();
            OrchestrationExecutor executor = factory.create(op);

            OperationHandle handle = null;
            try {
                handle = executor.executeOperation(entity, op, params, orchestrationContext);
            } catch (OrchestrationException ex) {

                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "executeOperation", ex);

                // If the operation failed because of a missing ObjectProfileOperation, try
                // refreshing the profile cache and execute the operation once more.
                if (ex.getMessageId().equals(OrchestrationException.MISSING_DEFINITION)) {

                    try {
                        refreshOperationCache();
                    } catch (ModelIntegrityException e) {
                        throw OrchestrationException.wrapException(e);
                    } catch (ObjectNotFoundException e) {
                        throw OrchestrationException.wrapException(e);
                    }

                    // The same executor is reused for the retry, even if the refreshed operation
                    // differs. A second failure is not caught here.
                    op = findOperation(operationName);
                    // If the refreshed lookup finds nothing, the operation is not supported.
                    if (null == op) {
                        throw new OrchestrationException(OrchestrationException.OPERATION_NOT_SUPPORTED,
                                new Object [] {operationName});
                    }
                    handle = executor.executeOperation(entity, op, params, orchestrationContext);

                } else {
                    throw ex;
                }
            }

            return handle;

        } else {
            throw new OrchestrationException(OrchestrationException.OPERATION_NOT_SUPPORTED,
                    new Object [] {operationName});
        }
    }

    /**
     * Finds the ObjectProfileOperation object for the operationName.
     * The method will first check the entity for the operation.
     * If not found then check the profile.  If not found then check the category.
     *
     * @param operationName The name of the operation.
     * @return The ObjectProfileOperation corresponding to the operationName.
     * @exception OrchestrationException
     */
    public ObjectProfileOperation findOperation(String operationName) throws OrchestrationException {

        // Lookup order is entity lifecycle first, then the profile, then the profile's category.
        // The first match wins.
        ObjectProfileOperation op = null;
        try {

            // check the entity if one was given.
            if (null != entity ) {

                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "findOperation",
                        "for service DN " + entity.getDistinguishedName().toString());

                // check if lifecycle is defined. If so, get operation from it
                DirectoryObject dirObj = entity.getDirectoryObject();
                // Falls through to the profile when the lifecycle has no such operation.
                if (dirObj.isLifecycleDefined()) {
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "findOperation", "lifecycle " + operationName
                            + " is defined");
                    ManagableProfile entityProfile = entity.getLifecycle();
                    op = entityProfile == null ? null : entityProfile.getOperation(operationName);
                    if (op != null) {
                        return op;
                    }
                }
            }

            /*
             * then check on the profile.
             * it is possible a profile inst is never attached to a category,
             * in which case there is no need to go further
             */
            op = profile == null ? null : profile.getOperation(operationName);

            /*
             * if op is still null, and the profile is an ObjectProfile
             * then check on its category
             */
            if (null == op && profile instanceof ObjectProfile) {

                ObjectProfile oProfile = (ObjectProfile) profile;

                ObjectProfileCategory obCat = getCategory(oProfile);

                if (null != obCat) {
                    if (traceLogger.isLoggable(Level.DEBUG_MAX))
                        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "findOperation",
                                "Operation " + operationName + " not defined on entity " + oProfile.getName() + ". Checking category " + oProfile.getCategory());

                    op = obCat.getOperation(operationName);

                } else {
                    if (traceLogger.isLoggable(Level.DEBUG_MAX))
                        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "findOperation",
                                "Missing category object for category " + oProfile.getCategory());
                }
            }

            // Returns null rather than throwing; executeOperation turns a null result into
            // OPERATION_NOT_SUPPORTED.
            if (op == null) {
                if (traceLogger.isLoggable(Level.DEBUG_MAX))
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "findOperation",
                            "Operation " + operationName + " is not supported.");
            }

            return op;

        } catch (ModelCommunicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findOperation", e);
            throw OrchestrationException.wrapException(e);
        } catch (ModelIntegrityException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findOperation", e);
            throw OrchestrationException.wrapException(e);
        } catch (ObjectNotFoundException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findOperation", e);
            throw OrchestrationException.wrapException(e);
        }
    }


    /**
     * Refresh the operations cache.
     */
    private void refreshOperationCache() throws ObjectNotFoundException, ModelIntegrityException {

        // Replaces the cached profile with a freshly loaded one. The entity, if any, is left as it
        // is.
        if (null != profile) {
            if (profile instanceof ObjectProfile)
                profile = ProfileLocator.loadProfile((ObjectProfile) profile);
            else if (profile instanceof ObjectProfileCategory) {
                CategoryTable catCache =
                    CategoryTable.getInstance(getTenantDN(profile.getDistinguishedName()));
                catCache.refresh();
                // The category is looked up again by name after the whole tenant category table is
                // refreshed.
                profile = catCache.getCategory(profile.getName());
            }
        }
    }

    //  get the object profile category of the profile
    private ObjectProfileCategory getCategory(ObjectProfile p) throws ObjectNotFoundException,
    ModelIntegrityException {
        // the entity's tenant when there is one: a built-in profile (ITIMService) has no DN
        DistinguishedName tenantDN = getTenantDN(entity != null ? entity.getDistinguishedName() : p.getDistinguishedName());

        // the "SystemUser" category is looked up as the "Account" category.
        String categoryName = p.getCategory().equalsIgnoreCase("SystemUser") ? "Account" : p.getCategory();

        return CategoryTable.getInstance(tenantDN).getCategory(categoryName);
    }

    // get the tenant DN of the input DN
    private DistinguishedName getTenantDN(DistinguishedName dn) {
        // A null DN gives a null tenant DN, which is then passed on to CategoryTable.getInstance.
        if (dn != null) {
            DITLayoutManager ditMgr = DITLayoutManager.getInstance();
            NamingAuthority nameAuthority = ditMgr.getLayout().getNamingAuthority();
            return nameAuthority.getTenantDN(dn);
        } else {
            return null;
        }
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns a missing class into an Error, because this runs during static initialisation.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
