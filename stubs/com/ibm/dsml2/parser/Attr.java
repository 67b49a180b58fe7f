// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.Attr: <attr name=".."><value>..</value>..</attr>,
// one attribute with its values.
package com.ibm.dsml2.parser;

import java.util.Enumeration;
import java.util.Vector;

public class Attr {

    private String name;
    private Vector value = new Vector();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String[] getValue() { return (String[]) value.toArray(new String[value.size()]); }
    public String getValue(int index) { return (String) value.get(index); }
    public int getValueCount() { return value.size(); }
    public void setValue(String[] values) { value = new Vector(java.util.Arrays.asList(values)); }
    public void addValue(String v) { value.add(v); }
    public Enumeration enumerateValue() { return value.elements(); }
}
