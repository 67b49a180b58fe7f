// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.AbandonRequest: a DSML request the project only
// recognises (and answers as not supported).
package com.ibm.dsml2.parser;

public class AbandonRequest extends DsmlMessage {
}
