package com.ibm.itim.webclient.policy.provisioning;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.policy.simulation.PPPreviewAccount;
import com.ibm.itim.apps.ejb.policy.simulation.PPPreviewAccountError;
import com.ibm.itim.apps.ejb.policy.simulation.ProvisioningPolicyPreviewMgr;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.XMLExceptionUtil;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet class responsible for rendering account lists
 */
public class AccountPreviewListServlet extends ListRenderingServlet {

  private static final String      CLASS_NAME = ProvisioningPolicyPreviewServlet.class.getName();
  private static final PDLogger    trace      = JLogUtil.getTraceLogger( CLASS_NAME );
  
  ProvisioningPolicyPreviewUtil previewUtil = new ProvisioningPolicyPreviewUtil();
  
  // Properties for the cue at the top of the form
  private static final String CUE_PROV = "cueProvision";
  private static final String CUE_SUSPEND_DISALLOWED = "cueSuspsendDisallowed";
  private static final String CUE_DEPROV = "cueDeprovision"; 
  private static final String CUE_FLAG_DISALLOWED = "cueFlagDisallowed";
  private static final String CUE_ALERT_DISALLOWED = "cueAlertDisallowed"; 
  private static final String CUE_SUSPEND_NONCOMPLIANT = "cueSuspendNonCompliant";
  private static final String CUE_MODIFY = "cueModify";
  private static final String CUE_ALERT_NONCOMPLIANT = "cueAlertNonCompliant";
  private static final String CUE_REVOKE = "cueRevoke";
  private static final String CUE_UNFLAG = "cueUnflag";
  // ****************

  private static final String CUE_ERROR = "cueError";
  private static final String CUE_FLAG_NONCOMPLIANT = "cueFlagNonCompliant";
  private static final String STEP = "step";
  private static final String ATTRIBUTE_NAME = "attributeName";
  private static final String DESCRIPTION = "description";
  private static final String PREVIEW_DETAIL = "preview_detail";
  
  /**
   * Returns an XML representation of an HTML list of accounts each of which when 
   * clicked on will display a pop-up window with all base and non-base attributes 
   * for the chosen account.
   */
  public void service(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
    	
	setUTF8ContentType(res);
	HttpSession session = req.getSession(false);		
	// With no session there is nothing to list, so the user is sent to the logon page with a
	// timeout message.
	if ( session == null ) {
		Locale locale = getLocale( req );
		I18NMessage i18NMessage = new I18NMessage( locale, "tmsMessages" );
		String message = i18NMessage.getMessage( "main.jsp.sessionTimeout" );
		req.setAttribute( "message", message );		
		getServletContext().getRequestDispatcher( "/logon" ).forward( req, res );
		
	} else {

	    StringBuffer xml = new StringBuffer();
	    
	    String operation = req.getParameter("operation");
	    // The operation parameter must be a decimal integer. It is the preview result category, 0
	    // to 11, and it picks both the cue text and which accounts are listed.
	    int op = (new Integer(operation)).intValue();
	    
	    // 11 is the error result category
	    if (op == 11) {
	    	// Category 11 lists errors, not accounts, so it gets its own layout with a single
	    	// description column.
	    	xml = createErrorListXML(req, res, op);
	    } else {
	    	xml = createListXML(req, res, op);
	    }
	    
	    String listXML = xml.toString();	    	    	  	    
	    Map params = new HashMap(1);
	    // step 9 re-sorts the account results
	    params.put("use_list", "account_preview_list?operation=" + operation + "&amp;" +
	    		STEP + "=" + 9);
	    // The list XML is passed with the re-sort URL so the column headers can link to it.
	    toHtml(listXML, params, req, res, true);    	 
	}
  }
  
