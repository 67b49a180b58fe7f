package com.ibm.itim.apps.ejb.adhocreport;

import com.ibm.itim.adhocreport.AdhocReportException;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.adhocreport.util.UserInputUtil;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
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
 * Session bean that renders the summary and detail lists of a service's latest reconciliation as a
 * paged XML report.
 */
public class AdhocReportManagerBean extends SessionBeanBase 
{
    private static String reportCriteria = "reportCriteria";
    private static String datePrinted = "datePrinted";
    private static String timePrinted = "timePrinted";
    private static String timeZone = "timeZone";
    private static String datePrintedValue = "datePrintedValue";
    private static String timePrintedValue = "timePrintedValue";
    private static String timeZoneValue = "timeZoneValue";
    private static String userInputInHeader = "userInputInHeader";
    private static int PAGE_WIDTH = 25;

    /**
     * Builds the report XML. Index 3 of the first element of userInputValues must hold the service
     * DN. The arrays in userInputValues are changed in place: their index-3 wildcards are
     * rewritten for SQL LIKE.
     */
    private String generateReconReport(Connection conn, Vector userInputValues,
                                       Vector userInputSummary, java.util.Locale locale,
                                       java.lang.Double userOffset )
    		throws SQLException, AdhocReportException, ApplicationException
    {
        String thisMethod = "generateReconReport";
        String entityName = null;
        String columnName = null;
        String tempColValue = null;

        // Chooses the bidi handling that convertBidi applies to dates, user input and database
        // values. It is matched on the display language name, not on the language code.
        boolean isArabic = locale.getDisplayLanguage().toLowerCase().startsWith("arab");

        int stringRequired = 0;

        // Message rendering mode passed to getMessage: 2 for Arabic, 1 for Hebrew locales
        String locLang = locale.getLanguage();
        if(locLang != null){
        if (locLang == "ar"){
        	stringRequired = 2;
        }
        else if (locLang == "he" || locLang == "iw"){
        	stringRequired = 1;
        }
        }

        int userInputCount = userInputValues.size();

        // Turns wildcards into SQL LIKE form. The ANY marker or a lone "*" becomes "%", and "abc*"
        // becomes "abc%". Values without "*" are left as they are.
        for (int i=0; i < userInputCount ; i++) {
            Object[] userInputValuesArr = (Object[]) userInputValues.get(i);

            if(userInputValuesArr[3].toString().equals(UserInputUtil.ANY)
                || userInputValuesArr[3].toString().trim().equals("*")) {
                userInputValuesArr[3] = "%";
            }
            else if(userInputValuesArr[3].toString().indexOf("*") != -1) {
                userInputValuesArr[3] = userInputValuesArr[3].toString().replace('*', '%');
            }

        }

        // The service DN is read after the wildcard rewrite, so it reflects any change made above.
        String serviceDN = ((Object[])userInputValues.get(0))[3] + "";

        StringBuffer returnXML = new StringBuffer();
	    I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");

        Tag pages = new Tag("Pages");
        int pageWidth = PAGE_WIDTH;

        // The page width is fixed at PAGE_WIDTH, 25, for every report.
        pages.addAttribute("Width", "" + pageWidth);
        pages.addAttribute("Font", "arial");
        returnXML.append(pages.open());

        Tag page = new Tag("Page");
        returnXML.append(page.open());

        Tag copyright = null;

        copyright = new Tag("copyright", adhoclabels.getMessage("copyright", stringRequired));


        returnXML.append(copyright.toString());

        Tag body = new Tag("Body");

        body.addAttribute(reportCriteria, adhoclabels.getMessage(reportCriteria, stringRequired));

        body.addAttribute(datePrinted, adhoclabels.getMessage(datePrinted, stringRequired));
        body.addAttribute(timePrinted, adhoclabels.getMessage(timePrinted, stringRequired));
        body.addAttribute(timeZone, adhoclabels.getMessage(timeZone, stringRequired));

        body.addAttribute(datePrintedValue,convertBidi(Helper.getClientDateInStringFormat(locale, userOffset), isArabic));

        body.addAttribute(timePrintedValue,convertBidi(Helper.getClientTimeInStringFormat(locale, userOffset), isArabic));
        body.addAttribute(timeZoneValue, convertBidi(Helper.getClientTimeZoneInStringFormat(locale, userOffset),isArabic));

        returnXML.append(body.open());




        Tag userInput = null;

        // One header line is written per summary entry, as "name = value".
        for(int i =0; i < userInputSummary.size(); i++) {
            Object[] userInputSummaryArr = (Object[]) userInputSummary.get(i);
            String input = userInputSummaryArr[0] + " = " + userInputSummaryArr[1];

            // Bidi conversion runs before escaping, so characters it inserts are escaped too.
            input = convertBidi(input, isArabic);
            userInput = new Tag("UserInput", TextUtility.escapeSpecialCharacters(input));
            userInput.addAttribute("userInput",adhoclabels.getMessage(userInputInHeader, stringRequired));
            returnXML.append(userInput.toString());
        }

        String noData = adhoclabels.getMessage("noDataMessage", stringRequired);
        // maxTime starts as the localized no-data text. It stays that way when no reconciliation
        // row exists, and the check further down keys on this value.
        String maxTime = noData;
        String reconId = "";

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
        int rowCount = 0;
        boolean isDSMLService = false;

        // Picks the reconciliation whose COMPLETED equals the latest one for the service. Only the
        // first matching row is read, so ties resolve to whichever row the database returns first.
        String sql = "SELECT COMPLETED, RECONID FROM RECONCILIATION WHERE SERVICEDN = ? AND COMPLETED = (SELECT MAX(COMPLETED) FROM RECONCILIATION WHERE SERVICEDN = ?)";

        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Query For Max Recon time = "+ sql);

        Statement stmt = null;

        stmt = conn.createStatement();
        // When this is false, every count stays 0. The summary table is still written, with zeros
        // and the no-data time, but all detail sections are skipped.
        boolean reconHappened = true;
        try {
        	ResultSet rs = null;
        	PreparedStatement maxReconStmt = null;
        	try {
        		maxReconStmt = conn.prepareStatement(sql);
        		maxReconStmt.setString(1, serviceDN);
        		maxReconStmt.setString(2, serviceDN);
        		rs = maxReconStmt.executeQuery();

        		if (rs.next()) {
        			maxTime = rs.getString(1);
        			reconId = rs.getString(2);
        		}
        		// A missing or blank RECONID means the service has never been reconciled.
        		if((reconId == null) || reconId.trim().equalsIgnoreCase("")){
        			reconId = "No ReconId";
        			reconHappened = false;
        		}
        	} finally {
        		// The prepared statement and its result set are closed here. The shared stmt stays
        		// open for the later queries and is closed only by the outer finally.
        		DBConnectionManager.safeClose(rs);
        		DBConnectionManager.safeClose(maxReconStmt);
        	}
        	if(reconHappened){

        		ServiceSearch serviceSearch = new ServiceSearch();
        		try {
        			// Any lookup failure, including an unknown DN or a missing profile, is logged
        			// and rethrown as ApplicationException. The outer finally still closes stmt.
        			ServiceEntity serviceEntity = serviceSearch.lookup(new DistinguishedName(serviceDN));
        			ServiceProfile serviceProfile = serviceEntity.getConcreteServiceProfile();
        			// The erDSMLInfoService class switches the report from account counts to
        			// person counts.
        			if (serviceProfile.getCustomClass().equals("erDSMLInfoService")){
        				isDSMLService = true;
        			}
        		} catch (Exception e) {
        			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
        			throw new ApplicationException(e.getMessage(), e);
        		}

        		sql = "SELECT PROCESSEDACCOUNTS, TIMUSERACCOUNTS, POLICYVIOLATIONS, LOCALACCOUNTS FROM RECONCILIATION WHERE RECONID = '"+ reconId + "'";

            	rs = stmt.executeQuery(sql);
            	try {

       		// Only the first summary row is used. With no row, the four summary counts stay 0.
       		if (rs.next()) {

                entriesProcessed = rs.getInt(1);
                ownedAccounts = rs.getInt(2);
                policyViolations = rs.getInt(3);
                newLocalAccounts = rs.getInt(4);
       		}
            	} finally {
            		DBConnectionManager.safeClose(rs);
            	}
       		// DSML services count person operations; other services count account operations. Only
       		// the counters for the chosen branch become non-zero, and the detail sections below
       		// depend on that.
       		if(isDSMLService){

       			String compositeString = "AP"; //persons added
       			// Several operation codes can be counted together. "FAP,FMP" splits into two codes
       			// whose counts are combined into one figure.
       			String[] operations = compositeString.split(",");
       			personsAdded = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);
       			rowCount += personsAdded;
       			// checkRecordCount runs on the running total after each query, so growth is
       			// checked before any further query or XML is built.
       			checkRecordCount(rowCount);

       			compositeString = "MP"; //persons modified
       			operations = compositeString.split(",");
       			personsModified = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);
       			rowCount += personsModified;
       			checkRecordCount(rowCount);

       			compositeString = "FAP,FMP"; //persons failed
       			operations = compositeString.split(",");
       			personsFailed = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);
       			rowCount += personsFailed;
       			checkRecordCount(rowCount);
       		}else{

       			//	New Orphan Accounts are 'NO' in DB
       			String compositeString = "NO";
       			String []operations = compositeString.split(",");
       			orphanAccounts = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);
       			rowCount += orphanAccounts;
       			checkRecordCount(rowCount);

