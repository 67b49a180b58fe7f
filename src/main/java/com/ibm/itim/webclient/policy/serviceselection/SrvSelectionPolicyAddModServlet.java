package com.ibm.itim.webclient.policy.serviceselection;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.policy.HostSelectionPolicyManager;
import com.ibm.itim.apps.ejb.policy.HostSelectionPolicyManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.identity.OrganizationalContainerMO;
import com.ibm.itim.apps.policy.ServiceSelectionPolicyMO;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicy;
import com.ibm.itim.dataservices.model.policy.ScopedPolicy;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.util.DateCollector;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SrvSelectionPolicyAddModServlet
    extends com.ibm.itim.webclient.policy.serviceselection.SrvSelectionPolicyDetailBaseServlet {

  private static final String NEW_HS_POLICY = "newHostSelectionPolicy";

  private static final String NEW_SRV_POLICY_NAME_KEY = "newSrvSelectionPolicy";

  static String SRV_POLICY_KEY = "srv_selection_policy";

  private static final String POLICY_IS_DELETED_MSG = "srvSelectionPolicyHasBeenDeleted";

  /**
   * token and message to user upon success.
   */
  private static final String SELECTION_TEST_SUCCESSFUL = "srvSelectionScriptTestNoError";

  /**
   * informative message that highlights no service policy is returned from the test.
   */
  private static final String SELECTION_TEST_NO_SERVICE_MSG = "srvSelectionTestNoServiceReturn";

  /**
   * message to user that syntax errors have occurred.
   */
  private static final String SELECTION_TEST_SYNTAX_ERROR_MSG = "srvSelectionTestSyntaxError";

  /**
   * informative message to user that the pre-requisites for the evaluation has failed.
   */
  private static final String SCRIPT_EVAL_PREREQ_FAIL = "srvSelectionTestPreReqFails";

  private static final String CLASS_NAME = SrvSelectionPolicyAddModServlet.class.getName();

  static Class hostSelectionPolicyManagerHomeClass;

  /**
   * service method for this servlet to display host selection policy details. The service method is
   * called by the Servlet Engine when a GET or POST method is used to invoke the servlet.
   */
  public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException,
      IOException {
    String methodName = "service";
    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, methodName, "service method is called");
    // if session is out, forward the user to login page which gives
    // them a suitable error message.
    HttpSession session = req.getSession(false);
    if (session == null) {
      I18NMessage i18NMessage = new I18NMessage(getLocale(req), "tmsMessages");
      String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
      req.setAttribute("message", message);
      this.forwardPage(req, res, "logon");
      return;
    }

    Locale locale = getLocale(req);

    I18NMessage messages = new I18NMessage(locale, "Messages");

    UserAuthInfo userAuthInfo = getUserAuthInfo(req);

    // get current parent DN
    String org_dn = NavigationHelper.getSelectedOrganization(req);
    String bu_dn = NavigationHelper.getSelectedBusinessUnit(req);

    // get the operation/command for this request
    String operation = req.getParameter("operation");
    if (operation == null || operation.equals("")) {
      traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, methodName,
          "\noperation is null ==> getting command instead");
      operation = req.getParameter("command");
      if (operation == null) {
        operation = "";
      }
    }

    String strTab = req.getParameter("tabselected");
    if (strTab == null || strTab.equals("")) {
      strTab = "policyInfo";
    }

    String currentTab = req.getParameter("current_tab");

    String srvPolName = req.getParameter("name");
    String policyDN = req.getParameter("policy_dn");

    Boolean isAddOp = (Boolean) session.getAttribute("srv_sel_pol_add_operation");
    boolean isAddOperation = false;
    if (isAddOp != null) {
      isAddOperation = isAddOp.booleanValue();
    }

    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, methodName, "\noperation:" + operation);

    // check if the policy_dn is not null
    if (policyDN != null && !policyDN.equals("")) {
      session.setAttribute("srv_policy_dn_in_detail", policyDN);
    } else {
      policyDN = (String) session.getAttribute("srv_policy_dn_in_detail");
    }

    HostSelectionPolicy hostPolicy = null;

    try {
      String parentDN = getParentDN(req);
      // The policy comes from the session first, so edits made on earlier tabs carry over; a DN
      // given now is ignored while a policy is cached in the session.
      hostPolicy = getHostSelectionPolicy(req, session, userAuthInfo, policyDN);
      Map attrRights = null;
      String permOp;
      // A pending add stays an add on later requests because the session flag outlives the first
      // "add_srv_policy" request, so rights are checked for "add" until the flag is cleared.
      if (operation.equals("add_srv_policy") || isAddOperation) {
        permOp = "add";
      } else {
        permOp = "modify";
      }
      attrRights = getAttrRightsForView(session, userAuthInfo, policyDN, parentDN, permOp);
      session.setAttribute("srv_selection_pol_attr_rights_map", attrRights);
    } catch (AppProcessingException e) {
      logAndTraceException("service", e);
      String msg = e.getErrorCode();
      // Only the authorization denial returns the user to the list page with an inline notice; any
      // other error code from loading the policy or its rights is fatal to the request.
      if (msg.equals("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED")) {
        req.setAttribute("srv_pol_operation_right", "false");
        req.setAttribute("srv_pol_operation_not_allowed", msg);
        this.forwardPage(req, res, "srv_sel_list");
        return;
      } else {
        throw new ServletException(e.getMessage());
      }
    }
    // A null policy here means a DN was known but the model lookup returned nothing, which is
    // taken as the policy having been deleted.
    if (hostPolicy == null) {
      String policyDeletedMsg = messages.getMessage(POLICY_IS_DELETED_MSG);
      req.setAttribute("message", policyDeletedMsg);
      this.forwardPage(req, res, "srv_sel_list");
      return;
    }

    if (operation.equals("add_srv_policy")) {
      // check if the operator is allowed to add an service selection policy
      isAddOperation = true;
      boolean isAllowAdd = isAddPolicyAllowed(req);
      if (!isAllowAdd) {
        req.setAttribute("srv_pol_operation_right", "false");
        req.setAttribute("srv_pol_operation_not_allowed",
            "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
        this.forwardPage(req, res, "srv_sel_list");
        return;
      }
      // set a session attribute to indicate it is an add operation.
      session.setAttribute("srv_sel_pol_add_operation", new Boolean(true));
    } else if (operation.equals("test_script")) {
      // retrieve changes to the policy
      setChangesToSrvPolicy(req, hostPolicy, currentTab);

      try {
        // A failed manager lookup or evaluation ends the request instead of producing a result.
        int[] resultNum = getSelectionEvalErrorNum(
            req, session, userAuthInfo, hostPolicy, org_dn, bu_dn);
        String resultMsg = getSelectionEvalResultMsg(req, resultNum);
        session.setAttribute("agent_test_message", resultMsg);
      } catch (AppProcessingException e) {
        logAndTraceException("service", e);
        String errCode = e.getErrorCode();
        // Only a missing provisioning policy replaces the message; other evaluation errors leave
        // any earlier "agent_test_message" in the session as it was.
        if (errCode.equals("com.ibm.itim.apps.ejb.organization.policy.PROVISIONING_POLICY_NOT_FOUND")) {
          String msg = messages.getMessage(SCRIPT_EVAL_PREREQ_FAIL);
          session.setAttribute("agent_test_message", msg);
        }
      }

      try {
        String content =
            createSrvPolicyScreen(
                req, session, userAuthInfo, hostPolicy, srvPolName, policyDN,
                "definition", false, isAddOperation);
        Map params = new HashMap();
        params.put("onLoadJS", "javascript:resultPopUp('TestMessage.jsp')");
        toHtml(content, params, req, res);
      } catch (AppProcessingException e) {
        logAndTraceException("service", e);
        throw new ServletException();
      }
      return;
    } else if (operation.equals("schedule")) {
      // retrieve changes to the policy
      setChangesToSrvPolicy(req, hostPolicy, currentTab);
      // Check if the same service type policy exists or not.
      if (!isSameServiceTypePolicyExisted(req, session, hostPolicy, org_dn,
          bu_dn)) {
        if (isPolicyComplete(req, session, hostPolicy)) {
          String schedulePageXML = createSchedulePage(req, hostPolicy.getName());
          this.toHtml(schedulePageXML, req, res);
          return;
        } else {
          try {
            req.setAttribute("policy_detail", "not_complete");
            String content =
                createSrvPolicyScreen(req, session, userAuthInfo, hostPolicy, srvPolName,
                    policyDN, strTab, false, isAddOperation);
            this.toHtml(content, req, res);
          } catch (AppProcessingException ae) {
            logAndTraceException("service", ae);
            throw new ServletException();
          }
          return;
        }
      } else {
        // same service type conflict
        try {
          req.setAttribute("policy_detail", "service_type_conflict");
          String content =
              createSrvPolicyScreen(req, session, userAuthInfo, hostPolicy, srvPolName, policyDN,
                  strTab, false, isAddOperation);
          this.toHtml(content, req, res);
        } catch (AppProcessingException ae) {
          logAndTraceException("service", ae);
          throw new ServletException();
        }
        return;
      }
    } else if (operation.equals("commit_schedule")) {
      // store the policy through the policy manager
      addModifyPolicy(req, session, userAuthInfo, hostPolicy, org_dn, bu_dn);
      this.forwardPage(req, res, "srv_sel_list");
      return;
    }

    // Any other operation, including tab switches and null-safe unknown commands, saves the fields
    // of the tab being left and redraws the screen on the requested tab.
    try {
      setChangesToSrvPolicy(req, hostPolicy, currentTab);
      String content =
          createSrvPolicyScreen(req, session, userAuthInfo, hostPolicy, srvPolName, policyDN,
              strTab, false, isAddOperation);
      this.toHtml(content, req, res);
    } catch (AppProcessingException ae) {
      logAndTraceException("service", ae);
      throw new ServletException();
    }

  }

  /**
   * save the temporary changes done on the UI to the policy model object
   * 
   * @param req
   * @param hostPolicy
   */
  private void setChangesToSrvPolicy(HttpServletRequest req, HostSelectionPolicy hostPolicy,
      String currentTab) {
    HttpSession session = req.getSession(false);
    Map attrRights = (Map) session.getAttribute("srv_selection_pol_attr_rights_map");
    // Without a current tab nothing was posted from a form, so the policy is left untouched.
    if (currentTab == null || currentTab.equals("")) {
      return;
    }
    if (currentTab.equals("policyInfo")) {
      String policyName = req.getParameter("pol_name");
      // Each field is copied only when the user may write that attribute; a missing request
      // parameter still overwrites a writable field with null.
      if (isWritableAttr(attrRights, "erpolicyitemname")) {
        hostPolicy.setName(policyName);
      }
      String policyCaption = req.getParameter("pol_caption");
      if (isWritableAttr(attrRights, "erlabel")) {
        hostPolicy.setCaption(policyCaption);
      }
      String policyDesc = req.getParameter("pol_description");
      if (isWritableAttr(attrRights, "description")) {
        hostPolicy.setDescription(policyDesc);
      }
      String policyKeyWd = req.getParameter("pol_keywords");
      if (isWritableAttr(attrRights, "erkeywords")) {
        hostPolicy.setKeywords(policyKeyWd);
      }
      String scope = req.getParameter("pol_scope");
      // An absent scope defaults to one level; any value other than "single_scope" means subtree.
      if (scope == null || scope.equals("")) {
        scope = "single_scope";
      }
      if (isWritableAttr(attrRights, "erscope")) {
        if (scope.equals("single_scope")) {
          hostPolicy.setScope(ScopedPolicy.ONELEVEL_SCOPE);
        } else {
          hostPolicy.setScope(ScopedPolicy.SUBTREE_SCOPE);
        }
      }
      String status = req.getParameter("pol_enabled");
      if (isWritableAttr(attrRights, "erenabled")) {
        // A checkbox posts nothing when cleared, so anything but "true" disables the policy.
        if ("true".equals(status)) {
          hostPolicy.setEnabled(true);
        } else {
          hostPolicy.setEnabled(false);
        }
      }
    } else {
      String serviceType = req.getParameter("pol_serviceType");
      if (isWritableAttr(attrRights, "erobjectprofilename")) {
        hostPolicy.setServiceProfile(serviceType);
      }
      String selScript = req.getParameter("selectionScript");
      if (isWritableAttr(attrRights, "erjavascript")) {
        hostPolicy.setSelectionScript(selScript);
      }
    }
  }

  /**
   * Retrieve the host selection policy
   * 
   * @param req the HttpServletRequest object
   * @param session the HttpSession which contains session beans
   * @param userAuthInfo contains the auth token and the tenent DN of the user
   * @param currentPolicy_dn the DN of the policy currently being displayed
   * @return the HostSelectionPOlicy object which is requested
   * @throws AppProcessingException if the policy coulld not be retrieved
   * @throws ServletException if runtime exceptions are encountered
   * @throws IOException if I/O exceptions are encountered
   */
  private HostSelectionPolicy getHostSelectionPolicy(HttpServletRequest req, HttpSession session,
      UserAuthInfo userAuthInfo, String currentPolicy_dn) throws AppProcessingException,
      ServletException, IOException {

    // Depending on the UIContext and the dn parameter given,
    // the code will either
    // a. create a new policy model or
    // b. retrieve the policy by DN
    String uiContext = UIContext.getUIContext(req);

    HostSelectionPolicy hostPolicy = null;

    // check to see if we have a policy
    hostPolicy = (HostSelectionPolicy) session.getAttribute(SRV_POLICY_KEY);
    if (hostPolicy != null) {
      return hostPolicy;
    }

    // With no DN in the request or session the page is for a new policy, which is created with
    // defaults and kept in the session for later steps.
    if (currentPolicy_dn == null) {
      // create a new policy model with all default values.
      hostPolicy = createNewSrvSelPol(req);

      // save the new host selection policy as a session bean attribute
      session.setAttribute(SRV_POLICY_KEY, hostPolicy);
    } else {
      // get the policy model object from the platform object
      try {
        // create a new instance of the MO
        PlatformContext platform = ITIMPlatformContext.getInstance();
        Subject subject = (Subject) session.getAttribute("subject");
        ServiceSelectionPolicyMO policyPO = new ServiceSelectionPolicyMO(
            platform, subject, new DistinguishedName(currentPolicy_dn));
        hostPolicy = policyPO.getData();
        // Coming from search, the navigation selection is set to the policy's own container and
        // organization so the view and later commits use that parent.
        if (uiContext != null && uiContext.equals("search")) {
          // Save the container and organization DN in order to create the
          // navigation view
          OrganizationalContainerMO containerMO = policyPO.getContainer();
          String containerDN = containerMO.getDistinguishedName().getAsString();
          OrganizationalContainerMO organizationMO = policyPO.getOrganization();
          String orgDN = organizationMO.getDistinguishedName().getAsString();
          NavigationHelper.setSelectedBusinessUnit(req, containerDN);
          NavigationHelper.setSelectedOrganization(req, orgDN);
        }
        // A null model is not cached, so the next request tries the lookup again.
        if (hostPolicy != null) {
          session.setAttribute(SRV_POLICY_KEY, hostPolicy);
        }

      } catch (ApplicationException e) {
        logAndTraceException("getHostSelectionPolicy", e);
        throw new ServletException(e.getMessage());
      }
    }
    return hostPolicy;
  }

  /**
   * Create a new host selection policy with reasonable default values
   * 
   * @param req the HttpServletRequest, for accessing such things as locale and resources
   * @return an new host selection policy
   */
  private HostSelectionPolicy createNewSrvSelPol(HttpServletRequest req) {
    // Empty strings for the text fields, enabled, and one level scope.
    HostSelectionPolicy newHostPolicy =
        new HostSelectionPolicy("", "", "", "", true, ScopedPolicy.ONELEVEL_SCOPE, "", "", "");
    return newHostPolicy;
  }

  /**
   * Add or modify the service selection policy, depending on whether the session marks the
   * current operation as an add operation.
   */
  private void addModifyPolicy(HttpServletRequest req, HttpSession session,
      UserAuthInfo userAuthInfo, HostSelectionPolicy hostPolicy, String org_dn, String bu_dn)
      throws ServletException, IOException {
    // commit the policy to the database
    HostSelectionPolicyManager hostManager = null;
    Boolean addSrvPol = (Boolean) session.getAttribute("srv_sel_pol_add_operation");
    // retrieve date information from the request
    DateCollector dc = new DateCollector(req, "effectiveDate");
    Date effectiveDate = dc.getServerDate(req);

    // With no effective date posted the change takes effect now.
    if (effectiveDate == null) {
      // no date given, use the current date
      effectiveDate = new Date();
    }
    try {

      // lookup the EE component
      Subject subject = (Subject) session.getAttribute("subject");
      AuthenticationObject signedToken =
          AuthenticationObjectExtractor.getAuthenticationObject(subject);

      HostSelectionPolicyManagerHome hostPolicyHome =
          (HostSelectionPolicyManagerHome) EJBFactory.getHome(
              "enroleejb.HostSelectionPolicyManagerHome",
              hostSelectionPolicyManagerHomeClass == null ?
                  (hostSelectionPolicyManagerHomeClass =
                      loadClass("com.ibm.itim.apps.ejb.policy.HostSelectionPolicyManagerHome"))
                  : hostSelectionPolicyManagerHomeClass);
      hostManager = hostPolicyHome.create();
      if (addSrvPol != null && addSrvPol.booleanValue()) {
        hostManager.addHostPolicy(signedToken, org_dn, bu_dn, hostPolicy, effectiveDate);
      } else {
        hostManager.modifyHostPolicy(signedToken, org_dn, bu_dn, hostPolicy, effectiveDate);
      }

    } catch (ApplicationException e) {
      logAndTraceException("addModifyPolicy", e);
      throw new ServletException(e.getMessage());
    } catch (NamingException e) {
      logAndTraceException("addModifyPolicy", e);
      throw new ServletException(e.getMessage());
    } catch (CreateException e) {
      logAndTraceException("addModifyPolicy", e);
      throw new ServletException(e.getMessage());
    } catch (AppProcessingException e) {
      logAndTraceException("addModifyPolicy", e);
      throw new ServletException(e.getMessage());
    } finally {
      // The stateful manager bean is always removed, and a failure to remove is only logged so it
      // cannot hide the outcome of the commit.
      try {
        if (hostManager != null) {
          hostManager.remove();
        }
      } catch (Exception e) {
        logAndTraceException("addModifyPolicy", e);
      }
    }

  }

  /**
   * Evaluate the selection script of the policy and return the error counts.
   * 
   * @param req the HttpServletRequest object in order to access the incoming parameter of the
   *        request.
   */
  private int[] getSelectionEvalErrorNum(HttpServletRequest req, HttpSession session,
      UserAuthInfo userAuthInfo, HostSelectionPolicy hostPolicy, String org_dn, String bu_dn)
      throws AppProcessingException, ServletException, IOException {

    HostSelectionPolicyManager hostManager = null;
    Boolean addSrvPol = (Boolean) session.getAttribute("srv_sel_pol_add_operation");
    int[] resultNum = null;
    try {

      // lookup the EE component
      Subject subject = (Subject) session.getAttribute("subject");
      AuthenticationObject signedToken =
          AuthenticationObjectExtractor.getAuthenticationObject(subject);

      HostSelectionPolicyManagerHome hostPolicyHome =
          (HostSelectionPolicyManagerHome) EJBFactory.getHome(
              "enroleejb.HostSelectionPolicyManagerHome",
              hostSelectionPolicyManagerHomeClass == null ?
                  (hostSelectionPolicyManagerHomeClass =
                      loadClass("com.ibm.itim.apps.ejb.policy.HostSelectionPolicyManagerHome"))
                  : hostSelectionPolicyManagerHomeClass);
      hostManager = hostPolicyHome.create();

      /*
       * The result holds the number of "no service returned" errors at index 0 and the number of
       * syntax errors at index 1. A new policy is evaluated against its target container.
       */
      if (addSrvPol != null && addSrvPol.booleanValue()) {
        String tenantDN = userAuthInfo.getTenantDN();
        CompoundDN compoundDN = new CompoundDN(
            new DistinguishedName(tenantDN));
        compoundDN.append(new DistinguishedName(org_dn));
        if (bu_dn != null) {
          compoundDN.append(new DistinguishedName(bu_dn));
        }
        resultNum = hostManager.getSelectionEvalErrorNum(signedToken, compoundDN, hostPolicy);
      } else {
        resultNum = hostManager.getSelectionEvalErrorNum(signedToken, null, hostPolicy);
      }
    } catch (ApplicationException e) {
      logAndTraceException("getSelectionEvalErrorNum", e);
      throw new ServletException(e.getMessage());
    } catch (NamingException e) {
      logAndTraceException("getSelectionEvalErrorNum", e);
      throw new ServletException(e.getMessage());
    } catch (CreateException e) {
      logAndTraceException("getSelectionEvalErrorNum", e);
      throw new ServletException(e.getMessage());
    } finally {
      try {
        if (hostManager != null) {
          hostManager.remove();
        }
      } catch (Exception e) {
        logAndTraceException("getSelectionEvalErrorNum", e);
      }
    }

    return resultNum;

  }

  /**
   * Build the message for the result of the evaluation. 1. If there are no errors, the message
   * tells that the test ran without error. 2. If the "no service returned" error number is greater
   * than 0, the message shows that number. 3. If syntax errors happened, the message shows the
   * number of syntax errors.
   * 
   * @param req the HttpServletRequest object in order to access the incoming parameter of the
   *        request.
   */
  private String getSelectionEvalResultMsg(HttpServletRequest req, int[] resultNum) {
    Locale locale = getLocale(req);
    I18NMessage messages = new I18NMessage(locale, "Messages");
    StringBuffer buf = new StringBuffer();

    // 1. No result or no errors: new int[] {0,0}.
    if (resultNum == null || (resultNum[0] == 0 && resultNum[1] == 0)) {
      buf.append("<center>");
      buf.append(messages.getMessage(SELECTION_TEST_SUCCESSFUL));
      buf.append("</center>");
    } else {
      // 2. "no service returned" errors
      if (resultNum[0] != 0) {
        Object args[] = {
          new Integer(resultNum[0]).toString()
        };
        buf.append(messages.getMessage(SELECTION_TEST_NO_SERVICE_MSG, args));
        buf.append("<br><br>");
      }
      // 3. syntax errors
      if (resultNum[1] != 0) {
        Object args[] = {
          new Integer(resultNum[1]).toString()
        };
        buf.append(messages.getMessage(SELECTION_TEST_SYNTAX_ERROR_MSG, args));
      }
    }
    return buf.toString();
  }

  /**
   * Check to see if the user is allowed to add new service selection policies
   */
  private boolean isAddPolicyAllowed(HttpServletRequest req) throws NavigationException {
    boolean isAccessAllowed = false;
    HostSelectionPolicyManager hostManager = null;
    String parentDN = null;

    // The returned auth info is not used here; the call is kept for its checks on the request.
    getUserAuthInfo(req);
    String orgDN = NavigationHelper.getSelectedOrganization(req);
    String buDN = NavigationHelper.getSelectedBusinessUnit(req);
    // The business unit is the parent when one is selected, otherwise the organization; an empty
    // business unit string counts as none.
    if (buDN != null && !buDN.equals("")) {
      parentDN = buDN;
    } else {
      parentDN = orgDN;
    }

    try {
      HostSelectionPolicyManagerHome policyHome =
          (HostSelectionPolicyManagerHome) EJBFactory.getHome(
              "enroleejb.HostSelectionPolicyManagerHome",
              hostSelectionPolicyManagerHomeClass == null ?
                  (hostSelectionPolicyManagerHomeClass =
                      loadClass("com.ibm.itim.apps.ejb.policy.HostSelectionPolicyManagerHome"))
                  : hostSelectionPolicyManagerHomeClass);
      hostManager = policyHome.create();

      HttpSession session = req.getSession(false);
      Subject subject = (Subject) session.getAttribute("subject");

      AuthenticationObject signedToken =
          AuthenticationObjectExtractor.getAuthenticationObject(subject);

      isAccessAllowed = hostManager.isOperationAllowed(signedToken,
          parentDN, "add");

    } catch (Exception e) {
      logAndTraceException("isAddPolicyAllowed", e);
    } finally {
      try {
        if (hostManager != null) {
          hostManager.remove();
        }
      } catch (Exception e) {
        logAndTraceException("isAddPolicyAllowed", e);
      }
    }

    return isAccessAllowed;

  }

  /**
   * Check whether the policy conflicts with an existing service selection policy of the same
   * service type in the parent container.
   * 
   * @param req the HttpServletRequest object
   * @param session the HttpSession of the user
   * @param newPolicy the policy being added or modified
   * @param org_dn the DN of the selected organization
   * @param bu_dn the DN of the selected business unit, or null
   * @return true if a conflicting policy exists, and so the user can not continue further; false
   *         otherwise
   */
  private boolean isSameServiceTypePolicyExisted(HttpServletRequest req, HttpSession session,
      HostSelectionPolicy newPolicy, String org_dn, String bu_dn) {

    Boolean addSrvPol = (Boolean) session.getAttribute("srv_sel_pol_add_operation");
    // A missing session flag is treated as an add; only an explicit false makes this a modify.
    boolean addOperation = true;
    if (addSrvPol != null && addSrvPol.booleanValue() == false) {
      addOperation = false;
    }
    Map attrRights = (Map) session.getAttribute("srv_selection_pol_attr_rights_map");
    // When the service type cannot be written it cannot change, so no new conflict is possible and
    // the check is skipped.
    if (!isWritableAttr(attrRights, "erobjectprofilename")) {
      return false;
    }
    boolean isExisted = false;
    HostSelectionPolicyManager hostManager = null;

    String parentDN = null;
    // Unlike the add permission check, an empty business unit string is used as the parent here;
    // only null falls back to the organization.
    if (bu_dn == null) {
      parentDN = org_dn;
    } else {
      parentDN = bu_dn;
    }

    try {
      Subject subject = (Subject) session.getAttribute("subject");
      AuthenticationObject signedToken =
          AuthenticationObjectExtractor.getAuthenticationObject(subject);

      // lookup the EE component
      HostSelectionPolicyManagerHome home =
          (HostSelectionPolicyManagerHome) EJBFactory.getHome(
              "enroleejb.HostSelectionPolicyManagerHome",
              hostSelectionPolicyManagerHomeClass == null ?
                  (hostSelectionPolicyManagerHomeClass =
                      loadClass("com.ibm.itim.apps.ejb.policy.HostSelectionPolicyManagerHome"))
                  : hostSelectionPolicyManagerHomeClass);
      hostManager = home.create();

      isExisted =
          hostManager.isPolicyConflict(signedToken, parentDN, newPolicy, addOperation);

    } catch (Exception e) {
      logAndTraceException("isSameServiceTypePolicyExisted", e);
    } finally {
      try {
        if (hostManager != null) {
          hostManager.remove();
        }
      } catch (Exception e) {
        logAndTraceException("isSameServiceTypePolicyExisted", e);
      }
    }

    return isExisted;
  }

  /**
   * This private helper method for use in puting log information into log file and trace file.
   */
  private void logAndTraceException(String methodName, Exception e) {
    PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
    // Called for its side effect of making sure the system log is initialized before the exception
    // is logged.
    SystemLog.getInstance();
    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, e);
    StandardExceptionParameters.logException(CLASS_NAME, methodName, e);
  }

  /**
   * Loads the class with the given name, reporting a missing class as a NoClassDefFoundError.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A missing home class is a deployment error, so it surfaces as an Error instead of a
      // checked exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
