// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.AttributeValueAssertion: <equalityMatch
// name=".."><value>..</value></equalityMatch> (also greaterOrEqual, lessOrEqual, approxMatch).
package com.ibm.dsml2.parser;

public class AttributeValueAssertion {

    private String name;
    private String value;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
