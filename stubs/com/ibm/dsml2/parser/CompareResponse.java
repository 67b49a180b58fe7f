// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.CompareResponse: <compareResponse> (an LDAPResult).
package com.ibm.dsml2.parser;

public class CompareResponse extends LDAPResult {
}
