/*
 * Builds and runs a paged SQL query for the activities of one process, and turns each row into an
 * Activity entry. Each child process joined to a type A activity gets an extra entry of type "S".
 * getSQL unions three selects: the process's own activities, its type S activities, and the
 * activities inside its EP-type subprocesses. It adds the bound constraints from getConstraints
 * and the ORDER BY from getSortOrder, and execute then parses the rows and trims the list to
 * setSize. The bounds of each returned page set stay in the fields, so one instance must be reused
 * from one page request to the next, with setSetSize, setSortInfo and then setOperation called
 * before execute.
 */
package com.ibm.itim.apps.ejb.organization;

import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.util.DateStringConverter;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

// Retrieves the activities of a process, including entries for their
// subprocesses, one page set at a time. Results of the SQL query are
// refined in memory, and the bounds for the next page set are remembered.
public class RequestDetailDAO implements Serializable {

    /**
     * Values for setOperation. LOWER (true) reads backward from the saved low bound, in the
     * direction opposite to sortOrder. HIGHER (false) reads on from the saved high bound.
     */
    public static final boolean LOWER = true;
    public static final boolean HIGHER = false;
    /**
     * Values for sortOrder, stored by setSortInfo and flipped by reverse. Combined with pageBound,
     * they choose both the ORDER BY direction and the comparison operator.
     */
    public static final int ASC = 0;
    public static final int DESC = 1;
    private String sortColumn = "ID";
    /**
     * Low and high bounds of the last page set, kept as text. Each bound is an activity ID plus
     * its joined child process ID, or a null process value when the bounding entry was a plain
     * activity. getConstraints splices these values straight into the SQL.
     */
    private String sortActivityLoValue = null;
    private String sortProcessLoValue = null;
    private String sortActivityHiValue = null;
    private String sortProcessHiValue = null;
    /**
     * Copies of the bound pair that getConstraints chose for the query being built, kept for its
     * debug log.
     */
    private String sortActivityValue = null;
    private String sortProcessValue = null;
    private String processid = null;
    /**
     * True while fetching backward from the low bound; only setOperation changes it.
     */
    private boolean pageBound = false;
    private int sortOrder = ASC;
    /**
     * Either "<" or ">", used in every bound constraint. While it is null, getConstraints adds no
     * constraint at all.
     */
    private String operation = null;
    /**
     * Largest number of entries execute returns; it is also handed over with the SQL. The checks
     * against setSize - 1 and setSize - 2 in execute decide which entries become the next bounds.
     */
    private int setSize = 0;

    /**
     * Activity ID of the high bound after the last execute. On a forward page, a type A row with
     * this ID adds only its child entry, because its activity entry was already returned.
     */
    private long prevSetActivityId = 0;
    /**
     * The activity entry at the low edge of the last page set. A backward fetch whose first row is
     * that same activity restores this object instead of building it again.
     */
    private Activity prevSetActivityLo = null;

    /**
     * Each flag makes the process-ID part of the next constraint inclusive (an "=" is added to the
     * operator) for the high or the low bound. getConstraints clears both flags as soon as it
     * builds a two-part constraint.
     */
    private boolean addHigherEqualsConstraint = false;
    private boolean addLowerEqualsConstraint = false;

    // Construct the SQL query

    private static final String SQLOUTER = "SELECT A1,A2,A3,A4,A5,A6,A7,A8,A9,A10,A11,A12,A13,A14,A15,A16,A17,A18,A19,"
            + "P1,P2,P3,P4,P5,P6,P7,P8,P9,P10,P11,P12,P13,P14,P15,P16,P17,P18,P19,P20,P21,P22,P23,P24,P25 FROM ( ";

    private static final String SQL1 = "SELECT A1,A2,A3,A4,A5,A6,A7,A8,A9,A10,A11,A12,A13,A14,A15,A16,A17,A18,A19,"
            + "P1,P2,P3,P4,P5,P6,P7,P8,P9,P10,P11,P12,P13,P14,P15,P16,P17,P18,P19,P20,P21,P22,P23,"
            + "P.RESULT_DETAIL P24,P25 from( SELECT A1, A2,A3,A4,A5,A6,A7,A8,A9,A10,A11,A12,A13,"
            + "A.RESULT_DETAIL A14,A15,A16,A17,A18,A19,P1,P2,P3,P4,P5,P6,P7,P8,P9,P10,P11,P12,P13,P14,P15,P16,"
            + "P17,P18,P19,P20,P21,P22,P23,P25 from ((";

