// Stand-in for com.crystaldecisions.sdk.occa.report.data.Filter of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.data;

import com.crystaldecisions.sdk.occa.report.lib.SDKObject;

public class Filter extends SDKObject implements IFilter {

	private FilterItems filterItems = new FilterItems();

	public FilterItems getFilterItems() {
		return filterItems;
	}
}
