// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.SearchResultEntry: <searchResultEntry dn=".."><attr/>..</searchResultEntry>.
package com.ibm.dsml2.parser;

import java.util.Vector;

public class SearchResultEntry extends DsmlMessage {

    private String dn;
    private Vector attr = new Vector();

    public String getDn() { return dn; }
    public void setDn(String dn) { this.dn = dn; }
    public Attr[] getAttr() { return (Attr[]) attr.toArray(new Attr[attr.size()]); }
    public Attr getAttr(int index) { return (Attr) attr.get(index); }
    public int getAttrCount() { return attr.size(); }
    public void addAttr(Attr a) { attr.add(a); }
}
