/*
 * Moves evaluation to the parent of the current context. It yields null when the current object is
 * null, which stops a CompositeExpression chain.
 */
package com.ibm.itim.sdo.xpath;

public class IntrospectionParentAxis implements XPathExpression {
    public IntrospectionParentAxis() {
    }

    public XPathEvaluationContext evaluate(XPathEvaluationContext context) throws XPathException {
        if (context.getObject() == null) {
            return null;
        }
        return context.getParent();
    }

    public String toString() {
        return "..";
    }
}
