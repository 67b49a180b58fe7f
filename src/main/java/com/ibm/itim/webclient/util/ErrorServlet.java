package com.ibm.itim.webclient.util;

import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.system.SystemUserMO;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.home.CookieManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Locale;

import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet is used to display the various errors that can occur during
 * processing of WebClient requests.
 *
 */
public class ErrorServlet extends BaseServlet
{
    
    /**
     * Key under which an exception is stored.
     */
    public static final String ERROR_KEY = "com.ibm.itim.webclient.util.ErrorServlet.ERROR_KEY";
    
    /**
     * Key under which an error code is stored.
     */
    public static final String ERROR_CODE_KEY = "com.ibm.itim.webclient.util.ErrorServlet.ERROR_CODE_KEY";
    
    /**
     * URL of the ErrorServlet.
     */
    public static final String URL = "error";
    
    /**
     * A property that indicates how much information the user should be given
     * in response to an error.  
     */
    private static final String VERBOSITY = "enrole.ui.errorPage.verbosity";
    
    /**
     * A constant indicating that debug information should be displayed on the
     * error page to assist in diagnosing the error.  
     */
    private static final int DEBUG = 1;
    
    /**
     *  Key that identifies in the request a status code set by the servlet container.
     */
    private static final String STATUS_CODE = "javax.servlet.error.status_code";
    
    /**
     *  Key that identifies in the request an error message set by the servlet container.
     */
    public static final String ERROR_MSG = "javax.servlet.error.message";
    
    /**
     *  Label key for the error page title.
     */
    private static final String ERROR_PAGE_KEY = "errorPage";
    
    /**
     *  Label key for a status code.
     */
    private static final String STATUS_CODE_KEY = "statusCode";
    private static final String ERROR_CODE = "errorCode";
    
    /**
     * The key used to identify a general error message */
    private static final String GENERAL_MSG_KEY = "generalMessage";
    
    /**
     * The key used to identify an error message specific to the problem that occured */
    private static final String ERROR_MSG_KEY = "errorMessage";
    
    
    /**
     * The key used to identify an exception type */
    private static final String EXCEPTION_TYPE_KEY = "exceptionType";
    
    /**
     * The key used to identify the stack trace of a server error */
    private static final String STACK_TRACE_KEY = "stackTrace";
    
    /**
     * The key used to identify the request attributes */
    private static final String REQ_ATTR_KEY = "requestAttributes";
    
    /**
     * The key used to identify the request parameters */
    private static final String REQ_PARM_KEY = "requestParameters";
    
    /**
     * The key used to identify the session attributes */
    private static final String SESSION_ATTR_KEY = "sessionParameters";
    
    /**
     * Key used to identify message indicating that an unexpected error has
     * occurred.  This is the default message displayed to the user if no other
     * more specific error message can be identified.
     */
    private static final String UNKNOWN_ERROR = "com.ibm.itim.webclient.util.ErrorServlet.UNKNOWN_ERROR";
    
    /**
     * Key used to identify message indicating that an unexpected error has
     * occurred because the user has been deleted from the system.
     */
    private static final String USER_DOES_NOT_EXIST = "com.ibm.itim.webclient.util.ErrorServlet.USER_DOES_NOT_EXIST";
    
    /**
     * Name of the hidden form field carrying the error message.
     */
    private static final String MESSAGE = "message";
    
    /**
     * Name of message indicating that the user session has timed out.
     */
    private static final String TIMEOUT_ERROR = "main.jsp.sessionTimeout";
    
    /** Name of message parameter passed to logon servlet. */
    private static final String MESSAGE_KEY = "message";
    
    //  Some HTML tag names
    private static final String HTML = "html";
    private static final String HEAD = "head";
    private static final String TITLE = "title";
    private static final String BODY = "body";
    private static final String H3 = "h3";
    private static final String P = "p";
    private static final String TABLE = "table";
    private static final String TR = "tr";
    private static final String TD = "td";
    private static final String B = "b";
    
    //  Some HTML attribute names
    private static final String BGCOLOR_ATTR = "bgColor";
    
    //  Some HTML constants
    private static final String BGCOLOR = "#fafaee";
    
