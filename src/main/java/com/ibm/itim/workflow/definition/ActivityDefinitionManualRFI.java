/*
 * Adds a request for information to a manual activity: a request text, a use-notification flag,
 * and an ordered list of field names. These are kept in an RFI element under MANUAL, with one
 * RFIFIELD child for each name. The XML constructor lets the parent parse the notification first
 * and then reads the RFI element. getImplElement writes the same structure back after
 * NOTIFICATION. For definitions below schema 1.0, the cue, the request text and the flag are reset
 * after parsing, while the field names stay as read.
 */
package com.ibm.itim.workflow.definition;

import com.ibm.log.Level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActivityDefinitionManualRFI extends ActivityDefinitionManual
{
    public static final String TYPE = "RFI";
	public static final String RFIFIELD = "RFIFIELD";
	public static final String FIELDNAME = "FIELDNAME";
	public static final String INFO_REQUEST = "INFO_REQUEST";
	public static final String USE_NOTIFICATION = "USE_NOTIFICATION";

	/**
	 * Kept in document order, including any duplicates; the list starts empty for activities made
	 * by create.
	 */
	private Collection rfiFieldNames = new ArrayList(256);
	public String infoRequest = "$informationRequestText";
	public boolean useNotification = false;

    public static ActivityDefinitionManualRFI create(String name, ProcessDefinition pd, String desc)
    {
        ActivityDefinitionManualRFI manualActivity = new ActivityDefinitionManualRFI(pd, null, name ,desc, "SYNC", TYPE, null, null);
        return manualActivity;
    }


    protected ActivityDefinitionManualRFI(ProcessDefinition pd, String id, String name, String description, String process, String type, Participant participant, Participant escalationParticipant)
    {
        super(pd, id, name, description, process, type, participant, escalationParticipant);
    }

    /**
     * Without an RFI child nothing below runs, so the field list stays empty and this class's
     * pre-1.0 defaults are skipped.
     */
    public ActivityDefinitionManualRFI(Node node, Node impl, ProcessDefinition processDef) throws InvalidDefinitionFormat
    {
        super(node, impl, processDef);

        Node RFINode = getRFINode(impl);

        if (RFINode != null && (RFINode.getNodeName()).equals(TYPE) ) {

        	NamedNodeMap RFIAttrs = RFINode.getAttributes();

        	String value = DOMHelper.getAttrString(RFIAttrs.getNamedItem(INFO_REQUEST));
        	setInfoRequest(value);

        	boolean setting = DOMHelper.getAttrBoolean(RFIAttrs.getNamedItem(USE_NOTIFICATION));
        	setUseNotification(setting);

		    NodeList rfiChildren = RFINode.getChildNodes();

	   		// Each RFIFIELD child appends its FIELDNAME value, so the list grows by one for each
	   		// such element; other children are ignored.
	   		for ( int j=0; j<rfiChildren.getLength(); j++){
		   		Node rfiChild = rfiChildren.item( j );

	   			if (rfiChild.getNodeName().equals(RFIFIELD)) {

					NamedNodeMap attrs = rfiChild.getAttributes();

					rfiFieldNames.add(DOMHelper.getAttrString(attrs.getNamedItem(FIELDNAME)));
	   			}
	   		}

    		setDefaultValuesForPreITIM46();
	    }

    }

    /**
     * Applies only when the original schema version is below 1.0: sets the cue to
     * "$reviewInformation" and the request to "$informationRequestText", and turns notification
     * off.
     */
    protected void setDefaultValuesForPreITIM46(){

        ProcessDefinition pd = getProcessDef();
        if (traceLogger.isLoggable(Level.DEBUG_MAX))
        	traceLogger.text(Level.DEBUG_MAX, this, "setDefaultValuesForPreITIM46()", "schemaVersion = " + pd.schemaVersion);

        if (pd.originalSchemaVersion < 1.0) {
        	traceLogger.text(Level.DEBUG_MAX, this, "setDefaultValuesForPreITIM46()", "Setting default values for an ITIM 4.5 workflow.");
            String temp = "";

    		temp = "$reviewInformation";
    		setCue(temp);

    		temp = "";
    		temp = "$informationRequestText";
    		setInfoRequest(temp);

    		boolean tempSetting = false;
    		setUseNotification(tempSetting);

        }

    }

    /**
     * Relies on MANUAL being the first child of the element the parent returns. One RFIFIELD is
     * written for each name, in collection order; for example, the names uid and mail give two
     * RFIFIELD elements in that order.
     */
    protected Element getImplElement(Document doc )
    {
        Element implType = super.getImplElement(doc);
        Element impl = (Element)implType.getFirstChild();

        Element rfi = doc.createElement(TYPE);

        DOMHelper.setAttrString(rfi, INFO_REQUEST, getInfoRequest());
        DOMHelper.setAttrString(rfi, USE_NOTIFICATION, new Boolean(useNotification).toString());

        Iterator i = rfiFieldNames.iterator();

		while ( i.hasNext() ) {
			Element rfiField = doc.createElement(RFIFIELD);
			DOMHelper.setAttrString(rfiField, FIELDNAME, (String) i.next());
			rfi.appendChild(rfiField);
		}

		impl.appendChild( rfi );
		return implType;
    }

	/**
	 * Returns the stored collection itself, so changes made through it alter what getImplElement
	 * writes.
	 */
	public Collection getRFIFieldNames() {
		return rfiFieldNames;
	}

	/**
	 * Stores the given collection without copying it; null is replaced by a new empty list, so
	 * getImplElement always has a collection to iterate.
	 */
	public void setRFIFieldNames(Collection rfiFieldNames) {
		if ( rfiFieldNames == null )
			rfiFieldNames = new ArrayList();
		this.rfiFieldNames = rfiFieldNames;
	}

    /**
     * Returns the first direct child of impl named RFI, matched case-sensitively, or null when
     * there is none.
     */
    public Node getRFINode(Node impl) throws InvalidDefinitionFormat {

        NodeList nodes = impl.getChildNodes();
        Node currNode = null;

        for (int i=0; i<nodes.getLength(); i++){

            currNode = nodes.item(i);

            if (currNode.getNodeName().equals(TYPE)) {
                return currNode;
            }
        }
        return null;

    }

	public String getInfoRequest() {
		return infoRequest;
	}


	public boolean isUseNotification() {
		return useNotification;
	}


	public void setInfoRequest(String infoRequest) {
		this.infoRequest = infoRequest;
	}


	public void setUseNotification(boolean useNotification) {
		this.useNotification = useNotification;
	}
}
