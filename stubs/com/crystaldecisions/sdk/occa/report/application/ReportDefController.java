// Stand-in for com.crystaldecisions.sdk.occa.report.application.ReportDefController of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.application;

import com.crystaldecisions.sdk.occa.report.definition.ReportDefinition;

public class ReportDefController {

	private final ReportClientDocument document;

	ReportDefController(ReportClientDocument document) {
		this.document = document;
	}

	public ReportDefinition getReportDefinition() {
		return document.reportDefinition;
	}

	public ReportObjectController getReportObjectController() {
		return new ReportObjectController(document);
	}
}
