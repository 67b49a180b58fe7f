package com.ibm.security.cert;

import com.ibm.security.util.BitArray;
import com.ibm.security.util.ObjectIdentifier;
import com.ibm.security.x509.CRLNumberExtension;
import com.ibm.security.x509.CRLReasonCodeExtension;
import com.ibm.security.x509.DeltaCRLIndicatorExtension;
import com.ibm.security.x509.Extension;
import com.ibm.security.x509.IssuingDistributionPointExtension;
import com.ibm.security.x509.OIDMap;
import com.ibm.security.x509.PKIXExtensions;
import com.ibm.security.x509.ReasonFlags;

import java.math.BigInteger;
import java.security.cert.CertPathValidatorException;

class CompositeCRL
{
        // Possible bits of interest (decoded from CRL)
        static final int CERTIFICATE_REVOCATION_STATUS_UNSPECIFIED = 1000;
        static final int CERTIFICATE_REVOCATION_STATUS_KEY_COMPROMISE = 1001;
        static final int CERTIFICATE_REVOCATION_STATUS_CA_COMPROMISE = 1002;
        static final int CERTIFICATE_REVOCATION_STATUS_AFFILIATION_CHANGED = 1003;
        static final int CERTIFICATE_REVOCATION_STATUS_SUPERSEDED = 1004;
        static final int CERTIFICATE_REVOCATION_STATUS_CESSATION_OF_OPERATION = 1005;
        static final int CERTIFICATE_REVOCATION_STATUS_CERTIFICATE_HOLD = 1006;
        static final int CERTIFICATE_REVOCATION_STATUS_UNREVOKED = 2000;
        static final int CERTIFICATE_REVOCATION_STATUS_UNDETERMINED = 2001;

        // Extension information about CRLs cannot be determined
        static final int CERTIFICATE_REVOCATION_STATUS_REVOKED_NOREASONS = 2002;


        static final BigInteger BI_NEG_ONE = new BigInteger("-1");
        
    static final int COMPOSITE_UPDATED = 1001;
    static final int COMPOSITE_OUT_OF_DATE = 1002;
    static final int COMPOSITE_IS_CURRENT = 1003;
    static final int CRL_NOT_FOUND = 1004;
    static final int DELTA_OUT_OF_SEQUENCE = 1005;
    static final int COMPOSITE_IS_BACK_LEVEL = 1006;
    static final int CERTIFICATE_SETS_DO_NOT_MATCH = 1007;
    static final int REASONS_DO_NOT_MATCH = 1008;
    static final int DELTA_NOT_FOUND = 1009;
    static final int UPDATE_BASE_WITH_DELTA = 1010;
    static final int UPDATE_DELTA_WITH_BASE = 1011;
    static final int FAIL = Integer.MAX_VALUE;

    /**
     * These are positions in crlInfo. Every rebuilt array keeps the same length and layout.
     */
    private int BASE_CRL_INDEX = 0;
    private int DELTA_CRL_INDEX = 1;
    private int NUMBER_INDEX = 2;
    private int REASONS_INDEX = 3;
    private int ONLY_CONTAINS_CA_INDEX = 4;
    private int ONLY_CONTAINS_EE_INDEX = 5;

    /**
     * Both tables are static and shared by all instances.
     */
    static java.util.Hashtable CAcompositeCRLHashtable = new java.util.Hashtable();
    static java.util.Hashtable EEcompositeCRLHashtable = new java.util.Hashtable();
    private java.security.cert.X509Certificate issuerCertificate = null;
    private java.security.Principal issuerName = null;
    private String distributionPoint = null;
    java.lang.Object[] crlInfo = {
                null, //base
                null, //delta
                null, //number
                null,
                null,
                null
            };
    private long lastModified;

    CompositeCRL(String dp)
    {
        distributionPoint = dp;
    }