  /** 
   * Generate the list XML for displaying account list.
   * 
   * @param req the request
   * @param res the response
   * @param previewCategory the result which the accounts belong to
   * @return an XML representation of an HTML list
   */
  private StringBuffer createListXML(HttpServletRequest req, 
			                         HttpServletResponse res, 
			                         int previewCategory) {      

	ProvisioningPolicyPreviewMgr previewMgr = previewUtil.getPolicyPreviewMgr(req);
	Locale locale = getLocale(req);
	I18NMessage messages = new I18NMessage( locale, "Messages" );      
	I18NMessage labels = new I18NMessage( getLocale(req), "Labels" );
	I18NMessage customLabels = new I18NMessage( getLocale(req), "CustomLabels" );
	
	// Add a descriptive cue at the top of the page
	StringBuffer xmlList = new StringBuffer();
	Tag page = new Tag( "page" );
	xmlList.append( page.open() );
	xmlList.append( createHeader(req, messages) );
	Tag body = new Tag( "body" );
	xmlList.append( body.open() );
	// Get the correct text for the Cue        
	String cueMessage = "";
	// getCueKey returns an empty key for a category outside 0 to 11, so the cue is looked up with
	// that empty key.
	cueMessage = messages.getMessage( getCueKey(previewCategory) );
	Tag cue = new Tag( "cue", cueMessage );
	xmlList.append( cue.toString() );
	UIContext.getUIContext(req);        
	String helpTopic = "PROVISIONING_POLICIES_PREVIEW_ACCOUNT";
	xmlList.append( HelpUtil.constructHelpIcon(this.getServletContext(), 
	                                          req, 
	                                          helpTopic ) );
      
	// Start the list tag
    Tag list = new Tag("list");
    xmlList.append(list.open());
      
    // Create the list header
    Tag listHeader = new Tag("listHeader");
    listHeader.addAttribute( "noAbort","true" );
    xmlList.append(listHeader.open());

    // Create a 'Done' button
    xmlList.append(getButton("javascript:submitTarget(document.forms.body, 'prov_pol_preview', '"
                             + 6
                             + "')", labels.getMessage("Done"), "buttondone"));
      
    // Set up the column headers
    // Empty column for check boxes
    Tag colHeader = new Tag("colHeader");        
    // This blank header matches the blank first data cell in every row, keeping columns aligned.
    xmlList.append(colHeader.toString());        

    String nameLabel = customLabels.getMessage("eruid");
    Tag colHeader2 = new Tag("colHeader", nameLabel);
    // The name attribute is the sort key that a step 9 request passes back as sortBy.
    colHeader2.addAttribute( "name", "ACCT_UID" );
    xmlList.append(colHeader2.toString());

    String captionLabel = customLabels.getMessage("erservicename");
    Tag colHeader3 = new Tag("colHeader", captionLabel);
    colHeader3.addAttribute( "name", "SERVICE_NAME" );
    xmlList.append(colHeader3.toString());

    String ownerLabel = customLabels.getMessage("owner");
    Tag colHeader4 = new Tag("colHeader", ownerLabel);
    colHeader4.addAttribute( "name", "OWNER_NAME");
    xmlList.append(colHeader4.toString());
      
    // Category 0 is the provisioning cue. Its list has no status column, so the header here and
    // the data cells below must use the same test.
    if (previewCategory != 0) {
    	String statusLabel = customLabels.getMessage("status");
    	Tag colHeader5 = new Tag("colHeader", statusLabel);
    	colHeader5.addAttribute( "name", "STATUS");
    	xmlList.append(colHeader5.toString());     
    }

    // Close the list header
    xmlList.append(listHeader.close());
      
    // Generate the list body
    Tag listBody = new Tag("listBody");
    xmlList.append(listBody.open());
      
    // Iterate through the accounts returned and create a new row for each
    // one.
    Collection accountPreviews = getAccountList(req, previewMgr, previewCategory);
    String step = req.getParameter(STEP);

    String activeLabel = labels.getMessage("active");
    String inactiveLabel = labels.getMessage("inactive");
    String statusStr = "";      

    // When a step 9 request came back empty, the list is fetched again. That second call also goes
    // through step 9, so it re-sorts and then reads the results once more.
    if (accountPreviews.size() == 0 
    		   && step != null
    		   && (new Integer(step)).intValue() == 9) {
    	accountPreviews = getAccountList(req, previewMgr, previewCategory);       	    
    }
      
    if (accountPreviews != null
    	&& accountPreviews.size() > 0) {      	
      Iterator it = accountPreviews.iterator();
      
      while (it.hasNext()) {
        PPPreviewAccount previewAccount = (PPPreviewAccount)it.next();
          
        // Status 1 is shown as inactive. Any other value is shown as active.
        if (previewAccount.getStatus() == 1) {
            statusStr = inactiveLabel;
        }        
        else {
            statusStr = activeLabel;
        }
          
        Tag rowTag = new Tag("row");
        xmlList.append(rowTag.open());
          
        Tag link = new Tag("a", TextUtility.escapeSpecialCharacters(previewAccount.getAccountUID()));
        String accountStr = "";
        // An account gets a pop-up link only if it has attributes to show. Otherwise its UID is
        // written as plain escaped text.
        if (previewAccount.getNumOfAttributes() > 0) {
            // The account ID is escaped before it goes into the JavaScript href, and the UID is
            // escaped separately for the link text.
            link.addAttribute("href", createAttributeListLink(TextUtility.escapeSpecialCharacters(previewAccount.getAccountID())));
            accountStr = link.toString();
        }                    
        else {
      	  accountStr = TextUtility.escapeSpecialCharacters(previewAccount.getAccountUID());
        }
          
        // The first column is for the check boxes - leave blank
        Tag dataTag = new Tag("data");
        xmlList.append(dataTag.open() + "" + dataTag.close());            
        xmlList.append(dataTag.open() + accountStr + dataTag.close());
        xmlList.append(dataTag.open() + TextUtility.escapeSpecialCharacters(previewAccount.getServiceName()) + dataTag.close());
        xmlList.append(dataTag.open() + TextUtility.escapeSpecialCharacters(previewAccount.getOwnerName()) + dataTag.close());
        if (previewCategory != 0) {
      	  xmlList.append(dataTag.open() + statusStr + dataTag.close());
        }
        xmlList.append(rowTag.close());
      }      
    }
      
    // Close the list body
    xmlList.append(listBody.close());
    
    // Add the page control links
    int pageCount = 0;
    try {
    	// If the page count cannot be read, the failure is logged and pageCount stays 0, so no
    	// page links are rendered.
    	pageCount = previewMgr.getAccountPageCount(previewUtil.getAuthenticationObject(req));
    }
    catch (EnroleAuthorizationException eae) {
    	previewUtil.logException("createListXML",  eae);
    }
    catch (RemoteException re) {
    	previewUtil.logException("createListXML",  re);
    }
    catch (ApplicationException ae) {
    	previewUtil.logException("createListXML",  ae);
    }
    // Page links post back with step 8, and getAccountList then loads the page given by pageNo.
    if (pageCount > 0) {
    	// step 8 shows the requested page
    	String pageLinks = SearchUtility.getPageLinks(req, pageCount, 
    			                                      "account_preview_list?operation=" + previewCategory + "&amp;" + 
    			                                      STEP + "=" + 8);
    	if (pageLinks != null) {
    		xmlList.append(pageLinks);
    	}
    }
      
    // Close the list and page tags
    xmlList.append(list.close());
    xmlList.append(body.close());
    xmlList.append(page.close());            
     
    return xmlList;					
  }
  
