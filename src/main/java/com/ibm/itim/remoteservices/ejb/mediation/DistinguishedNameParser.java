package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.util.LdapFilterHelper;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class parses a string representation of a distinguished name into
 * a List of NameComponents where each NameComponent is an AttributeValues
 * multimap.
 * <p>
 * <h5>The distinguished name grammar is: (rules for string tokens and
 * escaping attribute values is handled implicitly by the lexer)</h5>
 * <ul>
 * <li>name ::= nameComponent (COMMA nameComponent)*</li>
 * <li>nameComponent ::= attributeTypeAndValue (PLUS attributeTypeAndValue)*</li>
 * <li>attributeTypeAndValue ::= String EQUALS String</li>
 * </ul>
 * </p>
 *
 */
public class DistinguishedNameParser
{
	static Class cachedClass;

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(cachedClass == null ? (cachedClass = classForName("com.ibm.itim.remoteservices.ejb.mediation.DistinguishedNameParser")) : cachedClass);

	private static final String BAD_NAME_SYNTAX = "com.ibm.itim.remoteservices.ejb.mediation.DistinguishedNameParser.BAD_NAME_SYNTAX";
	
	private String name;
	/**
	 * Starts empty so getNameComponents returns an empty list when parse was never called or the
	 * name is empty.
	 */
	private List nameComponents = new ArrayList();
	
	private DistinguishedNameLexer lexer;
	private Token currentToken;

	public DistinguishedNameParser(String name)
	{
		super();
		this.name = name;
		if (name == null)
		{
			// The message is the literal text "null", since name is null here.
			throw new IllegalArgumentException(name);
		}	
	}
	
	public List getNameComponents()
	{
		return nameComponents;
	}
	
	/**
	 * Rebuilds a DN from parsed components: components are joined by commas, and every value
	 * becomes its own name=value pair joined by '+'. For example a component with cn holding "a"
	 * and "b" becomes "cn=a+cn=b".
	 */
	public static String getDistinguishedName(List nameComponents)
	{
		// Assuming this is from a proven DN (previously parsed), we don't need to validate/filter the input.
		// But, we do need to escape and normalize the returned values.
		StringBuffer sb = new StringBuffer();
		Iterator it = nameComponents.iterator();
		boolean firstAttribute=true;
		while (it.hasNext())
		{
			// Insert a comma before the next attribute value pair string
			if (firstAttribute)
				firstAttribute=false;
			else
				sb.append(Token.COMMA);
			
			AttributeValues attributes = (AttributeValues) it.next();
			AttributeValueIterator attributeIterator = attributes.iterator();
			// Loop through the attributes in this list
			boolean firstValue=true;
			while (attributeIterator.hasNext())
			{
				AttributeValue attribute = attributeIterator.next();
				Collection values = attribute.getValues();
				Iterator valueIt = values.iterator();
				
				while (valueIt.hasNext())
				{
					// Each value is written as its own name=value pair, joined by '+'
					if (firstValue)
						firstValue = false;
					else
						sb.append(Token.PLUS);
					sb.append(attribute.getName()).append(Token.EQUALS);
					// Escape the value in case there are any new special characters
					sb.append(escapeAttributeValue((String)valueIt.next()));
				}
			}
		}
		
		return sb.toString();
	}

	
	/**
	 * Builds a search filter from a DN. "cn=a,o=b" gives "(&(cn=a)(o=b))"; a single pair gives
	 * "(cn=a)" with no '&' wrapper, and an empty DN gives an empty string.
	 */
	public static String getFilter(String dn) throws RemoteServicesException
	{
		// Parse the DN into its name components.
		DistinguishedNameParser parser = new DistinguishedNameParser(dn);
		parser.parse();
		List nameComponents = parser.getNameComponents();
		Iterator it = nameComponents.iterator();
		StringBuffer sb = new StringBuffer();
		int count = 0;
		
		while (it.hasNext())
		{			
			AttributeValues attributes = (AttributeValues) it.next();
			AttributeValueIterator attrIt = attributes.iterator();
			
			while (attrIt.hasNext())
			{
				AttributeValue attribute = attrIt.next();
				Collection values = attribute.getValues();
				Iterator valueIt = values.iterator();

				while (valueIt.hasNext())
				{
					count++;
					sb.append(Token.LPAREN_VALUE);
					sb.append(LdapFilterHelper.escapeSpecialCharactersForLDAPSearchFilter(attribute.getName()));
					sb.append(Token.EQUALS_VALUE);
					sb.append(LdapFilterHelper.escapeSpecialCharactersForLDAPSearchFilter(valueIt.next().toString()));
					sb.append(Token.RPAREN_VALUE);
				}
			}
		}

		if (count > 1)
		{
			// Prefix inserts run in reverse, so the result starts with "(&".
			sb.insert(0, Token.AMP_VALUE);
			sb.insert(0, Token.LPAREN_VALUE);
			sb.append(Token.RPAREN_VALUE);
		}
		
		return sb.toString();
	}

