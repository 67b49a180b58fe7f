// Stand-in for com.crystaldecisions.sdk.occa.report.data.ITable of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.data;

public interface ITable {

	String getName();
	String getAlias();
	String getQualifiedName();
	ConnectionInfo getConnectionInfo();
	void setConnectionInfo(ConnectionInfo connectionInfo);
	void setName(String name);
	void setAlias(String alias);
	void setQualifiedName(String qualifiedName);
}
