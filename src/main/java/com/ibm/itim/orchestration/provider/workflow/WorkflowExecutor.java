/*
 * Runs an object profile operation by starting a workflow process for it. executeOperation takes
 * the requester, tenant, description, comment and parent details from one of three context types
 * and builds the process argument list. It then has a ProcessManager from getProcessManager create
 * the process. For workflow callers, onSubmit afterwards marks the parent's pending activity. Bean
 * lookup and creation failures are rethrown as OrchestrationException, while tenant-lookup and
 * parent-activity errors are only logged.
 */
package com.ibm.itim.orchestration.provider.workflow;

import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ObjectProfileOperation;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.orchestration.ApplicationOrchestrationContext;
import com.ibm.itim.orchestration.OperationHandle;
import com.ibm.itim.orchestration.OrchestrationContext;
import com.ibm.itim.orchestration.OrchestrationException;
import com.ibm.itim.orchestration.UserOrchestrationContext;
import com.ibm.itim.orchestration.provider.OrchestrationExecutor;
import com.ibm.itim.orchestration.workflow.WorkflowOrchestrationContext;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.definition.MissingProcessDefinition;
import com.ibm.itim.workflow.definition.WorkflowDefinitionException;
import com.ibm.itim.workflow.model.type.ICallback;
import com.ibm.itim.workflow.model.type.ProcessData;
import com.ibm.itim.workflow.model.type.ProcessInfo;
import com.ibm.itim.workflow.model.type.ProcessResult;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;

import javax.ejb.CreateException;
import javax.naming.NamingException;

public class WorkflowExecutor implements OrchestrationExecutor
{

   /**
    * Resolves the class through classForName and caches it in workflowExecutorClass. The cached
    * value survives class initialization because that later field declaration has no initializer
    * to reset it.
    */
   private static final String CLASS_NAME = (WorkflowExecutor.workflowExecutorClass == null ? (WorkflowExecutor.workflowExecutorClass = classForName("com.ibm.itim.orchestration.provider.workflow.WorkflowExecutor")) : WorkflowExecutor.workflowExecutorClass).getName();

   private static final PDLogger traceLogger = JLogUtil.getTraceLogger( CLASS_NAME );

   public OperationHandle executeOperation( DirectoryObjectEntity thisPointer, ObjectProfileOperation operation,
                                            Object[] params, OrchestrationContext orchestrationContext )
   throws OrchestrationException
   {
      // Init variables
      WorkflowRequester wfRequester = null;
      DistinguishedName tenantDN = null;
      String description = null;
      String comment = null;
      // The schedule date comes from the context for every accepted type. The defaults below stay
      // in place for user and application contexts, which carry no parent IDs, background flag or
      // callback.
      Date at = orchestrationContext.getScheduleDate();
      long parentProcessID = 0;
      long parentActivityID = 0;
      boolean isBackground = false;
      ICallback callback = null;

      // Get workflow info from OrchestrationContext
      if( orchestrationContext instanceof UserOrchestrationContext )
      {
         UserOrchestrationContext userContext = (UserOrchestrationContext)orchestrationContext;
         DistinguishedName userDN = userContext.getUser();
         description = userContext.getDescription();
         comment
            = userContext.getComment();
         // User requests are recorded with requester type "U" and the user's DN, and the tenant is
         // derived from that same DN.
         wfRequester = new WorkflowRequester( "U", userDN );
         tenantDN = getTenantDN( userDN );
      }
      else if( orchestrationContext instanceof WorkflowOrchestrationContext )
      {
         WorkflowOrchestrationContext workflowContext = (WorkflowOrchestrationContext)orchestrationContext;
         description
            = workflowContext.getDescription();
         comment
            = workflowContext.getComment();
         parentProcessID = workflowContext.getProcessID();
         parentActivityID = workflowContext.getActivityID();
         wfRequester
            = new WorkflowRequester();
         wfRequester.setType( "S" );
         // The requester id is the parent activity id as text, so 42 becomes "42".
         wfRequester.setId( Long.toString(parentActivityID) );
         // This needs its own ProcessManager lookup; if it fails, the error is logged, tenantDN
         // stays null, and that null is passed on into ProcessData.
         tenantDN = getTenantDN( parentProcessID );

         isBackground = workflowContext.isBackground();
         callback = workflowContext.getCallback();
      }
      else if( orchestrationContext instanceof ApplicationOrchestrationContext )
      {
         ApplicationOrchestrationContext applicationContext = (ApplicationOrchestrationContext)orchestrationContext;
         tenantDN = applicationContext.getTenantDN();
         wfRequester
            = new WorkflowRequester( "P", tenantDN );
      }
      else
      {
         // Invalid orchestration context passed to executeOperation
         throw new OrchestrationException( "com.ibm.itim.orchestration.invalidOrchestrationContext", null );
      }

      // Argument order matters: for a non-static operation the target's directory object comes
      // first, then params in order. For example, two params give [object, p0, p1], and a static
      // operation with null params gives an empty list.
      ArrayList pData = new ArrayList();
      if( !operation.isStatic() )
      {
         //if operation is not static, thisPointer must be valid
         if (thisPointer == null)
         {
            throw new OrchestrationException("com.ibm.itim.orchestration.nullThisPointer", new Object[] {operation.getName()});
         }
         else
         {
            pData.add(thisPointer.getDirectoryObject());
         }
      }

      if (params != null)
      {
         for (int i = 0; i < params.length; i++)
         {
            pData.add( params[i] );
         }
      }

      // Populate the Workflow ProcessData and instantiate process
      ProcessData pd;
      // The definition DN string selects the workflow to start; parent IDs stay 0 unless a
      // workflow context supplied them.
      pd = new ProcessData( tenantDN, operation.getDefinitionDN().getAsString(), description, comment, at, pData );
      pd.setParentProcessID(parentProcessID);
      pd.setParentActivityID(parentActivityID);

      ProcessManager pMgr = null;
      try {
         pMgr = getProcessManager();
         long processID = pMgr.createProcess( wfRequester, pd, isBackground, callback );
         // onSubmit runs only after createProcess returns, so the parent activity is marked only
         // once the child process exists. Its own failures are logged and do not stop the handle
         // from being returned.
         onSubmit(pMgr, processID, orchestrationContext);
         return new WorkflowOperationHandle( processID );
      }
      catch (RemoteException e)
      {
         throw OrchestrationException.wrapException(e);
      }
      catch (NamingException e)
      {
         throw OrchestrationException.wrapException(e);
      }
      catch (CreateException e)
      {
         throw OrchestrationException.wrapException(e);
      }
      catch (WorkflowDefinitionException e)
      {
         // A missing definition gets its own message key carrying the exception's tokens; other
         // definition errors are wrapped as they are.
         if (e instanceof MissingProcessDefinition)
         {
            throw new OrchestrationException( "com.ibm.itim.orchestration.missingDefinition", e.getTokens() );
         }
         else
         {
            throw OrchestrationException.wrapException(e);
         }
      }
   }