	public void parse()  throws RemoteServicesException
	{
		lexer = new DistinguishedNameLexer(name);
		currentToken = lexer.getNextToken();
		// An empty name yields no components rather than a syntax error.
		if (!currentToken.equals(Token.END))
		{
			nameComponents = name();
		}
	}
	
	public String toString()
	{
		return getClass().getName() + " : " + nameComponents;
	}
	
	// attributeTypeAndValue ::= String EQUALS String
	private AttributeValue attributeTypeAndValue(Token nameToken) throws RemoteServicesException
	{
		String name = nameToken.getValue();
		
		// Get '='
		currentToken = lexer.getNextToken();
		if (!currentToken.equals(Token.EQUALS))
		{
			throw new RemoteServicesException(BAD_NAME_SYNTAX, new Object[] { name }, null);
		}
		
		// Get the attributeValue
		currentToken = lexer.getNextToken();
		// Any non-string token after '=' is rejected, including an immediate end of input.
		if (!currentToken.isStringToken())
		{
			traceLogger.text(Level.DEBUG_MIN, this, "attributeTypeAndValue", "Expected '=' when parsing attributeTypeAndValue rule");
			throw new RemoteServicesException(BAD_NAME_SYNTAX, new Object[] { name }, null);
		}
		
		AttributeValue attribute = new AttributeValue(name, currentToken.getValue());
		
		// Safe to get a new token here - on error we will throw an exception
		// and not return the token.
		currentToken = lexer.getNextToken();
		
		return attribute;	
	}
	
	/**
	 * Escapes attribute value (if necessary) to form a valid DN value.
	 * 
	 * @param value value to escape
	 * @return escaped value if necessary
	 */
	private static String escapeAttributeValue(String value)
	{
		// Null or empty input returns an empty string.
		StringBuffer sb = new StringBuffer();

		int length;
		if (value != null && (length = value.length()) > 0)
		{
			int n; 
			char c = value.charAt(0);

			// A leading '#' or space needs an escape only in the first position; later ones are
			// kept as they are.
			if (c == Token.POUND_VALUE || c == Token.SPACE_VALUE || Token.isSpecialChar(c) || c == Token.ESCAPE_VALUE
					|| c == Token.QUOTE_VALUE)
			{
				sb.append(Token.ESCAPE_VALUE);
			}
			sb.append(c);

			// Finds the last non-space character at index 1 or above; a first-character space is
			// already escaped above. For "ab  " n stops at 1.
			for (n = length - 1; n > 0 && value.charAt(n) == Token.SPACE_VALUE; n--);

			for (int i = 1; i <= n; i++)
			{
				c = value.charAt(i);
				if (Token.isSpecialChar(c) || c == Token.ESCAPE_VALUE || c == Token.QUOTE_VALUE)
				{
					sb.append(Token.ESCAPE_VALUE);
				}
				sb.append(c);
			}

			// Spaces at the end of the escape value are escaped.
			while (++n < length)
			{
				sb.append(Token.ESCAPE_VALUE);
				sb.append(Token.SPACE_HEX_VALUE);
			}
		}
		
		return sb.toString();
	}
	
