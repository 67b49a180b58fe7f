/*
 * Defines the single entry point for running an object profile operation against an optional
 * target entity, with arguments and a caller context, returning a handle to the started work.
 */
package com.ibm.itim.orchestration.provider;

import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.ObjectProfileOperation;
import com.ibm.itim.orchestration.OperationHandle;
import com.ibm.itim.orchestration.OrchestrationContext;
import com.ibm.itim.orchestration.OrchestrationException;

public interface OrchestrationExecutor
{
   public OperationHandle executeOperation( DirectoryObjectEntity thisPointer, ObjectProfileOperation operation, Object[] params, OrchestrationContext ctx )
   throws OrchestrationException;

}
