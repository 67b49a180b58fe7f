/*
 * Runs a two-screen wizard for building or changing a custom report: a column screen rendered by
 * showFields and a filter screen rendered by showFilter. Each request names a pageAction, and
 * service dispatches on it. The report being built is an AdhocReportTemplate kept in the HTTP
 * session under REPORT_TEMPLATE_ATTRIBUTE; service applies the action to its ReportXML and Query,
 * stores it back, and then renders one screen as page XML for toHtml. Preview writes a PDF
 * straight to the response, while save persists the template through the report manager bean,
 * drops it from the session and redirects to the report list. Each request fetches schema
 * metadata, a map from entity name to ColumnWrapper collection, and the helper methods use it to
 * translate between entity/attribute names and table/column names.
 */
package com.ibm.itim.webclient.adhocreport;

import com.ibm.itim.adhocreport.AdhocReportException;
import com.ibm.itim.adhocreport.AdhocReportGenerator;
import com.ibm.itim.adhocreport.AdhocReportTemplate;
import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.adhocreport.Constants;
import com.ibm.itim.adhocreport.HandleDBFunctions;
import com.ibm.itim.adhocreport.Query;
import com.ibm.itim.adhocreport.QueryParser;
import com.ibm.itim.adhocreport.ReportColumn;
import com.ibm.itim.adhocreport.ReportWrapper;
import com.ibm.itim.adhocreport.ReportXML;
import com.ibm.itim.adhocreport.StylesheetWrapper;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManager;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerHome;
import com.ibm.itim.apps.ejb.adhocreport.AdhocSchemaManager;
import com.ibm.itim.apps.ejb.adhocreport.AdhocSchemaManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.TimezoneUtil;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet is responsible for the designing interface.  The designing interface
 * provides the user with operations to create custom reports.  These operations
 * include adding of report columns, deleting of report columns, addition of report
 * filters, and deletion of report filters.  In addition, this servlet provides the
 * user with options to select attributes to be displayed in the resulting report.
 * Options within this selection include sorting columns, the function of each
 * column, and the width of each column.
 */
public class AdhocReportDesignerServlet extends BaseServlet {

	/**
	 * Page name on the root page tag of both screens; REPORT_DESIGNER and QUERY_FINAL are
	 * reportingLabels keys for the last path segment of the column screen and the filter screen.
	 */
	private static final String CREATE_REPORT_PAGE = "createReportPage";
	private static final String REPORT_DESIGNER = "reportDesignerFinal";
	private static final String QUERY_FINAL = "queryFinal";
	
	// PATHTEXT is the message ID looked up in the Labels bundle
	private static final String PATHTEXT = "reportPath";
	
	/**
	 * Used as the body action of both screens, so every form posts back to this servlet and
	 * carries a pageAction value.
	 */
	private static final String SERVLET_NAME = "adhoc_report_designer";
	/**
	 * The *_ALT values are message keys for button alt text; all are looked up in reportingLabels
	 * except BACK_ALT, which showFilter reads from the Labels bundle.
	 */
	private static final String ADD_FIELD_ALT = "addField";
	private static final String DELETE_FIELD_ALT = "deleteField";
	private static final String ADD_FILTER_ALT = "addFilter";
	private static final String DELETE_FILTER_ALT = "deleteFilter";
	private static final String CANCEL_ALT = "cancel";
	private static final String PREVIEW_ALT = "preview";
	private static final String SUBMIT_ALT = "submit";
	private static final String CONTINUE_ALT = "continue";
	private static final String BACK_ALT = "backAlt";
	/**
	 * Keys for the two screen cues and for the placeholder first option of each drop-down; every
	 * placeholder option is given the value -1.
	 */
	private static final String QUERY_CUE = "queryCue";
	private static final String REPORT_DESIGNER_CUE = "reportDesignerCue";
	private static final String SELECT_FUNCTION = "selectFunction";
	private static final String SELECT_ENTITY = "selectEntity";
	private static final String SELECT_FIELD = "selectField";
	private static final String SELECT_OPERATOR = "selectOperator";
	private static final String SELECT_CONDITION = "selectCondition";

	/**
	 * reportingLabels keys for the column headers of the single editable row on the column screen.
	 */
	private static final String FUNCTION_LABEL = "function";
	private static final String TABLE_LABEL = "table";
	private static final String FIELD_LABEL = "field";
	private static final String SORT_LABEL = "sort";
	private static final String SORT_ORDER_LABEL = "sortOrder";
	private static final String WIDTH_LABEL = "width";
	
	/**
	 * Name of the width drop-down; the ADD_FIELD branch of service parses it with
	 * Integer.parseInt, so an add-field request without it throws and is forwarded to the report
	 * list.
	 */
	private static final String WIDTH = "reportColWidth";
	// maximum column width
	private static final int MAX_WIDTH = 65;

	/**
	 * Keys for the labels of the sort-type options, whose submitted values are 0, ASC and DESC.
	 */
	private static final String SORT_TYPE_ASC = "sortTypeAsc";
	private static final String SORT_TYPE_DESC = "sortTypeDesc";
	private static final String SORT_TYPE_NONE = "sortTypeNone";
	private static final String CONDITION_LABEL = "condition";
	/**
	 * reportingLabels keys for the filter screen's column headers, the added-filters placeholder
	 * and the user-input option.
	 */
	private static final String FUNCTION_OR_OPERATOR = "functionOrOperator";
	private static final String ENTITY_USERINPUT = "entityOrUserInput";
	private static final String SELECT_FILTER = "selectFilter";
	private static final String USER_INPUT_LABEL = "userInput";

	/**
	 * dataCols and actionCols attributes on list tags: 4 and 1 for the column row, 7 and 3 for the
	 * two filter rows.
	 */
	private static final String ID = "id";
	private static final String DATA_COLS_VAL = "4";
	private static final String ACTION_COLS_VAL = "1";
	private static final String DATA_COLS_FILTER_VAL = "7";
	private static final String ACTION_COLS_FILTER_VAL = "3";
	/**
	 * Attribute name under which a select gets its change handler, one of the JAVASCRIPT_CHANGE_*
	 * URLs below.
	 */
	private static final String SELECT_ACTION = "onChange";

	/**
	 * Image names for buttons; the disabled add and delete images are used by showFilter when the
	 * report being modified is an out-of-box report.
	 */
	private static final String ADD_IMAGE = "buttonadd";
	private static final String DISABLED_ADD_IMAGE = "buttonadd_disabled";
	private static final String IMPORT_IMAGE = "buttonimport";
	private static final String DELETE_IMAGE = "buttondelete";
	private static final String DISABLED_DELETE_IMAGE = "buttondelete_disabled";
	private static final String BACK_IMAGE = "buttonback";
	private static final String CANCEL_IMAGE = "buttoncancel";
	private static final String SUBMIT_IMAGE = "buttonsubmit";
	private static final String PREVIEW_IMAGE = "buttonpreview";
	private static final String CONTINUE_IMAGE = "buttoncontinue";

	/**
	 * Each URL calls takeAction with a pageAction value that service dispatches on, so the quoted
	 * word must stay equal to the matching *_ACTION constant below.
	 */
	private static final String JAVASCRIPT_ADDFIELD =
		"javascript:takeAction('addField');";
	private static final String JAVASCRIPT_DELETEFIELD =
		"javascript:takeAction('deleteField');";
	private static final String JAVASCRIPT_CHANGE_ENTITY =
		"javascript:takeAction('changeEntity');";
	private static final String JAVASCRIPT_CHANGE_SELECTION =
			"javascript:takeAction('changeSelection');";
	private static final String JAVASCRIPT_SHOWFILTER =
		"javascript:takeAction('showFilter');";
	private static final String JAVASCRIPT_ADDFILTER =
		"javascript:takeAction('addFilter');";
	private static final String JAVASCRIPT_DELETEFILTER =
		"javascript:takeAction('deleteFilter');";
	private static final String JAVASCRIPT_CHANGE_FILTER_ENTITY1 =
		"javascript:takeAction('changeFilterEntity1');";
	private static final String JAVASCRIPT_CHANGE_FILTER_ENTITY2 =
		"javascript:takeAction('changeFilterEntity2');";
	private static final String JAVASCRIPT_CHANGE_FILTER_SELECTION =
		"javascript:takeAction('changeFilterSelection');";
	/**
	 * Back from the filter screen on a new report posts addReport, which service answers by
	 * rendering the column screen again from the session template.
	 */
	private static final String JAVASCRIPT_BACK = "javascript:takeAction('addReport');";
	private static final String JAVASCRIPT_BACK_MODIFY = "javascript:modifyReport('modifyReport')";
	private static final String JAVASCRIPT_CANCEL = "javascript:takeAction('cancel');";
	private static final String JAVASCRIPT_SAVE = "javascript:takeAction('saveReport');";
	private static final String JAVASCRIPT_CLOSE = ");";
	/**
	 * Preview goes through a separate previewReport script function instead of takeAction.
	 */
	private static final String JAVASCRIPT_SHOWPREVIEW = "javascript:previewReport()";

	/**
	 * Name of the request parameter holding the action; service treats a missing value as
	 * ADD_REPORT_ACTION.
	 */
	private static final String PAGE_ACTION = "pageAction";
	private static final String MODIFY_ACTION = "modifyReport";
	private static final String ADD_REPORT_ACTION = "addReport";
	private static final String ADD_FIELD_ACTION = "addField";
	private static final String DELETE_FIELD_ACTION = "deleteField";
	private static final String CHANGE_ENTITY_ACTION = "changeEntity";
	private static final String CHANGE_SELECTION_ACTION = "changeSelection";
	private static final String CHANGE_FILTER_ENTITY1_ACTION = "changeFilterEntity1";
	private static final String CHANGE_FILTER_ENTITY2_ACTION = "changeFilterEntity2";
	private static final String CHANGE_FILTER_SELECTION_ACTION = "changeFilterSelection";
	private static final String DELETE_FILTER_ACTION = "deleteFilter";
	private static final String SHOW_FILTER_ACTION = "showFilter";
	private static final String ADD_FILTER_ACTION = "addFilter";
	/**
	 * SAVE_FILTER_ACTION has no state change in service; it only renders the filter screen again.
	 */
	private static final String SAVE_FILTER_ACTION = "saveFilter";
	private static final String SAVE_REPORT_ACTION = "saveReport";
	private static final String PREVIEW_ACTION = "preview";

	/**
	 * Checkbox names for the report header options; service and showFields treat a present
	 * parameter as checked and an absent one as unchecked, as HTML sends only checked boxes.
	 */
	private static final String SHOW_CREATED_BY = "show_created_by";
	private static final String SHOW_CREATION_DATE = "show_creation_date";
	private static final String SHOW_PAGING = "show_paging";
	private static final String SHOW_LOGO = "show_logo";
	private static final String REPORT_TITLE = "reportTitle";

	/**
	 * Name kept for the stylesheet field; the screens themselves post the stylesheet choice as the
	 * styles parameter.
	 */
	private static final String STYLE_SHEET = "styleSheet";

	/**
	 * Parameter names of the column row; on the filter screen the names are built as FUNCTION,
	 * ENTITY or FIELD plus the row number 1 or 2, which is why ENTITY1 equals "entity" followed by
	 * "1".
	 */
	private static final String ENTITY = "entity";
	private static final String FIELD = "field";
	private static final String SORT = "sort";
	private static final String COL_SORT_ORDER = "colSortOrder";

	/**
	 * Names of the two filter rows' entity and field selects, read back by ADD_FILTER and the
	 * change-entity branches of showFilter.
	 */
	private static final String ENTITY1 = "entity1";
	private static final String ENTITY2 = "entity2";
	private static final String FIELD1 = "field1";
	private static final String FIELD2 = "field2";

	/**
	 * ADDED_FIELDS is the added-columns list whose option values are column ids, with -1 for none;
	 * ADDED_FILTERS is the added-clauses list.
	 */
	private static final String ADDED_FIELDS = "addedFields";
	private static final String ADDED_FILTERS = "addedFilters";

	private static final String FUNCTION = "function";
	private static final String FUNCTION1 = "function1";
	private static final String FUNCTION2 = "function2";
	/**
	 * Same text as MODIFY_ACTION: both screens emit a hidden input named modifyReport with value
	 * true during a modify flow, and the save branch checks it to choose update over save.
	 */
	private static final String HIDDEN_MODIFY_REPORT = "modifyReport";
	private static final String SELECTED = "selected";
	/**
	 * SELECTED_FILTER_ENTRY holds a 1-based clause position; 0 means no clause selected, so
	 * ADD_FILTER appends rather than replaces.
	 */
	private static final String SELECTED_FIELD_ENTRY = "selected_field_entry";
	private static final String SELECTED_FILTER_ENTRY = "selected_filter_entry";

	/**
	 * reportingLabels keys for the section captions placed on the tableStructure tag.
	 */
	private static final String REPORT_HEADER = "reportHeader";
	private static final String REPORT_TIME = "reportTime";
	private static final String REPORT_AUTHOR = "createdBy";
	private static final String REPORT_LOGO = "companyLogo";
	private static final String PAGE_HEADER = "pageHeader";
	private static final String REPORT_TITLE_STR = "reportTitle";
	private static final String PAGE_INFO  = "pageInfo";
	private static final String PAGE_FOOTER  = "pageFooter";
	private static final String REPORT_PAGING  = "pageMofN";
	private static final String ADDED_COLUMNS = "addedColumns";

	/**
	 * Attribute names on the tableStructure tag that carry the captions looked up from the keys
	 * above.
	 */
	private static final String REPORT_HEADER_VAR = "reportHeaderVar";
	private static final String REPORT_TIME_VAR = "reportTimeVar";
	private static final String REPORT_AUTHOR_VAR = "reportAuthorVar";
	private static final String REPORT_LOGO_VAR = "reportLogoVar";
	private static final String PAGE_HEADER_VAR = "pageHeaderVar";
	private static final String REPORT_TITLE_VAR = "reportTitleVar";
	private static final String PAGE_INFO_VAR = "pageInfoVar";
	private static final String PAGE_FOOTER_VAR = "pageFooterVar";
	private static final String REPORT_PAGING_VAR = "pagingVar";
	private static final String ADDED_COLUMNS_VAR = "addedColumnsVar";

	/**
	 * Session key of the template under construction; it is stored on the first request of a flow
	 * and removed only after a successful save.
	 */
	public static final String REPORT_TEMPLATE_ATTRIBUTE = "ReportTemplate";

	/**
	 * String forms of booleans used for tag attributes and for the hidden modifyReport value.
	 */
	public static final String FALSE = "false";
	public static final String TRUE = "true";

	/**
	 * Hidden error-message inputs, rebuilt by service on each request before rendering and
	 * appended near the end of the form by both showFields and showFilter.
	 */
	private String error_messages = "";
    
    /**
     * Class name passed to the trace logger and to StandardExceptionParameters when logging.
     */
    private String CLASS_NAME="com.ibm.itim.webclient.adhocReport.AdhocReportDesignerServlet";

    /**
     * Home interface classes passed to EJBFactory.getHome; each is loaded by classForName on first
     * use and reused after that.
     */
    static Class adhocReportManagerHomeClass;
    static Class adhocSchemaManagerHomeClass;

	/**
	 * If the title has special characters, they need to be escaped for the xml file.
	 * @param title
	 * @return String
	 */
	private String escapeSpecialCharactersInTitle(String title) 
	{
		// Used for every user- or schema-supplied text placed in an option body or attribute, not
		// only for titles, such as entity labels, column labels and the echoed selected field
		// entry.
		String tempStr = TextUtility.escapeSpecialCharacters(title);
		return tempStr;		
	}
	
    /**
	 * Builds hidden inputs holding the localized validation error messages.
     * @param adhoclabels for getting the HTML labels
	 * @return String the hidden inputs as XML
	 */
    private String getErrorMessages(I18NMessage adhoclabels)
    {
    	// Builds eight hidden inputs, err1 to err8, each holding one localized message; the names
    	// are fixed to this order, so reordering the blocks changes which message each name
    	// carries.
    	StringBuffer xml = new StringBuffer();
    	
        // Each block appends the input and then a formElement close tag, with one pair per
        // message.
        Tag formElement = new Tag("formElement");
		Tag input = new Tag("input");
		input.addAttribute("type","hidden");
		input.addAttribute("name","err1");
		input.addAttribute("value",adhoclabels.getMessage("selectTableAndColumn"));
		xml.append(input.toString());
		xml.append(formElement.close());
		
		formElement = new Tag("formElement");
		input = new Tag("input");
		input.addAttribute("type","hidden");
		input.addAttribute("name","err2");
		input.addAttribute("value",adhoclabels.getMessage("specifySort"));
		xml.append(input.toString());
		xml.append(formElement.close());
		
		formElement = new Tag("formElement");
		input = new Tag("input");
		input.addAttribute("type","hidden");
		input.addAttribute("name","err3");
		input.addAttribute("value",adhoclabels.getMessage("selectTableColumnAndOperator"));
		xml.append(input.toString());
		xml.append(formElement.close());

		formElement = new Tag("formElement");
		input = new Tag("input");
		input.addAttribute("type","hidden");
		input.addAttribute("name","err4");
		input.addAttribute("value",adhoclabels.getMessage("addCondition"));
		xml.append(input.toString());
		xml.append(formElement.close());

		formElement = new Tag("formElement");
		input = new Tag("input");
		input.addAttribute("type","hidden");
		input.addAttribute("name","err5");
		input.addAttribute("value",adhoclabels.getMessage("addConditionLast"));
		xml.append(input.toString());
		xml.append(formElement.close());

		formElement = new Tag("formElement");
		input = new Tag("input");
		input.addAttribute("type","hidden");
		input.addAttribute("name","err6");
		input.addAttribute("value",adhoclabels.getMessage("specityTitle"));
		xml.append(input.toString());
		xml.append(formElement.close());

		formElement = new Tag("formElement");
		input = new Tag("input");
		input.addAttribute("type","hidden");
		input.addAttribute("name","err7");
		input.addAttribute("value",adhoclabels.getMessage("specifyColumn"));
		xml.append(input.toString());
		xml.append(formElement.close());
		
		formElement = new Tag("formElement");
		input = new Tag("input");
		input.addAttribute("type","hidden");
		input.addAttribute("name","err8");
		input.addAttribute("value",adhoclabels.getMessage("checkFilter"));
		xml.append(input.toString());
		xml.append(formElement.close());

		return xml.toString();
    }