  /**
   * Generate the list XML for displaying errors
   * 
   * @param req the request
   * @param res the response
   * @param previewCategory the result which the accounts belong to
   * @return an XML representation of an HTML list
   */
  private StringBuffer createErrorListXML( HttpServletRequest req, 
		                                   HttpServletResponse res, 
		                                   int previewCategory ) {
	  
	ProvisioningPolicyPreviewMgr previewMgr = previewUtil.getPolicyPreviewMgr(req);
	Locale locale = getLocale(req);
	I18NMessage messages = new I18NMessage( locale, "Messages" );      
	I18NMessage labels = new I18NMessage( getLocale(req), "Labels" );
	// The result of this call is not used.
	new I18NMessage( getLocale(req), "CustomLabels" );
	
	// Add a descriptive cue at the top of the page
	StringBuffer xmlList = new StringBuffer();
	Tag page = new Tag( "page" );
	xmlList.append( page.open() );
	xmlList.append( createHeader(req, messages) );
	Tag body = new Tag( "body" );
	xmlList.append( body.open() );
	// Get the correct text for the Cue        
	String cueMessage = "";
	cueMessage = messages.getMessage( getCueKey(previewCategory) );
	Tag cue = new Tag( "cue", cueMessage );
	xmlList.append( cue.toString() );
	// Only the myOrganization and provisioning contexts get a help topic. In any other context the
	// help icon is built with an empty topic.
	String uiContext = UIContext.getUIContext(req);
	String helpTopic = "";
	if ( uiContext.equals("myOrganization") ) {
		helpTopic = "ORG_ACI_LISTTAB_ADD_aciDetail_attributeDetail";                    
	} else if ( uiContext.equals("provisioning") ) {
		helpTopic = "PROVISIONING_ACI_LISTTAB_ADD_aciDetail_attributeDetail";             
	} 
	xmlList.append( HelpUtil.constructHelpIcon( this.getServletContext(), 
	                                          req, 
	                                          helpTopic ) );
      
	//Start the list tag
    Tag list = new Tag("list");
    xmlList.append(list.open());
      
    // Create the list header
    Tag listHeader = new Tag("listHeader");
    listHeader.addAttribute( "noAbort", "true" );
    xmlList.append(listHeader.open());

    // Create a 'Done' button
    xmlList.append(getButton("javascript:submitTarget(document.forms.body, 'prov_pol_preview', '"
                             + 6
                             + "')", labels.getMessage("Done"), "buttondone"));
      
    // Set up the column headers
    String descriptionLabel = labels.getMessage("description");
    Tag colHeaderDescription = new Tag("colHeader", descriptionLabel);
    xmlList.append(colHeaderDescription.toString());               

    // Close the list header
    xmlList.append(listHeader.close());
      
    // Generate the list body
    Tag listBody = new Tag("listBody");
    xmlList.append(listBody.open());
      
    // Iterate through the errors returned and create a new row for each
    // one.
    Collection accountErrors = null;
    
    // Errors are fetched only for category 11. For any other category the list body is left empty.
    if ( previewCategory == 11 ) {
    	accountErrors = getErrorList(req, previewMgr);
    }
    if (accountErrors != null
    	&& accountErrors.size() > 0) {   
    	// Each newline in a description is replaced with <br/> after escaping. Escaping first
    	// keeps the inserted <br/> from being escaped, so it stays a real line break.
    	char lf = '\n';
    	Iterator it = accountErrors.iterator();		      
    	while (it.hasNext()) {
    		PPPreviewAccountError previewError = 
    			(PPPreviewAccountError)it.next();
        
    		Tag rowTag = new Tag("row");
    		xmlList.append(rowTag.open());
         
    		// Line breaks in the description become <br/>
    		Tag dataTag = new Tag("data");
    		// The description is localized for the request locale before it is escaped.
    		xmlList.append(dataTag.open() + TextUtility.escapeCharacter( TextUtility.escapeSpecialCharacters( XMLExceptionUtil.localize( previewError.getI18NDescription(), locale ) ),
                    															new StringBuffer().append(lf).append("").toString(), // NON-NLS-1
                    															"<br/>" ) + dataTag.close()); // NON-NLS-1
    		xmlList.append(rowTag.close());            
    	}      
    }
      
    // Close the list body
    xmlList.append(listBody.close());
     
    // Close the list and page tags
    xmlList.append(list.close());
    xmlList.append(body.close());
    xmlList.append(page.close());            
     
    return xmlList;					
  }
  
