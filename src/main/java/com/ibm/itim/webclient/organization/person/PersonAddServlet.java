/*
 * Renders the first screen of adding a person, where the user picks a person profile, and sets up
 * the session and parameters that route the next submission. service checks for a live session,
 * sends the user to logon with a timeout message when there is none, and sets session markers. It
 * then builds the screen's XML with getScreen and renders it through toHtml, passing an add
 * operation, the selected container and a destination of schedule_add_person0. When the request
 * marks the container as missing, it forwards to bu_mgr instead of rendering.
 */
package com.ibm.itim.webclient.organization.person;

import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PersonAddServlet extends BaseServlet
{
	private static final String PEOPLE_MANAGEMENT = "peopleManagement";
	private static final String ADD_PERSON = "addPerson";
	private static final String SELECT_PROFILE = "selectProfile";
	private static final String SELECT_PROFILE_CUE = "selectProfileCue";
	private static final String COMPLETE_PERSONAL_INFORMATION = "completePersonalInformation";
	
	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		// Passing false never creates a session, so null means the user has no session; a
		// localized timeout message is set and the request goes to logon instead of continuing.
		HttpSession session = req.getSession(false);
			if (session == null) {
	      	I18NMessage i18NMessage = new I18NMessage( getLocale(req), "tmsMessages" );
	      	String message = i18NMessage.getMessage( "main.jsp.sessionTimeout" );
	      	req.setAttribute( "message", message );
	      	forwardPage( req, res, "logon" );
			return;
			}
		// Sets people_list as the place a cancel or abort returns to.
		NavigationHelper.setAbortURL(req, "people_list");
		session.setAttribute("toList","toList");
		//Create the XML screen
		String selectScreen = getScreen(req);
		// Only the exact string "false" leads to bu_mgr; a null or any other value renders the
		// screen. The XML from getScreen has already been built by this point, so it is thrown
		// away on that path.
		String containerExist = (String)req.getAttribute("container_exist");
		if(containerExist!=null && containerExist.equals("false")) {
		  	forwardPage(req, res, "bu_mgr");
	        	return;
		}
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale,"Labels");
		// The breadcrumb built here matches the one in getScreen, but it is unescaped before it
		// goes into params, while getScreen embeds it as Path returns it.
		String path = Path.getPath(labels,UIContext.getPathBase(req),labels.getMessage(PEOPLE_MANAGEMENT),labels.getMessage(ADD_PERSON));
		// This final breadcrumb label is passed to the next screen; this screen's own final label
		// is the select-profile text.
		String finalPath = labels.getMessage(COMPLETE_PERSONAL_INFORMATION);
		//set up the fields to come back in the screen
		HashMap params = new HashMap();
		params.put("operation","add");
		params.put("container_dn", NavigationHelper.getSelectedContainer(req));
		params.put ("path", TextUtility.unEscapeSpecialCharacters(path));
		params.put ("finalPath", finalPath);
		// The same destination value is stored in the session below; keep the two equal.
		params.put("destination","schedule_add_person0");
		String containerType = NavigationHelper.getContainerType(req);
		params.put("container_type", containerType);
		params.put("target_type", "Person");
		String target = "formvalidator0";
		params.put("target", target);
		session.setAttribute("destination","schedule_add_person0");
		toHtml(selectScreen,params,req,res);

	}
		

	/**
	 * Builds the page XML as page > head (pathInfo holding path and finalPath) > body (cue, help
	 * icon, profile select). Each open tag is appended before its children and closed after them,
	 * so any new element must go between the matching open and close.
	 */
	private String getScreen(HttpServletRequest req) throws ServletException
	{
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale,"Labels");
		I18NMessage messages = new I18NMessage(locale,"Messages");
		StringBuffer xml = new StringBuffer("");
		Tag page = new Tag("page");
		xml.append(page.open());

		Tag head = new Tag("head");
		xml.append(head.open());

		//add the path stuff
		String path = Path.getPath(labels,UIContext.getPathBase(req),labels.getMessage(PEOPLE_MANAGEMENT),labels.getMessage(ADD_PERSON));
   		Tag pathInfoTag = new Tag("pathInfo");
  		// The dir attribute carries the text direction of the Labels locale, so the breadcrumb
  		// renders in the reading order of the user's language.
  		pathInfoTag.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		xml.append(pathInfoTag.open());
		Tag pathTag= new Tag("path",path);
		xml.append(pathTag.toString());
		String selectProfile = labels.getMessage(SELECT_PROFILE);
		Tag pathFinalTag = new Tag("finalPath",selectProfile);
		xml.append(pathFinalTag.toString());	
		xml.append(pathInfoTag.close());

		xml.append(head.close());

		Tag body = new Tag("body");
		body.addAttribute("action","formviewer");
		xml.append(body.open());

		String cue = messages.getMessage(SELECT_PROFILE_CUE);
		Tag cueTag = new Tag("cue",cue);
		xml.append(cueTag.toString());

		//Add the help button
		xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(),req, "ORG_PEOPLE_ADD_selectType"));	

		UserAuthInfo info = getUserAuthInfo(req);
	
		// The profile select list is built from the request and the user's auth info, and its
		// markup is appended as returned.
		PersonProfileSelect personProfileSelect = new PersonProfileSelect(req, info);
		String personSelect = personProfileSelect.getSelect();

		xml.append(personSelect.toString());
		//close the xml document
		xml.append(body.close());
		xml.append(page.close());
		return xml.toString();
	}

	
	/*
	 * Forwards the request using  the name of the destination page.
	 * @param req
	 * @param res
	 * @param page
	 */
	private void forwardPage( HttpServletRequest req, HttpServletResponse res, String page )
			throws ServletException {
		String methodName = "forwardPage";

		try {
			// The page name is resolved under the context root with a leading slash. Any failure,
			// including a null dispatcher, is traced and rethrown as a ServletException with no
			// message.
			getServletContext().getRequestDispatcher("/" + page).forward( req, res );
		}
		catch ( Exception e ) {
			traceException( methodName, e, null );
			throw new ServletException();
		}
	}
}
