package com.ibm.itim.apps.ejb.organization.account;

import javax.ejb.EJBObject;

/**
 * Session facade interface for the PasswordManager EJB.
 */
public interface PasswordManager extends EJBObject, PasswordManagerBusinessMethods {
}
