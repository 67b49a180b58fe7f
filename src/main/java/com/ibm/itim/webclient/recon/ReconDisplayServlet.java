/*
 * Builds the reconciliation schedule screens as tag markup and hands each page string to toHtml.
 * service chooses a screen from the tabselected and operation request parameters. The add and
 * modify branches put a ReconciliationUnit into the session under currentReconUnit, and the
 * schedule form and the query list read it back from there. Schedule values are shown through
 * convertToClientDateReconUnit, which moves the unit's fields into client time. The run and delete
 * screens list the recon_dn values from the request, with display names taken from the session map
 * listReconUnit.
 */
package com.ibm.itim.webclient.recon;

import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationQuery;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationUnit;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ClientDateFormatter;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ScreenSequence;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet displays the recon query list page, contains form for creation and
 * modification, and provides display for the delete and run screen.
 * 
 */

public class ReconDisplayServlet extends BaseServlet

{
    
  

	/* Constants */

    private static final String ABORT_ALT = "abortAlt";
    private static final String ADD_RECON_ALT = "addReconAlt";
    private static final String ADD_BUTTON_IMAGE =  "buttonadd"; 
    /**
     * The javascript: URLs in these constants pass the body form, a target name and an operation
     * string to client-side functions; the operation strings are among those service tests (add,
     * delete, runrecon, save).
     */
    private static final String ADD_BUTTON_URL =
        "javascript:submitQuery(document.forms['body'],'recon_query_display','add')";
    private static final String ADD_RECON_CUE = "addReconCue";
    private static final String ADD_QUERY = "addQuery";
    private static final String BUTTON_CANCEL = "buttoncancel"; 
    private static final String BUTTON_SUBMIT = "buttonsubmit"; 
    private static final String CANCEL_BUTTON_URL =
        "javascript:abort(document.forms['body'],'recon_list')";
    /**
     * Two data columns in the query list: the checkbox action cell and the data cell holding the
     * query link.
     */
    private static final String COLUMNS = "2";
    private static final String COL_HEADER = "colHeader";
    private static final String COMMIT_BUTTON_URL =
        "javascript:document.forms['body'].submit()";
    private static final String COMMIT_BUTTON_IMAGE =  "buttonsubmit"; 
    private static final String COMMIT_RECON_ALT = "commitReconAlt";
    private static final String DAY = "DAY";
    private static final String DELETE_BUTTON_URL_QUERY =
        "javascript:submitQuery(" +
            "document.forms['body'],'recon_query_display','delete')";
    private static final String DELETE_BUTTON_URL_RECON =
        "javascript:submitInProvisioning(" +
            "document.forms['body'],'recon_control','delete')";
    private static final String DELETE_SERVICE_KEY = "deleteServiceKey";
    private static final String DELETE_SERVICE_CUE = "deleteServiceCue";
    private static final String DELETE_SERVICE_DN = "serviceDNs";
    private static final String DELETE_QUERY = "deleteQuery";
    private static final String DELETE_RECON_CUE = "deleteReconCue";
    private static final String DELETE_RECON_PATH = "deleteReconPath";
    private static final String DATA_COLS = "dataCols";
    private static final String DELETE_RECON_ALT = "deleteReconAlt";
    private static final String DELETE_BUTTON_IMAGE =  "buttondelete"; 
    private static final String FORM_NAME = "Service_Form";
    private static final String INDEX = "index";
    private static final String MODIFY_RECON_CUE = "modifyReconCue";
    /**
     * Left open after a quote on purpose; createReconQueryListScreen appends the row number and
     * the rest of the call.
     */
    private static final String MODIFY_QUERY_HREF =
        "javascript:modifyQuery(document.forms['body'],'";
    private static final String NO_LIST_CUE_KEY = "noReconListCue";
    private static final String NO_QUERY_KEY = "noQueryListCue";
    private static final String QUERY_CHKBOX = "query_checkbox";
    private static final String QUERY_IMAGE = "tabUserList";
    private static final String QUERY_NAME =  "Query Name";
    private static final String QUERY_LIST_CUE_KEY = "queryListCue";
    private static final String QUERY_LIST_PATH = "queryListPath";
    private static final String RECON_CHKBOX = "recon_dn";
    private static final String RECON_IMAGE = "tabRoleDetail";
    private static final String RECON_KEY = "reconManagement";
    private static final String RECON_LIST_CUE_KEY = "reconListCue";
    private static final String RESET_BUTTON = "no_reset";
    private static final String RUN_RECON_CUE = "runReconCue";
    private static final String RUN_RECON_PATH = "runReconPath";
    private static final String RUN_BUTTON_ALT = "reconRunAlt";
    private static final String RUN_BUTTON_IMAGE =  "buttonrun"; 
    private static final String RUN_BUTTON_URL =
        "javascript:submitInProvisioning(" +
            "document.forms['body'],'recon_control','runrecon')";
    private static final String SCHEDULE = "schedule";
    private static final String SUBMIT_BUTTON = "submitButton";
    private static final String SUBMIT_QUERY = "submitQuery";
    private static final String SUBMIT_ALT = "submitRecon";
    private static final String SUBMIT_BUTTON_URL =
        "javascript:submitFormInProvisioning(" +
            "document.forms['body'],'recon_control','save')";
    /**
     * Also left open; RenderTabs completes it with the target, the tab name and 'save'.
     */
    private static final String SWITCH_TABS =
        "javascript:switchToSelectedTabs('";
    /**
     * Completed with its argument list where the month select's onChange is built.
     */
    private static final String POPULATE_DAYS_JS =
        "javascript:populateDays";
    private static final String LABEL_DAY_OF_MONTH = "dayOfMonth";
    private static final String LABEL_DAILY = "daily";
    private static final String LABEL_MONTH = "month";
    private static final String LABEL_MONTHLY = "monthly";
    private static final String LABEL_DAY_OF_WEEK = "dayOfWeek";
    private static final String LABEL_WEEKLY = "weekly";
    private static final String LABEL_HOUR = "hour";
    private static final String LABEL_HOURLY = "hourly";
    private static final String LABEL_MINUTE = "minute";
    private static final String LABEL_IGNORE = "ignore";
    private static final String LABEL_LOCK_SERVICE = "recon_lock_service";
    private static final String LABEL_DURATION = "reconduration";
	

