/*
 * Input or output parameter of a workflow activity, kept as one field per XML attribute. tagName
 * records which element it came from or was created as, so createElement writes the same kind
 * back. Instances come either from parse on a DOM node or from the three factory methods. The
 * factories fill name from the id and set either relDataId or expression, never both. Boolean
 * flags are written only when true, matching the parser's false default.
 */
package com.ibm.itim.systemConfig.wf45to451;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Parameter implements Serializable {
  /**
   * Element name of an input parameter.
   */
  public static final String INPUT_PARAMETER = "IN_PARAMETERS";

  /**
   * Element name of an output parameter.
   */
  public static final String OUTPUT_PARAMETER = "OUT_PARAMETERS";

  /**
   * name of the element
   */
  private String tagName = null;

  /**
   * Value of the PARAM_ID attribute.
   */
  private String id = null;

  /**
   * Value of the EXTENDED_ATTRIBUTE attribute.
   */
  private String name = null;

  /**
   * Value of the ATTRIBUTE_DESCRIPTION attribute.
   */
  private String description = null;

  /**
   * Value of the RELEVANT_DATA_ID attribute.
   */
  private String relDataId = null;

  /**
   * Value of the TYPE attribute.
   */
  private String type = null;

  /**
   * Value of the COLLECTION_TYPE attribute.
   */
  private String collectionType = null;

  /**
   * Value of the ENTITY attribute.
   */
  private String entity = null;

  /**
   * Value of the EXPRESSION attribute.
   */
  private String expression = null;

  /**
   * Value of the INDEXED attribute.
   */
  private boolean indexed = false;

  /**
   * Value of the AUDITED attribute.
   */
  private boolean audited = false;

  /**
   * The node's own name becomes tagName; it is not checked against IN_PARAMETERS or
   * OUT_PARAMETERS.
   */
  static Parameter parse(final Node parameter) {
    return new Parameter(parameter);
  }

  /**
   * Sets EXPRESSION and leaves RELEVANT_DATA_ID unset; max is stored as the collection type.
   */
  public static Parameter createExpressionInputParameter(String fParmId, String description,
      String dataTypeName, String max, String expression, boolean indexed, boolean audited) {
    return new Parameter(Parameter.INPUT_PARAMETER, fParmId, description, null, dataTypeName, max,
        expression, indexed, audited);
  }

  /**
   * Sets RELEVANT_DATA_ID and leaves the expression null.
   */
  public static Parameter createInputParameter(String fParmId, String description,
      String dataTypeName, String max, String relDataId, boolean indexed, boolean audited) {
    return new Parameter(Parameter.INPUT_PARAMETER, fParmId, description, relDataId, dataTypeName,
        max, null, indexed, audited);
  }

  /**
   * Same as the input form but tagged OUT_PARAMETERS.
   */
  public static Parameter createOutputParameter(String fParmId, String description, String dataTypeName,
      String max, String relDataId, boolean indexed, boolean audited) {
    return new Parameter(Parameter.OUTPUT_PARAMETER, fParmId, description, relDataId, dataTypeName,
        max, null, indexed, audited);
  }

  private Parameter(final String tagName, final String id, final String description,
      final String relDataId, final String type, final String max, final String expression,
      final boolean indexed, final boolean audited) {
    this.tagName = tagName;
    this.id = id;
    // name copies id, so a created parameter writes EXTENDED_ATTRIBUTE with the PARAM_ID value.
    // The entity field is never set here and stays null.
    this.name = id;
    this.description = description;
    this.relDataId = relDataId;
    this.type = type;
    this.collectionType = max;
    this.expression = expression;
    this.indexed = indexed;
    this.audited = audited;
  }

  /**
   * Missing attributes leave strings null and flags false, so nothing is required at parse time.
   */
  private Parameter(final Node parameter) {
    tagName = parameter.getNodeName();
    NamedNodeMap attrs = parameter.getAttributes();

    id = DOMHelper.getAttrString(attrs.getNamedItem("PARAM_ID"));
    name = DOMHelper.getAttrString(attrs.getNamedItem("EXTENDED_ATTRIBUTE"));
    description = DOMHelper.getAttrString(attrs.getNamedItem("ATTRIBUTE_DESCRIPTION"));
    relDataId = DOMHelper.getAttrString(attrs.getNamedItem("RELEVANT_DATA_ID"));
    type = DOMHelper.getAttrString(attrs.getNamedItem("TYPE"));
    collectionType = DOMHelper.getAttrString(attrs.getNamedItem("COLLECTION_TYPE"));
    entity = DOMHelper.getAttrString(attrs.getNamedItem("ENTITY"));
    expression = DOMHelper.getAttrString(attrs.getNamedItem("EXPRESSION"));
    indexed = DOMHelper.getAttrBoolean(attrs.getNamedItem("INDEXED"));
    audited = DOMHelper.getAttrBoolean(attrs.getNamedItem("AUDITED"));
  }

  Element createElement(final Document doc) {
    Element element = doc.createElement(tagName);
    DOMHelper.setAttrString(element, "PARAM_ID", id);
    DOMHelper.setAttrString(element, "EXTENDED_ATTRIBUTE", name);
    DOMHelper.setAttrString(element, "ATTRIBUTE_DESCRIPTION", description);
    DOMHelper.setAttrString(element, "RELEVANT_DATA_ID", relDataId);
    DOMHelper.setAttrString(element, "TYPE", type);
    DOMHelper.setAttrString(element, "COLLECTION_TYPE", collectionType);
    DOMHelper.setAttrString(element, "ENTITY", entity);
    DOMHelper.setAttrString(element, "EXPRESSION", expression);
    // A false flag writes nothing. A parsed INDEXED="false" is therefore dropped on output, which
    // reads back as false anyway.
    if (indexed) {
      DOMHelper.setAttrBoolean(element, "INDEXED", true);
    }
    if (audited) {
      DOMHelper.setAttrBoolean(element, "AUDITED", true);
    }
    return element;
  }
}
