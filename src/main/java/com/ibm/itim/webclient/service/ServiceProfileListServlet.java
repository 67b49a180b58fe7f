/*
 * Serves the administrator pages for account adoption rules: a sorted list of service profile
 * names, and an edit screen that holds one rule. Each request must pass a session check and a
 * system-administrator check in service. service then acts on the command parameter:
 * show_adoption_rule builds the edit screen, and save_adoption_rule writes the rule through the
 * ServiceManager bean and then falls through to rebuild the list. Both screens are built as XML
 * strings from Tag, Button and Input and passed to toHtml. Each bean call creates its own EJB,
 * takes a signed token from the session's Subject and removes the EJB in a finally block.
 */
package com.ibm.itim.webclient.service;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.domain.EntityManager;
import com.ibm.itim.apps.ejb.domain.EntityManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.service.ServiceManager;
import com.ibm.itim.apps.ejb.service.ServiceManagerHome;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicy;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.home.ConfigurationTabs;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet that generates a listing of the various service profiles
 */
public class ServiceProfileListServlet extends BaseServlet {

    /**
     * Target of every link and button script built here, so the list links and the edit form all
     * post back to this servlet.
     */
    public final static String URL = "service_profiles_servlet";

    // xml generation tag attribute constants
    private static final String COLUMNS = "1";

    /**
     * Used both as the UIContext attribute of the page tag on both screens and as the label key
     * for the list screen's path text.
     */
    private static final String CONFIGURATION = "configuration";

    /**
     * Attribute name set on the list tag; with COLUMNS the list has a single data column, the
     * profile name.
     */
    private static final String DATA_COL = "dataCols";

    /**
     * JNDI name for the EntityManagerHome lookup in getServiceProfiles; the ServiceManagerHome
     * lookups pass their JNDI name inline.
     */
    private static final String ENTITY_JNDI = "enroleejb.EntityManagerHome";

    /**
     * Label key for the single column header of the profile list.
     */
    private static final String PROFILE_TITLE = "serviceProfileName";

    private static final String PROFILE_NAME = "profile_name";

    private static final String SRV_CONFIGURATION = "serviceConfiguration";

    /**
     * Looked up in the Messages bundle, not Labels, to give the cue text above the profile list.
     */
    private static final String SRV_PROFILE_CUE = "serviceProfileCue";

    /**
     * Name of the hidden input that carries an error message on the edit screen.
     */
    private static final String MESSAGE = "message";

    // labels keys
    private static final String MAIN_JSP_SESSION_TIMEOUT = "main.jsp.sessionTimeout";

    /**
     * Looked up in the tmsMessages bundle when the caller is not a system administrator; the text
     * goes to forwardToLogon.
     */
    private static final String ACCESS_DENIED = "com.ibm.itim.apps.ejb.organization.ACCESS_DENIED";

    // direction indicator
    private static final String LEFT_TO_RIGHT = "ltr";

    // command parameter value
    private static final String SHOW_ADOPTION_RULE = "show_adoption_rule";

    /**
     * Posted by the edit screen's submit script (SUBMIT_URL); service saves the rule and then
     * renders the list screen.
     */
    private static final String SAVE_ADOPTION_RULE = "save_adoption_rule";

    /**
     * Request parameter whose text is copied into the hidden MESSAGE field when it is longer than
     * one character.
     */
    private static final String ERROR_MESSAGE = "errorMessage";

    // navigation button icons
    private static final String CLEAR_IMAGE = "buttonclear";

    /**
     * Image names passed to the Button constructor for the four edit-screen buttons, each paired
     * with a matching alt-text label key.
     */
    private static final String CANCEL_IMAGE = "buttoncancel";

    private static final String RESET_IMAGE = "buttonreset";

    private static final String SUBMIT_IMAGE = "buttonsubmit";

    // these reserved service profile names cannot have adoption policies
    private static final String ITIMSERVICE = "ITIMService";
    /**
     * Compared with equals, so the match is case-sensitive; a profile whose name matches one of
     * these four is listed as an anchor with no href.
     */
    private static final String HOSTEDSERVICE = "HostedService";
    private static final String DSMLINFO = "DSMLInfo";
    private static final String DSML2SERVICE = "DSML2Service";
        
    // parameters
    private static final String ADOPTION_POLICY_DN_PARAM = "adoptionpolicydn";

