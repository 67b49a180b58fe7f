package com.ibm.itim.apps.identity;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ITIMFailedLoginException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.Home;
import com.ibm.itim.apps.ejb.home.HomeHome;
import com.ibm.itim.apps.ejb.organization.account.PasswordManager;
import com.ibm.itim.apps.ejb.organization.account.PasswordManagerHome;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.apps.jaas.spi.PlatformLoginModule;
import com.ibm.passwordrules.standard.PasswordRulesInfo;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.RemoveException;
import javax.security.auth.Subject;
import javax.security.auth.login.FailedLoginException;

/** This class is a management object for SelfPassword entities.
 */
public class SelfPasswordManager {

    /**
     * The internal representation of the platform which this SelfPasswordManager belongs to.
     */
    private PlatformContextImpl platform;

    /**
     * The number of milliseconds in 10 seconds.
     */
    private static final long TEN_SECONDS = 10000;

    /**
     * Indicates that the request succeeded.
     */
    public static final int SUCCEEDED = 2;

    /**
     * Indicates that the request failed.
     */
    public static final int FAILED = 3;

    /**
     * The type of credentials that will be used
     */
    private static final String CREDENTIALS_TYPE = "enrole.authentication.provider.simple";

    /**
     * Initializes a SelfPasswordManager interface.
     * @param platform The Platform object for this object
     */
    public SelfPasswordManager(PlatformContext platform) {
        // Set the platform...
        this.platform = PlatformContextImplManager.getInstance().get(platform.getID());
    }

    /**
     * Changes the user password of the caller in the ITIM directory. Should
     * only be used when the user's password is expired. After changing the
     * password, the old password is no longer valid.
     *
     * @param userId	The user's loginID to use login
     * @param oldPassword The user's old password.
     * @param newPassword The user's new password to use.
     * @return The request of the password change.
     * @throws RemoteException 					If there are network problems.
     * @throws FailedLoginException 			If login fails
     * @throws InvalidPasswordException 		The new passwords do not satisfy password policy.
     * @throws ApplicationException If a general error occurs during the processing of the request.
     */
    public SelfRequest changePassword(String userId, String oldPassword, String newPassword)
            throws RemoteException, FailedLoginException,
            InvalidPasswordException, ApplicationException {
        // Delegates with no tenant and sendMail false; a null tenant means no tenant credential is
        // set for the login.
        return changePassword(null, userId, oldPassword, newPassword, new Boolean(false));
    }

    /**
     * Changes the user password of the caller in the ITIM directory. Should
     * only be used when the user's password is expired. After changing the
     * password, the old password is no longer valid.
     *
     * @param tenantId The user's tenant to use for login
     * @param userId	The user's loginID to use login
     * @param oldPassword The user's old password.
     * @param newPassword The user's new password to use.
     * @return The request of the password change.
     * @throws RemoteException 					If there are network problems.
     * @throws FailedLoginException 			If login fails
     * @throws InvalidPasswordException 		The new passwords do not satisfy password policy.
     * @throws ApplicationException If a general error occurs during the processing of the request.
     */
    public SelfRequest changePassword(String tenantId, String userId, String oldPassword,
            String newPassword)
            throws RemoteException, FailedLoginException,
            InvalidPasswordException, ApplicationException {
        // Delegates with sendMail false, so the password change sends no notification email.
        return changePassword(tenantId, userId, oldPassword, newPassword, new Boolean(false));
    }

