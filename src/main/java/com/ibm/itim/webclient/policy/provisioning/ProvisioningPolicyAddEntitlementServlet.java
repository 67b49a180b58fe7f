/*
 * Drives the popup for adding entitlements to, and deleting them from, a provisioning policy held
 * in the HTTP session under "new_prov_policy". The service method picks a branch from the
 * "operation" parameter, or from "command" when "operation" is empty. Most branches load or create
 * the entitlement for the current number, apply request changes through inherited helpers, and
 * render the detail screen with toHtml. Deleting takes two requests, in order.
 * "delete_entitlement" builds a confirmation list and saves the selected indexes in the session,
 * and "commit_delete_entitlement" then removes those indexes from the session policy and includes
 * the policy manager page.
 */
package com.ibm.itim.webclient.policy.provisioning;

import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.ProvisioningParameters;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.NameUtility;
import com.ibm.itim.webclient.util.NameUtilityException;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *	This servlet is for add an entitlement to a provisioning policy.
 */
public class ProvisioningPolicyAddEntitlementServlet extends ProvisioningPolicyEntitlementServlet {

    private final static String CLASS_NAME = ProvisioningPolicyAddEntitlementServlet.class.getName();
    /**
     * Trace logger shared by every method here; each catch block logs to it at DEBUG_MIN before
     * logging through StandardExceptionParameters.
     */
    private final static PDLogger	traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

    /**
     * Operation value that starts the add flow, also passed as the first argument of submitUnit in
     * the delete confirmation page's submit link.
     */
    public final static String URL = "add_entitlement";

    private static String DELETE_ENTITLEMENT_CUE = "provisioningEntitlementDeleteCue";

    /**
     * Session key for the String array of selected entitlement indexes; getEntitlementDelArrayList
     * writes it and setPolicyEntitlement reads it on the commit request.
     */
    private static final String ENT_DELLETE_INDEX = "ent_delete_index";

    public static final String WFDEF_NAME = "wfDefName";

    public static final String WFDEF_DN = "wfDefDN";

    private static final String JS_CANCEL_ENTITLEMENT =
	    "javascript:cancelEntitlement(document.forms['body'], '";

    private static final String OPERATION_COMMIT_DELETE_ENTITLEMENT =
	    "commit_delete_entitlement";

    private static final String OPERATION_CANCEL_ENTITLEMENT = "cancel_add_entitlement";

    private static final String ENTITLEMENT_ADDED_ACK = "ent_added_ack";

    /**
     * Session flag that setPolicyEntitlement sets to "true" whenever it runs its delete loop.
     */
    public static final String ENT_CHG_ACTION = "ENT_CHG_ACTION";

    /**
     * Request attribute which, when "true", makes the add operation reuse the entitlement already
     * held for the current number instead of building a fresh default one.
     */
    static final String FROM_ADD_DEFAULT_ATTR_REQ_KEY = "from_add_default_attr";

    /**
     * Empty constructor.
     */
    public ProvisioningPolicyAddEntitlementServlet() {
    }

