package com.ibm.itim.systemConfig.wf44;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Subflow activity; keeps the DEF_ID, NAME_ID and EXPRESSION attributes of the SUBFLOW element.
 */
public class ActivityDefinitionSubFlow extends ActivityDefinition {

    // activity implementation
    public static final String IMPLEMENTATION = "SUBFLOW";

    // subflow implementation fields
    private String defId;
    private String subflowId;
    private String expression;

    // New 4.5 parameters
    static final String ENTITY = "entity";
    static final String SERVICE = "service";
    static final String OWNER = "owner";
    static final String ENTITYTYPE = "Account";
    static final String SERVICETYPE = "Service";
    static final String OWNERTYPE = "Person";

    /**
     * A convenience constructor that parses both the activity and imple
     * pieces of a subflow activity.
     *
     * @param node is the activity itself
     * @param subflowImpl is the implemenation of this activity.
     *
     */
    ActivityDefinitionSubFlow(Node node, Node subflowImpl) {

        super(node);

        // parse implementation information.
        NamedNodeMap attirbutes = subflowImpl.getAttributes();
        defId = DOMHelper.getAttrString(attirbutes.getNamedItem("DEF_ID"));
        subflowId = DOMHelper.getAttrString(attirbutes.getNamedItem("NAME_ID"));
        expression = DOMHelper.getAttrString(attirbutes.getNamedItem("EXPRESSION"));
    }

    /**
     * Null fields are left out, so after convertTo45 NAME_ID is no longer written.
     */
    protected Element getImplElement(Document factory) {

        Element implType = factory.createElement("IMPLEMENTATION_TYPE");
        Element subflow = factory.createElement("SUBFLOW");
        DOMHelper.setAttrString(subflow, "DEF_ID", defId);
        DOMHelper.setAttrString(subflow, "NAME_ID", subflowId);
        DOMHelper.setAttrString(subflow, "EXPRESSION", expression);
        implType.appendChild(subflow);
        return implType;
    }

    /**
     * Overrides ActivityDefinition.convertTo45() to convert from 4.0 to 4.5 subflow
     * defintiions. This involves using the relevant data identifier (contained
     * in subflowId) to replace the defId and updating parameters to reflect
     * the 4.5 style parameters.
     */
    public void convertTo45(ProcessDefinition processDef) {

        Parameter p;

        // Only 4.0 subflows that name their definition through relevant data are rewritten; one
        // with no NAME_ID keeps its DEF_ID.
        if ( this.subflowId != null ) {
            // The relevant data must exist, or the null result throws; it is removed from the
            // process as it is read.
            RelevantDataDefinition relData = processDef.removeRelevantData(subflowId);
            this.defId = relData.getDefaultValue();
            // Cleared so that a second call does not look up the relevant data that has already
            // been removed.
            this.subflowId = null;
        }

        // Unlike manual activities, a subflow also gets one output parameter, entity, so the
        // account can be passed back out.
        this.inputParameters.clear();
        p = new Parameter( Parameter.INPUT_PARAMETER, ENTITY, ENTITYTYPE, null, ENTITY);
        this.inputParameters.add(p);
        p = new Parameter( Parameter.INPUT_PARAMETER, SERVICE, SERVICETYPE, null, SERVICE);
        this.inputParameters.add(p);
        p = new Parameter( Parameter.INPUT_PARAMETER, OWNER, OWNERTYPE, null, OWNER);
        this.inputParameters.add(p);

        this.outputParameters.clear();
        p = new Parameter( Parameter.OUTPUT_PARAMETER, ENTITY, ENTITYTYPE, null, ENTITY);
        this.outputParameters.add(p);
    }
}
