package com.ibm.itim.xttl.handlers;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.xttl.util.XhtmlUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DeclHandler;

/**
 * XhtmlTemplateHandler is the SAX handler class used to build the parsed Document in memory from the stylesheet Template.
 * There are differences between parsing an XML stylesheet and an XHTML stylesheet.
 * The primary difference is that we are very particular about how white space is handled and how the segments are 
 * cast into the object structure. So that we can regenerate the original XTL document as closely as possible.
 * 
 */

public class XhtmlTemplateHandler extends AbstractTemplateHandler
        implements DeclHandler
    {
    private final static PDLogger TRC = JLogUtil.getTraceLogger(thisClass());

    /**
     * Folder on the class path that holds local copies of DTDs.
     */
    public static final String DTD_DIRECTORY = "dtd";

    /**
     * A hash map to track what XHTML elements are either EMPTY or not. The value is used to determine either a start element or
     * regenerated empty tag.
     */
    private Map xhtmlMap;

    /**
     * Marker looked for in the system id of an entity to decide whether a local XHTML DTD should be loaded.
     */
    private static final String XHTML = "xhtml";

    /**
     * StringBuffer used by the handler to track the header information so that we can regenerate it exactly as specified.
     */
    private StringBuffer htmlHeader;

    private XhtmlTemplateHandler(com.ibm.itim.xttl.segments.SegmentFactory factory)
        {
        super(factory);

        xhtmlMap = new java.util.HashMap();
        }

    public static XhtmlTemplateHandler newInstance(com.ibm.itim.xttl.segments.SegmentFactory factory)
        {
        // construct the handler itself
        XhtmlTemplateHandler handler = new XhtmlTemplateHandler(factory);
        return handler;
        }

    // ///////////////////////////////////////////
    //
    // SAX2 Handler methods
    //
    // ///////////////////////////////////////////

    // --- Methods from org.xml.sax.ContentHandler
    public void startDocument()
        throws SAXException
        {
        super.startDocument();
        // storage of the XHTML header to write out to the output file
        htmlHeader = new StringBuffer();

        }

    public void startElement(String namespaceURI, String lname, String qName, Attributes attributes)
        throws SAXException
        {
        super.startElement(namespaceURI, lname, qName, attributes);

        // create the root of our object model
        if (rootSegment == null)
            {
            // create the root segment and push it on the stack
            createRootSegment(htmlHeader.toString(), namespaceURI, qName, attributes);
            }
        else
            {
            // create the current segment and either push it on the stack or add it to the 
            // object model
            com.ibm.itim.xttl.segments.TemplateSegment newSegment = null;

            // check the map to see if this is a recognized XHTML tag
            if (xhtmlMap.containsKey(qName))
                {
                // is this an EMPTY element with no tag content?
                if ("EMPTY".equals(xhtmlMap.get(qName)))
                    {
                    // An element declared EMPTY is written as one self-closing tag, and its end
                    // tag is skipped in endElement.
                    newSegment = new com.ibm.itim.xttl.segments.StringSegment(XhtmlUtil.createInlineElement(qName,
                        attributes).toString(), true);
                    }
                else
                    {
                    newSegment = new com.ibm.itim.xttl.segments.StringSegment(XhtmlUtil.createStartElement(qName,
                        attributes).toString(), true);
                    }
                }
            else
                {
                // create the normal segment and add it to the current segment
                newSegment = createSegment(qName, attributes);
                }

            // now add it to the container or push it if it's a container
            updateSegmentStack(newSegment);
            }
        }

    public void endElement(String namespaceURI, String lname, String qName)
        throws SAXException
        {
        if (xhtmlMap.containsKey(qName))
            {
            // the root element is closed like a regular container
            if (qName.equals(rootSegment.getName()))
                {
                super.endElement(namespaceURI, lname, qName);
                // The return stops an end tag from being written for the root element as well.
                return;
                }

            if (TRACE_MAX)
                TRC.text(Level.DEBUG_MAX, this, "endElement", "namespace:" + namespaceURI
                    + ", localName:" + lname + ", qName:" + qName);

            // check to see if we output an end element tag or not
            if (!"EMPTY".equals(xhtmlMap.get(qName)))
                {
                // output the tag
                getCurrentContainer().addSegment(
                    new com.ibm.itim.xttl.segments.StringSegment(XhtmlUtil.createEndElement(qName)
                        .toString(), true));
                }

            }
        else
            {
            super.endElement(namespaceURI, lname, qName);
            }
        }

    // --- Methods from org.xml.sax.ext.LexicalHandler
    public void startDTD(String name, String publicId, String systemId)
        throws SAXException
        {
        super.startDTD(name, publicId, systemId);

        // save off the HTML header for later when the root segment is created
        htmlHeader.append(XhtmlUtil.createDTDDeclaration(new Object[] { name, publicId, systemId }));
        }

    // --- Methods from org.xml.sax.ext.DeclHandler
    public void elementDecl(String name, String model)
        throws SAXException
        {
        if (TRACE_MAX)
            TRC.text(Level.DEBUG_MAX, this, "elementDecl", "name: " + name + ", model: " + model);

        // store the tag and how it should be written out for reference later on
        // note that tags that have attributes but do not have any value that is enclosed/surrounded by tags
        // gets special handling
        if ("EMPTY".equals(model))
            {
            xhtmlMap.put(name, "EMPTY");
            }
        else
            {
            // assume all HTML tags that have attributes have an enclosing start and end tag
            xhtmlMap.put(name, null);
            }
        }

    public void attributeDecl(String eName, String aName, String type, String mode, String value)
        throws SAXException
        {
        if (TRACE_MAX)
            TRC.text(Level.DEBUG_MAX, this, "attributeDecl", "eName: " + eName + ", aName: " + aName
                + ", type: " + type + ", mode: " + mode + ", value: " + value);
        }

    public void internalEntityDecl(String name, String value)
        throws SAXException
        {
        if (TRACE_MAX)
            TRC.text(Level.DEBUG_MAX, this, "internalEntityDecl", "name: " + name + ", value: " + value);
        }

    public void externalEntityDecl(String name, String publicId, String systemId)
        throws SAXException
        {
        if (TRACE_MAX)
            TRC.text(Level.DEBUG_MAX, this, "externalEntityDecl", "name: " + name + ", publicId: "
                + publicId + ", systemId: " + systemId);
        }

    // --- Method from org.xml.sax.EntityResolver
    public InputSource resolveEntity(String publicID, String systemID)
        throws SAXException
        {
        if (TRACE_MAX)
            TRC.text(Level.DEBUG_MAX, this, "resolveEntity", "publicID:" + publicID + ", systemID:"
                + systemID);

        // attempt to load the file from the class path. If we are able to, then great, if not, then continue
        // with normal processing
        if (systemID != null && systemID.indexOf(XHTML) > -1)
            {
            StringBuffer qualifiedFileName = new StringBuffer();
            qualifiedFileName.append(DTD_DIRECTORY);
            // Class path resource names always use '/' as the separator.
            qualifiedFileName.append('/');
            // strip off everything up to an including the last '/' of the system id and append the location on disk
            qualifiedFileName.append(systemID.substring(systemID.lastIndexOf('/') + 1));

            if (TRACE_MAX)
                TRC.text(Level.DEBUG_MAX, this, "resolveEntity", "Loading '"
                    + qualifiedFileName.toString() + "'");

            // Uses the thread's context class loader, so which resources can be found depends on
            // the calling thread.
            URL dtdURL = Thread.currentThread().getContextClassLoader().getResource(
                qualifiedFileName.toString());
            if (dtdURL != null)
                {
                try
                    {
                    // we've successfully mapped the system id to a local resource. return that
                    // information to the parser for processing.
                    return new InputSource(dtdURL.openStream());
                    }
                catch (IOException e)
                    {
                    // the resource could not be opened; fall back to the parser's
                    // default resolution.
                    return null;
                    }
                }
            }

        // if we get here, processing continues through the normal channels of HTTP or URI requests.
        return null;
        }
    
    private static Class xhtmlTemplateHandlerClass;

    private static Class thisClass() {
      if ( null == xhtmlTemplateHandlerClass )
           {
           xhtmlTemplateHandlerClass = loadClass("com.ibm.itim.xttl.handlers.XhtmlTemplateHandler");
           }
      return xhtmlTemplateHandlerClass;
      } 
    
    static Class loadClass( String cl ) {   
        try {
            return Class.forName( cl );
         } catch( ClassNotFoundException cnfe ) {
            throw new NoClassDefFoundError( cnfe.getMessage() );
         }
      }   
    
    }
