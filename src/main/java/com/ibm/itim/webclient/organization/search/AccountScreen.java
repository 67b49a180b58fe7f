package com.ibm.itim.webclient.organization.search;

import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.webclient.util.BaseServlet;

import java.util.Collection;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Search result screen for accounts; it renders nothing itself and hands the whole response to the
 * account list servlet.
 */
class AccountScreen implements SearchResultScreen {

	private I18NMessage labels;

	private I18NMessage messages;

	private String lang;

	private static final boolean FORWARD = true;

	/**
	 * Package constructor.
	 */
	/* package */AccountScreen() {
	}

	/**
	 * @param lang
	 * @param labels
	 * @param messages
	 */
	public AccountScreen(final String lang, final I18NMessage labels,
			final I18NMessage messages) {
		this.labels = labels;
		this.messages = messages;
		this.lang = lang;
	}

	/**
	 * @see com.ibm.itim.webclient.organization.search.SearchResultScreen#getForwardToServlet()
	 * 
	 */
	public boolean getForwardToServlet() {
		// Always true, so callers take the redirectToServlet path rather than using createScreen
		// output.
		return FORWARD;
	}

	/**
	 * @see com.ibm.itim.webclient.organization.search.SearchResultScreen#redirectToServlet(javax.servlet.http.HttpServletRequest,
	 * javax.servlet.http.HttpServletResponse, java.util.Collection)
	 * 
	 */
	public void redirectToServlet(final HttpServletRequest req,
			final HttpServletResponse res, final Collection results) {
		BaseServlet.setUTF8ContentType(res);
		// Marks the request so the included account list servlet can tell it was reached from
		// search results.
		req.setAttribute("redirectedFromAccountScreen", "yes");
		RequestDispatcher dispatcher = req.getRequestDispatcher("/account_list");

		try {
			// include, not forward, so control returns here; any IOException or ServletException
			// is swallowed.
			dispatcher.include(req, res);
		} catch (Exception e) {
			// The included servlet writes the response; failures are
			// ignored here
		}
	}

	/**
	 * @see com.ibm.itim.webclient.organization.search.SearchResultScreen#createScreen(javax.servlet.ServletContext,
	 * javax.servlet.http.HttpServletRequest, java.util.Collection)
	 * 
	 */
	public String createScreen(final ServletContext servletContext,
			final HttpServletRequest req, final Collection searchCollection) {
		// The account screen is rendered entirely by the servlet that
		// redirectToServlet includes, so there is nothing to write here.
		return "";
	}



}
