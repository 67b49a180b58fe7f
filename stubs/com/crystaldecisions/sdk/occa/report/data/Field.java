// Stand-in for com.crystaldecisions.sdk.occa.report.data.Field of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.data;

import com.crystaldecisions.sdk.occa.report.lib.SDKObject;

public abstract class Field extends SDKObject implements IField {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
