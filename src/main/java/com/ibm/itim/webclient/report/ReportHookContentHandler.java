package com.ibm.itim.webclient.report;

import java.util.EmptyStackException;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX XML content handler for parsing custom reports
 */
public class ReportHookContentHandler extends DefaultHandler {

    // Reference to ReportHook object 
    ReportHook reportHook = null;

    // objectStack caches partially assembled objects and eventually their attributes
    Stack      objectStack    = new Stack();
    // elementNameStack caches element names that must be matched on endElement
    // callbacks
    private Stack      elementNameStack   = new Stack();
    // pcDataStack caches #PCDATA in elements
    private Stack      pcDataStack        = new Stack();

    // Implementation status
    String             status         = "empty";
    // ctor
    public ReportHookContentHandler(ReportHook reportHook) {
        // Every report parsed is added to this hook.
        this.reportHook = reportHook;
    }

    /**Callback - convert XML to Java objects - start*/

    /**
     * <code>startElement</code> 
     *
     * @param namespaceURI namespace URI
     * @param elementName element name
     * @param qName qualified name
     * @param atts element's attributes
     * @exception SAXException exception
     */
    public void startElement(String namespaceURI, String elementName,
            String qName, Attributes atts)
        throws SAXException
    {
        //Push on element name for matching during endElement.
        elementNameStack.push(elementName);

        // Process start tag based on tag type
        if (elementName.equalsIgnoreCase("reports")) {
        } // endif "reports"

        if (elementName.equalsIgnoreCase("url")) {
            pcDataStack.clear();
        } // endif "url"

        // Element names are matched ignoring case, so "Report" and "REPORT" are treated the same.
        if (elementName.equalsIgnoreCase("report")) {
            int totalAttributes = atts.getLength();
            if(totalAttributes < 1) {
            	throw new SAXException("report requires 1 or more attributes");
            }
            
            // Must match attribute name parameter within tag
            String name = null;
            String action = null;
            
            // Only the first two attributes are looked at, by position; any more are ignored.
            String temp = atts.getLocalName(0);
            if (temp.equalsIgnoreCase("name")) {
            	name = atts.getValue(0);
            }
            else if (temp.equalsIgnoreCase("action")) {
            	action = atts.getValue(0);
            }
            // With a single attribute, SAX returns null for index 1, which the null checks below
            // allow.
            temp = atts.getLocalName(1);
            if (temp != null && temp.equalsIgnoreCase("name") && name == null) {
            	name = atts.getValue(1);
            }
            else if (temp != null && temp.equalsIgnoreCase("action") && action == null) {
            	action = atts.getValue(1);
            }
            
            // Action is pushed before name, so on the stack it sits below name and then url.
            // endElement relies on this order.
            if (action != null) objectStack.push (action); //push the action
            if (name == null) {
            	throw new SAXException("report requires name attribute");
            } else {
            	objectStack.push(name);
            }
        }
        // endif "report"
    } // end startElement

    /**
     * <code>endElement</code> 
     *
     * @param namespaceURI namespace URI (ignored)
     * @param elementName element name
     * @param qName qualified name (ignored)
     * @exception SAXException exception
     */


    public void endElement(String namespaceURI, String elementName, String qName)
        throws SAXException
    {
        // Process end tag based on tag type
        if (elementName.equalsIgnoreCase("url")) {
            // Pop the url value from pcDataStack and push onto objectStack
            String url = "";
            while (!pcDataStack.isEmpty()) {
                url = (String) pcDataStack.pop() + url;
            }
            // The url goes on top of name (and action) and is the first value popped at the end of
            // the report.
            objectStack.push(url);
        }

        if (elementName.equalsIgnoreCase("report")) {
            // The message is switched after each successful pop, so the exception says which value
            // was missing.
            String errMsg = "Missing url element.";
            try {
                String url = (String) objectStack.pop();
                errMsg = "Missing name attribute.";
                String name = (String) objectStack.pop();
                // A value left after name is treated as this report's action, so the stack must
                // hold nothing from earlier reports.
                if(!objectStack.isEmpty()) {
                	String action = (String) objectStack.pop();
                	reportHook.addReport(name, url, action);
                	// Goes straight to standard output, not the system log.
                	System.out.println("action = " + action);
                } else
                	reportHook.addReport(name, url, null);
            } catch (EmptyStackException ese) {
                throw new SAXException(errMsg);
            }
           
        }
        // endif - "report"

        if (elementName.equalsIgnoreCase("reports")) {
            // Once the root element closes, the handler stops holding on to the hook.
            reportHook = null;
        }
        // endif - "reports"

    } // end endElement

    /**
     * <code>characters</code> 
     *
     * @param value array of characters
     * @param start position where characters start
     * @param length number of characters
     * @exception SAXException exception
     */
    public void characters(char []value, int start, int length)
        throws SAXException
    {
        // Copies the whole buffer, then keeps only the range [start, start+length).
        String newValue = new String(value);

        // Every text chunk is pushed, whitespace between elements included. The url end tag joins
        // the chunks received since the url start tag.
        pcDataStack.push(newValue.substring(start, start+length));
    } // end characters

    /**
     * <code>ignorableWhitespace</code> 
     *
     * @param value an <code>char[]</code> value
     * @param start an <code>int</code> value
     * @param length an <code>int</code> value
     * @exception SAXException if an error occurs
     */
    public void ignorableWhitespace(char []value, int start, int length)
        throws SAXException
    { // No-op
    }

    /**
     * <code>processingInstruction</code> 
     *
     * @param target a <code>String</code> value
     * @param data a <code>String</code> value
     * @exception SAXException if an error occurs
     */
    public void processingInstruction(String target, String data)
        throws SAXException
    { // No-op
    }

    /**
     * <code>setDocumentLocator</code> 
     *
     * @param locator a <code>Locator</code> value
     */
    public void setDocumentLocator(Locator locator)
    { // No-op
    }

    /**
     * <code>startDocument</code> 
     *
     * @exception SAXException if an error occurs
     */
    public void startDocument() throws SAXException {
        // Status goes from "empty" to "filling" to "full" over the life of the parse.
        status = "filling";
        startTime = System.currentTimeMillis();
    } // end startDocument

    /**
     * <code>endDocument</code> 
     *
     * @exception SAXException if an error occurs
     */
    public void endDocument() throws SAXException {
        status = "full";
    } // end endDocument

    /**
     * <code>startPrefixMapping</code> 
     *
     * @param prefix a <code>String</code> value
     * @param uri a <code>String</code> value
     * @exception SAXException if an error occurs
     */
    public void startPrefixMapping(String prefix, String uri)
        throws SAXException
            { // No-op
            }


    /**
     * <code>endPrefixMapping</code> 
     *
     * @param prefix a <code>String</code> value
     * @exception SAXException if an error occurs
     */
    public void endPrefixMapping(String prefix)
        throws SAXException
    { // No-op
    }

    /**
     * <code>skippedEntity</code> 
     *
     * @param name a <code>String value</code> value
     * @exception SAXException if an error occurs
     */
    public void skippedEntity(String name)
        throws SAXException
    { // No-op
    }

    /**Callback - convert XML to Java objects - end*/
    long startTime = 0;
} // end ReportHookContentHandler
