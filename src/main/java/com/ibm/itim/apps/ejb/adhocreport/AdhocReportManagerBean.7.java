package com.ibm.itim.apps.ejb.adhocreport;

import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.adhocreport.util.UserInputUtil;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.I18NMessage;
import com.ibm.log.Level;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>
 * The <code>AdhocReportManagerBean</code> class manages entry points to reporting functionalities
 * </p>
 */
public class AdhocReportManagerBean extends SessionBeanBase {

    // labels
    private static String reportCriteria = "reportCriteria";
    private static String datePrinted = "datePrinted";
    private static String timePrinted = "timePrinted";
    private static String timeZone = "timeZone";
    private static String userInputInHeader = "userInputInHeader";

    // CSV formatting
    private static String END_OF_LINE = "\n";
    private static String QUOTE = "\"";
    private static String COMMA = ",";

    /**
     * Builds the reconciliation report as CSV text for the most recent reconciliation of one
     * service. The service DN is taken from the value slot of the first user input condition. The
     * output has a header block (criteria, date, time, time zone, user inputs), then a summary
     * block, then one detail table for each non-zero count. DSML services report person counts;
     * all other services report account counts. Wildcards in userInputValues are rewritten in
     * place, so the caller's arrays are changed.
     */
    private String generateCSVReconReport( Connection conn, Vector userInputConditions, Vector userInputValues,
            Vector userInputSummary, Locale clientLocale, Double utcOffset ) throws SQLException, ApplicationException {
        final String thisMethod = "generateCSVReconReport";
        String entityName = null;
        String columnName = null;
        String tempColValue = null;

        // If CONTAIN, replace the symbol * with %
        int userInputCount = userInputValues.size();
        for (int i = 0; i < userInputCount; i++) {
            Object[] userInputValuesArr = (Object[]) userInputValues.get(i);
            // Slot 3 of each condition array holds the entered value. ANY or a lone "*" becomes
            // "%", which matches everything. Otherwise every "*" is turned into "%", so "ab*c*"
            // becomes "ab%c%".
            if (userInputValuesArr[3].toString().equals(UserInputUtil.ANY)
                    || userInputValuesArr[3].toString().trim().equals("*")) {
                userInputValuesArr[3] = "%";
            } else if (userInputValuesArr[3].toString().indexOf("*") != -1) {
                userInputValuesArr[3] = userInputValuesArr[3].toString().replace('*', '%');
            }

        }

        // In case of reconciliation entityName=Service.
        // The distinct condition is always the first one in the array.
        String serviceDN = ((Object[]) userInputValues.get(0))[3] + "";

        // Despite its name, this buffer collects CSV text. Every quoted field goes through
        // processDoubleQuotes so that embedded quotes do not break the field.
        StringBuffer returnXML = new StringBuffer();
        I18NMessage adhoclabels = new I18NMessage(clientLocale, "reportingLabels");

        // Report Criteria
        returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(reportCriteria)) + QUOTE); // $NON-NLS-1$
        returnXML.append(END_OF_LINE);

        // Date Printed
        returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(datePrinted)) + QUOTE); // $NON-NLS-1$
        returnXML.append(COMMA);
        returnXML.append(QUOTE + processDoubleQuotes(Helper.getClientDateInStringFormat(clientLocale, utcOffset))
                + QUOTE); // $NON-NLS-1$
        returnXML.append(END_OF_LINE);

        // Time Printed
        returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(timePrinted)) + QUOTE); // $NON-NLS-1$
        returnXML.append(COMMA);
        returnXML.append(QUOTE + Helper.getClientTimeInStringFormat(clientLocale, utcOffset) + QUOTE); // $NON-NLS-1$
        returnXML.append(END_OF_LINE);

        // Time Zone
        returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(timeZone)) + QUOTE); // $NON-NLS-1$
        returnXML.append(COMMA);
        returnXML.append(QUOTE + Helper.getClientTimeZoneInStringFormat(clientLocale, utcOffset) + QUOTE); // $NON-NLS-1$
        returnXML.append(END_OF_LINE);

        // input conditions entered by the user
        for (int j = 0; j < userInputSummary.size(); j++) {
            Object[] userInputSummaryArr = (Object[]) userInputSummary.get(j);
            // Each summary entry contributes its slot 0 as the name and its slot 1 as the value.
            String input = userInputSummaryArr[0] + " = " + userInputSummaryArr[1]; //$NON-NLS-1$
            // The user-input label is repeated on every condition row, so each row reads
            // label,"name = value".
            returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(userInputInHeader)) + QUOTE + COMMA);

            returnXML.append(QUOTE + processDoubleQuotes(input) + QUOTE);
            returnXML.append(END_OF_LINE);
        }

        // The blank line separates the header block from the reconciliation summary.
        returnXML.append(END_OF_LINE);

        // Take care of the actual output
        String noData = adhoclabels.getMessage("noDataMessage"); //$NON-NLS-1$
        String maxTime = noData;
        String reconId = ""; //$NON-NLS-1$
        int entriesProcessed = 0;
        int orphanAccounts = 0;
        int ownedAccounts = 0;
        int policyViolations = 0;
        int newLocalAccounts = 0;
        int removedLocalAccounts = 0;
        int dpAndSuspendedAccounts = 0;
        int modifiedAccounts = 0;
        int personsAdded = 0;
        int personsModified = 0;
        int personsFailed = 0;
        boolean isDSMLService = false;

        // First get the latest reconciliation time; the service DN is bound as a parameter
        String sql = new StringBuffer().append("SELECT COMPLETED, RECONID FROM RECONCILIATION WHERE SERVICEDN = ? ") //$NON-NLS-1$
                .append("AND COMPLETED = (SELECT MAX(COMPLETED) FROM RECONCILIATION WHERE SERVICEDN = ?)").toString(); //$NON-NLS-1$

        traceLogger.text(Level.DEBUG_MAX, this, thisMethod, "Query For Max Recon time = " //$NON-NLS-1$
                + sql);
        Statement stmt = null;
        // Created before the try block and closed in the outer finally block, so it is released
        // whatever path the method takes.
        stmt = conn.createStatement();

        // This flag gates both the count queries and the detail tables. When it is false, only the
        // header and a zeroed summary are written.
        boolean reconHappened = true;
        try {
            ResultSet rs = null;
            PreparedStatement maxTimeStmt = null;
            try {
                maxTimeStmt = conn.prepareStatement(sql);
                // The same DN is bound twice, once for the outer query and once for the MAX
                // subquery.
                maxTimeStmt.setString(1, serviceDN);
                maxTimeStmt.setString(2, serviceDN);
                rs = maxTimeStmt.executeQuery();
                // If the service has never been reconciled, no row comes back. maxTime then keeps
                // the no-data label and reconId stays empty. If several rows share the latest
                // COMPLETED time, only the first one returned is used.
                if (rs.next()) {
                    maxTime = rs.getString(1);
                    reconId = rs.getString(2);
                }
                // A null or blank id means no reconciliation happened. All detail queries are
                // skipped and every count stays 0.
                if (reconId == null || reconId.trim().equals("")) //$NON-NLS-1$
                {
                    // no reconciliation has happened.
                    reconId = "No ReconId"; //$NON-NLS-1$
                    reconHappened = false;
                }
            } finally {
                DBConnectionManager.safeClose(rs);
                // The prepared timestamp statement is closed here, separately from the shared
                // Statement, once its single row has been read.
                DBConnectionManager.safeClose(maxTimeStmt);
            }

            if (reconHappened) {
                // Now get the all other details based on the above recon id
                // see if it is a dsml service
                ServiceSearch serviceSearch = new ServiceSearch();
                try {
                    ServiceEntity serviceEntity = serviceSearch.lookup(new DistinguishedName(serviceDN));
                    ServiceProfile serviceProfile = serviceEntity.getConcreteServiceProfile();
                    // The service's custom profile class decides which summary layout is written,
                    // DSML persons or accounts.
                    if (serviceProfile.getCustomClass().equals("erDSMLInfoService")) //$NON-NLS-1$
                    {
                        isDSMLService = true;
                    }
                } catch (Exception e) {
                    // there is some problem getting the service profile
                    // even if the previous db query worked
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
                    // Any lookup failure is wrapped and rethrown, which aborts the report after
                    // the timestamp query has already succeeded.
                    throw new ApplicationException(e.getMessage(), e);
                }

                // get the values from the recon table
                sql = new StringBuffer().append("SELECT PROCESSEDACCOUNTS, TIMUSERACCOUNTS, POLICYVIOLATIONS, ") //$NON-NLS-1$
                        .append("LOCALACCOUNTS FROM RECONCILIATION WHERE RECONID = '") //$NON-NLS-1$
                        .append(reconId).append("'").toString(); //$NON-NLS-1$
                // Every later query runs through this one shared Statement. Under JDBC, running a
                // new query on a Statement closes its previous ResultSet. Each result set must
                // therefore be read to the end before the next count or detail query is issued.
                rs = stmt.executeQuery(sql);
                try {
                    if (rs.next()) {
                        entriesProcessed = rs.getInt(1);
                        ownedAccounts = rs.getInt(2);
                        policyViolations = rs.getInt(3);
                        newLocalAccounts = rs.getInt(4);
                    }
                } finally {
                    // Closed here in the finally block before the counting queries reuse the
                    // shared Statement.
                    DBConnectionManager.safeClose(rs);
                }

                // get the accounts/persons details from the recon_info table
                if (isDSMLService) {
                    String compositeString = "AP"; //$NON-NLS-1$
                    // split on "," turns each code list into the operation array. "AP" gives one
                    // code, while "FAP,FMP" gives two codes that are ORed into a single count.
                    String[] operations = compositeString.split(","); //$NON-NLS-1$
                    personsAdded = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);
                    compositeString = "MP"; //$NON-NLS-1$
                    operations = compositeString.split(","); //$NON-NLS-1$
                    personsModified = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);
                    compositeString = "FAP,FMP"; //$NON-NLS-1$
                    operations = compositeString.split(","); //$NON-NLS-1$
                    personsFailed = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);
                } else {
                    String compositeString = "NO"; //$NON-NLS-1$
                    String[] operations = compositeString.split(","); //$NON-NLS-1$
                    orphanAccounts = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);

                    compositeString = "SA,DA"; //$NON-NLS-1$
                    operations = compositeString.split(","); //$NON-NLS-1$
                    dpAndSuspendedAccounts = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);

                    compositeString = "MA"; //$NON-NLS-1$
                    operations = compositeString.split(","); //$NON-NLS-1$
                    modifiedAccounts = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);

                    compositeString = "RL"; //$NON-NLS-1$
                    operations = compositeString.split(","); //$NON-NLS-1$
                    removedLocalAccounts = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);

                }
            }

            // The section title is written unquoted, on its own line.
            returnXML.append(adhoclabels.getMessage("lastReconciliationSummary") + END_OF_LINE); //$NON-NLS-1$

            // The value is converted to the client time zone and locale only when it is a real
            // database timestamp. The no-data label is compared case-insensitively and left as it
            // is.
            if (!maxTime.equalsIgnoreCase(noData)) {
                maxTime = Helper.convertDBDateToClientDate(utcOffset, clientLocale, maxTime);
            }

            // maxTime is appended without quotes. This value is either the converted date or the
            // no-data label.
            returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("time")) + QUOTE + COMMA + maxTime); //$NON-NLS-1$
            returnXML.append(END_OF_LINE);

            if (isDSMLService) {

                // Total entries processed
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("totalEntriesProcessed")) //$NON-NLS-1$
                        + QUOTE + COMMA + entriesProcessed);
                returnXML.append(END_OF_LINE);

                // person added
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("personsAdded")) + QUOTE + COMMA //$NON-NLS-1$
                        + personsAdded);
                returnXML.append(END_OF_LINE);

                // persons modified
                returnXML
                        .append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("personsModified")) + QUOTE + COMMA //$NON-NLS-1$
                                + personsModified);
                returnXML.append(END_OF_LINE);

                // failed
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("personsFailedAddModify")) //$NON-NLS-1$
                        + QUOTE + COMMA + personsFailed);
                returnXML.append(END_OF_LINE);

            } else { // not a DSML service
                // Total accounts processed
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("totalAccountsProcessed")) //$NON-NLS-1$
                        + QUOTE + COMMA + entriesProcessed);
                returnXML.append(END_OF_LINE);

                // Orphan accounts created
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("orphanAccountsCreated")) //$NON-NLS-1$
                        + QUOTE + COMMA + orphanAccounts);
                returnXML.append(END_OF_LINE);

                // Accounts Owned
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("accountsOwned")) + QUOTE + COMMA //$NON-NLS-1$
                        + ownedAccounts);
                returnXML.append(END_OF_LINE);

                // Accounts with Policy Violations
                returnXML
                        .append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("accountsWithPolicyViolations")) //$NON-NLS-1$
                                + QUOTE + COMMA + policyViolations);
                returnXML.append(END_OF_LINE);

                // New Local Accounts Created
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("newLocalAccountsCreated")) //$NON-NLS-1$
                        + QUOTE + COMMA + newLocalAccounts);
                returnXML.append(END_OF_LINE);

                // DeProvisioned and Suspended Accounts
                returnXML.append(
                        QUOTE + processDoubleQuotes(adhoclabels.getMessage("accountsDeprovisionedOrSuspended")) //$NON-NLS-1$
                                + QUOTE + COMMA + dpAndSuspendedAccounts);
                returnXML.append(END_OF_LINE);

                // Accounts Modified
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("accountsModified")) + QUOTE //$NON-NLS-1$
                        + COMMA + modifiedAccounts);
                returnXML.append(END_OF_LINE);

                // Accounts Local Removed
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("accountsLocalRemoved")) //$NON-NLS-1$
                        + QUOTE + COMMA + removedLocalAccounts);
                returnXML.append(END_OF_LINE);
            }

            // The blank line ends the summary block before the detail tables.
            returnXML.append(END_OF_LINE);

            // first do only if a recon happened
            if (reconHappened) {
                // Accounts Modified plus the attributes changed.
                if (modifiedAccounts > 0) {
                    sql = new StringBuffer()
                            .append("SELECT ACCOUNTID, REMARKS FROM RECONCILIATION_INFO WHERE OPERATION = 'MA' AND RECONID = '")
                            .append(reconId).append("'").toString();

                    traceLogger.text(Level.DEBUG_MAX, this, thisMethod,
                            "Query For Modified accounts = " + sql); //$NON-NLS-1$
                    rs = stmt.executeQuery(sql);

                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("modifiedAccountsList")) //$NON-NLS-1$
                            + QUOTE + END_OF_LINE);

                    // accounts modified table headers
                    returnXML.append(END_OF_LINE);
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("account")) + QUOTE + COMMA); //$NON-NLS-1$
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("attributesModified")) + QUOTE //$NON-NLS-1$
                            + END_OF_LINE);
                    returnXML.append(END_OF_LINE);

                    try {
                        StringTokenizer attribsTokens = null;
                        StringBuffer localizedAttribs = null;
                        while (rs.next()) {
                            // REMARKS holds a comma-separated list of attribute names. Each name
                            // is replaced by its localized label and the list is rejoined with
                            // commas. For example, "cn,mail" becomes "<label of cn>,<label of
                            // mail>".
                            attribsTokens = new StringTokenizer(rs.getString(2), ","); //$NON-NLS-1$
                            localizedAttribs = new StringBuffer();
                            // The first token is written without a leading comma so that the
                            // joined list has no stray separator.
                            if (attribsTokens.hasMoreTokens()) {
                                localizedAttribs.append(Helper.getLabel(attribsTokens.nextToken(), clientLocale));
                            }

                            while (attribsTokens.hasMoreTokens()) {
                                localizedAttribs.append(","); //$NON-NLS-1$
                                localizedAttribs.append(Helper.getLabel(attribsTokens.nextToken(), clientLocale));
                            }
                            returnXML.append(QUOTE + processDoubleQuotes(rs.getString(1)) + QUOTE + COMMA + QUOTE
                                    + processDoubleQuotes(localizedAttribs.toString()) + QUOTE + END_OF_LINE);
                        }
                        // Two blank lines close each detail table, separating it from the next
                        // one.
                        returnXML.append(END_OF_LINE);
                        returnXML.append(END_OF_LINE);

                    } finally {
                        DBConnectionManager.safeClose(rs);
                    }
                }

                // New Orphan Accounts
                if (orphanAccounts > 0) {
                    sql = new StringBuffer().append(
                            "SELECT ACCOUNTID FROM RECONCILIATION_INFO WHERE OPERATION = 'NO' AND RECONID = '") //$NON-NLS-1$
                            .append(reconId).append("'").toString(); //$NON-NLS-1$

                    traceLogger.text(Level.DEBUG_MAX, this, thisMethod, "Query For new accounts = " + sql); //$NON-NLS-1$
                    rs = stmt.executeQuery(sql);

                    // new orphan accounts headers
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("newOrphanedAccounts")) + QUOTE); //$NON-NLS-1$
                    returnXML.append(END_OF_LINE);
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("numberOfAccounts")) + QUOTE //$NON-NLS-1$
                            + COMMA + orphanAccounts + END_OF_LINE);
                    // The label is not followed by a newline, so the first id lands on the label's
                    // line. Each row starts with " ," so every id falls in the second column, e.g.
                    // "Account IDs" ,"a1" and then on the next line ,"a2".
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("accountIds")) + QUOTE); //$NON-NLS-1$

                    try {
                        while (rs.next()) {
                            returnXML.append(" " + COMMA + QUOTE + processDoubleQuotes(rs.getString(1)) + QUOTE //$NON-NLS-1$
                                    + END_OF_LINE);
                        }
                        returnXML.append(END_OF_LINE);
                        returnXML.append(END_OF_LINE);

                    } finally {
                        DBConnectionManager.safeClose(rs);
                    }
                }

                // New Local Accounts
                if (newLocalAccounts > 0) {
                    sql = new StringBuffer().append(
                            "SELECT ACCOUNTID FROM RECONCILIATION_INFO WHERE OPERATION = 'NL' AND RECONID = '") //$NON-NLS-1$
                            .append(reconId).append("'").toString(); //$NON-NLS-1$

                    traceLogger.text(Level.DEBUG_MAX, this, thisMethod, "Query For new accounts = " + sql); //$NON-NLS-1$
                    rs = stmt.executeQuery(sql);

                    // new local accounts headers
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("newLocalAccounts")) + QUOTE); //$NON-NLS-1$
                    returnXML.append(END_OF_LINE);
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("numberOfAccounts")) + QUOTE //$NON-NLS-1$
                            + COMMA + newLocalAccounts + END_OF_LINE);
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("accountIds")) + QUOTE); //$NON-NLS-1$
                    try {
                        while (rs.next()) {
                            returnXML.append(" " + COMMA + QUOTE + processDoubleQuotes(rs.getString(1)) + QUOTE //$NON-NLS-1$
                                    + END_OF_LINE);
                        }
                        returnXML.append(END_OF_LINE);
                        returnXML.append(END_OF_LINE);
                    } finally {
                        DBConnectionManager.safeClose(rs);
                    }
                }

                // Removed Local Accounts
                if (removedLocalAccounts > 0) {
                    sql = new StringBuffer().append(
                            "SELECT ACCOUNTID FROM RECONCILIATION_INFO WHERE OPERATION = 'RL' AND RECONID = '") //$NON-NLS-1$
                            .append(reconId).append("'").toString(); //$NON-NLS-1$

                    traceLogger.text(Level.DEBUG_MAX, this, thisMethod, "Query For new accounts = " + sql); //$NON-NLS-1$
                    rs = stmt.executeQuery(sql);

                    // removed local accounts headers
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("accountsLocalRemoved")) + QUOTE); //$NON-NLS-1$
                    returnXML.append(END_OF_LINE);
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("numberOfAccounts")) + QUOTE //$NON-NLS-1$
                            + COMMA + removedLocalAccounts + END_OF_LINE);
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("accountIds")) + QUOTE); //$NON-NLS-1$
                    try {
                        while (rs.next()) {
                            returnXML.append(" " + COMMA + QUOTE + processDoubleQuotes(rs.getString(1)) + QUOTE //$NON-NLS-1$
                                    + END_OF_LINE);
                        }
                        returnXML.append(END_OF_LINE);
                        returnXML.append(END_OF_LINE);
                    } finally {
                        DBConnectionManager.safeClose(rs);
                    }
                }

                // Accounts DeProvisioned and Suspended
                if (dpAndSuspendedAccounts > 0) {
                    sql = new StringBuffer()
                            .append("SELECT ACCOUNTID, REMARKS FROM RECONCILIATION_INFO WHERE (OPERATION = 'SA' OR OPERATION = 'DA') AND RECONID = '") //$NON-NLS-1$
                            .append(reconId).append("'").toString(); //$NON-NLS-1$

                    traceLogger.text(Level.DEBUG_MAX, this, thisMethod, "Query For suspended accounts = " + sql); //$NON-NLS-1$
                    rs = stmt.executeQuery(sql);

                    // suspended accounts headers
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("DeProvisionedSuspendedAccounts")) //$NON-NLS-1$
                            + QUOTE);
                    returnXML.append(END_OF_LINE);
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("account")) + QUOTE + COMMA //$NON-NLS-1$
                            + QUOTE + processDoubleQuotes(adhoclabels.getMessage("reason")) + QUOTE + END_OF_LINE); //$NON-NLS-1$
                    returnXML.append(END_OF_LINE);

                    String remarksKey = "reconciliation_info.remarks."; //$NON-NLS-1$

                    try {
                        while (rs.next()) {
                            // The reason code from REMARKS is looked up under the
                            // "reconciliation_info.remarks." prefix to get a localized reason.
                            tempColValue = Helper.getLabel(remarksKey + rs.getString(2), clientLocale);
                            returnXML.append(QUOTE + processDoubleQuotes(rs.getString(1)) + QUOTE + COMMA + QUOTE
                                    + tempColValue + QUOTE + END_OF_LINE);
                        }
                        returnXML.append(END_OF_LINE);
                        returnXML.append(END_OF_LINE);

                    } finally {
                        DBConnectionManager.safeClose(rs);
                    }
                }

                // Accounts with Policy Violations
                if (policyViolations > 0) {
                    sql = new StringBuffer()
                            .append("SELECT ACCOUNTID, POLICYCOMPLIANCESTATUS FROM RECONCILIATION_INFO WHERE OPERATION = 'FP' AND RECONID = '") //$NON-NLS-1$
                            .append(reconId).append("'").toString(); //$NON-NLS-1$

                    traceLogger.text(Level.DEBUG_MAX, this, thisMethod, "Query For suspended accounts = " + sql); //$NON-NLS-1$
                    rs = stmt.executeQuery(sql);

                    // policy violation headers
                    returnXML
                            .append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("accountsWithPolicyViolations")) //$NON-NLS-1$
                                    + QUOTE);
                    returnXML.append(END_OF_LINE);
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("account")) + QUOTE + COMMA //$NON-NLS-1$
                            + QUOTE + processDoubleQuotes(adhoclabels.getMessage("reason")) + QUOTE + END_OF_LINE); //$NON-NLS-1$
                    returnXML.append(END_OF_LINE);

                    String remarksKey = "reconciliation_info.remarks."; //$NON-NLS-1$

                    try {
                        while (rs.next()) {
                            // POLICYCOMPLIANCESTATUS is used as the remarks suffix here, so
                            // compliance status codes share the same label key prefix.
                            tempColValue = Helper.getLabel(remarksKey + rs.getString(2), clientLocale);
                            returnXML.append(QUOTE + processDoubleQuotes(rs.getString(1)) + QUOTE + COMMA + QUOTE
                                    + tempColValue + QUOTE + END_OF_LINE);
                        }
                        returnXML.append(END_OF_LINE);
                        returnXML.append(END_OF_LINE);
                    } finally {
                        DBConnectionManager.safeClose(rs);
                    }
                }

                // only a DSML service will enter the following
                // New persons added.
                if (personsAdded > 0) {
                    sql = new StringBuffer().append(
                            "SELECT ACCOUNTID FROM RECONCILIATION_INFO WHERE OPERATION = 'AP' AND RECONID = '") //$NON-NLS-1$
                            .append(reconId).append("'").toString(); //$NON-NLS-1$

                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Query For new persons = " + sql); //$NON-NLS-1$
                    rs = stmt.executeQuery(sql);

                    // new persons headers
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("personsAddedTable")) + QUOTE); //$NON-NLS-1$
                    returnXML.append(END_OF_LINE);
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("noOfPersons")) + QUOTE + COMMA //$NON-NLS-1$
                            + personsAdded + END_OF_LINE);
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("persons")) + QUOTE); //$NON-NLS-1$
                    try {
                        while (rs.next()) {
                            returnXML.append(" " + COMMA + QUOTE + processDoubleQuotes(rs.getString(1)) + QUOTE //$NON-NLS-1$
                                    + END_OF_LINE);
                        }
                        returnXML.append(END_OF_LINE);
                        returnXML.append(END_OF_LINE);

                    } finally {
                        DBConnectionManager.safeClose(rs);
                    }
                }

                // Persons updated table
                if (personsModified > 0) {
                    sql = new StringBuffer().append(
                            "SELECT ACCOUNTID FROM RECONCILIATION_INFO WHERE OPERATION = 'MP' AND RECONID = '") //$NON-NLS-1$
                            .append(reconId).append("'").toString(); //$NON-NLS-1$

                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Query For Updated persons = " + sql); //$NON-NLS-1$
                    rs = stmt.executeQuery(sql);

                    // modified persons headers
                    returnXML
                            .append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("personsUpdatedTable")) + QUOTE); //$NON-NLS-1$
                    returnXML.append(END_OF_LINE);
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("noOfPersons")) + QUOTE + COMMA //$NON-NLS-1$
                            + personsModified + END_OF_LINE);
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("persons")) + QUOTE); //$NON-NLS-1$
                    try {
                        while (rs.next()) {
                            returnXML.append(" " + COMMA + QUOTE + processDoubleQuotes(rs.getString(1)) + QUOTE //$NON-NLS-1$
                                    + END_OF_LINE);
                        }
                        returnXML.append(END_OF_LINE);
                        returnXML.append(END_OF_LINE);
                    } finally {
                        DBConnectionManager.safeClose(rs);
                    }
                }

                // Persons for whom add/modify failed
                if (personsFailed > 0) {
                    sql = new StringBuffer()
                            .append("SELECT ACCOUNTID, REMARKS FROM RECONCILIATION_INFO WHERE (OPERATION = 'FAP' OR OPERATION = 'FMP') AND RECONID = '") //$NON-NLS-1$
                            .append(reconId).append("'").toString();//$NON-NLS-1$

                    traceLogger.text(Level.DEBUG_MAX, this, "generateCSVReconReport", "Query For Persons failed = " //$NON-NLS-1$ //$NON-NLS-2$
                            + sql);
                    rs = stmt.executeQuery(sql);

                    // failed headers
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("personsFailedTable")) + QUOTE); //$NON-NLS-1$
                    returnXML.append(END_OF_LINE);

                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("persons")) + QUOTE + COMMA //$NON-NLS-1$
                            + QUOTE + processDoubleQuotes(adhoclabels.getMessage("reason")) + QUOTE + END_OF_LINE); //$NON-NLS-1$

                    returnXML.append(END_OF_LINE);

                    // A separate message bundle is used because failure remarks carry message keys
                    // and arguments, not plain reason codes.
                    I18NMessage tmsMessages = new I18NMessage(clientLocale, "tmsMessages"); //$NON-NLS-1$

                    try {
                        while (rs.next()) {
                            tempColValue = rs.getString(2);

                            // remarks are stored as "messageKey#token1,token2,..."
                            int indexOfHash = tempColValue.indexOf("#"); //$NON-NLS-1$
                            // Remarks for failed persons must look like "key#t1,t2". That example
                            // gives the message key "key" and the arguments ["t1","t2"]. A remark
                            // with no "#" makes indexOf return -1, and substring then throws.
                            String key = tempColValue.substring(0, indexOfHash);
                            String tokenstr = tempColValue.substring((indexOfHash + 1), tempColValue.length());
                            String[] tokens = tokenstr.split(","); //$NON-NLS-1$

                            // The remark arguments are filled into the message from the
                            // tmsMessages bundle, not the report label bundle.
                            tempColValue = tmsMessages.getMessage(key, tokens);

                            returnXML.append(QUOTE + processDoubleQuotes(rs.getString(1)) + QUOTE + COMMA + QUOTE
                                    + tempColValue + QUOTE + END_OF_LINE);

                        }
                        returnXML.append(END_OF_LINE);
                        returnXML.append(END_OF_LINE);

                    } finally {
                        DBConnectionManager.safeClose(rs);
                    }
                }
            }
        } // end try block
        finally {
            // Closing the shared Statement also releases any result set still open on it if a
            // query failed part way through.
            DBConnectionManager.safeClose(stmt);
        }

        // The result is only the CSV text; the connection itself is not closed in this method.
        return returnXML.toString();
    }

    /**
     * Gets the count of entries from the recon_info table for the given reconciliation and operations.
     */
    private int getCountOfEntriesFromReconInfoTable( Statement stmt, String reconId, String[] operation )
            throws SQLException {
        // Counts RECONCILIATION_INFO rows for one reconciliation whose operation matches any of
        // the given codes. For ["SA","DA"] and recon id R, the WHERE clause is "(RECONID = 'R')
        // AND (OPERATION='SA' OR OPERATION='DA')". The array must hold at least one code for the
        // clause to be complete.
        int numEntries = 0;
        StringBuffer sqlBuff = new StringBuffer("SELECT COUNT(ACCOUNTID) FROM RECONCILIATION_INFO WHERE "); //$NON-NLS-1$
        sqlBuff.append("(RECONID = '"); //$NON-NLS-1$
        sqlBuff.append(reconId);
        sqlBuff.append("') AND ("); //$NON-NLS-1$
        for (int i = 0; i < operation.length; i++) {
            sqlBuff.append("OPERATION='"); //$NON-NLS-1$
            sqlBuff.append(operation[i]);
            sqlBuff.append("'"); //$NON-NLS-1$
            // The separator goes between codes only, so the last code is not followed by " OR ".
            if (i != operation.length - 1) {
                sqlBuff.append(" OR "); //$NON-NLS-1$
            }
        }
        sqlBuff.append(")"); //$NON-NLS-1$

        ResultSet rs = stmt.executeQuery(sqlBuff.toString());
        try {
            if (rs.next()) {
                // COUNT always yields a single row, and its value is 0 when nothing matches, so
                // numEntries is only a fallback.
                numEntries = rs.getInt(1);
            }
        } finally {
            DBConnectionManager.safeClose(rs);
        }

        return numEntries;
    }

}
