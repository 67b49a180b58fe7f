/*
 * Writes a Node-valued property as a child element, named after the property, holding a deep copy
 * of the value imported into the parent's document.
 */
package com.ibm.itim.sdo.store.xml;

import com.ibm.itim.sdo.SDOException;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLNodePropertyWriter implements XMLPropertyWriter 
{
    public boolean write(DataObject obj, Property property, Node parent)
        throws SDOException
    {
    	Element childNode = parent.getOwnerDocument().createElement(property.getName());
    	parent.appendChild(childNode);
    	// A null value leaves the element empty; a value that is not a Node fails with
    	// ClassCastException.
    	Node value = (Node) obj.get(property);
        if (value != null)
            childNode.appendChild(parent.getOwnerDocument().importNode(value,true));
        return true;
    }
}
