package com.ibm.itim.webclient.adhocreport;

import com.ibm.itim.adhocreport.AdhocReportException;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.adhocreport.util.UserInputUtil;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.adhocreport.AdhocSchemaManager;
import com.ibm.itim.apps.ejb.adhocreport.AdhocSchemaManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.transaction.UserTransactionManager;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.adhocreport.util.DateFunctions;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.TimezoneUtil;
import com.ibm.itim.workflow.util.DateStringConverter;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.transaction.SystemException;

/**
 * The purpose of this particular servlet is to output iestatus.xml back to the
 * client. Also to spawn off the worker thread for ADHOC reporting and store it
 * in the session to be used in another/subsequent servlet i.e
 * AdhocReportDisplayServlet.
 *
 */
public class AdhocReportScreenServlet extends BaseServlet
{

    /**
     * Session attribute key under which this servlet publishes its name; it is not read anywhere
     * in this class.
     */
    public static final String REPORT_NAME = "adhoc_report_screen_servlet";
    public static final String CURRENT_REFRESH_RATE = "current_refresh_rate";
    public static final String REPORT_GENERATION_COMPLETE = "reportGenerationComplete";
    /**
     * The package segment here is spelled "adhocReport", unlike the real package "adhocreport", so
     * trace output from service() is filed under this string rather than under the class's actual
     * name.
     */
    private String CLASS_NAME = "com.ibm.itim.webclient.adhocReport.AdhocReportScreenServlet";
    private PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
    /**
     * Delay before the status page reloads, in seconds. getSelfReloadingXML multiplies it by 1000,
     * so 2 becomes secs="2000". It is also stored in the session as CURRENT_REFRESH_RATE.
     */
    private final static Integer REFRESH_RATE = new Integer(2);

