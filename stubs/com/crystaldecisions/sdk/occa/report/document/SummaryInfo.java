// Part of the stand-in for the report engine's SDK (com.crystaldecisions; the engine is not
// rebuilt), which holds the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.document;

import com.crystaldecisions.sdk.occa.report.lib.SDKObject;

public class SummaryInfo extends SDKObject implements ISummaryInfo {

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
