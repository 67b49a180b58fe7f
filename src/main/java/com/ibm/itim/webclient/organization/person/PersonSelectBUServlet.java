/*
 * Drives the first step of transferring the people checked in the people list. Depending on the
 * submitted category, it either renders a screen where the user picks the kind of destination
 * container, or forwards the request. service reads the submitted category and branches on it.
 * "Organization" goes straight to the transfer scheduling servlet, any other non-empty value goes
 * to the search servlet, and a missing or empty one renders the screen. createPersonSelectBUScreen
 * builds that screen as one XML string and hands it to toHtml. The search settings for the next
 * step are left as session and request attributes.
 */
package com.ibm.itim.webclient.organization.person;

import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.PersonManager;
import com.ibm.itim.apps.ejb.organization.PersonManagerHome;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NameUtility;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet that displays the business unit category selection screen
 * for transferring the selected people.
 */
public class PersonSelectBUServlet extends ListRenderingServlet {

    private static final String PEOPLE_MANAGEMENT = "peopleManagement";
    private static final String TRANSFER_PERSON = "transferPerson";
    private static final String SELECT_BUSUNIT = "selectBusunit";
    private static final String SELECT_BUSUNIT_CUE = "selectBusunitCue";
    private static final String CONTINUE_SUBMIT_LINK = "javascript:document.forms['body'].submit();";
    private static final String CANCEL_URL =
        "Javascript:submitFormInProvisioning(document.forms['body'], 'people_list', '')";
    private static final String TARGET = "target";
    private static final String ENTITY_DN = "entityDN";
    private static final String SELECT_BUSINESS_UNIT = "selectBusinessUnit";
    private static final String SELECTED_ACTION = "selcted";
    public static final String DESTINATION_SERVLET = "person_transfer_schedule";

    public static final String CATEGORY = "category";

    private static final String COMMAND = "search";
    private static final String FROM = "from";
    private static final String OU = "OrganizationUnit";
    private static final String LOCATION = "Location";
    private static final String BPU = "BusinessPartnerUnit";
    private static final String ROOT_ORG = "root_organization";
    private static final String ADMIN_DOMAIN = "AdminDomain";

    // cached class of the PersonManager home interface
    static Class personManagerHomeClass;

    /*
     * (non-Javadoc)
     *
     * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void service(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        String methodName = "service";

        // Set before anything is written, because headers can no longer change once the response
        // is committed.
        setUTF8ContentType(res);

        HttpSession session = req.getSession(false);

        session.setAttribute("toList", "toList");

        // A target_dn on the request wins. Otherwise the value stored in the session by an earlier
        // request (see the target_dn block below) is reused, so it survives the round trip through
        // the category select.
        String target_dn = req.getParameter("target_dn");

        if (target_dn == null) {
            target_dn = (String)session.getAttribute("target_dn");

        }

        String bu_name = req.getParameter("name");

        req.getParameter(TARGET);

        // This is the value of the select named CATEGORY that createPersonSelectBUScreen renders,
        // for example "Location" or "OrganizationUnit". It is null before the user has chosen.
        String transferToCat = req.getParameter(CATEGORY);

        //Trace the context of invocation of this servlet
        traceText(methodName, "\n[" + "target_dn:" + target_dn + "]" + "[bu_name:" + bu_name + "]" + "[target:" + "]" + "[transferToCat:" + transferToCat + "]");

        // Example: category "Organization" forwards to /person_transfer_schedule, "Location"
        // forwards to /search with the two help topics attached, and null or "" falls through and
        // renders the selection screen. Each forward returns at once, because nothing may be
        // written to the response after it.
        if (transferToCat != null && transferToCat.equals("Organization")) {
            forwardPage(req, res, DESTINATION_SERVLET);
            return;
        } else if (transferToCat != null && !transferToCat.equals("")) {
            // Stored as request attributes so they travel with the forward to /search.
            req.setAttribute("search_helpTopic", "ORG_PEOPLE_TRANSFER_selectBusinessUnit_search");
            req.setAttribute("searchResults_helpTopic",
                    "ORG_PEOPLE_TRANSFER_selectBusinessUnit_searchResults");
            forwardPage(req, res, "search");
            return;
        }
        //return to the people list page if no people are selected.
        if ( !collectSelectedPeople(req, session)) {

            // Uses include rather than forward, so the people list, opened at page 1, is written
            // into this response.
            forwardToPeopleList(req, res);
            return;
        }

        // The search settings go into the session so later requests in the transfer flow still see
        // them, and into the request for the current rendering. Nothing is stored when no
        // target_dn is known from either source.
        if (target_dn != null) {
            session.setAttribute("target_dn", target_dn);
            session.setAttribute(DESTINATION_SERVLET, DESTINATION_SERVLET);
            session.setAttribute("command", "search");
            //Only search by entering the search base and filter entered by user.
            session.setAttribute("orgSubTreeSearch", "true");
            req.setAttribute("orgSubTreeSearch", "true");

            req.setAttribute("target_dn", target_dn);
            req.setAttribute("destination_servlet", DESTINATION_SERVLET);
            req.setAttribute("command", "search");
        }
        // Only ServletException is caught. createPersonSelectBUScreen wraps authentication and
        // PersonManager failures in that type, so they end as a logged, localized error page. An
        // IOException from toHtml still propagates.
        try {
            String content;

            content = createPersonSelectBUScreen(req, session);
            toHtml(content, req, res);
        } catch (ServletException e) {
            traceException(methodName, e, null);
            StandardExceptionParameters.logException(this, methodName, e);
            displayErrorMessage(req,
                    new StandardExceptionParameters(e).getMessage());
            return;
        }
    }

    private void forwardToPeopleList(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        final String url = "/people_list?pageNo=1";

        final RequestDispatcher rd = getServletContext()
                .getRequestDispatcher( url);

        rd.include(req, res);
    }

    /**
     * Forward to other servlets
     */
    private void forwardPage(HttpServletRequest req, HttpServletResponse res, String uRL)
    	throws ServletException, IOException {

    	// Paths are context-relative, so "search" becomes "/search". forward needs a response that
    	// has not been committed yet.
    	final String url = "/" + uRL;
    	final RequestDispatcher rd = getServletContext().getRequestDispatcher( url );

    	rd.forward(req, res);
    }

