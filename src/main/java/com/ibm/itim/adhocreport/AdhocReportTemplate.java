/*
 * Holds one custom report's metadata together with a ReportXML tree. The full constructor stores
 * the metadata first, then parses the given XML string with a Xerces SAX reader whose content
 * handler is built around this template's ReportXML. Any failure during setup or parsing is logged
 * to the trace and system logs and rethrown as AdhocReportException. getXML turns the ReportXML
 * document back into a string. The column methods find or remove query columns by their integer
 * id.
 */
package com.ibm.itim.adhocreport;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.xml.XMLUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * This class represents the template that holds all
 * the information about the Custom XML and its various
 * parameters required.
 * 
 * 
 */
public class AdhocReportTemplate implements Serializable {
	
	/**
	 * The same key is used for the system log entry and as the message of the thrown
	 * AdhocReportException.
	 */
	private final static String ERROR_GETTING_TEMPLATE = "com.ibm.itim.adhocreport.ERROR_GETTING_TEMPLATE";
	public static final String DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser"; 

	private int m_id;	
	private String m_title;
	private String m_type;
	private String m_author;
	private String m_category;
	private String m_subtype;
	/**
	 * Stored as the string "Y" or "N" rather than a boolean; getEditable returns "Y" when it is
	 * null.
	 */
	private String m_editable;
	private String m_stylesheetName;
	private ReportXML m_reportXML;
	
	/**
	 * The boolean is mapped to a flag string, e.g. true becomes "Y" and false becomes "N".
	 */
	private void setAll(int id, String title, String type, String author, String stylesheetName, String category, String subtype, boolean editable) {
		this.m_id = id;
		this.m_title = title;		
		this.m_type = type;
		this.m_author = author;
		this.m_stylesheetName = stylesheetName;		
		this.m_editable = editable ? "Y" : "N";
		this.m_category = category;
		this.m_subtype = subtype;
	}
	
