/*
 * A JAAS login module that obtains Kerberos credentials for a Subject: a ticket, service keys, or
 * both, as chosen by the acquisition mode. The login framework calls initialize, then login, then
 * commit or abort, and later logout. login re-reads the options through loadOptions, which checks
 * the option keys, parses each value, rejects conflicting combinations, opens any ticket cache or
 * key table stream and decides whether the user must be prompted. attemptAuthentication then picks
 * a credential source from the mode and that prompt decision, and turns the result into the
 * KerberosPrincipal, KerberosTicket and KerberosKey fields. commit and logout hand this module to
 * privileged actions, which can read those fields through the static accessors at the end. A
 * password can pass between modules through the shared state map.
 */
package com.ibm.security.auth.module;

import com.ibm.security.jgss.Debug;
import com.ibm.security.jgss.i18n.I18NException;
import com.ibm.security.jgss.i18n.PropertyResource;
import com.ibm.security.krb5.Credentials;
import com.ibm.security.krb5.EncryptedData;
import com.ibm.security.krb5.EncryptionKey;
import com.ibm.security.krb5.HostAddresses;
import com.ibm.security.krb5.KDCOptions;
import com.ibm.security.krb5.KrbAsRep;
import com.ibm.security.krb5.KrbAsReq;
import com.ibm.security.krb5.KrbException;
import com.ibm.security.krb5.PrincipalName;
import com.ibm.security.krb5.internal.Config;
import com.ibm.security.krb5.internal.crypto.KrbCryptoException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.kerberos.KerberosKey;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KerberosTicket;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * JAAS login module which obtains a Kerberos ticket-granting ticket, service
 * keys, or both, for the Subject being authenticated.
 *
 * <p>
 * Acquisition modes:
 * <ul>
 * <li>0 - ticket and service keys</li>
 * <li>1 - ticket only</li>
 * <li>2 - service keys only</li>
 * </ul>
 *
 * @see javax.security.auth.spi.LoginModule
 */

public class Krb5LoginModule implements LoginModule {

    // Java LoginModule required variables
    private Subject subject;
    /**
     * Used only by promptForCredentials; when it is null and a prompt is needed, login fails with
     * a LoginException.
     */
    private CallbackHandler callbackHandler;

    /**
     * Shared among the modules of one login; login reads a password from it when tryFirstPass or
     * storePass is set, and writes the name and password into it after a success when storePass is
     * set.
     */
    private Map sharedState;
    /**
     * Kept from initialize and parsed again by loadOptions at the start of every login, so option
     * errors surface from login, not from initialize.
     */
    private Map options;

    /**
     * Rebuilt on every loadOptions call, with bits set only for forwardable and proxiable, and
     * passed to each KrbAsReq this module builds.
     */
    private KDCOptions kdcOptions;

    /**
     * Comes from the options, from a name prompt, or, after a success with storePass, from the
     * client name of the credentials; it also filters which cache or key table entry is used.
     */
    private String username;

    /**
     * Built only in promptForCredentials, so it is set only on paths that call that method; the
     * KDC request and the password-derived keys both depend on it.
     */
    private PrincipalName principal;
    /**
     * Always zeroed and set to null by clearPassword before login returns, whether it succeeds or
     * fails.
     */
    private char[] password = null;
    /**
     * URL text for a specific ticket cache; validateAndOpenStreams rejects it together with the
     * default-cache flag and opens it into ticketCacheStream.
     */
    private String ticketCacheUrl;
    private InputStream ticketCacheStream;
    /**
     * URL text for a specific key table; it is opened into keyTabStream the same way and cannot be
     * combined with the default key table flag.
     */
    private String keyTabUrl;
    private InputStream keyTabStream;

    private Callback[] callbacks;

    /**
     * Built by attemptAuthentication in modes 2 and 0 and destroyed by cleanState.
     */
    private KerberosKey[] kerberosKeys;
    /**
     * Built by attemptAuthentication in modes 1 and 0 and destroyed by cleanState.
     */
    private KerberosTicket kerberosTicket;
    /**
     * Set on every successful attempt; it is the owner of both the ticket and the keys.
     */
    private KerberosPrincipal kerberosPrincipal;

    /**
     * Replaced by a new Debug when the debug option is present, so the category checks below
     * follow the level chosen for this login.
     */
    private Debug debug = new Debug();

    // Private state used by login/commit/abort

    private boolean succeeded = false;
    /**
     * Decides whether abort and logout undo the commit through logout or only call cleanState.
     */
    private boolean commitSucceeded = false;

    /**
     * Set by isPromptRequired at the end of loadOptions: true means the password path and a KDC
     * request, false means a ticket cache or key table supplies the credentials.
     */
    private boolean doPrompt = true; // Do we prompt for a name/password

    /**
     * Means the default cache is used instead of a URL; it is mutually exclusive with
     * ticketCacheUrl.
     */
    private boolean useDefaultTicketCache = false;
    /**
     * Means the default key table is used instead of a URL; it is mutually exclusive with
     * keyTabUrl.
     */
    private boolean useDefaultKeyTab = false;

    /**
     * Only set to true by loadOptions; cleanState does not reset it.
     */
    private boolean forwardable = false;
    private boolean proxiable = false;
    /**
     * When true, the KDC requests carry no local host addresses; cleanState resets it to false.
     */
    private boolean noHostAddresses = false;

    /**
     * 0, 1 or 2 as in the class comment; it starts at 1 and cleanState puts it back to 1, so a
     * configuration without a mode option gets ticket-only.
     */
    private int mode = 1;

    /**
     * Computed once in initialize from the options; when true, login refreshes the Kerberos
     * configuration before any other work.
     */
    private boolean refreshConfig = false; // Do we need to call Config.refresh()

    /**
     * Set only by loadOptions and not reset by cleanState; it enables both the shared-state lookup
     * and the write-back after success, and turns a failed shared password into a retry.
     */
    boolean storePass = false;
    /**
     * Also makes login read the shared-state password, but a failure with that password is not
     * retried.
     */
    boolean tryFirstPass = false;

    private final static String placeholderKeyA = "";
    private final static String placeholderKeyB = "";
    boolean displayMessage;
    /**
     * Controls whether a LoginException from the first attempt is swallowed so the password can be
     * asked for again; only a later login can set it back.
     */
    boolean passwordFromSharedState; // password came from the shared state

    /**
     * Only the keys matter, since every value is null; validateOptionKeys checks each configured
     * key against it with containsKey.
     */
    private static HashMap knownOptionNames = new HashMap(16);

