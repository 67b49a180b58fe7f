/*
 * Runs two kinds of queued workflow actions and turns each outcome into a ProcessResult. reconcile
 * sends a reconciliation message tagged with the current activity id from the shared
 * ExecutionContext and reports that the work is pending. modifyHostSelectionPolicy adds, modifies
 * or removes a host selection policy and computes the resulting service moves. It then splits
 * those moves into affected users and evaluation errors. Both methods catch their failures and
 * return a result with status "SF" instead of throwing.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicy;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicyEntity;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicyFactory;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicySearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.messaging.MessageSender;
import com.ibm.itim.messaging.MessageSenderHome;
import com.ibm.itim.policy.HostSelectionPolicyAdd;
import com.ibm.itim.policy.HostSelectionPolicyAuthority;
import com.ibm.itim.policy.HostSelectionPolicyEvaluationError;
import com.ibm.itim.policy.HostSelectionPolicyModify;
import com.ibm.itim.policy.HostSelectionPolicyRemove;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.policy.ServiceMove;
import com.ibm.itim.remoteservices.ejb.mediation.WFReconciliationMessageObject;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationUnit;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.XMLExceptionUtil;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class provides specialize method executing functions. 
 * It is intended for executing queued actions in the work flow process. 
 *
 * @see com.ibm.itim.workflow.engine.ExecutionContext
 *
 */
public class ApplicationExecutor
{
    public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_ApplicationExecutorEntryExit$__TRC;
  /**
   * Execution context supplied at construction; reconcile reads the activity id from it, and
   * modifyHostSelectionPolicy does not use it.
   */
  protected ExecutionContext ctx;

  private static final String CLASS_NAME = ApplicationExecutor.class.getName();
  
