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
 * Renders the list of work order assignments for the selected designs, with
 * links to mark the selected items as successful, warning or failure.
 * @see ListRenderingServlet
 * @see SearchConstraints
 */
public class WorkOrderListServlet extends ListRenderingServlet {

	//	The name of this page 
	private static final String PAGE_NAME = "Work Order List";

	private static final String WORK_ORDER_LIST_PATH = "workOrderListPath";

	//	The alt text for the work order detail link
	private static final String WORK_ORDER_DETAIL_ALT = "workOrderAlt";

	//  Trace logger
	private static final String CLASS_NAME = WorkOrderListServlet.class
			.getName();

	private static final PDLogger traceLogger =
			JLogUtil.getTraceLogger(WorkOrderListServlet.class);

	//  Message logger
	private static final SystemLog messageLogger =
			SystemLog.getInstance();

	public static final String WORK_ORDER_LIST_CB = "workOrderListCB";

	public static final String SUCCESS = "success";

	public static final String WARNING = "warning";

	public static final String FAILURE = "failure";

	public static final String DESCRIPTION_KEY = "todoDescription";

	public static final String FROM_WORK_ORDER_LIST= "fromWorkOrderList";

	public static final String SUCCESSFUL_TEXT = "successfulText";

	public static final String WARNING_TEXT = "warningText";

	public static final String FAILURE_TEXT = "failureText";

	public static final String EXPLANATION = "explanation";

	/**
	 * Render the work order list, or forward to the to-do list when there
	 * are no assignments to show.
	 * @param req the <i>HttpServletRequest</i>
	 * @param res the <i>HttpServletResponse</i>
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException
	{
		String methodName = "service";

		setUTF8ContentType(res);

		// Passing false means no new session is created, so null signals an expired or missing
		// session.
		HttpSession session = req.getSession(false);

		Locale locale = getLocale(req);

		if (session == null)
		{
			I18NMessage i18nMsgs = new I18NMessage(locale, "tmsMessages");
			String message = i18nMsgs.getMessage("main.jsp.sessionTimeout");

			req.setAttribute("message", message);

			// session timeout, forward to logon page
			getServletContext().getRequestDispatcher("/logon")
					.forward(req, res);
			return;
		}

		try
		{
			String formattedString = createWorkOrderListScreen(req);
			// An empty result means no assignments were found for the designs and page, so the
			// to-do list is shown instead of an empty work order list.
			if (formattedString.length() == 0)
			{
				getServletContext().getRequestDispatcher("/request?Tab=ToDo&Page=")
					.forward(req, res);
			} else {
				Map map = new HashMap();
				map.put("use_list", "oldlist");
				toHtml(formattedString, map, req, res);
			}
		}
		catch(ApplicationException ae)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, ae);
			messageLogger.logError(CLASS_NAME, methodName, ae.getMessageId(), ae.getTokens());
			req.setAttribute("messageId", ae.getMessageId());
			req.setAttribute("tokens", ae.getTokens());
			getServletContext().getRequestDispatcher("/request?Tab=ToDo&Page=")
					.forward(req, res);
		}


	}

	/**
	 * Construct the work order list screen displaying the list of items to
	 * administer.
	 */
	private String createWorkOrderListScreen(HttpServletRequest req)
	throws ApplicationException, ServletException, IOException
	{
		String methodName = "createWorkOrderListScreen";

		// Get locale, then get localized property values from resource bundle
		Locale locale = getLocale(req);
		I18NMessage propsText = new I18NMessage(locale, "Labels");
		I18NMessage propsMessages = new I18NMessage(locale, "Messages");
		I18NMessage propsCustomLabels = new I18NMessage(locale, "CustomLabels");
		HttpSession session = req.getSession(false);
		StringBuffer xml = new StringBuffer("");

		// structure the page
		Tag tgPage = new Tag("page");
		tgPage.addAttribute("name", PAGE_NAME);
		xml.append(tgPage.open());

		Tag tgHead = new Tag("head");
		xml.append(tgHead.open());
		// construct parameters for Path helper
		String pathstring = propsText.getMessage("toDoList");
		String path = Path.getPath(propsText,
				UIContext.getPathBase(req), pathstring);
		Tag tgPathInfo = new Tag("pathInfo");
		tgPathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(propsText));
		xml.append(tgPathInfo.open());
		Tag tgActionMenuPath = new Tag("path", path);
		xml.append(tgActionMenuPath.toString());
		String workOrderListLabel = propsText.getMessage(WORK_ORDER_LIST_PATH);
		Tag tgListDetailPath = new Tag("finalPath", workOrderListLabel);
		xml.append(tgListDetailPath.toString());
		xml.append(tgPathInfo.close());
		xml.append(tgHead.close());

