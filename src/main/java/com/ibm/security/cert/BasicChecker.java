/*
 * Validates an X.509 certificate path in the reverse direction. It starts next to a trust anchor
 * and ends at the end-entity certificate at list index 0. The constructor finds the anchor that
 * issued the last certificate in the list and seeds the working public key and issuer name from
 * it. Each check call verifies one certificate's signature and issuer against that working state
 * and tests its validity at the given date. For CA certificates it also enforces basic
 * constraints, path length and key usage, then makes that certificate the next working issuer.
 * Calls must therefore follow init(false) and go from the last list entry down to the first.
 */
package com.ibm.security.cert;

import com.ibm.security.x509.OIDMap;
import com.ibm.security.x509.X500Name;
import com.ibm.security.x509.X509CertImpl;

import java.io.IOException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXCertPathChecker;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BasicChecker extends PKIXCertPathChecker
{
  /**
   * Extension OIDs this checker handles; check removes them from the caller's unresolved critical
   * set for every certificate, end entity included.
   */
  static final String[] myExtensions =
    {
      OIDMap.getOID("x509.info.extensions.BasicConstraints").toString(),
      OIDMap.getOID("x509.info.extensions.KeyUsage").toString()
    };

  static final String[] mySometimesExtensions =
    {
      OIDMap.getOID("x509.info.extensions.ExtKeyUsage").toString()
    };

  /**
   * Key that the next certificate must be signed with; it starts at the trust anchor's key and
   * moves down one CA per successful check call.
   */
  private PublicKey workingPublicKey;

  private Principal workingIssuerName;

  private String workingPubKeyAlg;

  private Set trustBaseSet;

  private Date validationDate;

  private int numberOfCertsInCertPath;

  private CertPath certPath;

  /**
   * Index of the certificate the next check call expects, used in error reports; it starts at the
   * last entry and drops only after a CA certificate passes, so it stays at 0 for the end entity.
   */
  private int currentCertIndex;

  /**
   * Remaining number of non-self-issued CA certificates allowed; it starts at the path size and
   * can only shrink.
   */
  private int maxPathLength;

  private String sigProvider;

  private TrustAnchor anchor;

  public BasicChecker(CertPath certPath, Set trustBaseSet, Date validationDate, String sigProvider)
    throws CertPathValidatorException
  {
    this.certPath = certPath;
    this.trustBaseSet = trustBaseSet;
    this.validationDate = validationDate;
    this.sigProvider = sigProvider;

    List certificates = certPath.getCertificates();
    this.numberOfCertsInCertPath = certificates.size();
    this.maxPathLength = this.numberOfCertsInCertPath;
    this.currentCertIndex = (this.numberOfCertsInCertPath - 1);
    // An empty path leaves the anchor, working key and issuer name null.
    if (this.numberOfCertsInCertPath < 1) {
      return;
    }

    X509Certificate lastCert = (X509Certificate)certificates.get(this.numberOfCertsInCertPath - 1);
    if (lastCert == null) {
      throw new CertPathValidatorException("No certificates in the path", null, certPath, this.numberOfCertsInCertPath - 1);
    }

    try
    {
      // The anchor must have issued the certificate farthest from the end entity, so a failure
      // here is reported against that last index.
      this.anchor = CertPathUtil.findIssuer(lastCert, trustBaseSet, sigProvider);
    } catch (CertPathValidatorException e) {
      throw new CertPathValidatorException(new StringBuffer().append("The certificate issued by ").append(lastCert.getIssuerDN().toString()).append(" is not trusted").toString(), e, certPath, this.numberOfCertsInCertPath - 1);
    }
    X509Certificate trustedCert = this.anchor.getTrustedCert();
    if (trustedCert != null) {
      try {
        // Re-parsing the encoded form turns an anchor certificate of another X509Certificate class
        // into the implementation class.
        if (!(trustedCert instanceof X509CertImpl)) {
          trustedCert = new X509CertImpl(trustedCert.getEncoded());
        }
        this.workingPublicKey = trustedCert.getPublicKey();
        this.workingIssuerName = trustedCert.getSubjectDN();
        this.workingPubKeyAlg = this.workingPublicKey.getAlgorithm();
      } catch (CertificateException e) {
        throw new CertPathValidatorException(e.getMessage());
      }
    }
    else {
      this.workingPublicKey = this.anchor.getCAPublicKey();
      try {
        this.workingIssuerName = IBMCertPathHelper.getCA(this.anchor);
      } catch (NullPointerException npe) {
        try {
          this.workingIssuerName = new X500Name(this.anchor.getCAName());
        } catch (IOException ioe) {
          throw new CertPathValidatorException("I/O error while processing trust anchor's ca name", ioe, certPath, this.numberOfCertsInCertPath - 1);
        }

      }

      this.workingPubKeyAlg = this.workingPublicKey.getAlgorithm();
    }
  }

  public void init(boolean forward) throws CertPathValidatorException {
    // Only reverse checking is supported; init(true) throws.
    if (forward)
      throw new CertPathValidatorException("The direction of forward is not supported");
  }

  public Set getSupportedExtensions()
  {
    return null;
  }

  public boolean isForwardCheckingSupported() {
    return false;
  }

  public void check(Certificate certificate, Collection unresolvedCritExts)
    throws CertPathValidatorException
  {
    X509CertImpl certImpl;
    if ((certificate instanceof X509CertImpl))
      certImpl = (X509CertImpl)certificate;
    else {
      try {
        certImpl = new X509CertImpl(certificate.getEncoded());
      } catch (CertificateException e) {
        throw new CertPathValidatorException(e.getMessage());
      }
    }

    try
    {
      // The working key and name belong to the anchor for the first call and to the previously
      // checked CA afterwards.
      CertPathUtil.verifyIssuer(certImpl, this.workingPublicKey, this.workingIssuerName, this.sigProvider);
    } catch (CertPathValidatorException e) {
      throw new CertPathValidatorException("Fail to verify issuer", e, this.certPath, this.currentCertIndex);
    }

    try
    {
      certImpl.checkValidity(this.validationDate);
    } catch (CertificateExpiredException e) {
      throw new CertPathValidatorException(new StringBuffer().append("The certificate expired at ").append(certImpl.getNotAfter()).toString(), e, this.certPath, this.currentCertIndex);
    }
    catch (CertificateNotYetValidException e) {
      throw new CertPathValidatorException(new StringBuffer().append("The certificate is not valid until ").append(certImpl.getNotBefore()).toString(), e, this.certPath, this.currentCertIndex);
    }

    // Every certificate except the end entity must be a CA certificate
    if (this.currentCertIndex > 0)
    {
      // A null element 0 means the extension is absent, element 1 is the CA flag and element 2 is
      // the path length limit, where a negative value means no limit.
      Object[] basicConstraints = CertPathUtil.getBasicConstraints(certImpl);
      if (basicConstraints[0] == null) {
        throw new CertPathValidatorException("The CA certificate did not contain BasicConstraints", null, this.certPath, this.currentCertIndex);
      }

      boolean isCA = ((Boolean)basicConstraints[1]).booleanValue();
      if (!isCA) {
        throw new CertPathValidatorException("The certificate is not a CA certificate.", null, this.certPath, this.currentCertIndex);
      }

      // Self-issued certificates do not count towards the path length
      if (!certImpl.getIssuerDN().equals(certImpl.getSubjectDN()))
      {
        // Example: with three certificates the limit starts at 3; the CA at index 2 lowers it to
        // 2, and if it carries a path length of 0 the limit becomes 0, so a non-self-issued CA at
        // index 1 is rejected here.
        if (this.maxPathLength <= 0) {
          throw new CertPathValidatorException("Max path length incorrect", null, this.certPath, this.currentCertIndex);
        }

        this.maxPathLength -= 1;
      }

      Integer pathLenConstraint = (Integer)basicConstraints[2];
      // Only a tighter limit replaces the running one, so a CA cannot raise the allowance granted
      // above it.
      if ((pathLenConstraint >= 0) && (pathLenConstraint < this.maxPathLength)) {
        this.maxPathLength = pathLenConstraint;
      }
      String keyUsageError = checkKeyUsage(certImpl, unresolvedCritExts);
      if (keyUsageError != null)
      {
        throw new CertPathValidatorException(keyUsageError, null, this.certPath, this.currentCertIndex);
      }

      // The checked CA becomes the issuer that the next, lower certificate must match.
      this.workingPublicKey = certImpl.getPublicKey();
      this.workingIssuerName = certImpl.getSubjectDN();

      this.currentCertIndex -= 1;
    }

    // Runs for every certificate that passed, including the end entity, which skips the CA block.
    CertPathUtil.removeExtensions(unresolvedCritExts, myExtensions);
  }

  public Object clone()
  {
    return null;
  }

  /**
   * Returns an error message rather than throwing, or null when the usage is acceptable.
   */
  String checkKeyUsage(X509Certificate certificate, Collection unresolvedCritExts)
    throws CertPathValidatorException
  {
    // A certificate without a key usage extension passes this check unchecked.
    boolean[] keyUsage = CertPathUtil.getKeyUsage(certificate);
    if (keyUsage != null)
    {
      // Bit 5 is keyCertSign
      if (!keyUsage[5]) {
        return "This certificate may not sign other certificates";
      }

      Collection extendedKeyUsage = CertPathUtil.getExtendedKeyUsage(certificate);
      if (extendedKeyUsage != null)
      {
        // At least one listed purpose must be one of the five recognised OIDs together with one of
        // the key usage bits paired with it. Unrecognised purposes never count, so a list holding
        // only those, or an empty list, is reported as inconsistent.
        boolean consistent = false;
        Iterator iterator = extendedKeyUsage.iterator();
        while (iterator.hasNext()) {
          String oid = (String)iterator.next();
          if (oid.equals("1.3.6.1.5.5.7.3.1")) {
            if ((keyUsage[0]) || (keyUsage[2]) || (keyUsage[4]))
            {
              consistent = true; break;
            }
          }
          else if (oid.equals("1.3.6.1.5.5.7.3.2")) {
            if ((keyUsage[0]) || (keyUsage[4]))
            {
              consistent = true; break;
            }
          }
          else if (oid.equals("1.3.6.1.5.5.7.3.3")) {
            if (keyUsage[0])
            {
              consistent = true; break;
            }
          }
          else if (oid.equals("1.3.6.1.5.5.7.3.4")) {
            if ((keyUsage[0]) || (keyUsage[1]) || (keyUsage[2]) || (keyUsage[4]))
            {
              consistent = true; break;
            }
          }
          else if ((oid.equals("1.3.6.1.5.5.7.3.8")) && (
            (keyUsage[0]) || (keyUsage[1]))) {
            consistent = true;
            break;
          }

        }

        if (!consistent) {
          return "Inconsistent key usage in the certificate.";
        }
      }
    }

    return null;
  }

  /**
   * Null when the path was empty, since the constructor then returns before finding an anchor.
   */
  public TrustAnchor getTrustAnchor()
  {
    return this.anchor;
  }
}
