// Stand-in for the Zql SQL parser library's Zql.ZqlParser: reads SQL statements (SELECT only,
// ended by ';') from a stream, one per readStatement(), into ZQuery trees. Expressions: OR, AND,
// NOT, comparisons (=, <>, !=, <, >, <=, >=, [NOT] LIKE, [NOT] IN (list or sub-query),
// [NOT] BETWEEN, IS [NOT] NULL), + - || * /, unary minus, constants, columns, function calls and
// parenthesised expressions or sub-queries. A function added with addCustomFunction must be called
// with its number of arguments.
package Zql;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZqlParser {

    private static final String[] KEYWORDS = {"SELECT", "DISTINCT", "ALL", "FROM", "WHERE", "AND", "OR",
            "NOT", "LIKE", "IN", "BETWEEN", "IS", "NULL", "GROUP", "BY", "HAVING", "ORDER", "ASC", "DESC", "AS"};

    private final Reader in;
    private final Map customFunctions = new HashMap();
    private List tokens;
    private int pos;

    public ZqlParser(InputStream in) {
        this.in = new InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8);
    }

    public void addCustomFunction(String name, int nbParameters) {
        customFunctions.put(name.toUpperCase(), Integer.valueOf(nbParameters));
    }

    /** The next statement of the stream. */
    public ZStatement readStatement() throws ParseException {
        // The first call reads the whole stream to its end and splits it into tokens, so it blocks
        // until the stream is closed; Zql's own parser reads only as far as each statement needs.
        if (tokens == null) {
            tokens = tokenize();
        }
        // When no statement is left, this stub throws a ParseException, unlike Zql, whose
        // readStatement returns null at the end of the input.
        if (pos >= tokens.size()) {
            throw new ParseException("No more SQL statements");
        }
        // This stub accepts only SELECT; Zql also parses INSERT, UPDATE, DELETE, COMMIT and other
        // statements into their own ZStatement classes.
        expectWord("SELECT");
        ZQuery query = query();
        expect(";");
        return query;
    }

    // ---- tokens: String words/symbols; quoted strings and numbers are marked by a leading char

    private static final char STRING_MARK = '\'';
    private static final char NUMBER_MARK = '#';

    private List tokenize() throws ParseException {
        StringBuilder sb = new StringBuilder();
        try {
            char[] buf = new char[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                sb.append(buf, 0, n);
            }
        } catch (IOException e) {
            throw new ParseException(e.toString());
        }
        String s = sb.toString();
        List list = new ArrayList();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'') {
                StringBuilder v = new StringBuilder();
                i++;
                while (true) {
                    if (i >= s.length()) {
                        throw new ParseException("Unclosed string in SQL");
                    }
                    if (s.charAt(i) == '\'') {
                        if (i + 1 < s.length() && s.charAt(i + 1) == '\'') {
                            v.append('\'');
                            i += 2;
                            continue;
                        }
                        i++;
                        break;
                    }
                    v.append(s.charAt(i++));
                }
                list.add(STRING_MARK + v.toString());
            } else if (Character.isDigit(c) || c == '.' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1))) {
                int start = i;
                while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) {
                    i++;
                }
                list.add(NUMBER_MARK + s.substring(start, i));
            } else if (Character.isLetter(c) || c == '_' || c == '"') {
                int start = i;
                while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "_$.#\"*".indexOf(s.charAt(i)) >= 0)) {
                    if (s.charAt(i) == '*' && s.charAt(i - 1) != '.') {
                        break;
                    }
                    i++;
                }
                list.add(s.substring(start, i));
            } else if (i + 1 < s.length() && ("<>".equals(s.substring(i, i + 2)) || "<=".equals(s.substring(i, i + 2))
                    || ">=".equals(s.substring(i, i + 2)) || "!=".equals(s.substring(i, i + 2)) || "||".equals(s.substring(i, i + 2)))) {
                list.add(s.substring(i, i + 2));
                i += 2;
            } else if ("=<>(),;+-*/".indexOf(c) >= 0) {
                list.add(String.valueOf(c));
                i++;
            } else {
                throw new ParseException("Unexpected character '" + c + "' in SQL");
            }
        }
        return list;
    }

    private String peek() {
        return pos < tokens.size() ? (String) tokens.get(pos) : "";
    }

    private boolean isWord(String token, String word) {
        return token.equalsIgnoreCase(word);
    }

    private boolean acceptWord(String word) {
        if (isWord(peek(), word)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expectWord(String word) throws ParseException {
        if (!acceptWord(word)) {
            throw new ParseException("Expected " + word + " but found '" + peek() + "'");
        }
    }

    private boolean accept(String symbol) {
        if (peek().equals(symbol)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String symbol) throws ParseException {
        if (!accept(symbol)) {
            throw new ParseException("Expected '" + symbol + "' but found '" + peek() + "'");
        }
    }

    private static boolean isKeyword(String token) {
        for (int i = 0; i < KEYWORDS.length; i++) {
            if (KEYWORDS[i].equalsIgnoreCase(token)) {
                return true;
            }
        }
        return false;
    }

    private boolean isName(String token) {
        return token.length() > 0 && (Character.isLetter(token.charAt(0)) || token.charAt(0) == '_' || token.charAt(0) == '"')
                && !isKeyword(token);
    }

    // ---- grammar

    private ZQuery query() throws ParseException {
        ZQuery q = new ZQuery();
        if (acceptWord("DISTINCT")) {
            q.distinct = true;
        } else {
            acceptWord("ALL");
        }
        do {
            ZSelectItem item;
            String t = peek();
            if (t.equals("*") || t.endsWith(".*")) {
                pos++;
                item = new ZSelectItem(t, null);
            } else {
                ZExp e = expression();
                item = e instanceof ZConstant && ((ZConstant) e).getType() == ZConstant.COLUMNNAME
                        ? new ZSelectItem(((ZConstant) e).getValue(), null) : new ZSelectItem(null, e);
            }
            if (acceptWord("AS") || isName(peek())) {
                item.setAlias(name());
            }
            q.select.add(item);
        } while (accept(","));
        expectWord("FROM");
        do {
            ZFromItem item = new ZFromItem(name());
            if (acceptWord("AS") || isName(peek())) {
                item.setAlias(name());
            }
            q.from.add(item);
        } while (accept(","));
        if (acceptWord("WHERE")) {
            q.where = expression();
        }
        if (acceptWord("GROUP")) {
            expectWord("BY");
            do {
                q.groupBy.add(expression());
            } while (accept(","));
            if (acceptWord("HAVING")) {
                q.having = expression();
            }
        }
        if (acceptWord("ORDER")) {
            expectWord("BY");
            do {
                ZExp e = expression();
                if (acceptWord("DESC")) {
                    ZExpression desc = new ZExpression("DESC");
                    desc.addOperand(e);
                    e = desc;
                } else {
                    acceptWord("ASC");
                }
                q.orderBy.add(e);
            } while (accept(","));
        }
        return q;
    }

    private String name() throws ParseException {
        String t = peek();
        if (!isName(t)) {
            throw new ParseException("Expected a name but found '" + t + "'");
        }
        pos++;
        return t;
    }

    private ZExp expression() throws ParseException {
        return nary("OR", and());
    }

    private ZExp and() throws ParseException {
        return nary("AND", not());
    }

    /** Joins "first OP x OP y ..." into one ZExpression with all the operands. */
    private ZExp nary(String op, ZExp first) throws ParseException {
        if (!isWord(peek(), op)) {
            return first;
        }
        ZExpression e = new ZExpression(op);
        e.addOperand(first);
        while (acceptWord(op)) {
            e.addOperand("OR".equals(op) ? and() : not());
        }
        return e;
    }

    private ZExp not() throws ParseException {
        if (acceptWord("NOT")) {
            ZExpression e = new ZExpression("NOT");
            e.addOperand(not());
            return e;
        }
        return comparison();
    }

    private ZExp comparison() throws ParseException {
        ZExp left = additive();
        String t = peek();
        if ("=".equals(t) || "<>".equals(t) || "!=".equals(t) || "<".equals(t) || ">".equals(t)
                || "<=".equals(t) || ">=".equals(t)) {
            pos++;
            return binary("!=".equals(t) ? "<>" : t, left, additive());
        }
        if (acceptWord("IS")) {
            boolean negated = acceptWord("NOT");
            expectWord("NULL");
            ZExpression e = new ZExpression(negated ? "IS NOT NULL" : "IS NULL");
            e.addOperand(left);
            return e;
        }
        boolean negated = false;
        if (isWord(t, "NOT")) {
            String after = pos + 1 < tokens.size() ? (String) tokens.get(pos + 1) : "";
            if (isWord(after, "LIKE") || isWord(after, "IN") || isWord(after, "BETWEEN")) {
                pos++;
                negated = true;
            }
        }
        String prefix = negated ? "NOT " : "";
        if (acceptWord("LIKE")) {
            return binary(prefix + "LIKE", left, additive());
        }
        if (acceptWord("BETWEEN")) {
            ZExpression e = new ZExpression(prefix + "BETWEEN");
            e.addOperand(left);
            e.addOperand(additive());
            expectWord("AND");
            e.addOperand(additive());
            return e;
        }
        if (acceptWord("IN")) {
            ZExpression e = new ZExpression(prefix + "IN");
            e.addOperand(left);
            expect("(");
            if (acceptWord("SELECT")) {
                e.addOperand(query());
            } else {
                do {
                    e.addOperand(additive());
                } while (accept(","));
            }
            expect(")");
            return e;
        }
        if (negated) {
            throw new ParseException("Expected LIKE, IN or BETWEEN after NOT");
        }
        return left;
    }

    private ZExpression binary(String op, ZExp left, ZExp right) {
        ZExpression e = new ZExpression(op);
        e.addOperand(left);
        e.addOperand(right);
        return e;
    }

    private ZExp additive() throws ParseException {
        ZExp e = multiplicative();
        while ("+".equals(peek()) || "-".equals(peek()) || "||".equals(peek())) {
            String op = (String) tokens.get(pos++);
            e = binary(op, e, multiplicative());
        }
        return e;
    }

    private ZExp multiplicative() throws ParseException {
        ZExp e = unary();
        while ("*".equals(peek()) || "/".equals(peek())) {
            String op = (String) tokens.get(pos++);
            e = binary(op, e, unary());
        }
        return e;
    }

    private ZExp unary() throws ParseException {
        if (accept("-")) {
            ZExpression e = new ZExpression("-");
            e.addOperand(unary());
            return e;
        }
        accept("+");
        return primary();
    }

    private ZExp primary() throws ParseException {
        String t = peek();
        if (t.length() == 0) {
            throw new ParseException("Unexpected end of SQL");
        }
        if (accept("(")) {
            ZExp e = acceptWord("SELECT") ? (ZExp) query() : expression();
            expect(")");
            return e;
        }
        if (t.charAt(0) == STRING_MARK) {
            pos++;
            return new ZConstant(t.substring(1), ZConstant.STRING);
        }
        if (t.charAt(0) == NUMBER_MARK) {
            pos++;
            return new ZConstant(t.substring(1), ZConstant.NUMBER);
        }
        if (acceptWord("NULL")) {
            return new ZConstant("NULL", ZConstant.NULL);
        }
        String name = name();
        if (accept("(")) {
            ZExpression f = new ZExpression(name, true);
            if (accept("*")) {
                f.addOperand(new ZConstant("*", ZConstant.COLUMNNAME));
            } else if (!peek().equals(")")) {
                acceptWord("DISTINCT");
                do {
                    f.addOperand(expression());
                } while (accept(","));
            }
            expect(")");
            Integer arity = (Integer) customFunctions.get(name.toUpperCase());
            if (arity != null && arity.intValue() != f.nbOperands()) {
                throw new ParseException("Function " + name + " takes " + arity + " arguments");
            }
            return f;
        }
        return new ZConstant(name, ZConstant.COLUMNNAME);
    }
}
