// Stand-in for the DSML v2 library's com.ibm.dsml2.filter.RFC2254Flattener: collects the RFC 2254
// string form of a filter that DSML2FilterFlattener walks, escaping values (*, (, ), \ and NUL).
package com.ibm.dsml2.filter;

public class RFC2254Flattener {

    private final StringBuffer out = new StringBuffer();

    /** Starts an and (&), or (|) or not (!) group; end() closes it. */
    public void start(char operator) {
        out.append('(').append(operator);
    }

    public void end() {
        out.append(')');
    }

    /** One item "(name op value)"; op is =, ~=, >= or <=. */
    public void item(String name, String operator, String value) {
        out.append('(').append(name).append(operator).append(escape(value)).append(')');
    }

    public void present(String name) {
        out.append('(').append(name).append("=*)");
    }

    public void substrings(String name, String initial, String[] any, String last) {
        out.append('(').append(name).append('=');
        if (initial != null) {
            out.append(escape(initial));
        }
        out.append('*');
        for (int i = 0; any != null && i < any.length; i++) {
            out.append(escape(any[i])).append('*');
        }
        if (last != null) {
            out.append(escape(last));
        }
        out.append(')');
    }

    /** The filter written so far, or null when nothing was written. */
    public String getFilterString() {
        return out.length() == 0 ? null : out.toString();
    }

    static String escape(String value) {
        if (value == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '*': sb.append("\\2a"); break;
            case '(': sb.append("\\28"); break;
            case ')': sb.append("\\29"); break;
            case '\\': sb.append("\\5c"); break;
            case '\0': sb.append("\\00"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
