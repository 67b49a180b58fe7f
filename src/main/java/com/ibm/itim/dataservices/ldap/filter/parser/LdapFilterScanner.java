package com.ibm.itim.dataservices.ldap.filter.parser;


import com.ibm.log.PDLogger;
import antlr.CommonToken;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

/**
 * Splits an LDAP filter string into the tokens LdapFilterRecognizer reads. The scanner keeps
 * track of where it is in an item: before the operator it reads attribute names and keywords,
 * after the operator everything up to the closing parenthesis is value text (stars and
 * <code>$</code> excepted), and inside <code>${...}</code> it reads the parts of a system or
 * relationship expression.
 */
public class LdapFilterScanner implements TokenStream, LdapFilterScannerTokenTypes {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$__TRC;

	/** reading attribute names, keywords and operators */
	private static final int ATTR_MODE = 0;

	/** reading the value after a relational operator */
	private static final int VALUE_MODE = 1;

	/** reading the body of ${...} */
	private static final int EXPR_MODE = 2;

	/**
	 * KEYWORDS and KEYWORD_TYPES are parallel: the type at index i belongs to the word at index i,
	 * so both must change together.
	 */
	private static final String[] KEYWORDS = { "parent", "owner", "organization",
			"supervisor", "manager", "sponsor", "administrator", "role", "account", "service",
			"system" };

	private static final int[] KEYWORD_TYPES = { LITERAL_parent, LITERAL_owner,
			LITERAL_organization, LITERAL_supervisor, LITERAL_manager, LITERAL_sponsor,
			LITERAL_administrator, LITERAL_role, LITERAL_account, LITERAL_service,
			LITERAL_system };

	private final String text;

	private int pos = 0;

	private int mode = ATTR_MODE;

	/** the mode to go back to at the end of ${...} */
	private int exprReturnMode = ATTR_MODE;

	public LdapFilterScanner(String filter) {
		// A null filter scans as empty and yields only EOF.
		this.text = (filter == null) ? "" : filter;
	}

	public Token nextToken() throws TokenStreamException {
		// White space is skipped except in a value, where it is part of the text: (cn=Ann Lee)
		// gives the value "Ann Lee".
		if (mode != VALUE_MODE) {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}
		// EOF is returned again on every later call.
		if (pos >= text.length()) {
			return new CommonToken(Token.EOF_TYPE, "");
		}
		switch (mode) {
		case VALUE_MODE:
			return valueToken();
		case EXPR_MODE:
			return exprToken();
		default:
			return attrToken();
		}
	}

	private Token attrToken() throws TokenStreamException {
		char c = text.charAt(pos);
		switch (c) {
		case '(':
			return token(LPAREN, 1);
		case ')':
			return token(RPAREN, 1);
		case '&':
			return token(AMP, 1);
		case '|':
			return token(PIPE, 1);
		case '!':
			return token(EXCLAIM, 1);
		case '*':
			return token(STAR, 1);
		case '$':
			return token(DOLLAR, 1);
		case '{':
			// The closing } of this expression brings the scanner back to attribute mode.
			exprReturnMode = ATTR_MODE;
			mode = EXPR_MODE;
			return token(LCURLY, 1);
		case '=':
			// After any relational operator, the text up to ) is read as a value.
			mode = VALUE_MODE;
			return token(EQ, 1);
		case '~':
		case '<':
		case '>':
			if (pos + 1 < text.length() && text.charAt(pos + 1) == '=') {
				mode = VALUE_MODE;
				return token(c == '~' ? APPROX : (c == '<' ? LTE : GTE), 2);
			}
			// A lone ~, < or > falls through to the error below.
			break;
		case ':':
			if (pos + 1 < text.length() && text.charAt(pos + 1) == '=') {
				mode = VALUE_MODE;
				return token(ASSIGN, 2);
			}
			// :dn is one token only when : or = follows. (cn:dn:=x) scans as cn, :dn, :=, x, while
			// (a:dnx) gives COLON and then the attribute dnx.
			if (text.regionMatches(true, pos + 1, "dn", 0, 2) && pos + 3 < text.length()
					&& (text.charAt(pos + 3) == ':' || text.charAt(pos + 3) == '=')) {
				return token(DN, 3);
			}
			return token(COLON, 1);
		default:
			if (isAttrChar(c)) {
				int start = pos;
				while (pos < text.length() && isAttrChar(text.charAt(pos))) {
					pos++;
				}
				return word(text.substring(start, pos));
			}
		}
		throw new TokenStreamException("unexpected character '" + c + "' at position " + pos
				+ " of filter " + text);
	}