    /**
     * A base must be stored before calling this, since crl is dereferenced without a null check.
     */
    int getStatus(java.math.BigInteger serialNumber, java.util.Date dateToCheck) throws CertPathValidatorException
    {
        Object revoked = null;
        java.security.cert.X509CRL crl = (java.security.cert.X509CRL) crlInfo[BASE_CRL_INDEX];
        int status = CERTIFICATE_REVOCATION_STATUS_UNREVOKED;

        java.util.Date nextUpdate = crl.getNextUpdate();
        // Compute the closest date for performing the next update
        if (crlInfo[DELTA_CRL_INDEX] != null)
        {
            java.security.cert.X509CRL deltacrl = (java.security.cert.X509CRL) crlInfo[DELTA_CRL_INDEX];
            // When a delta is attached, its entry is looked up first, and its nextUpdate replaces
            // the base's as the date that bounds how long the result holds.
            revoked = deltacrl.getRevokedCertificate(serialNumber);
            nextUpdate = deltacrl.getNextUpdate();
        }

        // Certificate will not be present in both lists
        if (revoked == null)
            revoked = crl.getRevokedCertificate(serialNumber);

        // A missing entry means unrevoked. An entry without a reason code maps to the unspecified
        // reason.
        if (revoked == null)
            status = CERTIFICATE_REVOCATION_STATUS_UNREVOKED;
        else
            status = getCRLEntryReasonCode((java.security.cert.X509CRLEntry) revoked);

        // Hold and unrevoked are the only results that can still change, so they become
        // undetermined once the CRL's nextUpdate is on or before dateToCheck. A base or delta
        // without a nextUpdate makes this comparison throw a NullPointerException.
        if ((status == CERTIFICATE_REVOCATION_STATUS_UNREVOKED) || (status == CERTIFICATE_REVOCATION_STATUS_CERTIFICATE_HOLD))
        {
            // Check if date to check is greater than the update date of the CRL
            if (nextUpdate.compareTo(dateToCheck) <= 0)
                status = CERTIFICATE_REVOCATION_STATUS_UNDETERMINED;
        }

        return status;
    }

    void update(java.security.cert.X509CRL newCRL) throws CertPathValidatorException
    {
        Object[] oldCRLInfo = crlInfo;
        Object[] newCRLInfo = new Object[oldCRLInfo.length];

        // Compute types (Delta, Base)
        if (isDeltaCRL(newCRL))
        {
            // Storing a new base or delta always drops the other component, so a base update
            // discards any attached delta.
            newCRLInfo[BASE_CRL_INDEX] = null;
            newCRLInfo[DELTA_CRL_INDEX] = newCRL;
        }
        else
        {
            newCRLInfo[BASE_CRL_INDEX] = newCRL;
            newCRLInfo[DELTA_CRL_INDEX] = null;
        }
        // Compute number
        newCRLInfo[NUMBER_INDEX] = CompositeCRL.getCRLNumber(newCRL);
        // Compute IssuingDistributionPoint
        Object[] issuingDistributionPoint = CompositeCRL.getIssuingDistributionPoint(newCRL);
        // Compute onlyContainsCACerts
        newCRLInfo[ONLY_CONTAINS_CA_INDEX] = (Boolean) issuingDistributionPoint[2];
        // Compute onlyContainsEECerts
        newCRLInfo[ONLY_CONTAINS_EE_INDEX] = (Boolean) issuingDistributionPoint[1];
        // Compute reasons
        newCRLInfo[REASONS_INDEX] = (boolean[]) issuingDistributionPoint[3];

        crlInfo = newCRLInfo;
    }

