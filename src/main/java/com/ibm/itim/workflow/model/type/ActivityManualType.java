package com.ibm.itim.workflow.model.type;

/**
 * Defines subtype of completed manual activities.
 *
 * @see com.ibm.itim.workflow.model.type.ActivityType
 * @see com.ibm.itim.workflow.model.ManualActivity#getSubType()
 * @see com.ibm.itim.workflow.model.CompletedManualActivity
 *
 */
public interface ActivityManualType
{

	/** Approval activity. */
	String APPROVAL = "AP";

	/** Request activity. */
	String REQUEST_FOR_INPUT = "RI";

	/** Work Order activity. */
	String WORK_ORDER = "WO";

	/**
	 * Compliance Alert
	 */
	String COMPLIANCE_ALERT = "CA";
}
