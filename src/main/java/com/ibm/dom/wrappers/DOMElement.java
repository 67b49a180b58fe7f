package com.ibm.dom.wrappers;

import com.ibm.itim.logging.SystemLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents an XML Document Object Model (DOM) element.
 * Each such element encapsulates all of its children that are of element
 * type (see <code>getChild()</code>).
 */
public class DOMElement implements Serializable, Cloneable {

    private Element xmlNode = null;
    /**
     * Only the no-argument constructor keeps this default; the single-element constructor sets it
     * to null.
     */
    private String category = "com.ibm.itim";
    private ArrayList orderedKeys = null;
    private HashMap childrenMap = null;

    /**
     * Constructor.  Consructs a default DOMElement.
     */
    public DOMElement() {
    }

    /**
     * Constructor.  Consructs a DOMElement from corrsponding xml element.
     *
     * @param node The corresponding element.
     */
    public DOMElement(Element node) {
	setNode(node);
	// A null category makes child class names start with "null.", so children built this way
	// always fall back to generic DOMElements unless such a class exists.
	category = null;
    }

    /**
     * Constructor.  Consructs a DOMElement from corrsponding xml element.
     *
     * @param category The category for generating the class name
     * @param node The corresponding element.
     */
    public DOMElement(String category, Element node) {
	this.category = category;
	setNode(node);
    }

    /**
     * Clones this DOMElement.  Creates a deep copy.
     * @return A cloned DOMElement with a deep copy of the respecive
     *	   xml element.
     */
    public DOMElement cloneDOMElement() {
        // The clone gets a null category whatever this element's category is, so its children are
        // built as generic DOMElements.
        return new DOMElement((Element)xmlNode.cloneNode(true));
    }

    /**
     * Attaches a new subelement to this element.
     *
     * @param node A new subelement.
     */
    public void appendChild(DOMElement node) {
	Element child = node.getNode();
	// The child is imported, not appended directly, so a node from another document can be
	// attached; the imported copy is what lands in the tree, not the caller's node.
	xmlNode.appendChild(xmlNode.getOwnerDocument().importNode(child,true));
	// rebuild childMap
	buildChildrenMap();
    }

    /**
     * Removes a cubelement.
     *
     * @param node The subelement to remove.
     */
    public void removeChild(DOMElement node) {
	// The given node must be a direct child of this element's node, or the DOM call throws.
	xmlNode.removeChild(node.getNode());
	// rebuild childMap
	buildChildrenMap();
    }

    /**
     * Gets the category associated with this DOM element.
     *
     * @return The category associated with this element.
     */
    public String getCategory() {
	return category;
    }

    /**
     * Sets the category associated with this DOM element.
     *
     * @param category The category associated with this DOM element.
     */
    public void setCategory(String category) {
	this.category = category;
    }

    /**
     * Gets the xml element that corrsponds to this DOM element.
     *
     * @return The corsponding element.
     */
    public Element getNode() {
	return xmlNode;
    }

    /**
     * Sets the xml element that corsponds to this DOM element.
     *
     * @param node The corsponding element.
     */
    public void setNode(Element node) {
	xmlNode = node;
	// The returned map is discarded; this call builds a fresh map and caches nothing.
	getAttributes();  // create cached attribute map
	// Clearing the map first forces getChildren to rebuild it for the new node instead of reusing
	// children of the old one.
	childrenMap = null;
	getChildren();    // build children map
    }

    /**
     * Gets the type of this DOM element, i.e. the name of the corresponding
     * XML element.
     *
     * @return The type of this element.
     */
    public String getType() {
	if (xmlNode != null) {
	    return xmlNode.getNodeName();
	} else {
	    // A detached element reports an empty type instead of throwing.
	    return "";
	}
    }

    /**
     * Gets the attributes defined for this DOM element.
     * The returned Map contains the names of the attributes as key.
     * The corresponding value of the Map is a string containing
     * the corresponding attribute value.
     *
     * @return A Map containing the attributes of this DOMElement.
     */
    public Map getAttributes() {
	// A new map is built on every call, so changes to it never reach the XML node.
	HashMap attrMap = new HashMap();

	if (xmlNode != null) {
	    NamedNodeMap attrs = xmlNode.getAttributes();
	    if (attrs != null) {
		for (int i = 0; i < attrs.getLength(); i++) {
		    Node attr = attrs.item(i);
		    attrMap.put(attr.getNodeName(),
                                attr.getNodeValue());
		}
	    }
	}
	return (Map)attrMap;
    }

    /**
     * Returns the attribute with the given name.
     *
     * @param attrName The name of the attribute.
     * @return The attributes corresponding value, or <code>null</code>
     *         if no such attribute exists in this element.
     */
    public String getAttribute(String attrName) {
	if (xmlNode != null) {
	    NamedNodeMap map = xmlNode.getAttributes();
	    if (map != null) {
		Node attr = map.getNamedItem(attrName);
		if (attr != null) {
		    return attr.getNodeValue();
		}
	    }
	}
	return null;
    }