    // Compare two crls and select the most updated one.
    int update(java.security.cert.X509CRL newCRL, java.util.Date dateToCheck, String sigProvider, long modifiedTime) throws CertPathValidatorException
    {
        int index = 0;
        // Compute index of the updated crl
        if (isDeltaCRL(newCRL))
            index = DELTA_CRL_INDEX;
        else
            index = BASE_CRL_INDEX;

        try {
			// The signature is checked against the issuer certificate's key before anything is
			// stored. The issuer certificate must already be set, or getIssuerCertificate returns
			// null and this throws a NullPointerException.
			CertPathUtil.verifySignature(newCRL,getIssuerCertificate().getPublicKey(), sigProvider);        	
		} catch (java.security.cert.CertificateNotYetValidException e) {
			throw new CertPathValidatorException(e);
		}
        
        // Replace the updated crl component
        if (crlInfo[BASE_CRL_INDEX] != null)
        {
            if (crlInfo[index] == null || newCRL.getThisUpdate().compareTo(((java.security.cert.X509CRL) crlInfo[index]).getThisUpdate()) > 0)
            {
                // Update composite crl
                crlInfo[index] = newCRL;
                // lastModified moves only when the composite actually changes.
                lastModified = modifiedTime;
            }
        }
        else
        {
            // Update composite crl
            crlInfo[index] = newCRL;
            lastModified = modifiedTime;
        }

        java.util.Date updatedCRLNextUpdate = ((java.security.cert.X509CRL) crlInfo[index]).getNextUpdate();
        int state;

        // A CRL without a nextUpdate is treated as current for any dateToCheck.
        if (updatedCRLNextUpdate != null)
        {
            if (updatedCRLNextUpdate.compareTo(dateToCheck) >= 0)
                state = COMPOSITE_IS_CURRENT;
            else
                state = COMPOSITE_OUT_OF_DATE;
        }
        else
        {
            state = COMPOSITE_IS_CURRENT;
        }

        return state;
    }

    int updateBase(java.security.cert.X509CRL newCRL, java.util.Date dateToCheck, String sigProvider) throws CertPathValidatorException
    {
    	int state = 0;
        if (newCRL != null)
        {
	        // Check if we are replacing a Base CRL
	        if (isDeltaCRL(newCRL))
	        {
	        	// Update type mismatch.
	        	state = UPDATE_BASE_WITH_DELTA;
	        } else
	        try
	        {
	        	try {
	    			CertPathUtil.verifySignature(newCRL,getIssuerCertificate().getPublicKey(), sigProvider);        	
	    		} catch (java.security.cert.CertificateNotYetValidException e) {
	    			throw new CertPathValidatorException(e);
	    		}
	            
	            // Compare crl numbers
	            int compare1 = getCRLNumber(newCRL).compareTo(getNumber());

	            // A number equal to the stored one leaves the composite untouched. Only a strictly
	            // higher number replaces it through update(newCRL).
	            if (compare1 <= 0)
	            {
	                // If the composite crl number is equal or bigger the composite crl is still valid
	                int compare2 = getNextUpdate().compareTo(dateToCheck);
	                // Check Nextupdate date
	                if (compare2 > 0) 
	                    // The composite CRL's next update date is still more
	                    // recent than the date we want to check.
	                    state = COMPOSITE_IS_CURRENT;
	                else if (compare2 <= 0) 
	                    // The composite CRL's next update date is older or equal
	                    // than the date we want to check.
	                    state = COMPOSITE_OUT_OF_DATE;
	            } else if (compare1 > 0) {
	                // Replace the composite crl contents
	                update(newCRL);
	                // This reads the freshly stored base, because update(newCRL) clears the delta
	                // slot.
	                int compare2 = getNextUpdate().compareTo(dateToCheck);
	                if (compare2 > 0) 
	                    // The composite CRL's next update date is still more
	                    // recent than the date we want to check.
	                    state = COMPOSITE_UPDATED;
	                else if (compare2 <= 0)
	                    // The composite CRL's next update date is older or equal
	                    // than the date we want to check.
	                    state = COMPOSITE_OUT_OF_DATE;
	            }
	        } catch (java.security.cert.CertPathValidatorException e) {
	            throw e;
	        } 
        } else if (newCRL == null)
        	state = CRL_NOT_FOUND;
        
        return state;
    }

