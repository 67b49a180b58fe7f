/*
 * Builds the XML page descriptions for the Add Service and Delete Service screens and hands them
 * to toHtml for rendering. service() reads the "operation" parameter and works out the navigation
 * path. For "add" it lists the service profiles that getServiceProfiles fetches from a
 * ServiceManager bean, leaving out the enrole profile. For "delete" it drops each selected DN that
 * isServiceAllowed rejects and passes the rest through the request attributes "selected_dn" and
 * "messageId" to createDeleteServiceScreen, which loads each service through getService. The
 * errorMessages field is set in service() and read by the lookup helpers, so those helpers rely on
 * service() having run first for the request.
 */
package com.ibm.itim.webclient.service;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.service.ServiceManager;
import com.ibm.itim.apps.ejb.service.ServiceManagerHome;
import com.ibm.itim.apps.provisioning.ServiceMO;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.ScreenSequence;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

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
 *
 * This servlet produces the Add and Delete Service screens.
 *
 */
public class ServiceDisplayServlet extends BaseServlet {

	/**
	 * Most keys below are looked up in the Labels or Messages bundles for the request locale; the
	 * *_URL constants are javascript links placed on buttons.
	 */
	private static final String ABORT_ALT      = "abortAlt";

	private static final String ADD_SERVICE_CUE      = "addServiceCue";
	private static final String ADD_SERVICE_KEY      = "addServiceKey";

	private static final String BUTTON_CONTINUE      = "buttoncontinue";
	private static final String BUTTON_CANCEL        = "buttoncancel";
	/**
	 * Cancel aborts the form and returns to the service list page.
	 */
	private static final String CANCEL_BUTTON_URL    = "javascript:abort(document.forms['body'],'service_list')";
	/**
	 * Continue submits the form to formviewer with testAgent=true and the operation "add",
	 * carrying the chosen object_profile.
	 */
	private static final String CONTINUE_BUTTON_URL  =
			"javascript:submitInProvisioning(document.forms['body'],'formviewer?testAgent=true','add')";
	private static final String DATA_COLS            = "dataCols";
	/**
	 * Delete submits the form to service_control with the operation "delete", carrying the hidden
	 * serviceDNs inputs.
	 */
	private static final String DELETE_BUTTON_URL    =
			"javascript:submitInProvisioning(document.forms['body'],'service_control','delete')";
	private static final String DELETE_BUTTON_ALT    = "continueDeleteAlt";
	private static final String DELETE_BUTTON_IMAGE  = "buttondelete";
	private static final String DELETE_SERVICE_KEY   = "deleteServiceKey";
	private static final String DELETE_SERVICE_CUE   = "deleteServiceCue";
	/**
	 * Each listed service gets a hidden input with this name, so service_control receives every
	 * deletable DN under one repeated parameter.
	 */
	private static final String DELETE_SERVICE_DN    = "serviceDNs";
	/**
	 * Used both as the page name and as the form name, which the button javascript addresses as
	 * document.forms['body'].
	 */
	private static final String FORM_NAME            = "Service_Form";
	/**
	 * Name of the select whose option values are raw profile names; the visible option text is the
	 * localized name.
	 */
	private static final String OBJECT_PROFILE       = "object_profile";
	private static final String SERVICE_JNDI         = "enroleejb.ServiceManagerHome";
	private static final String SERVICE_KEY     = "serviceManagement";

	private static final String SERVICE_LIST_CUE_KEY = "serviceListCue";

	// Headers
	private static final String HEAD_NAME       = "serviceName";
	private static final String HEAD_TYPE       = "serviceType";

	// Submit button
	private static final String SUBMIT_BUTTON   = "submitButton";
	private static final String SUBMIT_ALT      = "submitServiceAlt";


	// Default value for a service without a name
	private static final String UNNAMED_SERVICE     = "unnamedEntity";

	private static final String SESSION_TIME_OUT    = "main.jsp.sessionTimeout";

	/**
	 * This message is stored on the request when an enrole service is skipped, and is also the
	 * exception text when nothing deletable remains.
	 */
	private static final String NO_ENROLE_DELETE    = "noEnroleDelete";