    /**
     * Written as hidden fields by createAdoptionRuleScreen only when a stored policy exists, and
     * read back by saveAdoptionRule to choose update or remove over add.
     */
    private static final String ADOPTION_POLICY_NAME_PARAM = "adoptionpolicyname";

    /**
     * Name of the rule textarea; CLEAR_URL passes this same name to clearField, and
     * saveAdoptionRule reads the posted rule from it.
     */
    private static final String ADOPTION_POLICY_RULE_PARAM = "adoptionpolicyrule";

    private static final String RULE_PARAM = "rule";

    /**
     * Carried in the list links' query string and in a hidden field on the edit screen; both
     * handlers parse it with Integer.parseInt.
     */
    private static final String SERVICE_TARGET_TYPE_PARAM = "servicetargettype";

    /**
     * Sent only for service target type 0, in the list link and as a hidden field;
     * saveAdoptionRule turns a missing value into an empty string.
     */
    private static final String SERVICE_PROFILE_NAME_PARAM = "serviceprofilename";

    /**
     * Chooses the branch in service; a missing or unrecognized value renders the profile list.
     */
    private static final String COMMAND_PARAM = "command";

    // label keys
    private static final String RULE = "rule";

    /**
     * Label key for the final path segment on the list screen and for the path built by
     * Path.getPath on the edit screen.
     */
    private static final String ADOPTION_RULE = "adoptionRule";

    /**
     * Label key for the cue text of the edit screen.
     */
    public static final String MODIFY_ADOPTION_RULE = "modifyAdoptionRule";

    /**
     * Label key for the text of the global link on the list, and for the default final path on the
     * edit screen.
     */
    private static final String GLOBAL = "global";

    /**
     * Default policy name used when saving a global rule (type 2) that was posted without a policy
     * name.
     */
    private static final String GLOBAL_ADOPTION_POLICY_NAME = "globalAdoptionPolicyName";

    /**
     * Default name for a profile rule (type 0), formatted with the profile name as its single
     * parameter.
     */
    private static final String SERVICE_PROFILE_ADOPTION_POLICY_NAME = "serviceProfileAdoptionPolicyName";

    /**
     * Alt-text label keys for the four edit-screen buttons, read from the Labels bundle.
     */
    private static final String CLEAR_ALT = "clearScriptAlt";

    private static final String CANCEL_ALT = "cancelAlt";

    private static final String RESET_ALT = "resetAlt";

    private static final String SUBMIT_ALT = "submitAlt";

    // common URL for button actions
    private static final String CLEAR_URL = "javascript:clearField(\"" + ADOPTION_POLICY_RULE_PARAM
            + "\");";

    /**
     * Calls the page's abort script with the body form and this servlet's URL.
     */
    private static final String CANCEL_URL = "javascript:abort(document.forms['body'],'"
            + URL + "')";

    private static final String RESET_URL = "javascript:resetForm()";

    /**
     * Expands to
     * javascript:submitAction(document.forms['body'],'service_profiles_servlet','save_adoption_rule'),
     * so a submit reaches service with command save_adoption_rule.
     */
    private static final String SUBMIT_URL = "javascript:submitAction(document.forms['body'],'"
            + URL
            + "','"
            + SAVE_ADOPTION_RULE
            + "')";

    /**
     * Instance field; the methods here declare their own local session variables and read those
     * instead.
     */
    private HttpSession session;

    /**
     * Shared static logger; the three bean methods log each caught message id to it before
     * rethrowing.
     */
    private static final SystemLog messageLogger = SystemLog.getInstance();

    /**
     * Reassigned at the start of every service call with the tmsMessages bundle for the request
     * locale; the catch blocks in the bean methods use it to turn message ids into
     * ServletException text.
     */
    private I18NMessage i18NMessage;

    // cached class references for the EJB home lookups
    static Class serviceManagerHomeClass;

    /**
     * Home-interface classes, null until the first lookup fills them through classForName and
     * reused by later lookups.
     */
    static Class entityManagerHomeClass;

