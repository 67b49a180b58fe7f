package com.ibm.itim.systemConfig.wf44;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Route activity, with no data of its own beyond the common fields.
 */
public class ActivityDefinitionRoute extends ActivityDefinition {

    // activity implementation
    public static final String IMPLEMENTATION = "ROUTE";

    /**
     * A convenience constructor that parses both the activity and imple
     * pieces of a route activity.
     *
     * @param node
     *            is the activity itself
     * @param routeImpl
     *            is the implemenation of this activity.
     *
     */
    ActivityDefinitionRoute(Node node, Node routeImpl) {
        // routeImpl is not read; ROUTE has no attributes to keep.
        super(node);
    }

    protected Element getImplElement(Document factory) {

        Element implType = factory.createElement("IMPLEMENTATION_TYPE");
        Element route = factory.createElement(IMPLEMENTATION);
        // route activities carry no implementation specific data
        implType.appendChild(route);
        return implType;
    }

    public String getImplementationType() {
        return IMPLEMENTATION;
    }
}
