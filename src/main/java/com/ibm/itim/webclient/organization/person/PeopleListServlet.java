/*
 * Serves a page listing people. The page is built as XML and then turned into HTML by the
 * inherited toHtml. service checks the session and reads the navigation context for the
 * "myOrganization" view. It then calls constructPeopleListXML, which writes the path, cue, help,
 * action buttons and refresh button into one buffer. That buffer goes to PeopleListDisplay, which
 * adds the person rows and returns the finished XML. The session is read and written along the
 * way: the toList flag is cleared, checkbox selections are recorded, the people collection is
 * bound and sortDestination is set.
 */
package com.ibm.itim.webclient.organization.person;

import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.home.ShortCutContext;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.organization.search.PeopleListDisplay;
import com.ibm.itim.webclient.organization.search.SearchResultsClobberedException;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NameUtility;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.RefreshButton;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * PeopleListServlet extends ListRenderingServlet and is used to
 * display a list of people.
 *
 */
public class PeopleListServlet extends ListRenderingServlet
{
    /**
     * Page name passed to listEmptyXML when there are no people to show.
     */
    private static final String PAGE_NAME = "peopleList";
    private static final String EMAIL = "email";
    private static final String STATUS = "status";
    private static final String PEOPLE_LIST = "PeopleList";
    private static final String DELETE = "delete";
    private static final String PERSONLIST_LINK_ACTION = "personMenu";
    private static final String ASSIGN_ROLE_URL = "people_assignrole";

    // globalization key for alt text
    private static final String ADD_PEOPLE_ALT = "addPeopleAlt";
    private static final String SUSPEND_PEOPLE_ALT = "suspendPeopleAlt";
    private static final String RESTORE_PEOPLE_ALT = "restorePeopleAlt";
    private static final String ASSIGN_ROLE_ALT = "assignRoleAlt";
    private static final String DELETE_ALT = "deletePeopleAlt";
    private static final String PEOPLE_KEY = "people";
    private static final String CUE = "peopleListCue";
    private static final String NO_LIST_CUE = "noPeopleListCue";

    private static final String LIST = "list";

    // constants for rows, columns
    private static final String DATA_COL = "4";
    /**
     * Written as the dataCols and actionCols attributes of the list tag, so the page expects four
     * data columns and one action column per row.
     */
    private static final String ACTION_COLS = "1";

    // table constants for peoplelist
    private static final String PEOPLE_ADD_URL = "javascript:submitLinkInProvisioning('add_person','','add','Person','PersonProfile','Person Path','Add Person','people_list','submit_add_person" + 0 + "')";
    private static final String SUBMIT_LINK = "javascript:submitLinkInProvisioning";
    private static final String PEOPLE_RESTORE_URL = "javascript:submitInProvisioning(document.forms['body'],'people_suspend_schedule','restore_person')";
    private static final String PEOPLE_SUSPEND_URL = "javascript:submitInProvisioning(document.forms['body'],'people_suspend_schedule','suspend')";
    private static final String PEOPLE_DELETE_URL = "javascript:submitInProvisioning(document.forms['body'],'people_suspend_schedule','remove')";
    private static final String PEOPLE_TRANSFER_URL = "javascript:submitInProvisioning(document.forms['body'],'personselect_businessunit','TRANSFER_PERSON_ACTION')";


    // these arrays contain url, alt text key, image and command for each button
    private static final String [] PEOPLE_LIST_BUTTON_URL = { PEOPLE_ADD_URL,
                                                              PEOPLE_DELETE_URL,
                                                              PEOPLE_SUSPEND_URL,
                                                              PEOPLE_RESTORE_URL,
                                                              PEOPLE_TRANSFER_URL };

    /**
     * Index i of the URL, alt, image and action arrays describes the same button, so all four must
     * keep the same order and length. Index 0 is the Add button, which the button loop in
     * constructPeopleListXML skips outside the myOrganization context.
     */
    private static final String [] PEOPLE_LIST_ALT = { ADD_PEOPLE_ALT, DELETE_ALT,
                                                       SUSPEND_PEOPLE_ALT,
                                                       RESTORE_PEOPLE_ALT,
                                                       "transferPeopleAlt"
                                                       };