    /**
     * This method is doing the work of spawning off a new thread for preparing
     * the ADHOC report. This same thread is stored away in session so as to
     * allow another servlet to come along at a later point and render the
     * results.
     * 
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {

        // Worker thread that builds the report; it is created only for the pdf and csv formats.
        AdhocPrepareReport prepareReport = null;
        HashMap mapparamNameValuePair = null;
        Vector userInputConditions = null;
        Locale locale = null;
        String url = null;

        // Next, get the session and verify to make sure its valid. If not
        // forward onto the 'SessionTimedOut' page.
        HttpSession thisSession = req.getSession(false);

        // getSession(false) never creates a session, so a missing session means it has timed out
        // and the user is sent to the timed-out page.
        if (thisSession != null) {

            AuthenticationObject signedToken = null;

            // Other servlets in ITIM store 'AuthenticationToken's under
            // Subject objects in HttpSession objects. In order to remain
            // consistent developers of new ITIM apps must obey ITIM conventions
            // and retrieve the token in a similar fashion. There is a helper
            // class in ITIM specifically for this purpose.
            Subject subject = (Subject) thisSession.getAttribute("subject");
            try {
                // Turns the session Subject into the token used for every later schema and report
                // call. A failure here propagates as a ServletException and is not caught by the
                // general handler below.
                signedToken = AuthenticationObjectExtractor
                    .getAuthenticationObject(subject);
            } catch (ApplicationException ae) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", ae);
                throw new ServletException(ae.getMessage());
            }

            try {

                // Make sure the values associated with these session attributes
                // are null is they're in the session from a previous report
                // being generated.
                thisSession.removeAttribute("AdhocPrepareReport");
                // These keys are cleared before the format is validated. Even a request that fails
                // validation discards the state of the previous report, so the display servlet
                // cannot pick up a stale thread or a stale completion flag.
                thisSession.removeAttribute(CURRENT_REFRESH_RATE);
                thisSession.removeAttribute(REPORT_GENERATION_COMPLETE);
                // Clearing the stored query string lets getModifiedURL store a fresh one for this
                // request instead of reusing the previous report's.
                thisSession.removeAttribute(AdhocReportUtility.QUERY_STRING);
                // Return to user a specific error message if the user didn't
                // select a report format.
                String format = req.getParameter("ReportFormat");
                // The request locale is used for error messages. For pdf and csv it may be
                // replaced below by a right-to-left language locale.
                locale = getLocale(req);

                // A missing format gets its own message, different from the one for an unknown
                // format further down.
                if (format == null) {
                    AdhocReportException are = new AdhocReportException(
                        "com.ibm.itim.adhocreport.REPORT_FORMAT_MISSING");
                    traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", are,
                        are.getMessage());
                    String xml = AdhocReportUtility.getErrorMsgXML(are.getMessage(),
                        locale);
                    AdhocReportUtility.toHTML(req, res, xml, this);
                    return;
                }

                // Only "pdf" and "csv" start a report. The comparison is case-sensitive, so any
                // other value, including "PDF", falls through to the invalid-format error.
                if (format.equals("pdf") || format.equals("csv")) {

                    userInputConditions = (Vector) thisSession
                        .getAttribute("userInputConditions");

                    // Grabbing the user's locale for the purpose of rendering
                    // the report in the user's locale. For right to left
                    // languages such as Arabic and Hebrew the language code
                    // is placed in a locale object of its own.
                    String syslang = LocaleUtil.getSystemLanguage(req);
                    // Right-to-left languages are matched by prefix only. For example, a system
                    // language of "he_IL" becomes the locale "he". indexOf(...) == 0 means the
                    // code appears at the very start of the string.
                    if ((syslang != null)
                        && ((syslang.indexOf("he") == 0) || (syslang.indexOf("iw") == 0) || (syslang
                            .indexOf("ar") == 0))) {
                        try {
                            // The prefix test already guarantees at least two characters, so the
                            // catch below is a fallback only.
                            locale = new Locale(syslang.substring(0, 2));
                        } catch (IndexOutOfBoundsException iobe) {
                            // Keep using the default locale if not the right
                            // lenght.
                            locale = getLocale(req);
                        }
                    } else {
                        locale = getLocale(req);
                    }

                    // The map is null when the request has no parameters at all.
                    mapparamNameValuePair = getParameterHashMap(req);

                    // Retrieves once again the vector containing the
                    // objectclass, attribute name, operator to be used for the
                    // filter vis-a-vis the user input filter, and the filter
                    // value.
                    Vector userInputValues = null;
                    // This vector is filled in place by setUserInputsValuesAndSummary, and the
                    // same instance is then handed to the worker thread.
                    userInputValues = (Vector) thisSession
                        .getAttribute("userInputValues");

                    // Creates a vector contaning a string array that holds the
                    // pieces of each filter as well as the value inputted by
                    // the user for that filter.
                    Vector userInputSummary = null;
                    // This may throw, for example on a non-numeric report id or input count. The
                    // general catch below then forwards to the report list with the message.
                    userInputSummary = setUserInputsValuesAndSummary(signedToken,
                        userInputValues, req);
                    
                    // The client's timezone offset is passed to the worker so it can render times
                    // in the user's zone.
                    Double userOffset = TimezoneUtil.getTimezoneOffset(req);

                    // Create a new thread that in turn sets the HTML report
                    // that is going to be viewed, or the PDF document. The
                    // report wont perform any control over the completion of
                    // report.
                    prepareReport = new AdhocPrepareReport(signedToken, locale,
                        userInputConditions, userInputValues, userInputSummary,
                        mapparamNameValuePair,
                        userOffset);

                    // Start the new thread for preparing the ADHOC report to be
                    // rendered in PDF and HTML.
                    prepareReport.start();

                    // We also need this object on next user submit request, so
                    // we're keeping it in a session attribute.
                    thisSession.setAttribute("AdhocPrepareReport", prepareReport);
                    // The thread is stored in the session before the reload page is sent, because
                    // the servlet behind the reload URL looks it up there.
                    thisSession.setAttribute(CURRENT_REFRESH_RATE, REFRESH_RATE);
                    // Until we confirm otherwise, always assume that the report
                    // is not generated successfully.
                    thisSession.setAttribute(REPORT_GENERATION_COMPLETE,
                        new Boolean(false));
                    // Parse url and strip out the name of this servlet and
                    // replace it with the name of the class used to display the
                    // report once the report generation is complete.
                    url = AdhocReportUtility.getModifiedURL(req, "/report");

                    // Writes out some XML back to the page that is going to
                    // make the current page get reloaded again, after x number
                    // of seconds.
                    // On current page reload the servlet behind the new URL
                    // will be called and will check the status of the same
                    // thread that was starts up in this servlet. The servlet
                    // then does its job of displaying the correct HTML page in
                    // the output window.
                    String xml = AdhocReportUtility.getSelfReloadingXML(REFRESH_RATE,
                        url, locale);
                    // Logged at the most verbose level only.
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "service", "XML = "
                        + xml);

                    AdhocReportUtility.toHTML(req, res, xml, this);

                    return;
                }

                // Reached only when a format was supplied but it is neither pdf nor csv.
                AdhocReportException are = new AdhocReportException(
                    "com.ibm.itim.adhocreport.INVALID_REPORT_FORMAT");
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", are,
                    are.getMessage());
                String xml = AdhocReportUtility.getErrorMsgXML(are.getMessage(),
                    locale);
                AdhocReportUtility.toHTML(req, res, xml, this);
                return;

            } catch (Exception ae) {
                // A failure after the session keys were cleared leaves them cleared. The user is
                // forwarded to the report list with the exception message.
                StandardExceptionParameters.logException(CLASS_NAME, "service", ae);
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", ae,
                    ae.getMessage());
                forwardToServlet(req, res, "adhoc_report_list", ae.getMessage());
            }

        } else {

            // forward to the session-timed-out page so the user knows what is
            // going on.
            try {
                // A failure to forward is only logged, so the response may end up empty.
                sendTo(req, res, "popUpSessionTimedOut.jsp");
            } catch (Exception ex) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", ex,
                    ex.getMessage());
            }
        }

    } // END of service.

    // Forward to another jsp page.
    public void sendTo(HttpServletRequest req, HttpServletResponse res,
        String servletURI) throws ServletException, IOException
    {
        // servletURI is resolved relative to the context root, so it must not start with "/".
        ServletContext sc = getServletConfig().getServletContext();
        RequestDispatcher dispatcher = sc.getRequestDispatcher("/" + servletURI);
        dispatcher.forward(req, res);

    } // END of sendTo

    private HashMap getParameterHashMap(HttpServletRequest req)
    {
        HashMap mapparamNameValuePair = new HashMap();
        Enumeration enumParam = req.getParameterNames();
        // Returns null rather than an empty map when the request has no parameters, so callers
        // must handle null.
        if (!enumParam.hasMoreElements())
            return null;
        String key;
        String value;
        while (enumParam.hasMoreElements()) {
            key = enumParam.nextElement().toString();
            // Only the first value of a parameter that has several values is kept.
            value = req.getParameter(key);
            mapparamNameValuePair.put(key, value);
        }
        return mapparamNameValuePair;
    }

    /**
     * Acquires the values the user has set in the fields that exist in the
     * 'UserInputAdhoc.jsp'. For fields containing dates, the date is actually
     * converted using the user's locale. Also note that if the value is
     * referring to account.erlastaccessdate, then it is a dormant period in
     * days that is translated into a date.
     * 
     * @param signedToken the logged on user.
     * @param userInputValues objectclass, attribute name, operator to be used
     * for the filter vis-a-vis the user input filter, and the filter value.
     * @param req that is used for the retription of request parameters.
     * @return Vector of String arrays summarising each user input and the
     * value inputted for it.
     * @throws ITIMException
     * @throws RemoteException
     * @throws NamingException
     * @throws CreateException
     * @throws RemoveException
     * @throws SQLException
     * @throws SystemException
     */

