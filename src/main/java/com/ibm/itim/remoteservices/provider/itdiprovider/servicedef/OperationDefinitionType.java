/*
 * Turns one service-definition XML fragment describing an operation into an in-memory model. parse
 * wraps the fragment in a Service root, parses it with the Xerces DOM parser, then walks
 * SERVICE/OPERATION to fill the cn, the lower-cased operation names and the assembly line.
 * extractMFD and createMFD turn INPUT, OUTPUT, PARAMETER and DISPATCHERPARAMETER children into
 * MappedFieldDefinitionType entries. This runs once for the operation itself and once for each
 * CONNECTOR child, which becomes a ConnectorType. All lists are SearchableVector instances, so
 * each keeps the first entry for a key and drops later duplicates.
 */
package com.ibm.itim.remoteservices.provider.itdiprovider.servicedef;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import org.apache.xerces.dom.TreeWalkerImpl;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class OperationDefinitionType {
	
	private static final String S_NODEMISSING = " Node missing in XML document"; //$NON-NLS-1$
	private static final String S_ASSEMBLYLINEERROR = "Incorrect number of assembly lines in service.def for operation "; //$NON-NLS-1$
	private static final String S_INCORRECTOBJECTTYPE = "Incorrect object file for parsing"; //$NON-NLS-1$
	private static final String S_NAMEMISSING = "Name element missing"; //$NON-NLS-1$
	private static final String S_SOURCEANDDEFAULTMISSING = "Neither source or default is specified"; //$NON-NLS-1$
	public static final String CLASS_NAME = OperationDefinitionType.class.getName();
	public static final String version = "$Id: OperationDefinitionType.java,v 1.4 2006/02/22 06:12:13 devuser2 Exp $"; //$NON-NLS-1$
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

	String cn;
	/**
	 * Lower-cased operation names, each stored with itself as both key and value.
	 */
	SearchableVector name;
	/**
	 * Field definitions keyed by their name; extractMFD fills these through the getters, so the
	 * instances held here are the ones that receive the entries.
	 */
	SearchableVector input = new SearchableVector();
	SearchableVector output = new SearchableVector();
	SearchableVector parameter = new SearchableVector();
	SearchableVector dispatcherParameter = new SearchableVector();
	SearchableVector connector;
	String assemblyLine;
	
	String assemlyLineXML;
	
	/**
	 * Chains to the no-arg constructor so name and connector exist; cn is stored as given here,
	 * while setCn lower-cases it.
	 */
	public OperationDefinitionType (String cn,String assemblyLine) {
		this();
		this.cn = cn;
		this.assemblyLine = assemblyLine;
	}
	/**
	 * Only name and connector are created here; the other four vectors come from field
	 * initializers, so every instance starts with six empty, non-null vectors.
	 */
	public OperationDefinitionType () {
		name = new SearchableVector();
		connector = new SearchableVector();
	}
	
	/**
	 * The Service wrapper becomes the document root, and parse takes that wrapper itself as
	 * SERVICE, so the fragment is expected to hold OPERATION elements directly. Because the
	 * wrapper comes first, the fragment must not carry its own XML declaration, which XML allows
	 * only at the very start of a document.
	 */
	String normalizeString(String XML) {
		String METHOD_NAME = "normalizeString"; //$NON-NLS-1$
		/*
		 * Remove the blank space in front and back
		 */
		XML = XML.trim();
		String header = "<Service>"; //$NON-NLS-1$
		String footer = "</Service>"; //$NON-NLS-1$
		StringBuffer sb = new StringBuffer();
		sb.append(header);
		sb.append(XML);
		sb.append(footer);
		return sb.toString();
	}
	
	
	/*
	 * Returns a vector containing the child element(s) with the specified name 
	 */
	Vector getNodesByName(Node root,String name) {
		Vector ret = new Vector();
		if ( null == name ) {
			return ret;
		}
		
		// Only direct children are scanned, matched on local name ignoring case, so "INPUT" also
		// finds an Input element; text nodes have no local name and are skipped by the null check.
		NodeList nl = root.getChildNodes();
		
		for ( int i=0; i<nl.getLength(); i++) {
			Node child = nl.item(i);
			String nodeName = child.getLocalName();
			if ( null!= nodeName 
					&& name.equalsIgnoreCase(nodeName) ) {
				ret.add(child);
			}
		}
		return ret; 
	}
	
	/**
	 * Returns the value of the first attribute whose name matches ignoring case, or null when none
	 * matches or name is null; root is expected to be an element, since only elements carry an
	 * attribute map.
	 */
	String getAttributeByName(Node root,String name) {
		NamedNodeMap nmap = root.getAttributes();
		if ( null == name ) {
			return null;
		}
		for ( int i=0; i<nmap.getLength(); i++) {
			Node attrib = nmap.item(i);
			String attribName = attrib.getNodeName();
			if ( null!= attribName 
					&& name.equalsIgnoreCase(attribName) ) {
				return attrib.getNodeValue();
			}
		}
		return null;
	}
	
	String getTextValue(Node node) {
		if ( null == node ) {
			return null;
		}
		
		String value = null;
		NodeList nls = node.getChildNodes();
		for ( int j=0; j<nls.getLength(); j++ ) {
			Node val = nls.item(j);
			String nm = val.getNodeName();
			// DOM names text nodes "#text"; only the first text child is taken, so a NAME element
			// holding "add" gives "add", while an element holding only CDATA or child elements
			// gives null.
			if ( "#TEXT".equalsIgnoreCase(nm) ) { //$NON-NLS-1$
				value = nls.item(j).getNodeValue();
				break;
			}
		}
		return value;
	}
	
	/**
	 * The container must be an OperationDefinitionType or a ConnectorType; any other type is
	 * traced and gives false with nothing added. Entries come only from direct children of root,
	 * so a connector's fields never land in the operation's own lists.
	 */
	boolean extractMFD(Node root,Object container) 
		throws ServiceTransException {
		String METHOD_NAME = "extractMFD"; //$NON-NLS-1$
		SearchableVector input = null;
		SearchableVector output = null;
		SearchableVector parameter = null;
        SearchableVector dispatcherParameter = null;
		
		if ( container instanceof OperationDefinitionType ) {
			input = ((OperationDefinitionType)container).getInput();
			output = ((OperationDefinitionType)container).getOutput();
			parameter = ((OperationDefinitionType)container).getParameter();
            dispatcherParameter = ((OperationDefinitionType)container).getDispatcherParameter();
		} else if ( container instanceof ConnectorType ) {
			input = ((ConnectorType)container).getInput();
			output = ((ConnectorType)container).getOutput();
			parameter = ((ConnectorType)container).getParameter();
            dispatcherParameter = ((ConnectorType)container).getDispatcherParameter();
		} else {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_INCORRECTOBJECTTYPE);
			return false;
		}
		
		Vector inputV = getNodesByName(root,"INPUT"); //$NON-NLS-1$
		for ( int i=0; i<inputV.size(); i++) {
			Node inp = (Node)inputV.get(i);
			MappedFieldDefinitionType mfd = createMFD(inp);
			if ( null!=mfd ) {
			    // createMFD returns null for unusable elements, which are skipped; a repeated NAME
			    // keeps the first entry because add refuses an existing key.
			    input.add(mfd.getName(),mfd);
			}
		}
		Vector outputV = getNodesByName(root,"OUTPUT"); //$NON-NLS-1$
		for ( int i=0; i<outputV.size(); i++) {
			Node out = (Node)outputV.get(i);
			MappedFieldDefinitionType mfd = createMFD(out);
			if ( null!=mfd ) {
			    output.add(mfd.getName(),mfd);
			}
		}
		Vector parameterV = getNodesByName(root,"PARAMETER"); //$NON-NLS-1$
		for ( int i=0; i<parameterV.size(); i++) {
			Node param = (Node)parameterV.get(i);
			MappedFieldDefinitionType mfd = createMFD(param);
			if ( null!=mfd ) {
			    parameter.add(mfd.getName(),mfd);
			}
		}
        Vector dispatcherParameterV = getNodesByName(root,"DISPATCHERPARAMETER"); //$NON-NLS-1$
        boolean poolIDPresent = false; 
        for ( int i=0; i<dispatcherParameterV.size(); i++) {
            Node disParam = (Node)dispatcherParameterV.get(i);
            MappedFieldDefinitionType mfd = createMFD(disParam);
            if ( null!=mfd ) {
                dispatcherParameter.add(mfd.getName(), mfd);
                // Compared ignoring case, so "poolid" also counts as present.
                if ("POOLID".equalsIgnoreCase(mfd.getName())) {
                	poolIDPresent = true;
                }
            }
        }
        
        // a missing POOLID on a connector is only traced, not thrown
        if (container instanceof ConnectorType && !poolIDPresent) {
        	ServiceTransException ste = new ServiceTransException(((ConnectorType)container).getName(), null);
        	ste.setType(ServiceTransException.POOLID_NOT_SPECIFIED_FOR_CONNECTOR);
        	traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, ServiceTransException.POOLID_NOT_SPECIFIED_FOR_CONNECTOR);
        }
        
		return true;
	}
	
	/**
	 * NAME is required, and at least one of SOURCE or a DEFAULT child must exist, else null is
	 * returned. The source is lower-cased but the name keeps its case, e.g. name "uid" with source
	 * "ERUID" gives name "uid", source "eruid", default null. The default text is stored raw;
	 * splitting it is left to MappedFieldDefinitionType.parse.
	 */
	MappedFieldDefinitionType createMFD(Node node) {
		String METHOD_NAME = "createMFD"; //$NON-NLS-1$
		String name = getAttributeByName(node,"NAME"); //$NON-NLS-1$
		String source = getAttributeByName(node,"SOURCE"); //$NON-NLS-1$
		
		Vector defaultV = getNodesByName(node,"DEFAULT"); //$NON-NLS-1$
		if ( null == name ) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_NAMEMISSING);
			return null;
		}
		if ( null==source && 0 == defaultV.size() ) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_SOURCEANDDEFAULTMISSING);
			return null;
		}
		// Only the first DEFAULT counts; an empty DEFAULT element passes the check above yet
		// leaves _default null.
		Node def = (defaultV.size()>0)?(Node)defaultV.get(0):null;
		String _default = getTextValue(def);
		
		MappedFieldDefinitionType mfd = new MappedFieldDefinitionType(
				name,
				((null==source)?null:source.toLowerCase()),
				_default);
		return mfd;
	}
	
	/**
	 * Returns false when SERVICE or OPERATION is missing or the operation lacks exactly one
	 * ASSEMBLYLINE; values read before that check, such as cn and names, stay set. Parser and I/O
	 * errors are rethrown as ServiceTransException with this class name and the cause. A second
	 * call on the same instance adds to the existing vectors.
	 */
	public boolean parse(String XML)  throws ServiceTransException   {
		String METHOD_NAME = "parse"; //$NON-NLS-1$
		boolean ret = false;
		try {
			DOMParser domParser = new DOMParser();
		
			String normXML = normalizeString(XML);
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, normXML);
		
			// UTF-8 is the encoding an XML parser assumes when the document has no declaration, so
			// the bytes and the parser agree.
			ByteArrayInputStream bais = new ByteArrayInputStream(normXML.getBytes("UTF-8")); //$NON-NLS-1$
			InputSource is = new InputSource(bais);
			domParser.parse(is);
		
			Document document = domParser.getDocument(); 
		
			/*
			 * Gather information from SERVICE/OPERATION
			 */
			Vector serviceV = getNodesByName(document,"SERVICE"); //$NON-NLS-1$
			if ( serviceV.size()<1 ) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "SERVICE"+S_NODEMISSING); //$NON-NLS-1$
				return false;
			}
			// Only the first match is used; after wrapping this is the added Service root.
			Node service = (Node)serviceV.get(0);
		
			Vector operationV = getNodesByName(service,"OPERATION"); //$NON-NLS-1$
			if ( operationV.size()<1 ) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "OPERATION"+S_NODEMISSING); //$NON-NLS-1$
				return false;
			}
			// Only the first OPERATION is read; further ones are ignored.
			Node operation = (Node)operationV.get(0);
		
			// get CN
			String cn = getAttributeByName(operation,"CN"); //$NON-NLS-1$
			setCn(cn);
		
			// get NAME(s)
			Vector nameV = getNodesByName(operation,"NAME"); //$NON-NLS-1$
			for ( int i=0; i<nameV.size(); i++) {
				Node nameN = (Node)nameV.get(i);
				String name = getTextValue(nameN);
				// Names are lower-cased; a repeated name is dropped by SearchableVector.add.
				getName().add(name.toLowerCase());
			}
		
			// get ASSEMBLYLINE
			Vector alV = getNodesByName(operation,"ASSEMBLYLINE"); //$NON-NLS-1$
			// Zero or several ASSEMBLYLINE elements abort here, before any field definitions or
			// connectors are read.
			if ( alV.size()!=1 ) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, S_ASSEMBLYLINEERROR+cn);
				return false;
			}
			Node al = (Node)alV.get(0);
			String assemlyLine = getTextValue(al);
			setAssemblyLine(assemlyLine);
		
			/*
			 * Gather information from SERVICE/OPERATION/INPUT|OUTPUT|PARAMETER|DISPATCHERPARAMETER
			 */
			extractMFD(operation,this);
		
			/*
			 * Handle connectors
			 */
			Vector connectorV = getNodesByName(operation,"CONNECTOR"); //$NON-NLS-1$
			// Each CONNECTOR gets its own ConnectorType, filled by the same extractMFD from its
			// own children, and is stored under the connector's name, so a repeated name keeps the
			// first connector.
			for ( int i=0; i<connectorV.size(); i++ ) {
				Node connNode = (Node)connectorV.get(i);
				String connName = getAttributeByName(connNode,"NAME"); //$NON-NLS-1$
				ConnectorType conn = new ConnectorType(connName);
				extractMFD(connNode,conn);
				getConnector().add(conn.getName(),conn);
			}
		
		} catch ( SAXException se ) {
            // The cause stays reachable through getNestedException.
            ServiceTransException ste = new ServiceTransException(this.getClass().getName(),se);
			throw ste;
		} catch ( IOException   iox ) {
            ServiceTransException ste = new ServiceTransException(this.getClass().getName(),iox);
			throw ste;
		}
		ret = true;
		return ret;
	}
	
	private TreeWalker getTW(Document document) {
		NodeFilter nf = new NodeFilter() {
			public short acceptNode(Node node) {
				return NodeFilter.FILTER_ACCEPT; 
			}
		};
		TreeWalker tw = new TreeWalkerImpl(document,NodeFilter.SHOW_ELEMENT,
											nf,true);
		return tw;
	}
		
	public String getAssemblyLine() {
		return assemblyLine;
	}
	/**
	 * @param assemblyLine The assemblyLine to set.
	 */
	public void setAssemblyLine(String assemblyLine) {
		this.assemblyLine = assemblyLine;
	}
	
	/**
	 * @return Returns the cn.
	 */
	public String getCn() {
		return cn;
	}
	
	/**
	 * @param cn The cn to set.
	 */
	public void setCn(String cn) {
		// Stores cn lower-cased, e.g. "AddUser" becomes "adduser"; null stays null.
		this.cn = (cn==null)?null:cn.toLowerCase();
	}
	/**
	 * @return Returns the connector.
	 */
	public SearchableVector getConnector() {
		return connector;
	}
	/**
	 * @return Returns the input.
	 */
	public SearchableVector getInput() {
		return input;
	}
	/**
	 * @return Returns the output.
	 */
	public SearchableVector getOutput() {
		return output;
	}
	/**
	 * @return Returns the parameter.
	 */
	public SearchableVector getParameter() {
		return parameter;
	}
	/**
	 * @param vector The connector to set.
	 */
	public void setConnector(SearchableVector vector) {
		connector = vector;
	}
	/**
	 * @param vector The input to set.
	 */
	public void setInput(SearchableVector vector) {
		input = vector;
	}
	/**
	 * @param vector The output to set.
	 */
	public void setOutput(SearchableVector vector) {
		output = vector;
	}
	/**
	 * @param vector The parameter to set.
	 */
	public void setParameter(SearchableVector vector) {
		this.parameter = vector;
	}
	/**
	 * @return Returns the name.
	 */
	public SearchableVector getName() {
		return name;
	}
	
    /**
     * @return the dispatcherParameter
     */
    public SearchableVector getDispatcherParameter() {
        return dispatcherParameter;
    }
    /**
     * @param dispatcherParameter the dispatcherParameter to set
     */
    public void setDispatcherParameter(SearchableVector dispatcherParameter) {
        this.dispatcherParameter = dispatcherParameter;
    }
}
