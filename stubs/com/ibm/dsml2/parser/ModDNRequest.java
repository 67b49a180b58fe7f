// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.ModDNRequest: a DSML request the project only
// recognises (and answers as not supported).
package com.ibm.dsml2.parser;

public class ModDNRequest extends DsmlMessage {
}
