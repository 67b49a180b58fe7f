package com.ibm.itim.apps.ejb.adhocreport;

import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.adhocreport.util.UserInputUtil;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.log.Level;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * Report manager EJB class.
 */
public class AdhocReportManagerBean extends SessionBeanBase {

    // Labels used by CSV
    private static String reportCriteria ="reportCriteria";
    private static String datePrinted ="datePrinted";
    private static String timePrinted ="timePrinted";
    private static String timeZone ="timeZone";
    private static String userInputInHeader ="userInputInHeader";

    private static String END_OF_LINE = "\n";
    private static String QUOTE = "\"";
    private static String COMMA = ",";

    static Class class$com$ibm$itim$apps$ejb$adhocreport$AdhocSchemaManagerHome;

    /**
     * Builds the ACI report as CSV text: a header block, a blank line, a column-label row, a blank
     * line, then one row per ACI. userInputValues must hold at least five arrays, in the order
     * name, category, target, scope and organizational container. The filter value is read from
     * index 3 of each array, and that element is rewritten in place.
     */
    private String generateCSVACIReport(final AuthenticationObject signedToken, final Connection conn,
            final Vector userInputConditions,
            final Vector userInputValues, final Vector userInputSummary, final Locale locale,
            final Double userOffset) throws SQLException, CreateException,
            NamingException, RemoteException, ApplicationException
    {

        // Only elements 0 to 2 of each input array are traced here. Element 3, the filter value,
        // is changed later.
        int userInputCount = userInputValues.size();
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            for (int i=0; i < userInputCount; i++) {
                Object [] userInputValuesArr = (Object[])userInputValues.get(i);
                traceLogger.text(Level.DEBUG_MAX, this, "generateCSVACIReport", "userInputValuesArr[0]=" + userInputValuesArr[0]);
                traceLogger.text(Level.DEBUG_MAX, this, "generateCSVACIReport", "userInputValuesArr[1]=" + userInputValuesArr[1]);
                traceLogger.text(Level.DEBUG_MAX, this, "generateCSVACIReport", "userInputValuesArr[2]=" + userInputValuesArr[2]);
            }
        }

        // There are five fixed columns ahead of the action columns, and each hidden column lowers
        // this count by one. Action j is always stored at numNonActionColumns + j, so this count
        // must be final before any row array is built.
        int numNonActionColumns = 5;
        boolean supressAciName = false;
        boolean supressAciCategory = false;
        boolean supressAciTarget = false;
        boolean supressAciScope = false;
        boolean supressOrgCont = false;
        String entity = "aci";
        String column = "scope";

        HashMap reportIdNameMap = getReportIdNameMap();

        StringBuffer returnXML = new StringBuffer();
        // Find out each distinct action name (Column names)
        String sql = "SELECT DISTINCT ACI_PERMISSION_CLASSRIGHT.CLASSRIGHT FROM ACI_PERMISSION_CLASSRIGHT";

        Statement stmt = conn.createStatement();
        Vector actions = new Vector(10);
        I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
        new I18NMessage(locale, "CustomLabels");

