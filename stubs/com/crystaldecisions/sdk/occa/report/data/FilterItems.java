// Stand-in for com.crystaldecisions.sdk.occa.report.data.FilterItems of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.data;

public class FilterItems extends java.util.ArrayList {

	public IFilterItem getFilterItem(int i) {
		return (IFilterItem)get(i);
	}
}
