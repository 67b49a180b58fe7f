/*
 * Builds the XML description of a page for deferring one or more selected compliance alerts, then
 * hands it to toHtml for rendering. The service method first requires an existing session and
 * otherwise forwards to the logon servlet with a timeout message. It then calls
 * createComplianceAlertDeferScreen, which asks getDeferralDays for the allowed number of days.
 * getDeferralDays stores the checked items in the session and queries a RequestManager EJB. The
 * returned number sets how many choices the deferDays select offers, and a failed lookup is shown
 * as a hidden error message instead of stopping the page.
 */
package com.ibm.itim.webclient.request;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.request.RequestManager;
import com.ibm.itim.apps.ejb.request.RequestManagerHome;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Locale;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This screen gives user option to defer a set of compliance alerts
 * or to defer one compliance alert
 *
 */
public class ComplianceAlertDeferServlet extends BaseServlet
{
	
	private static final String PAGE_NAME = "Compliance Alert Defer";
	private static final String COMPLIANCE_ALERT_DEFER_PATH = "complianceAlertDeferPath";
	private static final String COMPLIANCE_ALERT_DEFER_CUE = "complianceAlertDeferCue";
	private static final String DEFER_TEXT = "deferText";
	private static final String CANCEL_TEXT = "cancelText";
	public static final String DEFER_DAYS = "deferDays";
	public static final String DEFER = "defer";
	/**
	 * Session attribute name under which getDeferralDays stores the array of selected items,
	 * before the EJB is called.
	 */
	public static final String DEFFERED_ITEMS = "defferedItems";
	
	private static final String CLASS_NAME = ComplianceAlertDeferServlet.class.getName();
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
	private static final SystemLog messageLogger = SystemLog.getInstance();

	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException,
			IOException
	{
		setUTF8ContentType(res);
		
      /* If the HttpSession is invalid, forward to the logon servlet
       * which will send back the logon page.
       */
       HttpSession session = req.getSession(false);
       
       // getSession(false) never creates a session, so null means there is none; returning here
       // matters because getDeferralDays reads the session without a null check.
       if (session == null)
       {
       		Locale locale = getLocale(req);
            I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
            String message=i18NMessage.getMessage("main.jsp.sessionTimeout");
         	req.setAttribute("message", message);
         	getServletContext().getRequestDispatcher("/logon").forward(req, res);
         	return;
       }

		
		// The whole page is built as one XML string before anything is written to the response.
		String content=createComplianceAlertDeferScreen(req);
		
		toHtml(content,req,res);
	}


	/**
	 * Creates the compliance alert defer page
	 * @param req HttpServletRequest
	 * @return content
	 * @throws ServletException
	 * @throws IOException
	 */
	
	private String createComplianceAlertDeferScreen(HttpServletRequest req) throws ServletException, IOException
	{
		// -1 marks a failed lookup: it stays -1 only when getDeferralDays throws, and later
		// selects both the hidden error message and the lone "0" option.
		int deferralDays = -1;
		String messageId = "";
    Object[] tokens = null; 
    
            
		// A failure is not rethrown; its message id and tokens are kept for the error message, and
		// it is logged to both the system log and the trace log, so the page still renders.
		try {
		  deferralDays = getDeferralDays(req);
      }
      catch (ApplicationException ae)
      {
        messageId = ae.getMessageId();
        tokens    = ae.getTokens();
        messageLogger.logError( CLASS_NAME, "createComplianceAlertDeferScreen", ae.getMessageId(), ae.getTokens() );
		    traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "createComplianceAlertDeferScreen", ae );
      }

		Locale locale = getLocale( req );
		I18NMessage labels = new I18NMessage( locale, "Labels" );
		
		StringBuffer xml = new StringBuffer( "" );
		
		// MainPage Tag
		Tag page = new Tag( "page" );
		page.addAttribute( "name", PAGE_NAME );
		xml.append( page.open() );

		// HEAD tag
		Tag head = new Tag( "head" );
		xml.append( head.open() );

