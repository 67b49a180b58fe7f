package com.ibm.itim.mail.workflow;

import com.ibm.itim.dataservices.model.DistinguishedName;

/**
 * This is the data interface provided to the email template engine for new password notifications.
 */
public interface WorkflowNewPasswordContext extends WorkflowNotificationContext {

    /**
     * @return the DN of the target account
     */
	DistinguishedName getAccountDN();

    /**
     * @return the target account password
     */
	byte[] getNewPassword();

}