    static {

        // Initialize the knownOptionNames variable

        knownOptionNames.put(Krb5LoginModule.decodeString(""), null);
        // Each put registers one accepted option key; any configured key missing from this map
        // makes validateOptionKeys reject the whole configuration.
        knownOptionNames.put(Krb5LoginModule.decodeString(""), null);
        knownOptionNames.put(Krb5LoginModule.decodeString(""), null);
        knownOptionNames.put(Krb5LoginModule.decodeString(""), null);
        knownOptionNames.put(Krb5LoginModule.decodeString(""), null);
        knownOptionNames.put(Krb5LoginModule.decodeString(""), null);
        knownOptionNames.put(Krb5LoginModule.decodeString(""), null);
        knownOptionNames.put(Krb5LoginModule.decodeString(""), null);
        knownOptionNames.put(Krb5LoginModule.decodeString(""), null);
        knownOptionNames.put(Krb5LoginModule.decodeString(""), null);
        knownOptionNames.put(Krb5LoginModule.decodeString(""), null);
        knownOptionNames.put(Krb5LoginModule.decodeString(""), null);
        knownOptionNames.put(Krb5LoginModule.decodeString(""), null);
        knownOptionNames.put(Krb5LoginModule.decodeString(""), null);
    }

    /**
     * Initializes this module.
     *
     * @param subject the {@code Subject} to be authenticated.
     * @param callbackHandler a {@code CallbackHandler} for communicating with
     *            the end user (prompting for usernames and passwords, for
     *            example).
     * @param sharedState shared {@code LoginModule} state.
     * @param options options specified in the login {@code Configuration} for
     *            this particular {@code LoginModule}.
     */
    public void initialize(Subject subject, CallbackHandler callbackHandler,
            Map sharedState, Map options) {
        // Runs first so that a reused instance drops any password, ticket, keys and source
        // settings from an earlier login before the new inputs are stored.
        cleanState();

        // Save LoginModule input parameters

        this.subject = subject;
        this.callbackHandler = callbackHandler;
        this.sharedState = sharedState;
        // Only the refresh flag is derived here; every other option is parsed at login time.
        this.options = options;

        // Determine whether the Kerberos configuration is to be refreshed.

        refreshConfig = decodeString("").equalsIgnoreCase((String) options
                .get(decodeString("")));
    }

    /**
     * Authenticate the client via Kerberos.
     *
     * @return {@code true} if the authentication succeeded, or {@code false}
     *          if the authentication failed.
     * @exception FailedLoginException if the authentication fails.
     * @exception LoginException if there is a problem interacting with the user
     *                or the KDC.
     */

    public boolean login() throws LoginException {

        // Re-read the options and refresh the configuration data if required.

        loadOptions(options);
        // The refresh happens after loadOptions, so a bad option is reported before the
        // configuration is touched; a KrbException becomes a LoginException with the same message.
        if (refreshConfig) {
            try {
                if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                    debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                            .decodeString(""));
                Config.refresh();
            } catch (KrbException ke) {
                throw new LoginException(ke.getMessage());
            }
        }

        // Look for a password in the shared state

