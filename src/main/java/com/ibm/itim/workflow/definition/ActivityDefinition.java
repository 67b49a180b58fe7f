package com.ibm.itim.workflow.definition;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * <p>An <code>ActivityDefinition</code> is the design time representation of a <i>to be executed element </i>
 * of a business process.</p>
 * <p>At runtime the execution of an activity is represented using one of the <code>ActivityEntity</code> 
 * sub classes. ActivityEntity represents the actual state of work being performed according to some definition.</p>
 * <p>The sub classes of ActivityDefinition define the different kinds of implementation of an activity.</p>
 *
 * <p><em>NOTE : This class is not thread safe. Calls to methods in this class, for the same instance,
 * must be synchronized properly.</em></p>
 */
public abstract class ActivityDefinition implements Serializable {
	/**
	 * Constant defining the activity join type of "AND"
	 * @see #getJoinType()
	 */
	public static final String JOIN_TYPE_AND = "AND";
	/**
	 * Constant defining the activity join type of "XOR"
	 * @see #getJoinType()
	 */
	public static final String JOIN_TYPE_OR = "XOR";

	/**
	 * Constant defining the activity split type of "AND"
	 * @see #getSplitType()
	 */
	public static final String SPLIT_TYPE_AND = "AND";
	/**
	 * Constant defining the activity split type of "XOR"
	 * 
	 * @see #getSplitType()
	 */
	public static final String SPLIT_TYPE_OR = "XOR";

	/**
	 * Constant defining the process type of "ASYNC"
	 * 
	 * @see #getProcess()
	 */
	public static final String PROCESS_ASYNC = "ASYNC";
	/**
	 * Constant defining the process type of "SYNC"
	 * 
	 * @see #getProcess()
	 */
	public static final String PROCESS_SYNC = "SYNC";

	/**
	 * Constant for the "onCreate" script event.
	 */
	public static final String EVENT_ONCREATE = "onCreate";
	/**
	 * Constant for the "onComplete" script event.
	 */
	public static final String EVENT_ONCOMPLETE = "onComplete";

	/**
	 * Name of the schema version setting.
	 */
	public static final String SCHEMA_VERSION = "SCHEMA_VERSION";

	/**
	 * A PD JRAS logger used for trace message generation.
	 * 
	 */
	protected static transient PDLogger traceLogger = JLogUtil.getTraceLogger(ActivityDefinition.class.getName());

	/**
	 * This method will read a well formed node represented some type of activity that must be performed
	 * within a business process.
	 * <p>This method will determine how to deal with each type of implementation accordingly.</p>
	 * 
	 * @param node - node to validate and parse
	 * @param processDef
	 *        the parent process definition that uses this activity
	 * @return activity definition
	 * @throws InvalidDefinitionFormat
	 *         if no implementation element is found
	 */
	static ActivityDefinition parse(Node node, ProcessDefinition processDef) throws InvalidDefinitionFormat {
		// the child of the IMPLEMENTATION_TYPE element determines what type
		// of activity to create
		NodeList list = node.getChildNodes();

		// Only the first IMPLEMENTATION_TYPE child holding a recognised implementation element
		// decides the subclass. This element name is matched ignoring case, but the names inside
		// it must match case exactly.
		for (int i = 0; i < list.getLength(); i++) {
			Node childNode = list.item(i);
			String childName = childNode.getNodeName();
			if (childName.equalsIgnoreCase("IMPLEMENTATION_TYPE")) {

				NodeList implNodes = childNode.getChildNodes();
				// Child elements with unknown names, and text or whitespace nodes, are skipped, so
				// the scan moves on to the next sibling.
				for (int j = 0; j < implNodes.getLength(); j++) {
					Node implNode = implNodes.item(j);
					String implName = implNode.getNodeName();
					if (implName.equals("APPLICATION")) {
						// application content
						return new ActivityDefinitionApplication(node, implNode, processDef);
					}
					else if (implName.equals(ActivityDefinitionLoop.IMPLEMENTATION)) {
						// loop content
						return new ActivityDefinitionLoop(node, implNode, processDef);
					}
					else if (implName.equals("MANUAL")) {
						// manual content
						// create/retrieve the attributes represented
						NamedNodeMap map = node.getAttributes();
						// For MANUAL the TYPE attribute comes from the ACTIVITY element, not from
						// the implementation element. The factory uses it to pick the concrete
						// manual subclass.
						String type = DOMHelper.getAttrString(map.getNamedItem("TYPE"));

						return ActivityDefinitionManualFactory.createActivityDefinition(type, node, implNode, processDef);
					}
					else if (implName.equals("ROUTE")) {
						// route content
						return new ActivityDefinitionRoute(node, implNode, processDef);
					}
					else if (implName.equals("SUBFLOW")) {
						// sub-flow content
						return new ActivityDefinitionSubFlow(node, implNode, processDef);
					}
					else if (implName.equals("OPERATION")) {
						// operation content
						return new ActivityDefinitionOperation(node, implNode, processDef);
					}
				}
			}
		}

		// if we got here no valid implementation node was found
		throw new InvalidDefinitionFormat("com.ibm.itim.workflow.definition.missingActivityImpl", null);
	}

