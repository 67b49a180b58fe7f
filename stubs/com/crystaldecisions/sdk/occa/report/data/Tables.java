// Stand-in for com.crystaldecisions.sdk.occa.report.data.Tables of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.data;

public class Tables extends java.util.ArrayList {

	public ITable getTable(int i) {
		return (ITable)get(i);
	}
}
