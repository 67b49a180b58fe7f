/*
 * Builds the XML page that lists the people who could take over the first work item stored in the
 * session, with one radio button per person, so the user can pick a delegate. service checks for a
 * live session and calls createDelegateListScreen, which writes the page head, list header,
 * buttons and hidden fields, then one row per person. The rows come from getPotentialOwners, which
 * runs the workflow lookup on the first visit and keeps the results in a session-bound
 * SearchResultsMO so that later page requests only read a stored page. getParentNames fetches the
 * organizational unit names for the people on the current page in one remote call. When there is
 * nobody to list, or an ApplicationException occurs, service forwards to the caller's cancel_url,
 * but only after isForwardTarget accepts it.
 */
package com.ibm.itim.webclient.request;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.PersonManager;
import com.ibm.itim.apps.ejb.organization.PersonManagerHome;
import com.ibm.itim.apps.identity.PersonMO;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.apps.workflow.WorkflowAssignmentMO;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Locate Users that can be potential owners of a given work item and display them for selection
 * by the user
 * 
 */
public class RequestDelegateListServlet extends ListRenderingServlet {
	// Constants
	private static final String ACTIVE = "active", INACTIVE = "inactive";

	/**
	 * Value of the name attribute on the root page tag.
	 */
	private static final String PAGE_NAME = "Delegate List";

	/**
	 * Keys into the Labels bundle, except DELEGATE, which is passed as the last argument of the
	 * forward button's delegateTo script call.
	 */
	private static final String SELECT_PATH = "selectPath", FORWARD_PATH = "forwardPath",
			FORWARD_WORKITEM_CUE = "forwardWorkItemsCue", DELEGATE = "delegate";

	/**
	 * Labels keys for the column headers.
	 */
	private static final String NAME = "name", STATUS = "status", ORG_UNIT = "orgunit";

	/**
	 * Name of the hidden field that carries the "select a person" message for the radio buttons.
	 */
	private static final String RADIO_MESSAGE = "radio_message";

	/**
	 * Message ids from tmsMessages; NO_DELEGATE_LIST is logged and passed on as messageId when the
	 * list is empty, and SELECT_PERSON fills the RADIO_MESSAGE field.
	 */
	private static final String SELECT_PERSON = "com.ibm.itim.webclient.request.RequestDelegateListServlet.SELECT_PERSON",
			NO_DELEGATE_LIST = "com.ibm.itim.webclient.request.RequestDelegateListServlet.NO_DELEGATE_LIST";

	/**
	 * Prefix and suffix that wrap the arguments of the forward button's delegateTo call in
	 * createDelegateListScreen.
	 */
	private static final String JS_PREFIX = "javascript:delegateTo(document.forms['body'],", JS_POSTFIX = "');";

	/**
	 * Name of the radio group; each radio's value is a person DN, so the submitted delegateto
	 * parameter holds the chosen person's DN.
	 */
	public static final String DELEGATE_TO = "delegateto";

	private static final String CLASS_NAME = RequestDelegateListServlet.class.getName();

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(RequestDelegateListServlet.class);

	private static final SystemLog messageLogger = SystemLog.getInstance();

	/**
	 * Generates and returns a list of potential owners for this work item
	 * 
	 */
	@Override
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// Content type is set before any branch, so it is in place whether the page is rendered or
		// the request is forwarded.
		setUTF8ContentType(res);
		// getSession(false) never creates a session, so null means there is none, and the user is
		// sent to /logon with a timeout message.
		HttpSession session = req.getSession(false);
		Locale locale = getLocale(req);
		I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
		String content = null;

		if (session == null) {
			String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
			req.setAttribute("message", message);
			getServletContext().getRequestDispatcher("/logon").forward(req, res);
			return;
		}

