// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.CompareRequest: a DSML request the project only
// recognises (and answers as not supported).
package com.ibm.dsml2.parser;

public class CompareRequest extends DsmlMessage {
}
