// Stand-in for com.crystaldecisions.sdk.occa.report.application.FilterController of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.application;

import com.crystaldecisions.sdk.occa.report.data.IFilterItem;

public class FilterController {

	private final ReportClientDocument document;

	FilterController(ReportClientDocument document) {
		this.document = document;
	}

	public void modifyItem(int index, IFilterItem item) {
		document.dataDefinition.getRecordFilter().getFilterItems().set(index, item);
	}
}
