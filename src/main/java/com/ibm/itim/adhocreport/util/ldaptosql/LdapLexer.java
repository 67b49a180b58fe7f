/*
 * Turns an LDAP filter character stream into tokens through ANTLR's CharScanner. nextToken peeks
 * one or two characters with LA and picks an m-method, which consumes the token's characters and
 * leaves the token in _returnToken through makeReturnToken. When that token is a skipped run of
 * blanks, nextToken loops again. The only state beyond the scanner's own is inValue: the operator
 * methods set it, and mATTRIB, mSTARTRP and mRIGHTPAREN clear it, so whether the characters after
 * an operator are read as a name or as a value depends on the tokens before them. Lexical errors
 * and stream failures leave nextToken as TokenStream exceptions.
 */
package com.ibm.itim.adhocreport.util.ldaptosql;

import java.io.InputStream;
import java.io.Reader;

import antlr.ByteBuffer;
import antlr.CharBuffer;
import antlr.CharScanner;
import antlr.CharStreamException;
import antlr.CharStreamIOException;
import antlr.InputBuffer;
import antlr.LexerSharedInputState;
import antlr.NoViableAltForCharException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;
import antlr.TokenStreamRecognitionException;

/**
 * Splits an LDAP filter into the tokens LdapParser reads (codes of LdapLexerTokenTypes).
 * Outside a value it reads "(", ")", "&", "|", "!", the operators "=", ">=", "<=", ">", "<",
 * attribute names (ATTRIB) and relationship expressions written as ${relationship.name}
 * (RELATIONSHIPNAME, text including the leading "$"). After an operator everything up to
 * the closing parenthesis or a double quote is one ATTRIB holding the value, so a value may
 * hold blanks, "=" or "&"; a value of just "*" followed by ")" is STARTRP (presence test),
 * which takes the closing parenthesis with it. Blanks between tokens are skipped.
 */
