/*
 * Helpers for the workflow designer servlets. They turn the organization and business unit
 * selected in navigation into a display name or a CompoundDN, include a page with an optional
 * error message, and send a request with no session to the logon page. They also build debug
 * strings. Each request overload reads the selection through NavigationHelper and then delegates
 * to its String overload. checkSessionTimeOut depends on forwardPage, and the class keeps no
 * mutable state.
 */
package com.ibm.itim.webclient.workflow.designer.servlet;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.workflow.CustomProcess;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A collection of utility methods.
 *
 */
class WfServletUtil {
    static final String PARAM_OPERATION = "operation";
    static final String ERROR_MESSAGE = "errorMessage";
    static final String SOME_ACCESS_NOT_ALLOWED = "com.ibm.itim.webclient.workflow.designer.servlet.SOME_ACCESS_NOT_ALLOWED";
    static final String NO_ENTRIES_SELECTED = "com.ibm.itim.webclient.NO_ENTRIES_SELECTED";


    /**
     * For verbose message in the server console
     */
    static void verbose(Object msg) {
        // Writes to standard output framed by blank lines and a rule, unlike forwardPage, which
        // reports through SystemLog.
        System.out.println("\n\n++++++++++++++++++++++++++++++++++++++++++++++");
        System.out.println(msg);
        System.out.println("++++++++++++++++++++++++++++++++++++++++++++++\n\n");
    }

    static void printContainers(String msg, String orgDN, String buDN, String lastContainerName) {
        verbose(msg + "\n" +
                        "orgDN            : " + orgDN + "\n" +
                        "buDN             : " + buDN + "\n" +
                        "lastContainerName: " + lastContainerName);
    }

    static String getLastContainerName(HttpServletRequest req) throws NavigationException {
        return getLastContainerName(
            req,
            NavigationHelper.getSelectedOrganization(req),
            NavigationHelper.getSelectedBusinessUnit(req));
    }

    static String getLastContainerName(HttpServletRequest req, String orgDN, String buDN)
            throws NavigationException {

        String lastContainerName = null;

        // A selected business unit takes precedence: its name is returned even if orgDN is null.
        // With orgDN "o=x" and buDN null the organization's name is returned, and with both null
        // the result is null.
        if (buDN != null) {
            lastContainerName = NavigationHelper.getSelectedBusinessUnitName(req);
        } else {
            lastContainerName = (orgDN == null) ?
                    null : NavigationHelper.getSelectedOrganizationName(req);
        }
        return lastContainerName;
    }

    static void forwardPage(
            ServletContext servletContext,
            HttpServletRequest req,
            HttpServletResponse res,
            String page) {

        WfServletUtil.forwardPage(servletContext, req, res, page, "");
    }

    static void forwardPage(
            ServletContext servletContext,
            HttpServletRequest req,
            HttpServletResponse res,
            String page,
            String errorMsg) {
        SystemLog systemLog = SystemLog.getInstance();

        // The content type is set before the include because an included resource cannot change
        // response headers.
        BaseServlet.setUTF8ContentType(res);
        try {
            // Without this, StringBuffer.append(null) would put the text "null" into the query
            // string, and the error attribute would be set to it.
            if (errorMsg == null)
                errorMsg = "";

            if (WfServletUtil.isValid(errorMsg))
                req.setAttribute(ERROR_MESSAGE, errorMsg);

            // Builds "/" + page + "?errorMessage=" + errorMsg, so page "logon" with no message
            // gives "/logon?errorMessage=". The page is included into the response rather than
            // forwarded.
            servletContext.getRequestDispatcher(
                new StringBuffer()
                .append('/')
                .append(page)
                .append('?')
                .append(ERROR_MESSAGE)
                .append('=')
                .append(errorMsg)
                .toString()).include(req, res);
        } catch (Exception e) {
            // Any exception is logged and swallowed, so the caller cannot tell whether the page
            // was written.
            systemLog.logError(
                    "com.ibm.itim.webclient.workflow.servlet.WfServletUtil",
                    "WfServletUtil.forwardPage ()",
                    e);
        }
    }

    static boolean isValid(String str) {
        // Only null and "" are rejected; a string of spaces counts as valid.
        return ((str != null && !str.equals("")) ? true : false);
    }

    static boolean checkSessionTimeOut(
            HttpSession session,
            ServletContext servletContext,
            HttpServletRequest req,
            HttpServletResponse res) {

        // A non-null session means no timeout. A true result tells the caller that the logon page
        // has already been written to the response.
        if (session != null)
            return false;

        //SessionTimeOut
        I18NMessage i18nMsg = new I18NMessage(LocaleUtil.getLocale(req), "tmsMessages");
        String message = i18nMsg.getMessage("main.jsp.sessionTimeout");

        // The logon page reads the localized timeout text from the "message" attribute. No error
        // message is passed, so the errorMessage attribute is left unset.
        req.setAttribute("message", message);
        WfServletUtil.forwardPage(servletContext, req, res, "logon");

        return true;
    }

    static String customProcessInfoCollectionToString(Collection col) {
        StringBuffer sb = new StringBuffer();

        // Null and empty input give different text. Every element must be a CustomProcess, or the
        // cast throws ClassCastException.
        if (col == null) {
            sb.append("null");
        } else if (col.size() <= 0) {
            sb.append("size is " + col.size());
        } else {
            Iterator i = col.iterator();
            while (i.hasNext()) {
                CustomProcess info = (CustomProcess)i.next();
                sb.append("CustomProcess [name=");
                sb.append(info.getName());
                sb.append("] ");
            }
        }

        return sb.toString();
    }

    static CompoundDN getCompoundDN(HttpServletRequest req) throws NavigationException {
        String orgDN = NavigationHelper.getSelectedOrganization(req);
        String buDN = NavigationHelper.getSelectedBusinessUnit(req);
        return WfServletUtil.getCompoundDN(orgDN, buDN);
    }

    static CompoundDN getCompoundDN(String orgDN, String buDN) {
        // Without an organization the result is null, even when buDN is set. A business unit DN is
        // appended after the organization DN.
        if (orgDN == null)
            return null;

        CompoundDN compoundDN = new CompoundDN(new DistinguishedName(orgDN));

        if (buDN != null)
            compoundDN.append(new DistinguishedName(buDN));

        return compoundDN;
    }

    /**
     * Return a map in String format. For debug purpose
     *
     * @param map - the map needs to be converted to String
     * @return the String rep of the map; null if the input map is null;
     *         "Empty Map: map with the size 0" if the map size is 0;
     */
    public static String mapToString(Map map) {
        if (map == null)
            return null;

        if (map.size() == 0)
            return "Empty Map: map with the size 0";

        StringBuffer sb = new StringBuffer("{");

        Set keySet = map.keySet();
        // Entries follow the key set's iteration order, one per line. For example, {a=1, b=null}
        // gives "{[a=1]\n[b=null]\n}", with null values printed as "null".
        for (Iterator i = keySet.iterator(); i.hasNext();) {
            Object key = i.next();
            Object value = map.get(key);
            sb.append("[");
            sb.append(key.toString());
            sb.append("=");
            sb.append((value == null) ? "null" : value.toString());
            sb.append("]\n");
        }

        sb.append("}");
        return sb.toString();
    }
}
