/*
 * Serves the request-for-input (RFI) form for one workflow assignment. service() checks for a live
 * session, builds a cancel URL and a destination URL from the request parameters, and stores the
 * destination. It then calls createRFIScreen() to get the form XML, which service() renders with
 * toHtml(). createRFIScreen() fetches the form through the RequestManager bean and, when the
 * session holds earlier input for the assignment, merges that input and reassembles the form
 * through the Form bean. It leaves permissions, field names, values and target data in the session
 * for later requests, and any ApplicationException sends the user back to the cancel URL.
 */
package com.ibm.itim.webclient.request;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.formViewer.Form;
import com.ibm.itim.apps.ejb.formViewer.FormHome;
import com.ibm.itim.apps.ejb.formdesigner.FormManager;
import com.ibm.itim.apps.ejb.formdesigner.FormManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.request.RequestManager;
import com.ibm.itim.apps.ejb.request.RequestManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.formviewer.FormServletBase;
import com.ibm.itim.webclient.util.FormData;
import com.ibm.itim.webclient.util.FormRequest;
import com.ibm.itim.workflow.model.Assignment;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RequestForInputServlet extends FormServletBase {

	private static final String CLASS_NAME = RequestForInputServlet.class.getName();
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(RequestForInputServlet.class);
	private static final SystemLog messageLogger = SystemLog.getInstance();
	private static final String OPERATION_REVIEW_RFI = "REVIEW_RFI";	
	
	/**
	 * Entry point for every request. The order is session check, URL building, then rendering, so
	 * both URLs are already set when createRFIScreen runs and its ApplicationException is caught
	 * below.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
					
		// Set content type for response
		setUTF8ContentType(res);
		// getSession(false) does not create a session, so null here means the user has no live
		// session; they are forwarded to logon with the timeout message instead.
		HttpSession session = req.getSession(false);		
		Locale locale = getLocale(req);
		if (session == null)
		{
		    I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
			String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
			req.setAttribute("message", message);
			getServletContext().getRequestDispatcher("/logon")
			   .forward(req, res);
			return;			
		}
		

		
		String destination_url = "";
		String cancel_url = "";
		try 
		{		
			String fromRequestList = req.getParameter("fromRequestList");
			if(fromRequestList != null)
			{
				String assignmentId = req.getParameter("assignmentId");
				StringBuffer urlBuffer = new StringBuffer("request");
				urlBuffer.append("?");
				urlBuffer.append("Tab");
				urlBuffer.append("=");
				urlBuffer.append("ToDo");
				cancel_url = urlBuffer.toString();
				
				urlBuffer = new StringBuffer("rfi_control");
				urlBuffer.append("?");
				urlBuffer.append("assignmentId");
				urlBuffer.append("=");
				urlBuffer.append(encodeParam(assignmentId));
				urlBuffer.append("&");

				urlBuffer.append("fromRequestList");
				urlBuffer.append("=");
				urlBuffer.append(encodeParam(fromRequestList));
				
				destination_url = urlBuffer.toString();			
			}
			else
			{
			// Otherwise cancel goes back to the RFI list page the user left, keeping designId and
			// oldPage. For example, designId=7 and oldPage=2 give cancel
			// "rfi_list?designId=7&amp;oldPage=2" and destination
			// "rfi_control?designId=7&assignmentId=…&oldPage=2".
			String designId = req.getParameter("designId");
			String assignmentId = req.getParameter("assignmentId");
			String oldPage = req.getParameter("oldPage");

			StringBuffer urlBuffer = new StringBuffer("rfi_list");		
			urlBuffer.append("?");
			urlBuffer.append("designId");
			urlBuffer.append("=");
			urlBuffer.append(encodeParam(designId));
			urlBuffer.append("&amp;");
			urlBuffer.append("oldPage");
			urlBuffer.append("=");
			urlBuffer.append(encodeParam(oldPage));
			cancel_url = urlBuffer.toString();			
			
			urlBuffer = new StringBuffer("rfi_control");
			urlBuffer.append("?");
			urlBuffer.append("designId");
			urlBuffer.append("=");
			urlBuffer.append(encodeParam(designId));
			urlBuffer.append("&");
			urlBuffer.append("assignmentId");
			urlBuffer.append("=");
			urlBuffer.append(encodeParam(assignmentId));
			urlBuffer.append("&");
			urlBuffer.append("oldPage");
			urlBuffer.append("=");
			urlBuffer.append(encodeParam(oldPage));
			
			destination_url = urlBuffer.toString();	
			}			
		
			// The destination is put in request scope for this render and in the session so later
			// requests can still read it.
			req.setAttribute("destination", destination_url);
			session.setAttribute("destination", destination_url);
			// The params map is filled further by createRFIScreen (path, cue, rfiActionText,
			// target values) and is then handed to toHtml with the XML.
			Map params = FormRequest.getRequestParams(req);
			params.put("UISubContext", "workflow");
			params.put("helpLink", getHelp(req));
			setAbortURL(req, cancel_url);
			String content = createRFIScreen(req, params);				
			toHtml(content, params, req, res);			
			
		}
		catch (ApplicationException e)
		{
			// The failure is traced and logged with its message id, and the same id and tokens are
			// localized into the message shown to the user.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e);
			messageLogger.logError(CLASS_NAME, "service", e.getMessageId(), e.getTokens());
			I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
			String message = i18NMessage.getMessage(e.getMessageId(), e.getTokens());
			req.setAttribute("message", message);
			
			// Removes the session keys createRFIScreen sets for the form, so values from the
			// failed assignment do not reach the page loaded next.
			session.removeAttribute("subFormWFValues");
        	session.removeAttribute("target_dn");
        	session.removeAttribute("container_dn");
        	session.removeAttribute("search_base");
			// The cancel URL is relative, so a leading slash is added before dispatching. It is
			// unescaped first so "&amp;" becomes a real parameter separator.
			getServletContext().getRequestDispatcher("/" + TextUtility.unEscapeSpecialCharacters(cancel_url))
			   .forward(req, res);

		}						
	}

	/**
	 * URL-encodes one query value as UTF-8. String.valueOf turns a null parameter into the text
	 * "null" before encoding, and for example "a b&c" becomes "a+b%26c".
	 */
	private static String encodeParam(String value) throws UnsupportedEncodingException
	{
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	/**
	 * Create the RFI screen based on the assignmentId parameter
	 */
	private String createRFIScreen(HttpServletRequest req, Map params)
			throws ApplicationException, ServletException, IOException
	{
		// Builds the RFI page. It gets the cue text, loads the form and its data from the
		// RequestManager bean, overlays stored input when present, and stores the results in the
		// session for the submit step.
		HttpSession session = req.getSession(false);
		String xml = "";
		Locale locale = getLocale(req);			
		I18NMessage customLabels = new I18NMessage(locale,	"CustomLabels");
		I18NMessage labels = new I18NMessage(locale, "Labels");
		String assignmentId = req.getParameter("assignmentId");
		// assignmentId must be a decimal number; a non-numeric value throws NumberFormatException
		// before any bean call.
		Map actionTextMap = new RequestUtil().getActionText(req,new Long(assignmentId).longValue());
		String cueText = (String) actionTextMap.get("cueText");
		// A cue beginning with "$" is a key into the CustomLabels bundle. For example
		// "$approveCue" looks up "approveCue"; any other cue is shown as is.
		if (cueText != null && cueText.startsWith("$"))
		{
			cueText = customLabels.getMessage(cueText.trim().substring(1));
		}					
		
		// breadcrumb path
		Map pathParams = new HashMap();
		pathParams.put("path", labels.getMessage("myEnrole"));
		pathParams.put("finalPath", labels.getMessage("toDoList"));
		pathParams.put("cue", cueText);
		params.put("path", labels.getMessage("myEnrole"));
		params.put("finalPath", labels.getMessage("toDoList"));
		params.put("cue", cueText);

		RequestUtil requestUtil = new RequestUtil();
		Assignment assignment = requestUtil.getAssignment(req, 	assignmentId);

		String description = assignment.getDescription();
		// A blank or missing description adds no rfiActionText. Otherwise the text is parsed for
		// the current locale first.
		if (description != null && description.trim().length() > 0)
		{
			description = requestUtil.parseXTTLWithLocale(description, locale);
			params.put("rfiActionText", description);
		}
		
		if (cueText != null)		        	
			session.setAttribute("cue", cueText);
			
		// A work owner DN in the session (acting for another user) takes precedence; without one,
		// the signed-in user's DN is used.
		String workOwnerDN = (String) session.getAttribute("workOwnerDN");			 			        
		DistinguishedName userDN = new DistinguishedName(getUserDN(req));
		if (workOwnerDN == null) 
		{
			workOwnerDN = userDN.toString();		     
		}		
		// clear subform values from session
		FormData.clearSubFormValuesFromSession(req);
		RequestManager requestManager = null;
		FormManager formManager = null;
		Form form = null;
		try
		{
			RequestManagerHome requestManagerHome = (RequestManagerHome) EJBFactory
			.getHome("enroleejb.RequestManagerHome", RequestManagerHome.class);
			requestManager = requestManagerHome.create();

			// The token from the session's Subject authorizes every bean call below.
			Subject subject = (Subject) session.getAttribute("subject");		
			AuthenticationObject signedToken =  AuthenticationObjectExtractor.getAuthenticationObject(subject);
			Map result = requestManager.getRFIForm(
					signedToken, workOwnerDN, new Long(assignmentId), pathParams, getLocale(req));
			// A null result makes the page content empty and leaves the session untouched.
			if (result == null)
			{
				return "";
			}
			xml = (String)result.get("rfi_form");
			Map permissions = (Map)result.get("rfiPermissions");
			Collection rfiFieldNames = (Collection)result.get("rfiFieldNames");
			Map attrValuesMap = (Map)result.get("attributeValuesMap");
			
			// merge previously stored RFI data and reassemble the form
			Map storedMap = (Map)session.getAttribute("storedMap");
			// storedMap holds earlier input keyed by the assignment id string. Its values
			// overwrite those from the bean (putAll), and the form is rebuilt from the merged
			// values with the same permissions and object profile; without stored data the XML
			// from getRFIForm is used unchanged.
			if(storedMap != null)
			{
				Map storedRFIData = (Map)storedMap.get(assignmentId);
				if(storedRFIData != null)
				{
					attrValuesMap.putAll(storedRFIData);
					//start form
					FormHome formHome = (FormHome) EJBFactory.getHome("enroleejb.FormHome", FormHome.class);
					form = formHome.create();
					xml = form.assembleForm(signedToken, attrValuesMap, permissions, params, 
							(String)result.get("object_profile"), locale);					
				}				
			}			
			// set such permission map in session
			session.setAttribute("rfiPermissions", permissions);
			session.setAttribute("permissions", permissions);
			// set such fields collection. may need for validation
			session.setAttribute("rfiFieldNames", rfiFieldNames);
			// Set attributeValue map
			session.setAttribute("attributeValuesMap", attrValuesMap);
			session.setAttribute("subFormWFValues", attrValuesMap);
			
			String operationType = (String) result.get("operation");
			req.setAttribute("operation", operationType);
			session.setAttribute("operation", operationType);													
			String target_dn = (String)result.get("target_dn");	
			// The target and container DNs are stored and passed to rendering only when the bean
			// returns them.
			if (target_dn != null)
			{
				session.setAttribute("target_dn", target_dn);
				params.put("target_dn", target_dn);
			}			
			String container_dn = (String)result.get("container_dn");	
			if (container_dn != null)
			{
				session.setAttribute("container_dn", container_dn);
				params.put("container_dn", container_dn);
			}
			DistinguishedName dn = (DistinguishedName)result.get("erservice");
			// Unlike the DNs above, the search base is removed when the result has no service DN,
			// so a value from an earlier form is not reused.
			if (dn != null) 
			{
				session.setAttribute("search_base", dn.toString());
				params.put("search_base", dn.toString());
            }
            else 
            {
                session.removeAttribute("search_base");
            }			
            String objectProfile = (String) result.get("object_profile");
            FormManagerHome formManagerHome = (FormManagerHome) EJBFactory
			.getHome("enroleejb.FormManagerHome", FormManagerHome.class);
			formManager = formManagerHome.create();
	
			// The template for the object profile replaces any earlier one in the session, and a
			// null template removes the key.
			String formTemplate = formManager.getFormTemplate(signedToken,
					objectProfile, locale);
			if (formTemplate == null)
			{
				session.removeAttribute("formTemplate");
			}
			else		           
	            session.setAttribute("formTemplate",formTemplate);	               
			
		} catch (NamingException e)
		{
			// Naming, create and remote failures become ApplicationException with message ids
			// taken from StandardExceptionParameters. The two application exceptions below keep
			// their own ids, and service() handles all of them.
			StandardExceptionParameters sep = new StandardExceptionParameters(
					e);
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"createRFIScreen", e);
			throw new ApplicationException(sep.getMessageId(), sep.getTokens(),
					e);

		} catch (CreateException e)
		{
			StandardExceptionParameters sep = new StandardExceptionParameters(
					e);
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"createRFIScreen", e);
			throw new ApplicationException(sep.getMessageId(), sep.getTokens(),
					e);
		} catch (RemoteException e)
		{
			StandardExceptionParameters sep = new StandardExceptionParameters(
					e);
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"createRFIScreen", e);
			throw new ApplicationException(sep.getMessageId(), sep.getTokens(),
					e);
		} catch (AppProcessingException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"createRFIScreen", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);

		} catch (EnroleAuthorizationException e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"createRFIScreen", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens(), e);

		}finally{
			// Each bean created above is released here whether the method returns or throws. A
			// RemoveException is only traced, so it never replaces the result or the exception in
			// flight.
			try {
				if(requestManager!=null){
					requestManager.remove();
				}
				if(formManager!=null){
					formManager.remove();
				}
				if(form!=null)
					form.remove();
			} catch (RemoveException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
					"createRFIScreen", e);
			}
			
			
		}
		// This is the XML from getRFIForm, or the reassembled form when stored input was merged.
		return xml;
	}

}
