package com.ibm.itim.webclient.organization.search;

import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.domain.BusinessUnit;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.UIContext;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class creates the UI for a search result screen for the objectClass
 * 'organizationUnit'.
 * <p>
 * If the 'Add' button is clicked, the selected 'BusinessUnit' entries
 * are submitted to the destination servlet given in the request.
 * </p>
 */
// ************************************************************
public class OrganizationUnitScreen implements SearchResultScreen
{
   private I18NMessage labels;
   private I18NMessage messages;
   private String lang;

   private static final String NAME = "name";
   private static final String EMAIL = "email";
   private static final String STATUS = "status";
   private static final String SELECT = "select";
   private static final String INITIALDATE = "initialdate";
   private static final String EXPIRATIONDATE = "expirationdate";
   private static final String USERID = "userid";
   private static final String ACTIVE = "active";
   private static final String INACTIVE = "inactive";
   private static final String SEARCH_RESULTS_LIST = "searchresultlist";
   private static final String DELETE = "delete";
   
   private static final String SEARCH_MODIFY_URL = "search_modify";
   private static final String SEARCH_ADD_URL = "search_add";
   private static final String SEARCH_RESTORE_URL = "search_restore";
   private static final String SEARCH_ADD_IMAGE = "buttoncontinue";
   private static final String SEARCH_SUSPEND_URL = "search_suspend";
   private static final String SEARCH_DELETE_URL = "search_delete";
   private static final String ASSIGN_ROLE_IMAGE = "buttonassignroles.gif";
   private static final String ASSIGN_ROLE_URL = "search_assignrole";
   private static final String SUSPEND_IMAGE = "suspend_image";
   private static final String RESTORE_IMAGE = "suspend_image";
   private static final String DELETE_IMAGE = "suspend_image";
      
   private static final String ADD_SEARCH_ALT = "addsearchAlt";
   private static final String SUSPEND_SEARCH_ALT = "suspendsearchAlt";
   private static final String RESTORE_SEARCH_ALT = "restoresearchAlt";
   private static final String ASSIGN_ROLE_ALT = "assignRoleAlt";
   private static final String DELETE_ALT = "deletesearchAlt";
   private static final String SEARCH_KEY = "searchkey";
   private static final String CUE = "searchListCue";
   public static final String BU_DN = "bu_dn";
   public static final String BU_NAME = "bu_name";
   private static final String ORG_UNIT_LIST = "ORG_UNIT_LIST";
   
   private static String CHECKBOX_INPUT_TYPE = "checkbox_input_type";
   
   private static String ADD_URL="";
   private static String OPERATION = "add";
   
   private boolean destination = false;	
   
   private static final boolean FORWARD = true;
   private static final String GO_BACK = "buttongoback";
   
   
   // ------------------------------------------------------------
   /** Creates a new instance of OrganizationUnitScreen */
   public OrganizationUnitScreen(String lang,
                         I18NMessage labels,
                         I18NMessage messages) {
      this.labels = labels;
      this.messages = messages;
      this.lang = lang;
   }
   
   // ------------------------------------------------------------
   /**
    * Indicates if the query results have to be forwarded
    * to the associated servlet which constructs the 
    * search screen.
    * @return Always 'true'.
    */
   public boolean getForwardToServlet() {return FORWARD;}
   