		// Path tag
		String pathstring = labels.getMessage( "toDoList" );
		// The breadcrumb starts from the to-do list label and the request's path base, and the
		// defer label is added as its final element.
		String pathText = Path.getPath( labels, UIContext.getPathBase( req ), pathstring );
		Tag pathInfo = new Tag( "pathInfo" );
		pathInfo.addAttribute( "dir", I18NMessage.getLanguageDirection( labels ) );
		xml.append( pathInfo.open() );
		Tag path = new Tag( "path", pathText );
		xml.append( path.toString() );

		// Final path tag
		String complianceAlertDeferLabel = labels.getMessage(COMPLIANCE_ALERT_DEFER_PATH);
		Tag pathFinal = new Tag( "finalPath", complianceAlertDeferLabel );
		xml.append( pathFinal.toString() );

		xml.append( pathInfo.close() );

		// close HEAD tag
		xml.append( head.close() );

		// BODY Tag
		Tag body = new Tag( "body" );
		xml.append( body.open() );

		// CUE tag
		Tag cue = new Tag( "cue" );
		xml.append( cue.open() );
		String cueText = labels.getMessage( COMPLIANCE_ALERT_DEFER_CUE );
		Tag text = new Tag( "text", cueText );
		xml.append( text.toString() );
      
		xml.append( cue.close() );
		
		// Add the help icon.
		xml.append( HelpUtil.constructHelpIcon( getServletConfig().getServletContext(), req, "COMPLIANCE_ALERT_DEFER" )  );

		// Form Tag
		Tag form = new Tag( "form" );
		form.addAttribute( "submitButton", "false" );
		form.addAttribute( "no_reset", "false" );
		xml.append( form.open() );

		// Defer Link Text tag
		String deferURL = "compliance_alert_control?command=defer";
		String deferText = labels.getMessage(DEFER_TEXT);
		Tag deferTag = new Tag("linkText", deferText);
		deferTag.addAttribute("url", deferURL);
		deferTag.addAttribute("method", "post");
		xml.append(deferTag.toString());
		
		// CANCEL Link Text tag
		String cancelURL = "compliance_alert_list";
		String cancelText = labels.getMessage(CANCEL_TEXT);
		Tag cancelTag = new Tag("linkText", cancelText);
		cancelTag.addAttribute("url", cancelURL);
		cancelTag.addAttribute("method", "post");		
		xml.append(cancelTag.toString());
	    
		
		// Design ID tag
		String designIds = req.getParameter("designId");		
		// The designId request parameter is echoed into a hidden input so that the value is
		// carried along when the form is submitted.
		Tag designIdHidden = new Tag("input");
        designIdHidden.addAttribute("name", "designId");                
        designIdHidden.addAttribute("type", "hidden");		
        designIdHidden.addAttribute("value", designIds);        
		xml.append(designIdHidden.toString());
		
		// add error message 
		if ( deferralDays == -1 ) {
			// The message is looked up in tmsMessages with the id and tokens saved from the caught
			// ApplicationException.
			String errorMsg = I18NMessage.getMessage( locale, "tmsMessages", messageId, tokens );
			Input message = new Input( "hidden", "message", errorMsg );
			xml.append( message.toString() );
		}
	  
	     
		// Add explanation field
		Tag formElement = new Tag( "formElement" );
		formElement.addAttribute( "label", labels.getMessage( "explanation" ) );
		xml.append( formElement.open() );
		
		Tag formElementValue = new Tag( "textarea" );
		formElementValue.addAttribute( "name", "explanation" );
		formElementValue.addAttribute( "rows", "8" );
		formElementValue.addAttribute( "cols", "60" );
		xml.append( formElementValue.open() );
		// A previously entered explanation is shown again, with special characters escaped by
		// TextUtility; a missing parameter becomes an empty textarea.
		String explanation = req.getParameter( "explanation" );
		if (explanation == null)
			explanation = "";
		xml.append( TextUtility.escapeSpecialCharacters( explanation ) );
		xml.append( formElementValue.close() );
		
		//close explanation field tag
		xml.append( formElement.close() );
		
