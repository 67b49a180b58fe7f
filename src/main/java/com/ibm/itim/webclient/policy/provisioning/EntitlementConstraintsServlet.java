package com.ibm.itim.webclient.policy.provisioning;

import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManager;
import com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.formModel.FieldName;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.ProvisioningParameters;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NameUtility;
import com.ibm.itim.webclient.util.NameUtilityException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet that builds and processes the default attribute screen
 * of an entitlement in a provisioning policy.
 */
public class EntitlementConstraintsServlet extends ProvisioningPolicyAddEntitlementServlet {
    /*
     * CLASS_NAME of the current class
     */
    private static final String CLASS_NAME = EntitlementConstraintsServlet.class.getName();

    /**
     * Trace Logger for this class
     */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

    /**
     * tab label for policy constraint tab cue
     */
    private final static String CONSTRAINTS_TAB_CUE_KEY = "provisioningConstraintTabCue";

    /**
     * tab label for policy default attribute tab cue
     */
    private final static String DEFAULTS_TAB_CUE_KEY = "provisioningDefaultAttrListTabCue";

    /**
     * message shown when no attribute is selected for deletion
     */
    protected final static String NO_DELETE_MSG = "provisioningNoAttributeSelectedDelete";

    /**
     * field name key for constraints table
     */
    private final static String CONSTRAINTS_DEFINITION = "entitlementConstraintsDefinition";

    /**
     * field name key for default value table
     */
    protected final static String ATTR_NAME_KEY = "provisioningDefaultAttributeName";

    /**
     * field name key for defualt value table
     */
    protected final static String ATTR_VALUE_KEY = "provisioningDefaultAttributeValue";

    /**
     * field name key for default value table
     */
    protected final static String ATTR_ENFORCEMENT_KEY = "provisioningDefaultAttributeEnforcement";

    /**
     * field name key for defualt value table
     */
    protected final static String ATTR_EXPRESSION_TYPE_KEY = "provisioningDefaultAttributeExpressionType";

    /**
     * xml <path></path> keys for constraint pages
     */
    protected final static String ENTITLEMENT_CONSTRAINTS_PATH_KEY = "provisioningPolicyEntitlementConstraints";

    /**
     * xml <path></path> keys for default screen
     */
    protected final static String ENTITLEMENT_DEFAULT_ATTR_PATH_KEY = "provisioningPolicyEntitlementDefaultAttr";

    /**
     * label key for javascript constant
     */
    private final static String JAVASCRIPT_TYPE_LABEL_KEY = "policyServiceParameterJavaScriptConstant";

    /**
     * label key for regular expression type
     */
    private final static String REG_EXPRESSION_LABEL_KEY = "policyServiceParameterRegularExpression";

    /**
     * label key for mandotry
     */
    private final static String MANDATORY_LABEL_KEY = "policyServiceParameterMandatory";

    /**
     * label key for excluded enforcement
     */
    private final static String EXCLUDED_LABEL_KEY = "policyServiceParameterExcluded";

    /**
     * label key for default enforcement
     */
    private final static String DEFAULT_LABEL_KEY = "policyServiceParameterDefault";

    /**
     * label key for allowed enforcement
     */
    private final static String ALLOWED_LABEL_KEY = "policyServiceParameterAllowed";

    /**
     * label key for expression type javascript
     */
    private final static String SCRIPT_TYPE_LABEL_KEY = "policyServiceParameterJavaScriptType";

    /**
     * label key for expression type regular expression
     */
    private final static String REGULAR_EXP_TYPE_LABEL_KEY = "policyServiceParameterRegularExpressionType";

    /**
     * messages while marked as mandatory but no value specified
     */
    private final static String MANDATORY_ATTR_EMPTY_MSG = "provisioningPolicyMandatoryAttributeIsEmtyMsg";

    /**
     * messages while marked as mandatory but no value specified
     */
    protected final static String SPECIFY_MANDATORY_VALUE_MSG = "provisioningPolicySpecifyMandatoryValueMsg";

    /**
     * add image
     */
    protected final static String ADD_IMAGE = "buttonadd";

    /**
     * delete image
     */
    protected final static String DELETE_IMAGE = "buttondelete";

    /**
     * submit image code
     */
    private final static String SUBMIT_BUTTON = "submitButton";
    /**
     * reset image code
     */
    private final static String RESET_BUTTON = "no_reset";

    /**
     * branding image file submit
     */
    private final static String BUTTON_SUBMIT_IMG = "buttonsubmit";

    /**
     * branding image file reset
     */
    private final static String BUTTON_RESET_IMG = "buttonreset";

    /**
     * branding image file cancel
     */
    protected final static String BUTTON_CANCEL_IMG = "buttoncancel";

    /**
     * javascript string for submit leg
     */
    private final static String JS_SUBMIT = "javascript:submitToModify(document.forms['body'],'";
    /**
     * javascript string for reset leg
     */
    private final static String JS_RESET = "javascript:document.forms['body'].reset()";

    /**
     * javascript string for cancel leg
     */
    protected final static String JS_CANCEL = "javascript:abort(document.forms['body'],'";

    /**
     * javascript strings for submit leg
     */
    private final static String JS_SUBMIT_UNIT = "javascript:submitUnit(document.forms['body'],'";

    /**
     * javascript string to delete attributes from the list
     */
    protected final static String JS_CHANGE_ATTR_TO_LIST = "javascript:changeAttributeToList(document.forms['body'],'";

    /**
     * javascript string to add attribute
     */
    protected final static String JS_ADD_ATTR = "javascript:addAttribute(document.forms['body'],'";

    /**
     * javascript string to change the highlight selected tab
     */
    protected final static String SWITCH_TO_SELECTED_TAB = "javascript:switchToSelectedTabs('";

    /**
     * javascript to validate the selected options
     */
    private final static String VALIDATE_EXPRESSION_OPTION = "javascript:validateOptions('";

    /**
     * alt for AddAttribute button
     */
    protected final static String BUTTON_ADD_ALT = "provisioningPolicyAddAttributeAlt";

    /**
     * alt for DeleteAttribute button
     */
    protected final static String BUTTON_DELETE_ALT = "provisioningPolicyDeleteAttributeAlt";

    /**
     * alt for submit button
     */
    protected final static String BUTTON_SUBMIT_ALT = "provisioningPolicyButtonSubmitAltCue";

    /**
     * alt for reset button
     */
    protected final static String BUTTON_RESET_ALT = "provisioningPolicyButtonResetAltCue";

    /**
     * alt for cancel button
     */
    protected final static String BUTTON_CANCEL_ALT = "provisioningPolicyButtonCancelAltCue";

    /**
     * keys for constriants and default attr image loading
     */
    protected final static String POLICY_CONSTRAINTS_IMAGE = "tabPolicyConstraints";
    protected final static String POLICY_DEFAULTS_IMAGE = "tabPolicyDefaults";

    final static String POLICY_CONSTRAINTS = "policyConstraint";
    final static String POLICY_DEFAULTS = "userList";

    /**
     * key to use Client Status Manager
     */
    protected final static String TAB_SELECTED = "tabselected";

    /**
     * key to use Client Status Manager
     */
    protected final static String CURRENT_TAB = "current_tab";

    /**
     * request keys to identify the operating leg
     */
    protected final static String OPERATION_SUBMIT_CONSTRAINT = "submit_constraint";
    protected final static String OPERATION_DELETE_ATTRIBUTE = "delete_attribute";
    protected final static String OPERATION_ADD_ATTRIBUTE = "add_attribute";

    /**
     * HTML header for multivalued parameter
     */
    private static final String MULTI_COUNT = "multiCount.";
    /**
     * applet Name session key and html page name
     */
    protected final static String POLICY_NAME = "policy_name";
    protected final static String ATTRIBUTE_NAME = "attribute_name";
    protected final static String ENT_ACCESS_CONSTRAINT = "ent_access_constraint";
    protected final static String POLICY_ENTITLEMENT_NO = "policy_entitlement_number";
    private final static String CONSTRAINT_SERVICE_PROFILE = "constraint_service_profile";
    private final static String CONSTRAINT_SERVICE_INSTANCE = "constraint_service_instance";
    private final static String SRV_PROFILE_PWD_ATTR_MAP = "serviceProfile_pwdAttr_map";

    private final static String ENT_TYPE_RETURN = "ent_type_return";
    private final static String ENT_TARGET_TYPE_RETURN = "ent_target_type_return";
    private final static String ENT_SERVICE_PROFILE_RETURN = "ent_service_profile_return";
    private final static String ENT_SERVICE_INSTANCE_RETURN = "ent_service_instance_return";
    private final static String ENT_PROCESS_DEF_RETURN = "ent_process_def_return";
    private final static String BUTTON_SVIEW_ALT = "provisioningPolicyGoToStandardView";
    private final static String BUTTON_SVIEW_IMG = "buttonstandardview";
    // The session attribute key for provisioning policy
    static final String PROV_POL_INFO = "provisioning_policy_info";
    static final String NEW_PROV_POL_INFO = "new_prov_policy_info";
    //attribute names for policies
    public static final String ER_ROLES = "erroles";
    public static final String ERHOMEPAGE = "erhomepage";
    public static final String ADV_STD_SWITCH = "adv_std_switch";

    public static final String MULTI_VALUE_SUFFIX = ".multi";
    private static final int MULTI_VALUE_SUFFIX_LENGTH = MULTI_VALUE_SUFFIX.length();

    // define delimiter used for concatenating multiple non-short values
    private static final String DELIMITER = "::";

    protected static final String EMPTY_MANDATORY_VALUE_KEY = "empty_mandatory_value_col";