	/**
	 * Constructs a new <code>ActivityDefinition</code> from its values.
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
	 *        joinType the join type of this activity (AND or XOR)
	 * @param String
	 *        splitType the split type of this activity (AND or XOR)
	 * @param String
	 *        postScript the post "onComplete" script to execute after this activity is complete.
	 */
	protected ActivityDefinition(ProcessDefinition processDef, String thisActivityId, String activityName,
			String description, String joinType, String splitType, String activityType, String process,
			String postScript, Participant participant, Participant escalationParticipant) {
		// This constructor leaves limit at 0 and deferred at false. Unlike the DOM constructor, it
		// does not touch the parent's schema version.
		this.processDef = processDef;
		this.id = thisActivityId;
		this.name = activityName;
		this.description = description;
		this.joinType = joinType;
		this.splitType = splitType;
		this.type = activityType;
		this.process = process;
		this.onCompleteScript = postScript;
		this.participant = participant;
		this.escalationParticipant = escalationParticipant;
	}

	/**
	 * This constructor is used to create a sub-class instance from a ProcessDefinition.
	 * 
	 * @param Node
	 *        activityNode a node representation of the activity.
	 * @param ProcessDefinition
	 *        parent the parent process definition for this node.
	 */
	protected ActivityDefinition(Node activityNode, ProcessDefinition parent) {
		// create/retrieve the attributes represented
		NamedNodeMap activityNodeMap = activityNode.getAttributes();
		id = DOMHelper.getAttrString(activityNodeMap.getNamedItem("ACTIVITYID"));
		name = DOMHelper.getAttrString(activityNodeMap.getNamedItem("NAME"));
		description = DOMHelper.getAttrString(activityNodeMap.getNamedItem("DESCRIPTION"));
		this.limit = DOMHelper.getAttrLong(activityNodeMap.getNamedItem("LIMIT"));
		type = DOMHelper.getAttrString(activityNodeMap.getNamedItem("TYPE"));
		process = DOMHelper.getAttrString(activityNodeMap.getNamedItem("PROCESS"));
		// a POST_SCRIPT attribute, if present, is used as the onComplete script
		String script = DOMHelper.getAttrString(activityNodeMap.getNamedItem("POST_SCRIPT"));
		// processDef must be set before setDefaultValuesAndUpgradeSchemaVersion runs at the end,
		// because that method reads it through getProcessDef.
		this.processDef = parent;
		// A POST_SCRIPT attribute is only a starting value. An onComplete SCRIPT child read later
		// in the loop overwrites it. An empty attribute leaves the script null.
		if (script != null && script.length() > 0) {
			onCompleteScript = script;
		}
		String priority = DOMHelper.getAttrString(activityNodeMap.getNamedItem("PRIORITY"));

		// Only the exact string "DEFERRED" marks the activity deferred. A missing value, "NORMAL"
		// or any other case gives false.
		this.deferred = (priority != null && priority.equals("DEFERRED"));

		// now read any other possible components of this activity
		NodeList list = activityNode.getChildNodes();

		for (int i = 0; i < list.getLength(); i++) {
			Node childNode = list.item(i);
			String childName = childNode.getNodeName();
			NamedNodeMap tranMap = childNode.getAttributes();

			if (childName.equalsIgnoreCase("TRANSITION_RESTRICTION")) {
				// build the split/join restrictions
				NamedNodeMap map = childNode.getAttributes();
				// If several TRANSITION_RESTRICTION children exist, the last one wins. A missing
				// attribute leaves the field null, and the getters then report AND.
				this.joinType = DOMHelper.getAttrString(map.getNamedItem("JOIN"));
				this.splitType = DOMHelper.getAttrString(map.getNamedItem("SPLIT"));
			}
			else if (childName.equals("PARAMETERS")) {
				// a parameters with possibly in and out parameters
				NodeList paramList = childNode.getChildNodes();

				for (int j = 0; j < paramList.getLength(); j++) {
					Node childChild = paramList.item(j);
					String childChildName = childChild.getNodeName();
					// Parameter lists are told apart only by the IN_PARAMETERS or OUT_PARAMETERS
					// element name, matched ignoring case. Other children are ignored.
					if (childChildName.equalsIgnoreCase("IN_PARAMETERS")) {
						// create input parameters
						this.addInputParameter(Parameter.parse(childChild));
					}
					else if (childChildName.equalsIgnoreCase("OUT_PARAMETERS")) {
						// create output parameters
						this.addOutputParameter(Parameter.parse(childChild));
					}
				}
			}
			else if (childName.equalsIgnoreCase("PARTICIPANT")) {
				// A repeated PARTICIPANT element replaces the earlier one; the last one wins.
				participant = Participant.parse(childNode);
			}
			else if (childName.equals("ESCALATION_PARTICIPANT")) {
				escalationParticipant = Participant.parse(childNode);
			}
			else if (childName.equalsIgnoreCase("SCRIPT")) {
				StringBuffer scriptBuf = new StringBuffer(4096);
				String event = DOMHelper.getAttrString(childNode.getAttributes().getNamedItem("EVENT"));
				// A SCRIPT without an EVENT attribute, or with an empty one, is treated as
				// onComplete.
				if (event == null || event.length() == 0) {
					// default is onComplete
					event = ActivityDefinition.EVENT_ONCOMPLETE;
				}

				NodeList childNodes = childNode.getChildNodes();
				for (int j = 0; j < childNodes.getLength(); j++) {
					Node cNode = childNodes.item(j);
					// CDATASection extends Text, so both plain text and CDATA content are
					// gathered. Comment and element children are dropped.
					if (cNode instanceof Text) {
						scriptBuf.append(cNode.getNodeValue());
					}
				}
				// Event names are compared ignoring case. A SCRIPT with any other event is read
				// and then discarded.
				if (event.equalsIgnoreCase(EVENT_ONCOMPLETE)) {
					onCompleteScript = scriptBuf.toString();
				}
				else if (event.equalsIgnoreCase(EVENT_ONCREATE)) {
					onCreateScript = scriptBuf.toString();
				}
			}
		}
		// Every activity parsed from a DOM moves the parent process definition to schema version
		// 1.0.
		setDefaultValuesAndUpgradeSchemaVersion();
	}

