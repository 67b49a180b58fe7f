package com.ibm.itim.workflow.definition;

import com.ibm.dom.wrappers.DOMParser;
import com.ibm.dom.wrappers.InvalidDefinitionFormatException;
import com.ibm.dom.wrappers.ParserException;

import java.io.CharArrayReader;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The ProcessDefinitionParser is a utility class that is the entry point for parsing a process definition from its
 * XML form given as a XML string.
 */
public class ProcessDefinitionParser
    implements ErrorHandler
{
    /**
     * Parses a XML string to construct a ProcessDefinition.
     *
     * Returns a parsed process definition from a String containing the XML form.
     * @param xmlString   An XML string declaring a process definition which conforms to the DTD.
     * @return ProcessDefinition An object representation of a process defintion in memory.
     */
    public static ProcessDefinition parse( final String xmlString)
        throws ParserException, InvalidDefinitionFormat
    {
        // Delegates with createGraph false, so the result is a plain ProcessDefinition and never a
        // ProcessDefinitionGraph.
        return parse( xmlString, false );
    }

    /**
     * Parses a XML string to construct a ProcessDefinition, or a ProcessDefinitionGraph if requested.
     *
     * Returns a parsed process definition from a String containing the XML form.
     * @param xmlString   An XML string declaring a process definition which conforms to the DTD.
     * @param createGraph true to build a ProcessDefinitionGraph.
     * @return ProcessDefinition An object representation of a process defintion in memory.
     */
    public static ProcessDefinition parse(final String xmlString, boolean createGraph )
        throws ParserException, InvalidDefinitionFormat
    {
        try
        {
            // A null xmlString raises NullPointerException here, outside the translated exception
            // path.
            CharArrayReader charReader = new CharArrayReader( xmlString.toCharArray() );
            InputSource inputSource = new InputSource( charReader );

            // Create the DOMParser, without validation.
            DOMParser parser = new DOMParser();
            // Each call gets its own handler instance. Its methods only print to standard error
            // and return; they throw nothing themselves.
            ErrorHandler error = new ProcessDefinitionParser();

            parser.setErrorHandler( error );
            // The DTD is not enforced here, so structural problems surface only in
            // ProcessDefinition.parse or ProcessDefinitionGraph.parse.
            parser.setValidation( false );
            Document definition = parser.parse( inputSource );
            NodeList elements = definition.getChildNodes();

            // Only direct children of the document are scanned. The name match is case-sensitive
            // and the first PROCESSDEFINITION found wins.
            for ( int i = 0; i < elements.getLength(); i++ )
            {
                Node topchild = elements.item( i );
                if (topchild.getNodeName().equals( "PROCESSDEFINITION" ))
                {
                    // This is the only node that we care.
                    // Now traverse through its children subsequently.
                    if ( !createGraph )
                        return ProcessDefinition.parse( topchild );
                    else
                        return ProcessDefinitionGraph.parse( topchild );
                }
            }

            // Will only get here if cannot find the PROCESSDEFINITION tag.
            throw new InvalidDefinitionFormat( "com.ibm.itim.workflow.definition.missingProcessDefinitionTag", null );
        }
        catch (InvalidDefinitionFormatException e )
        {
            // Only InvalidDefinitionFormatException is translated; ParserException propagates as
            // declared.
            throw new InvalidDefinitionFormat(  "com.ibm.itim.workflow.definition.processDefinitionMalformed",
                                                new Object[] { e },
                                                e );
        }
    }

    private ProcessDefinitionParser()
    {
    }

    /**
     * The WARNING function for ErrorHandler.  It is just echoed to standard error.
     */
    public void warning( SAXParseException e )
        throws SAXException
    {
        System.err.println( "Parser warning: ["
                            + e.getClass().getName()
                            + "] "
                            + e.getMessage());
    }

    /**
     * The ERROR function for ErrorHandler.  It is just echoed to standard error.
     */
    public void error( SAXParseException e )
        throws SAXException
    {
        System.err.println( "Parser error: ["
                            + e.getClass().getName()
                            + "] "
                            + e.getMessage());                
    }

    /**
     * The FATAL ERROR function for ErrorHandler.  It is just echoed to standard error.
     */
    public void fatalError( SAXParseException e )
        throws SAXException
    {
        System.err.println( "Parser fatal error: ["
                            + e.getClass().getName()
                            + "] "
                            + e.getMessage());                
    }

    /**
     * Parse process and activity loop conditions from the script section
     * which contains one script in <![CDATA[  ]]> section if any.
     *
     * DTD for the format of the script section
     *
     * <SCRIPT>
     *     <![CDATA[  ]]>       -- not required
     * </SCRIPT>
     */
    public static String parseScript(Node scriptRoot)
    {
        NodeList definition = scriptRoot.getChildNodes();
        // Looks only at direct children of scriptRoot, matches SCRIPT in any case, and uses the
        // first match. Returns null when no SCRIPT child exists.
        for ( int i = 0; i < definition.getLength(); i++ )
        {
            Node current = definition.item( i );
            String nodeName = current.getNodeName();
            current.getAttributes();
            if ( nodeName.equalsIgnoreCase("SCRIPT" ) )
            {
                StringBuffer option = new StringBuffer();
                NodeList options = current.getChildNodes();
                for ( int j = 0; j < options.getLength(); j++ )
                {
                    Node script = options.item( j );
                    // CDATASection is a subtype of Text, so CDATA content is collected along with
                    // plain text. An empty SCRIPT yields "" rather than null.
                    if ( script instanceof Text )
                        option.append(script.getNodeValue() );
                }
                return option.toString();
            }
        }
        return null;
    }
    
    /**
     * Create an Element corresponding to a Script tag.
     * @param doc - document to be used to create XML elements.
     * @param strScript - string of JavaScript
     * @return an Element for a Script tag.
     */
    public static Element createScriptElement(Document doc, String strScript)
    {
        // Null or empty input yields null rather than an empty SCRIPT element, so callers must
        // check the result before appending it.
        if ( (strScript != null)&&(strScript.length() > 0) ) {
            Element scriptElement = doc.createElement("SCRIPT");
            // CDATA keeps characters such as < and & in the script without escaping.
            CDATASection scriptSection = doc.createCDATASection(strScript);
            scriptElement.appendChild(scriptSection);
            return scriptElement;
        }
        return null;
    }

}
