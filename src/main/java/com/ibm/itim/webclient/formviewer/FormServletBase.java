package com.ibm.itim.webclient.formviewer;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.formViewer.Form;
import com.ibm.itim.apps.ejb.formViewer.FormHome;
import com.ibm.itim.apps.ejb.formViewer.FormSecurityHelper;
import com.ibm.itim.apps.identity.OrganizationalContainerMO;
import com.ibm.itim.apps.identity.PersonMO;
import com.ibm.itim.apps.provisioning.AccountMO;
import com.ibm.itim.apps.provisioning.ServiceMO;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.webclient.home.ShortCutContext;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.FormRequest;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.ScreenSequence;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Map;

import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Shared base for the form viewer servlets. Its lookup helpers read the current session without
 * creating one, so they expect the user to already have a session.
 */
public class FormServletBase extends BaseServlet {
    public static final String OPERATION = "operation";

    public static final String ENTITY_TYPE = "target_type";

    public static final String ENTITY_DN = "target_dn";

    public static final String CONTAINER_TYPE = "container_type";

    public static final String CONTAINER_DN = "container_dn";

    public static final String TAB_INDEX = "tab_index";

    public static final String SOURCE_XML = "sourceXML";

    public static final String XML_FORM = "xmlForm";

    public static final String DEFAULT_VALUES = "default_values";

    public static final String TEMPLATE_TYPE = "form-template";

    public static final String XSL_FILE = "enrole.ui.baseServlet.pageXsl";

    public static final String DESTINATION = "destination";

    public static final String OBJECT_PROFILE = "object_profile";

    public static final String CUE = "cue";

    public static final String PATH = "path";

    public static final String FINAL_PATH = "finalPath";

    public static final String FORM_VIEWER = "formviewer";

    public static final String TITLE = "title";

    public static final String FORM_TEMPLATE = "formTemplate";

    public static final String FIELD_NAME = "fieldname";

    public static final String FIELD_VALUE = "fieldvalue";

    public static final String INTERVAL = "interval";

    public static final String ORIENTATION = "orientation";

    public static final String WIDGET_TYPE = "widgetType";

    public static final String WIDGET_XSL = "widget.xsl";

    public static final String CUE_LOGIN_HOURS = "widgetLoginHoursCue";

    public static final String CUE_UMASK = "widgetUMaskCue";

    public static final String CUE_BIT_STRING = "widgetBitStringCue";

    public static final String CUE_PASSWORD_POPUP = "widgetPasswordPopupCue";

    public static final String MESSAGES_BUNDLE = "Messages";

    public static final String LABELS_BUNDLE = "CustomLabels";

    public static final String HELP_LINK = "helpLink";

    public static final String HELP_TOPIC_PREFIX = "FORMVIEWER_OBJECT_PROFILE_";

    public static final String INFO = "INFO";

    public static final String RFI = "RFI";

    public static final String RFI_ACTION_TEXT = "rfiActionText";

    public static final String PROV_ATTR_LIST_SERV = "ProvisioningAdvancedAttrListServlet";

    public static final String REQUIRED_FIELDS = "requiredFields";

    public static final String ERROR_KEY = "com.ibm.itim.webclient.formviewer.FormRenderingServlet.ERROR_KEY";

    public static final String PERMISSIONS = "permissions";

    public static final String READ_ONLY_ALL = "readOnlyAll";

    public static final String PROMPT = "prompt";

    public static final String ATTRIBUTE_PERMISSIONS = "attributePermissions";

    public static final String BIDI_ENABLED = "bidiEnabled";

    public static final String BIDI_LOCALIZED = "bidiLocalized";

    // Cached class object for the FormHome interface
    static Class formHomeClass;

    /**
     * Returns a new Form bean, or null when the home lookup or create fails. In that case the
     * failure has already been logged and the error message shown, so callers must check for null.
     */
    protected Form getFormBeanRemoteInterface(HttpServletRequest req)
            throws ServletException {
        Form remoteForm = null;

        try {
            // The FormHome class is resolved once and kept in formHomeClass. A missing class
            // surfaces as NoClassDefFoundError from classForName, which is an Error and so passes
            // through the catch below rather than being logged.
            FormHome beanHome = (FormHome) EJBFactory.getHome("enroleejb.FormHome",
                    formHomeClass == null ? (formHomeClass = classForName("com.ibm.itim.apps.ejb.formViewer.FormHome"))
                            : formHomeClass);
            remoteForm = beanHome.create();
        } catch (Exception e) {
            logError(e, ERROR_KEY, req);
        }

        return remoteForm;
    }

