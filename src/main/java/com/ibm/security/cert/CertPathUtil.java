package com.ibm.security.cert;

import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * Checks of certificates and CRLs shared by the certification path checkers,
 * done with the certificate classes of the Java runtime.
 */
class CertPathUtil
{
  private static final String BASIC_CONSTRAINTS = "2.5.29.19";

  private static X500Principal x500(Principal name)
  {
    if (name instanceof X500Principal)
      return (X500Principal)name;
    // Other Principal types are rebuilt from their name, which must be a DN X500Principal can
    // parse.
    return new X500Principal(name.getName());
  }

  private static void verify(X509Certificate cert, PublicKey key, String sigProvider) throws Exception
  {
    // A null provider lets the runtime choose one.
    if (sigProvider == null)
      cert.verify(key);
    else
      cert.verify(key, sigProvider);
  }

  /**
   * Returns the trust anchor that issued and signed the certificate.
   */
  static TrustAnchor findIssuer(X509Certificate cert, Set trustAnchors, String sigProvider)
    throws CertPathValidatorException
  {
    X500Principal issuer = cert.getIssuerX500Principal();
    for (Iterator i = trustAnchors.iterator(); i.hasNext(); ) {
      TrustAnchor anchor = (TrustAnchor)i.next();
      X509Certificate trusted = anchor.getTrustedCert();
      // An anchor holds either a trusted certificate or a CA name and key.
      X500Principal name = trusted != null ? trusted.getSubjectX500Principal() : anchor.getCA();
      PublicKey key = trusted != null ? trusted.getPublicKey() : anchor.getCAPublicKey();
      // Names are compared first, so signatures are checked only against anchors with the issuer's
      // name.
      if (!issuer.equals(name))
        continue;
      try {
        verify(cert, key, sigProvider);
        return anchor;
      } catch (Exception e) {
      }
    }
    // Thrown when no anchor matches in both name and signature, also for an empty set.
    throw new CertPathValidatorException("No trust anchor issued " + issuer.getName());
  }

  /**
   * Checks that the certificate was issued by the named issuer and signed with its key.
   */
  static void verifyIssuer(X509Certificate cert, PublicKey issuerKey, Principal issuerName, String sigProvider)
    throws CertPathValidatorException
  {
    if (!cert.getIssuerX500Principal().equals(x500(issuerName)))
      throw new CertPathValidatorException("The issuer is not " + issuerName.getName());
    try {
      verify(cert, issuerKey, sigProvider);
    } catch (Exception e) {
      throw new CertPathValidatorException(e);
    }
  }

  /**
   * Returns { extension value or null, Boolean is a CA, Integer path length
   * constraint (Integer.MAX_VALUE for none, -1 for no CA) }.
   */
  static Object[] getBasicConstraints(X509Certificate cert)
  {
    // The runtime gives -1 for a certificate that is no CA and Integer.MAX_VALUE for no length
    // limit.
    int pathLen = cert.getBasicConstraints();
    return new Object[] { cert.getExtensionValue(BASIC_CONSTRAINTS), Boolean.valueOf(pathLen != -1),
                          new Integer(pathLen) };
  }

  /**
   * Removes the handled extensions from the unresolved critical extensions.
   */
  static void removeExtensions(Collection unresolvedCritExts, String[] oids)
  {
    // A null collection means unresolved extensions are not tracked.
    if (unresolvedCritExts != null)
      unresolvedCritExts.removeAll(Arrays.asList(oids));
  }

  static boolean[] getKeyUsage(X509Certificate cert)
  {
    // Null when the certificate has no key usage extension.
    return cert.getKeyUsage();
  }

  static Collection getExtendedKeyUsage(X509Certificate cert) throws CertPathValidatorException
  {
    try {
      return cert.getExtendedKeyUsage();
    } catch (Exception e) {
      throw new CertPathValidatorException(e);
    }
  }

  /**
   * Checks that the CRL is already in force and signed with the key.
   */
  static void verifySignature(X509CRL crl, PublicKey key, String sigProvider)
    throws CertPathValidatorException, CertificateNotYetValidException
  {
    // A CRL whose thisUpdate lies in the future is rejected before its signature is checked.
    if (crl.getThisUpdate().after(new Date()))
      throw new CertificateNotYetValidException(crl.getThisUpdate().toString());
    try {
      if (sigProvider == null)
        crl.verify(key);
      else
        crl.verify(key, sigProvider);
    } catch (Exception e) {
      throw new CertPathValidatorException(e);
    }
  }

  static boolean isEqualReasons(boolean[] reasons1, boolean[] reasons2)
  {
    // Also true when both are null.
    return Arrays.equals(reasons1, reasons2);
  }
}
