/*
 * Builds the XML description of a search-results page for password policies, and can also hand the
 * request to the password policy list servlet instead. createScreen writes a page with a head
 * holding the breadcrumb path and a body holding a cue, a Go Back button and a table with one row
 * per PasswordPolicy, followed by page links. When the request carries a destination_servlet
 * parameter, each row gets a checkbox in an extra leading column. Breadcrumb values come from
 * request parameters first, then from the HTTP session, and the values used are written back to
 * the session for later requests.
 */
package com.ibm.itim.webclient.organization.search;

import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.policy.PasswordPolicy;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.UIContext;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class creates the UI for a search result screen for
 * password policies.
 * <p>
 * When a destination servlet is given, each result 'PasswordPolicy'
 * can be selected with a checkbox.
 * </p>
 */
// ************************************************************
public class PasswordPolicyScreen implements SearchResultScreen
{
   /**
    * Resource bundles for the user's language: labels supplies column headers, button text and the
    * fallback breadcrumb, and messages supplies the cue text.
    */
   private I18NMessage labels;
   private I18NMessage messages;
   private String lang;
   private static final String POLICY_NAME = "policyName";
   private static final String CAPTION = "policyCaption";
   private static final String STATUS = "status";
   
   /**
    * Set to true by createScreen when the request names a destination servlet; nothing in the
    * class sets it back to false, so the value is kept for later calls on the same instance.
    */
   private boolean destination = false;		
   
   private static final String SEARCH_RESULTS_LIST = "searchresultlist";  
   private static final String DELETE_IMAGE = "suspend_image";   
   /**
    * Name shared by every row checkbox, so all selected policy names are submitted under this one
    * parameter.
    */
   protected static final String PV_POLICY_CHECKBOX = "pvPolicyCB";   
   private static final String ADD_SEARCH_ALT = "addsearchAlt";
   private static final String DELETE_ALT = "deletesearchAlt";
   private static final String SEARCH_KEY = "searchkey";
   private static final String CUE = "searchListCue";
   /**
    * Label key for the last breadcrumb step, used only when neither the request nor the session
    * supplies finalPath.
    */
   private static final String PASSWORD_POLICY_LIST = "PASSWORD_POLICY_LIST";
   private String ADD_ACTION = "add";
     
   private static String ADD_URL="";
   