    int updateDelta(java.security.cert.X509CRL newCRL, java.util.Date dateToCheck, String sigProvider) throws CertPathValidatorException
    {
    	int state = 0;
        if (newCRL != null)
        {
	        if (isDeltaCRL(newCRL))
	        {
		        
		        try
		        {
		        	try {
		    			CertPathUtil.verifySignature(newCRL,getIssuerCertificate().getPublicKey(), sigProvider);        	
		    		} catch (java.security.cert.CertificateNotYetValidException e) {
		    			throw new CertPathValidatorException(e);
		    		}
		            
		    		// Compare crl numbers
		            int compare1 = getCRLNumber(newCRL).compareTo(getNumber());

		            // The delta's CRLNumber must equal the composite's stored number exactly. A
		            // lower number means the delta is older, and a higher number means the base or
		            // delta held here is behind.
		            if (compare1 < 0)
		            {
		                // Composite crl is more up to date
		                state = DELTA_OUT_OF_SEQUENCE;
		            } else if (compare1 > 0) {
		                // Composite crl is back level
		                state = COMPOSITE_IS_BACK_LEVEL;
		            } else if (compare1 == 0) {
		            	/*
		            	 * check to see that the re-assembled CRL have the same
		            	 * reason codes. if the new CRL does not have all the
		            	 * reason codes, we will have an inconsistent CRL
		            	 */
		            	// Compute composite reasons
		            	Object[] issuingDistributionPoint = CompositeCRL.getIssuingDistributionPoint(newCRL);		            	
		            	boolean[] composite_reasons = getReasons();
		            	boolean[] new_reasons = (boolean[]) issuingDistributionPoint[3];
		            	// A delta is attached only if its IDP reasons equal the composite's.
		            	// Otherwise the re-assembled CRL would cover a different set of reasons
		            	// than the base.
		            	if (CertPathUtil.isEqualReasons(composite_reasons,new_reasons))
		            	{
		            		/*
			            	 * check to see that both CRL is for a CA or an EE
			            	 */
			            	boolean success = false;
			            	
			            	// isTypeCA and isTypeEE can both be true when neither flag is set. In
			            	// that case either matching flag on the delta is enough for success.
			            	if (isTypeCA())
			            	{
			            		if (((Boolean) issuingDistributionPoint[2]).booleanValue())
			            			success = true;
			            	} 
			            	
			            	if (isTypeEE())
			            	{
			            		if (((Boolean) issuingDistributionPoint[1]).booleanValue())
			            			success = true;
			            	}
			            	
			            	if (isTypeCA() && isTypeEE() && !((Boolean) issuingDistributionPoint[1]).booleanValue()
			            			&& !((Boolean) issuingDistributionPoint[2]).booleanValue())
			            		success = true;
			            	
			            	if (success)
			            	{		            		
				            	// Attach the delta to the composite crl
				            	refresh(newCRL);		            	
				            	int compare2 = getNextUpdate().compareTo(dateToCheck);
					            if (compare2 > 0) 
					                state = COMPOSITE_UPDATED;
					            else if (compare2 <= 0)
					                // The composite CRL's next update date is older or equal
					                // than the date we want to check.
					                state = COMPOSITE_OUT_OF_DATE;
			            	} else
			            		state = CERTIFICATE_SETS_DO_NOT_MATCH;
		            	} else
		            		state = REASONS_DO_NOT_MATCH;
		            }    
		        } catch (java.security.cert.CertPathValidatorException e) {
		            throw e;
		        }
	        } else
	        	state = UPDATE_DELTA_WITH_BASE;
        }
        else if (newCRL == null)
        	state = DELTA_NOT_FOUND;
        
        return state;
    }
    // Should use the same IDP as the current available base.
    void refresh(java.security.cert.X509CRL newCRL) throws CertPathValidatorException
    {
    	// Only the delta slot and the number change. The base, reasons and CA/EE flags are carried
    	// over from the current composite, so the delta's own IDP is never stored here.
    	Object newCRLInfo[] = new Object[crlInfo.length];
    	newCRLInfo[DELTA_CRL_INDEX] = newCRL;
    	newCRLInfo[BASE_CRL_INDEX] = crlInfo[BASE_CRL_INDEX];
        // From here on, getNumber returns the delta's CRLNumber, not the base's.
        newCRLInfo[NUMBER_INDEX] = getCRLNumber(newCRL);
        //keeping the same IDP as the one
        //currently available.
        newCRLInfo[REASONS_INDEX] = crlInfo[REASONS_INDEX];
        newCRLInfo[ONLY_CONTAINS_CA_INDEX] = crlInfo[ONLY_CONTAINS_CA_INDEX];
        newCRLInfo[ONLY_CONTAINS_EE_INDEX] = crlInfo[ONLY_CONTAINS_EE_INDEX];
        crlInfo = newCRLInfo;
    }

