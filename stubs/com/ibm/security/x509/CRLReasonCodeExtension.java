// Stands in for the maker's CRL reason code extension (com.ibm.security.x509.CRLReasonCodeExtension):
// attribute "reason" is the ENUMERATED reason code.
package com.ibm.security.x509;

import com.ibm.security.util.DerValue;

import java.io.IOException;

public class CRLReasonCodeExtension extends Extension {

    private int reason;

    public CRLReasonCodeExtension(Boolean critical, Object value) throws IOException {
        super(critical, value);
        extensionId = PKIXExtensions.ReasonCode_Id;
        DerValue v = new DerValue(extensionValue);
        if (v.getTag() != DerValue.tag_Enumerated)
            throw new IOException("Invalid encoding for CRLReasonCode");
        reason = v.getBigInteger().intValue();
    }

    public Object get(String name) throws IOException {
        if (name.equalsIgnoreCase("reason"))
            return new Integer(reason);
        return super.get(name);
    }
}