		// structure the body of the page
		Tag tgBody = new Tag("body");
		xml.append(tgBody.open());

		// create the prefix to the list... the cue
		Tag tgCue = new Tag("cue");
		xml.append(tgCue.open());

		String designIds = req.getParameter("designId");
		RequestUtil requestUtil = new RequestUtil();

		Map actionTextMap = requestUtil.getActionText(req, designIds);

		// get the cue text for the given designs
		String cueText = (String) actionTextMap.get("cueText");

		// if it exists and we can find it, localize it.
		if((cueText == null) || (!cueText.startsWith("$"))) {
		} else {
			cueText = cueText.trim().substring(1);
			cueText = propsCustomLabels.getMessage(cueText);
		}

		Tag tgText = new Tag("text", cueText);
		xml.append(tgText.toString());
		xml.append(tgCue.close());

		// Construct the help icon, if it exists, and print it
		xml.append(HelpUtil.constructHelpIcon(getServletConfig( ).getServletContext( ), req, "WORKORDER_LIST"));

		// Add the facets for the list widget.
		Tag tgList = new Tag("list");
		xml.append(tgList.open());

		// this tag adds a button at the top of the list...
		Tag tgListHeader = new Tag("listHeader");
		// this list doesn't have a Cancel button
		tgListHeader.addAttribute("noAbort", "true");
		xml.append(tgListHeader.open());
		String pageNumber = req.getParameter("Page");
		// The three action links carry the current page, defaulting to 1, to work_order_control.
		if((pageNumber == null) || (pageNumber.length() == 0)) {
			pageNumber = "1";
		}
		StringBuffer urlForm = new StringBuffer(
		"javascript:submitRequestAction(document.forms['body'],");
		urlForm.append("'");
		urlForm.append("work_order_control");
		urlForm.append("?");
		urlForm.append("Page");
		urlForm.append("=").append(pageNumber);
		urlForm.append("','");
		urlForm.append(SUCCESS);
		urlForm.append("');");
		String successfulURL = urlForm.toString();
		String successfulText = propsText.getMessage(SUCCESSFUL_TEXT);
		Tag tgLinkSuccessful = new Tag("linkText", successfulText);
		tgLinkSuccessful.addAttribute("url", successfulURL);
		xml.append( tgLinkSuccessful.toString() );

		urlForm = new StringBuffer(
		"javascript:submitRequestAction(document.forms['body'],");
		urlForm.append("'");
		urlForm.append("work_order_control");
		urlForm.append("?");
		urlForm.append("Page");
		urlForm.append("=").append(pageNumber);
		urlForm.append("','");
		urlForm.append(WARNING);
		urlForm.append("');");
		String warningURL = urlForm.toString();
		String warningText = propsText.getMessage(WARNING_TEXT);
		Tag tgLinkWarning = new Tag("linkText", warningText);
		tgLinkWarning.addAttribute("url", warningURL);
		xml.append( tgLinkWarning.toString() );

		urlForm = new StringBuffer(
		"javascript:submitRequestAction(document.forms['body'],");
		urlForm.append("'");
		urlForm.append("work_order_control");
		urlForm.append("?");
		urlForm.append("Page");
		urlForm.append("=").append(pageNumber);
		urlForm.append("','");
		urlForm.append(FAILURE);
		urlForm.append("');");
		String failureURL = urlForm.toString();
		String failureText = propsText.getMessage(FAILURE_TEXT);
		Tag  tgLinkFailure = new Tag("linkText", failureText);
		tgLinkFailure.addAttribute("url", failureURL);
		xml.append( tgLinkFailure.toString() );

