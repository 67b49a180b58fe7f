/*
 * Shows the form of the request behind a to-do assignment in read-only mode. service first checks
 * for a session and then calls createRequestViewDataScreen. That method loads the request form
 * from the RequestManager bean and the form template from the FormManager bean, and stores
 * permissions, operation, target and container DNs, the template and subform values in the
 * session. service then renders the form XML through toHtml with page parameters. The session must
 * already hold "subject" and "approvalData". Any ApplicationException becomes a localized message
 * forwarded to the approval page, or to the request's complianceIssuesURL when one is present.
 */
package com.ibm.itim.webclient.request;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.formdesigner.FormManager;
import com.ibm.itim.apps.ejb.formdesigner.FormManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.request.RequestManager;
import com.ibm.itim.apps.ejb.request.RequestManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.FormData;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class handles Request View functionality.
 */

public class RequestViewDataServlet extends BaseServlet {

    private static final String CLASS_NAME = RequestViewDataServlet.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
    private static final SystemLog messageLogger = SystemLog.getInstance();
    /**
     * Session key under which the read-only permission map is stored, next to "rfiPermissions".
     */
    private static final String PERMISSIONS = "permissions";
    private static final String READ_ONLY_ALL = "readOnlyAll";
    private static final String OPERATION_VIEW_DETAILS = "VIEW_DETAILS"; //$NON-NLS-1$


    public RequestViewDataServlet() {
    }
    /**
    * Processes requests from the client.
    *
    * @param req a <code>HttpServletRequest</code> object that contains the request the client made of the servlet
    * @param res a <code>HttpServletResponse</code> object that contains the response the servlet returns to the client
    * @exception ServletException on error
    * @exception IOException on error
    */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // getSession(false) creates no session, so a null here means the session has timed out;
        // the user is sent to /logon with the timeout message.
        setUTF8ContentType(res);
        HttpSession session = req.getSession(false);
        Locale locale = getLocale(req);
        if (session == null) {
            I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
            String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
            req.setAttribute("message", message);
            getServletContext().getRequestDispatcher("/logon").forward(req, res);
            return;
        }

        try {

            // The screen is built before the parameters because it sets the "operation" request
            // attribute that is read further down.
            String content = createRequestViewDataScreen(req);

            Map params = new HashMap();
            params.put("UISubContext", "workflow");
            // A page opened as a task with no menus is flagged as an entitlement popup; the match
            // with "true" is case-sensitive.
            String fromTask = (String) req.getAttribute("no_menus_page");
            if ((fromTask != null) && (fromTask.equals("true"))) {
                params.put("entitlementPopup", "true");
            }
            params.put(READ_ONLY_ALL,"true");
            I18NMessage labels = new I18NMessage(locale, "Labels");
            params.put("path", labels.getMessage("myEnrole"));
            params.put("finalPath", labels.getMessage("toDoList"));

            params.put("operation", req.getAttribute("operation"));
            params.put("helpLink", getHelpUrl(req));
            toHtml(content, params, req, res);
        } catch (ApplicationException e) {
            // On failure the user goes back to the approval page saved in the session, unless the
            // request carries a compliance-issues URL, which takes precedence.
            String url = (String) session.getAttribute("approvalData");
            String complianceIssuesURL = (String) req.getAttribute("complianceIssuesURL");
            if (complianceIssuesURL != null) {
                url = complianceIssuesURL;
            }
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e);
            messageLogger.logError(CLASS_NAME, "service", e.getMessageId(), e.getTokens());
            I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");

