// Part of the stand-in for the report server's SDK (com.crystaldecisions; the server is not rebuilt): a plain sign-on that opens a session on the named server's in-memory info store for any user.
package com.crystaldecisions.sdk.framework;

import java.util.HashMap;
import java.util.Map;
import com.crystaldecisions.sdk.occa.infostore.InfoStore;

class SessionMgr implements ISessionMgr {

	private final Map stores = new HashMap();

	/**
	 * Accepts any user and password, unlike the SDK, which throws SDKException on a failed logon.
	 */
	public synchronized IEnterpriseSession logon(String user, String password, String server, String authentication) {
		InfoStore store = (InfoStore)stores.get(server);
		if (store == null) {
			store = new InfoStore();
			stores.put(server, store);
		}
		return new EnterpriseSession(store, store.userID(user));
	}
}
