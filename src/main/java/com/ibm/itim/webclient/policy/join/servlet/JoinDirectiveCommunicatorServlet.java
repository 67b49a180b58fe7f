/*
 * Answers a Java client over HTTP with exactly one serialized object per request. Depending on the
 * "target" parameter, that object holds the sorted and filtered service profile names, the join
 * directives and privilege rules for a service type, or the allowable values of an attribute.
 * service first checks that a session exists, then dispatches to a helper and writes whatever the
 * helper returns. Each helper looks up an EJB home through EJBFactory, creates a manager bean,
 * builds an AuthenticationObject from the session's "subject" attribute, and wraps either the
 * result or an error message in a ResultObj. Home classes are loaded once and cached in static
 * fields shared by all requests.
 */
package com.ibm.itim.webclient.policy.join.servlet;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.domain.EntityManager;
import com.ibm.itim.apps.ejb.domain.EntityManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.policy.JoinDirectiveManager;
import com.ibm.itim.apps.ejb.policy.JoinDirectiveManagerHome;
import com.ibm.itim.apps.ejb.policy.PrivilegeRuleManager;
import com.ibm.itim.apps.ejb.policy.PrivilegeRuleManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.applet.ResultObj;
import com.ibm.itim.webclient.policy.join.PassbackPolicyData;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class JoinDirectiveCommunicatorServlet
extends BaseServlet
{
    /**
     * Trace logger named after CLASS_NAME; both are assigned in the static block, which must set
     * CLASS_NAME first because the logger is keyed on it.
     */
    private static final PDLogger traceLogger;

    private static final String CLASS_NAME;

    /**
     * Constructor
     */
    public JoinDirectiveCommunicatorServlet()
    {
        super();
    }

    /**
     * Every response is one serialized object: a ResultObj from a helper, a session-timeout
     * ResultObj, or null when the target matches none of the three known names.
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException
    {
        // The content type is set before the output stream is obtained and written to, because
        // headers can no longer change once the body has started.
        res.setHeader("Content-Type", "application/x-java-serialized-object");

        // Constructing an ObjectOutputStream writes the serialization stream header at once, so
        // the client must read the body with a matching ObjectInputStream.
        ObjectOutputStream out = new ObjectOutputStream(res.getOutputStream());

        // Dispatch uses the trimmed value, so " getAll " selects the same branch as "getAll"; the
        // comparisons below are case-sensitive.
        String target = getParam(req, "target");

        Object resultObj = null;

        // If the session has timed out the include a ResultObj in the result object
        HttpSession session = req.getSession(false);
        // getSession(false) never creates a session, so a missing one means no login state; the
        // client gets an error ResultObj with the message "sessionTimedOut" and no helper runs.
        // The helpers later call getSession(false) again and rely on this check having passed.
        if( session == null )
        {
            resultObj = new ResultObj();
            ((ResultObj) resultObj).setError(true, "sessionTimedOut");
            out.writeObject(resultObj);
            out.close();
            return;
        }

        if (target.equals("getServiceTypes"))
        {
            resultObj = getAllServiceProfileInfos(req);
        }
        else if (target.equals("getAll"))
        {
            resultObj = getAllJoinDirectives(req);
        }
        else if (target.equals("getAllowableValuesMap"))
        {
            resultObj = getAllowableValuesMap(req);
        }

        // Closing the stream flushes the buffered serialized bytes into the response.
        out.writeObject(resultObj);

        out.close();
    }

    //  -----------------------------------------------------------------------
    //  helper functions
    //  -----------------------------------------------------------------------

    private Object getAllServiceProfileInfos(HttpServletRequest req)
    {
        // retrieve the user auth info from the session
        UserAuthInfo userAuthInfo = getUserAuthInfo(req);

        ResultObj resultObj = new ResultObj();

        EntityManagerHome entityManagerHome = null;
        EntityManager entityManager = null;
        try
        {
            // The Class argument is loaded on first use and cached in entityManagerHomeClass, so
            // later requests skip Class.forName.
            entityManagerHome = (EntityManagerHome) EJBFactory.getHome(
                    "enroleejb.EntityManagerHome",
                    (entityManagerHomeClass == null ?
                            (entityManagerHomeClass = classForName("com.ibm.itim.apps.ejb.domain.EntityManagerHome"))
                            : entityManagerHomeClass));


            // The bean created here is released in the finally block whether the later calls
            // succeed or fail.
            entityManager = entityManagerHome.create();

            // Get Subject & AuthenticationObject
            HttpSession session = req.getSession(false);
            // The Subject stored under "subject" in the session becomes the signed token that each
            // manager call below requires.
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            Collection profileNamesCol = entityManager.getAllServiceProfileNames(signedToken);

            // Copying into a Vector gives a mutable list that Collections.sort can reorder by
            // natural String order.
            Vector serviceTypes = new Vector(profileNamesCol);
            // sorting
            Collections.sort(serviceTypes);

            // removing the hosted and DSML services explicitly
            Vector resultServiceTypes = new Vector(serviceTypes.size());

            for (Iterator i = serviceTypes.iterator(); i.hasNext();)
            {
                String serviceName = (String) i.next();
                // Drops hosted and DSML profiles using case-insensitive comparison and keeps the
                // sorted order; for example, sorted names ["DSML2Service", "LdapProfile",
                // "hostedservice"] yield ["LdapProfile"].
                if (!serviceName.equalsIgnoreCase("HostedService")
                        &&!serviceName.equalsIgnoreCase(
                                Service.SERVICE_DSML_PROFILE_NAME)
                        &&!serviceName.equalsIgnoreCase("DSML2Service"))
                {
                    resultServiceTypes.add(serviceName);
                }
            }

            // On any caught exception this line is skipped, and only the error message in
            // resultObj is filled.
            resultObj.setReturnValue(resultServiceTypes);
        }
        catch (NamingException e)
        {
            // Each handler logs to the trace logger and the standard exception log, then records a
            // fixed label naming the method and the exception type.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAllServiceProfileInfos", e);
            StandardExceptionParameters.logException(CLASS_NAME,
                    "getAllServiceProfileInfos", e);
            resultObj.setError(false, "getAllServiceProfileInfos () -> NaminigException");
        }
        catch (CreateException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAllServiceProfileInfos", e);
            StandardExceptionParameters.logException(CLASS_NAME,
                    "getAllServiceProfileInfos", e);
            resultObj.setError(false, "getAllServiceProfileInfos () -> CreateException");
        }
        catch (RemoteException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAllServiceProfileInfos", e);
            StandardExceptionParameters.logException(CLASS_NAME,
                    "getAllServiceProfileInfos", e);
            resultObj.setError(true, "getAllServiceProfileInfos () -> RemoteException");
        }
        catch (ApplicationException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAllServiceProfileInfos", e);
            StandardExceptionParameters.logException(CLASS_NAME,
                    "getAllServiceProfileInfos", e);
            resultObj.setError(true,
                    "getAllServiceProfileInfos () -> ApplicationException");
        }
        finally
        {
            // Removing the bean frees its server-side instance; any failure is swallowed so that
            // cleanup cannot replace the result or error already stored in resultObj.
            try
            {
                if (entityManager != null)
                {
                    entityManager.remove();
                }
            }
            catch (Throwable t)
            {
            }
        }
        return resultObj;
    }

    /**
     * Returns the join directives and privilege rules of the service type given to the servlet;
     * if no service type is given then all of them are returned.
     *
     * @param req
     * @return ResultObj holding a PassbackPolicyData.
     */
    private Object getAllJoinDirectives(HttpServletRequest req)
    {
        SystemLog sysLog = SystemLog.getInstance();

        UserAuthInfo userAuthInfo = getUserAuthInfo(req);
        // The tenant DN scopes the join directive queries; the privilege rule queries below take
        // only the token.
        String tenantDN = userAuthInfo.getTenantDN();

        // Get the requested service name.
        String serviceType = getParam(req, "serviceType");

        ResultObj resultObj = new ResultObj();

        JoinDirectiveManager manager = null;
        try
        {
            // Get JD Manager Home
            JoinDirectiveManagerHome managerHome = getJDMgrHome();

            // Get the Manager
            manager = managerHome.create();
            if (traceLogger.isLoggable(Level.DEBUG_MAX))
            {
                traceLogger.text(Level.DEBUG_MAX, this, "getAllJoinDirectives()", "manager = " + manager);
            }

            // new Subject & AuthenticationObject
            HashMap allJoinDirectives = null;
            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            // Get the JoinDirectives
            if (serviceType != null && !serviceType.equals(""))
            {
                // Reached only for a non-empty trimmed serviceType; a value of "   " trims to ""
                // and goes to getAll instead, returning directives for every service type. The
                // result is cast to HashMap, so any other Map type throws ClassCastException,
                // which none of the catches below handle.
                allJoinDirectives = (HashMap) manager.getByService(signedToken, tenantDN, serviceType);
                if (traceLogger.isLoggable(Level.DEBUG_MAX))
                {
                    traceLogger.text(Level.DEBUG_MAX, this, "getAllJoinDirectives()", "allJoinDirectives = " + allJoinDirectives);
                }
            }
            else
                allJoinDirectives = (HashMap) manager.getAll(signedToken, tenantDN);

            // Get Privilege Rule Manager Home
            PrivilegeRuleManagerHome prManagerHome = getPRMgrHome();

            // Get the Manager
            PrivilegeRuleManager prManager = prManagerHome.create();
            if (traceLogger.isLoggable(Level.DEBUG_MAX))
            {
                traceLogger.text(Level.DEBUG_MAX, this, "getAllJoinDirectives()", "prManager = " + prManager);
            }

            // Get the Privilege Rules
            HashMap allPrivilegeRules = null;
            if (serviceType != null && !serviceType.equals(""))
            {
                // Applies the same service filter as for join directives, so both maps describe
                // the same set of services.
                allPrivilegeRules = (HashMap) prManager.getByService(signedToken, serviceType);
                if (traceLogger.isLoggable(Level.DEBUG_MAX))
                {
                    traceLogger.text(Level.DEBUG_MAX, this, "getAllJoinDirectives()", "allPrivilegeRules = " + allPrivilegeRules);
                }
            }
            else
                allPrivilegeRules = (HashMap) prManager.getAll(signedToken);

            traceLogger.text(Level.DEBUG_MAX, this, "getAllJoinDirectives()", "create new PassbackPolicyInfo");
            // Both maps travel together in one PassbackPolicyData, so the client gets directives
            // and rules from a single request.
            PassbackPolicyData pbPolicyInfo = new PassbackPolicyData();

            traceLogger.text(Level.DEBUG_MAX, this, "getAllJoinDirectives()", "adding jdInfoMap");
            pbPolicyInfo.setJdInfoMap(allJoinDirectives);

            traceLogger.text(Level.DEBUG_MAX, this, "getAllJoinDirectives()", "adding prInfoMap");
            pbPolicyInfo.setPrInfoMap(allPrivilegeRules);

            traceLogger.text(Level.DEBUG_MAX, this, "getAllJoinDirectives()", "setting return value of ResultObj");
            resultObj.setReturnValue(pbPolicyInfo);
        }
        catch (NamingException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAllJoinDirectives", e);
            StandardExceptionParameters.logException(CLASS_NAME,
                    "getAllJoinDirectives", e);
            resultObj.setError(true, "getAllJoinDirectives() -> NamingException");
        }
        catch (CreateException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAllJoinDirectives", e);
            StandardExceptionParameters.logException(CLASS_NAME,
                    "getAllJoinDirectives", e);
            resultObj.setError(true, "getAllJoinDirectives() -> CreateException");
        }
        catch (RemoteException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAllJoinDirectives", e);
            StandardExceptionParameters.logException(CLASS_NAME,
                    "getAllJoinDirectives", e);
            resultObj.setError(true, "getAllJoinDirectives() -> RemoteException");
        }
        catch (AppProcessingException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAllJoinDirectives", e);
            StandardExceptionParameters.logException(CLASS_NAME,
                    "getAllJoinDirectives", e);
            // The exception's own message goes to the client here, while the Naming, Create and
            // Remote branches send a fixed label.
            resultObj.setError(true, e.getMessage());
        }
        catch (ApplicationException e)
        {
            // Reported through the system log at fatal level rather than the trace logger; its
            // message is returned to the client.
            sysLog.logFatal(this, null, e);
            resultObj.setError(true, e.getMessage());
        }
        finally
        {
            try
            {
                // Removal errors are discarded, so the ResultObj built above is returned
                // unchanged.
                if (manager != null)
                {
                    manager.remove();
                }
            }
            catch (Throwable t)
            {
            }
        }

        traceLogger.text(Level.DEBUG_MAX, this, "getAllJoinDirectives()", "EXITED getAllJoinDirectives()");
        return resultObj;
    }

    /**
     * @param req
     * @return Map
     */
    private Object getAllowableValuesMap(HttpServletRequest req)
    {
        // retrieve the user auth info from the session
        UserAuthInfo userAuthInfo = getUserAuthInfo(req);

        // Get the requested attribute name.
        String attributeName = getParam(req, "attributeName");

        ResultObj resultObj = new ResultObj();

        JoinDirectiveManager manager = null;
        try
        {
            // Get the Manager
            JoinDirectiveManagerHome managerHome = getJDMgrHome();
            manager = managerHome.create();

            // new Subject & AuthenticationObject
            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

            // Get the allowable values
            Map allowableValuesMap = manager.getAllowableValues(signedToken, attributeName);

            // The map is stored as returned; it must be serializable, or the writeObject call in
            // service fails when it reaches this value.
            resultObj.setReturnValue(allowableValuesMap);
        }
        catch (ApplicationException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAllowableValuesMap", e);
            StandardExceptionParameters.logException(CLASS_NAME,
                    "getAllowableValuesMap", e);
            resultObj.setError(true, "getAllowableValues() -> ApplicationException");
        }
        catch (NamingException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAllowableValuesMap", e);
            StandardExceptionParameters.logException(CLASS_NAME,
                    "getAllowableValuesMap", e);
            resultObj.setError(true, "getAllowableValues() -> NamingException");
        }
        catch (CreateException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAllowableValuesMap", e);
            StandardExceptionParameters.logException(CLASS_NAME,
                    "getAllowableValuesMap", e);
            resultObj.setError(true, "getAllowableValues() -> CreateException");
        }
        catch (RemoteException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAllowableValuesMap", e);
            StandardExceptionParameters.logException(CLASS_NAME,
                    "getAllowableValuesMap", e);
            resultObj.setError(true, "getAllowableValues() -> RemoteException");
        }
        finally
        {
            try
            {
                if (manager != null)
                {
                    manager.remove();
                }
            }
            catch (Throwable t)
            {
            }
        }

        return resultObj;
    }

    /**
     * Resolves the join directive manager home by its JNDI name and caches the loaded Class in a
     * static field after the first call; a failed lookup surfaces as NamingException to the
     * caller's catch.
     */
    private JoinDirectiveManagerHome getJDMgrHome() throws NamingException
    {
        return (JoinDirectiveManagerHome) EJBFactory.getHome(
                "enroleejb.JoinDirectiveManagerHome",
                (joinDirectiveManagerHomeClass == null
                        ? (joinDirectiveManagerHomeClass = classForName("com.ibm.itim.apps.ejb.policy.JoinDirectiveManagerHome"))
                        : joinDirectiveManagerHomeClass));
    }

    /**
     * Same lookup and caching pattern, here for the privilege rule manager home.
     */
    private PrivilegeRuleManagerHome getPRMgrHome() throws NamingException
    {
        return (PrivilegeRuleManagerHome) EJBFactory.getHome(
                "enroleejb.PrivilegeRuleManagerHome",
                (privilegeRuleManagerHomeClass == null
                        ? (privilegeRuleManagerHomeClass = classForName("com.ibm.itim.apps.ejb.policy.PrivilegeRuleManagerHome"))
                        : privilegeRuleManagerHomeClass));
    }

    /**
     * Returns the trimmed request parameter, or null if it is absent; for example,
     * "?serviceType=%20Foo%20" yields "Foo".
     */
    private String getParam(HttpServletRequest req, String paramKey)
    {
        String paramVal = req.getParameter(paramKey);
        if (paramVal != null) paramVal = paramVal.trim();
        return paramVal;
    }

    /**
     * Writes msg to the trace log only when DEBUG_MAX is enabled, so the string concatenation is
     * skipped otherwise.
     */
    private void verbose(Object msg)
    {
        if (traceLogger.isLoggable(Level.DEBUG_MAX))
        {
            traceLogger.text(Level.DEBUG_MAX, this, "verbose()", "msg = " + msg);
        }
    }

    //-------------------------------------------------------------------------
    //  Class name of class which will never change...
    //-------------------------------------------------------------------------
    static {
        // Runs once when the class is initialized, before any request. It resolves the class's own
        // name through classForName and stores the Class in joinDirectiveCommunicatorServletClass.
        CLASS_NAME = (JoinDirectiveCommunicatorServlet.joinDirectiveCommunicatorServletClass == null
                ? (JoinDirectiveCommunicatorServlet.joinDirectiveCommunicatorServletClass = classForName("com.ibm.itim.webclient.policy.join.servlet.JoinDirectiveCommunicatorServlet"))
                : JoinDirectiveCommunicatorServlet.joinDirectiveCommunicatorServletClass).getName();
        traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
    }

    /**
     * These fields have no initializers, so Java's textual initialization order keeps the value
     * the static block assigned above; adding "= null" here would reset it after the block ran.
     * The other three start null and are filled on first use.
     */
    static Class joinDirectiveCommunicatorServletClass;
    static Class entityManagerHomeClass;
    static Class joinDirectiveManagerHomeClass;
    static Class privilegeRuleManagerHomeClass;

    //-------------------------------------------------------------------------
    //  Method to dynamically load the class file
    //-------------------------------------------------------------------------
    static Class classForName(String className)
    {
        // Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so the
        // lookups can call this inside expressions and in the static block without declaring a
        // checked exception.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
