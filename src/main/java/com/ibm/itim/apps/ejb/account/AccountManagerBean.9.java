package com.ibm.itim.apps.ejb.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.account.PasswordManager;
import com.ibm.itim.apps.ejb.organization.account.PasswordManagerHome;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManager;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManagerHome;
import com.ibm.itim.apps.ejb.service.ServiceManager;
import com.ibm.itim.apps.ejb.service.ServiceManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.authorization.CheckedCollection;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.model.CategoryTable;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.Permission;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.orchestration.OperationHandle;
import com.ibm.itim.orchestration.OrchestrationException;
import com.ibm.itim.orchestration.Orchestrator;
import com.ibm.itim.orchestration.UserOrchestrationContext;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.workflow.model.type.ChangeMultiAccountStateData;
import com.ibm.log.Level;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

public class AccountManagerBean extends SessionBeanBase implements
    AccountManagerConstants {
  /**
   * True as soon as any account's service demands a password on restore; an empty collection gives
   * false. An account that cannot be found makes the whole check fail.
   */
  private boolean isPwdRequiredOnRestore(Collection accountDNs)
      throws ApplicationException {
    String methodName = "isPwdRequiredOnRestore";

    try {
      for (Iterator i = accountDNs.iterator(); i.hasNext();) {
        DistinguishedName acctDN = (DistinguishedName) i.next();
        AccountEntity acctEntity = searchAccount(acctDN);
        // get the password required flag for the account restore
        ServiceProfile serviceProfile = acctEntity.getService()
            .getConcreteServiceProfile();
        // Uses the concrete service profile, unlike getPwdRequiredAccountDNsOnRestore, which casts
        // getProfile().
        if (serviceProfile.isPasswordRequiredOnRestore()) {
          return true;
        }
      }
    } catch (ModelCommunicationException e) {
      throw traceAndCreateAppException(e, methodName);
    } catch (ObjectNotFoundException e) {
      throw traceAndCreateAppException(e, methodName);
    } catch (RuntimeException e) {
      throw traceAndCreateAppException(e, methodName);
    }
    return false;
  }

  /**
   * Reads "account.restore.password.suppress" from the "enrole" properties; any value other than
   * "true" (case ignored), a missing value, or a read failure gives false.
   */
  private boolean isPwdSuppressFlagTrue() {
    boolean pwdSuppressed = false;
    try {

      String sSuppress = PropertiesManager.gInstance().getProperty("enrole",
          "account.restore.password.suppress");
      pwdSuppressed = new Boolean(sSuppress).booleanValue();
      return pwdSuppressed;
    } catch (IOException e) {
     	 return false;
    }
    
  }

  /**
   * Returns the subset of the given account DNs whose service requires a password on restore, in
   * input order; an empty input gives an empty result.
   */
  private Collection getPwdRequiredAccountDNsOnRestore(Collection accountDNs)
      throws ApplicationException {

    Collection pwdRequiredAccountDNs = new Vector();

    String methodName = "getPwdRequiredAccountDNsOnRestore";

    try {
      for (Iterator i = accountDNs.iterator(); i.hasNext();) {
        DistinguishedName acctDN = (DistinguishedName) i.next();
        AccountEntity acctEntity = searchAccount(acctDN);
        // get the password required flag for the account restore
        ServiceProfile serviceProfile = (ServiceProfile) acctEntity
            .getService().getProfile();
        if (serviceProfile.isPasswordRequiredOnRestore()) {
          pwdRequiredAccountDNs.add(acctEntity.getDistinguishedName());
        }
      }
    } catch (ModelCommunicationException e) {
      throw traceAndCreateAppException(e, methodName);
    } catch (ObjectNotFoundException e) {
      throw traceAndCreateAppException(e, methodName);
    } catch (RuntimeException e) {
      throw traceAndCreateAppException(e, methodName);
    }

    traceText(methodName,
        "Number of accounts that requires the password on restore:"
            + pwdRequiredAccountDNs.size());

    return pwdRequiredAccountDNs;

  }

  /**
   * Keeps only the selected accounts the user may see; the right checked is on the account's
   * custom class under its immediate parent. Accounts without the right are silently dropped, not
   * reported.
   */
  private Collection getAccountEntities(DistinguishedName userDN,
      Collection selectedAccountDNs) throws ApplicationException,
      ModelCommunicationException, ModelIntegrityException,
      ObjectNotFoundException, EnroleAuthorizationException {

    Collection acctEntities = new Vector(selectedAccountDNs.size());

    SystemUserEntity sysUserEntity = new SystemUserSearch().lookup(userDN);
    for (Iterator i = selectedAccountDNs.iterator(); i.hasNext();) {
      DistinguishedName accountDN = (DistinguishedName) i.next();
      AccountEntity acctEntity = searchAccount(accountDN);
      DirectoryObjectEntity parent = acctEntity.getParent();

      String customClass = acctEntity.getProfile().getCustomClass();
      //Owned accounts need the 'search' right, orphan accounts the 'reconcile' right
      AccessAuthority accessAuth = new AccessAuthority();
      // A null owner marks an orphan account.
      if (acctEntity.getOwner() != null) {
        if (accessAuth.isClassOperationAllowed(sysUserEntity, parent,
            customClass, "search")) {
          acctEntities.add(acctEntity);
        }
      } else {
        if (accessAuth.isClassOperationAllowed(sysUserEntity, parent,
            customClass, "reconcile")) {
          acctEntities.add(acctEntity);
        }
      }
    }

    return acctEntities;
  }

  /**
   * Lists the person's accounts that the user holds the "search" right on, checked against each
   * account itself rather than its parent.
   */
  private Collection getAccountEntitiesForPerson(DistinguishedName userDN,
      DistinguishedName personDN) throws ModelCommunicationException,
      ObjectNotFoundException, ObjectNotFoundException,
      ModelIntegrityException {

    Collection accountEntitiesForPerson = new Vector();
    Collection acctEntities = new AccountSearch().searchByOwner(personDN);
    SystemUserEntity sysUserEntity = new SystemUserSearch().lookup(userDN);
    AccessAuthority accessAuthority = new AccessAuthority();

    for (Iterator i = acctEntities.iterator(); i.hasNext();) {
      AccountEntity acctEntity = (AccountEntity) i.next();

      // do the authorization check.
      if (accessAuthority.isClassOperationAllowed(sysUserEntity, acctEntity,
          "search")) {
        accountEntitiesForPerson.add(acctEntity);
      }

    }
    return accountEntitiesForPerson;
  }

  /**
   * Each call creates a new session bean; the caller owns it and should remove it when done.
   */
  private PasswordManager getPasswordMgr() throws NamingException,
      CreateException, RemoteException {
    PasswordManagerHome passwordManagerHome = (PasswordManagerHome) EJBFactory.getHome(
        "enroleejb.PasswordManagerHome", PasswordManagerHome.class);

    PasswordManager passwordManager = passwordManagerHome.create();
    return passwordManager;
  }

  private ServiceManager getServiceMgr() throws NamingException,
      CreateException, RemoteException {
    ServiceManagerHome serviceMgrHome = (ServiceManagerHome) EJBFactory.getHome(
        "enroleejb.ServiceManagerHome", ServiceManagerHome.class);

    ServiceManager serviceMgr = serviceMgrHome.create();

    return serviceMgr;
  }

  /**
   * Stores the password encrypted in "erpassword"; an empty password is stored as the empty UTF-8
   * byte array, not encrypted, so an empty value clears the attribute rather than removing it.
   */
  private void setPasswordToAccount(Account account, String password) {
    byte[] encrypted = null;
    try {
      // Starts as empty bytes so that a zero-length password, or a failed encoding, still leaves a
      // non-null value to write.
      encrypted = "".getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
    }

    if (password.length() > 0) {
      try {
        encrypted = EncryptionManager.getInstance().encrypt(
            password.getBytes("UTF-8"));
      } catch (UnsupportedEncodingException e) {
      }
    }
    // Reuses the account's existing attribute object when there is one, so only its bytes change;
    // otherwise a new attribute is created.
    AttributeValue passwordAttribute = account.getAttribute("erpassword");

    if (passwordAttribute == null) {
      passwordAttribute = new AttributeValue("erpassword", encrypted);
    } else {
      passwordAttribute.setBytes(encrypted);
    }
    account.setAttribute(passwordAttribute);
  }

  /**
   * Starts a single-account workflow; the parameter order (owner, service, account, process DN) is
   * what the operation expects.
   */
  private long submitToWorkflow(DistinguishedName userDN,
      ServiceEntity serviceEntity, ObjectProfile accountProfile,
      PersonEntity owner, Entitlement entitlement, Account subject,
      Date scheduledTime, String operation) throws ModelIntegrityException,
      ObjectNotFoundException, OrchestrationException {

    String methodName = "submitToWorkflow";

    ObjectProfileCategory globalCategory = CategoryTable.getInstance(
        DITLayoutManager.getInstance().getLayout().getNamingAuthority()
            .getTenantDN(userDN)).getCategory("Global");
    // The process DN comes from the entitlement, so the entitlement must not be null.
    Object[] params = {(Person) owner.getDirectoryObject(),
        (Service) serviceEntity.getDirectoryObject(), subject,
        entitlement.getProcessDN()};

    Orchestrator orchestrator = new Orchestrator(globalCategory);
    UserOrchestrationContext orchestrationCtx = new UserOrchestrationContext(
        userDN, scheduledTime);

    // Logs every account attribute, including the encrypted password bytes, at the most detailed
    // trace level.
    traceText(methodName, "Account attributes passed to the workflow for "
        + operation + ":\n" + subject.getAttributes());

    OperationHandle handle = orchestrator.executeOperation(operation, params,
        orchestrationCtx);
    return handle.getHandle();
  }

  /**
   * Narrows the caller's collection in place to the accounts the system user holds the given class
   * right on; the same collection object is returned.
   */
  private Collection retainAccessible(SystemUserEntity sysUser,
      Collection accounts, String operation) throws AuthorizationException,
      ApplicationException {

    Collection entities = new Vector(0);
    // calling authorization code for bulk operations.
    Iterator it = accounts.iterator();
    while (it.hasNext()) {
      Account acct = (Account) it.next();
      // An account that can no longer be found fails the whole call through searchAccount, before
      // any authorization check runs.
      AccountEntity accountToRemove = searchAccount(acct.getDistinguishedName());
      entities.add(accountToRemove);
    }

    Permission permission = new Permission();
    permission.getClassRights().add(operation);
    CheckedCollection accessible = new CheckedCollection(sysUser, permission,
        entities);
    Collection authorized = accessible.subList(0, accessible.size());

    // If not one account passes the check, the call fails rather than returning an empty
    // collection.
    if (accessible.size() == 0) {
      throw new AuthorizationException(
          "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
    }
    Iterator iter = authorized.iterator();
    // Cleared only after the authorized list is built, so on any earlier failure the caller's
    // collection is left unchanged.
    accounts.clear();
    while (iter.hasNext()) {
      AccountEntity acctEntity = (AccountEntity) iter.next();
      // The refilled collection holds the directory objects read back from each entity, not the
      // instances the caller passed in.
      Account acct = (Account) acctEntity.getDirectoryObject();
      accounts.add(acct);
    }
    return accounts;
  }

  /**
   * Starts one workflow process covering every account given; returns its handle, or
   * Long.MIN_VALUE is never returned because any orchestration failure is thrown instead.
   */
  public long createSystemProcess(SystemUserEntity sysUser,
      Collection accounts, String operation, Date scheduledTime)
      throws ApplicationException {

    long processID = Long.MIN_VALUE;
    DistinguishedName userDN = sysUser.getDistinguishedName();
    traceText("createSystemProcess", "Invoking system workflow " + operation);

    try {
      // get all DN's.
      ArrayList accountDNs = new ArrayList();
      for (Iterator accountsIterator = accounts.iterator(); accountsIterator
          .hasNext();) {
        Account account = (Account) accountsIterator.next();
        accountDNs.add(account.getDistinguishedName());
      }

      Object[] params = null;
      // "Restore" passes the Account objects themselves, presumably so their attributes such as a
      // password travel with them; every other operation passes only the DNs.
      if (operation
          .equals("Restore")) {
        params = new Object[] {
          new ArrayList(accounts)};
      } else {
        params = new Object[] {
          accountDNs };
      }

      // The "Global" category is looked up under the tenant of the requesting user's DN, so
      // processes run in that user's tenant.
      ObjectProfileCategory globalCategory = CategoryTable.getInstance(
          DITLayoutManager.getInstance().getLayout().getNamingAuthority()
              .getTenantDN(userDN)).getCategory("Global");

      UserOrchestrationContext orchContext = new UserOrchestrationContext(
          userDN, scheduledTime);
      // The operation name is mapped through ChangeMultiAccountStateData, so the string given here
      // is the short state name, not the workflow operation name.
      OperationHandle handle = new Orchestrator(globalCategory)
          .executeOperation(ChangeMultiAccountStateData
              .getOperationName(operation), params, orchContext);
      processID = handle.getHandle();
    } catch (ModelIntegrityException me) {
      throw traceAndCreateAppException(me, "createSystemProcess");
    } catch (ObjectNotFoundException oe) {
      throw traceAndCreateAppException(oe, "createSystemProcess");
    } catch (OrchestrationException e) {
      throw traceAndCreateAppException(e, "createSystemProcess");
    }
    return processID;
  }

  /**
   * <p>
   * Given an account {@link AccountEntity}, get its parent {@link DirectoryObjectEntity}.
   * </P><p>
   * 
   * 
   * Often this means that it just get the immediate parent of the account. But with enrole
   * accounts EACH account will have an additional intermediate node in the DIT between the
   * account's parent and the account. So in case of enrole accounts the values of the account's
   * "reporting chain" are going to be:
   * 
   * </P><p>
   * 
   * 
   * <pre>
   * <code>
   *          Name of account's parent,
   *          Name of the intermediate node,
   *          Account Name
   * </code>
   * </pre>
   * 
   * 
   */
  private DirectoryObjectEntity getAccountParent(AccountEntity acctEntity)
      throws ModelCommunicationException, ModelIntegrityException {

    // For an account on the enrole service, skips the intermediate node so the real container is
    // returned.
    DirectoryObjectEntity parent = acctEntity.getParent();
    // If the service cannot be read, isEnroleAccount gives false and the immediate parent is
    // returned.
    if (isEnroleAccount(acctEntity)) {
      parent = parent.getParent();
    }
    return parent;
  }

  /**
   * get password synchronization enable flag in the tenant properties
   * @return boolean
   * @throws ApplicationException
   */

  private boolean isPasswordSynchEnabled(AuthenticationObject signedToken)
      throws ApplicationException {
    final String methodName = "isPasswordSynchEnabled";
    // Kept outside the try so that finally can remove the bean whenever it was created.
    TenantPropertiesManager tenantPropsManager = null;
    try {
      TenantPropertiesManagerHome tenantPropsManagerHome = (TenantPropertiesManagerHome) EJBFactory
          .getHome(
              "enroleejb.TenantPropertiesManagerHome",
              TenantPropertiesManagerHome.class);
      tenantPropsManager = tenantPropsManagerHome.create();
      boolean isEnabled = tenantPropsManager.isPasswordSynchEnabled(
          signedToken, signedToken.getTenantDN().toString());
      traceText(methodName, "\n isPasswordSynchEnabled: " + isEnabled);
      return isEnabled;
    } catch (AppProcessingException e) {
      throw traceAndCreateAppException(e, methodName);
    } catch (RemoteException e) {
      throw traceAndCreateAppException(e, methodName);
    } catch (NamingException e) {
      throw traceAndCreateAppException(e, methodName);
    } catch (CreateException e) {
      throw traceAndCreateAppException(e, methodName);
    } finally {
      if (tenantPropsManager != null) {
        try {
          // Errors on removal are ignored so they cannot hide the result or the first exception.
          tenantPropsManager.remove();
        } catch (Throwable t) {
        }
      }
    }
  }

  /**
   * determine if the account belongs to the enrole (ITIM) service
   * @param acctEntity
   * @return true if the account's service is the enrole service
   */
  private boolean isEnroleAccount(AccountEntity acctEntity) {

    boolean isEnroleAccount = false;
    final String methodName = "isEnroleAccount";
    try {
      // Lookup failures are logged and give false rather than being thrown.
      ServiceEntity serviceEntity = acctEntity.getService();
      Service service = (Service) serviceEntity.getDirectoryObject();
      isEnroleAccount = service.isEnrole();
    } catch (ModelCommunicationException e) {
      traceException(methodName, e, null);
      logError(methodName, e);
    } catch (ObjectNotFoundException e) {
      traceException(methodName, e, null);
      logError(methodName, e);
    }
    return isEnroleAccount;
  }

  /**
   * 
   * This method asks the ServiceManager whether a password is required
   * for accounts on the given service.
   *
   *
   * @param signedToken Signed token for authorization/authentication purposes
   * @param serviceDN Service DN
   * @return true if a password is required on the service, otherwise false is
   *         returned
   * @throws ApplicationException if the ServiceManager cannot be reached or
   *         fails.
   */
  private boolean isPasswordExistOnService(
      AuthenticationObject signedToken, DistinguishedName serviceDN)
      throws ApplicationException {
    final String methodName = "isPasswordExistOnService";
    ServiceManager serviceMgr = null;
    try {
      serviceMgr = getServiceMgr();
      return serviceMgr.isPasswordRequired(signedToken, serviceDN);
    } catch (RemoteException e) {
      throw traceAndCreateAppException(e, methodName);
    } catch (NamingException e) {
      throw traceAndCreateAppException(e, methodName);
    } catch (CreateException e) {
      throw traceAndCreateAppException(e, methodName);
    } finally {
      if (serviceMgr != null) {
        try {
          // Errors on removal are ignored so they cannot hide the result or the first exception.
          serviceMgr.remove();
        } catch (Throwable e) {
        }
      }
    }
  }

  private ApplicationException traceAndCreateAppException(Exception e,
      String methodName) {
    StandardExceptionParameters params = new StandardExceptionParameters(e);
    traceException(methodName, e, params.getMessage());
    // ObjectNotFoundException is wrapped without its cause; all other exceptions keep theirs.
    if (e instanceof ObjectNotFoundException) {
      // throw Application Exception without root cause
      // since we just want to log ObjectNotFound exceptions.
      return new ApplicationException(params.getMessageId(), params.getTokens());
    } else {
      return new ApplicationException(params.getMessageId(), params.getTokens(),
          e);
    }
  }

  private AccountEntity searchAccount(DistinguishedName acctDN)
      throws ApplicationException {
    String methodName = "searchAccount";
    try {
      AccountEntity acctEntity = new AccountSearch().lookup(acctDN);
      return acctEntity;
    } catch (ModelCommunicationException e) {
      throw traceAndCreateAppException(e, methodName);
    } catch (ObjectNotFoundException e) {
      // A missing account always becomes ACCOUNT_NOT_FOUND with no cause, so callers catching
      // ObjectNotFoundException around this call never see it.
      throw new ApplicationException("com.ibm.itim.apps.account.ACCOUNT_NOT_FOUND");
    }

  }

  private void traceACIViolatedAttribute(final SystemUserEntity systemUser,
      final String attributeName, final String methodName) {
    //Create and trace message
    SystemUser sysUser = (SystemUser) systemUser.getDirectoryObject();
    // Assumes the system user has an "eruid" attribute; otherwise this throws.
    String uid = sysUser.getAttribute("eruid").getValueString();
    String msg = uid + " " + "Attribute permission denied" + ": " + attributeName;
    traceText(methodName, msg);
  }

  private void traceACIViolatedAttribute(final SystemUserEntity systemUser,
      final AttributeValue av, final String methodName) {
    traceACIViolatedAttribute(systemUser, av.getName(), methodName);
  }

  private void traceException(String methodName, Exception e,
      String additionalInfo) {
    traceLogger.exception(Level.DEBUG_MIN, this, methodName, e,
        (additionalInfo == null ? "" : additionalInfo));
  }

  private void traceText(String methodName, String debugText) {
    // Checked first so the message string, which may hold a whole attribute list, is built only
    // when it will be written.
    if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
      traceLogger.text(Level.DEBUG_MAX, this, methodName, debugText);
    }
  }

  private void logError(String methodName, Exception e) {
    // Only ITIM exceptions reach the system log, because only they carry a message id and tokens;
    // others are traced by the caller only.
    if (e instanceof ITIMException) {
      ITIMException ie = (ITIMException) e;
      SystemLog.getInstance().logError(this, methodName, ie.getMessageId(),
          ie.getTokens());
    }
  }

  /**
   * Single-account form of the collection overload above; it fails the same way when the account
   * is not found.
   */
  private boolean isPwdRequiredOnRestore(DistinguishedName accountDN)
      throws ApplicationException {
    String methodName = "isPwdRequiredOnRestore";
    try {
      AccountEntity acctEntity = searchAccount(accountDN);
      ServiceProfile serviceProfile = acctEntity.getService()
          .getConcreteServiceProfile();
      if (serviceProfile.isPasswordRequiredOnRestore()) {
        return true;
      }
    } catch (ModelCommunicationException e) {
      throw traceAndCreateAppException(e, methodName);
    } catch (ObjectNotFoundException e) {
      throw traceAndCreateAppException(e, methodName);
    } catch (RuntimeException e) {
      throw traceAndCreateAppException(e, methodName);
    }
    return false;
  }
}