    private static final String REG_EXP_VALUE_FIELD = "reg_exp_value";
    private static final String REG_EXP_TEXT_FIELD = "reg_exp_text";
    // value of the regular expression type
    private static final String REG_EXP_TYPE_VALUE = new Integer(20).toString();

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    /**
     * Handles the add, delete, display and submit operations of the
     * entitlement default attribute screen.
     *
     * @param req  servlet request
     * @param res  servlet response
     * @throws IOException       IO problems
     * @throws ServletException  servlet problems
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // The session is not created here; without one, the session-timeout popup is shown
        // instead.
        HttpSession session = req.getSession(false);
        if( session == null )
        {
            forwardPage( req, res, "popUpSessionTimedOut.jsp" );
            return;
        } 
        
        final String METHOD_NAME = "service";
        // Set the return encoding to be UTF-8 for accept language mapping
        setUTF8ContentType(res);
        req.setAttribute("no_menus_page", "true");
        //get user authentication info from session.
        UserAuthInfo userAuthInfo = getUserAuthInfo(req);
        String entitlementNo = req.getParameter("role_dn");
        String operation = req.getParameter("operation");
        String currentTab = req.getParameter(CURRENT_TAB);
        String serviceProfile = req.getParameter("ent_service_profile");
        String serviceInstance = req.getParameter("ent_service_instance");
        String strTab = POLICY_DEFAULTS;
        // The entitlement number, service profile and instance are taken from the request when
        // present. Otherwise the values kept in the session by an earlier request are reused.
        if (entitlementNo != null && !entitlementNo.equals("")) {
            session.setAttribute("entitlement_no", entitlementNo);
        } else {
            entitlementNo = (String) session.getAttribute("entitlement_no");
        }
        if (serviceProfile != null && !serviceProfile.equals("")) {
            session.setAttribute(CONSTRAINT_SERVICE_PROFILE, serviceProfile);
        } else {
            serviceProfile = (String) session.getAttribute(CONSTRAINT_SERVICE_PROFILE);
        }
        if (serviceInstance != null && !serviceInstance.equals("")) {
            session.setAttribute(CONSTRAINT_SERVICE_INSTANCE, serviceInstance);
        } else {
            serviceInstance = (String) session.getAttribute(CONSTRAINT_SERVICE_INSTANCE);
        }
        String userID = (String) session.getAttribute("logonID");

        Map params = new HashMap();
        params.put("logonID", userID);
        try
        {
            Entitlement entitlement = getPolicyEntitlement(req, session, entitlementNo);
            Collection srvAttrParaCollection = getProvisionParameters(entitlement);
            String entTypeParam = req.getParameter("ent_type");
            if (entTypeParam != null && !entTypeParam.equals(""))
            {
                setEntitlementChange(req, session, entitlement);
            }
            // operation must be present; a request without it throws NullPointerException.
            if (operation.equals(OPERATION_ADD_ATTRIBUTE))
            {
                Collection addSrvAttrParaCollection = getNewSrvAttrParameters(req, srvAttrParaCollection);
                MultiSelectUtility.removeFromSession(req, ATTRIBUTE_NAME);
                // The new parameters are merged into the entitlement's own parameter collection
                // before it is stored back and redisplayed.
                srvAttrParaCollection.addAll(addSrvAttrParaCollection);
                setAttrValueCollectionToAccessInfo(srvAttrParaCollection, entitlement);
                String content = createEntitlementParameterScreen(req, session, userAuthInfo, null,
                                                                  srvAttrParaCollection, strTab, entitlementNo,
                                                                  serviceProfile, serviceInstance, false);
                toHtml(content, params, req, res);
                return;
            } else if (operation.equals(OPERATION_DELETE_ATTRIBUTE))
            {
                // The delete leg rebuilds the parameters from the posted fields without
                // empty-value validation. It then reads them back from the entitlement to redraw
                // the screen.
                setAttributeChangeToEntitlement(req, entitlement, true, false);
                // get the new attribute value list.
                Collection updatedSrvAttrParaCollection = getProvisionParameters(entitlement);
                strTab = POLICY_DEFAULTS;
                String content = createEntitlementParameterScreen(req, session, userAuthInfo, null,
                                                                  updatedSrvAttrParaCollection, strTab, entitlementNo,
                                                                  serviceProfile, serviceInstance, false);
                toHtml(content, params, req, res);
                return;
            } else if (!operation.equals("add_entitlement"))
            {
                Collection emptyValues = (Collection) req.getAttribute(EMPTY_MANDATORY_VALUE_KEY);
                boolean popUpMsg = false;
                // load the attribute form page again if error exist
                if (emptyValues != null && !emptyValues.isEmpty())
                {
                    popUpMsg = true;
                }
                ServiceTarget target = entitlement.getTarget();
                String content = createEntitlementParameterScreen(req, session, userAuthInfo, target,
                                                                  srvAttrParaCollection, strTab, entitlementNo,
                                                                  serviceProfile, serviceInstance, popUpMsg);
                toHtml(content, params, req, res);
                return;
            } else
            {
                // store the submitted attribute values in the entitlement
                boolean success = setAttributeChangeToEntitlement(req, entitlement, false, true);
                if (success)
                {
                    String entitlementOperation = (String) session.getAttribute("entitlement_operation");
                    // entitlement_operation must be in the session, or this throws
                    // NullPointerException.
                    if (entitlementOperation.equals("add"))
                    {
                        req.setAttribute("from_add_default_attr", "true");
                        forwardPage(req, res, "add_entitlement");
                        return;
                    } else
                    {
                        forwardPage(req, res, "provisioning_policy_entitlement");
                        return;
                    }
                } else
                {
                    strTab = POLICY_DEFAULTS;
                    ServiceTarget target = entitlement.getTarget();
                    Collection updatedSrvAttrParaCollection = getProvisionParameters(entitlement);
                    String content = createEntitlementParameterScreen(req, session, userAuthInfo, target,
                                                                      updatedSrvAttrParaCollection, strTab,
                                                                      entitlementNo, serviceProfile, serviceInstance,
                                                                      true);
                    toHtml(content, params, req, res);
                    return;
                }
            }
        } catch (AppProcessingException ape)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, ape);
            StandardExceptionParameters.logException(CLASS_NAME, METHOD_NAME, ape);
            displayErrorMessage(req, ape.getMessage());
        }
    }

    /**
     * @see ProvisioningPolicyAddEntitlementServlet
     * <p/>
     * it is the main method to create the entitlement default attribute screen.
     *
     * @param req                   servlet request
     * @param session               the http session
     * @param userAuthInfo          the user authentication info
     * @param target                the entitlement target, may be null
     * @param srvAttrParaCollection the service attribute parameters to display
     * @param strTab                the selected tab
     * @param entitlementNo         the entitlement number
     * @param serviceProfile        the service profile name
     * @param serviceInstance       the service instance
     * @param message               true to show the empty mandatory value message
     * @return the default attribute screen
     * @throws AppProcessingException       application problems
     * @throws ServletException             servlet problems
     */
    protected String createEntitlementParameterScreen(HttpServletRequest req,
                                                      HttpSession session,
                                                      UserAuthInfo userAuthInfo,
                                                      ServiceTarget target,
                                                      Collection srvAttrParaCollection,
                                                      String strTab,
                                                      String entitlementNo,
                                                      String serviceProfile,
                                                      String serviceInstance,
                                                      boolean message)
            throws AppProcessingException, ServletException {
        final String METHOD_NAME = "createEntitlementParameterScreen";
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");
        I18NMessage customLabels = new I18NMessage(locale, "CustomLabels");

        String pathText = null;
        String finalPathText = null;
        String policyName = (String) session.getAttribute("policy_name_in_detail");
        String entitlementOperation = (String) session.getAttribute("entitlement_operation");
        if (entitlementOperation != null && entitlementOperation.equals("add"))
        {
            pathText = Path.getPath(labels, true, policyName, messages.getMessage(ADD_ENTITLEMENT_PATH_KEY));
            finalPathText = TextUtility.escapeSpecialCharacters(getFinalPathText(strTab, messages));
        } else
        {
            String entitlementName = (String) session.getAttribute("entitlement_name_in_detail");
            pathText = Path.getPath(labels, true, policyName, entitlementName);
            finalPathText = TextUtility.escapeSpecialCharacters(getFinalPathText(strTab, messages));
        }
        String pwdAttrName = "";
        long tarType = 0;
        if (target != null) {
            String targetDN = target.getTargetName();
            String targetName = "-------";
            String srvProName = "-------";
            tarType = target.getTargetType();
            // Target types: 0 uses the target name as both service and profile name, 1 resolves a
            // service DN to its name and profile, and 2 is shown as all services.
            if (tarType == ServiceTarget.TYPE_SERVICE_TYPE) {
                targetName = targetDN;
                srvProName = targetDN;
            } else if (tarType == ServiceTarget.TYPE_SERVICE_NAME) {
                try {
                    srvProName = getServiceProfile(req, userAuthInfo, targetDN);
                    targetName = NameUtility.getName(req, targetDN, "Service");
                } catch (NameUtilityException ne) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, ne);
                    StandardExceptionParameters.logException(CLASS_NAME, METHOD_NAME, ne);
                }
            } else if (tarType == ServiceTarget.TYPE_ALL) {
                targetName = "All Services";
            }
            // With a target, the resolved profile name replaces the one from the request or
            // session for the password attribute lookup.
            serviceProfile = srvProName;
        }

        pwdAttrName = getMappedPasswordAttrName(userAuthInfo, session, serviceProfile);

        /**
         *  Create the XML document.
         */
        StringBuffer sb = new StringBuffer("");

        // open  the outermost tag
        Tag page = new Tag("page");
        sb.append(page.open());

        // open the <head/> tag.
        Tag head = new Tag("head");
        sb.append(head.open());

        // open the <pathinfo/> tag.
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());

        // The actual path text, which is placed directly below the page title.
        Tag thePath = new Tag("path", pathText);
        sb.append(thePath.toString());

        // This field is for final path, which is the third leg of the segmented path.
        Tag pathFinal = new Tag("finalPath", finalPathText);
        sb.append(pathFinal.toString());

        // close the <pathinfo/> tag.
        sb.append(pathInfo.close());

        // close the <head/> tag.
        sb.append(head.close());

        // open the <body/> tag.
        Tag body = new Tag("body");
        sb.append(body.open());

        // the tab cue
        String cueText = messages.getMessage(DEFAULTS_TAB_CUE_KEY);
        String helpTopic = "PROVISIONING_POLICIES_ADD_ENTITLEMENTSTAB_ADD_advancedDefaultAttributes";
        Tag cue = new Tag("cue", cueText);
        sb.append(cue.toString());
        sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));

        createDefaultsScreen(req, session, userAuthInfo, srvAttrParaCollection, entitlementNo, sb,
                             messages, labels, customLabels,
                             pathText, finalPathText, message, pwdAttrName);
        // close the <body/> tag.
        sb.append(body.close());

        // close the page tag
        sb.append(page.close());

        return sb.toString();
    }

    /**
     * Appends the form with the default attribute list to the screen.
     *
     * @param req
     * @param session
     * @param userAuthInfo
     * @param srvAttrParaCollection
     * @param entitlementNo
     * @param sb
     * @param messages
     * @param labels
     * @param customLabels
     * @param path
     * @param finalPath
     * @param message
     * @param pwdAttrName
     * @throws AppProcessingException
     */
    protected void createDefaultsScreen(HttpServletRequest req,
                                        HttpSession session,
                                        UserAuthInfo userAuthInfo,
                                        Collection srvAttrParaCollection,
                                        String entitlementNo,
                                        StringBuffer sb,
                                        I18NMessage messages,
                                        I18NMessage labels,
                                        I18NMessage customLabels,
                                        String path,
                                        String finalPath,
                                        boolean message,
                                        String pwdAttrName)
            throws AppProcessingException {
        // open the <form/> tag.
        Tag form = new Tag("form");
        form.addAttribute("submitButton", "false");
        form.addAttribute(RESET_BUTTON, "true");
        sb.append(form.open());

        if (message)
        {
            // message must only be true when the empty-mandatory collection is on the request, or
            // attrCol is null here.
            Collection attrCol = (Collection) req.getAttribute(EMPTY_MANDATORY_VALUE_KEY);
            Iterator it = attrCol.iterator();
            StringBuffer emptyAttrNames = new StringBuffer();
            boolean newBuffer = true;
            while (it.hasNext())
            {
                String attrName = (String) it.next();
                // Joins the names with ", ", e.g. "mail, cn".
                if (newBuffer)
                {
                    emptyAttrNames.append(attrName);
                    newBuffer = false;
                } else
                {
                    emptyAttrNames.append(", ").append(attrName);
                }
            }
            Object[] msgArgs = new Object[1];
            msgArgs[0] = emptyAttrNames.toString();
            String displayMsg = messages.getMessage(MANDATORY_ATTR_EMPTY_MSG, msgArgs);
            StringBuffer messageBuf = new StringBuffer(displayMsg);
            messageBuf.append("\n");
            messageBuf.append(messages.getMessage(SPECIFY_MANDATORY_VALUE_MSG));
            Tag messageTag = new Tag("message", messageBuf.toString());
            sb.append(messageTag.toString());
        }
        //do not display buttons if attribute values are read only.
        Map attrRights = (Map) session.getAttribute("prov_pol_attr_rights_map");
        // With read-only rights on erentitlements, the submit, add and delete buttons and the row
        // checkboxes are omitted.
        boolean fieldIsReadOnly = isReadOnlyAttr(attrRights, "erentitlements");

        Tag list = new Tag("list");
        list.addAttribute("dataCols", "3");
        list.addAttribute("actionCols", "1");
        sb.append(list.open());

        Tag listHeader = new Tag("listHeader");
        listHeader.addAttribute("noAbort", "true");
        sb.append(listHeader.open());

        // list button
        StringBuffer url1Href = new StringBuffer();
        url1Href.append(JS_SUBMIT_UNIT).append("entitlement_constraint").append("','").append("add_entitlement");
        url1Href.append("','").append(escapeUnicodeInJS(path)).append("','").append(escapeUnicodeInJS(finalPath)).append("')");
        if (!fieldIsReadOnly)
        {
            Tag buttonSubmit = new Tag("button");
            sb.append(buttonSubmit.open());
            Tag url0 = new Tag("url", url1Href.toString());
            sb.append(url0.toString());
            Tag alt0 = new Tag("alt", messages.getMessage(BUTTON_SUBMIT_ALT));
            sb.append(alt0.toString());
            Tag image0 = new Tag("image", BUTTON_SUBMIT_IMG);
            sb.append(image0.toString());
            sb.append(buttonSubmit.close());

            String addUrl = JS_ADD_ATTR + "attr_list')";
            Tag buttonadd = new Tag("button");
            sb.append(buttonadd.open());
            Tag url1 = new Tag("url", addUrl);
            sb.append(url1.toString());
            Tag alt1 = new Tag("alt", messages.getMessage(BUTTON_ADD_ALT));
            sb.append(alt1.toString());
            Tag image1 = new Tag("image", ADD_IMAGE);
            sb.append(image1.toString());
            sb.append(buttonadd.close());

            //if collection is of size 0, do not display delete button
            if (!srvAttrParaCollection.isEmpty())
            {
                StringBuffer delBuf = new StringBuffer();
                delBuf.append(JS_CHANGE_ATTR_TO_LIST);
                delBuf.append("entitlement_constraint");
                delBuf.append("','").append(OPERATION_DELETE_ATTRIBUTE).append("')");
                Tag buttonDelete = new Tag("button");
                sb.append(buttonDelete.open());
                Tag url2 = new Tag("url", delBuf.toString());
                sb.append(url2.toString());
                Tag alt2 = new Tag("alt", messages.getMessage(BUTTON_DELETE_ALT));

                sb.append(alt2.toString());
                Tag image2 = new Tag("image", DELETE_IMAGE);
                sb.append(image2.toString());
                sb.append(buttonDelete.close());
            }
        }
        String cancelURl = "provisioning_policy_entitlement";
        String entitlementOperation = (String) session.getAttribute("entitlement_operation");
        // Cancel returns to the add-entitlement page during an add, and to the entitlement page
        // otherwise.
        if (entitlementOperation.equals("add"))
        {
            cancelURl = "add_entitlement";
        }
        String cancelHref = JS_CANCEL + cancelURl + "')";
        Tag buttonCancel = new Tag("button");
        sb.append(buttonCancel.open());
        Tag url3 = new Tag("url", cancelHref);
        sb.append(url3.toString());
        Tag alt3 = new Tag("alt", messages.getMessage(BUTTON_CANCEL_ALT));
        sb.append(alt3.toString());

        Tag image3 = new Tag("image", BUTTON_CANCEL_IMG);
        sb.append(image3.toString());
        sb.append(buttonCancel.close());

        // Add button to switch between Advanced and Standard View
        String sviewHref = "javascript:getAccessDef('prov_pol_adv_attr','','"
                           + ADV_STD_SWITCH + "','','" + POLICY_DEFAULTS +"','prov_pol_adv_attr')";
        Tag buttonSView = new Tag("button");
        sb.append(buttonSView.open());
        Tag url4 = new Tag("url", sviewHref);
        sb.append(url4.toString());
        Tag alt4 = new Tag("alt", messages.getMessage(BUTTON_SVIEW_ALT));
        sb.append(alt4.toString());
        Tag image4 = new Tag("image", BUTTON_SVIEW_IMG);
        sb.append(image4.toString());
        sb.append(buttonSView.close());

        // column header
        Tag colHeader1 = new Tag("colHeader");
        sb.append(colHeader1.open(true));
        Tag colHeader2 = new Tag("colHeader", labels.getMessage(ATTR_NAME_KEY));
        sb.append(colHeader2.toString());
        Tag colHeader3 = new Tag("colHeader", labels.getMessage(ATTR_VALUE_KEY));
        sb.append(colHeader3.toString());
        Tag colHeader4 = new Tag("colHeader", labels.getMessage(ATTR_ENFORCEMENT_KEY));
        sb.append(colHeader4.toString());
        Tag colHeader5 = new Tag("colHeader", labels.getMessage(ATTR_EXPRESSION_TYPE_KEY));
        sb.append(colHeader5.toString());
        sb.append(listHeader.close());

        // list body
        Tag listBody = new Tag("listBody");
        sb.append(listBody.open());

        // localized texts used by the page javascript are passed as hidden fields

        // checkboxMessage
        Tag checkBoxMsg = new Tag("input");
        checkBoxMsg.addAttribute("type", "hidden");
        checkBoxMsg.addAttribute("name", "checkboxMessage");
        checkBoxMsg.addAttribute("value", messages.getMessage(NO_DELETE_MSG));
        sb.append(checkBoxMsg.close());

        // reg_exp_value
        Tag regExpValField = new Tag("input");
        regExpValField.addAttribute("type", "hidden");
        regExpValField.addAttribute("name", REG_EXP_VALUE_FIELD);
        regExpValField.addAttribute("value", REG_EXP_TYPE_VALUE);
        sb.append(regExpValField.close());

        // reg_exp_text
        Tag regExpTextField = new Tag("input");
        regExpTextField.addAttribute("type", "hidden");
        regExpTextField.addAttribute("name", REG_EXP_TEXT_FIELD);
        regExpTextField.addAttribute("value", labels.getMessage(REGULAR_EXP_TYPE_LABEL_KEY));
        sb.append(regExpTextField.close());

        Tag orgRoleDN = new Tag("input");
        orgRoleDN.addAttribute("type", "hidden");
        orgRoleDN.addAttribute("name", "role_dn");
        orgRoleDN.addAttribute("value", entitlementNo);
        sb.append(orgRoleDN.close());

        Input tabHiddenInput1 = new Input("hidden", TAB_SELECTED, null);
        sb.append(tabHiddenInput1.toString());

        Input tabHiddenInput2 = new Input("hidden", CURRENT_TAB, POLICY_DEFAULTS);
        sb.append(tabHiddenInput2.toString());

        Tag formElement = null;
        Tag input = null;

        Collection sortedParameters = getSortedSrvAttrParameters(srvAttrParaCollection);
        Iterator it = sortedParameters.iterator();
        while (it.hasNext()) {
            String rowXML = "";
            boolean isMandatory = false;
            ServiceAttributeParameter srvAttrPara = (ServiceAttributeParameter) it.next();
            String attributeName = srvAttrPara.getParameterName();
            boolean isMultiValued = isMultiValueAttribute(attributeName);
            int[] enforcement = srvAttrPara.getEnforcements();
            int[] expression = srvAttrPara.getExpressionTypes();
            if (!isMultiValued)
            {
                String rawParaValue = " ";
                try
                {
                    // A null value is shown with the "{null}" marker; any other value is used as
                    // it is.
                    if (srvAttrPara.getParameterValue() == null)
                    {
                        rawParaValue = "{null}";
                    } else
                    {
                        rawParaValue = (String) srvAttrPara.getParameterValue();
                    }
                } catch (ArrayIndexOutOfBoundsException e)
                {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createDefaultsScreen", e);
                    StandardExceptionParameters.logException(CLASS_NAME, "createDefaultsScreen", e);
                }
                String displayParaValue = getDisplayAttr(rawParaValue);
                // Single-valued rows take the first entry of the enforcement and expression
                // arrays, so both need at least one entry.
                rowXML = getSingleParameterRowXML(attributeName, displayParaValue, enforcement[0], expression[0],
                                                  false, true, fieldIsReadOnly, labels, customLabels, pwdAttrName );
            } else
            {
                Collection values = srvAttrPara.getParameterValues();
                rowXML = getMultiValueRowXML(attributeName, values, enforcement, expression,
                                             fieldIsReadOnly, labels, customLabels);
            }
            sb.append(rowXML);
        }

        // close list body
        sb.append(listBody.close());

        // close the list
        sb.append(list.close());
        // close the <form/> tag.
        sb.append(form.close());
    }

    /**
     * sort the attribute collections by name and put into Iterator for list displays.
     *
     * @param collection of parameter types to sort
     * @return collection of sorted parameter types
     */
    private Collection getSortedSrvAttrParameters(Collection collection) {
        // Sorted by attribute name through a TreeMap. Parameters that share a name collapse, and
        // only the last one is kept.
        if (collection != null && !collection.isEmpty()) {
            TreeMap map = new TreeMap();

            Iterator it = collection.iterator();
            while (it.hasNext()) {
                ServiceAttributeParameter srvAttrPara = (ServiceAttributeParameter) it.next();
                String attributeName = srvAttrPara.getParameterName();
                map.put(attributeName, srvAttrPara);
            }
            return map.values();
        }
        return collection;
    }

    /**
     * Produces the htmlized rows of multivalued ServiceAttributeParamters
     * Non-short values (25 chars or longer) are displayed in separate rows.
     * Consecutive short values will appear joined together with a delimiter.
     *
     * @param attrName        the attribute name
     * @param values          the values of the attribute
     * @param enforcements    the enforcements of the attribute
     * @param expressions     the expression types of the attribute
     * @param fieldIsReadOnly true if the screen is displayed in view mode
     * @param labels          the labels key value pairs
     * @param customLabels    the customLabels key value pairs
     * @return the rows XML
     */
    private String getMultiValueRowXML(String attrName,
                                       Collection values,
                                       int[] enforcements,
                                       int[] expressions,
                                       boolean fieldIsReadOnly,
                                       I18NMessage labels,
                                       I18NMessage customLabels) {
        StringBuffer sb = new StringBuffer();
        // separate enforcement
        HashMap enfValMap = getEnforcementValueMap(values, enforcements, expressions);
        // Enforcement codes as used on this screen: 0 excluded, 1 allowed, 2 default, 3 mandatory.
        // Rows are emitted in the order default, excluded, mandatory, allowed.
        Map defaultValuesMap = (Map) enfValMap.get(new Integer(2));
        Map excludedValuesMap = (Map) enfValMap.get(new Integer(0));
        Map mandatoryValuesMap = (Map) enfValMap.get(new Integer(3));
        Map allowedValuesMap = (Map) enfValMap.get(new Integer(1));

        // multi value row counter
        int count = 0;
        // to add field prefix
        boolean needMultiSuffix = (values != null && !values.isEmpty() && values.size() >= 1) ? true : false;

        if (defaultValuesMap != null)
        {
            ArrayList xmlAndCount = getRowXMLPerEnforcement(attrName, defaultValuesMap, 2, count, labels, customLabels,
                                                            needMultiSuffix, fieldIsReadOnly);
            String xmlString = (String) xmlAndCount.get(0);
            sb.append(xmlString);
            count = ((Integer) xmlAndCount.get(1)).intValue();
        }
        if (excludedValuesMap != null)
        {
            ArrayList xmlAndCount = getRowXMLPerEnforcement(attrName, excludedValuesMap, 0, count, labels, customLabels,
                                                            needMultiSuffix, fieldIsReadOnly);
            String xmlString = (String) xmlAndCount.get(0);
            sb.append(xmlString);
            count = ((Integer) xmlAndCount.get(1)).intValue();
        }

        if (mandatoryValuesMap != null)
        {
            ArrayList xmlAndCount = getRowXMLPerEnforcement(attrName, mandatoryValuesMap, 3, count, labels, customLabels,
                                                            needMultiSuffix, fieldIsReadOnly);
            String xmlString = (String) xmlAndCount.get(0);
            sb.append(xmlString);
            count = ((Integer) xmlAndCount.get(1)).intValue();
        }
        if (allowedValuesMap != null)
        {
            ArrayList xmlAndCount = getRowXMLPerEnforcement(attrName, allowedValuesMap, 1, count, labels, customLabels,
                                                            needMultiSuffix, fieldIsReadOnly);
            String xmlString = (String) xmlAndCount.get(0);
            sb.append(xmlString);
            count = ((Integer) xmlAndCount.get(1)).intValue();
        }

        // The hidden "data.<attr>" field carries the total row count. On submit,
        // setAttributeChangeToEntitlement reads it to know how many ".multi<i>" fields to collect.
        if (needMultiSuffix)
        {
            Tag multiCount = new Tag("input");
            multiCount.addAttribute("type", "hidden");
            multiCount.addAttribute("name", "data." + attrName);
            multiCount.addAttribute("value", Integer.toString(count));
            sb.append(multiCount.close());
        }
        return sb.toString();
    }

    /**
     * Produces the rows of one enforcement type, javascript values first.
     *
     * @param attrName
     * @param expValuesMap
     * @param enforcement
     * @param count
     * @param labels
     * @param customLabels
     * @param needMultiSuffix
     * @param fieldIsReadOnly
     * @return the rows XML and the updated row counter
     */
    private ArrayList getRowXMLPerEnforcement(String attrName, Map expValuesMap, int enforcement,
                                              int count, I18NMessage labels, I18NMessage customLabels,
                                              boolean needMultiSuffix, boolean fieldIsReadOnly) {
        ArrayList xmlAndCount = new ArrayList(2);
        StringBuffer sb = new StringBuffer();

        boolean usePrefix = false;
        // Expression codes: 10 is javascript and 20 is regular expression. The javascript rows
        // come first.
        Collection scriptValues = (Collection) expValuesMap.get(new Integer(10));
        Collection regExpValues = (Collection) expValuesMap.get(new Integer(20));
        if (scriptValues != null)
        {
            ArrayList scriptArray = getRowXMLPerExpression(attrName, scriptValues, enforcement, 10, count, labels,
                                                           customLabels, needMultiSuffix, usePrefix, fieldIsReadOnly);
            String xmlString = (String) scriptArray.get(0);
            sb.append(xmlString);
            count = ((Integer) scriptArray.get(1)).intValue();
        }
        if (regExpValues != null)
        {
            ArrayList regExpArray = getRowXMLPerExpression(attrName, regExpValues, enforcement, 20, count, labels,
                                                           customLabels, needMultiSuffix, usePrefix, fieldIsReadOnly);
            String xmlString = (String) regExpArray.get(0);
            sb.append(xmlString);
            count = ((Integer) regExpArray.get(1)).intValue();
        }

        xmlAndCount.add(0, sb.toString());
        xmlAndCount.add(1, new Integer(count));
        return xmlAndCount;

    }

    /**
     * Produces the rows of one enforcement and expression type.
     *
     * @param attrName
     * @param values
     * @param enforcement
     * @param expression
     * @param count
     * @param labels
     * @param customLabels
     * @param needMultiSuffix
     * @param usePrefix
     * @param fieldIsReadOnly
     * @return the rows XML and the updated row counter
     */
    private ArrayList getRowXMLPerExpression(String attrName, Collection values,
                                             int enforcement, int expression, int count, I18NMessage labels,
                                             I18NMessage customLabels, boolean needMultiSuffix, boolean usePrefix,
                                             boolean fieldIsReadOnly) {
        ArrayList xmlAndCount = new ArrayList(2);
        String allParaValue = null;
        String suffixAttrName = attrName;
        StringBuffer sb = new StringBuffer();
        Iterator it = values.iterator();
        while (it.hasNext())
        {
            String rawParaValue = (String) it.next();
            int paraValLength = rawParaValue.length();
            String displayParaValue = getDisplayAttr(rawParaValue);
            if (needMultiSuffix)
            {
                // Each row's field name carries its running index, e.g. "mail.multi0",
                // "mail.multi1". The count passed in continues across enforcement groups, so
                // indexes stay unique for the whole attribute.
                suffixAttrName = attrName + MULTI_VALUE_SUFFIX + count;
            }
            // Values of 25 characters or more always get a row of their own. Shorter non-empty
            // values are gathered into one row joined by "::" and emitted after the loop.
            if (paraValLength >= 25)
            {
                String rowXML = getSingleParameterRowXML(suffixAttrName, displayParaValue, enforcement, expression,
                                                         true, usePrefix, fieldIsReadOnly, labels, customLabels, null );
                sb.append(rowXML);
                count++;
            } else
            {
                // empty values get a row of their own
                if (displayParaValue.equals(""))
                {
                    String rowXML = getSingleParameterRowXML(suffixAttrName, displayParaValue, enforcement, expression,
                                                             true, usePrefix, fieldIsReadOnly, labels, customLabels, null );
                    sb.append(rowXML);
                    count++;
                } else
                {
                    if (allParaValue == null)
                    {
                        allParaValue = displayParaValue;
                    } else
                    {
                        // When either side of the join already ends or starts with ':', the
                        // delimiter is padded with spaces. This keeps it from merging into a
                        // longer run of colons, e.g. "a:" and "b" become "a: :: b" rather than
                        // "a:::b".
                        if (allParaValue.charAt(allParaValue.length() - 1) == ':' ||
                            displayParaValue.charAt(0) == ':')
                        {
                            allParaValue += (" " + DELIMITER + " " + displayParaValue);
                        } else
                        {
                            allParaValue += (DELIMITER + displayParaValue);
                        }
                    }
                }
            }
        }
        if (allParaValue != null)
        {
            if (needMultiSuffix)
            {
                suffixAttrName = attrName + MULTI_VALUE_SUFFIX + count;
            }
            String rowXML = getSingleParameterRowXML(suffixAttrName, allParaValue, enforcement, expression,
                                                     true, usePrefix, fieldIsReadOnly, labels, customLabels, null );
            sb.append(rowXML);
            count++;
        }
        xmlAndCount.add(sb.toString());
        xmlAndCount.add(new Integer(count));
        return xmlAndCount;
    }

    /**
     * Produces the row of a single parameter value.
     *
     * @param postfixAttrName
     * @param dispParaValue
     * @param enforcement
     * @param expression
     * @param isMultiValue
     * @param usePrefix
     * @param fieldIsRO
     * @param labels
     * @param customLabels
     * @param pwdAttrName
     * @return the row XML
     */
    private String getSingleParameterRowXML(String postfixAttrName,
                                            String dispParaValue, int enforcement,
                                            int expression, boolean isMultiValue,
                                            boolean usePrefix, boolean fieldIsRO, I18NMessage labels,
                                            I18NMessage customLabels, String pwdAttrName) {
        StringBuffer sb = new StringBuffer();
        // Removes the ".multi<n>" suffix so the label lookup and the password comparison use the
        // bare attribute name.
        String attrName = unPostfix(postfixAttrName);
        String prefixAttrName = postfixAttrName;
        if (usePrefix)
        {
            prefixAttrName = "data." + postfixAttrName;
        }
        String escDispParaValue = TextUtility.escapeSpecialCharacters(dispParaValue);
        // row tag to start the list
        Tag row = new Tag("row");
        sb.append(row.open());

        // action col of the list
        if (fieldIsRO)
        {
            // a non-breaking space keeps the empty action column
            Tag action = new Tag("action", "&#160;");
            sb.append(action.open());
            sb.append(action.close());
        } else
        {
            Tag action = new Tag("action");
            sb.append(action.open());
            // the action itself
            Tag input = new Tag("input");
            input.addAttribute("type", "checkbox");
            input.addAttribute("name", ATTRIBUTE_NAME);
            input.addAttribute("value", postfixAttrName);
            sb.append(input.open(true));
            // close the action col of the list
            sb.append(action.close());
        }
        // attribute name
        Tag data;
        // The erroles attribute is labelled with the "enRoleGroup" custom label instead of its own
        // name.
        if (attrName.equals(ER_ROLES))
        {
            data = new Tag("data", customLabels.getMessage("enRoleGroup"));
        } else
        {
            data = new Tag("data", customLabels.getMessage(attrName));
        }
        // The label is escaped before output, since custom labels may contain XML special
        // characters.
        data.setValue(TextUtility.escapeSpecialCharacters((String) data.getValue()));
        sb.append(data.toString());

        // attribute value
        data = new Tag("data");
        sb.append(data.open());
        if (fieldIsRO)
        {
            sb.append(escDispParaValue);
        } else
        {
            Tag textArea = new Tag("textarea", escDispParaValue);
            textArea.addAttribute("name", prefixAttrName);
            textArea.addAttribute("rows", "3");
            textArea.addAttribute("cols", "40");
            sb.append(textArea.toString());
        }
        sb.append(data.close());

        String mandatoryLabel = labels.getMessage(MANDATORY_LABEL_KEY);
        // Enforcement drop down and expression Type drop down
        if (fieldIsRO)
        {
            String enfValue = mandatoryLabel;
            //get the correct Enforment type
            if (enforcement == 0)
            {
                enfValue = labels.getMessage(EXCLUDED_LABEL_KEY);
            } else if (enforcement == 1)
            {
                enfValue = labels.getMessage(ALLOWED_LABEL_KEY);
            } else if (enforcement == 2)
            {
                enfValue = labels.getMessage(DEFAULT_LABEL_KEY);
            }

            data = new Tag("data");
            sb.append(data.open());
            sb.append(enfValue);
            sb.append(data.close());

            String expValue = labels.getMessage(REGULAR_EXP_TYPE_LABEL_KEY);
            //get the correct Expression Type
            if (expression == 10)
            {
                expValue = labels.getMessage(SCRIPT_TYPE_LABEL_KEY);
            }
            data = new Tag("data");
            sb.append(data.open());
            sb.append(expValue);
            sb.append(data.close());
        } else if (!isMultiValue)
        {
            data = new Tag("data");
            sb.append(data.open());
            Tag input = new Tag("input");
            // No mandatory checkbox is drawn for the attribute mapped to the service profile's
            // password.
            if (pwdAttrName == null || !pwdAttrName.equals(attrName))
            {
                input.addAttribute("name", "enforcement." + prefixAttrName);
                input.addAttribute("type", "checkbox");
                if (enforcement == 3)
                {
                    input.addAttribute("checked", "true");
                }
                input.addAttribute("value", Integer.toString(3));
                sb.append(input.open());
                Tag quote = new Tag("quote");
                sb.append(quote.open());
                sb.append(mandatoryLabel);
                sb.append(quote.close());
                sb.append(input.close());
            }
            sb.append(data.close());
            data = new Tag("data");
            sb.append(data.open());
            input = new Tag("input");
            // Single-valued rows always submit expression type 10 (javascript) through a hidden
            // field.
            input.addAttribute("name", "expression." + prefixAttrName);
            input.addAttribute("type", "hidden");
            input.addAttribute("value", Integer.toString(10));
            sb.append(input.toString());
            sb.append(data.close());
        } else
        {
            boolean expTypeOption = false;
            data = new Tag("data");
            sb.append(data.open());
            String allowedLabel = labels.getMessage(ALLOWED_LABEL_KEY);
            String defaultLabel = labels.getMessage(DEFAULT_LABEL_KEY);
            String excludedLabel = labels.getMessage(EXCLUDED_LABEL_KEY);
            String enforcementSelectName = "enforcement." + prefixAttrName;
            String expressionSelectName = "expression." + prefixAttrName;

            StringBuffer onChangeBuf = new StringBuffer(VALIDATE_EXPRESSION_OPTION);
            onChangeBuf.append(enforcementSelectName).append("','").append(expressionSelectName).append("')");

            Tag enforcementSelect = new Tag("select");
            enforcementSelect.addAttribute("name", enforcementSelectName);
            enforcementSelect.addAttribute("onChange", onChangeBuf.toString());
            sb.append(enforcementSelect.open());

            // populate the drop-down for enforcement type
            Tag option = new Tag("option", allowedLabel);
            option.addAttribute("value", Integer.toString(1));
            if (enforcement == 1)
            {
                option.addAttribute("selected", "true");
                expTypeOption = true;
            }
            sb.append(option.toString());
            option = new Tag("option", defaultLabel);
            option.addAttribute("value", Integer.toString(2));
            if (enforcement == 2)
            {
                option.addAttribute("selected", "true");

            }
            sb.append(option.toString());
            option = new Tag("option", mandatoryLabel);
            option.addAttribute("value", Integer.toString(3));
            if (enforcement == 3)
            {
                option.addAttribute("selected", "true");
            }
            sb.append(option.toString());
            option = new Tag("option", excludedLabel);
            option.addAttribute("value", Integer.toString(0));
            if (enforcement == 0)
            {
                option.addAttribute("selected", "true");
                expTypeOption = true;
            }
            sb.append(option.toString());
            sb.append(enforcementSelect.close());
            // close the first data tag
            sb.append(data.close());

            String regExpLabel = labels.getMessage(REGULAR_EXP_TYPE_LABEL_KEY);
            String scriptLabel = labels.getMessage(SCRIPT_TYPE_LABEL_KEY);

            data = new Tag("data");
            sb.append(data.open());
            Tag expressionType = new Tag("select");
            expressionType.addAttribute("name", expressionSelectName);
            sb.append(expressionType.open());
            //javascript select options
            option = new Tag("option", scriptLabel);
            option.addAttribute("value", Integer.toString(10));
            if (expression == 10)
            {
                option.addAttribute("selected", "true");
            }
            sb.append(option.toString());

            // regular expression select option is added only when selected enforcement
            // is allowed or excluded
            if (expTypeOption)
            {
                option = new Tag("option", regExpLabel);
                option.addAttribute("value", Integer.toString(20));
                if (expression == 20)
                {
                    option.addAttribute("selected", "true");
                }
                sb.append(option.toString());
            }
            // close expressionType
            sb.append(expressionType.close());
            // close the second data tag
            sb.append(data.close());
        }

        // close the row tag
        sb.append(row.close());

        return sb.toString();
    }

    /**
     * Groups the values by enforcement and then by expression type.
     *
     * @param allValues
     * @param enforcements
     * @param expressions
     */
    private HashMap getEnforcementValueMap(Collection allValues, int[] enforcements, int[] expressions) {
        // Builds enforcement -> expression type -> list of values. Values are paired with the
        // arrays by position, so both arrays need at least as many entries as there are values, or
        // this throws ArrayIndexOutOfBoundsException.
        HashMap map = new HashMap();
        Iterator it = allValues.iterator();
        String value;
        int index = 0;
        while (it.hasNext())
        {
            value = (String) it.next();
            Integer enf = new Integer(enforcements[index]);
            Integer exp = new Integer(expressions[index]);

            Map expValMap = (Map) map.get(enf);
            if (expValMap == null)
            {
                expValMap = new HashMap();
                Collection values = new ArrayList();
                values.add(value);
                expValMap.put(exp, values);
                map.put(enf, expValMap);

            } else
            {
                Collection values = (Collection) expValMap.get(exp);
                if (values == null)
                {
                    values = new ArrayList();
                    values.add(value);
                    expValMap.put(exp, values);
                } else
                {
                    values.add(value);
                    expValMap.put(exp, values);
                }
                map.put(enf, expValMap);
            }
            index++;
        }
        return map;
    }

    /**
     * Convert the attribute String to text that can be displayed directly in the UI:
     * 1. If the String is empty or null, return ""
     * 2. If the String starts and ends with double quotes, the quotes are removed. XML content
     * is returned as it is, a concatenation script is encapsulated by "{}", otherwise
     * the escaped backslashes and quotes are unescaped.
     * 3. If all the conditions above are not satisfied (if the value is not "" or null, not wrapped with quotes),
     * the value will be treated as a javascript and will be encapsulated by "{}"
     *
     * @param attrValue attribute value
     * @return the modified attribute value
     */
    protected String getDisplayAttr(String attrValue) {
        try
        {
            if (attrValue == null || attrValue.trim().equals(""))
            {
                return "";
            }
            attrValue = TextUtility.unEscapeSpecialCharacters(attrValue);

            // A value wrapped in double quotes is a literal. XML inside it is shown as is, and a
            // concatenation script is shown in braces. Otherwise, doubled backslashes and escaped
            // quotes are reverted.
            if (attrValue.trim().startsWith("\"") && attrValue.trim().endsWith("\""))
            {
                String value = attrValue.substring(1, attrValue.length() - 1);
                if (isXMLString(value))
                {
                    return value;
                }
                // check for concatenation script
                boolean isConcat = isConcatenationScript(attrValue);
                if (isConcat)
                {
                    return "{" + attrValue + "}";
                }
                value = replaceChar(value, "\\\\", "\\");
                value = unEscapeQuoteInXML(value);
                return value;
            }
            // Anything unquoted is treated as a script and displayed in braces, e.g. x+1 shows as
            // {x+1}. saveAttr strips the braces again on submit.
            return "{" + attrValue + "}";
        } catch (Exception e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getDisplayAttr", e);
            StandardExceptionParameters.logException(CLASS_NAME, "getDisplayAttr", e);
        }
        // Any exception during conversion is logged, and the value is shown as empty.
        return "";
    }

    /**
     * Save the attribute String so it does not collide with the API parser
     * 1. If the String is empty, return ""
     * 2. If the String starts with "{" and ends with "}", the braces are removed.
     * 3. If the String is a XML script, its double quotes are escaped and it is
     * returned wrapped with double quotes.
     * 4. Otherwise the backslashes are doubled, the double quotes are escaped and
     * the String is returned wrapped with double quotes.
     *
     * @param attrValue attribute value
     * @return the modified attribute value
     */
    protected String saveAttr(String attrValue) {
        // Trims before the null check, so a null value throws NullPointerException rather than
        // returning "".
        attrValue = attrValue.trim();
        if (attrValue == null || attrValue.trim().equals(""))
        {
            return "";
        }
        // Braces mark a script; they are removed and the content is stored unquoted. For example,
        // {x+1} is stored as x+1.
        if (attrValue.trim().startsWith("{") && attrValue.trim().endsWith("}"))
        {
            return attrValue.substring(1, attrValue.length() - 1);
        }
        if (isXMLString(attrValue))
        {
            // escape the quotes
            attrValue = escapeQuoteInXML(attrValue);
            return "\"" + attrValue + "\"";
        }

        // Plain text has its backslashes doubled and its quotes escaped, then is wrapped in
        // quotes. For example, a\b"c becomes "a\\b\"c". getDisplayAttr reverses this.
        attrValue = replaceChar(attrValue, "\\", "\\\\");
        // escape the quotes
        attrValue = escapeQuoteInXML(attrValue);

        return "\"" + attrValue + "\"";
    }

    /**
     * Puts a backslash in front of every double quote that is not escaped yet.
     *
     * @param test
     * @return the escaped String
     */
    private String escapeQuoteInXML(String test) {
        StringBuffer buf = new StringBuffer();
        int i = test.indexOf("\"");
        while (i != -1)
        {
            String before = test.substring(0, i);
            String rest = test.substring(i);

            String sub = null;
            if (i > 0)
            {
                sub = test.substring(i - 1, i);
            }
            // A quote already preceded by a backslash is left as it is, so escaping twice adds no
            // extra backslashes.
            if (sub != null && sub.equals("\\"))
            {
                // do nothing
                buf.append(before);
                // The search restarts at index 1 of the remaining text, skipping the quote just
                // handled.
                i = rest.indexOf("\"", 1);
                test = rest;
            } else
            {
                // insert escape
                buf.append(before);
                buf.append("\\");
                i = rest.indexOf("\"", 1);
                test = rest;
            }
        }
        buf.append(test);
        return buf.toString();

    }

    /**
     * Tells whether the String contains an opening tag with a matching end tag.
     *
     * @param test
     * @return true if the String looks like XML
     */
    protected boolean isXMLString(String test) {
        boolean isXML = false;
        if (test != null && !test.equals(""))
        {
            int i = test.indexOf("<");
            if (i != -1)
            {
                int p = test.indexOf(" ", i); //position of space
                int q = test.indexOf(">", i); //position of >
                if (q != -1)
                {
                    // The tag name ends at the first space or '>', whichever comes first. For
                    // example, "<a href=x>y</a>" gives "a", and the text counts as XML when "</a"
                    // appears.
                    if (p != -1 && p < q) //if space exists before >
                    {
                        q = p;            // q should refer to position of space
                    }
                    String tag = test.substring(i + 1, q);
                    String endTag = "</" + tag;
                    int j = test.indexOf(endTag);
                    if (j != -1)
                    {
                        isXML = true;
                    }
                }
            }
        }
        return isXML;
    }

    /**
     * Allow recursive replacement of character
     *
     * @param inputString
     * @param srcChar
     * @param repChar
     * @return the String with every srcChar replaced by repChar
     */
    private String replaceChar(String inputString, String srcChar, String repChar) {
        int i = inputString.indexOf(srcChar);
        int j = inputString.indexOf(repChar);
        int oldAmpLength = srcChar.length();
        if (i != -1)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(inputString.substring(0, i));
            sb.append(repChar);
            // Replaces recursively in the remainder only, so an inserted replacement is never
            // scanned again. For example, doubling "\" in "a\b" gives "a\\b", not an endless loop.
            sb.append(replaceChar(inputString.substring(i + oldAmpLength), srcChar, repChar));
            return sb.toString();
        } else
        {
            return inputString;
        }
    }


    /**
     * @param req servlet request
     * @param session       session with the application server
     * @return entitlement list from the property in the policy
     */
    protected ArrayList getEntitlementArrayList(HttpServletRequest req, HttpSession session) {
        ProvisioningPolicy policyInfo = (ProvisioningPolicy) session.getAttribute("new_prov_policy");
        ArrayList entArrayList = (ArrayList) policyInfo.getEntitlements();
        if (entArrayList != null)
        {
            return entArrayList;
        } else
        {
            return new ArrayList();
        }
    }

    /**
     * Creates the parameters for the newly selected attributes. A selected
     * multi-valued attribute that already exists gets an additional empty value.
     *
     * @param req the servlet request
     * @param collection the existing parameters
     * @return the new parameters
     */
    private Collection getNewSrvAttrParameters(HttpServletRequest req, Collection collection) {
        Collection fieldSrvAttrParaCollection = new HashSet();
        Object[] attributes = MultiSelectUtility.getTotalSelection(req, ATTRIBUTE_NAME);
        String fieldName = new String();
        // With no existing parameters, every selected data field becomes a new parameter with no
        // duplicate check.
        boolean withExisingPara = !collection.isEmpty();
        for (int i = 0; i < attributes.length; i++)
        {
            if (isDataField((String) attributes[i]))
            {
                String attrName = FieldName.unPrefix((String) attributes[i]);
                if (withExisingPara)
                {
                    boolean existed = false;
                    // check if is multivalued existing attribute
                    if (isMultiValueAttribute(attrName))
                    {
                        Iterator it = collection.iterator();
                        ServiceAttributeParameter srvPara;
                        while (it.hasNext())
                        {
                            srvPara = (ServiceAttributeParameter) it.next();
                            String existedName = srvPara.getParameterName();
                            if (existedName.equals(attrName))
                            {
                                List paraValues = srvPara.getParameterValues();
                                // add new value to multivalued attribute
                                paraValues.add("");
                                int[] enforcement = srvPara.getEnforcements();
                                int[] expression = srvPara.getExpressionTypes();
                                int[] newEnforcements = addNewIntToArray(enforcement, 2);
                                int[] newExpressions = addNewIntToArray(expression, 10);
                                srvPara.setParameterValues(paraValues);
                                srvPara.setEnforcements(newEnforcements);
                                srvPara.setExpressionTypes(newExpressions);
                                existed = true;
                                break;
                            }
                        }
                    } else
                    {
                        Iterator it = collection.iterator();
                        while (it.hasNext())
                        {
                            ServiceAttributeParameter srvPara = (ServiceAttributeParameter) it.next();
                            String existedName = srvPara.getParameterName();
                            if (existedName.equals(attrName))
                            {
                                existed = true;
                                break;
                            }
                        }
                    }
                    if (!existed)
                    {
                        // add new parameter
                        ServiceAttributeParameter srvAttrPara = new ServiceAttributeParameter(attrName, "", 2);
                        fieldSrvAttrParaCollection.add(srvAttrPara);
                    }
                } else
                {
                    ServiceAttributeParameter srvAttrPara = new ServiceAttributeParameter(attrName, "", 2);
                    fieldSrvAttrParaCollection.add(srvAttrPara);
                }
            }
        }
        return fieldSrvAttrParaCollection;
    }

    /**
     * Puts an Integer to the array and returns the array
     *
     * @param array
     * @param intToAdd
     * @return a copy of the array with intToAdd appended
     */
    private int[] addNewIntToArray(int[] array, int intToAdd) {
        // Returns a new array one longer, with intToAdd last, e.g. {2,3} plus 2 gives {2,3,2}.
        int[] newArray = new int[array.length + 1];
        for (int i = 0; i < array.length; i++)
        {
            newArray[i] = array[i];
        }
        newArray[array.length] = intToAdd;
        return newArray;
    }

    /**
     * to get the entitlement parameter collection from the entitlement
     *
     * @param entitlement - the entiltement
     * @return ServiceAttributeParameter Collection
     */
    protected Collection getProvisionParameters(Entitlement entitlement) {
        ProvisioningParameters pp = entitlement.getProvisioningParameters();
        if (pp != null)
        {
            Collection collection = pp.getParameters();
            if (collection != null)
            {
                return collection;
            }
        }
        return new HashSet();
    }

    /**
     * Tells whether the field name has the "data." prefix
     *
     * @param fieldname
     * @return true for a data field
     */
    public boolean isDataField(String fieldname) {
        return fieldname.startsWith("data.");
    }

    /**
     * Strips the multi-value suffix from a field name
     *
     * @param attrName
     * @return the attribute name without the suffix
     */
    private String unPostfix(String attrName) {
        int i = attrName.indexOf(MULTI_VALUE_SUFFIX);
        if (i != -1)
        {
            return attrName.substring(0, i);
        }
        return attrName;
    }

    /**
     * Removes the single-valued parameters selected for deletion.
     *
     * @param req
     * @param srvAttrParaCollection
     * @return the remaining parameters
     */
    protected Collection deleteAttributeFromCollection(HttpServletRequest req,
                                                       Collection srvAttrParaCollection) {
        String[] deleteAttrNames = req.getParameterValues(ATTRIBUTE_NAME);
        // Throws NullPointerException when no attribute was selected, since getParameterValues
        // then returns null.
        for (int i = 0; i < deleteAttrNames.length; i++)
        {
            // check if is multivalued existing attribute
            String attrToDelName = unPostfix(deleteAttrNames[i]);
            boolean isMultivalue = isMultiValueAttribute(attrToDelName);
            Iterator it = srvAttrParaCollection.iterator();
            while (it.hasNext())
            {
                ServiceAttributeParameter srvAttrPara = (ServiceAttributeParameter) it.next();
                String attrName = srvAttrPara.getParameterName();
                if (attrToDelName.equals(attrName))
                {
                    // multi-valued parameters are kept
                    if (isMultivalue)
                    {
                        int multiIndex = deleteAttrNames[i].indexOf(MULTI_VALUE_SUFFIX);
                        // Parses the digits after ".multi" in a selected field name as the value
                        // index, e.g. "mail.multi3" gives 3; a name with no digits there throws
                        // NumberFormatException.
                        Integer sufix = new Integer(deleteAttrNames[i].substring(multiIndex + MULTI_VALUE_SUFFIX_LENGTH));
                        Collection paraValues = (Collection) srvAttrPara.getParameterValues();
                    } else
                    {
                        it.remove();
                    }
                }
            }
        }
        Collection updateCollection = new ArrayList(srvAttrParaCollection);
        return updateCollection;
    }

    /**
     * The attribute value settings for entitlement
     *
     * @param req
     * @param entitlement
     * @param recordDelete true if a delete operation is to be performed
     * @param validateSubmit true to skip empty values that are not mandatory
     * @return true if the values were set
     */
    protected boolean setAttributeChangeToEntitlement(HttpServletRequest req,
                                                      Entitlement entitlement,
                                                      boolean recordDelete,
                                                      boolean validateSubmit) {
        Collection fieldSrvAttrParaCollection = new HashSet();
        String fieldName = new String();
        Collection dnColl = null;
        boolean success = true;
        // get attributes to run delete check
        boolean checkDelete = false;
        Collection mandatoryNoValue = new HashSet();
        String[] deleteAttrNames = req.getParameterValues(ATTRIBUTE_NAME);
        // Deletion is applied only on the delete leg and only when at least one checkbox was
        // ticked.
        if (deleteAttrNames != null && recordDelete)
        {
            checkDelete = true;
        }
        Enumeration e = req.getParameterNames();
        while (e.hasMoreElements())
        {
            fieldName = (String) e.nextElement();
            if (isDataField(fieldName))
            {
                String fieldValue = req.getParameter(fieldName);
                String attrName = FieldName.unPrefix(fieldName);
                // for multivalued attribute
                if (isMultiValueAttribute(attrName))
                {
                    int numOfFields = 0;
                    // For a multi-valued attribute, the "data." field holds the row count rather
                    // than a value; a non-numeric value throws NumberFormatException.
                    numOfFields = new Integer(fieldValue).intValue();
                    List valueList = new ArrayList();
                    List enforcementList = new ArrayList();
                    List expressionList = new ArrayList();
                    for (int i = 0; i < numOfFields; i++)
                    {
                        String collectFieldName = attrName + MULTI_VALUE_SUFFIX + i;
                        boolean isDeleteField = false;
                        if (checkDelete)
                        {
                            // A multi-valued row is deleted by its full ".multi<i>" field name. A
                            // single-valued one is matched by its bare attribute name.
                            isDeleteField = isDeleteAttributeField(collectFieldName, deleteAttrNames);
                        }
                        if (!isDeleteField)
                        {
                            String collectFieldValue = req.getParameter(collectFieldName);
                            String enforcementUI = req.getParameter("enforcement." + collectFieldName);
                            Integer enforcement = new Integer(2);
                            if (enforcementUI != null && !enforcementUI.equals(""))
                            {
                                enforcement = new Integer(enforcementUI);
                            }
                            // A value is kept when it is mandatory (3), or when it passes the
                            // empty check. That check rejects only empty values, and only while
                            // validating a submit.
                            if (enforcement.intValue() == 3 ||
                                chechEmptyValueOnSubmit(validateSubmit, collectFieldValue))
                            {
                                //expression type
                                String expTypeUI = req.getParameter("expression." + collectFieldName);
                                Integer expression = new Integer(10);
                                if (expTypeUI != null && !expTypeUI.equals(""))
                                {
                                    expression = new Integer(expTypeUI);
                                }
                                // a mandatory value left empty is still kept with a null value
                                if (enforcement.intValue() == 3)
                                {
                                    if ((collectFieldValue == null) || (collectFieldValue.equals("")))
                                    {
                                        mandatoryNoValue.add(attrName);
                                        // A mandatory multi-valued field left empty is stored as
                                        // "{null}". saveAttr then strips the braces, so the stored
                                        // value is null.
                                        collectFieldValue = "{null}";
                                    }
                                }
                                // A field holding "::" is split back into one value per token,
                                // each trimmed and stored with the same enforcement and
                                // expression; this undoes the joining done by
                                // getRowXMLPerExpression.
                                if (collectFieldValue.indexOf(DELIMITER) != -1)
                                {
                                    String[] tokens = collectFieldValue.split(DELIMITER);
                                    for (int count = 0; count < tokens.length; count++)
                                    {
                                        String nValue = tokens[count].trim();
                                        valueList.add(saveAttr(nValue));
                                        enforcementList.add(enforcement);
                                        expressionList.add(expression);
                                    }
                                } else
                                {
                                    valueList.add(saveAttr(collectFieldValue));
                                    enforcementList.add(enforcement);
                                    expressionList.add(expression);
                                }
                            }
                        }
                    }
                    //put values to ServiceAttributePara

                    int[] enforcements = getIntegerArray(enforcementList);
                    int[] expressions = getIntegerArray(expressionList);
                    ServiceAttributeParameter srvAttrPara = new ServiceAttributeParameter(attrName, valueList, enforcements, expressions);
                    fieldSrvAttrParaCollection.add(srvAttrPara);
                } else
                {
                    boolean isDeleteField = false;
                    if (checkDelete)
                    {
                        isDeleteField = isDeleteAttributeField(attrName, deleteAttrNames);
                    }
                    if (!isDeleteField)
                    {
                        String attrValue = saveAttr(fieldValue);
                        int enforcement = 2;
                        String enforcementUI = req.getParameter("enforcement." + fieldName);
                        if (enforcementUI != null && !enforcementUI.equals(""))
                        {
                            enforcement = new Integer(enforcementUI).intValue();
                        }
                        if (enforcement == 3 ||
                            chechEmptyValueOnSubmit(validateSubmit, fieldValue))
                        {
                            // an empty value is still kept with a null value
                            if (attrValue == null || attrValue.equals(""))
                            {
                                mandatoryNoValue.add(attrName);
                                // An empty single value is stored as the literal "null". This
                                // string bypasses saveAttr, so it is not wrapped in quotes.
                                attrValue = "null";
                            }
                            ServiceAttributeParameter srvAttrPara = new ServiceAttributeParameter(attrName, attrValue, enforcement);
                            fieldSrvAttrParaCollection.add(srvAttrPara);
                        }
                    }
                }
            }
        }
        ProvisioningParameters pp = new ProvisioningParameters(fieldSrvAttrParaCollection);
        entitlement.setProvisioningParameters(pp);
        // success is never set to false here, so the empty-mandatory list is never placed on the
        // request and the method always returns true.
        if (!success)
        {
            req.setAttribute(EMPTY_MANDATORY_VALUE_KEY, mandatoryNoValue);
        }
        return success;
    }

    /**
     * @param validate
     * @param fieldVal
     * @return false only when validating and the value is empty
     */
    private boolean chechEmptyValueOnSubmit(boolean validate, String fieldVal) {
        if (!validate)
        {
            return true;
        }
        // Whitespace-only values count as empty.
        if (fieldVal == null || fieldVal.trim().length() < 1)
        {
            return false;
        }
        return true;
    }

    /**
     * @param fieldName
     * @param deleteAttrNames
     * @return true if the field is selected for deletion
     */
    private boolean isDeleteAttributeField(String fieldName, String[] deleteAttrNames) {
        boolean isDelete = false;
        for (int i = 0; i < deleteAttrNames.length; i++)
        {
            if (fieldName.equals(deleteAttrNames[i]))
            {
                isDelete = true;
                break;
            }
        }
        return isDelete;
    }

    /**
     * @param list list of Integer
     * @return the values as int array
     */
    private int[] getIntegerArray(List list) {
        int size = list.size();
        int[] intArray = new int[size];
        for (int i = 0; i < size; i++)
        {
            intArray[i] = ((Integer) list.get(i)).intValue();
        }
        return intArray;
    }

    /**
     * Stores the entitlement operation in the session when it is "add" or "modify".
     *
     * @param session  association to the application server
     * @param operation The action taking place in the JSP screen
     */
    private void setEntitlementOperation(HttpSession session, String operation) {
        // Any other operation leaves the session value unchanged.
        if (operation.equals("add"))
        {
            session.setAttribute("entitlement_operation", operation);
        } else if (operation.equals("modify"))
        {
            session.setAttribute("entitlement_operation", operation);
        }
    }

    /**
     * Get the account profile name for the service profile
     *
     * @param signedToken        the object containing teh authentication info
     * @param serviceProfile     the service profile name
     * @return the account profile name
     * @throws ServletException problems with getting the account profile name
     * @throws IOException      server communication problems
     */
    protected String getAccountProfileName(AuthenticationObject signedToken,
                                           String serviceProfile)
            throws ServletException, IOException {
        final String METHOD_NAME = "getAccountProfileName";

        String accountProfileName = "";
        ProvisioningPolicyManager provisioningPolicyManager = null;
        try
        {
            ProvisioningPolicyManagerHome provisioningPolicyManagerHome = (ProvisioningPolicyManagerHome) EJBFactory.getHome("enroleejb.ProvisioningPolicyManagerHome", ProvisioningPolicyManagerHome.class);
            provisioningPolicyManager = provisioningPolicyManagerHome.create();
            accountProfileName = provisioningPolicyManager.getAccountProfileName(signedToken, serviceProfile);

        }
        catch (Exception e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
            StandardExceptionParameters.logException(CLASS_NAME, METHOD_NAME, e);
            // Failures are rethrown as ServletException, carrying only the original message.
            throw new ServletException(e.getMessage());
        } 
        finally
        {
          try
          {
            if(provisioningPolicyManager != null)
            {
              // The stateful EJB is removed in finally, so it is released even when the lookup
              // fails.
              provisioningPolicyManager.remove();
            }
          } catch (Exception e)
          {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
            StandardExceptionParameters.logException(CLASS_NAME, METHOD_NAME, e);
          }
        }
        return accountProfileName;
    }


    protected String getMappedPasswordAttrName(UserAuthInfo userAuthInfo, HttpSession session, String srvProfileName)
    {
        final String METHOD_NAME ="getMappedPasswordAttrName";
        //get the serviceProfile_pwdAttr_map from session, create one if it is null.
        Map profilePwdMap = (Map) session.getAttribute(SRV_PROFILE_PWD_ATTR_MAP);
        // Password attribute names are cached per service profile in the session, so the EJB is
        // called once per profile.
        if(profilePwdMap != null) {
          String pwdAttrName = (String) profilePwdMap.get(srvProfileName);
          if(pwdAttrName != null) {
            return pwdAttrName;
          }
        } else {
            profilePwdMap = new HashMap();
        }

        String attrName = "";
        ProvisioningPolicyManager provisioningPolicyManager = null;
        DistinguishedName currentPersonObjectProfileDN = new DistinguishedName(userAuthInfo.getUserDN());
        DistinguishedName tenantDN = new DistinguishedName(userAuthInfo.getTenantDN());
        try
        {
          ProvisioningPolicyManagerHome provisioningPolicyManagerHome = (ProvisioningPolicyManagerHome) EJBFactory.getHome("enroleejb.ProvisioningPolicyManagerHome", ProvisioningPolicyManagerHome.class);
          provisioningPolicyManager = provisioningPolicyManagerHome.create();
          Subject subject = (Subject) session.getAttribute("subject");
          AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
          // get the attribute name mapped to password for the service profile
        	attrName = provisioningPolicyManager.getPasswordAttribute(signedToken,srvProfileName);
        } catch (Exception e)
        {
        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
		    StandardExceptionParameters.logException(CLASS_NAME, METHOD_NAME, e);
        } finally
        {
          try
          {
            if(provisioningPolicyManager != null)
            {
              provisioningPolicyManager.remove();
            }
          } catch (Exception e)
          {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
		        StandardExceptionParameters.logException(CLASS_NAME, METHOD_NAME, e);
          }
        }
        // A null result from the EJB is returned as "" and not cached. A failed call leaves "",
        // which is cached.
        if (attrName == null)
        {
          return "";
        }
        //add new mapping to the map and put it back to session
        profilePwdMap.put(srvProfileName, attrName);
        session.setAttribute(SRV_PROFILE_PWD_ATTR_MAP, profilePwdMap);
        return attrName;
    }

    /**
     * @param attrName
     * @return true if the schema defines the attribute as multi-valued
     */
    private boolean isMultiValueAttribute(String attrName) {
    	try
		{
        	LDAPSchema ldapSchema = new LDAPSchema();
        	SchemaAttribute schemaAttr = ldapSchema.getAttributeSchema(attrName);
        	// Any schema lookup failure, including an unknown attribute, is treated as
        	// single-valued.
        	if(schemaAttr.isSingleValued()) {
        		return false;
        	}
               } catch (Exception ne)
		{
        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isMultiValueAttribute", ne);
        	StandardExceptionParameters.logException(CLASS_NAME, "isMultiValueAttribute", ne);
        	return false;
		}
		return true;
    }

    //check if a concatenation script
    private static boolean isConcatenationScript(String value) {
        //get the positions of + and " in the script
        Collection positionsOfPlus = new Vector();
        Collection positionsOfQuote = new Vector();

        char[] cValue = value.toCharArray();
        for (int i = 0; i < cValue.length; i++)
        {
            char toCompare = cValue[i];
            if (toCompare == '\"')
            {
                positionsOfQuote.add(new Integer(i));
            } else if (toCompare == '+')
            {
                // A '+' counts only when an even number of quotes precedes it, meaning it lies
                // outside any quoted literal.
                if (positionsOfQuote.size() % 2 == 0)
                {
                    positionsOfPlus.add(new Integer(i));
                }
            }
        }

        // With no double quotes present, the scan is repeated using single quotes as the literal
        // delimiters.
        if (positionsOfQuote.size() == 0)
        {
            positionsOfPlus.clear();
            for (int i = 0; i < cValue.length; i++)
            {
                char toCompare = cValue[i];
                if (toCompare == '\'')
                {
                    positionsOfQuote.add(new Integer(i));
                } else if (toCompare == '+')
                {
                    if (positionsOfQuote.size() % 2 == 0)
                    {
                        positionsOfPlus.add(new Integer(i));
                    }
                }
            }
        }

        if (positionsOfPlus.size() == 0 || positionsOfQuote.size() == 0)
        {
            return false;
        }
        // An odd quote count means an unterminated literal, so the value is not a concatenation.
        if (positionsOfQuote.size() % 2 != 0)
        {
            return false;
        }
        //check whether + is contained within pairs of quotes or not
        // check whether for every + there is a pair of quotes following.
        Integer[] PlusPosArray = (Integer[]) positionsOfPlus.toArray(new Integer[positionsOfPlus.size()]);
        Integer[] QuotePosArray = (Integer[]) positionsOfQuote.toArray(new Integer[positionsOfQuote.size()]);
        int j = 1;
        for (int i = 0; i < PlusPosArray.length; i++)
        {
            Integer PlusPosition = PlusPosArray[i];
            if (((positionsOfQuote.size() - 1 < j) || (positionsOfQuote.size() - 1 < j + 1))
                && (PlusPosition.intValue() > QuotePosArray[j].intValue()))
            {
                return false;
            }
            // Each counted '+' is checked against the next quoted pair, starting at
            // QuotePosArray[1]. When the '+' falls between that pair's quotes, j moves on to the
            // next pair.
            if ((PlusPosition.intValue() > QuotePosArray[j].intValue()) &&
                (PlusPosition.intValue() < QuotePosArray[j + 1].intValue()))
            {
                j = j + 2;

            } else if (i == 0)
            {
                return false;
            } else
            {
                String subString = value.substring(PlusPosArray[i - 1].intValue(), PlusPosArray[i].intValue());
                // Two counted '+' with only whitespace between them are not accepted as a
                // concatenation.
                if (subString.trim().equals("+"))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Removes the backslashes that escape double quotes
     *
     * @param test
     * @return the unescaped String
     */
    private String unEscapeQuoteInXML(String test) {
        StringBuffer buf = new StringBuffer();
        int i = test.indexOf("\\");
        while (i != -1)
        {
            String before = test.substring(0, i);
            String rest = test.substring(i + 1);

            // Reads the character after each backslash. A backslash before a quote is dropped,
            // while any other backslash is kept. A trailing backslash throws
            // StringIndexOutOfBoundsException.
            String sub = test.substring(i + 1, i + 2);
            if (sub.equals("\""))
            {
                buf.append(before);
                i = rest.indexOf("\\", 1);
                test = rest;
            } else
            {
                buf.append(before);
                buf.append("\\");
                i = rest.indexOf("\\", 1);
                test = rest;
            }
        }
        buf.append(test);
        return buf.toString();
    }

    /**
     * @param strTab
     * @param messages
     * @return the final path text of the tab
     */
    protected String getFinalPathText(String strTab, I18NMessage messages) {
        // Unknown tabs give an empty final path.
        if (strTab.equals(POLICY_CONSTRAINTS))
        {
            return messages.getMessage(ENTITLEMENT_CONSTRAINTS_PATH_KEY);
        } else if (strTab.equals(POLICY_DEFAULTS))
        {
            return messages.getMessage(ENTITLEMENT_DEFAULT_ATTR_PATH_KEY);
        }
        return new String();
    }
}
