/*
 * Confirms and submits a change to a service's or the global policy enforcement settings. service
 * reads the operation parameter. For "tomodify" it compares the initial and chosen compliance
 * action values, and when they differ it renders a confirmation page from getEnforceConfirmPage
 * that shows the chosen action and asks for an effective date. When they are equal, or for
 * "modify" (the page's own submit), it goes straight to modifyPolicyEnforcement, which builds the
 * attribute changes, reads the effective date and calls the ServiceManager bean, globally in the
 * configuration context or for the session's service DN otherwise. Session attributes set by other
 * screens (service DN and name, service and directory system objects, workflow, subject) supply
 * the remaining inputs, and any failure ends at redirectError.
 */
package com.ibm.itim.webclient.service;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.service.ComplianceAlertWorkflow;
import com.ibm.itim.apps.ejb.service.ServiceManager;
import com.ibm.itim.apps.ejb.service.ServiceManagerHome;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ClientDateInput;
import com.ibm.itim.webclient.util.DateCollector;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The EnforcePolicyControlServlet servlet handles changes to the policy enforcement settings:
 * a changed compliance action is confirmed together with its effective date, then the
 * enforcement is submitted for the service or, in the configuration context, globally.
 */
public class EnforcePolicyControlServlet
		extends BaseServlet
{
	/**
	 * Class name passed to the message and trace loggers in modifyPolicyEnforcement.
	 */
	private static final String CLASS_NAME = EnforcePolicyControlServlet.class.getName();

	private final static SystemLog messageLogger = SystemLog.getInstance();
	
	/**
	 * Form field name shared by the ClientDateInput on the confirmation page and the DateCollector
	 * in modifyPolicyEnforcement; both must use the same name or the submitted date is not found.
	 */
	private static final String EFFECTIVE = "effective";
	/**
	 * Keys looked up in the Labels bundle for the effective date label, the cue text, the
	 * compliance action field label and the final path title.
	 */
	private static final String EFFECTIVE_DATE_LABEL_KEY = "effectiveDate";
	private static final String ENFORCE_POLICY_CUE = "enforcePolicyCue";
	private static final String COMPLIANCE_ACTION = "complianceAction";
	private static final String ENFORCE_POLICY = "enforcePolicy";
	
	/**
	 * Image and alt-text keys for the confirmation page buttons; errorMessage is the request
	 * attribute that redirectError sets.
	 */
	private static final String SUBMIT_IMAGE = "buttonsubmit";
	private static final String ERROR_MESSAGE = "errorMessage";
	private static final String SUBMIT_ALT = "submitAlt";
	private static final String BACK_ALT = "backAlt";

    /**
     * Entry point of this Servlet
     * @param req     the request send by the client to the server
     * @param res     the response send by the server to the client
     * @exception ServletException if the request could not be handled
     * @exception IOException if an input or output error is detected when the servlet handles the GET request
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        // Every exception below, including the ServletException that modifyPolicyEnforcement
        // raises with a localized message, is turned into a forward to the service submenu
        // carrying that message.
        try
        {
            setUTF8ContentType(res);

            String action = req.getParameter( "operation" );
            if( action.equals( "tomodify" ) )
            {
                // a changed compliance action is confirmed first, together with the enforcement time;
                // an unchanged one modifies the policy enforcement directly
                String oldCompliant = req.getParameter("initialcomplianceaction");
        		String newCompliant = req.getParameter("complianceaction");
        		
        		// Missing or unparseable values fall back to 0 on both sides, so two empty
        		// parameters compare equal and skip confirmation, while "2" against "3" shows the
        		// confirmation page.
        		int oldValue = 0;
        		
        		try{
        			oldValue = Integer.parseInt(oldCompliant);
        		}catch(NumberFormatException nfe){
        		
        		}
        		
        		int newValue = 0;
        		
        		try{
        			newValue = Integer.parseInt(newCompliant);
        		}catch(NumberFormatException nfe){
        		
        		}
        		
        		
        		// Only a change of action asks for an effective date; the confirmation page posts
        		// back with operation "modify", which reaches the else-if branch below.
        		if(newValue != oldValue){
        			 Hashtable params = new Hashtable();


                     // params is passed empty to toHtml.
                     String confirmXML = getEnforceConfirmPage(req);
                     // create the confirmation screen and render it
                     toHtml( confirmXML, params, req, res );
        		}else{
        			  modifyPolicyEnforcement( req, res );
        		}
              
            }
            else if( action.equals( "modify" ) )
            {
                // user has been prompted for the enforcement time and also pressed on the submit button
                modifyPolicyEnforcement( req, res );
            }
        }
        catch( Exception e )
        {
            redirectError( e.getMessage(), req, res );
        }
    }

    /**
     * create a confirmation screen for the user to click on it or cancel
     * @param req the request send by the client to the server
     * @return the confirmation screen XML
     */
    private String getEnforceConfirmPage(HttpServletRequest req){

        // Submit URL of the confirmation form; it names the form 'body', the control servlet path
        // and the operation "modify" that service dispatches on.
        final String JS_SUBMIT_UNIT = "javascript:submitEnforcePolicyConfirmed(document.forms['body'],'enforce_policy_control','modify')";

        Locale locale = getLocale( req );
		String context = UIContext.getUIContext(req);

		I18NMessage labels = new I18NMessage( locale, "Labels" );
		 String label = "";
		 
		 StringBuffer sb = new StringBuffer("");

		    Tag enroleTag = null;
			
			// In the configuration context the page is wrapped in an enRole element; the same test
			// at the end closes it, so both checks must stay in step.
			if(context.equals("configuration")){
				enroleTag = new Tag("enRole");
				sb.append( enroleTag.open() );
			}
		    Tag page = new Tag( "page" );
	        sb.append(page.open());

	        Tag head = new Tag( "head" );
	        sb.append(head.open());
	        HttpSession session = req.getSession( false );

	        // The unit name comes from the request, else from the session, and a non-empty value
	        // is written back so later requests without the parameter reuse it.
	        String unitName = req.getParameter( "name" );
			if(
			unitName == null ||  unitName.equalsIgnoreCase("")){
				unitName= (String) session.getAttribute("name");
			}

			if(unitName == null ||  unitName.equalsIgnoreCase("")){
			}
			else{
				session.setAttribute("name", unitName);
		}
		// Service display name stored in the session by an earlier screen; only the
		// non-configuration path uses it.
		String serviceLabel = (String) session.getAttribute("service_session_name");
		String pathText = "";
		// In the configuration context the path names the properties, as the enforcement page does; no unit or service.
		if (context.equalsIgnoreCase("configuration"))
		{
			pathText = Path.getPath( labels, UIContext.getPathBase(req), labels.getMessage("properties") );
		}
		else
		{
			pathText = Path.getPath( labels, UIContext.getPathBase(req), unitName, serviceLabel);
		}

	        Tag pathInfo = new Tag( "pathInfo" );
	        pathInfo.addAttribute( "dir", I18NMessage.getLanguageDirection( labels ) );
	        sb.append(pathInfo.open());
	        Tag path = new Tag( "path", pathText );
	        sb.append(path.toString());

	        String enforcePolicyLabel = labels.getMessage(ENFORCE_POLICY);
			Tag pathFinal = new Tag( "finalPath", enforcePolicyLabel );
			sb.append(pathFinal.toString());

	        sb.append(pathInfo.close());
	        sb.append(head.close());


			Tag body = new Tag("body");
	          sb.append(body.open());

			//Cue text
			  label = labels.getMessage( ENFORCE_POLICY_CUE );
	          Tag cue = new Tag("cue", label);
	          sb.append( cue.toString() );

			  // Help icon tied to the policy enforcement help topic of the service submenu.
			  sb.append( HelpUtil.constructHelpIcon( getServletConfig().getServletContext(), req, "PROVISIONING_SERVICES_MODIFY_SUBMENU_POLICY_ENFORCEMENT" ) );

			//Add form
			Tag form = new Tag( "form" );
		    // The form's default submit button is turned off; the page supplies its own submit and
		    // back buttons.
		    form.addAttribute( "submitButton", "false" );
		    sb.append(form.open());

	        Tag button = new Tag( "button" );
			sb.append(button.open());

			Tag url = new Tag( "url", JS_SUBMIT_UNIT );
			sb.append(url.toString());

			Tag alt = new Tag( "alt", labels.getMessage(SUBMIT_ALT) );
			sb.append(alt.toString());

			Tag image = new Tag( "image", SUBMIT_IMAGE );
			sb.append(image.toString());

			sb.append( button.close() );

            Tag backBtn = new Tag( "button" );
	            sb.append(backBtn.open());

            // Back returns to the previous browser page without posting anything.
            Tag backURL = new Tag( "url", "javascript:window.history.back()" );
            sb.append(backURL.toString());

            Tag back_alt = new Tag( "alt", labels.getMessage(BACK_ALT) );
            sb.append(back_alt.toString());

            Tag back_image = new Tag( "image", "buttonback" );
            sb.append(back_image.toString());

            sb.append( backBtn.close() );

            //compliant action

            String compliantAction = req.getParameter("complianceaction");
            // -1 is kept when the parameter is not a number.
            int comAction = -1;
            try{
             comAction = Integer.parseInt(compliantAction);
            }
            catch( NumberFormatException nfe ){}


            Tag formElement = new Tag( "formElement" );

              label = labels.getMessage( COMPLIANCE_ACTION );
              formElement.addAttribute( "label", label );

              sb.append(formElement.open());

              Tag textTag = new Tag("data");
              sb.append(textTag.open());

              // Shows the localized name of the chosen action as read-only text.
              sb.append( labels.getMessage( getComplianceActionLabel( comAction ) ) );

              sb.append( textTag.close() );

              // The raw complianceaction value travels on in a hidden field, so the "modify" post
              // carries the same action that modifyPolicyEnforcement parses.
              Tag newCompliant = new Tag("input");
              newCompliant.addAttribute("name", "complianceaction");
              newCompliant.addAttribute("type", "hidden");
              newCompliant.addAttribute("value", compliantAction);
              sb.append(newCompliant.toString());

              sb.append( formElement.close() );

            //effective date

            formElement = new Tag( "formElement" );
            formElement.addAttribute( "label", labels.getMessage( EFFECTIVE_DATE_LABEL_KEY ) );
            sb.append(formElement.open());

            // Date entry built for the request's locale under the "effective" name, with the
            // schedule marked as required.
            ClientDateInput dateInput = new ClientDateInput( locale, req );
            dateInput.setName( EFFECTIVE );
            dateInput.setIsScheduleRequired(true);
            String dateInputString = dateInput.toString();
            sb.append( dateInputString );

            sb.append( formElement.close() );


            //Done

			sb.append( form.close() );
	        sb.append( body.close() );
		    sb.append( page.close() );

		    // Closes the enRole wrapper opened at the start for the configuration context.
		    if(context.equals("configuration")){
				sb.append( enroleTag.close() );
			}

	        return sb.toString();

    }

    /**
     * Maps an action value to its label key by scanning EnforcePolicyScreen.complianceActions,
     * whose rows hold the key in column 0 and the value as a string in column 1; for 2 it looks
     * for a row whose column 1 equals "2". The scan does not stop at a match, so a later duplicate
     * row wins, and null is returned when no row matches.
     */
    private String getComplianceActionLabel(int complianceAction){
        String label = null;
        String complianceActionStr = String.valueOf(complianceAction);
        for (int i = 0; i < EnforcePolicyScreen.complianceActions.length; i++){
               if (EnforcePolicyScreen.complianceActions[i][1].equals(complianceActionStr)){
                      label = EnforcePolicyScreen.complianceActions[i][0];
               }
        }
        return label;
    }

    /**
     * Modify the enforcement policy, depending on the control when different properties selected by the user
     * @param req
     * @param res
     * @throws ServletException
     */
    private void modifyPolicyEnforcement( HttpServletRequest req, HttpServletResponse res )
        throws ServletException
    {
        final String thisMethod = "modifyPolicyEnforcement";

        Object[] tokens = null;
        // The session must exist, as its attributes are read directly; all inputs except the
        // action and the effective date come from it.
        HttpSession session = req.getSession( false );
        Locale locale = getLocale( req );
		String context = UIContext.getUIContext(req);
        I18NMessage messages = new I18NMessage( locale, "tmsMessages" );

        String errorMessage = "";
        String serviceDN = (String) session.getAttribute( "service_session_dn" );
        // Workflow for compliance alerts, passed unchanged to whichever enforce call runs.
        ComplianceAlertWorkflow complianceAlertWorkflow = (ComplianceAlertWorkflow)session.getAttribute("session.complianceAlertWorkflow");
        DirectorySystem directorySystemDO = (DirectorySystem)session.getAttribute("session.directorySystemDO");
		Service serviceDO = (Service)session.getAttribute( "session.serviceDO" );
        
		
		String compliantAction = req.getParameter("complianceaction");
		
		// Here an unparseable action becomes -1, not 0 as in service, and that value is sent as
		// the noncompliance action.
		int comAction = -1;
		
		try{
			comAction = Integer.parseInt(compliantAction);
		}catch(NumberFormatException nfe){
		
		}

        // Always ends up with two entries, the noncompliance action and one eralertoption value,
        // since every branch below adds exactly one.
        Collection custAtrs = new Vector( 2 ); // Holds the attribute modifications

        AttributeValue attrValue = new AttributeValue(
                Service.SERVICE_ATTR_NONCOMPLIANCE_ACTION,
                comAction );
        custAtrs.add( attrValue );

		// Set the eralertoption attribute
		Collection alertOptions=null;
        // Alert options are kept only for action 3 and only when the matching session object
        // exists: the directory system's in the configuration context, the service's otherwise; in
        // every other case an empty collection is sent.
        if( context.equalsIgnoreCase("configuration") ){
			if(comAction == 3 && directorySystemDO != null){
				alertOptions = directorySystemDO.getAlertOptions();
				custAtrs.add(
					new AttributeValue("eralertoption", alertOptions));
			}else{
				alertOptions = new Vector( 0 );
				custAtrs.add(
					new AttributeValue("eralertoption", alertOptions));
			}
		}else{
			if(comAction == 3 && serviceDO != null){
				alertOptions = serviceDO.getAlertOptions();
				custAtrs.add(
					new AttributeValue("eralertoption", alertOptions));
			}else{
				alertOptions = new Vector( 0 );
				custAtrs.add(
					new AttributeValue("eralertoption", alertOptions));
			}
		}


        // Get the effective date
        DateCollector dateCollector = new DateCollector( req , EFFECTIVE );
        // Effective date read from the fields named "effective"; the same Date goes to either
        // enforce call.
        Date localDate = dateCollector.getServerDate( req );

        ServiceManager srvMgr = null;
        try
        {
            UserAuthInfo userAuthInfo = getUserAuthInfo( req );
            // The ServiceManager bean is created per request from its home and released in the
            // finally block.
            ServiceManagerHome home = (ServiceManagerHome) EJBFactory.getHome( "enroleejb.ServiceManagerHome", ServiceManagerHome.class );
            srvMgr = home.create();
            Subject subject = (Subject) session.getAttribute( "subject" );
			// The signed token is taken from the JAAS Subject stored in the session.
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject( subject );

			// Configuration applies enforcement for the whole tenant of the logged-on user; any
			// other context applies it only to the service DN held in the session.
			if(context.equalsIgnoreCase("configuration")){
            	srvMgr.enforcePolicyGlobal( signedToken, new DistinguishedName(userAuthInfo.getTenantDN()), localDate, custAtrs, complianceAlertWorkflow);
			}else{
				// The service name becomes the message token, so an ApplicationException below is
				// formatted with it.
				if(serviceDO != null){
					String serviceName = serviceDO.getName();
					tokens = new Object [] {serviceName};
				}
            	srvMgr.enforcePolicyService( signedToken, new DistinguishedName(serviceDN), localDate, custAtrs, complianceAlertWorkflow );
			}

			// The configuration page runs in a popup, so success writes a page whose onLoad closes
			// the window, and a failure to write is only logged; other contexts forward back to
			// the service submenu.
			if(context.equalsIgnoreCase("configuration")){
				// close this popup window
				try
				{
					res.setContentType( "text/html" );
					PrintWriter output = res.getWriter();
					output.println( "<body onLoad=javascript:window.close();>" );
				}
				catch( IOException e )
				{
					StandardExceptionParameters sep = new StandardExceptionParameters( e );
					messageLogger.logError( CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens() );
					traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, thisMethod, e );
				}
			}else{
				getServletContext().getRequestDispatcher("/service_submenu").forward(req, res);
			}


        }
        catch( ApplicationException e )
        {
            // With service-name tokens the message is formatted with them; otherwise it is looked
            // up by id alone and the exception's own tokens are logged.
            String msgID = e.getMessageId();
            if( tokens != null )
            {
                errorMessage = messages.getMessage( msgID, tokens );
            }
            else
            {
                errorMessage = messages.getMessage( msgID );
                tokens = e.getTokens();
            }
            messageLogger.logError( CLASS_NAME, thisMethod, msgID, tokens );

            throw new ServletException( errorMessage );
        }
        catch( Exception e )
        {
            // Any other failure is logged and reported by the message id that
            // StandardExceptionParameters derives from it.
            StandardExceptionParameters sep = new StandardExceptionParameters( e );
            messageLogger.logError( CLASS_NAME, thisMethod, sep.getMessageId(), sep.getTokens() );
            errorMessage = messages.getMessage( sep.getMessageId() );

            throw new ServletException( errorMessage );
        }
        finally
        {
            // Removing the bean releases it; a failure here is ignored so it cannot replace the
            // result or the exception already thrown.
            if( srvMgr != null )
            {
                try
                {
                    srvMgr.remove();
                }
                catch( Exception e )
                {
                    // ignore
                }
            }
        }
    }

    /**
     * Redirect to the Error page
     * @param errorMsg
     * @param req
     * @param res
     * @throws IOException
     * @throws ServletException
     */
    private void redirectError( String errorMsg, HttpServletRequest req, HttpServletResponse res )
        throws IOException, ServletException
    {
        // The message travels as the errorMessage request attribute to the service submenu, which
        // is also where a successful non-configuration submit ends.
        req.setAttribute( ERROR_MESSAGE, errorMsg );
        getServletContext().getRequestDispatcher( "/service_submenu" ).forward( req, res );
    }
}
