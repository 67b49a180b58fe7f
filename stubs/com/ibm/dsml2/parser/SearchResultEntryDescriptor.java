// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.SearchResultEntry: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class SearchResultEntryDescriptor extends DsmlDescriptor {
    public SearchResultEntryDescriptor() {
        super(SearchResultEntry.class, "searchResultEntry", new String[] {"@dn:dn", "attr:attr:Attr*"});
    }
}