    private Vector setUserInputsValuesAndSummary(
        AuthenticationObject signedToken, Vector userInputValues,
        HttpServletRequest req) throws ITIMException, RemoteException,
        NamingException, CreateException, RemoveException, SQLException,
        SystemException
    {

        // This locale comes from LocaleUtil, not from the right-to-left logic in service(), so
        // labels and summaries may use a different locale than the report itself.
        Locale locale = LocaleUtil.getLocale(req);

        // summaryCount advances separately from userInputCount, because one input can add several
        // summary rows and an input with no value adds none.
        int userInputCount = 0;
        int summaryCount = 0;

        // Having a init size of 0, but later on this vector is populate with
        // a string array that is used by the report writer class to display
        // the filter name in the HTML page, along with the value inputted
        // by the user.
        Vector userInputSummary = new Vector();

        // Get Adhoc Report Id from request.
        int reportID = Integer.parseInt(req.getParameter("adhocreportid"));
        // Get Number of User Inputs from request
        int noOfUserInputs = Integer.parseInt(req.getParameter("userInputCount"));

        // EJB is used behind this class to support extracting the resolved
        // datatype for the user-input. For now, we use this to test for date
        // values.

        AdhocSchemaManagerHome schemaManagerHome = (AdhocSchemaManagerHome) EJBFactory
            .getHome("wf_ejb.enroleejb.AdhocSchemaManagerHome", adhocSchemaManagerHomeClass == null ? adhocSchemaManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.adhocreport.AdhocSchemaManagerHome")
                : adhocSchemaManagerHomeClass);
        // Created once per request and released by remove() after the loop. If an exception occurs
        // inside the loop, remove() is skipped.
        AdhocSchemaManager schemaManager = schemaManagerHome.create(locale);

        // Input i is read from parameters named UserInput<i> and is also position i in
        // userInputValues. The vector must therefore hold at least noOfUserInputs entries, or
        // get() will throw.
        for (userInputCount = 0; userInputCount < noOfUserInputs; userInputCount++) {

            // Getting the actual value inputed by the user into the text field.
            // Note that this block is only valid for the current state of the
            // boolean/ERDate fields in 'UserInputAdhoc.jsp'. NO other field
            // even though it is called 'UserInput' can be used in this part of
            // the code.
            if (req.getParameter("UserInput" + userInputCount) != null) {

                Object[] userInputValuesArr = (Object[]) userInputValues
                    .get(userInputCount);
                // Slot 3 holds the filter value. Slots 0, 1 and 2 hold the object class, the
                // attribute and the operator.
                userInputValuesArr[3] = req.getParameter("UserInput"
                    + userInputCount);

                // Fill in the summary vector with values dependant on html
                // Element name
                Vector summaryValues = UserInputUtil.getSummaryValues(reportID,
                    userInputValuesArr, locale, signedToken, false);
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
                    "setUserInputsValuesAndSummary", "Setting values in userInputSummary");
                for (int summaryValuesCount = 0; summaryValuesCount < summaryValues
                    .size(); summaryValuesCount++) {
                    String[] summaryRow = (String[]) summaryValues
                        .get(summaryValuesCount);
                    // Rows are inserted in order at the running summary index, which in practice
                    // appends them.
                    userInputSummary.add(summaryCount++, summaryRow);
                    traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
                        "setUserInputsValuesAndSummary", "summaryRow=" + summaryRow);
                }
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
                    "setUserInputsValuesAndSummary", "userInputSummary.size()="
                        + userInputSummary.size());