    /**
     * The function that is called to service a request.
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, java.io.IOException {

        // The content type is set first, before any branch that forwards or renders.
        setUTF8ContentType(res);
        
        // Passing false means an expired session is not replaced by a new one, so null here means
        // the session has timed out.
        HttpSession session = req.getSession(false);

        Locale locale = getLocale(req);
        // Must be set before any helper runs, because the helpers' error paths read this field.
        i18NMessage = new I18NMessage(locale, "tmsMessages");
        if (session == null) {
            String message = i18NMessage.getMessage(MAIN_JSP_SESSION_TIMEOUT);
            forwardToLogon(req, res, message);
            return;
        }

        // Runs only after the session check, so the session is non-null when the admin check is
        // made.
        if (!isSystemAdmin(req)) {
            String message = i18NMessage.getMessage(ACCESS_DENIED);
            forwardToLogon(req, res, message);
            return;
        }

        // For example, command=show_adoption_rule renders the edit screen;
        // command=save_adoption_rule saves and then renders the list; no command renders the list.
        String command = req.getParameter(COMMAND_PARAM);
        String profileListXML = null;
        if ((command != null) && command.equals(SHOW_ADOPTION_RULE)) {
            // create adoption rule screen
            profileListXML = createAdoptionRuleScreen(req);
        } else {
            // After a save, control falls through to the list build. If saveAdoptionRule throws,
            // the exception leaves service and no page is rendered.
            if ((command != null) && command.equals(SAVE_ADOPTION_RULE)) {
                // save the submitted adoption rule
                saveAdoptionRule(req);
            }

            // create service profile list screen
            profileListXML = createProfileListScreen(req);
        }
        // send xml to XSL via toHtml()
        toHtml(profileListXML, req, res);
    }

    /*
     * Extract the form values of the adoption rule screen and add or update the
     * adoption rule.
     */
    private void saveAdoptionRule(HttpServletRequest req) throws ServletException {
        // Method name passed to the logger with each error.
        final String thisMethod = "saveAdoptionRule*()";

        // build usual array of relevant objects
        UserAuthInfo userAuthInfo = getUserAuthInfo(req);
        // The Labels bundle here supplies only the default policy names.
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");

        // extract the subject signedToken for remote ejb methods.
        HttpSession session = req.getSession(false);
        // The Subject is read from the session attribute "subject"; service has already checked
        // that the session is non-null.
        Subject subject = (Subject) session.getAttribute("subject");
        // This context holds only the organization DN and is passed only to addAdoptionRule.
        CompoundDN logicalContext = new CompoundDN(new DistinguishedName(userAuthInfo.getOrgDN()));

        // extract relevant items from request
        String adoptionPolicyDN = req.getParameter(ADOPTION_POLICY_DN_PARAM);
        String adoptionPolicyName = req.getParameter(ADOPTION_POLICY_NAME_PARAM);
        String rule = req.getParameter(ADOPTION_POLICY_RULE_PARAM);
        // A missing rule becomes an empty string, so a request that carries a policy DN but no
        // rule removes that policy.
        if (rule == null) {
            rule = "";
        }

        // The parse is outside the try block, so a missing or non-numeric value leaves as
        // NumberFormatException rather than ServletException.
        int serviceTargetType = Integer.parseInt(req.getParameter(SERVICE_TARGET_TYPE_PARAM));
        String serviceProfileName = req.getParameter(SERVICE_PROFILE_NAME_PARAM);
        if (serviceProfileName == null) {
            serviceProfileName = "";
        }

        // if we do not have a policy name, create a default one depending on the service target type
        // (2 = global, 0 = service profile)
        ServiceTarget serviceTarget = new ServiceTarget(serviceTargetType, serviceProfileName);
        // For example, type 2 with no posted name takes the global default label; type 0 for
        // profile "Foo" takes the profile label formatted with "Foo". Any other type with no name
        // keeps a null name.
        if ((adoptionPolicyName == null) && (serviceTargetType == 2)) {
            adoptionPolicyName = labels.getMessage(GLOBAL_ADOPTION_POLICY_NAME);
        } else if ((adoptionPolicyName == null)
                && (serviceTargetType == 0)) {
            String[] params = new String[1];
            params[0] = serviceProfileName;
            adoptionPolicyName = labels.getMessage(SERVICE_PROFILE_ADOPTION_POLICY_NAME,
                    params);
        }

        // create a new adoption policy object
        AdoptionPolicy adoptionPolicy = new AdoptionPolicy(adoptionPolicyName, serviceTarget, rule);
        // Declared outside the try block so the finally block can remove the bean however the try
        // ends.
        ServiceManager serviceManager = null;
        try {

            // get another EJB interface
            ServiceManagerHome home = (ServiceManagerHome) EJBFactory.getHome(
                    "enroleejb.ServiceManagerHome",
                    serviceManagerHomeClass == null ? serviceManagerHomeClass = classForName("com.ibm.itim.apps.ejb.service.ServiceManagerHome")
                            : serviceManagerHomeClass);
            // A fresh bean instance for this single save; the finally block removes it.
            serviceManager = home.create();

            // extract the service manager bean signedToken for remote ejb methods.
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            // if request has an adoption policy DN: update it or delete it if its new rule is null or empty
            if ((adoptionPolicyDN == null) || (adoptionPolicyDN.trim().length() == 0)) {
                // request did not have an adoption policy DN, call addAdoptionRule
                serviceManager.addAdoptionRule(signedToken, logicalContext, adoptionPolicy);
            } else {
                // request contained an adoption policy DN, call updateAdoptionRule or removeAdoptionRule
                DistinguishedName ruleDN = new DistinguishedName(adoptionPolicyDN);
                // The rule is read back from the policy. With a DN present, an empty rule removes
                // the policy and a non-empty rule updates it. With no DN, even an empty rule is
                // added.
                String adoptionRule = adoptionPolicy.getRule();
                if ((adoptionRule == null) || (adoptionRule.length() == 0)) {
                    serviceManager.removeAdoptionRule(signedToken, ruleDN);
                } else {
                    serviceManager.updateAdoptionRule(signedToken, ruleDN, adoptionPolicy);
                }
            }
        } catch (AuthorizationException ex) {
            // Authorization failures are logged and rethrown with text from the tmsMessages bundle
            // for the message id.
            String msgID = ex.getMessageId();
            messageLogger.logError(this, thisMethod, ex.getMessageId());
            String msg = i18NMessage.getMessage(msgID);
            throw new ServletException(msg);
        } catch (ApplicationException ex) {
            // Application errors are handled the same way as authorization errors, by message id.
            String msgID = ex.getMessageId();
            messageLogger.logError(this, thisMethod, ex.getMessageId());
            String msg = i18NMessage.getMessage(msgID);
            throw new ServletException(msg);
        } catch (Exception ex) {
            // For any other exception, StandardExceptionParameters supplies the message id used
            // for the log entry and the ServletException text.
            StandardExceptionParameters se = new StandardExceptionParameters(ex);
            String msgID = se.getMessageId();
            messageLogger.logError(this, thisMethod, msgID);
            String msg = i18NMessage.getMessage(msgID);
            throw new ServletException(msg);
        } finally {
            // release EJB resources
            if (serviceManager != null) {
                try {
                    // A failure to remove the bean is swallowed, so it cannot replace the
                    // exception or the result of the try block.
                    serviceManager.remove();
                } catch (Exception ex) {
                    // nothing else to do for us.
                }
            }
        }
    }

