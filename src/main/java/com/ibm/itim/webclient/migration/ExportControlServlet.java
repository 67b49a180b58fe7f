/*
 * Runs the export half of a migration configuration page: the user builds a session-held list of
 * items to export, starts or cancels an export job, and lists, downloads or deletes earlier export
 * archives. service reads the "command" parameter and dispatches on it. Session flags (INPROGRESS,
 * CANCELLING, CANCELLED, COMPLETED) send requests to the status JSP while a job is active. List
 * commands change "collection_entities" in the session, then createScreen or
 * createPreviouExportsListScreen build list-body XML, createExportDataScreen wraps it in the page,
 * and toHtml renders it. Sort state (sortBy, sortOrder, collectionChange) lives in the session and
 * is shared by service, createScreen and sortCollectionEntites. Handlers call getSession(false)
 * and use the result directly, so a session must already exist.
 */
package com.ibm.itim.webclient.migration;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.migration.BulkDataDescriptor;
import com.ibm.itim.apps.migration.BulkDataServiceManager;
import com.ibm.itim.apps.migration.ExportManager;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.Sorter;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.home.ConfigurationTabs;
import com.ibm.itim.webclient.search.SearchConstants;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.ClientDateFormatter;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import commonj.sdo.DataGraph;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet for the export tab; rendering helpers such as toHtml, getLabelsBundle, getLanguage and
 * getLocale are inherited from ListRenderingServlet.
 */
public class ExportControlServlet extends ListRenderingServlet implements SearchConstants{
	
	//commands and types
	public static final String CONFIGURATION = "configuration"; 
	public static final String SELECTED = "selected"; 
	public static final String TRUE = "true"; 
	public static final String FALSE = "false";
	public static final String SUBMITBUTTON = "submitButton";
	public static final String NO_RESET = "no_reset";
	public static final String HIDDEN = "hidden";
	public static final String TABSELECTED = "tabselected";
	public static final String SHORTCUTCONTEXT     = "shortcutContext";
	public static final String BACK_ALT = "backAlt";
    public static final String SORT_ALT_ASC    = "sortAltAsc";
    public static final String SORT_ALT_DESC   = "sortAltDesc";
    public static final String USE_LIST        = "use_list";
    /**
     * Stored in params and as the session attribute "sortDestination"; column sort links post back
     * with command=SORT, which createScreen treats as a request to re-sort.
     */
    public static final String USE_LIST_TARGET =
		"main.jsp?target=export_data?command=SORT";
    
	/**
	 * Values compared against the "command" request parameter in service; anything unmatched
	 * renders the current selection list.
	 */
	public static final String CMD_ADD = "add"; 
	public static final String CMD_REMOVE = "remove"; 
	public static final String CMD_EXPORT  = "export";
	public static final String CMD_DELETE  = "delete";
	/**
	 * Cancel and finish come from the status page; cancel is also the command of the redirect
	 * issued after a cancel, which isProcessInProgress intercepts.
	 */
	private static final String CMD_CANCEL  =  "cmd_cancel";
	private static final String CMD_FINISH  =	"cmd_finish";
	public static final String CMD_EXPORTALL  = "exportAll";
	public static final String CMD_DOWNLOAD_JAR  = "downloadJar";
	
	/**
	 * Request parameter that carries a key of the session "descriptors" map, so getExportData can
	 * find which archive to stream.
	 */
	public static final String DESCRIPTOR = "exportdataid";
	/**
	 * The same checkbox name serves two lists: in the selection list its values are ExportItem
	 * keys, in the previous-exports list they are descriptor-map keys.
	 */
	public static final String CHECK_BOX_NAME = "export_dns";
	public static final String CHECKBOXMESSAGE = "checkboxMessage";	
	/**
	 * Keys looked up in the "Labels" message bundle, not display text themselves.
	 */
	public static final String FINALPATHLABEL = "EXPORTIMPORTFINALPATH";
	public static final String IMPORT_EXPORT_CUE = "EXPORTIMPORTCUE";
	public static final String EXPORTADD_BUTTON_LABEL = "EXPORTADDBUTTONLABEL";
	public static final String EXPORT_REMOVE_BUTTON_LABEL = "EXPORTREMOVEBUTTONLABEL";
	public static final String EXPORT_DELETE_BUTTON_LABEL = "EXPORTDELETEBUTTONLABEL";
	public static final String EXPORT_BUTTON_LABEL = "EXPORTBUTTONLABEL";
	public static final String EXPORTALL_BUTTON_LABEL = "EXPORTALLBUTTONLABEL";
	public static final String EXPORT_COLUMN_NAME_TEXT = "EXPORTCOLUMNNAMETEXT";
	public static final String EXPORT_COLUMN_DEPENDENT_TEXT = "EXPORTCOLUMNDEPENDENTTEXT";
	public static final String EXPORT_COLUMN_DESC_TEXT = "EXPORTCOLUMNDESCTEXT";
	public static final String EXPORTLIST_WARNING_MESSAGE = "EXPORTLISTWARNINGMESSAGE";
	
	public static final String EXPORT_SUBTITLE = "EXPORTSUBTITLE";	
	public static final String EXPORT_TAB = "EXPORTTAB";
	public static final String IMPORT_TAB = "IMPORTTAB";
	public static final String PREV_EXPORT = "PREVIOUS_EXPORTS";
	public static final String EXPORT_COMPLETED_SUBTITLE = "EXPORTCOMPLETEDSUBTITLE";
	public static final String EXPORT_COLUMN_TYPE_TEXT = "EXPORTCOLUMNTYPETEXT";
	public static final String EXPORT_COLUMN_DATE_TEXT = "EXPORTCOLUMNNDATETEXT";
	public static final String EXPORT_COLUMN_STARTTIME_TEXT = "EXPORTCOLUMNSTARTTIMETEXT";
	public static final String EXPORT_COLUMN_ENDTIME_TEXT = "EXPORTCOLUMNENDTIMETEXT";
	public static final String EXPORT_COLUMN_LINK_TEXT = "EXPORTCOLUMNLINKTEXT";	
	public static final String EXPORT_COLUMN_DOWNLOAD_TEXT = "EXPORTCOLUMNDOWNLOADTEXT";
	
