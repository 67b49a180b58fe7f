/*
 * Participant or escalation participant of an activity, with id, name, description, a type code
 * and a script body. parse builds one from a node, keeping the node name as tagName. createElement
 * writes it back under that same tag and attribute names. The script content is read with
 * parseScript and written back with createScriptElement.
 */
package com.ibm.itim.systemConfig.wf45to451;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Participant implements Serializable
{
    private static final long serialVersionUID = -5354567588492349173L;

    public static final String PARTICIPANT = "PARTICIPANT";

    public static final String ESCALATION_PARTICIPANT = "ESCALATION_PARTICIPANT";

    /**
     * Type codes are stored as-is in the TYPE attribute. Nothing here checks a parsed type against
     * them.
     */
    public static final String TYPE_ROLE = "R";

    public static final String TYPE_SYSTEM = "WS";

    public static final String TYPE_HUMAN = "U";

    public static final String TYPE_SERVICE_OWNER = "SO";

    public static final String TYPE_SPONSOR = "SP";

    public static final String TYPE_SUPERVISOR = "SU";

    public static final String TYPE_SYSADMIN = "SA";

    public static final String TYPE_PERSON = "P";

    public static final String TYPE_REQUESTOR = "RR";

    public static final String TYPE_REQUESTEE = "RE";

    public static final String TYPE_DOMAINADMIN = "DA";

    public static final String TYPE_CUSTOM = "CM";

    /**
     * name of the element
     */
    private String tagName = null;

    /**
     * id of the participant
     */
    private String id = null;

    private String name = null;

    private String description = null;

    /**
     * type of the participant
     */
    private String type = null;

    private String implementation = null;

    static Participant parse(final Node node)
    {
        return new Participant(node);
    }

    private Participant(final String tagName, final String id, final String name, final String description, final String newType,
            final String implementation)
    {
        this.tagName = tagName;
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = newType;
        this.implementation = implementation;
    }

    private Participant(final Node node)
    {
        NamedNodeMap nnm = node.getAttributes();
        // Keeping the node name lets a PARTICIPANT and an ESCALATION_PARTICIPANT each be written
        // back under its own tag.
        tagName = node.getNodeName();
        id = DOMHelper.getAttrString(nnm.getNamedItem("PARTICIPANTID"));
        name = DOMHelper.getAttrString(nnm.getNamedItem("NAME"));
        description = DOMHelper.getAttrString(nnm.getNamedItem("DESCRIPTION"));
        type = DOMHelper.getAttrString(nnm.getNamedItem("TYPE"));

        // The participant's implementation is whatever script content parseScript finds inside the
        // node.
        implementation = ProcessDefinitionParser.parseScript(node);
    }

    Element createElement(final Document doc)
    {
        Element participant = doc.createElement(tagName);
        DOMHelper.setAttrString(participant, "PARTICIPANTID", id);
        DOMHelper.setAttrString(participant, "NAME", name);
        DOMHelper.setAttrString(participant, "DESCRIPTION", description);
        DOMHelper.setAttrString(participant, "TYPE", type);

        Element prim = ProcessDefinitionParser.createScriptElement(doc, implementation);
        // When createScriptElement returns null, the participant is written with attributes only
        // and no child element.
        if (prim != null)
        {
            participant.appendChild(prim);
        }
        return participant;
    }
}
