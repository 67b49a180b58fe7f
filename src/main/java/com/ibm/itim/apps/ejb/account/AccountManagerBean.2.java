package com.ibm.itim.apps.ejb.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManager;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.identity.InvalidPasswordException;
import com.ibm.itim.apps.provisioning.Compliance;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.ProvisioningEventInfo;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.dataservices.ldap.filter.compare.AttributeValueComparator;
import com.ibm.itim.dataservices.ldap.filter.compare.ComparableFactory;
import com.ibm.itim.dataservices.ldap.filter.compare.TIMComparableFactory;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.HostedService;
import com.ibm.itim.dataservices.model.domain.HostedServiceEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.orchestration.OrchestrationException;
import com.ibm.itim.policy.EntitlementNotFoundException;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.policy.ProvisioningPolicyAuthority;
import com.ibm.itim.policy.dynanalysis.AccountAuthority;
import com.ibm.itim.policy.dynanalysis.AnalysisError;
import com.ibm.itim.policy.dynanalysis.NewAccountEnforcement;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisException;
import com.ibm.itim.policy.dynanalysis.ProvisionAccount;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.Response;
import com.ibm.itim.util.Sorter;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * AccountManagerBean.java -- the session bean which manages
 * {@link com.ibm.itim.dataservices.model.domain.Account Accounts}.
 */
