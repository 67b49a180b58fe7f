/*
 * Models one workflow activity that is read from or written to an ACTIVITY element in DOM form.
 * The static parse method looks inside the activity's IMPLEMENTATION_TYPE child and picks the
 * subclass whose IMPLEMENTATION tag matches. That subclass's constructor runs the node constructor
 * here and then reads its own implementation attributes. createElement reverses the process and
 * gets the subclass part through getImplElement, while convertTo45 and clearOnCompleteScript
 * change the parsed state in place before it is written out again.
 */
package com.ibm.itim.systemConfig.wf44;

import java.util.Vector;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Holds the state shared by every activity; subclasses add only their implementation element and
 * may override convertTo45.
 */
public abstract class ActivityDefinition {
    // Transition Restrictions
    public static final String JOIN_TYPE_AND = "AND";
    /**
     * The OR join and split constants carry the value XOR, so an OR restriction appears as XOR in
     * the document.
     */
    public static final String JOIN_TYPE_OR = "XOR";
    public static final String SPLIT_TYPE_AND = "AND";
    public static final String SPLIT_TYPE_OR = "XOR";

    // Process choices
    public static final String PROCESS_ASYNC = "ASYNC";
    public static final String PROCESS_SYNC = "SYNC";
    // Scripts
    public static final String EVENT_ONCREATE = "onCreate";
    /**
     * These event names are matched ignoring case against a SCRIPT element's EVENT attribute, and
     * createElement writes them back in exactly this spelling.
     */
    public static final String EVENT_ONCOMPLETE = "onComplete";

    private String id;
    private String name;
    private String description;
    /**
     * joinType and splitType stay null when the node has no TRANSITION_RESTRICTION child, and
     * createElement then leaves that element out.
     */
    private String joinType;
    private String splitType;

    private String process;
    private String postScript;
    private String onCreateScript = null;
    private String onCompleteScript = null;

    /**
     * deferred is true only when the PRIORITY attribute is exactly DEFERRED, and limit is 0 when
     * LIMIT is absent.
     */
    private boolean deferred = false;
    private long limit = 0;
    private Participant participant;
    private Participant escalationParticipant;

    /**
     * Both vectors hold Parameter objects in document order; subclasses clear and refill them in
     * convertTo45.
     */
    protected Vector inputParameters = new Vector();
    protected Vector outputParameters = new Vector();

    protected String type;

    /**
     * Creates the activity definition subclass matching the implementation
     * type found under the given activity node.
     *
     * @param activityNode
     * @return the parsed activity definition
     * @throws InvalidDefinitionFormat if no known implementation is found
     */
	static ActivityDefinition parse(Node activityNode) throws InvalidDefinitionFormat {
		// Searches the activity's children for an IMPLEMENTATION_TYPE element, matched ignoring
		// case, and returns at the first of its children whose tag exactly equals a known
		// IMPLEMENTATION constant. Whitespace text nodes are named #text and never match, so they
		// are skipped. For example, an IMPLEMENTATION_TYPE that contains a LOOP element gives an
		// ActivityDefinitionLoop built from both nodes.
		NodeList activityChildren = activityNode.getChildNodes();
		for (int index = 0; index < activityChildren.getLength(); index++) {
			Node activityChild = activityChildren.item(index);
			String activityChildName = activityChild.getNodeName();
			if (activityChildName.equalsIgnoreCase("IMPLEMENTATION_TYPE")) {
				NodeList implChilds = activityChild.getChildNodes();
				for (int indexImpl = 0; indexImpl < implChilds.getLength(); indexImpl++) {
					Node implChild = implChilds.item(indexImpl);
					String implChildName = implChild.getNodeName();
					if (implChildName.equals(ActivityDefinitionLoop.IMPLEMENTATION)) {
						return new ActivityDefinitionLoop(activityNode, implChild);
					} else if (implChildName.equals(ActivityDefinitionManual.IMPLEMENTATION)) {
						return new ActivityDefinitionManual(activityNode, implChild);
					} else if (implChildName.equals(ActivityDefinitionRoute.IMPLEMENTATION)) {
						return new ActivityDefinitionRoute(activityNode, implChild);
					} else if (implChildName.equals(ActivityDefinitionSubFlow.IMPLEMENTATION)) {
						return new ActivityDefinitionSubFlow(activityNode, implChild);
					}
				}
			}
		}

		// Reached when there is no IMPLEMENTATION_TYPE child, or when none of its children is
		// LOOP, MANUAL, ROUTE or SUBFLOW.
		throw new InvalidDefinitionFormat("Unrecognized activity implementation in activity definition.");

	}

