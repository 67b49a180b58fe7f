package com.ibm.itim.xttl.handlers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * TextTemplateHandler is the SAX handler class used to build the parsed Document in memory from the stylesheet Template.
 * There are differences between parsing an XML stylesheet and an XHTML stylesheet.
 * The primary difference is that we are very particular about how white space is handled and how the segments are 
 * cast into the object structure. So that we can regenerate the original XTL document as closely as possible.
 * 
 */
public class TextTemplateHandler extends AbstractTemplateHandler
    {
    private TextTemplateHandler(com.ibm.itim.xttl.segments.SegmentFactory factory)
        {
        super(factory);
        }

    /**
     * Each call returns a new handler; handlers keep per-document state, so one instance should
     * not be shared across parses running at the same time.
     */
    public static TextTemplateHandler newInstance(com.ibm.itim.xttl.segments.SegmentFactory factory)
        {
        // construct the handler itself
        TextTemplateHandler handler = new TextTemplateHandler(factory);
        return handler;
        }

    /**
     * 
     * Callback for the start of an element. Called by SAX parser.
     * 
     * @param namespaceURI
     * @param localName
     * @param elementName
     * @param attributes
     * @throws SAXException
     */
    public void startElement(String namespaceURI, String localName, String elementName, Attributes attributes)
        throws SAXException
        {
        super.startElement(namespaceURI, localName, elementName, attributes);

        // create the root of our object model
        if (rootSegment == null)
            {
            // create the root segment and push it on the stack
            createRootSegment(null, null, elementName, null);
            }
        else
            {
            // create the current segment and either push it on the stack or add it to the 
            // object model
            updateSegmentStack(createSegment(elementName, attributes));
            }
        }
    }