            String message = i18NMessage.getMessage(e.getMessageId(), e.getTokens());
            req.setAttribute("message", message);
            RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/" + url);
            dispatcher.forward(req, res);
        }
    }
    /**
     * Builds the form XML for the assignment named by the "assignmentId" parameter and leaves in
     * the session the state that the rendering and later pages read, including the abort URL. Bean
     * lookup, create, remote and authorization failures come out as ApplicationException.
     */
    private String createRequestViewDataScreen(HttpServletRequest req) throws ServletException, ApplicationException {
        String xml = "";

        HttpSession session = req.getSession(false);
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        String explanation = req.getParameter("explanation");
        StringBuffer explanationUrl = new StringBuffer();
        // The explanation is passed on only when it has non-blank text, so a cancel keeps what the
        // user typed.
        if (explanation != null && explanation.trim().length() > 0) {
            explanation = escapeUnicodeInJS(explanation);
            // The ampersand is written as an entity because the link is placed in markup; for
            // example "a b" gives "&amp;explanation=a b" after escaping.
            explanationUrl.append("&amp;");
            explanationUrl.append("explanation");
            explanationUrl.append("=");
            explanationUrl.append(explanation);
        }
        String cancelUrl = (String) session.getAttribute("approvalData");
        // The abort URL is set before any bean call, so it is in place even when loading the form
        // fails.
        cancelUrl = cancelUrl + explanationUrl.toString();
        setAbortURL(req, cancelUrl);
        // Must be a decimal number, because new Long parses it below; otherwise
        // NumberFormatException leaves this method, since no catch block below handles it.
        String assignmentId = req.getParameter("assignmentId");
        Map pathParams = new HashMap();
        pathParams.put("path", labels.getMessage("myEnrole"));
        pathParams.put("finalPath", labels.getMessage("toDoList"));
        String assignmentOwnerDN = (String) session.getAttribute("workOwnerDN");
        // With no delegated work owner in the session, the logged-in user is treated as the owner
        // of the assignment.
        if (assignmentOwnerDN == null) {
            assignmentOwnerDN = getUserDN(req);
        }
        // Subform values left from an earlier form are cleared before this form's values are
        // stored.
        FormData.clearSubFormValuesFromSession(req);
        RequestManager requestManager = null;
        FormManager formManager = null;

        try {
            RequestManagerHome requestManagerHome =
                (RequestManagerHome) EJBFactory.getHome("enroleejb.RequestManagerHome", RequestManagerHome.class);
            requestManager = requestManagerHome.create();
            Subject subject = (Subject) session.getAttribute("subject");
            // The session subject becomes the signed token used for both bean calls.
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            // The returned map supplies the keys read below: erservice, rfi_form, rfiPermissions,
            // operation, target_dn, container_dn, object_profile and attributeValuesMap.
            Map result =
                requestManager.getRFIForm(
                    signedToken,
                    assignmentOwnerDN,
                    new Long(assignmentId),
                    pathParams,
                    getLocale(req));
            // Without a service DN any previous search base is cleared
            DistinguishedName serDn = (DistinguishedName) result.get("erservice");
            if (serDn != null) {
                session.setAttribute("search_base", serDn.toString());
            } else {
                session.removeAttribute("search_base");
            }
            xml = (String) result.get("rfi_form");
            Map permissions = (Map) result.get("rfiPermissions");
            Set set = permissions.keySet();
            Iterator ite = set.iterator();
            // Each attribute name keeps its entry, but every value is replaced with "r", so
            // whatever access the request gave becomes read-only. For example, {cn=rw, mail=w}
            // becomes {cn=r, mail=r}.
            Map readOnlyPermissions = new HashMap();
            while (ite.hasNext()) {
                String name = (String) ite.next();
                readOnlyPermissions.put(name, "r");
            }
            session.setAttribute("rfiPermissions", readOnlyPermissions);
            session.setAttribute(PERMISSIONS, readOnlyPermissions);
            String operationType = (String) result.get("operation");

            // The operation goes to both scopes: the request for service's page parameters, and
            // the session for later requests.
            req.setAttribute("operation", operationType);
            session.setAttribute("operation", operationType);

            session.setAttribute("target_dn", result.get("target_dn"));
            session.setAttribute("container_dn", result.get("container_dn"));

            String objectProfile = (String) result.get("object_profile");
            req.setAttribute("object_profile", objectProfile);

            FormManagerHome formManagerHome =
                (FormManagerHome) EJBFactory.getHome("enroleejb.FormManagerHome", FormManagerHome.class);
            formManager = formManagerHome.create();
            String formTemplate = formManager.getFormTemplate(signedToken,objectProfile,locale);
            // A null template removes any template stored by an earlier view, so it is not reused
            // for this profile.
            if (formTemplate == null) {
                session.removeAttribute("formTemplate");
            } else {
                session.setAttribute("formTemplate", formTemplate);
            }
            /*
            * Put the subform workflow data into the session scope.
            */

            Map attributeValues = (Map) result.get("attributeValuesMap");

            session.setAttribute("subFormWFValues", attributeValues);
        } catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createRequestViewDataScreen", e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (CreateException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createRequestViewDataScreen", e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (AppProcessingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createRequestViewDataScreen", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createRequestViewDataScreen", e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new ApplicationException(sep.getMessageId(), sep.getTokens(), e);
        } catch (EnroleAuthorizationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createRequestViewDataScreen", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } finally {
            try {
                if (requestManager != null) {
                    requestManager.remove();
                }
                if (formManager != null) {
                    formManager.remove();
                }
            } catch (RemoveException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createRequestViewDataScreen", e);
            } catch (RemoteException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createRequestViewDataScreen", e);
            }
        }

        return xml;
    }
    /**
     * The help link always points to the same object-profile view-details topic, whatever the
     * request.
     */
    public String getHelpUrl(HttpServletRequest request) {
        String helpTopic = "FORMVIEWER_OBJECT_PROFILE_VIEW_DETAILS";
        return HelpUtil.getHelpURL(this.getServletConfig().getServletContext(), request, helpTopic);
    }
}