    boolean[] getReasons()
    {        
        if (crlInfo[REASONS_INDEX] != null)
        {
			boolean[] original = (boolean[]) crlInfo[REASONS_INDEX];
			boolean[] copy = new boolean[original.length];
			// The caller gets a copy, so changing the returned array cannot alter the composite's
			// stored reasons.
			System.arraycopy(original, 0, copy, 0, copy.length);
			return copy;
        } else {
        	return null;
        }
    }

    /**
     * Gets the date on or before which the next CRL will be issued.
     */
    java.util.Date getNextUpdate()
    {
    	java.util.Date time;
        // Set the date to the delta date
        if (crlInfo[DELTA_CRL_INDEX] != null)
        {
            time = (((java.security.cert.X509CRL) crlInfo[DELTA_CRL_INDEX]).getNextUpdate());
        } else {
            time = (((java.security.cert.X509CRL) crlInfo[BASE_CRL_INDEX]).getNextUpdate());
        }
        
        return time;
    }

    /**
     * Gets the date upon which the CRL is first valid/active.
     * 
     */
    java.util.Date getThisUpdate()
    {
    	java.util.Date time;
        // Set the date to the delta date
        if (crlInfo[DELTA_CRL_INDEX] != null)
        {
            time = (((java.security.cert.X509CRL) crlInfo[DELTA_CRL_INDEX]).getThisUpdate());
        } else {
            time = (((java.security.cert.X509CRL) crlInfo[BASE_CRL_INDEX]).getThisUpdate());
        }
        
        return time;
    }

    /*
     * Returns the number associated to the CRL
     */
    java.math.BigInteger getNumber()
    {
        return (java.math.BigInteger) crlInfo[NUMBER_INDEX];
    }

    /*
     * Return the certificate issuer.
     */
    java.security.Principal getIssuerName()
    {
        // The name is taken from the base CRL, so a base must be present.
        return ((java.security.cert.X509CRL) crlInfo[BASE_CRL_INDEX]).getIssuerDN();
    }

    /*
     * Return issuer Certificate
     */
    java.security.cert.X509Certificate getIssuerCertificate()
    {
        return issuerCertificate;
    }

    boolean isTypeCA()
    {
        // Note that this model considers as possibility that both Boolean parameters 
        // could be set to true.  
        if (((Boolean) crlInfo[ONLY_CONTAINS_EE_INDEX]).equals(Boolean.TRUE))
            return false;

        return true;
    }

    boolean isTypeEE()
    {
        // Note that this model considers as possibility that both Boolean parameters 
        // could be set to true.  
        if (((Boolean) crlInfo[ONLY_CONTAINS_CA_INDEX]).equals(Boolean.TRUE))
            return false;

        return true;
    }

    void setIssuerCertificate(java.security.cert.X509Certificate cert)
    {
        issuerCertificate = cert;
    }

    public String toString()
    {
        return super.toString();
    }

    /**
    * Method to get the CRLNumber for a CRL if it exists.
    *
    * @param crl The CRL to check.
    *
    * @return The CRLNumber value from CRL or <B> <i>null</i>
     * <B>if
     * either the CRLNumber does not exist or an unsupported value is
     * present</B>.
    */
    static java.math.BigInteger getCRLNumber(java.security.cert.X509CRL crl) throws CertPathValidatorException
    {
        java.math.BigInteger number   = null;
        // The OID is looked up by name through OIDMap. getCRLNumber returns null when the
        // extension is absent.
        byte[] extByteArray  =
                crl.getExtensionValue(OIDMap.getOID("x509.info.extensions.CRLNumber").toString());
        Extension ext        = null;
        
        if(extByteArray != null)
        {
        	try {
	            // Criticality is passed as false here, and the resulting value is then copied into
	            // the typed extension.
	            ext    = new Extension(PKIXExtensions.CRLNumber_Id, false, extByteArray); 
	        	CRLNumberExtension crlNumberExt = new CRLNumberExtension(new Boolean(ext.isCritical()),ext.getExtensionValue());
	        	number = (BigInteger)crlNumberExt.get("value");
        	} catch (java.io.IOException ex) {
        		// A parse failure is wrapped so that callers see only CertPathValidatorException.
        		throw new CertPathValidatorException("An internal error has occurred when processing the CRLNumber extension.", ex);
        	}
        }
        
        return(number);
    }

