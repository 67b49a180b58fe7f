// Stand-in for com.crystaldecisions.sdk.occa.report.definition.ParagraphElements of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.definition;

public class ParagraphElements extends java.util.ArrayList {

	public IParagraphElement getParagraphElement(int i) {
		return (IParagraphElement)get(i);
	}
}
