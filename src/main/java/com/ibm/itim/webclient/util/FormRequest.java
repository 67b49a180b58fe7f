/*
 * Resolves named form values for a servlet request by checking, in order, the request parameters,
 * the request attributes and the attributes of an existing session, and taking the first value
 * that is neither null nor empty. getRequestParams runs that lookup for a fixed set of eleven
 * names and builds a map that holds only the names that resolved to a non-empty value. Callers can
 * therefore test whether a value was given with containsKey. No method here creates a session.
 */
package com.ibm.itim.webclient.util;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FormRequest {

    public static Map getRequestParams(HttpServletRequest req) {

        // A name whose lookup ends in null or an empty string is left out of the map, not stored
        // with an empty value.
        Map params = new HashMap();
        String object_profile = getParameter("object_profile", req);
        String operation = getParameter("operation", req);
        String container_type = getParameter("container_type", req);
        String container_dn = getParameter("container_dn", req);
		String search_base = getParameter("search_base", req);
        String target_type = getParameter("target_type", req);

        String cue = getParameter("cue", req);

        String path = getParameter("path", req); // for deleting attachments
        String finalPath = getParameter("finalPath", req); // for deleting
                                                            // attachments
        String checkAccessRights = getParameter("checkAccessRights", req);
        String requiredFields = getParameter("requiredFields", req);

        if (!isNullOrEmpty(object_profile)) {
            params.put("object_profile", object_profile);
        }
        if (!isNullOrEmpty(operation)) {
            params.put("operation", operation);
        }
        if (!isNullOrEmpty(container_type)) {
            params.put("container_type", container_type);
        }
        if (!isNullOrEmpty(container_dn)) {
            params.put("container_dn", container_dn);
        }
		if (!isNullOrEmpty(search_base)) {
            params.put("search_base", search_base);
        }
        if (!isNullOrEmpty(target_type)) {
            params.put("target_type", target_type);
        }
        if (!isNullOrEmpty(cue)) {
            params.put("cue", cue);
        }
        if (!isNullOrEmpty(path)) {
            params.put("path", path);
        }
        if (!isNullOrEmpty(finalPath)) {
            params.put("finalPath", finalPath);
        }
        if (!isNullOrEmpty(checkAccessRights)) {
            params.put("checkAccessRights", checkAccessRights);
        }
        if (!isNullOrEmpty(requiredFields)) {
            params.put("requiredFields", requiredFields);
        }
        return params;
    }

    public static String getParameter(String fieldName, HttpServletRequest req) {

        String field = null;

        // An empty parameter such as cue= counts as absent, so a request attribute or session
        // attribute with the same name can still supply the value.
        field = req.getParameter(fieldName);
        if (isNullOrEmpty(field)) {
            // The cast throws ClassCastException when the attribute exists but is not a String.
            // The session lookup below behaves the same way.
            field = (String) req.getAttribute(fieldName);
        }
        if (isNullOrEmpty(field)) {
            field = (String) getObjectFromHttpSession(fieldName, req);
        }

        // Null when all three sources are missing. It can be an empty string only when the session
        // itself holds one.
        return field;
    }

    /**
     * Same as <code>getParameter(String, HttpServletRequest)</code> with the
     * arguments in reverse order (req before fieldName).
     */
    public static String getParameter(HttpServletRequest req, String fieldName) {
        // delegate to the original signature
    	return getParameter(fieldName, req);
    }

    public static Object getObjectFromHttpSession(String name, HttpServletRequest req) {
        // Uses getSession(false), so a request without a session gets null here instead of
        // starting a new session.
        HttpSession session = getSession(req);
        if (session == null) {
            return null;
        }
        return session.getAttribute(name);
    }

    /**
     * <p>
     * Returns the <code>HttpSession</code> associated with the specified
     * <code>HttpServletRequest</code>.
     * </p>
     * 
     * @param req
     *            The <code>HttpServletRequest</code> that contains the
     *            <code>HttpSession</code> associated with the the end user of
     *            the application.
     * 
     * @return <code>HttpSession</code> associated with the end user of the
     *         application, or <code>null</code> if there is none.
     */
    public static HttpSession getSession(HttpServletRequest req) {
        return req.getSession(false);
    }

    public static boolean isNullOrEmpty(String param) {
        // A string of spaces is not empty by this test.
        return (param == null || param.equals(""));
    }
}
