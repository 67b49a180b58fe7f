package com.ibm.itim.webclient.organization.search;

import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.PersonManager;
import com.ibm.itim.apps.ejb.organization.PersonManagerHome;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.organization.person.PeopleList;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.UIContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * An XML display of the People List results (search or browse)
 */
public class PeopleListDisplay
{
    //Strings managed externally
    private StringBuffer sb = null;

    //Labels for the column headers and statuses
    private I18NMessage labels = null;

    //Labels for the custom display column
    private I18NMessage customLabels = null;

    //For formatting localization of error messages
    private I18NMessage messages = null;
    private HttpServletRequest req = null;

    //The people to display
    private Collection people = null;
    private PeopleList peopleList = null;
    private boolean destination = false;
    private boolean fromPeopleList = false;
    private boolean peopleListShortCut = false;
    private String multiSelectName = "";
    private String operation = "";

    //Label and request parameter keys
    private static final String CLASS = "class";
    private static final String NAME = "name";
    private static final String EMAIL = "email";
    private static final String STATUS = "status";
    private static final String ORG_UNIT = "orgunit";

    //Key for I18N check box error
    private static final String CHX_MESSAGE = "nochxboxchecked";

    //Value of the object profile passed to web client for managing multi-selections
    private static final String OBJECT_PROFILE1 = "PersonProfile";

    //Name of the JavaScript method that submits a detail link
    private static final String SUBMIT_LINK = "javascript:submitLinkInProvisioning";

    private static final String CUSTOM_DISPLAY = "customDisplay";
    public static final String PERSON_DN = "personDN";

    /**
     * Name used by the checkboxes representing the people in browse mode.
     */
    public static final String BPPERSON_CHECKBOX = "personDN";

    /**
     * Name used by the checkboxes representing the people in search mode.
     */
    public static final String CHECKBOX_NAME = "checkedPeople";

    /**
     * Constructor
     * @param req
     * @param sb
     * @param labels
     * @param customLabels
     * @param messages
     * @param people
     * @param peopleList
     * @param fromPeopleList
     * @param multiSelectName
     * @param peopleListShortCut
     */
    public PeopleListDisplay(HttpServletRequest req, StringBuffer sb, I18NMessage labels, I18NMessage customLabels, I18NMessage messages, Collection people, PeopleList peopleList, boolean fromPeopleList, String multiSelectName, boolean peopleListShortCut)
    {
        this.req = req;
        this.sb = sb;
        this.labels = labels;
        this.customLabels = customLabels;
        this.messages = messages;
        this.people = people;
        this.peopleList = peopleList;
        this.fromPeopleList = fromPeopleList;
        this.multiSelectName = multiSelectName;
        this.peopleListShortCut = peopleListShortCut;
    }

    /**
     * Constructor for users that are being searched as destinations.
     * @param req
     * @param sb
     * @param labels
     * @param customLabels
     * @param messages
     * @param people
     * @param operation
     * @param multiSelectName
     * @param destination
     */
    public PeopleListDisplay(HttpServletRequest req, StringBuffer sb, I18NMessage labels, I18NMessage customLabels, I18NMessage messages, Collection people, String operation, String multiSelectName, boolean destination)
    {
        this.req = req;
        this.sb = sb;
        this.labels = labels;
        this.customLabels = customLabels;
        this.messages = messages;
        this.people = people;
        this.operation = operation;
        this.multiSelectName = multiSelectName;
        this.destination = destination;
    }

