package com.ibm.itim.sdo.xpath;

/**
 * Reads, writes and creates the properties of one object by path ("a/b/c").
 */
public abstract class XPathContext {

	/**
	 * Returns a context over the given object that resolves paths by property introspection.
	 */
	public static XPathContext createContext(Object obj) {
		// The only factory method. Callers always get an IntrospectorXPathContext, whatever the
		// object's type.
		return new IntrospectorXPathContext(obj);
	}

	public abstract Object getValue(String path) throws XPathException;

	public abstract void setValue(String path, Object value) throws XPathException;

	public abstract Object create(String path, String property) throws XPathException;
}
