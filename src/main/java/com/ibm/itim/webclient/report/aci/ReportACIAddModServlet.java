/*
 * Renders the page for adding or modifying an access-control entry (ACI) on reports, as XML markup
 * that is handed to toHtml. service rejects timed-out sessions and anyone who is not a system
 * administrator, then prepares the session: for an add it stores a fresh AccessRight as newACI,
 * and for a modify it stores a copy of the chosen entry from the session's aciList.
 * createACIAddModifyScreen then builds the form from newACI. The form shows the name, the target
 * report, a run grant/deny choice, the principal roles, and submit/cancel buttons. The two methods
 * share state through the errorMessage field and the session attributes newACI, oldACI,
 * mainAction, selectedACI, aciList and message.
 */
package com.ibm.itim.webclient.report.aci;

import com.ibm.itim.adhocreport.AdhocReportHelper;
import com.ibm.itim.adhocreport.AdhocReportHook;
import com.ibm.itim.adhocreport.ReportWrapper;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManager;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.AccessRight;
import com.ibm.itim.dataservices.model.Permission;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.organization.aci.ACIConstants;
import com.ibm.itim.webclient.organization.aci.ACIListServlet;
import com.ibm.itim.webclient.report.Report;
import com.ibm.itim.webclient.report.ReportHook;
import com.ibm.itim.webclient.report.ReportSubmenuServlet;
import com.ibm.itim.webclient.util.ACICopyHelper;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet behind the report ACI add/modify form; each request is answered through service, which
 * fills the session and then renders from it.
 */
public class ReportACIAddModServlet extends ListRenderingServlet implements ACIConstants{
			
  /**
   * Label key for the column header over the principal roles in the third list.
   */
  public static final String ALLOW_ACCESS_LABEL = "allowAccessFor";
    
  /**
   * Values of the "operation" request parameter that select the add flow or the modify flow.
   */
  public static final String ADD_ACI = "add";
  public static final String MODIFY_ACI = "modify_aci";
  
  private static final String ACI = "aci";
  private static final String REPORT = "report";
  private static final String PERMISSION_LIST = "permissionList";
  /**
   * Label key for the cue text shown on the access-denied page.
   */
  private static final String ACCESS_DENY = "ACCESS_DENY";
  
  /**
   * Image names written into the button tags of the principal list and the submit/cancel list.
   */
  private static final String ADD_BUTTON_IMAGE = "buttonadd";
  private static final String DEL_BUTTON_IMAGE = "buttondelete";
  private static final String SUBMIT_BUTTON_IMAGE = "buttonsubmit";
  private static final String CANCEL_BUTTON_IMAGE = "buttoncancel";
  
  /**
   * Label key for the cancel button's alt text.
   */
  private static final String CANCEL_ALT = "cancelAlt";  
  /**
   * Reset to null at the start of every service call and set only to one of three error codes;
   * createACIAddModifyScreen reads it to emit a hidden, translated message field.
   */
  private String errorMessage = null;

  private static final String CLASS_NAME = "com.ibm.itim.webclient.report.aci.ReportACIAddModServlet";
	  
