// Stand-in for com.crystaldecisions.sdk.occa.report.lib.ReportObjectKind of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.lib;

public enum ReportObjectKind {
	field, fieldHeading, text, line
}
