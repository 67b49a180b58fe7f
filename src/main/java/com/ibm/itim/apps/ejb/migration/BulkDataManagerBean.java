/*
 * Keeps bulk data transfers as rows of one database table and serves them back in slices, for
 * callers with a valid signed token who are system administrators. create inserts a descriptor row
 * under a new GUID id, and callers must then pass that same descriptor to add chunk by chunk until
 * the declared size is reached, when the assembled bytes are written to the DATA column. retrieve
 * reads DATA back and returns blocks at the offsets a BulkDataIterator names, getAvailable lists
 * stored export descriptors and delete removes a row. The instance fields buf, bufId and offset
 * carry one transfer across calls, so the chunks of an upload must arrive in order on the same
 * instance, and add and retrieve share the one buffer.
 */
package com.ibm.itim.apps.ejb.migration;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.AuthenticationTimeoutException;
import com.ibm.itim.apps.ejb.home.InvalidSignatureException;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.ejb.home.UnableToVerifyException;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.naming.NamingException;

public class BulkDataManagerBean extends SessionBeanBase {

    private static final String CLASS_NAME = BulkDataManagerBean.class.getName();

    private static final PDLogger traceLogger = JLogUtil
            .getTraceLogger(BulkDataManagerBean.class);
    /**
     * Every statement in the class runs against this table name, qualified with the database owner
     * prefix.
     */
    private static final String TABLE_NAME = DBConnectionManager.DBOWNER
            + ".Bulk_Data_Service";

    private int t_timeout = 600;

    /**
     * Number of bytes copied into buf for the current upload; add reports it back to the caller in
     * the returned iterator.
     */
    private int offset = 0;

    /**
     * Holds either the upload being assembled by add or the DATA column read by retrieve, both for
     * the transfer in bufId; null means nothing is cached, and add sets it to null after the data
     * is stored.
     */
    private byte[] buf = null;

    /**
     * Descriptor id of the transfer whose data is held in buf.
     */
    private long bufId = 0;

    /**
     * Initialize a BulkDataManagerBean instance. Required by ejb container.
     * 
     * @throws RemoteException
     */
    public void ejbCreate() throws RemoteException {
    }

    /**
     * Registers a new transfer without its data: the caller gets back the same descriptor object
     * with its id set, and must use it for later add, retrieve and delete calls.
     */
    public BulkDataDescriptor create(AuthenticationObject singedToken, BulkDataDescriptor dataDescriptor)
            throws RemoteException, AuthorizationException, ApplicationException {

        // do signature verification
        this.verifySignature(singedToken);
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {

            SystemUserEntity u = lookupSystemUser(singedToken.getUserDN());

            if (!u.isSystemAdmin()) {
                throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }

            conn = this.getConnection();

            // This id becomes the row key that add, retrieve and delete use in their WHERE
            // clauses.
            long id = GUIDGenerator.gInstance().guid();

            String statementString = new StringBuffer().append("INSERT INTO ")
                    .append(TABLE_NAME)
                    .append(" (ID,STARTTIME,ENDTIME,MIMETYPE,NAME,FILESIZE) ")
                    .append("\t\tVALUES (?,?,?,?,?,?)").toString();

            pstmt = conn.prepareStatement(statementString);
            pstmt.setLong(1, id);
            pstmt.setTimestamp(2, new Timestamp(dataDescriptor.getStartTime()
                    .getTime()));
            // ENDTIME is given the start time for now; add overwrites it with the current time
            // when the full data is stored.
            pstmt.setTimestamp(3, new Timestamp(dataDescriptor.getStartTime()
                    .getTime()));
            pstmt.setString(4, dataDescriptor.getMimeType());
            pstmt.setString(5, dataDescriptor.getName());

            // filesize
            pstmt.setInt(6, dataDescriptor.getSize());

            pstmt.executeUpdate();

            // We need to update the id.
            dataDescriptor.id = id;
        }

        catch (SQLException sqle) {

            traceLogger.exception(Level.DEBUG_MIN, this, "create", sqle);
            throw new ApplicationException(sqle.getMessage(), sqle);
        }

        catch (NamingException ne) {
            traceLogger.exception(Level.DEBUG_MIN, this, "create", ne);
            throw new ApplicationException(ne.getMessage(), ne);
        }

        catch (ModelIntegrityException mie) {
            traceLogger.exception(Level.DEBUG_MIN, this, "create", mie);
            throw new ApplicationException(mie.getMessage(), mie);
        }

        catch (ModelCommunicationException mce) {
            traceLogger.exception(Level.DEBUG_MIN, this, "create", mce);
            throw new ApplicationException(mce.getMessage(), mce);
        }

        catch (RuntimeException re) {
            traceLogger.exception(Level.DEBUG_MIN, this, "create", re);
            throw re;
        }

        finally {
            // The statement is closed before its connection, in finally so that both are released
            // on every failure path as well.
            DBConnectionManager.safeClose(pstmt);
            DBConnectionManager.safeClose(conn);
        }

        return dataDescriptor;
    }