	// name ::= nameComponent (COMMA nameComponent)*
	private List name() throws RemoteServicesException
	{
		List components = new ArrayList();
		// Consecutive or leading commas are skipped, so ",,cn=a" parses like "cn=a".
		while (!currentToken.equals(Token.END))
		{
			if (currentToken.isStringToken())
			{
				components.add(nameComponent(currentToken));
			}
			else if (currentToken.equals(Token.COMMA))
			{
				currentToken = lexer.getNextToken();				
			}
			else
			{
				traceLogger.text(Level.DEBUG_MIN, this, "name", "Unexpected token '" + currentToken + "' parsing name rule");
				throw new RemoteServicesException(BAD_NAME_SYNTAX, new Object[] { name }, null);
			}
		}
		
		return components;
	}
	
	// nameComponent ::= attributeTypeAndValue (PLUS attributeTypeAndValue)*
	private AttributeValues nameComponent(Token nameToken) throws RemoteServicesException
	{
		AttributeValues attributes = new AttributeValues();
		attributes.put(attributeTypeAndValue(nameToken));
		while (currentToken.equals(Token.PLUS))
		{
			currentToken = lexer.getNextToken();
			// A '+' at the end of input passes END here and is rejected as a missing '='.
			AttributeValue nextAttribute = attributeTypeAndValue(currentToken);
			// A repeated attribute name within one component is merged into one multi-valued
			// attribute instead of being stored twice.
			if (attributes.containsKey(nextAttribute.getName()))
			{
				AttributeValue attribute = attributes.get(nextAttribute.getName());
				attribute.addValues(nextAttribute.getValues());
			}
			else
			{
				attributes.put(nextAttribute);
			}
		}
		
		return attributes;
	}
	
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static final class DistinguishedNameLexer
	{
		private final String name;
		private int position;
		
		DistinguishedNameLexer(String name)
		{
			this.name = name;
		}

		/**
		 * Consumes one character; running off the end of the name is a syntax error, such as an
		 * unclosed quote or a trailing backslash.
		 */
		private char eat() throws RemoteServicesException
		{
			if (position < name.length())
			{
				return name.charAt(position++);
			}
			traceLogger.text(Level.DEBUG_MIN, this, "eat", "expected more input");
			throw new RemoteServicesException(BAD_NAME_SYNTAX, new Object[] { name }, null);
		}
		
		private Token getNextToken() throws RemoteServicesException
		{
			if (position >= name.length())
			{
				return Token.END;
			}
			else
			{
				char c = name.charAt(position);
				Token token = null;
				String value = String.valueOf(c);
				
				if (value.equals(Token.COMMA.getValue()))
				{
					token = Token.COMMA;
				}
				else if (value.equals(Token.EQUALS.getValue()))
				{
					token = Token.EQUALS;
				}
				else if (value.equals(Token.PLUS.getValue()))
				{
					token = Token.PLUS;
				}
				else if (value.equals(Token.SEMICOLON.getValue()))
				{
					token = Token.SEMICOLON;
				}
				else if (c == Token.QUOTE_VALUE)
				{
					return getQuotedToken();
				}
				
				if (token != null)
				{
					// Single-character tokens are consumed here; string tokens move position
					// themselves.
					position++;
				}
				else
				{
					token = getStringToken(c);
				}
				
				return token;
			}
		}
		
		private Token getQuotedToken() throws RemoteServicesException
		{
			StringBuffer sb = new StringBuffer();
			position++; // Skip over the first '"' since we've already got it
			char c = eat();
			while (c != Token.QUOTE_VALUE)
			{
				if (c == Token.ESCAPE_VALUE)
				{
					// A backslash keeps the next character literally, including a quote.
					c = eat();
				}
				sb.append(c);
				c = eat();
			}
			return Token.getStringToken(sb.toString());
		}
		
		// rule is String ::= (~COMMA or PLUS or EQUALS or SEMICOLON or LESS_THAN
		// or GREATER_THAN)+ that is; anything but these special characters can
		// be part of the string
		
		private Token getStringToken(char firstChar) throws RemoteServicesException
		{
			// The char is taken as an int capacity, so the buffer starts empty; the first
			// character is read again from the name below.
			StringBuffer sb = new StringBuffer(firstChar);
			char c = name.charAt(position++);
			// Quote and space are not special characters, so they become part of an unquoted
			// string.
			while (!(Token.isSpecialChar(c)))
			{
				if (c == Token.ESCAPE_VALUE)
				{
					c = eat();
					if (position < name.length() && Character.digit(c, 16) >= 0
							&& Character.digit(name.charAt(position), 16) >= 0)
					{
						c = (char) (Character.digit(c, 16) * 16 + Character.digit(eat(), 16));
					}
				}
				sb.append(c);
				if (position >= name.length())
				{
					// Overshoots by one so the decrement after the loop leaves position at the end
					// of the name.
					position++; // Skip past the end to exit
					break;
				}
				c = name.charAt(position++);
			}
			position--; // Don't skip over the next token (previous while loop
						// peeked ahead)
			return Token.getStringToken(sb.toString());
		}
	}
	
