/*
 * Converts workflow activity definitions between XML DOM nodes and objects. The static parse
 * method looks for an IMPLEMENTATION_TYPE child and picks a subclass from the first implementation
 * element name it recognizes. Each subclass constructor first calls the node constructor here,
 * which reads the shared attributes, transition restriction, parameters, participants and scripts.
 * createElement writes the same data back into an ACTIVITY element and gets the subclass's part
 * through getImplElement. Parameters keep their insertion order, and inputs are written before
 * outputs.
 */
package com.ibm.itim.systemConfig.wf45to451;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * A definition of an activity.  Classes extending this represent various
 * types of actions associated with an activity, e.g. manual, application, route.
 */
public abstract class ActivityDefinition
{
    public static final String JOIN_TYPE_AND = "AND";
    /**
     * OR joins and splits are spelled XOR, and join and split constants share the same strings.
     */
    public static final String JOIN_TYPE_OR = "XOR";
    public static final String SPLIT_TYPE_AND = "AND";
    public static final String SPLIT_TYPE_OR = "XOR";
    public static final String PROCESS_ASYNC = "ASYNC";
    public static final String PROCESS_SYNC = "SYNC";

    /**
     * The node constructor matches these names against a SCRIPT child's EVENT attribute, ignoring
     * case, and createElement writes them back as that attribute.
     */
    public static final String EVENT_ONCREATE = "onCreate";
    public static final String EVENT_ONCOMPLETE = "onComplete";

    private String id;
    private String name;
    private String description;
    private String joinType;
    private String splitType;
    private String type;
    private String process;
    /**
     * A null script means no script. createElement skips both null and empty scripts, so an empty
     * script does not survive a round trip.
     */
    private String onCreateScript = null;
    private String onCompleteScript = null;
    /**
     * Set only when the PRIORITY attribute is exactly "DEFERRED". It is written back as DEFERRED
     * or NORMAL, so any other priority value comes out as NORMAL.
     */
    private boolean deferred = false;
    /**
     * Stays 0 when built from properties, yet createElement always writes LIMIT, even when it is
     * 0.
     */
    private long limit = 0;
    private Participant participant;
    private Participant escalationParticipant;
    /**
     * Raw lists of Parameter objects, cast back to Parameter when written out. Duplicates and
     * nulls are not filtered.
     */
    private List inputParameters = new Vector();
    private List outputParameters = new Vector();

    /**
     * Construct an activity definition from a node in an XML document.
     *
     * @param node - the DOM node.
     * @return the new activity definition.
     */
    static ActivityDefinition parse(Node node) throws InvalidDefinitionFormat
    {
        NodeList children = node.getChildNodes();
        int i;

        // Whitespace text nodes (named "#text") and unknown names fall through. The first
        // recognized implementation element under the first IMPLEMENTATION_TYPE that has one
        // decides the subclass.
        for (i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            String childName = child.getNodeName();

            // Search for implementation type
            if (childName.equalsIgnoreCase("IMPLEMENTATION_TYPE"))
            {
                NodeList implChildren = child.getChildNodes();
                for (int j = 0; j < implChildren.getLength(); j++)
                {
                    Node impl = implChildren.item(j);
                    String implName = impl.getNodeName();
                    if (implName.equals("APPLICATION"))
                    {
                        return new ActivityDefinitionApplication(node, impl);
                    }
                    if (implName.equals(ActivityDefinitionLoop.IMPLEMENTATION))
                    {
                        return new ActivityDefinitionLoop(node, impl);
                    }
                    if (implName.equals(ActivityDefinitionManual.IMPLEMENTATION))
                    {
                        // get the type attribute to check for other types of manual activities
                        NamedNodeMap attrs = node.getAttributes();
                        String manualActivityType = DOMHelper.getAttrString(attrs.getNamedItem("TYPE"));
                        return ActivityDefinitionManualFactory.createActivityDefinition(manualActivityType, node, impl);
                    }
                    if (implName.equals("ROUTE"))
                    {
                        return new ActivityDefinitionRoute(node, impl);
                    }
                    if (implName.equals("SUBFLOW"))
                    {
                        return new ActivityDefinitionSubFlow(node, impl);
                    }
                    if (implName.equals("OPERATION"))
                    {
                        return new ActivityDefinitionOperation(node, impl);
                    }
                }
            }
        }
        
        // did not find material implementation type.
        throw new InvalidDefinitionFormat(".missingActivityImpl", null);
    }

