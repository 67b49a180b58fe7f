/*
 * Serves a pop-up page that lists the account attributes of the service profile behind a
 * provisioning policy entitlement, so the user can check attributes to add as entitlement
 * parameters. service resolves the session, locale and entitlement, records the checkboxes
 * submitted with the request, and asks constructDefaultAttrListXML for the page XML, which toHtml
 * renders. constructDefaultAttrListXML works out the service profile from the entitlement target
 * and gets one page of attributes from getPageAccountAttribute. On a page number below 1,
 * getPageAccountAttribute loads, sorts and caches the full list in the session; later pages are
 * read from that cached list. Checkbox choices are kept per page under the "attribute_name" key,
 * so each row can be shown checked again when the user pages back.
 */
package com.ibm.itim.webclient.policy.provisioning;

import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.domain.EntityManager;
import com.ibm.itim.apps.ejb.domain.EntityManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.jaas.spi.PlatformPrincipal;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.SortLabelUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.log.Level;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.ejb.FinderException;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet receives all client REQueST to get a list of default attibute 
 * names and displays them for user to select.
 */
public class ProvisioningDefaultAttrListServlet
    extends EntitlementConstraintsServlet {
    /**
     * Used both as the trace logger name and as the class argument in every exception log call
     * below.
     */
    private static final java.lang.String CLASS_NAME =
        ProvisioningDefaultAttrListServlet.class.getName();

    private static final com.ibm.log.PDLogger traceLogger =
        com.ibm.itim.logging.JLogUtil.getTraceLogger(CLASS_NAME);

    final static String SORT_BY = "sortBy";
    final static String SORT_TYPE = "sortType";
    final static String ORDER = "sortOrder";
    final static String SORT_BY_ANCHOR = "anchor";

    final static String SORT_ORDER_ASC = "ascending";
    final static String SORT_BY_COL = "2";

    private static final String NO_CHECKBOX_TO_ADD =
        "provisioningNoAttributeSelectedAdd";
    private static final String ADD_ACCOUNT_ATTRIBUTE =
        "provisioningAddAccountAttribute";
    
    private static final String PAGE_NAME = "Service Profile Attribute Page";
    private static final String ATTRIBUTE_LIST_CUE_KEY =
        "provisioningDefaultAttrListCue";

    /**
     * Passed as the list's dataCols attribute; the list also declares one action column for the
     * checkbox.
     */
    private static final String DATA_COL = "2";

    private static final String ENROLE_PROPERTIES = "enrole";
    
    /**
     * Opening of a JavaScript URL that is left unterminated, so callers append the remaining
     * quoted arguments and the closing parenthesis.
     */
    protected static final String JS_CHANGE_ATTR_TO_LIST =
        "javascript:changeAttributeToList(document.forms['body'],'";
    
   public void init(javax.servlet.ServletConfig config)
        throws javax.servlet.ServletException {
        super.init(config);
    }

   /**
    * This method receives all client REQueSTs and forwards an appropriate XML RESponSE.
    * 
    * @param req
    *            HttpServletRequest
    * @param res
    *            HttpServletResponse
    */
    public void service(HttpServletRequest req, HttpServletResponse res)
        throws javax.servlet.ServletException, IOException {
        // getSession(false) does not create a session, so a missing or expired session yields null
        // and the timed-out pop-up is shown; every later step reads session attributes.
        HttpSession session = req.getSession(false);

        if (session == null) {
            forwardPage(req, res, "popUpSessionTimedOut.jsp");
            return;
        }

        setUTF8ContentType(res);

        UserAuthInfo userAuthInfo = getUserAuthInfo(req);

        // Marks the request as a page rendered without menus.
        req.setAttribute("no_menus_page", "true");

        Locale locale = getLocale(req);

        I18NMessage labels = new I18NMessage(locale, "Labels");

        I18NMessage messages = new I18NMessage(locale, "Messages");

        String userID = (String) session.getAttribute("logonID");

        // logonID is the only parameter handed to toHtml along with the generated XML.
        Map params = new HashMap();

        params.put("logonID", userID);

        String path = TextUtility.escapeSpecialCharacters(req.getParameter("path"));

        String pathFinal = TextUtility.escapeSpecialCharacters(req.getParameter("finalPath"));

        String profileName = req.getParameter("ent_service_profile");

        String instanceName = req.getParameter("ent_service_instance");

        String entitlementNo = req.getParameter("role_dn");

        // role_dn carries the entitlement identifier; the same value is echoed back later as a
        // hidden role_dn field, so the next request finds the same entitlement.
        Entitlement polEntitlement = getPolicyEntitlement(req, session, entitlementNo);

        // clear select
        String pageNo = req.getParameter("pageNo");

        // The condition holds only when pageNo is exactly "0".
        if (pageNo != null && !pageNo.equals("") && pageNo.equals("0")) {
            // Fake a submit of entitlement object to advanced parameter servlet
            setAttributeChangeToEntitlement(req, polEntitlement, false, false);
        }
        
        // Stores the checkboxes submitted with this request before the list is built, so
        // constructDefaultAttrListXML can read them back for the page it renders.
        MultiSelectUtility.addCurrentPageSelection(req,"attribute_name");
        
        String listXML = constructDefaultAttrListXML(req,
            session,
            userAuthInfo,
            polEntitlement,
            entitlementNo,
            messages,
            labels,
            locale,
            path,
            pathFinal);

        toHtml(listXML, params, req, res);
    }

    /**
     * This method retrieves the account attributes for the profile and 
     * contructs an xml response
     * 
     * @param req
     * @param session
     * @param userAuthInfo
     * @param polEntitlement
     * @param entitlementNo
     * @param messages
     * @param labels
     * @param locale
     * @param path
     * @param pathFinal
     * @return
     * @throws ServletException
     */
    protected java.lang.String constructDefaultAttrListXML(
        HttpServletRequest req,
        HttpSession session,
        UserAuthInfo userAuthInfo,
        Entitlement polEntitlement,
        String entitlementNo,
        I18NMessage messages,
        I18NMessage labels,
        Locale locale,
        String path,
        String pathFinal) throws ServletException {

        // CustomLabels supplies both the sort labels and the displayed row text for each attribute
        // name.
        I18NMessage customLabels = new I18NMessage(locale, "CustomLabels");

        // determine service profile and instance target
        ServiceTarget polTarget = polEntitlement.getTarget();
        // What the target name holds depends on the target type tested below.
        String targetDN = polTarget.getTargetName();
        
        String serviceProfile = "";

        long tarType = polTarget.getTargetType();

        // For service-type and host-selection-policy targets the target name is used as the
        // profile directly; a service-name target is first resolved to its profile through
        // getServiceProfile; a TYPE_ALL target, or any other type, leaves the profile as the empty
        // string.
        if(tarType == ServiceTarget.TYPE_SERVICE_TYPE) {
        	serviceProfile = targetDN;
        } else if (tarType == ServiceTarget.TYPE_SERVICE_NAME) {
        	serviceProfile = getServiceProfile(req, userAuthInfo, targetDN);
        } else if (tarType == ServiceTarget.TYPE_ALL) {
        } else if (tarType == ServiceTarget.TYPE_HOST_SELECTION_POLICY) {
        	serviceProfile = targetDN;
        }        

        StringBuffer sb = new StringBuffer("");
        Tag tag;

        // page
        Tag page = new Tag("page");
        // The XML is built in document order as page, head, body, list; each open must be matched
        // by its close further down.
        page.addAttribute("name", PAGE_NAME);
        sb.append(page.open());

        // head
        Tag head = new Tag("head");
        sb.append(head.open());

            // pathInfo
            Tag pathInfoTag = new Tag("pathInfo");
            pathInfoTag.addAttribute("dir",
                I18NMessage.getLanguageDirection(labels));
            sb.append(pathInfoTag.open());

                // The path text comes from the session's entitlement operation, not from the path
                // parameter.
                tag = new Tag("path", getPathText(session, messages));
                sb.append(tag.toString());

                tag = new Tag("finalPath", messages.getMessage(ADD_ACCOUNT_ATTRIBUTE));
                sb.append(tag.toString());

            sb.append(pathInfoTag.close());

        sb.append(head.close());

        // body
        Tag body = new Tag("body");
        sb.append(body.open());

            // cue
            Tag cue = new Tag("cue",
                messages.getMessage(ATTRIBUTE_LIST_CUE_KEY));
            sb.append(cue.toString());
            
            String helpTopic = "PROVISIONING_POLICIES_ENTITLEMENT_ADD_ADVANCED_SRV_PARAM_ATTR_LIST";
            
            sb.append(
            		HelpUtil.constructHelpIcon(
            				getServletConfig().getServletContext(), 
            				req, 
            				helpTopic));

            // list
            Tag list = new Tag("list");
            list.addAttribute("dataCols", DATA_COL);
            list.addAttribute("actionCols", "1");
            sb.append(list.open());

                // listHeader
                Tag listHeader = new Tag("listHeader");
                listHeader.addAttribute("noAbort", "true");
                sb.append(listHeader.open());

                    // Builds
                    // javascript:changeAttributeToList(document.forms['body'],'entitlement_constraint','add_attribute')
                    // for the Add button.
                    StringBuffer addUrlBuf = new StringBuffer();
                    addUrlBuf.append(JS_CHANGE_ATTR_TO_LIST);
                    addUrlBuf.append("entitlement_constraint");
                    addUrlBuf.append("','");
                    addUrlBuf.append("add_attribute");
                    addUrlBuf.append("')");

                    Tag buttonadd = new Tag("button");
                    sb.append(buttonadd.open());

                        tag = new Tag("url", addUrlBuf.toString());
                        sb.append(tag.toString());

                        tag = new Tag("alt",
                            messages.getMessage("provisioningPolicyAddAttributeAlt"));
                        sb.append(tag.toString());

                        tag = new Tag("image", "buttonadd");
                        sb.append(tag.toString());

                    sb.append(buttonadd.close());

                    // Cancel calls abort on the same form, naming the same entitlement_constraint
                    // target that the Add button names.
                    String cancelHref = "javascript:abort(document.forms['body'],'entitlement_constraint')";

                    Tag buttonCancel = new Tag("button");
                    sb.append(buttonCancel.open());

                        tag = new Tag("url", cancelHref);
                        sb.append(tag.toString());

                        tag =
                            new Tag("alt",
                                messages
                                    .getMessage(
                                        "provisioningPolicyButtonCancelAltCue"));
                        sb.append(tag.toString());

                        tag = new Tag("image", "buttoncancel");
                        sb.append(tag.toString());

                    sb.append(buttonCancel.close());

                    Tag colHeader = new Tag("colHeader");
                    sb.append(colHeader.open(true));

                        tag = new Tag("colHeader", labels.getMessage("name"));
                        tag.addAttribute("sort", "text");
                        sb.append(tag.toString());

                sb.append(listHeader.close());

                // listBody
                Tag listBody = new Tag("listBody");
                sb.append(listBody.open());
                
                // The page number is read again here and again inside getPageAccountAttribute, so
                // both see the same request value.
                int currentPage = SearchUtility.getRequestedPageNo(req);
                
                // a page below 1 resets the selection
                if(currentPage < 1)
                {
                	//Remove cached ids 
                	MultiSelectUtility.removeFromSession(req,"attribute_name");
                	//Set conservatively 
                	currentPage = 1;
                }            		
                
                // Echoes the page actually rendered, after any clamp to 1, so the next request can
                // tie submitted checkboxes to this page.
                tag = new Tag("input");
                tag.addAttribute("type","hidden");
                tag.addAttribute("name","multiSelectPageNo");
                tag.addAttribute("value",Integer.toString(currentPage));                 
                sb.append(tag.toString());              	            	

                Input hiddenField1 =
                    new Input("hidden", "tabselected", "userList");
                sb.append(hiddenField1.toString());

                // Holds the message the page shows when Add is pressed with no checkbox checked.
                tag = new Tag("input");
                tag.addAttribute("type", "hidden");
                tag.addAttribute("name", "checkboxMessage");
                tag.addAttribute("value",
                    messages.getMessage(NO_CHECKBOX_TO_ADD));
                sb.append(tag.close());

                // Carries the entitlement identifier forward so the next request can look up the
                // same entitlement.
                Input hiddenField2 =
                    new Input(
                        "hidden",
                        "role_dn",
                        entitlementNo);
                sb.append(hiddenField2.toString());

                Collection attrDefaultCol = null;
                try {
                    // A page number below 1 makes this call reload and re-sort the attributes;
                    // otherwise it returns the requested page of the list cached in the session.
                    attrDefaultCol = getPageAccountAttribute(req,
                        userAuthInfo,
                        serviceProfile,
                        customLabels);
                } catch (javax.ejb.FinderException fe) {
                    // getPageAccountAttribute handles its own exceptions, so this block runs only
                    // for a FinderException that escapes it; attrDefaultCol then stays null.
                    traceLogger.exception(
                        Level.DEBUG_MIN,
                        CLASS_NAME,
                        "constructDefaultAttrListXML",
                        fe);
                    StandardExceptionParameters.logException(CLASS_NAME,"constructDefaultAttrListXML",fe);
                }

                // Reads back the selections stored for this page, both the ones recorded by
                // service and earlier ones, unless the cache was just cleared because the page was
                // below 1.
                String[] currentPageSelectionArray = MultiSelectUtility.getCurrentPageSelection(req, "attribute_name", currentPage);
                // Copies the array into a collection so each row can test membership with
                // contains; a null array leaves it empty and no row is checked.
                Collection currentPageSelection = new Vector<String>();
                if(currentPageSelectionArray != null){
                	for(int i=0; i<currentPageSelectionArray.length; i++){
                		currentPageSelection.add(currentPageSelectionArray[i]);
                	}
                }
                	

                String attrName = "";

                String attrNamePrefix;
           
//For each attribute returned add a row.
                
                for (Iterator it = attrDefaultCol.iterator();
                    it.hasNext();
                    ) {
                    // Entries come from the sorted, paged search results and are cast to
                    // SchemaAttribute.
                    SchemaAttribute schAttr = (SchemaAttribute) (it.next());

                    // get the name of Attribute
                    attrName = schAttr.getName();

                    // add required string to attribute
                    String required = "false";

                    // The required flag is passed to the row as the text "true" or "false".
                    boolean requireBoolean = schAttr.isRequired();

                    if (requireBoolean) {
                        required = "true";
                    }

                    // The checkbox value is the attribute name prefixed with "data.", so "mail"
                    // becomes "data.mail"; selections are stored and compared in this prefixed
                    // form.
                    attrNamePrefix = new StringBuffer()
                        .append("data.")
                        .append(attrName).toString();
                    
                    Tag row = new Tag("row");
                    sb.append(row.open());
                    
                    Tag action = new Tag("action");
                    sb.append(action.open());
                    
                    Tag input = new Tag("input");
                    input.addAttribute("type","checkbox");
                    input.addAttribute("name","attribute_name");
                    input.addAttribute("value",attrNamePrefix);
                    
                    // A row is pre-checked only if its prefixed value matches a value stored for
                    // the current page.
                    if(currentPageSelection.contains(attrNamePrefix)){
                    	input.addAttribute("checked","true");
                    }
                    
                    sb.append(input.open(true));
                    sb.append(action.close());
                    
                    Tag data = null;
                    
                    // erroles is labelled with the enRoleGroup key; every other attribute uses its
                    // own name as the label key.
                    if(attrName.equals("erroles")){
                    	data =  new Tag("data", customLabels.getMessage("enRoleGroup"));
                    }else{
                    	data = new Tag("data", customLabels.getMessage(attrName));
                    }
                    
                    data.addAttribute("required", required);
                    sb.append(data.toString());
                    
                    sb.append(row.close());
                }

                sb.append(listBody.close());
                
                //Only display links for non-empty list
                if(!attrDefaultCol.isEmpty())
                {
               		// Page links use the page count of the search results bound to the session by
               		// getPageAccountAttribute.
               		sb.append(SearchUtility.getPageLinks(req,
                		SearchUtility.getPageCount(req),
                		"attr_list"));
                }

            sb.append(list.close());

        sb.append(body.close());

        sb.append(page.close());

        return sb.toString();
    }

    /**
     * This method returns the default Account Attributes to the xml response.
     * 
     * @param req
     * @param userAuthInfo
     * @param serviceProfile
     * @param labels
     * @return the current page of SchemaAttribute objects
     */
    private Collection getPageAccountAttribute(
        HttpServletRequest req,
        UserAuthInfo userAuthInfo,
        String serviceProfile,
        I18NMessage labels)
        throws FinderException, ServletException {
    	// Starts as an empty set, so if an exception occurs before any page is fetched, the caller
    	// gets an empty collection.
    	Collection collection = new HashSet();
    	
        // Kept outside the try so the finally block can release the bean; it is created only when
        // the list is rebuilt.
        EntityManager entityManager = null;

        try {
        
        	HttpSession session = req.getSession(false);
        	 
        	// The JAAS subject stored in the session supplies the principal, whose authentication
        	// object authorizes the profile lookup.
        	javax.security.auth.Subject subject =
                (javax.security.auth.Subject) session
                    .getAttribute("subject");
        	
            PlatformPrincipal principal = PlatformPrincipal.getPrincipal(subject);
            
            AuthenticationObject auObj = principal.getAuthenticationObject();
        
        	int currentPage = SearchUtility.getRequestedPageNo(req);

        	PlatformContext locator =  ITIMPlatformContext.getInstance();
        	
        	// Pages 1 and up reuse the result set bound to the session by an earlier rebuild; a
        	// page below 1 starts a new load.
        	if(currentPage >= 1)
        	{
        		SearchResultsMO  results = 
        			SearchUtility.getSearchMO(req);

        		collection = results.getPage(currentPage);
        	}
        	else
        	{
        		
        		
                // The EntityManager bean is looked up by its home name, created, and removed again
                // in finally.
                EntityManagerHome emh =
                    (EntityManagerHome) EJBFactory.getHome(
                        "enroleejb.EntityManagerHome",
                        EntityManagerHome.class);

                entityManager = emh.create();

                // An empty serviceProfile, as for a TYPE_ALL target, is passed through unchanged.
                Collection attrRegCol = entityManager.getAttributesForProfile(auObj, serviceProfile);
                
                // sort the attributes by label
                SortLabelUtil comp = new SortLabelUtil();
                // Copies the returned collection into a list because Collections.sort needs a
                // List.
                List sortedRawAttributes = new ArrayList(attrRegCol);
                
                // set the labels used for sorting
                comp.setLabels(labels);
                // setLabels runs before sorting so the comparator has the custom labels when it
                // compares attributes.
                Collections.sort(sortedRawAttributes, comp);
                
                // Bind and get current page from filtered (status) collection
                SearchResultsMO results =
                    SearchUtility.getSearchMO(req);
                
                // Reuses a result object already in the session when one exists; otherwise makes a
                // new one from the platform context and the subject.
                if(results == null){
                	results = new SearchResultsMO(locator, subject);
                }

                // The full sorted list replaces any earlier results, and page 1 is returned
                // because a rebuild always starts at the first page, matching the clamp to 1 in
                // constructDefaultAttrListXML.
                results.setSearchResults(sortedRawAttributes);

                collection = results.getPage(1);
                
                // Binding to the session is what lets later requests for pages 1 and up find these
                // results.
                SearchUtility.bindToSession(req, results);

                // A non-null status key from the search results is passed to the page as the
                // request's message attribute.
                String statusKey = results.getSearchResultsStatus()
                        .getStatusKey();
                        
                 if (statusKey != null) {
                     req.setAttribute("message", statusKey);
                 }
            }
            
        	//if we come up empty just set an empty list
        	if(collection == null)
        	{
        		// Replaces a null page with an empty list so the caller can iterate over it.
        		collection = new java.util.Vector(0);
        	}        	

        } catch (Exception e) {
            // Any failure is logged twice, to the trace logger and through the standard logger,
            // and its message is shown on the page; the method then returns whatever collection
            // holds.
            traceLogger.exception(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "getPageAccountAttribute",
                e);
            
            StandardExceptionParameters.logException(CLASS_NAME,"getPageAccountAttribute",e);
            
            displayErrorMessage(req, e.getMessage());
        }
        finally
        {
        	// Removal has its own try so that a failure while releasing the bean is only logged
        	// and does not replace the method's result.
        	try{
                if (entityManager != null)
                {
                entityManager.remove();
                }	
        	}
        	catch (Exception e) {
                traceLogger.exception(
                        Level.DEBUG_MIN,
                        CLASS_NAME,
                        "getPageAccountAttribute",
                        e);
                    
                StandardExceptionParameters.logException(CLASS_NAME,"getPageAccountAttribute",e);        		
        	}

        }
        
        return collection;
    }

    /**
     * This method returns the path text for the current entitlement operation.
     * 
     * @return String 
     */
    private String getPathText(HttpSession session, I18NMessage messages) {
        // The operation is read from the session attribute entitlement_operation.
        String entOperation =
            (String) session
                .getAttribute("entitlement_operation");

        // "add" and "modify" each map to their own path message; any other value gives an empty
        // path.
        if (entOperation.equals("add")) {
            return messages
                .getMessage(ProvisioningPolicyAddEntitlementServlet.ADD_ENTITLEMENT_PATH_KEY);

        } else if (entOperation.equals("modify")) {
            return messages.getMessage("provisioningPolicyModifyEntitlement");
        }

        return new String();
    }

    
    /**
     * This method inlcude the page.
     * 
     * @param req
     * @param res
     * @param page
     * @throws ServletException
     */
    public void includePage(HttpServletRequest req, HttpServletResponse res,
        String page) throws ServletException {
        try {
            // The page name is resolved relative to the context root by prefixing "/", so "x.jsp"
            // becomes "/x.jsp".
            ServletContext cntx = getServletContext();
            RequestDispatcher rd =
                cntx.getRequestDispatcher("/" + page);
            rd.include(req, res);
        } catch (Exception e) {
            // A failed include is logged and then rethrown as a new ServletException.
            traceLogger.exception(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "includePage",
                e); 
            StandardExceptionParameters.logException(CLASS_NAME,"includePage",e);
            throw new ServletException();
        }
    }
    
}
