/*
 * Turns a person and the set of services they must have into planned account creations, grouped by
 * prerequisite order. analyze has PrerequisiteProcessor split the services into sequences, each
 * with a status code; verifySequences trims each OK sequence down to the required services; then
 * each usable sequence is turned into single or ordered actions. getProvisionEnforcement asks
 * getProvisionAccountAction whether an account is needed and allowed, then builds the Account to
 * create. All helpers write into the personAccountActions field, so errors met along the way
 * become account errors in the result and do not stop the analysis.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.policy.EntitlementNotFoundException;
import com.ibm.itim.policy.ParameterEvaluationException;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.policy.ProvisioningPolicyAuthority;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.itim.util.I18NMessage;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This contains provisioning instructions for an individual person.
 */
class PersonAndRequiredAccounts
{
    /** Trace logger used by PersonAndRequiredAccountsEntryExit. */
    public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_PersonAndRequiredAccountsEntryExit$__TRC = JLogUtil.getTraceLogger(PersonAndRequiredAccounts.class);


  /**
   * Class name passed as the source to both the trace logger and the message logger.
   */
  private static final String CLASS_NAME = PersonAndRequiredAccounts.class.getName();

  private static final PDLogger traceLogger = JLogUtil.getTraceLogger(PersonAndRequiredAccounts.class);

  /**
   * Writes localized error and warning messages, unlike traceLogger, which only records debug
   * detail.
   */
  private static final SystemLog messageLogger = SystemLog.getInstance();

  /**
   * context in which the analysis runs
   */
  private int analysisContext = -1;

  /**
   * Result being built. analyze replaces it at the start of every call, and every helper adds its
   * actions and errors to it. An instance therefore analyzes one person at a time.
   */
  private PersonAccountActions personAccountActions = null;

  /**
   * set of provisioning policies (used to look up entitlements)
   */
  private Set policiesForPerson;

  /**
   * The set of allowed services that already have accounts
   *
   */
  private Set allowedServicesWithAccounts = null;

  /**
   * Status codes as returned by PrerequisiteProcessor.getStatus, one per sequence. analyze acts
   * only on these three values; any other status is skipped. getSequenceInfoAsString prints an
   * unknown status as OK.
   */
  private static final int OK = 0;

  private static final int ERROR_CYCLES = 1;

  /**
   * Set by verifySequences, not by the processor, on an OK sequence after it has dropped at least
   * one service that was not required.
   */
  private static final int MANUAL_PREREQUISITES_RESOLVED_ASSERTION = 4;

  /**
   * Constructor
   *
   * @param analysisContext The context in which the analysis runs
   */
  public PersonAndRequiredAccounts(int analysisContext) {
    this.analysisContext = analysisContext;
  }

  /**
   * @param policiesForPerson provisioning policies used to look up entitlements
   */
  public void setPoliciesForPerson(Set policiesForPerson) {
    // Passed unchanged to ProvisioningPolicyAuthority.getEntitlement for every service looked at.
    // Set it before analyze.
    this.policiesForPerson = policiesForPerson;
  }

  void setAllowedServicesWithAccounts(Set allowedServicesWithAccounts) {
    // Read only for sequences with more than one service. It must be non-null before analyze
    // reaches such a sequence.
    this.allowedServicesWithAccounts = allowedServicesWithAccounts;

  }

  /**
   * Returns a new PersonAccountActions holding single and ordered account actions plus per-account
   * errors. A PolicyAnalysisException thrown while handling one sequence is caught and recorded,
   * so later sequences are still analyzed.
   */
  public PersonAccountActions analyze(PersonEntity personEntity, Set requiredServices)
      throws ModelIntegrityException, ModelCommunicationException, PolicyAnalysisException {
    personAccountActions = new PersonAccountActions();

    PrerequisiteProcessor pp = new PrerequisiteProcessor();
    pp.resolve(requiredServices);

    // get ordered sets of services
    List[] orderedServices = pp.getOrderedSequences();
    // statusCodes[i] belongs to orderedServices[i]; both arrays are indexed together throughout.
    int[] statusCodes = pp.getStatus();

    String strPrereqs = null;
    StringBuffer buff = null;

    // The sequences are formatted before verification because verifySequences edits the lists and
    // status codes in place. The debug trace then shows both states.
    strPrereqs = getSequencesInfoAsString(orderedServices, statusCodes);

    buff = new StringBuffer();
    buff.append("Person:");
    buff.append(personEntity.getDirectoryObject().getName());
    buff.append("\nOriginal sequences:\n");
    buff.append(strPrereqs);

    verifySequences(orderedServices, statusCodes, requiredServices);

    strPrereqs = getSequencesInfoAsString(orderedServices, statusCodes);
    buff.append("\n\nVerified sequences:\n");
    buff.append(strPrereqs);

    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "analyze", buff.toString());

