package com.ibm.itim.webclient.workflow.designer.servlet;

import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.workflow.CustomProcess;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.search.SearchRequestFactory;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Custom Process List Servlet.
 * Provides list code.
 */
public class WFListServlet
		extends ListRenderingServlet{

	// page name
	private static final String PAGE_NAME = "workflowpage";
	
	// Request parameter names and keys
	public static final String WORKFLOW_NAME = "workflowName";
	public static final String URL = "workflow_list";
	public static final String WORKFLOW_CB 		= "workflowCB";
	public static final String BU_DN 			= "target_dn";
    public static final String ORG_DN 			= "org_dn";
    public static final String PROCESS_NAME = "processname";
	public static final String PROCESS_DN = "processDN";
	public static final String PROCESS_TYPE = "processtype";
	public static final String WORKFLOW = "workflowDesign";
	public static final String WORKFLOWORGNAME = "workflowOrgName";
	
	// Alt tags
	public static final String ADD_ALT 			= "wfaddAlt";
	public static final String DELETE_ALT		= "wfDeleteAlt";
	public static final String RENAME_ALT		= "wfRenameAlt";
	
	// Images : add,delete,rename
	public static final String ADD_BUTTON 		= "buttonadd";
	public static final String DELETE_BUTTON	= "buttondelete";
	public static final String RENAME_BUTTON	= "buttonrename";
	
	public static final String WF_INFOS = "wfInfos";
	
	static final String OP_SHOW_RENAMEPAGE = "showRenamePage";
	
    private static final String DATA_COL = "3";
    private static final String ACTION_COLS = "1";
    
    // title and cue
    private static final String CUE = "wfCue";
    
    private static final String TITLE_CONTENT = "WFList";
    
    // Other Constants
    private static final String WF_CHECKBOX = "chekbox";
    private static final String WF_ABORT_URL = "my_orgtree";
    private static final String WF_SERVICE_TYPE = "wfServiceType";
    private static final String WFDESIGNERHOME_JNDI = "enroleejb.WfDesignerManagerHome";
    
    private static final String JS_PREFIX = "javascript:submitWorkflow('";
    private static final String WF_ADD_URL = "javascript:addWorkFlow(document.forms['body'],'workflow_add','add')";
	private static final String WF_DEL_URL = "javascript:addWorkFlow(document.forms['body'],'workflow_delete','delete')";
	private static final String WF_RENAME_URL = "javascript:addWorkFlow(document.forms['body'],'workflow_rename','showRenamePage')";
    private static final String SEARCH = "search";
    private static final String CANCEL = "Cancel";
    private static final String BUTTON_CANCEL = "buttoncancel";
    private static final String ONE_CHECKBOX_MSG = "oneCheckboxMsg";
    
	/**
	 * Overridden service method.
	 *
	 * @param	req		HttpServletRequest object
	 * @param	res		HttpServletResponse object
     * @exception ServletException
     * @exception IOException
	 */
	public void service(HttpServletRequest req,HttpServletResponse res) throws ServletException,IOException{
	
		// Set headers for caching
		setUTF8ContentType(res);
       	// These headers stop the browser from caching the list, so a reload always asks the server
       	// again and gets current results.
       	res.setHeader("Cache-Control", "no-cache");
		res.setHeader("Pragma", "no-cache");
		res.setDateHeader("Expires", 0);
            
		// Local variables
		SystemLog systemLog = SystemLog.getInstance();
		systemLog.logInformation(this, "\n\nWFListServlet - entered service");
            
    	// Get current session
	    HttpSession thisSession = req.getSession(false);
        // getSession(false) returns null when there is no session, so this line throws
        // NullPointerException for requests without one; the code below assumes a session exists.
        thisSession.getId();
    	
    	//default org/bu DN
    	String orgDN = NavigationHelper.getSelectedOrganization(req);
    	String buDN = NavigationHelper.getSelectedBusinessUnit(req);
    	
    	String lastContainerName = WfServletUtil.getLastContainerName(req,orgDN, buDN);
    	    	
    	Map params = new HashMap();
		// The organisation DN is passed to rendering under the target_dn key, not the business
		// unit DN.
		params.put(BU_DN,orgDN);
		
		// Check if this page is being generated by reloading with selected items
		MultiSelectUtility.addCurrentPageSelection(req, WORKFLOW_CB);
    	
		String wfListXML = constructWFListXML(
                req,
                orgDN,
                buDN,
                lastContainerName);
	    
	    HttpSession session = req.getSession(false);
    	// The sort destination is recorded so sorting requests return to this list.
    	session.setAttribute("sortDestination", URL);
    	
		// send generated XML to render
	    toHtml(wfListXML,params,req,res);
	}
	    
	// constructs the list XML and stores the custom process resultset in HttpSession
	private String constructWFListXML(
        HttpServletRequest req,
        String orgDN,
        String buDN,
        String lastContainerName)
    {
		setAbortURL(req,WF_ABORT_URL);
		
		// Create Message objects
		Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");
        
        // for custom labels 
		I18NMessage customLabels = new I18NMessage(locale, "CustomLabels");
        
        // Get session context
        HttpSession thisSession = req.getSession(false);
        
        // check in which page you are to render the appropriate path and title
        String context = UIContext.getUIContext(req);
        
        // get logger
	    SystemLog systemLog = SystemLog.getInstance();
        
        // string buffer array to store the XML
        StringBuffer sb = new StringBuffer("");
		
        // create page tag
		Tag page = new Tag("page");
		page.addAttribute("name",PAGE_NAME);
		page.addAttribute("quitURL","welcome.html");
		// add the page tag into the XML
		sb.append(page.open());
		
		// create head tag
		Tag head = new Tag("head");
		sb.append(head.open());
		
		// create path info
		String pathText = UIContext.getPathBase(req);

		// In search context the path is left as the base path, without the container name.
		if (!UIContext.getUIContext(req).equals("search"))
			pathText = Path.getPath(
                labels, 
                pathText, 
                lastContainerName);
        
		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir",I18NMessage.getLanguageDirection(labels));
		sb.append(pathInfo.open());
		
        // create the path tag
		Tag path = new Tag("path",pathText);
		sb.append(path.toString());
		
		// create the final path tag
		Tag pathFinal = new Tag("finalPath",labels.getMessage("workflowDesign"));
		sb.append(pathFinal.toString());
		
		// close path info
		sb.append(pathInfo.close());
		
		// create title tag
		Tag title = new Tag("title");
		// add the title tag to XML
		sb.append(title.open());
		
		// get the title content
		String titleContent = TITLE_CONTENT;

		// append the title
		sb.append(titleContent);
		
		// close the title tag
		sb.append(title.close());
		
		// close the head tag
		sb.append(head.close());
		
		// create the body tag
		Tag body = new Tag("body");
		body.addAttribute("onload","javascript:displayMessage(document)");
		
		// add the body tag to the XML
		sb.append(body.open());
		
		String cueMessage = messages.getMessage(CUE);
		Tag cue = new Tag("cue",cueMessage);
		
		// add the cue to XML
		sb.append(cue.toString());

		// the help topic depends on the current context
		String helpTopic = "PROVISIONING_WORKFLOW_LIST";
		if(context.equals("search"))
        	helpTopic = "SEARCH_RESULTS_WORKFLOW";
		sb.append(HelpUtil.constructHelpIcon(
                getServletConfig().getServletContext(), 
                req, 
                helpTopic));
       	
		/////////////////////////////////////////////////////////
        // list related
        
        // create the list tag
        Tag list = new Tag("list");
		
        // set the dataCols = 3 as we have three columns in the list
		list.addAttribute("dataCols",DATA_COL);
		list.addAttribute("actionCols",ACTION_COLS);
		
		// add list tag to XML
		sb.append(list.open());
		
		Tag listHeader = new Tag("listHeader");
		
		// Add the attribute NoAbort
		listHeader.addAttribute("noAbort","true");
		sb.append(listHeader.open());
			
		// Create resultset to display list
        Collection col = getCustomProcessList(req);
		
        // The add button is left out of search results, which instead get a cancel button going
        // back to the custom process search.
        if(!context.equals(SEARCH))
        {
            Tag button = new Tag("button");
			Tag url = new Tag("url",WF_ADD_URL);
			Tag alt = new Tag("alt",labels.getMessage(ADD_ALT));
			Tag image = new Tag("image",ADD_BUTTON);
			Tag command = new Tag("command","add");
			
			sb.append(button.open());
			sb.append(url.toString());
			sb.append(alt.toString());
			sb.append(image.toString());
			sb.append(command.toString());
			sb.append("post");
			sb.append(button.close());
		}
		
		// Add delete button only if some Custom Process is present
		if((col != null) && (col.size() > 0))
		{
			Tag button = new Tag("button");
			Tag url = new Tag("url",WF_DEL_URL);
			Tag alt = new Tag("alt",labels.getMessage(DELETE_ALT));
			Tag image = new Tag("image",DELETE_BUTTON);
			Tag command = new Tag("command","delete");
			
			sb.append(button.open());
			sb.append(url.toString());
			sb.append(alt.toString());
			sb.append(image.toString());
			sb.append(command.toString());
			sb.append("post");
			sb.append(button.close());
			
			// add rename button
			button = new Tag("button");
			url = new Tag("url",WF_RENAME_URL);
			alt = new Tag("alt",labels.getMessage(RENAME_ALT));
			image = new Tag("image",RENAME_BUTTON);
			
			sb.append(button.open());
			sb.append(url.toString());
			sb.append(alt.toString());
			sb.append(image.toString());
			sb.append("post");
			sb.append(button.close());

		}
	
		if(context.equals(SEARCH))
		{
			Button cancelButton = new Button(
                "search?category=CustomProcess",
                CANCEL,
                BUTTON_CANCEL);
            
			sb.append(cancelButton.toString());
		}
	
		// The empty first header sits above the checkbox column; the two named headers that follow
		// match the name and service type data cells written for each row.
		Tag colHeader = new Tag("colHeader");
        sb.append(colHeader.toString());	
		
        // Custom Process Name column
        String nameLabel = labels.getMessage(WORKFLOW_NAME);
        colHeader = new Tag("colHeader", nameLabel);
        colHeader.addAttribute(
            "name", 
            CustomProcess.CUSTOM_PROCESS_ATTR_NAME);
        sb.append(colHeader.toString());
        
        // Custom Process Type column    
        String serviceLabel = labels.getMessage(WF_SERVICE_TYPE);
        colHeader = new Tag("colHeader", serviceLabel);
        colHeader.addAttribute(
            "name",
            CustomProcess.CUSTOM_PROCESS_ATTR_SERVICE_PROFILE);
        sb.append(colHeader.toString());
    			
        // close the listHeader tag
		sb.append(listHeader.close());
		
		// create listbody tag
		Tag listBody = new Tag("listBody");
		// add listbody to XML
		sb.append(listBody.open());
		
		int currentPage = SearchUtility.getRequestedPageNo(req);

        // This check mirrors the one in getCustomProcessList: on a fresh load both clear the
        // stored checkbox selections, and here the page number is normalised to 1 so the hidden
        // fields and current-page selections refer to page 1.
        if(currentPage < 1)
        {			
			// fresh load: clear the stored selections and start at the first page
			MultiSelectUtility.removeFromSession(req,WORKFLOW_CB);
        	currentPage = 1;
		}

		// Add hidden elements for checkbox's selected in previous pages
		MultiSelectUtility.addHidden(req,sb,WORKFLOW_CB,currentPage);
		
        // if you need to show an error message, create it and append to the list of rows
        String errorMsg = (String)req.getAttribute("errorMessage");
		        
		// The message is shown only when it has more than one character, so a single-character
		// value is ignored.
		if(WfServletUtil.isValid(errorMsg) && (errorMsg.length() > 1))
        {		    
            Tag msg = new Tag("message", errorMsg);
            sb.append(msg.toString());
		}
        
		// If no checkboxes have been selected, then show an error message
		Tag checkbBoxMsg = new Tag("input");
		checkbBoxMsg.addAttribute("type", "hidden");
		checkbBoxMsg.addAttribute("name", "checkboxMessage");
        // This tag is being used by javascript to set error message
		checkbBoxMsg.addAttribute("value", messages.getMessage("noCheckboxChecked"));
		sb.append(checkbBoxMsg.close());
		
		// hidden variables for process name, process DN, process Type 
		Input processNameHidden = new Input("hidden", PROCESS_NAME, "");
		sb.append(processNameHidden.toString());
			
		Input processDNHidden = new Input("hidden", PROCESS_DN, "");
		sb.append(processDNHidden.toString());

		Input processTypeHidden = new Input("hidden", PROCESS_TYPE, "");
		sb.append(processTypeHidden.toString());
		
		Tag orgNameInput = new Tag("input");
		orgNameInput.addAttribute("type", "hidden");
		orgNameInput.addAttribute("name", "orgName");
		// The container name is escaped before it goes into the hidden field.
		orgNameInput.addAttribute("value", TextUtility.escapeSpecialCharacters(lastContainerName));
		sb.append(orgNameInput.toString());

		// Array of Process DN for selection on the page	
		String[] currentPageSelectionArray = MultiSelectUtility.getCurrentPageSelection(
            req, 
            WORKFLOW_CB, 
            currentPage);
		
		// Vector representation of the processDN array
		Collection currentPageSelection = new Vector();
        
		// Copying into a collection allows a contains lookup per row; a null array simply leaves
		// every checkbox unchecked.
		if(currentPageSelectionArray != null)
        {		
			for(int i = 0; i < currentPageSelectionArray.length; i++)
            {
				currentPageSelection.add(currentPageSelectionArray[i]);	
			}
		}

		// store the Custom Process resultset in the session
		thisSession.setAttribute(WF_INFOS,col);
        
        // Iterate through the collection of Custom Processes
		Iterator it = col.iterator();
        
		while(it.hasNext())
        {
			CustomProcess customProcessInfo = (CustomProcess)it.next();
			
			String customProcessDN = customProcessInfo.getDistinguishedName().getAsString();
			
            String customProcessName = TextUtility.escapeSpecialCharacters(customProcessInfo.getName());
            
            String customProcessType = customProcessInfo.getServiceProfileName();
			
			// create the row tag to represent each custom process in the list
			Tag row = new Tag("row");
			sb.append(row.open());
			
			// checkbox which needs to be checked for selected items
			Tag input = new Tag("input");
			input.addAttribute("type","checkbox");
			input.addAttribute("name",WORKFLOW_CB);
			input.addAttribute("value",customProcessDN);
			
			// A row is re-checked when its DN is among the selections remembered for this page, so
			// checkboxes survive paging and reloads.
			if (currentPageSelection.contains(customProcessDN)) 
            {
				input.addAttribute("checked","true");
			}
			
			Tag action = new Tag("action",input);
			// append the action tag and the input tag into the XML
			sb.append(action.toString());
			
			Tag data1 = new Tag("data");
			sb.append(data1.open());
			// ancor tag to link to Modify WF page
			Tag anchor = new Tag("a");
	        
			// This builds a call such as submitWorkflow('workflow_modify','name','dn','type').
			// Only the name goes through escapeUnicodeInJS; the DN and type are inserted as they
			// are.
			String processUrl = 
                new StringBuffer()
                .append(JS_PREFIX)
                .append("workflow_modify")
                .append("','")
                .append(BaseServlet.escapeUnicodeInJS(customProcessName))
                .append("'")
                .append(",")
                .append("'")
                .append(customProcessDN)
                .append("'")
                .append(",")
                .append("'")
                .append(customProcessType)
                .append("'")
                .append(")")
                .toString();

			anchor.addAttribute("href",processUrl);
			sb.append(
                new StringBuffer()
                    .append(anchor.open())
                    .append(customProcessName)
                    .append(anchor.close())
                    .toString());

            sb.append(data1.close());
			
			// now render the service Type column
			Tag data2;
            
            // An empty service profile name gets a fixed label; any other value is looked up in
            // CustomLabels by the profile name itself. A null profile name would throw
            // NullPointerException here.
            if(customProcessType.equals(""))
            {
                data2 = new Tag("data", labels.getMessage("notDefinedServiceType"));
            }
            else
            {
                data2 = new Tag("data", customLabels.getMessage(customProcessType));
            }
                
			sb.append(data2.toString());
            
            sb.append(row.close());
		}
		
		// close the listBody tag
		sb.append(listBody.close());
		// append the page links
		try
        {
            // Failing page links are logged but do not stop the page, so the list still renders
            // without navigation.
            sb.append(
                SearchUtility.getPageLinks(
                    req, 
                    SearchUtility.getPageCount(req), 
                    URL));
		}
        catch(Exception e)
        {
            systemLog.logError(this, "Unable to create pagelink", e);
		}
		
		// close the list tag
		sb.append(list.close());
		
		// close the body tag
		sb.append(body.close());
		
		// close the page tag
		sb.append(page.close());
		
		return sb.toString(); 
	}
	//////////////////////////////////////////////////////
	
	// Get the collection of custom processes 
	private Collection getCustomProcessList(HttpServletRequest req)
    {
		SystemLog sysLog = SystemLog.getInstance();
        
		HttpSession session = req.getSession(false);
        
		Collection customProcesses = new Vector();
		
		// Get the searchresults form the session
		SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);
		
		try
        {
			// Get the logged on user from the session
			PlatformContext platform = ITIMPlatformContext.getInstance();
			// The logged-on subject comes from the session and is used to run the search for that
			// user.
			Subject subject = (Subject) session.getAttribute("subject");
			
			// Get the current page number
			int pageNo = SearchUtility.getRequestedPageNo(req);
			
			//If the page where the list is present is refreshed, 
			//i.e. The pageno is < 1 then execute the search.
			if(pageNo < 1)
            {
				MultiSelectUtility.removeFromSession(req, WORKFLOW_CB);
				String context = UIContext.getUIContext(req);
				
				// if the page is being rendered from a Search, reexecute the search
				if(context != null && context.equals(SEARCH))
                {						
                    customProcesses = SearchUtility.reRunSearch(req);
				}
                else
                {
					req.setAttribute("category", "CustomProcess");
                    
					req.setAttribute(
                        "attribute", 
                        CustomProcess.CUSTOM_PROCESS_ATTR_NAME);
                    
					session.setAttribute(
                        "firstSortBy", 
                        CustomProcess.CUSTOM_PROCESS_ATTR_NAME);
                    
					// These request attributes are the inputs SearchRequestFactory.create reads,
					// so they must be set before the request is built; "firstSortBy" is kept in
					// the session so later pages keep sorting by process name.
					req.setAttribute("orgSubTreeSearch", "false");
                    
					req.setAttribute("scope", "true");
                    
					// Create the MO form the requestfactory
			        SearchRequest searchRequest = new SearchRequestFactory().create(req);
					SearchMO searchMO = new SearchMO(platform, subject);
					
					// Bind the request to the session and the MO
					if(searchMO != null && searchRequest != null)
                    {
						searchMO.mapToSearchMO(searchRequest);
						
						session.setAttribute("searchRequest", searchRequest);
				        session.setAttribute("searchMO", searchMO);
				        
				        // Execute the MO, reusing the existing results object when possible
						if (resultsMO != null)
                        {
							// The results object from the session is refilled in place. A
							// RemoteException from it falls back to a new results object from a
							// plain execute.
							try
                            {		
								searchMO.execute(resultsMO);
							}
							catch (RemoteException remoteEx)
                            {
								// build search results
								resultsMO = searchMO.execute();
							}
						}
                        else
                        {
							// build search results
							resultsMO = searchMO.execute();
						}
						
						// resultsMO is never null here, because both branches above assign it or
						// throw; the null check further down is therefore always true.
						String statusKey = resultsMO.getSearchResultsStatus().getStatusKey();
						
						if(statusKey != null)
                        {
							req.setAttribute("message", statusKey);
						}
						// Bind the resultsMO to session
						SearchUtility.bindToSession(req, resultsMO);
						
						// Get the page from the resultsMO and store in collection
						if(resultsMO != null)
                        {
							//getting the first page - display the first page	
							customProcesses = resultsMO.getPage(1); 
						}
					}
				}
			}
            else
            {		
				// get the required page selected by the user
				customProcesses = resultsMO.getPage(pageNo);
			}
			
			if(customProcesses == null)
            {
				// If there are no searchresults, create a dummy collection
				customProcesses = new Vector();
			}
            
		}
        catch(Exception e)
        {
			sysLog.logError(this, null, e);
		}
        
		return customProcesses;
	}
}
