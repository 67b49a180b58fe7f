// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.AddRequest: <addRequest dn=".."><attr/>..</addRequest>.
package com.ibm.dsml2.parser;

import java.util.Vector;

public class AddRequest extends DsmlMessage {

    private String dn;
    private Vector attr = new Vector();

    public String getDn() { return dn; }
    public void setDn(String dn) { this.dn = dn; }
    public Attr[] getAttr() { return (Attr[]) attr.toArray(new Attr[attr.size()]); }
    public void setAttr(Attr[] attrs) { attr = new Vector(java.util.Arrays.asList(attrs)); }
    public void addAttr(Attr a) { attr.add(a); }
}
