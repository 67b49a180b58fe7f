// Stand-in for com.crystaldecisions.sdk.occa.report.definition.LineStyle of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.definition;

public enum LineStyle {
	noLine, singleLine
}
