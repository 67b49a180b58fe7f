package com.ibm.itim.systemConfig.wf45to451;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Definition of an application within a workflow.
 */
public class ActivityDefinitionApplication extends ActivityDefinition
{
    private Application application;

    /**
     * Construct a new application definition.
     *
     * @param id - the identifier.
     * @param name - the name.
     * @param description - description of this definition.
     * @param splitType - split type.
     * @param joinType - join type.
     * @param postScript - post script for this activity.
     * @param appID - application identifier.
     * @param appClassName - application class name.
     * @param appMethodName - application method name.
     */
    ActivityDefinitionApplication(String id,
                                  String name,
                                  String description,
                                  String splitType,
                                  String joinType,
                                  String postScript,
                                  String appID,
                                  String appClassName,
                                  String appMethodName)
    {
        // The parent constructor takes joinType before splitType, the reverse of this
        // constructor's parameter order, so the arguments are swapped here on purpose.
        super(id, name, description, joinType, splitType, null, null, postScript, null, null);
        // Applications built from properties get a null fourth argument and the fixed value
        // "SYSTEM".
        this.application = new Application(appID, appClassName, appMethodName, null, "SYSTEM");
    }

    /**
     * Construct a application definition from a node in an XML document.
     *
     * @param node - the DOM node.
     * @param impl - the DOM implementation node.
     */
    ActivityDefinitionApplication(Node node, Node impl)
    {
        super(node);
        this.application = new Application(impl);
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
        Element impl = this.application.createElement(doc);

        implType.appendChild(impl);

        return implType;
    }

    /**
     * Determine if this activity executes using a system application.
     * 
     * @return true if system application; false otherwise.
     */
    public boolean isSystemApplication()
    {
        // Throws NullPointerException if setApplication was given null.
        return this.application.isSystemApplication();
    }

    /**
     * Get the implementation type.
     *
     * @return the implementation type.
     */
    public String getImplementationType()
    {
        // Matches the "APPLICATION" child name that ActivityDefinition.parse dispatches on.
        return "APPLICATION";
    }

    /**
     * Set the application.
     *
     * @param application - the new application.
     */
    public void setApplication(Application application)
    {
        this.application = application;
    }
    /**
     * Get the application.
     *
     * @return the application.
     */
    public Application getApplication()
    {
        return this.application;
    }
}
