package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.io.Serializable;

/**
 * For a provisioned entity, the validation of its actual attribute values against
 * provisioning policy results in an <code>AccountCompliance</code> object.  The following
 * information can be accessed from this object: <ul>
 * <li>overall compliance state</li>
 * <li>a list of attribute value changes that are allowed/required/disallowed. To support
 * this information, an <code>AttributeChanges</code> object is used.</li>
 * </ul>
 * An example of usage: <pre>
 * AccountCompliance ac = ...; // Get AccountCompliance object
 * int compliance = ac.getComplianceState();
 * AttributeChanges disallowedACs = ac.getDisallowedChanges();
 *
 * if (compliance == AccountCompliance.COMPLIANCE_STATE.COMPLIANT) {
 *   // do something
 * } else {
 *   // do something else
 *   AttributeChangeIterator aci = disallowedACs.iterator();
 *   while (aci.hasNext()) {
 *     // deal with a disallowed change
 *   }
 * }
 * </pre>
 * <p>
 * Objects of this class aren't intended to be created by Policy Analysis customers.
 */
public class AccountCompliance
implements Serializable {
    
    /**
     * Defines possible compliance states for an Entity or Account.
     */
    public interface COMPLIANCE_STATE
	{
		/**
		 * Compliant
		 */
		public static final int COMPLIANT	    	 	= 0;
		/**
		 * Not compliant.
		 */
		public static final int NON_COMPLIANT	    	= 1;
		/**
		 * Disallowed. A service appears in the account for which there is no
		 * entitlement.
		 */
		public static final int DISALLOWED          	= 2;
		/**
		 * An error occurred during compliance analysis
		 */
		public static final int ERROR					= 3;
	}    
    
	/**
	 * This member is used to summarize the impact of the required changes.
	 * It must match the values of COMPLIANCE_STATE above.
	 */
	private int complianceState = -1;
	
	/**
	 * This member holds the analysis error.
	 */
	private AnalysisError analysisError = null;    

    
    /*
     * All the internal data on what changes ought to be must be implemented
     * exclusively via AttributeChanges objects.
     */
    private AttributeChanges requiredGrantingChanges = null;
    /**
     * Each bucket stays null until its add method first runs, so a getter can return null for a
     * bucket that nothing has been added to.
     */
    private AttributeChanges requiredRevokingChanges = null;
    private AttributeChanges requiredUnalertedChanges = null;
    private AttributeChanges allowedChanges = null;
    private AttributeChanges disallowedChanges = null;
    
    /** The DN of the process that is provisioning the account.
     */
    private DistinguishedName processDN = null;
    
    /**
     * Returns the object's compliance state.
     */
    public int getComplianceState() {
    	// This is -1 until set, and -1 matches none of the COMPLIANCE_STATE values.
    	return complianceState;
    }    

    /**
     * Sets the object's compliance state. Won't be used by most customers
     */
    public void setComplianceState(int complianceState) {
    	this.complianceState = complianceState;
    }
    
    // convenience methods
    /**
     * Returns the required granting changes needed to comply with policy.
     */
    public AttributeChanges getRequiredGrantingChanges() {
        // This returns the live field, not a copy, and it may be null.
        return this.requiredGrantingChanges;
    }

    /**
     * Returns the required revoking changes needed to comply with policy.
     */
    public AttributeChanges getRequiredRevokingChanges() {
        return this.requiredRevokingChanges;
    }

    /**
     * Returns the allowed changes.
     */
    public AttributeChanges getAllowedChanges() {
    	// A new set is built on each call, so changes made by the caller never reach this object's
    	// buckets. Required granting changes count as allowed, which means an add() that merges
    	// this result also copies granting changes into the other object's allowed bucket.
    	AttributeChanges ac = new AttributeChanges();
    	ac.addAll(this.requiredGrantingChanges);
    	ac.addAll(this.allowedChanges);
    	
        return ac;
    }

    /**
     * Returns the disallowed changes.
     */
    public AttributeChanges getDisallowedChanges() {
    	AttributeChanges ac = new AttributeChanges();
    	ac.addAll(this.disallowedChanges);
        return ac;
    }    

    /**
     * Returns changes which a compliance engine could in principle make 
     * compliant (ie all changes except disallowed changes).
     */
    public AttributeChanges getAllCommittableChanges() {
    	// Disallowed changes are the only bucket left out. Null buckets are passed straight to
    	// addAll, so this only works if addAll accepts null.
    	AttributeChanges ac = new AttributeChanges();
    	ac.addAll(this.requiredGrantingChanges);
    	ac.addAll(this.requiredRevokingChanges);
    	ac.addAll(this.requiredUnalertedChanges);
    	ac.addAll(this.allowedChanges);
        return ac;
    }
    
    /**
     * Returns all changes which are required (ie needed for compliance, all 
     * will be committed in the compliance engine.)
     */
    public AttributeChanges getRequiredChanges() {
    	// Allowed changes are left out here; only the three required buckets go in.
    	AttributeChanges ac = new AttributeChanges();
    	ac.addAll(this.requiredGrantingChanges);
    	ac.addAll(this.requiredRevokingChanges);
    	ac.addAll(this.requiredUnalertedChanges);
        return ac;
    }    
    
    /**
     * Returns the required alerted changes.
     */
    public AttributeChanges getRequiredAlertedChanges() {
    	// Unalerted changes are left out, so alerted means granting plus revoking.
    	AttributeChanges ac = new AttributeChanges();
    	ac.addAll(this.requiredGrantingChanges);
    	ac.addAll(this.requiredRevokingChanges);
        return ac;
    }   
    
    public String toString() {
        StringBuffer buff = new StringBuffer ();
        String strComplianceState = null;
        String strNonComplianceState = null;
        
        // Any value outside the four states, including the initial -1, is not matched and prints
        // as "null".
        switch (this.complianceState) {
        case COMPLIANCE_STATE.COMPLIANT:
            strComplianceState = "COMPLIANT";
            break;
        case COMPLIANCE_STATE.NON_COMPLIANT:
            strComplianceState = "NON COMPLIANT";
            break;
        case COMPLIANCE_STATE.DISALLOWED:
            strComplianceState = "DISALLOWED";
            break;
        case COMPLIANCE_STATE.ERROR:
        	strComplianceState = "ERROR";
            break;
        }
        buff.append("\ncompliance state:  ");
        buff.append(strComplianceState);
        
        if (analysisError != null) {
            buff.append("\nanalysis error:");
            buff.append(analysisError);
        }
        
        buff.append("\n");
        // Change lists and the process DN are shown only for COMPLIANT, NON_COMPLIANT or unset
        // states. For ERROR or DISALLOWED only the state and error are printed.
        if (complianceState != COMPLIANCE_STATE.ERROR
        		&& complianceState != COMPLIANCE_STATE.DISALLOWED){
        	if (requiredGrantingChanges != null && requiredGrantingChanges.size() > 0) {
                buff.append("\nREQUIRED GRANTING CHANGES:");
                buff.append(requiredGrantingChanges);
            }
            if (requiredRevokingChanges != null && requiredRevokingChanges.size() > 0) {
                buff.append("\nREQUIRED REVOKING CHANGES:");
                buff.append(requiredRevokingChanges);
            }       
            if (requiredUnalertedChanges != null && requiredUnalertedChanges.size() > 0) {
                buff.append("\nREQUIRED UNALERTED CHANGES:");
                buff.append(requiredUnalertedChanges);
            }   
            if (allowedChanges != null && allowedChanges.size() > 0) {
                buff.append("\nALLOWED CHANGES:");
                buff.append(this.allowedChanges);
            }    
            if (this.disallowedChanges != null && this.disallowedChanges.size() > 0) {
                buff.append("\nDISALLOWED CHANGES:");
                buff.append(this.disallowedChanges);
            }    
            if(this.processDN != null) {
            	buff.append("\n\nprocess DN:");
            	buff.append(processDN);
            }
            
        }
        
        return buff.toString();
    }

	public AnalysisError getAnalysisError() {
		return analysisError;
	}

	/**
	 * package private method that sets the analysis error.
	 * @param analysisError
	 */
	void setAnalysisError(AnalysisError analysisError) {
		this.analysisError = analysisError;
	}

	/**
     * Sum up one accountCompliance with another
     * 
     */
    void add(AccountCompliance accountCompliance) {
        
        //don't add null values
        if (accountCompliance == null) {
            return;
        }

        // Unalerted changes are never merged here. Allowed changes come from getAllowedChanges(),
        // which already includes granting changes, so those land in both the granting and allowed
        // buckets of this object.
        AttributeChanges requiredGrantingChanges = accountCompliance.getRequiredGrantingChanges();
        if (requiredGrantingChanges != null) {
            addRequiredGrantingChanges(requiredGrantingChanges);
        }
        
        AttributeChanges requiredRevokingChanges = accountCompliance.getRequiredRevokingChanges();
        if (requiredRevokingChanges != null) {
            addRequiredRevokingChanges(requiredRevokingChanges);
        }
        
        AttributeChanges allowedChanges = accountCompliance.getAllowedChanges();
        addAllowedChanges(allowedChanges);
        
        AttributeChanges disallowedChanges = accountCompliance.getDisallowedChanges();
        addDisallowedChanges(disallowedChanges);
    }

    /**
     * This creates the bucket lazily and then appends every operation. The argument must not be
     * null or iterator() fails; an empty argument still creates an empty bucket.
     */
    void addRequiredGrantingChanges (AttributeChanges requiredGrantingChanges) {
        
        if (this.requiredGrantingChanges == null) {
            this.requiredGrantingChanges = new AttributeChanges();
        }
        
        // Operations are appended one by one, so any check for duplicates is left to
        // AttributeChanges.add.
        AttributeChangeIterator iter = requiredGrantingChanges.iterator();
        while (iter.hasNext()) {
            AttributeChangeOperation aco = iter.next();
            this.requiredGrantingChanges.add(aco);
        }
    }
    
    void addRequiredRevokingChanges (AttributeChanges requiredRevokingChanges) {
        
        if (this.requiredRevokingChanges == null) {
            this.requiredRevokingChanges = new AttributeChanges();
        }
        
        AttributeChangeIterator iter = requiredRevokingChanges.iterator();
        while (iter.hasNext()) {
            AttributeChangeOperation aco = iter.next();
            this.requiredRevokingChanges.add(aco);
        }
    }    

    void addAllowedChanges (AttributeChanges allowedChanges) {
        
        if (this.allowedChanges == null) {
            this.allowedChanges = new AttributeChanges();
        }
        
        AttributeChangeIterator iter = allowedChanges.iterator();
        while (iter.hasNext()) {
            AttributeChangeOperation aco = iter.next();
            this.allowedChanges.add(aco);
        }
    }    
    
    /**
     * Only add() leaves this bucket out; callers reach it directly, and the argument must not be
     * null.
     */
    void addRequiredUnalertedChanges (AttributeChanges unalertedChanges) {
        
        if (requiredUnalertedChanges == null) {
            requiredUnalertedChanges = new AttributeChanges();
        }
        
        AttributeChangeIterator iter = unalertedChanges.iterator();
        while (iter.hasNext()) {
            AttributeChangeOperation aco = iter.next();
            requiredUnalertedChanges.add(aco);
        }
    }    

    void addDisallowedChanges (AttributeChanges disallowedChanges) {
        
        if (this.disallowedChanges == null) {
            this.disallowedChanges = new AttributeChanges();
        }
        
        AttributeChangeIterator iter = disallowedChanges.iterator();
        while (iter.hasNext()) {
            AttributeChangeOperation aco = iter.next();
            this.disallowedChanges.add(aco);
        }
    }    
    
	public DistinguishedName getProcessDN() {
		return processDN;
	}

	public void setProcessDN(DistinguishedName processDN) {
		this.processDN = processDN;
	}
    
}
