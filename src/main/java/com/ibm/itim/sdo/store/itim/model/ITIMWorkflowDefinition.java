/*
 * Wraps a CustomProcess workflow and exposes its attributes, XML process definition, activity
 * participants and service profile as separate properties that update writes back to the
 * directory. The first read of the participants or the definition parses the stored XML in init.
 * Each PARTICIPANT or ESCALATION_PARTICIPANT element that resolves to a role, dynamic role or
 * person becomes an ITIMActivityParticipant, and init removes that element from the parsed
 * document, so each resolved participant is held only in the list. On update,
 * createDirectoryObject copies the name and service profile name onto the workflow. It then
 * appends the participants to the document as elements, serializes it into the workflow, and
 * detaches those elements again. After that, update either creates the process under the
 * organizational container given as context or modifies the existing entry.
 */
package com.ibm.itim.sdo.store.itim.model;

import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfileEntity;
import com.ibm.itim.dataservices.model.ObjectProfileSearch;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.dataservices.model.domain.DynamicRoleEntity;
import com.ibm.itim.dataservices.model.domain.DynamicRoleSearch;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.Role;
import com.ibm.itim.dataservices.model.domain.RoleEntity;
import com.ibm.itim.dataservices.model.domain.RoleSearch;
import com.ibm.itim.dataservices.model.workflow.CustomProcess;
import com.ibm.itim.dataservices.model.workflow.CustomProcessEntity;
import com.ibm.itim.dataservices.model.workflow.CustomProcessFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.ConfigurationException;
import com.ibm.itim.sdo.SDOException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ITIMWorkflowDefinition extends ITIMContainedObject {

	/**
	 * Wrapped process; it stays null after the no-argument constructor until createDirectoryObject
	 * creates an empty one.
	 */
	protected CustomProcess workflow = null;
	/**
	 * Parsed process definition, without the participant elements that init resolved; null until
	 * init or setDefinition fills it.
	 */
	private Document definition;
	/**
	 * List of ITIMActivityParticipant; null means not loaded yet, which makes getParticipants run
	 * init.
	 */
	private List participants;
	/**
	 * Filled by setAttributes and refreshed after update; getAttributes reads the workflow instead
	 * of this field.
	 */
	protected AttributeValues attributes;
	/**
	 * When non-null, it takes precedence over the workflow's own name in getName and is copied
	 * onto the workflow by createDirectoryObject.
	 */
	protected String name;

	/**
	 * Only the no-argument constructor sets this; update uses it to choose between creating and
	 * modifying, and clears it after a create.
	 */
	protected boolean isNew = false;
	/**
	 * Cached profile, loaded lazily by getServiceProfile or replaced by setServiceProfile.
	 */
	private ITIMServiceProfile serviceProfile;

	/**
	 * Wraps an existing process and hands the superclass a CustomProcessEntity built from it.
	 */
	public ITIMWorkflowDefinition(CustomProcess workflow) throws SDOException {
		super(new CustomProcessEntity(workflow));
		this.workflow = workflow;
		this.type = "workflowDefinition";
	}

	/**
	 * Unlike the one-argument constructor, it builds no CustomProcessEntity for the superclass.
	 */
	public ITIMWorkflowDefinition(CustomProcess workflow, boolean isOperation) throws SDOException {
		this.workflow = workflow;
		this.type = "workflowDefinition";
	}

	/**
	 * Starts with no workflow, so the first update creates a new process entry.
	 */
	public ITIMWorkflowDefinition() {
		super();
		this.isNew = true;
		this.type = "workflowDefinition";
	}

	/**
	 * Strips the definition XML and the service profile name from the workflow's attributes,
	 * because those are exposed through getDefinition and getServiceProfile.
	 */
	public AttributeValues getAttributes() {
		AttributeValues values = workflow.getAttributes();
		values.remove(CustomProcess.CUSTOM_PROCESS_ATTR_DEFINITION);
		values.remove(CustomProcess.CUSTOM_PROCESS_ATTR_SERVICE_PROFILE);
		return values;
	}

	public void setAttributes(AttributeValues attributes) {
		this.attributes = attributes;
	}

	public AttributeValues createAttributes() {
		return new AttributeValues();
	}

	/**
	 * Resolves the DN in the NAME attribute as a dynamic role; an empty NAME gives null, and
	 * failed lookups are logged and rethrown as SDOException.
	 */
	private ITIMDynamicRole getDynamicRoleParticipant(Element participant)
		throws SDOException {
		String dn = participant.getAttribute("NAME");
		ITIMDynamicRole role = null;
		if (dn != null && !dn.equals("")) {
			try {
				DynamicRoleSearch search = new DynamicRoleSearch();
				DynamicRoleEntity entity = search.lookup(new DistinguishedName(dn));
				role = new ITIMDynamicRole((DynamicRole)entity.getDirectoryObject());
			} catch (ObjectNotFoundException e) {
				traceLogger.exception(Level.DEBUG_MIN, this, "getRoleParticipant", e, e.getMessage());
				throw new SDOException(e.getMessage(), e);
			} catch (ModelCommunicationException mce) {
				traceLogger.exception(Level.DEBUG_MIN, this, "getRoleParticipant", mce, mce.getMessage());
				throw new SDOException(mce.getMessage(), mce);
			}
		}
		return role;
	}

	/**
	 * Resolves the NAME DN as a static role, consulting the shared ITIMObjectCache before
	 * searching the directory.
	 */
	private ITIMRole getRoleParticipant(Element participant)
		throws SDOException {
		String dn = participant.getAttribute("NAME");
		ITIMRole role = null;
		if (dn != null && !dn.equals("")) {
			// A cache hit returns the stored wrapper without any directory lookup.
			Object itimRole = ITIMObjectCache.getInstance().getObject(dn);
			if (itimRole == null) {
				try {
					RoleSearch search = new RoleSearch();
					RoleEntity entity =
						search.lookup(new DistinguishedName(dn));
					// A role entry carrying erJavaScript is neither wrapped nor cached, so the
					// method returns null and init then tries the same DN as a dynamic role.
					if(entity.getDirectoryObject().getAttribute("erJavaScript") == null){
						itimRole = new ITIMRole((Role) entity.getDirectoryObject());
						ITIMObjectCache.getInstance().putObject(dn, itimRole);
					}
				} catch (ObjectNotFoundException e) {
					traceLogger.exception(Level.DEBUG_MIN, this, "getRoleParticipant", e, e.getMessage());
					throw new SDOException(e.getMessage(), e);
				} catch (ModelCommunicationException mce) {
					traceLogger.exception(Level.DEBUG_MIN, this, "getRoleParticipant", mce, mce.getMessage());
					throw new SDOException(mce.getMessage(), mce);
				}
			}
			role = (ITIMRole) itimRole;
		}
		return role;
	}

	/**
	 * Unlike the role lookups, a missing or unreachable person is only logged and yields null, so
	 * its element stays in the document.
	 */
	private ITIMPerson getPersonParticipant(Element participant)
		throws SDOException {
		String dn = participant.getAttribute("NAME");
		ITIMPerson person = null;
		if (dn != null && !dn.equals("")) {
			try {
				PersonSearch search = new PersonSearch();
				person =
					new ITIMPerson((Person) search.lookup(new DistinguishedName(dn)).getDirectoryObject());
			} catch (ObjectNotFoundException e) {
				traceLogger.exception(Level.DEBUG_MIN, this, "getPersonParticipant", e, e.getMessage());
			} catch (ModelCommunicationException mce) {
				traceLogger.exception(Level.DEBUG_MIN, this, "getPersonParticipant", mce, mce.getMessage());
			}
		}
		return person;
	}

	/**
	 * Always replaces participants with a fresh list, so a list given to setParticipants earlier
	 * is dropped unless the caller restores it, as createDirectoryObject does.
	 */
	private void init() throws SDOException {
		String xml = workflow.getProcessDefinition();
		try {
			DocumentBuilderFactory builderFactory =
				DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			definition =	builderFactory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));

		} catch (ParserConfigurationException e) {
			throw new ConfigurationException(e.getMessage(), e);
		} catch (SAXException e) {
			throw new SDOException(e.getMessage(), e);
		}catch (IOException e) {
			throw new SDOException(e.getMessage(), e);
		}


		// When the document has no root element, participants stays null.
		Element root = definition.getDocumentElement();
		if (root != null) {
			participants = new ArrayList();
			// getElementsByTagName also matches nested elements, in document order.
			NodeList activities = root.getElementsByTagName("ACTIVITY");
			for (int i = 0; i < activities.getLength(); i++) {
				Element activity = (Element) activities.item(i);
				String id = activity.getAttribute("ACTIVITYID");
				// getElementsByTagName returns a live list; removing a child shifts later items
				// down, so the index is stepped back after each removal.
				NodeList participantsList = activity.getElementsByTagName("PARTICIPANT");
				// Example: PARTICIPANT elements A (a role that resolves) and B (a person that does
				// not). When j=0, A is removed and j drops to -1 and then rises back to 0. B is
				// now item 0, so it is checked; it is kept, j becomes 1 and equals the length 1,
				// so the loop ends.
				for (int j = 0; j < participantsList.getLength(); j++) {
					Element participantNode =
						(Element) participantsList.item(j);
					String type = participantNode.getAttribute("TYPE");
					String participantId =
						participantNode.getAttribute("PARTICIPANTID");
					// Type R tries a static role first and falls back to a dynamic role; an
					// element matching neither stays in the document.
					if (type.equals("R")) {
						ITIMRole role =
							getRoleParticipant(participantNode);
						if (role != null) {
							participants.add(new ITIMActivityParticipant(id, role, participantId,"false"));
							activity.removeChild(participantNode);
							j--;
						} else {
							ITIMDynamicRole drole =
								getDynamicRoleParticipant(participantNode);
							if (drole != null) {
								participants.add(new ITIMActivityParticipant(id, drole, participantId,"false"));
								activity.removeChild(participantNode);
								j--;
							}
						}
					} else if (type.equals("P")) {
						ITIMPerson person =
							getPersonParticipant(participantNode);
						if (person != null) {
							participants.add(new ITIMActivityParticipant(id, person, participantId,"false"));
							activity.removeChild(participantNode);
							j--;
						}
					}
				}

				// Escalation participants are flagged "true", and for type R only static roles are
				// tried, with no dynamic-role fallback.
				participantsList = activity.getElementsByTagName("ESCALATION_PARTICIPANT");
				for (int j = 0; j < participantsList.getLength(); j++) {
					Element participantNode =
						(Element) participantsList.item(j);
					String type = participantNode.getAttribute("TYPE");
					String participantId =
						participantNode.getAttribute("PARTICIPANTID");
					if (type.equals("R")) {
						ITIMRole role =
							getRoleParticipant(participantNode);
						if (role != null) {
							participants.add(new ITIMActivityParticipant(id, role, participantId,"true"));
							activity.removeChild(participantNode);
							j--;
						}
					} else if (type.equals("P")) {
						ITIMPerson person =
							getPersonParticipant(participantNode);
						if (person != null) {
							participants.add(new ITIMActivityParticipant(id, person, participantId,"true"));
							activity.removeChild(participantNode);
							j--;
						}
					}
				}

			}
		}
	}

	/**
	 * Parses the stored definition on first use; a list set earlier through setParticipants is
	 * returned as is.
	 */
	public List getParticipants() throws SDOException {
		if (participants == null) {
			init();
		}
		return participants;
	}

	/**
	 * Replaces the list wholesale; createDirectoryObject writes these entries into the definition
	 * on the next update.
	 */
	public void setParticipants(List participants) throws SDOException {
		this.participants = participants;
	}

	public ITIMActivityParticipant createParticipants() throws SDOException {
		return new ITIMActivityParticipant();
	}

	/**
	 * Falls back to the workflow's stored name when setName was never called, and gives null when
	 * there is neither.
	 */
	public String getName() throws SDOException {
		return name != null ? name : (workflow != null ? workflow.getName() : null);
	}

	public void setName(String name) throws SDOException {
		this.name = name;
	}

	/**
	 * The first call runs init, which also replaces participants, so set participants after this
	 * call. The returned element is the live document, so edits to it reach the stored XML on
	 * update.
	 */
	public Node getDefinition() throws SDOException {
		Node def = null;
		if (definition == null) {
			init ();
			def = (Node) definition.getDocumentElement();
		} else {
			def = (Node) definition.getDocumentElement();
		}
		return def;
	}

	/**
	 * A null node is ignored. The node's first child, such as the root element of a Document, is
	 * serialized and reparsed into a new document, so later changes to the passed node do not
	 * reach definition. Participant elements inside it are not moved into participants.
	 */
	public void setDefinition(Node NodeDefinition) throws SDOException {
		try {
		    if (NodeDefinition != null) {
			    StringWriter stringwriter = new StringWriter();

				TransformerFactory transformerfactory =
				TransformerFactory.newInstance();
		    	Transformer transformer = transformerfactory.newTransformer();
			    // Serializing and reparsing, instead of adopting the node, detaches the result
			    // from the caller's document.
			    transformer.transform(new DOMSource(NodeDefinition.getFirstChild()), new StreamResult(stringwriter));

			    DocumentBuilderFactory builderFactory =
			    DocumentBuilderFactory.newInstance();
			    // do not resolve external entities or DTDs
			    builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			    builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			    builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			    definition =  builderFactory.newDocumentBuilder().parse(new InputSource(new StringReader(stringwriter.toString())));
			}
		} catch (ParserConfigurationException pce) {
			throw new SDOException(pce.getMessage(), pce);
		} catch (TransformerConfigurationException tce) {
			throw new SDOException(tce.getMessage(), tce);
		} catch (TransformerException te) {
			throw new SDOException(te.getMessage(), te);
		} catch (IOException oie) {
			throw new SDOException(oie.getMessage(), oie);
		} catch (SAXException se) {
			throw new SDOException(se.getMessage(), se);
		}

	}

	/**
	 * Loads lazily from the workflow's service profile name within its tenant. The name
	 * ITIMService is read through ProfileLocator and any other name through ObjectProfileSearch.
	 * An empty name, or a search returning null, leaves the cache null, so the next call tries
	 * again.
	 */
	public ITIMServiceProfile getServiceProfile() throws SDOException {
		if (serviceProfile == null) {
			try {
				String serviceClass = workflow.getServiceProfileName();
				if (serviceClass != null && !serviceClass.equals("")) {
					DistinguishedName tenant = workflow.getTenantDN();
					if (!serviceClass.equals("ITIMService")) {
						ObjectProfileSearch search = new ObjectProfileSearch();
						ObjectProfileEntity entity = search.lookup(tenant,serviceClass);
						if (entity != null ) {
							serviceProfile =
								new ITIMServiceProfile((ServiceProfile) entity.getProfile());
						}
					} else {
						ServiceProfile itimServiceProfile =
							(ServiceProfile) ProfileLocator.getProfileByName(tenant, "ITIMService");
						serviceProfile =
							new ITIMServiceProfile(itimServiceProfile);
					}
				}
			} catch (ModelCommunicationException e) {
				throw new SDOException(e.getMessage(), e);
			} catch (ObjectNotFoundException e) {
				throw new SDOException(e.getMessage(), e);
			}
		}
		return serviceProfile;
	}

	public void setServiceProfile(ITIMServiceProfile profile)
		throws SDOException {
		this.serviceProfile = profile;
	}

	public ITIMServiceProfile createServiceProfile() throws SDOException {
		return new ITIMServiceProfile();
	}

	public CustomProcess workflowObject() {
		return workflow;
	}

	/**
	 * Writes participants back into the definition as PARTICIPANT or ESCALATION_PARTICIPANT
	 * elements under the activity with the same ACTIVITYID, then stores the serialized XML.
	 * Loads the stored definition first when it was not read or set.
	 */
	private void createDirectoryObject() throws SDOException{
		// Reached on the first update after the no-argument constructor.
		if (workflow == null) {
			workflow = new CustomProcess(new AttributeValues());
		}
		// name is only set through setName, so a wrapped workflow whose name was never set keeps
		// its stored name.
		if (name != null) {
			workflow.setName(name);
		}
		// Without a parsed or set definition, the stored XML must exist; init parses it and
		// rebuilds participants.
		if (definition == null) {
			if (workflow.getProcessDefinition() == null) {
				throw new SDOException("The workflow definition is not set.");
			}
			// Keeps a list set through setParticipants, because init overwrites participants.
			List kept = participants;
			init();
			if (kept != null) {
				participants = kept;
			}
		}
		if (serviceProfile != null) {
			workflow.setServiceProfileName(serviceProfile.getName());
		}
		// Records every element added below so the finally block can detach it after
		// serialization.
		List appended = new ArrayList();
		if (participants != null) {
			for (int i=0; i < participants.size(); i++) {
				ITIMActivityParticipant participant =
					(ITIMActivityParticipant) participants.get(i);
				// A person takes precedence: a participant that also holds a role is written only
				// as a person.
				if (participant.getPersonParticipant() != null) {
					ITIMPerson person = participant.getPersonParticipant();
					// One element is appended under every activity whose ACTIVITYID matches, so
					// duplicated IDs each receive a copy.
					NodeList activities = definition.getElementsByTagName("ACTIVITY");
					for (int j=0; j < activities.getLength(); j++) {
						Element activity = (Element) activities.item(j);
						String id = activity.getAttribute("ACTIVITYID");
						if (participant.getActivityID().equals(id)) {
							Element eleParticipant = null;
							// Only the exact string "true" produces an escalation element; null or
							// any other value gives a normal PARTICIPANT.
							if (participant.getTypeEscalation() != null && participant.getTypeEscalation().equals("true")) {
							    eleParticipant = definition.createElement("ESCALATION_PARTICIPANT");
							} else {
								eleParticipant = definition.createElement("PARTICIPANT");
							}
							// A person wrapper without a directory object is written as type SA
							// with no NAME or DESCRIPTION.
							if (person.personObject() != null) {
								eleParticipant.setAttribute("PARTICIPANTID",  participant.getParticipantID());
								eleParticipant.setAttribute("TYPE", "P");
								eleParticipant.setAttribute("NAME", person.personObject().getDistinguishedName().getAsString());
								eleParticipant.setAttribute("DESCRIPTION", person.getName());

							} else {
								eleParticipant.setAttribute("PARTICIPANTID",  participant.getParticipantID());
								eleParticipant.setAttribute("TYPE", "SA");
							}
							activity.appendChild(eleParticipant);
							appended.add(eleParticipant);
						}
					}
				} else if (participant.getRoleParticipant() != null || participant.getDynamicRoleParticipant() != null ) {
					ITIMRole role = participant.getRoleParticipant();
					ITIMDynamicRole drole = participant.getDynamicRoleParticipant();
					NodeList activities = definition.getElementsByTagName("ACTIVITY");
					for (int j=0; j < activities.getLength(); j++) {
						Element activity = (Element) activities.item(j);
						String id = activity.getAttribute("ACTIVITYID");
						if (participant.getActivityID().equals(id)) {
							Element eleParticipant = null;
							if (participant.getTypeEscalation() != null && participant.getTypeEscalation().equals("true")) {
							    eleParticipant = definition.createElement("ESCALATION_PARTICIPANT");
							} else {
								eleParticipant = definition.createElement("PARTICIPANT");
							}
							// A static role is preferred over a dynamic role, and both are written
							// as type R; when neither has a directory object, the element gets
							// type SA.
							if (role != null && role.roleObject() != null) {
								eleParticipant.setAttribute("PARTICIPANTID",  participant.getParticipantID());
								eleParticipant.setAttribute("TYPE", "R");
								eleParticipant.setAttribute("NAME", role.roleObject().getDistinguishedName().getAsString());
								eleParticipant.setAttribute("DESCRIPTION", role.getName());
							} else if (drole != null && drole.roleObject() != null) {
								eleParticipant.setAttribute("PARTICIPANTID",  participant.getParticipantID());
								eleParticipant.setAttribute("TYPE", "R");
								eleParticipant.setAttribute("NAME", drole.roleObject().getDistinguishedName().getAsString());
								eleParticipant.setAttribute("DESCRIPTION", drole.getName());
							} else {
								eleParticipant.setAttribute("PARTICIPANTID",  participant.getParticipantID());
								eleParticipant.setAttribute("TYPE", "SA");
							}
							activity.appendChild(eleParticipant);
							appended.add(eleParticipant);
						}
					}

				}
			}

		}
		// Serializes the whole document, including the unresolved participant elements that init
		// left in place.
		StringWriter stringwriter = new StringWriter();
		try {
			TransformerFactory transformerfactory =	TransformerFactory.newInstance();
			Transformer transformer = transformerfactory.newTransformer();
			transformer.transform(new DOMSource(definition), new StreamResult(stringwriter));
		} catch (TransformerConfigurationException tce) {
			traceLogger.exception(Level.DEBUG_MIN, this, "createDirectoryObject", tce, tce.getMessage());
			throw new SDOException(tce.getMessage(), tce);
		} catch (TransformerException te) {
			traceLogger.exception(Level.DEBUG_MIN, this, "createDirectoryObject", te, te.getMessage());
			throw new SDOException(te.getMessage(), te);
		} finally {
			// the participants list keeps these, so the elements added above leave the DOM again
			for (int k = 0; k < appended.size(); k++) {
				Node added = (Node) appended.get(k);
				added.getParentNode().removeChild(added);
			}
		}
		// Only changes the in-memory workflow; update persists it afterwards.
		workflow.setProcessDefinition(stringwriter.toString());
	}


	/**
	 * Rebuilds the workflow first, so the definition and participants are written on every call,
	 * whether creating or modifying.
	 */
	public void update(Object logicalContext) throws SDOException {

		try {
			createDirectoryObject();
			if (isNew) {
				CustomProcessFactory factory = new CustomProcessFactory();
				// On a create, the context must be an OrganizationalContainer; any other object
				// fails the cast.
				OrganizationalContainer org = (OrganizationalContainer) logicalContext;
				OrganizationalContainerEntity entity = new OrganizationalContainerEntity(org);
				CustomProcessEntity process = null;
				// The type workflowDefinition creates the process directly under the container;
				// any other type value creates it under the container's first logical name
				// context.
				if (getType().equalsIgnoreCase("workflowDefinition")) {
					process = factory.create(entity, workflow);
				} else {
					process = factory.create(entity.getLogicalNameContext().first(), workflow);
				}
				// Replaces the workflow with the created directory object and clears isNew, so the
				// next update modifies that entry.
				workflow = (CustomProcess) process.getDirectoryObject();
				attributes = workflow.getAttributes();
				isNew = false;
			} else {
				CustomProcessEntity entity = new CustomProcessEntity(workflow);
				entity.update();
				attributes = workflow.getAttributes();
			}
		} catch (ModelCreationException mce) {
			traceLogger.exception(Level.DEBUG_MIN, this, "update", mce, mce.getMessage());
			throw new SDOException(mce.getMessage(), mce);
		} catch (ModelCommunicationException mce) {
			traceLogger.exception(Level.DEBUG_MIN, this, "update", mce, mce.getMessage());
			throw new SDOException(mce.getMessage(), mce);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "update", e, e.getMessage());
			throw new SDOException(e.getMessage(), e);
		}
	}

	/**
	 * Obtains the trace logger for this class name, caching the resolved Class in
	 * itimWorkflowDefinitionClass, which is still null when this initializer runs.
	 */
	private static PDLogger traceLogger = JLogUtil.getTraceLogger((ITIMWorkflowDefinition.itimWorkflowDefinitionClass == null)?
		(ITIMWorkflowDefinition.itimWorkflowDefinitionClass = classForName("com.ibm.itim.sdo.store.itim.model.ITIMWorkflowDefinition")):
			ITIMWorkflowDefinition.itimWorkflowDefinitionClass);

	static Class itimWorkflowDefinitionClass;

	/**
	 * Turns a ClassNotFoundException into a NoClassDefFoundError, so a failure surfaces during
	 * class initialization.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
