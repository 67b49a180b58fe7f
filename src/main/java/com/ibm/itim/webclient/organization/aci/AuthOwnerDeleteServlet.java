/*
 * Builds the markup page that asks the user to confirm deleting the selected authorization owners,
 * and sends it out as HTML. service checks for a session, loads the language and the label and
 * message bundles, then calls createAuthDeleteScreen and passes its string to toHtml. The screen
 * stores the checked "authCB" values in the session under authDelList. Its delete button submits
 * the auth_del action through the page's aci_control form field. Each selected value is shown as a
 * row, with its display name looked up in the session's dnNameMap.
 */
package com.ibm.itim.webclient.organization.aci;

import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AuthOwnerDeleteServlet extends BaseServlet {
	
	private static final String NAME = "authOwnerName";
	private static final String ANCHOR = "anchor";
	private static final String DATA_COLS = "1";
	private static final String LISTHEADER = "listheader";
	private static final String AUTH_DELETE_PATH = "authDeletePath";
	private static final String AUTH_DELETE_CUE = "authDeleteListCue";
	protected static final String AUTH_DELETE_LIST = "authDelList";
	private static final String DATA_COL = "1";
    private static final String PAGE = "page";
    private static final String LIST = "list";	
	private static final String OPERATION = "operation";
	private static final String DEL_ALT_TEXT = "delACIAlt";
	private static final String DELETE_ALT = "deleteAlt";
	private static final String DELETE_IMAGE = "buttondelete";
	protected static final String AUTH_DELETE_ACTION = "auth_del";
	
    private final static String delURL = "javascript:submitInACI(document.forms['body'],'aci_control','auth_del')";
	
	/**
	 * Without an existing session the user is forwarded to logon; getSession(false) is used so
	 * that no new session is created here.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
		HttpSession session = req.getSession(false);
		if (session == null) {
			forwardToLogonWhenSessionTimedOut(req, res);
		} else {
			getLanguage(req);
			getLabelsBundle(req);
			getMessagesBundle(req);
			String content = createAuthDeleteScreen(req);
			toHtml(content, req, res);
		}
	}


	/**
	 * Builds the page as nested tags: page, then head with pathInfo, then body with cue, help icon
	 * and a one-column list. Cancelling returns to aci_list, and the requested operation is kept
	 * in the session as mainAction.
	 */
	private String createAuthDeleteScreen(HttpServletRequest req)
	    throws ServletException, IOException {
		
		setAbortURL(req, "aci_list");
		String action = req.getParameter(AuthOwnerDeleteServlet.OPERATION);
		HttpSession session = req.getSession(false);
		String entityName = (String)session.getAttribute("entity_name");
		
		if (action == null) {
			log("Action is null",null);
			displayErrorMessage(req, "ACI_PROCESSING_ERROR");
		}
		if (session == null){
			log("Session is null",null);
			displayErrorMessage(req, "ACI_PROCESSING_ERROR");
		}
		if (entityName == null) {
			log("entityName is null",null);
			displayErrorMessage(req, "ACI_PROCESSING_ERROR");
		}
		
		if (action != null) {
			session.setAttribute("mainAction",action);
		}
		
		I18NMessage labels = getLabelsBundle(req);
		I18NMessage messages = getMessagesBundle(req);
		/*
		 * Start building the page
		 */
		 StringBuffer sb = new StringBuffer("");
		 Tag page = new Tag(AuthOwnerDeleteServlet.PAGE);
		 sb.append(page.open());
		 Tag head = new Tag("head");
		 sb.append(head.open());
		 Tag pathInfo = new Tag("pathInfo");

		 // The text direction comes from the labels bundle, so right-to-left languages get a
		 // matching path block.
		 pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		 sb.append(pathInfo.open());
	   	 String pathText = UIContext.getPathBase(req);
		 // The base path is escaped because it is placed as tag text inside the generated markup.
		 Tag path = new Tag("path",TextUtility.escapeSpecialCharacters(pathText));
		 sb.append(path.toString());

		 //Final path
		 String authPath = Path.getPath(labels, entityName, labels.getMessage(AuthOwnerDeleteServlet.AUTH_DELETE_PATH));
		 Tag pathFinal = new Tag("finalPath",authPath);
		 sb.append(pathFinal.toString());
		 sb.append(pathInfo.close());

		 sb.append(head.close());
		 Tag body = new Tag("body");
		 body.addAttribute("name", "body");
		 sb.append(body.open());

		 Tag cue = new Tag("cue",messages.getMessage(AuthOwnerDeleteServlet.AUTH_DELETE_CUE));
		 sb.append(cue.toString());

         String uiContext = UIContext.getUIContext(req);
         String helpTopic = "";
         // Only the myOrganization and provisioning contexts get a help topic; any other context
         // passes an empty topic to the help icon.
         if(uiContext.equals("myOrganization")) {
        	 helpTopic = "ORG_ACI_AUTHOWNERSTAB_DELETE";
         }
         else if(uiContext.equals("provisioning")) {
           	 helpTopic = "PROVISIONING_ACI_AUTHOWNERSTAB_DELETE";
         }
         sb.append(HelpUtil.constructHelpIcon(getServletContext(), req, helpTopic ));

		 Tag list = new Tag(AuthOwnerDeleteServlet.LIST);
		 list.addAttribute("dataCols",AuthOwnerDeleteServlet.DATA_COLS);
		 sb.append(list.open());

		 Tag header = new Tag("listHeader",AuthOwnerDeleteServlet.LISTHEADER);
		 sb.append(header.open());
		 // authCB carries the values of the checked list entries; when none arrive, no delete
		 // button and no rows are emitted.
		 String[] authCBValues = req.getParameterValues("authCB");
		 if (authCBValues!=null) {
			 // The selection is saved in the session so that the later auth_del request can read
			 // it after this confirmation page is submitted.
			 session.setAttribute(AuthOwnerDeleteServlet.AUTH_DELETE_LIST,authCBValues);
			 Tag delButton = new Tag("button");
			 sb.append(delButton.open());
			 // This script URL submits the body form with aci_control set to auth_del, the same
			 // value as AUTH_DELETE_ACTION.
			 Tag urldel = new Tag("url", AuthOwnerDeleteServlet.delURL);
			 sb.append(urldel.toString());
			 String delAltText = labels.getMessage("authDeleteAlt");
			 Tag delAlt = new Tag("alt",delAltText);
			 sb.append(delAlt.toString());
			 Tag delImage = new Tag("image", AuthOwnerDeleteServlet.DELETE_IMAGE);
			 sb.append(delImage.toString());
			 sb.append(delButton.close());
		}
		 String nameLabel = labels.getMessage(AuthOwnerDeleteServlet.NAME);
		 Tag colHeader2 = new Tag("colHeader",nameLabel);
		 colHeader2.addAttribute(AuthOwnerDeleteServlet.ANCHOR,AuthOwnerDeleteServlet.ANCHOR);
		 sb.append(colHeader2.toString());
		 sb.append(header.close());

		 Tag listBody = new Tag("listBody");
		 sb.append(listBody.open());
		  				
	  	 // dnNameMap maps each selected value to the name shown to the user; if the map is absent,
	  	 // every row shows an empty name.
	  	 Map dnNameMap = (Hashtable)session.getAttribute("dnNameMap");
	  	 String authName = "";
		 if (authCBValues!=null) {
	      // One row with one data cell per selected value, matching dataCols of 1; for example,
	      // three checked boxes give three rows.
	      for (int i=0; i<authCBValues.length; i++) {
	    	  Tag row = new Tag("row");
	    	  sb.append(row.open());
    		  Tag column1 = new Tag("data");
    		  sb.append(column1.open());
    		  Tag anchorTag = new Tag("a");
    		  if (dnNameMap!=null)
    			  authName = (String) dnNameMap.get(authCBValues[i]);
    		  sb.append(new StringBuffer().append(anchorTag.open()).append(authName).append(anchorTag.close()).toString());
    		  sb.append(column1.close());
    		  sb.append(row.close());
	      }
	     }
		 sb.append(listBody.close());
		 sb.append(list.close());
		 sb.append(body.close());
		 sb.append(page.close());
		 return sb.toString();
	}
	
	  /**
	   * Writes to the system log at debug level only.
	   */
	  private void log(String message, Exception e) {
	    	SystemLog.getInstance().logDebug(this,message,e);
	    }

	  
}