    /**
     * Column list shared by the three union branches: A1 to A19 from ACTIVITY and P1 to P25 from
     * the joined PROCESS. RESULT_DETAIL of both tables is left out here and is picked up later by
     * joining again on A1 and P1. Result columns keep this order, so execute reads P1 as column 20
     * and P24 as column 43.
     */
    private static final String SQL2 = "SELECT A.ID A1, A.PROCESS_ID A2, A.DEFINITION_ID A3, A.ACTIVITY_INDEX A4, A.NAME A5, "
            + "A.DESCRIPTION A6, A.TYPE A7, A.SUBTYPE A8, A.STARTED A9, A.COMPLETED A10, A.LASTMODIFIED A11,"
            + "A.STATE A12, A.RESULT_SUMMARY A13,  A.SUBPROCESS_ID A15, A.LOOP_COUNT A16, A.LOOP_RUNCOUNT A17,"
            + "A.RETRY_COUNT A18, A.LOCK_COUNT A19, P.ID P1, P.PARENT_ID P2, P.PARENT_ACTIVITY_ID P3, "
            + "P.NAME P4, P.TYPE P5, P.DEFINITION_ID P6, P.REQUESTER_TYPE P7, P.REQUESTER P8, "
            + "P.REQUESTER_NAME P9, P.DESCRIPTION P10, P.PRIORITY P11, P.SCHEDULED P12, P.STARTED P13, "
            + "P.COMPLETED P14, P.LASTMODIFIED P15, P.SUBMITTED P16, P.STATE P17, P.NOTIFY P18, "
            + "P.REQUESTEE P19, P.REQUESTEE_NAME P20, P.SUBJECT P21, "
            + "P.COMMENTS P22, P.RESULT_SUMMARY P23, P.TENANT P25 FROM ";

    /**
     * Closes the first branch's WHERE clause: activities of the process itself, except types S, L
     * and R.
     */
    private static final String SQL3 = " AND A.TYPE <> 'S' AND A.TYPE <> 'L' AND A.TYPE <> 'R') ";

    /**
     * Second branch: type S activities of the process whose subprocess is not of type EP.
     */
    private static final String SQL4 = " AND A.TYPE = 'S' AND A.SUBPROCESS_ID "
            + "IN (SELECT ID FROM PROCESS WHERE  TYPE != 'EP')) ";

    /**
     * Third branch, together with SQL6: activities inside the subprocesses started by type S
     * activities of the process, but only when that subprocess is of type EP, and without types R
     * and L. The process ID is placed between SQL5 and SQL6.
     */
    private static final String SQL5 = " (A.PROCESS_ID IN (SELECT SUBPROCESS_ID FROM "
            + "ACTIVITY WHERE PROCESS_ID = ";

    private static final String SQL6 = " AND TYPE = 'S') AND A.TYPE <> 'R' AND A.TYPE <> 'L' " + "AND A.PROCESS_ID IN "
            + "(SELECT ID FROM PROCESS WHERE TYPE = 'EP')) ";

    /**
     * Ends one union branch and opens the next; getSQL puts one of these between each pair of the
     * three branches.
     */
    private static final String SQLUNION = " ) UNION ( ";

    /**
     * Fields start in first-page state: no bounds, no operator, ascending order, and setSize 0
     * until setSetSize is called.
     */
    public RequestDetailDAO() {
    }

