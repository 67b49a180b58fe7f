package com.ibm.itim.workflow.apphelper;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.workflow.engine.WorkflowDataMediator;
import com.ibm.itim.workflow.model.WorkflowProcess;
import com.ibm.itim.workflow.model.type.EntityServiceFailure;
import com.ibm.itim.workflow.model.type.MissingEntity;
import com.ibm.itim.workflow.model.type.WorkflowState;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.naming.NamingException;

/**
 * This is a help class used by the WORKFLOW application implementation.
 * This utility class manipulates the database table ENROLE.PENDING.
 *
 */
public class ProvisioningRequestManager {

    /**
     * Rows are keyed by process id, and completePending deletes every row of a process at once.
     */
    private static final String sqlCreate = "INSERT INTO ENROLE.PENDING (PROCESS_ID, PERSON_DN, SERVICE_DN) VALUES (?, ?, ?)";
    private static final String sqlPendingServicesByPerson = "SELECT PROCESS_ID,SERVICE_DN FROM ENROLE.PENDING WHERE PERSON_DN = ?";
    private static final String sqlDeleteByProcessId = "DELETE FROM ENROLE.PENDING WHERE PROCESS_ID = ?";
 
    // retrieve a connection through the data connection manager
    private static Connection getConnection() throws NamingException, SQLException {
    	return DBConnectionManager.getConnection();
    }

    /**
     * Configure a RequestKey to track workflows in the ENROLE.PENDING table.
     * @param processInfo Process information for the workflow instance of interest.
     * @return A RequestKey that can be saved/removed in the ENROLE.PENDING table.
     */
    public static RequestKey getRequestKey(WorkflowProcess processInfo)
    {
        // The key holds only the process id, so keys for different services in the same process
        // are equal.
        return new RequestKey(
        		processInfo.getId()
        		);
    }
    
    /**
     * Create a request key to track the combination of processId and serviceDN.
     * Register the request in the ENROLE.PENDING table.
     * @param processInfo Process information for the workflow instance of interest.
     * @param personDN DN of the person who will use the services being provisioned.
     * @param serviceDN DN of the service being provisioned.
     * @return A RequestKey both representing the processInfo/serviceDN combination as well
     * as corresponding to a record inserted into the ENROLE.PENDING table.
     * @throws NamingException
     * @throws SQLException
     */
    public static RequestKey createPending(
    		WorkflowProcess processInfo,
    		DistinguishedName personDN,
    		DistinguishedName serviceDN
    		) throws NamingException, SQLException {
        // get database connection through data base connection mananger
        Connection conn = getConnection();
        
        // The id is read once so that the inserted row and the returned key carry the same value.
        long processId = processInfo.getId();
        try {
        	// insert the request
    		PreparedStatement ps = conn.prepareStatement(sqlCreate);
            try {
        	    ps.setLong(1, processId);
        	    ps.setString(2, personDN.getAsString());
        	    ps.setString(3, serviceDN.getAsString());
            	int rc = ps.executeUpdate();
            	// Any row count other than 1 is raised as IllegalStateException. The finally
            	// blocks still close the statement and the connection.
            	if (rc != 1) {
            		throw new IllegalStateException("Request " + processId + " has already been recorded.");
            	}
            } finally {
        	    ps.close();
            }
        } finally {
        	conn.close();
        }
        
    	return new RequestKey( processId );
    }
    
    /**
     * Load a set of service DNs that are being provisioned for the person in question.
     * Only services corresponding to runnable workflows are returned.
     * @param personDN DN of the person of interest. 
     * @return A Set of distinct services (DNs) that are actively being provisioned for this person.
     */
    public static Set searchForPendingServices(DistinguishedName personDN) throws NamingException, SQLException {
        // get database connection through data base connection mananger
        Connection conn = getConnection();
        // search for the pending requests
        HashSet pendingServiceSet = new HashSet();
        try {
        	PreparedStatement ps = conn.prepareStatement(sqlPendingServicesByPerson);
            try {
            	ps.setString(1, personDN.getAsString());
                ResultSet rs = ps.executeQuery();
                try {
                    WorkflowDataMediator mediator = WorkflowDataMediator.getInstance();
                	while (rs.next()) {
                		try {
                			// check if the process is currently runnable
                			WorkflowProcess processInfo = mediator.getProcessInfo(rs.getLong(1));
                			// Rows for processes that are no longer runnable are skipped but left in
                			// the table. The HashSet collapses the same service pending in several
                			// processes into one entry.
                			if (WorkflowState.isRunnableState(processInfo.getState())) {
                				pendingServiceSet.add(new DistinguishedName(rs.getString(2)));
                			}
                		} catch (MissingEntity e) {
                			// A MissingEntity or EntityServiceFailure skips only this row, and
                			// the scan continues with the next one.
                			e.printStackTrace(System.out);
                		} catch (EntityServiceFailure e) {
                			e.printStackTrace(System.out);
                		}
                	}
                } finally {
                	rs.close();
                }
            } finally {
            	ps.close();
            }
        } finally {
        	conn.close();
        }
        
        return pendingServiceSet;
    }
    
    /**
     * Remove the request record from the database once the workflow has completed
     * @param key the request key that was previously recorded for the workflow
     * @throws NamingException
     * @throws SQLException
     */
    public static void completePending( RequestKey key ) throws NamingException, SQLException {
    	// The connection starts null so that the finally block skips close when getConnection
    	// itself throws.
    	Connection conn = null;
        try {
            // get database connection through data base connection mananger
            conn = getConnection();
            PreparedStatement ps = conn.prepareStatement(sqlDeleteByProcessId);
            try {
        	    ps.setLong(1, key.getProcessId());
            	// The row count is ignored, so completing a key that has no rows is not an error.
            	ps.executeUpdate();
            } finally {
        	    ps.close();
            }
        } finally {
        	if (conn != null) {
        		conn.close();
        	}
        }
    }
}
