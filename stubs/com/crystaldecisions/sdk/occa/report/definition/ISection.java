// Stand-in for com.crystaldecisions.sdk.occa.report.definition.ISection of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.definition;

public interface ISection {

	ReportObjects getReportObjects();
}
