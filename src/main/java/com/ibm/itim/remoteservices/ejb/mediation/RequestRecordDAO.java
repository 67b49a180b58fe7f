package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.ObjectSerializer;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

import javax.naming.NamingException;

/**
 * Data access object (DAO) implementation for mediation request records
 */
class RequestRecordDAO {

    /**
     * This is a message key, not display text. It is thrown by getRequestRecord when no row
     * matches.
     */
    protected static final String RECORD_NOT_FOUND =
        "com.ibm.itim.remoteservices.ejb.mediation.RequestRecordDAO.RECORD_NOT_FOUND";
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(RequestRecordDAO.class);
    private static final String CLASS_NAME = RequestRecordDAO.class.getName();

    /*
     * List of columns in the select statement.
     * KEEP IN SYNC with the column order read in
     * createRequestRecordFromResultSet()
     */
    private static final String SELECT_STMT_COLUMNS =
        "REQUEST_ID," + "PROVIDER_ID," + "TARGET," + "TYPE," + "OPERATION," + "DATA,"
            + "CONNECTION_POINT," + "SERVICE_DN," + "REQUEST_TIME";

    /**
     * The lighter column list used by the ID-only finders. Its order must stay in sync with
     * createRequestRecordFromResultSetIdTimeOnly.
     */
    private static final String SELECT_STMT_COLUMNS_ID_TIME_ONLY =
        "REQUEST_ID," + "REQUEST_TIME";

    // flag to limit search results to the specified number
    // a value of "0" or "-1" means to not limit the search
    private long findLimit = 0;

