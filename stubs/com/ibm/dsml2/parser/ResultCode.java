// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.ResultCode: <resultCode code="0" descr="success"/>.
package com.ibm.dsml2.parser;

import com.ibm.dsml2.parser.types.LDAPResultCodeType;

public class ResultCode {

    private int code;
    private boolean hasCode;
    private LDAPResultCodeType descr;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; this.hasCode = true; }
    public boolean hasCode() { return hasCode; }
    public LDAPResultCodeType getDescr() { return descr; }
    public void setDescr(LDAPResultCodeType descr) { this.descr = descr; }
}
