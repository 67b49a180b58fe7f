// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.SearchResponse: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class SearchResponseDescriptor extends DsmlDescriptor {
    public SearchResponseDescriptor() {
        super(SearchResponse.class, "searchResponse", new String[] {
                "searchResultEntry:searchResultEntry:SearchResultEntry*", "searchResultDone:searchResultDone:SearchResultDone"});
    }
}
