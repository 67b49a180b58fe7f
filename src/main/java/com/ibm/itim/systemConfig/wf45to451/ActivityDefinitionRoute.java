/*
 * Route activity, whose implementation is only a marker. The Node constructor parses just the
 * activity node, and getImplElement writes an empty ROUTE element inside IMPLEMENTATION_TYPE.
 */
package com.ibm.itim.systemConfig.wf45to451;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ActivityDefinitionRoute extends ActivityDefinition {
  public final static String IMPLEMENTATION = "ROUTE";

  ActivityDefinitionRoute(String id, String name, String description, String start, String end,
      String offset) {
    // end goes in the superclass slot that the operation subclass fills with joinType, and start
    // in the splitType slot.
    super(id, name, description, end, start, null, null, offset, null, null);
  }

  ActivityDefinitionRoute(Node activity, Node impl) {
    // The implementation node is not read, since a route carries no data of its own.
    super(activity);
  }

  protected Element getImplElement(Document doc) {
    Element implementationType = doc
        .createElement("IMPLEMENTATION_TYPE");
    Element routeElement = doc.createElement(ActivityDefinitionRoute.IMPLEMENTATION);
    implementationType.appendChild(routeElement);
    return implementationType;
  }

  public String getImplementationType() {
    return ActivityDefinitionRoute.IMPLEMENTATION;
  }
}
