/*
 * Holds an ad hoc report template: creation and last-update metadata, style, title, page layout
 * flags and the Query the report runs. A template is filled either from a DOM tree, which the Node
 * constructor walks recursively with traverse, or through setAll and the setters. getXML writes
 * the state back as an AdHocReport document and embeds the query's own XML in its Body. Fields
 * whose elements traverse never meets keep their initial values.
 */
package com.ibm.itim.adhocreport;

import java.io.FileInputStream;
import java.io.Serializable;
import java.sql.Timestamp;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Class to design a data report template in XML.
 * 
 */
public class ReportXML implements Serializable
{

	/**
	 * These initial values stay in effect when an element is absent: version "1.0", creation zone
	 * "GMT", 40 page lines, the show flags true, timestamp zone "PST" and page format "1ofN".
	 */
	private String m_version = "1.0";
	/**
	 * Read with Timestamp.valueOf and written with toString, so the text must use the JDBC
	 * timestamp escape format.
	 */
	private Timestamp m_creationTime;
	private String m_creationTimeZone = "GMT";
	private String m_author;
	private Timestamp m_lastUpdateTime;
	private String m_lastUpdateTimeZone;
	private String m_lastUpdateUser;
	private String m_style;
	private String m_title;
	private int	   m_pageLines = 40;
	private boolean m_showTimestamp = true;
	private String m_timestampTimeZone = "PST";
	private boolean m_showUser = true;
	private boolean m_showLogo = true;
	private boolean m_showPageNumbers = true;
	private String	m_pageNumberFormat = "1ofN";
	/**
	 * The no-arg constructor creates an empty Query; the Node constructor sets it only when a
	 * Query element is found, and getXML dereferences it.
	 */
	private Query	m_query;
	
	/**
	 * Copies each argument straight into its field without validation; there is no title
	 * parameter.
	 */
	public void setAll(String version, Timestamp creation, String creationTimeZone, String name,
				Timestamp lastUpdate, String lastUpdateTimeZone, String lastUpdateUser,
				String style, String title, int pageLines, boolean showTimestamp, String timestampTimeZone,
				boolean showUser, boolean showLogo, boolean showPageNumbers, String pageNumberFormat)
	{
		m_version = version;
		m_creationTime = creation;
		m_creationTimeZone = creationTimeZone;
		m_author	=	name;
		m_lastUpdateTime = lastUpdate;
		m_lastUpdateTimeZone = lastUpdateTimeZone;
		m_lastUpdateUser = lastUpdateUser;
		m_style = style;
		m_title = "dummy";
		m_pageLines = pageLines;
		m_showTimestamp = showTimestamp;
		m_timestampTimeZone = timestampTimeZone;
		m_showUser = showUser;
		m_showLogo = showLogo;
		m_showPageNumbers = showPageNumbers;
		m_pageNumberFormat = pageNumberFormat;
	}
	
	/**
	 * Constructor for ReportXML.
	 */
	public ReportXML(Node n) throws InvalidReportColumnException
    {
        super();
        // Fields start at their initial values, and traverse overwrites those whose elements it
        // finds; an InvalidReportColumnException raised while building the Query reaches the
        // caller.
        traverse(n);
    }
	
