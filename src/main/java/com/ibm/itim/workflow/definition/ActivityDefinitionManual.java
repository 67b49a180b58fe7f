/*
 * Holds the settings of a manual workflow activity: a cue text, a deferral limit, and a
 * notification made of a subject, a plain-text message, an HTML message, a group-email flag and a
 * topic. The XML constructor reads these from a MANUAL element and its NOTIFICATION child. For
 * definitions whose original schema version is below 1.0, it then overwrites the notification
 * settings and the deferral limit with fixed defaults. getImplElement writes the fields back as
 * IMPLEMENTATION_TYPE > MANUAL > NOTIFICATION using the same element and attribute names.
 * Subclasses extend both directions: they read their own child of MANUAL after this constructor
 * returns, and they append that child to the MANUAL element built here.
 */
package com.ibm.itim.workflow.definition;

import com.ibm.log.Level;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class ActivityDefinitionManual extends ActivityDefinition
{
	// Hierarchy of XML elements.
	// IMPLEMENTATION_TYPE > MANUAL > NOTIFICATION > SUBJECT
	//                                               MESSAGE

	public final static String IMPLEMENTATION		= "MANUAL";

	// MANUAL Element attributes;
	// DEFERRAL_LIMIT, CUE_TEXT

	public final static String USE_DEFAULT_TEMPLATE	= "USE_DEFAULT_TEMPLATE";

    // NOTIFICATION Element
	public final static String SUBJECT 				= "SUBJECT";
	/**
	 * Matched with equals when parsing, so the element name must be upper case exactly; only the
	 * MANUAL implementation element itself is matched ignoring case.
	 */
	public final static String NOTIFICATION 		= "NOTIFICATION";
	public final static String MESSAGE 				= "MESSAGE";

    // MESSAGE Element Attribute;
	// MIME_TYPE
    public final static String MIME_TYPE    		= "MIME_TYPE";

    // NOTIFICATION Element attribute;
    // GRP_EMAIL, GRP_EMAIL_TOPIC
    public final static String GRP_EMAIL 			= "GRP_EMAIL";
    public final static String GRP_EMAIL_TOPIC  	= "GRP_EMAIL_TOPIC";

    // MANUAL Element attribute;
	public final static String CUE_TEXT 			= "CUE_TEXT";

	/**
	 * Private, unlike the other attribute names, so subclasses and callers reach the deferral
	 * limit only through its getter and setter.
	 */
	private static final String DEFERRAL_LIMIT 		= "DEFERRAL_LIMIT";

	/**
	 * These initial values stay in place for an activity built with the protected constructor. The
	 * XML constructor always sets the cue and the deferral limit from attributes, and sets the
	 * notification fields only when a NOTIFICATION child exists.
	 */
	public String cue = "";


	public boolean useDefaultTemplate = true;
	public String subject = "";
	public String messageText = "";
	public String messageHTML = "";
	public boolean grpEmail = true;
	public String grpEmailTopic = "";
	/**
	 * 95 is also the value restored for definitions with an original schema version below 1.0.
	 */
	public int deferralLimit = 95;


	/**
	 * Builds an activity without XML, so every manual field keeps its declared initial value until
	 * a setter changes it.
	 */
	protected ActivityDefinitionManual(ProcessDefinition pd, String id, String name, String description, String process, String type, Participant participant, Participant escalationParticipant)
	{
		super(pd, id, name, description, null, null, type, process, null, participant, escalationParticipant);
	}


    /**
     * Parses a manual activity. node goes to the superclass for the common activity data, and impl
     * must be the MANUAL element; InvalidDefinitionFormat is thrown when it is not.
     */
    public ActivityDefinitionManual(Node node, Node impl, ProcessDefinition processDef)  throws InvalidDefinitionFormat {

        super(node, processDef);

        //Handle the implementation Element
        String implName = impl.getNodeName();

		// Compared ignoring case, so an element named manual is accepted as well.
		if (!implName.equalsIgnoreCase(IMPLEMENTATION)) {
		    traceLogger.text(Level.DEBUG_MAX, this, "ActivityDefinitionManual(Node ...)", "implName was not MANUAL!");
			throw new InvalidDefinitionFormat("com.ibm.itim.workflow.definition.invalidManualActivityType", null);
		}

		String value = null;
		boolean setting = false;

		// Common Manual Attributes
		NamedNodeMap manualAttrs = impl.getAttributes();

		value = DOMHelper.getAttrString(manualAttrs.getNamedItem(CUE_TEXT));
        setCue(value);

		int limit = DOMHelper.getAttrInt(manualAttrs.getNamedItem(DEFERRAL_LIMIT));
        setDeferralLimit(limit);

		NodeList manualChildren = impl.getChildNodes();

		// Each NOTIFICATION child is processed in document order, so when several are present the
		// last one's values win. Other children, such as text nodes or a subclass element like
		// APPROVAL, are skipped here.
		for ( int i = 0; i < manualChildren.getLength(); i++) {

			Node manualChild = manualChildren.item( i );

			if ( manualChild.getNodeName().equals( NOTIFICATION ) ) {


				NamedNodeMap nAttrs = manualChild.getAttributes();

				setting = DOMHelper.getAttrBoolean(nAttrs.getNamedItem(USE_DEFAULT_TEMPLATE));
		        setUseDefaultTemplate(setting);
		        if (traceLogger.isLoggable(Level.DEBUG_MAX))
		            traceLogger.text(Level.DEBUG_MAX, this, "ActivityDefinitionManual(Node ...)", "set useDefaultTemplate to " + new Boolean(isUseDefaultTemplate()).toString());


				setting = DOMHelper.getAttrBoolean(nAttrs.getNamedItem(GRP_EMAIL));
		        setGrpEmail(setting);


		        value = DOMHelper.getAttrString(nAttrs.getNamedItem(GRP_EMAIL_TOPIC));
		        setGrpEmailTopic(value);

				NodeList nChildren = manualChild.getChildNodes();

				// SUBJECT and MESSAGE children are taken in order, and a repeated element
				// overwrites the value taken from the earlier one.
				for (int j=0; j < nChildren.getLength(); j++) {
					Node nChild = nChildren.item( j );


					if (  nChild.getNodeName().equals(SUBJECT)) {
						value = getCData(nChild);
						setSubject(value);

					} else if ( (nChild.getNodeName().equals(MESSAGE)) ){
						value = getCData(nChild);

						String mimeValue = null;

						NamedNodeMap messageAttrs = nChild.getAttributes();
						// The MIME type chooses the target field: text/plain goes to messageText
						// and text/html goes to messageHTML, both compared ignoring case. Any
						// other type leaves both fields unchanged.
						mimeValue = DOMHelper.getAttrString(messageAttrs.getNamedItem(MIME_TYPE));

						// Store the text by its MIME type
						if(mimeValue.equalsIgnoreCase("text/plain"))
							setMessageText(value);
						else if (mimeValue.equalsIgnoreCase("text/html"))
							setMessageHTML(value);
					}
				}
			}
		}

        // Runs last so that, for old definitions, the defaults replace whatever was just parsed.
        setDefaultValuesForPreITIM46Manual();

	} // end of constructor

	/**
	 * Acts only when the process definition's original schema version is below 1.0. It turns the
	 * default template and group email on, empties the topic, the subject and both messages, and
	 * sets the deferral limit to 95. The cue is left as parsed.
	 */
	protected void setDefaultValuesForPreITIM46Manual() {
        ProcessDefinition pd = getProcessDef();
        if (traceLogger.isLoggable(Level.DEBUG_MAX))
        	traceLogger.text(Level.DEBUG_MAX, this, "setDefaultValuesForPreITIM46Manual()", "schemaVersion = " + pd.schemaVersion);

        // Definitions from before schema version 1.0 get the default values
        if (pd.originalSchemaVersion < 1.0) {
        	traceLogger.text(Level.DEBUG_MAX, this, "setDefaultValuesForPreITIM46Manual()", "Setting default values for an ITIM 4.5 workflow.");

            String tempVal = "";

            boolean tempSetting = false;

            tempSetting = true;
            setUseDefaultTemplate(tempSetting);
            if (traceLogger.isLoggable(Level.DEBUG_MAX))
            	traceLogger.text(Level.DEBUG_MAX, this, "setDefaultValuesForPreITIM46Manual()", "set useDefaultTemplate = " + new Boolean(isUseDefaultTemplate()).toString() + "from ActvityDefinitionConstants");

            tempSetting = false;

            tempSetting = true;
            setGrpEmail(tempSetting);

            tempVal = "";
            tempVal = "";
            setGrpEmailTopic(tempVal);

            tempVal = "";
            tempVal = "";
            setSubject(tempVal);

            tempVal = "";
            tempVal = "";
            setMessageText(tempVal);

            tempVal = "";
            tempVal = "";
            setMessageHTML(tempVal);

            setDeferralLimit(95);
        }

	}

	/**
	 * Concatenates the values of all direct Text children; in DOM these include CDATA sections,
	 * while nested elements and comments are skipped. For example, a SUBJECT holding "Hi "
	 * followed by a CDATA section "there" yields "Hi there", and an element with no text yields an
	 * empty string.
	 */
	public String getCData(Node startingNode) throws InvalidDefinitionFormat {
	       startingNode.getChildNodes();

	       StringBuffer buffer = new StringBuffer(4096);


	       NodeList cdataElements = startingNode.getChildNodes();

			for (int j=0; j < cdataElements.getLength(); j++) {
				Node cdataElement = cdataElements.item( j );
				if (cdataElement instanceof Text) {
					buffer.append( cdataElement.getNodeValue() );
				}
			}
	       return buffer.toString();
	}


	public String getCue() {
		return cue;
	}

    /**
     * Builds a detached IMPLEMENTATION_TYPE element whose single child is MANUAL. MANUAL holds a
     * NOTIFICATION with one SUBJECT and up to two MESSAGE elements. Subclasses rely on MANUAL
     * being the first child of the returned element. Boolean settings are written as the strings
     * true or false.
     */
    protected Element getImplElement(Document doc)
    {
        Element implType = doc.createElement("IMPLEMENTATION_TYPE");
        Element impl = doc.createElement(IMPLEMENTATION);
        DOMHelper.setAttrInt(impl, DEFERRAL_LIMIT, getDeferralLimit());

        DOMHelper.setAttrString(impl, CUE_TEXT, getCue());

        if (traceLogger.isLoggable(Level.DEBUG_MAX)) traceLogger.text(Level.DEBUG_MAX, this, "getImplElement()", "getSubject() returns =  " + getSubject());

		Boolean myB = new Boolean(isGrpEmail());
		String myS = myB.toString();
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) traceLogger.text(Level.DEBUG_MAX, this, "getImplElement()", "grpEmail = " + myS);



        Element notificationNode = doc.createElement(NOTIFICATION);

		if (traceLogger.isLoggable(Level.DEBUG_MAX)) traceLogger.text(Level.DEBUG_MAX, this, "getImplElement()", "writing to xml.  useDefaultTemplate = " + new Boolean(isUseDefaultTemplate()).toString() );
        DOMHelper.setAttrString(notificationNode, USE_DEFAULT_TEMPLATE, new Boolean(isUseDefaultTemplate()).toString());

        DOMHelper.setAttrString(notificationNode, GRP_EMAIL, new Boolean(grpEmail).toString());

		DOMHelper.setAttrString(notificationNode, GRP_EMAIL_TOPIC, getGrpEmailTopic());

        Element subjectNode = doc.createElement(SUBJECT);
		// The subject is always written, even when it is empty.
		CDATASection subjectCData = doc.createCDATASection(getSubject());
		subjectNode.appendChild(subjectCData);
		notificationNode.appendChild(subjectNode);


		// The fields start as empty strings, so both MESSAGE elements are written unless a caller
		// set a message to null. The MIME_TYPE values match the two the constructor recognizes.
		if (getMessageText() != null){
			Element messageNode = doc.createElement(MESSAGE);

	        DOMHelper.setAttrString(messageNode, MIME_TYPE, "text/plain");
			CDATASection messageCData = doc.createCDATASection(getMessageText());
			messageNode.appendChild(messageCData);
			notificationNode.appendChild(messageNode);
		}

		if(getMessageHTML() != null){
			Element messageNode = doc.createElement(MESSAGE);
	        DOMHelper.setAttrString(messageNode, MIME_TYPE, "text/html");
			CDATASection messageCData = doc.createCDATASection(getMessageHTML());
			messageNode.appendChild(messageCData);
			notificationNode.appendChild(messageNode);
		}

		impl.appendChild(notificationNode);

		implType.appendChild(impl);
		return implType;
	}

    /**
     * Returns the same text as IMPLEMENTATION.
     */
    public String getImplementationType()
    {
        return "MANUAL";
    }

	public void setCue(String cue) {
		this.cue = cue;
	}

	public boolean isGrpEmail() {
		return grpEmail;
	}

	public String getGrpEmailTopic() {
		return grpEmailTopic;
	}


	public String getMessageText() {
		return messageText;
	}

	public String getSubject() {
		return subject;
	}

	public void setGrpEmail(boolean grpEmail) {
		this.grpEmail = grpEmail;
	}

	public void setGrpEmailTopic(String grpEmailTopic) {
		this.grpEmailTopic = grpEmailTopic;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessageHTML() {
		return messageHTML;
	}

	public void setMessageHTML(String messageHTML) {
		this.messageHTML = messageHTML;
	}

	public static String getUSE_DEFAULT_TEMPLATE() {
		return USE_DEFAULT_TEMPLATE;
	}


	public boolean isUseDefaultTemplate() {
		return useDefaultTemplate;
	}

	public void setUseDefaultTemplate(boolean useDefaultTemplate) {
		this.useDefaultTemplate = useDefaultTemplate;
	}


	public int getDeferralLimit() {
		return deferralLimit;
	}

	public void setDeferralLimit(int deferral) {
		deferralLimit = deferral;
	}

	/**
	 * Appends the result of getType, in brackets, after the superclass text.
	 */
	public String toString() {
		String result = super.toString();
		result += "[Type: " + getType() + "]";
		return result;
	}

}
