package com.ibm.itim.apps.ejb.passwordsynch;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ITIMCredentialExpiredException;
import com.ibm.itim.apps.ITIMFailedLoginException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.Home;
import com.ibm.itim.apps.ejb.home.HomeHome;
import com.ibm.itim.apps.ejb.organization.account.PasswordManager;
import com.ibm.itim.apps.ejb.organization.account.PasswordManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.identity.InvalidPasswordException;
import com.ibm.itim.apps.provisioning.PasswordRuleException;
import com.ibm.itim.authentication.Credentials;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.AccountTable;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.HostedServiceEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationSearch;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.policy.PasswordPolicyAuthority;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.Response;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.passwordrules.standard.PasswordHistoryItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

public class PasswordSynchManagerBean implements SessionBean
{
    private static final String ENROLE_PROPERTIES = "enrole";
    private static final String DEFAULT_TENANT_PROPERTY = "enrole.defaulttenant.id";
    private static final String BYPASS_PWD_VALIDATION_ON_ORPHAN = "reversePasswordSynch.bypassPwdValidtaionOnOrphanAccount";
    private static final String PASSWORD_MANAGER_HOME = "enroleejb.PasswordManagerHome";
    private static final String HOME_HOME = "enroleejb.HomeHome";
    private static final String CREDENTIALS_TYPE = "enrole.authentication.provider.simple";

    private SessionContext ctx = null;

    private static final String CLASS_NAME = PasswordSynchManagerBean.class.getName();
    private static final String ENROLE_PROPS = "enrole";
    private static final String SEND_MAIL_MODE_KEY = "enrole.passwordsynch.module.sendMail";

    /**
     * Trace logger.
     */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

    public void ejbActivate()
    {
    }

    public void ejbRemove()
    {
    }

    public void ejbPassivate()
    {
    }

    public void setSessionContext(SessionContext ctx)
    {
        this.ctx = ctx;
    }

    public void ejbCreate() throws CreateException
    {
    }

