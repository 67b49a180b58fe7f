/*
 * Stores one list of objects as rows of the LISTDATA table. Every row shares a DATA_ID taken from
 * the instance's key, is placed by an integer INDEX_ID, and holds its value as the text produced
 * by ObjectSerializer. Each public method gets its own connection from DBConnectionManager,
 * prepares one statement, runs it, and then closes the statement and the connection in nested
 * finally blocks, so nothing stays open between calls. SQL and naming failures are logged and
 * absorbed instead of thrown. Callers see them only through a false, a count, a null or a -1
 * result. getElement turns the stored text back into an object with ObjectSerializer, so values
 * must survive that round trip.
 */
package com.ibm.itim.workflow.model.type;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.ObjectSerializer;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.profiling.ProfilingEvent;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

import javax.naming.NamingException;

/**
 * An instance holds no connection and no cached rows, only the key. Two instances built with the
 * same key therefore read and write the same rows.
 */
public class ListStore {

    /**
     * Bound as DATA_ID in every statement of this class. Only the constructor assigns it, so the
     * initial 0 is always replaced by the caller's value.
     */
    private long key = 0;

    /**
     * Forms the category of the profiling logger, and serves as the source name in removeBatch's
     * trace entries.
     */
    private static final String CLASS_NAME = ListStore.class.getName();

    /**
     * Failures are written here at DEBUG_MIN with the exception attached. Per-call detail is
     * written here at DEBUG_MAX.
     */
    private static final PDLogger traceLogger = JLogUtil
            .getTraceLogger(ListStore.class);

    /**
     * Has its own "profiling." category, so timing output can be switched on apart from normal
     * tracing. Timings are written only when this logger is loggable at DEBUG_MAX.
     */
    private static final PDLogger profilingTraceLogger = JLogUtil
            .getTraceLoggerByCategory("profiling." + CLASS_NAME);

    // The string that is used to create (INSERT) the item in the business
    // object data
    private static final String sqlCreate = "INSERT INTO "
            + DBConnectionManager.DBOWNER + ".LISTDATA"
            + " (DATA_ID, INDEX_ID, VALUE) VALUES (?,?,?)";

    // The string that is used to query (SELECT BY KEY) the item in the
    // business object data
    private static final String sqlSelectByIndex = "SELECT VALUE FROM "
            + DBConnectionManager.DBOWNER + ".LISTDATA"
            + " WHERE DATA_ID = ? AND INDEX_ID = ?";

    // The string that is used to update (UPDATE ) the data in the business
    // object
    private static final String sqlUpdate = "UPDATE "
            + DBConnectionManager.DBOWNER + ".LISTDATA"
            + " SET VALUE = ? WHERE DATA_ID = ? AND INDEX_ID = ? ";

    // The string that is used to delete (DELETE) all items of the list in the
    // business object data
    private static final String sqlDelete = "DELETE FROM "
            + DBConnectionManager.DBOWNER + ".LISTDATA"
            + " WHERE DATA_ID = ?";

    // The string that is used to delete (DELETE) the items of the list with
    // an index below the given one
    private static final String sqlBatchDelete = "DELETE FROM "
            + DBConnectionManager.DBOWNER + ".LISTDATA"
            + " WHERE DATA_ID = ? AND INDEX_ID < ? ";

    /**
     * Constructor for ListStore Object
     * 
     * @param key the ID which is used to associate the stored list entries.
     */
    public ListStore(long key) {
        // The key is not checked. Any long, including 0 or a negative value, is used as the
        // DATA_ID as given.
        this.key = key;
    }

    /**
     * Private method to get a database connection from the database connection
     * manager.
     * 
     * @return new database connection.
     * @throws NamingException if naming exception occurred.
     * @throws SQLException if a database error occurred.
     */
    private static java.sql.Connection getConnection()
            throws NamingException, SQLException {

        java.sql.Connection conn;

        // The connection is handed straight back. Every caller in this class closes it in a
        // finally block, so closing it is the caller's job.
        conn = DBConnectionManager.getConnection();

        return conn;
    }

