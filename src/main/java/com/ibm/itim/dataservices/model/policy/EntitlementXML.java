/*
 * Converts an Entitlement to an XML string and back. getXML builds a DOM tree and serializes it
 * with the Xerces XMLSerializer. The tree has an ENTITLEMENT root, a TARGET, an optional
 * ACCESS_DEFINITION of ACCESS_PARAMETER and ACCESS_PARAMETER_VALUE children, and an optional
 * PROCESS_DEFINITION. getEntitlement borrows a SAX reader from a shared static pool and registers
 * this same instance as its content and error handler. The startElement, characters and endElement
 * callbacks then fill instance fields in document order, and each end tag attaches the finished
 * piece to the entitlement. Because parse state lives in instance fields, one instance can parse
 * only one document at a time. Errors and, in debug mode, an echo of the XML go to
 * debugInfoWriter.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.util.StaticMethods;
import com.ibm.itim.util.XMLParserPool;
import com.ibm.itim.util.xml.XMLUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;


/**
 * Extending DefaultHandler lets getEntitlement pass this object as both content handler and error
 * handler; callbacks not overridden here keep DefaultHandler's behavior.
 */
class EntitlementXML extends DefaultHandler {

    /**
     * getXML indexes this array by the integer entitlement type, so a type outside 0..1 throws
     * ArrayIndexOutOfBoundsException. The catch in getXML logs it, and getXML then returns an
     * empty string. startElement compares against position 0 for authorized and position 1 for
     * required.
     */
    static final String[] ATTRIBUTE_VALUES_ENTITLEMENT_type = {
            "AUTHORIZED",
            "REQUIRED"
    };

    private static final String ELEMENT_ENTITLEMENT  = "ENTITLEMENT";
    private static final String ATTRIBUTE_ENTITLEMENT_version = "version";
    private static final String ATTRIBUTE_ENTITLEMENT_type = "type";
    private static final String ATTRIBUTE_ENTITLEMENT_id = "id";
    private static final String ATTRIBUTE_ENTITLEMENT_name = "name";
    private static final String ATTRIBUTE_ENTITLEMENT_policyparent = "policyparent";
    /**
     * Attribute of the PROCESS_DEFINITION element that carries the process DN as text.
     */
    private static final String ATTRIBUTE_PROCESS_DEFINITION_dn = "dn";

    private static final String ELEMENT_TARGET = "TARGET";
    private static final String ATTRIBUTE_TARGET_type = "type";

    private static final String ELEMENT_ACCESS_DEFINITION = "ACCESS_DEFINITION";
    private static final String ELEMENT_ACCESS_DEFINITION_PARAMETER = "ACCESS_PARAMETER";
    private static final String ATTRIBUTE_PARAMETER_attributeName = "attributeName";
    private static final String ATTRIBUTE_PARAMETER_attributeType = "attributeType";
    private static final String ATTRIBUTE_PARAMETER_enforcement = "enforcement";
    /**
     * getEnforcementInteger and getEnforcementTypeString both address these names by position, so
     * reordering them changes which constant each name maps to.
     */
    private static final String[] ATTRIBUTE_VALUES_PARAMETER_enforcements = new String[]
    {
            "EXCLUDED",
            "ALLOWED",
            "DEFAULT",
            "MANDATORY"
    };
    /**
     * Position 0 means regular expression; on reading, any other value is taken as script.
     */
    private static final String[] ATTRIBUTE_VALUES_PARAMETER_expressionTypes = new String[]
    {
            "RE",
            "SCRIPT"
    };

    private static final String ELEMENT_ACCESS_DEFINITION_PARAMETER_VALUE = "ACCESS_PARAMETER_VALUE";
    private static final String ATTRIBUTE_PARAMETER_VALUE_enforcement = "enforcement";
    private static final String ATTRIBUTE_PARAMETER_VALUE_expressionType = "expressionType";

    private static final String ELEMENT_PROCESS_DEFINITION = "PROCESS_DEFINITION";


    // Parsing 
    private static final String encoding = "UTF-8";
    /**
     * Written into every generated document; the parser chooses how per-value enforcement and
     * expression type are read from this attribute (1.0, 1.1 or 1.2).
     */
    private static final String ENTITLEMENT_VERSION  = "1.2";