    /**
    * Method to get the base CRL number from the DeltaCRLIndicator of a CRL if it exists.
    *
    * @param crl The CRL to check.
    *
    * @return The DeltaCRLIndicator value from CRL or <B> <i>null</i>
     * <B>if the DeltaCRLIndicator does not exist</B>.
    */
    static java.math.BigInteger getBaseNumber(java.security.cert.X509CRL crl) throws CertPathValidatorException
    {
        java.math.BigInteger number   = null;
        byte[] extByteArray  =
                crl.getExtensionValue(PKIXExtensions.DeltaCRLIndicator_Id.toString());
        Extension ext        = null;

        if(extByteArray != null)
        {
        	try {
	            ext    = new Extension(PKIXExtensions.DeltaCRLIndicator_Id, false, extByteArray);            
	        	DeltaCRLIndicatorExtension deltaCRLIndicatorExt = new DeltaCRLIndicatorExtension(new Boolean(ext.isCritical()),ext.getExtensionValue());
	        	number = (BigInteger)deltaCRLIndicatorExt.get("value");
	        	
        	} catch (java.io.IOException ex) {
        		throw new CertPathValidatorException("An internal error has occurred when processing the DeltaCRLIndicator extension.", ex);
        	}
        }

        return(number);
    }

    /*
     * Return true if crl is a Delta CRL
     */
    static boolean isDeltaCRL(java.security.cert.X509CRL crl) throws CertPathValidatorException
    {
        boolean isDelta = false;
        BigInteger number = CompositeCRL.getBaseNumber(crl);
        // A DeltaCRLIndicator that is absent, or whose value equals BI_NEG_ONE, marks the CRL as a
        // base; any other indicator value makes it a delta.
        if (number != null && number.compareTo(BI_NEG_ONE) != 0)
            isDelta = true;

        return isDelta;
    }

    /**
    * Method to get the IssuingDistributionPoint information for a CRL.
    *
    * @param crl The CRL to check.
    *
    * @return An array holding onlyContainsUserCerts at index 1,
    * onlyContainsCACerts at index 2, the reasons vector at index 3
    * (<i>null</i> if no reasons are limited) and indirectCRL at index 4.
    */
    static Object[] getIssuingDistributionPoint(java.security.cert.X509CRL crl) throws CertPathValidatorException
    {
        boolean[] reasonsVector;
        Object[] issuingDP = new Object[5];
        // Every reason is allowed by default. This default is kept only when the IDP is present
        // and its limited_reasons BitArray is null; an absent IDP or absent limited_reasons yields
        // null instead.
        reasonsVector = new boolean[9];
        java.util.Arrays.fill(reasonsVector, true);
        reasonsVector[7] = false; //Excluding removeFromCRL = 8
        issuingDP[1] = new Boolean(false);
        issuingDP[2] = new Boolean(false);
        issuingDP[3] = reasonsVector;
        issuingDP[4] = new Boolean(false);
        byte[] extByteArray  =
                crl.getExtensionValue(OIDMap.getOID("x509.info.extensions.IssuingDistributionPoint").toString());
        
        if (extByteArray == null) 
        {
            reasonsVector = null;
            issuingDP[3] = reasonsVector;
        } else {
        	Extension ext = null;

        	try {
	            ext = new Extension(PKIXExtensions.IssuingDistributionPoint_Id, true, extByteArray);               
	            IssuingDistributionPointExtension idpExtension = 
        			new IssuingDistributionPointExtension(new Boolean(ext.isCritical()),ext.getExtensionValue());
            
	            Boolean boolObj = (Boolean) idpExtension.get("ca_certs_only");
	            if (boolObj != null &&  boolObj.equals(Boolean.TRUE))
	            {
	                issuingDP[2] = Boolean.TRUE;
	            }

	            boolObj = (Boolean) idpExtension.get("user_certs_only");
	            if (boolObj != null &&  boolObj.equals(Boolean.TRUE))
	            {
	                issuingDP[1] = Boolean.TRUE;
	            }

	            ReasonFlags rFlags = (ReasonFlags) (idpExtension.get("limited_reasons")); 
	            if (rFlags != null)
	            {
	                BitArray bArray = rFlags.getReasonFlags();
	                if (bArray != null)	                   
	                {
	                	// Only the overlapping bits are copied. Bits past index 8 are ignored, and
	                	// positions the BitArray does not reach keep their defaults.
	                	int min = Math.min(bArray.length(),reasonsVector.length);
	                	// Bitarray returns an array of boolean values.
	                	for (int i=0;i<min;i++)
	                		reasonsVector[i] = bArray.get(i);
	                } 
	            } else
	            {
	                reasonsVector = null;
	                issuingDP[3] = reasonsVector;
	            }

	            // This may store null when the IDP omits indirect_crl, replacing the false
	            // default.
	            Boolean iCRLs = (Boolean) idpExtension.get("indirect_crl");
	            issuingDP[4] = iCRLs;
            
        	} catch (java.io.IOException ex) {
        		throw new CertPathValidatorException("An internal error has occurred when processing the IssuingDistributionPoint extension.", ex);
        	}
        }

        return(issuingDP);
    }

