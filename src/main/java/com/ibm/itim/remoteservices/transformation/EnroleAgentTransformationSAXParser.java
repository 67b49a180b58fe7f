/*
 * Reads an XML configuration through SAX and builds two case-insensitive tables of
 * EnroleAgentMessageTransformation objects, one from EnRoleAttribute elements and one from
 * EnRoleClass elements. The constructor runs the whole parse, so both tables are filled by the
 * time it returns. startElement creates the current transformation in the shared field trans and
 * adds Enumeration pairs to it, and endElement stores it under its lower-cased Name and clears the
 * field. The package-private getters then look entries up by lower-cased name, or scan every entry
 * for a matching remote name. Parse and I/O failures are logged and not rethrown, so a bad
 * document leaves the tables partly filled or empty.
 */
package com.ibm.itim.remoteservices.transformation;

import com.ibm.itim.logging.SystemLog;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Helper class for parsing the ConfigurationFile via SAX.
 * 
 * Not designed for general use.
 * 
 * When class or attribute elements are found in the XML a new EnroleAgentMessageTranformation
 * object is assigned to trans. It is then populated as the rest of the tags are parsed.
 * 
 * Once the end tag is found the transformation is added to one of the Hashtables.
 */
public class EnroleAgentTransformationSAXParser extends DefaultHandler {

	/**
	 * Keyed by the lower-cased Name of each EnRoleAttribute element; a later element whose Name
	 * differs only in case replaces the earlier entry.
	 */
	private Hashtable attributeTransforms = new Hashtable();

	private Hashtable classTransforms = new Hashtable();

	/**
	 * The transformation being built between an attribute or class start tag and its end tag; it
	 * is null outside such an element.
	 */
	private EnroleAgentMessageTransformation trans = null;

	private static final String ATTRIBUTE_TAG = "EnRoleAttribute";

	private static final String CLASS_TAG = "EnRoleClass";

	private static final String NAME_TAG = "Name";

	private static final String REMOTE_NAME_TAG = "RemoteName";

	private static final String REMOTE_TYPE_TAG = "RemoteType";

	private static final String REMOTE_ACCESS_TAG = "RemoteAccess";

	private static final String REMOTE_RDN_TAG = "RemoteRDN";

	private static final String REMOTE_REQIRED_MODIFY_TAG = "RemoteRequiredModify";

	private static final String REMOTE_REQIRED_DELETE_TAG = "RemoteRequiredDelete";

	private static final String REMOTE_REQIRED_SUSPEND_TAG = "RemoteRequiredSuspend";

	private static final String REMOTE_REQIRED_RESTORE_TAG = "RemoteRequiredRestore";

	private static final String REMOTE_REQIRED_CHANGE_PASSWORD_TAG = "RemoteRequiredChangePassword";

	private static final String REMOTE_REQIRED_COMPARE_TAG = "RemoteRequiredCompare";

	// ConvertReplaceToAddDelete
	private static final String CONVERT_REPLACE_TO_ADD_DELETE = "ConvertReplaceToAddDelete";

	// ConvertEmptyToDelete
	private static final String CONVERT_EMPTY_TO_DELETE = "ConvertEmptyToDelete";

	private static final String CODE_SET_TAG = "CodeSet";

	private static final String ENUMERATION_TAG = "Enumeration";

	private static final String VALUE_TAG = "Value";

	/**
	 * Flags are set only on an exact, case-sensitive match, so values such as "TRUE" or "yes"
	 * leave them unset.
	 */
	private static final String TRUE_FLAG = "true";

	/**
	 * Constructor.
	 * 
	 * Configures the SAX parser and then parses the input.
	 * 
	 * @param reader supplies the XML to parse.
	 */
	public EnroleAgentTransformationSAXParser(Reader reader) {
		try {
			// If this parser class cannot be created, the SAXException is caught below and both
			// tables stay empty.
			XMLReader parser = XMLReaderFactory
					.createXMLReader("org.apache.xerces.parsers.SAXParser");
			// external entities are not resolved
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Registering this object as both content and error handler routes element callbacks
			// to startElement/endElement and problems to warning/error/fatalError.
			parser.setContentHandler(this);
			parser.setErrorHandler(this);
			// Parsing is synchronous, so all transformations are stored before the constructor
			// returns.
			parser.parse(new InputSource(reader));
		} catch (IOException e) {
			// Failures are only logged, and the caller still gets an object holding whatever was
			// stored before the failure.
			logException(e);
		} catch (SAXException e) {
			logException(e);
		}

	}

