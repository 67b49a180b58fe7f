/*
 * Renders CustomProcess search results as page XML, and can instead hand the request to the
 * /workflow_list servlet. createScreen records any destination servlet and operation from the
 * request in instance fields. It then writes the navigation path, buttons, two data columns
 * (process name and service profile name), one row per CustomProcess, and page links that carry
 * the destination state forward. With a destination, each row gets a checkbox whose value is the
 * escaped process name, and an add button submits the checked names to the stored destination.
 */
package com.ibm.itim.webclient.organization.search;

import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.workflow.CustomProcess;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.UIContext;

import java.net.URLEncoder;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CustomProcessScreen implements SearchResultScreen {
	/**
	 * Label bundle for column headers, button texts, the no-selection message and the fallback
	 * final path.
	 */
	private I18NMessage labels;

	private I18NMessage messages;

	private String lang;

	private static final String NAME = "workflowName";

	private static final String EMAIL = "email";

	private static final String STATUS = "status";

	private static final String INACTIVE = "inactive";

	private static final String ACTIVE = "active";

	private static final String SEARCH_RESULTS_LIST = "searchresultlist";

	private static final String DELETE = "delete";

	private static final String SEARCH_MODIFY_URL = "search_modify";

	private static final String SEARCH_ADD_URL = "search_add";

	private static final String SEARCH_RESTORE_URL = "search_restore";

	private static final String SEARCH_ADD_IMAGE = "buttonadd";

	private static final String SEARCH_SUSPEND_URL = "search_suspend";

	private static final String SEARCH_DELETE_URL = "search_delete";

	private static final String ASSIGN_ROLE_IMAGE = "buttonassignroles";

	private static final String ASSIGN_ROLE_URL = "search_assignrole";

	private static final String SUSPEND_IMAGE = "buttonsuspend";

	private static final String RESTORE_IMAGE = "buttonrestore";

	private static final String DELETE_IMAGE = "buttondelete";

	/**
	 * Request parameter read first for the operation; the page links below send the operation
	 * under other names.
	 */
	private static final String DESTINATION_OPERATION = "DestinationServletOperation";

	private static final String ADD_SEARCH_ALT = "addsearchAlt";

	private static final String SUSPEND_SEARCH_ALT = "suspendsearchAlt";

	private static final String RESTORE_SEARCH_ALT = "restoresearchAlt";

	private static final String ASSIGN_ROLE_ALT = "assignRoleAlt";

	private static final String DELETE_ALT = "deletesearchAlt";

	private static final String SEARCH_KEY = "searchkey";

	private static final String CUE = "searchListCue";

	private static final String CUSTOM_PROCESS_LIST = "CUSTOM_PROCESS_LIST";
	
	private static final String SERVICE_TYPE = "wfServiceType";
	

	private static final String GO_BACK = "buttongoback";

	/**
	 * Destination URL taken from this screen's destination request.
	 */
	private String ADD_URL = "";

	/**
	 * Holds the operation taken from this screen's destination request.
	 */
	private String OPERATION = "add";

	/**
	 * Enables the add button, selection column and row checkboxes. It is set only by a request
	 * with a real destination servlet and never cleared here, so it stays true for later calls on
	 * this instance.
	 */
	private boolean destination = false;
	
	/**
	 * Name shared by every row checkbox, so the submitted form carries all checked process names
	 * under this one parameter.
	 */
	public static final String SYSTEM_USER_DN = "system_user_dn";

	private static final boolean FORWARD = true;

	CustomProcessScreen() {
	}

	public CustomProcessScreen(String lang, I18NMessage labels,
			I18NMessage messages) {
		this.labels = labels;
		this.messages = messages;
		this.lang = lang;
	}

	public boolean getForwardToServlet() {
		return FORWARD;
	}

	/**
	 * Sets a UTF-8 content type and includes the /workflow_list servlet's output using the same
	 * request; exceptions from the include are caught and not rethrown.
	 */
	public void redirectToServlet(HttpServletRequest req,
			HttpServletResponse res, Collection results) {
		BaseServlet.setUTF8ContentType(res);
		RequestDispatcher dispatcher = req
				.getRequestDispatcher("/workflow_list");
		try {
			dispatcher.include(req, res);
		} catch (Exception e) {
		}
	}

	/**
	 * Each element of searchCollection is cast to CustomProcess. The session from
	 * getSession(false) may be null and is used only when destination_servlet is present.
	 */
	public String createScreen(ServletContext servletContext,
			HttpServletRequest req, Collection searchCollection) {
		HttpSession session = req.getSession(false);
		String destinationServlet = req.getParameter("destination_servlet");
	        // A destination_servlet equal to "null" after trimming counts as absent. Page links
	        // send the operation as destination_servlet_operation and operation, not
	        // DestinationServletOperation, so on a later page with operation=add the fallback
	        // restores add.
	        if (destinationServlet != null
                    && !destinationServlet.trim().equals("null")) {
                ADD_URL = req.getParameter("destination_servlet");
                OPERATION = req.getParameter(DESTINATION_OPERATION);
                if (OPERATION == null 
                        || OPERATION.trim().length() == 0 
                        || OPERATION.equals("null") 
                   ) {
                   OPERATION = req.getParameter("operation");
                }
                destination = true;
            }
		
		StringBuffer xml = new StringBuffer("");
		Tag page = new Tag("page");
		page.addAttribute("name", SEARCH_RESULTS_LIST);
		xml.append(page.open());
		Tag head = new Tag("head");
		xml.append(head.open());
		String pathText = UIContext.getPathBase(req);
		String pathTextFinal = "Search Results";
		Tag pathFinal = new Tag("finalPath", pathTextFinal);
		
		// Only presence is tested here, so a destination_servlet of "null" from a page link still
		// takes this path branch even though the check above did not set the destination.
		if (req.getParameter("destination_servlet") != null) {
			Tag path = new Tag("path",
			TextUtility.escapeSpecialCharacters(pathText));
			// A non-empty request path is saved to the session; otherwise a non-empty session path
			// is reused.
			pathText = req.getParameter("path");
			if (pathText != null && !pathText.equalsIgnoreCase("")) {
			session.setAttribute("path", pathText);
			} else {
			pathText = (String) session.getAttribute("path");
			if (pathText != null && !pathText.equalsIgnoreCase("")) {
			      path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
			      session.setAttribute("path", pathText);
			    } 
			}
			Tag pathInfo = new Tag("pathInfo");
			pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
			xml.append(pathInfo.open());
			// The path tag is always rebuilt from pathText at this point, replacing the tag built
			// above, whichever source pathText came from.
			path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
			xml.append(path.toString());
			// Final path: request value saved to the session, else a non-empty session value, else
			// the CUSTOM_PROCESS_LIST label.
			pathTextFinal = req.getParameter("finalPath");
			if (pathTextFinal != null && !pathTextFinal.equalsIgnoreCase("")) {
			      session.setAttribute("finalPath", pathTextFinal);
			    } else {
			      pathTextFinal = (String) session.getAttribute("finalPath");
			      if (pathTextFinal != null && !pathTextFinal.equalsIgnoreCase("")) {
			        pathFinal = new Tag("finalPath", TextUtility.escapeSpecialCharacters(pathTextFinal));
			        session.setAttribute("finalPath", pathTextFinal);
			      } else {
			    pathTextFinal = labels.getMessage(CUSTOM_PROCESS_LIST);
			      }
			    }
			pathFinal = new Tag("finalPath", TextUtility.escapeSpecialCharacters(pathTextFinal));
			xml.append(pathFinal.toString());
			xml.append(pathInfo.close());
		} else {
			Tag pathInfo = new Tag("pathInfo");
			pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
			xml.append(pathInfo.open());
			Tag path = new Tag("path", pathText);
			xml.append(path.toString());
			xml.append(pathFinal.toString());
			xml.append(pathInfo.close());
			}    	
		
		Tag title = new Tag("title");
		xml.append(title.open());
		String searchLabel = labels.getMessage(SEARCH_KEY);
		xml.append(title.close());
		xml.append(head.close());
		Tag body = new Tag("body");
		xml.append(body.open());
		String cueMessage = messages.getMessage(CUE);
		Tag cue = new Tag("cue", cueMessage);
		xml.append(cue.toString());

		// Two data columns, name and service type, plus one action column for the checkbox.
		Tag list = new Tag("list");
		list.addAttribute("dataCols", "2");
		list.addAttribute("actionCols", "1");

		xml.append(list.open());
		Tag listHeader = new Tag("listHeader");
		listHeader.addAttribute("noAbort", "true");
		xml.append(listHeader.open());
		Tag subtitle = new Tag("subtitle");
		xml.append(subtitle.open());
		xml.append(subtitle.close());

		if (destination) {
			String addSearchAlt = labels.getMessage(ADD_SEARCH_ALT);
			String dumbUserMessage = labels
					.getMessage("noselection");
			Button newButton = new Button(
					new StringBuffer().append("javascript:submitSearch(document.forms['body'],'").append(escapeForScript(ADD_URL))
							.append("','").append(escapeForScript(OPERATION))
							.append("','").append(
									BaseServlet.escapeUnicodeInJS(dumbUserMessage)).append("');").toString(),
					addSearchAlt, SEARCH_ADD_IMAGE);
			xml.append(newButton.toString());
		}

		Button backButton = new Button("javascript:goBack()", labels
				.getMessage(GO_BACK), "buttonback");
		xml.append(backButton.toString());

		// Empty header over the checkbox column, written only when rows carry a checkbox.
		if (destination) {
			Tag colHeader1 = new Tag("colHeader");
			xml.append(colHeader1.toString());
		}
		String nameLabel = labels.getMessage(NAME);
		Tag colHeader2 = new Tag("colHeader", nameLabel);
		colHeader2.addAttribute("sort", "text");
		xml.append(colHeader2.toString());

		String serviceType = labels.getMessage(SERVICE_TYPE);
		Tag colHeader4 = new Tag("colHeader", serviceType);
		xml.append(colHeader4.toString());
		
		xml.append(listHeader.close());
		Tag listBody = new Tag("listBody");
		xml.append(listBody.open());
        
        Iterator ite = searchCollection.iterator();
        
		while (ite.hasNext()) {
			CustomProcess wfdesigns  = (CustomProcess) ite.next();
			Tag row = new Tag("row");
			xml.append(row.open());
			if (destination) {
				
				// Always a checkbox, so several processes can be chosen; the value is the escaped
				// name, not a DN.
				Tag input = new Tag("input");
				input.addAttribute("type", "checkbox");				
				input.addAttribute("name", SYSTEM_USER_DN);				
				input.addAttribute("value", TextUtility.escapeSpecialCharacters(wfdesigns.getName()));				
				Tag action = new Tag("action", input);
				xml.append(action.toString());
				
			}
			
			Tag nameTag = new Tag("data",
				TextUtility.escapeSpecialCharacters(wfdesigns.getName()));
			xml.append(nameTag.toString());

			// The second data cell is the service profile name, matching the service type header.
			Tag serviceTypes = new Tag("data",
					TextUtility.escapeSpecialCharacters(wfdesigns.getServiceProfileName()));
			xml.append(serviceTypes.toString());
			
			xml.append(row.close());

		}
		xml.append(listBody.close());

		try {
			// Carries the search state into each page link. String.valueOf turns absent parameters
			// into "null", which the destination check above treats as no destination. "&amp;" is
			// used because the URL is embedded in XML.
			String linkURL = new StringBuffer().append("main.jsp?target=search&amp;destination_servlet=")
			               .append(URLEncoder.encode(String.valueOf(req.getParameter("destination_servlet")), "UTF-8")).append("&amp;")
					       .append("destination_servlet_operation").append("=").append(URLEncoder.encode(String.valueOf(OPERATION), "UTF-8")).append("&amp;")
					       .append("operation").append("=").append(URLEncoder.encode(String.valueOf(OPERATION), "UTF-8")).append("&amp;")
					       .append("checkbox_input_type").append("=").append(URLEncoder.encode(String.valueOf(req.getParameter("checkbox_input_type")), "UTF-8")).append("&amp;")
					       .append("category").append("=").append(URLEncoder.encode(String.valueOf(req.getParameter("category")), "UTF-8")).toString();
		
			// An encoding failure from URLEncoder or a page-link error is logged below, and the
			// page is returned without links.
			String pageLinks = SearchUtility.getPageLinks(req,SearchUtility.getPageCount(req), 
					linkURL);
			xml.append(pageLinks);
		} catch (Exception e) {
			// construction of links will be skipped
			SystemLog
					.getInstance()
					.logError(this,
							new StringBuffer()
									.append("Unable to construct links for results page ( ")
									.append(e.getMessage()).append(")")
									.toString(), e);
		}

		xml.append(list.close());
		xml.append(body.close());
		xml.append(page.close());
		
		System.out.println(xml.toString());
		return xml.toString();
	}
	private static String escapeForScript(String value) {
		String text = String.valueOf(value);
		StringBuffer escaped = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<'
					|| c == '>' || c == '&' || c == '%') {
				escaped.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
			} else {
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * Returns the second token after splitting on '=' and ','; for "cn=reader,ou=staff" that is
	 * "reader". With fewer than two tokens StringTokenizer throws NoSuchElementException.
	 */
	private String getPersonName(String personDN)
	{
		StringTokenizer st=new StringTokenizer(personDN,"=,");
		st.nextToken();
		String personName=st.nextToken();
		return personName;
	}	
}
