/*
 * Integer token codes keyed by name. The same names often carry different codes in
 * LdapParserTokenTypes, for example AND is 4 here and 8 there, so the two sets cannot be mixed.
 */
package com.ibm.itim.adhocreport.util.ldaptosql;

public interface LdapLexerTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int AND = 4;
	int OR = 5;
	int NOT = 6;
	int LEFTPAREN = 7;
	int RIGHTPAREN = 8;
	int EQUALS = 9;
	int GT = 10;
	int LT = 11;
	int GE = 12;
	int LE = 13;
	int DQUOTE = 14;
	int ALPHACHAR = 15;
	int DIGIT = 16;
	int NUMERICOPS = 17;
	int WHITECHAR = 18;
	int SPLCHARSET = 19;
	int REGCHARSET = 20;
	int CURLYOPEN = 21;
	int CURLYCLOSE = 22;
	int RELATIONSHIPNAME = 23;
	int ATTRIB = 24;
	int STARTRP = 25;
}
