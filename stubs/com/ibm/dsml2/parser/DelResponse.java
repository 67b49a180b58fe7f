// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.DelResponse: <delResponse> (an LDAPResult).
package com.ibm.dsml2.parser;

public class DelResponse extends LDAPResult {
}
