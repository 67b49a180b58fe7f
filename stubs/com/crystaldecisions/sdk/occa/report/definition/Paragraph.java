// Stand-in for com.crystaldecisions.sdk.occa.report.definition.Paragraph of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.definition;

import com.crystaldecisions.sdk.occa.report.lib.SDKObject;

public class Paragraph extends SDKObject {

	private ParagraphElements paragraphElements = new ParagraphElements();
	private IndentAndSpacingFormat indentAndSpacingFormat = new IndentAndSpacingFormat();

	public ParagraphElements getParagraphElements() {
		return paragraphElements;
	}

	public void setParagraphElements(ParagraphElements paragraphElements) {
		this.paragraphElements = paragraphElements;
	}

	public IndentAndSpacingFormat getIndentAndSpacingFormat() {
		return indentAndSpacingFormat;
	}
}