    /**
     * Method to allow forwarding to out to a "named" dispatcher.
     * 
     * @param req
     * @param res
     * @param namedDispatcher
     * @throws ServletException
     * @throws IOException
     */
    public void include(HttpServletRequest req, HttpServletResponse res, String namedDispatcher) throws ServletException,
            IOException {
        // The content type is set before the include because an included resource cannot change
        // response headers.
        setUTF8ContentType(res);

        ServletContext sc = getServletConfig().getServletContext();
        // namedDispatcher must name a servlet known to this web application; getNamedDispatcher
        // returns null for an unknown name.
        RequestDispatcher dispatcher = sc.getNamedDispatcher(namedDispatcher);
        dispatcher.include(req, res);
    }

    /**
     * send the servlet back to the dispatcher.
     * 
     * @param req
     *            - request to send to the dispatcher.
     * @param res
     *            - response object to send to the dispatcher.
     */
    public void sendTo(HttpServletRequest req, HttpServletResponse res, String servletURL) throws ServletException,
            IOException {
        setUTF8ContentType(res);

        // servletURL is given without a leading slash and resolved from the context root, e.g.
        // "formrenderer" becomes "/formrenderer". With include, control of the response comes back
        // to this servlet after the target returns.
        RequestDispatcher dispatcher = this.getServletContext().getRequestDispatcher("/" + servletURL);

        dispatcher.include(req, res);
    }

    /**
     * Get the value of a string either from the request or from the HTTPSession. The request takes precedence so if the
     * field is found in the request the session is not searched.
     * 
     * @param fieldName
     *            - name of the parameter to find
     * @param req
     *            - HTTP request object to search
     * @return the value associated with the parameter
     */
    public String getParameter(String fieldName, HttpServletRequest req) {
        // Lookup order is request attribute, then request parameter, then session attribute. A
        // blank or whitespace-only value at one step falls through to the next. The value is
        // returned untrimmed and may still be null or blank. Attributes stored under this name
        // must be Strings or the cast fails.
        String field = (String) req.getAttribute(fieldName);

        if (isNullOrEmpty(field)) {
            field = req.getParameter(fieldName);
        }

        if (isNullOrEmpty(field)) {
            field = (String) getObjectFromHttpSession(fieldName, req);
        }

        return field;
    }

    /**
     * Get the value of a string either from the request or from the HTTPSession. The request takes precedence so if the
     * field is found in the request the session is not searched.
     * 
     * @param fieldName
     *            - name of the parameter to find
     * @param req
     *            - HTTP request object to search
     * @return the value associated with the parameter
     */
    public String getParameter(HttpServletRequest req, String fieldName) {
        // Same lookup with the arguments in the other order.
        return this.getParameter(fieldName, req);
    }

    /**
     * Bind an object to the httpsession given a name.
     * 
     * @param name
     * @param obj
     * @param req
     */
    public void bindObjectToHttpSession(String name, Object obj, HttpServletRequest req) {
        // A null name is ignored, and a null object removes any existing binding, so binding null
        // clears the session value.
        if (name != null) {
            HttpSession session = getSession(req);
            if (obj == null) {
                session.removeAttribute(name);
            } else {
                session.setAttribute(name, obj);
            }
        }
    }

    /**
     * get an object out of the httpsession given its name.
     * 
     * @param name
     * @param req
     */
    public Object getObjectFromHttpSession(String name, HttpServletRequest req) {
        return getSession(req).getAttribute(name);
    }

    /**
     * Remove the attribute from the HTTPSession.
     * 
     * @param attribute
     *            to remove.
     */
    public void clearInSession(String attribute, HttpServletRequest req) {
        HttpSession session = getSession(req);
        session.removeAttribute(attribute);
    }

    /**
     * HttpSession
     * 
     * @return HttpSession the current session
     */
    public HttpSession getSession(HttpServletRequest req) {
        // Never creates a session; returns null when the request has none.
        return req.getSession(false);
    }

