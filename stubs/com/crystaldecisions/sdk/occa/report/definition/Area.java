// Stand-in for com.crystaldecisions.sdk.occa.report.definition.Area of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.definition;

import com.crystaldecisions.sdk.occa.report.lib.SDKObject;

public class Area extends SDKObject implements IArea {

	private String name;
	private Sections sections = new Sections();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Sections getSections() {
		return sections;
	}
}
