package com.ibm.itim.sdo.store.xml;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.reflect.PropertyIntrospector;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is responsible for introspection of an org.w3c.dom.Node
 * object.  It supports three different types of values on a property:
 * <UL>
 *  <LI> Attribute - looked up by the property name among the node's attributes.
 *  <LI> Sub-Element - sub elements with the same tag name will show up as one sub property as semantically a List
 *  <LI> Values - value of a node may be read as property if property name is same as node name
 * </UL>
 *
 */
public class NodeIntrospector implements PropertyIntrospector
{

    /** the sdo class namespace prefix */
    private static final String SDO_PREFIX = "sdo";
    
    /** qualified name for sdo:ref */
    private static final String SDO_REF = SDO_PREFIX + ":ref";
    
    /** logger class name */
    private static final String CLASS_NAME = NodeIntrospector.class.getName();
    
    /** logger for debug purposes */
    private static final PDLogger traceLogger =
        JLogUtil.getTraceLogger(NodeIntrospector.class);




    /* (non-Javadoc)
     * @see com.ibm.itim.sdo.reflect.PropertyIntrospector#getPropertyNames(java.lang.Object)
     */
    public String[] getPropertyNames(Object obj)
    {
        String[] result = null;
        Node node = (Node)obj;
        // attribute, sub-elements
        if (node.getNodeType() == Node.ELEMENT_NODE)
        {
            // search for elements first
            NodeList children = node.getChildNodes();
            // One slot per child, so text children leave null entries at their index.
            int childCount = children != null ? children.getLength() : 0;
            result = new String[childCount];
            for (int i = 0; i < childCount; i++)
            {
                if (children.item(i).getNodeType() != Node.TEXT_NODE)
                {
                    // Repeated tag names appear once per occurrence; duplicates are not removed.
                    result[i] = children.item(i).getNodeName();
                }
            }
        }
        return result;
    }


    /*
     * Gets one of three kinds of property value for a given node: Attribute,
     * single sub element, multiple sub elements, text data.
     * @see com.ibm.itim.sdo.reflect.PropertyIntrospector#getPropertyValue(java.lang.Object, java.lang.String)
     */
    public Object getPropertyValue(Object obj, String name)
    throws SDOException
    {
        final String METHOD_NAME = "getPropertyValue";
        Node node = (Node)obj;
        // The name "itim", in any case, is special: it returns the node detached under the id
        // "id.0" instead of a child or attribute.
        if (name.equalsIgnoreCase("itim"))
        {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, "Searching for ITIM node.");
            // look for a reference that is named the same as the id
            Node refNode = XMLDataManager.detachNode(node, "id.0");
            if (refNode == null)
            {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, "Could not find itim node.");
                // A missing itim reference is reported as an unchecked exception, not as
                // SDOException.
                throw new IllegalArgumentException("Could not find itim node.");
            }
            else
            {
                return refNode;
            }
        }

        NamedNodeMap attributes = node.getAttributes();
        // Attributes take priority over child elements of the same name.
        if (attributes.getNamedItem(name) != null)
        {
            // get the attribute
            return attributes.getNamedItem(name).getNodeValue();
        }

        // not an attribute list the sub nodes
        NodeList src = node.getChildNodes();
        // if only one item then return it
        LinkedList nl = new LinkedList();

        for (int i =0; i < src.getLength(); i++)
        {
            Node child = src.item(i);
            // Child names match without regard to case.
            if (child.getNodeName().equalsIgnoreCase(name))
            {
                // A child carrying sdo:ref is swapped for the node it references before being
                // collected.
                child = getReferenceObject(node, child);
                // match it up add to list
                nl.add(child);
            }
        }

        if (nl.size() == 0)
        {
            // should try to resolve by value
            if (node.getNodeName().equalsIgnoreCase(name))
            {
                // match to the name of the node - as is common for SDO properties
                return node.getFirstChild() != null ? node.getFirstChild().getNodeValue() : null;
            }
            else
            {
                // incorrect value
                return null;
            }
        }
        else if (nl.size() == 1)
        {
            Node child = (Node)nl.get(0);
            // look for the first data child else we will return the current result
            if (child.getFirstChild() != null && child.getFirstChild().getNodeType() == Node.TEXT_NODE)
            {
                // Only the leading text node is returned; later children are ignored.
                return child.getFirstChild().getNodeValue();
            }
            else
            {
                return child;
            }
        }
        else
        {
            // Two or more matches come back as a LinkedList of nodes, not as one node.
            return nl;
        }
    }

    
    private Node getReferenceObject(Node node, Node child)
        throws SDOException {
        // check if a reference, if so return it here.
        // such that it will be a child of the root node itself
        NamedNodeMap attrs = child.getAttributes();
        Node ref = attrs == null ? null : attrs.getNamedItem(SDO_REF);
        if (ref != null)
        {
            // now need to detach the node
            String id = ref.getNodeValue();
            // References may be written as "#id" or plain "id"; e.g. "#p1" resolves to "p1".
            if (id.startsWith("#"))
            {
                // parse off the contentId
                id = id.substring(1);
            }
            return XMLDataManager.detachNode(node, id);
        }
        return child;
    }


    /* (non-Javadoc)
     * @see com.ibm.itim.sdo.reflect.PropertyIntrospector#setPropertyValue(java.lang.Object, java.lang.String, java.lang.Object)
     */
    public void setPropertyValue(Object obj, String name, Object value)
    {
        Node node = (Node)obj;
        NamedNodeMap attributes = node.getAttributes();
        if (attributes != null && attributes.getNamedItem(name) != null)
        {
            // get the attribute
            Node attribute = attributes.getNamedItem(name);
            // The value must not be null; its toString becomes the attribute text.
            attribute.setNodeValue(value.toString());
        }
        else if (node.getNodeType() == Node.ELEMENT_NODE)
        {
            Element element = (Element)node;
            // value of the node
            NodeList nodeList = element.getElementsByTagName(name);
            Node parent = null;
            if (nodeList.getLength() > 0)
            {
                // first one is the one to start with
                parent = nodeList.item(0);
            }
            else
            {
                // create a node with the name
                parent = element.getOwnerDocument().createElement(name);
                element.appendChild(parent);
            }

            if (parent != null)
            {
                // set the value of the node
                if (value instanceof Node)
                {
                    // A Node value is imported (deep copy) into this document and appended, so
                    // repeated sets add more children.
                    parent.appendChild(parent.getOwnerDocument().importNode((Node)value, true));
                }
                else
                {
                    // toss the text value to the child
                    parent.setTextContent(value.toString());
                }
            }
        }
    }


    /* (non-Javadoc)
     * @see com.ibm.itim.sdo.reflect.PropertyIntrospector#createProperty(java.lang.Object, java.lang.String)
     */
    public Object createProperty(Object obj, String name)
    throws SDOException
    {
        Node node = (Node) obj;
        Element element = node.getOwnerDocument().createElement(name);
        node.appendChild(element);
        // The parent node is returned, not the new element.
        return node;
    }


    /* (non-Javadoc)
     * @see com.ibm.itim.sdo.reflect.PropertyIntrospector#getJavaType(java.lang.Object)
     */
    public Class getJavaType(Object obj)
    throws SDOException
    {
        return obj.getClass();
    }


    /* (non-Javadoc)
     * @see com.ibm.itim.sdo.reflect.PropertyIntrospector#getPropertyType(java.lang.Object, java.lang.String)
     */
    public Class getPropertyType(Object obj, String name)
    throws SDOException
    {
        // Reports the type of the node itself, whatever the property name.
        return obj.getClass();
    }

}

/* vim: set ts=4 sw=4 et: */
