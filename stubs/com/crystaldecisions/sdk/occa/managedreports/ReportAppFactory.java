// Part of the stand-in for the report server's SDK (com.crystaldecisions; the server is not rebuilt): opens a report object's file as a document.
package com.crystaldecisions.sdk.occa.managedreports;

import java.util.Locale;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.InfoObject;
import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;

public class ReportAppFactory implements IReportAppFactory {

	public ReportClientDocument openDocument(IInfoObject report, int options, Locale locale) {
		return ReportClientDocument.read(((InfoObject)report).getFileBytes());
	}
}