    //  ONLOAD call for error page client-side functionality
    private static final String ON_LOAD = "javascript:displayMessage(document);";
    private static final String ON_LOAD_KEY = "onLoad";
    
    //  Javascript
    private static final String SCRIPT = "<script language='JavaScript' src='script_library.js'></script>";
    
    private static final String GOT_TO_PREV = "gotoprev";
    private static final String Y = "Y";
    private static final String TIMEOUT_URL = "enrole.ui.timeoutURL";
    
    public void service (HttpServletRequest req, HttpServletResponse res)
                              throws ServletException, IOException
    {
        // Set Response content type.  This must be set before calling getWriter() or
        // the content type will default to ISO-8859-1
        setUTF8ContentType(res);
        
        Locale locale = null;
        
        // Get language and country requested by user.
        String language = req.getParameter ("language");
        String country = req.getParameter ("country");
        
        // Extract locale from request if possible.
        if (language != null && !language.equals (""))
        {
            locale = new Locale (language, country == null ? "" : country);
        }
        
        // if no locale was sent as a parameter, look for it in a cookie
        if (locale == null)
        {
            // Look for locale in a cookie.
            locale = CookieManager.getLocale (req);
            
            // If no cookie, try to get locale from request.
            if (locale == null)
            {
                locale = getLocale (req);
            }
        }
        
        //  Get current session
        HttpSession session = req.getSession(false);
        
        //  log debugging info
        SystemLog log = SystemLog.getInstance();
        // Logs the session object and whether the requested session id still matches, so a timeout
        // can be told apart from an id mismatch in the debug log.
        log.logDebug(this, "[ErrorServlet.service] session = " + session + '\n' + "Session is valid = " + req.isRequestedSessionIdValid());

        // No existing session, session does not match, or session is new.
        if ((session == null) || !req.isRequestedSessionIdValid() || session.isNew())
        {
            //  No session.  Construct a message letting user know.
            log.logDebug(this, "[ErrorServlet.service] NULL session ID: " + req.getRequestedSessionId());

            // Any missing, mismatched or brand-new session is treated as a timeout; the page is
            // never rendered without a session because the debug section and the user check below
            // both read session attributes.
            req.setAttribute("UIContext", "logon");
            I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
            String message = i18NMessage.getMessage(TIMEOUT_ERROR);
            req.setAttribute(MESSAGE_KEY, message);

            // Forward request to logon servlet to display
            // message.
            RequestDispatcher dispatcher = getServletContext()
                                                             .getRequestDispatcher(getTimeoutURL());
            // Forwarding rather than redirecting keeps the UIContext and message request
            // attributes visible to the timeout target; nothing may be written to the response
            // before this point or the forward fails.
            dispatcher.forward(req, res);
            return;
        }
        else {
            // Check whether user stil exist in ITIM system
            UserAuthInfo userAuthInfo = (UserAuthInfo) session.getAttribute("userAuthInfo");
            // The session holds no userAuthInfo attribute until a user logs on; without it the
            // existence check is skipped and the error page is rendered.
            if (userAuthInfo != null && !isUserExist(session, userAuthInfo.getUserDN()))
            {
                // A user removed from the system since logon gets the same logon forward as a
                // timeout, only with a different message.
                req.setAttribute("UIContext", "logon");
                I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
                String message = i18NMessage.getMessage(USER_DOES_NOT_EXIST);
                req.setAttribute(MESSAGE_KEY, message);
                
                // Forward request to logon servlet to display
                // message.
                RequestDispatcher dispatcher = getServletContext()
                                                                 .getRequestDispatcher(getTimeoutURL());
                dispatcher.forward(req, res);
                return;
            }
            
            // The writer is obtained only after both forwards are ruled out, and after the UTF-8
            // content type was set at the top of service.
            PrintWriter out = res.getWriter();
            
            //  local variables used for storing the work object for various
            //  HTML tag elements
            Tag html;
            Tag head;
            Tag title;
            Tag body;
            Tag h3;
            Tag p;
            Tag form;
            
            //  Message related variable
            String message;
            Input hiddenMessage;
            Input gotoPrev;

            html = new Tag(HTML);

            I18NMessage i18NMessage = new I18NMessage(locale, "Labels");
            String errorPage = i18NMessage.getMessage(ERROR_PAGE_KEY);
            
            //  Pass Title as string in the constructor to pick up default attributes
            title = new Tag(TITLE, errorPage);
            
            head = new Tag(HEAD, title);
            // The head is opened, the script include is written inside it, and then it is closed
            // by hand, because the Tag is only used for its open and close strings here.
            out.println(html.open() + head.open());
            
            out.println(SCRIPT);
            
            out.println(head.close());
            
            body = new Tag(BODY);
            body.addAttribute(BGCOLOR_ATTR, BGCOLOR);
            // The onLoad handler calls displayMessage, which is loaded by the script include
            // written into the head.
            body.addAttribute(ON_LOAD_KEY, ON_LOAD);

            // Put something intelligent into page that describes the error that occured.
            out.println(body.open());
            h3 = new Tag(H3, errorPage);
            out.println (h3.toString());
            
            //  Paragraph containing description of the error
            p = new Tag(P);
            // The error message of the request; a null or blank one falls back to the generic
            // unknown-error text.
            message = (String) req.getAttribute(ERROR_MSG);
            // a servlet's exception, also as the cause of another: its own message (the text of a
            // WebUIException, the message key of a ServletException) rather than the container's
            Throwable error = (Throwable) req.getAttribute("javax.servlet.error.exception");
            while (error instanceof ServletException && ((ServletException) error).getRootCause() instanceof ServletException)
            	error = ((ServletException) error).getRootCause();
            if (error instanceof ServletException && error.getMessage() != null)
            	message = error.getMessage();
          
            if (message == null ||
            		message.trim().length() == 0){
            	message = getErrorMessage(req, UNKNOWN_ERROR);
            }
            // a message key gives its text
            message = getErrorMessage(req, message);
            // The message is escaped for the visible paragraph, while the hidden field below
            // receives it unescaped through Input.
            p.setValue(i18NMessage.getMessage(ERROR_MSG_KEY) + ": " + escapeHtml(message));
            out.println (p.toString());

            //  Message written to hidden form to pass to logon screen
            form = new Tag("form");
            
            // The form is named "body", reusing the BODY tag-name constant, presumably so the
            // client script can find it as document.body's form by name.
            form.addAttribute("name", BODY);
            out.println(form.open()); 
            
            //  Write hidden message variable
            hiddenMessage = new Input("hidden", MESSAGE, message);
            out.println(hiddenMessage.toString());
            
            //  Write hidden gotoprev variable
            gotoPrev = new Input("hidden", GOT_TO_PREV, Y);
            // gotoprev=Y travels with the hidden message for the client-side onLoad script.
            out.println(gotoPrev.toString());
            
            out.println(form.close());
            
            //  Add some debugging information to this page if required by the user.
            //  Determine verbosity of error page from property file.
            int verbosity = 0;
            try
            {
                PropertiesManager propertiesManager = PropertiesManager.gInstance();
                String verbosityProp = propertiesManager.getProperty("enrole.ui", VERBOSITY);
                verbosity = new Integer(verbosityProp).intValue();
            }
            catch (Exception e)
            {
                SystemLog.getInstance().logError(this, e.getMessage(), e);
            }
            
            // Determine whether additional information should be added to error page.
            if (verbosity >= DEBUG)
            {
                //  Get request information for debugging
                Enumeration names = req.getAttributeNames();
                Object value;
                
                Tag b = new Tag(B);
                b.setValue(i18NMessage.getMessage(REQ_ATTR_KEY)+":");
                // The same paragraph and bold tags are reused for each section heading by
                // resetting their values before each println.
                p.setValue(b);
                out.println(p.toString());
                
                Tag table = new Tag(TABLE);
                out.println(table.open());
                
                Tag tr;
                Tag td;
                Tag td2;
                Tag td3;
                
                //  Cycle through the attributes in the request object and output the name,
                //  value and class of the attribute.
                while (names.hasMoreElements())
                {
                    String name = (String) names.nextElement();
                    value = req.getAttribute(name);
                    
                    tr = new Tag(TR);
                    out.println(tr.open());
                    td = new Tag(TD, escapeHtml(name));
                    td2 = new Tag(TD, escapeHtml(value));
                    // The attribute class is printed unescaped; a null attribute value would throw
                    // here, though enumerated names normally have values.
                    td3 = new Tag(TD, value.getClass());
                    out.println(td.toString()
                                + td2.toString()
                                + td3.toString());
                        
                    out.println(tr.close());
                }
                
                out.println(table.close());
                
                //  !!Using same paragraph element as before, reset value text
                Enumeration paramNames = req.getParameterNames();
                b.setValue(i18NMessage.getMessage(REQ_PARM_KEY)+":");
                p.setValue(b);
                out.println(p.toString());
                out.println(table.open());

                //  Cycle through the parameters and output key/value pairs
                while(paramNames.hasMoreElements())
                {
                    // Get next parameter name, use name to get value, then print out name
                    // and value.
                    String name = (String)paramNames.nextElement();
                    // Only the first value of a multi-valued parameter is shown.
                    String paramValue = req.getParameter(name);
                    
                    tr = new Tag(TR);
                    out.println(tr.open());
                    td = new Tag(TD, escapeHtml(name));
                    td2 = new Tag(TD, escapeHtml(paramValue));
                    out.println(td.toString() + td2.toString());
                    out.println(tr.close());
                }
                
                out.println(table.close());
                
                //  Obtain the session associated with this request and extract the
                //  session's significant values
                
                // re-use paragraph element
                b.setValue(i18NMessage.getMessage(SESSION_ATTR_KEY)+":");
                p.setValue(b);
                out.println(p.toString());
                //  Cycle through and print attribute names and values
                Enumeration sessionNames = session.getAttributeNames();
                out.println(table.open());
                while (sessionNames.hasMoreElements())
                {
                    String name = (String)sessionNames.nextElement();
                    value = session.getAttribute(name);
                    tr = new Tag(TR);
                    out.println(tr.open());
                    td = new Tag(TD, escapeHtml(name));
                    td2 = new Tag(TD, escapeHtml(value));
                    out.println(td.toString() + td2.toString());
                    out.println(tr.close());
                }
                out.println(table.close());
            }
            
            //  Close any remaining open tags
            out.println(body.close() + html.close());
        }
    }
    