   /**
    * Returned by getForwardToServlet, which tells the caller to use redirectToServlet.
    */
   private static final boolean FORWARD = true;
   private static final String GO_BACK = "buttongoback";
   
   
   // ------------------------------------------------------------
   /** Creates a new instance of PasswordPolicyScreen */
   public PasswordPolicyScreen(String lang,
                         I18NMessage labels,
                         I18NMessage messages) {
      // The lang value is stored but not read by any method of this class.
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
    * Includes the output of the password policy list servlet.
    * @param req The servlet request.
    * @param res The servlet response.
    * @param searchCollection The collection of result 'PasswordPolicy'
    * instances.
    */
   public void redirectToServlet(HttpServletRequest req, 
            HttpServletResponse res, Collection searchCollection)                    
   {
      // Sets the UTF-8 content type on the response before the included servlet writes its output.
      BaseServlet.setUTF8ContentType(res);
      // The list servlet is called with the localized "search" label as its name and the literal
      // "search" as org_dn.
      RequestDispatcher dispatcher = req.getRequestDispatcher("/password_policy_list?"+
    		  			"name="+labels.getMessage("search") +
    		  			"&org_dn=search"); 
      // Any exception from the include is caught and dropped, so this method always returns
      // normally.
      try {dispatcher.include(req, res);} 
         catch(Exception e) {}
   }
   
   
   // ------------------------------------------------------------
   /**
    * Builds the screen which lists the result password policies in a table.
    * @param servletContext The current servlet context.
    * @param req The servlet request.
    * @param searchCollection The collection of result 'PasswordPolicy' instances.
    * @return The User Interface screen as a String of XML tags.
    */
   public String createScreen(ServletContext servletContext, HttpServletRequest req,
         Collection searchCollection) {
      StringBuffer xml = new StringBuffer("");
      
      HttpSession session = req.getSession(false);
      
      // The presence of destination_servlet switches the screen into selection mode, which adds
      // the checkbox column below.
      if(req.getParameter("destination_servlet")!=null)
      {
          ADD_URL = req.getParameter("destination_servlet");          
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
      
      // These defaults apply as they stand when no destination servlet is given; the branch below
      // replaces them.
      pathText = UIContext.getPathBase(req);         
      pathTextFinal = "Search Results";
	  pathFinal = new Tag("finalPath", pathTextFinal);
      
      // In selection mode each breadcrumb value is taken from the request parameter if it is
      // non-empty, otherwise from the session attribute of the same name. For example, with no
      // path parameter and a session path "Home", "Home" is used and stored again.
      if(req.getParameter("destination_servlet")!=null)
      {
    	  Tag path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
             
    	  pathText = req.getParameter("path");
    	  if(pathText==null || pathText.equalsIgnoreCase(""))
    	  {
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
    	      	  
    	  // The final path tag is rebuilt from whichever pathText was chosen above, escaped for
    	  // XML.
    	  path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
    	  xml.append(path.toString());
      	  
    	  // finalPath falls back to the PASSWORD_POLICY_LIST label when both the parameter and the
    	  // session are empty; this label value is not written to the session.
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
    			  pathTextFinal = labels.getMessage(PASSWORD_POLICY_LIST);    			       			  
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
	      // Outside selection mode the base path is written without escaping and the last step is
	      // the fixed text "Search Results".
	      Tag pathInfo = new Tag("pathInfo");
	      pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
	      xml.append(pathInfo.open());
	      
	      Tag path = new Tag("path", pathText);
	      xml.append(path.toString());
	      	      
	      xml.append(pathFinal.toString());
	      
	      xml.append(pathInfo.close());            
      }          
     
      Tag title = new Tag("title");
      xml.append(title.open());
      String searchLabel = labels.getMessage(SEARCH_KEY);
      System.err.println("SearchListServlet, SEARCHLabel = " + searchLabel);
      xml.append(title.close());
      
      // Pop in 'head' tag
      xml.append(head.close());
      
      Tag body = new Tag("body");
       xml.append(body.open());
      
      // Push 'cue' tag under 'body'
      String cueMessage = messages.getMessage(CUE);
      
      Tag cue = new Tag("cue", cueMessage);

      xml.append(cue.toString());
      
      // Start 'list' tag
      Tag list = new Tag("list");
      // The table declares three data columns and one action column for the layout that renders
      // this XML.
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
      
      
      if( (req.getParameter("operation")!=null) && (req.getParameter("operation").trim().length()!=0) )      
    	  ADD_ACTION = req.getParameter("operation");	  
      
      if( (ADD_ACTION!=null) && (ADD_ACTION.trim().length()!=0) && (ADD_ACTION.trim().equals("null")))
    	  ADD_ACTION = req.getParameter("destination_servlet_operation");
      
      
      //Push 'Go Back' button as part of header
      Button backButton = new Button("javascript:goBack()",
            labels.getMessage(GO_BACK),
            "buttonback");
      xml.append(backButton.toString());
      

      // The leading header cell is added only in selection mode, matching the action cell that
      // each row gets below, so headers and row cells stay aligned.
      if(destination){       
	      //Push a column header that is not sortable.
	      Tag colHeader1 = new Tag("colHeader");
	      colHeader1.addAttribute("name", "SELECT");
	      xml.append(colHeader1.toString());
      }
      
      String nameLabel = labels.getMessage(POLICY_NAME);
      Tag colHeader2 = new Tag("colHeader", nameLabel);
      colHeader2.addAttribute("name", POLICY_NAME);
      // The name column sorts with the "anchor" mode and the caption column with the "text" mode.
      colHeader2.addAttribute("sort", "anchor");
      xml.append(colHeader2.toString());               
      
      String captionLabel = labels.getMessage(CAPTION);
      Tag colHeader3 = new Tag("colHeader",captionLabel);
      colHeader3.addAttribute("name", captionLabel);
      colHeader3.addAttribute("sort", "text");
      xml.append(colHeader3.toString());
     
      // End 'listHeader' tag
      xml.append(listHeader.close());
            
      
            
      // Start 'listBody' tag
      Tag listBody = new Tag("listBody");
      xml.append(listBody.open());
      
        
      // Populate 'listBody' with 'row' tags
      Iterator ite = searchCollection.iterator();
                  
      // Each element of the collection is cast to PasswordPolicy; an element of any other type
      // throws ClassCastException. An empty collection gives an empty listBody.
      while (ite.hasNext()) {    
          PasswordPolicy passwordPolicy = (PasswordPolicy)ite.next();
          // The escaped name is used both as the shown cell text and as the checkbox value, so the
          // submitted value is the escaped form rather than the raw name.
          String policyName = TextUtility.escapeSpecialCharacters(passwordPolicy.getName());
          String policyCaption = TextUtility.escapeSpecialCharacters(passwordPolicy.getCaption());
          
          Tag row = new Tag("row");
          xml.append(row.open());
          
          // The checkbox is wrapped in an action tag so it fills the action column that the header
          // declared.
          if(destination){             
              Tag input = new Tag("input");
              input.addAttribute("type", "checkbox");
              input.addAttribute("name", PV_POLICY_CHECKBOX);
              
              input.addAttribute("value", policyName );              
      
              Tag action = new Tag("action", input);
              xml.append(action.toString());     
              
          }	
          
          Tag cell2 = new Tag("data", policyName);
          xml.append(cell2.toString());        
          
          Tag cell3 = new Tag("data", policyCaption);
          xml.append(cell3.toString());
          
          
          xml.append(row.close());
      }// end - while
      
      // Pop out 'listBody' tag
      xml.append(listBody.close());
      
      // Pop in page links at the bottom of the table.
      try {
         // Page links are built from the page count stored for the request; a failure is logged
         // and the page is still closed normally.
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
      // The tags are appended in nesting order, so each close call here matches an open call
      // above.
      return xml.toString();
   }
   
}
