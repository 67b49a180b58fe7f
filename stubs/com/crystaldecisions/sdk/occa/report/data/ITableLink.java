// Stand-in for com.crystaldecisions.sdk.occa.report.data.ITableLink of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.data;

import com.crystaldecisions.sdk.occa.report.lib.IStrings;

public interface ITableLink {

	TableJoinType getJoinType();
	String getSourceTableAlias();
	String getTargetTableAlias();
	IStrings getSourceFieldNames();
	IStrings getTargetFieldNames();
}
