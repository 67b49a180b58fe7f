// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.ExtendedResponse: <extendedResponse> (an LDAPResult).
package com.ibm.dsml2.parser;

public class ExtendedResponse extends LDAPResult {
}
