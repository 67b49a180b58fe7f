// Stand-in for com.crystaldecisions.sdk.occa.report.application.DataDefController of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.application;

import com.crystaldecisions.sdk.occa.report.data.DataDefinition;
import com.crystaldecisions.sdk.occa.report.data.Fields;
import com.crystaldecisions.sdk.occa.report.data.IField;
import com.crystaldecisions.sdk.occa.report.data.Table;
import com.crystaldecisions.sdk.occa.report.data.Tables;

public class DataDefController {

	private final ReportClientDocument document;

	DataDefController(ReportClientDocument document) {
		this.document = document;
	}

	public DataDefinition getDataDefinition() {
		return document.dataDefinition;
	}

	public FormulaFieldController getFormulaFieldController() {
		return new FormulaFieldController(document);
	}

	public GroupController getGroupController() {
		return new GroupController(document);
	}

	public SortController getSortController() {
		return new SortController(document);
	}

	public ParameterFieldController getParameterFieldController() {
		return new ParameterFieldController(document);
	}

	public FilterController getRecordFilterController() {
		return new FilterController(document);
	}

	/** The table, formula or parameter field that formulas name as formulaForm, or null. */
	public IField findFieldByFormulaForm(String formulaForm) {
		Tables tables = document.database.getTables();
		for (int i = 0; i < tables.size(); i++) {
			IField field = find(((Table)tables.getTable(i)).getDataFields(), formulaForm);
			if (field != null)
				return field;
		}
		IField field = find(document.dataDefinition.getFormulaFields(), formulaForm);
		return field != null ? field : find(document.dataDefinition.getParameterFields(), formulaForm);
	}

	private static IField find(Fields fields, String formulaForm) {
		for (int i = 0; i < fields.size(); i++)
			if (fields.getField(i).getFormulaForm().equalsIgnoreCase(formulaForm))
				return fields.getField(i);
		return null;
	}
}
