/*
 * Keeps a web session alive from an applet. It first asks the session_extender servlet for the
 * session timeout, then pings it on a repeating Swing timer at half that period. Each request
 * posts target=<action> and reads back one serialized object. Any ping answer other than
 * sessionActive, including no answer, flags the applet as timed out. run must execute first, since
 * it creates and starts the timer.
 */
package com.ibm.itim.webclient.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.PrintWriter;
import java.io.StreamCorruptedException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.swing.Timer;

public class SessionExtender implements Runnable, ActionListener
{
    /**
     * Parameter name and values shared with SessionExtenderServlet, which branches on the same
     * constants.
     */
    static final String TARGET = "target";
    static final String TARGET_GET_SESSION_TIME_OUT = "getSessionTimeOut";
    static final String TARGET_PING = "ping";
    static final String TARGET_SESSION_ACTIVE = "sessionActive";
    static final String TARGET_SESSION_INACTIVE = "sessionInactive";

    private SessionExtenderApplet m_applet;
    private URL m_servletCodeBase;
    private String m_sessionID;
    private Timer m_timer;

    public SessionExtender(
            SessionExtenderApplet applet,
            URL servletCodeBase,
            String sessionID)
    {
        // All three arguments are required; the request-building code uses them without further
        // null checks.
        if (applet == null)
        {
            throw new IllegalArgumentException("applet is null");
        }

        if (servletCodeBase == null)
        {
            throw new IllegalArgumentException("servletCodeBase is null");
        }

        if (sessionID == null)
        {
            throw new IllegalArgumentException("sessionID is null");
        }

        m_applet = applet;
        m_servletCodeBase = servletCodeBase;
        m_sessionID = sessionID;
    }

    /** Start a timer that periodically pings the servlet.
     * The servlet is pinged each time half of the session timeout period has elapsed
     */
    public void run()
    {
        int sessionTimeOut = getSessionTimeOut();
        // -1 means the timeout could not be read or parsed; no timer is started, so no pings or
        // timeout flagging happen.
        if (sessionTimeOut == -1)
        {
            return;
        }
        // Seconds are halved, then converted to milliseconds: a 1800-second timeout gives a
        // 900-second interval and a 900000 ms timer delay, so each ping lands well before expiry.
        int interval = sessionTimeOut / 2;
        m_timer = new Timer(interval * 1000, this);
        m_timer.start();
    }

    /**
     * Method invoked after half of the session timeout period has elapsed.
     * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        Object response = ping();
        // A null response from a failed request is handled the same as sessionInactive.
        if (response != null && ((String) response).equals(TARGET_SESSION_ACTIVE))
            return;
        m_applet.setSessionTimedOut();
    }

    /**
     * 
     * @return session time out 
     */
    private int getSessionTimeOut()
    {
        // Builds the form-encoded body target=getSessionTimeOut.
        StringBuffer sb = new StringBuffer(URLEncoder.encode(TARGET));
        sb.append("=").append(URLEncoder.encode(TARGET_GET_SESSION_TIME_OUT));
        String encodedString = sb.toString();
        String sessionTimeOutStr =
            (String) connectToServletGetObject(encodedString);
        if (sessionTimeOutStr == null)
        {
            return -1;
        }
        int sessionTimeOut = -1;
        try
        {
            sessionTimeOut = Integer.parseInt(sessionTimeOutStr);
        }
        catch (NumberFormatException e)
        {
        }
        return sessionTimeOut;
    }

    /**
     * @return the servlet response 
     */
    private Object ping()
    {
        StringBuffer sb = new StringBuffer(URLEncoder.encode(TARGET));
        sb.append("=").append(URLEncoder.encode(TARGET_PING));
        String encodedString = sb.toString();
        return connectToServletGetObject(encodedString);
    }
    /**
     * Connect to servlet and get objects on input stream.
     * @param encodedString - contains the encoded String
     * @return The object obtained from the input stream.
     */
    private Object connectToServletGetObject(String encodedString)
    {
        URL url = null;
        URLConnection connection = null;
        ObjectInputStream ois = null;
        InputStream in = null;
        Object response = null;
        try
        {
            // The session id travels as a query parameter, while the action goes in the request
            // body.
            url =
                new URL(
                    m_servletCodeBase,
                    "session_extender?sessionID=" + m_sessionID);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
            return null;
        }
        try
        {
            connection = url.openConnection();
            connection.setDoInput(true);
            // Output must be enabled before getOutputStream is called; writing a body this way
            // sends the request as a POST.
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            connection.setRequestProperty(
                "Content-Type",
                "application/x-www-form-urlencoded");
            PrintWriter out = new PrintWriter(connection.getOutputStream());
            out.println(encodedString);
            out.flush();
            out.close();
            in = connection.getInputStream();
            // Creating the stream reads the serialization header, so this blocks until the servlet
            // has written it.
            ois = new ObjectInputStream(in);
            try
            {
                // Any read or connection failure leaves response null, so callers see null rather
                // than an exception.
                response = ois.readObject();
            }
            catch (ClassNotFoundException e)
            {
            }
            catch (InvalidClassException e)
            {
            }
            catch (StreamCorruptedException e)
            {
            }
            catch (OptionalDataException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
            }
        }
        catch (OptionalDataException e)
        {
        }
        catch (IOException e)
        {
        }
        return response;
    }
}
