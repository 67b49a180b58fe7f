/*
 * Servlet behind the provisioning-policy entitlement popup; it shows and collects default
 * attribute values, each with an enforcement and an expression type, for the service that an
 * entitlement targets. Its service method reads session state (subject, entitlement number, add or
 * modify operation, attribute-rights map) and picks one of four branches: render XML already
 * placed on the request, collect submitted values and return to the entitlement page, collect
 * values and show the constraint page, or build a fresh form. Submitted fields become
 * ServiceAttributeParameter objects. These are merged with the enforcement settings already stored
 * on the entitlement and written back through inherited helpers. Forms and attribute lists come
 * from remote form, policy-manager and service-manager beans, which are created for each call and
 * removed afterward.
 */
package com.ibm.itim.webclient.policy.provisioning;

import com.ibm.directory.GeneralizedTime;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.formViewer.Form;
import com.ibm.itim.apps.ejb.formViewer.FormHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManager;
import com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManagerHome;
import com.ibm.itim.apps.ejb.service.ServiceManager;
import com.ibm.itim.apps.ejb.service.ServiceManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.formModel.FieldName;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.HostedService;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.ProvisioningParameters;
import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.DateCollector;
import com.ibm.itim.webclient.util.FormData;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Relies on inherited helpers that are called here but not defined in this class, such as
 * getPolicyEntitlement, isReadOnlyAttr, toHtml, saveAttr and getDisplayAttr, and on inherited
 * operation names such as OPERATION_GET_ADVANCED.
 */
