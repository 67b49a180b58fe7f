package com.ibm.itim.dataservices.ldap.filter;

import com.ibm.itim.dataservices.ldap.filter.model.FilterEvaluationException;
import com.ibm.itim.dataservices.ldap.filter.model.FilterStatement;
import com.ibm.itim.dataservices.ldap.filter.parser.LdapFilterASTParser;
import com.ibm.itim.dataservices.ldap.filter.parser.LdapFilterRecognitionException;
import com.ibm.itim.dataservices.ldap.filter.parser.LdapFilterRecognizer;
import com.ibm.itim.dataservices.ldap.filter.parser.LdapFilterScanner;

import antlr.RecognitionException;
import antlr.TokenStreamException;

/**
 * Parses an LDAP filter string into a tree of filter statements and expressions, which can be
 * inspected, rewritten, printed back or evaluated against the attribute values of an entry.
 */
public class LdapFilterInterpreter {

	/** the root of the parsed filter */
	public FilterStatement statement;

	/**
	 * @param filter the LDAP filter, for example (&amp;(objectclass=erPersonItem)(cn=J*))
	 * @throws LdapFilterRecognitionException if the filter cannot be parsed
	 */
	public LdapFilterInterpreter(String filter) throws LdapFilterRecognitionException {
		try {
			// The recognizer pulls tokens from the scanner as it parses, so a bad character
			// surfaces as a TokenStreamException.
			LdapFilterRecognizer recognizer = new LdapFilterRecognizer(new LdapFilterScanner(filter));
			recognizer.filter();
			LdapFilterASTParser treeParser = new LdapFilterASTParser();
			// The tree walk builds the statement model from the recognizer's AST.
			treeParser.traverseTree(recognizer.getAST());
			statement = treeParser.getFilterStatement();
		} catch (RecognitionException re) {
			// Both ANTLR failures are wrapped with their text only. The cause is not kept.
			throw new LdapFilterRecognitionException(re.toString());
		} catch (TokenStreamException tse) {
			throw new LdapFilterRecognitionException(tse.toString());
		}
		// A parse that yields no root statement is rejected too, so statement is never null after
		// construction.
		if (statement == null) {
			throw new LdapFilterRecognitionException("Invalid filter: " + filter);
		}
	}

	/**
	 * Evaluates the filter against the attribute values of the context.
	 */
	public boolean match(EvaluationContext context) throws FilterEvaluationException {
		return statement.evaluate(context);
	}

	/**
	 * Tells whether the filter can be parsed.
	 */
	public static boolean isValid(String filter) {
		try {
			// Parses the whole filter only to test it. The result is discarded.
			new LdapFilterInterpreter(filter);
			return true;
		} catch (LdapFilterRecognitionException e) {
			return false;
		}
	}
}
