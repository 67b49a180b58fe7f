// Stand-in for com.crystaldecisions.sdk.occa.report.definition.FieldHeadingObject of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.definition;

import com.crystaldecisions.sdk.occa.report.lib.ReportObjectKind;

public class FieldHeadingObject extends TextObject {

	private String fieldObjectName;

	public String getFieldObjectName() {
		return fieldObjectName;
	}

	public void setFieldObjectName(String fieldObjectName) {
		this.fieldObjectName = fieldObjectName;
	}

	public ReportObjectKind getKind() {
		return ReportObjectKind.fieldHeading;
	}
}
