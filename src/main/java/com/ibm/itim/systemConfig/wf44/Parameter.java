/*
 * Represents one activity parameter stored as an IN_PARAMETERS or OUT_PARAMETERS element. The
 * private node constructor copies its attributes, and createElement writes them back under the
 * stored tag name. The package constructor builds parameters in code for the 4.0 to 4.5
 * conversion.
 */
package com.ibm.itim.systemConfig.wf44;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Parameter {

    /**
     * These values also serve as element tag names, and ActivityDefinition uses the same names to
     * sort parsed parameters into its input or output vector.
     */
    public static final String INPUT_PARAMETER = "IN_PARAMETERS";
    public static final String OUTPUT_PARAMETER = "OUT_PARAMETERS";

    /**
     * tagName decides which element createElement writes; fields left null are omitted from the
     * output.
     */
    private String tagName = null;
    private String id = null;
    private String name = null;
    private String description = null;
    private String relDataId = null;
    private String type = null;
    private String collectionType = null;
    private String entity = null;
    private String expression = null;
    private boolean indexed = false;
    private boolean audited = false;

    static Parameter parse(Node node) {
        return new Parameter(node);
    }

    // assists with migration of old relevant data to new style
    Parameter(String tagName, String id, String type, String entity, String relDataId) {
        // Only the tag, id, type, entity and relevant data id are set here; name, description,
        // collection type and expression stay null, and both flags stay false.
        this.tagName = tagName;
        this.id = id;
        this.type = type;
        this.entity = entity;
        this.relDataId = relDataId;
    }

    private Parameter(Node node) {
        tagName = node.getNodeName();
        NamedNodeMap attirbutes = node.getAttributes();
        id = DOMHelper.getAttrString(attirbutes.getNamedItem("PARAM_ID"));
        name = DOMHelper.getAttrString(attirbutes.getNamedItem("EXTENDED_ATTRIBUTE"));
        description = DOMHelper.getAttrString(attirbutes.getNamedItem("ATTRIBUTE_DESCRIPTION"));
        relDataId = DOMHelper.getAttrString(attirbutes.getNamedItem("RELEVANT_DATA_ID"));
        type = DOMHelper.getAttrString(attirbutes.getNamedItem("TYPE"));
        collectionType = DOMHelper.getAttrString(attirbutes.getNamedItem("COLLECTION_TYPE"));
        entity = DOMHelper.getAttrString(attirbutes.getNamedItem("ENTITY"));
        expression = DOMHelper.getAttrString(attirbutes.getNamedItem("EXPRESSION"));
        // Each flag is true only when its value is true in any case; an absent attribute or any
        // other value gives false.
        indexed = DOMHelper.getAttrBoolean(attirbutes.getNamedItem("INDEXED"));
        audited = DOMHelper.getAttrBoolean(attirbutes.getNamedItem("AUDITED"));
    }

    Element createElement(Document factory) {
        Element param = factory.createElement(tagName);

        DOMHelper.setAttrString(param, "PARAM_ID", id);
        DOMHelper.setAttrString(param, "EXTENDED_ATTRIBUTE", name);
        DOMHelper.setAttrString(param, "ATTRIBUTE_DESCRIPTION", description);
        DOMHelper.setAttrString(param, "RELEVANT_DATA_ID", relDataId);
        DOMHelper.setAttrString(param, "TYPE", type);
        DOMHelper.setAttrString(param, "COLLECTION_TYPE", collectionType);
        DOMHelper.setAttrString(param, "ENTITY", entity);
        DOMHelper.setAttrString(param, "EXPRESSION", expression);
        // Flags are written only when true, so a false flag never appears in the output.
        if (indexed) {
            DOMHelper.setAttrBoolean(param, "INDEXED", true);
        }
        if (audited) {
            DOMHelper.setAttrBoolean(param, "AUDITED", true);
        }
        return param;
    }

    /**
     * Retruns the relevant data ID attribut of this parameter. This is used
     * to help with translating 4.0 definitions to 4.5
     */
    public String getRelevantDataId() {
        // ActivityDefinitionManual looks up and removes the relevant data with this id during
        // conversion, and skips parameters whose id matches none.
        return this.relDataId;
    }

}
