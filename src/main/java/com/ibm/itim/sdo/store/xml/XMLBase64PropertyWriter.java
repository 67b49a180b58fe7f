/*
 * Writes a byte-array property as a child element, named after the property, whose single text
 * node holds the Base64 encoding of the bytes.
 */
package com.ibm.itim.sdo.store.xml;

import com.ibm.itim.sdo.SDOException;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import org.apache.xerces.impl.dv.util.Base64;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLBase64PropertyWriter implements XMLPropertyWriter
{
    public boolean write(   DataObject obj      , 
                            Property property   , 
                            Node parent         ) throws SDOException 
    {
        byte[] data=obj.getBytes(property);
        String encoded = new String(Base64.encode(data));
        Element childNode=parent.getOwnerDocument().createElement(property.getName());
        parent.appendChild(childNode);
        Node node=parent.getOwnerDocument().createTextNode(encoded);
        childNode.appendChild(node);
        // The DOM and Node writers return true; this writer returns false.
        return false;
    }
}
