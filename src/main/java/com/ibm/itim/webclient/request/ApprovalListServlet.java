/*
 * Renders a paged approval list of a user's work assignments as XML, which the inherited list
 * renderer turns into HTML. service checks the session and asks createApprovalListScreen for the
 * page XML. It sends the user back to the to-do list when that XML is empty or an
 * ApplicationException is thrown. createApprovalListScreen appends, in order, the head, the
 * approve, reject and done links, the column headers, one row per assignment fetched through
 * getAssignments, an explanation text area and the page links. Checkbox selections are kept in the
 * session through MultiSelectUtility under the APPROVAL_LIST_CB key.
 */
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
 * Has no instance fields, only static constants and loggers, so per-user state such as selections
 * and sort settings is kept in the HTTP session rather than on the servlet.
 */
public class ApprovalListServlet extends ListRenderingServlet {

    /**
     * Written as the name attribute of the root page element.
     */
    private static final String PAGE_NAME = "Approval List";
    /**
     * Label key for the final breadcrumb segment, shown after the to-do list label.
     */
    private static final String APPROVAL_LIST_PATH = "approvalListPath";
    /**
     * Label key for the alt text of each row's detail link.
     */
    private static final String APPROVAL_DETAIL_ALT = "approvalAlt";
    /**
     * Label key for the text of the done link that returns to the to-do tab.
     */
    public static final String DONE_TEXT = "doneText";
    
    /**
     * Name shared by every row checkbox and key for MultiSelectUtility; the session table cleared
     * on a fresh load uses this key prefixed with "Multi-Select-Table".
     */
    public static final String APPROVAL_LIST_CB = "approvalListCB";
    /**
     * Name of a hidden input written empty into the list body, and of a parameter set to "y" on
     * each row's detail link.
     */
    public static final String FROM_APPROVAL_LIST = "fromApprovalList";

