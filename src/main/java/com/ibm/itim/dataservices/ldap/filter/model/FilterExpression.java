package com.ibm.itim.dataservices.ldap.filter.model;

import com.ibm.itim.dataservices.ldap.filter.EvaluationContext;

/**
 * Base of a filter leaf: one comparison of the attribute <code>name</code> against
 * <code>value</code>. An expression may hold nested expressions, as a system expression holds
 * the comparison it resolves its value into.
 */
public abstract class FilterExpression {

	/** the attribute name of the expression */
	public String name;

	/** the value of the expression, without the operator */
	public Object value;

	/** the statement this expression belongs to */
	FilterStatement parent = null;

	/** nested expressions */
	FilterSubExpressions expressions = new FilterSubExpressions();

	public FilterExpression(String name, Object value) {
		// The parent starts null until setParent is called, and the nested expressions start
		// empty.
		this.name = name;
		this.value = value;
	}

	/**
	 * Tests whether the attribute values in the context match this expression.
	 */
	public abstract boolean evaluate(EvaluationContext context)
			throws FilterEvaluationException;

	public void addExpression(FilterExpression expression) {
		// The added expression's parent is not set here.
		expressions.add(expression);
	}

	public FilterStatement getParent() {
		return parent;
	}

	public void setParent(FilterStatement parent) {
		this.parent = parent;
	}
}
