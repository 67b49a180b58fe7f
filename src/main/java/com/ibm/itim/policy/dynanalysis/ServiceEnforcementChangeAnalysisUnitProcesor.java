/*
 * Turns one unit of work (a service DN, an analysis id, an enforcement change and a list of
 * account DNs) into a set of PersonAccountActions that say what should happen to the service's
 * accounts. execute looks up the service and its governing provisioning policies once, then walks
 * the account DNs in order, loading each account and its owner. When the new enforcement is
 * suspend, it flags suspend actions for noncompliant accounts. Otherwise it resolves each
 * account's entitlement from the shared policies and hands it to a single
 * ExistingAccountEvaluator. The exceptions caught here are not rethrown: each becomes an
 * AccountAnalysisError in the same result set, usually with a message-log entry.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.policy.EntitlementNotFoundException;
import com.ibm.itim.policy.ParameterEvaluationException;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.policy.ProvisioningPolicyAuthority;
import com.ibm.itim.policy.ProvisioningPolicyLoaderCache;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class is used to process one <code>ServiceEnforcementChangeAnalysisUnit</code>.
 * Analysis is performed for each account provided in the unit for the newly enforced list 
 * of services.  
 *
 * @see com.ibm.itim.policy.dynanalysis.ExistingAccountEvaluator
 */

class ServiceEnforcementChangeAnalysisUnitProcesor {
    /** Trace logger used by ServiceEnforcementChangeAnalysisUnitProcesorEntryExit. */
    public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitProcesorEntryExit$__TRC = JLogUtil.getTraceLogger(ServiceEnforcementChangeAnalysisUnitProcesor.class);

    
    /**
     * Used as the source class name in every trace and message-log call made by execute.
     */
    private static final String CLASS_NAME = ServiceEnforcementChangeAnalysisUnitProcesor.class.getName();

    private final static PDLogger traceLogger =
        JLogUtil.getTraceLogger(CLASS_NAME);

    /**
     * Receives the error and warning messages keyed by message id, while traceLogger only records
     * caught exceptions at DEBUG_MAX.
     */
    private final static SystemLog messageLogger =
        SystemLog.getInstance();

    static {
        // set the policy cache maintenance interface.  
        PolicyCacheMaintenanceImpl policyCacheHandler = new PolicyCacheMaintenanceImpl();
        // Runs once when the class is initialized, so the maintenance interface is registered with
        // ProvisioningPolicyLoaderCache before any processor instance can exist or execute.
        ProvisioningPolicyLoaderCache.setPolicyCacheMaintenanceInterface( policyCacheHandler );        
    }
    
    /**
     * The unit of work being analysed; execute only reads it through its getters.
     */
    private ServiceEnforcementChangeAnalysisUnit m_unit = null;
 
    /**
     * Stores the reference as given with no check; a null unit fails in execute at the first
     * getter call.
     */
    public ServiceEnforcementChangeAnalysisUnitProcesor(ServiceEnforcementChangeAnalysisUnit unitOfWork) {
        m_unit = unitOfWork;        
    }

    /**
     * Returns a <code>Set</code> of <code>PersonAccountActions</code> 
     * containing the action(s) to take on service accounts supported by the the new list
     * of enforced services.  
     */
    public Set execute() 
    {
        // Each account adds at most one PersonAccountActions here. Orphans, compliant accounts
        // under suspend and accounts the evaluator returns null for add nothing, so an empty
        // account list yields an empty set.
        Set actionsSet = new HashSet();
        // Declared outside the try so the error handlers can still describe the service; it stays
        // null only if the service lookup itself failed.
        ServiceEntity serviceEntity = null;
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "execute", "Unit of work:\n" + m_unit);
        
