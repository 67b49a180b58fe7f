// Stand-in for the DSML v2 library's com.ibm.dsml2.filter.DSML2FilterGenerator: turns the tree of
// LdapFilterParser into the DSML v2 filter (com.ibm.dsml2.parser.Filter), unescaping the values.
package com.ibm.dsml2.filter;

import antlr.RecognitionException;
import antlr.collections.AST;

import com.ibm.dsml2.parser.AttributeValueAssertion;
import com.ibm.dsml2.parser.Filter;
import com.ibm.dsml2.parser.FilterGroup;
import com.ibm.dsml2.parser.FilterSet;
import com.ibm.dsml2.parser.Present;
import com.ibm.dsml2.parser.SubstringFilter;

public class DSML2FilterGenerator {

    public Filter filter(AST tree) throws RecognitionException {
        Filter filter = new Filter();
        filter.setFilterGroup(group(tree));
        return filter;
    }

    private FilterGroup group(AST node) throws RecognitionException {
        FilterGroup group = new FilterGroup();
        int type = node.getType();
        if (type == LdapFilterParser.AND || type == LdapFilterParser.OR) {
            FilterSet set = new FilterSet();
            for (AST child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                set.addFilterGroup(group(child));
            }
            if (type == LdapFilterParser.AND) {
                group.setAnd(set);
            } else {
                group.setOr(set);
            }
        } else if (type == LdapFilterParser.NOT) {
            group.setNot(filter(node.getFirstChild()));
        } else if (type == LdapFilterParser.PRESENT) {
            Present present = new Present();
            present.setName(node.getText());
            group.setPresent(present);
        } else if (type == LdapFilterParser.SUBSTRING) {
            SubstringFilter substrings = new SubstringFilter();
            substrings.setName(node.getText());
            String[] parts = node.getFirstChild().getText().split("\\*", -1);
            if (parts[0].length() > 0) {
                substrings.setInitial(unescape(parts[0]));
            }
            for (int i = 1; i < parts.length - 1; i++) {
                if (parts[i].length() > 0) {
                    substrings.addAny(unescape(parts[i]));
                }
            }
            if (parts[parts.length - 1].length() > 0) {
                substrings.setFinal(unescape(parts[parts.length - 1]));
            }
            group.setSubstrings(substrings);
        } else {
            AttributeValueAssertion ava = new AttributeValueAssertion();
            ava.setName(node.getText());
            ava.setValue(unescape(node.getFirstChild().getText()));
            if (type == LdapFilterParser.EQUAL) {
                group.setEqualityMatch(ava);
            } else if (type == LdapFilterParser.APPROX) {
                group.setApproxMatch(ava);
            } else if (type == LdapFilterParser.GE) {
                group.setGreaterOrEqual(ava);
            } else if (type == LdapFilterParser.LE) {
                group.setLessOrEqual(ava);
            } else {
                throw new RecognitionException("Unknown filter node " + node.getText());
            }
        }
        return group;
    }

    /** RFC 2254 value unescaping: \XX (two hex digits) is the byte XX; bytes are UTF-8. */
    static String unescape(String value) throws RecognitionException {
        if (value.indexOf('\\') < 0) {
            return value;
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] bytes = value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '\\') {
                if (i + 2 >= bytes.length) {
                    throw new RecognitionException("Bad escape in filter value: " + value);
                }
                try {
                    out.write(Integer.parseInt(new String(bytes, i + 1, 2, "US-ASCII"), 16));
                } catch (Exception e) {
                    throw new RecognitionException("Bad escape in filter value: " + value);
                }
                i += 2;
            } else {
                out.write(bytes[i]);
            }
        }
        return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }
}
