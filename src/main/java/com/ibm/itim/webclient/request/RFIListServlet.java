package com.ibm.itim.webclient.request;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.organization.SearchConstraints;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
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
 * Generates a view of the list of RFI assignments for the requested
 * design IDs.
 */
public class RFIListServlet extends ListRenderingServlet {
	
	private static final String PAGE_NAME = "RFI List";
	
	// Label key for the final part of the path of this page
	private static final String RFI_LIST_PATH = "rfiListPath";
	
	private static final String RFI_DETAIL_ALT = "rfiDetailAlt";
	
	private static final String SUBMIT_TEXT = "submitText";
	
	// Logger variables
	private static final String CLASS_NAME = RFIListServlet.class.getName();
	
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(RFIListServlet.class);
	
	private static final SystemLog messageLogger = SystemLog.getInstance();
	
	// pending request action names
	public static final String SUBMIT = "submit";
	
	public static final String RFI_LIST_CB = "rfiListCB";
	
	public static final String FROM_RFI_LIST = "fromRFIList" ;
		
	public static final String STORED_MAP = "storedMap" ;
    
	/**
     * Handle a service() call from the servlet engine. Generates the view of
     * the RFI list, or forwards to the to-do list when there are no RFI
     * assignments to display.
     * 
     * @param req
     *            the request object
     * @param res
     *            the response object
     * 
     * @exception IOException
     *                If an I/O error occurs
     * @exception ServletException
     *                If a servlet exception occurs
     * 
     * @see javax.servlet.http.HttpServlet#service(HttpServletRequest,
     *      HttpServletResponse)
     */
    
    public void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
    	
    	final String METHOD_NAME = "service";
    	String content;

		// Indicate that this servlet uses UTF-8 formatting
		setUTF8ContentType(res);

		// Retrieve the session. If the session is not found, forward to the
		// login servlet with
		// an error message.
		HttpSession session = req.getSession(false);
		Locale locale = getLocale(req);
		// An expired or absent session goes back to logon with a timeout message. No new session
		// is created here.
		if (session == null) {
		    I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
		    String message = i18NMessage.getMessage("main.jsp.sessionTimeout"); 
		    req.setAttribute("message", message);
		    getServletContext().getRequestDispatcher("/logon").forward(req, res);
		    return;
		}

