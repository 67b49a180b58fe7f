/*
 * Serialises an SDO data graph into DOM elements beneath a caller-supplied node, with no
 * namespaces. write starts at the graph root, and writeDataObject recurses from there.
 * Primitive-typed objects become a text node, and other objects visit each declared property
 * through writeProperty. writeProperty either hands the value to a type-specific writer from the
 * shared factory, expands many-valued properties through writeCollection, or nests a single child
 * element and recurses. Each step returns a StoreEventAction, and collection iteration stops as
 * soon as an action other than CONTINUE comes back.
 */
package com.ibm.itim.sdo.store.xml;

import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.TraversalCriteria;
import com.ibm.itim.sdo.store.StoreEventAction;
import com.ibm.itim.sdo.store.StoreProgressEvent;
import com.ibm.itim.sdo.util.TypeMapper;

import commonj.sdo.DataGraph;
import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.Iterator;
import java.util.List;

import javax.xml.transform.TransformerFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is a simple graph writer that will write any graph to an XML document.  There
 * are no name spaces associated with the XML and the root object is written into
 * the given parent node.
 *
 */
public class BasicGraphWriter implements XMLGraphWriter
{

    private static TransformerFactory transformerFactory = TransformerFactory.newInstance();

    /**
     * Factory shared by all instances; it is asked for a writer for each property type, and a null
     * answer sends the property down the generic element-building path.
     */
    private static XMLPropertyWriterFactory writers = XMLPropertyWriterFactory.getInstance();

    private XMLStore store;

    public BasicGraphWriter(XMLStore rec)
    {
        store = rec;
    }


    /* (non-Javadoc)
     * @see com.ibm.itim.sdo.store.xml.XMLGraphWriter#write(commonj.sdo.DataGraph, org.w3c.dom.Node, com.ibm.itim.sdo.TraversalCriteria)
     */
    public boolean write(DataGraph graph, Node node, TraversalCriteria criteria) throws SDOException
    {
        // The node must be an Element, as the cast requires; the result is true whenever no
        // exception is thrown.
        writeDataObject(graph.getRootObject(), (Element)node, criteria);
        return true;
    }


    private StoreEventAction writePrimitive(Property property, DataObject dobj, Node node)
    {
        // create the node with the property as the name
        Element nd = node.getOwnerDocument().createElement(property.getName());
        node.appendChild(nd);
        // The text comes from the property's string form on the owning object and is placed inside
        // a new element named after the property.
        Node value = node.getOwnerDocument().createTextNode(dobj.getString(property));
        nd.appendChild(value);
        return StoreEventAction.CONTINUE;
    }


    private StoreEventAction writeCollection(DataObject root, Property property, Node node, TraversalCriteria criteria)
    throws SDOException
    {
        Element nd = null;
        StoreEventAction action = StoreEventAction.CONTINUE;
        StoreProgressEvent event = new StoreProgressEvent();
        event.setEventType(StoreProgressEvent.STARTED_EVENT_TYPE);
        event.setStepName(new StringBuffer().append("Writing Collection ").append(property.getName()).toString());
        if (action == StoreEventAction.CONTINUE)
        {
            List entries = root.getList(property);
            Iterator it = entries.iterator();
            // The loop ends early once a nested object write returns anything but CONTINUE;
            // entries already written stay in the document.
            while(it.hasNext() && action == StoreEventAction.CONTINUE)
            {
                // each entry gets its own element named after the property
                nd = node.getOwnerDocument().createElement(property.getName());
                // Entry elements are appended directly to the given node, so a two-entry property
                // named role gives two sibling role elements rather than a wrapping container.
                node.appendChild(nd);
                // Data object entries are written recursively; primitive entries become text.
                Object entry = it.next();
                if (entry instanceof DataObject)
                {
                    action = writeDataObject((DataObject)entry, nd, criteria);
                }
                else
                {
                    // String.valueOf turns a null entry into the text null rather than failing.
                    nd.appendChild(node.getOwnerDocument().createTextNode(String.valueOf(entry)));
                }
            }
            event.setEventType(StoreProgressEvent.COMPLETED_EVENT_TYPE);
            event.setStepName(new StringBuffer().append("Wrote Collection ").append(property.getName()).toString());
        }
        return action;
    }


    private StoreEventAction writeProperty(Property property, DataObject dobj, Element node, TraversalCriteria criteria)
    throws SDOException
    {
        Element nd = null;
        StoreEventAction action = StoreEventAction.CONTINUE;
        Type type = property.getType();

        StoreProgressEvent event = new StoreProgressEvent();
        event.setEventType(StoreProgressEvent.STARTED_EVENT_TYPE);
        event.setStepName(new StringBuffer().append("Writing property ").append(property.getName()).append(" type ").append(type.getName()).toString());
        if (action == StoreEventAction.CONTINUE)
        {
            // Only properties whose value reads as a DataObject are written; a null here skips the
            // property and leaves the action at CONTINUE.
            DataObject tempNode = dobj.getDataObject(property);
            if (tempNode != null)
            {
                XMLPropertyWriter writer = writers.createWriter(type);
                if (writer != null)
                {
                    // The action is left at CONTINUE after a type-specific writer runs, so such
                    // writers cannot halt the traversal.
                    writer.write(dobj, property, node);
                }
                else
                {
                    // create a node
                    if (property.isMany())
                    {
                        // write all resolved data types
                        action = writeCollection(dobj, property, node, criteria);
                    }
                    else
                    {
                        // A single-valued object gets exactly one child element named after the
                        // property, and the recursion writes into that element.
                        nd = node.getOwnerDocument().createElement(property.getName());
                        node.appendChild(nd);
                        action = writeDataObject(tempNode, nd, criteria);
                    }
                }
            }

            // The completed event details are filled in only when the write has not been halted.
            if (action == StoreEventAction.CONTINUE)
            {
                event.setEventType(StoreProgressEvent.COMPLETED_EVENT_TYPE);
                event.setStepName(new StringBuffer().append("Wrote property ").append(property.getName()).toString());
            }
        }
        return action;
    }


    private StoreEventAction writeDataObject(DataObject dobj, Element node, TraversalCriteria criteria)
    throws SDOException
    {
        StoreEventAction action = StoreEventAction.CONTINUE;

        // A null object writes nothing and reports CONTINUE.
        if (dobj != null)
        {
            Type type = dobj.getType();
            StoreProgressEvent event = new StoreProgressEvent();
            event.setEventType(StoreProgressEvent.STARTED_EVENT_TYPE);
            event.setStepName(new StringBuffer().append("Writing object type ").append(type.getName()).toString());
            if (action == StoreEventAction.CONTINUE)
            {
                // Primitive types are leaves, and the object's toString text is their whole
                // content.
                if (TypeMapper.isPrimitive(type))
                {
                    // simply write out the data...this is a leaf node
                    Node value = node.getOwnerDocument().createTextNode(dobj.toString());
                    node.appendChild(value);
                }
                else
                {
                    List properties = type.getProperties();
                    for (int i = 0; i < properties.size(); i++)
                    {
                        Property prop = (Property)properties.get(i);
                        // Properties are written in the order the type declares them, and action
                        // holds the result of the most recent one.
                        action = writeProperty(prop, dobj, node, criteria);
                    }
                }
                if (action == StoreEventAction.CONTINUE)
                {
                    event.setEventType(StoreProgressEvent.COMPLETED_EVENT_TYPE);
                    event.setStepName(new StringBuffer().append("Wrote object type ").append(type.getName()).toString());
                }
            }
        }
        return action;
    }

}
