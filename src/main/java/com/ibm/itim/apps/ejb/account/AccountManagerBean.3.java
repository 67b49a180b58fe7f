package com.ibm.itim.apps.ejb.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.authorization.CheckedCollection;
import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.Permission;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.AccountTable;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.policy.dynanalysis.AccountAuthority;
import com.ibm.itim.policy.dynanalysis.AccountCompliance;
import com.ibm.itim.policy.dynanalysis.AnalysisError;
import com.ibm.itim.policy.dynanalysis.NewAccountEnforcement;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisException;
import com.ibm.itim.policy.dynanalysis.ProvisionAccount;
import com.ibm.itim.util.Response;
import com.ibm.itim.util.Sorter;
import com.ibm.itim.workflowextensions.WorkflowExtensionException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class AccountManagerBean extends SessionBeanBase implements AccountManagerConstants {

    public void orphan(AuthenticationObject signedToken, DistinguishedName accountDN) throws RemoteException, AuthorizationException, ApplicationException {

        // verify signedToken
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);

        final String methodName = "orphan";

        try {
            // Section to retrieve System User Entity
            SystemUserEntity sysUser = new SystemUserSearch().lookup(userDN);

            //we need to check that the caller has access to modify the specified account before we orphan.
            AccessAuthority accessAuth = new AccessAuthority();

            // section to retrieve Account Entity
            AccountEntity accountToOrphan = searchAccount(accountDN);

            // check if the account entity is modifiable by system user entity
            if (!accessAuth.isClassOperationAllowed(sysUser, accountToOrphan, "modify")) {
                throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }

            //the system user account cannot be orphaned.
            if (accountToOrphan instanceof SystemUserEntity) {
                String[] tokens = {((SystemUser) accountToOrphan.getDirectoryObject()).getName()};
                throw new ApplicationException("com.ibm.itim.apps.account.ITIM_ACCOUNT_CANNOT_BE_ORPHANED", tokens);
            }
            //If we got this far then the caller is allowed to modify the specified account

            Account account = (Account) accountToOrphan.getDirectoryObject();
            PersonEntity accountOwner = new PersonSearch().lookup(account.getOwnerDN());

            orphanAccount(accountToOrphan, signedToken.getTenantDN());
            Vector orphanedAccounts = new Vector(1);
            orphanedAccounts.add(account);
            unsetLastPswdChangedDateOnPerson(orphanedAccounts);

            auditOrphanAccount(signedToken, account, accountOwner);
        }
        // Section exceptions
        catch (ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (ModelIntegrityException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (WorkflowExtensionException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
    }

    /**
     * Used to check the compliance of an existing account against the attribute values stored on it.
     * 
     * @param signedToken
     *            The signed token of the authenticated user.
     * @param subjectDN
     *            The Distinguished Name of the account.
     * 
     * @return Response with true/false if the operation completed successfully, A Response object with result=true if the account is compliant. It has result=false if the
     *         values do not meet the policy.
     * 
     * @throws AuthorizationException
     *             if the caller is not authorized to use the operation.
     * 
     * @throws RemoteException
     *             Generic EJB Exception
     * 
     * @throws ApplicationException
     *             Operation failed for other reasons
     * 
     */

    public Response isAccountCompliant(AuthenticationObject signedToken, DistinguishedName subjectDN) throws RemoteException, AuthorizationException, ApplicationException {

        // verify signedToken
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);

        final Response response = new Response(true);
        //assume compliant
        response.setResult(new Boolean(true));
        final String methodName = "isAccountCompliant";

        try {
            AccountEntity account = searchAccount(subjectDN);

            SystemUserEntity sysUser = new SystemUserSearch().lookup(userDN);
            AccessAuthority accessAuth = new AccessAuthority();
            if (!accessAuth.isClassOperationAllowed(sysUser, account, "search")) {
                throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }

            AttributeValues attributes = account.getDirectoryObject().getAttributes();
            PersonEntity personEntity = account.getOwner();
            if (personEntity != null) {//we only check accounts that have owners
                ServiceEntity serviceEntity = account.getService();
                AccountCompliance accountCompliance = AccountAuthority.evaluateCompliance(serviceEntity, personEntity, attributes);

                int complianceState = accountCompliance.getComplianceState();
                if ((complianceState == 1) || (complianceState == 2)) {
                    //not compliant
                    response.setStatus(false);
                    AttributeChanges attributechages = accountCompliance.getRequiredChanges();
                    Collection errors = new Vector();

                    AttributeChangeIterator i = attributechages.iterator();
                    while (i.hasNext()) {
                        AttributeChangeOperation param = i.next();
                        errors.add(attrChangeOpToString(attributes, param));
                    }

                    response.setResult(errors);
                }
                else if (complianceState == 3) {
                    AnalysisError error = accountCompliance.getAnalysisError();
                    throw createAppExceptionFromPolicyError(methodName, error);
                }
            }
        }
        catch (PolicyAnalysisException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (ModelIntegrityException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        return response;

    }

    /**
     * Used to check the compliance of an account (of the service given) against the given collection of
     * Attribute Values.
     * 
     * @param signedToken
     *            The signed token of the authenticated user.
     * @param ownerDN
     *            The Distinguished Name of the account owner.
     * @param serviceDN
     *            The Distinguished Name of the service.
     * @param params
     *            The AttributeValues object containing the account data.
     * @return Response with true/false if the operation completed successfully,A Response object with result=true if the account is compliant. It has result=false if the
     *         values do not meet the policy.
     * @throws AuthorizationException
     *             if the caller is not authorized to use the operation.
     * 
     * @throws RemoteException
     *             Generic EJB Exception
     * 
     * @throws ApplicationException
     *             Operation failed for other reasons
     * 
     */

    public Response isAccountCompliant(AuthenticationObject signedToken, DistinguishedName ownerDN, DistinguishedName serviceDN, AttributeValues params) throws RemoteException,
            AuthorizationException, ApplicationException {

        // verify signedToken
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);

        final Response response = new Response(true);
        //assume compliant
        response.setResult(new Boolean(true));
        final String methodName = "isAccountCompliant";

        try {
            // retrieve sys user to check ACI.
            SystemUserEntity sysUser = new SystemUserSearch().lookup(userDN);

            PersonEntity personEntity = new PersonSearch().lookup(ownerDN);
            ServiceEntity serviceEntity = new ServiceSearch().lookup(serviceDN);

            //search access checks
            AccessAuthority accessAuth = new AccessAuthority();
            if (!accessAuth.isClassOperationAllowed(sysUser, personEntity, "search")) {
                throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }
            if (!accessAuth.isClassOperationAllowed(sysUser, serviceEntity, "search")) {
                throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }

            AccountCompliance accountCompliance = AccountAuthority.evaluateCompliance(serviceEntity, personEntity, params);

            int complianceState = accountCompliance.getComplianceState();
            if ((complianceState == 1) || (complianceState == 2)) {
                //not compliant
                response.setStatus(false);

                AttributeChanges attributechages = accountCompliance.getRequiredChanges();
                Collection errors = new Vector();

                AttributeChangeIterator i = attributechages.iterator();
                while (i.hasNext()) {
                    AttributeChangeOperation param = i.next();
                    errors.add(attrChangeOpToString(params, param));
                }

                response.setResult(errors);
            }
            else if (complianceState == 3) {
                AnalysisError error = accountCompliance.getAnalysisError();
                throw createAppExceptionFromPolicyError(methodName, error);
            }

        }
        catch (PolicyAnalysisException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (ModelIntegrityException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        return response;
    }

    /**
     * Analyzes a person for the provisioning parameters for a new account of the given service
     * 
     * @param signedToken
     *            The signed token of the authenticated user.
     * @param ownerDN
     *            The Distinguished Name of the account owner.
     * @param serviceDN
     *            The Distinguished Name of the service.
     * 
     * @return the provisioning parameters for an account owned by the owner for the service.
     * 
     * @throws ApplicationException
     *             Operation failed for other reasons
     * 
     */
    public AttributeValues getAccountParameters(AuthenticationObject signedToken, DistinguishedName ownerDN, DistinguishedName serviceDN)
            throws RemoteException, AuthorizationException, ApplicationException {

        // verify signedToken
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);

        AttributeValues result = new AttributeValues();

        final String methodName = "getAccountParameters";

        try {
            PersonEntity personEntity = new PersonSearch().lookup(ownerDN);
            ServiceEntity serviceEntity = new ServiceSearch().lookup(serviceDN);
            SystemUserEntity systemUser = new SystemUserSearch().lookup(userDN);
            ServiceProfile serviceProfile = (ServiceProfile) serviceEntity.getProfile();
            String customClass = serviceProfile.getAccountClass();

            AccessAuthority accessAuth = new AccessAuthority();
            //check to see if we can search this owner
            if (!accessAuth.isClassOperationAllowed(systemUser, personEntity, "search")) {
                throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }

            //check to see if we have permissions to search accounts of the service's account class
            if (!accessAuth.isClassOperationAllowed(systemUser, personEntity, customClass, "search")) {
                throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }

            NewAccountEnforcement nae = AccountAuthority.analyzeEnforcementForNewAccount(serviceEntity, personEntity);

            if (nae.isError()) {
                AnalysisError error = nae.getAnalysisError();
                throw createAppExceptionFromPolicyError(methodName, error);
            }
            ProvisionAccount pa = nae.getProvisionAction();
            AttributeValues provisioningParams = pa.getAttributeValues();

            // filter the provisioning parameters according to our attribute rights
            Map attributeRights = accessAuth.getOperationsAllowedForAttributes(systemUser, personEntity, customClass);
            AttributeValueIterator it = provisioningParams.iterator();

            while (it.hasNext()) {
                AttributeValue av = (AttributeValue) it.next();
                //first check rights
                if (attributeRights.containsKey(av.getName())) {
                    String permission = (String) attributeRights.get(av.getName());
                    if (permission.equals("r") || permission.equals("rw")) {
                        //keep only attributes the caller may read
                        result.put(av);
                    }
                    else {
                        traceACIViolatedAttribute(systemUser, av, methodName);
                    }
                }
                else {
                    traceACIViolatedAttribute(systemUser, av, methodName);
                }
            }

        } catch (ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (ModelIntegrityException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (PolicyAnalysisException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        return result;
    }

    /**
     * Returns all the Accounts in the system that are not compliant.
     * 
     * @param signedToken
     *            The signed token of the authenticated user.
     * 
     * @return a collection of un-compliant <code>AccountEntity</code>;
     * 
     * @throws RemoteException
     *             Generic EJB Exception
     * 
     * @throws ApplicationException
     *             Operation failed for other reasons
     */
    public Collection getNonCompliantAccounts(AuthenticationObject signedToken) throws RemoteException, ApplicationException {

        // verify signedToken
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);

        Collection nonCompliantAccounts = new Vector(0);
        final String methodName = "getNonCompliantAccounts";

        try {
            SystemUserSearch systemUserSearch = new SystemUserSearch();
            SystemUserEntity systemUser = systemUserSearch.lookup(userDN);

            AccountSearch accountSearch = new AccountSearch();

            CompoundDN context = new CompoundDN(systemUser.getDirectoryObject().getTenantDN());
            String filter = "(&(eraccountcompliance=*)(!(eraccountcompliance=1)))";//this is the non-compliance search filter where compliance=1
            SearchResults accounts = accountSearch.searchByFilter(context, "", filter, new SearchParameters());

            //now load our collection of non-compliant accounts
            SearchResultsIterator it = null;
            try {
                it = (SearchResultsIterator) accounts.iterator();
                while (it.hasNext()) {
                    AccountEntity account = (AccountEntity) it.next();
                    nonCompliantAccounts.add(account);
                }
            }
            catch (PartialResultsException e) {
                traceException(methodName, e, null);
            }
            finally {
                if (accounts != null) {
                    accounts.close();
                }
            }

            Permission permission = new Permission();
            permission.getClassRights().add("search");
            CheckedCollection accessible = new CheckedCollection(systemUser, permission, nonCompliantAccounts);
            return accessible.subList(0, nonCompliantAccounts.size());

        } catch (ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
    }

    /**
     * Returns all the Accounts in the system for a given service that are not compliant.
     * 
     * @param signedToken
     *            The signed token of the authenticated user.
     * @param serviceDN
     *            The Distinguished Name of the service for which non-compliant accounts should be retrieved.
     * @return a collection of un-compliant <code>AccountEntity</code>;
     * 
     * @throws RemoteException
     *             Generic EJB Exception
     * 
     * @throws ApplicationException
     *             Operation failed for other reasons
     */
    public Collection getNonCompliantAccounts(AuthenticationObject signedToken, DistinguishedName serviceDN) throws RemoteException, ApplicationException {

        // verify signedToken
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);

        Collection nonCompliantAccounts = new Vector(0);
        final String methodName = "getNonCompliantAccounts";

        try {
            SystemUserEntity systemUser = new SystemUserSearch().lookup(userDN);

            AccountSearch accountSearch = new AccountSearch();
            SearchResults accounts = accountSearch.searchByService(serviceDN);

            //now load our collection of non-compliant accounts
            SearchResultsIterator it = null;
            try {
                it = (SearchResultsIterator) accounts.iterator();
                while (it.hasNext()) {
                    AccountEntity account = (AccountEntity) it.next();
                    //then filter and keep only those that are non-compliant.
                    Map attributes = account.getDirectoryObject().getAttributes().getMap();
                    AttributeValue nonCompliantFlag = (AttributeValue) attributes.get("eraccountcompliance");
                    if (nonCompliantFlag != null) {
                        int flagValue = nonCompliantFlag.getInt();
                        if (flagValue != 1) {
                            nonCompliantAccounts.add(account);
                        }
                    }
                }
            }
            catch (PartialResultsException e) {
                traceException(methodName, e, null);
            }
            finally {
                if (accounts != null) {
                    accounts.close();
                }
            }

            Permission permission = new Permission();
            permission.getClassRights().add("search");
            CheckedCollection accessible = new CheckedCollection(systemUser, permission, nonCompliantAccounts);
            return accessible.subList(0, nonCompliantAccounts.size());

        } catch (ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
    }

    /**
     * Gets the accounts owned by the given owner.
     * 
     * @param signedToken
     *            The signed token of the authenticated user.
     * @param ownerDN
     *            DN value of the owner of the account.
     * @param locale
     *            Locale used to sort the accounts
     * 
     * @return a collection of information on account retrieved
     * 
     * @throws RemoteException
     *             Generic EJB Exception
     * @throws ApplicationException
     *             Operation failed for other reasons
     */

    public Collection getAccounts(AuthenticationObject signedToken, DistinguishedName ownerDN, Locale locale) throws RemoteException, ApplicationException {
        return getAccounts(signedToken, ownerDN, locale, null);
    }

    public Collection getAccounts(AuthenticationObject signedToken, DistinguishedName ownerDN, Locale locale, SearchParameters parameters) throws RemoteException, ApplicationException {

        // verify signedToken
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);

        Collection accounts = new Vector(0);
        Collection result = new Vector(0);
        final String methodName = "getAccounts";

        try {
            SystemUserEntity sysUser = new SystemUserSearch().lookup(userDN);

            accounts = new AccountSearch().searchByOwner(ownerDN, parameters);

            Permission permission = new Permission();
            permission.getClassRights().add("search");
            //use the locale we got. If null default to the JVM's default locale
            if (locale == null) {
                locale = Locale.getDefault();
            }
            Sorter.sort(accounts, "eruid", locale);
            CheckedCollection accessible = new CheckedCollection(sysUser, permission, accounts);
            accounts = accessible.subList(0, accounts.size());

            Iterator it = accounts.iterator();
            while (it.hasNext()) {
                AccountEntity acctEntity = (AccountEntity) it.next();
                result.add(acctEntity.getDirectoryObject());
            }

            return result;

        } catch (ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
    }

    /**
     * Gets the accounts with the given user ID on the given service.
     * 
     * @param signedToken
     *            The signed token of the authenticated user.
     * @param serviceDN
     *            DN value of service
     * @param uid
     *            user ID of the account
     * 
     * @return a collection of information on account retrieved
     * 
     * @throws RemoteException
     *             Generic EJB Exception
     * @throws ApplicationException
     *             Operation failed for other reasons
     */

    public Collection getAccounts(AuthenticationObject signedToken, DistinguishedName serviceDN, String uid) throws RemoteException, ApplicationException {

        // verify signedToken
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);

        Collection accounts = new Vector(0);
        Collection result = new Vector(0);
        final String methodName = "getAccounts";

        try {
            SystemUserEntity sysUser = new SystemUserSearch().lookup(userDN);
            CompoundDN context = new CompoundDN(sysUser.getDirectoryObject().getTenantDN());

            accounts = new AccountSearch().searchByUserID(context, uid, new SearchParameters(), false);

            //we need to use an iterator to filter our results to only those for serviceDN
            Collection accountsForService = new Vector(0);
            Iterator it = accounts.iterator();
            while (it.hasNext()) {
                AccountEntity account = (AccountEntity) it.next();
                Account dirObj = (Account) account.getDirectoryObject();
                DistinguishedName accountServiceDN = dirObj.getServiceDN();
                if (accountServiceDN.equals(serviceDN)) {
                    accountsForService.add(account);
                }
            }

            Permission permission = new Permission();
            permission.getClassRights().add("search");
            CheckedCollection accessible = new CheckedCollection(sysUser, permission, accountsForService);
            accounts = accessible.subList(0, accountsForService.size());

            Iterator iter = accounts.iterator();
            while (iter.hasNext()) {
                AccountEntity acctEntity = (AccountEntity) iter.next();
                result.add(acctEntity.getDirectoryObject());
            }
            return result;
        } catch (ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
    }

    /**
     * Searches for the Accounts on a service based on an attribute value.
     * 
     * @param signedToken
     *            The signed token of the authenticated user.
     * @param serviceDN
     *            ID for the service
     * @param attributeName
     *            Name of an account attribute to be used as the search parameter
     * @param attributeValue
     *            Value of an account attribute to be used as the search parameter
     * @return Vector of Accounts.
     * @throws RemoteException
     *             Generic EJB Exception
     * @throws ApplicationException
     *             Operation failed for other reasons
     */

    public Collection getAccounts(AuthenticationObject signedToken, DistinguishedName serviceDN, String attributeName, Object attributeValue) throws RemoteException,
            ApplicationException {

        // verify signedToken
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);

        Collection accountEntities = new Vector(0);
        Collection result = new Vector(0);
        String filter = new StringBuffer().append("(&(erservice=").append(serviceDN.getAsString()).append(")").append("(").append(attributeName).append("=")
                .append(attributeValue).append("))").toString();
        final String methodName = "getAccounts";

        try {
            // section to retrieve System User Entity
            SystemUserSearch sysUserSearch = new SystemUserSearch();
            SystemUserEntity sysUser = sysUserSearch.lookup(userDN);

            ServiceSearch serviceSearch = new ServiceSearch();
            ServiceEntity serviceEntity = serviceSearch.lookup(serviceDN);

            ServiceProfile serviceProfile = (ServiceProfile) serviceEntity.getProfile();
            String accountProfile = serviceProfile.getAccountProfileName();

            //find the tenant the account belongs to:

            DistinguishedName tenant = serviceEntity.getDirectoryObject().getTenantDN();

            //construct the search base
            CompoundDN context = new CompoundDN(tenant);
            DistinguishedName orgDN = DITLayoutManager.getInstance().getLayout().getNamingAuthority().getOrganizationDN(serviceDN);
            context.append(orgDN);
            context.append(serviceDN);

            //Filter according to the system user permissions.
            Permission permission = new Permission();
            permission.getClassRights().add("search");

            SearchResults accounts = new AccountSearch().searchByFilter(context, accountProfile, filter, new SearchParameters());
            //use a try finally to close the search results.

            try {
                //a partial result is traced and logged, leaving the collection empty.
                CheckedCollection accessible = new CheckedCollection(sysUser, permission, accounts.toCollection());
                accountEntities = accessible.subList(0, accounts.size());
            }
            catch (PartialResultsException e) {
                traceException(methodName, e, null);
                logError(methodName, e);
            }
            finally {
                if (accounts != null) {
                    accounts.close();
                }
            }
            Iterator it = accountEntities.iterator();

            while (it.hasNext()) {
                AccountEntity acctEntity = (AccountEntity) it.next();
                result.add(acctEntity.getDirectoryObject());
            }

            return result;
        } catch (ModelCommunicationException mce) {
            throw traceAndCreateAppException(mce, methodName);
        } catch (ObjectNotFoundException onfe) {
            throw traceAndCreateAppException(onfe, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
    }

    /**
     * Retrieve Service's accounts.
     * 
     * @param signedToken
     *            The signed token of the authenticated user.
     * @return Vector
     * @throws ApplicationException
     *             ApplicationException
     */
    public Collection getAccounts(AuthenticationObject signedToken, DistinguishedName serviceDN) throws ApplicationException {

        String methodName = "getAccounts(serviceDN)";
        Vector accounts = new Vector();

        // verify signedToken
        DistinguishedName userDN;
        try {
            PlatformSigner signer = new PlatformSigner();
            userDN = signer.verify(signedToken);
        }
        catch (ApplicationException e) {
            throw e;
        }
        catch (Exception e) {
            throw traceAndCreateAppException(e, methodName);
        }

        try {
            ServiceEntity serviceEntity = new ServiceSearch().lookup(serviceDN);
            AccountTable acctTable = new AccountTable(serviceEntity);
            SearchResults searchResults = acctTable.getAll();

            Collection acctEntities = searchResults.toCollection();

            // section to retrieve System User Entity
            SystemUserEntity sysUserEntity = new SystemUserSearch().lookup(userDN);

            Permission permission = new Permission();
            permission.getClassRights().add("search");
            CheckedCollection accessible = new CheckedCollection(sysUserEntity, permission, acctEntities);
            acctEntities = accessible.subList(0, acctEntities.size());
            // if caller does not have search privilege, this method will return
            // an empty collection.

            // convert Account Entity to Account
            Iterator i = acctEntities.iterator();
            while (i.hasNext()) {
                AccountEntity acctEntity = (AccountEntity) i.next();
                Account acct = (Account) acctEntity.getDirectoryObject();
                accounts.add(acct);
            }
        }

        // exceptions
        catch (ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        catch (PartialResultsException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        return accounts;
    }

}