    protected static final String RECON_QUERY_DN = "recon_query_dn";
    protected static final String QUERY_LIST = "querylist";
    protected static final String TRUE = "TRUE";

    //Schedule occurence
    protected static final String MONTH = "MONTH";
    /**
     * These names become the select field names in the schedule form, so they are also the
     * parameter names of the submitted schedule.
     */
    protected static final String DAYOFMONTH = "DAYOFMONTH";
    protected static final String HOUR = "HOUR";
    protected static final String MINUTE = "MINUTE";
    protected static final String DAYOFWEEK = "DAYOFWEEK";

    //reconciliation unit attributes
    protected static final String LOCK_SERVICE = "LOCK_SERVICE";
    /**
     * Field names of the lock checkbox and the duration text box in the schedule form.
     */
    protected static final String DURATION = "DURATION";

    //tab selected
    public static final String TAB_SELECTED = "tabselected";

    /**
     * Default tab, used whenever tabselected is missing or blank.
     */
    public static final String TAB_RECON = "recon";
    public static final String TAB_QUERY = "query";
    public static final String RUN_RECON = "runrecon";
    public static final String TAB_SCHEDULE = "tab_schedule";
    public static final String TAB_QUERIES = "tab_queries";

    // Labels
    public static final String LABEL_FILTER = "filter";
    public static final String LABEL_BASE = "base";

    /**
     * Dispatches on the tab first and then on the operation, builds one page through a create
     * method, and writes it through toHtml with the params map. If no branch matches, this method
     * writes nothing.
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        // A missing or all-blank tab parameter falls back to the schedule tab; RenderTabs repeats
        // the same rule when it marks the selected tab.
        String strTab = req.getParameter(TAB_SELECTED);
        if ( strTab == null || strTab.trim().length() == 0 ) {
            strTab = TAB_RECON;
        }
        setAbortURL(req,"recon_list");
        ScreenSequence abort = new ScreenSequence(req,"recon_display",
        "formviewer");
        String action = req.getParameter("operation");

        String content = "";
        Map params = new HashMap();

        // Precondition: a session must already exist. getSession(false) does not create one, and
        // the attribute reads below rely on it.
        HttpSession session = req.getSession(false);

        // The unit name comes from the request when it is non-empty; otherwise it comes from the
        // session attribute name.
        String unitName = req.getParameter( "name");

        if (unitName == null || unitName.equalsIgnoreCase( "")) {
            unitName = (String) session.getAttribute("name");
        }

        I18NMessage labels =
            new I18NMessage(getLocale(req), "Labels");
        String serviceLabel = (String)
        session.getAttribute("service_session_name");
        // The breadcrumb text is built once here and passed to every screen builder as its path
        // element.
        String pathText = Path.getPath(labels,
                                       UIContext.getPathBase(req), 
                                       unitName,
                                       serviceLabel);
         // The query tab is tested before the operation, so any operation value shows the query
         // list when that tab is selected.
         if (strTab.equals(TAB_QUERY)) {
            String finalText = labels.getMessage(QUERY_LIST_PATH);
            boolean isModify = false;
            params.put("operation", "save");
            content = createReconQueryListScreen(req, pathText,finalText);
            toHtml(content, params,req,res);
        } else if (action.equals("modify")) {
            boolean isModify = true;
            String finalText =
                labels.getMessage(MODIFY_RECON_CUE);
            params.put("operation", "save");
            //get the current modified recon from the session object
            //and set it in the session
            Collection units = (Collection)
            session.getAttribute("reconunits");
            Iterator iterator = units.iterator();
            while(iterator.hasNext()) {
                ReconciliationUnit reconUnit = (ReconciliationUnit)
                                                   iterator.next();
                if(reconUnit.toString().equals(unescapePercent20(
                                                   req.getParameter("target_dn")))) {
                    req.getSession(false).setAttribute("currentReconUnit",reconUnit);
                    req.getSession(false).setAttribute("modifiedrecon",reconUnit.toString());
                    break;
                }
            }
            content = createAddReconScreen(req, pathText,finalText,isModify);
            toHtml(content, params,req,res);

            return;
        } else if(action.equals("add")) {
            // Add first drops the previous unit and its string form from the session, so the form
            // below cannot show stale values.
            String finalText = labels.getMessage(ADD_RECON_ALT);
            req.getSession(false).removeAttribute("currentReconUnit");
            req.getSession(false).removeAttribute("modifiedrecon");
            boolean isModify = false;
            //create a empty reconunit object and set it in the session
            ReconciliationUnit reconUnit = new ReconciliationUnit();

            // The default run time is ten minutes from now. Calendar.MONTH is zero-based, hence
            // the +1. Example: at 23:55 on March 31, the unit gets month 4, day 1, hour 0, minute
            // 5.
            Calendar cal = Calendar.getInstance();
            //the recon has to be delayed by default
            cal.add(Calendar.MINUTE,10);
            reconUnit.setMonth(cal.get(Calendar.MONTH)+1);
            reconUnit.setDayOfMonth(cal.get(Calendar.DAY_OF_MONTH));
            reconUnit.setHour(cal.get(Calendar.HOUR_OF_DAY));
            reconUnit.setMinute(cal.get(Calendar.MINUTE));

            // The form builder reads the unit only from the session, so it must be stored before
            // createAddReconScreen runs.
            req.getSession(false).setAttribute("currentReconUnit",reconUnit);
            req.getSession(false).setAttribute("modifiedrecon",reconUnit.toString());
            params.put("operation", "save");
            content = createAddReconScreen(req, pathText,finalText,isModify);
            toHtml(content, params,req,res);
        } else if (action.equals("save") && strTab.equals(TAB_RECON) ) {
            // Save on the schedule tab shows the form again in modify mode, using the unit already
            // held in the session.
            String finalText = labels.getMessage(MODIFY_RECON_CUE);
            boolean isModify = true;
            ReconciliationUnit reconUnit = (ReconciliationUnit)req.getSession(false).getAttribute("currentReconUnit");
            params.put("operation", "save");
            content = createAddReconScreen(req, pathText,finalText,isModify);
            toHtml(content, params, req, res);

        } else if (action.equals(RUN_RECON)) {

            // The run and delete screens take their rows from the recon_dn request values, not
            // from currentReconUnit.
            content = runRecon(req, pathText);
            toHtml(content, params, req, res);
        } else if (action.equals("delete")) {
            content = deleteRecon(req, pathText);
            toHtml(content, params, req, res);
        }
    }

    /**
     * Reads currentReconUnit from the session and builds page, head and path, then body and
     * tabSystem with the tabs, cue, help icon, form fields and buttons, closing them in reverse
     * order. The selects are preselected from the client-time copy. The lock checkbox and the
     * duration come from the session unit itself.
     */
    private String createAddReconScreen(HttpServletRequest req,
                                        String pathText,String pathFinalText,boolean isModify)
    throws ServletException, IOException {
        I18NMessage labels =
            new I18NMessage(getLocale(req), "Labels");
        I18NMessage messages =
            new I18NMessage(getLocale(req), "Messages");
        //get the reconunit obj. from the session
        ReconciliationUnit reconUnit =(ReconciliationUnit)  req.getSession(false).getAttribute("currentReconUnit");
        //create a client date replica fully qualified date
        ReconciliationUnit clientReconUnit =
        convertToClientDateReconUnit(reconUnit, req);
        StringBuffer sb = new StringBuffer("");
        Tag page = new Tag("page");
        page.addAttribute("name",FORM_NAME);
        sb.append(page.open());

        Tag head = new Tag("head");
        sb.append(head.open());

        HttpSession session = req.getSession(false);

        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());
        Tag path = new Tag("path",pathText);
        sb.append(path.toString());
        Tag pathFinal = new Tag("finalPath",pathFinalText);
        sb.append(pathFinal.toString());
        sb.append(pathInfo.close());

