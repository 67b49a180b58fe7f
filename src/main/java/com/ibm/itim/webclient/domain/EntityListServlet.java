/*
 * Serves the entity configuration list for system administrators: it applies any add, modify or
 * delete command in the request through the EntityManager EJB, then renders either a delete
 * confirmation page or the full entity list as page XML passed to toHtml. service runs in two
 * phases: first it checks the session and admin rights, clears old session attributes, loads
 * message bundles and dispatches the command; then it renders. Failures in the command phase
 * become the page message instead of stopping the request. Per-request state (message, gotoURL,
 * bundles, userAuthInfo) lives in instance fields read by the rendering methods, and service is
 * synchronized so one request at a time uses them. Every EJB helper looks up EntityManagerHome,
 * creates a bean, takes the auth token from the session's "subject" and rewraps checked exceptions
 * as AppProcessingException with only the message.
 */
package com.ibm.itim.webclient.domain;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.domain.EntityManager;
import com.ibm.itim.apps.ejb.domain.EntityManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerBean;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileOperation;
import com.ibm.itim.dataservices.model.form.FormTemplateEntity;
import com.ibm.itim.dataservices.model.form.FormTemplateSearch;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.home.ConfigurationTabs;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ListRenderingServlet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class EntityListServlet extends ListRenderingServlet {

	/**
	 * A validation result made of just this key counts as a warning: the add or modify still goes
	 * ahead and only the message is shown.
	 */
	private static final String SHARED_SECRET_WARNING_MESSAGE = "SHARED_SECRET_WARNING_MESSAGE";

	private static final String CONFIGURATION = "CONFIGURATION";

	private static final String ENTITY_CONFIGURATION = "ENTITY_CONFIGURATION";

	private static final String ADD = "ADD";

	private static final String MODIFY = "MODIFY";

	private static final String NAME = "NAME";

	private static final String CATEGORY = "CATEGORY";

	private static final String CUSTOM_CLASS = "CUSTOM_CLASS";

	// command that deletes the selected entities
	private static final String DELETE = "DELETE";

	// DELETE_CONFIRM command sent from the list page
	private static final String DELETE_CONFIRM = "DELETE_CONFIRM";

	private static final String CANCEL = "CANCEL";

	private static final String ADD_DELETE_MODIFY_ENTITY = "ADD_DELETE_MODIFY_ENTITY";

	private static final String ENTITY_DELETE_CONFIRMATION = "ENTITY_DELETE_CONFIRMATION";

	private static final String SELECT_ENTITY_TO_DELETE = "SELECT_ENTITY_TO_DELETE";

	private static final String NO_ENTITY_SELECTED = "NO_ENTITY_SELECTED";

	private static final String INVALID_MAPPING = "INVALID_MAPPING";

	private static final String MESSAGE = "message";

	private static final String MAIN_JSP_SESSION_TIMEOUT = "main.jsp.sessionTimeout";

	private static final String ACCESS_DENIED = "com.ibm.itim.apps.ejb.organization.ACCESS_DENIED";

	private static final String ON_LOAD = "onload";

	private static final String JAVASCRIPT_SHOW_MESSAGE = "javascript:displayMessage(document)";

	private static final String ENTITY_ALT = "entityAlt";

	/**
	 * The list page's Delete button submits DELETE_CONFIRM, which service handles only in its
	 * rendering phase by showing the confirmation screen.
	 */
	private static final String ENTITY_DELETE_CONFIRM_URL = "javascript:submitEntityConfig(document.forms['body'],'entity_list','DELETE_CONFIRM')";

	/**
	 * The confirmation screen submits "delete", which matches DELETE case-insensitively in service
	 * and performs the removal.
	 */
	private static final String ENTITY_DELETE_URL = "javascript:submitEntityConfig(document.forms['body'],'entity_list','delete')";

	private static final String ABORT_URL = "javascript:abort(document.forms['body'],'entity_list')";

	private static final String SORT_BY = "sortBy";

	private static final String SORT_TYPE = "sortType";

	private static final String ORDER = "sortOrder";

	private static final String SORT_BY_TEXT = "text";

	private static final String SORT_ORDER_ASC = "ascending";

	/**
	 * Passed on the Add link with the ascending text sort parameters.
	 */
	private static final String SORT_BY_COL = "2";

	private static final String ADD_IMAGE = "buttonadd";

	private static final String DELETE_IMAGE = "buttondelete";

	private static final String SUBMIT_IMAGE = "buttonsubmit";

	private static final String CANCEL_IMAGE = "buttoncancel";

	private static final String CHECKBOX_MESSAGE = "checkboxMessage";

	private static final String ENTITY_CB = "entityCB";

	private static final String GOTO_PREV = "gotoprev";

	/**
	 * Rendered as the hidden gotoprev field after a failed mapping check.
	 */
	private static final String GOTO_URL = "Y";

	private I18NMessage i18NLabel = null;

	private I18NMessage i18NMessage = null;

	/**
	 * Message shown on the next rendered page; reset at the start of every request because the
	 * servlet instance is shared.
	 */
	private String message = null;

	private String gotoURL = null;

	private SystemLog log = SystemLog.getInstance();

	/**
	 * Set in service and passed on to the delete helper and both screen builders.
	 */
	private UserAuthInfo userAuthInfo = null;

	public EntityListServlet() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public synchronized void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		// The first try applies the command; an AppProcessingException there is logged and turned
		// into this.message, and control still falls through to the second try, so a failed add or
		// delete still shows the list with the error.
		setUTF8ContentType(res);
		Locale locale=null;
		String profile_dn = null;
		String action = req.getParameter("command");
		String personDN = null;
		try {
			// Clearing these before anything else keeps a previous request's message or link from
			// showing up; the synchronized method keeps another request from changing them before
			// rendering.
			this.message = null;
			this.gotoURL = null;
			// getSession(false) never creates a session, so a request without one is forwarded to
			// /logon.
			HttpSession session = req.getSession(false);
			 if (session == null) {
	              RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/logon");
	              dispatcher.forward(req, res);
	              return;
	          } else {
				// A non-admin gets the ACCESS_DENIED text from the tmsMessages bundle and is
				// forwarded to logon.
				if(!isSystemAdmin(req)) {
					locale=getLocale(req);
					I18NMessage i18NMessage =new I18NMessage(locale,"tmsMessages");
					String message = i18NMessage.getMessage(ACCESS_DENIED);
					forwardToLogon(req,res,message);
					return;
				}
			}
			 // These attribute names match the form fields getEntity reads, so removing them keeps
			 // values from an earlier edit out of the next one.
			 session.removeAttribute("command");
			 session.removeAttribute("profileName");
			 session.removeAttribute("entityName");
			 session.removeAttribute("ldapname");
			 session.removeAttribute("category");	 
			 session.removeAttribute("rdnName");
			 session.removeAttribute("searchAttribute");
			 session.removeAttribute("enroleMap");
			 session.removeAttribute("customMap");
			 session.removeAttribute("message");
			 session.removeAttribute("mode");
			 // Falls back to Locale.US when the session holds no locale.
			 locale = (Locale)session.getAttribute("locale");
			 if (locale == null) locale=Locale.US;
			 i18NLabel =new I18NMessage(locale,"Labels");
			 this.i18NMessage =new I18NMessage(locale,"Messages");
			 userAuthInfo = getUserAuthInfo(req);
			// handle delete, add and modify commands
			if (action != null) {
				// Commands are compared ignoring case; an unknown command or DELETE_CONFIRM
				// changes nothing here.
				if (action.equalsIgnoreCase(DELETE)) {
					req.getParameterNames();
					// Checkbox values are the URL-encoded profile names written by the list rows;
					// null means no box was checked.
					String[] list = req.getParameterValues(ENTITY_CB);
					if (list != null) {
						deleteObjectProfiles(req, userAuthInfo, list);
					} else {
						// no box is checked
						this.message = i18NMessage.getMessage(NO_ENTITY_SELECTED);
					}
				} else if (action.equalsIgnoreCase(ADD)) {
					ObjectProfile objectProfile = getEntity(req);
					// The returned vector holds message keys or texts; an empty vector means the
					// mapping is valid.
					Vector valid = isValidMapping(session, objectProfile.getAttributeMap());
					if (valid.size() == 0) {
						addEntity(session, objectProfile);
					} else if (valid.size() == 1 && ((String) valid.elementAt(0)).equals(SHARED_SECRET_WARNING_MESSAGE)) {
						this.message = i18NMessage.getMessage((String) valid.elementAt(0));
						addEntity(session, objectProfile);
					} else {
						String errorMsg = "";
						for (int i = 0; i < valid.size(); i++) {
							errorMsg += (String) valid.elementAt(i) + "\n";
						}
						Object[] messageArray = {errorMsg};
						this.message = i18NMessage.getMessage(INVALID_MAPPING, messageArray);
						// Makes the list page carry the gotoprev hidden field back to the user.
						gotoURL = GOTO_URL;
					}
				} else if (action.equalsIgnoreCase(MODIFY)) {
					// Same validation rules as ADD, but the profile is saved through modifyEntity.
					ObjectProfile objectProfile = getEntity(req);
					Vector valid = isValidMapping(session, objectProfile.getAttributeMap());
					if (valid.size() == 0) {
						modifyEntity(session, objectProfile);
					} else if (valid.size() == 1 && ((String) valid.elementAt(0)).equals(SHARED_SECRET_WARNING_MESSAGE)) {
						this.message = i18NMessage.getMessage((String) valid.elementAt(0));
						modifyEntity(session, objectProfile);
					} else {
						String errorMsg = "";
						for (int i = 0; i < valid.size(); i++) {
							errorMsg += (String) valid.elementAt(i) + "\n";
						}
						Object[] messageArray = {errorMsg};
						this.message = i18NMessage.getMessage(INVALID_MAPPING, messageArray);
						gotoURL = GOTO_URL;
					}
				}
			}
		} catch (AppProcessingException ape) {
			this.message = ape.getMessage(locale);
			log.logError(this, ape.getMessage(), ape);
		} 		
		try{
			// Rendering phase; it runs whether or not the command phase succeeded.
			personDN = getPersonDN(req);
			String content = "";
			String[] nameList = req.getParameterValues(ENTITY_CB);
			// The confirmation screen appears only for DELETE_CONFIRM with at least one box
			// checked; with none checked the plain list is shown.
			if (action != null && action.equalsIgnoreCase(DELETE_CONFIRM) && nameList != null) {				
				content = createDeleteConfirmScreen(req, userAuthInfo, nameList);
				}else{	
					content = createEntityListScreen(req,personDN,userAuthInfo);
				 	 }				
			// The XML string is handed to the inherited toHtml together with the request and
			// response.
			toHtml(content, req, res);			
		} catch (AppProcessingException ape) {
			// A failure while rendering is only logged here.
			log.logError(this, ape.getMessage(), ape);
		}		
		
	}

	/**
	 * Composes the XML for the entity list page.
	 * 
	 * @throws AppProcessingException
	 */
	private String createEntityListScreen(HttpServletRequest req, String personDN, UserAuthInfo userAuthInfo)
	throws ServletException, AppProcessingException {
		// The page XML is built by appending open and close strings of Tag objects, so every
		// open() needs its matching close() in the same order.
		HttpSession session = req.getSession(false);
		StringBuffer xml = new StringBuffer("");
		
		Tag page = new Tag("page");
		page.addAttribute("name", "EntityList");
		page.addAttribute("UIContext", "configuration");
		xml.append(page.open());
		Tag head = new Tag("head");
		xml.append(head.open());
		Tag pathInfo = new Tag("pathInfo");
		// Text direction comes from the label bundle's language.
		pathInfo.addAttribute("dir",I18NMessage.getLanguageDirection(i18NLabel));		
		xml.append(pathInfo.open());
		String pathText=i18NLabel.getMessage(CONFIGURATION);
		Tag path = new Tag("path", pathText);
		xml.append(path.toString());
		Tag pathFinal = new Tag("finalPath", i18NLabel.getMessage(ENTITY_CONFIGURATION));
		xml.append(pathFinal.toString());
		xml.append(pathInfo.close());
		xml.append(head.close());
		Tag body = new Tag("body");
		xml.append(body.open());
		// Opens the configuration tab markup with index 3; getCloseTabsXML near the end closes it.
		xml.append(ConfigurationTabs.getXML(req, 3));
		
		Tag cue = new Tag("cue",i18NLabel.getMessage(ADD_DELETE_MODIFY_ENTITY));
		xml.append(cue.toString());
		xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "CONFIGURATION_ENTITIES_LIST"));
		Tag formForTabs = new Tag("form");
		formForTabs.addAttribute("submitButton", "false");
		formForTabs.addAttribute("no_reset", "true");
		xml.append(formForTabs.open());
		// Add a hidden field containing the error message, if not null
		if (message != null && !message.equals("")) {
			Input errorMsgHidden = new Input("hidden", "message", message);
			xml.append(errorMsgHidden.toString());
		} // end if Error msg not null

		if (gotoURL != null) {
			// hidden field to give the user a link to the previous page
			Input gotoHidden = new Input("hidden", GOTO_PREV, gotoURL);
			// StringBuffer.append(Object) uses the Input's toString here.
			xml.append(gotoHidden);
		} // end if
		Tag list = new Tag("list");
		// The header below emits four colHeader tags: a blank one over the checkbox column, then
		// name, category and custom class.
		list.addAttribute("dataCols", "4");
		list.addAttribute("actionCols", "1");
		xml.append(list.open());
		// Beginning of list header
		Tag listHeader = new Tag("listHeader");
		listHeader.addAttribute("noAbort", "true");
		xml.append(listHeader.open());
		// Add button
		Tag buttonAdd = new Tag("button");
		// The Add link goes through main.jsp with target entityConfig.jsp, command ADD and the
		// sort parameters, built by constructHref.
		xml.append(buttonAdd.open());
		Hashtable addParams = new Hashtable();
		addParams.put("target", "entityConfig.jsp");
		addParams.put("command", ADD);
		addParams.put(SORT_BY, SORT_BY_COL);
		addParams.put(ORDER, SORT_ORDER_ASC);
		addParams.put(SORT_TYPE, SORT_BY_TEXT);
		String addURL = constructHref(req, addParams, "main.jsp");
		Tag url = new Tag("url", addURL);
		xml.append(url.toString());
		Tag alt = new Tag("alt", i18NLabel.getMessage(ADD));
		xml.append(alt.toString());
		Tag image = new Tag("image", ADD_IMAGE);
		xml.append(image.toString());
		Tag command = new Tag("command", ADD);
		xml.append(command.toString());
		xml.append(buttonAdd.close());
		// Close Add Button

		// Delete button
		Tag buttonDel = new Tag("button");
		xml.append(buttonDel.open());
		// This button does not delete; its script submits DELETE_CONFIRM, which leads to the
		// confirmation screen.
		Tag url1 = new Tag("url", ENTITY_DELETE_CONFIRM_URL);
		xml.append(url1.toString());
		Tag alt1 = new Tag("alt", i18NLabel.getMessage(DELETE));
		xml.append(alt1.toString());
		Tag image1 = new Tag("image", DELETE_IMAGE);
		xml.append(image1.toString());
		Tag command1 = new Tag("command", DELETE);
		xml.append(command1.toString());
		xml.append(buttonDel.close());
		// Close delete button

		// beginning of the title areas for the list
		Tag colHeader0 = new Tag("colHeader");
		xml.append(colHeader0.toString());
		Tag colHeader1 = new Tag("colHeader", i18NLabel.getMessage(NAME));
		colHeader1.addAttribute("sort", "text");
		xml.append(colHeader1.toString());
		Tag colHeader2 = new Tag("colHeader", i18NLabel.getMessage(CATEGORY));
		colHeader2.addAttribute("sort", "text");
		xml.append(colHeader2.toString());
		Tag colHeader3 = new Tag("colHeader", i18NLabel.getMessage(CUSTOM_CLASS));
		colHeader3.addAttribute("sort", "text");
		xml.append(colHeader3.toString());
		xml.append(listHeader.close());
		// End of list header

		Tag listBody = new Tag("listBody");
		xml.append(listBody.open());
		// Profiles are read fresh on every render, so an add, modify or delete made earlier in
		// this request is already reflected.
		Collection entityList = getObjectProfiles(req);
		Iterator ite = entityList.iterator();
		while (ite.hasNext()) {
			// Begin row
			ObjectProfile objectProfileInfo = (ObjectProfile) ite.next();
			String origName = objectProfileInfo.getName();
			String name = null;
			// encode the name of the profile with UTF-8
			try {
				// The encoded name is the checkbox value and the profileName link parameter, and
				// is decoded again on delete; for example "My Entity" becomes "My+Entity". If
				// encoding throws, name stays null.
				name = URLEncoder.encode(origName, "UTF-8");
			} catch (UnsupportedEncodingException ue) {
				log.logError(this, ue.getMessage(), ue);
			}// end try catch
			// The display text is escaped only after the encoded copy was taken, so the value and
			// the label differ.
			origName = TextUtility.escapeSpecialCharacters(origName);
			String category = objectProfileInfo.getCategory();
			// The label key is built from the category, e.g. category X gives
			// "ObjectProfileCategory.X".
			String categoryLabel = i18NLabel.getMessage("ObjectProfileCategory." + category);
			String customClass = objectProfileInfo.getCustomClass();
			Tag row = new Tag("row");
			xml.append(row.open());
			// Add checkbox
			Tag input = new Tag("input");
			input.addAttribute("type", "checkbox");
			input.addAttribute("name", ENTITY_CB);
			input.addAttribute("value", name);
			Tag action = new Tag("action", input);
			xml.append(action.toString());
			// End checkbox column
			Tag cell1 = new Tag("data", name);
			// Begin name column
			Tag nameTag = new Tag("a", origName);
			Hashtable params = new Hashtable();
			params.put("target", "entityConfig.jsp");
			params.put("command", MODIFY);
			params.put("profileName",name);
			String nameURL = constructHref(req, params, "main.jsp");
			nameTag.addAttribute("href", nameURL);
			cell1.setValue(nameTag);
			xml.append(cell1.toString());
			// End name column
			// Begin category column
			Tag cell2 = new Tag("data", categoryLabel);
			xml.append(cell2.toString());
			// End category column
			// Begin custom class column
			Tag cell3 = new Tag("data", customClass);
			xml.append(cell3.toString());
			// End Custom class column
			xml.append(row.close());
		} // end while()
		xml.append(listBody.close());
		xml.append(list.close());
		xml.append(formForTabs.close());
		xml.append(ConfigurationTabs.getCloseTabsXML());
		xml.append(body.close());
		xml.append(page.close());
		return xml.toString();
	}

	/**
	 * Asks EntityManager to check the attribute map under the caller's token; service decides from
	 * the returned vector whether to save.
	 */
	private Vector isValidMapping(HttpSession session, Map map) throws AppProcessingException {
		try {
			EntityManagerHome entityManagerHome = (EntityManagerHome) EJBFactory.getHome(
					"enroleejb.EntityManagerHome", EntityManagerHome.class);
			EntityManager entityManager = entityManagerHome.create();
			Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject signedToken =AuthenticationObjectExtractor.getAuthenticationObject(subject);
			Vector valid = entityManager.isValidMapping(signedToken, map);
			return valid;
		} catch (ApplicationException e) {
			throw new AppProcessingException(e.getMessage());
		} catch (NamingException ne) {
			throw new AppProcessingException(ne.getMessage());
		} catch (CreateException ce) {
			throw new AppProcessingException(ce.getMessage());
		} catch (RemoteException re) {
			throw new AppProcessingException(re.getMessage());
		}

	}

	/**
	 * Builds the profile to save from the entity form parameters; the result can be null on the
	 * modify path when getDetails finds nothing.
	 */
	private ObjectProfile getEntity(HttpServletRequest req) throws AppProcessingException {
		String category = req.getParameter("category");
		String categoryLabel = category;
		String entityName = req.getParameter("entityName");
		String customClassName = req.getParameter("ldapname");
		// An empty or missing ldapname falls back to the customName parameter.
		if (customClassName == null || customClassName.equals("")) {
			customClassName = req.getParameter("customName");
		}
		String nameAttribute = req.getParameter("rdnName");
		String searchDefault = req.getParameter("searchAttribute");
		String enroleMap = req.getParameter("enroleMap");
		String customMap = req.getParameter("customMap");
		// The two comma lists are paired by position: "a,b,c" with "x,y" gives {a=x, b=y}; extra
		// tokens are dropped and a repeated key keeps its last value.
		StringTokenizer enroleTokens = new StringTokenizer(enroleMap, ",");
		StringTokenizer customTokens = new StringTokenizer(customMap, ",");
		HashMap map = new HashMap();
		// Order of tokens in both strings match
		while (enroleTokens.hasMoreTokens() && customTokens.hasMoreTokens()) {
			map.put(enroleTokens.nextToken(), customTokens.nextToken());
		}
		ObjectProfile profile = null;
		String action = req.getParameter("command");
		String operationNames = req.getParameter("operationNames");

		// For MODIFY with operationNames present, the stored profile is loaded and only class,
		// name attribute, map and search attribute are overlaid, so its existing operations stay;
		// otherwise, MODIFY without operationNames included, a new profile is built from the
		// parameters.
		if (action.equalsIgnoreCase(MODIFY) && operationNames != null) {
			try {
				ObjectProfile objectProfile = null;
				Collection entityOperations = null;
				EntityManagerHome entityManagerHome = (EntityManagerHome) EJBFactory.getHome(
						"enroleejb.EntityManagerHome", EntityManagerHome.class);
				EntityManager entityManager = entityManagerHome.create();
				HttpSession session = req.getSession(false);
				Subject subject = (Subject) session.getAttribute("subject");
				AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
				objectProfile = entityManager.getDetails(signedToken, entityName);
				if (objectProfile != null) {
					objectProfile.setCustomClass(customClassName);
					objectProfile.setNameAttribute(nameAttribute);
					objectProfile.setAttributeMap(map);
					objectProfile.setSearchAttribute(searchDefault);
					profile = objectProfile;
				} // end if

			} catch (ApplicationException e) {
				throw new AppProcessingException(e.getMessage());
			} catch (NamingException ne) {
				throw new AppProcessingException(ne.getMessage());
			} catch (CreateException ce) {
				throw new AppProcessingException(ce.getMessage());
			} catch (RemoteException re) {
				throw new AppProcessingException(re.getMessage());
			} catch (AppProcessingException pe) {
				throw pe;
			} // end try catch
		} else {
			profile = new ObjectProfile(category, entityName, customClassName, nameAttribute, map, searchDefault);
		} // end if else

		return profile;

	}

	/**
	 * Returns every profile that getAllEntity yields for the caller's token.
	 */
	private Collection getObjectProfiles(HttpServletRequest req) throws AppProcessingException {
		try {
			EntityManagerHome entityManagerHome = (EntityManagerHome) EJBFactory.getHome(
					"enroleejb.EntityManagerHome", EntityManagerHome.class);
			EntityManager entityManager = entityManagerHome.create();
			HttpSession session = req.getSession(false);
			Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			Collection objectProfileInfos = entityManager.getAllEntity(signedToken);
			return objectProfileInfos;
		} catch (ApplicationException e) {
			throw new AppProcessingException(e.getMessage());
		} catch (NamingException ne) {
			throw new AppProcessingException(ne.getMessage());
		} catch (CreateException ce) {
			throw new AppProcessingException(ce.getMessage());
		} catch (RemoteException re) {
			throw new AppProcessingException(re.getMessage());
		} catch (AppProcessingException pe) {
			throw pe;
		}

	}

	/**
	 * A null profile is skipped with no EJB call.
	 */
	private void addEntity(HttpSession session, ObjectProfile objectProfile) throws AppProcessingException {
		try {
			if (objectProfile != null) {
				EntityManagerHome entityManagerHome = (EntityManagerHome) EJBFactory.getHome(
						"enroleejb.EntityManagerHome", EntityManagerHome.class);
				EntityManager entityManager = entityManagerHome.create();
				Subject subject = (Subject) session.getAttribute("subject");
				AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
				entityManager.addEntity(signedToken, objectProfile);
			}
		} catch (ApplicationException e) {
			throw new AppProcessingException(e.getMessage());
		} catch (NamingException ne) {
			throw new AppProcessingException(ne.getMessage());
		} catch (CreateException ce) {
			throw new AppProcessingException(ce.getMessage());
		} catch (RemoteException re) {
			throw new AppProcessingException(re.getMessage());
		} catch (AppProcessingException pe) {
			throw pe;
		} // end try catch
	}

	/**
	 * Same lookup and null check as addEntity, but calls modifyEntity.
	 */
	private void modifyEntity(HttpSession session, ObjectProfile objectProfile) throws AppProcessingException {
		try {
			if (objectProfile != null) {
				EntityManagerHome entityManagerHome = (EntityManagerHome) EJBFactory.getHome(
						"enroleejb.EntityManagerHome", EntityManagerHome.class);
				EntityManager entityManager = entityManagerHome.create();
				Subject subject = (Subject) session.getAttribute("subject");
				AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
				entityManager.modifyEntity(signedToken, objectProfile);
			}
		} catch (ApplicationException e) {
			throw new AppProcessingException(e.getMessage());
		} catch (NamingException ne) {
			throw new AppProcessingException(ne.getMessage());
		} catch (CreateException ce) {
			throw new AppProcessingException(ce.getMessage());
		} catch (RemoteException re) {
			throw new AppProcessingException(re.getMessage());
		} catch (AppProcessingException pe) {
			throw pe;
		} // end try catch
	}

	/**
	 * For each encoded name: decode it, load the profile, remove each operation's workflow
	 * definition, remove the entity, then remove the form template found by tenant DN and custom
	 * class. The first exception stops the loop and earlier names stay deleted.
	 */
	private void deleteObjectProfiles(HttpServletRequest req, UserAuthInfo userAuthInfo, String[] profileNames)
	throws AppProcessingException {
		try {

			if (profileNames.length > 0) {
				EntityManagerHome entityManagerHome = (EntityManagerHome) EJBFactory.getHome(
						"enroleejb.EntityManagerHome", EntityManagerHome.class);
				EntityManager entityManager = entityManagerHome.create();

				ObjectProfile objectProfile = null;
				Collection operationNames = null;
				ObjectProfileOperation objectProfileOperation = null;
				DistinguishedName dn = null;
				// One workflow bean and one template search are reused for all names.
				WfDesignerManagerBean workflowBean = new WfDesignerManagerBean();
				DistinguishedName tenantDN = null;
				FormTemplateSearch templateSearch = new FormTemplateSearch();
				String accountClassName = null;
				HttpSession session = req.getSession(false);
				Subject subject = (Subject) session.getAttribute("subject");
				AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
				for (int i = 0; i < profileNames.length; i++) {
					String decodedName = null;
					try {
						decodedName = URLDecoder.decode(profileNames[i], "UTF-8");
					} catch (UnsupportedEncodingException ue) {
						log.logError(this, ue.getMessage(), ue);
					}
					objectProfile = entityManager.getDetails(signedToken, decodedName);
					// A null operation list means there are no workflow definitions to remove.
					operationNames = objectProfile.getOperationNames();
					if (operationNames != null) {
						Iterator ite = operationNames.iterator();
						while (ite.hasNext()) {
							String opName = (String) ite.next();
							objectProfileOperation = objectProfile.getOperation(opName);
							dn = objectProfileOperation.getDefinitionDN();
							workflowBean.removeWfDef(signedToken, dn);
							objectProfile.removeOperation(opName);
						}

					}
					// Tenant DN and custom class are read afterwards from the copy loaded before
					// removal, which is why getDetails comes first.
					entityManager.removeEntity(signedToken, decodedName);

					tenantDN = objectProfile.getTenantDN();
					accountClassName = objectProfile.getCustomClass();

					// The template is found under the profile's tenant DN by the custom class
					// name.
					FormTemplateEntity accountFormTemplateEntity = templateSearch.searchByName(
							new CompoundDN(tenantDN), accountClassName);

					accountFormTemplateEntity.remove();

				}
			}
		} catch (ApplicationException e) {
			throw new AppProcessingException(e.getMessage());
		} catch (NamingException ne) {
			throw new AppProcessingException(ne.getMessage());
		} catch (CreateException ce) {
			throw new AppProcessingException(ce.getMessage());
		} catch (RemoteException re) {
			throw new AppProcessingException(re.getMessage());
		} catch (ObjectNotFoundException onfe) {
			throw new AppProcessingException(onfe.getMessage());
		} catch (ModelException me) {
			throw new AppProcessingException(me.getMessage());
		} catch (EnroleAuthorizationException ae) {
			throw new AppProcessingException(ae.getMessage());
		} catch (AppProcessingException pe) {
			throw pe;
		} // end try catch
	}

	/**
	 * Creates the delete confirmation screen.
	 * 
	 * @param req
	 * @param userAuthInfo
	 * @param nameList
	 * @return
	 * @throws AppProcessingException
	 */
	private String createDeleteConfirmScreen(HttpServletRequest req, UserAuthInfo userAuthInfo, String[] nameList)
	throws AppProcessingException {
		// The confirmation page lists the names to delete and carries them back, still
		// URL-encoded, as hidden entityCB fields so its submit posts the same values that service
		// then deletes.
		StringBuffer xml = new StringBuffer("");
		Tag page = new Tag("page");
		page.addAttribute("name", "EntityList");
		xml.append(page.open());
		Tag head = new Tag("head");
		xml.append(head.open());
		xml.append(head.close());
		Tag body = new Tag("body");
		xml.append(body.open());
		xml.append(ConfigurationTabs.getXML(req, 3));
		Tag cue = new Tag("cue", i18NMessage.getMessage(ENTITY_DELETE_CONFIRMATION));
		xml.append(cue.toString());
		xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "CONFIGURATION_ENTITIES_DELETE"));
		Tag formForTabs = new Tag("form");
		formForTabs.addAttribute("submitButton", "false");
		formForTabs.addAttribute("no_reset", "true");
		formForTabs.addAttribute("noAbort", "true");
		xml.append(formForTabs.open());
		Tag list = new Tag("list");
		// One data column and no action column, since rows hold no checkboxes.
		list.addAttribute("dataCols", "1");
		list.addAttribute("actionCols", "0");
		xml.append(list.open());
		// beginning of list header
		Tag listHeader = new Tag("listHeader");
		listHeader.addAttribute("noAbort", "true");
		xml.append(listHeader.open());

		// start submit button
		Tag buttonDel = new Tag("button");
		xml.append(buttonDel.open());
		Tag url1 = new Tag("url", ENTITY_DELETE_URL);
		xml.append(url1.toString());
		Tag alt1 = new Tag("alt", i18NLabel.getMessage(DELETE));
		xml.append(alt1.toString());
		Tag image1 = new Tag("image", SUBMIT_IMAGE);
		xml.append(image1.toString());
		Tag command1 = new Tag("command", DELETE);
		xml.append(command1.toString());
		xml.append(buttonDel.close());
		// end submit button

		// start cancel button
		Tag buttonAbort = new Tag("button");
		// Cancel runs the abort script and has no command tag, so nothing is submitted for
		// deletion.
		xml.append(buttonAbort.open());
		Tag url2 = new Tag("url", ABORT_URL);
		xml.append(url2.toString());
		Tag alt2 = new Tag("alt", i18NLabel.getMessage(CANCEL));
		xml.append(alt2.toString());
		Tag image2 = new Tag("image", CANCEL_IMAGE);
		xml.append(image2.toString());
		xml.append(buttonAbort.close());
		// end cancel button
		Tag colHeader1 = new Tag("colHeader", i18NLabel.getMessage(NAME));
		xml.append(colHeader1.toString());
		xml.append(listHeader.close());
		Tag listBody = new Tag("listBody");
		xml.append(listBody.open());
		// Begin add hidden input fields
		for (int j = 0; j < nameList.length; j++) {
			// These hidden fields are what the delete submit posts back as entityCB.
			Input nameHidden = new Input("hidden", ENTITY_CB, nameList[j]);
			xml.append(nameHidden.toString());
		}
		// end hidden input field
		for (int i = 0; i < nameList.length; i++) {
			// Begin row
			Tag row = new Tag("row");
			xml.append(row.open());
			Tag input = new Tag("input");
			input.addAttribute("type", "hidden");
			input.addAttribute("name", ENTITY_CB);
			input.addAttribute("value", nameList[i]);
			Tag cell1 = new Tag("data", input);
			String dispName = null;
			try {
				// The display name is decoded, then escaped before it is placed in the cell.
				dispName = URLDecoder.decode(nameList[i], "UTF-8");
			} catch (UnsupportedEncodingException ue) {
				log.logError(this, ue.getMessage(), ue);
			}
			dispName = TextUtility.escapeSpecialCharacters(dispName);
			// Begin name column
			Tag name = new Tag("data", dispName);
			xml.append(name.toString());
			xml.append(row.close());
		}
		xml.append(listBody.close());
		xml.append(list.close());
		xml.append(formForTabs.close());
		xml.append(ConfigurationTabs.getCloseTabsXML());
		xml.append(body.close());
		xml.append(page.close());
		return xml.toString();
	}// end of method
} // end class
