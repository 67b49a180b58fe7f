/*
 * Traces entry to and exit from JSListObjectFactory methods at Level.DEBUG_MAX, using a trace
 * logger kept in a static field of JSListObjectFactory that this class fills in and reads back. A
 * single instance is created when the class is initialized and is returned by aspectOf. The before
 * method checks once whether the logger is enabled, logs the call's arguments, and keeps the
 * answer in a static flag. The ajc$if guards report that flag, and the afterReturning overloads
 * log the return value. The callers in the shown code check a guard before calling an
 * afterReturning method.
 */
package com.ibm.itim.fesiextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry and exit trace advice for {@link JSListObjectFactory}, logged at
 * {@link Level#DEBUG_MAX} through the trace logger held by that class.
 */
public class JSListObjectFactoryEntryExit 
{
    /**
     * Written by every entry advice and read by every guard; being static, it is one value shared
     * by all calls and threads, holding whatever the most recent entry advice found.
     */
    private static boolean isLoggable; 
    /**
     * Keeps whatever the static initializer caught, so that aspectOf can attach it as the cause
     * when no instance exists.
     */
    private static Throwable initFailureCause;
    /**
     * Set only by postClinit during class initialization; it stays null if that step threw, which
     * is the case aspectOf and hasAspect test for.
     */
    public static JSListObjectFactoryEntryExit ajc$perSingletonInstance;
 
    /**
     * Looks up the trace logger for JSListObjectFactory and stores it in that class.
     */
    public static void ajc$interFieldInit$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$com_ibm_itim_fesiextensions_JSListObjectFactory$__TRC() {
       // Uses the cached Class when a previous call has already resolved it, so the name lookup
       // runs at most once in the normal case.
       Class<?> javaLangClass = targetClass;
       if (javaLangClass == null) {
           try {
               // ClassNotFoundException is checked, so it is turned into the unchecked
               // NoClassDefFoundError, keeping the method free of a throws clause.
               javaLangClass = Class.forName("com.ibm.itim.fesiextensions.JSListObjectFactory");
           } catch (ClassNotFoundException e) {
               throw new NoClassDefFoundError(e.getMessage());
           }
           // Caches the resolved class in targetClass for any later call.
           targetClass = javaLangClass;
       }
       // Builds the trace logger for the resolved class and stores it in JSListObjectFactory
       // through the setter. Every advice method reads the logger back through the getter, so this
       // must run before any advice.
       ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$com_ibm_itim_fesiextensions_JSListObjectFactory$__TRC(JLogUtil.getTraceLogger(javaLangClass));
    }

    /**
     * Returns the trace logger held by JSListObjectFactory.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$com_ibm_itim_fesiextensions_JSListObjectFactory$__TRC() {
        return JSListObjectFactory.ajc$interField$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$__TRC;
    }
    
    /**
     * Sets the trace logger held by JSListObjectFactory.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$com_ibm_itim_fesiextensions_JSListObjectFactory$__TRC(PDLogger log) {
        JSListObjectFactory.ajc$interField$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$__TRC = log; 
    }

    /**
     * Cached class of the traced type.
     */
    static Class<?> targetClass;

    /**
     * Logs entry to the advised method with its arguments and remembers whether
     * tracing is enabled for the matching exit advice.
     */
    public void ajc$before$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$1$cd102c33(JoinPoint thisJoinPoint) { 
        // The enabled check runs once here, and its result is kept for the guards. The exit
        // logging therefore follows the decision made at entry rather than testing the logger
        // again.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$com_ibm_itim_fesiextensions_JSListObjectFactory$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable)
        {
            Signature signature = thisJoinPoint.getSignature();
            Level l1 = Level.DEBUG_MAX;
            // Logs the declaring type's name, the method name and the argument array, all taken
            // from the join point.
            ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$com_ibm_itim_fesiextensions_JSListObjectFactory$__TRC().entry(l1 ,signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
        }
        
    }   
    
    /**
     * This advice method handles return advice that returns a java.lang.Object.
     */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$2$c29bdfb4(Object returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) { 
        // Only the static part is needed because exit logging uses just the signature and the
        // returned value, not the target or the arguments. This method does not test isLoggable
        // itself; the caller is expected to check a guard first.
        Signature signature = thisJoinPointStaticPart.getSignature();
        Level l2 = Level.DEBUG_MAX;
        // Passes the returned object unchanged, so a null return value is logged as null.
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$com_ibm_itim_fesiextensions_JSListObjectFactory$__TRC().exit(l2, signature.getDeclaringType().getName(), signature.getName(), returnValue);
}

    /**
     * This advice method handles return advice that returns a boolean.
     */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$3$8e3a0ceb(boolean returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) { 
        Signature signature = thisJoinPointStaticPart.getSignature();
        Level l3 = Level.DEBUG_MAX;
        // Same as the object overload, except that the value keeps its primitive boolean type when
        // passed to exit.
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$com_ibm_itim_fesiextensions_JSListObjectFactory$__TRC().exit(l3, signature.getDeclaringType().getName(), signature.getName(), returnValue);
}

    /**
     * This advice method handles return advice that returns a char.
     */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$4$d4b5197d(char returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) { 
        Signature signature = thisJoinPointStaticPart.getSignature();
        Level l4 = Level.DEBUG_MAX;
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$com_ibm_itim_fesiextensions_JSListObjectFactory$__TRC().exit(l4,signature.getDeclaringType().getName(), signature.getName(), returnValue);
}

    /**
     * This advice method handles return advice that returns a double.
     */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$5$72ba8b62(double returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) { 
        Signature signature = thisJoinPointStaticPart.getSignature();
        Level l5 = Level.DEBUG_MAX;
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$com_ibm_itim_fesiextensions_JSListObjectFactory$__TRC().exit(l5, signature.getDeclaringType().getName(), signature.getName(), returnValue);
}

    /**
     * This advice method handles return advice that returns a float.
     */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$6$541d1137(float returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) { 
        Signature signature = thisJoinPointStaticPart.getSignature();
        Level l6 = Level.DEBUG_MAX;
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$com_ibm_itim_fesiextensions_JSListObjectFactory$__TRC().exit(l6, signature.getDeclaringType().getName(), signature.getName(), returnValue);
}

    /**
     * This advice method handles return advice that returns a long.
     */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$7$7da11117(long returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) { 
        Signature signature = thisJoinPointStaticPart.getSignature();
        Level l7 = Level.DEBUG_MAX;
        // The long overload follows the same pattern; each primitive overload differs only in the
        // declared type of returnValue.
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$com_ibm_itim_fesiextensions_JSListObjectFactory$__TRC().exit(l7, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    
    /**
     * This advice method handles return advice that returns a int.
     */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$8$17eb3104(int returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) { 
        Signature signature = thisJoinPointStaticPart.getSignature();
        Level l8 = Level.DEBUG_MAX;
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$com_ibm_itim_fesiextensions_JSListObjectFactory$__TRC().exit(l8, signature.getDeclaringType().getName(), signature.getName(), returnValue);
}

    /**
     * This advice method handles return advice that returns a short.
     */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$9$f5841317(short returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) { 
        Signature signature = thisJoinPointStaticPart.getSignature();
        Level l9 = Level.DEBUG_MAX;
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$com_ibm_itim_fesiextensions_JSListObjectFactory$__TRC().exit(l9, signature.getDeclaringType().getName(), signature.getName(), returnValue);
}

    /**
     * This advice method handles return advice that returns a byte.
     */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$10$e3c940b(byte returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) { 
        Signature signature = thisJoinPointStaticPart.getSignature();
        Level l10= Level.DEBUG_MAX;
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$com_ibm_itim_fesiextensions_JSListObjectFactory$__TRC().exit(l10, signature.getDeclaringType().getName(), signature.getName(), returnValue);
}

    /**
     * This advice method handles return advice that returns a void.
     */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) { 
        Signature signature = thisJoinPointStaticPart.getSignature();
        Level l11 = Level.DEBUG_MAX;
        // A void method has no value to log, so this calls the exit form that takes only level,
        // class name and method name.
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit$com_ibm_itim_fesiextensions_JSListObjectFactory$__TRC().exit(l11,signature.getDeclaringType().getName(), signature.getName());
}

    /*
     * Guards for the exit advice: each reports whether the last entry advice
     * found tracing enabled.
     */
    
    public static final boolean ajc$if_3150() {
        // Each of these guards returns the same shared flag; which guard guards which advice is
        // decided by the callers.
        return isLoggable;
    }
    
    public static final boolean ajc$if_3151() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_3152() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_3153() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_3154() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_3155() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_3156() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_3157() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_3158() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_3159() {
        return isLoggable;
    }
    
    static {
           try {
               // The flag starts false before the instance is created, so a guard read at that
               // point reports tracing as off.
               isLoggable = false;
               // Creating the singleton is the only step that can fail here, and it runs inside
               // the try block.
               postClinit();
           } catch (Throwable t) {
               // Catching every Throwable lets class initialization finish even when instance
               // creation fails. The failure then shows up later when aspectOf is called.
               initFailureCause = t;
           } 
    }
    
    public static JSListObjectFactoryEntryExit aspectOf() { 
        // No instance means the static initializer failed; the recorded cause is passed on so the
        // original error is not lost.
        if (ajc$perSingletonInstance == null) { 
           throw new NoAspectBoundException("com_ibm_itim_fesiextensions_JSListObjectFactoryEntryExit", initFailureCause);
        }
        return ajc$perSingletonInstance; 
    } 
    
    public static boolean hasAspect() { 
        // Unlike aspectOf, this reports a failed initialization as false instead of throwing.
        if (ajc$perSingletonInstance != null) { 
           return true; 
        }    
        return false; 
    } 

    private static void postClinit() {
        ajc$perSingletonInstance = new JSListObjectFactoryEntryExit();
    }      

}
