// Stand-in for com.crystaldecisions.sdk.occa.report.definition.Border of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.definition;

import com.crystaldecisions.sdk.occa.report.lib.SDKObject;
import java.awt.Color;

public class Border extends SDKObject implements IBorder {

	private Color backgroundColor;
	private Color borderColor;
	private LineStyle topLineStyle = LineStyle.noLine;
	private LineStyle bottomLineStyle = LineStyle.noLine;
	private LineStyle leftLineStyle = LineStyle.noLine;
	private LineStyle rightLineStyle = LineStyle.noLine;

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	public void setTopLineStyle(LineStyle topLineStyle) {
		this.topLineStyle = topLineStyle;
	}

	public void setBottomLineStyle(LineStyle bottomLineStyle) {
		this.bottomLineStyle = bottomLineStyle;
	}

	public void setLeftLineStyle(LineStyle leftLineStyle) {
		this.leftLineStyle = leftLineStyle;
	}

	public void setRightLineStyle(LineStyle rightLineStyle) {
		this.rightLineStyle = rightLineStyle;
	}
}
