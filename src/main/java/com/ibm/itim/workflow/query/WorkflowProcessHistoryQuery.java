package com.ibm.itim.workflow.query;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.model.WorkflowException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * This class represents a query that can be used to get process history data.
 * <P>
 * A statement specifying the query to be run is represented by the WorkflowQueryStatement object.
 * </p>
 */
public  class WorkflowProcessHistoryQuery   {
    // Join point descriptors used by the entry/exit trace advice.
    private static final JoinPoint.StaticPart ajc$tjp_0;
    private static final JoinPoint.StaticPart ajc$tjp_1;
    private static final JoinPoint.StaticPart ajc$tjp_2;

    static {
        try {
            // The trailing numbers passed to makeSJP are source positions kept with each join
            // point descriptor.
            Factory factory = new Factory("WorkflowProcessHistoryQuery.java",
                    Class.forName("com.ibm.itim.workflow.query.WorkflowProcessHistoryQuery"));
            ajc$tjp_0 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-execute-com.ibm.itim.workflow.query.WorkflowProcessHistoryQuery-com.ibm.itim.workflow.query.WorkflowQueryStatement:-wfqStatement:-com.ibm.itim.workflow.query.InvalidQueryException:com.ibm.itim.workflow.model.WorkflowException:-java.util.List-"),
                    57);
            ajc$tjp_1 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2-getProcessManager-com.ibm.itim.workflow.query.WorkflowProcessHistoryQuery---com.ibm.itim.workflow.model.WorkflowException:-com.ibm.itim.workflow.admin.ejb.ProcessManager-"),
                    74);
            ajc$tjp_2 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("8-class$-com.ibm.itim.workflow.query.WorkflowProcessHistoryQuery-java.lang.String:-x0:--java.lang.Class-"),
                    37);
            // The trace logger field must be set here before any advice runs, because the entry
            // advice calls it without a null check.
            WorkflowProcessHistoryQueryEntryExit.ajc$interFieldInit$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$com_ibm_itim_workflow_query_WorkflowProcessHistoryQuery$__TRC();
        } catch (Throwable thrown) {
            // This rethrows checked throwables unchanged from the static initializer, which could
            // not otherwise declare them.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Constructs a WorkflowProcessHistoryQuery object
     */
    public WorkflowProcessHistoryQuery() {
        super();
    }

    /**
     * Gets the list of process history data objects related to the specified
     * workflowQueryStatement. The supplied WorkflowQueryStatement contains a string representing the
     * actual statement to be run to get the process history data.
     *
     * @param wfqStatement the WorkflowQueryStatement statement to be run.
     *
     * @return the process history data matching the criteria specified in statement.
     *
     * @throws InvalidQueryException if the remote call to the process manager fails.
     * @throws WorkflowException if a system error occurs.
     *
     *             This implementation relies on the EJB API to retrieve the
     *             process history records matching the given criteria.
     */
    public  List execute(        final WorkflowQueryStatement wfqStatement)
    throws InvalidQueryException,
           WorkflowException   {
        // The join point holds the statement argument, so the entry trace can record it.
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, wfqStatement);
        WorkflowProcessHistoryQueryEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$1$cd102c33(point);

        List processHistoryEW;
        try {
            final ProcessManager pManager = getProcessManager();
            // If the process manager cannot be obtained, the WorkflowException from
            // getProcessManager passes through here unchanged; only RemoteException is turned into
            // InvalidQueryException.
            processHistoryEW = pManager.getProcessHistoryEW(wfqStatement
                    .getStatement());
        } catch (final RemoteException e) {

            traceLogger
            .exception(Level.DEBUG_MIN,this,"execute",e);
            final StandardExceptionParameters sep = new StandardExceptionParameters(e);
            // The message id and tokens are taken from the cause, so the caller sees the same
            // diagnostic as the remote failure.
            throw new InvalidQueryException(sep.getMessageId(), sep.getTokens(), e);
        }

        // Exit is traced only on a normal return; the exception paths skip it.
        if (WorkflowProcessHistoryQueryEntryExit.ajc$if_340()) {
            WorkflowProcessHistoryQueryEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$2$c29bdfb4(processHistoryEW,
                    ajc$tjp_0);
        }
        return processHistoryEW;
    }


    /**
     * Returns an EJB for the ProcessManager
     *
     * @throws WorkflowException When unable to create an EJB object.
     */
    private  ProcessManager getProcessManager()
    throws WorkflowException   {
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
        WorkflowProcessHistoryQueryEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$1$cd102c33(point);

        ProcessManagerHome processManagerHome;
        ProcessManager manager;
        try {
            // The home class is loaded on first use and cached in a static field.
            processManagerHome = (ProcessManagerHome)EJBFactory.getHome("wf_ejb.enroleejb.ProcessManagerHome", processManagerHomeClass == null ? (processManagerHomeClass = loadClass("com.ibm.itim.workflow.admin.ejb.ProcessManagerHome")) : processManagerHomeClass);
            manager = processManagerHome.create();
        } catch (final Exception e) {
            traceLogger
            .exception(Level.DEBUG_MIN,this,"getProcessManager",e);
            final StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
        }

        if (WorkflowProcessHistoryQueryEntryExit.ajc$if_340()) {
            WorkflowProcessHistoryQueryEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$2$c29bdfb4(manager,
                    ajc$tjp_1);
        }
        return manager;
    }


    static Class workflowProcessHistoryQueryClass;

    static Class loadClass(final String className) {
        JoinPoint point = Factory.makeJP(ajc$tjp_2, null, null, className);
        WorkflowProcessHistoryQueryEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$1$cd102c33(point);

        Class loadedClass;
        try {
            // A missing class becomes NoClassDefFoundError, an Error that callers catching
            // Exception will not handle.
            loadedClass = Class.forName(className);
        } catch (final ClassNotFoundException classNotFoundException) {
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }

        if (WorkflowProcessHistoryQueryEntryExit.ajc$if_340()) {
            WorkflowProcessHistoryQueryEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$2$c29bdfb4(loadedClass,
                    ajc$tjp_2);
        }
        return loadedClass;
    }

    static Class processManagerHomeClass;

    /**
     * This initializer calls loadClass, which runs the entry advice, so the logger field set in
     * the static block must already be in place.
     */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(workflowProcessHistoryQueryClass == null ? (workflowProcessHistoryQueryClass = loadClass("com.ibm.itim.workflow.query.WorkflowProcessHistoryQuery")) : workflowProcessHistoryQueryClass);

    public static PDLogger ajc$interField$com_ibm_itim_workflow_query_WorkflowProcessHistoryQueryEntryExit$__TRC;

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