	/**
	 * Creates an activity definition element.
	 * 
	 * @param Document
	 *        doc the document to use for creating an activity definition element
	 * @return Element the created activity definition element
	 * @throws InvalidDefinitionFormat
	 *         if any problems occur
	 */
	Element createElement(Document doc) throws InvalidDefinitionFormat {
		// start creating the activity entry
		Element act = doc.createElement("ACTIVITY");
		// add all attributes to this node
		DOMHelper.setAttrString(act, "ACTIVITYID", id);
		DOMHelper.setAttrString(act, "NAME", name);
		DOMHelper.setAttrString(act, "DESCRIPTION", description);
		DOMHelper.setAttrLong(act, "LIMIT", limit);
		DOMHelper.setAttrString(act, "TYPE", type);
		DOMHelper.setAttrString(act, "PROCESS", process);
		// PRIORITY is always written, so a definition that had no PRIORITY attribute comes back
		// with "NORMAL".
		DOMHelper.setAttrString(act, "PRIORITY",
				deferred ? "DEFERRED" : "NORMAL");
		// add the implementation element
		Element impl = getImplElement(doc);
		// add the implementation node
		act.appendChild(impl);

		// The raw fields are used here, not the getters. The default AND is therefore not written
		// when nothing was set, and the element is left out only when both types are null.
		if (splitType != null || joinType != null) {
			// create the transition restrictions fragment
			Element tranRe = doc.createElement("TRANSITION_RESTRICTION");
			DOMHelper.setAttrString(tranRe, "SPLIT", splitType);
			DOMHelper.setAttrString(tranRe, "JOIN", joinType);
			act.appendChild(tranRe);
		}

		// Inputs and outputs share one PARAMETERS element, with inputs first. Parsing tells them
		// apart by each child's element name.
		if (inputParameters.size() + outputParameters.size() > 0) {
			// there are some parameters, create and append node
			Element params = doc.createElement("PARAMETERS");
			for (int i = 0; i < inputParameters.size(); i++) {
				Parameter current = (Parameter) inputParameters.get(i);
				params.appendChild(current.createElement(doc));
			}
			for (int i = 0; i < outputParameters.size(); i++) {
				Parameter current = (Parameter) outputParameters.get(i);
				params.appendChild(current.createElement(doc));
			}
			// add the parameters to the activity
			act.appendChild(params);
		}

		if (participant != null) {
			// add participant
			act.appendChild(participant.createElement(doc));
		}
		if (escalationParticipant != null) {
			// add escalation participant
			act.appendChild(escalationParticipant.createElement(doc));
		}
		// The onComplete script is written as a SCRIPT element, never as POST_SCRIPT. Empty
		// scripts are omitted, so an empty string reads back as null.
		if (onCreateScript != null && onCreateScript.length() > 0) {
			Element scriptEl = doc.createElement("SCRIPT");
			DOMHelper.setAttrString(scriptEl, "EVENT", ActivityDefinition.EVENT_ONCREATE);
			// CDATA keeps characters such as < and & in script text from needing escapes.
			CDATASection scriptData = doc.createCDATASection(onCreateScript);
			scriptEl.appendChild(scriptData);
			act.appendChild(scriptEl);
		}
		if (onCompleteScript != null && onCompleteScript.length() > 0) {
			Element scriptEl = doc.createElement("SCRIPT");
			DOMHelper.setAttrString(scriptEl, "EVENT", ActivityDefinition.EVENT_ONCOMPLETE);
			CDATASection scriptData = doc.createCDATASection(onCompleteScript);
			scriptEl.appendChild(scriptData);
			act.appendChild(scriptEl);
		}
		// return full activity node definition that has been created
		return act;
	}

