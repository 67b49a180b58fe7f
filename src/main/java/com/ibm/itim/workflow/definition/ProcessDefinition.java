package com.ibm.itim.workflow.definition;

import com.ibm.itim.util.ObjectCloner;

import java.io.CharArrayWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The object representation of a process definition containing
 * information describing runtime characteristics of a business
 * process.
 * Process definitions are normally stored in a xml document
 *
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ProcessDefinition implements Serializable, Cloneable {
	// Default schema version for definitions built in memory and the value written back out by
	// createElement unless setSchemaVersion changes it.
	public static final double SCHEMA_VERSION = 1.0;

	// This is used if no schemaVersion is parsed in from the process definition document
	public static final double PREITIM46_SCHEMA_VERSION = 0.0;
	// Equal to SCHEMA_VERSION, so a definition created here is indistinguishable by schema version
	// from one parsed with SCHEMA_VERSION="1.0".
	public static final double ITIM46_SCHEMA_VERSION = 1.0;

	public static final String END_ACTIVITY_ID = "END";

	public static final String START_ACTIVITY_ID = "START";

	public static final String STATUS_DELETED = "DL";

	public static final String STATUS_RELEASED = "RL";

	public static final String STATUS_UNDER_REVISION = "UR";

	public static final String STATUS_UNDER_TEST = "UT";

	private String id;

	private String name;

	private String description;

	private String durationUnit;

	private long limit;

	private String created; // date of creation

	private String author; // owning party of the process definition

	private String version; // version string

	// Current schema version; written to the SCHEMA_VERSION attribute on output and changeable
	// through setSchemaVersion.
	protected double schemaVersion = SCHEMA_VERSION;

	// Version as read from the XML, kept apart from schemaVersion so a later setSchemaVersion does
	// not lose what was parsed. Stays 0.0 for definitions made by create.
	protected double originalSchemaVersion = PREITIM46_SCHEMA_VERSION;

	// Locale encoding info
	private String characterset;

	private String codePage;

	private String countryKey;

	private String status;

	private String validFrom;

	private String validTo;

	private String classification;

	private Participant escalationParticipant;
	private int priority;
	private String documentation;

	private String icon;

	private Vector activities = new Vector();

	private Vector transitions = new Vector();

	private Vector relevantData = new Vector();

	private List inputParameters = new Vector();
	private List outputParameters = new Vector();

	/** NOTE: Do not change this - it will break serialization */
	private static final long serialVersionUID = -285056657516498805L;
	
	/**
	 * The id for a "virtual"/pseudo activity definition that represents the approval of a request
	 */
	public static final String APPROVED_ACTIVITY_ID = "RETURN_APPROVED";
	/**
	 * The id for a "virtual"/pseudo activity definition that represents the rejection of a request
	 */
	public static final String REJECTED_ACTIVITY_ID = "RETURN_REJECTED";

	/**
	 * <p>
	 * Used to create a process definition object representing the
	 * given Document with the process definition XML.
	 * </p><p>
	 * Note that this should only be used when process definition
	 * objects are needed for existing process definitions - not
	 * when creating new process definitions.
	 * @param node The ProcessDefinition node in the process definition from which to construct.
	 * @return A parsed and populated ProcessDefinition object.
	 */
	static ProcessDefinition parse(Node node) throws InvalidDefinitionFormat {
		// The XML constructor parses activities, transitions, parameters and relevant data in one
		// pass; any of them may throw InvalidDefinitionFormat.
		return new ProcessDefinition(node);
	}

	/**
	 * Creates a new ProcessDefinition with the given id, containing
	 * a start and an end activity.
	 * @param id The id of the new ProcessDefinition to create.
	 * @return The new ProcessDefinition object.
	 */
	public static ProcessDefinition create(String id) {
		// Defaults for a new definition; name and description are passed as null and every null
		// attribute is handed to DOMHelper when the definition is written out.
		String author = null;
		double schemaVersion = SCHEMA_VERSION;
		String version = "1.0";
		String characterset = null;
		String codepage = null;
		String countryKey = "US";
		// This status is the literal "UNDER_TEST", not STATUS_UNDER_TEST ("UT"), so comparisons
		// against the STATUS_ constants do not match a freshly created definition.
		String iType = "UNDER_TEST";
		String validFrom = null;
		String validTo = null;
		String classification = "EP";
		Participant escalationParticipant = null;
		String durationUnit = null;
		long limit = 0L;
		String created = null;

		ProcessDefinition processDef = new ProcessDefinition(
				id,
				null,
				null,
				durationUnit,
				limit,
				created,
				author,
				version,
				schemaVersion,
				characterset,
				codepage,
				countryKey,
				iType,
				validFrom,
				validTo,
				classification,
				escalationParticipant);

		// Add start activity.
		ActivityDefinition startActivity = new ActivityDefinitionRoute(processDef, START_ACTIVITY_ID,
				"Start Activity", null, "AND", null, null);
		// Start is added before end, so a new definition always lists START first and END second
		// in activities and in the serialized XML.
		processDef.addActivity(startActivity);					

		// Add end activity.
		ActivityDefinition endActivity = new ActivityDefinitionRoute(processDef, END_ACTIVITY_ID,
				"End Activity", null, null, "XOR", null);
		processDef.addActivity(endActivity);

		return processDef;
	}

	/**
	 * Constructs a process definition from the given values.
	 */
	private ProcessDefinition(
			String id,
			String name,
			String description,
			String durationUnit,
			long limit,
			String created,
			String author,
			String version,
			double schemaVersion,
			String characterset,
			String codePage,
			String countryKey,
			String status,
			String validFrom,
			String validTo,
			String classification,
			Participant escalationParticipant) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.durationUnit = durationUnit;
		this.limit = limit;
		this.created = created;
		this.author = author;
		this.version = version;
		this.schemaVersion = schemaVersion;
		this.characterset = characterset;
		this.codePage = codePage;
		this.countryKey = countryKey;
		this.status = status;
		this.validFrom = validFrom;
		this.validTo = validTo;
		this.classification = classification;
		this.escalationParticipant = escalationParticipant;

	}

	/**
	 * Constructs a process definition using information from
	 * the process definition XML.
	 */
	protected ProcessDefinition(Node node) throws InvalidDefinitionFormat {
		// Assumes node is an element; getAttributes returns null for other node types and the next
		// line would then throw NullPointerException.
		NamedNodeMap attrs = node.getAttributes();
		id = DOMHelper.getAttrString(attrs.getNamedItem("WORKFLOWID"));
		name = DOMHelper.getAttrString(attrs.getNamedItem("NAME"));
		description = DOMHelper.getAttrString(attrs.getNamedItem("DESCRIPTION"));
		durationUnit = DOMHelper.getAttrString(attrs.getNamedItem("DURATION_UNIT"));
		// LIMIT is read as a long; what a missing or non-numeric value yields is up to
		// DOMHelper.getAttrLong.
		limit = DOMHelper.getAttrLong(attrs.getNamedItem("LIMIT"));
		created = DOMHelper.getAttrString(attrs.getNamedItem("CREATED"));
		author = DOMHelper.getAttrString(attrs.getNamedItem("AUTHOR"));
		version = DOMHelper.getAttrString(attrs.getNamedItem("VERSION"));
		characterset = DOMHelper.getAttrString(attrs.getNamedItem("CHARACTERSET"));
		codePage = DOMHelper.getAttrString(attrs.getNamedItem("CODEPAGE"));
		countryKey = DOMHelper.getAttrString(attrs.getNamedItem("COUNTRY_KEY"));
		status = DOMHelper.getAttrString(attrs.getNamedItem("STATUS"));
		validFrom = DOMHelper.getAttrString(attrs.getNamedItem("VALID_FROM"));
		validTo = DOMHelper.getAttrString(attrs.getNamedItem("VALID_TO"));
		classification = DOMHelper.getAttrString(attrs.getNamedItem("CLASSIFICATION"));

		// Determine schema version.
		String schemaVersionText = DOMHelper.getAttrString(attrs.getNamedItem("SCHEMA_VERSION"));
		// A missing or empty SCHEMA_VERSION falls back to PREITIM46_SCHEMA_VERSION, giving "0.0",
		// so Double.parseDouble below always has a number string for that case. A present but
		// non-numeric value throws NumberFormatException, which is not an InvalidDefinitionFormat.
		schemaVersionText = (schemaVersionText == null || schemaVersionText.equals(""))
				? new Double(PREITIM46_SCHEMA_VERSION).toString()
				: schemaVersionText;

		this.schemaVersion = Double.parseDouble(schemaVersionText);
		// Records the parsed value before any caller can change schemaVersion.
		this.originalSchemaVersion = schemaVersion;

		// Children are handled in document order and appended, so the stored order of activities,
		// transitions and parameters matches the XML. Unknown child names, including whitespace
		// text nodes, are ignored.
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			String cn = child.getNodeName();
			if (cn.equals("ACTIVITY")) {
				// Passes this so the activity can refer back to its owning definition while the
				// definition is still being built.
				addActivity(ActivityDefinition.parse(child, this));
			}
			else if (cn.equals("ESCALATION_PARTICIPANT")) {
				// If several ESCALATION_PARTICIPANT elements appear, the last one wins.
				escalationParticipant = Participant.parse(child);

			}
			else if (cn.equals("TRANSITION")) {
				addTransition(Transition.parse(child));
			}
			else if (cn.equals("PARAMETERS")) {
				// Only direct IN_PARAMETERS and OUT_PARAMETERS children are read; each such
				// element becomes one Parameter, and several PARAMETERS blocks are all merged into
				// the same lists.
				NodeList parameterElements = child.getChildNodes();
				for (int j = 0; j < parameterElements.getLength(); j++) {
					Node parameterElement = parameterElements.item(j);
					String parameterTypeName = parameterElement.getNodeName();
					if (parameterTypeName.equals("IN_PARAMETERS")) {
						addInputParameter(Parameter.parse(parameterElement));					
					} else if (parameterTypeName.equals("OUT_PARAMETERS")) {
						addOutputParameter(Parameter.parse(parameterElement));
					} 
				}
			}
			else if (cn.equals("RELEVANT_DATA")) {
				addRelevantData(RelevantDataDefinition.parse(child));
			}
		}

	}

	/**
	 * Returns the XML DOM Element document representing the process def.
	 * @param doc The XML document to use when creating the Element.
	 * @return an XML DOM Element document representing the process def.
	 * @throws InvalidDefinitionFormat
	 */
	private Element createElement(Document doc) throws InvalidDefinitionFormat {
		ActivityDefinition actdef;
		Transition transition;
		RelevantDataDefinition data;

		// The root element name is PROCESSDEFINITION; the XML constructor does not check the node
		// name, so it relies on callers passing the right node.
		Element element = doc.createElement("PROCESSDEFINITION");
		DOMHelper.setAttrString(element, "WORKFLOWID", id);
		DOMHelper.setAttrString(element, "NAME", name);
		DOMHelper.setAttrString(element, "DESCRIPTION", description);
		DOMHelper.setAttrString(element, "DURATION_UNIT", durationUnit);
		DOMHelper.setAttrString(element, "CREATED", created);
		DOMHelper.setAttrString(element, "AUTHOR", author);
		DOMHelper.setAttrString(element, "VERSION", version);
		// Always written, so a definition parsed without the attribute is re-emitted with
		// SCHEMA_VERSION="0.0" rather than no attribute.
		DOMHelper.setAttrString(element, "SCHEMA_VERSION", new Double(schemaVersion).toString());
		DOMHelper.setAttrString(element, "CHARACTERSET", characterset);
		DOMHelper.setAttrString(element, "CODEPAGE", codePage);
		DOMHelper.setAttrString(element, "COUNTRY_KEY", countryKey);
		DOMHelper.setAttrString(element, "STATUS", status);
		DOMHelper.setAttrString(element, "VALID_FROM", validFrom);
		DOMHelper.setAttrString(element, "VALID_TO", validTo);
		DOMHelper.setAttrString(element, "CLASSIFICATION", classification);
		// LIMIT is always written, as 0 when unset.
		DOMHelper.setAttrLong(element, "LIMIT", limit);

		// Create parameters.
		if ((inputParameters.size() + outputParameters.size()) > 0) {
			Parameter parameter;
			Element parameterElement = doc.createElement("PARAMETERS");
			
			for (int i = 0; i < inputParameters.size(); i++) {
				parameter = (Parameter)inputParameters.get(i);
				parameterElement.appendChild(parameter.createElement(doc));
			}
			
			for (int i = 0; i < outputParameters.size(); i++) {
				parameter = (Parameter)outputParameters.get(i);
				parameterElement.appendChild(parameter.createElement(doc));
			}
 			
			element.appendChild(parameterElement);
		}

		if (escalationParticipant != null) {
			// add escalation participant
			element.appendChild(escalationParticipant.createElement(doc));
		}
		
		// Activities, then transitions, then relevant data, each in stored order.
		for (int i = 0; i < activities.size(); i++) {
			actdef = (ActivityDefinition)activities.get(i);
			element.appendChild(actdef.createElement(doc));
		}
		for (int i = 0; i < transitions.size(); i++) {
			transition = (Transition)transitions.get(i);
			element.appendChild(transition.createElement(doc));
		}
		for (int i = 0; i < relevantData.size(); i++) {
			data = (RelevantDataDefinition)relevantData.get(i);
			element.appendChild(data.createElement(doc));
		}

		return element;
	}

	/**
	 * Returns the process definition xml.  This is the same xml
	 * that is used to describe the definition in some xml based
	 * repository.
	 * @return The process definition xml.
	 */
	public synchronized String toXML() throws InvalidDefinitionFormat {
		// Delegates with a null codeBase, which the overload ignores.
		return toXML(null);
	}

	/**
	 * Returns the process definition xml.
	 * This is the same xml that is used to describe the definition
	 * in some xml based repository.
	 * @param codeBase Not used.
	 * @return The process definition XML.
	 */
	public synchronized String toXML(String codeBase) throws InvalidDefinitionFormat {
		// A new document is built on every call, so output reflects the current state, not the XML
		// originally parsed.
		Document doc = new DocumentImpl();
		doc.appendChild(createElement(doc));

		// CharArrayWriter grows as needed and needs no closing; toString returns what was written
		// so far.
		CharArrayWriter pw = new CharArrayWriter();
		try {
			OutputFormat of = new OutputFormat();
			XMLSerializer output = new XMLSerializer(pw, of);
			String uri = null;
			// Formatting options are set on the OutputFormat after it is passed to the serializer;
			// this relies on the serializer reading the format when serialize runs.
			of.setIndenting(true);
			of.setLineSeparator("\n");
			output.serialize(doc);
		}
		catch (Exception e) {
			// Serialization errors are only printed, and the method then returns whatever partial
			// text was written, possibly an empty string, instead of throwing.
			e.printStackTrace();
		}

		return pw.toString();
	}

	/**
	 * Returns the activity from the process definition with the
	 * given activity id.
	 * @param activityId The id of the activity to return.
	 * @return An ActivityDefinition with the given activity id.
	 */
	public ActivityDefinition getActivity(String activityId) {
		ActivityDefinition actdef;
		for (Iterator iterator = activities.iterator(); iterator.hasNext();) {
			actdef = (ActivityDefinition)iterator.next();
			// Ids match ignoring case. An activity with a null id throws NullPointerException
			// here, while a null activityId simply never matches.
			if (actdef.getId().equalsIgnoreCase(activityId)) {
				return actdef;
			}
		}
		return null;
	}

	/**
	 * Returns a Collection containing all of the ActivityDefinitions
	 * defined by the process definition.
	 * @return A Collection of ActivityDefinitions.
	 */
	public Collection getActivities() {
		// Returns the live internal Vector, so changes through the returned collection change this
		// definition directly.
		return activities;
	}

	/**
	 * Returns the Transition with the given id.
	 * @param transitionId The id of the Transition to return.
	 * @return The Transition with the given id if it exists - null otherwise.
	 */
	public Transition getTransition(String transitionId) {
		Transition theTransition;
		for (Iterator iterator = transitions.iterator(); iterator.hasNext();) {
			theTransition = (Transition)iterator.next();
			// Ids match ignoring case, so "t1" and "T1" refer to the same transition; only the
			// first match is returned.
			if (theTransition.getID().equalsIgnoreCase(transitionId)) {
				return theTransition;
			}
		}
		return null;
	}

	/**
	 * Returns the Transition with the given source activity id and
	 * the given destination activity id.
	 * @param fromActID The activity id of the source activity of the
	 *                  transition to return.
	 * @param toActID The activity id of the destination activity of the
	 *                transition to return.
	 * @return The Transition with the given source and destination.
	 */
	public Transition getTransition(String fromActID, String toActID) {
		Transition tran;
		for (Iterator iterator = transitions.iterator(); iterator.hasNext();) {
			tran = (Transition)iterator.next();
			// Both ends are compared ignoring case; when several transitions join the same pair of
			// activities only the first stored one is returned.
			if (tran.getFromActivity().equalsIgnoreCase(fromActID)
					&& tran.getToActivity().equalsIgnoreCase(toActID)) {
				return tran;
			}
		}
		return null;
	}

	/**
	 * Returns a Collection containing all of the Transitions
	 * defined by the process definition.
	 * @return A Collection of Transitions.
	 */
	public Collection getTransitions() {
		// Returns the live internal Vector; the transitions are not copied.
		return transitions;
	}

	/**
	 * Returns the RelevantDataDefinition with the given id.
	 * @param dataId The id of the RelevantDtaDefinition to return.
	 * @return The RelevantDataDefinition with the given id if it exists - null otherwise.
	 */
	public RelevantDataDefinition getRelevantData(String dataId) {
		// Return null if the vector is empty.
		if (relevantData.size() == 0)
			return null;

		// Iterate through the vector until the given id is found.
		RelevantDataDefinition relData;
		// Ids match ignoring case, and only the first match is returned if ids repeat.
		for (Iterator i = relevantData.iterator(); i.hasNext();) {
			relData = (RelevantDataDefinition)i.next();
			if (relData.getId().equalsIgnoreCase(dataId)) {
				return relData;
			}
		}

		// Id was not found so nothing to return.
		return null;
	}

	/**
	 * Returns a Collection containing all of the
	 * RelevantDataDefinitions defined by the process
	 * definition.
	 * @return A Collection of RelevantDataDefinitions.
	 */
	public Collection getRelevantData() {
		// Returns the live internal Vector, not a copy.
		return relevantData;
	}

	/**
	 * Returns the id of the RelevantDataDefinition that represents
	 * the request subject.
	 * @return The id of the RelevantDataDefinition that represents
	 *         the request subject.
	 */
	public String getSubject() {
		// Iterate through all relevant data and return the first one
		// with the appropriate context.
		for (Iterator e = relevantData.iterator(); e.hasNext();) {
			RelevantDataDefinition data = (RelevantDataDefinition)e.next();
			String context = data.getContext();

			// Accept either Both or Subject.
			if (context != null) {
				// A "Both" entry counts as the subject, so getSubject and getRequestee can return
				// the same id. The first qualifying entry in stored order wins.
				if (context.equalsIgnoreCase("Subject") || context.equalsIgnoreCase("Both")) {
					return data.getId();
				}
			}
		}

		return null;
	}

	/**
	 * Returns the id of the RelevantDataDefinition that represents
	 * the requestee.
	 * @return The id of the RelevantDataDefinition that represents
	 *         the requestee.
	 */
	public String getRequestee() {
		// Iterate through all relevant data and return the first one
		// with the appropriate context.
		for (Iterator e = relevantData.iterator(); e.hasNext();) {
			RelevantDataDefinition data = (RelevantDataDefinition)e.next();
			String context = data.getContext();
			// Same rule as getSubject with "Requestee" in place of "Subject"; entries with no
			// context are skipped.
			if (context != null && (context.equalsIgnoreCase("Requestee")
					|| context.equalsIgnoreCase("Both"))) {
				return data.getId();
			}
		}

		return null;
	}

	/**
	 * Returns any relevant data that can be found using one of
	 * the ids in the given collection.  If some of the ids are
	 * not found, they are skipped.  If no relevant data is defined,
	 * then null is returned.  Note that if one id exists more than once, 
	 * it will be returned more than once.
	 * @param selectedIDs A Collection of relevant data ids for which to find data.
	 * @return The relevant data with the given ids.
	 */
	public Collection getRelevantData(Collection selectedIDs) {
		// Return null if the vector is empty.
		if (relevantData.size() == 0) {
			// Returns null only when no relevant data exists; if data exists but no id matches, an
			// empty list is returned. selectedIDs must not be null and must hold Strings.
			return null;
		}

		// Construct the resultant collection.
		ArrayList selectedRelevantData = new ArrayList();

		// Lookup all the ids in the given collection and add
		// them to the resultant collection.
		RelevantDataDefinition relData;
		String id;
		for (Iterator i = selectedIDs.iterator(); i.hasNext();) {
			id = (String)i.next();
			// Lookup ignores case, and a repeated id adds the same object again, for example ids
			// {"a","A"} give two entries for one definition.
			relData = getRelevantData(id);
			if (relData == null)
				continue;
			selectedRelevantData.add(relData);
		}

		return (selectedRelevantData);
	}

	/**
	 * Returns the relevant data whose entity is one of the given
	 * entity names.  If nothing matches, null is returned.  Note that
	 * if one name exists more than once, the matching data will be
	 * returned more than once.
	 * @param entityNames The entity names of the relevant data to return.
	 * @return The RelevantDatas with the given entities that could be found.
	 */
	public Collection getRelevantDataByEntity(Collection entityNames) {
		// Return null if the vector is empty.
		if (relevantData.size() == 0)
			return null;

		ArrayList selectedRelData = new ArrayList();

		// Check the entity of each relevant data against all the
		// selected entity names.
		RelevantDataDefinition relData;
		for (Iterator i = relevantData.iterator(); i.hasNext();) {
			relData = (RelevantDataDefinition)i.next();
			String relDataEntity = relData.getEntity();
			if (relDataEntity == null)
				continue;

			String selectedEntity;
			for (Iterator j = entityNames.iterator(); j.hasNext();) {
				selectedEntity = (String)j.next();
				// Entity comparison is case-sensitive, unlike the id lookups in this class.
				if (relDataEntity.equals(selectedEntity)) {
					selectedRelData.add(relData);
				}
			}
		}

		// Unlike getRelevantData(Collection), no match here yields null, not an empty list.
		if (selectedRelData.size() == 0)
			selectedRelData = null;

		return (selectedRelData);
	}

	/**
	 * Returns the id of the process definition.
	 * @return The id of the process definition.
	 */
	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String aName) {
		name = aName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String aDescription) {
		description = aDescription;
	}

	public String getDurationUnit() {
		return durationUnit;
	}

	public void setDurationUnit(String aDurationUnit) {
		durationUnit = aDurationUnit;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String aCreated) {
		this.created = aCreated;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String aAuthor) {
		author = aAuthor;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String aVersion) {
		version = aVersion;
	}

	public String getCharacterset() {
		return characterset;
	}

	public void setCharacterset(String aCharacterset) {
		characterset = aCharacterset;
	}

	public String getCodePage() {
		return codePage;
	}

	public void setCodePage(String aCodePage) {
		codePage = aCodePage;
	}

	public String getCountryKey() {
		return countryKey;
	}

	public void setCountryKey(String aCountryKey) {
		countryKey = aCountryKey;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String aStatus) {
		status = aStatus;
	}

	public String getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(String aValidFrom) {
		validFrom = aValidFrom;
	}

	public String getValidTo() {
		return validTo;
	}

	public void setValidTo(String aValidTo) {
		validTo = aValidTo;
	}

	public String getClassification() {
		return classification;
	}

	public void setClassification(String aClassification) {
		classification = aClassification;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int aPriority) {
		priority = aPriority;
	}
	public String getDocumentation() {
		return documentation;
	}
	public void setDocumentation(String aDocumentation) {
		documentation = aDocumentation;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String aIcon) {
		icon = aIcon;
	}

	public void addActivity(ActivityDefinition activity) {
		activities.add(activity);
	}

	public void addRelevantData(RelevantDataDefinition dataDef) {
		relevantData.add(dataDef);
	}

	public void clearRelevantData() {
		relevantData.clear();
	}

	public void addTransition(Transition transition) {
		transitions.add(transition);
	}

	//
	// Parameter management.
	//
	public void setInputParameters(List inputParameters) {
		// A null list is replaced by an empty Vector so the add, clear and size calls never hit
		// null. A non-null list is stored as given, not copied.
		this.inputParameters = inputParameters == null ? new Vector() : inputParameters;
	}

	public List getInputParameters() {
		return inputParameters;
	}

	public Parameter getInputParameter(String parameterId) {
		Parameter parameter;
		for (Iterator it = inputParameters.iterator(); it.hasNext();) {
			parameter = (Parameter)it.next();
			// Parameter ids are case-sensitive here, unlike activity, transition and relevant-data
			// ids.
			if (parameter.getId().equals(parameterId)) {
				return parameter;
			}
		}
		return null;
	}	
	
	public void addInputParameter(Parameter parameter) {
		inputParameters.add(parameter);
	}	

	public void clearInputParameters() {
		inputParameters.clear();
	}
	
	public void setOutputParameters(List outputParameters) {
		this.outputParameters = outputParameters == null ? new Vector() : outputParameters;
	}

	public List getOutputParameters() {
		return outputParameters;
	}

	public Parameter getOutputParameter(String parameterId) {
		Parameter parameter;
		for (Iterator it = outputParameters.iterator(); it.hasNext();) {
			parameter = (Parameter)it.next();
			if (parameter.getId().equals(parameterId)) {
				return parameter;
			}
		}
		return null;
	}	
	
	public void addOutputParameter(Parameter parameter) {
		outputParameters.add(parameter);
	}	

	public void clearOutputParameters() {
		outputParameters.clear();
	}	

	/**
	 * Iterates over the activities without producing any output.
	 */
	private void printUsage() {
		ActivityDefinition actdef;
		for (Iterator iterator = activities.iterator(); iterator.hasNext();) {
			actdef = (ActivityDefinition)iterator.next();
		}
	}

	/**
	 * Returns the collection of transitions that originate at the activity
	 * with the given id.
	 * @param activityId The id of the activity from which the transition
	 *                   originates.
	 */
	public Collection getPostTransitions(String activityId) {
		ArrayList tranList = new ArrayList();

		Transition thetran;
		for (Iterator iterator = transitions.iterator(); iterator.hasNext();) {
			thetran = (Transition)iterator.next();
			// Returns a new list each time, possibly empty, never null.
			if (thetran.getFromActivity().equalsIgnoreCase(activityId)) {
				tranList.add(thetran);
			}
		}
		return tranList;
	}

	/**
	 * Returns the collection of transitions that lead to
	 * the activity with the given id.
	 * @param activityId The id of the activity to which the transitions lead.
	 */
	public Collection getPreTransitions(String activityId) {
		ArrayList tranList = new ArrayList();
		Transition thetran;
		for (Iterator iterator = transitions.iterator(); iterator.hasNext();) {
			thetran = (Transition)iterator.next();
			if (thetran.getToActivity().equalsIgnoreCase(activityId)) {
				tranList.add(thetran);
			}
		}
		return tranList;
	}

	/**
	 * Returns the collection of regular transitions that lead to
	 * the activity with the given id.
	 * @param activityId The id of the activity to which the transitions lead.
	 */
	public Collection getRegularPreTransitions(String activityId) {
		ArrayList tranList = new ArrayList();
		Transition thetran;

		for (Iterator iterator = transitions.iterator(); iterator.hasNext();) {
			thetran = (Transition)iterator.next();
			// Only transitions whose type equals "REGULAR", ignoring case, are included; a null
			// type throws NullPointerException.
			if (thetran.getToActivity().equalsIgnoreCase(activityId)
					&& thetran.getTransitionType().equalsIgnoreCase("REGULAR")) {
				tranList.add(thetran);
			}
		}
		return tranList;
	}

	/**
	 * Returns the intended escalation participant designated in the process definition.
	 * @return The intended escalation participant designated in the process definition.
	 */
	public Participant getEscalationParticipant() {
		return escalationParticipant;
	}

	/**
	 * Sets the intended escalation participant designated in the process definition.
	 */
	public void setEscalationParticipant(Participant escalationParticipant) {
		this.escalationParticipant = escalationParticipant;
	}

	public long getLimit() {
		return limit;
	}

	/**
	 * Sets the limit of the process definition.
	 */
	public void setLimit(long limit) {
		this.limit = limit;
	}

	public void removeActivity(String defId) {
		ActivityDefinition actdef;
		for (Iterator iterator = activities.iterator(); iterator.hasNext();) {
			actdef = (ActivityDefinition)iterator.next();
			// Removes every activity whose id matches ignoring case, not just the first.
			// Transitions that point at the removed activity are left in place.
			if (actdef.getId().equalsIgnoreCase(defId)) {
				iterator.remove();
			}
		}
	}

	public void removeRelevantData(String defId) {
		RelevantDataDefinition data;
		for (Iterator iterator = relevantData.iterator(); iterator.hasNext();) {
			data = (RelevantDataDefinition)iterator.next();
			if (data.getId().equalsIgnoreCase(defId)) {
				iterator.remove();
			}
		}
	}

	public void removeTransition(String defId) {
		Transition tran;
		for (Iterator iterator = transitions.iterator(); iterator.hasNext();) {
			tran = (Transition)iterator.next();
			if (tran.getID().equalsIgnoreCase(defId)) {
				iterator.remove();
			}
		}
	}

	public void updateActivity(ActivityDefinition actdef) {
		// The replacement goes to the end of the list, so updating changes the order of activities
		// in the serialized XML.
		removeActivity(actdef.getId());
		activities.add(actdef);
	}

	public void updateRelevantData(RelevantDataDefinition data) {
		removeRelevantData(data.getId());
		relevantData.add(data);
	}

	public void updateTransition(Transition tran) {
		// The replaced transition moves to the end of the list, which changes which one
		// getTransition(from, to) finds first.
		removeTransition(tran.getID());
		transitions.add(tran);
	}

	public void removeTransition(String fromAct, String toAct) {
		Transition tran;
		for (Iterator iterator = transitions.iterator(); iterator.hasNext();) {
			tran = (Transition)iterator.next();
			// Removes all transitions between the two activities, ignoring case, whatever their
			// ids.
			if (tran.getFromActivity().equalsIgnoreCase(fromAct)
					&& tran.getToActivity().equalsIgnoreCase(toAct)) {
				iterator.remove();
			}
		}
	}

	/*
	 * creates a deep copy of this object
	 */
	public Object clone() {
		// A deep copy by serialization, so every referenced activity, transition, parameter and
		// participant must be Serializable.
		return ObjectCloner.deepCopy(this);
	}

	public double getSchemaVersion() {
		return schemaVersion;
	}

	public void setSchemaVersion(double schemaVersion) {
		this.schemaVersion = schemaVersion;
	}
}
