// Stand-in for com.crystaldecisions.sdk.occa.report.lib.PropertyBag of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.lib;

public class PropertyBag extends java.util.HashMap {

	public String getStringValue(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	public void putStringValue(String key, String value) {
		put(key, value);
	}

	public void putBooleanValue(String key, boolean value) {
		put(key, Boolean.valueOf(value));
	}
}