	/**
	 * This method implements element creation for the appropriate implementation type.
	 * 
	 * @param Document
	 *        doc the document used by the child-nodes for creation
	 * @return Element implementation element
	 * @throws InvalidDefinitionFormat
	 *         if any problems occur
	 */
	protected abstract Element getImplElement(Document doc) throws InvalidDefinitionFormat;

	/**
	 * Returns the implementation type for this activity.
	 * 
	 * @return String of the implementation type.
	 */
	public abstract String getImplementationType();

	/**
	 * The activity ID to assign to the ActivityDefinition.
	 * 
	 * @param The
	 *        activity ID for this ActivityDefinition.
	 */
	public void setId(String id) {

		this.id = id;
	}

	/**
	 * The activity ID associated with this activity.
	 * 
	 * @return The activity ID for this ActivityDefinition
	 */
	public String getId() {

		return id;
	}

	/**
	 * The activity name to associate with this ActivityDefinition.
	 * 
	 * @param The
	 *        activity name
	 */
	public void setName(String activityName) {

		this.name = activityName;
	}

	/**
	 * The activity name for this ActivityDefinition.
	 * 
	 * @return The name for this ActivityDefinition.
	 */
	public String getName() {

		return name;
	}

	/**
	 * The activity description to associate with this ActivityDefinition.
	 * 
	 * @param The
	 *        activity's description.
	 */
	public void setDescription(String description) {

		this.description = description;
	}

	/**
	 * The activity description for this ActivityDefinition.
	 * 
	 * @return The description for this ActivityDefinition
	 */
	public String getDescription() {

		return description;
	}

	/**
	 * The join type to associate with the ActivityDefinition.
	 * 
	 * @param String
	 *        to set for this activity. May be null
	 * @see #JOIN_TYPE_AND
	 * @see #JOIN_TYPE_OR
	 */
	public void setJoinType(String joinType) {

		this.joinType = joinType;
	}

