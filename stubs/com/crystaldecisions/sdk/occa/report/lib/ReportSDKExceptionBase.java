// Stand-in for com.crystaldecisions.sdk.occa.report.lib.ReportSDKExceptionBase of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.lib;

public class ReportSDKExceptionBase extends Exception {

	public ReportSDKExceptionBase(String message) {
		super(message);
	}
}
