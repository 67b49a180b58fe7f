// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.ModifyResponse: <modifyResponse> (an LDAPResult).
package com.ibm.dsml2.parser;

public class ModifyResponse extends LDAPResult {
}
