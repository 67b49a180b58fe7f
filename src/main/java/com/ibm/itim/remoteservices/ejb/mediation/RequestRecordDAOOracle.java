package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.naming.NamingException;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 *
 * Data access object to access Asynchronous Service Request data in the
 * REMOTE_SERVICES_REQUESTS table. This DAO is specific to the Oracle database.
 * Handles large serialized objects differently as compared to the base implementation.
 *
 */
class RequestRecordDAOOracle extends RequestRecordDAO{

    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(RequestRecordDAOOracle.class);
    private static final String CLASS_NAME = RequestRecordDAOOracle.class.getName();
    
    /**
     * Adds a request record to the remote services request queue datastore.
     * Inserts the row with empty CLOB and BLOB columns and then writes
     * the serialized data and connection point through their streams.
     *
     * @param requestRecord 
     *                  Bean holding request data.
     * @throws RemoteServicesException
     *                  If there is an error writing to datastore.
     */
    void create (RequestRecord requestRecord) throws RemoteServicesException {
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement updateStmt = null;
        PreparedStatement stmt = null;
        String requestRecordId = requestRecord.getId();
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "create", "requestID = " + requestRecordId);
        try {
            // Truncate nanosecs before storing time in the remote requests records table.
            Timestamp reqTime = new Timestamp(requestRecord.getRequestTime().getTime());
            // Example: 12:00:00.123456789 is stored as 12:00:00.000000000. Millisecond precision
            // from getTime is dropped here too.
            reqTime.setNanos(0);
        
            conn = getDSConnection();
            // The large columns start as empty locators and are filled through streams after the
            // insert; SERVICE_DN and REQUEST_TIME are bound as parameters 6 and 7 because DATA and
            // CONNECTION_POINT take no parameters.
            stmt = conn.prepareStatement("INSERT INTO REMOTE_SERVICES_REQUESTS (PROVIDER_ID, REQUEST_ID, TYPE, OPERATION, TARGET, DATA, CONNECTION_POINT, SERVICE_DN, REQUEST_TIME ) VALUES (?, ?, ?, ?, ?, EMPTY_CLOB(), EMPTY_BLOB(), ?, ?)");
    
            stmt.setString(1, requestRecord.getMediatorID());
            stmt.setString(2, requestRecordId);
            stmt.setInt(3, requestRecord.getType().getValue());
            stmt.setInt(4, requestRecord.getOperation().getValue());
            // Target and service DN must be non-null, or this throws NullPointerException before
            // any row is written.
            stmt.setString(5, requestRecord.getTarget().toString());
            stmt.setString(6, requestRecord.getServiceDN().toString());
            stmt.setTimestamp(7, reqTime);
    
            int nRows = stmt.executeUpdate();
    
            if (nRows == 1) {
                // if the basic insertion worked then write the large columns
                updateStmt = conn.prepareStatement("SELECT DATA, CONNECTION_POINT FROM REMOTE_SERVICES_REQUESTS WHERE REQUEST_ID= ? FOR UPDATE");
                updateStmt.setString(1, requestRecordId);
                rs = updateStmt.executeQuery ();
                if (rs != null && rs.next()) {
                    // Retrieve DATA as Clob and using oracle.sql.CLOB.getCharacterOutputStream
                    // to obtain a Writer object. Write characters to the CLOB datatype by using Writer class.
                    Clob dataClob = rs.getClob(1);
                    // The cast requires the Oracle driver's CLOB type; another driver's Clob would
                    // throw ClassCastException.
                    Writer clobWriter = ((CLOB) dataClob).getCharacterOutputStream();
                    
                    String dataStr = getDataString (requestRecord.getData());
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "create",
                                     "Serialized DATA size = "+dataStr.length());
                    Reader reader = new StringReader(dataStr);
                    char[] buffer = new char[500];
                    int len = reader.read(buffer, 0, buffer.length);
                    // Copies in 500 character chunks; an empty data string writes nothing and
                    // leaves the CLOB empty.
                    while (len > 0) {
                        clobWriter.write(buffer, 0, len);
                        len = reader.read(buffer, 0, buffer.length);
                    }
                    reader.close();
                    clobWriter.flush();
                    // The writer must be closed before the BLOB is written so that the CLOB
                    // content is committed to the locator.
                    clobWriter.close();
                  
                    // Retrieve CONNECTION_POINT as Blob and using oracle.sql.BLOB.getBinaryOutputStream
                    // to obtain a OutputStream object. Write bytes to the BLOB datatype by using OutputStream class.
                    Blob cpBlob = rs.getBlob( 2);
                    OutputStream blobOutStream = ((BLOB) cpBlob).getBinaryOutputStream();
                    byte[] bytes = serializeConnectionPoint(requestRecord.getConnectionPoint());
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "create",
                                     "Serialized CONNECTION_POINT size = "+bytes.length);
                    InputStream ipStream = new ByteArrayInputStream(bytes);
                    byte[] bytebuf = new byte[500];
                    len = ipStream.read(bytebuf, 0, bytebuf.length);
                    // A zero-length serialized connection point leaves the BLOB empty.
                    while (len > 0) {
                        blobOutStream.write(bytebuf, 0, len);
                        len = ipStream.read(bytebuf, 0, bytebuf.length);
                    }
                    ipStream.close();
                    blobOutStream.close();
                   
                } else {
                    traceLogger.text (Level.DEBUG_MIN, CLASS_NAME, "create",
                                      "No request record found for updation for id = " +requestRecordId);
                    // The row inserted above is not visible to the select, so the insert is
                    // reported as failed.
                    throw new RemoteServicesException ("com.ibm.itim.remoteservices.ejb.mediation.RequestRecordDAO.RECORD_NOT_FOUND");
                }
            
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "create", "inserted "
                                 + nRows + " record(s)");
            } else {
                // An insert affecting other than one row is only traced; no exception reaches the
                // caller.
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "create",
                                 "Request record could not be inserted for id = " + requestRecordId);
            }
        } catch (IOException e) {
            traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "create", e, e.getMessage ());
            throw new RemoteServicesException (e.getMessage(), e);
        } catch (NamingException e) {
            traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "create", e, e.getMessage ());
            throw new RemoteServicesException (e.getMessage(), e);
        } catch (SQLException e) {
            traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "create", e, e.getMessage ());
            throw new RemoteServicesException (e.getMessage(), e);
        } finally {
            // Two calls so that the select statement and its result set close before the insert
            // statement and the connection.
            safeClose (null, updateStmt, rs);
            safeClose (conn, stmt, null);
        }
    }
}
