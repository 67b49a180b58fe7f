package com.ibm.itim.mail.workflow;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Account;

/**
 * Notification context for workflow de-provisioning activities.
 * 
 */
public interface WorkflowDeProvisionContext extends WorkflowNotificationContext{

	/**
	 * @return DistinguishedName - the DN of the user
	 */

	DistinguishedName getUserDN();

	/**
	 * @return DistinguishedName - the DN of the service
	 */
	DistinguishedName getServiceDN();

	/**
	 * @return Account - Account info for the account being de-provisioned
	 */
	Account getAccountInfo();

	/**
	 * @return the action being performed
	 */
	String getAction();

	/**
	 * @return the text reason why the notification is being sent
	 */
	String getReason();


}