        sb.append(head.close());

        Tag body = new Tag("body");
        body.addAttribute("action","recon_control");
        sb.append(body.open());

        Tag tabs = new Tag("tabSystem");
        sb.append(tabs.open());
        this.RenderTabs( req, sb);
        if(isModify) {
            Tag cue =
                new Tag("cue", labels.getMessage(MODIFY_RECON_CUE));
            sb.append(cue.toString());
        } else {
            Tag cue =
                new Tag("cue", labels.getMessage(ADD_RECON_CUE));
            sb.append(cue.toString());
        }


        // The help topic key differs for each screen built in this class.
        sb.append(HelpUtil.constructHelpIcon(getServletConfig().
                                                              getServletContext(),req,"PROVISIONING_SERVICES_MODIFY_SUBMENU_RECONCILIATION_ADD_SCHEDULE"));

        Tag form = new Tag("form");
        form.addAttribute("name",FORM_NAME);
        form.addAttribute("submitButton","false");
        form.addAttribute(RESET_BUTTON,"true");
        form.addAttribute("operation","save");
        sb.append(form.open());

        // Hidden input that carries the tab name with the form when it is submitted.
        Tag tabselected = new Tag("input");
        tabselected.addAttribute("type","hidden");
        tabselected.addAttribute("name",TAB_SELECTED);
        sb.append(tabselected.open(true));

        Tag formElement = new Tag("formElement");
        String day_of_month = labels.getMessage(LABEL_DAY_OF_MONTH);
        formElement.addAttribute("label",day_of_month);
        sb.append(formElement.open());
        Tag select_box = new Tag("select");
        select_box.addAttribute("name",DAYOFMONTH);
        sb.append(select_box.open());
        String currentdayofmonth =
            String.valueOf(clientReconUnit.getDayOfMonth());
        // Value 0 is Ignore and never gets a selected mark. Value -1 is Daily. For a unit with day
        // of month 15, only option 15 is marked selected.
        String ignore = labels.getMessage(LABEL_IGNORE);
        Tag ignoreTag = new Tag("option",ignore);
        ignoreTag.addAttribute("value","0");
        sb.append(ignoreTag.toString());
        String daily = labels.getMessage(LABEL_DAILY);
        Tag dailyTag = new Tag("option",daily);
        dailyTag.addAttribute("value","-1");
        if (currentdayofmonth.equals("-1")) {
            dailyTag.addAttribute("selected",TRUE);
        }
        sb.append(dailyTag.toString());
        // Integer.parseInt on the string made from the int gives back the same number, so option i
        // is marked when i equals the stored day.
        for (int i =1; i<=31; i++) {
            String si = String.valueOf(i);
            Tag dropDownList = new Tag("option",si);
            dropDownList.addAttribute("value",si);
            if (i == Integer.parseInt(currentdayofmonth)) {
                dropDownList.addAttribute("selected",TRUE);
            }
            sb.append(dropDownList.toString());
        }
        sb.append(select_box.close());
        sb.append(formElement.close());

        formElement = new Tag("formElement");
        String month = labels.getMessage(LABEL_MONTH);
        formElement.addAttribute("label",month);
        sb.append(formElement.open());
        select_box = new Tag("select");
        select_box.addAttribute("name",MONTH);
        // With null concatenated as text, the handler reads
        // javascript:populateDays(null,'MONTH','DAYOFMONTH').
        select_box.addAttribute("onChange",POPULATE_DAYS_JS
                                +"(" + null +"," + "'" + MONTH + "','"
                                +DAYOFMONTH + "')");
        sb.append(select_box.open());
        String currentmonth =
            String.valueOf(clientReconUnit.getMonth());
        // The same Ignore option (value 0) is appended again to the month list and the day-of-week
        // list.
        sb.append(ignoreTag.toString());
        String monthly = labels.getMessage(LABEL_MONTHLY);
        Tag monthlyTag = new Tag("option",monthly);
        monthlyTag.addAttribute("value","-1");
        if (currentmonth.equals("-1")) {
            monthlyTag.addAttribute("selected",TRUE);
        }
        sb.append(monthlyTag.toString());