  /**
   * Trace logger shared by all instances; per-move evaluation errors are logged at DEBUG_MAX and
   * caught exceptions at DEBUG_MIN.
   */
  private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ApplicationExecutor.class);
  
  /**
   * Class constructor.
   * 
   * @param ctx the context in which the executor operates.
   */
  public ApplicationExecutor(ExecutionContext ctx){
    this.ctx = ctx;
  }
  
  /**
   * Schedules a reconciliation process for execution.
   * 
   * @param serviceDN the service DN.
   * @param reconUnit the reconciliation unit.
   *
   * @return a pending result if reconciliation was scheduled
   * successfully or a failed result otherwise.
   */
  public ProcessResult reconcile(DistinguishedName serviceDN, ReconciliationUnit reconUnit)
  {
    ProcessResult result;
    try
    {
      // This early return is inside the try block, so a null argument yields status "SF" with no
      // data, and nothing is sent.
      if (serviceDN == null || reconUnit == null)
      {
        return new ProcessResult("SF", "Invalid data input", null);
      }
      // The activity id travels with the message as a decimal string, so an id of 42 is sent as
      // "42" and also appears in the pending status text.
      long activityId = ctx.getActivityId();
      // Any failure from here on is caught below, including a failed home lookup, create or send;
      // the caller then gets "SF" with the exception class name and message.
      MessageSenderHome msHome = (MessageSenderHome) EJBFactory.getHome("wf_ejb.enroleejb.MessageSenderHome", MessageSenderHome.class);
      MessageSender sender = msHome.create();
      WFReconciliationMessageObject msgObj = new WFReconciliationMessageObject(serviceDN.getAsString(), reconUnit,
                                                                               Long.toString(activityId));
      sender.send(msgObj);

      // Create process return data
      ArrayList prData = new ArrayList();
      // The return data holds two empty lists in a fixed order, and the pending result carries
      // them.
      prData.add(new ArrayList());
      prData.add(new ArrayList());
      // The result is STATUS_WAIT_LOCK with code "PE", so the step stays waiting after the message
      // is sent rather than completing here.
      result = new ProcessResult(ProcessResult.STATUS_WAIT_LOCK, "PE", "Scheduled reconciliation process " + activityId, prData);
    }
    catch (Exception e)
    {
      result = new ProcessResult("SF", e.getClass().getName() + ": " + e.getMessage(), null);
    }
    return result;
  }
                                          
  /**
   * Modifies the HostSelectionPolicy on disk and evaluates the modification against
   * services and users.
   * 
   * @param containerDN the containers DN.
   * @param policyDN the policy DN.
   * @param policy the policy object.
   * @param action the action that should be done, can be out of the folowing values
   * <ul>
   * <li>add</li>
   * <li>modify</li>
   * <li>remove</li>
   * </ul>
   *
   * @return a successful result if no policy evaluation errors occurred
   * or a failed result otherwise.
   */
  public ProcessResult modifyHostSelectionPolicy(CompoundDN containerDN, DistinguishedName policyDN, HostSelectionPolicy policy, String action)
  {
    // Stays null only until one of the paths below sets it; each path, including every catch,
    // assigns a result before the return.
    ProcessResult         result = null;
    final String          method = "modifyHostSelectionPolicy";
    HostSelectionPolicyAuthority authority = new HostSelectionPolicyAuthority();
    Collection serviceMoves = null;
    
    try
    {
      
      // 1. Create/Modify/Delete Database Entry
      if(action.equalsIgnoreCase("add"))
      {
        // For add and modify, service moves are calculated before the directory is written, so a
        // PolicyAuthorityException leaves the stored policy unchanged.
        serviceMoves = authority.calculateServiceMoves(new HostSelectionPolicyAdd(containerDN,policy));
        HostSelectionPolicyFactory factory = new HostSelectionPolicyFactory();
        
        // The policy is created under a separate DN with its first component dropped, while the
        // move calculation above already used containerDN as given.
        CompoundDN createHackDN = new CompoundDN(containerDN);  // ensure decendance of org container
        createHackDN.remove(0);                                 // orgchart root
        
        factory.create(createHackDN,policy);
      }
      else if(action.equalsIgnoreCase("modify"))
      {
        serviceMoves = authority.calculateServiceMoves(new HostSelectionPolicyModify(policy));
        HostSelectionPolicyEntity entity = new HostSelectionPolicyEntity(policy);
        entity.update();
      }
      else if(action.equalsIgnoreCase("remove"))
      {
        HostSelectionPolicySearch search = new HostSelectionPolicySearch();
        HostSelectionPolicyEntity entity = search.lookup(policyDN);
        
        // work on a local temp object
        HostSelectionPolicy hsp = (HostSelectionPolicy)entity.getDirectoryObject();
        // The policy object and its parent container are captured before entity.remove() so they
        // are still available to the move calculation after the entry is deleted.
        OrganizationalContainerEntity containerEntity = (OrganizationalContainerEntity) entity.getParent();
        
        entity.remove();
        // Unlike add and modify, removal happens first and moves are calculated afterwards, so a
        // calculation failure here is reported after the entry is already gone.
        serviceMoves = authority.calculateServiceMoves(new HostSelectionPolicyRemove(containerEntity,hsp));
      }
      
      // 2. 
      // Error handling 
      // Build method output parameters
      
      Vector affectedUsers = new Vector();
      int   errorCount = 0;
      
      if (serviceMoves != null)
      {
        for (Iterator it=serviceMoves.iterator(); it.hasNext();)
        {
          Object o = it.next();
          
          // Elements that are not ServiceMove instances are skipped and counted neither as
          // affected users nor as errors.
          if (o instanceof ServiceMove)
          {
            ServiceMove move = (ServiceMove)o;
            
            HostSelectionPolicyEvaluationError oldPolicyError = move.getOldServiceEvaluationError();
            HostSelectionPolicyEvaluationError newPolicyError = move.getNewServiceEvaluationError();
            
            // A move counts as an error once if either side has an evaluation error, even when
            // both do. For example, three moves with only one clean move give one affected user
            // and an errorCount of 2.
            if(oldPolicyError == null && newPolicyError == null)  // user matches both services
            {
              // HINT:  parameter mapping for action
              DistinguishedName userDN = move.getPerson().getDistinguishedName();
              affectedUsers.add(userDN);
              continue;
            }
            // Host Selection Policy Error, collect information
            if ((oldPolicyError != null) && (traceLogger.isLoggable(Level.DEBUG_MAX)))
            {
              traceLogger.text(Level.DEBUG_MAX, this, method, "Old Policy Error:" + oldPolicyError.getErrorMessage());
            }
            if ((newPolicyError != null) && (traceLogger.isLoggable(Level.DEBUG_MAX)))
            {
              traceLogger.text(Level.DEBUG_MAX, this, method, "New Policy Error:" + newPolicyError.getErrorMessage());
            }
            errorCount++;
          }
        }
      } 
      
      // Create process return data
      Vector prData = new Vector();
      prData.add(affectedUsers);
      
      if (errorCount > 0)
      {
        String resultCode = "com.ibm.itim.workflow.FAILED_SELECTION_POLICY";
        // The error count is the only argument passed to the XML message for this result code.
        // With an errorCount of 2, the failure message is built from the code and the value 2.
        String message = XMLExceptionUtil.toXML(resultCode, new Object[] {new Integer(errorCount)});
        result = new ProcessResult("SF", message, prData);
      }
      else
      {
        result = new ProcessResult("SS", null, prData);
      }
    }
    catch (PolicyAuthorityException e)
    {
      // Every handler below builds the same "[class] message" text, logs the exception at
      // DEBUG_MIN, and returns "SF" with null data, so the affected-user list is not returned on
      // an exception.
      String message = "[" + e.getClass().getName() + "] " + e.getMessage();
      traceLogger.exception(Level.DEBUG_MIN, this, method, e, message);
      result = new ProcessResult("SF", message, null);
    }
    catch (ObjectNotFoundException e)
    {
      String message = "[" + e.getClass().getName() + "] " + e.getMessage();
      traceLogger.exception(Level.DEBUG_MIN, this, method, e, message);
      result = new ProcessResult("SF", message, null);
    }
    catch (ModelIntegrityException e)
    {
      String message = "[" + e.getClass().getName() + "] " + e.getMessage();
      traceLogger.exception(Level.DEBUG_MIN, this, method, e, message);
      result = new ProcessResult("SF", message, null);
    }
    catch (ModelRemoveException e)
    {
      String message = "[" + e.getClass().getName() + "] " + e.getMessage();
      traceLogger.exception(Level.DEBUG_MIN, this, method, e, message);
      result = new ProcessResult("SF", message, null);
    }
    catch (ModelCreationException e)
    {
      String message = "[" + e.getClass().getName() + "] " + e.getMessage();
      traceLogger.exception(Level.DEBUG_MIN, this, method, e, message);
      result = new ProcessResult("SF", message, null);
    }
    catch (ModelCommunicationException e)
    {
      String message = "[" + e.getClass().getName() + "] " + e.getMessage();
      traceLogger.exception(Level.DEBUG_MIN, this, method, e, message);
      result = new ProcessResult("SF", message, null);
    }
    catch (RuntimeException e)                  // catch any other runtime exception 
    {
      String message = "[" + e.getClass().getName() + "] " + e.getMessage();
      traceLogger.exception(Level.DEBUG_MIN, this, method, e, message);
      result = new ProcessResult("SF", message, null);
    }
    
    return result;
  }
  
  /**
   * Loads a class by name and reports a missing class as NoClassDefFoundError carrying the
   * original message, so callers need not handle the checked ClassNotFoundException.
   */
  static Class class$(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
