/*
 * Parses an XML stream into a PasswordRulesInfo during construction, so getRules returns a
 * finished object once the constructor returns. startElement clears the text buffer, characters
 * adds an element's text to it, and endElement maps the element name to one setter on the shared
 * rules object. Numbers go through parseInt or parseLong, and booleans through Boolean.valueOf. A
 * CustomRule is added with a null parameter when it opens, and added again with its text when it
 * closes, if it has any.
 */
package com.ibm.passwordrules.xml;

import com.ibm.passwordrules.standard.PasswordRulesInfo;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads password rule settings from XML written by PasswordRulesWriter. Settings that
 * are not present keep the defaults of PasswordRulesInfo; unknown elements are
 * ignored.
 */
public class PasswordRulesSAXParser extends DefaultHandler {

	/**
	 * Starts with PasswordRulesInfo's defaults, and each recognized element overrides one setting.
	 */
	private PasswordRulesInfo rules = new PasswordRulesInfo();

	private StringBuffer text = new StringBuffer();

	/**
	 * The name attribute of the CustomRule being read, kept from startElement for its endElement.
	 */
	private String customRuleName = null;

	public PasswordRulesSAXParser(InputStream is) throws SAXException, IOException {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(is, this);
		}
		catch (ParserConfigurationException e) {
			// Wrapped so callers handle a single exception type for both setup and parse failures.
			throw new SAXException(e);
		}
	}

	public PasswordRulesInfo getRules() {
		return rules;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Clearing here drops the whitespace between the parent's tags, so an element's text is
		// only what follows its own start tag.
		text.setLength(0);
		if (PasswordRulesWriter.CUSTOM_RULE.equals(qName)) {
			customRuleName = attributes.getValue(PasswordRulesWriter.NAME);
			// a custom rule without content has no parameter
			rules.addCustomRule(customRuleName, null);
		}
	}

	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		String value = text.toString();
		// Cleared after reading so the root's end tag sees only the text after its last child,
		// which no branch uses.
		text.setLength(0);
		// Numeric and boolean values are trimmed before conversion, and Boolean.valueOf gives
		// false for any text but "true" in any case. The character settings such as InvalidChars
		// are kept verbatim, so spaces in them count as characters.
		try {
			if (PasswordRulesWriter.CUSTOM_RULE.equals(qName)) {
				// An empty CustomRule keeps only the entry made in startElement with a null
				// parameter.
				if (value.length() > 0)
					rules.addCustomRule(customRuleName, value);
			}
			else if ("MinLength".equals(qName))
				rules.setMinLength(Integer.parseInt(value.trim()));
			else if ("MaxLength".equals(qName))
				rules.setMaxLength(Integer.parseInt(value.trim()));
			else if ("MaxSequentialCharacters".equals(qName))
				rules.setMaxSequentialCharacters(Integer.parseInt(value.trim()));
			else if ("MinDistinctCharacters".equals(qName))
				rules.setMinDistinctCharacters(Integer.parseInt(value.trim()));
			else if ("MinDigitCharacters".equals(qName))
				rules.setMinDigitCharacters(Integer.parseInt(value.trim()));
			else if ("MinAlphabeticCharacters".equals(qName))
				rules.setMinAlphabeticCharacters(Integer.parseInt(value.trim()));
			else if ("InvalidChars".equals(qName))
				rules.setInvalidChars(value);
			else if ("RequiredChars".equals(qName))
				rules.setRequiredChars(value);
			else if ("RestrictedToChars".equals(qName))
				rules.setRestrictedToChars(value);
			else if ("StartsWithChars".equals(qName))
				rules.setStartsWithChars(value);
			else if ("RepeatedHistoryLength".equals(qName))
				rules.setRepeatedHistoryLength(Integer.parseInt(value.trim()));
			else if ("ReversedHistoryLength".equals(qName))
				rules.setReversedHistoryLength(Integer.parseInt(value.trim()));
			else if ("AllowUserName".equals(qName))
				rules.setAllowUserName(Boolean.valueOf(value.trim()).booleanValue());
			else if ("AllowUserNameCaseInsensitive".equals(qName))
				rules.setAllowUserNameCaseInsensitive(Boolean.valueOf(value.trim()).booleanValue());
			else if ("AllowUserID".equals(qName))
				rules.setAllowUserID(Boolean.valueOf(value.trim()).booleanValue());
			else if ("AllowUserIDCaseInsensitive".equals(qName))
				rules.setAllowUserIDCaseInsensitive(Boolean.valueOf(value.trim()).booleanValue());
			else if ("AllowInDictionary".equals(qName))
				rules.setAllowInDictionary(Boolean.valueOf(value.trim()).booleanValue());
			else if ("MinValidityPeriod".equals(qName))
				rules.setMinValidityPeriod(Long.parseLong(value.trim()));
			else if ("MaxValidityPeriod".equals(qName))
				rules.setMaxValidityPeriod(Long.parseLong(value.trim()));
		}
		catch (NumberFormatException e) {
			// A value that is not a number fails the whole parse, and the message holds the
			// element and its text, for example "MinLength: ten".
			throw new SAXException(qName + ": " + value, e);
		}
	}
}