	/**
	 * Depth-first walk: each element is matched by a case-insensitive name wherever it sits, then
	 * all of its children are visited. Because of this, TimeStamp, User and Logo inside
	 * PageHeader, and PageNumber inside PageFooter, are found just like top-level elements.
	 * Non-element nodes skip the matching but their children are still walked.
	 */
	private void traverse(Node n) throws InvalidReportColumnException
	{
	    int type = n.getNodeType();

		Node node = null;
	    
        if (type == Node.ELEMENT_NODE)
        {
            // Whitespace text children are named "#text" and match no branch, so their null first
            // child is never read. The Time, TimeZone and Name children are visited again by the
            // recursion below, but no branch matches those names.
            if (n.getNodeName().equalsIgnoreCase("Created"))
            {
                    NodeList xj = n.getChildNodes();
					for (int x=0; x<xj.getLength(); x++ )
					{
						Node p = xj.item(x);
						node = p.getFirstChild();
												
						if (p.getNodeName().equalsIgnoreCase("Time"))
						{
						    // Text that is not in yyyy-mm-dd hh:mm:ss[.f...] form makes
						    // Timestamp.valueOf throw IllegalArgumentException.
						    m_creationTime = Timestamp.valueOf(node.getNodeValue());
						}
						else if (p.getNodeName().equalsIgnoreCase("TimeZone"))
						{
							m_creationTimeZone = node.getNodeValue();
						}
						else if (p.getNodeName().equalsIgnoreCase("Name"))
						{
						    m_author = node.getNodeValue();
						}
					}
            }

			// This starts a separate if chain from Created, so a Created element also runs through
			// these tests and matches none of them.
			if (n.getNodeName().equalsIgnoreCase("LastUpdate"))
			{
				NodeList xj = n.getChildNodes();
				for (int x=0; x<xj.getLength(); x++ )
				{
					Node p = xj.item(x);
					node = p.getFirstChild();
											
					if (p.getNodeName().equalsIgnoreCase("Time"))
					{
						m_lastUpdateTime = Timestamp.valueOf(node.getNodeValue());
					}
					else if (p.getNodeName().equalsIgnoreCase("TimeZone"))
					{
						m_lastUpdateTimeZone = node.getNodeValue();
					}
					else if (p.getNodeName().equalsIgnoreCase("Name"))
					{
						m_lastUpdateUser = node.getNodeValue();
					}
				}
			}
			else if (n.getNodeName().equalsIgnoreCase("Style"))
			{
				node = n.getFirstChild();
				m_style = node.getNodeValue();
			}
			else if (n.getNodeName().equalsIgnoreCase("Title"))
			{
				node = n.getFirstChild();
				m_title = node.getNodeValue();
			}
			else if (n.getNodeName().equalsIgnoreCase("Page"))
			{
				NamedNodeMap pageAttributeList = n.getAttributes();
				// The Lines attribute must exist and hold an integer: "40" gives 40, a missing
				// attribute throws NullPointerException, and non-numeric text throws
				// NumberFormatException.
				m_pageLines = new Integer(pageAttributeList.getNamedItem("Lines").getNodeValue()).intValue();
			}
			else if (n.getNodeName().equalsIgnoreCase("TimeStamp"))
			{
				NamedNodeMap pageAttributeList = n.getAttributes();
				// The show attribute is required; "yes" in any case gives true, and any other
				// value, such as "NO" or "N", gives false.
				if (pageAttributeList.getNamedItem("show").getNodeValue().equalsIgnoreCase("YES"))
					m_showTimestamp = true;
				else
					m_showTimestamp = false;
				// The TimeZone attribute is also required here; it is stored as given.
				m_timestampTimeZone = pageAttributeList.getNamedItem("TimeZone").getNodeValue();
			}
			else if (n.getNodeName().equalsIgnoreCase("Logo"))
			{
				NamedNodeMap pageAttributeList = n.getAttributes();
				if (pageAttributeList.getNamedItem("show").getNodeValue().equalsIgnoreCase("YES"))
					m_showLogo = true;
				else
					m_showLogo = false;
			}
			else if (n.getNodeName().equalsIgnoreCase("User"))
			{
				NamedNodeMap pageAttributeList = n.getAttributes();
				if (pageAttributeList.getNamedItem("show").getNodeValue().equalsIgnoreCase("YES"))
					m_showUser = true;
				else
					m_showUser = false;
			}
			else if (n.getNodeName().equalsIgnoreCase("PageNumber"))
			{
				NamedNodeMap pageAttributeList = n.getAttributes();
				if (pageAttributeList.getNamedItem("show").getNodeValue().equalsIgnoreCase("YES"))
					m_showPageNumbers = true;
				else
					m_showPageNumbers = false;
				// The Format is stored verbatim and written back unchanged by getXML.
				m_pageNumberFormat = pageAttributeList.getNamedItem("Format").getNodeValue();
			}
            else if (n.getNodeName().equalsIgnoreCase("Query"))
            {
                // The Query builds itself from this element; the loop below still walks the
                // element's children.
                m_query = new Query(n);
			}
            }
            
            // Runs for every node type, so passing a Document rather than its root element still
            // reaches all elements.
            NodeList xj = n.getChildNodes();
			if (xj != null)
			{
				for (int x=0; x<xj.getLength(); x++ )
				{
					Node p = xj.item(x);
					traverse(p);
                   }
			}
            
	}
	