	/**
	 * Session attribute holding the ExportManager of the running export so a later cancel request
	 * can reach it.
	 */
	public static final String EMANAGER = "exportmanager";
	public static final String CANCEL = "cancelexport";
	/**
	 * Session flag names; only whether an attribute is present matters, the stored Object is never
	 * read.
	 */
	private static final String COMPLETED = "completed";
	private static final String CANCELLED = "cancelled";
	private static final String CANCELLING = "cancelling";
	private static final String INPROGRESS = "exportinprogress";
		
	private static final TimeZone tz = TimeZone.getTimeZone("GMT");
	private static final String FORMAT_45		  = "HH:mm";
	private static final String FORMAT_45_DATE = "yyyy-MM-dd";
	/**
	 * Property key and file read by getPageSize.
	 */
	private static final String PAGE_SIZE = "enrole.ui.pageSize";
	private static final String UI_PROPERTIES = "enrole.ui";
	private static final String GETPAGE = "getPage";
	private static final String SORT_BY = "sortBy";

	/**
	 * Used both as a request parameter name and as a session attribute name; getSortOrder reads
	 * the request first and falls back to the session.
	 */
	private static final String ORDER = "sortOrder";
	private static final String ASCENDING = "ascending";
	private static final String DESCENDING = "descending";
	/**
	 * Session attribute holding "true", "false" or "" to mark whether the selection list changed
	 * since it was last sorted; createScreen and sortCollectionEntites read it to choose between a
	 * full sort and a plain reverse.
	 */
	private static final String COL_ENTS_CHG = "collectionChange";
	static Class exportSearchServletClass;
	/**
	 * The trace logger is looked up through the class named in the string, loaded once and cached
	 * in exportSearchServletClass; a load failure becomes a NoClassDefFoundError via classForName.
	 */
	private static PDLogger traceLogger = JLogUtil.getTraceLogger(
            exportSearchServletClass==null
                ? exportSearchServletClass= classForName("com.ibm.itim.webclient.migration.ExportSearchServlet")
                : exportSearchServletClass);
    

    /**
     * Only delegates to the base class; no servlet-specific setup is done.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }
    
	/**
	 * For a cancel command, returns true once a cancel has started or finished, so a repeated
	 * cancel only shows the status page. For any other command, returns true whenever INPROGRESS
	 * is set. service clears these flags on CMD_FINISH before calling this, so finish gets back to
	 * the list.
	 */
	private boolean isProcessInProgress(HttpServletRequest req, HttpServletResponse res, String command){
		HttpSession session = req.getSession(false);
		if(command.equalsIgnoreCase(CMD_CANCEL)){
			if(session.getAttribute(CANCELLING) != null || session.getAttribute(CANCELLED) != null)
				return true;	
				return false;			
		}
		else { 
			if(session.getAttribute(INPROGRESS) != null)
				return true;	
			
			return false;
		}		
	}
	