	// error message id for ACCESS_DENIED
	private static final String ACCESS_DENIED = "com.ibm.itim.webclient.service.ACCESS_DENIED";

	// logging
	private static final SystemLog messageLogger = SystemLog.getInstance();

	/**
	 * Rebuilt on every call to service() for the request locale; getServiceProfiles and getService
	 * use it to turn message ids into text for their ServletExceptions.
	 */
	private I18NMessage errorMessages;

	/**
	 * Cached lazily by getServiceMgr so the home interface class is loaded by name only once.
	 */
	static Class serviceManagerHomeClass;

	/**
	 * Dispatches on the "operation" parameter; any other value, or none, renders an empty XML
	 * string with an empty map.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		// Set first so that the content type is in place before any forward or output.
		setUTF8ContentType(res);
		try {

			// check for session
			HttpSession session = req.getSession( false );

			// Ensure that the session exists
			if ( session == null ) {

				// A missing session raises NullPointerException, which the ServletException
				// handler below does not catch, so it propagates to the container.
				throw new NullPointerException();

			}

			// and for language
			getLanguage( req );
			// Resolved after getLanguage so that every bundle in this request uses the same
			// locale.
			Locale locale = getLocale( req );
			errorMessages = new I18NMessage( locale, "Messages" );
			I18NMessage labels = new I18NMessage( locale, "Labels" );
			new I18NMessage( locale, "tmsMessages" );

			// calculate UI context
			String uiContext = UIContext.getUIContext( req );

			// The abort URL depends on the UI context: "search" returns to search, and every other
			// context returns to service_list.
			if ( uiContext.equalsIgnoreCase( "search" ) ) {

				setAbortURL( req, "search" );

			} else {

				setAbortURL( req, "service_list" );

			}

			// check stack
			new ScreenSequence ( req, "service_display", "formviewer" );

			//get operation
			String operation = req.getParameter( "operation" );
			// These stay empty unless an add or delete branch assigns them.
			String xmlString = "";
			String finalPathText = "";

			Map reqMap = new HashMap();
			String org_dn = null;
			// The container DN prefers the selected business unit and falls back to the selected
			// organization when the unit is null or blank.
			String orgType = NavigationHelper.getContainerType( req );

			org_dn = NavigationHelper.getSelectedBusinessUnit( req );

			if ( org_dn == null || org_dn.trim().equals( "" ) ) {

				org_dn = NavigationHelper.getSelectedOrganization( req );

			}

			String action = "service_control";

			// The path name comes from the request parameter, with the session's "name" attribute
			// as a fallback when the parameter is null or empty.
			String name = req.getParameter( "name" );

			if ( name == null || name.equalsIgnoreCase( "" ) ) {

				name = (String) session.getAttribute( "name" );

			}

			String serviceType = labels.getMessage( ServiceDisplayServlet.SERVICE_KEY );

			String pathText = "";

			// Only the provisioning context composes the path from the base, the name and the
			// localized service label; other contexts use the path base unchanged.
			if ( uiContext.equalsIgnoreCase( "provisioning" ) ) {

				pathText = Path.getPath( labels, UIContext.getPathBase( req ), name, serviceType );

			} else {

				pathText = UIContext.getPathBase( req );

			}

			// reqMap carries the container, target type, destination and path context to toHtml
			// along with the XML.
			if ( operation != null && operation.equals( "add" ) ) {

				reqMap.put( "container_dn", org_dn );
				reqMap.put( "container_type", orgType );
				reqMap.put( "target_type", "Service" );
				reqMap.put( "destination", action );
				reqMap.put( "operation", "add" );
				reqMap.put( "org_dn", org_dn );

				// The map gets the unescaped path, while the XML screen receives pathText as it
				// is.
				reqMap.put( "path", TextUtility.unEscapeSpecialCharacters( pathText ) );

				String finalTextAdd = labels.getMessage( ServiceDisplayServlet.ADD_SERVICE_KEY );

				finalPathText = finalTextAdd;
				reqMap.put( "finalPath", finalPathText );
				xmlString = createAddServiceScreen( req, session, org_dn, pathText, finalPathText );

			} else if ( operation != null && operation.equals( "delete" ) ) {

				RequestDispatcher actionDispatcher = null;

				boolean isAllowed = false;

				// Gathers every DN selected for "delete"; each one is authorized separately for
				// the "remove" operation.
				Object[] dns = MultiSelectUtility.getTotalSelection( req, "delete" );

				Collection serviceDNs = new Vector( dns.length );

				// Denied DNs are dropped without a message here; for example, 3 selected with 1
				// denied leaves serviceDNs at size 2.
				for ( int i = 0; i < dns.length; i++ ) {

					String dn = (String) dns[i];

					// check authorization
					isAllowed = isServiceAllowed( req, dn, "remove" );

					if ( isAllowed ) {
						serviceDNs.add( dn );
					}
				}

				// if the operation is not allowed on any of the services selected for deletion
				// forward back to the service list with an error message
				if ( serviceDNs.isEmpty() ) {

					String key = "serviceErrorMsg";
					String mesgId = "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED";
					String message = I18NMessage.getMessage(getLocale(req), "tmsMessages", mesgId, null);

					actionDispatcher = getServletContext().getRequestDispatcher("/service_list?" + key + "=" + message);
					actionDispatcher.forward(req, res);
					return;
				}
				// if operation is allowed on some but not all selected services
				// pass the filtered service DNs to the delete screen.
				// This allows the delete operation to proceed after an error message is displayed
				if (serviceDNs.size() < dns.length ) {
					String key = ACCESS_DENIED;
					req.setAttribute("messageId", key);
				}

				// This attribute is the hand-off to createDeleteServiceScreen, which casts it back
				// to Object[].
				req.setAttribute("selected_dn", serviceDNs.toArray());
				// The delete screen is rendered without the request map.
				reqMap = null;
				xmlString = createDeleteServiceScreen( req, session, pathText );


			}

			toHtml( xmlString, reqMap, req, res );

		} catch ( ServletException e ) {

			// ServletExceptions from either screen are logged and forwarded to service_list with
			// their message; this includes the case where every selected service uses the enrole
			// profile. IOExceptions propagate.
			SystemLog.getInstance().logError( this, e.getMessage(), e );

			// Forward request on exception
			forwardPage( req, res, "service_list", e.getMessage() );
		}

	}

	/**
	 * Forms the add service screen.
	 */
	private String createAddServiceScreen( HttpServletRequest req, HttpSession session, String org_dn, String pathText, String finalPathText ) throws ServletException, IOException {

		/* create a new multi-language message object
		 */
		I18NMessage xml_messages = new I18NMessage( getLocale( req ), "Messages" );

		// Labels supplies alt texts and headers; CustomLabels maps each profile name to the text
		// shown in the select.
		I18NMessage xml_labels = new I18NMessage( getLocale( req ), "Labels" );

		I18NMessage customMessages = new I18NMessage (getLocale(req), "CustomLabels");

		// Tags are opened as page, head, pathInfo, body and form and must be closed in reverse
		// order, or the XML given to toHtml is malformed.
		StringBuffer xmlBuffer = new StringBuffer( "" );

		Tag page = new Tag( "page" );

		page.addAttribute( "name", ServiceDisplayServlet.FORM_NAME );

		xmlBuffer.append( page.open() );

		Tag head = new Tag ("head");
		xmlBuffer.append ( head.open() );

		Tag pathInfo = new Tag ("pathInfo");
		// The text direction of the Labels bundle is placed on pathInfo so the path reads
		// correctly in right-to-left locales.
		pathInfo.addAttribute ("dir", (I18NMessage.getLanguageDirection(xml_labels)) );
		xmlBuffer.append ( pathInfo.open() );

		Tag tag = new Tag ("path", pathText);
		xmlBuffer.append( tag.toString() );

		tag = new Tag ("finalPath", finalPathText);
		xmlBuffer.append( tag.toString() );

		//close pathinfo
		xmlBuffer.append (pathInfo.close());

		//close head
		xmlBuffer.append (head.close());

		// body
		Tag body = new Tag( "body" );
		xmlBuffer.append( body.open() );

		// Cue
		tag = new Tag( "cue", xml_messages.getMessage( ServiceDisplayServlet.ADD_SERVICE_CUE ) );
		xmlBuffer.append( tag.toString() );

		xmlBuffer.append( HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "PROVISIONING_SERVICES_ADD_selectServiceType") );

