/*
 * Supplies the parser with introspection-based expressions. Child steps become
 * IntrospectionChildAxis, '//' steps IntrospectionDescendantOrSelfAxis and parent steps
 * IntrospectionParentAxis, and each predicate is wrapped in an XPathPredicateExpression.
 */
package com.ibm.itim.sdo.xpath;

public class IntrospectionExpressionFactory extends XPathExpressionFactory {
    public IntrospectionExpressionFactory() {
    }
    
    public XPathExpression createChildAxis(String step) throws XPathException {
        return new IntrospectionChildAxis(step);
    }
    
    public XPathExpression createDescendantOrSelfAxis(String step) throws XPathException {
        return new IntrospectionDescendantOrSelfAxis(step);
    }
    
    public XPathExpression createParentAxis() throws XPathException {
        return new IntrospectionParentAxis();    
    }
    
    public XPathExpression createPredicateExpression(XPathPredicate predicate) throws XPathException {
        return new XPathPredicateExpression(predicate);        
    }
}
