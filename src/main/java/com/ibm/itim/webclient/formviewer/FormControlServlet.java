package com.ibm.itim.webclient.formviewer;

import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.formViewer.Form;
import com.ibm.itim.apps.ejb.formdesigner.FormManager;
import com.ibm.itim.apps.ejb.formdesigner.FormManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.webclient.util.DateCollector;
import com.ibm.itim.webclient.util.FormData;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UserAuthHelper;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet controls assembling and rendering of forms.
 */
public class FormControlServlet extends FormRenderingServlet {

    private static String PARENT = "erparent";
    private static String OWNER = "owner";

    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        getUserAuthInfo(req);
        Locale locale = getLocale(req);
        Map formRequest = getRequestParameters(req);

        String xmlForm = null;
        String tabIndex = req.getParameter("tab_index");

        try {
            // Without tab_index this is the first build of a form, so leftover sub-form values in
            // the session are cleared first. A tab switch instead rebuilds the form from the
            // posted field values.
            if (isNullOrEmpty(tabIndex)) {
                // The returned session is discarded; this call does not create a new session.
                req.getSession(false);

                FormData.clearSubFormValuesFromSession(req);

                // Top level first time form building.
                xmlForm = assembleForm(formRequest, locale, req);
            } else {
                // Switching tabs.
                Map fieldValues = FormData.getFieldValuesFromRequest(req);
                xmlForm = switchTabs(fieldValues, tabIndex, locale, req);
            }

            // A null form surfaces as a ServletException, but the catch below logs it instead of
            // letting it leave this method.
            if (xmlForm == null) {
                throw new ServletException("Unable to display the form.");
            }

            // Setting XML form in session for XSL.
            bindObjectToHttpSession("sourceXML", xmlForm, req);
            bindUserAuthInfoToSession(req);

            /*
             * Under the provisioning entitlement context, set the form as a request attribute
             * and forward the request instead of rendering the HTML directly.
             */

            if (renderFormInProvisioningEntitlementUIContext(req)) {
                req.setAttribute("sourceXML", xmlForm);
                sendTo(req, res, "prov_pol_adv_attr");
            } else {
                toHtml(xmlForm, getXSLParameters(req), req, res);
            }
        } catch (Exception exception) {
            // Log the error.
            logError(exception, "com.ibm.itim.webclient.formviewer.FormRenderingServlet.ERROR_KEY", req);
        }
    }

    public String assembleForm(Map formRequest, Locale locale, HttpServletRequest req) throws ServletException {
        String sourceTree = new String();
        // Put some values into HttpSession for re-use.
        String operation = putInSession("operation", req);
        putInSession("target_type", req);
        putInSession("target_dn", req);
        putInSession("container_dn", req);
        putInSession("search_base", req);

        // If operation is add, then there is no original target dn to use any more
        if (operation != null && operation.equals("add")) {

            clearInSession("target_dn", req);
        }

        // Needs an existing session holding "subject"; without one the session lookup below throws
        // and is only logged.
        getUserAuthInfo(req);
        try {
        	Form formBean = getFormBeanRemoteInterface(req);
        	
        	HttpSession session = req.getSession(false);
        	Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            
            Map result = formBean.assembleForm(signedToken, formRequest, locale);
            Collection invalidAttributeLabels = (Collection) result.get("invalidAttributeLabels");
            if (invalidAttributeLabels != null && invalidAttributeLabels.size() > 0) {
                I18NMessage i18NMessage = new I18NMessage("tmsMessages");
                String message = i18NMessage.getMessage(locale, "com.ibm.itim.apps.ejb.formViewer.INVALID_ATTRIBUTES", new String[] { invalidAttributeLabels.toString() });
                req.setAttribute("message", message);
            }
            // The stateful bean is released as soon as the result is in hand; a failure to remove
            // it is ignored.
            try {
            	formBean.remove();
			} catch (Throwable t) {
			}
            sourceTree = (String) result.get("xmlForm");

            DirectoryObject dirObj = (DirectoryObject) result.get("dirObject");
            if (dirObj != null) {
                /* Setting the custom form directory object into the session. */
                String targetType = (String) formRequest.get("target_type");
                setCustomFormDirObjToSession(req, targetType, dirObj);

                /* The container is taken from the 'erparent' attribute, or from 'owner' if there is none. */
                AttributeValue containerAttr = dirObj.getAttribute(PARENT);
                String containerDN = null;
                if (containerAttr == null) {
                    containerAttr = dirObj.getAttribute(OWNER);
                }

                if (containerAttr != null) {
                    containerDN = containerAttr.getString();
                }

                bindObjectToHttpSession("container_dn", containerDN, req);
            }

            Map attributePermissions = (Map) result.get("permissions");
            if (attributePermissions != null) {
                bindObjectToHttpSession("permissions", attributePermissions, req);
            }
 
        } catch (Exception exception) {
            // Log the error.
            logError(exception, "com.ibm.itim.webclient.formviewer.FormRenderingServlet.ERROR_KEY", req);
        }

        // Returns an empty string, not null, when assembly fails, so the null check in service
        // will not catch that failure.
        return sourceTree;
    }

    public String switchTabs(Map inputFields, String index, Locale locale, HttpServletRequest req)
            throws ServletException {
        // Merge formRequest and inputFields.
        Map formRequest = mergeMaps(inputFields, getFormParameters(req));
        String xmlForm = null;
        getUserAuthInfo(req);

        // A non-numeric tab_index throws NumberFormatException before the try block; service
        // catches and logs it.
        int tabindex = Integer.parseInt(index);

        try {
        	// Get attribute permissions from session
        	Map attributePermissions = getAttributePermissionsFromSession(req);

        	Form formBean =  getFormBeanRemoteInterface(req);
        	
        	HttpSession session = req.getSession(false);
        	Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            
            xmlForm = formBean.switchTabs(signedToken, formRequest, attributePermissions, tabindex, locale);
            try {
            	formBean.remove();
			} catch (Throwable t) {
			}
        } catch (Exception exception) {
            logError(exception, "com.ibm.itim.webclient.formviewer.FormRenderingServlet.ERROR_KEY", req);
        }
        // Null when the bean call fails, which makes service report that it cannot display the
        // form.
        return xmlForm;
    }

    /**
     * Returns the value of URL-encoded parameter
     * with name specified by the first argument,
     * and puts the value into session if it isn't null.
     * 
     * If no such parameter exists or it is empty, then
     * checks for a request attribute.
     * 
     * Turns %20 occurrences into spaces.
     * Sample use: operation=modify&target_dn=...
     */
    public String putInSession(String field, HttpServletRequest req) {
        String value = null;
        try {
            String rawValue = req.getParameter(field);

            // Convert %20s into spaces
            value = unescapePercent20(rawValue);

            // If requested parameter doesn't exist, check for a request attribute
            if (value == null || (value.trim().length() == 0)) {
                // The attribute value replaces any blank parameter, so it can be null even when
                // the parameter was present but empty.
                value = (String) req.getAttribute(field);
            }

            // Bind a found value to the session
            if (value != null) {
                // A blank parameter with no matching attribute is still bound as the blank string
                // it held.
                bindObjectToHttpSession(field, value, req);
            }
        } catch (Exception ignore) {
            // If anything goes wrong, just continue.
        }

        return value;
    }

    public Map getRequestParameters(HttpServletRequest req) throws ServletException {
        // Bind the form template to the session first.
        getFormTemplateAndBindToSession(req);
        // Put the request parameters into a map and return it
        return getFormParameters(req);
    }

    /**
     * Finds the form template for these request parameters and binds it to HttpSession.
     * 
     * @param req request
     */
    public void getFormTemplateAndBindToSession(HttpServletRequest req) throws ServletException {
        // Retrieve the form template.
        String objectProfile = getObjectProfile(getParameter("target_dn", req), getParameter("target_type", req), req);
        FormManager frmManager = getFormManagerBeanRemoteInterface(req);
        String formTemplate = getFormTemplate(frmManager, objectProfile, req);
        // Put the template into session
        bindObjectToHttpSession("formTemplate", formTemplate, req);
    }

    /**
	 * Gets the organization DN for the provided HttpServletRequest
	 * Resolve the organization DN, If it is org specific navigation. If it is global organization navigation use the org DN of logged in organization
	 */
	public String getResolvedOrgDN(HttpServletRequest req) throws ServletException
	{
	    String orgDN = null;
	    try {
            orgDN = NavigationHelper.getSelectedOrganization(req);
        } catch (NavigationException ne) {
            throw new ServletException (ne.getMessage());
        }
        // If its global navigation, org will be empty ('')
        if (orgDN == null || orgDN.equals("")) {
        	// A blank selection means global navigation, so the organization of the logged-in user
        	// is used.
        	orgDN = UserAuthHelper.getOrganizationDN(req);
        }
        return orgDN;
	}


    /**
     * Return parameters for assembling the form into a map.
     * 
     * @param req servlet request
     * @return a map of parameter names to parameter values
     */
    public Map getFormParameters(HttpServletRequest req) throws ServletException {
        Map inputFields = new HashMap();
        String action = null;

        try {
            inputFields.put("operation", getParameter("operation", req));
            inputFields.put("target_type", getParameter("target_type", req));
            inputFields.put("target_dn", getParameter("target_dn", req));
            inputFields.put("container_type", getParameter("container_type", req));
			inputFields.put("container_dn", getParameter("container_dn", req));

            inputFields.put("org_dn", getResolvedOrgDN(req));

            // Put object profile into the map.
            String objectProfile = getObjectProfile(getParameter("target_dn", req), getParameter("target_type", req),
                req);
            inputFields.put("object_profile", objectProfile);

            // Extract the cue parameter
            inputFields.put("cue", getParameter("cue", req));

            // Extract the tab path
            inputFields.put("path", getParameter("path", req));
            inputFields.put("finalPath", getParameter("finalPath", req));

            // default_values comes from a request attribute rather than a parameter, so only a
            // forwarding component can set it.
            inputFields.put("default_values", (Map) req.getAttribute("default_values"));
            inputFields.put("checkAccessRights", getParameter("checkAccessRights", req));

            HttpSession session1 = req.getSession(false);
            // Throws when there is no session; the catch below then returns the map with only the
            // entries added so far.
            inputFields.put("attributePermissions", (Map) session1.getAttribute("attributePermissions"));

            String requiredFields = getParameter("requiredFields", req);
            inputFields.put("requiredFields", requiredFields);

            if (renderFormInProvisioningEntitlementUIContext(req)) {
                action = getParameter("destination", req);
                inputFields.put("action", action);
                /* Use orgDNforSearch from the session as the org DN if it is set. */
                String orgDNforSearch = (String) getObjectFromHttpSession("orgDNforSearch", req);
                // In the provisioning entitlement context, a non-blank orgDNforSearch in the
                // session overrides the org_dn resolved above.
                if (orgDNforSearch != null && !orgDNforSearch.trim().equals("")) {
                    inputFields.put("org_dn", orgDNforSearch);
                }
            }
            /* If its a modify hosted service form or a modify operation, we need it to be read only */
            if (modifyHostedServiceForm(req) || operationIsModify(req)) {
                inputFields.put("isReadOnlyOnModify", "true");
            }
            /* If its a modify mode we need the isHiddenOnModify parameter set to true. */
            if (operationIsModify(req)) {
                inputFields.put("isHiddenOnModify", "true");
            }

            // Add the date as a parameter
            inputFields.put("browserDate", DateCollector.getBrowserTime(req));
            inputFields.put("search_base", getParameter("search_base", req));

        } catch (Exception exception)
        {
            // Log the error.
            logError(exception, "com.ibm.itim.webclient.formviewer.FormRenderingServlet.ERROR_KEY", req);
        }

        return inputFields;
    }

    private String getFormTemplate(FormManager formManagerBean, String objectProfile, HttpServletRequest req)
            throws ServletException {
        String template = null;
        Locale locale = getLocale(req);
        try {
        	HttpSession session = req.getSession(false);
        	Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
        	// Every failure, including a missing session, gives a null template, and that null is
        	// then bound to the session.
        	template = formManagerBean.getFormTemplate(signedToken, objectProfile, locale);
            if (template == null) {
                return null;
            }
        } catch (Exception exception)
        {
            return null;
        }
        return template;
    }

    private FormManager getFormManagerBeanRemoteInterface(HttpServletRequest req) throws ServletException {
        FormManager formManagerBean = null;
        try {
            formManagerBean = ((FormManagerHome) EJBFactory.getHome("enroleejb.FormManagerHome", FormManagerHome.class)).create();
        } catch (Exception ex) {
            // Null on failure, so the caller's later call on the manager throws a
            // NullPointerException.
            return null;
        }
        return formManagerBean;
    }

    /**
     * Builds a new map with map1's entries first, then map2's, so map2 wins on duplicate keys.
     * Neither argument is modified.
     */
    public Map mergeMaps(Map map1, Map map2) {
        Map mapMerge = new HashMap();

        Set keys = map1.keySet();

        Iterator itr = keys.iterator();

        while (itr.hasNext()) {
            Object key = itr.next();
            Object value = map1.get(key);

            mapMerge.put(key, value);
        }

        keys = map2.keySet();

        itr = keys.iterator();

        while (itr.hasNext()) {
            Object key = itr.next();
            Object value = map2.get(key);

            mapMerge.put(key, value);
        }

        return mapMerge;
    }
}