    /**
     * Changes the user password of the caller in the ITIM directory. Should
     * only be used when the user's password is expired. After changing the
     * password, the old password is no longer valid.
     *
     * @param tenantId The user's tenant to use for login
     * @param userId	The user's loginID to use login
     * @param oldPassword The user's old password.
     * @param newPassword The user's new password to use.
     * @param sendMail Boolean indicating if notified person should be emailed
     * @return The request of the password change.
     * @throws RemoteException 					If there are network problems.
     * @throws FailedLoginException 			If login fails
     * @throws InvalidPasswordException 		The new passwords do not satisfy password policy.
     * @throws ApplicationException If a general error occurs during the processing of the request.
     */
    public SelfRequest changePassword(String tenantId, String userId, String oldPassword,
            String newPassword, Boolean sendMail)
            throws RemoteException, FailedLoginException,
            InvalidPasswordException, ApplicationException {
        // Get the home object
        final Home home = getHome();

        // Get the password manager...
        final PasswordManager pManager = getPasswordManager();

        // The variables below are needed for closure.
        final String tenant = tenantId;
        // The anonymous actions below can only read final locals, so each argument is copied into
        // one before the closures are built.
        final String user = userId;
        final String oldPswd = oldPassword;
        final String newPswd = newPassword;
        final Boolean notify = sendMail;

        // Create the Credentials...
        com.ibm.itim.authentication.Credentials credentials = new com.ibm.itim.authentication.Credentials();

        // The tenant credential is added only for a non-blank tenant; null, empty or
        // whitespace-only values leave it out, so login falls back to no tenant. The untrimmed
        // value is what gets stored.
        if ((tenantId != null) && (tenantId.trim().length() > 0)) {
            credentials.setCredential(
                    "com.ibm.itim.authentication.tenant",
                    tenantId);
        }

        // The user is authenticated with the old password, so a wrong old password fails here
        // before any change is attempted.
        credentials.setCredential(
                "com.ibm.itim.authentication.principal",
                userId);

        credentials.setCredential(
                "com.ibm.itim.authentication.key",
                oldPassword);

        // Selects the simple authentication provider, which checks the principal and key set
        // above.
        credentials.setCredential(
                "com.ibm.itim.authentication.type",
                CREDENTIALS_TYPE);

        // The variables below are needed for closure.
        final com.ibm.itim.authentication.Credentials userCredentials = credentials;
        // Stays null only if authentication throws, and then the method exits; the principal set
        // built below always comes from a successful login.
        AuthenticationObject authenticationObject = null;

        try {
            // Authentication must complete before the password manager is called, so the change
            // never runs for a caller whose old password was rejected.
            authenticationObject = (AuthenticationObject)
                    platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                        public Object run() throws Exception
                        {
                            try {
                                return home.authenticate(userCredentials, true);
                            } finally {
                                // The Home bean is removed whether authenticate returns or throws,
                                // because each call creates its own bean. A RemoveException is
                                // ignored so it cannot replace the authentication result or its
                                // exception.
                                try {
                                    if (home != null)
                                        home.remove();
                                } catch (RemoveException ex) {
                                }
                            }
                        }
                    });

        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            // A failed login is rethrown as is so callers can tell bad credentials apart; every
            // other cause is wrapped with its message and kept as the cause.
            if (e instanceof ITIMFailedLoginException) {
                throw (ITIMFailedLoginException) e;
            } else {
                throw new ApplicationException(e.getMessage(), e);
            }
        }

        // The -1 is only a starting value; it is replaced by the bean's result, since any failure
        // throws instead of returning.
        Long reqID = new Long(-1);      // Request Locator number

        // Now, we call the password manager interface to perform the operation.
        try {
            // Runs under the platform subject; the user's identity reaches the bean only through
            // the tenant, user and old password arguments.
            reqID = (Long) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception
                {
                    // pManager is removed after this single call whether it succeeds or throws, so
                    // it must not be used again afterwards.
                    try {
                        return pManager.changeExpiredPassword(tenant, user,
                                oldPswd, newPswd, notify);
                    } finally {
                        try {
                            if (pManager != null)
                                pManager.remove();
                        } catch (RemoveException ex) {
                        }
                    }
                }
            });
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            // Password policy, login and application failures keep their own types; anything else
            // is wrapped in an ApplicationException with the original as the cause.
            if (e instanceof InvalidPasswordException) {
                throw (InvalidPasswordException) e;
            } else if (e instanceof ITIMFailedLoginException) {
                throw (ITIMFailedLoginException) e;
            } else if (e instanceof ApplicationException) {
                throw (ApplicationException) e;
            } else {
                throw new ApplicationException(e.getMessage(), e);
            }
        }

        // Package up a reponse object
        // Get the principal set
        Set principalSet = PlatformLoginModule.getPrincipalSet(authenticationObject);

        // Get the subject
        Subject subject = new Subject(true, principalSet, new HashSet(), new HashSet());

        // The returned request carries a read-only Subject built from the authenticated user's
        // principals, with empty credential sets, so later queries on the request act as that user
        // rather than as the platform.
        return new SelfRequest(platform, subject, reqID);
    }

    /**
     * Gets the password rules which apply to the specified user.
     *
     * @param userId The user key
     * @return PasswordRulesInfo
     * @throws RemoteException 					If there are network problems.
     * @throws ApplicationException If a general error occurs during the processing of the request.
     */
    public PasswordRulesInfo getPasswordRules(String userId)
            throws RemoteException, ApplicationException {
        // Delegates with a null tenant.
        return getPasswordRules(null, userId);
    }

    /**
     * Gets the password rules which apply to the specified user.
     *
     * @param tenantId The user's tenant key
     * @param userId The user key
     * @return PasswordRulesInfo
     * @throws RemoteException 					If there are network problems.
     * @throws ApplicationException If a general error occurs during the processing of the request.
     */
    public PasswordRulesInfo getPasswordRules(String tenantId, String userId)
            throws RemoteException, ApplicationException {
        // Get the password manager...
        final PasswordManager pManager = getPasswordManager();

        // The variables below are needed for closure.
        final String tenant = tenantId;
        final String user = userId;

        // Stays null only if the action throws, in which case the method exits without returning
        // it.
        PasswordRulesInfo rules = null;

        // Now, we call the password manager interface to perform the operation.
        try {
            rules = (PasswordRulesInfo) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception
                {
                    try {
                        // The manager is single-use: it is removed in the finally block whether
                        // the lookup succeeds or fails.
                        return pManager.getPasswordRules(tenant, user);
                    } finally {
                        try {
                            if (pManager != null)
                                pManager.remove();
                        } catch (RemoveException ex) {
                        }
                    }
                }
            });

        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            // Application exceptions pass through unchanged; other causes are wrapped with their
            // message and kept as the cause.
            if (e instanceof ApplicationException) {
                throw (ApplicationException) e;
            } else {
                throw new ApplicationException(e.getMessage(), e);
            }
        }
        return rules;
    }

    /**
     * Resets the password of the user represented by the given subject.
     *
     * @param subject The user's subject to use.
     * @return The request of the password reset.
     * @throws RemoteException 					If there are network problems.
     * @throws AuthorizationException 			If the caller is not authorized.
     * @throws ApplicationException
     * If a general error occurs during the processing of the request.
     */
    public SelfRequest resetPassword(Subject subject)
            throws RemoteException, AuthorizationException, ApplicationException {

        // Get the password manager...
        final PasswordManager pManager = getPasswordManager();

        // Get the authentication object.
        final AuthenticationObject signedToken = getSignedToken(subject);

        // Placeholder only; a failed reset throws, so -1 is never returned.
        Long reqID = new Long(-1);      // Request Locator number

        // Now, we call the password manager interface to perform the operation.
        try {
            // The token is taken from the caller's subject before this call; the bean runs under
            // the platform subject but receives the token that identifies the user whose password
            // is reset.
            reqID = (Long) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception
                {
                    try {
                        return pManager.resetPassword(signedToken);
                    } finally {
                        try {
                            if (pManager != null)
                                pManager.remove();
                        } catch (RemoveException ex) {
                        }
                    }
                }
            });
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            // Authorization failures keep their type so callers can distinguish them from general
            // errors.
            if (e instanceof AuthorizationException) {
                throw (AuthorizationException) e;
            } else if (e instanceof ApplicationException) {
                throw (ApplicationException) e;
            } else {
                throw new ApplicationException(e.getMessage(), e);
            }
        }

        // Package up the response object
        return new SelfRequest(platform, subject, reqID);
    }

    /**
     * Gets the signed authentication object from the given subject.
     */
    private com.ibm.itim.apps.ejb.home.AuthenticationObject getSignedToken(Subject subject)
            throws ApplicationException {
        // Reads the signed authentication object out of the given subject; the subject must come
        // from an ITIM login.
        return AuthenticationObjectExtractor.getAuthenticationObject(subject);
    }

    // Helper methods to get a session bean...
    private PasswordManager getPasswordManager()
            throws ApplicationException, RemoteException {
        try {
            // Any failure while looking up the home or creating the bean is reported under the
            // single SESSION_BEAN_CREATION_ERROR message id, with the cause kept.
            PasswordManager pManager = (PasswordManager)
                    platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                        public Object run() throws Exception
                        {
                            // The home interface class is loaded on first use and cached in a
                            // static field. The cache is not synchronized, so concurrent first
                            // calls may each load it, and both store the same class.
                            PasswordManagerHome pmHome = (PasswordManagerHome)
                                    platform.getEJBCache().getHome(
                                            "enroleejb.PasswordManagerHome",
                                            passwordManagerHomeClass == null
                                                    ? (passwordManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.organization.account.PasswordManagerHome"))
                                                    : passwordManagerHomeClass);
                            // Creates a new bean on every call; each caller removes its own bean
                            // when done.
                            return pmHome.create();
                        }
                    });
            return pManager;
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
        }
    }

    // Helper methods to create a Home session bean...
    private Home getHome() throws ApplicationException, RemoteException {
        try {
            Home home = (Home)
                    platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                        public Object run() throws Exception
                        {
                            HomeHome homeHome = (HomeHome)
                                    platform.getEJBCache().getHome(
                                            "enroleejb.HomeHome",
                                            homeHomeClass == null
                                                    ? (homeHomeClass = loadClass("com.ibm.itim.apps.ejb.home.HomeHome"))
                                                    : homeHomeClass);
                            // Each call gets its own Home bean, which changePassword removes after
                            // authenticating.
                            return homeHome.create();
                        }
                    });
            return home;
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
        }
    }

    static Class passwordManagerHomeClass = null;
    static Class homeHomeClass = null;

    /**
     * A missing class becomes NoClassDefFoundError, an Error, so it is not caught as a checked
     * exception and is not wrapped as a bean creation error.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
