// Part of the stand-in for the report engine's SDK (com.crystaldecisions; the engine is not
// rebuilt), which holds the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.definition;

import com.crystaldecisions.sdk.occa.report.lib.SDKObject;

public class IndentAndSpacingFormat extends SDKObject {

	private int leftIndent;

	public void setLeftIndent(int leftIndent) {
		this.leftIndent = leftIndent;
	}
}
