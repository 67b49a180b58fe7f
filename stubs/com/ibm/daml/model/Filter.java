// Stand-in for the agent protocol library's com.ibm.daml.model.Filter: a search filter tree, read from
// and written to the RFC 2254 string form ("(&(objectclass=x)(cn=a*))").
package com.ibm.daml.model;

import java.util.Iterator;

public abstract class Filter implements java.io.Serializable {

    /** Parses an RFC 2254 filter; the outer parentheses may be left out. */
    public static Filter genFilterFromString(String text) throws FilterException {
        if (text == null || text.trim().length() == 0) {
            throw new FilterException("Empty filter");
        }
        String s = text.trim();
        if (!s.startsWith("(")) {
            s = "(" + s + ")";
        }
        int[] pos = new int[] {0};
        Filter filter = parse(s, pos);
        if (pos[0] != s.length()) {
            throw new FilterException("Unexpected text after filter: " + text);
        }
        return filter;
    }

    private static Filter parse(String s, int[] pos) throws FilterException {
        if (pos[0] >= s.length() || s.charAt(pos[0]) != '(') {
            throw new FilterException("Expected '(' at " + pos[0] + ": " + s);
        }
        pos[0]++;
        if (pos[0] >= s.length()) {
            throw new FilterException("Unbalanced filter: " + s);
        }
        char c = s.charAt(pos[0]);
        Filter result;
        if (c == '&' || c == '|' || c == '!') {
            pos[0]++;
            AggregateFilter aggregate = new AggregateFilter(String.valueOf(c));
            while (pos[0] < s.length() && s.charAt(pos[0]) == '(') {
                aggregate.getFilter().add(parse(s, pos));
            }
            if (aggregate.getFilter().isEmpty() || c == '!' && aggregate.getFilter().size() != 1) {
                throw new FilterException("Bad operands for " + c + ": " + s);
            }
            result = aggregate;
        } else {
            int close = pos[0];
            while (close < s.length() && s.charAt(close) != ')') {
                close++;
            }
            if (close >= s.length()) {
                throw new FilterException("Unbalanced filter: " + s);
            }
            String item = s.substring(pos[0], close);
            int eq = item.indexOf('=');
            if (eq <= 0) {
                throw new FilterException("Bad filter item: " + item);
            }
            String type = "=";
            int nameEnd = eq;
            char before = item.charAt(eq - 1);
            if (before == '~' || before == '>' || before == '<') {
                type = before + "=";
                nameEnd = eq - 1;
            }
            String name = item.substring(0, nameEnd).trim();
            if (name.length() == 0) {
                throw new FilterException("Bad filter item: " + item);
            }
            result = new AttributeValueAssertion(name, type, item.substring(eq + 1));
            pos[0] = close;
        }
        if (pos[0] >= s.length() || s.charAt(pos[0]) != ')') {
            throw new FilterException("Expected ')' at " + pos[0] + ": " + s);
        }
        pos[0]++;
        return result;
    }

    /** The filter in RFC 2254 string form. */
    public static String genStringFromFilter(Filter filter) throws FilterException {
        if (filter == null) {
            throw new FilterException("No filter");
        }
        StringBuffer sb = new StringBuffer();
        filter.write(sb);
        return sb.toString();
    }

    abstract void write(StringBuffer sb) throws FilterException;

    public String toString() {
        StringBuffer sb = new StringBuffer();
        try {
            write(sb);
        } catch (FilterException e) {
            sb.append(e.getMessage());
        }
        return sb.toString();
    }

    static void writeAll(StringBuffer sb, Iterator filters) throws FilterException {
        while (filters.hasNext()) {
            ((Filter) filters.next()).write(sb);
        }
    }
}
