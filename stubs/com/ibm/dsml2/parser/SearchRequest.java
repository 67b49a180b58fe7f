// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.SearchRequest: <searchRequest dn=".."
// scope=".." derefAliases=".."><filter>..</filter></searchRequest>.
package com.ibm.dsml2.parser;

import com.ibm.dsml2.parser.types.SearchRequestTypeDerefAliasesType;
import com.ibm.dsml2.parser.types.SearchRequestTypeScopeType;

public class SearchRequest extends DsmlMessage {

    private String dn;
    private SearchRequestTypeScopeType scope;
    private SearchRequestTypeDerefAliasesType derefAliases;
    private Filter filter;

    public String getDn() { return dn; }
    public void setDn(String dn) { this.dn = dn; }
    public SearchRequestTypeScopeType getScope() { return scope; }
    public void setScope(SearchRequestTypeScopeType scope) { this.scope = scope; }
    public SearchRequestTypeDerefAliasesType getDerefAliases() { return derefAliases; }
    public void setDerefAliases(SearchRequestTypeDerefAliasesType derefAliases) { this.derefAliases = derefAliases; }
    public Filter getFilter() { return filter; }
    public void setFilter(Filter filter) { this.filter = filter; }
}