	/**
	 * Handle start of element rules.
	 * 
	 * When the ATTRIBUTE_TAG is found, a new EnroleAgentMessageTranformation object is created.
	 * It is then populated as the other tags are encountered.
	 * 
	 * @param uri
	 * @param localName
	 * @param qName
	 * @param attributes
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Every tag comparison below uses localName, so an element without one is ignored.
		if (localName == null || localName.length() == 0) {
			return;
		}

		// Name is read for every element but used only by the attribute and class branches; the
		// Enumeration branch reads its own.
		String xformName = attributes.getValue(NAME_TAG);

		if (localName.equals(ATTRIBUTE_TAG)) {
			// Must have a Name and RemoteName attributes.
			String remoteName = attributes.getValue(REMOTE_NAME_TAG);
			// The new object replaces trans, so later Enumeration elements attach to it until
			// endElement clears it.
			trans = new EnroleAgentMessageTransformation(xformName, remoteName);
			// optional
			String remoteAccess = attributes.getValue(REMOTE_ACCESS_TAG);
			// RemoteAccess is applied only when present, while RemoteType is applied
			// unconditionally and may be null.
			if (remoteAccess != null)
				trans.setRemoteAccess(remoteAccess);
			// optional
			trans.setRemoteType(attributes.getValue(REMOTE_TYPE_TAG));
			// optional
			String remoteRDNStr = attributes.getValue(REMOTE_RDN_TAG);
			if (remoteRDNStr != null && remoteRDNStr.equals(TRUE_FLAG))
				trans.setRemoteRDN(true);
			// optional
			String codeSet = attributes.getValue(CODE_SET_TAG);
			if (codeSet != null) {
				// "ASCII7" maps to "code.set.7.bit" and "ASCII8" to "code.set.8.bit". Any other
				// value, including "ascii7", gives an empty string, and an absent CodeSet leaves
				// the value unset.
				if (codeSet.equals("ASCII7")) {
					trans.setCodeSet("code.set.7.bit");
				} else if (codeSet.equals("ASCII8")) {
					trans.setCodeSet("code.set.8.bit");
				} else {
					trans.setCodeSet("");
				}
			}
			// optional
			String remoteReqModStr = attributes.getValue(REMOTE_REQIRED_MODIFY_TAG);
			if (remoteReqModStr != null && remoteReqModStr.equals(TRUE_FLAG)) {
				trans.setRemoteRequiredModify(true);
			}

			// optional
			String remoteReqDelStr = attributes.getValue(REMOTE_REQIRED_DELETE_TAG);
			if (remoteReqDelStr != null && remoteReqDelStr.equals(TRUE_FLAG)) {
				trans.setRemoteRequiredDelete(true);
			}
			// optional
			String remoteReqSuspStr = attributes.getValue(REMOTE_REQIRED_SUSPEND_TAG);
			if (remoteReqSuspStr != null && remoteReqSuspStr.equals(TRUE_FLAG)) {
				trans.setRemoteRequiredSuspend(true);
			}
			// optional
			String remoteReqRestStr = attributes.getValue(REMOTE_REQIRED_RESTORE_TAG);
			if (remoteReqRestStr != null && remoteReqRestStr.equals(TRUE_FLAG)) {
				trans.setRemoteRequiredRestore(true);
			}
			// optional
			String remoteReqPasswdStr = attributes.getValue(REMOTE_REQIRED_CHANGE_PASSWORD_TAG);
			if (remoteReqPasswdStr != null && remoteReqPasswdStr.equals(TRUE_FLAG)) {
				trans.setRemoteRequiredChangePassword(true);
			}
			// optional
			String remoteReqCompareStr = attributes.getValue(REMOTE_REQIRED_COMPARE_TAG);
			if (remoteReqCompareStr != null && remoteReqCompareStr.equals(TRUE_FLAG)) {
				trans.setRemoteRequiredCompare(true);
			}
			
			// optional
			String convertReplaceToAddDeleteStr = attributes.getValue(CONVERT_REPLACE_TO_ADD_DELETE);
			if (convertReplaceToAddDeleteStr != null && convertReplaceToAddDeleteStr.equals(TRUE_FLAG)) {
				trans.setConvertReplaceToAddDelete(true);
			}
			// optional
			String convertEmptyToDeleteStr = attributes.getValue(CONVERT_EMPTY_TO_DELETE);
			// Unlike the other flags, this one is enabled by the attribute's presence with any
			// value, and that value becomes the delete symbol. For example,
			// ConvertEmptyToDelete="-" enables it with "-" as the symbol, and even "false" enables
			// it.
			if (convertEmptyToDeleteStr != null) {
				trans.setConvertEmptyToDelete(true);
				trans.setDeleteSymbol(convertEmptyToDeleteStr);
			}
		} else if (localName.equals(CLASS_TAG)) {
			// Must have a Name and RemoteName attributes.
			String remoteName = attributes.getValue(REMOTE_NAME_TAG);
			// Class elements take only Name and RemoteName; any other attributes on them are
			// ignored.
			trans = new EnroleAgentMessageTransformation(xformName, remoteName);
		} else if (localName.equals(ENUMERATION_TAG)) {
			String key = attributes.getValue(NAME_TAG);
			String value = attributes.getValue(VALUE_TAG);
			// The pair goes to the transformation currently open, whether it came from an
			// attribute or a class element.
			trans.addEnumProperties(key, value);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {

		if (localName == null) {
			return;
		}
		if (localName.equals(ATTRIBUTE_TAG)) {
			if (trans != null) {
				// Lower-casing the key is what makes the lookups below ignore case; for example,
				// Name="erUid" is stored under "eruid". Clearing trans keeps the next Enumeration
				// from attaching to a finished transformation.
				attributeTransforms.put(trans.getName().toLowerCase(), trans);
				trans = null;
			}
		} else if (localName.equals(CLASS_TAG)) {
			// Class transformations are stored the same way, in their own table.
			classTransforms.put(trans.getName().toLowerCase(), trans);
			trans = null;
		}
	}

	/**
	 * These handlers log and return normally; returning from error lets parsing go on, while the
	 * parser may still stop after a fatal error and throw to the constructor's catch.
	 */
	public void warning(SAXParseException e) throws SAXException {
		logException(e);
	}

