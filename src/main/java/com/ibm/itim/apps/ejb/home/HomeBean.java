/*
 * Authenticates a tenant's users either by password or by their stored answers to challenge
 * questions, and reads and replaces the challenge-and-response data those users keep. Each entry
 * point resolves the tenant's DirectorySystem through getTenantName and getDirectorySystemEntity
 * and checks that the tenant and the user are active. On success it clears the user's failed-logon
 * counter and returns an AuthenticationObject signed by PlatformSigner, which carries the tenant,
 * user, person, organization and parent DNs and the highest role category. Wrong passwords or
 * answers raise the counter stored on the SystemUser, and at the tenant's logon limit the account
 * is suspended through the Orchestrator. Token-based methods first verify the token to get the
 * user DN, then work on that user; answers are hashed after the case conversion taken from the
 * enrole properties.
 */
package com.ibm.itim.apps.ejb.home;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ITIMCredentialExpiredException;
import com.ibm.itim.apps.ITIMFailedLoginException;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.AuthenticationEventInfo;
import com.ibm.itim.authentication.AuthenticationException;
import com.ibm.itim.authentication.Credentials;
import com.ibm.itim.authentication.system.SystemAuthenticationAuthority;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.Challenge;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.Organization;
import com.ibm.itim.dataservices.model.domain.OrganizationEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.system.ChallengeAndResponse;
import com.ibm.itim.dataservices.model.system.SystemRole;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.mail.MailManager;
import com.ibm.itim.mail.NotificationMessage;
import com.ibm.itim.mail.itim.HTMLMessageRender;
import com.ibm.itim.orchestration.OperationHandle;
import com.ibm.itim.orchestration.OrchestrationException;
import com.ibm.itim.orchestration.Orchestrator;
import com.ibm.itim.orchestration.UserOrchestrationContext;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.text.Editor;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import javax.ejb.EJBException;

/**
 * Stateless session bean whose public methods form the logon and challenge-response service. It
 * keeps no per-call state in fields, so every call reads the tenant and the user from the
 * directory again and writes its changes back before returning.
 */
public class HomeBean extends StatelessSessionBeanBase {

    /**
     * Property file names passed to PropertiesManager: the enrole file supplies the default tenant
     * id and the response case setting, the UI file supplies the SSO switch, and the
     * authentication file supplies the idsEqual value.
     */
    private static final String ENROLE_PROPERTIES = "enrole";

    private static final String UI_PROPERTIES = "enrole.ui";

    private static final String AUTH_PROPERTIES = "enrole.authentication";

    /*
     * The name of the ITIM property to get tenant name
     */
    private static final String DEFAULT_TENANT_PROPERTY = "enrole.defaulttenant.id";

    /*
     * The name of the label for secret question authentication
     */
    private static final String SECRET_Q = "enrole.ui.logon.secretQuestion";

    /*
     * exception id
     */
    private static final String LDAP_SERVER_NOT_AVAILABLE = "com.ibm.itim.authentication.LDAP_SERVER_NOT_AVAILABLE";

    // message id
    private static final String LOGON_CONFIGURATION = "com.ibm.itim.apps.ejb.home.HomeBean.LOGON_CONFIGURATION";

    // mail Subject
    private static final String MAIL_SUBJECT = "mailPasswordSubject";

    // mail content
    private static final String MAIL_CONTENT = "mailPasswordContent";

    // user status not active
    private static final String ACCOUNT_NOT_ACTIVE = "com.ibm.itim.authentication.ACCOUNT_NOT_ACTIVE";

    // tenant status = false
    private static final String TENANT_NOT_ACTIVE = "com.ibm.itim.authentication.TENANT_NOT_ACTIVE";

    // can't find tenant
    private static final String TENANT_NOT_FOUND = "com.ibm.itim.authentication.TENANT_NOT_FOUND";

    // the user doesn't exist
    private static final String USERID_NOT_FOUND = "com.ibm.itim.apps.ejb.HomeBean.USER_NOT_FOUND";

    // user doesn't have email defined
    private static final String NO_EMAIL_ADDRESS_FOR_USER = "com.ibm.itim.apps.ejb.home.HomeBean.NO_EMAIL_ADDRESS_FOR_USER";

    // unable to send notification with the generated password
    private static final String UNABLE_TO_EMAIL_NEW_PASSWORD = "com.ibm.itim.apps.ejb.home.HomeBean.UNABLE_TO_EMAIL_NEW_PASSWORD";

    // null challenge
    private static final String NULL_CHALLENGE = "com.ibm.itim.apps.ejb.HomeBean.NULL_CHALLENGE";

    // one or more responses are empty
    private static final String ONE_OR_MORE_RESP_EMPTY = "com.ibm.itim.apps.ejb.HomeBean.ONE_OR_MORE_RESP_EMPTY";

    // number of challenges provides does not equal required number
    private static final String NOT_NUM_REQUIRED = "com.ibm.itim.apps.ejb.HomeBean.NOT_NUM_REQUIRED";

    // no admin challenges defined but user tries to provide their own
    private static final String NO_ADMIN_CHALLENGES = "com.ibm.itim.apps.ejb.HomeBean.NO_ADMIN_CHALLENGES";

    // nothing to set
    private static final String NOTHING_TO_SET = "com.ibm.itim.apps.ejb.HomeBean.NOTHING_TO_SET";

    // a challenge is not an admin-defined challenge, but admin challenges are enforced
    private static final String NOT_ADMIN_DEFINED_CHALLENGE = "com.ibm.itim.apps.ejb.HomeBean.NOT_ADMIN_DEFINED_CHALLENGE";

    // response not allowed
    private static final String RESPONSE_NOT_ALLOWED = "com.ibm.itim.apps.ejb.HomeBean.RESPONSE_NOT_ALLOWED";

    // password mask constant
    private static final String PASSWORD_CONSTANT = "********";

    // Password never expires value
    private static final int PASSWORD_NEVER_EXPIRES = 0;

    // Number of milliseconds in a 24 hr day
    private static final int MILLIS_IN_A_DAY = 86400000;

    // Person home JNDI
    private static final String PERSON_JNDI = "enroleejb.PersonHome";

    // PasswordManager home JNDI
    private static final String PASSWORD_MANAGER_HOME = "enroleejb.PasswordManagerHome";

    // user exceeded the allowed number of failed logons - account suspended
    private static final String LOGON_TIMES_EXCEEDED = "com.ibm.itim.apps.ejb.home.HomeBean.LOGON_TIMES_EXCEEDED";

    // invalid password
    private static final String INVALID_PASSWORD = "com.ibm.itim.authentication.INVALID_PASSWORD";

    // invalid answer(s)
    private static final String INVALID_ANSWERS = "com.ibm.itim.apps.ejb.home.HomeBean.INVALID_ANSWERS";

    // password expired
    private static final String PASSWORD_EXPIRED = "com.ibm.itim.apps.ejb.home.HomeBean.PASSWORD_EXPIRED";

    // challenge and response not allowed - message key
    private static final String CHALLENGE_RESPONSE_DISABLED = "com.ibm.itim.webclient.home.SecretQuestionServlet.CHALLENGE_RESPONSE_DISABLED";

    // challenge and response needs to be updated - message key
    private static final String CHALLENGE_RESPONSE_CONFIG_CHANGE = "com.ibm.itim.webclient.home.SecretQuestionServlet.CHALLENGE_RESPONSE_CONFIG_CHANGE";

    // Maps used by a couple of methods
    private static final String IS_CHALLENGE_RESPONSE_ENABLED = "isChallengeResponseEnabled";

    /**
     * Keys of the configuration map built by both getChallengeResponseConfiguration methods and
     * read back in setUserChallengesAndResponses. The values are a Boolean for each of the two
     * flags, an Integer for the required count, and a Collection of question strings; only the
     * locale-aware variant also adds the challenge mode as a String.
     */
    private static final String IS_CHALLENGE_USER_DEFINED = "isChallengeUserDefined";

    private static final String CHALLENGE_NUMBER_REQUIRED = "challengeNumberRequired";

    private static final String ADMIN_DEFINED_CHALLENGES = "adminDefinedChallenges";

    // admin challenge modes
    private static final String ADMIN_CHALLENGE_MODE = "adminChallengeMode";

    /**
     * Values compared with DirectorySystem.getChallengeMode(). PRE_DEFINED enables the duplicate
     * adjustment of the required count in setUserChallengesAndResponses. RANDOM_SELECTED triggers
     * the random subset in getSecretQuestion and in getRequiredAnswerCount.
     */
    private static final String PRE_DEFINED = "0";

    private static final String RANDOM_SELECTED = "2";

    // Subject and content properties names
    private static final String SUSPEND_MESSAGE = "challengeResponseMessage";

    /**
     * Message keys looked up in the Messages bundle by sendAlertMail; each takes the user id as
     * its single argument.
     */
    private static final String SUSPEND_SUBJECT = "challengeResponseSubject";

    /**
     * HTML template that HTMLMessageRender fills with the suspension alert text; its $LOGO_ALT
     * placeholder is replaced afterwards.
     */
    private static final String MSG_TEMPLATE = "challengeresponsenotifytemplate.html";

    /**
     * Read from the UI properties; only the exact string true switches the password logon to the
     * SSO provider type.
     */
    private static final String SSO_ENABLED = "enrole.ui.ssoEnabled";

    /**
     * Serves both as the property name read from the authentication properties and as the
     * credential key under which that value is passed on when SSO is on.
     */
    private static final String IDS_EQUAL = "enrole.authentication.idsEqual";

    /**
     * Source name given on every trace and log call in this class.
     */
    private static final String CLASS_NAME = HomeBean.class.getName();

    /** trace logging facility */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

    /**
     * Message logger used to report audit failures; convertCase fetches SystemLog directly
     * instead.
     */
    private static SystemLog messageLogger = SystemLog.getInstance();

    // property settings to follow
    private static final String CASE_SETTING_PROP = "enrole.challengeresponse.responseConvertCase";

    /**
     * Accepted values of the case property, matched ignoring case in convertCase; any other value
     * falls back to lower case with a warning.
     */
    private static final String CASE_LOWER = "lower";

    private static final String CASE_NONE = "none";

