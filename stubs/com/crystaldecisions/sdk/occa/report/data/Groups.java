// Stand-in for com.crystaldecisions.sdk.occa.report.data.Groups of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.data;

public class Groups extends java.util.ArrayList {

	public IGroup getGroup(int i) {
		return (IGroup)get(i);
	}
}