  private Collection getAccountList(HttpServletRequest req, 
                                    ProvisioningPolicyPreviewMgr previewMgr, 
                                    int previewCategory) {      
	// Any step value other than 8, 9 or no step at all falls through every branch and returns this
	// empty Vector.
	Collection accountPreviews = new Vector(0);
	try {
		/* getAccountList handles these cases:
		 *  1) Displaying a page not initially invoked (8)
		 *  2) Sorting and invoking (9)
		 *  3) Initial invocation (no step)
		 *  Any other step yields an empty list.
		 */
		String step = req.getParameter(STEP); 

		if ((step != null) 
			&& ((new Integer(step)).intValue() == 8)) {
			String pageNo = req.getParameter("pageNo");
			// Step 8 needs a pageNo parameter holding a decimal integer.
			int nextPage = (new Integer(pageNo)).intValue();	    	
		accountPreviews = previewMgr.getAccountPage(previewUtil.getAuthenticationObject(req), 
				nextPage);
		} else if ((step != null)
				   && ((new Integer(step)).intValue() == 9)) {
			String sortBy = req.getParameter("sortBy");
			// Step 9 re-sorts the results held by the preview manager, using sortBy and the order
			// from the request, and then reads them back for the category.
			int order = getSortOrder(req);
			previewMgr.reSortAccountResults( previewUtil.getAuthenticationObject(req), 
					sortBy, order );
			accountPreviews = previewMgr.getAccountResults( previewUtil.getAuthenticationObject(req), 
					getLocale( req ), 
					previewCategory,
					true );
		} else if ( step == null ) {
			accountPreviews = previewMgr.getAccountResults(previewUtil.getAuthenticationObject(req), 
					getLocale( req ), 
					previewCategory,
					true);    		
		} 
	}
    catch (EnroleAuthorizationException eae) {
      previewUtil.logException("getAccountList",  eae);
      // On failure the caller always gets an empty collection rather than null, so its size check
      // is always safe to call.
      accountPreviews = new Vector(0);
    }
    catch (RemoteException re) {
      previewUtil.logException("getAccountList",  re);
      accountPreviews = new Vector(0);
    }
    catch (ApplicationException ae) {
      previewUtil.logException("getAccountList",  ae);
      accountPreviews = new Vector(0);
    }
    
    return accountPreviews;
  }
  
