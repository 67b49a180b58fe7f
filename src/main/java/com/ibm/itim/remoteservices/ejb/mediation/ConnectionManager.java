package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.util.DBConnectionManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.NamingException;

/** This utility class is responsible for the creation of connections to the ITIM data
 *  source, as well as for the tidy closing of these.
 *
 */
class ConnectionManager {

    /** Creates a connection to the ITIM data source
     *
     */
    Connection getDSConnection() throws RemoteServicesException {
        // Both checked lookup failures are wrapped in RemoteServicesException, keeping the
        // original as the cause.
        try {
            return DBConnectionManager.getConnection();
        }
        catch (SQLException sqle) {
            throw new RemoteServicesException(sqle.getMessage(), sqle);
        }
        catch(NamingException e) {
            throw new RemoteServicesException(e.getMessage(), e);
        }
    }

    /** closes connection, statement, and result - separately, not
     *  dependent upon each other
     */
    void safeClose(Connection conn, Statement stmt, ResultSet resultSet) {
        // first the result, then statement, then connection
        safeClose(resultSet);
        // Nulling the parameters only clears the local copies; the caller's references still point
        // to the closed objects.
        resultSet = null;
        safeClose(stmt);
        stmt = null;
        safeClose(conn);
        conn = null;
    }

    /** closes the given connection, w/out needing to check for <CODE>null</CODE>
     * @param conn connection to be closed
     */
    void safeClose(Connection conn) {
        if ( conn != null ) {
        try {
            conn.close();
            conn = null;
        }
        catch(Exception e) {
            // The error is logged, not thrown, so one failing close does not stop the remaining
            // closes in safeClose(conn, stmt, resultSet).
            SystemLog.getInstance().logError(
                this, "[ConnectionManager.safeClose] Exception, message: " +
                    e.getMessage(), e);
        }
        }
    }

    /** closes the given statement, w/out needing to check for <CODE>null</CODE>
     * @param stmt statement to be closed
     */
    void safeClose(Statement stmt) {
        if ( stmt != null ) {
            try {
                stmt.close();
                stmt = null;
            }
            catch(Exception e) {
                // The error is logged, not thrown, so the connection is still closed afterwards.
                SystemLog.getInstance().logError(
                    this, "[ConnectionManager.safeClose] Exception, message: " +
                        e.getMessage(), e);
            }
        }
    }

    /** closes the given result, w/out needing to check for <CODE>null</CODE>
     * @param result result to be closed
     */
    void safeClose(ResultSet result) {
        if ( result != null ) {
            try {
                result.close();
                result = null;
            }
            catch(Exception e) {
                // The error is logged, not thrown, so the statement and connection are still
                // closed.
                SystemLog.getInstance().logError(
                    this, "[ConnectionManager.safeClose] Exception, message: " +
                        e.getMessage(), e);
            }
        }
    }

}
