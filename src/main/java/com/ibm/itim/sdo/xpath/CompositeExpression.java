/*
 * Chains XPath expressions into a sequence and evaluates them left to right, feeding each step's
 * resulting context into the next. A null context from any step ends the chain and becomes the
 * result.
 */
package com.ibm.itim.sdo.xpath;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CompositeExpression implements XPathExpression {
    private List expressions = new ArrayList();

    public CompositeExpression() {
    }

    /**
     * Adds the step at the end and returns the new number of steps, so the first append returns 1.
     */
    public int append(XPathExpression axis) {
        expressions.add(expressions.size(), axis);
        return expressions.size();
    }
    
    public void clear() {
        expressions.clear();
    }           

    public XPathEvaluationContext evaluate(XPathEvaluationContext context) throws XPathException {
        XPathEvaluationContext result = context;
        Iterator it = expressions.iterator();
        
        while (it.hasNext() && result != null) {
            XPathExpression expr = (XPathExpression) it.next();
            result = expr.evaluate(result);
        }
        return result;
    }

    /**
     * Joins each step's own text in order with no separator, because a child step prints its own
     * leading slash.
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        
        Iterator it = expressions.iterator();
        while (it.hasNext() && result != null) {
            XPathExpression expr = (XPathExpression) it.next();
            result.append(expr.toString());
        }
        return result.toString();
    }
}