        // A row vector to store temporal row data
        Vector rows = new Vector();
        String [] newEntry = null;
        try {
            ResultSet rs = null;
            rs = stmt.executeQuery(sql);
            try {
                while (rs.next()) {
                    actions.add(rs.getString("classright"));
                }
            } finally {
                DBConnectionManager.safeClose(rs);
            }

            // Get some parameters ready
            userInputCount = userInputValues.size();
            for (int i=0; i < userInputCount; i++) {
                Object [] userInputValuesArr = (Object[])userInputValues.get(i);

                // An ANY choice or a lone "*" becomes "%", which matches everything in LIKE. Any
                // other "*" is turned into the SQL wildcard, so "adm*" becomes "adm%".
                if (userInputValuesArr[3].toString().equals(UserInputUtil.ANY) ||
                    userInputValuesArr[3].toString().trim().equals("*")) {
                    userInputValuesArr[3] = "%";
                } else {
                    if (userInputValuesArr[3].toString().indexOf("*") != -1)
                        userInputValuesArr[3] = userInputValuesArr[3].toString().replace('*', '%');
                }
            }

            // Retrive the values for all filtering criteria
            String aciName = ((Object[])userInputValues.get(0))[3] + "";
            String aciCategory = ((Object[])userInputValues.get(1))[3] + "";
            String aciTarget = ((Object[])userInputValues.get(2))[3] + "";
            String aciScope = ((Object[])userInputValues.get(3))[3] + "";
            String orgCont = ((Object[])userInputValues.get(4))[3] + "";

            // Suppress the columns of criteria that are fixed to a single value
            if (aciName.indexOf("%") == -1) {
                supressAciName = true;
                    numNonActionColumns--;
            }
            if (!aciCategory.equals("%")) {
                supressAciCategory = true;
                numNonActionColumns--;
            }
            if (!aciTarget.equals("%")) {
                supressAciTarget = true;
                numNonActionColumns--;
            }
            if (!aciScope.equals("%")) {
                supressAciScope = true;
                numNonActionColumns--;
            }
            if (!orgCont.equals("%")) {
                supressOrgCont = true;
                numNonActionColumns--;
            }

            AdhocSchemaManagerHome schemaManagerHome = (AdhocSchemaManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.AdhocSchemaManagerHome", class$com$ibm$itim$apps$ejb$adhocreport$AdhocSchemaManagerHome == null ? class$com$ibm$itim$apps$ejb$adhocreport$AdhocSchemaManagerHome = class$("com.ibm.itim.apps.ejb.adhocreport.AdhocSchemaManagerHome") : class$com$ibm$itim$apps$ejb$adhocreport$AdhocSchemaManagerHome);
            AdhocSchemaManager schemaManager = schemaManagerHome.create(locale);
            String orgContName = schemaManager.getResolvedDataSource(signedToken,"OrganizationalContainer","name");
            String orgContTable = "";
            // The table name is the part of the resolved name before its first dot, so
            // "ORGTAB.NAME" gives "ORGTAB". If there is no dot, or the dot comes first, the table
            // stays empty and the FROM list ends with a bare comma.
            if (orgContName.indexOf('.') > 0) {
                int index = orgContName.indexOf('.');
                orgContTable = orgContName.substring(0, index);
            }

            PlatformSigner signer = new PlatformSigner();
            DistinguishedName userDN = signer.verify(signedToken);
            boolean isSystemAdministrator = SynchronizationHelper.isSystemAdministrator(userDN);

            // Start query here
            sql = "SELECT ACI.DN, ACI.NAME, ACI.TARGET, ACI.CATEGORY, ACI.SCOPE, " +
                     orgContName + " , ACI_PERMISSION_CLASSRIGHT.ACTION, " +
                    " ACI_PERMISSION_CLASSRIGHT.CLASSRIGHT" + " FROM ACI, ";

            // Anyone who is not a system administrator also joins AUTHORIZATION_OWNERS. The extra
            // WHERE clause below then limits the rows to ACIs whose container is owned by the
            // caller's DN.
            if (!isSystemAdministrator) {
                sql += " AUTHORIZATION_OWNERS, ";
            }

            // Single quotes in the literals are doubled so that input cannot end them
            sql += " ACI_PERMISSION_CLASSRIGHT, " + orgContTable + " WHERE ACI.DN = ACI_PERMISSION_CLASSRIGHT.DN" +
                " AND ACI.TARGET = ACI_PERMISSION_CLASSRIGHT.TARGET" +
                " AND ACI.NAME = ACI_PERMISSION_CLASSRIGHT.NAME" +
                " AND ACI.DN = " + orgContTable + ".DN" +
                 " AND ACI.NAME Like '" + aciName.replace("'", "''") + "'" +
                 " AND ACI.SCOPE Like '" + aciScope.replace("'", "''") + "'" +
                 " AND ACI.CATEGORY Like '" + aciCategory.replace("'", "''") + "'" +
                 " AND ACI.TARGET Like '" + aciTarget.replace("'", "''") + "'" +
                 " AND " + orgContTable + ".DN Like '" + orgCont.replace("'", "''") + "'";

            if (!isSystemAdministrator) {
                sql += " AND ACI.DN = AUTHORIZATION_OWNERS.CONTAINERDN " +
                    " AND AUTHORIZATION_OWNERS.USERDN = '" +
                    signedToken.getUserDN().toString().replace("'", "''") + "'";
            }

            traceLogger.text(Level.DEBUG_MAX, this, "generateCSVACIReport", "Query For ACI Report = " + sql);
            try {
                rs = stmt.executeQuery(sql);
                String oldDN = "";
                String oldName = "";
                String oldTarget = "";
                String categoryName = "";

                // Result rows that share DN, name and target are merged into one entry, with one
                // action per row. Only consecutive rows are merged, so rows for the same ACI that
                // arrive apart produce separate entries.
                while(rs.next()) {
                    if (oldDN.equals(rs.getString(1)) &&
                        oldName.equals(rs.getString(2)) &&
                        oldTarget.equals(rs.getString(3)))
                    {
                        // add the action to the current entry
                        for (int j=0; j<actions.size(); j++) {
                            // An action lands in the column whose distinct CLASSRIGHT equals this
                            // row's value. The cell holds the localized ACTION label.
                            String str = rs.getString(8);
                            if (str.equals(actions.get(j))) {
                                newEntry[numNonActionColumns + j] = processDoubleQuotes(
                                        Helper.getLabel(rs.getString(7), locale));
                            }
                        }
                    } else {
                        // start a new entry
                        if (newEntry != null)
                            rows.add(newEntry);

                        // for putting data into the newEntry
                        int arrayIndex = 0;
                        // Each entry has one cell per visible fixed column plus one per distinct
                        // action. Actions the ACI lacks stay null and are written as empty CSV
                        // fields.
                        newEntry = new String[actions.size() + numNonActionColumns];

                        if (!supressAciName)
                           newEntry[arrayIndex++]=rs.getString(2); //name

                        categoryName = rs.getString(4);

                        // insert category column
                        if (!supressAciCategory) {
                            // An empty category is kept as is. Looking it up would only form the
                            // key "ObjectProfileCategory.".
                            if (!categoryName.equals(""))
                                newEntry[arrayIndex++] = processDoubleQuotes(
                                    Helper.getLabel("ObjectProfileCategory."+categoryName, locale));
                            else
                                newEntry[arrayIndex++] = categoryName;
                        }

                        // insert target column
                        if (!supressAciTarget) {
                            // For Report ACIs the target is an id, which is shown through the
                            // report id/name map when an entry exists. Otherwise the target gets
                            // its custom ACI label.
                            if (categoryName.equals("Report") &&
                                    reportIdNameMap.get(rs.getString(3)) != null) {
                                newEntry[arrayIndex++] = processDoubleQuotes(
                                        Helper.getLabel((String)reportIdNameMap.get(rs.getString(3)), locale));
                            } else {
                            newEntry[arrayIndex++] = processDoubleQuotes(
                                    Helper.getCustomLabelForACITarget(signedToken, rs.getString(3), locale));
                        }
                        }
                        if (!supressAciScope)
                            newEntry[arrayIndex++] = processDoubleQuotes(
                                    Helper.getLabel((entity+"."+column+"."+rs.getString(5)).toLowerCase(),locale));

                        if (!supressOrgCont)
                            newEntry[arrayIndex++] = processDoubleQuotes(rs.getString(6)); //org_container

                        // These keys are remembered so the following rows for the same ACI are
                        // merged into this entry.
                        oldDN = rs.getString(1);
                        oldName = rs.getString(2);
                        oldTarget = rs.getString(3);

                        for (int j=0; j<actions.size(); j++) {
                            String str = rs.getString(8);
                            if (str.equals(actions.get(j))) {
                                newEntry[numNonActionColumns + j] = processDoubleQuotes(
                                        Helper.getLabel(rs.getString(7), locale));
                            }
                        }
                    }
                } //end of while
                // The loop adds an entry only when the next one starts, so the final entry has to
                // be added here.
                if (newEntry != null) // last entry
                    rows.add(newEntry);

            } finally {
                DBConnectionManager.safeClose(rs);
            }

         } finally {
              DBConnectionManager.safeClose(stmt);
         }

        // Adding header information
        returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(reportCriteria)) + QUOTE);
        // Header lines are quoted label/value pairs separated by a comma. Quotes inside values are
        // handled by processDoubleQuotes.
        returnXML.append(END_OF_LINE);
        returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(datePrinted)) + QUOTE);
        returnXML.append(COMMA);
        returnXML.append(QUOTE + Helper.getClientDateInStringFormat(locale, userOffset) + QUOTE);

        returnXML.append(END_OF_LINE);

        returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(timePrinted)) + QUOTE);
        returnXML.append(COMMA);
        returnXML.append(QUOTE + processDoubleQuotes(Helper.getClientTimeInStringFormat(locale, userOffset)) + QUOTE);

        returnXML.append(END_OF_LINE);

        returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(timeZone)) + QUOTE);
        returnXML.append(COMMA);
        returnXML.append(QUOTE + Helper.getClientTimeZoneInStringFormat(locale, userOffset) + QUOTE);

        returnXML.append(END_OF_LINE);

        // One header line is written for each summary pair, in the form "label","field = value".
        for (int j=0; j < userInputSummary.size(); j++) {
            Object [] userInputSummaryArr = (Object[])userInputSummary.get(j);
            String input = userInputSummaryArr[0] + " = " + userInputSummaryArr[1];

            returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(userInputInHeader)) + QUOTE + COMMA);
            returnXML.append(QUOTE + processDoubleQuotes(input) + QUOTE);
            returnXML.append(END_OF_LINE);
        }

        returnXML.append(END_OF_LINE);

        // adding the fixed column labels
        if (!supressAciName) {
            String colLabel = QUOTE + processDoubleQuotes(adhoclabels.getMessage("aciName")) + QUOTE + COMMA;
            returnXML.append(colLabel);
        }

        if (!supressAciCategory) {
            String colLabel = QUOTE + processDoubleQuotes(adhoclabels.getMessage("CONTEXT")) + QUOTE + COMMA;
            returnXML.append(colLabel);
        }

        if (!supressAciTarget) {
            String colLabel = QUOTE + processDoubleQuotes(adhoclabels.getMessage("objectType")) + QUOTE + COMMA;
            returnXML.append(colLabel);
        }

        if (!supressAciScope) {
            String colLabel = QUOTE + processDoubleQuotes(adhoclabels.getMessage("scope")) + QUOTE + COMMA;
            returnXML.append(colLabel.toString());
        }

        if (!supressOrgCont) {
            String colLabel = QUOTE + processDoubleQuotes(adhoclabels.getMessage("organizationalUnit")) + QUOTE + COMMA;
            returnXML.append(colLabel);
        }

        // adding the action (permission) column labels
        for (int i=0; i < actions.size(); i++) {
          String colLabel = QUOTE + processDoubleQuotes(classRightGetLabel((String)actions.get(i), locale)) + QUOTE;
          // The last action label gets no trailing comma.
          if (i != actions.size()-1) colLabel += COMMA;
          returnXML.append(colLabel);
        }

        returnXML.append(END_OF_LINE);
        returnXML.append(END_OF_LINE);

        for (int i=0; i < rows.size(); i++) {

            newEntry = (String [])rows.get(i);

            // The first cell is always written quoted. Every later cell is prefixed with a comma,
            // and a null cell becomes an empty field, so every row has the same number of fields.
            returnXML.append(QUOTE + processDoubleQuotes(newEntry[0]) + QUOTE);

            for (int j=1; j < newEntry.length; j++) {
                if (newEntry[j] != null) {
                    returnXML.append(COMMA + QUOTE + processDoubleQuotes(newEntry[j]) +
                                QUOTE);
                } else
                    returnXML.append(COMMA);
            }
            // Add a newline character
            returnXML.append(END_OF_LINE);
        }
        returnXML.append(END_OF_LINE);

        traceLogger.text(Level.DEBUG_MAX, this, "generateCSVACIReport", "returnXML = " + returnXML.toString());

        return returnXML.toString();
    }

}
