package com.ibm.itim.workflow.engine;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.mail.workflow.TemplateWorkflowNewAccountContext;
import com.ibm.itim.passworddelivery.PasswordTransactionManager;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.workflow.util.ModelObjectHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

import javax.naming.NamingException;

/**
 * The TemplateWorkflowNewAccountRuntimeContext object is used to provide
 * workflow and attribute information to mail templates.
 * 
 * @see com.ibm.itim.mail.workflow.TemplateWorkflowNewAccountContext
 */
public class TemplateWorkflowNewAccountRuntimeContext extends
    WorkflowNewAccountRuntimeContext implements
    TemplateWorkflowNewAccountContext {

  /** The class name */
  private final static String CLASS_NAME = TemplateWorkflowNewAccountRuntimeContext.class.getName();

  /** The diagnostic trace logger. */
  private final static PDLogger TRC = JLogUtil.getTraceLogger(TemplateWorkflowNewAccountRuntimeContext.class);

  /** The name of the owner of the login */
  private String accountOwnerName = "[undefined]";

  /** The accound user id */
  private String accountUserId = "[undefined]";

  /** The service's name for the account being created. */
  private String accountServiceName = "[undefined]";

  /** The service profile's name for the account being created. */
  private String accountServiceProfileName = "[undefined]";

  /** The account password for an account. */
  private String accountPassword = "[undefined]";

  /**
   * The transaction id for retrieving a password. The default value is set to 0.
   */
  private String transactionId = "0";
  
  /**
   * The expiration period.
   */
  private int passwordExpirePeriod = 0;

  /**
   * The base url for password retrieval. 
   */
  private String baseUrl = "[undefined]";

  /**
   * The used for masking the password in the context of the templates.
   */
  static final String EMPTY_PASSWORD = "********";

  /**
   * Constructor.
   * 
   * @param activityContext
   *          the activity execution context.
   * @param requesterDn
   *          the Distinguished Name of the requester.
   * @param accountDn
   *          the Distinguished Name of the account that is to be created.
   * @param serviceDn
   *          the Distinguished Name of the service of account that is to be created.
   * @param accountData
   *          a collection of attributes to be used in creating the account.
   * @param showPassword
   *          the boolean flag to indicate if password should be shown in the notification.
   * @param isNewAccountNotification
   *          whether the password in the account data is encrypted and has to be
   *          decrypted first.
   */
  public TemplateWorkflowNewAccountRuntimeContext(
      ExecutionContext activityContext, DistinguishedName requesterDn,
      DistinguishedName accountDn, DistinguishedName serviceDn,
      Collection accountData, boolean showPassword, boolean isNewAccountNotification) {

    // Invoke super constructor
    super(activityContext, requesterDn, accountDn, serviceDn, accountData, showPassword);

    // Determine whether or not to include the password in the notification.
    final boolean isSendPwd = getNotifyPasswordFlag();

    // The base URL is read before any password handling, so getPasswordRetrievalUrl can always be
    // built. It is "[undefined]" when the mail properties cannot be read.
    baseUrl = getBaseUrl();
    accountUserId = initAccountUserId(accountData);
    accountOwnerName = initAccountOwner(requesterDn);
    initAccountServiceNameAndProfileName(serviceDn);
    // The result is never null from this method, since an account with no password attribute
    // yields an empty array. After decryption it may be null, which the next step maps to the
    // mask.
    byte[] passwordBytes = initPasswordBytes(accountData);

    // When the global notify flag is on, the plain password goes into the template and no
    // retrieval transaction is created, so transactionId stays "0".
    if (isSendPwd) {
      try {
        // Only new-account notifications carry an encrypted password. Decrypting data that was
        // never encrypted would corrupt or reject it.
        if (isNewAccountNotification) // for new account notification, decrypt it first
          passwordBytes = EncryptionManager.getInstance().decrypt(passwordBytes);

        // If decoding fails, accountPassword keeps "[undefined]" rather than the mask.
        accountPassword = passwordBytes == null ? EMPTY_PASSWORD : new String(passwordBytes, "UTF-8");

      } catch (UnsupportedEncodingException uee) {
        // UNEXPECTED - no recovery
        TRC.exception(Level.DEBUG_MIN, this,
            "TemplateWorkflowNewAccountRuntimeContext", uee); //$NON-NLS-1$
      }
    } else {
      try {
        long transId = 0L;

        // store the password for retrieval through the password transaction
        if (showPassword && passwordBytes != null && passwordBytes.length > 0) {
          transId = PasswordTransactionManager.getInstance().createTransaction(
              accountDn, new String(passwordBytes, "UTF-8"),
              activityContext.getProcessId(), activityContext.getActivityId());
        }

        // transactionId = 0 if password not generated
        this.transactionId = Long.toString(transId);
        // The expiry is looked up only when transaction creation did not throw. After an SQL or
        // naming failure it stays 0 hours.
        passwordExpirePeriod = getPasswordRetrievalExpirationPeriod(accountDn);

      } catch (UnsupportedEncodingException uee) {
        // UNEXPECTED - no recovery
        TRC.exception(Level.DEBUG_MIN, this,
            "TemplateWorkflowNewAccountRuntimeContext", uee); //$NON-NLS-1$
      } catch (SQLException e) {
        // Unable to persist password in password transaction manager
        TRC.exception(Level.DEBUG_MIN, this,
            "TemplateWorkflowNewAccountRuntimeContext", e); //$NON-NLS-1$
      } catch (NamingException e) {
        // Unable to persist password in password transaction manager
        TRC.exception(Level.DEBUG_MIN, this,
            "TemplateWorkflowNewAccountRuntimeContext", e); //$NON-NLS-1$
      }

      // The mask is applied on every path through this branch, including failures, so the plain
      // password never reaches the template when the notify flag is off.
      accountPassword = EMPTY_PASSWORD;
    }
  }

  /**
   * The first attribute named "erpassword", ignoring case, wins. A null accountData throws
   * NullPointerException.
   */
  private byte[] initPasswordBytes(Collection accountData) {

    for (Iterator i = accountData.iterator(); i.hasNext();) {
      AttributeValue attValue = (AttributeValue) i.next();

      // determine if the account has password
      if ("erpassword".equalsIgnoreCase(attValue.getName())) {
        return attValue.getBytes();
      }
    }

    // return empty byte array if there is no password attribute
    return new byte[0];

  }

  /**
   * The first attribute named "eruid", ignoring case, supplies the user id. If there is none, the
   * same default as the field is returned.
   */
  private String initAccountUserId(Collection accountData) {

	  for (final Iterator i = accountData.iterator(); i.hasNext();) {
		  final AttributeValue attValue = (AttributeValue) i.next();

		  // determine the account's userId
		  if ("eruid".equalsIgnoreCase(attValue.getName())) {
			  return attValue.getValueString();
		  }
	  }
	  return "[undefined]";
  }

  private void initAccountServiceNameAndProfileName(DistinguishedName serviceDN) {

	  if (serviceDN !=null) {
		  final String METHODNAME="initAccountServiceName";
		  try {
			  DirectoryObject serviceForAccountToCreate = ModelObjectHelper.getService(serviceDN).getDirectoryObject(); 
			  accountServiceName = serviceForAccountToCreate.getName();
			  accountServiceProfileName = serviceForAccountToCreate.getProfileName();
		  } catch (ModelCommunicationException e) {
			  TRC.exception(Level.DEBUG_MIN, this, METHODNAME, e);
		  } catch (ObjectNotFoundException e) {
			  TRC.exception(Level.DEBUG_MIN, this, METHODNAME, e);
		  }
	  }
  }

  /**
   * The owner name is looked up from the requester DN, not from the account's owner. So for a
   * request made by someone else it is the requester's name.
   */
  private String initAccountOwner(DistinguishedName personDN){

    if(personDN != null){
      final String METHODNAME = "initAccountOwner";

      try {
        // get the name of the owner of the login - Ex: The Admin or the the actual person account owner.
        return ModelObjectHelper.getPerson(personDN).getDirectoryObject().getName();

      } catch (ModelCommunicationException e) {
        TRC.exception(Level.DEBUG_MIN, this, METHODNAME, e);
      } catch (ObjectNotFoundException e) {
        TRC.exception(Level.DEBUG_MIN, this, METHODNAME, e);
      }
    }

    // default name of the owner
    return "[undefined]";
  }


  /**
   * Gets the name of the owner of the login.
   * 
   * @return the name of the owner of the login.
   */
  public String getAccountOwnerName() {
    return (accountOwnerName);
  }

  /**
   * Gets the user Id of the account being created.
   * 
   * @return the user Id of the account being created.
   */
  public String getAccountUserId() {
    return (accountUserId);
  }

  /**
   * Gets the service's name of the account being created.
   * 
   * @return the service's name of the account being created.
   */
  public String getAccountServiceName() {
    return (accountServiceName);
  }

  /**
   * Gets the service profile's name of the account being created.
   * 
   * @return the service profile's name of the account being created.
   */
  public String getAccountServiceProfileName() {
    return (accountServiceProfileName);
  }

  /**
   * Gets the password of the account being created.
   * 
   * @return the password of the account being created. If the notification
   *         was configured to send the password then an actual password is
   *         returned; otherwise the password is masked.
   */
  public String getAccountPassword() {
    return accountPassword;
  }

  /**
   * Gets the password transaction Id.
   * 
   * @return the transaction Id.
   */
  public String getTransactionId() {
    return transactionId;
  }

  /**
   * Returns the password expire period.
   * @return
   * 		password expire period in hours.
   */
  public int getPasswordExpirePeriod() {
    return passwordExpirePeriod;
  }

  /**
   * Returns the URL for password retrieval
   * @return the password retrieval URL.
   */
  public String getPasswordRetrievalUrl(){

    return new StringBuffer()
    .append(baseUrl)
    .append(transactionId)
    .toString();
  }

  
  /**
   * Returns the password retrieval base url
   */
  static final String getBaseUrl() {
    try {
      // The configured base URL is trimmed before the fixed retrieval path is appended. A missing
      // property would make trim throw NullPointerException, which is not caught here.
      return new StringBuffer().append(
          PropertiesManager.gInstance().getProperty(
              "enrole.mail", 
              "mail.baseurl").trim())
              .append("/enrole/getpassword?transactionid=").toString(); //$NON-NLS-1$

    } catch (FileNotFoundException e) {
      TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getBaseUrl", e); //$NON-NLS-1$

    } catch (IOException e) {
      TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getBaseUrl", e); //$NON-NLS-1$
    }

    return  "[undefined]";
  }

  /**
   * Returns the value of the notifypassword property.
   */
  static final boolean getNotifyPasswordFlag() {

    try {
      // The Boolean(String) constructor yields true only for "true" in any case. A missing or
      // other value means false, the same as a read failure.
      Boolean notifypassword = new Boolean(
          PropertiesManager.gInstance().getProperty(
              "enrole",
              "enrole.workflow.notifypassword"));

      return notifypassword.booleanValue();

    } catch (FileNotFoundException e) {
      TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getNotifyPasswordFlag", e); //$NON-NLS-1$

    } catch (IOException e) {
      TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getNotifyPasswordFlag", e); //$NON-NLS-1$
    }

    return false;
  }

  /**
   * The function returns the password expiration period.
   * @return
   * 		Returns the password expiration period in number of hours.
   */
  static final int getPasswordRetrievalExpirationPeriod(DistinguishedName accountDn){

    try {
      // the period is configured on the tenant of the account
      AccountEntity userAccount = ModelObjectHelper.getAccount(accountDn);

      // The expiry period comes from the tenant that holds the account. Any lookup failure along
      // the way returns 0.
      DistinguishedName tenantDN = userAccount.getDirectoryObject().getTenantDN();
      DirectorySystem tenantInfo =(DirectorySystem) ModelObjectHelper.getTenant(tenantDN).getDirectoryObject() ;
      return tenantInfo.getPasswordRetrievalExpirationPeriod();

    } catch (ModelCommunicationException e) {
      TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getPasswordRetrievalExpirationPeriod", e); //$NON-NLS-1$

    } catch (ObjectNotFoundException e) {
      TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getPasswordRetrievalExpirationPeriod", e); //$NON-NLS-1$
    }

    return 0;
  }
}
