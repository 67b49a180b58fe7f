// Stand-in for com.crystaldecisions.sdk.occa.report.definition.ParagraphTextElement of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.definition;

import com.crystaldecisions.sdk.occa.report.lib.SDKObject;

public class ParagraphTextElement extends SDKObject implements IParagraphElement {

	private String text;
	private IFontColor fontColor;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public IFontColor getFontColor() {
		return fontColor;
	}

	public void setFontColor(IFontColor fontColor) {
		this.fontColor = fontColor;
	}
}
