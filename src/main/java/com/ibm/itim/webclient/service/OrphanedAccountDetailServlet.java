package com.ibm.itim.webclient.service;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.recon.ReconManager;
import com.ibm.itim.apps.ejb.recon.ReconManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.SearchControl;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.SessionBinder;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet that shows the details of an orphaned account, or the person search
 * used to pick the person who adopts the selected accounts
 */
public class OrphanedAccountDetailServlet extends BaseServlet {

    private HttpSession session;

    private static final String ABORT_ALT = "abortAlt";

    private static final String RECON_JNDI = "enroleejb.ReconManagerHome";

    private static final String ORPHAN_ADOPT_KEY = "adoptOrphan";

    // buttons
    private static final String BUTTON_CANCEL = "buttoncancel";

    private static final String PERSON_PROFILE_TYPE = "object_profile";

    private static final String FORM_NAME = "select_person";

    private static final String SELECT_PERSON = "selectPerson";

    private static final String SELECT_ACCOUNT_CUE = "selectAccountCue";

    private static final String COMMIT_BUTTON_URL =
	"javascript:submitFormInProvisioning(document.forms['body'],'adopt_orphan_servlet','forward_to_search')";

    private static final String COMMIT_BUTTON_IMAGE = "buttonsubmit";

    private static final String COMMIT_ALT = "submitAlt";

    public final static String DETAIL_FAIL_MSG = "com.ibm.itim.webclient.service.AdoptControlServlet.DETAILS_FAILED";

    public static final String FORWARD_TO_SEARCH = "forward_to_search";

    /**
     * Process all requests whether Get or Post
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
	    throws ServletException, IOException {
	// Set content type of response to utf-8
	setUTF8ContentType(res);

	// Get the string table
	I18NMessage errI18Message = new I18NMessage(getLocale(req),
		"tmsMessages");
	HttpSession session = req.getSession(false);

	try {
	    if (session == null) {
		// A missing session is turned into a NullPointerException, which the
		// OrphanedAccountException handler below does not catch, so it leaves service() uncaught.
		throw new NullPointerException();
	    }

	    RequestDispatcher dispatcher = null;
	    // action is null when the request carries no "operation" parameter, which falls through
	    // to the account detail form.
	    String action = req.getParameter("operation");
	    String callPath = (String) session
		    .getAttribute("adoption_call_path");

	    // The abort target falls back to "account_list" when the session has no adoption call
	    // path, or an empty one; getUserSearchScreen makes the same choice for its cancel button.
	    if (callPath != null && !callPath.equals(""))
		setAbortURL(req, callPath);
	    else
		setAbortURL(req, "account_list");

	    // copy the selected accounts dn to session
	    if (FORWARD_TO_SEARCH.equals(action)) {

		Collection accountDNCol = null;
		// The "delete" multi-select boxes take precedence; "accountCB" is read only when they
		// yield nothing.
		Object[] accDNs = MultiSelectUtility.getTotalSelection(req,
			"delete");

		// nothing picked with the multi-select boxes, try the
		// single-select one
		if (accDNs.length == 0)
		    accDNs = MultiSelectUtility.getTotalSelection(req,
			    "accountCB");

		accountDNCol = new Vector();
		// With no new selection the session's existing "selectedAccountsDN" is kept and rebound,
		// which may itself be null; a new selection replaces it entirely rather than merging.
		if (accDNs == null || accDNs.length == 0) {
		    // nothing selected, reuse the accounts already in the session
		    accountDNCol = (Collection) session
			    .getAttribute("selectedAccountsDN");
		} else {
		    for (int i = 0; i < accDNs.length; i++) {
			accountDNCol.add(accDNs[i]);
		    }
		}
		// remember the selected accounts
		SessionBinder
			.setAttribute(
				session,
				"selectedAccountsDN",
				accountDNCol);
		// show the person search form
		toHtml(getUserSearchScreen(req), req, res);
	    } else {
		// display the account detail form
		displayOrphanedAccountForm(req, res);
	    }

	} catch (OrphanedAccountException ex) {
	    // Only OrphanedAccountException is handled here, so the user gets the list page with a
	    // localized failure text; other ServletExceptions and IOExceptions propagate.
	    SystemLog.getInstance().logError(this, ex.getMessage(), ex);
	    String message = errI18Message.getMessage(DETAIL_FAIL_MSG);
	    forwardToListServlet(req, res,
		    "orphan_list_servlet", message);
	}

    }

    /**
     * Call the recon manager to get the details
     */
    private String getAccountForm(HttpServletRequest req)
	    throws OrphanedAccountException {
	SystemLog log = SystemLog.getInstance();
	ReconManager reconManager = null;
	ReconManagerHome reconManagerHome = null;
	UserAuthInfo userAuthInfo = null;
	String accDetail = "";
	try {
	    // get the account that has been selected
	    String accountDN = req
		    .getParameter("account_dn");
	    // The recon manager is looked up and created per call and removed in the finally block, so
	    // no bean instance outlives one request.
	    reconManagerHome = (ReconManagerHome) EJBFactory.getHome(
		    RECON_JNDI, ReconManagerHome.class);
	    reconManager = reconManagerHome.create();
	    // userAuthInfo is fetched but never used; the call is authorized by the signed token built
	    // from the session's "subject".
	    userAuthInfo = getUserAuthInfo(req);
	    // This reads the session without a null check, so it must only run for requests that
	    // already have a session.
	    HttpSession session = req.getSession(false);
	    Subject subject = (Subject) session
		    .getAttribute("subject");
	    AuthenticationObject signedToken = AuthenticationObjectExtractor
		    .getAuthenticationObject(subject);

	    accDetail = reconManager.getOrphanedAccountDetail(signedToken,
		    accountDN, getLocale(req));

	} catch (NamingException ex) {
	    log.logError(this, ex.getMessage(), ex);
	    // Each checked failure is logged here and rethrown with its text as the
	    // OrphanedAccountException's message, which the caller logs again.
	    throw new OrphanedAccountException(ex.getMessage());
	} catch (CreateException ex) {
	    log.logError(this, ex.getMessage(), ex);
	    throw new OrphanedAccountException(ex.getMessage());
	} catch (ApplicationException ex) {
	    log.logError(this, ex.getMessage(), ex);
	    throw new OrphanedAccountException(ex.getMessage());
	} catch (AppProcessingException ex) {
	    log.logError(this, ex.getMessage(), ex);
	    throw new OrphanedAccountException(ex.getMessage());
	} catch (RemoteException ex) {
	    log.logError(this, ex.getMessage(), ex);
	    throw new OrphanedAccountException(ex.getMessage());
	} finally {
	    // release the recon manager
	    if (reconManager != null)
		try {
		    // Failures while removing the bean are swallowed so they cannot hide the result or the
		    // exception from the try block.
		    reconManager.remove();
		} catch (Exception ex) {
		}

	}

	// return the retrieved form
	return accDetail;
    }

