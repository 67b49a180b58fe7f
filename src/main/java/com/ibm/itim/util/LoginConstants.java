package com.ibm.itim.util;

/**
 * Shared request parameter names and URLs used during login.
 */
public interface LoginConstants {

	   // The mail properties should be prefixed with mail.
	   public static final String MAIL_PREFIX = "mail.";

	   // Parameter names that go on request
	   public static final String FIRST_PAGE = "firstPage";

	   public static final String WORK_ITEM_ID = "workItemID";

	   public static final String COMPLETED_REQUEST_URL = "completed_request";

	   public static final String PROCESS_ID = "processID";

	   public static final String REQUEST_APPROVAL_URL = "reqapproval.jsp";

	   public static final String RFI_URL = "request_for_input";

	   public static final String WORK_OWNER_DN = "workownerDN";
}
