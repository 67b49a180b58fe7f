package com.ibm.itim.apps.ejb.policy.simulation;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Account counts for one preview, kept per category. Group totals are derived from those counts.
 */
public class PPPreviewSummary implements Serializable {
  private static final String CLASS_NAME = PPPreviewSummary.class.getName();
  private static final PDLogger trace = 
    JLogUtil.getTraceLogger( CLASS_NAME );
  
	private String previewID;
	
	private int status = 0;

	private int accountsAffectedTotal = 0;
	
	/* account counts keyed by preview category */
	Map categoryCounts = new HashMap();

  /** Sets a value in the CategoryCounts map for the given previewCategory.
   * @param previewCategory
   * @param numOfAccounts - the value that will be set.
   */
  public void setCountsByCategory(int previewCategory, int numOfAccounts){
  	categoryCounts.put(new Integer(previewCategory), new Integer(numOfAccounts));
  }

  /** Get a value from the CategoryCounts map for the given previewCategory. 
   * Returns 0 if no value has been set for the category.
   * @param previewCategory The map key.
   * 
   */
  public int getCountsByCategory(int previewCategory) {
  	// A missing category leads to a NullPointerException on unboxing, which is caught and returned
  	// as 0.
  	try{
  		return ((Integer)categoryCounts.get(new Integer(previewCategory))).intValue();
  	}catch(NullPointerException ne){
      trace.exception(Level.DEBUG_MIN, this, "getCountsByCategory", ne);
  		return 0;
  	}
	}
	
	public int getErrorsTotal() {
		return getCountsByCategory(PPPreviewCategory.ERROR);
	}

	public void setErrorsTotal(int argErrorTotal) {
		setCountsByCategory((PPPreviewCategory.ERROR),argErrorTotal);
	}

  /**
   * Returns the total number of accounts affected in the preview session
   * @return
   */
  public int getAccountsAffectedTotal() {
    // Set separately and never derived from the category counts.
    return accountsAffectedTotal;
}

  /**
   * Sets the total number of accounts affected in the preview session
   * @param accountsAffectedTotal
   */
  public void setAccountsAffectedTotal(int accountsAffectedTotal) {
      this.accountsAffectedTotal = accountsAffectedTotal;
  }

	public int getCompliantTotal() {
		// Compliant means MODIFY plus UNFLAG. For example, 3 and 2 give 5.
		return ( getCountsByCategory(PPPreviewCategory.MODIFY) + 
							getCountsByCategory(PPPreviewCategory.UNFLAG));
	}

	public int getNonCompliantTotal() {
		return (getCountsByCategory(PPPreviewCategory.ALERT_NONCOMPLIANT) + 
							getCountsByCategory(PPPreviewCategory.FLAG_NONCOMPLIANT) + 
							getCountsByCategory(PPPreviewCategory.SUSPEND_NONCOMPLIANT) + 
							getCountsByCategory(PPPreviewCategory.REVOKE));
	}

	public int getDisallowedTotal() {
		// Includes DEPROVISION alongside the three disallowed categories. PROVISION is not in any
		// group total.
		return (getCountsByCategory(PPPreviewCategory.ALERT_DISALLOWED) + 
							getCountsByCategory(PPPreviewCategory.FLAG_DISALLOWED) + 
							getCountsByCategory(PPPreviewCategory.SUSPEND_DISALLOWED) + 
							getCountsByCategory(PPPreviewCategory.DEPROVISION));
	}

	public String getPreviewID() {
		return previewID;
	}
	
	public void setPreviewID(String previewID) {
		this.previewID = previewID;
	}

	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
}