        DistinguishedName serviceDN = m_unit.getServiceDN();
        String analysisId = m_unit.getAnalysisId();
        ServiceEnforcementChange serviceEnforcementChange = m_unit.getServiceEnforcementChange();
        
  
        // Any ModelCommunicationException from the lookups or the loop ends the whole analysis,
        // keeping entries already gathered plus one communication error.
        try {
            Set servicePolicies;
            try {
                ServiceSearch search = new ServiceSearch();
                serviceEntity = search.lookup(serviceDN);
                // Governing policies are fetched once here and reused for every account's
                // entitlement lookup below.
                servicePolicies = ProvisioningPolicyAuthority.findGoverningPolicies(serviceEntity, analysisId);
            } 
            catch (ObjectNotFoundException onfe) {
                // Service not found
                traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "execute", onfe);
                // Without the service no account can be analysed, so the result holds only this
                // error, with an account description built from all-null inputs, and returns at
                // once.
                AccountAnalysisError aae = new AccountAnalysisError();
                AccountDescription accountDescription = StaticUtils.getAccountDescription(null, null, null);
                aae.setAccountDescription(accountDescription);
                EntityError entityError = new EntityError();
                entityError.setException(onfe);
                entityError.setEntityType(1);
                entityError.setEntityErrorType(0);
                aae.setAccountError(entityError);
                PersonAccountActions error = new PersonAccountActions();
                error.addAccountError(aae);
                actionsSet.add(error);                            
                messageLogger.logError(CLASS_NAME, "execute", "com.ibm.itim.policy.dynanalysis.SERVICE_NOT_FOUND_ERROR", aae.toString());
                return actionsSet;
            } 
            catch (PolicyAuthorityException pae) {
                traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "execute", pae);
                // The service was found but its policies could not be determined, so the single
                // error entry describes the service and execute returns without examining any
                // account.
                PersonAccountActions accountError = new PersonAccountActions();
                AnalysisError ae = new AnalysisError();
                ae.setException(pae);
                AccountAnalysisError aae = new AccountAnalysisError();
                AccountDescription ad = StaticUtils.getAccountDescription(null, serviceEntity, null); 
                aae.setAccountError(ae);
                aae.setAccountDescription(ad);
                accountError.addAccountError(aae);
                actionsSet.add(accountError);                            
                messageLogger.logError(CLASS_NAME, "execute", "com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR", aae.toString());
                return actionsSet;
            }
            
            // One evaluator is built for the service and shared across all accounts of the unit;
            // the second argument is passed as it stands.
            ExistingAccountEvaluator evaluator = new ExistingAccountEvaluator(serviceEntity, 3);
            // Iterate through the accounts on this service and see what actions need to be taken
            DistinguishedName[] accounts = m_unit.getAccounts();
            
            int currentIndex = 0;
            for ( ; currentIndex < accounts.length; ++currentIndex) {
                
                // A fresh per-account container which, despite its name, collects both errors and
                // actions for this account. It is added to the result only when something is
                // recorded.
                PersonAccountActions accountError = new PersonAccountActions();
                PersonEntity personEntity = null;
                AccountEntity accountEntity = null;
                Account account = null;
                AccountDescription acctDesc = null;
                try {
                    // Built with the service only, so that if the account lookup throws, the error
                    // entry still names the service.
                    acctDesc = StaticUtils.getAccountDescription(null, serviceEntity, null); 
                    AccountSearch accountSearch = new AccountSearch();
                    accountEntity = accountSearch.lookup(accounts[currentIndex]);
                    account = (Account)accountEntity.getDirectoryObject();

                    // Get the owner of the account
                    personEntity = accountEntity.getOwner();                        
                    // An account without an owner is skipped silently, with no result entry and no
                    // log message.
                    if (personEntity == null) {
                        // Orphan accounts are skipped
                        continue;
                   }
                }
                catch (ObjectNotFoundException onfe) {
                    // The account or its owner could not be found. The warning names the owner DN
                    // when the account object was already loaded, and otherwise the account DN,
                    // and acctDesc still holds the service-only description.
                    traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "execute", onfe);
                    EntityError entityError = new EntityError();
                    entityError.setEntityType(3);
                    entityError.setEntityErrorType(0);
                    AccountAnalysisError aae = new AccountAnalysisError();
                    aae.setAccountError(entityError);
                    aae.setAccountDescription(acctDesc);
                    accountError.addAccountError(aae);
                    actionsSet.add(accountError);                            
                    messageLogger.logWarning(CLASS_NAME, "execute", "com.ibm.itim.policy.dynanalysis.PERSON_NOT_FOUND_ERROR",
                            account != null ? account.getOwnerDN().toString() : accounts[currentIndex].toString());
                    continue;
                }
                catch (ModelIntegrityException mie) {
                    // The description includes the account if it was loaded before the failure;
                    // this case is traced but not written to the message log.
                    traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "execute", mie);
                    acctDesc = StaticUtils.getAccountDescription(account, serviceEntity, null);
                    AccountAnalysisError aae = new AccountAnalysisError();
                    EntityError entityError = new EntityError();
                    entityError.setEntityType(0);
                    entityError.setEntityErrorType(1);
                    aae.setAccountError(entityError);
                    aae.setAccountDescription(acctDesc);
                    accountError.addAccountError(aae);
                    actionsSet.add(accountError);                            
                    continue;
                }
                
                // We have an account and its owner, let's figure out what to do with it
                acctDesc = StaticUtils.getAccountDescription(account, serviceEntity, personEntity); 
                // When the new enforcement is suspend, accounts with compliance state 2 or 3
                // get a suspend action.
                if (serviceEnforcementChange.isNewEnforcementSuspend()) {
                    // In suspend mode no policy is evaluated. Only accounts whose compliance is
                    // CONSTRAINT_VIOLATION or UNAUTHORIZED get an action, and any other account
                    // produces no entry.
                    if ((account.getCompliance() == Account.CONSTRAINT_VIOLATION) 
                       || (account.getCompliance() == Account.UNAUTHORIZED)) {
                        AccountEnforcementAction acctEnforcementAction = new AccountEnforcementAction();
                        SuspendAccount suspendAccount = new SuspendAccount();
                        // UNAUTHORIZED maps to the DISALLOWED reason; the only other state
                        // reaching here, CONSTRAINT_VIOLATION, maps to NONCOMPLIANT.
                        if (account.getCompliance() == Account.UNAUTHORIZED) {
                            suspendAccount.setReasonForFlag(IEnforcementViolationReason.DISALLOWED);
                        }
                        else {
                            suspendAccount.setReasonForFlag(IEnforcementViolationReason.NONCOMPLIANT);
                        }
                        // The description built just above carries account, service and owner, so
                        // the suspend action identifies all three.
                        acctEnforcementAction.setAccountDescription(acctDesc);
                        acctEnforcementAction.setAccountAction(suspendAccount);
                        accountError.addSingleAccountAction(acctEnforcementAction);
                        actionsSet.add(accountError);
                    } 
                    // Skips the entitlement branch for every account, flagged or not, when the new
                    // enforcement is suspend.
                    continue;
                }
                else {
                    try {                        
                        Entitlement entitlement = null;
                        // The account's current attribute map lets the policy authority match it
                        // against the service's policies.
                        Map attributeValues = accountEntity.getDirectoryObject().getAttributes().getMap();
                        try {                               
                           // When no entitlement matches, EntitlementNotFoundException is
                           // swallowed and entitlement stays null, so the evaluator still runs and
                           // receives null.
                           entitlement = ProvisioningPolicyAuthority.
                                 getExistingAccountEntitlement(serviceEntity, personEntity, attributeValues, servicePolicies);
                        } 
                        catch (EntitlementNotFoundException enfe) { }
                                                                    
                        // Evaluate the entitlement remediation actions
                        PersonAccountActions personExistingAccountActions = evaluator.evaluate(accountEntity, personEntity, entitlement);
                        // A null result from the evaluator means no action for this account, and
                        // nothing is added to the set.
                        if (personExistingAccountActions != null) {
                            accountError.add(personExistingAccountActions);
                            actionsSet.add(accountError);
                        }                                                                
                    } 
                    catch (ParameterEvaluationException pee) {
                        traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "execute", pee);
                        // Records the parameter name, value and policy DN and name from the
                        // exception, so the failing policy parameter can be identified. The
                        // message log uses the exception's own message id and tokens.
                        ScriptError scriptError = new ScriptError();
                        scriptError.setException((ITIMException)pee.getCause());
                        scriptError.setParameterName(pee.getParameterName());
                        scriptError.setPolicyDN(pee.getProvisioningPolicyDN());
                        scriptError.setPolicyName(pee.getProvisioningPolicyName());
                        scriptError.setParameterValue(pee.getParameterValue());
                        AccountDescription accountDescription = StaticUtils.getAccountDescription(account, serviceEntity, personEntity); 
                        AccountAnalysisError aae = new AccountAnalysisError();
                        aae.setAccountError(scriptError);
                        aae.setAccountDescription(accountDescription);
                        accountError.addAccountError(aae);
                        actionsSet.add(accountError);                            
                        messageLogger.logError(CLASS_NAME, "execute", pee.getMessageId(), pee.getTokens());
                        continue;
                    }
                    catch (PolicyAnalysisException pae) {
                        traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "execute", pae);
                        // The description omits the account and carries only service and owner.
                        // The handler needs no continue because it ends the loop body.
                        AccountDescription ad = StaticUtils.getAccountDescription(null, serviceEntity, personEntity); 
                        AnalysisError ae = new AnalysisError();
                        ae.setException(pae);
                        AccountAnalysisError aae = new AccountAnalysisError();
                        aae.setAccountError(ae);
                        aae.setAccountDescription(ad);
                        accountError.addAccountError(aae);
                        actionsSet.add(accountError);                            
                        messageLogger.logError(CLASS_NAME, "execute", "com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR", aae.toString());
                    }
                    catch (ModelIntegrityException mie) {
                        traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "execute", mie);
                        // Same handling as the integrity failure during lookup: the account is
                        // described but no owner, and only a trace entry is written.
                        acctDesc = StaticUtils.getAccountDescription(account, serviceEntity, null);
                        AccountAnalysisError aae = new AccountAnalysisError();
                        EntityError entityError = new EntityError();
                        entityError.setEntityType(0);
                        entityError.setEntityErrorType(1);
                        aae.setAccountError(entityError);
                        aae.setAccountDescription(acctDesc);
                        accountError.addAccountError(aae);
                        actionsSet.add(accountError);                            
                        continue;
                    }
                    catch (ScriptEvaluatorException see) {
                        // Unlike the other handlers this one writes no trace entry; the script
                        // failure goes to the message log with the exception's message id and
                        // tokens.
                        ScriptError scriptError = new ScriptError();
                        scriptError.setException(see);
                        AccountDescription accountDescription = StaticUtils.getAccountDescription(account, serviceEntity, personEntity); 
                        AccountAnalysisError aae = new AccountAnalysisError();
                        aae.setAccountError(scriptError);
                        aae.setAccountDescription(accountDescription);
                        accountError.addAccountError(aae);
                        actionsSet.add(accountError);                            
                        messageLogger.logError(CLASS_NAME, "execute", see.getMessageId(), see.getTokens());
                        continue;
                    } 
                    catch (PolicyAuthorityException pae) {
                        traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "execute", pae);
                        if (accountError == null) {
                            accountError = new PersonAccountActions(); 
                        }
                        // A policy authority failure during the entitlement lookup is recorded as
                        // a generic analysis error naming service and owner, and the loop moves on
                        // to the next account.
                        AnalysisError ae = new AnalysisError();
                        ae.setException(pae);
                        AccountAnalysisError aae = new AccountAnalysisError();
                        AccountDescription ad = StaticUtils.getAccountDescription(null, serviceEntity, personEntity); 
                        aae.setAccountError(ae);
                        aae.setAccountDescription(ad);
                        accountError.addAccountError(aae);
                        actionsSet.add(accountError);                            
                        messageLogger.logError(CLASS_NAME, "execute", "com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR", aae.toString());
                    }
                }                
            } 
        } catch (ModelCommunicationException mce) {
            traceLogger.exception(Level.DEBUG_MAX, CLASS_NAME, "execute", mce);
            // The failure may have happened at any point, so the description carries only the
            // service, which is null if the service lookup never finished.
            AccountDescription ad = StaticUtils.getAccountDescription(null, serviceEntity, null); 
            PersonAccountActions accountError = new PersonAccountActions();
            AnalysisError ae = new AnalysisError();
            ae.setException(mce);
            AccountAnalysisError aae = new AccountAnalysisError();
            aae.setAccountError(ae);
            aae.setAccountDescription(ad);
            accountError.addAccountError(aae);
            actionsSet.add(accountError);                            
            messageLogger.logError(CLASS_NAME, "execute", "com.ibm.itim.policy.dynanalysis.COMMUNICATION_ERROR", aae.toString());
        }        
        // Returns every action and error gathered for the accounts processed, including those
        // recorded before a communication failure ended the loop.
        return actionsSet;
    }
}