    // Public execute method
    public Collection execute(long processid) throws Exception {

        SystemLog log = SystemLog.getInstance();
        // The SQL uses the bounds and operator left by earlier calls. Building it can also clear
        // the equals flags through getConstraints, before the parse loop below sets them again.
        String statement = getSQL(processid);
        ArrayList activities = new ArrayList();

        // The connection is closed in the outermost finally. The statement and the result set each
        // have their own finally block, so all three are closed in reverse order of opening, even
        // when parsing throws.
        Connection conn = DBConnectionManager.getConnection();

        // setSize is passed to DBConnectionManager together with the SQL, and the text it returns
        // is what gets logged and run.
        statement = DBConnectionManager.addRowLimitToRequestSQLSelectString(statement, setSize, true);

        log.logDebug(this, "SQL statement: " + statement);

        try {
            Statement stmt = conn.createStatement();
            try {
                stmt.execute(statement);
                ResultSet rs = stmt.getResultSet();
                try {
                    // Parse state for this fetch. prevActivity holds an activity entry that has
                    // not been added yet (only on backward fetches). prevActivityId and
                    // prevProcessId are the IDs from the last row handled, and count is the number
                    // of entries added so far.
                    Activity prevActivity = null;
                    long prevActivityId = 0;
                    long prevProcessId = 0;
                    int count = 0;

                    // Parse the result set
                    while (rs.next()) {

                        // Columns are read by their position in the select list. Columns 1 to 15
                        // are ACTIVITY fields, with 14 being its RESULT_DETAIL, and columns from
                        // 20 on are fields of the joined PROCESS.
                        long activityId = rs.getLong(1);
                        long processId = rs.getLong(2);
                        String activityDesignId = rs.getString(3);
                        int activityIndex = rs.getInt(4);
                        String activityName = rs.getString(5);
                        String activityDesc = rs.getString(6);
                        String activityType = rs.getString(7);
                        String activitySubType = rs.getString(8);
                        // Started, completed and last-modified values are read as strings and
                        // converted with DateStringConverter.
                        Date activityTimeStarted = DateStringConverter.stringToDate(rs.getString(9));
                        Date activityTimeCompleted = DateStringConverter.stringToDate(rs.getString(10));
                        Date activityLastModified = DateStringConverter.stringToDate(rs.getString(11));
                        String activityState = rs.getString(12);

                        String activityResult = rs.getString(13);

                        String activityResultDetail = rs.getString(14);

                        long activitySubProcessId = rs.getLong(15);

                        // P1 is the ID of a child process joined through PARENT_ACTIVITY_ID and
                        // PARENT_ID. getLong returns 0 when no process was joined, which sends the
                        // row to the plain-entry branch.
                        long subProcessId = rs.getLong(20);
                        // P6, the child's definition ID; the child entry uses it as both its
                        // design ID and its name.
                        String processDesignId = rs.getString(25);
                        String processDescription = rs.getString(29);
                        Date processTimeStarted = DateStringConverter.stringToDate(rs.getString(32));
                        Date processTimeCompleted = DateStringConverter.stringToDate(rs.getString(33));
                        Date processLastModified = DateStringConverter.stringToDate(rs.getString(34));
                        String processState = rs.getString(36);
                        String processResult = rs.getString(42);

                        String processResultDetail = rs.getString(43);

                        // A type A activity can join several child processes, which gives one row
                        // per child, all with the same activity ID. Each of these rows adds a type
                        // "S" entry for its child, but the activity entry itself may be added only
                        // once. Every other row becomes one plain entry in the else branch.
                        if (activityType.equalsIgnoreCase("A") && subProcessId != 0) {

                            // Current record is an activity with a subprocess
                            // ID

                            Activity activity = null; // Temporary Activity
                                                      // variable

                            if (!pageBound) {
                                // Retrieve by higher bound

                                // Add activity entry only if current activity
                                // ID
                                // does not match the previous one and if the
                                // current activity ID does not match
                                // the previous pageset record's higher bound

                                if (prevActivityId != activityId && prevSetActivityId != activityId) {

                                    // Add current activity to the result set

                                    activity = new Activity();

                                    // The activity entry is built from the ACTIVITY columns; its
                                    // subprocess ID comes from column 15, not from the joined
                                    // child.
                                    activity.setId(activityId);
                                    activity.setProcessId(processId);
                                    activity.setDesignId(activityDesignId);
                                    activity.setIndex(activityIndex);
                                    activity.setName(activityName);
                                    activity.setDescription(activityDesc);
                                    activity.setActivityType(activityType);
                                    activity.setActivitySubType(activitySubType);
                                    activity.setTimeStarted(activityTimeStarted);
                                    activity.setTimeCompleted(activityTimeCompleted);
                                    activity.setLastModified(activityLastModified);
                                    activity.setState(activityState);
                                    activity.setResult(activityResult);

                                    activity.setResultDetail(activityResultDetail);

                                    activity.setSubProcessId(activitySubProcessId);

                                    activities.add(activity);
                                    count++;

                                    if (count == 1) {

                                        // If count is 1, set lo bounds
                                        // for prev. pageset reference
                                        sortActivityLoValue = "" + activityId;
                                        sortProcessLoValue = "" + subProcessId;

                                        // The first entry of a forward page marks the low bound
                                        // and is kept whole, so a later backward fetch can add it
                                        // back without rebuilding it from a row.
                                        prevSetActivityLo = activity;
                                    }

                                    // Example with setSize 10: when this activity entry is the
                                    // ninth, the high bound becomes this row's activity and child
                                    // ID, with an inclusive compare. The next forward query then
                                    // starts again at this row, and its activity entry is skipped
                                    // there because prevSetActivityId will hold this ID.
                                    if (count == setSize - 1) {

                                        // If count is down to one remaining
                                        // record, set hi bounds for
                                        // use in the next SQL
                                        // statement and add the constraint.

                                        addHigherEqualsConstraint = true;
                                        sortActivityHiValue = "" + activityId;
                                        sortProcessHiValue = "" + subProcessId;

                                    }

                                }

                                // Add subprocess entry - under subprocess ID =
                                // subprocess ID of the current activity

                                activity = new Activity();

                                // Entry for the joined child process. Its ID is the child process
                                // ID, its type is forced to "S" and its name is the definition ID,
                                // while index and subtype are copied from the parent activity row.
                                // It is added for every such row, even when the activity entry was
                                // skipped.
                                activity.setId(subProcessId);
                                activity.setProcessId(processId);
                                activity.setDesignId(processDesignId);
                                activity.setIndex(activityIndex);
                                activity.setName(processDesignId);
                                activity.setDescription(processDescription);
                                activity.setActivityType("S");
                                activity.setActivitySubType(activitySubType);
                                activity.setTimeStarted(processTimeStarted);
                                activity.setTimeCompleted(processTimeCompleted);
                                activity.setLastModified(processLastModified);
                                activity.setState(processState);
                                activity.setResult(processResult);
                                activity.setResultDetail(processResultDetail);
                                activity.setSubProcessId(subProcessId);

                                activities.add(activity);
                                count++;

                                // Save activity and subprocess IDs for
                                // processing
                                // the next record

                                prevActivityId = activityId;
                                prevProcessId = subProcessId;

                                // count is 1 here only if the activity entry was skipped, so the
                                // page starts with a child entry. The low bound is made inclusive
                                // at this row, and the activity entry is rebuilt into
                                // prevSetActivityLo without being added to the list.
                                if (count == 1) {
                                    // First entry - set the lower bound
                                    // with an equals constraint

                                    addLowerEqualsConstraint = true;
                                    sortActivityLoValue = "" + activityId;
                                    sortProcessLoValue = "" + subProcessId;

                                    // Reconstruct the current activity, and
                                    // save it in case the
                                    // next valid record is the same activity
                                    // ID

                                    activity = new Activity();

                                    activity.setId(activityId);
                                    activity.setProcessId(processId);
                                    activity.setDesignId(activityDesignId);
                                    activity.setIndex(activityIndex);
                                    activity.setName(activityName);
                                    activity.setDescription(activityDesc);
                                    activity.setActivityType(activityType);
                                    activity.setActivitySubType(activitySubType);
                                    activity.setTimeStarted(activityTimeStarted);
                                    activity.setTimeCompleted(activityTimeCompleted);
                                    activity.setLastModified(activityLastModified);
                                    activity.setState(activityState);
                                    activity.setResult(activityResult);
                                    activity.setResultDetail(activityResultDetail);
                                    activity.setSubProcessId(activitySubProcessId);

                                    prevSetActivityLo = activity;

                                }

                                // When the child entry fills the next-to-last slot, the high bound
                                // moves to this row. The equals flag is not touched here, so it
                                // keeps whatever value it already had.
                                if (count == setSize - 1) {

                                    // Set the var for next SQL statement's hi
                                    // constraint value
                                    sortActivityHiValue = "" + activityId;
                                    sortProcessHiValue = "" + subProcessId;
                                }

                            }
                            else {
                                // Retrieve by lower bound

                                if (prevSetActivityLo != null && count == 0) {
                                    // If there is data in prevSetActivityLo and
                                    // the activity counter is zero, then
                                    // either
                                    // current record or the prev. iteration
                                    // record should match the prevSetActivityLo
                                    // data.

                                    if (prevSetActivityLo.getId() == activityId) {

                                        // If current record matches
                                        // prevSetActivityLo data, construct
                                        // according
                                        // to prev. iteration's processing

                                        prevActivity = prevSetActivityLo;
                                        // The first row of a backward fetch carries the saved
                                        // low-bound activity. The held activity entry is restored
                                        // from prevSetActivityLo, and no child entry is added for
                                        // this row.
                                        prevActivityId = activityId;
                                        prevProcessId = subProcessId;

                                    }
                                    else {

                                        // If current record does not match
                                        // prevSetActivityLo,
                                        // add subprocess entry for current
                                        // record
                                        // and save data for current record as
                                        // prevActivity

                                        activity = new Activity();

                                        // The first row is a different activity. Its child entry
                                        // is added at once, and the activity entry is held in
                                        // prevActivity, because on a backward fetch an activity's
                                        // entry is added only after the entries of its children.
                                        activity.setId(subProcessId);
                                        activity.setProcessId(processId);
                                        activity.setDesignId(processDesignId);
                                        activity.setIndex(activityIndex);
                                        activity.setName(processDesignId);
                                        activity.setDescription(processDescription);
                                        activity.setActivityType("S");
                                        activity.setActivitySubType(activitySubType);
                                        activity.setTimeStarted(processTimeStarted);
                                        activity.setTimeCompleted(processTimeCompleted);
                                        activity.setLastModified(processLastModified);
                                        activity.setState(processState);
                                        activity.setResult(processResult);
                                        activity.setResultDetail(processResultDetail);
                                        activity.setSubProcessId(subProcessId);
                                        activities.add(activity);
                                        count++;

                                        if (count == 1) {

                                            // Next SQL statement must contain
                                            // constraints
                                            // that precede the current record

                                            sortActivityHiValue = "" + activityId;
                                            sortProcessHiValue = "" + subProcessId;
                                        }

                                        // From here on, prevActivityId lets each later row tell
                                        // whether it belongs to the held activity.
                                        prevActivityId = activityId;
                                        prevProcessId = subProcessId;

                                        prevActivity = new Activity();

                                        prevActivity.setId(activityId);
                                        prevActivity.setProcessId(processId);
                                        prevActivity.setDesignId(activityDesignId);
                                        prevActivity.setIndex(activityIndex);
                                        prevActivity.setName(activityName);
                                        prevActivity.setDescription(activityDesc);
                                        prevActivity.setActivityType(activityType);
                                        prevActivity.setActivitySubType(activitySubType);
                                        prevActivity.setTimeStarted(activityTimeStarted);
                                        prevActivity.setTimeCompleted(activityTimeCompleted);
                                        prevActivity.setLastModified(activityLastModified);
                                        prevActivity.setState(activityState);
                                        prevActivity.setResult(activityResult);
                                        prevActivity.setResultDetail(activityResultDetail);
                                        prevActivity.setSubProcessId(activitySubProcessId);

                                    }

                                    // Cleared after the first row so this check runs only once per
                                    // fetch. The setSize - 1 steps below can fill it again for the
                                    // next fetch.
                                    prevSetActivityLo = null;

                                }
                                else if (prevActivityId != 0 && prevActivityId != activityId) {

                                    // If previous iteration has data, and the
                                    // current activity id is different, then
                                    // add previous iteration's data to result
                                    // set.

                                    if (prevActivity != null) {

                                        // A row with a new activity ID means the held activity has
                                        // had all of its child rows, so its entry is added now.
                                        activities.add(prevActivity);
                                        count++;

                                        // If the held activity turns out to be the first entry, it
                                        // becomes the inclusive high bound, paired with the last
                                        // child ID seen for it.
                                        if (count == 1) {

                                            // Set hi bound for next SQL
                                            // statement
                                            // to reference

                                            addHigherEqualsConstraint = true;

                                            sortActivityHiValue = "" + prevActivityId;
                                            sortProcessHiValue = "" + prevProcessId;
                                        }

                                        // At setSize - 1 the held activity becomes the low bound
                                        // and moves to prevSetActivityLo, so the next backward
                                        // fetch can restore it.
                                        if (count == setSize - 1) {

                                            // Set Lo bound from Prev. activity
                                            // for next SQL statement to
                                            // reference

                                            sortActivityLoValue = "" + prevActivityId;
                                            sortProcessLoValue = "" + prevProcessId;

                                            prevSetActivityLo = prevActivity;

                                            prevActivity = null;
                                        }

                                    }

                                    // Save current record data in prev. activity
                                    // variable and add the subprocess entry
                                    // of the current record to the result

                                    prevActivity = new Activity();

                                    // The current activity is now held back in turn, and the entry
                                    // for its first child is added.
                                    prevActivity.setId(activityId);
                                    prevActivity.setProcessId(processId);
                                    prevActivity.setDesignId(activityDesignId);
                                    prevActivity.setIndex(activityIndex);
                                    prevActivity.setName(activityName);
                                    prevActivity.setDescription(activityDesc);
                                    prevActivity.setActivityType(activityType);
                                    prevActivity.setActivitySubType(activitySubType);
                                    prevActivity.setTimeStarted(activityTimeStarted);
                                    prevActivity.setTimeCompleted(activityTimeCompleted);
                                    prevActivity.setLastModified(activityLastModified);
                                    prevActivity.setState(activityState);
                                    prevActivity.setResult(activityResult);
                                    prevActivity.setResultDetail(activityResultDetail);
                                    prevActivity.setSubProcessId(activitySubProcessId);

                                    activity = new Activity();

                                    activity.setId(subProcessId);
                                    activity.setProcessId(processId);
                                    activity.setDesignId(processDesignId);
                                    activity.setIndex(activityIndex);
                                    activity.setName(processDesignId);
                                    activity.setDescription(processDescription);
                                    activity.setActivityType("S");
                                    activity.setActivitySubType(activitySubType);
                                    activity.setTimeStarted(processTimeStarted);
                                    activity.setTimeCompleted(processTimeCompleted);
                                    activity.setLastModified(processLastModified);
                                    activity.setState(processState);
                                    activity.setResult(processResult);
                                    activity.setResultDetail(processResultDetail);
                                    activity.setSubProcessId(subProcessId);

                                    activities.add(activity);
                                    count++;

                                    prevActivityId = activityId;
                                    prevProcessId = subProcessId;

                                    // If this child entry is the next-to-last, the low bound is
                                    // set inclusive at this row. The held activity then goes to
                                    // prevSetActivityLo instead of into the list.
                                    if (count == setSize - 1) {

                                        // Set Lo bound to current activity

                                        addLowerEqualsConstraint = true;
                                        sortActivityLoValue = "" + activityId;
                                        sortProcessLoValue = "" + subProcessId;

                                        prevSetActivityLo = prevActivity;

                                        prevActivity = null;
                                    }

                                    // Example with setSize 10: when this child is the eighth
                                    // entry, the held activity entry is added as the ninth, right
                                    // after its child. The low bound is then set to this row.
                                    if (count == setSize - 2) {

                                        // Add prev. activity to results to
                                        // force the prev.
                                        // pageset entry (=setSize-1) to the
                                        // current record and setSize + getNext
                                        // will force the
                                        // next set

                                        activities.add(prevActivity);
                                        count++;

                                        // Set Lo bound for next SQL statement
                                        // to reference

                                        sortActivityLoValue = "" + activityId;
                                        sortProcessLoValue = "" + subProcessId;

                                        prevSetActivityLo = prevActivity;

                                        prevActivity = null;

                                    }

                                }
                                else if (prevActivityId == activityId) {

                                    // If current activity id matches prev. iter
                                    // activity id, then add current record data

                                    activity = new Activity();

                                    // Another child of the held activity; only its child entry is
                                    // added.
                                    activity.setId(subProcessId);
                                    activity.setProcessId(processId);
                                    activity.setDesignId(processDesignId);
                                    activity.setIndex(activityIndex);
                                    activity.setName(processDesignId);
                                    activity.setDescription(processDescription);
                                    activity.setActivityType("S");
                                    activity.setActivitySubType(activitySubType);
                                    activity.setTimeStarted(processTimeStarted);
                                    activity.setTimeCompleted(processTimeCompleted);
                                    activity.setLastModified(processLastModified);
                                    activity.setState(processState);
                                    activity.setResult(processResult);
                                    activity.setResultDetail(processResultDetail);
                                    activity.setSubProcessId(subProcessId);

                                    activities.add(activity);
                                    count++;

                                    if (count == 1) {

                                        // Set Hi bound for next SQL statement
                                        // to reference

                                        sortActivityHiValue = "" + activityId;
                                        sortProcessHiValue = "" + subProcessId;
                                    }

                                    if (count == setSize - 1) {

                                        // Set Lo bound for next SQL statement
                                        // to reference
                                        sortActivityLoValue = "" + activityId;
                                        sortProcessLoValue = "" + subProcessId;

                                        prevSetActivityLo = prevActivity;

                                        prevActivity = null;
                                    }

                                    // When this entry fills the page set (e.g. setSize 10, so
                                    // index 9), the entry at index 8 is checked. If it is the
                                    // activity entry with this ID, added early by the setSize - 2
                                    // step, it is removed and the low bound is made inclusive at
                                    // this row.
                                    if (count == setSize) {

                                        // If count was set from prev. iteration,
                                        // then remove the previous entry

                                        Activity tmpActivity = (Activity) activities.get(setSize - 2);

                                        if (tmpActivity.getId() == activityId) {

                                            activities.remove(setSize - 2);

                                            addLowerEqualsConstraint = true;

                                            sortActivityLoValue = "" + activityId;
                                            sortProcessLoValue = "" + subProcessId;
                                        }

                                    }

                                    // The same early add of the held activity as in the
                                    // new-activity branch: the activity entry follows its child,
                                    // and it becomes the saved low-edge entry.
                                    if (count == setSize - 2) {

                                        // Add prev. activity to results to
                                        // force the prev.
                                        // pageset entry (=setSize-1) to the
                                        // current record and setSize + getNext will
                                        // force the
                                        // next set

                                        activities.add(prevActivity);
                                        count++;

                                        // Set Lo Bound for next SQL statement
                                        // to reference

                                        sortActivityLoValue = "" + activityId;
                                        sortProcessLoValue = "" + subProcessId;

                                        prevSetActivityLo = prevActivity;

                                        prevActivity = null;
                                    }

                                }

                            }

                        }
                        else {

                            // If Previous Activity is an activity and has
                            // cached data, and iteration is retrieved by lower
                            // bounds,
                            // and this iteration is processing a non-activity
                            // record

                            if (prevActivity != null && pageBound) {

                                // Add previous activity entry, and update
                                // counters and lower bound values.

                                activities.add(prevActivity);
                                count++;

                                // The held activity entry is added before the plain row, because
                                // all of its child rows have now been read.
                                if (count == setSize - 1) {
                                    // Set Lo Bound for next SQL statement to
                                    // reference
                                    sortActivityLoValue = "" + prevActivityId;
                                    // A plain activity has no child, so the low bound holds only
                                    // an activity ID, and getConstraints will build the single
                                    // A.ID comparison.
                                    sortProcessLoValue = null;

                                    prevSetActivityLo = prevActivity;

                                }

                                // Cleared so the held entry is added only once, whether or not it
                                // became the low bound.
                                prevActivity = null;
                            }

                            // Add current record to results

                            Activity activity = new Activity();

                            // A plain row becomes exactly one entry from the ACTIVITY columns. Any
                            // joined process columns are ignored here.
                            activity.setId(activityId);
                            activity.setProcessId(processId);
                            activity.setDesignId(activityDesignId);
                            activity.setIndex(activityIndex);
                            activity.setName(activityName);
                            activity.setDescription(activityDesc);
                            activity.setActivityType(activityType);
                            activity.setActivitySubType(activitySubType);
                            activity.setTimeStarted(activityTimeStarted);
                            activity.setTimeCompleted(activityTimeCompleted);
                            activity.setLastModified(activityLastModified);
                            activity.setState(activityState);
                            activity.setResult(activityResult);
                            activity.setResultDetail(activityResultDetail);
                            activity.setSubProcessId(activitySubProcessId);

                            activities.add(activity);

                            // Update counter variables and bound values.

                            prevActivityId = activityId;
                            prevProcessId = 0; // Set at 0 to reflect non-subprocess
                                               // accessibility

                            count++;

                            // On a forward fetch the first entry sets the low bound and the
                            // next-to-last entry sets the high bound, both without a process ID.
                            // On a backward fetch the two roles swap, because rows come in reverse
                            // order.
                            if (!pageBound) {

                                // Retrieve by higher bound

                                if (count == 1) {

                                    // First record processed - save bound
                                    // values and
                                    // possible prev. pageset reference data

                                    sortActivityLoValue = "" + activityId;
                                    sortProcessLoValue = null;

                                    // The first plain entry of a forward page is saved whole for a
                                    // later backward fetch, just as in the type A branch.
                                    prevSetActivityLo = activity;

                                }

                                if (count == setSize - 1) {

                                    // setSize-1 reached - Update Hi bound for
                                    // next SQL
                                    // statement reference

                                    sortActivityHiValue = "" + activityId;
                                    sortProcessHiValue = null;

                                }

                            }
                            else {

                                // Retrieve by lower bound

                                if (count == 1) {

                                    // First record processed - Update Hi bound
                                    // for next SQL
                                    // statement reference

                                    sortActivityHiValue = "" + activityId;
                                    sortProcessHiValue = null;

                                }

                                // The next-to-last entry of a backward fetch becomes the low
                                // bound, and the entry itself is saved for the next backward
                                // fetch.
                                if (count == setSize - 1) {

                                    // setSize-1 reached - Update Lo bound for
                                    // next SQL
                                    // statement reference

                                    sortActivityLoValue = "" + activityId;
                                    sortProcessLoValue = null;

                                    prevSetActivityLo = activity;

                                }
                            }
                        }

                    }
                }
                finally {
                    rs.close();
                }
            }
            finally {
                stmt.close();
            }
        }
        finally {
            conn.close();
        }

        // The loop does not stop when count reaches setSize, and one type A row can add two
        // entries. The list can therefore be longer than setSize, and it is cut below to its first
        // setSize entries.
        log.logDebug(this, "Total activities including subprocesses: " + activities.size());

        // If size of reported activities is greater than setSize,

        if (activities.size() > setSize) {

            // Use Java API to remove the overflow reference(s) from the list;

            activities.subList(setSize, activities.size()).clear();

        }

        // The high bound becomes the skip ID for the next forward fetch. When the bound is null,
        // new Long throws NumberFormatException and prevSetActivityId keeps its previous value.
        try {

            prevSetActivityId = new Long(sortActivityHiValue);

        }
        catch (NumberFormatException nfe) {
        }

        log.logDebug(this, "Total pageset activities: " + activities.size());
        log.logDebug(this, "Previous pageset activity id higher: " + prevSetActivityId);
        log.logDebug(this, "Previous pageset activity lower: " + prevSetActivityLo);

        return activities;
    }

