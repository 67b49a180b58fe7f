package com.ibm.itim.sdo.store.xml.ejb;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.store.StoreUtils;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

/**
 * The EJB Bean Implementation
 */
public class XMLDataRepositoryBean implements SessionBean {

    /**
     * Name of our class.
     */
    private static final String CLASS_NAME = XMLDataRepositoryBean.class.getName();

    /**
     * Handle to the tracelogger.
     */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(XMLDataRepositoryBean.class);
    
    /**
     * Table name for bulk data services.
     */
    private static final String SERVICE_TABLE_NAME = DBConnectionManager.DBOWNER + "." + "BULK_DATA_SERVICE";

    /**
     * Table name for store/retrieving bulk data objects.
     */
    private static final String STORE_TABLE_NAME = DBConnectionManager.DBOWNER + "." + "BULK_DATA_STORE";

    /**
     * Table name for indexing bulk data objects.
     */
    private static final String INDEX_TABLE_NAME = DBConnectionManager.DBOWNER + "." + "BULK_DATA_INDEX";

    /**
     * Prefix for xml files pertaining to partial and entire system data export.
     */
    private static final String ENTIRE_SYSTEM = "EXPORTENTIRESYSTEM";
    private static final String PARTIAL_SYSTEM = "EXPORTPARTIALSYSTEM";
    
    /**
     * The Session Context.
     */
    private SessionContext sessionCtx;

    /**
     * The getSessionContext method returns the latest SessionContext for this
     * EJB, or null if no context has been set.
     * @return The SessionContext associated with this EJB, or null if there is none.
     */
    public SessionContext getSessionContext() {
		return sessionCtx;
	}

    /**
     * Callback invoked before the EJB is placed into service, and sets the
     * context for the EJB.
     * @see javax.ejb.SessionBean#setSessionContext(SessionContext).
     * @param ctx The context to associate with this EJB.
     */
	public void setSessionContext(SessionContext ctx) {
		sessionCtx = ctx;
	}

	/**
	 * Lifecycle callback invoked when the bean instance is created.
	 * @throws CreateException If the bean instance cannot be created.
	 */
	public void ejbCreate() throws CreateException {}

	/**
	 * Lifecycle method invoked after the bean has become active.
	 * @see javax.ejb.SessionBean#ejbActivate().
	 */
	public void ejbActivate() {}

	/**
  	 * Lifecycle method invoked before the bean transitions from active to passive.
  	 * @see javax.ejb.SessionBean#ejbPassivate().
	 */
	public void ejbPassivate() {}
	
	/**
	 * Lifecycle callback for removing this bean.
	 * @see javax.ejb.SessionBean#ejbRemove().
	 */
	public void ejbRemove() {}
	
