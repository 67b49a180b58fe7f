// Stand-in for com.crystaldecisions.sdk.occa.report.application.DatabaseController of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.application;

import com.crystaldecisions.sdk.occa.report.data.Database;
import com.crystaldecisions.sdk.occa.report.data.ITable;
import com.crystaldecisions.sdk.occa.report.data.Table;
import com.crystaldecisions.sdk.occa.report.data.TableLinks;

public class DatabaseController {

	private final ReportClientDocument document;

	DatabaseController(ReportClientDocument document) {
		this.document = document;
	}

	public Database getDatabase() {
		return document.database;
	}

	/** Adds a table and, when given, the links that join it. */
	public void addTable(ITable table, TableLinks links) {
		document.database.getTables().add(table);
		if (links != null)
			document.database.getTableLinks().addAll(links);
	}

	/** Points a table of the report at another table's name, location and connection. */
	public void setTableLocation(ITable table, ITable newTable) {
		Table t = (Table)table;
		t.setName(newTable.getName());
		t.setQualifiedName(newTable.getQualifiedName());
		t.setConnectionInfo(newTable.getConnectionInfo());
	}
}
