// Stand-in for com.crystaldecisions.sdk.occa.report.data.FieldRangeFilterItem of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.data;

public class FieldRangeFilterItem extends FilterItem implements IFieldRangeFilterItem {

	private IField rangeField;
	private SelectionOperation operation = SelectionOperation.equal;

	public IField getRangeField() {
		return rangeField;
	}

	public void setRangeField(IField rangeField) {
		this.rangeField = rangeField;
	}

	public SelectionOperation getOperation() {
		return operation;
	}

	/** e.g. {table.column} equal */
	public String computeText() {
		return rangeField.getFormulaForm() + " " + operation;
	}
}
