/*
 * Compliance-alert manual activity that adds no fields beyond the inherited manual settings. In
 * XML it marks itself with an empty COMPLIANCE_ALERT element under MANUAL. The XML constructor
 * only runs the parent parsing. create builds a synchronous activity described as "Compliance
 * Alert" with no id and no participants.
 */
package com.ibm.itim.workflow.definition;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * Manual activity for ComplianceAlert.
 *
 */
public class ActivityDefinitionManualCA extends ActivityDefinitionManual {

    public static final String TYPE = "COMPLIANCE_ALERT";
    /**
     * Names and descriptions for the alert's parameters: the compliance issues, the account, and
     * the alert's ID.
     */
    public static final String COMPLIANCE_ISSUE_PARM_NAME = "ComplianceIssues";
    public static final String COMPLIANCE_ISSUE_PARM_DESCRIPTION = "List of ComplianceIssues that describe the compliance of the account";
    public static final String ACCOUNT_PARM_NAME = "Account";
    public static final String ACCOUNT_PARM_DESCRIPTION = "The Account object for which there are compliance issues";
    public static final String ID_PARM_NAME = "CA_ID";
    public static final String ID_PARM_DESCRIPTION = "The unique ID that is used for this compliance alert";


    public  static ActivityDefinitionManualCA create(String name, ProcessDefinition pd)
    {
        ActivityDefinitionManualCA manualActivity = new ActivityDefinitionManualCA(pd, null, name ,"Compliance Alert", "SYNC", TYPE, null, null);
        return manualActivity;
    }

    public ActivityDefinitionManualCA(ProcessDefinition pd, String id, String name, String description, String process, String type, Participant participant, Participant escalationParticipant)
    {
        super(pd, id, name, description, process, type, participant, escalationParticipant);
    }

    public ActivityDefinitionManualCA(Node node, Node impl, ProcessDefinition processDef) throws InvalidDefinitionFormat
    {
        super(node, impl, processDef);
    }

    /**
     * Returns the first direct child of impl named COMPLIANCE_ALERT, matched case-sensitively, or
     * null when there is none.
     */
    public Node getCANode(Node impl) throws InvalidDefinitionFormat {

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
     * Appends an attribute-less COMPLIANCE_ALERT element to MANUAL, which is the first child of
     * the element the parent returns.
     */
    protected Element getImplElement(Document doc )
    {
    	Element implType = super.getImplElement(doc);
        Element impl = (Element)implType.getFirstChild();
        Element cpv = doc.createElement(TYPE);
        impl.appendChild(cpv);
        return implType;
    }

}
