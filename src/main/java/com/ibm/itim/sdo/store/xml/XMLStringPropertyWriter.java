package com.ibm.itim.sdo.store.xml;

import com.ibm.itim.sdo.SDOException;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A writer which appends a property's string value as a child element of the
 * target node.
 * 
 * @see com.ibm.itim.sdo.store.xml.XMLPropertyWriter
 */
public class XMLStringPropertyWriter implements XMLPropertyWriter{
	
    /**
     * @see com.ibm.itim.sdo.store.xml.XMLPropertyWriter#write(DataObject, Property, Node)
     */
	public boolean write(DataObject dobj,Property property,Node target)throws SDOException{

        // Null values produce no element at all, so absent and null properties look the same in
        // the output.
        if(dobj.getString(property)!=null){
            Element childNode=
                target.getOwnerDocument().createElement(property.getName());
            target.appendChild(childNode);
            Node value=
                target.getOwnerDocument().createTextNode(dobj.getString(property));
            childNode.appendChild(value);
        }
        return true;
	}

}
