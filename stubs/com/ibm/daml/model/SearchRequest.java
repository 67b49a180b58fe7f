// Stand-in for the agent protocol library's com.ibm.daml.model.SearchRequest: a search under a base
// object with an optional filter and list of attributes to return.
package com.ibm.daml.model;

import java.util.Vector;

public class SearchRequest extends Operation {

    private String dn;
    private String baseObject;
    private String scope;
    private Filter filter;
    private Vector attrName;

    public SearchRequest(String dn, String baseObject, String scope) {
        this.dn = dn;
        this.baseObject = baseObject;
        this.scope = scope;
    }

    public String getDn() { return dn; }
    public void setDn(String dn) { this.dn = dn; }
    public String getBaseObject() { return baseObject; }
    public void setBaseObject(String baseObject) { this.baseObject = baseObject; }
    public String getScope() { return scope; }
    public void setScope(String scope) { this.scope = scope; }
    public Filter getFilter() { return filter; }
    public void setFilter(Filter filter) { this.filter = filter; }
    /** Names of the attributes to return (String); null or empty for all. */
    public Vector getAttrName() { return attrName; }
    public void setAttrName(Vector attrName) { this.attrName = attrName; }

    public String toString() {
        return "SearchRequest " + baseObject + " " + filter + " " + attrName;
    }
}
