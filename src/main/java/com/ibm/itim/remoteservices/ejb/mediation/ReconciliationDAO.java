/*
 * Persists a mediator's reconciliation schedules in the REMOTE_RESOURCES_RECONS and
 * REMOTE_RESOURCES_RECON_QUERIES tables and keeps the scheduler's recurring messages in step with
 * them. The constructor resolves the service's account class, which becomes the fallback attribute
 * set whenever stored query attributes are absent, empty or unreadable. Reads build
 * ReconciliationUnit objects from unit rows and then attach their queries, decoding each stored
 * attribute list back into ReconciliationAttributes. setReconciliationUnits cancels scheduled
 * messages for units no longer submitted, registers the submitted units with the scheduler, and
 * then rewrites this mediator's rows. Every table access is filtered by the mediator ID, so one
 * instance only ever touches its own mediator's rows.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.ejb.reconciliation.AvailableReconciliationAttributes;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationAttributes;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationQuery;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationUnit;
import com.ibm.itim.remoteservices.ejb.reconciliation.xml.ReconciliationAttributesParser;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.scheduling.RecurringTimeSchedule;
import com.ibm.itim.scheduling.ScheduledMessage;
import com.ibm.itim.scheduling.Scheduler;
import com.ibm.itim.scheduling.SchedulerBean;
import com.ibm.itim.scheduling.SchedulerHome;
import com.ibm.itim.scheduling.SchedulingException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

import org.xml.sax.SAXException;

import java.util.Base64;

public class ReconciliationDAO {
    /**
     * Stored in the LOCK_SERVICE column when a unit does not lock the service.
     */
    private static final int DO_NOT_LOCK = 0;

    /**
     * Stored in LOCK_SERVICE when a unit locks the service; on read, only this value maps to true
     * and any other number reads back as false.
     */
    private static final int LOCK = 1;

    // column names of REMOTE_RESOURCES_RECON_QUERIES, used in getReconciliationQuery
    private static final String QUERY_ID = "QUERY_ID";

    private static final String RECON_FILTER = "RECON_FILTER";

    private static final String RECON_BASE = "RECON_BASE";

    private static final String ATTRIBUTES = "ATTRIBUTES";

    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ReconciliationDAO.class);

    private static final String CLASS_NAME = ReconciliationDAO.class.getName();

    /**
     * Value bound to every PROVIDER_ID parameter, so it scopes all reads, deletes and inserts to
     * one mediator.
     */
    private final String mediatorId;

    /**
     * Converted to a string and carried in every scheduled reconciliation message built by
     * registerRecons.
     */
    private final DistinguishedName serviceDN;

    /**
     * Account class from the service profile; it stays null when the service lookup fails and is
     * then passed as-is to the fallback AvailableReconciliationAttributes.
     */
    private String entityClassName;

    /**
     * Resolves the account class by looking up the service entity, reading its profile name, and
     * loading that profile from the tenant above the service's organization.
     */
    ReconciliationDAO(String mediatorId, DistinguishedName serviceDN) throws RemoteServicesException,
                    ModelCommunicationException, ModelIntegrityException {
        this.mediatorId = mediatorId;
        this.serviceDN = serviceDN;

        try {
            // First locate the service and get the service profile
            final ServiceSearch serviceSearch = new ServiceSearch();
            final ServiceEntity serviceEntity = serviceSearch.lookup(serviceDN);
            // The tenant is the parent of the service's organization, and the profile is looked up
            // by name within that tenant.
            final DistinguishedName tenantDN = serviceEntity.getOrganization().getParent().getDistinguishedName();
            final Service service = (Service) serviceEntity.getDirectoryObject();
            final String serviceProfileName = service.getServiceProfileName();

            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "ReconciliationDAO", "mediatorId: " + mediatorId
                            + ", serviceProfileName: " + serviceProfileName + ", tenantDN: " + tenantDN);

            final ServiceProfile serviceProfile = (ServiceProfile) ProfileLocator.getProfileByName(tenantDN,
                            serviceProfileName);

            entityClassName = serviceProfile.getAccountClass();
        } catch (ObjectNotFoundException e) {
            // A missing service is only traced, so construction still succeeds with
            // entityClassName left null and the DAO stays usable for storage and scheduling.
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "ReconciliationDAO", "ObjectNotFoundException"
                            + " for mediatorId: " + mediatorId + " (expected for ITIM system accounts): "
                            + e.getMessage());
        }
    }

    /**
     * Reads the stored units for this mediator from the database, each with its queries attached.
     */
    public Vector getReconUnits() throws RemoteServicesException {
        return loadReconUnits();
    }

    /**
     * Makes the submitted units the mediator's complete set. Existing IDs {5, 7} with submitted
     * IDs {7, 0} cancel message 5, update message 7, and submit the 0 unit as a new message whose
     * scheduler ID is written back into the unit before storage.
     */
    public void setReconciliationUnits(Collection units) throws RemoteServicesException {
        try {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "setReconciliationUnits", units.size() + " units submitted");

            // check for cancellations that need to be performed
            Scheduler scheduler = getScheduler();
            // The stored units are read before anything is rewritten, because storeReconUnits
            // deletes these rows and the old IDs would be lost.
            Vector reconUnits = loadReconUnits();
            if (reconUnits != null && reconUnits.size() > 0) {
                Iterator itor = reconUnits.iterator();
                while (itor.hasNext()) {
                    boolean unitFound = false;
                    ReconciliationUnit reconUnit = (ReconciliationUnit) itor.next();
                    long existingID = reconUnit.getID();

                    // Linear scan over the submitted units; a submitted ID of 0 never matches an
                    // existing unit, since stored IDs come from the scheduler.
                    Iterator unitsItor = units.iterator();
                    while (unitsItor.hasNext()) {
                        long newID = ((ReconciliationUnit) unitsItor.next()).getID();
                        if (newID == existingID) {
                            unitFound = true;
                        }
                    }

                    if (!unitFound) {
                        traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "setReconciliationUnits",
                                        "Unit not found for existingID = " + existingID
                                                        + ". Canceling previous recon unit: " + reconUnit);

                        try {
                            // Cancellation uses the stored ID because each unit's ID is the
                            // scheduler message ID assigned in registerRecons.
                            scheduler.cancel(existingID);
                        } catch (SchedulingException e) {
                            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setReconciliationUnits", e,
                                            "Cancel failed for recon unit ID = " + existingID);
                            // cancel failures are only logged
                        }
                    } else {
                        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "setReconciliationUnits", "Unit found for existingID = "
                                        + existingID);
                    }
                }
            }
            // The scheduler session bean obtained above is released once cancellations finish;
            // registration below uses its own SchedulerBean.
            scheduler.remove();

            // Registration must run before storage so that new units with ID 0 have received their
            // scheduler IDs; storing first would write rows with RECON_ID 0.
            registerRecons(units);
            storeReconUnits(units);
        } catch (RemoveException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setReconciliationUnits", e);
            throw new RemoteServicesException(e.getMessage(), e);
        } catch (RemoteException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "setReconciliationUnits", e);
            throw new RemoteServicesException(e.getMessage(), e);
        }
    }

    /**
     * Loads one unit by ID; if no row matches, the returned unit carries only the requested ID,
     * and its schedule fields and queries are left as a fresh ReconciliationUnit has them.
     */
    ReconciliationUnit loadReconUnit(long reconID) throws RemoteServicesException {
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "loadReconUnit", "reconID=" + reconID);

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ConnectionManager connectionManager = new ConnectionManager();
        try {
            conn = connectionManager.getDSConnection();
            stmt = conn.prepareStatement("SELECT * FROM REMOTE_RESOURCES_RECONS "
                            + "WHERE PROVIDER_ID = ? AND RECON_ID = ?");

            stmt.setString(1, mediatorId);
            stmt.setLong(2, reconID);
            rs = stmt.executeQuery();

            ReconciliationUnit reconUnit = new ReconciliationUnit();
            reconUnit.setID(reconID);

            if (rs.next()) {
                reconUnit.setMinute(rs.getInt("MINUTE_NUM"));
                reconUnit.setHour(rs.getInt("HOUR_NUM"));
                reconUnit.setMonth(rs.getInt("MONTH_NUM"));
                reconUnit.setDayOfWeek(rs.getInt("DAY_OF_WEEK"));
                reconUnit.setDayOfMonth(rs.getInt("DAY_OF_MONTH"));
                reconUnit.setMaxDuration(rs.getLong("MAX_DURATION"));
                reconUnit.setLockService(rs.getInt("LOCK_SERVICE") == LOCK);

                // The queries are read through a separate call that opens its own connection while
                // this result set is still open.
                Collection reconQueries = getReconciliationQuery(reconID);
                reconUnit.setReconQueries(reconQueries);
            }

            return reconUnit;
        } catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "loadReconUnit", e, e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        } finally {
            connectionManager.safeClose(conn, stmt, rs);
        }
    }

    /**
     * Builds every unit for this mediator from its rows, then attaches queries in a second pass so
     * the unit result set is fully read before the query lookups run.
     */
    Vector loadReconUnits() throws RemoteServicesException {
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "loadReconUnits", "mediatorID=" + mediatorId);

        Vector reconUnits = new Vector();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ConnectionManager connectionManager = new ConnectionManager();
        try {
            conn = connectionManager.getDSConnection();
            stmt = conn.prepareStatement("SELECT * FROM REMOTE_RESOURCES_RECONS WHERE PROVIDER_ID = ?");

            stmt.setString(1, mediatorId);
            rs = stmt.executeQuery();

            while (rs.next()) {
                final ReconciliationUnit reconUnit = new ReconciliationUnit();
                final long unitID = rs.getLong("RECON_ID");
                reconUnit.setID(unitID);

                reconUnit.setMinute(rs.getInt("MINUTE_NUM"));
                reconUnit.setHour(rs.getInt("HOUR_NUM"));
                reconUnit.setMonth(rs.getInt("MONTH_NUM"));
                reconUnit.setDayOfWeek(rs.getInt("DAY_OF_WEEK"));
                reconUnit.setDayOfMonth(rs.getInt("DAY_OF_MONTH"));
                reconUnit.setMaxDuration(rs.getLong("MAX_DURATION"));
                reconUnit.setLockService(rs.getInt("LOCK_SERVICE") == LOCK);

                reconUnits.addElement(reconUnit);
            }

            // Each unit triggers one query lookup, so N units cost N extra round trips.
            loadReconQueries(reconUnits);
            return reconUnits;
        } catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "loadReconUnits", e, e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        } finally {
            connectionManager.safeClose(conn, stmt, rs);
        }
    }

    /**
     * Replaces this mediator's stored state wholesale: delete all queries, delete all units, then
     * insert each unit followed by its queries. An empty collection therefore leaves the mediator
     * with no rows.
     */
    void storeReconUnits(Collection reconUnits) throws RemoteServicesException {
        int rowsDeleted;
        int rowsInserted;
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "storeReconUnits", "mediatorId = " + mediatorId);

        Connection conn = null;
        PreparedStatement stmt = null;
        ConnectionManager connectionManager = new ConnectionManager();
        try {
            conn = connectionManager.getDSConnection();
            // delete the queries first, then the units they belong to
            stmt = conn.prepareStatement("DELETE FROM REMOTE_RESOURCES_RECON_QUERIES "
                            + "WHERE PROVIDER_ID = ?");
            stmt.setString(1, mediatorId);
            rowsDeleted = stmt.executeUpdate();
            logSQLWarnings(rowsDeleted, stmt.getWarnings(), "Deleting recon queries");

            stmt = conn.prepareStatement("DELETE FROM REMOTE_RESOURCES_RECONS "
                            + "WHERE PROVIDER_ID = ?");
            stmt.setString(1, mediatorId);
            rowsDeleted = stmt.executeUpdate();
            logSQLWarnings(rowsDeleted, stmt.getWarnings(), "Deleting recon units");

            Iterator unitItor = reconUnits.iterator();
            while (unitItor.hasNext()) {
                final ReconciliationUnit reconUnit = (ReconciliationUnit) unitItor.next();
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "storeReconUnits", "ID: " + reconUnit.getID()
                                + ": " + reconUnit);

                stmt = conn.prepareStatement("INSERT INTO REMOTE_RESOURCES_RECONS "
                                + "(PROVIDER_ID,RECON_ID, DAY_OF_MONTH, MONTH_NUM, DAY_OF_WEEK, HOUR_NUM, MINUTE_NUM, MAX_DURATION,"
                                + " LOCK_SERVICE) "
                                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
                stmt.setString(1, mediatorId);
                stmt.setLong(2, reconUnit.getID());
                stmt.setInt(3, reconUnit.getDayOfMonth());
                stmt.setInt(4, reconUnit.getMonth());
                stmt.setInt(5, reconUnit.getDayOfWeek());
                stmt.setInt(6, reconUnit.getHour());
                stmt.setInt(7, reconUnit.getMinute());
                stmt.setLong(8, reconUnit.getMaxDuration());
                // The boolean is mapped to LOCK or DO_NOT_LOCK so that the read path, which
                // compares against LOCK, recovers it.
                stmt.setLong(9, reconUnit.isLockService() ? LOCK : DO_NOT_LOCK);

                rowsInserted = stmt.executeUpdate();
                logSQLWarnings(rowsInserted, stmt.getWarnings(), "Inserting recon units");

                // now write out all the recon queries for this unit.
                long queryID = 0;
                Collection queries = reconUnit.getReconQueries();
                // A unit with null queries stores only its unit row.
                if (queries != null) {
                    Iterator queryItor = queries.iterator();
                    while (queryItor.hasNext()) {
                        final ReconciliationQuery reconQuery = (ReconciliationQuery) queryItor.next();

                        // The guard avoids building the attribute string just for a trace message
                        // that would be dropped.
                        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "storeReconUnits", "filter: \""
                                            + reconQuery.getFilter() + "\""
                                            + ", attributes length="
                                            + reconQuery.getAttributes().toString().length());
                        }

                        stmt = conn.prepareStatement("INSERT INTO REMOTE_RESOURCES_RECON_QUERIES "
                                        + "(PROVIDER_ID, RECON_ID, QUERY_ID, RECON_FILTER, RECON_BASE,"
                                        + "ATTRIBUTES) " + "VALUES (?, ?, ?, ?, ?, ?)");
                        stmt.setString(1, mediatorId);
                        stmt.setLong(2, reconUnit.getID());
                        stmt.setLong(3, queryID);
                        stmt.setString(4, reconQuery.getFilter());
                        stmt.setString(5, reconQuery.getBase());

                        // store the attributes compressed and Base64 encoded
                        final String attributeData = createReconciliationAttributesField(reconQuery
                                        .getAttributes()
                                        .toString());

                        // The encoded text is passed as a character stream with its exact length,
                        // so column 6 can hold more than a normal string parameter.
                        final Reader reader = new StringReader(attributeData);
                        stmt.setCharacterStream(6, reader, attributeData.length());

                        final int rows = stmt.executeUpdate();
                        logSQLWarnings(rows, stmt.getWarnings(), "Inserting recon queries");
                        queryID++;
                    }
                }
            }
        } catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "storeReconUnits", e, e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        } finally {
            connectionManager.safeClose(conn, stmt, null);
        }
    }

    /**
     * Produces the ATTRIBUTES column value: the attribute XML as UTF-8 bytes, gzip-compressed,
     * then MIME Base64 encoded. Base64 output never begins with '<', which is how
     * getReconciliationAttributes tells it apart from plain XML.
     */
    private String createReconciliationAttributesField(String queryAttributes) throws RemoteServicesException {
        try {
            final ByteArrayOutputStream writer = new ByteArrayOutputStream();
            // create a zip ouput stream
            final GZIPOutputStream zipWriter = new GZIPOutputStream(writer);

            // write all the data into the zip stream
            zipWriter.write(queryAttributes.getBytes("UTF-8"));
            // Closing the gzip stream writes its trailer; reading the byte array before this would
            // yield truncated data that cannot be decompressed.
            zipWriter.close();

            // encode the final binary data as Base64
            final String encodedData = Base64.getMimeEncoder().encodeToString(writer.toByteArray());

            // Sizes above 4095 characters are only traced; the value is returned unchanged
            // regardless of length.
            if (encodedData.length() > 4095 || queryAttributes.length() > 4095) {
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createReconciliationAttributesField",
                                "Recon attributes list size = " + encodedData.length()
                                                + " (uncompressed size="
                                                + queryAttributes.length() + ')');
            }

            return encodedData;
        } catch (IOException e) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "createReconciliationAttributesField",
                            "Error encoding attribute list: " + e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        }
    }

    /**
     * Builds a recurring schedule from each unit's minute, hour, day of month, month and day of
     * week, and submits or updates a scheduled message carrying the service DN and the unit.
     */
    private void registerRecons(Collection reconUnits) throws RemoteServicesException {
        try {
            final SchedulerBean scheduler = new SchedulerBean();
            final Iterator itor = reconUnits.iterator();
            while (itor.hasNext()) {
                final ReconciliationUnit reconUnit = (ReconciliationUnit) itor.next();
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "registerRecons",
                                "Scheduling reconciliation, " + " ID: " + reconUnit.getID()
                                                + ", scheduled time: " + reconUnit);

                final RecurringTimeSchedule timeSchedule = new RecurringTimeSchedule(reconUnit.getMinute(),
                                reconUnit.getHour(), reconUnit.getDayOfMonth(), reconUnit.getMonth(),
                                reconUnit.getDayOfWeek());

                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "registerRecons", "serviceDN: " + serviceDN);
                final ServiceProviderReconciliationMessageObject reconMesgObj = new ServiceProviderReconciliationMessageObject(
                                serviceDN.toString(), reconUnit);

                final ScheduledMessage msg = new ScheduledMessage(timeSchedule, reconMesgObj);
                // ID 0 marks a unit the scheduler has not yet seen; any other ID is treated as an
                // existing message and updated in place.
                if (reconUnit.getID() == 0) {
                    // submit and get the message ID
                    final long id = scheduler.submit(msg);
                    // Writing the ID into the unit changes the caller's collection element, which
                    // is what lets storeReconUnits persist the scheduler ID as RECON_ID.
                    reconUnit.setID(id);

                    // after getting the scheduler id, now update the reconciliation message with
                    // the reconID
                    scheduler.update(id, msg);
                } else {
                    // A scheduling failure stops the loop, so units after the failing one are
                    // neither submitted nor updated.
                    scheduler.update(reconUnit.getID(), msg);
                }
            }
        } catch (SchedulingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "registerRecons", e, e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        }
    }

    /**
     * Traces the row count and every chained warning; the count is raised to DEBUG_MIN when any
     * warning exists so it shows up next to the warnings.
     */
    private void logSQLWarnings(int rowsAffected, SQLWarning warning, String action) {
        traceLogger.text(warning != null ? Level.DEBUG_MIN : Level.DEBUG_MAX, CLASS_NAME, "logSQLWarnings", action + ": "
                        + rowsAffected + " row(s) affected");
        while (warning != null) {
            traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "logSQLWarnings", action + " , sql warning: "
                            + warning.getMessage());
            warning = warning.getNextWarning();
        }
    }

    /**
     * Cancels all scheduled reconciliation messages stored for this mediator.
     */
    public void clearReconMessages() throws RemoteServicesException {
        // The IDs come from the stored unit rows, and the rows themselves are left in place; only
        // the scheduled messages are cancelled.
        try {
            final Collection ids = getScheduledReconMessageIDs();
            final Iterator itor = ids.iterator();
            while (itor.hasNext()) {
                final Long id = (Long) itor.next();
                // A separate scheduler session is created and removed for each ID; the first
                // exception ends the loop, and the remaining IDs are not cancelled.
                final Scheduler scheduler = getScheduler();
                scheduler.cancel(id.longValue());
                scheduler.remove();
            }
        } catch (RemoveException e) {
        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "clearReconMessages", e, e.getMessage());
                throw new RemoteServicesException(e.getMessage(), e);
        } catch (SchedulingException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "clearReconMessages", e, e.getMessage());
                throw new RemoteServicesException(e.getMessage(), e);
        } catch (RemoteException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "clearReconMessages", e, e.getMessage());
                throw new RemoteServicesException(e.getMessage(), e);
        }
    }

    /**
     * Returns the reconciliation queries of the reconciliation unit with the given ID.
     */
    Collection getReconciliationQuery(long reconciliationUnitID) throws RemoteServicesException {
        // Each row becomes a ReconciliationQuery with its filter, base and decoded attributes; the
        // QUERY_ID column is read only for tracing and is not set on the query.
        final ConnectionManager connectionManager = new ConnectionManager();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getReconciliationQuery", "reconciliationUnitID = "
                        + reconciliationUnitID);
        try {
            conn = connectionManager.getDSConnection();
            stmt = conn.prepareStatement("SELECT * FROM REMOTE_RESOURCES_RECON_QUERIES "
                            + "WHERE PROVIDER_ID = ? AND RECON_ID = ?");

            stmt.setString(1, mediatorId);
            stmt.setLong(2, reconciliationUnitID);
            rs = stmt.executeQuery();

            Vector reconQueries = new Vector();
            while (rs.next()) {
                final long queryID = rs.getLong(QUERY_ID);
                final String filter = rs.getString(RECON_FILTER);
                final String base = rs.getString(RECON_BASE);

                // The attribute column is read as a stream, which may be null, and the decoder
                // then falls back to the default attribute set.
                final Reader reader = rs.getCharacterStream(ATTRIBUTES);

                final ReconciliationAttributes reconciliationAttributes = getReconciliationAttributes(reader);

                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getReconciliationQuery", "queryID = "
                                    + queryID
                                    + " filter: \""
                                    + filter + "\""
                                    + ", reconciliationAttributes length="
                                    + reconciliationAttributes.toString().length());
                }

                final ReconciliationQuery reconQuery = new ReconciliationQuery();
                reconQuery.setFilter(filter);
                reconQuery.setBase(base);
                reconQuery.setAttributes(reconciliationAttributes);

                reconQueries.addElement(reconQuery);
            }

            // Warnings attached to the result set are drained after all rows are read so that none
            // are missed.
            SQLWarning warning = rs.getWarnings();
            while (warning != null) {
                traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "loadReconQueries",
                                "sql warning: " + warning.getMessage());
                warning = warning.getNextWarning();
            }

            return reconQueries;
        } catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getReconciliationQuery", e, e
                            .getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        } finally {
            connectionManager.safeClose(conn, stmt, rs);
        }
    }

    /**
     * Returns the RECON_ID of each stored unit for this mediator as boxed Longs; these are the
     * scheduler message IDs.
     */
    private Collection getScheduledReconMessageIDs() throws RemoteServicesException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        Vector ids = new Vector();
        final ConnectionManager connectionManager = new ConnectionManager();
        try {
            conn = connectionManager.getDSConnection();
            stmt = conn.prepareStatement("SELECT RECON_ID FROM REMOTE_RESOURCES_RECONS WHERE PROVIDER_ID = ?");

            stmt.setString(1, mediatorId);
            rs = stmt.executeQuery();

            while (rs.next()) {
                final long id = rs.getLong(1);
                ids.addElement(new Long(id));
            }
        } catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getScheduledReconMessageIDs", e, e
                            .getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        } finally {
            connectionManager.safeClose(conn, stmt, rs);
        }

        return ids;
    }

    /**
     * Each call creates a new scheduler session bean from the looked-up home, and callers call
     * remove() on it when they are done.
     */
    private Scheduler getScheduler() throws RemoteServicesException {
        try {
            // find the scheduler
            final SchedulerHome schedulerHome = (SchedulerHome) EJBFactory.getHome(
                            "wf_ejb.enroleejb.SchedulerHome",
                            SchedulerHome.class);
            return schedulerHome.create();
        } catch (CreateException e) {
            traceLogger
                            .exception(Level.DEBUG_MIN, CLASS_NAME, "getScheduler", e, e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        } catch (NamingException e) {
            traceLogger
                            .exception(Level.DEBUG_MIN, CLASS_NAME, "getScheduler", e, e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        } catch (RemoteException e) {
            traceLogger
                            .exception(Level.DEBUG_MIN, CLASS_NAME, "getScheduler", e, e.getMessage());
            throw new RemoteServicesException(e.getMessage(), e);
        }
    }

    /**
     * Replaces each unit's query collection with the rows stored under its ID, which is an empty
     * collection when none are stored.
     */
    private void loadReconQueries(Collection reconUnits) throws RemoteServicesException {
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "loadReconQueries", "mediatorID = "
                        + mediatorId);
        final Iterator itor = reconUnits.iterator();
        while (itor.hasNext()) {
            final ReconciliationUnit reconUnit = (ReconciliationUnit) itor.next();
            final Collection reconQueries = getReconciliationQuery(reconUnit.getID());
            reconUnit.setReconQueries(reconQueries);
        }
    }

    /**
     * Decodes one stored attribute value: text starting with '<' is parsed as XML directly, and
     * anything else is Base64-decoded, gunzipped as UTF-8, and then parsed.
     */
    private ReconciliationAttributes getReconciliationAttributes(Reader reader) throws RemoteServicesException {
        if (reader != null) {
            try {
                // peek at the first character: plain XML starts with '<', anything else
                // is compressed and Base64 encoded data
                final PushbackReader pbRdr = new PushbackReader(new BufferedReader(reader));
                // The character is pushed back so that the XML branch parses the value from its
                // first character.
                int ch = pbRdr.read();
                pbRdr.unread(ch);

                if (ch != '<') {
                    // The whole encoded text is gathered in 500-character chunks, because the
                    // Base64 decoder needs the complete string.
                    final StringWriter sWrt = new StringWriter(4000);
                    final char[] buffer = new char[500];

                    int len = pbRdr.read(buffer, 0, buffer.length);
                    while (len > 0) {
                        sWrt.write(buffer, 0, len);
                        len = pbRdr.read(buffer, 0, buffer.length);
                    }

                    if (sWrt.getBuffer().length() > 4095) {
                        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getReconciliationAttributes",
                                        "Compressed recon attribute list size = "
                                                        + sWrt.getBuffer().length());
                    }

                    final byte[] b = Base64.getMimeDecoder().decode(sWrt.toString());

                    final GZIPInputStream gzin = new GZIPInputStream(new ByteArrayInputStream(b));
                    // Replacing the reader means the parser below reads the decompressed XML in
                    // both branches.
                    reader = new InputStreamReader(gzin, "UTF-8");
                } else {
                    reader = pbRdr;
                }

                final ReconciliationAttributesParser parser = new ReconciliationAttributesParser();
                parser.parse(reader);

                final ReconciliationAttributes reconciliationAttributes = parser
                                .getReconciliationAttributes();

                // A value that parses but yields no attributes falls back to every available
                // attribute of the account class.
                if (!reconciliationAttributes.isEmpty()) {
                    return reconciliationAttributes;
                } else {
                    return new AvailableReconciliationAttributes(entityClassName);
                }
            } catch (SAXException e) {
                // Parse and I/O failures are only traced, and control falls through to the default
                // attribute set rather than failing the load.
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getReconciliationAttributes", e, e
                                .getMessage());
            } catch (IOException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getReconciliationAttributes", e, e
                                .getMessage());
            }
        }

        // A null reader or a failed decode both end here, returning the attributes available for
        // entityClassName.
        return new AvailableReconciliationAttributes(entityClassName);
    }

}