    /*
     * Gets the request record for the ID.
     * @param id request id
     * @returns request record
     * @throws RemoteServicesException RECORD_NOT_FOUND if no record exists
     */
    RequestRecord getRequestRecord(String id)
        throws RemoteServicesException {
        traceLogger.text(
            Level.DEBUG_MAX,
            CLASS_NAME,
            "getRequestRecord",
            "id = " + id);
        // Declare local objects

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // get connection
            conn = getDSConnection();
            // construct prepared statement
            stmt =
                conn.prepareStatement("SELECT " +
                    SELECT_STMT_COLUMNS +
                    " FROM REMOTE_SERVICES_REQUESTS"
                    + " WHERE " + "REQUEST_ID = ?");
            // set parameters
            stmt.setString(1, id);
            // execute query
            rs = stmt.executeQuery();

            // If several rows share the id, only the first row returned is used.
            if (!rs.next()) {
                traceLogger.text(
                    Level.DEBUG_MIN,
                    CLASS_NAME,
                    "getRequestRecord",
                    "No request record found for id = " + id);
                // RECORD_NOT_FOUND is passed as the message, so callers can compare the message
                // with this key to tell a missing record from a database failure.
                throw new RemoteServicesException(RECORD_NOT_FOUND);
            }

            return createRequestRecordFromResultSet(rs);

        } catch (NamingException e) {
            traceLogger.exception(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "getRequestRecord",
                e,
                e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        } catch (SQLException e) {
            traceLogger.exception(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "getRequestRecord",
                e,
                e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        } finally {
            // This runs on both the normal return and the error paths. The record is fully built
            // before the result set is closed.
            safeClose(conn, stmt, rs);
        }
    }

    /**
     * Create request record from DB result set
     *
     * @param rs ResultSet with columns REQUEST_ID, PROVIDER_ID,
     *           TARGET, TYPE, OPERATION, DATA, CONNECTION_POINT,
     *           SERVICE_DN and REQUEST_TIME set.
     * @return request record built from ResultSet
     */
    private RequestRecord createRequestRecordFromResultSet(ResultSet rs)
        throws RemoteServicesException {
        // find the columns in the result set
        String requestID = "";
        try {
            // Reading by position depends on the column order in SELECT_STMT_COLUMNS. Any reorder,
            // addition or removal there must be matched here, one col++ per column.
            int col = 1; // REQUEST_ID
            requestID = rs.getString(col++);

            String providerID = rs.getString(col++);

            // A NULL TARGET is still passed to the DistinguishedName constructor.
            DistinguishedName target = new DistinguishedName(rs.getString(col++));

            RequestRecord.Type type = RequestRecord.Type.getType(rs.getInt(col++));

            RequestRecord.Operation op = RequestRecord.Operation.getOperation(rs.getInt(col++));

            Object data = null;
            ConnectionPoint cp = null;
            // A NULL DATA column leaves data as null. A non-null CLOB is read whole and
            // deserialized.
            Reader reader = rs.getCharacterStream(col++);
            if (reader != null) {
                String dataStr = getRequestRecordData(reader);
                traceLogger.text(
                    Level.DEBUG_MAX,
                    CLASS_NAME,
                    "createRequestRecordFromResultSet",
                    "Size of serialized DATA read from database:"
                        + ((dataStr != null) ? dataStr.length() : 0));
                data = getObject(dataStr);
            }

            // get the binary big object information
            InputStream blobStream = rs.getBinaryStream(col++);
            // A NULL CONNECTION_POINT leaves cp null. On insert, a null ConnectionPoint is written
            // as a zero-length array, not as NULL, so such rows take this branch with an empty
            // array.
            if (blobStream != null) {

                // read all the bytes from the stream
                byte[] cpBytes = readInputStream(blobStream);

                traceLogger.text(
                    Level.DEBUG_MAX,
                    CLASS_NAME,
                    "createRequestRecordFromResultSet",
                    "Size of serialized CONNECTION_POINT read from database: "
                        + (cpBytes != null ? cpBytes.length : 0));

                // deserialize the ConnectionPoint
                cp = deserializeConnectionPoint(cpBytes);

            }

            DistinguishedName serviceDN = new DistinguishedName(rs.getString(col++));

            // REQUEST_TIME must be non-null, because getTime() is called on the Timestamp without
            // a check.
            Date requestTime = new Date(rs.getTimestamp(col++).getTime());

            // expire time is not set
            Date expireTime = null;

            return new RequestRecord(
                requestID,
                providerID,
                target,
                type,
                op,
                data,
                serviceDN,
                requestTime,
                expireTime,
                cp);
        } catch (SQLException e) {
            traceLogger.exception(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "createRequestRecordFromResultSet",
                e,
                e.getMessage() + ", requestID=" + requestID);
            throw new RemoteServicesException(e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            traceLogger.exception(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "createRequestRecordFromResultSet",
                e,
                e.getMessage() + ", requestID=" + requestID);
            throw new RemoteServicesException(e.getMessage(), e);
        } catch (IOException e) {
            traceLogger.exception(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "createRequestRecordFromResultSet",
                e,
                e.getMessage() + ", requestID=" + requestID);
            throw new RemoteServicesException(e.getMessage(), e);
        }
    }

    /**
     * Create request record from DB result set but ONLY containing request id
     * and request time
     *
     * @param providerID Mediator ID
     * @param type Request type
     * @param rs ResultSet with columns REQUEST_ID and REQUEST_TIME.
     *
     * @return request record built from ResultSet
     */
    private RequestRecord createRequestRecordFromResultSetIdTimeOnly(
        String providerID,
        RequestRecord.Type type,
        ResultSet rs)
        throws RemoteServicesException {

        // find the columns in the result set
        String requestID = "";
        try {
            // The column order must match SELECT_STMT_COLUMNS_ID_TIME_ONLY: REQUEST_ID, then
            // REQUEST_TIME.
            int col = 1; // REQUEST_ID
            requestID = rs.getString(col++);

            Date requestTime = new Date(rs.getTimestamp(col++).getTime());

            // Target, operation, data, service DN, expire time and connection point are left null.
            // Callers of the ID-only finders must fetch the full record with getRequestRecord
            // before using those fields.
            return new RequestRecord(
                requestID,
                providerID,
                null,
                type,
                null,
                null,
                null,
                requestTime,
                null,
                null);
        } catch (SQLException e) {
            traceLogger.exception(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "createRequestRecordFromResultSet",
                e,
                e.getMessage() + ", requestID=" + requestID);
            throw new RemoteServicesException(e.getMessage(), e);
        }
    }

    /**
     * Reads all bytes from input stream.
     *
     * @param is input stream to read
     * @return byte array containing all the bytes read
     */
    private byte[] readInputStream(InputStream is)
        throws IOException {
        // A null stream gives an empty array rather than null, so callers can always read length.
        if (is == null) {
            return new byte[0];
        }

        ByteArrayOutputStream result = new ByteArrayOutputStream();

        // allocate buffer to hold bytes read
        byte buf[] = new byte[2048];

        // loop while bytes remain to read
        while (true) {

            // read next buffer of data
            int rdLen = is.read(buf, 0, buf.length);
            // Only -1 marks the end. A short read is simply appended, and the loop goes on.
            if (rdLen == -1)
                break;

            // append buffer to existing bytes
            result.write(buf, 0, rdLen);
        }

        return result.toByteArray();
    }

    /*
     * Updates the request record type for the record specified.
     * @param id request id to update record for
     * @param type new request type for this record
     * @throws RemoteServicesException
     */
    void updateRequestRecordType(String id, RequestRecord.Type type)
        throws RemoteServicesException {
        // Declare local objects

        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            // get connection
            conn = getDSConnection();
            // construct prepared statement
            stmt =
                conn.prepareStatement("UPDATE REMOTE_SERVICES_REQUESTS"
                    + " SET TYPE = ? WHERE REQUEST_ID = ?"
                    + " AND TYPE <> ?");

            // set parameters
            stmt.setInt(1, type.getValue());
            stmt.setString(2, id);
            // This is the same value as parameter 1, used for the "TYPE <> ?" guard.
            stmt.setInt(3, type.getValue());

            // execute query
            int cnt = stmt.executeUpdate();
            if (cnt == 1) {
                traceLogger.text(
                    Level.DEBUG_MAX,
                    CLASS_NAME,
                    "updateRequestRecordType",
                    "updateed request record: " + id);
            } else {
                traceLogger.text(
                    Level.DEBUG_MIN,
                    CLASS_NAME,
                    "updateRequestRecordType",
                    "No request record found for id = " + id);
            }
        } catch (NamingException e) {
            traceLogger.exception(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "updateRequestRecordType",
                e,
                e.getMessage() + ", requestID = " + id);
            throw new RemoteServicesException(e.getMessage(), e);
        } catch (SQLException e) {
            traceLogger.exception(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "updateRequestRecordType",
                e,
                e.getMessage() + ", requestID = " + id);
            throw new RemoteServicesException(e.getMessage(), e);
        } finally {
            safeClose(conn, stmt, null);
        }
    }

    /**
     * Removes the specified record.
     * @param id request id of the record to remove
     * @throws RemoteServicesException
     */
    void removeRequestRecord(String id)
        throws RemoteServicesException {
        // Declare local objects

        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            // get connection
            conn = getDSConnection();
            // construct prepared statement
            stmt =
                conn.prepareStatement("DELETE FROM REMOTE_SERVICES_REQUESTS"
                    + " WHERE REQUEST_ID = ?");

            // set parameters
            stmt.setString(1, id);

            // execute query
            int cnt = stmt.executeUpdate();
            if (cnt == 1) {
                traceLogger.text(
                    Level.DEBUG_MAX,
                    CLASS_NAME,
                    "removeRequestRecord",
                    "removed request record: " + id);
            } else {
                traceLogger.text(
                    Level.DEBUG_MIN,
                    CLASS_NAME,
                    "removeRequestRecord",
                    "No request record found for id = " + id);
            }
        } catch (NamingException e) {
            traceLogger.exception(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "removeRequestRecord",
                e,
                e.getMessage() + ", requestID = " + id);
            throw new RemoteServicesException(e.getMessage(), e);
        } catch (SQLException e) {
            traceLogger.exception(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "removeRequestRecord",
                e,
                e.getMessage() + ", requestID = " + id);
            throw new RemoteServicesException(e.getMessage(), e);
        } finally {
            safeClose(conn, stmt, null);
        }
    }