        for (int i =1; i<=12; i++) {
            String si = String.valueOf(i);
            Tag dropDownList = new Tag("option",si);
            dropDownList.addAttribute("value",si);
            if (i == Integer.parseInt(currentmonth)) {
                dropDownList.addAttribute("selected",TRUE);
            }
            sb.append(dropDownList.toString());
        }
        sb.append(select_box.close());
        sb.append(formElement.close());

        formElement = new Tag("formElement");
        String day_of_week = labels.getMessage(LABEL_DAY_OF_WEEK);
        formElement.addAttribute("label",day_of_week);
        sb.append(formElement.open());
        select_box = new Tag("select");
        select_box.addAttribute("name",DAYOFWEEK);
        sb.append(select_box.open());
        String dayofweek =
            String.valueOf(clientReconUnit.getDayOfWeek());
        sb.append(ignoreTag.toString());

        // Values 1 to 7 take their text from the keys DAY1 to DAY7; convertToClientDateReconUnit
        // maps 1 to Sunday and 7 to Saturday.
        for (int i =1; i<=7; i++) {
            String si = String.valueOf(i);
            Tag dropDownList =
                new Tag("option",labels.getMessage(DAY+si));
            dropDownList.addAttribute("value",si);
            if (i == Integer.parseInt(dayofweek)) {
                dropDownList.addAttribute("selected",TRUE);
            }
            sb.append(dropDownList.toString());
        }

        sb.append(select_box.close());
        sb.append(formElement.close());

        formElement = new Tag("formElement");
        String label_hour = labels.getMessage(LABEL_HOUR);
        formElement.addAttribute("label",label_hour);
        sb.append(formElement.open());
        select_box = new Tag("select");
        select_box.addAttribute("name",HOUR);
        sb.append(select_box.open());
        // The hour list has Hourly (-1) and 0 to 23, with no Ignore option.
        String hour =
            String.valueOf(clientReconUnit.getHour());
        String hourly = labels.getMessage(LABEL_HOURLY);
        Tag hourlyTag = new Tag("option",hourly);
        hourlyTag.addAttribute("value","-1");
        if (hour.equals("-1")) {
            hourlyTag.addAttribute("selected",TRUE);
        }
        sb.append(hourlyTag.toString());

        for (int i =0; i<=23; i++) {
            String si = String.valueOf(i);
            Tag dropDownList = new Tag("option",si);
            dropDownList.addAttribute("value",si);
            if (i == Integer.parseInt(hour)) {
                dropDownList.addAttribute("selected",TRUE);
            }

            sb.append(dropDownList.toString());
        }

        sb.append(select_box.close());
        sb.append(formElement.close());

        formElement = new Tag("formElement");
        String label_minute = labels.getMessage(LABEL_MINUTE);
        formElement.addAttribute("label",label_minute);
        sb.append(formElement.open());
        select_box = new Tag("select");
        select_box.addAttribute("name",MINUTE);
        sb.append(select_box.open());
        String minute =
            String.valueOf(clientReconUnit.getMinute());

        // Minutes below 10 are zero-padded in both text and value, so minute 5 shows and submits
        // as 05. The match still compares the int, so a stored 5 selects 05. There is no -1 or
        // Ignore entry, so a minute of -1 selects nothing.
        for (int i =0; i<=59; i++) {
            String si;
            if(i<=9) {
                si = "0" + String.valueOf(i);
            } else {
                si = String.valueOf(i);
            }

            Tag dropDownList = new Tag("option",si);
            dropDownList.addAttribute("value",si);
            if (i == Integer.parseInt(minute)) {
                dropDownList.addAttribute("selected",TRUE);
            }


            sb.append(dropDownList.toString());
        }
        sb.append(select_box.close());
        sb.append(formElement.close());

        formElement = new Tag("formElement");
        String label_full = labels.getMessage(LABEL_LOCK_SERVICE);
        formElement.addAttribute("label",label_full);
        sb.append(formElement.open());
        Tag check_box = new Tag("input");
        check_box.addAttribute("name",LOCK_SERVICE);
        check_box.addAttribute("type","checkbox");
        // In modify mode the box is checked only if the unit locks the service; in add mode it is
        // always checked.
        if(isModify && reconUnit.isLockService()) {
            check_box.addAttribute("checked","true");
        }
        //default is create the checkbox in checked state
        if(!isModify) {
            check_box.addAttribute("checked","true");

        }
        sb.append(check_box.open(true));
        sb.append(formElement.close());

        formElement = new Tag("formElement");
        String label_duration = labels.getMessage(LABEL_DURATION);
        formElement.addAttribute("label",label_duration);
        sb.append(formElement.open());
        Tag text_box = new Tag("input");
        text_box.addAttribute("type","text");
        text_box.addAttribute("name",DURATION);
        // The stored duration is divided by 60,000 (milliseconds per minute), so 5,400,000 shows
        // as 90. Zero or a negative value leaves the box empty.
        if(reconUnit.getMaxDuration() > 0) {
            text_box.addAttribute(
                "value",String.valueOf(Math.round(reconUnit.getMaxDuration()/(60*1000))));
        }

        sb.append(text_box.open(true));
        sb.append(formElement.close());

        sb.append(form.close());

        // Submit and Cancel sit after the form but inside tabSystem. Submit posts the form to
        // recon_control with save; Cancel goes to recon_list.
        String submit_alt = messages.getMessage(SUBMIT_ALT);
        Button newButton =
            new Button(SUBMIT_BUTTON_URL,submit_alt,BUTTON_SUBMIT);
        sb.append(newButton.toString());

        String abortAlt = labels.getMessage(ABORT_ALT);
        Button cancelButton =
            new Button (CANCEL_BUTTON_URL,abortAlt, BUTTON_CANCEL);
        sb.append(cancelButton.toString());