		// Add form
		Tag form = new Tag( "form" );
		form.addAttribute( "name", ServiceDisplayServlet.FORM_NAME );
		form.addAttribute( "action", "formviewer" );
		// The form's own submit is turned off because Continue and Cancel drive submission through
		// javascript.
		form.addAttribute( "submitButton", "false" );
		form.addAttribute( "no_reset", "true" );
		xmlBuffer.append( form.open() );

		// Generate buttons
		String submit_alt = xml_labels.getMessage( ServiceDisplayServlet.SUBMIT_ALT );
		Button button = new Button( ServiceDisplayServlet.CONTINUE_BUTTON_URL, submit_alt, ServiceDisplayServlet.BUTTON_CONTINUE );
		xmlBuffer.append( button.toString() );

		String abort_alt = xml_labels.getMessage( ServiceDisplayServlet.ABORT_ALT );
		button = new Button( ServiceDisplayServlet.CANCEL_BUTTON_URL, abort_alt, ServiceDisplayServlet.BUTTON_CANCEL );
		xmlBuffer.append( button.toString() );

		// Start object profile selection
		Tag formElement = new Tag( "formElement" );
		String str = xml_labels.getMessage( ServiceDisplayServlet.HEAD_TYPE );
		formElement.addAttribute( "label", str );
		xmlBuffer.append( formElement.open() );

