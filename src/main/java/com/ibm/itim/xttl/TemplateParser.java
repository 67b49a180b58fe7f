package com.ibm.itim.xttl;

import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.fesiextensions.FESIScriptEvaluator;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.itim.util.LRUHashMap;
import com.ibm.itim.util.ObjectCloner;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.XMLParserPool;
import com.ibm.itim.workflow.xttl.ManualActivitySegmentFactory;
import com.ibm.itim.xttl.exception.TemplateExecuteException;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.itim.xttl.handlers.AbstractTemplateHandler;
import com.ibm.itim.xttl.handlers.TextTemplateHandler;
import com.ibm.itim.xttl.handlers.XhtmlTemplateHandler;
import com.ibm.itim.xttl.segments.SegmentFactory;
import com.ibm.itim.xttl.segments.TemplateSegment;
import com.ibm.itim.xttl.segments.TextRootSegment;
import com.ibm.itim.xttl.segments.XhtmlRootSegment;
import com.ibm.itim.xttl.util.StringUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * TemplateParser
 * <p>
 * Parsers template documents of the given type (see TemplateDocument) and
 * generates the template segments.
 *
 * <p>
 * Note on actual implementation of the template parser.. SAX is used to
 * implement the framework and to convert plain text or Xhtml into a set of
 * segments.
 * Plain text which is imported with CDATA elements and XHTML with the
 * required tags can then be executed using the segments.
 *
 */
public class TemplateParser {
    
    // TODO : Remove static test method, and provide a simple front end test application.

    private static final PDLogger TRC = JLogUtil.getTraceLogger(TemplateParser.class);

    /*
     * The following peices of code relate to holding a pool of XMLReaders to be
     * reused by different instances of TemplateParser. These are used for
     * seperate threads simultaneously parsing templates. The Reader
     * instances are reusable, so this parser stores a
     * collection of them and they are allocated on a first-come first-serve
     * basis.
     */

    public static final String DECLARATION_HANDLER = "http://xml.org/sax/properties/declaration-handler";
    public static final String LEXICAL_HANDLER = "http://xml.org/sax/properties/lexical-handler";
    

    /**
     * Readers are shared across all parser instances and threads through this pool; every acquire
     * is paired with a release in a finally block.
     */
    private static final XMLParserPool parserPool = new XMLParserPool(10); // hope this doesnt become a bottleneck.
    private final SegmentFactory segmentFactory;
    /**
     * Per-instance state set by setupReader and read after parse, so one parser must not run two
     * parses at once.
     */
    private AbstractTemplateHandler templateHandler;
    /**
     * Keyed by TemplateDocument, so the document's equals and hashCode decide cache hits; access
     * is synchronized because the map is static and shared by all parsers.
     */
    private static Map cache = Collections.synchronizedMap(new LRUHashMap());
    
    /**
     * Test method; will parse and execute htmltest.xml and output the results to System.out
     */
    public static void main(String args[]) {
        try {
            System.out.println();
            TemplateParser templateParser = TemplateParser.newInstance(new ManualActivitySegmentFactory());
            String htmlInput = getFile("htmltest.xml");
            TemplateDocument templateDocument =new TemplateDocument(htmlInput, TemplateDocument.XHTML_TEMPLATE_TYPE);
            System.out.println("-=-=-=-=-=-=- Running validation");
            System.out.println("Validation: " + templateParser.validate(templateDocument));
            System.out.println("-=-=-=-=-=-=- Running parseTemplate");
            TemplateSegment rootSegment = templateParser.parseTemplate(templateDocument);
            System.out.println("-=-=-=-=-=-=- Printing out Segment Tree");
            System.out.println(rootSegment);
            System.out.println("-=-=-=-=-=-=- Printing out Segment Tree toXML");
            System.out.println(rootSegment.toXML());
            
            Map env = new HashMap();
            env.put("locale", Locale.getDefault());
            env.put ("script.evaluator", new FESIScriptEvaluator ("fesiextensions.properties", "fesi.extension.Workflow"));
            
            System.out.println("-=-=-=-=-=-=- Printing out Segment Tree execution (defer=false)");
            try {
                System.out.println(templateParser.executeTemplate(rootSegment, env, false));
            } catch (TemplateExecuteException e1) {
                e1.printStackTrace();
            }
            System.out.println("-=-=-=-=-=-=- Printing out (defer=true) output");
            try {
                String deferredOutput = templateParser.executeTemplate(rootSegment, env, true);
                System.out.println(deferredOutput);
                System.out.println("-=-=-=-=-=-=- Printing out (defer=false) output using previous");
                try {
                    System.out.println(templateParser.parseAndExecuteTemplate(new TemplateDocument(deferredOutput, templateDocument.getType()), env, false));
                } catch (TemplateExecuteException e1) {
                    e1.printStackTrace();
                }
            } catch (TemplateExecuteException e) {
                e.printStackTrace();
            }   
            
            System.out.println("-=-=-=-=-=-=- main done");
        } catch (TemplateParseException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }catch (ScriptEvaluatorException e) {
            e.printStackTrace();
        }
    }

