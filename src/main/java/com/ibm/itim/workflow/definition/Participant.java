package com.ibm.itim.workflow.definition;

import com.ibm.itim.util.GUIDGenerator;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 *  This class represents the logical definition of what can execute an activity - a role,
 *  a user, or a custom-defined resource.
 */
public class Participant implements Serializable
{    
    // The participant performed by a role.
    public final static String TYPE_ROLE = "R";
    // The participant performed by a program.
    public final static String TYPE_SYSTEM = "WS";
    // The participant perfomed by the person who needs to submit
    // the request. This is only used to distinguish who is the actual
    // participant, conceptually, there's no difference between TYPE_PERSON/
    // TYPE_REQUESTEE/TYPE_HUMAN.
    public final static String TYPE_REQUESTOR = "RR";
    // The participant in addition to conceptually denoting a person, can
    // isolate the persons that can be specified. This is only used to distinguish
    // who is the actual participant.
    public final static String TYPE_REQUESTEE = "RE";
    // The participant which conceptually denotes a sponsor, which isolates the
    // persons that can be specified.
    public final static String TYPE_SPONSOR = "SP";
    // The participant performed by a person.
    public final static String TYPE_PERSON = "P";
    // The participant which conceptually denotes the supervisor of the person who
    // submitted the request that created the workitem. This isolates the
    // persons that can be specified.
    public final static String TYPE_SUPERVISOR = "SU";
    // The participant which conceptually denotes the role of the person who is indicated
    // as the system administrator
    public final static String TYPE_SYSADMIN = "SA";
    // The participant which conceptually denotes the administrator for the service
    // associated with the request being processed.
    public final static String TYPE_DOMAINADMIN = "DA";
    // The participant which conceptually denotes the group of an owner is associated with.
    public final static String TYPE_SERVICE_OWNER = "SO";
    // The participant performed by a user.
    public final static String TYPE_HUMAN = "U";
	// The participant which is based on Custom Participant.
	public final static String TYPE_CUSTOM = "CM";
	
    // tag name of a regular participant
    public final static String PARTICIPANT = "PARTICIPANT";
    // tag name of an escalation participant
    public final static String ESCALATION_PARTICIPANT = "ESCALATION_PARTICIPANT";
    // identifies the resource 
    private String id = null;
    // name of the resource
    private String name = null;
    // description of the resource
    private String description = null;
    // entity type: PERSON / ROLE / SYSTEM
    private String type = null;
    // The name of the Client Plugin whereby the Custom Participant
    // should be evaluated.
    private String implementation = null;
    // indicate it's a PARTICIPANT or an ESCALATION_PARTICIPANT
    private String tagName = null;

    /**
     * Fixed so that serialized instances stay readable while the field set is unchanged. Adding or
     * retyping a field needs a deliberate decision on this value.
     */
    private static final long serialVersionUID = -5354567588492349173L;

    
    /**
     * Parses out the DOM node and creates a new Participant object.
     *
     * @param participantNode the DOM node containing Participant information.
     * @return the new Participant object.
     */
    static Participant
    parse(Node participantNode)
    {
        return new Participant(participantNode);
    }
    
    
    /**
	 * Create a new Participant with the given id, name, description, and type.
	 *
	 * @param id the ID.
	 * @param name the name.
	 * @param description the description.
	 * @param type the type (PERSON/ROLE/SYSTEM)
	 * @param escalation true to create ESCALATION_PARTICIPANT, false for PARTICIPANT.
	 * @return the new Partcipant object.
	 */
	public static Participant 
	create(String id, String name, String description, 
        String type, boolean escalation)
    {   
        // This overload passes a null implementation. As a result it cannot build a TYPE_CUSTOM
        // participant, because the implementation check in the full overload throws.
        return create(id, name, description, null, type, escalation);
    }    
        
    /**
	 * Create a new Participant with the given id, name, description and type, implementation.
	 *
	 * @param id the ID.
	 * @param name the name.
	 * @param description the description.
	 * @param implementation the implementation.
	 * @param type the type (PERSON/ROLE/SYSTEM/CUSTOM)
	 * @param escalation true to create ESCALATION_PARTICIPANT, false for PARTICIPANT.
	 * @return the new Partcipant object.
	 */
    public static Participant 
    create(String id, String name, String description, String implementation, 
        String type, boolean escalation)
    {
        // Generate the unique ID if it's null
        if (id == null)
        {
            // The generated ID is "ID" followed by a GUID string. The prefix keeps the value from
            // starting with a digit taken from the GUID.
            StringBuffer sb = new StringBuffer();
            sb.append("ID").append(GUIDGenerator.gInstance().guidString());
            id = sb.toString();
        }

        // Type is a mandatory field
        if (type == null)
        {
            // Type is checked before the name and implementation rules, because those rules call
            // type.equals and would otherwise throw a NullPointerException.
            throw new IllegalArgumentException("The type of participant "+
                    "can NOT be null");
        }

        // Name is a mandatory field for PERSON/ROLE participants
        if ((type.equals(TYPE_PERSON) || type.equals(TYPE_ROLE)) 
            && name == null)
        {
            // Only PERSON and ROLE need a name. System, requestor, supervisor and other typed
            // participants may have a null name.
            throw new IllegalArgumentException("The name of HUMAN/ROLE "+
                    "participant can NOT be null");
        }
	
		// Implementation must have a value for custom definition
		if (type.equals(TYPE_CUSTOM) && 
			((implementation == null) || (implementation.length() == 0)))
		{
			// A custom participant needs a non-empty implementation, since it names the plugin
			// that evaluates the participant. An empty string is rejected the same as null.
			throw new IllegalArgumentException("The implementation of "+
				"custom defined participant can NOT be null");
		}
		
        // The escalation flag only chooses the tag name. All other fields are the same for both
        // kinds of participant.
        return new Participant((escalation) ? ESCALATION_PARTICIPANT : PARTICIPANT,
            id, name, description, type, implementation);
    }
    
    
    /**
     * Creates a new Participant object.
     *
     * @param tagName the tag name.
     * @param id the ID.
     * @param name the name.
     * @param description the description.
     * @param type the type.
	 * @param implementation the implementation.
     */
    private 
    Participant(String tagName, String id, String name, String description, 
		String type, String implementation)
    {
        super();
        this.tagName = tagName;
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
		this.implementation = implementation;
    }