	public void error(SAXParseException e) throws SAXException {
		logException(e);
	}

	public void fatalError(SAXParseException e) throws SAXException {
		logException(e);
	}

	/**
	 * Returns the table field itself, so package callers see, and can change, what the parser
	 * stored.
	 */
	Map getAttributeTransforms() {
		return attributeTransforms;
	}

	Map getClassTransforms() {
		return classTransforms;
	}

	/**
	 * Retrieve the transformation for a particular attribute.
	 * 
	 * @param attrName is the name of the attribute to retrieve the transformation for.
	 * @return the EnroleAgentMessageTransformation object associated with the attrName
	 */
	public EnroleAgentMessageTransformation getTransformation(String attrName) {
		// Returns null when no transformation has that name; attrName must not be null.
		return (EnroleAgentMessageTransformation) getAttributeTransforms().get(attrName.toLowerCase());
	}

	/**
	 * Scans the attribute table comparing remote names case-insensitively and returns the first
	 * match in Hashtable iteration order. If two attributes share a remote name, which one is
	 * returned is not defined.
	 */
	EnroleAgentMessageTransformation getTransformationFromRemoteName(String remoteName) {
		String attributeName;
		EnroleAgentMessageTransformation transformation;

		Iterator keyItor = getAttributeTransforms().keySet().iterator();

		while (keyItor.hasNext()) {
			attributeName = (String) keyItor.next();
			transformation = (EnroleAgentMessageTransformation) getAttributeTransforms().get(attributeName);
			if (transformation != null) {
				if (transformation.getRemoteName().toLowerCase().equals(remoteName.toLowerCase())) {
					return transformation;
				}
			}
		}

		return null;
	}
	
	/**
	 * Same linear, case-insensitive scan as getTransformationFromRemoteName, but over the class
	 * table.
	 */
	EnroleAgentMessageTransformation getClassTransformationFromRemoteName(String remoteName) {
		String attributeName;
		EnroleAgentMessageTransformation transformation;

		Iterator keyItor = getClassTransforms().keySet().iterator();

		while (keyItor.hasNext()) {
			attributeName = (String) keyItor.next();
			transformation = (EnroleAgentMessageTransformation) getClassTransforms().get(attributeName);
			if (transformation != null) {
				if (transformation.getRemoteName().toLowerCase().equals(remoteName.toLowerCase())) {
					return transformation;
				}
			}
		}

		return null;
	}

	/**
	 * Yields null both for an unknown attribute and for one configured without a RemoteType.
	 */
	String getRemoteType(String attrName) {
		EnroleAgentMessageTransformation tableValue = getTransformation(attrName);

		if (tableValue == null)
			return null;
		else
			return tableValue.getRemoteType();
	}

