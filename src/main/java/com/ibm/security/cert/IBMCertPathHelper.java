package com.ibm.security.cert;

import java.security.Principal;
import java.security.cert.TrustAnchor;

/**
 * Reads a trust anchor for the certification path checkers.
 */
class IBMCertPathHelper
{
  /**
   * Returns the name of the anchor's CA.
   */
  static Principal getCA(TrustAnchor anchor)
  {
    // Null when the anchor was built from a trusted certificate.
    return anchor.getCA();
  }
}