    /**
     * Constructor for ActivityDefinitions programatically created (ie, they
     * don't have their data rooted in an XML tree).
     *
     * @param id
     * @param name
     * @param description
     * @param join
     * @param split
     * @param type
     * @param process
     * @param postScript
     * @param performer
     * @param escalationPerformer
     */
    protected ActivityDefinition(String id, String name, String description, String join, String split, String type, String process, String postScript, Participant performer, Participant escalationPerformer) {
        // Basic Fields
        this.id = id;
        this.name = name;
        this.description = description;
        // Transition Restritions
        this.joinType = join;
        this.splitType = split;
        // documentation fields
        this.type = type;
        this.process = process;
        this.postScript = postScript;
        // Participants
        this.participant = performer;
        // Objects built this way keep the field defaults: limit 0, deferred false, no scripts and
        // empty parameter vectors.
        this.escalationParticipant = escalationPerformer;
    }

    /**
     * Reads the attributes and children that every activity has; subclasses call it first and then
     * parse their own implementation node. Absent attributes become null, LIMIT becomes 0 when
     * absent, and a non-numeric LIMIT makes Long.parseLong throw NumberFormatException.
     */
    protected ActivityDefinition(Node node) {

        NamedNodeMap attributeList = node.getAttributes();

        id = DOMHelper.getAttrString(attributeList.getNamedItem("ACTIVITYID"));
        name = DOMHelper.getAttrString(attributeList.getNamedItem("NAME"));
        description = DOMHelper.getAttrString(attributeList.getNamedItem("DESCRIPTION"));

        // workflow documentation
        limit = DOMHelper.getAttrLong(attributeList.getNamedItem("LIMIT"));
        type = DOMHelper.getAttrString(attributeList.getNamedItem("TYPE"));
        process = DOMHelper.getAttrString(attributeList.getNamedItem("PROCESS"));
        postScript = DOMHelper.getAttrString(attributeList.getNamedItem("POST_SCRIPT"));
        String priority = DOMHelper.getAttrString(attributeList.getNamedItem("PRIORITY"));
        // Any other value, including a lowercase deferred or a missing attribute, leaves the flag
        // false, and it is written back as NORMAL.
        deferred = (priority != null && priority.equals("DEFERRED"));

        NodeList appellList = node.getChildNodes();
        for (int index1 = 0; index1 < appellList.getLength(); ++index1) {
            Node node2 = appellList.item(index1);

            String s = node2.getNodeName();
            node2.getAttributes();

            // PARAMETERS and ESCALATION_PARTICIPANT must match exactly, while the other child
            // names are compared ignoring case. A repeated TRANSITION_RESTRICTION, participant or
            // same-event SCRIPT overwrites the earlier value.
            if (s.equalsIgnoreCase("TRANSITION_RESTRICTION")) {
                NamedNodeMap tranAttributes = node2.getAttributes();
                joinType = DOMHelper.getAttrString(tranAttributes.getNamedItem("JOIN"));
                splitType = DOMHelper.getAttrString(tranAttributes.getNamedItem("SPLIT"));

            } else if (s.equals("PARAMETERS")) {
                NodeList paramList = node2.getChildNodes();
                for (int j = 0; j < paramList.getLength(); ++j) {
                    Node node4 = paramList.item(j);
                    String tagName = node4.getNodeName();
                    // Each parameter keeps its tag name, so createElement writes it back under the
                    // same tag and a reparse puts it into the same vector.
                    if (tagName.equalsIgnoreCase("IN_PARAMETERS")) {
                        inputParameters.add(Parameter.parse(node4));
                    } else if (tagName.equalsIgnoreCase("OUT_PARAMETERS")) {
                        outputParameters.add(Parameter.parse(node4));
                    }
                }

            } else if (s.equalsIgnoreCase("PARTICIPANT")) {
                participant = Participant.parse(node2);

            } else if (s.equals("ESCALATION_PARTICIPANT")) {
                escalationParticipant = Participant.parse(node2);

            } else if (s.equalsIgnoreCase("SCRIPT")) {
                // Joins every Text child, CDATA sections included because CDATASection extends
                // Text; elements and comments inside SCRIPT are dropped.
                StringBuffer buffer = new StringBuffer(4096);
                String event = DOMHelper.getAttrString(node2.getAttributes().getNamedItem("EVENT"));
                if (event == null || event.length() == 0) {
                    // scripts without an event default to onComplete
                    event = EVENT_ONCOMPLETE;
                }

                NodeList children = node2.getChildNodes();
                for (int index = 0; index < children.getLength(); index++) {
                    Node boo = children.item(index);
                    if (boo instanceof Text) {
                        buffer.append(boo.getNodeValue());
                    }
                }
                // An EVENT that is neither onCreate nor onComplete changes neither script, so that
                // script text is discarded.
                if (event.equalsIgnoreCase(EVENT_ONCOMPLETE)) {
                    onCompleteScript = buffer.toString();
                } else if (event.equalsIgnoreCase(EVENT_ONCREATE)) {
                    onCreateScript = buffer.toString();
                }
            }
        }
    }

