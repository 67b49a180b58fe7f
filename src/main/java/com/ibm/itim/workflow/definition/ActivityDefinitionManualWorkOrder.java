package com.ibm.itim.workflow.definition;

import com.ibm.log.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Placeholder for work order functionality on a manual activity
 */
public class ActivityDefinitionManualWorkOrder extends ActivityDefinitionManual  {

    // XML parsing keys
    public static final String TYPE = "WORKORDER";
    public static final String SUBJECT = "SUBJECT";
    public static final String MESSAGE = "MESSAGE";
    public static final String WAIT_FOR_COMPLETION = "WAIT_FOR_COMPLETION";

    String _subject = "";
    String _message = "";
    boolean _waitForCompletion = false;


    /**
     * Creates a new manual work order activity
     * @param name the activity name
     * @param pd the owning ProcessDefinition
     * @return ActivityDefinitionManualWorkOrder the new object
     */
    public static ActivityDefinitionManualWorkOrder create(String name, ProcessDefinition pd) {

        // The waitForCompletion argument is not stored by the constructor, so a work order built
        // here starts with _waitForCompletion false.
        ActivityDefinitionManualWorkOrder manualActivity = new ActivityDefinitionManualWorkOrder(pd, null, name,
                "work order", // description
                "SYNC",
                null,
                null,
                false);

        return manualActivity;
    }


    /**
     * The waitForCompletion parameter is ignored; call setWaitForCompletion() afterwards to change
     * the flag.
     */
    protected ActivityDefinitionManualWorkOrder(ProcessDefinition pd, String id, String name, String description,
                                                String process, Participant participant, Participant escalationParticipant, boolean waitForCompletion) {

        super(pd, id, name, description, process, ActivityDefinitionManualWorkOrder.TYPE, participant, escalationParticipant);
    }


    /**
     * Internal parsing utility
     * @param node the root node
     * @param impl the associated sub-tree for our information.
     * @param pd the process definition which contains us.
     */
    public ActivityDefinitionManualWorkOrder(Node node, Node impl, ProcessDefinition pd) throws InvalidDefinitionFormat
    {
        // The superclass parses the common manual-activity data first, so the upgrade step below
        // can overwrite subject, message and cue.
        super(node, impl, pd);

        // Only the first direct child named WORKORDER is used; later ones are ignored.
        Node workOrderNode = getWorkOrderNode(impl);

        if( (workOrderNode != null) && (workOrderNode.getNodeName().equals(TYPE))) {
            // this is a work order.
            NamedNodeMap attrs = workOrderNode.getAttributes();
            // A missing WAIT_FOR_COMPLETION attribute reads as false, and so does any value other
            // than "true" in any letter case.
            this._waitForCompletion = DOMHelper.getAttrBoolean(
                    attrs.getNamedItem(WAIT_FOR_COMPLETION)
            );

            // need to set owned instance variables to a correct value
            // if data was saved prior to ITIM 4.6.
            setDefaultValuesForPreITIM46(workOrderNode);
        }
        else {
            // there should always be a 'WORKORDER' node on a manual work order activity
            throw new InvalidDefinitionFormat("com.ibm.itim.workflow.definition.workOrderNotFound", null);
        }

    }

    /**
     * set default values if the workflow was created prior to ITIM 4.6
     */
    protected void setDefaultValuesForPreITIM46(Node workOrderNode) throws InvalidDefinitionFormat {
        ProcessDefinition pd = getProcessDef();

        if(traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(Level.DEBUG_MAX, this,
                    "setDefaultValuesForPreITIM46()", "schemaVersion = " + pd.schemaVersion);
        }

        // The check uses originalSchemaVersion, while the trace above prints schemaVersion, so the
        // logged value may differ from the one that decides.
        if(pd.originalSchemaVersion < 1.0) {
            // a schema version below 1.0 marks a workflow saved prior to ITIM 4.6
            String temp = "";
            temp = "$workOrderKey";
            // This cue is replaced again once the subject has been read.
            this.setCue(temp);

            // Read workorder data from the node (an upgrade of the data) and store the values
            upgrade45WorkOrderTo46(workOrderNode);

            traceLogger.text(Level.DEBUG_MAX, this, "setDefaultValuesForPreITIM46()",
                    "Setting default values for an ITIM 4.5 workflow.");
            // use the subject as the cue
            this.setCue(this.subject);
        }
    }

