/*
 * Entry point for the policy enforcement screen. It first checks for a session. Without one it
 * forwards to the popup timeout page in the configuration context, or to the logon page with a
 * timeout message otherwise. With a session, it takes the operation from "operation" or "command",
 * builds the path header, and lets EnforcePolicyScreen produce the page XML, which is rendered.
 * When the screen returns no XML, the request goes on to the enforce_policy_control servlet, which
 * confirms and submits the change, and errors are forwarded to the service submenu.
 */
package com.ibm.itim.webclient.service;

import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class EnforcePolicyServlet
    extends ListRenderingServlet {

    /**
     * Relative URL of this servlet.
     */
    public static final String URL = "enforce_policy";
    private static final String SESSION_TIMED_OUT_MSG = "main.jsp.sessionTimeout";

	public static final String DISPLAY = "display";
	public static final String RESET = "reset";
	public static final String CANCEL = "cancel";
	public static final String TO_MODIFY = "tomodify";

	private static final String ENFORCE_POLICY = "enforcePolicy";
	private static final String PROPERTIES = "properties";

    /**
     * Entry point of this Servlet
     * @param req     the request send by the client to the server
     * @param res     the response send by the server to the client
     * @exception ServletException if the request could not be handled
     * @exception IOException if an input or output error is detected when the servlet handles the GET request
     */
    public void service( HttpServletRequest req, HttpServletResponse res )
        throws ServletException, IOException
    {
		ServletContext servletContext = getServletConfig().getServletContext();

        HttpSession session = req.getSession( false );
        // Without a session nothing below can run, since the unit name and service DN are read
        // from it.
        if (session == null) {
			if ( UIContext.getUIContext(req).equals("configuration") ) {
				servletContext.getRequestDispatcher("/popUpSessionTimedOut.jsp").forward(req,res);
				return;
			}
			else {
	            // The timeout message is localized and passed to the logon page as the message
	            // attribute.
	            I18NMessage i18NMessage = new I18NMessage(getLocale(req), "tmsMessages");
	            String message = i18NMessage.getMessage(SESSION_TIMED_OUT_MSG);
	            req.setAttribute( "message", message );
				servletContext.getRequestDispatcher("/logon").forward(req,res);
				return;
			}
        }

        setUTF8ContentType(res);

        try
        {
            // Sets the service submenu as the abort target.
            setAbortURL( req, "service_submenu" );
            String operation = req.getParameter( "operation" );
            // A blank operation falls back to the command parameter, and a missing one becomes the
            // empty string, so EnforcePolicyScreen always gets a non-null operation.
            if( operation == null || operation.trim().length() == 0 )
            {
                operation = req.getParameter( "command" );
            }
            if( operation == null )
            {
                operation = "";
            }

            Hashtable params = new Hashtable();
            String reconXML = null;

            // EnforcePolicyScreen decides from the operation whether a page is shown; a null
            // result hands the request, with the same parameters, to the control servlet.
            reconXML = createEnforcementScreen(req, servletContext, operation);
            if (reconXML != null) {
               toHtml(reconXML, params, req, res);
            }
            else { // no screen to render, hand the request over to the control servlet
               RequestDispatcher dispatcher = servletContext.getRequestDispatcher("/enforce_policy_control");
               if (dispatcher != null) dispatcher.forward(req, res);
            }
		}
        catch( ServletException e )
        {
            // Both exception kinds end in the same redirect with the exception's message.
            redirectError(e.getMessage(), req, res);
		}
        catch( Exception e )
		{
            redirectError(e.getMessage(), req, res);
		}
    }

    /**
     * Create the XML screen
     * @param req
     * @param servletContext
     * @param operation
     * @return EnforcePolicyScreen xml
     */
    private String createEnforcementScreen( HttpServletRequest req,
                                            ServletContext servletContext,
                                            String operation
                                            ) throws ServletException
    {
        String retval = "";
        UserAuthInfo userAuthInfo = getUserAuthInfo( req );
        I18NMessage messages = new I18NMessage( getLocale( req ), "Messages" );
        I18NMessage labels = new I18NMessage( getLocale( req ), "Labels" );
		I18NMessage errI18Message = new I18NMessage( getLocale( req ), "tmsMessages" );
        String context = UIContext.getUIContext(req);
        
		HttpSession session = req.getSession( false );
		// Unit name from the request, else the session; a non-empty value is stored back for later
		// requests.
		String unitName = req.getParameter( "name" );
		if( unitName == null ||  unitName.equalsIgnoreCase("") )
		{
			unitName = (String) session.getAttribute("name");
		}
		if( unitName == null ||  unitName.equalsIgnoreCase("") )
		{
		}
		else
		{
			session.setAttribute("name", unitName);
		}
        
		String label = "";
		// In provisioning the path ends with the service name from the session, giving base, unit,
		// service; in any other context it ends with the properties label and omits the unit.
		if ( context.equals("provisioning") )
        {
            label = (String) session.getAttribute("service_session_name");
        }
        else
        {
            label = labels.getMessage(PROPERTIES);
        }
		
		String pathText = "";
		if ( context.equalsIgnoreCase("provisioning") )
		{
	        // Path header that is needed in the screen
			pathText = Path.getPath( labels, UIContext.getPathBase(req), unitName, label );
		}
		else
		{
			pathText = Path.getPath( labels, UIContext.getPathBase(req), label );
		}

		String finalPathText = labels.getMessage( ENFORCE_POLICY );

        // DN of the service being edited, set in the session by an earlier screen and handed to
        // the screen builder.
        String serviceDN = (String) session.getAttribute( "service_session_dn" );

        EnforcePolicyScreen screen = new EnforcePolicyScreen(operation, servletContext, context,
                                                             req, userAuthInfo, serviceDN, pathText, finalPathText,
                                                             messages, labels, errI18Message);
        retval = screen.getTheXML();

        return retval;
    }

    /**
     * Redirect to the Error page
     * @param errorMsg
     * @param req
     * @param res
     * @throws IOException
     * @throws ServletException
     */
    private void redirectError( String errorMsg, HttpServletRequest req, HttpServletResponse res )
        throws IOException, ServletException
    {
         // Stored as "message", unlike the errorMessage attribute the control servlet sets, before
         // forwarding to the service submenu.
         req.setAttribute( "message", errorMsg );
         getServletContext().getRequestDispatcher( "/service_submenu" ).forward( req, res );
    }
}