                // Need to backconvert if attribute is account.erlastaccessdate
                // inorde for the correct conversion to take place.
                String attribute = new StringBuffer().append(userInputValuesArr[0])
                    .append(".").append(userInputValuesArr[1]).toString().toString();
                // The summary is built before this conversion, so it shows the number of days the
                // user entered, while the query gets a date. The value must parse as an integer.
                if (attribute.equalsIgnoreCase("account.erlastaccessdate")) {
                    int dormantPeriod = Integer.parseInt((String) userInputValuesArr[3]);
                    userInputValuesArr[3] = Helper.getDormantPeriodDate(dormantPeriod);
                }

                // The array was already changed in place; writing it back leaves the vector with
                // the same reference.
                userInputValues.set(userInputCount, userInputValuesArr);

            } else if (req.getParameter("UserInput" + userInputCount
                + ".date.year") != null) {

                // Day, month, year and time must all be present and numeric. Any missing field
                // throws and aborts the whole report request.
                int day = Integer.parseInt(req.getParameter("UserInput" + userInputCount
                    + ".date.day"));
                int month = Integer.parseInt(req.getParameter("UserInput"
                    + userInputCount + ".date.month"));
                int year = Integer.parseInt(req.getParameter("UserInput" + userInputCount
                    + ".date.year"));
                String timeStr = req.getParameter("UserInput" + userInputCount
                    + ".date.time");
                // The time must contain a colon. For example, "14:05" gives hour 14 and minute 5.
                // Without a colon, indexOf returns -1 and substring throws.
                int hour = Integer
                    .parseInt(timeStr.substring(0, timeStr.indexOf(":")));
                int minute = Integer.parseInt(timeStr.substring(timeStr.indexOf(":") + 1, timeStr.length()));
               Date clientDate = DateFunctions.getClientDate(req,day,month,year,hour,minute);


                // Need to convert back to a date object since the Date
                // component field values are stored in the userInputValues
                // vector.
                Object[] userInputValuesArr = (Object[]) userInputValues
                    .get(userInputCount);

                // Extract out the data type since we need to know how to pass
                // the user input value into the query, whether this is gonna be
                // a string with quotes or not, with dates need to be object
                // dates, booleans with %1 etc.
                // Resolve the data source if possible.
                String dataSource = "";
                // The schema is asked for the resolved data source first. If it has none,
                // "objectclass.attribute" is used instead.
                dataSource = schemaManager.getResolvedDataSource(signedToken,
                    userInputValuesArr[0].toString(), userInputValuesArr[1].toString());
                if (dataSource == null)
                    dataSource = userInputValuesArr[0].toString() + "."
                        + userInputValuesArr[1].toString();
                // Get the ResultSetMetaData type for the data source.
                String metadataType = getResultSetMetaData(dataSource);

                // We recovered the date, now convert the date into the correct
                // format and store it the vectors where necessary.
                if (metadataType.equals("java.util.Date")
                    || metadataType.equals("java.sql.Date")) {
                    // Here we're trying to peel out the time zone as well as the
                    // date the is being manipulated. This will be used later as
                    // the criteria for retrieving data from a query.
                    Date gmtDate = Helper.convertClientDateToGMT(clientDate);
                    // Date columns get a java.sql.Date built from the GMT-converted instant. Every
                    // other column type gets the client date as a string instead.
                    java.sql.Date sqlDateValue = new java.sql.Date(gmtDate.getTime());
                    userInputValuesArr[3] = sqlDateValue;
                } else {
                    userInputValuesArr[3] = DateStringConverter.dateToString(clientDate);
                }

                // Find the label for the userinput so it can be written out to
                // the report as a summary of the user selected values for the
                // userInputs.
                String labelValue = UserInputUtil.getUserInputLabel(reportID,
                    userInputValuesArr[0].toString(), userInputValuesArr[1]
                        .toString(), userInputValuesArr[2].toString(), null, locale);

                // The summary uses the client's local date, not the GMT value stored for the
                // query.
                userInputValues.set(userInputCount, userInputValuesArr);

                String[] userInputSummaryArr = new String[] {
                        labelValue,
                        DateFunctions.getDateInStringFormat(req, clientDate) };
                userInputSummary.add(summaryCount++, userInputSummaryArr);
            }

        }
        schemaManager.remove();
        return userInputSummary;
    }

    /**
     * Forwards the request to the given servlet, passing the error message as
     * a request attribute.
     * 
     * @param req
     * @param res
     * @param URL
     * @param errorMessage
     * @throws IOException
     * @throws ServletException
     */

    private void forwardToServlet(HttpServletRequest req, HttpServletResponse res,
        String URL, String errorMessage) throws IOException, ServletException
    {

        // The message is passed as a request attribute named "message" for the target page to
        // display.
        req.setAttribute("message", errorMessage);
        try {
            RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(
                new StringBuffer().append("/").append(URL).toString());
            dispatcher.forward(req, res);
        } catch (Exception ex) {
            // This local variable shadows the field and carries the correctly spelled package
            // name. Log entries are recorded under "service" whatever method called this one.
            String CLASS_NAME = "com.ibm.itim.webclient.adhocreport.AdhocReportScreenServlet";
            StandardExceptionParameters.logException(CLASS_NAME, "service", ex);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", ex,
                ex.getMessage());
            throw new ServletException(ex.getMessage());
        }
    }

    /**
     * 
     * @param dataSource the resolved data source of the user input attribute.
     * @return metadataType the datatype of the attribute specified on user
     * input and getting column value for the attribute in the schema.
     * @throws ITIMException
     * @throws SQLException
     * @throws NamingException
     * @throws SystemException
     */

    private String getResultSetMetaData(String dataSource) throws ITIMException,
        SQLException, NamingException, SystemException
    {

        String metadataType = null;

        UserTransactionManager utxMgr = null;

        // The flag is true only between begin and commit, so the finally block rolls back only
        // when the metadata lookup or the commit itself failed.
        boolean isInTransaction = false;

        try {

            utxMgr = new UserTransactionManager();

            utxMgr.begin();
            isInTransaction = true;

            metadataType = Helper.getResultSetMetaData(dataSource);

            utxMgr.commit();
            isInTransaction = false;

        } finally {

            if (isInTransaction && utxMgr != null) {

                utxMgr.rollback();

            }
        }
        return metadataType;

    }

    /**
     * The home interface class is loaded lazily on first use and cached in this field. Two
     * concurrent first calls may both load it, which does no harm.
     */
    static Class adhocSchemaManagerHomeClass;
    
    /**
     * Loads the named class, rethrowing a missing class as
     * NoClassDefFoundError.
     * 
     * @param name
     * @return Class
     */
    static Class loadClass(String name)
    {
        try {
            // A missing class becomes an Error, which the general catch for Exception in service()
            // does not intercept.
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

} // END of class.