    /**
     * Sets the attribute attrName to the given value.
     *
     * @param attrName The name of the attribute.
     * @param value    The new value of the attribute.
     */
    public void setAttribute(String attrName,String value) {
	if (xmlNode != null) {
	    NamedNodeMap map = xmlNode.getAttributes();
	    if (map != null) {
		Node attr = map.getNamedItem(attrName);
		if (attr != null) {
		    // An existing attribute node is updated in place; otherwise a new one is added.
		    attr.setNodeValue(value);
		} else {
		    xmlNode.setAttribute(attrName,value);
		}
	    } else {
		xmlNode.setAttribute(attrName,value);
	    }
	}
    }

    /**
     * Returns the value of the noted attribute as an <code>int</code>.
     * 
     * @param attrName  attribute name
     * @return attribute value
     */
    public int getIntAttribute(String attrName) {
       // Throws NumberFormatException when the attribute is missing or not a decimal integer.
       return Integer.parseInt(getAttribute(attrName));
    }
    
    /**
     * Sets the noted attribute to the value within an <code>int</code>.
     * 
     * @param attrName  attribute name
     * @param num new attribute value
     */
    public void setIntAttribute(String attrName,int num) {
       setAttribute(attrName,Integer.toString(num));
    }

    /**
     * Returns the value of the noted attribute as a <code>boolean</code>.
     * 
     * @param attrName  attribute name
     * @return attribute value
     */
    public boolean getBooleanAttribute(String attrName) {
       // Missing or any value other than "true", ignoring case, gives false.
       Boolean b = new Boolean(getAttribute(attrName));
       return b.booleanValue();
    }
    
    /**
     * Sets the boolean attribute to the value within an <code>boolean</code>.
     * 
     * @param attrName  attribute name
     * @param b new attribute b
     */
    public void setBooleanAttribute(String attrName,boolean b) {
       Boolean bObj = new Boolean(b);
       setAttribute(attrName,bObj.toString());
    }
    
    /**
     * Removes the noted attribute
     * 
     * @param attrName  attribute name
     */
    public void removeAttribute(String attrName) {
	if (xmlNode != null) {
	    NamedNodeMap map = xmlNode.getAttributes();
	    if (map != null) {
		// The DOM call throws if the attribute does not exist.
		map.removeNamedItem(attrName);
	    }
	}
    }
	
    /**
     * Gets all the children that are of element type.  Ignores any
     * childrens that are not elements.
     * @return A collection containing the respective DOMElements.
     */
    public Collection getChildren() {
	if (xmlNode != null) {
	    if (childrenMap == null) {
		buildChildrenMap();
	    }
	    // The children map is only built when xmlNode is non-null, so this log line does not fail
	    // on a null map.
	    SystemLog.getInstance().logDebug(this, "Children map built, size = " + childrenMap.keySet().size());
	    // order of children should be same as document's
	    Iterator keys = orderedKeys.iterator();
	    // Children are grouped by element name, with groups in first-seen order. For children a,
	    // b, a the result is a, a, b, not document order.
	    ArrayList children = new ArrayList();
	    String key = null;
	    while (keys.hasNext()) {
	        key = (String) keys.next();
		children.addAll((Collection) childrenMap.get(key));
	    }
	    return children;
	} else {
	    // Returns null, not an empty collection, when no node is set.
	    return null;
	}
    }

    /**
     * Gets the child with the given name.
     * 
     * @param type The name of the child element to retrieve.
     * @return A collection containing the respective DOMElements.
     */
    public Collection getChild(String type) {
	if (xmlNode != null) {
	    if (childrenMap == null) {
		buildChildrenMap();
	    }
	    // Returns null when no child of that name exists, never an empty collection.
	    return (Collection) childrenMap.get(type);
	} else {
	    return null;
	}
    }

    /**
     * Creates a map that contains all elements attached to this element.
     */
    private void buildChildrenMap() {
	// only build if xmlNode is not null
	if (xmlNode == null) {
	    return;
	}
	childrenMap = new HashMap();
	orderedKeys = new ArrayList();
	NodeList children = xmlNode.getChildNodes();
	for (int i = 0; i < children.getLength(); i++) {
	    Node child = children.item(i);
	    if (child.getNodeType() == Node.ELEMENT_NODE) {
		String elementType = child.getNodeName();
		// Each child is wrapped with this element's category, so wrappers are built recursively
		// down the whole subtree.
		DOMElement childElement = createDOMElement((Element)child,category);
		// save a copy of keys for ordering
		if (!orderedKeys.contains(elementType)) {
		    orderedKeys.add(elementType);
		}
		// get collection from child map
		Collection col = (Collection)childrenMap.get(elementType);
		if (col != null) {
		    col.add(childElement);
		} else {
		    // create new collection
		    ArrayList newList = new ArrayList();
		    newList.add(childElement);
		    // add to map
		    childrenMap.put(elementType,newList);
		}
	    }
	}
    }