		try {
		    content = createRFIListScreen(req);
				
		    // An empty string here means createRFIListScreen found no assignments for the
		    // requested design IDs, so the user is sent back to the to-do list instead of being
		    // shown an empty table.
		    if (0 == content.length()) {
				getServletContext().getRequestDispatcher("/request?Tab=ToDo&Page=").forward(req, res);
		    } else {
			    // Selects the older list rendering for this page.
			    Map params = new HashMap() ;
				params.put("use_list", "oldlist");
				toHtml(content, params, req, res);
		    }
		} catch (ApplicationException e) {
		    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
		    messageLogger.logError(CLASS_NAME, METHOD_NAME, e.getMessageId(), e.getTokens());
			req.setAttribute("messageId", e.getMessageId());
			req.setAttribute("tokens", e.getTokens());
			getServletContext().getRequestDispatcher("/request?Tab=ToDo&Page=").forward(req, res);
		}


    }

    /**
     * Creates an XML document and returns it.
     * @param req
	        The HTTP Servlet Request object
	 * @throws ApplicationException
	 * @throws ServletException
	 * @throws IOException
	 * 
     * @return
            The XML string, or an empty string if there are no RFI assignments
     */
    private String createRFIListScreen(HttpServletRequest req) throws ApplicationException, ServletException, IOException {

    	final String METHOD_NAME = "createRFIListScreen";
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages");
		I18NMessage customLabels = 
			new I18NMessage(locale, "CustomLabels"); 
		HttpSession session = req.getSession(false);
		StringBuffer xml = new StringBuffer("");
		
		// Start building the XML for this page.
		Tag page = new Tag("page");
		page.addAttribute("name", PAGE_NAME);
		xml.append(page.open());
		
		// The head
		Tag head = new Tag("head");
		xml.append(head.open());
		
		// Add the path
		// Determine the first part of the path
		String pathstring = labels.getMessage("toDoList");
		String pathText = Path.getPath(labels, UIContext.getPathBase(req), pathstring);
		
		// Add the direction of the path component
		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		xml.append(pathInfo.open());
		
		// Include the first part of the path in the pathParts element.
		Tag path = new Tag("path", pathText);
		xml.append(path.toString());
		
		// Include the final part of the path in the pathPart element.
		String rfiListLabel = labels.getMessage(RFI_LIST_PATH);
		Tag pathFinal = new Tag("finalPath", rfiListLabel);
		xml.append(pathFinal.toString());
		
		
		// Add the close of the pathInfo
		xml.append(pathInfo.close());
		
		// Add the close of the head
		xml.append(head.close());
		
		// Add the body
		Tag body = new Tag("body");
		xml.append(body.open());
		
		// Start the cue
		Tag cue = new Tag("cue");
		xml.append(cue.open());

		// Add the cue text.
		// If the text in the database does not start with the "$" look-up
		// prefix, then use the text in the database
		String cueText;
		String designIds = req.getParameter("designId");
		RequestUtil requestUtil = new RequestUtil();
		Map actionTextMap = requestUtil.getActionText(req, designIds);
		cueText = (String) actionTextMap.get("cueText");
		if (cueText != null) {
		    if (cueText.startsWith("$")){
		    	            
			    // A "$" prefix marks a key into CustomLabels. For example, "$myCue " becomes the
			    // lookup key "myCue" once trimmed and the "$" is removed.
			    cueText = customLabels.getMessage(cueText.trim().substring(1) );
		    }
		}

		Tag text = new Tag("text", cueText);
		xml.append(text.toString());

		// Done with the cue
		xml.append(cue.close());
		
		// Add the help icon
		xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "RFI_LIST"));
		
		// Start the List
		Tag list = new Tag("list");
		xml.append(list.open());

		// Handling of header information for the action menu in the list
		// header
		Tag listHeader = new Tag("listHeader");
		listHeader.addAttribute("noAbort", "true");
		xml.append(listHeader.open());
		
		// Handling of the request actions when list header is in a page
		// verify required parameters
		String pageNo = req.getParameter("Page");
		
		// The submit action posts back to the page currently shown, defaulting to page 1 when none
		// is given.
		if (null == pageNo || pageNo.length() == 0) {
		    pageNo = "1";
		}
		
		// Setup the URL to submit request actions.
		StringBuffer urlBuffer = new StringBuffer("javascript:submitRequestAction(document.forms['body'],");
		urlBuffer.append("'");
		urlBuffer.append("rfi_control");
		urlBuffer.append("?");
		urlBuffer.append("Page");
		urlBuffer.append("=");
		urlBuffer.append(pageNo);
		urlBuffer.append("','");
		urlBuffer.append(SUBMIT);
		urlBuffer.append("');");
		
		String submitURL = urlBuffer.toString();
		
		String submitText = labels.getMessage(SUBMIT_TEXT);
		
		// Add the request actions to the XML
		Tag submitTag = new Tag("linkText", submitText);
		submitTag.addAttribute("url", submitURL);
		xml.append(submitTag.toString());		

		// Return back to the ToDo page within the request Tab.
		urlBuffer = new StringBuffer("request");
		urlBuffer.append("?");
		urlBuffer.append("Tab");
		urlBuffer.append("=");
		urlBuffer.append("ToDo");
		String doneURL = urlBuffer.toString();
		
		String doneText = labels.getMessage("doneText");
		
		// Add the done action to the XML
		Tag doneTag = new Tag("linkText", doneText);
		doneTag.addAttribute("url", doneURL);
		xml.append(doneTag.toString());		

		// remove the stored map from session when coming from the request list
		String fromRequestList = req.getParameter("fromRequestList") ;
		// Only the presence of fromRequestList matters, not its value. When it is present, the
		// stored map is cleared when arriving from the request list.
		if ( fromRequestList != null )
		    session.removeAttribute(STORED_MAP) ;
		
		

		// Generate the column headings
		// The destination for the sort actions (the current page with its
		// design ID)
		urlBuffer = new StringBuffer("rfi_list");
		urlBuffer.append("?");
		urlBuffer.append("designId");
		urlBuffer.append("=");
		urlBuffer.append(encodeQueryValue(designIds));
		String destinationURL = urlBuffer.toString();
		// The sort actions come back to this page with the same design IDs, URL-encoded so that
		// separators in the value stay part of one parameter.
		SessionBinder.setAttribute(session, "sortDestination", destinationURL);
		SessionBinder.setAttribute(session, "firstSortBy", "TIME_DUE");

		
		// The first two header cells have no label and line up with the checkbox column and the
		// view-action column of each row.
		Tag colHeader = new Tag("colHeader");
		xml.append(colHeader.toString());
				
		// The lock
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

		String requestedForLabel = labels.getMessage("requestedFor");
		colHeader = new Tag("colHeader", requestedForLabel);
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


		// Done with header section of the List
		xml.append(listHeader.close());

		// Add the list body
		Tag listBody = new Tag("listBody");
		xml.append(listBody.open());

		// add a hidden field containing the text for the "no checkboxes are checked" message
		Input hiddenField = new Input("hidden", "checkboxMessage", messages.getMessage("nochxboxchecked"));
		xml.append(hiddenField.toString());

		
		/* Save the items that were selected for each page into the session  */
		MultiSelectUtility.addCurrentPageSelection(req, RFI_LIST_CB);
		// -1 stays in place when no page was requested and is passed unchanged to
		// getCurrentPageSelection and getAssignments.
		int currPage = -1;
		int multiSelectPageNo = 1;
		
		
		/* Find the pageNo and if pageNo == null, then the user clicked on the
		 * ToDo tab or refreshed the page. In that case the remove all the checkboxes
		 * from the session and start anew. */
		String abortPageNo = req.getParameter("Page");
		
		// A missing or blank Page parameter means a fresh entry from the tab or a refresh, so
		// every stored checkbox selection is cleared. A present value must parse as an integer or
		// NumberFormatException escapes. For example, Page=3 gives currPage 3 and
		// multiSelectPageNo 3.
		if (abortPageNo != null && abortPageNo.trim().length() > 0){
			currPage = Integer.parseInt(abortPageNo);
			multiSelectPageNo = currPage;
		}
		else{
			MultiSelectUtility.removeFromSession(req, RFI_LIST_CB);
			session.removeAttribute("Multi-Select-Table" + RFI_LIST_CB);
		}
			    
		Input multiSelect = new Input("hidden", "multiSelectPageNo", Integer.toString(multiSelectPageNo) );
		xml.append(multiSelect.toString());
		
		// add the fromRFIList hidden parameter 
		Input fromRFIList = new Input("hidden", FROM_RFI_LIST, "");
		xml.append(fromRFIList.toString());	
		
		// add the design ID hidden parameter 
		Input designIdHidden = new Input("hidden", "designId", designIds);
		xml.append(designIdHidden.toString());	
		
		/*
		 * Get the appropriate assignments to display.
		 */
		// Add each assignment to the XML.
		Tag viewAction = null;
		Hashtable params = new Hashtable();
		DistinguishedName participant = requestUtil.getOwner(req);
		boolean isSystemAdmin = isSystemAdmin(req);
		
		String [] currentPageSelectionArray = MultiSelectUtility.
		    getCurrentPageSelection(req, RFI_LIST_CB, currPage);
		Vector currentPageSelection = new Vector() ;
		if ( currentPageSelectionArray != null ){
		    for ( int i = 0; i < currentPageSelectionArray.length; i++ )
		        currentPageSelection.add(currentPageSelectionArray[i]) ;		    
		}
		
		java.util.Collection processes = getAssignments(req, designIds, currPage);
		
		
		// handle the fact that no RFI tasks exist, in which case return 
		// an empty document
		if (processes.size() == 0) {
		    // This returns before the remaining page markup, the list body and the page links are
		    // built. Everything appended to xml so far is discarded, and the caller treats the
		    // empty result as "nothing to show".
		    return "";
		}

		for (Iterator it = processes.iterator(); it.hasNext();) {
			
		    Assignment assignment = (Assignment) it.next();
		    
			// Add the new row
			Tag row = new Tag("row");
			xml.append(row.open());


			// Determine the assignment Id and the lock state
			String assignmentId = Long.toString(assignment.getId());
			DistinguishedName lockOwner = assignment.getLockOwner();
			boolean isLocked = assignment.isLocked();
			
			// Add the cell that holds the checkmark for this row
			Tag input = new Tag("input");
			input.addAttribute("type", "checkbox");
			input.addAttribute("name", RFI_LIST_CB);
			// if the activity is locked and we're not the lock owner, then we
			// can't add it to our request, unless we are a system administrator
			if (!isSystemAdmin && isLocked && (lockOwner == null || !participant.equals(lockOwner))){
				input.addAttribute("disabled", "true");
			}
			input.addAttribute("value", assignmentId);				
			// Check whether this checkmark should be selected
			if (currentPageSelection.contains(assignmentId)) {
			    input.addAttribute("checked", "true");
			}
				
			Tag action = new Tag("action", input);
			xml.append(action.toString());

			// Add the view action for this row.
			viewAction = new Tag("viewAction");
			xml.append(viewAction.open());
			
			// Determine the current page
			String oldPage = req.getParameter("Page");
			// This reads the same Page parameter as pageNo above, so the detail link returns the
			// user to the page they came from.
			if (null == oldPage || oldPage.trim().length() == 0) {
			    oldPage = "1";
			}
			// Create the URL from the page
			params.put("oldPage", oldPage);
			params.put("designId", designIds);
			params.put("assignmentId", assignmentId);
			String href = constructHref(req, "rfi_detail", params);
				
			// Add the URL to the XML
			Tag urlTag = new Tag("url", href);
			xml.append(urlTag.toString());
			
			Tag alt = new Tag("alt", labels.getMessage(RFI_DETAIL_ALT));
			xml.append(alt.toString());
			
			// Close the view action
			xml.append(viewAction.close());

			// Determine if this request is locked, and use the appropriate icon
			Tag cell = null;
			Tag columnIcon = null;
			Tag img = null;
			Tag url =null;
			if (isLocked){
				// the request is locked
				// Determine the proper lock message based on the lock owner.

				if (lockOwner != null) {
				    Subject subject = (Subject) session.getAttribute("subject");	
					String personName="";
					// If the lock owner's name cannot be looked up, the error is only logged and
					// the name stays empty. The row is still rendered.
					try {
						personName = requestUtil.getPersonName(subject, lockOwner);
						// The name is escaped because it is placed inside a single-quoted
						// JavaScript alert string.
						personName = escapeUnicodeInJS(personName);
					} catch (ApplicationException e) {
					    messageLogger.logError(CLASS_NAME, METHOD_NAME, e.getMessageId(), e.getTokens());
					    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
					}

					if (participant.equals(lockOwner)){
						// the request is locked by myself
						// <columnIcon>
						columnIcon = new Tag("columnIcon");
						xml.append(columnIcon.open());
						
						// <image>lock_16</image>
						img = new Tag("image", "lock_16");
						xml.append(img.toString());
						
						// <url>javascript:alert('message');</url>
						// get the message which will be displayed when user clicks on lock image.
						url = new Tag("url");
						String message = labels.getMessage("ownThisItems");
						xml.append(url.open() + "javascript:alert('" + message + "');" + url.close());
						xml.append(columnIcon.close());						
					}else{
						// the request is locked by other user
						// <columnIcon>
						columnIcon = new Tag("columnIcon");
						xml.append(columnIcon.open());		
						// <image>lock_user_16</image>
						img = new Tag("image", "lock_user_16");
						xml.append(img.toString());
						// <url>javascript:alert('message');</url>
						// get the message which will be displayed when user clicks on lock image.
						url = new Tag("url");	
						String message = labels.getMessage("thisItemOwnedBy") + personName;
						xml.append(url.open() + "javascript:alert('" + message + "');" + url.close());
						xml.append(columnIcon.close());	       
					}
				}
					
			}else{
				// The request is not locked
				// Add the space for no lock
				cell = new Tag("data", "");
				xml.append(cell.toString());
			}
			
			// Add the assignment's due time and date 
			// in milliseconds and the short format
			Date date = assignment.getDueDate();
			// With no due date, an empty cell is written so that the row keeps the header's
			// column count.
			if (date != null){
				cell = new Tag("data", ClientDateFormatter.getClientDate("MS", date, req));
				cell.addAttribute("msecs", "" + date.getTime());
				xml.append(cell.toString());
			} else {
				cell = new Tag("data", "");
				xml.append(cell.toString());
			}
			
			// Add the requestee's name.
			String todoRequestedFor = assignment.getRequestee();
			// Text with non-blank content is wrapped in CDATA so that markup characters in user
			// data do not break the XML. Whitespace-only text is passed through unwrapped, and
			// null becomes an empty cell so the column count stays fixed.
			if (todoRequestedFor != null && todoRequestedFor.trim().length() != 0) {
			    // Protect the contents for XML and HTML for this field
				todoRequestedFor = "<![CDATA[" + todoRequestedFor + "]]>";
			} else if (null == todoRequestedFor) {
			    todoRequestedFor = "";
			}
			cell = new Tag("data", todoRequestedFor);
			xml.append(cell.toString());

			// Add the assignment subject.
			String todoSubject = assignment.getSubject();
			if (todoSubject != null && todoSubject.trim().length() !=0) {
			    // Protect the contents for XML and HTML for this field
				todoSubject = "<![CDATA[" + todoSubject + "]]>";
			} else if (null == todoSubject) {
			    todoSubject = "";
			}
			cell = new Tag("data", todoSubject);
			xml.append(cell.toString());

			
			// Add the assignment description.
			String todoDesc = assignment.getDescription();
			if (todoDesc != null && todoDesc.trim().length() != 0) {
			    // Protect the contents for XML and HTML for this field
				todoDesc = "<![CDATA[" + requestUtil.parseXTTLWithLocale(todoDesc, locale) + "]]>";
			} else if (null == todoDesc) {
			    todoDesc = "";
			}
			cell = new Tag("data", todoDesc);
			cell.addAttribute("nowrap", "false");
			xml.append(cell.toString());

			// Close the row
			xml.append(row.close());
		} // end of "for..."

		// Close the list body
		xml.append(listBody.close());
		
		int pages = 1 ;
		// If the page count fails, one page is assumed so that the list still renders.
		try {
		    pages = requestUtil.getPageCount(req);
		} catch( ApplicationException e ) {
		    messageLogger.logError(CLASS_NAME, METHOD_NAME, e.getMessageId(), e.getTokens());
		    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
		}

		// Add the page links and description (required only when there are
		// requests of the specified category)
		PageLink pageLink = new PageLink( req, pages, "rfi_list");
		pageLink.append(xml);

		// Close the List
		xml.append(list.close());

		// Close the body
		xml.append(body.close());

		// Close the XML
		xml.append(page.close());
		return xml.toString();
	}
    
    /**
     * Replaces the default implementation of the method, in order
     * to make correct usage of the ampersand in query string parameters, as
     * required by XML.
     * 
     * @param target -
     *            The site to link to.
     * @param parameters -
     *            The site's parameters.
     */
    protected String constructHref(HttpServletRequest req, String target,
            Hashtable parameters) {
        String href = new StringBuffer().append(target).append('?')
                .toString();

        if(parameters==null) 
        	return href;
        
    	
        Enumeration names = parameters.keys();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            // Each pair is prefixed with the escaped "&amp;", so the first parameter follows
            // "?&amp;". For example, target rfi_detail with assignmentId=7 gives
            // "rfi_detail?&amp;assignmentId=7". The pairs come in Hashtable order, which is not
            // insertion order.
            href = new StringBuffer(href).append("&amp;").append(name).append(
                    '=').append(encodeQueryValue(parameters.get(name))).toString();
        }
        return href;
    }

    /**
     * URL-encodes a query string parameter value.
     */
    private static String encodeQueryValue(Object value) {
        try {
            // String.valueOf turns a null value into the text "null", so a missing designId is
            // sent as designId=null and not dropped.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the JVM, so this branch is not reached in practice. An
            // empty value would be used if it were.
            return "";
        }
    }
    
	/**
	 * @param req
	 * @param designIds
	 * @param page
	 * @return the assignments to display
	 * @throws ApplicationException
	 */
	private Collection getAssignments(HttpServletRequest req, String designIds,
			int page) throws ApplicationException {
	    Locale loc = getLocale(req);
	    RequestUtil requestUtil = new RequestUtil();
	    HttpSession session = req.getSession(false);

	    SearchConstraints constraints = (SearchConstraints) session.getAttribute("searchConstraints");
	  
	    // Initialize the search constraints if not set 
	    if (constraints == null) {
	        constraints = new SearchConstraints();
	        constraints.setSortAttribute("TIME_DUE");
	    }

	    // Determine the assignment list to display.
	    // If the person adopted self-posture, use the current user (the
	    // manager, or person in self-service posture);
	    // If the person adopted work-for posture (system role category 3),
	    // use the user who is being worked for.
	    String userDN = null;
	    int systemRoleCategory = getSystemRoleCategory(req);
	    
	    // Category 3 is the work-for posture. That posture lists the assignments of workOwnerDN
	    // from the session, falling back to the current user if none is stored. Every other
	    // category uses the current user.
	    if (systemRoleCategory != 3) {
	        userDN = getUserDN(req);
	    }
	    else {
	        // userDN is always null at this point, so this test always passes.
	        if (userDN == null) {
	            userDN = (String) session.getAttribute("workOwnerDN");
	            if (userDN == null) {
	                userDN = getUserDN(req);
	            }
	        }
	    }
	    return requestUtil.getAssignments(req, constraints, userDN, loc, designIds, page);

	}

}
