/*
 * Serializes a PasswordRulesInfo to UTF-8 XML through a PrintWriter over the caller's stream.
 * printXML writes the declaration, a root element with a title attribute, one child per setting
 * and one CustomRule per map entry, passing the text through XMLUtil.normalize. Without autoflush
 * the PrintWriter may keep output buffered until close, which also closes the stream.
 */
package com.ibm.passwordrules.xml;

import com.ibm.itim.util.xml.XMLUtil;
import com.ibm.passwordrules.standard.PasswordRulesInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes password rule settings as XML, in the form PasswordRulesSAXParser reads:
 * a PasswordRules element holding one element per setting and one CustomRule
 * element (class name and parameter) per custom rule.
 */
public class PasswordRulesWriter {

	/**
	 * Package-visible so that PasswordRulesSAXParser compares against the same element and
	 * attribute names.
	 */
	static final String ROOT = "PasswordRules";
	static final String TITLE = "title";
	static final String CUSTOM_RULE = "CustomRule";
	static final String NAME = "name";

	private PrintWriter out;

	public PasswordRulesWriter(OutputStream os) throws IOException {
		out = new PrintWriter(new OutputStreamWriter(os, "UTF-8"));
	}

	public void printXML(PasswordRulesInfo info, String title) {
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		// The title is written only as an attribute, and PasswordRulesSAXParser does not read it
		// back.
		out.println("<" + ROOT + " " + TITLE + "=\"" + XMLUtil.normalize(title, true) + "\">");
		print("MinLength", String.valueOf(info.getMinLength()));
		print("MaxLength", String.valueOf(info.getMaxLength()));
		print("MaxSequentialCharacters", String.valueOf(info.getMaxSequentialCharacters()));
		print("MinDistinctCharacters", String.valueOf(info.getMinDistinctCharacters()));
		print("MinDigitCharacters", String.valueOf(info.getMinDigitCharacters()));
		print("MinAlphabeticCharacters", String.valueOf(info.getMinAlphabeticCharacters()));
		// String settings may be null, and print then writes no element, so on reading the setting
		// keeps PasswordRulesInfo's default.
		print("InvalidChars", info.getInvalidChars());
		print("RequiredChars", info.getRequiredChars());
		print("RestrictedToChars", info.getRestrictedToChars());
		print("StartsWithChars", info.getStartsWithChars());
		print("RepeatedHistoryLength", String.valueOf(info.getRepeatedHistoryLength()));
		print("ReversedHistoryLength", String.valueOf(info.getReversedHistoryLength()));
		print("AllowUserName", String.valueOf(info.getAllowUserName()));
		print("AllowUserNameCaseInsensitive", String.valueOf(info.getAllowUserNameCaseInsensitive()));
		print("AllowUserID", String.valueOf(info.getAllowUserID()));
		print("AllowUserIDCaseInsensitive", String.valueOf(info.getAllowUserIDCaseInsensitive()));
		print("AllowInDictionary", String.valueOf(info.getAllowInDictionary()));
		print("MinValidityPeriod", String.valueOf(info.getMinValidityPeriod()));
		print("MaxValidityPeriod", String.valueOf(info.getMaxValidityPeriod()));

		Map customRules = info.getCustomRules();
		// A null map writes no CustomRule elements; entries come out in the map's iteration order.
		if (customRules != null) {
			Iterator iter = customRules.keySet().iterator();
			while (iter.hasNext()) {
				String name = (String) iter.next();
				String parameter = (String) customRules.get(name);
				out.print("  <" + CUSTOM_RULE + " " + NAME + "=\"" + XMLUtil.normalize(name, true) + "\"");
				// A null parameter becomes an empty element, which the parser reads back as a rule
				// with a null parameter.
				if (parameter == null) {
					out.println("/>");
				}
				else {
					out.println(">" + XMLUtil.normalize(parameter, true) + "</" + CUSTOM_RULE + ">");
				}
			}
		}
		out.println("</" + ROOT + ">");
	}

	/**
	 * Must be called for the buffered text to reach the stream, which is closed as well.
	 */
	public void close() {
		out.close();
	}

	private void print(String element, String value) {
		if (value != null) {
			out.println("  <" + element + ">" + XMLUtil.normalize(value, true) + "</" + element + ">");
		}
	}
}