		urlForm = new StringBuffer("request");
		urlForm.append("?");
		urlForm.append("Tab");
		urlForm.append("=");
		urlForm.append("ToDo");
		String doneURL = urlForm.toString();
		String doneText = propsText.getMessage("doneText");
		Tag tgLinkDone = new Tag("linkText", doneText );
		tgLinkDone.addAttribute("url", doneURL);
		xml.append( tgLinkDone.toString() );

		urlForm = new StringBuffer("work_order_list");
		urlForm.append("?");
		urlForm.append("designId");
		urlForm.append("=");
		// String.valueOf turns a missing designId into the text "null" rather than passing null to
		// the encoder.
		urlForm.append(encodeParameter(String.valueOf(designIds)));
		String destinationURL = urlForm.toString();
		SessionBinder.setAttribute(session, "sortDestination", destinationURL);
		// This matches the TIME_DUE default that getAssignments applies when the session holds no
		// search constraints.
		SessionBinder.setAttribute(session, "firstSortBy", "TIME_DUE");

		// add the column headers, one for each column, the order of the column headers
		// and each row's information must be identical.
		Tag tgColHeader = new Tag("colHeader");
		xml.append( tgColHeader.toString() );
		tgColHeader = new Tag("colHeader");
		xml.append( tgColHeader.toString() );

		// the lock column
		String lockedLabel = propsText.getMessage("locked");
		tgColHeader = new Tag("colHeader", lockedLabel);
		tgColHeader.addAttribute("name", "LOCKED");
		tgColHeader.addAttribute("sort", "text");
		xml.append(tgColHeader.toString());

		// the time due column
		String timeDueLabel = propsText.getMessage("timeDue");
		tgColHeader = new Tag("colHeader",
				timeDueLabel);
		tgColHeader.addAttribute("name",
				"TIME_DUE");
		tgColHeader.addAttribute("sort", "date");
		xml.append( tgColHeader.toString() );

		// Add the requestee column heading
		String requestedForLabel = propsText.getMessage("requestedFor");
		tgColHeader = new Tag(
				"colHeader", requestedForLabel);
		tgColHeader.addAttribute("name", "REQUESTEE_NAME");
		tgColHeader.addAttribute("sort", "text");
		xml.append( tgColHeader.toString() );

		// the subject column
		String subjectLabel = propsText.getMessage("subject");
		tgColHeader = new Tag(
				"colHeader", subjectLabel);
		tgColHeader.addAttribute("name", "SUBJECT");
		tgColHeader.addAttribute("sort", "text");
		xml.append( tgColHeader.toString() );

		// the last column
		String descriptionLabel = propsText.getMessage(DESCRIPTION_KEY);
		tgColHeader = new Tag(
				"colHeader", descriptionLabel);
		xml.append( tgColHeader.toString() );

		// close the header
		xml.append( tgListHeader.close() );

		Tag tgListBody = new Tag("listBody");
		xml.append(tgListBody.open());

		// Message for when no checkbox is checked.
		Input lnCheckbox = new Input("hidden", "checkboxMessage",
				propsMessages.getMessage("nochxboxchecked"));
		xml.append( lnCheckbox.toString() );

		// This runs before the refresh branch below, so on a request without Page whatever it
		// records is removed again by removeFromSession.
		MultiSelectUtility.addCurrentPageSelection(req, WORK_ORDER_LIST_CB);

		//preserve the current page, some actions will pass the page through to the backend.
		int currPage = -1;
		// On a refresh the hidden page number is 1 while currPage stays -1.
		int multiSelectPageNo = 1;
		String abortPageNo = req.getParameter("Page");
		boolean refresh = false;
		// A request without a Page value is a fresh entry. It clears the stored multi-select state
		// and the explanation text, and leaves currPage at -1 for the selection and assignment
		// lookups.
		if(abortPageNo!=null && abortPageNo.trim().length()>0)
		{
			currPage = Integer.parseInt(abortPageNo);
			multiSelectPageNo = currPage;
		} else {
			refresh = true;
			MultiSelectUtility.removeFromSession(req, WORK_ORDER_LIST_CB);
			session.removeAttribute("Multi-Select-Table"+WORK_ORDER_LIST_CB);
		}
		Input inPageNo = new Input("hidden", "multiSelectPageNo", Integer.toString(multiSelectPageNo));
		xml.append( inPageNo.toString() );

