/*
 * Renders the location list for the selected organization or business unit, or search results for
 * locations when the UI context is search. An absent session sends the user to the logon page with
 * a localized timeout message. Otherwise the request's navigation selections set the container,
 * the path text and the abort URL. Add and delete button URLs, list settings and the sorted
 * location collection are built into list XML, which toHtml renders. A ProcessingErrorException
 * shows a blank message page instead and drops the failed container's node from the organization
 * tree.
 */
package com.ibm.itim.webclient.organization;

import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.organization.ProcessingErrorException;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.dataservices.model.domain.Location;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.ScreenSequence;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LocationListServlet extends OrgComponentListBaseServlet

{
   private static final String LOCATIONLIST_CUE_KEY = "locationListCue";
   private static final String LOCATION_SEARCH_LIST_CUE_KEY = "locationSearchListCue";
   private static final String LOCATION_LIST_KEY = "locationList";
   private static final String NO_LOCATION_CUE_KEY = "noLocationListCue";
   private static final String[] LOC_LIST_ALT = {"locationAddButtonAlt","locationDeleteButtonAlt"};
   private static final String PATH_FINAL_ADD_LOCATION_KEY = "locationPathAdd";
   private static final String PATH_FINAL_DELETE_LOCATION_KEY = "locationPathDelete";


   /**
    * Initialize this Servlet.
    *
    * @param config The ServletConfig object associated with this Servlet
    * @exception ServletException If a ServletException occurs
    */
   public void init(ServletConfig config) throws ServletException {
      super.init(config);
      // Caches the shared system log; the ProcessingErrorException handler in service writes to
      // it.
      systemLog = SystemLog.getInstance();
   } // init()


   /**
    * Handle a Location List request.
    *
    * @param req The HttpServletRequest to handle
    * @param res The HttpServletResponse associated with the HttpServletRequest.
    * @exception ServletException If a ServletException occurs
    * @exception IOException      If an IOException occurs
    */
   public void service(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {

      // Set content type
			setUTF8ContentType(res);
      // Passing false means no new session is created, so a null result marks an expired or
      // missing session.
      HttpSession session=req.getSession(false);

		if(null==session) {

			I18NMessage mess;
			Locale curLocale = getLocale(req);
			mess = new I18NMessage(curLocale, "tmsMessages");

			String message = mess.getMessage("main.jsp.sessionTimeout");
			//forward user to logon page with the error message
			req.setAttribute("message", message);
			// The return is needed: every later step reads the session, which is null here.
			forwardPage(req,res,"logon");
			return;
			}

      // A null result means no business unit is selected and the organization itself is the
      // container.
      String target_dn = NavigationHelper.getSelectedBusinessUnit(req);
      Locale locale = getLocale(req);
      I18NMessage labels = new I18NMessage(locale, "Labels");
      I18NMessage messages = new I18NMessage(locale, "Messages");

      UserAuthInfo userAuthInfo = super.getUserAuthInfo(req);


      try {


         String action = req.getParameter("action");
         String quitURL = req.getParameter("quitURL");
         String org_dn=NavigationHelper.getSelectedOrganization(req);
         String container_type = NavigationHelper.getContainerType(req);
         String unitName=NavigationHelper.getSelectedOrganizationName(req);
         // The displayed name follows the same choice as container_dn: the unit's name when one is
         // selected, otherwise the organization's.
         if (target_dn!=null)
           unitName=NavigationHelper.getSelectedBusinessUnitName(req);

         // For example, with no unit selected, target_dn is null and container_dn becomes org_dn.
         String container_dn=null;
         if (target_dn!=null)
            container_dn=target_dn;
         else
            container_dn=org_dn;

         new ScreenSequence(req, "formviewer");

         String context = UIContext.getUIContext(req);

      	String tenantDN = userAuthInfo.getTenantDN();

         String pathText = null;
         // In search context the path is only the base, while in list context Path.getPath adds
         // the unit name.
         if (context.equals("search")) {
            pathText = UIContext.getPathBase(req);
         } else {
            pathText = Path.getPath(labels, UIContext.getPathBase(req), unitName);
         }

         // Get language from request
         String language = getLanguage(req);
         // escape the path for use in JavaScript
         String unicodePathText = escapeUnicodeInJS(pathText);

         // Page-level parameters passed to toHtml with the final XML.
         Map params = new HashMap();
         params.put("language", language);
         params.put("container_type",container_type);
         params.put("container_dn", container_dn);
         params.put("target_type","Location");
         params.put("org_dn", org_dn);

      	// Cancel returns to location search results in search context and to this list otherwise.
      	if (context.equals("search")) {
			setAbortURL(req,"search?category=Location");
      	} else {
			setAbortURL(req,"location_list");
      	}


	      // Starts empty so that a failed profile lookup only shows an error and the list still
	      // renders with an empty profile.
	      String locObjProfile = "";
		try{
		 	locObjProfile = getProfileName(session, "Location");
		} catch (AppProcessingException apex){
			displayErrorMessage(req, apex.getMessage());
		}
		//build the button URLs
		String[] loc_button_url = new String[2];
		String location_add_path = messages.getMessage(PATH_FINAL_ADD_LOCATION_KEY);
		String location_delete_path = messages.getMessage(PATH_FINAL_DELETE_LOCATION_KEY);
		// The pieces are joined by getButtonURL, and the paths are escaped because they sit inside
		// JavaScript string arguments.
		String[] addURL = new String[] {"javascript:addUnit(document.forms['body'],'","formviewer",locObjProfile, "bu_mgr", unicodePathText, escapeUnicodeInJS(location_add_path)};
		String[] deleteURL = new String[] {"javascript:submitUnit(document.forms['body'],'", "bu_mgr", "bu_to_delete", unicodePathText, escapeUnicodeInJS(location_delete_path)};
		// Index 0 is add and index 1 is delete, the same order as LOC_LIST_ALT, so each button
		// gets its matching alt text key.
		loc_button_url[0] = getButtonURL(addURL);
		loc_button_url[1] = getButtonURL(deleteURL);


      String sortAttr =  Location.BU_ATTR_LOCATION_NAME;

      // Settings for constructBUListXML: cue and help keys, the path and the sort attribute that
      // match the context.
      Map listParams=new HashMap();
      listParams.put("main_menu_context",context);

      listParams.put("object_profile", locObjProfile);
      listParams.put("obj_profile_category","Location");
      listParams.put("list_cue",LOCATIONLIST_CUE_KEY);
	  listParams.put("list_final_path",LOCATION_LIST_KEY);
	  listParams.put("list_path",pathText);
      listParams.put("no_bu_cue",NO_LOCATION_CUE_KEY);
      listParams.put("bu_search_list",LOCATION_SEARCH_LIST_CUE_KEY);
	  listParams.put("help_bu_list", "ORG_LOCATIONS_LIST");
	  listParams.put("help_bu_search_result", "SEARCH_RESULTS_LOCATION");
      listParams.put("sort_attr_name", sortAttr);


      // Fetches Location entries under the selected organization or unit, sorted by location name.
      Collection collection = getBUInfoCollection(req, userAuthInfo, "Location", locObjProfile, sortAttr, org_dn, target_dn);
      // Records the checkedBU boxes ticked on the current page through MultiSelectUtility.
      MultiSelectUtility.addCurrentPageSelection(req, "checkedBU");
      session.setAttribute("sortDestination", "location_list");	//store the requested page servlet for processing by any sorting servlet
	  String locationListXML = constructBUListXML(req, session, collection, loc_button_url, LOC_LIST_ALT, listParams);

      toHtml(locationListXML, params, req, res);
  } catch (ProcessingErrorException e) {
     // The message, cue and final path text build a page telling the user the entity is missing.
     String msg = messages.getMessage(ENTITY_MISSING_KEY);
     String cueText = messages.getMessage(ENTITY_MISSING_CUE_KEY);
     String pathFinalText = labels.getMessage(LOCATION_LIST_KEY);

     String msgPageXML = BlankPageMsg.getBlankMsgPage(req, msg, cueText,
                                                             pathFinalText,
                                                             pathFinalText, true);
     String org_dn=NavigationHelper.getSelectedOrganization(req);
     // Removes the node for the same container the list was built from, the unit if one was
     // selected, else the organization.
     if(target_dn!=null)
     	OrgTreeUtils.romoveTreeNodeByDN(req, session,target_dn);
     else
   	 	OrgTreeUtils.romoveTreeNodeByDN(req, session, org_dn);

     toHtml(msgPageXML, req, res);

     // Logs only after the message page has been sent, so the user sees the message whatever the
     // logging does.
     systemLog.logError(this, new StringBuffer().append("[LocationListServlet}-service() -- Error Msg: ").append(e.getMessage()).toString(), e);

  } catch (NullPointerException e) {
       e.printStackTrace(System.out);

  }


	}


}