		// Add deferDays field
		formElement = new Tag( "formElement" );
		formElement.addAttribute( "label", labels.getMessage( "deferDays" ) );
		xml.append( formElement.open() );

		// Add select tag
		Tag select = new Tag( "select" );
		select.addAttribute( "name", "deferDays" );		
		xml.append( select.open() );	
				
		// add options: deferralDays
		if (deferralDays == 0 || deferralDays == -1) {
			Tag option = new Tag( "option" );
			option.addAttribute( "value", "0" );
			xml.append( option.open() + "0" + option.close() + "\n" );
		}
		
		// Emits the choices 1 through deferralDays; for example, 3 gives options 1, 2 and 3 with
		// no 0, and for 0 or -1 the loop does not run.
		for (int i=0; i<deferralDays; i++) {
			Tag option = new Tag( "option" );
			String value = Integer.toString(i+1);
			option.addAttribute( "value", value );
			xml.append( option.open() + value + option.close() + "\n" );
		}
			
		// close select tag
		xml.append( select.close() );
		
		// close deferDays tag
		xml.append( formElement.close() );
		
		// close FORM tag
		xml.append( form.close() );

		// close BODY tag
		xml.append( body.close() );

		// close PAGE tag		
		xml.append( page.close() );

		String content=xml.toString();
		return content;

	}

  /**
   * gets the defer days
   * @param req HttpServletRequest
   * @return deferralDays 
   * @throws ApplicationException
   */
	private int getDeferralDays(HttpServletRequest req) throws ApplicationException 
	{
	  // Relies on service having already confirmed that a session exists.
	  HttpSession session = req.getSession(false);
	  // The "subject" attribute is cast to a JAAS Subject, and the authentication object passed to
	  // the EJB is taken from it.
	  Subject subject = (Subject) session.getAttribute("subject");
	  AuthenticationObject authenticationToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);  		   

      // Collects every checked item from the checkboxes named complianceListCB; it is saved in the
      // session before the EJB call, so it is stored even when the lookup later fails.
      Object[] selectedWorkItems = MultiSelectUtility.getTotalSelection( req, "complianceListCB" );
      SessionBinder.setAttribute(session, DEFFERED_ITEMS, selectedWorkItems);
      
	  RequestManager requestManager = null;
	  
	  int deferralDays = -1;
		
      try
      {
      	// The RequestManager home is looked up through EJBFactory by its JNDI name, and a new bean
      	// is created for each call.
      	RequestManagerHome requestManagerHome = (RequestManagerHome)
                          EJBFactory.getHome( "enroleejb.RequestManagerHome", 
                          com.ibm.itim.apps.ejb.request.RequestManagerHome.class );
      	requestManager = requestManagerHome.create();
        // The server computes the allowed days from the authenticated user and the selected items;
        // this value becomes the upper bound of the select options.
        deferralDays =
         requestManager.getDeferralDays(authenticationToken, selectedWorkItems);
      } 
	  catch ( NamingException e )
      {
          // The naming, creation and remote failures are all handled the same way: each is
          // trace-logged, and its message id and tokens are extracted by
          // StandardExceptionParameters and rethrown as an ApplicationException that wraps the
          // cause.
          traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "getDeferralDays", e);          
          StandardExceptionParameters sep = new StandardExceptionParameters(e);
          throw new ApplicationException(  sep.getMessageId(), 
                                           sep.getTokens(), 
                                           e );
      }
      catch (CreateException e)
      {
          traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "getDeferralDays", e);
          StandardExceptionParameters sep = new StandardExceptionParameters(e);
          throw new ApplicationException(  sep.getMessageId(), 
                                           sep.getTokens(), 
                                           e );
      }
      catch (RemoteException e)
      {
          traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "getDeferralDays", e);
          StandardExceptionParameters sep = new StandardExceptionParameters(e);
          throw new ApplicationException(  sep.getMessageId(), 
                                           sep.getTokens(), 
                                           e );
      }  
      
      // Reached only when the EJB call succeeds, so the -1 set at declaration is returned only if
      // the server itself returns it.
      return deferralDays;
	}

}
