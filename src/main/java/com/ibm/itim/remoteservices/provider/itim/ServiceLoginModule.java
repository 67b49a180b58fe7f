package com.ibm.itim.remoteservices.provider.itim;

import com.ibm.itim.authentication.AuthenticationException;
import com.ibm.itim.authentication.ConfigurationException;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.ejb.mediation.EventManager;
import com.ibm.itim.remoteservices.ejb.mediation.EventManagerHome;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.security.Principal;
import java.util.Map;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * This class authenticates a {@link com.ibm.itim.dataservices.model.domain.Service Service} by making calls to the
 * {@link com.ibm.itim.remoteservices.ejb.mediation.EventManager EventManager}.
 * 
 */
public class ServiceLoginModule implements LoginModule {
    /**
     * Class literal resolved through classForName and cached in serviceLoginModuleClass; a missing
     * class fails class loading with NoClassDefFoundError.
     */
    private final static PDLogger traceLogger = JLogUtil.getTraceLogger(ServiceLoginModule.serviceLoginModuleClass == null ? (ServiceLoginModule.serviceLoginModuleClass = classForName("com.ibm.itim.remoteservices.provider.itim.ServiceLoginModule")) : ServiceLoginModule.serviceLoginModuleClass);

    private final static String CLASS_NAME = (ServiceLoginModule.serviceLoginModuleClass == null ? (ServiceLoginModule.serviceLoginModuleClass = classForName("com.ibm.itim.remoteservices.provider.itim.ServiceLoginModule")) : ServiceLoginModule.serviceLoginModuleClass)
            .getName();

    private Subject subject;

    private Principal principal;

    private CallbackHandler callbackHandler;

    private Map sharedState;

    private Map options;

    private boolean authSucceeded;

    private boolean commitSucceeded;

    /**
     * Initialise the Service LoginModule using the CallbackHandler specified in the <code>args</code>.
     * 
     * @param subject
     *            the Subject
     * @param callbackHandler
     *            the pre-selected CallbackHandler
     * @param sharedState
     *            shared LoginModule state
     * @param options
     *            options specified in the login Configuration for this particular LoginModule
     */
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "initialize", "" + subject + " : " + callbackHandler + " : "
                + sharedState + " : " + options);
        this.subject = subject;
        this.callbackHandler = callbackHandler;
        this.sharedState = sharedState;
        this.options = options;

        // Reset so a reused module does not carry success over from an earlier login.
        authSucceeded = false;
    }

    /**
     * Authenticate the Service.
     * 
     * @return true if the authentication succeeded, or false if this LoginModule should be ignored.
     * 
     * @exception LoginException
     *                if a non-recoverable login problem is encountered
     */
    public boolean login() throws LoginException {
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "login", "Entry");

        authSucceeded = false;

        // No handler means no way to get credentials, so login fails instead of returning false.
        if (callbackHandler == null) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "login", "No callback handler");
            throw new LoginException("No callback handler");
        }

        // A single empty ServiceCallback; the handler is expected to fill in tenant, name,
        // password and filter.
        Callback[] callbacks = new Callback[1];
        callbacks[0] = new ServiceCallback();
        ServiceCallback serviceCallBack = (ServiceCallback) callbacks[0];

        try {
            callbackHandler.handle(callbacks);

            String tenantID = serviceCallBack.getTenantID();
            String name = serviceCallBack.getName();
            char[] password = serviceCallBack.getPassword();
            String serviceFilter = serviceCallBack.getServiceFilter();

            // Each login looks up the EventManager home and creates a new bean. The authenticate
            // call rejects bad credentials by throwing, so reaching the next line means success.
            EventManagerHome ejbHome = (EventManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.EventManagerHome", eventManagerHomeClass == null ? (eventManagerHomeClass = classForName("com.ibm.itim.remoteservices.ejb.mediation.EventManagerHome")) : eventManagerHomeClass);
            EventManager bean = ejbHome.create();
            Service service = bean.authenticate(tenantID, name, password, serviceFilter);

            principal = new ServicePrincipal(service);
            authSucceeded = true;
        }

        catch (UnsupportedCallbackException uce) {
            // Every checked failure below is logged and rethrown as LoginException, so callers see
            // only that one type.
            String text = uce.getCallback().toString() + " not supported";
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "login", text);
            throw new LoginException(text);
        }

        catch (IOException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "login", e, e.getMessage());
            throw new LoginException(e.toString());
        }

        catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "login", e, e.getMessage());
            throw new LoginException(e.toString());
        }

        catch (CreateException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "login", e, e.getMessage());
            throw new LoginException(e.toString());
        }

        catch (ConfigurationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "login", e, e.getMessage());
            throw new LoginException(e.toString());
        }

        catch (RemoteServicesException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "login", e, e.getMessage());
            throw new LoginException(e.toString());
        }

        catch (AuthenticationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "login", e, e.getMessage());
            throw new LoginException(e.toString());
        }

        finally {
            // Runs on success and on every failure path, zeroing the password array that the
            // handler supplied.
            serviceCallBack.clearPassword();
        }

        return authSucceeded;
    }

    /**
     * Abort the authentication. Called if either this LoginModule or another LoginModule in the login Configuration
     * failed. It resets the authentication state and returns false.
     * 
     * @return false
     * 
     * @exception LoginException
     *                if a non-recoverable login problem is encountered
     */
    public boolean abort() throws LoginException {
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "abort", "Entry");
        authSucceeded = false;
        return false;
    }

    /**
     * If the authentication has succeeded, add the Principal to the Subject.
     * 
     * @return true if the commit succeeded
     * 
     * @exception LoginException
     *                if the commit fails
     */
    public boolean commit() throws LoginException {
        // Commit adds the principal only after a successful login. The contains check keeps the
        // same service DN from being added twice.
        commitSucceeded = false;

        if (authSucceeded) {
            if (!subject.getPrincipals().contains(principal)) {
                subject.getPrincipals().add(principal);
            }

            commitSucceeded = true;
        }

        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "commit", "succeeded = " + commitSucceeded);
        return commitSucceeded;
    }

    /**
     * Remove the Principal associated with the Service from the Subject
     * 
     * @return true
     * 
     * @exception LoginException
     *                if the logout fails
     */
    public boolean logout() throws LoginException {
        // Principal is null when this module's login did not succeed; nothing is removed then.
        boolean bRemoved = principal != null && subject.getPrincipals().remove(principal);
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "logout", bRemoved ? "Success" : "Service was not logged in: "
                + (principal == null ? null : principal.getName()));
        authSucceeded = false;
        commitSucceeded = true;
        return true;
    }

    /**
     * Converts a missing class into NoClassDefFoundError, an unchecked error, so it can be used in
     * static initializers.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }

        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class serviceLoginModuleClass;

    static Class eventManagerHomeClass;

}
