package com.ibm.itim.systemConfig.wf45to451;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Definition of a loop activity within a workflow.
 */
public class ActivityDefinitionLoop extends ActivityDefinition
{
    public static final String IMPLEMENTATION = "LOOP";

    /** UNTIL loop type */
    public static final String LOOP_TYPE_UNTIL = "REPEAT_UNTIL";

    /** WHILE loop type */
    public static final String LOOP_TYPE_WHILE = "WHILE";

    private String loopType;
    private String loopCondition;

    /**
     * Construct a loop activity definition from its properties.
     *
     * @param id - the identifier.
     */
    private ActivityDefinitionLoop(String id,
                                   String process,
                                   String loopType, 
                                   String loopCondition)
    {
        super(id, null, null, null, null, null, process, null, null, null);
        this.loopType = loopType;
        this.loopCondition = loopCondition;
    }

    /**
     * Construct an activity definition from a node in an XML document.
     *
     * @param node - the DOM node.
     */
    ActivityDefinitionLoop(Node node, Node impl)
    {
        super(node);

        // Get the attributes
        NamedNodeMap attrs = impl.getAttributes();
        // TYPE is read from the LOOP implementation node here, unlike the activity TYPE read in
        // the parent constructor.
        this.loopType = DOMHelper.getAttrString(attrs.getNamedItem("TYPE"));
        this.loopCondition = DOMHelper.getAttrString(attrs.getNamedItem("CONDITION"));
 
        // If the condition is null or empty, then it may have been in a script property
        if (this.loopCondition == null || this.loopCondition.length() == 0)
        {
            this.loopCondition = ProcessDefinitionParser.parseScript(impl);
        }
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
        Element impl = doc.createElement("LOOP");

        DOMHelper.setAttrString(impl, "TYPE", this.loopType);
        // The condition is always written as a script element, never back as a CONDITION
        // attribute; a null result means no child is added.
        Element loopScript = ProcessDefinitionParser.createScriptElement(doc,this.loopCondition);
        if (loopScript != null)
        {
        	impl.appendChild(loopScript);
        }
        implType.appendChild(impl);

        return implType;
    }
}