    /*
     * Finds the intra-recon requests with the given operation for the target.
     * @param serviceDN service of the requests
     * @param target target of the requests
     * @param operation operation of the requests
     * @throws RemoteServicesException
     */
    Set findRequests(
        DistinguishedName serviceDN,
        DistinguishedName target,
        RequestRecord.Operation operation)
        throws RemoteServicesException {
        // Declare local objects

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // get connection
            conn = getDSConnection();
            // construct prepared statement
            String selectStmt =
                "SELECT " + SELECT_STMT_COLUMNS +
                    " FROM REMOTE_SERVICES_REQUESTS" +
                    " WHERE " + "SERVICE_DN = ? AND "
                    + "OPERATION = ? AND " + "TARGET = ? AND "
                    + "TYPE = ?";

            // Only 0 and -1 mean "no limit". Any other value, negatives included, is passed to
            // addRowLimitToSQLSelectString.
            if (findLimit != 0 && findLimit != -1) {
                selectStmt =
                    DBConnectionManager.addRowLimitToSQLSelectString(selectStmt, findLimit);
                traceLogger.text(
                    Level.DEBUG_MAX,
                    CLASS_NAME,
                    "findRequests(target)",
                    "using limit=" + findLimit);
            }
            stmt = conn.prepareStatement(selectStmt);

            // set parameters
            stmt.setString(1, serviceDN.toString());
            // Parameter order follows the WHERE clause: service DN, operation, target, type.
            stmt.setInt(2, operation.getValue());
            stmt.setString(3, target.toString());
            // This overload always searches intra-recon requests, whatever type the caller has in
            // mind.
            stmt.setInt(4, RequestRecord.Type.INTRA_RECON_REQUEST.getValue());

            // execute query
            rs = stmt.executeQuery();

            // create a set for the request records
            Set requests = new HashSet();

            // loop for each row in the result set
            while (rs.next()) {
                RequestRecord requestRecord = createRequestRecordFromResultSet(rs);
                requests.add(requestRecord);
            }

            // log the number of requests found
            if (!requests.isEmpty()) {
                traceLogger.text(
                    Level.DEBUG_MAX,
                    CLASS_NAME,
                    "findRequests(target)",
                    "found "
                        + requests.size()
                        + " op="
                        + operation.getValue()
                        + " request records for "
                        + target.toString());
            }

            // return the requests found
            return requests;
        } catch (NamingException e) {
            traceLogger.exception(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "findRequests(target)",
                e,
                e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        } catch (SQLException e) {
            traceLogger.exception(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "findRequests(target)",
                e,
                e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        } finally {
            safeClose(conn, stmt, rs);
        }
    }

    /*
     * Finds the specified type of requests for the specified steward.
     * @param mediatorID steward to find requests for.
     * @param requestType the type of requests to find
     * @throws RemoteServicesException
     */
    Vector findRequests(String mediatorID, RequestRecord.Type requestType)
        throws RemoteServicesException {

        // Declare local objects
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String selectStmt = null;

        try {
            // get connection
            conn = getDSConnection();

            // construct prepared statement
            selectStmt =
                "SELECT " + SELECT_STMT_COLUMNS +
                    " FROM REMOTE_SERVICES_REQUESTS" +
                    " WHERE " + "PROVIDER_ID = ? AND "
                    + "TYPE = ?" + " ORDER BY REQUEST_TIME";

            if (findLimit != 0 && findLimit != -1) {
                selectStmt =
                    DBConnectionManager.addRowLimitToSQLSelectString(selectStmt, findLimit);
                traceLogger.text(
                    Level.DEBUG_MAX,
                    CLASS_NAME,
                    "findRequests(mediator)",
                    "type=" + requestType + " (" + requestType.getValueString() + ")"
                        + ", using limit=" + findLimit);
            }

            stmt = conn.prepareStatement(selectStmt);

            // set parameters
            stmt.setString(1, mediatorID);
            stmt.setInt(2, requestType.getValue());

            // execute query
            rs = stmt.executeQuery();

            // create a set for the request records
            Vector requests = new Vector();

            // loop for each row in the result set
            while (rs.next()) {
                RequestRecord requestRecord = createRequestRecordFromResultSet(rs);
                requests.add(requestRecord);
            }

            // log the number of requests found
            if (!requests.isEmpty()) {
                traceLogger.text(
                    Level.DEBUG_MAX,
                    CLASS_NAME,
                    "findRequests(mediator)",
                    "type="
                        + requestType
                        + " ("
                        + requestType.getValueString()
                        + "), found "
                        + requests.size()
                        + " request records for "
                        + mediatorID);
                // This can only trigger if the database returned more rows than the limit clause
                // should have allowed. In that case the trace logs the SQL text that was used.
                if (findLimit > 0 && requests.size() > findLimit) {
                    traceLogger.text(
                        Level.DEBUG_MID,
                        CLASS_NAME,
                        "findRequests(mediator)",
                        "# results > limit(" + findLimit + "), stmt \"" + selectStmt + "\"");
                }
            }

            // return the requests found
            return requests;
        } catch (NamingException e) {
            traceLogger.exception(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "findRequests",
                e,
                e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);

        } catch (SQLException e) {
            // When the statement text is known, it is logged with the bound values instead of the
            // exception. The exception itself is still passed on in the wrapper thrown below.
            if (selectStmt != null) {
                traceLogger.text(
                    Level.DEBUG_MIN,
                    CLASS_NAME,
                    "findRequests(mediator)",
                    "SQLException, stmt \"" + selectStmt + "\"" + ", provider(1)="
                        + mediatorID + ", type(2)=" + requestType);
            } else {
                traceLogger.exception(
                    Level.DEBUG_MIN,
                    CLASS_NAME,
                    "findRequests",
                    e,
                    e.getMessage());

            }
            throw new RemoteServicesException(e.getMessage(), e);
        } finally {
            safeClose(conn, stmt, rs);
        }
    }

    /*
     * Finds the specified type of requests for the specified steward.
     * @param mediatorID steward to find requests for.
     * @param requestType the type of requests to find
     * @param limit the maximum number of results, 0 or -1 - do not use limit
     * @throws RemoteServicesException
     */
    List findRequestsIDOnly(
        String mediatorID,
        RequestRecord.Type requestType,
        int limit)
        throws RemoteServicesException {
        // Date(0) is the epoch, so "REQUEST_TIME > ?" matches every row stored after 1970-01-01
        // 00:00:00 UTC. In effect this overload starts from the first page.
        return findRequestsIDOnly(mediatorID, requestType, new Date(0), limit);
    }

    /*
     * Finds the specified type of requests for the specified steward.
     * @param mediatorID steward to find requests for.
     * @param requestType the type of requests to find
     * @param lastRequestTime the time of the last request processed
     * @param limit the maximum number of results, 0 or -1 - do not use limit
     * @throws RemoteServicesException
     */
    List findRequestsIDOnly(
        String mediatorID,
        RequestRecord.Type requestType,
        Date lastRequestTime,
        int limit)
        throws RemoteServicesException {

        // Declare local objects
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String selectStmt = null;

        try {
            // get connection
            conn = getDSConnection();

            // construct prepared statement
            selectStmt =
                "SELECT " + SELECT_STMT_COLUMNS_ID_TIME_ONLY + " FROM REMOTE_SERVICES_REQUESTS"
                    + " WHERE " + "PROVIDER_ID = ?" + " AND TYPE = ?" + " AND REQUEST_TIME > ?"
                    + " ORDER BY REQUEST_TIME, REQUEST_ID";

            // Here the limit comes from the argument, not from findLimit. As in findRequests, only
            // 0 and -1 skip the row limit.
            if (limit != 0 && limit != -1) {
                selectStmt =
                    DBConnectionManager.addRowLimitToSQLSelectString(selectStmt, limit);
                traceLogger.text(
                    Level.DEBUG_MAX,
                    CLASS_NAME,
                    "findRequests(mediator,requestType,lastRequestTime)",
                    "type=" + requestType + " (" + requestType.getValueString() + ")"
                        + ", using limit=" + limit);
            }

            stmt = conn.prepareStatement(selectStmt);

            // set parameters
            stmt.setString(1, mediatorID);
            stmt.setInt(2, requestType.getValue());
            // Nanos are not cleared here, so a time read back from a row compares equal to the
            // stored second-precision value.
            stmt.setTimestamp(3, new java.sql.Timestamp(lastRequestTime.getTime()));

            // execute query
            rs = stmt.executeQuery();

            // create a set for the request records
            List requests = new LinkedList();

            // loop for each row in the result set
            while (rs.next()) {
                RequestRecord requestRecord =
                    createRequestRecordFromResultSetIdTimeOnly(
                        mediatorID,
                        requestType,
                        rs);
                requests.add(requestRecord);
            }

            // log the number of requests found
            if (!requests.isEmpty()) {
                traceLogger.text(
                    Level.DEBUG_MAX,
                    CLASS_NAME,
                    "findRequests(mediator)",
                    "type="
                        + requestType
                        + " ("
                        + requestType.getValueString()
                        + "), found "
                        + requests.size()
                        + " request records for "
                        + mediatorID);
                // This check reads the instance findLimit, not the limit argument that was applied
                // to this query.
                if (findLimit > 0 && requests.size() > findLimit) {
                    traceLogger.text(
                        Level.DEBUG_MID,
                        CLASS_NAME,
                        "findRequests(mediator)",
                        "# results > limit(" + findLimit + "), stmt \"" + selectStmt + "\"");
                }
            }

            // return the requests found
            return requests;
        } catch (NamingException e) {
            traceLogger.exception(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "findRequests",
                e,
                e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);

        } catch (SQLException e) {
            if (selectStmt != null) {
                traceLogger.text(
                    Level.DEBUG_MIN,
                    CLASS_NAME,
                    "findRequests(mediator)",
                    "SQLException" +
                        ", stmt \"" + selectStmt + '"' +
                        ", provider(1)=" + mediatorID +
                        ", type(2)=" + requestType);
            } else {
                traceLogger.exception(
                    Level.DEBUG_MIN,
                    CLASS_NAME,
                    "findRequests",
                    e,
                    e.getMessage());

            }
            throw new RemoteServicesException(e.getMessage(), e);
        } finally {
            safeClose(conn, stmt, rs);
        }
    } // findRequestsIDOnly(String, Type, Date, int)

    /*
     * Finds the specified type of requests for the specified steward.
     * @param mediatorID steward to find requests for.
     * @param requestType the type of requests to find
     * @param lastRequestTime the time of the last request processed
     * @param lastRequestID the id of the last request processed
     * @param limit the maximum number of results, 0 or -1 - do not use limit
     * @throws RemoteServicesException
     */
    List findRequestsIDOnly(
        String mediatorID,
        RequestRecord.Type requestType,
        Date lastRequestTime,
        String lastRequestID,
        int limit)
        throws RemoteServicesException {

        // Declare local objects
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String selectStmt = null;

        try {
            // get connection
            conn = getDSConnection();

            // construct prepared statement
            selectStmt =
                "SELECT " + SELECT_STMT_COLUMNS_ID_TIME_ONLY + " FROM REMOTE_SERVICES_REQUESTS"
                    + " WHERE " + "PROVIDER_ID = ?" + " AND TYPE = ?" + " AND REQUEST_TIME = ?"
                    + " AND REQUEST_ID > ?" + " ORDER BY REQUEST_ID";

            if (limit != 0 && limit != -1) {
                selectStmt =
                    DBConnectionManager.addRowLimitToSQLSelectString(selectStmt, limit);
                traceLogger.text(
                    Level.DEBUG_MAX,
                    CLASS_NAME,
                    "findRequests(mediator,requestType,lastRequestTime)",
                    "type=" + requestType + " (" + requestType.getValueString() + ")"
                        + ", using limit=" + limit);
            }

            stmt = conn.prepareStatement(selectStmt);

            // set parameters
            stmt.setString(1, mediatorID);
            stmt.setInt(2, requestType.getValue());
            stmt.setTimestamp(3, new java.sql.Timestamp(lastRequestTime.getTime()));
            stmt.setString(4, lastRequestID);

            // execute query
            rs = stmt.executeQuery();

            // create a set for the request records
            List requests = new LinkedList();

            // loop for each row in the result set
            while (rs.next()) {
                RequestRecord requestRecord =
                    createRequestRecordFromResultSetIdTimeOnly(
                        mediatorID,
                        requestType,
                        rs);
                requests.add(requestRecord);
            }

            // log the number of requests found
            if (!requests.isEmpty()) {
                traceLogger.text(
                    Level.DEBUG_MAX,
                    CLASS_NAME,
                    "findRequests(mediator)",
                    "type="
                        + requestType
                        + " ("
                        + requestType.getValueString()
                        + "), found "
                        + requests.size()
                        + " request records for "
                        + mediatorID);
                if (findLimit > 0 && requests.size() > findLimit) {
                    traceLogger.text(
                        Level.DEBUG_MID,
                        CLASS_NAME,
                        "findRequests(mediator)",
                        "# results > limit(" + findLimit + "), stmt \"" + selectStmt + "\"");
                }
            }

            // return the requests found
            return requests;
        } catch (NamingException e) {
            traceLogger.exception(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "findRequests",
                e,
                e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);

        } catch (SQLException e) {
            if (selectStmt != null) {
                traceLogger.text(
                    Level.DEBUG_MIN,
                    CLASS_NAME,
                    "findRequests(mediator)",
                    "SQLException" +
                        ", stmt \"" + selectStmt + '"' +
                        ", provider(1)=" + mediatorID +
                        ", type(2)=" + requestType);
            } else {
                traceLogger.exception(
                    Level.DEBUG_MIN,
                    CLASS_NAME,
                    "findRequests",
                    e,
                    e.getMessage());

            }
            throw new RemoteServicesException(e.getMessage(), e);
        } finally {
            safeClose(conn, stmt, rs);
        }
    } // findRequestsIDOnly(String, Type, Date, String, int)

    /**
     * set the find limit, used to control the maximum number of requests
     * returned from the findRequests() method. A value of 0 or -1 means no
     * limit will be used.
     *
     * @param limit the maximum number of requests returned from findRequests()
     */
    void setSearchLimit(long limit) {
        // Only the two findRequests methods use this limit directly. The ID-only finders take
        // their own limit argument.
        findLimit = limit;
    }

    /*
     * Creates the specified request record.
     * @param requestRecord the request record to store
     * @throws RemoteServicesException
     */
    void create(RequestRecord requestRecord)
        throws RemoteServicesException {
        traceLogger.text(
            Level.DEBUG_MAX,
            CLASS_NAME,
            "create",
            "requestID = " + requestRecord.getId());
        // Declare local objects

        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            // get connection
            conn = getDSConnection();

            // construct prepared statement
            stmt =
                conn.prepareStatement("INSERT INTO REMOTE_SERVICES_REQUESTS "
                    + "(PROVIDER_ID, REQUEST_ID, "
                    + "TYPE, OPERATION, TARGET, DATA, CONNECTION_POINT, "
                    + "SERVICE_DN, REQUEST_TIME) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");

            // set parameters
            int col = 1;
            // PROVIDER_ID
            stmt.setString(col++, requestRecord.getMediatorID());
            // REQUEST_ID
            stmt.setString(col++, requestRecord.getId());
            // TYPE
            stmt.setInt(col++, requestRecord.getType().getValue());
            // OPERATION
            stmt.setInt(col++, requestRecord.getOperation().getValue());
            // TARGET
            stmt.setString(col++, requestRecord.getTarget().toString());
            // DATA
            String dataStr = getDataString(requestRecord.getData());
            // When no data string is produced, NULL is written through setString rather than as an
            // empty stream.
            if (dataStr != null) {
                stmt.setCharacterStream(
                    col++,
                    new StringReader(dataStr),
                    dataStr.length());
            } else {
                stmt.setString(col++, null);
            }

            // CONNECTION_POINT
            byte[] bytes = serializeConnectionPoint(requestRecord.getConnectionPoint());
            // The length is passed explicitly so the driver knows the stream size up front. An
            // empty array writes a zero-length value.
            stmt.setBinaryStream(col++, new ByteArrayInputStream(bytes), bytes.length);

            // SERVICE_DN
            stmt.setString(col++, requestRecord.getServiceDN().toString());
            // REQUEST_TIME - set this without the nano time component
            Timestamp reqTime = new Timestamp(requestRecord.getRequestTime().getTime());
            // Setting nanos to zero drops the whole fractional second, milliseconds included, so
            // 12:00:00.750 is stored as 12:00:00.000. The paging lookups below compare
            // REQUEST_TIME with "=" and ">" against times read back from these rows, so each row
            // must be stored at the exact value a caller gets back.
            reqTime.setNanos(0);
            stmt.setTimestamp(col++, reqTime);

            // execute query
            stmt.executeUpdate();

        } catch (IOException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "create", e, e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        } catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "create", e, e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        } catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "create", e, e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        } finally {
            safeClose(conn, stmt, null);
        }
    }

    /*
     * Logs the byte[] length and checksum (Adler32)
     * @param bytes bytes to get information on
     * @param metaData metaData information to include in the message
     * @return same byte array as argument "bytes"
     */
    private byte[] dumpByteInfo(byte[] bytes, String metaData) {
        // The checksum is computed only when DEBUG_MAX is enabled. Otherwise the array is returned
        // untouched at no cost.
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            Checksum sum = new Adler32();
            // This throws NullPointerException if bytes is null.
            sum.update(bytes, 0, bytes.length);
            traceLogger.text(
                Level.DEBUG_MAX,
                CLASS_NAME,
                "dumpByteInfo",
                metaData + " length = "
                    + bytes.length
                    + ", checksum = "
                    + sum.getValue());
        } // end if
        return bytes;
    } // dumpByteInfo(byte[]

    /*
     * Logs meta data about the row set
     */
    private void logMetaData(ResultSet rs, String srcModule) {
        // don't run unless logging DEBUG_MAX
        if (!traceLogger.isLoggable(Level.DEBUG_MAX)) {
            return;
        }

        // get information about the meta data from the results set
        try {
            ResultSetMetaData md = rs.getMetaData();
            int nCols = md.getColumnCount();
            traceLogger.text(
                Level.DEBUG_MAX,
                CLASS_NAME,
                srcModule,
                " ResultSet # cols=" + nCols + ":");
            // JDBC column indexes are 1-based.
            for (int i = 1; i <= nCols; ++i) {
                traceLogger.text(
                    Level.DEBUG_MAX,
                    CLASS_NAME,
                    srcModule,
                    getColInfo(md, i));
            } // end for()
        } catch (SQLException e) {
            traceLogger.exception(
                Level.DEBUG_MID,
                CLASS_NAME,
                "logMetaData",
                e,
                e.getMessage());
        } // end catch
    } // end logMetaData(ResultSet)

    /**
     * Builds one trace line for a column. If any metadata call fails, the remaining fields keep
     * their "?" or -1 placeholders, and the table name is left out when it is empty.
     */
    private String getColInfo(ResultSetMetaData md, int colNum) {
        // initialize the column and table names, sql type, etc.
        String colName = "?";
        String colDbType = "?";
        int colType = -1;
        // The table name starts empty, not "?", so the table part is left out of the output unless
        // the driver reports a name.
        String tableName = "";
        String className = "?";

        // get column info from the result set
        try {
            // ensure there is a column "colNum"
            if (md.getColumnCount() < colNum)
                return "<no col " + colNum + ">";
            colName = md.getColumnName(colNum);
            colDbType = md.getColumnTypeName(colNum);
            colType = md.getColumnType(colNum);
            tableName = md.getTableName(colNum);
            className = md.getColumnClassName(colNum);
        } catch (SQLException e) {
            // ignore, leave values as is
        } // end catch

        // build and return the information
        return "["
            + colNum
            + "] colName="
            + colName
            + ", colDbType="
            + colDbType
            + ", colSqlType="
            + colType
            + (tableName.length() > 0 ? ", table=" + tableName : "")
            + ", data class=" + className;
    } // end getColInfo(ResultSetMetaData, colNum)

    /*
     * Serialize data
     * @param Object data to be serialized
     * @return String object for data
     */
    protected String getDataString(Object data)
        throws IOException {
        return ObjectSerializer.objectToString(data);
    }

    /*
     * Deserialize data
     * @param dataStr data to be deserialized
     * @return Object for the string
     */
    private Object getObject(String dataStr)
        throws IOException, ClassNotFoundException {
        return ObjectSerializer.stringToObject(dataStr);
    }

    /*
     * Reads the character stream of the DATA CLOB into a string.
     * @param reader the character stream to read
     * @return the characters read
     */
    private String getRequestRecordData(Reader reader)
        throws IOException {
        // collect the characters into a string
        StringWriter sWrt = new StringWriter(4000);
        // The buffer sizes only affect how many calls are made. Input longer than 4000 characters
        // makes the StringWriter grow.
        char[] buffer = new char[500];
        int len = reader.read(buffer, 0, buffer.length);
        // Reader.read returns -1 at end of stream. A return of 0 can only happen for a zero-length
        // buffer, so testing "> 0" ends the loop at end of data.
        while (len > 0) {
            sWrt.write(buffer, 0, len);
            len = reader.read(buffer, 0, buffer.length);
        }
        return sWrt.toString();
    }

    /**
     * Serializes the connectionPoint into a byte[].
     *
     * @param connectionPoint The ConnectionPoint object to serialize.
     *
     * @return The byte[] representing the serialized ConnectionPoint object.
     *
     * @throw IOException Unable to retrieved expected data.
     */
    protected byte[] serializeConnectionPoint(ConnectionPoint connectionPoint)
        throws IOException {
        // ensure the ConnectionPoint is set
        if (connectionPoint == null) {
            traceLogger.text(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "serializeConnectionPoint",
                "ConnectionPoint not set");
            // A missing ConnectionPoint is stored as zero bytes, not NULL.
            return new byte[0];
        }

        return ObjectSerializer.objectToBytes(connectionPoint);
    }

    /**
     * Deserializes the data into a ConnectionPoint object.
     *
     * @param data A byte[] representing the serialized ConnectionPoint object.
     *
     * @return The ConnectionPoint object from the serialized byte[].
     *
     * @throw IOException Unable to retrieved expected data.
     */
    private ConnectionPoint deserializeConnectionPoint(byte data[])
        throws IOException, ClassNotFoundException {

        // ensure the ConnectionPoint is set
        if (data == null || data.length == 0) {
            traceLogger.text(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "deserializeConnectionPoint",
                "ConnectionPoint is empty");
            return null;
        }

        // deserialize the ConnectionPoint
        ConnectionPoint connectionPoint = (ConnectionPoint) ObjectSerializer.bytesToObject(data);
        return connectionPoint;
    }

    /**
     * Utility method to get DB connection from the DBConnectionManager.
     *
     * @return connection to the application database.
     */
    protected Connection getDSConnection()
        throws SQLException, NamingException {
        return DBConnectionManager.getConnection();
    }

    /**
     * Utility method to close JDBC objects.
     *
     * @param conn the connection to close.
     * @param stmt the statement to close.
     * @param result the result set to close.
     */
    protected void safeClose(Connection conn, Statement stmt, ResultSet result) {
        // The result set is closed first, then the statement, then the connection, so each is
        // closed before the object that owns it. Each close is guarded on its own, so one failure
        // does not stop the others.
        safeClose(result);
        safeClose(stmt);
        safeClose(conn);
    }

    /**
     * Closes a connection safely.
     */
    private void safeClose(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (Exception e) {
                traceLogger.text(
                    Level.DEBUG_MIN,
                    CLASS_NAME,
                    "safeClose",
                    e.getMessage());
            }
        }
    }

    /**
     * closes a statement safely.
     */
    private void safeClose(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (Exception e) {
                traceLogger.text(
                    Level.DEBUG_MIN,
                    CLASS_NAME,
                    "safeClose",
                    e.getMessage());
            }
        }
    }

    /**
     * closes a resultset safely.
     */
    private void safeClose(ResultSet result) {
        if (result != null) {
            try {
                result.close();
            } catch (Exception e) {
                traceLogger.text(
                    Level.DEBUG_MIN,
                    CLASS_NAME,
                    "safeClose",
                    e.getMessage());
            }
        }
    }
} // End Class RequestRecordDAO
