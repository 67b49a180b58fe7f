// Stand-in for com.crystaldecisions.sdk.occa.report.data.Group of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.data;

import com.crystaldecisions.sdk.occa.report.lib.SDKObject;

public class Group extends SDKObject implements IGroup {

	private IField conditionField;

	public IField getConditionField() {
		return conditionField;
	}

	public void setConditionField(IField conditionField) {
		this.conditionField = conditionField;
	}
}