        sb.append(tabs.close());
        sb.append(body.close());

        sb.append(page.close());

        return sb.toString();
    }

    /**
     * Lists the queries of the session unit. Each row has a checkbox and a link whose text is
     * built from the query's filter and base. The cue, the delete button and the rows all depend
     * on whether that collection is null or empty.
     */
    private String createReconQueryListScreen(HttpServletRequest req,
                                              String pathText,String finalText)
    throws ServletException, IOException {


        I18NMessage labels =
            new I18NMessage(getLocale(req), "Labels");
        I18NMessage messages =
            new I18NMessage(getLocale(req), "Messages");
        StringBuffer sb = new StringBuffer("");
        Tag page = new Tag("page");
        HttpSession session = req.getSession(false);

        // Precondition: currentReconUnit must be in the session; its queries are read without a
        // check on the unit.
        ReconciliationUnit ru =(ReconciliationUnit)  req.getSession(false).getAttribute("currentReconUnit");
        String queryPathText = pathText;
        Collection reconQueryList = ru.getReconQueries();

        sb.append(page.open());
        Tag head = new Tag("head");
        sb.append(head.open());

        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());

        Tag path = new Tag("path",queryPathText);
        sb.append(path.toString());
        Tag pathFinal = new Tag("finalPath",finalText);
        sb.append(pathFinal.toString());
        sb.append(pathInfo.close());

        sb.append(head.close());

        Tag body = new Tag("body");
        body.addAttribute("action","recon_control");
        sb.append(body.open());
        Tag tabs = new Tag("tabSystem");
        sb.append(tabs.open());
        this.RenderTabs( req, sb);

        Tag cue =
            new Tag("cue", labels.getMessage(QUERY_LIST_CUE_KEY));
        // A null or empty query collection swaps in the empty-list cue.
        if(reconQueryList == null || reconQueryList.isEmpty()) {
            cue =
                new Tag("cue", labels.getMessage(NO_QUERY_KEY));
        }

        sb.append(cue.toString());
        sb.append(HelpUtil.constructHelpIcon(getServletConfig().
                                                              getServletContext(),req,"PROVISIONING_SERVICES_MODIFY_SUBMENU_RECONCILIATION_ADD_QUERY_LIST"));

        Tag form = new Tag("form");
        form.addAttribute("operation","operation");
        form.addAttribute("submitButton","false");
        sb.append(form.open());
        Tag tabselected = new Tag("input");
        tabselected.addAttribute("type","hidden");
        tabselected.addAttribute("name",TAB_SELECTED);
        sb.append(tabselected.open(true));
        Tag list = new Tag("list");
        list.addAttribute(DATA_COLS ,COLUMNS);
        sb.append(list.open());

        Tag header = new Tag("listHeader");
        header.addAttribute("noAbort","true");
        sb.append(header.open());
        Tag colHeader;

        String addAlt = labels.getMessage(ADD_QUERY);
        String deleteAlt = labels.getMessage(DELETE_QUERY);
        String commitAlt = labels.getMessage(COMMIT_RECON_ALT);

        Button addButton =
            new Button(ADD_BUTTON_URL,addAlt,ADD_BUTTON_IMAGE);
        sb.append(addButton.toString());

        // Delete is offered only when at least one query exists; Add is always shown.
        if(reconQueryList != null && !reconQueryList.isEmpty()) {
            Button deleteButton =
                new Button(DELETE_BUTTON_URL_QUERY,
                    deleteAlt,DELETE_BUTTON_IMAGE);
            sb.append(deleteButton.toString());


        }

        // The first header stays empty over the checkbox column; the second holds the fixed text
        // QUERY_NAME.
        colHeader = new Tag(COL_HEADER);
        sb.append(colHeader.open(true));

        colHeader = new Tag(COL_HEADER);
        sb.append(colHeader.open());
        sb.append(QUERY_NAME + colHeader.close());
        sb.append(header.close());
        Tag listBody = new Tag("listBody");
        sb.append(listBody.open());
        if(reconQueryList != null &&reconQueryList.size() > 0) {

            Iterator iterator = reconQueryList.iterator();
            int i =0;
            Integer int_obj;
            String int_string;
            if(!reconQueryList.isEmpty()) {
                while(iterator.hasNext()) {
                    // Rows are numbered from 1, and this number is what the modify link sends to
                    // identify the query.
                    i++;
                    int_obj = new Integer(i);
                    int_string = int_obj.toString();
                    ReconciliationQuery rq = (ReconciliationQuery) iterator.next();

                    Tag row = new Tag("row");
                    sb.append(row.open());
                    Tag action = new Tag("action");
                    sb.append(action.open());

                    String href_string ="";
                    String filter_string = rq.getFilter();
                    String base_string = rq.getBase();
                    // Filter only gives "<filter label> f". Base only gives "<base label> b". Both
                    // give "<filter label> f, <base label> b". Neither leaves the text empty.
                    // Example: filter (cn=a) and base o=x give "<filter label> (cn=a), <base
                    // label> o=x".
                    if (filter_string != null && !filter_string.trim().equals(""))
                    {
                        if (base_string != null && !base_string.trim().equals(""))
                        href_string =  (labels.getMessage(LABEL_FILTER) + " " +
                                        filter_string + ", " +
                                        labels.getMessage(LABEL_BASE) + " " +
                                        base_string);
                        else
                        href_string = labels.getMessage(LABEL_FILTER) +
                        " " + filter_string;
                    }
                    else
                    {
                        if (base_string != null && !base_string.trim().equals(""))
                        href_string = labels.getMessage(LABEL_BASE) +
                        " " + base_string;
                    }

                    Tag input = new Tag("input");
                    input.addAttribute("type", "checkbox");
                    input.addAttribute("name", QUERY_CHKBOX);
                    // The checkbox value is the same escaped display text as the link, not a row
                    // number.
                    input.addAttribute("value",
                        TextUtility.escapeSpecialCharacters(href_string));
                    sb.append(input.open(true));
                    sb.append(action.close());


                    Tag column1 = new Tag("data");
                    sb.append(column1.open());


                    Tag link = new Tag("a",
                        TextUtility.escapeSpecialCharacters(href_string));
                    // For the third row this gives
                    // javascript:modifyQuery(document.forms['body'],'3','recon_query_display','modify').
                    String recon_display_href =
                        MODIFY_QUERY_HREF + int_string + "','"
                            + "recon_query_display" + "','" + "modify" + "')";

                    link.addAttribute("href",
                        TextUtility.escapeSpecialCharacters(recon_display_href));

                    sb.append(link.toString());
                    sb.append(column1.close());

                    sb.append(row.close());
                }

                // An empty hidden index field and the no-checkbox-checked message are added only
                // when rows exist.
                Tag index = new Tag("input");
                index.addAttribute("type","hidden");
                index.addAttribute("name",INDEX);
                index.addAttribute("value","");
                sb.append(index.toString());
                Tag checkBoxMsg = new Tag("input");
                checkBoxMsg.addAttribute("type","hidden");
                checkBoxMsg.addAttribute("name","checkboxMessage");
                checkBoxMsg.addAttribute("value",labels.getMessage("noCheckboxChecked"));
                sb.append(checkBoxMsg.close());
            }
        }
        sb.append(listBody.close());
        sb.append(list.close());



        // Hidden field query_action always carries add, whichever button is used.
        Tag DN = new Tag("input");
        DN.addAttribute("type", "hidden");
        DN.addAttribute("name", "query_action");
        DN.addAttribute("value", "add");
        sb.append(DN.toString());

        sb.append(form.close());


        // Commit submits the body form directly, with no client-side check.
        Button commitButton =
            new Button(COMMIT_BUTTON_URL,commitAlt,COMMIT_BUTTON_IMAGE);
        sb.append(commitButton.toString());
        String abortAlt = labels.getMessage(ABORT_ALT);

        Button cancelButton =
            new Button (CANCEL_BUTTON_URL,abortAlt, BUTTON_CANCEL);
        sb.append(cancelButton.toString());

        sb.append(tabs.close());
        sb.append(body.close());
        sb.append(page.close());

        return sb.toString();
    }

    /**
     * Reads tabselected again with the same blank default as service, so it marks the same tab
     * that service chose. Each tab gets a title and a url element. StringBuffer.append of a null
     * String writes the four characters null, and that is what the url of the selected tab holds.
     */
    private void RenderTabs(HttpServletRequest req,StringBuffer sb)
    {

        Tag tab;
        Hashtable messageTable;

        I18NMessage labels =
            new I18NMessage(getLocale(req), "Labels");

        String strTab = req.getParameter(TAB_SELECTED);
        if ( strTab == null || strTab.trim().length() == 0 ) {
            strTab = TAB_RECON;
        }

        // The table is never read here.
        messageTable = new Hashtable();

         // Render the schedule tab
        tab =new Tag("tab");
        if ( strTab.equals(TAB_RECON) ) {
            tab.addAttribute("selected", "true");
        }
        sb.append(tab.open());
        Tag title = new Tag("title");
        sb.append(title.open());
        sb.append(labels.getMessage(TAB_SCHEDULE));
        sb.append(title.close());
        String reconHref = null;
        // Only the tab that is not selected gets a switchToSelectedTabs link to recon_control, which
        // saves the unit of the form (operation save) and shows the tab. The selected tab's url is left null.
        if ( !strTab.equals(TAB_RECON) ) {
            // For example, javascript:switchToSelectedTabs('recon_control','recon','save').
            reconHref = SWITCH_TABS + "recon_control','" + TAB_RECON + "','save')";


        }
        Tag url = new Tag("url");
        sb.append(url.open());
        sb.append(reconHref);
        sb.append(url.close());
        sb.append(tab.close());

         //DSML and DSMLv2 don't show Query tab
        if (!isDSMLService(req))
        {
            tab =new Tag("tab");
            if ( strTab.equals(TAB_QUERY)) {
                tab.addAttribute("selected", "true");
            }
            sb.append(tab.open());
            // The title tag made for the first tab is reused here.
            sb.append(title.open());
            sb.append(labels.getMessage(TAB_QUERIES));
            sb.append(title.close());
            String queryHref = null;
            if ( !strTab.equals(TAB_QUERY)) {
                // For example, javascript:switchToSelectedTabs('recon_control','query','save').
                queryHref = SWITCH_TABS + "recon_control','"
                                + TAB_QUERY + "','save')";
            }
            sb.append(url.open());
            sb.append(queryHref);
            sb.append(url.close());
            sb.append(tab.close());
        }
    }

    /**
	 * returns true if it is DSML or DSMLv2 service
	 * @param req
	 * @return true for a DSML or DSMLv2 service type in the session
	 */
	private boolean isDSMLService(HttpServletRequest req) {
		// Precondition: a session with the service_type attribute set.
		HttpSession session = req.getSession(false);
        String srvType = (String) session.getAttribute("service_type");

        //DSML service
		if (srvType.equalsIgnoreCase("DSMLInfo")) {
			return true;
		}

        //DSML v2 service
		if (srvType.equals("DSML2Service")) {
			return true;
		}

		return false;
	}

    /**
     * Builds the confirmation list for running reconciliation. Each recon_dn from the request
     * becomes a row with a hidden input holding the escaped value and the display name taken from
     * listReconUnit. The run button posts runrecon to recon_control.
     */
    private String runRecon(HttpServletRequest req,String pathText) {
        getLanguage(req);
        I18NMessage labels =
            new I18NMessage(getLocale(req), "Labels");
        I18NMessage messages =
            new I18NMessage(getLocale(req), "Messages");
        StringBuffer sb = new StringBuffer("");
        Tag page = new Tag("page");
        sb.append(page.open());
        Tag head = new Tag("head");
        sb.append(head.open());

        HttpSession session = req.getSession(false);
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());
        Tag path = new Tag("path",pathText);
        sb.append(path.toString());
        String pathFinalText = labels.getMessage(RUN_RECON_PATH);
        Tag pathFinal = new Tag("finalPath",pathFinalText);
        sb.append(pathFinal.toString());
        sb.append(pathInfo.close());

        sb.append(head.close());

        Tag body = new Tag("body");
        sb.append(body.open());
        Tag cue =
            new Tag("cue", labels.getMessage(RUN_RECON_CUE));
        sb.append(cue.toString());
        sb.append(HelpUtil.constructHelpIcon(getServletConfig().
                                                              getServletContext(),req,"PROVISIONING_SERVICES_MODIFY_SUBMENU_RECONCILIATION_RUN"));

        Tag form = new Tag("form");
        form.addAttribute("action","recon_query_control");
        form.addAttribute("submitButton","false");
        form.addAttribute(RESET_BUTTON,"true");
        sb.append(form.open());

        Tag list = new Tag("list");
        list.addAttribute("columns",DATA_COLS);
        sb.append(list.open());

        Tag header = new Tag("listHeader");
        sb.append(header.open());
        String altDelete = labels.getMessage(RUN_BUTTON_ALT);
        Button deleteButton =
            new Button(RUN_BUTTON_URL,altDelete,RUN_BUTTON_IMAGE);
        sb.append(deleteButton.toString());

        Tag colHeader = new Tag(COL_HEADER);
        sb.append(colHeader.open());

        String sch =
            labels.getMessage(SCHEDULE);
        sb.append(sch + colHeader.close());
        sb.append(header.close());
        Tag listBody = new Tag("listBody");
        sb.append(listBody.open());

        // Precondition: the request carries at least one recon_dn value and the session holds
        // listReconUnit.
        String[] recons = req.getParameterValues("recon_dn");
        Map reconNameTable =
            (Map) session.getAttribute("listReconUnit");
        for (int i=0; i < recons.length; i++) {

            Tag row = new Tag("row");
            sb.append(row.open());

            Tag column1 = new Tag("data");
            sb.append(column1.open());

            Tag input = new Tag("input");
            input.addAttribute("type", "hidden");
            input.addAttribute("name", RECON_CHKBOX);
            input.addAttribute("value", TextUtility.escapeSpecialCharacters(recons[i]));

            // The map is keyed by the raw recon_dn value, before escaping.
            String displayReconDN =
                ((String)  reconNameTable.get((recons[i])));

            // The display name is placed between the input's open and close tags. A value missing
            // from the map concatenates as the text null.
            sb.append(input.open()
                + (displayReconDN == null ? null : TextUtility.escapeSpecialCharacters(displayReconDN))
                + input.close());

           sb.append(column1.close());

            sb.append(row.close());
        }

        sb.append(listBody.close());
        sb.append(list.close());
        sb.append(form.close());
        sb.append(body.close());
        sb.append(page.close());
        return sb.toString();
    }



    /**
     * Same layout as runRecon, but the list header has the delete button (delete to recon_control)
     * and a column header named name. Rows again come from recon_dn and listReconUnit.
     */
    private String deleteRecon(HttpServletRequest req,String pathText) {
        getLanguage(req);
        I18NMessage labels =
            new I18NMessage(getLocale(req), "Labels");
        I18NMessage messages =
            new I18NMessage(getLocale(req), "Messages");
        StringBuffer sb = new StringBuffer("");
        Tag page = new Tag("page");
        sb.append(page.open());
        Tag head = new Tag("head");
        sb.append(head.open());

        HttpSession session = req.getSession(false);
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());
        Tag path = new Tag("path",pathText);
        sb.append(path.toString());
        String pathFinalText = labels.getMessage(DELETE_RECON_PATH);
        Tag pathFinal = new Tag("finalPath",pathFinalText);
        sb.append(pathFinal.toString());
        sb.append(pathInfo.close());

        sb.append(head.close());

        Tag body = new Tag("body");
        sb.append(body.open());
        Tag cue =
            new Tag("cue", labels.getMessage(DELETE_RECON_CUE));
        sb.append(cue.toString());
        sb.append(HelpUtil.constructHelpIcon(getServletConfig().
                                                              getServletContext(),req,"PROVISIONING_SERVICES_MODIFY_SUBMENU_RECONCILIATION_DELETE"));

        Tag form = new Tag("form");
        form.addAttribute("action","recon_query_control");
        form.addAttribute("submitButton","false");
        form.addAttribute(RESET_BUTTON,"true");
        sb.append(form.open());

        Tag list = new Tag("list");
        list.addAttribute("columns",DATA_COLS);
        sb.append(list.open());

        Tag header = new Tag("listHeader");
        sb.append(header.open());
        String altDelete = labels.getMessage(DELETE_RECON_ALT);
        Button deleteButton =
            new Button(DELETE_BUTTON_URL_RECON,
                altDelete,DELETE_BUTTON_IMAGE);
        sb.append(deleteButton.toString());

        Tag colHeader = new Tag(COL_HEADER);
        colHeader.addAttribute("name","name");
        sb.append(colHeader.open());
        String sch =
            labels.getMessage(SCHEDULE);
        sb.append(sch + colHeader.close());
        sb.append(header.close());
        Tag listBody = new Tag("listBody");
        sb.append(listBody.open());

        // Precondition: at least one recon_dn value, and a listReconUnit map in the session.
        String[] recons = req.getParameterValues("recon_dn");
        Map reconNameTable =
            (Map) session.getAttribute("listReconUnit");
        for (int i=0; i < recons.length; i++) {

            Tag row = new Tag("row");
            sb.append(row.open());

            Tag column1 = new Tag("data");
            sb.append(column1.open());

            Tag input = new Tag("input");
            input.addAttribute("type", "hidden");
            input.addAttribute("name", RECON_CHKBOX);
            String recon_dn = recons[i];
            input.addAttribute("value", TextUtility.escapeSpecialCharacters(recon_dn));

            String displayReconDN =
                ((String)  reconNameTable.get((recon_dn)));


            // The display name is escaped and placed between the hidden input's open and close
            // tags.
            sb.append(input.open() +
                TextUtility.escapeSpecialCharacters(displayReconDN) + input.close());

           sb.append(column1.close());

            sb.append(row.close());
        }

        sb.append(listBody.close());
        sb.append(list.close());
        sb.append(form.close());
        sb.append(body.close());
        sb.append(page.close());
        return sb.toString();
    }

    /**
	 * Converts the Recon dates Server Date into Client Date
	 * 
	 * @param serverReconUnit
	 * @param req
	 * @return a new reconciliation unit holding the client date values
	 */
	public static ReconciliationUnit convertToClientDateReconUnit(
			ReconciliationUnit serverReconUnit, HttpServletRequest req) {

		// Starts from the current time and overlays each schedule field the unit specifies. Month,
		// day of month and day of week count only when above 0; hour and minute count when 0 or
		// more. The result is then passed through ClientDateFormatter.getClientDate and the
		// converted fields are read back.
		Calendar calObj = Calendar.getInstance();
		if (serverReconUnit.getDayOfMonth() > 0) {
			// Calendar resolves the date from the most recently set fields when getTime is called.
			// If both day of month and day of week are given, the day of week set later decides
			// the date.
			calObj.set(Calendar.DAY_OF_MONTH, serverReconUnit.getDayOfMonth());
		}

		if (serverReconUnit.getMonth() > 0) {
			// The unit stores months 1 to 12, while Calendar uses 0 to 11, so the unit's 3 (March)
			// becomes Calendar 2.
			calObj.set(Calendar.MONTH, serverReconUnit.getMonth() - 1);
		} else {
			//NOT SPECIFIED SO SET THE DEFAULT MONTH- August - so that
			// Feb, 30 , August condition the conversion does not happen
			calObj.set(Calendar.MONTH, 7);
		}


		if (serverReconUnit.getDayOfWeek() > 0) {
			int day = serverReconUnit.getDayOfWeek();
			// The unit's 1 to 7 line up with Calendar.SUNDAY to Calendar.SATURDAY. A value above 7
			// sets nothing.
			if (day == 1) {
				calObj.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			} else if (day == 2) {
				calObj.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			} else if (day == 3) {
				calObj.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
			} else if (day == 4) {
				calObj.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
			} else if (day == 5) {
				calObj.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
			} else if (day == 6) {
				calObj.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
			} else if (day == 7) {
				calObj.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
			}
		}

		if (serverReconUnit.getHour() >= 0) {
			calObj.set(Calendar.HOUR_OF_DAY, serverReconUnit.getHour());
		}

		if (serverReconUnit.getMinute() >= 0) {
			calObj.set(Calendar.MINUTE, serverReconUnit.getMinute());
		}


		// Example: the server has day 15, hour 23, minute 30. If getClientDate returns a time two
		// hours later, the copy gets day 16, hour 1, minute 30.
		Date serverDate = calObj.getTime();
		Date clientDate = ClientDateFormatter.getClientDate(serverDate, req);
		calObj.setTime(clientDate);

		//create a dummy Reconciliationunit obj, whose attribs are having
		// Display Date attribs.
		ReconciliationUnit clientReconUnit = new ReconciliationUnit();
		// Only fields the server unit specified take the converted value. Unset markers such as 0
		// or -1 are copied unchanged, so Ignore, Daily and Hourly stay as they were.
		if(serverReconUnit.getDayOfMonth() > 0 ){
			clientReconUnit.setDayOfMonth(calObj.get(Calendar.DAY_OF_MONTH));
		} else {
			clientReconUnit.setDayOfMonth(serverReconUnit.getDayOfMonth());
		}
		if(serverReconUnit.getMonth() > 0) {
			clientReconUnit.setMonth(calObj.get(Calendar.MONTH) + 1);
		} else {
			clientReconUnit.setMonth(serverReconUnit.getMonth());
		}
		if(serverReconUnit.getDayOfWeek() > 0) {
			int day = calObj.get(Calendar.DAY_OF_WEEK);
			if(day == Calendar.SUNDAY) {
				clientReconUnit.setDayOfWeek(1);
			} else if(day == Calendar.MONDAY) {
				clientReconUnit.setDayOfWeek(2);
			} else if(day == Calendar.TUESDAY) {
				clientReconUnit.setDayOfWeek(3);
			} else if(day == Calendar.WEDNESDAY) {
				clientReconUnit.setDayOfWeek(4);
			} else if(day == Calendar.THURSDAY) {
				clientReconUnit.setDayOfWeek(5);
			} else if(day == Calendar.FRIDAY) {
				clientReconUnit.setDayOfWeek(6);
			} else if(day == Calendar.SATURDAY) {
				clientReconUnit.setDayOfWeek(7);
			} else {
				clientReconUnit.setDayOfWeek(
					serverReconUnit.getDayOfWeek());
			}
		} else {
			clientReconUnit.setDayOfWeek(serverReconUnit.getDayOfWeek());
		}
		if(serverReconUnit.getHour() >= 0) {
			clientReconUnit.setHour(calObj.get(Calendar.HOUR_OF_DAY));
		} else {
			clientReconUnit.setHour(serverReconUnit.getHour());
		}
		if(serverReconUnit.getMinute() >= 0) {
			clientReconUnit.setMinute(calObj.get(Calendar.MINUTE));
		} else {
			clientReconUnit.setMinute(serverReconUnit.getMinute());
		}

		// The fields not tied to the schedule are carried over through the setters, so callers can
		// use the result as a full display unit.
		clientReconUnit.setID(serverReconUnit.getID());
		clientReconUnit.setLastReconDuration(serverReconUnit.getLastReconDuration());
		clientReconUnit.setLockService(serverReconUnit.isLockService());
		clientReconUnit.setMaxDuration(serverReconUnit.getMaxDuration());
		clientReconUnit.setReconQueries(serverReconUnit.getReconQueries());
		return clientReconUnit;
	}
}
