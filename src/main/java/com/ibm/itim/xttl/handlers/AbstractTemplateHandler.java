package com.ibm.itim.xttl.handlers;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.itim.xttl.segments.TemplateSegment;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;

/**
 * AbstractTemplateHandler is the SAX handler class used to build the parsed Document in memory from the stylesheet Template.
 * 
 */
public abstract class AbstractTemplateHandler implements ContentHandler, ErrorHandler, EntityResolver, LexicalHandler
    {
    /**
     * Trace levels are read once when the handler is created, so changing the log level later has
     * no effect on an existing handler.
     */
    private static final PDLogger TRC = JLogUtil.getTraceLogger(thisClass());
    
    protected final boolean TRACE_MAX = TRC.isLoggable(Level.DEBUG_MAX);

    protected final boolean TRACE_MID = TRC.isLoggable(Level.DEBUG_MID);

    protected final boolean TRACE_MIN = TRC.isLoggable(Level.DEBUG_MIN);

    /**
     * Used to create segment objects as they are encountered in the template.
     */
    protected com.ibm.itim.xttl.segments.SegmentFactory segmentFactory;

    /**
     * During the parsing of the XML the segments are added to the object model one at a time.
     * Segment container objects are pushed onto this stack and sub-segments added to them until the container is complete.
     * 
     */
    protected Stack segmentStack;

    /**
     * Used to get the current line and column number from the parser.
     * 
     */
    protected Locator locator;

    /**
     * Root of the XML document object model
     */
    protected com.ibm.itim.xttl.segments.TemplateSegment rootSegment;

    /**
     * A boolean indicating whether or not we should report Lexical events.
     */
    boolean processLexicalEvents;

    /**
     * The parser will tell us about the characters within entities and the regeneration of the entities themselves. In order to keep
     * the incoming stylesheet as close to the generated output as possible we need to regenerate the original XML in memory.
     */
    protected boolean regeneratedAnEntity;

    /**
     * Logs only when minimum debug tracing is on; it never throws, so callers must still rethrow
     * the exception themselves.
     */
    protected void traceException(String methodName, String trcMsg, Throwable exception)
        {
        if (TRACE_MIN)
            TRC.exception(Level.DEBUG_MIN, methodName, trcMsg, exception);
        }

    /**
     * AbstractTemplateHandler constructor
     */
    protected AbstractTemplateHandler(com.ibm.itim.xttl.segments.SegmentFactory factory)
        {
        this.segmentFactory = factory;
        }

    /**
     * Assumes the stack is not empty; content that arrives before the root element, or after the
     * root has been popped, makes peek throw EmptyStackException.
     */
    protected com.ibm.itim.xttl.segments.ContainerSegment getCurrentContainer()
        {
        return (com.ibm.itim.xttl.segments.ContainerSegment) segmentStack.peek();
        }

    /**
     * Helper method to capture exceptions and re-throw them as a SAXException.
     * 
     * @param documentType
     * @param namespaceURI
     * @param localName
     * @param attributes
     * @throws SAXException
     */
    protected void createRootSegment(String documentType, String namespaceURI, String localName,
        org.xml.sax.Attributes attributes) throws SAXException
        {
        // Parse errors are wrapped in SAXException because SAX callbacks may only throw
        // SAXException; the original exception stays available as its cause.
        try
            {
            rootSegment = segmentFactory.createRootSegment(documentType, namespaceURI, localName, attributes);
            }
        catch (TemplateParseException tpe)
            {
            traceException("createRootSegment", "TemplateParseException thrown on creating root segment:"
                + localName, tpe);
            throw new SAXException(tpe);
            }
        // push it on the stack
        segmentStack.push(rootSegment);
        }

    /**
     * Create the segment that matches this tag with the attributes that were specified.
     * 
     * @param rawName - tag of the incoming segment
     * @param attributes - attributes specified on that tag
     * @throws SAXException
     */
    protected TemplateSegment createSegment(String rawName, org.xml.sax.Attributes attributes)
        throws SAXException
        {
        // Failures are wrapped the same way as in createRootSegment.
        try
            {
            //create the segment
            return segmentFactory.createSegment(rawName, attributes);
            }
        catch (TemplateParseException tpe)
            {
            traceException("createSegment", "TemplateParseException thrown creating the current segment:"
                + rawName, tpe);
            throw new SAXException(tpe);
            }
        }

    /**
     * Push the new segment on the stack if a container or add it to the currently active container segment if it is not.
     * 
     * @param newSegment - segment to add to the object model
     * @throws SAXException
     */
    protected void updateSegmentStack(TemplateSegment newSegment)
        throws SAXException
        {
        // is the incoming segment a container segment?
        if (segmentFactory.isContainer(newSegment.getName()))
            {
            // push it on the stack
            segmentStack.push(newSegment);
            }
        else
            {
            try
                {
                newSegment.validate();
                }
            catch (TemplateParseException tpe)
                {
                traceException(
                    "updateSegmentStack",
                    "TemplateParseException on validating the new segment: " + newSegment.toXML(),
                    tpe);
                throw new SAXException(tpe);
                }

            // this is not a container so just add it to the current container
            getCurrentContainer().addSegment(newSegment);
            }
        }

    // ///////////////////////////////////////////
    //
    // Construction related methods
    //
    // ///////////////////////////////////////////

    public TemplateSegment getRootContainer()
        {
        return rootSegment;
        }

    public Locator getDocumentLocator()
        {
        return locator;
        }

    // ///////////////////////////////////////////
    //
    // SAX2 Handler methods
    //
    // ///////////////////////////////////////////

    // --- Methods from org.xml.sax.ContentHandler
    public void setDocumentLocator(Locator incomingLocator)
        {
        locator = incomingLocator;
        }

    public void startDocument()
        throws SAXException
        {
        if (TRACE_MAX)
            TRC.text(Level.DEBUG_MAX, this, "startDocument", "Entry - Exit");

        // reset the document variables
        rootSegment = null;
        // The stack is created fresh for each document, so a handler can parse several documents
        // one after another but not at the same time.
        segmentStack = new Stack();
        regeneratedAnEntity = false;
        // default to true for just content from a stylesheet
        processLexicalEvents = true;
        }

    public void startPrefixMapping(String prefix, String uri)
        throws SAXException
        {
        if (TRACE_MAX)
            TRC.text(Level.DEBUG_MAX, this, "startPrefixMapping", "prefix:" + prefix + ", uri:" + uri);
        }

    public void startElement(String namespaceURI, String lname, String qName, Attributes attributes)
        throws SAXException
        {
        if (TRACE_MAX)
            TRC.text(Level.DEBUG_MAX, this, "startElement", "namespace:" + namespaceURI
                + ", localName:" + lname + ", qName:" + qName + ", attrs.getLength():"
                + attributes.getLength() + ", attrs:[{"
                + com.ibm.itim.xttl.util.XhtmlUtil.attributesToString(attributes) + "}]");
        }

    public void endElement(String namespaceURI, String lname, String qName)
        throws SAXException
        {
        if (TRACE_MAX)
            TRC.text(Level.DEBUG_MAX, this, "endElement", "namespace:" + namespaceURI + ", localName:"
                + lname + ", qName:" + qName);

        // Only container tags were pushed, so only their end tags pop; non-container tags have
        // nothing to undo.
        if (segmentFactory.isContainer(qName))
            {
            // pop the current container from the stack
            TemplateSegment newContainer = (TemplateSegment) segmentStack.pop();

            try
                {
                // The root container is never popped here; it stays on the stack, so the following
                // getCurrentContainer call is safe for nested containers.
                newContainer.validate();
                }
            catch (TemplateParseException tpe)
                {
                traceException("endElement",
                    "TemplateParseException on validating the new container: " + newContainer.toXML(),
                    tpe);
                throw new SAXException(tpe);
                }

            // and add it to the current container
            getCurrentContainer().addSegment(newContainer);
            }
        }

    public void characters(char[] chars, int start, int length)
        throws SAXException
        {
        if (TRACE_MAX)
            TRC.text(Level.DEBUG_MAX, this, "characters", "length: " + length + ", chars: {"
                + new String(chars, start, length) + "}");

        // The parser reports an entity's replacement text through characters right after
        // startEntity. The entity reference itself has already been stored, so that one chunk is
        // skipped to avoid writing the text twice.
        if (regeneratedAnEntity)
            {
            // we've handled this character segment as part of creating the new entity segment...
            // reset the flag and continue
            regeneratedAnEntity = false;
            }
        else
            {
            getCurrentContainer().addSegment(
                new com.ibm.itim.xttl.segments.StringSegment(new String(chars, start, length)));
            }
        }

    public void ignorableWhitespace(char[] chars, int start, int length)
        throws SAXException
        {
        if (TRACE_MAX)
            TRC.text(Level.DEBUG_MAX, this, "ignorableWhitespace", "length: " + length + ", whitespace: {"
                + new String(chars, start, length) + "}");

        // Ignorable whitespace is kept as text so the regenerated output keeps the original
        // layout.
        getCurrentContainer().addSegment(
            new com.ibm.itim.xttl.segments.StringSegment(new String(chars, start, length)));
        }

    public void endPrefixMapping(String prefix)
        throws SAXException
        {
        if (TRACE_MAX)
            TRC.text(Level.DEBUG_MAX, this, "endPrefixMapping", "prefix:" + prefix);
        }

    public void endDocument()
        throws SAXException
        {
        if (TRACE_MAX)
            TRC.text(Level.DEBUG_MAX, this, "endDocument", "Entry - Exit");

        // cleanup object instances
        segmentStack.clear();
        // After endDocument the stack is null, so any later callback that needs the current
        // container throws NullPointerException until startDocument runs again.
        segmentStack = null;
        }

    public void processingInstruction(String target, String data)
        throws SAXException
        {
        if (TRACE_MAX)
            TRC.text(Level.DEBUG_MAX, this, "processingInstruction", "target:" + target + ", data:"
                + data);
        }

    public void skippedEntity(String name)
        throws SAXException
        {
        if (TRACE_MAX)
            TRC.text(Level.DEBUG_MAX, this, "skippedEntity", "name:" + name);
        }

    // --- Methods from org.xml.sax.ErrorHandler
    public void error(SAXParseException exception)
        throws SAXException
        {
        traceException("error", "SAXParseException - exception.getPublicId():"
            + exception.getPublicId() + ", exception.getSystemId():" + exception.getSystemId()
            + ", exception.getColumnNumber():" + exception.getColumnNumber()
            + ", exception.getLineNumber():" + exception.getLineNumber(), exception);
        }

    public void fatalError(SAXParseException exception)
        throws SAXException
        {
        traceException("fatalError", "SAXParseException - exception.getPublicId():"
            + exception.getPublicId() + ", exception.getSystemId():" + exception.getSystemId()
            + ", exception.getColumnNumber():" + exception.getColumnNumber()
            + ", exception.getLineNumber():" + exception.getLineNumber(), exception);
        }

    public void warning(SAXParseException exception)
        throws SAXException
        {
        traceException("warning", "SAXParseException - exception.getPublicId():"
            + exception.getPublicId() + ", exception.getSystemId():" + exception.getSystemId()
            + ", exception.getColumnNumber():" + exception.getColumnNumber()
            + ", exception.getLineNumber():" + exception.getLineNumber(), exception);
        }

    // --- Method from org.xml.sax.EntityResolver
    public InputSource resolveEntity(String publicID, String systemID)
        throws SAXException
        {
        if (TRACE_MAX)
            TRC.text(Level.DEBUG_MAX, this, "resolveEntity", "publicID:" + publicID + ", systemID:"
                + systemID);

        // use the standard systems id defauts
        return null;
        }

    // --- Methods from org.xml.sax.ext.LexicalHandler
    public void startDTD(String name, String publicId, String systemId)
        throws SAXException
        {
        if (TRACE_MAX)
            TRC.text(Level.DEBUG_MAX, this, "startDTD", "name:" + name + ", publicId:" + publicId
                + ", systemId:" + systemId);

        // don't process any Lexical events - do not regenerate any in memory
        processLexicalEvents = false;
        }

    public void endDTD()
        throws SAXException
        {
        if (TRACE_MAX)
            TRC.text(Level.DEBUG_MAX, this, "endDTD", "Entry - Exit");

        // if we do any Lexical events again, we must track them in memory for regeneration
        processLexicalEvents = true;
        }

    public void startEntity(String name)
        throws SAXException
        {
        if (TRACE_MAX)
            TRC.text(Level.DEBUG_MAX, this, "startEntity", "name:" + name);

        // if we are supposed to process lexical events, then this is a segment that must be loaded into memory
        if (processLexicalEvents)
            {
            // recreate the original entity
            String entity = com.ibm.itim.xttl.util.XhtmlUtil.createEntity(name).toString();
            // The entity is written back in its original reference form so the output matches the
            // input instead of containing its expansion.
            getCurrentContainer().addSegment(new com.ibm.itim.xttl.segments.StringSegment(entity));

            // mark that we've regenerated an entity segment
            regeneratedAnEntity = true;
            }
        }

    public void endEntity(String name)
        throws SAXException
        {
        if (TRACE_MAX)
            TRC.text(Level.DEBUG_MAX, this, "endEntity", "name:" + name);
        }

    public void startCDATA()
        throws SAXException
        {
        if (TRACE_MAX)
            TRC.text(Level.DEBUG_MAX, this, "startCDATA", "Entry - Exit");
        }

    public void endCDATA()
        throws SAXException
        {
        if (TRACE_MAX)
            TRC.text(Level.DEBUG_MAX, this, "endCDATA", "Entry - Exit");

        }

    public void comment(char[] chars, int start, int length)
        throws SAXException
        {
        if (TRACE_MAX)
            TRC.text(Level.DEBUG_MAX, this, "comment", "length: " + length + ", chars:{"
                + new String(chars, start, length) + "}");
        }
    
    private static Class abstractTemplateHandlerClass;
    
    /**
     * Looks the class up by name once and caches it for the logger; a missing class becomes
     * NoClassDefFoundError.
     */
    private static Class thisClass() {
      if ( null == abstractTemplateHandlerClass )
           {
           abstractTemplateHandlerClass = loadClass("com.ibm.itim.xttl.handlers.AbstractTemplateHandler");
           }
      return abstractTemplateHandlerClass;
      } 
    
    static Class loadClass( String cl ) {   
        try {
            return Class.forName( cl );
         } catch( ClassNotFoundException cnfe ) {
            throw new NoClassDefFoundError( cnfe.getMessage() );
         }
      }   
    
    }