    /**
     * Creates a DOMElement from the specified element and category.  This
     * method will append the DOMElement type of <tt>element.getNodeName()</tt>
     * to the <tt>category</tt> to find the classname.  If this class name is
     * found, it will be instantiated.  Otherwise, a generic <tt>DOMElement</tt>
     * will be returned.
     * @param element the <tt>Element</tt> to construct the <tt>DOMElement</tt>
     *   around.
     * @param category the package name to look into for the specific subclass
     *   of <tt>DOMElement</tt>.
     */
    public static DOMElement createDOMElement(Element element,String category) {
	String elementType = element.getNodeName();
	// With category "a.b" and element "user" the class looked up is "a.b.user"; element names are
	// used as-is, so case must match the class name.
	String className = new StringBuffer().append(category).append(".").append(elementType).toString();
	DOMElement rVal = null;
	try {
	    SystemLog.getInstance().logDebug((domElementClass == null ? domElementClass = loadClass("com.ibm.dom.wrappers.DOMElement") : domElementClass).getName(),
					     new StringBuffer().append("Element found ").append(elementType).append(", class name is ").append(className).toString());
	    // The matched class must be a DOMElement subclass with a public no-argument constructor;
	    // otherwise this throws ClassCastException, or InstantiationException or
	    // IllegalAccessException, which are handled below.
	    rVal = (DOMElement)Class.forName(className).newInstance();	
	    SystemLog.getInstance().logDebug((domElementClass == null ? domElementClass = loadClass("com.ibm.dom.wrappers.DOMElement") : domElementClass).getName(),
					     new StringBuffer().append("Element created :").append(rVal.getClass().getName()).toString());
	    // Category is set before the node because setNode builds the children, and they take their
	    // class names from it.
	    rVal.setCategory(category);
	    rVal.setNode(element);
	} catch (ClassNotFoundException e) {
	    // element not defined, then use default DOM Element type
	    SystemLog.getInstance().logDebug((domElementClass == null ? domElementClass = loadClass("com.ibm.dom.wrappers.DOMElement") : domElementClass).getName(),
					     new StringBuffer().append("No matching class defined for element ").append(elementType).append(". Create a generic DOMElement.").toString());
	    // set default attributes for new element
	    rVal = new DOMElement();
	    rVal.setCategory(category);
	    // A missing class is not an error; the element still gets a generic wrapper with the same
	    // category.
	    rVal.setNode(element);
	} catch (InstantiationException e) {
	    SystemLog.getInstance().logError((domElementClass == null ? domElementClass = loadClass("com.ibm.dom.wrappers.DOMElement") : domElementClass).getName(),
					     new StringBuffer().append("Element ").append(elementType).append(" matching class should have a default constructor").toString(), e);
	    // Instantiation failure is turned into an unchecked AssertionFailure, so callers do not
	    // have to declare it.
	    throw new AssertionFailure(new StringBuffer().append("Element ").append(elementType).append(" matching class should have a default constructor").toString(), e);
	} catch (IllegalAccessException e) {
	    SystemLog.getInstance().logError((domElementClass == null ? domElementClass = loadClass("com.ibm.dom.wrappers.DOMElement") : domElementClass).getName(),
					     new StringBuffer().append("IllegalAccess to class ").append(className).toString(), e);
	    throw new AssertionFailure(new StringBuffer().append("IllegalAccess to class ").append(className).toString(), e);
	}
	return rVal;
    }

    /**
     * Class variable corresponding to the class "com.ibm.dom.wrappers.DOMElement"
     */
    static Class domElementClass;

    /**
     * This method is equivalent to the static notation:
     * <pre>
     *    ...
     *    static Class loadedClass;
     *    ...
     *    loadedClass = xxx.yyy.zzz.class;
     *    ...
     *    loadedClass.getName() ...
     * </pre>
     * This method will provide the <tt>Class</tt> for the named class.  In this
     * way the class is not "touched" at compile time.
     * <br>
     * <b>Note:</b> It is better to use the static notation above when the class
     * in question is known at compile time rather than this method.  Then, if
     * the class does not exist, it will be caught at compile time rather than
     * runtime.
     * @param className the name of the class to load.
     * @return the class identified by <code>className</code>.
     * @throws NoClassDefFoundError if a <tt>ClassNotFoundException</tt> occurs.
     * @see Class
     * @see ClassNotFoundException
     */
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    // A missing class is turned into an Error, which is not caught by the
	    // ClassNotFoundException handling in createDOMElement.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
