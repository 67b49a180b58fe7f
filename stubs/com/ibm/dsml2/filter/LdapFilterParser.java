// Stand-in for the DSML v2 library's com.ibm.dsml2.filter.LdapFilterParser: parses the tokens of
// LdapFilterLexer (RFC 2254: filter = "(" ("&" filter+ | "|" filter+ | "!" filter | item) ")")
// into an ANTLR tree (served antlr 2): an AND, OR or NOT node over its operands, or an item node
// (EQUAL, APPROX, GE, LE, PRESENT or SUBSTRING) whose text is the attribute name and whose one
// child (VALUE) holds the still escaped value.
package com.ibm.dsml2.filter;

import antlr.CommonAST;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStreamException;
import antlr.collections.AST;

public class LdapFilterParser {

    public static final int AND = LdapFilterLexer.AND;
    public static final int OR = LdapFilterLexer.OR;
    public static final int NOT = LdapFilterLexer.NOT;
    public static final int EQUAL = 10;
    public static final int APPROX = 11;
    public static final int GE = 12;
    public static final int LE = 13;
    public static final int PRESENT = 14;
    public static final int SUBSTRING = 15;
    public static final int VALUE = 16;

    private final LdapFilterLexer lexer;
    private Token lookahead;
    private AST ast;

    public LdapFilterParser(LdapFilterLexer lexer) {
        this.lexer = lexer;
    }

    /** Parses one whole filter; getAST() then returns its tree. */
    public void filter() throws RecognitionException, TokenStreamException {
        ast = parseFilter();
        if (next().getType() != Token.EOF_TYPE) {
            throw new RecognitionException("Unexpected text after filter: " + lookahead.getText());
        }
    }

    public AST getAST() {
        return ast;
    }

    private Token next() throws TokenStreamException {
        Token t = lookahead != null ? lookahead : lexer.nextToken();
        lookahead = null;
        return t;
    }

    private Token peek() throws TokenStreamException {
        if (lookahead == null) {
            lookahead = lexer.nextToken();
        }
        return lookahead;
    }

    private void expect(int type, String what) throws RecognitionException, TokenStreamException {
        Token t = next();
        if (t.getType() != type) {
            throw new RecognitionException("Expected " + what + " but found " + t.getText());
        }
    }

    private AST parseFilter() throws RecognitionException, TokenStreamException {
        expect(LdapFilterLexer.LPAREN, "(");
        Token t = next();
        CommonAST node = new CommonAST();
        if (t.getType() == AND || t.getType() == OR || t.getType() == NOT) {
            node.initialize(t.getType(), t.getText());
            do {
                node.addChild(parseFilter());
            } while (t.getType() != NOT && peek().getType() == LdapFilterLexer.LPAREN);
        } else if (t.getType() == LdapFilterLexer.ITEM) {
            String item = t.getText();
            int eq = item.indexOf('=');
            if (eq <= 0) {
                throw new RecognitionException("Bad filter item: " + item);
            }
            int type = EQUAL;
            int nameEnd = eq;
            char op = item.charAt(eq - 1);
            if (op == '~' || op == '>' || op == '<') {
                type = op == '~' ? APPROX : op == '>' ? GE : LE;
                nameEnd--;
            }
            String name = item.substring(0, nameEnd).trim();
            String value = item.substring(eq + 1);
            if (name.length() == 0) {
                throw new RecognitionException("Bad filter item: " + item);
            }
            if (type == EQUAL && value.equals("*")) {
                type = PRESENT;
            } else if (type == EQUAL && value.indexOf('*') >= 0) {
                type = SUBSTRING;
            }
            node.initialize(type, name);
            CommonAST valueNode = new CommonAST();
            valueNode.initialize(VALUE, value);
            node.addChild(valueNode);
        } else {
            throw new RecognitionException("Unexpected " + t.getText() + " in filter");
        }
        expect(LdapFilterLexer.RPAREN, ")");
        return node;
    }
}
