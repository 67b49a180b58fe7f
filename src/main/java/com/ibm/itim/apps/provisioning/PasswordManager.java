package com.ibm.itim.apps.provisioning;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.BulkException;
import com.ibm.itim.apps.BulkRequest;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.Request;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.account.PasswordManagerHome;
import com.ibm.itim.apps.identity.InvalidPasswordException;
import com.ibm.itim.apps.identity.PersonMO;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.util.Response;
import com.ibm.passwordrules.standard.PasswordRulesInfo;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.ejb.RemoveException;
import javax.security.auth.Subject;

/**
 * The Client Bean for password management.
 * <p>
 * Password changes via this class are asynchronous and scheduled and, can
 * generate CREATE/MODIFY events. To avoid producing events, use the
 * AccountManager instead.
 * <p>
 * <b>Important:</b> Passwords are generated and validated using the
 * <i>resource password rules</i>. The <i>resource password rules</i> are
 * constructed using the combination of all password rules derived from the
 * various account types on that resource.
 */
public class PasswordManager {
    private PlatformContextImpl platform;
    private Subject subject;
    
    private static final String BULK_EXCEPTION = "com.ibm.itim.apps.provisioning.PasswordManager.BULK_EXCEPTION";

    /**
     * Create a client bean for password management for a person.
     *
     * @param platform the APS context
     * @param subject the user executing the request
     */
    public PasswordManager(PlatformContext platform, Subject subject)
    {
        this.subject = subject;
        // The caller's context is swapped for the shared implementation registered under the same
        // ID; the platform must already be registered there.
        this.platform = PlatformContextImplManager.getInstance().get(platform.getID());
    }

    /**
     * Gets the accounts that a person is entitled to which require a password.
     * 
     * @param personMO the person in question
     * @return a Collection of AccountMOs
     * @throws ApplicationException
     * @throws RemoteException
     */
    public Collection getPasswordAccounts( final PersonMO personMO) throws RemoteException, ApplicationException
    {
        final DistinguishedName personDN = personMO.getDistinguishedName();
        // The signed token and a fresh session bean are obtained before the privileged call,
        // because the anonymous action can only use final locals.
        final AuthenticationObject signedToken = getSignedToken();
        final com.ibm.itim.apps.ejb.organization.account.PasswordManager pManager = getPasswordManager();
        Collection accountDNs = new Vector();

        try {
            // The remote call runs as the platform's own subject, while the caller's identity goes
            // along as the signed token.
            accountDNs = (Collection) platform.doAs( platform.getSubject(), new PrivilegedExceptionAction()
            {
                public Object run() throws Exception
                {
                    try {
                        return pManager.getAccounts( signedToken, personDN);
                    } finally {
                        // The session bean is removed even when the call fails; a failure to
                        // remove is ignored so that it cannot hide the result or the original
                        // exception.
                        try {
                            if ( pManager != null) {
                                pManager.remove();
                            }
                        } catch ( RemoveException e) {
                        }
                    }
                }
            });
        } catch ( PrivilegedActionException pe) {
            Exception e = pe.getException();
            // Application exceptions pass through unchanged; any other checked failure is wrapped,
            // so callers only see ApplicationException.
            if ( e instanceof ApplicationException) {
                throw ( ApplicationException) e;
            } else {
                throw new ApplicationException( e.getMessage(), e);
            }
        }
        // Each returned DN is wrapped in an AccountMO that is bound to this caller's subject, not
        // the platform subject.
        Collection accounts = new Vector();
        Iterator ite = accountDNs.iterator();
        while ( ite.hasNext()) {
            DistinguishedName accountDN = ( DistinguishedName) ite.next();
            AccountMO accountMO = new AccountMO( platform, subject, accountDN);
            accounts.add( accountMO);
        }

        return accounts;
    }
    