	private Token valueToken() {
		char c = text.charAt(pos);
		switch (c) {
		case ')':
			mode = ATTR_MODE;
			return token(RPAREN, 1);
		case '*':
			return token(STAR, 1);
		case '$':
			if (pos + 1 < text.length() && text.charAt(pos + 1) == '{') {
				// the next token opens a system expression
				pos++;
				// At the } the scanner goes back to reading the value.
				exprReturnMode = VALUE_MODE;
				mode = EXPR_MODE;
				return new CommonToken(DOLLAR, "$");
			}
			// A $ not followed by { is a token of its own.
			return token(DOLLAR, 1);
		}
		int start = pos;
		while (pos < text.length()) {
			c = text.charAt(pos);
			// Value text stops before ), * or $, so (cn=J*n) gives J, STAR, n.
			if (c == ')' || c == '*' || c == '$') {
				break;
			}
			// an escaped character is taken as it is, escape included
			if (c == '\\' && pos + 1 < text.length()) {
				// Example: (cn=a\)b) keeps the parenthesis, giving the value a\)b. A backslash at
				// the very end is plain text.
				pos++;
			}
			pos++;
		}
		return new CommonToken(VALUE, text.substring(start, pos));
	}

	private Token exprToken() throws TokenStreamException {
		char c = text.charAt(pos);
		switch (c) {
		case '{':
			return token(LCURLY, 1);
		case '}':
			// Nesting is not tracked: the first } always leaves expression mode.
			mode = exprReturnMode;
			return token(RCURLY, 1);
		case '.':
			return token(DOT, 1);
		case '+':
			return token(SUM, 1);
		case '-':
			return token(MINUS, 1);
		case '/':
			return token(DIV, 1);
		case '%':
			return token(MOD, 1);
		case '*':
			return token(STAR, 1);
		}
		int start = pos;
		// A number is a plain run of digits, with no sign or decimal point. The - is a MINUS
		// token.
		if (Character.isDigit(c)) {
			while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
				pos++;
			}
			return new CommonToken(VALUE, text.substring(start, pos));
		}
		if (Character.isLetter(c) || c == '_') {
			while (pos < text.length()
					&& (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
				pos++;
			}
			// the operand of an arithmetic step, as date in ${system.date - 30}, is a value
			int next = pos;
			while (next < text.length() && Character.isWhitespace(text.charAt(next))) {
				next++;
			}
			// Only the next non-space character counts: ${system.date - 30} scans as keyword
			// system, DOT, VALUE date, MINUS, VALUE 30.
			if (next < text.length() && "+-/%*".indexOf(text.charAt(next)) >= 0) {
				return new CommonToken(VALUE, text.substring(start, pos));
			}
			return word(text.substring(start, pos));
		}
		throw new TokenStreamException("unexpected character '" + c + "' at position " + pos
				+ " of filter " + text);
	}

	/**
	 * An attribute name, or the keyword token when the word is one of the keywords.
	 */
	private Token word(String word) {
		for (int i = 0; i < KEYWORDS.length; i++) {
			// The keyword match is case-sensitive, so Parent is an attribute name.
			if (KEYWORDS[i].equals(word)) {
				return new CommonToken(KEYWORD_TYPES[i], word);
			}
		}
		return new CommonToken(ATTR, word);
	}

	private static boolean isAttrChar(char c) {
		return Character.isLetterOrDigit(c) || c == '-' || c == ';' || c == '.' || c == '_';
	}

	private Token token(int type, int length) {
		// Callers check that pos + length is within the text. The token text is that exact slice.
		Token t = new CommonToken(type, text.substring(pos, pos + length));
		pos += length;
		return t;
	}
}
