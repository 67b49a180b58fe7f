/*
 * Reads and writes the operation form of a workflow activity's implementation. The Node
 * constructor lets the superclass parse the activity node, then parseOperation fills the operation
 * name, the entity fields and typeOperation from the implementation node. The field constructor
 * sets the same state directly, so an instance built either way can be written out. getImplElement
 * rebuilds an IMPLEMENTATION_TYPE element holding an OPERATION element, and getOperationElement
 * picks the STATIC_OPERATION or ENTITY_OPERATION child from typeOperation.
 */
package com.ibm.itim.systemConfig.wf45to451;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActivityDefinitionOperation extends ActivityDefinition {
  public final static String TYPE_STATIC = "STATIC";

  public final static String TYPE_ENTITY = "ENTITY";

  public final static String IMPLEMENTATION = "OPERATION";

  public final static String IMPLEMENTATION_STATIC = "STATIC_OPERATION";

  public final static String IMPLEMENTATION_ENTITY = "ENTITY_OPERATION";

  private String nameOperation = null;

  private String entityType = null;

  private String entityName = null;

  private String entityExp = null;

  private String entityRefID = null;

  /**
   * Defaults to STATIC. If parsing finds no matching child element, the activity is still written
   * back as a STATIC_OPERATION.
   */
  private String typeOperation = TYPE_STATIC;

  ActivityDefinitionOperation(Node activity, Node implementation) {
    super(activity);
    parseOperation(implementation);
  }

  ActivityDefinitionOperation(String id, String name, String description, String joinType, String splitType,
      String postScript, String nameOperation, String typeOperaion, String entityType,
      String entityName, String entityExp, String entityID) {
    super(id, name, description, joinType, splitType, null, null, postScript, null, null);
    this.typeOperation = typeOperaion;
    this.nameOperation = nameOperation;
    this.entityType = entityType;
    this.entityName = entityName;
    this.entityExp = entityExp;
    this.entityRefID = entityID;
  }

  protected void parseOperation(final Node operation) {
    NamedNodeMap attrs = operation.getAttributes();
    // A missing OPERATION_NAME attribute leaves nameOperation null, because getAttrString returns
    // null for an absent node.
    nameOperation = DOMHelper.getAttrString(attrs.getNamedItem("OPERATION_NAME"));

    NodeList elements = operation.getChildNodes();

    // Child names are compared ignoring case. The loop stops at the first STATIC_OPERATION or
    // ENTITY_OPERATION child, so any later ones are ignored. Text nodes and other children are
    // skipped.
    for (int i = 0; i < elements.getLength(); i++) {
      Node element = elements.item(i);
      String name = element.getNodeName();
      if (name.equalsIgnoreCase(IMPLEMENTATION_STATIC)) {
        NamedNodeMap childAttrs = element.getAttributes();
        entityType = DOMHelper.getAttrString(childAttrs.getNamedItem("ENTITY_TYPE"));
        entityName = DOMHelper.getAttrString(childAttrs.getNamedItem("ENTITY_NAME"));
        entityExp = DOMHelper.getAttrString(childAttrs.getNamedItem("ENTITY_EXP"));
        // A non-empty ENTITY_EXP attribute wins. When the attribute is missing or is the empty
        // string, the expression is taken from the element's script content through parseScript.
        if ((entityExp != null) && (entityExp.length() != 0)) {
          // no-op
        } else {
          entityExp = ProcessDefinitionParser.parseScript(element);
        }
        typeOperation = TYPE_STATIC;
        break;
      } else if (name.equalsIgnoreCase(IMPLEMENTATION_ENTITY)) {
        NamedNodeMap childAttrs = element.getAttributes();
        // ENTITY_REF is read only in the entity form. The static form leaves entityRefID as it
        // was.
        entityRefID = DOMHelper.getAttrString(childAttrs.getNamedItem("ENTITY_REF"));
        entityType = DOMHelper.getAttrString(childAttrs.getNamedItem("ENTITY_TYPE"));
        entityName = DOMHelper.getAttrString(childAttrs.getNamedItem("ENTITY_NAME"));
        entityExp = DOMHelper.getAttrString(childAttrs.getNamedItem("ENTITY_EXP"));
        if ((entityExp != null) && (entityExp.length() != 0)) {
          // no-op
        } else {
          entityExp = ProcessDefinitionParser.parseScript(element);
        }
        typeOperation = TYPE_ENTITY;
        break;
      }
    }
  }

  protected Element getImplElement(Document doc) throws InvalidDefinitionFormat {
    Element implementationType = doc
        .createElement("IMPLEMENTATION_TYPE");
    Element operation = doc.createElement(IMPLEMENTATION);

    // setAttrString skips null values, so an operation with no name is written without an
    // OPERATION_NAME attribute.
    DOMHelper.setAttrString(operation, "OPERATION_NAME", nameOperation);
    operation.appendChild(getOperationElement(doc));
    implementationType.appendChild(operation);
    return implementationType;
  }

  public String getImplementationType() {
    return IMPLEMENTATION;
  }

  private Element getOperationElement(final Document doc) throws InvalidDefinitionFormat {
    // In the static form a non-empty entityName is written as an attribute, and the expression
    // script is written only when the name is null or empty. For example, name "X" plus expression
    // "e" yields only ENTITY_NAME="X".
    if (typeOperation.equalsIgnoreCase(TYPE_STATIC)) {
      Element entityOperation = doc.createElement(IMPLEMENTATION_STATIC);
      DOMHelper.setAttrString(entityOperation, "ENTITY_TYPE", entityType);
      if ((entityName != null) && (entityName.length() > 0)) {
        DOMHelper.setAttrString(entityOperation, "ENTITY_NAME", entityName);
      } else {
        if ((entityExp != null) && (entityExp.length() > 0)) {
          entityOperation.appendChild(ProcessDefinitionParser.createScriptElement(doc, entityExp));
        }
      }
      return entityOperation;
    } else if (typeOperation.equalsIgnoreCase(TYPE_ENTITY)) {
      Element entityOperation = doc.createElement(IMPLEMENTATION_ENTITY);
      // In the entity form a non-empty ENTITY_REF is written on its own. Otherwise type, name and
      // a script child are written, and an empty or null expression throws EXPRESSION_IS_EMPTY.
      if ((entityRefID != null) && (entityRefID.length() > 0)) {
        DOMHelper.setAttrString(entityOperation, "ENTITY_REF", entityRefID);
      } else {
        DOMHelper.setAttrString(entityOperation, "ENTITY_TYPE", entityType);
        DOMHelper.setAttrString(entityOperation, "ENTITY_NAME", entityName);
        if ((entityExp != null) && (entityExp.length() != 0)) {
          entityOperation.appendChild(ProcessDefinitionParser.createScriptElement(doc, entityExp));
        } else {
          throw new InvalidDefinitionFormat(InvalidDefinitionFormat.EXPRESSION_IS_EMPTY, null);
        }
      }
      return entityOperation;
    } else {
      // Any typeOperation other than STATIC or ENTITY (ignoring case) is rejected, and the bad
      // value is passed along for the message.
      throw new InvalidDefinitionFormat(InvalidDefinitionFormat.INVALID_OPERATION_TYPE,
          new Object[] {typeOperation});
    }
  }
}
