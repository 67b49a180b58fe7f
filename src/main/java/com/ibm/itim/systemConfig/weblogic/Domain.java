/*
 * Looks up and lists a domain's child components, returning each child either as the
 * WeblogicComponent it already is or wrapped in a new WeblogicComponent around its raw DOMElement.
 * getComponent scans the children of one type and returns the first whose name matches. The
 * getComponents overloads turn the children of one type, or all children, into an array. Each
 * lookup returns null instead of an empty result when there are no children. toString uses
 * getComponents() to print the domain name followed by its children.
 */
package com.ibm.itim.systemConfig.weblogic;

import com.ibm.dom.wrappers.DOMElement;

import java.util.Collection;
import java.util.Iterator;

public class Domain extends WeblogicComponent {

	/**
	 * The type of element
	 */
	public final static String ELEMENT_TYPE = "Domain";
	
	/**
	 * Returns the component of this Domain
	 * 
	 * @return WeblogicComponent the component
	 */
	public WeblogicComponent getComponent(String type, String name) {
		Collection children = getChild(type);
		// Null and empty child collections both give null, the same result as finding no match.
		if( children == null || children.isEmpty()) return null;
		
		Iterator iterator = children.iterator();
		while( iterator.hasNext()) {
			Object item = iterator.next();
			if( item == null ) continue;
			
			if( item instanceof WeblogicComponent ) {
				WeblogicComponent child = (WeblogicComponent)item;
				
				if( child.getName().equals(name)) return child;
			} else {
				// Raw DOM children are matched on their Name attribute and wrapped afresh, so two
				// calls return different wrapper objects for the same element.
				if( ((DOMElement)item).getAttribute("Name").equals(name)) {
					return new WeblogicComponent((DOMElement)item);
				}
			}	
		}
		return null;
	}

	/**
	 * Returns a list of the components in this domain
	 * 
	 * @return WeblogicComponent[] the array of component
	 */
	public WeblogicComponent[] getComponents( String type ) {
		Collection children = getChild(type);
		if( children == null || children.isEmpty()) return null;
		
		// The array is sized to the child count, and each child fills one slot in iteration order.
		WeblogicComponent[] components = new WeblogicComponent[children.size()];
		int idx = 0;
		
		Iterator iterator = children.iterator();
		while( iterator.hasNext()) {
			Object item = iterator.next();
			
			if( item instanceof WeblogicComponent ) {
				components[idx++] = (WeblogicComponent)item;
			} else {
				components[idx++] = new WeblogicComponent((DOMElement)item);
			}		
		}
		return components;
	}
	
	/**
	 * Returns a list of the components in this domain
	 * 
	 * @return WeblogicComponent[] the array of component
	 */
	public WeblogicComponent[] getComponents() {
		Collection children = getChildren();
		if( children == null || children.isEmpty()) return null;
		
		WeblogicComponent[] components = new WeblogicComponent[children.size()];
		int idx = 0;
		
		Iterator iterator = children.iterator();
		while( iterator.hasNext()) {
			Object item = iterator.next();
			
			if( item instanceof WeblogicComponent ) {
				components[idx++] = (WeblogicComponent)item;
			} else {
				components[idx++] = new WeblogicComponent((DOMElement)item);
			}
		}
		return components;
	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.systemConfig.weblogic.WeblogicComponent#toString()
	 */
	public String toString() {
		StringBuffer strBuffer = new StringBuffer(getName());
		
		WeblogicComponent[] children = getComponents();
		
		// A domain named "d" with no children prints "d"; with children "a" and "b" it prints
		// "d[a,b]".
		if( children != null && children.length > 0 ) {
			strBuffer.append("["); //$NON-NLS-1$
			
			for( int i = 0; i < children.length; i++ ) {
		            WeblogicComponent wComp = children[i];
		            strBuffer.append(wComp.toString());
		            if (i != children.length - 1) strBuffer.append(","); //$NON-NLS-1$
		    }
			strBuffer.append("]" ); //$NON-NLS-1$
		}
			
		return strBuffer.toString();
	}
	
}