    /**
     *		Gets all the accounts of the user when synchronized password was
     *		generated in the given source and synchronize password for those
     *		accounts.
     *		@param requesterID Requestor's id.
     *		@param requesterCredentials Requestor's credentials.
     * 		@param tenant tenant id of the source
     *		@param srcDN source's DN.
     *		@param userDN distinguished name of the user account.
     *		@param password The new synchronized password.
     *		@exception ApplicationException. Thrown by Container.
     *		@exception SynchException. Thrown when an error occurrs.
     */
    public void synchPasswords(
        String requesterID,
        String requesterCredentials,
        String tenant,
        String srcDN,
        String userDN,
        String password)
        throws ApplicationException, SynchException
    {
        try
        {
            DistinguishedName tenantDN = getTenantDN(tenant);
            AuthenticationObject signedToken =
                authenticatePrincipal(requesterID, requesterCredentials, tenantDN);

            // check if source is valid                        	
            // check if userDN is valid
            AccountEntity sourceAccount = getSourceAccountEntity(srcDN, userDN, tenantDN);

            if (isPasswordAttrExist(sourceAccount))
            {
                // update historical passwords
                updateHistoricalPasswords(sourceAccount, encriptPassword(password));
            }

            // check if user account exists
            // check if user is orphan
            PersonEntity owner = sourceAccount.getOwner();
            if (owner == null)
            {
                // ignore
                traceText("synchPasswords", "source account is orphan --> No account to synch");
                return;
            }

            Collection accounts = new AccountSearch().searchByOwner(owner.getDistinguishedName());
            Vector targetAccounts = new Vector(accounts.size() - 1);
            for (Iterator iter = accounts.iterator(); iter.hasNext();)
            {
                AccountEntity entity = (AccountEntity) iter.next();
                if (!entity.getDistinguishedName().equals(sourceAccount.getDistinguishedName())
                    && isPasswordAttrExist(entity))
                {
                    targetAccounts.add(entity.getDistinguishedName());
                }
            }
            traceText(
                "synchPasswords",
                "targetAccounts:\n" + collectionToString(targetAccounts));

            if (targetAccounts.size() == 0)
            {
                return;
            }

            setSynchPasswordToPerson(owner, password);
            // submit password change request
            submitRequest(
                signedToken,
                (Person) owner.getDirectoryObject(),
                targetAccounts,
                password);

        }
        catch (ModelException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "synchPasswords", e);
            throw new SynchException(e.getMessage());
        }
        catch (RuntimeException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "synchPasswords", e);
            throw e;
        }

    }

    /**
     *   Validates the new password based on the source's password rule. If the password
     *   doesn't follow the rule, it throws an Exception.
     *   Also, check if userDN exists in the source. If yes,
     *	 gets all the accounts of the user and validate password
     *	 for those the accounts.
     *		@param requesterID Requestor's id.
     *		@param requesterCredentials Requestor's credentials.
     * 		@param tenant tenant id of the source
     *		@param srcDN source's DN.
     *		@param userDN distinguished name of the user account.
     *		@param password The new synchronized password.
     *		@exception ApplicationException. Thrown by Container.
     *		@exception SynchException. Thrown when an error occurrs.
     */
    public void validatePasswords(
        String requesterID,
        String requesterCredentials,
        String tenant,
        String srcDN,
        String userDN,
        String password)
        throws ApplicationException, SynchException
    {
        SearchResults results = null;

        try
        {
            DistinguishedName tenantDN = getTenantDN(tenant);
            AuthenticationObject signedToken =
                authenticatePrincipal(requesterID, requesterCredentials, tenantDN);

            ServiceEntity source = findSource(srcDN, tenantDN);
            AccountTable accountTable = new AccountTable(source);
            results = accountTable.getByFilter(createUserFilter(userDN));
            Collection accountCollection = results.toCollection();
            String userId = getUserIdFromUserDN(userDN);

            if (accountCollection.size() == 0)
            {
                traceText(
                    "validatePasswords",
                    "AccountNotFound:[userId:"
                        + userId
                        + "]-> checking password rule by service:"
                        + "[srcDN:"
                        + srcDN
                        + "]");

                // "checkPasswordRuleByService" throws exception when password doesn't follow
                // the service's password rule.
                checkPasswordRuleByService(source, password, userId, "");
                return;
            }
            else if (accountCollection.size() > 1)
            {
                throw new SynchException("Invalid user: More than one " + userDN + " found");
            }

            // find the owner 
            AccountEntity sourceAccount = (AccountEntity) accountCollection.iterator().next();
            PersonEntity owner = sourceAccount.getOwner();
            if (owner == null)
            {
                //null owner means account is orphan
                if (!bypassPasswordValidationOnOrphan())
                {
                    traceText(
                        "validatePasswords",
                        "OrphanAccount:[userId:"
                            + userId
                            + "]-> checking password rule by service:"
                            + "[srcDN:"
                            + srcDN
                            + "]");
                    checkPasswordRuleByService(source, password, userId, "");
                }
                return;
            }

            Collection accounts = new AccountSearch().searchByOwner(owner.getDistinguishedName());
            Vector targetAccounts = new Vector(accounts.size());
            for (Iterator iter = accounts.iterator(); iter.hasNext();)
            {
                AccountEntity entity = (AccountEntity) iter.next();
                if (isPasswordAttrExist(entity))
                {
                    targetAccounts.add(entity.getDistinguishedName());
                }
            }
            traceText(
                "validatePasswords",
                "targetAccounts:\n" + collectionToString(targetAccounts));

            if (targetAccounts.size() == 0)
            {
                return;
            }

            // check password rule by target service
            PasswordManager passwordMgr = getPasswordMgr();
            passwordMgr.validatePassword(
                signedToken,
                targetAccounts,
                password,
                true);

            return;
        }
        catch (ModelException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "validatePasswords", e);
            throw new SynchException(e.getMessage());
        }
        catch (CreateException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "validatePasswords", e);
            throw new SynchException(e.getMessage());
        }
        catch (NamingException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "validatePasswords", e);
            throw new SynchException(e.getMessage());
        }
        catch (RemoteException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "validatePasswords", e);
            throw new EJBException(e.getMessage());
        }
        catch (ApplicationException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "validatePasswords", e);
            throw new SynchException(e.getMessage());
        }
        catch (RuntimeException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "validatePasswords", e);
            throw e;
        }
        finally
        {
            if (results != null)
            {
                results.close();
            }
        }
    }

    private void setSynchPasswordToPerson(PersonEntity personEntity, String plainPassword)
        throws SynchException
    {
        final String methodName = "setSynchPasswordToPerson";
        try
        {
            Person p = (Person) personEntity.getDirectoryObject();

            p.setSynchPassword(plainPassword.getBytes("UTF-8"));
            personEntity.update();

            traceText(methodName, "synchPassword is set to the person: " + p.getName());
        }
        catch (ModelCommunicationException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, e);
            throw new SynchException(e.getMessage());
        }
        catch (ObjectNotFoundException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, e);
            throw new SynchException(e.getMessage());
        }
        catch (UnsupportedEncodingException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, e);
            throw new SynchException(e.getMessage());
        }
    }

    private void updateHistoricalPasswords(
        AccountEntity accountEntity,
        byte[] encryptedPassword)
    {
        try
        {
            byte[] unencryptedPassword =
                EncryptionManager.getInstance().decrypt(encryptedPassword);

            byte[] reversedPassword = new byte[unencryptedPassword.length];
            for (int i = 0; i < unencryptedPassword.length; i++)
            {
                reversedPassword[i] = unencryptedPassword[unencryptedPassword.length - i - 1];
            }

            byte[] hashedPassword = EncryptionManager.getInstance().hash(unencryptedPassword);
            byte[] reveresedHashedPassword = EncryptionManager.getInstance().hash(reversedPassword);

            Account account = (Account) accountEntity.getDirectoryObject();
            traceText("updateHistoricalPasswords", "account: " + account);
            account.addHistoricalPassword(
                new PasswordHistoryItem(hashedPassword, reveresedHashedPassword));
            account.updatePasswordLastChanged();
            accountEntity.update();
        }
        catch (ObjectNotFoundException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "updateHistoricalPasswords", e);
        }
        catch (ModelCommunicationException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "updateHistoricalPasswords", e);
        }
    }

    /**
     *   convert password String to encrypted password byte of byte[]
     * 
     *   @param password
     *   @return byte[]
     */
    private byte[] encriptPassword(String password)
    {
        //Encript Password
        byte[] encriptedPasswd = null;

        try
        {
            encriptedPasswd = EncryptionManager.getInstance().encrypt(password.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "encriptPassword", e);
        }

        return encriptedPasswd;
    }

    /**
     * returns account entity specified by source DN, account DN and tenant.
     *
     * @param srcDN is source's DN 
     * @param userDN is userDN
     * @param tenantDN is the tenant's DN
     * @return AccountEntity if it is found
     * @throws SynchException
     */
    private AccountEntity getSourceAccountEntity(
        String srcDN,
        String userDN,
        DistinguishedName tenantDN)
        throws SynchException
    {
        ServiceEntity source = findSource(srcDN, tenantDN);
        AccountTable accountTable = new AccountTable(source);
        AccountEntity sourceAccount = null;

        SearchResults results = null;
        try
        {
            results = accountTable.getByFilter(createUserFilter(userDN));
            Collection resultCollection = results.toCollection();

            if (resultCollection.size() == 0)
            {
                throw new SynchException(
                    "Invalid user: Source account is not found:" + userDN);
            }
            else if (resultCollection.size() > 1)
            {
                throw new SynchException(
                    "Invalid user: More than one source account found:" + userDN);
            }
            else
            {
                sourceAccount = (AccountEntity) resultCollection.iterator().next();
            }
        }
        catch (ModelCommunicationException e)
        {
            traceLogger.exception(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "getSourceAccountEntity",
                e);
        }
        catch (PartialResultsException e)
        {
            traceLogger.exception(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "getSourceAccountEntity",
                e);
        }
        catch (ObjectNotFoundException e)
        {
            traceLogger.exception(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "getSourceAccountEntity",
                e);
        }
        finally
        {
            if (results != null)
            {
                results.close();
            }
        }
        return sourceAccount;
    }

    /**
     *   Checks the new password based on the service's password rule. If the password
     *   doesn't follow the rule, it throws an Exception.
     *   
     *   @param serviceEntity
     *   @param newPassword
     *   @param userID
     *   @param ownerName
     */
    private void checkPasswordRuleByService(
        ServiceEntity serviceEntity,
        String newPassword,
        String userID,
        String ownerName)
        throws SynchException
    {
        //Pass userID to the HashMap
        HashMap validationAttributes = new HashMap();
        validationAttributes.put("uid", userID);
        validationAttributes.put("name", ownerName);

        try
        {
            Response response = (new PasswordPolicyAuthority()).checkPassword(
                serviceEntity,
                newPassword,
                validationAttributes);

            //password rule violation					        
            if (!response.getStatus())
            {
                throw new SynchException(response.getResourceBundleMessageId());
            }
        }
        catch (PolicyAuthorityException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "checkPasswordRuleByService", e);
            throw new SynchException(e.getMessage());
        }
    }

    private boolean isPasswordAttrExist(AccountEntity aEntity)
        throws ModelCommunicationException, ObjectNotFoundException
    {
        Account account = (Account) aEntity.getDirectoryObject();

        ServiceEntity sEntity = aEntity.getService();

        if (sEntity instanceof HostedServiceEntity)
        {
            HostedServiceEntity hsEntity = (HostedServiceEntity) sEntity;
            sEntity = hsEntity.getConcreteService();
        }

        ServiceProfile serviceProfile = (ServiceProfile) sEntity.getProfile();
        String accountProfileName = serviceProfile.getAccountProfileName();

        DistinguishedName tenantDN = sEntity.getDirectoryObject().getTenantDN();
        ObjectProfile accountProfile =
            ProfileLocator.getProfileByName(tenantDN, accountProfileName);

        if (account.getStatus() != Account.ACTIVE_STATUS || !accountProfile.isPasswordAttributeExist())
        {
            return false;
        }
        return true;
    }

    private String collectionToString(Collection collection)
    {
        if (collection == null)
        {
            return null;
        }
        if (collection.size() == 0)
        {
            return "No accounts found to synch.";
        }
        StringBuffer sb = new StringBuffer("{");
        for (Iterator i = collection.iterator(); i.hasNext();)
        {
            Object obj = i.next();
            sb.append("[");
            sb.append((obj == null) ? "null" : obj.toString());
            sb.append("]\n");
        }
        sb.append("}");
        return sb.toString();
    }

    private String getUserIdFromUserDN(String userDN)
    {
        int index = "erUid".length() + 1;
        String userId = userDN.substring(index);
        return userId;
    }

    private AuthenticationObject authenticatePrincipal(
        String principal,
        String password,
        DistinguishedName tenantDN)
        throws ApplicationException
    {
        try
        {
            Credentials credentials = new Credentials();
            credentials.setCredential(
                "com.ibm.itim.authentication.principal",
                principal);

            credentials.setCredential("com.ibm.itim.authentication.key", password);

            credentials.setCredential(
                "com.ibm.itim.authentication.tenant",
                getTenantId(tenantDN));

            credentials.setCredential("com.ibm.itim.authentication.type", CREDENTIALS_TYPE);

            Home home = getHome();
            return home.authenticate(credentials);
        }
        catch (NamingException ex)
        {
            throw new ApplicationException(ex.getMessage());
        }
        catch (RemoteException ex)
        {
            throw new ApplicationException(ex.getMessage());
        }
        catch (CreateException ex)
        {
            throw new ApplicationException(ex.getMessage());
        }
        catch (AppProcessingException ex)
        {
            throw new ApplicationException(ex.getMessage());
        }
        catch (ITIMFailedLoginException ex)
        {
            throw new ApplicationException(ex.getMessageId(), ex.getTokens());
        }
        catch (ITIMCredentialExpiredException ex)
        {
            throw new ApplicationException(ex.getMessageId(), ex.getTokens());
        }
    }

    private String getDefaultTenant()
    {
        String tenantName = null;
        try
        {
            tenantName =
                PropertiesManager.gInstance().getProperty(ENROLE_PROPERTIES, DEFAULT_TENANT_PROPERTY);
        }
        catch (IOException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getDefaultTenant", e);
        }

        if (tenantName != null && !tenantName.trim().equals(""))
        {
            tenantName = tenantName.trim();
        }

        return tenantName == null ? "" : tenantName;
    }

    private DistinguishedName getTenantDN(String tenantID)
    {
        if (tenantID == null || tenantID.length() == 0)
        {
            tenantID = getDefaultTenant();
        }

        DistinguishedName dn = null;
        try
        {
            DirectorySystemEntity tenant = new DirectorySystemSearch().searchById(tenantID);
            dn = tenant.getDistinguishedName();
        }
        catch (ModelException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getTenantDN", e);
        }

        return dn;
    }

    private ServiceEntity findSource(String sourceDN, DistinguishedName tenantDN)
        throws SynchException
    {
        // assume given string is valid dn 
        // parse source's name
        ServiceEntity service = null;
        String[] tenantAvas = LdapUtil.explodeDN(tenantDN.getAsString(), false);
        String avas[] = LdapUtil.explodeDN(sourceDN, false);
        int index = avas.length - tenantAvas.length - 1;
        if (index > 0)
        {
            SearchResults results = null;
            try
            {
                //get org of source from organization search and 
                //find source from org and service search 
                new CompoundDN(tenantDN);
                SearchParameters params = new SearchParameters();
                OrganizationalContainerEntity currContainer = null;

                OrganizationSearch orgSearch = new OrganizationSearch();
                OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
                results =
                    orgSearch.searchByFilter(
                        tenantDN,
                        filterTerm(avas[index]),
                        params);
                Collection resultCollection = results.toCollection();
                if (resultCollection.size() != 1)
                {
                    throw new SynchException(
                        "Invalid source: " + avas[index] + " can not be found");
                }
                index--;
                currContainer =
                    (OrganizationalContainerEntity) resultCollection.iterator().next();
                results.close();
                while (index > 0)
                {
                    results =
                        containerSearch.searchByFilter(
                            currContainer,
                            filterTerm(avas[index]),
                            params);
                    resultCollection = results.toCollection();
                    if (resultCollection.size() != 1)
                    {
                        throw new SynchException(
                            "Invalid source: " + avas[index] + " can not be found");
                    }
                    index--;
                    currContainer =
                        (OrganizationalContainerEntity) resultCollection.iterator().next();
                    results.close();
                }

                //find source 
                results =
                    new ServiceSearch().searchByFilter(
                        currContainer,
                        "",
                        filterTerm(avas[index]),
                        false,
                        params);
                resultCollection = results.toCollection();
                if (resultCollection.size() != 1)
                {
                    throw new SynchException(
                        "Invalid source: " + avas[index] + " can not be found");
                }
                service = (ServiceEntity) resultCollection.iterator().next();
                results.close();
            }
            catch (ModelException e)
            {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findSource", e);
                throw new SynchException(e.getMessage());
            }
            finally
            {
                if (results != null)
                {
                    results.close();
                }
            }
        }
        return service;
    }

    /** 
     * 
     * @param userDN comma-separated distinguished name of the user account.
     * @return account directory search filter string with one term per
     * DN component, combined with AND when there is more than one.
     */
    private String createUserFilter(String userDN)
    {
        StringBuffer filter = new StringBuffer(userDN.length() * 2);
        StringTokenizer tokenizer = new StringTokenizer(userDN, ",");
        int numTokens = 0;
        while (tokenizer.hasMoreTokens())
        {
            String token = tokenizer.nextToken();
            filter.append(filterTerm(token));
            numTokens++;
        }

        if (numTokens > 1)
        {
            filter.insert(0, "(&");
            filter.append(")");
        }

        return filter.toString();
    }

    /**
     * Builds an equality filter term from an attribute=value DN component,
     * escaping filter special characters as defined by RFC 4515.
     */
    private String filterTerm(String ava)
    {
        int eq = ava.indexOf('=');
        StringBuffer term = new StringBuffer(ava.length() + 8);
        term.append("(");
        if (eq >= 0)
        {
            appendFilterEscaped(term, ava.substring(0, eq));
            term.append("=");
        }
        appendFilterEscaped(term, ava.substring(eq + 1));
        term.append(")");
        return term.toString();
    }

    private void appendFilterEscaped(StringBuffer sb, String value)
    {
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '\\':
                    sb.append("\\5c");
                    break;
                case '*':
                    sb.append("\\2a");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\u0000':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
    }

    private void submitRequest(
        AuthenticationObject signedToken,
        Person requestee,
        Collection targetAccounts,
        String newPassword)
        throws SynchException
    {
        PasswordManager passwordManager = null;

        try
        {
            boolean mailSend = isMailSendOnSynch();
            //make a password change request
            //Creates a PasswordManager bean from the EJB home
            PasswordManagerHome passwordManagerHome =
                (PasswordManagerHome) EJBFactory.getHome(
                    PASSWORD_MANAGER_HOME,
                    PasswordManagerHome.class);
            passwordManager = passwordManagerHome.create();

            targetAccounts.iterator();
            passwordManager.submitPasswordChange(
                signedToken,
                targetAccounts,
                new Date(),
                newPassword,
                new Boolean(mailSend));
        } catch (NamingException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitRequest", e);
            throw new SynchException(e.getMessage());
        } catch (RemoteException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitRequest", e);
            throw new SynchException(e.getMessage());
        } catch (CreateException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitRequest", e);
            throw new SynchException(e.getMessage());
        } catch (PasswordRuleException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitRequest", e);
            throw new SynchException(e.getMessage());
        } catch (InvalidPasswordException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitRequest", e);
            throw new SynchException(e.getMessage());
        } catch (ApplicationException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "submitRequest", e);
            throw new SynchException(e.getMessage());
        } finally
        {
            if (passwordManager != null)
            {
                try
                {
                    passwordManager.remove();
                } catch (RemoteException e)
                {
                    traceLogger.exception(
                        Level.DEBUG_MIN,
                        CLASS_NAME,
                        "submitRequest",
                        e);
                } catch (RemoveException e)
                {
                    traceLogger.exception(
                        Level.DEBUG_MIN,
                        CLASS_NAME,
                        "submitRequest",
                        e);
                }
            }
        }
    }

    private boolean isMailSendOnSynch()
    {
        try
        {
            String isMailSend =
                PropertiesManager.gInstance().getProperty(ENROLE_PROPS, SEND_MAIL_MODE_KEY);
            if (isMailSend == null || isMailSend.equals(""))
            {
                return false;
            }
            else if (isMailSend.equalsIgnoreCase("true"))
            {
                return true;
            }
            else if (isMailSend.equalsIgnoreCase("false"))
            {
                return false;
            }
        }
        catch (IOException e)
        {
            return false;
        }
        return false;
    }

    private PasswordManager getPasswordMgr()
        throws NamingException, CreateException, RemoteException
    {
        PasswordManagerHome passwordManagerHome =
            (PasswordManagerHome) EJBFactory.getHome(
                PASSWORD_MANAGER_HOME,
                PasswordManagerHome.class);
        PasswordManager passwordManager = passwordManagerHome.create();
        return passwordManager;
    }

    private Home getHome() throws NamingException, CreateException, RemoteException
    {
        HomeHome homeHome =
            (HomeHome) EJBFactory.getHome(HOME_HOME, HomeHome.class);
        Home home = homeHome.create();
        return home;
    }

    private String getTenantId(DistinguishedName tenantDN)
        throws ApplicationException
    {
        try
        {
            DirectorySystemSearch directorySystemSearch =
                new DirectorySystemSearch();
            DirectorySystemEntity directorySystemEntity =
                directorySystemSearch.lookup(tenantDN);
            DirectorySystem directorySystem =
                (DirectorySystem) directorySystemEntity.getDirectoryObject();
            return directorySystem.getName();
        }
        catch (ObjectNotFoundException ex)
        {
            throw new ApplicationException(ex.getMessage());
        }
        catch (ModelCommunicationException ex)
        {
            throw new ApplicationException(ex.getMessage());
        }
    }

    private boolean bypassPasswordValidationOnOrphan() throws SynchException
    {
        final String methodName = "bypassPasswordValidationOnOrphan";

        traceText(methodName, "Entering the method......");

        //default is not to bypass validation
        boolean retVal = false;
        try
        {
            String bypassPwdValidationOnOrphan =
                PropertiesManager.gInstance().getProperty(
                    ENROLE_PROPERTIES,
                    BYPASS_PWD_VALIDATION_ON_ORPHAN);

            traceText(
                methodName,
                "property value: " + bypassPwdValidationOnOrphan);

            if (bypassPwdValidationOnOrphan == null)
            {
                retVal = false;
            }
            else
            {
                retVal = bypassPwdValidationOnOrphan.equalsIgnoreCase("true");
            }
        }
        catch (IOException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, e);
        }

        traceText(methodName, "bypass password on orphan: " + retVal);
        return retVal;
    }

    private void traceText(String methodName, String text)
    {
        if (traceLogger.isLoggable(Level.DEBUG_MAX))
        {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, methodName, text);
        }
    }
}
