// Stand-in for com.crystaldecisions.sdk.occa.report.data.IGroup of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.data;

public interface IGroup {

	IField getConditionField();
}