    /**
     * Display the page
     * @throws ServletException
     */
    private String createPersonSelectBUScreen(final HttpServletRequest req, final HttpSession session)
        throws ServletException {

        final Locale locale = getLocale(req);
         SystemLog log = SystemLog.getInstance();
        AuthenticationObject authObj = null;

        // The Subject stored under "subject" in the session becomes the AuthenticationObject that
        // the PersonManager calls below take. Any failure aborts the screen with a
        // ServletException.
        final Subject subject =  (Subject)session.getAttribute("subject");
        try {
            authObj = AuthenticationObjectExtractor.getAuthenticationObject(subject);
        } catch (Exception ape) {
            log.logError(this, "[PersonSelectBUServlet.service fatal exception:" + ape.getMessage(), ape);
            throw new ServletException(ape.getMessage());
        }

         // "Labels" supplies the headings, option texts and button alt texts, and "Messages"
         // supplies the cue.
         I18NMessage temp = new I18NMessage(locale, "Labels");
         I18NMessage messages = new I18NMessage(locale, "Messages");


        // The page is nested XML (page, then head and body, with body holding form, select, list
        // and buttons). Each open() must be matched by close() in reverse order, or the XML given
        // to toHtml is malformed.
        final StringBuffer xml = new StringBuffer("");
        Tag page = new Tag("page");
        xml.append(page.open());

        Tag head = new Tag("head");
        xml.append(head.open());

        // The breadcrumb runs people management, then transfer person, with the
        // select-business-unit label appended as the final element.
        String path = Path.getPath(temp, UIContext.getPathBase(req),
                                   temp.getMessage(PEOPLE_MANAGEMENT),
                                   temp.getMessage(TRANSFER_PERSON));
        Tag pathInfoTag = new Tag("pathInfo");
        pathInfoTag.addAttribute("dir", I18NMessage.getLanguageDirection(temp));
        xml.append(pathInfoTag.open());
        Tag pathTag = new Tag("path", path);
        xml.append(pathTag.toString());
        String selectBusunit = temp.getMessage(SELECT_BUSINESS_UNIT);
        Tag pathFinalTag = new Tag("finalPath", selectBusunit);
        xml.append(pathFinalTag.toString());
        xml.append(pathInfoTag.close());

        xml.append(head.close());

        Tag body = new Tag("body");
        body.addAttribute("action", "personselect_businessunit");
        xml.append(body.open());

        String cue = messages.getMessage(SELECT_BUSUNIT_CUE);
        Tag cueTag = new Tag("cue", cue);
        xml.append(cueTag.toString());

        xml.append(HelpUtil.constructHelpIcon(this.getServletConfig().getServletContext(), req, "ORG_PEOPLE_TRANSFER_selectBusinessUnit"));


        final Tag form = new Tag("form");
        form.addAttribute("name", FROM);
        form.addAttribute("submitButton", "false");

        xml.append(form.open());

        //insert 1st hidden "command" to java servlet
        Tag hiddenCommand = new Tag("input");
        hiddenCommand.addAttribute("type", "hidden");
        hiddenCommand.addAttribute("name", "command");
        hiddenCommand.addAttribute("value", "search");
        xml.append(hiddenCommand.close());
        //insert 2nd hidden "destination_servlet" to java servlet
        Tag hiddenDestination = new Tag("input");
        hiddenDestination.addAttribute("type", "hidden");
        hiddenDestination.addAttribute("name", "destination_servlet");
        hiddenDestination.addAttribute("value", DESTINATION_SERVLET);
        xml.append(hiddenDestination.close());

        // The hidden fields repeat command, destination_servlet and orgSubTreeSearch inside the
        // form, alongside the session copies set in service.
        Tag orgSubTree = new Tag("input");
        orgSubTree.addAttribute("type", "hidden");
        orgSubTree.addAttribute("name", "orgSubTreeSearch");
        orgSubTree.addAttribute("value", "true");
        xml.append(orgSubTree.close());

        // Send orgDNforSearch in session, so that search servlet can use it.
        String searchBase = NavigationHelper.getSelectedOrganization(req);
        String ctx = UIContext.getUIContext(req);
        // In the provisioning context with a selected organization, the search is rooted there and
        // buDNForSearch is cleared. Otherwise orgDNforSearch holds a single space rather than
        // null. Either value may be replaced below in the search context.
        if (searchBase != null && ctx.equals("provisioning")) {
             session.setAttribute("orgDNforSearch", searchBase);
            session.setAttribute("buDNForSearch", "");

        } else {
            session.setAttribute("orgDNforSearch", " ");
        }

        Tag formElement = new Tag("formElement");
        String label = temp.getMessage(SELECT_BUSUNIT);
        formElement.addAttribute("label", label);
        xml.append(formElement.open());

        Tag select = new Tag("select");
        // Named CATEGORY so the chosen option arrives as the parameter service branches on.
        select.addAttribute("name",CATEGORY);
        xml.append(select.open());
        //check the target selected
        Object[] checkedDNS = MultiSelectUtility.getTotalSelection(req, "checkedPeople");
        Collection people = new Vector();


        // The checked DNs are copied into a Collection because the PersonManager and
        // PersonAccessHelper calls below take this collection.
        if (checkedDNS != null && checkedDNS.length != 0) {
            for (int i = 0; i < checkedDNS.length; i++)
                people.add((String) checkedDNS[i]);
        }

        String searchCtx = UIContext.getUIContext(req);
        boolean isRootOrgallowed = false;

        PersonManager personManager = null;

        try {
            // The home interface class is resolved once and cached in the static field, and later
            // requests reuse it. classForName turns a missing class into NoClassDefFoundError.
            PersonManagerHome personManagerHome = (PersonManagerHome) EJBFactory
                    .getHome("enroleejb.PersonManagerHome",
                            (personManagerHomeClass == null) ? (personManagerHomeClass = classForName("com.ibm.itim.apps.ejb.organization.PersonManagerHome"))
                                : personManagerHomeClass);

            personManager = personManagerHome.create();
            // When this returns true, the select offers only the root organization. Otherwise it
            // offers five categories.
            isRootOrgallowed  = personManager.isTransferAllowedToRootOrgOnly(authObj, people);
            if (isRootOrgallowed) {
            Tag option = new Tag("option", temp.getMessage(ROOT_ORG));
            option.addAttribute("value", "Organization");
            xml.append(option.toString());
            } else {
                // In the search context, the search base becomes the organization of the first
                // selected person, and the attribute then holds a DistinguishedName rather than a
                // String. next() needs at least one selected person, which service checks before
                // calling this method.
                if (searchCtx.equals("search")) {
                     DistinguishedName targetOrgDN = personManager.getPersonOrganizationDN(authObj, (String) people.iterator().next());
                     session.setAttribute("orgDNforSearch", targetOrgDN);
                 }
            // Option values are the strings service receives as category, and only "Organization"
            // skips the search step.
            Tag option1 = new Tag("option", temp.getMessage(ROOT_ORG));
            option1.addAttribute("value", "Organization");
            xml.append(option1.toString());

            Tag option2 = new Tag("option", temp.getMessage(OU));
            option2.addAttribute("value", "OrganizationUnit");
            xml.append(option2.toString());

            Tag option3 = new Tag("option", temp.getMessage(LOCATION));
            option3.addAttribute("value", "Location");
            xml.append(option3.toString());

            Tag option4 = new Tag("option", temp.getMessage(BPU));
            option4.addAttribute("value", "BusinessPartnerOrganization");
            xml.append(option4.toString());

            Tag option5 = new Tag("option", temp.getMessage(ADMIN_DOMAIN));
            option5.addAttribute("value", "SecurityDomain");
            xml.append(option5.toString());
            }
        } catch (Exception e) {
            // Any failure here, including creating the bean, is logged and rethrown as a
            // ServletException carrying only the message.
            SystemLog.getInstance().logError (this, e.getMessage(), e);
            throw new ServletException(e.getMessage());
        }

        xml.append(select.close());

        xml.append(formElement.close());

        Tag list = new Tag("list");
        list.addAttribute("dataCols", "3");
        xml.append(list.open());

        Tag listHeader = new Tag("listHeader");
        listHeader.addAttribute("noAbort", "true");
        xml.append(listHeader.open());

       String nameLabel = temp.getMessage("name");
       Tag colHeader2 = new Tag("colHeader", nameLabel);
       xml.append(colHeader2.toString());

       xml.append(listHeader.close());

        Tag listBody = new Tag("listBody");
        xml.append(listBody.open());

        // A non-null message from the transfer authorization check is emitted as the hidden input
        // "message". gotoprev is added only when people is empty after that check.
        String message = PersonAccessHelper.checkAuthorization(req, people, "transfer");
        if (message != null) {
        	Input messageTag = new Input("hidden",
        		"message", message);
        	xml.append(messageTag);
        	if (people.isEmpty()) {
        		//go back to people list when user was denied transfer of all people
        		Input goToPrev = new Input("hidden",
        				"gotoprev", "Y");
        		xml.append(goToPrev);
        	}
        }


        // Adds one row per selected DN, each holding the person's display name inside an anchor in
        // a single data cell.
        Iterator it = people.iterator();
        while (it.hasNext()) {
            String personDN = (String)it.next();
            String personNameStr = NameUtility.getName(req, personDN, "Person");
            // Person names are wrapped in CDATA so markup characters in a name do not break the
            // generated XML. Any "]]>" in a name is split across two sections so it cannot end
            // the section early.
            String personName = "<![CDATA[" + (personNameStr == null ? null
                : personNameStr.replace("]]>", "]]]]><![CDATA[>")) + "]]>";

            Tag row = new Tag("row");
            xml.append(row.open());

            Tag data1 = new Tag("data");
            xml.append(data1.open());
            Tag anchor = new Tag("a");
            xml.append(anchor.open() + personName + anchor.close());
            xml.append(data1.close());

            xml.append(row.close());
        }

        xml.append(listBody.close());

        xml.append(list.close()); // list

         // Continue submits the form named body, Back steps back through browser history, and
         // Cancel submits back to people_list. Each button's alt text is a Labels key.
         xml.append(getButton(temp, CONTINUE_SUBMIT_LINK, "continueAlt", "buttoncontinue"));
         xml.append(getButton(temp, "Javascript:window.history.back();", "backAlt", "buttonback"));
         xml.append(getButton(temp, CANCEL_URL, "cancelAlt", "buttoncancel"));

        xml.append(form.close());

        xml.append(body.close());

        xml.append(page.close());
        return xml.toString();
    }

