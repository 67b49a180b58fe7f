package com.ibm.itim.systemConfig.wf45to451;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Definition of a manual RFI activity within a workflow.
 */
public class ActivityDefinitionManualRFI extends ActivityDefinitionManual
{
    public static final String TYPE = "RFI";
    public static final String RFIFIELD = "RFIFIELD";
    public static final String FIELDNAME = "FIELDNAME";

    /**
     * Field names are kept in document order and duplicates are kept; a RFIFIELD without FIELDNAME
     * adds whatever getAttrString returns for a missing attribute.
     */
    private Collection rfiFieldNames = new ArrayList(256);
    
    /**
     * Constructs an instance of an RFI activity definition.
     */
    protected ActivityDefinitionManualRFI(String id,
                                          String name,
                                          String description,
                                          String process,
                                          String type,
                                          Participant participant,
                                          Participant escalationParticipant)
    {
        super(id, name, description, process, type, participant, escalationParticipant);
    }

    /**
     * Construct a new manual activity definition from a node in
     * an XML document.
     *
     * @param node - the DOM node.
     * @param impl - the DOM implementation node.
     */
    public ActivityDefinitionManualRFI(Node node, Node impl)
    {
        super(node, impl);
        int i;
        NodeList children = impl.getChildNodes();
        
        for (i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            String childName = child.getNodeName();
            
            // The RFI child shares its name with TYPE, so the constant serves both as the activity
            // type and as the element name.
            if (childName.equals(TYPE)) 
            {
                NodeList rfiChildren = child.getChildNodes();
                int j;
                
                for (j = 0; j < rfiChildren.getLength(); j++)
                {
                    Node rfiChild = rfiChildren.item(j);
                    String rfiChildName = rfiChild.getNodeName();
                    
                    if (rfiChildName.equals(RFIFIELD))
                    {
                        NamedNodeMap attrs = rfiChild.getAttributes();
                        
                        this.rfiFieldNames.add(DOMHelper.getAttrString(attrs.getNamedItem(FIELDNAME)));
                    }
                }
            }
        }
    }
    
    /**
     * Get the implementation element from a document and add the RFI fields to it
     *
     * @param doc - the XML DOM document.
     * @return the implementation DOM element.
     */
    protected org.w3c.dom.Element getImplElement(Document doc)
    {
        Element implType = super.getImplElement(doc);
        // Relies on the parent returning IMPLEMENTATION_TYPE whose first child is the MANUAL
        // element.
        Element impl = (Element)implType.getFirstChild();
        Element rfi = doc.createElement(TYPE);
        
        for (Iterator iterator = this.rfiFieldNames.iterator(); iterator.hasNext();)
        {
            Element rfiField = doc.createElement(RFIFIELD);
            
            DOMHelper.setAttrString(rfiField, FIELDNAME, (String)iterator.next());
            rfi.appendChild(rfiField);
        }
        // The RFI element is appended even when there are no fields, so an empty list still gives
        // an empty RFI element.
        impl.appendChild(rfi);

        return implType;
    }
}
