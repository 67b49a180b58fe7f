/*
 * Creates a person from a submitted add form. The person's profile name and form data come from
 * the session, and the target container comes from the navigation state, falling back to the
 * selected organization. Under a lock on the screen sequence, the ready-to-submit flag is checked,
 * the person is built and created with the collected effective date, and the flag is cleared, so a
 * repeated post is only traced. The people list is then included, with paging attributes set and
 * the checkedPeople selection removed. Exceptions other than authorization and schema errors skip
 * the list and show a localized error instead.
 */
package com.ibm.itim.webclient.organization.person;

import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.identity.OrganizationalContainerMO;
import com.ibm.itim.apps.identity.PersonManager;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.DateCollector;
import com.ibm.itim.webclient.util.DisplayConstants;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.ScreenSequence;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet responds to a postback from the person page. It adds the person
 * to the ITIM directory
 */
public class SubmitPersonAddServlet extends BaseServlet implements
		DisplayConstants {

	/**
	 * Used as the message of the ServletException thrown when the session holds no person profile.
	 */
	private static final String NO_SELECTED_PROFILE = "com.ibm.itim.webclient.organization.SubmitPersonAddServlet.NO_SELECTED_PROFILE";
	private static final String NO_TARGET_DN = "com.ibm.itim.webclient.organization.SubmitPersonAddServlet.NO_TARGET_DN";

	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		String methodName = "service";
		setUTF8ContentType(res);
		// Kept for the user ID in the trace written when a post arrives while the flag is not set.
		UserAuthInfo info = getUserAuthInfo(req);
		PersonManager personManager = null;
		try {
			// If no session exists, the dereference below throws, and the outer catch reports it
			// as an error.
			HttpSession session = req.getSession(false);

			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject) session
					.getAttribute("subject");
			String selectedPersonProfile = (String) session
					.getAttribute("object_profile");

			String target_dn = NavigationHelper
					.getSelectedContainer(req);
			String org_dn = NavigationHelper
					.getSelectedOrganization(req);

			// fall back to the organization when no container is selected
			if (target_dn == null || target_dn.trim().length() == 0)
				target_dn = org_dn;

			OrganizationalContainerMO containerMO;

			// The container object is built before the duplicate check, so it is built on every
			// post, repeated ones included.
			DistinguishedName containerDName = new DistinguishedName(target_dn);
			containerMO = new OrganizationalContainerMO(platform, subject,
					containerDName);

			// check for duplicate clicks
			ScreenSequence screenSequence = ScreenSequence.getScreenSequence(
					req);
			// Holding the lock makes reading the ready flag and clearing it a single step for
			// requests that obtain the same sequence object. Two quick posts then cannot both
			// create the person.
			synchronized (screenSequence) { // only one submission check routine
											// can be work on it.
				if (screenSequence.isReadyToSubmit() == true) { // if this submit
																// is the first
																// time submit
					// get data from session
					if (selectedPersonProfile == null) {
						// Thrown before the flag is cleared, so the flag stays set and the outer
						// catch shows the error without including the list.
						throw new ServletException(NO_SELECTED_PROFILE);
					}

					Map data = (Map) session
							.getAttribute("formData");
					AttributeValues attrs = new AttributeValues(data);
					Person person = new Person(selectedPersonProfile, attrs);

					session.setAttribute("toList",
							"toList");

					DateCollector dateCollector = new DateCollector(req,
							"effectiveDate");
					Date effectiveDate = dateCollector.getServerDate(req);
					// Authorization and schema failures are caught here, so the flag is still
					// cleared and the list is shown with the message ID. Any other failure from
					// createPerson goes to the outer catch and skips both steps.
					try {
						PersonManager mgr = new PersonManager(platform, subject);
						mgr.createPerson(containerMO, person, effectiveDate);
					}catch(AuthorizationException e) {
						traceException(methodName, e, "User does not have authorization to add. ");
						req.setAttribute("message",e.getMessageId() );
					}catch(SchemaViolationException e) {
						traceException(methodName, e, "Schema violation ");
						req.setAttribute("message",e.getMessageId() );
					}

					// Cleared after success and after the two handled failures alike.
					screenSequence.setReadyToSubmit(false);
				} else { // no, this is submit before
					traceText(methodName,
							"[SubmitPersonAddServlet.service] " + info.getUserID() + " attempt to submit but not ready"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			req.setAttribute("pageNo", "1" );
			req.setAttribute("get_people_page_1_cache", "true");
			// Clears the multi-page person selection so the refreshed list starts with nothing
			// checked.
			MultiSelectUtility.removeFromSession(req,
					"checkedPeople");
			forwardToPeopleList(req, res, org_dn, target_dn);

		} catch (Exception e) {
			traceException(methodName, e, null);
			StandardExceptionParameters.logException(this, methodName, e);

			String localizedMessage = (new StandardExceptionParameters(e))
					.getMessage();
			displayErrorMessage(req, localizedMessage);
		}
	}

	private void forwardToPeopleList(HttpServletRequest req,
			HttpServletResponse res, String org_dn, String target_dn)
			throws ServletException, IOException {
		String methodName = "forwardToPeopleList";
		HttpSession thisSession = req.getSession(false);
		thisSession.setAttribute("toList", "toList");
		try {
			UIContext.getUIContext(req);
				 String url = "/people_list";
			 RequestDispatcher dispatcher=
			 getServletContext().getRequestDispatcher(url);
			 // Uses include rather than forward, so output this servlet has already written stays
			 // in the response. Errors are only traced and logged.
			 dispatcher.include(req, res);
		} catch (Exception e) {
			traceException(methodName, e, null);
			StandardExceptionParameters.logException(this, methodName, e);
		}
	}
}
