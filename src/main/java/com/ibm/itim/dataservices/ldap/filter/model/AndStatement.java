package com.ibm.itim.dataservices.ldap.filter.model;

import com.ibm.itim.dataservices.ldap.filter.EvaluationContext;

/**
 * Represents an and filter statement in an LDAP search filter
 */
public class AndStatement
    extends FilterStatement
{
  public AndStatement()
  {
    super();
  }

  public AndStatement( FilterSubExpressions aExpressions )
  {
    super( aExpressions );
  }



  /**
   * Returns false at the first subexpression or nested statement that is false and does not
   * evaluate the rest; with neither the result is true.
   */
  public boolean evaluate(EvaluationContext evalContext) throws FilterEvaluationException
  {
    // evaluate the and condition
    for ( int i = 0; i < expressions.size(); i++)
    {
      // The result of this call is discarded; the condition below calls get(i) again.
      expressions.get(i);
      if ( ! expressions.get(i).evaluate(evalContext) )
      {
        return false;
      }
    }
    for ( int i = 0; i < statements.size(); i++)
    {
      if ( ! statements.get(i).evaluate(evalContext) )
      {
        return false;
      }
    }
    return true;
  }


  /**
   * Writes the subexpressions and then the nested statements between "(&" and ")".
   */
  public String toString()
  {
    StringBuffer buff = new StringBuffer();
    buff.append( "(&" );
    buff.append( expressions.toString() );
    buff.append( statements.toString() );
    buff.append( ")" );
    return buff.toString();

  }


}
