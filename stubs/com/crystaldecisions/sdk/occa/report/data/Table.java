// Stand-in for com.crystaldecisions.sdk.occa.report.data.Table of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.data;

import com.crystaldecisions.sdk.occa.report.lib.SDKObject;

public class Table extends SDKObject implements ITable {

	private String name;
	private String alias;
	private String qualifiedName;
	private ConnectionInfo connectionInfo = new ConnectionInfo();
	private Fields dataFields = new Fields();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getQualifiedName() {
		return qualifiedName;
	}

	public void setQualifiedName(String qualifiedName) {
		this.qualifiedName = qualifiedName;
	}

	public ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	public void setConnectionInfo(ConnectionInfo connectionInfo) {
		this.connectionInfo = connectionInfo;
	}

	public Fields getDataFields() {
		return dataFields;
	}
}