		Input fromWorkOrder = new Input("hidden", FROM_WORK_ORDER_LIST, "");
		xml.append( fromWorkOrder.toString() );

		Input designIdInput = new Input("hidden", "designId", designIds);
		xml.append( designIdInput.toString() );

		// For each assignment, add a row to the list.
		Hashtable hashParams = new Hashtable();
		DistinguishedName personDN = requestUtil.getOwner(req);
		boolean isSystemAdmin = isSystemAdmin(req);
		String[] pageCurrentValues = MultiSelectUtility.getCurrentPageSelection(req, WORK_ORDER_LIST_CB, currPage);
		Collection currentPageSelection = new Vector();
		if(pageCurrentValues!=null)
		{
			for(int i = 0 ; i < pageCurrentValues.length ; i++)
				currentPageSelection.add(pageCurrentValues[i]);
		}
		Collection processes = getAssignments(req, designIds, currPage);

		// The empty string tells service() to forward to the to-do list instead of rendering. The
		// markup built so far is discarded.
		if (processes.size() == 0)
			return "";

		for (Iterator it_workitem = processes.iterator(); it_workitem.hasNext();) {
			Assignment aWorkOrder = (Assignment) it_workitem.next();

			//create the row component, then append it to the xml string. The row
			//component acts as a parent object for its children.
			Tag tgRow = new Tag( "row" );
			xml.append( tgRow.open() );

			//assignment id
			String id = Long.toString(aWorkOrder.getId());

			DistinguishedName owner = aWorkOrder.getLockOwner();
			
			boolean isLocked = aWorkOrder.isLocked();
			// the checkbox for the selection of multiple option requests is the
			// first UI element in every row.
			Tag tgInput = new Tag("input");
			tgInput.addAttribute("type", "checkbox");
			tgInput.addAttribute("name", WORK_ORDER_LIST_CB);

			// System admins can select every row, including rows locked by other users.
			if(!isSystemAdmin)
			{
				if(isLocked)
				{
					// Non-admins cannot select an item that is locked by someone else, or that is
					// locked with no owner recorded.
					if (owner == null || !personDN.equals(owner))
						tgInput.addAttribute("disabled", "true");
				}
			}

			tgInput.addAttribute("value", id);
			if (currentPageSelection.contains(id))
				tgInput.addAttribute("checked", "true");
			Tag tgAction = new Tag("action", tgInput);
			xml.append(tgAction.toString());

			//calculate the URL and any other params that need to be passed to the Workorder Detail screen.
			//add the current page of this list to the Hashtable.
			Tag tgColAction0 = new Tag( "viewAction" );
			xml.append( tgColAction0.open() );
			// hashParams is reused across rows. Every key is overwritten on each pass, so no value
			// from an earlier row survives. A key added only under some condition would leak into
			// later rows.
			String currentPageNumber = req.getParameter("Page");
			if((currentPageNumber == null) || (currentPageNumber.trim().length() <= 0)) {
				hashParams.put("oldPage", "1");
			} else {
				hashParams.put("oldPage", currentPageNumber);
			}

			hashParams.put("assignmentId", id);
			hashParams.put("designId", designIds);
			hashParams.put(FROM_WORK_ORDER_LIST, "y");
			StringBuffer boCancel=new StringBuffer();
			// designIds is added unencoded here, and constructHref encodes the whole cancel_url
			// value later.
			boCancel.append("work_order_list?").append("designId=").append(designIds);
			hashParams.put("cancel_url", boCancel.toString());
			String href = constructHref(req, "workorder", hashParams);
			tgText = new Tag("url", href);
			xml.append( tgText.toString() );
			tgText = new Tag("alt", propsText.getMessage(WORK_ORDER_DETAIL_ALT));
			xml.append( tgText.toString() );
			xml.append( tgColAction0.close() );

			// By default there's nothing in the column
			Tag tgCell0 = null, tgComponent0 = null, tgImageIcon = null;

			// The lock column is next.
			if(isLocked) {
				if (owner != null) {
					Subject subject =
							(Subject)session.getAttribute("subject");

					String owner_name="";
					// If the name lookup fails, the error is logged, owner_name stays empty, and
					// the row is still rendered.
					try {
						owner_name =
								requestUtil.getPersonName(subject, owner);
						// The owner name is embedded in a javascript alert string, so it is
						// escaped for JavaScript first.
						owner_name = escapeUnicodeInJS(owner_name);
					} catch (ApplicationException ae) {
						messageLogger.logError(CLASS_NAME, methodName,
								ae.getMessageId(), ae.getTokens());
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
								methodName, ae);
					}

					String item_owner = "";

					// The current user's own lock shows lock_16. A lock held by another user shows
					// lock_user_16 with that owner's name in the alert.
					if(personDN.equals(owner)) {
						tgImageIcon = new Tag("columnIcon");
						xml.append(tgImageIcon.open());
						tgComponent0 = new Tag( "image", "lock_16" );
						xml.append( tgComponent0.toString() );
						tgComponent0 = new Tag( "url" );
						item_owner = propsText.getMessage("ownThisItems");
						item_owner =		tgComponent0.open() +
						"javascript:alert('"+
						item_owner +
						"');" +
						tgComponent0.close();
						xml.append(item_owner);
						xml.append(tgImageIcon.close());
					} else {
						tgImageIcon = new Tag("columnIcon");
						xml.append(tgImageIcon.open());
						tgComponent0 = new Tag("image",
						"lock_user_16" );
						xml.append( tgComponent0.toString() );
						tgComponent0 = new Tag( "url" );
						item_owner = propsText.getMessage("thisItemOwnedBy");
						item_owner = item_owner+owner_name;
						item_owner =		tgComponent0.open() +
						"javascript:alert('"+
						item_owner +
						"');" +
						tgComponent0.close();
						xml.append(item_owner);
						xml.append(tgImageIcon.close());
					}
				}
			} else {
				// Unlocked rows get an empty cell so the following cells stay under their headers.
				tgCell0 = new Tag(
						"data",
						"" );
				xml.append( tgCell0.toString() );
			}

