/*
 * Runs a workflow query by passing the statement's text to a ProcessManager bean and copying each
 * returned WorkflowProcess into a new ArrayList. execute obtains the bean through
 * getProcessManager, which looks up the bean's home interface through EJBFactory and creates an
 * instance. loadClass resolves that home interface class once, and the result is cached in a
 * static field. Each method reports entry and normal return to the WorkflowProcessQueryEntryExit
 * aspect using join point descriptions built in the static initializer. Remote or lookup failures
 * are logged and rethrown as the query's checked exceptions.
 */
package com.ibm.itim.workflow.query;

import com.ibm.itim.workflow.model.WorkflowException;

/**
 * WorkflowProcessQuery
 * This class is used to query workflow process in the persisted processes
 */
public class WorkflowProcessQuery {
    private static final String CLASS_NAME;

    /**
     * Trace logger for the class
     */
    private static final com.ibm.log.PDLogger traceLogger;

    /*
     * no-arg constructor
     */
    public WorkflowProcessQuery() {
        super();
    }

    /*
     * Executes specified workflow query statement
     */
    public java.util.List execute(
        com.ibm.itim.workflow.query.WorkflowQueryStatement wfqStatement)
        throws com.ibm.itim.workflow.query.InvalidQueryException,
        com.ibm.itim.workflow.model.WorkflowException {
        // Trace entry
        org.aspectj.lang.JoinPoint point = org.aspectj.runtime.reflect.Factory
            .makeJP(executeStaticPart, this, this, wfqStatement);
        // The join point carries this instance as both this and target, plus the statement
        // argument, so the entry record can include them; it is built even when tracing turns out
        // to be off.
        WorkflowProcessQueryEntryExit.aspectOf()
            .ajc$before$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$1$cd102c33(point);
        // The list is null only if an exception leaves the method; on success it is a new list,
        // empty when the bean returns no processes.
        java.util.List wfProcesses = null;
        try {
            com.ibm.itim.workflow.admin.ejb.ProcessManager pManager = getProcessManager();
            wfProcesses = new java.util.ArrayList();

            // Only the statement text is sent. A null statement fails here with
            // NullPointerException, after the bean was created, and that exception propagates
            // because only RemoteException is caught.
            java.util.Collection pInfos = pManager.getProcesses((wfqStatement
                .getStatement()));
            java.util.Iterator ite = pInfos.iterator();
            boolean result = false;
            com.ibm.itim.workflow.model.WorkflowProcess wfProcess = null;
            while (ite.hasNext()) {
                // Each element is cast to WorkflowProcess, so a collection holding any other type
                // fails with ClassCastException rather than being skipped.
                wfProcess = (com.ibm.itim.workflow.model.WorkflowProcess) ite
                    .next();
                result = wfProcesses.add(wfProcess);
            }
        } catch (java.rmi.RemoteException e) {
            // The remote failure is logged at DEBUG_MIN, and its message id and tokens are reused
            // in an InvalidQueryException that keeps the original as its cause.
            traceLogger.exception(com.ibm.log.Level.DEBUG_MIN, this,
                "execute", e);
            com.ibm.itim.util.StandardExceptionParameters sep = new com.ibm.itim.util.StandardExceptionParameters(
                e);
            throw new InvalidQueryException(sep.getMessageId(), sep
                .getTokens(), e);
        }
        // Trace exit when entry tracing is enabled
        if (WorkflowProcessQueryEntryExit.ajc$if_310()) {
            WorkflowProcessQueryEntryExit.aspectOf()
                .ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$2$c29bdfb4(
                    wfProcesses, executeStaticPart);
        }
        return wfProcesses;
    }

    /*
     * Gets a bean for interacting with
     * workflow processes
     */
    private com.ibm.itim.workflow.admin.ejb.ProcessManager getProcessManager()
        throws com.ibm.itim.workflow.model.WorkflowException {
        // Trace entry
        org.aspectj.lang.JoinPoint point = org.aspectj.runtime.reflect.Factory
            .makeJP(getProcessManagerStaticPart, this, this);
        WorkflowProcessQueryEntryExit.aspectOf()
            .ajc$before$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$1$cd102c33(point);
        com.ibm.itim.workflow.admin.ejb.ProcessManager manager;
        try {
            // The home is looked up under a fixed name; its interface Class comes from loadClass
            // on first use and is then reused from processManagerHomeClass.
            com.ibm.itim.workflow.admin.ejb.ProcessManagerHome processManagerHome = (com.ibm.itim.workflow.admin.ejb.ProcessManagerHome) com.ibm.itim.util.EJBFactory
                .getHome(
                    "wf_ejb.enroleejb.ProcessManagerHome",
                    processManagerHomeClass == null
                        ? (processManagerHomeClass = loadClass("com.ibm.itim.workflow.admin.ejb.ProcessManagerHome"))
                        : processManagerHomeClass);
            manager = processManagerHome.create();
        } catch (Exception e) {
            traceLogger.exception(com.ibm.log.Level.DEBUG_MIN, this,
                "getProcessManager", e);
            com.ibm.itim.util.StandardExceptionParameters sep = new com.ibm.itim.util.StandardExceptionParameters(
                e);
            throw new WorkflowException(sep.getMessageId(), sep.getTokens(),
                e);
        }
        // Trace exit when entry tracing is enabled
        if (WorkflowProcessQueryEntryExit.ajc$if_310()) {
            WorkflowProcessQueryEntryExit.aspectOf()
                .ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$2$c29bdfb4(
                    manager, getProcessManagerStaticPart);
        }
        return manager;
    }