    /**
     * Example for process 42 on a forward ascending page, after activity 105 with child 210 and an
     * inclusive high bound. The first branch reads "(A.PROCESS_ID = 42 AND A.TYPE <> 'S' AND
     * A.TYPE <> 'L' AND A.TYPE <> 'R') AND ((A.ID = 105 AND P.ID >= 210) OR A.ID > 105)".
     */
    public String getSQL(long processid) {

        // Do database specifics
        String databaseType = DBConnectionManager.getDatabaseType();

        String SQLJOIN1 = "";
        String SQLJOIN2 = "";
        String SQLBEGIN = "";

        if (databaseType.equals("ORACLE")) {

            // Oracle form: ACTIVITY is outer-joined to PROCESS with the (+) marker. Each activity
            // is matched to the processes whose parent activity is that activity and whose parent
            // process is that activity's process.
            SQLJOIN1 =
                    DBConnectionManager.DBOWNER + ".ACTIVITY A," + DBConnectionManager.DBOWNER
                            + ".PROCESS P WHERE A.ID "
                            + "= P.PARENT_ACTIVITY_ID (+) AND A.PROCESS_ID = P.PARENT_ID (+) AND ";

            // Closes the union and outer-joins the combined rows back to ACTIVITY on A1 and to
            // PROCESS on P1, to pick up both RESULT_DETAIL columns.
            SQLJOIN2 =
                    ")), " + DBConnectionManager.DBOWNER + ".ACTIVITY A WHERE A1=A.ID(+)), "
                            + DBConnectionManager.DBOWNER + ".PROCESS P WHERE P1=P.id(+) ";

            // The same projection as the ANSI prefix, wrapped in one more outer SELECT of all 44
            // aliases.
            SQLBEGIN =
                    "SELECT A1,A2,A3,A4,A5,A6,A7,A8,A9,A10,A11,A12,A13,A14,A15,A16,A17,A18,A19,"
                            + "P1,P2,P3,P4,P5,P6,P7,P8,P9,P10,P11,P12,P13,P14,P15,P16,P17,P18,P19,P20,P21,P22,P23,P24,P25 "
                            + "FROM ( SELECT A1,A2,A3,A4,A5,A6,A7,A8,A9,A10,A11,A12,A13,A14,A15,A16,A17,A18,A19,"
                            + "P1,P2,P3,P4,P5,P6,P7,P8,P9,P10,P11,P12,P13,P14,P15,P16,P17,P18,P19,P20,P21,P22,P23,"
                            + "P.RESULT_DETAIL P24,P25 from( SELECT A1, A2,A3,A4,A5,A6,A7,A8,A9,A10,A11,A12,A13,"
                            + "A.RESULT_DETAIL A14,A15,A16,A17,A18,A19,P1,P2,P3,P4,P5,P6,P7,P8,P9,P10,P11,P12,P13,"
                            + "P14,P15,P16,P17,P18,P19,P20,P21,P22,P23,P25 from ((";

        }
        else {

            // Other databases use ANSI outer join syntax

            SQLJOIN1 =
                    DBConnectionManager.DBOWNER + ".ACTIVITY A LEFT OUTER JOIN " + DBConnectionManager.DBOWNER
                            + ".PROCESS P ON A.ID = P.PARENT_ACTIVITY_ID AND "
                            + "A.PROCESS_ID = P.PARENT_ID WHERE ";

            // Names the union APD and the first join back PPD, so that A1 and P1 can be referred
            // to in the ON clauses.
            SQLJOIN2 =
                    ")) AS APD LEFT OUTER JOIN " + DBConnectionManager.DBOWNER
                            + ".ACTIVITY A ON A.ID=APD.A1) AS PPD LEFT OUTER JOIN "
                            + DBConnectionManager.DBOWNER + ".PROCESS P ON P.ID=PPD.P1 ";

            SQLBEGIN =
                    "SELECT A1,A2,A3,A4,A5,A6,A7,A8,A9,A10,A11,A12,A13,A14,A15,A16,A17,A18,A19,"
                            + "P1,P2,P3,P4,P5,P6,P7,P8,P9,P10,P11,P12,P13,P14,P15,P16,P17,P18,P19,P20,P21,P22,P23,"
                            + "P.RESULT_DETAIL P24,P25 from( SELECT A1, A2,A3,A4,A5,A6,A7,A8,A9,A10,A11,A12,A13,"
                            + "A.RESULT_DETAIL A14,A15,A16,A17,A18,A19,P1,P2,P3,P4,P5,P6,P7,P8,P9,P10,P11,P12,P13,"
                            + "P14,P15,P16,P17,P18,P19,P20,P21,P22,P23,P25 from ((";

        }

        // The three branches share the select list and the activity-to-process join, and differ
        // only in their WHERE clause. Each branch gets its own call to getConstraints, and the
        // ORDER BY applies to the outer result.
        return SQLBEGIN + SQL2 + SQLJOIN1 + " (A.PROCESS_ID = " + processid + SQL3 + getConstraints() + SQLUNION
                + SQL2 + SQLJOIN1 + "(A.PROCESS_ID = " + processid + SQL4 + getConstraints() + SQLUNION + SQL2
                + SQLJOIN1 + SQL5 + processid + SQL6 + getConstraints() + SQLJOIN2 + getSortOrder();

    }

