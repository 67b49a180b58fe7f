// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.SubstringFilter: <substrings name=".."><initial/><any/>..<final/></substrings>.
package com.ibm.dsml2.parser;

import java.util.Vector;

public class SubstringFilter {

    private String name;
    private String initial;
    private Vector any = new Vector();
    private String finalValue;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getInitial() { return initial; }
    public void setInitial(String initial) { this.initial = initial; }
    public String[] getAny() { return (String[]) any.toArray(new String[any.size()]); }
    public void addAny(String value) { any.add(value); }
    public String getFinal() { return finalValue; }
    public void setFinal(String finalValue) { this.finalValue = finalValue; }
}