    // Trace Logger
    private static final String CLASS_NAME = ApprovalListServlet.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ApprovalListServlet.class);

    // Message Logger
    private static final SystemLog messageLogger = SystemLog.getInstance();

    /**
     * Builds and outputs the approval list screen.
     * 
     * @param request
     *            java Http servlet request
     * @param response
     *            java Http servlet response
     * @exception ServletException
     *                any servlet exceptions
     */
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Set the UTF-8 content type for the response
        setUTF8ContentType(response);
        // getSession(false) returns null instead of creating a session, so an expired session is
        // detected here rather than replaced by a new empty one.
        HttpSession session = request.getSession(false);
        Locale locale = getLocale(request);

        // If session has been invalidated then forward to logon page.
        if (session == null) {
            // The timeout text is looked up for the request locale and passed to the logon page as
            // the "message" request attribute.
            I18NMessage mesg = new I18NMessage(locale, "tmsMessages");
            String message = mesg.getMessage("main.jsp.sessionTimeout");
            request.setAttribute("message", message);
            getServletContext().getRequestDispatcher("/logon").forward(request, response);
            return;
        }

        try {
            // An empty string means there are no assignments; any other value is the complete page
            // XML.
            String screen = createApprovalListScreen(request);

            // If there no assignments left to approve, go back to the to do list screen.
            if (screen.length() == 0) {
                String url = "/request?Tab=ToDo&Page=";
                getServletContext().getRequestDispatcher(url).forward(request, response);
            } else {
                
                // use the oldlist transformer
                Map pMap = new HashMap();
                // Chooses the transformer toHtml applies to this page's XML.
                pMap.put("use_list", "oldlist");
                
                toHtml(screen, pMap, request, response);
                
            }
        } catch (ApplicationException e) {
            // The error goes to both the trace and the message log; its message id and tokens are
            // then handed to the to-do page as request attributes.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e);
            messageLogger.logError(CLASS_NAME, "service", e.getMessageId(), e.getTokens());

            request.setAttribute("messageId", e.getMessageId());
            request.setAttribute("tokens", e.getTokens());
            String url = "/request?Tab=ToDo&Page=";
            getServletContext().getRequestDispatcher(url).forward(request, response);
            return;
        }
    }

    /**
     * Creates the Approval List screen from the work assignments.
     * 
     * @param request :
     *            servlet request
     * @return the formatted String, or an empty String if there are no assignments
     */
    private String createApprovalListScreen(HttpServletRequest request) throws ApplicationException, ServletException, IOException {
        // Labels hold fixed UI text, messages hold the no-checkbox warning, and custom labels hold
        // action names and cue text that are referenced by key.
        Locale locale = getLocale(request);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");
        I18NMessage customLabels = new I18NMessage(locale, "CustomLabels");
        HttpSession session = request.getSession(false);

        StringBuffer xmlBuffer = new StringBuffer("");

        int i = 0;

        Iterator it = null;

        // The page element opened here is closed only at the end; each open below has a matching
        // close, and the early return for an empty list discards this buffer unused.
        Tag pageTag = new Tag("page");
        pageTag.addAttribute("name", this.PAGE_NAME);
        xmlBuffer.append(pageTag.open());
        Tag pageHeaderTag = new Tag("head");
        /*
         * Adding pathInfo based on the labels message bundle.
         */
        xmlBuffer.append(pageHeaderTag.open());
        String pathstring = labels.getMessage("toDoList");
        String pathText = Path.getPath(labels, UIContext.getPathBase(request), pathstring);
        Tag pathInfoTag = new Tag("pathInfo");
        // The language direction of the label bundle is passed so the path can be laid out for
        // right-to-left locales.
        pathInfoTag.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        xmlBuffer.append(pathInfoTag.open());
        Tag pathTag = new Tag("path", pathText);
        xmlBuffer.append(pathTag.toString());
        String approvalListLabel = labels.getMessage(this.APPROVAL_LIST_PATH);
        Tag pathFinalTag = new Tag("finalPath", approvalListLabel);
        xmlBuffer.append(pathFinalTag.toString());
        xmlBuffer.append(pathInfoTag.close());
        xmlBuffer.append(pageHeaderTag.close());

        Tag pageBodyTag = new Tag("body");
        xmlBuffer.append(pageBodyTag.open());
        Tag cueTag = new Tag("cue");
        xmlBuffer.append(cueTag.open());
        // The designId parameter selects which assignments are listed and which action texts
        // apply; it is carried into the sort URL, a hidden input and every row link.
        String designIds = request.getParameter("designId");
        RequestUtil requestUtil = new RequestUtil();
        // The returned map supplies the cueText, approvalCode and rejectionCode entries read
        // below.
        Map actionTextMap = requestUtil.getActionText(request, designIds);

        String cueText = (String) actionTextMap.get("cueText");
        // Cue text starting with "$" is a custom label key: "$myCue " is trimmed and stripped of
        // "$" to look up "myCue".
        if (cueText != null && cueText.startsWith("$")) {
            cueText = customLabels.getMessage(cueText.trim().substring(1));
        }
        Tag textTag = new Tag("text", cueText);
        xmlBuffer.append(textTag.toString());
        xmlBuffer.append(cueTag.close());

        xmlBuffer.append(HelpUtil.constructHelpIcon(this.getServletConfig().getServletContext(), request, "APPROVAL_LIST"));

        // Building list
        Tag listTag = new Tag("list");
        xmlBuffer.append(listTag.open());

        // Building list header
        Tag listHeaderTag = new Tag("listHeader");
        listHeaderTag.addAttribute("noAbort", "true");
        xmlBuffer.append(listHeaderTag.open());
        // Page defaults to "1" and is URL-encoded because it is placed inside a quoted JavaScript
        // string in the link URL.
        String pageNo = request.getParameter("Page");
        if ((pageNo == null) || (pageNo.length() == 0))
            pageNo = "1";
        pageNo = encodeParameter(pageNo);
        // For page 2 this builds
        // javascript:submitRequestAction(document.forms['body'],'approval_control?Page=2','<approvalCode>');
        // with the approval code taken from the action map.
        StringBuffer urlBuffer = new StringBuffer("javascript:submitRequestAction(document.forms['body']" + ",");
        urlBuffer.append("'");
        urlBuffer.append("approval_control");
        urlBuffer.append("?");
        urlBuffer.append("Page");
        urlBuffer.append("=");
        urlBuffer.append(pageNo);
        urlBuffer.append("','");
        urlBuffer.append((String) actionTextMap.get("approvalCode"));
        urlBuffer.append("');");
        String approveURL = urlBuffer.toString();
        // The action code is also the key for its display text in the custom labels.
        String approveText = customLabels.getMessage((String) actionTextMap.get("approvalCode"));
        Tag linkTag = new Tag("linkText", approveText);
        linkTag.addAttribute("url", approveURL);
        xmlBuffer.append(linkTag.toString());

        // Same shape as the approve link, carrying the rejection code instead.
        urlBuffer = new StringBuffer("javascript:submitRequestAction(document.forms['body']" + ",");
        urlBuffer.append("'");
        urlBuffer.append("approval_control");
        urlBuffer.append("?");
        urlBuffer.append("Page");
        urlBuffer.append("=");
        urlBuffer.append(pageNo);
        urlBuffer.append("','");
        urlBuffer.append((String) actionTextMap.get("rejectionCode"));
        urlBuffer.append("');");
        String rejectURL = urlBuffer.toString();
        String rejectText = customLabels.getMessage((String) actionTextMap.get("rejectionCode"));
        linkTag = new Tag("linkText", rejectText);
        linkTag.addAttribute("url", rejectURL);
        xmlBuffer.append(linkTag.toString());

        urlBuffer = new StringBuffer("request");
        urlBuffer.append("?");
        urlBuffer.append("Tab");
        urlBuffer.append("=");
        urlBuffer.append("ToDo");
        String doneURL = urlBuffer.toString();
        String doneText = labels.getMessage(this.DONE_TEXT);
        linkTag = new Tag("linkText", doneText);
        linkTag.addAttribute("url", doneURL);
        linkTag.addAttribute("method", "post");
        xmlBuffer.append(linkTag.toString());

        Tag colHeaderTag;

        // For designId "a b" this gives approval_list?designId=a+b; without a designId the encoder
        // produces designId=null.
        urlBuffer = new StringBuffer("approval_list");
        urlBuffer.append("?");
        urlBuffer.append("designId");
        urlBuffer.append("=");
        urlBuffer.append(encodeParameter(designIds));
        String destinationURL = urlBuffer.toString();
        // TIME_DUE as the first sort column matches the default sort attribute used in
        // getAssignments.
        SessionBinder.setAttribute(session, "sortDestination", destinationURL);
        SessionBinder.setAttribute(session, "firstSortBy", "TIME_DUE");
        // Create blank colHeader for checkbox so checkbox rendered properly
        colHeaderTag = new Tag("colHeader");
        xmlBuffer.append(colHeaderTag.toString());

        // Create blank colHeader for viewAction column rendered preperly
        colHeaderTag = new Tag("colHeader");
        xmlBuffer.append(colHeaderTag.toString());
        
        // Create colHeader for locked image column rendered preperly
        String headerText = labels.getMessage("locked");
        // Only columns given a name and a sort type (text or date) are sortable; the description
        // header below has neither.
        colHeaderTag = new Tag( "colHeader", headerText );
        colHeaderTag.addAttribute("name", "LOCKED" );
        colHeaderTag.addAttribute("sort", "text" );
        xmlBuffer.append(colHeaderTag.toString());

        // Create colHeader for timeDue column rendered preperly
        headerText = labels.getMessage("timeDue");
        colHeaderTag = new Tag( "colHeader", headerText );
        colHeaderTag.addAttribute("name", "TIME_DUE" );
        colHeaderTag.addAttribute("sort", "date" );
        xmlBuffer.append(colHeaderTag.toString());
        
        // Create colHeader for requestedFor  column rendered preperly
        headerText = labels.getMessage("requestedFor");
        colHeaderTag = new Tag( "colHeader", headerText );
        colHeaderTag.addAttribute("name", "REQUESTEE_NAME" );
        colHeaderTag.addAttribute("sort", "text" );
        xmlBuffer.append(colHeaderTag.toString());

        // Create colHeader for subject  column rendered preperly
        headerText = labels.getMessage("subject");
        colHeaderTag = new Tag( "colHeader", headerText );
        colHeaderTag.addAttribute("name", "SUBJECT" );
        colHeaderTag.addAttribute("sort", "text" );
        xmlBuffer.append(colHeaderTag.toString());
        
        // Create colHeader for description  column rendered preperly
        headerText = labels.getMessage("todoDescription");
        colHeaderTag = new Tag( "colHeader", headerText );
        xmlBuffer.append(colHeaderTag.toString());

        xmlBuffer.append(listHeaderTag.close());

        // Building list body
        Tag listBodyTag = new Tag("listBody");
        xmlBuffer.append(listBodyTag.open());

        // Carries the localized warning for submitting with no checkbox checked.
        Input hidden = new Input("hidden", "checkboxMessage", messages.getMessage("nochxboxchecked"));
        xmlBuffer.append( hidden.toString() );

        // Runs before the stored selection state is cleared or read below.
        MultiSelectUtility.addCurrentPageSelection(request, APPROVAL_LIST_CB);
        int currPage = -1; // -1: we have changed pages
        int multiSelectPageNo = 1;
        // Used only as the colspan of the explanation text area.
        int columnNum = 5;

        String abortPageNo = request.getParameter("Page");
        boolean refresh = false;
        // A Page parameter means the user is paging inside the list: it is parsed as an integer
        // and drives both the selection lookup and the assignment query. Without it the list
        // counts as freshly opened, so stored selections are dropped and the explanation is
        // cleared later.
        if (abortPageNo != null && abortPageNo.trim().length() > 0) {
            currPage = Integer.parseInt(abortPageNo);
            multiSelectPageNo = currPage;
        } else {
            refresh = true;
            MultiSelectUtility.removeFromSession(request, APPROVAL_LIST_CB);
            session.removeAttribute("Multi-Select-Table" + APPROVAL_LIST_CB);
        }

        // Written back so the current page number travels with the next form submission.
        hidden = new Input("hidden", "multiSelectPageNo", Integer.toString(multiSelectPageNo));
        xmlBuffer.append( hidden.toString() );
        
        hidden = new Input("hidden", FROM_APPROVAL_LIST, "");
        xmlBuffer.append( hidden.toString() );
        
        hidden = new Input("hidden", "designId", designIds);
        xmlBuffer.append( hidden.toString() );

        // Reused for every row; all five keys are overwritten per row, so no value from one row
        // carries into the next row's link.
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        DistinguishedName user = requestUtil.getOwner(request);
        boolean sa = isSystemAdmin(request);
        // currPage is -1 when no Page parameter was sent; the returned ids are copied into a
        // Vector so each row's id can be tested with contains.
        String[] currPageSelectionArray = MultiSelectUtility.getCurrentPageSelection( request, APPROVAL_LIST_CB, currPage );
        Collection currentPageSelection = new Vector();
        if ( currPageSelectionArray != null ) {
            for( i=0; i<currPageSelectionArray.length; i++ )
                currentPageSelection.add(currPageSelectionArray[i]);
        }
        
        // get assignments according to constraints
        Collection processes = getAssignments( request, designIds, currPage );
        // Returns before any row is written; the session attributes and selection changes made
        // above stay in effect.
        if (processes.size() == 0) return "";
        
        Tag cellTag;
        for (it = processes.iterator(); it.hasNext();) {
            // Build row
            Assignment assignment = (Assignment) it.next();
            Tag rowTag = new Tag("row");
            xmlBuffer.append(rowTag.open());
            
            // The id as a string is the checkbox value, the assignmentId link parameter and the
            // value matched against stored selections.
            String assignmentId = Long.toString( assignment.getId() );
            DistinguishedName lockOwner = assignment.getLockOwner();
            boolean locked = assignment.isLocked();
            
            // Build checkbox cell
            Tag inputTag = new Tag("input");
            inputTag.addAttribute("type", "checkbox");
            inputTag.addAttribute("name", APPROVAL_LIST_CB);
            // A non-admin sees a disabled checkbox for an item locked by another user or locked
            // with no recorded owner; a system administrator or the lock holder can still select
            // it.
            if ( !sa && locked 
                  && ( lockOwner == null || !user.equals( lockOwner ) ) )
                inputTag.addAttribute("disabled","true");
            
            inputTag.addAttribute("value", assignmentId );
            if ( currentPageSelection.contains(assignmentId) )
                inputTag.addAttribute("checked","true");
            Tag actionTag = new Tag("action", inputTag);
            xmlBuffer.append(actionTag.toString());

            // Build viewAction column
            cellTag = new Tag("viewAction");
            xmlBuffer.append(cellTag.open());
            // oldPage falls back to "1" when no Page parameter was sent.
            String oldPage = request.getParameter("Page");
            if (oldPage != null && oldPage.trim().length() > 0) {
                parameters.put("oldPage", oldPage);
            } else {
                parameters.put("oldPage", "1");
            }
            parameters.put("assignmentId", assignmentId);
            parameters.put("designId", designIds);
            parameters.put( FROM_APPROVAL_LIST, "y" );
            urlBuffer = new StringBuffer("approval_list");
            urlBuffer.append("?");
            urlBuffer.append("designId");
            urlBuffer.append("=");
            urlBuffer.append(encodeParameter(designIds));
            // cancel_url points back at this list with the same designId; constructHref encodes it
            // again as one parameter value, so its own "?" and "=" stay inside that value.
            parameters.put( "cancel_url", urlBuffer.toString() );
            // Builds the "approval?..." link to the assignment's detail page.
            String href = constructHref(request, "approval", parameters);
            Tag urlTag = new Tag("url", href);

            xmlBuffer.append(urlTag.toString());
            Tag altTag = new Tag("alt", labels.getMessage(this.APPROVAL_DETAIL_ALT));
            xmlBuffer.append(altTag.toString());
            xmlBuffer.append(cellTag.close());
            
            Tag columnIconTag = null;
            Tag imageTag = null;
            Tag urlAction = null;
            
            // if so, find image for locked
            if ( locked ) {
                if ( lockOwner != null ) {
                    Subject subject = (Subject)session.getAttribute( "subject" );
                    String name = "";
                    // A failed name lookup is logged and leaves the name empty, so the alert then
                    // shows only the "thisItemOwnedBy" label.
                    try {
                        name = requestUtil.getPersonName( subject, lockOwner );
                        // The name is placed inside a JavaScript alert string, so it is escaped
                        // for that context with the inherited helper.
                        name = escapeUnicodeInJS( name );                
                    } catch ( ApplicationException ae ) {
                        messageLogger.logError(CLASS_NAME, "createApprovalListScreen", ae.getMessageId(), ae.getTokens());
                        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createApprovalListScreen", ae);
                    }
                
                    if ( user.equals( lockOwner ) ) {
                        columnIconTag = new Tag("columnIcon");
                        xmlBuffer.append(columnIconTag.open());
                        imageTag = new Tag( "image",
                                            "lock_16" );
                        xmlBuffer.append(imageTag.toString());
                
                        urlAction = new Tag("url");
                        String message = labels.getMessage("ownThisItems");
                        // The url element holds a javascript: alert that shows the message for
                        // this icon.
                        xmlBuffer.append( new StringBuffer().append( urlAction.open() )
                                                           .append( "javascript:alert('" )
                                                           .append( message )
                                                           .append( "');" )
                                                           .append( urlAction.close() )
                                                           .toString()
                                        );
                
                        xmlBuffer.append(columnIconTag.close());
                    } else {
                        columnIconTag = new Tag("columnIcon");
                        xmlBuffer.append(columnIconTag.open());
                        imageTag = new Tag( "image",
                                            "lock_user_16" );
                        xmlBuffer.append(imageTag.toString());
                
                        urlAction = new Tag("url");
                        String message = new StringBuffer().append( labels.getMessage("thisItemOwnedBy") )
                                                           .append( name )
                                                           .toString();
                        xmlBuffer.append( new StringBuffer().append( urlAction.open() )
                                                           .append( "javascript:alert('" )
                                                           .append( message )
                                                           .append( "');" )
                                                           .append( urlAction.close() )
                                                           .toString()
                                        );
                
                        xmlBuffer.append(columnIconTag.close());
                    }
                }
            } else {
                Tag dataTag = new Tag("data", "");
                xmlBuffer.append(dataTag.toString());
            }

            // Bulld timeDue column
            Date timeDue = assignment.getDueDate();
            // With no due date an empty cell is written, so the remaining cells of that row stay
            // under their headers.
            if (timeDue != null) {
                Tag dataTag = new Tag("data", ClientDateFormatter.getClientDate("MS", timeDue, request));
                // The epoch milliseconds give the "date" sort on the TIME_DUE column a numeric
                // value, while the cell text is the client-formatted date.
                dataTag.addAttribute("msecs", new StringBuffer().append("").append( timeDue.getTime() ).toString());
                xmlBuffer.append(dataTag.toString());
            } else {
                Tag dataTag = new Tag("data", "");
                xmlBuffer.append(dataTag.toString());
            }
            // Build requestedFor column
            String todoRequestedFor = assignment.getRequestee();
            // Non-blank values are wrapped in CDATA so characters such as "<" or "&" reach the XML
            // as written; whitespace-only values are kept as they are and null becomes an empty
            // cell.
            if( todoRequestedFor != null && todoRequestedFor.trim().length() != 0 ) {
            	todoRequestedFor = new StringBuffer( "<![CDATA[" )
            	.append( todoRequestedFor )
            	.append( "]]>" ).toString();
            }
            else if( todoRequestedFor == null ) 
            	todoRequestedFor = "";
            Tag dataTag = new Tag("data", todoRequestedFor);
            xmlBuffer.append(dataTag.toString());

            // build subject column
            String todoSubject = assignment.getSubject();
            // Same rule as the requestedFor column: CDATA for non-blank text, as-is for blank
            // text, empty for null.
            if( todoSubject != null && todoSubject.trim().length() != 0 ) {
            	todoSubject = new StringBuffer( "<![CDATA[" )
            	.append( todoSubject )
            	.append( "]]>" ).toString();
            }
            else if( todoSubject == null ) 
            	todoSubject = "";
            dataTag = new Tag("data", todoSubject);
            xmlBuffer.append(dataTag.toString());
            
            // build Description column
            String todoDesc = assignment.getDescription();
            // The description is first run through parseXTTLWithLocale with the request locale,
            // then wrapped in CDATA like the other columns.
            if( todoDesc != null && todoDesc.trim().length() != 0 ) {
            	todoDesc =  new StringBuffer()
            					.append( "<![CDATA[" )
            					.append( requestUtil.parseXTTLWithLocale( todoDesc, locale ) )
            					.append( "]]>" )
            					.toString();
            }
            else if( todoDesc == null ) 
            	todoDesc = "";
            dataTag = new Tag("data", todoDesc);
            dataTag.addAttribute( "nowrap", "false" );
            xmlBuffer.append(dataTag.toString());
            
            // close the row tag
            xmlBuffer.append(rowTag.close());
        } // for ( Iterator it = processes.iterator(); it.hasNext(); )
                
        /* Adding textarea to capture approval/rejection explanation
         */
        Tag controlTag = new Tag("formElement");
        controlTag.addAttribute( "label", labels.getMessage( "explanation" ) );
        // Spans the five columns that follow the checkbox.
        controlTag.addAttribute( "colspan", String.valueOf( columnNum ) );
        xmlBuffer.append( controlTag.open() );
        Tag controlValueTag = new Tag("textarea");
        controlValueTag.addAttribute( "name", "explanation" );
        controlValueTag.addAttribute( "rows", "8" );
        controlValueTag.addAttribute( "cols", "45" );
        xmlBuffer.append( controlValueTag.open() );
        String explanation = request.getParameter( "explanation" );
        // On a fresh load the explanation is blanked even if one was posted; when paging, the
        // typed text is escaped and shown again.
        if ( explanation == null || refresh ) explanation = "";
        xmlBuffer.append( TextUtility.escapeSpecialCharacters( explanation ) );
        xmlBuffer.append( controlValueTag.close() );
        xmlBuffer.append( controlTag.close() );

        xmlBuffer.append(listBodyTag.close());
        int pages = 1;
        // A failed page count is logged and a single page is assumed, so the list still renders.
        try {
            pages = requestUtil.getPageCount(request);
        } catch (ApplicationException e1) {
            messageLogger.logError(CLASS_NAME, "createApprovalListScreen", e1.getMessageId(), e1.getTokens());
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createApprovalListScreen", e1);
        }
        // The page links are appended inside the list element, before it is closed.
        PageLink pageLink = new PageLink(request, pages, "approval_list");
        pageLink.append(xmlBuffer);
        xmlBuffer.append(listTag.close());
        xmlBuffer.append(pageBodyTag.close());
        xmlBuffer.append(pageTag.close());
        return (xmlBuffer.toString());

    }

    /**
     * Builds a link to the target with the given parameters appended.
     * 
     * @param target
     *            the link target
     * @param parameters
     *            the query parameters, may be null
     * @return the link
     */
    protected String constructHref(HttpServletRequest request, String target, Hashtable parameters) {
        // The query always ends in "?", and each parameter is then prefixed with "&amp;", so the
        // first pair reads "?&amp;name=value". Hashtable key order is unspecified, so parameter
        // order varies.
        String href = new StringBuffer().append(target).append('?').toString();
        // A null map yields just the target followed by "?".
        if (parameters == null)
            return href;
        for (Enumeration e = parameters.keys(); e.hasMoreElements();) {
            String param = (String) e.nextElement();
            // Keys are appended unencoded; values go through String.valueOf and URL encoding, so
            // assignmentId 42 adds "&amp;assignmentId=42".
            href = new StringBuffer().append(href).append("&amp;").append(param).append('=').append(encodeParameter(String.valueOf(parameters.get(param)))).toString();
        }
        return href;
    }

    /**
     * Encodes in application/x-www-form-urlencoded form with UTF-8, so a space becomes "+" and "/"
     * becomes "%2F". A null value becomes the text "null" through String.valueOf. UTF-8 is a
     * charset every Java platform must support, so the exception branch is not expected to run.
     */
    private static String encodeParameter(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Queries one page of assignments, passing page -1 through unchanged when no Page parameter
     * was sent.
     */
    private Collection getAssignments( HttpServletRequest request, String designIds, int page ) throws ApplicationException {
        
        Locale loc = getLocale(request);
        HttpSession session = request.getSession(false);

        // get search constraints
        SearchConstraints constraints = (SearchConstraints) session.getAttribute( "searchConstraints" );
        
        // Without stored search constraints a new set is used, sorted by TIME_DUE.
        if (constraints == null) {
            constraints = new SearchConstraints();
            constraints.setSortAttribute( "TIME_DUE" );
        }

        // get user's DN
        String userDN = null;
        // For system role category 3 the DN comes from the session attribute workOwnerDN, falling
        // back to the logged-in user's DN; every other category uses the logged-in user's DN
        // directly.
        int category = getSystemRoleCategory(request);
        if (category != 3)
            userDN = getUserDN(request);
        else {
            if (userDN == null) {
                userDN = (String) session.getAttribute("workOwnerDN");
                if (userDN == null) {
                    // fall back to the logged-in user's DN when workOwnerDN is not set
                    userDN = getUserDN(request);
                }
            }
        }
       
        // The query itself is delegated to a new RequestUtil with the constraints, owner DN,
        // locale, design ids and page.
        return (new RequestUtil()).getAssignments( request, constraints, userDN, loc, 
                                                   designIds, page );
        
    }
}
