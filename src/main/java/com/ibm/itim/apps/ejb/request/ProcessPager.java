/*
 * Pages workflow process query results for the PagerWrapper framework through one shared
 * ProvisioningQueryStatement. The constructor sizes each query result set. getResults runs the
 * completed or pending query and caches the list in currentResults. Before the next page is
 * fetched, determineStartPoint takes the first or last cached process as the anchor and writes its
 * sort value, id and direction into the statement. setSortInfo and reverse also change that same
 * statement, so each call affects every later query.
 */
package com.ibm.itim.apps.ejb.request;

import com.ibm.itim.apps.ejb.organization.PagerWrapper;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.workflow.model.WorkflowException;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.itim.workflow.provisioning.ProvisioningQueryStatement;
import com.ibm.itim.workflow.query.InvalidQueryException;
import com.ibm.itim.workflow.query.WorkflowProcessQuery;
import com.ibm.itim.workflow.util.DateStringConverter;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Vector;

class ProcessPager extends PagerWrapper {

	/**
	 * The class object is cached in processPagerClass on first use. processPagerClass has no
	 * initializer, so the value stored here is not reset when its later declaration is reached.
	 */
	private static final String CLASS_NAME = (ProcessPager.processPagerClass == null ? (ProcessPager.processPagerClass = classForName("com.ibm.itim.apps.ejb.request.ProcessPager")) : ProcessPager.processPagerClass).getName();
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

	/**
	 * The one statement that every query runs. It carries set size, sort info, start point and
	 * direction from call to call.
	 */
	private ProvisioningQueryStatement wfqStatement = null;

	static Class processPagerClass;

	public ProcessPager(ProvisioningQueryStatement wfqStatement, String sortBy, int pageSize, int pageLinks) {
		super(sortBy, pageSize, pageLinks);
		this.wfqStatement = wfqStatement;
		// Reads page size and links back from the superclass after its constructor has stored
		// them; for example, pageSize 20 and pageLinks 3 give a set size of 20*3+1 = 61.
		this.wfqStatement.setSetSize(super.getPageSize() * super.getPageLinks() + 1);
	} //constructor


	protected void setSortInfo(String sortBy, int order) {
		wfqStatement.setSortInfo(sortBy, order);
	}

