package com.ibm.itim.workflow.engine;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.mail.workflow.TemplateWorkflowNewPasswordContext;
import com.ibm.itim.passworddelivery.PasswordTransactionManager;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.workflow.util.ModelObjectHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import javax.naming.NamingException;

/**
 * The TemplateWorkflowNewPasswordRuntimeContext object is used to provide
 * workflow and attribute information to mail templates.
 * 
 * @see com.ibm.itim.mail.workflow.TemplateWorkflowNewPasswordContext
 */
public class TemplateWorkflowNewPasswordRuntimeContext extends
    WorkflowNewPasswordRuntimeContext implements
    TemplateWorkflowNewPasswordContext {

  /** The diagnostic trace logger. */
  private final static PDLogger TRC = JLogUtil.getTraceLogger(TemplateWorkflowNewPasswordRuntimeContext.class);

  /**
   * The user Id of the account whose password is changed.
   */
  private String accountUserId = "[undefined]";

  /**
   * The new password for an account.
   */
  private String accountPassword = "[undefined]";

  /** The name of the owner of the login */
  private String accountOwnerName = "[undefined]";

  /** The service's name for the account. */
  private String accountServiceName = "[undefined]";

  /** The service profile's name for the account. */
  private String accountServiceProfileName = "[undefined]";

  /**
   * The transaction id for retrieving a password. The default value is
   * initialized to 0.
   */
  private String transactionId = "0";

  /**
   * The password delivery expiration period.
   */
  private int passwordExpirePeriod = 0;

  /**
   * The base url for password retrieval.
   */
  private String baseUrl = "[undefined]";

  /**
   * Constructor.
   * 
   * @param activityContext
   *          the activity execution context.
   * @param accountDn
   *          the Distinguished Name of the account whose password is changed.
   * @param passwordString
   *          the new password for the account.
   */
  public TemplateWorkflowNewPasswordRuntimeContext(
      ExecutionContext activityContext, DistinguishedName accountDn,
      byte[] passwordString) {
    // The notify flag, base URL and expiry logic are shared with the new-account context, so both
    // notifications follow the same configuration.
    super(activityContext, accountDn, passwordString);

    // Determine whether or not to include the password in the notification.
    final boolean isSendPwd = TemplateWorkflowNewAccountRuntimeContext
    .getNotifyPasswordFlag();

    baseUrl = TemplateWorkflowNewAccountRuntimeContext.getBaseUrl();
    // Account data is read before the password handling, and a failed lookup leaves all four names
    // at "[undefined]" without stopping construction.
    initializeAccountData(accountDn); // to initialize userId, owner and service names

    // The password supplied here is always treated as encrypted. It is decrypted only when it will
    // be sent in plain text.
    if (isSendPwd) {
      // send data in plain text
      passwordString = EncryptionManager.getInstance().decrypt(passwordString);

      try {
        accountPassword = new String(passwordString,
            "UTF-8");

      } catch(UnsupportedEncodingException uee) {
        // UNEXPECTED - no recovery
        TRC.exception(Level.DEBUG_MIN, this,
            "TemplateWorkflowNewPasswordRuntimeContext", uee); //$NON-NLS-1$
      }
    } else {
      try {
        // Unlike the new-account case, a transaction is always attempted here, even for an empty
        // password. The still-encrypted bytes are what gets stored.
        long transId = PasswordTransactionManager.getInstance()
        .createTransaction(accountDn,
            new String(passwordString, "UTF-8"),
            activityContext.getProcessId(), activityContext.getActivityId());

        this.transactionId = Long.toString(transId);
        // If createTransaction throws, the expiry lookup is skipped, leaving transactionId at "0"
        // and the period at 0.
        passwordExpirePeriod = TemplateWorkflowNewAccountRuntimeContext
        .getPasswordRetrievalExpirationPeriod(accountDn);

      } catch (UnsupportedEncodingException uee) {
        // UNEXPECTED - no recovery
        TRC.exception(Level.DEBUG_MIN, this,
            "TemplateWorkflowNewPasswordRuntimeContext", uee); //$NON-NLS-1$

      } catch (SQLException e) {
        // Unable to persist password in password transaction manager
        TRC.exception(Level.DEBUG_MIN, this,
            "TemplateWorkflowNewPasswordRuntimeContext", e); //$NON-NLS-1$

      } catch (NamingException e) {
        // Unable to persist password in password transaction manager
        TRC.exception(Level.DEBUG_MIN, this,
            "TemplateWorkflowNewPasswordRuntimeContext", e); //$NON-NLS-1$
      }

      // The masked value replaces the password on every path, including failures, so templates
      // never see the stored bytes in this branch.
      accountPassword = TemplateWorkflowNewAccountRuntimeContext.EMPTY_PASSWORD;
      // This reassigns only the local parameter. The superclass already received the original
      // array.
      passwordString = TemplateWorkflowNewAccountRuntimeContext.EMPTY_PASSWORD.getBytes();
    }
  }

  private void initializeAccountData(DistinguishedName accountDn) {

    try {
      AccountEntity account = ModelObjectHelper.getAccount(accountDn);
      // The account's directory name is used as the user id here, not an eruid attribute.
      accountUserId = account.getDirectoryObject().getName();
      // Assignments happen in order, so a failure part way keeps the fields already set and leaves
      // the rest at "[undefined]".
      accountOwnerName = account.getOwner().getDirectoryObject().getName();
      accountServiceName = account.getService().getDirectoryObject().getName();
      accountServiceProfileName = account.getService().getDirectoryObject().getProfileName();

    } catch (ModelIntegrityException e) {
      TRC.exception(Level.DEBUG_MIN, this, "initAccountOwnerName", e); //$NON-NLS-1$

    } catch (ModelCommunicationException e) {
      // It shouldn't happen here but in case...
      TRC.exception(Level.DEBUG_MIN, this, "initAccountOwnerName", e); //$NON-NLS-1$

    } catch (ObjectNotFoundException e) {
      // It shouldn't happen here but in case...
      TRC.exception(Level.DEBUG_MIN, this, "initAccountOwnerName", e); //$NON-NLS-1$
    }
  }

  /**
   * Gets the user Id of the account whose password is changed.
   * 
   * @return the user Id of the account whose password is changed.
   */
  public String getAccountUserId() {
    return accountUserId;
  }

  /**
   * Gets the service's name of the account whose password is changed.
   * 
   * @return the service's name of the account whose password is changed.
   */
  public String getAccountServiceName() {
    return (accountServiceName);
  }

  /**
   * Gets the service profile's name of the account whose password is changed.
   * 
   * @return the service profile's name of the account whose password is changed.
   */
  public String getAccountServiceProfileName() {
    return (accountServiceProfileName);
  }

  /**
   * Gets the new password of the account.
   * 
   * @return the new password of the account, or a masked value if the
   *         password is not sent in the notification.
   */
  public String getAccountPassword() {
    return accountPassword;
  }

  /**
   * Gets the name of the account's owner.
   * 
   * @return owner the account's owner.
   */
  public String getAccountOwnerName() {
    return accountOwnerName;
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
   * @return expiration period in hours.
   */
  public int getPasswordExpirePeriod(){
    return passwordExpirePeriod;
  }

  /**
   * Returns the URL for password retrieval
   * @return URL
   */
  public String getPasswordRetrievalUrl(){
    return new StringBuffer()
    .append(baseUrl)
    .append(transactionId)
    .toString();
  }
}