    /**
     * Log an error to the system log and construct and display an error message.
     * 
     * @param e
     *            - the exception that was thrown
     * @param errorKey
     *            - the key in the message bundle of the message to display
     */
    public void logError(Exception e, String errorKey, HttpServletRequest req) throws ServletException {

        SystemLog.getInstance().logError(this, e.getMessage(), e);

        displayErrorMessage(req, errorKey);
    }

    /**
     * The destination servlet name is sent in the request or from the HttpSession.
     * 
     * @return destination - where to forward the request to next
     */
    public String getDestination(HttpServletRequest req) {
        // Unlike getParameter, request attributes are not consulted: the parameter wins, then the
        // session. A missing destination is only logged at debug level and is returned as null or
        // blank.
        String destination = req.getParameter(DESTINATION);
        if (destination == null || destination.trim().length() == 0) {
            destination = (String) getObjectFromHttpSession(DESTINATION, req);
        }
        if (destination == null || destination.trim().length() == 0) {
            SystemLog.getInstance().logDebug(this, "FormServletBase, No destination specified.");
        }
        return destination;
    }

    /**
     * Picks the session map by UISubContext, compared ignoring case. "workflow" reads
     * "rfiPermissions", "provisioning" reads ATTRIBUTE_PERMISSIONS, and anything else, or no
     * sub-context, reads PERMISSIONS. The result is null when nothing is bound under that key.
     */
    public Map getAttributePermissionsFromSession(HttpServletRequest request) {

        Map attributePermissions = null;
        // get attribute permissions
        String uiSubContext = getParameter("UISubContext", request);

        if (uiSubContext == null || uiSubContext.equals("")) {
            attributePermissions = (Map) this.getObjectFromHttpSession(PERMISSIONS, request);

        } else {
            if (uiSubContext.equalsIgnoreCase("workflow")) {
                attributePermissions = (Map) this.getObjectFromHttpSession("rfiPermissions", request);
            } else if (uiSubContext.equalsIgnoreCase("provisioning")) {
                attributePermissions = (Map) this.getObjectFromHttpSession(ATTRIBUTE_PERMISSIONS, request);
            } else {
                attributePermissions = (Map) this.getObjectFromHttpSession(PERMISSIONS, request);

            }
        }

        return attributePermissions;
    }

