/*
 * Builds the XML page listing provisioning policy search results, or passes the request to the
 * provisioning_policy_list servlet. createScreen writes every part of the page itself. It opens
 * the page and head and builds the breadcrumb from the request, the session or a localized
 * default. It then writes the back button and column headers, one row per ProvisioningPolicy, and
 * the page links, and finally closes the list, body and page. When the destination_servlet
 * parameter is present the screen is in selection mode, and each row gains a pvPolicyCB checkbox
 * holding the policy name. The mode and the chosen operation are kept in fields, so they persist
 * across calls on one instance.
 */
package com.ibm.itim.webclient.organization.search;

import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.UIContext;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Displays provisioning policy search results.
 */
public class ProvisioningPolicyScreen implements SearchResultScreen {
	
	private I18NMessage labels;
	private I18NMessage messages;
	private String lang;

	// tags
	private static final String POLICY_NAME = "policyName"; 
	private static final String CAPTION = "policyCaption"; 
	private static final String STATUS = "status";
	

	/**
	 * Selection mode flag. createScreen sets it to true and never resets it, so an instance keeps
	 * the checkbox column once any request carried destination_servlet.
	 */
	private boolean destination = false;

	private static final String SEARCH_RESULTS_LIST = "searchresultlist";

	private static final String DELETE_IMAGE = "suspend_image";
	
	/**
	 * Name of the per-row selection checkbox. Each checked box submits the escaped policy name as
	 * its value.
	 */
	protected static final String PV_POLICY_CHECKBOX = "pvPolicyCB";


	private static final String ADD_SEARCH_ALT = "addsearchAlt";

	private static final String DELETE_ALT = "deletesearchAlt";

	
	private static final String SEARCH_KEY = "searchkey";

	private static final String CUE = "searchListCue";

    private static final String PROVISIONING_POLICY_LIST = "PROVISIONING_POLICY_LIST";
	/**
	 * Operation carried in the page links. It starts as "add" and is replaced from the request in
	 * createScreen; the replaced value stays for later calls.
	 */
	private String ADD_ACTION = "add";
	
	/**
	 * Static, so one value is shared by every instance and every request, and the last request
	 * with destination_servlet sets it.
	 */
	private static String ADD_URL = "";

	private static final boolean FORWARD = true;
	private static final String GO_BACK = "buttongoback";
	
	//do not allow an "empty" construction
	ProvisioningPolicyScreen(){
		//do nothing
	}
	
	public ProvisioningPolicyScreen(String lang, I18NMessage labels, I18NMessage messages) {
		this.labels = labels;
		this.messages = messages;
		this.lang = lang;
	}

	/**
	 * This implementation screen forwards the request to another servlet.
	 * 
	 * @see com.ibm.itim.webclient.organization.search.SearchResultScreen#getForwardToServlet()
	 */
	public boolean getForwardToServlet() {
		return FORWARD;
	}

	/**
	 * @see com.ibm.itim.webclient.organization.search.SearchResultScreen#redirectToServlet(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse, java.util.Collection)
	 */
	public void redirectToServlet(HttpServletRequest req,
			HttpServletResponse res, Collection results) {
        BaseServlet.setUTF8ContentType(res);
		// include rather than forward: the included servlet writes into this response while
		// control comes back to the caller afterwards. Any exception is silently ignored.
		RequestDispatcher dispatcher = req.getRequestDispatcher("/provisioning_policy_list");
			try {
				dispatcher.include(req, res);
			} catch (Exception e) {
				//do nothing
			}
		}
		

	
	/** 
	 * @see com.ibm.itim.webclient.organization.search.SearchResultScreen#createScreen(javax.servlet.ServletContext,
	 *      javax.servlet.http.HttpServletRequest, java.util.Collection)
	 */
	public String createScreen(ServletContext servletContext,
			HttpServletRequest req, Collection searchCollection) {


        // getSession(false) never creates a session, so the destination branch below expects one
        // to exist already.
        HttpSession session = req.getSession(false);

        if(req.getParameter("destination_servlet")!=null){
            ADD_URL = req.getParameter("destination_servlet");
			destination = true;
        }

		//write head XML section
		StringBuffer xml = new StringBuffer("");
		Tag page = new Tag("page");
		page.addAttribute("name", SEARCH_RESULTS_LIST);
		xml.append(page.open());
		
		Tag head = new Tag("head");
		xml.append(head.open());

        // In selection mode a non-empty path parameter is saved in the session and used; otherwise
        // the session value is reused.
        String pathText = UIContext.getPathBase(req);
        String pathTextFinal = "Search Results";

        Tag pathFinal = new Tag("finalPath", pathTextFinal);

        if(req.getParameter("destination_servlet") != null){
            Tag path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));

