package com.ibm.itim.webclient.request;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.organization.SearchConstraints;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.ClientDateFormatter;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.itim.workflow.model.Assignment;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This <code>ComplianceAlertListServlet</code> class renders the compliance alert work items of the user as XML for
 * the list renderer. This includes the title, cue and list header, and one row per assignment.
 * 
 */
public class ComplianceAlertListServlet extends ListRenderingServlet {

	private static final String PAGE_NAME = "Compliance Alert List";

	private static final String COMPLIANCE_ALERT_LIST_PATH = "complianceAlertListPath";

	private static final String COMPLIANCE_ALERT_LIST_CUE = "complianceAlertListCue";

	private static final String CORRECT_TEXT = "correctText";

	private static final String ACCOUNT_OWNER = "accountOwner";

	private static final String COMPIANCE_ALERT_DETAIL_ALT = "complianceAlertDetailAlt";

	private static final String JS_PREFIX = "javascript:showComplianceIssues('";

	private static final String JS_POST = "')";

	public static final String DEFER_TEXT = "deferText";

	public static final String DONE_TEXT = "doneText";

	public static final String CORRECT = "correct";

	public static final String COMPLIANCE_LIST_CB = "complianceListCB";

	private static final String CLASS_NAME = ComplianceAlertListServlet.class.getName();

	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(ComplianceAlertListServlet.class);

	private static final SystemLog messageLogger = SystemLog.getInstance();