	/**
	 * The join type for this ActivityDefinition. Default value is <code>"AND"</code>. If the joinType
	 * attribute is not set, then return the default value.
	 * 
	 * @return The join type for this activity.
	 * @see #JOIN_TYPE_AND
	 * @see #JOIN_TYPE_OR
	 */
	public String getJoinType() {

		// A null join type reads as AND, but the field stays null, so createElement does not
		// persist the default.
		if (joinType == null) {
			return JOIN_TYPE_AND;
		}
		else {
			return joinType;
		}
	}

	/**
	 * The split type to associate with an activity
	 * 
	 * @param String
	 *        to set for the split type. May be null
	 * @see #SPLIT_TYPE_AND
	 * @see #SPLIT_TYPE_OR
	 */
	public void setSplitType(String splitType) {

		this.splitType = splitType;
	}

	/**
	 * The split type for this ActivityDefinition. Default value is <code>"AND"</code>. If the splitType
	 * attribute is not set, then return the default value.
	 * 
	 * @return String of the split type for this activity
	 * @see #SPLIT_TYPE_AND
	 * @see #SPLIT_TYPE_OR
	 */
	public String getSplitType() {

		// A null split type reads as AND; the field itself is not changed.
		if (this.splitType == null) {
			return SPLIT_TYPE_AND;
		}
		else {
			return splitType;
		}
	}

	/**
	 * The process (asynchronous or synchronous) to associate with the ActivityDefinition.
	 * 
	 * @param String
	 *        to set for the process. May be null
	 * @see #PROCESS_ASYNC
	 * @see #PROCESS_SYNC
	 */
	public void setProcess(String process) {

		this.process = process;
	}

	/**
	 * The process associated with this ActivityDefinition.
	 * 
	 * @return The process for this ActivityDefinition
	 * @see #PROCESS_ASYNC
	 * @see #PROCESS_SYNC
	 */
	public String getProcess() {

		return process;
	}

	/**
	 * The time limit to associate with the ActivityDefinition.
	 * 
	 * @param long
	 *        to set for the limit set on this activity
	 */
	public void setLimit(long limit) {
		this.limit = limit;
	}

	/**
	 * The time limit to associate with the ActivityDefinition.
	 * 
	 * @return long limit set for this activity
	 */
	public long getLimit() {
		return limit;
	}

	/**
	 * Set the postscript for this activity.
	 * 
	 * The set method. This method is used to set the value of the postScript.
	 * 
	 * @param postScript
	 */
	public void setPostScript(String postScript) {

		// This writes the same field as setOnCompleteScript; the post script and the onComplete
		// script are one value.
		onCompleteScript = postScript;
	}

	/**
	 * The postscript for this activity definition. May return
	 * <code>null</code>
	 * 
	 * @return The post script to execute after this activity has completed
	 */
	public String getPostScript() {

		return onCompleteScript;
	}

	/**
	 * 
	 * The set method. This method is used to set the value of the onCreateScript.
	 * 
	 * @param onCreateScript
	 */
	public void setOnCreateScript(String onCreateScript) {

		this.onCreateScript = onCreateScript;
	}

	/**
	 * The onCreateScript for this activity definition. May return <code>null</code>
	 * 
	 * @return The onCreate script to execute after this activity has been created.
	 */
	public String getOnCreateScript() {

		return onCreateScript;
	}

	/**
	 * 
	 * The set method. This method is used to set the value of the onCompleteScript.
	 * 
	 * @param onCompleteScript
	 */
	public void setOnCompleteScript(String onCompleteScript) {

		this.onCompleteScript = onCompleteScript;
	}

	/**
	 * The onCompleteScript for this activity definition. May return <code>null</code>
	 * 
	 * @return The onComplete script to execute after this activity has been completed.
	 */
	public String getOnCompleteScript() {

		return onCompleteScript;
	}

