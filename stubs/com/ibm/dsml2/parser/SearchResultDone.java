// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.SearchResultDone: <searchResultDone> (an LDAPResult).
package com.ibm.dsml2.parser;

public class SearchResultDone extends LDAPResult {
}