	/**
	 * Determine starting point for paging new page requests.
	 *
	 * @param pageNo
	 */
	protected void determineStartPoint(int pageNo) {
		String startPoint = null;
		String id = null;
		
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "determineStartPoint","pageNo: " + pageNo);
		}

		WorkflowProcess wfFromProcess = null;

		// With no cached results, startPoint and id stay null, and setStartPoint gets null for
		// both.
		if ((currentResults != null) && (currentResults.size() != 0)) {
			if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "determineStartPoint",
					"Current results found with size " + currentResults.size() +
					".  determining what to query...");
			}

			//determine starting point.  If we're going ascending, we should use the last item in currentResults list
			//if we're going descending, then use the 0th element in the current results
			if (bound) {                //we are going lower

				if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "determineStartPoint","Going LOWER");
				}

				// When bound is true the query moves toward lower values, so the first cached
				// process is the anchor.
				wfFromProcess = (WorkflowProcess) currentResults.get(0);
			}
			else {
				if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "determineStartPoint","Going HIGHER");
				}
				// Otherwise the last cached process is the anchor, for paging toward higher
				// values.
				wfFromProcess = (WorkflowProcess) currentResults.get(currentResults.size() - 1);
			}

			// A null sort key is replaced by "ID" and stored back in the field, so later calls
			// also sort by ID.
			if (sortBy == null) {
				sortBy = "ID";
			}

			//test for each sort attribute
			if (sortBy.equals("ID")) {
				startPoint = String.valueOf(wfFromProcess.getId());
			}
			else if (sortBy.equals("SUBMITTED")) {
				Date timeFromSubmitted = wfFromProcess.getTimeSubmitted();
				// A process with no submission time leaves startPoint null, while id is still set
				// below.
				if (timeFromSubmitted != null)
					startPoint = DateStringConverter.dateToString(timeFromSubmitted);
			}
			else if (sortBy.equals("COMPLETED")) {
				Date timeFromCompleted = wfFromProcess.getTimeCompleted();
				// A process that has not completed has no completion time, so startPoint stays
				// null here too.
				if (timeFromCompleted != null)
					startPoint = DateStringConverter.dateToString(timeFromCompleted);
			}
			else if (sortBy.equals("PROCESS_TYPE")) {
				startPoint = wfFromProcess.getProcessType();
			}
			else if (sortBy.equals("REQUESTER_NAME")) {
				startPoint = wfFromProcess.getRequesterName();
			}
			else if (sortBy.equals("REQUESTEE_NAME")) {
				startPoint = wfFromProcess.getRequesteeName();
			}
			else if (sortBy.equals("SUBJECT")) {
				startPoint = wfFromProcess.getSubject();
			}
			else if (sortBy.equals("STATUS")) {
				startPoint = wfFromProcess.getState();
			}
			else {
				// Any unrecognized sort key falls back to the process id as the start value.
				startPoint = String.valueOf(wfFromProcess.getId());
			}

			// The anchor's id is passed with the sort value whatever the sort key.
			id = String.valueOf(wfFromProcess.getId());
		}

		wfqStatement.setStartPoint(startPoint, id);
		// The direction is written on every call, even when no start point was found.
		wfqStatement.setOperation(bound);
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "determineStartPoint",
				"Operation: " + bound + " startPoint: " + startPoint +
				" id: " + id);
		}
	}

	/**
	 * The processType argument is not used; the passed statement alone decides the query. An empty
	 * result becomes a new empty Vector, and any other result is returned as is.
	 */
	public Collection getAllCompletedProcesses(ProvisioningQueryStatement wfqStatement,
		String processType) throws AppProcessingException {
		
		Collection processList = getAllProcesses(wfqStatement);
		if (processList.size() == 0) {
			return new Vector();
		}
		else {
			return processList;
		}
	}

	private boolean isPendingState(String state) {
		return
		(state.equals("R") ||
		state.equals("I") ||
		state.equals("S"));

	}

	/**
	 * Behaves like getAllCompletedProcesses: processType is ignored and an empty result is swapped
	 * for a new Vector.
	 */
	public Collection getAllPendingProcesses(ProvisioningQueryStatement wfqStatement,
		String processType) throws AppProcessingException {
		
		Collection processList = getAllProcesses(wfqStatement);
		if (processList.size() == 0) {
			return new Vector();
		}
		else {
			return processList;
		}
	}


	/**
	 * Runs the statement through a new WorkflowProcessQuery. Both query exceptions are logged at
	 * DEBUG_MIN and rethrown as AppProcessingException, which carries only the message and not the
	 * cause.
	 */
	private Collection getAllProcesses(ProvisioningQueryStatement wfqStatement)
	throws AppProcessingException {

		SystemLog.getInstance();
		WorkflowProcessQuery wfpQuery = new WorkflowProcessQuery();
		try {
			return wfpQuery.execute(wfqStatement);
		} catch (InvalidQueryException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
				"getAllProcesses", e);
			throw new AppProcessingException(e.getMessage());
		} catch (WorkflowException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
				"getAllProcesses", e);
			throw new AppProcessingException(e.getMessage());
		}
	}

	/**
	 * If we need to refresh the page without any paging we simply return currentResults list.
	 *
	 * @see com.ibm.itim.apps.ejb.organization.PagerWrapper#getAll()
	 */
	public Collection getAll() {

		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getAll", "Returning all results.");
		}
		// Returns the cached page without running a query.
		return currentResults;
	}

	public Collection getResults()
	throws Exception {

		// The process kind on the statement picks the query. If it is neither completed nor
		// pending, currentResults is left unchanged and returned.
		if (wfqStatement.getProcess() == ProvisioningQueryStatement.COMPLETED_PROCESS) {

			if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getResults", "Getting completed processes...");
			}
			// The cast requires the query to return a List, or a ClassCastException is thrown; the
			// empty-result Vector is a List.
			currentResults =
				(List) getAllCompletedProcesses(wfqStatement, wfqStatement.getProcessType());
		}
		else if (wfqStatement.getProcess() == ProvisioningQueryStatement.PENDING_PROCESS) {

			if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getResults", "Getting pending processes...");
			}
			currentResults =
				(List) getAllPendingProcesses(wfqStatement, wfqStatement.getProcessType());
		}
		return currentResults;
	}

	protected void reverse() {
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "reverse",
				"Reversing sortOrder.");
		}
		// Flips the sort order on the shared statement, so the next query reads the other way.
		wfqStatement.reverse();
	}

	/**
	 * Loads a class by name, rethrowing a ClassNotFoundException as a NoClassDefFoundError.
	 * @param className
	 * @return the loaded class
	 */
	static Class classForName(String className) {
		// Turning the checked ClassNotFoundException into an error lets the static initializer of
		// CLASS_NAME call this without a try block.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException exc) {
			throw new NoClassDefFoundError(exc.getMessage());
		}
	}
}
