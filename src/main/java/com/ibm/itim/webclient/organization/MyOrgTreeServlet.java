package com.ibm.itim.webclient.organization;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.MOInfo;
import com.ibm.itim.apps.ejb.organization.OrganizationManager;
import com.ibm.itim.apps.ejb.organization.OrganizationManagerHome;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.identity.OrganizationalContainerMO;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.domain.Organization;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.home.MyOrganizationComposer;
import com.ibm.itim.webclient.home.ShortCutContext;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Servlet behind the organization tree. It keeps two session attributes in step: "doc", the tree
 * as a DOM, and "domString", the same tree serialized to XML. Every branch that changes "doc"
 * re-serializes it into "domString", so the XSL views render what the DOM holds.
 */
public class MyOrgTreeServlet extends BaseServlet {
	private SystemLog systemLog = SystemLog.getInstance();
	private static final String ENROLE_ROOTDN_KEY = "enrole.ldapserver.root";
	private static final String XSL_PARAM_ANCHOR_DN = "anchorDN";
	public static final String OPERATION = "operation";
	public static final String TREE_OPERATION = "tree_operation";
	private static final String REFRESH_OPERATION = "refresh_tree";
	private static final String ENROLE_PROPERTIES = "enrole";
	private static final String USER_ORG_NAME = "user_org_name";
	public static final String MYORG_LAST_SHORTCUT_KEY = " my_org_last_shortcut_key";
	private static final String LAST_SELECTED_ORGDN_KEY = "orgtree_last_selected_orgDN";
	private static final String LAST_SELECTED_BUDN_KEY = "orgtree_last_selected_buDN";
	public static final String PROVISIONING_LAST_SHORTCUT_KEY = "provisioning_last_shortcut_key";
	private static final String LAST_SELECTED_DN = "last_selected_dn";
	private static final String USER_PARENT_MOINFO = "user_parent_moinfo";
	public static final String ORG_TREE_CONFIRM_MSG_KEY = "orgTreeConfirmMsg";
	public final static String ORG_TREE_CONFIRM_MSG = "orgTreeConfMsg";
	static Class orgManagerHomeClass;
	static Class myOrgTreeServletClass;
	   
	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		//set the response Content Type so that the characters from the other
		//locales can be translated properly
		setUTF8ContentType(res);		
		
		// getSession(false) does not create a session, so an expired session shows up here as null
		// and the user is sent to the logon page with the timeout message.
		HttpSession session = req.getSession(false);
		
		// check for session timeout
		if (session == null) {
		    I18NMessage i18NMessage = new I18NMessage(getLocale(req), "tmsMessages");
		    String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
		    req.setAttribute("message", message);
			forwardPage(req, res, "logon");
			return;
		}
		
		UserAuthInfo userAuthInfo = getUserAuthInfo(req);
        String target_dn = unescapePercent20(req.getParameter("target_dn"));
		String actionContext = req.getParameter(MyOrganizationComposer.ACTION_CONTEXT); 
		String destination = req.getParameter("destination");	
		String target = req.getParameter("target");
		String tenantDN = userAuthInfo.getTenantDN();
		String uiContext = UIContext.getUIContext(req);
		
