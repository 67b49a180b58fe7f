/*
 * Holds one participant of an activity. parse reads it from a PARTICIPANT or
 * ESCALATION_PARTICIPANT element, and createElement writes it back under the same tag name with
 * the same four attributes.
 */
package com.ibm.itim.systemConfig.wf44;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Participant {

    public static final String PARTICIPANT = "PARTICIPANT";
    public static final String ESCALATION_PARTICIPANT = "ESCALATION_PARTICIPANT";

    // specified types
    public static final String TYPE_HUMAN = "U";
    public static final String TYPE_ROLE = "R";
    public static final String TYPE_SYSTEM = "WS";
    // these are the new definiens
    public static final String TYPE_SERVICE_OWNER = "SO";
    public static final String TYPE_SPONSOR = "SP";
    public static final String TYPE_SUPERVISOR = "SU";
    public static final String TYPE_SYSADMIN = "SA";
    public static final String TYPE_PERSON = "P";
    public static final String TYPE_REQUESTOR = "RR";
    public static final String TYPE_REQUESTEE = "RE";
    public static final String TYPE_DOMAINADMIN = "DA";

    /**
     * Keeping the source tag lets this one class serve for both the participant and the escalation
     * participant.
     */
    private String tagName;
    private String id;
    private String name;
    private String description;
    private String type;

    /**
     * Building from a node is the only way to create a Participant; the node must be an element
     * whose attributes are read.
     */
    static Participant parse(Node node) {
        return new Participant(node);
    }

    private Participant(Node node) {
        NamedNodeMap attributes = node.getAttributes();
        tagName = node.getNodeName();
        id = DOMHelper.getAttrString(attributes.getNamedItem("PARTICIPANTID"));
        name = DOMHelper.getAttrString(attributes.getNamedItem("NAME"));
        description = DOMHelper.getAttrString(attributes.getNamedItem("DESCRIPTION"));
        type = DOMHelper.getAttrString(attributes.getNamedItem("TYPE"));
    }

    /**
     * Attributes that were absent were read as null and are skipped here, so an attribute missing
     * on input stays missing on output.
     */
    Element createElement(Document factory) {
        Element element = factory.createElement(tagName);
        DOMHelper.setAttrString(element, "PARTICIPANTID", id);
        DOMHelper.setAttrString(element, "NAME", name);
        DOMHelper.setAttrString(element, "DESCRIPTION", description);
        DOMHelper.setAttrString(element, "TYPE", type);
        return element;
    }

}
