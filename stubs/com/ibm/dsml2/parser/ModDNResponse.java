// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.ModDNResponse: <modDNResponse> (an LDAPResult).
package com.ibm.dsml2.parser;

public class ModDNResponse extends LDAPResult {
}
