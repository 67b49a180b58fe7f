/*
 * Builds the scheduling page that a user sees before an account provision or modify request is
 * submitted, then renders it as HTML. service reads the pending request from the session, works
 * out the owning person and stores the account compliance value in the pending attribute map. It
 * then calls scheduleScreen, which assembles the page XML for toHtml. Whether password,
 * confirmation and generate-password controls appear depends on the service having a password
 * attribute, the tenant's password synchronization setting, and whether the owner's synchronized
 * password exists and validates. The helper methods create a manager bean for each call and
 * release it in a finally block.
 */
package com.ibm.itim.webclient.organization.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.account.AccountManager;
import com.ibm.itim.apps.ejb.account.AccountManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManager;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManagerHome;
import com.ibm.itim.apps.ejb.service.ServiceManager;
import com.ibm.itim.apps.ejb.service.ServiceManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.provisioning.AccountMO;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ClientDateInput;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.NameUtility;
import com.ibm.itim.webclient.util.NameUtilityException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.itim.webclient.util.UserAuthHelper;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet that is stateless apart from the three cached home-interface classes, so every request
 * depends on session attributes set by the account list and form manager pages.
 */
public class ScheduleAccountServlet
    extends BaseServlet
{

    public static final String URL = "account_schedule0";
    /**
     * Command name embedded in the submit script when the page is built for a modify; the
     * destination servlet receives it as the action to run.
     */
    public static final String ACCOUNT_PROVISION_SUBMIT_ACTION = "ACCOUNT_PROVISION_SUBMIT_ACTION";
    public static final String ACCOUNT_MODIFY_SUBMIT_ACTION = "ACCOUNT_MODIFY_SUBMIT_ACTION";
    public static final String SUBMIT_SCHEDULE_ACTION = "submitScheduleAction";

    /**
     * Label key for the final breadcrumb when provisioning; the modify case uses the literal key
     * accountListPathFinalModify inside scheduleScreen.
     */
    private static final String PROV_PATH_FINAL = "accountProvSchedulePath";
    private static final String MOD_PATH_FINAL = "accountModSchedulePath";
    /**
     * Target of the page form and the first argument passed to the submitAction script, so submit
     * and form action both go to the form manager.
     */
    private static final String DESTINATION_SERVLET = "account_form_manager";
    private static final String PAGE_NAME = "schedule_activity";
    /**
     * Cue message key used for provisioning, where password controls may follow; modify pages use
     * the key without password wording.
     */
    private static final String SCHEDULE_CUE = "accountScheduleCue";
    private static final String SCHEDULE_CUE_WITHOUT_PASSWD = "accountScheduleCueWithOutPassword";
    private static final String DOT = ".";
    private static final String NEW_PASSWORD = "newPassword";
    private static final String CONFIRM_PASSWORD = "confirmPassword";
    private static final String NEW_VERIFY_PWD = "newpasswordverify";
    private static final String ON_LOAD = "onload";
    /**
     * Body onload script, so a message element added to the page is shown as soon as it loads.
     */
    private static final String DISPLAY_MESSAGE = "javascript:displayMessage(document)";
    private static final String VIEW_PASSWORD_RULES = "viewPasswordRules";
    private static final String GENERATE_PASSWORD = "generatePassword";
    private static final String GENERATE_CHK_BOX = "generatecheckbox";
    /**
     * Click handler of the generate-password checkbox, used unless one of the locked cases below
     * replaces it.
     */
    private static final String JS_TOGGLE_PWD_FIELDS = "togglePasswordFields(document.forms['body'])";
    /**
     * Value posted by the generate-password checkbox, set only when the tenant allows the
     * create-password option.
     */
    private static final String CONSTANT_ONE = "1";
    private static final String ON_FOCUS = "onFocus";
    /**
     * Focus handler placed on both password inputs.
     */
    private static final String DO_READ_ONLY = "doReadonly(this.form,this.name)";
    private static final String JS_PREFIX1 = "javascript:submitAction(document.forms['body'],'";
    private static final String JS_POSTFIX1 = "');";
    private static final String FORMBEAN_JNDI = "enroleejb.FormHome";
    /**
     * Message key whose text is prefixed to a role DN that the name lookup could not resolve.
     */
    private static final String INVALID_DN = "com.ibm.itim.webclient.INVALID_DN";
    /**
     * Package-visible error key shown when the owner's synchronized password fails validation for
     * the new account.
     */
    static final String INVALID_SYNCH_PASSWORD = "com.ibm.itim.webclient.organization.account.INVALID_SYNCH_PASSWORD";
    /**
     * Session attribute set to "true" when the owner's synchronized password will be used and no
     * password fields are shown.
     */
    static final String SYNCHPASSWORD_WILL_BE_USED = "synchPasswordWillBeUsed";
    private static final String ACCT_COMPLIANCE = "acctCompliance";
    private static final String DISALLOWED = "disallowed";

    /**
     * Home-interface classes are loaded lazily on first lookup and cached; two threads racing on
     * the first call only repeat the same Class.forName lookup.
     */
    static Class accountManagerHomeClass;
    static Class serviceManagerHomeClass;
    static Class tenantPropertiesManagerHomeClass;

    /**
     * Expects an existing session holding the pending request; getSession(false) never creates
     * one, so all the session reads below depend on earlier pages.
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {

        final String methodName = "service";
        // Content type is set before any output so the rendered page is sent as UTF-8.
        setUTF8ContentType(res);

        HttpSession thisSession = req.getSession(false);
        getUserAuthInfo(req);

        Locale locale = getLocale(req);
        new I18NMessage(locale, "tmsMessages");
        new I18NMessage(locale, "Messages");

        // Set only for a modify; on a provision it is null and getAccountFromSession returns null.
        String accountDN = (String) thisSession.getAttribute("accountDNForModify");
        String personDN = NavigationHelper.getSelectedPerson(req);

        Account account = getAccountFromSession(thisSession, accountDN);

        // When navigation carries no selected person, the person DN comes from the account's
        // owner, so an account must have been found here.
        if (!NavigationHelper.isPersonSelected(req))
        {
            // According to the relationship between Account the Person, the
            // Account
            // always has the only one Owner. There for if the request is from my
            // organization,
            // the owner of the account will be the selected person
            DistinguishedName personDistingushiedName = account.getOwnerDN();
            // An account with no owner leaves personDN null, and that null is passed to toHtml as
            // target_dn.
            personDN = personDistingushiedName == null ? null : personDistingushiedName.getAsString();
        }

        String serviceDN = (String) thisSession.getAttribute("serviceDN");
        Map params = new HashMap();
        // Parameters handed to toHtml with every rendered page; only the target person DN is
        // supplied.
        params.put("target_dn", personDN);

        // Like to get any error set from PolicyCompliance request
        String errMsg = req.getParameter("errMessage");
        // The request parameter wins; the request attribute set by a forwarding servlet is read
        // only when the parameter is missing or empty.
        if (errMsg == null || errMsg.equals(""))
        {
            errMsg = (String) req.getAttribute("errMessage");
        }

        // It means the are some errors from PolicyCompliance check tht needs to
        // handle by main.xsl
        if (isValid(errMsg))
        {

            traceText(methodName, "Error Message From PolicyCompliance Check: " + errMsg);

            // The form manager marks a provision that failed compliance with "isProvision"; the
            // marker is reset to an empty string so a later request falls through to the modify
            // flag check.
            String fromFormManagerForPassword = (String) thisSession.getAttribute("toScheduleForPassword");
            if (isValid(fromFormManagerForPassword) && fromFormManagerForPassword.equals("isProvision"))
            {
                thisSession.setAttribute("toScheduleForPassword", "");
                String xml = scheduleScreen(req, true, errMsg, personDN, serviceDN);
                toHtml(xml, params, req, res);
            }
            else
            {
                String modifyFlag = (String) thisSession.getAttribute("modify");
                // Without the provision marker, the page is a provision unless the session
                // "modify" attribute equals "modify".
                boolean isProvisioning = !(isValid(modifyFlag) && modifyFlag.equals("modify"));
                String xml = scheduleScreen(req, isProvisioning, errMsg, personDN, serviceDN);
                toHtml(xml, params, req, res);
            }

            // Returning here skips the compliance parsing, so the error path works even when
            // account_compliance is absent.
            return;
        }

        Map attributeCollectionForConstraints;
        String submitActionForWF = (String) thisSession.getAttribute("modify");
        String complianceStr = (String) thisSession.getAttribute("account_compliance");
        // account_compliance must hold decimal text; a null or non-numeric value makes
        // Integer.parseInt throw NumberFormatException before any page is written.
        int compliance = Integer.parseInt(complianceStr);

        if (isValid(submitActionForWF) && submitActionForWF.equals("modify"))
        {

            // For the account whose user ID matches this literal, ignoring case, the modify page
            // is shown without adding compliance to the attribute map.
            if (account.getUserId().equalsIgnoreCase("ITIM Manager"))
            {

                String xml = scheduleScreen(req, false, errMsg, personDN, serviceDN);
                toHtml(xml, params, req, res);
                return;
            }

            // Modify attributes live in form_attrValues, while provision values live in
            // form_values; the two flows keep different map shapes.
            attributeCollectionForConstraints = (Map) thisSession.getAttribute("form_attrValues");
            showSchedulePageForModify(req, res, attributeCollectionForConstraints, compliance, errMsg, personDN, serviceDN, params);
            return;
        }

        Map formValues = (Map) thisSession.getAttribute("form_values");
        showSchedulePageForProvision(req, res, formValues, compliance, errMsg, personDN, serviceDN, params);

    }

    /**
     * True only when the UI context equals "myOrganization"; a null or empty context returns
     * false.
     */
    private boolean fromMyOrganization(HttpServletRequest req)
    {
        // From My Organization
        String uiContext = UIContext.getUIContext(req);
        if (isValid(uiContext) && uiContext.equals("myOrganization"))
        {
            return true;
        }

        return false;
    }

    /**
     * Returns the DN string of the service hosting serviceDN, or null when the lookup fails or the
     * manager returns no DN.
     */
    private String getHostedServiceDN(HttpSession session, String serviceDN)
    {

        final String methodName = "getHostedServiceDN";

        ServiceManager serviceManager = getServiceMgr();
        DistinguishedName hostedServiceDN = null;

        try
        {
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            // The caller's signed token, taken from the session subject, authorizes the manager
            // call; RemoteException and ApplicationException are only traced, leaving the result
            // null.
            hostedServiceDN = serviceManager.getHostedServiceDN(signedToken, stringToDN(serviceDN));
        }
        catch (RemoteException e)
        {
            traceException(methodName, e, null);
        }
        catch (ApplicationException e)
        {
            traceException(methodName, e, null);
        }
        finally
        {
            try
            {
                // The bean is removed even after a failure, and any Throwable from remove is
                // ignored so it cannot replace the method's result.
                serviceManager.remove();
            }
            catch (Throwable t)
            {
                // ignore
            }

        }

        return hostedServiceDN == null ? null : hostedServiceDN.getAsString();
    }

    /*
     * Function: showSchedulePageForModify
     * Parameters: HttpServletRequest -http request
     * HttpServletResponse - http response
     * Object - attributeMap
     * int - acctCompliance
     * Returns: none
     * Purpose: Stores the account compliance in the attribute map and shows the schedule page.
     */
    private void showSchedulePageForModify(
        HttpServletRequest req,
        HttpServletResponse res,
        Map attributeMap,
        int resultingAcctCompliance,
        String errorMsg,
        String personDN,
        String serviceDN,
        Map params)
        throws ServletException
    {

        req.getSession(false);
        AttributeValue attrVal;

        // The modify map holds AttributeValue entries, so the compliance number is wrapped under
        // the eraccountcompliance key in the map passed in from service.
        attrVal = new AttributeValue("eraccountcompliance", resultingAcctCompliance);
        attributeMap.put("eraccountcompliance", attrVal);

        String xml = scheduleScreen(req, false, errorMsg, personDN, serviceDN);
        toHtml(xml, params, req, res);
    }

    /*
     * Function: showSchedulePageForProvision
     * Parameters: HttpServletRequest - http request
     * HttpServletResponse - http response
     * Object - attributeMap
     * int - acctCompliance
     * Returns: none
     * Purpose: Stores the account compliance in the attribute map and shows the schedule page.
     */
    private void showSchedulePageForProvision(
        HttpServletRequest req,
        HttpServletResponse res,
        Map attributeMap,
        int resultingAcctCompliance,
        String errorMsg,
        String personDN,
        String serviceDN,
        Map params)
        throws ServletException
    {

        req.getSession(false);
        // Provision form values are strings, so compliance is stored as its decimal text; a
        // compliance of 2 becomes "2".
        attributeMap.put("eraccountcompliance", String.valueOf(resultingAcctCompliance));

        String xml = scheduleScreen(req, true, errorMsg, personDN, serviceDN);
        toHtml(xml, params, req, res);

    }

    /*
     * get instance of Account Manager EJB
     */
    private AccountManager getAccountMgr()
    {

        final String methodName = "getAccountMgr";

        AccountManager acctMgr = null;
        try
        {
            // The JNDI name and the cached home class select the account manager home, and a new
            // bean is created from it on each call.
            AccountManagerHome acctMgrHome = (AccountManagerHome) EJBFactory.getHome(
                "enroleejb.AccountManagerHome",
                accountManagerHomeClass == null ? (accountManagerHomeClass = classForName("com.ibm.itim.apps.ejb.account.AccountManagerHome")) : accountManagerHomeClass);

            acctMgr = acctMgrHome.create();
            return acctMgr;
        }
        catch (NamingException e)
        {
            traceException(methodName, e, null);
        }
        catch (CreateException e)
        {
            traceException(methodName, e, null);
        }
        catch (RemoteException e)
        {
            traceException(methodName, e, null);
        }
        // Reached only after a naming, create or remote failure has been traced; callers receive
        // null and must handle it themselves.
        return null;
    }

    /*
     * get instance of Service Manager EJB
     */
    private ServiceManager getServiceMgr()
    {

        final String methodName = "getServiceMgr";

        ServiceManager serviceMgr = null;
        try
        {
            // Same lookup pattern as getAccountMgr, for the service manager; each call creates a
            // fresh bean that the caller must remove.
            ServiceManagerHome serviceMgrHome = (ServiceManagerHome) EJBFactory.getHome(
                "enroleejb.ServiceManagerHome",
                serviceManagerHomeClass == null ? (serviceManagerHomeClass = classForName("com.ibm.itim.apps.ejb.service.ServiceManagerHome")) : serviceManagerHomeClass);

            serviceMgr = serviceMgrHome.create();
            return serviceMgr;
        }
        catch (NamingException e)
        {
            traceException(methodName, e, null);
        }
        catch (CreateException e)
        {
            traceException(methodName, e, null);
        }
        catch (RemoteException e)
        {
            traceException(methodName, e, null);
        }
        // Null signals that lookup or creation failed.
        return null;
    }

    /**
     * Resolves a system role DN to its display name; null, blank or the two-character string '' is
     * returned unchanged; on a lookup failure the localized invalid-DN text followed by the DN is
     * returned, so "cn=x" gives that message plus "cn=x".
     */
    private String getSystemRoleName(HttpServletRequest req, String sysRoleDN)
    {
        final String methodName = "getSystemRoleName";
        if (sysRoleDN == null || sysRoleDN.trim().equals("") || sysRoleDN.trim().equals("''"))
            return sysRoleDN;

        String sysRoleName = null;
        try
        {
            sysRoleName = NameUtility.getName(req, sysRoleDN, "SystemRole");
        }
        catch (NameUtilityException e)
        {
            traceException(methodName, e, null);
            Locale locale = getLocale(req);
            I18NMessage errorMsgs = new I18NMessage(locale, "tmsMessages");
            sysRoleName = errorMsgs.getMessage(INVALID_DN) + sysRoleDN;
        }
        return sysRoleName;
    }

    /**
     * Builds the full page XML: head with path, body with cue, help icon, submit and cancel
     * buttons, optional password controls, an optional message and the effective date input. It
     * may replace errorMsg with a synchronization error and may set the session flag for the
     * synchronized password.
     */
    public String scheduleScreen(HttpServletRequest req, boolean isProvisioning, String errorMsg, String personDN, String serviceDN)
        throws ServletException
    {

        final String methodName = "scheduleScreen";

        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");
        // Three bundles: labels for field text, messages for the cue, and tmsMessages for the
        // synchronization error.
        I18NMessage errors = new I18NMessage(locale, "tmsMessages");

        HttpSession thisSession = req.getSession(false);

        getUserID(req);

        StringBuffer xml = new StringBuffer("");

        Tag page = new Tag("page");
        xml.append(page.open());

        Tag head = new Tag("head");
        xml.append(head.open());

        Tag pathInfo = new Tag("pathInfo");
        // The language direction of the label bundle lets the stylesheet lay out the path right to
        // left where needed.
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));

        xml.append(pathInfo.open());

        String pathText = UIContext.getPathBase(req);
        // Only the myOrganization context emits a path element, built from the base path and the
        // person name stored in the session as accountPersonName.
        if (fromMyOrganization(req))
        {
            String personName = (String) thisSession.getAttribute("accountPersonName");

            pathText = Path.getPath(labels, UIContext.getPathBase(req), personName);
            Tag path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
            xml.append(path.toString());
        }

        // depending on whether this is provision or modify, the final message will be different. hence pick the right one
        // from locales

        String finalPath = "accountListPathFinalModify";

        // The final breadcrumb text differs by mode: modify uses accountListPathFinalModify,
        // provisioning uses PROV_PATH_FINAL.
        if (isProvisioning)
        {
            finalPath = PROV_PATH_FINAL;
        }

        String finalPathString = labels.getMessage(finalPath);

        // Localized text is escaped before it goes into the XML so special characters in labels
        // cannot break the markup.
        Tag pathFinal = new Tag("finalPath", TextUtility.escapeSpecialCharacters(finalPathString));
        xml.append(pathFinal.toString());

        xml.append(pathInfo.close());

        xml.append(head.close());

        Tag body = new Tag("body");
        body.addAttribute("onload", DISPLAY_MESSAGE);
        xml.append(body.open());

        String cue = messages.getMessage(SCHEDULE_CUE_WITHOUT_PASSWD);
        if (isProvisioning)
            cue = messages.getMessage(SCHEDULE_CUE);
        Tag cueTag = new Tag("cue", cue);
        xml.append(cueTag.toString());

        // Help icon for the schedule topic, resolved against the servlet context.
        xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "MYENROLE_ACCOUNT_NEW_SCHEDULE"));

        Tag form = new Tag("form");
        form.addAttribute("action", DESTINATION_SERVLET);
        form.addAttribute("no_reset", "true");
        // The form asks for no reset button and no built-in submit button, because the page
        // supplies its own submit and cancel buttons below.
        form.addAttribute("submitButton", "false");

        xml.append(form.open());

        String submitURL;
        // For a provision the finished script is
        // javascript:submitAction(document.forms['body'],'account_form_manager','ACCOUNT_PROVISION_SUBMIT_ACTION','');
        // and the fourth argument is always empty.
        String submitAction = JS_PREFIX1 + DESTINATION_SERVLET + "','";
        String command = ACCOUNT_MODIFY_SUBMIT_ACTION;
        if (isProvisioning)
            command = ACCOUNT_PROVISION_SUBMIT_ACTION;

        submitAction = submitAction + command;

        submitAction = submitAction + "'";

        submitAction = submitAction + ",'";

        submitAction += "');";
        submitURL = submitAction;

        Tag buttonSubmit = new Tag("button");
        xml.append(buttonSubmit.open());

        Tag url3 = new Tag("url", submitURL);
        xml.append(url3.toString());

        Tag alt3 = new Tag("alt", labels.getMessage("submitAlt"));
        xml.append(alt3.toString());

        Tag image3 = new Tag("image", "buttonsubmit");
        xml.append(image3.toString());

        xml.append(buttonSubmit.close());

        // Cancel posts the form back to the account list through a separate script.
        String cancelURL = "javascript:submitScheduleForm(document.forms['body'],'account_list');";

        Tag buttonCancel = new Tag("button");
        xml.append(buttonCancel.open());

        Tag url4 = new Tag("url", cancelURL);
        xml.append(url4.toString());

        Tag alt4 = new Tag("alt", labels.getMessage("cancelAlt"));
        xml.append(alt4.toString());

        Tag image4 = new Tag("image", "buttoncancel");
        xml.append(image4.toString());

        xml.append(buttonCancel.close());
        // Throws ServletException when the password attribute check fails, so no page is produced
        // in that case.
        boolean hasPwdAttribute = hasPasswordAttribute(req);
        // Each decision below is appended here and traced once, after the password logic ends.
        String traceText =
            "[isProvisioning:" + isProvisioning + "][hasPwdAttribute:" + hasPwdAttribute + "]";

        // Password fields are only offered when provisioning on a service with a password attribute,
        // unless a valid synchronized password of the owner will be used instead.
        if (isProvisioning && hasPwdAttribute)
        {
            traceText += "[provisioning account and password attribute exists]";
            boolean isPasswdSynchEnabled = isPasswordSynchEnabled(req);
            traceText += "[isPasswdSynchEnabled:" + isPasswdSynchEnabled + "]";
            // A non-null forwarded_back attribute means the page is being shown again, and then
            // password fields are always offered.
            Object showingSchedulePageAgain = req.getAttribute("forwarded_back");

            traceText += "[showingSchedulePageAgain:" + showingSchedulePageAgain + "]";
            if (!isPasswdSynchEnabled || showingSchedulePageAgain != null)
            {
                createPasswordFields(req, xml, labels, serviceDN);
            }
            else
            {
                // Synchronization is enabled and this is the first showing; whether the owner
                // holds a synchronized password decides whether the user must type one.
                boolean isSynchPasswordExistOnPerson = isSynchPasswordExistOnPerson(req, stringToDN(personDN));

                traceText += "[isSynchPasswordExistOnPerson:" + isSynchPasswordExistOnPerson + "]";
                if (isSynchPasswordExistOnPerson)
                {
                    // Requires form_values in the session; its eruid entry supplies the user ID
                    // checked against the service's password rules.
                    Map attrMap = (Map) thisSession.getAttribute("form_values");
                    String userID = (String) attrMap.get("eruid");
                    try
                    {
                        boolean isSynchPasswordValid =
                            isSynchPasswordValid(
                                req,
                                userID,
                                stringToDN(personDN),
                                stringToDN(serviceDN));
                        traceText += "[isSynchPasswordValid:" + isSynchPasswordValid + "]";
                        if (!isSynchPasswordValid)
                        {
                            // An invalid synchronized password replaces any earlier error with the
                            // localized message and falls back to manual password entry.
                            errorMsg =
                                errors.getMessage(INVALID_SYNCH_PASSWORD);
                            createPasswordFields(req, xml, labels, serviceDN);

                        }
                        else
                        {
                            // the owner's synchronized password is used for the new account
                            thisSession.setAttribute(SYNCHPASSWORD_WILL_BE_USED, "true");
                        }
                    }
                    catch (ApplicationException e)
                    {
                        // An ApplicationException message is shown to the user and no password
                        // fields or session flag are added.
                        errorMsg = e.getMessage();
                    }

                }
                else
                {
                    createPasswordFields(req, xml, labels, serviceDN);
                }
            }
        }

        traceText(methodName, traceText);

        // A message element is added only for text longer than one character, so a
        // single-character error string is never shown.
        if (isValid(errorMsg) && errorMsg.length() > 1)
        {
            Tag msg = new Tag("message", errorMsg);
            xml.append(msg.toString());
        }

        // Effective date input marked as required, labelled from the effectivedate key.
        ClientDateInput cdateInput = new ClientDateInput(locale, req);
        cdateInput.setName("effectivedate");
        cdateInput.setIsScheduleRequired(true);
        Tag effectiveDate = new Tag("formElement", cdateInput);
        String effectiveDateLabel = labels.getMessage("effectivedate");
        effectiveDate.addAttribute("label", effectiveDateLabel);
        xml.append(effectiveDate.toString());

        xml.append(form.close());
        xml.append(body.close());
        xml.append(page.close());

        return xml.toString();
    }

    /** Adds the password, confirm password and generate password fields to the form.
         * @param req
         * @param xml
         * @param labels
         * @param serviceDN
         * @throws ServletException
         */
    private void createPasswordFields(HttpServletRequest req, StringBuffer xml, I18NMessage labels, String serviceDN) throws ServletException
    {
        // Emits password and confirm inputs when the user may set them, then always the
        // generate-password checkbox and the password rules link.
        traceText("createPasswordFields", "Password fields are needed");
        Tag formElement = new Tag("formElement");
        Tag input = new Tag("input");
        boolean isAllowPwdEdit = isPwdEditAllowed(req);
        String personDNStr = NavigationHelper.getSelectedPerson(req);
        // isSelf compares the logged-in person with the person selected in navigation, not with
        // the personDN passed to scheduleScreen.
        String loggedInPersonDNStr = getPersonDN(req);
        DistinguishedName selectedPersonDN = new DistinguishedName(personDNStr);
        DistinguishedName loggedInPersonDN = new DistinguishedName(loggedInPersonDNStr);
        boolean isSelf = false;
        // DistinguishedName equality is used rather than string comparison of the two DN strings.
        if (loggedInPersonDN.equals(selectedPersonDN))
        {
            isSelf = true;
        }

        // Password inputs appear when the tenant allows password editing or when users act on
        // their own account.
        if (isAllowPwdEdit || isSelf)
        {
            //password fields needed.
            String label = labels.getMessage("newPassword");

            formElement.addAttribute("label", label);
            xml.append(formElement.open());

            input.addAttribute("type", "password");
            input.addAttribute("name", NEW_PASSWORD);
            input.addAttribute("onFocus", DO_READ_ONLY);

            xml.append(input.open(true));
            xml.append(formElement.close());

            // Format of formElement is :(label, input element)
            formElement = new Tag("formElement");
            label = labels.getMessage("confirmPassword");

            formElement.addAttribute("label", label);
            xml.append(formElement.open());

            input = new Tag("input");

            input.addAttribute("type", "password");
            // The confirm input is posted as newpasswordverify, the name the receiving form
            // expects alongside newPassword.
            input.addAttribute("name", NEW_VERIFY_PWD);
            input.addAttribute("onFocus", DO_READ_ONLY);

            xml.append(input.open(true));
            xml.append(formElement.close());
        }

        formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage(GENERATE_PASSWORD));
        xml.append(formElement.open());

        input = new Tag("input");
        input.addAttribute("type", "checkbox");
        input.addAttribute("name", GENERATE_CHK_BOX);
        input.addAttribute("onClick", JS_TOGGLE_PWD_FIELDS);

        // Checkbox outcomes: option allowed and editable gives unchecked with value 1; option
        // allowed and not editable gives checked, locked, value 1; option not allowed and editable
        // gives disabled; option not allowed and not editable gives checked and locked with no
        // value.
        boolean createPassword = isCreatePasswordOptionAllowed();
        if (createPassword)
        {
            if (!isAllowPwdEdit && !isSelf)
            {
                input.addAttribute("checked", "true");
                // When the user cannot type a password, generation is forced by keeping the box
                // checked on every click.
                input.addAttribute("onClick", "this.checked = true");
            }
            input.addAttribute("value", CONSTANT_ONE);
        }
        else
        {
            if (isAllowPwdEdit || isSelf)
            {
                input.addAttribute("disabled", "true");
            }
            else
            {
                input.addAttribute("checked", "true");
                input.addAttribute("onClick", "this.checked = true");
            }
        }
        xml.append(input.open(true));

        // The service DN is placed inside single quotes in the popup script, so the rules shown
        // match the target service.
        String chngPwdURL = "javascript:showPasswordRulesPopup('" + serviceDN + "')";
        Tag a = new Tag("a", labels.getMessage(VIEW_PASSWORD_RULES));
        a.addAttribute("href", chngPwdURL);
        xml.append(a.toString());

        xml.append(formElement.close());
    }

    private void forwardToAccountProvision(HttpServletRequest req, HttpServletResponse res, String errorMessage)
        throws ServletException, IOException
    {
        // Uses include rather than forward, so the account provision page's output is written into
        // this response and control returns here; the message is appended to the query string as
        // given.
        getServletContext().getRequestDispatcher("/account_provision?errMessage=" + errorMessage).include(req, res);
    }

    private void forwardToAccountList(HttpServletRequest req, HttpServletResponse res, String errorMessage)
        throws ServletException, IOException
    {
        // Same include pattern for the account list page.
        getServletContext().getRequestDispatcher("/account_list?errMessage=" + errorMessage).include(req, res);
    }

    /**
     * Null accountDN returns null; otherwise it scans the session's accountsFromList in order,
     * compares DistinguishedName values, and returns the first match or null.
     */
    private Account getAccountFromSession(HttpSession session, String accountDN)
    {
        if (accountDN == null)
            return null;

        Collection accounts = (Vector) session.getAttribute("accountsFromList");

        Iterator i = accounts.iterator();
        while (i.hasNext())
        {
            Account account = (Account) i.next();
            DistinguishedName checkAccountDN = account.getDistinguishedName();
            if (checkAccountDN.equals(new DistinguishedName(accountDN)))
                return account;
        }
        return null;
    }

    /**
     * A string is valid when it is non-null and non-empty; whitespace-only text counts as valid.
     */
    private boolean isValid(String checkString)
    {
        if (checkString == null || checkString.equals(""))
            return false;

        return true;
    }

    /**
     * Requires an existing session; returns null when the named attribute is not set.
     */
    public Object getObjectFromHttpSession(String name, HttpServletRequest req)
    {
        HttpSession session = req.getSession(false);
        return session.getAttribute(name);
    }

    /*
     * To check whether the service has a password attribute
     */

    private boolean hasPasswordAttribute(HttpServletRequest req)
        throws ServletException
    {

        final String methodName = "hasPasswordAttribute";

        HttpSession session = req.getSession(false);
        //get serviceDN from session
        String serviceDN = (String) session.getAttribute("serviceDN");
        UserAuthHelper.getUserAuthInfo(req);

        try
        {
            // Delegates to PasswordCheck using the serviceDN stored in the session, not a
            // caller-supplied DN.
            return PasswordCheck.hasPasswordAttribute(req, serviceDN);
        }
        catch (ApplicationException e)
        {
            traceException(methodName, e, null);
            SystemLog.getInstance().logError(this, methodName, e.getMessageId());
            // The failure is logged with its message ID and surfaced as a ServletException
            // carrying only the message text.
            throw new ServletException(e.getMessage());
        }

    }

    /*
     * To check if Password Edit is Allowed
     */
    private boolean isPwdEditAllowed(HttpServletRequest req)
        throws ServletException
    {

        final String methodName = "isPwdEditAllowed";

        UserAuthInfo userAuthInfo = getUserAuthInfo(req);
        String tenantDN = userAuthInfo.getTenantDN();

        DirectorySystem dirSystem = null;
        TenantPropertiesManager tenantPropsManager = null;
        try
        {
            TenantPropertiesManagerHome tenantPropsManagerHome = (TenantPropertiesManagerHome) EJBFactory.getHome(
                "enroleejb.TenantPropertiesManagerHome",
                tenantPropertiesManagerHomeClass == null ? (tenantPropertiesManagerHomeClass = classForName("com.ibm.itim.apps.ejb.properties.TenantPropertiesManagerHome")) : tenantPropertiesManagerHomeClass);

            tenantPropsManager = tenantPropsManagerHome.create();

            HttpSession session = req.getSession(false);

            Subject subject = (Subject) session.getAttribute("subject");

            // Reads the tenant's directory system settings with the caller's signed token; the
            // edit permission is read from that object after the bean is released.
            dirSystem = tenantPropsManager.getDirectorySystem(getSignedToken(subject), tenantDN);
        }
        catch (Exception e)
        {
            traceException(methodName, e, null);
            // ITIM exceptions are logged by message ID, and any other exception by its message;
            // every failure becomes a ServletException.
            SystemLog.getInstance().logError(this, methodName, (e instanceof ITIMException) ? ((ITIMException) e).getMessageId() : e.getMessage());
            throw new ServletException(e.getMessage());
        }
        finally
        {
            if (tenantPropsManager != null)
            {
                try
                {
                    tenantPropsManager.remove();
                }
                catch (Throwable t)
                {
                    // ignore
                }
            }

        }

        return dirSystem.isPwdEditAllowed();
    }

    /**
     * Asks the tenant properties manager whether password synchronization is on for the caller's
     * tenant; each checked failure is rethrown as a ServletException with the original as cause.
     */
    private boolean isPasswordSynchEnabled(HttpServletRequest req)
        throws ServletException
    {

        final String methodName = "isPasswordSynchEnabled";

        UserAuthInfo userAuthInfo = getUserAuthInfo(req);
        String tenantDN = userAuthInfo.getTenantDN();

        TenantPropertiesManager tenantPropsManager = null;
        try

        {
            TenantPropertiesManagerHome tenantPropsManagerHome = (TenantPropertiesManagerHome) EJBFactory.getHome(
                "enroleejb.TenantPropertiesManagerHome",
                tenantPropertiesManagerHomeClass == null ? (tenantPropertiesManagerHomeClass = classForName("com.ibm.itim.apps.ejb.properties.TenantPropertiesManagerHome")) : tenantPropertiesManagerHomeClass);

            tenantPropsManager = tenantPropsManagerHome.create();
            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            boolean isEnabled = tenantPropsManager.isPasswordSynchEnabled(signedToken, tenantDN);

            traceText(methodName, "isPasswordSynchEnabled (): " + isEnabled);
            return isEnabled;
        }
        catch (ApplicationException ae)
        {
            traceException(methodName, ae, null);
            throw new ServletException(ae);
        }
        catch (AppProcessingException ape)
        {
            traceException(methodName, ape, null);
            throw new ServletException(ape);
        }
        catch (RemoteException re)
        {
            traceException(methodName, re, null);
            throw new ServletException(re);
        }
        catch (NamingException ne)
        {
            traceException(methodName, ne, null);
            throw new ServletException(ne);
        }
        catch (CreateException ce)
        {
            traceException(methodName, ce, null);
            throw new ServletException(ce);
        }
        finally
        {
            try
            {
                // remove runs in every case, and any Throwable it raises is ignored, including
                // when no bean was created.
                tenantPropsManager.remove();
            }
            catch (Throwable t)
            {
                // ignore
            }

        }
    }

    /**
     * Asks the account manager whether the owner already holds a synchronized password; failures
     * become ServletException, and the manager is always removed.
     */
    private boolean isSynchPasswordExistOnPerson(HttpServletRequest req, DistinguishedName owenerDN)
        throws ServletException
    {

        final String methodName = "isSynchPasswordExistOnPerson";

        AccountManager acctMgr = getAccountMgr();
        try
        {

            HttpSession thisSession = req.getSession(false);
            Subject subject = (Subject) thisSession.getAttribute("subject");
            boolean isSynchPasswdExist = acctMgr.isSynchPasswordExist(getSignedToken(subject), owenerDN);

            traceText(methodName, "isSynchPasswordExistOnPerson(): " + isSynchPasswdExist);
            return isSynchPasswdExist;
        }
        catch (ApplicationException ape)
        {
            traceException(methodName, ape, null);
            throw new ServletException(ape);
        }
        catch (RemoteException re)
        {
            traceException(methodName, re, null);
            throw new ServletException(re);
        }
        finally
        {
            if (acctMgr != null)
            {
                try
                {
                    acctMgr.remove();
                }
                catch (Exception t)
                {
                    // ignore.
                }

            }
        }
    }

    /**
     * Validates the owner's synchronized password against the service's rules for the given user
     * ID. ApplicationException propagates so scheduleScreen can show its message, while
     * RemoteException is wrapped as a ServletException.
     */
    private boolean isSynchPasswordValid(HttpServletRequest req, String userID, DistinguishedName ownerDN, DistinguishedName serviceDN)
        throws ApplicationException, ServletException
    {

        final String methodName = "isSynchPasswordValid";

        AccountManager acctMgr = getAccountMgr();
        try
        {

            HttpSession thisSession = req.getSession(false);
            Subject subject = (Subject) thisSession.getAttribute("subject");
            boolean isSynchPasswdValid = acctMgr.validateSynchPassword(getSignedToken(subject), userID, ownerDN, serviceDN);
            traceText(methodName, "isSynchPasswordValid(): " + isSynchPasswdValid);
            return isSynchPasswdValid;
        }
        catch (RemoteException re)
        {
            traceException(methodName, re, null);
            throw new ServletException(re);
        }
        finally
        {
            if (acctMgr != null)
            {
                try
                {
                    acctMgr.remove();
                }
                catch (Exception t)
                {
                    // ignore.
                }

            }
        }
    }

    /**
     * Signed token for EJB calls, taken from the session subject; every manager call in this
     * servlet goes through this extraction.
     */
    private AuthenticationObject getSignedToken(Subject subject)
        throws ApplicationException
    {
        return AuthenticationObjectExtractor.getAuthenticationObject(subject);
    }

    /**
     * Package-visible helper that builds a new DistinguishedName from each string.
     */
    DistinguishedName stringToDN(String dnStr)
    {
        return new DistinguishedName(dnStr);
    }

    /**
     * Loads the account through a managed-object wrapper using the platform context and session
     * subject, then returns the data of its service, or null after tracing a remote or application
     * failure.
     */
    @SuppressWarnings("unused")
    private Service getServiceForAccount(HttpServletRequest req, String accountDN)
    {

        final String methodName = "getServiceForAccount";

        try
        {

            HttpSession session = req.getSession(false);

            PlatformContext platform = ITIMPlatformContext.getInstance();

            Subject subject = (Subject) session.getAttribute("subject");

            AccountMO accountMO = new AccountMO(platform, subject, new DistinguishedName(accountDN));

            return accountMO.getService().getData();
        }
        catch (RemoteException e)
        {
            traceException(methodName, e, null);
        }
        catch (ApplicationException e)
        {
            traceException(methodName, e, null);
        }

        return null;
    }

    /**
     * A missing class surfaces as NoClassDefFoundError, an Error, so the Exception handlers in the
     * callers do not catch it.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
