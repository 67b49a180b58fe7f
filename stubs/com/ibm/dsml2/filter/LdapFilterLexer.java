// Stand-in for the DSML v2 library's com.ibm.dsml2.filter.LdapFilterLexer: splits an RFC 2254
// search filter into tokens for LdapFilterParser: "(", ")", "&", "|", "!" and ITEM (the text of
// one "attr op value" item, value still escaped).
package com.ibm.dsml2.filter;

import antlr.CommonToken;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import java.io.IOException;
import java.io.Reader;

public class LdapFilterLexer implements TokenStream {

    public static final int LPAREN = 4;
    public static final int RPAREN = 5;
    public static final int AND = 6;
    public static final int OR = 7;
    public static final int NOT = 8;
    public static final int ITEM = 9;

    private final Reader in;
    private String text;
    private int pos;

    public LdapFilterLexer(Reader in) {
        this.in = in;
    }

    public Token nextToken() throws TokenStreamException {
        if (text == null) {
            try {
                StringBuilder sb = new StringBuilder();
                char[] buf = new char[1024];
                for (int n; (n = in.read(buf)) > 0;) {
                    sb.append(buf, 0, n);
                }
                text = sb.toString().trim();
            } catch (IOException e) {
                throw new TokenStreamException(e.toString());
            }
        }
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))
                && (pos == 0 || "()&|!".indexOf(text.charAt(pos - 1)) >= 0)) {
            pos++;
        }
        if (pos >= text.length()) {
            return new CommonToken(Token.EOF_TYPE, "<EOF>");
        }
        char c = text.charAt(pos);
        boolean afterOpen = pos > 0 && text.charAt(pos - 1) == '(';
        pos++;
        switch (c) {
        case '(':
            return new CommonToken(LPAREN, "(");
        case ')':
            return new CommonToken(RPAREN, ")");
        case '&':
            if (afterOpen) return new CommonToken(AND, "&");
            break;
        case '|':
            if (afterOpen) return new CommonToken(OR, "|");
            break;
        case '!':
            if (afterOpen) return new CommonToken(NOT, "!");
            break;
        default:
            break;
        }
        int start = pos - 1;
        while (pos < text.length() && text.charAt(pos) != ')' && text.charAt(pos) != '(') {
            pos++;
        }
        return new CommonToken(ITEM, text.substring(start, pos));
    }
}
