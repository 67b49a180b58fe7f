/*
 * Adds entry and exit trace logging to LdapFilterASTParser methods through AspectJ join points,
 * using a PDLogger kept in a static field of the parser class. Loading this class builds the
 * single instance, which aspectOf hands out or, if building it failed, throws with the kept cause.
 * The before method checks once per entry whether DEBUG_MAX tracing is on and stores the answer in
 * the static flag that the ajc$if methods return. The afterReturning methods write exit records,
 * one overload per primitive return type plus Object and void. The logger field must be filled by
 * the interFieldInit method before any advice runs, since the advice calls the logger without a
 * null check.
 */
package com.ibm.itim.dataservices.ldap.filter.parser;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * This aspect class provides logging of entry and exit trace information for the methods
 * of LdapFilterASTParser.
 */
public class LdapFilterASTParserEntryExit {

  // Whether trace logging was enabled at the last method entry.
  private static boolean inAspectOf;

  // Used to store an initialization failure, if any.
  private static Throwable initFailureCause;

  /**
   * The singleton instance, created during class initialization.
   */
  public static LdapFilterASTParserEntryExit ajc$perSingletonInstance;

  // Cached Class object of the parser class
  static Class parserClass;


  static {
    // Any Throwable from building the instance is caught so class loading still completes; the
    // instance then stays null and aspectOf reports the kept cause.
    try {
      // Tracing starts off, so every ajc$if method returns false until the first before call has
      // checked the logger level.
      inAspectOf = false;
      postClinit();
    } catch (Throwable ex) {
      // Kept only so aspectOf can attach it to the NoAspectBoundException it throws.
      initFailureCause = ex;
    }
  }

  // Initializes the trace logger of the parser class
  public static void ajc$interFieldInit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParser$__TRC() {
    // The parser class is looked up by name only while parserClass is still null; once cached,
    // later calls reuse it.
    Class matchedClass = parserClass;
    if (matchedClass == null) {
      try {
        matchedClass =
            Class.forName("com.ibm.itim.dataservices.ldap.filter.parser.LdapFilterASTParser");
      } catch (java.lang.ClassNotFoundException cfe) {
        // A missing parser class is rethrown as NoClassDefFoundError, keeping only the message of
        // the ClassNotFoundException.
        throw new java.lang.NoClassDefFoundError(cfe.getMessage());
      }
      parserClass = matchedClass;
    }
    // The trace logger obtained for the parser class is written into the parser's static field,
    // where every advice method reads it.
    ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParser$__TRC(JLogUtil.getTraceLogger(matchedClass));
  }

  public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParser$__TRC() {
    // Returns the shared logger, which is null until the interFieldInit method has run.
    return LdapFilterASTParser.ajc$interField$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$__TRC;
  }

  public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParser$__TRC(PDLogger traceLogger) {
    // Replaces the logger used by all later entry and exit records.
    LdapFilterASTParser.ajc$interField$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$__TRC = traceLogger;
  }

