// Stand-in for com.crystaldecisions.sdk.occa.report.application.ParameterFieldController of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.application;

import com.crystaldecisions.sdk.occa.report.data.Fields;
import com.crystaldecisions.sdk.occa.report.data.ParameterField;

public class ParameterFieldController {

	private final ReportClientDocument document;

	ParameterFieldController(ReportClientDocument document) {
		this.document = document;
	}

	/** Sets the values of the named parameter of the report (reportName "" for the main report). */
	public void setCurrentValues(String reportName, String name, Object[] values) {
		Fields fields = document.dataDefinition.getParameterFields();
		for (int i = 0; i < fields.size(); i++) {
			ParameterField field = (ParameterField)fields.getField(i);
			if (field.getName().equals(name) && field.getReportName().equals(reportName))
				field.setCurrentValues(values);
		}
	}
}
