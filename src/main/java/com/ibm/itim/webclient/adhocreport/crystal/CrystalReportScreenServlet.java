/*
 * Loads the Crystal report whose id is kept in the HTTP session, sets its parameter fields from
 * user inputs and runs it in the format named by the request. service reads the session subject
 * and "reportid", calls replaceUserInputs and then getReport, so parameters are in place before
 * execution. replaceUserInputs shares three session attributes: userInputConditions maps
 * "UserInputN" keys to parameter fields, userInputValues holds one Object[] per input, and
 * userInputSummary is rebuilt as label/value rows. For date inputs, getValueForDateUserInput
 * resolves the data source through the schema manager EJB, and getResultSetMetaData reads its
 * column type inside a user transaction to pick either a GMT Date or a date string.
 */
package com.ibm.itim.webclient.adhocreport.crystal;

import com.crystaldecisions.sdk.occa.report.data.ParameterField;
import com.crystaldecisions.sdk.occa.report.data.ParameterFieldDiscreteValue;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.ibm.itim.adhocreport.crystal.AdhocReportManagerCR;
import com.ibm.itim.adhocreport.crystal.InvalidParameterException;
import com.ibm.itim.adhocreport.crystal.NotSupportedException;
import com.ibm.itim.adhocreport.crystal.ReportDocumentCR;
import com.ibm.itim.adhocreport.crystal.ReportDocumentCRNotInitializedException;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.adhocreport.util.UserInputUtil;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterConversionSQLException;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.adhocreport.AdhocSchemaManager;
import com.ibm.itim.apps.ejb.adhocreport.AdhocSchemaManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.transaction.UserTransactionManager;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.adhocreport.util.DateFunctions;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.workflow.util.DateStringConverter;
import com.ibm.log.Level;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.transaction.SystemException;

/**
 * Fills the user input parameters of the Crystal report stored in the session
 * and executes the report.
 */
public class CrystalReportScreenServlet extends BaseServlet {

	public static final String REPORT_NAME = "crystal_report_screen_servlet";
	/**
	 * Name of the request parameter whose value is passed unchanged to executeReport as the output
	 * format, so a missing parameter reaches it as null.
	 */
	private static final String reportFormat = "ReportFormat";

	// Logger
	private static final String CLASS_NAME = CrystalReportScreenServlet.class
			.getName();
	/**
	 * Used only for filter conversion failures, which carry a message id and tokens; every other
	 * exception is logged through StandardExceptionParameters.
	 */
	private static final SystemLog messageLogger = SystemLog.getInstance();

	/**
	 * Executes the requested report in the format given by the request.
	 * 
	 * @param req
	 *            the request
	 * @param res
	 *            the response
	 * @exception ServletException
	 * @exception IOException
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		String thisMethod = "service";
		/*
		 * Gets the HttpSession object but does not create one if it does not
		 * exist yet.
		 */
		HttpSession thisSession = req.getSession(false);

