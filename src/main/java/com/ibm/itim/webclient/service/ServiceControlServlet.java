/*
 * Handles the web client's service-administration requests. It reads an operation, falling back to
 * a command parameter, and dispatches to creating, deleting, modifying or connection-testing a
 * service, or to listing the accounts on a service. Each handler builds attribute values or
 * directory objects from the submitted form and acts through provisioning managed objects and EJB
 * session beans, using the JAAS subject kept in the session under "subject". It then includes a
 * follow-up page. Before a modify that changes prerequisites, the service's transitive
 * prerequisites are loaded recursively, and the update is skipped if they lead back to the service
 * itself. Handler failures are logged, wrapped as ServletException and turned by service() into an
 * error message passed to a list or form page.
 */
package com.ibm.itim.webclient.service;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.account.AccountManager;
import com.ibm.itim.apps.ejb.account.AccountManagerHome;
import com.ibm.itim.apps.ejb.formViewer.Form;
import com.ibm.itim.apps.ejb.formViewer.FormHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.SearchConstraints;
import com.ibm.itim.apps.ejb.service.ServiceManager;
import com.ibm.itim.apps.ejb.service.ServiceManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.identity.OrganizationalContainerMO;
import com.ibm.itim.apps.provisioning.ServiceMO;
import com.ibm.itim.apps.provisioning.ServiceTestResult;
import com.ibm.itim.apps.util.DataHelper;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.HostedService;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.XMLExceptionUtil;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.FormData;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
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
 * Service Management Servlet
 * 
 */
