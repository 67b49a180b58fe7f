// Stand-in for com.crystaldecisions.sdk.occa.report.data.DBField of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.data;

public class DBField extends Field {

	private String tableAlias;

	public String getTableAlias() {
		return tableAlias;
	}

	public void setTableAlias(String tableAlias) {
		this.tableAlias = tableAlias;
	}

	public FieldKind getKind() {
		return FieldKind.DBField;
	}

	public String getFormulaForm() {
		return "{" + tableAlias + "." + getName() + "}";
	}
}
