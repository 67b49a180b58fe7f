/*
 * Builds the XML for the page where a user enters their own challenge questions, which the servlet
 * renders to HTML. The constructor reads the session at once (the enabled flag, the user's current
 * challenges and the required count), so those attributes must already be stored, and getXML later
 * turns that snapshot into the page. When challenge response is disabled the page holds only a
 * notice; otherwise it shows the required-count cue, a help icon, an editable list seeded with the
 * current questions, and continue and reset buttons. setIsEnforceChallengeResponse, called before
 * getXML, switches the path label, help topic, body action and reset link to their enforce
 * variants.
 */
package com.ibm.itim.webclient.challengeresponse;

import com.ibm.itim.apps.identity.ChallengesAndResponses;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.EditableTextList;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.itim.webclient.util.UIContext;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *  This displays the Challenges Definition screen
 *
 */

public class ChallengesDefinitionScreen implements ChallengeResponseConstants
{
    
    // corresponds to the data.move field on the form
    private static final String DATA_MOVE = "data.move";
    
    /**
     * Continue runs a page script instead of following a link; the *_ALT values are keys into the
     * Labels bundle for the button text.
     */
    private static final String CONTINUE_URL   = "javascript:continueWithSelectedList()";
    private static final String CONTINUE_ALT   = "continueAlt";
    private static final String CONTINUE_IMAGE = "buttoncontinue";

    private static final String RESET_ALT = "resetAlt";
    private static final String RESET_IMAGE = "buttonreset";

    private static final String CANCEL_ALT = "cancelAlt";
    private static final String CANCEL_IMAGE = "buttoncancel";

    /**
     * Keys into the Messages bundle; the first takes the required count as its single token.
     */
    private static final String ENFORCE_CHALLENGE_DEFINITION_C1 = "enforce_challenge_definition_c1";
    private static final String CHALLENGE_RESPONSE_DISABLED = "challenge_response_disabled";

     

    private ServletContext servletContext;
    private HttpServletRequest req;
    private HttpServletResponse res;
    private String messageId;
    private Object[] tokenValues;
    /**
     * A TreeMap keeps the questions ordered by text with one entry per distinct question.
     */
    private Map userChallenges = new TreeMap();
    private int numUserMustAnswer;

    private Locale locale;
    /**
     * Defaults to the end-user page, with challenge response counted as enabled unless the session
     * says otherwise.
     */
    private boolean isEnforceChallengeResponse = false;
    private boolean isChallengeResponseEnabled = true;
    
    
    /**
     * 
     * @param servletContext  ServletContext in which this servlet is running
     * @param req              HttpServletRequest
     * @param res              HttpServletResponse
     * @param messageId
     * @param tokenValues
     * @param locale
     */
    public ChallengesDefinitionScreen( ServletContext servletContext, HttpServletRequest req, HttpServletResponse res, String messageId, Object[] tokenValues, Locale locale  )
    {
        this.servletContext = servletContext;
        this.req = req;
        this.res = res;
        this.messageId = messageId;
        this.tokenValues = tokenValues;
        this.locale = locale;
        // Loads session state here, so a session lacking challengeAndResponse or numUserMustAnswer
        // fails at construction rather than in getXML.
        updateChallengeResponseDetails();
    }