    /**
     * Submits a request to change the password of the specified accounts.
     * <p>
     * If the scheduled time is {@code null} or is before the current time the
     * password is changed immediately. This is an asynchronous request.
     * <p>
     * Provides the option to not send change password notification e-mails.
     * <p>
     * If the specified password to be changed, is to change at next logon,
     * an exception is thrown.
     * 
     * @param accounts
     *            the list of accounts.
     * @param password
     *            the new password (not a one-of-a-kind password. If it is desired to use the generated one-of-a-kind
     *            password, use PasswordManager.changePassword(Collection accounts, Date scheduledTime) method)
     * @param scheduledTime
     *            the time the specified password changes are to be performed, if
     *            {@code null} then immediate password change is performed.
     * @param notifyByMail
     *            set to false to NOT send change password notification e-mails,
     *            to the account holder.
     * @return the BulkRequest that tracks the progress of the password change
     *         request.
     * @throws RemoteException
     * @throws InvalidPasswordException
     *             if the specified password is a "change at next logon" password,
     *             or one of the specified accounts does not have a password attribute.
     * @throws PasswordRuleException
     *             if the password does not meet the resource password rules.
     * @throws ApplicationException 
     */
    public BulkRequest changePassword(Collection accounts, String password,
            Date scheduledTime, boolean notifyByMail) 
        throws RemoteException, 
               PasswordRuleException, 
               InvalidPasswordException,
               ApplicationException
    {
        //get the account dn's from the accounts 
        Collection accountDNs = getAccountDNs(accounts);
        // Change the password
        return submitPasswordChange(accountDNs, password, scheduledTime, notifyByMail); 
    }

    /**
     * Submits a request to generate and change the password of the specified accounts.
     * <p>
     * If the scheduled time is {@code null} or is before the current time the
     * password is changed immediately. This is an asynchronous request.
     * <p>
     * The password is generated using the resource password rules.
     * 
     * @param accounts
     *            the list of accounts.
     * @param scheduledTime
     *            the time the password changes are to be performed, if
     *            {@code null} then immediate password change is performed.
     * @return the BulkRequest that tracks the progress of the password change
     *         request.
     * @throws RemoteException
     * @throws PasswordRuleException
     *             if the password could not be generated. <i>Throw away and
     *             try again.</i>
     * @throws AuthorizationException
     *             if the caller has insufficient privileges to change any of the
     *             passwords of the specified accounts.
     * @throws ApplicationException 
     */
    public BulkRequest changePassword(final Collection accounts, final Date scheduledTime) 
        throws RemoteException, AuthorizationException, PasswordRuleException, ApplicationException 
    {
        // Get the account dn's from the accounts
        final Collection accountDNs = getAccountDNs(accounts);
        // Change the password
        return submitPasswordChange(accountDNs, null, scheduledTime, true);
    }
    
