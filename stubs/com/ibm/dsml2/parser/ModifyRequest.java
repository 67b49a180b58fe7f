// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.ModifyRequest: <modifyRequest dn=".."><modification/>..</modifyRequest>.
package com.ibm.dsml2.parser;

import java.util.Vector;

public class ModifyRequest extends DsmlMessage {

    private String dn;
    private Vector modification = new Vector();

    public String getDn() { return dn; }
    public void setDn(String dn) { this.dn = dn; }
    public Modification[] getModification() { return (Modification[]) modification.toArray(new Modification[modification.size()]); }
    public void setModification(Modification[] mods) { modification = new Vector(java.util.Arrays.asList(mods)); }
    public void addModification(Modification m) { modification.add(m); }
}