	/**
	 * This lookup lower-cases attrName to match the lower-cased keys stored by endElement, so,
	 * like getRemoteType, which goes through getTransformation, it ignores case.
	 */
	String getRemoteName(String attrName) {
		EnroleAgentMessageTransformation tableValue = (EnroleAgentMessageTransformation) getAttributeTransforms()
				.get(attrName.toLowerCase());

		if (tableValue == null)
			return null;
		else
			return tableValue.getRemoteName();
	}

	String getRemoteAccess(String attrName) {
		EnroleAgentMessageTransformation tableValue = (EnroleAgentMessageTransformation) getAttributeTransforms()
				.get(attrName.toLowerCase());

		if (tableValue == null)
			return null;
		else
			return tableValue.getRemoteAccess();
	}

	/**
	 * Returns the stored lower-cased key rather than the Name as written; for example, a Name of
	 * "erUid" comes back as "eruid".
	 */
	String getAttributeName(String remoteName) {
		String attributeName;
		EnroleAgentMessageTransformation tableValue;

		Iterator keyItor = getAttributeTransforms().keySet().iterator();

		while (keyItor.hasNext()) {
			attributeName = (String) keyItor.next();
			tableValue = (EnroleAgentMessageTransformation) getAttributeTransforms().get(attributeName);
			if (tableValue.getRemoteName().toLowerCase().equals(remoteName.toLowerCase()))
				return attributeName;
		}

		return null;
	}

	/**
	 * An unknown attribute and a flag left unset both give false, so callers cannot tell them
	 * apart.
	 */
	boolean getRemoteRDN(String attrName) {
		EnroleAgentMessageTransformation tableValue = (EnroleAgentMessageTransformation) getAttributeTransforms()
				.get(attrName.toLowerCase());

		if (tableValue == null)
			return false;
		else
			return tableValue.getRemoteRDN();
	}

	/**
	 * Like getRemoteRDN, this is true only when the element carried RemoteRequiredDelete="true".
	 */
	boolean getRemoteRequiredDelete(String attrName) {
		EnroleAgentMessageTransformation tableValue = (EnroleAgentMessageTransformation) getAttributeTransforms()
				.get(attrName.toLowerCase());

		if (tableValue == null)
			return false;
		else
			return tableValue.getRemoteRequiredDelete();
	}

	/**
	 * True only when the element carried RemoteRequiredSuspend="true".
	 */
	boolean getRemoteRequiredSuspend(String attrName) {
		EnroleAgentMessageTransformation tableValue = (EnroleAgentMessageTransformation) getAttributeTransforms()
				.get(attrName.toLowerCase());

		if (tableValue == null)
			return false;
		else
			return tableValue.getRemoteRequiredSuspend();
	}

	/**
	 * True only when the element carried RemoteRequiredRestore="true".
	 */
	boolean getRemoteRequiredRestore(String attrName) {
		EnroleAgentMessageTransformation tableValue = (EnroleAgentMessageTransformation) getAttributeTransforms()
				.get(attrName.toLowerCase());

		if (tableValue == null)
			return false;
		else
			return tableValue.getRemoteRequiredRestore();
	}

	/**
	 * True only when the element carried RemoteRequiredCompare="true".
	 */
	boolean getRemoteRequiredCompare(String attrName) {
		EnroleAgentMessageTransformation tableValue = (EnroleAgentMessageTransformation) getAttributeTransforms()
				.get(attrName.toLowerCase());

		if (tableValue == null)
			return false;
		else
			return tableValue.getRemoteRequiredCompare();
	}

	/**
	 * Return the code set configured for the named attribute, or null if the attribute has no transformation.
	 */
	String getCodeSet(String name) {
		// A known attribute can still yield an empty string when its CodeSet value was
		// unrecognized.
		EnroleAgentMessageTransformation tableValue = (EnroleAgentMessageTransformation) getAttributeTransforms()
				.get(name.toLowerCase());

		if (tableValue == null)
			return null;
		else
			return tableValue.getCodeSet();
	}

	/**
	 * Helper function for handling exceptions.
	 * 
	 * @param e containing the message and call stack.
	 */
	private void logException(Exception e) {
		try {
			// Any failure while logging is swallowed, so a logging problem cannot escape from the
			// constructor or the SAX callbacks.
			SystemLog.getInstance().logError(this, e.getMessage(), e);
		} catch (Exception logE) {
		} // do nothing we were unable to log an error.
	}
}
