// Stand-in for com.crystaldecisions.sdk.occa.report.data.ConnectionInfo of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.data;

import com.crystaldecisions.sdk.occa.report.lib.SDKObject;
import com.crystaldecisions.sdk.occa.report.lib.PropertyBag;

public class ConnectionInfo extends SDKObject {

	private ConnectionInfoKind kind = ConnectionInfoKind.CRQE;
	private PropertyBag attributes = new PropertyBag();
	private String userName;
	private String password;

	public void setKind(ConnectionInfoKind kind) {
		this.kind = kind;
	}

	public PropertyBag getAttributes() {
		return attributes;
	}

	public void setAttributes(PropertyBag attributes) {
		this.attributes = attributes;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