    /**
     * Central dispatcher. The order matters: finish cleanup, then the in-progress check, then
     * export, then list and archive commands that end in toHtml. Download and cancel return early
     * because they write their own response.
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
	HttpSession session = req.getSession(false);
	String command = req.getParameter("command");
	// A missing command becomes "" so the equals checks below cannot fail and the request falls
	// through to the default list screen.
	if(command == null) command = "";
	
	//When Finish button is clicked on status page
	if(command.equals(CMD_FINISH)) {		
		// Finish drops every status flag and empties the selection list. command is then reset to
		// "", so the rest of the request renders an empty default list instead of repeating any
		// action.
		session.removeAttribute(INPROGRESS);
		session.removeAttribute(COMPLETED);
		session.removeAttribute(CANCELLING);
		session.removeAttribute(CANCELLED);
		List collection_entities = (List)session.getAttribute("collection_entities");
		if(collection_entities != null)
			collection_entities.clear();
		session.removeAttribute("collection_entities");		
		command="";
	}
	
	//While an export is running or being cancelled, show the status page again
	if(isProcessInProgress(req, res, command) == true){
		req.setAttribute("tab","export");
 		req.setAttribute("target","export_data");
		try {
			// include, not forward, so the JSP output is written into this response; any failure
			// is only printed.
			RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/migrationStatus.jsp?tab=export");
			if (dispatcher != null) 
			{
			    dispatcher.include(req, res);
			}
		} catch (Exception e) {
			    e.getMessage();
				e.printStackTrace();			
		}
    	return;
	}
	    
   // EXPORT sends the session selection; EXPORTALL passes null, and exportData then builds an
   // empty item list for the graph.
   if(command.equals(CMD_EXPORT) || command.equals(CMD_EXPORTALL)) {
    	List collection_entities = null;
    	if(command.equals(CMD_EXPORT))
    		collection_entities = (List)session.getAttribute("collection_entities");
    	// Set before exportData so later requests are routed to the status page. Within this
    	// servlet only the finish command removes it.
    	session.setAttribute(INPROGRESS, new Object());
    	exportData(req,res,collection_entities);     	
   }
    
    else {
		// Parameters handed to toHtml together with the page XML: language, localized sort
		// tooltips, sort target, sort column and order.
		Map params = new HashMap();
		String language = this.getLanguage(req);
		String exportListXML ="";
		params.put("language", language);
		
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		String sortAltAsc = labels.getMessage(SORT_ALT_ASC);
		params.put(SORT_ALT_ASC, sortAltAsc);
		params.put(USE_LIST, USE_LIST_TARGET);
		String sortAltDesc = labels.getMessage(SORT_ALT_DESC);
		params.put(SORT_ALT_DESC, sortAltDesc);
		session.setAttribute("sortDestination", USE_LIST_TARGET);
		// Default sort column used by getLastSortColumn when no sortBy has been saved yet.
		session.setAttribute("firstSortBy", ExportItem.NAME);
		// createScreen calls equalsIgnoreCase on this attribute, so it must never be null; an
		// empty value left by a descending reverse is also reset here to "false".
		String isListModified = (String)session.getAttribute(COL_ENTS_CHG);
		if(isListModified == null || isListModified.equals(""))
			session.setAttribute(COL_ENTS_CHG,FALSE);
	        
		// Add and remove change the session list first and then render it. Both mark it changed,
		// which forces a re-sort in createScreen.
		if(command.equals(CMD_ADD)) {
		    addSelectedItems(req);  
		    exportListXML = createScreen(req);
		}
		else if(command.equals(CMD_REMOVE)) {
		    removeSelectedItems(req);
		    exportListXML = createScreen(req);
		}
		else if(command.equals(PREV_EXPORT))
		    exportListXML = createPreviouExportsListScreen(req);
		else if(command.equals(CMD_DOWNLOAD_JAR)) {
			// The archive bytes are written straight to the response, so the method returns before
			// any page XML is rendered.
			getExportData(req,res);
			return;
		}
		else if(command.equals(CMD_DELETE))
			exportListXML = createPreviouExportsListScreen(req);
		//When cancel is clicked we cancel the running export and 
		//redirect to the status page
		else if(command.equals(CMD_CANCEL)){
		    // Cancels the job through the manager stored by exportData. A remote or application
		    // failure is only logged, and the cancel flags below are still set.
		    try{
				ExportManager emanager = (ExportManager)session.getAttribute(EMANAGER);
				emanager.cancel();
				session.setAttribute(EMANAGER, emanager);
		    }catch(RemoteException e){
				StandardExceptionParameters.logException(this, "service", e);	
                traceLogger.exception(
                        Level.DEBUG_MIN, this, "service", e, e.getMessage());
		    }catch(ApplicationException e){
				StandardExceptionParameters.logException(this, "service", e);
                traceLogger.exception(
                        Level.DEBUG_MIN, this, "service", e, e.getMessage());
		    	
		    }
		    // Marks the session as cancelling and clears earlier end states, so the status page
		    // reports the cancel.
		    session.setAttribute("operationtype", CANCEL);
		    session.setAttribute(CANCELLING, new Object());
		    session.removeAttribute(CANCELLED);
		    session.removeAttribute(COMPLETED);
	    	req.setAttribute("tab","export");
        	req.setAttribute("target","migrationStatus.jsp&tab=export&operationtype=cancelexport");
            String urlParam = "?action=main.jsp?target=migrationStatus.jsp&tab=export&command="+CMD_CANCEL;
		    // Redirects back here with command cmd_cancel. Because CANCELLING is now set,
		    // isProcessInProgress returns true for that request and the status page is shown
		    // without cancelling a second time.
		    res.sendRedirect("main.jsp?target=export_data&command="+CMD_CANCEL+"&tab=export");
		    return;
		}
		else {
			// Default path, reached for "", SORT, getPage and unknown commands: re-render the
			// selection list.
			try{
				exportListXML = createScreen(req);	
			} catch(Exception e){
				traceLogger.exception(
					Level.DEBUG_MIN, this, "service", e, e.getMessage());
			}
		}

		// A sortBy in the request wins and is saved in the session; otherwise the saved column is
		// reused, which may be null on a first visit.
		String sortBy = req.getParameter(SORT_BY);
		int sortOrder = getSortOrder(req);
		
		if(sortBy != null && !sortBy.equals("")) {
		    params.put(SORT_BY,sortBy);
            session.setAttribute(SORT_BY, sortBy);
	    }
		else {
			sortBy = (String)session.getAttribute(SORT_BY);
		    params.put(SORT_BY,sortBy);
		}
		// getSortOrder returns 1 only for "descending"; every other case is passed on as
		// ascending.
		if(sortOrder == 1) {
			session.setAttribute(ORDER, DESCENDING);
			params.put(ORDER, DESCENDING);
		}else {
			session.setAttribute(ORDER, ASCENDING);
			params.put(ORDER, ASCENDING);
		}
		toHtml(exportListXML, params, req, res);
    }
  }
    
    /**
     * Streams one stored export archive. The key from the request selects a descriptor in the
     * session "descriptors" map built by createPreviouExportsListScreen, and
     * BulkDataServiceManager.read supplies its bytes.
     */
    private void getExportData(HttpServletRequest req,HttpServletResponse res)throws IOException{
    HttpSession session = req.getSession(false);
	getLabelsBundle(req);
	HashMap map_descriptors =(HashMap) session.getAttribute("descriptors");
	BulkDataDescriptor descriptor= null;
	// The attachment name embeds the current time in milliseconds, e.g. "export" + 1000 + ".jar"
	// gives export1000.jar. It is set before the map lookup, so it is sent even when no archive
	// follows.
	res.setHeader("Content-Disposition", new StringBuffer().append("attachment;filename=export").append(System.currentTimeMillis()).append(".jar").toString());
	if(map_descriptors != null ) {
	    String key=req.getParameter(DESCRIPTOR);
	    if(key != null) {
			descriptor=(BulkDataDescriptor)map_descriptors.get(key);	  
	        res.setContentType( descriptor.getMimeType());
	        // Content type and length come from the stored descriptor, not from the stream.
	        res.setContentLength(descriptor.getSize());
	        InputStream in=null;
	        try{
	            ServletOutputStream op=res.getOutputStream();
	            PlatformContext platform = ITIMPlatformContext.getInstance();
	            Subject subject = (Subject)session.getAttribute("subject");
	            BulkDataServiceManager bulkDataService = new BulkDataServiceManager(platform, subject); 
	            in=bulkDataService.read(descriptor);
	            // Copies one byte at a time until read returns -1; a null stream writes an empty
	            // body.
	            int value=0;
	            while(in!=null && (value=in.read())!=-1)
	               op.write(value);
	            op.flush();
	            op.close();
	        } catch(Exception e){
				traceLogger.exception(
					Level.DEBUG_MIN, this, "getExportData", e, e.getMessage());
	        } finally {
	            // The input stream is closed in every case; a close failure is only logged.
	            if(in!=null){
	                try{
	                    in.close();
	                } catch(IOException e){
	                    traceLogger.exception(
	                        Level.DEBUG_MIN, this, "getExportData", e, e.getMessage());
	                }
	            }
	        }
	    }
	}
}