    private static final String CASE_UPPER = "upper";

    /**
     * Password logon with the reset flag off, so an expired password or one flagged for change
     * ends the call with ITIMCredentialExpiredException.
     */
    public AuthenticationObject authenticate(Credentials credentials)
            throws ITIMFailedLoginException, ITIMCredentialExpiredException, AppProcessingException,
            RemoteException {
        return authenticate(credentials, false);
    }

    /**
     * Password logon. When resetPassword is true, the expiry and must-change checks are skipped
     * and the flag is copied into the signed token. The credentials object is modified in place:
     * the tenant credential is replaced by the tenant DN and the principal is set, and with SSO on
     * the authentication type and idsEqual are added as well.
     */
    public AuthenticationObject authenticate(Credentials credentials, boolean resetPassword)
            throws ITIMFailedLoginException, ITIMCredentialExpiredException, AppProcessingException,
            RemoteException {
        // The principal is read before the try, so every audit call in the catch blocks below has
        // the user id even when tenant resolution fails.
        String userId = null, unescapedUserId = (String) credentials
                .getCredential("com.ibm.itim.authentication.principal");
        try {
            String tenantId = (String) credentials.getCredential("com.ibm.itim.authentication.tenant");
            // Applies the configured default tenant id if one is set; getDirectorySystemEntity
            // repeats the same resolution, which gives the same result on a value already
            // resolved.
            tenantId = getTenantName(tenantId);

            userId = unescapedUserId;

            DirectorySystemEntity dirSystemEntity = getDirectorySystemEntity(tenantId);
            DirectorySystem dirSystem = (DirectorySystem) dirSystemEntity.getDirectoryObject();
            // A disabled tenant rejects every logon before the user is looked up.
            if (dirSystem.isActive() == false) {
                // exception code: tenantNotActive
                throw new ITIMFailedLoginException(TENANT_NOT_ACTIVE);
            }

            // The tenant DN taken from the DirectorySystem replaces the tenant id in the
            // credentials, so the authentication authority receives a DN rather than the id the
            // caller sent.
            String tenantDN = dirSystem.getDistinguishedName().toString();

            // see if ITIM is configured for SSO
            String ssoEnabled = "false";
            // Defaults used when reading a property throws. The exception is only traced and the
            // logon goes on, so an unreadable UI file leaves SSO off.
            String idsEqual = "true";
            try {
                PropertiesManager propertiesManager = PropertiesManager.gInstance();
                ssoEnabled = propertiesManager.getProperty(UI_PROPERTIES, SSO_ENABLED);
                idsEqual = propertiesManager.getProperty(AUTH_PROPERTIES, IDS_EQUAL);
            }
            catch (Exception ex) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticate", ex); // ignore
                                                                                           // this
                                                                                           // exception
            }

            // Tenant name
            credentials.setCredential("com.ibm.itim.authentication.tenant", tenantDN);

            // if SSO is enabled, we do certain stuff on the credentials
            if (ssoEnabled.equals("true")) {
                // With SSO on, the credentials are marked for the webseal provider and carry the
                // idsEqual setting. The string comparison is exact, so a value such as TRUE or one
                // padded with spaces leaves SSO off.
                credentials.setCredential("com.ibm.itim.authentication.type",
                        "enrole.authentication.provider.webseal");
                credentials.setCredential(IDS_EQUAL, idsEqual);
            }

            // set the user principal
            credentials.setCredential("com.ibm.itim.authentication.principal", userId);

            // Declared outside the inner try so that the invalid-password branch can reload and
            // reuse them.
            SystemUser systemUser = null;
            DistinguishedName userDN = null;

            // SystemAuthenticationAuthority judges the credentials. On success the last-access
            // date is stamped and the failed-logon counter is cleared and saved before the status
            // and expiry checks, so a user refused by those checks still has the counter at zero.
            try {
                // Try and authenticate the user
                // will use system authtication if ITIM SSO access is disabled, otherwise use tenant
                // provider
                systemUser = SystemAuthenticationAuthority.getInstance().authenticate(credentials);

                // if successfully authenticated, reset the number of times the user tried to
                // authenticate unsuccessfully
                systemUser.setLastAccessedDate(new Date());
                systemUser.setNumberOfLogonAttempts(0);
                // Passing null makes systemUserUpdate look the entity up again by the user's DN
                // before writing.
                systemUserUpdate(null, systemUser);

                // An inactive account is rejected even though its credentials were valid. After
                // that, unless resetPassword is set, a password older than the tenant's expiry
                // period or one flagged for change ends the logon with
                // ITIMCredentialExpiredException.
                if (systemUser.getStatus() != SystemUser.ACTIVE_STATUS) // system user status must be
                                                 // 0
                {
                    // exception code: account not active
                    throw new ITIMFailedLoginException(ACCOUNT_NOT_ACTIVE);
                }

                // check to see if reset password is required 
                if (!resetPassword &&
                        (isPasswordExpired(systemUser, dirSystem) || systemUser.isChangePasswordRequired())) {
                    // exception code: Password Expired
                    throw new ITIMCredentialExpiredException(PASSWORD_EXPIRED);
                }

                // Captured for the token, the role lookup and nothing else; the failure branch
                // below reloads its own copy.
                userDN = systemUser.getDistinguishedName();

                // Wrapping the SystemUser already loaded lets the owner and role lookups work from
                // it without another search by DN.
                SystemUserEntity systemUserEntity = new SystemUserEntity(systemUser);
                PersonEntity personEntity = null;
                // The owning person supplies the person DN and, through the same entity, the
                // organization and parent DNs. Model errors are rethrown as AppProcessingException
                // with their own message id and tokens.
                try {
                    // perform system authorization and return the signed authentication object if
                    // successfully authorized
                    personEntity = systemUserEntity.getOwner();
                }
                catch (ModelCommunicationException ex) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticate", ex);
                    throw new AppProcessingException(ex.getMessageId(), ex.getTokens(), ex);
                }
                catch (ModelIntegrityException ex) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticate", ex);
                    throw new AppProcessingException(ex.getMessageId(), ex.getTokens(), ex);
                }

                Person person = (Person) personEntity.getDirectoryObject();
                DistinguishedName personDN = person.getDistinguishedName();

                // this two fns return proper format of the DNs
                DistinguishedName orgDN = new DistinguishedName(getOrganizationDN(personEntity,
                        personDN.toString()));

                // Get the proper format of the parent DN
                DistinguishedName buDN = new DistinguishedName(getParentDN(personEntity,
                        personDN.toString()));

                // True when the tenant's challenge settings changed after the user last set
                // answers, or when the user's stored questions no longer fit them; the flag is
                // carried in the token.
                boolean enforceChallengeResponse = false;

                // check whether has to enforce challenge and response change
                enforceChallengeResponse = isEnforceChallengeResponse(systemUser, dirSystemEntity);

                // The highest category among the user's system roles, never below 1; see
                // getSystemRoleCategory.
                int systemRoleCategory = getSystemRoleCategory(systemUserEntity, userDN.toString());

                String homePage = systemUser.getHomePage();

