// Stand-in for com.crystaldecisions.sdk.occa.report.definition.FontColor of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.definition;

import com.crystaldecisions.sdk.occa.report.lib.SDKObject;
import java.awt.Font;

public class FontColor extends SDKObject implements IFontColor {

	private Font font;

	public void setFont(Font font) {
		this.font = font;
	}
}
