/*
 * Traces entry to and exit from methods of FlatHashedNamingAuthority at Level.DEBUG_MAX through a
 * single AspectJ aspect instance. The before advice checks whether the trace logger is enabled,
 * keeps that answer in the static isLoggable flag, and logs the declaring class, method name and
 * arguments. The after-returning advice logs the exit, with one variant for Object, one for each
 * primitive return type and one that logs no value. The logger is stored in a static field on
 * FlatHashedNamingAuthority and reached only through the get and set dispatch methods, which the
 * field initializer fills. The static block builds the singleton, and aspectOf reports any failure
 * from that step.
 */
package com.ibm.itim.dataservices.dit.itim;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class FlatHashedNamingAuthorityEntryExit
{
    /**
     * Resolves the traced class and caches it in traceClass, then stores a trace logger for it in
     * the field on FlatHashedNamingAuthority. Every advice method reads the logger through the
     * getter dispatch, so they all depend on this having run.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthority$__TRC() {
        Class c = traceClass;
        // A null cache means this is the first use; later calls reuse the Class object and skip
        // the reflective lookup.
        if (c == null)
        {
            try
            {
                c = Class.forName("com.ibm.itim.dataservices.dit.itim.FlatHashedNamingAuthority");
            }
            catch(ClassNotFoundException cnfe)
            {
                // Turns the checked ClassNotFoundException into an Error carrying only its
                // message, so this method needs no throws clause.
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            traceClass = c;
        }
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthority$__TRC(JLogUtil.getTraceLogger(c));
    }
    /**
     * Reads the logger from the static field kept on the traced class rather than on this aspect.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthority$__TRC() {
        return com.ibm.itim.dataservices.dit.itim.FlatHashedNamingAuthority.ajc$interField$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$__TRC;
    }
    /**
     * The only writer of that logger field in this class.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthority$__TRC(PDLogger __TRC) {
        com.ibm.itim.dataservices.dit.itim.FlatHashedNamingAuthority.ajc$interField$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$__TRC=__TRC;
    }

    /**
     * Runs on entry to an advised method, before its body.
     */
    public void ajc$before$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$1$cd102c33(JoinPoint thisJoinPoint)
    {
         {
            // The level check is stored in a static flag shared by every call and thread, so it
            // holds the answer from the most recent entry and is what the exit guards later read.
            isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthority$__TRC().isLoggable(Level.DEBUG_MAX);
             if(isLoggable)
            {
                // The full join point is needed here because the arguments are logged; the exit
                // advice gets by with the static part.
                Signature signature = thisJoinPoint.getSignature();
                // Logs the declaring class name, the method name and the argument array as passed
                // in.
                ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthority$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName() ,thisJoinPoint.getArgs());
            }
        }
    }

    /**
     * Exit advice for methods that return an object; re is the returned value and goes straight to
     * the logger's exit call next to the class and method names.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$2$c29bdfb4(Object re,JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthority$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),re);
    }

    /**
     * From here on, each variant differs only in the type of re, one per primitive return type, so
     * each value reaches the exit overload for that type.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$3$8e3a0ceb(boolean re,JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthority$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),re);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$4$d4b5197d(char re,JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthority$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),re);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$5$72ba8b62(double re,JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthority$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),re);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$6$541d1137(float re,JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthority$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),re);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$7$7da11117(long re,JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthority$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),re);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$8$17eb3104(int re,JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthority$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),re);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$9$f5841317(short re,JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthority$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),re);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$10$e3c940b(byte re,JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthority$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),re);
    }

    /**
     * Logs the exit with no value, for join points whose advice binds no return value.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit$com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthority$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

    // Pointcut guards: the exit advice only runs when tracing was enabled at entry.
    public static final boolean ajc$if_1750() {  return isLoggable; }

    /**
     * All ten guards return the same flag, so at any moment they all give the same answer.
     */
    public static final boolean ajc$if_1751() {  return isLoggable; }

    public static final boolean ajc$if_1752() {  return isLoggable; }

    public static final boolean ajc$if_1753() {  return isLoggable; }

    public static final boolean ajc$if_1754() {  return isLoggable; }

    public static final boolean ajc$if_1755() {  return isLoggable; }

    public static final boolean ajc$if_1756() {  return isLoggable; }

    public static final boolean ajc$if_1757() {  return isLoggable; }

    public static final boolean ajc$if_1758() {  return isLoggable; }

    public static final boolean ajc$if_1759() {  return isLoggable; }

    /**
     * False until the first entry check runs, so no exit advice logs before then.
     */
    private static boolean isLoggable;
    /**
     * Keeps any Throwable thrown during static setup so that aspectOf can attach it as the cause.
     */
    private static Throwable initFailureCause;
    /**
     * The one aspect instance; it stays null if ajc$postClinit threw.
     */
    public static FlatHashedNamingAuthorityEntryExit ajc$perSingletonInstance;
    /**
     * Package-visible cache for the traced class, filled on the first call to the field
     * initializer.
     */
    static Class traceClass;
    static
    {
        try
        {
            // Sets the flag before the instance exists, so tracing starts switched off.
            isLoggable = false;
            FlatHashedNamingAuthorityEntryExit.ajc$postClinit();
        }
        catch(Throwable t)
        {
            // Catching everything here lets the class finish loading; the failure shows up later
            // as a null instance in hasAspect and as the cause in aspectOf.
            initFailureCause = t;
        }
    }

    /**
     * Returns the singleton, or throws NoAspectBoundException naming this aspect with the stored
     * setup failure as its cause.
     */
    public static FlatHashedNamingAuthorityEntryExit aspectOf()
    {
        if(ajc$perSingletonInstance == null)
            throw new NoAspectBoundException("com_ibm_itim_dataservices_dit_itim_FlatHashedNamingAuthorityEntryExit", initFailureCause);
        else
            return ajc$perSingletonInstance;
    }

    /**
     * Checks the same null test as aspectOf but returns false instead of throwing.
     */
    public static boolean hasAspect()
    {
        if(ajc$perSingletonInstance == null)
            return false;
        else
            return true;
    }

    /**
     * Builds the singleton; the static block is its only caller, so it runs once per class load.
     */
    private static void ajc$postClinit()
    {
        ajc$perSingletonInstance = new FlatHashedNamingAuthorityEntryExit();
    }

}
