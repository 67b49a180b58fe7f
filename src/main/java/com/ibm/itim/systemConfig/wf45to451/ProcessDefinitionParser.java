package com.ibm.itim.systemConfig.wf45to451;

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
 * Serves both as a static entry point for parsing and as the SAX error handler that logs parser
 * diagnostics.
 */
public class ProcessDefinitionParser implements ErrorHandler {

	/**
	 * Parses the supplied String into a ProcessDefinition object.
	 *
	 * @param xmlString The workflow definition in XML format
	 * @return The associated ProcessDefinition object
	 */
	public static ProcessDefinition parse(String xmlString)
			throws ParserException, InvalidDefinitionFormat {
		try {
			// A null xmlString throws NullPointerException here, before any parsing takes place.
			CharArrayReader reader = new CharArrayReader(xmlString.toCharArray());
			InputSource xmlStream = new InputSource(reader);

			DOMParser parser = new DOMParser();
			ErrorHandler handler = new ProcessDefinitionParser();
			parser.setErrorHandler(handler);
			// Validation is disabled
			parser.setValidation(false);


			System.currentTimeMillis();
			// The parser is assigned this class as error handler, so recoverable errors are
			// printed and parsing continues.
			Document document = parser.parse(xmlStream);

			// Node should be ProcessDefinition
			NodeList nl = document.getChildNodes();
			// Only top-level nodes are searched, and the first PROCESSDEFINITION found is parsed.
			// Any later ones are ignored.
			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				String s = n.getNodeName();
				if (s.equals("PROCESSDEFINITION")) {
					return ProcessDefinition.parse(n);
				}
			}

			// Reached when the document has no top-level PROCESSDEFINITION node.
			throw new InvalidDefinitionFormat(".missingProcessDefinitionTag", null);
		}
		catch (InvalidDefinitionFormatException e) {
			// indicate that the parsing of the process definition was incomplete
			throw new InvalidDefinitionFormat(".processDefinitionMalformed",
					new Object[] {e}, e);
		}
	}

	/**
	 * Instances are only created internally as the parser's error handler
	 */
	private ProcessDefinitionParser() {
	}

	/**
	 * Receive warnings, errors, and fatal errors.
	 */
	public void warning(SAXParseException e) throws SAXException {
		// Show parse warnings on stderr
		System.err.println("Parser warning: [" + e.getClass().getName() + "] " + e.getMessage());
	}

	public void error(SAXParseException e) throws SAXException {
		// Show parse errors on stderr
		System.err.println("Parser error: [" + e.getClass().getName() + "] " + e.getMessage());
	}

	/**
	 * Fatal errors are only logged here; any failure then comes from the parser itself.
	 */
	public void fatalError(SAXParseException e) throws SAXException {
		System.err.println(
				"Parser fatal error: [" + e.getClass().getName() + "] " + e.getMessage());
	}


	/**
	 * Static method for reading the text of a script from an XML node.
	 *
	 * @param node Node whose SCRIPT child is read
	 * @return Text of the first <SCRIPT> child, or null if there is none
	 */
	public static String parseScript(Node node) {
		// Only the first child named SCRIPT, matched case-insensitively, is read. Its text and
		// CDATA pieces are concatenated, since CDATASection is a subtype of Text.
		NodeList n = node.getChildNodes();
		for (int i = 0; i < n.getLength(); i++) {
			Node n1 = n.item(i);
			String s = n1.getNodeName();
			n1.getAttributes();
			if (s.equalsIgnoreCase("SCRIPT")) {
				// this text might be present as a CDATA or as a TEXT node
				StringBuffer buf = new StringBuffer();
				NodeList l = n1.getChildNodes();
				for (int j = 0; j < l.getLength(); j++) {
					Node n2 = l.item(j);
					if (n2 instanceof Text) {
						// let's use value instead of data
						// since this might be cdata.
						buf.append(n2.getNodeValue());
					}
				}
				// A SCRIPT element with no text gives "" rather than null.
				return buf.toString();
			}
		}
		return null;

	}

	/**
	 * Create the SCRIPT element if the script is not empty or null.
	 *
	 * @param doc DOM document for a node.
	 * @return XML Element containing script for the condition.
	 */
	public static Element createScriptElement(Document doc, String strScript) {
		// Null and empty scripts both produce no element, so callers must check for a null return.
		if ((strScript != null) && (strScript.length() > 0)) {
			Element scriptElement = doc.createElement("SCRIPT");
			CDATASection cdata = doc.createCDATASection(strScript);
			scriptElement.appendChild(cdata);
			return scriptElement;
		}
		// empty script ...
		return null;
	}


}
