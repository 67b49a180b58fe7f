/*
 * Evaluates one child step by reading the property named by the step from the context object,
 * using the introspector chosen in IntrospectionAxis. The value is wrapped in a new context whose
 * parent is the incoming context.
 */
package com.ibm.itim.sdo.xpath;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.reflect.PropertyIntrospector;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

public class IntrospectionChildAxis extends IntrospectionAxis {

    private static final PDLogger logger = JLogUtil.getTraceLogger(IntrospectionChildAxis.class);
    private String name;
    
    
    public IntrospectionChildAxis(String name) {
        this.name = name;
    }    
    
    /**
     * A null property value still yields a new context holding null rather than a null context, so
     * CompositeExpression goes on with later steps. SDOException is rethrown as XPathException
     * with the same message.
     */
    public XPathEvaluationContext evaluate(XPathEvaluationContext context) throws XPathException {
                Object result = null;
        try {
            PropertyIntrospector introspector = getIntrospector(context.getObject());
            result = introspector.getPropertyValue(context.getObject(), name);
            // Class names are logged only at DEBUG_MAX and only for a non-null result, since
            // getClass needs an object.
            if (result != null && logger.isLoggable(Level.DEBUG_MAX)) {
                logger.text(Level.DEBUG_MAX, this, "evaluate()", "Introspector returned type " + result.getClass().getName() + " for " + name + " on " + context.getObject().getClass().getName());
            }
        } catch (SDOException e) {
            throw new XPathException(e.getMessage(), e);
        }
        return new XPathEvaluationContext(result, context);
    }

    public String toString() {
        return "/" + name;
    }
}
