// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.SearchResponse: <searchResponse> with its
// searchResultEntry elements and the closing searchResultDone.
package com.ibm.dsml2.parser;

import java.util.Vector;

public class SearchResponse extends DsmlMessage {

    private Vector searchResultEntry = new Vector();
    private SearchResultDone searchResultDone;

    public SearchResultEntry[] getSearchResultEntry() {
        return (SearchResultEntry[]) searchResultEntry.toArray(new SearchResultEntry[searchResultEntry.size()]);
    }
    public SearchResultEntry getSearchResultEntry(int index) { return (SearchResultEntry) searchResultEntry.get(index); }
    public int getSearchResultEntryCount() { return searchResultEntry.size(); }
    public void addSearchResultEntry(SearchResultEntry entry) { searchResultEntry.add(entry); }
    public void clearSearchResultEntry() { searchResultEntry.clear(); }
    public SearchResultDone getSearchResultDone() { return searchResultDone; }
    public void setSearchResultDone(SearchResultDone done) { this.searchResultDone = done; }
}
