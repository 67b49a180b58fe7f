/*
 * Analyzes one existing account of a person against that person's provisioning policies and
 * returns the actions needed to bring it into line. analyze asks ProvisioningPolicyAuthority for
 * the entitlement of the account's service. It treats a missing entitlement as a disallowed
 * service, and otherwise lets ExistingAccountEvaluator produce the actions. Script and policy
 * failures become AccountAnalysisError entries and system log messages rather than exceptions.
 * setPoliciesForPerson should come before analyze, and isServiceDisallowed reports on the latest
 * analyze call. Every public method reports its entry and exit to
 * PersonAndExistingAccountsEntryExit through static join points built in the static initializer.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.policy.EntitlementNotFoundException;
import com.ibm.itim.policy.ParameterEvaluationException;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.policy.ProvisioningPolicyAuthority;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class PersonAndExistingAccounts { 
     /**
      * The three loggers are assigned at the end of the static initializer, after the aspect's own
      * trace logger has been installed.
      */
     private static final String CLASS_NAME;
     private static final PDLogger traceLogger;
     private static final SystemLog messageLogger;
     private PersonAccountActions personActions = null;
     /**
      * Passed to the entitlement lookup on each analyze call; it is null until
      * setPoliciesForPerson runs.
      */
     private Set policiesForPerson = null;
     /**
      * Cleared at the start of every analyze and set only when no entitlement is found. It
      * therefore describes the most recent call alone.
      */
     private boolean m_isServiceDisallowed = false;
     /**
      * Always replaced by the constructor argument, then passed to each ExistingAccountEvaluator.
      */
     private int alertOption = -1;
          private PersonEntity personEntity = null;
     /**
      * The tracing aspect's logger, stored here by the interFieldInit call in the static
      * initializer.
      */
     public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$__TRC;
     // join points reported to the entry/exit tracing aspect
     private static final JoinPoint.StaticPart SET_POLICIES_JP;
     private static final JoinPoint.StaticPart ANALYZE_JP;
     private static final JoinPoint.StaticPart IS_SERVICE_DISALLOWED_JP;
     
     
     public PersonAndExistingAccounts(PersonEntity personEntity, int alertOption) {
    personActions = new PersonAccountActions();
    this.alertOption=alertOption;
    this.personEntity = personEntity;
   }
   
   public void setPoliciesForPerson(Set policiesForPerson) {
    // Entry tracing runs before the field is stored, and exit tracing runs only if the aspect's
    // flag shows entry tracing was enabled.
    JoinPoint point = Factory.makeJP(SET_POLICIES_JP, this, this, policiesForPerson);
    PersonAndExistingAccountsEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$1$cd102c33(point);
    this.policiesForPerson = policiesForPerson;
    if (PersonAndExistingAccountsEntryExit.ajc$if_2849()) {
     PersonAndExistingAccountsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$11$96b80ff(SET_POLICIES_JP);
    }
   }
   
   public PersonAccountActions analyze(AccountEntity accountEntity, ServiceEntity serviceEntity)
      throws ModelCommunicationException, ModelIntegrityException, PolicyAnalysisException {
     JoinPoint point = Factory.makeJP(ANALYZE_JP, this, this, accountEntity, serviceEntity);
     PersonAndExistingAccountsEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$1$cd102c33(point);
     // A fresh result for each call, so errors and actions from earlier accounts never carry over.
     PersonAccountActions personAccountActions = new PersonAccountActions(); 
     // Cleared before any early return, so an error path leaves the flag false rather than keeping
     // the previous account's value.
     m_isServiceDisallowed = false;
     serviceEntity.getDirectoryObject().getTenantDN();
     Person personObj = (Person)personEntity.getDirectoryObject();
     ExistingAccountEvaluator evaluator = new ExistingAccountEvaluator(serviceEntity, alertOption);
     Account account = (Account)accountEntity.getDirectoryObject();
     // The account's current attribute values, which the policy authority compares against the
     // entitlement.
     Map attributeValues = (accountEntity.getDirectoryObject()).getAttributes().getMap();
     Entitlement entitlement = null;
     
     try {
      entitlement = ProvisioningPolicyAuthority.getExistingAccountEntitlement(serviceEntity, personEntity,
        attributeValues, policiesForPerson);
      
     }
     catch (ParameterEvaluationException pee) {
   // Only this handler builds the account description from the account itself. The other handlers
   // pass null for the account and describe it by service and person alone.
   traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "analyze", pee);
   ScriptError se = new ScriptError();
   se.setException((ScriptEvaluatorException)pee.getCause() );
   se.setParameterName(pee.getParameterName());
   se.setPolicyDN(pee.getProvisioningPolicyDN());
   se.setPolicyName(pee.getProvisioningPolicyName());
   se.setParameterValue(pee.getParameterValue());
   se.setErrorMessage(pee.getLocalizedMessage());   
   AccountDescription accountDescription = StaticUtils.getAccountDescription(account, serviceEntity, personEntity);
   AccountAnalysisError accountAnalysisError = new AccountAnalysisError();
   accountAnalysisError.setAccountError(se);
   accountAnalysisError.setAccountDescription(accountDescription);
   personAccountActions.addAccountError(accountAnalysisError);
   
   //log the exception to the ITIM system.log
   messageLogger.logError(CLASS_NAME, "analyze", pee.getMessageId(), pee.getTokens());
   // Each early return repeats the exit trace guarded by the aspect's flag, so traced exits match
   // traced entries on every path.
   if (PersonAndExistingAccountsEntryExit.ajc$if_2840()) {
    PersonAndExistingAccountsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$2$c29bdfb4(personAccountActions, ANALYZE_JP);
   }
   return personAccountActions;
 }  
  catch (ScriptEvaluatorException see) {
   traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "analyze", see);
   AccountAnalysisError aae = new AccountAnalysisError();
   AccountDescription accountDescription = StaticUtils.getAccountDescription(null, serviceEntity, personEntity);
   aae.setAccountDescription(accountDescription);
   ScriptError se = new ScriptError();
   se.setException(see);
   se.setErrorMessage( see.getLocalizedMessage());
   aae.setAccountError(se);
   ///-- we need to add this to the PersonAccountActions
   personAccountActions = new PersonAccountActions();   
   personAccountActions.addAccountError(aae);
   
   //log the exception to the ITIM system.log
   messageLogger.logError(CLASS_NAME, "analyze", see.getMessageId(), see.getTokens());
   if (PersonAndExistingAccountsEntryExit.ajc$if_2840()) {
    PersonAndExistingAccountsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$2$c29bdfb4(personAccountActions, ANALYZE_JP);
   }
   return personAccountActions;
  } 
  catch (PolicyAuthorityException pae) { 
   traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "analyze", pae);
   if (personAccountActions == null)
    personAccountActions = new PersonAccountActions();
   AnalysisError ae = new AnalysisError();
   ae.setException(pae);
   AccountAnalysisError aae = new AccountAnalysisError();
   AccountDescription ad = StaticUtils.getAccountDescription( null, serviceEntity, personEntity);
   aae.setAccountError(ae);
   aae.setAccountDescription(ad);
   personAccountActions.addAccountError(aae);   
   // The system log receives a fixed message key, with the error's string form as its token.
   messageLogger.logError(CLASS_NAME, "analyze", 
     "com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR", aae.toString());
   if (PersonAndExistingAccountsEntryExit.ajc$if_2840()) {
    PersonAndExistingAccountsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$2$c29bdfb4(personAccountActions, ANALYZE_JP);
   }
   return personAccountActions;
  }
  catch (EntitlementNotFoundException enfe) {
   // no need to catch this exception as it tells us there is no entitlemnet for the service i.e DISALLOWED.
    //Entitlement entitlement is null
  }
  
  // On a disallowed service the method returns null rather than an empty result, so callers must
  // check for null and then ask isServiceDisallowed.
  if(entitlement == null) // No Entitlement, Service is disallowed
  {
   m_isServiceDisallowed = true;
   personAccountActions = null;
  }
  else
  {
   try {
    //evaluate the entitlement
    PersonAccountActions paa = evaluator.evaluate(accountEntity, personEntity, entitlement);
    personAccountActions.add(paa);
   } 
   catch (PolicyAnalysisException pae) { 
    traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "analyze", pae);
    AnalysisError ae = new AnalysisError();
    ae.setException(pae);
    AccountAnalysisError aae = new AccountAnalysisError();
    AccountDescription ad = StaticUtils.getAccountDescription(accountEntity);
    aae.setAccountError(ae);
    aae.setAccountDescription(ad);
    if (personAccountActions == null)
     personAccountActions = new PersonAccountActions();
    personAccountActions.addAccountError(aae);
    
    //log the exception to the ITIM system.log
    messageLogger.logError(CLASS_NAME, "analyze", 
      "com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR", aae.toString());
    
   }
  }
  
  // The exit trace gets the same value that is returned, which is null when the service is
  // disallowed.
  if (PersonAndExistingAccountsEntryExit.ajc$if_2840()) {
   PersonAndExistingAccountsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$2$c29bdfb4(personAccountActions, ANALYZE_JP);
  }
  return personAccountActions;
   }
   
   public boolean isServiceDisallowed()
   {
    JoinPoint point = Factory.makeJP(IS_SERVICE_DISALLOWED_JP, this, this);
    PersonAndExistingAccountsEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$1$cd102c33(point);
    // Copied to a local so the traced exit value and the returned value are the same.
    boolean disallowed = m_isServiceDisallowed;
    if (PersonAndExistingAccountsEntryExit.ajc$if_2841()) {
     PersonAndExistingAccountsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$3$8e3a0ceb(disallowed, IS_SERVICE_DISALLOWED_JP);
    }
    return disallowed;
   }
   
   static {
  // Builds one static join point for each traced method from a signature string that names the
  // method, its declaring class, parameter types and names, declared exceptions and return type.
  // The methods rely on these being set before they run, which class initialization ensures.
  Factory factory = new Factory("PersonAndExistingAccounts.java", PersonAndExistingAccounts.class);
  SET_POLICIES_JP = factory.makeSJP("method-execution",
    factory.makeMethodSig("1-setPoliciesForPerson-com.ibm.itim.policy.dynanalysis.PersonAndExistingAccounts-java.util.Set:-policiesForPerson:--void-"),
    76);
  ANALYZE_JP = factory.makeSJP("method-execution",
    factory.makeMethodSig("1-analyze-com.ibm.itim.policy.dynanalysis.PersonAndExistingAccounts-com.ibm.itim.dataservices.model.domain.AccountEntity:com.ibm.itim.dataservices.model.domain.ServiceEntity:-accountEntity:serviceEntity:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelIntegrityException:com.ibm.itim.policy.dynanalysis.PolicyAnalysisException:-com.ibm.itim.policy.dynanalysis.PersonAccountActions-"),
    95);
  IS_SERVICE_DISALLOWED_JP = factory.makeSJP("method-execution",
    factory.makeMethodSig("1-isServiceDisallowed-com.ibm.itim.policy.dynanalysis.PersonAndExistingAccounts----boolean-"),
    185);
  // Installs the aspect's trace logger into this class's static field before any traced method can
  // read it.
  PersonAndExistingAccountsEntryExit.ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccounts$__TRC();
  CLASS_NAME = PersonAndExistingAccounts.class.getName();
  traceLogger = JLogUtil.getTraceLogger(PersonAndExistingAccounts.class);
  messageLogger = SystemLog.getInstance();
    }

}