  /**
   * Sets up the session for the chosen operation, then always renders the same add/modify screen,
   * unless the session is gone or the user is not an administrator.
   */
  public void service (HttpServletRequest req, HttpServletResponse res)
  throws ServletException, IOException {

    // Passing false means no new session is created, so a null result means the user's session has
    // timed out.
    HttpSession session = req.getSession(false);
    if (null == session) {
      forwardToLogonWhenSessionTimedOut (req, res);
      return;
    }
    
    Locale locale = getLocale(req);
    new I18NMessage(locale,"Labels"); 
    String action = req.getParameter("operation");
    getUserAuthInfo(req);
    AccessRight newACI = null;  
    errorMessage = null;
    
    String content = null;
    // Points the page's abort handling back at the report ACI list.
    setAbortURL(req,"report_aci_list");
    
    boolean isSysAdmin = ReportSubmenuServlet.isSysAdmin(req);
    
    // Non-administrators get the deny page and return before any session attribute is read or
    // written.
    if (!isSysAdmin) {
    	content = createAccessDenyScreen(req);
		traceLogger.text(Level.DEBUG_MAX,CLASS_NAME,"service","content = " + content);
		toHtml(content, req, res);
		return;
		
    }
    
    
    if (action.equals(ADD_ACI )) {
      
      // A pending "message" attribute means a submission came back with an error; newACI from the
      // earlier pass is kept so the user's edits survive, instead of being replaced with a blank
      // entry.
      String errorCode = (String)session.getAttribute("message");
      if (errorCode != null) {
    	  
         // Only these three codes are shown to the user; any other code is dropped but still
         // removed below.
         if(errorCode.equals("MISSING_ACI_NAME") || errorCode.equals("MISSING_ENROLE_GROUP") || errorCode.equals("DUPLICATE_ACI_NAME")) {
           errorMessage = errorCode;
         }
         
         // Removed so that the same error is not shown again on the next render.
         session.removeAttribute("message");
         
      } else  {
    	  
         // First entry into the add flow starts from an empty AccessRight; mainAction lets later
         // requests with sub-operations know which flow is active.
         newACI = createNewACI();
         session.setAttribute("newACI", newACI);
         session.setAttribute("mainAction", action);
         
      }
      
    } else if (action.equals(MODIFY_ACI)) {
      
      String errorCode = (String)session.getAttribute("message");
      if(errorCode != null) {
    	  
         if(errorCode.equals("MISSING_ACI_NAME") || errorCode.equals("MISSING_ENROLE_GROUP") || errorCode.equals("DUPLICATE_ACI_NAME")) {
           errorMessage = errorCode;
         }
         session.removeAttribute("message");
         
      } else {
    	  
         // The index comes from the request when it is given and non-empty, and is then remembered
         // in the session; otherwise the remembered index is reused, for example when the form
         // returns after a principal was added.
         String aciNum = req.getParameter("selectedACI");
         if (aciNum == null || (aciNum != null && aciNum.equals("")) ){
           aciNum = (String)session.getAttribute("selectedACI");
         } else {
           session.setAttribute("selectedACI", aciNum);
         }
         // If no index is found in the request or the session, nothing is stored, and the screen
         // renders whatever newACI is already in the session.
         if (aciNum != null) {
           // The index is a position in the session's aciList, so "2" selects the third entry; a
           // non-numeric value makes parseInt throw NumberFormatException.
           int aciIndex = Integer.parseInt(aciNum);
           Vector aciList = (java.util.Vector)session.getAttribute("aciList");
           AccessRight ar = (AccessRight)(aciList.elementAt(aciIndex));
           // The form edits the copy in newACI, while oldACI keeps the entry as it was in the
           // list.
           AccessRight arCopy = ACICopyHelper.copyACI(ar);
           session.setAttribute("oldACI", ar);
           session.setAttribute("newACI", arCopy);
           session.setAttribute("mainAction", action);
         }
      }
    }
        
    content = createACIAddModifyScreen(req);
    traceLogger.text(Level.DEBUG_MAX,CLASS_NAME,"service","content = " + content);
    toHtml(content,req,res);
  }     

		  

