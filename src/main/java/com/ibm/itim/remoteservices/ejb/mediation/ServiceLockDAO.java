/*
 * Stores and reads per-service lock rows in the RESOURCE_PROVIDERS table over JDBC and turns each
 * row into a ServiceLock. The first construction reads the table's metadata to decide whether four
 * optional status and count columns exist. The resulting static flag, and the SELECT column list
 * it may extend, are shared by every later read and by the state and request-count updates. All
 * finders convert rows through createServiceLock, which can abort a workflow process when a
 * recorded reconciliation has outlasted its maximum duration. Each method opens its own connection
 * through ConnectionManager, closes it in finally, and rethrows SQLException as
 * RemoteServicesException.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.model.WorkflowException;
import com.ibm.itim.workflow.model.type.ActivityInfo;
import com.ibm.itim.workflow.model.type.ActivityStore;
import com.ibm.itim.workflow.model.type.EntityServiceFailure;
import com.ibm.itim.workflow.model.type.MissingEntity;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * DAO for managing the state of the ResourceProviderObject.  This is the
 * non-bean state information, which is managed through the ServiceLock object.<br>
 * <br>
 * ServiceLockDAO understands the underlying database structure and issues appropriate SQL statements
 * for creating, accessing and updating ServiceLock data.
 */

public class ServiceLockDAO {

    /**
     * Values written to RECON_STATUS. createServiceLock treats only RECONCILING as an active
     * reconciliation.
     */
    private static final int RECONCILING = 1;
    private static final int NOT_RECONCILING = 0;
    /**
     * Values written to LOCK_SERVICE. create always writes DONT_LOCK_SERVICE, and
     * createServiceLock maps only LOCK_SERVICE to a locked service.
     */
    private static final int DONT_LOCK_SERVICE = 0;
    private static final int LOCK_SERVICE = 1;

    /**
     * Resolves this class through classForName and caches it in serviceLockDAOClass. That field is
     * declared without an initializer, so the value stored here during static initialization is
     * kept.
     */
    private static final PDLogger traceLogger =
            JLogUtil.getTraceLogger((ServiceLockDAO.serviceLockDAOClass == null ? (serviceLockDAOClass =
                    classForName("com.ibm.itim.remoteservices.ejb.mediation.ServiceLockDAO")) : ServiceLockDAO.serviceLockDAOClass));

    /**
     * The second read of serviceLockDAOClass finds the cached Class, so the lookup runs only once;
     * the resulting name labels every trace call.
     */
    private static final String CLASS_NAME =
            (ServiceLockDAO.serviceLockDAOClass == null ? (serviceLockDAOClass =
                    classForName("com.ibm.itim.remoteservices.ejb.mediation.ServiceLockDAO")) : ServiceLockDAO.serviceLockDAOClass).getName();

    private static final SystemLog MESSAGE = SystemLog.getInstance();

    /**
     * Public message key thrown by setReconciling when the previous reconciliation's activity is
     * not finished, so callers can match the exception message against it.
     */
    public static final String ALREADY_RECONCILING =
            "com.ibm.itim.remoteservices.ejb.mediation.ResourceProviderBean.ALREADY_RECONCILING"; //$NON-NLS-1$

    /**
     * Message key thrown by setServiceStateOnRestart, setServiceState and getServiceAccess when an
     * update touches a row count they do not accept.
     */
    private static final String NON_UNIQUE_PROVIDER_ID =
            "com.ibm.itim.remoteservices.ejb.mediation.ServiceLockDAO.NON_UNIQUE_PROVIDER_ID"; //$NON-NLS-1$


    /**
     * Every SELECT uses this list, and createServiceLock reads the result by position: 1 is
     * PROVIDER_ID through 8 RESTART_TIME. Reordering these names breaks that mapping. The
     * constructor may append the optional columns as positions 9 to 12.
     */
    private static String SERVICE_LOCK_SELECT_COLS =
            "PROVIDER_ID, RESOURCE_DN, REQUEST_ID, RECON_STATUS, LOCK_SERVICE, LAST_RECON_TIME, MAX_RECON_DURATION, RESTART_TIME";
    /**
     * Must stay in the order createServiceLock reads them at positions 9 to 12. All four must be
     * present for any of them to be used.
     */
    private static final String[] optionalColNames = {
            "RESOURCE_STATUS", "LAST_RESPONSE_TIME", "MAX_REQUEST_COUNT", "CURRENT_REQUEST_COUNT"
    };

    // the check for the optional columns runs once, on first construction
    private static boolean bFirstTime = true;
    /**
     * True when the metadata lists all four optional columns, or when the metadata query returned
     * nothing. When false, createServiceLock skips columns 9 to 12, and setServiceState,
     * setServiceStateWithCondition and releaseServiceAccess do nothing; getServiceAccess still
     * refuses a locked or failed service and allows access when the limit is unlimited.
     */
    private static boolean bOptionalColsDefined = false;