   /**
    * Gets the distinguished name of the tenant associated with the DN provided.
    * If entity passed in is a user entity, the tenant DN acquired will be the user's tenant.
    * @param entityDN the distinguished name of the entity
    */
   protected DistinguishedName getTenantDN( DistinguishedName entityDN )
   {
      DITLayoutManager ditMgr = DITLayoutManager.getInstance();
      DITLayout ditLayout = ditMgr.getLayout();

      // The tenant is resolved from the entity's DN by the naming authority of the current DIT
      // layout.
      return ditLayout.getNamingAuthority().getTenantDN(entityDN);
   }

   /**
    * Looks up the tenant associated with a process and returns the tenant's DN.
    * @param processID long value representing the process id
    */
   protected DistinguishedName getTenantDN( long processID )
   {
      ProcessManager pMgr = null;
      try
      {
         pMgr = getProcessManager();
         ProcessInfo pInfo = pMgr.getProcessInfo( processID );
         return pInfo.getTenantDN();
      }
      catch (Exception e)
      {
         // Any failure, lookup or remote, is logged at DEBUG_MIN and the method falls through to
         // return null.
         traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "getTenantDN", e );
      }

      return null;
   }

   private void onSubmit( ProcessManager pMgr, long processID, OrchestrationContext ctx )
   {

      if (ctx instanceof WorkflowOrchestrationContext)
      {
         WorkflowOrchestrationContext wfctx = (WorkflowOrchestrationContext) ctx;
         try
         {
            // Completes the parent's pending activity with STATUS_WAIT_LOCK, using the process and
            // activity IDs held in the context.
            pMgr.completePendingActivity(wfctx.getProcessID(), wfctx.getActivityID(), new ProcessResult(ProcessResult.STATUS_WAIT_LOCK));
         }
         catch (Exception e)
         {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "onSubmit", e );
         }
      }

   }

   private ProcessManager getProcessManager() throws NamingException, CreateException, RemoteException
   {
      ProcessManagerHome pHome = (ProcessManagerHome) EJBFactory.getHome( "wf_ejb.enroleejb.ProcessManagerHome", (processManagerHomeClass == null ? (processManagerHomeClass = classForName("com.ibm.itim.workflow.admin.ejb.ProcessManagerHome")) : processManagerHomeClass) );
      // Each call looks up the home by name and creates a new ProcessManager, so a
      // workflow-context request creates one for the tenant lookup and another for process
      // creation.
      return pHome.create();
   }

   // Lazily resolved class references
   static Class processManagerHomeClass;
   /**
    * Both fields start null and are filled on first use by the expressions in the class-name
    * constant and in getProcessManager.
    */
   static Class workflowExecutorClass;

   /*
    * Loads a class by name, rethrowing a missing class as an unchecked error.
    */
   static Class classForName(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
         // Rethrowing as NoClassDefFoundError lets this method run inside field initializers and
         // expressions without checked-exception handling.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }


}
