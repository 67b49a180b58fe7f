// Stand-in for the agent protocol library's com.ibm.daml.model.AttributeValueAssertion: one filter item
// "name op value" (op =, ~=, >= or <=; a value holding * is a presence or substring match). The
// value is kept in its escaped filter form.
package com.ibm.daml.model;

public class AttributeValueAssertion extends Filter {

    private String attributeName;

    private final String matchType;

    private String assertionValue;

    public AttributeValueAssertion(String attributeName, String matchType, String assertionValue) {
        this.attributeName = attributeName;
        this.matchType = matchType;
        this.assertionValue = assertionValue;
    }

    public String getAttributeName() { return attributeName; }
    public void setAttributeName(String attributeName) { this.attributeName = attributeName; }
    public String getMatchType() { return matchType; }
    public String getAssertionValue() { return assertionValue; }
    public void setAssertionValue(String assertionValue) { this.assertionValue = assertionValue; }

    void write(StringBuffer sb) throws FilterException {
        if (attributeName == null || attributeName.length() == 0) {
            throw new FilterException("Filter item without attribute name");
        }
        sb.append('(').append(attributeName).append(matchType)
                .append(assertionValue == null ? "" : assertionValue).append(')');
    }
}
