/*
 * Servlet for the enforced challenge-response flow. It picks one of three screens from session
 * state and request parameters, marks it as enforced, and renders its XML with toHtml. The checks
 * run in order: no session forwards to /logon with a timeout message. Next, a session that is not
 * in user-definition mode and whose "challengeMode" is "0" goes straight to the response screen
 * with every question for its locale. Next, an action=challengepicklist request shows the pick
 * list or definition screen. Finally, a pick-list submission is checked for its count before the
 * response screen is shown.
 */
package com.ibm.itim.webclient.challengeresponse;

import com.ibm.itim.apps.identity.ChallengesAndResponses;
import com.ibm.itim.dataservices.model.domain.Challenge;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class EnforceChallengeResponseServlet extends BaseServlet implements
		ChallengeResponseConstants {
	/**
	 * Message key shown when the pick list is opened without cancel.
	 */
	private static final String ENFORCE_CHALLENGE_RESPONSE_MESSAGE = "com.ibm.itim.webclient.challengeresponse.EnforceChallengeResponseServlet.ENFORCE_CHALLENGE_RESPONSE_MESSAGE";

	/**
	 * Services HTTP requests and decides whether to display the password
	 * challenge response screen, the challenge definition screen or the
	 * challenge pick list screen
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		// Content type is set before any forward or output.
		setUTF8ContentType(res);
		HttpSession session = req.getSession(false);

		Locale locale = getLocale(req);
		I18NMessage i18NMessage = new I18NMessage(locale,
				"tmsMessages");

		// With no session, the user is forwarded to logon with a localized timeout message, and no
		// screen is built.
		if (session == null) {
			// re-logon
			String message = i18NMessage
					.getMessage("main.jsp.sessionTimeout");
			req.setAttribute("message", message);
			getServletContext().getRequestDispatcher("/logon").forward(req,
					res);
			return;
		}

		// read the request parameters and the stored session state
		String messageId = req.getParameter("messageId");
		String action = req.getParameter("action");
		String challengeMode = (String) session.getAttribute("challengeMode");

		Boolean userMode = (Boolean) session
				.getAttribute("userDefintionMode");
		boolean isUserMode = false;
		if (userMode != null)
			isUserMode = userMode.booleanValue();

		// challengeMode is cast and dereferenced without a null check, so any session that reaches
		// here must hold it.
		if (!isUserMode && challengeMode.equals("0")) {
			Collection challengeLocale = (Collection) session
					.getAttribute("challenges");
			Collection adminChallenges = new Vector(1);
			// Same locale filter as the pick-list screen: a null-locale question always applies,
			// otherwise the locale must be equal.
			Iterator clIte = challengeLocale.iterator();
			while (clIte.hasNext()) {
				Challenge challengeObject = (Challenge) clIte.next();
				String adminChallenge = challengeObject.getQuestion();
				Locale adminChallengeLocale = challengeObject.getLocale();
				if (adminChallengeLocale == null
						|| adminChallengeLocale.equals(locale)) {
					adminChallenges.add(adminChallenge);
				}
			}

			ChallengesAndResponses challengesAndResponses = (ChallengesAndResponses) session
					.getAttribute("challengeAndResponse");

			Collection userDefinedChallenges = new Vector(
					challengesAndResponses.getChallenges());
			Iterator iteU = userDefinedChallenges.iterator();
			while (iteU.hasNext()) {
				// Stored answers are compared with untrimmed question text; any answer not for
				// this locale is removed.
				String challenge = (String) iteU.next();
				if (!adminChallenges.contains(challenge)) {
					// if no longer applicable to user's locale remove
					challengesAndResponses.removeChallengeResponse(challenge);
				}
			}

			// Here every applicable question becomes a chosen one, with no pick step; it is keyed
			// and valued by trimmed text in a HashMap, which does not keep order.
			Map userChallenges = new HashMap();

			Iterator iteA  = adminChallenges.iterator();
			while (iteA.hasNext()) {
				String challenge = ((String) iteA.next()).trim();
				userChallenges.put(challenge, challenge);
			}

        	SessionBinder.setAttribute(session, "userChallenges",
                    userChallenges);
			SessionBinder.setAttribute(session, "challengeAndResponse",
					challengesAndResponses);
		    // This path returns before "isCancelRequired" is set, so that attribute is only set on
		    // the final path.
		    displayChallengeResponseScreen(req, res, messageId, null);
		    return;
		}

		// if the challenge pick list screen is requested or the request is
		// to cancel the pick list
		if (action != null && action.equals("challengepicklist")) {
			// A normal open shows the enforce message; a Reset (cancel) clears it with an empty
			// id.
			if (req.getParameter("cancel") == null) {
				messageId = ENFORCE_CHALLENGE_RESPONSE_MESSAGE;
			} else {
				messageId = "";
			}

			userMode = (Boolean) session
					.getAttribute("userDefintionMode");
			if (userMode != null)
				isUserMode = userMode.booleanValue();

			// User-definition mode shows the definition screen; otherwise the admin pick list.
			if (isUserMode) {
				displayChallengeDefinitionScreen(req, res, messageId, null);
			} else {
				displayChallengePickListScreen(req, res, messageId, null);
			}
			return;
		}

		// if the request has come from the challenges and responses pick list
		// then these names need to be stored in the session
		String fromPickList = req.getParameter("fromPickList");
		// Only posts carrying the pick list's hidden fromPickList=y are checked; other requests
		// skip straight to the response screen.
		if (fromPickList != null && fromPickList.equals("y")) {
			String[] selectedList = req
					.getParameterValues("multiple.data.move");
			Map userChallenges = new HashMap();

			// store the user-picked list of challenges
			if (selectedList != null) {
				for (int i = 0; i < selectedList.length; i++) {
					String challenge = (selectedList[i]).trim();
					userChallenges.put(challenge, challenge);
				}
	        	SessionBinder.setAttribute(session, "userChallenges",
	                    userChallenges);
			}

			int numUserMustAnswer = ((Integer) session
					.getAttribute("numUserMustAnswer")).intValue();
			// since the admin has specified a pick list size, the user
			// should select just that many challenges no more no less
			if (selectedList == null || selectedList.length != numUserMustAnswer) {
				// Uses the mode read at the top of the method.
				if (isUserMode) {
					messageId = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseServlet.ADD_REQUIRED_CHALLENGES";
					displayChallengeDefinitionScreen(req, res,
							messageId, null);
				} else {
					messageId = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseServlet.SELECT_REQUIRED_CHALLENGES";
					displayChallengePickListScreen(req, res, messageId, null);
				}
				return;
			}
		}

        
        // Set only on this final path, before the response screen is built.
        req.setAttribute("isCancelRequired", "y");

		// for all other cases display the challenge response screen
		displayChallengeResponseScreen(req, res, messageId, null);
	}

	/**
	 * All three display methods follow the same steps: set the UI context to "external", build the
	 * screen, set the enforce flag before getXML, and render with toHtml.
	 */
	private void displayChallengePickListScreen(HttpServletRequest req,
			HttpServletResponse res, String messageId, Object[] tokenValues)
			throws ServletException {

		UIContext.setUIContext(req, "external");

		Locale locale = getLocale(req);
        
        ChallengesPickListScreen cPickListScreen = new ChallengesPickListScreen(
        		getServletConfig().getServletContext(), req, res,
                messageId, tokenValues,locale);
        cPickListScreen.setIsEnforceChallengeResponse(true);
        String xmlfile = cPickListScreen.getXML();

		toHtml(xmlfile, req, res);
	}

	private void displayChallengeDefinitionScreen(HttpServletRequest req,
			HttpServletResponse res, String messageId, Object[] tokenValues)
			throws ServletException {

		UIContext.setUIContext(req, "external");
        Locale locale = getLocale(req);
        
        ChallengesDefinitionScreen cDefinitionScreen = new ChallengesDefinitionScreen(
        		getServletConfig().getServletContext(), req, res,
                messageId, tokenValues, locale);
        // The flag must be set before getXML is called.
        cDefinitionScreen.setIsEnforceChallengeResponse(true);
        String xmlfile = cDefinitionScreen.getXML();

		toHtml(xmlfile, req, res);
	}

	private void displayChallengeResponseScreen(HttpServletRequest req,
			HttpServletResponse res, String messageId, Object[] tokenValues)
			throws ServletException {

		UIContext.setUIContext(req, "external");
		Locale locale = getLocale(req);

        ChallengeResponseScreen cRespScreen = new ChallengeResponseScreen(
        		getServletConfig().getServletContext(), req, res,
                messageId, tokenValues, locale);
        // The enforce flag also applies on the admin-mode path, not only after a pick-list
        // submission.
        cRespScreen.setIsEnforceChallengeResponse(true);
        String xmlfile = cRespScreen.getXML();

		toHtml(xmlfile, req, res);
	}
}
