// Stand-in for com.crystaldecisions.sdk.occa.report.definition.LineObject of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.definition;

import com.crystaldecisions.sdk.occa.report.lib.ReportObjectKind;
import java.awt.Color;

public class LineObject extends ReportObject {

	private int right;
	private Color lineColor;

	public void setRight(int right) {
		this.right = right;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public ReportObjectKind getKind() {
		return ReportObjectKind.line;
	}
}