  /**
   * Create a link that points to the attribute list servlet
   * @param accountID
   * @return the href
   */
  private String createAttributeListLink(String accountID) {
    // Create the href param for the found account       
    return new StringBuffer()
               .append("javascript:showPopup('attribute_preview_list?accountID=")
               .append(accountID)
               .append("', 'attribute_preview', 400, 640)").toString();
  }
  
  /**
   * Get a list of errors to display for the requested previewCategory
   * @param req the request
   * @param previewMgr
   * @return Collection of errors to display
   */
  private Collection getErrorList(HttpServletRequest req, 
		                          ProvisioningPolicyPreviewMgr previewMgr) {
    try {
    	return previewMgr.getErrors(previewUtil.getAuthenticationObject(req));
    }
    catch (EnroleAuthorizationException eae) {
    	previewUtil.logException("getErrorList",  eae);
    }
    catch (RemoteException re) {
    	previewUtil.logException("getErrorList",  re);
    }
    catch (ApplicationException ae) {
    	previewUtil.logException("getErrorList",  ae);
    }
    // On any failure an empty immutable list is returned, so the caller renders a body with no
    // rows.
    return Collections.EMPTY_LIST;
  }
  
  
  /**
   * Get the properties key for the correct cue to display on the list view.
   * @param previewCategory the category of accounts being displayed
   * @return the cue properties key
   */
  private String getCueKey(int previewCategory) {
    String cueKey = "";
    // Categories with no case here, including negative values, leave cueKey as the empty string.
    switch (previewCategory) {
    case 0 :
    	cueKey = CUE_PROV;
      break;
    case 1 :
    	cueKey = CUE_SUSPEND_DISALLOWED;
      break;
    case 2 :
    	cueKey = CUE_DEPROV;
      break;
    case 3 :
    	cueKey = CUE_FLAG_DISALLOWED;
      break;
    case 4 :
    	cueKey = CUE_ALERT_DISALLOWED;
      break;
    case 5 :
    	cueKey = CUE_SUSPEND_NONCOMPLIANT;
      break;
    case 6 :
    	cueKey = CUE_REVOKE;
      break;
    case 7 :
    	cueKey = CUE_FLAG_NONCOMPLIANT;
      break;
    case 8 :
    	cueKey = CUE_ALERT_NONCOMPLIANT;
      break;
    case 9 :
    	cueKey = CUE_MODIFY;
      break;
    case 10 :
    	cueKey = CUE_UNFLAG;
      break;
    case 11 :
    	cueKey = CUE_ERROR;
      break;
    }
    return cueKey;
  }      
      
