// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.FilterGroup: the one filter item of a
// Filter or of a FilterSet member (and, or, not, equalityMatch, substrings, greaterOrEqual,
// lessOrEqual, present or approxMatch).
package com.ibm.dsml2.parser;

public class FilterGroup {

    private FilterSet and;
    private FilterSet or;
    private Filter not;
    private AttributeValueAssertion equalityMatch;
    private SubstringFilter substrings;
    private AttributeValueAssertion greaterOrEqual;
    private AttributeValueAssertion lessOrEqual;
    private Present present;
    private AttributeValueAssertion approxMatch;

    public FilterSet getAnd() { return and; }
    public void setAnd(FilterSet and) { this.and = and; }
    public FilterSet getOr() { return or; }
    public void setOr(FilterSet or) { this.or = or; }
    public Filter getNot() { return not; }
    public void setNot(Filter not) { this.not = not; }
    public AttributeValueAssertion getEqualityMatch() { return equalityMatch; }
    public void setEqualityMatch(AttributeValueAssertion equalityMatch) { this.equalityMatch = equalityMatch; }
    public SubstringFilter getSubstrings() { return substrings; }
    public void setSubstrings(SubstringFilter substrings) { this.substrings = substrings; }
    public AttributeValueAssertion getGreaterOrEqual() { return greaterOrEqual; }
    public void setGreaterOrEqual(AttributeValueAssertion greaterOrEqual) { this.greaterOrEqual = greaterOrEqual; }
    public AttributeValueAssertion getLessOrEqual() { return lessOrEqual; }
    public void setLessOrEqual(AttributeValueAssertion lessOrEqual) { this.lessOrEqual = lessOrEqual; }
    public Present getPresent() { return present; }
    public void setPresent(Present present) { this.present = present; }
    public AttributeValueAssertion getApproxMatch() { return approxMatch; }
    public void setApproxMatch(AttributeValueAssertion approxMatch) { this.approxMatch = approxMatch; }
}
