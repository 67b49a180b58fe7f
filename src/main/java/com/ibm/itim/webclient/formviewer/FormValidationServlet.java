package com.ibm.itim.webclient.formviewer;

import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.formViewer.Form;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.webclient.util.FormData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Validates a posted form through the Form bean. An invalid form is rendered again as HTML. A
 * valid one goes back to formrenderer when testAgent is "true", otherwise to the destination
 * servlet.
 */
public class FormValidationServlet extends FormServletBase {

    private static final String ERROR_KEY = "com.ibm.itim.webclient.formviewer.FormValidationServlet.ERROR_KEY";

    /**
     * The "Lingua Franca Method", where we are given a Request/Response pair and we handling the call.
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

        Map inputFields = new HashMap();
        String testAgent = new String();
        try {

            // Translate the HTTP request into a Map of fields and values
            // Also adding some other attributes
            // for proper functioning of server-side validators.

            inputFields = FormData.getFieldValuesFromRequest(req);
            inputFields.put("target_type", getParameter("target_type", req));
            inputFields.put("target_dn", getParameter("target_dn", req));
            inputFields.put("container_type", getParameter("container_type", req));
            inputFields.put("container_dn", getParameter("container_dn", req));
            inputFields.put("cue", getParameter("cue", req));
            inputFields.put(PATH, getParameter(PATH, req));
            inputFields.put(FINAL_PATH, getParameter(FINAL_PATH, req));
            inputFields.put("search_base", getParameter("search_base", req));
            if (operationIsModify(req)) {
                inputFields.put("isReadOnlyOnModify", "true");
                inputFields.put("isHiddenOnModify", "true");
            }
            inputFields.put("org_dn", getOrganizationDN(req));
            // testAgent, if set, means we need to reprocess the form
            testAgent = req.getParameter("testAgent");

            if (inputFields != null) {
                boolean formIsValid = false;

                String xmlForm = null;

                Locale locale = getLocale(req);

                Map validationResult = validateForm(inputFields, locale, req);
                xmlForm = (String) validationResult.get(SOURCE_XML);
                // validateForm returns an empty map when validation could not run, so this
                // unboxing throws and the outer catch logs the error.
                formIsValid = ((Boolean) validationResult.get("validationResult")).booleanValue();

                // Send an XML file back to the requester.
                // We will transform the document in the next stage.

                if (!formIsValid) {
                    bindObjectToHttpSession(SOURCE_XML, xmlForm, req);
                    toHtml(xmlForm, getXSLParameters(req), req, res);
                } else if (formIsValid) {
                    if ((testAgent != null) && (testAgent.equalsIgnoreCase("true"))) {
                        // Reprocess the form by sending back to the form renderer.
                        req.setAttribute("testAgent", "false");
                        bindObjectToHttpSession(SOURCE_XML, xmlForm, req);
                        sendTo(req, res, "formrenderer");
                    } else {

                        // For an add service request keep the validated form in session
                        // before invoking the destination servlet.
                        if ("add".equals(getParameter(OPERATION, req)) && "Service".equals(getParameter(ENTITY_TYPE, req))) {
                            bindObjectToHttpSession(SOURCE_XML, xmlForm, req);
                        }

                        String destination = getDestination(req);

                        // Store the object profile name in session
                        bindObjectToHttpSession(OBJECT_PROFILE, req.getParameter(OBJECT_PROFILE), req);
                        sendTo(req, res, destination);
                    }
                }
            }
        } catch (Exception e) {
            // Log and display error message
            logError(e, ERROR_KEY, req);
        }
    }

    /**
     * Call the EJB Service implementation to do the validation work.
     * 
     * @param inputFields
     * @param req
     * @return validation result map
     */
    public Map validateForm(Map inputFields, Locale locale, HttpServletRequest req) throws ServletException {
        Map validationResult = new HashMap();
        getUserAuthInfo(req);

        getObjectFromHttpSession(FormServletBase.OPERATION, req);

        // Lookup order is parameter, request attribute, then session. A non-blank result is saved
        // in the session for later requests.
        String objectProfile = getObjectProfile(req);

        if (objectProfile != null && !objectProfile.equals("")) {
            bindObjectToHttpSession(FormServletBase.OBJECT_PROFILE, objectProfile, req);
        }

        if (objectProfile == null || objectProfile.equals("")) {
            objectProfile = (String) getObjectFromHttpSession(FormServletBase.OBJECT_PROFILE, req);
        }

        try {

            Form formBean = getFormBeanRemoteInterface(req);
            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            validationResult = formBean.validateFormData(signedToken, objectProfile, inputFields, getAttributePermissionsFromSession(req),
                    locale);

            // Any failure to remove the bean is ignored so the validation result is still
            // returned.
            try { // try removing enterprise bean

                formBean.remove();
            } catch (Throwable t) {
            }
        } catch (Exception e) { // NPE thrown

            // A null bean or a failed call ends here with the error message shown and an empty
            // result map.
            displayErrorMessage(req, FormValidationServlet.ERROR_KEY);
        }

        return validationResult;
    }

    /**
     * Unlike getParameter, the parameter is checked before the request attribute, and a
     * whitespace-only value is kept.
     */
    public String getObjectProfile(HttpServletRequest req) {
        String objectProfile = req.getParameter(OBJECT_PROFILE);
        if (objectProfile == null || objectProfile.equals("")) {
            objectProfile = (String) req.getAttribute(OBJECT_PROFILE);
        }
        if (objectProfile == null || objectProfile.equals("")) {
            objectProfile = (String) getObjectFromHttpSession(OBJECT_PROFILE, req);
        }
        return objectProfile;
    }
}