public class LdapLexer extends CharScanner implements LdapLexerTokenTypes, TokenStream
 {

	/** true after an operator, until the value has been read */
	private boolean inValue = false;

public LdapLexer(InputStream in) {
	this(new ByteBuffer(in));
}
public LdapLexer(Reader in) {
	this(new CharBuffer(in));
}
public LdapLexer(InputBuffer ib) {
	this(new LexerSharedInputState(ib));
}
/**
 * Every other constructor ends here; literals is an empty table and case sensitivity is on, so LA
 * returns characters as written.
 */
public LdapLexer(LexerSharedInputState state) {
	super(state);
	caseSensitiveLiterals = true;
	setCaseSensitive(true);
	literals = new java.util.Hashtable();
}

public Token nextToken() throws TokenStreamException {
	Token theRetToken=null;
// Each pass starts a fresh token with resetText, then either returns a token or loops back when
// the matched text was a skipped run of blanks.
tryAgain:
	for (;;) {
		int _ttype = Token.INVALID_TYPE;
		resetText();
		try {   // for char stream error handling
			try {   // for lexical error handling
				// Value mode is checked before the switch, so after "=" a "(" or "&" is value
				// text. Leading blanks are excluded here and skipped by the WHITECHAR case, so
				// "(cn= a b)" yields the value "a b", while trailing blanks stay: "(cn=a )" gives
				// "a ". A ")" or double quote right after the operator falls through to the
				// switch.
				if (inValue && isValueChar(LA(1)) && " \t\r\n".indexOf(LA(1))==-1) {
					// Example: in "(cn=*)", EQUALS is followed by LA(1) '*' and LA(2) ')', giving
					// STARTRP "*)" rather than ATTRIB "*" and RIGHTPAREN; "(cn=*a)" gives ATTRIB
					// "*a".
					if ((LA(1)=='*') && (LA(2)==')')) {
						mSTARTRP(true);
					}
					else {
						mATTRIB(true);
					}
					theRetToken=_returnToken;
				}
				else {
				switch ( LA(1)) {
				case '\t':  case '\n':  case '\r':  case ' ':
				{
					mWHITECHAR(true);
					theRetToken=_returnToken;
					break;
				}
				case '(':
				{
					mLEFTPAREN(true);
					theRetToken=_returnToken;
					break;
				}
				case ')':
				{
					mRIGHTPAREN(true);
					theRetToken=_returnToken;
					break;
				}
				case '&':
				{
					mAND(true);
					theRetToken=_returnToken;
					break;
				}
				case '|':
				{
					mOR(true);
					theRetToken=_returnToken;
					break;
				}
				case '!':
				{
					mNOT(true);
					theRetToken=_returnToken;
					break;
				}
				case '=':
				{
					mEQUALS(true);
					theRetToken=_returnToken;
					break;
				}
				case '"':
				{
					mDQUOTE(true);
					theRetToken=_returnToken;
					break;
				}
				default:
					// Two-character operators are tried before their one-character forms, because
					// matching ">" first would set value mode and turn the "=5" of ">=5" into the
					// value.
					if ((LA(1)=='>') && (LA(2)=='=')) {
						mGE(true);
						theRetToken=_returnToken;
					}
					else if ((LA(1)=='<') && (LA(2)=='=')) {
						mLE(true);
						theRetToken=_returnToken;
					}
					else if ((LA(1)=='>')) {
						mGT(true);
						theRetToken=_returnToken;
					}
					else if ((LA(1)=='<')) {
						mLT(true);
						theRetToken=_returnToken;
					}
					else if ((LA(1)=='$') && (LA(2)=='{')) {
						mRELATIONSHIPNAME(true);
						theRetToken=_returnToken;
					}
					else if ((LA(1)=='*') && (LA(2)==')')) {
						mSTARTRP(true);
						theRetToken=_returnToken;
					}
					else if (isNameChar(LA(1))) {
						mATTRIB(true);
						theRetToken=_returnToken;
					}
				else {
					// At end of input, including inside an unfinished value, an EOF token is
					// returned; any other character, such as a "$" not followed by "{", fails with
					// its position.
					if (LA(1)==EOF_CHAR) {uponEOF(); _returnToken = makeToken(Token.EOF_TYPE);}
				else {throw new NoViableAltForCharException((char)LA(1), getFilename(), getLine(), getColumn());}
				}
				}
				}
				// WHITECHAR leaves _returnToken null, which sends the loop back for the next
				// token.
				if ( _returnToken==null ) continue tryAgain; // found SKIP token
				_ttype = _returnToken.getType();
				_returnToken.setType(_ttype);
				return _returnToken;
			}
			catch (RecognitionException e) {
				throw new TokenStreamRecognitionException(e);
			}
		}
		catch (CharStreamException cse) {
			// An I/O failure keeps its IOException inside TokenStreamIOException; other char
			// stream errors pass on only their message.
			if ( cse instanceof CharStreamIOException ) {
				throw new TokenStreamIOException(((CharStreamIOException)cse).io);
			}
			else {
				throw new TokenStreamException(cse.getMessage());
			}
		}
	}
}

	/** a character that may stand in an attribute name */
	private static boolean isNameChar(char c) {
		// Names stop at any parenthesis, operator character, quote, logical operator, "$" or
		// blank, so "cn>=x" splits into "cn", ">=" and the value "x".
		return c != EOF_CHAR && "()=<>\"&|!$ \t\r\n".indexOf(c) == -1;
	}

	/** a character that may stand in a value: all up to ")" or the closing double quote */
	private static boolean isValueChar(char c) {
		// Blanks, "=" and "&" are allowed, so a value ends only at ")", a double quote or end of
		// input.
		return c != EOF_CHAR && c != ')' && c != '"';
	}

	public final void mLEFTPAREN(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; int _begin=text.length();
		_ttype = LEFTPAREN;
		match('(');
		makeReturnToken(_createToken, _ttype, _begin);
	}

	public final void mRIGHTPAREN(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; int _begin=text.length();
		_ttype = RIGHTPAREN;
		match(')');
		// Clearing here ends value mode when the value is empty: in "(&(cn=)(sn=x))" the ")" right
		// after "=" would otherwise leave the next "(" to be read as value text.
		inValue = false;
		makeReturnToken(_createToken, _ttype, _begin);
	}

	public final void mAND(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; int _begin=text.length();
		_ttype = AND;
		match('&');
		makeReturnToken(_createToken, _ttype, _begin);
	}

	public final void mOR(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; int _begin=text.length();
		_ttype = OR;
		match('|');
		makeReturnToken(_createToken, _ttype, _begin);
	}

	public final void mNOT(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; int _begin=text.length();
		_ttype = NOT;
		match('!');
		makeReturnToken(_createToken, _ttype, _begin);
	}

	public final void mEQUALS(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; int _begin=text.length();
		_ttype = EQUALS;
		match('=');
		// Each comparison operator turns the next non-blank run into a value.
		inValue = true;
		makeReturnToken(_createToken, _ttype, _begin);
	}

	public final void mGE(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; int _begin=text.length();
		_ttype = GE;
		match(">=");
		inValue = true;
		makeReturnToken(_createToken, _ttype, _begin);
	}

	public final void mLE(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; int _begin=text.length();
		_ttype = LE;
		match("<=");
		inValue = true;
		makeReturnToken(_createToken, _ttype, _begin);
	}

	public final void mGT(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; int _begin=text.length();
		_ttype = GT;
		match('>');
		inValue = true;
		makeReturnToken(_createToken, _ttype, _begin);
	}

	public final void mLT(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; int _begin=text.length();
		_ttype = LT;
		match('<');
		inValue = true;
		makeReturnToken(_createToken, _ttype, _begin);
	}

	public final void mDQUOTE(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; int _begin=text.length();
		_ttype = DQUOTE;
		// Value mode is left unchanged, so in "(cn="a b")" the opening quote is followed by ATTRIB
		// "a b". That ATTRIB clears value mode, which lets the closing quote come out as a second
		// DQUOTE.
		match('"');
		makeReturnToken(_createToken, _ttype, _begin);
	}

	public final void mSTARTRP(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; int _begin=text.length();
		_ttype = STARTRP;
		match("*)");
		// The ")" is consumed here rather than by mRIGHTPAREN, so value mode must end here as
		// well.
		inValue = false;
		makeReturnToken(_createToken, _ttype, _begin);
	}

	/** ${relationship.name}: "$", then "{" ... "}" */
	public final void mRELATIONSHIPNAME(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; int _begin=text.length();
		_ttype = RELATIONSHIPNAME;
		match('$');
		match('{');
		// Any character other than "}" is taken, blanks included; at end of input the loop stops
		// and the match of "}" below fails with a RecognitionException.
		while (LA(1)!='}' && LA(1)!=EOF_CHAR) {
			consume();
		}
		match('}');
		makeReturnToken(_createToken, _ttype, _begin);
	}

	/** an attribute name, or the value after an operator */
	public final void mATTRIB(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; int _begin=text.length();
		_ttype = ATTRIB;
		if (inValue) {
			// nextToken has already checked the first character, so at least one is consumed and
			// the token is never empty.
			do {
				consume();
			} while (isValueChar(LA(1)));
			// Only the value branch leaves value mode; reading a name leaves it off.
			inValue = false;
		}
		else {
			do {
				consume();
			} while (isNameChar(LA(1)));
		}
		makeReturnToken(_createToken, _ttype, _begin);
	}

	public final void mWHITECHAR(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; int _begin=text.length();
		_ttype = WHITECHAR;
		do {
			// Only "\n" advances the line count, so "\r\n" counts once and a lone "\r" not at all.
			if (LA(1)=='\n') {
				newline();
			}
			consume();
		} while (LA(1)==' ' || LA(1)=='\t' || LA(1)=='\r' || LA(1)=='\n');
		// The run of blanks is matched but typed SKIP, so makeReturnToken yields no token.
		_ttype = Token.SKIP;
		makeReturnToken(_createToken, _ttype, _begin);
	}

	private void makeReturnToken(boolean _createToken, int _ttype, int _begin) {
		Token _token=null;
		// With _createToken false or a SKIP type, _returnToken becomes null. The text is cut from
		// _begin, the buffer length when this token started, so it holds only this token's
		// characters.
		if ( _createToken && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}

}