  /**
   * Create the XML header.
   * 
   * @param req the request
   * @param messages localized message resources
   * @return a header XML 
   */
  protected String createHeader(HttpServletRequest req, I18NMessage messages) {

    StringBuffer xml = new StringBuffer();
    I18NMessage labels = new I18NMessage(getLocale(req), "Labels");

    // header start
    Tag head = new Tag( "head" );
    xml.append( head.open() );
    // pathInfo start
    Tag pathInfo = new Tag("pathInfo");
    // The text direction comes from the Labels bundle of the request locale.
    pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels)); 
    xml.append( pathInfo.open() );

    // path
    String org = "";
    try {
    	// If no organization can be resolved, the failure is logged and org stays empty in the
    	// path.
    	org = NavigationHelper
    		.getSelectedOrganizationName( req );
    }
    catch ( NavigationException ne ) {
      // Log it
      previewUtil.logException("createHeader", ne);
    }

    String ppolicies = labels.getMessage("provisioningPol");
    // This assumes a session exists. service only calls this when getSession(false) returned one.
    String policyName = (String)req.getSession(false).getAttribute("policy_name_in_detail");
    String pathText = Path.getPath( labels, false, org, ppolicies, policyName);
    Tag path = new Tag("path", pathText );
    xml.append( path.toString() );

    // final path
    String finalPath =  messages.getMessage(PREVIEW_DETAIL);        
    // The final path text is escaped because it is placed directly inside the XML.
    Tag pathFinal = new Tag("finalPath", TextUtility.escapeSpecialCharacters(finalPath) );
    xml.append( pathFinal.toString());
    // pathInfo end
    xml.append( pathInfo.close() );
    // head end
    xml.append(head.close());
      
    return xml.toString();
  }
      
  /**
   * Shortcut method for building a button.
   * @param url the backing url
   * @param altText the alt text
   * @param buttonType the button type (image to display)
   * @return the xml button
   */
  protected String getButton(String url, String altText, String buttonType) {
    // The output order is url, alt, then image inside a single button element.
    StringBuffer xml = new StringBuffer();
    Tag button = new Tag("button");
    xml.append(button.open());

    // add url
    Tag urlTag = new Tag("url", url);
    xml.append(urlTag.toString());

    // add alternate text
    Tag alt = new Tag("alt", altText);
    xml.append(alt.toString());

    // add type
    Tag image = new Tag("image", buttonType);
    xml.append(image.toString());

    xml.append(button.close());
    return xml.toString();
  }               
}
