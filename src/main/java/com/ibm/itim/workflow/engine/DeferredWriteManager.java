package com.ibm.itim.workflow.engine;

import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Collects the write operations of one transaction and runs them when the
 * transaction completes: operations on the same record are merged, and all are
 * run in the order of WriteOperation.compareTo (priority, then id, operation and
 * sequence).
 */
public class DeferredWriteManager {
	public static PDLogger ajc$interField$com_ibm_itim_workflow_engine_DeferredWriteManagerEntryExit$__TRC;

	private List operations = new ArrayList();

	/**
	 * Numbers every added operation in order of addition. Neither flush nor clear resets it.
	 */
	private int sequence = 0;

	/**
	 * Adds a write operation, merging it into an earlier one on the same record
	 * when the two can be merged.
	 */
	public void add(WriteOperation wo) {
		// The number is taken even when wo is then merged away.
		wo.setSequence(sequence++);
		for (Iterator it = operations.iterator(); it.hasNext();) {
			WriteOperation pending = (WriteOperation) it.next();
			// The first pending operation that both allows and accepts the merge takes wo. merge
			// is only asked after checkMerge holds.
			if (pending.checkMerge(wo) && pending.merge(wo)) {
				return;
			}
		}
		operations.add(wo);
	}

	/**
	 * Runs the pending write operations in order and forgets them.
	 */
	public void flush() {
		// The list is swapped before running, so operations added during execute go to the next
		// flush. If an execute throws, the operations left in toRun are dropped and never run.
		List toRun = operations;
		operations = new ArrayList();
		Collections.sort(toRun);
		for (Iterator it = toRun.iterator(); it.hasNext();) {
			WriteOperation wo = (WriteOperation) it.next();
			wo.execute();
			wo.clear();
		}
	}

	/**
	 * Drops the pending write operations without running them.
	 */
	public void clear() {
		operations.clear();
	}
}