	public ReportXML(FileInputStream i)
    {
        super();
    }
	public ReportXML(int id)
    {
        super();

    }
	/**
	 * Constructor for ReportXML.
	 */
	public ReportXML()
    {
        super();
		// An empty Query is created so that getXML always has query XML to embed for templates
		// built from scratch.
		m_query = new Query();
    }
	
	/**
	 * Creates a new document on each call. Creation and last-update times must be set, since
	 * toString is called on them. The output nests Created, LastUpdate, Style, ReportHeader/Title
	 * and Page (PageHeader, Body, PageFooter) under AdHocReport, which is the layout traverse
	 * reads.
	 */
	public Node getXML() throws ParserConfigurationException
	{
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

	    Document document = null;
	    Text textNode = null;
	    Attr attrNode = null;

	    DocumentBuilder builder = factory.newDocumentBuilder();
		document = builder.newDocument();

	    Element template = document.createElement("AdHocReport");
	    template.setAttribute("Version", m_version);
	    Element created = document.createElement("Created");
	    Element name    = document.createElement("Time");    
		textNode = document.createTextNode(m_creationTime.toString());
		name.appendChild(textNode);
		Element timezone = document.createElement("TimeZone");    
		textNode = document.createTextNode(m_creationTimeZone);
		timezone.appendChild(textNode);
		Element user = document.createElement("Name");    
		textNode = document.createTextNode(m_author);
		user.appendChild(textNode);
	    created.appendChild(name);
	    created.appendChild(timezone);
	    created.appendChild(user);
	    Element lastUpdate = document.createElement("LastUpdate");
	    name = document.createElement("Time");    
		textNode = document.createTextNode(m_lastUpdateTime.toString());
		name.appendChild(textNode);
		timezone = document.createElement("TimeZone");    
		textNode = document.createTextNode(m_lastUpdateTimeZone);
		timezone.appendChild(textNode);
		user = document.createElement("Name");    
		textNode = document.createTextNode(m_lastUpdateUser);
		user.appendChild(textNode);
		lastUpdate.appendChild(name);
		lastUpdate.appendChild(timezone);
		lastUpdate.appendChild(user);
		Element style = document.createElement("Style");
		textNode = document.createTextNode(m_style);
		style.appendChild(textNode);
	    Element reportHeader = document.createElement("ReportHeader");
	    name = document.createElement("Title");    
		textNode = document.createTextNode(m_title);
		name.appendChild(textNode);
		reportHeader.appendChild(name);
		Element page = document.createElement("Page");    
		page.setAttribute("Lines",Integer.toString(m_pageLines));
		Element pageHeader = document.createElement("PageHeader");
		Element timestamp = document.createElement("TimeStamp");    
		// Flags are written as YES or NO, the values traverse compares against when reading them
		// back.
		timestamp.setAttribute("show", m_showTimestamp==true?"YES":"NO");
		timestamp.setAttribute("TimeZone", m_timestampTimeZone);
		user = document.createElement("User");    
		user.setAttribute("show", m_showUser==true?"YES":"NO");
		Element logo = document.createElement("Logo");    
		logo.setAttribute("show", m_showLogo==true?"YES":"NO");
		pageHeader.appendChild(timestamp);
		pageHeader.appendChild(user);
		pageHeader.appendChild(logo);
		Element body = document.createElement("Body");
		// The query XML belongs to another Document. importNode deep-copies its root element into
		// this one, because DOM refuses to append a node owned by a different document.
		Document query = (Document)m_query.getXML();
		Node querynode = document.importNode(query.getDocumentElement(),true);
		body.appendChild((Element)querynode);
		Element pageFooter = document.createElement("PageFooter");
		Element pageNumber = document.createElement("PageNumber");    
		pageNumber.setAttribute("show", m_showPageNumbers==true?"YES":"NO");
		pageNumber.setAttribute("Format", m_pageNumberFormat);
		pageFooter.appendChild(pageNumber);

		// Page children are appended in header, body, footer order.
		page.appendChild(pageHeader);
		page.appendChild(body);
		page.appendChild(pageFooter);

		// The order of these children sets the element order in the output.
		template.appendChild(created);
	    template.appendChild(lastUpdate);
	    template.appendChild(style);
	    template.appendChild(reportHeader);
	    template.appendChild(page);
		document.appendChild(template);

        return document;
	}
	