            pathText = req.getParameter("path");

            if((pathText != null) && !pathText.equalsIgnoreCase("")){
                session.setAttribute("path", pathText);
            }
            else{
                pathText = (String)session.getAttribute("path");

                if((pathText != null) && !pathText.equalsIgnoreCase("")){
                    path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
                    session.setAttribute("path", pathText);
                }
            }

            Tag pathInfo = new Tag("pathInfo");

            pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
            xml.append(pathInfo.open());

            path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
            xml.append(path.toString());

            pathTextFinal = req.getParameter("finalPath");

            if((pathTextFinal != null) && !pathTextFinal.equalsIgnoreCase("")){
                session.setAttribute("finalPath", pathTextFinal);
            }
            else{
                pathTextFinal = (String)session.getAttribute("finalPath");

                if((pathTextFinal != null) && !pathTextFinal.equalsIgnoreCase("")){
                    pathFinal = new Tag("finalPath", TextUtility.escapeSpecialCharacters(pathTextFinal));
                    session.setAttribute("finalPath", pathTextFinal);
                }
                else{
                    // When neither the request nor the session has a final title, the localized
                    // provisioning policy list label is used. This fallback is not saved in the
                    // session.
                    pathTextFinal = labels.getMessage(PROVISIONING_POLICY_LIST);
                }
            }

