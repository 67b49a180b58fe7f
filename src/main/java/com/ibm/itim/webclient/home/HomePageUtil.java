package com.ibm.itim.webclient.home;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.request.RequestSearchManager;
import com.ibm.itim.apps.ejb.request.RequestSearchManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.itim.webclient.util.UserAuthHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class HomePageUtil {
    /**
     * Session attribute name under which the home-page key is stored by setHomePage and read by
     * getHomePage.
     */
    private static final String HOME_PAGE = "home_page";

    private static final String BASE_URL = "";

    private static final String TO_DO = "Tab=ToDo";

    private static final String PENDING = "Tab=Pending";

    private static final String COMPLETED = "Tab=Completed";

    /**
     * Marks the web application root inside the request URL; getAbsoluteITIMURL keeps the request
     * URL up to and including the first occurrence of this segment.
     */
    private static final String ITIM_URI = "/enrole/";

    private final static String CLASS_NAME = HomePageUtil.class.getName();

    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

    private static final SystemLog messageLogger = SystemLog.getInstance();

    /**
     * Only static helpers, so no instances.
     */
    private HomePageUtil() {
    }

    /**
     * Returns null when no key was ever stored; getSession(false) creates no session, so one must
     * already exist.
     */
    public static String getHomePage(HttpServletRequest req) {
    	HttpSession session = req.getSession(false);
        return (String) session.getAttribute(HOME_PAGE);
    }

    /**
     * Stores the key as given without checking it; callers can use isValidHomePage first.
     */
    public static void setHomePage(HttpServletRequest req, String homePage) {
    	HttpSession session = req.getSession(false);
    	SessionBinder.setAttribute(session, HOME_PAGE, homePage);
    }

    /*
     * Redirects the user to the home page.
     */
    public static void redirectToHomePage(HttpServletRequest req,
            HttpServletResponse res, boolean checkToDoList)
            throws ServletException, IOException {

        if (checkToDoList && !toDoListEmpty(req)) { // User has a non-empty ToDo list

            // Redirects to ToDo list page
            String url = "request?UIContext=myEnrole&Tab=ToDo";
            // Shortcut and UI context are set before sendRedirect so they are in place when the
            // redirected request arrives.
            ShortCutContext.setShortCutContext(req, "toDoList");
            UIContext.setUIContext(req, "myEnrole");
            res.sendRedirect(getAbsoluteITIMURL(req, url));
        } else {

            // At this point, we have an empty ToDo List or we aren't verifying
            redirectToHomePage(req, res);
        }
    }

    /*
     * Verifies that home page is one of the known home page values.
     */
    public static boolean isValidHomePage(String homePage) {
        // A null key fails every test below and gives false. "change_password" is accepted even
        // though redirectToHomePage has no branch of its own for it; it lands in the default
        // branch, which also redirects to change_password.
        if (homePage != null && homePage.equals("change_password")) {
            return true;
        }
        if (homePage != null && homePage.equals("ACCOUNT_HOMEPAGE")) {
            return true;
        } else if (homePage != null && homePage.equals("TODO_HOMEPAGE")) {
            return true;
        } else if (homePage != null && homePage.equals("PENDING_HOMEPAGE")) {
            return true;
        } else if (homePage != null && homePage.equals("COMPLETED_HOMEPAGE")) {
            return true;
        } else if (homePage != null && homePage.equals("DELEGATE_HOMEPAGE")) {
            return true;
        }

        else {
            return false;
        }
    }

    /*
     * Redirects the user to the home page.
     */
    public static void redirectToHomePage(HttpServletRequest req,
            HttpServletResponse res) throws IOException {

        // Null becomes "" so the equals checks below cannot throw; "" then reaches the final else.
        String homePage = getHomePage(req);

        if (homePage == null) {
            homePage = "";
        }

        // This initial value is always replaced by one of the branches below.
        String url = "change_password";

        if (homePage.equals("DELEGATE_HOMEPAGE")) {
            // Redirects to delegate list
            url = "delegate_list_servlet";
            ShortCutContext.setShortCutContext(req, "delegateAuthority");
        } else if (homePage.equals("ACCOUNT_HOMEPAGE")) {
            // Redirects to account list
            url = "account_list";
            ShortCutContext.setShortCutContext(req, "manageAccount");
        } else if (homePage.equals("TODO_HOMEPAGE")) {
            // Redirects to ToDo list page
            url = "request?UIContext=myEnrole&Tab=ToDo";
            ShortCutContext.setShortCutContext(req, "toDoList");
        } else if (homePage.equals("PENDING_HOMEPAGE")) {
            // Redirects to Pending Request page
            url = "request?UIContext=myEnrole&Tab=Pending";
            ShortCutContext.setShortCutContext(req, "viewPendingRequest");
        } else if (homePage.equals("COMPLETED_HOMEPAGE")) {
            // Redirects to Completed Request page
            url = "request?UIContext=myEnrole&Tab=Completed";
            ShortCutContext.setShortCutContext(req, "viewCompletedRequest");
        } else { // Probably HOME_PAGE

            // Redirects to change password page
            url = "change_password";
            // Default branch for "", unknown keys and "change_password"; besides the shortcut it
            // sets session attributes firstTime="true" and UIContext="myEnrole".
            ShortCutContext.setShortCutContext(req, "managePassword");
            HttpSession session = req.getSession(false);
            SessionBinder.setAttribute(session, "firstTime", "true");
            SessionBinder.setAttribute(session, "UIContext", "myEnrole");
        }

        // Runs for every branch, so the UI context is always "myEnrole" before the redirect.
        UIContext.setUIContext(req, "myEnrole");
        res.sendRedirect(getAbsoluteITIMURL(req, url));
    }

    /*
     * Constructs the absolute URL to the ITIM server and prepends it to the
     * specified relative URL.
     */
    public static String getAbsoluteITIMURL(HttpServletRequest req,
            String relativeURL) {

        // For a request URL whose path is /enrole/logon, everything up to and including /enrole/
        // is kept and "account_list" appended, giving a URL ending in /enrole/account_list.
        String absoluteServletURL = req.getRequestURL().toString();
        int index = absoluteServletURL.indexOf(ITIM_URI);
        int itimUriLength = ITIM_URI.length();
        // Equivalent to a startsWith("/") test; one leading slash is dropped so the join below
        // does not produce "//". An empty relative URL is left as is.
        if (relativeURL.indexOf("/") != -1
                && relativeURL.indexOf("/") == 0) {
            relativeURL = relativeURL.substring(1);

        }
        // When /enrole/ is absent from the request URL, the relative URL is returned as is (minus
        // any leading slash), and the container resolves it against the current request.
        if (index != -1) {
            String absoluteITIMURL = absoluteServletURL.substring(0, index
                    + itimUriLength);
            absoluteITIMURL = absoluteITIMURL + relativeURL;

            return absoluteITIMURL;
        } else {
            return relativeURL;
        }
    }

    /*
     * Returns an array of size two, where the entry at [0] is the home page url
     * and the entry at [1] is the short cut context
     */
    public static String[] getHmPgAndShortcut(HttpServletRequest req) {
        // These defaults stay when the home page is null or not recognised. The query separators
        // are written as "&amp;", unlike the redirect URLs, so these values suit markup rather
        // than sendRedirect.
        String servletURLandShortcut[] = { "change_password", "managePassword" };
        // A null key is treated as "" and keeps the defaults set above.
        String homePage = getHomePage(req);

        if (homePage == null) {
            homePage = "";
        }

        if (homePage.equals("TODO_HOMEPAGE")) {
            servletURLandShortcut[0] = "request?UIContext=myEnrole&amp;Tab=ToDo";
            servletURLandShortcut[1] = "toDoList";
        } else if (homePage.equals("DELEGATE_HOMEPAGE")) {
            servletURLandShortcut[0] = "delegate_list_servlet";
            servletURLandShortcut[1] = "delegateAuthority";
        } else if (homePage.equals("ACCOUNT_HOMEPAGE")) {
            servletURLandShortcut[0] = "account_list";
            servletURLandShortcut[1] = "manageAccount";
        } else if (homePage.equals("TODO_HOMEPAGE")) {
            servletURLandShortcut[0] = "request?UIContext=myEnrole&amp;Tab=ToDo";
            servletURLandShortcut[1] = "toDoList";
        } else if (homePage.equals("PENDING_HOMEPAGE")) {
            servletURLandShortcut[0] = "request?UIContext=myEnrole&amp;Tab=Pending";
            servletURLandShortcut[1] = "viewPendingRequest";
        } else if (homePage.equals("COMPLETED_HOMEPAGE")) {
            servletURLandShortcut[0] = "request?UIContext=myEnrole&amp;Tab=Completed";
            servletURLandShortcut[1] = "viewCompletedRequest";
        }
        // A new array is built on every call, so callers may change it.
        return servletURLandShortcut;
    }

    /*
     * Returns true iff the user has nothing in their ToDo list.
     */
   private static boolean toDoListEmpty(HttpServletRequest req)
            throws ServletException, IOException {
        // Declared outside the try so the finally block can remove the bean even when a later step
        // fails.
        RequestSearchManager reqSearchManager = null;

        try {
            // JNDI lookup of the request search home; a NamingException from the lookup is logged
            // and rethrown as a ServletException below.
            RequestSearchManagerHome reqSearchManagerHome = (RequestSearchManagerHome) EJBFactory
                    .getHome("enroleejb.RequestSearchManagerHome",
                            RequestSearchManagerHome.class);
            // A bean is created for each call and removed in the finally block.
            reqSearchManager = reqSearchManagerHome.create();
            UserAuthInfo userAuthInfo = UserAuthHelper.getUserAuthInfo(req);
            DistinguishedName userDN = new DistinguishedName(userAuthInfo
                    .getUserDN());
            // The JAAS subject kept in the session under "subject" is turned into the
            // authentication object the search needs.
            Subject subject = (Subject) req.getSession(false).getAttribute("subject");
            Integer size = reqSearchManager.getNumWorks(AuthenticationObjectExtractor.getAuthenticationObject(subject), userDN);
            // A count of 0 gives true; any other count gives false.
            return (size.intValue() == 0);
        } catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "toDoListEmpty",
                    e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            messageLogger.logError(CLASS_NAME, "toDoListEmpty", sep
                    .getMessageId(), sep.getTokens());
            // Only the message id travels in the ServletException; the full exception goes to the
            // trace log and the message tokens to the system log.
            throw new ServletException(sep.getMessageId());
        } catch (CreateException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "toDoListEmpty",
                    e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            messageLogger.logError(CLASS_NAME, "toDoListEmpty", sep
                    .getMessageId(), sep.getTokens());
            throw new ServletException(sep.getMessageId());
        } catch (EnroleAuthorizationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "toDoListEmpty",
                    e);

            // The user isn't authorized for the search, so we
            // should go to the ToDo home page.
            return false;
        } catch (AppProcessingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "toDoListEmpty",
                    e);
            messageLogger.logError(CLASS_NAME, "toDoListEmpty", e
                    .getMessageId(), e.getTokens());
            throw new ServletException(e.getMessageId());
        } catch (ApplicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "toDoListEmpty",
                    e);
            messageLogger.logError(CLASS_NAME, "toDoListEmpty", e
                    .getMessageId(), e.getTokens());
            throw new ServletException(e.getMessageId());
        } finally {
            // Always remove the EJBObject.
            try {
                // Still null when the lookup or create failed, so there is nothing to remove.
                if (reqSearchManager != null) {
                    reqSearchManager.remove();
                }
            } catch (RemoveException e) {
                // Ignore exception.
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                        "toDoListEmpty", e);
            }
        }
    }
}
