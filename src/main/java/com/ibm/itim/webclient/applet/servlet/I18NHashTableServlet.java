package com.ibm.itim.webclient.applet.servlet;

import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.webclient.applet.I18NHashTable;
import com.ibm.itim.webclient.applet.ResultObj;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.log.Level;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet returns an I18NHashTable holding the page specific strings
 * for the requested keys.
 */
public class I18NHashTableServlet extends BaseServlet  {


    // Defines a string constant for session_timed_out.
    public static final String SESSION_TIMED_OUT     = "sessionTimedOut";
    
    /**
     * Replies to every request with one serialized ResultObj, whether or not it succeeds.
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {

        SystemLog sysLog = SystemLog.getInstance();

        // the object to be returned
        ResultObj resultObj = new ResultObj();
        // Gets the current HttpSession.
        HttpSession session = req.getSession(false);

        res.setHeader("Content-Type", "application/x-java-serialized-object");

        // The request body must hold one serialized ArrayList whose elements are Strings.
        ObjectInputStream  in =
            new ObjectInputStream  (req.getInputStream()) {
                protected Class resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    // Only ArrayList and String resolve; any other class named in the stream fails
                    // here as ClassNotFoundException, before the object is built.
                    if (!ArrayList.class.getName().equals(name)
                            && !String.class.getName().equals(name)) {
                        throw new ClassNotFoundException(name);
                    }
                    return super.resolveClass(desc);
                }
            };
        ObjectOutputStream out =
            new ObjectOutputStream(res.getOutputStream());

        // Stays null if the body cannot be read, and null is then what is passed on as the key
        // list.
        ArrayList keyList = null;

        // Reading the body comes before the session check, so a timed-out request has its input
        // consumed too.
        try {
           // Retrieves the list of requested keys.
           // The object is serialized; so it needs
           // to be cast to the proper type.
           keyList = (ArrayList) in.readObject();

        } catch (ClassNotFoundException e) {
            sysLog.logError(this, null, e);
            // Input Stream is not as expected.
            resultObj.setError(true,"ClassNotFoundException"); 
        } finally {
            // Closed in finally so the request stream is released even when reading fails.
            if(in!=null){
              in.close();
            }
        } // end try

        if( traceLogger.isLoggable(Level.DEBUG_MAX)) {
           traceLogger.text(Level.DEBUG_MAX,
                     this,
                      "service()",
                      "keyList = " + keyList);
        }

        // With no session, the reply carries only the SESSION_TIMED_OUT error and no table.
        if (session == null) {
            resultObj.setError(true,SESSION_TIMED_OUT);
            // Serializes the result object and
            // writes it to the output stream.
            out.writeObject(resultObj);
            out.close();

            return;
        }

        String baseResourceBundle = req.getParameter("base_resource_bundle");
        
        if( traceLogger.isLoggable(Level.DEBUG_MAX)) {
           traceLogger.text(Level.DEBUG_MAX,
                     this,
                      "service()",
                      "baseResourceBundle = " + baseResourceBundle);
        }

        // Any exception here leaves the return value unset, so the client receives a ResultObj
        // with a null value and no error flag.
        try  {
            
            Locale locale = getLocale(req);
            I18NHashTable i18nHashTable = new I18NHashTable(
                    keyList, 
                    locale, 
                    baseResourceBundle);
            
            if( traceLogger.isLoggable(Level.DEBUG_MAX)) {
               traceLogger.text(Level.DEBUG_MAX,
                         this,
                          "service()",
                          "i18nHashTable = " + i18nHashTable);
            }

            // return value remains null if error occurs
            resultObj.setReturnValue(i18nHashTable);
            
        }  catch(Exception e) {

            e.printStackTrace();

        } // end catch

        if( traceLogger.isLoggable(Level.DEBUG_MAX)) {
           traceLogger.text(Level.DEBUG_MAX,
                     this,
                      "service()",
                      "resultObj.returnValue = " + 
                        (I18NHashTable)resultObj.getReturnValue());
        }

        // Serializes the result object and
        // writes it to the output stream.
        out.writeObject(resultObj);
        out.close();
    }
   

}