    /**
     * @return An XML formatted String representing the people displayed in this list
     */
    public String getXML() throws SearchResultsClobberedException
    {
        //Find whether to use radio buttons (false) or checkboxes (true)
        String checkbox = req.getParameter("checkbox_input_type");
        String typeTag = "checkbox";
        // Checkboxes are the default; only the exact value "false" switches to radio buttons.
        if (checkbox != null && checkbox.equals("false"))
            typeTag = "radio";

        //Column headers: names, statuses, custom display and org unit
        String nameLabel;
        String statusLabel;
        Tag colHeader1 = new Tag("colHeader");
        sb.append(colHeader1.toString());

        nameLabel = labels.getMessage(NAME);
        Tag colHeader2 = new Tag("colHeader", nameLabel);

        // The name attribute is added to column headers only outside destination mode; the org
        // unit header never gets one.
        if (destination == false)
        {
            colHeader2.addAttribute("name", "name_attribute");
        }

        sb.append(colHeader2.toString());
        statusLabel = labels.getMessage(STATUS);

        Tag colHeader3 = new Tag("colHeader", statusLabel);

        if (destination == false)
        {
            colHeader3.addAttribute("name", Person.PERSON_ATTR_STATUS);
        }

        sb.append(colHeader3.toString());

        String displayLabel = customLabels.getMessage("ercustomdisplay");

        Tag colHeader4 = new Tag("colHeader", displayLabel);

        if (destination == false)
        {
            colHeader4.addAttribute("name", "ercustomdisplay");
        }

        sb.append(colHeader4.toString());

        // The org unit column and the parent name lookup are both skipped for the shortcut list,
        // so the header and row cell counts stay equal.
        if (!peopleListShortCut)
        {
            String orgUnitLabel = labels.getMessage(ORG_UNIT);
            Tag colHeader5 = new Tag("colHeader", orgUnitLabel);
            sb.append(colHeader5.toString());
        }

        Tag listHeader = new Tag("listHeader");
        listHeader.open();
        // Only the value of close() is appended; the open() result is discarded.
        sb.append(listHeader.close());

        Tag listBody = new Tag("listBody");
        sb.append(listBody.open());

        if (destination == false)
        {
            // Outside destination mode the name passed to the constructor is replaced, so it only
            // has effect for destinations; this also makes the test below always true in that
            // mode.
            multiSelectName = CHECKBOX_NAME;
        }

        //Get the page number, and see if this is the first request
        int currentPage = SearchUtility.getRequestedPageNo(req);

        // A page number below 1 marks a fresh search, so selections stored under multiSelectName
        // from earlier pages are dropped before paging starts at 1.
        if (currentPage < 1)
        {
            MultiSelectUtility.removeFromSession(req, multiSelectName);
            currentPage = 1;
        }

        Tag pageNo = new Tag("input");
        pageNo.addAttribute("type", "hidden");
        pageNo.addAttribute("name", "multiSelectPageNo");
        pageNo.addAttribute("value", Integer.toString(currentPage));
        sb.append(pageNo.toString());

        if (multiSelectName.equalsIgnoreCase(CHECKBOX_NAME))
        {
            Tag checkbBoxMsg = new Tag("input");
            checkbBoxMsg.addAttribute("type", "hidden");
            checkbBoxMsg.addAttribute("name", "checkboxMessage");
            checkbBoxMsg.addAttribute("value", messages.getMessage(CHX_MESSAGE));
            sb.append(checkbBoxMsg.close());

            Tag inputHidden = new Tag("input");
            inputHidden.addAttribute("type", "hidden");
            inputHidden.addAttribute("name", "object_profile");
            inputHidden.addAttribute("value", OBJECT_PROFILE1);
            sb.append(inputHidden.close());
        }

        //Value of the checked people
        String[] currentPageSelectionArray = MultiSelectUtility.getCurrentPageSelection(req, multiSelectName, currentPage);

        //Collect the selections so they can be looked up per person
        Collection currentPageSelection = new Vector();

        // No stored selection for this page means no box is checked.
        if (currentPageSelectionArray != null)
        {
            for (int i = 0; i < currentPageSelectionArray.length; i++)
            {
                currentPageSelection.add(currentPageSelectionArray[i]);
            }
        }

        Map parentNames = null;

        if (!peopleListShortCut)
        {
            parentNames = this.getParentNames(req.getSession(false), people);
        }

        Iterator it = people.iterator();

        while (it.hasNext())
        {
            Person person = null;

            try
            {
                // Any element that is not a Person means the stored results were replaced by
                // another result type, which is reported as clobbered rather than as a cast error.
                person = (Person) it.next();
            }
            catch (ClassCastException e)
            {
                //The results no longer hold Person objects
                throw new SearchResultsClobberedException();
            }

            Tag row = new Tag("row");
            sb.append(row.open());

            String personDN = person.getDistinguishedName().getAsString();

            //Turn the personDN into the 'action' selection input
            Tag input = new Tag("input");
            input.addAttribute("type", typeTag);
            input.addAttribute("name", multiSelectName);
            input.addAttribute("value", personDN);

            // Boxes picked earlier on this page are checked again, matched by exact DN string.
            if (currentPageSelection.contains(personDN))
            {
                input.addAttribute("checked", "true");
            }

            Tag action = new Tag("action", input);
            sb.append(action.toString());

            Tag data1 = new Tag("data");
            sb.append(data1.open());

            if (fromPeopleList)
            {
                Tag link = new Tag("a");
                // Builds, for example,
                // javascript:submitLinkInProvisioning('person_submenu','<personDN>').
                String detailLink = new StringBuffer().append(SUBMIT_LINK).append("('").append("person_submenu").append("','").append(personDN).append("')").toString();
                link.addAttribute("href", detailLink);
                // The name is escaped because it is written into XML text.
                String personName = TextUtility.escapeSpecialCharacters(person.getName());
                sb.append(new StringBuffer().append(link.open()).append(personName).append(link.close()).toString());
            }
            else
            {
                sb.append(TextUtility.escapeSpecialCharacters(person.getName()));
            }

            sb.append(data1.close());

            //Turn the status into a locale-specific label
            Tag data2 = new Tag("data");
            sb.append(new StringBuffer().append(data2.open()).append(getStatusString(person.getStatus())).append(data2.close()).toString());

            Tag data3 = new Tag("data");
            String customAttr = person.getCustomAttribute();

            // A blank or whitespace-only custom attribute gives an empty cell.
            if ((customAttr != null) && (customAttr.trim().length() > 0))
            {
                customAttr = TextUtility.escapeSpecialCharacters(customAttr);
            }
            else
            {
                customAttr = "";
            }

            sb.append(new StringBuffer().append(data3.open()).append(customAttr).append(data3.close()).toString());

            if (!peopleListShortCut)
            {
                Tag data4 = new Tag("data");

                // parentNames is non-null here because it is filled under the same
                // peopleListShortCut test, which keeps the org unit cells in step with the org
                // unit header.
                String parentName = (String) parentNames.get(personDN);
                parentName = TextUtility.escapeSpecialCharacters(parentName);
                sb.append(new StringBuffer().append(data4.open()).append(parentName).append(data4.close()).toString());
                sb.append(row.close());
            }
            else
                sb.append(row.close());
        }

        //Add a hidden field with the search results help topic, if it is not null
        String helpTopicForSearchResults = SearchServlet.getHelpTopicForResults(req);

        if (helpTopicForSearchResults != null)
        {
            Tag helpTopicTag = new Tag("input");
            helpTopicTag.addAttribute("type", "hidden");
            helpTopicTag.addAttribute("name", "searchResults_helpTopic");
            helpTopicTag.addAttribute("value", helpTopicForSearchResults);
            sb.append(helpTopicTag.toString());
        }

        sb.append(listBody.close());

        if (fromPeopleList)
        {
            sb.append(peopleList.getPageLinks(req));
        }
        else
        {
            //Add the page links if calling the web client through browsing or searching
            String postfix = "?"; //By default, links don't need targets in search and destination UI
            String prefix = "";
            String uicontext = UIContext.getUIContext(req);

            // In the configuration context the link goes through main.jsp, which already holds the
            // "?", so the next parameter is joined with an escaped "&amp;". Example:
            // "main.jsp?target=search&amp;destination_servlet=..." against
            // "search?destination_servlet=...".
            if (uicontext.equals("configuration"))
            {
                postfix = "&amp;";
                prefix = "main.jsp?target=";
            }

            //The base part of the page links
            String pageLink = new StringBuffer().append("search").append(postfix).append("destination_servlet").append("=").append(encodeQueryValue(req.getParameter("destination_servlet"))).append("&amp;").append("destination_servlet_operation").append("=").append(encodeQueryValue(this.operation)).append("&amp;").append("checkbox_input_type").append("=").append(encodeQueryValue(req.getParameter("checkbox_input_type"))).append("&amp;").append("category").append("=").append(encodeQueryValue(req.getParameter("category"))).toString();

            String cancelUrl = req.getParameter("cancel_url");

            // cancel_url is carried over to page links only when it is not blank.
            if ((cancelUrl != null) && (cancelUrl.trim().length() > 0))
            {
                pageLink = new StringBuffer().append(pageLink).append("&amp;cancel_url=").append(encodeQueryValue(cancelUrl)).toString();
            }

            // The prefix goes in front of the whole link, so configuration links start with
            // main.jsp?target=search.
            String pageLinkXML = SearchUtility.getPageLinks(req, SearchUtility.getPageCount(req), new StringBuffer().append(prefix).append(pageLink).toString());

            sb.append(pageLinkXML);
        }

        //Close the XML document
        Tag list = new Tag("list");
        list.open();

        Tag body = new Tag("body");
        body.open();

        Tag page = new Tag("page");
        page.open();
        // Only the closing tags go into sb, in the order list, body, page; the strings from open()
        // above are not appended.
        sb.append(list.close());
        sb.append(body.close());
        sb.append(page.close());

        return sb.toString();
    }

