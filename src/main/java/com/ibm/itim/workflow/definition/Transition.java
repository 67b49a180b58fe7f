package com.ibm.itim.workflow.definition;

import com.ibm.itim.util.GUIDGenerator;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The class represents a Transition between two Activities in a Workflow.
 * The direction of this transition is from the From Activity to the To Activity.
 * A Condition Expression must be evaluated according to transition types to
 * decide the next Activity in a Workflow.
 */
public class Transition
    implements Serializable
{
    private String id;
    private String name;
    private String description;
    private String fromActivity;
    private String toActivity;
    private String condition;
    /**
     * Holds one of the three TRAN_TYPE constants after parsing. It stays null after create() until
     * it is set.
     */
    private String transitionType;
    public static final String TRAN_TYPE_REGULAR = "REGULAR";
    public static final String TRAN_TYPE_LOOP_BEGIN = "LOOP_BEGIN";
    public static final String TRAN_TYPE_LOOP_END = "LOOP_END";
    /**
     * Keep this value fixed so that previously serialized transitions still deserialize.
     */
    private static final long serialVersionUID = 4199924238132838292L;

    /**
     * Create a transition in a process definition database format from a transition node
     *
     * @param root root of a transition node
     * @return transition
     */
    static Transition parse(Node root)
    {
        return new Transition(root);
    }

    /**
     * Create an empty instance for wizard entry.
     */
    public static Transition create()
    {
        // Only the id is filled, as "id" followed by a GUID. createElement needs transitionType
        // set before it is called.
        return new Transition("id"+GUIDGenerator.gInstance().guidString(), null, null, null, null, null, null );

    }

    /**
     * Create a defined instance for wizard entry.
     */
    public static Transition create(String id, String name, String description, String from, String to, String condition, String type )
    {
        return new Transition(id, name, description, from, to, condition, type );

    }

    /**
     * Constructor for Transition, including type.
     * @param id String
     * @param name String
     * @param description String
     * @param from String 
     * @param to String
     * @param condition String
     * @param type String
     */
    private Transition(String id, String name, String description, String from, String to, String condition, String type )
    {
        this.id = id;
        this.name = name;
        this.description = description;
        this.fromActivity = from;
        this.toActivity = to;
        this.condition = condition;
        this.transitionType = type;
    }

    private Transition(Node root)
    {
        NamedNodeMap entries = root.getAttributes();

        // The transition ID is really a GUIdentifierString.
        id = DOMHelper.getAttrString( entries.getNamedItem( "TRANSITIONID" ) );

        name = DOMHelper.getAttrString( entries.getNamedItem( "NAME" ) );

        description = DOMHelper.getAttrString( entries.getNamedItem ( "DESCRIPTION" ) );

        NodeList tnodes = root.getChildNodes(); 
        for ( int t = 0; t < tnodes.getLength(); t++ )
        {
            Node tchild = tnodes.item(t);
            String tranTag = tchild.getNodeName();
            // Every recognised kind element overwrites the fields, so if several are present the
            // last one wins.
            if ( tranTag.equals( "TRANSITION_KIND" ) )
            {
                NodeList ttypenodes = tchild.getChildNodes();
                for ( int y = 0;  y < ttypenodes.getLength(); y++ )
                {
                    Node ttypechild = ttypenodes.item( y );
                    String transTypeTag = ttypechild.getNodeName();
                    if (transTypeTag.equals(TRAN_TYPE_REGULAR))
                    {
                        // entries is reused for the kind element's attributes; the TRANSITION
                        // attributes have already been read.
                        entries = ttypechild.getAttributes();
                        transitionType = TRAN_TYPE_REGULAR;
                        fromActivity = DOMHelper.getAttrString( entries.getNamedItem( "FROM" ) );
                        toActivity = DOMHelper.getAttrString( entries.getNamedItem( "TO" ) );
                        condition = DOMHelper.getAttrString( entries.getNamedItem( "CONDITION" ) );
                        // The CONDITION attribute takes precedence. A nested SCRIPT is read only
                        // when the attribute is absent or empty, and the result may still be null.
                        if (condition == null || condition.length() == 0) 
                        {
                            condition = ProcessDefinitionParser.parseScript(ttypechild);
                        }
                    }
                    else if (transTypeTag.equals(TRAN_TYPE_LOOP_BEGIN))
                    {
                        entries = ttypechild.getAttributes();
                        transitionType = TRAN_TYPE_LOOP_BEGIN;
                        fromActivity = DOMHelper.getAttrString( entries.getNamedItem( "FROM_LOOP" ) );
                        toActivity = DOMHelper.getAttrString( entries.getNamedItem( "TO_LOOP" ) );
                        // Loop transitions carry no condition, so any value from an earlier kind
                        // element is cleared.
                        condition = null;
                    }
                    else if (transTypeTag.equals(TRAN_TYPE_LOOP_END))
                    {
                        entries = ttypechild.getAttributes();
                        transitionType = TRAN_TYPE_LOOP_END;
                        fromActivity = DOMHelper.getAttrString( entries.getNamedItem( "FROM_LOOP" ) );
                        toActivity = DOMHelper.getAttrString( entries.getNamedItem( "TO_LOOP" ) );
                        condition = null;
                    }
                }
            }
        }
    }

    /**
     * The condition is always written as a SCRIPT child, never as a CONDITION attribute. A
     * condition of "" writes no SCRIPT, so it parses back as null.
     */
    Element createElement(Document doc) {
        Element transition = doc.createElement("TRANSITION");
        DOMHelper.setAttrString(transition, "TRANSITIONID", id);
        DOMHelper.setAttrString(transition, "NAME", name);
        DOMHelper.setAttrString(transition, "DESCRIPTION", description);
        
        Element kind = doc.createElement("TRANSITION_KIND");
        // The type string is used directly as the tag name. An unrecognised type produces an
        // element with that name and no attributes.
        Element impl = doc.createElement(transitionType);
        if (transitionType.equals(TRAN_TYPE_REGULAR) ) {
            DOMHelper.setAttrString(impl, "FROM", fromActivity);
            DOMHelper.setAttrString(impl, "TO", toActivity);
            
            Element script = ProcessDefinitionParser.createScriptElement(doc, condition);
            if ( script != null)
                impl.appendChild(script);
        }
        else if ( transitionType.equals(TRAN_TYPE_LOOP_BEGIN) ) {
            DOMHelper.setAttrString(impl, "FROM_LOOP", fromActivity);
            DOMHelper.setAttrString(impl, "TO_LOOP", toActivity);
        }
        else if ( transitionType.equals(TRAN_TYPE_LOOP_END) ) {
            DOMHelper.setAttrString(impl, "FROM_LOOP", fromActivity);
            DOMHelper.setAttrString(impl, "TO_LOOP", toActivity);
        }
        kind.appendChild(impl);
        transition.appendChild(kind);
        return transition;
    }

    /**
     * Gets the fromActivity object
     * @return String
     */
    public String getFromActivity()
    {
        return this.fromActivity;
    }

    /**
     * Gets the toActivity object
     * @return String
     */
    public String getToActivity()
    {
        return this.toActivity;
    }

    /**
     * Gets the condition object
     * @return String
     */
    public String getCondition()
    {
        return this.condition;
    }

    /**
     * Not yet implemented; always returns true.
     * @return boolean
     */
    public boolean isUnconditional()
    {
        //TODO: Need to be implemented.
        return true;
    }

    /**
     * Not yet implemented; always returns true.
     * @return boolean
     */
    public boolean isOtherwiseTranstion()
    {
        //TODO: Need to be implemented.
        return true;
    }

    /**
     * Gets the name object
     * @return String
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * Sets the name object
     * @param aName  String to be set.
     */
    public void setName(String aName)
    {
        this.name = aName;
    }

    /**
     * Gets the description object
     * @return String
     */
    public String getDescription()
    {
        return this.description;
    }

    /**
     * Sets the description object
     * @param aDescription String to be set.
     */
    public void setDescription(String aDescription)
    {
        this.description = aDescription;
    }

    /**
     * Sets the fromActivity object
     * @param aFromActivity  String to be set.
     */
    public void setFromActivity(String aFromActivity)
    {
        this.fromActivity = aFromActivity;
    }

    /**
     * Sets the toActivity object
     * @param aToActivity  String to be set.
     */
    public void setToActivity(String aToActivity)
    {
        this.toActivity = aToActivity;
    }

    /**
     * Sets the condition object
     * @param aCondition  String to be set.
     */
    public void setCondition(String aCondition)
    {
        this.condition = aCondition;
    }

    /**
     * Gets the id object
     * @return String
     */
    public String getID()
    {
        return id;
    }

    /**
     * Gets the transition type.
     */
    public String getTransitionType()
    {
        return transitionType;
    }

    /**
     * Sets the id object
     * @param aID  String to be set.
     */
    protected void setID(String aID)
    {
        // Protected so that only this package and subclasses can reassign the identifier.
        this.id = aID;
    }

    /**
     * Sets the transition type.
     */
    public void setTransitionType(String aTransitionType)
    {
        this.transitionType = aTransitionType;
    }
}
