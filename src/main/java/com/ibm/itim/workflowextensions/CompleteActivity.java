/*
 * Holds a process id, an activity id and a ProcessResult, and on execute completes that process's
 * pending activity through a new ExecutionContext. The execute method is traced by two aspects:
 * ExtensionMessageEntryExit logs entry before CompleteActivityEntryExit, and on normal return the
 * exits run in reverse order, each only when its aspect's guard is true. If
 * completePendingActivity throws, neither exit is logged.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.workflow.engine.ExecutionContext;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class CompleteActivity extends ExtensionMessage {
    
    private long processId;
    private long activityId;
    private ProcessResult result;   
    public static PDLogger ajc$interField$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$__TRC;
    /**
     * Describes execution of execute; built once here and shared by every entry and exit trace.
     */
    private static final JoinPoint.StaticPart ajc$tjp_0;
    
    static {
        try {
            Factory factory = new Factory("CompleteActivity.java",
                    Class.forName("com.ibm.itim.workflowextensions.CompleteActivity"));
            ajc$tjp_0 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-execute-com.ibm.itim.workflowextensions.CompleteActivity----void-"), 37);
            // Any failure here is rethrown unchanged, so loading CompleteActivity fails instead of
            // leaving the join point unset.
            CompleteActivityEntryExit.ajc$interFieldInit$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$com_ibm_itim_workflowextensions_CompleteActivity$__TRC();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    public CompleteActivity(long processId, long activityId, ProcessResult result) {
      
        super();
        this.processId = processId;
        this.activityId = activityId;      
        this.result = result;      
    }
   
  
    public void execute() {      
        // Entry/exit tracing woven in by the logging aspects
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
        ExtensionMessageEntryExit.aspectOf()
                .before1(point);
        CompleteActivityEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$1$cd102c33(point);
        // Built fresh from the stored ids on each call; result is passed on exactly as the
        // constructor received it.
        ExecutionContext ctx = new ExecutionContext(processId, activityId);
     
        ctx.completePendingActivity(result);               
        // Exit traces run innermost first, the reverse of the entry order above.
        if (CompleteActivityEntryExit.ajc$if_1799()) {
            CompleteActivityEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$11$96b80ff(ajc$tjp_0);
        }
        if (ExtensionMessageEntryExit.ajc$if_1899()) {
            ExtensionMessageEntryExit.aspectOf()
                    .afterReturning11(ajc$tjp_0);
        }
    }
    
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        
        // With processId 12 and activityId 34 this yields Complete activity [12.34].
        sb.append("Complete activity ["); //$NON-NLS-1$
        sb.append(processId);
        sb.append(".");
        sb.append(activityId);
        sb.append("]."); //$NON-NLS-1$
        
        return sb.toString();
    }
    
    // Rethrows any throwable unchanged, without wrapping checked exceptions
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so checked throwables escape without a throws clause;
        // the RuntimeException return type only lets the caller write throw, and nothing is ever
        // returned.
        throw (T) thrown;
    }
}
