// Stands in for the maker's delta CRL indicator extension
// (com.ibm.security.x509.DeltaCRLIndicatorExtension): attribute "value" is the base CRL number.
package com.ibm.security.x509;

import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.math.BigInteger;

public class DeltaCRLIndicatorExtension extends Extension {

    private BigInteger number;

    public DeltaCRLIndicatorExtension(Boolean critical, Object value) throws IOException {
        super(critical, value);
        extensionId = PKIXExtensions.DeltaCRLIndicator_Id;
        number = new DerValue(extensionValue).getBigInteger();
    }

    public Object get(String name) throws IOException {
        if (name.equalsIgnoreCase("value"))
            return number;
        return super.get(name);
    }
}