    /**
     * Get the business unit (parent) names of these people
     * @return a Map of the form key=personDN, value=BizUnit name
     */
    private Map getParentNames(HttpSession session, Collection personValueObjects)
    {
        Collection personDNs = new Vector();
        Iterator it = personValueObjects.iterator();
        Map businessUnits = new HashMap();

        //First, gather the personDNs
        while (it.hasNext())
        {
            DirectoryObject personValObj = (DirectoryObject) it.next();
            personDNs.add(personValObj.getDistinguishedName());
        }

        //Get the people's business units
        try
        {
            String homeName = "enroleejb.PersonManagerHome";
            // The first call resolves the home class and stores it in the static field; later
            // calls reuse it.
            PersonManagerHome personManagerHome = (PersonManagerHome) EJBFactory.getHome(homeName, (personManagerHomeClass == null) ? (personManagerHomeClass = classForName("com.ibm.itim.apps.ejb.organization.PersonManagerHome")) : personManagerHomeClass);
            PersonManager personManager = personManagerHome.create();
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            businessUnits = personManager.getBusinessUnit(signedToken, personDNs);
        }
        catch (Exception e)
        {
            // On any failure the empty map is returned, so each person then gets no parent name.
            SystemLog.getInstance().logError(this, e.getMessage(), e);
        }

        return businessUnits;
    }

