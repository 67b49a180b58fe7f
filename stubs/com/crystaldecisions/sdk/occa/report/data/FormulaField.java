// Stand-in for com.crystaldecisions.sdk.occa.report.data.FormulaField of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.data;

public class FormulaField extends Field {

	private String text;
	private FormulaSyntax syntax = FormulaSyntax.crystal;
	private String headingText;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public FormulaSyntax getSyntax() {
		return syntax;
	}

	public void setSyntax(FormulaSyntax syntax) {
		this.syntax = syntax;
	}

	public void setHeadingText(String headingText) {
		this.headingText = headingText;
	}

	public FieldKind getKind() {
		return FieldKind.formulaField;
	}

	public String getFormulaForm() {
		return "{@" + getName() + "}";
	}
}
