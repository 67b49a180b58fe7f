package com.ibm.itim.systemConfig.wf45to451;

import java.io.CharArrayWriter;
import java.io.Serializable;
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
 * This class represents the Process Definition, including all Activities (recursive)
 */
public class ProcessDefinition implements java.io.Serializable, Cloneable {

	public static final String REQUESTEE_CONTEXT = "REQUESTEE";
	public static final String SUBJECT_CONTEXT = "SUBJECT";

	static final String ENTITY = "entity";
	static final String SERVICE = "service";
	static final String OWNER = "owner";
	static final String ENTITYTYPE = "Account";
	static final String SERVICETYPE = "Service";
	static final String OWNERTYPE = "Person";

	static final String ENTITLEMENT_PROCESS="EP";


	public static final String END_ACTIVITY_ID = "END";
	public static final String START_ACTIVITY_ID = "START";

	/**
	 * Process definition status codes
	 */
	public static final String STATUS_DELETED = "DL";
	public static final String STATUS_RELEASED = "RL";
	public static final String STATUS_UNDER_REVISION = "UR";
	public static final String STATUS_UNDER_TEST = "UT";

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

	// Aggregations
	private Vector activities = new Vector();
	private Vector transitions = new Vector();
	private Vector relevantData = new Vector();
	private List inputParameters = new Vector();
	private List outputParameters = new Vector();

	/**
	 * Static method for building a Process Definition from an XML node. The
	 * node must be a Process Definition node for this to properly work.
	 *
	 * @param node Node that will be manipulated into a ProcessDefinition object
	 * @return ProcessDefinition object that represents all details lifted from node
	 */
	static ProcessDefinition parse(Node node) throws InvalidDefinitionFormat {
		return new ProcessDefinition(node);
	}

	/**
	 * Private constructor for building a Process Definition from an XML node. The
	 * node must be a Process Definition node for this to properly work.
	 *
	 * @param node Node that will be manipulated into a ProcessDefinition object
	 */
	private ProcessDefinition(Node node) throws InvalidDefinitionFormat {

		NamedNodeMap attrs = node.getAttributes();
		// Attributes are read through DOMHelper, so an absent attribute reaches the helper as null
		// from getNamedItem rather than failing here.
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

		// Aggregations
		NodeList n = node.getChildNodes();
		for (int i = 0; i < n.getLength(); i++) {
			Node n1 = n.item(i);
			String s = n1.getNodeName();
			if (s.equals("ACTIVITY")) {
				activities.add(ActivityDefinition.parse(n1));
			}
			else if (s.equals("ESCALATION_PARTICIPANT")) {
				// Only one escalation participant is kept; if several ESCALATION_PARTICIPANT
				// children appear, the last one wins.
				escalationParticipant = Participant.parse(n1);
			}
			else if (s.equals("TRANSITION")) {
				transitions.add(Transition.parse(n1));
			}
			else if (s.equals("PARAMETERS")) {
				// additional subnodes are IN and OUT parameters
				NodeList n2 = n1.getChildNodes();
				// Each IN_PARAMETERS or OUT_PARAMETERS child becomes one Parameter, in document
				// order, so input and output lists keep their source ordering.
				for (int j = 0; j < n2.getLength(); j++) {
					Node n3 = n2.item(j);
					String childName = n3.getNodeName();
					if (childName.equals("IN_PARAMETERS")) {
						inputParameters.add(Parameter.parse(n3));
					}
					else if (childName.equals("OUT_PARAMETERS")) {
						outputParameters.add(Parameter.parse(n3));
					}
				} // for all parameters
			}
			else if (s.equals("RELEVANT_DATA")) {
				relevantData.add(RelevantDataDefinition.parse(n1));
			}
		} // for all children of node
	}