  public void ajc$before$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
    // The flag is recomputed on every entry and is one static value shared by all calls and
    // threads, so it holds the result of the most recent entry of any traced method, not
    // necessarily the call now returning.
    inAspectOf = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParser$__TRC().isLoggable(Level.DEBUG_MAX);
    // The signature and arguments are fetched only when tracing is on, so with tracing off an
    // entry costs one level check.
    if (inAspectOf) {
      Signature sig = thisJoinPoint.getSignature();
      // The entry record carries the declaring class name, the method name and the argument array
      // from the join point.
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParser$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
    }
  }

  /**
   * Used for methods that have a return type
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$2$c29bdfb4(Object retVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
    // Exit records need only the static part of the join point for the class and method names; the
    // returned value arrives separately as retVal.
    Signature sig = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParser$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$3$8e3a0ceb(boolean retVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
    // Same record as the Object version; this and the other primitive overloads differ only in the
    // type of retVal handed to exit.
    Signature sig = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParser$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$4$d4b5197d(char retVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature sig = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParser$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$5$72ba8b62(double retVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature sig = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParser$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$6$541d1137(float retVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature sig = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParser$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$7$7da11117(long retVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
    // A long return value is passed to exit as it stands, like the other primitive overloads.
    Signature sig = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParser$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$8$17eb3104(int retVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature sig = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParser$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$9$f5841317(short retVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature sig = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParser$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$10$e3c940b(byte retVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature sig = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParser$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
  }

  /**
   * Used for methods that do not have a return type
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature sig = thisJoinPointStaticPart.getSignature();
    // For void methods exit is called with no value argument, so the record holds only the class
    // and method names.
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParser$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
  }

  /**
   * Pointcut condition: whether trace logging is enabled.
   */
  public static final boolean ajc$if_1560() {
    // Returns the flag last set by the before method: false before any traced entry and whenever
    // the last entry found DEBUG_MAX off.
    return LdapFilterASTParserEntryExit.inAspectOf;
  }

  /**
   * Pointcut condition: whether trace logging is enabled.
   */
  public static final boolean ajc$if_1561() {
    return LdapFilterASTParserEntryExit.inAspectOf;
  }

  /**
   * Pointcut condition: whether trace logging is enabled.
   */
  public static final boolean ajc$if_1562() {
    return LdapFilterASTParserEntryExit.inAspectOf;
  }

  /**
   * Pointcut condition: whether trace logging is enabled.
   */
  public static final boolean ajc$if_1563() {
    return LdapFilterASTParserEntryExit.inAspectOf;
  }

  /**
   * Pointcut condition: whether trace logging is enabled.
   */
  public static final boolean ajc$if_1564() {
    // Identical to the other nine ajc$if methods; each reads inAspectOf and nothing else.
    return LdapFilterASTParserEntryExit.inAspectOf;
  }

  /**
   * Pointcut condition: whether trace logging is enabled.
   */
  public static final boolean ajc$if_1565() {
    return LdapFilterASTParserEntryExit.inAspectOf;
  }

  /**
   * Pointcut condition: whether trace logging is enabled.
   */
  public static final boolean ajc$if_1566() {
    return LdapFilterASTParserEntryExit.inAspectOf;
  }

  /**
   * Pointcut condition: whether trace logging is enabled.
   */
  public static final boolean ajc$if_1567() {
    return LdapFilterASTParserEntryExit.inAspectOf;
  }

  /**
   * Pointcut condition: whether trace logging is enabled.
   */
  public static final boolean ajc$if_1568() {
    return LdapFilterASTParserEntryExit.inAspectOf;
  }

  /**
   * Pointcut condition: whether trace logging is enabled.
   */
  public static final boolean ajc$if_1569() {
    return LdapFilterASTParserEntryExit.inAspectOf;
  }

  /**
   * Throws a org.aspectj.lang.NoAspectBoundException if the singleton instance of this
   * aspect could not be created.
   * 
   * @return a singleton instance of the aspect
   */
  public static LdapFilterASTParserEntryExit aspectOf() {
    // The instance is null when postClinit threw during class loading; the caught cause, if any,
    // is attached to the exception.
    if (ajc$perSingletonInstance == null) {
      throw new NoAspectBoundException(
          "com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit",
          initFailureCause);
    }
    return ajc$perSingletonInstance;
  }

  /**
   * @return a boolean indicating whether or not this aspect has an instance
   */
  public static boolean hasAspect() {
    // Unlike aspectOf, this reports a missing instance without throwing.
    if (ajc$perSingletonInstance != null) {
      return true;
    }
    return false;
  }

  private static void postClinit() {
    // Runs from the static initializer after inAspectOf is cleared; if the constructor fails, the
    // Throwable lands in initFailureCause.
    ajc$perSingletonInstance = new LdapFilterASTParserEntryExit();
  }
}
