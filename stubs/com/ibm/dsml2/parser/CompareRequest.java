// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.CompareRequest: a DSML request the project only
// recognises (and answers as not supported); its dn (if any) is kept.
package com.ibm.dsml2.parser;

public class CompareRequest extends DsmlMessage {

    private String dn;

    public String getDn() { return dn; }
    public void setDn(String dn) { this.dn = dn; }
}