    abstract protected Element getImplElement(Document factory);

    /**
     * Builds a new ACTIVITY element owned by creator, which the caller must attach. Children
     * follow a fixed order: implementation, transition restriction, inputs then outputs,
     * participant, escalation participant, onCreate and then onComplete scripts. Null attributes
     * are skipped, but LIMIT and PRIORITY are always written, so a parsed activity with neither
     * attribute comes back with LIMIT 0 and PRIORITY NORMAL.
     */
    Element createElement(Document creator) {
        Element element = creator.createElement("ACTIVITY");
        DOMHelper.setAttrString(element, "ACTIVITYID", id);
        DOMHelper.setAttrString(element, "NAME", name);
        DOMHelper.setAttrString(element, "DESCRIPTION", description);

        // workflow documentation
        DOMHelper.setAttrLong(element, "LIMIT", limit);
        DOMHelper.setAttrString(element, "TYPE", type);
        DOMHelper.setAttrString(element, "PROCESS", process);
        DOMHelper.setAttrString(element, "POST_SCRIPT", postScript);
        DOMHelper.setAttrString(element, "PRIORITY", (deferred ? "DEFERRED" : "NORMAL"));

        // subclass impl element with their extra stuff
        element.appendChild(this.getImplElement(creator));

        if (splitType != null || joinType != null) {
            // add our transition restriction
            Element tranRestrict = creator.createElement("TRANSITION_RESTRICTION");
            DOMHelper.setAttrString(tranRestrict, "SPLIT", splitType);
            DOMHelper.setAttrString(tranRestrict, "JOIN", joinType);
            element.appendChild(tranRestrict);
        }

        // add our parameters
        if (inputParameters.size() + outputParameters.size() > 0) {
            Element paramElement = creator.createElement("PARAMETERS");
            for (int index = 0; index < inputParameters.size(); index++) {
                Parameter param = (Parameter) inputParameters.get(index);
                paramElement.appendChild(param.createElement(creator));
            }
            for (int index = 0; index < outputParameters.size(); index++) {
                Parameter param = (Parameter) outputParameters.get(index);
                paramElement.appendChild(param.createElement(creator));
            }
            element.appendChild(paramElement);
        }

        // add participants
        if (participant != null) {
            element.appendChild(participant.createElement(creator));
        }
        if (escalationParticipant != null) {
            element.appendChild(escalationParticipant.createElement(creator));
        }

        // Scripts are always wrapped in CDATA on output, even when they were read as plain text,
        // and an empty script is handled as no script.
        if (onCreateScript != null && onCreateScript.length() > 0) {
            Element scriptElement = creator.createElement("SCRIPT");
            DOMHelper.setAttrString(scriptElement, "EVENT", "onCreate");
            CDATASection scriptSection = creator.createCDATASection(onCreateScript);
            scriptElement.appendChild(scriptSection);
            element.appendChild(scriptElement);
        }

        if (onCompleteScript != null && onCompleteScript.length() > 0) {
            Element scriptElement = creator.createElement("SCRIPT");
            DOMHelper.setAttrString(scriptElement, "EVENT", "onComplete");
            CDATASection scriptSection = creator.createCDATASection(onCompleteScript);
            scriptElement.appendChild(scriptSection);
            element.appendChild(scriptElement);
        }

        return element;
    }

    /**
     * Clears the post script and the onComplete script of this activity.
     */
    public void clearOnCompleteScript() {
        // With both cleared, createElement drops the POST_SCRIPT attribute and the onComplete
        // SCRIPT element; the onCreate script is kept.
        this.postScript = null;
        this.onCompleteScript = null;
    }

    /**
     * Converts this activity definition from the 4.0 to the 4.5 format. The
     * default implementation does nothing; subclasses that need conversion
     * override this method.
     */
    public void convertTo45(ProcessDefinition processDef) {
    }

}
