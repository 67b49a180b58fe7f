// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.DelRequest: <delRequest dn=".."/>.
package com.ibm.dsml2.parser;

public class DelRequest extends DsmlMessage {

    private String dn;

    public String getDn() { return dn; }
    public void setDn(String dn) { this.dn = dn; }
}
