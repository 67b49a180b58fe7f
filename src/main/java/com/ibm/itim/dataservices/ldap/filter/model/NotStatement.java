package com.ibm.itim.dataservices.ldap.filter.model;

import com.ibm.itim.dataservices.ldap.filter.EvaluationContext;

public class NotStatement extends FilterStatement {

	public NotStatement() {
		super();
	}
	
	public  NotStatement(FilterSubExpressions expressions) {
		super(expressions);
	}
	
	/**
	 * Returns false as soon as any sub-expression or sub-statement is true, and true when none are,
	 * including when there are none at all.
	 */
	public boolean evaluate(EvaluationContext context) throws FilterEvaluationException {
		for (int i = 0; i < expressions.size(); ++i) {
			FilterExpression expression = expressions.get(i);
			if (expression.evaluate(context) == true) {
				return false;
			}
		}
		for (int i = 0; i < statements.size(); ++i) {
			if (statements.get(i).evaluate(context) == true) {
				return false;
			}
		}
		
		return true;
		
	}
	
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("(!");
		buff.append(this.expressions.toString());
		buff.append(statements.toString());
		buff.append(")");
		return buff.toString();
	}
	
}
