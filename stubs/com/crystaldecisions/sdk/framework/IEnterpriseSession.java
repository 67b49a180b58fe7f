// Stand-in for com.crystaldecisions.sdk.framework.IEnterpriseSession of the report server's SDK (the server is not rebuilt): a user's session on the server.
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;

public interface IEnterpriseSession {

	Object getService(String name) throws SDKException;

	IUserInfo getUserInfo() throws SDKException;

	void logoff();
}