  /**
   * Builds a minimal page with the Report > ACI path and a single cue telling the user that access
   * is denied.
   */
  private String createAccessDenyScreen(HttpServletRequest req) throws ServletException, IOException {
	  
	  Locale locale = getLocale(req);	    
	  I18NMessage labels = new I18NMessage(locale, "Labels");
	  I18NMessage messages = new I18NMessage(locale, "Messages");  
	  StringBuffer xml = new StringBuffer("");
	  String pathText, finalPath;		
	    
	  Tag page = new Tag("page");
	  xml.append(page.open());
	    
	  Tag head = new Tag("head");
	  xml.append(head.open());
	 
	  Tag pathInfo = new Tag("pathInfo");
	  pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels) );
	  xml.append(pathInfo.open());
	    
	  pathText = labels.getMessage(REPORT);
	  Tag path = new Tag("path",TextUtility.escapeSpecialCharacters(pathText));
	  xml.append(path.toString());
	    
	  finalPath = labels.getMessage("aciTab");
	  Tag pathFinal = new Tag("finalPath",TextUtility.escapeSpecialCharacters(finalPath));
	  xml.append(pathFinal.toString());
	    
	  xml.append(pathInfo.close());
	    
	  xml.append(head.close());
	    
	  Tag body = new Tag("body");
	  xml.append(body.open());
	  
	  Tag cue = new Tag("cue",labels.getMessage(ACCESS_DENY));
	  xml.append(cue.toString());
	    
	  xml.append(body.close());
	    
	  xml.append(page.close());
	  return xml.toString();
	  
  }
  
 
  /**
   * Builds the form from the session's newACI as four lists: details (name and target), the run
   * permission, the principal roles with add/delete buttons, and submit/cancel.
   */
  private String createACIAddModifyScreen(HttpServletRequest req) 
	throws ServletException, IOException {
    	
    HttpSession session = req.getSession(false);
    // The session subject is turned into an authentication object, which is needed for the
    // adhoc-report lookups below; a failure surfaces as a ServletException.
    Subject subject = (Subject) session.getAttribute("subject");
	AuthenticationObject signedToken = null;
	try{
		signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
	} catch(ApplicationException ae){
		throw new ServletException( ae.getMessage() );
	}
	
	Locale locale = getLocale(req);	    
    I18NMessage labels = new I18NMessage(locale, "Labels");
    I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
    I18NMessage messages = new I18NMessage(locale, "Messages");
		
    
    // Sub-operations posted back by the form, such as "prin_del", are not add or modify, so the
    // flow is taken from the mainAction that service stored.
    String action = req.getParameter("operation");
	if (action == null || action.trim().length() == 0 || (!action.equals(ADD_ACI) && !action.equals(MODIFY_ACI))) 
	{
			action = (String) session.getAttribute("mainAction");
	}
    AccessRight newACI =  (AccessRight) session.getAttribute("newACI");
    String permit = null;
    String classRight = null;
   
    // Only the first permission and its first class right are read; permit later decides which run
    // radio button is checked.
    Collection permissions = newACI.getPermissions();
   
    if(permissions != null) {
    	 
        Iterator itrPer = permissions.iterator();
        
        if(itrPer.hasNext()) {
        	
        	Permission permission = (Permission)itrPer.next();
        	permit = permission.getAction();        	  
        	Collection classRights = permission.getClassRights();
             
           	if(classRights != null) {
           		
           		Iterator itrCR = classRights.iterator();
        		if(itrCR.hasNext()) {
        			classRight = (String)itrCR.next();
        		}
           	}
        }
      }
        
    UIContext.getUIContext(req);
    
    // Each button submits the body form to report_aci_control with a different sub-operation name,
    // which tells that servlet what to do.
    String searchURL = "javascript:submitInACI(document.forms['body'],'report_aci_control','prin_add_first')";
    String deletePrinURL = "javascript:submitInACI(document.forms['body'],'report_aci_control','prin_del')";
    String submitURL = "javascript:submitInACI(document.forms['body'],'report_aci_control','submit_aci')";
    String cancelURL = "report_aci_list";
	ReportHook reportHook =  new ReportHook();
	boolean adhocReportInstalled = false;
	// A non-null hook is the only sign used here that adhoc reporting is installed; it switches
	// how the target is shown and listed.
	AdhocReportHook adhocReportHook = AdhocReportHelper.getAdhocReportHook(signedToken);
	if(adhocReportHook !=null){
		adhocReportInstalled = true;
	}
	
    StringBuffer xml = new StringBuffer("");
    
    String pathText, finalPath, helpTopic;
    
    Tag page = new Tag("page");
    xml.append(page.open());
    
    Tag head = new Tag("head");
    xml.append(head.open());
    
    Tag pathInfo = new Tag("pathInfo");
    pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels) );
    xml.append(pathInfo.open());
    
    pathText = labels.getMessage(REPORT);
    Tag path = new Tag("path",TextUtility.escapeSpecialCharacters(pathText));
    xml.append(path.toString());
    
    finalPath = "";
    helpTopic = "";
    // If the action is neither add nor modify, the final path and help topic stay empty.
    if (action.equals(ADD_ACI)) {
      finalPath = labels.getMessage("aciAddPath");
      helpTopic = "REPORT_ACI_ADD";
    } else if (action.equals(MODIFY_ACI)) {
      finalPath = labels.getMessage("aciModPath");
      helpTopic = "REPORT_ACI_MODIFY";
    }
    Tag pathFinal = new Tag("finalPath",TextUtility.escapeSpecialCharacters(finalPath));
    xml.append(pathFinal.toString());
    
    xml.append(pathInfo.close());
    
    xml.append(head.close());
    
    Tag body = new Tag("body");
    body.addAttribute("action", submitURL);
    xml.append(body.open());
    
    String cueMessage = messages.getMessage("aciDetailCue");
    Tag cue = new Tag("cue",cueMessage);
    xml.append(cue.toString());
    
    xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));
    		
    //List 1
    
    Tag list1 = new Tag("list");
    list1.addAttribute("style","colorHeader");
    xml.append(list1.open());
    
    Tag listHeader1 = new Tag("listHeader");
    listHeader1.addAttribute("noAbort","true");
    xml.append(listHeader1.open());
    
    Tag colHeader1 = new Tag("colHeader", labels.getMessage("details"));
    xml.append(colHeader1.toString());
    Tag colHeader12 = new Tag("colHeader", labels.getMessage("values"));
    xml.append(colHeader12.toString()); 
    
    xml.append(listHeader1.close());

    Tag listBody1 = new Tag("listBody");
    xml.append(listBody1.open());
    
    // The error code is passed through as a hidden "message" input whose value is the translated
    // label for that code.
    if(errorMessage != null && !errorMessage.equals("")) {
      Input errorMsgHidden = new Input("hidden", "message", labels.getMessage(errorMessage));
      xml.append(errorMsgHidden.toString());
    }

    Tag row1 = new Tag("row");
    xml.append(row1.open());
    
    Tag data1 = new Tag("data");
    xml.append(data1.open());
    
    Tag label1 = new Tag("label", labels.getMessage("aciName")+"  ");
    xml.append(label1.toString());
    xml.append(data1.close());
    
    Tag data11 = new Tag("data");
    xml.append(data11.open());
    Tag cell11 = new Tag("input");
    cell11.addAttribute("size", "60");
    cell11.addAttribute("name", "aci_name");
    
    // The name is escaped before being placed in the value attribute, and it is omitted when null,
    // so a new entry shows an empty field.
    if (newACI.getName() != null)
    	cell11.addAttribute("value", TextUtility.escapeSpecialCharacters(newACI.getName()));
    
    xml.append(cell11.toString());
	xml.append(data11.close());
    xml.append(row1.close());
	
	Tag row2 = new Tag("row");
	xml.append(row2.open());
    
    Tag data2 = new Tag("data");
    xml.append(data2.open());
    Tag label2 = new Tag("label", labels.getMessage("target"));
    xml.append(label2.toString());
    xml.append(data2.close());
    
    Tag data22 = new Tag("data");
    xml.append(data22.open());
    String crystalLabel=adhoclabels.getMessage("Crystal");
    String selectedReport = newACI.getTarget();
    // When modifying, the target is shown as plain text and cannot be changed; when adding, it is
    // chosen from a select list.
    if(action.equals(MODIFY_ACI)){
    	if(adhocReportInstalled){
			// With adhoc reporting, the target holds a report id. Its title is used as the message
			// key if one is found, and otherwise the id itself is used. For example, a title
			// "Audit" with type "Crystal" renders as the translated "Audit" followed by " - " and
			// the translated Crystal label.
			String id = selectedReport;
			String title = adhocReportHook.getTitle(id);
			String reportType = getReportType(signedToken,id);
			if(title!= null){
				selectedReport = title;
			}
			
			String reportName=TextUtility.escapeSpecialCharacters(adhoclabels.getMessage(selectedReport));
			if(reportType!=null && reportType.equals("Crystal")){
				xml.append(reportName+" - "+crystalLabel);
			}
			else{
				xml.append(reportName);
			}
			
			
		}
		else{
	      // Without adhoc reporting, the stored target is a built-in report name and is used
	      // directly as a label key.
	      xml.append(labels.getMessage(selectedReport));
		}
      
    } else  {
      Tag cell2 = new Tag("select");
      cell2.addAttribute("name", "report_name");
      xml.append(cell2.open());
      
      // Built-in reports use their name as the option value and its translation as the visible
      // text; the option matching the current target is preselected.
      Vector reports = reportHook.getReports();

      Iterator itr = reports.iterator();
      while(itr.hasNext()){
        Report report = (Report) itr.next();
        String name = report.name;
        Tag opt = new Tag("option",TextUtility.escapeSpecialCharacters(labels.getMessage(name)));
	opt.addAttribute("value", name);
        if(name.equals(selectedReport)){
          opt.addAttribute("selected", "true");
        }       
        xml.append(opt.toString());
        }
        StringBuffer adhocxml = new StringBuffer();
        if(adhocReportInstalled){
        	Collection adhocreports = adhocReportHook.getReports();
        	// Adhoc reports are offered only when Helper.enforceACIs() is true; otherwise the
        	// collection is replaced by an empty Vector, so no adhoc option is added.
        	if(!Helper.enforceACIs()){
				adhocreports = new Vector();
			}
        itr = adhocreports.iterator();
        while(itr.hasNext()){
          
        	ReportWrapper report = (ReportWrapper) itr.next();
            String name = adhoclabels.getMessage(report.getTitle());
            if("Crystal".equals(report.getType())){
				name = name+" - "+crystalLabel;
			}
            Tag opt = new Tag("option",TextUtility.escapeSpecialCharacters(name));
	    // The option value is the numeric id as a string, so the selection check compares it with
	    // the target as a string.
	    opt.addAttribute("value", report.getId()+"");
            if((report.getId()+"").equals(selectedReport)){
              opt.addAttribute("selected", "true");
            }       
            adhocxml.append(opt.toString());
          }
          xml.append(adhocxml.toString());
        }
      
      xml.append(cell2.close());
    }
    
    xml.append(data22.close());
    xml.append(row2.close());
    xml.append(listBody1.close());
    xml.append(list1.close());
    
    //List 2
    
    Tag list2 = new Tag("list");
    // The second list holds a single "run" row with mutually exclusive grant and deny radio
    // buttons that share the name "permission".
    list2.addAttribute("dataCols", "1");
    list2.addAttribute("actionCols","1");
    list2.addAttribute("style","colorHeader");
    xml.append(list2.open());
    
    
    Tag listHeader2 = new Tag("listHeader");
    listHeader2.addAttribute("name",PERMISSION_LIST);
    listHeader2.addAttribute("noAbort","true");
    xml.append(listHeader2.open());
    
    Tag colHeader221 = new Tag("colHeader", "  ");
    
    colHeader221 = new Tag("colHeader", labels.getMessage("operation"));
    xml.append(colHeader221.toString());
    Tag colHeader222 = new Tag("colHeader", labels.getMessage("grant"));
    xml.append(colHeader222.toString());
    Tag colHeader223 = new Tag("colHeader", labels.getMessage("deny"));
    xml.append(colHeader223.toString());
    
    
    xml.append(listHeader2.close());

    Tag listBody2 = new Tag("listBody");
    xml.append(listBody2.open());
    
        
    Tag row21 = new Tag("row");
    xml.append(row21.open());
    
    Tag cell21 = new Tag("data", labels.getMessage("run"));
    xml.append(cell21.toString());
    
    Tag cell22 = new Tag("data");
    xml.append(cell22.open());
    Tag radio22 = new Tag("input");
    radio22.addAttribute("type", "radio");
    radio22.addAttribute("name", "permission");
    radio22.addAttribute("value", "grant");
    
    // Grant is checked when the permission is "grant" or when there is none yet, so a new entry
    // defaults to grant; deny is checked only for exactly "deny".
    if((permit != null && permit.equals("grant")) || permit == null) {
        radio22.addAttribute("checked", "true");
    }
    
    xml.append(radio22.toString());
    xml.append(cell22.close());
    
    Tag cell23 = new Tag("data");
    xml.append(cell23.open());
    Tag radio23 = new Tag("input");
    radio23.addAttribute("type", "radio");
    radio23.addAttribute("name", "permission");
    radio23.addAttribute("value", "deny");
    
    if((permit != null && permit.equals("deny"))) {
        radio23.addAttribute("checked", "true");
    }
    xml.append(radio23.toString());
    xml.append(cell23.close());
    xml.append(row21.close());
    xml.append(listBody2.close());
    xml.append(list2.close());
    
    //List 3
    
    Tag list3 = new Tag("list");
    // The third list shows the principal roles, with header buttons that run the prin_add_first
    // and prin_del sub-operations.
    list3.addAttribute("dataCols", "1");
    list3.addAttribute("actionCols","1");
    list3.addAttribute("style","colorHeader");
    xml.append(list3.open());
    
    Tag listHeader3 = new Tag("listHeader");
    listHeader3.addAttribute("name",PERMISSION_LIST);    
    listHeader3.addAttribute("noAbort","true");
    xml.append(listHeader3.open());
    
    Tag colHeader320 = new Tag("colHeader", "  ");
    xml.append(colHeader320.toString());
   
    String allowAccessLabel = labels.getMessage(locale, ALLOW_ACCESS_LABEL);
  
    Tag colHeader321 = new Tag("colHeader", allowAccessLabel);
    xml.append(colHeader321.toString());
    
    Tag addButton = new Tag("button");
    xml.append(addButton.open());
    
    Tag addUrl = new Tag("url", searchURL);
    xml.append(addUrl.toString());
    
    String addPrinAltText = labels.getMessage("addSystemRoleAlt");
    Tag addAlt = new Tag("alt", addPrinAltText);
    xml.append(addAlt.toString());
    
    Tag addImage = new Tag("image", ADD_BUTTON_IMAGE);
    xml.append(addImage.toString());
    
    xml.append(addButton.close());
    
    Tag delButton = new Tag("button");
    xml.append(delButton.open());
    
    Tag delUrl = new Tag("url", deletePrinURL);
    xml.append(delUrl.toString());
    
    String delAltText = labels.getMessage("removeSystemRoleAlt");
    Tag delAlt = new Tag("alt", delAltText);
    xml.append(delAlt.toString());
    
    Tag delImage = new Tag("image", DEL_BUTTON_IMAGE);
    xml.append(delImage.toString());
    
    xml.append(delButton.close());
    xml.append(listHeader2.close());
    
    Tag listBody3 = new Tag("listBody");
    xml.append(listBody3.open());
    
    // These hidden fields tell the form's script where to submit and that principals are of
    // category SystemRole.
    Tag nameInput = new Tag("input");
    nameInput.addAttribute("type", "hidden");
    nameInput.addAttribute("name", "destination_servlet");
    nameInput.addAttribute("value", "report_aci_control");
    xml.append(nameInput.toString());
    
    Tag nameInput1 = new Tag("input");
    nameInput1.addAttribute("type", "hidden");
    nameInput1.addAttribute("name", " ");
    nameInput1.addAttribute("value", "prin_add" );
    xml.append(nameInput1.toString());
    
    Tag nameInput12 = new Tag("input");
    nameInput12.addAttribute("type", "hidden");
    nameInput12.addAttribute("name", "category");
    nameInput12.addAttribute("value", "SystemRole");
    xml.append(nameInput12.toString());
   
    // Each role DN in newACI becomes one row; ACIListServlet.getName resolves its display name.
    Collection roles = newACI.getRoles();
    Iterator iRoles = roles.iterator();
    String roleDN = null;
    String roleName = null;
    
	while (iRoles.hasNext()) {
	  roleDN = (String) iRoles.next();
	  // If the name lookup throws anything, the row is still shown, with fixed warning text and a
	  // hidden SYSTEM_ROLE_DNE message.
	  try {
		roleName = ACIListServlet.getName(session, roleDN, "SystemRole");
	  } catch (Exception ex) {
		  Tag popupMsg = new Tag("input");
		  popupMsg.addAttribute("type", "hidden");
		  popupMsg.addAttribute("name", "message");
		  popupMsg.addAttribute("value", "SYSTEM_ROLE_DNE");
		  xml.append(popupMsg.toString());
		  roleName = "Attention: EnRole Group Does Not Exist";
	  }
    
    
      Tag row3 = new Tag("row");
      
      xml.append(row3.open());
      
      Tag input31 = new Tag("input");
      input31.addAttribute("type", "checkbox");
      input31.addAttribute("name", "principals");
      // The checkbox value is the role DN itself, so the delete sub-operation receives the DNs of
      // the checked rows.
      input31.addAttribute("value", roleDN);
      Tag action31 = new Tag("action", input31);
      xml.append(action31.toString());
      
      Tag cell32 = new Tag("data",roleName);
      xml.append(cell32.toString());
      xml.append(row3.close());
    }
    
    xml.append(listBody3.close());
    xml.append(list3.close());
    
    
    // List 4    -- 'Submit' & 'Cancel'
    
    Tag list4 = new Tag("list");
    // The last list holds only the submit and cancel buttons; cancel links straight to the report
    // ACI list servlet instead of submitting the form.
    list4.addAttribute("dataCols", "1");
    list4.addAttribute("style","colorHeader");
    xml.append(list4.open());
    
    Tag listHeader4 = new Tag("listHeader");
    listHeader4.addAttribute("noAbort","true");
    xml.append(listHeader4.open());
    
    Tag submitButton = new Tag("button");
    xml.append(submitButton.open());
    
    Tag urlsubmit = new Tag("url",submitURL);
    xml.append(urlsubmit.toString());
    
    String submitAltText = labels.getMessage("submitACIAlt");
    Tag alt = new Tag("alt", submitAltText);
    xml.append(alt.toString());
    
    Tag submitImage = new Tag("image", SUBMIT_BUTTON_IMAGE);
    xml.append(submitImage.toString());
    
    xml.append(submitButton.close());
    

    Tag cancelButton = new Tag("button");
    xml.append(cancelButton.open());
    
    Tag urlcancel = new Tag("url",cancelURL);
    xml.append(urlcancel.toString());
    
    String cancelAltText = labels.getMessage(CANCEL_ALT);
    Tag cancelAlt = new Tag("alt", cancelAltText);
    xml.append(cancelAlt.toString());
    
    Tag cancelImage = new Tag("image", CANCEL_BUTTON_IMAGE);
    xml.append(cancelImage.toString());
    
    xml.append(cancelButton.close());

    xml.append(listHeader4.close());
    xml.append(list4.close());
    
  
    xml.append(body.close());
    xml.append(page.close());
    return xml.toString();
    
    
  }
  
  
