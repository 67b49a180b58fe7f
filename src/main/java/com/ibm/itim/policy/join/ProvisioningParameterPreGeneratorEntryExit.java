/*
 * Writes DEBUG_MAX trace records on entry to, and normal exit from, public methods of
 * ProvisioningParameterPreGenerator classes. AspectJ weaves these advices into the matched
 * methods. The before advice checks the trace level once and saves it in a static flag. The
 * after-returning advices then read that flag, so they rely on the before advice having run first
 * for the same call. A method that ends by throwing gets an entry record but no exit record, since
 * after-returning advice runs only on a normal return.
 */
package com.ibm.itim.policy.join;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

/**
 * Trace and log method entry/exit
 * 
 */
@Aspect
public class ProvisioningParameterPreGeneratorEntryExit
{
    // trace logger of the advised class
    private static PDLogger __TRC = JLogUtil.getTraceLogger(ProvisioningParameterPreGenerator.class);

    /**
     * Shared by all advices and all calls. It holds the result of the most recent level check made
     * in before.
     */
    private static boolean isLoggable = false;  

    /**
     * The pointcut matches any public method of a class with this name in a package exactly three
     * segments below com.ibm.itim, such as com.ibm.itim.x.y.z.
     */
    @Before("execution(public * com.ibm.itim.*.*.*.ProvisioningParameterPreGenerator.*(..))")
    public void before(JoinPoint thisJoinPoint) {
        // The level is read again on every call, so a change to the logger's level takes effect at
        // the next advised method entry.
        isLoggable = __TRC.isLoggable(Level.DEBUG_MAX);  
        if (isLoggable) {
            Signature signature = thisJoinPoint.getSignature();  
            // The entry record carries the declaring class name, the method name and the actual
            // argument array of the call.
            __TRC.entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());  
        }        
    }
    
    /**
     * The Object binding is the broadest of the typed variants below. AspectJ boxes primitive
     * results for it and passes null for void methods.
     */
    @AfterReturning(pointcut="execution(public * com.ibm.itim.*.*.*.ProvisioningParameterPreGenerator.*(..))", returning="retval")
    public void afterReturningObject(Object retval, JoinPoint .StaticPart thisJoinPointStaticPart) {
        // The exit is logged only if the matching entry check found DEBUG_MAX enabled.
        if (isLoggable) {
            // The static part is enough here because only the signature is needed, not the call's
            // arguments.
            Signature signature = thisJoinPointStaticPart.getSignature();  
            __TRC.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);         
        }
    }
    /**
     * A typed binding such as this boolean one only runs for join points whose returned value fits
     * the declared parameter type.
     */
    @AfterReturning(pointcut="execution(public * com.ibm.itim.*.*.*.ProvisioningParameterPreGenerator.*(..))", returning="retval")
    public void afterReturningboolean(boolean retval, JoinPoint .StaticPart thisJoinPointStaticPart) {
        if (isLoggable) {
            Signature signature = thisJoinPointStaticPart.getSignature();  
            __TRC.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);         
        }
    }
    /**
     * The char variant follows the same pattern as the boolean one, with the binding type changed.
     */
    @AfterReturning(pointcut="execution(public * com.ibm.itim.*.*.*.ProvisioningParameterPreGenerator.*(..))", returning="retval")
    public void afterReturningchar(char retval, JoinPoint .StaticPart thisJoinPointStaticPart) {
        if (isLoggable) {
            Signature signature = thisJoinPointStaticPart.getSignature();  
            __TRC.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);         
        }
    }
    /**
     * The double variant follows the same pattern, with only the binding type changed.
     */
    @AfterReturning(pointcut="execution(public * com.ibm.itim.*.*.*.ProvisioningParameterPreGenerator.*(..))", returning="retval")
    public void afterReturningdouble(double retval, JoinPoint .StaticPart thisJoinPointStaticPart) {
        if (isLoggable) {
            Signature signature = thisJoinPointStaticPart.getSignature();  
            __TRC.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);         
        }
    }
    @AfterReturning(pointcut="execution(public * com.ibm.itim.*.*.*.ProvisioningParameterPreGenerator.*(..))", returning="retval")
    public void afterReturningfloat(float retval, JoinPoint .StaticPart thisJoinPointStaticPart) {
        if (isLoggable) {
            Signature signature = thisJoinPointStaticPart.getSignature();  
            __TRC.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);         
        }
    }
    @AfterReturning(pointcut="execution(public * com.ibm.itim.*.*.*.ProvisioningParameterPreGenerator.*(..))", returning="retval")
    public void afterReturninglong(long retval, JoinPoint .StaticPart thisJoinPointStaticPart) {
        if (isLoggable) {
            Signature signature = thisJoinPointStaticPart.getSignature();  
            __TRC.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);         
        }
    }
    @AfterReturning(pointcut="execution(public * com.ibm.itim.*.*.*.ProvisioningParameterPreGenerator.*(..))", returning="retval")
    public void afterReturningint(int retval, JoinPoint .StaticPart thisJoinPointStaticPart) {
        if (isLoggable) {
            Signature signature = thisJoinPointStaticPart.getSignature();  
            __TRC.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);         
        }
    }
    @AfterReturning(pointcut="execution(public * com.ibm.itim.*.*.*.ProvisioningParameterPreGenerator.*(..))", returning="retval")
    public void afterReturningshort(short retval, JoinPoint .StaticPart thisJoinPointStaticPart) {
        if (isLoggable) {
            Signature signature = thisJoinPointStaticPart.getSignature();  
            __TRC.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);         
        }
    }
    @AfterReturning(pointcut="execution(public * com.ibm.itim.*.*.*.ProvisioningParameterPreGenerator.*(..))", returning="retval")
    public void afterReturningbyte(byte retval, JoinPoint .StaticPart thisJoinPointStaticPart) {
        if (isLoggable) {
            Signature signature = thisJoinPointStaticPart.getSignature();  
            __TRC.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retval);         
        }
    }
    /**
     * With no returning clause, this advice runs on every normal return of a matched method,
     * whatever it returns.
     */
    @AfterReturning(pointcut="execution(public * com.ibm.itim.*.*.*.ProvisioningParameterPreGenerator.*(..))")
    public void afterReturningvoid(JoinPoint .StaticPart thisJoinPointStaticPart) {
        if (isLoggable) {
            Signature signature = thisJoinPointStaticPart.getSignature();  
            // This call uses the exit overload that takes no return value.
            __TRC.exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());         
        }
    }
}
