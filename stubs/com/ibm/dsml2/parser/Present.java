// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.Present: <present name=".."/>.
package com.ibm.dsml2.parser;

public class Present {

    private String name;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