/**
 * Builds one labelled row with yes/no radio buttons named fieldName and valued "true" and "false";
 * yesSelected decides which of the two is checked.
 */
private String getListRow(String labelKey, String fieldName, I18NMessage labels, boolean yesSelected) {
    StringBuffer xml = new StringBuffer();
    
    Tag r = new Tag("row");
    xml.append(r.open());
    Tag z= new Tag("data", "");
    xml.append(z.open());
    String label = labels.getMessage(labelKey);
    Tag y= new Tag("label", label);
    xml.append(y.toString());
    xml.append(z.close());
    
    xml.append(z.open());
    Tag a1 = new Tag("input");
    a1.addAttribute("name", fieldName);
    a1.addAttribute("value", "true");
    a1.addAttribute("type", "radio");
    if(yesSelected) {
      a1.addAttribute("checked", "true");
    }
    xml.append(a1.open());
    String yesLabel = labels.getMessage("yes");
    xml.append(yesLabel);
    xml.append(a1.close());
    
    Tag b1 = new Tag("input");
    b1.addAttribute("name", fieldName);
    b1.addAttribute("value", "false");
    b1.addAttribute("type", "radio");
    if(!yesSelected) {
      b1.addAttribute("checked", "true");
    }
    xml.append(b1.open());
    String noLabel = labels.getMessage("no");
    xml.append(noLabel);
    xml.append(b1.close());
    xml.append(z.close());
    
    
    xml.append(r.close());

    return xml.toString();	  
}


  /**
   * Returns an empty AccessRight with no name, target, permissions or roles set.
   */
  private AccessRight createNewACI() {
    AccessRight aR = new AccessRight();
    return aR;
  }
  
  /**
   * Holds the home interface's Class once it has been loaded, so later lookups skip Class.forName.
   */
  static Class adhocReportManagerHomeClass;
  /**
   * Looks up the adhoc report manager bean, parses the id as an int and returns that report's
   * type. Any exception, including a non-numeric id, leaves the result null, and the caller then
   * shows no Crystal suffix.
   */
  private String getReportType(AuthenticationObject signedObject, String id)  {

		AdhocReportManager reportManager = null;
		
		String reportType = null;
		ReportWrapper rw = null;
		try {        
        	AdhocReportManagerHome reportManagerHome = (AdhocReportManagerHome)EJBFactory.getHome("wf_ejb.enroleejb.AdhocReportManagerHome", adhocReportManagerHomeClass==null ? adhocReportManagerHomeClass=classForName("com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerHome") : adhocReportManagerHomeClass);
			reportManager = reportManagerHome.create();
			rw = reportManager.getReportInfo(signedObject,Integer.parseInt(id));
			reportType = rw.getType(); 
			
		}catch (Exception e){
			// on any failure the report type stays null
		}
		return reportType;
	}
  /**
   * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so that
   * callers need no handler.
   */
  static Class classForName(String className) {
    try {return Class.forName(className);}
    catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
  }
}
