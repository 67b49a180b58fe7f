// Stands in for the maker's PKIX extension OIDs (com.ibm.security.x509.PKIXExtensions).
package com.ibm.security.x509;

import com.ibm.security.util.ObjectIdentifier;

/**
 * Only seven ids here; the library class defines many more extension ids.
 */
public class PKIXExtensions {
    public static final ObjectIdentifier KeyUsage_Id = new ObjectIdentifier("2.5.29.15");
    public static final ObjectIdentifier BasicConstraints_Id = new ObjectIdentifier("2.5.29.19");
    public static final ObjectIdentifier CRLNumber_Id = new ObjectIdentifier("2.5.29.20");
    public static final ObjectIdentifier ReasonCode_Id = new ObjectIdentifier("2.5.29.21");
    public static final ObjectIdentifier DeltaCRLIndicator_Id = new ObjectIdentifier("2.5.29.27");
    public static final ObjectIdentifier IssuingDistributionPoint_Id = new ObjectIdentifier("2.5.29.28");
    public static final ObjectIdentifier ExtendedKeyUsage_Id = new ObjectIdentifier("2.5.29.37");
}
