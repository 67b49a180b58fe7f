/*
 * Serves the form designer's XML data calls. service reads the integer request_type parameter,
 * gets a FormManager bean through getFormManager, and hands off to one private helper per request
 * type. Each helper takes the caller's Subject from the existing HTTP session, turns it into an
 * AuthenticationObject, and passes it to the bean along with the profile, category, locale or
 * request body. Most helpers turn a null bean result, or any exception after logError, into an
 * empty string, so the client usually gets an empty UTF-8 XML body rather than an error.
 */
package com.ibm.itim.webclient.formdesigner;

import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.formdesigner.FormManager;
import com.ibm.itim.apps.ejb.formdesigner.FormManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.webclient.formviewer.FormServletBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class FormManagerServlet extends FormServletBase
{
    
    /**
     * Request parameter names read by service; SESSION_ID has the same "sessionId" name that
     * ShowFormDesignerAppletServlet gives the applet as a parameter.
     */
    public static final String REQUEST_TYPE = "request_type";
    public static final String OBJECT_PROFILE = "object_profile";
    public static final String CATEGORY = "category";
    public static final String XML_TEMPLATE = "xml_template";
    public static final String SESSION_ID="sessionId";
    
    /**
     * Request type codes compared against the parsed request_type; there is no code 3, so a
     * request carrying 3 matches no case and ends in the "Response is null." ServletException.
     */
    public static final int GET_FORM_TREE = 0;
    
    public static final int GET_TEMPLATE = 1;
    
    public static final int SAVE_TEMPLATE = 2;
    
    public static final int DELETE_TEMPLATE = 4;
    
    public static final int RESET_TEMPLATE = 5;
    
    public static final int GET_CATEGORIES = 6;
    
    public static final int GET_CLASSES = 7;
    
    public static final int GET_ATTRIBUTES = 8;
    
    /**
     * Message key passed to logError whenever the bean lookup or a helper call fails.
     */
    public static final String ERROR_KEY = 
        "com.ibm.itim.webclient.formviewer.FormManagerServlet.ERROR_KEY";
                                                        

    /**
     * Integer.parseInt throws NumberFormatException when request_type is missing or not a number,
     * and this happens before any bean lookup.
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        // Parse the request
        int requestType = 
            Integer.parseInt(req.getParameter(REQUEST_TYPE));
  
        // getFormManager returns null when the EJB lookup or create fails; each helper then fails
        // with a NullPointerException inside its try, logs it and returns an empty string.
        FormManager formManager = getFormManager(req);
        String objectProfile = req.getParameter(OBJECT_PROFILE);
        String sessionId = req.getParameter(SESSION_ID);
        getLocale(req);
        // fetch the response
        String response = null;
        boolean sendResponse = true;
        // Every helper except getFormTree returns "" instead of null, so response stays null only
        // for an unmatched code (for example 3 or 9) or a null form tree.
        switch (requestType)
        {
            case GET_FORM_TREE:
            {
                response = getFormTree(formManager, req);
                break;
            }
            
            case GET_TEMPLATE:
            {
                response = getFormTemplate(formManager, objectProfile, req);
                break;
            }
            
            case SAVE_TEMPLATE:
            {
                // Reads the xml data for the template from the input stream
                // and returns to us the string containing the entire data.
                String xmlTemplate = readRequestBody(req);
                
                // objectProfile names the profile whose template is saved; whatever the bean
                // returns, or "" when it returns null, is echoed back as the response body.
                response = saveFormTemplate(formManager, objectProfile, xmlTemplate, req);
                break;
            }

            case DELETE_TEMPLATE:
            {
                response = deleteFormTemplate(formManager, objectProfile, req);
                break;
            }

            case RESET_TEMPLATE:
            {
                response = resetFormTemplate(formManager, objectProfile, req);
                break;
            }

            case GET_CATEGORIES:
            {
                response = getObjectProfileCategories(formManager, req);
                break;
            }
         
            case GET_CLASSES:
            {
                String category = req.getParameter(CATEGORY);
                response = getObjectProfiles(formManager, category, req);
                break;
            }
            
            case GET_ATTRIBUTES:
            {
                response = getAttributes(formManager, objectProfile, req);
                break;
            }
        }

        // Send the response
        if (response != null)
        {
            // The writer's "UTF8" charset must agree with the declared charset=UTF-8, or non-ASCII
            // labels in the XML would reach the client garbled.
            res.setContentType("application/xml; charset=UTF-8");
            Writer out = new OutputStreamWriter(res.getOutputStream(), "UTF8");
            out.write(response);
            // Closing the writer flushes its buffered characters into the response stream; without
            // it part of the XML could stay unsent.
            out.close();
        }
        else if (response == null && sendResponse == true)
        {
            // sendResponse is never set to false, so this is reached whenever response is null: an
            // unmatched request type or a null form tree.
            throw new ServletException("Response is null.");
        }
    }

    /**
     * Reads the whole body, one character at a time, into memory. An IOException is printed and
     * rethrown, so the request fails and no template is saved.
     */
    private String readRequestBody(HttpServletRequest req)
       throws IOException 
    {
        int ch; 
        String requestBody = new String();
        
        try 
        {
            StringBuffer buffer = new StringBuffer();
            InputStreamReader isr = new InputStreamReader(req.getInputStream(),"UTF8");
            Reader in = new BufferedReader(isr);
            // read() returns -1 only at end of stream, so the loop consumes the whole body; each
            // value is a char already decoded from UTF-8 by isr.
            while ((ch = in.read()) > -1) 
            {
                buffer.append((char)ch);
            }
            in.close();
            requestBody = buffer.toString();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            throw ioe;
        }
        
        return requestBody;
    }

    /**
     * Returns the bean's form tree for the request locale; unlike the other helpers it returns the
     * bean's result unchanged, so a null tree leaves response null and service throws.
     */
    private String getFormTree(FormManager formManager, HttpServletRequest req)
        throws ServletException
    {
        try
        {
            // getSession(false) never creates a session; with none present, session is null and
            // the NullPointerException on the next line is caught below. The same holds in every
            // helper that follows.
            HttpSession session = req.getSession(false);
            Subject subject = (Subject)session.getAttribute("subject");
            // The signed token from the session's Subject is the caller identity the bean receives
            // on every call in this servlet.
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            
            String tree = formManager.getFormTree(signedToken, getLocale(req));
            return tree;
            
        }
        catch (Exception e)
        {
            // If logError returns normally, control falls through to the empty-string result.
            logError(e, ERROR_KEY, req);
        }
        
        return "";  // this is an error case.
    }

    private String getFormTemplate(FormManager formManager, String objectProfile, HttpServletRequest req)
        throws ServletException
    {
        try
        {
        	HttpSession session = req.getSession(false);
            Subject subject = (Subject)session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            
            // The template is fetched for the request locale; a null result is sent as an empty
            // body.
            String template = formManager.fetchFormTemplate(signedToken, objectProfile, getLocale(req));
            
            if (template == null)
            {
                return "";
            }
            
            return template;
        }
        catch (Exception e)
        {
            logError(e, ERROR_KEY, req);
        }
        
        return "";  // this is an error case.
    }

    private String saveFormTemplate(FormManager formManager, String objectProfile, String xmlTemplate, HttpServletRequest req)
        throws ServletException
    {
        try
        {
        	HttpSession session = req.getSession(false);
            Subject subject = (Subject)session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            
            // Unlike fetch and reset, save passes no locale; the raw body string goes to the bean
            // and the bean's returned string goes back to the client.
            String template = formManager.saveFormTemplate(signedToken, objectProfile, xmlTemplate);
            
            if (template == null)
            {
                return "";
            }
            
            return template;
        }
        catch (Exception e)
        {
            logError(e, ERROR_KEY, req);
        }
        
        return "";  // this is an error case.
    }

    /**
     * Always returns an empty string, whether the removal succeeded or was logged as a failure, so
     * the response body is the same in both cases.
     */
    private String deleteFormTemplate(FormManager formManager, String objectProfile, HttpServletRequest req)
        throws ServletException
    {
        try
        {
        	HttpSession session = req.getSession(false);
            Subject subject = (Subject)session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            
            formManager.removeFormTemplate(signedToken, objectProfile);
        }
        catch (Exception e)
        {
            logError(e, ERROR_KEY, req);
        }
        
        return "";
    }

    private String resetFormTemplate(FormManager formManager, String objectProfile, HttpServletRequest req)
        throws ServletException
    {
        try
        {
        	HttpSession session = req.getSession(false);
            Subject subject = (Subject)session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            // Whatever string the bean returns for this profile and locale after the reset is sent
            // back, or "" when it is null.
            String template = formManager.resetFormTemplate(signedToken, objectProfile, getLocale(req));
            
            if (template == null)
            {
                return "";
            }
            
            return template;
        }
        catch (Exception e)
        {
            logError(e, ERROR_KEY, req);
        }
        
        return "";  // this is an error case.
    }

    private String getObjectProfileCategories(FormManager formManager, HttpServletRequest req)
        throws ServletException
    {
        try
        {
            UserAuthInfo userAuth = getUserAuthInfo(req);
            String tenantDN = userAuth.getTenantDN();
            
            HttpSession session = req.getSession(false);
            Subject subject = (Subject)session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            

            // In this call the bean receives only the caller's token, so the category list depends
            // on the caller alone.
            String categories = formManager.getCategoryNodes(signedToken);
            
            if (categories == null)
            {
                return "";
            }
            
            return categories;
        }
        catch (Exception e)
        {
            logError(e, ERROR_KEY, req);
        }
        
        return "";  // this is an error case.
    }

    private String getObjectProfiles(FormManager formManager, String category, HttpServletRequest req)
        throws ServletException
    {
        try
        {
            UserAuthInfo userAuth = getUserAuthInfo(req);
            String tenantDN = userAuth.getTenantDN();
            
            HttpSession session = req.getSession(false);
            Subject subject = (Subject)session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            // The tenant DN from getUserAuthInfo is passed along with the category taken from the
            // request parameter.
            String profiles = formManager.getCustomClassNodes(signedToken, tenantDN, category);
            
            if (profiles == null)
            {
                return "";
            }
            
            return profiles;
        }
        catch (Exception e)
        {
            logError(e, ERROR_KEY, req);
        }
        
        return "";  // this is an error case.
    }
    
    private String getAttributes(FormManager formManager, String objectProfile, HttpServletRequest req)
        throws ServletException
    {
        try
        {
            UserAuthInfo userAuth = getUserAuthInfo(req);
            String tenantDN = userAuth.getTenantDN();
            
            HttpSession session = req.getSession(false);
            Subject subject = (Subject)session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            // Attribute schema nodes for a single object profile, requested with the tenant DN and
            // the request locale.
            String attributes = formManager.getAttributeSchemaNodes(signedToken, tenantDN, getLocale(req), objectProfile);
            
            if (attributes == null)
            {
                return "";
            }
            
            return attributes;
        }
        catch (Exception e)
        {
            logError(e, ERROR_KEY, req);
        }
        
        return "";  // this is an error case.
    }


    /**
     * Looks up the FormManager home through EJBFactory under "enroleejb.FormManagerHome" and
     * creates a bean; service calls this once per request, so each request uses a freshly created
     * reference. A failure is logged and returns null.
     */
    private FormManager getFormManager(HttpServletRequest req)
        throws ServletException
    {
        try
        {
            FormManagerHome formManagerHome = 
                (FormManagerHome)EJBFactory.getHome("enroleejb.FormManagerHome",
                    FormManagerHome.class);

            return formManagerHome.create();
        }
        catch (Exception e)
        {
            logError(e, ERROR_KEY, req);
            return null;
        }
    }
    
}
