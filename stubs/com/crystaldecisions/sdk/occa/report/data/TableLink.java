// Stand-in for com.crystaldecisions.sdk.occa.report.data.TableLink of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.data;

import com.crystaldecisions.sdk.occa.report.lib.SDKObject;
import com.crystaldecisions.sdk.occa.report.lib.IStrings;
import com.crystaldecisions.sdk.occa.report.lib.Strings;

public class TableLink extends SDKObject implements ITableLink {

	private TableJoinType joinType = TableJoinType.equalJoin;
	private String sourceTableAlias;
	private String targetTableAlias;

	public TableJoinType getJoinType() {
		return joinType;
	}

	public String getSourceTableAlias() {
		return sourceTableAlias;
	}

	public String getTargetTableAlias() {
		return targetTableAlias;
	}

	private Strings sourceFieldNames = new Strings();
	private Strings targetFieldNames = new Strings();

	public IStrings getSourceFieldNames() {
		return sourceFieldNames;
	}

	public IStrings getTargetFieldNames() {
		return targetFieldNames;
	}
}
