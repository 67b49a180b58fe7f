/*
 * Adds approval settings to a manual activity: an approval code, a rejection code and a
 * use-notification flag, kept in an APPROVAL element under MANUAL. The XML constructor lets the
 * parent parse the cue, deferral limit and notification first, and then reads the APPROVAL
 * attributes. getImplElement writes these back as an APPROVAL element appended after NOTIFICATION.
 * create builds a new synchronous approval activity with no participants.
 */
package com.ibm.itim.workflow.definition;

import com.ibm.log.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActivityDefinitionManualApproval extends ActivityDefinitionManual {

    public static final String TYPE = "APPROVAL";
    public static final String APPROVAL_CODE = "APPROVAL_CODE";
    public static final String REJECTION_CODE = "REJECTION_CODE";
    /**
     * Same text as the inherited CUE_TEXT constant, which it hides.
     */
    public static final String CUE_TEXT="CUE_TEXT";
    public static final String USE_NOTIFICATION = "USE_NOTIFICATION";

    /**
     * These codes stay unless an APPROVAL element supplies others; the pre-1.0 defaults restore
     * the same two values.
     */
    public String approvalCode = "AA";
    public String rejectionCode = "AR";
    public boolean useNotification = false;
    /**
     * Passes a null id, null participants, "SYNC" as the process and APPROVAL as the type to the
     * protected constructor.
     */
    public  static ActivityDefinitionManualApproval create(String name, ProcessDefinition pd, String desc)
    {
        ActivityDefinitionManualApproval manualActivity = new ActivityDefinitionManualApproval(pd, null, name ,desc, "SYNC", TYPE, null, null);
        return manualActivity;
    }

    protected ActivityDefinitionManualApproval(ProcessDefinition pd, String id, String name, String description, String process, String type, Participant participant, Participant escalationParticipant)
    {
        super(pd, id, name, description, process, type, participant, escalationParticipant);
    }

    /**
     * When there is no APPROVAL child, the codes, the flag and the cue keep their current values,
     * and this class's pre-1.0 defaults are not applied. The parent's defaults have already run in
     * either case.
     */
    public ActivityDefinitionManualApproval(Node node, Node impl, ProcessDefinition processDef) throws InvalidDefinitionFormat
    {
        super(node, impl, processDef);

        Node approvalNode = getApprovalNode(impl);

        if (approvalNode != null && (approvalNode.getNodeName()).equals(TYPE) ) {

            NamedNodeMap attrs = approvalNode.getAttributes();

            String value = DOMHelper.getAttrString(attrs.getNamedItem(APPROVAL_CODE));
    		setApprovalCode(value);

    		value = "";
            value = DOMHelper.getAttrString(attrs.getNamedItem(REJECTION_CODE));
    		setRejectionCode(value);

    		boolean setting = DOMHelper.getAttrBoolean(attrs.getNamedItem(USE_NOTIFICATION));
    		setUseNotification(setting);

    		// Applied after parsing so that old definitions end up with the fixed values.
    		setDefaultValuesForPreITIM46();
        }
    }

    /**
     * Applies only when the original schema version is below 1.0: sets the cue to
     * "$reqApprovalCue", the codes to "AA" and "AR", and turns notification off.
     */
    protected void setDefaultValuesForPreITIM46(){

        ProcessDefinition pd = getProcessDef();
        if (traceLogger.isLoggable(Level.DEBUG_MAX))
        	traceLogger.text(Level.DEBUG_MAX, this, "setDefaultValuesForPreITIM46()", "schemaVersion = " + pd.schemaVersion);

        if (pd.originalSchemaVersion < 1.0) {
        	traceLogger.text(Level.DEBUG_MAX, this, "setDefaultValuesForPreITIM46()", "Setting default values for an ITIM 4.5 workflow.");
            String temp = "";
            temp = "$reqApprovalCue";
            setCue(temp);

    		temp = "";
    		temp = "AA";
            setApprovalCode(temp);

            temp = "";
            temp = "AR";
            setRejectionCode(temp);

            boolean tempSetting = false;
            setUseNotification(tempSetting);



        }

    }


    public String getApprovalCode()
    {
        return this.approvalCode;
    }

    /**
     * Returns the first direct child of impl named APPROVAL, matched case-sensitively, or null
     * when there is none.
     */
    public Node getApprovalNode(Node impl) throws InvalidDefinitionFormat {

        NodeList nodes = impl.getChildNodes();
        Node currNode = null;

        for (int i=0; i<nodes.getLength(); i++){

            currNode = nodes.item(i);

            if (currNode.getNodeName().equals(TYPE)) {
                return currNode;
            }
        }
        return null;

    }

    /**
     * Relies on the parent returning IMPLEMENTATION_TYPE with MANUAL as its first child. The
     * APPROVAL element is appended to MANUAL after NOTIFICATION.
     */
    protected Element getImplElement(Document doc )
    {
    	Element implType = super.getImplElement(doc);
        Element impl = (Element)implType.getFirstChild();

        Element approval = doc.createElement(TYPE);
        DOMHelper.setAttrString(approval, APPROVAL_CODE, getApprovalCode());
        DOMHelper.setAttrString(approval, REJECTION_CODE, getRejectionCode());
        DOMHelper.setAttrString(approval, USE_NOTIFICATION, new Boolean(useNotification).toString());

        impl.appendChild(approval);

        return implType;
    }

    public String getRejectionCode()
    {
        return this.rejectionCode;
    }

    public boolean isUseNotification()
    {
        return this.useNotification;
    }

    public void setApprovalCode(String approvalCode)
    {
        this.approvalCode = approvalCode;
    }

    public void setRejectionCode(String rejectionCode)
    {
        this.rejectionCode = rejectionCode;
    }

    public void setUseNotification(boolean useNotification)
    {
        this.useNotification = useNotification;
    }


}
