package com.ibm.itim.systemConfig.wf45to451;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Definition of a manual work order activity within a workflow.
 */
public class ActivityDefinitionManualWorkOrder extends ActivityDefinitionManual
{
    public static final String TYPE = "WORKORDER";
    public static final String SUBJECT = "SUBJECT";
    public static final String MESSAGE = "MESSAGE";
    public static final String WAIT_FOR_COMPLETION = "WAIT_FOR_COMPLETION";
    
    /**
     * Empty-string defaults keep createCDATASection from receiving null when the property
     * constructor is not used, although that constructor can still pass null in.
     */
    String _subject=""; 
    String _message=""; 
    boolean _waitForCompletion=false;

    /**
     * Constructs an instance of a work order activity definition.
     */
    protected ActivityDefinitionManualWorkOrder(String id,
                                              String name,
                                              String description,
                                              String process, 
                                              Participant participant,
                                              Participant escalationParticipant,
                                              String subject,
                                              String message,
                                              boolean waitForCompletion)
    {
        super(id, name, description, process, ActivityDefinitionManualWorkOrder.TYPE, participant, escalationParticipant);
        _subject = subject;
        _message = message;
        _waitForCompletion = waitForCompletion;
    }

    /**
     * Construct a new manual activity definition from a node in
     * an XML document.
     *
     * @param node - the DOM node.
     * @param impl - the DOM implementation node.
     */
    public ActivityDefinitionManualWorkOrder(Node node, Node impl) throws InvalidDefinitionFormat
    {
        super(node, impl);
        
        Node workOrder = getWorkOrderNode(impl);
        
        // The name check repeats the one in getWorkOrderNode; in practice only a missing WORKORDER
        // child reaches the exception.
        if (workOrder != null && workOrder.getNodeName().equals(ActivityDefinitionManualWorkOrder.TYPE) )
        {
            // getCData returns null when the child is missing, so a missing SUBJECT or MESSAGE
            // gives null here rather than the empty default.
            this._subject = getCData(workOrder, SUBJECT);
            this._message = getCData(workOrder, MESSAGE);
            NamedNodeMap attrs = workOrder.getAttributes();
            
            this._waitForCompletion = DOMHelper.getAttrBoolean(attrs.getNamedItem(WAIT_FOR_COMPLETION));
        } else
        {
            throw new InvalidDefinitionFormat(".workOrderNotFound", null);
        }
    }
    
    /**
     * Returns the first WORKORDER child of the implementation node, or null if there is none.
     */
    public Node getWorkOrderNode(Node impl) throws InvalidDefinitionFormat
    {
        NodeList nodes = impl.getChildNodes();
        Node currNode = null;
        
        for (int i=0; i< nodes.getLength(); i++) {
            currNode = nodes.item(i);
            if ( currNode.getNodeName().equals(ActivityDefinitionManualWorkOrder.TYPE))
            return currNode;
        }
        return null;
    }
    
    /**
     * Joins all text and CDATA children of the first child named nodeName; returns "" if that
     * child is empty and null if it is missing.
     */
    public String getCData(Node workOrder, String nodeName) throws InvalidDefinitionFormat
    {
        NodeList nodes = workOrder.getChildNodes();
        Node currNode = null;
        
        for (int i=0; i< nodes.getLength(); i++)
        {
            currNode = nodes.item(i);
            if ( currNode.getNodeName().equals(nodeName))
            {
                StringBuffer buffer = new StringBuffer(4096);
                
                // Get the node body
                NodeList scriptElements = currNode.getChildNodes();
                int j;

                // Loop and collect the text
                for (j = 0; j < scriptElements.getLength(); j++)
                {
                    Node scriptElement = scriptElements.item(j);

                    // Text elements are OK
                    if (scriptElement instanceof Text)
                    {
                        buffer.append(scriptElement.getNodeValue());
                    }
                }
                return buffer.toString();
            }
        }
        return null;
    }

    /**
     * Get the implementation element from a document and add the work order to it
     *
     * @param doc - the XML DOM document.
     * @return the implementation DOM element.
     */
    protected org.w3c.dom.Element getImplElement(Document doc)
    {
        Element implType = super.getImplElement(doc);
        // Relies on the parent returning IMPLEMENTATION_TYPE whose first child is the MANUAL
        // element, which receives the work order.
        Element impl = (Element)implType.getFirstChild();
        
        Element workOrder = doc.createElement(ActivityDefinitionManualWorkOrder.TYPE);
        
        // The boolean is written as "true" or "false", which getAttrBoolean reads back when
        // parsed.
        DOMHelper.setAttrString(workOrder, WAIT_FOR_COMPLETION, new Boolean(this._waitForCompletion).toString());
        Element subject = doc.createElement(SUBJECT);
        // A null subject or message from parsing is passed straight to createCDATASection.
        CDATASection subjectCData = doc.createCDATASection(this._subject);
        subject.appendChild(subjectCData);
        workOrder.appendChild(subject);

        Element message = doc.createElement(MESSAGE);
        CDATASection messageCData = doc.createCDATASection(this._message);
        message.appendChild(messageCData);
        workOrder.appendChild(message);
        
        impl.appendChild(workOrder);

        return implType;
    }
    
    /**
     * Returns a string representation of the activity definition,
     * followed by its subject and message.
     *
     * @return a string representation of the activity definition.
     */
    public String toString()
    {
        String result = super.toString();

        result += "[Subject: " + this._subject + "]";
        result += "[Message: " + this._message + "]";

        return result;
    }

}
