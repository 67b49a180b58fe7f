/*
 * Builds AdhocReportHook instances from either a signed token or a JDBC connection. Each factory
 * catches any Throwable from the constructor, logs it to the trace log and the system log, and
 * returns null. Callers therefore check for null rather than catching exceptions.
 */
package com.ibm.itim.adhocreport;

import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.sql.Connection;

/**
 * Provides the AdhocReportHook extension, or null if it is not defined.
 */
public class AdhocReportHelper 
{
	private static String CLASS_NAME = "com.ibm.itim.adhocReport.AdhocReportHelper";
	private static PDLogger traceLogger =  JLogUtil.getTraceLogger(AdhocReportHelper.class);
	
	public static AdhocReportHook getAdhocReportHook(AuthenticationObject signedToken)
	{
		try
		{
			AdhocReportHook adhocReportHook = new AdhocReportHook(signedToken);
			return adhocReportHook;
		}
		catch(Throwable t)
		{
			// These locals shadow the static fields, using the same class name and a logger looked
			// up by that name string.
			String CLASS_NAME = "com.ibm.itim.adhocReport.AdhocReportHelper";
			PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,"getAdhocReportHook",t,"Adhoc Report Hook Not Found");
			SystemLog.getInstance().logError(CLASS_NAME, "getAdhocReportHook", "com.ibm.itim.adhocreport.ADHOC_REPORT_HOOK_NOT_FOUND");
		}
		// Reached only after a failure has been logged.
		return null;
	}
		
	public static AdhocReportHook getAdhocReportHook(Connection conn)
	{
		try
		{
			AdhocReportHook adhocReportHook = new AdhocReportHook(conn);
			return adhocReportHook;
		}
		catch(Throwable t)
		{
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,"getAdhocReportHook",t,"Adhoc Report Hook Not Found");
			SystemLog.getInstance().logError(CLASS_NAME, "getAdhocReportHook", "com.ibm.itim.adhocreport.ADHOC_REPORT_HOOK_NOT_FOUND");
		}
		// Same contract as the token variant: null means construction failed and was logged.
		return null;
	}
}
