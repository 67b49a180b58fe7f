// Stand-in for com.crystaldecisions.sdk.framework.CrystalEnterprise of the report server's SDK (the server is not rebuilt): hands out the session manager.
package com.crystaldecisions.sdk.framework;

public class CrystalEnterprise {

	private static final ISessionMgr sessionMgr = new SessionMgr();

	public static ISessionMgr getSessionMgr() {
		return sessionMgr;
	}
}
