package com.ibm.itim.sdo.store.itim.xpath;

import com.ibm.itim.sdo.xpath.XPathEvaluationContext;
import com.ibm.itim.sdo.xpath.XPathEvaluationException;
import com.ibm.itim.sdo.xpath.XPathException;
import com.ibm.itim.sdo.xpath.XPathPredicate;
import com.ibm.itim.sdo.xpath.XPathPredicateEvaluator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Implements XPath evaluation by first checking if the parent object
 * has a search method taking an XPathPredicate.  If it does then the 
 * search method is called passing the predicate, otherwise it defers 
 * to the default predicate evaluator.
 *
 */
public class AttributeValuesEvaluator extends XPathPredicateEvaluator
{
	/**
	 * Set by setContext; evaluate assumes it has been called first.
	 */
	private XPathEvaluationContext context;

	public AttributeValuesEvaluator()
	{
		super();

	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.sdo.xpath.XPathPredicateEvaluator#setContext(com.ibm.itim.sdo.xpath.XPathEvaluationContext)
	 */
	public void setContext(XPathEvaluationContext ctx)
	throws XPathException
	{
		this.context = ctx;
	}
	
    /* (non-Javadoc)
	 * @see com.ibm.itim.sdo.xpath.XPathPredicateEvaluator#evaluate(com.ibm.itim.sdo.xpath.XPathPredicate)
	 */
	public Object evaluate(XPathPredicate predicate) throws XPathException
	{
		Object result = null;
		// get the current object
		Object parent = context.getParent().getObject();
		// Without a parent object the result is null and no evaluation happens.
		if (parent != null)
		{
		    try
            {
		        // need to check the parent again for a search method
                Method method =  parent.getClass().getMethod("search",new Class[] { XPathPredicate.class });
                // The value returned by search is the result of this path.
                result = method.invoke(parent, new Object[] {predicate});
            }
            catch (NoSuchMethodException e)
            {
                // A fresh default evaluator is given the same context, so the fallback evaluates
                // against the same parent.
                XPathPredicateEvaluator eval = XPathPredicateEvaluator.newDefaultInstance();
    			eval.setContext(context);
    			result = eval.evaluate(predicate);
            }
            catch (IllegalAccessException e)
            {
                // Reflection failures are rethrown as evaluation errors, with the original
                // exception as the cause.
                throw new XPathEvaluationException(e.getMessage(), e);
            }
            catch (InvocationTargetException e)
            {
                throw new XPathEvaluationException(e.getMessage(), e);
            }
		}
		return result;
	}


}