    /**
     * remove selected items
     * @param req
     */
    private void removeSelectedItems(HttpServletRequest req){
        // Removes each checked item by key, gathering the checked boxes across all pages.
        // removeDependencies first adjusts the list for the item's dependencies. If the item is
        // still marked dependent it is kept as a hidden helper, otherwise it is removed. The inner
        // loop breaks after the first key match, so removing from the list does not shift a later
        // index in the same pass.
        try{
		    HttpSession session = req.getSession(false);
		    PlatformContext platform = ITIMPlatformContext.getInstance();
		    Subject subject = (Subject)session.getAttribute("subject");
		    ArrayList collection_entities = (ArrayList)session.getAttribute("collection_entities");
            Object[] str_Values =
				MultiSelectUtility.getTotalSelection(
                        req, CHECK_BOX_NAME);
            if(str_Values!=null){
		        for(int i=0; i< str_Values.length; i++ ){
			        for(int j=0; j< collection_entities.size(); j++ ){
			            ExportItem item=(ExportItem) collection_entities.get(j);
			            if(item.getKey().equals(str_Values[i])){
			                ExportDependenciesEvaluator evaluator
			                		= new ExportDependenciesEvaluator(req, item, platform, subject);
			                evaluator.removeDependencies(collection_entities);
			                if(item.isDepdendent()){
			                    item.SetIsHelper(true);
			                }
			                else{
			                    collection_entities.remove(item);
			                }
			                break;
			            }
			        }
		        }
		        // Marks the list changed so the next render sorts it again.
		        session.setAttribute(COL_ENTS_CHG,TRUE);
		        session.setAttribute("collection_entities",collection_entities);
	        }
			// Clears the stored multi-page checkbox selection so removed keys are not shown as
			// checked later.
			MultiSelectUtility.removeFromSession(req, CHECK_BOX_NAME);
        }catch(Exception e){
			traceLogger.exception(
				Level.DEBUG_MIN, this, "removeSelectedItems", e, e.getMessage());
        }
    }
    
    /**
     * add selected items
     * @param req
     */
    private void addSelectedItems(HttpServletRequest req){
		// Merges the items checked on the search page into the session list, creating the list on
		// first use.
		HttpSession session = req.getSession(false);
		ArrayList collection_entities =(ArrayList)session.getAttribute("collection_entities");
		try{
		PlatformContext platform = ITIMPlatformContext.getInstance();
		Subject subject = (Subject)session.getAttribute("subject");
		if(collection_entities == null) {
			collection_entities = new ArrayList();
		}					

		// Each selected value packs four fields separated by ":#:~" in the order guid, type,
		// description, name. For example "g1:#:~role:#:~d:#:~Admin" gives guid g1, type role,
		// description d and name Admin.
		Object[] all_items = MultiSelectUtility.getTotalSelection(req, "export_Items_DN");		

		for(int i=0; i<all_items.length; i++) {
			String value = (String)all_items[i];
			// A value with fewer than four fields throws here and ends in the catch; items added
			// before it stay in the list.
			String tokenizer[] =value.split(":#:~");
			String guid = tokenizer[0];
			String type = tokenizer[1];
			String description = tokenizer[2];
			String name = tokenizer[3];

			ExportItem item = new ExportItem(guid, name, type, description,null, false);

			// Only items not already in the list are added, and only those have their dependencies
			// evaluated and merged into the same list.
			if(!collection_entities.contains(item)) {
				collection_entities.add(item);
				ExportDependenciesEvaluator evaluator = new ExportDependenciesEvaluator(req, item, platform, subject);
				DataGraph graph = evaluator.getDependencies();				
				if(graph != null) {
					evaluator.addDependencies(graph, collection_entities);
				}				
			}
		}

        }catch(Exception e){
			traceLogger.exception(
				Level.DEBUG_MIN, this, "service", e, e.getMessage());
        }			
		// Runs after the try even when it failed, so partial additions are kept and the list is
		// flagged for re-sorting.
		session.setAttribute(COL_ENTS_CHG,TRUE);
		session.setAttribute("collection_entities",collection_entities);
    }
    
    /**
     * Deletes the selected previous exports and builds the list of available exports
     * @param req
     * @return the screen XML
     */
    private String createPreviouExportsListScreen(HttpServletRequest req) {		
	// Serves both PREV_EXPORT and delete. It first deletes each archive whose descriptor key was
	// checked, then reloads the available archives and renders them. Deletion happens only when
	// checkbox values are posted and a descriptor map already exists in the session.
	HttpSession session = req.getSession(false);
	I18NMessage labels = getLabelsBundle(req);
	HashMap map_descriptors =(HashMap) session.getAttribute("descriptors");
	if(map_descriptors!=null) {
	    String key[]= req.getParameterValues(CHECK_BOX_NAME);
	    if(key!=null) {
		for(int i=0; i< key.length; i++) {
		    BulkDataDescriptor descriptor=(BulkDataDescriptor)map_descriptors.get(key[i]);
		    try {
		        PlatformContext platform = ITIMPlatformContext.getInstance();
		        Subject subject = (Subject)session.getAttribute("subject");
				BulkDataServiceManager bulkDataService = new BulkDataServiceManager(platform, subject); 
		        bulkDataService.delete(descriptor);
		    } catch (Exception e) {
				traceLogger.exception(
					Level.DEBUG_MIN, this, "createPreviouExportsListScreen", e, e.getMessage());
		    }
		}
	    }
	}	
	List descriptors =null;
	// The map is rebuilt from scratch with new keys, so keys from any earlier render stop working
	// after this call.
	map_descriptors=new HashMap();
	try {
	    PlatformContext platform= ITIMPlatformContext.getInstance();
	    Subject subject =(Subject)session.getAttribute("subject");
		BulkDataServiceManager bulkDataService = new BulkDataServiceManager(platform, subject); 
        descriptors = bulkDataService.getAvailable();	
    } catch (Exception e) {
		traceLogger.exception(
			Level.DEBUG_MIN, this, "createPreviouExportsListScreen", e, e.getMessage());
    }			
	StringBuffer xml = new StringBuffer();
	Tag listBody = new Tag("listBody");
	xml.append(listBody.open());		
	Locale locale = LocaleUtil.getLocale(req);
	// Medium-length date and time formats in the request locale; each timestamp is first moved to
	// the client's time by ClientDateFormatter.
	DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
	DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
	
	for( int i=0; i< descriptors.size(); i++)
	{	
	    BulkDataDescriptor descriptor = (BulkDataDescriptor)descriptors.get(i);
	    // Key = current millis + descriptor name + row index, e.g. millis 1000, name "full", index
	    // 2 gives "1000full2". The index keeps keys distinct within one render even when two
	    // archives share a name.
	    String key=new StringBuffer().append(System.currentTimeMillis()).append(descriptor.getName()).append(i).toString();
	    map_descriptors.put(key, descriptor);
	    
	    String type = descriptor.getName();
	    Date sdate = descriptor.getStartTime();
	    Date edate = descriptor.getEndTime();
	    String date = "";	
	    String startTime = "";
	    // A missing start time leaves both the date and start-time cells blank; a missing end time
	    // blanks only the end cell.
	    if(sdate != null){
		    sdate = ClientDateFormatter.getClientDate(sdate, req);
		    date = dateFormatter.format(sdate);
		    startTime = timeFormatter.format(sdate);
	    }
	    String endTime = "";
		if(edate != null){
			edate = ClientDateFormatter.getClientDate(edate, req);
			endTime = timeFormatter.format(edate);
		}
	    String downloadFile = descriptor.getName();
	    Tag row = new Tag("row");
	    xml.append(row.open());
	    Tag input = new Tag("input");
	    input.addAttribute("type", "checkbox");
	    input.addAttribute("name", CHECK_BOX_NAME);
	    input.addAttribute("value", key);
	    Tag action = new Tag("action", input);
	    xml.append(action.toString());
	    // The type column shows the label looked up with the descriptor name as key.
	    Tag cell1 = new Tag("data", TextUtility.escapeSpecialCharacters(labels.getMessage(type)));
	    xml.append(cell1.toString());
	    Tag cell2 = new Tag("data", TextUtility.escapeSpecialCharacters(date));
	    xml.append(cell2.toString());
	    Tag cell3 = new Tag("data", TextUtility.escapeSpecialCharacters(startTime));
	    xml.append(cell3.toString());
	    Tag cell4 = new Tag("data", TextUtility.escapeSpecialCharacters(endTime));
	    xml.append(cell4.toString());
	    Tag data1 = new Tag("data");
	    xml.append(data1.open());
	    Tag downLoadLink = new Tag("linkText", labels.getMessage(EXPORT_COLUMN_DOWNLOAD_TEXT));
	    // "&amp;" is the XML-escaped ampersand; the link returns the key as exportdataid, which
	    // getExportData looks up.
	    String strURL=new StringBuffer().append("export_data?command=downloadJar&amp;exportdataid=").append(key).toString();
	    downLoadLink.addAttribute("url", strURL);
	    xml.append(downLoadLink.toString());
	    xml.append(data1.close());
	    xml.append(row.close());
	}	
	// Saved so a later download or delete request can turn the posted key back into a descriptor.
	session.setAttribute("descriptors", map_descriptors);
	xml.append(listBody.close());
	return createExportDataScreen(req,xml.toString(),"CONFIGURATION_EXPORT_LIST_EXPORTED_JARS");
    }
        
