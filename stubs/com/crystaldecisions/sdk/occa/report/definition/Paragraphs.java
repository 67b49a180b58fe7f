// Stand-in for com.crystaldecisions.sdk.occa.report.definition.Paragraphs of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.definition;

public class Paragraphs extends java.util.ArrayList {

	public Paragraph getParagraph(int i) {
		return (Paragraph)get(i);
	}
}
