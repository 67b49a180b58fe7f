/*
 * Renders and drives the summary page for a provisioning policy preview running in a server-side
 * preview manager. Each request may first act on the preview: start one of four preview kinds,
 * stop it, refresh, or discard it and hand control back to a policy page. Every request except
 * discard then rebuilds the page as XML with a status line, category counts and buttons, and hands
 * it to toHtml. While the preview is still running, the page carries a meta refresh that
 * re-requests this servlet with operation 5. The originating operation travels from request to
 * request as the preview_operation value.
 */
package com.ibm.itim.webclient.policy.provisioning;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.policy.simulation.PPPreviewSummary;
import com.ibm.itim.apps.ejb.policy.simulation.ProvisioningPolicyPreviewMgr;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Builds each page from a fresh summary fetched through the shared previewUtil, so the servlet
 * itself keeps no per-user state between requests.
 */
public class ProvisioningPolicyPreviewServlet
    extends ListRenderingServlet
{
	static Class servletClass;

	/**
	 * servletClass is still null while this initializer runs, so classForName loads the class and
	 * caches it in servletClass before its name is taken.
	 */
	private final static String CLASS_NAME =
		(servletClass == null
		? (servletClass = classForName("com.ibm.itim.webclient.policy.provisioning.ProvisioningPolicyPreviewServlet"))
		: servletClass).getName();
		

	private static final PDLogger trace = JLogUtil.getTraceLogger(CLASS_NAME);
	
	/**
	 * Keys looked up in the Messages bundle for cues, column headers, category labels and totals.
	 */
	private static final String RUNNING_CUE = "runningCue";
	private static final String COMPLETED_CUE = "completedCue";
	private static final String COLHEAD1 = "colHeader1";
	private static final String COLHEAD2 = "colHeader2";
	private static final String PROVISION = "provision";
	private static final String DISALLOWED = "disallowed";
	private static final String SUSPEND = "suspend";
	private static final String DELETE = "delete";
	private static final String MARK = "mark";
	private static final String ALERT = "alert";
	private static final String COMPLIANT = "compliant";
	private static final String NON_COMPLIANT = "nonCompliant";
	private static final String MODIFY = "modify";
	private static final String REVOKE = "revoke";
	private static final String CHANGE = "change";
	private static final String CLEAR = "clear";
	private static final String STATUS = "status";
	private static final String ACCOUNT_EVALUATED = "evaluated";
	private static final String EVALUATED = "evaluated";
	private static final String PREVIEW_SUMMARY = "previewSummary";
	
	/**
	 * Keys looked up in the Labels bundle by getStatusLabel, one for each numeric preview status.
	 */
	private static final String NOT_STARTED = "NOT_STARTED";
	private static final String STARTING = "STARTING";
	private static final String INITIALIZING = "INITIALIZING"; 
	private static final String PENDING = "PENDING";
	private static final String ANALYZING = "ANALYZING";
	private static final String INTERRUPTED = "INTERRUPTED";
	private static final String ABORTED = "ABORTED";
	private static final String ERROR = "ERROR";
	private static final String COMPLETE = "COMPLETE";
	private static final String INCOMPLETE = "INCOMPLETE";
	private static final String PARTITIONING = "PARTITIONING";
	private static final String PARTITIONING_COMPLETE = "PARTITIONING_COMPLETE";	
	
	/**
	 * Request parameter carrying one of the operation codes below; the same name is used in links
	 * to account_preview_list, where it carries a category number instead.
	 */
	public static final String OPERATION = "operation";
	public static final String PREVIEW_ID = "previewID";
	public static final String ACCOUNT_ID = "accountID";
	
	private static final String STOP_ALT = "stopAltText";
	private static final String DONE_ALT = "doneAltText";
	private static final String SHOW_LINKS = "showLinks";
	/**
	 * Refresh interval in seconds, used when the UI property cannot be read.
	 */
	private static final String DEFAULT_REFRESH = "10";
	/**
	 * Carries the operation that first opened the preview (1 to 4), so later refresh, stop and
	 * done requests still know which kind of preview they belong to.
	 */
	private static final String PREVIEW_OPERATION = "preview_operation";
	
	// operation values
	public static final int GEN_POLICY_ADD = 1;
	public static final int GEN_POLICY_MOD = 2;
	public static final int GEN_POLICY_DEL = 3;
	public static final int GEN_POLICY_ENF = 4;
	public static final int REFRESH = 5;
	public static final int STOP = 6;
	public static final int DONE = 7;
	public static final int GET_PAGE = 8;
	public static final int SORT = 9;
	
	/**
	 * Session attribute holding the ProvisioningPolicy that generatePreview previews.
	 */
	static final String NEW_PROV_POL = "new_prov_policy";
	
	/**
	 * Shared by all requests; it hands out the preview manager and the caller's
	 * AuthenticationObject for each request.
	 */
	ProvisioningPolicyPreviewUtil previewUtil = new ProvisioningPolicyPreviewUtil();
 		
	
	public void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
    
        // The content type is set before any branch, so the logon forward and the preview page are
        // both sent as UTF-8.
        setUTF8ContentType(res);
        // With no existing session there is no policy or preview to show, so the user is forwarded
        // to the logon page with a localized timeout message. Later helpers rely on this check and
        // read the session without testing it for null.
        HttpSession session = req.getSession(false);
        if(session == null) {
        	Locale locale = getLocale(req);
       		I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
           	String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
           	
           	req.setAttribute("message", message);                       
            getServletContext().getRequestDispatcher("/logon").forward(req, res);
            
            return;
        }
        
        String oper = req.getParameter(OPERATION);
        // On the first request, such as operation=1, no preview_operation parameter exists yet, so
        // the operation is stored as an attribute. createPreviewPage prefers that attribute and
        // writes it into the refresh link and a hidden field, so later requests send it back as a
        // parameter.
        if(req.getParameter(PREVIEW_OPERATION) == null) {
        	req.setAttribute(PREVIEW_OPERATION, oper);
        }
        try {
        	if(oper != null) {
				// A non-numeric value throws NumberFormatException, which is only logged; the page
				// below is still rendered with no action taken.
				int op = new Integer(oper).intValue();
				switch(op) {
					// A refresh needs no action, because the page built below always fetches the
					// current summary.
					case REFRESH: {
						// do nothing
						break;
					}
					case GEN_POLICY_ADD:
					case GEN_POLICY_MOD:
					case GEN_POLICY_DEL:
					case GEN_POLICY_ENF: {
						generatePreview(req, op);
						break;
					}
					case STOP: {
						stopProcessing(req);
						break;
					}
					// Discarding the preview includes another page's output, so the method returns
					// here instead of building the preview page.
					case DONE: {
						cleanupPreview(req, res);
						return;
						
					}
					default: {
						break;
					}
						
				}
        	}
        }
        catch(NumberFormatException nfe) {
        	logException(nfe);
        }
        
        
        // Reached for every operation except DONE, including unknown codes and bad numbers.
        String xml = createPreviewPage(req, res);
        toHtml(xml, req, res);
    }
    
    protected void logException(Exception e) {
        trace.exception(Level.DEBUG_MIN, this, "ERROR_OCCUR", e);
    }
    
    /**
     * Starts a preview of the session's new policy over the selected organization and optional
     * business unit. Any failure from the manager is only logged, so the following page shows
     * whatever summary the manager then reports.
     */
    private void generatePreview(HttpServletRequest req, int operationType) 
    		throws ServletException {    	
    	ProvisioningPolicyPreviewMgr previewMgr = previewUtil.getPolicyPreviewMgr(req);
    	
    	// get AuthenticationObject
    	AuthenticationObject authObj = previewUtil.getAuthenticationObject(req);
    	
    	// get the tenant
    	DistinguishedName tenantDN = authObj.getTenantDN();
    	
    	// get the new provisioning policy object
    	HttpSession session = req.getSession(false);
    	// The session is known to exist, because service returned early when it did not.
    	ProvisioningPolicy policy = (ProvisioningPolicy)session.getAttribute(NEW_PROV_POL);
    	
    	// get the currently selected organization and business unit
    	String org_dn = NavigationHelper.getSelectedOrganization(req);
    	String bu_dn = NavigationHelper.getSelectedBusinessUnit(req);	
    	
    	// get the container (organization/businessUnit)
		CompoundDN container = new CompoundDN(tenantDN);
		container.append(new DistinguishedName(org_dn));
		if(bu_dn != null){	
			container.append(new DistinguishedName(bu_dn));
		}   	
    	try{
    		// Only codes 1 to 4 reach here from service; any other code starts nothing.
    		switch(operationType) {
    			case GEN_POLICY_ADD: {
    				previewMgr.generateAddPreview(authObj, policy, container);
    				break;
    			}
    			case GEN_POLICY_MOD: {
    				previewMgr.generateChangePreview(authObj, policy, container);
    				break;
    			}
    			case GEN_POLICY_DEL: {
    				previewMgr.generateDeletePreview(authObj, policy, container);
    				break;
    			}
    			case GEN_POLICY_ENF: {
    				previewMgr.generateEnforcePolicyPreview(authObj, policy, container);
    				break;
    			}
    			default: {
    				break;
    			}
    		}   		
    	}
    	catch(ApplicationException ae) {
    		logException(ae);
    	}
    	catch(RemoteException re) {
    		logException(re);
    	}
    	catch(EnroleAuthorizationException eae) {
    		logException(eae);
    	}
    }
    
    /**
     * Asks the manager to stop the caller's running preview; failures are logged only.
     */
    private void stopProcessing(HttpServletRequest req) {
    	ProvisioningPolicyPreviewMgr previewMgr = previewUtil.getPolicyPreviewMgr(req);
    	try {
            previewMgr.stopGeneratePreview(previewUtil.getAuthenticationObject(req));
        }
        catch(EnroleAuthorizationException eae) {
        	logException(eae);
        }
        catch(ApplicationException ae) {
        	logException(ae);
        }
        catch(RemoteException re) {
        	logException(re);
        }   
        // The flag is set whether or not the stop call succeeded. showLinks then treats the
        // preview as finished, so this page drops the Stop button and shows category links.
        req.setAttribute(SHOW_LINKS, "true");
    }
    
    /**
     * Removes the caller's preview and includes the page that should follow. The originating
     * operation decides the target: 3 (delete) goes to the delete action, and anything else,
     * including a missing or non-numeric value, goes to the policy manager page.
     */
    private void cleanupPreview(HttpServletRequest req, HttpServletResponse res) 
    		throws IOException, ServletException {
    	ProvisioningPolicyPreviewMgr previewMgr = previewUtil.getPolicyPreviewMgr(req);
    	// remove the preview    	
    	try {
    		previewMgr.removePreview(previewUtil.getAuthenticationObject(req));    		
    	}
    	catch(EnroleAuthorizationException eae) {
    		logException(eae);
    	}
    	catch(ApplicationException ae) {
    		logException(ae);
    	}
	    catch(RemoteException re) {
	    	logException(re);
	    }
	    // send control back to provisioning policy definition page
	    String oper = req.getParameter(PREVIEW_OPERATION);
	    String url = "/provisioning_policy_mgr";
	    try {
	    	if(oper != null) {
				int op = new Integer(oper).intValue();
				switch(op) {	
					case GEN_POLICY_DEL: {
						url = "/provisioning_policy_delete?operation=POLICY_DELETE_ACTION";
						break;
					}
					default: {
						break;
					}
				}
	    	}
	    }
	    catch(NumberFormatException nfe) {
	    	logException(nfe);
	    }
	    // include is used rather than forward, so the target writes into this same response.
	    RequestDispatcher dispatcher = req.getRequestDispatcher(url);
        dispatcher.include(req ,res);
    }
    
    /**
     * Builds the whole page XML. It adds a meta refresh only while links are not shown, then a
     * header, a cue, a help icon, and a form holding the hidden originating operation and the
     * summary table.
     */
    private String createPreviewPage(HttpServletRequest req, HttpServletResponse res) {
    	// Get the locale for the request
        Locale locale = getLocale(req);

        // Get the instance of the I18NMessage object that we will use to localize the generated HTML
        I18NMessage messages = new I18NMessage(locale, "Messages");
        
        // get the summary info
        PPPreviewSummary summary = getSummary(req);
        
        // determine if the preview is completed or not
        boolean isLink = showLinks(req, summary.getStatus());
        
        // the preview operation is taken from the request attribute, else from the parameter
        String oper = "";
        // The attribute set in service wins over the parameter. The value is then made canonical
        // through parseInt, for example "01" becomes "1", and a non-numeric value becomes an empty
        // string.
        Object operAttribute = req.getAttribute(PREVIEW_OPERATION);
        if(operAttribute == null) {
        	oper = req.getParameter(PREVIEW_OPERATION);
        }
        else {
        	oper = (String)operAttribute;
        }
        if(oper != null) {
        	try {
        		oper = Integer.toString(Integer.parseInt(oper));
        	}
        	catch(NumberFormatException nfe) {
        		logException(nfe);
        		oper = "";
        	}
        }
        
        StringBuffer xml = new StringBuffer();
        // A running preview gets a refresh tag so the page polls the manager. A finished or
        // stopped preview does not, which ends the polling.
        if(!isLink) {
        	// the process has not completed yet, set a timer to refresh the page
        	String refresh = DEFAULT_REFRESH;
        	try {
        		// The configured value replaces the default only when the properties file is read;
        		// an IOException falls back to 10 seconds.
        		refresh = PropertiesManager.gInstance().getProperty("enrole.ui", "enrole.ui.httpRefreshSecs");
        	}
        	catch(IOException ioe) {
        		logException(ioe);
        		refresh = DEFAULT_REFRESH;
        	}
        
        	// Example result with a 10-second interval and originating operation 1:
        	// CONTENT="10;URL=prov_pol_preview?operation=5&amp;preview_operation=1&amp;path=...", with the
        	// path of the policy's page. The ampersand is written pre-escaped because it goes into XML.
        	String url = new StringBuffer()
        		.append("URL=")
        		.append("prov_pol_preview?")
        		.append("operation=")
        		.append(REFRESH)
				.append("&amp;")
				.append(PREVIEW_OPERATION)
				.append("=")
				.append(oper)
				.append(ProvisioningPolicyMgrServlet.getPathParams(req, "&amp;"))
				.toString();
        	// Example CONTENT with a 10-second interval:
        	// "10;URL=prov_pol_preview?operation=5&amp;preview_operation=1" followed by the path
        	// parameters.
        	Tag metaTag = new Tag("meta");
        	metaTag.addAttribute("HTTP-EQUIV", "Refresh");
        	metaTag.addAttribute("CONTENT", new StringBuffer().append(refresh).append(";").append(url).toString());
        	        	
        	xml.append(metaTag.toString());
        }
        
        Tag page = new Tag("page");
        page.addAttribute("name", "");
        xml.append(page.open());
               
        xml.append(createHeader(req, messages));
        Tag body = new Tag("body");
        xml.append(body.open());
        
        String cueMessage = "";
        // The completed cue is chosen whenever links are shown, which includes a preview that was
        // only stopped.
        if(isLink) {
        	cueMessage = messages.getMessage(COMPLETED_CUE);
        }
        else {
        	cueMessage = messages.getMessage(RUNNING_CUE);
        }
        
        Tag cue = new Tag("cue", cueMessage);
        xml.append(cue.toString());
        
                
        UIContext.getUIContext(req);    
        String helpTopic = "PROVISIONING_POLICIES_PREVIEW_SUMMARY";
        xml.append(HelpUtil.constructHelpIcon(getServletContext(), req, helpTopic));   
        
        // form submitted by script only: no submit button and no reset
		Tag form = new Tag("form");
		form.addAttribute("submitButton", "false");
		form.addAttribute("no_reset", "true");
		xml.append(form.open());
		
		// Sends the originating operation back with the form, so a Stop or Done submitted by
		// script still carries it.
		Tag input = new Tag("input");
		input.addAttribute("name", PREVIEW_OPERATION);
		input.addAttribute("type", "hidden");
		input.addAttribute("value", oper);
		xml.append(input.toString());
		
        xml.append(createTable(req, res, messages, summary, isLink));
        xml.append(form.close());
        xml.append(body.close());
        xml.append(page.close());
        
        return xml.toString();
    }
    
    
    /**
     * Fetches the caller's current preview summary. If the manager throws, the error is logged and
     * a default-constructed summary is returned, so the page still renders.
     */
    private PPPreviewSummary getSummary(HttpServletRequest req) {
    	ProvisioningPolicyPreviewMgr previewMgr = previewUtil.getPolicyPreviewMgr(req);
    	AuthenticationObject authObj = previewUtil.getAuthenticationObject(req);
    	try {
    		return previewMgr.getSummary(authObj);
    	}
    	catch(EnroleAuthorizationException eae) {
    		logException(eae);
    	}
    	catch(ApplicationException ae) {
    		logException(ae);
    	}
    	catch(RemoteException re) {
    		logException(re);
    	}
    	return new PPPreviewSummary();
    }
    
    
    /**
     * Decides whether the preview counts as finished. It does when stopProcessing set the flag in
     * this request, or when the status value is 4, 5, 6 or 7. getStatusLabel maps those four
     * numbers to COMPLETE, INTERRUPTED, ABORTED and ERROR.
     */
    private boolean showLinks(HttpServletRequest req, int status) {
    	boolean result = false;
    	// links are shown once the preview has been stopped
    	String showLinks = (String)req.getAttribute(SHOW_LINKS);
    	// Any non-empty value counts; stopProcessing writes "true".
    	if(showLinks != null && !showLinks.equals(""))
    		result = true;
    	
    	// The status is compared with the operation constants, whose values 4 to 7 match those
    	// status codes.
    	if(!result) {
    		previewUtil.getPolicyPreviewMgr(req);
    		previewUtil.getAuthenticationObject(req);
    		
    		// links are shown once the process has finished (complete, aborted, error, interrupted)
    		if(status == GEN_POLICY_ENF) {
    			result = true;
    		}
    		else if(status == STOP) {
    			result = true;
    		}
    		else if(status == DONE) {
    			result = true;
    		}
    		else if(status == REFRESH) {
    			result = true;
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Builds the head section. The breadcrumb path runs from the selected organization to the
     * provisioning policies label and the policy name stored in the session, and the final segment
     * is the escaped preview summary title.
     */
    protected String createHeader(HttpServletRequest req, I18NMessage messages) {
        StringBuffer xml = new StringBuffer();
        I18NMessage labels = new I18NMessage(getLocale(req), "Labels");

        Tag head = new Tag("head");
        xml.append(head.open());

        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        xml.append(pathInfo.open());


        String org = "";
        try {
            // If the organization name cannot be read, the error is logged and an empty name is
            // used in the path.
            org = NavigationHelper.getSelectedOrganizationName(req);
        } catch (NavigationException ne) {
            logException(ne);
        }
        String ppolicies = labels.getMessage("provisioningPol");
        // The session is known to exist here, because service returned early when it did not.
        String policyName = (String) req.getSession(false).getAttribute("policy_name_in_detail");
        String pathText = Path.getPath(labels, false, org, ppolicies, policyName);
        Tag path = new Tag("path", pathText);
        xml.append(path.toString());


        String finalPath = messages.getMessage("previewSummary");
        Tag pathFinal = new Tag("finalPath", TextUtility.escapeSpecialCharacters(finalPath));
        xml.append(pathFinal.toString());

        xml.append(pathInfo.close());
        xml.append(head.close());

        return xml.toString();
    }
    
    
    /**
     * Lays out the summary list in a fixed order. Row 1 holds the provisioned count (category 0).
     * Rows 2 to 4 hold grids for disallowed (1 to 4), non-compliant (5 to 8) and compliant (9 and
     * 10) with their totals. Row 5 holds errors (category 11).
     */
    private String createTable(HttpServletRequest req, 
    							HttpServletResponse res,
                                I18NMessage messages,
                                PPPreviewSummary summary,
                                boolean isLink) {    		                                                       
    	previewUtil.getPolicyPreviewMgr(req);
        previewUtil.getAuthenticationObject(req);
        
    	StringBuffer xml = new StringBuffer();
    	Tag list = new Tag("list");
        list.addAttribute("dataCols", "1");
        list.addAttribute("style", "colorHeader");
        xml.append(list.open());
        
        Tag listHeader = new Tag("listHeader");
        listHeader.addAttribute("noAbort", "true");
        listHeader.addAttribute("name", "list1");
        xml.append(listHeader.open());
        
        // The two leading &#160; entities indent the status text; an unknown status code shows as
        // its number.
        Tag statusTag = new Tag("footNote", new StringBuffer()
			.append("&#160;&#160;")
			.append(messages.getMessage(STATUS))
			.append(": ")
			.append(getStatusLabel(req, summary.getStatus()))
			.toString());
	    xml.append(statusTag.toString());
	    
	    Tag accountTotalTag = new Tag("footNote", new StringBuffer()
			.append("&#160;&#160;")
			.append(messages.getMessage(EVALUATED))
			.append(": ")
			.append(summary.getAccountsAffectedTotal())
			.toString());
	    xml.append(accountTotalTag.toString());
	    	    
	    // Passing isLink hides the Stop button once the preview is finished or stopped.
	    xml.append(getButtons(req, messages, isLink));
	    
	    String detailsLabel = messages.getMessage(COLHEAD1);
	    Tag colHeader2 = new Tag("colHeader", detailsLabel);
	    xml.append(colHeader2.toString());
	    
	    String valuesLabel = messages.getMessage(COLHEAD2);
	    Tag colHeader3 = new Tag("colHeader", valuesLabel);
	    xml.append(colHeader3.toString());
	    
	    xml.append(listHeader.close());
	    
	    Tag listBody = new Tag("listBody");
	    xml.append(listBody.open());
	    
	    // row for provisioned category (category 0)
	    String provURL = createListLink(0);
	    Tag row1 = new Tag("row");
	    xml.append(row1.open());
	    
	    int provCount = summary.getCountsByCategory(0);
	    String provisionLabel = "";
	    // A label becomes a link only when the preview is finished and the count is non-zero. For
	    // example, 0 provisioned accounts always gives plain text, even after completion.
	    if(provCount == 0) {
	    	provisionLabel = getText(false, messages.getMessage(PROVISION), provURL);
	    }
	    else {
	    	provisionLabel = getText(isLink, messages.getMessage(PROVISION), provURL);
	    }
	    Tag cell1 = new Tag("data", provisionLabel);
	    xml.append(cell1.toString());
	    
	    Tag cell2 = new Tag("data", new Integer(provCount).toString());
	    xml.append(cell2.toString());	    
	    
	    xml.append(row1.close());
	    
	    Tag row2 = new Tag("row");
	    xml.append(row2.open());
	    	    
	    // Group headings are never links; only the individual category rows inside the grids can
	    // be.
	    String disallowedLabel = getText(false, messages.getMessage(DISALLOWED), "");
	    Tag cell3 = new Tag("data");
	    xml.append(cell3.open());
	    xml.append(disallowedLabel);
	    // create the grid (disallowed categories 1 to 4)
	    Tag gridTag = new Tag("grid");
	    xml.append(gridTag.open());
	    
	    xml.append(createRow(req, isLink, 1, summary.getCountsByCategory(1)));
	    xml.append(createRow(req, isLink, 2, summary.getCountsByCategory(2)));
	    xml.append(createRow(req, isLink, 3, summary.getCountsByCategory(3)));
	    xml.append(createRow(req, isLink, 4, summary.getCountsByCategory(4)));
	    
	    xml.append(gridTag.close());
	    
	    xml.append(cell3.close());
	    
	    Tag cell4 = new Tag("data", new Integer(summary.getDisallowedTotal()).toString());
	    xml.append(cell4.toString());	    
	    
	    xml.append(row2.close());
	    
	    Tag row3 = new Tag("row");
	    xml.append(row3.open());
	    
	    String nonCompliantLabel = getText(false, messages.getMessage(NON_COMPLIANT), "");
	    Tag cell5 = new Tag("data");
	    xml.append(cell5.open());
	    xml.append(nonCompliantLabel);
	    // create the grid (non-compliant categories 5 to 8)
	    Tag gridTag2 = new Tag("grid");
	    xml.append(gridTag2.open());
	    
	    xml.append(createRow(req, isLink, 5, summary.getCountsByCategory(5)));
	    xml.append(createRow(req, isLink, 6, summary.getCountsByCategory(6)));
	    xml.append(createRow(req, isLink, 7, summary.getCountsByCategory(7)));
	    xml.append(createRow(req, isLink, 8, summary.getCountsByCategory(8)));
	    
	    xml.append(gridTag2.close());
	    
	    xml.append(cell5.close());
	    
	    Tag cell6 = new Tag("data", new Integer(summary.getNonCompliantTotal()).toString());
	    xml.append(cell6.toString());
	    
	    xml.append(row3.close());
	    
	    Tag row4 = new Tag("row");
	    xml.append(row4.open());
	    
	    String compliantLabel = getText(false, messages.getMessage(COMPLIANT), "");
	    Tag cell7 = new Tag("data", compliantLabel);
	    xml.append(cell7.open());
	    xml.append(compliantLabel);
	    // create the grid (compliant categories 9 and 10)
	    Tag gridTag3 = new Tag("grid");
	    xml.append(gridTag3.open());
	    
	    xml.append(createRow(req, isLink, 9, summary.getCountsByCategory(9)));
	    xml.append(createRow(req, isLink, 10, summary.getCountsByCategory(10)));	    
	    
	    xml.append(gridTag3.close());
	    
	    xml.append(cell7.close());
	    
	    Tag cell8 = new Tag("data", new Integer(summary.getCompliantTotal()).toString());
	    xml.append(cell8.toString());	    
	    
	    xml.append(row4.close());
	    
	    Tag row5 = new Tag("row");
	    xml.append(row5.open());
	    
	    // row for errors (category 11)
	    String errorURL = createListLink(11);
	    // The error row uses the summary's error total rather than a per-category count, but it
	    // links to category 11 the same way.
	    int errorCount = summary.getErrorsTotal();
	    String errorLabel = "";
	    if(errorCount == 0) {
	    	errorLabel = getText(false, messages.getMessage(ERROR), errorURL);
	    }
	    else {
	    	errorLabel = getText(isLink, messages.getMessage(ERROR), errorURL);
	    }
	    Tag cell9 = new Tag("data", errorLabel);
	    xml.append(cell9.toString());
	    Tag cell10 = new Tag("data", new Integer(errorCount).toString());
	    xml.append(cell10.toString());
	    
	    xml.append(row5.close());
	    
	    xml.append(listBody.close());
	    xml.append(list.close());
	    
        return xml.toString();        
    }
    
    /**
     * Builds one grid row: a category label, linked when isLink holds and count is non-zero, next
     * to its count. For example, category 6 with 3 accounts on a finished preview links "revoke"
     * to account_preview_list?operation=6.
     */
    private String createRow(HttpServletRequest req, boolean isLink, int category, int count) {
    	String url = createListLink(category);
    	String categoryLabel = getCategoryLabel(req, isLink, category);
    	if(count == 0)
    		isLink = false;
    	String categoryXML = getText(isLink, categoryLabel, url);
    	return createGridRow(categoryXML, count);
    }
    
    /**
     * Maps a category number to its label. Categories 1 and 5 share suspend, 3 and 7 share mark,
     * and 4 and 8 share alert, because each group uses the same actions. The isLink argument does
     * not affect the result.
     */
    private String getCategoryLabel(HttpServletRequest req, boolean isLink, int category) {
    	I18NMessage messages = new I18NMessage(getLocale(req), "Messages");
    	String categoryLabel = "";
    	switch(category) {
    		case 0: {
    			return messages.getMessage(PROVISION);
    		}
    		case 1:
    		case 5: {
    			return messages.getMessage(SUSPEND);
    		}
    		case 2: {
    			return messages.getMessage(DELETE);
    		}
    		case 3:
    		case 7: {
    			return messages.getMessage(MARK);
    		}
    		case 4:
    		case 8: {
    			return messages.getMessage(ALERT);
    		}
    		case 6: {
    			return messages.getMessage(REVOKE);
    		}
    		case 9: {
    			return messages.getMessage(CHANGE);
    		}
    		case 10: {
    			return messages.getMessage(CLEAR);
    		}
    		case 11: {
    			return messages.getMessage(ERROR);
    		}
    		// Any number outside 0 to 11 gives an empty label.
    		default: {
    			return categoryLabel;
    		}
    	}
    }
    
    /**
     * Maps the manager's numeric status to a localized label for codes 0 to 10. Any other code is
     * shown as its number, for example 12 gives "12".
     */
    private String getStatusLabel(HttpServletRequest req, int status) {
    	I18NMessage labels = new I18NMessage(getLocale(req), "Labels");
    	String statusStr = "";
    	
    	switch (status) {
    		
			case 0: {
				return labels.getMessage(STARTING);
			}
			case 1: {
				return labels.getMessage(INITIALIZING);
			}
			case 2: {
				return labels.getMessage(PARTITIONING);
			}
			case 3: {
				return labels.getMessage(ANALYZING);
			} 
			case 4: {
				return labels.getMessage(COMPLETE);
			}
			case 5: {
				return labels.getMessage(INTERRUPTED);
			}
			case 6: {
				return labels.getMessage(ABORTED);
			}
			case 7: {
				return labels.getMessage(ERROR);
			}
			case 8: {
				return labels.getMessage(PENDING);
			}
			case 9: {
				return labels.getMessage(PARTITIONING_COMPLETE);
			}
			case 10: {
				return labels.getMessage(INCOMPLETE);
			}
			default:{
				return Integer.toString(status);
			}
		}
    	
    }
    
    /**
     * Returns the text wrapped in an anchor when isLink is true; otherwise it returns the text
     * unchanged.
     */
    private String getText(boolean isLink, String text, String url) {
    	if(isLink) {
    		Tag link = new Tag("a", text);
            link.addAttribute("href", url);
            return link.toString();
    	}
    	else {
    		return text;
    	}
    }
    
    /**
     * The target is a script call that submits the page's body form. For example, 3 gives
     * javascript:submitTarget(document.forms.body, 'account_preview_list?operation=3').
     */
    private String createListLink(int operation) {
        return new StringBuffer()
			.append("javascript:submitTarget(document.forms.body, '")
			.append("account_preview_list?")
			.append(OPERATION)
			.append("=")
			.append(operation)
			.append("')")
			.toString();
    }   
    
    /**
     * Produces a boxRow with two gridCells: the label markup and the count as decimal text.
     */
    private String createGridRow(String cellContent1, int cellContent2) {
        StringBuffer xml = new StringBuffer();
        Tag boxRow = new Tag("boxRow");
        xml.append(boxRow.open());

        Tag boxCell2 = new Tag("gridCell", cellContent1);
        xml.append(boxCell2.toString());

        Tag boxCell3 = new Tag("gridCell", new Integer(cellContent2).toString());
        xml.append(boxCell3.toString());

        xml.append(boxRow.close());

        return xml.toString();
    }
    
    /**
     * The buttons post back to this servlet with the operation code as the script's third
     * argument: 6 stops the preview and 7 discards it. The Done button is always present.
     */
    private String getButtons(HttpServletRequest req, I18NMessage labels, boolean omitStop) {
        StringBuffer xml = new StringBuffer();
        
        if (!omitStop) {
            xml.append(getButton("javascript:submitTarget(document.forms.body, 'prov_pol_preview', '" + STOP + "')", 
            						labels.getMessage(STOP_ALT), "buttonstop"));
        }

        xml.append(getButton("javascript:submitTarget(document.forms.body, 'prov_pol_preview', '" + DONE + "')", 
        							labels.getMessage(DONE_ALT), "buttondone"));
                
        return xml.toString();
    }

    /**
     * Packs a button as url, alt text and image-type elements in that order; buttonType names the
     * image, such as buttonstop or buttondone.
     */
    protected String getButton(String url, String altText, String buttonType) {
        StringBuffer xml = new StringBuffer();
        Tag button = new Tag("button");
        xml.append(button.open());

        Tag urlTag = new Tag("url", url);
        xml.append(urlTag.toString());

        Tag alt = new Tag("alt", altText);
        xml.append(alt.toString());

        Tag image = new Tag("image", buttonType);
        xml.append(image.toString());

        xml.append(button.close());

        return xml.toString();
    }

	/**
     * Loads a class by name, reporting a missing class as NoClassDefFoundError.
     * @param className
     * @return Class for name
     */
    static Class classForName (String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an Error, so the static initializer of CLASS_NAME
            // fails instead of requiring a checked exception to be handled.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
