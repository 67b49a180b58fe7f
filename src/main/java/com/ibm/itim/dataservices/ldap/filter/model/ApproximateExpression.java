/*
 * Models an approximate-match (~=) term of an LDAP filter. It holds a name and a value and prints
 * them in filter syntax. Its evaluate method records a trace entry and then always throws
 * UnsupportedOperationException. The static initializer builds the join-point data for evaluate
 * and sets up the trace logger, and any failure there is rethrown unchanged.
 */
package com.ibm.itim.dataservices.ldap.filter.model;

import com.ibm.itim.dataservices.ldap.filter.EvaluationContext;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Represents an approximate comparison expression in an LDAP search filter
 */
public class ApproximateExpression extends FilterExpression
{
  public static PDLogger ajc$interField$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$__TRC;

  private static final JoinPoint.StaticPart ajc$tjp_0;

  static
  {
    try
    {
      Factory factory = new Factory( "ApproximateExpression.java",
          Class.forName( "com.ibm.itim.dataservices.ldap.filter.model.ApproximateExpression" ) );
      // Describes the execution of evaluate; each call to evaluate uses it to build a join point.
      ajc$tjp_0 = factory.makeSJP( "method-execution",
          factory.makeMethodSig( "1-evaluate-com.ibm.itim.dataservices.ldap.filter.model.ApproximateExpression-com.ibm.itim.dataservices.ldap.filter.EvaluationContext:-context:-com.ibm.itim.dataservices.ldap.filter.model.FilterEvaluationException:-boolean-" ),
          50 );
      ApproximateExpressionEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpression$__TRC();
    }
    catch ( Throwable t )
    {
      // Any Throwable, checked or not, stops class initialization instead of being swallowed.
      throw rethrow( t );
    }
  }

  public ApproximateExpression( String aName, Object aValue )
  {
    super( aName, aValue );
  }
  
  
  public boolean evaluate(EvaluationContext evalContext) throws FilterEvaluationException
  {
    // The entry trace is written before the throw, so even calls that fail are logged.
    JoinPoint point = Factory.makeJP( ajc$tjp_0, this, this, evalContext );
    ApproximateExpressionEntryExit.aspectOf()
        .ajc$before$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$1$cd102c33( point );

    // approximate matching is not supported
    throw new UnsupportedOperationException("Approximate filter evaluation not implemented.");
  }
  

  public String toString()
  {
    StringBuffer buff = new StringBuffer();
    // For example, name "cn" and value "smith" give "(cn~=smith)".
    buff.append(  "(" + name + "~=" + value + ")" );
    return buff.toString();
  }

  // rethrows any throwable without having to declare it
  private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
  {
    // The unchecked cast to T lets a checked Throwable pass without a throws clause; this method
    // never returns normally.
    throw (T) thrown;
  }
 
}
