// Stand-in for com.crystaldecisions.sdk.occa.report.data.ParameterFieldDiscreteValue of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.data;

import com.crystaldecisions.sdk.occa.report.lib.SDKObject;

public class ParameterFieldDiscreteValue extends SDKObject {

	private Object value;

	public void setValue(Object value) {
		this.value = value;
	}
}
