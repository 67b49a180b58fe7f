/*
 * Creates the evaluator for a context, looked up by the exact runtime class of the context's
 * object in a static registry. Null contexts, null objects and unregistered classes get
 * IntrospectionPredicateEvaluator. Every returned evaluator already has the context set.
 */
package com.ibm.itim.sdo.xpath;

import java.util.HashMap;
import java.util.Map;

public abstract class XPathPredicateEvaluator {

  /**
   * Maps an object class to an evaluator class. It is static, so registrations apply process-wide.
   */
  private static Map evaluators = new HashMap();
  
  public static XPathPredicateEvaluator newInstance(XPathEvaluationContext context) 
      throws XPathException {
    XPathPredicateEvaluator result = null;
    if ( (context == null) || (context.getObject() == null) ) {
      result = newDefaultInstance();
      result.setContext(context);
    } else if ( evaluators.containsKey( context.getObject().getClass() ) ) {
      try {
        Class evaluatorClass = (Class)evaluators.get( 
            context.getObject().getClass() );
        // Needs an accessible no-arg constructor. Instantiation failures are rethrown as
        // XPathException.
        result = (XPathPredicateEvaluator)evaluatorClass.newInstance();
        result.setContext(context);
      } catch (InstantiationException e) {
        throw new XPathException(e.getMessage(), e);
      } catch (IllegalAccessException e) {
        throw new XPathException(e.getMessage(), e);
      }
    } else {
      result = newDefaultInstance();
      result.setContext(context);
    }
    return result;
  }
  
  public static XPathPredicateEvaluator newDefaultInstance() {
    return new IntrospectionPredicateEvaluator();
  }
    
  public static void registerEvaluator(Class contextClass, Class evaluatorClass) {
    // Registering the same context class again replaces its earlier evaluator.
    evaluators.put(contextClass, evaluatorClass);
  }
  
  public abstract void setContext(XPathEvaluationContext context) 
      throws XPathException;
  
  public abstract Object evaluate(XPathPredicate predicate) 
      throws XPathException;
  
}
