// Stand-in for com.crystaldecisions.sdk.occa.report.data.Fields of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.data;

public class Fields extends java.util.ArrayList {

	public IField getField(int i) {
		return (IField)get(i);
	}
}