            pathFinal = new Tag("finalPath", TextUtility.escapeSpecialCharacters(pathTextFinal));
            xml.append(pathFinal.toString());
            xml.append(pathInfo.close());
        }
        else
        {
            Tag pathInfo = new Tag("pathInfo");
            pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
            xml.append(pathInfo.open());

            Tag path = new Tag("path", pathText);
            xml.append(path.toString());

            //write the final title
            xml.append(pathFinal.toString());
            xml.append(pathInfo.close());
        }
		// The title element is written empty; the looked-up search label goes only to standard
		// error.
		Tag title = new Tag("title");					//<title>
		xml.append(title.open());
		String searchLabel = labels.getMessage( SEARCH_KEY);
		System.err.println("SearchListServlet, SEARCHLabel = " + searchLabel);
		xml.append(title.close());	//</title>
		xml.append(head.close()); // </head>
		
		//write body
		Tag body = new Tag("body");
		xml.append(body.open()); // <body>
		
		//write CUE
		String cueMessage = messages.getMessage(CUE);
		Tag cue = new Tag("cue", cueMessage);
		xml.append(cue.toString());
		
		//write list
		Tag list = new Tag("list");
		list.addAttribute("dataCols", "3");
		list.addAttribute("actionCols", "1");	
		xml.append(list.open());//<list
		
        Tag listHeader = new Tag("listHeader");
		listHeader.addAttribute("noAbort", "true");
		xml.append(listHeader.open());
		
		Tag subtitle = new Tag("subtitle");
		xml.append(subtitle.open());
		xml.append(subtitle.close());

		// A non-blank operation parameter replaces ADD_ACTION. If the result is the literal text
		// null, destination_servlet_operation is used instead. For example, operation=null with
		// destination_servlet_operation=assign gives "assign".
		if (req.getParameter("operation") != null && req.getParameter("operation").trim().length() != 0) {
			ADD_ACTION = req.getParameter("operation");
		}
		if (ADD_ACTION != null && ADD_ACTION.trim().length() != 0 && ADD_ACTION.trim().equals("null")) {
			ADD_ACTION = req.getParameter("destination_servlet_operation");
		}
		System.err.println(" IN PROVISIONING POLICY SEARCH SERVLET - ADD_ACTION : " + ADD_ACTION);

        // The back button is written in both modes.
        Button backButton = new Button(
                "javascript:goBack()",
                labels.getMessage(GO_BACK),
                "buttonback");
        xml.append(backButton.toString());


		// This empty header lines the header row up with the checkbox action cell that each row
		// gets in selection mode.
		if (destination) {
			// empty header above the checkbox column
			Tag colHeader = new Tag("colHeader");					//<colHeader>
			xml.append(colHeader.toString());
		}
			
		// The name column sorts as an anchor and the caption column as text.
		String nameLabel = labels.getMessage(POLICY_NAME);
		Tag colHeader = new Tag("colHeader", nameLabel);					//<colHeader>
		colHeader.addAttribute("sort", "anchor");				
		xml.append(colHeader.toString());
		
		String captionLabel = labels.getMessage(CAPTION);
		colHeader = new Tag("colHeader", captionLabel);					//<colHeader>
		colHeader.addAttribute("sort", "text");				
		xml.append(colHeader.toString());
		
		xml.append(listHeader.close());
		
		//output rows
		Tag listBody = new Tag("listBody");
		xml.append(listBody.open());
	
		// Every element must be a ProvisioningPolicy, or the cast throws ClassCastException. An
		// empty collection produces a listBody with no rows but still writes the headers and page
		// links.
		Iterator ite = searchCollection.iterator();
		ProvisioningPolicy provisioningPolicy = null;
		while (ite.hasNext()) {
			provisioningPolicy = (ProvisioningPolicy) ite.next();
			String policyName = TextUtility.escapeSpecialCharacters(provisioningPolicy.getName());
			String policyCaption = TextUtility.escapeSpecialCharacters(provisioningPolicy.getCaption());
			
			//<row>
			Tag row = new Tag("row");
			xml.append(row.open());

			// The checkbox value is the escaped name, so a submitted selection identifies the
			// policy by the same text shown in the row.
			if (destination) {
				// selection checkbox for the policy
				Tag input = new Tag("input");
				input.addAttribute("type", "checkbox");
				input.addAttribute("name", PV_POLICY_CHECKBOX);
				input.addAttribute("value", policyName);
				Tag action = new Tag("action", input);
				xml.append(action.toString());
	
			}
			Tag cell2 = new Tag("data", policyName);
			xml.append(cell2.toString());
			
			Tag cell3 = new Tag("data", policyCaption);
			xml.append(cell3.toString());
			//</row>
			xml.append(row.close());

		}

		//</listBody>
		xml.append(listBody.close());
		
        //Append the page links
        String pageLink = "search?" + "destination_servlet" + "=" + 
        PeopleListDisplay.encodeQueryValue(req.getParameter("destination_servlet")) + "&amp;" + 
        "destination_servlet_operation" + "=" +
        PeopleListDisplay.encodeQueryValue(ADD_ACTION) + "&amp;" +
        "operation" + "=" + PeopleListDisplay.encodeQueryValue(ADD_ACTION) + "&amp;" +
        "checkbox_input_type" + "=" + PeopleListDisplay.encodeQueryValue(req.getParameter("checkbox_input_type"))
        + "&amp;" + "category" + "=" + PeopleListDisplay.encodeQueryValue(req.getParameter("category"));

        // The link query repeats destination_servlet, the operation, checkbox_input_type and
        // category, each encoded by encodeQueryValue and joined with &amp; because the link is
        // embedded in XML. ADD_ACTION is sent both as destination_servlet_operation and as
        // operation, so the next page resolves the same action whichever parameter it reads.
        String pageLinkXML = SearchUtility.getPageLinks(req, SearchUtility.getPageCount(req), pageLink);
        xml.append(pageLinkXML);

		//</list>
		xml.append(list.close());
		//</body>
		xml.append(body.close());
		//</page>
		xml.append(page.close());

		return xml.toString();
	}

}
