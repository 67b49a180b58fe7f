package com.ibm.itim.workflow.provisioning;

/**
 * <p>
 * Constants for the approval / request for information results.
 * </p>
 *
 */
public interface ApprovalRFIResult {

	/** approved */
	public static final String APPROVED = "AA";
	/** rejected */
	public static final String REJECTED = "AR";
	/** constant string array to hold all of the possible response codes */
	public static final String [] APPROVAL_RESULTS = { APPROVED, REJECTED };

	/** results submitted */
	public static final String SUBMITED = "RS";
	/** constant string array to hold all of the possible RFI codes */
	public static final String [] RFI_RESULTS = { SUBMITED };
}
