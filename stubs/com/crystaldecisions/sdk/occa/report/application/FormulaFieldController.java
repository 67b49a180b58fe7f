// Stand-in for com.crystaldecisions.sdk.occa.report.application.FormulaFieldController of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.application;

import java.util.List;
import com.crystaldecisions.sdk.occa.report.data.FormulaField;

public class FormulaFieldController {

	private final ReportClientDocument document;

	FormulaFieldController(ReportClientDocument document) {
		this.document = document;
	}

	public void add(FormulaField field) {
		document.dataDefinition.getFormulaFields().add(field);
	}

	/** Puts newField in oldField's place among the formula and result fields. */
	public void modify(FormulaField oldField, FormulaField newField) {
		replace(document.dataDefinition.getFormulaFields(), oldField, newField);
		replace(document.dataDefinition.getResultFields(), oldField, newField);
	}

	static void replace(List list, Object oldItem, Object newItem) {
		int i = list.indexOf(oldItem);
		if (i >= 0)
			list.set(i, newItem);
	}
}
