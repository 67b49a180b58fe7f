/*
 * Renders the scheduling step between the dynamic-role form and DynamicRoleMgrServlet: service
 * turns off caching and writes the XML from createSchedulePage through toHtml. The incoming
 * operation chooses the final-path label, the help topic, the operation that submit sends to
 * dynamic_role_mgr, and where cancel goes. The page holds a date input named effectiveDate, which
 * DynamicRoleMgrServlet reads back, and for deletes it also lists the names of the selected roles.
 */
package com.ibm.itim.webclient.role;

import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.domain.Role;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.ClientDateInput;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DynamicRoleScheduleServlet extends DynamicRoleBaseServlet
{
	//Predefined labels used in Schedule-Page
	private static final String FINALPATH_SCHEDULE_FOR_ADD = "dynamicRoleFinalPathScheduleForAdd";
	private static final String FINALPATH_SCHEDULE_FOR_MODIFY = "dynamicRoleFinalPathScheduleForModify";
	private static final String FINALPATH_SCHEDULE_FOR_DELETE = "dynamicRoleFinalPathScheduleForDelete";
	private static final String SCHEDULE_CUE="scheduleCue";
	private static final String LABEL_EFFECTIVE_DATE = "effectiveDate";
	private static final String SUBMIT_ALT="submitCurrentProcess";
	private static final String SUBMIT_IMG = "buttonsubmit";

	/**
	 * Must stay equal to the effectiveDate name that DynamicRoleMgrServlet passes to
	 * DateCollector.
	 */
	public static final String INPUT_NAME_EFFECTIVE_DATE="effectiveDate";

	public void service(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException
	{
		HttpSession session = req.getSession(false);
		session.getId();

		//disable cache
		disableCache(res);

		String scheduleScreen = createSchedulePage(req);
		toHtml(scheduleScreen, req, res);
	}

	private String createSchedulePage(HttpServletRequest req)
	throws ServletException
	{
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages");

	  //Fetch authentication info.
		getUserID(req);

		//Fetch operation
		String operation = getParam(req,"operation");

		// For an operation not matched below, these empty values stay in place: the label key, the
		// help topic and nextOp are all empty.
		String finalPathKey = "";
		String nextOp = "";
		String helpTopic = "";

		if(operation.equals("submitToScheduleToAdd"))
		{
			finalPathKey = FINALPATH_SCHEDULE_FOR_ADD;
			nextOp = "add";
			helpTopic =  "ORG_ORGROLES_DYNAMICROLE_ADDMODIFY_SCHEDULE";
		}
		else if(operation.equals("submitToScheduleToModify"))
		{
			finalPathKey = FINALPATH_SCHEDULE_FOR_MODIFY;
			nextOp = "modify";
			helpTopic =  "ORG_ORGROLES_DYNAMICROLE_ADDMODIFY_SCHEDULE";
		}
		else if(operation.equals("to_delete"))
		{
			finalPathKey = FINALPATH_SCHEDULE_FOR_DELETE;
			// "detele" must match the value DynamicRoleMgrServlet.service tests for; it also turns
			// on the role list further down.
			nextOp = "detele";
			helpTopic =  "ORG_ORGROLES_DYNAMICROLE_DELETE_SCHEDULE";
		}

		//Path label
		String finalPath = labels.getMessage(finalPathKey);

		StringBuffer xml = new StringBuffer("");
		Tag page = new Tag("page");
		xml.append(page.open());

		//Head of xml
		Tag head= new Tag("head");
		xml.append(head.open());

		//Fetch path
		String path = Path.getPath(labels,UIContext.getPathBase(req), getLastContainerName(req));

		Tag pathInfoTag = new Tag("pathInfo");
		pathInfoTag.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		xml.append(pathInfoTag.open());
		//append the Path-Label
		Tag pathTag = new Tag("path", path);
		Tag finalPathTag = new Tag("finalPath", finalPath);
		xml.append(pathTag.toString());
		xml.append(finalPathTag.toString());

		xml.append(pathInfoTag.close());
		xml.append(head.close());

		//Body of xml
		Tag body = new Tag("body");
		xml.append(body.open());

		//Cue of the Schedule-Page
		Tag cueTag = new Tag("cue", messages.getMessage(SCHEDULE_CUE));
		xml.append(cueTag.toString());
		xml.append( HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic) );

		// processing
		Tag form = new Tag("form");
		form.addAttribute("submitButton", "false");
		xml.append(form.open());

		//date input
		ClientDateInput dateInput = new ClientDateInput(locale, req);
		dateInput.setIsScheduleRequired(true);
		dateInput.setName(INPUT_NAME_EFFECTIVE_DATE);
		Tag effectiveDate = new Tag("formElement", dateInput);
		effectiveDate.addAttribute("label", labels.getMessage(LABEL_EFFECTIVE_DATE));

		xml.append(effectiveDate.toString());

		// Only delete lists the selected roles, because add and modify carry their values in the
		// session result.
		if(nextOp.equals("detele"))
			xml.append(getSelectedRoleListXML(req,labels));

		//attach submit button
		String submitURL = getJavaScriptURL("javascript:submitDynamicRole(document.forms['body'],'","dynamic_role_mgr",nextOp);
		xml.append(constructButton(submitURL, labels.getMessage(SUBMIT_ALT), SUBMIT_IMG));

		//Attach reset button
		xml.append(constructButton(
			"javascript:document.forms['body'].reset()",
			messages.getMessage("provisioningPolicyButtonResetAltCue"),
			"buttonreset"));

		//Attach a cancel button which will be used to back to the last operation.
		//For example if this operation is from add-page and the cancel button is pressed,
		//user will forward to add-page.
		String CANCEL_URL = null;
		// Cancel sends add and modify back to dynamic_role_add_modify in the same mode, and delete
		// back to org_role_list. Any other operation leaves the URL null.
		if(operation.equals("submitToScheduleToAdd"))
		{
			CANCEL_URL="javascript:submitDynamicRole(document.forms['body'],'dynamic_role_add_modify','add')";
		}
		else if(operation.equals("submitToScheduleToModify"))
		{
			CANCEL_URL="javascript:submitDynamicRole(document.forms['body'],'dynamic_role_add_modify','modify')";
		}
		else if(operation.equals("to_delete"))
		{
			CANCEL_URL = "javascript:abort(document.forms['body'],'org_role_list')";
		}

		xml.append(constructButton(CANCEL_URL,
			messages.getMessage("provisioningPolicyButtonCancelAltCue"),"buttoncancel"));

		//end of form
		xml.append(form.close());

		//end of body
		xml.append(body.close());
		//end of page
		xml.append(page.close());

		return xml.toString();
	}

	/**
	 * Looks up each DN selected under checkedRole in the session role map and writes one row per
	 * role with its escaped name.
	 */
	private String getSelectedRoleListXML(HttpServletRequest req,I18NMessage labels)
	{
		HttpSession session = req.getSession(false);
		Object[] selectedRoleDNs = MultiSelectUtility.getTotalSelection(req,"checkedRole");
		Map orgRoleDnMap = (Map)session.getAttribute("org_role_dn_hashmap");
		String[] roleNames = new String[selectedRoleDNs.length];
		for(int i=0;i<selectedRoleDNs.length;i++)
		{
			Role role = (Role)orgRoleDnMap.get(selectedRoleDNs[i]);
			roleNames[i] = role.getName();
		}


		StringBuffer xml = new StringBuffer();
		Tag list = new Tag("list");
		list.addAttribute("dataCols","3");
		xml.append(list.open());

		Tag header = new Tag("listHeader");
		header.addAttribute("noAbort", "true");
		Tag colHeader = new Tag("colHeader", labels.getMessage("name"));
		xml.append(header.open());
		xml.append(colHeader.toString());
		xml.append(header.close());

		Tag listBody = new Tag("listBody");
		xml.append(listBody.open());
		for(int i=0;i<roleNames.length;i++)
		{
			Tag row = new Tag("row");
			Tag data = new Tag("data",TextUtility.escapeSpecialCharacters(roleNames[i]));
			xml.append(row.open());
			xml.append(data.toString());
			xml.append(row.close());
		}
		xml.append(listBody.close());
		xml.append(list.close());

		return xml.toString();
	}
}
