// Stand-in for com.crystaldecisions.sdk.occa.report.data.IDataDefinition of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.data;

public interface IDataDefinition {

	Fields getFormulaFields();
	Groups getGroups();
	Sorts getSorts();
	IFilter getRecordFilter();
}