    /**
     * Shared by all instances; each getEntitlement call acquires one reader and hands it back in
     * its finally block.
     */
    private static final XMLParserPool parserPool = new XMLParserPool();
    /**
     * Receives exception traces, parse errors and fatal errors, and in debug mode an echo of the
     * parsed and generated XML. Error paths write to it whatever the debug flag is, so it must not
     * be null.
     */
    private PrintWriter debugInfoWriter;
    
    // debug
    private boolean bDebug = false;

    // The XMLizer options
    private boolean indenting = true;
    /**
     * Passed to XMLUtil.normalize for names, target type, target text and DNs in getXML, and for
     * character echo while parsing.
     */
    private boolean canonical = true; 
    
    /**
     * Written as the attributeType of an ACCESS_PARAMETER; on reading, only BYTE_ARRAY values are
     * Base64-decoded, and all other types are kept as text.
     */
    private static final String ATTR_TYPE_STRING = "STRING";
    private static final String ATTR_TYPE_BYTE_ARRAY = "BYTE_ARRAY";
    private static final String ATTR_TYPE_UNSUPPORTED = "UNSUPPORTED";

    
    /**
     * The debug flag turns on echoing of parse events and of the generated XML to debugInfoWriter.
     */
    public EntitlementXML(PrintWriter debugInfoWriter, boolean debug) {
    	bDebug=debug;
    	if(debug) {
    		indenting=true;
    		canonical=true;
    	}
        this.debugInfoWriter=debugInfoWriter;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
    // From entitlement to XML
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    
    String getXML(Entitlement info) {
    	
    	// Collects the serialized output. It is returned even after an exception, so a failure
    	// before serialization yields an empty string.
    	StringWriter stringOut = new StringWriter();

    	try {
    		
    		String version = info.getVersion();
                
    		Document doc = new DocumentImpl();
    
    		// Create the root element
    		Element root = doc.createElement(ELEMENT_ENTITLEMENT);
    		
    		// The global ID fills both the name attribute, normalized, and the id attribute, as
    		// given; only id is stored back into the entitlement when parsing.
    		String entName = info.getGlobalID();
    		// Set the attributes
    		root.setAttribute(ATTRIBUTE_ENTITLEMENT_name, XMLUtil.normalize(entName, canonical));
    		root.setAttribute(ATTRIBUTE_ENTITLEMENT_type, ATTRIBUTE_VALUES_ENTITLEMENT_type[info.getType()]);
    		root.setAttribute(ATTRIBUTE_ENTITLEMENT_version, ENTITLEMENT_VERSION);
    		root.setAttribute(ATTRIBUTE_ENTITLEMENT_id, info.getGlobalID());
    
    		// Write the target
    		ServiceTarget target = info.getTarget();
    		// Written as decimal text and read back with Integer.valueOf in startElement.
    		long targetType = target.getTargetType();
    		
    		Element targetElem = doc.createElement(ELEMENT_TARGET);
    		targetElem.setAttribute(ATTRIBUTE_TARGET_type, XMLUtil.normalize(String.valueOf(targetType), canonical));
    
    		// The target name travels as element text, which the parser gathers in cData.
    		targetElem.appendChild(doc.createTextNode(XMLUtil.normalize(target.getTargetName(), canonical)));
    		root.appendChild(targetElem);
    
    		ProvisioningParameters accessDefintion = info.getProvisioningParameters();
    		
    		// With no provisioning parameters, no ACCESS_DEFINITION element is written.
    		if (accessDefintion != null) {
    			Element accessDefintionElem = doc.createElement(ELEMENT_ACCESS_DEFINITION);
    			Collection parameters = accessDefintion.getParameters();
    			
    			if ((parameters != null) && parameters.size() > 0) {
    				Iterator iter = parameters.iterator();
    
    				while (iter.hasNext()) {
    					ServiceAttributeParameter param = (ServiceAttributeParameter) iter.next();
    					
    					// Parallel arrays read at the position of each value, so they must be at
    					// least as long as the value collection. A shorter array throws, is caught
    					// below, and getXML returns an empty string.
    					int[] enforcements = param.getEnforcements();
    					int[] expressionTypes = param.getExpressionTypes();
    
    					Element parameterElem = doc.createElement(ELEMENT_ACCESS_DEFINITION_PARAMETER);
    					
    					parameterElem.setAttribute(ATTRIBUTE_PARAMETER_attributeName, XMLUtil.normalize(param.getParameterName(), canonical));
    
    					Collection values = param.getParameterValues();
    					
    					if ((values != null) && values.size() > 0) {
    						Iterator valIter = values.iterator();
    						int i = 0;
    
    						while (valIter.hasNext()) {
    							Object value = valIter.next();
    							
    							Element valueElem = doc.createElement(ELEMENT_ACCESS_DEFINITION_PARAMETER_VALUE);
    							
    							// A blank string produces an empty value element and leaves
    							// attributeType untouched. Each non-blank value overwrites
    							// attributeType, so the last one decides the parameter's type: for
    							// values "a" then byte[]{1}, the parameter gets BYTE_ARRAY.
    							if (value instanceof String) {
    								// The trimmed text goes into CDATA, so characters such as <
    								// and & are kept without escaping.
    								String trimmed = ((String) value).trim();
    								
    								if (trimmed.length() > 0) {
										valueElem.appendChild(doc.createCDATASection(trimmed));
										parameterElem.setAttribute(ATTRIBUTE_PARAMETER_attributeType, ATTR_TYPE_STRING);
    								}
    							} else if (value instanceof byte[]) {
    								if (((byte[]) value).length > 0) {
    									// The MIME encoder breaks lines every 76 characters;
    									// endElement reads the value back with the MIME decoder,
    									// which skips those line separators.
    									java.util.Base64.Encoder encoder = java.util.Base64.getMimeEncoder();
    									valueElem.appendChild(doc.createCDATASection(encoder.encodeToString((byte[]) value)));
    									parameterElem.setAttribute(ATTRIBUTE_PARAMETER_attributeType, ATTR_TYPE_BYTE_ARRAY);
    								}
    							} else {
    								// Other value types are written as class name and toString
    								// text with an "unsupported: " prefix; the parser reads such a
    								// value back as a plain string.
    								String className = value.getClass().getName() + "[" + value.toString() + "]";
    								valueElem.appendChild(doc.createCDATASection("unsupported: "+className));
    								parameterElem.setAttribute(ATTRIBUTE_PARAMETER_attributeType, ATTR_TYPE_UNSUPPORTED);
    							}

    							// Add the enforcement as an attribute
								String strEnforcement = getEnforcementTypeString(enforcements[i]);							
    							// Codes that getEnforcementTypeString doesn't know are written as
    							// DEFAULT.
    							valueElem.setAttribute(ATTRIBUTE_PARAMETER_VALUE_enforcement, strEnforcement);
    							
    							String strExpressionType = getExpressionTypeString(expressionTypes[i]);
    							valueElem.setAttribute(ATTRIBUTE_PARAMETER_VALUE_expressionType, strExpressionType);
    							
								parameterElem.appendChild(valueElem);

								// i advances for every value, blank ones included, so it stays
								// aligned with the enforcement and expression type arrays.
								i++;
    						}
    					}
    
    					// A parameter element is added even when it has no values.
    					accessDefintionElem.appendChild(parameterElem);
    				}
    			}
    			
    			// ACCESS_DEFINITION is attached only if at least one parameter was written, so an
    			// empty or null parameter collection omits it.
    			NodeList l = accessDefintionElem.getChildNodes();
    			
    			if (l.getLength() > 0) {
    				root.appendChild(accessDefintionElem);
    			}
    			else {
    				accessDefintionElem = null;
    			}
    		}
    
    		// The process definition is written only when the DN text is non-blank after trimming.
    		if (info.getProcessDN() != null) {
    			String strProcessDN = info.getProcessDN().getAsString();
    			String trimmed = strProcessDN.trim();
    
    			if (trimmed.length() > 0) {
    				Element processElem = doc.createElement(ELEMENT_PROCESS_DEFINITION);
    				processElem.setAttribute(ATTRIBUTE_PROCESS_DEFINITION_dn, XMLUtil.normalize(trimmed, canonical));

    				root.appendChild(processElem);
    			}
    		}
    
    		doc.appendChild(root);

    		OutputFormat format  = new OutputFormat(doc, encoding, indenting);
    		format.setNonEscapingElements(new String[] {"CDATA"});

    		// A line width of zero turns off line wrapping in the Xerces serializer.
    		format.setLineWidth(0);
    		XMLSerializer serializer = new XMLSerializer(stringOut, format);

            serializer.asDOMSerializer();
            serializer.serialize(doc.getDocumentElement());

            // In debug mode the generated XML is also copied to the debug writer.
            if (bDebug) {
                debugInfoWriter.write(stringOut.toString());
            }
    
    	} catch (Exception e) {
    			// If serialize itself fails, stringOut may hold partial XML, which is still
    			// returned.
    			debugInfoWriter.write(StaticMethods.stackTraceToString(e));
    	}
    	return stringOut.toString();
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // From XML to an entitlement  
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    
    private Entitlement entitlement = null;
    /**
     * Holds the target created at TARGET start until its end tag supplies the name.
     */
    private ServiceTarget serviceTarget = null;
    
    /**
     * Null until the first TARGET or ACCESS_PARAMETER_VALUE start tag, each of which installs a
     * fresh buffer. Text outside those elements keeps appending to the last buffer, but the buffer
     * is read only at those two end tags.
     */
    private StringBuffer cData = null; // Character data of the current element
    
    private ProvisioningParameters accessDefintion = null;
    
    private String processDN = null;
    
    private String attributeName = null;
    /**
     * Set only for 1.0 documents, where every value inherits its parameter's enforcement.
     */
    private String attributeEnforcement = null;
    
    /**
     * parameterValues is created anew for each ACCESS_PARAMETER, so every
     * ServiceAttributeParameter receives its own list.
     */
    private ArrayList parameters = null;
    private ArrayList parameterValues = null;
    
    private ServiceAttributeParameter parameter = null;
    /**
     * Replaced by each ACCESS_PARAMETER's attributeType attribute. If that attribute is missing,
     * the value is null and endElement adds no values for that parameter.
     */
    private String attributeType = ATTR_TYPE_UNSUPPORTED;
    
    /**
     * Boxed Integer lists, renewed at each ACCESS_PARAMETER start tag and converted to int arrays
     * at its end tag.
     */
    private ArrayList enforcements = null;
    private ArrayList expressionTypes = null;
    
    /**
     * Before any ENTITLEMENT is seen this matches none of 1.0, 1.1 or 1.2. For such versions,
     * value elements add no enforcement or expression type.
     */
    private String entitlementVersion = "???";
    
    // Use a pool of parsers
    Entitlement getEntitlement(Reader reader) {
    	// Set the 'validation' feature off
    	boolean setValidation = false;

    	// Parse the XML
        XMLReader parser = null;
        // Reset so that a failed parse, or a document without ENTITLEMENT, returns null rather
        // than the previous result.
        entitlement = null;
        try {
            parser = parserPool.acquire();
            // Validation and external entity resolution are switched off on the pooled reader
            // before each parse.
            parser.setFeature("http://xml.org/sax/features/validation", setValidation);
            // Do not resolve external entities
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // This instance is the handler, so its fields are overwritten by every parse;
            // concurrent calls on one instance would mix their state.
            parser.setContentHandler(this);
            parser.setErrorHandler(this);
            parser.parse(new InputSource(reader));
        } catch (Exception e) {
            // Any failure discards the partly built entitlement.
            entitlement = null;
            if (e instanceof SAXException) {
            	SAXException saxe = (SAXException)e;
            	// A wrapped cause's stack trace is preferred; otherwise only the SAX message is
            	// logged.
            	if (saxe.getException() != null) {
            		debugInfoWriter.write(StaticMethods.stackTraceToString(saxe.getException()));
            	} else if (saxe.getMessage() != null) {
        			debugInfoWriter.write(saxe.getMessage());
            	}
            } else {
    			debugInfoWriter.write(StaticMethods.stackTraceToString(e));
            }
        } finally {
            parserPool.release(parser);
        }
        
        return entitlement;
    }
    
    /**
     * Wraps the string in a StringReader and parses it like any other reader.
     */
    Entitlement getEntitlement(String xmlString) {
        return getEntitlement(new StringReader(xmlString));
    }
    
    //////////////////////////////////////////////////////////////////////////////////
    // ContentHandler methods
    //////////////////////////////////////////////////////////////////////////////////
    
    public void startDocument() {

    	// The XML declaration is echoed only when debugging with canonical turned off.
    	if (bDebug && !canonical) {
    		debugInfoWriter.println("<?xml version=\""+ENTITLEMENT_VERSION+"\" encoding=\""+encoding+"\"?>");
    		debugInfoWriter.flush();
    	}
    }

    public void startElement(String uri, String local, String raw,
                             Attributes attrs) {
    	
        if (bDebug) {
            debugInfoWriter.print('<');
            debugInfoWriter.print(raw);
            if (attrs != null) {
                int len = attrs.getLength();
                for (int i = 0; i < len; i++) {
                    debugInfoWriter.print(' ');
                    debugInfoWriter.print(attrs.getQName(i));
                    debugInfoWriter.print("=\"");
                    // Attribute values in the echo are always normalized canonically, whatever the
                    // canonical field holds.
                    debugInfoWriter.print(XMLUtil.normalize(attrs.getValue(i), true));
                    debugInfoWriter.print('"');
                }
            }
            debugInfoWriter.print('>');
            debugInfoWriter.flush();
        }
    	
    	// Elements are matched by exact, case-sensitive comparison of the local name.
    	if (local.compareTo(ELEMENT_ENTITLEMENT) == 0) {
			// Entitlement
			String entitlementType = attrs.getValue(ATTRIBUTE_ENTITLEMENT_type);
			String entitlementName = attrs.getValue(ATTRIBUTE_ENTITLEMENT_name);
			entitlementVersion = attrs.getValue(ATTRIBUTE_ENTITLEMENT_version);
			String entitlementId = attrs.getValue(ATTRIBUTE_ENTITLEMENT_id);
			String entitlementPolicyParent = attrs.getValue(ATTRIBUTE_ENTITLEMENT_policyparent);
			
			entitlement = new Entitlement();
			
			// A type other than AUTHORIZED or REQUIRED leaves the entitlement's type as the
			// Entitlement constructor set it.
			if (entitlementType.compareTo(ATTRIBUTE_VALUES_ENTITLEMENT_type[0]) == 0) {
				entitlement.setType(Entitlement.ENTITLEMENT_TYPE_AUTHORIZED); // authorized
			} else if (entitlementType.compareTo(ATTRIBUTE_VALUES_ENTITLEMENT_type[1]) == 0) {
				entitlement.setType(Entitlement.ENTITLEMENT_TYPE_REQUIRED); // required
			}
			
  			entitlement.setGlobalID(entitlementId);
			entitlement.setVersion(entitlementVersion);
		} else if (local.compareTo(ELEMENT_TARGET) == 0) {
    		// Target
    		String targetType = attrs.getValue(ATTRIBUTE_TARGET_type);
    		// A non-numeric type throws NumberFormatException out of the parse, so getEntitlement
    		// returns null. The name is left empty until the end tag.
    		serviceTarget = new ServiceTarget(Integer.valueOf(targetType).intValue(), "");
			cData = new StringBuffer(); // Clear the character data
			
    	} else if (local.compareTo(ELEMENT_ACCESS_DEFINITION) == 0) {
			// Each ACCESS_DEFINITION starts a new parameter list that its end tag hands to the
			// entitlement.
			accessDefintion = new ProvisioningParameters();
			parameters = new ArrayList();
			parameterValues = new ArrayList();
			
    	} else if (local.compareTo(ELEMENT_ACCESS_DEFINITION_PARAMETER) == 0) {
    		enforcements = new ArrayList();
    		expressionTypes = new ArrayList();
    		// Each parameter gets its own list. See the note on the parameterValues field.
    		parameterValues = new ArrayList();

			attributeName = attrs.getValue(ATTRIBUTE_PARAMETER_attributeName);
			// Overwritten for each parameter and consulted at every value end tag that follows.
			attributeType = attrs.getValue(ATTRIBUTE_PARAMETER_attributeType);
			if(entitlementVersion.equals("1.0"))
				attributeEnforcement = attrs.getValue(ATTRIBUTE_PARAMETER_enforcement);
			
    	} else if (local.compareTo(ELEMENT_ACCESS_DEFINITION_PARAMETER_VALUE) == 0) {
    		// For a known version, each value start tag appends exactly one enforcement and one
    		// expression type.
    		if(entitlementVersion.equals("1.0")) {
				// version 1.0: The attribute value enforcement is inherited from the attribute enforcement
				// in version 1.1 and 1.2 enforcement is kept on the level of attribute values and not on 
				// the level of attributes.
    			enforcements.add(getEnforcementInteger(attributeEnforcement));
    			// Versions 1.0 and 1.1 carry no expression type, so script is assumed.
    			expressionTypes.add(new Integer(ServiceAttributeParameter.EXPRESSION_TYPE_SCRIPT)); // script
    		}
    		else if(entitlementVersion.equals("1.1")) {
				// version 1.1: The attribute value enforcement is specified for each attribute value
    			String attributeValueEnforcement = attrs.getValue(ATTRIBUTE_PARAMETER_VALUE_enforcement);
    			enforcements.add(getEnforcementInteger(attributeValueEnforcement));
    			expressionTypes.add(new Integer(ServiceAttributeParameter.EXPRESSION_TYPE_SCRIPT)); // script
    		}
    		else if(entitlementVersion.equals("1.2")) {
				// version 1.2: The attribute value enforcement and expression type are specified for each attribute value
    			String attributeValueEnforcement = attrs.getValue(ATTRIBUTE_PARAMETER_VALUE_enforcement);
    			enforcements.add(getEnforcementInteger(attributeValueEnforcement));
    			String attributeValueExpressionType = attrs.getValue(ATTRIBUTE_PARAMETER_VALUE_expressionType);
    			expressionTypes.add(getExpressionTypeInteger(attributeValueExpressionType));
    		}
    		
			// A fresh buffer makes the value end tag see only this value's text.
			cData = new StringBuffer(); // Clear the character data
			
    	} else if (local.compareTo(ELEMENT_PROCESS_DEFINITION) == 0) {
			// The DN is kept until the end tag, which stores it into the entitlement.
			processDN = attrs.getValue(ATTRIBUTE_PROCESS_DEFINITION_dn);

    	}
    }

    public void endElement(String uri, String local, String raw) {
    	
        if (bDebug) {
            debugInfoWriter.print("</");
            debugInfoWriter.print(raw);
            debugInfoWriter.print('>');
            debugInfoWriter.flush();
        }
    	
    	if (local.compareTo(ELEMENT_ENTITLEMENT) == 0) {
    		
    	} else if (local.compareTo(ELEMENT_TARGET) == 0) {
    		// Requires an ENTITLEMENT start tag before TARGET, since the target is attached to the
    		// entitlement built there.
    		serviceTarget.setTargetName(cData.toString());
			entitlement.setTarget(serviceTarget);
			
    	} else if (local.compareTo(ELEMENT_ACCESS_DEFINITION) == 0) {
			accessDefintion.setParameters(parameters);
			entitlement.setProvisioningParameters(accessDefintion);
			
    	} else if (local.compareTo(ELEMENT_ACCESS_DEFINITION_PARAMETER) == 0) {
			// access_parameter
    		
    		int[] enfs = convertIntegers(enforcements);
    		// Enforcements become an int array in document order, one entry per value start tag.
    		// Example: ALLOWED then MANDATORY gives {ALLOWED, MANDATORY}.
    		parameter = new ServiceAttributeParameter(attributeName, parameterValues, enfs);
    		int[] etypes = convertIntegers(expressionTypes);
    		parameter.setExpressionTypes(etypes);
			parameters.add(parameter);

    	} else if (local.compareTo(ELEMENT_ACCESS_DEFINITION_PARAMETER_VALUE) == 0) {
			if (attributeType != null) {
				
				// Text that isn't valid Base64 throws IllegalArgumentException; the error is
				// logged and that value is dropped.
				if (attributeType.compareTo(ATTR_TYPE_BYTE_ARRAY) == 0) {
						// decode binary 
						java.util.Base64.Decoder decoder = java.util.Base64.getMimeDecoder();
						try {
							byte[] bindata = decoder.decode(cData.toString());
							parameterValues.add(bindata);
						}
						catch (IllegalArgumentException ioe) {
							debugInfoWriter.write(StaticMethods.stackTraceToString(ioe));
						}
				} else {
						// STRING and UNSUPPORTED values are kept as the collected text.
						parameterValues.add(cData.toString());
				}
			}

    	} else if (local.compareTo(ELEMENT_PROCESS_DEFINITION) == 0) {
			// Builds the DistinguishedName from the dn attribute captured at the start tag.
			entitlement.setProcessDN(new DistinguishedName(processDN));

    	}
    }

    /**
     * The parser may deliver one element's text in several chunks; each chunk is appended to
     * cData.
     */
    public void characters(char ch[], int start, int length) {
        if (bDebug) {
        	String str = XMLUtil.normalize(new String(ch, start, length), canonical);
            debugInfoWriter.print(str);
            debugInfoWriter.flush();
        }
        
        if (cData != null) {
        	cData.append(ch, start, length);
        }
    }
    
    /**
     * Ignorable whitespace is handled as ordinary text, so it also lands in cData.
     */
    public void ignorableWhitespace(char ch[], int start, int length) {
        characters(ch, start, length);
    }
    
    public void processingInstruction(String target, String data) {
        if (bDebug) {
            debugInfoWriter.print("<?");
            debugInfoWriter.print(target);
            if (data != null && data.length() > 0) {
                debugInfoWriter.print(' ');
                debugInfoWriter.print(data);
            }
            debugInfoWriter.print("?>");
            debugInfoWriter.flush();
        }
    }
    
     
    //////////////////////////////////////////////////////////////////////////////////
    // ErrorHandler methods
    //////////////////////////////////////////////////////////////////////////////////
    
    public void warning(SAXParseException ex) {
        if (bDebug) {
        	debugInfoWriter.write("[Warning] "+XMLUtil.getLocationString(ex)+": "+ex.getMessage());
            debugInfoWriter.flush();
        }
    }
    
    public void error(SAXParseException ex) {
        debugInfoWriter.write("[Error] "+XMLUtil.getLocationString(ex)+": "+ex.getMessage());
        debugInfoWriter.flush();
    }
    
    /**
     * Rethrowing stops the parse, and getEntitlement returns null. error() does not rethrow, so
     * recoverable errors let parsing go on.
     */
    public void fatalError(SAXParseException ex) throws SAXException {
        debugInfoWriter.write("[Fatal Error] "+XMLUtil.getLocationString(ex)+": "+ex.getMessage());
        debugInfoWriter.flush();
        throw ex;
    }
        
    
   
	//////////////////////////////////////////////////////////////////////////////////
	// Round trip: file to entitlement to XML
	//////////////////////////////////////////////////////////////////////////////////
	
	public static void main(String[] args) {
		
		// Round trip: parses the file named by the first argument, serializes the result back to
		// XML, then prints the debug log. The loop runs once, and the StringReader over the
		// generated XML is closed unread.
		EntitlementXML xmlent = null;
		Reader fr = null;
		
		try {
			
			StringWriter debugStringWriter = new StringWriter();
			PrintWriter debugPrintWriter = new PrintWriter(debugStringWriter);
			
			xmlent = new EntitlementXML(debugPrintWriter, true);
			fr = new FileReader(new File(args[0]));
			
			for (int i=0; i<1; i++) {
				
				Entitlement entitlement = xmlent.getEntitlement(fr);
				String strInfo = debugStringWriter.toString();
				fr.close();			
				
				String xml = xmlent.getXML(entitlement);
				fr = new StringReader(xml);
				
			}
			
			fr.close();
			System.out.println(debugStringWriter.toString());
			
		} catch (Exception e) {
			System.out.println(StaticMethods.stackTraceToString(e));
		}
	}

    /**
     * Unboxes the Integers in iteration order into an array of the same size; an element that
     * isn't an Integer throws ClassCastException.
     */
    private static int[] convertIntegers(Collection integers) {
    	
    	int[] ar = new int[integers.size()];
    	Iterator iter = integers.iterator();
    	int i=0;
    	
    	while (iter.hasNext()) {
    		Integer integer = (Integer) iter.next();
    		int enf = integer.intValue();
    		ar[i++] = enf;
    	}
    	
    	return ar;
	}

    /**
     * Matching ignores case, so "mandatory" gives MANDATORY. An unknown name gives -1, which
     * getEnforcementTypeString later writes back as DEFAULT.
     */
    private Integer getEnforcementInteger(String enforcementDescription) {
    	
    	if (enforcementDescription.equalsIgnoreCase(ATTRIBUTE_VALUES_PARAMETER_enforcements[0])) {
    		return new Integer(ServiceAttributeParameter.EXCLUDED);
    	} else if (enforcementDescription.equalsIgnoreCase(ATTRIBUTE_VALUES_PARAMETER_enforcements[1])) {
    		return new Integer(ServiceAttributeParameter.ALLOWED);
    	} else if (enforcementDescription.equalsIgnoreCase(ATTRIBUTE_VALUES_PARAMETER_enforcements[2])) {
    		return new Integer(ServiceAttributeParameter.DEFAULT);
    	} else if (enforcementDescription.equalsIgnoreCase(ATTRIBUTE_VALUES_PARAMETER_enforcements[3])) {
    		return new Integer(ServiceAttributeParameter.MANDATORY);
    	} else if (enforcementDescription.equalsIgnoreCase("OPTIONAL")) {
    		// OPTIONAL is read as DEFAULT
    		return new Integer(ServiceAttributeParameter.DEFAULT);
    	}
    	
    	return new Integer(-1);
	}

    /**
     * Only "RE", in any case, gives regular expression; every other string, such as "SCRIPT" or
     * "JS", gives script.
     */
    private Integer getExpressionTypeInteger(String expressionType) {
    	
    	if (expressionType.equalsIgnoreCase(ATTRIBUTE_VALUES_PARAMETER_expressionTypes[0])) {
    		return new Integer(ServiceAttributeParameter.EXPRESSION_TYPE_REGULAR); // regular expression
    	}
    	else {
    		return new Integer(ServiceAttributeParameter.EXPRESSION_TYPE_SCRIPT); // script
    	}
	}

    /**
     * Unknown codes, including the -1 from getEnforcementInteger, are written as DEFAULT.
     */
    private String getEnforcementTypeString(int intEnforcementType) {
    	
		switch (intEnforcementType) {
			case ServiceAttributeParameter.EXCLUDED:
				return ATTRIBUTE_VALUES_PARAMETER_enforcements[0];
			case ServiceAttributeParameter.ALLOWED:
				return ATTRIBUTE_VALUES_PARAMETER_enforcements[1];
			case ServiceAttributeParameter.DEFAULT:
				return ATTRIBUTE_VALUES_PARAMETER_enforcements[2];
			case ServiceAttributeParameter.MANDATORY:
				return ATTRIBUTE_VALUES_PARAMETER_enforcements[3];
			default:
				return ATTRIBUTE_VALUES_PARAMETER_enforcements[2];
		}
	}
    
    /**
     * Any code other than regular expression is written as SCRIPT.
     */
    private String getExpressionTypeString(int intExpressionType) {
    	
    	if(intExpressionType == ServiceAttributeParameter.EXPRESSION_TYPE_REGULAR) {
    		return ATTRIBUTE_VALUES_PARAMETER_expressionTypes[0];
    	}
    	else {
    		return ATTRIBUTE_VALUES_PARAMETER_expressionTypes[1];
    	}
	}
}