    for (int i = 0; i < orderedServices.length; i++)
    {
      int status = statusCodes[i];

      // A sequence that verifySequences reduced is provisioned like an OK one, using only its
      // remaining required services.
      if (status == OK || status == MANUAL_PREREQUISITES_RESOLVED_ASSERTION)
      {
        ServiceEntity serviceEntity = null;
        try
        {
          // For example, with [A, B, C] and only C required, verification leaves [C], which takes
          // the single path. A sequence emptied by verification goes to the ordered path and adds
          // nothing.
          if (orderedServices[i].size() == 1)
          {
            // only one service to provision so do it
            serviceEntity = (ServiceEntity)orderedServices[i].get(0);
            calculateSingleProvisionAction(serviceEntity, personEntity);
            traceLogger.text(Level.DEBUG_MAX, this, "analyze", "<PERSON="
                + personEntity.getDistinguishedName().toString() + " SINGLE_ACCOUNT PersonAccountActions="
                + personAccountActions.toString() + " />");

          }
          else
          { // multiple prerequisites - need to record order
            // If this throws part way through, the actions already gathered for the sequence are
            // not added, because they are stored only after the whole sequence succeeds.
            calculateOrderedProvisionActions(orderedServices[i], personEntity);
            traceLogger.text(Level.DEBUG_MAX, this, "analyze", "<PERSON="
                + personEntity.getDistinguishedName().toString() + " ORDERED_ACCOUNT PersonAccountActions="
                + personAccountActions.toString() + " />");
          }
        }
        catch (PolicyAnalysisException pae)
        {
          // serviceEntity is set only on the single-service path, so on the ordered path the
          // description is built with a null service.
          traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "analyze", pae);
          AnalysisError ae = new AnalysisError();
          ae.setException(pae);

          AccountAnalysisError aae = new AccountAnalysisError();
          AccountDescription accountDescription = StaticUtils.getAccountDescription(null, serviceEntity, personEntity);
          aae.setAccountError(ae);
          aae.setAccountDescription(accountDescription);
          if (personAccountActions == null)
          {
            personAccountActions = new PersonAccountActions();
          }
          personAccountActions.addAccountError(aae);

          messageLogger.logError(CLASS_NAME, "analyze", "com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR", aae.toString());
        }
      }
      else if (status == ERROR_CYCLES)
      {
        // Takes the last service of a cyclic sequence as the one the person needed, and reports
        // the error against it. The message includes the whole formatted sequence.
        ServiceEntity requiredService = (ServiceEntity)orderedServices[i].get(orderedServices[i].size() - 1);
        AccountDescription accountDescription =StaticUtils.getAccountDescription(null, requiredService, personEntity);
        String errMsg = null;
        String strSeq = getSequenceInfoAsString(orderedServices[i], statusCodes[i]);
        I18NMessage i18m = new I18NMessage();
        errMsg = i18m.getMessage("com.ibm.itim.policy.dynanalysis.PREREQUISITES_CONTAIN_CYCLES", new Object[] { strSeq });

        AnalysisError analysisError = new AnalysisError();
        // The same message key and sequence text go both into the exception and into the localized
        // errMsg. The stored error therefore carries the text in both forms.
        PolicyAnalysisException pae = new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.PREREQUISITES_CONTAIN_CYCLES", new Object[] { strSeq });
        analysisError.setException(pae);
        analysisError.setErrorType(2);
        analysisError.setErrorMessage(errMsg);

        AccountAnalysisError accountAnalysisError = new AccountAnalysisError();
        accountAnalysisError.setAccountError(analysisError);
        accountAnalysisError.setAccountDescription(accountDescription);

        personAccountActions.addAccountError(accountAnalysisError);
      }
    }

    return personAccountActions;
  }

  /**
   * Adds the provisioning action, if any, for a single service.
   */
  private void calculateSingleProvisionAction(ServiceEntity serviceEntity, PersonEntity personEntity)
      throws ModelIntegrityException, ModelCommunicationException, PolicyAnalysisException {

    // Null means no account is to be created: it already exists, it is not allowed, or an error
    // was recorded instead.
    AccountEnforcementAction accountEnforcementAction = getProvisionEnforcement(serviceEntity, personEntity);
    if (accountEnforcementAction != null)
    {
      personAccountActions.addSingleAccountAction(accountEnforcementAction);
    }
  }

  /**
   * @param orderedSequence services in prerequisite order
   * @param personEntity the person to provision for
   */
  private void calculateOrderedProvisionActions(List orderedSequence, PersonEntity personEntity)
      throws ModelIntegrityException, ModelCommunicationException, PolicyAnalysisException
  {

    // Actions are gathered in sequence order, so prerequisites come before the services that
    // depend on them.
    Iterator iter = orderedSequence.iterator();
    List orderedActions = new ArrayList(orderedSequence.size());
    boolean prereqError = false;
    while (iter.hasNext())
    {
      ServiceEntity serviceEntity = (ServiceEntity)iter.next();

      // do not process services that already have an account
      if (allowedServicesWithAccounts.contains(serviceEntity))
      {
        continue;
      }

      // get plan to provision action
      AccountEnforcementAction accountEnforcementAction = getProvisionEnforcement(serviceEntity, personEntity);
      if (accountEnforcementAction != null)
      {
        orderedActions.add(accountEnforcementAction);
      }

    }
    // An ordered group is recorded only if at least one service in the sequence needs an account.
    if ( ! orderedActions.isEmpty())
    {
      personAccountActions.addOrderedAccountActions(orderedActions);
    }
  }

  /**
   * Returns the planned ProvisionAccount, or null when no account is needed or allowed. Failures
   * to read the service profile or evaluate policy are recorded in personAccountActions, not
   * thrown. Only partial search results become a PolicyAnalysisException.
   */
  private ProvisionAccount getProvisionAccountAction(ServiceEntity serviceEntity, PersonEntity personEntity)
      throws ModelIntegrityException, ModelCommunicationException, PolicyAnalysisException {
    ProvisionAccount provisionAccount = null;

    // nothing to provision if the person already has an account on the service
    try
    {
      // Also receives the actions gathered so far for this person, not only the person and
      // service.
      boolean accountExists = StaticUtils.accountExists(personEntity, serviceEntity, personAccountActions);
      if (accountExists)
      {
        return provisionAccount;
      }
    }
    catch (PartialResultsException pre)
    {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProvisionAccountAction", pre);
      throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.PARTIAL_SEARCH_RESULTS_ERROR", new Object[] { pre.getLocalizedMessage() }, pre);
    }

    // entitlement to provision the account from
    Entitlement newEntitlement = null;

    // look up the service profile
    String serviceProfile = null;
    AccountDescription ad = null;
    PersonAccountActions error = null;
    AccountAnalysisError aae = null;
    try
    {
      // Only checks that the service profile can be read. The name itself is not used later.
      serviceProfile = serviceEntity.getConcreteServiceProfile().getName();
    }
    catch (ObjectNotFoundException onfe)
    {
      // This error and the next are built in a separate PersonAccountActions and merged with add.
      // Later catches add the error directly.
      traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "getProvisionAccountAction", onfe);
      ad = StaticUtils.getAccountDescription(null, serviceEntity, null);
      error = new PersonAccountActions();
      EntityError entityError = new EntityError();
      entityError.setException(onfe);
      entityError.setEntityErrorType(2);
      aae = new AccountAnalysisError();
      aae.setAccountError(entityError);
      aae.setAccountDescription(ad);
      error.addAccountError(aae);
      personAccountActions.add(error);

      messageLogger.logWarning(CLASS_NAME, "getProvisionAccountAction", "com.ibm.itim.policy.dynanalysis.SERVICE_PROFILE_NOT_FOUND_ERROR",
          serviceEntity.getDistinguishedName().toString());
      return provisionAccount;
    }
    catch (ModelCommunicationException mce)
    {
      traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "getProvisionAccountAction", mce);
      ad = StaticUtils.getAccountDescription(null, serviceEntity, null);
      error = new PersonAccountActions();
      AnalysisError ae = new AnalysisError();
      ae.setException(mce);
      aae = new AccountAnalysisError();
      aae.setAccountError(ae);
      aae.setAccountDescription(ad);
      error.addAccountError(aae);
      personAccountActions.add(error);

      messageLogger.logError(CLASS_NAME, "getProvisionAccountAction", "com.ibm.itim.policy.dynanalysis.COMMUNICATION_ERROR", aae.toString());
      return provisionAccount;
    }

    AccountDescription accountDescription = null;
    try
    {
      newEntitlement = ProvisioningPolicyAuthority.getEntitlement(serviceEntity, personEntity, policiesForPerson);

      // Only an entitlement of type 1 goes on to enforcement analysis. A null entitlement or any
      // other type means no account.
      if (newEntitlement == null || newEntitlement.getType() != 1)
      {
        return provisionAccount;
      }
    }
    catch (ParameterEvaluationException pee)
    {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProvisionAccountAction", pee);
      // record a ScriptError in the person's account actions
      ScriptError se = new ScriptError();
      // The cast assumes the cause of the parameter error is an ITIMException. The policy,
      // parameter name and value are copied from the exception so the error can be traced to its
      // source.
      se.setException((ITIMException)pee.getCause());
      se.setParameterName(pee.getParameterName());
      se.setPolicyDN(pee.getProvisioningPolicyDN());
      se.setPolicyName(pee.getProvisioningPolicyName());
      se.setParameterValue(pee.getParameterValue());
      accountDescription = StaticUtils.getAccountDescription(null, serviceEntity, personEntity);

      AccountAnalysisError accountAnalysisError = new AccountAnalysisError();
      accountAnalysisError.setAccountError(se);
      accountAnalysisError.setAccountDescription(accountDescription);
      personAccountActions.addAccountError(accountAnalysisError);
      messageLogger.logError(CLASS_NAME, "getProvisionAccountAction", pee.getMessageId(), pee.getTokens());
      return provisionAccount;
    }
    catch (ScriptEvaluatorException see)
    {
      // script could not be evaluated, so record the error and bail
      traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "getProvisionAccountAction", see);
      AccountAnalysisError aae1 = new AccountAnalysisError();
      accountDescription = StaticUtils.getAccountDescription(null, serviceEntity, personEntity);
      aae1.setAccountDescription(accountDescription);
      ScriptError se = new ScriptError();
      se.setException(see);
      se.setErrorMessage(see.getLocalizedMessage());
      aae1.setAccountError(se);
      if (personAccountActions == null)
      {
        personAccountActions = new PersonAccountActions();
      }
      personAccountActions.addAccountError(aae1);
      messageLogger.logWarning(CLASS_NAME, "getProvisionAccountAction", "com.ibm.itim.policy.dynanalysis.SCRIPT_EVALUATOR_ERROR", see.getLocalizedMessage());
      return provisionAccount;

    }
    catch (PolicyAuthorityException pae)
    {
      traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "getProvisionAccountAction", pae);
      if (personAccountActions == null)
      {
        personAccountActions = new PersonAccountActions();
      }
      AnalysisError ae = new AnalysisError();
      ae.setException(pae);
      AccountAnalysisError aae1 = new AccountAnalysisError();
      AccountDescription ad1 = StaticUtils.getAccountDescription(null, serviceEntity, personEntity);
      aae1.setAccountError(ae);
      aae1.setAccountDescription(ad1);
      personAccountActions.addAccountError(aae1);

      messageLogger.logError(CLASS_NAME, "getProvisionAccountAction", "com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR", aae1.toString());
      return provisionAccount;
    }
    catch (EntitlementNotFoundException enfe)
    {
      // no entitlement found; continue with a null entitlement
    }

    // calculate if this person is allowed to have an Account provisioned
    NewAccountEnforcement newAccountEnforcement = AccountAuthority.analyzeEnforcementForNewAccount(newEntitlement);

    if (newAccountEnforcement.isError())
    {
      AnalysisError error1 = newAccountEnforcement.getAnalysisError();
      AccountAnalysisError accountError = new AccountAnalysisError();
      accountError.setAccountError(error1);
      AccountDescription accountDescription1 = StaticUtils.getAccountDescription(null, serviceEntity, personEntity);
      accountError.setAccountDescription(accountDescription1);
      personAccountActions.addAccountError(accountError);
    }
    else if (newAccountEnforcement.isAllowed())
    {
      provisionAccount = newAccountEnforcement.getProvisionAction();
      // Attaches the entitlement's process DN to the action, so the account is created through the
      // process the entitlement names.
      provisionAccount.setCustomProcessDN(newEntitlement.getProcessDN());
    }

    return provisionAccount;
  }

  /**
   * Wraps an allowed ProvisionAccount in an AccountEnforcementAction whose description holds a new
   * Account. The Account is built from the service profile's account profile name and carries the
   * action's attribute values.
   */
  private AccountEnforcementAction getProvisionEnforcement(ServiceEntity serviceEntity, PersonEntity personEntity)
      throws ModelIntegrityException, ModelCommunicationException, PolicyAnalysisException {
    AccountEnforcementAction accountEnforcementAction = null;
    ProvisionAccount provisionAccount = getProvisionAccountAction(serviceEntity, personEntity);

    if (provisionAccount == null)
    {
      return accountEnforcementAction;
    }

    accountEnforcementAction = new AccountEnforcementAction();

    Account newAccount = null;

    try
    {
      // The profile is read again here. A failure now throws PolicyAnalysisException, which
      // analyze records against the sequence, whereas the same failure in
      // getProvisionAccountAction is only recorded.
      ServiceProfile svcProfile = serviceEntity.getConcreteServiceProfile();
      String acctProfileName = svcProfile.getAccountProfileName();
      newAccount = new Account(acctProfileName);
    }
    catch (ObjectNotFoundException onfe)
    {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "calculateSingleProvisionAction", onfe);
      throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.SERVICE_PROFILE_NOT_FOUND_ERROR", new Object[] { serviceEntity.getDistinguishedName() }, onfe);
    }
    catch (ModelCommunicationException mce)
    {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "calculateSingleProvisionAction", mce);
      throw new PolicyAnalysisException("com.ibm.itim.policy.dynanalysis.COMMUNICATION_ERROR", new Object[] { mce.getLocalizedMessage() }, mce);
    }

    // copy the provisioned attribute values onto the new account
    AttributeValues newAccountAttributes = provisionAccount.getAttributeValues();
    // The account gets the attribute values planned by the provision action, so the description
    // shows what would be created.
    newAccount.setAttributes(newAccountAttributes);

    AccountDescription accountDescription = StaticUtils.getAccountDescription(newAccount, serviceEntity, personEntity);

    accountEnforcementAction.setAccountDescription(accountDescription);

    accountEnforcementAction.setAccountAction(provisionAccount);

    return accountEnforcementAction;
  }

  /**
   * Removes services that are not required from OK sequences and marks those
   * sequences as having manual prerequisites asserted.
   * @param orderedServices
   * @param statusCodes
   * @param allRequiredServices
   */
  private void verifySequences(List[] orderedServices, int[] statusCodes, Set allRequiredServices)
  {
    for (int i = 0; i < orderedServices.length; i++)
    {
      List sequence = orderedServices[i];
      if (statusCodes[i] == OK)
      {
        Iterator iter = sequence.iterator();
        while (iter.hasNext())
        {
          ServiceEntity service = (ServiceEntity)iter.next();
          if ( ! allRequiredServices.contains(service))
          {
            iter.remove();
            statusCodes[i] = MANUAL_PREREQUISITES_RESOLVED_ASSERTION;
          }
        }
      }
    }
  }

  /**
   * Formats every sequence for tracing and returns "null" when there are none. componentStatus
   * must be at least as long as components. For example, one cyclic sequence holding service X
   * with profile p gives "\nSequence 1\n\tStatus: ERROR: CYCLES PRESENT\n\t1: X (p)".
   */
  public static String getSequencesInfoAsString(List[] components, int[] componentStatus)
  {
    String result = null;

      if (components == null || components.length==0)
      {
        result = "null";
      }
      else
      {
        StringBuffer buff = new StringBuffer();

        for (int i = 0; i < components.length; i++)
        {
          buff.append("\nSequence ");
          buff.append(i + 1);

          List sequence = components[i];
          int iStatus = componentStatus[i];
          String sreSeq = PersonAndRequiredAccounts.getSequenceInfoAsString(sequence, iStatus);
          buff.append(sreSeq);
        }
        result = buff.toString();
      }

    return result;
  }

  /**
   * Formats one sequence as a status line followed by one numbered line per service, counting from
   * 1. A null or empty list gives only the status line. The same text appears in the cycle error
   * message built by analyze.
   */
  public static String getSequenceInfoAsString(List sequence, int iStatus)
  {
    StringBuffer buff = new StringBuffer();
    buff.append("\n\tStatus: ");
    String status = "";

    switch (iStatus)
    {
      case OK:
      {
        status = "OK";
        break;
      }
      case ERROR_CYCLES:
      {
        status = "ERROR: CYCLES PRESENT";
        break;
      }
      case MANUAL_PREREQUISITES_RESOLVED_ASSERTION:
      {
        status = "MANUAL PREREQUISITES EXIST ASSERTED";
        break;
      }
      default:
      {
        status = "OK";
      }
    }
    buff.append(status);

    if (sequence != null && sequence.size() > 0)
    {

      Iterator serviceIterator = sequence.iterator();
      for (int j = 0; serviceIterator.hasNext(); j++)
      {
        ServiceEntity service = (ServiceEntity)serviceIterator.next();
        String name = service.getDirectoryObject().getName();
        String profileName = service.getDirectoryObject().getProfileName();
        buff.append("\n\t");
        buff.append(j + 1);
        buff.append(": ");
        buff.append(name);
        buff.append(" (");
        buff.append(profileName);
        buff.append(")");

      }
    }
    return buff.toString();
  }
}