	private static final class Token
	{
		static final char LPAREN_VALUE = '(';
		static final char RPAREN_VALUE = ')';
		static final char AMP_VALUE = '&';
		
		// Token types
		private static final int END_TYPE = -1;
		private static final int COMMA_TYPE = 1;
		private static final int EQUALS_TYPE = 2;
		private static final int PLUS_TYPE = 3;
		private static final int SEMICOLON_TYPE = 4;
		private static final int STRING_TYPE = 5;
		
		// Token values
        private static final String END_VALUE = "<end>"; //$NON-NLS-1$
        private static final String COMMA_VALUE = ","; //$NON-NLS-1$
        static final String EQUALS_VALUE = "="; //$NON-NLS-1$
        private static final String PLUS_VALUE = "+"; //$NON-NLS-1$
        static final String LESS_THAN_VALUE = "<"; //$NON-NLS-1$
        static final String GREATER_THAN_VALUE = ">"; //$NON-NLS-1$
        static final char POUND_VALUE = '#';
        private static final String SEMICOLON_VALUE = ";"; //$NON-NLS-1$
        static final String SPACE_HEX_VALUE = "20"; //$NON-NLS-1$
        static final char ESCAPE_VALUE = '\\';
        static final char QUOTE_VALUE = '\"';
        static final char SPACE_VALUE = ' ';	    
	
		// Static tokens representing singular token types
		static final Token END = new Token(END_TYPE, END_VALUE);
		static final Token COMMA = new Token(COMMA_TYPE, COMMA_VALUE);
		static final Token EQUALS = new Token(EQUALS_TYPE, EQUALS_VALUE);
		static final Token PLUS = new Token(PLUS_TYPE, PLUS_VALUE);
		static final Token SEMICOLON = new Token(SEMICOLON_TYPE, SEMICOLON_VALUE);
		
		/**
		 * Holds single-character strings; isSpecialChar looks a character up by its string form.
		 */
		private static Set specialChar = new HashSet();
		
		static {
		        specialChar.add(COMMA_VALUE);
		    specialChar.add(EQUALS_VALUE);
		    specialChar.add(PLUS_VALUE);
		    specialChar.add(LESS_THAN_VALUE);
		    specialChar.add(GREATER_THAN_VALUE);
		    specialChar.add(SEMICOLON_VALUE);
		}
		
		private final int type;
		private final String value;
	
		private Token(int type, String value)
		{
			this.type = type;
			this.value = value;
		}
		
		static Token getStringToken(String value)
		{
			return new Token(STRING_TYPE, value);
		}
		
		boolean isStringToken()
		{
			return type == STRING_TYPE;
		}
		
		/**
		 * Tokens are equal by value alone, so a string token with the text "," equals COMMA; the
		 * parser tests for strings with isStringToken before comparing.
		 */
		public boolean equals (Object object) {
			if (!(object instanceof Token)) {
				return false;
			}
			Token token = (Token) object;
			return value.equals(token.value);
		}

		String getValue () {
			return value;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		public int hashCode() {
			return value.hashCode();
		}

		static boolean isSpecialChar(char c) {
			String value = String.valueOf(c);
			return specialChar.contains(value);
		}

		public String toString() {
			return value;
		}
	}
}
