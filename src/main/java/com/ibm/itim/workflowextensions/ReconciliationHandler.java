package com.ibm.itim.workflowextensions;

import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.policy.dynanalysis.AccountAuthority;
import com.ibm.itim.policy.dynanalysis.AccountCompliance;
import com.ibm.itim.policy.dynanalysis.AccountEnforcement;
import com.ibm.itim.policy.dynanalysis.ComplianceAlertOption;
import com.ibm.itim.policy.dynanalysis.EnforceableAccount;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisException;
import com.ibm.itim.workflow.engine.ExecutionContext;
import com.ibm.itim.workflow.engine.RetryException;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The ReconciliationHandler enforces account policy compliance.
 *
 */
public class ReconciliationHandler {
  /** Class name for logging purposes. */
  private static final String CLASS_NAME;
  
  /** Logger for tracing. */
  private static final PDLogger traceLogger;

  /** Logger for profiling.  */
  private static final PDLogger profilingTraceLogger;
  

  /** context of the reconciliation work flow that calls this class */
  private ExecutionContext ctx = null;

  /** Trace logger set by ReconciliationHandlerEntryExit. */
  public static PDLogger ajc$interField$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$__TRC;

  /** Static join points used for entry-exit tracing. */
  private static final JoinPoint.StaticPart ajc$tjp_0;
  private static final JoinPoint.StaticPart ajc$tjp_1;
  private static final JoinPoint.StaticPart ajc$tjp_2;

  /**
   * Default constructor.
   */
  public ReconciliationHandler() {
  }

  /**
   * Create an instance of ReconciliationHandler.
   * @param ctx the workflow execution context
   */
  public ReconciliationHandler(ExecutionContext ctx) {
    // Goes through setContext so the assignment is traced like any other call to it.
    this.setContext(ctx);
  }

