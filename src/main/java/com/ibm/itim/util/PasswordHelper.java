package com.ibm.itim.util;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.provisioning.PasswordRuleException;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.policy.PasswordPolicyAuthority;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.passwordrules.IterationsExceededException;
import com.ibm.passwordrules.standard.PasswordRulesInfo;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class serves as a helper to obtain a password.
 */

public class PasswordHelper {


    private final static String CLASS_NAME = PasswordHelper.class.getName();

    private final static PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

    private final static SystemLog messageLogger = SystemLog.getInstance();

    private final static String ITERATIONS_EXCEEDED = "com.ibm.passwordrules.IterationsExceededException.ITERATIONS_EXCEEDED";

    private final static String NO_VALID_ACCOUNT_SELECTED
            = "com.ibm.itim.apps.ejb.organization.account.PasswordManagerBean.NO_VALID_ACCOUNT_SELECTED";

    /**
     * This method generates a password for account restoration
     * that conforms to the combined rules of the selected accounts.
     * @param userDN The DN of the user requesting the password
     * @param accountDNs The DNs of the selected accounts
     * @return String
     * @throws PasswordRuleException
     * @throws ApplicationException
     * @throws AuthorizationException
     */
    public static String generatePasswordForRestore(final DistinguishedName userDN, final Collection accountDNs)
        throws PasswordRuleException, ApplicationException, AuthorizationException {

        try {
            final Collection aEntities = getValidAccountsForRestore(userDN, accountDNs);

            // An empty result is reported as an application error rather than generating a
            // password against no rules.
            if (aEntities.size() == 0) {
                throw new ApplicationException(NO_VALID_ACCOUNT_SELECTED);
            }

            // Runtime failures are only traced here and then rethrown unchanged, so callers still
            // receive the original exception.
            return genPassword(aEntities);
        } catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "generatePasswordForRestore", e);
            throw e;
        }
    }


    /**
     * This method generates a password to reset a password
     * that conform to the combined rules of the selected accounts.
     *
     * @param userDN The DN of the user requesting the password
     * @param accountDNs The DNs of the selected accounts
     * @return String
     * @throws PasswordRuleException
     * @throws ApplicationException
     * @throws AuthorizationException
     */
    public static String generatePassword(final DistinguishedName userDN, final Collection accountDNs)
        throws PasswordRuleException, ApplicationException, AuthorizationException {

        try {
            final Collection aEntities = getValidAccounts(userDN, accountDNs);

            // An empty result means every selected account was inactive or lacked a password
            // attribute, because access denials already threw inside getValidAccounts.
            if (aEntities.size() == 0) {
                throw new ApplicationException(NO_VALID_ACCOUNT_SELECTED);
            }

            return genPassword(aEntities);
        } catch (RuntimeException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "generatePassword", e);
            throw e;
        }

    }


    /**
     * Get valid accounts which conform to the account restore case.
     *
     * Conditions:
     * password attribute exists and
     * user is allowed to set the password attribute of the account.
     *
     * @param userDN
     * @param acctDNs
     * @return
     * @throws ApplicationException
     * @throws AuthorizationException
     */
    public static Collection getValidAccountsForRestore(final DistinguishedName userDN, final Collection acctDNs)
        throws ApplicationException, AuthorizationException {

        final Collection aEntities = new Vector();
        AccountEntity aEntity = null;
        // Elements may be DistinguishedName or AccountEntity. Any other type leaves aEntity null
        // and is passed on to the checks as null.
        final Iterator ite = acctDNs.iterator();
        // The requesting user is looked up once, before the loop, and reused for every account.
        final SystemUserEntity sUEntity = getSystemUserEntity(userDN);

        while (ite.hasNext()) {
            final Object object = ite.next();
            aEntity = null;

            if (object instanceof DistinguishedName) {
                final DistinguishedName acctDN = (DistinguishedName) object;

                aEntity = getAccountEntity(acctDN);
            } else {
                if (object instanceof AccountEntity) {
                    aEntity = (AccountEntity) object;
                }
            }

            final boolean isPasswordAttributeExist = isPasswordAttributeExistAccount(aEntity);
            final boolean isAllowed = isAccessAllowed(sUEntity, aEntity);

            // A single denied account aborts the whole call with an exception. Accounts without a
            // password attribute are skipped silently instead. For example, with three accounts,
            // one denied, nothing is returned even if the other two qualify.
            if (isAllowed && isPasswordAttributeExist) {
                aEntities.add(aEntity);
            } else if (!isAllowed) {
                throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }
        }

        return aEntities;
    }


    /**
     * Get valid accounts which conform to the password reset case.
     *
     * Conditions:
     * account is active
     * password attribute exists.
     * user is allowed to change the password attribute of the account.
     *
     * @param userDN
     * @param acctDNs collection of either DistinguishedName or AccountEntity
     * @return
     * @throws ApplicationException
     * @throws AuthorizationException
     */
    public static Collection getValidAccounts(final DistinguishedName userDN, final Collection acctDNs)
        throws ApplicationException, AuthorizationException {

        final Collection aEntities = new Vector();
        AccountEntity aEntity = null;
        final Iterator ite = acctDNs.iterator();
        final SystemUserEntity sUEntity = getSystemUserEntity(userDN);

        while (ite.hasNext()) {
            final Object object = ite.next();
            aEntity = null;

            if (object instanceof DistinguishedName) {
                final DistinguishedName acctDN = (DistinguishedName) object;

                aEntity = getAccountEntity(acctDN);
            } else {
                if (object instanceof AccountEntity) {
                    aEntity = (AccountEntity) object;
                }
            }

            // Unlike the restore case, this also requires the account to be active (status 0).
            final boolean isActiveWithPassword = isActiveWithPasswordAccount(aEntity);
            final boolean isAllowed = isAccessAllowed(sUEntity, aEntity);

            // A single denied account throws for the whole batch. Accounts that are inactive or
            // have no password attribute are just left out.
            if (isAllowed && isActiveWithPassword) {
                aEntities.add(aEntity);
            } else if (!isAllowed) {
                throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }
        }

        return aEntities;
    }


    /**
     * Get SystemUserEntity from the given user DN
     * @param accountDN
     * @return
     * @throws ApplicationException
     */
    public static SystemUserEntity getSystemUserEntity(final DistinguishedName accountDN) throws ApplicationException {

        try {
            final SystemUserSearch sUSearch = new SystemUserSearch();
            // Checked lookup failures become ApplicationException, keeping their message id and
            // tokens.
            final SystemUserEntity sUEntity = sUSearch.lookup(accountDN);

            return sUEntity;

        } catch (final ModelCommunicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSystemUserEntity", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } catch (final ObjectNotFoundException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getSystemUserEntity", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        }
    }


    /**
     * Get AccountEntity from the given account DN
     * @param accountDN
     * @return
     * @throws ApplicationException
     */
    public static AccountEntity getAccountEntity(final DistinguishedName accountDN) throws ApplicationException {

        try {
            final AccountSearch aSearch = new AccountSearch();
            final AccountEntity aEntity = aSearch.lookup(accountDN);

            return aEntity;

        } catch (final ModelCommunicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAccountEntity", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } catch (final ObjectNotFoundException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getAccountEntity", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        }
    }


    /**
     * Check that the password attribute exists for AccountEntity.
     * @param aEntity
     * @return
     * @throws ApplicationException
     */
    public static boolean isPasswordAttributeExistAccount(final AccountEntity aEntity) throws ApplicationException {

        try {
            ObjectProfile oProfile;

            oProfile = aEntity.getProfile();

            if (!oProfile.isPasswordAttributeExist()) {
                return false;
            }

            return true;

        } catch (final ModelCommunicationException e) {
            // The trace entry names isActiveWithPasswordAccount, not this method, so search traces
            // under that name.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isActiveWithPasswordAccount", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } catch (final ObjectNotFoundException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isActiveWithPasswordAccount", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        }
    }


    /**
     * Check active and password for AccountEntity.
     * @param aEntity
     * @return
     * @throws ApplicationException
     */
    public static boolean isActiveWithPasswordAccount(final AccountEntity aEntity) throws ApplicationException {

        try {
            Account account;
            ObjectProfile oProfile;

            account = (Account) aEntity.getDirectoryObject();
            oProfile = aEntity.getProfile();

            // status 0 means the account is active
            if ((account.getStatus() != Account.ACTIVE_STATUS) || (!oProfile.isPasswordAttributeExist())) {
                return false;
            }

            return true;

        } catch (final ModelCommunicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isActiveWithPasswordAccount", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } catch (final ObjectNotFoundException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isActiveWithPasswordAccount", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        }
    }


    /**
     * Check access authority
     * @param sUEntity
     * @param aEntity
     * @return
     * @throws ApplicationException
     */
    public static boolean isAccessAllowed(final SystemUserEntity sUEntity, final AccountEntity aEntity) throws ApplicationException {

        try {
            final AccessAuthority accessAuth = new AccessAuthority();

            // Permission is checked as write ("w") on the "erpassword" attribute, for restore and
            // reset alike.
            return accessAuth.isAttributeOperationAllowed(sUEntity, aEntity, "erpassword", "w");

        } catch (final ModelCommunicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isAccessAllowed", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } catch (final ModelIntegrityException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isAccessAllowed", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } catch (final ObjectNotFoundException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isAccessAllowed", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        }
    }


    /**
     * generate passwords
     * @param aEntities
     * @return
     * @throws PasswordRuleException
     * @throws ApplicationException
     */
    public static String genPassword(final Collection aEntities) throws PasswordRuleException, ApplicationException {

        // A single password is produced that must satisfy the rules of every account in the
        // collection together.
        final PasswordRulesInfo combinedRules = getCombPasswordRules(aEntities);

        return createPassword(combinedRules);
    }


    /**
     * get combined password rules
     * @param aEntities
     * @return
     * @throws ApplicationException
     * @throws PasswordRuleException
     */
    public static PasswordRulesInfo getCombPasswordRules(final Collection aEntities)
        throws ApplicationException, PasswordRuleException {

        try {
            final PasswordPolicyAuthority pwdPolAuth = new PasswordPolicyAuthority();
            final Response resp = pwdPolAuth.combinePasswordRules(aEntities);

            // A false status is turned into a PasswordRuleException carrying the response's
            // message id and tokens. The result is cast only on success.
            if (resp.getStatus() == false) {
                throw new PasswordRuleException(resp.getResourceBundleMessageId(), resp.getMessageTokens());
            } else {
                return (PasswordRulesInfo) resp.getResult();
            }
        } catch (final PolicyAuthorityException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getCombPasswordRules", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        }

    }


    /**
     * generate password string
     * @param rules
     * @return
     * @throws ApplicationException
     * @throws PasswordRuleException
     */
    public static String createPassword(final PasswordRulesInfo rules) throws ApplicationException, PasswordRuleException {

        try {
            final PasswordPolicyAuthority pwdPolAuth = new PasswordPolicyAuthority();

            return pwdPolAuth.createPassword(rules);

        } catch (final PolicyAuthorityException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createPassword", e);
            throw new ApplicationException(e.getMessageId(), e.getTokens(), e);
        } catch (final IterationsExceededException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createPassword", e);
            messageLogger.logInformation(CLASS_NAME, "createPassword", ITERATIONS_EXCEEDED);
            throw new PasswordRuleException(ITERATIONS_EXCEEDED, e);
        }
    }
}
