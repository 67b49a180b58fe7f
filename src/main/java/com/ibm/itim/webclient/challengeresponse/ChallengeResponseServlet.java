/*
 * Serves the pages where a signed-in user picks or defines challenge questions and answers them,
 * choosing among a response screen, a pick-list screen and a definition screen. Every request
 * first needs a live session; without one it is forwarded to the logon page with a timeout
 * message. The service method picks a path from the session's challenge mode and user-definition
 * flag and from the request's action and fromPickList parameters. updateChallengeDetails reloads
 * from the EJB tier the session attributes those paths read: the definition mode, admin
 * challenges, the user's challenges and responses, the required count and the enabled flag. Each
 * display helper renders a screen object's XML through toHtml.
 */
package com.ibm.itim.webclient.challengeresponse;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.Home;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManager;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.identity.ChallengeResponseManager;
import com.ibm.itim.apps.identity.ChallengesAndResponses;
import com.ibm.itim.dataservices.model.domain.Challenge;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet handles Challenge Response system.
 * It gets and displays Challenge/Response details and handles the navigation.
 */

public class ChallengeResponseServlet extends BaseServlet implements ChallengeResponseConstants
{
    
    /**
     * Used as the source class name in every trace and message log entry below.
     */
    private static final String CLASS_NAME = ChallengeResponseServlet.class.getName();
    /**
     * Receives each caught exception at DEBUG_MIN level; service also writes the same errors
     * through the message logger with their message ID and tokens.
     */
    private static final PDLogger  traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
    private static final SystemLog messageLogger = SystemLog.getInstance();
    

    /**
     * 
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     * @exception ServletException
     * @exception IOException
     */

