package com.ibm.itim.dataservices.ldap.filter.model;

import com.ibm.itim.dataservices.ldap.filter.EvaluationContext;

/**
 * Represents an or filter statement in an LDAP search filter
 */
public class EitherOrStatement extends FilterStatement {

	public EitherOrStatement() {
		super();
	}

	public EitherOrStatement(FilterSubExpressions expressions) {
		super(expressions);
	}

	/**
	 * Returns true at the first subexpression or nested statement that is true; with neither the
	 * result is false.
	 */
	public boolean evaluate(EvaluationContext context) throws FilterEvaluationException {
		// Expressions are all tried before any nested statement. Parts after the first true one
		// are not evaluated, so their exceptions never surface.
		for (int i = 0; i < expressions.size(); i++) {
			if (expressions.get(i).evaluate(context)) {
				return true;
			}
		}
		for (int i = 0; i < statements.size(); i++) {
			if (statements.get(i).evaluate(context)) {
				return true;
			}
		}
		// An or statement with no parts is false.
		return false;
	}

	/**
	 * Writes the subexpressions and then the nested statements between "(|" and ")".
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("(|");
		buff.append(expressions.toString());
		// Because statements print after expressions, a nested statement written before an
		// expression prints after it.
		buff.append(statements.toString());
		buff.append(")");
		return buff.toString();
	}
}
