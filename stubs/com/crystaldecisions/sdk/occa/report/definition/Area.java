// Stand-in for com.crystaldecisions.sdk.occa.report.definition.Area of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.definition;

import com.crystaldecisions.sdk.occa.report.lib.SDKObject;

public class Area extends SDKObject implements IArea {

	private Sections sections = new Sections();

	public Sections getSections() {
		return sections;
	}
}
