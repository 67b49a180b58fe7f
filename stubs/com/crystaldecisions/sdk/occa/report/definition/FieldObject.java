// Stand-in for com.crystaldecisions.sdk.occa.report.definition.FieldObject of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.definition;

import com.crystaldecisions.sdk.occa.report.lib.ReportObjectKind;

public class FieldObject extends ReportObject {

	private String dataSourceName;

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public ReportObjectKind getKind() {
		return ReportObjectKind.field;
	}

	/** The field shown, in formula form. */
	public String getDataSource() {
		return dataSourceName;
	}
}
