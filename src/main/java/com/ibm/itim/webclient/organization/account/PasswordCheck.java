/*
 * Asks the service named by a DN whether its accounts need a password, building a ServiceMO from
 * the session's "subject" and the shared platform context. A RemoteException from that lookup is
 * traced at DEBUG_MIN under this class's logger name. It is then rethrown as an
 * ApplicationException that carries only its message.
 */
package com.ibm.itim.webclient.organization.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.provisioning.ServiceMO;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Checks whether a service requires a password for its accounts.
 */
public class PasswordCheck {
	
	/**
	 * Used both to fetch the trace logger and as the class label in each trace entry.
	 */
	private static final String CLASSNAME = "com.ibm.itim.webclient.organization.account.PasswordCheck"; //$NON-NLS-1$

	/**
	 * The private constructor blocks instances, since the class offers only static methods.
	 */
	private PasswordCheck() {
	}

	public static boolean hasPasswordAttribute(HttpServletRequest req,
			String serviceDN) throws ApplicationException {
		final String methodName = "hasPasswordAttribute"; //$NON-NLS-1$

		try {
			HttpSession session = req.getSession(false);
			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject) session.getAttribute("subject");
			
			// create new service object from service DN
			ServiceMO serviceMO = new ServiceMO(platform, subject, new DistinguishedName(serviceDN));
			return serviceMO.isPasswordRequired();
			
		} catch (RemoteException e) {
			traceException(methodName, e, "Unable to determine if password exists due to remote exception"); //$NON-NLS-1$
			// The original exception and its stack reach only the trace log, and callers see just
			// its message.
			throw new ApplicationException(e.getMessage());
		}
	}

	private static void traceException(final String methodName, final Exception e, String additionalInfo) {
		final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASSNAME);
		// A null additionalInfo is logged as an empty string.
		traceLogger.exception(Level.DEBUG_MIN, CLASSNAME, methodName, e, additionalInfo==null?"":additionalInfo);
	}

	private static void traceText(final String methodName, final String debugText) {
		final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASSNAME);
		// Checking isLoggable first skips the text call when DEBUG_MAX tracing is off.
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.text(Level.DEBUG_MAX, CLASSNAME, methodName, debugText);
	}

}