    /**
     * Generates a password that meets the resource-specific rules corresponding 
     * to the given accounts.
     * <p>
     * The returned password can be used in a subsequent <i>changePassword</i>
     * operation.
     * <p>
     * Pre-requisiste operations:
     * <ul>
     * <li>getRules() to obtain the password rules</li>
     * </ul> 
     * Follow-on operations:
     * <ul>
     * <li>submit the <i>changePassword</i> operation to change the password values</li>
     * </ul>
     * 
     * @param accounts
     *            the list of accounts.
     * @return the generated password.
     * @throws RemoteException
     * @throws PasswordRuleException
     *             if the password could not be generated. <i>Throw away and
     *             try again.</i>
     * @throws AuthorizationException
     *             if the caller has insufficient privileges to change any of the
     *             passwords of the specified accounts.
     * @throws ApplicationException 
     */
    public String generatePassword(final Collection accounts) throws RemoteException, AuthorizationException,
            PasswordRuleException, ApplicationException 
    {
        // Get the account dn's from the accounts
        final Collection accountDNs = getAccountDNs(accounts);
        // Each public operation creates its own bean, and that bean is removed after its single
        // call, so a bean is never reused across calls.
        final AuthenticationObject signedToken = getSignedToken();
        final com.ibm.itim.apps.ejb.organization.account.PasswordManager pManager = getPasswordManager();

        // Only returned if the remote call succeeds; every failure path throws instead.
        String password = "";
        try {
            password = (String) platform.doAs( platform.getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    try {
                        return pManager.generatePassword( signedToken, accountDNs);
                    } finally {
                        try {
                            if ( pManager != null) {
                                pManager.remove();
                            }
                        } catch ( RemoveException e) {
                        }
                    }
                }
            });
        } catch ( PrivilegedActionException pe) {
            Exception e = pe.getException();
            // The order of the checks matters when the specific exceptions subclass
            // ApplicationException: the more specific types must be tested first, or they would be
            // rethrown as plain ApplicationException.
            if ( e instanceof PasswordRuleException) {
                throw ( PasswordRuleException) e;
            } else if ( e instanceof AuthorizationException) {
                throw ( AuthorizationException) e;
            } else if ( e instanceof ApplicationException) {
                throw ( ApplicationException) e;
            } else {
                throw new ApplicationException( e.getMessage(), e);
            }
        } 
        return password;
    }

    /**
     * Obtains the resource's password rules information for a collection of specified accounts. 
     * The returned <em>PasswordRulesInfo</em> shows the <em>combined</em> rules derived from 
     * the account types represented by the list of accounts.
     * <p>
     * Attempting to combine password rules for mixed account types in a given request has undefined
     * results.
     * <p>
     * Future password operations on the specified accounts must satisfy the
     * returned password rules.
     * 
     * @param accounts - the list of specified accounts
     * @return PasswordRulesInfo - the password rules for the specified accounts
     * @throws RemoteException 
     * @throws AuthorizationException -
     *             if the user is not authorized to perform the operation
     * @throws ApplicationException if issues retrieving the accounts or no rules found
     * @throws PasswordRuleException if no rules found
     * 
     * @see PasswordRulesInfo
     */
    public PasswordRulesInfo getRules(final Collection accounts) throws RemoteException, AuthorizationException,
            PasswordRuleException, ApplicationException 
    {
        // Get the account dn's from the accounts
        final Collection accountDNs = getAccountDNs(accounts);
        final AuthenticationObject signedToken = getSignedToken();
        final com.ibm.itim.apps.ejb.organization.account.PasswordManager pManager = getPasswordManager();
        // The placeholder is replaced by the remote result or an exception is thrown, so an empty
        // rules object is never returned.
        PasswordRulesInfo rules = new PasswordRulesInfo();
        try {
            rules = (PasswordRulesInfo) platform.doAs( platform.getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    try {
                        // The boolean argument is passed as true on this path; its meaning is
                        // defined by the remote bean.
                        return pManager.getCombinedPasswordRules( signedToken, accountDNs, true);
                    } finally {
                        try {
                            if ( pManager != null) {
                                pManager.remove();
                            }
                        } catch ( RemoveException e) {
                        }
                    }
                }
            });
        } catch ( PrivilegedActionException pe) {
            Exception e = pe.getException();
            if ( e instanceof PasswordRuleException) {
                throw ( PasswordRuleException) e;
            } else if ( e instanceof AuthorizationException) {
                throw ( AuthorizationException) e;
            } else if ( e instanceof ApplicationException) {
                throw ( ApplicationException) e;
            } else {
                throw new ApplicationException( e.getMessage(), e);
            }
        }
        return rules;
    }

    /**
     * Checks if the specified password is valid according to the password rules of the specified
     * accounts.
     * 
     * @param accounts
     *            the list of specified accounts.
     * @param password
     *            the password to use in the validation.
     * @return boolean - {@code true} if the password is valid.
     * @throws RemoteException
     * @throws AuthorizationException
     *             if the user is not authorized to perform the operation.
     * @throws PasswordRuleException
     *             if the password rules could not be determined.
     * @throws InvalidPasswordException
     *             if the specified password is a "change at next logon" password,
     *             or one of the specified accounts does not have a password attribute.
     * @throws ApplicationException 
	 * @see InvalidPasswordException
     */
    public boolean isPasswordValid(final Collection accounts, final String password) 
        throws RemoteException, AuthorizationException,
            ApplicationException, PasswordRuleException, InvalidPasswordException 
    {
        // Get the account dn's from the accounts
        final Collection accountDNs = getAccountDNs(accounts);
        final AuthenticationObject signedToken = getSignedToken();
        final com.ibm.itim.apps.ejb.organization.account.PasswordManager pManager = getPasswordManager();
        final String pswd = password;
        // A false default is never returned on failure; every error is thrown instead.
        Boolean valid = new Boolean(false);
        try {
            valid = (Boolean) platform.doAs( platform.getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    try {
                        return pManager.validatePassword( signedToken, accountDNs, pswd, true);
                    } finally {
                        try {
                            if ( pManager != null) {
                                pManager.remove();
                            }
                        } catch ( RemoveException e) {
                        }
                    }
                }
            });
        } catch ( PrivilegedActionException pe) {
            Exception e = pe.getException();
            // InvalidPasswordException is only passed through here and in the submit paths, which
            // are the operations that take a caller-supplied password.
            if ( e instanceof PasswordRuleException) {
                throw ( PasswordRuleException) e;
            } else if ( e instanceof InvalidPasswordException) {
                throw ( InvalidPasswordException) e;
            } else if ( e instanceof AuthorizationException) {
                throw ( AuthorizationException) e;
            } else if ( e instanceof ApplicationException) {
                throw ( ApplicationException) e;
            } else {
                throw new ApplicationException( e.getMessage(), e);
            }
        }
        return valid.booleanValue();
    }

    /**
     * Submits a request to change the passwords the specified user's accounts. 
     * <p>
     * If the scheduled time is {@code null} or is before the current time the
     * password is changed immediately. This is an asynchronous request.
     * <p>
     * No change password notification e-mails are sent.
     * <p>
     * If the specified password to be changed, is to change at next logon,
     * an exception is thrown.
     * 
     * @param personMO
     *            the person whose accounts are to be the subject of the password
     *            change
     * @param password
     *            the new password (not a one-of-a-kind password. If it is desired to use the generated one-of-a-kind
     *            password, use PasswordManager.synchPasswords(PersonMO personMO, Date scheduledTime) method)
     * @param scheduledTime
     *            the time the specified password changes are to be performed, if
     *            {@code null} then immediate password change is performed.
     * @return the Request that tracks the password change request.
     * @throws RemoteException
     * @throws PasswordRuleException 
     * @throws InvalidPasswordException
     *      if the specified password is a "change at next logon" password, or the
     *       password could not be set on any account belonging to the user.
     * @throws AuthorizationException 
     *              if the caller does not have access to change the password of
     *              some accounts belonging to the user.
     * @throws ApplicationException 
     */
    public Request synchPasswords(PersonMO personMO, String password, Date scheduledTime) 
        throws RemoteException, AuthorizationException,
               PasswordRuleException, InvalidPasswordException, 
               ApplicationException 
    {
        DistinguishedName personDN = personMO.getDistinguishedName(); 
        return submitPasswordSynchronize(personDN, password, scheduledTime, false);
    }
    
    /**
     * Submits a request to generate and change the password of the designated person's accounts. 
     * <p>
     * If the scheduled time is {@code null} or is before the current time the
     * password is changed immediately. This is an asynchronous request.
     * <p>
     * The password is generated using the resource password rules.
     * 
     * @param personMO
     *            the person in question
     * @param scheduledTime
     *            the time the password changes are to be performed, if
     *            {@code null} then immediate password change is performed.
     * @return the Request that tracks the password change request.
     * @throws RemoteException
     * @throws PasswordRuleException 
     * @throws AuthorizationException 
     *              if the caller does not have access to change the password of
     *              some accounts belonging to the user.
     * @throws ApplicationException 
     */
    public Request synchPasswords(PersonMO personMO, Date scheduledTime) 
        throws RemoteException, AuthorizationException,
               PasswordRuleException, ApplicationException
    {
        DistinguishedName personDN = personMO.getDistinguishedName(); 
        return submitPasswordSynchronize(personDN, null, scheduledTime, true);
    }
    
    /**
     * Every element must be an AccountMO or a ClassCastException is thrown; an empty collection
     * gives an empty list of DNs, which is still sent on.
     */
    private Collection getAccountDNs( Collection accounts) throws ApplicationException, AuthorizationException, RemoteException
    {
        Collection accountDNs = new Vector();
        Iterator ite = accounts.iterator();
        while ( ite.hasNext()) {
            AccountMO accountMO = ( AccountMO) ite.next();
            DistinguishedName accountDN = accountMO.getDistinguishedName();
            accountDNs.add( accountDN);
        }
        return accountDNs;
    }

    /**
     * A null password is how the generate-and-change variants ask the server to generate one.
     */
    private BulkRequest submitPasswordChange( Collection accountDNs, String password, Date timeScheduled, boolean sendMail)
            throws RemoteException, AuthorizationException, PasswordRuleException, InvalidPasswordException, 
            ApplicationException
    {
        final com.ibm.itim.apps.ejb.organization.account.PasswordManager pManager = getPasswordManager();
        final AuthenticationObject signedToken = getSignedToken();
        final Collection accounts = accountDNs;
        final String pswd = password;
        final Date date = timeScheduled;
        // Wrapped in an object because the remote method takes a Boolean rather than a boolean.
        final Boolean isSendMail = new Boolean(sendMail);
        Response resp = null;

        try {
            resp = (Response) platform.doAs( platform.getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    try {
                        return pManager.submitPasswordChange( signedToken, accounts, date, pswd, isSendMail);
                    } finally {
                        try {
                            if ( pManager != null) {
                                pManager.remove();
                            }
                        } catch ( RemoveException e) {
                        }
                    }
                }
            });
        } catch ( PrivilegedActionException pe) {
            Exception e = pe.getException();
            if ( e instanceof PasswordRuleException) {
                throw ( PasswordRuleException) e;
            } else if ( e instanceof AuthorizationException) {
                throw ( AuthorizationException) e;
            } else if ( e instanceof InvalidPasswordException) {
                throw ( InvalidPasswordException) e;
            } else if ( e instanceof ApplicationException) {
                throw ( ApplicationException) e;
            } else {
                throw new ApplicationException( e.getMessage(), e);
            }
        }

        BulkException bulkException = null;
        // A true status means the response carries a map of exceptions, which become a
        // BulkException attached to the request rather than being thrown here.
        if ( resp.getStatus()) {
            Map exceptions = ( Map) resp.getResult();
            bulkException = new BulkException( BULK_EXCEPTION, exceptions);
        }

        long reqID = resp.getRequestID();

        // The request ID and schedule are taken from the response and the argument, so the
        // returned BulkRequest can be tracked even when some accounts failed.
        return new BulkRequest( platform, subject, reqID, timeScheduled, bulkException);
    }

    private Request submitPasswordSynchronize( DistinguishedName personDN, String password, Date timeScheduled, boolean sendMail)
            throws RemoteException, AuthorizationException, PasswordRuleException, InvalidPasswordException, 
            ApplicationException
    {
        final com.ibm.itim.apps.ejb.organization.account.PasswordManager pManager = getPasswordManager();
        final AuthenticationObject signedToken = getSignedToken();
        final DistinguishedName person = personDN;
        final String pswd = password;
        final Date date = timeScheduled;
        final Boolean isSendMail = new Boolean(sendMail);
        // The -1 placeholder is always overwritten or an exception is thrown first.
        Long reqID = new Long( -1);

        try {
            reqID = (Long) platform.doAs( platform.getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    try {
                        return pManager.submitPasswordSynchronize( signedToken, person, date, pswd, isSendMail);
                    } finally {
                        try {
                            if ( pManager != null) {
                                pManager.remove();
                            }
                        } catch ( RemoveException e) {
                        }
                    }
                }
            });
        } catch ( PrivilegedActionException pe) {
            Exception e = pe.getException();
            if ( e instanceof PasswordRuleException) {
                throw ( PasswordRuleException) e;
            } else if ( e instanceof AuthorizationException) {
                throw ( AuthorizationException) e;
            } else if ( e instanceof InvalidPasswordException) {
                throw ( InvalidPasswordException) e;
            } else if ( e instanceof ApplicationException) {
                throw ( ApplicationException) e;
            } else {
                throw new ApplicationException( e.getMessage(), e);
            }
        }

        // The request is bound to the caller's subject so that later status queries run as the
        // caller.
        return new Request( platform, subject, reqID.longValue(), timeScheduled);
    }

    /**
     * This looks up the home through the platform's EJB cache by JNDI name and creates a new
     * stateful session bean; the caller must remove it.
     */
    private com.ibm.itim.apps.ejb.organization.account.PasswordManager getPasswordManager() throws ApplicationException, RemoteException
    {
        try {
            com.ibm.itim.apps.ejb.organization.account.PasswordManager pManager = (com.ibm.itim.apps.ejb.organization.account.PasswordManager) platform.doAs(
                    platform.getSubject(), new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            PasswordManagerHome pmHome = (PasswordManagerHome) platform.getEJBCache().getHome(
                                    "enroleejb.PasswordManagerHome", PasswordManagerHome.class);
                            return pmHome.create();
                        }
                    });
            return pManager;
        } catch ( PrivilegedActionException pe) {
            Exception e = pe.getException();
            // Every lookup or creation failure, whatever its cause, is reported under one error
            // code with the cause attached.
            throw new ApplicationException( "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
        }
    }

    private AuthenticationObject getSignedToken() throws ApplicationException
    {
        // The token proves the caller's identity to the bean even though the call itself runs as
        // the platform subject.
        return AuthenticationObjectExtractor.getAuthenticationObject( subject);
    }
}
