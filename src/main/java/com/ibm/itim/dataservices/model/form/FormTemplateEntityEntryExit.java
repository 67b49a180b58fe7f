/*
 * Traces entry into and normal return from FormTemplateEntity methods at DEBUG_MAX, using a trace
 * logger held in a static field of FormTemplateEntity. The class initializer creates the single
 * instance that aspectOf hands out, and the init method must run before any advice because every
 * advice calls methods on that logger field. The before advice reads the logger level into the
 * static isLoggable flag and logs the declaring type, method name and arguments. The ajc$if guards
 * return that flag, so callers decide from it whether to run one of the return advices, which log
 * the returned value by its type. isLoggable is one static flag shared by every traced call.
 */
package com.ibm.itim.dataservices.model.form;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class FormTemplateEntityEntryExit {

  /**
   * Set by each before-advice call and read by all ajc$if guards, so the exit decision follows the
   * level seen at the latest entry in any thread; false until the first entry.
   */
  private static boolean isLoggable = false;
  
  /**
   * Holds whatever postClinit threw so aspectOf can report it as the cause; stays null when
   * creation succeeded.
   */
  private static Throwable initFailureCause;
  
  /**
   * Stays null if postClinit failed; aspectOf and hasAspect both test it.
   */
  public static FormTemplateEntityEntryExit ajc$perSingletonInstance;

  /**
   * Catches every Throwable, so a failed creation never stops this class from loading; the failure
   * only surfaces later through aspectOf.
   */
  static
  {
    try
    {
      postClinit();
    }
    catch(Throwable t)
    {
      initFailureCause = t;
    }
  }

  /**
   * Looks up the FormTemplateEntity class once, caches it in entityClass, and stores the trace
   * logger JLogUtil returns for that class in the entity's static field.
   */
  public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateEntity$__TRC()
  {
    final String thisClassName = "com.ibm.itim.dataservices.model.form.FormTemplateEntity";

    Class c = entityClass;
    if(c == null)
      try
      {
        // Assigns both the local and the static cache, so later calls skip Class.forName.
        c = entityClass = Class.forName(thisClassName);
      }
      catch(ClassNotFoundException exception)
      {
        // Turns the checked lookup failure into an Error that carries only the message; the
        // original exception is not attached as the cause.
        throw new NoClassDefFoundError(exception.getMessage());
      }
    ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateEntity$__TRC(JLogUtil.getTraceLogger(c));
  }

  static Class entityClass;
  

  public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateEntity$__TRC()
  {
     // Reads the shared logger straight from FormTemplateEntity; each advice fetches it again
     // rather than keeping its own reference.
     return FormTemplateEntity.ajc$interField$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$__TRC;
  }

  public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateEntity$__TRC(PDLogger traceLogger)
  {
   FormTemplateEntity.ajc$interField$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$__TRC = traceLogger;
  }

 
  /*****************************************************************************
   * Main entry processing
   ****************************************************************************/
  public void ajc$before$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$1$cd102c33(final JoinPoint jp )
  {
  
    // Recomputed on every entry, so a change to the logger's level takes effect at the next traced
    // call.
    isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateEntity$__TRC().isLoggable(Level.DEBUG_MAX);
    
    if (isLoggable) {
    
      Signature sig = jp.getSignature();
    // Uses the full join point because only it carries the argument array; nothing is logged when
    // the level is off.
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateEntity$__TRC().entry(Level.DEBUG_MAX , sig.getDeclaringType().getName() , sig.getName() ,  jp.getArgs() );
    
    }
  }

  /*****************************************************************************
   * Return processing
   ****************************************************************************/
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$2$c29bdfb4(Object toReturn, JoinPoint.StaticPart  jp )
  {
    // Return advice for methods that return an object; it does no level check of its own and
    // depends on the caller having tested an ajc$if guard first.
    Signature sig = jp.getSignature();
    
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateEntity$__TRC().exit(Level.DEBUG_MAX , sig.getDeclaringType().getName() , sig.getName() , toReturn) ;
  }
  
  /**
   * The primitive variants that follow differ only in the type of toReturn, so each return type
   * reaches exit with its own value; they must be kept alike.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$3$8e3a0ceb(boolean toReturn, JoinPoint.StaticPart jp ) 
  { 
    Signature sig = jp.getSignature();
    
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateEntity$__TRC().exit(Level.DEBUG_MAX , sig.getDeclaringType().getName() , sig.getName() , toReturn) ;
  }
  
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$4$d4b5197d(char toReturn, JoinPoint.StaticPart jp) 
  { 
    Signature sig = jp.getSignature();
    
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateEntity$__TRC().exit(Level.DEBUG_MAX , sig.getDeclaringType().getName() , sig.getName() , toReturn) ;
  }
  
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$5$72ba8b62(double toReturn, JoinPoint.StaticPart jp) 
  { 
    Signature sig = jp.getSignature();
    
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateEntity$__TRC().exit(Level.DEBUG_MAX , sig.getDeclaringType().getName() , sig.getName() , toReturn) ;
  }
  
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$6$541d1137(float toReturn, JoinPoint.StaticPart jp) 
  { 
    Signature sig = jp.getSignature();
    
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateEntity$__TRC().exit(Level.DEBUG_MAX , sig.getDeclaringType().getName() , sig.getName() , toReturn) ;
  }
  
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$7$7da11117(long toReturn, JoinPoint.StaticPart jp) 
  { 
    Signature sig = jp.getSignature();
    
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateEntity$__TRC().exit(Level.DEBUG_MAX , sig.getDeclaringType().getName() , sig.getName() , toReturn) ;
  }
  
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$8$17eb3104(int toReturn, JoinPoint.StaticPart jp ) 
  { 
    Signature sig = jp.getSignature();
    
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateEntity$__TRC().exit(Level.DEBUG_MAX , sig.getDeclaringType().getName() , sig.getName() , toReturn) ;
  }
  
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$9$f5841317(short toReturn, JoinPoint.StaticPart jp) 
  { 
    Signature sig = jp.getSignature();
    
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateEntity$__TRC().exit(Level.DEBUG_MAX , sig.getDeclaringType().getName() , sig.getName() , toReturn) ;
  }
  
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$10$e3c940b(byte toReturn, JoinPoint.StaticPart jp) 
  { 
    Signature sig = jp.getSignature();
    
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateEntity$__TRC().exit(Level.DEBUG_MAX , sig.getDeclaringType().getName() , sig.getName() , toReturn) ;
  }
  
  /**
   * For methods with no result, exit is called without a value argument.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$11$96b80ff(JoinPoint.StaticPart sjp) 
  { 
    Signature sig = sjp.getSignature();

    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateEntity$__TRC().exit(Level.DEBUG_MAX , sig.getDeclaringType().getName() , sig.getName() );
  }

  // Guards evaluated at the woven join points before the return advice runs.
  static public final boolean ajc$if_1260()
  {
    // Every guard below returns the same shared flag, so all return types follow one decision.
    return isLoggable;
  }
  
  static public final boolean ajc$if_1261()
  {
    return isLoggable;
  }
  
  static public final boolean ajc$if_1262()
  {
    return isLoggable;
  }
  
  static public final boolean ajc$if_1263()
  {
    return isLoggable;
  }
  
  static public final boolean ajc$if_1264()
  {
    return isLoggable;
  }
  
  static public final boolean ajc$if_1265()
  {
    return isLoggable;
  }
  
  static public final boolean ajc$if_1266()
  {
    return isLoggable;
  }
  
  static public final boolean ajc$if_1267()
  {
    return isLoggable;
  }
  
  static public final boolean ajc$if_1268()
  {
    return isLoggable;
  }
  
  static public final boolean ajc$if_1269()
  {
    return isLoggable;
  }
  
  /**
   * Throws NoAspectBoundException with initFailureCause when the static block failed to create the
   * instance; otherwise it always returns the same object.
   */
  public static FormTemplateEntityEntryExit aspectOf() {
    if(ajc$perSingletonInstance == null) {
        throw new NoAspectBoundException("com_ibm_itim_dataservices_model_form_FormTemplateEntityEntryExit",initFailureCause);
    }
    return ajc$perSingletonInstance;
  }
  
  /**
   * Makes the same check as aspectOf without throwing.
   */
  public static boolean hasAspect() {
      if(ajc$perSingletonInstance != null) return true;
                                else return false;
  }
  
  /**
   * Runs once from the static block; anything it throws is caught there and kept in
   * initFailureCause.
   */
  private static void postClinit()
  {
    ajc$perSingletonInstance = new FormTemplateEntityEntryExit();
  }
  
}
