// Stand-in for com.crystaldecisions.sdk.occa.report.document.ISummaryInfo of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.document;

public interface ISummaryInfo {

	String getTitle();
	void setTitle(String title);
}
