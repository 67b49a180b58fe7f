// Part of the stand-in for the report engine's SDK (com.crystaldecisions; the engine is not
// rebuilt), which holds the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.document;

import com.crystaldecisions.sdk.occa.report.lib.SDKObject;

public class ReportDocument extends SDKObject {

	private ISummaryInfo summaryInfo = new SummaryInfo();

	public ISummaryInfo getSummaryInfo() {
		return summaryInfo;
	}

	public void setSummaryInfo(ISummaryInfo summaryInfo) {
		this.summaryInfo = summaryInfo;
	}
}
