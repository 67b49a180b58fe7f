/*
 * Serves the session keep-alive. It answers getSessionTimeOut with the session's maximum inactive
 * interval in seconds as a String, and ping with sessionActive or sessionInactive, each written as
 * one serialized object. It only looks at an existing session and never creates one, so a ping
 * cannot start a new session.
 */
package com.ibm.itim.webclient.util;

import com.ibm.itim.logging.SystemLog;

import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Handles service request from SessionExtenderApplet.
 *
 */
public class SessionExtenderServlet extends BaseServlet
{
    /**
     * Services the specified request.
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     * @throws ServletException
     * @throws IOException
     * @see javax.servlet.http.HttpServlet#service(HttpServletRequest, HttpServletResponse)
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
     throws ServletException, IOException
     {
         ObjectOutputStream objOut = null;
         Object sessionTimeOut = null;
         try
         {
             // Creating the stream writes the serialization header at once, so an unrecognised
             // target still returns a header but no object, which the client reads as no response.
             objOut = new ObjectOutputStream( res.getOutputStream() );
             String targetVal = getParam( req, SessionExtender.TARGET );
             SystemLog systemLog = SystemLog.getInstance();

             if( targetVal.equals( SessionExtender.TARGET_GET_SESSION_TIME_OUT ) )
             {
                 sessionTimeOut = getSessionTimeOut( req );
                 systemLog.logDebug( this, "SessionExtenderServlet - "
                     + targetVal + ":"
                     + sessionTimeOut );
                 objOut.writeObject( sessionTimeOut );
             }
             else if( targetVal.equals( SessionExtender.TARGET_PING ) )
             {
            	 // getSession(false) leaves a missing or expired session absent, which is what
            	 // lets ping report sessionInactive.
            	 HttpSession session = req.getSession( false );
            	 if (session == null)
            		 objOut.writeObject( SessionExtender.TARGET_SESSION_INACTIVE );
            	 else 
            		 objOut.writeObject( SessionExtender.TARGET_SESSION_ACTIVE );            	
                 systemLog.logDebug( this, "\nSessionExtenderServlet - "
                     + targetVal);
                 
             }
         }
         finally
         {
             // Flushing in finally sends whatever was written even when a branch throws.
             if( objOut != null )
             {
                 objOut.flush();
                 objOut.close();
             }
         }
     }

    private Object getSessionTimeOut(HttpServletRequest req)
    {
    	Object timeOut =null;
    	HttpSession session = req.getSession( false );
    	if( session == null )
    	{
    	    // Without a session a fixed 60 seconds is reported, which the client halves into a
    	    // 30-second ping interval.
    	    timeOut = "60";
    	}
    	else
    	    timeOut = String.valueOf(session.getMaxInactiveInterval());
    	return timeOut;
    }

    private String getParam(HttpServletRequest req, String paramKey)
    {
        String param = req.getParameter( paramKey );
        // Trimming lets a value with a trailing line break, such as the one the client's println
        // adds, still match the constants.
        return ( param == null ) ? null : param.trim();
    }
}
