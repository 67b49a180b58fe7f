/*
 * Reads a PROCESSDEFINITION DOM element into fields and lists of child definitions, can replace
 * its relevant data and parameters with a fixed entity/service/owner set, and writes itself back
 * out as indented XML text. The private constructor walks the element's children and passes each
 * ACTIVITY, TRANSITION, ESCALATION_PARTICIPANT, parameter and RELEVANT_DATA node to that type's
 * parse method. createElement reverses this by asking each held object for its own element. toXML
 * builds a fresh document around createElement's result each time it runs, so convertTo45 must be
 * called before toXML for the converted content to appear.
 */
package com.ibm.itim.systemConfig.wf44;

import java.io.CharArrayWriter;
import java.util.HashMap;
import java.util.Iterator;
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
 * <P>A process definition of an entitlement process. The definition contains
 * a set of activities, transitions, parameters and relevant data.</P>
 */
public class ProcessDefinition {
	/**
	 * Contexts given to the entity and owner relevant data that convertTo45 creates; the service
	 * entry gets a null context.
	 */
	public static final String REQUESTEE_CONTEXT = "REQUESTEE"; //$NON-NLS-1$
	public static final String SUBJECT_CONTEXT = "SUBJECT"; //$NON-NLS-1$
	
	/**
	 * convertTo45 passes each of these as both the id and the name of a relevant data entry, and
	 * twice to each Parameter it builds.
	 */
	static final String ENTITY = "entity";
	static final String SERVICE = "service";
	static final String OWNER = "owner";
	
	/**
	 * Type names paired with the ids above: Account for entity, Service for service, Person for
	 * owner.
	 */
	static final String ENTITYTYPE = "Account";
	static final String SERVICETYPE = "Service";
	static final String OWNERTYPE = "Person";
	
	/**
	 * createElement writes this as both WORKFLOWID and CLASSIFICATION, whatever values were parsed
	 * into id and classification.
	 */
	static final String ENTITLEMENT_PROCESS = "EP";

	private String id;
	private String name;
	private String description;
	private String durationUnit;
	private long limit;
	private String created;
	private String author;
	private String version;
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
	/**
	 * These lists hold parsed children in document order; each parameter list gets one entry per
	 * IN_PARAMETERS or OUT_PARAMETERS element found under PARAMETERS.
	 */
	private Vector activities;
	private Vector inputParameters;
	private Vector outputParameters;
	private Vector transitions;
	/**
	 * Keyed by each RelevantDataDefinition's id, so a later RELEVANT_DATA element with the same id
	 * replaces the earlier one.
	 */
	private HashMap relevantData;
	
	/**
	 * Parse an XML DOM tree to create a {@link ProcessDefinition} object.
	 * @param node A DOM Node representing a &lt;PROCESSDEFINITION&gt; element.
	 * @throws InvalidDefinitionFormat
	 */
	static ProcessDefinition parse(Node node) throws InvalidDefinitionFormat
	{
		return new ProcessDefinition(node);
	}