		try {
			// createDelegateListScreen returns an empty string exactly when there are no potential
			// owners on the requested page.
			content = createDelegateListScreen(req);

			// Empty list: log it, set messageId, and forward to cancel_url; if the target fails
			// isForwardTarget, answer 400 instead.
			if (content.length() == 0) {
				messageLogger.logInformation(CLASS_NAME, "service", NO_DELEGATE_LIST);
				String target = req.getParameter("cancel_url");
				req.setAttribute("messageId", NO_DELEGATE_LIST);
				if (!isForwardTarget(target)) {
					res.sendError(HttpServletResponse.SC_BAD_REQUEST);
					return;
				}
				// cancel_url is taken as a context-relative path without its leading slash, so one
				// is added here.
				getServletContext().getRequestDispatcher("/" + target).forward(req, res);
				return;
			}

			toHtml(content, req, res);
		} catch (ApplicationException e) {
			// Error path matches the empty-list path but also passes the exception's tokens as a
			// request attribute for the target page.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e);
			messageLogger.logError(CLASS_NAME, "service", e.getMessageId(), e.getTokens());
			String target = req.getParameter("cancel_url");
			req.setAttribute("messageId", e.getMessageId());
			req.setAttribute("tokens", e.getTokens());
			if (!isForwardTarget(target)) {
				res.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			getServletContext().getRequestDispatcher("/" + target).forward(req, res);
		}
	}