	public AdhocReportTemplate(int id, String title, String type, String xml, String author, String stylesheetName, String category, String subtype, boolean editable)
	  throws IOException, AdhocReportException{
		
		setAll(id, title, type, author, stylesheetName, category, subtype, editable);
	    
		try {
            // The parser is created by reflection; if the class is missing or cannot be
            // instantiated, the general Exception branch wraps the failure in
            // AdhocReportException.
            XMLReader reader = (XMLReader) Class.forName(
                    DEFAULT_PARSER_NAME ).newInstance();

            // Validation is off and namespace processing is on; the next features stop external
            // entities and external DTDs from being fetched, so only the string itself is read.
            reader.setFeature("http://xml.org/sax/features/validation", false);
            reader.setFeature("http://xml.org/sax/features/namespaces", true);
            reader.setFeature("http://apache.org/xml/features/validation/schema", false);
            // do not resolve external entities or load external DTDs
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // A new ReportXML is created before the handler so that the handler is tied to this
            // template's own object.
            m_reportXML = new ReportXML();
            
            /*
             * Instantiate the AdhocReportTemplateHandler handler and attach it to the xml reader
             * specified
             */
            AdhocReportTemplateHandler adhocReportTemplateHandler = new AdhocReportTemplateHandler(this.m_reportXML);
            // Parse events from reader.parse below go to this handler.
            reader.setContentHandler(adhocReportTemplateHandler);
            
            /*
             * create a reader for the xml passed in
             */
            StringReader strReader = new StringReader(xml);
            
            /*
             * create a InputSource object for the reader
             */
            InputSource inputSource = new InputSource(strReader);
            
            /*
             * parse the inputsource
             */
            reader.parse(inputSource);
        }
        catch(SAXParseException e){
            // SAXParseException must be caught before its superclass SAXException, or Java rejects
            // the unreachable branch; all three branches log and wrap the exception in the same
            // way.
            PDLogger traceLogger = JLogUtil.getTraceLogger((adhocReportTemplateClass == null ? (adhocReportTemplateClass = classForName("com.ibm.itim.adhocreport.AdhocReportTemplate")) : adhocReportTemplateClass).getName());
            // The class name serves as the logger name and as both the source-class and
            // source-method arguments.
            traceLogger.exception(Level.DEBUG_MIN, (adhocReportTemplateClass == null ? (adhocReportTemplateClass = classForName("com.ibm.itim.adhocreport.AdhocReportTemplate")) : adhocReportTemplateClass).getName(), (adhocReportTemplateClass == null ? (adhocReportTemplateClass = classForName("com.ibm.itim.adhocreport.AdhocReportTemplate")) : adhocReportTemplateClass).getName(), e, "Error while getting the custom report template");
            SystemLog.getInstance().logError((adhocReportTemplateClass == null ? (adhocReportTemplateClass = classForName("com.ibm.itim.adhocreport.AdhocReportTemplate")) : adhocReportTemplateClass).getName(), (adhocReportTemplateClass == null ? (adhocReportTemplateClass = classForName("com.ibm.itim.adhocreport.AdhocReportTemplate")) : adhocReportTemplateClass).getName(), ERROR_GETTING_TEMPLATE);
            // The original exception is kept as the cause so the parse location is not lost.
            throw new AdhocReportException(ERROR_GETTING_TEMPLATE, e);
        }
        catch(SAXException e){
            PDLogger traceLogger = JLogUtil.getTraceLogger((adhocReportTemplateClass == null ? (adhocReportTemplateClass = classForName("com.ibm.itim.adhocreport.AdhocReportTemplate")) : adhocReportTemplateClass).getName());
            traceLogger.exception(Level.DEBUG_MIN, (adhocReportTemplateClass == null ? (adhocReportTemplateClass = classForName("com.ibm.itim.adhocreport.AdhocReportTemplate")) : adhocReportTemplateClass).getName(), (adhocReportTemplateClass == null ? (adhocReportTemplateClass = classForName("com.ibm.itim.adhocreport.AdhocReportTemplate")) : adhocReportTemplateClass).getName(), e, "Error while getting the custom report template");
            SystemLog.getInstance().logError((adhocReportTemplateClass == null ? (adhocReportTemplateClass = classForName("com.ibm.itim.adhocreport.AdhocReportTemplate")) : adhocReportTemplateClass).getName(), (adhocReportTemplateClass == null ? (adhocReportTemplateClass = classForName("com.ibm.itim.adhocreport.AdhocReportTemplate")) : adhocReportTemplateClass).getName(), ERROR_GETTING_TEMPLATE);
            throw new AdhocReportException(ERROR_GETTING_TEMPLATE, e);
        }
        catch (Exception e) {
            PDLogger traceLogger = JLogUtil.getTraceLogger((adhocReportTemplateClass == null ? (adhocReportTemplateClass = classForName("com.ibm.itim.adhocreport.AdhocReportTemplate")) : adhocReportTemplateClass).getName());
            traceLogger.exception(Level.DEBUG_MIN, (adhocReportTemplateClass == null ? (adhocReportTemplateClass = classForName("com.ibm.itim.adhocreport.AdhocReportTemplate")) : adhocReportTemplateClass).getName(), (adhocReportTemplateClass == null ? (adhocReportTemplateClass = classForName("com.ibm.itim.adhocreport.AdhocReportTemplate")) : adhocReportTemplateClass).getName(), e, "Error while getting the custom report template");
            SystemLog.getInstance().logError((adhocReportTemplateClass == null ? (adhocReportTemplateClass = classForName("com.ibm.itim.adhocreport.AdhocReportTemplate")) : adhocReportTemplateClass).getName(), (adhocReportTemplateClass == null ? (adhocReportTemplateClass = classForName("com.ibm.itim.adhocreport.AdhocReportTemplate")) : adhocReportTemplateClass).getName(), ERROR_GETTING_TEMPLATE);
            throw new AdhocReportException(ERROR_GETTING_TEMPLATE, e);
        }
	}
	
	public AdhocReportTemplate() {
		super();
		// Metadata stays at 0 and null here, so the getters with defaults supply the category,
		// subtype and editable values; the ReportXML is set so that getReportXML does not return
		// null.
		m_reportXML = new ReportXML();
	}
	
	public int getId() {
		return m_id;
	}
	
	public void setId(int id) {
		m_id = id;
	}
	
	public String getTitle() {
		return m_title;
	}
	
	public void setTitle(String title) {
		m_title = title;
	}
	
	public String getType() {
		return m_type;
	}
	
	public void setType(String type) {
		m_type = type;
	}
	
	public String getAuthor() {
		return m_author;
	}
	
	public void setAuthor(String author) {
		m_author = author;
	}
	
	public String getStylesheetName() {
		return m_stylesheetName;
	}
	
	public void setStylesheetName(String stylesheetName) {
		m_stylesheetName = stylesheetName;
	}
	
	public ReportXML getReportXML() {
		return m_reportXML;
	}
	
