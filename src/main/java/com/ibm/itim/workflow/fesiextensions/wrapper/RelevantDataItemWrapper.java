/*
 * Exposes a workflow relevant-data item to scripts as a value that can be read and written. get
 * looks up the item's id in the WorkflowScriptingRuntimeContext and converts a non-null value with
 * DataMapper.javaToScriptWrapper. set converts a script value with DataMapper.scriptToJava and
 * stores it under the same id. Both need the wrapped item and the runtime context; if either is
 * null, they only log at DEBUG_MIN. Each method reports its entry and exit to
 * RelevantDataItemWrapperEntryExit, using join point descriptors that the static initializer
 * builds together with CLASS_NAME and the trace logger.
 */
package com.ibm.itim.workflow.fesiextensions.wrapper;

import com.ibm.itim.fesiextensions.DataMapper;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.itim.workflow.engine.WorkflowScriptingRuntimeContext;
import com.ibm.itim.workflow.model.RelevantDataItem;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class RelevantDataItemWrapper extends WorkflowObjectWrapper {
    /**
     * Used as the source class in every trace message this class writes.
     */
    private static final String CLASS_NAME;
    private static final PDLogger traceLogger;

    /**
     * Caches this class's Class object; the static initializer fills it through class$.
     */
    static Class relevantDataItemWrapperClass;

    /**
     * The logger slot that RelevantDataItemWrapperEntryExit fills through its init method and uses
     * for entry and exit tracing.
     */
    public static PDLogger ajc$interField$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$__TRC;

    /**
     * Static descriptors for get, set and class$, in that order. They are created once in the
     * static initializer and reused on every call.
     */
    private static final JoinPoint.StaticPart ajc$tjp_0;
    private static final JoinPoint.StaticPart ajc$tjp_1;
    private static final JoinPoint.StaticPart ajc$tjp_2;

    public Object get() {
        // A full join point is built on each call because the entry method reads the arguments
        // from it; the exit method needs only the static part.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this);
        RelevantDataItemWrapperEntryExit.aspectOf().ajc$before$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$1$cd102c33(joinPoint);
        Object result = null;
        RelevantDataItem relevantDataItem = (RelevantDataItem)this.getJavaObject();
        if(relevantDataItem != null) {
            WorkflowScriptingRuntimeContext runtimeContext = this.getWorkflowScriptingRuntimeContext();
            if(runtimeContext != null) {
                String id = relevantDataItem.getId();
                // The item supplies only the key; the value itself is read from the runtime
                // context.
                Object dataValue = runtimeContext.getDataValue(id);
                if(dataValue != null) {
                    if(traceLogger.isLoggable(Level.DEBUG_MAX)) {
                        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "get", "Value object is " + dataValue.getClass().getName());
                    }

                    DataMapper dataMapper = new DataMapper();
                    // This branch runs only for a non-null value, so a missing value leaves result
                    // null and get returns null.
                    result = dataMapper.javaToScriptWrapper(dataValue);
                    if(traceLogger.isLoggable(Level.DEBUG_MAX)) {
                        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "get", "Converted Script Wrapper Value object is " + dataValue.getClass().getName());
                    }
                } else if(traceLogger.isLoggable(Level.DEBUG_MIN)) {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "get", "Relevant data " + id + " has NULL value");
                }
            } else if(traceLogger.isLoggable(Level.DEBUG_MIN)) {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "get", "Invalid object -- WorkflowScriptingRuntimeContext object is not set");
            }
        } else if(traceLogger.isLoggable(Level.DEBUG_MIN)) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "get", "Invalid object -- RelevantData object is not set");
        }

        // The value is held in its own variable before the exit trace, so the caller gets the same
        // object that was logged.
        Object returnValue = result;
        // Exit tracing runs only when the latest entry check found DEBUG_MAX enabled.
        if(RelevantDataItemWrapperEntryExit.ajc$if_480()) {
            RelevantDataItemWrapperEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$2$c29bdfb4(result, ajc$tjp_0);
        }

        return returnValue;
    }

    public void set(Object value) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, value);
        RelevantDataItemWrapperEntryExit.aspectOf().ajc$before$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$1$cd102c33(joinPoint);
        RelevantDataItem relevantDataItem = (RelevantDataItem)this.getJavaObject();
        if(relevantDataItem != null) {
            WorkflowScriptingRuntimeContext runtimeContext = this.getWorkflowScriptingRuntimeContext();
            if(runtimeContext != null) {
                String id = relevantDataItem.getId();
                // A null value skips conversion but still reaches setDataValue below.
                if(value != null) {
                    try {
                        DataMapper dataMapper = new DataMapper();
                        value = dataMapper.scriptToJava(value);
                        if(traceLogger.isLoggable(Level.DEBUG_MAX)) {
                            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "set", "converted object type is " + value.getClass().getName());
                        }
                    } catch (ScriptEvaluatorException e) {
                        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "set", e);
                    }
                } else if(traceLogger.isLoggable(Level.DEBUG_MIN)) {
                    traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "set", "Input value is NULL");
                }

                runtimeContext.setDataValue(id, value);
            } else if(traceLogger.isLoggable(Level.DEBUG_MIN)) {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "set", "Invalid object -- WorkflowScriptingRuntimeContext object is not set");
            }
        } else if(traceLogger.isLoggable(Level.DEBUG_MIN)) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "set", "Invalid object -- RelevantData object is not set");
        }

        // The void exit method takes only the static part, so no value is logged for set.
        if(RelevantDataItemWrapperEntryExit.ajc$if_489()) {
            RelevantDataItemWrapperEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$11$96b80ff(ajc$tjp_1);
        }
    }

    public RelevantDataItemWrapper(RelevantDataItem relevantDataItem) {
        super(relevantDataItem);
    }

    public RelevantDataItemWrapper(RelevantDataItem relevantDataItem, WorkflowScriptingRuntimeContext runtimeContext) {
        super(relevantDataItem, runtimeContext);
    }

    private RelevantDataItemWrapper() {
    }

    /**
     * Loads a class by name with entry and exit tracing and turns ClassNotFoundException into
     * NoClassDefFoundError. The static initializer uses it to resolve this class.
     */
    static Class class$(String className) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, null, null, className);
        RelevantDataItemWrapperEntryExit.aspectOf().ajc$before$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$1$cd102c33(joinPoint);
        Class loadedClass;
        try {
            loadedClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

        if(RelevantDataItemWrapperEntryExit.ajc$if_480()) {
            RelevantDataItemWrapperEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$2$c29bdfb4(loadedClass, ajc$tjp_2);
        }

        return loadedClass;
    }

    // Rethrows any throwable unchanged, without wrapping checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable leave without being declared. The
        // RuntimeException return type is never produced; it only allows callers to write throw
        // rethrow(...).
        throw (T) thrown;
    }

    static {
        try {
            // class$ builds its join point from ajc$tjp_2 and calls the entry method, so all three
            // descriptors and the aspect's logger are set up before class$ is first used.
            Factory factory = new Factory("RelevantDataItemWrapper.java", Class.forName("com.ibm.itim.workflow.fesiextensions.wrapper.RelevantDataItemWrapper"));
            ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1-get-com.ibm.itim.workflow.fesiextensions.wrapper.RelevantDataItemWrapper----java.lang.Object-"), 67);
            ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1-set-com.ibm.itim.workflow.fesiextensions.wrapper.RelevantDataItemWrapper-java.lang.Object:-value:--void-"), 110);
            ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("8-class$-com.ibm.itim.workflow.fesiextensions.wrapper.RelevantDataItemWrapper-java.lang.String:-x0:--java.lang.Class-"), 34);
            RelevantDataItemWrapperEntryExit.ajc$interFieldInit$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_RelevantDataItemWrapper$__TRC();
            // Both lines go through the cached field, so class$ runs only for CLASS_NAME, and the
            // logger line reuses the cached Class.
            CLASS_NAME = (relevantDataItemWrapperClass == null?(relevantDataItemWrapperClass = class$("com.ibm.itim.workflow.fesiextensions.wrapper.RelevantDataItemWrapper")):relevantDataItemWrapperClass).getName();
            traceLogger = JLogUtil.getTraceLogger(relevantDataItemWrapperClass == null?(relevantDataItemWrapperClass = class$("com.ibm.itim.workflow.fesiextensions.wrapper.RelevantDataItemWrapper")):relevantDataItemWrapperClass);
        } catch (Throwable cause) {
            // Any failure, including checked ones from Class.forName, leaves the static
            // initializer as the same throwable rather than wrapped in another exception.
            throw rethrow(cause);
        }
    }
}