public class ServiceControlServlet
    extends BaseServlet
{
	/**
	 * The resource key for the dependent prerequisite message
	 */
	private final static String SAME_SRV_AS_PREREQ = "com.ibm.itim.webclient.service.ServiceControlServlet.SAME_SRV_AS_PREREQ";
	/**
	 * Resource key in tmsMessages for a prerequisite chain that leads back to the service being
	 * modified.
	 */
	private final static String CIRCULAR_DEPENDENCY_PREREQ = "com.ibm.itim.webclient.service.ServiceControlServlet.CIRCULAR_DEPENDENCY_PREREQ";
	private static final String DATA = "data";
	/**
	 * Request parameter for delete action
	 */
	private static final String DELETE_SERVICE_DN = "serviceDNs";
	/**
	 * Request parameter for errors from the agent
	 */
	private static final String ERROR_AGENT = "errorAgent";
	/**
	 * Request parameter for test failure
	 */
	private static final String FAIL = "testFail";
	/**
	 * JNDI name for form home interface
	 */
	private static final String FORM_JNDI = "enroleejb.FormHome";
	/**
	 * No service resource key
	 */
	private static final String NO_SERVICE_ID_KEY = "noServiceIdKey";
	/**
	 * Request parameter for object profile
	 */
	private static final String OBJECT_PROFILE = "object_profile";
	/**
	 * Request parameter for service
	 */
	private static final String SERVICE = "Service";
	/**
	 * Request parameter for service DN
	 */
	private final static String SERVICE_DN = "service_dn";
	/**
	 * Session attribute holding the DN of the service whose accounts forwardToAccountList searches
	 * for.
	 */
	private final static String SERVICE_SESSION_DN = "service_session_dn";
	/**
	 * Service name in session
	 */
	private final static String SERVICE_SESSION_NAME = "service_session_name";
	/**
	 * JNDI name for service home interface
	 */
	private static final String SERVICE_JNDI = "enroleejb.ServiceManagerHome";
	/**
	 * Success resource key message
	 */
	private static final String SUCCESS = "testSuccess";
	/**
	 * Resource key for session timeout
	 */
	private static final String SESSION_TIME_OUT = "main.jsp.sessionTimeout";
	/**
	 * Request parameter for test action
	 */
	private static final String TEST = "test";

	/**
	 * The parameter name for the service error message
	 */
	public static final String SERVICE_ERROR_MESSAGE = "serviceErrorMsg";
	
	/**
	 * Service attribute for prerequisite service.
	 */
	static final String SERVICE_ATTR_PREREQUISITE = "erprerequisite";

    
  /**
   * ServiceManagerHome interface class, loaded by classForName the first time a handler needs it
   * and reused by later requests.
   */
  static Class serviceManagerHomeClass;
  
  /**
   * AccountManagerHome interface class, filled on first use in getAccountObjectProfileName and
   * reused afterwards.
   */
  static Class accountManagerHomeClass;
  
  /**
   * FormHome interface class, filled on first use in getFormRemote and reused afterwards.
   */
  static Class formHomeClass;


	/**
	 * Servlet method
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		// The UTF-8 content type is set before any branch, so the pages included or forwarded
		// below are written with it.
		setUTF8ContentType(res);
		String action = null;

		try {

			// getSession(false) does not create a session, so null here means no session exists
			// for this request, for example after a timeout.
			HttpSession session = req.getSession(false);
			action = req.getParameter("operation");
			// Catch session timeouts: for the test popup, show the
			// session timeout page.
			if (session == null) {
				// With no session, only the test popup gets a dedicated timeout page; any other
				// operation throws NullPointerException so that the generic catch below logs it
				// and shows service_list.
				if (action.equals(TEST)) {
					forwardToTimeOutPage(req, res, "popUpSessionTimedOut.jsp");
				} else {
					throw new NullPointerException();
				}

			} else {

				// An empty or missing operation parameter falls back to the command parameter, so
				// either name can select the action.
				if (action == null || action.equalsIgnoreCase("")) {
					action = req.getParameter("command");
				}

				// Based on the request, dispatch the requests
				// Add a service
				if (action.equals("add")) {
					// Actions are matched case-sensitively; an action that matches none of these
					// branches writes nothing to the response.
					addService(req, res, session);
				}
				// Delete a service
				else if (action.equals("delete")) {
					deleteService(req, res, session);
					// The delete selection kept by MultiSelectUtility is cleared only when
					// deleteService returns normally; if it throws, the selection stays in the
					// session.
					MultiSelectUtility.removeFromSession(req, "delete");
				}
				// Modify a service
				else if (action.equals("modify")) {
					modifyService(req, res, session);
				}
				// Test communication with the Agent
				else if (action.equals(TEST)) {
					// No-cache headers and an Expires of 0 (the epoch) stop browsers and proxies
					// from reusing an earlier test result in the popup.
					res.setHeader("cache-control", "no-cache");
					res.setHeader("pragma", "no-cache");
					res.setDateHeader("Expires", 0);

					testAgentCommunication(req, res, session);
				} else if (action.equals("LIST_ACCOUNTS")) {
					forwardToAccountList(req, res);
				}
			}

		} catch (AppProcessingException e) {			
			// AppProcessingException carries a localizable message, which is rendered in the
			// request locale and escaped before being passed to service_list.
			forwardPage(req, res, "service_list",
					TextUtility.escapeSpecialCharacters(e.getMessage(getLocale(req))));
		} catch (Exception ex) {
			// Other failures, including the ServletException wrappers thrown by the handlers, are
			// logged here. A failed add returns to the form renderer with the message both as
			// request attribute and URL parameter, while other actions return to the service list.
			SystemLog.getInstance().logError( this, ex.getMessage(), ex );
			String errMsg = escapeMessage(ex.getMessage());
			if("add".equals(action)){
				req.setAttribute("message", errMsg);				
				forwardPage(req, res, "formrenderer", errMsg);
			} else {
				forwardPage(req, res, "service_list", errMsg);
			}
		}
	}
	/**
	 * Adds a service
	 * 
	 * @param req
	 * @param res
	 * @param session
	 * @throws ServletException
	 * @throws IOException
	 */
	private void addService(HttpServletRequest req, HttpServletResponse res,
			HttpSession session) throws ServletException, IOException {
		// Creates a service from the submitted form under the selected business unit, or under the
		// selected organization when no business unit is selected, then includes /service_list.
		// When no organization is selected nothing is created, but the list is still included.
		SystemLog log = SystemLog.getInstance();
		ServiceManager serviceManager = null;
		ServiceManagerHome serviceManagerHome = null;
		UserAuthInfo userAuthInfo = null;
		String userDN = null;
		RequestDispatcher dispatcher = null;
		OrganizationalContainerMO containerPO = null;
		Service srv = null;

		try {
			String orgDN = NavigationHelper.getSelectedOrganization(req);
			String buDN = NavigationHelper.getSelectedBusinessUnit(req);
			String containerType = (String) session
					.getAttribute("container_type");

			if (orgDN != null && !orgDN.equalsIgnoreCase("")) {
				// The home class is resolved once and cached in the static field; the session bean
				// created from it is released in the finally block below.
				serviceManagerHome = (ServiceManagerHome) EJBFactory.getHome(
						SERVICE_JNDI,
						(serviceManagerHomeClass == null) ? 
			              (serviceManagerHomeClass = classForName("com.ibm.itim.apps.ejb.service.ServiceManagerHome")) : serviceManagerHomeClass);
				serviceManager = serviceManagerHome.create();
				userAuthInfo = getUserAuthInfo(req);
				userDN = getUserDN(req);
				// Parameter to hold the object profile, thus deciding whether
				// the Create request is for creating a ITIM service or Hosting
				// an
				// Existing Service object profile.
				String objectProfileName = req
						.getParameter(OBJECT_PROFILE);
				AttributeValues avs = new AttributeValues();
				// Form fields become AttributeValue objects by value type: a Vector becomes a
				// multi-valued attribute, a Date keeps its date type and anything else is stored
				// as a single value.
				Map formData = FormData.getAttributeMapFromRequest(req);

				if (formData != null && formData.size() != 0) {

					Set keys = formData.keySet();
					for (Iterator ite = keys.iterator(); ite.hasNext();) {
						String attrName = (String) ite.next();
						Object attrValue = formData.get(attrName);

						if (attrValue instanceof Vector)
							avs.put(new AttributeValue(attrName,
									(Collection) attrValue));
						else if (attrValue instanceof java.util.Date) {
							avs.put(new AttributeValue(attrName,
									(java.util.Date) attrValue));
						} else {
							avs.put(new AttributeValue(attrName, attrValue));
						}
					}
				}

				PlatformContext platform = ITIMPlatformContext.getInstance();
				Subject subject = (Subject) session
						.getAttribute("subject");

				// The profile name is compared ignoring case. HostedService is built with an empty
				// profile name, while any other profile name is passed to Service as given.
				if (objectProfileName
						.equalsIgnoreCase("HostedService")) {
					srv = new HostedService("", avs);
				} else {
					srv = new Service(objectProfileName, avs);
				}

				// A selected business unit takes precedence as the parent container: with both an
				// organization DN and a business unit DN selected, the service is created under
				// the business unit.
				if (buDN != null && buDN.length() != 0) {
					containerPO = new OrganizationalContainerMO(platform,
							subject, new DistinguishedName(buDN));
				} else {
					containerPO = new OrganizationalContainerMO(platform,
							subject, new DistinguishedName(orgDN));
				}

				com.ibm.itim.apps.provisioning.ServiceManager srvMgr = new com.ibm.itim.apps.provisioning.ServiceManager(
						platform, subject);

				// createService places srv in containerPO on behalf of the session subject.
				srvMgr.createService(containerPO, srv);
			}
			// org_dn and container_type are written back to the session so that later requests,
			// such as deleteService, can read them.
			if (orgDN != null) {
				session.setAttribute("org_dn", orgDN);
			}
			if (containerType != null) {
				session.setAttribute("container_type", containerType);
			}

		} catch (SchemaViolationException ex) {
			// The offending attributes of a schema violation are logged and appended to the
			// exception message, so the form page shows which attributes were rejected.
			log.logFatal(this, ex.getMessage(), ex);
			log.logFatal(this, ex.getViolationAttrs().toString());
			throw new ServletException(ex.getMessage()
					+ ex.getViolationAttrs().toString());
		} catch (NamingException ex) {
			log.logFatal(this, ex.getMessage(), ex);
			throw new ServletException(ex.getMessage());
		} catch (CreateException ex) {
			log.logFatal(this, ex.getMessage(), ex);
			throw new ServletException(ex.getMessage());
		} catch (ApplicationException ex) {
			log.logFatal(this, ex.getMessage(), ex);
			throw new ServletException(ex.getMessage());
		} catch (RemoteException ex) {
			log.logFatal(this, ex.getMessage(), ex);
			throw new ServletException(ex.getMessage());
		}
		// Clean up EJBs
		finally{
			// The session bean is removed even on failure; an error during removal is ignored so
			// it cannot replace the exception already being thrown.
			if(serviceManager != null)
				try { serviceManager.remove(); } catch(Exception e) {}
		}
		
		// The service list is included rather than forwarded, so output already written to the
		// response is kept.
		dispatcher = getServletContext().getRequestDispatcher(
				"/service_list");

		dispatcher.include(req, res);
	}
	
	/**
	 * Delete a service
	 */
	private void deleteService(HttpServletRequest req, HttpServletResponse res,
			HttpSession session) throws ServletException, IOException,
			AppProcessingException {
		// Removes each selected service DN, then includes the service list in the provisioning UI
		// context or the service search page in any other context.
		SystemLog log = SystemLog.getInstance();
		UserAuthInfo userAuthInfo = null;
		String userDN = null;
		RequestDispatcher dispatcher = null;
		String context = UIContext.getUIContext(req);

		try {
			String orgDN = (String) session.getAttribute("org_dn");
			String containerType = (String) session
					.getAttribute("container_type");
			String[] serviceDNs = req.getParameterValues("serviceDNs");
			// With no selected DNs nothing is removed, but the follow-up page is still included.
			if (serviceDNs != null) {
				AuthorizationException authFailure = null;
				// Services are removed one at a time in request order. An
				// AuthorizationException on one service is logged, the remaining services are
				// still removed, and the failure is reported afterwards.
				for (int i = 0; i < serviceDNs.length; ++i) {
					try {
						String st = serviceDNs[i];
						DistinguishedName serviceDN = new DistinguishedName(st);
						PlatformContext platform = ITIMPlatformContext
								.getInstance();
						Subject subject = (Subject) session
								.getAttribute("subject");
						ServiceMO srvMO = new ServiceMO(platform, subject,
								serviceDN);
						srvMO.remove();
					} catch (AuthorizationException authEx) {
						log.logError(this, authEx.getMessage(), authEx);
						// Only the latest AuthorizationException is kept: with three DNs where the
						// first and third fail authorization, the second is still removed and the
						// third failure's message is reported.
						authFailure = authEx;
					}
				}
				if (authFailure != null) {
					// Throwing here skips the page include below, so service() shows service_list
					// with this message instead.
					throw new ServletException(authFailure.getMessage());
				}
			}
		} catch (RemoteException ex) {
			// A RemoteException or other ApplicationException escapes the loop, so DNs after the
			// failing one are not attempted.
			log.logFatal(this, ex.getMessage(), ex);
			throw new ServletException(ex.getMessage());
		} catch (ApplicationException ex) {
			log.logFatal(this, ex.getMessage(), ex);
			throw new ServletException(ex.getMessage());
		}
		if (context.equalsIgnoreCase("provisioning")) {
			dispatcher = getServletContext().getRequestDispatcher(
					"/service_list");
		} else {
			dispatcher = getServletContext().getRequestDispatcher(
					"/search?command=GetPage&category=Service");
		}

		dispatcher.include(req, res);
	}
	/**
	 * Modifies an existing service
	 */
	private void modifyService(HttpServletRequest req,
			HttpServletResponse res, HttpSession session)
			throws ServletException, IOException {
		// Applies the submitted form to the service named by target_dn, then includes a follow-up
		// page chosen by the outcome and the object profile. When changed prerequisites would form
		// a cycle, the update is skipped and the form is shown again with the submitted values.
		I18NMessage i18nMsgs = new I18NMessage(getLocale(req),
				"tmsMessages");
		SystemLog log = SystemLog.getInstance();
		ServiceManager m_SMgr = null;
		ServiceManagerHome m_SMgrHome = null;
		UserAuthInfo userAuthInfo = null;
		String userDN = null;
		RequestDispatcher dispatcher = null;
		String context = UIContext.getUIContext(req);
		String srvDN = req.getParameter("target_dn");
		String objProfile = req.getParameter("object_profile");
		String forwardToFormURL = "";
		boolean circ_dependency = false;
		boolean isPreqChange = false;
		Collection preReqDNcol = null;
		
		try {
			if (srvDN != null && !srvDN.equalsIgnoreCase("")) {
				m_SMgrHome = (ServiceManagerHome) EJBFactory.getHome(
						SERVICE_JNDI,
						(serviceManagerHomeClass == null) ? 
			              (serviceManagerHomeClass = classForName("com.ibm.itim.apps.ejb.service.ServiceManagerHome")) : serviceManagerHomeClass);
				m_SMgr = m_SMgrHome.create();

				// Get the current userAuthInfo
				userAuthInfo = getUserAuthInfo(req);
				userDN = getUserDN(req);
				
				DistinguishedName serviceDN = new DistinguishedName(srvDN);
				PlatformContext platform = ITIMPlatformContext.getInstance();
				Subject subject = (Subject) session.getAttribute("subject");

				// Get modified object from selected values from current page

				DirectoryObject dirObj =
					getCustomFormDirObjFrSession(req, SERVICE, serviceDN);

				Collection formData = FormData.getAttributeValues(req);
				
//				Get the remote form manager and 'update' the service directory object.
				Form form = getFormRemote();
				AuthenticationObject signedToken =
					AuthenticationObjectExtractor.getAuthenticationObject(subject);
				Map attributePermissions = (Map) req.getSession(false).getAttribute("permissions");
				// The Form bean merges the session's stored directory object with the submitted
				// values, using the subject's signed token and the session's attribute permissions
				// map, and returns the updated Service.
				Service service = (Service)form.updateDirectoryObject(signedToken, serviceDN, dirObj, formData, attributePermissions);

				try{
					// The Form bean is released right after its single use; any failure during
					// removal is ignored.
					form.remove();
				}catch(Throwable t) { }

				// Update the erObjectProfileName(host name) attribute of the Service
				// profile.
				String srvHostProfileName = null;
				// SERVICE_HOST_PROFILE maps a service DN string to a host profile name; for a
				// hosted service found there, erobjectprofilename is set on the updated object.
				Map map = (Map) session.getAttribute("SERVICE_HOST_PROFILE");
				if (map != null)
				    srvHostProfileName = (String) map.get(srvDN);

				// This profile comparison is case-sensitive, unlike the one in addService.
				if ((srvHostProfileName != null) &&
					objProfile.equals("HostedService")) {
						service.setAttribute(new AttributeValue("erobjectprofilename", srvHostProfileName));
				}

				// Update the session attribute service,service_session_name for form display
				AttributeValue srvAV = service.getAttribute ("erservicename");
				// The service name is copied to the session for the pages that display the service
				// form.
				if (srvAV != null)
				    session.setAttribute (SERVICE_SESSION_NAME, srvAV.getString ());

			//  Get attributes to check prerequisite for possible circular dependency
				srvAV = service.getAttribute (SERVICE_ATTR_PREREQUISITE);

				// Prerequisites are checked for cycles only when erprerequisite is among the
				// changed attributes; otherwise the update goes ahead directly.
				isPreqChange = isPrerequisiteChange(service);
				ServiceMO serviceMO = new ServiceMO(platform, subject, serviceDN);
							
				// Check for a prerequisite circular dependency before updating
                if (isPreqChange) {
                	preReqDNcol = service.getPrerequisiteDNs();
					circ_dependency =
						hasCircularDependency(req, preReqDNcol,	serviceDN);
					
					// On a cycle the service is not updated, and hasCircularDependency has already
					// put a localized message in the request attribute message.
					if (!circ_dependency){
						serviceMO.update(service);
					} else {
						log.logWarning(this, "Service Prerequisite Circular Dependency");
					}
				} else {
                	serviceMO.update(service);
                }
			}
			// The target DN is exposed to the included page as request attribute service_dn, also
			// when the update was skipped for a cycle.
			if (srvDN != null) {
				req.setAttribute(SERVICE_DN, srvDN);
			}

		} catch (NamingException ex) {
			log.logFatal(this, ex.getMessage(), ex);
			throw new ServletException(ex.getMessage());
		} catch (CreateException ex) {
			log.logFatal(this, ex.getMessage(), ex);
			throw new ServletException(ex.getMessage());
		} catch (SchemaViolationException ex) {
			log.logFatal(this, ex.getMessage(), ex);
			throw new ServletException(ex.getMessage());
		} catch (RemoteException ex) {
			log.logFatal(this, ex.getMessage(), ex);
			throw new ServletException(ex.getMessage());
		} catch (ApplicationException ex) {
			log.logFatal(this, ex.getMessage(), ex);
			throw new ServletException(ex.getMessage());
		}
//		Clean up EJB's
		finally{
			if(m_SMgr != null)
				try { m_SMgr.remove(); } catch(Exception e) {}
		}

		// The form viewer is shown again with default_values taken from the request, so the
		// rejected input appears together with the message.
		if (circ_dependency){
			forwardToFormURL = "/formviewer?target_type=Service";
			Map form_data = FormData.getAttributeValuesFromRequest(req);
			req.setAttribute("default_values", form_data);
			dispatcher =
				getServletContext().getRequestDispatcher(forwardToFormURL);
		} else {
			// Check whether it is a service or a hosted service
			if (objProfile.equals(Service.SERVICE_ENROLE_PROFILE_NAME) || objProfile.equals("HostedService"))
			{	if (context.equalsIgnoreCase("provisioning")) {
					// Plain services and hosted services return to the service list or the search
					// page depending on the UI context; any other object profile goes to
					// /service_submenu.
					dispatcher = getServletContext().getRequestDispatcher(
							"/service_list");
				} else {
					dispatcher = getServletContext().getRequestDispatcher(
							"/search?command=GetPage&category=Service");
				}
			}


			else {
				dispatcher = getServletContext().getRequestDispatcher(
						"/service_submenu");
			}
		}

		dispatcher.include(req, res);
	}
	/**
	 * Tests communication between an ITIM Service and its agent
	 */
	private void testAgentCommunication(HttpServletRequest req,
			HttpServletResponse res, HttpSession session)
			throws ServletException, IOException {
		// Builds an unsaved Service from the submitted form, asks the provisioning ServiceManager
		// to test communications with it, and stores the outcome as HTML in the session attribute
		// agent_test_message for /TestMessage.jsp. No test is made for HostedService, which leaves
		// the message empty.
		RequestDispatcher dispatcher = null;
		I18NMessage messages = new I18NMessage(getLocale(req),
				"Messages");
		SystemLog log = SystemLog.getInstance();
		ServiceManager srvManager = null;
		ServiceManagerHome srvManagerHome = null;
		UserAuthInfo userAuthInfo = null;
		String userDN = null;
		Service srv = null;
		String context = UIContext.getUIContext(req);

		try {

			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject) session.getAttribute("subject");
			AttributeValues avs = new AttributeValues();
			// The form fields are turned into attribute values by the same type rules as in
			// addService.
			Map formData = FormData.getAttributeMapFromRequest(req);

			if (formData != null && formData.size() != 0) {

				Set keys = formData.keySet();
				for (Iterator ite = keys.iterator(); ite.hasNext();) {
					String attrName = (String) ite.next();
					Object attrValue = formData.get(attrName);
					if (attrValue instanceof Vector) {
						avs.put(new AttributeValue(attrName,
								(Collection) attrValue));
					} else if (attrValue instanceof java.util.Date) {
						avs.put(new AttributeValue(attrName,
								(java.util.Date) attrValue));
					} else {
						avs.put(new AttributeValue(attrName, attrValue));
					}
				}
			}

			String profileName = req.getParameter(OBJECT_PROFILE);
			String testMessage = "";

			if (!profileName.equalsIgnoreCase("HostedService")) {

				srv = new Service(profileName, avs);
				com.ibm.itim.apps.provisioning.ServiceManager srvMgr = new com.ibm.itim.apps.provisioning.ServiceManager(
						platform, subject);
				ServiceTestResult result = srvMgr
						.testCommunications(null, srv);

				// On failure the cause is cast to RemoteServicesException; its XML-formatted
				// message is localized for the request locale, escaped and logged as a warning.
				if (result.getStatus() == ServiceTestResult.SUCCESS) {
					testMessage = messages.getMessage(SUCCESS);
				} else {
					RemoteServicesException e = (RemoteServicesException)result.getCauseOfFailure();
					String xmlStr = e.getXMLFormattedMessage();
					String failureMsg = XMLExceptionUtil.localize(xmlStr,
							LocaleUtil.getLocale(req));
					testMessage = escapeMessage(failureMsg);
					log.logWarning(this,
							"[testAgentCommunication]  RemoteServicesException testing connection, message: "
									+ failureMsg, e);
				}

			}

			// The result is wrapped in center markup and kept in the session, where the included
			// JSP reads it.
			session.setAttribute("agent_test_message", "<center>" + testMessage
					+ "</center>");

		} catch (RemoteException ex) {
			// Exceptions also become the popup message rather than leading to an error page; a
			// RemoteException is not logged here.
			session.setAttribute("agent_test_message", "<center>"
					+ escapeMessage(ex.getMessage()) + "</center>");

		} catch (ApplicationException ex) {
			log.logFatal(this, ex.getMessage(), ex);
			session.setAttribute("agent_test_message", "<center>"
					+ escapeMessage(ex.getMessage(LocaleUtil.getLocale(req))) + "</center>");
		}

		// The JSP is included whatever the outcome of the test.
		dispatcher = getServletContext().getRequestDispatcher("/TestMessage.jsp");

		dispatcher.include(req, res);

	}
	
	/**
	 * Returns true if the new prerequisite DNs name the service itself, or a service whose stored
	 * prerequisites lead back to it, and sets the localized reason in the request attribute
	 * message. For example, editing A to require B, where B requires C, C requires A and A has no
	 * stored prerequisites yet, loads [C, A] from B and finds A. Any exception is logged and
	 * rethrown as ServletException.
	 */
	private boolean hasCircularDependency(HttpServletRequest req, Collection pre_req_dn_col, DistinguishedName serviceDN)
			throws ServletException, IOException {
		try {

			// An empty prerequisite list cannot form a cycle.
			if (pre_req_dn_col.isEmpty())return false;
		
			HttpSession session = req.getSession(false);
			UserAuthInfo userAuthInfo = getUserAuthInfo(req);			
			I18NMessage i18nMsgs = new I18NMessage(getLocale(req), "tmsMessages");
			
			boolean circularDependency = false;    
			
			Collection preReqTree = new ArrayList();
			
			//go through all of the selected prerequisites
			Iterator it = pre_req_dn_col.iterator(); 
			
			while ( it.hasNext() ) { 
				DistinguishedName preReqDN = null;
				String tmp = it.next().toString();
				// Blank entries are skipped rather than parsed as DNs.
				if (tmp.trim().equals("")){
					continue;
				}
				else {
					preReqDN = new DistinguishedName(tmp);
				}
				//check for a self dependency
				if ( serviceDN.equals(preReqDN)) {
					// A direct self-reference is reported with its own message and returns before
					// any later entries are examined.
					String circDependencyMsg = i18nMsgs.getMessage( SAME_SRV_AS_PREREQ );
					req.setAttribute("message", circDependencyMsg);
                    return true;
				}
				
				//Get all of the prerequisites of this prerequisite
				preReqTree.addAll(loadPrerequisites(session, preReqDN));
			}
			
			//if we have not found a self dependency and all prerequisites of all prerequisites are null, then there is no circular dependency
			if (preReqTree.isEmpty() || (preReqTree.size() == 0)){
				// If no prerequisites are reachable, no cycle through them is possible.
				return false;
			}

			it = preReqTree.iterator();
			while ( it.hasNext() ) { 
			  	  
				DistinguishedName preReqDN = (DistinguishedName) it.next();

				// Check if its own dependency
				if ( serviceDN.equals(preReqDN)) {
				  
					// Finding the service anywhere in the transitive list means a path leads back
					// to it, which is reported with the circular-dependency message.
					String circDependencyMsg = i18nMsgs.getMessage( CIRCULAR_DEPENDENCY_PREREQ );
				  	req.setAttribute("message", circDependencyMsg);
				  	return true;
				}
				
			}// end of it.hasNext
		  			      
			return false;

		}catch (Exception ex) 
		{
		  SystemLog.getInstance().logFatal( this, ex.getMessage(), ex );
		  throw new ServletException(ex.getMessage());
		}
	}

	/**
	 * Escapes special characters for display and passes null through unchanged, so a message-less
	 * exception yields null.
	 */
	private static String escapeMessage(String msg) {
		return (msg == null) ? null : TextUtility.escapeSpecialCharacters(msg);
	}

	/**
	 * Includes the given page with the error message appended to the query as serviceErrorMsg. The
	 * message is inserted as given, so callers escape it first. Any failure, including one from
	 * the included page, is logged and rethrown as ServletException.
	 */
	private void forwardPage(HttpServletRequest req, HttpServletResponse res,
			String page, String err_msg) throws ServletException {
		try {

			String forwardToPage = "/" + page
					+ "?"
					+ SERVICE_ERROR_MESSAGE + "=" + err_msg;

			RequestDispatcher dispatcher = getServletContext()
					.getRequestDispatcher(forwardToPage);

			dispatcher.include(req, res);

		} catch (Exception ex) {
			SystemLog.getInstance().logFatal(this, ex.getMessage(), ex);
			throw new ServletException(ex.getMessage());
		}
	}
	
	/**
	 * Unlike forwardPage, this forwards, handing the response to the timeout page. The
	 * ServletException thrown on failure carries no message, so the cause is found only in the
	 * log.
	 */
	private void forwardToTimeOutPage(HttpServletRequest req,
			HttpServletResponse res, String page) throws ServletException {
		try {
			RequestDispatcher dispatcher = getServletContext()
					.getRequestDispatcher("/" + page);
			dispatcher.forward(req, res);
		} catch (Exception e) {
			SystemLog.getInstance().logFatal(this, e.getMessage(), e);
			throw new ServletException();

		}
	}
	
	/**
	 * Prepares an account search for the service whose DN is stored in the session under
	 * service_session_dn, then forwards to /account_list, which takes its search settings from the
	 * session.
	 */
	private void forwardToAccountList(HttpServletRequest req,
			HttpServletResponse res)
			throws ServletException {
		HttpSession session = req.getSession(false);
		String serviceDN = (String) session.getAttribute(SERVICE_SESSION_DN);
		String accountProfile = getAccountObjectProfileName(session,
				serviceDN);

        // Build filter based on the service dn
		String filter = "(|(" + "erservice"
				+ "=" + serviceDN + ")" + "(" + "erhost"
				+ "=" + serviceDN + "))";

		String orgDN = NavigationHelper.getSelectedOrganization(req);
		// The filter built above matches accounts whose erservice or erhost equals the service DN;
		// for erglobalid=7,ou=services,o=example it is
		// (|(erservice=erglobalid=7,ou=services,o=example)(erhost=erglobalid=7,ou=services,o=example)),
		// searched over the whole subtree.
		SearchConstraints constraints = new SearchConstraints();
		constraints.setScope(SearchConstraints.SUBTREE_SCOPE);
		try {
			// The search settings go into the session rather than the request. forward needs an
			// uncommitted response, which holds here because nothing has been written yet.
			session.setAttribute("category", "Account");
			session.setAttribute("class", accountProfile);
			session.setAttribute("search_filter", filter);
			session.setAttribute("searchConstraints", constraints);

			RequestDispatcher dispatcher = req
					.getRequestDispatcher("/account_list");

			dispatcher.forward(req, res);

		} catch (Exception e) {
			SystemLog.getInstance().logFatal(this, e.getMessage(), e);
			throw new ServletException(e);
		}
	}
	
	/**
	 * Looks up the account profile name for a service DN through a newly created AccountManager
	 * session bean, acting with the signed token of the session subject. Any failure becomes a
	 * ServletException carrying only the message. The bean is removed afterwards, with removal
	 * errors ignored.
	 */
	private String getAccountObjectProfileName(HttpSession session,
			String serviceDN) throws ServletException {

		AccountManagerHome accountManagerHome;
		AccountManager accountManager = null;
		String customClass = null;

		try {
			accountManagerHome = (AccountManagerHome) EJBFactory.getHome(
					"enroleejb.AccountManagerHome",
					(accountManagerHomeClass == null) ? 
		              (accountManagerHomeClass = classForName("com.ibm.itim.apps.ejb.account.AccountManagerHome")) : accountManagerHomeClass);
			accountManager = accountManagerHome.create();
			Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor
					.getAuthenticationObject(subject);
			customClass = accountManager.getAccountProfileName(signedToken,
					new DistinguishedName(serviceDN));
		} catch (Exception ape) {
			throw new ServletException(ape.getMessage());
		}
      // Clean up EJBs
		finally{
			try{
				if(accountManager != null){
					accountManager.remove();
				}
			}catch(Throwable t) { }
		}

		return customClass;
	}
	
	/**
	 * Returns the DNs of all stored prerequisites of service_dn, depth first: the direct
	 * prerequisites come first, then each one's own prerequisites in turn. Shared prerequisites
	 * appear more than once; for B requiring C and D, each of which requires E, the result is [C,
	 * D, E, E].
	 */
	private Collection loadPrerequisites(HttpSession session, DistinguishedName service_dn)
			throws RemoteException, AppProcessingException,
			ApplicationException {

			Collection serviceMOpreReqList = null;

			Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor
				.getAuthenticationObject(subject);

		  Collection preReqList = new ArrayList(); 

		  PlatformContext platform = ITIMPlatformContext.getInstance();
		  ServiceMO serviceMO = new ServiceMO(platform, subject, service_dn);

		  // If the subject may not read the prerequisites, the error is logged and the service is
		  // treated as having none, so the cycle check continues with what it can read.
		  try{
		  	serviceMOpreReqList = serviceMO.getPrerequisites();
		  } catch (AuthorizationException ex){
			  SystemLog.getInstance().logFatal(this, ex.getMessage(), ex);
		  }

		  if (serviceMOpreReqList == null || serviceMOpreReqList.isEmpty())
			  return new ArrayList();
			  
			// Collect the DNs of the direct prerequisites
			for (Iterator preReqIterator = serviceMOpreReqList.iterator();preReqIterator.hasNext();) {
				// getPrerequisites yields ServiceMO objects; only their DNs are collected.
				ServiceMO ser = (ServiceMO) preReqIterator.next();
				preReqList.add(ser.getDistinguishedName());
			}

		  if((preReqList == null) || (preReqList.isEmpty())){
			return new ArrayList();
		  }
		  else{
			ArrayList retval = new ArrayList();
			retval.addAll(preReqList);
			Iterator it = preReqList.iterator();
			while(it.hasNext()){
				DistinguishedName preReqDN = (DistinguishedName)it.next();
				// Each direct prerequisite is expanded recursively, with one managed-object lookup
				// per visited service.
				retval.addAll(loadPrerequisites(session, preReqDN));
			}
			return retval;
		  }
	}
	
	/**
	 * Creates a Form session bean from the cached home class; the caller owns the bean and must
	 * remove it. Lookup and creation failures become ApplicationException with the
	 * session-bean-creation key.
	 */
	private Form getFormRemote() throws ApplicationException, RemoteException {
		try {
			FormHome home =
				(FormHome) EJBFactory.getHome(FORM_JNDI,
					(formHomeClass == null) ? 
			              (formHomeClass = classForName("com.ibm.itim.apps.ejb.formViewer.FormHome")) : formHomeClass);
			Form mgr = home.create();
			return mgr;
		} catch (CreateException ce) {
			throw new ApplicationException(
				"com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR",
				ce);
		} catch (NamingException ne) {
			throw new ApplicationException(
				"com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR",
				ne);
		}
	}
	
	/**
	 * Checks whether the prerequisite attribute of the modified service has changed
	 *
	 * @return boolean
	 */
	private boolean isPrerequisiteChange(Service srv){
		// The changes pending on the modified service are turned into a map keyed by attribute
		// name, so a single lookup of erprerequisite decides the answer.
		Map modAtrs = DataHelper.getChangeAttributes(srv.getChanges());

	 	//if the attributeValue has changed, then the attributevalue will no longer be null.
	 	AttributeValue av = (AttributeValue)modAtrs.get(SERVICE_ATTR_PREREQUISITE);
	 	if (av != null){
	  		return true;
	 	}
	 	return false;
    }
	
	/**
	 * Returns the signed token for the session's subject.
	 *
	 * @param subject
	 * @return the authentication object of the subject
	 */
	private AuthenticationObject getSignedToken(Subject subject)
		throws ApplicationException {
		return AuthenticationObjectExtractor.getAuthenticationObject(subject);
	}
	
    
	/**
	 * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError, so the
	 * static home-class fields can be filled inside an expression without a checked exception.
	 */
	static Class classForName(String className) {
	    try {
	      return Class.forName(className);
	    } catch (ClassNotFoundException e) {
	      throw new NoClassDefFoundError(e.getMessage());
	    }
	  }



}