    /*
     * Create service profile list screen.
     */
    private String createProfileListScreen(HttpServletRequest req) throws ServletException,
            java.io.IOException {
        getUserAuthInfo(req);
        HttpSession session = req.getSession(false);

        // get the names of all service profiles
        Collection serviceProfileNamesCol = getServiceProfiles(session);
        Locale locale = getLocale(req);
        // Messages supplies the cue text; Labels supplies the path, the column header and the
        // global link text.
        I18NMessage messages = new I18NMessage(locale, "Messages");
        I18NMessage labels = new I18NMessage(locale, "Labels");

        // The whole page is one XML string, opened and closed tag by tag in document order.
        StringBuffer sb = new StringBuffer("");

        // open page tag
        Tag page = new Tag("page");
        page.addAttribute("UIContext", CONFIGURATION);
        sb.append(page.open());

        // open head tag and path info
        Tag head = new Tag("head");
        sb.append(head.open());
        String pathText = labels.getMessage(CONFIGURATION);
        Tag pathInfo = new Tag("pathInfo");
        // The path direction comes from the Labels bundle, so the breadcrumb follows the locale
        // while the rule textarea on the edit screen stays left to right.
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());
        Tag path = new Tag("path", pathText);
        sb.append(path.toString());
        String pathFinalLabel = labels.getMessage(ADOPTION_RULE);
        Tag pathFinal = new Tag("finalPath", pathFinalLabel);
        sb.append(pathFinal.toString());
        sb.append(pathInfo.close());
        sb.append(head.close());

        // open body
        Tag body = new Tag("body");
        sb.append(body.open());

