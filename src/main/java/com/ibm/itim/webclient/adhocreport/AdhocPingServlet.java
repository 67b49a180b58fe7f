package com.ibm.itim.webclient.adhocreport;

import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.log.Level;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet is responsible for downloading the generated report to the client.
 * It also prepares the XML for the Reloading Widget screen while the report is being generated at a
 * different thread. For the correct working, following attributes has to be set in the session
 * AdhocPrepareReport - Thread class object
 * current_refresh_rate - The current refreshRate value to generate XML for the Reloading Widget screen.
 * reportGenerationComplete - Boolean flag telling whether the report generation has finished.
 */

public class AdhocPingServlet extends BaseServlet {
	public static final String SERVLET_NAME = "report";
	private static final String BROWSER_IE = "MSIE";
	private static final int REFRESH_MAX = 10;
	private static final int REFRESH_INCREMENT = 2;

	private final String CLASS_NAME = "com.ibm.itim.webclient.adhocReport.AdhocPingServlet";

	/**
	 * Polled repeatedly by the reloading screen. With no session nothing is written, so the client
	 * gets an empty response.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		Locale locale = null;
		HttpSession thisSession = req.getSession(false);
		Integer currentRefreshRate = null;
		AdhocPrepareReport prepareReport = null;
		Boolean reportGenerationComplete = null;

		if (thisSession != null) {
			prepareReport = (AdhocPrepareReport) thisSession.getAttribute(AdhocPrepareReport.PREPARE_REPORT);
			// current_refresh_rate and reportGenerationComplete must be set whenever
			// AdhocPrepareReport is. The branches below unbox them and would throw
			// NullPointerException if either were missing.
			currentRefreshRate = (Integer) thisSession.getAttribute("current_refresh_rate");
			reportGenerationComplete = (Boolean) thisSession.getAttribute("reportGenerationComplete");
			locale = getLocale(req);
			// prepareReport == null means come to report servlet directly without getting to reload screen
			// redirect it to select report page.
			if (prepareReport == null) {
				RequestDispatcher rd = req.getRequestDispatcher("/adhoc_report_screen_servlet");
				rd.forward(req, res);
			} else if (!reportGenerationComplete && !prepareReport.isAlive()) {
				// if report generation completed, mark it and exit reload screen
				thisSession.setAttribute("reportGenerationComplete", new Boolean(true));

				// The reload and complete screens both point back at this servlet, so the next
				// poll lands here again.
				String url = AdhocReportUtility.getModifiedURL(req, "/" + SERVLET_NAME);
				String xml = AdhocReportUtility.getReportCompleteXML(url, locale);
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "service",
						"Report Generation Complete XML = " + xml);
				AdhocReportUtility.toHTML(req, res, xml, this);

			} else if (reportGenerationComplete) {
				// get the format of report to be downloaded
				String format = prepareReport.getFormat();
				// Get the generated report as a byte[]
				byte[] content = prepareReport.getReport();
				// Get the exception occurred during generation
				Throwable exception = prepareReport.getException();
				// A null report with no exception means the format was neither pdf nor csv, since
				// getReport returns null in that case.
				if (exception != null || content == null) {
					// remove attributes from the session
					thisSession.removeAttribute(AdhocPrepareReport.PREPARE_REPORT);
					// All four attributes are cleared, so a later poll without a new prepareReport
					// goes back to the select report page.
					thisSession.removeAttribute("current_refresh_rate");
					thisSession.removeAttribute("reportGenerationComplete");
					thisSession.removeAttribute("queryString");

					String errMsg =  "";
					// Only ITIMException messages are shown to the user. Any other failure gets
					// just the generic error text.
					if(exception instanceof ITIMException) {
						errMsg = " : " + exception.getMessage();
					}
					String xml = AdhocReportUtility.getErrorMsgXML(errMsg, locale);
					AdhocReportUtility.toHTML(req, res, xml, this);
					return;
				}

				// Set the appropriate HTTP Header for the report file
				if (format.equals("pdf")) {
					res.setHeader("Content-type", "application/pdf");
					res.setHeader("Content-Disposition", "inline; filename=Report.pdf");
					// caching is only disabled for browsers other than IE
					String userAgent = req.getHeader("User-Agent");
					// A missing User-Agent is treated as a browser other than IE, so caching is
					// disabled.
					if (userAgent == null || userAgent.indexOf(BROWSER_IE) == -1) {
						res.setHeader("Cache-Control", "no-store");
						res.setDateHeader("Expires", 0);
					}
				} else if (format.equals("csv")) {
					res.setHeader("Content-type", "text/plain");
					res.setHeader("Content-Disposition", "attachment; filename=Report.csv");
				}

				// Write the report to the output stream
				res.setContentLength(content.length);
				res.getOutputStream().write(content);
				res.getOutputStream().flush();
				// remove attributes from the session
				thisSession.removeAttribute(AdhocPrepareReport.PREPARE_REPORT);
				thisSession.removeAttribute("current_refresh_rate");
				thisSession.removeAttribute("reportGenerationComplete");
				thisSession.removeAttribute("queryString");

			} else {
				// If reportGenerationComplete not complete, generate reload screen XML and display
				// If the refresh time is less than the maximum, increment it and assign the new value
				// to current refersh rate session variable
				String url = AdhocReportUtility.getModifiedURL(req, "/" + SERVLET_NAME);
				// The rate grows by REFRESH_INCREMENT until it reaches REFRESH_MAX. For example,
				// starting at 2 it goes 4, 6, 8, 10 and then stays at 10. An odd start such as 9
				// stops at 11.
				int currentRefreshRateTemp = currentRefreshRate.intValue();
				if(currentRefreshRateTemp < REFRESH_MAX) {
					currentRefreshRateTemp += REFRESH_INCREMENT;
					currentRefreshRate = new Integer(currentRefreshRateTemp);
					thisSession.setAttribute("current_refresh_rate", currentRefreshRate);
				}
				String xml = AdhocReportUtility.getSelfReloadingXML(currentRefreshRateTemp, url, locale);
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "service",
						"XML = " + xml);
				AdhocReportUtility.toHTML(req, res, xml, this);
			}
		}
	}
}