    /**
     * Test for null of empty strings.
     * 
     * @param param
     * @return
     */
    public boolean isNullOrEmpty(String param) {
        // Whitespace-only counts as empty, so "  " gives true.
        boolean result = false;
        if (param == null) {
            result = true;
        } else {
            if (param.equals("")) {
                result = true;
            } else if (param.trim().length() == 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns true when the request asks for the access rights check to be skipped.
     * 
     * @param req
     * @return
     */
    public boolean renderFormInProvisioningEntitlementUIContext(HttpServletRequest req) {
        // Only the exact, case-sensitive value "false" gives true; "False", "no" or a missing
        // parameter gives false.
        boolean result = false;
        String checkAccessRights = req.getParameter("checkAccessRights");
        if (!isNullOrEmpty(checkAccessRights)) {
            if (checkAccessRights.equals("false")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * inspect the request for the object profile field or look it up from the target entity.
     * 
     * @param req
     * @return
     */
    protected String getObjectProfile(String targetDn, String targetType, HttpServletRequest req) {
        // A non-blank object_profile parameter is returned as given. Otherwise the profile is read
        // from the directory entry at targetDn, using the session's subject. This happens only
        // when targetType is non-null and one of the names below, matched case-sensitively.
        String objectProfile = req.getParameter(OBJECT_PROFILE);

        if ((objectProfile == null || objectProfile.trim().equals("")) && targetType != null) {
            try {
                PlatformContext platform = ITIMPlatformContext.getInstance();
                HttpSession session = req.getSession(false);
                Subject subject = (Subject) session.getAttribute("subject");
                if (targetType.equals("Organization") || targetType.equals("OrganizationUnit")
                        || targetType.equals("Location") || targetType.equals("BusinessPartnerOrganization")
                        || targetType.equals("SecurityDomain")) {
                    OrganizationalContainerMO ocMO = new OrganizationalContainerMO(platform, subject,
                            new DistinguishedName(targetDn));
                    OrganizationalContainer oc = ocMO.getData();
                    objectProfile = oc.getProfileName();
                } else if (targetType.equals("Service")) {
                    ServiceMO serviceMO = new ServiceMO(platform, subject, new DistinguishedName(targetDn));
                    Service service = serviceMO.getData();
                    objectProfile = service.getProfileName();
                } else if (targetType.equals("Account")) {
                    AccountMO accountMO = new AccountMO(platform, subject, new DistinguishedName(targetDn));
                    Account account = accountMO.getData();
                    objectProfile = account.getProfileName();
                } else if (targetType.equals("Person") || targetType.equals("BPPerson")) {
                    PersonMO personMO = new PersonMO(platform, subject, new DistinguishedName(targetDn));
                    Person person = personMO.getData();
                    objectProfile = person.getProfileName();
                }
            } catch (ApplicationException e) {
                SystemLog.getInstance().logError(this, e.getMessage());
            } catch (RemoteException re) {
                SystemLog.getInstance().logError(this, re.getMessage());
            }
        }
        return objectProfile;
    }

    /**
     * Get the parameters that XSL requires using XSL param elements.
     * 
     * @param req
     * @return
     */
    public Map getXSLParameters(HttpServletRequest req) {
        // Starts from the request parameters. The optional values below are put only when
        // non-null; otherwise the map keeps whatever the request supplied under that name.
        Map params = FormRequest.getRequestParams(req);
        String testAgent = getParameter("testAgent", req);
        getParameter(ENTITY_TYPE, req);
        String message = getParameter("message", req);
        String requiredFields = getParameter(REQUIRED_FIELDS, req);
        String cue = getParameter(CUE, req);
        String prompt = getParameter(PROMPT, req);
        String rfiActionText = getParameter(RFI_ACTION_TEXT, req);
        if (prompt != null) {
            params.put(PROMPT, prompt);
        }
        if (cue != null) {
            params.put(CUE, cue);
        }
        if (rfiActionText != null) {
            params.put(RFI_ACTION_TEXT, rfiActionText);
        }
        String target_dn = getParameter(ENTITY_DN, req);

        params.put(HELP_LINK, this.getHelp(req));
        if (message != null) {
            params.put("message", message);
        }
        if (testAgent != null) {
            params.put("testAgent", testAgent);
        }

        // "target" is always set to "formvalidator0", replacing any request value with that name.
        params.put("target", "formvalidator0");

        if (this.isServiceForm(req)) {
            params.put("useTest", "true");
        }
        if (isContainerForm(req) == true) {
            String target = req.getParameter("target");
            new ScreenSequence(req, target);
        }
        // Pass the UI sub context through to the XSL.
        String UISubContext = getParameter("UISubContext", req);
        // Put even when null, unlike the optional values above.
        params.put("UISubContext", UISubContext);

        // Entitlement pop-up pages are shown without menus.
        String provEntitlement = req.getParameter("entitlementPopup");
        if ((provEntitlement != null) && provEntitlement.equals("true")) {
            req.setAttribute("no_menus_page", "true");
            params.put("entitlementPopup", "true");
        }

        if (null != requiredFields) {
            params.put(REQUIRED_FIELDS, requiredFields);
        }
        // Whether all fields are rendered read only
        params.put(READ_ONLY_ALL, allFieldsAreReadOnly(req));

        if (null != target_dn) {
            params.put("target_dn", target_dn);
        }

        // For bidi, add bidi info to xsl params

        params.put(BIDI_ENABLED, LocaleUtil.clientIsBidiEnabled(req) ? "true" : "false");
        params.put(BIDI_LOCALIZED, LocaleUtil.clientIsBidiLocalized(req) ? "true" : "false");

        return params;
    }

    /**
     * Returns String in the form 'true' if all the fields are read only. False otherwise.
     * 
     * @param req
     * @return
     */
    public String allFieldsAreReadOnly(HttpServletRequest req) {
        // Starts at "false" and only ever moves to "true"; any one of the checks below is enough.
        // The permissions map is always read from PERMISSIONS, whatever UISubContext says.
        String result = "false";
        // Get the permissions object
        Map attributePermissions = (Map) this.getObjectFromHttpSession("permissions", req);
        if (attributePermissions != null) {
            boolean ok = this.allAttributeRightsAreReadOnly(attributePermissions);
            if (ok == true) {
                result = "true";
            }
        }

        // A request attribute can also force all fields to be read only
        String readOnlyAll = (String) req.getAttribute(READ_ONLY_ALL);
        if ((readOnlyAll != null) && (readOnlyAll.equals("true"))) {
            result = "true";
        }

        /**
         * Check is this an orphan context
         */
        String destination = req.getParameter(DESTINATION);
        if (destination != null) {
            // Substring match, so any destination containing "orphan_list_servlet" counts.
            if (destination.indexOf("orphan_list_servlet") != -1) {
                result = "true";

            }
        }
        // Forms for orphan accounts are read only.
        String targetDN = req.getParameter(ENTITY_DN);
        if (targetDN != null) {
            // Case-sensitive substring match on the whole DN; a DN containing "ou=orphans", for
            // example, makes the form read only.
            if (targetDN.indexOf("orphans") != -1) {
                result = "true";
            }
        }

        return result;
    }

    public boolean allAttributeRightsAreReadOnly(java.util.Map attrRights) {
        return FormSecurityHelper.allAttributesAreReadOnly(attrRights);
    }

    /**
     * The helpTopic is composed of 3 parts
     * "FORMVIEWER_OBJECT_PROFILE_TARGETTYPE_OPERATION"
     * 
     */
    public String getHelp(HttpServletRequest req) {
        // Worked example: target_type "Person" and operation "add" give "Person_add", looked up as
        // FORMVIEWER_OBJECT_PROFILE_PERSON_ADD. With no target_type, the object_profile parameter
        // stands in. The manageAccount shortcut uses "_INFO" in place of the operation, e.g.
        // FORMVIEWER_OBJECT_PROFILE_ACCOUNT_INFO. The to-do list drops the type and uses the
        // operation alone, so "approve" gives FORMVIEWER_OBJECT_PROFILE_APPROVE.
        String helpUrl = "";
    	String helpTopicTargetType = req.getParameter(ENTITY_TYPE);
    	if ( null == helpTopicTargetType || helpTopicTargetType.equals("") ) {
    		helpTopicTargetType = req.getParameter(OBJECT_PROFILE);
    	}    	
        String helpOperation = "_";
        String uiContext = UIContext.getUIContext(req);

        if (uiContext.equals("myEnrole")) {
            String shortCutContext = ShortCutContext.getShortCutContext(req);

            if (shortCutContext.equals("manageAccount")) {
                helpOperation += INFO;
            } else if (shortCutContext.equals("toDoList")) {
                // To-do list items use the operation alone as the help topic
                helpTopicTargetType = "";
                helpOperation = getParameter("operation", req);
            } else {
                helpOperation += getParameter("operation", req);
            }
        } else {
            helpOperation += getParameter("operation", req);
        }

        helpUrl = getHelpUrl(req, helpTopicTargetType + helpOperation);
        return helpUrl;
    }

    /**
     * Get the Enrole help URL for the given help topic.
     * 
     * @param req
     * @param targetType
     * @return URL string or empty string "" if no URL is found.
     */
    public String getHelpUrl(HttpServletRequest req, String targetType) {
        String helpTopic = "";
        if (targetType != null) {
            // The topic is upper-cased, so "Person_add" and "PERSON_ADD" reach the same help
            // entry. A null topic passes an empty string to HelpUtil.
            helpTopic = HELP_TOPIC_PREFIX + targetType.toUpperCase();
        }
        return HelpUtil.getHelpURL(super.getServletConfig().getServletContext(), req,
                helpTopic);
    }

    /**
     * Determine of the form being applied to is a service
     * 
     * @param req
     * @return
     */
    public boolean isServiceForm(HttpServletRequest req) {
        // True only for target type "Service", ignoring case, whose profile is neither ITIMService
        // nor HostedService. The profile lookup sees only the request's target_type, not the
        // session value that getTargetType may fall back to.
        boolean result = false;
        String targetType = this.getTargetType(req);
        String objectProfile = this.getObjectProfile(req.getParameter(ENTITY_DN), req.getParameter(ENTITY_TYPE), req);

        if (targetType != null && objectProfile != null) {
            if (targetType.equalsIgnoreCase("Service")) {
                String target = req.getParameter("target");
                new ScreenSequence(req, target);

                // ITIM and hosted services are excluded

                if ((!objectProfile.equalsIgnoreCase("ITIMService")) & (!objectProfile.equalsIgnoreCase("HostedService"))) {
                    result = true;
                }

            }
        }
        return result;
    }

    /**
     * Determine if the form is being used in an 'operations==modify'
     * 
     * @param req
     * @return
     */
    public boolean operationIsModify(HttpServletRequest req) {
        boolean result = false;
        String operation = req.getParameter(OPERATION);
        // Constant-first comparison, so a missing operation gives false.
        if ("modify".equals(operation)) {
            result = true;
        }
        return result;
    }

    /**
     * Returns true if the targetType==Service, the objectProfile == HostedService and the operation is modify.
     * 
     * @param req
     * @return
     */
    public boolean modifyHostedServiceForm(HttpServletRequest req) {
        boolean result = false;
        String targetType = this.getTargetType(req);
        String objectProfile = this.getObjectProfile(req.getParameter(ENTITY_DN), req.getParameter(ENTITY_TYPE), req);
        String operation = req.getParameter(OPERATION);

        if (targetType != null && objectProfile != null) {
            if (targetType.equalsIgnoreCase("Service")) {
                if ((objectProfile.equalsIgnoreCase("HostedService")) && (operation.equals("modify"))) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Determine whether the form is for an organizational container.
     * 
     * @param req
     * @return
     */
    public boolean isContainerForm(HttpServletRequest req) {
        boolean result = false;

        // Any exception, such as one from a missing session, is swallowed and gives false. An
        // empty target type falls back to the object_profile parameter. SecurityDomain is not
        // counted here, unlike in getObjectProfile.
        try {
            String targetType = this.getTargetType(req);
            if (targetType != null) {
                if (targetType.equals("")) {
                    targetType = req.getParameter(OBJECT_PROFILE);
                }
                if (targetType.equalsIgnoreCase("Organization") || targetType.equalsIgnoreCase("OrganizationUnit")
                        || targetType.equalsIgnoreCase("Location") || targetType.equalsIgnoreCase("BusinessPartnerOrganization")) {
                    result = true;
                }
            }

        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Returns true for forms for persons and accounts; false otherwise.
     * 
     * @param req
     * @return
     */
    public boolean formIsFollowedByScheduleScreen(HttpServletRequest req) {
        boolean result = false;
        String targetType = this.getTargetType(req);

        // No null check is needed because getTargetType returns "" rather than null.
        if (targetType.equalsIgnoreCase("Person") || targetType.equalsIgnoreCase("Account")) {
            result = true;
        }

        return result;
    }

    /**
     * Get the target type from the request, falling back to the session.
     * 
     * @param req
     * @return
     */
    public String getTargetType(HttpServletRequest req) {
        // Unlike getParameter, request attributes are ignored and a whitespace-only parameter is
        // kept. With neither a parameter nor a session value, the result is "".
        String targetType = req.getParameter(ENTITY_TYPE);
        if (targetType == null || targetType.equals("")) {
            targetType = (String) req.getSession(false).getAttribute(ENTITY_TYPE);
            if (targetType == null) {
                targetType = "";
            }
        }
        return targetType;
    }

    /**
     * Bind the UserAuthInfo object in the HTTPSession.
     * 
     * @param req
     */
    public void bindUserAuthInfoToSession(HttpServletRequest req) {
        // A null UserAuthInfo removes "userAuthInfo" from the session rather than binding null.
        UserAuthInfo userAuthInfo = getUserAuthInfo(req);
        bindObjectToHttpSession("userAuthInfo", userAuthInfo, req);
    }

    /**
     * Converts the class name String parameter to a Class object representing the class with the specified name. This
     * method helps to avoid using .class constructs throughout the program.
     * 
     * The class is initialized by the virtual machine
     * 
     * @param className
     *            the fully qualified name of the desired class
     * @return a class object representing the class with the specified name
     */
    static Class classForName(String className) {
        try {
            // Class.forName also initializes the class. ClassNotFoundException is rethrown as the
            // unchecked NoClassDefFoundError, so callers need no throws clause.
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
