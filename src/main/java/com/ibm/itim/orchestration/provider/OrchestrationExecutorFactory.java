package com.ibm.itim.orchestration.provider;

import com.ibm.itim.dataservices.model.ObjectProfileOperation;
import com.ibm.itim.orchestration.OrchestrationException;

/**
 * Maps an operation type to the executor that runs it; only workflow operations are supported.
 */
public class OrchestrationExecutorFactory
{

   /**
    * Creates an orchestration executor to handle the <code>ObjectProfileOperation</code>
    * @param operation the <code>ObjectProfileOperation</code>
    * @return the OrchestrationExecutor
    * @throws OrchestrationException if the supplied <code>ObjectProfileOperation</code> is not of type workflow,
    *  or if an error occurs loading the executor
    */
   public OrchestrationExecutor create( ObjectProfileOperation operation ) throws OrchestrationException
   {
      // The type match ignores case, so "workflow" and "Workflow" both select the workflow
      // executor.
      if (operation.getType().equalsIgnoreCase( "WORKFLOW" ))
      {
         // Load the workflow executor by name
         try
         {
            // The executor is loaded by name at run time, so this package has no compile-time link
            // to the workflow package; it needs a public no-argument constructor.
            Class executeClass = Class.forName( "com.ibm.itim.orchestration.provider.workflow.WorkflowExecutor" );
            return (OrchestrationExecutor) executeClass.newInstance();
         }
         catch (ClassNotFoundException e)
         {
            // Each load failure is wrapped the same way, keeping the original exception as the
            // cause.
            throw createExecutorFailure(e);
         }
         catch (InstantiationException e)
         {
            throw createExecutorFailure(e);
         }
         catch (IllegalAccessException e)
         {
            throw createExecutorFailure(e);
         }
      }
      else
      {
         // Any other type fails here, with the type passed as the message argument.
         throw new OrchestrationException( "com.ibm.itim.orchestration.operationTypeNotSupported",
                                           new Object[] {operation.getType()} );
      }
   }

   /**
    * Create an OrchestrationException holding the message and stack trace from the cause.
    *
    * @param cause the cause of the executor load failure
    * @return an instance of OrchestrationException
    */
   private OrchestrationException createExecutorFailure(Throwable cause)
   {
      // The cause's message is passed as the message argument and may be null.
      return new OrchestrationException("com.ibm.itim.orchestration.executorLoadFailure",
                                        new Object[] {cause.getMessage() },
                                        cause);
   }
}