	public void setReportXML(ReportXML reportXML) {
		m_reportXML = reportXML;
	}
	
	/**
	 * Null means unset: the category falls back to "customReports", and the subtype and editable
	 * getters below fall back to "custom" and "Y".
	 */
	public String getCategory() {
		if (m_category != null)
		    return m_category;
		else
		    return "customReports";
	}
	
	public String getSubtype() {
		if (m_subtype != null)
			return m_subtype;
		else
			return "custom";
	}
	
	public String getEditable() {
		if (m_editable != null)
			return m_editable;
		else
			return "Y";
	}
	
	public void setCategory(String category) {
		m_category = category;
	}
	
	public void setSubtype(String subtype) {
		m_subtype = subtype;
	}
	
	public void setEditable(String editable) {
		m_editable = editable;
	}
	
	
	/**
	 * Writes the declaration and then the root element tree; only element, text and CDATA nodes
	 * are written, and other node types are left out.
	 */
	public String getXML() throws ParserConfigurationException {

	    StringBuffer strbuf = new StringBuffer();
	    strbuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	    // The result of getXML() is cast to a DOM Document, and writing starts from its root
	    // element.
	    Node firstNode = ((Document) getReportXML().getXML()).getDocumentElement();
	    writeNodeToBuffer(firstNode, strbuf);
	    return strbuf.toString();
	    
	}

	/**
	 * Walks the tree depth-first, writing each element's start tag, its children in order, then
	 * its end tag; an element with no children still gets a pair, e.g. <q id="1"></q>.
	 */
	private void writeNodeToBuffer(Node node, StringBuffer strbuf) {

	         int type = node.getNodeType();
	         if (type == Node.TEXT_NODE) {
	              // escape the special characters
	              strbuf.append(XMLUtil.normalize(node.getNodeValue(), false));
	         } else if (type == Node.CDATA_SECTION_NODE) {
	              // CDATA content is copied without escaping, unlike text nodes and attribute
	              // values.
	              strbuf.append("<![CDATA[" + node.getNodeValue() + "]]>");
	         } else if (type == Node.ELEMENT_NODE) {
	              NamedNodeMap nodeMap = node.getAttributes();
		      String attrString = new String();
		      // Attributes are written in the order the NamedNodeMap returns them, each as a
		      // space, the name, and the escaped value in double quotes.
		      for (int i=0 ; i<nodeMap.getLength(); i++) {
		           Node attrNode = nodeMap.item(i);
		           attrString = attrString + " " + attrNode.getNodeName() +"=\""+ XMLUtil.normalize(attrNode.getNodeValue(), false)+"\"";
		      }

	              strbuf.append("<"+node.getNodeName() + attrString +">");
	              Node childNode = node.getFirstChild();
	              while (childNode != null) {
	                    writeNodeToBuffer(childNode, strbuf);
	                    childNode = childNode.getNextSibling();
	              }
	              strbuf.append("</"+node.getNodeName() +">");
	         }
	}
	
	/**
	 * A linear scan that returns the first column whose id matches, or null when none matches or
	 * the column list is empty.
	 */
	public ReportColumn getReportColumnObject(int selectedField){

		Query query = m_reportXML.getQuery();
		Vector repColumnsColl = query.getColumns();
		Iterator repColumnsItr = repColumnsColl.iterator();
		ReportColumn repCol = null;
		while(repColumnsItr.hasNext()){
			repCol = (ReportColumn)repColumnsItr.next();
			if(repCol.getId() == selectedField)
				return repCol;
		}
		return null;
	}
	
	/**
	 * Only the first matching column is removed; the method returns right after Vector.remove,
	 * because continuing with the same iterator would throw ConcurrentModificationException.
	 */
	public boolean removeReportColumnObject(int selectedField)throws InvalidQueryException{
		Vector repColumnsColl = m_reportXML.getQuery().getColumns();
		Iterator repColumnsItr = repColumnsColl.iterator();
		ReportColumn repCol = null;
		while(repColumnsItr.hasNext()){
			repCol = (ReportColumn)repColumnsItr.next();
			if(repCol.getId() == selectedField){
				repColumnsColl.remove(repCol);
				// The modified vector is passed back through setColumns.
				m_reportXML.getQuery().setColumns(repColumnsColl);
				return true;
			}
		}
		return false;
	}
	
    /**
     * Lazily filled cache of the Class object, used for logger and log-entry names.
     */
    static Class adhocReportTemplateClass;

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
	 * cached lookups can sit inside expressions.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