   // --------------------------------------------------------
   /**
    * Includes the output of the organization unit list servlet.
    * @param req The servlet request.
    * @param res The servlet response.
    * @param searchCollection The collection of result 'BusinessUnit'
    * instances.
    */
   public void redirectToServlet(HttpServletRequest req, 
            HttpServletResponse res, Collection searchCollection)                    
   {
      // The content type is set before the include so that the included list servlet writes its
      // output as UTF-8.
      BaseServlet.setUTF8ContentType(res);
      RequestDispatcher dispatcher = req.getRequestDispatcher(
                     "/orgunit_list"); 
                     // Any failure of the include is swallowed, so the caller gets no signal and
                     // the response may be partly written.
                     try {dispatcher.include(req, res);} 
                     catch(Exception e) {}
   }
   
   
   // ------------------------------------------------------------
   /**
    * Builds the screen which lists the result business entities in a table.
    * @param servletContext The current servlet context. This value is
    * used to determine the path from which to obtain the HTML online help topics.
    * @param req The servlet request.
    * @param searchCollection The collection of result 'BusinessUnit' instances.
    * @return The User Interface screen as a String of XML tags.
    */
   public String createScreen(ServletContext servletContext, HttpServletRequest req,
         Collection searchCollection) {
      StringBuffer xml = new StringBuffer("");
      
      HttpSession session = req.getSession(false);
      
      String addUrl = "";
      String operation = "add";
      
      // The presence of destination_servlet alone switches the screen into selection mode, with
      // the Add button, the selector column and per-row inputs.
      if(req.getParameter("destination_servlet")!=null)
      {
          addUrl = req.getParameter("destination_servlet"); 
          // An absent, blank or literal "null" operation falls back to the plain "operation"
          // parameter, which may itself be null.
          operation = req.getParameter("destination_servlet_operation");  
          
          if(operation==null || operation.trim().length()==0 || operation.equals("null"))
          {
        	  operation = req.getParameter("operation");  
          }
          
          // This is an instance field and nothing here sets it back to false, so the mode persists
          // for later calls on the same instance.
          destination = true;
      } 
      
      Tag page = new Tag("page");
      page.addAttribute("name", SEARCH_RESULTS_LIST);
      xml.append(page.open());
            
      // Construct the 'head' tag
      Tag head = new Tag("head");
      xml.append(head.open());
            
      String pathText = null;
      String pathTextFinal = null;
      Tag pathFinal=null;
      
      pathText = UIContext.getPathBase(req);         
      // This literal is the final path segment only when no destination servlet is given. The
      // other branch always replaces it.
      pathTextFinal = "Search Results";
	  pathFinal = new Tag("finalPath", pathTextFinal);
      
      // Path and finalPath are resolved in this order: the request parameter, then the session
      // attribute, then a default. A non-empty request value is saved to the session for later
      // pages.
      if(req.getParameter("destination_servlet")!=null)
      {
    	  Tag path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
             
    	  pathText = req.getParameter("path");
    	  if(pathText==null || pathText.equalsIgnoreCase(""))
    	  {
    		  // getSession(false) may return null. When no session exists and the request has no
    		  // "path", this line throws.
    		  pathText =(String)(session.getAttribute("path"));
    		  if(pathText!=null && !pathText.equalsIgnoreCase(""))
        	  {
    			  path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
    			  session.setAttribute("path", pathText);
        	  }
    	  }
    	  else
    	  {
    		  session.setAttribute("path", pathText);
    	  }
    	  
    	  Tag pathInfo = new Tag("pathInfo");
      	  pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
      	  xml.append(pathInfo.open());
    	      	  
    	  // The tag is rebuilt from pathText, so a null pathText at this point yields a path tag
    	  // with null content.
    	  path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
    	  xml.append(path.toString());
      	  
    	  pathTextFinal= req.getParameter("finalPath");
    	  if(pathTextFinal==null || pathTextFinal.equalsIgnoreCase(""))
    	  {
    		  pathTextFinal =(String)(session.getAttribute("finalPath"));
    		  if(pathTextFinal!=null && !pathTextFinal.equalsIgnoreCase(""))
        	  {
    			  pathFinal = new Tag("finalPath", TextUtility.escapeSpecialCharacters(pathTextFinal));
    			  session.setAttribute("finalPath", pathTextFinal);
        	  }
    		  else
    		  {
    			  // When neither the request nor the session gives a finalPath, the localized
    			  // organization unit list label is used, and it is not stored in the session.
    			  pathTextFinal = labels.getMessage(ORG_UNIT_LIST);    			       			  
    		  }
    	  }
    	  else
    	  {
    		  session.setAttribute("finalPath", pathTextFinal);
    	  }
    	  pathFinal = new Tag("finalPath", TextUtility.escapeSpecialCharacters(pathTextFinal));
      	  
    	  xml.append(pathFinal.toString());
      	  
    	  xml.append(pathInfo.close());   
      }
      else
      {
	      Tag pathInfo = new Tag("pathInfo");
	      pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
	      xml.append(pathInfo.open());
	      
	      // Unlike the destination branch, this path text is not escaped here.
	      Tag path = new Tag("path", pathText);
	      xml.append(path.toString());
	      	      
	      xml.append(pathFinal.toString());
	      
	      xml.append(pathInfo.close());            
      }          
      
      Tag title = new Tag("title");
      xml.append(title.open());
      // The search key label is looked up but never appended, so the title element stays empty.
      labels.getMessage(SEARCH_KEY);
            

      // Pop in 'title' tag
      xml.append(title.close());
      
      // Pop in 'head' tag
      xml.append(head.close());
      
      Tag body = new Tag("body");
       xml.append(body.open());
      
      // Push 'cue' tag under 'body'
      String cueMessage = messages.getMessage(CUE);
      Tag cue = new Tag("cue", cueMessage);

      xml.append(cue.toString());
      
      // UI online help
      String helpTopic = SearchServlet.getHelpTopicForResults(req);
      // The help topic chosen by the search servlet takes precedence. The organization unit
      // results topic applies only when it returns null.
      xml.append(HelpUtil.constructHelpIcon(servletContext,
            req, helpTopic == null ? "SEARCH_RESULTS_TOADD_ORGUNIT" : helpTopic));
      
      // Start 'list' tag
      Tag list = new Tag("list");
      list.addAttribute("dataCols", "3");
      list.addAttribute("actionCols", "1");
      xml.append(list.open());
      
      // Construct 'listHeader' tag
      Tag listHeader = new Tag("listHeader");
      listHeader.addAttribute("noAbort", "true");
      xml.append(listHeader.open());
                  
      // Construct 'subtitle' tag
      Tag subtitle = new Tag("subtitle");
      xml.append(subtitle.open());
      xml.append(subtitle.close());
      
      if(destination){ 
	      // Push 'Add' button as part of 'listHeader'
	      String addSearchAlt = labels.getMessage(ADD_SEARCH_ALT);
	      String dumbUserMessage = labels.getMessage("noselection");
	      // addUrl and operation come from request parameters and are embedded in a single-quoted
	      // JavaScript call. They are therefore passed through escapeForJSString so a quote or
	      // backslash cannot end the literal.
	      Button newButton = new Button(
	      		"javascript:submitSearch(document.forms['body'],'" + escapeForJSString(addUrl) + "','" + escapeForJSString(operation) + "','" + BaseServlet.escapeUnicodeInJS(dumbUserMessage) + "');",
	             addSearchAlt, SEARCH_ADD_IMAGE);
	
	      xml.append(newButton.toString());
      }
      
      // Push 'Go Back' button as part of header
      Button backButton = new Button("javascript:goBack()",
            labels.getMessage(GO_BACK),
            "buttonback");
      xml.append(backButton.toString());
      

      // An unlabeled header is emitted only in selection mode so that the header column count
      // matches the extra action cell in each row.
      if(destination){       
	      //Push a column header that is not sortable.
	      Tag colHeader1 = new Tag("colHeader");   
	      xml.append(colHeader1.toString());
      }
      
      Tag colHeader2 = new Tag("colHeader", labels.getMessage(NAME));
      colHeader2.addAttribute("sort", "data");
      xml.append(colHeader2.toString());                  

      // End 'listHeader' tag
      xml.append(listHeader.close());
            
      // Start 'listBody' tag
      Tag listBody = new Tag("listBody");
      xml.append(listBody.open());
      
      Input category = new Input("hidden", "category", "OrganizationUnit");
      xml.append(category.toString());  
      
      // The destination and operation are echoed as hidden fields so that the submitted form
      // carries them on to the next request. The destination value is null when the parameter is
      // absent.
      Input destinationInput = new Input("hidden","destination_servlet", req.getParameter("destination_servlet"));
      xml.append(destinationInput.toString());    
      
      Input destOperationInput = new Input("hidden","destination_servlet_operation", operation);
      xml.append(destOperationInput.toString());      
        
      // Populate 'listBody' with 'row' tags
      Iterator ite = searchCollection.iterator();
      
      // Only a case-insensitive "true" gives checkboxes for multiple selection. Any other value,
      // or none, gives radio buttons for a single selection.
      String checkboxType = req.getParameter(CHECKBOX_INPUT_TYPE);
	  if(checkboxType!=null && checkboxType.equalsIgnoreCase("true"))
	  {
		  checkboxType="checkbox";
	  } 
	  else 
	  {
		  checkboxType="radio";
	  }
                  
      while (ite.hasNext()) {    
          BusinessUnit businessUnit = (BusinessUnit)ite.next();
          // The distinguished name is the value of the bu_dn selector, so the receiver learns
          // which units were chosen.
          String buDN = businessUnit.getDistinguishedName().toString();
          
          String escBUName = TextUtility.escapeSpecialCharacters(businessUnit.getName());
          Tag row = new Tag("row");
          xml.append(row.open());
          
          if(destination){             
              Tag input = new Tag("input");
              input.addAttribute("type", checkboxType);
              input.addAttribute("name", BU_DN );              
              input.addAttribute("value", buDN );            
      
              Tag action = new Tag("action", input);
              xml.append(action.toString());     
              
              // Hidden field named by the DN that carries the unit's name
              Tag input1 = new Tag("input");
              input1.addAttribute("type", "hidden");
              // The hidden field is named by the DN so the receiver can look up a chosen unit's
              // name with the same value that the bu_dn input submitted.
              input1.addAttribute("name", buDN );
              input1.addAttribute("value", escBUName );
              xml.append(input1.toString());
          }	
          Tag cell2 = new Tag("data", escBUName);
          xml.append(cell2.toString());        
          
          xml.append(row.close());
      }// end - while
      
      // Pop out 'listBody' tag
      xml.append(listBody.close());
      
      // Pop in page links at the bottom of the table.
      try {
         // A failure in building the page links is logged and the screen is still returned, just
         // without paging links.
         String pageLinks = SearchUtility.getPageLinks(req, SearchUtility.getPageCount(req), "search");
         xml.append(pageLinks);         
      } catch (Exception e) {      
         SystemLog.getInstance().logError(this,
               "Unable to construct links for results page ( " + e.getMessage() + ")", e);
      }
      
      // Pop out 'list' tag
      xml.append(list.close());
      
      // Pop out 'body' tag
      xml.append(body.close());
      
      // Pop out 'page' tag
      xml.append(page.close());
      return xml.toString();
   }
   
   // ------------------------------------------------------------
   /**
    * Encodes a value for use inside a quoted JavaScript string literal.
    * Every character other than an ASCII letter or digit is written
    * as a \\uXXXX escape sequence.
    * @param value The value to encode.
    * @return The encoded value.
    */
   private static String escapeForJSString(String value) {
      // String.valueOf turns a null argument into the four characters "null", which are then
      // encoded like any other text.
      String text = String.valueOf(value);
      StringBuffer sb = new StringBuffer(text.length());
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         // Only ASCII letters and digits pass through unchanged, so no character can end the
         // quoted literal or the surrounding script.
         if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
            sb.append(c);
         } else {
            String hex = Integer.toHexString(c);
            sb.append("\\u");
            for (int j = hex.length(); j < 4; j++) {
               sb.append('0');
            }
            sb.append(hex);
         }
      }
      return sb.toString();
   }
   
}
