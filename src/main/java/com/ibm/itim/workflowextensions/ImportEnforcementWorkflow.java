/*
 * Starts policy enforcement for a workflow activity from a set of dynamic roles and a set of
 * provisioning policies. setContext must run first, because enforcePolicy reads the tenant and the
 * process and activity ids from the stored context. enforcePolicy first enforces the dynamic
 * roles. It then re-reads the size threshold through setDefaultThreshold and chooses between the
 * users collected from the roles and policies and every person in the tenant. Finally it hands
 * that source, with an ImportDataHandler, to the partition manager. Each method reports entry and
 * exit to the single ImportEnforcementWorkflowEntryExit instance, and exit is logged only when
 * that instance found DEBUG_MAX tracing on.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.migration.enforcement.AllPeopleIterator;
import com.ibm.itim.migration.enforcement.CombinedRolesIterator;
import com.ibm.itim.migration.enforcement.EnforcementWorkflowHandler;
import com.ibm.itim.migration.enforcement.ImportAllException;
import com.ibm.itim.migration.enforcement.ImportDataHandler;
import com.ibm.itim.migration.enforcement.ImportException;
import com.ibm.itim.partition.IPartitionDataProvider;
import com.ibm.itim.partition.PartitionFailureException;
import com.ibm.itim.partition.PartitionManagerLocal;
import com.ibm.itim.partition.PartitionManagerLocalHome;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.application.WorkflowApplication;
import com.ibm.itim.workflow.application.WorkflowExecutionContext;
import com.ibm.itim.workflow.model.ActivityResult;
import com.ibm.itim.workflow.partition.WorkflowPartitionWrapper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.HashSet;
import java.util.Set;

import javax.ejb.CreateException;
import javax.naming.NamingException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ImportEnforcementWorkflow implements WorkflowApplication {

    /**
     * Property in the enrole file giving the largest role or policy count for which users are
     * collected individually; read by setDefaultThreshold.
     */
    private static final String IMPORT_THRESHOLD_KEY = "enrole.import.threshold";
    /**
     * Property in the enrole file that turns the threshold check on or off; any value other than
     * "true", in any letter case, turns it off.
     */
    private static final String IMPORT_THRESHOLD_SUPPORT_KEY = "enrole.import.threshold.support";

    /**
     * Assigned once in the static initializer, after the aspect's logger field has been filled.
     */
    private static final PDLogger trace;
    
    /**
     * Stored by setContext; enforcePolicy dereferences it on the all-people and partitioning
     * paths, so it must be set before those paths run.
     */
    private WorkflowExecutionContext ctx = null;
    /**
     * Passed to startPartitioning as the chunk size for every enforcement run.
     */
    protected final static int ENFORCEMENT_CHUNK_SIZE = 25;

    private final static String PARTITION_MANAGER_LOCAL_HOME = "java:comp/env/ejb/PartitionManagerLocalHome";
    private final static String PROPERTY_FILE = "enrole";
    /**
     * Kept when the threshold property is absent or fails to parse.
     */
    private static final long DEFAULT_IMPORT_THRESHOLD = 200;
    private static final boolean THRESHOLD_SUPPORT = true; 

    /**
     * Reset to the default and then re-read from properties on each enforcePolicy call, so a value
     * never carries over from an earlier call.
     */
    private long ms_importThreshold;
    private boolean ms_enableThreshold;

    /**
     * Cached Class of this type, filled lazily by the static initializer.
     */
    static Class workflowClass;

    /* trace logger owned by the entry/exit aspect */
    public static PDLogger ajc$interField$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$__TRC;

    /**
     * Static join point parts built once in the static initializer; each method passes its own
     * part to the aspect's advice.
     */
    private static final JoinPoint.StaticPart SET_CONTEXT_JP;
    private static final JoinPoint.StaticPart ENFORCE_POLICY_JP;
    private static final JoinPoint.StaticPart SET_DEFAULT_THRESHOLD_JP;
    private static final JoinPoint.StaticPart CLASS_FOR_NAME_JP;

    static {
        // The static parts are built before the logger lookup below, because classForName already
        // passes CLASS_FOR_NAME_JP to the aspect.
        Factory factory = new Factory("ImportEnforcementWorkflow.java", ImportEnforcementWorkflow.class);
        SET_CONTEXT_JP = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-setContext-com.ibm.itim.workflowextensions.ImportEnforcementWorkflow-com.ibm.itim.workflow.application.WorkflowExecutionContext:-ctx:--void-"),
                81);
        ENFORCE_POLICY_JP = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-enforcePolicy-com.ibm.itim.workflowextensions.ImportEnforcementWorkflow-java.util.Set:java.util.Set:-dynamicRoles:provPolicies:-com.ibm.itim.migration.enforcement.ImportException:-com.ibm.itim.workflow.model.ActivityResult-"),
                91);
        SET_DEFAULT_THRESHOLD_JP = factory.makeSJP("method-execution",
                factory.makeMethodSig("2-setDefaultThreshold-com.ibm.itim.workflowextensions.ImportEnforcementWorkflow----void-"),
                206);
        CLASS_FOR_NAME_JP = factory.makeSJP("method-execution",
                factory.makeMethodSig("8-class$-com.ibm.itim.workflowextensions.ImportEnforcementWorkflow-java.lang.String:-x0:--java.lang.Class-"),
                59);
        // Fills the aspect's logger field first. The classForName call below runs the aspect's
        // entry advice, which reads that field and would fail on a null logger.
        ImportEnforcementWorkflowEntryExit.ajc$interFieldInit$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$com_ibm_itim_workflowextensions_ImportEnforcementWorkflow$__TRC();
        // workflowClass is still null at this point, so this always calls classForName and caches
        // the result.
        trace = JLogUtil.getTraceLogger(workflowClass == null
                ? (workflowClass = classForName("com.ibm.itim.workflowextensions.ImportEnforcementWorkflow"))
                : workflowClass);
    }

    
    public void setContext(WorkflowExecutionContext ctx) {
        // Runs the entry advice with the context as its argument; the exit advice below fires only
        // if that entry advice found DEBUG_MAX tracing enabled.
        JoinPoint point = Factory.makeJP(SET_CONTEXT_JP, this, this, ctx);
        ImportEnforcementWorkflowEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$1$cd102c33(point);
        this.ctx = ctx;
        if (ImportEnforcementWorkflowEntryExit.ajc$if_1769()) {
            ImportEnforcementWorkflowEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$11$96b80ff(SET_CONTEXT_JP);
        }
    }
    
    
    /**
     * receives the list of roles to evaluate and the roles that are provisioning policies 
     * @param dynamicRoles dynamic roles to enforce
     * @param provPolicies provisioning policies to enforce
     * @return the result of the activity
     * @throws ImportException if the partitioning could not be started
     */
    public ActivityResult enforcePolicy(Set dynamicRoles, Set provPolicies) throws ImportException {
        JoinPoint point = Factory.makeJP(ENFORCE_POLICY_JP, this, this, dynamicRoles, provPolicies);
        ImportEnforcementWorkflowEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$1$cd102c33(point);
        String methodName = "enforcePolicy";
        
        // The two flags treat a null set and an empty set alike.
        boolean haveDynamicRoles = false;
        boolean havePolicies = false;
        
        if( dynamicRoles != null && dynamicRoles.size() > 0) {
            haveDynamicRoles = true;
        }
        if( provPolicies != null && provPolicies.size() > 0) {
            havePolicies = true;
        }
        
        PartitionManagerLocal partitionMgr = null;
        ActivityResult ar = null;
                                                
        // Labeled block: a failing enforcement or user collection breaks out with a failure
        // result, skipping partitioning and going straight to the exit trace.
        enforce:
        if (!haveDynamicRoles && !havePolicies) {
            trace.text(Level.DEBUG_MIN, this, methodName,"No Roles nor Policies Received" );
            // With nothing to enforce, the activity completes with the same result as when no
            // users are found.
            ar = new ActivityResult(2, "SS");
        }   
        else {
            //handle enforcing dynamic roles if received
            EnforcementWorkflowHandler ewh = new EnforcementWorkflowHandler();
            if (haveDynamicRoles) {
                try {
                    // A failure here stops the whole run, so no provisioning policy is processed
                    // either.
                    ewh.handleDynamicRoleEnforcment(dynamicRoles);
                } catch (ImportException ie) {
                    ar = new ActivityResult(2, "SF");
                    break enforce;
                }
            }
                        
            //handle collection of users to process from either dynamic roles or provisioning policies

            HashSet dnList = new HashSet();
            IPartitionDataProvider importDataProvider = null;
            // Must run before the check below, since it sets both threshold fields it reads.
            setDefaultThreshold();
                        
            // Users are collected individually only when the check is on and neither set exceeds
            // the threshold. For example, with the default of 200, 150 roles and 250 policies fall
            // to the all-people branch, as do 10 roles when support is set to "false"; a null set
            // passes its own test.
            if( ms_enableThreshold && 
                (dynamicRoles == null || dynamicRoles.size() <= ms_importThreshold) &&
                (provPolicies == null || provPolicies.size() <= ms_importThreshold)) {
                try {
                    if( havePolicies )
                        dnList.addAll(ewh.handleProvisioningPolicies(provPolicies));          
                    if( haveDynamicRoles)
                        dnList.addAll( ewh.handleDynamicRoles(dynamicRoles));
                        
                    // An empty collection leaves the provider null, which ends the activity below
                    // without partitioning.
                    if (dnList.size() > 0) {
                        importDataProvider = new CombinedRolesIterator(dnList);
                    }
                    
                } catch (ImportAllException iae) {
                    // When the handler signals that everyone is affected, every person in the
                    // process's tenant is used instead of a collected list.
                    DistinguishedName tenantDN = ctx.getProcessVO().getTenantDN();
                    importDataProvider = new AllPeopleIterator(new CompoundDN(tenantDN));
                } catch (ImportException ie) {
                    ar = new ActivityResult(2, "SF");
                    break enforce;
                }           
            }
            else {
                // Over the threshold or with the check off, every person in the tenant is
                // partitioned instead of collecting users.
                DistinguishedName tenantDN = ctx.getProcessVO().getTenantDN();
                importDataProvider = new AllPeopleIterator(new CompoundDN(tenantDN));
            }
        
            
            if (importDataProvider == null) {
                /* either dynamicRoles and/or provisioning policies did not result in any users to partition
                 over, end the process here */
                ar = new ActivityResult(2, "SS");
            } else {
                // These ids tie the partitioned work back to this process and activity, through
                // both the wrapper and the inner handler.
                long processId = ctx.getProcessVO().getId();
                long activityId = ctx.getActivityVO().getId();
                // Set up the partitioning parameters
                WorkflowPartitionWrapper importDataHandler = 
                    new WorkflowPartitionWrapper(
                            processId,
                            activityId,
                            new ImportDataHandler(processId, activityId));
        
                PartitionManagerLocalHome partitionLocalHome = null;
                // Each of the three failures below is traced and rethrown as an ImportException,
                // so the exit trace after the block is skipped on those paths.
                try {
                    partitionLocalHome = 
                        (PartitionManagerLocalHome)EJBFactory.getLocalHome(PARTITION_MANAGER_LOCAL_HOME);
        
                    partitionMgr = partitionLocalHome.create();
                    
                    partitionMgr.startPartitioning(
                            importDataProvider,
                            importDataHandler,
                            ENFORCEMENT_CHUNK_SIZE);
                        
                    // This result is set only after partitioning has started without an exception.
                    ar = new ActivityResult(1, "PE");
                    
                } catch (NamingException e) {
                    trace.exception(Level.DEBUG_MIN, this, methodName, e );
                    throw ImportException.wrapException( e );
                } catch (CreateException e) {
                    trace.exception(Level.DEBUG_MIN, this, methodName, e );
                    throw ImportException.wrapException( e );
                } catch (PartitionFailureException e) {
                    trace.exception(Level.DEBUG_MIN, this, methodName, e );
                    throw ImportException.wrapException( e );
                }    
            }
        }
        // Exit trace with the result. The guard reads the static flag set by the most recent entry
        // advice in any traced method.
        if (ImportEnforcementWorkflowEntryExit.ajc$if_1760()) {
            ImportEnforcementWorkflowEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$2$c29bdfb4(ar,
                    ENFORCE_POLICY_JP);
        }
        return ar;
    }

    /*
     * Reads the import threshold settings from the enrole properties,
     * keeping the defaults when they are missing or cannot be read.
     */
    private void setDefaultThreshold() {
        JoinPoint point = Factory.makeJP(SET_DEFAULT_THRESHOLD_JP, this, this);
        ImportEnforcementWorkflowEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$1$cd102c33(point);
        // Defaults are set before reading so that a missing or failing property keeps them. For
        // example, a threshold of "abc" throws while parsing, which leaves 200 and skips reading
        // the support property, so support stays true.
        ms_importThreshold = DEFAULT_IMPORT_THRESHOLD;
        ms_enableThreshold = THRESHOLD_SUPPORT;
        
        try {
            PropertiesManager propertiesManager = PropertiesManager.gInstance();
            String importThreshold = propertiesManager.getProperty(PROPERTY_FILE,IMPORT_THRESHOLD_KEY);
            String thresholdSupport = propertiesManager.getProperty(PROPERTY_FILE, IMPORT_THRESHOLD_SUPPORT_KEY );
            
            // Surrounding spaces are trimmed before parsing; the support value is not trimmed, so
            // " true" reads as false.
            if( importThreshold != null)
                ms_importThreshold = Long.parseLong(importThreshold.trim());
            
            if( thresholdSupport != null)
                ms_enableThreshold = Boolean.valueOf(thresholdSupport).booleanValue();
        }
        catch (NumberFormatException nfe ) {
            // The message quotes 200, which matches DEFAULT_IMPORT_THRESHOLD; the two must change
            // together.
            trace.exception(Level.DEBUG_MIN, this , "[setDefaultThreshold]", nfe,
                "Error parsing value for import policy enforcement (Default of 200 is in use): ");
        }
        catch( Exception e ) {
            // Any other failure, such as one from the properties manager, is traced at a lower
            // level and keeps whatever values were set before it.
            trace.exception(Level.DEBUG_MID, this, "[setDefaultThreshold]", e,
                "Error reading property file (Default of 200 threshold is in use)");
        }
        
        if(trace.isLoggable(Level.DEBUG_MID))
            trace.text(Level.DEBUG_MID, this, "[setDefaultThreshold]", "Using import role and policy threshold of " + ms_importThreshold);
        // Exit trace with no result, guarded like setContext.
        if (ImportEnforcementWorkflowEntryExit.ajc$if_1769()) {
            ImportEnforcementWorkflowEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$11$96b80ff(SET_DEFAULT_THRESHOLD_JP);
        }
}
    

    /**
     * Loads a class by name for the static initializer and turns a missing class into
     * NoClassDefFoundError; entry and exit are traced like the other methods.
     */
    static Class classForName(String className) {
        JoinPoint point = Factory.makeJP(CLASS_FOR_NAME_JP, null, null, className);
        ImportEnforcementWorkflowEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$1$cd102c33(point);
        Class c;
        try {
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        if (ImportEnforcementWorkflowEntryExit.ajc$if_1760()) {
            ImportEnforcementWorkflowEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_workflowextensions_ImportEnforcementWorkflowEntryExit$2$c29bdfb4(c,
                    CLASS_FOR_NAME_JP);
        }
        return c;
    }
}
