// Stand-in for com.crystaldecisions.sdk.occa.report.data.Sort of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.data;

import com.crystaldecisions.sdk.occa.report.lib.SDKObject;

public class Sort extends SDKObject implements ISort {

	private IField sortField;

	public IField getSortField() {
		return sortField;
	}

	public void setSortField(IField sortField) {
		this.sortField = sortField;
	}
}
