package com.ibm.itim.systemConfig.wf45to451;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Definition of a manual activity within a workflow.
 */
public class ActivityDefinitionManual extends ActivityDefinition
{
    public static final String IMPLEMENTATION = "MANUAL";

    /**
     * Construct a manual activity definition from its properties.
     *
     * @param id - the identifier.
     */
    protected ActivityDefinitionManual(String id,
                                       String name,
                                       String description,
                                       String process,
                                       String type,
                                       Participant participant,
                                       Participant escalationParticipant)
    {
        super(id, name, description, null, null, type, process, null, 
              participant, escalationParticipant);
    }

    /**
     * Construct a new manual activity definition from a node in
     * an XML document.
     *
     * @param node - the DOM node.
     * @param impl - the DOM implementation node.
     */
    public ActivityDefinitionManual(Node node, Node impl)
    {
        // impl is not read here; the MANUAL element holds nothing at this level, and subclasses
        // read their own children from it.
        super(node);
    }

    /**
     * Get the implementation element from a document.
     *
     * @param doc - the XML DOM document.
     * @return the implementation DOM element.
     */
    protected org.w3c.dom.Element getImplElement(Document doc)
    {
        Element implType = doc.createElement("IMPLEMENTATION_TYPE");
        // Subclasses take this MANUAL element through getFirstChild and append their own content,
        // so it must stay the only child of IMPLEMENTATION_TYPE.
        Element impl = doc.createElement("MANUAL");

        implType.appendChild(impl);

        return implType;
    }
}
