package com.ibm.itim.systemConfig.wf44;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Loop activity; keeps the LOOP element's TYPE and CONDITION attributes for a round trip.
 */
public class ActivityDefinitionLoop extends ActivityDefinition {

    // activity implementation
    public static final String IMPLEMENTATION = "LOOP";

    // LOOP implementation
    public static final String LOOP_TYPE_UNTIL = "REPEAT_UNTIL";
    public static final String LOOP_TYPE_WHILE = "WHILE";

    private String loopType;
    private String loopCondition;

    /**
     * A convenience constructor that parses both the activity and imple
     * pieces of a loop activity.
     *
     * @param node
     *            is the activity itself
     * @param loopImpl
     *            is the implemenation of this activity.
     *
     */
    ActivityDefinitionLoop(Node node, Node loopImpl) {

        // The common fields must be parsed first; the loop attributes come only from the
        // implementation node.
        super(node);
        NamedNodeMap attirbutes = loopImpl.getAttributes();
        loopType = DOMHelper.getAttrString(attirbutes.getNamedItem("TYPE"));
        loopCondition = DOMHelper.getAttrString(attirbutes.getNamedItem("CONDITION"));
    }

    /**
     * Missing TYPE or CONDITION values stay out of the written LOOP element.
     */
    protected Element getImplElement(Document factory) {
        Element implType = factory.createElement("IMPLEMENTATION_TYPE");
        Element loop = factory.createElement("LOOP");
        DOMHelper.setAttrString(loop, "TYPE", loopType);
        DOMHelper.setAttrString(loop, "CONDITION", loopCondition);
        implType.appendChild(loop);
        return implType;
    }

}
