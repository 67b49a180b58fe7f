// Stand-in for com.crystaldecisions.sdk.occa.report.data.DataDefinition of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.data;

import com.crystaldecisions.sdk.occa.report.lib.SDKObject;

public class DataDefinition extends SDKObject implements IDataDefinition {

	private Fields resultFields = new Fields();
	private Fields formulaFields = new Fields();
	private Fields parameterFields = new Fields();
	private Groups groups = new Groups();
	private Sorts sorts = new Sorts();
	private IFilter recordFilter = new Filter();

	public Fields getResultFields() {
		return resultFields;
	}

	public Fields getFormulaFields() {
		return formulaFields;
	}

	public Fields getParameterFields() {
		return parameterFields;
	}

	public Groups getGroups() {
		return groups;
	}

	public Sorts getSorts() {
		return sorts;
	}

	public IFilter getRecordFilter() {
		return recordFilter;
	}
}
