/*
 * Reads, sets and creates values on one root object by XPath-like paths, resolving paths with the
 * shared parser and an introspection expression factory. Setting and creating first resolve a
 * target object, then hand the property work to the introspector registered for the target's
 * class, or to DefaultPropertyIntrospector when none is registered. SDOException from an
 * introspector is rethrown as XPathException.
 */
package com.ibm.itim.sdo.xpath;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.reflect.DefaultPropertyIntrospector;
import com.ibm.itim.sdo.reflect.PropertyIntrospector;
import com.ibm.itim.sdo.reflect.PropertyIntrospectorFactory;
import com.ibm.log.PDLogger;

import java.io.Serializable;

public class IntrospectorXPathContext extends XPathContext implements
		Serializable {
	private static final String CLASS_NAME = IntrospectorXPathContext.class.getName();

	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(IntrospectorXPathContext.class);

	private Object obj;

	private XPathExpressionFactory factory;

	public IntrospectorXPathContext(Object obj) {
		this.obj = obj;
		factory = new IntrospectionExpressionFactory();
	}

	/**
	 * Parses the path on every call and evaluates it from a context wrapping the root. A path that
	 * resolves to no context returns null.
	 */
	public Object getValue(String path) throws XPathException {
		XPathParser parser = XPathParser.getInstance();
		XPathExpression expr = parser.parse(path, factory);
		XPathEvaluationContext resultCtx = expr
				.evaluate(new XPathEvaluationContext(obj));
		if (resultCtx != null) {
			return resultCtx.getObject();
		} else {
			return null;
		}
	}

	/**
	 * Splits at the last '/' into parent path and property name; a path with no '/' after its
	 * first character sets the property, without a leading '/', directly on the root object. For
	 * "a/b/c" the parent "a/b" (for "/a/b/c", "/a/b") is resolved and "c" is set on it.
	 */
	public void setValue(String path, Object value) throws XPathException {
		Object target = null;
		String propertyName = "";
		// Index 0 counts as "no parent", so "/a" is set on the root. A trailing '/' leaves an
		// empty property name.
		if(path.lastIndexOf("/") > 0){
			String strParentPath = path.substring(0, path.lastIndexOf("/"));
			propertyName = path.substring(path.lastIndexOf("/") + 1, path.length());
			XPathParser parser = XPathParser.getInstance();
			XPathExpression expr = parser.parse(strParentPath, factory);
			XPathEvaluationContext resultCtx = expr
					.evaluate(new XPathEvaluationContext(obj));
			if (resultCtx != null) {
				target = resultCtx.getObject();
			}		
		}else{
			target = obj;
			propertyName = path.substring(path.lastIndexOf("/") + 1);			
		}
		// If the parent path resolves to nothing, the call returns without setting anything and
		// without throwing.
		if (target != null) {
			PropertyIntrospector introspector = PropertyIntrospectorFactory
					.getIntrospector(target.getClass());
			if (introspector == null) {
				introspector = new DefaultPropertyIntrospector();
			}
			try {
				introspector.setPropertyValue(target, propertyName,
						value);
			} catch (SDOException sde) {
				throw new XPathException(sde.getMessage(), sde);
			}
		}
	}

	/**
	 * Resolves path to a target and asks its introspector to create the named property on it.
	 * Returns null when the path resolves to nothing.
	 */
	public Object create(String path, String property) throws XPathException {
		XPathParser parser = XPathParser.getInstance();
		XPathExpression expr = parser.parse(path, factory);
		Object target = null;
		Object created = null;
		XPathEvaluationContext resultCtx = expr
				.evaluate(new XPathEvaluationContext(obj));
		if (resultCtx != null) {
			target = resultCtx.getObject();
		}
		if (target != null) {
			PropertyIntrospector introspector = PropertyIntrospectorFactory
					.getIntrospector(target.getClass());
			if (introspector == null) {
				introspector = new DefaultPropertyIntrospector();
			}
			try {
				created = introspector.createProperty(target, property);
			} catch (SDOException sde) {
				throw new XPathException(sde.getMessage(), sde);
			}
		}
		return created;
	}

}
