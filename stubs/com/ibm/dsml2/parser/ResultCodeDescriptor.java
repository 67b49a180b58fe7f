// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.ResultCode: its Castor descriptor (see DsmlDescriptor).
package com.ibm.dsml2.parser;

public class ResultCodeDescriptor extends DsmlDescriptor {
    public ResultCodeDescriptor() {
        super(ResultCode.class, "resultCode", new String[] {"@code:code", "@descr:descr"});
    }
}