		// With no action context this is the initial entry into the tree. A missing "domString"
		// means the tree has never been built in this session.
		if (actionContext == null || actionContext.equals("")) {
		    // if user logged in, set up the default nav context and display the org tree (closed) page
		    // determine which page to send the user to
		    destination = "people_list";
		    if (uiContext.equals("provisioning")) {
		        destination = "service_list";
		    } else {
		        destination = "people_list";
		    }
		    
		    String orgTreeXML = (String) session.getAttribute("domString");
		    
			if (orgTreeXML == null || orgTreeXML.trim().equals("")) {
				// build a tree of users ancestors
				Document dom = getUserContainerDomTree(req, session, tenantDN);
				// The DOM goes into the session before setSelectedTreeItem because that call is
				// given the session, not the DOM.
				session.setAttribute("doc", dom);
				
				// select the user's last selected business unit, or else the organization
				String userContainerDN = NavigationHelper.getSelectedBusinessUnit(req);
				if (userContainerDN == null || userContainerDN.equals("")){
					// set the currently logged in user's organization as the selectedDN
					userContainerDN = NavigationHelper.getSelectedOrganization(req);
				}
				//load the selected node, and save a "last selected node" for delete selected
				OrgTreeUtils.setSelectedTreeItem(session, userContainerDN);
				// transform to XML string representation
				orgTreeXML = OrgTreeUtils.domToString(dom);
			
			    // store the xml string in the session
			    session.setAttribute("domString", orgTreeXML);
				
				// store the name of the user's organization in the session
			    String userOrgDN = getOrganizationDN(req);
			    // The tree is searched from the document element here. The later lookups in this
			    // method start from the Document itself.
			    Node rootNode = dom.getDocumentElement();
				Node userOrgNode = OrgTreeUtils.getNodeByDN(rootNode, userOrgDN);
				// The organization node's "name" attribute is cached so later pages can show the
				// user's organization without a lookup.
				String orgName = userOrgNode.getAttributes().getNamedItem("name").getNodeValue();
				session.setAttribute(USER_ORG_NAME, orgName);
				forwardPage(req, res, destination);
			} else {
			   
			    // get the last selected node from the DOM, and the shortcut context
			    String scContext = ShortCutContext.getShortCutContext(req);
			    Document dom = (Document) session.getAttribute("doc");
			    Node rootNode = dom;
			    String selectedContainerDN = new String();
			    
			    // load the selected node, and save a "last selected node" for delete selected
			    Node selectedNode = OrgTreeUtils.getCurrentSelectedNode(session);
			    
			    /*
		         * Detects if the current user has been removed from the system.
		         * If the current user is removed nav and display users parent container
		         */
			    if (selectedNode == null) {
			        // USER_PARENT_MOINFO is written by setMOInfoToSession while the tree is built.
			        // A null selected node means the selected entry is gone from the tree, so
			        // navigation falls back to the user's own container.
			        MOInfo moInfo = (MOInfo) session.getAttribute(USER_PARENT_MOINFO);
		            selectedContainerDN = moInfo.getDN();
		            
		            // set the nav params back to the users parent container
		            setUserDefaultNavParams(req, moInfo);
		            
		            // The manageOrganization shortcut always selects the tenant root, never a
		            // container.
		            if (scContext.equals("manageOrganization")) {
		                dom = OrgTreeUtils.setSelectedTreeItem(session, tenantDN);
		            } else {
		                // need to reset the selected node in the doc:
		                OrgTreeUtils.setSelectedTreeItem(session, selectedContainerDN);
		               
		                // send up users container for display
			            dom = OrgTreeUtils.openTreeToUserContainer(dom, selectedContainerDN);
		            }
		            //Refresh the tree
		            orgTreeXML = OrgTreeUtils.domToString(dom);   
			 	    session.setAttribute("domString", orgTreeXML);
			    }
			    // not a deleted user
			    else {
			        String selectedNodeName = selectedNode.getNodeName();
					String selectOrgDN = new String();
					// default back to last selected container if enRoleHome is selected in tree:
					if (selectedNodeName.equals("ENROLEHOME")) {
						// ENROLEHOME is the synthetic root and carries the tenant DN, not an
						// organization. Navigation therefore falls back to the organization and
						// business unit remembered in the session.
						selectOrgDN = (String) session.getAttribute(LAST_SELECTED_ORGDN_KEY);
						selectedContainerDN = (String) session.getAttribute(LAST_SELECTED_BUDN_KEY);
					} else {
						selectOrgDN = OrgTreeUtils.getSelectedNodeOrgDN(selectedNode);
						selectedContainerDN = OrgTreeUtils.getNodeAttributeValue(
								selectedNode, "target_dn");
					}
					
				    if (uiContext.equals("provisioning")) {
				    	// Provisioning needs a container to select, so with no business unit the
				    	// organization is used.
				    	if(selectedContainerDN==null ||selectedContainerDN.equals("")){
				        selectedContainerDN = selectOrgDN;
				        }
				    	dom = OrgTreeUtils.setSelectedTreeItem(session, selectedContainerDN);
				    // if the context is manage organization, make the root selected
				    } else if (scContext.equals("manageOrganization")) {
				    	dom = OrgTreeUtils.setSelectedTreeItem(session, tenantDN);
				    }

		            // Both branches leave the nav context pointing at the resolved organization
		            // and container before the page is chosen.
		            NavigationHelper.setSelectedOrganization(req,selectOrgDN);
		            NavigationHelper.setSelectedBusinessUnit(req,selectedContainerDN);
		            
		            // transform to XML string representation
		            orgTreeXML = OrgTreeUtils.domToString(dom);
		            
			  		// store the xml string in the session
			  		session.setAttribute("domString", orgTreeXML);
			    }
			    
			    // get the servlet that the shortcut context maps to
			    destination = getServletForShortCut(req, uiContext, scContext);					
				forwardPage(req, res, destination);
				return;
			}
		} else {
			// Under manageOrganization the root stays selected, so a content click only forwards
			// and leaves the tree and nav context alone.
			if (actionContext.equals(MyOrganizationComposer.DATA_CONTENT_ACTION)) {
				// determine whether the myorganization or manage organization context
				String shortcutContext = ShortCutContext.getShortCutContext(req);
				
				// outside the manageOrganization shortcut, select the target node
				if (!shortcutContext.equals("manageOrganization")) {	
					// set the selected node in the XML DOM doc
					Document dom = OrgTreeUtils.setSelectedTreeItem(session, target_dn);
					
					// transform to XML string representation
					String orgTreeXML = OrgTreeUtils.domToString(dom);

					// store the xml string in the session
					session.setAttribute("domString",orgTreeXML);  
					
					// set the Organization, Business Unit and container type nav context params:
					setNavHelperParams(req,session, target_dn);
				}
			
				forwardPage(req, res, target);
			// shortcut button
			} else if (actionContext.equals(MyOrganizationComposer.SHORTCUT_ACTION)) {
			    
			    // The previous shortcut is read from the session so a change away from
			    // manageOrganization can be detected below.
			    String preShortcutContext = (String)session.getAttribute("shortcutContext");
			    String shortcutContext = ShortCutContext.getShortCutContext(req);
                if (uiContext != null && uiContext.equals("myOrganization")) {
                    session.setAttribute(MYORG_LAST_SHORTCUT_KEY, shortcutContext);
                } else if (uiContext.equals("provisioning")) {
                	session.setAttribute(PROVISIONING_LAST_SHORTCUT_KEY, shortcutContext);
                }
				
				// if the shortcut selected is the manageOrganization shorcut 
				// set the selected node in the XML to the root node
				if (shortcutContext.equals("manageOrganization")) {					
					Document dom = OrgTreeUtils.setSelectedTreeItem(session, tenantDN);
					// transform to String representation
					String orgTreeXML = OrgTreeUtils.domToString(dom);
					
					// store the xml string in the session
					session.setAttribute("domString",orgTreeXML);
															
				// if the old shortcut differs from the new one, and the old shortcut is manageOrganization,
			    // restore the users navigation context 
				} else if (!shortcutContext.equals(preShortcutContext) && preShortcutContext.equals("manageOrganization")) {
				    String orgTreeXML = null;
				    
				    // get the last selected container and look it up in the DOM
		    	    String selectedContainerDN = getSelectedContainerDN(req);				    	    
		    	    Document dom = (Document) session.getAttribute("doc");
			        Node rootNode = dom;
					Node selectedNode = OrgTreeUtils.getNodeByDN(rootNode, selectedContainerDN);
					
					/*
				     * Detects if the current user has been removed from the system.
				     * If the current user is removed nav and display users parent container
				     */
				    if (selectedNode == null) {
				        MOInfo moInfo = (MOInfo) session.getAttribute(USER_PARENT_MOINFO);
			            selectedContainerDN = moInfo.getDN();
			            
			            // set the nav params back to the users parent container
			            setUserDefaultNavParams(req, moInfo);
			            
			            // need to reset the selected node in the doc:
			            OrgTreeUtils.setSelectedTreeItem(session, selectedContainerDN);
                    
				        // send up users container for display
			            dom = OrgTreeUtils.openTreeToUserContainer(dom, selectedContainerDN);
			             
			            //Refresh the tree
			            orgTreeXML = OrgTreeUtils.domToString(dom);   
					 	session.setAttribute("domString", orgTreeXML);
			        } else {
			            dom = OrgTreeUtils.setSelectedTreeItem(session, selectedContainerDN);
			            
						// transform to String representation
					    orgTreeXML = OrgTreeUtils.domToString(dom);
						
						// store the xml string in the session
						session.setAttribute("domString",orgTreeXML);
			        }
			    }

				forwardPage(req, res, destination);
				return;
			// set action content state servlet
			} else if (actionContext.equals(MyOrganizationComposer.ORGTREE_ACTION)) {
				// The tree operation comes from "tree_operation". The separate "operation"
				// parameter belongs to the content page and is only passed through to the XSL.
				String operation = req.getParameter(TREE_OPERATION);
				// set up xlsp parameters for sending to multiple xlsp destinations
			    Map params = new HashMap();				
				// calculate the container dn and the current container type,
				// and set them in the params hashmap
			
				String container_type = NavigationHelper.getContainerType(req);
				String container_dn = getContainerDN(req);
				if(req.getParameter(OPERATION)!=null){
			    	// Only add and modify pages get a context-sensitive help link.
			    	if((req.getParameter(OPERATION).equals("add")) || (req.getParameter(OPERATION).equals("modify"))){
						String contextSensitiveHelpLink = getHelp(req);
						// for add and modify, add the contextSensitiveHelpLink to params
						params.put("helpLink", contextSensitiveHelpLink);
			    	}
			    }
			
				params.put("container_type", container_type);
				params.put("container_dn", container_dn);
				params.put("displayMsg","false");
				String destinationLast = req.getParameter("destination");
			   if(destinationLast!=null && !destinationLast.trim().equals("")){
			   	params.put("destination",destinationLast);
			   }
			   String operationLast = req.getParameter("operation");
			   if(operationLast!=null && !operationLast.trim().equals("")){
				params.put(OPERATION,operationLast);
			   }
			   String targetType =  req.getParameter("target_type");
			   if (targetType!=null && targetType.trim().length()>0){
				 params.put("target_type",targetType);
			   }				
				
				String agentTest = req.getParameter("useTest");
				if (agentTest != null && agentTest.equals("true")) {
					params.put("useTest","true");
				}
				
				// if this action is to show the tree, just get the existing domString
				if (operation != null && (operation.equals("show_tree")
						|| operation.equals("hide_tree"))) {					
					String orgTreeXML = (String) session.getAttribute("domString");
					toHtml(orgTreeXML,params,req,res);
				}
				// refresh the children of the current node
				else if (operation != null && operation.equals(REFRESH_OPERATION)) {
					String shortcutContext = ShortCutContext.getShortCutContext(req);
					
					Document dom = (Document)session.getAttribute("doc");
					
					// Under manageOrganization a refresh reloads the organizations under the
					// tenant. Otherwise it reloads the business units under the selected
					// container.
					if (shortcutContext != null && shortcutContext.equals("manageOrganization")) {
						// refreshes all the children for organization:
						Collection orgCollection = getAllOrganizations(req, userAuthInfo);
						OrgTreeUtils.refreshOrgNodes(tenantDN, dom, orgCollection);
					} else {
						// get the selected containers from the nav context
						String org_dn = NavigationHelper.getSelectedOrganization(req);
						String bu_dn = NavigationHelper.getSelectedBusinessUnit(req);
						// gets all bu's or sub bu's for a given bu
						Collection buCollection = getAllBizUnits(req, userAuthInfo, org_dn, bu_dn);
						// refreshes the children of the selected bu, or of the org if no bu is selected
						String parentDN = org_dn;
						// bu_dn is selected
						if (bu_dn != null) {
						    parentDN = bu_dn;
						} 
						
						OrgTreeUtils.refreshBUNodes(parentDN, dom, buCollection);
					}
					
					
					// transform to XML string representation
					String orgTreeXML = OrgTreeUtils.domToString(dom);
					
				  	// store the xml string in the session
				  	session.setAttribute("domString", orgTreeXML);
					toHtml(orgTreeXML, params, req, res);
				
				// toggle the selected node
				} else  {
					// this call sorts out the details of showing the organizational tree
					String orgTreeXML = actionToggle(session, req, res, target_dn);
					// store the xml string in the session
			  		session.setAttribute("domString", orgTreeXML);
			  	  	params.put(XSL_PARAM_ANCHOR_DN, target_dn);
					toHtml(orgTreeXML, params, req, res);
				} 
			} else {
				// An unknown action context is only logged. Nothing is forwarded or written to the
				// response.
				systemLog.logFatal(this, "[MyOrgTreeServlet]-service() -- Error Msg: Don't understand actionContext - cause actionContext = " + actionContext);
			}
		}
	}
	
	/* 
     * Creates DOM of the user's selected container's ascendents.
     */
	private Document getUserContainerDomTree(HttpServletRequest req, HttpSession session, String tenantDN) throws NavigationException {
		// get the ascendents of the logged on user (should be sorted so root is last)
		Collection collection = getUserAscendants(req);
		// Stays null when the ancestor lookup returns null. The caller stores whatever comes back.
		Document dom = null;
		StringBuffer sb = new StringBuffer();
		if ( collection != null ) {
		    // setup the private xml tags
		    Locale locale = getLocale(req);
			I18NMessage labels = new I18NMessage(locale,"Labels");
			String enRoleHome = labels.getMessage("orgTreeEnroleHome");
		    
		    // The ancestors are expected with the user's container first and the organization
		    // last. The loop walks from the end, so each node is added under the one before it and
		    // forms a single chain: ENROLEHOME, then the organization, then each business unit.
		    ArrayList arrayList = new ArrayList(collection);
		    int size = arrayList.size();
		    
		    // append enRoleHome tag
		    Tag enHomeTag = new Tag("ENROLEHOME");
			enHomeTag.addAttribute("name",enRoleHome);
			enHomeTag.addAttribute("target_dn",tenantDN);
			enHomeTag.addAttribute("twistie","default");
			enHomeTag.addAttribute("selected","false");
	        sb.append(enHomeTag.open());
	        // close enRoleHome tag
	        sb.append(enHomeTag.close());
	        
	        // get the dom rep of the xml string (only 1 node in dom)
	        dom = OrgTreeUtils.getDomFromXMLString(sb.toString());
	        
	        // The DOM holds only the ENROLEHOME node here, found by the tenant DN it was given.
	        Node rootNode = dom;
	        Node parentNode = OrgTreeUtils.getNodeByDN(rootNode, tenantDN);
	        
			// indexes org level/depth
			int level = 1;
			
			new Tag("ORGANIZATION");
		    
		    // add orgs, bus and subBus to the DOM
		    for (int i = size - 1; i >= 0; i--) {
		        MOInfo moInfo = (MOInfo) arrayList.get(i);
		        
				String dn = moInfo.getDN();
				String rawName = moInfo.getName();
				TextUtility.escapeSpecialCharacters(rawName);
			    
			    // the last entry in the list is the organization
			    if (i == size - 1) {
				    parentNode = OrgTreeUtils.addNodeToDomByTag(dom,parentNode,"ORGANIZATION",rawName,dn,"default",null,null,"false");
				    
					// store the current org DN in the req
					NavigationHelper.setSelectedOrganization(req, dn);								
					// Remembered for the ENROLEHOME fallback in service().
					session.setAttribute(LAST_SELECTED_ORGDN_KEY, dn);
				    NavigationHelper.setSelectedOrganizationName(req, rawName);
					
					NavigationHelper.setContainerType(req,"Organization");
					// clear the business unit
					NavigationHelper.setSelectedBusinessUnit(req,null);
					NavigationHelper.setSelectedBusinessUnitName(req,null);
					
					// save the user moinfo for tree dropdown select
				    setMOInfoToSession(req, moInfo);
				// a business unit below the organization
			    } else {
			        // Categories not listed here produce an empty type attribute.
			        String type = "";
			        String cat = moInfo.getCategory();
			        // set type and move to new parent
			        if (cat.equals("OrganizationUnit")) {
				    	type = "ou";
				    } else if (cat.equals("Location")) {
				    	type = "location";
				    } else if (cat.equals("BusinessPartnerOrganization")) {
				        type = "bpo"; 
				    } else if(cat.equals("SecurityDomain")){
				    	type = "sd";
				    }
			        
			        // Depth is counted from 1 for the first container below the organization.
			        String levelText = new Integer(level).toString();
			        
					parentNode = OrgTreeUtils.addNodeToDomByTag(dom,parentNode,"BU",rawName,dn,"default",levelText,type,"false");
				
					level++;
					
					// the user's own container is the first entry
					if (i == 0) {
					    NavigationHelper.setSelectedBusinessUnit(req, dn);					
						session.setAttribute(LAST_SELECTED_BUDN_KEY, dn);
					    NavigationHelper.setSelectedBusinessUnitName(req, rawName);
					    NavigationHelper.setContainerType(req, cat);
					    // save the user moinfo for context sensitive navigation and "delete selected"
					    setMOInfoToSession(req, moInfo); 
					}
			    }
		    }
		}
		return dom;
	}
		    
	
	/* 
     * Creates the full org tree DOM of orgs and business units managed be 
     * the logged on user
     */
	private String actionGetTree(HttpSession session, HttpServletRequest req,
			HttpServletResponse res, String destination, String tenantDN)
			throws ServletException {
		// Builds the full tree of organizations reachable from the tenant, wrapped in the
		// ENROLEHOME root, and replaces "doc" and "domString" in the session.
		UserAuthInfo userAuthInfo = getUserAuthInfo(req);

			Locale locale = getLocale(req);
			I18NMessage labels = new I18NMessage(locale,"Labels");
			String enRoleHome = labels.getMessage("orgTreeEnroleHome");
		// get the system category of the user
		int userCategory = getSystemRoleCategory(req);
		String userOrgDN = getOrganizationDN(req);
		// get the user's organization
		Organization userOrg = getOrganization(req, userAuthInfo, userOrgDN);
		Collection enroleHomeCollection = null;
		// for this category only the user's own organization is used
		if (userCategory == 2) {
			Collection supCollection = new HashSet(1);
			supCollection.add(userOrg);
			enroleHomeCollection = OrgTreeUtils.getOrgTreeHomeCollection(
					supCollection, userAuthInfo, tenantDN, userCategory,
					userOrgDN, enRoleHome);
		} else {
			// get all orgs
			Collection orgCollection = getAllOrganizations(req, userAuthInfo);
			enroleHomeCollection = OrgTreeUtils.getOrgTreeHomeCollection(
					orgCollection, userAuthInfo, tenantDN, userCategory,
					userOrgDN, enRoleHome);
		}
		String orgTreeXMLString = OrgTreeUtils.getOrgTreeXML(enroleHomeCollection);
		// create a DOM of the XMLString, and store it in the session
		Document dom = OrgTreeUtils.getDomFromXMLString(orgTreeXMLString);
		// Stored before the selection call, which works through the session.
		session.setAttribute("doc", dom);
		// select the user's organization in the tree
		OrgTreeUtils.setSelectedTreeItem(session, userOrgDN);
		session.setAttribute("domString",orgTreeXMLString);
		return orgTreeXMLString;
	}

	/* 
     * Manages toggle selection of organizations and business units
     */
	private String actionToggle(HttpSession session, HttpServletRequest req, HttpServletResponse res, String target_dn) throws ServletException {
		// Need to do the incremental add
		Document dom = (Document) session.getAttribute("doc");
		// A "default" twistie means the node's children have not been loaded yet. Any other value
		// means they were loaded once and only visibility changes, unless the node is still empty.
		Node rootNode = dom.getDocumentElement();
		Node selectNode = OrgTreeUtils.getNodeByDN(rootNode, target_dn);
		// if the twistie is no or open just toggle, as all default twisties have to add the children
		String twistie = OrgTreeUtils.getNodeAttributeValue(selectNode,"twistie");
		// the node needs to be expanded to show it's default child tag
		if (twistie != null && twistie.equals("default")) {
		    UserAuthInfo userAuthInfo = getUserAuthInfo(req);
			String orgDN = OrgTreeUtils.getSelectedNodeOrgDN(selectNode);
			// no organization above the node: add the organizations
			if (orgDN == null) {
				Collection orgCollection = getAllOrganizations(req, userAuthInfo);
				// just add it to the dom - and deal with the twistie value there:
				OrgTreeUtils.addOrgToDom(orgCollection, userAuthInfo, dom, selectNode);
				if (orgCollection != null && !orgCollection.isEmpty()) {
					OrgTreeUtils.toggle(selectNode);
				// there are no children, so set the twistie to open
				} else {						
					OrgTreeUtils.setNodeAttributeValue(selectNode,"twistie", "open");
				}						
			} else {
				// for an organization get all bu's and sub-bu's
				Collection buCollection = getAllBizUnits(req, userAuthInfo,
						orgDN, target_dn);
				// just add it to the dom - and deal with the twistie value there:
				OrgTreeUtils.addBUToDom(buCollection, userAuthInfo, dom,
						selectNode, orgDN, target_dn, null);
				// if children were added toggle otherwise set the twistie to open
				if (buCollection != null && !buCollection.isEmpty()) {
					OrgTreeUtils.toggle(selectNode);
				// if the bu has children return open
				} else if (selectNode.hasChildNodes()) {
					OrgTreeUtils.setNodeAttributeValue(selectNode,"twistie", "open");
				// if no children exist this must become a leaf, so tag no
				} else {
					OrgTreeUtils.setNodeAttributeValue(selectNode,"twistie", "no");
				} 
			}
		// all children added when default twistie was set, draw or hide accordingly
		} else {
		    if (selectNode.hasChildNodes()) {
		        // just draw  hide or show
		    	OrgTreeUtils.toggle(selectNode);
		    } else {
		    	// A non-default node without children is toggled and then loaded with business
		    	// units, so a container that was empty earlier can gain children.
		    	OrgTreeUtils.toggle(selectNode);
		        UserAuthInfo userAuthInfo = getUserAuthInfo(req);
				String orgDN = OrgTreeUtils.getSelectedNodeOrgDN(selectNode);
				
					// for an organization get all bu's and sub-bu's
					Collection buCollection = getAllBizUnits(req, userAuthInfo,orgDN, target_dn);
					// just add it to the dom - and deal with the twistie value there:
					OrgTreeUtils.addBUToDom(buCollection, userAuthInfo, dom,selectNode, orgDN, target_dn, null);
						
			}
		}							
		
		// set the dom as a session attribute
		session.setAttribute("doc",dom);
		
		String orgTreeXMLString = OrgTreeUtils.domToString(dom);
		
		return orgTreeXMLString;
	}
	
	/**
	 * A non-empty business unit takes precedence; otherwise the organization DN is returned.
	 * getSelectedContainerDN below tests only for null, so an empty business unit DN is returned
	 * as is there.
	 */
	private String getContainerDN(HttpServletRequest req) throws NavigationException {
		String org_dn = NavigationHelper.getSelectedOrganization(req);
		String bu_dn = NavigationHelper.getSelectedBusinessUnit(req);
		if (bu_dn != null && !bu_dn.equals("")) {
		    return bu_dn;
		}
		return org_dn;
	}
	
	/*
     * Sets the current users parent branchs MOInfo in the session
     */
	private void setMOInfoToSession(HttpServletRequest req, MOInfo moInfo) {
        HttpSession session = req.getSession(false);
        if (session != null) {
            session.setAttribute(USER_PARENT_MOINFO, moInfo);
        }
    }
	
	/*
     * Sets the default navigation params, to the currently logged in user's
     * parent branch
     */
    private void setUserDefaultNavParams(HttpServletRequest req, MOInfo moInfo) throws NavigationException, ServletException {
        String containerType = moInfo.getCategory();
        String containerDN = moInfo.getDN();
        String containerName = moInfo.getName();
        
        // An organization sets only the organization fields. Any other category keeps the user's
        // organization and puts the container into the business unit fields.
        if (containerType.equals("Organization")) {
            NavigationHelper.setContainerType(req, "Organization");
            NavigationHelper.setSelectedOrganizationName(req, containerName);
            NavigationHelper.setSelectedOrganization(req, containerDN);
        } else {
            NavigationHelper.setSelectedOrganization(req, getOrganizationDN(req));
            NavigationHelper.setContainerType(req, containerType);
            NavigationHelper.setSelectedBusinessUnitName(req, containerName);
            NavigationHelper.setSelectedBusinessUnit(req, containerDN);
        }
        
    }
    
	/*
     * Returns a collection of the current users ancestor
     * organizational objects.
     */
	private Collection getUserAscendants(HttpServletRequest req) {
		// Returned unchanged, as an empty set, when any of the caught exceptions occurs. Callers
		// then get a tree holding only the root.
		Collection collection = new HashSet();
	
		OrganizationManager orgManager = null;
	  	
		try {
		    UserAuthInfo userAuthInfo = getUserAuthInfo(req);
			// get the users business unit or alternatively the organization
			String userBUDN = userAuthInfo.getBuDN();
			// A user placed directly in an organization has no business unit DN, so the
			// organization DN is used instead.
			if (userBUDN == null) {
				userBUDN = userAuthInfo.getOrgDN();
			}
			
			new DistinguishedName(userAuthInfo.getTenantDN());
			DistinguishedName userBUDName = new DistinguishedName(userBUDN);
			
		
			// The home class is loaded on first use and cached in the static field.
			OrganizationManagerHome orgManagerHome = (OrganizationManagerHome) EJBFactory.getHome("enroleejb.OrganizationManagerHome", orgManagerHomeClass == null ? (orgManagerHomeClass = classForName("com.ibm.itim.apps.ejb.organization.OrganizationManagerHome")) : orgManagerHomeClass);
			orgManager = orgManagerHome.create();
		
		    HttpSession session = req.getSession(false);
		    Subject subject = (Subject) session.getAttribute("subject");
		    AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			collection = orgManager.getSelfAndParents(signedToken, userBUDName);
			
		} catch (NamingException ne) {
			systemLog.logError(this,"[MyOrgTreeServlet}-getUserAscendants() -- Error Msg: " + ne.getMessage(),ne);
		} catch (CreateException ce) {
		    systemLog.logError(this,"[MyOrgTreeServlet}-getUserAscendants() -- Error Msg: " + ce.getMessage(),ce);
		} catch (RemoteException re) {
		    systemLog.logError(this,"[MyOrgTreeServlet}-getUserAscendants() -- Error Msg: " + re.getMessage(),re);
		} catch (AppProcessingException ae) {
		    systemLog.logError(this,"[MyOrgTreeServlet}-getUserAscendants() -- Error Msg: " + ae.getMessage(),ae);
		} catch (ApplicationException ae) {
		    systemLog.logError(this,"[MyOrgTreeServlet}-getUserAscendants() -- Error Msg: " + ae.getMessage(),ae);
		} finally {
		    // The session bean is removed in every case, including after a failed lookup. A
		    // failure to remove it is only logged.
		    try {
                if (orgManager != null) {
                    orgManager.remove();
                }
            } catch (RemoveException e) {
                SystemLog.getInstance().logWarning(this, "RemoveException [OrganizationManager.remove()]@ getUserAscendants()", e);
            } catch (RemoteException e) {
                SystemLog.getInstance().logWarning(this, "RemoteException [OrganizationManager.remove()]@ getUserAscendants()", e);
            }
		}
		return collection;
	}
	
	/* 
	  * Get all the organizations under the tenant
	  */
	private Collection getAllOrganizations(HttpServletRequest req, UserAuthInfo userAuthInfo) throws ServletException {
	    HttpSession session = req.getSession(false);
	    Collection collection = new Vector();
	    
	    // Existing results are reused when present. The search request and MO are stored under the
	    // same session keys that getAllBizUnits uses, so the last search run wins.
	    SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);
	    
	    try {
	        // Build Search Parameters
	        PlatformContext platform = ITIMPlatformContext.getInstance(); 
	        Subject subject = (Subject)session.getAttribute("subject");
	        
	        // set search criteria
	       String tenantDN = userAuthInfo.getTenantDN();
	        DistinguishedName tenantDName = new DistinguishedName(tenantDN);
	        
	        CompoundDN compDN = new CompoundDN(tenantDName);
	        
	       	//Creates the MO that is going to perform the search.
	       int maxSearchSize = getMaxResultsSize();
			 SearchRequest sReq = new SearchRequest();
			 sReq.setCategory("Organization");
			 sReq.setLogicalContext(compDN);
			 sReq.setSortAttribute(Organization.ORG_ATTR_NAME);
			 
			 // A size of 0 means the property is missing or unreadable, and then no size limit is
			 // set.
			 if (maxSearchSize != 0) {
			    SearchParameters searchParams = new SearchParameters();
			    searchParams.setSizeLimit(maxSearchSize);
			    sReq.setSearchParameters(searchParams);
			}
			 
			SearchMO searchMO = new SearchMO(platform, subject);
			searchMO.mapToSearchMO(sReq);
			session.setAttribute("searchRequest", sReq);
			session.setAttribute("searchMO", searchMO);
			
			if (resultsMO != null) {
			    searchMO.execute(resultsMO);
			} else {
			    resultsMO = searchMO.execute();
			}
			   
			SearchUtility.bindToSession(req, resultsMO);
			
			if (resultsMO != null) {
			    collection = resultsMO.getResults();
			}
			
			if (collection == null) {
			    collection = new Vector();
			}
	    } catch (Exception e) {
	        systemLog.logError(this, "[OrgListServlet]-getOrgInfoCollection()-- Error Msg: " + e.getMessage(),e);
	    } 
	    
	    return collection;
	}
	
	/* 
	  * Get all the child buinsess units
	  */
	private Collection getAllBizUnits(HttpServletRequest req, UserAuthInfo userAuthInfo, 
	        String targetOrgDN, String buDN) throws ServletException {
	    HttpSession session = req.getSession(false);
	    Collection collection = new Vector();
	    
	    SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);
	    
	    // These DNs are built outside the try block, so a failure here reaches the caller. Inside
	    // the try only RemoteException and ApplicationException are caught.
	    DistinguishedName tenantDName = new DistinguishedName(userAuthInfo.getTenantDN());
        CompoundDN compoundDN = new CompoundDN(tenantDName);
	    
	    // we need the selected org to complete the compound dn
        if (targetOrgDN != null && !targetOrgDN.equals("")) {
	        DistinguishedName orgDName = new DistinguishedName(targetOrgDN);
	        compoundDN.append(orgDName);
	        // add the bu dn, if the org and bu are not the same
	        if (buDN != null && !buDN.equals("")) {
	            DistinguishedName buDName = new DistinguishedName(buDN);
	            if (!orgDName.equals(buDName)) {
	                compoundDN.append(buDName);
	            }
	        }
	    }
	    
	    try {
	        // Build Search Parameters
	        PlatformContext platform = ITIMPlatformContext.getInstance(); 
	        Subject subject = (Subject)session.getAttribute("subject");
	        
	        // Creates the MO that is going to perform the search.
	        int maxSearchSize = getMaxResultsSize();
			SearchRequest sReq = new SearchRequest();		
			sReq.setCategory("OrganizationalContainer");
			sReq.setLogicalContext(compoundDN);
			
			if (maxSearchSize != 0) {
			    SearchParameters searchParams = new SearchParameters();
			    searchParams.setSizeLimit(maxSearchSize);
			    sReq.setSearchParameters(searchParams);
			}
			 
			SearchMO searchMO = new SearchMO(platform, subject);
			searchMO.mapToSearchMO(sReq);
			
		     // set to return one level down in the hierarchy
			searchMO.setScope(SearchMO.ONELEVEL_SCOPE);
			session.setAttribute("searchRequest", sReq);
			session.setAttribute("searchMO", searchMO);
			
			if (resultsMO != null) {
			    searchMO.execute(resultsMO);
			} else {
			    resultsMO = searchMO.execute();
			}
			   
			SearchUtility.bindToSession(req, resultsMO);
			
			if (resultsMO != null) {
			    collection = resultsMO.getResults();
			}
			
			if (collection == null) {
			    collection = new Vector();
			}
	    } catch (RemoteException e) {
	        systemLog.logError(this,"[MyOrgTreeServlet}-getAllBizUnits()-- Error Msg: " + e.getMessage(),e);
	    } catch (ApplicationException e) {
	        systemLog.logError(this,"[MyOrgTreeServlet}-getAllBizUnits()-- Error Msg: " + e.getMessage(),e);
	    }
	    
	    return collection;
	}
	
	/*
     *Obtain the users organization object in the data services model
     */
	protected Organization getOrganization(HttpServletRequest req, UserAuthInfo userAuthInfo, String userOrgDN)
			throws ServletException {
		HttpSession session = req.getSession(false);
		DistinguishedName orgDName = new DistinguishedName(userOrgDN);
		try {
			//Get the current data service model obj
			PlatformContext platform = ITIMPlatformContext.getInstance(); 
			Subject subject = (Subject) session.getAttribute("subject");
			OrganizationalContainerMO containerMO = new OrganizationalContainerMO(
					platform, subject, orgDName);
			// The result is cast to Organization, so the DN must name an organization. On a caught
			// failure the message is put on the request and null is returned.
			OrganizationalContainer container = containerMO.getData();
			return (Organization) container;

		} catch (RemoteException e) {
			systemLog.logError(this,"MyOrgTreeServlet.getOrganization()-- Error Msg: " + e.getMessage(),e);
			displayErrorMessage(req, e.getMessage());
		} catch (ApplicationException e) {
			systemLog.logError(this,"MyOrgTreeServlet.getOrganization()-- Error Msg: " + e.getMessage(),e);
			displayErrorMessage(req, e.getMessage());
		}
		return null;
	}
	
	protected void includePage(HttpServletRequest req, HttpServletResponse res, String page)
		throws ServletException {
		try {
			ServletContext servletContext = getServletContext();
			// The page name is resolved from the web application root. Every failure is logged and
			// rethrown as a ServletException without a cause.
			servletContext.getRequestDispatcher("/" + page).include(req, res);				
		}catch (Exception e) {
			systemLog.logError(this,"[MyOrgTreeServlet}-includePage() -- Error Msg: " + e.getMessage(),e);
			throw new ServletException();
		}
	}
	
	protected void forwardPage(HttpServletRequest req, HttpServletResponse res, String page)
		throws ServletException {
		try {
			ServletContext servletContext = getServletContext();
			servletContext.getRequestDispatcher("/" + page).forward(req, res);				
		}catch (Exception e) {
			systemLog.logError(this,"[MyOrgTreeServlet}-forwardPage() -- Error Msg: " + e.getMessage(),e);
			throw new ServletException();
		}
	}
	
	/** 
	 * Returns information about this class.
	 */
	public String getServletInfo() {
		return "com.ibm.itim.webclient.organization.MyOrgTreeServlet Information";
	}
	/*
	 * Sets the navigation helper params for display classes
	 */
	private void setNavHelperParams(HttpServletRequest req, HttpSession session, String target_dn) throws NavigationException { 
		// target_type, org_dn and name come from the request. A missing target_type is treated
		// like Organization in the business unit and name checks below.
		String target_type = req.getParameter("target_type");
		if (target_type != null && !target_type.equals("")) {
			NavigationHelper.setContainerType(req, target_type);
		}
		String org_dn = unescapePercent20(req.getParameter("org_dn"));
		if (org_dn != null && !org_dn.equals("")) {
		    NavigationHelper.setSelectedOrganization(req, org_dn);
			session.setAttribute(LAST_SELECTED_ORGDN_KEY, org_dn);
		}
		
		// set the business unit DN to be the same as the org if no buDN given
		if (target_dn != null && !target_dn.equals("") && target_type != null && !target_type.equals("Organization")) {
		    NavigationHelper.setSelectedBusinessUnit(req, target_dn);					
			session.setAttribute(LAST_SELECTED_BUDN_KEY, target_dn);
		} else {
		    // For an organization, or when no target is given, the business unit is set to the
		    // organization DN, which may be null.
		    NavigationHelper.setSelectedBusinessUnit(req, org_dn);
		}
		
		String name = unescapePercent20(req.getParameter("name"));
	    if (name != null && !name.equals("") && target_type != null && !target_type.equals("Organization")) {
			NavigationHelper.setSelectedBusinessUnitName(req, name);
		} else {
		    NavigationHelper.setSelectedOrganizationName(req, name);
		}
	}
	
	private String getSelectedContainerDN(HttpServletRequest req) throws NavigationException {
	    
	    String dn = NavigationHelper.getSelectedBusinessUnit(req);
		// if dn not set get the org dn
		if (dn == null) {
		    dn = NavigationHelper.getSelectedOrganization(req);	
		}
		
		return dn;
	}
	
	/**
	 * Returns null for an empty or unknown shortcut. The match is case-sensitive, so
	 * "PasswordPolicy" must arrive exactly as written. Any uiContext other than myOrganization is
	 * treated as the provisioning tree.
	 */
	private String getServletForShortCut(HttpServletRequest req, String uiContext, String shortcutContext) {
	    String servletDestination = null;
	    // no shortcut context: no destination
		if (shortcutContext == null || shortcutContext.equals("")){
		    return servletDestination;
		} 
		if (uiContext.equals("myOrganization")) {
		        // if the shortcut context is managePeople
			    if (shortcutContext.equals("managePeople")) {
			       servletDestination="people_list";	
			    // if the shortcut context is defineAccessControl
			    } else if (shortcutContext.equals("defineAccessControl")) {
			        servletDestination = "aci_list";
			    // handle the manage organization context
			    } else if (shortcutContext.equals("manageOrganization")) {
			        servletDestination = "org_list";
			    // handle manage organization children
			    } else if (shortcutContext.equals("manageLocation")) {
			        servletDestination = "location_list";
			    } else if (shortcutContext.equals("manageOrgUnit")) {
			        servletDestination = "orgunit_list";
			    } else if (shortcutContext.equals("manageBusPartner")) {
			        servletDestination = "bp_list";
			    } else if (shortcutContext.equals("manageOrgRole")) {
			        servletDestination = "org_role_list";
			    }
				// manage provisioning tree:
			} else {
			    //manage service shortcut
			    if (shortcutContext.equals("manageService")) {
			        servletDestination="service_list";
			    // If shortcutContext is manageSysRole
			    } else if (shortcutContext.equals("manageSysRole")) {
			        servletDestination = "system_role_list";
			    // provisioning policy servlet
			    } else if (shortcutContext.equals("provisioningPolicy")) {
			        servletDestination = "provisioning_policy_list";
			    // identity policy servlet
			    } else if (shortcutContext.equals("identityPolicy")) {
			        servletDestination = "id_policy_list";
			    // password policy servlet
			    } else if (shortcutContext.equals("PasswordPolicy")) {
			        servletDestination = "password_policy_list";
			    } else if (shortcutContext.equals("workflowDesign")) {
			        servletDestination = "workflow_list";
			    } else if (shortcutContext.equals("manageAccessControl")) {
			        servletDestination = "aci_list";
			    }else if (shortcutContext.equals("securityDomains")){
			    	servletDestination = "sd_list";			    	
			    }else if (shortcutContext.equals("hostSelectionPolicy")){
			    	servletDestination = "srv_sel_list";
			    }
			}
		return servletDestination;
	}
	
	/*
	 * Obtains the max results size parameter from the properties,
	 * 0 if it is unavailable.
	 */
	private int getMaxResultsSize() {
		// Stays 0 when the property is missing or not a number, because new Integer then throws
		// and the error is logged.
		int size = 0;
		try {		
			PropertiesManager propsMgr = PropertiesManager.gInstance();						
			String prop = propsMgr.getProperty("enrole.ui", "enrole.ui.maxSearchResults");
			
			Integer propSize = new Integer(prop);
			size = propSize.intValue();
		} catch (Exception e) {
			SystemLog.getInstance().logError(myOrgTreeServletClass == null ? (myOrgTreeServletClass = classForName("com.ibm.itim.webclient.organization.MyOrgTreeServlet")) : myOrgTreeServletClass, "com.ibm.itim.apps.ejb.search.SYSTEM_PROPERTY_UNAVAILABLE", e);
		}
		
		return size;
	}
	
	/*
	 * Gets the help URL for the target MO type and operation.
	 * The topic is looked up from the MO type and operation instead of
	 * being a hardcoded URL.
	 */
	public String getHelp(HttpServletRequest req) {
		String helpUrl="";
    	String helpTopicTargetType = req.getParameter("target_type");
    	if ( (null == helpTopicTargetType) || (helpTopicTargetType.equals("")) ){
    		helpTopicTargetType = req.getParameter("object_profile");
    	}
    	// The topic key is type + "_" + operation. Example: target_type "Person" with operation
    	// "add" gives "Person_add", which getHelpUrl turns into
    	// "FORMVIEWER_OBJECT_PROFILE_PERSON_ADD".
    	String helpOperation = "_";  //Make this consistent with the MO filtering convention of OBJECT TYPE + _ + OPERATION
    	if ( UIContext.getUIContext(req).equals("myEnrole") ){
    		String shortCutCtx = ShortCutContext.getShortCutContext(req);
    		// In myEnrole the suffix depends on the shortcut. Any other shortcut leaves the key
    		// ending in "_".
    		if ( shortCutCtx.equals("manageAccount")){
    			helpOperation = helpOperation + "INFO";
    		} else if ( shortCutCtx.equals("toDoList")) { 
    			helpOperation = helpOperation + "RFI";
    	    } 
    	} else {
    		helpOperation = helpOperation + req.getParameter("operation");
    	}
    	helpUrl = getHelpUrl(req, helpTopicTargetType + helpOperation);
		
		return helpUrl;
	}
	
	public String getHelpUrl(HttpServletRequest req, String targetType) {
		String helpTopic = "";
		// A null target type gives an empty topic, which is passed to HelpUtil unchanged.
		if (targetType != null) {
	    	helpTopic = "FORMVIEWER_OBJECT_PROFILE_" + targetType.toUpperCase() ; 
		}

		return HelpUtil.getHelpURL(getServletConfig().getServletContext(), req, helpTopic);
	}	
	
	/*
	   *  Loads a class by name, rethrowing a missing class as an error.
	   */
	  static Class classForName(String name) {
	    // A missing class is rethrown as NoClassDefFoundError, an unchecked error, so the
	    // cached-class expressions need no checked exception handling.
	    try {
	      return Class.forName(name);
	    } catch (ClassNotFoundException e) {
	      throw new NoClassDefFoundError(e.getMessage());
	    }
	  }

}
