/*
 * Starts a SessionExtender on its own thread and holds the timed-out flag that the extender sets.
 * The page can then call checkSessionTimeout to send the browser back to main.jsp. It also
 * configures a trace logger from the logging and level applet parameters.
 */
package com.ibm.itim.webclient.util;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;

public class SessionExtenderApplet extends JApplet
{
    private SessionExtender m_sessionExtender = null;
	private boolean m_sessionTimedOut = false;
    public PDLogger traceLogger;

	private static final String PARAM_NAME_LOGGING = 
	    "logging";
	private static final String PARAM_NAME_LEVEL =
	    "level";

	public SessionExtenderApplet()
	{
		super();
		m_sessionExtender = null;
		m_sessionTimedOut = false;
		traceLogger = JLogUtil.getTraceLogger(this);
	}

    /**
     * Overload taking the session id, separate from the no-argument lifecycle init, so it runs
     * only when called explicitly; the extender thread starts before the logging setup below.
     */
    public void init(String sessionId)
    {
    	super.init();
    	
        m_sessionExtender = new SessionExtender(this,
                                                getCodeBase(),
                                                sessionId);
        Thread thread = new Thread(m_sessionExtender);
        thread.start();
        m_sessionTimedOut = false;

        //Determine if logging is on or off
        String logging = null;
        boolean isLogging = false; 
        logging = this.getParameter(PARAM_NAME_LOGGING);
        // Logging stays on unless the parameter is present and not true: absent gives on, and
        // false gives off.
        isLogging =
            logging == null
                || (logging != null && logging.equalsIgnoreCase("true"));

        //Determine the logging level
        String logLevel;
        logLevel = this.getParameter(PARAM_NAME_LEVEL);
        System.out.println("logging = "+logging +" logLevel = "+logLevel);            
                      
        // A blank or missing level falls back to DEBUG_MIN.
        if (logLevel == null || logLevel.trim().length() == 0)
        {
            logLevel = "DEBUG_MIN";
        }

        // Get a logger and set configuration
        traceLogger.setLevel(Level.getLevel(logLevel));
        traceLogger.setLogging(isLogging);
        
    }

	public void setSessionTimedOut()
	{
		m_sessionTimedOut = true;
	}

	public void checkSessionTimeout()
	{
		// Does nothing until the extender has reported a timeout.
		if (!m_sessionTimedOut) return;

		try
		{
		    URL url = new URL(getCodeBase(), "main.jsp");
		    getAppletContext().showDocument(url);
		}
		catch (MalformedURLException mue)
		{
		}
	}
        
    public PDLogger getTraceLogger()
    {
        return traceLogger;
    }

    public void setTraceLogger(PDLogger logger)
    {
        traceLogger = logger;
    }

}
