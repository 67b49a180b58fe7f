/*
 * Wraps one filter expression and delegates both evaluation and printing to the first
 * sub-expression only.
 */
package com.ibm.itim.dataservices.ldap.filter.model;

import com.ibm.itim.dataservices.ldap.filter.EvaluationContext;

public class SingleStatement extends FilterStatement {
		
	public SingleStatement() {
		super();
	}
	
	public SingleStatement(FilterSubExpressions expressions) {
		super(expressions);
	}
	
	public boolean evaluate(EvaluationContext context) throws FilterEvaluationException {
		// Only the expression at index 0 is used, so any further sub-expressions are ignored.
		FilterExpression expression = expressions.get(0);
		return expression.evaluate(context);
	}
	
	public String toString() {
		return expressions.get(0).toString();
	}
	
}