public class ProvisioningAdvancedAttrListServlet extends
		EntitlementConstraintsServlet {

	private static final String CLASS_NAME = ProvisioningAdvancedAttrListServlet.class
			.getName();

	/**
	 * parent logger for debug logging
	 */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

	/**
	 * Public request name of this servlet; it holds the same value as the private constant that
	 * getFormXML sets as the form action.
	 */
	public static final String URL = "prov_pol_adv_attr"; //$NON-NLS-N$

	/**
	 * <code>PROVISIONING_POLICY_ADV_ATTRIBUTES_SERVLET</code> identifies this servlet.
	 */
	private static final String PROVISIONING_POLICY_ADV_ATTRIBUTES_SERVLET = "prov_pol_adv_attr";

	/**
	 * <code>PROV_POL_ADV_DEF_ATTR_CUE</code> cue to use at the top of the
	 * advanced defualt attribute form.
	 */
	private static final String PROV_POL_ADV_DEF_ATTR_CUE = "provisioningDefaultAttrFormCue";

	public static final String DOT = "."; //$NON-NLS-N$

	/**
	 * DATA and DOT are joined in getAttributeValuesFromRequest to rebuild a "data.<name>" field
	 * name for date inputs before the prefix is stripped.
	 */
	public static final String DATA = "data"; //$NON-NLS-N$

	public static final String MULTIPLE = "multiple"; //$NON-NLS-N$

	public static final String ER_ROLES = "erroles";

	private static final String ER_UID = "eruid"; //$NON-NLS-N$
	private static final String ER_PASSWORD = "erpassword"; //$NON-NLS-N$
	/**
	 * When this request parameter is "true", the request takes the collect branch of service;
	 * every form built here sets it to "true" so that a plain submit stores the values.
	 */
	private static final String COLLECT_DATA = "collectData"; //$NON-NLS-N$
	/**
	 * 
	 * The name of the AView button.
	 */
	private static final String BUTTON_AVIEW_IMG = "buttonadvanced";//$NON-NLS-N$
	/**
	 * Keys passed to the form renderer through the params map to show the advanced button and its
	 * localized alt text.
	 */
	private static final String USE_ADVANCED_BUTTON = "useAdvanceButton"; //$NON-NLS-N$
	private static final String ADVANCED_BUTTON_ALT = "advanceButtonAlt"; //$NON-NLS-N$
	private static final String ADVANCED_BUTTON_ALT_KEY = "defaultAttributeAdvancedButtonAlt"; //$NON-NLS-N$

	/**
	 * Key for the cue text that is shown at the top of the rendered form.
	 */
	private static final String USE_CUE_PARAM = "useCue"; //$NON-NLS-N$
	/**
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public void service ( HttpServletRequest req, HttpServletResponse res )
	throws ServletException, IOException {

		final String methodName = "service";
		traceText(methodName, "----- Entering the Method -----");

		//get HTTP session
		HttpSession session = req.getSession(false);

		// Without an existing session there is no subject, entitlement or operation to work with,
		// so the popup shows the timeout page and stops before any session read.
		if ( session == null ) {
			forwardPage(req, res, "popUpSessionTimedOut.jsp");
			return;
		}

		// The subject is stored at logon; a failure to extract the signed token from it is logged
		// and becomes a ServletException, which ends the request.
		Subject subject = (Subject) session.getAttribute("subject");
		AuthenticationObject signedToken = null;

		try { 
			signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
		}
		catch(ApplicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e);
			StandardExceptionParameters.logException(CLASS_NAME, "service", e);
			throw new ServletException(e.getMessage());
		}

		// sets response's "content type"
		setUTF8ContentType(res);

		// get UserAuthInfo
		UserAuthInfo userAuthInfo = getUserAuthInfo(req);

		// set userAuthInfo to session
		session.setAttribute("userAuthInfo", userAuthInfo);

		// get Locale
		Locale locale = getLocale(req);

		// Tells the page layer to render the popup without menus.
		req.setAttribute("no_menus_page", "true");
		// get I18NMessages
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages"); //$NON-NLS-N$

		//read the role_dn 
		String entitlementNo = req.getParameter("role_dn");

		//if role_dn isnt null write it to the session obj, and read 
		if ( entitlementNo != null && !(entitlementNo.equals("")) ) {
			// The role_dn parameter is stored so that later submits from the same popup, which may
			// not carry it, still resolve the entitlement from the session.
			session.setAttribute("entitlement_no", entitlementNo);
		}
		else {
			//get the role dn from session object
			entitlementNo = (String) session.getAttribute("entitlement_no");
		}

		// Both stay empty only if neither branch below runs, which cannot happen because the else
		// covers every value other than "add".
		String path = "";
		String pathFinal = "";
		String formCue = messages.getMessage(PROV_POL_ADV_DEF_ATTR_CUE);

		// Any value other than "add", including null, is treated as modify when the breadcrumb is
		// built.
		String entitlementOperation = (String) session.getAttribute("entitlement_operation");
		String policyName = (String) session
		.getAttribute("policy_name_in_detail");

		//it is add operation
		if ( entitlementOperation != null && entitlementOperation.equals("add") ) {
			// For add, the last breadcrumb step is the add-entitlement label, because a new
			// entitlement has no name yet.
			path = Path.getPath(labels, true, policyName, messages
					.getMessage(ADD_ENTITLEMENT_PATH_KEY));
			pathFinal = TextUtility.escapeSpecialCharacters(getFinalPathText(
					"userList", messages));
		}
		//it is modify operation
		else {
			String entitlementName = (String) session
			.getAttribute("entitlement_name_in_detail");
			// For modify, the last breadcrumb step is the name of the entitlement that is being
			// edited.
			path = Path.getPath(labels, true, policyName, entitlementName);
			pathFinal = TextUtility.escapeSpecialCharacters(getFinalPathText(
					"userList", messages));
		}

		//get user ID for search
		String userID = (String) session.getAttribute("logonID");

		// request XML object for users search
		Map params = new HashMap();
		params.put("logonID", userID);
		params.put("path", path);
		params.put("finalPath", pathFinal); 
		// Sets the abort target to the entitlement page that opened this popup, chosen by the same
		// session operation.
		setCancelURL(req, session);

		String operation = req.getParameter("operation");
		String collData = req.getParameter(COLLECT_DATA);

		traceText(methodName, new StringBuffer().append("\noperation: ")
				.append(operation).toString());

		// Attribute-rights map prepared by the policy pages; read-only rights on erentitlements
		// keep submitted values from being stored and make the form read-only.
		Map attrRights = (Map) session.getAttribute("prov_pol_attr_rights_map");

		final boolean fieldIsReadOnly = isReadOnlyAttr(attrRights, "erentitlements");
		// The collect branch is tested before the advanced branch, so without this override a form
		// that posts both the advanced operation and collectData=true would be collected and sent
		// away instead of showing the constraint page.
		if(operation != null && operation.equals(OPERATION_GET_ADVANCED)) {
			collData="false";
		}
		Entitlement entitlement = getPolicyEntitlement(req, session, entitlementNo);
		String serviceProfile = getEntitlementServiceProfile(req, userAuthInfo, entitlement);
		// XML placed on the request by an earlier step is rendered directly, and this takes
		// priority over every other branch.
		String tabXmlForm = (String)req.getAttribute("sourceXML");
		if(tabXmlForm != null && !tabXmlForm.equals("")) {
			// The search base is the service DN, or the host DN when the target is a hosted
			// service.
			String serviceDN = getRealServiceDN(signedToken, entitlement);
			params.put("search_base",  serviceDN);
			params.put("quitURL",  "javascript:window.history.back();");
			params.put(USE_ADVANCED_BUTTON,  "true" );
			params.put("checkAccessRights", "false");
			params.put(USE_CUE_PARAM,  formCue);
			params.put(ADVANCED_BUTTON_ALT, messages.getMessage(ADVANCED_BUTTON_ALT_KEY));
			params.put("target_type","Service");
			params.put("entitlementPopup","true");
			params.put(COLLECT_DATA, "true");
			params.put("helpLink", com.ibm.itim.webclient.util.HelpUtil.getHelpURL(
					getServletConfig().getServletContext(), req,
			"PROVISIONING_POLICIES_ADD_ENTITLEMENTSTAB_ADD_detaultAttributesList"));
			toHtml(tabXmlForm, params, req, res);
		}
		else if ( (collData != null) && collData.equals("true") ) {
			// Values are stored only when the field is writable; a read-only user still reaches
			// the forward below without changing the entitlement.
			if(!fieldIsReadOnly) {
				// Collect pipeline: request fields become parameters with default enforcements,
				// are merged with the settings stored on the entitlement, and are written back to
				// the entitlement.
				Map avMapFrForm = getAttributeValuesFromRequest(req);
				String accountProfileName = getAccountProfileName(signedToken, serviceProfile);
				Collection allFormAttrCollection = getAllCustomFormAttributes(signedToken, accountProfileName);
				Collection serParaFrForm = getSerParameterFromAVMap(avMapFrForm);
				Collection cData = getMergedSrvAttrParaColl(serParaFrForm, allFormAttrCollection, entitlement);
				setAttrValueCollectionToAccessInfo(cData, entitlement);
				// When a mandatory value is empty, the constraint page is shown again;
				// validateMandatoryEmptyValue has already put the offending names on the request.
				if(!validateMandatoryEmptyValue(req, cData)) {
					forwardPage( req,  res, "entitlement_constraint");
					return;
				}
				// Signals the target page to reload the entitlement detail that was just updated.
				req.setAttribute("get_ent_detail", "true");
			}
			// Returns to the page that opened the popup: add_entitlement for an add and the policy
			// entitlement page otherwise.
			String entOperation = (String) session.getAttribute("entitlement_operation");
			if ( entOperation != null && entOperation.equals("add") ) {
				forwardPage( req,  res, "add_entitlement");
			}
			else {
				forwardPage( req,  res, "provisioning_policy_entitlement");
			}
		}
		
		else if(operation != null && operation.equals(OPERATION_GET_ADVANCED) ) {
			// Same store as the collect branch but without the mandatory check, because the
			// constraint page that follows is where those values are edited.
			if(!fieldIsReadOnly) {
				Map avMapFrForm = getAttributeValuesFromRequest(req);
				String accountProfileName = getAccountProfileName(signedToken, serviceProfile);
				Collection allFormAttrCollection = getAllCustomFormAttributes(signedToken, accountProfileName);
				Collection serParaFrForm = getSerParameterFromAVMap(avMapFrForm);
				Collection cData = getMergedSrvAttrParaColl(serParaFrForm, allFormAttrCollection, entitlement);
				setAttrValueCollectionToAccessInfo(cData, entitlement);
			}
			forwardPage( req,  res, "entitlement_constraint");
		}
		else if ( (operation!=null) &&  (operation.equals(OPERATION_GET_ACCESS_INFO) || operation.equals("adv_std_switch"))) {
			//get the user's account profile 
			String accountProfileName = getAccountProfileName(signedToken, serviceProfile);
			// On a switch from the advanced view, pending request changes are applied to the
			// entitlement first so that the form built below shows them.
			if((operation!=null) &&  operation.equals("adv_std_switch") && !fieldIsReadOnly) {
				setAttributeChangeToEntitlement(req, entitlement, false, false);
			}
			// Read after the switch update so the form shows the current parameters of the
			// entitlement.
			Collection srvAttrParaCollection = getProvisionParameters(entitlement);

			// The form is built from every attribute of the account profile; values come from the
			// entitlement parameters, and the form posts back to this servlet.
			String serviceDN = getRealServiceDN(signedToken, entitlement);
			//	get all attributes 	(all attributes + the value set in service)
			String listXML = getFormXML(req, userAuthInfo, locale, serviceProfile, serviceDN, accountProfileName, srvAttrParaCollection, path, pathFinal, formCue);
			params.put("search_base",  serviceDN);
			params.put("quitURL",  "javascript:window.history.back();");
			params.put(USE_ADVANCED_BUTTON,  "true" );
			params.put("checkAccessRights",  "false");
			params.put(USE_CUE_PARAM,  formCue);
			params.put(ADVANCED_BUTTON_ALT, messages.getMessage(ADVANCED_BUTTON_ALT_KEY));
			params.put("target_type","Service");
			params.put("entitlementPopup","true");
			// Turns off required-field marking, so that empty attributes can be left without a
			// default value.
			params.put("requiredFields","false");
			params.put(COLLECT_DATA, "true");
			params.put("helpLink", com.ibm.itim.webclient.util.HelpUtil.getHelpURL(
					getServletConfig().getServletContext(), req,
			"PROVISIONING_POLICIES_ADD_ENTITLEMENTSTAB_ADD_detaultAttributesList"));
			String entOperation = (String) session.getAttribute("entitlement_operation");

			if ( entOperation != null && entOperation.equals("add") ) {
				params.put("operation", "add");
			}
			else {
				params.put("operation", "add");
			}
			
			// Renders the assembled form XML with the params map into the response.
			toHtml(listXML, params, req, res);
		}
	}

	/**
	 * gather entitlement constraint and enforcement attribute value profile
	 * @param srvAttrParaCollection
	 * @param formAttributes 
	 * @param entitlement
	 * @return
	 */
	private Collection getMergedSrvAttrParaColl(Collection srvAttrParaCollection, Collection formAttributes, Entitlement entitlement) {
		//entitlement constraints and enforcement setting defined in entitlement
		Collection  entSrvAttrParaCol = null;

		// Method contract: for each parameter stored on the entitlement, a name that is missing
		// from the submitted set is kept only when it is not a custom form field, and a name that
		// is present passes its stored enforcement and expression type to each submitted value
		// equal to a stored value. Example: stored mail ["a","b"] with enforcements [3,1],
		// submitted mail ["b"] with [2]; i=0 finds no match, i=1 matches n=0, so the result is
		// mail ["b"] with [1].
		ProvisioningParameters pp = entitlement.getProvisioningParameters();

		if( pp!= null) {
			entSrvAttrParaCol = pp.getParameters();
		}

		if(entSrvAttrParaCol != null) {

			// A missing entitlement parameter list leaves the submitted collection unchanged apart
			// from the copy made at the end.
			Iterator ite = entSrvAttrParaCol.iterator();
			while (ite.hasNext()) {
				//service attribute paramter object
				ServiceAttributeParameter srvAttrPara = (ServiceAttributeParameter) ite.next();
				String attrName = srvAttrPara.getParameterName();

				//does not exist in the new parameters so we can ignore this one
				if(!doesExist(attrName, srvAttrParaCollection)) {
					//however, do not ignore attributes that are shown on the custom form
					if (!existInCustomFormAttr(formAttributes, attrName)){  
						//add the attribute to the collection so the enforcement setting for multi-values can be retained
						srvAttrParaCollection.add(srvAttrPara);
					}
					// A stored attribute that is on the custom form but missing from the
					// submission was cleared by the user, so it is dropped instead of carried
					// over.
					continue;
				} else {
					// Enforcement, expression type and value arrays run in parallel by index, so
					// the stored values list must be at least as long as the enforcements array.
					int[] enforcements = srvAttrPara.getEnforcements();
					int[] expressions = srvAttrPara.getExpressionTypes();

					//old parameter values
					List oldPValues = srvAttrPara.getParameterValues();

			        //get new parameters from the collection
					ServiceAttributeParameter newAttrPara = getNewSrvAttrPara(attrName, srvAttrParaCollection);
			        // Not null here, because doesExist has just matched the same trimmed name.
			        List newPValues = newAttrPara.getParameterValues();
			        int[] defaultEnforcements = newAttrPara.getEnforcements();
			        int[] defaultExpressionTypes = newAttrPara.getExpressionTypes();

			        // Values that have no stored counterpart keep their submitted defaults (2 and
			        // 10 from getSerParameterFromAVMap).
			        for(int i=0; i<enforcements.length; i++) {
			        	String oldVal = (String)oldPValues.get(i);

			        	for(int n=0; n<newPValues.size(); n++) {
			        		Object newValObj = newPValues.get(n);
			        		String newVal = null;
			        		if ( newValObj != null )
			        			newVal = (String)newValObj;
			        		// A null stored value matches a null submitted value, and the inner
			        		// loop stops at the first match, so duplicate submitted values take
			        		// the setting only once.
			        		if ( (oldVal == null && newVal == null) || (oldVal != null && oldVal.equals(newVal))) {
			        			defaultEnforcements[n] = enforcements[i];
			        			defaultExpressionTypes[n] = expressions[i];
			        			//always break
			        			break;
			        		}
			        	}
			        }

			        // The merged expression types and enforcements are stored on the new parameter.
			        newAttrPara.setExpressionTypes(defaultExpressionTypes);
			        // The arrays are set back on the submitted parameter, so the merged settings
			        // travel with the new values.
			        newAttrPara.setEnforcements(defaultEnforcements);
				}

			}
		}
		// The caller's collection has already been extended with carried-over parameters; a new
		// ArrayList of it is returned.
		Collection updatedColl = new ArrayList(srvAttrParaCollection);
		return updatedColl;
	}

	/**
	 * Fails when any value whose enforcement is 3 is null or empty at the same index. Example:
	 * values ["", "x"] with enforcements [3,2] fails at i=0. Failing attribute names are gathered
	 * in a set and put on the request under empty_mandatory_value_col for the constraint page.
	 */
	private boolean validateMandatoryEmptyValue(HttpServletRequest req, Collection srvAttrParameters) {
		boolean success = true;
		
		Collection mandatoryNoValue = new HashSet();

		Iterator it = srvAttrParameters.iterator();
		while ( it.hasNext() ) {
			boolean isMandatory = false;
			ServiceAttributeParameter srvAttrPara = (ServiceAttributeParameter) it.next();

			String attributeName = srvAttrPara.getParameterName();
			List values = srvAttrPara.getParameterValues();
			int[] enforcements = srvAttrPara.getEnforcements();
			for ( int i = 0; i < enforcements.length; i++ ) {
				// enforcement 3: mandatory
				if ( enforcements[i] == 3) {
					String value = (String)values.get(i);
					if ( value == null || value.equals("")) {
						success = false;
						mandatoryNoValue.add(attributeName);
						// One empty mandatory value is enough to report an attribute, so the rest
						// of its values are not checked.
						break;
					}
				}
			}
		}

		if ( !success ) {
			req.setAttribute("empty_mandatory_value_col", mandatoryNoValue);
		}

		return success;

	}

	private boolean existInCustomFormAttr (Collection formAttributes, String attrName) {
		boolean exist=false;
		if (formAttributes != null) {
			Iterator it = formAttributes.iterator();
			while ( it.hasNext()) {
				// Names are compared after trimming, so stray spaces around form field names do
				// not block a match.
				String formAttrName = ((String) it.next()).trim();
				// The loop keeps going after a match; a null collection yields false.
				if (formAttrName != null && !formAttrName.equals("") && formAttrName.equals(attrName.trim())) {
					exist=true;
				}
			}
		}
		return exist;
	}
	/**
	 * Returns the parameter with the given name from the collection, or null.
	 * @param rAttrName
	 * @param srvAttrParaCollection
	 * @return
	 */
	private ServiceAttributeParameter getNewSrvAttrPara(String rAttrName, Collection srvAttrParaCollection) {
		// Returns the first parameter whose trimmed name equals the trimmed request name, or null
		// when none matches.
		ServiceAttributeParameter attrPara = null;
		Iterator it2 = srvAttrParaCollection.iterator();

		while (it2.hasNext()) {
			ServiceAttributeParameter srvAttrPara = (ServiceAttributeParameter) it2.next();
			String attrName = srvAttrPara.getParameterName();
			if(attrName.trim().equals(rAttrName.trim())) { 
				return srvAttrPara;
			}

		}
		return attrPara;
	}

	/**
	 * Tells whether the collection holds a parameter with the given name.
	 * @param rAttrName
	 * @param srvAttrParaCollection
	 * @return
	 */
	private boolean doesExist(String rAttrName, Collection srvAttrParaCollection) {
		// Uses the same trimmed-name comparison as getNewSrvAttrPara, so the two always agree on
		// whether a parameter is present.
		boolean doesExist = false;
		Iterator it2 = srvAttrParaCollection.iterator();

		while (it2.hasNext()) {
			ServiceAttributeParameter srvAttrPara = (ServiceAttributeParameter) it2.next();
			String attrName = srvAttrPara.getParameterName();
			if(attrName.trim().equals(rAttrName.trim())) { 
				doesExist=true;
			}

		}
		return doesExist;
	}
	/**
	 * Inserts the advanced button XML right after the opening form tag.
	 * @param req
	 * @param inputXML
	 * @return
	 */
	private String appendAdvButtonXML(HttpServletRequest req, String inputXML) {
		StringBuffer sb = new StringBuffer();

		// The input must contain "<form", since indexOf would return -1 and the substring call
		// would throw.
		int ind = inputXML.indexOf("<form");
		String ft = inputXML.substring(ind,inputXML.length());
		int ind2 = ft.indexOf(">");

		// The split falls just after the first '>' of the form tag. Example: "<x><form a='1'><f/>"
		// gives ind=3 and ind2=11, so the cut is at 15 and pre is "<x><form a='1'>".
		String preString = inputXML.substring(0,ind+ind2+1);
		String postString = inputXML.substring(ind+ind2+1, inputXML.length());

		String buttonXML = getAdvButtonXML(req);

		sb.append(preString);
		sb.append(buttonXML);
		sb.append(postString);
		return sb.toString();
	}

	/**
	 * Builds the XML of the advanced button.
	 * @param req
	 * @return
	 */
	private String getAdvButtonXML(HttpServletRequest req) {
		// Builds a button element holding url, alt and image children; the alt text is localized
		// through the Messages bundle.
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages"); //$NON-NLS-N$

		StringBuffer sb = new StringBuffer();
		
		// The script call opens the constraint page in add mode with the userList final path.
		String aviewHref = "javascript:getAccessDef('entitlement_constraint','','add','','userList')";
		Tag buttonAView = new Tag("button"); 
		sb.append(buttonAView.open());

		Tag url4 = new Tag("url", aviewHref);
		sb.append(url4.toString());
		Tag alt4 = new Tag ("alt", messages.getMessage("BUTTON_AVIEW_ALT"));
		sb.append(alt4.toString());
		Tag image4 = new Tag ("image", BUTTON_AVIEW_IMG);
		sb.append(image4.toString());
		sb.append(buttonAView.close());
		return sb.toString();
	}

	/**
	 * 
	 * @param signedToken
	 * @param serviceProfileName
	 * @return
	 * @throws ServletException
	 * @throws IOException
	 */
	private Collection getAllCustomFormAttributes(AuthenticationObject signedToken, String serviceProfileName) throws ServletException, IOException
	{

		Collection formAttrCollection = new HashSet();
		FormHome formHome;
		Form formBean=null;

		try
		{
			// The form bean is looked up and created for each call; the finally block removes it.
			formHome = (FormHome) EJBFactory.getHome("enroleejb.FormHome", FormHome.class);

			formBean = formHome.create();
			
			// Returns the field names of the form for the given profile name; the caller passes
			// the account profile name, and existInCustomFormAttr compares against these names.
			formAttrCollection = formBean.getFormFieldNames(signedToken, serviceProfileName);

		}
		catch (Exception e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAllCustomFormAttributes", e);
			StandardExceptionParameters.logException(CLASS_NAME, "getAllCustomFormAttributes", e);
			throw new ServletException(e.getMessage());
		}		
		finally
		{
			// A failed remove is only logged, so it neither hides the result nor replaces an
			// exception that is already propagating.
			try {
				if(formBean !=null){
					formBean.remove();
				}
			}
			catch(Exception e){
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAllCustomFormAttributes", e);
				StandardExceptionParameters.logException(CLASS_NAME, "getAllCustomFormAttributes", e);
				//do not throw exception here
			}        
		}
		return formAttrCollection;
	}


	private String getFormXML(HttpServletRequest req, UserAuthInfo userAuthInfo, Locale locale, String serviceProfile, String serviceDN, String accountProfileName, Collection srvAttrParaCollection,
			String path, String finalPath, String cue)
	throws ServletException, IOException {

		// Stays empty if assembleForm returns nothing; any caught failure leaves through a
		// ServletException instead.
		String formXML = "";
		HttpSession session = req.getSession(false);

		try
		{
			// prepare the parameters for creating the form

			Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject signedToken =  AuthenticationObjectExtractor.getAuthenticationObject(subject);

			Map attrRights = (Map) session.getAttribute("prov_pol_attr_rights_map");
			final boolean fieldIsReadOnly = isReadOnlyAttr(attrRights, "erentitlements");			
			// Every attribute gets the same permission, read-write unless erentitlements is
			// read-only for this user.
			String permission = "rw";

			if(fieldIsReadOnly) {
				permission = "r";
			}

			Map acctAttrPermissions = new HashMap();
			Map acctAttrs = new HashMap();

			Map formCharacteristics = new HashMap();
			// The action points back to this servlet, so the submit returns to service with
			// collectData set.
			formCharacteristics.put("action", PROVISIONING_POLICY_ADV_ATTRIBUTES_SERVLET);
			// The search base is added only when the service DN is known; an empty DN leaves it
			// out.
			if(serviceDN != null &&  (!serviceDN.equals("")) ) {
				formCharacteristics.put("search_base", serviceDN);
			}
			formCharacteristics.put("quitURL", "attr_list");
			formCharacteristics.put("requiredFields","false");
			formCharacteristics.put("finalPath", finalPath);
			formCharacteristics.put("path", path);
			formCharacteristics.put("cue", cue);

			//all attributes of provisioning policy account profile, as schema attributes
			Collection defaultAttrs = getAllAccountAttributes(signedToken, serviceProfile);

			// for all the account attributes (attributes of account profile)
			Iterator ite = defaultAttrs.iterator();
			
			while (ite.hasNext()) {

				SchemaAttribute schemaAttribute = (SchemaAttribute) ite.next();
				String attrName = schemaAttribute.getName();
				
				// Values come from the matching parameter in display form; an attribute with no
				// parameter is stored with a null value.
				acctAttrs.put(attrName, getAttrValue(attrName, srvAttrParaCollection, true));
				acctAttrPermissions.put(attrName, permission);

			} // end of while loop

			// if the session exists

			if ( session != null ) {
				// put the attribute permission and sub-form value into the session object
				session.setAttribute("attributePermissions", acctAttrPermissions);

				// The permission and value maps are placed in the session for the form rendering
				// layer, and any earlier subFormValue is removed so that it does not carry into
				// this form.
				session.removeAttribute("subFormValue");

				session.setAttribute("subFormProvValues", acctAttrs);

				// The organization DN for lookups inside the form comes from the session key
				// orgDNforSearch.
				formCharacteristics.put("org_dn", session.getAttribute("orgDNforSearch"));
			}


			// create the formView EJB
			FormHome formHome = (FormHome) EJBFactory.getHome("enroleejb.FormHome", FormHome.class);

			// create a Form bean
			Form formBean = formHome.create();

			// call Form bean's method to generate the form's xml file
			formXML = formBean.assembleForm(signedToken,
					acctAttrs,
					acctAttrPermissions,
					formCharacteristics,
					accountProfileName,
					locale);

			// remove the formView EJB
			try
			{
				// A failure to remove the form bean is ignored here, because the form XML has
				// already been produced.
				formBean.remove();
			}
			catch (Throwable t)
			{
			}
		}catch(ApplicationException e)
		{
			// Each failure type is logged and rethrown as a ServletException with the original
			// message.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getFormXML", e);
			StandardExceptionParameters.logException(CLASS_NAME, "getFormXML", e);
			throw new ServletException(e.getMessage());

		}catch(AppProcessingException ape){
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getFormXML", ape);
			StandardExceptionParameters.logException(CLASS_NAME, "getFormXML", ape);
			throw new ServletException(ape.getMessage());

		}
		catch(NamingException ne)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getFormXML", ne);
			StandardExceptionParameters.logException(CLASS_NAME, "getFormXML", ne);
			throw new ServletException(ne.getMessage());

		}
		catch(CreateException ce)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getFormXML", ce);
			StandardExceptionParameters.logException(CLASS_NAME, "getFormXML", ce);
			throw new ServletException(ce.getMessage());

		}
		catch(RemoteException re)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getFormXML", re);
			StandardExceptionParameters.logException(CLASS_NAME, "getFormXML", re);
			throw new ServletException(re.getMessage());
		}

		return formXML;

	}

	/**
	 * @param attrName
	 * @param srvAttrParaCollection
	 * @param display
	 * @return
	 */
	private AttributeValue getAttrValue(String attrName,
			Collection srvAttrParaCollection, boolean display) {
		// Returns the first parameter whose name matches exactly; unlike the lookups above, the
		// names are not trimmed. Null is returned when none matches.
		Iterator ite = srvAttrParaCollection.iterator();
		while (ite.hasNext()) {
			ServiceAttributeParameter srvAttrPara = (ServiceAttributeParameter) ite.next();
			Collection pValues =  srvAttrPara.getParameterValues();

			String cAttrName = srvAttrPara.getParameterName();

			if ( cAttrName.equals(attrName)) {
				// The display flag converts each stored value with getDisplayAttr before it goes
				// to the form.
				if(display) {
					Collection values = srvAttrPara.getParameterValues();
					AttributeValue retAttrVal = new AttributeValue();
					retAttrVal.setName(cAttrName);
					// Several values go into a HashSet, so equal display strings collapse to one
					// entry and their order is lost.
					if ( values.size() > 1) {
						Iterator it = values.iterator();
						Collection displayCollection = new HashSet();
						String displayValue="";						
						while ( it.hasNext() ) {
							String value = (String) it.next();
							displayValue = getDisplayAttr(value);
							displayCollection.add(displayValue);
						}
						retAttrVal.setValue(displayCollection);
						return retAttrVal;
					} else {
						Iterator it = values.iterator();
						String displayValue = "";
						// With no values, the single value becomes an empty string instead of
						// null.
						if ( it.hasNext() ) {
							String value = (String) it.next();	
							displayValue = getDisplayAttr(value);		
						}
						retAttrVal.setSingleValue(displayValue);
						return retAttrVal; 
					}

				}
				else {
					// Without the display flag, the raw parameter values are returned unchanged.
					AttributeValue retAttrVal = new AttributeValue(); 
					retAttrVal.setName(cAttrName);
					retAttrVal.setValue(pValues);
					return retAttrVal;
				}
			}

		}
		return null;
	}

	/**
	 * @param signedToken
	 * @param serviceProvider
	 * @return
	 * @throws ServletException
	 * @throws IOException
	 */
	private Collection getAllAccountAttributes(AuthenticationObject signedToken, String serviceProvider) throws ServletException, IOException
	{
		// Returns the schema attributes of the service profile through the policy-manager bean;
		// every failure is logged and turned into a ServletException.
		Collection defaultAccountAttrs = null;
		ProvisioningPolicyManagerHome provisioningPolicyManagerHome;
		ProvisioningPolicyManager provisioningPolicyManager  = null;

		try
		{
			provisioningPolicyManagerHome = (ProvisioningPolicyManagerHome) EJBFactory.getHome( "enroleejb.ProvisioningPolicyManagerHome",
					ProvisioningPolicyManagerHome.class);
			provisioningPolicyManager = provisioningPolicyManagerHome.create();
			// Elements are read as SchemaAttribute by getFormXML.
			defaultAccountAttrs = provisioningPolicyManager.getAllAttributesOfServiceProfile(signedToken, serviceProvider);
		}
		catch (AppProcessingException ape)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAllAccountAttributes", ape);
			StandardExceptionParameters.logException(CLASS_NAME, "getAllAccountAttributes", ape);
			throw new ServletException(ape.getMessage());
		}
		catch (Exception e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAllAccountAttributes", e);
			StandardExceptionParameters.logException(CLASS_NAME, "getAllAccountAttributes", e);
			throw new ServletException(e.getMessage());
		}

		finally
		{
			try {
				// The manager bean is removed even on failure; an error during removal is only
				// logged.
				if(provisioningPolicyManager !=null){
					provisioningPolicyManager.remove();
				}
			}
			catch(Exception e){
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAllAccountAttributes", e);
				StandardExceptionParameters.logException(CLASS_NAME, "getAllAccountAttributes", e);
				//do not throw exception here
			}        
		}

		return defaultAccountAttrs;
	}


	/**
	 * @param attributes
	 * @return
	 */
	private Collection getAttrsTypesText(Collection attributes) {
		String attrSyntax = "";

		Iterator ite = attributes.iterator();
		while(ite.hasNext()) {
			SchemaAttribute attr = (SchemaAttribute) ite.next();
			attrSyntax = attr.getSyntax();
		}
		return new Vector();

	}

	/**
	 * @param sa
	 * @return
	 */
	private boolean isSingleValue(SchemaAttribute sa) {
		if(sa.isSingleValued()) {
			return true;
		}
		return false;
	}

	/**
	 * @param req
	 * @param session
	 * @throws NavigationException
	 */
	private void setCancelURL(HttpServletRequest req, HttpSession session) throws NavigationException {

		// Only "add" and "modify" set an abort URL; any other value, including null, leaves it
		// unset. The equals call on the literal handles a null operation.
		String entOperation = (String) session.getAttribute("entitlement_operation");

		if("add".equals(entOperation)) {
			NavigationHelper.setAbortURL(req,"add_entitlement");
			return;
		}
		else if("modify".equals(entOperation)) {
			NavigationHelper.setAbortURL(req,"provisioning_policy_entitlement");
			return;
		}
	}

	/**
	 * @param rawCollection
	 */
	private void setAttrCollectionForModify(Collection rawCollection) {
		Collection modifyAttr = new HashSet();

		Iterator it = rawCollection.iterator();
		while (it.hasNext()) {
			AttributeValue attrVal = (AttributeValue) it.next();
			String name = attrVal.getName();
			// Each AttributeValue is changed in place to hold the display form of its value string
			// as a single value.
			String rawValue = attrVal.getValueString();
			String value = getDisplayAttr(rawValue);
			attrVal.setSingleValue(value);
		}
	}
	/**
	 * @param avMap
	 * @return
	 */
	private Collection getSerParameterFromAVMap ( Map avMap) {
		// Creates one parameter for each submitted attribute. Every value starts with enforcement
		// 2 and expression type 10; getMergedSrvAttrParaColl overwrites these where a stored value
		// matches. Example: mail ["a","b"] becomes enforcements [2,2] and expressions [10,10].
		Collection collectedData = new ArrayList();

		Set set = avMap.keySet();

		Iterator ite = set.iterator();
		while ( ite.hasNext() ) {
			String fieldName = (String) ite.next();
			AttributeValue attrValue = (AttributeValue) avMap.get(fieldName);
			// The cast assumes the collected values form a List, since values are matched to
			// enforcements by index.
			List pValues = (List) attrValue.getValues();
			int pValueSize = pValues.size();

			int[] enforcements = new int[pValueSize];
			int[] expressions = new int[pValueSize];

			for (int i=0; i< pValueSize; i++) {
				enforcements[i] = 2;
				expressions[i] = 10;
			}

			ServiceAttributeParameter srvAttrPara = new ServiceAttributeParameter(fieldName, pValues, enforcements, expressions );
			collectedData.add(srvAttrPara);
		}
		return collectedData;
	}

	/**
	 * @param req
	 * @return
	 */
	private Map getAttributeValuesFromRequest(HttpServletRequest req)
	{
		// Keys are attribute names without the field prefix, and a later put for the same name
		// replaces an earlier one.
		Map inputFields = new HashMap();
		// collect the fields entered in the form and
		// store them in a Map

		// field names to traverse
		String fieldname = new String();

		// for each field
		Enumeration e = req.getParameterNames();

		// collect the fields submitted from the
		// management role form and save them

		while (e.hasMoreElements())
		{
			fieldname = (String) e.nextElement();

			// if not a data field then skip
			if (FormData.isDataField(fieldname))
			{
				// Data fields are stored under the attribute name without the form prefix.
				String attrName = FieldName.unPrefix(fieldname);
				
				String[] vals = req.getParameterValues(fieldname);

				// The array is not null, because the name came from the request's own parameter
				// names.
				if (vals.length > 1)
				{
					Collection values = getMultiValuedParams(vals);
					if (values.size() > 0) {
						AttributeValue multiValued = new AttributeValue(attrName, values);
						inputFields.put(attrName, multiValued);
					}
				}
				else
				{
					// A single value that is blank after trimming is skipped, so the attribute has
					// no entry at all.
					String value = req.getParameter(fieldname);
					if (value != null && value.trim().length() > 0) {
						String valToSave = saveAttr(value);
						AttributeValue av = new AttributeValue(attrName, valToSave);
						inputFields.put(attrName, av);

					}

				}
			}

			// Multi-valued fields have the multi prefix stripped first and then the field prefix;
			// blank entries are dropped, and nothing is stored when all entries are blank.
			if (FormData.isMultiValuedDataField(fieldname))
			{
				String name = FieldName.unPrefix(FormData.unMultiPrefix(fieldname));
				String[] vals = req.getParameterValues(fieldname);
				Collection values = new Vector();
				for (int i = 0; i < vals.length; i++)
				{					
					if (vals[i] != null && vals[i].trim().length() > 0) {
						values.add(saveAttr(vals[i]));
					}
				}
				if (!values.isEmpty())
				{
					AttributeValue multiValued = new AttributeValue(name, values);
					inputFields.put(name, multiValued);
				}
			}
			if (FormData.isDateInputField(fieldname))
			{
				// The date is gathered from the date input fields that share this field name.
				Date date = new DateCollector(req, fieldname).effectiveDate();
				// Rebuilds "data.<name>" from the date field name so that the unprefixed key
				// matches the plain attribute name.
				String name = new StringBuffer().append(DATA).append(DOT).append(FieldName.removeDatePostfix(fieldname)).toString();
				name = FieldName.unPrefix(name);
				if (date != null)
				{
					GeneralizedTime gDate = new GeneralizedTime(date);
					String genTime = gDate.toString();
					if (genTime != null && !(genTime.equals("")))
					{
						// The generalized time string is wrapped in double quotes before it is
						// stored.
						String gTimeToStore = new StringBuffer().append("\"").append(genTime).append("\"").toString();
						AttributeValue dateValue = new AttributeValue(name, gTimeToStore);
						inputFields.put(name, dateValue);
					}
				}
			}
		}
		// get the sub-form value if it existed
		HttpSession session = req.getSession(false);
		// The sub-form value is applied after the loop, so it replaces any request value for the
		// same attribute.
		AttributeValue av = (AttributeValue) session
		.getAttribute("subFormAttrValue");
		if (av != null)
		{
			String atname = av.getName();

			Collection values = av.getValues();
			if (values != null && values.size() > 0) {
				// A non-empty sub-form value has each entry passed through saveAttr; an empty one
				// removes the attribute from the map.
				AttributeValue attrValue = convertValueToParaValue(atname, av);
				inputFields.put(atname, attrValue);
			}
			else
			{
				// remove the old one if not needed
				inputFields.remove(atname);
			}

		}
		return inputFields;
	}

	/**
	 * @param params
	 * @return
	 */
	private Collection getMultiValuedParams(String[] params) {

		// Entries that are blank after trimming are dropped; the others are passed untrimmed
		// through saveAttr.
		Collection values = new Vector(0);
		for (int i = 0; i <params.length; i++)  {
			if (!params[i].trim().equals("")) {
				values.add(saveAttr(params[i]));
			}
		}
		return values;
	}

	/**
	 * @param attrName
	 * @param av
	 * @return
	 */
	private AttributeValue convertValueToParaValue(String attrName, AttributeValue av) {

		// Builds a new AttributeValue under the given name, with every value of the source passed
		// through saveAttr in iteration order.
		Collection values = new Vector();

		Collection vals = av.getValues();

		Iterator it = vals.iterator();
		while ( it.hasNext() )
		{
			String st = (String) it.next();
			String paraString = saveAttr(st);
			values.add(paraString);

		}
		AttributeValue aval = new AttributeValue (attrName, values);

		return aval;
	}

	/**
	 * get distinguished name that defines the search bases to get entitlement
	 * defination
	 * @param signedToken
	 * @param entitlement
	 * @return
	 */
	private String getRealServiceDN(AuthenticationObject signedToken, Entitlement entitlement) {

		// Only entitlements whose target type is "Service" get a DN here; every other target type
		// yields an empty string.
		String targetTypeUI = getTargetTypeUI(entitlement);

		String serviceDN = "";

		if(targetTypeUI != null && !targetTypeUI.equals("") && targetTypeUI.equals("Service")) {
			// The target name is used as the service DN and stays the result if the lookup below
			// fails.
			serviceDN = getTargetName(entitlement);
			ServiceManagerHome serviceHome;
			ServiceManager serviceMgr = null;

			try {
				serviceHome = (ServiceManagerHome) EJBFactory.getHome( "enroleejb.ServiceManagerHome",
						ServiceManagerHome.class);

				serviceMgr = serviceHome.create();
				Service service = serviceMgr.getService(signedToken, serviceDN);

				// For a hosted service the host DN replaces the service DN as the search base; a
				// null host DN keeps the service DN.
				if(service instanceof HostedService) {
					HostedService h = (HostedService) service;
					DistinguishedName serviceDName = h.getHostDN();

					if(serviceDName != null) {
						serviceDN = serviceDName.getAsString();
					}
				}
				// Returning from the try still runs the finally block, so the service-manager bean
				// is removed on this path too.
				return serviceDN;

			} catch(Exception e) {
				// Lookup failures are only logged, and the method falls through to return the
				// target name.
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getRealServiceDN", e);
				StandardExceptionParameters.logException(CLASS_NAME, "getRealServiceDN", e);
			}    
			finally
			{
				try {
					if(serviceMgr !=null){
						serviceMgr.remove();
					}
				}
				catch(Exception e){
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getRealServiceDN", e);
					StandardExceptionParameters.logException(CLASS_NAME, "getRealServiceDN", e);
					//do not throw exception here
				}        
			}
		}
		return serviceDN;
	}

	/** *
	 * Forward browser to the page specified
	 * @param req
	 * @param res
	 * @param page
	 * @throws ServletException
	 */
	public void forwardPage(HttpServletRequest req, HttpServletResponse res, String page)
	throws ServletException {

		try
		{
			// The page is resolved from the context root by prefixing "/"; request attributes set
			// before the call reach the target.
			getServletContext().getRequestDispatcher(new StringBuffer().append("/").append(
					page).toString()).forward(req, res);
		}
		catch (Exception e )
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "forwardPage", e);
			StandardExceptionParameters.logException(CLASS_NAME, "forwardPage", e);
			// Any dispatch failure is logged and rethrown as a ServletException without a message.
			throw new ServletException();
		}
	}

	private boolean isValid(String checkString) {
		if(checkString != null && (!checkString.equals(""))  ) {
			return true;
		}
		return false;
	}

}