    /**
     * Construct an activity definition from its properties.
     *
     * @param id - the identifier.
     */
    protected ActivityDefinition(String id,
                                 String name,
                                 String description,
                                 String joinType,
                                 String splitType,
                                 String type,
                                 String process,
                                 String postScript,
                                 Participant participant,
                                 Participant escalationParticipant)
    {
        // joinType comes before splitType in the argument list, so callers must keep that order.
        // The postScript becomes the onComplete script, while onCreateScript, limit and deferred
        // keep their field defaults.
        this.id = id;
        this.name = name;
        this.description = description;
        this.joinType = joinType;
        this.splitType = splitType;
        this.type = type;
        this.process = process;
        this.onCompleteScript = postScript;
        this.participant = participant;
        this.escalationParticipant = escalationParticipant;
    }

    /**
     * Construct an activity definition from a node in an XML document.
     *
     * @param node - the DOM node.
     */
    protected ActivityDefinition(Node node)
    {
        // Get the attributes
        String postScript;
        String priority;
        NamedNodeMap attrs = node.getAttributes();
        
        this.id = DOMHelper.getAttrString(attrs.getNamedItem("ACTIVITYID"));
        this.name = DOMHelper.getAttrString(attrs.getNamedItem("NAME"));
        this.description = DOMHelper.getAttrString(attrs.getNamedItem("DESCRIPTION"));
        this.limit = DOMHelper.getAttrLong(attrs.getNamedItem("LIMIT"));
        this.type = DOMHelper.getAttrString(attrs.getNamedItem("TYPE"));
        this.process = DOMHelper.getAttrString(attrs.getNamedItem("PROCESS"));
        postScript = DOMHelper.getAttrString(attrs.getNamedItem("POST_SCRIPT"));

        // An empty POST_SCRIPT leaves onCompleteScript null. A SCRIPT child with the onComplete
        // event, read later in the child loop, replaces any POST_SCRIPT value.
        if (postScript != null && postScript.length() > 0)
        {
            this.onCompleteScript = postScript;
        }

        priority = DOMHelper.getAttrString(attrs.getNamedItem("PRIORITY"));
        this.deferred = (priority != null && priority.equals("DEFERRED"));

        // Process child items
        NodeList children = node.getChildNodes();
        int i;

        // Children are handled in document order, and a later child overwrites an earlier one for
        // the same slot. For example, a second PARTICIPANT replaces the first and a second
        // TRANSITION_RESTRICTION replaces both types. PARAMETERS and ESCALATION_PARTICIPANT must
        // match case exactly, while the other names ignore case.
        for (i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            String childName = child.getNodeName();
            // Null for non-element children such as text nodes. It is only used inside the SCRIPT
            // branch, which only element children can reach.
            NamedNodeMap childAttrs = child.getAttributes();
            
            // Check for restrictions
            if (childName.equalsIgnoreCase("TRANSITION_RESTRICTION"))
            {
                NamedNodeMap transitionAttrs = child.getAttributes();
                this.joinType = DOMHelper.getAttrString(transitionAttrs.getNamedItem("JOIN"));
                this.splitType = DOMHelper.getAttrString(transitionAttrs.getNamedItem("SPLIT"));
            }
            else if (childName.equals("PARAMETERS"))
            {
                // Get the parameters
                NodeList parameterElements = child.getChildNodes();
                int j;

                // Go through parameters
                for (j = 0; j < parameterElements.getLength(); j++)
                {
                    Node parameterElement = parameterElements.item(j);
                    String parameterTypeName = parameterElement.getNodeName();

                    // Parse based on parameter type
                    if (parameterTypeName.equalsIgnoreCase("IN_PARAMETERS"))
                    {
                        addInputParameter(Parameter.parse(parameterElement));
                    }
                    else if (parameterTypeName.equalsIgnoreCase("OUT_PARAMETERS"))
                    {
                        addOutputParameter(Parameter.parse(parameterElement));
                    }
                }
            }
            else if (childName.equalsIgnoreCase("PARTICIPANT"))
            {
                // Get participant
                this.participant = Participant.parse(child);
            }
            else if (childName.equals("ESCALATION_PARTICIPANT"))
            {
                // Get participant
                this.escalationParticipant = Participant.parse(child);
            }
            else if (childName.equalsIgnoreCase("SCRIPT"))
            {
                StringBuffer buffer = new StringBuffer(4096);
                String event = DOMHelper.getAttrString(childAttrs.getNamedItem("EVENT"));

                // A missing or empty EVENT counts as onComplete. Any event other than onCreate or
                // onComplete is still read, but the buffer is discarded.
                if (event == null || event.length() == 0)
                {
                    event = EVENT_ONCOMPLETE;
                }

                // Get the script body
                NodeList scriptElements = child.getChildNodes();
                int j;

                // Loop and get script
                for (j = 0; j < scriptElements.getLength(); j++)
                {
                    Node scriptElement = scriptElements.item(j);

                    // Text elements are OK
                    if (scriptElement instanceof Text)
                    {
                        buffer.append(scriptElement.getNodeValue());
                    }
                }

                // Update script
                if (event.equalsIgnoreCase(EVENT_ONCOMPLETE))
                {
                    this.onCompleteScript = buffer.toString();
                }
                else if (event.equalsIgnoreCase(EVENT_ONCREATE))
                {
                    this.onCreateScript = buffer.toString();
                }
            }
        }
    }