    /**
     * Creates the new data in list store.
     * 
     * @param index of the new entry to be created
     * @param value the new entry to be added to list
     * @return true if no exception occurred and the new entry has been
     *         successfully added to the list store, otherwise return false
     */
    public boolean addElement(int index, Object value) {
        // Both level checks are read once at entry and reused. Trace and timing strings are built
        // only when DEBUG_MAX is enabled.
        boolean tracingMax = traceLogger.isLoggable(Level.DEBUG_MAX);
        // Profiling
        boolean isLoggable = profilingTraceLogger.isLoggable(Level.DEBUG_MAX);
        // The event starts before the connection is requested and ends in the outer finally. The
        // measured time therefore covers failed attempts and early returns as well as successful
        // inserts.
        ProfilingEvent ep = new ProfilingEvent(this, "create()");
        ep.start();
        try {
            Connection conn = getConnection();

            try {
                PreparedStatement createStmt = conn
                        .prepareStatement(sqlCreate);
                try {
                    // sets the DATA_ID and INDEX_ID for the addition
                    createStmt.setLong(1, key);
                    // Parameter positions follow sqlCreate: 1 is DATA_ID, 2 is INDEX_ID and 3 is
                    // VALUE. Nothing here checks whether the index is already taken; any
                    // constraint the database enforces shows up as an SQLException.
                    createStmt.setInt(2, index);

                    // set the data object in the DB

                    if (value != null) {
                        // The value is serialized to a string and passed as a character stream
                        // whose length is the string's char count. A serialized form of 40 chars,
                        // for example, is sent as a reader of length 40.
                        String objString = ObjectSerializer
                                .objectToString(value);
                        StringReader reader = new StringReader(objString);
                        createStmt.setCharacterStream(3, reader, objString
                                .length());
                    } else {
                        // A null value is not serialized. A null reader with length 0 is bound to
                        // VALUE instead.
                        createStmt.setCharacterStream(3, null, 0);
                    }
                    createStmt.executeUpdate();

                } catch (SQLException en) {
                    traceLogger.exception(Level.DEBUG_MIN, this,
                            "addElement", en, "SQL failure to add new "
                                    + "element(key=" + key + ",index="
                                    + index + ")");
                    // Returning false here still runs the statement finally, then the connection
                    // finally, then the profiling finally, in that order.
                    return false;
                } finally {
                    try {
                        // A failure to close is only logged and does not change the method's
                        // result.
                        createStmt.close();
                    } catch (SQLException e) {
                        traceLogger.exception(Level.DEBUG_MIN, this,
                                "addElement", e, "Failed to close statement");
                    }
                }
            } catch (SQLException e) {
                traceLogger.exception(Level.DEBUG_MIN, this, "addElement", e,
                        "SQL exception while create statement");
                return false;
            } finally {
                try {
                    // If the insert succeeded but closing the connection fails, the method still
                    // returns true.
                    conn.close();
                } catch (SQLException e) {
                    traceLogger.exception(Level.DEBUG_MIN, this,
                            "addElement", e, "Failed to close connection");
                }

            }
        }

        catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "addElement", e,
                    "Unable to establish a database connection.");
            // Reaching here means getConnection failed, so there is no statement or connection to
            // close.
            return false;
        } catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "addElement", e,
                    "Unable to establish a database connection.");
            return false;

        } finally {
            // Profiling
            ep.end();
            if (isLoggable) {
                profilingTraceLogger.text(Level.DEBUG_MAX, this, "addElement",
                        ep.toString());
            }
        }
        // This line is reached only when no catch block returned false, which means the insert
        // succeeded.
        if (tracingMax) {
            traceLogger.text(
                    Level.DEBUG_MAX,
                    this,
                    "addElement",
                    "Added new element:" + index + ","
                            + (value == null ? null : value.toString()));
        }
        return true;
    }

    /**
     * Adds all elements in the collection to list store. If entry is already
     * present for the given entry id, no action will be taken for that entry.
     * 
     * @param start index of the first element to be inserted in list store
     * @param col collection of entries to be added to list store
     * @return no of entries added to the list store
     */
    public int addElements(int start, Collection col) {

        int noOfElements = 0;

        // A null or empty collection returns 0 before any connection is opened or any profiling
        // starts.
        if (col == null || col.size() == 0) {
          return noOfElements;
        }

        boolean tracingMax = traceLogger.isLoggable(Level.DEBUG_MAX);
        // Profiling
        boolean isLoggable = profilingTraceLogger.isLoggable(Level.DEBUG_MAX);
        ProfilingEvent ep = new ProfilingEvent(this, "create()");
        ep.start();

        // currentIndex serves two purposes: it is the INDEX_ID for the next insert and the running
        // count of inserted rows, offset by start.
        int currentIndex = start;

        try {

            Connection conn = getConnection();

            try {
                // get a statement prepared once for multiple executions.
                PreparedStatement createStmt = conn
                        .prepareStatement(sqlCreate);
                // One prepared statement is reused for every element of the collection.
                Iterator iterator = col.iterator();

                try {
                    while (iterator.hasNext()) {
                        // sets the DATA_ID and INDEX_ID for the addition
                        Object obj = iterator.next();
                        try {
                            // All three parameters are set again for each element, so nothing from
                            // the previous element's binding carries over.
                            createStmt.setLong(1, key);
                            createStmt.setInt(2, currentIndex);
                            if (obj != null) {
                                String objString = ObjectSerializer
                                        .objectToString(obj);
                                StringReader reader = new StringReader(
                                        objString);
                                createStmt.setCharacterStream(3, reader,
                                        objString.length());
                            } else {
                                createStmt.setCharacterStream(3, null, 0);
                            }
                            // executeUpdate returns the number of rows affected. Only a result of
                            // 1 advances currentIndex, so the rows that are counted occupy
                            // consecutive indices starting at start.
                            int result = createStmt.executeUpdate();
                            if (result == 1) {
                                currentIndex++;
                            } else {
                                if (tracingMax) {
                                    traceLogger
                                            .text(
                                                    Level.DEBUG_MAX,
                                                    this,
                                                    "addElements",
                                                    "Element with index "
                                                            + currentIndex
                                                            + " already exists.");
                                }
                            }

                        } catch (SQLException e) {
                            // A failing element is logged and the loop moves on. currentIndex is
                            // left unchanged, so the next element is tried at the same index.
                            traceLogger.exception(Level.DEBUG_MIN, this,
                                    "addElements", e,
                                    "SQL failure add data in the list: "
                                            + obj);
                        }
                    }
                } finally {
                    try {
                        createStmt.close();
                    } catch (SQLException e) {
                        traceLogger.exception(Level.DEBUG_MIN, this,
                                "addElements", e, "Failed to close statement");
                    }
                }

            } catch (SQLException e) {
                // If the statement cannot be prepared, no element is inserted. Execution then
                // falls through to the count, which is currentIndex - start = 0.
                traceLogger.exception(Level.DEBUG_MIN, this, "addElements",
                        e, "Unable to prepare statement:" + sqlCreate);
            } finally {
                try {
                    conn.close();
                } catch (SQLException e) {
                    traceLogger.exception(Level.DEBUG_MIN, this,
                            "addElements", e, "Failed to close connection");
                }
            }

        } catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "addElements", e,
                    "Unable to establish a database connection.");
            // A connection failure returns 0 directly. The connection-close finally belongs to the
            // inner try, so it never runs in this case.
            return 0;
        } catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "addElements", e,
                    "Unable to establish a database connection.");
            return 0;
        } finally {
            // Profiling
            ep.end();
            if (isLoggable) {
                profilingTraceLogger.text(Level.DEBUG_MAX, this, "addElements",
                        ep.toString());
            }
        }

        // Worked example: start 5, four elements, three inserts returning 1 and one throwing.
        // currentIndex ends at 8, so the method returns 8 - 5 = 3.
        noOfElements = currentIndex - start;

        if (tracingMax) {
          traceLogger.text(Level.DEBUG_MAX, this, "addElements",
                    "Added " + noOfElements + " new elements");
        }
        return noOfElements;
    }

    /**
     * Returns the list entry corresponding to the specified index in List.
     * 
     * @param index of the entry
     * @return the list entry from list store
     */
    public Object getElement(int index) {
        boolean tracingMax = traceLogger.isLoggable(Level.DEBUG_MAX);

        // Profiling
        boolean isLoggable = profilingTraceLogger.isLoggable(Level.DEBUG_MAX);
        ProfilingEvent ep = new ProfilingEvent(this, "getInfo()");
        ep.start();

        // Stays null when no row matches, on any SQL or naming failure, or when the stored value
        // itself decodes to null. A null result does not tell these cases apart.
        Object returnObj = null;
        if (tracingMax) {
          traceLogger.text(Level.DEBUG_MAX, this, "getElement",
                    "SQL string is:" + sqlSelectByIndex);
        }

        try {
            Connection conn = getConnection();
            try {

                PreparedStatement psRetrieval = conn
                        .prepareStatement(sqlSelectByIndex);
                try {
                    psRetrieval.setLong(1, key);
                    psRetrieval.setInt(2, index);
                    // The result set is not closed explicitly. Under JDBC rules, closing
                    // psRetrieval in the finally block closes it.
                    ResultSet rs = psRetrieval.executeQuery();
                    // Only the first row is read, so any further rows for the same key and index
                    // are ignored.
                    if (rs.next()) {
                        String objectString = rs.getString(1);
                        // stringToObject reverses the objectToString call used by addElement and
                        // updateElement.
                        returnObj = ObjectSerializer
                                .stringToObject(objectString);
                    } else {
                        if (tracingMax) {
                            traceLogger.text(Level.DEBUG_MAX, this,
                                    "getElement",
                                    "Element in list not found:DATA_ID=" + key
                                            + ",index=" + index);
                        }
                    }
                } catch (SQLException e) {
                    traceLogger.exception(Level.DEBUG_MIN, this,
                            "getElement", e,
                            "SQL exception while retrieving element from "
                                    + "the list with index" + index);
                } finally {
                    try {
                        psRetrieval.close();
                    } catch (SQLException e) {
                        traceLogger.exception(Level.DEBUG_MIN, this,
                                "getElement", e, "Failed to close statement");
                    }
                }

            } catch (SQLException e) {
                traceLogger.exception(Level.DEBUG_MIN, this, "getElement", e,
                        "SQL exception while create statement");
            } finally {
                try {
                    conn.close();
                } catch (SQLException e) {
                    traceLogger.exception(Level.DEBUG_MIN, this,
                            "getElement", e, "Failed to close connection");
                }
            }
        }

        catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getElement", e,
                    "Unable to establish a database connection.");
        } catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "getElement", e,
                    "Unable to establish a database connection.");
        } finally {
            // Profiling
            ep.end();
            if (isLoggable) {
                profilingTraceLogger.text(Level.DEBUG_MAX, this, "getElement",
                        ep.toString());
            }
        }
        // Exceptions never reach the caller, so this line always returns, with the decoded object
        // or with null.
        return returnObj;
    }

    /**
     * Updates the new data in list store
     * 
     * @param index of the entry to be updated
     * @param value the new entry to be added to list
     */
    public void updateElement(int index, Object value) {
        // The update path mirrors addElement but returns nothing. The caller gets no signal of
        // success or failure.
        boolean tracingMax = traceLogger.isLoggable(Level.DEBUG_MAX);

        // Profiling
        boolean isLoggable = profilingTraceLogger.isLoggable(Level.DEBUG_MAX);
        ProfilingEvent ep = new ProfilingEvent(this, "create()");
        ep.start();
        try {
            Connection conn = getConnection();
            try {
                PreparedStatement updateStmt = conn
                        .prepareStatement(sqlUpdate);
                try {
                    // sets the DATA_ID and INDEX_ID for the update

                    updateStmt.setLong(2, key);
                    // Parameter positions follow sqlUpdate, where VALUE comes first: 1 is VALUE, 2
                    // is DATA_ID and 3 is INDEX_ID. This differs from the insert's order.
                    updateStmt.setInt(3, index);

                    // set the data object in the DB

                    if (value != null) {
                        // Serialization and null handling match addElement, so an updated value
                        // reads back the same way as an inserted one.
                        String objString = ObjectSerializer
                                .objectToString(value);
                        StringReader reader = new StringReader(objString);
                        updateStmt.setCharacterStream(1, reader, objString
                                .length());
                    } else {
                        updateStmt.setCharacterStream(1, null, 0);
                    }
                    // i is the number of rows changed. A 0 means no row exists for this key and
                    // index, and the method does not insert one; it only traces. A caller that
                    // needs the row must create it with addElement first.
                    int i = updateStmt.executeUpdate();
                    if (i != 1) {
                        if (tracingMax) {
                            traceLogger.text(
                                  Level.DEBUG_MAX,
                                  this,
                                  "updateElement",
                                    "Element not exists(key=" + key
                                            + ",index=" + index
                                            + ") already exists.");
                        }
                    }
                } catch (SQLException en) {
                    // SQL failures during binding or execution are logged and swallowed. The
                    // statement and connection are still closed by the finally blocks below.
                    traceLogger.exception(Level.DEBUG_MIN, this,
                            "updateElement", en,
                            "SQL failure to update element(key=" + key
                                    + ",index=" + index + ")");
                } finally {
                    try {
                        updateStmt.close();
                    } catch (SQLException e) {
                        traceLogger.exception(Level.DEBUG_MIN, this,
                                "updateElement", e,
                                "Failed to close statement");
                    }
                }

            } catch (SQLException e) {
                traceLogger.exception(Level.DEBUG_MIN, this,
                        "updateElement", e,
                        "SQL exception while create statement");
            } finally {
                try {
                    conn.close();
                } catch (SQLException e) {
                    traceLogger.exception(Level.DEBUG_MIN, this,
                            "updateElement", e, "Failed to close connection");
                }
            }
        }

        catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "updateElement", e,
                    "Unable to establish a database connection.");

        } catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "updateElement", e,
                    "Unable to establish a database connection.");
        } finally {
            // Profiling
            ep.end();
            if (isLoggable) {
                profilingTraceLogger.text(Level.DEBUG_MAX, this,
                        "updateElement", ep.toString());
            }
        }
        // Every exception is caught above, so this trace runs on every path, including when no row
        // matched or the update failed.
        if (tracingMax) {
            traceLogger.text(Level.DEBUG_MAX,
                        this,
                        "updateElement",
                        "Updated new element:" + index + ","
                                + (value == null ? null : value.toString()));
        }
    }

    /**
     * Removes all entries related to the list from the list store
     */
    public void removeAll() {

        boolean tracingMax = traceLogger.isLoggable(Level.DEBUG_MAX);

        // Profiling
        boolean isLoggable = profilingTraceLogger.isLoggable(Level.DEBUG_MAX);
        // As in the other profiled methods, the event is ended in the finally block, so the time
        // is recorded even when the delete fails.
        ProfilingEvent ep = new ProfilingEvent(this, "removeAllByProcess()");
        ep.start();
        try {
            if (tracingMax) {
              traceLogger.text(Level.DEBUG_MAX, this, "removeAll",
                        "SQL String:" + sqlDelete);
            }

            // Only this method's local connection is used. Nothing outside this call is affected
            // if it fails before the delete.
            Connection conn = getConnection();
            try {
                PreparedStatement deleteStmt = conn
                        .prepareStatement(sqlDelete);
                try {

                    // Deletes every row whose DATA_ID equals the key, whatever its index. The
                    // number of rows removed is discarded.
                    deleteStmt.setLong(1, key);
                    deleteStmt.executeUpdate();

                } catch (SQLException e) {
                    // A delete failure is logged and swallowed. The caller cannot tell whether any
                    // rows remain.
                    traceLogger.exception(Level.DEBUG_MIN, this,
                            "updateElement", e,
                            "Unable to the remove list( " + key + ")");

                } finally {
                    try {
                        deleteStmt.close();
                    } catch (SQLException e) {
                        traceLogger.exception(Level.DEBUG_MIN, this,
                                "updateElement", e,
                                "Failed to close statement");
                    }

                }
            } catch (SQLException e) {
                traceLogger.exception(Level.DEBUG_MIN, this,
                        "updateElement", e, "Failed to create statement");

            } finally {
                try {
                    conn.close();
                } catch (SQLException e) {
                    traceLogger.exception(Level.DEBUG_MIN, this,
                            "updateElement", e, "Failed to close connection");
                }
            }
        }

        catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "updateElement", e,
                    "Unable to establish a database connection.");
        } catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN, this, "updateElement", e,
                    "Unable to establish a database connection.");
        } finally {
            // Profiling
            ep.end();
            if (isLoggable) {
                profilingTraceLogger.text(Level.DEBUG_MAX, this,
                        "updateElement", ep.toString());
            }
        }

    }

    /****************************************************************************************************************
     * This function removes all the entries in the database with an index less
     * than the specified index. The i.e if ListStore contains 0 - 99 elements,
     * calling this functin with index = 10 will result in the deltion of 10
     * elements ( 0 - 9 ) .
     *
     * @param index entries with a lower index are removed
     * @return the number of removed entries, or -1 if the removal failed
     */
    public int removeBatch(int index) {

        // Starts at -1, the failure sentinel, and keeps it unless executeUpdate completes. A
        // result of 0 is a success meaning no row had a lower index. Unlike the other public
        // methods, this one records no profiling event and traces failures as text at DEBUG_MAX
        // without the exception.
        int numDeleted = -1;

        // Declared outside the try so the outer finally can close it. It stays null when
        // getConnection throws, which the null check below handles.
        Connection conn = null;
        try {
            conn = getConnection();

            try {
                PreparedStatement deleteStmt = conn
                        .prepareStatement(sqlBatchDelete);
                try {
                    deleteStmt.setLong(1, key);
                    // The comparison is strictly less than. Index 10 removes indices 0 to 9 and
                    // keeps 10. Index 0 removes only rows with negative indices, if there are any.
                    deleteStmt.setInt(2, index);
                    // executeUpdate returns the number of rows deleted. With indices 0 to 99
                    // stored and index 10, this is 10.
                    numDeleted = deleteStmt.executeUpdate();

                } catch (SQLException e) {
                    // Explicitly resets the sentinel, so an execution failure always reports -1.
                    numDeleted = -1;
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
                            "removeBatch", "Unable to the remove list( "
                                    + key
                                    + ").");
                } finally {
                    try {
                        // If the delete succeeded but closing the statement fails, numDeleted
                        // keeps the count from the delete.
                        deleteStmt.close();
                    } catch (SQLException e) {
                        traceLogger.text(Level.DEBUG_MAX, "removeBatch",
                                CLASS_NAME, "Failed to close statement. ");
                    }
                }

            } catch (SQLException e) {
                // A preparation failure leaves numDeleted at -1. The connection is still closed by
                // the outer finally.
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "removeBatch",
                        "Failed to create statement. ");
            }
        }

        catch (NamingException e) {
            // A naming failure means no connection was obtained, so conn stays null and the result
            // is -1.
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "removeBatch",
                    "Unable to establish a database connection.");
        } catch (SQLException e) {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "removeBatch",
                    "Unable to establish a database connection.");
        } finally {
            try {
                // This guard keeps the finally from calling close on a connection that was never
                // obtained.
                if (conn != null) {
                  conn.close();
                }
            } catch (SQLException e) {
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "removeBatch",
                        "Failed to close connection");
            }
        }

        // The result is the deleted-row count, 0 when no rows qualified, or -1 when the delete
        // could not be run.
        return numDeleted;
    }
}