    /**
     * updateChallengeResponseDetails
     */
    private void updateChallengeResponseDetails()
    {
        // Uses the existing session only; the servlet has already checked that one exists.
        HttpSession session = req.getSession( false );

        // An absent flag leaves the enabled default of true in place.
        Boolean isChalRespEnabled = 
            (Boolean)session.getAttribute( "isChallengeResponseEnabled" );
        if( isChalRespEnabled != null ){
            isChallengeResponseEnabled = isChalRespEnabled.booleanValue();
        }

        ChallengesAndResponses challengesAndResponses =
                        (ChallengesAndResponses)session.getAttribute( "challengeAndResponse" );
        Collection challenges = challengesAndResponses.getChallenges();
        
        // Initialize the defined questions to the user list
        Iterator itrChallenges = challenges.iterator();
        while( itrChallenges.hasNext() )
        {
           String challenge = (String)itrChallenges.next();
           // Each current question maps to itself, the same key-equals-value shape the servlet
           // uses for its pick lists.
           userChallenges.put( challenge, challenge );
        }

        SessionBinder.setAttribute( session, "challengeAndResponse", challengesAndResponses );

        // Unboxed without a null check, so updateChallengeDetails must have stored this count
        // earlier in the session.
        numUserMustAnswer = ((Integer)session.getAttribute( "numUserMustAnswer" )).intValue();         
    }
    

    
    /**
     * This generates the XML code for the Challenge Definition screen
     */
    public String getXML()
    {
        I18NMessage lbl = new I18NMessage( locale, "Labels" );
        I18NMessage msg = new I18NMessage( locale, "Messages" );

        String label = "";
        String message = "";

        StringBuffer xml = new StringBuffer();

        Tag page = new Tag( "page" );
        xml.append( page.open() );
        
        // Header starts here
        Tag head = new Tag( "head" );
        xml.append( head.open() );

        String helpTopic = "";
        
        // The enforce variant shows a fixed label as the breadcrumb path; the end-user variant
        // uses the path base from the UI context.
        if( isEnforceChallengeResponse() ){
            label = lbl.getMessage( "enforce_challenge_response_l" );
            helpTopic = "ENFORCE_PASSWDCHALLENGE_PICK_QUESTIONS";
        } else {
            label = UIContext.getPathBase( req );
            helpTopic = "MYENROLE_PASSWDCHALLENGE_PICK_QUESTIONS";
        }
        // Path Info element

        Tag pathInfo = new Tag( "pathInfo" );
        // The text direction comes from the label bundle's locale, so right-to-left languages lay
        // out the path in that direction.
        pathInfo.addAttribute( "dir", I18NMessage.getLanguageDirection( lbl ) );

        xml.append( pathInfo.open() );

        Tag path = new Tag( "path", label );
        xml.append( path.toString() );



        label = lbl.getMessage( "challenge_response_l" );

        Tag pathFinal = new Tag( "finalPath", label );
        xml.append( pathFinal.toString() );

        xml.append( pathInfo.close() );

        // Header ends here
        xml.append( head.close() );

        // Body begins here
        Tag body = new Tag( "body" );

        String action = "";
        if( isEnforceChallengeResponse() ){
            action = "enforce_challenge_response";
        } else {
            action = "challenge_response";
        }

        // The body action names the servlet path this page belongs to, matching the reset link
        // chosen below.
        body.addAttribute( "action", action );
        xml.append( body.open() );
        
        
        // If Challenge Response has been disabled, show only the disabled message
        if( !isChallengeResponseEnabled ){
            Tag cue = new Tag( "cue", 
                    msg.getMessage( CHALLENGE_RESPONSE_DISABLED ) );
            xml.append( cue.toString() );

            // close body tag
            xml.append( body.close() );

            // close page tag            
            xml.append( page.close() );
            
            return xml.toString();
        }
                
        // the message element text
        Object[] numMustAnswer = { Integer.toString( numUserMustAnswer ) };
        String cueText1 = msg.getMessage( ENFORCE_CHALLENGE_DEFINITION_C1, numMustAnswer );

        
        Tag  cue = new Tag( "cue", cueText1 );
        xml.append( cue.toString() );

        xml.append( HelpUtil.constructHelpIcon( servletContext,
                                                req, 
                                                helpTopic ) );

        Tag form = new Tag( "form" );
        form.addAttribute( "submitButton", "false" ); 
        xml.append( form.open() );
        
        Tag input           = null;
        Tag formElement     = null;

        String errorMsg = null;
        // The servlet's error keys are looked up in tmsMessages; a missing key or empty text adds
        // no hidden message field.
        if ( messageId != null )
          errorMsg = I18NMessage.getMessage( locale, "tmsMessages", messageId, null );

        Input hiddenField = null;

        if ( errorMsg != null && !errorMsg.equals( "" ) ){
            hiddenField = new Input( "hidden", "message", errorMsg );
            xml.append( hiddenField.toString() );
        }

        // hidden field marking the submission as coming from the pick list
        hiddenField = new Input( "hidden", "fromPickList", "y" );
        xml.append( hiddenField.toString() );

        
        formElement = new Tag( "formElement" );
        xml.append( formElement.open() );

        // Editable list named data.move, seeded with the sorted current questions.
        EditableTextList eTextList = new EditableTextList( "10" );
        eTextList.setName( DATA_MOVE );
        eTextList.setValues( userChallenges );
        xml.append( eTextList.toString() );

        xml.append( formElement.close() );        

        // construct continue button
        String continueAltText = lbl.getMessage( CONTINUE_ALT );
        Button continueButton  = new Button( CONTINUE_URL,
                                             continueAltText,
                                             CONTINUE_IMAGE );

        xml.append( continueButton.toString() );


        // construct reset button
        String resetURL = "challenge_response?action=challengepicklist&amp;cancel=y";
        if( isEnforceChallengeResponse() ){
            resetURL = "enforce_challenge_response?action=challengepicklist&amp;cancel=y";            
        }

        String resetAltText = lbl.getMessage( RESET_ALT );
        Button resetButton  = new Button( resetURL,
                                          resetAltText,
                                          RESET_IMAGE );

        xml.append( resetButton.toString() );
        

        xml.append( form.close() );
        // close body tag
        xml.append( body.close() );

        // close page tag        
        xml.append( page.close() );

        return xml.toString();
    }


    
    /**
     * set the isEnforceChallengeResponse property in case this is an enforce
     * challenge response page. if not called or set to false, default is 
     * for end user pages
     */
    public void setIsEnforceChallengeResponse( boolean isEnforceChallengeResp ){
        // Takes effect only if called before getXML, which reads this flag while building the
        // page.
        isEnforceChallengeResponse = isEnforceChallengeResp;
    }
    
    
    private boolean isEnforceChallengeResponse(){
        return isEnforceChallengeResponse;
    }


}
