package com.ibm.itim.apps.ejb.organization;

import javax.ejb.EJBObject;

/**
 * Session facade interface for the PersonManager EJB.
 */
public interface PersonManager extends EJBObject, PersonManagerBusinessMethods {
}
