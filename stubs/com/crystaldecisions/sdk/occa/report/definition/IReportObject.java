// Stand-in for com.crystaldecisions.sdk.occa.report.definition.IReportObject of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.definition;

import com.crystaldecisions.sdk.occa.report.lib.ReportObjectKind;

public interface IReportObject {

	ReportObjectKind getKind();
	int getWidth();
}
