/*
 * Exposes a workflow Participant to scripts by copying its type, name and implementation into
 * public fields when constructed. Each public constructor passes the participant to the superclass
 * and then calls initialize, which runs with entry and exit tracing through
 * ParticipantWrapperEntryExit. The static initializer builds the join point description for
 * initialize and installs the trace logger before any instance is made.
 */
package com.ibm.itim.workflow.fesiextensions.wrapper;

import com.ibm.itim.workflow.definition.Participant;
import com.ibm.itim.workflow.engine.WorkflowScriptingRuntimeContext;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ParticipantWrapper extends WorkflowObjectWrapper {

    /**
     * Calls no initialize, so all three fields stay null.
     */
    private ParticipantWrapper() {
    }

    /**
     * Remains null when the wrapped object is null.
     */
    public String type = null;

    public String name = null;

    public String implementation = null;

    public static PDLogger ajc$interField$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$__TRC;

    /**
     * Built once in the static initializer and reused for every initialize call.
     */
    private static final JoinPoint.StaticPart ajc$tjp_0;

    /**
     * initialize runs only after the super call, so getJavaObject can see the participant.
     */
    public ParticipantWrapper(Participant p) {
        super(p);
        initialize();
    }

    public ParticipantWrapper(Participant p, WorkflowScriptingRuntimeContext ctx) {
        super(p, ctx);
        initialize();
    }

    /**
     * Copies the participant's type, name and implementation into public
     * fields so that they are visible to scripts.
     */
    private void initialize() {
        // The same wrapper is passed as both the executing object and the target.
        JoinPoint thisJoinPoint = Factory.makeJP(ajc$tjp_0, this, this);
        ParticipantWrapperEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$1$cd102c33(thisJoinPoint);
        Participant p = (Participant) getJavaObject();
        if (p != null) {
            this.type = p.getType();
            this.name = p.getName();
            this.implementation = p.getImplementation();
        }
        // The exit is traced only when the guard reports that the entry was traced.
        if (ParticipantWrapperEntryExit.ajc$if_499()) {
            ParticipantWrapperEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$11$96b80ff(ajc$tjp_0);
        }
    }

    static  {
        try {
            Factory factory = new Factory("ParticipantWrapper.java",
                    Class.forName("com.ibm.itim.workflow.fesiextensions.wrapper.ParticipantWrapper"));
            ajc$tjp_0 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2-initialize-com.ibm.itim.workflow.fesiextensions.wrapper.ParticipantWrapper----void-"),
                    74);
            // Installs the trace logger only after the join point is built, ahead of any
            // construction.
            ParticipantWrapperEntryExit.ajc$interFieldInit$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_ParticipantWrapper$__TRC();
        } catch (Throwable throwable) {
            // Lets checked exceptions such as ClassNotFoundException leave the static block; the
            // JVM reports any non-Error thrown here as ExceptionInInitializerError.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The cast to T is erased, so it performs no check, and the compiler does not require T to
        // be declared.
        throw (T) throwable;
    }

}