        // open configuration tab
        sb.append(ConfigurationTabs.getXML(req, 0));
        // The cue and help icon sit inside the configuration tab opened by
        // ConfigurationTabs.getXML.
        Tag cue = new Tag("cue", messages.getMessage(SRV_PROFILE_CUE));
        sb.append(cue.toString());
        sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req,
                "CONFIGURATION_SERVICETYPES"));

        // open form tag
        Tag form = new Tag("form");
        // The list has no submit or reset button; navigation goes only through the row links or
        // the picker button.
        form.addAttribute("submitButton", "false");
        form.addAttribute("no_reset", "true");
        sb.append(form.open());

        // open list tag
        Tag list = new Tag("list");
        // Declares one data column to match the single colHeader below.
        list.addAttribute(DATA_COL, COLUMNS);
        sb.append(list.open());

        // open and complete list header
        Tag header = new Tag("listHeader");
        // The header has no abort control.
        header.addAttribute("noAbort", "true");
        sb.append(header.open());
        Tag colHeader = new Tag("colHeader", labels.getMessage(PROFILE_TITLE));
        sb.append(colHeader.toString());
        sb.append(header.close());

        // open listbody
        if ((serviceProfileNamesCol != null) && (!serviceProfileNamesCol.isEmpty())) {
            // A list body is written only when at least one profile name came back. With an empty
            // result the page shows just the header, with no global link and no picker button.
            Tag listBody = new Tag("listBody");
            sb.append(listBody.open());

            // the "global" link (service target type 2); a policy's pick list of service types (fieldname: the
            // opener's list, showPopupList) has a box a type instead, whose choice getDNandName adds there
            String fieldName = req.getParameter("fieldname");
            Tag row, data, a;
            String linkToAdoptionRule;
            // With no fieldname the page is the admin list and starts with the global link. With a
            // fieldname the page is a picker: the global link is left out and each profile gets a
            // checkbox.
            if (fieldName == null) {
                row = new Tag("row");
                sb.append(row.open());
                data = new Tag("data");
                sb.append(data.open());
                // Gives
                // javascript:submitAction(document.forms['body'],'service_profiles_servlet?servicetargettype=2','show_adoption_rule');
                // String.valueOf(2L) yields "2".
                linkToAdoptionRule = "javascript:submitAction(document.forms['body'],'"
                        + URL
                        + "?"
                        + SERVICE_TARGET_TYPE_PARAM
                        + "="
                        + String.valueOf(2L)
                        + "','"
                        + SHOW_ADOPTION_RULE + "')";
                a = new Tag("a");
                a.addAttribute("href", linkToAdoptionRule);
                sb.append(a.open() + labels.getMessage(GLOBAL) + a.close());
                sb.append(data.close());
                sb.append(row.close());
            }

            // one row per service profile, titled with the profile name
            Iterator it = serviceProfileNamesCol.iterator();
            while (it.hasNext()) {
                // Names arrive sorted from getServiceProfiles, so the rows appear in that order.
                String profileName = (String) it.next();

                // open row
                row = new Tag("row");
                sb.append(row.open());

                // open data, include profile name, and close data
                data = new Tag("data");
                sb.append(data.open());

                // if the service profile is one of the reserved "hidden" service profiles,
                // render but do not allow link
                if (fieldName != null) {
                    // Picker mode is tested first, so the four reserved names also get a checkbox.
                    // For a profile "Foo" the value is "Foo~Foo", with the same text on both sides
                    // of the tilde.
                    Tag input = new Tag("input");
                    input.addAttribute("type", "checkbox");
                    input.addAttribute("name", "entry");
                    input.addAttribute("value", profileName + "~" + profileName);
                    sb.append(input.open(true) + profileName);
                } else if (profileName.equals(ITIMSERVICE)
                        || profileName.equals(HOSTEDSERVICE)
                        || profileName.equals(DSMLINFO)
                        || profileName.equals(DSML2SERVICE)) {
                    // The anchor has no href, so the name is shown but cannot be clicked.
                    a = new Tag("a");
                    sb.append(a.open() + profileName + a.close());
                } else {
                    // service profile target type is 0
                    linkToAdoptionRule = "javascript:submitAction(document.forms['body'],'"
                        + URL
                        + "?"
                        + SERVICE_TARGET_TYPE_PARAM
                        + "="
                        + String.valueOf(0L)
                        + "&amp;"
                        + SERVICE_PROFILE_NAME_PARAM
                        + "=" + profileName + "','" + SHOW_ADOPTION_RULE + "')";
                    // For profile "Foo" the href is
                    // javascript:submitAction(document.forms['body'],'service_profiles_servlet?servicetargettype=0&amp;serviceprofilename=Foo','show_adoption_rule');
                    // the &amp; keeps the XML well-formed.
                    a = new Tag("a");
                    a.addAttribute("href", linkToAdoptionRule);
                    sb.append(a.open() + profileName + a.close());
                }
                
                // Each row is closed in the order it was opened: data, then row.
                sb.append(data.close());

                // close row
                sb.append(row.close());
            }

            // close list body
            sb.append(listBody.close());
            // In picker mode an add button follows the list body. Its script passes the
            // Unicode-escaped field name to getDNandName along with the literal 'select'.
            if (fieldName != null) {
                Tag button = new Tag("button");
                sb.append(button.open() + new Tag("url", "javascript:getDNandName(document.forms['body'],'" + escapeUnicodeInJS(fieldName)
                        + "','select')") + new Tag("image", "buttonadd") + button.close());
            }
        }

        // close list and form
        sb.append(list.close());
        sb.append(form.close());

        // Closes the tab markup opened by ConfigurationTabs.getXML; this must come before body and
        // page are closed.
        sb.append(ConfigurationTabs.getCloseTabsXML());

        // close body and page
        sb.append(body.close());
        sb.append(page.close());
        return sb.toString();
    }

    /*
     * Create the adoption rule screen depending on the service target type in
     * http request.
     */
    private String createAdoptionRuleScreen(HttpServletRequest req) throws ServletException {
        // The user info is kept because getAdoptionPolicy needs its tenant and organization DNs.
        UserAuthInfo userAuthInfo = getUserAuthInfo(req);
        // get labels and message based on locale
        Locale locale = getLocale(req);
        new I18NMessage(locale, "Messages");
        I18NMessage labels = new I18NMessage(locale, "Labels");

        // Parsed with no try block, so a missing or non-numeric type leaves as
        // NumberFormatException.
        int serviceTargetType = Integer.parseInt(req.getParameter(SERVICE_TARGET_TYPE_PARAM));
        // The breadcrumb ends with the global label unless the type is 0, in which case the posted
        // profile name is used.
        String pathFinalText = labels.getMessage(GLOBAL);
        String serviceProfileName = null;
        // service target type 0 is a service profile
        if (serviceTargetType == 0) {
            serviceProfileName = req.getParameter(SERVICE_PROFILE_NAME_PARAM);
            pathFinalText = serviceProfileName;
        }

        StringBuffer sb = new StringBuffer("");

        // open page tag
        Tag page = new Tag("page");
        page.addAttribute("UIContext", CONFIGURATION);
        sb.append(page.open());

        // open head tag and path info
        Tag head = new Tag("head");
        sb.append(head.open());
        // Builds the breadcrumb text from the request's path base plus the adoption rule label.
        String pathText = Path.getPath(locale, UIContext.getPathBase(req),
                labels.getMessage(ADOPTION_RULE));
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());
        Tag path = new Tag("path", pathText);
        sb.append(path.toString());
        Tag pathFinal = new Tag("finalPath", pathFinalText);
        sb.append(pathFinal.toString());
        sb.append(pathInfo.close());
        sb.append(head.close());

        // open body
        Tag body = new Tag("body");
        sb.append(body.open());

        // open configuration tab
        sb.append(ConfigurationTabs.getXML(req, 0));
        // Cue text comes from the Labels bundle here, while the list screen takes its cue from
        // Messages.
        Tag cue = new Tag("cue", labels.getMessage(MODIFY_ADOPTION_RULE));
        sb.append(cue.toString());
        sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req,
                "CONFIGURATION_SERVICETYPES_ADOPTIONRULE"));

        // open form tag
        Tag form = new Tag("form");
        form.addAttribute("submitButton", "false");
        sb.append(form.open());

        // display error message if there was one
        String errorMessage = req.getParameter(ERROR_MESSAGE);
        // The length check means a message of a single character is not echoed.
        if ((errorMessage != null) && (!errorMessage.equals("")) && (errorMessage.length() > 1)) {
            Input hiddenField = new Input("hidden", MESSAGE, errorMessage);
            sb.append(hiddenField.toString());
        }

        // display buttons: submit, clear, reset, cancel
        String submitAltText = labels.getMessage(SUBMIT_ALT);
        // The buttons are emitted in the order submit, clear, reset, cancel, each from a fixed
        // script URL, an alt label and an image name.
        Button submitButton = new Button(SUBMIT_URL, submitAltText, SUBMIT_IMAGE);
        sb.append(submitButton.toString());

        String clearAltText = labels.getMessage(CLEAR_ALT);
        Button clearButton = new Button(CLEAR_URL, clearAltText, CLEAR_IMAGE);
        sb.append(clearButton.toString());

        String resetAltText = labels.getMessage(RESET_ALT);
        Button resetButton = new Button(RESET_URL, resetAltText, RESET_IMAGE);
        sb.append(resetButton.toString());

        String cancelAltText = labels.getMessage(CANCEL_ALT);
        Button cancelButton = new Button(CANCEL_URL, cancelAltText, CANCEL_IMAGE);
        sb.append(cancelButton.toString());

        // add hidden variables
        Input hiddenField = new Input("hidden", SERVICE_TARGET_TYPE_PARAM, String
                .valueOf(serviceTargetType));
        // The type is posted back so that saveAdoptionRule can build the matching ServiceTarget.
        sb.append(hiddenField.toString());
        // The profile name goes into a hidden field only for type 0; for a global rule
        // saveAdoptionRule then receives no name and uses "".
        if (serviceTargetType == 0) {
            hiddenField = new Input("hidden", SERVICE_PROFILE_NAME_PARAM, serviceProfileName);
            sb.append(hiddenField.toString());
        }

        // get and build the text field with the rule. null value if no results from getAdoptionRule
        AdoptionPolicy adoptionPolicy = getAdoptionPolicy(req, userAuthInfo, serviceTargetType,
                serviceProfileName);
        String adoptionRule = "";
        // When a policy exists, its DN and name are posted back, so saving updates or removes it.
        // With no policy, both hidden fields are absent, the textarea starts empty, and saving
        // adds a new policy.
        if (adoptionPolicy != null) {
            hiddenField = new Input("hidden", ADOPTION_POLICY_DN_PARAM, adoptionPolicy
                    .getDistinguishedName().toString());
            sb.append(hiddenField.toString());
            hiddenField = new Input("hidden", ADOPTION_POLICY_NAME_PARAM, adoptionPolicy.getName());
            sb.append(hiddenField.toString());
            adoptionRule = adoptionPolicy.getRule();
        }

        // open formElement, includes label = label.rule
        Tag formElement = new Tag("formElement");
        String label = labels.getMessage(RULE);
        formElement.addAttribute("label", label);
        sb.append(formElement.open());

        // open textarea tag, include rule
        Tag textArea = new Tag("textarea", TextUtility.escapeSpecialCharacters(adoptionRule));
        // The textarea content is passed through escapeSpecialCharacters so the stored rule text
        // cannot break the XML.
        textArea.addAttribute("name", ADOPTION_POLICY_RULE_PARAM);
        // Left to right is fixed for the rule text whatever the locale.
        textArea.addAttribute("dir", LEFT_TO_RIGHT);
        textArea.addAttribute("rows", "10");
        textArea.addAttribute("cols", "70");
        sb.append(textArea.toString());

        // close formElement
        sb.append(formElement.close());

        // close form
        sb.append(form.close());
        sb.append(ConfigurationTabs.getCloseTabsXML());
        // close body and page
        sb.append(body.close());
        sb.append(page.close());

        return sb.toString();
    }

    /**
     * Fetches the profile's policy when the type is 0, or the system-wide rule for any other type,
     * through a fresh ServiceManager bean. It returns whatever the bean gives back, and
     * createAdoptionRuleScreen treats null as no stored policy.
     */
    private AdoptionPolicy getAdoptionPolicy(HttpServletRequest req, UserAuthInfo userAuthInfo,
            int serviceTargetType, String serviceProfileName) throws ServletException {
        AdoptionPolicy adoptionPolicy = null;
        final String thisMethod = "getAdoptionPolicy";

        getLocale(req);
        // extract the subject signedToken for remote ejb methods.
        HttpSession session = req.getSession(false);
        Subject subject = (Subject) session.getAttribute("subject");

        // The context here is the tenant DN followed by the organization DN, unlike the save path,
        // which passes the organization DN alone.
        CompoundDN logicalContext = new CompoundDN(new DistinguishedName(userAuthInfo.getTenantDN()));
        logicalContext.append(new DistinguishedName(userAuthInfo.getOrgDN()));

        ServiceManager serviceManager = null;

        try {

            // get another EJB interface
            ServiceManagerHome home = (ServiceManagerHome) EJBFactory.getHome(
                    "enroleejb.ServiceManagerHome",
                    serviceManagerHomeClass == null ? serviceManagerHomeClass = classForName("com.ibm.itim.apps.ejb.service.ServiceManagerHome")
                            : serviceManagerHomeClass);
            serviceManager = home.create();

            // extract the service manager bean signedToken for remote ejb methods.
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            // service target type 0 is a service profile, otherwise the global rule is used
            if (serviceTargetType == 0) {
                // For type 0 the lookup is by the profile name taken from the request.
                adoptionPolicy = serviceManager.getAdoptionRule(signedToken, logicalContext,
                        serviceProfileName);
            } else {
                adoptionPolicy = serviceManager.getSystemAdoptionRule(signedToken, logicalContext);
            }
            // The finally block still runs after this return, so the bean is removed before the
            // caller gets the policy.
            return adoptionPolicy;
        } catch (AuthorizationException ex) {
            String msgID = ex.getMessageId();
            messageLogger.logError(this, thisMethod, ex.getMessageId());
            String msg = i18NMessage.getMessage(msgID);
            throw new ServletException(msg);
        } catch (ApplicationException ex) {
            String msgID = ex.getMessageId();
            messageLogger.logError(this, thisMethod, ex.getMessageId());
            String msg = i18NMessage.getMessage(msgID);
            throw new ServletException(msg);
        } catch (Exception ex) {
            // Errors other than authorization and application errors are mapped to a message id
            // through StandardExceptionParameters.
            StandardExceptionParameters se = new StandardExceptionParameters(ex);
            String msgID = se.getMessageId();
            messageLogger.logError(this, thisMethod, msgID);
            String msg = i18NMessage.getMessage(msgID);
            throw new ServletException(msg);
        } finally {
            // release EJB resources
            if (serviceManager != null) {
                try {
                    // As in the save path, a failure to remove the bean is ignored.
                    serviceManager.remove();
                } catch (Exception ex) {
                    // nothing else to do for us.
                }
            }
        }

    }

    /**
     * Returns a sorted <code>Collection</code> of service profile names, via the
     * <code>EntityManager</code> bean.
     * 
     * @return - a <code>Collection</code> service profile names.
     * @throws ServletException
     *             - if error occurs
     */
    private Collection getServiceProfiles(HttpSession session) throws ServletException {

        // Declared outside the try block so the finally block can remove it.
        EntityManager entityManager = null;
        final String thisMethod = "getServiceProfiles";

        try {
            // get another EJB interface
            EntityManagerHome entityManagerHome = (EntityManagerHome) EJBFactory.getHome(
                    ENTITY_JNDI, entityManagerHomeClass == null ? entityManagerHomeClass = classForName("com.ibm.itim.apps.ejb.domain.EntityManagerHome")
                            : entityManagerHomeClass);

            // Fresh EntityManager bean for this one lookup.
            entityManager = entityManagerHome.create();

            // extract the subject signedToken for remote ejb methods.
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            // Fetches every service profile name the token's caller can see, with no paging.
            Collection profileNamesCol = entityManager.getAllServiceProfileNames(signedToken);

            // copy to list and sort by name
            ArrayList profileNamesList = new ArrayList(profileNamesCol);
            Collections.sort(profileNamesList);

            return profileNamesList;

        } catch (ApplicationException ex) {
            // Application errors are logged by message id and rethrown with text from the
            // tmsMessages bundle.
            String msgID = ex.getMessageId();
            messageLogger.logError(this, thisMethod, msgID);
            String msg = i18NMessage.getMessage(msgID);
            throw new ServletException(msg);
        } catch (Exception ex) {
            // Any other exception gets its message id from StandardExceptionParameters.
            StandardExceptionParameters se = new StandardExceptionParameters(ex);
            String msgID = se.getMessageId();
            messageLogger.logError(this, thisMethod, msgID);
            String msg = i18NMessage.getMessage(msgID);
            throw new ServletException(msg);
        } finally {
            // release EJB resources
            if (entityManager != null) {
                try {
                    // Failures while removing the bean are ignored so they do not hide the result
                    // or the rethrown error.
                    entityManager.remove();
                } catch (Exception ex) {
                    // nothing else to do for us.
                }
            }
        }

    }

    private void verbose(Object msg) {
        // Writes the message to standard output with two blank lines before and after it.
        System.out.println(new StringBuffer().append("\n\n").append(msg).append("\n\n").toString());
    }

    /**
     * Loads a class by name for the lazily cached home classes. A missing class becomes
     * NoClassDefFoundError, an Error, so the catch (Exception) blocks in the bean methods do not
     * catch it and it leaves the request unchanged.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

}
