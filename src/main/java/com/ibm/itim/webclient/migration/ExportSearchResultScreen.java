/*
 * Builds the XML for the export search result page: a list with a hidden warning message, Continue
 * and Cancel buttons, four column headers, one checkbox row per found object, and page links.
 * createScreen returns the servlet's search screen instead when the request carries an error
 * message, and the servlet's empty-list XML when there are no results. When the first result is an
 * OrganizationalContainer, the results are replaced by "aciName|containerName" strings built from
 * each container's access rights. Each checkbox value joins DN, type, description and name with
 * ":#:~", and rows matching the current page's multi-select history are pre-checked. Result types
 * that set the special-case flag take their page count from the session's "ExportSearchResults"
 * list instead of SearchUtility.
 */
package com.ibm.itim.webclient.migration;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.identity.OrganizationalContainerMO;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.Role;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicy;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicy;
import com.ibm.itim.dataservices.model.policy.IdentityPolicy;
import com.ibm.itim.dataservices.model.policy.PasswordPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.system.SystemRole;
import com.ibm.itim.dataservices.model.workflow.CustomProcess;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.store.itim.model.ITIMLifecycleOperation;
import com.ibm.itim.sdo.store.itim.model.ITIMLifecycleRule;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class formats the export search results. It is responsible
 * for creating the result screen XML for the export search action.<br>
 */

public class ExportSearchResultScreen {
  
  /**
   * Records exceptions caught while building rows and resolving business units, at DEBUG_MIN,
   * without stopping the page.
   */
  private static PDLogger traceLogger = JLogUtil.getTraceLogger( com.ibm.itim.webclient.migration.ExportSearchResultScreen.class);
  
	/**
	 * Decides from the first element only whether the whole collection holds organizational
	 * containers, so getACIFromResult casts every element on that basis; an empty collection gives
	 * false.
	 */
	private static boolean checkResultsForACI( Collection results) {

		// @aci 
		boolean is_ACI = false;

		// Each iterator() call starts a fresh iterator, so next() on the following line reads the
		// same first element that hasNext() checked.
		if ( results.iterator().hasNext())
			is_ACI = results.iterator().next() instanceof OrganizationalContainer;

		return is_ACI;
	}

	// @aci 
	private static ArrayList getACIFromResult( Collection results) {

		// Collects one "aciName|containerName" string per access right that contains "name=";
		// access rights without it add nothing, so the returned list can be empty even when
		// containers were found.
		ArrayList ACIResult = new ArrayList();


		for ( Iterator itrResult = results.iterator(); itrResult.hasNext();) {

			OrganizationalContainer container = (OrganizationalContainer) itrResult.next(); 

			Collection collACI = container.getAccessRights();

			String containerName = container.getName();

			for ( Iterator itrACI = collACI.iterator(); itrACI.hasNext();) { 

				String result_obj = (String) itrACI.next();	
				String name = "";
				
				// Extract the quoted ACI name following "name="
				if ( result_obj.toString().indexOf( "name=") > -1 ) {

				// The offset +6 skips the five characters of "name=" plus the opening quote, and
				// the next line keeps the text up to the closing quote. For example, an entry
				// containing name="Admin" yields Admin; a quote must follow, or substring receives
				// -1 and throws.
				name =	result_obj.toString().substring( result_obj.toString().indexOf( "name=") + 6);
				name = name.substring( 0, name.indexOf( "\""));
				// createScreen later splits this string at the first "|" to recover the ACI name
				// and the container name.
				ACIResult.add( name + "|" + containerName );
				}
			}
		}

		return ACIResult;
	}
	
	// Name of the hidden input carrying the checkbox warning message.
	public static final String CHECKBOXMESSAGE = "checkboxMessage";
	
	// Label key of the warning message shown for the export search results.
	public static final String EXPORT_SEARCH_RESULT_WARNING_MESSAGE = "EXPORTSEARCHRESULTWARNINGMESSAGE";

