// Stand-in for com.crystaldecisions.sdk.occa.managedreports.IReportAppFactory of the report server's SDK (the server is not rebuilt): opens report documents.
package com.crystaldecisions.sdk.occa.managedreports;

import java.util.Locale;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;

public interface IReportAppFactory {

	ReportClientDocument openDocument(IInfoObject report, int options, Locale locale) throws SDKException;
}