	/**
	 * Removes all records which correspond to <code>pServiceId</code> from the database.
	 * @param pServiceId The Id of the Bulk Data Service for which to remove records.
	 */
	public void unload(long pServiceId) throws SDOException {

        final String METHOD_NAME = "unload";
        try {
            Connection conn = getConnection();
            try {
				Statement stmt = conn.createStatement();
				try {
					//DELETE FROM <service table> WHERE id = <param>
					String sqlString =
						new StringBuffer()
							.append("DELETE FROM ")
							.append(SERVICE_TABLE_NAME)
							.append(" where id = ")
							.append(pServiceId)
							.toString();
					stmt.executeUpdate(sqlString);
				} finally {
					DBConnectionManager.safeClose(stmt);
				}
            } finally {
                DBConnectionManager.safeClose(conn);
            }
        } catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
			throw new SDOException(e.getMessage(), e);
        } catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
            throw new SDOException(e.getMessage(), e);
        }
	}
	
    /**
     * This method takes the JarInputStream and stores the entire contents in the
     * database.
     * @param serviceId the id of the bulk data service the contents belong to
     * @param pJarInputStream a stream to an export Jar file
     * @throws SDOException
     */
    public void load(final long serviceId, final JarInputStream pJarInputStream)
    throws SDOException {

        final String METHOD_NAME = "load";

        // Export file names are assumed to start with this prefix unless a partial export entry is
        // seen.
        String fileName = ENTIRE_SYSTEM;
        try {
            final JarInputStream jis = pJarInputStream;
            JarEntry entry = jis.getNextJarEntry();
            Connection conn = getConnection();
            PreparedStatement pstmt = null;
            Properties prop = new Properties();
            HashMap xmlFilesStoreId = new HashMap();
            try {
                while (entry != null) {
                    final String name = entry.getName();
                    if (name.endsWith(".xml")) {

                        // Once any partial entry is seen, every index key built later uses the
                        // partial prefix, including for files read earlier.
                        if (name.startsWith(PARTIAL_SYSTEM)) {
                            fileName = PARTIAL_SYSTEM;
                        }
                        try {
                            final long id = GUIDGenerator.gInstance().guid();

                            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            int read = -1;
                            // Reads the current jar entry in 64 KB chunks until the stream reports
                            // its end.
                            final byte[] bytes = new byte[65536];
                            while ((read = jis.read(bytes)) != -1) {
                                bos.write(bytes, 0, read);
                            }

                            final String sqlString =
                                new StringBuffer()
                                    .append("INSERT INTO ")
                                    .append(STORE_TABLE_NAME)
                                    .append(" (ID,SERVICEID,XML) VALUES (?,?,?)")
                                    .toString();

                            pstmt = conn.prepareStatement(sqlString);
                            pstmt.setLong(1, id);
                            pstmt.setLong(2, serviceId);
                            // Bytes and strings go through the platform default charset, so load
                            // and read must run with the same default.
                            String compressedXml =
                            		StoreUtils.deflate(
                            			new String(bos.toByteArray()));
                            byte[] compressedBytes = compressedXml.getBytes();
                            final InputStream inputStream =
                            	new ByteArrayInputStream(compressedBytes);
                            pstmt.setBinaryStream(3, inputStream, compressedBytes.length);
                            pstmt.execute();
                            // Maps the entry name to its store row id so the index pass can
                            // resolve properties values to rows.
                            xmlFilesStoreId.put(name, new Long(id));
                        } finally {
                            DBConnectionManager.safeClose(pstmt);
                        }
                    } else if (name.endsWith(".properties")) {

                        // Loads key/value pairs from every properties entry into one set; a later
                        // file overrides a duplicate key.
                        prop.load(jis);
                    }
                    entry = jis.getNextJarEntry();
                }

                //now store the data objects into the index table
                final Enumeration keys = prop.keys();
                // Runs only after the whole jar is read, because a properties entry may come
                // before the XML entries it names.
                while (keys.hasMoreElements()) {
                    final String DataObjectId = (String) keys.nextElement();

                    // The key is prefix + property value + ".xml"; a value "7" with the entire
                    // prefix gives "EXPORTENTIRESYSTEM7.xml".
                    final String fileKey =
                        new StringBuffer()
                            .append(fileName)
                            .append(prop.getProperty(DataObjectId))
                            .append(".xml")
                            .toString();

                    final Long storeId = (Long) xmlFilesStoreId.get(fileKey);
                    // A key with no matching XML entry aborts the load; the rows inserted so far
                    // are not removed here.
                    if (storeId == null) {
                        final String msg = new StringBuffer().append("No storeId found for ").append(fileKey).toString();
                        traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, msg);
                        throw new IllegalArgumentException(msg);
                    }
                    try {
                        final long id = GUIDGenerator.gInstance().guid();
                        final String sqlString =
                            new StringBuffer()
                                .append("INSERT INTO ")
                                .append(INDEX_TABLE_NAME)
                                .append(" (ID,STOREID,DATAOBJECTID) VALUES (?,?,?)")
                                .toString();

                        pstmt = conn.prepareStatement(sqlString);
                        pstmt.setLong(1, id);
                        pstmt.setLong(2, storeId.longValue());
                        pstmt.setString(3, DataObjectId);
                        pstmt.execute();
                    } finally {
                        DBConnectionManager.safeClose(pstmt);
                    }
                }
            } finally {
                DBConnectionManager.safeClose(conn);
                jis.close();
            }
        } catch (IOException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
            StandardExceptionParameters params = new StandardExceptionParameters(e);
            throw new SDOException(params.getMessageId(), params.getTokens(), e);
        } catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
            StandardExceptionParameters params = new StandardExceptionParameters(e);
            throw new SDOException(params.getMessageId(), params.getTokens(), e);
        } catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
            StandardExceptionParameters params = new StandardExceptionParameters(e);
            throw new SDOException(params.getMessageId(), params.getTokens(), e);
        }
    }

    /**
     * This method returns an XML document from the data store for
     * the associated serviceId and incoming id.  An exception will
     * be thrown if the data object requested doesn't exist.
     * @param pServiceId the ID of the bulk data service
     * @param id the id for the DataObject Id
     * @return an RawXMLBuffer object that contains the blob and domKey
     * @throws SDOException
     */
    public RawXMLBuffer getXML(final long pServiceId, final String id)
    throws SDOException {

        final String METHOD_NAME = "getXML";
        byte[] bytes = null;
        Long domKey = null;
        try {
            final Connection conn = getConnection();
            PreparedStatement pstmt = null;
            ResultSet rs = null;
            try {
                final String sqlString =
                    new StringBuffer()
                        .append("SELECT s1.xml, s2.storeid FROM ")
                        .append(STORE_TABLE_NAME)
                        .append(" s1,")
                        .append(INDEX_TABLE_NAME)
                        .append(" s2 ")
                        .append("WHERE dataobjectid=? AND s1.id = s2.storeid ")
                        .append(" AND s1.serviceId =")
                        .append(pServiceId)
                        .toString();

                pstmt = conn.prepareStatement(sqlString);
                try {
                    pstmt.setString(1, id);
                    rs = pstmt.executeQuery();
                    try {
                        // Only the first matching row is used; when none match, an
                        // IllegalArgumentException is raised rather than an SDOException.
                        if (rs.next()) {

                            bytes=rs.getBytes(1);
                            domKey=new Long(rs.getLong(2));
                        }
                        else{
                        	throw new IllegalArgumentException(
								new StringBuffer()
									.append("Record set empty for data object ")
									.append(id)
									.toString());
                        }
                    } finally {
                        DBConnectionManager.safeClose(rs);
                    }
                } finally {
                    DBConnectionManager.safeClose(pstmt);
                }
            } finally {
                DBConnectionManager.safeClose(conn);
            }
        } catch (NamingException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
			StandardExceptionParameters params = new StandardExceptionParameters(e);
			throw new SDOException(params.getMessageId(), params.getTokens(), e);
		} catch (SQLException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
			StandardExceptionParameters params = new StandardExceptionParameters(e);
			throw new SDOException(params.getMessageId(), params.getTokens(), e);
		}
		return new RawXMLBuffer(domKey, bytes);
	}

	/**
	 * Returns a new <code>Connection</code> using the <code>DBConnectionManager</code>.
	 * @return A <code>Connection</code> to the database.
	 * @throws NamingException If a naming error occurs resolving the location of the connection.
	 * @throws SQLException If an error occurs accessing the data source.
	 * @see com.ibm.itim.util.DBConnectionManager
	 */
	private Connection getConnection()
		throws NamingException, SQLException {

		// Callers must close the returned connection; every method here does so in a finally
		// block.
		return DBConnectionManager.getConnection();
	}
	
}