    /**
     * Create the list of items selected for export
     */
    private String createScreen(HttpServletRequest req) {
        // Builds one page of the selection list. It re-sorts when needed, hides helper and
        // owner-type items, cuts out the requested page, restores checkbox state and appends page
        // links.
        HttpSession session = req.getSession(false);
        I18NMessage labels = getLabelsBundle(req);        
        List collection_entities =(List)session.getAttribute("collection_entities");
        //get selections done in the current page
		MultiSelectUtility.addCurrentPageSelection(req, CHECK_BOX_NAME);
        if(collection_entities == null) {
			collection_entities = new ArrayList();
        }
        String isListModified = (String)session.getAttribute(COL_ENTS_CHG);
	    // Re-sorts on an explicit SORT command or after add or remove. The sorted list is saved
	    // back to the session; the rows below come from the list reference fetched above.
	    if("SORT".equalsIgnoreCase(req.getParameter("command")) ||
	        isListModified.equalsIgnoreCase(TRUE)) {
			List result = sortCollectionEntites(req);
                session.setAttribute("collection_entities", result);
        }
        StringBuffer xml = new StringBuffer();
	    Tag listBody = new Tag("listBody");
	    xml.append(listBody.open());
		
		// Helper items and items of type owner or personParticipant stay in the session list, so
		// they are exported, but they are never shown as rows.
		ArrayList filteredList = new ArrayList();
		for(int i=0;i<collection_entities.size();i++) {
			ExportItem item = (ExportItem)collection_entities.get(i);
			if(!(item.getIsHelper() || item.getType().equalsIgnoreCase("owner") || item.getType().equalsIgnoreCase("personParticipant")))
				filteredList.add(item);
		}
		collection_entities = filteredList;
		int size = getPageSize();
		int pageCount =0,iPageNo = 0;
		boolean pageLinkRequired = false;
		// Paging example: 23 visible items with page size 10 give pageCount ceil(2.3) = 3. getPage
		// with pageNo 3 gives end 30, clamped to 23, and start 20, so rows 20 to 22 are shown.
		// Without getPage the first page is shown.
		if(collection_entities.size()>size){
			pageLinkRequired = true;
			float totaldepcount =collection_entities.size();
			float ps = size;
			pageCount =(int) Math.ceil(totaldepcount/ps);
			if(req.getParameter("command")!=null && req.getParameter("command").equals(GETPAGE)){
				String pageNo="";
				try{
					pageNo=req.getParameter("pageNo");
					iPageNo=Integer.parseInt(pageNo);
				}
				catch(Exception e){}
				int pageEndIndex = iPageNo*size;
				int pageStartIndex =pageEndIndex-size;
				if(pageEndIndex>collection_entities.size())
					pageEndIndex=collection_entities.size();
				collection_entities = collection_entities.subList(pageStartIndex, pageEndIndex);						
			}
			else
				collection_entities = collection_entities.subList(0, size);						
		}	    
		
	    // Page number 0 from SearchUtility is treated as page 1 when writing the hidden fields
	    // that keep selections across pages.
	    int multiSelectPageNo = SearchUtility.getRequestedPageNo(req);
	        if(multiSelectPageNo == 0){
	            multiSelectPageNo=1;
	    }	    
		MultiSelectUtility.addHidden(req, xml, CHECK_BOX_NAME, multiSelectPageNo);
        ArrayList currentPageSelection = new ArrayList();        
        // Checked state is restored from the selections stored for iPageNo, which stays 0 unless a
        // getPage request parsed a page number.
        String[] currentPageSelectionArray = MultiSelectUtility.getCurrentPageSelection(req, CHECK_BOX_NAME,iPageNo);
        if(currentPageSelectionArray != null){
        	 for (int i = 0; i < currentPageSelectionArray.length; i++) {
            	currentPageSelection.add(currentPageSelectionArray[i]);
         	}
        }               

		for(int i=0; i< collection_entities.size(); i++) {
		    ExportItem item=(ExportItem) collection_entities.get(i);
			if(!(item.getIsHelper() || item.getType().equalsIgnoreCase("owner") || item.getType().equalsIgnoreCase("personParticipant"))){
				String name=item.getName();
				String description=item.getDescription();
				String type=item.getType();
				// The type label key is "EXPORTITEM." plus the lower-cased type, e.g. type "Role"
				// gives EXPORTITEM.role.
				String localizeTypeValue = labels.getMessage(new StringBuffer().append("EXPORTITEM.").append(type.toLowerCase()).toString());
				String value=item.getKey();
				String dependent= labels.getMessage("no");
				if(item.isDepdendent())
				    dependent= labels.getMessage("yes");
				    Tag row = new Tag("row");
				    xml.append(row.open());
				    Tag input = new Tag("input");	
				    input.addAttribute("type", "checkbox");
				    input.addAttribute("name", CHECK_BOX_NAME);
				    input.addAttribute("value", TextUtility.escapeSpecialCharacters(value));
				    if(currentPageSelection.contains(value))
				        input.addAttribute("checked", TRUE);			    
				    // Dependent items are shown but disabled, so they cannot be chosen for removal
				    // directly.
				    if(item.isDepdendent())
				        input.addAttribute("disabled", TRUE);
				    Tag action = new Tag("action", input);
				    xml.append(action.toString());
				    Tag cell2 = new Tag("data", TextUtility.escapeSpecialCharacters(name));
				    xml.append(cell2.toString());
				    Tag cellType = new Tag("data", TextUtility.escapeSpecialCharacters(localizeTypeValue));
				    xml.append(cellType.toString());
				    Tag cell3 = new Tag("data", TextUtility.escapeSpecialCharacters(dependent));
				    xml.append(cell3.toString());
				    Tag cell4 = new Tag("data", TextUtility.escapeSpecialCharacters(description));
				    xml.append(cell4.toString());
				    xml.append(row.close());
		    }
    	}
	    xml.append(listBody.close());
		// Page links are added only when the list is longer than one page.
		if(pageLinkRequired == true){
			String postfix = "?";			
			String prefix ="";		
			String pageLink = "main.jsp?target=export_data?command="+GETPAGE;	
			String pageLinkXML = SearchUtility.getPageLinks(req,pageCount,prefix+pageLink);	
			xml.append(pageLinkXML);
		}
	    return createExportDataScreen(req,xml.toString(), "CONFIGURATION_EXPORT_CREATE_LIST");
	}
    