    /**
     * Retrieve the workorder node from the impl
     * @return node workorderNode
     */
    public Node getWorkOrderNode(Node impl) throws InvalidDefinitionFormat
    {
        // Only direct children are searched, not deeper descendants; null means no WORKORDER child
        // was found.
        NodeList nodes = impl.getChildNodes();
        Node currNode =  null;
        for (int i = 0; i < nodes.getLength(); i++)
        {
            currNode = nodes.item(i);
            if(currNode.getNodeName().equals(TYPE))
            {
                return currNode;
            }
        }
        return null;
    }


    /**
     * Returns null when no child has this name, and an empty string when the child holds no text;
     * non-text children such as elements are skipped.
     */
    public String getCData(Node workOrder, String nodeName) throws InvalidDefinitionFormat {

        NodeList nodes = workOrder.getChildNodes();
        Node currNode =  null;
        for (int i = 0; i < nodes.getLength(); i++)
        {
            currNode = nodes.item(i);
            if(currNode.getNodeName().equals(nodeName))
            {
                StringBuffer buffer = new StringBuffer(0x1000);

                NodeList scriptElements = currNode.getChildNodes();
                for (int j = 0; j < scriptElements.getLength(); ++j)
                {
                    Node scriptElement = scriptElements.item(j);
                    // CDATASection extends Text, so CDATA content is collected along with plain
                    // text.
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
     * Retrieve the implementation element built by the superclass and add a
     * 'WORKORDER' element carrying the wait-for-completion flag under it.
     * @param doc
     * @return implType
     */
    protected Element getImplElement(Document doc)
    {

        Element implType = super.getImplElement(doc);

        // This assumes the superclass put an Element as the first child of IMPLEMENTATION_TYPE;
        // any other node there makes the cast fail.
        Element impl = (Element) implType.getFirstChild();
        Element workOrder = doc.createElement(TYPE);

        // The flag is always written, so saved data carries an explicit "true" or "false".
        DOMHelper.setAttrString(workOrder, WAIT_FOR_COMPLETION, new Boolean(_waitForCompletion).toString());

        impl.appendChild(workOrder);

        return implType;
    }




    /**
     * Set whether the work order waits for completion.
     */
    public void setWaitForCompletion(boolean waitForCompletion)
    {
        this._waitForCompletion = waitForCompletion;
    }


    /**
     * Return whether the work order waits for completion.
     */
    public boolean waitForCompletion()
    {
        return this._waitForCompletion;
    }


    /**
     * Return a string representation.
     * @return String data dump
     */
    public String toString()
    {
        // No work-order fields are added to the superclass output.
        String result = super.toString();


        return result;
    }


    /**
     * Read the workorder subject and message from saved data and set them
     * through setSubject() and setMessageText() rather than setting the owned
     * instance variables directly.
     */
    public void upgrade45WorkOrderTo46(Node workOrderNode) throws InvalidDefinitionFormat {

        // The same WORKORDER check as in the parsing constructor, since this method is public and
        // may be called with any node.
        if( (workOrderNode != null) && (workOrderNode.getNodeName().equals(TYPE))) {
            // Either value is null if its child element is absent, and that null is passed on to
            // the superclass setters.
            _subject = this.getCData(workOrderNode, SUBJECT);
            _message = this.getCData(workOrderNode, MESSAGE);

            if(traceLogger.isLoggable(Level.DEBUG_MAX)) {
                traceLogger.text(Level.DEBUG_MAX, this,
                        "upgrade45WorkOrderto46()", "ITIM 4.5 _subject = " + _subject +
                        "\nITIM 4.5 _message = " + _message);
            }

            // set values in superclass
            super.setSubject(_subject);
            super.setMessageText(_message);
            // With subject and message taken from the saved data, the default template is turned
            // off.
            super.setUseDefaultTemplate(false);
        }
        else {
            // there should always be a 'WORKORDER' node on a manual work order activity
            throw new InvalidDefinitionFormat("com.ibm.itim.workflow.definition.workOrderNotFound", null);
        }
    }

}
