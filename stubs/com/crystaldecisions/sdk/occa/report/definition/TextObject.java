// Stand-in for com.crystaldecisions.sdk.occa.report.definition.TextObject of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.definition;

public class TextObject extends ReportObject {

	private Paragraphs paragraphs = new Paragraphs();
	private IFontColor fontColor = new FontColor();

	public Paragraphs getParagraphs() {
		return paragraphs;
	}

	public void setParagraphs(Paragraphs paragraphs) {
		this.paragraphs = paragraphs;
	}

	public IFontColor getFontColor() {
		return fontColor;
	}

	public void setFontColor(IFontColor fontColor) {
		this.fontColor = fontColor;
	}
}
