// Stand-in for com.crystaldecisions.sdk.occa.report.application.SortController of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.application;

import com.crystaldecisions.sdk.occa.report.data.FieldKind;
import com.crystaldecisions.sdk.occa.report.data.IField;
import com.crystaldecisions.sdk.occa.report.data.Sort;
import com.crystaldecisions.sdk.occa.report.data.Sorts;

public class SortController {

	private final ReportClientDocument document;

	SortController(ReportClientDocument document) {
		this.document = document;
	}

	/** Adds the sort at index; -1 adds it last. */
	public void add(int index, Sort sort) {
		// The SDK's add declares ReportSDKException; this stub declares none.
		Sorts sorts = document.dataDefinition.getSorts();
		sorts.add(index < 0 ? sorts.size() : index, sort);
	}

	public void remove(Sort sort) {
		document.dataDefinition.getSorts().remove(sort);
	}

	/** Database and formula fields can be sorted on. */
	public boolean canSortOn(IField field) {
		return field.getKind() == FieldKind.DBField || field.getKind() == FieldKind.formulaField;
	}
}
