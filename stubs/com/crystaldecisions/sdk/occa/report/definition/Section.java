// Stand-in for com.crystaldecisions.sdk.occa.report.definition.Section of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.definition;

import com.crystaldecisions.sdk.occa.report.lib.SDKObject;

public class Section extends SDKObject implements ISection {

	private ReportObjects reportObjects = new ReportObjects();

	public ReportObjects getReportObjects() {
		return reportObjects;
	}
}
