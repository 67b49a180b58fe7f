/*
 * Holds the settings of one report column: header name, numeric id, sort order and type, width and
 * source expression. Every setter and both setAll variants validate their input, log an
 * InvalidReportColumnException at DEBUG_MIN and then throw it, leaving the fields unchanged on
 * failure. compareTo orders columns by id. getXML turns the current field values into a standalone
 * DOM document whose root is a Column element.
 */
package com.ibm.itim.adhocreport;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.Serializable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Class to store column information in data reports.
 * 
 */
public class ReportColumn implements Serializable, Comparable
{

	/**
	 * Header text that getXML writes into the Header element; the second setAll sets it to the
	 * same expression it stores as the source.
	 */
	private String m_name;
	private int m_id;
	/**
	 * Starts at 0, and the validating setters reject only negatives, so 0 is an accepted value.
	 */
	private int m_sortOrder = 0;
	/**
	 * Starts null; the setters accept any non-null string, including an empty one.
	 */
	private String m_sortType = null;
	private int m_width;
	private String m_source;
	/**
	 * Passed as the class label to every trace logger call in this class.
	 */
	private final static String CLASS_NAME = "com.ibm.itim.adhocReport.ReportColumn";
	private final static PDLogger traceLogger= 
		JLogUtil.getTraceLogger(ReportColumn.class);
	
	/**
	 * Orders by id ascending: ids 3 and 7 compare as negative, equal ids as 0. Anything that is
	 * not a ReportColumn, null included because instanceof is false for null, raises
	 * ClassCastException carrying the object's string form.
	 */
	public int compareTo(Object obj)
	{
		if (obj instanceof ReportColumn)
		{
		    ReportColumn typeObj = (ReportColumn)obj;
		    Integer thisObj = new Integer(m_id);
		    return thisObj.compareTo(new Integer(typeObj.getId()));
		}
		else
		    throw new ClassCastException("" + obj);
	}
	/**
	 * Set all the column values for this report column.
	 * 
	 * @param name
	 * @param width
	 * @param source		   
	 * @param id
	 * @param sortOrder
	 * @param sortType
	 * 
	 * @exception InvalidReportColumnException Indicates an invalid Report column.
	 */
	
