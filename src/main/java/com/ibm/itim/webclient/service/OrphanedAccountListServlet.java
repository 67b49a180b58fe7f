/*
 * Handles each orphaned-account list request: it saves the checkbox selections posted for the
 * current page, builds an OrphanedAccountListScreen and renders its XML through toHtml. An
 * authorization failure forwards to the service submenu with the localized authorization message.
 * Any other exception is logged and forwarded there with its own message.
 */
package com.ibm.itim.webclient.service;

import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.util.MultiSelectUtility;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class OrphanedAccountListServlet extends ListRenderingServlet {

	private static final String SESSION_TIME_OUT = "main.jsp.sessionTimeout";
	public static final String ORPHAN_ERROR_MESSAGE = "orphanErrorMessage";
	public static final String SELECTED_ACCOUNT_DNS = "selectedAccountsDN";
	public static final String SELECTED_ACCOUNT_INFO = "selectedAccountsInfo";
	private static final String AUTH_ERROR_KEY = "com.ibm.itim.webclient.recon.AUTHORIZATION_FAILED";
	private static final String SERVICE_TYPE = "service_type";

	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		setUTF8ContentType(res);

		HttpSession session = req.getSession(false);
		session.getId();
		if (session == null) {
			throw new NullPointerException();
		}

		// Optional message parameter; a missing one arrives as null, which the screen turns into
		// an empty string.
		String errorMessage = req.getParameter(ORPHAN_ERROR_MESSAGE);

		// Selections are saved before the screen is built because the screen reads them back to
		// pre-check each row's checkbox.
		MultiSelectUtility.addCurrentPageSelection(req, "delete");

		try {
			// Sets orphan_control_servlet as the abort URL for this request.
			setAbortURL(req, "orphan_control_servlet");
			OrphanedAccountListScreen list = new OrphanedAccountListScreen(
					getServletConfig().getServletContext(), req,
					getUserAuthInfo(req), errorMessage);
			toHtml(list.getListXML(), req, res);
		} catch (EnroleAuthorizationException e) {
			String errorMsg = EnroleAuthorizationException
					.getAuthorizationErrorMessage(getLocale(req));
			redirectError(errorMsg, req, res);
		} catch (Exception e) {
			SystemLog.getInstance().logError(this, e.getMessage(), e);
			redirectError(e.getMessage(), req, res);
		}
	}

	private void forwardPage(HttpServletRequest req, HttpServletResponse res,
			String page) throws ServletException {
		try {
			getServletContext().getRequestDispatcher("/" + page).include(req,
					res);
		} catch (Exception e) {
			SystemLog.getInstance().logFatal(this, e.getMessage(), e);
			throw new ServletException(e.getMessage());
		}
	}

	/**
	 * Puts the message in the request and forwards to the service submenu.
	 */
	private void redirectError(String errorMsg, HttpServletRequest req,
			HttpServletResponse res) throws IOException, ServletException {
		req.setAttribute("message", errorMsg);
		RequestDispatcher dispatcher = getServletContext()
				.getRequestDispatcher("/service_submenu");
		dispatcher.forward(req, res);
	}
}