    /**
     * Creates a new participant.
     *
     * @param participantNode the DOM node containing participant information.
     */
    private 
    Participant(Node participantNode)
    {
    	// parse out the necessary attributes
        NamedNodeMap attributes = participantNode.getAttributes();
        // The node name is kept as the tag, so a parsed ESCALATION_PARTICIPANT stays one when
        // written back.
        tagName = participantNode.getNodeName();
        this.id = DOMHelper.getAttrString(
            attributes.getNamedItem("PARTICIPANTID"));
        this.name = DOMHelper.getAttrString(
            attributes.getNamedItem("NAME"));
        this.description = DOMHelper.getAttrString(
            attributes.getNamedItem("DESCRIPTION"));
        this.type = DOMHelper.getAttrString(
            attributes.getNamedItem("TYPE"));
        // The implementation comes from a script child element rather than an attribute.
        // createElement writes it back through the matching createScriptElement.
        this.implementation = ProcessDefinitionParser.parseScript(
            participantNode);
    }
    
    
    /**
     * Creates the DOM representation.
     *
     * @param document the document context.
     * @return the DOM element.
     */
    Element createElement(Document document)
    {
        // create the participant element
        Element participantElement = document.createElement(
            this.tagName);
        
        // set attributes
        DOMHelper.setAttrString(participantElement, "PARTICIPANTID", 
            this.id);
        // The attribute names here must match those read in the node constructor so a
        // parse-then-write round trip keeps every field.
        DOMHelper.setAttrString(participantElement, "NAME", 
            this.name);
        DOMHelper.setAttrString(participantElement, "DESCRIPTION", 
            this.description);
        DOMHelper.setAttrString(participantElement, "TYPE", 
            this.type);
		
		// A null return means no script element is added, so participants without an
		// implementation produce no child element.
		Element scriptElement = ProcessDefinitionParser.createScriptElement(document, 
						this.implementation);
		if (scriptElement != null)
		{
			participantElement.appendChild(scriptElement);
		}
        
        return participantElement;
    }
    
    
    /**
     * Gets the ID. The participant ID is the unique identifier.
     * 
     * @return the participant ID.
     */
    public String
    getID()
    {
        return this.id;
    }
    
    
    /**
     * Set the participant ID.
     *
     * @param id - The id to set.
     */
    protected void
    setID(String id)
    {
        this.id = id;
    }

    /**
     * Gets the name.
     * 
     * @return the name.
     */
    public String
    getName()
    {
        return this.name;
    }

    
    /**
     * Sets the name.
     *
     * @param name the name.
     */
    public void
    setName(String name)
    {
        this.name = name;
    }

        
    /**
     * Gets the description.
     *
     * @return the description.
     */
    public String
    getDescription()
    {
        return this.description;
    }

    
    /**
     * Sets the description.
     *
     * @param description the description.
     */
    public void
    setDescription(String description)
    {
        this.description = description;
    }

        
    /**
     * Gets the type.
     *
     * @return the type.
     */
    public String
    getType()
    {
        return this.type;
    }
    

    /**
     * Sets the type.
     *
     * @param type the type.
     */
    public void
    setType(String type)
    {
        this.type = type;
    }
	
	/**
	 * Gets the implementation.
	 *
	 * @return the implementation.
	 */
	public String
	getImplementation()
	{
		return this.implementation;
	}


	/**
	 * Sets the implementation.
	 *
	 * @param impl the implementation.
	 */
	public void
	setImplementation(String impl)
	{
		this.implementation = impl;
	}

    
    /**
     * Returns the object information.
     *
     * @return the string containing object information.
     */
    public String
    toString()
    {
        // The output leaves out the id and the implementation. Two participants can therefore
        // print the same while being different objects.
        StringBuffer sb = new StringBuffer(this.getClass().getName());
        sb.append("[name:").append(getName()).append("]");
        sb.append("[type:").append(getType()).append("]");
        sb.append("[description:").append(getDescription()).append("]");
        return sb.toString();
    }
}