       			//	Deprovisioned and Suspended accounts are identified by 'SA' & 'DA' in DB
       			compositeString = "SA,DA";
       			operations = compositeString.split(",");
       			dpAndSuspendedAccounts = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);
       			rowCount += dpAndSuspendedAccounts;
       			checkRecordCount(rowCount);

       			//	Modified accounts are identified by 'MA' in DB
       			compositeString = "MA";
       			operations = compositeString.split(",");
       			modifiedAccounts = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);
       			rowCount += modifiedAccounts;
       			checkRecordCount(rowCount);

       			//	Removed Local accounts are identified by 'RL' in DB
       			compositeString = "RL";
       			operations = compositeString.split(",");
       			removedLocalAccounts = getCountOfEntriesFromReconInfoTable(stmt, reconId, operations);
       			rowCount += removedLocalAccounts;
       			checkRecordCount(rowCount);

       			// New local accounts and policy violations come from the summary columns rather
       			// than RECONCILIATION_INFO. They are still added to the running total, so the
       			// detail lists they cause are checked as well.
       			rowCount += newLocalAccounts;
       			checkRecordCount(rowCount);
       			rowCount += policyViolations;
       			checkRecordCount(rowCount);
       		}
        	}

       	// The summary table is written whether or not a reconciliation was found.
       	Tag rowtable = new Tag("RowTable");
       	rowtable.addAttribute("Col1Width","10");
       	rowtable.addAttribute("Col2Width","10");


       	returnXML.append(rowtable.open());
       	Tag title = new Tag ("Title", adhoclabels.getMessage("lastReconciliationSummary", stringRequired));
       	returnXML.append(title.toString());

       	// Only a real database timestamp is converted to the client offset and locale. The no-data
       	// text is shown unchanged.
       	if (!maxTime.equalsIgnoreCase(noData)) {
       		maxTime = Helper.convertDBDateToClientDate(
       				userOffset, locale, maxTime);
       	}
       	// The time row calls getRowXML without stringRequired, unlike the count rows below.
       	returnXML.append(getRowXML(adhoclabels.getMessage("time",stringRequired), convertBidi(maxTime,isArabic)));

       	if(isDSMLService){
       		returnXML.append(
       				getRowXML(adhoclabels.getMessage("totalEntriesProcessed",stringRequired), entriesProcessed +"",stringRequired)
	  		);
       		returnXML.append(
       				getRowXML(adhoclabels.getMessage("personsAdded",stringRequired), personsAdded +"",stringRequired)
	  		);
			returnXML.append(
					getRowXML(adhoclabels.getMessage("personsModified",stringRequired), personsModified +"",stringRequired)
			);
			returnXML.append(
					getRowXML(adhoclabels.getMessage("personsFailedAddModify",stringRequired), personsFailed +"",stringRequired)
			);
       	}
       	else{
       		returnXML.append(
       				getRowXML(adhoclabels.getMessage("totalAccountsProcessed",stringRequired), entriesProcessed +"",stringRequired)
	  		);
       		returnXML.append(
       				getRowXML(adhoclabels.getMessage("orphanAccountsCreated",stringRequired), orphanAccounts +"",stringRequired)
	  		);
			returnXML.append(
					getRowXML(adhoclabels.getMessage("accountsOwned",stringRequired), ownedAccounts +"",stringRequired)
			);
			returnXML.append(
					getRowXML(adhoclabels.getMessage("accountsWithPolicyViolations",stringRequired), policyViolations+"",stringRequired)
			);
			returnXML.append(
					getRowXML(adhoclabels.getMessage("newLocalAccountsCreated",stringRequired), newLocalAccounts +"",stringRequired)
			);
			returnXML.append(
					getRowXML(adhoclabels.getMessage("accountsDeprovisionedOrSuspended",stringRequired), dpAndSuspendedAccounts +"",stringRequired)
			);
			returnXML.append(
					getRowXML(adhoclabels.getMessage("accountsModified",stringRequired), modifiedAccounts +"",stringRequired)
			);
			returnXML.append(
					getRowXML(adhoclabels.getMessage("accountsLocalRemoved",stringRequired), removedLocalAccounts +"",stringRequired)
			);

       	}
       	returnXML.append(rowtable.close());

       	// Each detail section runs only when its count is positive, and each one reuses stmt. The
       	// previous result set is closed in its finally before the next query runs.
       	if(reconHappened){
       		if (modifiedAccounts > 0) {

       			sql = "SELECT ACCOUNTID, REMARKS FROM RECONCILIATION_INFO WHERE OPERATION = 'MA' AND RECONID = '" + reconId + "'";
       			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Query For Modified accounts = "+ sql);

       			rs = stmt.executeQuery(sql);
       			Tag columntable = new Tag("ColumnTable");

       			returnXML.append(columntable.open());
       			title = new Tag ("Title", adhoclabels.getMessage("modifiedAccountsList", stringRequired));
       			returnXML.append(title.toString());
       			Tag colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("account", stringRequired));
       			colLabel.addAttribute("Width","10");
       			returnXML.append(colLabel.toString());
       			colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("attributesModified", stringRequired));
       			colLabel.addAttribute("Width","10");
       			returnXML.append(colLabel.toString());
       			try {

       				StringTokenizer attribsTokens = null;
       				StringBuffer localizedAttribs =null;
       				while (rs.next()) {
       					Tag row = new Tag("Row");
       					returnXML.append(row.open());
       					Tag colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(1)), isArabic));

       					returnXML.append(colVal.toString());



       					// REMARKS for modified accounts is a comma-separated list of attribute
       					// names. Each name is replaced by its localized label, so "cn,mail"
       					// becomes "<cn label>,<mail label>".
       					attribsTokens = new StringTokenizer(rs.getString(2), ",");
       					localizedAttribs = new StringBuffer();
       					// The first token is appended without a separator and the rest with a
       					// leading comma. An empty REMARKS value gives an empty cell.
       					if (attribsTokens.hasMoreTokens()){

       						localizedAttribs.append(convertBidi(Helper.getLabel(attribsTokens.nextToken(),locale),isArabic));
       					}
       					while (attribsTokens.hasMoreTokens()){
       						localizedAttribs.append(",");
       						localizedAttribs.append(convertBidi(Helper.getLabel(attribsTokens.nextToken(),locale),isArabic));
       					}

       					// Escaping is done once, on the joined list, so separators and labels are
       					// escaped together.
       					colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(localizedAttribs.toString()), isArabic));

       					returnXML.append(colVal.toString());

       					returnXML.append(row.close());
       				}

       				returnXML.append(columntable.close());
       			} finally {
       				DBConnectionManager.safeClose(rs);
       			}
       		}

       		if (orphanAccounts > 0) {

       			sql = "SELECT ACCOUNTID FROM RECONCILIATION_INFO WHERE OPERATION = 'NO' AND RECONID = '" + reconId + "'";
       			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Query For Orphan accounts = "+ sql);

       			rs = stmt.executeQuery(sql);
       			rowtable = new Tag("RowTable");
       			rowtable.addAttribute("Col1Width","10");
       			rowtable.addAttribute("Col2Width","10");

       			returnXML.append(rowtable.open());
       			title = new Tag ("Title", adhoclabels.getMessage("newOrphanedAccounts", stringRequired));
       			returnXML.append(title.toString());
       			returnXML.append(
       					getRowXML(adhoclabels.getMessage("numberOfAccounts", stringRequired), orphanAccounts +"",stringRequired)
       			);

       			// One row holds the heading and every account ID as consecutive RowValue elements.
       			Tag row = new Tag("Row");
       			returnXML.append(row.open());
       			Tag rowHeading = new Tag ("RowHeading", adhoclabels.getMessage("accountIds", stringRequired));

       			returnXML.append(rowHeading.toString());
       			try {

       				while (rs.next()) {
       					Tag rowValue = new Tag("RowValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(1)), isArabic));
       					returnXML.append(rowValue.toString());
       				}

       				returnXML.append(row.close());
       				returnXML.append(rowtable.close());
       			} finally {
       				DBConnectionManager.safeClose(rs);
       			}
       		}

       		if (newLocalAccounts > 0) {

       			sql = "SELECT ACCOUNTID FROM RECONCILIATION_INFO WHERE OPERATION = 'NL' AND RECONID = '" + reconId + "'";
       			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Query For New accounts = "+ sql);

       			rs = stmt.executeQuery(sql);
       			rowtable = new Tag("RowTable");
       			rowtable.addAttribute("Col1Width","10");
       			rowtable.addAttribute("Col2Width","10");

       			returnXML.append(rowtable.open());
       			title = new Tag ("Title", adhoclabels.getMessage("newLocalAccounts", stringRequired));
       			returnXML.append(title.toString());
       			returnXML.append(
       					getRowXML(adhoclabels.getMessage("numberOfAccounts", stringRequired), newLocalAccounts +"",stringRequired)
       			);


       			Tag row = new Tag("Row");
       			returnXML.append(row.open());
       			Tag rowHeading = new Tag ("RowHeading", adhoclabels.getMessage("accountIds", stringRequired));

       			returnXML.append(rowHeading.toString());
       			try {
       				while (rs.next()) {
       					Tag rowValue = new Tag("RowValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(1)), isArabic));

       					returnXML.append(rowValue.toString());
       				}

       				returnXML.append(row.close());

       				returnXML.append(rowtable.close());
       			} finally {
       				DBConnectionManager.safeClose(rs);
       			}
       		}

       		if (removedLocalAccounts > 0) {

       			sql = "SELECT ACCOUNTID FROM RECONCILIATION_INFO WHERE OPERATION = 'RL' AND RECONID = '" + reconId + "'";
       			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Query For New accounts = "+ sql);

       			rs = stmt.executeQuery(sql);
       			rowtable = new Tag("RowTable");
       			rowtable.addAttribute("Col1Width","10");
       			rowtable.addAttribute("Col2Width","10");

       			returnXML.append(rowtable.open());
       			title = new Tag ("Title", adhoclabels.getMessage("accountsLocalRemoved", stringRequired));
       			returnXML.append(title.toString());
       			returnXML.append(
       					getRowXML(adhoclabels.getMessage("numberOfAccounts", stringRequired), removedLocalAccounts +"",stringRequired)
       			);

       			Tag row = new Tag("Row");
       			returnXML.append(row.open());
       			Tag rowHeading = new Tag ("RowHeading", adhoclabels.getMessage("accountIds", stringRequired));

       			returnXML.append(rowHeading.toString());
       			try {
       				while (rs.next()) {
       					Tag rowValue = new Tag("RowValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(1)), isArabic));

       					returnXML.append(rowValue.toString());
       				}

       				returnXML.append(row.close());

       				returnXML.append(rowtable.close());
       			} finally {
       				DBConnectionManager.safeClose(rs);
       			}
       		}


       		if (dpAndSuspendedAccounts > 0) {

       			// Suspended and deprovisioned accounts share one table. Their remarks come from
       			// the same key family.
       			sql = "SELECT ACCOUNTID, REMARKS FROM RECONCILIATION_INFO WHERE (OPERATION = 'SA' OR OPERATION = 'DA') AND RECONID = '" + reconId + "'";
       			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Query For Susp/deprov accounts = "+ sql);

       			rs = stmt.executeQuery(sql);

       			Tag columntable = new Tag("ColumnTable");

       			returnXML.append(columntable.open());
       			title = new Tag ("Title", adhoclabels.getMessage("DeProvisionedSuspendedAccounts", stringRequired));
       			returnXML.append(title.toString());
       			Tag colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("account", stringRequired));
       			colLabel.addAttribute("Width","10");
       			returnXML.append(colLabel.toString());
       			colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("reason", stringRequired));
       			colLabel.addAttribute("Width","10");
       			returnXML.append(colLabel.toString());
       			// REMARKS is a key suffix rather than display text. A remark "X" is shown as the
       			// label for "reconciliation_info.remarks.X".
       			String remarksKey = "reconciliation_info.remarks.";
       			try {

       				while (rs.next()) {
       					Tag row = new Tag("Row");
       					returnXML.append(row.open());
       					Tag colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(1)), isArabic));

       					returnXML.append(colVal.toString());
       					colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(Helper.getLabel(remarksKey+rs.getString(2),locale)), isArabic));

       					returnXML.append(colVal.toString());

       					returnXML.append(row.close());
       				}

       				returnXML.append(columntable.close());
       			} finally {
       				DBConnectionManager.safeClose(rs);
       			}
       		}

       		if (policyViolations > 0) {
       			// Policy-violation details are stored under the 'FP' operation code. They are
       			// described by POLICYCOMPLIANCESTATUS, looked up through the same remarks key
       			// prefix.
       			sql = "SELECT ACCOUNTID, POLICYCOMPLIANCESTATUS FROM RECONCILIATION_INFO WHERE OPERATION = 'FP' AND RECONID = '" + reconId + "'";
       			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Query for failed policy accounts = "+ sql);

       			rs = stmt.executeQuery(sql);

       			Tag columntable = new Tag("ColumnTable");
       			returnXML.append(columntable.open());
       			title = new Tag ("Title", adhoclabels.getMessage("accountsWithPolicyViolations", stringRequired));
       			returnXML.append(title.toString());
       			Tag colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("account", stringRequired));
       			colLabel.addAttribute("Width","10");
       			returnXML.append(colLabel.toString());
       			colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("reason", stringRequired));
       			colLabel.addAttribute("Width","10");
       			returnXML.append(colLabel.toString());
       			String remarksKey = "reconciliation_info.remarks.";
       			try {
       				while (rs.next()) {
       					Tag row = new Tag("Row");
       					returnXML.append(row.open());
       					Tag colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(1)), isArabic));

       					returnXML.append(colVal.toString());
       					colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(Helper.getLabel(remarksKey+rs.getString(2),locale)), isArabic));
       					returnXML.append(colVal.toString());
       					returnXML.append(row.close());
       				}

       				returnXML.append(columntable.close());

       			} finally {
       				DBConnectionManager.safeClose(rs);
       			}
       		}

       		// The person sections can only be non-zero for DSML services, because only that branch
       		// sets these counters.
       		if (personsAdded > 0) {

       			sql = "SELECT ACCOUNTID FROM RECONCILIATION_INFO WHERE OPERATION = 'AP' AND RECONID = '" + reconId + "'";
       			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Query For New Persons = "+ sql);

       			rs = stmt.executeQuery(sql);
       			rowtable = new Tag("RowTable");
       			rowtable.addAttribute("Col1Width","10");
       			rowtable.addAttribute("Col2Width","10");

       			returnXML.append(rowtable.open());
       			title = new Tag ("Title", adhoclabels.getMessage("personsAddedTable", stringRequired));
       			returnXML.append(title.toString());
       			returnXML.append(
       					getRowXML(adhoclabels.getMessage("noOfPersons", stringRequired), personsAdded +"",stringRequired)
       			);

     			Tag row = new Tag("Row");
    			returnXML.append(row.open());
    			Tag rowHeading = new Tag ("RowHeading", adhoclabels.getMessage("persons", stringRequired));

    			returnXML.append(rowHeading.toString());
    			try {

    				while (rs.next()) {
    					Tag rowValue = new Tag("RowValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(1)), isArabic));

    					returnXML.append(rowValue.toString());
    				}

    				returnXML.append(row.close());
    				returnXML.append(rowtable.close());
    			} finally {
    				DBConnectionManager.safeClose(rs);
    			}

    		}
    		if (personsModified > 0) {

    			sql = "SELECT ACCOUNTID FROM RECONCILIATION_INFO WHERE OPERATION = 'MP' AND RECONID = '" + reconId + "'";
       			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Query For Updated Persons = "+ sql);

       			rs = stmt.executeQuery(sql);
       			rowtable = new Tag("RowTable");
       			rowtable.addAttribute("Col1Width","10");
       			rowtable.addAttribute("Col2Width","10");

       			returnXML.append(rowtable.open());
       			title = new Tag ("Title", adhoclabels.getMessage("personsUpdatedTable", stringRequired));
       			returnXML.append(title.toString());
       			returnXML.append(
       					getRowXML(adhoclabels.getMessage("noOfPersons", stringRequired), personsModified +"",stringRequired)
       			);

     			Tag row = new Tag("Row");
    			returnXML.append(row.open());
    			Tag rowHeading = new Tag ("RowHeading", adhoclabels.getMessage("persons", stringRequired));

    			returnXML.append(rowHeading.toString());
    			try {

    				while (rs.next()) {
    					Tag rowValue = new Tag("RowValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(1)), isArabic));

    					returnXML.append(rowValue.toString());
    				}

    				returnXML.append(row.close());
    				returnXML.append(rowtable.close());
    			} finally {
    				DBConnectionManager.safeClose(rs);
    			}

       		}
        	// The failed-person reasons are formatted from the tmsMessages bundle, not from
        	// reportingLabels.
        	if (personsFailed > 0) {
        		sql = "SELECT ACCOUNTID, REMARKS FROM RECONCILIATION_INFO WHERE (OPERATION = 'FAP' OR OPERATION = 'FMP') AND RECONID = '" + reconId + "'";
      			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Query For Persons failed = "+ sql);

      			rs = stmt.executeQuery(sql);

      			Tag columntable = new Tag("ColumnTable");

      			returnXML.append(columntable.open());
      			title = new Tag ("Title", adhoclabels.getMessage("personsFailedTable", stringRequired));
      			returnXML.append(title.toString());
      			Tag colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("persons", stringRequired));
      			colLabel.addAttribute("Width","10");
      			returnXML.append(colLabel.toString());
      			colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("reason", stringRequired));
      			colLabel.addAttribute("Width","10");
      			returnXML.append(colLabel.toString());
      			I18NMessage tmsMessages = new I18NMessage(locale, "tmsMessages");
      			try {
      	  			while (rs.next()) {
      	  				Tag row = new Tag("Row");
      					returnXML.append(row.open());
      					Tag colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(1)),isArabic));

      					returnXML.append(colVal.toString());


      					// Remarks are stored as "<messageKey>#<comma separated arguments>"
      					tempColValue = rs.getString(2);
      					// A remark "someKey#a,b" gives the key "someKey" and the arguments ["a",
      					// "b"], which fill that message's placeholders.
      					int indexOfHash = tempColValue.indexOf("#");
      					String key = tempColValue.substring(0, indexOfHash);
      					String tokenstr = tempColValue.substring(indexOfHash+1, tempColValue.length());
      					String[] tokens = tokenstr.split(",");
      					colVal = new Tag("ColumnValue", convertBidi(tmsMessages.getMessage(key, tokens),isArabic));
      	  				returnXML.append(colVal.toString());

      	  				returnXML.append(row.close());
      	  			}

      	  			returnXML.append(columntable.close());
      			} finally {
      				DBConnectionManager.safeClose(rs);
      			}
         	}
        	}
        } finally {
        	// stmt is created outside the try, so a failure in createStatement has nothing to
        	// close.
        	DBConnectionManager.safeClose(stmt);
        }

        // Tags are closed in the reverse of their opening order: Body, then Page, then Pages. This
        // keeps the XML well formed.
        returnXML.append(body.close());
        returnXML.append(page.close());
        returnXML.append(pages.close());

        return returnXML.toString();
    }
}