    private static final String [] PEOPLE_LIST_IMAGE = { "buttonadd", "buttondelete",
                                                         "buttonsuspend", "buttonrestore",
                                                         "buttontransfer" };

    /**
     * Command names sent with each button, in the same order as the image array. Index 4 has the
     * same value as TRANSFER_PERSON_ACTION.
     */
    public static final String[] PEOPLE_LIST_ACTION = { "PERSON_ADD_ACTION", "PERSON_DELETE_ACTION",
    												"PERSON_SUSPEND_ACTION", "PERSON_RESTORE_ACTION", "TRANSFER_PERSON_ACTION" };

    private final static String LIST_TYPE = "checkbox";

    private final static String CHX_MESSAGE = "nochxboxchecked";

    /**
     * Name of the row checkboxes. MultiSelectUtility and PeopleListDisplay both use this name, so
     * selections recorded on one page are read under the same key.
     */
    public static final String CHECKBOX_NAME = "checkedPeople";

    public static final String OBJECT_PROFILE1 = "PersonProfile";

    public static final String PEOPLE_MANAGEMENT = "peopleManagement";

    public static final String PERSON_DN = "personDN";
    public static final String DESTINATION_SERVLET = "destinationservlet";
    public static final String OPERATION = "operation";
    public static final String ADD_SCHEDULE_ACTION = "ADD_SCHEDULE_ACTION";

    // Constants for Transfer People
    public static final String TRANSFER_PERSON_ACTION = "TRANSFER_PERSON_ACTION";

    public static final String TRANSFER_PERSON_SCHEDULE_ACTION = "person_transfer_schedule";

    public static final String SELECTED_ACTION = "SELECTED_ACTION";

    public static final String SELECTED_PEOPLE = "selectedPeople";

    public static final String EFFECTIVE_DATE = "effectiveDate";
    public static final String NEW_BUDN = "newBUDN";
    public static final String TO_LIST = "toList";

    // common session variables
    private static final String PEOPLE_LIST_COLLECTION = "peopleListCollection";

    /**
    *
    * Constructs table XML and display it in List Style UI.
    *
    */
    protected String constructPeopleListXML( HttpServletRequest req, String org_dn, String bu_name ) throws ServletException, SearchResultsClobberedException
    {
        // The Labels bundle supplies the path, alt text and final path, CustomLabels goes only to
        // PeopleListDisplay, and Messages supplies the cue text.
        Locale locale = getLocale( req );
          I18NMessage labels = new I18NMessage(locale, "Labels");
          I18NMessage customLabels = new I18NMessage(locale, "CustomLabels");
          I18NMessage messages = new I18NMessage(locale, "Messages");

        UserAuthInfo userAuthInfo = getUserAuthInfo(req);
        PeopleList peopleList = new PeopleList();
        // A null result short-circuits to the empty-list page with the no-people cue. A non-null
        // but empty collection still builds the full page.
        Collection people = peopleList.getPeople( req, userAuthInfo );

        if ( people == null )
        {
            return listEmptyXML( req, NO_LIST_CUE, PAGE_NAME );
        }

        // The collection is bound to the session before any XML is written, so later requests can
        // page over the same list.
        NameUtility.bindToSession( req, people );

        StringBuffer sb = new StringBuffer("");
        Tag page = new Tag("page");
        page.addAttribute("name", "people_list");
        sb.append(page.open());

        Tag head = new Tag("head");
        sb.append(head.open());

        // Without a business unit name the path is just the context base; with one, Path.getPath
        // adds that name to it.
        String path = UIContext.getPathBase(req);
        if (bu_name != null) {
                path = Path.getPath(labels, path, bu_name);
        }

        Tag pathInfoTag = new Tag("pathInfo");
        pathInfoTag.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfoTag.open());

        Tag pathTag = new Tag("path", path);
        sb.append(pathTag.toString());
        String pathFinal = labels.getMessage(PEOPLE_MANAGEMENT);
        Tag pathFinalTag = new Tag("finalPath", pathFinal);
        sb.append(pathFinalTag.toString());

        sb.append(pathInfoTag.close());

        sb.append(head.close());
        Tag body = new Tag("body");
        sb.append(body.open());

