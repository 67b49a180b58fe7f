/*
 * Subflow activity. The Node constructor reads the DEF_ID, NAME_ID and EXPRESSION attributes of
 * the implementation node and registers each input and output parameter found under its PARAMETERS
 * children. getImplElement writes the three attributes back inside IMPLEMENTATION_TYPE/SUBFLOW.
 */
package com.ibm.itim.systemConfig.wf45to451;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActivityDefinitionSubFlow extends ActivityDefinition {
  public final static String IMPLEMENTATION = "SUBFLOW";

  private String defId = null;

  private String subflowId = null;

  private String expression = null;

  private ActivityDefinitionSubFlow(String id, String process) {
    super(id, null, null, null, null, null, process, null, null, null);
  }

  ActivityDefinitionSubFlow(Node activity, Node implementation) {
    super(activity);
    NamedNodeMap attrs = implementation.getAttributes();
    defId = DOMHelper.getAttrString(attrs.getNamedItem("DEF_ID"));
    subflowId = DOMHelper.getAttrString(attrs.getNamedItem("NAME_ID"));
    expression = DOMHelper.getAttrString(attrs.getNamedItem("EXPRESSION"));

    NodeList nl = implementation.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++) {
      Node n = nl.item(i);
      String name = n.getNodeName();
      // PARAMETERS is matched case-sensitively, while its children are matched against
      // IN_PARAMETERS and OUT_PARAMETERS ignoring case. Every PARAMETERS child is scanned, so
      // several such elements all add parameters, and other names are skipped.
      if (name.equals("PARAMETERS")) {
        Node node;
        NodeList parameters = n.getChildNodes();
        for (int j = 0; j < parameters.getLength(); j++) {
          node = parameters.item(j);
          String parameterName = node.getNodeName();
          if (parameterName.equalsIgnoreCase(Parameter.INPUT_PARAMETER)) {
            addInputParameter(Parameter.parse(node));
          } else if (parameterName.equalsIgnoreCase(Parameter.OUTPUT_PARAMETER)) {
            addOutputParameter(Parameter.parse(node));
          }
        }
      }
    }
  }

  /**
   * Only the three attributes are written here, and any that are null are left off. The parameters
   * gathered in the constructor are not emitted by this method.
   */
  protected Element getImplElement(Document doc) {
    Element iTypeEle = doc.createElement("IMPLEMENTATION_TYPE");
    Element subproc = doc.createElement(IMPLEMENTATION);

    DOMHelper.setAttrString(subproc, "DEF_ID", defId);
    DOMHelper.setAttrString(subproc, "NAME_ID", subflowId);
    DOMHelper.setAttrString(subproc, "EXPRESSION", expression);
    iTypeEle.appendChild(subproc);

    return iTypeEle;
  }
}
