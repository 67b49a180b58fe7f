package com.ibm.itim.adhocreport.util.ldaptosql;

/**
 * Token codes numbered independently of LdapLexerTokenTypes. SINGLEQUOTE, DOT and LITSET exist
 * only here, while DQUOTE, ALPHACHAR and several other lexer names are absent.
 */
public interface LdapParserTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int LEFTPAREN = 4;
	int NOT = 5;
	int RIGHTPAREN = 6;
	int OR = 7;
	int AND = 8;
	int RELATIONSHIPNAME = 9;
	int EQUALS = 10;
	int SINGLEQUOTE = 11;
	int ATTRIB = 12;
	int STARTRP = 13;
	int GE = 14;
	int LE = 15;
	int GT = 16;
	int LT = 17;
	int CURLYOPEN = 18;
	int CURLYCLOSE = 19;
	int DIGIT = 20;
	int DOT = 21;
	int LITSET = 22;
	int REGCHARSET = 23;
}
