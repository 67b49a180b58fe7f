// Stand-in for com.crystaldecisions.sdk.occa.report.definition.Section of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.definition;

import com.crystaldecisions.sdk.occa.report.lib.SDKObject;

public class Section extends SDKObject implements ISection {

	private String name;
	private ReportObjects reportObjects = new ReportObjects();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ReportObjects getReportObjects() {
		return reportObjects;
	}
}
