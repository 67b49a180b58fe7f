package com.ibm.itim.workflow.definition;

import com.ibm.itim.common.properties.PropertiesManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The WorkflowDataSyntax represents workflow data syntaxes supported by an application.
 */
public class WorkflowDataSyntax {
	
	//////////////////////////////////////////////////
	// NESTED CLASS Syntax Parser
	//////////////////////////////////////////////////
	private static class SyntaxParser extends DefaultHandler {
		/**
		 * Loaded by name at run time. If this class is not on the classpath, parsing fails with
		 * missingSyntaxParser.
		 */
		private final static String DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";
		private final static String SYNTAX_ELEMENT = "SYNTAX";
		private final static String SYNTAXDEF_ELEMENT = "SYNTAXDEF";
		private final static String NAME_ATTR = "NAME";
		private final static String JAVACLASS_ATTR = "JAVACLASS";
		private final static String JAVASCRIPTCLASS_ATTR = "JAVASCRIPTCLASS";
		private final static String LABEL_ATTR = "LABEL";
		private final static String VISIBLE_ATTR = "VISIBLE";
		private final WorkflowDataSyntax syntax;

		private SyntaxParser(WorkflowDataSyntax syntax) {
			this.syntax = syntax;
		}

		public void parse(File xmlFile) throws WorkflowSyntaxDefinitionException {
			try {
				XMLReader parser = (XMLReader) Class.forName(DEFAULT_PARSER_NAME)
						.newInstance();
				// Do not resolve external entities.
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				// External general and parameter entities are switched off, so the file cannot
				// pull in content from other files or URLs.
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser.setContentHandler(this);
				// DefaultHandler ignores warnings and recoverable errors. Only a fatal error
				// throws, and it surfaces as a wrapped SAXException.
				parser.setErrorHandler(this);
				// Decoding is done by FileReader with the platform default charset, not by the XML
				// encoding declaration.
				parser.parse(new InputSource(new FileReader(xmlFile)));
			} catch (java.lang.ClassNotFoundException e) {
				throw new WorkflowSyntaxDefinitionException(
						"com.ibm.itim.workflow.definition.missingSyntaxParser",
						new Object[] { DEFAULT_PARSER_NAME }, e);
			} catch (java.lang.InstantiationException e) {
				throw new WorkflowSyntaxDefinitionException(
						"com.ibm.itim.workflow.definition.abstractClassOrAccessError",
						new Object[] { DEFAULT_PARSER_NAME }, e);
			} catch (java.lang.IllegalAccessException e) {
				throw new WorkflowSyntaxDefinitionException(
						"com.ibm.itim.workflow.definition.abstractClassOrAccessError",
						new Object[] { DEFAULT_PARSER_NAME }, e);
			} catch (java.io.IOException e) {
				throw WorkflowSyntaxDefinitionException.wrapException(e);
			}catch (org.xml.sax.SAXException e) {
				throw WorkflowSyntaxDefinitionException.wrapException(e);
			}
		}

		/**
		 * @see org.xml.sax.ContentHandler#startDocument()
		 */
		public void startDocument() {// do nothing
		}

		/**
		 * @see org.xml.sax.ContentHandler#startElement(String, String, String, Attributes)
		 */
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) {
			
			// Matches SYNTAXDEF in any case. No other element, including SYNTAX, adds anything to
			// the table.
			if (localName.compareToIgnoreCase(SYNTAXDEF_ELEMENT) == 0) {
				String name = attributes.getValue(NAME_ATTR);
				String label = attributes.getValue(LABEL_ATTR);
				String javaClass = attributes.getValue(JAVACLASS_ATTR);
				String javaScriptClass = attributes.getValue(JAVASCRIPTCLASS_ATTR);
				String visibleStr = attributes.getValue(VISIBLE_ATTR);
				boolean isVisible = true;
				if(visibleStr != null && visibleStr.length() > 0) {
					// Only "true", in any case, gives true. For example, "yes" gives false, while
					// an absent or empty VISIBLE leaves the default of true.
					Boolean b = new Boolean(visibleStr);
					isVisible = b.booleanValue();
				}

				WorkflowDataSyntaxDefinition def = new WorkflowDataSyntaxDefinition(
						name, label, javaClass, javaScriptClass, isVisible);
				// A repeated NAME replaces the earlier definition. A missing NAME is stored under
				// a null key.
				syntax.syntaxTable.put(name, def);
			}
		} // startElement