	/**
	 * Builds the PROCESSDEFINITION element with children in a fixed order: PARAMETERS, the
	 * escalation participant, then activities, transitions and relevant data. This order can
	 * differ from the order in the parsed input.
	 */
	private Element createElement(Document doc) throws InvalidDefinitionFormat {
		Element el = doc.createElement("PROCESSDEFINITION");
		DOMHelper.setAttrString(el, "WORKFLOWID", id);
		DOMHelper.setAttrString(el, "NAME", name);
		DOMHelper.setAttrString(el, "DESCRIPTION", description);
		DOMHelper.setAttrString(el, "DURATION_UNIT", durationUnit);
		DOMHelper.setAttrString(el, "CREATED", created);
		DOMHelper.setAttrString(el, "AUTHOR", author);
		DOMHelper.setAttrString(el, "VERSION", version);
		DOMHelper.setAttrString(el, "CHARACTERSET", characterset);
		DOMHelper.setAttrString(el, "CODEPAGE", codePage);
		DOMHelper.setAttrString(el, "COUNTRY_KEY", countryKey);
		DOMHelper.setAttrString(el, "STATUS", status);
		DOMHelper.setAttrString(el, "VALID_FROM", validFrom);
		DOMHelper.setAttrString(el, "VALID_TO", validTo);
		DOMHelper.setAttrString(el, "CLASSIFICATION", classification);
		DOMHelper.setAttrLong(el, "LIMIT", limit);

		// parameters placed next to each others
		if ((inputParameters.size() + outputParameters.size()) > 0) {
			Element p = doc.createElement("PARAMETERS");
			// Input parameters are written before output parameters inside the same PARAMETERS
			// element.
			for (int i = 0; i < inputParameters.size(); i++) {
				Parameter pd = (Parameter) inputParameters.get(i);
				p.appendChild(pd.createElement(doc));
			}
			for (int i = 0; i < outputParameters.size(); i++) {
				Parameter pd = (Parameter) outputParameters.get(i);
				p.appendChild(pd.createElement(doc));
			}
			el.appendChild(p);
		}

		if (escalationParticipant != null) {
			el.appendChild(escalationParticipant.createElement(doc));
		}

		// activities
		for (int i = 0; i < activities.size(); i++) {
			ActivityDefinition actdef = (ActivityDefinition) activities.get(i);
			el.appendChild(actdef.createElement(doc));
		}

		// transitions
		for (int i = 0; i < transitions.size(); i++) {
			Transition t = (Transition) transitions.get(i);
			el.appendChild(t.createElement(doc));
		}

		// relevant_data
		for (int i = 0; i < relevantData.size(); i++) {
			RelevantDataDefinition d = (RelevantDataDefinition) relevantData.get(i);
			el.appendChild(d.createElement(doc));
		}


		return el;

	}

	/**
	 * Return the XML string for the workflow as received in parsing
	 *
	 * @return String representation of the workflow as received in parsing
	 */
	public synchronized String toXML() throws InvalidDefinitionFormat {
		// The null cast selects the String overload; codeBase is never read.
		return toXML((String) null);
	}

	/**
	 * Return the XML string for the workflow as received in parsing
	 *
	 * @param codeBase not used
	 * @return String representation of the workflow as received in parsing
	 */
	public synchronized String toXML(String codeBase) throws InvalidDefinitionFormat {
		// A fresh document is built on every call, so repeated calls do not share DOM state.
		Document doc = new DocumentImpl();
		doc.appendChild(createElement(doc));

		CharArrayWriter pw = new CharArrayWriter();
		try {
			OutputFormat of = new OutputFormat();
			XMLSerializer output = new XMLSerializer(pw, of);
			String uri = null;
			of.setIndenting(true);
			of.setLineSeparator("\n");
			// Any serializer exception is printed and swallowed, so the caller can receive partial
			// or empty XML instead of an exception.
			output.serialize(doc);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return pw.toString();
	}


	/**
	 * Matches ids case-insensitively and returns the first match, or null when none matches. A
	 * stored entry with a null id throws NullPointerException here.
	 */
	public RelevantDataDefinition getRelevantData(String dataId){
		if(this.relevantData.size() == 0)
			return null;
		Iterator iterator = relevantData.iterator();
		while(iterator.hasNext()){
			RelevantDataDefinition relData = (RelevantDataDefinition)iterator.next();
			if( relData.getId().equalsIgnoreCase(dataId))
				return relData;
		}

		return null;
	}

	/**
	 * Applies the context changes in place: relevant data with id "entity" is given SUBJECT
	 * context, and the context of "service" is cleared to null. Missing entries are skipped, and
	 * running this twice gives the same result.
	 */
	public void convertTo451(){

		RelevantDataDefinition entityRelData = getRelevantData(ProcessDefinition.ENTITY);
		if(entityRelData != null)
			entityRelData.setContext(ProcessDefinition.SUBJECT_CONTEXT);

		RelevantDataDefinition serviceRelData = getRelevantData(ProcessDefinition.SERVICE);
		if(serviceRelData != null)
			serviceRelData.setContext(null);

	}

}
