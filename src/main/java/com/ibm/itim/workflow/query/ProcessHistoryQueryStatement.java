/*
 * Builds the SQL text that reads the PROCESSLOG rows of one process and of its child processes
 * with TYPE 'EP', ordered by CREATED then EVENTTYPE. The id is fixed at construction and inlined
 * twice. Each getStatement call is wrapped in entry and exit tracing by
 * ProcessHistoryQueryStatementEntryExit, whose singleton and logger this class's static
 * initializer sets up first.
 */
package com.ibm.itim.workflow.query;

import com.ibm.log.PDLogger;

import java.io.Serializable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ProcessHistoryQueryStatement implements WorkflowQueryStatement, Serializable {

    /**
     * Trace logger, assigned during class initialization through
     * ProcessHistoryQueryStatementEntryExit's set dispatch and read through its get dispatch.
     */
    public static PDLogger ajc$interField$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$__TRC;

    private static final String SELECTFIELDS = "SELECT"
            + " ID, PROCESS_ID, ACTIVITY_ID, CREATED, EVENTTYPE,"
            + " OLD_PARTICIPANT_TYPE, OLD_PARTICIPANT_ID,"
            + " NEW_PARTICIPANT_TYPE, NEW_PARTICIPANT_ID,"
            + " REQUESTOR_TYPE, REQUESTOR, OLD_STATE,"
            + " NEW_STATE, DATA_ID, NEW_DATA FROM ";

    private static final String FROM = "enrole.PROCESSLOG ";

    private static final String WHERECLAUSE = "WHERE process_id IN ";

    private static final String SELECTID = "(SELECT ID FROM enrole.PROCESS ";

    private static final String WHEREFROMCLAUSE = "WHERE ID = ";

    /**
     * Opens a second parenthesis; ANDCLAUSE closes both it and the subquery opened by SELECTID.
     */
    private static final String ORCLAUSE = " OR (PARENT_ID = ";

    private static final String ANDCLAUSE = " and TYPE = 'EP')) ORDER BY CREATED, EVENTTYPE";

    // Static join point of getStatement() used for entry/exit tracing
    private static final JoinPoint.StaticPart GET_STATEMENT_SJP;

    private long process_id;

    static {
	try {
	    Factory factory = new Factory("ProcessHistoryQueryStatement.java",
		    Class.forName("com.ibm.itim.workflow.query.ProcessHistoryQueryStatement"));
	    GET_STATEMENT_SJP = factory.makeSJP("method-execution",
		    factory.makeMethodSig("1-getStatement-com.ibm.itim.workflow.query.ProcessHistoryQueryStatement----java.lang.String-"),
		    62);
	    ProcessHistoryQueryStatementEntryExit.ajc$interFieldInit$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$com_ibm_itim_workflow_query_ProcessHistoryQueryStatement$__TRC();
	} catch (Throwable t) {
	    // Written as a throw so this branch never completes normally and GET_STATEMENT_SJP stays
	    // definitely assigned; a non-Error throwable then surfaces as ExceptionInInitializerError.
	    throw rethrow(t);
	}
    }

    public ProcessHistoryQueryStatement(long processId) {
	process_id = processId;
    }

    /**
     * @return The SQL query for the log entries of the process and of its
     *         child processes of type 'EP'
     */
    public String getStatement() {
	JoinPoint joinPoint = Factory.makeJP(GET_STATEMENT_SJP, this, this);
	// The before advice records in a static flag whether DEBUG_MAX tracing is on for this call.
	ProcessHistoryQueryStatementEntryExit.aspectOf()
		.ajc$before$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$1$cd102c33(joinPoint);
	StringBuffer sBuffer = new StringBuffer();
	sBuffer.append(ProcessHistoryQueryStatement.SELECTFIELDS);
	sBuffer.append(ProcessHistoryQueryStatement.FROM);
	sBuffer.append(ProcessHistoryQueryStatement.WHERECLAUSE);
	sBuffer.append(ProcessHistoryQueryStatement.SELECTID);
	sBuffer.append(ProcessHistoryQueryStatement.WHEREFROMCLAUSE);
	// For processId 42 the result ends: WHERE process_id IN (SELECT ID FROM enrole.PROCESS WHERE
	// ID = 42 OR (PARENT_ID = 42 and TYPE = 'EP')) ORDER BY CREATED, EVENTTYPE.
	sBuffer.append(process_id);
	sBuffer.append(ProcessHistoryQueryStatement.ORCLAUSE);
	sBuffer.append(process_id);
	sBuffer.append(ProcessHistoryQueryStatement.ANDCLAUSE);
	String statement = sBuffer.toString();
	// Exit is traced only when the flag, last written by any caller's before advice, is true.
	if (ProcessHistoryQueryStatementEntryExit.ajc$if_320()) {
	    ProcessHistoryQueryStatementEntryExit.aspectOf()
		    .ajc$afterReturning$com_ibm_itim_workflow_query_ProcessHistoryQueryStatementEntryExit$2$c29bdfb4(statement,
		    GET_STATEMENT_SJP);
	}
	return statement;
    }

    // Rethrows any throwable unchanged, bypassing checked exception rules
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	throw (T) thrown;
    }
}