	/**
	 * Creates a process definition from an XML DOM Node object.
	 * @param node DOM Node object.
	 */
	private ProcessDefinition (Node node) throws InvalidDefinitionFormat {
		// The collections are created before any parsing, so they exist and are empty when the
		// element has no matching children.
		activities = new Vector();
		inputParameters = new Vector();
		outputParameters = new Vector();
		transitions = new Vector();
		relevantData = new HashMap();
		
		NamedNodeMap attrs = node.getAttributes();
		
		id = DOMHelper.getAttrString(attrs.getNamedItem("WORKFLOWID"));
		name = DOMHelper.getAttrString(attrs.getNamedItem("NAME"));
		description = DOMHelper.getAttrString(attrs.getNamedItem("DESCRIPTION"));
		durationUnit = DOMHelper.getAttrString(attrs.getNamedItem("DURATION_UNIT"));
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

		NodeList children = node.getChildNodes();
		
		// Child nodes whose names match none of the branches, such as whitespace text nodes, are
		// skipped.
		for ( int i = 0; i < children.getLength(); i++ )
		{
			Node child = children.item(i);
			String childName = child.getNodeName();
			if ( childName.equals("ACTIVITY") ) {
				activities.add(ActivityDefinition.parse(child));
			}
			else
			if ( childName.equals("ESCALATION_PARTICIPANT") ) {
				// Only one participant is kept; if the element repeats, the last one parsed wins.
				escalationParticipant = Participant.parse(child);
			}
			else
			if ( childName.equals("TRANSITION") ) {
				transitions.add(Transition.parse(child));
			}
			else
			if ( childName.equals("PARAMETERS") ) {
				// PARAMETERS is a wrapper: each of its children carries its direction in its node
				// name and is parsed into a Parameter, then sorted into the input or output list.
				NodeList parameterElements = child.getChildNodes();
				for ( int j = 0; j < parameterElements.getLength(); j++ ) {
					Node parameterElement = parameterElements.item(j);
					String parameterTypeName = parameterElement.getNodeName();
					if ( parameterTypeName.equals("IN_PARAMETERS") ) {
						inputParameters.add(Parameter.parse(parameterElement));
					}
					else
					if ( parameterTypeName.equals("OUT_PARAMETERS") ) {
						outputParameters.add(Parameter.parse(parameterElement));
					}
				}
			}
			else
			if ( childName.equals("RELEVANT_DATA") ) {
				RelevantDataDefinition data = RelevantDataDefinition.parse(child);
				relevantData.put(data.getId(),data);
			}
		}
	}

	/**
	 * Create an XML DOM Element for this definition.
	 * @param doc DOM Document that this element will be attached to.
	 * @return Element containing the document tree of the entitlement process
	 *         definition.
	 */
	private Element createElement(Document doc) {
		// Children are written in a fixed order: PARAMETERS, escalation participant, activities,
		// transitions, then relevant data, regardless of the order they were parsed in.
		Element element = doc.createElement("PROCESSDEFINITION"); //$NON-NLS-1$
		// The parsed id is not written here; every emitted definition carries the EP workflow id.
		DOMHelper.setAttrString(element, "WORKFLOWID", ENTITLEMENT_PROCESS); //$NON-NLS-1$
		DOMHelper.setAttrString(element, "NAME", name); //$NON-NLS-1$
		DOMHelper.setAttrString(element, "DESCRIPTION", description); //$NON-NLS-1$
		DOMHelper.setAttrString(element, "DURATION_UNIT", durationUnit); //$NON-NLS-1$
		DOMHelper.setAttrString(element, "CREATED", created); //$NON-NLS-1$
		DOMHelper.setAttrString(element, "AUTHOR", author); //$NON-NLS-1$
		DOMHelper.setAttrString(element, "VERSION", version); //$NON-NLS-1$
		DOMHelper.setAttrString(element, "CHARACTERSET", characterset); //$NON-NLS-1$
		DOMHelper.setAttrString(element, "CODEPAGE", codePage); //$NON-NLS-1$
		DOMHelper.setAttrString(element, "COUNTRY_KEY", countryKey); //$NON-NLS-1$
		DOMHelper.setAttrString(element, "STATUS", status); //$NON-NLS-1$
		DOMHelper.setAttrString(element, "VALID_FROM", validFrom); //$NON-NLS-1$
		DOMHelper.setAttrString(element, "VALID_TO", validTo); //$NON-NLS-1$
		DOMHelper.setAttrString(element, "CLASSIFICATION", ENTITLEMENT_PROCESS); //$NON-NLS-1$
		DOMHelper.setAttrLong(element, "LIMIT", limit); //$NON-NLS-1$
		
		// The PARAMETERS wrapper is written only when at least one parameter exists, with inputs
		// before outputs; for example, 3 inputs and 1 output give it four children.
		if ( (inputParameters.size() + outputParameters.size()) > 0 )
		{
			Element parameterElement = doc.createElement("PARAMETERS");
			for ( int i = 0; i < inputParameters.size(); i++ )
			{
				Parameter parameter = (Parameter)inputParameters.get(i);
				parameterElement.appendChild(parameter.createElement(doc));
			}
			for ( int i = 0; i < outputParameters.size(); i++ )
			{
				Parameter parameter = (Parameter)outputParameters.get(i);
				parameterElement.appendChild(parameter.createElement(doc));
			}
			element.appendChild(parameterElement);
		}
		if ( escalationParticipant != null )
			element.appendChild(escalationParticipant.createElement(doc));
		for ( int i = 0; i < activities.size(); i++ )
		{
			ActivityDefinition actdef = (ActivityDefinition)activities.get(i);
			element.appendChild(actdef.createElement(doc));
		}
		for ( int i = 0; i < transitions.size(); i++ )
		{
			Transition transition = (Transition)transitions.get(i);
			element.appendChild(transition.createElement(doc));
		}
		// HashMap iteration order decides the order of the RELEVANT_DATA elements, so it may
		// differ from the input document.
		Iterator it = relevantData.keySet().iterator();
		while ( it.hasNext() ) {
			RelevantDataDefinition data = (RelevantDataDefinition)relevantData.get(it.next());
			element.appendChild(data.createElement(doc));
		}

		return element;
	}

	
	/**
	 * This method removes a RelevantData definition from this process definition.
	 * @param relevantDataId id of the RelevantData definition.
	 * @return RelevantDataDefinition object that was removed, or null if no definition
	 * 		   exists for the id.
	 */
	public RelevantDataDefinition removeRelevantData(String relevantDataId) {
		// Removal is by map key, which is the id that was read from RELEVANT_DATA_ID or set by
		// convertTo45.
		return (RelevantDataDefinition)relevantData.remove(relevantDataId);
	}
	