    /**
     * Starts an export of the given items. Earlier end flags are cleared, the items are built into
     * a graph by GraphSelectiveExport, and the job is started through a new ExportManager. The
     * manager is stored so cancel can reach it. The status page is included even when starting
     * fails, because service has already set INPROGRESS.
     */
    private void exportData(HttpServletRequest req, HttpServletResponse res,List collection_entities) throws IOException,ServletException {
		HttpSession session = req.getSession(false);
		session.removeAttribute(COMPLETED);
		session.removeAttribute(CANCELLED);
		session.removeAttribute(CANCELLING);
		List exportItems = new ArrayList();
		try{		
			 if(collection_entities != null) {
			 	for(int i=0;i<collection_entities.size();i++) {
					ExportItem exportItem = (ExportItem)collection_entities.get(i);
					// For lifecycle operations the description is used as the name. This changes
					// the item object itself, which is the one held in the session list.
					if(exportItem.getType().equalsIgnoreCase("lifecycleoperation"))
						exportItem.setName(exportItem.getDescription());
					exportItems.add(exportItem);					
			 	}
			 } 
         	PlatformContext platform = ITIMPlatformContext.getInstance();
            Subject subject = (Subject)session.getAttribute("subject");
            ExportManager manager = new ExportManager(platform, subject);
           	GraphSelectiveExport selectiveExport = new GraphSelectiveExport(exportItems);                                                                             
            manager.export(selectiveExport.getGraph());
            session.setAttribute(EMANAGER,manager);
            session.setAttribute("operationtype","export");

		}catch(Exception e){
			traceLogger.exception(
				Level.DEBUG_MIN, this, "service", e, e.getMessage());
	    }	        
         RequestDispatcher dispatcher = 
        	 getServletContext().getRequestDispatcher("/migrationStatus.jsp?tab=export");		
	    if (dispatcher != null) {
		    dispatcher.include(req, res);
	    }

    }
    
