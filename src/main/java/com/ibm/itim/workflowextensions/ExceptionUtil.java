package com.ibm.itim.workflowextensions;

import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.workflow.model.type.ProcessResult;

/**
 * Turns the failure of a workflow extension into the result of its activity.
 */
public class ExceptionUtil {

	/**
	 * Returns a failed result whose description is the exception's message id and
	 * tokens in XML form, so the message is shown in the reader's language.
	 */
	public static ProcessResult constructResult(ITIMException e) {
		// Every exception gives a FAILED result. No value is passed for the third argument.
		return new ProcessResult(ProcessResult.FAILED, e.toXML(), null);
	}
}