    /**
     * Appends one chunk of an upload to the in-memory buffer and, once the buffer holds exactly
     * the declared size, stores it in the row created by create. Chunks must be sent in order,
     * since each one is copied at the current offset.
     */
    public BulkDataIterator add(AuthenticationObject singedToken, BulkDataDescriptor dataDescriptor, BulkDataBlock dataBlock)
            throws RemoteException, AuthorizationException, ApplicationException {

        final String METHOD_NAME = "add"; //$NON-NLS-1$

        // do signature verification
        this.verifySignature(singedToken);
        BulkDataIterator iterator = null;

        Connection connWrite = null;
        PreparedStatement pstmtWrite = null;

        // flag to push the datablock to the DB
        boolean pushInDB = false;
        try {

            SystemUserEntity u = lookupSystemUser(singedToken.getUserDN());

            if (!u.isSystemAdmin()) {
                throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }

            // get the whole block
            if (dataBlock.getLength() <= dataBlock.getBytes().length) {
                // A new upload starts when no buffer is held or when the descriptor id differs
                // from bufId, so switching ids halfway through drops the partly filled buffer of
                // the earlier transfer.
                if (buf == null || bufId != dataDescriptor.id) {
                    // The buffer is sized from the descriptor at the start of each upload; a chunk
                    // that runs past it makes System.arraycopy throw an IndexOutOfBoundsException. For
                    // example, size 100 with chunks of 60 and 60 fails on the second chunk.
                    buf = new byte[dataDescriptor.getSize()];
                    bufId = dataDescriptor.id;
                    offset = 0;
                }

                System.arraycopy(dataBlock.getBytes(), 0, buf, offset, dataBlock
                        .getLength());
                offset += dataBlock.getLength();
                // Completion needs exact equality: for size 100, chunks of 60 and 40 give offsets
                // 60 and then 100, and only the second call stores the data.
                if (offset == dataDescriptor.getSize()) {

                    // now we're done and can copy the buffer into the
                    // db.
                    pushInDB = true;
                }

            }

            if (pushInDB) {

                connWrite = this.getConnection();

                String sqlWrite = new StringBuffer().append("UPDATE ").append(
                        TABLE_NAME).append(
                        (" SET DATA=?, FILESIZE=? ,ENDTIME=? WHERE ID = ?"))
                        .toString();

                // available() on a fresh stream over buf equals buf.length, which gives both the
                // logged size (1500 bytes logs as 1 kb, by integer division) and the stream length
                // passed to setBinaryStream.
                ByteArrayInputStream bufis = new ByteArrayInputStream(buf);

                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME,
                        (new StringBuffer()
                                .append("Bulk upload of ").append(bufis.available() / 1024).append(" kb.")).toString());

                pstmtWrite = connWrite.prepareStatement(sqlWrite);
                pstmtWrite.setBinaryStream(1, bufis, bufis.available());
                pstmtWrite.setInt(2, dataDescriptor.getSize());
                // ENDTIME records the moment the complete data was stored.
                pstmtWrite.setTimestamp(3, new Timestamp(
                        new java.util.Date().getTime()));
                pstmtWrite.setLong(4, dataDescriptor.id);
                pstmtWrite.executeUpdate();
                // The buffer is dropped once written, but offset keeps the full size so the
                // iterator below reports it; the next add sees a null buffer and resets offset to
                // zero.
                buf = null;

            } // if pushInDB

            // the return value is the summary of the data received so far.
            iterator = new BulkDataIterator(offset, dataBlock.getLength());

        } // main try