    /**
     * Wraps the list contents into the export/import configuration page
     * @param req
     * @param contents list body XML
     * @param helpTopic help topic for the help icon
     * @return the page XML
     */
    private String createExportDataScreen(HttpServletRequest req, String contents, String helpTopic) {
		
	// Wraps list-body XML in the full page: path header, configuration tabs, cue, help icon, the
	// export and import tabs, and a list whose header, buttons and columns depend on the command.
	I18NMessage labels = getLabelsBundle(req);
	StringBuffer sb = new StringBuffer("");
	Tag page = new Tag("page");
	page.addAttribute("UIContext", CONFIGURATION);
	sb.append(page.open());
	Tag head = new Tag("head");
	sb.append(head.open());

	String pathText = labels.getMessage(CONFIGURATION);
	Tag pathInfo = new Tag("pathInfo");
	pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
	sb.append(pathInfo.open());	
	Tag path = new Tag("path", pathText);
	sb.append(path.toString());
	String pathFinalLabel = labels.getMessage(FINALPATHLABEL);
	Tag pathFinal = new Tag("finalPath", pathFinalLabel);
	sb.append(pathFinal.toString());
	
	sb.append(pathInfo.close());
	sb.append(head.close());
	Tag body = new Tag("body");
	sb.append(body.open());
	
	sb.append(ConfigurationTabs.getXML(req,8));
	
	Tag cue = new Tag("cue", labels.getMessage(IMPORT_EXPORT_CUE));
	sb.append(cue.toString());

    //Insert the help icon
    sb.append(HelpUtil.constructHelpIcon(
            getServletConfig().getServletContext(), req, helpTopic));

	// Two form tags are opened, one outside and one inside the tab system. They are closed in
	// reverse order near the end of the method.
	Tag form = new Tag("form");
	form.addAttribute(SUBMITBUTTON, FALSE);
	sb.append(form.open());	
	
	Tag tabs = new Tag("tabSystem");
	sb.append(tabs.open());
	renderTabs(sb, req);
	
	form = new Tag("form");
	form.addAttribute(SUBMITBUTTON, FALSE);	
	sb.append(form.open());
	
	Tag list = new Tag("list");
    // Five data columns plus one checkbox action column, matching the rows built by both list
    // builders.
    list.addAttribute("dataCols", "5");
    list.addAttribute("actionCols", "1");
	sb.append(list.open());
	
	Tag header = new Tag("listHeader");
	header.addAttribute("noAbort", TRUE);
	sb.append(header.open());	
	
	// Available archives are loaded again only to decide whether to offer the previous-exports
	// link or the delete button; a failure leaves descriptors null, which hides both.
	String command= req.getParameter("command");
	List descriptors =null;
	try{
	    PlatformContext platform  = ITIMPlatformContext.getInstance();
	    Subject subject= (Subject)req.getSession().getAttribute("subject");
		BulkDataServiceManager bulkDataService = new BulkDataServiceManager(platform, subject); 
	    descriptors = bulkDataService.getAvailable();	
	}catch(Exception e){
		traceLogger.exception(
			Level.DEBUG_MIN, this, "createExportDataScreen", e, e.getMessage());
			
	}
	// Previous-exports view: a back button, a delete button only when archives exist, and five
	// plain headers for type, date, start, end and download link.
	if(command != null && (command == null || command.equals(PREV_EXPORT) || command.equals(CMD_DELETE)) ) {
	    if(command != null && (command.equals(PREV_EXPORT) || command.equals(CMD_DELETE))){
			Tag subtitle = new Tag("subtitle");
			if(descriptors!=null && descriptors.size()>0){
				subtitle.setValue(labels.getMessage(EXPORT_COMPLETED_SUBTITLE));
			}
			sb.append(subtitle.open());
			sb.append(subtitle.toString());
			sb.append(subtitle.close());
			Button backButton = new Button("javascript:submitAction(document.forms['body'],'export_data','','')", labels.getMessage(BACK_ALT), "buttonback");    
			sb.append(backButton.toString());
			if(descriptors!=null && descriptors.size()>0){
				Button deleteButton = new Button("javascript:submitAction(document.forms['body'],'export_data','delete','')", labels.getMessage(EXPORT_DELETE_BUTTON_LABEL), "buttondelete");    
				sb.append(deleteButton.toString()); 
			}
		    Tag actioncol = new Tag("colHeader", "");
		    sb.append(actioncol.toString());
		    Tag type = new Tag("colHeader", labels.getMessage(EXPORT_COLUMN_TYPE_TEXT));
	    	sb.append(type.toString());
	    	Tag date = new Tag("colHeader", labels.getMessage(EXPORT_COLUMN_DATE_TEXT));
	    	sb.append(date.toString());
	    	Tag startTime = new Tag("colHeader", labels.getMessage(EXPORT_COLUMN_STARTTIME_TEXT));
	    	sb.append(startTime.toString());
	    	Tag endTime = new Tag("colHeader", labels.getMessage(EXPORT_COLUMN_ENDTIME_TEXT));
	    	sb.append(endTime.toString());
	    	Tag link = new Tag("colHeader", labels.getMessage(EXPORT_COLUMN_LINK_TEXT));
	    	sb.append(link.toString());
		    sb.append(header.close());
	    }
	}	
	else {
		// Selection view: the previous-exports link only when archives exist, and add always.
		// Remove and export appear only for a non-empty list, export-all only for an empty one.
		Tag subtitle = new Tag("subtitle");
		subtitle.setValue(labels.getMessage(EXPORT_SUBTITLE));
		Tag strPrevExport = new Tag("a");
		String strURL="";
		if(descriptors!=null && descriptors.size()>0){
			strURL="main.jsp?target=export_data?command="+PREV_EXPORT;
			strPrevExport.setValue(labels.getMessage(PREV_EXPORT));
			strPrevExport.addAttribute("href", strURL);	
		}
		sb.append(subtitle.open());
		sb.append(subtitle.toString());
		sb.append(strPrevExport.toString());
		sb.append(subtitle.close());
		Button addButton = new Button("javascript:submitAction(document.forms['body'],'export_search','search','')", labels.getMessage(EXPORTADD_BUTTON_LABEL), Button.BUTTON_ADD);    
		sb.append(addButton.toString());
		List collection_entities =(List)req.getSession().getAttribute("collection_entities");
		if(collection_entities!=null && collection_entities.size()>0){
			Button removeButton = new Button("javascript:submitAction(document.forms['body'],'export_data','remove','')", labels.getMessage(EXPORT_REMOVE_BUTTON_LABEL), "buttonremove1");    
			sb.append(removeButton.toString());
		}
		if(collection_entities!=null && collection_entities.size()>0){
			Button exportButton = new Button("javascript:submitExportObjects(document.forms['body'],'export_data','export','')", labels.getMessage(EXPORT_BUTTON_LABEL), "buttonexport");    
			sb.append(exportButton.toString());
		}
		if(collection_entities==null || collection_entities.size()==0){
			Button exportAllButton = new Button("javascript:submitExportObjects(document.forms['body'],'export_data','exportAll','')", labels.getMessage(EXPORTALL_BUTTON_LABEL), "buttonexportall");    
			sb.append(exportAllButton.toString());
		}
	    Tag actioncol = new Tag("colHeader", "");
	    sb.append(actioncol.toString());
	    Tag name = new Tag("colHeader", labels.getMessage(EXPORT_COLUMN_NAME_TEXT));
	    // Each sortable header names its column with an ExportItem constant; that name returns as
	    // sortBy and is passed to Sorter.
	    name.addAttribute("name", ExportItem.NAME);
	    name.addAttribute("sort", "text");
	    sb.append(name.toString());
	    
	    Tag type = new Tag("colHeader", labels.getMessage(EXPORT_COLUMN_TYPE_TEXT));
	    type.addAttribute("name", ExportItem.TYPE);
	    type.addAttribute("sort", "text");
	    sb.append(type.toString());
	    
	    Tag dependent = new Tag("colHeader", labels.getMessage(EXPORT_COLUMN_DEPENDENT_TEXT));
		dependent.addAttribute("name", ExportItem.DEPENDENT);
		dependent.addAttribute("sort", "text");
	    sb.append(dependent.toString());
	    
	    Tag description = new Tag("colHeader", labels.getMessage(EXPORT_COLUMN_DESC_TEXT));
	    description.addAttribute("name", ExportItem.DESCRIPTION);
	    description.addAttribute("sort", "text");
	    sb.append(description.toString());
	
		sb.append(header.close());
	}

	sb.append(contents);
	sb.append(list.close());	
	// Puts the localized warning text on the page in a hidden field named checkboxMessage.
	Tag messageTag  = new Tag("input");	
	messageTag.addAttribute("type", HIDDEN);
	messageTag.addAttribute("name", CHECKBOXMESSAGE);
	messageTag.addAttribute("value", labels.getMessage(EXPORTLIST_WARNING_MESSAGE));
	sb.append(messageTag.toString());
	sb.append(form.close());	
	sb.append(tabs.close());
	
	sb.append(form.close());
	sb.append(ConfigurationTabs.getCloseTabsXML());
	sb.append(body.close());
	sb.append(page.close());

		return sb.toString();
    }
    