		Tag select = new Tag( "select" );
		select.addAttribute( "name", ServiceDisplayServlet.OBJECT_PROFILE );
		xmlBuffer.append( select.open() );

		// A lookup failure throws ServletException out of this method, so no partial screen is
		// produced.
		Collection profileNames = getServiceProfiles( req );

		Iterator it = profileNames.iterator();

		while ( it.hasNext() ) {

			ServiceProfile srvProfile = (ServiceProfile) it.next();
			String name = srvProfile.getName();
			// The display name is looked up before filtering, so the enrole profile is also looked
			// up even though it is discarded.
			String customName = customMessages.getMessage(name);
			// Discard the enrole service profile
			if ( !name.equals( Service.SERVICE_ENROLE_PROFILE_NAME ) ) {

				// The option shows the custom display name but submits the raw profile name as its
				// value.
				tag = new Tag( "option", customName);
				tag.addAttribute( "value", name );
				xmlBuffer.append( tag.toString() );
			}
		}

		xmlBuffer.append( select.close() );

		xmlBuffer.append( formElement.close() );

		xmlBuffer.append( form.close() );
		xmlBuffer.append( body.close() );
		xmlBuffer.append( page.close() );

		return xmlBuffer.toString();
	}

	/**
	 * Forms the delete service screen.
	 *
	 * @param req the HTTP servlet request
	 * @param session the user's session
	 * @param pathText the navigation path shown on the screen
	 *
	 * @return String containing the screen for the Delete Service HTTP Request
	 *
	 * @exception ServletException if none of the selected services can be deleted or a lookup failed
	 */
	private String createDeleteServiceScreen( HttpServletRequest req, HttpSession session, String pathText ) throws ServletException, IOException {

		// Reads the DNs that service() stored in "selected_dn" and the optional "messageId", and
		// renders one row per service that does not use the enrole profile.
		getLanguage(req);

		Locale locale = getLocale( req );

		/* create a new multi-language message object
		 */
		I18NMessage xmlMessages = new I18NMessage( locale, "Messages" );

		I18NMessage xmlLabels = new I18NMessage( getLocale( req ), "Labels" );

		StringBuffer xmlBuffer = new StringBuffer( "" );

		Tag page = new Tag( "page" );

		page.addAttribute( "name", ServiceDisplayServlet.FORM_NAME );

		xmlBuffer.append( page.open() );

		Tag head = new Tag ("head");
		xmlBuffer.append ( head.open() );

		String name = req.getParameter( "name" );

		if ( name == null || name.equalsIgnoreCase( "" ) ) {

			name = (String) session.getAttribute( "name" );

		}

		xmlLabels.getMessage( ServiceDisplayServlet.SERVICE_KEY );

		Tag pathInfo = new Tag ("pathInfo");
		pathInfo.addAttribute ("dir", (I18NMessage.getLanguageDirection(xmlLabels)) );
		xmlBuffer.append ( pathInfo.open() );

		Tag tag = new Tag ("path", pathText);
		xmlBuffer.append( tag.toString() );

		// The final path element is the localized Delete Service label.
		String finalPathText = xmlLabels.getMessage( ServiceDisplayServlet.DELETE_SERVICE_KEY );
		tag = new Tag ("finalPath", finalPathText);
		xmlBuffer.append( tag.toString() );

		//close pathinfo
		xmlBuffer.append (pathInfo.close());

		//close head
		xmlBuffer.append (head.close());

		// body
		Tag body = new Tag( "body" );
		xmlBuffer.append( body.open() );

		// Cue
		String str = xmlMessages.getMessage( ServiceDisplayServlet.DELETE_SERVICE_CUE );

		tag = new Tag( "cue", str );
		xmlBuffer.append( tag.toString() );

		xmlBuffer.append( HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "PROVISIONING_SERVICES_DELETE") );

		// List
		Tag list = new Tag( "list" );
		// The columns value for dataCols refers to the two colHeader elements that follow.
		list.addAttribute( ServiceDisplayServlet.DATA_COLS, "columns" );
		xmlBuffer.append( list.open() );

		// Header
		Tag listHeader = new Tag( "listHeader" );
		xmlBuffer.append( listHeader.open() );

		// Generate buttons
		str = xmlLabels.getMessage( ServiceDisplayServlet.DELETE_BUTTON_ALT );

		// The delete button sits in the list header, so it is emitted once above all rows.
		Button button = new Button( ServiceDisplayServlet.DELETE_BUTTON_URL, str, ServiceDisplayServlet.DELETE_BUTTON_IMAGE );
		xmlBuffer.append( button.toString() );

		// Headers
		tag = new Tag( "colHeader" );
		xmlBuffer.append( tag.open() );
		String entHead = xmlLabels.getMessage( ServiceDisplayServlet.HEAD_NAME );
		xmlBuffer.append( entHead + tag.close() );

		tag = new Tag( "colHeader" );
		xmlBuffer.append( tag.open() );
		entHead = xmlLabels.getMessage( ServiceDisplayServlet.HEAD_TYPE );
		xmlBuffer.append( entHead + tag.close() );

		xmlBuffer.append( listHeader.close() );

		// Body
		Tag listBody = new Tag( "listBody" );
		xmlBuffer.append( listBody.open() );

		// display messages
		String messageId = (String) req.getAttribute( "messageId" );
		if ( messageId !=null && !messageId.equals( "" ) ) {
			// add message to xml buffer
			String message = I18NMessage.getMessage(locale, "tmsMessages", messageId, null);
			tag = new Tag( "message", message );
			xmlBuffer.append( tag.toString() );
			req.setAttribute( "messageId", "" );
		}

		Service entInfo;

		// This attribute must already be set; service() always sets it before calling this method.
		Object[] dns = (Object[]) req.getAttribute( "selected_dn" );

		String serviceName;
		String profile;

		boolean hasValidAccount = false;
		// Create list of selected services
		for ( int i = 0; i < dns.length; i++ ) {

			String dn = (String) dns[i];

			// Retrieve service information for the display
			entInfo = getService( req, dn );

			serviceName = entInfo.getName();

			// Both an empty name and a name that merely echoes the DN are shown as the localized
			// unnamed label.
			if ( serviceName == null || serviceName.equalsIgnoreCase( "" ) ) {

				serviceName = xmlMessages.getMessage( ServiceDisplayServlet.UNNAMED_SERVICE );

			}

			if ( dn.equals( serviceName ) ) {

				serviceName = xmlMessages.getMessage( ServiceDisplayServlet.UNNAMED_SERVICE );

			}

			// The name is escaped before it goes into a data element.
			serviceName = TextUtility.escapeSpecialCharacters( serviceName );

			profile = entInfo.getProfileName();

			//Do not delete enrole service
			if ( !profile.equals( Service.SERVICE_ENROLE_PROFILE_NAME ) ) {

				hasValidAccount = true;

				// The hidden DN input is written just before its row, one per listed service.
				tag = new Tag( "input" );
				tag.addAttribute( "type", "hidden" );
				tag.addAttribute( "name", ServiceDisplayServlet.DELETE_SERVICE_DN );
				tag.addAttribute( "value", (String) dns[i] );
				xmlBuffer.append( tag.toString() );

				Tag row = new Tag( "row" );
				xmlBuffer.append( row.open() );

				tag = new Tag( "data", serviceName );
				xmlBuffer.append( tag.toString() );

				tag = new Tag( "data", profile );
				xmlBuffer.append( tag.toString() );

				xmlBuffer.append( row.close() );

			} else {

				req.setAttribute( "message", xmlMessages.getMessage( ServiceDisplayServlet.NO_ENROLE_DELETE ) );

			}
		}//end for

		// For example, if both selected DNs use the enrole profile, no rows exist and this
		// exception reaches service(), which forwards to service_list.
		if ( !hasValidAccount ) {

			throw new ServletException( xmlMessages.getMessage( ServiceDisplayServlet.NO_ENROLE_DELETE ) );

		}

		xmlBuffer.append( listBody.close() );
		xmlBuffer.append( list.close() );
		xmlBuffer.append( body.close() );
		xmlBuffer.append( page.close() );

		return xmlBuffer.toString();
	}

	/**
	 * Retrieves the service profiles available to the signed-in user.
	 *
	 * @param req the HTTP servlet request
	 *
	 * @exception throws ServletException if there was an application error
	 */
	private Collection getServiceProfiles( HttpServletRequest req ) throws ServletException, IOException {

		// Creates a ServiceManager bean, takes the AuthenticationObject from the session's
		// "subject", and returns the profiles visible to it; the bean is removed in every case.
		final String thisMethod  = "getServiceProfiles";
		ServiceManager serviceMgr = null;

		try {

			serviceMgr = getServiceMgr();
			UserAuthInfo userAuthInfo = getUserAuthInfo(req) ;

			new DistinguishedName(userAuthInfo.getTenantDN());
			HttpSession session = req.getSession( false );
			// A session carrying a "subject" attribute is expected here; a null session makes this
			// throw, which the generic handler below converts.
			Subject subject = (Subject) session.getAttribute( "subject" );
			AuthenticationObject authObj = AuthenticationObjectExtractor.getAuthenticationObject(subject);

			return serviceMgr.getServiceProfiles( authObj );

		} catch ( ApplicationException e ) {
			// Application errors are logged with their id and tokens, then rethrown as a
			// ServletException with the localized text.
			messageLogger.logError( this, thisMethod, e.getMessageId(), e.getTokens() );
			String errorMessage = errorMessages.getMessage(e.getMessageId());
			throw new ServletException( errorMessage );
		} catch ( Exception e ) {
			// Any other failure is mapped to a standard message id through
			// StandardExceptionParameters before it is localized.
			StandardExceptionParameters stdExcp = new StandardExceptionParameters( e );
			messageLogger.logError( this, thisMethod, stdExcp.getMessageId(),
					stdExcp.getTokens() );
			String errorMessage = errorMessages.getMessage(stdExcp.getMessageId());
			throw new ServletException( errorMessage );
		} finally {
			// Failures while removing the bean are ignored so they cannot hide the result or the
			// original exception.
			if ( serviceMgr != null ) {
				try {
					serviceMgr.remove();
				} catch (Exception e) {
					/* swallow */
				}
			}
		}
	}

	/**
	 * Performs a service lookup for the service name.
	 *
	 * @param dn is the service's dn
	 *
	 * @exception throws ServletException if there was an application error
	 */
	private Service getService( HttpServletRequest req, String dn ) throws ServletException, IOException {

		// Loads the service entry for the DN through ServiceMO, using the platform context and the
		// session subject; only ApplicationException is converted, into a generic info-error
		// message.
		final String thisMethod  = "getService";

		try {

			HttpSession session = req.getSession( false );
			PlatformContext platformCntxt = ITIMPlatformContext.getInstance( );
			Subject subject = (Subject) session.getAttribute( "subject" );

			DistinguishedName distinguishedName = new DistinguishedName( dn );

			ServiceMO serviceMO = new ServiceMO( platformCntxt, subject, distinguishedName );
			return serviceMO.getData();

		} catch ( ApplicationException e ) {

			messageLogger.logError( this, thisMethod, e.getMessageId(), e.getTokens() );
			// Both the original cause and the generic id are logged; the caller sees only the
			// localized generic text.
			String msg = "com.ibm.itim.apps.ejb.service.INFO_ERROR";

			messageLogger.logError( this, thisMethod, msg );
			msg = errorMessages.getMessage( msg );
			throw new ServletException( msg );

		}
	}

	/**
	 * Authorization lookup, whether the operation is allowed on this service
	 *
	 * @param serviceDN is the service's dn
	 *
	 * @return true if allowed; false if not allowed or the check failed
	 */
	private boolean isServiceAllowed( HttpServletRequest req, String serviceDN, String operation ) throws ServletException, IOException {

		// Returns false on denial and also on any caught failure, so delete() cannot tell an error
		// from a refusal and simply drops the DN.
		ServiceManager serviceMgr = null;
		SystemLog.getInstance();
		final String thisMethod  = "isServiceAllowed";
		boolean isAllowed = false;

		try {
			serviceMgr = getServiceMgr();
			getUserAuthInfo(req) ;
			HttpSession session = req.getSession( false );
			Subject subject = (Subject) session.getAttribute( "subject" );
			AuthenticationObject authObj = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			// The check is made against the given DN for the named operation, which service()
			// passes as "remove".
			isAllowed = serviceMgr.isClassOperationAllowed(authObj, serviceDN, operation);
		} catch ( ApplicationException e ) {
			messageLogger.logError( this, thisMethod, e.getMessageId(), e.getTokens() );
		} catch ( Exception e ) {
			StandardExceptionParameters stdExcp = new StandardExceptionParameters( e );
			messageLogger.logError( this, thisMethod, stdExcp.getMessageId(),
					stdExcp.getTokens() );
		} finally {
			// The bean is removed even when the check failed; a removal failure is only logged and
			// does not change the result.
			try {
				if ( serviceMgr != null ) {
					serviceMgr.remove();
				}
			} catch (RemoveException e) {
			SystemLog.getInstance().logError(this, e.getMessage());
			}
		}

		return isAllowed;
	}

	/**
	 * Forwards the request to the given page with an error message.
	 *
	 * @param req The HttpServletRequest object for this request
	 * @param res The HttpServletResponse object for this request
	 * @param page the page to which the request should be forwarded
	 * @param err_msg the error message that should be displayed on the page
	 *
	 * @exception javax.servlet.ServletException
	 */

	private void forwardPage( HttpServletRequest req, HttpServletResponse res, String page, String err_msg ) throws javax.servlet.ServletException {

		// For example, page "service_list" forwards to "/service_list" with err_msg in the
		// "message" attribute; any forwarding failure is logged as fatal and rethrown.
		try {

			req.setAttribute( "message", err_msg );

			RequestDispatcher dispatcher = getServletContext().getRequestDispatcher( "/" + page );

			dispatcher.forward( req, res );

		} catch ( Exception ex ) {

			SystemLog.getInstance().logFatal( this, ex.getMessage(), ex );

			throw new javax.servlet.ServletException( ex.getMessage() );

		}

	}

	/**
	 * Each call creates a new bean from the home looked up under SERVICE_JNDI, so every caller
	 * must remove it in a finally block.
	 */
	private ServiceManager getServiceMgr() throws NamingException, RemoteException, CreateException {
		ServiceManagerHome mgrHome = (ServiceManagerHome) EJBFactory.getHome( SERVICE_JNDI, serviceManagerHomeClass==null ? (serviceManagerHomeClass=classForName("com.ibm.itim.apps.ejb.service.ServiceManagerHome")) : serviceManagerHomeClass);
		ServiceManager serviceManager =  mgrHome.create();
		return serviceManager;
	}
	// Loads a class by name, rethrowing a missing class as NoClassDefFoundError
	static Class classForName(final String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Converting the checked exception to an Error lets classForName be used inside the
			// expression in getServiceMgr without a throws clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