    /**
     * load the form manually to FMW
     */
    private void displayOrphanedAccountForm(HttpServletRequest req,
	    HttpServletResponse res) throws ServletException {

	// These request attributes drive the shared form viewer: the account is shown through the
	// modify operation but with every field read-only.
	req.setAttribute("target_type", "Account");
	req.setAttribute("target_dn", req
		.getParameter("account_dn"));
	req.setAttribute("operation", "modify");
	req.setAttribute("readOnlyAll", "true");
	// The search base comes from the "target_dn" parameter, which is distinct from the account DN
	// passed as "target_dn" attribute above.
	req.setAttribute("search_base", req.getParameter("target_dn"));

	RequestDispatcher dispatcher = this.getServletContext()
		.getRequestDispatcher("/formviewer");
	// If the form viewer is not mapped nothing is written, and an IOException during include is
	// only logged, leaving a partial response.
	if (dispatcher != null) {
	    try {
		dispatcher.include(req, res);
	    } catch (IOException ioe) {
		SystemLog.getInstance().logError(this, ioe.getMessage(), ioe);
	    }
	}

    }

    private void forwardToListServlet(HttpServletRequest req,
	    HttpServletResponse res, String url, String err_msg)
	    throws ServletException, IOException {
	try {
	    // The message is appended raw to the query string, e.g.
	    // "/orphan_list_servlet?orphanErrorMessage=Details failed"; text containing '&' or '='
	    // would split into other parameters.
	    this.getServletContext()
		    .getRequestDispatcher(
			    new StringBuffer().append("/").append(url).append(
				    "?").append("orphanErrorMessage").append(
				    "=").append(err_msg).toString()).include(
			    req, res);
	} catch (Exception e) {
	    SystemLog.getInstance().logFatal(this, e.getMessage(), e);
	    // Any failure reaching the list servlet is escalated to ServletException after a fatal
	    // log, since no further fallback page exists.
	    throw new ServletException(e.getMessage());
	}
    }

