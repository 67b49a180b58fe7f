/*
 * Servlet for the schedule step of adding a person. Each request marks the screen sequence ready
 * to submit, reads the submitted form values, and asks an EntityManager bean for the profile named
 * by the session's "object_profile" to learn which attribute holds the entry's name. That
 * attribute's submitted value is exposed to the page as "name_to_display". A ScheduleScreen is
 * then rendered and the form values are kept in the session for the submit that follows.
 */
package com.ibm.itim.webclient.organization.person;

import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.domain.EntityManager;
import com.ibm.itim.apps.ejb.domain.EntityManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.DisplayConstants;
import com.ibm.itim.webclient.util.FormData;
import com.ibm.itim.webclient.util.ScheduleScreen;
import com.ibm.itim.webclient.util.ScreenSequence;
import com.ibm.itim.webclient.util.SessionBinder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PersonAddScheduleServlet extends BaseServlet implements
		DisplayConstants {

	private static final String PATH_FINAL = "scheduleAddPerson"; //$NON-NLS-1$

	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		final String methodName = "service";

		HttpSession session = req.getSession(false);
		// getSession(false) returns null when the session timed out; the user is sent back to
		// logon with a timeout message.
		if (session == null) {
			forwardToLogonWhenSessionTimedOut(req, res);
			return;
		}
		session.setAttribute("toList", "toList");
		ScreenSequence screens = ScreenSequence.getScreenSequence(req);
		// Marks the sequence as having reached its last step, so the collected data can be
		// submitted.
		screens.setReadyToSubmit(true);
		Map formData = FormData.getAttributeValuesFromRequest(req);

		// Its toString() is passed below as the profile name.
		Object objectProfile = session.getAttribute("object_profile");
		UserAuthInfo userAuthInfo = getUserAuthInfo(req);
		DistinguishedName callerDN = new DistinguishedName(userAuthInfo
				.getUserDN());
		String attributeName = null;
		EntityManager entityManager = null;

		try {
			Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject aso = AuthenticationObjectExtractor.getAuthenticationObject(subject);

			// The home interface Class is resolved on first use and cached in
			// entityManagerHomeClass.
			EntityManagerHome entityManagerHome = (EntityManagerHome) EJBFactory
					.getHome(
							"enroleejb.EntityManagerHome",
							(entityManagerHomeClass == null) ? (entityManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.domain.EntityManagerHome"))
									: entityManagerHomeClass);

			entityManager = entityManagerHome.create();

			ObjectProfile profile = entityManager.getDetails(aso, objectProfile
					.toString());

			// The profile's name attribute is the key used below to pick the submitted name out of
			// the form data.
			attributeName = profile.getNameAttribute();

		} catch (Exception e) {
			// Any failure is traced, logged and rethrown as a ServletException, so no page is
			// rendered.
			traceException(methodName, e, null);
			// log exception
			StandardExceptionParameters.logException(this, methodName, e);
			throw new ServletException(e.getMessage());
		} finally {
			try {
				// Null when the home lookup or create() failed, in which case there is no bean to
				// release.
				if (entityManager != null)
					entityManager.remove();
			} catch (Exception e) {
			}
		}

		AttributeValue av = (AttributeValue) formData.get(attributeName);
		String nameMap = "";
		if (av != null)
			nameMap = av.getValueString();
		// Only a non-empty submitted name is shown; a missing or empty value leaves
		// "name_to_display" unset.
		if (nameMap != null && nameMap.equals("") == false) {
			req.setAttribute("name_to_display", nameMap);
		}

		String xml = createScreen(req);

		// Form values are stored after the screen is built, for the step that submits the new
		// person.
		SessionBinder.setAttribute(session, "formData",
				formData);
		toHtml(xml, req, res);

	}

	/*
	 * Create the schedule screen.
	 */

	private String createScreen(HttpServletRequest req) {
		I18NMessage i18n = getLabelsBundle(req);
		// The screen title is the PATH_FINAL entry of the labels bundle, localized for this
		// request.
		String pathFinal = i18n.getMessage(PATH_FINAL);
		String requesterID = getUserID(req);
		ScheduleScreen screen = new ScheduleScreen(getServletConfig()
				.getServletContext(), req, pathFinal,
				"submit_add_person0", requesterID, "",
				new HashMap(), "ORG_PEOPLE_ADD_PERSONALINFO_SCHEDULE");
		String scheduleScreen = screen.getScreen();
		return scheduleScreen;
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so it can
	 * be used inside the lookup expression.
	 */
	static Class loadClass(String cls) {
		try {
			return Class.forName(cls);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class entityManagerHomeClass;
}
