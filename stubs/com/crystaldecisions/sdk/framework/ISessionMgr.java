// Stand-in for com.crystaldecisions.sdk.framework.ISessionMgr of the report server's SDK (the server is not rebuilt): signs users on to a server.
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;

public interface ISessionMgr {

	IEnterpriseSession logon(String user, String password, String server, String authentication) throws SDKException;
}