	/**
	 * Accepts a cancel_url as a dispatch target only if its path part has no percent sign and no
	 * segment that is "..", WEB-INF or META-INF. The path part ends at the first ';' or '?',
	 * whichever comes first; for "a;b?c" the '?' is at 3 and the ';' at 1, so only "a" is checked.
	 * "request_list?x=1" is accepted, while "x/../WEB-INF/y" and null are rejected.
	 */
	private static boolean isForwardTarget(String target) {
		if (target == null) {
			return false;
		}
		int end = target.length();
		int query = target.indexOf('?');
		if (query >= 0) {
			end = query;
		}
		int param = target.indexOf(';');
		if (param >= 0 && param < end) {
			end = param;
		}
		// Backslashes become slashes so that a "..\" sequence is split and caught like "../".
		String pathPart = target.substring(0, end).replace('\\', '/');
		// Any '%' is rejected outright, so percent-encoded dots or slashes cannot hide a segment
		// from the check below.
		if (pathPart.indexOf('%') >= 0) {
			return false;
		}
		// Segments are trimmed and the META-INF and WEB-INF names are compared ignoring case, so "
		// .. " and "web-inf" are both refused.
		for (String segment : pathPart.split("/")) {
			String name = segment.trim();
			if ("..".equals(name) || "WEB-INF".equalsIgnoreCase(name) || "META-INF".equalsIgnoreCase(name)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes the whole page into one buffer in document order; each open() has a matching close()
	 * in reverse nesting order. The potential owners are fetched only after the header and hidden
	 * fields are written, so when there are none, the partial buffer is dropped and "" is
	 * returned.
	 */
	private String createDelegateListScreen(HttpServletRequest req) throws ApplicationException, ServletException {
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage customLabels = new I18NMessage(locale, "CustomLabels");
		I18NMessage errorMessages = new I18NMessage(locale, "tmsMessages");

		HttpSession session = req.getSession(false);

		StringBuffer sb = new StringBuffer("");
		// OPEN PAGE
		Tag page = new Tag("page");
		page.addAttribute("name", PAGE_NAME);
		sb.append(page.open());
		// OPEN HEAD
		Tag head = new Tag("head");
		sb.append(head.open());
		// pathInfo
		String pathstring = labels.getMessage("toDoList");
		// Breadcrumb built from the path base, the to-do list label and the forward label.
		String pathText = Path.getPath(labels, UIContext.getPathBase(req), pathstring, labels.getMessage(FORWARD_PATH));

		Tag pathInfo = new Tag("pathInfo");

		// Text direction comes from the Labels bundle so right-to-left languages render correctly.
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		sb.append(pathInfo.open());

		Tag path = new Tag("path", pathText);
		sb.append(path.toString());

		Tag pathFinal = new Tag("finalPath", labels.getMessage(SELECT_PATH));
		sb.append(pathFinal.toString());

		sb.append(pathInfo.close());
		sb.append(head.close());

		// OPEN BODY
		Tag body = new Tag("body");
		sb.append(body.open());
		// cue
		Tag cue = new Tag("cue");
		sb.append(cue.open());
		Tag text = new Tag("text", labels.getMessage(FORWARD_WORKITEM_CUE));
		sb.append(text.toString());
		sb.append(cue.close());

		// help
		sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "TODO_DELEGATE_LIST"));

		// OPEN LIST
		Tag list = new Tag("list");
		sb.append(list.open());

		// list header
		Tag listHeader = new Tag("listHeader");
		listHeader.addAttribute("noAbort", "true");
		sb.append(listHeader.open());
		String forwardWorkItemsAlt = labels.getMessage("forwardToDoItems");
		String forwardURL = JS_PREFIX + "'" + "request_lock_unlock_delegate" + "'," + "'" + DELEGATE
				+ "'" + JS_POSTFIX;

		// The forward button runs the delegateTo script on the body form instead of following a
		// URL.
		Button forwardButton = new Button(forwardURL, forwardWorkItemsAlt, "buttonforward");
		sb.append(forwardButton.toString());

		String cancelWorkItemsAlt = labels.getMessage("cancelAlt");
		// The raw cancel_url parameter is used both as the cancel button's target and, below, as a
		// hidden field, so the next request carries it back to service.
		String cancelURL = req.getParameter("cancel_url");
		Button cancelButton = new Button(cancelURL, cancelWorkItemsAlt, "buttoncancel", "post");
		sb.append(cancelButton.toString());

		// empty column header above the radio buttons
		Tag colHeader1 = new Tag("colHeader");
		// Header left empty for the radio-button column; the five headers line up with the action
		// cell and four data cells in each row.
		sb.append(colHeader1.toString());

		// current person list translations
		String nameLabel = labels.getMessage(NAME);
		Tag colHeader2 = new Tag("colHeader", nameLabel);
		// name_attribute matches the sort attribute that getPotentialOwners sets on the search.
		colHeader2.addAttribute("name", "name_attribute");
		sb.append(colHeader2.toString());

		String statusLabel = labels.getMessage(STATUS);
		Tag colHeader3 = new Tag("colHeader", statusLabel);
		colHeader3.addAttribute("name", Person.PERSON_ATTR_STATUS);
		sb.append(colHeader3.toString());

		String displayLabel = customLabels.getMessage("ercustomdisplay");
		Tag colHeader4 = new Tag("colHeader", displayLabel);
		colHeader4.addAttribute("name", "ercustomdisplay");
		sb.append(colHeader4.toString());

		String orgUnitLabel = labels.getMessage(ORG_UNIT);
		Tag colHeader5 = new Tag("colHeader", orgUnitLabel);
		sb.append(colHeader5.toString());

		sb.append(listHeader.close());

		// OPEN LIST BODY
		Tag listBody = new Tag("listBody");
		sb.append(listBody.open());

		// hidden from request list page, so that we can go back to that page
		// when done
		String fromRequestList = req.getParameter("fromRequestList");
		// Only the parameter's presence is checked; the hidden field echoes it back with an empty
		// value.
		if (fromRequestList != null) {
			Input fromRequestListField = new Input("hidden", "fromRequestList", "");
			sb.append(fromRequestListField.toString());
		}

		// add the alt message for radio button selection on hidden field
		Input delegateMessageField = new Input("hidden", RADIO_MESSAGE,
				errorMessages.getMessage(SELECT_PERSON));
		sb.append(delegateMessageField.toString());

		// add cancel_url to hidden field
		Input cancelField = new Input("hidden", "cancel_url", cancelURL);
		sb.append(cancelField.toString());

		// add page no to hidden field
		String pageNo = req.getParameter("Page");
		// The page number and designId are echoed back as hidden fields so the next submit keeps
		// them.
		Input pageNoField = new Input("hidden", "Page", pageNo);
		sb.append(pageNoField.toString());

		// designId
		String designIds = req.getParameter("designId");
		Input designIdField = new Input("hidden", "designId", designIds);
		sb.append(designIdField.toString());

		// Holds only the current page of people, not every potential owner.
		Collection people = getPotentialOwners(req);

		// no potential owners -> no delegation
		if (people.size() == 0) {
			// The empty string tells service to forward instead of rendering; hidden fields
			// already written are discarded.
			return "";
		}

		// One remote call for every person on the page; the result is read per row by the DN
		// string.
		Map parentNames = getParentNames(session, people);

		for (Iterator it = people.iterator(); it.hasNext();) {
			Person person = (Person) it.next();

			// ---- Start a row to represent a person in the potential owners
			// list
			Tag row = new Tag("row");
			sb.append(row.open());

			// ---- DELEGATION TARGET - RADIO BUTTON
			String personDN = person.getDistinguishedName().getAsString();

			Tag input = new Tag("input");
			input.addAttribute("type", "radio");
			input.addAttribute("name", DELEGATE_TO);
			// Each radio carries the person's DN string, the same key used for the parent-name
			// lookup below.
			input.addAttribute("value", personDN);

			Tag action = new Tag("action", input);
			sb.append(action.toString());

			// ---- DELEGATION TARGET - NAME
			Tag data1 = new Tag("data");
			sb.append(data1.open());
			// Names go into XML text, so special characters are escaped.
			sb.append(TextUtility.escapeSpecialCharacters(person.getName()));
			sb.append(data1.close());

			// ---- DELEGATION TARGET - STATUS
			Tag data2 = new Tag("data");
			sb.append(data2.open() + getStatusString(person.getStatus(), labels) + data2.close());

			// ---- DELEGATION TARGET - CUSTOM ATTRIBUTE
			Tag data3 = new Tag("data");
			String customAttr = person.getCustomAttribute();
			// A null or blank custom attribute gives an empty cell; otherwise the value is
			// escaped.
			if (customAttr != null && customAttr.trim().length() > 0) {
				customAttr = TextUtility.escapeSpecialCharacters(customAttr);
			} else {
				customAttr = "";
			}
			sb.append(data3.open() + customAttr + data3.close());

			// ---- DELEGATION TARGET - ORGANIZATIONAL UNIT
			Tag data4 = new Tag("data");
			String parentName = (String) parentNames.get(personDN);
			parentName = TextUtility.escapeSpecialCharacters(parentName);
			// The organizational unit cell shows the escaped name found for this DN in the
			// business-unit map.
			sb.append(data4.open() + parentName + data4.close());

			// ---- Close the row representing the person in the potential
			// owners list ------------
			sb.append(row.close());
		}

		// CLOSE LIST BODY
		sb.append(listBody.close());

		// Generate the page links section
		String pageLinkXML = SearchUtility.getPageLinks(req, SearchUtility.getPageCount(req),
				"request_delegate_list");
		// Page links point back to request_delegate_list, so a later page re-enters service with a
		// page number of 1 or more and takes the stored-results branch.
		sb.append(pageLinkXML);

		// CLOSE LIST
		sb.append(list.close());

		// CLOSE BODY
		sb.append(body.close());

		// CLOSE PAGE
		sb.append(page.close());

		return sb.toString();
	}

	/**
	 * Collects the DNs, creates a PersonManager through its EJB home, and asks it for business
	 * units with the session subject's authentication object. Naming, create and remote failures
	 * are each wrapped in an ApplicationException built from StandardExceptionParameters, with the
	 * original exception as the cause. Its only caller never passes an empty collection.
	 */
	private Map getParentNames(HttpSession session, Collection people) throws ApplicationException {
		Collection personDNs = new Vector<Object>();
		Iterator ite = people.iterator();
		Map businessUnits = new HashMap();

		try {
			while (ite.hasNext()) {
				Person person = (Person) ite.next();
				personDNs.add(person.getDistinguishedName());
			}

			PersonManagerHome personManagerHome = (PersonManagerHome) EJBFactory.getHome(
					"enroleejb.PersonManagerHome", PersonManagerHome.class);

			PersonManager personManager = personManagerHome.create();
			// The caller's identity is read from the session attribute "subject".
			Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor
					.getAuthenticationObject(subject);
			businessUnits = personManager.getBusinessUnit(signedToken, personDNs);

		} catch (NamingException e) {
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getParentNames", e);
			throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
		} catch (CreateException e) {
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getParentNames", e);
			throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
		} catch (RemoteException e) {
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getParentNames", e);
			throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
		}
		return businessUnits;

	}

	/**
	 * Determine the potential owners of the selected work item.
	 * 
	 */
	private Collection getPotentialOwners(HttpServletRequest req) throws ApplicationException {
		try {
			// Initialize basic variables
			HttpSession session = req.getSession(false);
			// A page number below 1 is treated as the first visit, which runs the full lookup.
			int pageNo = SearchUtility.getRequestedPageNo(req);

			// This is the first time we have been to this servlet during this
			// search
			if (pageNo < 1) {
				// Get the data for the search results
				PlatformContext platform = ITIMPlatformContext.getInstance();
				Subject subject = (Subject) session.getAttribute("subject");
				Collection potentialOwners = new Vector<Object>();

				// Set the search scope
				SearchMO searchMO = new SearchMO(platform, subject);
				// The search object is only configured and stored in the session; the list itself
				// comes from the workflow assignment, not from this search.
				searchMO.setSortAttribute("name_attribute");
				searchMO.setCategory("Person");
				searchMO.setFilter("*");

				// An existing results object already bound to the request or session is reused;
				// otherwise a new one is created.
				SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);

				if (resultsMO == null) {
					resultsMO = new SearchResultsMO(platform, subject);
				}

				// Set the parameters to use in the search
				session.setAttribute("sortDestination", "request_delegate_list");
				session.setAttribute("firstSortBy", "name_attribute");
				session.setAttribute("searchMO", searchMO);

				// Bind the results to the session
				SearchUtility.bindToSession(req, resultsMO);

				// Holds assignment ids as Long values; if it is empty, owners stays null, the list
				// is empty and service forwards to cancel_url.
				Collection workItems = (Collection) session.getAttribute("workItemsToDelegate");
				Iterator ite = workItems.iterator();

				Collection owners = null;
				// Only the first selected work item is used
				if (ite.hasNext()) {
					// Get assignment id from selected work item
					Long assignmentId = (Long) ite.next();
					// Get potential owners of selected work item
					WorkflowAssignmentMO wfaMO = new WorkflowAssignmentMO(platform, subject, assignmentId);
					// Looks up the potential owners of that one assignment through the workflow
					// layer.
					owners = wfaMO.getPotentialOwners();
				}

				// Unwrap the person data from the returned MOs
				if (owners != null) {
					ite = owners.iterator();
					while (ite.hasNext()) {
						PersonMO personMO = (PersonMO) ite.next();
						// getData unwraps each PersonMO into the Person that
						// createDelegateListScreen casts each entry to.
						potentialOwners.add(personMO.getData());
					}
				}

				resultsMO.setSearchResults(potentialOwners);

				// Once the results are stored, the first visit always shows page 1.
				return resultsMO.getPage(1);
			}

			// This is not the first time we have been to this servlet during
			// the search, just go to the correct page
			else {
				SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);
				// Later visits read the requested page from the results stored on the first visit.
				return resultsMO.getPage(pageNo);
			}
		} catch (RemoteException e) {
			// Remote failures become an ApplicationException, which service logs before forwarding
			// to cancel_url.
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getPotentialOwners", e);
			throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
		}
	}

	/**
	 * Status code 1 maps to the inactive label and every other code to the active label; for
	 * example, 0 gives the text for "active".
	 */
	private String getStatusString(int statusCode, I18NMessage labels) throws MissingResourceException {
		String status = labels.getMessage(ACTIVE);
		// status code 1 means the person is inactive
		if (statusCode == 1) {
			status = labels.getMessage(INACTIVE);
		}

		return status;
	}

}