	/**
	 * This method is used to convert a version 4.4 entitlement process to a version
	 * 4.5 entitlement process.
	 */
	public void convertTo45() {
		// Activities are converted first, and each receives this process while the parsed relevant
		// data and parameters are still in place; only afterwards are those replaced.
		for ( int i = 0; i < activities.size(); i++ )
		{
			ActivityDefinition actdef = (ActivityDefinition)activities.get(i);
			actdef.convertTo45(this);
		}
		// After this step exactly three relevant data entries remain, keyed entity, service and
		// owner, each typed by the constants above.
		relevantData.clear();
		RelevantDataDefinition data;
		data = new RelevantDataDefinition(ENTITY,ENTITY,SUBJECT_CONTEXT,ENTITYTYPE);
		relevantData.put(data.getId(),data);
		data = new RelevantDataDefinition(SERVICE,SERVICE,null,SERVICETYPE);
		relevantData.put(data.getId(),data);
		data = new RelevantDataDefinition(OWNER,OWNER,REQUESTEE_CONTEXT,OWNERTYPE);
		relevantData.put(data.getId(),data);
		// The inputs become entity, service and owner in that order, and the output list becomes
		// the single entity parameter.
		inputParameters.clear();
		Parameter parameter;
		parameter = new Parameter("IN_PARAMETERS",ENTITY,ENTITYTYPE,null,ENTITY);
		inputParameters.add(parameter);
		parameter = new Parameter("IN_PARAMETERS",SERVICE,SERVICETYPE,null,SERVICE);
		inputParameters.add(parameter);
		parameter = new Parameter("IN_PARAMETERS",OWNER,OWNERTYPE,null,OWNER);
		inputParameters.add(parameter);
		outputParameters.clear();
		parameter = new Parameter("OUT_PARAMETERS",ENTITY,ENTITYTYPE,null,ENTITY);
		outputParameters.add(parameter);
	}
	
	/**
	 * Create an XML representation of the process definition
	 * @return String representation of process definition in XML.
	 * @throws InvalidDefinitionFormat
	 */
	public synchronized String toXML ()
		throws InvalidDefinitionFormat {
		// Delegates with a null codeBase.
		return toXML(null);
	}

	public synchronized String toXML (String codeBase)
		throws InvalidDefinitionFormat {
		
		// A new document is built on every call, so nodes from an earlier serialization are never
		// reused.
		Document doc = new DocumentImpl();
		doc.appendChild(createElement(doc));
		
		// The serializer writes into this in-memory writer. Its text is returned even if
		// serialization throws; in that case the exception is only printed and the result may be
		// empty or partial.
		CharArrayWriter writer = new CharArrayWriter();
		try
		{
			OutputFormat format = new OutputFormat();
			XMLSerializer serializer = new XMLSerializer (writer, format);
			String uri = null;
			format.setIndenting(true);
			format.setLineSeparator("\n");
			serializer.serialize(doc);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		
		return writer.toString();
	}

}