    private static String getFile(String filename) throws MalformedURLException{
        File f = new File(filename);
        URL url  = f.toURL();
        StringBuffer value = new StringBuffer();

        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));

            String tempValue;
            while ((tempValue = reader.readLine()) != null){
                value.append(tempValue + "\n");
            }

            reader.close();
        } catch (IOException e){
            e.printStackTrace();
        }

        return value.toString();
    }
    
    public static TemplateParser newInstance(SegmentFactory segmentFactory) {
        return new TemplateParser(segmentFactory);
    }

    /**
     * Creates a new template parser.
     */
    private TemplateParser(SegmentFactory segmentFactory) {
        super();
        this.segmentFactory = segmentFactory;
    }

    /**
     * Sets up the "reader" to start parsing a template document with the given document type.
     * The specified locale should be used to resolve errors within the template.
     */
    private XMLReader setupReader(XMLReader reader, int type, Locale locale) throws SAXException {
        // The cast assumes the pool hands out Xerces SAX parsers; the locale only affects the
        // parser's own error messages.
        if (locale != null) {
            ((SAXParser)reader).setLocale(locale);
        }
        
        switch (type) {
            case TemplateDocument.TEXT_TEMPLATE_TYPE:
                this.templateHandler = TextTemplateHandler.newInstance(segmentFactory);
                break;
            case TemplateDocument.XHTML_TEMPLATE_TYPE:
                this.templateHandler = XhtmlTemplateHandler.newInstance(segmentFactory);
                // Only Xhtml needs declaration events; the text handler is not registered for
                // them.
                reader.setProperty(DECLARATION_HANDLER, templateHandler);
                break;
            default:
                throw new SAXException("Invalid template document type");
        }
        reader.setProperty(LEXICAL_HANDLER, templateHandler);
        reader.setContentHandler(templateHandler);
        reader.setEntityResolver(templateHandler);
        reader.setErrorHandler(templateHandler);
        // These Xerces features report character and built-in entity references to the handler
        // instead of resolving them silently.
        reader.setFeature("http://apache.org/xml/features/scanner/notify-char-refs", true);
        reader.setFeature("http://apache.org/xml/features/scanner/notify-builtin-refs", true);

        return reader;
    }
    
    public Map getCache () { return cache; }

    /**
     * This method parses a TemplateDocument, using the specified locale to resolve
     * messages in case of errors. This is done to ensure the errors will get generated
     * in the locale of the server.
     *
     * @throws TemplateParseException.  If errors occur, a TemplateParseException will be thrown.  The parameter is where
     * this error occured.
     */
    private TemplateSegment parseTemplateDocument(TemplateDocument templateDocument, Locale locale) throws TemplateParseException {

        if (templateDocument==null)
            throw new IllegalArgumentException("Cannot parse a null templateDocument parameter.");

        // See if this template was already parsed...
        TemplateSegment cachedTemplate = (TemplateSegment)cache.get(templateDocument);        
        // A deep copy is returned so callers can change the tree without altering the cached
        // original.
        if ( cachedTemplate != null ) {
            return (TemplateSegment)ObjectCloner.deepCopy(cachedTemplate);
        }


        XMLReader xmlReader = null;
        try {
            xmlReader = parserPool.acquire();

            // The reader is reconfigured on every use because pooled readers keep handlers from
            // their previous parse.
            xmlReader = setupReader(xmlReader, templateDocument.getType(), locale);

            xmlReader.parse(templateDocument.getInputSource());

            // Add a copy to the cache so it isn't reparsed on each request
            cache.put(templateDocument, ObjectCloner.deepCopy(templateHandler.getRootContainer()));

            return this.templateHandler.getRootContainer();

        } catch (org.xml.sax.SAXException se) {
            traceMin("parseTemplate", "SAXException - Error during template parsing: " + se.getMessage() + insertLocatorString());

                // for an embedded exception, this is used as the cause.
            Exception nestedException = se.getException();
            // A TemplateParseException wrapped inside the SAXException came from the handler or
            // segment code; it is rethrown as is, after location details are added when a locator
            // exists.
            if (nestedException instanceof TemplateParseException) {
                // This came from the providers code, so just pass it up the chain.
                // Set the attributes for errormsg generation
                if (templateHandler.getDocumentLocator () != null) {
                    ((TemplateParseException)nestedException).setExceptionInformation(templateHandler.getDocumentLocator(), templateDocument);
                }
                throw (TemplateParseException)nestedException;
            } else {
                // throw a new TemplateParseException with a whole bunch of information for displaying
                // errors to the user
                throw new TemplateParseException ("com.ibm.itim.xttl.ERROR_DURING_TEMPLATE_PARSING",
                        new Object[] {},se, templateHandler.getDocumentLocator (), templateDocument, se.getMessage());
            }
            
        } catch (java.io.IOException ioe) {
            traceMin("parseTemplate", "IOException - Error during template parsing: " + ioe.getMessage());
            StandardExceptionParameters sep = new StandardExceptionParameters(ioe);
            throw new TemplateParseException(sep.getMessageId(), sep.getTokens());
        } finally {
            // Runs on success and on failure so the pooled reader is always returned; release is
            // called with null if acquire threw.
            parserPool.release(xmlReader);
        }
    }

    private void traceMin(String method, String message) {
        if (TRC.isLoggable(Level.DEBUG_MIN)) {
            TRC.text(Level.DEBUG_MIN, this, method, message);
        }
    }

    private String insertLocatorString() {
        // Reads the locator from the handler of the last setup, so it describes the parse that
        // just failed.
        Locator locator = templateHandler.getDocumentLocator();
        if (locator != null) {
            return " (publicId:" + locator.getPublicId() + ", systemId:" + locator.getSystemId()
                        + ", line:" + locator.getLineNumber() + ", column:" + locator.getColumnNumber() + ")";
        } else {
            return " (empty locator)";
        }
    }

    public TemplateSegment parseTemplate(TemplateDocument templateDocument, Locale locale) throws TemplateParseException {
        return parseTemplateDocument(templateDocument, locale);
    }

    public TemplateSegment parseTemplate(TemplateDocument templateDocument) throws TemplateParseException  {
        return parseTemplateDocument(templateDocument, null);
    }

    public String executeTemplate(TemplateSegment rootTemplateSegment, Map environment, boolean deferLocale) throws TemplateExecuteException {
        // Only the presence of the key matters to segments; the value is null. The caller's map is
        // changed and keeps the key afterwards.
        if(rootTemplateSegment instanceof XhtmlRootSegment)
            environment.put("is.xhtml", null); // this thing does not care what it contains only that it exists

        StringBuffer output = new StringBuffer();
        rootTemplateSegment.execute(output, environment, deferLocale);

        // Special characters normalized during parsing are restored before output.
        String outputString = StringUtil.denormalizeSpecialCharacters(output.toString());

        // Text output is unescaped only when the locale is not deferred; deferred output stays
        // escaped so it can be parsed again as a template.
        if (rootTemplateSegment instanceof TextRootSegment &&  deferLocale==false)
            return TextUtility.unEscapeSpecialCharacters(outputString.toString());
        else
            return outputString;

    }
    
    /**
     * Parses and executes the given template and returns its value, using the specified environment map and <code>deferLocale</code>
     * parameter.  <code>WARNING</code> - If a template segment segment throws an exception while executing template,
     * there is no way to recover to the state prior to execution (partial execution). 
     *
     * @throws TemplateParseException
     * @throws TemplateExecuteException
     */
    public String parseAndExecuteTemplate(TemplateDocument templateDocument, Map environment, boolean deferLocale) throws TemplateParseException, TemplateExecuteException {
        return executeTemplate(parseTemplate(templateDocument), environment, deferLocale);
    }
    
    
    public boolean validate(TemplateDocument templateDocument, Locale locale) throws TemplateParseException {
        String template = templateDocument.getTemplate();
        if(template != null){
            // A blank or whitespace-only template counts as valid without parsing. A text document
            // is never blank here, since the constructor wraps it in header and footer.
            String templateTmp = template.trim();
            if(templateTmp.length() == 0)
                return true;
        }
        // The parsed tree is discarded; validation relies only on the exception, though a
        // successful parse still fills the cache.
        parseTemplateDocument(templateDocument, locale);
        return true; // if no exception was thrown, we're good
    }
    
    public boolean validate(TemplateDocument templateDocument) throws TemplateParseException {
        return validate(templateDocument, null);
    }
}
