package com.ibm.itim.mail.workflow;

import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.Collection;

/**
 * This is the data interface provided to the email template engine for new account action notifications.
 */
public interface WorkflowNewAccountContext extends WorkflowNotificationContext {

    /**
     * @return the user dn for the account
     */
	DistinguishedName getUserDN();

    /**
     * @return the DN of the new account
     */
	DistinguishedName getAccountDN();

    /**
     * @return the service's DN for the new account
     */
	DistinguishedName getServiceDN();

    /**
     * @return a collection of objects that represent the account attributes
     */
	Collection getAccountData();

    /**
     * @return true if the password should be included in the message
     */
	boolean showPassword();

}
