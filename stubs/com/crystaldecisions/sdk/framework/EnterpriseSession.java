// Part of the stand-in for the report server's SDK (com.crystaldecisions; the server is not rebuilt): a session that hands out the server's info store and report factory.
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.InfoStore;
import com.crystaldecisions.sdk.occa.managedreports.ReportAppFactory;

class EnterpriseSession implements IEnterpriseSession {

	private final InfoStore store;
	private final int userID;

	EnterpriseSession(InfoStore store, int userID) {
		this.store = store;
		this.userID = userID;
	}

	/** "InfoStore" or "RASReportFactory". */
	public Object getService(String name) throws SDKException {
		if (name.equals("InfoStore"))
			return store.forUser(userID);
		if (name.equals("RASReportFactory"))
			return new ReportAppFactory();
		throw new SDKException("No service " + name);
	}

	public IUserInfo getUserInfo() {
		return new IUserInfo() {
			public int getUserID() {
				return userID;
			}
		};
	}

	/**
	 * Does nothing in this stub, while the SDK ends the server session.
	 */
	public void logoff() {
	}
}