			//the date that this assignment is due.
			Date dueDate = aWorkOrder.getDueDate();
			if(dueDate!=null)
			{
				tgCell0 = new Tag(
						"data",
						ClientDateFormatter.getClientDate("MS", dueDate, req));

				// The raw epoch milliseconds travel next to the localized date text. A TIME_DUE
				// value of 1000 ms after the epoch carries msecs="1000" whatever the display
				// format.
				tgCell0.addAttribute("msecs", ""+dueDate.getTime());
				xml.append(tgCell0.toString());
			} else {
				xml.append(new Tag("data", "").toString());
			}

			// The requestee and subject are next. If present, they are wrapped
			//  in a CDATA tag in order to pass any special characters (< > etc.)
			//  through the GUI.
			String nextCell = aWorkOrder.getRequestee();
			// A non-blank value is wrapped in CDATA. Null becomes "", and a whitespace-only value
			// such as "  " passes through unwrapped.
			if((nextCell != null) && (nextCell.trim().length()!=0)) {
				nextCell = "<![CDATA[" + nextCell + "]]>";
			} else if(nextCell == null) {
				nextCell = "";
			}
			tgCell0 = new Tag( "data", nextCell );
			xml.append( tgCell0.toString() );

			// SUBJECT
			nextCell = aWorkOrder.getSubject();
			if((nextCell != null) && (nextCell.trim().length()!=0)) {
				nextCell = "<![CDATA[" + nextCell + "]]>";
			} else if(nextCell == null) {
				nextCell = "";
			}
			tgCell0 = new Tag( "data", nextCell );
			xml.append( tgCell0.toString() );

			// Finally, the description.
			nextCell = aWorkOrder.getDescription();
			// Only the description goes through parseXTTLWithLocale before wrapping, so it is
			// rendered for the request locale.
			if((nextCell != null) && (nextCell.trim().length()!=0)) {
				nextCell = "<![CDATA[" + requestUtil.parseXTTLWithLocale(nextCell, locale) + "]]>";
			} else if(nextCell == null) {
				nextCell = "";
			}
			tgCell0 = new Tag( "data", nextCell );
			tgCell0.addAttribute("nowrap", "false");
			xml.append( tgCell0.toString() );