        String cueMessage = messages.getMessage(CUE);
        Tag cue = new Tag("cue", cueMessage);
        sb.append(cue.toString());

        String uiContext = UIContext.getUIContext(req);
        String helpTopic =  "ORG_PEOPLE_LIST";
        // In the search context the help icon points at the person search results topic instead of
        // the organization list topic.
        if(uiContext.equals("search")){
           helpTopic = "SEARCH_RESULTS_PERSON";
        }

        //Construct Help tag
        String helpTag=HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic);
        sb.append(helpTag);


        Tag list = new Tag("list");
        list.addAttribute("dataCols", DATA_COL);
        list.addAttribute("actionCols", ACTION_COLS);
        sb.append(list.open());

        Tag listHeader = new Tag("listHeader");
        sb.append(listHeader.open());

        String context = UIContext.getUIContext( req );
        // By default the buttons start at index 1, so Add is left out. Only myOrganization starts
        // at 0, and it also clears the abort URL.
        int startIndex = 1;

        if ( context != null && context.equals("myOrganization")) {
                setAbortURL(req, null);
                 startIndex = 0;
        } else if ( context != null && context.equals("search")) {
	           String profileName = req.getParameter("profileName");
		   // When the request carries no profileName, the first person's profile name is used, or
		   // an empty string if the collection is empty. This value feeds the abort URL that leads
		   // back to the search.
		   if (profileName ==null)
		    {
                       if( people.iterator().hasNext() ) {
                        Person person = (Person)people.iterator().next();
                        profileName = person.getProfileName();
                       } else {
                        profileName= "";
                       }
		  }
           // The single-argument URLEncoder.encode uses the platform default charset. For example,
           // "Person Profile" becomes "Person+Profile".
           String encodedProfileName = URLEncoder.encode(profileName);
           // The "&amp;" is written escaped because this URL ends up inside the generated XML.
           String url = "search?category=" + SearchUtility.getSearchCategory(req) + "&amp;profileName=" + encodedProfileName;
           setAbortURL(req, url);
        }


        // With startIndex 1 this emits four buttons: delete, suspend, restore and transfer. With 0
        // it emits all five, starting with add.
        for( int i = startIndex; i < PEOPLE_LIST_IMAGE.length; i++)
        {

            Tag button = new Tag("button");
            sb.append(button.open());

            Tag url = new Tag("url", PEOPLE_LIST_BUTTON_URL[i]);
            sb.append(url.toString());
            String altLabel = labels.getMessage( PEOPLE_LIST_ALT[i] );
            Tag alt = new Tag("alt", altLabel);
            sb.append(alt.toString());
            Tag image = new Tag("image", PEOPLE_LIST_IMAGE[i]);
            sb.append(image.toString());
            Tag command = new Tag("command", PEOPLE_LIST_ACTION[i]);
            sb.append(command.toString());

            sb.append(button.close());
        }

		// Refresh button allows page reload with the updated list
		String org_DN = NavigationHelper.getSelectedOrganization(req);
		String bu_DN = NavigationHelper.getSelectedBusinessUnit(req);
        // The refresh button gets the same path and final path as the header, so a reload shows
        // the same breadcrumb. Its business unit and organization come from the navigation helper,
        // not from the method's arguments.
        RefreshButton refresh = new RefreshButton(locale, UIContext.getUIContext(req), "people_list", bu_DN, org_DN, path, pathFinal, "");
        sb.append( refresh.toString() );

        boolean peopleListShortCut = false;
        // The shortcut flag is true only when the context is myOrganization and the shortcut
        // context is managePeople.
        if ((UIContext.getUIContext(req).equals( "myOrganization" ) &&(ShortCutContext.getShortCutContext(req)).equals( "managePeople" ) ) ) {
          peopleListShortCut = true;
        }
        // PeopleListDisplay receives the buffer while page, body and list are still open. It
        // appends the rows, and its getXML result is returned as the page XML.
        PeopleListDisplay pld = new PeopleListDisplay(req, sb, labels, customLabels, messages, people, peopleList, true, CHECKBOX_NAME, peopleListShortCut);
        return pld.getXML();
    }

   private void forwardPage( HttpServletRequest req, HttpServletResponse res, String page ) throws ServletException
    {
        String methodName = "forwardPage";
        try
        {
            // The page name is resolved relative to the context root. Any failure while
            // dispatching or forwarding is traced and then reported to the caller as a
            // ServletException.
            getServletContext().getRequestDispatcher("/" + page).forward(req, res);
        }
        catch ( Exception e )
        {
            traceException(methodName, e, null );
            throw new ServletException();
        }
    }


    public void service(final HttpServletRequest req, final HttpServletResponse res) throws ServletException, IOException
    {
        String methodName = "service";
        // The UTF-8 content type is set before anything else, so it is already in place on both
        // the logon forward and the normal render path.
        setUTF8ContentType( res );

        // Get the session (must check for null)
        HttpSession session = req.getSession( false );
        // getSession(false) does not create a session. With none, the timeout text is passed as
        // the "message" request attribute and the request is forwarded to the logon page.
        if ( session == null )
        {
            Locale locale = getLocale( req );
            I18NMessage i18NMessage = new I18NMessage(locale,"tmsMessages");
            String message = i18NMessage.getMessage( "main.jsp.sessionTimeout" );
            req.setAttribute( "message" ,message);
            forwardPage ( req, res, "logon" );
            return;
        }

        String target_dn = null;
        String org_dn = null;
        String container_type = null;
        String bu_name = null;

        try
        {
            // clear the toList flag in case it is still set
            final String toList = (String)session.getAttribute(TO_LIST);
            // The flag is reset to an empty string rather than removed, and only when it currently
            // holds "toList".
            if (toList != null && toList.equals(TO_LIST))
            {
                session.setAttribute(TO_LIST, "");
            }

            String context = UIContext.getUIContext( req );
            // get selected bu/org name from the navigation context
            Map params = new HashMap();
            // Navigation values are read only in the myOrganization context. In any other context
            // params stays empty, and org_dn and bu_name stay null, so the path has no business
            // unit segment.
            if (context != null && context.equals("myOrganization")) {
              org_dn = NavigationHelper.getSelectedOrganization(req);
              container_type = NavigationHelper.getContainerType(req);
              target_dn = NavigationHelper.getSelectedContainer(req);
              if (container_type != null && container_type.equals("Organization")) {
                bu_name = NavigationHelper.getSelectedOrganizationName(req);
              } else {
                bu_name = NavigationHelper.getSelectedBusinessUnitName(req);
              }
              params.put("org_dn",org_dn);
              params.put("container_dn",target_dn);
              params.put("container_type",container_type);

            }

            // record the current page selection with the MultiSelectUtility
            MultiSelectUtility.addCurrentPageSelection(req, CHECKBOX_NAME);

            // construct the XML for HTML conversion
            String xmlString = null;
            try
            {
            	xmlString = constructPeopleListXML( req, org_dn, bu_name );
            }
            catch ( SearchResultsClobberedException srce )
            {
            	//When the list in session is clobbered, we are here.   If
            	// we came from a search result, forward the user to the
            	// search servlet
               traceException(methodName, srce, null );

            	// Search results are forwarded to the search servlet to be rerun instead of
            	// rebuilding the list here. The return stops the response from also being rendered
            	// below.
            	if ( context != null && context.equals("search"))
            	{
            		String url = "/search";
                    RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(url);
                    dispatcher.forward(req, res);

            		return;
            	}
            	// else, just set the page number to 0 and display the list
            	req.setAttribute("pageNo", "0");
            	// Second attempt, after pageNo is forced to "0". If it fails again, the outer
            	// catch reports the error.
            	xmlString = constructPeopleListXML( req, org_dn, bu_name );

            }

            // Stored so that sorting actions come back to this people list page.
            session.setAttribute( "sortDestination", "people_list" );

            toHtml( xmlString, params, req, res );
        }
        catch ( Exception e )
        {
            // Logs the navigation values collected so far; any that were not reached show as null.
            // The user then sees the standard error message instead of the list.
            traceException(methodName, e, "\ntarget_dn = " + target_dn + "\norg_dn = " + org_dn + "\ncontainer_type = " + container_type + "\nbu_name = " + bu_name);
            StandardExceptionParameters.logException( this, methodName, e);
            displayErrorMessage(req, new StandardExceptionParameters(e).getMessage() );
        }

    }

}
