/*
 * Tests only whether the context has an entry for the attribute name, and prints it as "(name=*)".
 */
package com.ibm.itim.dataservices.ldap.filter.model;

import com.ibm.itim.dataservices.ldap.filter.EvaluationContext;

public class PresentExpression extends FilterExpression {

	public PresentExpression(String name) {
		super(name, null);
	}
	
	/**
	 * The value argument is ignored, so the stored value is null whichever constructor is used.
	 */
	public PresentExpression(String name, Object value) {
		super(name, null);
	}
	
	public boolean evaluate(EvaluationContext context) throws FilterEvaluationException {
		if (context.getAttributeValues().get(name) != null) {
			return true;
		}
		
		return false;
	}
	
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("(" + name + "=*)");
		return buff.toString();
	}
}