    /**
     * Method to construct the user search screen for the search form
     * 
     * @param req
     *            the servletRequest
     * @return the XML string to display the search screen
     * @throws javax.servlet.ServletException
     */
    private String getUserSearchScreen(HttpServletRequest req)
	    throws ServletException {
	HttpSession session = req.getSession(false);
	Locale locale = getLocale(req);
	I18NMessage labels = new I18NMessage(locale, "Labels");
	I18NMessage messages = new I18NMessage(locale, "Messages");
	I18NMessage ci18 = new I18NMessage(locale, "CustomLabels");
	StringBuffer xml = new StringBuffer("");

	// open tag for page
	Tag page = new Tag("page");
	xml.append(page.open());

	// open tag for header
	Tag head = new Tag("head");
	xml.append(head.open());

	// set up pathInfo
	String pathText = OrphanedAccountListScreen.getPathText(req);
	String pathFinalText = labels.getMessage(ORPHAN_ADOPT_KEY);

	Tag pathInfo = new Tag("pathInfo");
	pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
	xml.append(pathInfo.open());
	Tag pathTag = new Tag("path", pathText);
	xml.append(pathTag.toString());
	Tag pathFinalTag = new Tag("finalPath", pathFinalText);
	xml.append(pathFinalTag.toString());
	xml.append(pathInfo.close());

	// The path texts are stored in the session so later pages of the adoption flow can reuse the
	// same breadcrumb.
	SessionBinder.setAttribute(session, "path", pathText);
	SessionBinder.setAttribute(session, "finalPath",
		pathFinalText);

	// close tag for head
	xml.append(head.close());

	// open body
	Tag body = new Tag("body");
	// The page posts to the list servlet, while the commit button's script submits to
	// adopt_orphan_servlet with forward_to_search.
	body.addAttribute("action", "orphan_list_servlet");
	xml.append(body.open());

	// Set the header and cue
	String cue = messages.getMessage(SELECT_ACCOUNT_CUE);
	Tag cueTag = new Tag("cue", cue);
	xml.append(cueTag.toString());

	// help icon specific for adopt
	xml.append(HelpUtil.constructHelpIcon(getServletConfig()
		.getServletContext(), req,
		"PROVISIONING_SERVICES_ORPHANACCOUNT_PERSON"));

	// open tag for form
	Tag form = new Tag("form");
	form.addAttribute("name", FORM_NAME);
	form.addAttribute("submitButton", "false");
	form.addAttribute("no_reset", "true");
	xml.append(form.open());

	// open tag for formElement
	Tag formElement = new Tag("formElement");
	String label = labels.getMessage(SELECT_PERSON);
	formElement.addAttribute("label", label);
	xml.append(formElement.open());

	// open tag for search control
	ArrayList personProfileNames = new ArrayList();
	// Only "Person" and "BPPerson" profiles are offered as adopters.
	personProfileNames.add("Person");
	personProfileNames.add("BPPerson");
	SearchControl sc = new SearchControl();
	sc.setCategories(personProfileNames);
	sc.setName("personDN");
	// Single-valued so exactly one person adopts all the selected accounts.
	sc.setMultiValued(false);
	sc.setType("input");
	sc.setOrgLevel("true");
	xml.append(sc.toString());
	xml.append(formElement.close());

	// add the submit button
	String commitAlt = labels.getMessage(COMMIT_ALT);
	Button commitButton = new Button(COMMIT_BUTTON_URL, commitAlt,
		COMMIT_BUTTON_IMAGE);
	xml.append(commitButton.toString());

	// Add the cancel button to return to the list
	String abortAlt = labels.getMessage(ABORT_ALT);
	Button cancelButton = null;
	// The call path is inserted into a javascript string literal unescaped, so it must not contain
	// a quote character.
	String callPath = (String) session.getAttribute("adoption_call_path");
	if (callPath != null && !callPath.equals(""))
	    cancelButton = new Button(
		    new StringBuffer().append(
			    "javascript:abort(document.forms['body'],'")
			    .append(callPath).append("')").toString(), abortAlt,
		    BUTTON_CANCEL);
	else
	    cancelButton = new Button(
		    new StringBuffer().append(
			    "javascript:abort(document.forms['body'],'")
			    .append("account_list")
			    .append("')").toString(), abortAlt, BUTTON_CANCEL);
	xml.append(cancelButton.toString());

	xml.append(form.close());

	// close the body
	xml.append(body.close());

	// close page tag
	xml.append(page.close());

	// return the xml
	return xml.toString();

    }
}
