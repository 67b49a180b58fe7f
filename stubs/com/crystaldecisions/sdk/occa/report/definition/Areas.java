// Stand-in for com.crystaldecisions.sdk.occa.report.definition.Areas of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.definition;

public class Areas extends java.util.ArrayList {

	public IArea getArea(int i) {
		return (IArea)get(i);
	}
}