    /**
     * Builds the XML of a button with its link, alternative text and image.
     */
    private String getButton(final I18NMessage primaryLabels, final String url, final String altKey, final String image) {
        // Each button is one element holding the url, the localized alt text looked up by altKey,
        // and the image name as passed.
        final StringBuffer sb = new StringBuffer();
        final Tag button = new Tag("button");
        sb.append(button.open());
        final Tag urlTag = new Tag("url", url);
        sb.append(urlTag.toString());
        final Tag alt = new Tag("alt", primaryLabels.getMessage(altKey));
        sb.append(alt.toString());
        final Tag imageTag = new Tag("image", image);
        sb.append(imageTag.toString());
        sb.append(button.close());
        return sb.toString();
    }

    private boolean collectSelectedPeople(final HttpServletRequest req,
            final HttpSession thisSession) throws ServletException, IOException {
        // Returns true when the multi-select state holds at least one checked person. A null and
        // an empty array both count as no selection.
        Object[] checkedDNS = MultiSelectUtility.getTotalSelection(req, "checkedPeople");
        if (checkedDNS == null || checkedDNS.length == 0) {
            return false;
        }
        return true;
    }

	/**
	 * Converts the checked ClassNotFoundException into NoClassDefFoundError, an unchecked Error,
	 * so the field-caching expression above needs no catch block.
	 */
	static Class classForName(String className)
	{
		try {
			return Class.forName( className );
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError( e.getMessage() );
        }
	}

}
