package com.ibm.itim.fesiextensions.wrapper;

import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * This class is the top level object wrapper class which holds a Java Object and
 * its infrastructure can be used to wrap and do some operations on some Object.
 */
public class ObjectWrapper {

	/**
	 * Holds the Java Object for this particular instance of the class. 
	 */
    private Object javaObject = null;

    /** Trace logger introduced and set by the entry/exit aspect. */
    public static PDLogger ajc$interField$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$__TRC;

    /**
     * Static part of the getJavaObject join point. It is built once in the static block and reused
     * on every call.
     */
    private static final JoinPoint.StaticPart ajc$tjp_0;

    private static final JoinPoint.StaticPart ajc$tjp_1;

    static {
        try {
            // Any failure in this block, including the class lookup, is rethrown unchecked, so
            // class initialization fails rather than completing partly.
            Factory factory = new Factory("ObjectWrapper.java",
                    Class.forName("com.ibm.itim.fesiextensions.wrapper.ObjectWrapper"));
            ajc$tjp_0 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-getJavaObject-com.ibm.itim.fesiextensions.wrapper.ObjectWrapper----java.lang.Object-"),
                    59);
            ajc$tjp_1 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-setJavaObject-com.ibm.itim.fesiextensions.wrapper.ObjectWrapper-java.lang.Object:-javaObject:--void-"),
                    68);
            // The trace logger is set last. The before-advice dereferences it, so it must be set
            // before any wrapper method runs.
            ObjectWrapperEntryExit.ajc$interFieldInit$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_ObjectWrapper$__TRC();
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }
                        
    /** Used to retrieve the object inside an instance of the wrapper class. 
     * @return Object */
    public Object getJavaObject() {
        // The before-advice runs ahead of the read. It refreshes the loggable flag that the guard
        // below checks.
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
        ObjectWrapperEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$1$cd102c33(point);
        Object result = javaObject;
        // The exit trace is written only if the before-advice found DEBUG_MAX enabled.
        if (ObjectWrapperEntryExit.ajc$if_3080()) {
            ObjectWrapperEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$2$c29bdfb4(result,
                    ajc$tjp_0);
        }
        return result;
    }

    /** Used to insert a object inside the wrapper 'container' class.
     *
     */
    public void setJavaObject(final Object javaObjectToSet) {
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, javaObjectToSet);
        ObjectWrapperEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$1$cd102c33(point);
        this.javaObject = javaObjectToSet;
        if (ObjectWrapperEntryExit.ajc$if_3089()) {
            ObjectWrapperEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$11$96b80ff(ajc$tjp_1);
        }
    }

    /** Used to create an empty instance of this class. */
    public ObjectWrapper() {
        javaObject = null;
    }

    /** Used to create an instance of this class with data inside it */
    public ObjectWrapper(Object javaObject) {
        // The field is set after the no-arg constructor runs, so the given value is kept, null
        // included.
        this();
        this.javaObject = javaObject;
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the throwable escapes unchanged. The
        // RuntimeException return type only lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
    
}
