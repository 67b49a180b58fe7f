// Stand-in for com.crystaldecisions.sdk.occa.report.lib.Strings of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.lib;

public class Strings extends java.util.ArrayList implements IStrings {

	public String getString(int i) {
		return (String)get(i);
	}
}
