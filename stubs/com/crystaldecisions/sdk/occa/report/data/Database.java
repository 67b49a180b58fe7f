// Stand-in for com.crystaldecisions.sdk.occa.report.data.Database of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.data;

import com.crystaldecisions.sdk.occa.report.lib.SDKObject;

public class Database extends SDKObject implements IDatabase {

	private Tables tables = new Tables();
	private TableLinks tableLinks = new TableLinks();

	public Tables getTables() {
		return tables;
	}

	public TableLinks getTableLinks() {
		return tableLinks;
	}
}
