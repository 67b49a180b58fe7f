package com.ibm.itim.dataservices.ldap.filter.model;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.ldap.filter.CommonEvaluationContext;
import com.ibm.itim.dataservices.ldap.filter.EvaluationContext;
import com.ibm.itim.dataservices.ldap.filter.compare.AttributeValueComparator;
import com.ibm.itim.dataservices.ldap.filter.compare.ComparableFactory;

import java.util.Iterator;

/**
 * Represents an equality comparison (name=value) in an LDAP search filter.
 */
public class EqualExpression extends FilterExpression {

	public EqualExpression(String name, Object value) {
		super(name, value);
	}

	/**
	 * Returns false when the attribute is missing from the context. Otherwise it is true when any
	 * one of the context values compares equal to this expression's value.
	 */
	public boolean evaluate(EvaluationContext context) throws FilterEvaluationException {
		AttributeValue toTest = context.getAttributeValues().get(name);

		if (toTest != null) {
			AttributeValue toMatch = new AttributeValue(name, value);

			String oid = "";
			// When the context has no comparable factory, the comparator gets an empty OID and a
			// null factory.
			ComparableFactory factory = null;
			if (context instanceof CommonEvaluationContext) {
				CommonEvaluationContext commonCtx = (CommonEvaluationContext) context;
				if (commonCtx.getComparableFactory() != null) {
					factory = commonCtx.getComparableFactory();
					oid = factory.getSyntaxFromName(name);
				}
			}

			AttributeValueComparator comp = new AttributeValueComparator(oid, factory);
			// each value of a multi-valued attribute is compared on its own
			Iterator it = toTest.getValues().iterator();
			while (it.hasNext()) {
				// Each value is wrapped as its own AttributeValue, so the comparator sees one
				// value at a time. A result of 0 counts as a match.
				if (comp.compare(new AttributeValue(name, it.next()), toMatch) == 0) {
					return true;
				}
			}
		}
		return false;
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();
		// The value is printed as it is held, with no escaping added.
		buff.append("(" + name + "=" + value + ")");
		return buff.toString();
	}
}