    /**
     * Create an XML DOM Element from the DOM implementation.
     *
     * @param doc - the XML DOM document.
     * @return the new DOM element.
     */
    org.w3c.dom.Element createElement(Document doc) throws InvalidDefinitionFormat
    {
        // Children are appended in a fixed order: implementation, transition restriction,
        // parameters, participant, escalation participant, then the onCreate and onComplete
        // scripts.
        Element element = doc.createElement("ACTIVITY");

        DOMHelper.setAttrString(element, "ACTIVITYID", this.id);
        DOMHelper.setAttrString(element, "NAME", this.name);
        DOMHelper.setAttrString(element, "DESCRIPTION", this.description);
        DOMHelper.setAttrLong(element, "LIMIT", this.limit);
        DOMHelper.setAttrString(element, "TYPE", this.type);
        DOMHelper.setAttrString(element, "PROCESS", this.process);
        DOMHelper.setAttrString(element, "PRIORITY", this.deferred ? "DEFERRED" : "NORMAL");

        // Add implementation
        element.appendChild(getImplElement(doc));

        // Add restrictions, if necessary
        if (this.splitType != null || this.joinType != null)
        {
            Element tranRestrict = doc.createElement("TRANSITION_RESTRICTION");

            DOMHelper.setAttrString(tranRestrict, "SPLIT", this.splitType);
            DOMHelper.setAttrString(tranRestrict, "JOIN", this.joinType);

            element.appendChild(tranRestrict);
        }

        // Add parameters
        if (this.inputParameters.size() + this.outputParameters.size() > 0)
        {
            int i;
            Element parameterElement = doc.createElement("PARAMETERS");

            // Add input parameters
            for (i = 0; i < this.inputParameters.size(); i++)
            {
                Parameter parameter = (Parameter)this.inputParameters.get(i);

                parameterElement.appendChild(parameter.createElement(doc));
            }

            for (i = 0; i < this.outputParameters.size(); i++)
            {
                Parameter parameter = (Parameter)this.outputParameters.get(i);

                parameterElement.appendChild(parameter.createElement(doc));
            }

            element.appendChild(parameterElement);
        }

        // Add participants, if necessary
        if (this.participant != null)
        {
            element.appendChild(this.participant.createElement(doc));
        }
        if (this.escalationParticipant != null)
        {
            element.appendChild(this.escalationParticipant.createElement(doc));
        }

        // Add scripts, if necessary
        if (this.onCreateScript != null && this.onCreateScript.length() > 0)
        {
            Element scriptElement = doc.createElement("SCRIPT");

            DOMHelper.setAttrString(scriptElement, "EVENT", EVENT_ONCREATE);

            // Scripts are written as CDATA. Because the node constructor collects CDATA as Text, a
            // script read from this output returns with the same content.
            CDATASection scriptSection = doc.createCDATASection(this.onCreateScript);
            scriptElement.appendChild(scriptSection);
            element.appendChild(scriptElement);
        }
        if (this.onCompleteScript != null && this.onCompleteScript.length() > 0)
        {
            Element scriptElement = doc.createElement("SCRIPT");

            DOMHelper.setAttrString(scriptElement, "EVENT", EVENT_ONCOMPLETE);

            CDATASection scriptSection = doc.createCDATASection(this.onCompleteScript);
            scriptElement.appendChild(scriptSection);
            element.appendChild(scriptElement);
        }

        return element;
    }

    /**
     * Get the implementation element from a document.
     *
     * @param doc - the XML DOM document.
     * @return the implementation DOM element.
     */
    protected abstract org.w3c.dom.Element getImplElement(Document doc) throws InvalidDefinitionFormat;

    /**
     * Add an input parameter.
     *
     * @param parameter - the parameter.
     */
    public void addInputParameter(Parameter parameter)
    {
        // Appended without any check. When the node constructor calls this, the parameter lands in
        // the list before any subclass constructor code runs.
        this.inputParameters.add(parameter);
    }

    /**
     * Add an output parameter.
     *
     * @param parameter - the parameter.
     */
    public void addOutputParameter(Parameter parameter)
    {
        this.outputParameters.add(parameter);
    }
}
