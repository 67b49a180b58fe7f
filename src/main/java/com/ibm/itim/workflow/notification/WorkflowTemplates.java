/*
 * Defines default notification template names as string constants, one per kind of workflow
 * notice: manual activity approvals, requests for information and work orders, reminders,
 * compliance, account lifecycle events, deprovisioning, timeouts and process completion. As
 * interface fields they are implicitly public, static and final.
 */
package com.ibm.itim.workflow.notification;

public interface WorkflowTemplates {

	/**
	 * The three ManualActivity names share one prefix and differ only by the manual activity kind.
	 */
	public final static String DEFAULT_APPROVAL_TEMPLATE_NAME = "ManualActivityApproval";
	public final static String DEFAULT_RFI_TEMPLATE_NAME = "ManualActivityRFI";
	public final static String DEFAULT_WORKORDER_TEMPLATE_NAME = "ManualActivityWorkOrder";
	public final static String DEFAULT_REMINDER_TEMPLATE_NAME = "Reminder";
	public static final String DEFAULT_COMPLIANCE_TEMPLATE_NAME = "Compliance";
	public static final String DEFAULT_NEWACCOUNT_TEMPLATE_NAME = "NewAccount";
	public static final String DEFAULT_NEWPASSWORD_TEMPLATE_NAME = "NewPassword";
	public static final String DEFAULT_CHANGEACCOUNT_TEMPLATE_NAME = "ChangeAccount";
	public static final String DEFAULT_RESTOREACCOUNT_TEMPLATE_NAME = "RestoreAccount";
	public static final String DEFAULT_SUSPENDEDACCOUNT_TEMPLATE_NAME = "SuspendedAccount";
	public static final String DEFAULT_DEPROVISION_TEMPLATE_NAME = "Deprovision";
	public static final String DEFAULT_ACTIVITYTIMEOUT_TEMPLATE_NAME = "ActivityTimeout";	
	public static final String DEFAULT_PROCESSTIMEOUT_TEMPLATE_NAME = "ProcessTimeout";	
	public static final String DEFAULT_PROCESSCOMPLETION_TEMPLATE_NAME = "ProcessCompletion";	

}