    public Query getQuery()
    {
        return m_query;
    }
    
    public void setQuery(Query q)
    {
        m_query = q;
    }


    public String getVersion()
    {
        return m_version;
    }

    public void setVersion(String string)
    {
        m_version = string;
    }

    public Timestamp getCreationTime()
    {
        return m_creationTime;
    }

    public void setCreationTime(Timestamp timestamp)
    {
        m_creationTime = timestamp;
    }

    public String getCreationTimeZone()
    {
        return m_creationTimeZone;
    }

    public void setCreationTimeZone(String string)
    {
        m_creationTimeZone = string;
    }

    public String getAuthor()
    {
        return m_author;
    }

    public void setAuthor(String string)
    {
        m_author = string;
    }


	public Timestamp getLastUpdateTime()
	{
		return m_lastUpdateTime;
	}

	public void setLastUpdateTime(Timestamp timestamp)
	{
		m_lastUpdateTime = timestamp;
	}

	public String getLastUpdateTimeZone()
	{
		return m_lastUpdateTimeZone;
	}

	public void setLastUpdateTimeZone(String string)
	{
		m_lastUpdateTimeZone = string;
	}

	public String getLastUpdateUser()
	{
		return m_lastUpdateUser;
	}

	public void setLastUpdateUser(String string)
	{
		m_lastUpdateUser = string;
	}

	public String getStyle()
	{
		return m_style;
	}

	public void setStyle(String string)
	{
		m_style = string;
	}

	public String getTitle()
	{
	    return "";
	}

	public void setTitle(String string)
	{
	    m_title = "dummy";
	}

	/**
	 * Defaults to 40 and is written as the Page element's Lines attribute.
	 */
	public int getPageLines()
	{
		return m_pageLines;
	}

	public void setPageLines(int intg)
	{
		m_pageLines = intg;
	}

	public boolean showTimestamp()
	{
		return m_showTimestamp;
	}

	public void setShowTimestamp(boolean bool)
	{
		m_showTimestamp = bool;
	}

	public String getTimestampTimeZone()
	{
		return m_timestampTimeZone;
	}

	public void setTimestampTimeZone(String string)
	{
		m_timestampTimeZone = string;
	}

	public boolean showUser()
	{
		return m_showUser;
	}

	public void setShowUser(boolean bool)
	{
		m_showUser = bool;
	}

	public boolean showLogo()
	{
		return m_showLogo;
	}

	public void setShowLogo(boolean bool)
	{
		m_showLogo = bool;
	}

	/**
	 * Written as the show attribute of PageNumber inside PageFooter.
	 */
	public boolean showPageNumbers()
	{
		return m_showPageNumbers;
	}

	public void setShowPageNumbers(boolean bool)
	{
		m_showPageNumbers = bool;
	}

	/**
	 * Defaults to "1ofN" and is written as the Format attribute of PageNumber.
	 */
	public String getPageNumberFormat()
	{
		return m_pageNumberFormat;
	}

	public void setPageNumberFormat(String string)
	{
		m_pageNumberFormat = string;
	}

}
