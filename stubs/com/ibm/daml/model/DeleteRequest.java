// Stand-in for the agent protocol library's com.ibm.daml.model.DeleteRequest: a request to delete one
// directory entry.
package com.ibm.daml.model;

public class DeleteRequest extends Operation {

    private String dn;

    public DeleteRequest() {
    }

    public DeleteRequest(String dn) {
        this.dn = dn;
    }

    public String getDN() {
        return dn;
    }

    public String getDn() {
        return dn;
    }

    public void setDN(String dn) {
        this.dn = dn;
    }

    public String toString() {
        return "DeleteRequest " + dn;
    }
}