    /**
     * Uses the high bound on a forward fetch and the low bound on a backward one. With ">" and
     * bound 105/210 inclusive it returns " AND ((A.ID = 105 AND P.ID >= 210) OR A.ID > 105)", and
     * with a null process value " AND A.ID > 105". It returns "" while the operator or the
     * activity value is null, as on the first page.
     */
    public String getConstraints() {

        SystemLog log = SystemLog.getInstance();
        boolean addEqualsConstraint = false;

        if (!pageBound) {
            // Retrieving by higher bound

            sortActivityValue = sortActivityHiValue;
            sortProcessValue = sortProcessHiValue;

            if (addHigherEqualsConstraint) {
                addEqualsConstraint = true;
            }

        }
        else {
            // Retrieving by lower bound

            sortActivityValue = sortActivityLoValue;
            sortProcessValue = sortProcessLoValue;

            if (addLowerEqualsConstraint) {
                addEqualsConstraint = true;
            }

        }

        log.logDebug(this, "Activity sort value: " + sortActivityValue);
        log.logDebug(this, "Process sort value: " + sortProcessValue);

        String constraints = "";
        String equalsOperation = "";

        if (operation != null && sortActivityValue != null) {
            if (sortProcessValue != null) {

                if (addEqualsConstraint) {
                    equalsOperation = "=";
                }

                // Clearing both flags here means only the first call after they were set gets the
                // inclusive form. getSQL calls this method three times, so its second and third
                // branches use the strict operator. The single-ID form leaves both flags as they
                // are.
                addLowerEqualsConstraint = false;
                addHigherEqualsConstraint = false;

                constraints = " AND";
                constraints += " ((A.ID = " + sortActivityValue + " AND" + " P.ID " + operation
                        + equalsOperation + " " + sortProcessValue;
                constraints += ") OR A.ID " + operation + " " + sortActivityValue + ")";

            }
            else {
                constraints = " AND";
                constraints += " A.ID " + operation + " " + sortActivityValue;
            }
        }

        return constraints;
    }