		// Without an existing session there is no subject or report id to work with, so the user
		// is sent to the session timed-out page instead.
		if (thisSession != null) {
			try {
				HttpSession session = req.getSession(false);

				// The subject stored at login is turned into the signed token used both to load
				// the report document and to resolve data sources for date inputs.
				Subject subject = (Subject) session.getAttribute("subject");
				AuthenticationObject signedToken = AuthenticationObjectExtractor
						.getAuthenticationObject(subject);
				Locale locale = getLocale(req);
				// Get report id from the session
				int id = Integer.parseInt((String) thisSession
						.getAttribute("reportid"));

				// The id parsed above is stored in the session as a String; a missing or
				// non-numeric value throws here and ends up as a ServletException through the
				// generic catch below.
				ReportDocumentCR reportDocument = AdhocReportManagerCR
						.getReportDocument(signedToken, id, locale);
				// Parameters must be set on the document before executeReport runs, which is why
				// these two calls come in this order.
				replaceUserInputs(req, reportDocument, id, signedToken);
				getReport(reportDocument, req, res);
			} catch (FilterConversionSQLException e) {
				// Filter conversion errors also go to the message log with their id and tokens
				// before being rethrown as a ServletException.
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						e, e.getMessage());
				messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(),
						e.getTokens());
				throw new ServletException(e.getMessage());
			} catch (Exception e) {
				// Every other failure, including number parsing and session cast errors, is logged
				// and rethrown as a ServletException carrying only the message text.
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						e, e.getMessage());
				StandardExceptionParameters.logException(CLASS_NAME, "service",
						e);
				throw new ServletException(e.getMessage());
			}
			
		} else {

			/* Session not found! So send the session timed out screen */
			getServletContext().getRequestDispatcher("/popUpSessionTimedOut.jsp")
					.forward(req, res);

		}
	}

	/**
	 * Method : getReport Purpose: execute the report in the format requested
	 * 
	 * @param reportDocument
	 * @param req
	 * @param res
	 */
	private void getReport(ReportDocumentCR reportDocument,
			HttpServletRequest req, HttpServletResponse res)
			throws ReportSDKException, ReportSDKExceptionBase, IOException,
			ReportDocumentCRNotInitializedException,
			NotSupportedException, AppProcessingException,
			FilterConversionSQLException, Exception {
		
		UserAuthInfo userContext = getUserAuthInfo(req);
		String format = req.getParameter(reportFormat);
			reportDocument.executeReport(userContext,
					req, res, getServletContext(), format);
	}

	/**
	 * replaces the pointers in the Crystal Report Document to user entered values.
	 */
	private void replaceUserInputs(HttpServletRequest req,
			ReportDocumentCR reportDocument, int reportID,
			AuthenticationObject signedToken)
			throws ReportDocumentCRNotInitializedException,
			InvalidParameterException, ITIMException, ReportSDKException,
			RemoteException, NamingException, RemoveException, CreateException, SQLException, ApplicationException, SystemException {
		
		// The presence of the "userInputCount" request parameter picks the mode: when present,
		// fresh values are read from the request, stored back and summarised; when absent, the
		// values already in the session are replayed onto the document. In each Object[] of
		// userInputValues, slots 0 and 1 are the entity and attribute, slot 2 is also passed to
		// the label lookup, and slot 3 holds the value.
		String thisMethod = "replaceUserInputs";
		HttpSession thisSession = req.getSession(false);
		Locale locale = LocaleUtil.getLocale(req);
		// get user input parameter fields and values from the session
		HashMap userInputCondition = (HashMap) thisSession
				.getAttribute("userInputConditions");
		// Index N of this vector pairs with key "UserInputN" in userInputConditions; both must
		// cover every index up to the input count.
		Vector userInputValues = (Vector) thisSession
				.getAttribute("userInputValues");
		// The summary is rebuilt from scratch on every submission and replaces the one in the
		// session.
		Vector userInputSummary = new Vector();
		int noOfUserInputs = 0;
		/* setting the values */
		String inputCount = req.getParameter("userInputCount");
		if (null != inputCount) {
			// For example, a count of 3 processes the keys UserInput0, UserInput1 and UserInput2.
			noOfUserInputs = Integer.parseInt(inputCount);
			int userInputCount, summaryValuesCount, summaryCount = 0;
			String reqParameter = "";
			for (userInputCount = 0; userInputCount < noOfUserInputs; userInputCount++) {
				reqParameter = new StringBuffer().append("UserInput")
						.append(userInputCount).toString();
				ParameterField paramField = (ParameterField) userInputCondition
						.get(reqParameter);

				// A plain "UserInputN" parameter marks a non-date input and "UserInputN.date.year"
				// marks a date input; when neither is sent, the stored value and the parameter
				// field for that index are left untouched.
				if (req.getParameter(reqParameter) != null) {
					// Non-Date user inputs being handled here.
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
							"Req parameter is not null.. and hence NOT A DATE");
					Object[] userInputValuesArr = (Object[]) (userInputValues
							.get(userInputCount));
					// The raw request string goes into slot 3 before the summary is built, so the
					// summary shows what the user typed.
					userInputValuesArr[3] = req.getParameter(reqParameter);
					
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
							"Before setitng the values..");
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
							"userInputValuesArr[0]=" + userInputValuesArr[0]);
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
							"userInputValuesArr[1]=" + userInputValuesArr[1]);
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
							"userInputValuesArr[2]=" + userInputValuesArr[2]);
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
							"userInputValuesArr[3]=" + userInputValuesArr[3]);
					// Summary rows come back as String[] and are appended in order; summaryCount
					// is the next insert position shared by both branches.
					Vector summaryValues = UserInputUtil.getSummaryValues(
							reportID, userInputValuesArr, locale, signedToken, true);

					for (summaryValuesCount = 0; summaryValuesCount < summaryValues
							.size(); summaryValuesCount++) {
						String[] summaryRow = (String[]) (summaryValues
								.get(summaryValuesCount));
						userInputSummary.add(summaryCount++, summaryRow);
					}
					// For account.erlastaccessdate, matched case-insensitively, the entered
					// integer period is replaced by the date from Helper.getDormantPeriodDate
					// after the summary is built, so the summary keeps the number while the stored
					// value and the parameter get the date; a non-numeric entry throws
					// NumberFormatException.
					if (new StringBuffer().append(userInputValuesArr[0])
							.append(".").append(userInputValuesArr[1])
							.toString().toString().equalsIgnoreCase(
									"account.erlastaccessdate")) {
						int dormantPeriod = Integer
								.parseInt((String) userInputValuesArr[3]);
						userInputValuesArr[3] = Helper
								.getDormantPeriodDate(dormantPeriod);
					}
					userInputValues.set(userInputCount, userInputValuesArr);
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
							"Setting the values in the crystal parameter field");

					// Each parameter field receives exactly one discrete value.
					ParameterFieldDiscreteValue[] values = new ParameterFieldDiscreteValue[1];
					values[0] = new ParameterFieldDiscreteValue();
					// The UserInputUtil.ANY marker is sent to the report as "*" instead of its own
					// text.
					if (userInputValuesArr[3].toString().equals(
							UserInputUtil.ANY)) {
						values[0].setValue("*");
					} else {
						values[0].setValue(userInputValuesArr[3]);
					}
					reportDocument.setParameterField(paramField, values);

				} else if (req.getParameter(new StringBuffer("UserInput")
						.append(userInputCount).append(".date.year").toString()) != null) {
					// Date user input being handled here.
					int day = Integer.parseInt(req.getParameter(new StringBuffer(
							"UserInput").append(userInputCount).append(
							".date.day").toString()));
					int month = Integer.parseInt(req.getParameter(new StringBuffer(
							"UserInput").append(userInputCount).append(
							".date.month").toString()));
					int year = Integer.parseInt(req.getParameter(new StringBuffer(
							"UserInput").append(userInputCount).append(
							".date.year").toString()));
					String timeStr = req.getParameter(new StringBuffer(
							"UserInput").append(userInputCount)
							.append(".date.time")
							.toString());
					// The time is expected as hours, a colon and minutes, for example "14:05"
					// giving hour 14 and minute 5; without a colon indexOf returns -1 and
					// substring throws.
					int hour = Integer.parseInt(timeStr.substring(0, timeStr
							.indexOf(":")));
					int minute = Integer.parseInt(timeStr.substring(timeStr
							.indexOf(":") + 1, timeStr.length()));
					// The request is passed along with the separate fields so DateFunctions can
					// build the client-side date.
					Date clientDate = DateFunctions.getClientDate(req, day,
							month, year, hour, minute);
					
					Object[] userInputValuesArr = (Object[]) (userInputValues
							.get(userInputCount));
					userInputValuesArr[3] = clientDate;
					// The label is looked up from the same entity, attribute and slot-2 values and
					// is paired with the formatted date to form one summary row.
					String labelValue = UserInputUtil.getUserInputLabel(
							reportID, userInputValuesArr[0].toString(),
							userInputValuesArr[1].toString(),
							userInputValuesArr[2].toString(), null, locale);
					userInputValues.set(userInputCount, userInputValuesArr);
					String[] userInputSummaryArr = { labelValue,
							DateFunctions.getDateInStringFormat(req, clientDate) };
					userInputSummary.add(summaryCount++, userInputSummaryArr);
					ParameterFieldDiscreteValue[] values = new ParameterFieldDiscreteValue[1];
					values[0] = new ParameterFieldDiscreteValue();
					// Whether the parameter gets a Date or a string depends on the column type
					// behind the entity and attribute.
					Object val = getValueForDateUserInput(signedToken, locale,
							clientDate, userInputValuesArr[0].toString(),
							userInputValuesArr[1].toString());
					values[0].setValue(val);

					reportDocument
							.setParameterField(
									paramField,
									values);
				}
			}
			// Writing the values back lets a later request without "userInputCount" replay them
			// through the else branch.
			thisSession.setAttribute("userInputValues",
					userInputValues);
			thisSession
					.setAttribute("userInputSummary", userInputSummary);

			// The check skips both dump loops entirely unless maximum debug tracing is on.
			if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
						"Before returning from the setUserInputsValuesAndSummary");
				traceLogger
						.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
								"..............VALUES ARE..............");
				for (int i = 0; i < userInputValues.size(); i++) {
					Object[] userInputValuesArr = (Object[]) (userInputValues
							.get(i));

					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
							"\t" + userInputValuesArr[0] + ", "
									+ userInputValuesArr[1] + ", "
									+ userInputValuesArr[2] + " ,"
									+ userInputValuesArr[3]);
				}
				traceLogger
						.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
								"..............SUMMARY..............");
				for (int i = 0; i < userInputSummary.size(); i++) {
					Object[] userInputSummaryArr = (Object[]) (userInputSummary
							.get(i));
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
							userInputSummaryArr[0] + ", "
									+ userInputSummaryArr[1]);
				}
			}

		} else {
			// In replay mode the count comes from the stored vector, so every stored input is
			// reapplied, not only those sent in a request.
			noOfUserInputs = userInputValues.size();
			String key = "";
			for (int userInputCount = 0; userInputCount < noOfUserInputs; userInputCount++) {
				key = new StringBuffer().append("UserInput").append(
						userInputCount).toString();
				ParameterField paramField = (ParameterField) userInputCondition
						.get(key);
				Object[] userInputValuesArr = (Object[]) (userInputValues
						.get(userInputCount));
				ParameterFieldDiscreteValue[] values = new ParameterFieldDiscreteValue[1];
				values[0] = new ParameterFieldDiscreteValue();

				// Dates stored by the date branch are converted again on each replay; every other
				// value follows the same ANY-to-"*" rule as a submission.
				if (userInputValuesArr[3] instanceof Date) {
					Date clientDate = (Date) userInputValuesArr[3];
					Object val = getValueForDateUserInput(signedToken, locale,
							clientDate, userInputValuesArr[0].toString(),
							userInputValuesArr[1].toString());
					values[0].setValue(val);

				} else {
					// non-date user inputs
					if (userInputValuesArr[3].toString().equals(
							UserInputUtil.ANY)) {
						values[0].setValue("*");
					} else {
						values[0].setValue(userInputValuesArr[3]);
					}

				}
				reportDocument.setParameterField(paramField,
						values);
			}

		}

	}

	/**
	 * Method : getValueForDateUserInput
	 * Purpose: returns the client date converted to GMT if the resolved data
	 * source is a date column, otherwise the date as a string
	 * @throws SystemException 
	 */
	private Object getValueForDateUserInput(
			AuthenticationObject signedToken, Locale locale, Date clientDate,
			String entity, String attrib) throws ApplicationException,
			RemoveException, RemoteException, SQLException, NamingException, CreateException, SystemException {
		String dataSource = "";
		// Each call looks up the schema manager home, creates a bean for the locale, runs one
		// query and removes the bean.
		AdhocSchemaManagerHome schemaManagerHome = (AdhocSchemaManagerHome) EJBFactory
				.getHome("wf_ejb.enroleejb.AdhocSchemaManagerHome",
						AdhocSchemaManagerHome.class);

		AdhocSchemaManager schemaManager = schemaManagerHome
				.create(locale);
		dataSource = schemaManager.getResolvedDataSource(signedToken,
				entity, attrib);
		schemaManager.remove();
		// With no resolved data source the column is named directly, for example entity "account"
		// and attribute "erlastaccessdate" give "account.erlastaccessdate".
		if (dataSource == null) {
			dataSource = new StringBuffer().append(entity)
					.append(".").append(attrib)
					.toString();
		}
		String metadataType = getResultSetMetaData(dataSource);
		// The type name must equal one of these two class names exactly; date columns get the
		// client date converted to GMT, and any other type gets the unconverted client date as a
		// string from DateStringConverter.
		if (metadataType.equals("java.util.Date")
				|| metadataType.equals("java.sql.Date")) {
			Date gmtDate = Helper
					.convertClientDateToGMT(clientDate);
			java.sql.Date sqlDate = new java.sql.Date(gmtDate.getTime());
			return gmtDate;
		} else {
			return DateStringConverter.dateToString(clientDate);
		}
	}

	/**
	 * Method : getResultSetMetaData
	 * Purpose: returns the column type of the data source, read within a user
	 * transaction
	 * @throws SystemException 
	 */
	private String getResultSetMetaData(String dataSource)
			throws SQLException, NamingException, SystemException {
		String metadataType = null;
		UserTransactionManager utxMgr = null;
		// The flag is true only between a successful begin and a successful commit, so the finally
		// block rolls back only when the metadata read or the commit threw; if begin itself fails,
		// nothing is rolled back.
		boolean isInTransaction = false;
		try {
			utxMgr = new UserTransactionManager();
			utxMgr.begin();
			isInTransaction = true;
			// The column type name returned here is what getValueForDateUserInput compares against
			// the two date class names.
			metadataType = Helper.getResultSetMetaData(dataSource);
			utxMgr.commit();
			isInTransaction = false;
		} finally {
			if(isInTransaction && utxMgr!=null){
			   utxMgr.rollback();
			}
		}
		return metadataType;
	}
}
