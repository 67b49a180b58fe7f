/*
 * Runs an operation activity. It checks that the context's activity definition is an
 * ActivityDefinitionOperation, collects the input values as positional parameters, resolves a
 * target, and submits the named operation to an Orchestrator built on that target. For type STATIC
 * the target is a profile found by name or by script, with a fallback to a category from the
 * tenant's CategoryTable. For type ENTITY it is a person or account entity taken from relevant
 * data or from a script. Each run inside the try is timed by a ProfilingEvent, and model, lookup
 * and orchestration exceptions are rethrown through ActivityExecutionFailure.wrapException.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.dataservices.model.CategoryTable;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ManagableProfile;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.orchestration.OperationHandle;
import com.ibm.itim.orchestration.OrchestrationException;
import com.ibm.itim.orchestration.Orchestrator;
import com.ibm.itim.orchestration.workflow.WorkflowOrchestrationContext;
import com.ibm.itim.workflow.definition.ActivityDefinitionOperation;
import com.ibm.itim.workflow.model.type.ProcessInfo;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.RelevantDataInfo;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.profiling.ProfilingEvent;

/**
 * Executes ActivityDefinitionOperation activities by submitting the
 * configured operation to the Orchestrator.
 */
public class OperationActivityExecutor implements ActivityExecutor {
    public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_OperationActivityExecutorEntryExit$__TRC;

    private static final String CLASS_NAME = OperationActivityExecutor.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(OperationActivityExecutor.class);
    /**
     * This logger uses a separate "profiling." category built from the class name, so its
     * DEBUG_MAX output is enabled apart from traceLogger.
     */
    private static final PDLogger profilingTraceLogger = JLogUtil.getTraceLoggerByCategory
            ("profiling." + CLASS_NAME); //$NON-NLS-1$

    /**
     * Package-private, so only code in this package can create an executor.
     */
    OperationActivityExecutor() {
    }

