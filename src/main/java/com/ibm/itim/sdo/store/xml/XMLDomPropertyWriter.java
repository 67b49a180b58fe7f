package com.ibm.itim.sdo.store.xml;

import com.ibm.itim.sdo.SDOException;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes a Document-valued property by importing a deep copy of its root element under a new child
 * element.
 */
public class XMLDomPropertyWriter implements XMLPropertyWriter 
{
    public boolean write(DataObject obj, Property property, Node parent)
        throws SDOException
    {
    	Element childNode = parent.getOwnerDocument().createElement(property.getName());
    	parent.appendChild(childNode);
    	Object value = obj.get(property);
    	// The value must be a Document or null, or this fails with ClassCastException.
    	// A null value is written as an empty child element.
    	Document dom = (Document) value;
    	if (dom == null)
    	{
    		return true;
    	}
    	childNode.appendChild(
            parent.getOwnerDocument().importNode(dom.getDocumentElement(),true));
    	return true;
    }
}