	/**
	 * Checks the session before any XML is built; when it has expired the user is sent to the
	 * logon page with the session timeout message and no list is rendered.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException,
			IOException {

		// set the encoding for the response to UTF-8
		setUTF8ContentType(res);
		HttpSession session = req.getSession(false);

		// get users locale for error message
		Locale locale = getLocale(req);

		if (session == null) {
			I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
			String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
			req.setAttribute("message", message);
			getServletContext().getRequestDispatcher("/logon").forward(req, res);
			return;
		}

		try {
			// get XML from helper method
			String content = createComplianceAlertListScreen(req);
			// An empty string means the search for the current page returned no assignments, so
			// the user goes back to the to do list instead of getting an empty table.
			if (content.length() == 0) {
				getServletContext().getRequestDispatcher("/request?Tab=ToDo&Page=").forward(req,
						res);
			} else {
				// The "use_list" value "oldlist" is passed to the transform so the XML below is
				// rendered with the older list layout.
				Map params = new HashMap();
				params.put("use_list", "oldlist");
				toHtml(content, params, req, res); // transform it to HTML for
				// rendering
			}
		} catch (ApplicationException e) {
			// log the error and go back to the to do list with the message
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e);
			// The failure is logged, then the localized text for the same message id is shown on
			// the to do list. Only ApplicationException is handled here; ServletException and
			// IOException still go to the container.
			messageLogger.logError(CLASS_NAME, "service", e.getMessageId(), e.getTokens());

			I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
			String message = i18NMessage.getMessage(e.getMessageId(), e.getTokens());
			req.setAttribute("message", message);
			getServletContext().getRequestDispatcher("/request?Tab=ToDo&Page=").forward(req, res);
		}

	}

	/**
	 * Creates the XML that describes the compliance alert list (as required by the list renderer) and returns it as
	 * a String.
	 * 
	 * @param req
	 *            HttpServletRequest request
	 * @return a String object that represents the XML, or an empty String if there are no assignments
	 */
	private String createComplianceAlertListScreen(HttpServletRequest req)
			throws ApplicationException, ServletException, IOException {
		// get locale from request
		Locale locale = getLocale(req);
		// get message object
		I18NMessage labels = new I18NMessage(locale, "Labels");
		// get message object for Messages
		I18NMessage messages = new I18NMessage(locale, "Messages");

		// getSession(false) does not create a session. service() has already checked that one
		// exists, so the session calls below assume it is non-null.
		HttpSession session = req.getSession(false);

		StringBuffer xml = new StringBuffer("");
		Tag page = new Tag("page");
		// page name
		page.addAttribute("name", PAGE_NAME);
		xml.append(page.open());

		// beginning of head
		Tag head = new Tag("head");
		xml.append(head.open());
		// path for Compliance Alert List
		String pathstring = labels.getMessage("toDoList");

		String pathText = Path.getPath(labels, UIContext.getPathBase(req), pathstring);

		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		xml.append(pathInfo.open());
		Tag path = new Tag("path", pathText);
		xml.append(path.toString());
		String complianceAlertListLabel = labels.getMessage(COMPLIANCE_ALERT_LIST_PATH);
		Tag pathFinal = new Tag("finalPath", complianceAlertListLabel);
		xml.append(pathFinal.toString());
		xml.append(pathInfo.close());
		xml.append(head.close());

		// body
		Tag body = new Tag("body");
		xml.append(body.open());

		// cue
		Tag cue = new Tag("cue");
		xml.append(cue.open());
		// designId may be missing. It is passed through unchanged to the sort destination, the
		// hidden field, every detail link and the search, so the list stays scoped to the same
		// designs across reloads.
		String designIds = req.getParameter("designId");
		Tag text = new Tag("text", labels.getMessage(COMPLIANCE_ALERT_LIST_CUE));
		xml.append(text.toString());
		xml.append(cue.close());

		// get details for online help
		xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req,
				"COMPLIANCE_ALERT_LIST"));

		Tag list = new Tag("list");
		xml.append(list.open());

		Tag listHeader = new Tag("listHeader");
		listHeader.addAttribute("noAbort", "true");
		xml.append(listHeader.open());

		String pageNo = req.getParameter("Page");
		// A missing or blank Page counts as page 1, but only for this variable; the same parameter
		// is read again further down with its own rules.
		if (pageNo == null || pageNo.length() == 0) {
			pageNo = "1";
		}

		StringBuffer urlBuffer = new StringBuffer(
				"javascript:submitRequestAction(document.forms['body'],");
		urlBuffer.append("'").append("compliance_alert_control").append("','")
				.append(CORRECT).append("');");
		String correctURL = urlBuffer.toString();
		String correctText = labels.getMessage(CORRECT_TEXT);
		Tag correctTag = new Tag("linkText", correctText);
		correctTag.addAttribute("url", correctURL);
		xml.append(correctTag.toString());

		urlBuffer = new StringBuffer("javascript:submitRequestAction(document.forms['body'],");
		// The defer action sends an empty value where the correct action sends CORRECT, so the two
		// buttons are told apart by that argument.
		urlBuffer.append("'").append("compliance_alert_defer").append("','").append(
				"');");
		String deferURL = urlBuffer.toString();
		String deferText = labels.getMessage(DEFER_TEXT);
		Tag deferTag = new Tag("linkText", deferText);
		deferTag.addAttribute("url", deferURL);
		xml.append(deferTag.toString());

		urlBuffer = new StringBuffer("request");
		urlBuffer.append("?").append(Constants.TAB).append("=").append("ToDo");
		String doneURL = urlBuffer.toString();
		String doneText = labels.getMessage(DONE_TEXT);
		Tag doneTag = new Tag("linkText", doneText);
		doneTag.addAttribute("url", doneURL);
		doneTag.addAttribute("method", "post");
		xml.append(doneTag.toString());

		urlBuffer = new StringBuffer("compliance_alert_list");
		urlBuffer.append("?").append("designId").append("=").append(encodeParameter(designIds));
		String destinationURL = urlBuffer.toString();
		// Make sure that the destination is correct whenever a user
		// hits the sort link on this page.
		SessionBinder.setAttribute(session, "sortDestination", destinationURL);

		// Set the first sort by
		SessionBinder.setAttribute(session, "firstSortBy", "TIME_DUE");
		// cell headers

		Tag colHeader = new Tag("colHeader");
		// The two untitled headers sit over the checkbox and detail view columns. Every row must
		// emit exactly seven cells in the same order as these seven headers.
		xml.append(colHeader.toString());

		colHeader = new Tag("colHeader");
		xml.append(colHeader.toString());

		String lockedLabel = labels.getMessage("locked");
		colHeader = new Tag("colHeader", lockedLabel);
		colHeader.addAttribute("name", "LOCKED");
		colHeader.addAttribute("sort", "text");
		xml.append(colHeader.toString());

		String timeDueLabel = labels.getMessage("timeDue");
		colHeader = new Tag("colHeader", timeDueLabel);
		colHeader.addAttribute("name", "TIME_DUE");
		colHeader.addAttribute("sort", "date");
		xml.append(colHeader.toString());

		String accountOwnerLabel = labels.getMessage(ACCOUNT_OWNER);
		colHeader = new Tag("colHeader", accountOwnerLabel);
		colHeader.addAttribute("name", "REQUESTEE_NAME");
		colHeader.addAttribute("sort", "text");
		xml.append(colHeader.toString());

		String subjectLabel = labels.getMessage("subject");
		colHeader = new Tag("colHeader", subjectLabel);
		colHeader.addAttribute("name", "SUBJECT");
		colHeader.addAttribute("sort", "text");
		xml.append(colHeader.toString());

		String descriptionLabel = labels.getMessage("todoDescription");
		colHeader = new Tag("colHeader", descriptionLabel);
		xml.append(colHeader.toString());

		xml.append(listHeader.close());

		// create list for populating rows in XML
		Tag listBody = new Tag("listBody");
		xml.append(listBody.open());

		// add the hidden field for checkbox checked message
		Input hiddenField = new Input("hidden", "checkboxMessage",
				messages.getMessage("nochxboxchecked"));
		xml.append(hiddenField.toString());

		// This must run before the selection is read or reset below, because it records the boxes
		// checked on the page being submitted.
		MultiSelectUtility.addCurrentPageSelection(req, COMPLIANCE_LIST_CB);
		int currPage = -1;
		int multiSelectPageNo = 1;
		String abortPageNo = req.getParameter("Page");
		boolean refresh = false;
		// A non-blank Page means the user is paging or returning to the list. A missing Page is a
		// fresh load, which clears the saved selections, the multi-select table and the cached
		// compliance issues. Integer.parseInt throws NumberFormatException on a non-numeric Page.
		if (abortPageNo != null && abortPageNo.trim().length() > 0) {
			// If this is not a fresh load of the page
			currPage = Integer.parseInt(abortPageNo);
			multiSelectPageNo = currPage;
		} else {
			refresh = true;
			MultiSelectUtility.removeFromSession(req, COMPLIANCE_LIST_CB);
			session.removeAttribute("Multi-Select-Table" + COMPLIANCE_LIST_CB);
			session.removeAttribute("assignmentComplianceIssuesMap");
		}

		// add the hidden field for multiple page selection abort
		Input multiSelect = new Input("hidden",
				"multiSelectPageNo", Integer.toString(multiSelectPageNo));
		xml.append(multiSelect.toString());

		// add a hidden field for the design id
		Input designIdHidden = new Input("hidden", "designId", designIds);
		xml.append(designIdHidden.toString());

		// Get the assignments in the work item list

		RequestUtil requestUtil = new RequestUtil();
		DistinguishedName participant = requestUtil.getOwner(req);
		boolean isSystemAdmin = isSystemAdmin(req);

		// currPage stays -1 on a fresh load, and that value is passed both here and to
		// getAssignments.
		String[] currentPageSelectionArray = MultiSelectUtility.getCurrentPageSelection(req,
				COMPLIANCE_LIST_CB, currPage);
		Collection currentPageSelection = new Vector();
		if (currentPageSelectionArray != null) {
			for (int i = 0; i < currentPageSelectionArray.length; i++) {
				currentPageSelection.add(currentPageSelectionArray[i]);
			}
		}

		// create the rows for each assignment
		Collection processes = getAssignments(req, designIds, currPage);
		// Returns before any rows are added, so the partly built XML is thrown away and service()
		// redirects to the to do list.
		if (processes.size() == 0) {
			// Go to a no-results section
			return "";
		}
		Iterator it = processes.iterator();
		while (it.hasNext()) {
			Assignment assignment = (Assignment) it.next();

			// openRow
			Tag row = new Tag("row");
			xml.append(row.open());

			String assignmentId = Long.toString(assignment.getId());

			DistinguishedName lockOwner = assignment.getLockOwner();
			boolean isLocked = assignment.isLocked();

			// cell 1 - the checkbox
			Tag input = new Tag("input");
			input.addAttribute("type", "checkbox");
			input.addAttribute("name", COMPLIANCE_LIST_CB);

			// if the item is locked, see if logged in user is System Admin
			if (!isSystemAdmin && isLocked
					&& (lockOwner == null || !participant.equals(lockOwner))) {
				// disable the checkbox if locked by somebody else,
				// and user is not System admin
				input.addAttribute("disabled", "true");
			}

			input.addAttribute("value", assignmentId);
			// check the checkbox, if selected on a previous page
			if (currentPageSelection.contains(assignmentId)) {
				input.addAttribute("checked", "true");
			}

			Tag action = new Tag("action", input);
			xml.append(action.toString());

			// cell 2 - the detail view action
			Tag cell0 = new Tag("viewAction");
			xml.append(cell0.open());

			// Add the old page number as a parameter.
			String oldPage = req.getParameter("Page");
			Hashtable params = new Hashtable();
			if (oldPage != null && oldPage.trim().length() > 0) {
				params.put("oldPage", oldPage);
			} else {
				params.put("oldPage", "1");
			}
			params.put("assignmentId", assignmentId);
			if (designIds != null) {
				params.put("designId", designIds);
			}

			String href = constructHref(req, "compliance_alert_detail", params);

			// The detail href is wrapped in a showComplianceIssues('...') call. constructHref
			// separates parameters with "&amp;" so the link remains valid inside the XML.
			Tag urlTag = new Tag("url", new StringBuffer().append(JS_PREFIX).append(href).append(
					JS_POST).toString());
			xml.append(urlTag.toString());

			Tag alt = new Tag("alt", labels.getMessage(COMPIANCE_ALERT_DETAIL_ALT));
			xml.append(alt.toString());

			xml.append(cell0.close());

			// cell 3 - the lock icon, if assignment is locked
			Tag imageIcon = null;
			Tag img = null;
			Tag url = null;
			// A locked item with no lock owner writes no cell at all here, so that row has one
			// cell fewer than the headers.
			if (isLocked) {
				if (lockOwner != null) {
					Subject subject = (Subject) session.getAttribute("subject");
					// If the name lookup fails, the error is logged and the row still renders with
					// an empty owner name instead of the whole page failing.
					String personName = "";
					try {
						personName = requestUtil.getPersonName(subject, lockOwner);
						personName = escapeUnicodeInJS(personName);
					} catch (ApplicationException e) {
						messageLogger.logError(CLASS_NAME, "createComplianceAlertListScreen", e
								.getMessageId(), e.getTokens());
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
								"createComplianceAlertListScreen", e);
					}

					if (participant.equals(lockOwner)) {

						imageIcon = new Tag("columnIcon");
						xml.append(imageIcon.open());
						img = new Tag("image", "lock_16");
						xml.append(img.toString());
						url = new Tag("url");
						String message = labels.getMessage("ownThisItems");
						xml.append(new StringBuffer().append(url.open()).append("javascript:alert('")
								.append(message).append("');").append(url.close()).toString());
						xml.append(imageIcon.close());
					} else {
						imageIcon = new Tag("columnIcon");
						xml.append(imageIcon.open());
						img = new Tag("image", "lock_user_16");
						xml.append(img.toString());
						url = new Tag("url");
						String message = new StringBuffer().append(
								labels.getMessage("thisItemOwnedBy")).append(
								TextUtility.escapeSpecialCharacters(personName)).toString();
						xml.append(new StringBuffer().append(url.open()).append("javascript:alert('")
								.append(message).append("');").append(url.close()).toString());
						xml.append(imageIcon.close());
					}
				}

			} else {
				// added to keep # of columns consistent.
				Tag locked = new Tag("data", "");
				xml.append(locked.toString());
			}

			// cell 4 - Time Due
			Date date = assignment.getDueDate();
			// A missing due date writes an empty cell, so the remaining cells in that row stay
			// under their headers. The msecs attribute holds the raw epoch time, so the "date" sort
			// does not depend on the formatted text.
			if (date != null) {
				Tag cell1 = new Tag("data", ClientDateFormatter.getClientDate("MS", date, req));
				cell1.addAttribute("msecs", new StringBuffer().append("").append(date.getTime())
						.toString());
				xml.append(cell1.toString());
			} else {
				Tag noDate = new Tag("data", "");
				xml.append(noDate.toString());
			}

			// cell 5 - Requested For
			String todoRequestedFor = assignment.getRequestee();
			// wrap in CDATA so that special characters don't break the XML
			if (todoRequestedFor != null && ((todoRequestedFor.trim()).length() != 0)) {
				todoRequestedFor = new StringBuffer().append("<![CDATA[").append(todoRequestedFor)
						.append("]]>").toString();
			} else if (todoRequestedFor == null) {
				todoRequestedFor = "";
			}
			Tag cell2 = new Tag("data", todoRequestedFor);
			xml.append(cell2.toString());

			// cell 6 - the subject
			String todoSubject = assignment.getSubject();
			if (todoSubject != null && ((todoSubject.trim()).length() != 0)) {
				todoSubject = new StringBuffer().append("<![CDATA[").append(todoSubject).append(
						"]]>").toString();
			} else if (todoSubject == null) {
				todoSubject = "";
			}

			Tag cell3 = new Tag("data", todoSubject);
			xml.append(cell3.toString());

			// cell 7 - Todo description
			String todoDesc = assignment.getDescription();
			if (todoDesc != null && ((todoDesc.trim()).length() != 0)) {
				// The description is run through parseXTTLWithLocale for the user's locale before
				// it is wrapped in CDATA.
				todoDesc = new StringBuffer().append("<![CDATA[").append(
						requestUtil.parseXTTLWithLocale(todoDesc, locale)).append("]]>").toString();
			} else if (todoDesc == null) {
				todoDesc = "";
			}
			Tag cell4 = new Tag("data", todoDesc);
			cell4.addAttribute("nowrap", "false");

			xml.append(cell4.toString());

			// close row
			xml.append(row.close());
		}

		// explanation text area

		Tag formElement = new Tag("formElement");
		formElement.addAttribute("label", labels.getMessage("explanation"));
		formElement.addAttribute("colspan", "5");
		xml.append(formElement.open());

		Tag formElementValue = new Tag("textarea");
		formElementValue.addAttribute("name", "explanation");
		formElementValue.addAttribute("rows", "8");
		formElementValue.addAttribute("cols", "45");
		xml.append(formElementValue.open());
		String explanation = req.getParameter("explanation");
		// A fresh load always clears the explanation. Otherwise the submitted text is shown again,
		// escaped so it cannot break the XML.
		if (explanation == null || refresh) {
			explanation = "";
		}
		xml.append(TextUtility.escapeSpecialCharacters(explanation));
		xml.append(formElementValue.close());

		xml.append(formElement.close());

		xml.append(listBody.close());

		// page links
		int pages = 1;
		// If the page count fails, the error is logged and the list falls back to a single page of
		// links.
		try {
			pages = requestUtil.getPageCount(req);
		} catch (ApplicationException e) {
			messageLogger.logError(CLASS_NAME, "createComplianceAlertListScreen", e.getMessageId(),
					e.getTokens());
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createComplianceAlertListScreen", e);
		}
		PageLink pageLink = new PageLink(req, pages, "compliance_alert_list");
		pageLink.append(xml);

		xml.append(list.close());

		xml.append(body.close());

		xml.append(page.close());

		return xml.toString();

	}

	/**
	 * Builds "target?&amp;a=1&amp;b=2", so the first parameter also starts with "&amp;". Hashtable
	 * keys are returned in no fixed order. Values are URL-encoded, and a null parameter map gives
	 * just "target?".
	 */
	protected String constructHref(HttpServletRequest req, String target, Hashtable parameters) {

		String href = new StringBuffer().append(target).append('?').toString();
		if (parameters == null) {
			return href; // nothing to do, empty clause
		}
		Enumeration names = parameters.keys();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			href = new StringBuffer().append(href).append("&amp;").append(name).append('=').append(
					encodeParameter(String.valueOf(parameters.get(name)))).toString();
		}

		return href;
	}

	/**
	 * Null passes through as null, so a missing designId turns into the literal text "null" when
	 * it is appended to a URL. UTF-8 is always supported, so the catch block is not expected to
	 * run.
	 */
	private static String encodeParameter(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	private Collection getAssignments(HttpServletRequest req, String designIds, int page)
			throws ApplicationException {

		// get user locale
		Locale loc = getLocale(req);
		// get HTTP session
		HttpSession session = req.getSession(false);
		// fetch constraints object stored in session
		SearchConstraints constraints = (SearchConstraints) session.getAttribute("searchConstraints");
		// Falls back to sorting by due date when the session holds no search constraints.
		if (constraints == null) {
			constraints = new SearchConstraints();
			constraints.setSortAttribute("TIME_DUE");
		}

		// get the distinguished name to search on
		String userDN = null;
		int systemRoleCategory = getSystemRoleCategory(req);
		// role category 3 may work on behalf of another owner
		if (systemRoleCategory != 3) {
			userDN = getUserDN(req);
		} else if (userDN == null) {
			// look for a user - system admin may search for a specific
			// user
			userDN = (String) session.getAttribute("workOwnerDN");
			if (userDN == null) {
				userDN = getUserDN(req);
			}
		}

		return new RequestUtil().getAssignments(req, constraints, userDN, loc, designIds, page);

	}

}
