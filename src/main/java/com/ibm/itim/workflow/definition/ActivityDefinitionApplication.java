package com.ibm.itim.workflow.definition;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>ActivityDefinitionApplication represents an activity that is performed by an Application.</p>
 *
 * <p><em>NOTE : This class is not thread safe. Calls to methods in this class, for the same instance,
 * must be synchronized properly.</em></p>
 */
public class ActivityDefinitionApplication extends ActivityDefinition {

	/**
	 * The application for this activity.
	 */
	private Application application;

	/**
	 * Constructs a new <code>ActivityDefinitionApplication</code> with a system application.
	 * 
	 * @param ProcessDefinition
	 *        the process that contains this activity.
	 * @param String
	 *        thisActivityId the ID of the activity
	 * @param String
	 *        activityName the name to associate with this activity
	 * @param String
	 *        description the description to associate with this activity
	 * @param String
	 *        splitType the split type of this activity (AND or XOR)
	 * @param String
	 *        joinType the join type of this activity (AND or XOR)
	 * @param String
	 *        postScript the post "onComplete" script to execute after this activity is complete.
	 * @param String
	 *        appId the application id
	 * @param String
	 *        appName the application class name that is assigned to the activity
	 * @param String
	 *        appMethod the method to invoke when processing this activity
	 */
	ActivityDefinitionApplication(ProcessDefinition processDef, String thisActivityId, String activityName,
			String description, String splitType, String joinType, String postScript, String appId, String appName,
			String appMethod) {

		// The parameters arrive as split then join, but the superclass takes join then split, so
		// they are passed swapped into the right positions. Type, process and both participants
		// start as null.
		super(processDef, thisActivityId, activityName, description, joinType, splitType, null, null, postScript, null,
				null);
		// The application has no explicit marker argument (null) and is tagged "SYSTEM", which
		// marks it as a system application.
		this.application = new Application(appId, appName, appMethod, null, "SYSTEM");
	}

	/**
	 * This constructor is used to create an activity definition from the portions of the DOM held by an
	 * application node representing an activity.
	 * 
	 * @param Node
	 *        activityNode the node representing this activity
	 * @param Node
	 *        implNode the implemenation node of a well formed document
	 * @param ProcessDefinition
	 *        parent the parent of this node.
	 */
	ActivityDefinitionApplication(Node activityNode, Node implNode, ProcessDefinition parent) {

		// super call to superclass (must be first statement in constructor)
		super(activityNode, parent);
		// initialize the application from the implementation node
		this.application = new Application(implNode);
	}

	/**
	 * @see ActivityDefinition#getImplementationType()
	 */
	public String getImplementationType() {

		return "APPLICATION";
	}

	/**
	 * Indicates whether or not this is a system (else user) application, as reported by the
	 * underlying application.
	 * 
	 * @return <code>true</code> if this is a system application; otherwise <code>false</code>.
	 */
	public boolean isSystemApplication() {

		// This throws NullPointerException if setApplication(null) was called.
		return this.application.isSystemApplication();
	}

	/**
	 * 
	 * The set method. This method is used to set the value of the application.
	 * 
	 * @param application
	 */
	public void setApplication(Application application) {

		// No null check here; a null application later breaks isSystemApplication and
		// getImplElement.
		this.application = application;
	}

	/**
	 * The Application associated with this Activity Definition.
	 * 
	 * @return The Application with the id for this Activity Definition, or <code>null</code>
	 */
	public Application getApplication() {

		return this.application;
	}

	/**
	 * This produces the IMPLEMENTATION_TYPE/APPLICATION shape that parse expects in order to
	 * rebuild this subclass.
	 */
	protected Element getImplElement(Document doc) {

		Element implEl = doc.createElement("IMPLEMENTATION_TYPE");
		// create application element
		Element appEl = application.createElement(doc);
		// append application node to implementation node
		implEl.appendChild(appEl);
		return implEl;
	}
}