        if (tryFirstPass || storePass) {
            // The value may be a char array or a String; any other type, or a missing entry, is
            // only logged, and the password stays null so a prompt can still ask for one.
            Object o = sharedState.get(Krb5LoginModule
                    .decodeString(""));
            if (o != null) {
                // Cloned so that clearPassword later zeroes only this module's copy and leaves the
                // shared entry intact.
                if (o instanceof char[]) {
                    password = ((char[]) o).clone();
                    passwordFromSharedState = true;
                } else if (o instanceof String) {
                    password = ((String) o).toCharArray();
                    passwordFromSharedState = true;
                } else {
                    if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                        debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                                .decodeString(""));
                }
            } else {
                if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                    debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                            .decodeString(""));
            }
        }

        // Exceptions that are not LoginExceptions are wrapped into a LoginException after the
        // password is cleared, so no path out of here keeps the password.
        try {
            succeeded = attemptAuthentication();
        } catch (LoginException le) {
            // With storePass and a shared password, a LoginException is turned into a plain
            // failure so that the retry below can prompt the user. Otherwise the exception goes to
            // the caller at once.
            if (storePass && passwordFromSharedState) {
                succeeded = false;
            } else {
                clearPassword();
                throw le;
            }
        } catch (Exception e) {
            clearPassword();
            throw new LoginException(e.toString());
        }

        // If the password from the shared state failed, retry without it.

        if (!succeeded && storePass && passwordFromSharedState) {
            // Clearing the password sets it to null, so promptForCredentials asks for a fresh one
            // when doPrompt is true. For example, a stale shared password rejected by the KDC
            // gives a FailedLoginException, succeeded becomes false, and the user is asked again;
            // a second failure propagates.
            clearPassword();
            if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule.decodeString(""));
            try {
                succeeded = attemptAuthentication();
            } catch (LoginException le) {
                succeeded = false;
                clearPassword();
                throw le;
            }
        }

        // If authentication failed, clear state

        if (!succeeded) {
            // A null credential result gives false instead of an exception, so the framework
            // treats this module as failed without an error message.
            clearPassword();
            return false;
        }

        if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
            debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                    .decodeString(""));

        // Save the username and password in the shared state, if not already there

        if (storePass) {
            try {
                // username was replaced by the credentials' client name in attemptAuthentication;
                // existing shared entries are never overwritten.
                if (username != null
                        && !sharedState.containsKey(Krb5LoginModule
                                .decodeString(""))) {
                    sharedState.put(Krb5LoginModule
                            .decodeString(""), username);
                    if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                        debug
                                .out(
                                        Debug.OPTS_CAT_CREDENTIAL,
                                        Krb5LoginModule
                                                .decodeString("")
                                                + username
                                                + Krb5LoginModule
                                                        .decodeString(""));
                }
                if (password != null
                        && !sharedState.containsKey(Krb5LoginModule
                                .decodeString(""))) {
                    // A clone is stored because the clearPassword call below zeroes the module's
                    // own array.
                    sharedState.put(Krb5LoginModule
                            .decodeString(""), password
                            .clone());
                    if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                        debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                                .decodeString(""));
                }
            } catch (Exception e) {
                // A failure to write the shared state is only logged; the login still reports
                // success.
                if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                    debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                            .decodeString("")
                            + e);
            }
        }

        // The password is not kept after a successful login either; the only copy left is the one
        // placed in the shared state.
        clearPassword();

        return succeeded;
    }

    /**
     * clear the password.
     */
    private void clearPassword() {
        // Nothing to do when no password was obtained, so calling this again is harmless.
        if (password == null)
            return;
        try {
            // Zeroing the characters before dropping the reference leaves no readable copy in this
            // array.
            Arrays.fill(password, '\0');
            password = null;
        } catch (Exception e) {
            if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                        .decodeString(""));
        }
    }

    /**
     * attempt authentication.
     *
     * @exception LoginException if authentication attempt fails.
     */
    private boolean attemptAuthentication() throws LoginException {

        // Perform the actual credentials acquisition.
        Credentials creds = null;

        // The mode chooses the kind of credentials and doPrompt chooses the source: a password and
        // the KDC when prompting, a ticket cache or key table otherwise.
        switch (mode) {
        case 0: // ticket and service keys
        {
            // Holds the keys, derived from the password or read from the key table, that the
            // ticket step reuses.
            Credentials loginCreds = null;

            if (doPrompt) {
                loginCreds = getCredentialsFromPassword();
            } else {
                loginCreds = getServiceCredsFromKeyTab();
            }

            // Without keys there is nothing to request a ticket with, so the attempt fails softly
            // here.
            if (loginCreds == null) {
                if (debug.on(Debug.OPTS_CAT_CREDENTIAL)) {
                    String warnMessage = doPrompt ? Krb5LoginModule
                            .decodeString("") : Krb5LoginModule
                            .decodeString("");
                    debug.out(Debug.OPTS_CAT_CREDENTIAL, warnMessage
                            + Krb5LoginModule.decodeString(""));
                }
                succeeded = false;
                return false;
            } else {
                // The ticket comes from a cache when one is configured; otherwise the keys just
                // obtained are used for an AS request to the KDC.
                if (ticketCacheUrl != null || useDefaultTicketCache) {
                    creds = getTicketFromCache();
                } else {
                    creds = getCredentialsForClient(loginCreds);
                }
                if (creds != null) {
                    try {
                        // Copies the keys from the first step into the ticket credentials, so a
                        // single Credentials object carries both for the shared building code
                        // below.
                        creds.setServiceKeys(loginCreds.getServiceKeys());
                    } catch (Exception e) {
                        I18NException.throwLoginException(Krb5LoginModule
                                .decodeString(""),
                                new String[] { e.toString() });
                    }
                }
            }
        }

            break;

        // With a prompt, the user's password is sent in a KDC request; without one, the TGT is
        // read from the configured cache.
        case 1: // ticket only

            if (doPrompt) {
                creds = getTicketFromKdc();
            } else {
                creds = getTicketFromCache();
            }

            break;

        case 2: // service keys only

            // With a prompt, keys are derived from the password; without one, they are read from
            // the key table.
            if (doPrompt) {
                creds = getCredentialsFromPassword();
            } else {
                creds = getServiceCredsFromKeyTab();
            }
            break;

        default:

            // loadOptions and cleanState only ever set 0, 1 or 2, so this branch handles any other
            // value by reporting it.
            I18NException.throwLoginException(Krb5LoginModule
                    .decodeString(""),
                    new Integer[] { new Integer(mode) });
            break;
        }

        // A null here means the cache or key table held nothing that matched; login then clears
        // the password and returns false.
        if (creds == null) {
            if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                        .decodeString(""));
            return false;
        }

        // Build the principal and the ticket and/or keys for the Subject

        try {
            // The principal is built from the client name string of the credentials, so it
            // reflects the credentials' client rather than the name that was typed.
            kerberosPrincipal = new KerberosPrincipal(creds.getClient()
                    .toString());
            // The ticket takes its encoding, server, session key bytes and type, flags, times and
            // client addresses from the credentials.
            if (mode == 1
                    || mode == 0) {
                kerberosTicket = new KerberosTicket(creds.getEncoded(),
                        kerberosPrincipal, new KerberosPrincipal(creds
                                .getServer().toString()), creds
                                .getSessionKey().getBytes(), creds
                                .getSessionKey().getEType(), creds.getFlags(),
                        creds.getAuthTime(), creds.getStartTime(), creds
                                .getEndTime(), creds.getRenewTill(), creds
                                .getClientAddresses());
            }
            if (mode == 2
                    || mode == 0) {
                EncryptionKey[] keys = creds.getServiceKeys();
                // Keys are needed in modes 2 and 0, so their absence is a failed login and not a
                // soft false.
                if (keys == null) {
                    I18NException.throwFailedLoginException(Krb5LoginModule
                            .decodeString(""));
                }
                kerberosKeys = new KerberosKey[keys.length];
                for (int i = 0; i < keys.length; i++) {
                    // A key without a version number gets version 0; for example, a key table
                    // entry with no stored version yields a KerberosKey with version 0.
                    Integer kvno = keys[i].getKeyVersionNumber();

                    kerberosKeys[i] = new KerberosKey(kerberosPrincipal,
                            keys[i].getBytes(), keys[i].getEType(),
                            kvno != null ? kvno.intValue() : 0);
                }
            }

        } catch (LoginException le) {
            // Rethrown as it is so the FailedLoginException raised above is not wrapped a second
            // time by the general catch.
            throw le;
        } catch (Exception e) {
            I18NException.throwFailedLoginException(Krb5LoginModule
                    .decodeString(""),
                    new String[] { e.toString() });
        }
        // Overwrites username so that the shared state receives the credentials' client name and
        // not what was typed.
        if (storePass)
            username = kerberosPrincipal.getName(); // saved for the shared state

        return true;
    }

    /**
     * Commits the authentication.
     *
     * <p>
     * If this LoginModule's own authentication attempt failed, this method
     * removes any state that was saved.
     *
     * @exception LoginException if the commit fails.
     * @return true if this LoginModule's own login and commit attempts
     *          succeeded, or false otherwise.
     */
    public boolean commit() throws LoginException {

        // After a failed attempt, any ticket or keys from this attempt are destroyed and the
        // settings are reset.
        if (!succeeded) {

            // Authentication attempt failed

            cleanState();
            return false;
        }

        try {
            // The privileged action receives this module and can reach its fields through the
            // static accessors; its checked exception is unwrapped into the LoginException
            // message.
            AccessController.doPrivileged(new CommitAction(this));
        } catch (PrivilegedActionException pae) {
            throw new LoginException(pae.getException().toString());
        } catch (Exception e) {
            throw new LoginException(e.toString());
        }

        commitSucceeded = true;
        return true;
    }

    /**
     * Aborts the authentication.
     *
     * <p>
     * Logs out if the commit succeeded, otherwise removes any state that was
     * saved.
     *
     * @exception LoginException if the abort fails.
     * @return true in all cases.
     */
    public boolean abort() throws LoginException {
        // A committed login is undone through logout; otherwise only the module's own state is
        // discarded. In both cases the result is true.
        if (commitSucceeded) {
            logout();
        } else {
            cleanState();
        }
        return true;
    }

    /**
     * Logout the user.
     *
     * <p>
     * When complete, we remove the information added to the Subject by Commit
     * and clean up any state that we have retained.
     *
     * @exception LoginException if the logout fails.
     * @return the result of the logout action, or true if the commit had not
     *          succeeded.
     */
    public boolean logout() throws LoginException {
        boolean retVal = true;

        // The logout action runs only when a commit succeeded, and its Boolean result becomes the
        // return value; cleanState runs in every case.
        if (commitSucceeded) {

            retVal = ((Boolean) AccessController.doPrivileged(new LogoutAction(
                    this))).booleanValue();
        }

        // Clear down everything

        cleanState();
        return retVal;
    }

    /**
     * Reads the configuration options.
     *
     * @exception LoginException if an option key or value is invalid, or if
     *                the options conflict.
     */

    private void loadOptions(Map options) throws LoginException {

        // Key names are checked before any value is read, so one unknown key rejects the whole
        // configuration.
        validateOptionKeys(options);

        // Debug level

        String value = (String) options.get(Krb5LoginModule.decodeString(""));

        // Two spellings are accepted for each of two levels, which set bit 1 or bit 2 of the
        // BitSet given to Debug; any other value is rejected.
        if (value != null) {
            if (value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))
                    || value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))) {
                BitSet secFlags = new BitSet();
                secFlags.set(1);
                debug = new Debug(secFlags);
            } else if (value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))
                    || value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))) {
                BitSet secFlags = new BitSet();
                secFlags.set(2);
                debug = new Debug(secFlags);
            } else {
                I18NException.throwLoginException(Krb5LoginModule
                        .decodeString(""),
                        new String[] { value });
            }
            if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                        .decodeString("")
                        + value);
        }

        // username - the name of a client or server

        value = (String) options.get(Krb5LoginModule.decodeString(""));

        // A configured name skips the name prompt and also acts as the filter for cache and key
        // table lookups.
        if (value != null) {
            username = value;
            if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                        .decodeString("")
                        + username);
        }

        // Acquisition mode

        value = (String) options.get(Krb5LoginModule.decodeString(""));

        // Values are matched ignoring case; two different spellings lead to mode 0, and an absent
        // option keeps the current mode, which is 1 after cleanState.
        if (value != null) {
            if (value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))) {

                // service keys only

                mode = 2;
            } else if (value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))) {

                // ticket only

                mode = 1;
            } else if (value.equalsIgnoreCase(Krb5LoginModule.decodeString("")) ||
					   value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))) {

                // ticket and service keys

                mode = 0;
            } else {
                I18NException.throwLoginException(Krb5LoginModule
                        .decodeString(""),
                        new String[] { value });
            }
            if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                        .decodeString("")
                        + getModeName(mode));
        } else {
            if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                        .decodeString("")
                        + getModeName(mode)
                        + Krb5LoginModule.decodeString(""));
        }

        // Ticket cache location

        value = (String) options.get(Krb5LoginModule.decodeString(""));

        // Only recorded here; validateAndOpenStreams opens it later, once every flag is known.
        if (value != null) {
            ticketCacheUrl = value;
            if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                        .decodeString("")
                        + ticketCacheUrl);
        }

        // Use the default ticket cache

        value = (String) options.get(Krb5LoginModule.decodeString(""));

        // Each yes/no option follows this pattern: one of two spellings sets the flag, one of two
        // others only logs and leaves it as it was, and anything else is rejected.
        if (value != null) {
            if (value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))
                    || value
                            .equalsIgnoreCase(Krb5LoginModule.decodeString(""))) {
                useDefaultTicketCache = true;
                if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                    debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                            .decodeString(""));
            } else if (value
                    .equalsIgnoreCase(Krb5LoginModule.decodeString(""))
                    || value
                            .equalsIgnoreCase(Krb5LoginModule.decodeString(""))) {
                if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                    debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                            .decodeString(""));
            } else {
                I18NException.throwLoginException(Krb5LoginModule
                        .decodeString(""),
                        new String[] { value });
            }
        } else {
            if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                        .decodeString(""));
        }

        // Key table location

        value = (String) options.get(Krb5LoginModule.decodeString(""));

        // Like the ticket cache URL, it is opened only after every option has been parsed and
        // checked.
        if (value != null) {
            keyTabUrl = value;
            if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                        .decodeString("")
                        + keyTabUrl);
        }

        // Use the default key table

        value = (String) options.get(Krb5LoginModule.decodeString(""));

        // The same yes/no pattern as the default ticket cache option, setting useDefaultKeyTab.
        if (value != null) {
            if (value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))
                    || value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))) {
                useDefaultKeyTab = true;
                if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                    debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                            .decodeString(""));
            } else if (value
                    .equalsIgnoreCase(Krb5LoginModule.decodeString(""))
                    || value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))) {
                if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                    debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                            .decodeString(""));
            } else {
                I18NException.throwLoginException(Krb5LoginModule
                        .decodeString(""),
                        new String[] { value });
            }
        } else {
            if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                        .decodeString(""));
        }

        // Construct KDCOptions from the options we set.

        kdcOptions = new KDCOptions();

        // Forwardable ticket request

        value = (String) options.get(Krb5LoginModule.decodeString(""));

        // Besides the field, bit 1 of the fresh KDCOptions is set, so the request asks for this
        // property.
        if (value != null) {
            if (value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))
                    || value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))) {
                forwardable = true;
                kdcOptions.set(1, true);
                if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                    debug
                            .out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                                    .decodeString("")
                                    + forwardable);
            } else if (value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))
                    || value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))) {
                if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                    debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                            .decodeString(""));
            } else {
                I18NException.throwLoginException(Krb5LoginModule
                        .decodeString(""),
                        new String[] { value });
            }
        } else {
            if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                        .decodeString("")
                        + forwardable
                        + Krb5LoginModule.decodeString(""));
        }

        // Proxiable ticket request

        value = (String) options.get(Krb5LoginModule.decodeString(""));

        // Sets bit 3 of the KDCOptions along with the field.
        if (value != null) {
            if (value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))
                    || value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))) {
                proxiable = true;
                kdcOptions.set(3, true);
                if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                    debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                            .decodeString("")
                            + proxiable);
            } else if (value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))
                    || value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))) {
                if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                    debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                            .decodeString(""));
            } else {
                I18NException.throwLoginException(Krb5LoginModule
                        .decodeString(""),
                        new String[] { value });
            }
        } else {
            if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                        .decodeString("")
                        + proxiable
                        + Krb5LoginModule.decodeString(""));
        }

        // Whether local host addresses are left out of the request

        value = (String) options.get(Krb5LoginModule.decodeString(""));

        // The flag is read by both KDC request builders, which then pass null in place of the
        // local addresses.
        if (value != null) {
            if (value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))
                    || value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))) {
                noHostAddresses = true;
                if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                    debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                            .decodeString("")
                            + noHostAddresses);
            } else if (value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))
                    || value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))) {
                if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                    debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                            .decodeString(""));
            } else {
                I18NException.throwLoginException(Krb5LoginModule
                        .decodeString(""),
                        new String[] { value });
            }
        } else {
            if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                        .decodeString("")
                        + noHostAddresses + Krb5LoginModule.decodeString(""));
        }

        // Whether the username and password are kept in the shared state

        value = (String) options.get(Krb5LoginModule.decodeString(""));

        // Together with tryFirstPass, this decides whether login looks in the shared state before
        // prompting.
        if (value != null) {
            if (value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))
                    || value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))) {
                storePass = true;
                if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                    debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                            .decodeString("")
                            + storePass);
            } else if (value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))
                    || value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))) {
                if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                    debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                            .decodeString(""));
            } else {
                I18NException.throwLoginException(Krb5LoginModule
                        .decodeString(""),
                        new String[] { value });
            }
        } else {
            debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                    .decodeString("")
                    + storePass + Krb5LoginModule.decodeString(""));
        }

        // Whether the password from the shared state is tried first

        value = (String) options.get(Krb5LoginModule.decodeString(""));

        // validateAndOpenStreams rejects this flag when any ticket cache or key table source is
        // configured.
        if (value != null) {
            if (value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))
                    || value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))) {
                tryFirstPass = true;
                debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                        .decodeString("")
                        + tryFirstPass);
            } else if (value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))
                    || value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))) {
                debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                        .decodeString(""));
            } else {
                I18NException.throwLoginException(Krb5LoginModule
                        .decodeString(""),
                        new String[] { value });
            }
        } else {
            debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                        .decodeString("")
                        + tryFirstPass
                        + Krb5LoginModule.decodeString(""));
        }

        // Whether a message is displayed before prompting.

        value = (String) options.get(Krb5LoginModule.decodeString(""));

        // When true, promptForCredentials shows an information message through the callback
        // handler before asking for anything.
        if (value != null) {
            if (value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))
                    || value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))) {
                displayMessage = true;
                debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                        .decodeString("")
                        + displayMessage);
            } else if (value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))
                    || value.equalsIgnoreCase(Krb5LoginModule.decodeString(""))) {
                debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                        .decodeString(""));
            } else {
                I18NException.throwLoginException(Krb5LoginModule
                        .decodeString(""),
                        new String[] { value });
            }
        } else {
            debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                    .decodeString("")
                    + displayMessage
                    + Krb5LoginModule.decodeString(""));
        }

        // Validation runs after every flag is parsed because its checks combine them, and doPrompt
        // is computed after that because it depends on the mode and the final sources.
        validateAndOpenStreams();

        // Finally, establish whether a prompt is required.

        doPrompt = isPromptRequired();
        debug
                .out(
                        Debug.OPTS_CAT_CREDENTIAL,
                        Krb5LoginModule.decodeString("")
                                + (doPrompt ? Krb5LoginModule.decodeString("") :
                					  Krb5LoginModule.decodeString("")));
    }

    /**
     * validate the config file options.
     *
     * @param options the map containing configuration options and values.
     */

    private void validateOptionKeys(Map options) throws LoginException {

        // Only the keys are checked here; the values are checked as loadOptions parses each one.
        Set keys = options.keySet();
        if (keys == null)
            return;

        String key = null;
        for (Iterator i = keys.iterator(); i.hasNext();) {
            try {
                // A key that is not a String fails the cast, and the exception's text is reported
                // as an option error.
                key = (String) i.next();
            } catch (Exception e) {
                I18NException.throwLoginException(Krb5LoginModule
                        .decodeString(""),
                        new String[] { e.toString() });
            }
            // Lookup is an exact, case-sensitive HashMap match, unlike the value checks, which
            // ignore case.
            if (!knownOptionNames.containsKey(key)) {
                I18NException.throwLoginException(Krb5LoginModule
                        .decodeString(""),
                        new String[] { key });
            }
        }
    }

    /**
     * clean out the state.
     */

    private void cleanState() {

        // Reset the state info for next time (if any).

        clearPassword();

        // If one destroy throws, the loop stops at that key, but the array is dropped anyway.
        if (kerberosKeys != null) {
            try {
                for (int i = 0; i < kerberosKeys.length; i++) {
                    kerberosKeys[i].destroy();
                    kerberosKeys[i] = null;
                }
            } catch (Exception ssle) {
                // Ignored - keys may not be destroyable
            }
            kerberosKeys = null;
        }

        // Destroy failures are ignored so that cleanup always goes on to reset the remaining
        // fields.
        if (kerberosTicket != null) {
            try {
                kerberosTicket.destroy();
            } catch (Exception ssle) {
                // Ignored - not much else we can do
            }
            kerberosTicket = null;
        }
        if (callbacks != null) {
            Arrays.fill(callbacks, null);
            callbacks = null;
        }

        // Only these settings return to defaults; the forwardable, proxiable, storePass,
        // tryFirstPass, displayMessage and success flags, refreshConfig and principal keep their
        // values.
        mode = 1;
        kerberosPrincipal = null;
        username = null;
        kdcOptions = null;
        ticketCacheUrl = null;
        keyTabUrl = null;
    	useDefaultKeyTab = false;
    	useDefaultTicketCache = false;
        noHostAddresses = false;
        doPrompt = true;
        ticketCacheStream = null;
        keyTabStream = null;
    }

    /**
     * determine whether a prompt will be needed for the configured mode.
     *
     * @return false if neither a ticket cache nor a key table is configured
     * for the mode's credentials source, true otherwise.
     */

    private boolean isPromptRequired() throws LoginException {

        // Mode 1 needs a prompt unless a ticket cache is configured, while modes 2 and 0 need one
        // unless a key table is configured. For example, mode 0 with only a ticket cache prompts
        // for the password to derive keys and then reads the ticket from the cache.
        switch (mode) {
        case 1:
            return ((ticketCacheUrl == null && !useDefaultTicketCache));

        case 2:
        	return (keyTabUrl == null && !useDefaultKeyTab);

        case 0:
        	return (keyTabUrl == null && !useDefaultKeyTab);

        default:
            I18NException.throwLoginException(Krb5LoginModule
                    .decodeString(""),
                    new Integer[] { new Integer(mode) });
        }
        return false;
    }

    /**
     * Rejects conflicting options and opens the configured ticket cache and
     * key table streams.
     */

    private void validateAndOpenStreams() throws LoginException {

        // Outside mode 0, a ticket cache and a key table together are rejected, since only mode 0
        // needs both kinds of credentials.
        if (mode != 0 							 &&
           (ticketCacheUrl != null || useDefaultTicketCache)             &&
           (keyTabUrl != null || useDefaultKeyTab)
        ) {
        	I18NException.throwLoginException(Krb5LoginModule
                        .decodeString(""));
        }

        // A mode that obtains only tickets cannot use a key table, and a mode that obtains only
        // keys cannot use a ticket cache.
        if (mode == 1) {
            if (keyTabUrl != null || useDefaultKeyTab)
            	I18NException.throwLoginException(Krb5LoginModule
                            .decodeString(""));
        } else if (mode == 2) {
            if (ticketCacheUrl != null || useDefaultTicketCache)
            	I18NException.throwLoginException(Krb5LoginModule
                            .decodeString(""));
        }

        // A specific location and the default cannot both be chosen for the same kind of source.
        if (ticketCacheUrl != null && useDefaultTicketCache) {
            I18NException.throwLoginException(Krb5LoginModule
                        .decodeString(""));
        }
        if (keyTabUrl != null && useDefaultKeyTab) {
            I18NException.throwLoginException(Krb5LoginModule
                        .decodeString(""));
        }

        // These flags only affect a KDC request, so they conflict with a ticket read from a cache
        // and with keys-only mode; the error text includes the mode's localized name from
        // getMessage.
        if (forwardable || proxiable) {
            if (ticketCacheUrl != null || useDefaultTicketCache) {
                I18NException.throwLoginException(Krb5LoginModule
                            .decodeString(""));
            }
            if (mode == 2) {
                I18NException.throwLoginException(Krb5LoginModule
                                .decodeString(""),
                                new String[] { getMessage(mode) });
            }
        }

        // Host addresses also apply only to KDC requests, so this has the same two conflicts as
        // forwardable and proxiable.
        if (noHostAddresses) {
            if (mode == 2) {
                I18NException.throwLoginException(Krb5LoginModule
                                .decodeString(""));
            }
            if (ticketCacheUrl != null || useDefaultTicketCache) {
                I18NException.throwLoginException(Krb5LoginModule
                                .decodeString(""));
            }
        }

        // Any cache or key table source is rejected together with tryFirstPass.
        if (tryFirstPass &&
        	(ticketCacheUrl != null ||
        	 keyTabUrl != null     ||
        	 useDefaultTicketCache ||
        	 useDefaultKeyTab)
       ) {
            I18NException.throwLoginException(Krb5LoginModule
                            .decodeString(""));
        }

        if (ticketCacheUrl != null) {
            try {

                // Any URL form that java.net.URL can open is accepted, such as a file: URL; a
                // malformed URL and a read failure are reported with the URL text and the cause.
                ticketCacheStream = new URL(ticketCacheUrl).openStream();

            } catch (MalformedURLException e) {
                I18NException.throwLoginException(Krb5LoginModule
                        .decodeString(""),
                        new String[] { ticketCacheUrl, e.toString() });
            } catch (IOException e) {
                I18NException.throwLoginException(Krb5LoginModule
                        .decodeString(""),
                        new String[] { ticketCacheUrl, e.toString() });
            }
        }

        // Opened the same way as the ticket cache; the stream is later handed to
        // Credentials.getServiceCreds.
        if (keyTabUrl != null) {
        	try {

        		keyTabStream = new URL(keyTabUrl).openStream();

        	} catch (MalformedURLException e) {
				I18NException.throwLoginException(Krb5LoginModule
								.decodeString(""),
								new String[] { keyTabUrl, e.toString() });
                        } catch (IOException e) {
                                I18NException.throwLoginException(Krb5LoginModule
                                                .decodeString(""),
                                                new String[] { keyTabUrl, e.toString() });
        	}
        }
    } // End of validateAndOpenStreams

    /**
     * prompt the user for a name (if not supplied) and password, then request
     * a TGT from the KDC.
     */

    private Credentials getTicketFromKdc() throws LoginException,
            FailedLoginException {

        // Fills in username, principal and password, asking only for what is still missing.
        promptForCredentials();

        KrbAsReq kdcReq = null;
        Credentials creds = null;

        try {

            debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                    .decodeString("")
                    + principal);

            // The realm both names the target server and is passed to the request, so a principal
            // without one is rejected.
            String realmString = principal.getRealmString();

            if (realmString == null) {
                throw new LoginException(Krb5LoginModule
                        .decodeString("")
                        + principal);
            }

            // The server principal is a fixed prefix followed by the client's realm.
            PrincipalName servName = new PrincipalName(Krb5LoginModule
                    .decodeString("")
                    + realmString);
            // The password goes into a StringBuffer because both the KrbAsReq constructor and
            // getReply take it in that form.
            StringBuffer pswdStr = new StringBuffer();

            pswdStr.append(password);

            HostAddresses addresses = null;

            if (!noHostAddresses) {
                addresses = HostAddresses.getLocalAddresses();
            }

            kdcReq = new KrbAsReq(pswdStr, kdcOptions, principal, servName,
                    null, null, null, null, addresses, null);
            kdcReq.a(realmString);

            // The reply is decrypted with the same password text given to the request.
            KrbAsRep kdcRep = kdcReq.getReply(pswdStr);

            creds = kdcRep.getCreds();

        } catch (KrbException ke) {
            // Every failure becomes a FailedLoginException carrying the cause's text; the stack
            // trace is printed only when credential debugging is on.
            if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                ke.printStackTrace();
            I18NException.throwFailedLoginException(Krb5LoginModule
                    .decodeString(""),
                    new String[] { ke.toString() });
        } catch (Exception e) {
            if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                e.printStackTrace();
            I18NException.throwFailedLoginException(Krb5LoginModule
                    .decodeString(""),
                    new String[] { e.toString() });
        }

        debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                .decodeString(""));
        return creds;
    }

    /**
     * request a TGT from the KDC using the service keys of the given
     * credentials, trying each key in turn.
     */

    private Credentials getCredentialsForClient(Credentials creds)
            throws LoginException, FailedLoginException {

        try {

            // The client name and realm come from the key credentials built in the first step of
            // mode 0.
            PrincipalName clientPrincipal = creds.getClient();
            String realmString = clientPrincipal.getRealmString();

            if (realmString == null) {
                I18NException.throwFailedLoginException(Krb5LoginModule
                        .decodeString(""),
                            new String[] { clientPrincipal.toString() });
            }

            PrincipalName servName = new PrincipalName(Krb5LoginModule
                    .decodeString("")
                    + realmString);
            // The realm is also set explicitly on the server name after it has been built from the
            // realm string.
            servName.setRealm(realmString);

            debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule.decodeString("")
                    + clientPrincipal);

            EncryptionKey[] keys = creds.getServiceKeys();

            // Without at least one key there is nothing to decrypt the reply with, so the attempt
            // fails.
            if (keys == null || keys.length == 0) {
                I18NException.throwFailedLoginException(Krb5LoginModule
                                .decodeString(""));
            }

            Integer etype = null;
            // The encryption types are collected without duplicates, keeping the order of first
            // appearance: keys with types 5, 7, 5 give an elist of {5, 7}.
            Vector keyVector = new Vector(keys.length);

            // Collect the distinct encryption types of the keys

            for (int i = 0; i < keys.length; i++) {
                etype = new Integer(keys[i].getEType());
                if (keyVector.indexOf(etype) == -1)
                    keyVector.add(etype);
            }

            Integer[] etypes = (Integer[]) keyVector.toArray(new Integer[0]);

            int[] elist = new int[etypes.length];
            for (int i = 0; i < elist.length; i++) {
                elist[i] = etypes[i].intValue();
            }

            HostAddresses addresses = null;

            if (!noHostAddresses) {
                addresses = HostAddresses.getLocalAddresses();
            }

            // The request is built with the first key and the full type list, so the KDC may
            // answer in any type the module holds a key for.
            EncryptionKey etypeKey = keys[0];

            KrbAsReq kdcReq = new KrbAsReq(etypeKey, kdcOptions, clientPrincipal,
                    servName, null, null, null, elist, addresses, null);
            kdcReq.a(realmString);

            // Try each key until one decrypts the reply

            KrbAsRep kdcRep = null;
            KrbCryptoException cex = null;

            // Each key is tried in array order, and the first one that does not raise
            // KrbCryptoException wins; any other exception leaves the loop at once and reaches the
            // catches below.
            for (int i = 0; i < keys.length; i++) {
                debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                        .decodeString("")
                        + EncryptedData.encTypeToString(keys[i].getEType()));
                try {
                    kdcRep = kdcReq.getReply(keys[i]);
                    break;
                } catch (KrbCryptoException kce) {
                    cex = kce;
                }
            }
            // When every key failed, the last crypto error is rethrown and ends up as a
            // FailedLoginException in the catches below.
            if (kdcRep == null) {
                if (cex != null) {
                    throw cex;
                } else {
                    I18NException.throwFailedLoginException(Krb5LoginModule
                                    .decodeString(""));
                }
            }
            Credentials kdcCreds = kdcRep.getCreds();

            debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule.decodeString(""));

            return kdcCreds;

        } catch (FailedLoginException fle) {
            throw fle;
        } catch (KrbException ke) {
            I18NException.throwFailedLoginException(Krb5LoginModule
                            .decodeString(""),
                            new String[] { ke.toString() });
        } catch (Exception fle) {
            I18NException.throwFailedLoginException(Krb5LoginModule
                            .decodeString(""),
                            new String[] { fle.toString() });
        }
        return null;
    }

    /**
     * obtain a TGT from the ticket cache.
     *
     * @exception FailedLoginException if reading the ticket cache fails.
     */

    private Credentials getTicketFromCache() throws FailedLoginException {

        Credentials tgtCreds = null;

        debug
                .out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                        .decodeString("")
                        + username);

        try {
            PrincipalName filterName = null;
            // With no username, no filter is applied and whatever TGT the cache yields is used.
            if (username != null)
                filterName = new PrincipalName(username);
            // The default cache is tried first; if it gives nothing, the native default
            // credentials are used, but they are discarded when a filter name is set and their
            // client differs.
            if (useDefaultTicketCache) {
                tgtCreds = Credentials.acquireTGTFromCache(filterName, (String) null);
                if (tgtCreds == null) {
                    tgtCreds = Credentials.getDefaultNativeCreds();
                    if (filterName != null) {
                        PrincipalName clientName = tgtCreds.getClient();
                        if (!clientName.equals(filterName)) {
                            tgtCreds = null;
                            debug
                                    .out(
                                            Debug.OPTS_CAT_CREDENTIAL,
                                            Krb5LoginModule
                                                    .decodeString("")
                                                    + clientName
                                                    + Krb5LoginModule
                                                            .decodeString("")
                                                    + filterName
                                                    + Krb5LoginModule
                                                            .decodeString(""));
                        }
                    }
                }
            } else {
                // Reads from the stream opened by validateAndOpenStreams for the configured URL.
                tgtCreds = Credentials.acquireTGTFromCache(filterName,
                        ticketCacheStream);
            }

            if (debug.on(Debug.OPTS_CAT_CREDENTIAL)) {
                if (tgtCreds != null) {
                    debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                            .decodeString(""));
                } else if (username != null) {
                    debug
                            .out(
                                    Debug.OPTS_CAT_CREDENTIAL,
                                    Krb5LoginModule
                                            .decodeString("")
                                            + username);
                } else {
                    debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                            .decodeString(""));
                }
            }
            // A null result is not an error here; attemptAuthentication turns it into a false
            // return.
            return tgtCreds;
        } catch (KrbException ke) {
            I18NException.throwFailedLoginException(Krb5LoginModule
                            .decodeString(""),
                            new String[] { ke.toString() });
        } catch (Exception e) {
            I18NException.throwFailedLoginException(Krb5LoginModule
                            .decodeString(""),
                            new String[] { e.toString() });
        }
        return null;
    }

    /**
     * obtain service credentials from a key table.
     *
     * @return Credentials containing the keys found, or null.
     * @exception FailedLoginException if reading the key table fails.
     */

    private Credentials getServiceCredsFromKeyTab() throws FailedLoginException {

        Credentials serviceCreds = null;

        debug
                .out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                        .decodeString("")
                        + username);
        try {
            // With the default key table, the raw username string is passed with no stream;
            // otherwise the name is turned into a PrincipalName with type 3 and used to filter the
            // opened key table.
            if (useDefaultKeyTab) {

                serviceCreds = Credentials.getServiceCreds(username, null);

            } else {

                PrincipalName filterName = null;

                if (username != null) {
                    filterName = new PrincipalName(username, 3);
                    debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                            .decodeString("")
                            + filterName);
                }

                serviceCreds = Credentials.getServiceCreds(filterName,
                        keyTabStream);
            }

            if (debug.on(Debug.OPTS_CAT_CREDENTIAL)) {
                if (serviceCreds != null) {
                    debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                            .decodeString(""));
                } else if (username != null) {
                    debug
                            .out(
                                    Debug.OPTS_CAT_CREDENTIAL,
                                    Krb5LoginModule
                                            .decodeString("")
                                            + username);
                } else {
                    debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                            .decodeString(""));
                }
            }
            return serviceCreds;
        } catch (Exception e) {
            // Every failure, including a bad principal name, becomes a FailedLoginException.
            I18NException.throwFailedLoginException(Krb5LoginModule
                            .decodeString(""),
                            new String[] { e.toString() });
            return null;
        }
    }

    /**
     * create Credentials holding keys derived from the password, one per
     * configured default encryption type, or a single key if none are
     * configured.
     *
     * @exception LoginException if prompting or key derivation fails.
     */

    private Credentials getCredentialsFromPassword() throws LoginException {

        // Must run first because the keys below are derived from the principal and password it
        // fills in.
        promptForCredentials();

        debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                .decodeString("")
                + principal);

        Credentials serviceCreds = null;

        try {
            // The configured default encryption types decide how many keys are derived.
            int[] etypes = Config.getInstance().defaultEtype(Krb5LoginModule
                    .decodeString(""));

            // With no configured types, one key is derived from the password with the principal's
            // salt passed as a separate argument.
            if (etypes == null || etypes.length == 0) {
                EncryptionKey key = new EncryptionKey(String
                        .valueOf(password), principal.getSalt());
                serviceCreds = new Credentials(principal, key);
            } else {
                // With configured types, one key per type is derived from the password and salt
                // joined together, each with version 1; three configured types give three keys.
                String s2k = String.valueOf(password) + principal.getSalt();
                Integer version = new Integer(1);
                EncryptionKey[] keys = new EncryptionKey[etypes.length];
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = new EncryptionKey(s2k, etypes[i], version);
                }
                serviceCreds = new Credentials(principal, keys);
            }
        } catch (Exception e) {
            I18NException.throwLoginException(
                    Krb5LoginModule.decodeString(""),
                    new String[] { e.toString() });
        }

        return serviceCreds;
    }

    /**
     * prompt the user for a name (if not supplied) and password.
     */

    private void promptForCredentials() throws LoginException {

        // If no prompt's needed, respect that requirement.

        if (!doPrompt) {
            // When the credentials come from a cache or key table, nothing is asked and username,
            // principal and password stay as they are.
            debug.out(Debug.OPTS_CAT_CREDENTIAL, Krb5LoginModule
                    .decodeString(""));
            return;
        }

        // If no CallbackHandler is available, throw an exception.

        if (callbackHandler == null) {
            // A prompt is needed but no handler was supplied; the message varies with whether a
            // username is already known.
            throw new LoginException(Krb5LoginModule
                    .decodeString("")
                    + ((username == null) ? Krb5LoginModule
                            .decodeString("")
                            : " ")
                    + Krb5LoginModule.decodeString(""));
        }

        PasswordCallback pwdCallback = null;
        NameCallback nameCallback = null;

        // One single-slot array is reused, so each handle call receives exactly one callback: the
        // message, then the name, then the password.
        Callback[] callbacks = new Callback[1];
        // A failure to show the message is only logged, so the name and password prompts still
        // run.
        if (displayMessage) {
            try {
                callbacks[0] = new TextOutputCallback(TextOutputCallback.INFORMATION,
                                   Krb5LoginModule.decodeString(""));
                callbackHandler.handle(callbacks);
            } catch (Exception e) {
                debug.out(Debug.OPTS_CAT_CREDENTIAL,
                          Krb5LoginModule.decodeString("")
                                          + e);
            }
        }

        try {
            // The name is asked for only when neither the options nor an earlier prompt supplied
            // it.
            if (username == null) {

                nameCallback = new NameCallback(Krb5LoginModule
                        .decodeString(""));
                callbacks[0] = nameCallback;
                callbackHandler.handle(callbacks);
                username = nameCallback.getName();

            }

            // Mode 1 builds the principal with name type 1 and the other modes with type 3.
            if (username != null) {
                int nameType = 3;
                if (mode == 1) {
                    nameType = 1;
                }
                principal = new PrincipalName(username, nameType);
            } else {
                I18NException.throwLoginException(Krb5LoginModule
                        .decodeString(""));
            }

            if (principal == null) {
                I18NException.throwLoginException(Krb5LoginModule
                        .decodeString(""));
            }

            // A password from the shared state skips this prompt.
            if (password == null) {
                String key = principal.toString();
                // Principal text longer than 40 characters selects a different prompt resource
                // key, and that key is then formatted with the principal text.
                if (key.length() > 40) {
                    key = Krb5LoginModule.decodeString("");
                } else {
                    key = Krb5LoginModule.decodeString("");
                }
                key = PropertyResource.getGeneralInstance().getFormattedString(
                        key, new String[] { principal.toString() });

                pwdCallback = new PasswordCallback(key, false);
                callbacks[0] = pwdCallback;
                callbackHandler.handle(callbacks);
                char tmpPassword[] = pwdCallback.getPassword();
                if (tmpPassword == null) {
                    I18NException.throwLoginException(Krb5LoginModule
                            .decodeString(""));
                }
                // Copied into the module's own array because the callback's copy is cleared in the
                // finally block.
                password = new char[tmpPassword.length];
                System.arraycopy(tmpPassword, 0, password, 0,
                        tmpPassword.length);
            }
        } catch (LoginException le) {
            if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                le.printStackTrace();
            throw le;
        } catch (Exception e) {
            if (debug.on(Debug.OPTS_CAT_CREDENTIAL))
                e.printStackTrace();
            throw new LoginException(e.toString());
        } finally {

            // Clear the password held by the callback

            if (pwdCallback != null) {
                // Runs on every path, including failures, so the handler's copy of the password
                // never outlives this method.
                pwdCallback.clearPassword();
            }
        }
    }

    /**
     * get the localized message for the relevant mode.
     */

    private String getMessage(int op) {
        // Used in the error raised when forwardable or proxiable is combined with keys-only mode;
        // an unknown mode gets a formatted text that includes the number.
        PropertyResource prn = PropertyResource.getGeneralInstance();

        switch (op) {

        case 0:
            return prn.getString(Krb5LoginModule.decodeString(""));

        case 1:
            return prn.getString(Krb5LoginModule.decodeString(""));

        case 2:
            return prn.getString(Krb5LoginModule.decodeString(""));

        default:
            return prn.getFormattedString(Krb5LoginModule.decodeString(""),
                    new Integer[] { new Integer(op) });
        }
    }

    /**
     * get the debug name of the relevant mode.
     */

    private String getModeName(int op) {
        // Used only in debug output; an unknown mode gives a fixed text followed by the number.
        switch (op) {

        case 0:
            return Krb5LoginModule.decodeString("");

        case 1:
            return Krb5LoginModule.decodeString("");

        case 2:
            return Krb5LoginModule.decodeString("");

        default:
            return Krb5LoginModule
                    .decodeString("") + op;
        }
    }

    /**
     * Gives code elsewhere in this package read access to the private principal, which is null
     * before a successful attempt and after cleanState.
     */
    static KerberosPrincipal getKerberosPrincipal(Krb5LoginModule loginModule) {
        return loginModule.kerberosPrincipal;
    }

    /**
     * Returns the Subject saved by initialize.
     */
    static Subject getSubject(Krb5LoginModule loginModule) {
        return loginModule.subject;
    }

    /**
     * Returns the current Debug, which loadOptions may have replaced.
     */
    static Debug getDebug(Krb5LoginModule loginModule) {
        return loginModule.debug;
    }

    /**
     * Null in keys-only mode and after cleanState.
     */
    static KerberosTicket getKerberosTicket(Krb5LoginModule loginModule) {
        return loginModule.kerberosTicket;
    }

    /**
     * Null in ticket-only mode and after cleanState.
     */
    static KerberosKey[] getKerberosKeys(Krb5LoginModule loginModule) {
        return loginModule.kerberosKeys;
    }

    // XORs each character with a five-value repeating key; the first
    // character is always processed, so an empty string fails here.
    private static String decodeString(String str) {
        char[] arrChar = str.toCharArray();
        int length = arrChar.length;
        int position = 0;

        do {
            char c;

            switch (position % 5) {
            case 0:
                c = (char) 28;
                break;
            case 1:
                c = (char) 77;
                break;
            case 2:
                c = (char) 92;
                break;
            case 3:
                c = (char) 127;
                break;

            default:
                c = (char) 18;
            }

            arrChar[position] = (char) (arrChar[position] ^ c);
            position++;
        }
        while (position < length);

        // Each character is combined with the key value for its position by XOR on a copy of the
        // argument, so applying the routine twice gives back the input.
        return new String(arrChar);
    }

}
