/*
 * Runs a workflow step that starts compliance analysis when a service's enforcement level changes,
 * and reports the step as waiting. A caller sets the execution context, by the one-argument
 * constructor or by setContext, before calling enforcePolicyForService, whose process and activity
 * ids are handed to the fulfillment handler. Each public method calls
 * ServiceActionHandlerEntryExit before its body, and calls it again after the body only if that
 * first call left its static loggable flag set, so entry and exit are traced at DEBUG_MAX.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.policy.dynanalysis.AsynchronousPolicyEnforcementAnalysis;
import com.ibm.itim.workflow.engine.ExecutionContext;
import com.ibm.itim.workflow.engine.RetryException;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ServiceActionHandler {
    
    /**
     * Entry/exit trace logger, set by ServiceActionHandlerEntryExit.
     */
    public static PDLogger ajc$interField$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$__TRC;
    
    /**
     * Describes the execution of setContext, so the entry and exit trace can name it.
     */
    private static final JoinPoint.StaticPart ajc$tjp_0;
    
    private static final JoinPoint.StaticPart ajc$tjp_1;
    
    // Join point descriptions for entry/exit tracing; must be set up before the loggers below
    static {
        Factory factory = new Factory("ServiceActionHandler.java", ServiceActionHandler.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-setContext-com.ibm.itim.workflowextensions.ServiceActionHandler-com.ibm.itim.workflow.engine.ExecutionContext:-ctx:--void-"),
                54);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-enforcePolicyForService-com.ibm.itim.workflowextensions.ServiceActionHandler-com.ibm.itim.dataservices.model.domain.Service:java.lang.Integer:java.lang.Integer:-service:oldEnforcementLevel:newEnforcementLevel:-com.ibm.itim.workflow.engine.RetryException:-com.ibm.itim.workflow.model.type.ProcessResult-"),
                71);
        // Fills the public entry/exit logger field above; the entry method reads that field on
        // every traced call, so it must be set before any instance method runs.
        ServiceActionHandlerEntryExit.ajc$interFieldInit$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$com_ibm_itim_workflowextensions_ServiceActionHandler$__TRC();
    }
    
    private static final String  CLASS_NAME   = ServiceActionHandler.class.getName();
    
    /**
     * Trace logger of this class.
     */
    private static final PDLogger traceLogger = JLogUtil
                                                  .getTraceLogger(ServiceActionHandler.class
                                                      .getName());
    
    /**
     * Logger in the category formed by prefixing "profiling." to this class name.
     */
    private static final PDLogger profilingTraceLogger =  JLogUtil.getTraceLoggerByCategory("profiling."+CLASS_NAME);
    
	/**
	 * Stays null after the empty constructor until setContext is called; enforcePolicyForService
	 * dereferences it.
	 */
	private ExecutionContext ctx = null;
	
	  /**
     * Empty constructor.
     */
    public ServiceActionHandler()
    {
        /* no-op */
    }
    
    public ServiceActionHandler( ExecutionContext ctx )
    {
        // Goes through setContext so the assignment is traced the same way as a direct call.
        this.setContext(ctx);
    }
    
    public void setContext( ExecutionContext ctx )
    {
        // Bundles the argument with the static description so the entry trace can print it.
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, ctx);
        ServiceActionHandlerEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$1$cd102c33(point);
        
        this.ctx = ctx;
        
        // The flag was just set by the entry call above; when it is false, the exit trace is
        // skipped.
        if (ServiceActionHandlerEntryExit.ajc$if_1909()) {
            ServiceActionHandlerEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$11$96b80ff(ajc$tjp_0);
        }
    }
    

    /**
     * Reads the process and activity ids from ctx, so setContext must have run first. An
     * ITIMException from the analysis is turned into the result built by ExceptionUtil instead of
     * being thrown; any other exception leaves the method without an exit trace.
     */
    public ProcessResult enforcePolicyForService( Service serv, Integer oldEnforcementLevel, Integer currentEnforcementLevel ) throws RetryException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this,
                new Object[] { serv, oldEnforcementLevel, currentEnforcementLevel });
        ServiceActionHandlerEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$1$cd102c33(point);
        
        ProcessResult result;
        
        try
        {
            // Carries this activity's process and activity ids into the analysis call below.
            final FulfillAccountActionsHandler fulfillmentHandler = 
                    new FulfillAccountActionsHandler( ctx.getProcessId(), ctx.getActivityId(), 1, true);
            
            AsynchronousPolicyEnforcementAnalysis.analyzeServiceEnforcementChange(serv, oldEnforcementLevel, 1, fulfillmentHandler);
            traceLogger.text(Level.DEBUG_MAX,this, "enforcePolicyForService", "Pending compliance enforcement ... ");
            // Reached only when the analysis call returned normally; the step reports a wait
            // status with the code "PE".
            result = new ProcessResult(ProcessResult.STATUS_WAIT, "PE");
        }
        catch (ITIMException ie)
        {
            result = ExceptionUtil.constructResult(ie);
        }
        
        // The exit trace carries the result, whether it came from the normal path or from the
        // catch block.
        if (ServiceActionHandlerEntryExit.ajc$if_1900()) {
            ServiceActionHandlerEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_workflowextensions_ServiceActionHandlerEntryExit$2$c29bdfb4(result,
                    ajc$tjp_1);
        }
        
        return result;

    }
    

}
