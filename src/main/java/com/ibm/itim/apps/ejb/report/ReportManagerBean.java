/*
 * Decides whether a user may run a named report against an organization. It builds a DN from the
 * caller's auth info, loads that system user and the organization, and then asks AccessAuthority
 * whether the operation "run" is allowed on the report name as the class name. Any ModelException
 * from the lookups or the check is rethrown as AppProcessingException, with the original kept as
 * the cause.
 */
package com.ibm.itim.apps.ejb.report;

import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelException;
import com.ibm.itim.dataservices.model.domain.OrganizationEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationSearch;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;

public class ReportManagerBean extends StatelessSessionBeanBase {

	private static final String DATA_SOURCE = "enroleDataSource";

	/**
	 * @see ReportManager#isReportAuthorized()
	 */
	public boolean isReportAuthorized(UserAuthInfo uai, String reportName, 
			                          DistinguishedName orgDN)
	throws AppProcessingException {

		DistinguishedName userDN = new DistinguishedName(uai.getUserDN());
		try {
			SystemUserEntity wu = new SystemUserSearch().lookup(userDN);
			OrganizationEntity org = new OrganizationSearch().lookup(orgDN);
			AccessAuthority aa = new AccessAuthority();

			// The report name is used directly as the class name, so the answer rests on the
			// access rules stored under that exact name with the operation "run".
			return aa.isClassOperationAllowed(wu, org, reportName, "run");
		} catch (ModelException me) {
			throw new AppProcessingException(me.getMessage(), me);
		}
	}


}
