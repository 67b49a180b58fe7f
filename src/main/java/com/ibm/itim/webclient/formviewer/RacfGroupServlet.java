package com.ibm.itim.webclient.formviewer;

import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.identity.PersonMO;
import com.ibm.itim.apps.provisioning.AccountMO;
import com.ibm.itim.apps.provisioning.AccountManager;
import com.ibm.itim.apps.provisioning.ServiceMO;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Checkbox;
import com.ibm.itim.common.formModel.FieldName;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.util.xml.XMLUtil;
import com.ibm.itim.webclient.search.SearchConstants;
import com.ibm.itim.webclient.util.FormData;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.StyleSheetLocator;
import com.ibm.itim.webclient.util.UserAuthHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Servlet that renders and maintains the RACF connect groups subform.
 *
 */
public class RacfGroupServlet
    extends HttpServlet
    implements SearchConstants

{
    public Transformer xsltProcessor = null;

	public static final String SUBFORM_XSL = "subform.xsl";
	public static final String FIELDNAME = "fieldname";

	public static final String TARGET_DN = "target_dn";
	public static final String REQUEST_TYPE = "requestType";
	public static final String INDEXED_GROUPS = "indexedGroups";
	
	public static final String CONNECT_GROUP = "CONNECT_GROUP";

	//Racf Specific Constants
	private static final String CONNECT_DATE = "DATE";
	private static final String CONNECT_OWNER = "OWNER";
	private static final String CONNECT_LAST_TIME = "LAST_TIME";
	private static final String CONNECT_LAST_DATE = "LAST_DATE";
	private static final String CONNECT_LOGON_COUNT = "LOGON_COUNT";
	private static final String CONNECT_ADSP = "ADSP";
	private static final String CONNECT_SPECIAL = "SPECIAL";
	private static final String CONNECT_OPERATIONS = "OPERATIONS";
	private static final String CONNECT_AUDIT = "AUDITOR";
	private static final String CONNECT_REVOKED = "REVOKED";
	private static final String CONNECT_GRPACC = "GRPACC";
	private static final String CONNECT_NOTERMUACC = "NOTERMUACC";
	private static final String CONNECT_UACC = "UACC";
	private static final String CONNECT_REVOKE_DATE = "REVOKE_DATE";
	private static final String CONNECT_RESUME_DATE = "RESUME_DATE";
	private static final String CONNECT_AUTHORITY = "AUTHORITY";
	
	//Locale Specific 
	private static final String CONNECT_GROUPS = "CONNECT_GROUPS";
	private static final String CONNECT_GROUP_CUE = "CONNECT_GROUP_CUE";
	private static final String CONNECT_GROUP_NAME = "CONNECT_GROUP_NAME";
	private static final String CONNECT_ENTRY = "CONNECT_ENTRY";
	private static final String CONNECT_ATTRIBUTES = "ATTRIBUTES";
	private static final String CONNECT_GROUP_EMPTY = "CONNECT_GROUP_EMPTY";
	
	
	private static final String USE = "USE";
	private static final String CREATE = "CREATE";
	private static final String CONNECT = "CONNECT";
	private static final String JOIN = "JOIN";
	private static final String NONE = "NONE";
	private static final String READ = "READ";
	private static final String UPDATE = "UPDATE";
	private static final String ALTER = "ALTER";
	private static final String CONTROL = "CONTROL";
	
	//Required parameters
	private static final String OBJECT_CLASS = "objectClass";
	private static final String ICON = "icon";
	private static final String FILTER = "filter";
	private static final String CUSTOM_SERVLET_URI = "customServletURI";
	private static final String ATTRIBUTE = "attribute";
	private static final String SEARCH_BASE = "searchbase";
	
	private static final String ADD = "add";
    public static final String NEW_SUBATTR_NAME = "newSubAttributeName";
	private static final String DELIMITER = "~";
    public static final String PERMISSIONS = "permissions";
    public static final String ATTRIBUTE_PERMISSIONS = "attributePermissions";
    public static final String RFI_PERMISSIONS = "rfiPermissions";
    public static final String SUBFORM_RENDERING_ERROR = "subFormRenderingError";
	
	
	private ResourceBundle labels = null;
	private ResourceBundle labels2 = null;
	private Locale labelsLocale = null;

	/**
	 * Runs after the container has stored the ServletConfig, which getXSLTProcessor needs to reach
	 * the servlet context.
	 */
	public void init() 
	{
		xsltProcessor = getXSLTProcessor();
	}
	
	
	 /**
     * Entry point for requests to this servlet.  This is the controller for the RACF subform.
     *     
     * @param request The HttpServletRequest
     * @param response The HttpServletResponse
    */
	public synchronized void service(HttpServletRequest request, HttpServletResponse response)
	{
		try 
		{
			// false, so an expired session is not replaced by a new, empty one. Null here means
			// the session timed out, and every handler below relies on a session existing.
			HttpSession session = request.getSession(false);
			 //Did the session time out?
			 if(session == null)
			 {
				 //the session did time out, so forward to the time out jsp
				 try
				 {
					 sendTo(request, response, "popUpSessionTimedOut.jsp");
				 }
				 catch(Exception e)
				 {
					SystemLog.getInstance().logError(this, "Exception: ", e);
				 }
				 return;
			 }
			response.setContentType("text/html; charset=UTF-8");
			initResourceBundle(request);
			StringBuffer buff = new StringBuffer();
			String reqType = request.getParameter(REQUEST_TYPE);
			if(reqType != null)
			{
				// reqType must be numeric; anything else throws here and the outer catch shows the
				// error screen. Numbers other than 1 to 5 write nothing, and an absent requestType
				// means the first display.
				int requestType = Integer.parseInt(reqType);
				switch (requestType) 
				{
		      		case 1:
		      			//Lookup
		      			displayGroups(request, response);
		      			break;
		      			
		      		case 2:
		      			//Add Group or Groups in the current page to the list of groups
		      			addGroups(request, response, session);
		      			break;
		      			
		      		case 3:
		      			//Save connect groups
						saveChanges(request, response);
					    break;
					    
				    case 4:
				    	//Remove the selected groups
						deleteGroups(request, response);
					    break;
					    
					case 5:
						//reset to the last saved value
						restoreLastSaved(request, response);
						break;

                    default:
                        break;
		      	} 
		   		
			}//end if
			else //this is the first time - display the connect groups
			{
				displayGroups(request, response);
			}
		} 
		catch (Exception e) 
		{
	    	// Errors from any handler end here. The error screen has a read-only button bar, so it
	    	// offers only cancel.
	    	SystemLog.getInstance().logError(this, e.getMessage(), e);
	    	String errorScreen = createErrorScreen(SUBFORM_RENDERING_ERROR);	    	
	    	xsltProcessor.setParameter("onLoadScript", "");
			setXSLTParameters(request);
	    	toHtml(errorScreen, response, xsltProcessor);
		}
	}
	
 	
	 /**
     * Displays the connect groups, from the session if present, otherwise as looked up for the account.
     *     
     * @param request The HttpServletRequest
     * @param response The HttpServletResponse
    */
	public void displayGroups(HttpServletRequest request, HttpServletResponse response) 
	{
		try 
		{
			HttpSession session = request.getSession(false);
			// subFormValue must hold a TreeMap. Any other Map type fails with ClassCastException
			// here and in the other handlers.
			Map m = (TreeMap)session.getAttribute("subFormValue");
			// A non-empty list in the session wins over the account data, so edits survive
			// reopening the subform. An empty or missing map means the account is looked up again.
			if(m != null && m.size() > 0)
			{
				refreshGroups(request, response);
			}
			else
			{
				String connectGroups = lookupAccount(request);
				xsltProcessor.setParameter("onLoadScript", "");
				renderGroups(request, response, connectGroups);
			}
		} 
		catch (Exception e) 
		{
			SystemLog.getInstance().logError(this, e.getMessage(), e);
		}
	}
	
 	
	 /**
     * Restore the connect groups in the session to the last saved values and close the subform
     * @param request The HttpServletRequest
     * @param response The HttpServletResponse
    */
	public void restoreLastSaved(HttpServletRequest request, HttpServletResponse response) 
	{
		try 
		{
			HttpSession session = request.getSession(false);
			Map m = (TreeMap)session.getAttribute("subFormLastSavedValues");
			if(m != null)
			{
				// Only the outer map is copied; the per-group attribute maps are shared with
				// subFormValue. That is enough while groups are only added, removed or replaced
				// whole, never edited in place.
				TreeMap cloneMap = new TreeMap();
				cloneMap.putAll(m);
				session.setAttribute("subFormValue", cloneMap);
			}
			else
			{
				// With no saved snapshot the list is dropped, so displayGroups looks the account
				// up again next time.
				session.removeAttribute("subFormValue");
			}
			StringBuffer buff = new StringBuffer();
			Tag subForm = new Tag("subForm");
			buff.append(subForm.close());
			xsltProcessor.setParameter("onLoadScript", "done();");
			toHtml(buff.toString(), response, xsltProcessor);
			
		
			
		} 
		catch (Exception e) 
		{
			SystemLog.getInstance().logError(this, e.getMessage(), e);
		}
	}
	
 	
	 /**
     * Display the list of connect groups from the session - stored as a Map of Maps
     * @param request The HttpServletRequest
     * @param response The HttpServletResponse
    */
	public void refreshGroups(HttpServletRequest request, HttpServletResponse response) 
	{
			HttpSession session = request.getSession(false);
			Map m = (TreeMap)session.getAttribute("subFormValue");
			String groupsScreen = createGroupsScreen(request, m);
			xsltProcessor.setParameter("onLoadScript", "");
			setXSLTParameters(request);
			toHtml(groupsScreen, response, xsltProcessor);
	}
	
 	
	 /**
     * parse the xml and store the connect groups parsed as a Map - key = groupname and values are its attributes name value pairs
     *     
     * @param request The HttpServletRequest
     * @param response The HttpServletResponse
     * @param connectGroupsXML A xml string with all the connect groups for this account
    */
	public void renderGroups(HttpServletRequest request, HttpServletResponse response, 
								String connectGroupsXML) 
	{
		try 
		{
			Map m = new TreeMap();
			// An empty string means no groups: an empty map is shown and nothing is stored in the
			// session. If the XML does not parse, m is null, and createGroupsScreen catches the
			// resulting exception and returns the error screen.
			if(!connectGroupsXML.equals(""))
			{
				m = parseConnectGroups(request, connectGroupsXML);
			}			
			String groupsScreen = createGroupsScreen(request, m);
			setXSLTParameters(request);
			toHtml(groupsScreen, response, xsltProcessor);
		} 
		catch (Exception e) 
		{
			SystemLog.getInstance().logError(this, e.getMessage(), e);
		}
	}
	
 	/**
     * From the selected groups from JSP page, remove from the User Interface groups list.
     *     
     * @param request The HttpServletRequest
     * @param response The HttpServletResponse
    */
	public void deleteGroups(HttpServletRequest request, HttpServletResponse response) 
	{
		// Called first for its side effect. It rebuilds subFormValue from the posted fields, so
		// edits made on the page are kept before groups are removed. The returned value is not
		// used here.
		AttributeValue av = getConnectGrpAttrValue(request);
		// Every row checkbox shares the name CONNECT_GROUP and carries its group name as the
		// value. If none is ticked this is null, and the list is only redrawn.
		String[] groupsToRemove = request.getParameterValues(CONNECT_GROUP);
		if(groupsToRemove != null)
		{
			HttpSession session = request.getSession(false);
			Map groupsInSession = (TreeMap)session.getAttribute("subFormValue");
			if(groupsInSession != null)
			{
				for(int i=0;i<groupsToRemove.length;i++)
				{
					String groupName = groupsToRemove[i];
					
					//remove from hash
					try
					{
						groupsInSession.remove(groupName);
						
						//Note: This does not have to remove the whole row from the user interface because
						//refreshGroups is done as soon as this method is completed.
						
					}
					catch(Exception e)
					{
						SystemLog.getInstance().logError(this, e.getMessage(), e);
					}
				}
				//re-set in the session
				try
				{
					session.setAttribute("subFormValue", groupsInSession);
				}
				catch(Exception e)
				{
					SystemLog.getInstance().logError(this, e.getMessage(), e);
				}
			}
		}
		refreshGroups(request, response);
	}
	
 	/**
     * Add the new Groups added using the Custom Connect Search.
     * From the selected groups from JSP page, add them to the User Interface groups list.
     *     
     * @param request The HttpServletRequest
     * @param response The HttpServletResponse
    */
	public void addGroups(HttpServletRequest request, HttpServletResponse response, HttpSession session) 
	{
		// As in deleteGroups, subFormValue is rebuilt from the posted fields before it is read
		// below, so pending edits survive the add.
		AttributeValue av = getConnectGrpAttrValue(request);
		Collection grpNamesToAdd = getAllGrpNamesToAdd(request);
		Map groupMap =  (TreeMap)session.getAttribute("subFormValue");
		if(groupMap == null)
		{
			groupMap = new TreeMap();
		}
		Iterator it = grpNamesToAdd.iterator();
		while(it.hasNext())
		{
			String newGrpName = (String)it.next();
			// Names already in the list keep their attributes. Only new names get an empty
			// attribute map, which renders as unchecked boxes and blank fields.
			Object existGrp = groupMap.get(newGrpName);
			if(existGrp == null)
			{
				groupMap.put(newGrpName, new TreeMap());
			}
		}
		session.setAttribute("subFormValue", groupMap);
		refreshGroups(request, response);
	}
	
	 /**
		* @param request
		* @return Collection all of the Group Names to add to the list.
		*/
		private Collection getAllGrpNamesToAdd(HttpServletRequest request)
		{
			// The value is split only when it contains "~", so the sender must add one even after
			// a single name. "A~" gives {A}. "A~B~~A" gives {A, B}, because StringTokenizer skips
			// empty tokens and the set drops the repeat. Null, empty, or a lone name without "~"
			// gives an empty set.
			String delimCurrentPgGrpNames = request.getParameter(NEW_SUBATTR_NAME);
			
			Collection currentPageGroupNames = new HashSet();
			Collection delimCollection = new HashSet();
			
			if(delimCurrentPgGrpNames != null && !delimCurrentPgGrpNames.equals("") )
			{
				/**
				 * Loop through the delimited names and grab one entry at a time.
				 */
				if(delimCurrentPgGrpNames.indexOf(DELIMITER) != -1)
				{
					StringTokenizer st = new StringTokenizer(delimCurrentPgGrpNames, DELIMITER);          
					while (st.hasMoreTokens())
					{
						//Create the name of the attribute.
						String grpName = st.nextToken();
						delimCollection.add(grpName);
					}
			   }
			}		
			return delimCollection;
		 }
	
	/**
     * Save the RACF Connect Groups selected as a AttributeValue into the session
     * @param request The HttpServletRequest
     * @param response The HttpServletResponse
    */
	public void saveChanges(HttpServletRequest request, HttpServletResponse response) 
	{
		AttributeValue av = getConnectGrpAttrValue(request);
		
		//set the value in the session
		HttpSession session = request.getSession(false);
		// subFormAttrValue holds the attribute value as last saved or looked up. lookupAccount
		// writes the same key.
		session.setAttribute("subFormAttrValue", av);
		
		//done saving finished
		StringBuffer buff = new StringBuffer();
		Tag subForm = new Tag("subForm");
		buff.append(subForm.close()); 
		// groupMap is expected to be set because getConnectGrpAttrValue has just stored
		// subFormValue. If the posted XML failed to parse it is null, putAll throws, and service
		// shows the error screen.
		Map groupMap =  (TreeMap)session.getAttribute("subFormValue");
		if(groupMap != null)
			printDebugTable(groupMap);
		
		//Store the values of the backup map - always up to date with what the user sees
		//and added into the values that the user will see
		//clone it so if user makes a change it does not modify/overwrite this Map
		Map cloneMap = new TreeMap();
		cloneMap.putAll(groupMap);
		// This snapshot is what restoreLastSaved returns to.
		session.setAttribute("subFormLastSavedValues", cloneMap);
		
		SystemLog.getInstance().logDebug(this, "\n\n"+debugValue(av)+"\n");
		xsltProcessor.setParameter("onLoadScript", "done();");
		toHtml(buff.toString(), response, xsltProcessor);
	}
	

	 /**
    * Debug method that lists the values of an AttributeValue instance, one per line
    * @param av The Attribute Value to dump 
    */
	private String debugValue(AttributeValue av)
	{
		StringBuffer buff = new StringBuffer();
		Iterator it = av.getValues().iterator();
		while(it.hasNext())
		{
			String grp = (String)it.next();
			buff.append(grp+"\n");
		}
		return buff.toString();
	}
	
	
	 /**
    * Creates the HTML for the displaying of groups
    *     
    * @param groupEntries The list of Groups
    * @return String The HTML Generated from the Groups 
    */
	public String createGroupsScreen(HttpServletRequest req, Map groupEntries)
	{
		StringBuffer buff = new StringBuffer();
		Tag subFormTag = new Tag("subForm");
		Tag gridTag = new Tag("grid");
		
		buff.append(subFormTag.open());
		Tag titleTag = new Tag("title");
		buff.append(titleTag.open()+getLabel(CONNECT_GROUP_CUE)+titleTag.close());
		buff.append(gridTag.open());
		try
		{
			String fieldName = req.getParameter(FIELDNAME);
			// Read-only is decided once per screen from the fieldname parameter and applies to
			// every row.
			boolean isReadOnly = isReadOnly(req, fieldName);
			Set keys = groupEntries.keySet();
			Iterator it = keys.iterator();
			while(it.hasNext())
			{
				String groupName = (String)it.next();
				Map groupAttributes = (Map)groupEntries.get(groupName);
				buff.append(createGroupRow(req, groupName, groupAttributes, isReadOnly));
			}
			boolean showDeleteButton = true;		
			// With no groups, the empty message replaces the rows and Delete is hidden.
			if(groupEntries.size() == 0)
			{
				buff.append(createEmtpyListScreen());
				showDeleteButton = false;
			}
			buff.append(gridTag.close());
			String fieldname = req.getParameter("fieldname");
			buff.append(getDefaultButtonBar(showDeleteButton, isReadOnly, fieldname));
		
			buff.append(createHiddenFields(req));
			buff.append(subFormTag.close());
		}
		catch(Exception e)
		{
			SystemLog.getInstance().logError(this, e.getMessage(), e);
			return createErrorScreen(SUBFORM_RENDERING_ERROR);
		}
		return buff.toString();
	}
	
	 /**
    * Creates the HTML for the error screen
    *     
    * @param message The label key of the error message
    * @return String The HTML Generated 
    */
	public String createErrorScreen(String message)
	{
		StringBuffer buff = new StringBuffer();
		Tag subFormTag = new Tag("subForm");
		Tag gridTag = new Tag("grid");
		
		buff.append(subFormTag.open());
		Tag titleTag = new Tag("title");
		buff.append(titleTag.open()+getLabel(CONNECT_GROUP_CUE)+titleTag.close());
		buff.append(gridTag.open());
		
		Tag rowTag = new Tag("row");
		Tag subRowTag = new Tag("subrow");
		buff.append(rowTag.open());
		buff.append(subRowTag.open());
		
		Tag colTag = new Tag("col");
		buff.append(colTag.open());
		Tag labelTag = new Tag("label");
		buff.append(labelTag.open()+getLabel(message)+labelTag.close());
		buff.append(colTag.close());
		
		buff.append(subRowTag.close());
		buff.append(rowTag.close());
		buff.append(gridTag.close());

		// A read-only bar has only cancel, so an error screen cannot submit.
		buff.append(getDefaultButtonBar(false, true, ""));		
		buff.append(subFormTag.close());
		return buff.toString();
	}
	
	 /**
    * Creates the HTML for the display of no groups
    *     
    * @return String The HTML Generated 
    */
	public String createEmtpyListScreen()
	{
		StringBuffer buff = new StringBuffer();	
		Tag rowTag = new Tag("row");
		Tag subRowTag = new Tag("subrow");
		buff.append(rowTag.open());
		buff.append(subRowTag.open());
		
		Tag colTag = new Tag("col");
		buff.append(colTag.open());
		Tag labelTag = new Tag("label");
		labelTag.addAttribute("bold", "true");
		buff.append(labelTag.open()+getLabel(CONNECT_GROUP_EMPTY)+labelTag.close());
		buff.append(colTag.close());
		
		buff.append(subRowTag.close());
		buff.append(rowTag.close());
		return buff.toString();
	}
	
	
	 /**
    * Creates the HTML for the display of each group
    *     
    * @return String The HTML Generated 
    */
	public String createGroupRow(HttpServletRequest request, String groupName, Map groupAttributes, boolean isReadOnly)
	{
		StringBuffer buff = new StringBuffer();
		Tag rowTag = new Tag("row");
		Tag subRowTag = new Tag("subrow");
		buff.append(rowTag.open());
		buff.append(subRowTag.open());
		
		Tag colTag = new Tag("col");
		// The checkbox column spans the four subrows of a group: headings, values, headings,
		// values.
		colTag.addAttribute("rowspan", "4");
		buff.append(colTag.open());
		Tag checkBoxTag = new Tag("input");
		checkBoxTag.addAttribute("type", "checkbox");
		checkBoxTag.addAttribute("value", groupName);
		checkBoxTag.addAttribute("name", CONNECT_GROUP);
		buff.append(checkBoxTag.close());
		
		buff.append(colTag.close());
		
		buff.append(getColumn(CONNECT_GROUP_NAME));
		buff.append(getColumn(CONNECT_AUTHORITY));
		
		buff.append(getColumn(CONNECT_ADSP));
		buff.append(getColumn(CONNECT_ATTRIBUTES));
		buff.append(getColumn(CONNECT_REVOKE_DATE));		
		buff.append(getColumn(CONNECT_RESUME_DATE));

		buff.append(subRowTag.close());
		buff.append(subRowTag.open());
			
		buff.append(getColumn(TextUtility.escapeSpecialCharacters(groupName)));
		
		String authorityVal = (String)groupAttributes.get(CONNECT_AUTHORITY);
		
		if(authorityVal == null)
		{
			authorityVal = "";
		}
		if(isReadOnly)
		{
			colTag = new Tag("col");
			buff.append(colTag.open());
			Tag labelTag = new Tag("label");
			buff.append(labelTag.open()+TextUtility.escapeSpecialCharacters(authorityVal)+labelTag.close());
			buff.append(colTag.close());
		}
		else
		{
			// the authority value will never be displayed with the Racf Connect Group search.
			Tag col = new Tag("col");
			buff.append(col.open());
			Tag labelTag = new Tag("label");
			buff.append(labelTag.open()+""+labelTag.close());
			buff.append(col.close());
		}
		
		String adspVal = (String)groupAttributes.get(CONNECT_ADSP);
		colTag = new Tag("col");
		buff.append(colTag.open());
		buff.append(createCheckBox(groupName, CONNECT_ADSP, adspVal, false));
		buff.append(colTag.close());
		
		colTag = new Tag("col");
		Tag labelTag = new Tag("label");
		buff.append(colTag.open());
		
		String specialCheck = (String)groupAttributes.get(CONNECT_SPECIAL);
		buff.append(createCheckBox(groupName, CONNECT_SPECIAL, specialCheck, true));
		
		String opsCheck = (String)groupAttributes.get(CONNECT_OPERATIONS);
		buff.append(createCheckBox(groupName, CONNECT_OPERATIONS, opsCheck, true));
		
		String auditCheck = (String)groupAttributes.get(CONNECT_AUDIT);
		buff.append(createCheckBox(groupName, CONNECT_AUDIT, auditCheck, true));
		
		String revokeCheck = (String)groupAttributes.get(CONNECT_REVOKED);
		buff.append(createCheckBox(groupName, CONNECT_REVOKED, revokeCheck, true));
		
		buff.append(colTag.close());
		
		colTag = new Tag("col");
		buff.append(colTag.open());
		
		String revokeDate = (String)groupAttributes.get(CONNECT_REVOKE_DATE);
		if(revokeDate == null)
		{
			revokeDate = "";
		}
		if(isReadOnly)
		{
			labelTag = new Tag("label");
			buff.append(labelTag.open()+TextUtility.escapeSpecialCharacters(revokeDate)+labelTag.close());
		}
		else
		{
			String revokeDateFieldName = FieldName.customPrefix(groupName, CONNECT_REVOKE_DATE);
			revokeDateFieldName = FieldName.prefix(revokeDateFieldName);
			Input dateField1 = new Input("text", revokeDateFieldName, revokeDate);
			dateField1.setSize("8");
			buff.append(dateField1.toString());
		}
		buff.append(colTag.close());
		
		colTag = new Tag("col");
		buff.append(colTag.open());
		
		String resumeDate = (String)groupAttributes.get(CONNECT_RESUME_DATE);
		if(resumeDate == null)
		{
			resumeDate = "";
		}
		if(isReadOnly)
		{
			labelTag = new Tag("label");
			buff.append(labelTag.open()+TextUtility.escapeSpecialCharacters(resumeDate)+labelTag.close());
		}
		else
		{
			String resumeDateFieldName = FieldName.customPrefix(groupName, CONNECT_RESUME_DATE);
			resumeDateFieldName = FieldName.prefix(resumeDateFieldName);
			Input dateField2 = new Input("text", resumeDateFieldName, resumeDate);
			dateField2.setSize("8");
			buff.append(dateField2.toString());
		}
			
		buff.append(colTag.close());

		buff.append(subRowTag.close());
		buff.append(subRowTag.open());
		
		buff.append(getColumn(CONNECT_OWNER));
		buff.append(getColumn(CONNECT_NOTERMUACC));	
		buff.append(getColumn(CONNECT_GRPACC));
		buff.append(getColumn(CONNECT_DATE));
		buff.append(getColumn(CONNECT_LAST_DATE));
		buff.append(getColumn(CONNECT_LOGON_COUNT));

		buff.append(subRowTag.close());
		buff.append(subRowTag.open());
		colTag = new Tag("col");
		buff.append(colTag.open());
		String ownerVal = (String)groupAttributes.get(CONNECT_OWNER);
		if(ownerVal == null)
		{
			ownerVal = "";
		}
		ownerVal = TextUtility.escapeSpecialCharacters(ownerVal);
		if(isReadOnly)
		{
			labelTag = new Tag("label");
			buff.append(labelTag.open()+ownerVal+labelTag.close());
		}
		else
		{
			String ownerFieldName = FieldName.customPrefix(groupName, CONNECT_OWNER);
			ownerFieldName = FieldName.prefix(ownerFieldName);
			Tag inputTag = new Tag("input");
			inputTag.addAttribute("type", "text");
			inputTag.addAttribute("name", ownerFieldName);
			inputTag.addAttribute("value", ownerVal);
			inputTag.addAttribute("required", "true");
			inputTag.addAttribute("size", "10");	
			buff.append(inputTag.open(true));
		}
		buff.append(colTag.close());
		
		String uaccVal = (String)groupAttributes.get(CONNECT_UACC);
		if(uaccVal == null)
		{
			uaccVal = "";
		}
		if(isReadOnly)
		{
			colTag = new Tag("col");
			buff.append(colTag.open());
			labelTag = new Tag("label");
			buff.append(labelTag.open()+TextUtility.escapeSpecialCharacters(uaccVal)+labelTag.close());
			buff.append(colTag.close());
		}
		else
		{
			buff.append(createUACCMenu(groupName, uaccVal));
		}
			
		
		colTag = new Tag("col");
		buff.append(colTag.open());
		
		String grpaccVal = (String)groupAttributes.get(CONNECT_GRPACC);
		buff.append(createCheckBox(groupName, CONNECT_GRPACC, grpaccVal, false));
		
		buff.append(colTag.close());
		
		String connectDate = (String)groupAttributes.get(CONNECT_DATE);
		if(connectDate == null)
		{
			connectDate = "";
		}
		colTag = new Tag("col");
		buff.append(colTag.open());
		labelTag = new Tag("label");
		buff.append(labelTag.open()+TextUtility.escapeSpecialCharacters(connectDate)+labelTag.close());
		
		// Connect date, last date, last time and logon count are shown as labels but are also
		// posted as hidden fields. getConnectGrpAttrValue rebuilds each group only from request
		// parameters, so without these fields the values would vanish on the next add, delete or
		// save.
		String connectDateFieldName = FieldName.customPrefix(groupName, CONNECT_DATE);
		connectDateFieldName = FieldName.prefix(connectDateFieldName);
		Input hiddenField = new Input("hidden", connectDateFieldName, connectDate);
		buff.append(hiddenField.toString());
		
		buff.append(colTag.close());
		
		//Render the Hidden Values Here
		String connectLastDate = (String)groupAttributes.get(CONNECT_LAST_DATE);
		if(connectLastDate == null)
		{
			connectLastDate = "";
		}
		colTag = new Tag("col");
		buff.append(colTag.open());
		buff.append(labelTag.open()+TextUtility.escapeSpecialCharacters(connectLastDate)+labelTag.close());
		String connectLastDateFieldName = FieldName.customPrefix(groupName, CONNECT_LAST_DATE);
		connectLastDateFieldName = FieldName.prefix(connectLastDateFieldName);
		hiddenField = new Input("hidden", connectLastDateFieldName, connectLastDate);
		buff.append(hiddenField.toString());
		
		String connectLastTime = (String)groupAttributes.get(CONNECT_LAST_TIME);
		if(connectLastTime == null)
		{
			connectLastTime = "";
		}
		String connectLastTimeFieldName = FieldName.customPrefix(groupName, CONNECT_LAST_TIME);
		connectLastTimeFieldName = FieldName.prefix(connectLastTimeFieldName);
		hiddenField = new Input("hidden", connectLastTimeFieldName, connectLastTime);
		buff.append(hiddenField.toString());
		
		buff.append(colTag.close());
		
		String logonCount = (String)groupAttributes.get(CONNECT_LOGON_COUNT);
		if(logonCount == null)
		{
			logonCount = "";
		}
		colTag = new Tag("col");
		buff.append(colTag.open());
		buff.append(labelTag.open()+TextUtility.escapeSpecialCharacters(logonCount)+labelTag.close());
		String connectLogonCtFieldName = FieldName.customPrefix(groupName, CONNECT_LOGON_COUNT);
		connectLogonCtFieldName = FieldName.prefix(connectLogonCtFieldName);
		hiddenField = new Input("hidden", connectLogonCtFieldName, logonCount);
		buff.append(hiddenField.toString());
		
		buff.append(colTag.close());
				
		buff.append(subRowTag.close());
		
		buff.append(rowTag.close());
		return buff.toString();
	}
	
    /**
     * Read-only is the default. A modify with isReadOnlyOnModify "true" is always read-only.
     * Otherwise the field is editable only when the permission map has an entry for the unprefixed
     * field name that is "rfiField", in any case, or contains "w". For example, "rw" is editable;
     * "r", no entry, or no map means read-only.
     */
    public boolean isReadOnly(HttpServletRequest request, String fieldName)
    {
        boolean result = true;

        String operation = request.getParameter("operation");
        if ("modify".equalsIgnoreCase(operation))
        {
            boolean readOnly = Boolean.valueOf(request.getParameter("isReadOnlyOnModify")).booleanValue();
            if (readOnly)
                return true;
        }

        Map attrRights = getAttributePermissionsFromSession(request);

        fieldName = FieldName.unPrefix(fieldName);

        if (attrRights != null)
        {
            String permission = (String)attrRights.get(fieldName);
            if (permission != null)
            {
                if (("rfiField".equalsIgnoreCase(permission))
                    || (permission.indexOf("w") != -1))
                    result = false;
            }
        }

        return result;
    }
    
    /**
     * See if the fieldName is present in attributePermissionsField map that provided by system if person is selected, else check in
     * rfiField value of request attribute sent by workflow if workflow service is RFI.
     * 
     * @param request - the HttpServletRequest
     * @return Map - return the actual map stored in session. 
     */
    public Map getAttributePermissionsFromSession(HttpServletRequest request)
    {

        // Which permission map applies depends on what the session holds. Workflow values select
        // RFI_PERMISSIONS, provisioning values select ATTRIBUTE_PERMISSIONS, and neither selects
        // PERMISSIONS. The map returned is the session's own object.
        Map attributePermissions = null;
        Map values = (Map)getObjectFromHttpSession("subFormWFValues", request);

        // If table is already created i.e. the work flow has started than
        // value will be
        // stored in rfiField request attribute sent by workflow if workflow
        // service is RFI.
        if (values != null)
        {
            attributePermissions = (Map)getObjectFromHttpSession(RFI_PERMISSIONS, request);
        }
        // see if this is for create account for person. this does not have
        // a table associated with it.
        else
        {
            // if both fails check if there any attributePermissionsField
            // request attribute sent by system if person is selected.
            values = (Map)getObjectFromHttpSession("subFormProvValues", request);
            if (values != null)
            {
                attributePermissions = (Map)getObjectFromHttpSession(ATTRIBUTE_PERMISSIONS, request);
            }
            else
            {
                attributePermissions = (Map)getObjectFromHttpSession(PERMISSIONS, request);
            }
        }

        return attributePermissions;

    }
    public Object getObjectFromHttpSession(String name, HttpServletRequest req)
    {
        // Needs a live session; a null session throws NullPointerException. service checks for one
        // before any handler runs.
        return req.getSession(false).getAttribute(name);
    }
    
    /**
     * Looks in request attributes, then request parameters, then the session. A blank value counts
     * as missing and falls through, but the session value is returned as found, even if blank or
     * null.
     */
    public String getParameter(String fieldName, HttpServletRequest req)
    {
        String field = (String)req.getAttribute(fieldName);

        if (isNullOrEmpty(field))
        {
            field = req.getParameter(fieldName);

        }
        if (isNullOrEmpty(field))
        {
            field = (String)getObjectFromHttpSession(fieldName, req);
        }

        return field;
    }
    
    /**
     * Get the parameter value from the request attributes, the request parameters or the session
     * 
     * @param req - the HttpServletRequest
     * @return String - the value found, or null if it is not found
     */
    public String getParameter(HttpServletRequest req, String fieldName)
    {
        return getParameter(fieldName, req);
    }
    
    /**
     * Whitespace-only counts as empty, so "  " gives true.
     */
    public boolean isNullOrEmpty(String param)
    {
        boolean result = false;
        if (param == null)
        {
            result = true;
        }
        else if (param.equals("") || param.trim().length() == 0)
        {
            result = true;
        }
        return result;
    }
    
    public String createCheckBox(String groupName, String groupAttrName, String value, boolean includeLabel)
    {
        StringBuffer buff = new StringBuffer();
        // These names are split back by getConnectGrpAttrValue, which takes the group name as the
        // text before the first '.'. The way names are built here and the way they are parsed
        // there must stay in step.
        String checkBoxName = FieldName.customPrefix(groupName, groupAttrName);
        checkBoxName = FieldName.prefix(checkBoxName);

        // A browser posts a checkbox only when it is ticked. A cleared box therefore leaves the
        // attribute out of the rebuilt map, arrives here as null and renders unchecked. Only
        // "true", in any case, ticks the box.
        if (value == null)
            value = "false";

        Checkbox checkBox = new Checkbox(checkBoxName, value);
        if (value.equalsIgnoreCase("true"))
            checkBox.setChecked(true);

        buff.append(checkBox.toString());
        // ADSP and GRPACC pass false because they have their own column heading. The four
        // attribute boxes share the ATTRIBUTES column, so each needs its own label.
        if (includeLabel)
        {
            Tag labelTag = new Tag("label");
            buff.append(labelTag.open() + getLabel(groupAttrName) + labelTag.close());
        }
        return buff.toString();
    }
	
	
	 /**
    * Creates the menu for the Authority Value and returns as HTML string
    *     
    * @return String The HTML Generated 
    */
	public String createAuthorityMenu(String groupName, String authorityVal)
	{
		StringBuffer buff = new StringBuffer();
		Tag col = new Tag("col");
		buff.append(col.open());
		
		Tag selectTag = new Tag("select");
		String authMenuName = FieldName.customPrefix(groupName, CONNECT_AUTHORITY);
		authMenuName = FieldName.prefix(authMenuName);
		selectTag.addAttribute("name", authMenuName);
		buff.append(selectTag.open());
		
		//Add use
		Tag optionTag = new Tag("option");
		optionTag.addAttribute("value", USE);
		if(authorityVal.equalsIgnoreCase(USE))
		{
			optionTag.addAttribute("selected", "true");
		}
		buff.append(optionTag.open()+USE+optionTag.close());

			
		//Add create
		optionTag = new Tag("option");
		optionTag.addAttribute("value", CREATE);
		if(authorityVal.equalsIgnoreCase(CREATE))
		{
			optionTag.addAttribute("selected", "true");
		}
		buff.append(optionTag.open()+CREATE+optionTag.close());
			
		//Add connect
		optionTag = new Tag("option");
		optionTag.addAttribute("value", CONNECT);
		if(authorityVal.equalsIgnoreCase(CONNECT))
		{
			optionTag.addAttribute("selected", "true");
		}
		buff.append(optionTag.open()+CONNECT+optionTag.close());

		//Add join
		optionTag = new Tag("option");
		optionTag.addAttribute("value", JOIN);
		if(authorityVal.equalsIgnoreCase(JOIN))
		{
			optionTag.addAttribute("selected", "true");
		}
		buff.append(optionTag.open()+JOIN+optionTag.close());

		buff.append(selectTag.close());
		buff.append(col.close());	
		return buff.toString();
	}	
	
	 /**
    * Creates the menu for the universal access value and returns as HTML string
    *     
    * @return String The HTML Generated 
    */
	public String createUACCMenu(String groupName, String uaccVal)
	{
		StringBuffer buff = new StringBuffer();
		Tag col = new Tag("col");
		buff.append(col.open());
		
		Tag selectTag = new Tag("select");
		String uaccMenuName = FieldName.customPrefix(groupName, CONNECT_UACC);
		uaccMenuName = FieldName.prefix(uaccMenuName);
		selectTag.addAttribute("name", uaccMenuName);
		buff.append(selectTag.open());
		
		//Add none
		Tag optionTag = new Tag("option");
		optionTag.addAttribute("value", NONE);
		if(uaccVal.equalsIgnoreCase(NONE))
		{
			optionTag.addAttribute("selected", "true");
		}
		buff.append(optionTag.open()+NONE+optionTag.close());

			
		//Add read
		optionTag = new Tag("option");
		optionTag.addAttribute("value", READ);
		if(uaccVal.equalsIgnoreCase(READ))
		{
			optionTag.addAttribute("selected", "true");
		}
		buff.append(optionTag.open()+READ+optionTag.close());
			
        // Add update
        optionTag = new Tag("option");
        optionTag.addAttribute("value", UPDATE);
        if (uaccVal.equalsIgnoreCase(UPDATE))
        {
            optionTag.addAttribute("selected", "true");
        }
        buff.append(optionTag.open() + UPDATE + optionTag.close());

        // Add alter
        optionTag = new Tag("option");
        optionTag.addAttribute("value", ALTER);
        if (uaccVal.equalsIgnoreCase(ALTER))
        {
            optionTag.addAttribute("selected", "true");
        }
        buff.append(optionTag.open() + ALTER + optionTag.close());

        // Add control
        optionTag = new Tag("option");
        optionTag.addAttribute("value", CONTROL);
        if (uaccVal.equalsIgnoreCase(CONTROL))
        {
            optionTag.addAttribute("selected", "true");
        }
        buff.append(optionTag.open() + CONTROL + optionTag.close());

        buff.append(selectTag.close());
        buff.append(col.close());
        return buff.toString();
    }
    
    public String getColumn(String labelKey)
	{
		StringBuffer buff = new StringBuffer();
		Tag colTag = new Tag("col");
		buff.append(colTag.open());
		Tag labelTag = new Tag("label");
		buff.append(labelTag.open()+getLabel(labelKey)+labelTag.close());
		buff.append(colTag.close());
		return buff.toString();
	}
	
	
	 /**
    * Parses a xml String into Group Name and it Attribute Values.  Stores the pairs into an 
    * internal Map and also stores it in the HTTP Session for later retrieval.
    *     
    * @param request
    * @param connectGroups An xml string with all groups for this account
    * @return Map Attribute Value Pairs, or null if the xml could not be parsed
    */
	public Map parseConnectGroups(HttpServletRequest request, String connectGroups)
	{
		Map groupEntries = new TreeMap();
		
		Document dom = createDOMDoc(connectGroups);
		if (dom != null)
		{
		    Element element = dom.getDocumentElement();
		    NodeList nodes = element.getElementsByTagName(CONNECT_ENTRY);

			// Declared outside the loop, so an entry with no name attribute takes the previous
			// entry's name and replaces that entry in the map. If the first entry has no name, it
			// gets "".
			String groupName = "";//NOTE: May not be often but an empty group name is possible
		    for (int p = 0; p < nodes.getLength(); p++)
		    {
		        Node node = nodes.item(p);
		        if(!node.getNodeName().equals(CONNECT_ENTRY))
		        {
		        	continue;
		        }
		        
		        //the group
		        NamedNodeMap attributes = node.getAttributes();
		        if(attributes != null)
		        {
			        Node nameNode = attributes.getNamedItem("name");
			        if(nameNode != null)
			        {
						groupName = nameNode.getNodeValue();		        	
			        }
		        }
		        
		        Map groupAttributes = new TreeMap();
		        
		        //the group attributes
				NodeList nodeList = node.getChildNodes();
				for (int i = 0; i < nodeList.getLength(); i++)
				{
					Node n = nodeList.item(i);
					
					String nodeName = n.getNodeName();
					String nodeValue = XMLUtil.getTextValue(n);
		        	// Children whose text trims to empty are not stored, so a group attribute is
		        	// either absent or non-blank.
		        	if(!nodeValue.trim().equals(""))
		        	{
		        		groupAttributes.put(nodeName, nodeValue);
		        	}
					
				}//end for
				//add the group to the list
				groupEntries.put(groupName, groupAttributes);
			}
			HttpSession session = request.getSession(false);
			// Replacing subFormValue is a side effect. On a parse failure the method returns null
			// and leaves the session alone.
			session.setAttribute("subFormValue", groupEntries);
			return groupEntries;
		}
		else
		{
			return null;
		}
	}
	
	 /**
    * Create a Document (DOM) object from a xml string
    *     
    * @param xml A valid xml String
    * @return Document, or null if parsing failed
    */
	public Document createDOMDoc(String xml)
	{
		Document document = null;
		try 
		{
			/**
			 * Step 1 is to create a DocumentBuilderFactory. The
			 * DocumentBuilderFactory is used to create a DocumentBuilder.
			 * The DocumentBuilder is used to create the DOM2
			 * Document. Document type declarations are not allowed.
			 */
			DocumentBuilderFactory factory = DocumentBuilderFactoryImpl.newInstance();	
			// Any DOCTYPE makes parsing fail, so no entity declarations are read from the string.
			// The string is built from request parameters and session data. A failure is logged
			// and null is returned.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			/**
			 * STEP 2 uses our DocumentBuilder to create
			 * our DOM2 document from a String. 
			 */
			Reader stringReader = new StringReader(xml);
			InputSource inputSource = new InputSource(stringReader);
		 	document = builder.parse(inputSource);
		} 
		catch (Exception e) 
		{
	      SystemLog.getInstance().logError(this, e.getMessage(), e);
		}
	   	return document;
	}
	
	 /**
    * Looks up the connect groups of the account and returns them as a Connect Groups Xml String
    *     
    * @param req The HttpServletRequest
    * @return String 
    */
	public String lookupAccount(HttpServletRequest req) throws ServletException
	{
		// Sources are tried in this order: workflow values, the provisioning policy, the account
		// itself on a modify with a target DN, then the default account parameters. The first
		// non-null AttributeValue wins.
		StringBuffer buff = new StringBuffer();

		AccountManager accountManager = null;
		//Note: fieldName is prefixed with property
		String attributeName = req.getParameter("fieldname");

		attributeName = FieldName.unPrefix(attributeName);

		try
		{
			AttributeValue av = getWFAttributeValue(attributeName, req);
			if (av == null)
				av = getPolicyAttributeValue(attributeName, req);

			// getPolicyAttributeValue returns an empty value rather than null whenever
			// subFormProvValues is in the session without a matching name. In that case the
			// account and the defaults are never consulted, and "" is returned.
			if (av != null)
			{
				Collection values = av.getValues();
				// An empty value returns "" before subFormAttrValue is set, leaving any earlier
				// session value in place.
				if (values.isEmpty())
					return buff.toString();
				buff.append(createGroupTags(values));
			}
			else
			{

				//Get target from the request
				String targetDN = req.getParameter(TARGET_DN);
				String operationType = req.getParameter("operation");

				if (operationType != null
					&& "modify".equalsIgnoreCase(operationType.trim())
					&& targetDN != null
					&& !targetDN.equals(""))
				{
					HttpSession session = req.getSession(false);
					PlatformContext platform = ITIMPlatformContext.getInstance();
					Subject subject = (Subject) session.getAttribute("subject");
					AccountMO accountMO = new AccountMO(platform, subject, new DistinguishedName(targetDN));
					av = accountMO.getData().getAttribute(attributeName);
					if (av != null)
					{
						Collection values = av.getValues();
						buff.append(createGroupTags(values));
					}
				}

				// This covers both a request that is not a modify and an account without the
				// attribute.
				if (av == null)
				{
					av = getDefaultAttributeValue(attributeName, req);
					if (av != null)
					{
						Collection values = av.getValues();
						buff.append(createGroupTags(values));
					}
				}

			}

			//set the Attribute on the session if we found one
			if (av != null)
			{
				HttpSession session = req.getSession(false);
				session.setAttribute("subFormAttrValue", av);
			}
		}
		catch (Exception ce)
		{
			SystemLog.getInstance().logError(this, ce);
			throw new ServletException(ce);
		}
		return buff.toString();
	}
	
	 /**
    * Get the value from the provisioning policy
    * @param attributeName
    * @param req
    * @return  AttributeValue val 
    */
	private AttributeValue getPolicyAttributeValue(String attributeName, HttpServletRequest req)
	{
		SystemLog logger = SystemLog.getInstance();
		AttributeValue av = null;

		try
		{
			Map provValues = (Map)req.getSession(false).getAttribute("subFormProvValues");
			Set keys = provValues.keySet();
			Iterator it = keys.iterator();
			while (it.hasNext())
			{
				String name = (String)it.next();
				if (name.equalsIgnoreCase(attributeName))
				{
					av = (AttributeValue)provValues.get(name);
					if (av != null)
					{
						Collection values = av.getValues();
						Collection unescapedValues = new Vector(0);
						if (values != null && values.size() > 0)
						{
							Iterator it1 = values.iterator();
							while (it1.hasNext())
							{
								String connectGroup = (String)it1.next();
								connectGroup = TextUtility.escapeCharacter(connectGroup, "\\\"", "\"");
								unescapedValues.add(connectGroup);
							}
						}
						av.setValues(unescapedValues);
						return av;
					}
				}
			}
			// If provValues is present but no name matches case-insensitively, an empty value is
			// returned rather than null. Any failure, including a missing subFormProvValues, gives
			// null.
			return new AttributeValue(attributeName, new Vector());
		}
		catch (Throwable t)
		{
			return null;
		}
	}

	/**
	 * Get the default value of the attribute from the account parameters for the person and service
	 * @param attributeName the name of the Attribute to get
	 * @param req HttpServletRequest
		* @return   return the group list for the given attribute
	*/
	private AttributeValue getDefaultAttributeValue(String attributeName, HttpServletRequest req)
	{
		SystemLog logger = SystemLog.getInstance();
		AttributeValue av = null;
		UserAuthHelper.getUserAuthInfo(req);
		// search_base holds the service DN and container_dn the person DN. Any failure returns
		// null, and lookupAccount then has no default groups to show.
		String serviceDNStr = req.getParameter("search_base");
		String personDNStr = req.getParameter("container_dn");
		try
		{
			HttpSession session = req.getSession(false);
			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject)session.getAttribute("subject");
			AccountManager accountManager = new AccountManager(platform, subject);
			DistinguishedName serviceDN = new DistinguishedName(serviceDNStr);
			DistinguishedName personDN = new DistinguishedName(personDNStr);

			PersonMO personMO = new PersonMO(platform, subject, personDN);
			ServiceMO serviceMO = new ServiceMO(platform, subject, serviceDN);

			Collection defaultValues = accountManager.getAccountParameters(personMO, serviceMO).values();
			Iterator itr = defaultValues.iterator();
			while (itr.hasNext())
			{
				av = (AttributeValue)itr.next();
				String name = av.getName();
				if (name.equalsIgnoreCase(attributeName))
				{
					return av;
				}
			}
			return null;
		}
		catch (Throwable t)
		{
			return null;
		}
	}
	
	 /**
    * Create a XML String from the values passed in Collection
    *     
    * @param values A Collection of xml Strings
    * @return String
    */
		public String createGroupTags(Collection values)
		{
			// Values are written verbatim, one per line, so each must already be a well-formed
			// CONNECT_ENTRY fragment; nothing here escapes them. For example, two values give the
			// open tag, two lines and the close tag.
			StringBuffer buff = new StringBuffer();
			Tag groupsTag = new Tag(CONNECT_GROUPS);
			buff.append(groupsTag.open() + "\n");
			Iterator it = values.iterator();
			while (it.hasNext())
			{
				String val = (String)it.next();
				buff.append(val + "\n");
			}
			buff.append(groupsTag.close());
			return buff.toString();
		}

	 /**
    * Build the connect groups AttributeValue from the group fields of the request
    * and store the parsed groups in the session
    *     
    * @param req The HttpServletRequest
    * @return AttributeValue
    */
	private AttributeValue getConnectGrpAttrValue(HttpServletRequest req)
	{

		// The posted form is the only source here. Every group and attribute is rebuilt from the
		// request parameters, and the result replaces subFormValue. A value shown on the page but
		// not posted as a field is lost. Parameters arrive in no set order, so groups are keyed in
		// a TreeMap.
		Map grpMap = new TreeMap();

		//Loop thru group parameters and group them in a hashmap for easy iteration later
		//DefaultRacfRaProfile_Connect_ads
		//DefaultRacfRaProfile_Connect_owner

		String fieldname = new String();
		Tag grpTag = new Tag(CONNECT_ENTRY);
		Enumeration e = req.getParameterNames();
		while (e.hasMoreElements())
		{
			//Check if this is in the property. format, if it is then its for sure going to be for this repeatframe
			fieldname = (String)e.nextElement();
			if (FormData.isDataField(fieldname))
			{
				String attrFieldName = FieldName.unPrefix(fieldname, true);
				String grpName = getGroupName(attrFieldName);
				String grpAttrName = FieldName.unPrefix(attrFieldName);

				//check in the Hash to see if we already have a group in here
				StringBuffer grpBuf = (StringBuffer)grpMap.get(grpName);

				// The first field of a group opens its entry and is written even when blank. Later
				// fields are written only when non-blank. Blank elements are dropped when
				// parseConnectGroups reads the XML back, so a group survives with no attributes as
				// long as one of its fields was posted.
				if (grpBuf == null)
				{
					grpBuf = new StringBuffer();
					grpTag = new Tag(CONNECT_ENTRY);
					grpTag.addAttribute("name", grpName);
					grpBuf.append(grpTag.open());

					if (grpAttrName != null && !grpAttrName.equals(""))
					{
						String grpAttrVal = req.getParameter(fieldname);

						grpAttrVal = TextUtility.escapeSpecialCharacters(grpAttrVal);
						Tag attrTag = new Tag(grpAttrName, grpAttrVal);
						grpBuf.append(attrTag.toString());
					}
					grpMap.put(grpName, grpBuf);
				}
				else
				{
					if (grpAttrName != null && !grpAttrName.equals(""))
					{
						String grpAttrVal = req.getParameter(fieldname);

						if (grpAttrVal != null && !grpAttrVal.trim().equals(""))
						{
							grpAttrVal = TextUtility.escapeSpecialCharacters(grpAttrVal);
							Tag attrTag = new Tag(grpAttrName, grpAttrVal);
							grpBuf.append(attrTag.toString());
						}
					}
				}
			}

		}//end while all parameter names

		Collection collection = grpMap.values();
		Vector values = new Vector();
		Iterator it = collection.iterator();
		while (it.hasNext())
		{
			StringBuffer buf = (StringBuffer)it.next();
			// grpTag is whichever tag was built last, but each one is a CONNECT_ENTRY tag, so its
			// close tag matches every entry.
			buf.append(grpTag.close());
			values.add(buf.toString());
		}
		String connectGroups = createGroupTags(values);
		//remove the parameters or replace with new else weird behavior
		Map m = parseConnectGroups(req, connectGroups);

		String fieldName = req.getParameter("fieldname");
		fieldName = FieldName.unPrefix(fieldName);
		// Named after the unprefixed fieldname parameter. It stays empty when m is null.
		AttributeValue av = new AttributeValue(fieldName, new Vector(0));
		if (m != null)
		{
			// toSortedXML walks TreeMaps, so entries and their attributes come out sorted by name;
			// blank names and values are left out.
			Collection sortedVals = toSortedXML(m);
			av.setValue(sortedVals);
			
			HttpSession session = req.getSession(false);
			session.setAttribute("subFormValue", m);
		}
		return av;
	}
	

	 /**
    * Create a Collection of XML Strings sorted by Groupname.
    *     
    * @param m The groups and their attributes
    * @return Collection 
    */
	private Collection toSortedXML(Map m)
	{
		//So we have the Map go thru it and format it
		Collection values = new Vector(0);
		Set keys = m.keySet();
		Iterator it1 = keys.iterator();
		while(it1.hasNext())
		{
			StringBuffer buff = new StringBuffer();
			String grpName = (String)it1.next();
			Tag grpTag = new Tag(CONNECT_ENTRY);
			grpTag.addAttribute("name", grpName);
			buff.append(grpTag.open());
			Map attributes = (TreeMap)m.get(grpName);
			Set keys1 = attributes.keySet();
			Iterator it2 = keys1.iterator();
			while(it2.hasNext())
			{
				String subAttrName = (String)it2.next();
				if(subAttrName != null && !subAttrName.trim().equals(""))
				{
					String subAttrValu = (String)attributes.get(subAttrName);
					if(subAttrValu != null && !subAttrValu.trim().equals(""))
					{
						Tag attrTag = new Tag(subAttrName, subAttrValu);
						buff.append(attrTag.toString());
					}
				}
			}
			buff.append(grpTag.close());
			values.add(buff.toString());
		}
		return values;
	}
	
	/**
	 * The group name is the text before the first '.', so "GRP1.OWNER" gives "GRP1". A name with
	 * no '.' is returned whole.
	 */
	private String getGroupName(String unPrefixName)
	{
		int i = unPrefixName.indexOf(".");
		if (i != -1)
		{
			String groupName = unPrefixName.substring(0, i);
			return groupName;
		}
		return unPrefixName;
	}
			
	private void printDebugTable(Map m)
	{
		try
		{
			StringBuffer debug = new StringBuffer("\n\n");
			Set keys = m.keySet();
			Iterator it1 = keys.iterator();
			while(it1.hasNext())
			{
				String grpName = (String)it1.next();
				debug.append("\nGROUP NAME: "+grpName);
				debug.append("\n------------------------\n");
				Map attributes = (TreeMap)m.get(grpName);
				Set keys1 = attributes.keySet();
				Iterator it2 = keys1.iterator();
				while(it2.hasNext())
				{
					String subAttrName = (String)it2.next();
					if(subAttrName != null && !subAttrName.trim().equals(""))
					{
						String subAttrValu = (String)attributes.get(subAttrName);
						if(subAttrValu != null && !subAttrValu.trim().equals(""))
						{
							debug.append(padName(subAttrName)+" "+subAttrValu+"\n");
						}
					}
				}
			}	
			debug.append("\n\n");
			SystemLog.getInstance().logDebug(this, debug.toString());
		}
		catch(Exception e){}
	}
	
	private String padName(String name)
	{
		// Dots line up the values in the debug log. "OWNER" (5 characters) gets 10 dots, giving
		// "OWNER ..........". A name of 15 or more characters still gets one dot.
		int padding = 15 - name.length();
		String pad = ".";
		for(int i=1;i<padding;i++)
		{
			pad = pad+".";
		}
		return name+" "+pad;
	}


		
	public  String createHiddenFields(HttpServletRequest req)
	{
	
	    String fieldname = req.getParameter(FIELDNAME);	
	    // The hidden inputs below echo this request's search settings under names starting
	    // "property.<fieldname>.", so they reach the next request.
	    String attrName = "property."+fieldname;
		StringBuffer buff = new StringBuffer();
		
		// Posted blank unless the page's script fills it in. A blank requestType makes
		// Integer.parseInt throw in service, which shows the error screen.
		Input hiddenField = new Input("hidden", REQUEST_TYPE, "");
		buff.append(hiddenField.toString());
			

		
		String fieldName = req.getParameter(FIELDNAME);
		hiddenField = new Input("hidden", FIELDNAME, fieldName);
		buff.append(hiddenField.toString());
		
		//Add Other required Parameters
		
		Tag objectClass = new Tag("input");
		objectClass.addAttribute("type", "hidden");
		String paramName = attrName+"."+OBJECT_CLASS;
		objectClass.addAttribute("name", paramName);
		objectClass.addAttribute("value", req.getParameter(paramName));
		buff.append(objectClass.toString());
		

		Tag filter = new Tag("input");
		filter.addAttribute("type", "hidden");
		paramName = attrName+"."+FILTER;
		filter.addAttribute("name", paramName);
		filter.addAttribute("value", req.getParameter(paramName));
		buff.append(filter.toString());
		
		Tag uri = new Tag("input");
		uri.addAttribute("type", "hidden");
		paramName = attrName+"."+CUSTOM_SERVLET_URI;
		uri.addAttribute("name", paramName);
		uri.addAttribute("value", req.getParameter(paramName));
		buff.append(uri.toString());
		
		Tag attribute = new Tag("input");
		attribute.addAttribute("type", "hidden");
		paramName = attrName+"."+ATTRIBUTE;
		attribute.addAttribute("name", paramName);
		attribute.addAttribute("value", req.getParameter(paramName));
		buff.append(attribute.toString());
		
		Tag searchBase = new Tag("input");
		searchBase.addAttribute("type", "hidden");
		paramName = attrName+"."+SEARCH_BASE;
		searchBase.addAttribute("name", paramName);
		searchBase.addAttribute("value", req.getParameter(paramName));
		buff.append(searchBase.toString());
		
		Tag searchBaseLocation = new Tag("input");
		searchBaseLocation.addAttribute("type", "hidden");
		paramName = "search_base";
		searchBaseLocation.addAttribute("name", paramName);
		searchBaseLocation.addAttribute("value", req.getParameter(paramName));
		buff.append(searchBaseLocation.toString());
		
		//the hidden fieldname to hold the groups from the chooser
		Tag groupName = new Tag("input");
		groupName.addAttribute("type", "hidden");
		groupName.addAttribute("name", NEW_SUBATTR_NAME); 
		groupName.addAttribute("value", "");
		buff.append(groupName.toString());

		//done saving finished
		Tag reqType = new Tag("input");
		reqType.addAttribute("type", "hidden");
		reqType.addAttribute("name", "request_type"); 
		reqType.addAttribute("value", "3");
		buff.append(reqType.toString());
		
		return buff.toString();

	}
	
	
 	
     /**
     * Get the default buttons that will appear on the bottom of the page
     *     
     * @param showDeleteButton whether or not the delete button will display or not
     * @param readOnlyView whether its a view or modify
     * @param fieldname The attribute Field Name
     * @return String The Default Button Bar as a HTML String
    */
	public String getDefaultButtonBar(boolean showDeleteButton, boolean readOnlyView, String fieldname)
	{
		StringBuffer buff = new StringBuffer();
		Tag buttonBarTag = new Tag("buttonBar");
		buff.append(buttonBarTag.open());
		
		if(readOnlyView)
		{
				buff.append(getButton("javascript:done();", "buttoncancel"));
		}
		else
		{
			//escape the field name for use inside a javascript string literal
			String safeFieldname = fieldname == null ? null : fieldname.replace("\\", "\\\\").replace("'", "\\'");
			buff.append(getButton("javascript:showCustomSearchFilterPopup('"+safeFieldname+"');", "buttonadd"));
			if(showDeleteButton)
			{
				buff.append(getButton("javascript:deleteSubAttribute(document.forms['subForm']);", "buttondelete"));
			}
			buff.append(getButton("javascript:saveChanges(document.forms['subForm']);", "buttondone"));
			buff.append(getButton("javascript:cancelAndClose(document.forms['subForm']);", "buttoncancel"));
		}			
		buff.append(buttonBarTag.close());
		return buff.toString();
	}
	
	public String getButton(String script, String image)
	{
		Button button = new Button(script, getLabel(image), image);
		return new StringBuffer(button.toString()).toString();
	}
 
	public void initResourceBundle(HttpServletRequest request)
	{
		Locale locale = LocaleUtil.getLocale(request);
		// Bundles are reloaded only when the locale changes. Both are instance fields, so this
		// relies on service being synchronized.
		if(labels == null || !locale.equals(labelsLocale))
		{
			//custom labels
			labels = ResourceBundle.getBundle("com.ibm.itim.bundles.CustomLabels", locale);
			labels2 = ResourceBundle.getBundle("Labels", locale);
			labelsLocale = locale;
		}
	}
		
	/**
	 * Tries the custom labels first, then Labels, and otherwise returns the key itself; a missing
	 * key never throws.
	 */
	public String getLabel(String key)
	{
		String label = key;
		if(labels != null)
		{
			try
			{
				label = labels.getString(key);
			}
			catch(Exception e)
			{
				try
				{
					label = labels2.getString(key);
				}
				catch(Exception e2){}
			}
		}			
		return label;
	}
	
	/**
	 * Returns the key for an empty label, but a key missing from both bundles throws
	 * MissingResourceException. labels2 is not loaded here and must already be set by
	 * initResourceBundle.
	 */
	public String getLabel(String key, HttpServletRequest request)
	{
		String label = null;
		Locale locale = LocaleUtil.getLocale(request);
		if(labels == null)
		{
			//custom labels
			labels = ResourceBundle.getBundle("com.ibm.itim.bundles.CustomLabels", locale);
		}
		try
		{
		    label = labels.getString(key);
		}
		catch(MissingResourceException mre)
		{
			label = labels2.getString(key);
		}
		if (label == null || label.equals(""))
		{
			return key;
		}
		return label;
	}
	
    
     /**
     * Send a request to another jsp file
     *     
     * @param request The HttpServletRequest
     * @param response The HttpServletResponse
     * @param servletURI The URI to send the request to
    */
	public void sendTo(HttpServletRequest request, HttpServletResponse response, String servletURI)
    	throws ServletException, IOException
    {
        ServletContext sc = getServletConfig().getServletContext();
        // The path is resolved from the context root, so "popUpSessionTimedOut.jsp" becomes
        // "/popUpSessionTimedOut.jsp".
        RequestDispatcher dispatcher = sc.getRequestDispatcher("/"+servletURI);
        dispatcher.forward(request, response);
    }
    
     /**
     * Set XSL parameters that are requested from the HttpServletRequest
     *     
     * @param request The HttpServletRequest
    */
    public void setXSLTParameters(HttpServletRequest request)
    {
		// xsltProcessor is null when the stylesheet failed to load. toHtml then fails, logs the
		// error and writes nothing.
		if(xsltProcessor != null)
		{
			String locale = LocaleUtil.getLocale(request).toString();
	
			xsltProcessor.setParameter("locale", locale);
			xsltProcessor.setParameter("title", getLabel(CONNECT_GROUPS));
		}
    }
    
    
    /**
	 * Transform the XML by calling the XSL processor and write the
	 * transformed html to the response writer.
	 * 
	 * @param  inputTree     The XML to transform.
	 * @param  response	    HttpServletResponse object, used to get the
	 *                      PrintWriter.
	 * @param  xsltProcessor Transformer object, to be used to transform the
	 *                       XML doc tree.
	 */
	public void toHtml(String inputTree, HttpServletResponse response, Transformer xsltProcessor)
	{

		try 
		{
			Source xSource = new StreamSource( new StringReader( inputTree ) );
			StreamResult streamResult = new StreamResult(response.getWriter());
			
			xsltProcessor.transform( xSource, streamResult );
		} 
		catch( Exception e ) 
		{
			SystemLog.getInstance().logError(this, e.getMessage(), e);
			
		}
	}

	/**
	 * Get the XSL processor, to be used to transform the formatted xml doc.
	 * The XSL processor is created from the XSL file provided, to the
	 * processor.
	 * 
	 * @return Transformer Object, that can be used to transform input xml.
	 */
	public Transformer getXSLTProcessor()
	{
		// The stylesheet is compiled once, and a single Transformer is kept for all requests,
		// which is why service is synchronized. On failure the error is logged and xsltProcessor
		// stays null.
		TransformerFactory processorFactory;

		try 
		{
			processorFactory = TransformerFactory.newInstance();

			ServletConfig servlet_config = getServletConfig();
			ServletContext servletCtx = servlet_config.getServletContext();
			
			
			String xslFileUri = StyleSheetLocator.getStyleSheetURI(SUBFORM_XSL);
			URL xslURL = servletCtx.getResource(xslFileUri);
			InputStream iStream = xslURL.openStream();	
			Templates templates = processorFactory.newTemplates(new StreamSource(iStream));
			xsltProcessor = templates.newTransformer();		
		} 
		catch (Exception e) 
		{
			SystemLog.getInstance().logError(this, e.getMessage(), e);
			
		}
		return xsltProcessor;
	}
	
	

     /**
     * Get the value from the workflow
     * @param attributeName
     * @param req
     * @return  AttributeValue val 
     */
	private AttributeValue getWFAttributeValue(String attributeName, HttpServletRequest req)
	{
		AttributeValue av = null;

		try
		{
			// A missing subFormWFValues throws inside the try and returns null, so lookupAccount
			// falls through to the policy values. Names match case-insensitively.
			Map scriptValues = (Map)req.getSession(false).getAttribute("subFormWFValues");
			Set keys = scriptValues.keySet();
			Iterator it = keys.iterator();
			while (it.hasNext())
			{
				String name = (String)it.next();
				if (name.equalsIgnoreCase(attributeName))
				{
					av = (AttributeValue)scriptValues.get(name);
					if (av != null)
					{
						return av;
					}
				}
			}
			return null;
		}
		catch (Throwable t)
		{
			return null;
		}
	}



}