	/**
	 * Renders two tabs: export, marked selected with an empty URL, and import, whose URL is a
	 * script call that switches to import_data.
	 */
	public void renderTabs(StringBuffer sb, HttpServletRequest req){
		I18NMessage labels = getLabelsBundle(req);
		
		Tag tab = new Tag("tab");
		tab.addAttribute(SELECTED, TRUE);
		Tag title = new Tag("title", labels.getMessage(EXPORT_TAB));
		String href="";
		Tag url = new Tag("url", href);
		sb.append(tab.open());
		sb.append(title.toString());
		sb.append(url.toString());
		sb.append(tab.close());
				
		href="javascript:switchToSelectedTabs('import_data')";
		tab = new Tag("tab");
		title= new Tag("title", labels.getMessage(IMPORT_TAB));
		url = new Tag("url", href);
		sb.append(tab.open());
		sb.append(title.toString());
		sb.append(url.toString());
		sb.append(tab.close());
	}
			
	/**
	 * Reads the page size from the enrole.ui properties; any failure, such as a missing or
	 * non-numeric value, gives 10.
	 */
	public static int getPageSize() {
	        int count = 0;
			try {
				PropertiesManager propsMgr = PropertiesManager.gInstance();
				String prop = propsMgr.getProperty(UI_PROPERTIES, PAGE_SIZE);
				Integer propLinks = new Integer(prop);
				count = propLinks;
			}
			catch(Exception e) {
				count = 10;
			}

	        return count;
	}
	/**
	 * Returns 1 for descending and 0 otherwise, taking the request parameter first and the session
	 * value second. A non-empty value is saved back as "descending" or "ascending"; when neither
	 * is present, the session is left unchanged.
	 */
	protected int getSortOrder(HttpServletRequest req) {    
		int order = 0;
		HttpSession session = req.getSession(false);	
		String sortOrder = req.getParameter(ORDER);
		if(sortOrder == null || sortOrder.equals(""))
			sortOrder = (String)session.getAttribute(ORDER);
		if(sortOrder != null && !sortOrder.equals("")) {		
	        if(sortOrder.equals(DESCENDING)) {
			    order = 1;
		        session.setAttribute(ORDER,DESCENDING);
	        }
	    	else  
	    		session.setAttribute(ORDER,ASCENDING);
		}
		return order;
	}

	/**
	 * Sorts the session list for the chosen column and order and returns it. A new sortBy is
	 * saved; without one the last column is reused.
	 */
	private List sortCollectionEntites(HttpServletRequest req) {
		HttpSession session = req.getSession(false);
		List collection_entities = (List)session.getAttribute("collection_entities");
		if(collection_entities == null) {
			collection_entities = new ArrayList();
		}	
		String lastSortColumn = getLastSortColumn(req);
		String newSortColumn = req.getParameter(SORT_BY);
		if(newSortColumn!=null && !newSortColumn.equals(""))
			session.setAttribute(SORT_BY,newSortColumn);
		else{
			newSortColumn=lastSortColumn;
			session.setAttribute(SORT_BY,newSortColumn);
		}    
	    // Same column, descending and unchanged list: just reverse the already sorted list
	    int sortOrder =  getSortOrder(req);
	    String isListModified = (String)session.getAttribute(COL_ENTS_CHG);
	    // Example: the last column was NAME, the new column is NAME, the order is descending and
	    // the list is unchanged, so only the already sorted list is reversed. COL_ENTS_CHG is then
	    // set to "", which service resets to "false" on the next request.
	    if(sortOrder == 1 &&
			lastSortColumn.equals(newSortColumn) && isListModified.equals(FALSE)) {
				Collections.reverse(collection_entities);
				session.setAttribute(COL_ENTS_CHG,"");
		}
		else {
			// Any other case sorts in full, ascending by the column, then reverses for descending,
			// and marks the list as unchanged.
			sortCollection(req, collection_entities, newSortColumn);
			if(sortOrder == 1)
				Collections.reverse(collection_entities);
			session.setAttribute(COL_ENTS_CHG,FALSE);
		}    
		return collection_entities;
	}
	
	/**
	 * Sorts in the request locale, or the default locale without a request, or US English as a
	 * last resort. A null or empty column name returns the collection as given.
	 */
	private Collection sortCollection(HttpServletRequest sReq, Collection results, String attrName){
		if(attrName != null && !attrName.equals("")) {        	    		
			Locale loc = Locale.getDefault();
			if(sReq != null){
				loc = sReq.getLocale(); 
			}
			
			if(loc == null){
				loc = Locale.US;
			}
	    
			Sorter.sort(results, attrName, loc);	    
			return results;
		}  
		return results;	
	}
	
	/**
	 * Returns the saved sortBy when non-empty, otherwise the firstSortBy default that service
	 * stores.
	 */
	private String getLastSortColumn(HttpServletRequest req) {
		HttpSession session = req.getSession(false);
		String lastSortColumn = (String)session.getAttribute("firstSortBy");
		String sort = (String)session.getAttribute(SORT_BY);
		if(sort!=null && !sort.equals("")){
			lastSortColumn = sort;
		    session.setAttribute(SORT_BY,lastSortColumn);
		}			
		return lastSortColumn;
	}

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError so it can be used in the static
	 * logger initializer, which cannot throw checked exceptions.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException exc) {
			throw new NoClassDefFoundError(exc.getMessage());
		}
	}
}