  /**
   * Sets the execution context.
   * @param ctx the workflow execution context
   */
  public void setContext(ExecutionContext ctx) {
    // The join point is built on every call even when tracing is off, because the entry advice
    // needs it to refresh the logging flag.
    JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, ctx);
    ReconciliationHandlerEntryExit.aspectOf()
        .ajc$before$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$1$cd102c33(point);
    this.ctx = ctx;
    // The exit trace is emitted only when the flag set by the entry advice is on.
    if (ReconciliationHandlerEntryExit.ajc$if_1839()) {
      ReconciliationHandlerEntryExit.aspectOf()
          .ajc$afterReturning$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$11$96b80ff(ajc$tjp_0);
    }
  }

  /**
   * Service called to enforce the specified account's compliance.
   * <p>
   * <table cellspacing="3" cellpadding="3">
   * <th>Mandatory workflow parameters</th>
   * <tr>
   * <td>- enforceableAccount - A deferred param representing an enforceable resource wrapper</td>
   * </tr>
   * </table><p>
   * Policy complaince is enforced by carrying out three tasks: determining the current enforcement level,
   * determining the enforcement action, and then taking the enforcement action.
   * <p>
   * The AccountAuthority class determines the enforcement action.
   * @param enforceableAccount A deferred param representing an enforceable resource wrapper.
   * @return The return code.
   * @throws RetryException if the work flow should be retried after a specified interval, instead of being
   * recorded as an error.
   * 
   */
  public ProcessResult enforcePolicy(EnforceableAccount enforceableAccount) throws RetryException {
    JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, enforceableAccount);
    ReconciliationHandlerEntryExit.aspectOf()
        .ajc$before$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$1$cd102c33(point);
  
    ProcessResult result;  
    try {
  
      // Any ITIMException from the lookups or the enforcement is turned into a ProcessResult below
      // rather than propagated; only RetryException can escape this method.
      Account account = enforceableAccount.getAccount(); 
      AccountEntity accountEntity = new AccountEntity(account);
      ServiceEntity serviceEntity = accountEntity.getService();
      Person owner = enforceableAccount.getAccountOwner(); 
      Service service = (Service)serviceEntity.getDirectoryObject();
      // Throws WorkflowExtensionException when the setting cannot be read; that is caught below as
      // an ITIMException only if it extends that type.
      int serviceEnforcement = resolveServiceEnforcement(service); 
      AccountCompliance compliance = enforceableAccount.getCompliance(); 
  
      //Get the compliance of the account
      int accountCompliance = account.getCompliance();
  
      //Get enforcement action
      //Account, AccountCompliance are obtained from enforceableAccount object
      AccountEnforcement accountEnforcement = AccountAuthority.analyzeEnforcement(
        serviceEnforcement, accountCompliance, compliance);
      
      //Set the adapter to use the current context
      PolicyFulfillmentAdapter fulfillmentAdapter  = new PolicyFulfillmentAdapter(ctx);
  
      //Take the enforcement action
      result = fulfillmentAdapter.enforceAccountCompliance(accountEnforcement, account, owner, service);
      
    } catch (ITIMException e) { 
      // The failure becomes the workflow result so the process records an outcome instead of
      // aborting.
      result = ExceptionUtil.constructResult(e);
    }
  
    // Both the success and the converted-failure paths reach here, so the exit trace logs
    // whichever result is returned.
    if (ReconciliationHandlerEntryExit.ajc$if_1830()) {
      ReconciliationHandlerEntryExit.aspectOf()
          .ajc$afterReturning$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$2$c29bdfb4(result,
          ajc$tjp_1);
    }
    return result;
  }

  /**
   * This service retrieves from the service definition the enforcement action, 
   * based on the type of compliance check for this service
   * @param service The service dirobj Instance
   * @return The enforcement setting
   * @throws WorkflowExtensionException if the setting cannot be read
   */
  private int resolveServiceEnforcement (Service service) throws WorkflowExtensionException {
    JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, service);
    ReconciliationHandlerEntryExit.aspectOf()
        .ajc$before$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$1$cd102c33(point);
    // Assigned only inside the try; the catch always throws, so no unassigned value can be
    // returned.
    int enforcementlevel; 
    
    try {
      //Without a setting, 0 is used
      enforcementlevel = ComplianceAlertOption.getComplianceAlertSetting(service, 0);
      
    } catch (PolicyAnalysisException e) {
      // A PolicyAnalysisException is wrapped so callers handle a single exception type.
      throw WorkflowExtensionException.wrapException(e);
    }
    
    if (ReconciliationHandlerEntryExit.ajc$if_1836()) {
      ReconciliationHandlerEntryExit.aspectOf()
          .ajc$afterReturning$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$8$17eb3104(enforcementlevel,
          ajc$tjp_2);
    }
    return enforcementlevel; 
  }
 
  //---------------------------------------------------------------------------//
  // Static Initialization                                                     //
  //---------------------------------------------------------------------------//
  static {  
    // The join-point statics must be built before any method of this class runs, since each method
    // passes them to the tracing aspect.
    Factory factory = new Factory("ReconciliationHandler.java", ReconciliationHandler.class);
    ajc$tjp_0 = factory.makeSJP("method-execution",
        factory.makeMethodSig("1-setContext-com.ibm.itim.workflowextensions.ReconciliationHandler-com.ibm.itim.workflow.engine.ExecutionContext:-ctx:--void-"),
        64);
    ajc$tjp_1 = factory.makeSJP("method-execution",
        factory.makeMethodSig("1-enforcePolicy-com.ibm.itim.workflowextensions.ReconciliationHandler-com.ibm.itim.policy.dynanalysis.EnforceableAccount:-enforceableAccount:-com.ibm.itim.workflow.engine.RetryException:-com.ibm.itim.workflow.model.type.ProcessResult-"),
        88);
    ajc$tjp_2 = factory.makeSJP("method-execution",
        factory.makeMethodSig("2-resolveServiceEnforcement-com.ibm.itim.workflowextensions.ReconciliationHandler-com.ibm.itim.dataservices.model.domain.Service:-service:-com.ibm.itim.workflowextensions.WorkflowExtensionException:-int-"),
        108);
    // Sets the logger the tracing aspect uses for this class; the before advice calls isLoggable()
    // on it, so a traced call made before this line would throw NullPointerException.
    ReconciliationHandlerEntryExit.ajc$interFieldInit$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$com_ibm_itim_workflowextensions_ReconciliationHandler$__TRC();
    CLASS_NAME = ReconciliationHandler.class.getName();
    traceLogger = JLogUtil.getTraceLogger( CLASS_NAME);
    // Profiling output goes to a separate category prefixed with "profiling.", so it can be
    // enabled independently of the trace logger.
    profilingTraceLogger = JLogUtil.getTraceLoggerByCategory("profiling." + CLASS_NAME);
  }

} // end of ReconcilationHandler
