/*
 * Traces entry to and normal return from methods at the DEBUG_MAX level, writing to a PDLogger
 * kept in a static field on LDAPObject. A single shared instance of this aspect is created by the
 * static initializer, and the field-init method installs the logger that every advice reads back
 * through the get dispatch. The before advice checks loggability once per call and caches the
 * answer in a static flag. The ajc$if methods return that flag so that exit tracing follows the
 * decision made at entry. The afterReturning methods, one per return type plus one for void, write
 * the exit record.
 */
package com.ibm.itim.dataservices.ldap;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class LDAPObjectEntryExit
{

    /**
     * Sets the flag to false and creates the singleton. Any failure is kept rather than thrown, so
     * class loading still succeeds and aspectOf can later report the failure as the cause.
     */
    static
    {
        try
        {
            isLoggable = false;
            postClinit();
        }
        catch(Throwable exc)
        {
            __initFailureCause = exc;
        }
    }

    /**
     * Resolves LDAPObject by name only on the first call and caches the Class in ldapObjectClass.
     * It then obtains the trace logger for that class and installs it as LDAPObject's shared
     * logger field.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$com_ibm_itim_dataservices_ldap_LDAPObject$__TRC()
    {
        // The LDAPObject class is resolved once and cached
        Class type = ldapObjectClass;
        if(type == null)
        {
            try
            {
                type = Class.forName("com.ibm.itim.dataservices.ldap.LDAPObject");
            }
            catch(ClassNotFoundException e)
            {
                // Converting the checked exception to an Error lets this method declare no checked
                // exception.
                throw new NoClassDefFoundError(e.getMessage());
            }
            ldapObjectClass = type;
        }
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$com_ibm_itim_dataservices_ldap_LDAPObject$__TRC(JLogUtil.getTraceLogger(type));
    }

    /**
     * Every advice reads the logger through here, so it sees whatever the set dispatch last
     * stored.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$com_ibm_itim_dataservices_ldap_LDAPObject$__TRC()
    {
        return LDAPObject.ajc$interField$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$com_ibm_itim_dataservices_ldap_LDAPObject$__TRC(PDLogger pdlogger)
    {
        LDAPObject.ajc$interField$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$__TRC = pdlogger;
    }

    /**
     * Runs before the traced method. It evaluates DEBUG_MAX once and stores the answer in the
     * static isLoggable so the ajc$if methods can reuse it. Only when that answer is true does it
     * record an entry with the declaring type name, the method name and the argument array.
     */
    public void ajc$before$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$1$cd102c33(JoinPoint joinpoint)
    {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$com_ibm_itim_dataservices_ldap_LDAPObject$__TRC().isLoggable(Level.DEBUG_MAX);
        if(isLoggable)
        {
            Signature signature = joinpoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$com_ibm_itim_dataservices_ldap_LDAPObject$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), joinpoint.getArgs());
        }
    }

    /**
     * Records an exit that carries an object return value. Unlike the before advice, it does not
     * check the level itself and writes whenever it is called. The methods that follow differ only
     * in the primitive type of the value passed to the matching exit overload.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$2$c29bdfb4(Object obj, JoinPoint.StaticPart staticpart)
    {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$com_ibm_itim_dataservices_ldap_LDAPObject$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), obj);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$3$8e3a0ceb(boolean flag, JoinPoint.StaticPart staticpart)
    {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$com_ibm_itim_dataservices_ldap_LDAPObject$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), flag);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$4$d4b5197d(char c, JoinPoint.StaticPart staticpart)
    {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$com_ibm_itim_dataservices_ldap_LDAPObject$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), c);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$5$72ba8b62(double d, JoinPoint.StaticPart staticpart)
    {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$com_ibm_itim_dataservices_ldap_LDAPObject$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), d);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$6$541d1137(float f, JoinPoint.StaticPart staticpart)
    {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$com_ibm_itim_dataservices_ldap_LDAPObject$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), f);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$7$7da11117(long l, JoinPoint.StaticPart staticpart)
    {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$com_ibm_itim_dataservices_ldap_LDAPObject$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), l);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$8$17eb3104(int i, JoinPoint.StaticPart staticpart)
    {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$com_ibm_itim_dataservices_ldap_LDAPObject$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), i);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$9$f5841317(short value, JoinPoint.StaticPart staticpart)
    {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$com_ibm_itim_dataservices_ldap_LDAPObject$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), value);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$10$e3c940b(byte value, JoinPoint.StaticPart staticpart)
    {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$com_ibm_itim_dataservices_ldap_LDAPObject$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), value);
    }

    /**
     * The void variant records an exit with no return value.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$11$96b80ff(JoinPoint.StaticPart staticpart)
    {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit$com_ibm_itim_dataservices_ldap_LDAPObject$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

    /**
     * Each of these returns the flag last stored by the before advice, so an exit can be traced
     * only when the entry was found loggable. They all read the one static flag, so the answer
     * reflects the most recent entry check.
     */
    public static final boolean ajc$if_1710()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1711()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1712()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1713()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1714()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1715()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1716()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1717()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1718()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1719()
    {
        return isLoggable;
    }

    public LDAPObjectEntryExit()
    {
    }

    /**
     * Returns the single instance. If the static initializer failed to create it, this throws
     * NoAspectBoundException carrying the failure that the initializer saved.
     */
    public static LDAPObjectEntryExit aspectOf()
    {
        if(ajc$perSingletonInstance == null)
        {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_ldap_LDAPObjectEntryExit", __initFailureCause);
        } else
        {
            return ajc$perSingletonInstance;
        }
    }

    /**
     * True exactly when the static initializer managed to create the singleton.
     */
    public static boolean hasAspect()
    {
        if(ajc$perSingletonInstance != null)
        {
            return true;
        } else
        {
            return false;
        }
    }

    private static void postClinit()
    {
        ajc$perSingletonInstance = new LDAPObjectEntryExit();
    }

    /**
     * Stays null unless the static initialization block caught a throwable.
     */
    private static Throwable __initFailureCause;
    public static LDAPObjectEntryExit ajc$perSingletonInstance;
    /**
     * Starts false; it is written by the before advice and read by every ajc$if method.
     */
    private static boolean isLoggable;
    /**
     * Caches the resolved LDAPObject class; it is null until the field-init method first runs.
     */
    static Class ldapObjectClass;

}