	/**
	 * Handles every request of the wizard: resolves the locale and messages, loads or creates the
	 * session template, fetches the schema map, applies pageAction and renders a screen; each
	 * failure stage logs and forwards to adhoc_report_list with the exception message.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) 
		throws ServletException, IOException 
		{
			// Filled by one of the rendering branches below; it stays null when pageAction matches
			// none of them.
			String outputXML = null;
			// get existing user's session
			HttpSession thisSession = req.getSession(false);
			Locale locale;
	
			// For Hebrew or Arabic system languages (codes he, iw, ar) the locale is built from
			// the two-letter prefix only, so he_IL becomes Locale("he"); any other language uses
			// getLocale(req).
			String syslang = LocaleUtil.getSystemLanguage(req);
			if (syslang != null
				&& (syslang.indexOf("he") == 0
					|| syslang.indexOf("iw") == 0
					|| syslang.indexOf("ar") == 0)) {
				  try {
					locale = new Locale(syslang.substring(0,2));
				  } catch(IndexOutOfBoundsException iobe) {
				     locale = getLocale(req);
				  }
			} else {
			   locale = getLocale(req);
			}
	
			// Error messages are rebuilt for this request's locale before either screen can be
			// rendered, since both append error_messages verbatim.
			I18NMessage adhoclabels = new I18NMessage(locale,"reportingLabels");
			error_messages = getErrorMessages(adhoclabels);

	    	// These start null; reportXML and query are set only for a newly created template
	    	// here, or later from the template for every action other than addReport.
	    	AdhocReportTemplate reportTemplate = null;
    		ReportXML reportXML = null;
    		Query query = null;
    		String pageAction = null;
	        UserAuthInfo userContext = null;
	        AdhocReportManagerHome reportManagerHome = null;
	        AdhocReportManager reportManager = null;
	        HashMap availableColumnsMap = null;
			String error = "";
	
			// Only a request with an existing session reaches the designer; without one the else
			// branch forwards to /logon with a session-timeout message.
			if (thisSession != null) {
	
				Subject subject;
				AuthenticationObject signedToken = null;
				try {
                    // The Subject stored in the session yields the signed token used for every
                    // bean call below; any failure here, including a missing subject, forwards to
                    // the report list.
                    subject = (Subject) thisSession.getAttribute("subject");
                    signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			    } catch (Exception e) {
			        SystemLog.getInstance().logError(this,e.getMessage(),e);
			        forwardToServlet(req, res, "adhoc_report_list", e.getMessage());
			        return;
			    }
				
				try
				{
					// A first visit without pageAction is treated as addReport and renders the
					// column screen.
					pageAction = req.getParameter(PAGE_ACTION);
					if (pageAction == null)
					{
						pageAction = ADD_REPORT_ACTION;
					}
					// The user id from this context becomes the report author and the creator
					// recorded in ReportXML.setAll.
					userContext = getUserAuthInfo(req);
					// Looks up the report manager home by JNDI name and creates a bean used for
					// loading, previewing and saving templates in this request.
					reportManagerHome = (AdhocReportManagerHome) EJBFactory.getHome(
							"wf_ejb.enroleejb.AdhocReportManagerHome",
							adhocReportManagerHomeClass != null ? adhocReportManagerHomeClass : 
							    (adhocReportManagerHomeClass = classForName("com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerHome")));
					reportManager = reportManagerHome.create();					
					// A template already in the session wins, even over a modify request;
					// otherwise modify loads the stored report by modifyReportId, and every other
					// action starts an empty template.
					if (thisSession.getAttribute(REPORT_TEMPLATE_ATTRIBUTE) != null)
					{
						reportTemplate = 
						(AdhocReportTemplate) thisSession.getAttribute(REPORT_TEMPLATE_ATTRIBUTE);
					}
					else
					{
						// Integer.parseInt throws on a missing or non-numeric modifyReportId,
						// which the catch below turns into a forward to the report list.
						if (pageAction.equals(MODIFY_ACTION))
						{
							reportTemplate = reportManager.getReportTemplate(
									signedToken, 
									Integer.parseInt(req.getParameter("modifyReportId")));
						}
						else
						{
							// A new template gets an empty column Vector and is stored in the
							// session at once, so showFields and showFilter can read it back from
							// the session.
							reportTemplate = new AdhocReportTemplate();
							reportXML = new ReportXML();
							query = reportXML.getQuery();
							Vector columnsVector = new Vector();
							query.setColumns(columnsVector);
							reportXML.setQuery(query);
							reportTemplate.setReportXML(reportXML);
							thisSession.setAttribute(REPORT_TEMPLATE_ATTRIBUTE, reportTemplate);
						}
					}
				}
				catch (Exception e)
				{
		    		PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
		    		StandardExceptionParameters.logException(CLASS_NAME, "service", e);
		    		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e, e.getMessage());
					forwardToServlet(req, res, "adhoc_report_list", e.getMessage());
					return;
				}
	
				// Now, lets get the entities and columns
				try
				{
					// Schema map from entity name to its ColumnWrapper collection, fetched on
					// every request and passed to both renderers and to the save calls.
					availableColumnsMap = getEntityColumns(signedToken, locale);
				}
				catch (Exception e)
				{
		    		StandardExceptionParameters.logException(CLASS_NAME, "service", e);
		    		this.traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e, e.getMessage());		    		
					forwardToServlet(req,res,"adhoc_report_list", e.getMessage());
					return;					
				}
	
				// Done getting the entities....

				if (pageAction.equals(ADD_REPORT_ACTION) == false)
				{
					// Every action except addReport runs through this block, starting from the
					// template's current ReportXML and Query.
					try
					{
						// These references point into the template; the branches below change them
						// in place and then store the template again.
						reportXML = reportTemplate.getReportXML();
						query = reportXML.getQuery();
					
						// For preview and save the table list is rebuilt from what the query uses:
						// a placeholder table is set only while query.toString() is handed to
						// QueryParser, whose entity keys then become the real table list.
						if (pageAction.equals(PREVIEW_ACTION) 
								|| pageAction.equals(SAVE_REPORT_ACTION))
						{
							Vector tables = new Vector();
							tables.add("dummy");
							query.setTables(tables);
							QueryParser qp = new QueryParser(query.toString());
							HashMap entityColumns = qp.getAllEntityColumns();
							Set keys = entityColumns.keySet();
							Iterator itrKeys = keys.iterator();
							tables = new Vector();
							while (itrKeys.hasNext())
							{
								String key = (String) itrKeys.next();
								if (tables.contains(key) == false)
								{
									tables.add(key);
								}
							}
							// Removes the placeholder in case the parser reported it as an entity;
							// the stored list holds only the entities named in columns and filter.
							tables.remove("dummy");
							query.setTables(tables);
							reportXML.setQuery(query);
							// styles comes from the filter screen's stylesheet select and is
							// copied into both the ReportXML style and the template's stylesheet
							// name.
							if (req.getParameter("styles") != null) 
							{
								reportXML.setStyle(req.getParameter("styles"));
								reportTemplate.setStylesheetName(req.getParameter("styles"));
							}
							// Every previewed or saved template is marked custom and editable,
							// including one loaded through modify.
							reportTemplate.setSubtype("custom");
							reportTemplate.setEditable("Y");

							// Reports without a chosen category go to "customReports"
							String category = null;
							if ((category = req.getParameter("categories")) == null)
									category = "customReports";
							// categories comes from the filter screen's category select; when it
							// is absent the template falls back to customReports.
							reportTemplate.setCategory(category);
							reportTemplate.setReportXML(reportXML);
							this.traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "service", "Report XML = " + reportXML.getXML());
						}	
					}
					catch (Exception e)
					{
			    		StandardExceptionParameters.logException(CLASS_NAME, "service", e);		    		
			    		this.traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e, e.getMessage());
						forwardToServlet(req, res, "adhoc_report_list", e.getMessage());					
						return;
					}
					// Preview generates report data through the manager, turns it into PDF text
					// with AdhocReportGenerator.getPDF, writes it as the response body and returns
					// without rendering a screen.
					if (pageAction.equals(PREVIEW_ACTION))
					{
						try
						{
							reportXML = reportTemplate.getReportXML();
							if (req.getParameter("styles") != null) 
							{
								reportXML.setStyle(req.getParameter("styles"));
								reportTemplate.setReportXML(reportXML);
								reportTemplate.setStylesheetName(req.getParameter("styles"));
							}
							
							String result = null;

							// Now, we get the previewed report.
							//  this would return the actual report with data...
							res.setContentType("application/pdf");
							// The user's timezone offset is passed so the generated report can
							// show times for that user.
							Double userOffset = TimezoneUtil.getTimezoneOffset(req);
							// Report id -1 marks a report that is not stored; the template object
							// itself supplies columns, filter and layout.
							String reportData = reportManager.generateReport(
															signedToken, 
															-1, 
															reportTemplate, 
															locale,
															false,
															null,
															null,
															null,
															userOffset);
							// The same -1 id and template are passed again so the PDF is built for
							// the data just generated.
							result = AdhocReportGenerator.getPDF(-1, 
																 reportData, 
																 reportTemplate, 
																 signedToken, 
																 locale,
																 reportManager);
							
							// ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the
							// content length equals the string's length.
							byte[] content = result.getBytes("ISO-8859-1");
							res.setContentType("application/pdf");
							res.setContentLength(content.length);
							res.getOutputStream().write(content);
							res.getOutputStream().flush();
							return;
						}
						catch (Exception e)
						{
				    		StandardExceptionParameters.logException(CLASS_NAME, "service", e);
				    		this.traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e,e.getMessage());
							forwardToServlet(req,res,"adhoc_report_list", e.getMessage());	
						}
						// Preview ends the request whether it succeeded or was forwarded to the
						// list.
						return;
					}
					try
					{
						// The hidden modifyReport=true field, written by both screens during a
						// modify flow, chooses updateReportTemplate; without it a new template is
						// saved.
						if (pageAction.equals(SAVE_REPORT_ACTION))
						{
							if (req.getParameter(HIDDEN_MODIFY_REPORT) != null  
								&& req.getParameter(HIDDEN_MODIFY_REPORT).equals(TRUE))
							{
								reportManager.updateReportTemplate(
												signedToken, 
												reportTemplate, 
												availableColumnsMap);
							}
							else 
							{
								reportManager.saveReportTemplate(
												signedToken, 
												reportTemplate, 
												availableColumnsMap);
							}
							// Sets a session flag for the report list to refresh, then redirects;
							// removing the template after the redirect still runs because
							// sendRedirect does not end this method, and it makes the next visit
							// start a new design.
							thisSession.setAttribute("refreshReportList", "true");
							res.sendRedirect("adhoc_report_list");
							// To indicate that the designing session is over, remove the created object
							thisSession.removeAttribute(REPORT_TEMPLATE_ATTRIBUTE);
							return;
						}
						else if (pageAction.equals(MODIFY_ACTION))
						{
							// A template loaded for modify is put in the session here, before
							// showFields, which reads the template only from the session.
							thisSession.setAttribute(REPORT_TEMPLATE_ATTRIBUTE, reportTemplate);
							outputXML = showFields(req, res, signedToken, availableColumnsMap);                            
						}
						else if (pageAction.equals(ADD_FIELD_ACTION))
						{
							// Add-field also captures the header settings posted with the column
							// screen, so title and checkbox states survive every column change.
							if (req.getParameter(REPORT_TITLE) != null)
							{
								reportTemplate.setTitle(req.getParameter(REPORT_TITLE));
							}
							// Marks the template as built in the designer and records the current
							// user as author on each add.
							reportTemplate.setType("Designer");
							reportTemplate.setAuthor(userContext.getUserID());

							String styleSheet = "";
							if (reportTemplate.getStylesheetName() != null)
							{
								styleSheet = reportTemplate.getStylesheetName();
							}
							// Page size comes from adhoc.properties and is capped at 45, so a
							// configured 60 becomes 45 while 30 stays 30; a non-numeric value
							// makes parseInt throw and the request goes to the report list.
							int reportPageSize = Integer.parseInt(PropertiesManager.gInstance().getProperty("adhoc.properties","reportPageSize").trim());
							if (reportPageSize > 45)
							{
								reportPageSize = 45;
							}
							// Rewrites the ReportXML header on each add with the current time, the
							// current user, the stylesheet name, title, page size and the four
							// checkbox flags taken from parameter presence.
							reportXML.setAll(
								"1.1", 
								new Timestamp(System.currentTimeMillis()), 
								"GMT", 
								userContext.getUserID(), 
								new Timestamp(System.currentTimeMillis()), 
								"GMT", 
								userContext.getUserID(), 
								styleSheet, 
								reportTemplate.getTitle(),
								reportPageSize,
								(req.getParameter(SHOW_CREATION_DATE) != null),
								"GMT",
								(req.getParameter(SHOW_CREATED_BY) != null),
								(req.getParameter(SHOW_LOGO) != null),
								(req.getParameter(SHOW_PAGING) != null),
								"1OfN");

							reportTemplate.setReportXML(reportXML);
							// Entity and attribute names selected in the row; getReportSource
							// turns them into the stored source text.
							String table = req.getParameter(ENTITY);
							String field = req.getParameter(FIELD);

							// -1 means no function; a chosen function is kept in the column apart
							// from the source, so both branches below build the same source.
							String function = "-1";
							String source = "";
							String sourceDisplayName = "";

							// The source is "entity.attribute", or "table.column" when Helper
							// flags a name, for example Person and cn giving Person.cn; the
							// display name joins the two localized labels with a space.
							if (req.getParameter(FUNCTION) != null && (req.getParameter(FUNCTION).equals("-1") == false))
							{                              
								function = req.getParameter(FUNCTION);
								source = source + this.getReportSource(table,field,availableColumnsMap);
								sourceDisplayName = sourceDisplayName + this.getLabel(table,locale) + " " + this.getLabel(field,locale);
							}
							else
							{
								source = this.getReportSource(table,field,availableColumnsMap);
								sourceDisplayName = this.getLabel(table,locale) + " " + this.getLabel(field,locale);
							}
							// Sort type and sort order default to "0", meaning the column is not
							// sorted.
							String sortType = "0";
							if (req.getParameter(SORT) != null) 
							{
								sortType = req.getParameter(SORT);
							}
							String colSortOrder = "0";
							if (req.getParameter(COL_SORT_ORDER) != null) 
							{
								colSortOrder = req.getParameter(COL_SORT_ORDER);
							}
							// Works on a copy of the column list and stores it back with
							// setColumns only after the new column is added.
							Vector columnsVector = null;
							if (query.getColumns() == null) 
							{
								columnsVector = new Vector();
							}
							else 
							{
								columnsVector = new Vector(query.getColumns()); 
							}
							// columnId is reused when a selected column is edited, or set to one
							// more than the current count for a new one, so ids stay 1..n.
							int columnId = -1;
							boolean fromModify = false;
							ReportColumn repColumn = null;
							String selectedReportColumn = "";
							int oldSortOrder = 0;

							// Editing a column selected in the added-columns list: its id and old
							// sort order are kept, the old object is removed from the template,
							// and the list is re-read because the removal may change it; with
							// columns 1, 2, 3 and none selected the new id is 4.
							if	((req.getParameter(ADDED_FIELDS) != null) 
									&& (req.getParameter(ADDED_FIELDS).equals("-1") == false))
							{
								selectedReportColumn = req.getParameter(ADDED_FIELDS);
								//remove the existing ReportColumn
								repColumn = 
									reportTemplate.getReportColumnObject(Integer.parseInt(selectedReportColumn));
								fromModify = true;
								columnId = Integer.parseInt(selectedReportColumn);
								oldSortOrder = repColumn.getSortOrder();
								reportTemplate.removeReportColumnObject(columnId);
								
								// The removal might have changed the report Object.
								// So refresh the column Collection
								columnsVector = new Vector(query.getColumns()); 
								reportXML = reportTemplate.getReportXML();
							}
							else
							{
								// A new column gets the next id
								columnId = columnsVector.size() + 1;
							}
							// The column is always rebuilt from the posted row values; an edited
							// column keeps its id but is appended at the end of the vector.
							repColumn = new ReportColumn();
							int reportColWidth = Integer.parseInt(req.getParameter(WIDTH).trim());
							repColumn.setAll(
								columnId, table, field, source, function, 
								Integer.parseInt(colSortOrder), sortType, reportColWidth);

							// Modify the column sort order if the current selected column had a sort order earlier
							if (oldSortOrder > 0)
							{
								// There was a previous sort order.  Adjust other columns that have higher values of sort order
								if (Integer.parseInt(colSortOrder) == 0)
								{
									// When an edited column goes from sorted to unsorted, every
									// column with a higher order moves down one, keeping the
									// orders contiguous: orders 1, 2, 3 with the column at 2
									// cleared leaves the third at 2.
									if (columnsVector != null)
									{
										for (int i = 0; i < columnsVector.size(); i++)
										{
											ReportColumn column = 
												(ReportColumn) columnsVector.get(i);
											if (column.getSortOrder() > oldSortOrder)
											{
												int newSortOrder = column.getSortOrder() - 1;
												column.setSortOrder(newSortOrder);
												// Reset the column in the collection
												columnsVector.set(i, column);
											}
										}
									}
								}
							}
							// The new or edited column is added, the template is stored in the
							// session, and the column screen is rendered with the change.
							columnsVector.add(repColumn);
							reportTemplate.getReportXML().getQuery().setColumns(columnsVector);
							thisSession.setAttribute(REPORT_TEMPLATE_ATTRIBUTE, reportTemplate);
							outputXML = showFields(req, res, signedToken, availableColumnsMap);  
						}
						else if (pageAction.equals(DELETE_FIELD_ACTION))
						{
							// Deleting needs a selected column id other than -1; with no selection
							// nothing changes and the screen is just rendered again.
							String selectedReportColumn = "";
							int columnId = -1;
							ReportColumn repColumn = null;
							selectedReportColumn = "";
							if	((req.getParameter(ADDED_FIELDS) != null) 
									&& (req.getParameter(ADDED_FIELDS).equals("-1") == false))
							{
								selectedReportColumn = req.getParameter(ADDED_FIELDS);
								//remove the existing ReportColumn
								columnId = Integer.parseInt(selectedReportColumn);
								repColumn = 
									reportTemplate.getReportColumnObject(Integer.parseInt(selectedReportColumn));
								int sortOrder = repColumn.getSortOrder();								
								reportTemplate.removeReportColumnObject(columnId);
								// After removal, ids above the deleted one drop by one, so
								// deleting id 2 of ids 1 to 4 leaves 1, 2, 3; when the deleted
								// column was sorted, higher sort orders also drop by one.
								Vector reportColsColl = reportTemplate.getReportXML().getQuery().getColumns();
								
								// We need to change the column ID of the column that were higher than 
								// the one deleted
								if (reportColsColl != null)
								{
									for (int i = 0; i < reportColsColl.size(); i++)
									{
										ReportColumn column = (ReportColumn)  reportColsColl.get(i);
										if (column.getId() > columnId)
										{
											column.setId(column.getId() - 1);
										}
										// Readjust the sort orders
										if (sortOrder > 0)
										{
											if (column.getSortOrder() > sortOrder)
											{
												int oldSortOrder = column.getSortOrder();
												column.setSortOrder(oldSortOrder - 1);
												reportColsColl.set(i, column);
											}
										}
										reportTemplate.getReportXML().getQuery().setColumns(reportColsColl);
									}
								}
							}
							
							// Stores the template even when nothing was deleted, then renders the
							// column screen.
							thisSession.setAttribute(REPORT_TEMPLATE_ATTRIBUTE, reportTemplate);
							outputXML = showFields(req, res, signedToken, availableColumnsMap);  
						}
						else if (
							(pageAction.equals(CHANGE_ENTITY_ACTION)) 
							|| (pageAction.equals(CHANGE_SELECTION_ACTION)))
						{
							// Changing the entity or the selected column only re-renders;
							// showFields echoes the posted values or loads the selected column
							// back into the row.
							outputXML = showFields(req, res, signedToken, availableColumnsMap);                            
						}
						else if (pageAction.equals(SHOW_FILTER_ACTION))
						{
							// Continue from the column screen captures the header settings the
							// same way as add-field, then moves to the filter screen.
							if (req.getParameter(REPORT_TITLE) != null)
							{
								reportTemplate.setTitle(req.getParameter(REPORT_TITLE));
							}
							reportTemplate.setType("Designer");
							reportTemplate.setAuthor(userContext.getUserID());
							String styleSheet = "";
							if (reportTemplate.getStylesheetName() != null)
							{
								styleSheet = reportTemplate.getStylesheetName();
							}
							// Stores an empty name when none was set, so the template's stylesheet
							// name is never null after this step.
							reportTemplate.setStylesheetName(styleSheet);
							// Same page-size cap of 45 as in the add-field branch.
							int reportPageSize = Integer.parseInt(PropertiesManager.gInstance().getProperty("adhoc.properties","reportPageSize").trim());
							if (reportPageSize > 45)
							{
								reportPageSize = 45;
							}
							reportXML.setAll(
								"1.1", 
								new Timestamp(System.currentTimeMillis()), 
								"GMT", 
								userContext.getUserID(), 
								new Timestamp(System.currentTimeMillis()), 
								"GMT", 
								userContext.getUserID(), 
								styleSheet, 
								reportTemplate.getTitle(),
								reportPageSize,
								(req.getParameter(SHOW_CREATION_DATE) != null),
								"GMT",
								(req.getParameter(SHOW_CREATED_BY) != null),
								(req.getParameter(SHOW_LOGO) != null),
								(req.getParameter(SHOW_PAGING) != null),
								"1OfN");
							reportTemplate.setReportXML(reportXML);
							thisSession.setAttribute(REPORT_TEMPLATE_ATTRIBUTE, reportTemplate);
							outputXML = showFilter(req, res, signedToken, availableColumnsMap);                            
						}
						else if (
							pageAction.equals(CHANGE_FILTER_SELECTION_ACTION)
							|| pageAction.equals(CHANGE_FILTER_ENTITY1_ACTION)
							|| pageAction.equals(CHANGE_FILTER_ENTITY2_ACTION))
						{
							// Changing the selected clause or either entity only re-renders;
							// showFilter fills the two filter rows from the request or from the
							// chosen clause.
							outputXML = showFilter(req, res, signedToken, availableColumnsMap);                            
						}
						else if (pageAction.equals(ADD_FILTER_ACTION))
						{
                            // Reads the template from the session again before adding a clause to
                            // its filter text.
                            reportTemplate = (AdhocReportTemplate) thisSession.getAttribute(REPORT_TEMPLATE_ATTRIBUTE);
        			        // Get the required parameters
                            String entity1 = req.getParameter(ENTITY1);
							String field1 = req.getParameter(FIELD1);
							String operator = req.getParameter("operator");
							String entity2 = req.getParameter(ENTITY2);
							String field2 = req.getParameter(FIELD2);
							String condition = req.getParameter("condition");

							// Checks the posted pieces that go straight into the filter text: each
							// function must be absent, -1 or a name from HandleDBFunctions, the
							// operator must match the first or second entry of some operator in
							// Constants, and the condition must be absent, -1, AND or OR.
							Vector knownFunctions = new HandleDBFunctions().getFunctions();
							if (!isListedFunction(req.getParameter(FUNCTION1), knownFunctions)
								|| !isListedFunction(req.getParameter(FUNCTION2), knownFunctions)
								|| !isListedOperator(operator, Constants.getOperators())
								|| (condition != null
									&& !condition.equals("-1")
									&& !condition.equals("AND")
									&& !condition.equals("OR")))
							{
								// The exception is caught below and forwarded to the report list
								// with this message.
								throw new IllegalArgumentException("Unsupported filter expression");
							}
							
							// Builds "[f1(]source1[)] operator [f2(]source2[)] [condition] "; for
							// example Person, cn, "=", user input and AND with no functions gives
							// "Person.cn = '_USERINPUT_' AND ".
							String filter = "";
							String function = "-1";
							if (req.getParameter(FUNCTION1) != null 
								&& (req.getParameter(FUNCTION1).equals("-1") == false))
							{
								function = req.getParameter(FUNCTION1);
								filter = function + "(";
								filter = filter + this.getReportSource(entity1,field1,availableColumnsMap);
								filter = filter + ")";
							}
							else
							{
								filter = filter + this.getReportSource(entity1,field1,availableColumnsMap);
							}
							// The operator is placed between single spaces exactly as posted.
							filter = filter + " " + operator + " ";
							function = "-1";
							// The right side is either another column source or the user-input
							// placeholder, wrapped in function2 when one is chosen.
							if (
								req.getParameter(FUNCTION2) != null 
								&& (req.getParameter(FUNCTION2).equals("-1") == false))
							{
								function = req.getParameter(FUNCTION2);
								filter = filter +function + "(";
								
								// The user input placeholder is passed through unchanged
								if (entity2.equals("'_USERINPUT_'"))
								{
									filter = filter + "'_USERINPUT_'";
								}
								else 
								{
									filter = filter + this.getReportSource(entity2,field2,availableColumnsMap);
								}
								filter = filter + ")";
								filter = filter + " ";
							}
							else
							{
								if (entity2.equals("'_USERINPUT_'"))
								{
									filter = filter + "'_USERINPUT_'";
								}
								else 
								{
									filter = filter + this.getReportSource(entity2,field2,availableColumnsMap);
								}
								filter = filter + " ";
							}
							// A condition other than -1 is appended with a trailing space, which
							// links this clause to the next.
							if (req.getParameter("condition").equals("-1") == false)
							{
								filter = filter + req.getParameter("condition");
								filter = filter + " ";
							}
							// 0 means no clause is selected, so the new clause is appended; a
							// value n replaces the n-th clause.
							String selected_filter_entry = "0";
                            if (req.getParameter(SELECTED_FILTER_ENTRY) != null)
                            {
                                selected_filter_entry = req.getParameter(SELECTED_FILTER_ENTRY);
                            }
							// Replacement rebuilds the filter in clause order, putting the new
							// text at position n; with clauses A, B, C and selection 2 the result
							// is A, the new clause, then C.
							String newFilter = "";
							reportXML = reportTemplate.getReportXML();
    						query = reportXML.getQuery();
                            // Clause entries from Helper.getClauseCollection are String arrays
                            // whose element 1 holds the clause text.
                            if (selected_filter_entry.equals("0") == false)
                            {
                                if (query.getFilter() != null)
                                {
                                    Vector clauseVector = 
                                        Helper.getClauseCollection(query.getFilter());
                                    for (int i = 0; i < clauseVector.size(); i++)
                                    {
                                        if (i != (Integer.parseInt(selected_filter_entry) -1))
                                        {
                                            newFilter = newFilter + ((String[])clauseVector.get(i))[1];
                                        }
                                        else
                                        {
                                            newFilter = newFilter + filter;
                                        }    
                                    }
                                }    
                            }
                            else
                            {
                                // Appending concatenates onto the existing filter text, or onto ""
                                // when there is none.
                                if (query.getFilter() != null)
                                {
                                    newFilter = query.getFilter();
                                }
                                newFilter = newFilter + filter;    
                            }
                            if (newFilter == null) newFilter = "";
    						query.setFilter(newFilter);
							reportXML.setQuery(query);
							reportTemplate.setReportXML(reportXML);
							thisSession.setAttribute(REPORT_TEMPLATE_ATTRIBUTE, reportTemplate);
							outputXML = showFilter(req, res, signedToken, availableColumnsMap);                            
						}
						else if (pageAction.equals(DELETE_FILTER_ACTION))
						{
							// A selection other than -1 rebuilds the filter without the chosen
							// 1-based clause; selection 0 from the placeholder matches no
							// position, so every clause is kept.
							String selected_filter_entry = req.getParameter(SELECTED_FILTER_ENTRY);	
							if (selected_filter_entry != null 
								&& selected_filter_entry.equals("-1") == false)
							{
								
								reportXML = reportTemplate.getReportXML();
								query = reportXML.getQuery();
								if (query.getFilter() != null)
								{
									Vector clauseVector = 
										Helper.getClauseCollection(query.getFilter());
									
									String newFilter = "";
									String deletedFilter = "";
									// With clauses A, B, C and selection 2, the new filter is A
									// followed by C.
									for (int i = 0; i < clauseVector.size(); i++)
									{
										if (i != (Integer.parseInt(selected_filter_entry) -1))
										{
											newFilter = newFilter + ((String[])clauseVector.get(i))[1];
										}
										else
										{
											deletedFilter = ((String[])clauseVector.get(i))[1];
										}
									}
	
									// The shortened filter is written back and the template stored
									// before the filter screen is rendered.
									query.setFilter(newFilter);
									reportXML.setQuery(query);
									reportTemplate.setReportXML(reportXML);
									thisSession.setAttribute(REPORT_TEMPLATE_ATTRIBUTE, reportTemplate);
								} 
							}
							// The filter screen is rendered even when nothing was deleted.
							outputXML = showFilter(req, res, signedToken, availableColumnsMap);                            
						}
						else if (pageAction.equals(SAVE_FILTER_ACTION))
						{
							// Only re-renders the filter screen from the session template.
							outputXML = showFilter(req, res, signedToken, availableColumnsMap);                            
						}
					}
					catch (Exception e)
					{
			    		StandardExceptionParameters.logException(CLASS_NAME, "service", e);
			    		this.traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e, e.getMessage());
						forwardToServlet(req,res, "adhoc_report_list", e.getMessage());	
						return;
					}
				}
				else
				{
					// addReport, including a first visit with no pageAction, renders the column
					// screen straight from the session template.
					try
					{
						// This is the initial show screen
						outputXML = showFields(req, res, signedToken, availableColumnsMap);                            
					}
					catch (Exception e)
					{
			    		StandardExceptionParameters.logException(CLASS_NAME, "service", e);
			    		this.traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e, e.getMessage());
						forwardToServlet(req,res, "adhoc_report_list", e.getMessage());	
						return;
					}
				}
				// toHtml turns the page XML into the response; any exception from it forwards to
				// the report list.
				try
				{
					// Now push the XML to the HTML
					toHtml(outputXML, req, res);
				}
				catch (Exception e)
				{
		    		StandardExceptionParameters.logException(CLASS_NAME, "service", e);
		    		this.traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e, e.getMessage());
					forwardToServlet(req,res, "adhoc_report_list", e.getMessage());
					return;
				}
			} // session is valid
			else
			{
				try
			    {
					// The timeout message comes from tmsMessages and is placed in the message
					// request attribute before forwarding to /logon.
					I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
			        String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
			        req.setAttribute("message", message);
			        getServletContext().getRequestDispatcher("/logon").forward(req,res);
			    }
				catch (Exception e)
			    {
		    		StandardExceptionParameters.logException(CLASS_NAME, "service", e);
		    		this.traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e, e.getMessage());
					forwardToServlet(req,res, "adhoc_report_list", e.getMessage());
					return;
			    }
			}
		} //service...

	private void forwardToServlet(HttpServletRequest req, HttpServletResponse res, String URL, String errorMessage)
		throws IOException, ServletException
	{
		// The error text reaches the target as the message request attribute.
		req.setAttribute("message", errorMessage);
		try
		{
			// The target is resolved relative to the context root, so "adhoc_report_list" becomes
			// "/adhoc_report_list".
			RequestDispatcher dispatcher =
				this.getServletContext().getRequestDispatcher("/" + URL);
			dispatcher.forward(req,res);
		}
		catch (Exception e2)
		{
    		// A failed forward is logged and rethrown as a ServletException carrying only the
    		// original message.
    		StandardExceptionParameters.logException(CLASS_NAME, "forwardToServlet", e2);		    		
    		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "forwardToServlet", e2, e2.getMessage());    		
			throw new ServletException(e2.getMessage());
		}
	}


	/**
	 * showFields - This method creates an XML with all the necessary 
	 * content required to show the designing interface
	 * @param req - HttpServletRequest
	 * @param res - HttpServletResponse
	 * @return - String - An XML is returned 	
	 */
	private String showFields (
		HttpServletRequest req, 
		HttpServletResponse res, 
		AuthenticationObject signedToken,
		Map columnsMap)
		throws 
			ApplicationException, 
			AdhocReportException, 
			IOException, 
			RemoteException,
			ServletException,			
			SQLException,
			NamingException,
			CreateException,
			RemoveException
		{
			// Uses getLocale(req) directly, without the he/iw/ar handling in service; service puts
			// the template in the session before each call, and the method reads it only from
			// there.
			Locale locale = getLocale(req);
			I18NMessage labels = new I18NMessage(locale, "Labels");
			I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
			I18NMessage messages = new I18NMessage(locale, "Messages");

			StringBuffer xml = new StringBuffer();
		
			String label = "";
			// getSession(false) returns the session that service has already checked.
			HttpSession thisSession = req.getSession(false);
			AdhocReportTemplate reportTemplate = 
				(AdhocReportTemplate) thisSession.getAttribute(REPORT_TEMPLATE_ATTRIBUTE);

			ReportXML reportXML = reportTemplate.getReportXML();
			// Falls back to an empty ReportXML when the template has none.
			if (reportXML == null) reportXML = new ReportXML();
			
			String pageAction = "";
			if (req.getParameter(PAGE_ACTION) != null) pageAction = req.getParameter(PAGE_ACTION);

			// Page Param declarations
			boolean show_creation_date = false;
			boolean show_created_by = false;
			boolean show_logo = false;
			boolean show_paging = false;
			String reportTitle = "";

			// -1 means nothing chosen in a drop-down, "0" means unsorted, and 5 is the default
			// width; componentsOfSource receives function, table and column parsed from a stored
			// source.
			String selectedReportColumn = "-1";
			String selectedEntity = "-1";
			String selectedField = "-1";
			String selectedFunction = "-1";
			String selected_sortType = "0";
			String selected_sortOrder = "0";
			// Reset to -1 before each parse because Helper.getComponentsOfSource fills the array
			// in place.
			String[] componentsOfSource = {"-1","-1","-1"};
			String selecteFieldValue = "";
			String selected_width = "5";
			// After a delete the posted id is not used, since that id may now belong to another
			// column after renumbering.
			if (
				req.getParameter(ADDED_FIELDS) != null 
				&& (pageAction.equals(DELETE_FIELD_ACTION) == false))
			{
				selectedReportColumn = req.getParameter(ADDED_FIELDS);
			}

			// Entity names from the schema map feed the entity drop-down.
			Set keys = columnsMap.keySet();
			Iterator it2 = keys.iterator();

			// This logic is based on the action that has led me to this screen
			if (pageAction.equals(CHANGE_SELECTION_ACTION) || pageAction.equals(ADD_FIELD_ACTION))
			{
				// After change-selection or add-field the header fields are echoed from the
				// request; a selected column is loaded back into the row from its stored source,
				// otherwise only the posted entity is kept.
				show_creation_date = (req.getParameter(SHOW_CREATION_DATE) != null);
				show_created_by = (req.getParameter(SHOW_CREATED_BY) != null);
				show_logo = (req.getParameter(SHOW_LOGO) != null);
				show_paging = (req.getParameter(SHOW_PAGING) != null);
				if (req.getParameter(REPORT_TITLE) != null) reportTitle = req.getParameter(REPORT_TITLE);
				if (selectedReportColumn.equals("-1") == false)
				{
					// An unknown id gives null, and the row then keeps its defaults.
					ReportColumn repCol = reportTemplate.getReportColumnObject(Integer.parseInt(selectedReportColumn));
					if (repCol != null)
					{
						componentsOfSource[0] = "-1";
						componentsOfSource[1] = "-1";
						componentsOfSource[2] = "-1";
						// The stored source holds table and column names; they are mapped back to
						// entity and attribute names below so the drop-downs can select them.
						Helper.getComponentsOfSource(repCol.getSource(), componentsOfSource);
						selectedFunction = componentsOfSource[0];
						selectedEntity = componentsOfSource[1];
						selectedField = componentsOfSource[2];
						selected_sortType = repCol.getSortType();
						selected_sortOrder = repCol.getSortOrder() + "";
						selected_width = repCol.getWidth() + "";
						//	get the entity name from the table name
						selectedEntity = this.getEntityName(selectedEntity, columnsMap);															
						selectedField = this.getAttributeName(selectedEntity, selectedField, columnsMap);
					}
				} 
				else
				{
					// A new row keeps the posted entity so its field list can be filled; field,
					// function and sort fall back to defaults.
					if (req.getParameter(ENTITY) != null)
						selectedEntity = req.getParameter(ENTITY);
				}
			} 
			else if (pageAction.equals(CHANGE_ENTITY_ACTION))
			{
				// After an entity change every row value is echoed except the field, which resets
				// to -1 because its options depend on the entity.
				show_creation_date = (req.getParameter(SHOW_CREATION_DATE) != null);
				show_created_by = (req.getParameter(SHOW_CREATED_BY) != null);
				show_logo = (req.getParameter(SHOW_LOGO) != null);
				show_paging = (req.getParameter(SHOW_PAGING) != null);

				if (req.getParameter(REPORT_TITLE) != null)
					reportTitle = req.getParameter(REPORT_TITLE);
				if (req.getParameter(ENTITY) != null)
					selectedEntity = req.getParameter(ENTITY);
					
				// Function, sort type and sort order are taken as posted.
				selectedFunction = req.getParameter(FUNCTION);
				selected_sortType = req.getParameter(SORT);
				selected_sortOrder = req.getParameter(COL_SORT_ORDER); 
				if (req.getParameter(WIDTH) != null) 
					selected_width = req.getParameter(WIDTH);
			}
			else
			{
				// For addReport, modify and delete, the header state comes from the stored
				// ReportXML instead of the request.
				show_creation_date = reportXML.showTimestamp();
				show_created_by = reportXML.showUser();
				show_logo = reportXML.showLogo();
				show_paging = reportXML.showPageNumbers();
				if (reportTemplate.getTitle() != null)
				{
					// The stored title is passed through adhoclabels.getMessage before it is shown
					// in the title box.
					reportTitle = adhoclabels.getMessage(reportTemplate.getTitle());
				}
			}

			// Page skeleton: page, then head with path info, then body with cue, help icon and
			// form; the body action posts back to this servlet.
			Tag page = new Tag("page");
			page.addAttribute("name", CREATE_REPORT_PAGE);
			xml.append(page.open());
			
			Tag head = new Tag("head");
			xml.append(head.open());
			
            Tag pathInfoTag = new Tag("pathInfo");
			
			// Direction of the Labels bundle's language goes on pathInfo so the path can be laid
			// out right to left.
			pathInfoTag.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
			
            xml.append(pathInfoTag.open());

			// The path text comes from Labels and the final segment from reportingLabels.
			Tag pathTag = new Tag("path",labels.getMessage(PATHTEXT));
			xml.append(pathTag.toString());
			Tag pathFinalTag = new Tag("finalPath",adhoclabels.getMessage(REPORT_DESIGNER));
			xml.append(pathFinalTag.toString());
			xml.append(pathInfoTag.close());

			xml.append(head.close());
			Tag body = new Tag("body");
			body.addAttribute("action",SERVLET_NAME);
			xml.append(body.open());
			Tag cue = new Tag("cue",adhoclabels.getMessage(REPORT_DESIGNER_CUE));
			xml.append(cue.toString());
			// Modify flows get the modify help topic, detected either from the current action or
			// from the hidden modifyReport field.
			final String helpTopic = ((pageAction.equals(MODIFY_ACTION)) || (req.getParameter(HIDDEN_MODIFY_REPORT) != null  && req.getParameter(HIDDEN_MODIFY_REPORT).equals(TRUE)))? "ADHOC_REPORT_MODIFY": "ADHOC_REPORT_ADD";
			xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));
			
			// submitButton is false here, so the form's buttons are the ones built below.
			Tag form = new Tag("form");
			form.addAttribute("submitButton",FALSE);
			xml.append(form.open());

			// Create one table
			Tag list = null;
			Tag cella = null;
			Tag cellb = null;   	
			Tag cellc = null;   	
			Tag input = null;
			Tag input_temp = null;
			Tag tableStructure = null;
			Tag listHeader = null;
			Tag listBody = null;
			Tag option0 = null;
			
			Tag formElement = null;
			
	    	// Gather data for the list:
	        String entity = null;
	        String attr = null;
	        String entityDisp = null;
	        String colDisp = null;
	        Collection columns = null;
	        Iterator colsItr = null;
	        Iterator entitiesItr = null;
	        ColumnWrapper colWrap = null;
	        Collection reportColsColl = null;
	        Iterator columnItr = null;

			// Localized captions for the report layout sections are passed as attributes of
			// tableStructure.
			tableStructure = new Tag("tableStructure");
			tableStructure.addAttribute(REPORT_HEADER_VAR,adhoclabels.getMessage(REPORT_HEADER));
			tableStructure.addAttribute(REPORT_TIME_VAR,adhoclabels.getMessage(REPORT_TIME));
			tableStructure.addAttribute(REPORT_AUTHOR_VAR,adhoclabels.getMessage(REPORT_AUTHOR));
			tableStructure.addAttribute(PAGE_HEADER_VAR,adhoclabels.getMessage(PAGE_HEADER));
			tableStructure.addAttribute(REPORT_TITLE_VAR,adhoclabels.getMessage(REPORT_TITLE_STR));
			tableStructure.addAttribute(PAGE_INFO_VAR,adhoclabels.getMessage(PAGE_INFO));
			tableStructure.addAttribute(PAGE_FOOTER,adhoclabels.getMessage(PAGE_FOOTER));
			tableStructure.addAttribute(REPORT_PAGING_VAR,adhoclabels.getMessage(REPORT_PAGING));
			tableStructure.addAttribute(ADDED_COLUMNS_VAR,adhoclabels.getMessage(ADDED_COLUMNS));
			 
			xml.append(tableStructure.open());
			

			// Checkboxes echo the current header state by adding checked only when the flag is
			// set.
			input_temp = new Tag("firstInput");
			xml.append(input_temp.open());
			input = new Tag("input");
			input.addAttribute("type","checkbox");
			input.addAttribute("name","show_creation_date");
			if (show_creation_date) input.addAttribute("checked","true");
			xml.append(input.open(true));
			xml.append(input_temp.close());

			
			input_temp = new Tag("secondInput");
			xml.append(input_temp.open());
			input = new Tag("input");
			input.addAttribute("type","checkbox");
			input.addAttribute("name","show_created_by");
			if (show_created_by) input.addAttribute("checked","true");
			xml.append(input.open(true));
			xml.append(input_temp.close());

			// The logo option is a hidden input with value true, so every column-screen submit
			// includes show_logo and the logo flag is set.
			input_temp = new Tag("thirdInput");
			xml.append(input_temp.open());
			input = new Tag("input");
			input.addAttribute("type","hidden");
			input.addAttribute("name","show_logo");
			input.addAttribute("value","true");
			xml.append(input.open(true));
			xml.append(input_temp.close());			
			
			// The title box shows the escaped current title and posts it back as reportTitle.
			input = new Tag("input");			
			input.addAttribute("type","text");
			input.addAttribute("name",REPORT_TITLE);
			input.addAttribute("value", escapeSpecialCharactersInTitle(reportTitle));
			input.addAttribute("size","40");
			xml.append(input.open(true));
			
	    	// First list: one editable row with function, entity, field, width, sort type and sort
	    	// order, plus add and delete buttons.
	    	Tag outerList = new Tag("listOne");			
			xml.append(outerList.open());
			list = new Tag("list");
			list.addAttribute("dataCols",DATA_COLS_VAL);
			list.addAttribute("actionCols",ACTION_COLS_VAL);
			xml.append(list.open());
			
			listHeader = new Tag("listHeader");
			// To avoid abort check button when there is no entry in the filter fields
			listHeader.addAttribute("noAbort","true");
			// The header cells follow the order of the data cells in the row below.
			xml.append(listHeader.open());
			Tag colHeader0 = new Tag("colHeader",adhoclabels.getMessage(FUNCTION_LABEL));
			xml.append(colHeader0.toString());
			Tag colHeader1 = new Tag("colHeader",adhoclabels.getMessage(TABLE_LABEL));
			xml.append(colHeader1.toString());
			Tag colHeader2 = new Tag("colHeader",adhoclabels.getMessage(FIELD_LABEL));
			xml.append(colHeader2.toString());
			Tag colHeaderForWidth = new Tag("colHeader",adhoclabels.getMessage(WIDTH_LABEL));
			xml.append(colHeaderForWidth.toString());			
			Tag colHeader3 = new Tag("colHeader",adhoclabels.getMessage(SORT_LABEL));
			xml.append(colHeader3.toString());
			Tag colHeader4 = new Tag("colHeader",adhoclabels.getMessage(SORT_ORDER_LABEL));
			xml.append(colHeader4.toString());

			xml.append(listHeader.close());

			listBody = new Tag("listBody");
			xml.append(listBody.open());
			
			// The row's select names are the request parameters read by the add-field and
			// change-entity branches of service.
			Tag row1 = new Tag("row");
			xml.append(row1.open());
			Tag cellFunction = new Tag("data");
			xml.append(cellFunction.open());
			Tag cellFuncSelect = new Tag("select");
			cellFuncSelect.addAttribute("name",FUNCTION);
			xml.append(cellFuncSelect.open());
			option0 = new Tag("option",adhoclabels.getMessage(SELECT_FUNCTION));
			option0.addAttribute("value","-1");
			if (selectedFunction.equals("-1")) 
				option0.addAttribute(SELECTED,"true");
			xml.append(option0.toString());
			 
			// Function options are sorted by localized label, and a map from label back to
			// function name supplies each option value.
			List sortedList = new Vector();
			HashMap map = new HashMap();

			// Get the supported database functions
			HandleDBFunctions dbFunctions = new HandleDBFunctions();
			Vector dbFunctionsColl = dbFunctions.getFunctions();
			// Each HandleDBFunctions entry is a String array whose element 0 is the function name
			// and message key.
			for (Iterator funcItr = dbFunctionsColl.iterator(); funcItr.hasNext();)
			{
				String[] function = (String[]) funcItr.next();
				String key = adhoclabels.getMessage(function[0]);
				sortedList.add(key);
				map.put(key,function[0]);
			}
			// Sorting by label keeps the list alphabetical in the user's language; two functions
			// with the same label end up with the same map entry.
			Collections.sort(sortedList);

			for (Iterator funcItr = sortedList.iterator(); funcItr.hasNext();)
			{
				String function = (String)funcItr.next();
				String funcName = (String) map.get(function);
				option0 = new Tag("option",function);
				option0.addAttribute("value",funcName);
				if (selectedFunction.equals(funcName))
					option0.addAttribute(SELECTED,"true");
				xml.append(option0.toString());
			}
			
			xml.append(cellFuncSelect.close());
			xml.append(cellFunction.close());
			

			cella = new Tag("data");
			xml.append(cella.open());
			Tag cell1 = new Tag("select");
			cell1.addAttribute("name",ENTITY);
			cell1.addAttribute(SELECT_ACTION,JAVASCRIPT_CHANGE_ENTITY);
			xml.append(cell1.open());
			option0 = new Tag("option",adhoclabels.getMessage(SELECT_ENTITY));
			option0.addAttribute("value","-1");
			if (selectedEntity.equals("-1")) 
				option0.addAttribute(SELECTED,"true");
			xml.append(option0.toString());
			
			// The same list and map are reused for entities, sorted by the label from getLabel
			// with the entity key as value.
			sortedList.clear();				
			map.clear();
			entitiesItr = keys.iterator();
			
			while(entitiesItr.hasNext())
			{
				entity = (String) entitiesItr.next();
				String key = this.getLabel(entity, locale);
				sortedList.add(key);
				map.put(key, entity);
			} // end of while
			Collections.sort(sortedList);
			
			entitiesItr = sortedList.iterator();
			while(entitiesItr.hasNext())
			{
				entityDisp = (String) entitiesItr.next();
				entity = (String)map.get(entityDisp);
				
				// Labels and keys are escaped because they are placed into tag text and
				// attributes.
				option0 = new Tag("option",escapeSpecialCharactersInTitle(entityDisp));
				option0.addAttribute("value",escapeSpecialCharactersInTitle(entity));	
				
				if (selectedEntity.equals(entity))
					option0.addAttribute(SELECTED,"true");
				xml.append(option0.toString());	
			} // end of while(entitiesItr.hasNext())
			xml.append(cell1.close());
			xml.append(cella.close());
			
			cellb = new Tag("data");
			xml.append(cellb.open());
			cell1 = new Tag("select");
			cell1.addAttribute("name",FIELD);
			xml.append(cell1.open());
			option0 = new Tag("option",adhoclabels.getMessage(SELECT_FIELD));
			option0.addAttribute("value","-1");
			if (selectedField.equals("-1"))
				option0.addAttribute(SELECTED,"true");
			xml.append(option0.toString());
			// Field options are built only when an entity is chosen, from that entity's
			// ColumnWrapper collection.
			if (selectedEntity.equals("-1") == false)
			{
				// selectedEntity must be a key of columnsMap here; a table name that getEntityName
				// could not map gives no collection.
				columns = (Collection) columnsMap.get(selectedEntity);	
				
				colsItr = columns.iterator();
				sortedList.clear();
				map.clear();
				while(colsItr.hasNext())
				{
					colWrap = (ColumnWrapper) colsItr.next();
					attr = colWrap.getAttributeName();
					// For policy membership the label comes from the column name
					String key;
					// For ProvisioningPolicy's erpolicymembership the label comes from the column
					// name instead of the attribute name.
					if (selectedEntity.equalsIgnoreCase("ProvisioningPolicy") && attr.equalsIgnoreCase("erpolicymembership")) {
						key = this.getLabel(colWrap.getColumnName(), locale);
					} else {
						key = this.getLabel(colWrap.getAttributeName(), locale);
					}
					// ersupervisor and manager labels get the attribute name appended in brackets,
					// which sets them apart even when their labels are the same.
					if (colWrap.getAttributeName().equalsIgnoreCase("ersupervisor") ||
					    colWrap.getAttributeName().equalsIgnoreCase("manager")) {
						key = key + " [" + colWrap.getAttributeName() + "]";
					}
					sortedList.add(key);
					map.put(key,colWrap);
				}
				Collections.sort(sortedList);
				colsItr = sortedList.iterator();
				while(colsItr.hasNext())
				{

					colDisp = (String)colsItr.next();
					colWrap = (ColumnWrapper) map.get(colDisp);
					attr = colWrap.getAttributeName();
					// For policy membership use the column name as the value
					if(selectedEntity.equalsIgnoreCase("ProvisioningPolicy") && 
					       attr.equalsIgnoreCase("erpolicymembership") )
					     attr=colWrap.getColumnName();
					
					// Option value is the attribute name, or the column name for policy
					// membership, matching what getAttributeName returns when a stored column is
					// loaded.
					Tag option15 =
						new Tag("option",escapeSpecialCharactersInTitle(colDisp));
					option15.addAttribute("value",escapeSpecialCharactersInTitle(attr));
					
					if (selectedField.equals(attr))
						option15.addAttribute(SELECTED,"true");
					xml.append(option15.toString());
						
				} // end of while(colsItr.hasNext())
			}
			xml.append(cell1.close());
			xml.append(cellb.close());

			// Width choices are fixed, and a stored width not in the list shows with no option
			// selected.
			Tag cellWidth = new Tag("data");
			xml.append(cellWidth.open());
			cell1 = new Tag("select");
			cell1.addAttribute("name",WIDTH);
			xml.append(cell1.open());
			// The first loop emits 1, 5, 10, 15, 20: it prints widthValue and then sets it to i
			// plus step, so the first value is 1, not 0.
			int step = 5;
			int widthValue = 1;
			for (int i = 0; i < 25;i = i + step) {
			    option0 = new Tag("option",widthValue + "");
				option0.addAttribute("value",widthValue + "");
				if (selected_width.equals(widthValue + ""))
					option0.addAttribute(SELECTED,"true");
				xml.append(option0.toString());	
				widthValue = i + step;
			}
			// The second loop emits 25, 35, 45, 55, 65, stopping once i passes MAX_WIDTH.
			step = 10;
			widthValue = 25;
			for (int i = 25; i <= MAX_WIDTH; i = i + step)
			{
			    option0 = new Tag("option",widthValue + "");
				option0.addAttribute("value",widthValue + "");
				if (selected_width.equals(widthValue + ""))
					option0.addAttribute(SELECTED,"true");
				xml.append(option0.toString());	
				widthValue = i + step;
			}
			xml.append(cell1.close());
			xml.append(cellWidth.close());
			
			// Sort type options post 0, ASC or DESC, the values stored as the column's sort type.
			cellc = new Tag("data");
			xml.append(cellc.open());
			cell1 = new Tag("select");
			cell1.addAttribute("name",SORT);
			xml.append(cell1.open());
			option0 = new Tag("option",adhoclabels.getMessage(SORT_TYPE_NONE));
			option0.addAttribute("value","0");
			if (selected_sortType.equals("0")) 
				option0.addAttribute(SELECTED,"true");
			xml.append(option0.toString());	
			option0 = new Tag("option",adhoclabels.getMessage(SORT_TYPE_ASC));
			option0.addAttribute("value","ASC");
			if (selected_sortType.equals("ASC"))
				option0.addAttribute(SELECTED,"true");
			xml.append(option0.toString());	
			option0 = new Tag("option",adhoclabels.getMessage(SORT_TYPE_DESC));
			option0.addAttribute("value","DESC");
			if (selected_sortType.equals("DESC"))
				option0.addAttribute(SELECTED,"true");
			xml.append(option0.toString());	
			xml.append(cell1.close());
			xml.append(cellc.close());

			// Get the  number of the order by columns
			if (reportTemplate != null)
			{
				// The current column list is read once and used both for the next free sort order
				// and for the added-columns list.
				reportXML = reportTemplate.getReportXML();
    			Query query = reportXML.getQuery();
    			reportColsColl = query.getColumns();
				columnItr = reportColsColl.iterator();
			}			

			// The sort order offers only two choices: blank for 0, and either the row's current
			// order or the next free one.
			Tag celld = new Tag("data");
			xml.append(celld.open());
			cell1 = new Tag("select");
			cell1.addAttribute("name",COL_SORT_ORDER);
			xml.append(cell1.open());
			option0 = new Tag("option","");
			option0.addAttribute("value","0");
			if (selected_sortOrder.equals("0"))
				option0.addAttribute(SELECTED,"true");
			xml.append(option0.toString());
			// An edited column that already had an order keeps exactly that order as its only
			// choice.
			if (selected_sortOrder.equals("0") == false)
			{
				option0 = new Tag("option",escapeSpecialCharactersInTitle(new String((selected_sortOrder+"").getBytes("UTF-8"))));
				option0.addAttribute("value",escapeSpecialCharactersInTitle(selected_sortOrder+""));
				option0.addAttribute(SELECTED,"true");
				xml.append(option0.toString());	
			}
			else
			{
				// Now, we get the highest sort order in use, so that
				//  we can give the next sort order to this new column
				int highestSortOrder =0;
				// The next free order is one more than the highest in use: orders 1 and 3 give 4,
				// and no sorted column gives 1.
				if (reportColsColl != null)
				{
					for (Iterator itr = reportColsColl.iterator();itr.hasNext();)
					{
						ReportColumn column = (ReportColumn) itr.next();
						if (column.getSortOrder() > 0)
						{
							if (highestSortOrder < column.getSortOrder())
							{
								highestSortOrder = column.getSortOrder();
							}							
						}
					}
				}
			
				// Gaps are not filled, because only the maximum counts.
				highestSortOrder++;

				option0 = new Tag("option",new String((highestSortOrder+"").getBytes("UTF-8")));
				option0.addAttribute("value",highestSortOrder + "");
				if (selected_sortOrder.equals(highestSortOrder + ""))
					option0.addAttribute(SELECTED,"true");
				xml.append(option0.toString());	
			}
			
			xml.append(cell1.close());
			xml.append(celld.close());
				
			xml.append(row1.close());
			xml.append(listBody.close());
			xml.append(list.close());
			xml.append(outerList.close());
			
			// Add and delete post addField and deleteField through takeAction, with the row values
			// and the added-columns selection.
			Tag button = new Tag("button");
			xml.append(button.open());
			Tag url = new Tag("url",JAVASCRIPT_ADDFIELD);
			xml.append(url.toString());
			String altText = adhoclabels.getMessage(ADD_FIELD_ALT);
			Tag alt = new Tag("alt",altText);
			xml.append(alt.toString());
			Tag image = new Tag("image",ADD_IMAGE);
			xml.append(image.toString());
			xml.append(button.close());
	
			button = new Tag("button");
			xml.append(button.open());
			url = new Tag("url",JAVASCRIPT_DELETEFIELD);
			xml.append(url.toString());
			altText = adhoclabels.getMessage(DELETE_FIELD_ALT);
			alt = new Tag("alt",altText);
			xml.append(alt.toString());
			image = new Tag("image",DELETE_IMAGE);	
			xml.append(image.toString());
			
			xml.append(button.close());

			// The paging checkbox is placed after the column row, but it posts show_paging like
			// the other header options.
			input_temp = new Tag("fourthInput");
			xml.append(input_temp.open());
			input = new Tag("input");
			input.addAttribute("type","checkbox");
			input.addAttribute("name","show_paging");
			if (show_paging) input.addAttribute("checked","true");
			xml.append(input.open(true));
			xml.append(input_temp.close());

	    	// Second list: every added column as an option of a seven-row select whose value is
	    	// the column id.
	    	outerList = new Tag("listTwo");			
			xml.append(outerList.open());
			list = new Tag("list");
			xml.append(list.open());
			xml.append(listBody.open());
			Tag row2 = new Tag("row");
			xml.append(row2.open());
			cella = new Tag("data");
			xml.append(cella.open());
			cell1 = new Tag("select");
			// Changing the selection posts changeSelection, which loads that column back into the
			// editable row.
			cell1.addAttribute("name",ADDED_FIELDS);
			cell1.addAttribute("size","7");
			cell1.addAttribute("width","500px");
			cell1.addAttribute("style","width:500px");
			cell1.addAttribute(SELECT_ACTION,JAVASCRIPT_CHANGE_SELECTION);

			xml.append(cell1.open());
			// The placeholder -1 is selected when no column was posted or after a delete, because
			// the posted id no longer points to the same column.
			if (reportTemplate != null)
			{
				ReportColumn repCol = null;
				String source = null;
				
				option0 = new Tag("option",adhoclabels.getMessage(SELECT_FIELD));
				option0.addAttribute("value","-1");
				if ((req.getParameter(ADDED_FIELDS) == null) 
					|| (req.getParameter(ADDED_FIELDS) != null && req.getParameter(ADDED_FIELDS).equals("-1")))
				{
					option0.addAttribute(SELECTED,"true");
				}	
				if (pageAction.equals(DELETE_FIELD_ACTION))
				{
					option0.addAttribute(SELECTED,"true");
				}
				xml.append(option0.toString());	

				// Each stored column's source is parsed again and shown with localized names.
				while (columnItr.hasNext())
				{
					componentsOfSource[0] = "-1";
					componentsOfSource[1] = "-1";
					componentsOfSource[2] = "-1";
					repCol = (ReportColumn) columnItr.next();
					source = repCol.getSource();
					// Reset to -1 above because the parse fills the same array for every column.
					Helper.getComponentsOfSource(source,componentsOfSource);
					selecteFieldValue = "";
					selectedFunction = componentsOfSource[0];
					selectedEntity = componentsOfSource[1];
					selectedField = componentsOfSource[2];
					// Table and column names are mapped back to entity and attribute names so
					// getLabel finds their labels.
					selectedEntity = this.getEntityName(selectedEntity, columnsMap);				
					selectedField = this.getAttributeName(selectedEntity, selectedField, columnsMap);
					
					// The function prefix is added only when the parsed function is not the empty
					// string; a column with a function shows as
					// FunctionLabel(EntityLabel.FieldLabel).
					if (!selectedFunction.equals(""))
					{
						selecteFieldValue = adhoclabels.getMessage(selectedFunction) + "(";
					}
					selecteFieldValue = selecteFieldValue + this.getLabel(selectedEntity, locale) + ".";
					selecteFieldValue = selecteFieldValue + this.getLabel(selectedField, locale);
					// The same bracketed attribute suffix as in the field list, for ersupervisor
					// and manager.
					if (selectedField.equalsIgnoreCase("ersupervisor") ||
					    selectedField.equalsIgnoreCase("manager") 
					) {
						selecteFieldValue = selecteFieldValue + " ["+selectedField+"]";
					}
					if (!selectedFunction.equals("")) 
					{
						selecteFieldValue = selecteFieldValue + ")";
					}
					// The option text is escaped, and the option is selected when its id equals
					// the posted selection.
					option0 = new Tag("option",escapeSpecialCharactersInTitle(selecteFieldValue));
					option0.addAttribute("value",repCol.getId() + "");
					if (selectedReportColumn.equals(repCol.getId() + ""))
					{ 
						option0.addAttribute(SELECTED,"true");
					}
					xml.append(option0.toString());	
				}
			}
			else
			{
				option0 = new Tag("option",adhoclabels.getMessage(SELECT_FIELD));
				option0.addAttribute("value","-1");
				option0.addAttribute(SELECTED,"true");
				xml.append(option0.toString());	
			}
			
			xml.append(cell1.close());
			xml.append(cella.close());
				
			xml.append(row2.close());
			xml.append(listBody.close());
			xml.append(list.close());
			xml.append(outerList.close());

			xml.append(tableStructure.close());

			// Continue posts showFilter, which saves the header settings and opens the filter
			// screen; cancel posts cancel.
			list = new Tag("list");
			xml.append(list.open());
	
			// Create one buttonBar with the buttons
			Tag buttonBar = new Tag("buttonBar");
			xml.append(buttonBar.open());		
			altText = adhoclabels.getMessage(CONTINUE_ALT);
			Button newButton = 
				new Button(JAVASCRIPT_SHOWFILTER, altText,CONTINUE_IMAGE);
			xml.append(newButton.toString());

			button = new Tag("button");
			xml.append(button.open());
			url = new Tag("url",JAVASCRIPT_CANCEL);
			xml.append(url.toString());
			altText = adhoclabels.getMessage(CANCEL_ALT);
			alt = new Tag("alt",altText);
			xml.append(alt.toString());
			image = new Tag("image",CANCEL_IMAGE);	
			xml.append(image.toString());
			xml.append(button.close());
			
			xml.append(buttonBar.close());
			xml.append(list.close());
			
			// pageAction is emitted empty, and the button's script supplies the action on submit.
			String inputValue = "";
			formElement = new Tag("formElement");
    		xml.append(formElement.open());
			input = new Tag("input");
			input.addAttribute("type","hidden");
			input.addAttribute("name",PAGE_ACTION);
			input.addAttribute("value",inputValue);
			xml.append(input.toString());
			xml.append(formElement.close());

			// The posted selected_field_entry is echoed back escaped, or -1 when absent.
			formElement = new Tag("formElement");
    		xml.append(formElement.open());
    		inputValue = "-1";
    		if (req.getParameter(SELECTED_FIELD_ENTRY) != null)
    		{
    			inputValue = escapeSpecialCharactersInTitle(req.getParameter(SELECTED_FIELD_ENTRY));
    		}
    		input.addAttribute("type","hidden");
			input.addAttribute("name",SELECTED_FIELD_ENTRY);
			input.addAttribute("value",inputValue);
			xml.append(input.toString());
			xml.append(formElement.close());

			// In a modify flow the hidden modifyReport=true and the report id travel on every
			// post, so save chooses update and the filter screen can check whether the report is
			// out of box.
			if (pageAction.equals(MODIFY_ACTION) || 
				(req.getParameter(HIDDEN_MODIFY_REPORT) != null 
					&& req.getParameter(HIDDEN_MODIFY_REPORT).equals(TRUE)))
			{
				formElement = new Tag("formElement");
	    		xml.append(formElement.open());
    			inputValue = TRUE;
				input = new Tag("input");
		    	input.addAttribute("type","hidden");
				input.addAttribute("name",MODIFY_ACTION);
				input.addAttribute("value",inputValue);
				xml.append(input.toString());
				xml.append(formElement.close());

				formElement = new Tag("formElement");
	    		xml.append(formElement.open());
    			inputValue = req.getParameter("modifyReportId");
				input = new Tag("input");
		    	input.addAttribute("type","hidden");
				input.addAttribute("name","modifyReportId");
				input.addAttribute("value",inputValue);
				xml.append(input.toString());
				xml.append(formElement.close());
			}
			// The shared hidden error messages built by service for this request.
			xml.append(error_messages);
			xml.append(form.close());
			xml.append(body.close());
			xml.append(page.close());

			// The assembled page XML is returned to service, which passes it to toHtml.
			String xmlfile= xml.toString();
			
			return xmlfile;
	    }

	/**
	 * showFilter - This method creates an XML with all the necessary content required to show the filter interface
	 * @param req - HttpServletRequest
	 * @param res - HttpServletResponse
	 * @return - String - An XML is returned 	
	 */
	private String showFilter (
		HttpServletRequest req,
		HttpServletResponse res,
		AuthenticationObject signedToken,
		Map columnsMap)
		throws 
			ApplicationException, 
			AdhocReportException, 
			IOException, 
			RemoteException,
			ServletException,
			SQLException,
			NamingException,
			CreateException,
			RemoveException
		{
			// Renders the filter screen: two editable rows (left side with operator, right side
			// with condition), the list of existing clauses, add and delete buttons, stylesheet
			// and category choices, and preview, submit, back and cancel buttons.
			Locale locale = getLocale(req);
			I18NMessage labels = new I18NMessage(locale, "Labels");
			I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
			I18NMessage messages = new I18NMessage(locale, "Messages");

			// service puts the template in the session before calling, so it is read from there.
			HttpSession thisSession = req.getSession(false);
			AdhocReportTemplate reportTemplate = null;
			Vector clauseVector = new Vector();
			ReportXML reportXML = null;
			Query query = null;
			// The filter text is split into clause entries: String arrays whose element 0 is
			// compared with the 1-based selection and element 1 holds the clause text.
			if (thisSession.getAttribute(REPORT_TEMPLATE_ATTRIBUTE) != null)
			{
				reportTemplate = (AdhocReportTemplate) thisSession.getAttribute(REPORT_TEMPLATE_ATTRIBUTE);
                reportXML = reportTemplate.getReportXML();
 			    query = reportXML.getQuery();
        		if (query.getFilter() != null)
		        {
        		    clauseVector = Helper.getClauseCollection(query.getFilter());
                }
        	}

        	
			Set keys = columnsMap.keySet();
			Iterator it2 = null;

			// Row 0 holds function1, entity1, field1 and operator; row 1 holds function2, entity2,
			// field2 and condition; -1 means unset.
			String[][] clauseComponentsArray = {
					{"-1","-1","-1","-1"},
					{"-1","-1","-1","-1"}};
			
			String pageAction = "";
			if (req.getParameter(PAGE_ACTION) != null) pageAction = req.getParameter(PAGE_ACTION);

			String selectedStyle = "";
			String selectedCat = "";
			
			// Stylesheet and category start from the template and may be replaced by posted values
			// in the change branches.
			if (reportTemplate.getStylesheetName() != null)
			{
				selectedStyle = reportTemplate.getStylesheetName();
			}

			if (reportTemplate.getCategory() != null)
			{
				selectedCat = reportTemplate.getCategory();
			}

			
			// The selected clause position is ignored right after an add, so the selection resets
			// to 0; -1 also counts as 0.
			int selectedFilterIndex = 0;
            String selectedFilterIndexStr = "0";
            
            // parseInt on a non-numeric selected_filter_entry throws, and service turns that into
            // a forward to the report list.
            if (pageAction.equals(ADD_FILTER_ACTION) == false)
            {
                if (req.getParameter(SELECTED_FILTER_ENTRY) != null)
                    selectedFilterIndexStr = req.getParameter(SELECTED_FILTER_ENTRY);
                if (selectedFilterIndexStr.equals("-1") == false)
                {
                    selectedFilterIndex = Integer.parseInt(selectedFilterIndexStr);
                }
            }

			// Selecting an existing clause fills both rows from it via getClauseComponents, so
			// "Person.cn = '_USERINPUT_' AND " gives row 0 [-1, Person, cn, =] and row 1 [-1,
			// '_USERINPUT_', -1, AND].
			String selectedClause = "";
			if (pageAction.equals(CHANGE_FILTER_SELECTION_ACTION))
			{
				if (req.getParameter("styles") != null) 
					selectedStyle = req.getParameter("styles");

				if (req.getParameter("categories") != null) 
					selectedCat = req.getParameter("categories");
				
				// Position n is entry n-1 of clauseVector.
				if (selectedFilterIndex > 0)
				{
				    String[] tempClause = (String[]) clauseVector.get(selectedFilterIndex - 1);
				    String[] clauseComponents = 
						{"-1", "-1", "-1", "-1", "-1", "-1", "-1", "-1"};
					if (selectedFilterIndex > 0) 
					{
						getClauseComponents(tempClause[1], clauseComponents, columnsMap);
					}
					// Now populate the array
					clauseComponentsArray[0][0]=clauseComponents[0];
					clauseComponentsArray[0][1]=clauseComponents[1];
					clauseComponentsArray[0][2]=clauseComponents[2];
					clauseComponentsArray[0][3]=clauseComponents[3];
					clauseComponentsArray[1][0]=clauseComponents[4];
					clauseComponentsArray[1][1]=clauseComponents[5];
					clauseComponentsArray[1][2]=clauseComponents[6];
					clauseComponentsArray[1][3]=clauseComponents[7];
				}
			}
			else if 
			(pageAction.equals(CHANGE_FILTER_ENTITY1_ACTION) || pageAction.equals(CHANGE_FILTER_ENTITY2_ACTION))
			{
				// After an entity change every posted value is echoed except the field of the row
				// whose entity changed, which resets to -1 because its options depend on the
				// entity.
				if (req.getParameter("styles") != null) selectedStyle = req.getParameter("styles");
				if (req.getParameter("categories") != null) selectedCat = req.getParameter("categories");
				if (req.getParameter(FUNCTION1) != null) clauseComponentsArray[0][0] = req.getParameter(FUNCTION1);
				if (req.getParameter(ENTITY1) != null) clauseComponentsArray[0][1] = req.getParameter(ENTITY1);
				// When entity 2 changed, field 1 is kept.
				if (pageAction.equals(CHANGE_FILTER_ENTITY2_ACTION))
				{
				// Keep the first field only when the second entity changed
					if (req.getParameter(FIELD1) != null) clauseComponentsArray[0][2] = req.getParameter(FIELD1);
				}
				if (req.getParameter("operator") != null) clauseComponentsArray[0][3] = req.getParameter("operator");
				if (req.getParameter(FUNCTION2) != null) clauseComponentsArray[1][0] = req.getParameter(FUNCTION2);
				if (req.getParameter(ENTITY2) != null) clauseComponentsArray[1][1] = req.getParameter(ENTITY2);
				// When entity 1 changed, field 2 is kept.
				if (pageAction.equals(CHANGE_FILTER_ENTITY1_ACTION))
				{
				// Keep the second field only when the first entity changed
					if (req.getParameter(FIELD2) != null) clauseComponentsArray[1][2] = req.getParameter(FIELD2);
				}
				if (req.getParameter("condition") != null) clauseComponentsArray[1][3] = req.getParameter("condition");
			} 
			
			StringBuffer xml = new StringBuffer();
		
			String label = "";
		
			Tag page = new Tag("page");
			page.addAttribute("name", CREATE_REPORT_PAGE);
			xml.append(page.open());
			Tag head = new Tag("head");
			xml.append(head.open());

	    	// Gather data for the list:
	        String entity = null;
	        String attr = null;
	        String col = null;
	        String entityDisp = null;
	        String colDisp = null;
	        Collection columns = null;
	        Iterator colsItr = null;
	        ColumnWrapper colWrap = null;

			// The path is built from the path base with the designer label as last link, and the
			// final segment is the query label.
			String path = Path.getPath(labels, UIContext.getPathBase(req), adhoclabels.getMessage(REPORT_DESIGNER));
			Tag pathInfoTag = new Tag("pathInfo");
			
			pathInfoTag.addAttribute("dir", I18NMessage.getLanguageDirection(labels));			
			
			xml.append(pathInfoTag.open());
			
			Tag pathTag = new Tag("path",path);
			xml.append(pathTag.toString());
			Tag pathFinalTag = new Tag("finalPath",adhoclabels.getMessage(QUERY_FINAL));
			xml.append(pathFinalTag.toString());
			xml.append(pathInfoTag.close());

			xml.append(head.close());
			Tag body = new Tag("body");
			body.addAttribute("action",SERVLET_NAME);
			xml.append(body.open());
			Tag cue = new Tag("cue",adhoclabels.getMessage(QUERY_CUE));
			xml.append(cue.toString());
			// The filter screen always uses the add help topic, even in a modify flow.
			final String helpTopic = "ADHOC_REPORT_ADD";
			xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));
			Tag form = new Tag("form");
			form.addAttribute("submitButton",FALSE);
			xml.append(form.open());
			// Editable filter rows use 7 data columns and 3 action columns.
			Tag list = new Tag("list");
			list.addAttribute("dataCols",DATA_COLS_FILTER_VAL);
			list.addAttribute("actionCols",ACTION_COLS_FILTER_VAL);
			xml.append(list.open());
			
			Tag listHeader = new Tag("listHeader");
			// To avoid abort check button when there is no entry in the filter fields
			listHeader.addAttribute("noAbort","true");
			xml.append(listHeader.open());
			Tag colHeader = new Tag("colHeader",adhoclabels.getMessage(FUNCTION_OR_OPERATOR));
			xml.append(colHeader.toString());
			colHeader = new Tag("colHeader",adhoclabels.getMessage(ENTITY_USERINPUT));
			xml.append(colHeader.toString());
			colHeader = new Tag("colHeader",adhoclabels.getMessage(FIELD_LABEL));
			xml.append(colHeader.toString());
			colHeader = new Tag("colHeader",adhoclabels.getMessage(CONDITION_LABEL));
			xml.append(colHeader.toString());
			xml.append(listHeader.close());
			
			Tag input = null;
			Tag formElement = null;
			Tag listBody = new Tag("listBody");
			xml.append(listBody.open());
			Tag row1 = null;
			Tag cell1 = null;
			Tag option0 = null;
			Tag cella = null;

			String selectedFunction = "-1";
			String selectedEntity = "-1";
			String selectedField = "-1";
			String selectedOperatorOrCondition = "-1";

			// Function entries are read once and reused for both rows.
			HandleDBFunctions dbFunctions = new HandleDBFunctions();
			Vector dbFunctionsColl = dbFunctions.getFunctions();
			Iterator funcItr = null;
			
			// count 1 builds the left-side row and its operator row; count 2 builds the right-side
			// row with the condition; select names get the count appended, such as function1 and
			// entity2.
			for (int count = 1; count < 3; count++)
			{
				// Values come from the row prepared above, either posted or parsed from a clause.
				selectedFunction = clauseComponentsArray[count -1][0];
				selectedEntity = clauseComponentsArray[count -1][1];
				// A right side that is a quoted literal other than the user-input placeholder
				// shows as no entity selected.
				if ((selectedEntity.equals("'_USERINPUT_'")) == false &&
					selectedEntity.startsWith("'",0))
					selectedEntity = "-1";
				selectedField = clauseComponentsArray[count -1][2];
				selectedOperatorOrCondition = clauseComponentsArray[count -1][3];

				row1 = new Tag("row");
				xml.append(row1.open());
				Tag cellFunction = new Tag("data");
				xml.append(cellFunction.open());
				Tag cellFuncSelect = new Tag("select");
				// Function options are sorted by localized label, the same way as on the column
				// screen.
				cellFuncSelect.addAttribute("name",FUNCTION + count);
				xml.append(cellFuncSelect.open());
				option0 = new Tag("option",adhoclabels.getMessage(SELECT_FUNCTION));
				option0.addAttribute("value","-1");
				if (selectedFunction.equals("-1")) 
					option0.addAttribute(SELECTED,"true");
				xml.append(option0.toString());
				 
				// A fresh list and map are built for each row.
				List sortedList = new Vector();
				HashMap map = new HashMap();
	
				// Get the supported database functions
				for (funcItr = dbFunctionsColl.iterator(); funcItr.hasNext();)
				{
					String[] function = (String[]) funcItr.next();
					String key = adhoclabels.getMessage(function[0]);
					sortedList.add(key);
					map.put(key,function[0]);
				}
				Collections.sort(sortedList);
	
				for (funcItr = sortedList.iterator(); funcItr.hasNext();)
				{
					String function = (String)funcItr.next();
					String funcName = (String) map.get(function);
					option0 = new Tag("option",function);
					option0.addAttribute("value",funcName);
					if (selectedFunction.equals(funcName))
						option0.addAttribute(SELECTED,"true");
					xml.append(option0.toString());
				}
				
				xml.append(cellFuncSelect.close());
				xml.append(cellFunction.close());
				
				
				cella = new Tag("data");
				xml.append(cella.open());
				cell1 = new Tag("select");
				// Entity select change handlers post changeFilterEntity1 or changeFilterEntity2,
				// which tells showFilter which row's field to reset.
				cell1.addAttribute("name",ENTITY + count);
				if (count == 1)
				{
					cell1.addAttribute(SELECT_ACTION,JAVASCRIPT_CHANGE_FILTER_ENTITY1);
				}
				else
				{
					cell1.addAttribute(SELECT_ACTION,JAVASCRIPT_CHANGE_FILTER_ENTITY2);
				}
				xml.append(cell1.open());
				option0 = new Tag("option",adhoclabels.getMessage(SELECT_ENTITY));
				option0.addAttribute("value","-1");		
 				if (selectedEntity.equals("-1"))
					option0.addAttribute(SELECTED,"true");
				xml.append(option0.toString());

				// Only the right side offers the user-input placeholder as an entity choice.
				if(count == 2)
				{
					option0 = new Tag("option",adhoclabels.getMessage(USER_INPUT_LABEL));
					option0.addAttribute("value","'_USERINPUT_'");		
	 				if (selectedEntity.equals("'_USERINPUT_'"))
						option0.addAttribute(SELECTED,"true");
					xml.append(option0.toString());		
				}
				
	 			// Add the Entities		
				sortedList.clear();				
				map.clear();
				// Entities are sorted by localized label, with the entity key as value.
				it2 = keys.iterator();
				while(it2.hasNext())
				{
					entity = (String) it2.next();
					String key = this.getLabel(entity, locale);
					sortedList.add(key);
					map.put(key, entity);
				} // end of while
				Collections.sort(sortedList);
				
				it2 = sortedList.iterator();
				while(it2.hasNext())
				{
					entityDisp = (String) it2.next();
					entity = (String)map.get(entityDisp);
					option0 = new Tag("option",escapeSpecialCharactersInTitle(entityDisp));
					option0.addAttribute("value",escapeSpecialCharactersInTitle(entity));	
					if (selectedEntity.equals(entity))
						option0.addAttribute(SELECTED,"true");
					xml.append(option0.toString());	
				} // end of while
				xml.append(cell1.close());
				xml.append(cella.close());
				
				Tag cellb = new Tag("data");
				xml.append(cellb.open());
				cell1 = new Tag("select");
				cell1.addAttribute("name",FIELD + count);
				xml.append(cell1.open());
	
				Tag option15 = new Tag("option",adhoclabels.getMessage(SELECT_FIELD));
				option15.addAttribute("value","-1");
				if (selectedField.equals("-1"))
					option15.addAttribute(SELECTED,"true");
				xml.append(option15.toString());
				// Field options are listed only for a real entity, not for none or the user-input
				// placeholder.
				if (selectedEntity.equals("-1") == false && selectedEntity.equals("'_USERINPUT_'") == false)
				{
					columns = (Collection) columnsMap.get(selectedEntity);	
					colsItr = columns.iterator();
					colWrap = null;
					attr = null;
					col = null;
					sortedList.clear();
					map.clear();
					while(colsItr.hasNext())
					{
						colWrap = (ColumnWrapper) colsItr.next();
						attr = colWrap.getAttributeName();
						// For policy membership the label comes from the column name
						String key;
						// Label rules for policy membership and for ersupervisor and manager match
						// those of the column screen.
						if (selectedEntity.equalsIgnoreCase("ProvisioningPolicy") && attr.equalsIgnoreCase("erpolicymembership")) {
							key = this.getLabel(colWrap.getColumnName(), locale);
						} else {
							key = this.getLabel(colWrap.getAttributeName(), locale);
						}
						if (colWrap.getAttributeName().equalsIgnoreCase("ersupervisor") ||
						    colWrap.getAttributeName().equalsIgnoreCase("manager")) {
							key = key + " [" + colWrap.getAttributeName() + "]";
						}
						sortedList.add(key);
						map.put(key,colWrap);
					}
					Collections.sort(sortedList);
					
					colsItr = sortedList.iterator();
					while(colsItr.hasNext())
					{
	
						colDisp = (String)colsItr.next();
						colWrap = (ColumnWrapper) map.get(colDisp);
						attr = colWrap.getAttributeName();
						// For policy membership the column name is used as the option value.
						col = colWrap.getColumnName();
						// For policy membership use the column name as the value
						if(selectedEntity.equalsIgnoreCase("ProvisioningPolicy") && 
						       attr.equalsIgnoreCase("erpolicymembership") )
						     attr=colWrap.getColumnName();
						
						option15 = new Tag("option",escapeSpecialCharactersInTitle(colDisp));						
						option15.addAttribute("value",escapeSpecialCharactersInTitle(attr));
						
						// The field is selected when the attribute name equals the row's field
						// value.
						if (attr.equals(selectedField))
							option15.addAttribute(SELECTED,"true");
						xml.append(option15.toString());  
					} // while(colsItr.hasNext())
				} // if an entity is selected
				xml.append(cell1.close());
				xml.append(cellb.close());

				Tag cellc = null;
				Tag cellEmpty = new Tag("data");
				// Row 1 is padded with an empty cell and followed by a separate row holding the
				// operator select and three empty cells.
				if (count == 1)
				{
					xml.append(cellEmpty.toString());
					xml.append(row1.close());
					row1 = new Tag("row");
					xml.append(row1.open());
					cellc = new Tag("data");				
					xml.append(cellc.open());
					cell1 = new Tag("select");
					cell1.addAttribute("name","operator");
					xml.append(cell1.open());
					option0 = new Tag("option",adhoclabels.getMessage(SELECT_OPERATOR));
					option0.addAttribute("value","-1");
					if (selectedOperatorOrCondition.equals("-1"))
						option0.addAttribute(SELECTED,"true");
					xml.append(option0.toString());
					
					// Each operator entry gives the option value from element 0, the label key
					// from element 2, and is selected when the row's operator equals element 1.
					String[][] operators = Constants.getOperators();
					for (int i = 0; i < operators.length; i++)
					{
						option0 =
							new Tag("option",adhoclabels.getMessage(operators[i][2]));
						option0.addAttribute("value",operators[i][0]);
						// A clause parsed from the filter text carries the operator as written
						// there, which is compared with element 1.
						if (selectedOperatorOrCondition.equals(operators[i][1]))
							option0.addAttribute(SELECTED,"true");
						xml.append(option0.toString());
					}					
					
					xml.append(cell1.close());
					xml.append(cellc.close());
					xml.append(cellEmpty.toString());
					xml.append(cellEmpty.toString());
					xml.append(cellEmpty.toString());
					xml.append(row1.close());
				}
				else
				{
					// Row 2 ends with the condition select; AND and OR are the values accepted by
					// the ADD_FILTER check.
					cellc = new Tag("data");				
					xml.append(cellc.open());
					cell1 = new Tag("select");
					cell1.addAttribute("name",CONDITION_LABEL);
					xml.append(cell1.open());
					option0 = new Tag("option",adhoclabels.getMessage(SELECT_CONDITION));
					option0.addAttribute("value","-1");
					if (selectedOperatorOrCondition.equals("-1")) 
						option0.addAttribute(SELECTED,"true");
					xml.append(option0.toString());	
					option0 =
							new Tag("option",adhoclabels.getMessage("AND"));
					option0.addAttribute("value","AND");
					if (selectedOperatorOrCondition.equals("AND")) 
							option0.addAttribute(SELECTED,"true");
					xml.append(option0.toString());	
					option0 =
								new Tag("option",adhoclabels.getMessage("OR"));
					option0.addAttribute("value","OR");
					if (selectedOperatorOrCondition.equals("OR"))
						option0.addAttribute(SELECTED,"true");	
					xml.append(option0.toString());
					xml.append(cell1.close());
					xml.append(cellc.close());
					xml.append(row1.close());
				}
			}
	
			xml.append(listBody.close());
			xml.append(list.close());
						
			// Existing clauses are listed in a seven-row select; changing the selection posts
			// changeFilterSelection.
			list = new Tag("list");
			xml.append(list.open());
	
			listBody = new Tag("listBody");
			xml.append(listBody.open());
	
			Tag row2 = new Tag("row");
			xml.append(row2.open());
			cella = new Tag("data");
			xml.append(cella.open());
			cell1 = new Tag("select");
			// The list select is named addedFilters.
			cell1.addAttribute("name",ADDED_FILTERS);
			cell1.addAttribute(SELECT_ACTION,JAVASCRIPT_CHANGE_FILTER_SELECTION);
			cell1.addAttribute("size","7");
			xml.append(cell1.open());

            // After a delete the placeholder is selected, because positions have shifted.
            if (pageAction.equals(DELETE_FILTER_ACTION))
            {
                selectedFilterIndex = 0;
            }
            option0 = new Tag("option",adhoclabels.getMessage(SELECT_FILTER));
            option0.addAttribute("value","0");
            if (selectedFilterIndex == 0)
                option0.addAttribute(SELECTED,"true");
            xml.append(option0.toString());	

    		// Each clause is parsed into its eight components and shown with localized names; for
    		// example UPPER on the user-input placeholder yields the function label wrapped around
    		// the user-input label.
    		if (query.getFilter() != null)
    		{
                Iterator clauseItr = clauseVector.iterator();
                while (clauseItr.hasNext())
                {    
                    String[] clause = (String[]) clauseItr.next();
    				// Now, we format the condition as a string.
                    String[] clauseComponents = {"-1", "-1", "-1", "-1", "-1", "-1", "-1", "-1"};
    
                    // The clause text is replaced by the rebuilt text from getClauseComponents,
                    // which becomes the option value.
                    clause[1] = getClauseComponents(clause[1], clauseComponents, columnsMap);
    
                    String filterValue = "";
                                
    				//clauseComponents[0],[4] = function1, function2		
                    //clauseComponents[1],[5] = entity1, entity2
                    //clauseComponents[2],[6] = field1, field2
                    //clauseComponents[3]     = operator
                    //clauseComponents[7]     = condition
                    boolean functionSpecified = false;                    
                    // functionSpecified records an open bracket that must be closed after the
                    // matching field.
                    String entityName = null;                    
                    // Components are read in index order, so text is built as function1(
                    // entity1.field1 ) operator function2( entity2.field2 ) condition.
                    for ( int i = 0 ; i < clauseComponents.length ; i++)
                    {
                        if ( clauseComponents[i].equals("-1") == false)
                        { 
                           switch (i)
                           {
                               // Function names are shown through adhoclabels and open a bracket.
                               case 0 :
                               case 4 :
                                   filterValue += adhoclabels.getMessage(clauseComponents[i]) + "(";
                                   functionSpecified = true;
                                   break;
    
                               case 1 :
                               case 5 : 
								   // The user-input placeholder shows the user-input label and
								   // gets no dot; any other entity shows its label.
								   if (clauseComponents[i].equals("'_USERINPUT_'"))															
									   filterValue += getLabel(USER_INPUT_LABEL, locale);
								   else
									{									   											
									   String tableName = clauseComponents[i];
                                       // Get the entity name
                                	   entityName = tableName;
                                       filterValue += this.getLabel(entityName, locale);
									}

                                   // A dot follows entity 1, and follows entity 2 unless it is the
                                   // user-input placeholder.
                                   if ((i == 1) || (i == 5 && 
												    (clauseComponents[i].equals("'_USERINPUT_'")==false)))
										filterValue += ".";
                                   break;
    
                               case 2 : 
                               case 6 : 
                                   {
    									// Field names are shown through getLabel, with the
    									// bracketed attribute suffix for ersupervisor and manager.
    									String columnName = clauseComponents[i];
                                        String attributeName = columnName;
    									filterValue += this.getLabel(attributeName, locale);
										if (attributeName.equalsIgnoreCase("ersupervisor") ||
											attributeName.equalsIgnoreCase("manager")) {
											filterValue = filterValue + " [" + attributeName + "]";
										}
                                   }

   								   // An open function bracket is closed right after its field.
   								   if (functionSpecified)
								   {
                                       filterValue += ")";
                                       functionSpecified = false;
								   }                                           
       							   break;
    
                               // The operator is mapped to its name with Constants.getOperatorName
                               // before the label lookup.
                               case 3 :
                                   filterValue += " " + adhoclabels.getMessage(Constants.getOperatorName(clauseComponents[i])) + " ";
                                   break;

                               // The condition, such as AND or OR, is shown by its localized
                               // label.
                               case 7 :
                                   filterValue += " " + adhoclabels.getMessage(clauseComponents[i]) ;
                                   break;

                           }
                        }
                        else
                        {
                            // In the case of function 1 or 2 not being selected...
                            if( (i == 2 || i == 6) && functionSpecified)
                            {
                                // A function around the user-input placeholder has no field, so
                                // its bracket is closed when the unset field position is reached.
                                filterValue += ")";
                                functionSpecified = false;
                            }
                        }
                    }
                    // Both the display text and the clause text are escaped before they are placed
                    // in the option.
                    option0 = new Tag("option",TextUtility.escapeSpecialCharacters(filterValue));
                    option0.addAttribute("value",TextUtility.escapeSpecialCharacters(clause[1]));
                    // The option is selected when the clause's number equals the selected
                    // position.
                    if (selectedFilterIndex == Integer.parseInt(clause[0]))
                        option0.addAttribute(SELECTED,"true");
                    xml.append(option0.toString());	
    
                } // end of while clauseItr.hasNext()
                 
    		}

			xml.append(cell1.close());
			xml.append(cella.close());
			xml.append(row2.close());
			xml.append(listBody.close());
			xml.append(list.close());
	    	// A second report manager bean is created here to read the stylesheet list and removed
	    	// right after that call.
	    	AdhocReportManagerHome reportManagerHome = null;
	    	AdhocReportManager reportManager = null;
			reportManagerHome = (AdhocReportManagerHome) EJBFactory.getHome(
							"wf_ejb.enroleejb.AdhocReportManagerHome",
							adhocReportManagerHomeClass != null ? adhocReportManagerHomeClass : 
							    (adhocReportManagerHomeClass = classForName("com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerHome")));
			reportManager = reportManagerHome.create();					
			
			String altText = "";

			list = new Tag("list");
			xml.append(list.open());
					// Create one buttonBar with the buttons
			Tag buttonBar = new Tag("buttonBar");
			xml.append(buttonBar.open());
	
			// Add-filter button; its script and image depend on whether the report is out of box.
			Tag button = new Tag("button");
			xml.append(button.open());
			// Add button disabled if out of box report
			String javaScript = "";
			String imageName = "";
			int reportId = -1;
			boolean outOfbox = false;
			
			// Only a modify flow has a report id; reportId stays -1 otherwise and is also used by
			// the back button.
			if (req.getParameter("modifyReportId") != null) 
			{
				reportId = Integer.parseInt(req.getParameter("modifyReportId"));
				outOfbox = isOutOfBoxReport(signedToken, reportId+"");
			}
			// For an out-of-box report the add and delete buttons get a do-nothing script and
			// disabled images.
			if (outOfbox)
			{
				javaScript = "javascript:void(0);";
				imageName = DISABLED_ADD_IMAGE;
			}
			else
			{
				javaScript = JAVASCRIPT_ADDFILTER;
				imageName = ADD_IMAGE;
			}
			
			Tag url = new Tag("url",javaScript);
			xml.append(url.toString());
			altText = adhoclabels.getMessage(ADD_FILTER_ALT);
			Tag alt = new Tag("alt",altText);
			xml.append(alt.toString());
			
			Tag image = new Tag("image",imageName);
			xml.append(image.toString());
			xml.append(button.close());
	
			// The same out-of-box decision sets the delete button's script and image.
			if (outOfbox)
			{
				javaScript = "javascript:void(0);";
				imageName = DISABLED_DELETE_IMAGE;
			}
			else
			{
				javaScript = JAVASCRIPT_DELETEFILTER;
				imageName = DELETE_IMAGE;
			}					
			
			button = new Tag("button");
			xml.append(button.open());
			url = new Tag("url",javaScript);
			xml.append(url.toString());
			altText = adhoclabels.getMessage(DELETE_FILTER_ALT);
			alt = new Tag("alt",altText);
			xml.append(alt.toString());
			image = new Tag("image",imageName);	
			xml.append(image.toString());
			xml.append(button.close());
			xml.append(buttonBar.close());
			xml.append(list.close());
	
			// Add the dropdown boxes to select the styles and category of the report
			list = new Tag("list");
			// Stylesheet and category selects post styles and categories, which preview, save and
			// the change branches read.
			xml.append(list.open());
			listBody = new Tag("listBody");
			xml.append(listBody.open());
			Tag row = new Tag("row");
			xml.append(row.open());
			label = adhoclabels.getMessage("selectStyleSheet");
			Tag cellLabel = new Tag("bolddata",label);
			xml.append(cellLabel.toString());

			Tag cellStyle = new Tag("data");
			xml.append(cellStyle.open());
			Tag styleSelect = new Tag("select");
			styleSelect.addAttribute("name","styles");
			styleSelect.addAttribute("width","300px");
			styleSelect.addAttribute("style","width:300px");
			xml.append(styleSelect.open());
			// The first stylesheet is preselected when none is set yet; otherwise the one matching
			// selectedStyle is.
			Collection styleColl = reportManager.getStylesheetList(signedToken, locale);
			// The bean is removed once the list is fetched, since nothing else in this method uses
			// it.
			reportManager.remove();
			
			// count tracks the first entry so it can become the default choice.
			Iterator styleItr = styleColl.iterator();
			String styleName ="";
			int count = 0;
			StylesheetWrapper stWrapper = null;
			while(styleItr.hasNext())
			{
				count = count + 1;
				stWrapper = (StylesheetWrapper) styleItr.next();
				styleName = stWrapper.getName();
				
				// In the initial case, set the style to be the first in the list
				if (selectedStyle.equals("") && count == 1) 
					selectedStyle = styleName;
				
				option0 = new Tag("option",adhoclabels.getMessage(styleName));
				option0.addAttribute("value",styleName);
				if (selectedStyle.equals(styleName)) 
					option0.addAttribute(SELECTED,"true");
				xml.append(option0.toString());
			}
			xml.append(styleSelect.close());
			xml.append(cellStyle.close());
			xml.append(row.close());
			row = new Tag("row");
			xml.append(row.open());
			label = adhoclabels.getMessage("selectCategory");
			cellLabel = new Tag("bolddata",label);
			xml.append(cellLabel.toString());
			cellStyle = new Tag("data");
			xml.append(cellStyle.open());
			styleSelect = new Tag("select");
			styleSelect.addAttribute("name","categories");
			styleSelect.addAttribute("width","300px");
			styleSelect.addAttribute("style","width:300px");
			xml.append(styleSelect.open());
			// Categories come from Helper.getCategories; the first one is preselected when the
			// template has none.
			Collection catColl = Helper.getCategories();
			Iterator catItr = catColl.iterator();
			String catName ="";
			count = 0;
			while(catItr.hasNext())
			{
				count = count + 1;
				catName = (String) catItr.next();
				
				// In the initial case, set the category to be the first in the list
				if (selectedCat.equals("") && count == 1) 
					selectedCat = catName;
				
				option0 = new Tag("option",adhoclabels.getMessage(catName));
				option0.addAttribute("value",catName);
				if (selectedCat.equals(catName)) 
					option0.addAttribute(SELECTED,"true");
				xml.append(option0.toString());
			}
			
			xml.append(styleSelect.close());
			xml.append(cellStyle.close());
			xml.append(row.close());			
			
			xml.append(listBody.close());
			xml.append(list.close());
			// Preview opens the PDF through previewReport, and submit posts saveReport.
			list = new Tag("list");
			xml.append(list.open());
			buttonBar = new Tag("buttonBar");
			xml.append(buttonBar.open());
			button = new Tag("button");
			xml.append(button.open());
			// JAVASCRIPT_SHOWPREVIEW calls previewReport, not takeAction.
			url = new Tag("url",JAVASCRIPT_SHOWPREVIEW);
			xml.append(url.toString());
			altText = adhoclabels.getMessage(PREVIEW_ALT);
			alt = new Tag("alt",altText);
			xml.append(alt.toString());
			image = new Tag("image",PREVIEW_IMAGE);
			xml.append(image.toString());
			xml.append(button.close());			

			button = new Tag("button");
			xml.append(button.open());
			// Submit posts saveReport, which rebuilds the table list and saves or updates the
			// template.
			url = new Tag("url",JAVASCRIPT_SAVE);
			xml.append(url.toString());
			altText = adhoclabels.getMessage(SUBMIT_ALT);
			alt = new Tag("alt",altText);
			xml.append(alt.toString());
			image = new Tag("image",SUBMIT_IMAGE);
			xml.append(image.toString());
			xml.append(button.close());			

			button = new Tag("button");
			xml.append(button.open());
			// Reads the raw pageAction parameter, not the defaulted local; in a modify flow back
			// returns to the report list's modify function for reportId, otherwise back posts
			// addReport.
			if (req.getParameter(PAGE_ACTION).equals(MODIFY_ACTION) ||
					(req.getParameter(HIDDEN_MODIFY_REPORT) != null 
						&& req.getParameter(HIDDEN_MODIFY_REPORT).equals(TRUE)))
			{
				url = new Tag("url",ReportListDisplay.JAVASCRIPT_MODIFYREPORT_FUNCTION + 
												reportId + 
												ReportListDisplay.POST_MODIFY_FUNCTION);
			}
			else
			{
				url = new Tag("url",JAVASCRIPT_BACK);
			}
			xml.append(url.toString());
			altText = labels.getMessage(BACK_ALT);
			alt = new Tag("alt",altText);
			xml.append(alt.toString());
			image = new Tag("image",BACK_IMAGE);
			xml.append(image.toString());
			xml.append(button.close());
			
			button = new Tag("button");
			xml.append(button.open());
			url = new Tag("url",JAVASCRIPT_CANCEL);
			xml.append(url.toString());
			altText = adhoclabels.getMessage(CANCEL_ALT);
			alt = new Tag("alt",altText);
			xml.append(alt.toString());
			image = new Tag("image",CANCEL_IMAGE);	
			xml.append(image.toString());
			xml.append(button.close());			
			
			xml.append(buttonBar.close());
			xml.append(list.close());
	
			formElement = new Tag("formElement");
    		xml.append(formElement.open());
			// pageAction defaults to showFilter for this form, and the button scripts set the real
			// action.
			String inputValue = SHOW_FILTER_ACTION;
			input = new Tag("input");
			input.addAttribute("type","hidden");
			input.addAttribute("name",PAGE_ACTION);
			input.addAttribute("value",inputValue);
			xml.append(input.toString());
			xml.append(formElement.close());
			// As on the column screen, a modify flow carries modifyReport=true and the report id
			// forward.
			if (req.getParameter(PAGE_ACTION).equals(MODIFY_ACTION) ||
				(req.getParameter(HIDDEN_MODIFY_REPORT) != null 
					&& req.getParameter(HIDDEN_MODIFY_REPORT).equals(TRUE)))
			{
				formElement = new Tag("formElement");
    			xml.append(formElement.open());
		    	inputValue = TRUE;
				input = new Tag("input");
				input.addAttribute("type","hidden");
				input.addAttribute("name",MODIFY_ACTION);
				input.addAttribute("value",inputValue);
				xml.append(input.toString());
				xml.append(formElement.close());

				formElement = new Tag("formElement");			
	    		xml.append(formElement.open());
    			inputValue = req.getParameter("modifyReportId");
				input = new Tag("input");
				input.addAttribute("type","hidden");
				input.addAttribute("name","modifyReportId");
				input.addAttribute("value",inputValue);
				xml.append(input.toString());
				xml.append(formElement.close());
			}

			// The clause selection is echoed only after the three change actions; otherwise 0 is
			// posted, so the next add appends.
			String selectedFilterEntry;
			if ((pageAction.equals(CHANGE_FILTER_SELECTION_ACTION) 
				|| pageAction.equals(CHANGE_FILTER_ENTITY1_ACTION)
				|| pageAction.equals(CHANGE_FILTER_ENTITY2_ACTION))
				&& req.getParameter(SELECTED_FILTER_ENTRY) != null)
            {
                selectedFilterEntry = req.getParameter(SELECTED_FILTER_ENTRY);
            }
            else
            {
                selectedFilterEntry = "0";
            }
			
			formElement = new Tag("formElement");
    		xml.append(formElement.open());
			// Unused default; the value written is selectedFilterEntry.
			inputValue = "0";
			input = new Tag("input");
			input.addAttribute("type","hidden");
			input.addAttribute("name",SELECTED_FILTER_ENTRY);
			input.addAttribute("value",selectedFilterEntry);
			xml.append(input.toString());
			xml.append(formElement.close());

			// Empty message and displayMsg=false hidden fields are sent with every filter-screen
			// post.
			formElement = new Tag("formElement");
    		xml.append(formElement.open());
			input = new Tag("input");
			input.addAttribute("type","hidden");
			input.addAttribute("name","message");
			input.addAttribute("value","");
			xml.append(input.toString());
			xml.append(formElement.close());

			// displayMsg is fixed to false on this form.
			formElement = new Tag("formElement");
    		xml.append(formElement.open());
			input = new Tag("input");
			input.addAttribute("type","hidden");
			input.addAttribute("name","displayMsg");
			input.addAttribute("value",FALSE);            
			xml.append(input.toString());
			xml.append(formElement.close());		
			
			// The same hidden error messages as the column screen, built by service for this
			// request.
			xml.append(error_messages);
			xml.append(form.close());
			xml.append(body.close());
			xml.append(page.close());

			String xmlfile= xml.toString();
			
			return xmlfile;
	    }


	/**
	 * Resolves a display label by trying reportingLabels, then Messages, then Labels, then
	 * CustomLabels; a key found nowhere, or one whose value is empty, comes back unchanged, so
	 * "erpolicymembership" with no entry anywhere returns itself.
	 */
	private String getLabel(String key, Locale locale)
	{
		String label = null;
		// This first bundle is loaded outside the try, so only a missing key in it, not a missing
		// bundle, falls through to the next bundle.
		ResourceBundle labels = ResourceBundle.getBundle("reportingLabels", locale);
		try
		{
			label = labels.getString(key);
		}
		catch (MissingResourceException mre)
		{
			try
			{
				labels = ResourceBundle.getBundle("Messages", locale);
				label = labels.getString(key);
			}
			catch (MissingResourceException mre1)
			{
				try
				{
					labels = ResourceBundle.getBundle("Labels", locale);
					label = labels.getString(key);
				}
				catch (MissingResourceException mre2)
				{
					try
					{
						labels = ResourceBundle.getBundle("CustomLabels", locale);
						label = labels.getString(key);
					}
					catch (MissingResourceException mre21)
					{
						// Not found in any of the four bundles, so the key itself is the label.
						return key;
					}
				}
			}
		}
		// An empty value also falls back to the key, so a blank entry never hides a name.
		if (label != null && !label.equals("")) 
			return label;
		else 
			return key;
	}

    /**
     * Tells whether a stored report is an out-of-box report; showFilter uses it to disable the add
     * and delete filter buttons.
     */
    private boolean isOutOfBoxReport(
        AuthenticationObject signedToken, String reportID)
    {
        AdhocReportManagerHome reportManagerHome;
        AdhocReportManager reportManager;
        // Parsed before the try, so a non-numeric id throws NumberFormatException to the caller
        // instead of returning false.
        int repID = Integer.parseInt(reportID);
        try
        {
			// Each call creates its own report manager bean.
			reportManagerHome = (AdhocReportManagerHome) EJBFactory.getHome(
							"wf_ejb.enroleejb.AdhocReportManagerHome",
							adhocReportManagerHomeClass != null ? adhocReportManagerHomeClass : 
							    (adhocReportManagerHomeClass = classForName("com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerHome")));
            reportManager = reportManagerHome.create();
            ReportWrapper report = reportManager.getReportInfo(signedToken, repID);
            // The subtype is compared after trimming and ignoring case, so " OutOfBox " counts as
            // out of box.
            if (!report.getReportSubtype().trim().equalsIgnoreCase("outofbox"))
            {
                return false;
            }
            
            return true;
        }
        catch (Exception e)
        {
            // Any lookup failure is logged and treated as not out of box, leaving the buttons
            // enabled.
            this.traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "isOutOfBoxReport", e, e.getMessage());
    		StandardExceptionParameters.logException(CLASS_NAME, "isOutOfBoxReport", e);
    		return false;
        }
    }

	/**
	 * Fetches the schema map from entity name to ColumnWrapper collection using a schema manager
	 * bean created for the locale, and removes the bean afterwards.
	 */
	private HashMap getEntityColumns(AuthenticationObject signedToken, Locale locale)
		throws Exception
	{
		// Method name used in trace entries.
		String thisMethod = "getEntityColumns";
		HashMap columnsMap = null;
		AdhocSchemaManagerHome schemaManagerHome = null;
		AdhocSchemaManager schemaManager = null;

		try
		{
			// The schema manager home is looked up by JNDI name, with its class loaded once and
			// reused.
			schemaManagerHome = (AdhocSchemaManagerHome)EJBFactory.getHome(
					"wf_ejb.enroleejb.AdhocSchemaManagerHome",
					adhocSchemaManagerHomeClass != null ? adhocSchemaManagerHomeClass : 
					    (adhocSchemaManagerHomeClass = classForName("com.ibm.itim.apps.ejb.adhocreport.AdhocSchemaManagerHome")));
			// The bean is created with the locale, so the schema it returns may depend on the
			// user's language.
			schemaManager = schemaManagerHome.create(locale);

			// The second argument is passed as true for every request made by this servlet.
			columnsMap = schemaManager.getColumns(signedToken, true);

		}
		catch(Exception e)
		{
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
            throw e;
		}
		finally
		{
			// remove() runs even after a failure; an exception from it is logged and rethrown and
			// takes the place of any exception already in flight.
			try
			{
				schemaManager.remove();
			}
			catch (Exception re)
			{
	            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, thisMethod, re, re.getMessage());
    	        throw re;
			}
		}
		return columnsMap;
	}

	private String getEntityName(String tableName, Map columnsMap)
	{
		// Maps a table name to its entity key: an entity whose name equals it ignoring case,
		// otherwise an entity that has a column in that table; an unmatched name is returned as
		// given, so "person" gives "Person".
		Set entityList = columnsMap.keySet();
		Iterator entityIt = entityList.iterator();

		String entityName = null;
		// Default result when no entity matches.
		String returnValue = tableName;
		Collection fields = null;
		Iterator fieldIt = null;
		ColumnWrapper cw = null;
		
		// Key order of the map decides ties: an earlier entity that has a column in the table wins
		// over a later entity whose name matches exactly.
		while(entityIt.hasNext())
		{
			entityName = (String)entityIt.next();
			
			// Direct match on the entity name
			if (tableName.equalsIgnoreCase(entityName))
			{
				returnValue = entityName;
				break;
			}
			
			// Otherwise match it at the Column level
			fields = (Collection)columnsMap.get(entityName);
			// Scans the entity's columns for one whose table name matches, ignoring case.
			fieldIt = fields.iterator();
			while(fieldIt.hasNext())
			{
				cw = (ColumnWrapper)fieldIt.next();
				if (tableName.equalsIgnoreCase(cw.getTableName()))
				{
					returnValue =  entityName;
					return returnValue;
				}
			}
		}
		// Reached only after an exact name match or when nothing matched.
		return returnValue;
	}

	/**
	 * Maps a stored column name to the attribute name shown in drop-downs; ProvisioningPolicy's
	 * member_name and member_roledn pass through unchanged, and an unknown entity or column
	 * returns the column name.
	 */
	private String getAttributeName(String entityName, String columnName, Map columnsMap)
	{
		//if the policy member name or roledn, do not do anything
		if (entityName.equalsIgnoreCase("ProvisioningPolicy") && 
		    (columnName.equalsIgnoreCase("member_name")||
		     columnName.equalsIgnoreCase("member_roledn")))
		    return columnName;
		// An entity missing from the map skips the scan and keeps the column name.
		Object columns = columnsMap.get(entityName);
		String returnValue = columnName;
		Collection fields = null;
		Iterator fieldIt = null;
		ColumnWrapper cw = null;
		// The first column whose name matches, ignoring case, gives the attribute name.
		if (columns != null)
		{
			fields = (Collection)columns;
			fieldIt = fields.iterator();
			while (fieldIt.hasNext())
			{
				cw = (ColumnWrapper)fieldIt.next();
				// Matching ignores case, so "CN" and "cn" both map to the same attribute.
				if (columnName.equalsIgnoreCase(cw.getColumnName()))
					return cw.getAttributeName();
			}
		}
		// No match: the name stays as stored.
		return returnValue;
	}

	/**
	 * Builds the source text stored for a column or filter side: "entity.attribute" normally,
	 * "table.column" when a name is flagged by Helper, and null when a flagged attribute is not
	 * found.
	 */
	private String getReportSource(String entityName, String attributeName, Map columnsMap)
	{

		// ProvisioningPolicy member fields keep the entity-qualified form without a lookup.
		if (entityName.equalsIgnoreCase("ProvisioningPolicy") && 
			    (attributeName.equalsIgnoreCase("member_name")||
			     attributeName.equalsIgnoreCase("member_roledn")))
		{
			return entityName+"."+attributeName;
		}
		// A name with special characters or one that is an SQL keyword is replaced by the real
		// table and column from the schema.
		if (Helper.checkForSpecialCharacters(entityName) 
			|| Helper.checkForSpecialCharacters(attributeName)
			|| Helper.checkIfSQLKeyword(entityName)
			|| Helper.checkIfSQLKeyword(attributeName))
		{
			// The lookup needs the entity key and matches the attribute ignoring case.
			Object columns = columnsMap.get(entityName);
			Collection fields = null;
			Iterator fieldIt = null;
			ColumnWrapper cw = null;
			if (columns != null)
			{
				fields = (Collection)columns;
				fieldIt = fields.iterator();
				while (fieldIt.hasNext())
				{
					cw = (ColumnWrapper)fieldIt.next();
					// The first matching attribute gives "table.column".
					if (attributeName.equalsIgnoreCase(cw.getAttributeName()))
						return cw.getTableName() + "." + cw.getColumnName();
				}
			} 
			// A flagged name with no matching column yields null.
			return null;
		}
		// Plain names are joined as given, for example Person and cn giving Person.cn.
		return entityName+"."+attributeName;

	}

    /**
     * Parses one clause of the form built by ADD_FILTER into eight components and returns the
     * clause rebuilt with entity and attribute names; "UPPER(Person.cn) = '_USERINPUT_' OR " gives
     * [UPPER, Person, cn, =, -1, '_USERINPUT_', -1, OR].
     */
    private String getClauseComponents(
		String filterClause, String[] clauseComponents, Map columnsMap)
	{
		//clauseComponents[0],[4] = function1, function2		
		//clauseComponents[1],[5] = entity1, entity2
		//clauseComponents[2],[6] = field1, field2
		//clauseComponents[3]     = operator
		//clauseComponents[7]     = condition

        int workedUptoIndex = 0;
		// Components left unset stay -1, which the callers read as not present.
		String function1 = "-1";
        String function2 = "-1";
		String entity1 = "-1";
		String entity2 = "-1";
		String field1 = "-1";
		String field2 = "-1";
		String operator = "-1";
		String condition = "-1";

        // workingOnClause is cut down step by step as each piece is consumed.
        String workingOnClause = filterClause;

        int indexOfDot = -1;
        int indexOfFunction = -1;
        int indexOfSpace = -1;
        int indexOfBracket = -1;
        
        String tableName = null;
        String columnName = null;
		
		StringBuffer displayFilterClause = new StringBuffer();
        // The clause must contain a dot, since the first table reference is found by it; with
        // none, substring(0,-1) throws.
        indexOfDot = workingOnClause.indexOf(".");

        // The text before the first dot is either "table" or "function(table".
        workingOnClause = workingOnClause.substring(0,indexOfDot); 

        // An opening bracket before the dot means the left side is wrapped in a function.
        indexOfFunction = workingOnClause.indexOf("(");
        if (indexOfFunction > -1)
        {
            function1 = workingOnClause.substring(0,indexOfFunction);

	    	displayFilterClause.append(function1).append("(");

            tableName = workingOnClause.substring(indexOfFunction+1,indexOfDot); 

            // Now get the entity name from the table name
            entity1 = this.getEntityName(tableName, columnsMap);
	    	displayFilterClause.append(entity1).append(".");

			// The rest after the dot starts with the column, which ends at the closing bracket.
			workingOnClause = filterClause.substring(indexOfDot+1);
			
            // For "cn) = ..." the bracket is at index 2, so the column is "cn".
            indexOfBracket = workingOnClause.indexOf(")");
            columnName = workingOnClause.substring(0,indexOfBracket); 

            // Now get the attribute name from the column name
            field1 = this.getAttributeName(entity1, columnName, columnsMap); 
	    	displayFilterClause.append(field1).append(") ");
	    	
			workingOnClause = workingOnClause.substring(indexOfBracket+1);
        }
        else
        {
            // Now get the entity name from the table name
            tableName = workingOnClause.substring(0,indexOfDot); 
            // Without a function, the column ends at the first space after the dot.
            entity1 = this.getEntityName(tableName, columnsMap);
	    	displayFilterClause.append(entity1).append(".");
			workingOnClause = filterClause.substring(indexOfDot+1);
            
            // The left side must be followed by a space, or substring with index -1 throws.
            indexOfSpace = workingOnClause.indexOf(" ");
            columnName = workingOnClause.substring(0,indexOfSpace); 

            // Now get the attribute name from the column name
            field1 = this.getAttributeName(entity1, columnName, columnsMap); 
	    	displayFilterClause.append(field1).append(" ");
			
			workingOnClause = workingOnClause.substring(indexOfSpace+1);
        }
		// Trimming removes the space left after a closing bracket, so the operator is next.
		workingOnClause = workingOnClause.trim();


        // The operator is the first word, so it must not contain a space.
        indexOfSpace = workingOnClause.indexOf(" ");
        operator = workingOnClause.substring(0,indexOfSpace);
	    displayFilterClause.append(operator).append(" ");

		workingOnClause = workingOnClause.substring(indexOfSpace+1);

        // A dot in the remaining text means the right side is a table reference; otherwise it is a
        // literal or the user-input placeholder.
        indexOfDot = workingOnClause.indexOf("."); 
        if (indexOfDot > -1)
        {
            // The right side may be wrapped in a function as on the left.
            indexOfFunction = workingOnClause.indexOf("(");
            if (indexOfFunction > -1)
            {
                function2 = workingOnClause.substring(0,indexOfFunction);
            	displayFilterClause.append(function2).append("(");
 
                tableName = workingOnClause.substring(indexOfFunction+1,indexOfDot);

                //get the entity name
                entity2 = this.getEntityName(tableName, columnsMap);														
				displayFilterClause.append(entity2).append(".");

				workingOnClause = workingOnClause.substring(indexOfDot+1);

                indexOfBracket = workingOnClause.indexOf(")");
                columnName = workingOnClause.substring(0,indexOfBracket); 

                // Now get the attribute name from the column name
                field2 = this.getAttributeName(entity2, columnName, columnsMap); 
				displayFilterClause.append(field2).append(") ");
				
				workingOnClause = workingOnClause.substring(indexOfBracket+1);
            }
            else
            {
                tableName = workingOnClause.substring(0,indexOfDot);

                //get the entity name
                entity2 = this.getEntityName(tableName, columnsMap);																				
				displayFilterClause.append(entity2).append(".");

				workingOnClause = workingOnClause.substring(indexOfDot+1);
				
                // Without a trailing space the column runs to the end of the text and no condition
                // is left.
                indexOfSpace = workingOnClause.indexOf(" ");
                
                // With a space, what follows the column becomes the condition.
                if (indexOfSpace > -1) 
				{
                    columnName = workingOnClause.substring(0,indexOfSpace);
					
                    // Now get the attribute name from the column name
                    field2 = this.getAttributeName(entity2, columnName, columnsMap); 
					displayFilterClause.append(field2).append(" ");
	
					workingOnClause = workingOnClause.substring(indexOfSpace+1);
                } 
				else 
				{
                	// The whole rest is the column, and the remainder becomes empty.
                	columnName = workingOnClause;
                    // Now get the attribute name from the column name
                    field2 = this.getAttributeName(entity2, columnName, columnsMap);
					displayFilterClause.append(field2);
	
					workingOnClause = workingOnClause.substring(columnName.length());
                }
            }
        } 
        // The right-hand side has no table reference
        else
        {
			// A literal can also be wrapped in a function, and the text inside the brackets
			// becomes entity2.
			indexOfFunction = workingOnClause.indexOf("(");
            if (indexOfFunction > -1)
            {
            	function2 = workingOnClause.substring(0,indexOfFunction);
            	displayFilterClause.append(function2).append("(");

                // The literal ends at the first closing bracket.
                indexOfBracket = workingOnClause.indexOf(")");
            	entity2 = workingOnClause.substring(indexOfFunction+1,indexOfBracket);
				displayFilterClause.append(entity2).append(")");
				
				workingOnClause = workingOnClause.substring(indexOfBracket+1);
            }
            else
            {
                // An unwrapped literal ends at the first space; for "'_USERINPUT_' OR" that gives
                // the placeholder and leaves "OR".
                indexOfSpace = workingOnClause.indexOf(" ");
                
                if (indexOfSpace > -1) 
				{
                    entity2 = workingOnClause.substring(0,indexOfSpace);
					displayFilterClause.append(entity2).append(" ");
					
					workingOnClause = workingOnClause.substring(indexOfSpace+1);
                } 
				else
				{
					// With no space, the whole rest is the literal and no condition remains.
					entity2 = workingOnClause;
					displayFilterClause.append(entity2);

					workingOnClause = workingOnClause.substring(entity2.length());
				}
            }
        }
			
		// What is left, the condition or nothing, ends the rebuilt text with a space.
		displayFilterClause.append(workingOnClause).append(" ");
		// Trimmed, so "OR " becomes OR and an empty remainder gives "".
		condition = workingOnClause.trim();

        // Results are written into the caller's array in the fixed order the renderers expect.
        clauseComponents[0] = function1;
        clauseComponents[1] = entity1;
        clauseComponents[2] = field1;
        clauseComponents[3] = operator;
        clauseComponents[4] = function2;
        clauseComponents[5] = entity2;
        clauseComponents[6] = field2;
        clauseComponents[7] = condition;
        
        // The rebuilt clause uses entity and attribute names and serves as the value of options in
        // the clause list.
        return displayFilterClause.toString();
    }
    
    /**
     * A function choice passes when it is absent or -1, or when it equals element 0 of some
     * HandleDBFunctions entry; the match is case-sensitive.
     */
    private static boolean isListedFunction(String name, Vector functions)
    {
    	// No function chosen is always allowed.
    	if (name == null || name.equals("-1"))
    		return true;
    	// Each entry is a String array, and only its first element is compared.
    	for (Iterator it = functions.iterator(); it.hasNext();)
    	{
    		if (name.equals(((String[]) it.next())[0]))
    			return true;
    	}
    	return false;
    }

    /**
     * An operator passes when it equals element 0 or element 1 of some operator entry; a missing
     * operator fails.
     */
    private static boolean isListedOperator(String operator, String[][] operators)
    {
    	// Unlike functions, an operator is required.
    	if (operator == null)
    		return false;
    	for (int i = 0; i < operators.length; i++)
    	{
    		// Either the option value form or the form stored in clauses is accepted.
    		if (operator.equals(operators[i][0]) || operator.equals(operators[i][1]))
    			return true;
    	}
    	return false;
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the home-class
     * lookups can call it inside an expression without a try.
     */
    static Class classForName(String className) {
    	try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			// Only the message of the original exception is kept.
			throw new NoClassDefFoundError( cnfe.getMessage() );
		}
    }
}