		/**
		 * @see org.xml.sax.ContentHandler#endElement(String, String, String)
		 */
		public void endElement(String uri, String localName, String qName) {
		} // endElement

	}

	/////////////////////////////////////////////////////////////////////////////////
	// WorkflowDataSyntax Code
	/////////////////////////////////////////////////////////////////////////////////
	private static WorkflowDataSyntax gInstance;

	/**
	 * The syntax descriptor file utilized at run-time, containing syntax definitions
	 */
	public static final String DATA_SYNTAX_FILE_NAME = "workflowDataSyntax.xml";

	/**
	 * A table of supported syntax definitions keyed by their representation in workflow.
	 */
	private HashMap syntaxTable;

	
	/**
	 * Loading happens eagerly. If it fails, no instance is created and gInstance stays null.
	 */
	private WorkflowDataSyntax() throws WorkflowSyntaxDefinitionException {
		try {
			syntaxTable = new HashMap();

			// Loads the syntax definitions file found for the run-time environment.
			load();
		} catch (IOException e) {
			throw WorkflowSyntaxDefinitionException.wrapException(e);
		}
	} // WorkflowDataSyntax

	/**
	 * Return a Java collection of names of supported syntaxes.
	 * @return Java Collection
	 */
	public Collection getSupportedSyntaxNames()
	{
		// This is the table's live key view, not a copy.
		return syntaxTable.keySet();
	}

	/**
	 * Return a Java hashmap of syntax definitions.
	 * @return hash map of syntax definitions.
	 */
	public Map getSupportedSyntax()
	{
		// A shallow copy: callers can change the map freely but share the definition objects.
		return new HashMap(syntaxTable);
	}
	
	/**
	 * Returns true if this syntax is supported and false otherwise.
	 * @param syntaxName String
	 * @return boolean
	 */
	public boolean isSyntaxSupported( String syntaxName )
	{
		return syntaxTable.containsKey(syntaxName);
	}

	/**
	 * Gets the definition for a syntax
	 * @param syntaxName String
	 * @return definition if found, else returns null
	 */
	public WorkflowDataSyntaxDefinition getSyntax( String  syntaxName )
	{
		return (WorkflowDataSyntaxDefinition) syntaxTable.get(syntaxName);
	}

	/**
	 * Load the syntax definitions file for the current environment into the syntax table.
	 * @throws IOException (unable to read the specified XML file).
	 * @throws WorkflowSyntaxDefinitionException (unable to parse the XML).
	 */
	public void load() throws IOException, FileNotFoundException, WorkflowSyntaxDefinitionException {
        // Find the proper syntax file based on runtime environment.
        File syntaxFile = PropertiesManager.gInstance().findPropertiesFile(DATA_SYNTAX_FILE_NAME);

		// Initialize the SyntaxParser to handle the read
		SyntaxParser syntaxParser = new SyntaxParser(this);
		// Parsed entries are added to the existing table without clearing it, so calling load
		// again only adds or replaces entries.
		syntaxParser.parse(syntaxFile);
	}

	public static WorkflowDataSyntax getInstance() throws WorkflowSyntaxDefinitionException
	{
		// The first call builds and loads the table. If that throws, a later call tries again.
		if (gInstance == null)
			gInstance = new WorkflowDataSyntax();
	    return gInstance;
	}

    /**
     * Maps a syntax to the Java class named in its definition, or to the syntax name itself if no definition exists.
     * @param syntaxName String
     * @return class object represented by that syntax
     * @throws ClassNotFoundException
     * @throws WorkflowSyntaxDefinitionException
     */
    public static Class getJavaClass(String syntaxName) throws ClassNotFoundException, WorkflowSyntaxDefinitionException {
		WorkflowDataSyntaxDefinition syntaxDef = getInstance().getSyntax(syntaxName);
		// Falls back to the syntax name itself. For example, an undefined "java.lang.String" loads
		// java.lang.String. A definition with an empty JAVACLASS fails instead of falling back.
		String javaClassName = syntaxName;
		if ( syntaxDef != null )
			javaClassName = syntaxDef.getJavaClassName();
		if (javaClassName != null && javaClassName.length() > 0)
			return Class.forName(javaClassName);
		else
			throw new ClassNotFoundException("No class specified");
    }


}