	public void setAll(String name, int id, int sortOrder, String sortType, 
		int width, String source) throws InvalidReportColumnException
	{
		final String funcName = "setAll";
		
		//Make sure args are not null
		if (name == null || name.length() <= 0 || id < 0 ||
		    sortOrder < 0 || sortType == null ||
		    width < 0 || source == null)
		{
		    // The supplied source is the message token; the exception is logged before the throw,
		    // so the trace keeps a record even if the caller swallows it.
		    Object tokens[] = new Object[] {source};
		    InvalidReportColumnException e = new InvalidReportColumnException(tokens);
		    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName,
			e, e.getMessage());
		    throw e;
		}
		// Assignments follow all checks, so a rejected call never leaves the column half updated.
		m_name = name;
		m_id = id;
		m_sortOrder = sortOrder;
		m_sortType	= sortType;
		m_width = width;
		m_source = source;
	}
	
	/**
	 * Constructor for ReportColumn.
	 */
	public ReportColumn()
	{
	    super();
	}
	/**
	 * Constructor for ReportColumn.
	 */
	public ReportColumn(Node n)
	{
	    super();
	}
	public void setId(int id) throws InvalidReportColumnException
	{
		final String funcName = "setId";
		
		if (id < 0)
		{
		    // The token is the column's current source, not the rejected id, and is null if no
		    // source has been set yet.
		    Object tokens[] = new Object[] {m_source};
		    InvalidReportColumnException e = new InvalidReportColumnException(tokens);
		    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName,
			e, e.getMessage());
		    throw e;
		}
		m_id = id;
	}
	
	public int getId()
	{
		return m_id;
	}
	
	public void setSortOrder(int order) throws InvalidReportColumnException
	{
	    if (order < 0)
	    {
			
		// Unlike the other setters, this exception is built without message tokens.
		InvalidReportColumnException e = new InvalidReportColumnException();
		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setSortOrder",
			e, e.getMessage());
		throw e;
	    }
	    m_sortOrder = order;
	}
	
	public int getSortOrder()
	{
	    return m_sortOrder;
	}
	
	public void setSortType(String type) throws InvalidReportColumnException
	{
	    if (type == null)
	    {
		Object tokens[] = new Object[] {m_source};
		InvalidReportColumnException e = new InvalidReportColumnException(tokens);
		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setSortType",
		    e, e.getMessage());
		throw e;
	    }
	    m_sortType = type;
	}
	
	public String getSortType()
	{
	    return m_sortType;
	}
	
	public void setWidth(int width) throws InvalidReportColumnException
	{
	    if (width < 0)
	    {
		Object tokens[] = new Object[] {m_source};
		InvalidReportColumnException e = new InvalidReportColumnException(tokens);
		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setWidth",
		    e, e.getMessage());
		throw e;
	    }
	    m_width = width;
	}
	
	public int getWidth()
	{
		return m_width;
	}
	
	public void setName(String name) throws InvalidReportColumnException
	{
		// An empty string is rejected the same way as null.
		if (name == null || name.length() <= 0)
		{
		    Object tokens[] = new Object[] {m_source};
		    InvalidReportColumnException e = new InvalidReportColumnException(tokens);
		    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setName",
			e, e.getMessage());
		    throw e;
		}
		m_name = name;
	}
	
	public String getName()
	{
		return m_name;
	}
		
	/**
	 * Builds a fresh document on each call: a Column root with id and Width attributes, then
	 * Header, Source and Sort children in that order; for example, id 2 and width 100 give id="2"
	 * Width="100".
	 */
	public Document getXML() throws ParserConfigurationException
	{
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

	    Document document = null;
	    Text textNode = null;

	    DocumentBuilder builder = factory.newDocumentBuilder();
		document = builder.newDocument();
	    
	    Element column = document.createElement("Column");
	    column.setAttribute("id",Integer.toString(m_id));
        column.setAttribute("Width",Integer.toString(m_width));

	    Element header = document.createElement("Header");
		textNode = document.createTextNode(m_name);
		header.appendChild(textNode);

	    Element source = document.createElement("Source");
		textNode = document.createTextNode(m_source);
		source.appendChild(textNode);

	    Element sort = document.createElement("Sort");
        sort.setAttribute("Type", m_sortType);
        sort.setAttribute("Order", Integer.toString(m_sortOrder));

        column.appendChild(header);
        column.appendChild(source);
        column.appendChild(sort);

		document.appendChild(column);

        return document;
	}
	

	public String getSource()
	{
	    return m_source;
	}

	public void setSource(String source) throws InvalidReportColumnException
	{
	    if (source == null)
	    {
			Object tokens[] = new Object[] {m_source};
			InvalidReportColumnException e = new InvalidReportColumnException(tokens);			
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setSource", e, e.getMessage());
			throw e;
	    }
	    m_source = source;
	}
	
	/**
	 * entityName and attributeName are validated here but never stored; reportSource is not
	 * checked.
	 */
	public void setAll(int id, String entityName, String attributeName, String reportSource, String functionName, 
			int sortOrder, String sortType, int width) throws InvalidReportColumnException
		{
			final String funcName = "setAll";
			
			//Make sure args are not null
			if (entityName == null || entityName.length() <= 0 || attributeName == null 
					|| attributeName.length() <=0 	
				    ||id < 0 ||
				    sortOrder < 0 || sortType == null ||
				    width < 0)
			{
				Object tokens[] = new Object[] {reportSource};
				InvalidReportColumnException e = new InvalidReportColumnException(tokens);
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName,
				e, e.getMessage());
				throw e;
			}
			
			String headerVal = reportSource;
			
			// The string "-1" means no function. With functionName "COUNT" and reportSource "x",
			// both the name and the source become "COUNT(x)"; otherwise both are the plain
			// reportSource.
			if (functionName != null && !functionName.equals("-1"))
			{
				reportSource = functionName + "(" + reportSource + ")";
				headerVal = functionName + "(" + headerVal + ")";
			}
			m_name = headerVal;
			m_source = reportSource;
			m_id = id;
			m_sortOrder = sortOrder;
			m_sortType	= sortType;
			m_width = width;
		}

}