public class AccountManagerBean extends SessionBeanBase implements
        AccountManagerConstants
{
    private static final SystemLog messageLogger = SystemLog.getInstance();

    public long createAccount(AuthenticationObject signedToken,
            DistinguishedName ownerDN, DistinguishedName serviceDN,
            Account subject, Date scheduledTime) throws RemoteException,
            AuthorizationException, SchemaViolationException,
            ApplicationException, InvalidPasswordException {
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        long processID = Long.MIN_VALUE;
        String methodName = "createAccount";
        try {
            // Get SystemUser from userDN
            SystemUserSearch sus = new SystemUserSearch();
            SystemUserEntity systemUser = (SystemUserEntity) sus
                    .lookup(userDN);
            ServiceEntity serviceEntity = (ServiceEntity) new ServiceSearch()
                    .lookup(serviceDN);
            // Get the service profile (of the concrete service for a hosted service)
            ServiceProfile serviceProfile = null;
            // A hosted service has no profile of its own for accounts; the concrete service's
            // profile supplies the account profile name.
            if (serviceEntity instanceof HostedServiceEntity) {
                traceText(methodName, "provisioning on Hosted Service");
                HostedServiceEntity hosted = new HostedServiceEntity(
                        (HostedService) serviceEntity.getDirectoryObject());
                ServiceEntity concreteService = hosted.getConcreteService();
                serviceProfile = (ServiceProfile) concreteService.getProfile();
            } else {
                serviceProfile = (ServiceProfile) serviceEntity.getProfile();
            }
            serviceProfile.getAccountClass();
            DistinguishedName tenantDN = signedToken.getTenantDN();

            // Get the account profile by name and create new account entity
            ObjectProfile profile = ProfileLocator.getProfileByName(tenantDN,
                    serviceProfile.getAccountProfileName());
            // Get person by ownerDN
            PersonSearch ps = new PersonSearch();
            PersonEntity accountOwner = (PersonEntity) ps.lookup(ownerDN);
            boolean bAddOwner = false;
            boolean bAddService = false;
            // Owner and service are added only so the access check below sees the account as it
            // will exist; the flags record which ones were added so they can be taken out again.
            if (subject.getAttribute("owner") == null) {
                subject.setAttribute(new AttributeValue("owner", ownerDN));
                bAddOwner = true;
            }
            if (subject.getAttribute("erservice") == null) {
                subject.setAttribute(new AttributeValue("erservice",
                        serviceDN));
                bAddService = true;
            }
            subject.setTenantDN(tenantDN);
            // This entity exists only for the access checks; the subject itself is what gets
            // submitted to workflow.
            AccountEntity tmpAccountEntity = new AccountEntity(profile, subject);
            AccessAuthority accessAuth = new AccessAuthority();
            // Make sure we have the right to carry out this operation
            if (!accessAuth.isClassOperationAllowed(systemUser, tmpAccountEntity,
                    "add")) {
                throw new AuthorizationException(
                        "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }
            traceText(methodName, "checking attribute rights");
            Map attributeRights = accessAuth
                    .getOperationsAllowedForAttributes(systemUser, tmpAccountEntity);
            // The temporary owner and service values are removed before the attribute loop, so the
            // caller is not asked for write rights on values it never supplied.
            if (bAddOwner)
                subject.removeAttribute("owner");
            if (bAddService)
                subject.removeAttribute("erservice");
            // Get the enforcement for this service/person pair
            Entitlement entitlement = ProvisioningPolicyAuthority.getEntitlement(serviceEntity, accountOwner);
            NewAccountEnforcement nae = AccountAuthority
                    .analyzeEnforcementForNewAccount(entitlement);
            // A policy analysis error for this owner and service ends the request before any
            // attribute or password check runs.
            if (nae.isError()) {
                AnalysisError error = nae.getAnalysisError();
                throw createAppExceptionFromPolicyError(methodName, error);
            }
            ProvisionAccount pa = nae.getProvisionAction();
            // Get attribute value for this enforcement
            AttributeValues provisioningParams = pa.getAttributeValues();
            // Verify attributes with respect to access authority
            AttributeValueIterator it = subject.getAttributes().iterator();
            // Each input attribute must end with pass set, or the whole add is refused with
            // OPERATION_NOT_ALLOWED; the first failing attribute stops the loop.
            while (it.hasNext()) {
                boolean pass = false;
                AttributeValue av = it.next();
                // Compliance and password-history attributes skip the ACI check entirely, so a
                // caller may supply them without any attribute right.
                if (av.getName().equals("eraccountcompliance")) {
                    continue;
                } else if (av.getName().equals("erhistoricalpassword")) {
                    continue;
                }

                // An attribute whose value equals the one the provisioning policy sets passes with
                // no ACI right; only a differing value needs write access.
                if (provisioningParams.containsKey(av.getName())) {
                    AttributeValue av2 = provisioningParams.get(av.getName());
                    ComparableFactory compFactory = new TIMComparableFactory();
                    AttributeValueComparator comp = new AttributeValueComparator(
                            compFactory);
                    // A nonzero result means the caller overrode the policy value, so the
                    // attribute right decides; zero means the values match under the TIM
                    // comparison rules.
                    int compareTo = comp.compare(av, av2);
                    if (compareTo != 0) { // the attr value was specified on
                                          // input, different from programmed
                                          // value
                        if (!attributeRights.containsKey(av.getName())) {
                            AuthorizationException aex =
                                new AuthorizationException(
                                    "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
                            traceACIViolatedAttribute(systemUser, av, methodName);
                            throw aex;
                        }
                        String permission = (String) attributeRights.get(av.getName());
                        // Only "w" or "rw" allow a write; any other string, such as read-only,
                        // refuses the attribute.
                        if (permission.equals("w")
                            || permission.equals("rw")) {
                            pass = true;
                        } else {
                            AuthorizationException aex = new AuthorizationException(
                                "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
                            traceACIViolatedAttribute(systemUser, av, methodName);
                            throw aex;
                        }
                    } else {
                        pass = true;
                    }
                }

                // Reached for attributes the policy does not set: the caller's own write right is
                // the only way to supply them.
                if (!pass) {
                    if (attributeRights.containsKey(av.getName())) {
                        String permission = (String) attributeRights.get(av
                                .getName());
                        if (permission.equals("w")
                            || permission.equals("rw")) {
                            pass = true;
                        } else {
                            AuthorizationException aex = new AuthorizationException(
                                "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
                            traceACIViolatedAttribute(systemUser, av, methodName);
                            throw aex;
                        }
                    }
                }

                // An attribute with neither a policy value nor any entry in the rights map still
                // fails here.
                if (!pass) {
                    AuthorizationException aex =
                        new AuthorizationException(
                            "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
                    traceACIViolatedAttribute(systemUser, av, methodName);
                    throw aex;
                }
            }

            AttributeValue passwordAttribute = subject
                    .getAttribute("erpassword");
            boolean isSynchPasswordEnabled = isPasswordSynchEnabled(signedToken);
            // An explicit password must pass the password rules; when it does and synchronization
            // is on, the owner's synch password is set to the same value.
            if (passwordAttribute != null) {
                String plainPassword = passwordAttribute.getValueString();
                Response response = checkPassword(accountOwner, serviceEntity,
                    plainPassword, subject.getUserId());
                if (response.getStatus() == false) {
                    throw new InvalidPasswordException(response.getMessage());
                } else {
                    setPasswordToAccount(subject, plainPassword);
                    if (isSynchPasswordEnabled)
                        setSynchPasswordOnPerson(accountOwner,plainPassword);
                }
            } else if (isPasswordExistOnService(signedToken, serviceDN)
                    && isSynchPasswordEnabled) {
                Person p = (Person) accountOwner.getDirectoryObject();
                byte[] synchPasswordInBytes = p.getSynchPassword();
                // A null or empty synch password leaves the account with no password rather than
                // failing.
                if (synchPasswordInBytes != null
                    && synchPasswordInBytes.length != 0) {
                    // The synch password is stored as UTF-8 bytes; decoding with another charset
                    // would hand the account a different string.
                    String synchPasswd = new String(synchPasswordInBytes, 0,
                        synchPasswordInBytes.length, "UTF-8");
                    Response response = checkPassword(accountOwner, serviceEntity,
                        synchPasswd, subject.getUserId());
                    // An invalid synch password fails the request instead of creating an account
                    // without one.
                    if (response.getStatus()) {
                        setPasswordToAccount(subject, synchPasswd);
                        updateLastPswdChangedDate(accountOwner);
                    } else
                        // synch password was invalid.
                        throw new InvalidPasswordException(
                                response.getMessage());
                }
            }
            traceText(methodName, " - getting entitlement");
            new ProvisioningPolicyAuthority();
            // Check Account Compliance Rule
            Compliance compliance = checkAccountCompliance(signedToken, ownerDN,
                serviceDN, subject.getAttributes());

            // Noncompliant accounts may still be created when the action is mark-noncompliant;
            // suspend or correct refuse them.
            if (compliance.getCompliance() != 1) {
                Service service = (Service) serviceEntity.getDirectoryObject();
                int enforcementAction = getEnforcementAction(signedToken, service);
                // 1 = suspend noncompliant, 2 = correct noncompliant
                if (enforcementAction == 1
                    || enforcementAction == 2) {
                    throw new ApplicationException(
                            "com.ibm.itim.apps.account.CANNOT_PROVISION_NONCOMPLIANT_WHEN_ENFORCEACTION_IS_SUSPEND_OR_CORRECT");
                }
            }
            // Set service DN to the account
            subject.setAttribute(new AttributeValue(
                    "erservice", serviceDN));
            // Submit Add Account to Workflow
            traceText(methodName, " - submitting to workflow");
            // The returned process ID is what the caller gets; it stays Long.MIN_VALUE only if an
            // exception leaves this method first.
            processID = submitToWorkflow(userDN, serviceEntity, profile,
                    accountOwner, entitlement, subject, scheduledTime, "provisionService");
            // Auditing runs after submission, so the audit record always carries the real process
            // ID.
            this.auditAddAccountEvent(signedToken, subject, processID,
                    accountOwner, serviceEntity);
        }
        catch (PolicyAnalysisException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (ModelCommunicationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (ModelIntegrityException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (ObjectNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (PolicyAuthorityException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (EntitlementNotFoundException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (ScriptEvaluatorException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (OrchestrationException e) {
            throw traceAndCreateAppException(e, methodName);
        } catch (UnsupportedEncodingException e) {
            throw traceAndCreateAppException(e, methodName);
        }catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        return processID;
    }

    /**
     * Resolves the noncompliance enforcement action of a service, falling
     * back to the tenant's setting when the service uses the global one.
     *
     * @param signedToken
     * @param service
     * @return the enforcement action
     */
    private int getEnforcementAction(AuthenticationObject signedToken,
            Service service) throws ApplicationException {
        String methodName = "getEnforcementAction";
        int i_enforceAction = service.getNonComplianceAction();
        // 4 = GLOBAL
        if (i_enforceAction == 4) {
            traceText(methodName, "Service's nonCompliance action is GLOBAL");
            TenantPropertiesManager tenantPropsMgr = null;
            try {
                // The tenant properties bean is looked up by its JNDI name and created per call,
                // then removed in the finally block.
                TenantPropertiesManagerHome tenantPropsManagerHome = (TenantPropertiesManagerHome) EJBFactory
                        .getHome(
                            "enroleejb.TenantPropertiesManagerHome",
                            TenantPropertiesManagerHome.class);

                tenantPropsMgr = (TenantPropertiesManager) tenantPropsManagerHome
                        .create();
                DirectorySystem dirSystem = tenantPropsMgr
                        .getDirectorySystem(signedToken, signedToken
                                .getTenantDN().toString());
                i_enforceAction = dirSystem.getNonComplianceAction();
            } catch (RemoteException e) {
                throw traceAndCreateAppException(e, methodName);
            } catch (AppProcessingException e) {
                throw traceAndCreateAppException(e, methodName);
            } catch (NamingException e) {
                throw traceAndCreateAppException(e, methodName);
            } catch (CreateException e) {
                throw traceAndCreateAppException(e, methodName);
            } finally {
                // Failure to remove the bean is ignored so it never hides the result or the
                // original exception.
                try {
                    if (tenantPropsMgr != null)
                        tenantPropsMgr.remove();
                } catch (Throwable t) {
                }
            }

        }
        String s_enforceAction = "";
        // The string only feeds the trace; an action outside 0 to 2 still returns its number with
        // an empty label.
        switch (i_enforceAction) {
        case 0: {
            s_enforceAction = "MARK NONCOMPLIANT";
            break;
        }
        case 1: {
            s_enforceAction = "SUSPEND NONCOMPLIANT";
            break;
        }
        case 2: {
            s_enforceAction = "CORRECT NONCOMPLIANT";
            break;
        }
        }
        traceText(methodName, "===> Final enforce action: " + s_enforceAction);
        return i_enforceAction;
    }

    /**
     * Audit failures are logged and swallowed so a failed audit never undoes or fails an account
     * add that was already submitted.
     */
    private void auditAddAccountEvent(AuthenticationObject signedToken,
            Account subject, long pid, PersonEntity accountOwner,
            ServiceEntity serviceEntity) {
        // Kept outside the try so the error log can name the account even when a later step
        // throws.
        String acctName = null;
        try {
            acctName = subject.getName();
            AuditLog auditLog;
            // The event details, including the owner's container, are gathered only when Add
            // events of AccountManagement are audited.
            if (AuditLog.isEventAuditable("AccountManagement",
                "Add")) {
                String containerName = accountOwner.getParent()
                        .getDirectoryObject().getName();
                String containerDN = accountOwner.getParent()
                        .getDistinguishedName().toString();
                ProvisioningEventInfo provisioningEventInfo = new ProvisioningEventInfo();
                provisioningEventInfo.addAccountEventInfo(subject.getName(),
                        new Long(pid), subject.getProfileName(),
                        signedToken.getUserId(), signedToken.getUserDN()
                                .toString(), containerName, containerDN,
                        accountOwner.getDirectoryObject().getName(),
                        accountOwner.getDistinguishedName().toString(),
                        serviceEntity.getDirectoryObject().getName(),
                        serviceEntity.getDistinguishedName().toString());
                auditLog = AuditLog.getInstance();
                auditLog.auditEvent(provisioningEventInfo);
            }
        } catch (Exception e) {
            traceException("auditAddAccountEvent", e, null);
            String param[] = {
                "Add", "AccountManagement",
                acctName };
            messageLogger.logError(this,
                "auditAddAccountEvent",
                "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
                param);
        }
    }

    /**
     * Returns the raw service objects the person may get accounts on, sorted by service name; the
     * caller must have search rights on the person.
     */
    public Collection getAuthorizedServices(AuthenticationObject signedToken,
            DistinguishedName subjectDN, Locale locale) throws RemoteException,
            AuthorizationException, ApplicationException {
        // Resolve the DN embedded in signedToken
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        long start = System.currentTimeMillis();

        Collection sortedResult = new Vector(0);
        String methodName = "getAuthorizedServices";
        Collection serviceEntities;
        try {
            // Get Person from person/owner
            PersonSearch ps = new PersonSearch();
            PersonEntity personEntity = (PersonEntity) ps.lookup(subjectDN);
            // Get SystemUser from userDN
            SystemUserSearch sus = new SystemUserSearch();
            SystemUserEntity systemUser = (SystemUserEntity) sus
                    .lookup(userDN);
            AccessAuthority accessAuth = new AccessAuthority();
            // Make sure we have the right to carry out this operation
            if (!accessAuth.isClassOperationAllowed(systemUser, personEntity,
                    "search")) {
                throw new AuthorizationException(
                        "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }
            new ProvisioningPolicyAuthority();
            traceText(methodName,
                    "Calling ProvisioningPolicyAuthority.getServicesForPerson() ... ");
            long startTime = System.currentTimeMillis();
            serviceEntities = ProvisioningPolicyAuthority
                    .getServicesForPerson(personEntity, 0);
            long stopTime = System.currentTimeMillis();
            long elapsedTime = stopTime - startTime;
            traceText(methodName,
                    "\nTime spent in ProvisioningPolicyAuthority.getServicesForPerson(): ["
                            + elapsedTime + "]");
            traceText(methodName, "\nServices returned by policy engine: ["
                    + serviceEntities.size() + "]");
            new Vector(0);
            traceText(methodName, "\nBegin access checking ...");
            startTime = System.currentTimeMillis();

            Collection services = new Vector(serviceEntities.size());
            // System administrators get every service the policy allows with no per-class ACI
            // check.
            if (systemUser.isSystemAdmin()) {
                Iterator iter = serviceEntities.iterator();
                while (iter.hasNext()) {
                    ServiceEntity serviceEntity = (ServiceEntity) iter.next();
                    services.add(serviceEntity);
                }
            } else {
                // Account classes are collected into a set so the add right is checked once per
                // class, not once per service; two services with one class share one answer.
                Set customClasses = new HashSet(0);
                Iterator it = serviceEntities.iterator();
                while (it.hasNext()) {
                    ServiceEntity serviceEntity = (ServiceEntity) it.next();
                    ServiceProfile serviceProfile = null;
                    // Hosted services are checked against the hosted service profile's account
                    // class, unlike account creation, which reads the concrete service profile.
                    if (serviceEntity instanceof HostedServiceEntity) {
                        serviceProfile = ((HostedServiceEntity) serviceEntity)
                                .getHostedServiceProfile();
                    } else {
                        serviceProfile = (ServiceProfile) serviceEntity
                                .getProfile();
                    }
                    String accountClass = serviceProfile.getAccountClass();
                    customClasses.add(accountClass);
                }

                AccessAuthority accessAuthority = new AccessAuthority();
                Map results = accessAuthority.isClassOperationAllowed(systemUser,
                    personEntity, customClasses, "add");

                Iterator iter = serviceEntities.iterator();
                while (iter.hasNext()) {
                    ServiceEntity serviceEntity = (ServiceEntity) iter.next();
                    ServiceProfile serviceProfile = null;
                    if (serviceEntity instanceof HostedServiceEntity) {
                        serviceProfile = ((HostedServiceEntity) serviceEntity)
                                .getHostedServiceProfile();
                    } else {
                        serviceProfile = (ServiceProfile) serviceEntity
                                .getProfile();
                    }
                    String accountClass = serviceProfile.getAccountClass();
                    Boolean granted = (Boolean) results.get(accountClass);
                    // A class missing from the result map counts as not granted.
                    if (granted != null && granted.booleanValue()) {
                        services.add(serviceEntity);
                    }
                }
            }
            long endTime = System.currentTimeMillis();
            long totalTime = endTime - startTime;
            traceText(methodName, "\nTime spent access checking: [" + totalTime
                    + "]");
            traceText(methodName, "\nServices allowed by ACI's: ["
                    + services.size() + "]");

            // Sort the services by their service name
            if (locale == null) {
                locale = Locale.getDefault();
            }
            Sorter.sort(services, "erservicename", locale);

            // Remove entity wrapper from service objects
            Iterator iter = services.iterator();
            while (iter.hasNext()) {
                ServiceEntity serviceEnt = (ServiceEntity) iter.next();
                sortedResult.add(serviceEnt.getDirectoryObject());
            }
        } catch (ModelCommunicationException mce) {
            throw traceAndCreateAppException(mce, methodName);
        } catch (ObjectNotFoundException onfe) {
            // This error is not reflected in the method signature. Pass
            // as a generic ApplicationException.
            throw traceAndCreateAppException(onfe, methodName);
        } catch (ModelIntegrityException mie) {
            throw traceAndCreateAppException(mie, methodName);
        } catch (PolicyAuthorityException pea) {
            throw traceAndCreateAppException(pea, methodName);
        } catch (RuntimeException npe) {
            throw traceAndCreateAppException(npe, methodName);
        }
        long stop = System.currentTimeMillis();
        long elapsed = stop - start;
        traceText(methodName,
                "\nReturn AccountManagerBean.getAvailableServices() in: ["
                        + elapsed + "] millis.");
        return sortedResult;
    }

}