    /**
     * On success this returns a waiting ProcessResult once the operation is submitted; it never
     * returns a completed status. inputData must be non-null, because its length is read directly.
     */
    public ProcessResult execute(ExecutionContext ctx, RelevantDataInfo[] inputData)
            throws ActivityExecutionFailure, ApplicationException {
        ProfilingEvent pEvent = new ProfilingEvent(this, "execute()"); //$NON-NLS-1$
        pEvent.start();

        // activity definition is in <tt>ctx</tt>
        if (!(ctx.getActivityDef() instanceof ActivityDefinitionOperation)) {
            // Thrown before the try, so this failure is neither wrapped nor profiled; the token is
            // the class name of the definition that was actually found.
            throw new ActivityExecutionFailure(ctx,
                                               "com.ibm.itim.workflow.INVALID_DEFINITION_CLASS", //$NON-NLS-1$
                                               new Object[]{ctx.getActivityDef().getClass()
                                                       .getName()});
        }

        ActivityDefinitionOperation opActivity = (ActivityDefinitionOperation) ctx
                .getActivityDef();
        // These six attributes choose the branch and the target below; entityType may later be
        // replaced by "Global".
        String operationName = opActivity.getOperationName();
        String operationType = opActivity.getOperationType();
        String entityType = opActivity.getEntityType();
        String entityName = opActivity.getEntityName();
        String entityExp = opActivity.getEntityExp();
        String entityID = opActivity.getEntityID();

        // Placing the process id in the OrchestrationContext marks this orchestrator call
        // as originated from a process.
        WorkflowOrchestrationContext wfCtx = new WorkflowOrchestrationContext
                (ctx.getProcessId(), ctx.getActivityId());
        // There is one parameter per input item, in the same order, so values are positional. For
        // example, inputs [a, b] become {a.getValue(), b.getValue()}, and an empty array submits
        // the operation with no parameters.
        Object[] params = new Object[inputData.length];

        for (int i = 0; i < inputData.length; ++i) {
            RelevantDataInfo data = inputData[i];
            params[i] = data.getValue();
        }

        // operation target profile
        ProcessInfo pInfo = ctx.getProcessInfo();
        // tenantDN scopes both the profile-by-name lookup and the category lookup, and only the
        // STATIC branch uses it.
        DistinguishedName tenantDN = pInfo.getTenantDN();

        try {
            OperationHandle operationHandle = null;
            // operationType is matched case-insensitively, so "static" and "Static" both select
            // this branch. It must be non-null because it is dereferenced here, and any value
            // other than STATIC or ENTITY ends at INVALID_OPERATION_TYPE.
            if (operationType.equalsIgnoreCase("STATIC")) { //$NON-NLS-1$
                // target operation object might be an entity or a profile category
                ManagableProfile profile = null;

                // entityName wins over entityExp. If the named profile is not found, the script is
                // not tried and the code goes straight to the category fallback.
                if (entityName != null && entityName.length() > 0) {
                    profile = lookupProfile(tenantDN, entityName);
                } else if (entityExp != null && entityExp.length() > 0) {
                    try {
                        // entity expression evaluation
                        Object scriptResult = ctx.evaluateScript(entityExp);
                        // Only three result kinds are used: a non-empty String is taken as a
                        // profile name, and a DirectoryObject or a DirectoryObjectEntity gives its
                        // profile name. Anything else, including an empty string, leaves profile
                        // null.
                        if (scriptResult != null) {
                            if (scriptResult instanceof String
                                    && (((String) scriptResult).length() > 0)) {
                                profile = lookupProfile(tenantDN, (String) scriptResult);
                            } else if (scriptResult instanceof DirectoryObject) {
                                profile = lookupProfile(tenantDN,
                                        ((DirectoryObject) scriptResult).getProfileName());
                            } else if (scriptResult instanceof DirectoryObjectEntity) {
                                profile = lookupProfile(tenantDN,
                                        ((DirectoryObjectEntity) scriptResult)
                                        .getDirectoryObject().getProfileName());
                            }
                        }
                    } catch (ScriptEvaluationException e) {
                        // A script failure is only logged at DEBUG_MIN and then swallowed, so
                        // execution carries on into the category fallback instead of failing.
                        traceLogger.exception(Level.DEBUG_MIN, this, "execute", e); //$NON-NLS-1$
                    }
                }

                // Example: entityName is empty, the script returns null and entityType is empty,
                // so entityType becomes "Global" and the Global category is looked up.
                if (profile == null) {
                    // entity profile not found, search for a default category
                    if (entityType == null || entityType.length() == 0) {
                        // If entity type is not specified, the "Global" category is used.
                        entityType = "Global"; //$NON-NLS-1$
                    }
                    // Reassigning entityType above also changes the token reported in the
                    // MISSING_OPERATION_PROFILE failure below.
                    profile = lookupCategory(tenantDN, entityType);
                }

                if (profile == null) {
                    // Reached only when both the profile lookup and the category lookup gave null;
                    // the tokens report the possibly defaulted entityType and the raw entityExp.
                    throw new ActivityExecutionFailure(ctx,
                                                       "com.ibm.itim.workflow.MISSING_OPERATION_PROFILE", //$NON-NLS-1$
                                                       new Object[]{entityType, entityExp});
                }

                // A new Orchestrator is built on each call for the resolved profile or category,
                // and it receives the shared workflow context so the operation is tied to this
                // process and activity.
                Orchestrator orchestrator = new Orchestrator(profile);
                operationHandle = orchestrator.executeOperation(operationName, params, wfCtx);
            } else if (operationType.equalsIgnoreCase("ENTITY")) { //$NON-NLS-1$
                // evaluate entity ID: this is an account or person pDObject
                DirectoryObjectEntity pDObject = null;
                // entityID names a relevant-data item; when it is set it takes precedence, and
                // entityExp is ignored.
                if (entityID != null && entityID.length() > 0) {
                    // getting pDObject object to use for the operation (account or person)...
                    RelevantDataInfo data = ctx.getRelevantData(entityID);

                    // An unknown relevant-data name is reported with the same
                    // NULL_OPERATION_ENTITY key used when no target is given at all.
                    if (data == null) {
                        throw new ActivityExecutionFailure(ctx,
                                                           "com.ibm.itim.workflow.NULL_OPERATION_ENTITY", //$NON-NLS-1$
                                                           new Object[]{operationName});
                    }

                    Object entityIDValue = data.getValue();
                    // Entities are used as they are, while a plain Person or Account is wrapped in
                    // a PersonEntity or an AccountEntity. A null value falls through to the else
                    // branch and reports a null class name.
                    if (entityIDValue instanceof DirectoryObjectEntity) {
                        pDObject = (DirectoryObjectEntity) entityIDValue;
                    } else if (entityIDValue instanceof Person) {
                        pDObject = new PersonEntity((Person) entityIDValue);
                    } else if (entityIDValue instanceof Account) {
                        pDObject = new AccountEntity((Account) entityIDValue);
                    } else {
                        throw new ActivityExecutionFailure(ctx,
                                                           "com.ibm.itim.workflow.INVALID_OPERATION_ENTITY_TYPE", //$NON-NLS-1$
                                                           new Object[]{(entityIDValue != null) ? entityIDValue.getClass().getName() : null, operationName});
                    }
                } else if (entityExp != null && entityExp.length() > 0) {
                    try {
                        // entity expression evaluation (the result of the script should be a pDObject object)
                        Object scriptResult = ctx.evaluateScript(entityExp);
                        // The script result gets the same type mapping as the relevant-data value,
                        // and the same error for any other type or for null.
                        if (scriptResult instanceof DirectoryObjectEntity) {
                            pDObject = (DirectoryObjectEntity) scriptResult;
                        } else if (scriptResult instanceof Person) {
                            pDObject = new PersonEntity((Person) scriptResult);
                        } else if (scriptResult instanceof Account) {
                            pDObject = new AccountEntity((Account) scriptResult);
                        } else {
                            throw new ActivityExecutionFailure(ctx,
                                                               "com.ibm.itim.workflow.INVALID_OPERATION_ENTITY_TYPE", //$NON-NLS-1$
                                                               new Object[]{(scriptResult != null) ? scriptResult.getClass().getName() : null,
                                                                            operationName});
                        }
                    } catch (ScriptEvaluationException e) {
                        // A failed script is logged and swallowed here too, which leaves pDObject
                        // null so the NULL_OPERATION_ENTITY failure below is raised.
                        traceLogger.exception(Level.DEBUG_MIN, this, "execute", e); //$NON-NLS-1$
                    }
                }

                // pDObject is null when neither entityID nor entityExp is set, or when the script
                // evaluation failed.
                if (pDObject != null) {
                    // now we could execute the operation command, params should match..
                    Orchestrator orchestrator = new Orchestrator(pDObject);
                    operationHandle = orchestrator.executeOperation(operationName, params, wfCtx);
                    // The level check avoids building the message string when DEBUG_MAX tracing is
                    // off.
                    if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                        traceLogger.text(Level.DEBUG_MAX, this, "execute", //$NON-NLS-1$
                                         "Operation submitted, id=" + operationHandle //$NON-NLS-1$
                                         .getHandle());
                    }
                } else {
                    throw new ActivityExecutionFailure(ctx,
                                                       "com.ibm.itim.workflow.NULL_OPERATION_ENTITY", //$NON-NLS-1$
                                                       new Object[]{operationName});
                }
            } else {
                // Only STATIC and ENTITY are accepted, and the token is operationType exactly as
                // given.
                throw new ActivityExecutionFailure(ctx,
                                                   "com.ibm.itim.workflow.INVALID_OPERATION_TYPE", //$NON-NLS-1$
                                                   new Object[]{operationType});
            }
            // After submission the activity reports STATUS_WAIT rather than completion, and
            // operationHandle is not carried in the result.
            ProcessResult pResult = new ProcessResult(ProcessResult.STATUS_WAIT, "PE"); //$NON-NLS-1$
            return pResult;
        } catch (ModelIntegrityException e) {
            // Each of these checked model, lookup and orchestration exceptions is rethrown as the
            // result of ActivityExecutionFailure.wrapException, with the execution context passed
            // along.
            throw ActivityExecutionFailure.wrapException(ctx, e);
        } catch (ObjectNotFoundException e) {
            throw ActivityExecutionFailure.wrapException(ctx, e);
        } catch (OrchestrationException e) {
            throw ActivityExecutionFailure.wrapException(ctx, e);
        } finally {
            // Runs on both success and failure, ending the timing with the operation name. The
            // profiling text is written only when the profiling category is enabled at DEBUG_MAX.
            pEvent.end(operationName);
            if (profilingTraceLogger.isLoggable(Level.DEBUG_MAX)) {
                profilingTraceLogger.text(Level.DEBUG_MAX, this, "execute", pEvent.toString()); //$NON-NLS-1$
            }
        }
    }

    public int transationSupport(ExecutionContext context) {
        // Returns TX_SUPPORTED for every context; the argument is not consulted.
        return TX_SUPPORTED;
    }

    // //////////////
    // Private Methods
    // //////////////
    private ManagableProfile lookupProfile(DistinguishedName tenantDN, String entityName) {
        // A null from ProfileLocator is what sends execute into the category fallback.
        return ProfileLocator.getProfileByName(tenantDN, entityName);
    }

    private ManagableProfile lookupCategory(DistinguishedName tenantDN, String catName)
            throws ObjectNotFoundException, ModelIntegrityException {
        // The lookup is scoped to the tenant's CategoryTable. The category is returned as a
        // ManagableProfile, so execute builds an Orchestrator on a category the same way it does
        // on a named profile.
        CategoryTable catTable = CategoryTable.getInstance(tenantDN);
        ObjectProfileCategory category = catTable.getCategory(catName);
        return category;
    }

}