                AuthenticationObject signedToken = null;
                try {
                    // The token carries the resolved tenant id, the tenant DN, the principal as
                    // sent, the user, person, organization and parent DNs, both flags, the role
                    // category and the home page. Signing failures become AppProcessingException.
                    signedToken = new PlatformSigner().sign(new AuthenticationToken(tenantId,
                            new DistinguishedName(tenantDN), unescapedUserId, userDN, personDN,
                            orgDN, buDN, resetPassword, enforceChallengeResponse, systemRoleCategory,
                            homePage));
                }
                catch (SigningException ex) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticate", ex);
                    throw new AppProcessingException(ex.getMessageId(), ex.getTokens(), ex);
                }
                // Recorded as a successful basic (non-challenge) logon just before the token is
                // returned.
                auditAuthenticateEvent(unescapedUserId, false, true, null);
                return signedToken;
            }
            catch (AuthenticationException ae) {
                // The authority reports its reason as the exception message id. Only an invalid
                // password counts toward the lockout limit; any other id is passed on unchanged as
                // a failed logon.
                String messageId = ae.getMessage();
                if (messageId.equalsIgnoreCase(INVALID_PASSWORD)) {
                    // A logon count of zero or less disables lockout. With a limit of 3, the
                    // stored counter goes from 0 to 1 to 2 over the first two failures; the third
                    // failure finds 2 >= 3 - 1 and suspends the account, so the third consecutive
                    // bad password locks it.
                    int maxLogonAttempts = dirSystem.getLogonCount(); 
                    if (maxLogonAttempts > 0)
                    {
                        // The user is reloaded by tenant DN and user id, because systemUser is
                        // still null when the authority rejected the credentials. An unknown id
                        // surfaces here as AppProcessingException with USERID_NOT_FOUND.
                        systemUser = getSystemUser(tenantDN, userId);
                        int userLogonAttempts = systemUser.getNumberOfLogonAttempts();
                        if (userLogonAttempts >= maxLogonAttempts - 1) {
                            userDN = systemUser.getDistinguishedName();
                            // suspendEnroleAccount also resets the counter to 0, so counting
                            // starts over from zero after a suspension.
                            suspendEnroleAccount(userDN.toString());
    
                            // exception code : User logon times exceeded
                            throw new ITIMFailedLoginException(LOGON_TIMES_EXCEEDED);
                        }
                        else {
                            // Below the limit, the incremented counter is saved before the
                            // invalid-password failure is raised.
                            systemUser.setNumberOfLogonAttempts(userLogonAttempts + 1);
                            systemUserUpdate(null, systemUser);
                        }
                    }

                    // exception code: Invalid password
                    throw new ITIMFailedLoginException(INVALID_PASSWORD);
                }
                else
                    throw new ITIMFailedLoginException(ae.getMessage()); // passing message id here.
            }
        }
        catch (ITIMFailedLoginException ex) {
            // Failed and expired logons are audited with their message id and rethrown.
            // AppProcessingException and RemoteException pass through this method without an audit
            // record.
            auditAuthenticateEvent(unescapedUserId, false, false, ex.getMessage());
            throw ex;
        }
        catch (ITIMCredentialExpiredException ex) {
            auditAuthenticateEvent(unescapedUserId, false, false, ex.getMessage());
            throw ex;
        }
        catch (RuntimeException e) {
            // Runtime errors are only traced, then rethrown unchanged.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticate", e);
            throw e;
        }
    }

    /**
     * Gets user provided challenge questions based on system defined settings.
     * 
     * @param tenantID
     * @param userID
     * @throws AppProcessingException
     * @throws RemoteException
     * @throws ITIMFailedLoginException
     */
    public Collection getSecretQuestion(String tenantID, String userID)
            throws AppProcessingException, RemoteException, ITIMFailedLoginException {
        // Returns only question texts, never the stored responses. The tenant and account checks
        // match those of the challenge logon. A user whose answers must be set again is refused
        // with CHALLENGE_RESPONSE_CONFIG_CHANGE before any question is listed.
        try {
            Collection totalChallenges;
            Collection challenges;

            DirectorySystemEntity dirSystemEntity = getDirectorySystemEntity(tenantID);
            DirectorySystem dirSystem = (DirectorySystem) dirSystemEntity.getDirectoryObject();
            if (dirSystem.isActive() == false) {
                // exception code : tenant not active
                throw new ITIMFailedLoginException(TENANT_NOT_ACTIVE);
            }

            if (dirSystem.isChallengeResponseEnabled() == false) {
                throw new ITIMFailedLoginException(CHALLENGE_RESPONSE_DISABLED);
            }

            String userId = userID;

            String challengeMode = dirSystem.getChallengeMode();

            // Concatenating with the empty string gives the definition mode in String form, so
            // that it can be compared with "1" below.
            String challengeDefinitionMode = "" + dirSystem.getChallengeDefinitionMode();

            String tenantDN = dirSystem.getDistinguishedName().toString();

            // Looked up by user id under the tenant's DN; an unknown id raises
            // AppProcessingException with USERID_NOT_FOUND.
            SystemUser systemUser = getSystemUser(tenantDN, userId);

            if (systemUser.getStatus() != SystemUser.ACTIVE_STATUS) {
                // exception code: account not active
                throw new ITIMFailedLoginException(ACCOUNT_NOT_ACTIVE);
            }

            boolean isEnforce = isEnforceChallengeResponse(systemUser, dirSystemEntity);
            if (isEnforce) {
                throw new ITIMFailedLoginException(CHALLENGE_RESPONSE_CONFIG_CHANGE);
            }
            // The questions are collected in stored order into a Vector because the random pick
            // below indexes it with elementAt.
            Collection challengesAndResponses = systemUser.getChallengesAndResponses();
            totalChallenges = new Vector();
            challenges = new Vector();

            Iterator ite = challengesAndResponses.iterator();
            while (ite.hasNext()) {
                ChallengeAndResponse cAndr = (ChallengeAndResponse) ite.next();
                String challenge = cAndr.getChallenge();
                totalChallenges.add(challenge);
            }

            // select the number of challenges we want to display
            if (challengeDefinitionMode.equals("1") || challengeMode.equals(RANDOM_SELECTED)) {
                // When the definition mode is 1 or the challenge mode is random, only
                // getNumberOfRandomChallenges questions are shown, and only if the user has more
                // than that; otherwise the full list is returned. getRequiredAnswerCount applies
                // the same rule when the answers come back.
                int randomNumber = dirSystem.getNumberOfRandomChallenges();
                int numOfChallenges = totalChallenges.size();
                if (numOfChallenges > randomNumber) {
                    for (int i = 0; i < randomNumber; i++) {
                        // The generator is reseeded from the current time on every pass. A draw in
                        // 0..199 taken modulo the list size gives an index; with 5 stored
                        // questions, a draw of 137 gives index 2. A question already picked makes
                        // i step back, so the loop ends only once randomNumber distinct questions
                        // have been collected, in the order drawn.
                        int rNum = new Random(System.currentTimeMillis()).nextInt(200);
                        int rIndex = rNum % numOfChallenges;
                        String challenge = (String) ((Vector) totalChallenges).elementAt(rIndex);
                        if (challenges.contains(challenge)) {
                            i--;
                        }
                        else {
                            challenges.add(challenge);
                        }
                    }
                }
                else {
                    return totalChallenges;
                }
            }
            else {
                return totalChallenges;
            }
            return challenges;
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSecretQuestion", e);
            throw e;
        }
    }

    /**
     * Authentication using the pre-configured challenges
     * 
     * @param tenantID String
     * @param userID user name
     * @param challengesAndResponses a set of challenges and responses
     *            Map <challenge> and <response>
     * @return signed authentication object
     */
    public AuthenticationObject authenticate(String tenantID, String userID,
            Map challengesAndResponses, Locale locale) throws AppProcessingException,
            RemoteException, ITIMFailedLoginException {
        // Challenge-answer logon. It checks the tenant and the account, compares the hashed
        // answers with the stored responses, and applies the same failed-attempt counting and
        // lockout as the password logon. On success it returns a signed token whose enforcement
        // flag is always off.
        String userId = null, unescapedUserId = null;
        try {
            unescapedUserId = userID;
            EncryptionManager encryptionManager = EncryptionManager.getInstance();

            DirectorySystemEntity dirSystemEntity = getDirectorySystemEntity(tenantID);
            DirectorySystem dirSystem = (DirectorySystem) dirSystemEntity.getDirectoryObject();
            if (dirSystem.isActive() == false) {
                // exception code : tenant not active
                throw new ITIMFailedLoginException(TENANT_NOT_ACTIVE);
            }

            if (dirSystem.isChallengeResponseEnabled() == false) {
                throw new ITIMFailedLoginException(CHALLENGE_RESPONSE_DISABLED);
            }

            // The DN is taken before getTenantName rewrites tenantID; after that, tenantID is only
            // used as the tenant id in the token.
            String tenantDN = dirSystem.getDistinguishedName().toString();

            tenantID = getTenantName(tenantID);

            userId = unescapedUserId;

            // The entity is kept so that the counter updates below can save without a second
            // lookup.
            SystemUserEntity systemUserEntity = getSystemUserEntity(tenantDN, userId);
            SystemUser systemUser = (SystemUser) systemUserEntity.getDirectoryObject();
            if (systemUser.getStatus() != SystemUser.ACTIVE_STATUS) {
                // exception code: account not active
                throw new ITIMFailedLoginException(ACCOUNT_NOT_ACTIVE);
            }
            DistinguishedName userDN = systemUser.getDistinguishedName();

            // Stored pairs are indexed by question, so two stored pairs with the same question
            // leave only the last response.
            Collection chaAndRes = systemUser.getChallengesAndResponses();
            Map cAndRMap = new HashMap();
            Iterator iteMap = chaAndRes.iterator();
            while (iteMap.hasNext()) {
                ChallengeAndResponse cAndr = (ChallengeAndResponse) iteMap.next();
                cAndRMap.put(cAndr.getChallenge(), cAndr.getResponse());
            }

            // the answers must cover as many challenges as are presented to the user
            boolean response = challengesAndResponses != null
                    && !challengesAndResponses.isEmpty()
                    && challengesAndResponses.size() >= getRequiredAnswerCount(dirSystem,
                            cAndRMap.size());
            // If the answer map is null, empty or smaller than the number of questions shown,
            // response is already false and the loop is skipped, so the request counts as a failed
            // attempt. Extra answers are allowed, but each one must match. Example: 5 stored
            // questions with 3 shown at random need at least 3 answers; 2 answers fail.
            Iterator iteSet = response ? challengesAndResponses.keySet().iterator()
                    : Collections.EMPTY_SET.iterator();
            while (iteSet.hasNext()) {
                String challenge = (String) iteSet.next();
                String userResp = (String) challengesAndResponses.get(challenge);
                String storedResp = (String) cAndRMap.get(challenge);

                try {
                    // Each answer goes through convertCase and the EncryptionManager hash, the
                    // same path setUserChallengesAndResponses uses for hashed responses. A change
                    // to the case property can therefore make correct answers stop matching
                    // responses hashed earlier. convertCase turns a null answer into an empty
                    // string before hashing.
                    userResp = new String(encryptionManager.hash(convertCase(userResp)), "UTF-8");
                }
                catch (UnsupportedEncodingException ex) {
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticate", ex);
                    StandardExceptionParameters sep = new StandardExceptionParameters(ex);
                    throw new AppProcessingException(sep.getMessageId(), sep.getTokens(), ex);
                }
                // a challenge the user has no stored response for counts as a wrong answer
                if (storedResp == null || !storedResp.equals(userResp))
                {
                    response = false;
                    break;
                }
            }

            if (response == false) {
                // Lockout works as in the password logon: with a limit of 3, the third consecutive
                // failure suspends the account. Here the tenant's alert address also receives a
                // mail, and the tenant's suspend message, or an empty string when none is set,
                // travels as the exception token.
                int maxLogonAttempts = dirSystem.getLogonCount();
                if (maxLogonAttempts > 0) {
                    int userLogonAttempts = systemUser.getNumberOfLogonAttempts();
                    if (userLogonAttempts >= maxLogonAttempts - 1) {
                        suspendEnroleAccount(userDN.toString());
                        sendAlertMail(unescapedUserId, dirSystem.getChallengeResponseEmail(),
                                locale);
                        String suspendedMessage = dirSystem.getSuspendMessage();
                        if (suspendedMessage == null) {
                            suspendedMessage = "";
                        }
                        // exception code : User logon times exceeded
                        throw new ITIMFailedLoginException(LOGON_TIMES_EXCEEDED, new Object[] { suspendedMessage });
                    }
                    else {
                        // The entity fetched above is reused, so no new lookup is made before
                        // saving.
                        systemUser.setNumberOfLogonAttempts(userLogonAttempts + 1);
                        systemUserUpdate(systemUserEntity, systemUser);
                    }
                }

                // exception code: Invalid secret questions answers
                throw new ITIMFailedLoginException(INVALID_ANSWERS);
            }

            // if successfully authenticated, reset the number of times the user tried to
            // authenticate unsuccessfully
            systemUser.setLastAccessedDate(new Date());
            // The counter reset and access date are saved before any token work, so a later
            // failure in the owner lookup or in signing still leaves the counter cleared.
            systemUser.setNumberOfLogonAttempts(0);
            systemUserUpdate(systemUserEntity, systemUser);

            // The token's reset flag comes from the tenant's lost-password-by-mail setting rather
            // than from a parameter.
            boolean isResetPassword = isResetPassword(tenantDN);

            PersonEntity personEntity = null;
            try {
                // perform system authorization and return the signed authentication object if
                // successfully authorized
                personEntity = systemUserEntity.getOwner();
            }
            catch (ModelCommunicationException ex) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticate", ex);
                throw new AppProcessingException(ex.getMessageId(), ex.getTokens(), ex);
            }
            catch (ModelIntegrityException ex) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticate", ex);
                throw new AppProcessingException(ex.getMessageId(), ex.getTokens(), ex);
            }

            Person person = (Person) personEntity.getDirectoryObject();
            DistinguishedName personDN = person.getDistinguishedName();

            // this two fns return proper format of the DNs
            DistinguishedName orgDN = new DistinguishedName(getOrganizationDN(personEntity,
                    personDN.toString()));
            // Get the proper format of the parent DN
            DistinguishedName buDN = new DistinguishedName(getParentDN(personEntity,
                    personDN.toString()));

            int systemRoleCategory = getSystemRoleCategory(systemUserEntity, userDN.toString());

            String homePage = systemUser.getHomePage();

            AuthenticationObject signedToken = null;
            try {
                // Unlike the password logon, signing errors here are converted through
                // StandardExceptionParameters, and the enforcement flag passed is always false.
                signedToken = new PlatformSigner().sign(new AuthenticationToken(tenantID,
                        new DistinguishedName(tenantDN), unescapedUserId, userDN, personDN, orgDN,
                        buDN, isResetPassword, false, systemRoleCategory, homePage));
            }
            catch (SigningException ex) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticate", ex);
                StandardExceptionParameters sep = new StandardExceptionParameters(ex);
                throw new AppProcessingException(sep.getMessageId(), sep.getTokens(), ex);
            }
            // Recorded as a successful challenge-response logon.
            auditAuthenticateEvent(unescapedUserId, true, true, null);
            return signedToken;
        }
        catch (ITIMFailedLoginException ex) {
            // Only failed logons are audited on this path; this method declares no
            // expired-credential exception.
            auditAuthenticateEvent(unescapedUserId, true, false, ex.getMessage());
            throw ex;
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticate", e);
            throw e;
        }
    }

    /**
     * Returns the number of challenges presented to the user, as selected by getSecretQuestion.
     */
    private int getRequiredAnswerCount(DirectorySystem dirSystem, int storedCount) {
        // Follows the subset rule of getSecretQuestion. With random selection, 5 stored questions
        // and 3 to show, 3 answers are required; with 2 stored and 3 to show, both are. Calling
        // equals on the constant means a null challenge mode is simply not random.
        String challengeDefinitionMode = "" + dirSystem.getChallengeDefinitionMode();
        if (challengeDefinitionMode.equals("1")
                || RANDOM_SELECTED.equals(dirSystem.getChallengeMode())) {
            int randomNumber = dirSystem.getNumberOfRandomChallenges();
            if (storedCount > randomNumber) {
                return randomNumber;
            }
        }
        return storedCount;
    }

    /**
     * Audits the authenticate event.
     * 
     * @param userId
     * @param bChallenge - indicate the event is chellenge - reponse authentication or basic
     *            authentication. true is for challenge reponse.
     * @param bAuthenticate - indicate the event is a success or failure event. true is for success
     * @param errorMsg - Audit string for the failure.
     */
    private void auditAuthenticateEvent(String userId, boolean bChallenge, boolean bAuthenticate,
            String errorMsg) {
        // Any exception from the audit framework is caught and logged as an audit error, so
        // auditing never changes the logon outcome. Nothing is written unless the
        // Authentication/Authenticate event is enabled for auditing.
        try {
            if (AuditLog.isEventAuditable("Authentication", "Authenticate")) {
                AuthenticationEventInfo eventInfo = new AuthenticationEventInfo();
                
                String authType = null;
                if (bChallenge) {
                    // authType records which logon path produced the event: challenge-response or
                    // basic password.
                    authType = "ChallengeResponse";
                }
                else {
                    authType = "Basic";
                }

                eventInfo.authenticateEventInfo(userId, authType, bAuthenticate ? "SUCCESS"
                        : "FAILURE", errorMsg);

                AuditLog auditLog = AuditLog.getInstance();
                auditLog.auditEvent(eventInfo);
            }
        }
        catch (Exception ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditAuthenticateEvent", ex);
            // Tokens for the audit error message: operation, category and the user id.
            String params[] = { "Authenticate", "Authentication", userId };
            messageLogger.logError(this, "auditAuthenticateEvent",
                    "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
        }
    }

    private Collection getChallengesAndResponses(String userDN) throws AppProcessingException,
            RemoteException {
        // Looks the user up by full DN, as obtained from a verified token, and refuses an inactive
        // account with AppProcessingException carrying ACCOUNT_NOT_ACTIVE.
        try {
            SystemUserEntity systemUserEntity = getSystemUserEntity(userDN);
            SystemUser systemUser = (SystemUser) systemUserEntity.getDirectoryObject();
            if (systemUser.getStatus() != SystemUser.ACTIVE_STATUS) // system user status must be
                                             // 0
            {
                // account not active
                throw new AppProcessingException(ACCOUNT_NOT_ACTIVE);
            }

            // The pairs are returned as stored, hashed responses included.
            return systemUser.getChallengesAndResponses();
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getChallengesAndResponses", e);
            throw e;
        }
    }

    /**
     * Returns user provided challenge questions and responses.
     * 
     * @param signedToken
     * @throws ApplicationException
     * @throws RemoteException
     */
    public Map getUserChallengesAndResponses(AuthenticationObject signedToken)
            throws ApplicationException, RemoteException {
        try {
            Collection carCollection = null;
            try {
                // verify the signed token
                PlatformSigner signer = new PlatformSigner();
                // The user DN is obtained from PlatformSigner.verify on the token, not passed by
                // the caller. A missing or inactive user is rewrapped as ApplicationException
                // using the message of the AppProcessingException.
                DistinguishedName userDN = signer.verify(signedToken);
                carCollection = getChallengesAndResponses(userDN.getAsString());
            }
            catch (AppProcessingException ae) {
                throw new ApplicationException(ae.getMessage(), ae);
            }

            // prepare the returned map
            Map crMap = new HashMap();

            // iterate over the collection: carCollection, to fill up crMap
            if (carCollection != null) {
                // Later pairs with the same question overwrite earlier ones; a null collection
                // yields an empty map.
                for (Iterator it = carCollection.iterator(); it.hasNext();) {
                    ChallengeAndResponse car = (ChallengeAndResponse) it.next();
                    String challenge = car.getChallenge();
                    String response = car.getResponse();
                    crMap.put(challenge, response);
                }
            }

            return crMap;
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "getUserChallengesAndResponses", e);
            throw e;
        }
    }

    /**
     * Replaces the whole stored set rather than merging with it, stamps the user's response change
     * date and saves. Once that date is later than the tenant's, isEnforceChallengeResponse stops
     * demanding new answers.
     */
    private void setChallengesAndResponses(String userDN, Collection c)
            throws AppProcessingException, RemoteException {
        SystemUser systemUser = null;
        try {
            SystemUserEntity systemUserEntity = getSystemUserEntity(userDN);
            systemUser = (SystemUser) systemUserEntity.getDirectoryObject();
            systemUser.setChallengesAndResponse(c);
            systemUser.updateResponseLastChange();
            systemUserEntity.update(systemUser);
        }
        catch (ObjectNotFoundException oe) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setChallengesAndResponses", oe);
            throw new AppProcessingException(oe.getMessageId(), oe.getTokens(), oe);
        }
        catch (ModelCommunicationException me) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setChallengesAndResponses", me);
            throw new AppProcessingException(me.getMessageId(), me.getTokens(), me);
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setChallengesAndResponses", e);
            throw e;
        }
    }

    /**
     * Set user provided challenge questions and responses.
     * 
     * @param signedToken
     * @param crMap
     * @param cToHash
     * @throws ApplicationException RemoteException
     */
    public void setUserChallengesAndResponses(AuthenticationObject signedToken, Map crMap,
            Collection cToHash) throws ApplicationException, RemoteException {
        // Variant without a locale: the required count and the accepted admin questions come from
        // the private configuration, which lists the questions of every locale.
        setUserChallengesAndResponses(signedToken, crMap, cToHash, null);
    }

    /**
     * Set user provided challenge questions and responses.
     * 
     * @param signedToken
     * @param crMap
     * @param cToHash
     * @throws ApplicationException RemoteException
     */
    public void setUserChallengesAndResponses(AuthenticationObject signedToken, Map crMap,
            Collection cToHash, Locale locale) throws ApplicationException, RemoteException {
        // Validation order: the map must be non-empty, it must hold exactly the required count, in
        // admin mode its questions must be admin-defined, each question key must be non-empty, and
        // each response to be hashed must be non-blank. The stored set is replaced only after
        // every check has passed.
        try {
            // verify the signed token
            PlatformSigner signer = new PlatformSigner();
            DistinguishedName userDN = signer.verify(signedToken);

            boolean challengeResponseEnabled = false;
            int numRequired = 0;
            boolean userDefined = false;
            Collection adminDefinedChallenges = null;
            Map crConfig = null;
            // A null or empty map is refused before any configuration is read.
            if (crMap == null || crMap.isEmpty()) {
                // exception code: Nothing to set
                throw new ApplicationException(NOTHING_TO_SET);
            }

            if (locale == null) {
                // Without a locale, the admin list holds the questions of every locale and the
                // required count is used as configured.
                crConfig = this.getChallengeResponseConfiguration(signedToken);
                challengeResponseEnabled = ((Boolean) crConfig.get(IS_CHALLENGE_RESPONSE_ENABLED))
                        .booleanValue();
                numRequired = ((Integer) crConfig.get(CHALLENGE_NUMBER_REQUIRED)).intValue();
                userDefined = ((Boolean) crConfig.get(IS_CHALLENGE_USER_DEFINED)).booleanValue();
                adminDefinedChallenges = (Collection) crConfig.get(ADMIN_DEFINED_CHALLENGES);
            }
            else {
                // With a locale, the enabled flag, required count and user-defined flag come from
                // the default-locale configuration. The accepted admin questions are the locale's
                // questions followed by the default ones.
                int repeatedChallenges = 0;
                int totalChallenges = 0;
                String adminChallengeMode = "";

                Map crConfigForDefaultLocale = this.getChallengeResponseConfiguration(signedToken,
                        null);
                challengeResponseEnabled = ((Boolean) crConfigForDefaultLocale
                        .get(IS_CHALLENGE_RESPONSE_ENABLED)).booleanValue();
                numRequired = ((Integer) crConfigForDefaultLocale.get(CHALLENGE_NUMBER_REQUIRED))
                        .intValue();
                userDefined = ((Boolean) crConfigForDefaultLocale.get(IS_CHALLENGE_USER_DEFINED))
                        .booleanValue();
                Collection defaultChallenges = (Collection) crConfigForDefaultLocale
                        .get(ADMIN_DEFINED_CHALLENGES);

                // admin-defined challenges of the given locale
                Map crConfigForLocale = this.getChallengeResponseConfiguration(signedToken, locale);
                Collection localeChallenges = (Collection) crConfigForLocale
                        .get(ADMIN_DEFINED_CHALLENGES);
                adminChallengeMode = (String) crConfigForLocale.get(ADMIN_CHALLENGE_MODE);

                adminDefinedChallenges = new ArrayList(localeChallenges);
                adminDefinedChallenges.addAll(defaultChallenges);

                // In pre-defined mode with default questions present, each question found in both
                // lists lowers the requirement by one. Example: default questions A, B, C and
                // locale questions A, D give 5 in total and 4 distinct, so there is 1 repeat and a
                // required count of 3 becomes 2.
                if (defaultChallenges.size() > 0 && adminChallengeMode.equals(PRE_DEFINED)) {
                    totalChallenges = localeChallenges.size() + defaultChallenges.size();
                    HashSet uniqueChallenges = new HashSet(localeChallenges);
                    uniqueChallenges.addAll(defaultChallenges);

                    repeatedChallenges = totalChallenges - uniqueChallenges.size();
                    numRequired = numRequired - repeatedChallenges;
                }
            }

            // The map must hold exactly the required number of questions, neither more nor fewer.
            // With no locale and 3 required, a map of 4 is refused with NOT_NUM_REQUIRED.
            if (crMap.size() != numRequired) // the number we need
            {
                // exception code: the number of challenges required is not equal to what we have
                throw new ApplicationException(NOT_NUM_REQUIRED);
            }

            if (!userDefined) // if admin defined challenges, make sure that the challenges the user
                              // provided match the list
            {
                // In admin-defined mode, every question supplied must exactly match an accepted
                // admin question, without trimming.
                checkUserVsAdminChallenges(adminDefinedChallenges, crMap);
            }

            Collection challsAndResps = new Vector();
            Set crSet = crMap.keySet();
            Iterator ite = crSet.iterator();
            while (ite.hasNext()) {
                String challenge = (String) ite.next();
                // Checked per key while building the set, so an empty key is reported only after
                // the count and admin checks have passed.
                if (challenge == null || challenge.length() <= 0) {
                    // exception code: null or empty challenge
                    throw new ApplicationException(NULL_CHALLENGE);
                }

                ChallengeAndResponse car = new ChallengeAndResponse();
                String userResp = "";
                // cToHash names the questions whose responses are hashed. It must not be null,
                // since contains is called on it for every key. Hashed responses must be non-blank
                // and go through convertCase first, which keeps them comparable with what the
                // challenge logon computes.
                if (cToHash.contains(challenge)) {
                    String response = (String) crMap.get(challenge);
                    if (response == null || response.trim().length() == 0) {
                        // exception code: one or more responses are null, empty or white spaces
                        throw new ApplicationException(ONE_OR_MORE_RESP_EMPTY);
                    }
                    try {
                        userResp = new String(EncryptionManager.getInstance().hash(
                                convertCase(response)), "UTF-8");
                    }
                    catch (UnsupportedEncodingException ex) {
                        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                                "setChallengesAndResponses", ex);
                        StandardExceptionParameters sep = new StandardExceptionParameters(ex);
                        throw new ApplicationException(sep.getMessageId(), sep.getTokens(), ex);
                    }
                }
                else {
                    // challenges not in cToHash keep their response as given
                    userResp = (String) crMap.get(challenge);
                }
                car.setChallenge(challenge);
                car.setResponse(userResp);

                challsAndResps.add(car);
            }

            try {
                // A failure while saving is rewrapped as ApplicationException, keeping its id and
                // tokens.
                setChallengesAndResponses(userDN.getAsString(), challsAndResps);
            }
            catch (AppProcessingException ae) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                        "setChallengesAndResponses", ae);
                throw new ApplicationException(ae.getMessageId(), ae.getTokens(), ae);
            }
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setChallengesAndResponses", e);
            throw e;
        }
    }

    // get secret questions configuration info
    public Map getChallengeResponseConfiguration(AuthenticationObject signedToken, Locale locale)
            throws RemoteException, ApplicationException {
        // Public configuration read: the tenant is derived from the verified user DN through the
        // naming authority, and the admin question list is filtered by locale. A null locale keeps
        // only questions with no locale, and a given locale keeps only questions whose locale
        // equals it, so the two results never share a question.
        Map crConfig = new HashMap();

        try {
            // verify the signed token
            PlatformSigner signer = new PlatformSigner();
            DistinguishedName userDN = signer.verify(signedToken);

            boolean challengeResponseEnabled = false;
            int numRequired = 0;
            String adminChallengeMode = "";

            NamingAuthority nAuthority = DITLayoutManager.getInstance().getLayout()
                    .getNamingAuthority();
            // The naming authority maps the user DN to its tenant DN, which is then passed to
            // getDirectorySystemEntity as the tenant id.
            String tenantDN = nAuthority.getTenantDN(userDN).toString();

            DirectorySystemEntity dirSystemEntity = getDirectorySystemEntity(tenantDN);
            DirectorySystem dirSystem = (DirectorySystem) dirSystemEntity.getDirectoryObject();

            challengeResponseEnabled = dirSystem.isChallengeResponseEnabled();
            numRequired = dirSystem.getNumberOfRequiredChallenges();
            adminChallengeMode = dirSystem.getChallengeMode();

            boolean userDefined = false;
            Collection adminDefinedChallengeObjects;
            // see if user provided or admin defined
            if (dirSystem.getChallengeDefinitionMode() == DirectorySystem.USER_DEFINED) {
                userDefined = true;
                adminDefinedChallengeObjects = null;
            }
            else {
                userDefined = false;
                adminDefinedChallengeObjects = dirSystemEntity.getChallenges();
            }

            // Starting from an empty Vector rather than null means callers always find a
            // collection under ADMIN_DEFINED_CHALLENGES, empty in user-defined mode.
            Collection adminDefinedChallenges = new Vector(1);
            if (adminDefinedChallengeObjects != null) {
                for (Iterator acIte = adminDefinedChallengeObjects.iterator(); acIte.hasNext();) {
                    Challenge challengeObject = (Challenge) acIte.next();
                    Locale adminLocale = challengeObject.getLocale();
                    if (locale == null) {
                        if (adminLocale == null) {
                            adminDefinedChallenges.add(challengeObject.getQuestion());
                        }
                    }
                    else {
                        if (adminLocale != null) {
                            if (locale.equals(adminLocale)) {
                                adminDefinedChallenges.add(challengeObject.getQuestion());
                            }
                        }
                    }
                }
            }

            crConfig.put(IS_CHALLENGE_RESPONSE_ENABLED, new Boolean(challengeResponseEnabled));
            crConfig.put(IS_CHALLENGE_USER_DEFINED, new Boolean(userDefined));
            crConfig.put(CHALLENGE_NUMBER_REQUIRED, new Integer(numRequired));
            crConfig.put(ADMIN_DEFINED_CHALLENGES, adminDefinedChallenges);
            // Only this variant stores the challenge mode, which the locale branch of
            // setUserChallengesAndResponses reads.
            crConfig.put(ADMIN_CHALLENGE_MODE, adminChallengeMode);

            return crConfig;
        }
        catch (ModelCommunicationException me) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "getChallengeResponseConfiguration", me);
            throw new ApplicationException(me.getMessageId(), me.getTokens(), me);
        }
        catch (ObjectNotFoundException oe) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "getChallengeResponseConfiguration", oe);
            throw new ApplicationException(oe.getMessageId(), oe.getTokens(), oe);
        }
        catch (AppProcessingException ae) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "getChallengeResponseConfiguration", ae);
            throw new ApplicationException(ae.getMessageId(), ae.getTokens(), ae);
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "getChallengeResponseConfiguration", e);
            throw e;
        }
    }

    /**
     * Gets the Challenge and Response Configuration, including the admin-defined challenges of
     * every locale.
     * 
     * @param signedToken
     * @throws RemoteException
     * @throws ApplicationException
     */
    private Map getChallengeResponseConfiguration(AuthenticationObject signedToken)
            throws RemoteException, ApplicationException {
        // Same as the public variant, except that every admin question is listed regardless of its
        // locale and no challenge mode is stored, so ADMIN_CHALLENGE_MODE is absent from this map.
        Map crConfig = new HashMap();

        try {
            // verify the signed token
            PlatformSigner signer = new PlatformSigner();
            DistinguishedName userDN = signer.verify(signedToken);

            boolean challengeResponseEnabled = false;
            int numRequired = 0;

            NamingAuthority nAuthority = DITLayoutManager.getInstance().getLayout()
                    .getNamingAuthority();
            String tenantDN = nAuthority.getTenantDN(userDN).toString();

            DirectorySystemEntity dirSystemEntity = getDirectorySystemEntity(tenantDN);
            DirectorySystem dirSystem = (DirectorySystem) dirSystemEntity.getDirectoryObject();

            challengeResponseEnabled = dirSystem.isChallengeResponseEnabled();
            numRequired = dirSystem.getNumberOfRequiredChallenges();

            boolean userDefined = false;
            Collection adminDefinedChallengeObjects;
            // see if user provided or admin defined
            if (dirSystem.getChallengeDefinitionMode() == DirectorySystem.USER_DEFINED) {
                userDefined = true;
                adminDefinedChallengeObjects = null;
            }
            else {
                userDefined = false;
                adminDefinedChallengeObjects = dirSystemEntity.getChallenges();
            }

            Collection adminDefinedChallenges = new Vector(1);
            if (adminDefinedChallengeObjects != null) {
                for (Iterator acIte = adminDefinedChallengeObjects.iterator(); acIte.hasNext();) {
                    Challenge challengeObject = (Challenge) acIte.next();
                    adminDefinedChallenges.add(challengeObject.getQuestion());
                }
            }

            crConfig.put(IS_CHALLENGE_RESPONSE_ENABLED, new Boolean(challengeResponseEnabled));
            crConfig.put(IS_CHALLENGE_USER_DEFINED, new Boolean(userDefined));
            crConfig.put(CHALLENGE_NUMBER_REQUIRED, new Integer(numRequired));
            crConfig.put(ADMIN_DEFINED_CHALLENGES, adminDefinedChallenges);

            return crConfig;
        }
        catch (ModelCommunicationException me) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "getChallengeResponseConfiguration", me);
            throw new ApplicationException(me.getMessageId(), me.getTokens(), me);
        }
        catch (ObjectNotFoundException oe) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "getChallengeResponseConfiguration", oe);
            throw new ApplicationException(oe.getMessageId(), oe.getTokens(), oe);
        }
        catch (AppProcessingException ae) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "getChallengeResponseConfiguration", ae);
            throw new ApplicationException(ae.getMessageId(), ae.getTokens(), ae);
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "getChallengeResponseConfiguration", e);
            throw e;
        }
    }

    /**
     * check whether the challenge response has to be changed
     * 
     * @param signedToken
     * @throws ApplicationException RemoteException
     */
    public Boolean isChallengeResponseChangeRequired(AuthenticationObject signedToken)
            throws ApplicationException, RemoteException {
        // Runs, on demand for the token's user, the same enforcement test whose result the
        // password logon puts into the token. The tenant comes from the user's own tenant DN.
        boolean enforce = false;
        try {
            // verify the signed token
            PlatformSigner signer = new PlatformSigner();
            DistinguishedName userDN = signer.verify(signedToken);

            SystemUserEntity systemUserEntity = getSystemUserEntity(userDN.getAsString());
            SystemUser systemUser = (SystemUser) systemUserEntity.getDirectoryObject();
            // these can be grabbed from the systemUser object
            String tenantDN = systemUser.getTenantDN().toString();
            DirectorySystemEntity dirSystemEntity = getDirectorySystemEntity(tenantDN);
            DirectorySystem dirSystem = (DirectorySystem) dirSystemEntity.getDirectoryObject();
            // check if now resetting respones is required
            enforce = isEnforceChallengeResponse(systemUser, dirSystemEntity);
        }
        catch (AppProcessingException ae) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "isChallengeResponseChangeRequired", ae);
            throw new ApplicationException(ae.getMessageId(), ae.getTokens(), ae);
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "isChallengeResponseChangeRequired", e);
            throw e;
        }

        return new Boolean(enforce);
    }

    /**
     * Returns the number of remaining logon attempts allowed for a user before their enRole account
     * gets suspended.
     * 
     * @param tenantId of the account
     * @param userId
     * @return Integer > -1 if logon attempts is used. -1 if logon attempts is not used.
     * @throws ApplicationException RemoteException
     */
    public Integer getRemainingAttempts(String tenantId, String userId)
            throws ApplicationException, RemoteException {
        // Returns the limit minus the failures so far: a limit of 3 with 1 failure gives 2.
        // Tenants whose logon count is 0 or less get -1.
        DirectorySystem dirSystem = null;
        SystemUser sysUser = null;

        try {

            DirectorySystemEntity dirSystemEntity = this.getDirectorySystemEntity(tenantId);

            dirSystem = (DirectorySystem) dirSystemEntity.getDirectoryObject();

            DistinguishedName tenantDN = dirSystemEntity.getDistinguishedName();

            // An unknown user id surfaces as ApplicationException through the
            // AppProcessingException catch.
            sysUser = getSystemUser(tenantDN.toString(), userId);

            int maxLogonAttempts = dirSystem.getLogonCount();
            if (maxLogonAttempts > 0) {
                int userLogonAttempts = sysUser.getNumberOfLogonAttempts();
                int attemptsLeft = maxLogonAttempts - userLogonAttempts;
                return new Integer(attemptsLeft);
            }

        }
        catch (AppProcessingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getRemainingAttempts", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getRemainingAttempts", e);
            throw e;
        }

        // if the code falls to here, then logon attempts is not used, return -1
        return new Integer(-1);

    } // END: getRemainingAttempts()

    // check if it is required to set challenge and response (enforce it)
    private boolean isEnforceChallengeResponseRequired(String tenantID, String userID)
            throws AppProcessingException, RemoteException, ITIMFailedLoginException {
        // Resolves the tenant and then the user by id, refusing a disabled tenant or disabled
        // challenge-response, and then applies isEnforceChallengeResponse.
        try {
            DirectorySystemEntity dirSystemEntity = getDirectorySystemEntity(tenantID);
            DirectorySystem dirSystem = (DirectorySystem) dirSystemEntity.getDirectoryObject();
            if (dirSystem.isActive() == false) {
                // exception code : tenant not active
                throw new ITIMFailedLoginException(TENANT_NOT_ACTIVE);
            }

            if (dirSystem.isChallengeResponseEnabled() == false) {
                throw new ITIMFailedLoginException(CHALLENGE_RESPONSE_DISABLED);
            }

            String tenantDN = dirSystem.getDistinguishedName().toString();
            String userId = userID;

            SystemUser systemUser = getSystemUser(tenantDN, userId);

            return isEnforceChallengeResponse(systemUser, dirSystemEntity);
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "isEnforceChallengeResponseRequired", e);
            throw e;
        }
    }

    private void checkUserVsAdminChallenges(Collection adminChallenges, Map challengesAndResponses)
            throws ApplicationException {
        // In admin-defined mode, a tenant with no admin questions refuses every submission.
        if (adminChallenges == null || adminChallenges.size() == 0) // no admin challenges defined
        {
            // exception code: no admin challenges defined, the user tries to provide their own
            throw new ApplicationException(NO_ADMIN_CHALLENGES);
        }

        Set crSet = challengesAndResponses.keySet();
        Iterator ite = crSet.iterator();
        while (ite.hasNext()) // make sure that all challenges provided are admin-defined
        {
            String challenge = (String) ite.next();
            // contains relies on equals, so a question that differs only in case or surrounding
            // spaces is refused.
            if (!adminChallenges.contains(challenge)) {
                // exception code: a challenge is not an admin-defined challenge, but admin
                // challenges are enforced
                throw new ApplicationException(NOT_ADMIN_DEFINED_CHALLENGE);
            }
        }
    }

    /**
     * Suspends the user's account through orchestration. The account is looked up by the system
     * user's DN, and the suspend operation runs with one null parameter under a context built from
     * the same DN. Model, orchestration and remote failures are traced and rethrown as
     * AppProcessingException.
     */
    private void suspendEnroleAccount(String userDN) throws AppProcessingException {
        long processID = 0;
        ProcessManager process = null;
        try {
            SystemUserEntity systemUserEntity = getSystemUserEntity(userDN);
            SystemUser systemUser = (SystemUser) systemUserEntity.getDirectoryObject();
            DistinguishedName userDName = systemUser.getDistinguishedName();
            AccountEntity accountToSuspend = new AccountSearch().lookup(userDName);
            Object params[] = { null };
            Orchestrator orchestrator = new Orchestrator(accountToSuspend);
            UserOrchestrationContext orchestrationCtx = new UserOrchestrationContext(userDName);
            OperationHandle handle = orchestrator.executeOperation("suspend",
                    params, orchestrationCtx);
            processID = handle.getHandle();

            // Set the attempt counts back to 0
            systemUser.setNumberOfLogonAttempts(0);
            // The counter reset is saved only after suspend was submitted; if orchestration
            // throws, the counter stays as it was.
            systemUserEntity.update(systemUser);
        }
        catch (ModelCommunicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "suspendEnroleAccount", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
        catch (ObjectNotFoundException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "suspendEnroleAccount", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
        catch (OrchestrationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "suspendEnroleAccount", e);
            throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
        }
        catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "suspendEnroleAccount", e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new AppProcessingException(sep.getMessageId(), sep.getTokens(), e);
        }
    }

    private void sendAlertMail(String userID, String email, Locale locale) {
        // A null or empty alert address only writes a trace line, and no mail is sent.
        if (email != null && email.length() > 0) {
            Collection mail = new Vector(1);
            mail.add(email);
            String subject = I18NMessage.getMessage(locale, "Messages", SUSPEND_SUBJECT,
                    new Object[] { userID });
            // The subject gets the plain id, while the body gets it wrapped in bold tags. That
            // marked-up text is used both as the plain message and inside the HTML template.
            userID = "<b>" + userID + "</b>";
            String message = I18NMessage.getMessage(locale, "Messages", SUSPEND_MESSAGE,
                    new Object[] { userID });
            String htmlMessage = HTMLMessageRender.generateHTML(MSG_TEMPLATE, message, locale);

            String logoAlt = I18NMessage.getMessage(locale, "Labels",
                    "tivoliIdentityManagerLogoMessage", null);
            // The template's $LOGO_ALT placeholder is replaced with the localized logo label.
            htmlMessage = Editor.replace(htmlMessage, "$LOGO_ALT",
                    logoAlt);
            NotificationMessage notificationMessage = new NotificationMessage(mail, subject,
                    message, htmlMessage);
            MailManager.notify(notificationMessage);
        }
        else {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "sendAlertMail",
                    "No alert email address configured");
        }
    }

    /**
     * Starts at 1 and keeps the highest category among all assigned roles, so a user with no
     * roles, or with only categories below 1, gets 1. Example: roles of categories 0 and 3 give
     * max(0,1)=1, then max(3,1)=3. A null entity is looked up by DN first.
     */
    private int getSystemRoleCategory(SystemUserEntity userEntity, String userDN)
            throws AppProcessingException, RemoteException {
        int bestCategory = 1;

        try {
            SystemUserEntity systemUserEntity = userEntity;
            if (systemUserEntity == null)
                systemUserEntity = getSystemUserEntity(userDN);

            for (Iterator it = systemUserEntity.getRoles().iterator(); it.hasNext();) {
                SystemRoleEntity systemRoleEntity = (SystemRoleEntity) it.next();
                SystemRole systemRole = (SystemRole) systemRoleEntity.getDirectoryObject();

                int category = systemRole.getCategory();
                bestCategory = leastRestrictiveCategory(category, bestCategory);
            }
        }
        catch (ModelCommunicationException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSystemRoleCategory", ex);
            throw new AppProcessingException(ex.getMessageId(), ex.getTokens(), ex);
        }
        catch (ModelIntegrityException mi) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSystemRoleCategory", mi);
            throw new AppProcessingException(mi.getMessageId(), mi.getTokens(), mi);
        }

        return bestCategory;
    }

    /**
     * Lookup by full DN, as opposed to the two-argument overload, which searches by user id under
     * a tenant.
     */
    private SystemUser getSystemUser(String userDN) throws AppProcessingException, RemoteException {
        SystemUserEntity systemUserEntity = getSystemUserEntity(userDN);
        SystemUser systemUser = (SystemUser) systemUserEntity.getDirectoryObject();
        return systemUser;
    }

    /**
     * Model failures keep their own message id and tokens when rethrown.
     */
    private SystemUserEntity getSystemUserEntity(String userDN) throws AppProcessingException,
            RemoteException {
        try {
            SystemUserSearch systemUserSearch = new SystemUserSearch();
            SystemUserEntity systemUserEntity = systemUserSearch.lookup(new DistinguishedName(
                    userDN));
            return systemUserEntity;
        }
        catch (ModelCommunicationException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSystemUserEntity", ex);
            throw new AppProcessingException(ex.getMessageId(), ex.getTokens(), ex);
        }
        catch (ObjectNotFoundException ox) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSystemUserEntity", ox);
            throw new AppProcessingException(ox.getMessageId(), ox.getTokens(), ox);
        }
    }

    private SystemUser getSystemUser(String tenantDN, String userID)
            throws AppProcessingException, RemoteException {
        SystemUserEntity systemUserEntity = getSystemUserEntity(tenantDN, userID);
        return (SystemUser) (systemUserEntity.getDirectoryObject());
    }

    /**
     * Searches under the tenant DN by user id. A missing user is reported with USERID_NOT_FOUND
     * instead of the model's message, and that is the id logon callers see for unknown users.
     */
    private SystemUserEntity getSystemUserEntity(String tenantDN, String userID)
            throws AppProcessingException, RemoteException {
        try {
            SystemUserSearch sUserSearch = new SystemUserSearch();
            SystemUserEntity systemUserEntity = sUserSearch.searchByUserID(new DistinguishedName(
                    tenantDN), userID);
            return systemUserEntity;
        }
        catch (ModelCommunicationException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSystemUserEntity", ex);
            throw new AppProcessingException(ex.getMessageId(), ex.getTokens(), ex);
        }
        catch (ObjectNotFoundException onfe) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSystemUserEntity", onfe);
            throw new AppProcessingException(USERID_NOT_FOUND, onfe);
        }
    }

    /**
     * Writes the changed SystemUser back. With a null entity, the entity is first looked up by the
     * user's DN; callers that already hold it pass it to skip that search.
     */
    private void systemUserUpdate(SystemUserEntity sysUserEntity, SystemUser systemUser)
            throws AppProcessingException, RemoteException {
        try {
            SystemUserEntity systemUserEntity = sysUserEntity;
            if (systemUserEntity == null) {
                String userDN = systemUser.getDistinguishedName().toString();
                systemUserEntity = getSystemUserEntity(userDN);
            }
            systemUserEntity.update(systemUser);
        }
        catch (ModelCommunicationException me) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "systemUserUpdate", me);
            throw new AppProcessingException(me.getMessageId(), me.getTokens(), me);
        }
        catch (ObjectNotFoundException oe) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "systemUserUpdate", oe);
            throw new AppProcessingException(oe.getMessageId(), oe.getTokens(), oe);
        }
    }

    /**
     * Decides whether the user must set new answers. A tenant with no response change date never
     * demands them. Otherwise, with challenge-response enabled, answers are demanded when the user
     * has none or a count different from the required number. In admin-defined mode they are also
     * demanded when a stored question is not among the admin questions, while a tenant without
     * admin questions never demands anything.
     */
    private boolean isEnforceChallengeResponse(SystemUser systemUser,
            DirectorySystemEntity dirSystemEntity) throws AppProcessingException {
        try {
            DirectorySystem dirSystem = (DirectorySystem) dirSystemEntity.getDirectoryObject();

            // see if has to enforce challenge response changes
            Date userRespLastChanged = systemUser.getResponseLastChange();
            Date dirRespLastChanged = dirSystem.getResponseLastChange();

            // If the tenant changed its settings first and the user answered afterwards, false is
            // returned at once. An equal time does not count as after, and a missing user date
            // leaves the decision to the checks below.
            if (userRespLastChanged != null && dirRespLastChanged != null)
                if (userRespLastChanged.after(dirRespLastChanged)) // the user changed the responses
                                                                   // after the last configuration
                                                                   // change
                    return false;
            if (dirRespLastChanged == null)
                return false; // the directory system has no response change date, nothing to
                              // enforce

            if (dirSystem.getChallengeDefinitionMode() == DirectorySystem.USER_DEFINED) {

                Collection challengesAndResponses = systemUser.getChallengesAndResponses();
                if (challengesAndResponses.size() == 0 && dirSystem.isChallengeResponseEnabled())
                    return true; // the user has no challenges and responses yet
                if (challengesAndResponses.size() != dirSystem.getNumberOfRequiredChallenges()
                        && dirSystem.isChallengeResponseEnabled())
                    return true; // number of user challenges do not match the number of desired by
                                 // the admin
                return false;
            }
            else // ADMIN_DEFINED
            {
                // if there are no admin challenges defined, there is nothing to enforce
                Collection adminChallenges = dirSystemEntity.getChallenges();
                if (adminChallenges == null || adminChallenges.size() == 0) // no admin defined
                                                                            // challenges
                    return false;
                if (dirSystem.isChallengeResponseEnabled()) // if disaled, no need to enforce
                {
                    Collection challengesAndResponses = systemUser.getChallengesAndResponses();
                    if (challengesAndResponses.size() == 0) // the user has no challenges and
                                                            // responses yet
                        return true;

                    if (challengesAndResponses.size() != dirSystem.getNumberOfRequiredChallenges()) // number
                                                                                                    // of
                                                                                                    // user
                                                                                                    // challenges
                                                                                                    // do
                                                                                                    // not
                                                                                                    // match
                                                                                                    // the
                                                                                                    // number
                                                                                                    // desired
                                                                                                    // by
                                                                                                    // the
                                                                                                    // admin
                        return true;

                    // Admin questions are reduced to their text so that stored questions can be
                    // compared with contains.
                    Collection challenges = new Vector(1);
                    // convert the format of the challenges to a collection of strings
                    for (Iterator acIte = adminChallenges.iterator(); acIte.hasNext();) {
                        Challenge challengeObject = (Challenge) acIte.next();
                        challenges.add(challengeObject.getQuestion());
                    }
                    // now go through the challenges and see if they exist in the list of admin
                    // defined
                    for (Iterator ite = challengesAndResponses.iterator(); ite.hasNext();) {
                        ChallengeAndResponse challengeAndResponse = (ChallengeAndResponse) ite
                                .next();
                        String challenge = challengeAndResponse.getChallenge();
                        // Stored questions are trimmed before the comparison, but admin questions
                        // are not.
                        if (challenge != null && !challenges.contains(challenge.trim())) {
                            return true;
                        }
                    }
                }
                else {
                    return false;
                }
            }
        }
        catch (ModelCommunicationException me) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isEnforceChallengeResponse",
                    me);
            throw new AppProcessingException(me.getMessageId(), me.getTokens(), me);
        }
        catch (ObjectNotFoundException oe) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isEnforceChallengeResponse",
                    oe);
            throw new AppProcessingException(oe.getMessageId(), oe.getTokens(), oe);
        }

        // Reached when answers in enabled admin-defined mode pass every check.
        return false; // by default, it doesn't enforce the change
    }

    /**
     * Age is counted in whole days by integer division, and expiry is reached on the day the age
     * equals the period. Example: with a 90-day period, a password changed 89.9 days ago is 89
     * days old and still valid, while one changed 90.2 days ago is 90 days old and expired. A
     * missing change date counts as not expired.
     */
    private boolean isPasswordExpired(SystemUser systemUser, DirectorySystem dirSystem) {
        // when is pwd exp date, if never expires exp.period == 0 .
        int expPeriod = dirSystem.getPwdExpirationPeriod();
        if (expPeriod == PASSWORD_NEVER_EXPIRES)
            return false;

        Date passwdExpiredDate = systemUser.getDatePasswordLastChanged();

        // If this has happened, something is wrong.
        if (passwdExpiredDate == null)
            return false;

        long millisOld = System.currentTimeMillis() - passwdExpiredDate.getTime();
        // number of days
        int daysOld = (int) (millisOld / MILLIS_IN_A_DAY); // integer division

        return (daysOld >= expPeriod);
    }

    /*
     * This function returns the ResetPasswordByMail property of DirectorySystem
     */
    private boolean isResetPassword(String tenantDN) throws AppProcessingException {
        // Looks the tenant up by DN rather than by id and returns whether lost passwords are reset
        // by mail; this value becomes the reset flag of a challenge-logon token.
        try {
            DirectorySystemSearch dsSearch = new DirectorySystemSearch();
            DirectorySystemEntity dsEntity = dsSearch.lookup(new DistinguishedName(tenantDN));
            DirectorySystem dirSystem = (DirectorySystem) dsEntity.getDirectoryObject();

            return dirSystem.isLostPwdByMail();
        }
        catch (ModelCommunicationException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isResetPassword", ex);
            throw new AppProcessingException(ex.getMessageId(), ex.getTokens(), ex);
        }
        catch (ObjectNotFoundException oe) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isResetPassword", oe);
            throw new AppProcessingException(oe.getMessageId(), oe.getTokens(), oe);
        }
    }

    /**
     * Returns the higher of the two role categories.
     */
    private int leastRestrictiveCategory(int category1, int category2) {
        // Returns the larger of the two categories; on a tie both are the same value.
        if (category1 >= category2)
            return category1;
        else
            return category2;
    }

    /**
     * Returns the DirectorySystem object for a tenant id, resolved through
     * getDirectorySystemEntity.
     */
    private DirectorySystem getDirectorySystem(String tenantID) throws AppProcessingException {
        DirectorySystemEntity dirSystemEntity = getDirectorySystemEntity(tenantID);
        DirectorySystem dirSystem = (DirectorySystem) dirSystemEntity.getDirectoryObject();
        return dirSystem;
    }

    private DirectorySystemEntity getDirectorySystemEntity(String tenantID)
            throws AppProcessingException {
        // A non-blank default tenant property overrides the given id for every lookup, so all
        // tenant ids then resolve to that one. Communication failures become
        // LDAP_SERVER_NOT_AVAILABLE and a missing tenant becomes TENANT_NOT_FOUND, both without
        // tokens, replacing the model's ids.
        String tenantName = getTenantName(tenantID);
        try {
            DirectorySystemSearch dirSystemSearch = new DirectorySystemSearch();
            DirectorySystemEntity dirSystemEntity = dirSystemSearch.searchById(tenantName);
            return dirSystemEntity;
        }
        catch (ModelCommunicationException ex) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getDirectorySystemEntity", ex);
            throw new AppProcessingException(LDAP_SERVER_NOT_AVAILABLE, /* tokens */null, ex);
        }
        catch (ObjectNotFoundException ox) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getDirectorySystemEntity", ox);
            throw new AppProcessingException(TENANT_NOT_FOUND, /* tokens */null, ox);
        }
    }

    /**
     * return the tenantName defined in properties file if not null; otherwise, return the passed in
     * tenantID
     * 
     * @param tenantID
     */
    private String getTenantName(String tenantID) {
        // Example: with the property set to " t1 ", any input yields "t1"; with it unset or blank,
        // the input is returned as it is, even null. An IOException while reading the properties
        // becomes an unchecked EJBException.
        String result = tenantID, tenantName = null;

        // read the build in default tenant name from properties file
        try {
            tenantName = PropertiesManager.gInstance().getProperty(ENROLE_PROPERTIES,
                    DEFAULT_TENANT_PROPERTY);
        }
        catch (IOException ioex) {
            throw new EJBException(ioex);
        }

        if ((tenantName != null) && (!(tenantName.trim().equals(""))))
            result = tenantName.trim();

        return result;
    }

    /*
     * This function obtains the System Role Category of user.
     */
    public int getSystemRoleCategory(DistinguishedName userDN) throws RemoteException,
            AppProcessingException {
        // Entry point for callers holding only a DN: the user entity is looked up by that DN, and
        // a RemoteException is converted into AppProcessingException through
        // StandardExceptionParameters.
        try {
            return getSystemRoleCategory(null, userDN.toString());
        }
        catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSystemRoleCategory", e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new AppProcessingException(sep.getMessageId(), sep.getTokens(), e);
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSystemRoleCategory", e);
            throw e;
        }
    }

    /*
     * This function obtains the Organization DN of Person.
     */
    private String getOrganizationDN(String personDN) throws RemoteException,
            AppProcessingException {
        // Looks the person up by DN and returns its organization's DN as read back from the
        // organization object, so the text comes from the directory rather than from the caller's
        // string.
        String organizationDN = null;
        try {
            PersonSearch pSearch = new PersonSearch();
            PersonEntity pEntity = pSearch.lookup(new DistinguishedName(personDN));
            OrganizationEntity oEntity = pEntity.getOrganization();

            // Following is to make sure that the organization DN is in proper format
            Organization org = (Organization) oEntity.getDirectoryObject();
            organizationDN = org.getDistinguishedName().toString();
            return organizationDN;
        }
        catch (ModelCommunicationException me) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getOrganizationDN", me);
            throw new AppProcessingException(me.getMessageId(), me.getTokens(), me);
        }
        catch (ModelIntegrityException mi) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getOrganizationDN", mi);
            throw new AppProcessingException(mi.getMessageId(), mi.getTokens(), mi);
        }
        catch (ObjectNotFoundException oe) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getOrganizationDN", oe);
            throw new AppProcessingException(oe.getMessageId(), oe.getTokens(), oe);
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getOrganizationDN", e);
            throw e;
        }
    }

    /**
     * This function obtains the Organization DN of Person.
     * 
     * @param pEntity - PersonEntity of person whose organization DN is to be found; when null it
     *            is looked up by personDN.
     * @throws RemoteException AppProcessingException
     */
    private String getOrganizationDN(PersonEntity pEntity, String personDN)
            throws RemoteException, AppProcessingException {
        // Uses the given entity when present, which saves the person lookup; with null it falls
        // back to the lookup by DN.
        String organizationDN = null;
        try {
            if (pEntity == null) {
                organizationDN = getOrganizationDN(personDN);
            }
            else {
                OrganizationEntity oEntity = pEntity.getOrganization();

                // Following is to make sure that the organization DN is in proper format
                Organization org = (Organization) oEntity.getDirectoryObject();
                organizationDN = org.getDistinguishedName().toString();
            }

            return organizationDN;

        }
        catch (ModelCommunicationException me) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getOrganizationDN", me);
            throw new AppProcessingException(me.getMessageId(), me.getTokens(), me);
        }
        catch (ModelIntegrityException mi) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getOrganizationDN", mi);
            throw new AppProcessingException(mi.getMessageId(), mi.getTokens(), mi);
        }
    }

    /*
     * This function obtains the parent DN of Person.
     */
    private String getParentDN(String personDN) throws RemoteException, AppProcessingException {
        // Looks the person up by DN and returns the DN of the person's parent entry as the
        // directory reports it.
        String parentDN = null;
        try {
            PersonSearch pSearch = new PersonSearch();
            PersonEntity pEntity = pSearch.lookup(new DistinguishedName(personDN));
            DirectoryObjectEntity dObjectEntity = pEntity.getParent();
            // Following is to make sure that the parent DN is in proper format
            parentDN = dObjectEntity.getDistinguishedName().toString();
            return parentDN;
        }
        catch (ModelCommunicationException me) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getParentDN", me);
            throw new AppProcessingException(me.getMessageId(), me.getTokens(), me);
        }
        catch (ModelIntegrityException mi) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getParentDN", mi);
            throw new AppProcessingException(mi.getMessageId(), mi.getTokens(), mi);
        }
        catch (ObjectNotFoundException oe) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getParentDN", oe);
            throw new AppProcessingException(oe.getMessageId(), oe.getTokens(), oe);
        }
        catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getParentDN", e);
            throw e;
        }
    }

    /**
     * This function obtains the parent DN of Person.
     * 
     * @param pEntity - PersonEntity of person whose parent DN is to be found; when null it is
     *            looked up by personDN.
     * @return The parent DN.
     * @throws RemoteException AppProcessingException
     */
    private String getParentDN(PersonEntity pEntity, String personDN) throws RemoteException,
            AppProcessingException {
        String parentDN = null;
        try {
            // With a null entity, the lookup by DN is done; otherwise the parent comes straight
            // from the entity passed in.
            if (pEntity == null) {
                parentDN = getParentDN(personDN);
            }
            else {
                DirectoryObjectEntity dObjectEntity = pEntity.getParent();
                // Following is to make sure that the parent DN is in proper format
                parentDN = dObjectEntity.getDistinguishedName().toString();
            }

            return parentDN;
        }
        catch (ModelCommunicationException me) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getParentDN", me);
            throw new AppProcessingException(me.getMessageId(), me.getTokens(), me);
        }
        catch (ModelIntegrityException mi) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getParentDN", mi);
            throw new AppProcessingException(mi.getMessageId(), mi.getTokens(), mi);
        }
    }

    /**
     * Converts the case of the response, if applicable
     * 
     * @param response
     * @return The response, Upper, Lower, or no case.
     */
    private String convertCase(String response) {
        // Normalizes an answer before hashing according to responseConvertCase in the enrole
        // properties. A missing property means lower case, and the values lower, none and upper
        // are matched ignoring case. An unrecognized value, or a failure while reading the
        // properties, logs a warning and falls back to lower case. Example: "Blue Sky" becomes
        // "BLUE SKY" under upper, and "blue sky" under lower or any unknown value.
        String caseSetting = null;
        try {
            // A null answer becomes an empty string, so response is never null at the fallback
            // below.
            if (response == null) {
                return "";
            }
            caseSetting = PropertiesManager.gInstance().getProperty(ENROLE_PROPERTIES,
                    CASE_SETTING_PROP);
            if (caseSetting == null) {
                caseSetting = CASE_LOWER;
            }
            if (caseSetting.equalsIgnoreCase(CASE_LOWER)) {
                return response.toLowerCase();
            }
            if (caseSetting.equalsIgnoreCase(CASE_NONE)) {
                return response;
            }
            if (caseSetting.equalsIgnoreCase(CASE_UPPER)) {
                return response.toUpperCase();
            }
        }
        catch (FileNotFoundException fnfe) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "convertCase", fnfe);
        }
        catch (IOException ioe) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "convertCase", ioe);
        }

        // if we are here, the property settings are not recognized.
        SystemLog.getInstance().logWarning(
                this,
                "convertCase(String):  Property " + CASE_SETTING_PROP
                        + " is not set to a recognized value.  currently: " + caseSetting);
        // The warning is logged on every call for as long as the setting stays unrecognized or
        // unreadable.
        return response.toLowerCase();
    }
}