    static int getCRLEntryReasonCode(java.security.cert.X509CRLEntry cRLEntry) throws CertPathValidatorException
    {
    	int reason_code = CERTIFICATE_REVOCATION_STATUS_UNSPECIFIED;
        ObjectIdentifier oid = OIDMap.getOID("x509.info.extensions.CRLReasonCode");
        byte[] rawValue  = cRLEntry.getExtensionValue(oid.toString());
        if (rawValue != null)
        {
        	Extension ext = null;
        	try {
				ext = new Extension(oid, false, rawValue);
				CRLReasonCodeExtension crlReasonCodeExt = 
    				new CRLReasonCodeExtension(new Boolean(ext.isCritical()), ext.getExtensionValue());
				int code = ((Integer) crlReasonCodeExt.get("reason")).intValue();
            
				switch (code)
				{
					case 0:	// Unspecified
						reason_code = CERTIFICATE_REVOCATION_STATUS_UNSPECIFIED;
						break;
					case 1: // keyCompromise
						reason_code = CERTIFICATE_REVOCATION_STATUS_KEY_COMPROMISE;
						break;
					case 2: // cACompromise
						reason_code = CERTIFICATE_REVOCATION_STATUS_CA_COMPROMISE;
						break;
					case 3: // affiliationChanged
						reason_code = CERTIFICATE_REVOCATION_STATUS_AFFILIATION_CHANGED;
						break;
					case 4: // superseded
						reason_code = CERTIFICATE_REVOCATION_STATUS_SUPERSEDED;
						break;
					case 5: // cessationOfOperation
						reason_code = CERTIFICATE_REVOCATION_STATUS_CESSATION_OF_OPERATION;
						break;
					case 6: // certificateHold
						reason_code = CERTIFICATE_REVOCATION_STATUS_CERTIFICATE_HOLD;
						break;
					// An entry carrying removeFromCRL is reported as unrevoked rather than
					// revoked.
					case 8: // removeFromCRL 
						reason_code = CERTIFICATE_REVOCATION_STATUS_UNREVOKED;
						break;
					// Reason values with no case here, including 7, fall back to unspecified, so
					// every entry with an unknown reason still counts as revoked.
					default:
						reason_code = CERTIFICATE_REVOCATION_STATUS_UNSPECIFIED;
				}
			} catch (java.io.IOException e) {
				throw new CertPathValidatorException("An internal error has occurred when processing the CRLReasonsCode extension.", e);
			}
			
        } 
        return reason_code;
    }

	public long getModifiedTime() {
		return lastModified;
	}

	public void setModifiedTime(long modifiedTime) {
		lastModified = modifiedTime;
	}
}
