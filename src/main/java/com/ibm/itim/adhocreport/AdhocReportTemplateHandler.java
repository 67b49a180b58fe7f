/*
 * Builds a report template from an ad hoc report XML document as a SAX handler, writing each
 * setting into the ReportXML passed to the constructor. startElement reads attributes on elements
 * such as Page, Column, TimeStamp and Sort and applies them at once. characters collects text,
 * either onto a text stack or, inside Filter, into one filter string. endElement moves leaf text
 * onto an object stack, and composite elements pop their children back off in reverse document
 * order to build titles, columns, tables and the Query. The two stacks, the open-column field and
 * the table counter are shared across callbacks, so child elements must appear in the order each
 * pop expects.
 */
package com.ibm.itim.adhocreport;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.sql.Timestamp;
import java.util.EmptyStackException;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AdhocReportTemplateHandler extends DefaultHandler
{
	/**
	 * Caller-supplied object that all setter calls in this handler fill in place.
	 */
	private ReportXML template = null;

    // fields for miscellaneous purpose. Use them as needed
    private Stack objectStack = new Stack(); // objects currently in XML element
    /**
     * Holds leaf element text, one entry per text node; leaf end tags pop the top entry, while
     * text that no end tag claims, such as whitespace between tags, stays beneath it.
     */
    private Stack pcDataStack = new Stack(); // strings currently in the character data

    //for miscellaneous use
    private String status = "empty";
    /**
     * Wall-clock milliseconds recorded when parsing starts.
     */
    private long startTime = 0;

    /**
     * Message used when wrapping exceptions; the Query and Column end-tag branches set it before
     * each pop so a failure names the missing child.
     */
    private String errMsg = null;
    /**
     * Non-null only between the Filter start and end tags; while it is non-null, characters
     * appends here instead of pushing onto pcDataStack.
     */
    private String m_filter = null; // Holds filter
    /**
     * Cleared by every start and end tag so the next text node opens a new entry.
     */
    private boolean m_pcDataOpen = false; // true while the current text node is on top of pcDataStack
    private boolean _sort = false;  // indicates there is a sort element
    /**
     * Column under construction: created at a Column start tag, given sort settings by a nested
     * Sort start tag and source and header at its end tag, then pushed onto objectStack.
     */
    private ReportColumn _column = null;
    /**
     * Incremented at each Table end tag and reset at the Tables end tag, telling that branch how
     * many strings to pop.
     */
    private int _countTable = 0; // number of tables

    /**
     * Class name passed to the trace logger with every exception record.
     */
    private static final String CLASS_NAME = "com.ibm.itim.adhocReport.AdhocReportTemplateHandler";
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(AdhocReportTemplateHandler.class);

    public AdhocReportTemplateHandler(ReportXML template)
    {
        this.template = template;
    }

    public void startElement(String namespaceURI, String elementName, String qName, Attributes atts) throws SAXException
    {
        String funcName = "startElement";
        // A new element means any following text belongs to a new node, so chunk joining in
        // characters stops here.
        m_pcDataOpen = false;

        if(elementName.equalsIgnoreCase("AdHocReport")) 
        {
        }

        // Get page lines attribute
        if(elementName.equalsIgnoreCase("Page"))
        {
            String lines = null;
            // Lines must be the first attribute; its value is parsed as a decimal int, e.g.
            // Lines="60" sets 60 page lines.
            String temp = atts.getLocalName(0);
            if(!temp.equalsIgnoreCase("Lines"))
            {
                SAXException e = new SAXException("Page requires lines attribute");

                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName, e, e.getMessage());
                throw e;
            }
            lines = atts.getValue(0);
            template.setPageLines(Integer.parseInt(lines));   // set page lines
        }

        // Column, get id and width attribute
        if(elementName.equalsIgnoreCase("Column"))
        {
           // Each Column start replaces the column under construction, so a Sort that follows
           // applies to this column.
           _column = new ReportColumn();
           _sort = false;
           String id = null; String width = null;
           // Only the first two attributes are checked, in either order, and a name already taken
           // from index 0 is not overwritten by index 1. SAX getLocalName returns null past the
           // last attribute, so an element with one attribute passes the null checks below.
           String temp = atts.getLocalName(0);

           if(temp.equalsIgnoreCase("id"))
               id = atts.getValue(0);
           else if(temp.equalsIgnoreCase("Width"))
               width = atts.getValue(0);

           // get the second attribute.
           temp = atts.getLocalName(1);
           // For Width="20" id="3", index 0 gives width "20" and index 1 gives id "3"; the column
           // then gets width 20 and id 3.
           if((temp != null) && (temp.equalsIgnoreCase("id")) && (id == null))
               id = atts.getValue(1);
           else if((temp != null) && (temp.equalsIgnoreCase("Width")) && (width == null))
               width = atts.getValue(1);

            try
            {
                // Width is checked and applied before id, so a column missing both reports the
                // width.
                if(width == null)
                {
                    SAXException e = new SAXException("Column requires width attribute");
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName, e, e.getMessage());
                    throw e;
                }
                _column.setWidth(Integer.parseInt(width));

                if(id == null)
                {
                    SAXException e = new SAXException("Column requires id attribute");
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName, e, e.getMessage());
                    throw e;
                }

                _column.setId(Integer.parseInt(id));
            }
            catch(NumberFormatException e)
            {
                // Both a non-numeric value and a value the column rejects are reported as a
                // SAXException carrying the errMsg field.
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName, e, errMsg);
                throw new SAXException(errMsg);
            }
            catch(InvalidReportColumnException e)
            {
                  traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName, e, errMsg);
                throw new SAXException(errMsg);
            }
        }

        //Get timestamp attributes
        if(elementName.equalsIgnoreCase("TimeStamp"))
        {
            String show = null;
            String timezone = null;
            // Uses the same two-attribute scan as Column, with show and TimeZone in either order.
            String temp = atts.getLocalName(0);

            if(temp.equalsIgnoreCase("show"))
                show = atts.getValue(0);
            else if(temp.equalsIgnoreCase("TimeZone"))
                timezone = atts.getValue(0);

            // get the second attribute.
            temp = atts.getLocalName(1);
            if((temp != null) && (temp.equalsIgnoreCase("show")) && (show == null))
               show = atts.getValue(1);
            else if((temp != null) && (temp.equalsIgnoreCase("TimeZone")) && (timezone == null))
               timezone = atts.getValue(1);


            if(show == null)
            {
                SAXException e =  new SAXException("Timestamp requires show attribute");
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName, e, "Timestamp requires show attribute");

                throw e;
            }

            // Any show value other than YES, in any letter case, turns the timestamp off, and
            // TimeZone is then not required.
            if(show.equalsIgnoreCase("YES"))
            {
                template.setShowTimestamp(true);

                if(timezone == null)
                {
                    SAXException e = new SAXException("Timestamp requires timezone attribute");
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName, e, "Timestamp requires timezone attribute");
                    throw e;
                }

                template.setTimestampTimeZone(timezone);
            }
            else
            {
                template.setShowTimestamp(false);
            }
        }

        //get user attributes
        if(elementName.equalsIgnoreCase("User"))
         {
            String show = null;
            String temp = atts.getLocalName(0);

            // show must be the first attribute; YES in any case enables the user display, and any
            // other value disables it.
            if(!temp.equalsIgnoreCase("show"))
            {
                SAXException e =  new SAXException("User requires show attribute");
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName, e, "User requires show attribute");
                throw e;
            }

            show = atts.getValue(0);
            if(show.equalsIgnoreCase("YES"))
                template.setShowUser(true);
           else
                template.setShowUser(false);
        }

        // get logo
        if(elementName.equalsIgnoreCase("Logo"))
         {
            String show = null;
            String temp = atts.getLocalName(0);

            // Follows the same rule as User: show comes first, and YES enables the logo.
            if(!temp.equalsIgnoreCase("show"))
            {
                SAXException e =  new SAXException("Logo requires show attribute");

                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName, e, "User requires show attribute");

                throw e;
            }

            show = atts.getValue(0);
            if(show.equalsIgnoreCase("YES"))
                template.setShowLogo(true);
            else
                template.setShowLogo(false);
        }

        //get Pagenumber attriubtes
        if(elementName.equalsIgnoreCase("PageNumber"))
        {
            String show = null;
            String format = null;
            // Mirrors TimeStamp: Format is required only when show is YES.
            String temp = atts.getLocalName(0);

            if(temp.equalsIgnoreCase("show"))
                show = atts.getValue(0);
            else if(temp.equalsIgnoreCase("Format"))
                format = atts.getValue(0);

            // get the second attribute.
            temp = atts.getLocalName(1);
            if((temp != null) && (temp.equalsIgnoreCase("show")) && (show == null))
                show = atts.getValue(1);
           else if((temp != null) && (temp.equalsIgnoreCase("Format")) && (format == null))
               format = atts.getValue(1);

            if(show == null)
            {
                SAXException e =  new SAXException("Pagenumber requires show attribute");

                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName, e, "Pagenumber requires show attribute");

                throw e;
            }

            if(show.equalsIgnoreCase("YES"))
            {
                template.setShowPageNumbers(true);

                if(format == null)
                {
                    SAXException e =  new SAXException("Pagenumber requires format attribute");

                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName, e, "Pagenumber requires format attribute");

                    throw e;
                }

                template.setPageNumberFormat(format);
            }
            else
            {
                template.setShowPageNumbers(false);
            }
        }

        // Filter, get the filter string
        if(elementName.equalsIgnoreCase("Filter"))
            m_filter = "";

        // Sort
        if(elementName.equalsIgnoreCase("Sort"))
        {
            String type = null; String order = null;
            // Sort has no column of its own; it writes to the column opened by the enclosing
            // Column start tag, so it must appear inside a Column element.
            String temp = atts.getLocalName(0);

            if(temp.equalsIgnoreCase("Type"))
                type = atts.getValue(0);
            else if(temp.equalsIgnoreCase("Order"))
                 order = atts.getValue(0);

           // get the second attribute.
            temp = atts.getLocalName(1);

            if((temp != null) && (temp.equalsIgnoreCase("Type")) && (type == null))
                type = atts.getValue(1);
            else if((temp != null) && (temp.equalsIgnoreCase("Order")) && (order == null))
                 order = atts.getValue(1);

            try
            {
                if(type == null)
                {
                    SAXException e = new SAXException("sort requires type attribute");
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName, e, "sort requires type attribute");
                    throw e;
                }

                // The type is applied before order is checked, so a Sort with only a type still
                // changes the column before it fails.
                _column.setSortType(type);

                if(order == null)
                {
                    SAXException e = new SAXException("sort requires order attribute");
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName, e, "sort requires order attribute");
                    throw e;
                }

                _column.setSortOrder(Integer.parseInt(order));
            }
            catch(InvalidReportColumnException e)
            {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName, e, errMsg);
                throw new SAXException("Invalid report Column Exception");
            }
            catch(NumberFormatException nfe)
            {
                // A non-numeric order, e.g. Order="up", is reported the same way as a missing
                // order attribute.
                SAXException e = new SAXException("sort requires order attribute");
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName, e, "sort requires order attribute");
                throw e;
            }

        }

    }

    public void endElement(String namespaceURI, String elementName, String qName) throws SAXException
    {
        String funcName = "endElement";
        // Resetting here keeps text after a closing tag from joining the last leaf's text.
        m_pcDataOpen = false;

        if(elementName.equalsIgnoreCase("AdHocReport"))
        {
        }

        // Creation time, date, name
        if(elementName.equalsIgnoreCase("Created"))
        {
            // This local errMsg shadows the field and is updated before each pop, so an empty
            // stack reports the missing piece.
            String errMsg = "Missing created name element.";

            try
            {
                // Pop out the data one by one and do validity check on the way.
                String name = (String) objectStack.pop();

                errMsg = "Missing created timezone attribute.";
                // The pops run in reverse of push order, so the children must appear as Time,
                // TimeZone, Name in the document.
                String timezone = (String) objectStack.pop();

                errMsg = "Missing created timezone attribute.";
                String time = (String) objectStack.pop();

                // Timestamp.valueOf needs the yyyy-[m]m-[d]d hh:mm:ss[.f...] form and throws
                // IllegalArgumentException otherwise, which is caught below.
                template.setCreationTime(Timestamp.valueOf(time));
                template.setCreationTimeZone(timezone);
                template.setAuthor(name);
            }
            catch(EmptyStackException e)
            {
                  traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName, e, errMsg);
                throw new SAXException(errMsg);
            }
            catch(IllegalArgumentException e)
            {
            	 traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName, e, errMsg);
                throw new SAXException(errMsg);
            }
        }

        // Time
        if(elementName.equalsIgnoreCase("Time"))
        {
            // Leaf elements move their text from pcDataStack to objectStack for the parent to
            // collect. An element with no text adds no entry, so the pop takes the entry below it,
            // or throws EmptyStackException if there is none.
            String strTime = (String) pcDataStack.pop();
            objectStack.push(strTime);
        }

        // TimeZone
        if(elementName.equalsIgnoreCase("TimeZone"))
        {
            // This TimeZone is a child element read by Created and LastUpdate, separate from the
            // TimeZone attribute of TimeStamp.
            String timeZone = (String) pcDataStack.pop();
            objectStack.push(timeZone);
        }

        // User name
        if(elementName.equalsIgnoreCase("Name"))
        {
            String name = (String) pcDataStack.pop();
            objectStack.push(name);
        }

        // Last update
        if(elementName.equalsIgnoreCase("LastUpdate"))
        {
            // Uses the same reverse-order pops as Created.
            String errMsg = "Missing last update name element.";

            try
            {
                // Pop out the data one by one and do validity check on the way.
                String name = (String) objectStack.pop();

                errMsg = "Missing last update timezone attribute.";

                String timezone = (String) objectStack.pop();

                errMsg = "Missing last update timezone attribute.";

                String time = (String) objectStack.pop();
                // Only EmptyStackException is translated here; an IllegalArgumentException from
                // Timestamp.valueOf propagates unchanged.
                template.setLastUpdateTime(Timestamp.valueOf(time));
                template.setLastUpdateTimeZone(timezone);
                template.setLastUpdateUser(name);
            }
            catch(EmptyStackException e)
            {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName, e, errMsg);
                throw new SAXException(errMsg);
            }
        }

        // style
        if(elementName.equalsIgnoreCase("Style"))
        {
            // Style text goes straight to the template rather than through objectStack.
            String style = (String) pcDataStack.pop();
            template.setStyle(style);
        }

        // Report header
        if(elementName.equalsIgnoreCase("ReportHeader"))
        {
            // Takes the string pushed by the Title end tag, so Title must be the last value pushed
            // inside ReportHeader.
            String strTitle = (String) objectStack.pop();
            template.setTitle(strTitle);
        }

        // Title
        if(elementName.equalsIgnoreCase("Title"))
        {
            String strTitle = (String) pcDataStack.pop();
            objectStack.push(strTitle);
        }

        // Query
        if(elementName.equalsIgnoreCase("Query"))
        {
            // Because Filter is popped first, a Query expects its children in document order
            // Columns, Tables, then Filter.
            Query query = new Query();

            errMsg = "Missing Filters element";
            try
            {
                // The errMsg field is updated before each pop, so the thrown message names the
                // first missing child.
                String filter = (String) objectStack.pop();
                query.setFilter(filter);

                errMsg = "Missing Tables elements";
                Vector tables = (Vector) objectStack.pop();
                query.setTables(tables);

                errMsg = "Missing Columns elements";
                Vector columns = (Vector) objectStack.pop();
                query.setColumns(columns);

                template.setQuery(query);
            }
            catch(EmptyStackException e)
            {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName, e, errMsg);
                throw new SAXException(errMsg);
            }
            catch(InvalidQueryException e)
            {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName, e, errMsg);
                throw new SAXException(errMsg);
            }
        }

        // Columns
        if(elementName.equalsIgnoreCase("Columns"))
        {
            // Pops every object left on the stack, so when Columns closes the stack must hold only
            // ReportColumn objects; header, creation and update values have already been taken by
            // their own end tags. Popping reverses order: columns A, B, C in the document end up
            // as C, B, A in the Vector.
            Vector columns = new Vector();
            int i;

            for(i = 0; !objectStack.isEmpty(); i++)
              columns.add((ReportColumn) objectStack.pop());

            String errMsg = "Missing Column Element";
            // i counts the popped columns; zero means no Column element was present.
            if(i == 0)
            {
                SAXException e = new SAXException(errMsg);
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName, e, errMsg);
                throw e;
            }

            objectStack.push(columns);
        }

        // Column
        if(elementName.equalsIgnoreCase("Column"))
        {
            // Source is popped first, then Header, so Header must precede Source inside the Column
            // element.
            String strSource=null; String strHeader = null;

            try
            {
                errMsg="Missing Source element";
                strSource = (String) objectStack.pop();
                _column.setSource(strSource);

                errMsg="Missing Header element";
                strHeader = (String) objectStack.pop();
                _column.setName(strHeader);

             }
            catch(EmptyStackException ese)
            {
                 SAXException e =  new SAXException(errMsg);
                 traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName, e, errMsg);
                 throw e;
            }
            catch(InvalidReportColumnException ne)
            {
                 SAXException e =  new SAXException(errMsg);
                 traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName, e, errMsg);
                 throw e;
            }

            // The finished column goes onto objectStack for the Columns end tag to gather.
            objectStack.push(_column);
        }

        // header
        if(elementName.equalsIgnoreCase("Header"))
        {
            String strHeader = (String) pcDataStack.pop();
            objectStack.push(strHeader);
        }

        // Source
        if(elementName.equalsIgnoreCase("Source"))
        {
            String strSource = (String) pcDataStack.pop();
            objectStack.push(strSource);
        }

        // Tables
        if(elementName.equalsIgnoreCase("Tables"))
        {
            // Pops exactly as many strings as Table end tags were counted, leaving anything pushed
            // earlier untouched; the order is reversed as for Columns, e.g. tables T1, T2 give
            // [T2, T1].
            Vector tables = new Vector();
            int i;

            for(i=0; i < _countTable; i++)
               tables.add((String) objectStack.pop());

            String errMsg="Missing Column Element";
            // Having no Table element at all raises a SAXException.
            if( i == 0)
            {
                 SAXException e =  new SAXException(errMsg);

                 traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, funcName, e, errMsg);

                 throw e;
            }

            objectStack.push(tables);
            // Reset so that a later Tables element counts from zero.
            _countTable = 0;
        }

       // Table
        if(elementName.equalsIgnoreCase("Table"))
        {
            String strTable = (String) pcDataStack.pop();
            objectStack.push(strTable);
            // Counted so the Tables end tag knows how many entries are tables.
            _countTable++;
        }

        // Filter
        if(elementName.equalsIgnoreCase("Filter"))
        {
            // Pushes the joined filter text, or the empty string if Filter had no text, and nulls
            // the field so later text returns to pcDataStack.
            objectStack.push(m_filter);
            m_filter = null;
        }
    }

    public void characters(char[] value, int start, int length) throws SAXException
    {
        // The whole buffer is copied, and the chunk is then cut out using start and length.
        String newValue = new String(value);

        // Filter Condition is treated as part of stack, bacause of the fact, that
        // filter condition can contain special characters e.g. (&amp;&amp;)
        // characters method is splitting meaning of original string into chunks
        if (m_filter == null)
        {
            // One text node may arrive over several calls; later chunks are joined to the entry
            // already pushed for that node.
            if (m_pcDataOpen)
                pcDataStack.push((String) pcDataStack.pop() + newValue.substring(start, start + length));
            else
                pcDataStack.push(newValue.substring(start, start + length));
            // Marks the node open so the next chunk before any tag is joined to this entry; e.g.
            // chunks "Monthly " and "Sales" become one entry "Monthly Sales".
            m_pcDataOpen = true;
        }
        else
        {
            // Tags do not reset this string, so every chunk up to the Filter end tag is appended
            // in arrival order.
            m_filter  = m_filter + newValue.substring(start, start + length);
        }
    }

    public void endDocument() throws SAXException
    {
        // Marks the parse as complete after the last element has been handled.
        status = "full";
    }

    public void ignorableWhitespace(char[] value, int start, int length) throws SAXException
    {
    }

    public void processingInstruction(String target, String data) throws SAXException
    {
    }

    public void setDocumentLocator(Locator locator)
    {
    }

    public void startDocument() throws SAXException
    {
        status = "filling";
        // Records the parse start time in milliseconds.
        startTime = System.currentTimeMillis();
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException
    {
    }

    public void endPrefixMapping(String prefix) throws SAXException
    {
    }

    public void skippedEntity(String name) throws SAXException
    {
    }

}
