// Stand-in for the agent protocol library's com.ibm.daml.model.ModifyRequest: a request to change the
// attributes of one directory entry.
package com.ibm.daml.model;

import java.util.Collection;
import java.util.Vector;

public class ModifyRequest extends Operation {

    private String dn;

    private Vector modifications = new Vector();

    public ModifyRequest(String dn) {
        this.dn = dn;
    }

    public String getDN() {
        return dn;
    }

    /** The modifications (Modification) in order. */
    public Collection getModifications() {
        return modifications;
    }

    public void addModification(Modification modification) {
        modifications.add(modification);
    }

    public void setModification(Collection newModifications) {
        modifications = new Vector(newModifications);
    }

    public String toString() {
        return "ModifyRequest " + dn + " " + modifications;
    }
}
