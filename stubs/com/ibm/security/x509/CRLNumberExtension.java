// Stands in for the maker's CRL number extension (com.ibm.security.x509.CRLNumberExtension):
// attribute "value" is the CRL number.
package com.ibm.security.x509;

import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.math.BigInteger;

public class CRLNumberExtension extends Extension {

    private BigInteger number;

    public CRLNumberExtension(Boolean critical, Object value) throws IOException {
        super(critical, value);
        extensionId = PKIXExtensions.CRLNumber_Id;
        number = new DerValue(extensionValue).getBigInteger();
    }

    public Object get(String name) throws IOException {
        if (name.equalsIgnoreCase("value"))
            return number;
        return super.get(name);
    }
}
