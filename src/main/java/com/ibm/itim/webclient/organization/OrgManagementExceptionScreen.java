/*
 * Builds the XML for an organization-management authorization error page as one string. The page
 * has a head with the path and final-path text, and a body with a cue read from the exception's
 * message key. Below the cue is a list whose header holds a name column and a continue button
 * leading to the caller's next screen, and whose body has one row per entity name carried by the
 * exception. The single static method holds all of this, and the private constructor keeps callers
 * from making instances.
 */
package com.ibm.itim.webclient.organization;

import com.ibm.itim.apps.exception.OrgManagementAuthorizationException;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.LocaleUtil;

import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class OrgManagementExceptionScreen {
	private static final String DATACOLS_VAL = "1";
	private static final String ACTIONCOLS_VAL = "1";	
	private static final String CONTINUE_ALT ="continueAlt";
	private static final String BUTTON_CONTINUE="buttoncontinue";
	private static final String NAME = "name";
	private static final String CONTINUE_URL ="javascript:submitFormInProvisioning(document.forms['body'], ";
	
	/**
	 * Private so the class is used only through its static method.
	 */
	private OrgManagementExceptionScreen(){
		
	}

	public static String createExceptionScreen(OrgManagementAuthorizationException e,
												HttpServletRequest req,
												String pathText,
												String pathFinalText,
												String nextScreenURL){
		// Getting locale
		Locale locale = LocaleUtil.getLocale(req);
						
		// I18NMessages for Labels and Messages
		I18NMessage labels   = new I18NMessage(locale, "Labels");
		// The exception message is looked up in this bundle, not in Labels, so its key must exist
		// in the tmsMessages resources.
		I18NMessage messages = new I18NMessage(locale, "tmsMessages");
		
		// The XML buffer.
		StringBuffer xml = new StringBuffer("");
		
		Tag page = new Tag("page");
		xml.append(page.open());
		
		Tag head = new Tag("head");
		xml.append(head.open());
		
		Tag pathInfo = new Tag("pathInfo");
		// Sets the LTR or RTL text direction. For Hebrew/Arabic.
		pathInfo.addAttribute("dir",I18NMessage.getLanguageDirection(labels));
		xml.append(pathInfo.open());
				
		Tag path = new Tag("path",pathText);
		xml.append(path.toString());
		
		Tag pathFinal = new Tag("finalPath",pathFinalText);
		xml.append(pathFinal.toString());
		
		// Tags are closed in the reverse order of opening, so pathInfo sits inside head and head
		// inside page.
		xml.append(pathInfo.close());
		xml.append(head.close());
		
		// Start <body>
		
		Tag body = new Tag("body");
		xml.append(body.open());
		
		// set the cue message from the exception's message key
		String cueMessage = messages.getMessage(e.getMessage());
		// The exception message is a resource key, not display text.
		Tag cue=new Tag("cue",cueMessage);
		xml.append(cue.toString());
	
		//Start <list> element
		
	    Tag list = new Tag("list");    	
	    // One data column and one action column are declared, but the rows below emit only a data
	    // cell.
	    list.addAttribute("dataCols",	DATACOLS_VAL);
	    list.addAttribute("actionCols",	ACTIONCOLS_VAL);	    
	    xml.append(list.open());
	    
	    //List HEADER
	    
	    Tag listHeader = new Tag("listHeader");	
    	listHeader.addAttribute("noAbort","true");
	    xml.append(listHeader.open());
		
		String nameLabel = labels.getMessage(NAME);
	    Tag colHeader1 = new Tag("colHeader", nameLabel);
	    colHeader1.addAttribute("name", NAME);
	    xml.append(colHeader1.toString());
	    
	    //add continue button
    	
    	//add URL
    	StringBuffer continueUrl=new StringBuffer().append(CONTINUE_URL).append("'").append(nextScreenURL).append("')");
	    
	    //add Alt text
	    Button continueButton = new Button(continueUrl.toString(),CONTINUE_ALT, BUTTON_CONTINUE);
	    // The button URL is CONTINUE_URL plus the quoted screen, so nextScreenURL "bp_list" gives
	    // javascript:submitFormInProvisioning(document.forms['body'], 'bp_list').
	    xml.append(continueButton.toString());	    	    
		
	    xml.append(listHeader.close());
	    
	    //LIST BODY
	    Tag listBody = new Tag("listBody");
	    xml.append(listBody.open()); 
	    
	    // Each entity entry is cast to String and becomes its own row; an empty vector leaves
	    // listBody with no rows.
	    Vector entityList = e.getEntityList();
	    for(int i=0; i< entityList.size(); i++){
	    	String name = (String)entityList.elementAt(i);
	    	
	    	// LIST ROW
			Tag row = new Tag("row");
			xml.append(row.open());
			
			// Add data cell for row. Contains name of the entity
			Tag data = new Tag("data", name);
			xml.append(data.toString());

			// END LIST ROW
			xml.append(row.close());
			
	    }
	    
	    // END LISTBODY
		xml.append(listBody.close());
  	    
		//close list and below body
		xml.append(list.close());
		
		xml.append(body.close());
		xml.append(page.close());
		
		return xml.toString();
	}
}