        catch (SQLException sqle) {
            traceLogger.exception(Level.DEBUG_MIN, this, "add", sqle);
            throw new ApplicationException(sqle.getMessage(), sqle);
        }

        catch (NamingException ne) {
            traceLogger.exception(Level.DEBUG_MIN, this, "add", ne);
            throw new ApplicationException(ne.getMessage(), ne);
        }

        catch (ModelIntegrityException mie) {
            traceLogger.exception(Level.DEBUG_MIN, this, "add", mie);
            throw new ApplicationException(mie.getMessage(), mie);
        }

        catch (ModelCommunicationException mce) {
            traceLogger.exception(Level.DEBUG_MIN, this, "add", mce);
            throw new ApplicationException(mce.getMessage(), mce);
        }

        catch (RuntimeException re) {
            traceLogger.exception(Level.DEBUG_MIN, this, "add", re);
            throw re;
        }

        finally {
            DBConnectionManager.safeClose(pstmtWrite);
            DBConnectionManager.safeClose(connWrite);
        }
        return iterator;

    } // add

    /**
     * Lists the descriptors of rows whose NAME begins with EXPORT, without reading DATA; the list
     * is empty when no row matches.
     */
    public List getAvailable(AuthenticationObject singedToken)
            throws RemoteException, AuthorizationException, ApplicationException {
        // do signature verification
        this.verifySignature(singedToken);

        ArrayList records = new ArrayList();
        Connection conn = null;
        PreparedStatement pstmt = null;

        ResultSet rs = null;
        long id;
        Date startTime;
        Date endTime;
        String mimeType;
        String name;
        int size;
        try {
            SystemUserEntity u = lookupSystemUser(singedToken.getUserDN());

            if (!u.isSystemAdmin()) {
                throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }

            conn = this.getConnection();

            String statementString = new StringBuffer().append("SELECT ID,STARTTIME,ENDTIME,MIMETYPE,NAME,FILESIZE from ")
                    .append(TABLE_NAME).append(" where NAME like 'EXPORT%'").toString();

            pstmt = conn.prepareStatement(statementString);
            pstmt.executeQuery();
            rs = pstmt.getResultSet();
            while (rs.next()) {
                id = rs.getLong(1);
                startTime = rs.getTimestamp(2);
                endTime = rs.getTimestamp(3);
                mimeType = rs.getString(4);
                name = rs.getString(5);
                size = rs.getInt(6);

                // Each descriptor is rebuilt from the stored columns, and its id is set separately
                // because the constructor does not take one.
                BulkDataDescriptor dataDescriptor = new BulkDataDescriptor(
                        name, startTime, endTime, mimeType, size);

                dataDescriptor.id = id;
                records.add(dataDescriptor);
            }
        } catch (SQLException sqle) {
            traceLogger
                    .exception(Level.DEBUG_MIN, this, "getAvailable", sqle);
            throw new ApplicationException(sqle.getMessage(), sqle);
        } catch (NamingException ne) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getAvailable", ne);
            throw new ApplicationException(ne.getMessage(), ne);
        } catch (ModelIntegrityException mie) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getAvailable", mie);
            throw new ApplicationException(mie.getMessage(), mie);
        } catch (ModelCommunicationException mce) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getAvailable", mce);
            throw new ApplicationException(mce.getMessage(), mce);
        } finally {
            // Result set, statement and connection are closed in that order on both success and
            // failure.
            DBConnectionManager.safeClose(rs);
            DBConnectionManager.safeClose(pstmt);
            DBConnectionManager.safeClose(conn);
        }

        return records;
    }

    /**
     * Returns the block of stored data starting at the iterator's offset and at most its length
     * long; the caller moves the offset forward between calls. It returns null when the offset is
     * at or past the end of the data or when no row has the descriptor's id.
     */
    public BulkDataBlock retrieve(AuthenticationObject singedToken, BulkDataDescriptor dataDescriptor, BulkDataIterator iterator)
            throws RemoteException, AuthorizationException, ApplicationException {
        // do signature verification
        this.verifySignature(singedToken);
        BulkDataBlock dataBlock = null;

        Connection conn = null;
        PreparedStatement pstmt = null;

        ResultSet rs = null;
        InputStream is = null;

        try {

            SystemUserEntity u = lookupSystemUser(singedToken.getUserDN());

            if (!u.isSystemAdmin()) {
                throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            }

            // WE check if there has been anything added in the buf and
            // hence we can
            // skip getting this.
            if (buf != null && bufId != dataDescriptor.id) {
                buf = null;
            }
            // When the buffer already holds this transfer, the else branch below slices it in
            // memory and the database is not queried again.
            if (buf == null) {
                // This loop repeats until DATA is set, since the writer may still be storing it;
                // if no row matches the id, no block is returned.
                while (buf == null) {
                    boolean found = false;
                    // A fresh connection and statement are opened on each pass, and the inner
                    // finally closes them before the next pass.
                    conn = this.getConnection();

                    String statementString = new StringBuffer()
                            .append("SELECT DATA FROM ").append(TABLE_NAME)
                            .append(" WHERE ID = ?").toString();

                    pstmt = conn.prepareStatement(statementString);
                    pstmt.setLong(1, dataDescriptor.id);
                    pstmt.executeQuery();

                    try {

                        rs = pstmt.getResultSet();
                        while (rs.next()) {
                            found = true;
                            is = rs.getBinaryStream(1);

                            // A null stream means DATA has not been stored yet, so buf stays null
                            // and the outer loop queries again.
                            if (is != null) {

                                // The column is drained in 64 KiB reads into a growing byte stream
                                // until read returns -1, and the result becomes the cached buffer
                                // for this id.
                                byte[] bufRead = new byte[65536];
                                int i = 0;
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                while ((i = is.read(bufRead)) != -1) {
                                    bos.write(bufRead, 0, i);
                                }
                                buf = bos.toByteArray();
                                bufId = dataDescriptor.id;
                            }

                            if (buf != null) {
                                ByteArrayInputStream bufis = new ByteArrayInputStream(
                                        buf);
                                int size = bufis.available();
                                // first we need to increment the pointer to
                                // offset.
                                if (size > iterator.getOffset()) {
                                    bufis.skip(iterator.getOffset());
                                    byte[] bufBlock = new byte[iterator
                                            .getLength()];
                                    // The block carries the count that read actually returned,
                                    // which is less than the array length for the last block.
                                    int length = bufis.read(bufBlock);
                                    dataBlock = new BulkDataBlock(length,
                                            bufBlock);
                                }
                            } // if buf
                        }

                    } finally {
                        DBConnectionManager.safeClose(rs);
                        DBConnectionManager.safeClose(pstmt);
                        DBConnectionManager.safeClose(conn);
                    }
                    // With no matching row the loop ends and dataBlock stays null.
                    if (!found)
                        break;

                } // while buf

            } // if buf == null

            else {
                // Same slicing as above, served from the buffer cached by an earlier call for this
                // id.
                ByteArrayInputStream bufis = new ByteArrayInputStream(buf);
                int size = bufis.available();
                if (size > iterator.getOffset()) {
                    bufis.skip(iterator.getOffset());
                    byte[] bufBlock = new byte[iterator.getLength()];
                    int length = bufis.read(bufBlock);
                    dataBlock = new BulkDataBlock(length, bufBlock);
                }
            }

        } catch (SQLException sqle) {
            traceLogger.exception(Level.DEBUG_MIN, this, "add", sqle);
            throw new ApplicationException(sqle.getMessage(), sqle);
        } catch (NamingException ne) {
            traceLogger.exception(Level.DEBUG_MIN, this, "add", ne);
            throw new ApplicationException(ne.getMessage(), ne);
        } catch (ModelIntegrityException mie) {
            traceLogger.exception(Level.DEBUG_MIN, this, "add", mie);
            throw new ApplicationException(mie.getMessage(), mie);
        } catch (ModelCommunicationException mce) {
            traceLogger.exception(Level.DEBUG_MIN, this, "add", mce);
            throw new ApplicationException(mce.getMessage(), mce);
        }

        catch (IOException ioe) {
            traceLogger.exception(Level.DEBUG_MIN, this, "add", ioe);
            throw new ApplicationException(ioe.getMessage(), ioe);
        } finally {
            // These cover a failure thrown before the inner try, such as in prepareStatement,
            // which the inner finally would not reach.
            DBConnectionManager.safeClose(pstmt);
            DBConnectionManager.safeClose(conn);
        }

        // null when there is no row, no data, or the offset has reached the end.
        return dataBlock;
    }

    /**
     * Each public method calls this before any authorization or database work. Any of the three
     * signature failures becomes an ApplicationException carrying only the original message,
     * without the cause.
     */
    private void verifySignature(AuthenticationObject authObj)
            throws ApplicationException {
        try {
            PlatformSigner platformSigner = new PlatformSigner();
            platformSigner.verify(authObj);

        }
        catch (InvalidSignatureException e) {
            throw new ApplicationException(e.getMessage());
        }
        catch (AuthenticationTimeoutException e) {
            throw new ApplicationException(e.getMessage());
        }
        catch (UnableToVerifyException e) {
            throw new ApplicationException(e.getMessage());
        }
    }

    /**
     * Removes the transfer's row by id; the affected-row count is not checked, so deleting an id
     * that has no row raises no error.
     */
    public void delete(AuthenticationObject singedToken, BulkDataDescriptor descriptor) throws RemoteException, AuthorizationException,
	    ApplicationException {

	    // do signature verification
	    this.verifySignature(singedToken);

	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    try {

		    SystemUserEntity u = lookupSystemUser(singedToken.getUserDN());

		    if (!u.isSystemAdmin()) {
			    throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
		    }

		    conn = this.getConnection();

		    String statementString = new StringBuffer().append("DELETE  from ").append(TABLE_NAME).append(" WHERE ID = ?")
			    .toString();

		    pstmt = conn.prepareStatement(statementString);
		    pstmt.setLong(1, descriptor.id);
		    pstmt.executeUpdate();
	    }

	    catch (SQLException sqle) {
		    traceLogger.exception(Level.DEBUG_MIN, this, "delete", sqle);
		    throw new ApplicationException(sqle.getMessage(), sqle);
	    }

	    catch (NamingException ne) {
		    traceLogger.exception(Level.DEBUG_MIN, this, "delete", ne);
		    throw new ApplicationException(ne.getMessage(), ne);
	    } catch (ModelIntegrityException mie) {
		    traceLogger.exception(Level.DEBUG_MIN, this, "delete", mie);
		    throw new ApplicationException(mie.getMessage(), mie);
	    } catch (ModelCommunicationException mce) {
		    traceLogger.exception(Level.DEBUG_MIN, this, "delete", mce);
		    throw new ApplicationException(mce.getMessage(), mce);
	    } catch (RuntimeException re) {
		    traceLogger.exception(Level.DEBUG_MIN, this, "delete", re);
		    throw re;
	    } finally {
		    DBConnectionManager.safeClose(pstmt);
		    DBConnectionManager.safeClose(conn);
	    }

    }

    /**
     * Looks up the system user for the token's DN. A communication failure or a missing user is
     * logged and the method then returns null instead of throwing.
     */
    private SystemUserEntity lookupSystemUser(DistinguishedName userDN) {
            SystemUserEntity entity = null;
            SystemUserSearch search = new SystemUserSearch();
            try {
                    entity = search.lookup(userDN);
            }
            catch (ModelCommunicationException e) {
                    traceLogger.exception(Level.DEBUG_MIN, this, e.getMessage(), e);
            }
            catch (ObjectNotFoundException e) {
                    traceLogger.exception(Level.DEBUG_MIN, this, e.getMessage(), e);
            }

            return entity;
    }

    /**
     * Each caller closes the connection it gets here in its own finally block.
     */
    private Connection getConnection() throws NamingException, SQLException {

        Connection con = DBConnectionManager.getConnection();

        return con;
    }

    public void test() throws RemoteException, ApplicationException {
    }

}
