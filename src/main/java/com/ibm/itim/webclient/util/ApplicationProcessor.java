/*
 * Includes, within the current response, a resource of this web application named by the "target"
 * request parameter, or by the "target" request attribute when no parameter is sent. A parameter
 * value is first checked by isClientAccessible, and a rejected one is logged and nothing is
 * included. An exception raised during the include is logged and reported through
 * displayErrorMessage with this class's error key.
 */
package com.ibm.itim.webclient.util;

import com.ibm.itim.logging.SystemLog;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ApplicationProcessor
    extends BaseServlet
{
    public static final String URL = "app_processor";

    private static final String APP_PROCESS_ERROR_KEY =
        "com.ibm.itim.webclient.util.ApplicationProcessor.APP_PROCESS_ERROR_KEY";

    private static final String ACTION = "action";
    private static final String CHECK_LOGIN = "check_login";

    public ApplicationProcessor()
    {
        super();
    }

    /**
     * <P>The service method includes the resource named by the "target"
     * request parameter or, failing that, the "target" request attribute.
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        // The content type is set first so it is in place before any included resource writes
        // output.
        setUTF8ContentType(res);

        try
        {
            logRequest(req);

            String target = req.getParameter("target");

            // A target named by the client may not reach resources that the
            // container keeps from direct client access.
            if (target!=null && !isClientAccessible(target))
            {
                SystemLog.getInstance().logError(this,
                    "Target is not accessible: " + target);
                // The method returns without writing an error page, so the response carries only
                // what was set before the check.
                return;
            }

            // Fall back to the request attribute.
            if (target==null)
            {
                // Only the parameter is checked; a value taken from the request attribute is used
                // as it is.
                target = (String)req.getAttribute("target");
            }

            if (target!=null)
            {
                RequestDispatcher dispatcher =
                    this.getServletContext().getRequestDispatcher("/" + target);

                if (dispatcher!=null)
                {
                    // With include, the target writes into this response while this servlet keeps
                    // control of the response.
                    dispatcher.include(req, res);
                }
            }
        }
        catch (Exception e)
        {
            SystemLog.getInstance().logError(this, e.getMessage(), e);

            displayErrorMessage(req, APP_PROCESS_ERROR_KEY);

            return;
        }
    }

    /*
     * Checks that a path stays inside the web application and outside of
     * WEB-INF and META-INF.
     */
    private static boolean isClientAccessible(String target)
    {
        int query = target.indexOf('?');
        // The query string is cut off so the checks apply only to the path.
        String path = (query >= 0) ? target.substring(0, query) : target;
        // The path is split on both slash and backslash, so backslash-separated paths get the same
        // checks.
        String[] segments = path.split("[/\\\\]");
        String first = null;
        for (int i = 0; i < segments.length; i++)
        {
            String segment = segments[i];
            int param = segment.indexOf(';');
            if (param >= 0)
            {
                // Text after ';' is dropped, so a segment like "WEB-INF;x" is still compared as
                // "WEB-INF".
                segment = segment.substring(0, param);
            }
            // Empty and "." segments are skipped, so in "//./WEB-INF/web.xml" the first real
            // segment is WEB-INF.
            if (segment.length() == 0 || segment.equals("."))
            {
                continue;
            }
            if (segment.equals(".."))
            {
                // Any ".." segment rejects the target, even one that would still resolve inside
                // the application.
                return false;
            }
            if (first == null)
            {
                first = segment;
            }
        }
        // Only the first real segment is compared, ignoring case: "web-inf/x" is rejected,
        // "a/WEB-INF/x" passes, and a path with no real segments, such as "/", passes.
        return first == null
            || !(first.equalsIgnoreCase("WEB-INF") || first.equalsIgnoreCase("META-INF"));
    }
}
