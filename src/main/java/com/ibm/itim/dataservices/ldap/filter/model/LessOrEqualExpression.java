package com.ibm.itim.dataservices.ldap.filter.model;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.ldap.filter.CommonEvaluationContext;
import com.ibm.itim.dataservices.ldap.filter.EvaluationContext;
import com.ibm.itim.dataservices.ldap.filter.compare.AttributeValueComparator;
import com.ibm.itim.dataservices.ldap.filter.compare.ComparableFactory;

public class LessOrEqualExpression extends FilterExpression {

	public LessOrEqualExpression(String name, Object value) {
		super(name, value);
	}
	
	/**
	 * Returns false when the attribute is absent. Otherwise it is true when the context value
	 * compares less than or equal to this expression's value.
	 */
	public boolean evaluate(EvaluationContext context) throws FilterEvaluationException {

		//get the attribute value from the evaluation context
		AttributeValue toTest = context.getAttributeValues().get(name);

		//if the attribute value is found in the context then the evaluation needs to do more
		if( toTest != null ){
			int compareTo;
			//create a new AttributeValue with the name and the value from this expression
			AttributeValue toMatch = new AttributeValue( name, value);
			
			AttributeValueComparator comp;
			
			// The empty syntax and null factory are used unless the context supplies a comparable
			// factory.
			String oid = "";
			ComparableFactory factory = null;
			
			//get the schema oid
			if( context instanceof CommonEvaluationContext) {
				CommonEvaluationContext commonCtx = (CommonEvaluationContext) context;

				if( commonCtx.getComparableFactory() != null ){
					factory = commonCtx.getComparableFactory();
					oid = factory.getSyntaxFromName( name);
				}
			}
			
			comp = new AttributeValueComparator(oid, factory);
			compareTo = comp.compare( toTest, toMatch);
			
			// A comparator result of zero or below counts as a match.
			if (compareTo <= 0) {
				return true;
			}
		}
		return false;
	}
	
	
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("(" + name + "<=" + value + ")");
		return buff.toString();
	}
}