	/**
	 * Sets the schema version of the parent process definition to 1.0.
	 */
	protected void setDefaultValuesAndUpgradeSchemaVersion() {

		ProcessDefinition poDef = getProcessDef();
		if (poDef != null) {
			if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				traceLogger.text(Level.DEBUG_MAX, this, "setDefaultValuesAndUpgradeSchemaVersion()",
						"setting schemaVersion from " + poDef.schemaVersion + " to "
								+ 1.0);
			}
			// The version is set to 1.0 whatever its current value, so a higher version would also
			// be lowered to 1.0.
			poDef.setSchemaVersion(1.0);

		}
		else {
			if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				traceLogger.text(Level.DEBUG_MAX, this, "setDefaultValuesAndUpgradeSchemaVersion()",
						"Process Def was null.  Unable to upgrade schema version");
			}
		}
	}

	/**
	 * Set whether or not this Activity Definition is deferred.
	 * 
	 * @param deferred
	 *        <code>true</code> if the activity is to be created as a deferred activity; otherwise
	 *        <code>false</code>.
	 */
	public void setDeferred(boolean deferred) {

		this.deferred = deferred;
	}

	/**
	 * Get whether or not this Activity Definition is deferred.
	 * 
	 * @return <code>true</code> if the activity is to be created as a deferred activity; otherwise
	 *         <code>false</code>.
	 */
	public boolean isDeferred() {

		return deferred;
	}

	/**
	 * 
	 * The type the ActivityDefinition. The type is not required, set to null if not used.
	 * 
	 * @return The type for this activity. May be null.
	 */
	public String getType() {

		return type;
	}

	/**
	 * 
	 * The set method. This method is used to set the value of the participant.
	 * 
	 * @param participant
	 */
	public void setParticipant(Participant participant) {

		this.participant = participant;
	}

	/**
	 * The participant of the ActivityDefinition or <code>null</code>.
	 * 
	 * @return The participant
	 */
	public Participant getParticipant() {

		return participant;
	}

	/**
	 * 
	 * Sets the participant to use when this activity is escalated.
	 * 
	 * @param escalationParticipant
	 *        the new escalation participant for this activity
	 */
	public void setEscalationParticipant(Participant escalationParticipant) {

		this.escalationParticipant = escalationParticipant;
	}

	/**
	 * 
	 * The participant to use when this activity is escalated, or <code>null</code>.
	 * 
	 * @return the escalation participant of this activity
	 * @see Participant
	 */
	public Participant getEscalationParticipant() {

		return escalationParticipant;
	}

	/**
	 * The set method. This method is used to set the value of the inputParameters.
	 * 
	 * @param inParams the input parameters; <code>null</code> sets an empty list
	 */
	public void setInputParameters(List inParams) {

		// The given list is stored by reference, not copied, so later changes through the caller's
		// reference affect this definition.
		inputParameters = (inParams != null ? inParams : new Vector());
	}

	/**
	 * The input parameters to associate with this ActivityDefinition.
	 * 
	 * @return The input parameters for this ActivityDefinition.
	 */
	public List getInputParameters() {

		// This returns the live internal list; adding to or clearing it changes the definition.
		return inputParameters;
	}

	/**
	 * Retrieves the input parameter associated with the supplied ID. The returned parameter will be
	 * <code>null</code> if the parameter is not part of this activity's input parameters.
	 * 
	 * @param String
	 *        parameterId the ID of the parameter to be returned
	 * @return The parameter associated with the supplied id or <code>null</code> if this is not an input
	 *         parameter for this activity.
	 */
	public Parameter getInputParameter(String parameterId) {
		Iterator iter = inputParameters.iterator();

		while (iter.hasNext()) {
			Parameter p = (Parameter) iter.next();
			// The first parameter with a matching id is returned. A stored parameter with a null
			// id makes this throw NullPointerException.
			if (p.getId().equals(parameterId)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Adds a single parameter to the list of input parameters in this ActivityDefinition.
	 * 
	 * @param Parameter
	 *        the input parameter to add to the list
	 */
	public void addInputParameter(Parameter inParam) {

		inputParameters.add(inParam);
	}

	/**
	 * Replaces the input parameter that has the same id as the supplied parameter.
	 * 
	 * @param parameter
	 */
	public void updateInputParameter(Parameter parameter) {

		Iterator itr = inputParameters.iterator();
		Parameter param = null;

		while (itr.hasNext()) {
			param = (Parameter) itr.next();
			// look for the param with same id
			if (param.getId().equals(parameter.getId())) {
				// once found remove it and add the new parameter
				inputParameters.remove(param);
				inputParameters.add(parameter);
				break;
			}
		}
	}

	/**
	 * This method is used to clear the input parameters of this activity definition.
	 */
	public void clearInputParameters() {

		this.inputParameters.clear();
	}

	/**
	 * The set method. This method is used to set the value of the outputParameters.
	 * 
	 * @param outParams the output parameters; <code>null</code> sets an empty list
	 */
	public void setOutputParameters(List outParams) {

		// The given list is stored by reference, not copied; null becomes a new empty Vector.
		outputParameters = (outParams != null ? outParams : new Vector());
	}

	/**
	 * The output parameters to associate with this ActivityDefinition. This may return an empty list.
	 * 
	 * @return The output parameters for this Activity Definition
	 */
	public List getOutputParameters() {

		return outputParameters;
	}

	/**
	 * Retrieves the output parameter associated with the supplied ID. The returned parameter will be
	 * <code>null</code> if the parameter is not part of this activity's output parameters.
	 * 
	 * @param String
	 *        parameterId the ID of the parameter to be returned
	 * @return The parameter associated with the supplied id or <code>null</code> if this is not an output
	 *         parameter for this activity.
	 */
	public Parameter getOutputParameter(String parameterId) {
		Iterator iter = outputParameters.iterator();

		while (iter.hasNext()) {
			Parameter p = (Parameter) iter.next();
			// The first match wins; a stored parameter with a null id makes this throw
			// NullPointerException.
			if (p.getId().equals(parameterId)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Adds a single parameter to the list of output parameters in this ActivityDefinition.
	 * 
	 * @param Parameter
	 *        the output parameter to add to the list
	 */
	public void addOutputParameter(Parameter outParam) {

		this.outputParameters.add(outParam);
	}

	/**
	 * This method is used to clear the output parameters of this activity definition.
	 */
	public void clearOutputParameters() {

		this.outputParameters.clear();
	}

	/**
	 * Overridden to provide a useful {@code String} representation for an {@code ActivityDefinition}.
	 */
	public String toString() {

		return getClass().getName() + "[ID: " + this.id + "]";
	}

	/**
	 * 
	 * Returns the processDef. The processDef attribute is used by the {@link #getProcessDef()} and
	 * {@link #setProcessDef(ProcessDefinition)} methods.
	 * 
	 * @return the processDef for this ActivityDefinition
	 */
	public ProcessDefinition getProcessDef() {

		return this.processDef;
	}

	/**
	 * 
	 * Sets the definition. The processDef attribute is used by the {@link #getProcessDef()} and
	 * {@link #setProcessDef(ProcessDefinition)} methods.
	 * 
	 * @param definition
	 *        the ProcessDefinition for this ActivityDefinition
	 */
	public void setProcessDef(ProcessDefinition definition) {

		this.processDef = definition;
	}

	/**
	 * The identifier of this activity definition.
	 */
	private String id;

	/**
	 * The name of the activity definition.
	 */
	private String name;

	/**
	 * The description of the activity definition.
	 */
	private String description;

	/**
	 * The type of join (incoming nodes) for the activity definition.
	 */
	private String joinType;

	/**
	 * The split type (outgoing nodes) of the activity definition.
	 */
	private String splitType;

	/**
	 * The type of the activity definition.
	 */
	private String type;

	/**
	 * The processing mode (ASYNC, SYNC) of the activity definition.
	 */
	private String process;

	/**
	 * Activity definition onCreate script, executed when a new activity instance is created in the
	 * process.
	 */
	private String onCreateScript = null;

	/**
	 * Activity definition onComplete script (post completion script) executed when an activity instance
	 * is considered complete.
	 */
	private String onCompleteScript = null;

	/**
	 * Whether the activity is created as a deferred activity.
	 */
	private boolean deferred = false;

	/**
	 * The time limit for an activity
	 */
	private long limit = 0L;

	/**
	 * The participant of an activity.
	 */
	private Participant participant;

	/**
	 * The participant to use when the activity is escalated.
	 */
	private Participant escalationParticipant;

	/**
	 * The input parameters for this activity definition.
	 */
	private List inputParameters = new Vector();

	/**
	 * The output parameters for this activity definition.
	 */
	private List outputParameters = new Vector();

	/**
	 * The processDef attribute is used by the {@link #getProcessDef()} and {@link #setProcessDef(ProcessDefinition)} methods.
	 */
	private ProcessDefinition processDef = null;

}
