package com.ibm.itim.workflow.definition;

import com.ibm.log.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * <p>ActivityDefinitionLoop represents an activity whose definition is to be repeated until
 * a condition is met.

 * <p><em>NOTE : This class is not thread safe. Calls to methods in this class, for the same instance,
 * must be synchronized properly.</em></p>
 */
public class ActivityDefinitionLoop extends ActivityDefinition {
    /** Type used in the IMPLEMENTATION_TYPE element for any ActivityDefinitionLoop. */
    public static final String IMPLEMENTATION = "LOOP";

    /** Used to indicate that a loop should repeat until a specific condition is met. */
    public static final String LOOP_TYPE_UNTIL = "REPEAT_UNTIL";
    /** Used to indicate that a loop should repeat while a specific condition is met. */
    public static final String LOOP_TYPE_WHILE = "WHILE";

    /* One of the above values indicating the type of loop that is to be performed. */
    private String loopType;

    /* The script fragment to execute to determine whether or not to loop again. */
    private String loopCondition;

    /** Factory method creating a synchronous loop activity definition.
     * @param String loopType one of the constants indicating the type of loop - while or until
     * @param String loopCondition the script fragment to execute to determine whether or not to loop
     * @param ProcessDefinition pd the parent process definition
     */
    public static ActivityDefinitionLoop create(String loopType, String loopCondition,
                                                ProcessDefinition pd) {

        // The activity id is null. The process is fixed to SYNC whatever the loop type.
        return new ActivityDefinitionLoop(pd, null, ActivityDefinition.PROCESS_SYNC, loopType,
                                          loopCondition);
    }

    /**
     * This constructor will set the required fields with enough
     * information to create a loop activity definition.
     *
     * @param ProcessDefinition
     *        pd the parent process definition that will contain this activity.
     * @param String
     *        activityId the id of the activity
     * @param String
     *        process, usually "SYNC"
     * @param String
     *        loopType the type of loop to perform
     * @param String
     *        loopCondition the condition to supply to the loop instance
     */
    private ActivityDefinitionLoop(ProcessDefinition pd, String activityId, String process, String loopType,
                                   String loopCondition) {
        // Name, description, type and scripts are all null; only the process and the loop fields
        // are set.
        super(pd, activityId, null, null, null, null, null, process, null, null, null);
        this.loopType = loopType;
        this.loopCondition = loopCondition;
    }

    /**
     * This constructor is used to create an activity definition from the portions of the DOM held by a
     * loop node representing an activity.
     *
     * @param Node activityNode the node representing this activity
     * @param Node implNode the implemenation node of a well formed document
     * @param ProcessDefinition parent the parent of this node.
     */
    ActivityDefinitionLoop(Node activityNode, Node implNode, ProcessDefinition parent) {

        // super call to superclass (must be first statement in constructor)
        super(activityNode, parent);

        // get the loop information
        NamedNodeMap map = implNode.getAttributes();
        this.loopType = DOMHelper.getAttrString(map.getNamedItem("TYPE"));
        this.loopCondition = DOMHelper.getAttrString(map.getNamedItem("CONDITION"));
        // The CONDITION attribute wins when it is non-empty. Otherwise the condition comes from a
        // script child of the LOOP element, and may still be null.
        if (this.loopCondition == null || this.loopCondition.length() == 0) {
            // look for a script condition
            this.loopCondition = ProcessDefinitionParser.parseScript(implNode);
        }
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(Level.DEBUG_MAX, this, "ActivityDefinitionLoop(Node...)",
                             " loopcondition = " + this.loopCondition);
        }
    }

    protected Element getImplElement(Document doc) {
        Element impl = doc.createElement("IMPLEMENTATION_TYPE");
        Element route = doc.createElement(IMPLEMENTATION);
        // The loop type is written unchecked; any value, including null, is passed to the helper
        // as it stands.
        DOMHelper.setAttrString(route, "TYPE", this.loopType);

        // append the loop condition script, if one was created
        Element scr = ProcessDefinitionParser.createScriptElement(doc, this.loopCondition);
        // No script element is added when the helper returns null, so the LOOP element is then
        // written without one.
        if (scr != null) {
            route.appendChild(scr);
        }
        impl.appendChild(route);
        return impl;
    }

    /**
     * @see ActivityDefinition#getImplementationType()
     */
    public String getImplementationType() {

        // This returns the same constant that parse matches, so written definitions read back as
        // loops.
        return IMPLEMENTATION;
    }

    /**
     * 
     * Returns the loopType. The loopType attribute is used by the {@link #getLoopType()} and 
     * {@link #setLoopType(String)} methods.
     * @return String - the loop type.
     */
    public String getLoopType() {

        return this.loopType;
    }

	/**
	 * 
	 * Sets the type. The loopType attribute is used by the {@link #getLoopType()} and 
	 * {@link #setLoopType(String)} methods.
	 * @param loopType - the loop type for this instance
	 */
    public void setLoopType(String loopType) {

        this.loopType = loopType;
    }

    /**
     * 
     * Returns the loopCondition. The loopCondition attribute is used by the {@link #getLoopCondition()} and
     * {@link #setLoopCondition(String)} methods.
     * @return String - the loop condition
     */
    public String getLoopCondition() {

        return this.loopCondition;
    }

    /**
     * 
     * Sets the condition. The loopCondition attribute is used by the {@link #getLoopCondition()} and
     * {@link #setLoopCondition(String)} methods.
     * @param loopCondition - the loop condition for this instance
     */
    public void setLoopCondition(String loopCondition) {

        this.loopCondition = loopCondition;
    }
}
