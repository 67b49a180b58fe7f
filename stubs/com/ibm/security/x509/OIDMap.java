// Stands in for the maker's OID map (com.ibm.security.x509.OIDMap): the object
// identifiers of the X.509 extensions, looked up by their attribute names.
package com.ibm.security.x509;

import com.ibm.security.util.ObjectIdentifier;

import java.util.Hashtable;

public class OIDMap {

    private static final Hashtable oids = new Hashtable();

    static {
        // Only these six names resolve here and any other gives null, unlike the maker's map,
        // which holds more extensions.
        oids.put("x509.info.extensions.KeyUsage", PKIXExtensions.KeyUsage_Id);
        oids.put("x509.info.extensions.BasicConstraints", PKIXExtensions.BasicConstraints_Id);
        oids.put("x509.info.extensions.CRLNumber", PKIXExtensions.CRLNumber_Id);
        oids.put("x509.info.extensions.CRLReasonCode", PKIXExtensions.ReasonCode_Id);
        oids.put("x509.info.extensions.IssuingDistributionPoint", PKIXExtensions.IssuingDistributionPoint_Id);
        oids.put("x509.info.extensions.ExtKeyUsage", PKIXExtensions.ExtendedKeyUsage_Id);
    }

    /**
     * Returns the OID of the named extension, or null.
     */
    public static ObjectIdentifier getOID(String name) {
        return (ObjectIdentifier) oids.get(name);
    }
}