    /**
     * Must be set before execute. With 0, the trim step in execute clears every entry, so the
     * result is an empty list.
     */
    public void setSetSize(int setSize) {
        this.setSize = setSize;
    }

    /**
     * Only stores the order. setOperation must run afterwards for the operator to follow the new
     * order.
     */
    public void setSortInfo(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Sorts descending when exactly one of DESC and a backward fetch applies; for example, ASC
     * with pageBound true gives " ORDER BY A1 DESC, P1 DESC". P1 orders the child rows within one
     * activity.
     */
    public String getSortOrder() {

        String strOrder = " ORDER BY A1";

        if ((sortOrder == DESC && !pageBound) || (sortOrder == ASC && pageBound)) {
            strOrder += " DESC, P1 DESC";
        }
        else {
            strOrder += " ASC, P1 ASC";
        }
        return strOrder;
    }

    /**
     * Flips sortOrder only. getSortOrder uses the new order at once, while operation keeps its old
     * value until setOperation runs again.
     */
    public void reverse() {
        sortOrder = (sortOrder == DESC) ? ASC : DESC;
    }

    /**
     * Uses the same test as getSortOrder, so the operator matches the sort: "<" when IDs are read
     * in descending order and ">" when ascending. For example, DESC with HIGHER gives "<" and
     * ORDER BY DESC.
     */
    public void setOperation(boolean pageBound) {
        this.pageBound = pageBound;

        if ((sortOrder == DESC && !pageBound) || (sortOrder == ASC && pageBound)) {
            this.operation = "<";
        }
        else {
            this.operation = ">";
        }
    }

}
