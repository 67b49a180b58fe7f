// Stand-in for com.crystaldecisions.sdk.occa.report.definition.ReportObjects of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.definition;

public class ReportObjects extends java.util.ArrayList {

	public IReportObject getReportObject(int i) {
		return (IReportObject)get(i);
	}
}
