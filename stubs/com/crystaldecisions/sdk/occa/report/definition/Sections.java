// Stand-in for com.crystaldecisions.sdk.occa.report.definition.Sections of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.definition;

public class Sections extends java.util.ArrayList {

	public ISection getSection(int i) {
		return (ISection)get(i);
	}
}
