/*
 * Holds an extensible-match filter item made of an attribute name, a value, an optional rule OID
 * and an optional dn part, and prints it in filter syntax; evaluation is not supported.
 */
package com.ibm.itim.dataservices.ldap.filter.model;

import com.ibm.itim.dataservices.ldap.filter.EvaluationContext;

public class MatchingRuleExpression extends FilterExpression {
	public String ruleOID;
	public String dn;
	
	public MatchingRuleExpression(String name, String value) {
		super(name, value);
	}
	
	public MatchingRuleExpression(String name, String value, String ruleOID) {
		super(name, value);
		this.ruleOID = ruleOID;
	}
	
	public MatchingRuleExpression(String name, String value, String ruleOID, String dn) {
		this(name, value, ruleOID);
		this.dn = dn;
	}
	
	/**
	 * Always throws, so the exception reaches whoever evaluates a filter containing this item.
	 */
	public boolean evaluate(EvaluationContext context) throws FilterEvaluationException {
		// Until the evaluation is implemented we'll throw an unsupported operation exception.
		throw new UnsupportedOperationException("Matching Rule filter "
				+ "evaluation is not implemented.");
	}
	
	/**
	 * Null or empty parts are left out, and the value is always printed; for example name "cn",
	 * rule "1.2.3" and value "x" give "(cn:1.2.3:=x)", and a dn part is appended directly after
	 * the name.
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append ("(");
		if (name != null && !name.equals("")) {
			buff.append (name);
		}
		if (dn != null && !dn.equals("")) {
			buff.append (dn);
		}
		if (ruleOID != null && !ruleOID.equals("")) {
			buff.append (":" + ruleOID);
		}
		buff.append (":=" + value + ")");
		return buff.toString();
	}
}
