// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.SearchRequest: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class SearchRequestDescriptor extends DsmlDescriptor {
    public SearchRequestDescriptor() {
        super(SearchRequest.class, "searchRequest", new String[] {"@dn:dn",
                "@scope:scope", "@derefAliases:derefAliases", "filter:filter:Filter"});
    }
}