    /*
     * Encode a value as HTML text.
     */
    private static String escapeHtml(Object value)
    {
        // Null passes through as null so a missing value does not throw; the Tag then decides how
        // to render it.
        if (value == null)
        {
            return null;
        }
        String text = value.toString();
        // Escapes the five HTML-significant characters; for example a<b becomes a&lt;b, so request
        // data cannot inject markup into the page.
        StringBuffer buf = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }
    
    /*
     * Determine whether specified user exists in the ITIM system.
     */
    private boolean isUserExist(HttpSession session, String userDN) 
    {
        //  Check user's status in database before proceeding.
        boolean userExist = false;
        
        try
        {
            // The subject comes from the session attribute "subject" and is passed to SystemUserMO
            // to look the user up under that identity.
            Subject subject = (Subject)session.getAttribute("subject");
            PlatformContext platform = ITIMPlatformContext.getInstance();
            
            // Obtain user account.
            SystemUserMO systemUserMO = new SystemUserMO(platform,
                                                         subject,
                                                         new DistinguishedName(userDN));
            
            SystemUser user = systemUserMO.getData();

            if (user != null) {
            	userExist = true;
            }
        }
        catch (Exception e)
        {
            // Any lookup failure, including a malformed DN, counts as the user not existing, which
            // sends the caller to the logon page.
            SystemLog.getInstance().logError(this, e.getMessage(), e);
        }
        
        return userExist;
    }
    
	/*
	 * Get URL to direct browser to when user times out.
	 */
	private String getTimeoutURL() {
		// The default /logon is kept only if the property read throws; a null property value
		// yields "/null".
		String timeoutURL = "/logon";

		try {
			PropertiesManager pm = PropertiesManager.gInstance();
			timeoutURL = "/" + pm.getProperty("enrole.ui", TIMEOUT_URL);
		} catch (Exception e) {
			SystemLog.getInstance().logError(this, e.getMessage(), e);
		}
		return timeoutURL;
	}
    
}
