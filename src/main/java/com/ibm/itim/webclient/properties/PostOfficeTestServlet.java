package com.ibm.itim.webclient.properties;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManager;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.formModel.constraints.EMail;
import com.ibm.itim.dataservices.model.domain.NotificationTemplate;
import com.ibm.itim.dataservices.model.domain.POConfiguration;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.Locale;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet generates the Post Office notification template test dialog
 * and sends a test notification to a given email address.
 */
public class PostOfficeTestServlet extends BaseServlet implements
        PostOfficeConstants {

    /**
     * Used as the class identifier when logging through logError.
     */
    private static final String CLASS_NAME = PostOfficeTestServlet.class
            .getName();

    public void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {

        // Set the output type to be UTF-8
        setUTF8ContentType(res);

        // Get the session information
        HttpSession session = req.getSession(false);
        // If the session can't be found, show the session timed out page
        if (session == null)
            try {
                // The forward happens without returning, so execution continues below; the later
                // null check on the session is what ends the request.
                sendTo(req, res, "popUpSessionTimedOut.jsp");
            } catch (Exception e) {
                SystemLog.getInstance().logError(this, e.getMessage());
            }

        // Get the UI Context
        getUserAuthInfo(req);
        String uiContext = UIContext.getUIContext(req);

        // Store the locale information
        Locale locale = getLocale(req);

        // Internationalize the page
        I18NMessage messages = new I18NMessage(locale, "Messages");
        I18NMessage errorMessages = new I18NMessage(locale, "tmsMessages");

        // String used with various error messages
        String errorMsg = null;

        // Check to make sure that the session exists
        if (session == null) {
            // If the session can't be found, unload the configuration page
            String message = errorMessages.getMessage("main.jsp.sessionTimeout");
            includeToLogon(req, res, message);
            return;
        }

        // If the user isn't System administrator, disallow configuration
        // page viewing
        if (!isSystemAdmin(req)
                && uiContext.equalsIgnoreCase("configuration")) {
            String message = errorMessages
                    .getMessage("com.ibm.itim.apps.ejb.organization.ACCESS_DENIED");
            includeToLogon(req, res, message);
            return;
        }

        // Get the requested operation and the NotificationTemplate object
        // stored as the session attribute
        String operation = req.getParameter("operation");
        // Every branch below uses the template, and getHiddenFields dereferences it, so a session
        // without "template_obj" fails when the page is built. Calling this also writes any
        // non-empty request values for subject and bodies into the session's template object.
        NotificationTemplate template = getPONotificationTemplateFromRequest(req);

        // Process request
        String content = "";
        // Only the "submitTest" operation sends mail; any other value, or a missing one,
        // redisplays the prompt.
        if (operation != null && operation.equalsIgnoreCase("submitTest")) {
            String message = messages.getMessage("VALID_TEMPLATE");
            String email = req.getParameter("email");

            // The address is stored in the session only after it passes validation, so the prompt
            // is only ever prefilled with a well-formed address.
            if (isValidEmailAddress(email)) {
                // Set the PO test email address in the session
                session.setAttribute("potest_email", email);

                try {
                    testTemplate(req, template, email);
                } catch (ApplicationException e) {
                    // There was some problem testing the template,
                    // notify the user
                    message = e.getMessage(locale);
                    // Exception text is escaped because it is placed in a label attribute of the
                    // result page.
                    message = TextUtility.escapeSpecialCharacters(message);
                }

                // Show the result of the test
                content = createTestResultScreen(req, template, message);

            } else {
                // Blank and malformed addresses get different messages; isValidEmailAddress has
                // already rejected both.
                if (email == null || email.trim().length() == 0)
                    errorMsg = messages.getMessage("MISSING_EMAIL");
                else
                    errorMsg = errorMessages
                            .getMessage("com.ibm.itim.common.formModel.constraints.INVALID_EMAIL_FORMAT",
                                    new Object[] { email });

                // Do not test the template, return to testing screen and
                // display the message
                req.setAttribute("message", errorMsg);
                content = createTestScreen(req, template);
            }
        } else {
            // Return to the Post Office Test screen
            content = createTestScreen(req, template);
        }

        // Write content
        req.setAttribute("no_menus_page", "true");
        // The no_menus_page attribute must be set before rendering so the dialog is shown without
        // menus.
        toHtml(content, req, res);
    }

    /**
     * Method createTestResultScreen - creates the content for the test result dialog
     */
    private String createTestResultScreen(HttpServletRequest req,
            NotificationTemplate template, String message) {

        // Get the current locale
        Locale locale = getLocale(req);

        // Internationalize the page
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");

        StringBuffer xml = new StringBuffer("");

        // Open the page tag
        Tag page = new Tag("page");
        page.addAttribute("name", "postoffice_properties");
        xml.append(page.open());

        // Open the header tag
        Tag head = new Tag("head");
        xml.append(head.open());

        // Now create the path
        String pathText = Path
                .getPath(locale, UIContext.getPathBase(req), labels
                        .getMessage("systemProperties"));
        String pathFinalText = labels.getMessage("POST_OFFICE_PATH");

        // Add attribute for UI internationalization
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        xml.append(pathInfo.open());

        // Write out the information for the path
        Tag path = new Tag("path", unescapePercent20(pathText));
        xml.append(path.toString());

        Tag pathFinal = new Tag("finalPath", unescapePercent20(TextUtility
                .escapeSpecialCharacters(pathFinalText)));
        xml.append(pathFinal.toString());

        // Close the head tag
        xml.append(pathInfo.close());
        xml.append(head.close());

        // Open the body tag
        Tag body = new Tag("body");
        xml.append(body.open());

        // Add the results to the body
        Tag cue = new Tag("cue", "");
        xml.append(cue.toString());

        xml.append(HelpUtil.constructHelpIcon(getServletConfig()
                .getServletContext(), req,
                "CONFIGURATION_PROPERTIES_POSTOFFICE_TEST"));

        // Open the form tag
        Tag form = new Tag("form");
        form.addAttribute("submitButton", "false");
        form.addAttribute("no_reset", "true");
        xml.append(form.open());

        // Create the <formElementFree> tag holding the result message
        Tag formElement = new Tag("formElementFree");
        // The message becomes an attribute value, so it must already be escaped; service escapes
        // exception text, and the default message comes from the bundle.
        formElement.addAttribute("label", message);
        xml.append(formElement.toString());

        // Create the <button> tag for the form
        Tag button = new Tag("button");
        xml.append(button.open());

        Tag url2 = new Tag("url", "javascript:window.close()");
        xml.append(url2.toString());

        Tag alt2 = new Tag("alt", messages.getMessage("doneAlt"));
        xml.append(alt2.toString());

        Tag image2 = new Tag("image", "buttondone");
        xml.append(image2.toString());

        xml.append(button.close());

        // Write out the hidden fields
        xml.append(getHiddenFields(req, template));

        // Close the form tag
        xml.append(form.close());

        // Close the body tag
        xml.append(body.close());

        // Close the page tag
        xml.append(page.close());

        return xml.toString();
    }

    /**
     * Method createTestScreen - creates content for prompting user for a test email address
     */
    private String createTestScreen(HttpServletRequest req,
            NotificationTemplate template) {

        // Get the session information
        HttpSession session = req.getSession(false);

        // Get the current locale
        Locale locale = getLocale(req);

        // Internationalize the page
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");

        StringBuffer xml = new StringBuffer("");

        // Open the page tag
        Tag page = new Tag("page");
        page.addAttribute("name", "postoffice_properties");
        xml.append(page.open());

        // Open the header tag
        Tag head = new Tag("head");
        xml.append(head.open());

        // Now create the path
        String pathText = Path
                .getPath(locale, UIContext.getPathBase(req), labels
                        .getMessage("systemProperties"));
        String pathFinalText = labels.getMessage("POST_OFFICE_PATH");

        // Add attribute for UI internationalization
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        xml.append(pathInfo.open());

        // Write out the information for the path
        Tag path = new Tag("path", unescapePercent20(pathText));
        xml.append(path.toString());

        Tag pathFinal = new Tag("finalPath", unescapePercent20(TextUtility
                .escapeSpecialCharacters(pathFinalText)));
        xml.append(pathFinal.toString());

        // Close the head tag
        xml.append(pathInfo.close());
        xml.append(head.close());

        // Open the body tag
        Tag body = new Tag("body");
        xml.append(body.open());

        // Add the results to the body
        Tag cue = new Tag("cue", "");
        xml.append(cue.toString());

        xml.append(HelpUtil.constructHelpIcon(getServletConfig()
                .getServletContext(), req,
                "CONFIGURATION_PROPERTIES_POSTOFFICE_TEST"));

        // Open the form tag
        Tag form = new Tag("form");
        form.addAttribute("submitButton", "false");
        form.addAttribute("no_reset", "true");
        xml.append(form.open());

        // Pull the last email address used, if it was stored in the session 
        Object poEmail = session.getAttribute("potest_email");

        // Create the <formElement> tags for the form
        Tag email = new Tag("formElement");
        // The label is escaped before ":" is appended, so the colon is always present.
        email.addAttribute("label", new StringBuffer().append(
                TextUtility.escapeSpecialCharacters(labels.getMessage("email")))
                .append(":").toString());
        xml.append(email.open());

        Tag input = new Tag("input");
        input.addAttribute("name", "email");

        // If there was a previous email stored in the session, use that value
        if (poEmail != null)
            input.addAttribute("value", (String) poEmail);

        xml.append(input.toString());

        xml.append(email.close());

        // Create the <button> tag for the form
        Tag button = new Tag("button");
        xml.append(button.open());

        Tag url1 = new Tag("url", "javascript:submitPostOfficeTest()");
        xml.append(url1.toString());

        Tag alt1 = new Tag("alt", labels.getMessage("testAlt"));
        xml.append(alt1.toString());

        Tag image1 = new Tag("image", "buttontest");
        xml.append(image1.toString());

        xml.append(button.close());

        // Write out the hidden fields
        xml.append(getHiddenFields(req, template));

        // Close the form tag
        xml.append(form.close());

        // Close the body tag
        xml.append(body.close());

        // Close the page tag
        xml.append(page.close());

        return xml.toString();
    }

    /**
     * Using the request parameters, fill in the modified POConfig object
     * @param req - the current HttpServletRequest
     * @return modified POConfig object
     */
    private POConfiguration getPOConfigFromRequest(HttpServletRequest req) {
        // Get the session information
        HttpSession session = req.getSession(false);

        // Get the POConfig object stored as the session attribute
        POConfiguration poConfig = (POConfiguration) session
                .getAttribute("poconfig_obj");

        // Read but not used below.
        String tabName = req.getParameter("tab_name");

        // String used with various error messages
        String errMsg = null;

        // We found the object in the session
        if (poConfig != null) {
            // Read the new values from the request
            String storeForward = req.getParameter("store_forward_enable");
            String interval = req.getParameter("collection_interval");

            // Set the new POConfig values
            boolean isStoreForwardEnabled = storeForward != null
                    && storeForward.equals("on");
            // Any value other than exactly "on", including a missing checkbox, turns
            // store-and-forward off.
            poConfig.setPOEnabled(isStoreForwardEnabled);

            // Collection interval is only populated when the "on" box is checked
            if (isStoreForwardEnabled) {

                try {
                    // A missing interval gives null, which parseInt rejects with
                    // NumberFormatException, so it ends at 0 like any other non-number.
                    poConfig.setPODeliveryInterval(Integer.parseInt(interval));
                } catch (NumberFormatException nfe) {
                    // The interval is not a number
                    errMsg = "DELIVERY_INTERVAL_NOT_INTEGER";

                    // Clear the value
                    poConfig.setPODeliveryInterval(0);
                }
            }

            // Return the modified object
            return poConfig;
        }

        // Returns null when no "poconfig_obj" is stored in the session; callers must handle it.
        return null;
    }

    /**
     * Using the request parameters, fill in the modified NotificationTemplate object
     * @param req - the current HttpServletRequest
     * @return modified NotificationTemplate object
     */
    private NotificationTemplate getPONotificationTemplateFromRequest(
            HttpServletRequest req) {
        // Get the session information
        HttpSession session = req.getSession(false);

        // Get the NotificationTemplate object stored as the session attribute
        NotificationTemplate template = (NotificationTemplate) session
                .getAttribute("template_obj");

        String tabName = req.getParameter("tab_name");

        // We found the object in the session
        if (template != null) {
            // Update the template with the values from the request
            String subject = req.getParameter("subject");
            String textBody = req.getParameter("textBody");
            String htmlBody = req.getParameter("htmlBody");

            // An empty parameter or the literal text "null" leaves the stored value untouched
            // rather than clearing it, so a field can never be blanked through this form. The same
            // rule applies to textBody and htmlBody below.
            if ((subject == null) || subject.equals("")
                    || subject.equals("null"))
                subject = null;
            else
                template.setSubject(subject);

            if ((textBody == null) || textBody.equals("")
                    || textBody.equals("null"))
                textBody = null;
            else
                template.setTextBody(textBody);

            if ((htmlBody == null) || htmlBody.equals("")
                    || htmlBody.equals("null"))
                htmlBody = null;
            else
                template.setHTMLBody(htmlBody);

            // Return the modified object
            return template;
        }

        // Returns null when no "template_obj" is stored in the session.
        return null;
    }

    /**
     * getHiddenFields - gets the hidden fields used to store values
     */
    private String getHiddenFields(HttpServletRequest req,
            NotificationTemplate template) {
        // StringBuffer to hold the fields
        StringBuffer sb = new StringBuffer();

        // Null template fields become empty strings so the hidden inputs always carry a value.
        String subject = template.getSubject();
        if (subject == null)
            subject = "";

        String textBody = template.getTextBody();
        if (textBody == null)
            textBody = "";

        String htmlBody = template.getHTMLBody();
        if (htmlBody == null)
            htmlBody = "";

        // URLEncode them and store them as hidden fields
        try {
            // UTF-8 is always supported by the JVM, so the catch is not expected to run; if it
            // did, the remaining values would be written out unencoded.
            subject = URLEncoder.encode(subject, "UTF-8");
            textBody = URLEncoder.encode(textBody, "UTF-8");
            htmlBody = URLEncoder.encode(htmlBody, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Log the error
            logError("getHiddenFields", e);
        }

        Tag hiddenField1 = new Tag("input");
        hiddenField1.addAttribute("type", "hidden");
        hiddenField1.addAttribute("name", "subject");
        // Values are URL-encoded first, then every "%" is doubled to "%25", then the result is
        // escaped for markup. For example, a subject "a b%" becomes "a+b%25" after encoding and
        // "a+b%2525" after the second step; whatever reads these fields must undo both layers in
        // reverse order.
        hiddenField1.addAttribute("value", TextUtility
                .escapeSpecialCharacters(TextUtility.escapeCharacter(subject,
                        "%", "%25")));
        sb.append(hiddenField1.toString());

        Tag hiddenField2 = new Tag("input");
        hiddenField2.addAttribute("type", "hidden");
        hiddenField2.addAttribute("name", "textBody");
        hiddenField2.addAttribute("value", TextUtility
                .escapeSpecialCharacters(TextUtility.escapeCharacter(textBody,
                        "%", "%25")));
        sb.append(hiddenField2.toString());

        Tag hiddenField3 = new Tag("input");
        hiddenField3.addAttribute("type", "hidden");
        hiddenField3.addAttribute("name", "htmlBody");
        hiddenField3.addAttribute("value", TextUtility
                .escapeSpecialCharacters(TextUtility.escapeCharacter(htmlBody,
                        "%", "%25")));
        sb.append(hiddenField3.toString());

        // Marks the form as a test submission when it is posted back.
        Tag hiddenField4 = new Tag("input");
        hiddenField4.addAttribute("type", "hidden");
        hiddenField4.addAttribute("name", "operation");
        hiddenField4.addAttribute("value", "submitTest");
        sb.append(hiddenField4.toString());

        return sb.toString();
    }

    /**
     * This includes the logon screen, if necessary, while also setting some
     * attributes.
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     * @param message localized message
     * @exception ServletException
     * @exception IOException
     */
    private void includeToLogon(HttpServletRequest req, HttpServletResponse res,
            String message) throws ServletException, IOException {
        HttpSession session = req.getSession(false);

        // Without a session nothing is written, and the caller still returns, so the response may
        // be left empty.
        if (session != null) {
            req.setAttribute("message", message);
            getServletContext().getRequestDispatcher("/logon").include(req,
                    res);
        }
    }

    /**
     * Attempts to send a test notification template email
     * @param req - the request
     * @param template - the template being tested
     * @param email - the destination email address
     * @throws ApplicationException 
     */
    private void testTemplate(HttpServletRequest req,
            NotificationTemplate template, String email)
            throws ApplicationException {
        // Get the session information
        HttpSession session = req.getSession(false);

        try {
            // The logged-in user's Subject is read from the session attribute "subject" and turned
            // into the credentials passed to the bean.
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject authObject = AuthenticationObjectExtractor
                    .getAuthenticationObject(subject);

            // Send the test notification
            TenantPropertiesManager tenantPropertiesMgr = getTenantPropertiesMgr();

            tenantPropertiesMgr.testPONotificationTemplate(authObject,
                    template, email);
        } catch (AppProcessingException e) {
            // Log the error
            logError("testConfiguration", e);
            // Each checked failure is logged and then rethrown as ApplicationException, so service
            // only has to handle one type; only the message text is kept.
            throw new ApplicationException(e.getMessage());
        } catch (NamingException e) {
            // Log the error
            logError("testConfiguration", e);
            throw new ApplicationException(e.getMessage());
        } catch (CreateException e) {
            // Log the error
            logError("testConfiguration", e);
            throw new ApplicationException(e.getMessage());
        } catch (RemoteException e) {
            // Log the error
            logError("testConfiguration", e);
            throw new ApplicationException(e.getMessage());
        }
    }

    /**
     * Return a TenantPropertiesManager bean
     */
    private TenantPropertiesManager getTenantPropertiesMgr()
            throws NamingException, RemoteException, CreateException {
        // A new bean is looked up and created on every test; a lookup or create failure reaches
        // the caller as NamingException or CreateException.
        TenantPropertiesManagerHome tenantPropertiesManagerHome = (TenantPropertiesManagerHome) EJBFactory
                .getHome("enroleejb.TenantPropertiesManagerHome",
                        TenantPropertiesManagerHome.class);

        TenantPropertiesManager tenantPropertiesMgr = tenantPropertiesManagerHome
                .create();

        return tenantPropertiesMgr;
    }

    /*
     * A convenience method for logging errors.
     */
    private void logError(String methodName, Exception e) {
        // Log exception to system log
        StandardExceptionParameters sep = new StandardExceptionParameters(e);
        SystemLog.getInstance().logError(CLASS_NAME, methodName,
                sep.getMessageId(), sep.getTokens());
    }

    /**
     * Returns true if the given string is a valid email address,
     * as checked by the EMail constraint.
     * @param aEmailAddress - the email address to validate; may be null
     */
    private boolean isValidEmailAddress(String aEmailAddress) {
        // Null and whitespace-only input are rejected before the EMail constraint is built.
        if ((aEmailAddress == null) || (aEmailAddress.trim().length() < 1))
            return false;

        boolean result = false;

        // Construct a new email validator
        EMail email = new EMail();

        // Use the constraint to determine validity
        result = email.isValid(aEmailAddress, "true");

        return result;
    }

    /**
     * Method sendTo - forwards the processing of an HttpRequest onto another
     * web component (Servlet or JSP).
     */
    public void sendTo(HttpServletRequest request,
            HttpServletResponse response, String servletURI)
            throws ServletException, IOException {
        ServletContext sc = getServletConfig().getServletContext();
        // The target is resolved relative to the web application root, so servletURI must not
        // start with a slash.
        RequestDispatcher rd = sc.getRequestDispatcher("/" + servletURI);
        // Forwarding fails if the response has already been committed.
        rd.forward(request, response);
    }
}
