// Stands in for the maker's issuing distribution point extension
// (com.ibm.security.x509.IssuingDistributionPointExtension): attributes "user_certs_only" [1],
// "ca_certs_only" [2], "limited_reasons" [3] and "indirect_crl" [4] of the DER SEQUENCE.
package com.ibm.security.x509;

import com.ibm.security.util.BitArray;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;

public class IssuingDistributionPointExtension extends Extension {

    private boolean userCertsOnly;
    private boolean caCertsOnly;
    private boolean indirectCRL;
    private ReasonFlags limitedReasons;

    public IssuingDistributionPointExtension(Boolean critical, Object value) throws IOException {
        super(critical, value);
        extensionId = PKIXExtensions.IssuingDistributionPoint_Id;
        DerValue seq = new DerValue(extensionValue);
        if (seq.getTag() != 0x30)
            throw new IOException("Invalid encoding for IssuingDistributionPoint");
        DerInputStream in = seq.getData();
        while (in.available() > 0) {
            DerValue field = in.getDerValue();
            byte[] v = field.getValue();
            // Tag class and form bits are masked off. Field [0], the distribution point name,
            // falls to the default case and is dropped, while the library class decodes it.
            switch (field.getTag() & 0x1f) {
            case 1: userCertsOnly = v.length > 0 && v[0] != 0; break;
            case 2: caCertsOnly = v.length > 0 && v[0] != 0; break;
            case 3: limitedReasons = new ReasonFlags(bits(v)); break;
            case 4: indirectCRL = v.length > 0 && v[0] != 0; break;
            default: break;
            }
        }
    }

    // the bits of a BIT STRING's contents: the count of unused bits, then the bits
    private static BitArray bits(byte[] v) throws IOException {
        if (v.length == 0)
            throw new IOException("Invalid encoding for ReasonFlags");
        boolean[] bits = new boolean[(v.length - 1) * 8 - v[0]];
        for (int i = 0; i < bits.length; i++)
            bits[i] = (v[1 + i / 8] & (0x80 >> (i % 8))) != 0;
        return new BitArray(bits);
    }

    public Object get(String name) throws IOException {
        if (name.equalsIgnoreCase("user_certs_only"))
            return Boolean.valueOf(userCertsOnly);
        if (name.equalsIgnoreCase("ca_certs_only"))
            return Boolean.valueOf(caCertsOnly);
        if (name.equalsIgnoreCase("indirect_crl"))
            return Boolean.valueOf(indirectCRL);
        if (name.equalsIgnoreCase("limited_reasons"))
            return limitedReasons;
        return super.get(name);
    }
}
