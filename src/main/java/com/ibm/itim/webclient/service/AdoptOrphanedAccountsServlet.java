package com.ibm.itim.webclient.service;

import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Entry servlet for the adopt-orphaned-accounts page. It builds the breadcrumb path and abort
 * target, then renders AdoptOrphanedAccountsScreen. On failure it shows the orphan list with an
 * error message instead.
 */
public class AdoptOrphanedAccountsServlet extends BaseServlet {

    // Action constant(s)
    private static final String ADOPT_ACCOUNT_KEY = "adoptOrphan";
    private static final String ORPHAN_KEY = "orphanManagement";

    // Session attribute holding the service name
    private static final String SERVICE_SESSION_NAME = "service_session_name";

    // Text for un-named service
    private static final String UNNAMED_SERVICE = "Un-named Service";

    private static final String SESSION_TIME_OUT = "main.jsp.sessionTimeout";

    private static final String ORPHAN_NO_DN = "orphan_no_dn_selected";

    /**
     * {@inheritDoc}
     */
    public void service( HttpServletRequest req , HttpServletResponse res )
        throws ServletException , IOException {

        setUTF8ContentType( res );

        HttpSession session = req.getSession( false );
        if( session == null ) {
            // Without a session there is no signed-in subject or stored selection. The servlet
            // sends the user back to logon with the session-timeout message before any work.
            I18NMessage timeoutMessages = new I18NMessage( getLocale(req), "tmsMessages" );
            req.setAttribute( "message", timeoutMessages.getMessage( SESSION_TIME_OUT ) );
            getServletContext().getRequestDispatcher( "/logon" ).forward( req, res );
            return;
        }

        I18NMessage errI18Message = new I18NMessage( getLocale(req), "tmsMessages" );
        SystemLog                   log                     = SystemLog.getInstance();

        String serviceName = "";

        try {

            I18NMessage messages = new I18NMessage(getLocale(req),"Messages");
            I18NMessage labels = new I18NMessage(getLocale(req),"Labels");

            //coming from the service search screen
            // name is associated with service
            // org_dn is the dn of the org pertaining to the service

            String unitName = req.getParameter("name");
            // The name falls back to the session value when the parameter is absent or empty. It
            // may still be null, and is then passed into the path as is.
            if( unitName == null || unitName.equalsIgnoreCase("") ) {

                unitName = (String)session.getAttribute("name");
            }

            // Get the organization DN
            String orgDN = (String)session.getAttribute("org_dn");
            if( orgDN!=null && !orgDN.equals("") ) {
                // The org DN is copied forward only when present, so an earlier orgDNforSearch
                // stays in place otherwise.
                session.setAttribute("orgDNforSearch",orgDN);
            }

            //business unit: not needed for account management, unset before going to next screen
            session.setAttribute("buDNForSearch","");

            // Get the service name is available
            serviceName = (String)session.getAttribute(SERVICE_SESSION_NAME);

            if (serviceName == null || serviceName.equalsIgnoreCase("") ) {
                // Keeps the breadcrumb from showing an empty segment when no service name was
                // stored.
                serviceName = UNNAMED_SERVICE;
            }

            // Construct the page path
            String orphanLabel = labels.getMessage(ORPHAN_KEY);

            String context = UIContext.getUIContext(req);

            String pathText = "";
            // The provisioning context adds the unit name to the path. Other contexts use only the
            // base, the service and the orphan label.
            if (context.equalsIgnoreCase("provisioning")) {
            pathText = Path.getPath(labels, new String[] {UIContext.getPathBase(req), unitName, serviceName, orphanLabel});
            } else {
                pathText = Path.getPath(labels, UIContext.getPathBase(req), serviceName, orphanLabel );
            }

            String finalPathText = labels.getMessage(ADOPT_ACCOUNT_KEY);

            // if the calling page set a call path, abort back to it,
            // otherwise abort back to the account list
            String callPath = (String)session.getAttribute("adoption_call_path");
            // Cancel returns to the page that started the adoption if it recorded one, and to the
            // account list otherwise.
            if( callPath==null || callPath.equals("") ) {
                setAbortURL(req,"account_list");
            } else {
                setAbortURL(req,callPath);
            }

            UserAuthInfo userAuthInfo = getUserAuthInfo( req );

            //get UserDN of logged in person
            String userDN = getUserDN(req);

            Hashtable params = new Hashtable();
            params.put("path",pathText);
            params.put("finalPath",finalPathText);


            String helpText = HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req,
                                                                "PROVISIONING_SERVICES_ORPHANACCOUNT_ADOPT");

            // send xml to user screen

            AdoptOrphanedAccountsScreen screen = new AdoptOrphanedAccountsScreen(req , userAuthInfo,userDN,
                                                    pathText, finalPathText, helpText);

            // The screen's getTheXML throws a ServletException on any error, so failures reach the
            // catch below.
            toHtml( screen.getTheXML(), params, req, res );

        }  catch (Exception ex) {
              log.logError(this, ex.getMessage(), ex);
              // The error message comes from the adopt-control message key, so this servlet and
              // the adopt control servlet show the same failure text.
              String message = errI18Message.getMessage("com.ibm.itim.webclient.service.AdoptControlServlet.ADOPTION_FAILED");
              // Sending user back to list servlet
              forwardToListServlet( req , res ,"orphan_list_servlet", message );

        }
    }

    /**
     * Includes the list servlet output
     */
    private void forwardToListServlet(HttpServletRequest req, HttpServletResponse res, String url, String err_msg) throws ServletException
    {

       try {
           // The message is added to the query string without URL encoding. Characters such as &
           // or # in it would split or cut off the parameter.
           getServletContext().getRequestDispatcher(new StringBuffer()
           .append("/")
           .append( url )
           .append( "?" )
           .append( "orphanErrorMessage" )
           .append( "=" )
           .append( err_msg )
           .toString()).include(req, res);
       } catch (Exception e) {

           SystemLog.getInstance().logFatal( this , e.getMessage() , e );
           throw new ServletException(e.getMessage());
       }


    }
}
