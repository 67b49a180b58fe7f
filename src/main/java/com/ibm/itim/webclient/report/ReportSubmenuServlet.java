/*
 * Builds the XML for the report submenu page and hands it to toHtml for rendering. service checks
 * the session, resets leftover session attributes and records the shortcut. createReportListScreen
 * then assembles a submenu element holding a header, a cue, a help icon and up to five report
 * categories. Custom reports come from report.xml through ReportHook and adhoc reports from
 * AdhocReportHook, and each is listed only when isReportAccessAllowed approves it through a
 * ReportManager session bean. isSysAdmin decides whether listing adhoc reports also depends on
 * Helper.enforceACIs.
 */
package com.ibm.itim.webclient.report;

import com.ibm.itim.adhocreport.AdhocMenuItem;
import com.ibm.itim.adhocreport.AdhocReportHelper;
import com.ibm.itim.adhocreport.AdhocReportHook;
import com.ibm.itim.adhocreport.ReportWrapper;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.report.ReportManager;
import com.ibm.itim.apps.ejb.report.ReportManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.organization.xml.MenuItem;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ReportSubmenuServlet extends BaseServlet {

	/**
	 * Keys for the cue text in the Messages bundle and the final path label in the Labels bundle.
	 */
	private static final String REPORT_CUE = "reportCue";
    private static final String REPORT_FINAL = "reportFinal";

    /**
     * Session attribute names that service removes on every request, together with bu_name.
     */
    private static final String REQUESTOR = "requestor";
    private static final String REQUESTEE = "requestee";
    private static final String SERVICE_TYPE = "servType";

    /**
     * Used both as the submenu name attribute and as the shortcut URL stored in the session.
     */
    public static final String REPORT_NAME = "report_submenu_servlet";
    public static final String ACIMANAGER_JNDI = "enroleejb.ACIManagerHome";
    /**
     * Labels key for the path text in the page header.
     */
    public static final String REPORT_PATH = "reportPath";
   
   /**
   * Process all requests and renders the report list page
   *
   * @param req request object
   * @param res response object
   * @exception throws ServletException, IOException
   */
  public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    SystemLog.getInstance();

    // getSession(false) never creates a session; without one the user is forwarded to logon and
    // nothing is built, so the later steps can rely on an existing session.
    HttpSession thisSession = req.getSession(false);
    if (thisSession == null)
    {
    	forwardToLogonWhenSessionTimedOut(req,res);
    	return;
    }
    
    // Clear leftover session variables.
    thisSession.removeAttribute(REQUESTOR);
    thisSession.removeAttribute(REQUESTEE);
    thisSession.removeAttribute(SERVICE_TYPE);
    thisSession.removeAttribute("bu_name");
    
    // Get info about current user
    UserAuthInfo userAuthInfo = getUserAuthInfo(req);
    
    // Records this page as the last report shortcut, with the submenu name as its URL value.
    thisSession.setAttribute("report_last_shortcut_key", "runReport");
    thisSession.setAttribute("report_last_shortcut_url", REPORT_NAME);
	
    // The page is built as one XML string before toHtml is called, so a ServletException from any
    // authorization check stops the request before rendering starts.
    String reportXML = createReportListScreen(req, res, userAuthInfo);
    toHtml(reportXML, req, res);
    
  }//end service
  

  /*
   * 
   * create info needed in report list screen
   * 	
   * @param HttpServletRequest req
   * @param HttpServletResponse res
   * @param UserAuthInfo userAuthInfo
   * @exception throws ServletException
   */
  private String createReportListScreen(HttpServletRequest req, HttpServletResponse res, UserAuthInfo userAuthInfo) throws ServletException {
  
  	// The Subject stored in the session yields the signed token later passed to AdhocReportHelper;
  	// extraction failures become a ServletException carrying only the message.
  	HttpSession thisSession = req.getSession(false);
  	Subject subject = (Subject) thisSession.getAttribute("subject");
  	AuthenticationObject signedToken = null;
  	try {
		signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
	} catch (ApplicationException ae) {
		throw new ServletException(ae.getMessage());
	}

	// Labels supplies path text and custom report titles, Messages the cue, and reportingLabels
	// the category names and adhoc report titles, all for the request locale.
	Locale locale = getLocale(req);
  	I18NMessage labels    = new I18NMessage(locale, "Labels");
	I18NMessage messages  = new I18NMessage(locale, "Messages");
	I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
   
    String orgDN = userAuthInfo.getOrgDN();
    
    StringBuffer xml = new StringBuffer("");
    
    // The output nests as submenu, then head with pathInfo, then cue and help icon, then
    // reportcategories; each open() here is matched by a close() at the end of the method.
    Tag submenu = new Tag("submenu");
    submenu.addAttribute("name", REPORT_NAME);
    xml.append(submenu.open());
    
    //header information
    Tag head = new Tag("head");
    xml.append(head.open());
    String pathText = labels.getMessage(REPORT_PATH);
    Tag pathInfo = new Tag("pathInfo");
    // The dir attribute carries the language direction derived from the Labels bundle.
    pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
    xml.append(pathInfo.open());
    Tag path = new Tag("path", pathText);
    xml.append(path.toString());
    String reportLabel = labels.getMessage(REPORT_FINAL);
    Tag pathFinal = new Tag("finalPath", reportLabel);
    xml.append(pathFinal.toString());
    xml.append(pathInfo.close());
    xml.append(head.close());
    //end header information
    
    Tag cue = new Tag("cue", messages.getMessage(REPORT_CUE));
    xml.append(cue.toString());
    // Help icon markup for the REPORT_SUBMENU topic is inserted as a ready-made string.
    xml.append(HelpUtil.constructHelpIcon(this.getServletConfig().getServletContext(), req, "REPORT_SUBMENU"));
    
    //add each type of menu item(report)
    

    Tag reportcategories = new Tag("reportcategories");
    xml.append(reportcategories.open());
    
    // Each category gets its own buffer so that items from both report sources can be routed as
    // they are read; the buffers are joined in a fixed order at the end.
    StringBuffer workflowReports = new StringBuffer();
    StringBuffer individualReports = new StringBuffer();
    StringBuffer accessReports = new StringBuffer();
    StringBuffer serviceReports = new StringBuffer();
    StringBuffer customReports = new StringBuffer();
    Tag nameTag;
    
    // Every category buffer starts with an open reportcategory tag and a localized name, even if
    // no item is ever added to it.
    Tag wfreportcategory = new Tag("reportcategory");
    workflowReports.append(wfreportcategory.open());
    nameTag = new Tag("name", adhoclabels.getMessage("workflowReports"));
    workflowReports.append(nameTag.toString());
    
    Tag indreportcategory = new Tag("reportcategory");
    individualReports.append(indreportcategory.open());
    nameTag = new Tag("name", adhoclabels.getMessage("individualReports"));
    individualReports.append(nameTag.toString());
    
    Tag accreportcategory = new Tag("reportcategory");
    accessReports.append(accreportcategory.open());
    nameTag = new Tag("name", adhoclabels.getMessage("accessReports"));
    accessReports.append(nameTag.toString());
    
    Tag servreportcategory = new Tag("reportcategory");
    serviceReports.append(servreportcategory.open());
    nameTag = new Tag("name", adhoclabels.getMessage("serviceReports"));
    serviceReports.append(nameTag.toString());
    
    Tag custreportcategory = new Tag("reportcategory");
    customReports.append(custreportcategory.open());
    nameTag = new Tag("name", adhoclabels.getMessage("customReports"));
    customReports.append(nameTag.toString());
        
    // These flags, not the buffer lengths, decide whether a category is emitted, because every
    // buffer already holds its header.
    boolean workflowReportsAdded = false;
    boolean individualReportsAdded = false;
    boolean accessReportsAdded = false;
    boolean serviceReportsAdded = false;
    boolean customReportsAdded = false;
   
    /*-------------------  Get custom reports  -------------------------*/
    Vector          reports;
    Report          currentReport;
    
    // A new ReportHook is created on each request, so report.xml is parsed again each time; a
    // parse failure leaves the custom list empty or partial instead of raising an error.
    ReportHook reportHook = new ReportHook();

    reports = reportHook.getReports();

    Iterator itr = reports.iterator();
    int i = 0;

    while (itr.hasNext()) {
        currentReport = (Report) itr.next();

        String name = currentReport.name;
        
        // The report name serves both as the authorization key and as the Labels key for the
        // visible menu text.
        if(isReportAccessAllowed( userAuthInfo, orgDN, name)) {
	        // Get appropriate menu item
	        String menuText = labels.getMessage(name);
	
	        // Get appropriate link
	        String link = currentReport.url;
	        String action = currentReport.action;
	        // Without an action attribute in report.xml the URL is used as the action as well; for
	        // example, a report with url runA and no action gives a MenuItem whose link and action
	        // are both runA.
	        if(action == null)
	        	action = link;
	// Model
	//(name, link, title, action, type, param)
	        MenuItem mi = new MenuItem(name, link, menuText, action, "", "");
	        // Reports from report.xml always go to the custom category.
	        customReports.append(mi.toString());
	        customReportsAdded = true;
        }
        i++;
    } // endWhile
    /*------------------ End of Get custom reports - start adhoc reports---------------------------*/

    boolean adhocReportInstalled = false;
    // A null hook means that no adhoc reports are listed.
    AdhocReportHook adhocReportHook = AdhocReportHelper.getAdhocReportHook(signedToken);

    if (adhocReportHook != null)
    {
    	adhocReportInstalled = true;
    }
    // If it is not SYS admin then check filter so that we hide the adhoc
    // reports if no reports are authorized for the user 
    if (!isSysAdmin(req))
    {
    	// For users who are not system administrators the flag is replaced by the result of
    	// Helper.enforceACIs, so it can become true even when the hook is null.
    	adhocReportInstalled = Helper.enforceACIs(); 
    }
    
    // The null test is needed because the flag alone can be true without a hook.
    if (adhocReportInstalled && adhocReportHook != null) {
		Collection adhocreports = adhocReportHook.getReports();

        String crystalLabel = adhoclabels.getMessage("Crystal");
		itr = adhocreports.iterator();
	    while( itr.hasNext()) {
	        ReportWrapper report = (ReportWrapper) itr.next();

	        // The report title is used as a reportingLabels key, so the menu shows the localized
	        // text.
	        String name = adhoclabels.getMessage(report.getTitle());
	        int id = report.getId();
	        // Adhoc reports are authorized by their numeric id as a string; id 42, for example, is
	        // checked as "42".
	        if(isReportAccessAllowed( userAuthInfo, orgDN, id + "")) {
                // A type other than Designer or Crystal leaves the target null for the menu item.
                String target = null;
                if ("Designer".equals(report.getType())) {
    	            target = "adhoc_report_viewer";
                }
                else if ("Crystal".equals(report.getType())) {
    	            target = "crystal_report_viewer";
                    // A Crystal report titled T is shown as T, then " - ", then the localized
                    // Crystal label.
                    name += " - " + crystalLabel;
                }

	            AdhocMenuItem ami = new AdhocMenuItem(name, target, id+""); 
	            try {
	            	// Known category values go to their own buffer and any other value goes to
	            	// custom; a null category throws inside the try, and the catch turns that into
	            	// a ServletException that ends the page.
	            	if(report.getReportCategory().equals("workflowReports")) {
	            	  workflowReports.append(ami.toString());
	            	  workflowReportsAdded = true;
	            	} else if(report.getReportCategory().equals("individualReports")) {
	            	  individualReports.append(ami.toString());
	            	  individualReportsAdded = true;
	            	} else if(report.getReportCategory().equals("accessReports")) {
            		  accessReports.append(ami.toString());
            		  accessReportsAdded = true;
	            	} else if(report.getReportCategory().equals("serviceReports")) {
            		  serviceReports.append(ami.toString());
            		  serviceReportsAdded = true;
	            	} else if(report.getReportCategory().equals("customReports")) {
            		  customReports.append(ami.toString());
            		  customReportsAdded = true;
	            	} else {
	            	  //adding to customReports would be a reasonable default even if it does not match
	            	  customReports.append(ami.toString());
        		      customReportsAdded = true;
	            	}
	            }
	            catch (Throwable t) {
					throw new ServletException(t.getMessage());
	            }
        } // endif
	    }
    }
   
    // Each buffer is closed before the flags are checked, so any category that is emitted is
    // complete.
    workflowReports.append(wfreportcategory.close());
    individualReports.append(indreportcategory.close());
    accessReports.append(accreportcategory.close());
    serviceReports.append(servreportcategory.close());
    customReports.append(custreportcategory.close());
    // only include categories that received reports
    if(workflowReportsAdded)
	    xml.append(workflowReports.toString()); 
    // Categories appear in this fixed order whatever order the reports arrived in; for example,
    // one authorized workflow adhoc report and one authorized report.xml entry give two
    // reportcategory elements, workflow first and custom second.
    if(individualReportsAdded)
	    xml.append(individualReports.toString()); 
    if(accessReportsAdded)
	    xml.append(accessReports.toString());
    if(serviceReportsAdded)
	    xml.append(serviceReports.toString());
    
    if(customReportsAdded)
	    xml.append(customReports.toString());

    xml.append(reportcategories.close());
    
    xml.append(submenu.close());

    return xml.toString();
  }

   /**
   * checks if user has admin authority
   * 
   * @param HttpServletRequest req
   * @exception throws ServletException
   */
  public static boolean isSysAdmin(HttpServletRequest req) throws ServletException
  {
	  // Requires an existing session holding a userAuthInfo attribute; unlike service, this method
	  // does not check for a missing session itself.
	  HttpSession session = req.getSession(false);
	  UserAuthInfo userAuthInfo = (UserAuthInfo)session.getAttribute("userAuthInfo");
	  int systemRoleCat = userAuthInfo.getSystemRoleCategory();
	  // A system role category of 3 or more counts as admin, so 3 gives true and 2 gives false.
	  return (systemRoleCat >= 3 ? true : false);
  }
  
  /**
   * Indicates if the user is authorized to access the given report
   * 
   * @return true if user can access the report; false otherwise
   */
  public boolean isReportAccessAllowed( UserAuthInfo userAuthInfo, String orgDN, String reportName ) throws ServletException
  {
      // Each call looks up the ReportManager home, creates a session bean, asks it once and
      // removes it, so listing N reports costs N create and remove cycles.
      ReportManager reportManager = null;

      try {
    	  // create home interface to Report ejb session bean
    	  ReportManagerHome reportManagerHome = (ReportManagerHome)EJBFactory.getHome("enroleejb.ReportManagerHome", ReportManagerHome.class);
  
    	  // create a remote interface to Report ejb session bean
    	  reportManager = reportManagerHome.create();
    	  
    	  // The orgDN string is wrapped in a DistinguishedName for the check.
    	  return( reportManager.isReportAuthorized( userAuthInfo, reportName, new DistinguishedName(orgDN)));
      } catch( NamingException ne ) {
          // Each checked failure becomes a ServletException that keeps only the original message,
          // which aborts building the whole page.
          throw new ServletException( ne.getMessage() );
      } catch( CreateException fe ) {
          throw new ServletException( fe.getMessage() );
      } catch( RemoteException re ) {
          throw new ServletException( re.getMessage() );
      } catch( AppProcessingException ape ) {
          throw new ServletException( ape.getMessage() );
      } finally {
          // The bean is removed on every path, including after a failure; errors during removal
          // are ignored so they cannot replace the result or the exception already being thrown.
          try { if( reportManager != null ) reportManager.remove(); } catch( Throwable t ) {}      	  
      }
  }
  
}