    /**
     * The first construction settles the select list and the optional-column flag before any query
     * runs. Example: if the metadata lists RESOURCE_STATUS but not MAX_REQUEST_COUNT, the loop
     * breaks, the flag becomes false, and the select list keeps its eight base columns.
     */
    public ServiceLockDAO() {
        if (bFirstTime) {
            synchronized (SERVICE_LOCK_SELECT_COLS) {
                if (bFirstTime) {
                    // Starts as true so that an empty metadata result leaves the columns assumed
                    // present.
                    bOptionalColsDefined = true;
                    Set validColNames = getColumnNames();
                    // getColumnNames returns an empty set both on failure and when no columns are
                    // found, so both cases take the else branch.
                    if (!validColNames.isEmpty()) {
                        for (int i = 0; i < optionalColNames.length; ++i) {
                            if (!validColNames.contains(optionalColNames[i])) {
                                bOptionalColsDefined = false;
                                break;
                            }
                        }
                        if (bOptionalColsDefined) {
                            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "ServiceLockDAO",
                                    "optional columns are defined in RESOURCE_PROVIDERS database table for failed agent processing");
                        }
                    } else {
                        traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "ServiceLockDAO",
                                "database schema query failed for RESOURCE_PROVIDERS table optional columns - assuming columns exist");
                    }
                    // After this loop the select list has twelve columns, matching the extra
                    // positions that createServiceLock reads under the same flag.
                    if (bOptionalColsDefined) {
                        for (int i = 0; i < optionalColNames.length; ++i) {
                            SERVICE_LOCK_SELECT_COLS += "," + optionalColNames[i];
                        }
                    } else {
                        traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "ServiceLockDAO",
                                "optional columns missing from RESOURCE_PROVIDERS database table - data for failed agent processing will not be referenced");
                    }
                    // Cleared only after the select list and flag are set, so a later constructor
                    // that sees false uses the finished values.
                    bFirstTime = false;
                }
            }
        }
    }
    /**
     * Create service lock.
     *
     * @param serviceDN service DN
     * @param maxRequestCount max request count, -1 for unlimited
     * @return new ServiceLock instance, persisted in resource provider table
     * @throws RemoteServicesException
     */
    ServiceLock create(DistinguishedName serviceDN, int maxRequestCount) throws RemoteServicesException {

        // Any value other than unlimited or 0 becomes unlimited, and 0 passes through unchanged.
        // Example: 5 becomes REQUEST_COUNT_UNLIMITED while 0 stays 0. The insert below writes no
        // request-count column, so this value lives only in the returned ServiceLock.
        if (maxRequestCount != ServiceLock.REQUEST_COUNT_UNLIMITED && maxRequestCount != 0) {
            // request count limits are not implemented - log it and fall back to unlimited
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "create",
                    "Unimplemented code: Ignoring maxRequestCount=" + maxRequestCount + " for resourceDN " + serviceDN);
            maxRequestCount = ServiceLock.REQUEST_COUNT_UNLIMITED;
        }

        // A fresh GUID becomes the provider ID. This method does not check for an existing row
        // with the same DN, so each call inserts a new row.
        String id = GUIDGenerator.gInstance().guidHexString();

        Connection conn = null;
        PreparedStatement stmt = null;

        ConnectionManager connectionManager = new ConnectionManager();

        try {

            // Obtains the connection from ConnectionManager; it is closed in finally whether the
            // insert succeeds or fails.
            conn = connectionManager.getDSConnection();

            // Only the four base columns are set, and the optional columns take whatever the table
            // defaults give them. RESOURCE_DN is stored from getAsString, the same form
            // findByService binds, so the two must stay consistent.
            stmt = conn.prepareStatement("INSERT INTO RESOURCE_PROVIDERS "
                    + "(PROVIDER_ID,RESOURCE_DN,RECON_STATUS, LOCK_SERVICE)" + " VALUES (?,?,?,?)");

            //set values in the table
            stmt.setString(1, id);

            stmt.setString(2, serviceDN.getAsString());
            // A new row reads back from createServiceLock as not reconciling and not locked.
            stmt.setInt(3, NOT_RECONCILING);
            stmt.setInt(4, DONT_LOCK_SERVICE);

            //insert a row
            int count = stmt.executeUpdate();
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "create",
                    "inserted " + count + " row in RESOURCE_PROVIDERS: ProviderId=" + id + " for resourceDN=" +
                    serviceDN.getAsString());


        } catch (SQLException e) {

            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "create", e, "Unable to create a servicelock with resourceDN " + serviceDN +
                    ".  SQLException, message: " + e.getMessage());
            // Only the message is kept; the SQLException is not attached as the cause.
            throw new RemoteServicesException(e.getMessage());

        } finally {

            // No result set is opened here, so null is passed for it.
            connectionManager.safeClose(conn, stmt, null);
        }

        // The lock is built only from the ID and the adjusted count. The rest of its state comes
        // from a later load or findByService.
        return new ServiceLock(id, maxRequestCount);
    }



    /**
     * creates servicelock with no request access limitations
     * @param serviceDN service DN
     * @return new ServiceLock instance, persisted in resource provider table
     * @throws RemoteServicesException
     */
    ServiceLock create(DistinguishedName serviceDN) throws RemoteServicesException {
        // Delegates with REQUEST_COUNT_UNLIMITED, which create passes through unchanged.
        return create(serviceDN, ServiceLock.REQUEST_COUNT_UNLIMITED);
    }

    /**
     * Wraps the DN's toString() form in single quotes, whereas the queries in this class bind
     * getAsString() as a parameter.
     */
    private String sqlQuote(DistinguishedName serviceDN) {
        String result = "'" + serviceDN.toString() + "'";
        return result;
    }


    /**
     * Finds the lock row whose RESOURCE_DN exactly equals the DN's getAsString() form. Throws
     * ServiceLockNotFoundException when no row matches. Only the first row is converted, and
     * createServiceLock may abort a workflow process as a side effect.
     */
    public ServiceLock findByService(DistinguishedName serviceDN)
            throws ServiceLockNotFoundException, RemoteServicesException {

        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "findByService", "serviceDN: " + serviceDN);

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ConnectionManager connectionManager = new ConnectionManager();

        try {

            conn = connectionManager.getDSConnection();


            // The column list includes the optional columns only when the constructor appended
            // them.
            stmt = conn.prepareStatement("SELECT " + SERVICE_LOCK_SELECT_COLS + " FROM RESOURCE_PROVIDERS " +
                // no check for "ALIVE" resource status here - applies to successful and failed services
                    "WHERE RESOURCE_DN = ?");

            stmt.setString(1, serviceDN.getAsString());
            rs = stmt.executeQuery();

            // An empty result throws not-found. When several rows match, the extra rows are
            // ignored and no error is raised.
            if (!rs.next()) {

                traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "findByService", "Resource provider was not found");
                throw new ServiceLockNotFoundException();
            }

            // Return the service that was found - should only be one instance of it in the database.
            return createServiceLock(rs);

        } catch (SQLException e) {

            // Logs the failure, then rethrows it with only its message, as create does.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findByService", e);

            throw new RemoteServicesException(e.getMessage());

        } finally {

            connectionManager.safeClose(conn, stmt, rs);
        }

    }


    /**
     * Returns locks whose RESOURCE_STATUS equals SERVICE_FAILED or SERVICE_BEING_TESTED, plus
     * SERVICE_ALIVE locks whose RESTART_TIME is older than maxRestartTime and that have at least
     * one REMOTE_SERVICES_REQUESTS row. Example: with maxRestartTime 60000 at time T, the cutoff
     * is T-60000. A live row restarted at T-90000 that has pending requests qualifies; one
     * restarted at T-30000 does not.
     */
    public Collection findByServiceState(long maxRestartTime)
            throws RemoteServicesException {

        Collection services = new Vector();

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ConnectionManager connectionManager = new ConnectionManager();

        try {

            conn = connectionManager.getDSConnection();


            // DISTINCT guards against duplicate rows. The IN subquery limits the live-status
            // branch to providers that have request rows.
            stmt = conn.prepareStatement("SELECT DISTINCT " + SERVICE_LOCK_SELECT_COLS + " FROM RESOURCE_PROVIDERS" +
                    " WHERE RESOURCE_STATUS = ? OR" + " RESOURCE_STATUS = ? OR" +
                    " (RESOURCE_STATUS = ? AND" + " RESTART_TIME < ? AND" +
                    " PROVIDER_ID IN (SELECT PROVIDER_ID FROM REMOTE_SERVICES_REQUESTS WHERE 1=1))");

            stmt.setInt(1, ServiceLock.SERVICE_FAILED);
            stmt.setInt(2, ServiceLock.SERVICE_BEING_TESTED);
            stmt.setInt(3, ServiceLock.SERVICE_ALIVE);
            // The cutoff is measured from this JVM's clock, not the database's.
            Timestamp restartTimestamp = new Timestamp(System.currentTimeMillis() - maxRestartTime);
            stmt.setTimestamp(4, restartTimestamp);


            rs = stmt.executeQuery();

            // Each row goes through createServiceLock, so an expired reconciliation found here
            // also triggers its process abort.
            while (rs.next()) {
                ServiceLock serviceLock = createServiceLock(rs);
                traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "findByServiceState", "providerID to restart = " +
                        serviceLock.getID());
                services.add(serviceLock);
            }

            // Logs at a higher level only when at least one provider is returned.
            traceLogger.text((services.size() > 0 ? Level.DEBUG_MID : Level.DEBUG_MAX),
                    CLASS_NAME, "findByServiceState", "# Failed Resource Providers = " + services.size());

        } catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findByServiceState", e, e.getMessage());
            throw new RemoteServicesException(e.getMessage());

        } finally {

            connectionManager.safeClose(conn, stmt, rs);

        }

        // Returns an empty Vector when nothing matches, never null.
        return services;

    }

    /**
     * A conditional UPDATE that works as a claim: only a caller whose WHERE clause still matches
     * gets a row, so concurrent restarts of one provider see at most one true. The row qualifies
     * when its status is 0 with RESTART_TIME before now minus retryDuration, or when its status is
     * 2. Example: retryDuration 300000 at time T; a status-0 row restarted at T-400000 is updated,
     * while one restarted at T-100000 yields 0 rows and false.
     */
    public boolean setServiceStateOnRestart(ServiceLock serviceLock, long retryDuration)
            throws RemoteServicesException {

        String serviceProviderID = serviceLock.getID();

        Connection conn = null;
        PreparedStatement stmt = null;

        ConnectionManager connectionManager = new ConnectionManager();
        boolean serviceUpdated = false;

        try {

            conn = connectionManager.getDSConnection();

            stmt = conn.prepareStatement("UPDATE RESOURCE_PROVIDERS " +
                    "SET RESTART_TIME = ?, LAST_RESPONSE_TIME = ?, RESOURCE_STATUS = 0 " +
                    "WHERE PROVIDER_ID = ? AND " +
                    "((RESOURCE_STATUS = 0 AND RESTART_TIME < ?) OR RESOURCE_STATUS = 2)");

            // One clock reading feeds both new timestamps and the retry cutoff, so they are
            // consistent with each other.
            long currentTime = System.currentTimeMillis();
            long retryDurationStart = currentTime - retryDuration;


            Timestamp restartTimestamp = new Timestamp(currentTime);
            Timestamp retryStartTimestamp = new Timestamp(retryDurationStart);

            stmt.setTimestamp(1, restartTimestamp);
            stmt.setTimestamp(2, restartTimestamp);
            stmt.setString(3, serviceProviderID);
            stmt.setTimestamp(4, retryStartTimestamp);

            // A count of 0 only logs and returns false. A count above 1 throws
            // NON_UNIQUE_PROVIDER_ID.
            int count = stmt.executeUpdate();

            if (count == 0) {
                // another thread already updated the restart timestamp
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "updateRestartTimestamp",
                        "providerID=" + serviceProviderID + ", 0 rows updated.  Another thread got in before me.");
            } else if (count != 1) {
                // there should only ever be a single service so only one record should be updated.
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "updateRestartTimestamp",
                        "providerID=" + serviceProviderID + ", " + count + " rows updated! (expecting 1)");
                throw new RemoteServicesException(NON_UNIQUE_PROVIDER_ID);
            } else {
                // the servicelock object's timestamp values are not updated here
                serviceUpdated = true;
                traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "setServiceState",
                        "providerID=" + serviceProviderID + ", RESTART_TIME = " + currentTime);
            }

        } catch (SQLException e) {

            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setServiceState", e);

            throw new RemoteServicesException(e.getMessage());

        } finally {

            connectionManager.safeClose(conn, stmt, null);
        }

        return serviceUpdated;
    }

    /**
     * Converts the current row by position. Column 2 (RESOURCE_DN) is not read, and columns 9 to
     * 12 are read only when bOptionalColsDefined is true. A reconciling row whose start time plus
     * maximum duration has passed is returned as not reconciling, and its workflow process is
     * aborted here.
     */
    private ServiceLock createServiceLock(ResultSet rs) throws SQLException {
        String providerID = rs.getString(1);

        String requestID = rs.getString(3);

        // A NULL RECON_STATUS gives NOT_RECONCILING. An unexpected value such as 7 is returned as
        // is by getRSInt and then compares unequal to RECONCILING, so it also reads as not
        // reconciling.
        int reconStatus = getRSInt(rs, 4, NOT_RECONCILING, RECONCILING, "RECON_STATUS"); //$NON-NLS-1$

        boolean reconciling = (reconStatus == RECONCILING);

        // Here the default is LOCK_SERVICE, so a NULL LOCK_SERVICE reads as a locked service. An
        // unexpected value such as 3 reads as not locked.
        int lockServiceValue = getRSInt(rs, 5, LOCK_SERVICE, DONT_LOCK_SERVICE, "LOCK_SERVICE"); //$NON-NLS-1$

        boolean lockService = (lockServiceValue == LOCK_SERVICE);

        // Stays 0 unless the row is reconciling and LAST_RECON_TIME is non-null.
        long currentReconStartTime = 0L;

        if (reconciling) {

            Timestamp startDate = rs.getTimestamp(6);
            if (startDate != null) {
                currentReconStartTime = startDate.getTime();
            }

            // JDBC getLong returns 0 for NULL, so a missing duration makes the reconciliation
            // expire at its start time.
            long maxReconDuration = rs.getLong(7);

            Date now = new Date(System.currentTimeMillis());
            // Example: a start of 10:00:00 with a duration of 3,600,000 ms expires at 11:00:00, so
            // a read at 11:00:01 reports not reconciling. With a NULL start, the start is 0 and
            // the expiry falls near the epoch, so the reconciliation counts as expired.
            Date expires = new Date(currentReconStartTime + maxReconDuration);
            // Date.after is strict, so a read exactly at the expiry instant still counts as
            // reconciling.
            reconciling = !now.after(expires);

            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "createServiceLock",
                    "recon currently in progress; StartTime=" + startDate +
                    ", max Duration (milliSecs) = " + maxReconDuration +
                    (reconciling ? "" : " -- expired"));

            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createServiceLock",
                    "now: " + now + ", currentReconStartTime: " + new Date(currentReconStartTime) +
                    ", expires: " + expires);

            // The row itself is not written here. RECON_STATUS stays set, so each later read of an
            // expired row repeats this branch.
            if (!reconciling) {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "createServiceLock", "recon duration expired, aborting process");
                // A lapsed recon row makes this read abort the workflow process that holds it, so
                // a plain lookup can have that side effect. A null REQUEST_ID skips the abort;
                // non-numeric text throws NumberFormatException out of the finder.
                if (requestID != null) {
                    abortProcessByActivityID(Long.parseLong(requestID));
                }
            }
        }

        // A NULL RESTART_TIME becomes 0.
        Timestamp restartTimestamp = rs.getTimestamp(8);
        long restartTime = (restartTimestamp != null ? restartTimestamp.getTime() : 0);

        // These defaults reach the ServiceLock when the optional columns are absent.
        int serviceStatus = 0;
        long accessTime = 0;
        int maxRequestCount = 0;
        int currentRequestCount = 0;

        if (bOptionalColsDefined) {
            // Positions 9 to 12 follow the order of optionalColNames. MAX_REQUEST_COUNT comes from
            // the table here, unlike the value create passes to its ServiceLock.
            serviceStatus = rs.getInt(9);
            Timestamp accessDate = rs.getTimestamp(10);
            accessTime = (accessDate != null ? accessDate.getTime() : 0);
            maxRequestCount = rs.getInt(11);
            currentRequestCount = rs.getInt(12);
        }

        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createServiceLock",
                "creating ServiceLock memory object: id=" + providerID +
                ", serviceStatus=" + serviceStatus + ", reconciling=" + reconciling + ", lockService=" + lockService +
                ", lastStateChange=" + accessTime + " (" + (new Date(accessTime)).toString() + "), reqID=" + requestID);

        // Argument order matters: the current request count comes before the maximum, and the
        // access time before the restart time.
        return new ServiceLock(providerID, reconciling, lockService, currentReconStartTime, requestID,
                serviceStatus, currentRequestCount, maxRequestCount, accessTime, restartTime);
    }

    /**
     * Returns defaultValue when the column is NULL or the read throws SQLException or
     * ArrayIndexOutOfBoundsException. Otherwise it returns the stored value, even when it matches
     * neither expected value, and only logs that case. Example: RECON_STATUS 7 returns 7.
     */
    private int getRSInt(ResultSet rs, int colNum, int defaultValue, int altValue, String colName) {
        int value = defaultValue;

        try {
            int colValue = rs.getInt(colNum);
            if (!rs.wasNull()) {
                value = colValue;
                if (value != defaultValue && value != altValue) {
                    // unexpected value - log it and proceed
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getRSInt", "invalid value for column " + colName +
                            ", value=" + value);
                }
            } else {
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createServiceLock", "null value for column " + colName +
                        ", using default");
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getRSInt",
                    "invalid value for column " + colName);
        } catch (SQLException e) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getRSInt",
                    "invalid value for column " + colName);
        }

        return value;
    }

    /**
     * Lists the RESOURCE_PROVIDERS columns from JDBC metadata under the upper-cased DBOWNER schema
     * and returns the names upper-cased. Connection or SQL failures are only logged, and an empty
     * set is returned, which the constructor treats as the columns being present.
     */
    private Set getColumnNames() {
        Connection conn = null;
        ResultSet rsCols = null;

        Set columnNames = new HashSet();

        ConnectionManager connectionManager = new ConnectionManager();
        StringWriter strWrt = null;
        PrintWriter prtWrt = null;

        // Buffers the column listing only when DEBUG_MAX tracing is enabled, so the writers stay
        // null otherwise.
        boolean bLogging = traceLogger.isLoggable(Level.DEBUG_MAX);
        if (bLogging) {
            strWrt = new StringWriter(1000);
            prtWrt = new PrintWriter(strWrt);
            prtWrt.println("Retrieving valid column names for RESOURCE_PROVIDERS table:");
        }

        try {
            conn = connectionManager.getDSConnection();

            DatabaseMetaData metaData = conn.getMetaData();
            // Catalog is null and the column pattern is null, so every column of the named table
            // in that schema is returned. The table name is passed as an upper-case literal.
            rsCols = metaData.getColumns(null, DBConnectionManager.DBOWNER.toUpperCase(), "RESOURCE_PROVIDERS", null);

            while (rsCols.next()) {
                // Column 4 of the getColumns result is COLUMN_NAME in the JDBC metadata layout.
                // Upper-casing it makes the contains checks in the constructor independent of the
                // case the driver reports.
                String colName = rsCols.getString(4);
                columnNames.add(colName.toUpperCase());
                if (bLogging) {
                    prtWrt.println("  " + colName);
                }
            }

            if (columnNames.size() == 0) {

                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getColumnNames",
                        "Zero results for metaData.getColumns(Schema=\"" + DBConnectionManager.DBOWNER.toUpperCase() +
                        "\", Table=RESOURCE_PROVIDERS");

            }

        } catch (RemoteServicesException e) {

            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getColumnNames",
                    "RemoteServicesException: " + e.getMessage());

        } catch (SQLException e) {

            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getColumnNames", e);

        } finally {

            connectionManager.safeClose(conn, null, rsCols);

            // The buffered listing is emitted only when at least one column was found. prtWrt is
            // non-null whenever bLogging is true.
            if (bLogging && columnNames.size() > 0) {
                prtWrt.flush();
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getColumnNames",
                        strWrt.toString());
            }
        }

        return columnNames;
    }


    /**
     * Searches every service under the tenant with an empty filter, then looks up each service's
     * lock through findByService. Services without a lock row are skipped, so the set can be
     * smaller than the service count or empty. Each lookup opens its own connection and may abort
     * an expired reconciliation.
     */
    public Set findByTenant(DistinguishedName tenantDN)
            throws ServiceLockNotFoundException, RemoteServicesException {

        ServiceEntity serviceEntity;
        SearchResults results = null;


        try {
            // Search for service entity, no search criteria
            ServiceSearch serviceSearch = new ServiceSearch();
            CompoundDN logicalContext = new CompoundDN(tenantDN);
            // An empty filter string and default SearchParameters are passed to searchByFilter,
            // with the tenant DN wrapped as the CompoundDN context.
            results = serviceSearch.searchByFilter(logicalContext, "", new SearchParameters());

            Collection serviceEntities = results.toCollection();

            Set serviceLocks = new HashSet(serviceEntities.size());

            for (Iterator it = serviceEntities.iterator(); it.hasNext();) {
                serviceEntity = (ServiceEntity) it.next();

                // find service lock for this service, in any state
                try {
                    ServiceLock serviceLock = findByService(serviceEntity.getDistinguishedName());
                    serviceLocks.add(serviceLock);
                } catch (ServiceLockNotFoundException e) {
                    // no service lock for this service - skip it
                }
            }

            return serviceLocks;

        } catch (PartialResultsException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findByTenant", e);
            // Unlike the SQL paths, these model exceptions are rethrown with the cause attached.
            throw new RemoteServicesException(e.getMessage(), e);

        } catch (ObjectNotFoundException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findByTenant", e);
            throw new RemoteServicesException(e.getMessage(), e);

        } catch (ModelCommunicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findByTenant", e);
            throw new RemoteServicesException(e.getMessage(), e);
        } finally {
            // Closes the search results whether the loop finished or an exception escaped.
            if (results != null) {
                results.close();
            }
        }
    }

    /**
     * Retrieves the service lock by ID
     * @param serviceLockID ID to retrieve
     * @return the serviceLock identified by the id
     * @throws ServiceLockNotFoundException thrown if the id isn't found
     * @throws RemoteServicesException thrown if there's an internal issue
     */
    ServiceLock load(String serviceLockID) throws ServiceLockNotFoundException, RemoteServicesException {
        // Looks up by PROVIDER_ID instead of DN. Otherwise it behaves like findByService,
        // including the possible process abort in createServiceLock.
        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "load", "serviceLockID: " + serviceLockID);

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ConnectionManager connectionManager = new ConnectionManager();

        try {

            conn = connectionManager.getDSConnection();

            stmt = conn.prepareStatement("SELECT " + SERVICE_LOCK_SELECT_COLS +
                    " FROM RESOURCE_PROVIDERS " + "WHERE PROVIDER_ID = ?");
            stmt.setString(1, serviceLockID);
            rs = stmt.executeQuery();

            if (!rs.next()) {

                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "load", "invalid resource provider ID \"" +
                        serviceLockID + "\"");
                throw new ServiceLockNotFoundException();
            }

            return createServiceLock(rs);

        } catch (SQLException e) {

            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "load", e);
            // The whole SQLException is wrapped, not just its message.
            throw new RemoteServicesException(e);


        } finally {

            connectionManager.safeClose(conn, stmt, rs);
        }
    }

    /**
     * deletes all traces of the resource provider, remote services requests and recon results and query records
     * from the database
     * @param id to delete
     * @throws RemoteServicesException thrown if there's an internal error
     */
    public void remove(String id) throws RemoteServicesException {

        Connection conn = null;
        PreparedStatement stmt = null;

        ConnectionManager connectionManager = new ConnectionManager();

        try {

            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "remove",
                    "deleting rows for ProviderId=" + id);

            conn = connectionManager.getDSConnection();

            // Dependent rows are deleted before the RESOURCE_PROVIDERS row. An ID with no rows
            // deletes nothing and raises no error.
            stmt = conn.prepareStatement("DELETE FROM REMOTE_SERVICES_REQUESTS WHERE PROVIDER_ID = ?");
            stmt.setString(1, id);
            stmt.executeUpdate();
            // Each statement is closed before stmt is reassigned, leaving only the last one for
            // safeClose.
            stmt.close();

            stmt = conn.prepareStatement("DELETE FROM REMOTE_RESOURCES_RECON_QUERIES WHERE PROVIDER_ID = ?");
            stmt.setString(1, id);
            stmt.executeUpdate();
            stmt.close();

            stmt = conn.prepareStatement("DELETE FROM REMOTE_RESOURCES_RECONS WHERE PROVIDER_ID = ?");
            stmt.setString(1, id);
            stmt.executeUpdate();
            stmt.close();

            stmt = conn.prepareStatement("DELETE FROM RESOURCE_PROVIDERS WHERE PROVIDER_ID = ?");
            stmt.setString(1, id);
            stmt.executeUpdate();

        } catch (SQLException e) {

            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "remove", e, "Unable to delete a service lock with id " + id +
                    ".  SQLException, " + ", message: " + e.getMessage());
            throw new RemoteServicesException(e.getMessage());

        } finally {

            connectionManager.safeClose(conn, stmt, null);
        }
    }

    /**
     * Loads the lock first, so an unknown ID throws ServiceLockNotFoundException. load passes
     * through createServiceLock, so an expired reconciliation is already reported as not
     * reconciling here. Turning reconciliation off skips the running check and goes straight to
     * the update.
     */
    void setReconciling(String serviceProviderID, boolean reconciling,
            long maxReconDuration, boolean lockedService, String requestID) throws RemoteServicesException {

        ServiceLock serviceLock = load(serviceProviderID);

        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "setReconciling", "Requested reconciling state: " + reconciling +
                ", Current state: " + serviceLock.isReconciling() + ", requestID: " + requestID);

        // Refuses only when a reconciliation is both requested and recorded, and its activity is
        // not finished. When lastReconCompleted reports true, the recorded state is overwritten.
        if (reconciling && serviceLock.isReconciling()) {

            // already reconciling, and the requested state is to reconcile again
            // make sure it's not hanging!

            if (!lastReconCompleted(serviceLock)) {

                traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "setReconciling",
                        "Last reconciliation is still in running state");

                throw new RemoteServicesException(ALREADY_RECONCILING);
            }
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "setReconciling",
                    "Service lock is set but last reconciliation was not found in a running state.");
        }

        Connection conn = null;
        PreparedStatement stmt = null;

        ConnectionManager connectionManager = new ConnectionManager();

        try {

            conn = connectionManager.getDSConnection();

            // now we can can be sure we are not already reconciling, or that we are safe to re-reconcile

            int reconStatus = reconciling ? RECONCILING : NOT_RECONCILING;
            int lockServiceValue = lockedService ? LOCK_SERVICE : DONT_LOCK_SERVICE;

            // drop the fraction of a second from the recon start time
            Timestamp currentTime = new Timestamp(System.currentTimeMillis());
            // Example: a call at 10:00:00.750 stores 10:00:00.000. The expiry that
            // createServiceLock computes from this start is therefore up to a second early.
            currentTime.setNanos(0);

            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "setReconciling",
                    "Setting reconStatus = " + reconStatus + ", lockService = " + lockServiceValue +
                    ", startReconTime=" + currentTime.toString() + ", maxDuration=" + maxReconDuration +
                    " for ProviderID=" + serviceProviderID);

            // All five fields are written on every call, including REQUEST_ID and LAST_RECON_TIME
            // when reconciliation is being turned off.
            stmt = conn.prepareStatement("UPDATE RESOURCE_PROVIDERS SET RECON_STATUS = ?" +
                    ", MAX_RECON_DURATION = ?" + ", LOCK_SERVICE = ?" + ", REQUEST_ID = ?" +
                    ", LAST_RECON_TIME = ?" + " WHERE PROVIDER_ID = ?");

            stmt.setInt(1, reconStatus);
            stmt.setLong(2, maxReconDuration);
            stmt.setInt(3, lockServiceValue);
            stmt.setString(4, requestID);
            stmt.setTimestamp(5, currentTime);
            stmt.setString(6, serviceProviderID);

            int count = stmt.executeUpdate();
            // A row count other than 1 is only logged here, whereas setServiceState throws in that
            // case.
            if (count != 1) {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "setReconciling",
                        "providerID=" + serviceProviderID + ", " + count + " row(s) updated");
            }

        } catch (SQLException e) {

            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "setReconciling",
                    "SQLException, message: " + e.getMessage(), e);

            // Wraps with the cause attached. The RemoteServicesException branch below logs and
            // rethrows the original exception unchanged.
            throw new RemoteServicesException(e.getMessage(), e);

        } catch (RemoteServicesException e) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "setReconciling",
                    "RemoteServicesException, message: " + e.getMessage(), e);
            throw e;

        } finally {

            connectionManager.safeClose(conn, stmt, null);
        }
    }

    /**
     * Returns true unless the activity for the lock's request ID is found and not finished. A null
     * request ID looks up activity 0. A missing activity or a service failure also yields true. A
     * non-numeric request ID throws NumberFormatException to the caller.
     */
    boolean lastReconCompleted(ServiceLock serviceLock) {

        // if activity has completed (or cannot be found) then return true

        boolean completed = true;

        long activityID = 0;
        if (serviceLock.getRequestID() != null) {
            activityID = Long.parseLong(serviceLock.getRequestID());
        }

        try {

            // Asks ActivityStore for the activity's info with true as the first argument, whereas
            // abortProcessByActivityID passes false.
            ActivityInfo activityInfo = ActivityStore.getInstance().getInfo(true, activityID);

            completed = activityInfo.isFinished();

            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "lastReconCompleted",
                    "id: " + serviceLock.getRequestID() + ", Activity completed = " +
                    completed + " (state: " + activityInfo.getState() + ")");

        } catch (MissingEntity e) {
            // Log "MissingEntity" info message if requested activity is not in the database.
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "lastReconCompleted",
                    "Activity id " + serviceLock.getRequestID() + " not found: " + e.getMessage());

        } catch (EntityServiceFailure e) {

            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "lastReconCompleted", e);

        }

        return completed;
    }

    /**
     * Sets RESOURCE_STATUS and stamps LAST_RESPONSE_TIME with now, with no condition on the
     * current state. Does nothing when the optional columns are absent. Throws
     * NON_UNIQUE_PROVIDER_ID for any row count other than 1, including 0 for an unknown ID.
     */
    void setServiceState(ServiceLock serviceLock, int serviceState) throws RemoteServicesException {
        // the current state is not checked before updating

        if (!bOptionalColsDefined) {
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "setServiceState",
                    "DB columns for failed agent processing not defined - noop");
            return;
        }

        String serviceProviderID = serviceLock.getID();

        Connection conn = null;
        PreparedStatement stmt = null;

        ConnectionManager connectionManager = new ConnectionManager();

        try {

            conn = connectionManager.getDSConnection();

            stmt = conn.prepareStatement("UPDATE RESOURCE_PROVIDERS SET RESOURCE_STATUS = ?" +
                    ", LAST_RESPONSE_TIME = ?" +  " WHERE PROVIDER_ID = ?");

            stmt.setInt(1, serviceState);
            // The time comes from this JVM's clock, as it does in setServiceStateWithCondition.
            stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            stmt.setString(3, serviceProviderID);

            int count = stmt.executeUpdate();
            if (count != 1) {
                // the in memory objects could be getting out of sync with their persisted counterpart
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "setServiceState",
                        "providerID=" + serviceProviderID + ", " + count + " rows updated! (expecting 1)");
                throw new RemoteServicesException(NON_UNIQUE_PROVIDER_ID);
            }

            // The label is for the trace only. Any value other than the three known states is
            // still written and is logged as "Invalid".
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "setServiceState",
                    "providerID=" + serviceProviderID + ", RESOURCE_STATUS = " + serviceState +
                    " (" + ((serviceState == ServiceLock.SERVICE_ALIVE) ? "ALIVE" :
                    (serviceState == ServiceLock.SERVICE_FAILED) ? "FAILED" :
                    (serviceState == ServiceLock.SERVICE_BEING_TESTED) ? "BEING_TESTED" : "Invalid") + ")");

        } catch (SQLException e) {

            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setServiceState", e);

            throw new RemoteServicesException(e.getMessage());


        } finally {

            connectionManager.safeClose(conn, stmt, null);
        }
    }

    /**
     * Compare-and-set on RESOURCE_STATUS: the row is updated only if it still holds
     * requiredPreState. Example: two callers both moving a lock from SERVICE_FAILED to
     * SERVICE_BEING_TESTED; the first gets count 1 and true, the second matches no row and gets
     * false. Also returns false when the optional columns are absent.
     */
    boolean setServiceStateWithCondition(ServiceLock serviceLock,
            int serviceState, int requiredPreState) throws RemoteServicesException {

        boolean updated = false;

        if (!bOptionalColsDefined) {
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "setServiceStateWithCondition",
                    "DB columns for failed agent processing not defined - noop");
            return updated;
        }

        String serviceProviderID = serviceLock.getID();

        Connection conn = null;
        PreparedStatement stmt = null;

        ConnectionManager connectionManager = new ConnectionManager();


        try {

            conn = connectionManager.getDSConnection();

            // only updates when the current state matches requiredPreState
            stmt = conn.prepareStatement("UPDATE RESOURCE_PROVIDERS SET RESOURCE_STATUS = ?" +
                    ", LAST_RESPONSE_TIME = ?" + " WHERE PROVIDER_ID = ? AND RESOURCE_STATUS = ?");

            stmt.setInt(1, serviceState);
            stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            stmt.setString(3, serviceProviderID);
            stmt.setInt(4, requiredPreState);

            // Zero rows, whether from an unmet precondition or an unknown ID, returns false
            // without throwing.
            int count = stmt.executeUpdate();
            if (count == 1) {
                updated = true;
                traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "setServiceStateWithCondition",
                        "providerID=" + serviceProviderID + ", RESOURCE_STATUS = " + serviceState +
                        " (" + ((serviceState == ServiceLock.SERVICE_ALIVE) ? "ALIVE" :
                        (serviceState == ServiceLock.SERVICE_FAILED) ? "FAILED" :
                        (serviceState == ServiceLock.SERVICE_BEING_TESTED) ? "BEING_TESTED" : "Invalid") + ")");
            } else {
                // this is not a fatal error here
                updated = false;
                // Passes the three values as parameters for the {0}, {1} and {2} placeholders.
                traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "setServiceStateWithCondition",
                        "service state not set, precondition may have not been met for providerID={0}, resourceStatus={1}, precondition={2}",
                        new Object[]{
                                serviceProviderID, new Integer(serviceState), new Integer(requiredPreState)
                        });
            }
        } catch (SQLException e) {

            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setServiceStateWithCondition", e);

            throw new RemoteServicesException(e.getMessage());


        } finally {

            connectionManager.safeClose(conn, stmt, null);
        }

        return updated;
    }

    /**
     * Checks in order: locked or failed refuses; an unlimited maximum allows without a write;
     * missing optional columns allow; a count at or above the maximum refuses; otherwise the
     * database count is incremented and true is returned. Example: with maximum 3, a lock holding
     * count 2 is allowed and the column goes up by one; a lock holding count 3 is refused.
     */
    boolean getServiceAccess(ServiceLock serviceLock, int nMaxRequestCount) throws RemoteServicesException {
        String serviceProviderID = serviceLock.getID();

        // Locked or failed services are refused even when the limit is unlimited.
        if (serviceLock.isLocked() || serviceLock.isFailed()) {
            // fail quickly!
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "getServiceAccess",
                    "providerID=" + serviceProviderID + ", service is " +
                    (serviceLock.isFailed() ? "failed" : "locked"));
            return false;
        }

        else if (nMaxRequestCount == ServiceLock.REQUEST_COUNT_UNLIMITED)
        // unlimited requests allowed - no count update required
        {
            return true;
        }


        else if (!bOptionalColsDefined) {
            // columns for failed agent processing are not defined in database so just allow access
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getServiceAccess",
                    "DB columns for failed agent processing not defined - allowing access");
            return true;
        }

        int nCurrentRequestCount = serviceLock.getCurrentRequestCount();
        // The comparison uses the count this ServiceLock held when it was read. The UPDATE below
        // adds one to whatever the column holds at that time.
        if (nCurrentRequestCount >= nMaxRequestCount) {
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "getServiceAccess",
                    "providerID=" + serviceProviderID + ", CURRENT_REQUEST_COUNT (" + nCurrentRequestCount +
                    ") >= maxRequestRequestCount (" + nMaxRequestCount + ")");
            return false;
        }

        Connection conn = null;
        PreparedStatement stmt = null;

        ConnectionManager connectionManager = new ConnectionManager();


        try {

            conn = connectionManager.getDSConnection();

            stmt = conn.prepareStatement("UPDATE RESOURCE_PROVIDERS SET CURRENT_REQUEST_COUNT = CURRENT_REQUEST_COUNT + 1" +
                    " WHERE PROVIDER_ID = ?");

            stmt.setString(1, serviceProviderID);

            int count = stmt.executeUpdate();
            if (count != 1) {
                // the in memory objects could be getting out of sync with their persisted counterpart
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "getServiceAccess",
                        "providerID=" + serviceProviderID + ", " + count + " rows updated!");
                // Any row count other than 1, including 0 for an unknown ID, throws instead of
                // granting access.
                throw new RemoteServicesException(NON_UNIQUE_PROVIDER_ID);
            }
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "getServiceAccess",
                    "providerID=" + serviceProviderID + ", CURRENT_REQUEST_COUNT incremented (value in serviceLock was " +
                    nCurrentRequestCount + ")");

            return true;

        } catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getServiceAccess", e);
            throw new RemoteServicesException(e.getMessage());

        } finally {

            connectionManager.safeClose(conn, stmt, null);
        }
    }

    /**
     * Reverses getServiceAccess's increment under the same two early exits. There is no locked or
     * failed check here. No lower bound is enforced on the column, and a row count other than 1 is
     * only logged.
     */
    void releaseServiceAccess(ServiceLock serviceLock, int nMaxRequestCount) throws RemoteServicesException {
        String serviceProviderID = serviceLock.getID();

        if (nMaxRequestCount == ServiceLock.REQUEST_COUNT_UNLIMITED) {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "releaseServiceAccess",
                    "providerID=" + serviceProviderID + ", max count unlimited: no update required");
            return;
        }

        if (!bOptionalColsDefined) {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "releaseServiceAccess",
                    "DB columns for failed agent processing not defined - noop");
            return;
        }


        Connection conn = null;
        PreparedStatement stmt = null;

        ConnectionManager connectionManager = new ConnectionManager();

        try {

            conn = connectionManager.getDSConnection();

            stmt = conn.prepareStatement("UPDATE RESOURCE_PROVIDERS SET CURRENT_REQUEST_COUNT = CURRENT_REQUEST_COUNT - 1" +
                    " WHERE PROVIDER_ID = ?");

            stmt.setString(1, serviceProviderID);

            int count = stmt.executeUpdate();
            if (count != 1) {
                // the in memory objects could be getting out of sync with their persisted counterpart
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "releaseServiceAccess",
                        "providerID=" + serviceProviderID + ", " + count + " rows updated!");
            } else {
                traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "releaseServiceAccess",
                        "providerID=" + serviceProviderID + ", CURRENT_REQUEST_COUNT decremented");
            }

        } catch (SQLException e) {

            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "releaseServiceAccess", e);

            throw new RemoteServicesException(e.getMessage());


        } finally {

            connectionManager.safeClose(conn, stmt, null);
        }
    }

    /**
     * Returns true only when ServiceSearch.lookup returns without throwing. A communication
     * failure is logged and reported as false, the same as a missing service.
     */
    private boolean serviceExists(DistinguishedName serviceDN) {
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "serviceExists",
                "checking for service DN: " + serviceDN);

        ServiceSearch search = new ServiceSearch();
        boolean exists = false;
        try {
            search.lookup(serviceDN);
            exists = true;
        } catch (ObjectNotFoundException e) {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "serviceExists", "ObjectNotFoundException");
        } catch (ModelCommunicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "serviceExists", e);
        }
        if (!exists) {
            traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "serviceExists",
                    "exists=FALSE, service DN: " + serviceDN);
        }

        return exists;
    }

    /**
     * Maps the activity ID to its process ID, then aborts that process through the ProcessManager
     * bean. Every failure is logged to both the trace log and the system log and never thrown, so
     * createServiceLock still returns its lock. When the failure happens before the lookup
     * completes, the logged process ID is 0.
     */
    private void abortProcessByActivityID(long activityID) {

        long processID = 0;
        try {
            ActivityInfo activityInfo = ActivityStore.getInstance().getInfo(false, activityID);

            processID = activityInfo.getProcessId();

            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "abortActivity",
                    " Ready to abort process where ActivityID: " + activityID + ", ProcessID = " + processID);

            ProcessManager pManager;
            // Obtains a new ProcessManager through getProcessManager on each abort. Its
            // WorkflowException is handled by the last catch below.
            pManager = getProcessManager();

            pManager.abortProcess(processID);

        } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "abort", e);
            MESSAGE.logError(CLASS_NAME, "abortProcessByActivityID", "com.ibm.itim.workflow.RUNTIME_EXCEPTION", new Object[] {
                    Long.toString(processID),
                    "0", Long.toString(activityID), e.getLocalizedMessage(), e.getClass().getName()
            });
        } catch (MissingEntity e) {
            // Log "MissingEntity" info message if requested activity is not in the database.
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "abortActivity",
                    "Activity id " + activityID + " not found: " + e.getMessage());
            MESSAGE.logError(CLASS_NAME, "abortProcessByActivityID", "com.ibm.itim.workflow.RUNTIME_EXCEPTION", new Object[] {
                    Long.toString(processID),
                    "0", Long.toString(activityID), e.getLocalizedMessage(), e.getClass().getName()
            });
        } catch (EntityServiceFailure e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "abortActivity", e);
            MESSAGE.logError(CLASS_NAME, "abortProcessByActivityID", "com.ibm.itim.workflow.RUNTIME_EXCEPTION", new Object[] {
                    Long.toString(processID),
                    "0", Long.toString(activityID), e.getLocalizedMessage(), e.getClass().getName()
            });
        } catch (WorkflowException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "abortActivity", e,
                    "problem aborting process with processid: " + processID);
            MESSAGE.logError(CLASS_NAME, "abortProcessByActivityID", "com.ibm.itim.workflow.RUNTIME_EXCEPTION", new Object[] {
                    Long.toString(processID),
                    "0", Long.toString(activityID), e.getLocalizedMessage(), e.getClass().getName()
            });
        }

    }

    /**
     * Looks up the ProcessManager home through EJBFactory and creates a bean on every call.
     * Naming, creation and remote failures are all rethrown as WorkflowException, built from the
     * message ID and tokens that StandardExceptionParameters extracts.
     */
    protected static ProcessManager getProcessManager() throws WorkflowException {
        try {
            ProcessManagerHome processManagerHome =
                    (ProcessManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.ProcessManagerHome",
                            (processManagerHomeClass == null ? (processManagerHomeClass =
                                    classForName("com.ibm.itim.workflow.admin.ejb.ProcessManagerHome"))
                                    : processManagerHomeClass));
            return processManagerHome.create();

        } catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessManager", e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);

        } catch (CreateException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessManager", e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);

        } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getProcessManager", e);
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new WorkflowException(sep.getMessageId(), sep.getTokens(), e);
        }
    }

    /**
     * Filled lazily by the conditional expressions that call classForName, then reused on later
     * reads.
     */
    static Class serviceLockDAOClass;
    static Class processManagerHomeClass;

    /**
     * Converts the checked ClassNotFoundException into a NoClassDefFoundError, so the call can
     * appear in static field initializers and expressions.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
