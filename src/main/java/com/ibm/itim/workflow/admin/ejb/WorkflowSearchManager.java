/*
 * Runs read-only SQL against the workflow tables and turns each result row into a value object.
 * getProcesses executes a caller-supplied query and maps named columns into ProcessInfoOC objects,
 * while getAssignments binds an activity id into a fixed join of WORKITEM, ACTIVITY and PROCESS
 * and maps columns by position into Assignment objects. Each call gets its own connection from
 * DBConnectionManager and closes the result set, then the statement, then the connection in nested
 * finally blocks, so all three are released even if mapping a row throws. Apart from the constant
 * SQL text, the methods share no state.
 */
package com.ibm.itim.workflow.admin.ejb;

import com.ibm.log.PDLogger;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.workflow.model.Assignment;
import com.ibm.itim.workflow.model.type.EntityFailure;
import com.ibm.itim.workflow.model.type.ProcessInfo;
import com.ibm.itim.workflow.model.type.ProcessInfoOC;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.itim.workflow.util.DateStringConverter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Date;
import java.util.Vector;

import javax.ejb.EJBException;
import javax.naming.NamingException;

public class WorkflowSearchManager {
	public static PDLogger ajc$interField$com_ibm_itim_workflow_admin_ejb_WorkflowSearchManagerEntryExit$__TRC;
	
	/** 
	 * SQL for getting the work item assignments of an activity
	 */
	private static final String sqlGetAssignments =
        "SELECT W.ID,W.CREATED,W.DUE_DATE,W.LOCK_OWNER,W.DESCRIPTION,W.PROCESS_DEFINITION_ID,W.ACTIVITY_DEFINITION_ID"
		+ ",W.PROCESS_ID,W.ACTIVITY_ID,A.SUBTYPE,A.TYPE,P.SUBJECT,P.REQUESTER_NAME,P.REQUESTEE_NAME"
		+ " FROM " + DBConnectionManager.DBOWNER + ".WORKITEM W,"
			+ DBConnectionManager.DBOWNER + ".ACTIVITY A,"
			+ DBConnectionManager.DBOWNER + ".PROCESS P "
		+ "WHERE P.ID = W.PROCESS_ID AND A.ID = W.ACTIVITY_ID AND W.ACTIVITY_ID = ?";