    /*
     * Loads a class from a string
     */
    static Class loadClass(String className) {
        // Trace entry
        org.aspectj.lang.JoinPoint point = org.aspectj.runtime.reflect.Factory
            .makeJP(classStaticPart, null, null, className);
        // The method is static, so the join point has no this or target, and both are passed as
        // null.
        WorkflowProcessQueryEntryExit.aspectOf()
            .ajc$before$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$1$cd102c33(point);
        Class loaded;
        try {
            loaded = Class.forName(className);
        } catch (ClassNotFoundException exc) {
            // A missing class becomes an Error, so neither loadClass nor the static initializer
            // has to declare ClassNotFoundException.
            throw new NoClassDefFoundError(exc.getMessage());
        }
        // Trace exit when entry tracing is enabled
        if (WorkflowProcessQueryEntryExit.ajc$if_310()) {
            WorkflowProcessQueryEntryExit.aspectOf()
                .ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$2$c29bdfb4(
                    loaded, classStaticPart);
        }
        return loaded;
    }
    static Class workflowProcessQueryClass;
    static Class processManagerHomeClass;
    public static com.ibm.log.PDLogger ajc$interField$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$__TRC;
    private static final org.aspectj.lang.JoinPoint.StaticPart executeStaticPart;
    private static final org.aspectj.lang.JoinPoint.StaticPart getProcessManagerStaticPart;
    private static final org.aspectj.lang.JoinPoint.StaticPart classStaticPart;

    static {
        try {
            // The factory and all three static parts must exist before any method runs, because
            // each method passes its static part to makeJP and to the exit advice.
            org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory(
                "WorkflowProcessQuery.java",
                Class.forName("com.ibm.itim.workflow.query.WorkflowProcessQuery"));
            executeStaticPart = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1-execute-com.ibm.itim.workflow.query.WorkflowProcessQuery-com.ibm.itim.workflow.query.WorkflowQueryStatement:-wfqStatement:-com.ibm.itim.workflow.query.InvalidQueryException:com.ibm.itim.workflow.model.WorkflowException:-java.util.List-"),
                70);
            getProcessManagerStaticPart = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("2-getProcessManager-com.ibm.itim.workflow.query.WorkflowProcessQuery---com.ibm.itim.workflow.model.WorkflowException:-com.ibm.itim.workflow.admin.ejb.ProcessManager-"),
                95);
            classStaticPart = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("8-class$-com.ibm.itim.workflow.query.WorkflowProcessQuery-java.lang.String:-x0:--java.lang.Class-"),
                48);
            // Runs before the first loadClass call below, whose entry advice is already active at
            // that point.
            WorkflowProcessQueryEntryExit.ajc$interFieldInit$com_ibm_itim_workflow_query_WorkflowProcessQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessQuery$__TRC();
            // workflowProcessQueryClass is filled here on first use, so the traceLogger expression
            // that follows reuses the cached Class.
            CLASS_NAME = (workflowProcessQueryClass == null
                ? (workflowProcessQueryClass = loadClass("com.ibm.itim.workflow.query.WorkflowProcessQuery"))
                : workflowProcessQueryClass).getName();
            traceLogger = com.ibm.itim.logging.JLogUtil
                .getTraceLogger(workflowProcessQueryClass == null
                    ? (workflowProcessQueryClass = loadClass("com.ibm.itim.workflow.query.WorkflowProcessQuery"))
                    : workflowProcessQueryClass);
        } catch (Throwable undeclared) {
            // Any failure is rethrown unchanged. Errors reach the caller as themselves, and other
            // throwables arrive wrapped in ExceptionInInitializerError. The throw keyword in front
            // lets the compiler see that the catch never completes normally, which the static
            // final fields need in order to count as definitely assigned.
            throw rethrow(undeclared);
        }
    }

    /*
     * Rethrows any throwable without declaring it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown as it is, and
        // the declared RuntimeException return value is never produced.
        throw (T) thrown;
    }
}