    /**
     * Create the entitlement page.
     *
     * @param req
     *            HTTP request
     * @param res
     *            HTTP response
     * @exception ServletException
     *                error forwarding/including the servlet
     * @exception IOException
     *                error forwarding/including the servlet
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
	    throws ServletException, IOException {

	// Passing false means no new session is created, so a null session here means the user's
	// session has expired and only the timeout popup is shown.
	HttpSession session = req.getSession(false);

	if (session == null) {
	    I18NMessage i18NMessage = new I18NMessage(getLocale(req),
		    "tmsMessages");
	    String message = i18NMessage
		    .getMessage("main.jsp.sessionTimeout");
	    req.setAttribute("message", message);
	    forwardPage(req, res, "popUpSessionTimedOut.jsp");
	    return;
	}

	setUTF8ContentType(res);

	getPersonDN(req);

	// These headers together with the zero Expires date stop browsers and proxies from caching the
	// policy screens, which change with session state on every request.
	res.setHeader("Cache-Control", "no-cache");
	res.setHeader("Pragma", "no-cache");
	res.setDateHeader("Expires", 0);

	UserAuthInfo userAuthInfo = getUserAuthInfo(req);

	// Every branch renders without menus except the delete confirmation, which sets this back to
	// "false".
	req.setAttribute("no_menus_page", "true");

	String policyDN = req.getParameter("policy_dn");
	String policyName = req.getParameter("name");
	String operation = req.getParameter("operation");
	String command = req.getParameter("command");

	// A number in "entitlement_number" wins and is remembered as "entitlement_no"; without one,
	// the last remembered number is used, so later requests in the popup keep working on the same
	// entitlement.
	String entitlementNo = (String) session.getAttribute("entitlement_number");

	if (entitlementNo != null && !entitlementNo.equals("")) {
	    session.setAttribute("entitlement_no", entitlementNo);
	} else {
	    entitlementNo = (String) session.getAttribute("entitlement_no");
	}

	// Pages that submit only "command" still reach the branches below, for example command
	// "clear_wf" with no operation selects the clear_wf branch.
	if(operation == null || operation.equals("")) {
	    operation = command;
	}

	String userID = (String)session.getAttribute("logonID");
	// Map handed to toHtml: it always carries the logon ID, and the commit branch adds an
	// "onLoadJS" script to it.
	Map params = new HashMap();
	params.put( "logonID", userID );
	
	// Marks the session as being in add mode before any branch runs, whatever the operation.
	setAddEntitlementOperation(session);

	try {
	    if (operation.equals(URL)) {
		boolean isNewEnt = true;

		Entitlement entitlement = null;

		String fromAddAttr = (String)req.getAttribute(FROM_ADD_DEFAULT_ATTR_REQ_KEY);
		// Returning from the default attribute page must keep the entitlement being edited, so it
		// is fetched rather than replaced.
		if(fromAddAttr != null && fromAddAttr.equals("true")) {
		    // get the entitlement from provisioning policy
		    entitlement = getPolicyEntitlement(req, session, entitlementNo);
		    isNewEnt = false;
		}
		else {
		    // reset new entitlement session key
		    SessionBinder.setAttribute(session, "new_entitlement_session_key", null);
		    entitlement = createDefaultEntitlement(req, session);
		}

		String content = createEntitlementDetailScreen(req, session, userAuthInfo, entitlement, policyName, policyDN, entitlementNo, false);
		toHtml(content, params, req, res);
	    } else if (operation.equals(COMMIT_ADD_ENT_OPERATION)) {
		// Commit flow: apply the submitted fields, check for a duplicate target, and only if none
		// is found store the entitlement in the policy and clear the new-entitlement key.
		Entitlement entitlement = getPolicyEntitlement(req, session, entitlementNo);

		SystemLog log = com.ibm.itim.logging.SystemLog.getInstance();
		log.logDebug(this, "\n[Ready to add new Entitlement START to record new Entitlement\n");

		setEntitlementChange(req, session, entitlement);

		// True means another entitlement already has this target; the entitlement is then not
		// stored and the screen shows an error script instead of the acknowledgement.
		boolean notValidated = isDuplicateTarget(session, entitlement, entitlementNo);

		if(!notValidated) {
		    setNewPolicyEntitlement(req, session, entitlement);
		    SessionBinder.setAttribute(session, "new_entitlement_session_key", null);
		}
		
		String content = createEntitlementDetailScreen(req, session, userAuthInfo, entitlement, policyName, policyDN, entitlementNo, false);		
		Locale locale = getLocale(req);
		I18NMessage messages = new I18NMessage(locale, "Messages");
		
		if(notValidated){
		    StringBuffer sbuf = new StringBuffer("javascript:invalidEntitlementMsgDisplay('");
		    // The localized message is escaped because it is placed inside a single-quoted
		    // JavaScript string literal.
		    sbuf.append(escapeUnicodeInJS(messages.getMessage("provisioningPolicyEntitlementDuplicateTargetMsg")));
		    sbuf.append("')");
		    params.put( "onLoadJS", sbuf.toString() );
		}
		else {
		    // On success the page loads with a script that refreshes the parent policy window and
		    // passes it the "entitlement added" acknowledgement text.
		    StringBuffer sbuf = new StringBuffer("javascript:refreshPolicyParent('");
		    sbuf.append(escapeUnicodeInJS(messages.getMessage(ENTITLEMENT_ADDED_ACK)));
		    sbuf.append("')");
		    params.put( "onLoadJS", sbuf.toString() );
		}
		toHtml(content, params, req, res);
	    } else if (operation.equals("populateDrop")) {
		
		Entitlement entitlement = getPolicyEntitlement(req, session, entitlementNo);
		// After the target selection changes, the entitlement's access info is given an empty
		// attribute value collection before the screen is redrawn.
		setEntitlementOnChange(req, session, entitlement);
		Collection emptyCollection = new ArrayList();
		setAttrValueCollectionToAccessInfo(emptyCollection,entitlement);
		String content = createEntitlementDetailScreen(req, session, userAuthInfo, entitlement, policyName, policyDN, entitlementNo, false);
		toHtml(content, params, req, res);
	    } else if (operation.equals("delete_entitlement")) {
		req.setAttribute("no_menus_page", "false");
		String content = createEntDelConfPage(req, session, userAuthInfo, entitlementNo);
		toHtml(content, params, req, res);
	    } else if (operation.equals(OPERATION_COMMIT_DELETE_ENTITLEMENT)) {
		// Removes the indexes saved by the earlier delete_entitlement request, then the manager
		// page renders the updated policy.
		setPolicyEntitlement(req, session);
		includePage(req, res, "provisioning_policy_mgr");
	    } else if ("submitToPPE".equals(command)) {
		Entitlement entitlement = getPolicyEntitlement(req, session, entitlementNo);
		setWfProcessDefChange(req, session, entitlement);

		String content = createEntitlementDetailScreen(req, session, userAuthInfo, entitlement, policyName, policyDN, entitlementNo, true);
		toHtml(content, params, req, res);
	    } else if (operation.equals(OPERATION_GET_ACCESS_INFO)) {
		Entitlement entitlement = getPolicyEntitlement(req, session, entitlementNo);
		setEntitlementChange(req, session, entitlement);
		String destination = req.getParameter("destination");
		// Only paths accepted by isApplicationPagePath are forwarded to; any other destination
		// ends the request with a ServletException.
		if (!isApplicationPagePath(destination)) {
		    throw new ServletException();
		}
		forwardPage(req, res, destination);
	    }else if(operation.equals("clear_wf")){
		Entitlement entitlement = getPolicyEntitlement(req, session, entitlementNo);
		clearWfProcessDef(req, session, entitlement);
		String content = createEntitlementDetailScreen(req, session, userAuthInfo, entitlement, policyName, policyDN, entitlementNo, false);
		toHtml(content, params, req, res);
	    }
	    else {
		// Any unrecognized operation just redisplays the current entitlement unchanged.
		Entitlement entitlement = getPolicyEntitlement(req, session, entitlementNo);
		String content = createEntitlementDetailScreen(req, session, userAuthInfo, entitlement, policyName, policyDN, entitlementNo, false);
		toHtml(content, params, req, res);
	    }
	} catch (Exception e) {
	    // Every failure in the branches is logged twice and rethrown as a ServletException without
	    // the original exception attached.
	    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e);
	    StandardExceptionParameters.logException(CLASS_NAME, "service", e);
	    throw new ServletException();
	}
    }

    /**
     * Builds the delete confirmation page as tagged markup: a path header ending with the policy
     * name, a cue with a help icon, and a three-column list (target, type, workflow) with one row
     * per selected entitlement. Submit posts the commit-delete operation through submitUnit and
     * Cancel aborts to the provisioning policy manager.
     */
    private String createEntDelConfPage(
	    HttpServletRequest req,
	    HttpSession session,
	    UserAuthInfo userAuthInfo,
	    String entitlementNo) {

	Locale locale = getLocale(req);
	I18NMessage labels = new I18NMessage(locale, "Labels");
	I18NMessage messages = new I18NMessage(locale, "Messages");

	String finalPath = req.getParameter("finalPath");

	String path = req.getParameter("path");
	String pathText = Path.getPath(labels, path, finalPath);

	String policyName = req.getParameter("name");

	// Sets the page to abort back to the provisioning policy manager, matching the Cancel link
	// below.
	setAbortURL(req, "provisioning_policy_mgr");

	StringBuffer sb = new StringBuffer("");

	Tag page = new Tag("page");
	sb.append(page.open());

	Tag head = new Tag("head");
	sb.append(head.open());

	Tag pathInfo = new Tag("pathInfo");
	pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
	sb.append(pathInfo.open());

	Tag thePath = new Tag("path", pathText);
	sb.append(thePath.toString());

	// The policy name comes from the request and is escaped before being placed in the markup.
	Tag pathFinal = new Tag("finalPath", TextUtility.escapeSpecialCharacters(policyName));
	sb.append(pathFinal.toString());

	sb.append(pathInfo.close());

	sb.append(head.close());

	Tag body = new Tag( "body" );
	sb.append(body.open());

	String cueText = messages.getMessage(DELETE_ENTITLEMENT_CUE);

	Tag cue = new Tag("cue", cueText);
	sb.append(cue.toString());
	sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "PROVISIONING_POLICIES_ADD_ENTITLEMENTSTAB_DELETE"));

	Tag formElement = null;
	Tag input = null;

	StringBuffer jsSubmit = new StringBuffer();
	jsSubmit.append("javascript:submitUnit(document.forms['body'],'");
	jsSubmit.append(URL);
	jsSubmit.append("','");
	jsSubmit.append(OPERATION_COMMIT_DELETE_ENTITLEMENT);
	jsSubmit.append("','");
	jsSubmit.append(escapeUnicodeInJS(path));
	jsSubmit.append("','");
	jsSubmit.append(escapeUnicodeInJS(finalPath));
	jsSubmit.append("')");

	String cancelHref =
	    "javascript:abort(document.forms['body'],'"
	    + "provisioning_policy_mgr"
	    + "')";

	//create form tag
	Tag form = new Tag("form");
	form.addAttribute("submitButton", "false");
	form.addAttribute("no_reset", "true");
	sb.append(form.open());

	Tag list = new Tag("list");
	list.addAttribute("dataCols", "3");
	list.addAttribute("actionCols", "1");

	sb.append(list.open());

	Tag listHeader = new Tag("listHeader");
	listHeader.addAttribute("noAbort", "true");
	sb.append(listHeader.open());

	Tag buttonSubmit = new Tag("button");
	sb.append(buttonSubmit.open());

	Tag url1 = new Tag("url", jsSubmit.toString());
	sb.append(url1.toString());

	Tag alt1 =
	    new Tag(
	    "alt",
	    messages.getMessage("provisioningPolicyButtonSubmitAltCue"));
	sb.append(alt1.toString());

	Tag image1 = new Tag("image", "buttonsubmit");
	sb.append(image1.toString());

	sb.append(buttonSubmit.close());

	Tag buttonCancel = new Tag("button");
	sb.append(buttonCancel.open());

	Tag url3 = new Tag("url", cancelHref);
	sb.append(url3.toString());

	Tag alt3 =
	    new Tag(
	    "alt",
	    messages.getMessage("provisioningPolicyButtonCancelAltCue"));
	sb.append(alt3.toString());

	Tag image3 = new Tag("image", "buttoncancel");
	sb.append(image3.toString());

	sb.append(buttonCancel.close());

	Tag colHeader1 =
	    new Tag(
	    "colHeader",
	    labels.getMessage("provisioningEntitlementServiceInstance"));
	sb.append(colHeader1.toString());

	Tag colHeader2 =
	    new Tag(
	    "colHeader",
	    labels.getMessage("provisioningEntitlementType"));
	sb.append(colHeader2.toString());

	Tag colHeader3 =
	    new Tag(
	    "colHeader",
	    labels.getMessage("provisioningEntitlementWorkflow"));
	sb.append(colHeader3.toString());

	sb.append(listHeader.close());

	Tag listBody = new Tag("listBody");
	sb.append(listBody.open());

	Tag checkBoxMsg = new Tag("input");
	checkBoxMsg.addAttribute("type", "hidden");
	checkBoxMsg.addAttribute("name", "checkboxMessage");
	checkBoxMsg.addAttribute(
	    "value",
	    messages.getMessage("noCheckboxChecked"));
	// Hidden inputs hold localized messages, the empty role DN and the selected tab for the
	// client-side scripts of the page.
	sb.append(checkBoxMsg.close());

	Tag applMsg = new Tag("input");
	applMsg.addAttribute("type", "hidden");
	applMsg.addAttribute("name", "noDeleteMsg");
	applMsg.addAttribute(
	    "value",
	    messages.getMessage("provisioningMemberNoDelete"));
	sb.append(applMsg.close());

	Tag orgRoleDN = new Tag("input");
	orgRoleDN.addAttribute("type", "hidden");
	orgRoleDN.addAttribute("name", "role_dn");
	orgRoleDN.addAttribute("value", "");
	sb.append(orgRoleDN.close());

	Input tabHiddenInput1 = new Input("hidden", "tabselected", "entitlements");

	sb.append(tabHiddenInput1.toString());

	// Also saves the selected indexes in the session for the commit request; the list is in the
	// same order as "userlist_box", so element i matches entitlementNos[i].
	ArrayList delArrayList = getEntitlementDelArrayList(req, session);

	String[] entitlementNos = req.getParameterValues("userlist_box");

	String undefined = labels.getMessage("prov_policy_undefined");

	for (int i = 0; i < delArrayList.size(); i++) {

	    Entitlement policyEntitlement = (Entitlement) delArrayList.get(i);

	    new Integer(i).toString();

	    int entNum = (new Integer(entitlementNos[i]).intValue()) + 1;
	    new StringBuffer().append("Number ").append(new Integer(entNum).toString()).toString();

	    //authoization type
	    int entType = policyEntitlement.getType();
	    // Types other than authorized or required keep this literal text rather than a localized
	    // message.
	    String theEntType = "Undefined";

	    if (entType == Entitlement.ENTITLEMENT_TYPE_AUTHORIZED) {
		theEntType = messages.getMessage(
			"provisioningEntitlementTypeAuthorized");
	    } else if (entType == Entitlement.ENTITLEMENT_TYPE_REQUIRED) {
		theEntType = messages.getMessage(
			"provisioningEntitlementTypeRequired");
	    }

	    // Get the service target name for display
	    ServiceTarget polTarget = policyEntitlement.getTarget();

	    String targetName = undefined;

	    if (polTarget != null) {
		long tarType = polTarget.getTargetType();
		// Service-name targets hold a DN that is resolved to a display name; if the lookup fails
		// the error is logged and the localized "undefined" label stays. Other target types show
		// their stored name as is.
		if(tarType == ServiceTarget.TYPE_SERVICE_NAME) {
		    String targetDN = polTarget.getTargetName();

		    try {
			targetName = NameUtility.getName(req, targetDN, "Service");
		    } catch (NameUtilityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createEntDelConfPage", e);
			StandardExceptionParameters.logException(CLASS_NAME, "createEntDelConfPage", e);
		    }
		}
		else {
		    targetName = polTarget.getTargetName();
		}
	    }

	    String processName = "";
	    DistinguishedName dName = policyEntitlement.getProcessDN();
	    // The workflow name is looked up only for a non-empty process DN; a failed lookup is
	    // logged, and an empty or null name falls back to the "no workflow" message.
	    if (dName != null && !dName.getAsString().equals("")) {
		try {
		    processName =
			ProvisioningPolicyWFDefListServlet.getWFDefName(
			session,
			dName.getAsString());
		} catch (Exception e) {
		    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createEntDelConfPage", e);
		    StandardExceptionParameters.logException(CLASS_NAME, "createEntDelConfPage", e);
		}
	    }
	    if (processName == null || processName.equals("")) {
		processName =
		    messages.getMessage("provisioningPolicyEntitlementNoWorflow");
	    }

	    Tag row = new Tag("row");
	    sb.append(row.open());

	    input = new Tag("input");
	    input.addAttribute("type", "hidden");
	    // Each row carries its original entitlement index in a hidden "userlist_box" input.
	    input.addAttribute("name", "userlist_box");
	    input.addAttribute("value", entitlementNos[i]);
	    sb.append(input.open(true));

	    Tag data1 = new Tag("data", TextUtility.escapeSpecialCharacters(targetName));
	    sb.append(data1.toString());

	    Tag data2 = new Tag("data", theEntType);
	    sb.append(data2.toString());

	    Tag data5 = new Tag("data", TextUtility.escapeSpecialCharacters(processName));
	    sb.append(data5.toString());

	    sb.append(row.close());

	}
	sb.append(listBody.close());
	sb.append(list.close());
	sb.append(form.close());
	sb.append(body.close());
	sb.append(page.close());

	return sb.toString();

    }

    /**
     * @param req
     * @throws IOException
     * @throws ServletException
     */
    private Entitlement createDefaultEntitlement(HttpServletRequest req, HttpSession session)
    throws ServletException, IOException {
	// Builds a blank entitlement whose target is a service-type target named after the first
	// service profile found, or null when there is none, with empty provisioning parameters and a
	// null process. It is stored in the session under "new_entitlement_session_key" and returned.
	Entitlement entitlement = null;
	String dirProfileName = null;
	int entType = 0;

	Collection serProCollection = getServiceProfileCollection(req, session);
	Iterator it = serProCollection.iterator();
	if (it.hasNext()) {
	    ServiceProfile objectProfileInfo = (ServiceProfile) it.next();
	    dirProfileName = objectProfileInfo.getName();
	}
	ServiceTarget policyTarget = new ServiceTarget(ServiceTarget.TYPE_SERVICE_TYPE, dirProfileName);
	ProvisioningParameters pparameters = new ProvisioningParameters();
	entitlement = new Entitlement(entType, policyTarget, pparameters, null);
	session.setAttribute("new_entitlement_session_key",entitlement);
	return entitlement;
    }

    /**
     * Maps each selected "userlist_box" index to the session policy's entitlement at that
     * position, keeping selection order, for example ["2","0"] gives [entitlement 2, entitlement
     * 0]. It also saves the raw index array in the session for setPolicyEntitlement.
     */
    protected ArrayList getEntitlementDelArrayList(
	    HttpServletRequest req,
	    HttpSession session) {

	String[] entitlementNos = req.getParameterValues("userlist_box");

	session.setAttribute(ENT_DELLETE_INDEX, entitlementNos);

	ArrayList delArrayList = new ArrayList();

	ProvisioningPolicy policyInfo = (ProvisioningPolicy) session.getAttribute("new_prov_policy");

	ArrayList entArrayList = (ArrayList) policyInfo.getEntitlements();

	for (int i = 0; i < entitlementNos.length; i++) {

	    int entNo = new Integer(entitlementNos[i]).intValue();
	    delArrayList.add(entArrayList.get(entNo));
	}

	return delArrayList;
    }

    /**
     * Removes the entitlement at the given index from the session policy's list, but only when the
     * list exists, the index differs from the list size, and the element there is not null.
     */
    protected void deleteNewEntitlement(
	    HttpServletRequest req,
	    HttpSession session,
	    String entitlementNo) {

	int entNo = new Integer(entitlementNo).intValue();
	ProvisioningPolicy policyInfo = (ProvisioningPolicy) session.getAttribute("new_prov_policy");
	ArrayList polEntArrayList = (ArrayList) policyInfo.getEntitlements();
	if (polEntArrayList != null) {
	    int size = polEntArrayList.size();
	    if (size != entNo
		    && (Entitlement) polEntArrayList.get(entNo) != null) {

		polEntArrayList.remove(entNo);
	    }
	}
    }

    /**
     * Returns the position, not the value, of the largest numeric string; ties keep the earliest
     * position, and when no value exceeds zero it returns 0. Example: ["1","4","4"] gives 1.
     */
    private int getLargestIndex(ArrayList arrayListString) {
	int large = 0;
	int current = 0;

	int index = 0;

	for (int i = 0; i < arrayListString.size(); i++) {

	    current = new Integer((String) arrayListString.get(i)).intValue();
	    if (current > large) {
		index = i;
		large = current;
	    }
	}
	return index;
    }

    /**
     * Selection sort into descending numeric order, for example ["1","4","2"]: it takes "4", then
     * "2", then the single remaining "1" to give ["4","2","1"]. Each pass removes the element it
     * takes, except the one-element case, which can only be the last pass.
     */
    private ArrayList getDescendSort(String[] unsorted) {
	ArrayList sorted = new ArrayList();
	ArrayList arrayListString = new ArrayList();

	for (int i = 0; i < unsorted.length; i++) {
	    arrayListString.add(unsorted[i]);
	}

	int startInd = 0;

	for (int i = 0; i < unsorted.length; i++) {
	    if (arrayListString.size() == 1) {
		sorted.add(arrayListString.get(0));
	    } else {
		int lgIndex = getLargestIndex(arrayListString);
		sorted.add(arrayListString.get(lgIndex));
		arrayListString.remove(lgIndex);
	    }
	}
	return sorted;
    }

    protected void setPolicyEntitlement(HttpServletRequest req, HttpSession session) {

	// Indexes saved by getEntitlementDelArrayList during the confirmation request; this relies on
	// that request having run first in the same session.
	String[] entitlementNos = (String[])session.getAttribute(ENT_DELLETE_INDEX);
	
	ProvisioningPolicy policyInfo = (ProvisioningPolicy)session.getAttribute("new_prov_policy");
	ArrayList entArrayList = (ArrayList)policyInfo.getEntitlements();
	
	// remove from the highest index down so the remaining indexes stay valid
	ArrayList sortedArrayList = getDescendSort(entitlementNos);
	for (int i = 0; i < entitlementNos.length; i++) {
	    
	    int entNo = new Integer((String) sortedArrayList.get(i)).intValue();
	    
	    // Indexes past the end of the current list are skipped rather than removed.
	    if (entArrayList.size() > entNo) {
		entArrayList.remove(entNo);
	    }
	    session.setAttribute(ENT_CHG_ACTION, "true");
	}
	// The shortened list is written back to the session policy.
	policyInfo.setEntitlements(entArrayList);
    }

    /**
     * Session marker read elsewhere to tell add mode apart; service sets it on every request.
     */
    private void setAddEntitlementOperation(HttpSession session) {
	session.setAttribute(
		"entitlement_operation",
		"add");
    }

    /**
     * Included the page
     *
     * @param page
     *  page to include
     * @exception ServletException
     *            error including a page
     */
    public void includePage(HttpServletRequest req, HttpServletResponse res, String page)
    throws ServletException {
	// The page name is made context-relative with a leading slash, and its output is included in
	// this servlet's response; any failure is logged and rethrown as a ServletException.
	try {
	    getServletContext().getRequestDispatcher("/" + page).include(req, res);
	} catch (Exception e) {
	    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "includePage", e);
	    StandardExceptionParameters.logException(CLASS_NAME, "includePage", e);
	    throw new ServletException();
	}
    }

    /**
     * Forwards the page
     *
     * @param page
     *  page to forward
     * @exception ServletException
     *            error forwarding a page
     */
    public void forwardPage(HttpServletRequest req, HttpServletResponse res, String page)
    throws ServletException {
	// Forwards to the context-relative page, handing the whole response over to it; any failure,
	// such as a response that has already been committed, is logged and rethrown as a
	// ServletException.
	try {
	    getServletContext().getRequestDispatcher("/" + page).forward(req, res);
	} catch (Exception e) {
	    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "forwardPage", e);
	    StandardExceptionParameters.logException(CLASS_NAME, "forwardPage", e);
	    throw new ServletException();
	}
    }

}