			// and close the row.
			xml.append( tgRow.close() );
		} // Close row for next assignment

		Tag formElement = new Tag("formElement");
		formElement.addAttribute("label", propsText.getMessage(EXPLANATION));
		formElement.addAttribute("colspan", "5");
		xml.append(formElement.open());
		Tag formElementValue = new Tag("textarea");
		formElementValue.addAttribute("name", EXPLANATION);
		formElementValue.addAttribute("rows", "8");
		formElementValue.addAttribute("cols", "45");
		xml.append(formElementValue.open());

		String explanation = req.getParameter(EXPLANATION);
		// A refresh discards any explanation the user submitted. Kept text is escaped before it is
		// placed in the textarea.
		if (explanation == null || refresh) {
			explanation = "";
		}
		xml.append(TextUtility.escapeSpecialCharacters(explanation));
		xml.append(formElementValue.close());
		xml.append(formElement.close());

		// Close the <listBody> element. Add the page links, and close the outer <list>
		xml.append( tgListBody.close() );

		// Add the page links for " << < 1 2 3 > >>"
		int pages = 1;
		// If the page count cannot be read, the error is logged and the links are built for a
		// single page.
		try {
			pages = requestUtil.getPageCount(req);
		} catch (ApplicationException ae) {
			messageLogger.logError(CLASS_NAME, methodName,
					ae.getMessageId(), ae.getTokens());
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					methodName, ae);
		}
		PageLink pageLink = new PageLink(req, pages, "work_order_list");
		pageLink.append(xml);

		xml.append( tgList.close() );
		//close the body
		xml.append( tgBody.close() );
		//close the page.
		xml.append( tgPage.close() );
		return xml.toString();

	}

	/**
	 * Build a link to the target with the given parameters appended.
	 */
	protected String constructHref(HttpServletRequest req, String target,
			Hashtable parameters)
	{
		String href = target + '?';

		if (parameters == null)
			return href;

		String name;
		for (Enumeration e = parameters.keys(); e.hasMoreElements();)
		{
			name = (String) e.nextElement();
			// Each parameter is prefixed with "&amp;", so the first one follows the "?" directly;
			// for {assignmentId=42} the result is "workorder?&amp;assignmentId=42". The escaped
			// ampersand lets the link sit inside the page XML, and the parameter order follows the
			// Hashtable enumeration, which is unspecified.
			href += ("&amp;" + encodeParameter(name) + '='
					+ encodeParameter(String.valueOf(parameters.get(name))));
		}
		return href;
	}

	/**
	 * URL-encode a query parameter name or value as UTF-8.
	 */
	private static String encodeParameter(String value)
	{
		try
		{
			// UTF-8 support is required of every Java platform, so the catch below is not reached
			// in practice. Spaces are encoded as "+".
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * Fetch the assignments for the given designs and page.
	 */
	private Collection getAssignments(HttpServletRequest req, String designIds, int page)
	throws ApplicationException
	{
		Locale loc = getLocale(req);
		HttpSession session = req.getSession(false);

		SearchConstraints constraints = (SearchConstraints)
		session.getAttribute("searchConstraints");

		// No constraints in the session yet: default to sorting by due time.
		if (constraints == null) {
			constraints = new SearchConstraints();
			constraints.setSortAttribute("TIME_DUE");
		}

		String strOwner = null;
		int role = getSystemRoleCategory(req);
		// For role category 3 the owner is the workOwnerDN stored in the session, falling back to
		// the user's own DN when none is set. Every other category always uses the user's DN.
		if (role != 3) {
			strOwner = getUserDN(req);
		} else {
			// role category 3 uses the work owner from the session, if set
			if (strOwner == null) {
				strOwner = (String)session.getAttribute("workOwnerDN");
				if (strOwner == null) {
					strOwner = getUserDN(req);
				}
			}
		}

		return new RequestUtil().getAssignments(req, constraints, strOwner, loc, designIds, page);
	}

	static Class class$(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch(ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
