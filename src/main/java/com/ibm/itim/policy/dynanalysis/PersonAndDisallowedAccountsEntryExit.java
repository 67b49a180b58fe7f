/*
 * Traces entry to and exit from PersonAndDisallowedAccounts methods at DEBUG_MAX through one
 * shared instance that aspectOf returns. The static initializer creates that instance, and any
 * failure is kept as the cause for aspectOf to report. The trace logger lives in a static field of
 * PersonAndDisallowedAccounts: the interFieldInit method installs it and the get and set dispatch
 * methods read and write it. The before method checks the logger level, stores the answer in the
 * shared isLoggable flag and logs the entry. The ajc$if_ methods expose that flag so exit tracing
 * can be skipped when entry tracing was off.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.NoAspectBoundException;

public class PersonAndDisallowedAccountsEntryExit {
       /**
        * A single flag shared by every call and thread, overwritten by each before call, so it
        * holds the level check from the most recent entry.
        */
       private static boolean isLoggable = false;
     static {
       // Any Throwable from creating the instance is caught, so loading this class does not fail;
       // aspectOf reports the stored cause later instead.
       try {
          isLoggable = false;
          ajc$postClinit();
       } catch (Throwable e) {
          PersonAndDisallowedAccountsEntryExit.initFailureCause = e;
       }
    }    
		/**
		 * Assigned only when creating the singleton threw. It stays null on success, and aspectOf
		 * then passes null as the cause.
		 */
		private static Throwable initFailureCause;

    /**
     * Set once by ajc$postClinit during class initialization, and stays null if that step failed.
     */
    public static PersonAndDisallowedAccountsEntryExit ajc$perSingletonInstance;

    /**
     * Throws NoAspectBoundException instead of returning null, so a failed initialization shows at
     * the first traced call together with its cause.
     */
    public static PersonAndDisallowedAccountsEntryExit aspectOf() {
       if (ajc$perSingletonInstance == null) {
         throw new NoAspectBoundException("com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit", initFailureCause);
       }
       return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
       if (ajc$perSingletonInstance != null) return true;
       else return false;
    }

    private static void ajc$postClinit() {
      ajc$perSingletonInstance = new PersonAndDisallowedAccountsEntryExit();
    }

   /**
    * Caches the looked-up PersonAndDisallowedAccounts class so repeated initialization skips the
    * Class.forName call.
    */
   static Class personDisallowedClass;

   /**
    * Resolves the traced class by name on first use, caches it, gets its trace logger from
    * JLogUtil and stores that logger in the traced class's static field. It must run before any
    * advice, because every before and exit method reads that field and would fail on null. A
    * missing class is rethrown as NoClassDefFoundError, an unchecked Error, so callers need no
    * checked handling.
    */
   public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccounts$__TRC() {
        Class loggerClass = personDisallowedClass;
    if (loggerClass == null) {
       String s = "com.ibm.itim.policy.dynanalysis.PersonAndDisallowedAccounts";
       try {
         loggerClass = Class.forName(s);
       } catch (ClassNotFoundException ex) {
         throw new NoClassDefFoundError(ex.getMessage());
       }
       personDisallowedClass = loggerClass;
    }
    ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccounts$__TRC(JLogUtil.getTraceLogger(loggerClass));
    }

    /**
     * Reads the logger from the traced class's static field on every call, so a logger replaced
     * through the set dispatch takes effect at once.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccounts$__TRC() {
        return com.ibm.itim.policy.dynanalysis.PersonAndDisallowedAccounts.ajc$interField$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccounts$__TRC(PDLogger logger) {
        com.ibm.itim.policy.dynanalysis.PersonAndDisallowedAccounts.ajc$interField$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$__TRC = logger;
    }

    /**
     * Asks the logger on each call whether DEBUG_MAX is enabled, so a level change at runtime is
     * picked up on the next traced entry. The entry record holds the declaring class name, the
     * method name and the argument array from the join point.
     */
    public void ajc$before$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$1$cd102c33(org.aspectj.lang.JoinPoint thisJoinPoint) {
      isLoggable = (ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccounts$__TRC().isLoggable(Level.DEBUG_MAX));
      if (isLoggable) {
          org.aspectj.lang.Signature s = thisJoinPoint.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccounts$__TRC().entry(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), thisJoinPoint.getArgs());
      }
    }

    /**
     * Exit trace for methods that return an object. It logs the class and method names from the
     * static join point together with the returned value, and it does not check isLoggable itself.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$2$c29bdfb4(Object obj, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
          org.aspectj.lang.Signature s = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccounts$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), obj);
    }

    /**
     * This and the overloads below differ only in the primitive type of the returned value that
     * they pass to the logger's exit call. Each has one overload for boolean, char, double, float,
     * long, int, short and byte.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$3$8e3a0ceb(boolean b, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
          org.aspectj.lang.Signature s = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccounts$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), b);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$4$d4b5197d(char c, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
          org.aspectj.lang.Signature s = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccounts$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), c);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$5$72ba8b62(double d, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
          org.aspectj.lang.Signature s = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccounts$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), d);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$6$541d1137(float f, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
          org.aspectj.lang.Signature s = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccounts$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), f);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$7$7da11117(long l, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
          org.aspectj.lang.Signature s = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccounts$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), l);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$8$17eb3104(int i, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
          org.aspectj.lang.Signature s = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccounts$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), i);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$9$f5841317(short s, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
          // The parameter name s is already taken by the returned short, so the signature uses a
          // different local name here.
          org.aspectj.lang.Signature sign = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccounts$__TRC().exit(Level.DEBUG_MAX, sign.getDeclaringType().getName(), sign.getName(), s);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$10$e3c940b(byte b, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
          org.aspectj.lang.Signature s = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccounts$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), b);
    }

    /**
     * Exit trace for void methods, which logs only the class and method names.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$11$96b80ff(org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
          org.aspectj.lang.Signature s = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndDisallowedAccounts$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName());
    }

        /**
         * All ten ajc$if_ methods, 2870 to 2879, return the same shared flag, so every exit guard
         * follows the level check made by the latest before call.
         */
        public static final boolean ajc$if_2870() {
        return isLoggable;
        }

        public static final boolean ajc$if_2871() {
        return isLoggable;
        }

        public static final boolean ajc$if_2872() {
        return isLoggable;
        }

        public static final boolean ajc$if_2873() {
        return isLoggable;
        }

        public static final boolean ajc$if_2874() {
        return isLoggable;
        }

        public static final boolean ajc$if_2875() {
        return isLoggable;
        }

        public static final boolean ajc$if_2876() {
        return isLoggable;
        }

        public static final boolean ajc$if_2877() {
        return isLoggable;
        }

        public static final boolean ajc$if_2878() {
        return isLoggable;
        }

        public static final boolean ajc$if_2879() {
        return isLoggable;
        }

}