    public void service( HttpServletRequest req, HttpServletResponse res )
    throws ServletException, IOException
    {
        // Set before any branch, including the logon forward, so every path answers with the same
        // content type.
        setUTF8ContentType( res );

        // Passing false keeps an expired session from being replaced by a new empty one, which the
        // null check below relies on to detect a timeout.
        HttpSession session = req.getSession( false );

        Locale  locale     = getLocale( req );
        // Resolves the timeout text and the text of caught application exceptions in the request
        // locale.
        I18NMessage  i18NMessage = new I18NMessage( locale, "tmsMessages" );

        if ( session == null ) {
            String message = i18NMessage.getMessage( "main.jsp.sessionTimeout" );
            req.setAttribute( "message", message );
            // Forwarded rather than redirected, so the message attribute set above reaches the
            // logon page.
            getServletContext().getRequestDispatcher( "/logon"  ).forward( req, res );
            return;
        }

        try {


            // Message key passed on to whichever screen is rendered; the pick-list count check
            // below may replace it with its own error key.
            String messageId = req.getParameter( "messageId" );

            String action = req.getParameter( "action" );


            // Read without a null check, so the comparison with "0" below expects this attribute
            // in every session that reaches here.
            String challengeMode = (String)session.getAttribute( "challengeMode" );

            // The attribute name is spelled userDefintionMode everywhere it is read or written, so
            // it must stay that way; a missing value counts as false.
            Boolean userMode = (Boolean)session.getAttribute( "userDefintionMode" );
            boolean isUserMode = false;
            if( userMode != null ){
                isUserMode = userMode.booleanValue();
            }

            // Display the challenge/response screen when the challenge mode is "0"
            // and the user is not in user definition mode
            if( !isUserMode && challengeMode.equals( "0" ) )
            {
                // This refreshes "challengeAndResponse" and "numUserMustAnswer" in the session, and
                // "challenges" too unless the directory is in user definition mode; the steps below
                // read them right after.
                updateChallengeDetails( req );
                // The reload may have switched the directory into user definition mode, in which
                // case no admin list was stored and the filtering below is skipped.
                Boolean refreshedMode = (Boolean)session.getAttribute( "userDefintionMode" );
                if( refreshedMode != null && refreshedMode.booleanValue() ){
                    displayChallengeResponseScreen( req, res, messageId, null );
                    return;
                }

                // check to see if remove challenges not in admin list
                // Get the admin challenges
                Collection challengeLocale = (Collection) session.getAttribute("challenges");
                // Collects the question text of each admin challenge that has no locale or exactly
                // the request locale; with a French request locale, an English-tagged question is
                // skipped while an untagged one is kept.
                Collection adminChallenges = new Vector(1);
                Iterator clIte = challengeLocale.iterator();
                while (clIte.hasNext()) {
                    Challenge challengeObject = (Challenge)clIte.next();
                    String adminChallenge = challengeObject.getQuestion();
                    Locale adminChallengeLocale = challengeObject.getLocale();

                    if (adminChallengeLocale != null){
                        if (!adminChallengeLocale.equals(locale)) {
                            continue;
                        }
                    }

                    adminChallenges.add(adminChallenge);
                }

                ChallengesAndResponses challengesAndResponses =
                                (ChallengesAndResponses)session.getAttribute( "challengeAndResponse" );
                // Each user challenge not among the locale-filtered admin questions loses its
                // question and response, so a question the admin no longer offers, or one offered
                // only in another locale, drops out of the user's set.
                Collection userDefinedChallenges = challengesAndResponses.getChallenges();
        
                // remove the user defined challenges no longer valid in admin challenges
                Iterator iteU = userDefinedChallenges.iterator();
                while (iteU.hasNext())
                {
                   String challenge = (String) iteU.next();
                   if (!adminChallenges.contains(challenge))
                   {
                       challengesAndResponses.removeChallengeResponse(challenge);
                   }
                }


                // Create the pick list
                Map userChallenges = new HashMap();

                // Key and value are the same trimmed question text, so questions differing only in
                // surrounding spaces collapse into one pick-list entry.
                Iterator iteA = adminChallenges.iterator();
                while( iteA.hasNext() )
                {
                   String challenge = (String)iteA.next();
                   challenge = challenge.trim();
                   userChallenges.put( challenge, challenge );
                }
        
                // Both results are rebound so the response screen rendered next reads the filtered
                // set and the new pick list from the session.
                SessionBinder.setAttribute( session, "userChallenges", userChallenges );

                SessionBinder.setAttribute( session, "challengeAndResponse", challengesAndResponses );

                displayChallengeResponseScreen( req, res, messageId, null );
                return;
            }

            // Pick-list entry point; the definition screen's reset link also lands here with
            // cancel=y.
            if( action != null && action.equals( "challengepicklist" ) ){
            
                // Reload the challenge details unless cancel was pressed
                if( req.getParameter( "cancel" ) == null ){
                    // Skipping the reload on cancel redraws the screen from the session data
                    // already stored by the last reload.
                    updateChallengeDetails( req );
                }

                // Read again because the reload may have changed the mode.
                userMode = (Boolean)session.getAttribute( "userDefintionMode" );
                if( userMode != null ){
                    isUserMode = userMode.booleanValue();
                }
                
                if( isUserMode ){
                    displayChallengeDefinitionScreen( req, res, messageId, null );
                } else {
                    displayChallengePickListScreen( req, res, messageId, null );
                }
                return;
            }

            
            // The definition screen sets this through a hidden field, so its submissions always
            // take this branch.
            String fromPickList = req.getParameter( "fromPickList" );
            if( fromPickList != null && fromPickList.equals( "y" ) ){
                
                String[] selectedList = req.getParameterValues( "multiple.data.move" );
                
                // Save challenges from pick list
                Map userChallenges = new HashMap();
                // When nothing was selected the previous userChallenges in the session stay in
                // place, but the count check below still fails.
                if( selectedList != null ){
                    for( int i = 0; i < selectedList.length; i++ ){
                        String challenge = selectedList[ i ];
                        challenge = challenge.trim();
                        userChallenges.put( challenge, challenge );
                    }
        
                    SessionBinder.setAttribute( session, "userChallenges", userChallenges );
                }
                
                // Check to see if user has selected enough questions                
                int numUserMustAnswer = ((Integer)session.getAttribute( "numUserMustAnswer" )).intValue();                
                
                // The count must match exactly: with numUserMustAnswer 3, two or four selections
                // redisplay the screen with an error key, and only three fall through to the
                // response screen. isUserMode here is the value read from the session at the start
                // of this request.
                if( selectedList == null || selectedList.length != numUserMustAnswer ) {
                    if( isUserMode ) {
                        messageId = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseServlet.ADD_REQUIRED_CHALLENGES";
                        displayChallengeDefinitionScreen( req, res, messageId, null );
                    } else {
                        messageId = "com.ibm.itim.webclient.challengeresponse.ChallengeResponseServlet.SELECT_REQUIRED_CHALLENGES";
                        displayChallengePickListScreen( req, res, messageId, null );
                    }
                    return;
                }
            }
            
            // Display Challenge Response Screens
            req.setAttribute( "isCancelRequired", "y" );
            // Reached after a valid pick-list submission or by any request matching no branch
            // above; the response screen can read isCancelRequired from the request.
            displayChallengeResponseScreen( req, res, messageId, null );
            
        } catch( AppProcessingException e ){
            // Both handlers trace, log and show the localized text in the same way; a
            // RemoteException from the reload is not caught here and, being an IOException, leaves
            // service as one.
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "service", e );
            messageLogger.logError( CLASS_NAME, "service", e.getMessageId(), e.getTokens() );
            String message = i18NMessage.getMessage( e.getMessageId(), e.getTokens() );
            displayErrorMessage( req, message );                      

        } catch( ApplicationException e ){
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "service", e );
            messageLogger.logError( CLASS_NAME, "service", e.getMessageId(), e.getTokens() );
            String message = i18NMessage.getMessage( e.getMessageId(), e.getTokens() );
            displayErrorMessage( req, message );
        }

    }



    /**
     * updateChallengeDetails: 
     * <p>
     * Get challenge details and update session
     * </p>
     * 
     * @param req
     * @throws ServletException
     * @throws AppProcessingException
     * @throws ApplicationException
     * @throws RemoteException
     */
    private void updateChallengeDetails( HttpServletRequest req )
    throws ServletException, AppProcessingException, ApplicationException, RemoteException
    {
        Home home = null;
        // Declared outside the try so the finally block can remove the bean even when a later step
        // fails.
        TenantPropertiesManager tenantPropsManager = null;

        try {

            Locale locale  = getLocale( req );
            UserAuthInfo info = getUserAuthInfo( req );

            // Uses the session service already checked; false avoids creating a new one.
            HttpSession session = req.getSession( false );    
    
            // Get a TenantPropertiesManager instance
            TenantPropertiesManagerHome tenantPropsManagerHome =
                (TenantPropertiesManagerHome)EJBFactory.getHome( "enroleejb.TenantPropertiesManagerHome", TenantPropertiesManagerHome.class );
            tenantPropsManager = tenantPropsManagerHome.create();
            Subject subject = (Subject)session.getAttribute( "subject" );
            // The token taken from the session's subject authorizes both tenant property calls
            // below.
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject( subject );
    
            // Holds the tenant's challenge settings: definition mode, required count and enabled
            // flag.
            DirectorySystem dirSystem = tenantPropsManager.getDirectorySystem( signedToken, info.getTenantDN() );
    
            // mode 1: challenges are defined by the user
            if( dirSystem.getChallengeDefinitionMode() == DirectorySystem.USER_DEFINED ){
                // In user-defined mode no admin challenge list is fetched, so any challenges
                // attribute from an earlier reload is left as it was.
                SessionBinder.setAttribute( session, "userDefintionMode", new Boolean( true ) );
            } else {
                SessionBinder.setAttribute( session, "userDefintionMode", new Boolean( false ) );
                Collection challenges = tenantPropsManager.getChallenges( signedToken, info.getTenantDN() );
                SessionBinder.setAttribute( session, "challenges", challenges );
            }
    
                
            PlatformContext platform = ITIMPlatformContext.getInstance();
            // Built from the session subject, so the call below returns this user's own challenges
            // and responses.
            ChallengeResponseManager challengeResponseManager = new ChallengeResponseManager( platform, subject );
    
            // Get the challenges and responses for the user
            ChallengesAndResponses challengesAndResponses = challengeResponseManager.getChallengesAndResponses();
     
            SessionBinder.setAttribute( session, "challengeAndResponse", challengesAndResponses );
    
            // Stored in both modes; service and the definition screen unbox it without a null
            // check.
            SessionBinder.setAttribute( session, "numUserMustAnswer", 
                                        new Integer( dirSystem.getNumberOfRequiredChallenges() ) );
            
            SessionBinder.setAttribute( session, "isChallengeResponseEnabled", 
                                        new Boolean( dirSystem.isChallengeResponseEnabled() ) );
    
        } catch ( NamingException e ){
            // Naming and creation failures from the EJB lookup are wrapped as
            // AppProcessingException, which service turns into a localized error page.
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, 
                                   "updateChallengeDetails", e );
            StandardExceptionParameters sep = new StandardExceptionParameters( e );        
            throw new AppProcessingException( sep.getMessageId(), sep.getTokens(), e );
        } catch ( CreateException e ){
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, 
                                   "updateChallengeDetails", e );
            StandardExceptionParameters sep = new StandardExceptionParameters( e );        
            throw new AppProcessingException( sep.getMessageId(), sep.getTokens(), e );
        } finally {
            try {
                if( tenantPropsManager != null ){
                    // Releases the session bean created above; a removal failure is only traced so
                    // it does not replace the method's own result or exception.
                    tenantPropsManager.remove();
                } 
            } catch( RemoveException e ){
                traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "updateChallengeDetails", e );
            }
        }
    }    


    

    private void displayChallengePickListScreen( HttpServletRequest req,
                                             HttpServletResponse res,
                                             String messageId,
                                             Object[] tokenValues )  throws ServletException
    {
        // Each display helper sets the same myEnrole UI context, builds its screen from the
        // request and session, and sends the screen's XML through toHtml.
        UIContext.setUIContext( req, "myEnrole" );
        Locale locale  = getLocale( req );

        ChallengesPickListScreen cPickListScreen 
        	= new ChallengesPickListScreen( getServletConfig().getServletContext(),
                                							req, res,
                                							messageId, tokenValues, locale  );
        String xmlfile = cPickListScreen.getXML();
        toHtml( xmlfile, req, res );
    }




    private void displayChallengeDefinitionScreen( HttpServletRequest req,
                                                   HttpServletResponse res,
                                                   String messageId,
                                                   Object[] tokenValues )  throws ServletException
    {
        UIContext.setUIContext( req, "myEnrole" );
        Locale locale  = getLocale( req );

        // Built without setIsEnforceChallengeResponse, so the definition screen takes its end-user
        // variants and its reset link points back to challenge_response.
        ChallengesDefinitionScreen cDefinitionScreen
        	= new ChallengesDefinitionScreen( getServletConfig().getServletContext(),
        	        						  req, res,
        	                                  messageId, tokenValues, locale );
        String xmlfile = cDefinitionScreen.getXML();
        toHtml( xmlfile, req, res );
    }



    private void displayChallengeResponseScreen( HttpServletRequest req,
                                                 HttpServletResponse res,
                                                 String messageId,
                                                 Object[] tokenValues )  throws ServletException
    {
        UIContext.setUIContext( req, "myEnrole" );
        Locale locale  = getLocale( req );

        ChallengeResponseScreen cRespScreen
          = new ChallengeResponseScreen( getServletConfig().getServletContext(),
                                         req, res,
                                         messageId, tokenValues, locale );
        String xmlfile = cRespScreen.getXML();
        toHtml( xmlfile, req, res );
    }
}
