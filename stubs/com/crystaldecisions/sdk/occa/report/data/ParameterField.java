// Stand-in for com.crystaldecisions.sdk.occa.report.data.ParameterField of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.data;

public class ParameterField extends Field {

	private String reportName = "";
	private boolean allowMultiValue;
	private ParameterValueRangeKind valueRangeKind = ParameterValueRangeKind.discrete;
	private Object[] currentValues;

	public String getReportName() {
		return reportName;
	}

	public boolean getAllowMultiValue() {
		return allowMultiValue;
	}

	public ParameterValueRangeKind getValueRangeKind() {
		return valueRangeKind;
	}

	public void setCurrentValues(Object[] currentValues) {
		this.currentValues = currentValues;
	}

	public FieldKind getKind() {
		return FieldKind.parameterField;
	}

	public String getFormulaForm() {
		return "{?" + getName() + "}";
	}
}