	 /** 
	  * Runs an SQL query used for retrieving process instances and builds
	  * the process information of each returned row.
	  * @param sSQL the SQL Query
	  * @param sortColName the sort column name
	  * @return a collection containing process information that was
	  * looked up.
	  */
	public static Collection getProcesses(String sSQL, String sortColName) {
		// Stays empty, not null, when the query matches no rows.
		Collection processes = new Vector();

		try {
			Connection conn = DBConnectionManager.getConnection();
			try {
				// A plain Statement runs sSQL exactly as given, so the query must select every
				// column read by name below, from ID through TENANT, or the getter throws
				// SQLException, which surfaces as EJBException.
				Statement stmt = conn.createStatement();
				try {
					ResultSet rs = stmt.executeQuery(sSQL);
					try {
						// 1-based index
						int resultCount = 1;
						// Each row becomes one ProcessInfoOC, and rows are added in the order the
						// result set returns them.
						while (rs.next())
						{
							ProcessInfo processInfo = new ProcessInfoOC();
							processInfo.setId(rs.getLong("ID"));
							processInfo.setParentProcessId(rs.getLong("PARENT_ID"));
							processInfo.setParentActivityId(rs.getLong("PARENT_ACTIVITY_ID"));
							processInfo.setName(rs.getString("NAME"));
							processInfo.setProcessType(rs.getString("TYPE"));
							processInfo.setProcessDefID(rs.getString("DEFINITION_ID"));
							// The requester is built from two columns, the requester type and the
							// requester DN.
							WorkflowRequester requester = new WorkflowRequester(rs.getString("REQUESTER_TYPE"),
									 new DistinguishedName(rs.getString("REQUESTER")));
							processInfo.setRequester(requester);
							processInfo.setRequesterName(rs.getString("REQUESTER_NAME"));
							processInfo.setDescription(rs.getString("DESCRIPTION"));
							processInfo.setPriority(rs.getShort("PRIORITY"));
							// The time columns are stored as strings and turned into Date objects
							// by DateStringConverter.
							processInfo.setTimeScheduled(DateStringConverter.stringToDate(rs.getString("SCHEDULED")));
							processInfo.setTimeStarted(DateStringConverter.stringToDate(rs.getString("STARTED")));
							processInfo.setTimeCompleted(DateStringConverter.stringToDate(rs.getString("COMPLETED")));
							processInfo.setLastModified(DateStringConverter.stringToDate(rs.getString("LASTMODIFIED")));
							processInfo.setTimeSubmitted(DateStringConverter.stringToDate(rs.getString("SUBMITTED")));
							processInfo.setState(rs.getString("STATE"));
							// The requestee is kept twice: REQUESTEE as a DN and REQUESTEE_NAME as
							// display text.
							processInfo.setRequesteeDN(new DistinguishedName(rs.getString("REQUESTEE")));
							processInfo.setRequestee(rs.getString("REQUESTEE_NAME"));
							processInfo.setSubject(rs.getString("SUBJECT"));
							processInfo.setComment(rs.getString("COMMENTS"));
							processInfo.setResult(rs.getString("RESULT_SUMMARY"));
							processInfo.setTenantDN(new DistinguishedName(rs.getString("TENANT")));
							boolean added = false;
							added = processes.add(processInfo);
							// Logs each process id at debug level as it is mapped.
							SystemLog.getInstance().logDebug(WorkflowSearchManager.class.getName(), 
									"ID:" + processInfo.getId());
							resultCount++;
						}
					} finally {
						rs.close();
					}
				} finally {
					stmt.close();
				}
			} finally {
				conn.close();
			}
		} catch (SQLException se) {
			// SQL failures are logged before they are wrapped, but a NamingException from the
			// connection lookup is wrapped without logging.
			SystemLog.getInstance().logError(
				WorkflowSearchManager.class.getName(),
				"Uncaught exception.", se);
			throw new EJBException(se);
		} catch (NamingException ne) {
			throw new EJBException(ne);
		}

		return processes;
	}
	
    
    /**
     * Gets the work item assignments of an activity.
     * @param activityId the activity id
     * @return collection of Assignment objects
     */
    public static Collection getAssignments(long activityId)
                           throws EntityFailure
    {
        Vector participantVector = new Vector();
        try
        {
            Connection conn = DBConnectionManager.getConnection();
            try
            {

                // Uses a prepared statement whose only parameter is the activity id.
                PreparedStatement ps = conn.prepareStatement(WorkflowSearchManager.sqlGetAssignments);
                try
                {
                    ps.setLong(1, activityId);
                    ResultSet rs = ps.executeQuery(); 
                    try
                    {
                        // Columns are read by position in the SELECT order of sqlGetAssignments.
                        // For example, index 3 is W.DUE_DATE and index 10 is A.SUBTYPE, so any
                        // change to that select list needs matching index changes here.
                        while(rs.next())
                        {                        	
                            Assignment assignment = new Assignment();
                            assignment.setId(rs.getLong(1));
                            // The created time is a string converted by DateStringConverter, but
                            // the due date is read as a long of milliseconds.
                            assignment.setTimeCreated(DateStringConverter.stringToDate(rs.getString(2)));
                            // A SQL NULL in DUE_DATE makes getLong return 0, which gives a Date at
                            // the epoch rather than no date.
                            assignment.setDueDate(new Date(rs.getLong(3)));
                            assignment.setLockOwner(new DistinguishedName(rs.getString(4)));
                            assignment.setDescription(rs.getString(5));
                            assignment.setProcessDesignId(rs.getString(6));
                            assignment.setActivityDesignId(rs.getString(7));
                            assignment.setProcessId(rs.getLong(8));
                            assignment.setActivityId(rs.getLong(9));
                            assignment.setActivitySubType(rs.getString(10));
                            assignment.setActivityType(rs.getString(11));
                            assignment.setSubject(rs.getString(12));
                            // Requester and requestee get the name columns P.REQUESTER_NAME and
                            // P.REQUESTEE_NAME, not DNs.
                            assignment.setRequester(rs.getString(13));
                            assignment.setRequestee(rs.getString(14));
                            participantVector.add(assignment);
                            
                        }
                    }
                    finally
                    {
                        rs.close();
                    }
                }
                finally
                {
                    ps.close();
                }
            }
            finally
            {
                conn.close();
            }
        }
        catch(NamingException ne)
        {
           // Naming and SQL failures are both rethrown through EntityFailure.wrapException, and
           // nothing is logged here.
           throw EntityFailure.wrapException(ne);
        }
        catch(SQLException se)
        {
           throw EntityFailure.wrapException(se);
        }
        
        // An activity with no work items yields an empty Vector.
        return participantVector;
    }
}
