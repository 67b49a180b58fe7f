package com.ibm.itim.apps.ejb.report;

import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the report session bean. Every method can fail with RemoteException, and the
 * authorization check runs against one organization, not a whole tree.
 */
public interface ReportManager extends EJBObject {

	/**
	 * For internal usage only.
	 * Can a user run a report against a given organizational context?
	 * @param reportName this is not a <i>descriptive name</i>.  That is,
	 * it should translate <strong>directly</strong> to an entry in the 
	 * accesspoints table.
	 * @param dn Distinguished name of the Organization
	 * @return 	   true - if the user can access the given organization and by extension run the given report
	 *                false - otherwise
	 * @throws AppProcessingException This exception is thrown when a Model/Application exception occurs.
	 */
	public boolean isReportAuthorized(UserAuthInfo uai, String reportName, DistinguishedName dn)
	throws RemoteException, AppProcessingException;

}
