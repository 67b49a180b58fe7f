package com.ibm.itim.dataservices.ldap.filter.model;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.ldap.filter.CommonEvaluationContext;
import com.ibm.itim.dataservices.ldap.filter.EvaluationContext;
import com.ibm.itim.dataservices.ldap.filter.compare.ComparableFactory;

import java.util.Collection;
import java.util.Iterator;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * A substring expression is one that may use regular expressions when denoting a value.  For these
 * expressions, the Regular Expressions Package is used to convert the search string into a proper
 * RE string and then the evaluate method is just a lookup of the first value found for the named
 * attribute within the evaluation context that matches the regular expression.
 */

public class SubstringExpression extends FilterExpression {
    
    /**
     * Convenience constant for the wildcard '*'.
     */
    public static final String STAR = "*";
    /**
     * Convenience constant for the regular expression '.*'.
     */
    public static final String DOT_STAR = ".*";
    /**
     * Convenience constant for the anchor to the beginning of a string.
     */
    public static final String CARROT = "^";
    /**
     * Convenience constant for the anchor to the end of a string.
     */
    public static final String DOLLAR = "$";
    
    
    /**
     * Creates a substring filter expression.
     * @param name the name of the expression attribute
     * @param value the value of the structure attribute expression (without the equals sign)
     */
    public SubstringExpression(String name, Object value) {
        super(name, value);
    }
    
    /**
     * Tests whether the attribute and its value in the arguments matches the filter expression.  The
     * first value of the named attribute found in the evaulation context that matches the value
     * of the expression will return true, and false otherwise.  This method also uses the Regular
     * Expression Package to do a search
     * @param context the context for the evaluation of the expression
     * @return true if a value of the attribute matches the pattern, false otherwise
     */
    public boolean evaluate(EvaluationContext context) throws FilterEvaluationException {
        
        // No value map entry for the attribute means no match, so the pattern is never built in
        // that case.
        Object o = context.getAttributeValues().get(name);
        if (o == null) {
            return false;
        }
        
        String s = "";
        
        try {
            // A value that is not a String is matched by its toString form instead.
            s = (String)value;
        } catch (ClassCastException cce) {
            s = value.toString();
        }
        
        // Characters other than the '*' wildcard are taken literally.
        s = escapeRegExp(s);
        
        // A pattern that does not begin with a wildcard must match from the first character, so it
        // is anchored; "abc*" becomes "^abc*".
        if (!s.startsWith(STAR)) {
            s = CARROT + s;
        }
        
        // Likewise, a pattern not ending in a wildcard is anchored at the end; "*abc" becomes
        // "*abc$" while "abc*" stays open.
        if (!s.endsWith(STAR)) {
            s = s + DOLLAR;
        }
        
        // Each '*' becomes ".*", so "^a*b$" turns into "^a.*b$".
        String regExp = convertToRegExp(s);
        String eq = "";
        ComparableFactory comparator = null;
        
        // Only a CommonEvaluationContext with a comparable factory supplies a matching rule;
        // otherwise eq stays empty and matching is case sensitive.
        if (context instanceof CommonEvaluationContext) {
            CommonEvaluationContext cec = (CommonEvaluationContext)context;
            if (cec.getComparableFactory() != null) {
                comparator = cec.getComparableFactory();
                eq = comparator.getEqualityFromName(name);
            } 
        }
        
        int flags = 0;
        
        // The case-ignoring matching rules, named either by name or by numeric identifier, switch
        // the expression to case-independent matching.
        if (eq.equalsIgnoreCase("caseIgnoreMatch") ||
                eq.equals("2.5.13.2") ||
                eq.equalsIgnoreCase("caseIgnoreIA5Match") ||
                eq.equals("1.3.6.1.4.1.1466.109.114.2")) {
            
            flags = RE.MATCH_CASEINDEPENDENT;
        } else {
            flags = RE.MATCH_NORMAL;
        }
        
        try {
            RE re = new RE(regExp, flags);
            // The attribute entry is cast to AttributeValue; any other type there throws
            // ClassCastException.
            Collection collection = ((AttributeValue)o).getValues();
            
            if (collection != null) {
                Iterator it = collection.iterator();
                String val = null;
                
                while (it.hasNext()) {
                    // Every value is compared by its string form, and the first match ends the
                    // search with true.
                    val = String.valueOf(it.next());
                    if (re.match(val)) {
                        return true;
                    }
                }
            }
            
        } catch (RESyntaxException exc) {
            // A pattern the RE package cannot compile counts as no match rather than an error.
            return false;
        }
        return false;
    }
    
    /**
     * Converts the given input string into a form compatible with the Regular Expression Package
     * used in parsing.
     * @param filterString The input string to convert.
     * @returns A new string that is compatible with the Regular Expression Package.
     */
    private static String convertToRegExp(String filterString) {
        StringBuffer buff = new StringBuffer();
        // Recursive: text up to the first '*' is kept, the star becomes ".*", and the rest is
        // converted the same way; a string without '*' comes back unchanged.
        int i = filterString.indexOf(SubstringExpression.STAR);
        if ( i != -1) {
            String replaceWith = filterString.substring(i, i+1);
            if ( ! replaceWith.equals(".*")) {
                int n = filterString.indexOf(".*");
                if (n == i || i == -1) {
                    return filterString;
                }
                buff.append(filterString.substring(0,i));
                buff.append(".*");
                String s = convertToRegExp(filterString.substring(i+1));
                buff.append(s);
                return buff.toString();
            }
        }
        return filterString;
    }
    
    /**
     * Escapes every regular expression metacharacter except the '*' wildcard.
     * @param text The input string to escape.
     * @returns A new string in which those characters match literally.
     */
    private static String escapeRegExp(String text) {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ("\\^$.[]|()?+{}".indexOf(c) != -1) {
                buff.append('\\');
            }
            buff.append(c);
        }
        return buff.toString();
    }
    
    /**
     * Prints this expression as a string representation.
     * @return a string representation of this expression.
     */
    public String toString() {
        StringBuffer buff = new StringBuffer();
        // Prints the raw filter value, not the anchored regular expression built during
        // evaluation.
        buff.append("(" + name + "=" + value + ")");
        return buff.toString();
    }
    
}
