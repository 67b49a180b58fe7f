/*
 * Wraps the root applicationserver:Domain element of a WebSphere configuration tree and offers
 * lookups over its children. Child collections may hold WasComponent objects or plain DOMElement
 * nodes, and each lookup wraps plain nodes in a new WasComponent so that callers always get that
 * type. getComponent matches on xmi:id, getComponents lists children of one type or all children,
 * and toString builds a summary from that list.
 */
package com.ibm.itim.systemConfig.was;

import com.ibm.dom.wrappers.DOMElement;

import java.util.Collection;
import java.util.Iterator;

/**
 * This class represents the root XML element for the WebSphere Application Server configuration data;
 * <applicationserver:Domain>.
 */

public class WasDomain extends WasComponent {

	public static final String ELEMENT_TYPE = "applicationserver:Domain";
	/**
	 * Hides WasComponent's field of the same name; it caches the loaded class, whose package name
	 * becomes the category.
	 */
	static Class wasComponentClass;


	/**
	 *  Constructor for creating an empty Domain element. no argument is needed.
	 *
	 *  WasComponent wasComp = new WasDomain();
	 *
	 */
	public WasDomain() {
		super();
	}


	/**
	 * Constructor that creates an instance of WasDomain from a DOMElement.
	 *
	 * @param node
	 */
	public WasDomain(DOMElement node) {
		super(node);
		// Sets the category to the WasComponent package name, which the super constructor has
		// already set.
		setCategory((wasComponentClass == null ? wasComponentClass = loadClass("com.ibm.itim.systemConfig.was.WasComponent")
                : wasComponentClass).getPackage().getName());
	}


	/**
	 * Returns the first child of elementType whose xmi:id equals name, or null when nothing
	 * matches or the type has no children.
	 */
	public WasComponent getComponent(String elementType, String name) {
		Collection col = getChild(elementType);
		if (col != null && !col.isEmpty()) {
			Iterator e = col.iterator();
			while (e.hasNext()) {
				Object obj = e.next();
				if (obj != null) {
					if (obj instanceof WasComponent) {
						WasComponent child = (WasComponent) obj;
						if (child.getName().equals(name))
							return child;
					} else if (((DOMElement) obj).getAttribute(NAME_ATTR).equals(name))
						return new WasComponent((DOMElement) obj);

				}
			}
			// not find name
			return null;
		}
		return null;

	}

	public WasComponent[] getComponents(String elementType) {
		Collection col = getChild(elementType);
		if (col != null && !col.isEmpty()) {
			// The array is sized from the collection and each child fills one slot, so no slot is
			// left null.
			WasComponent [] comps = new WasComponent[col.size()];
			int idx =0;
			Iterator ite = col.iterator();
			while (ite.hasNext()) {
				Object obj = ite.next();
				if (obj instanceof WasComponent) {
					comps[idx++] = (WasComponent) obj;
				}
				else{
					comps[idx++]= new WasComponent((DOMElement) obj);
				}
			}
			return comps;
		}
		// Returns null rather than an empty array when the type has no children, so callers must
		// check for null.
		return null;
	}


	public WasComponent [] getComponents() {
		Collection col = getChildren();
		if (col != null && !col.isEmpty()) {
			WasComponent [] comps = new WasComponent[col.size()];
			int idx =0;
			Iterator ite = col.iterator();
			while (ite.hasNext()) {
				Object obj = ite.next();
				if (obj instanceof WasComponent) {
					comps[idx++] = (WasComponent) obj;
				}
				else{
					comps[idx++]= new WasComponent((DOMElement) obj);
				}
			}
			return comps;
		}
		return null;

	}

	/**
	 * Example: a domain named d with children a and b gives "d[a,b]"; with no children only "d" is
	 * returned.
	 */
	public String toString() {
		StringBuffer strBuffer = new StringBuffer(getName());
		WasComponent [] children = getComponents();
		// getComponents() returns null when the domain has no children
		if (children != null && children.length >0){
			strBuffer.append("[");
			for (int i=0;i<children.length;i++) {
				WasComponent wComp = children[i];
				strBuffer.append(wComp.toString());
				if (i != children.length -1)
					strBuffer.append(",");
			}
			strBuffer.append("]");
		}
		return strBuffer.toString();
	}

	static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
