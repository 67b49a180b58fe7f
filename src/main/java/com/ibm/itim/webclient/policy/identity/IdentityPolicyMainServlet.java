package com.ibm.itim.webclient.policy.identity;

import com.ibm.itim.dataservices.model.policy.IdentityPolicy;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.policy.util.PolicyConstants;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.RequestURL;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The first servlet being called. It passes the request on to the
 * identity policy dispatcher.
 */
public class IdentityPolicyMainServlet extends BaseServlet 
  implements RequestURL, IdentityPolicyConstants, PolicyConstants {
	
  /**
   * Entry servlet: sets the content type, logs the request, and includes the dispatcher servlet.
   */
  private static final String CLASS_NAME = IdentityPolicyMainServlet.class.getName();
  private static final PDLogger traceLogger = JLogUtil
    .getTraceLogger(CLASS_NAME);
	
  //servlet to forward to
  public static final String ID_POLICY_DISPATCHER = "id_policy_dispatcher";

  public void service(HttpServletRequest req, HttpServletResponse res) 
    throws ServletException, IOException {
		
    setUTF8ContentType(res);
    logRequest(req);
	
    // Uses include and not forward, so the dispatcher's output is added to this response and this
    // servlet keeps control afterwards.
    sendTo(req, res, ID_POLICY_DISPATCHER);
  }
	
	
  /**Forward request across servlet context*/
  public void forward(HttpServletRequest req, HttpServletResponse res, String namedDispatcher)
    throws ServletException, IOException {
    ServletContext sc = getServletConfig().getServletContext();
    // getNamedDispatcher returns null for an unknown servlet name, and the call below then throws
    // NullPointerException.
    RequestDispatcher dispatcher = sc.getNamedDispatcher(namedDispatcher);
    dispatcher.forward(req, res);
  }
	
  /** Include a servlet in the same servlet context into the response. */
  public void sendTo(HttpServletRequest req, HttpServletResponse res, String servletURL) 
    throws ServletException, IOException {
    RequestDispatcher dispatcher 
      = getServletContext().getRequestDispatcher(new StringBuffer().append("/")
						 .append(servletURL).toString());
    dispatcher.include(req, res);
  }

  /** Are all the attribute rights read-only? Returns false if there are no rights. */
  public boolean allAttributeRightsAreReadOnly(Map attrRights) 
    throws ServletException {
    boolean result = true;
    try {
      // A null or empty map counts as not read-only. Only rights equal to exactly "r" count as
      // read-only, so "rw" or "" ends the loop with false.
      if ((attrRights == null) || (attrRights.size() == 0))
	result = false;
      else {
	Set keySet = attrRights.keySet();
	for (Iterator it = keySet.iterator(); it.hasNext();) {
	  String key = (String)it.next();
	  String accessRight = (String)attrRights.get(key);
	  // A null right throws NullPointerException, which is rethrown as a ServletException.
	  if (!accessRight.equals("r")) {
	    result = false;
	    break;
	  }
	}
      }
    } catch (Exception e) {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "allAttributeRightsAreReadOnly", e);
      StandardExceptionParameters.logException(CLASS_NAME, "allAttributeRightsAreReadOnly", e);
      throw new ServletException(e.getMessage());
    }
    return result;
  }

  /* ====================== BEGIN GET APPROPRIATE POLICY ================== */
  /** Is the user from AddTypes? */
  public boolean returnFromAddTypesOrInstancesToSave(String requestType, String dn) {
    boolean result = false;
    // A null dn throws NullPointerException here; callers must pass "" when there is no DN.
    if (returnFromAddTypesOrInstances(requestType)) {
      // not a known policy (not saved before) if DN is empty
      if (dn.equals("")) result = true;
    }
    return result;
  }

  /** Is the user from AddTypes? */
  public boolean returnFromAddTypesOrInstancesToEdit(String requestType, String dn) {
    boolean result = false;
    if (returnFromAddTypesOrInstances(requestType)) {
      // a known policy (saved before) if dn is not empty
      if (!dn.equals("")) result = true;
    }
    return result;
  }

  /** Is the user from AddTypes? */
  public boolean returnFromAddTypesOrInstances(String requestType) {
    boolean result = false;
    // request types 9 and 6
    if (requestType.equals(stringValueOf(9)) ||
	requestType.equals(stringValueOf(6))) result = true;
    return result;
  }

  /** Get the policy object for the dn from the session, or build it from the request
      if it is not found there */
  public IdentityPolicy getPolicy(HttpServletRequest req, String dn) {
    IdentityPolicyDataCollector idpolicyDataColl = new IdentityPolicyDataCollector();
    
    // Try to get IPO from session first
    IdentityPolicy sessionIPO = idpolicyDataColl.getPolicyFromSession(req, dn);
    // A session hit returns at once. Past this point sessionIPO is always null, so the rule check
    // below never runs.
    if (sessionIPO != null) return sessionIPO;

    // parse parameters 
    Map inputFields = idpolicyDataColl.parseRequest(req);
    // build the policy from the parsed fields
    IdentityPolicy clientIPO = idpolicyDataColl.getIdentityPolicy(req, inputFields);
    if ((clientIPO != null) && (sessionIPO != null)) {
      String rule = sessionIPO.getRule();
      if ((rule == null) || (rule.equals(" "))) {
        rule = idpolicyDataColl.getRule(req, dn);
        clientIPO.setRule(rule);
      }
    }
    
    return clientIPO;
  }

  /* ==================== END GET APPROPRIATE POLICY ==================== */
  
  /* =============== BEGIN HELPER METHODS =============== */

  public String getParameter(HttpServletRequest req, String fieldName) {
    // Looks in the request parameter, then the request attribute, then the session. An empty
    // string counts as missing at each step.
    String field = req.getParameter(fieldName);
    if (isNullOrEmpty(field))
      field = (String)req.getAttribute(fieldName);
    if (isNullOrEmpty(field))
      field = (String)getObjectFromHttpSession(fieldName, req);
    return field;
  }

  public boolean isNullOrEmpty(String param) {
    return ((param == null) || (param.equals("")));
  }

  public void bindObjectToHttpSession(String name, Object obj, HttpServletRequest req) {
    try {
      HttpSession session = getSession(req);
      
      // A null value removes the attribute, so binding null clears any old value.
      if (obj == null)
	session.removeAttribute(name);
      else
	session.setAttribute(name, obj);
    }
    catch(Exception ignore) {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "bindObjectToHttpSession", ignore);
      StandardExceptionParameters.logException(CLASS_NAME, "bindObjectToHttpSession", ignore);
    }
  }

  public Object getObjectFromHttpSession(String name, HttpServletRequest req) {
    return getSession(req).getAttribute(name);
  }

  public HttpSession getSession(HttpServletRequest req) {
    // Does not create a session, so callers that dereference the result need a session to exist
    // already.
    return req.getSession(false);
  }

  public static String stringValueOf(int param) {
    return Integer.toString(param);
  }
  
  public boolean isNullorEmpty(String param) {
    return ((param == null) || (param.equals("")));
  }

  /** Logs exception. */
  public void logError(Exception e) {
    SystemLog.getInstance().logError(this, "Exception: ", e);
  }
	
  /* =============== END HELPER METHODS =============== */

  /* ================ BEGIN UTILITY CODE ===================== */

  // Looks up a message for the request's locale
  public String getMessage(HttpServletRequest req, String messageKey) {
    Locale locale = getLocale(req);
    ResourceBundle messages = getMessageBundle(locale);
    // getString throws MissingResourceException for a key that is not in the bundle for this
    // locale or its parents.
    String message = messages.getString(messageKey);
    return message;
  }

  // Loads the message bundle for the locale
  public ResourceBundle getMessageBundle(Locale locale) {
    ResourceBundle messages = ResourceBundle.getBundle("Messages", locale);
    return messages;
  }

  /* ================ END UTILITY CODE ===================== */

}
