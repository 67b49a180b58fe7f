// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.AddResponse: <addResponse> (an LDAPResult).
package com.ibm.dsml2.parser;

public class AddResponse extends LDAPResult {
}