  /**
   * This method creates the XML formatted export page. Each result is
   * listed with a selection checkbox and the columns name, description
   * and business unit.<br>
   * If there are no results then the empty list screen is returned.
   *
   *
   * @param results  A collection of the objects found by the export search.
   * @param labels   Labels to be used from the resources file for the locale.
   * @param messages Messages to be used for the locale.
   * @return XML formated search results .
   */
  public static String createScreen(ExportSearchServlet servlet,
      HttpServletRequest req, HttpServletResponse res, Collection results,
      I18NMessage labels, I18NMessage messages)
                                              throws ServletException {
				
			
	StringBuffer xml = new StringBuffer();
	// Set by AdoptionPolicy, lifecycle operation, lifecycle rule and String rows; it chooses which
	// page count the page links use.
	boolean isSpecialCase = false;
	boolean isACI = false;
	
	// An error message on the request takes precedence: the search screen is rebuilt with it and
	// no results are rendered.
	String error = (String) req.getAttribute("errorMsg"); // @aci updates
  	if(error!=null && !error.equals("")) {
  		xml.append(servlet.createSearchScreen(req, res,error));
  		return xml.toString();
  	}
  	

    // @aci
    if (results != null && !results.isEmpty() && checkResultsForACI( results) ) {

    	isACI = true;
    	// From here on results holds only Strings, so every row goes through the String branch
    	// with isACI true; if no access right matched, the list is empty and the empty screen is
    	// returned below.
    	results = getACIFromResult( results);

    }

    if ((results != null) && !results.isEmpty()) {


			// Hidden input carrying the warning message for the selection checkboxes
			Tag messageTag = new Tag("input");
 			messageTag.addAttribute("type", "hidden");
 			messageTag.addAttribute("name", CHECKBOXMESSAGE );
 			// The value is the localized text for EXPORT_SEARCH_RESULT_WARNING_MESSAGE, carried in
 			// the page under the name CHECKBOXMESSAGE.
 			messageTag.addAttribute("value", labels.getMessage( EXPORT_SEARCH_RESULT_WARNING_MESSAGE));
 			xml.append(messageTag.toString());
			
			
			// Create the list
	        Tag list = new Tag("list");
	        // dataCols matches the four colHeader tags appended below (action, name, description,
	        // business unit); actionCols counts the checkbox column.
	        list.addAttribute("dataCols", "4");
			list.addAttribute("actionCols", "1");
			xml.append(list.open());
            
            // The list header containing the action
            // buttons and list title
			Tag listHeader = new Tag("listHeader");
 			listHeader.addAttribute("noAbort", "true");
 			xml.append(listHeader.open());
 			
 			Tag subtitle = new Tag("subtitle",labels.getMessage( "EXPORTSEARCHRESULTSTITLE" ));
 			xml.append(subtitle.open());
 			xml.append(subtitle.toString());
 			xml.append( subtitle.close());
            // Continue submits the body form with 'export_data' and 'add'; Cancel below submits it
            // with 'export_search' and 'search'.
            Button buttonContinue = new Button( "javascript:submitAction(document.forms['body'],'export_data','add')", 
                                                labels.getMessage( "continueExportSearch" ), //$NON-NLS-1$
                                                "buttoncontinue" ); //$NON-NLS-1$
            xml.append( buttonContinue.toString());

 			// Cancel button returning to the export search
 			String cancelAltText = labels.getMessage( "cancelAlt" );
 			Button buttonCancel = new Button("javascript:submitAction(document.forms['body'],'export_search','search')", cancelAltText, "buttoncancel");
			xml.append(buttonCancel.toString());
 			
 			// Column header action cell
			Tag colHeader1 = new Tag("colHeader");
			xml.append(colHeader1.toString());
			
			
            String nameAttribute = "name"; //$NON-NLS-1$
    	    // The name column sorts on "name" when the session holds SpecialCasePagination, and
    	    // otherwise on the session's NameAttribute. getSession(false) has a session to return
    	    // here because getSession() on this line already fetched or created it.
    	    Object specialCasePagination = req.getSession().getAttribute( "SpecialCasePagination"); 
   	    if(specialCasePagination==null)
    	    	nameAttribute = (String) req.getSession( false).getAttribute("NameAttribute");
    	    
    	    String nameLabel = labels.getMessage( "name" );
            Tag colHeader2 = new Tag("colHeader", nameLabel ); //$NON-NLS-1$
			colHeader2.addAttribute("name", nameAttribute);
            colHeader2.addAttribute("sort", "text");
 			xml.append(colHeader2.toString());
 			
 			Tag colHeader3 = new Tag("colHeader", labels.getMessage( "EXPORTCOLUMNDESCTEXT" ) );
			colHeader3.addAttribute("name", "description");
            colHeader3.addAttribute("sort", "text");
 			xml.append(colHeader3.toString());
 			
 			Tag colHeader4 = new Tag( "colHeader", labels.getMessage( "EXPORTCOLUMNBUSINESSUNITTEXT" ) );
 			xml.append(colHeader4.toString());

 			xml.append(listHeader.close());
 			// Prepare for iterating over results
 			// and creating table rows
 			Tag listBody = new Tag("listBody");
 			xml.append( listBody.open());
 			
			// Get the requested page number
			int multiSelectPageNo = SearchUtility.getRequestedPageNo(req);
			// A requested page of 0 is treated as page 1 before it is used as the multi-select
			// page key below.
			if ( multiSelectPageNo==0 )
				multiSelectPageNo = 1;
			
			// Add history data to the screen that is used by multi-select logic
			MultiSelectUtility.addHidden( req, xml, "export_Items_DN", multiSelectPageNo);
            
			// Get the selected items for the current page, this is used to
			// mark the items in the list as being "checked" in the UI.
			Collection currentPageSelection = new Vector();
			String[] currentPageSelectionArray = MultiSelectUtility.getCurrentPageSelection( req, "export_Items_DN", multiSelectPageNo);
			if (currentPageSelectionArray!= null) {
				for (int i=0; i<currentPageSelectionArray.length; i++) {
					String value = currentPageSelectionArray[i];
					// Stored selections are normalized to match the checkbox values built in the
					// loop: the part before the first ":#:~" stays raw, like the unescaped DN,
					// while the rest is escaped, like the name and description. For example
					// "dn1:#:~role:#:~d:#:~A&B" becomes "dn1" plus the escaped
					// ":#:~role:#:~d:#:~A&B". Each value must contain the separator, or
					// substring(0, -1) throws.
					int index = value.indexOf( ":#:~");
					String guid = value.substring( 0, index);
					String rest = value.substring( index, value.length());
					String escapeString = TextUtility.escapeSpecialCharacters( rest);
					currentPageSelection.add( guid + escapeString);
				}
			}
			
            // Loop through the results to format the 
            // corresponding xml screen
            for (Iterator ite = results.iterator(); ite.hasNext();) {
            	// Single-space defaults keep cells and checkbox fields non-empty for any type that
            	// no branch below fills in.
            	String name = " "; //$NON-NLS-1$

            	String str_dn = " "; //$NON-NLS-1$
            	String str_desciption = " "; //$NON-NLS-1$
            	String str_business_unit = " "; //$NON-NLS-1$
             	String type = " "; //$NON-NLS-1$

            	Object result_ibj = ite.next();

            	// The first matching instanceof wins, so the order of these checks decides the
            	// type of an object that implements several of these interfaces; Account and
            	// Person both map to "entities".
            	if (result_ibj instanceof Service) {

            		Service service = (Service) result_ibj;
            		name = TextUtility.escapeSpecialCharacters(service.getName());
            		str_dn = service.getDistinguishedName().toString();
            		type = "service"; //$NON-NLS-1$
            	} else if (result_ibj instanceof Account) {
            		Account account = (Account) result_ibj;
            		name = TextUtility.escapeSpecialCharacters(account.getName());
            		str_dn = account.getDistinguishedName().toString();
            		type = "entities"; //$NON-NLS-1$
            	} else if (result_ibj instanceof Role) {
            		Role role = (Role) result_ibj;
            		name = TextUtility.escapeSpecialCharacters(role.getName());
            		str_dn = role.getDistinguishedName().toString();
            		type = "role"; //$NON-NLS-1$
            	} else if (result_ibj instanceof SystemRole) {
            		SystemRole role = (SystemRole) result_ibj;
            		name = TextUtility.escapeSpecialCharacters(role.getName());
            		str_dn = role.getDistinguishedName().toString();
                    type = "systemrole"; //$NON-NLS-1$
            	} else if (result_ibj instanceof Person) {
            		Person person = (Person) result_ibj;
            		name = TextUtility.escapeSpecialCharacters(person.getName());
            		str_dn = person.getDistinguishedName().toString();
            		type = "entities"; //$NON-NLS-1$
            	} else if (result_ibj instanceof ProvisioningPolicy) {
            		ProvisioningPolicy policy = (ProvisioningPolicy)result_ibj;
            		name = TextUtility.escapeSpecialCharacters(policy.getName());
            		str_dn = policy.getDistinguishedName().toString();
            		type = "provisioningpolicy"; //$NON-NLS-1$
            	} else if (result_ibj instanceof IdentityPolicy) {
            		IdentityPolicy policy = (IdentityPolicy)result_ibj;
            		name = TextUtility.escapeSpecialCharacters(policy.getName());
            		str_dn = policy.getDistinguishedName().toString();
            		type = "identitypolicy"; //$NON-NLS-1$
            	}  else if (result_ibj instanceof HostSelectionPolicy) {
            		HostSelectionPolicy policy = (HostSelectionPolicy)result_ibj;
            		name = TextUtility.escapeSpecialCharacters(policy.getName());
            		str_dn = policy.getDistinguishedName().toString();
            		type = "serviceselectionpolicy"; //$NON-NLS-1$
            	} else if (result_ibj instanceof PasswordPolicy) {
            		PasswordPolicy policy = (PasswordPolicy)result_ibj;
            		name = TextUtility.escapeSpecialCharacters(policy.getName());
            		str_dn = policy.getDistinguishedName().toString();
            		type = "passwordpolicy"; //$NON-NLS-1$
            	} else if (result_ibj instanceof AdoptionPolicy) {
            		// Adoption policies switch pagination to the session-based page count.
            		isSpecialCase = true;
            		AdoptionPolicy policy = (AdoptionPolicy)result_ibj;
            		name = TextUtility.escapeSpecialCharacters(policy.getName());
            		str_dn = policy.getDistinguishedName().toString();
            		type = "ownerdiscoveryscripts"; //$NON-NLS-1$
            	} else if ( result_ibj instanceof CustomProcess ) {
            		CustomProcess process = (CustomProcess) result_ibj;
            		
            		// Skip processes located under ou=operations
            		if ( process.getDistinguishedName().getAsString().indexOf("ou=operations")>0 )
            			continue;
            		
            		name = TextUtility.escapeSpecialCharacters(process.getName());
            		str_dn = process.getDistinguishedName().toString();
            		type = "workflowdesign"; //$NON-NLS-1$
            	} else if (result_ibj instanceof ITIMLifecycleOperation) {
            		try {
            			ITIMLifecycleOperation operation = (ITIMLifecycleOperation) result_ibj;
            			name = TextUtility.escapeSpecialCharacters(operation.getActualName());
            			// The erglobalid attribute takes the place of the DN in this row's
            			// checkbox value.
            			str_dn = operation.getAttributes().get("erglobalid").getString();
            			type = "lifecycleoperation";
            			isSpecialCase = true;
            			str_desciption = TextUtility.escapeSpecialCharacters(operation.getDescription());
								
							// get business unit name
							String str_TenantDN = servlet.getTenantDN( req);
							if (str_TenantDN!=null && !str_TenantDN.equals("") ) {
								if (str_TenantDN !=null && str_TenantDN.indexOf("=") > -1 && str_TenantDN.indexOf(",") > -1) {
									str_business_unit = str_TenantDN.substring( str_TenantDN.indexOf("=")+1, str_TenantDN.indexOf(","));	
								}
							}
           			} catch(Exception e) {
           				// A failure is only logged; the row is still emitted with whatever fields
           				// were set before the exception.
           				traceLogger.exception( Level.DEBUG_MIN, ExportSearchResultScreen.class, "createScreen", e, e.getMessage());
           			}
            	} else if(result_ibj instanceof ITIMLifecycleRule ) {
            		try {
           				ITIMLifecycleRule rule = (ITIMLifecycleRule) result_ibj;
 						name = TextUtility.escapeSpecialCharacters(rule.getName());
 						// The rule's operation string takes the place of the DN in the checkbox
 						// value.
 						str_dn = rule.getOperation();
 						type = "lifecyclerule";
           				isSpecialCase = true;
           				
            			String desc = TextUtility.escapeSpecialCharacters(rule.getDescription());
            			// Only a non-empty description replaces the single-space default.
            			if (desc != null && !desc.equals(""))
            				str_desciption = desc;
            			
            			// get business unit name
						String str_TenantDN = servlet.getTenantDN( req);
						if (str_TenantDN!=null && !str_TenantDN.equals("") ) {
							if (str_TenantDN !=null && str_TenantDN.indexOf("=") > -1 && str_TenantDN.indexOf(",") > -1) {
								str_business_unit = str_TenantDN.substring( str_TenantDN.indexOf("=")+1, str_TenantDN.indexOf(","));	
							}
						}
             			
           			} catch(Exception e) {
           				traceLogger.exception( Level.DEBUG_MIN, ExportSearchResultScreen.class, "createScreen", e, e.getMessage());
           			}
            	}
            	
            	// For directory objects, the description attribute and the container named by
            	// erParent fill the description and business unit cells, replacing values set by
            	// the branches above.
            	if ( result_ibj instanceof DirectoryObject) {
 

					AttributeValue attr_desc = ((DirectoryObject) result_ibj).getAttribute("description"); //$NON-NLS-1$

						if (attr_desc != null)
							str_desciption = TextUtility.escapeSpecialCharacters(attr_desc.getValueString());

						// get business unit name
						AttributeValue owner = ((DirectoryObject) result_ibj).getAttribute("erParent"); //$NON-NLS-1$
						String str_owner = "";
						if (owner != null) {
							str_owner = owner.getValueString();
							// Resolves the parent DN to its container's name; an empty string
							// comes back if the lookup fails.
							str_business_unit = getBusniessUnit(str_owner,req);

						}

            	} else if( result_ibj instanceof String) {
            		// Every String result, whether the template marker, an ACI entry or any other
            		// string, marks the page as a special case.
            		isSpecialCase = true;
            		// The marker string becomes a single row whose name and DN are both its
            		// localized label.
            		if ( result_ibj.equals("EXPORT_XTTLTemplates")) {
            			name = labels.getMessage("EXPORT_XTTLTemplates");
            			str_dn = name;
            			type = "xttltemplates"; //$NON-NLS-1$
						str_desciption = TextUtility.escapeSpecialCharacters((labels.getMessage("EXPORT_XTTLTEMPLATES_DESC")));
							
						// get business unit name
						String str_TenantDN = servlet.getTenantDN( req);
						if (str_TenantDN!=null && !str_TenantDN.equals("") ) {
							if (str_TenantDN !=null && str_TenantDN.indexOf("=") > -1 && str_TenantDN.indexOf(",") > -1) {
								str_business_unit = str_TenantDN.substring( str_TenantDN.indexOf("=")+1, str_TenantDN.indexOf(","));	
							}
						}
							
            		} else if ( isACI) {

            			// The entry is split at its first "|": "Admin|Org1" gives name "Admin" and
            			// business unit "Org1", while the whole string serves as the DN.
            			name = result_ibj.toString().substring( 0, result_ibj.toString().indexOf( "|"));
            			str_dn = result_ibj.toString();
            			type = "aci";

            			str_business_unit = result_ibj.toString().substring( result_ibj.toString().indexOf( "|") + 1);

            		} else {
            			// Any other string becomes an "entities" row that uses the string as both
            			// name and DN, with the TYPEPROFILE label as its description.
            			name = result_ibj.toString();
            			str_dn = name;
            			type = "entities"; //$NON-NLS-1$

            			str_desciption = TextUtility.escapeSpecialCharacters((labels.getMessage("TYPEPROFILE")));
            			// get business unit name
            			String str_TenantDN = servlet.getTenantDN( req);
            			if (str_TenantDN!=null && !str_TenantDN.equals("") ) {
            				if (str_TenantDN !=null && str_TenantDN.indexOf("=") > -1 && str_TenantDN.indexOf(",") > -1) {
            					str_business_unit = str_TenantDN.substring( str_TenantDN.indexOf("=")+1, str_TenantDN.indexOf(","));	
            				}
            			}

            		}

            	}

            
            	// Beginning of a row
            	Tag row = new Tag("row");
            	xml.append(row.open());
      
            	// First the action cell
            	Tag input = new Tag("input");
            	input.addAttribute("type","checkbox");
            	input.addAttribute("name", "export_Items_DN");
            	// The value is DN:#:~type:#:~description:#:~name, built before the category
            	// relabeling below, so saved selections are always compared against the
            	// unrelabeled description.
            	input.addAttribute("value", str_dn + ":#:~" + type + ":#:~" + str_desciption + ":#:~" + name);
            	// This compares against the normalized history built before the loop; an exact
            	// match restores the checkbox as checked.
            	if ( currentPageSelection.contains(str_dn + ":#:~" + type + ":#:~" + str_desciption  + ":#:~" + name) )
            		input.addAttribute("checked", "true");
            	Tag action = new Tag("action", input);
				xml.append(action.toString());

            	// Name
            	Tag cell2 = new Tag("data", name);
            	xml.append(cell2.toString());

				// Description
            	if (type.equals("lifecycleoperation") && str_desciption.lastIndexOf("-") > 0) {
            		String str_category = str_desciption.substring(str_desciption.lastIndexOf("-") + 1);
            		String categoryLabel = labels.getMessage("EXPORTITEM." + str_category.toLowerCase());
            		if (categoryLabel != null)
            			str_desciption = str_desciption.substring(0, str_desciption.lastIndexOf("-") + 1) + categoryLabel;
            	}
            	Tag cell3 = new Tag("data", str_desciption);
            	xml.append(cell3.toString());

           		// Business Unit
           		Tag cell4 = new Tag("data", TextUtility.escapeSpecialCharacters(str_business_unit));
           		xml.append(cell4.toString());

            	// End of row
            	xml.append(row.close());
            }
                  
            xml.append(listBody.close());
            String prefix = "";
      	    // Page links always point back to the export_search action, with an empty prefix.
      	    String pageLink = "export_search";
    	    
            // Ordinary results use SearchUtility's page count; special cases count pages from the
            // session's "ExportSearchResults" list through getPageCount below.
            if(!isSpecialCase) {
            	
	            // Get the pagination with page links
	            String pageLinkXML =
	                SearchUtility.getPageLinks(req,
	                                           SearchUtility.getPageCount(req),
	                                           prefix + pageLink);
	            xml.append(pageLinkXML);
            } else {
            	 // Get the pagination with page links
	            String pageLinkXML =
	            	   SearchUtility.getPageLinks(req,
	                                           getPageCount(req),
	                                           prefix + pageLink);
	            xml.append(pageLinkXML);
            }
            xml.append(list.close());
            
    } else {
            // No results for search, simply 
            // return the empty list screen
        String emptyXml = servlet.listEmptyXML(labels, messages);
        return emptyXml;
    }
      
    return xml.toString();
  }
  
 
  /**
   * Returns the number of pages needed for the session's "ExportSearchResults" list, which must be
   * present in the session.
   */
  private static int getPageCount(HttpServletRequest req) {
	List collection_entities = (List) req.getSession().getAttribute( 
			  "ExportSearchResults");
		int pageSize = 10;
		try {
			// The configured page size is used when it can be read, and 10 is used when reading it
			// throws IOException.
			pageSize = SearchUtility.getPageSize();
		} catch (IOException ioe) {
			pageSize = 10;
		}
		
		// Float division keeps the fraction for ceil: 23 items at 10 per page give ceil(2.3) = 3,
		// where integer division would give 2.
		int pageCount = (int) java.lang.Math.ceil(
	                           collection_entities.size() / (float) pageSize);
		return pageCount;
  }
	/*
	 * @param str_dn - String dn
	 * @return name of the business unit that owns the object
	 */	
	private static String getBusniessUnit(String str_dn,
			HttpServletRequest req) {
		// Empty unless the lookup succeeds, so the business unit cell stays blank on any failure.
		String strBusinessUnit = "";

		DistinguishedName dn = new DistinguishedName(str_dn);
		try {
			PlatformContext platform = ITIMPlatformContext
					.getInstance();
			// Acts as the caller identified by the session's "subject" attribute; a missing
			// session or subject fails inside the try block and is logged like the other errors.
			Subject subject = (Subject) req
					.getSession(false).getAttribute("subject");
			OrganizationalContainerMO container = new OrganizationalContainerMO(
					platform, subject, dn);
			// The container's own data supplies the name returned as the business unit.
			DirectoryObject object = container.getData();
			strBusinessUnit = object.getName();
		} catch (ApplicationException oe) {
			
			 traceLogger.exception(Level.DEBUG_MIN, ExportSearchResultScreen.class, "getBusniessUnit", oe, oe.getMessage());
		} catch (RemoteException oe) {
			
			 traceLogger.exception(Level.DEBUG_MIN, ExportSearchResultScreen.class, "getBusniessUnit", oe, oe.getMessage());
		}

		catch (Exception oe) {
		
			// All three catch blocks only log, so no lookup failure ever reaches createScreen.
			traceLogger.exception( Level.DEBUG_MIN, ExportSearchResultScreen.class, "getBusniessUnit", oe, oe.getMessage());
		}

		return strBusinessUnit;
	
	}
}
