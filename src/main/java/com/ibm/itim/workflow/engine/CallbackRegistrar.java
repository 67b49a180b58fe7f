/*
 * Persists and fires process callbacks through the context's deferred write manager:
 * registerCallback queues an insert of a CallbackInfo, and startCallback later sends each stored
 * message if the process is closed and queues its deletion.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.workflow.model.type.CallbackInfo;
import com.ibm.itim.workflow.model.type.EntityFailure;
import com.ibm.itim.workflow.model.type.ICallback;
import com.ibm.itim.workflow.model.type.WorkflowState;

import java.util.Collection;
import java.util.Iterator;

public class CallbackRegistrar {

	public static final void registerCallback(ExecutionContext ctx,
			ICallback callback) {

		CallbackInfo record = new CallbackInfo();

		record.setProcessId(ctx.getProcessId());
		record.setCallbackMessage(new CallbackMessage(ctx.getProcessId(),
				callback));

		// add WriteOperation (type 0) to persist callback
		ctx.getDeferredWriteManager().add(
				new CallbackWriteOperation(WriteOperation.INSERT, record));

	}

	public static final void startCallback(ExecutionContext ctx)
			throws EntityFailure {

		// Retrieves all callback messages for process
		Collection list = CallbackStore.getInstance().findByProcessID(
				ctx.getProcessId());

		if (list.size() > 0) {

			// The state is read once, so every record gets the same decision; when the process is
			// not closed, the records are still queued for deletion without being sent.
			String state = ctx.getProcessInfo().getState();

			for (Iterator it = list.iterator(); it.hasNext();) {
				
				CallbackInfo info = (CallbackInfo) it.next();

				// Invokes callback if process has finished
				if (WorkflowState.isClosedState(state)) {
					CallbackMessage msg = info.getCallbackMessage();
					msg.extractProcessStateInfo(ctx);
					msg.send();
				}

				// add WriteOperation (type 2) for remove callback
				ctx.getDeferredWriteManager().add(
						new CallbackWriteOperation(WriteOperation.DELETE,
								info));
			}
		}

	}

}