    /**
     * Encode a value for use as a query parameter value in a page link
     */
    static String encodeQueryValue(String value)
    {
        // A null value is returned as null, and StringBuffer.append then writes the text "null"
        // into the link.
        if (value == null)
        {
            return null;
        }

        try
        {
            // URLEncoder form-encodes the value, so "a b&c" becomes "a+b%26c" and cannot break the
            // query string.
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Java requires every platform to support UTF-8, so this escaped fallback is reached
            // only if that requirement fails.
            return TextUtility.escapeSpecialCharacters(value);
        }
    }

    /**
     * Convert the status Integer to one of the Strings Active, Inactive,
     * Undefined.
     */
    private String getStatusString(int n) throws MissingResourceException
    {
        String status = labels.getMessage("active");

        if (n == 1)
            status = labels.getMessage("inactive");

        // Status 0 maps to active, 1 to inactive, and any other number, negatives included, to
        // undefined.
        if (n != 1 && n != 0)
            status = labels.getMessage("undefined");

        return status;
    }

    /**
     * Get the name of the display attribute to use for this search
     */
    private String getDisplayAttribute()
    {
        HttpSession session = req.getSession(false);

        //Determine the context in which we are searching as identified by the tenant
        UserAuthInfo userAuthInfo = (UserAuthInfo) session.getAttribute("userAuthInfo");
        userAuthInfo.getTenantDN();

        //Try and get class name from session, if not found, check the request
        String className = (String) session.getAttribute("profileName");

        if (className == null)
        {
            className = req.getParameter(CLASS);
        }

        if (className == null)
        {
            return null;
        }

        Tag colHeaderTag = new Tag("colHeader", className);
        colHeaderTag.addAttribute("name", "ercustomdisplay");

        String displayAttribute = colHeaderTag.toString();

        return displayAttribute;
    }

    //Cached class of the person manager EJB home interface
    static Class personManagerHomeClass;

    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            // The error is not an Exception, so the catch block in getParentNames does not handle
            // a missing home class.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
