/*
 * Holds a descendant-or-self step name. Evaluating it returns null, which ends a
 * CompositeExpression's evaluation with a null result.
 */
package com.ibm.itim.sdo.xpath;

public class IntrospectionDescendantOrSelfAxis implements XPathExpression {
    private String step;

    public IntrospectionDescendantOrSelfAxis(String step) {
        this.step = step;
    }    

    public XPathEvaluationContext evaluate(XPathEvaluationContext context) throws XPathException {
        return null;
    }

    public String toString() {
        return "// " + step;
    }
}
