/*
 * Validates and saves the challenge answers that a logged-on user submits. service checks that a
 * session exists; without one it forwards to /logon with a timeout message. Otherwise
 * collectChallengesAndResponses takes the ChallengesAndResponses object and the selected-challenge
 * map from the session. It copies each changed answer into that object and drops challenges that
 * are no longer selected, then runs two checks: no answer or confirmation may be blank, and each
 * answer must equal its confirmation. On failure it stores the entered values in the session and
 * includes the form with a message key; on success it saves through ChallengeResponseManager and
 * redirects or includes the next page.
 */
package com.ibm.itim.webclient.challengeresponse;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.identity.ChallengeResponseManager;
import com.ibm.itim.apps.identity.ChallengesAndResponses;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.home.HomePageUtil;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *  
 * The servlet accepts the responses for challenge questions of a user.
 * 
 *
 */
public class ChallengeResponseCollectServlet extends BaseServlet implements
        ChallengeResponseConstants {
    
    /**
     * Charset that getHashedResponse uses to turn the hash bytes into a String.
     */
    private static final String UTF8_ENCODING = "UTF-8";
    
    /**
     * Message key sent as the messageId parameter when any response or confirmation is missing or
     * blank.
     */
    private static final String ONE_OR_MORE_RESP_EMPTY = 
            "com.ibm.itim.webclient.challengeresponse.ChallengeResponseCollectServlet.ONE_OR_MORE_RESP_EMPTY";

    private static final String ONE_OR_MORE_RESP_IDENTICAL = 
            "com.ibm.itim.webclient.challengeresponse.ChallengeResponseCollectServlet.ONE_OR_MORE_RESP_IDENTICAL";
    
    /**
     * Message key sent as the messageId parameter when a response differs from its confirmation.
     */
    private static final String ONE_OR_MORE_RESP_DONT_MATCH = 
            "com.ibm.itim.webclient.challengeresponse.ChallengeResponseCollectServlet.ONE_OR_MORE_RESP_DONT_MATCH";
    
    /**
     * Message key added to the pick-list URL after a successful save on the non-enforced path.
     */
    private static final String SUBMITTED_CHANGES_SUCCESSFULLY = 
            "com.ibm.itim.webclient.challengeresponse.ChallengeResponseCollectServlet.SUBMITTED_CHANGES_SUCCESSFULLY";

    private static final String CLASS_NAME = ChallengeResponseCollectServlet.class.getName();

    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);

    private static final SystemLog messageLogger = SystemLog.getInstance();
    


    public void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {

        // Set before any branch, so the timeout forward also gets the UTF-8 content type.
        setUTF8ContentType(res);

        // getSession(false) never creates a session, so null means the user has no session, and
        // the request goes back to logon.
        HttpSession session = req.getSession(false);
        if (session == null) {
            // redirect to logon page
            Locale locale = getLocale (req);
            I18NMessage i18NMessage = new I18NMessage( locale, 
                                               "tmsMessages"); //$NON-NLS-1$
            String message  = i18NMessage.getMessage("main.jsp.sessionTimeout"); //$NON-NLS-1$
           
            req.setAttribute("message", message);
            getServletContext().getRequestDispatcher("/logon").forward(req,
                    res);

            // Return after the forward so nothing else writes to the response.
            return;
        }

       //service the challenges and responses of the user
        collectChallengesAndResponses(req, res);
    }
    
    /**
     * The session must hold both the CHALLENGE_AND_RESPONSE object and the USER_CHALLENGES map,
     * because both are used without null checks. Challenges are added and removed on the session
     * object before validation runs, so those changes stay even when the page is shown again with
     * an error.
     */
    private void collectChallengesAndResponses(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException{
        
        getUserAuthInfo(req);

        HttpSession session = req.getSession(false);
        //modify and remove the challenges and responses  using the single instance, a user can 
        // have a single session object containing all the ChallengeResponse Pairs.. 
        ChallengesAndResponses challengesAndResponses = (ChallengesAndResponses) session
                .getAttribute(CHALLENGE_AND_RESPONSE);
        // A case-insensitive "y", for example fromEnforce=Y, selects "enforce_challenge_response".
        // The same value later picks the success path at the end.
        String fromEnforce = req.getParameter(FROM_ENFORCE);
        String forwardURL = "challenge_response";
        if(fromEnforce != null && fromEnforce.equalsIgnoreCase("y"))
        	forwardURL = "enforce_challenge_response";
                
        
        // Pick the list of challenges to be responded to...
        Map qList = (Map) session.getAttribute(USER_CHALLENGES);
        
        // Raw entered values are kept, nulls included, so the form can be redisplayed after a
        // failed check.
        Map questionAnswers = new HashMap();
        Map questionConfirm = new HashMap();
        boolean isResponseValid = true;
        Collection invalidResponses = new Vector();
        // Seek the question for a response from the user
        Set qSet = qList.keySet();
        Iterator qIte = qSet.iterator();
       

        while (qIte.hasNext()) {
            String challenge = (String) qIte.next();
            
            // Parameter names are the challenge text plus a suffix; for challenge "Pet?" the
            // fields are "Pet?r" and "Pet?c".
            String response = req.getParameter(challenge + R_SUFFIX);
            String confirm = req.getParameter(challenge + C_SUFFIX);
            
            
            // Whitespace-only counts as blank. The loop does not stop at the first failure, so
            // invalidResponses lists every blank challenge.
            if(response == null || response.trim().length() == 0 || confirm == null || confirm.trim().length() == 0 ) {
            	isResponseValid = false;
            	invalidResponses.add(challenge);
            }
            questionAnswers.put(challenge, response);
            questionConfirm.put(challenge, confirm);
            //save into instance only when the user changes the response values
            if(response != null && confirm != null
                    && !response.equals(HIDDEN_CONSTANT) && !confirm.equals(HIDDEN_CONSTANT)){

                // An answer is copied only when both fields are present and neither equals
                // HIDDEN_CONSTANT, the mask for an answer already stored. An untouched masked
                // field therefore keeps the stored response. The answer is copied before it is
                // checked against its confirmation.
                if(challengesAndResponses.getChallenges().contains(challenge))
                    challengesAndResponses.modifyChallengeResponse(challenge,response);
                else
                    challengesAndResponses.addChallengeResponse(challenge,response);

            }
            
        }
        
        //now remove the challenges that are no longer selected by the user
        Collection tempChallenges = new Vector (challengesAndResponses.getChallenges());
        // Loops over a copy so that removing entries cannot disturb the iteration.
        Iterator itrTempChallenges = tempChallenges.iterator();
        while(itrTempChallenges.hasNext()){
        	String challenge = (String)itrTempChallenges.next();
        	// For stored {A, B} and submitted {B, C}, only A is removed.
        	if(!qSet.contains(challenge))
        		challengesAndResponses.removeChallengeResponse(challenge);
        }
        
       
        //check for nulls and empty responses
        if(!isResponseValid){
        	// The entered values, the invalid challenges and a false flag go into the session so
        	// the form page can show what was typed and mark the failing challenges.
        	SessionBinder.setAttribute(session, QUESTION_ANSWERS, questionAnswers);
        	SessionBinder.setAttribute(session, QUESTION_CONFIRM, questionConfirm);
        	SessionBinder.setAttribute(session, INVALID_RESPONSES, invalidResponses);
            SessionBinder.setAttribute(session, IS_RESPONSE_VALID, new Boolean (isResponseValid));
            // return to the challenge response page with an error message
            RequestDispatcher dispatcher = getServletContext()
                    .getRequestDispatcher(
                    		new StringBuffer().append('/').append(forwardURL).append('?')
                    		.append(MESSAGE_ID).append('=')
                            .append(ONE_OR_MORE_RESP_EMPTY).toString());
            // include keeps the current response. The URL looks like
            // /challenge_response?messageId=<key>, or /enforce_challenge_response?messageId=<key>
            // on the enforced path.
            dispatcher.include(req, res);

            return;
        }

       // check that each response matches its confirmation
        Set qaSet = questionAnswers.keySet();
        Iterator qaIte = qaSet.iterator();
        while(qaIte.hasNext()){
        	String qaKey = (String) qaIte.next();
        	String qaValue = (String) questionAnswers.get(qaKey);
        	String qcValue = (String) questionConfirm.get(qaKey);
        	// qaValue is non-null here because the blank check passed. The comparison is exact and
        	// case-sensitive with no trimming, so "Rex" and "Rex " fail. Two masked fields match
        	// and keep the stored answer.
        	if(!qaValue.equals(qcValue)) {
        		isResponseValid = false;
        		invalidResponses.add(qaKey);
        	}
        }
        
       //validation two. 
        if(!isResponseValid){
        	SessionBinder.setAttribute(session, QUESTION_ANSWERS, questionAnswers);
        	SessionBinder.setAttribute(session, QUESTION_CONFIRM, questionConfirm);
        	SessionBinder.setAttribute(session, INVALID_RESPONSES, invalidResponses);
            SessionBinder.setAttribute(session, IS_RESPONSE_VALID, new Boolean (isResponseValid));
            // return to the challenge response page with an error message
            RequestDispatcher dispatcher = getServletContext()
                    .getRequestDispatcher(
                    		new StringBuffer().append('/').append(forwardURL).append('?')
                    		.append(MESSAGE_ID).append('=')
                            .append(ONE_OR_MORE_RESP_DONT_MATCH).toString());
            dispatcher.include(req, res);

            return;
        }
        
    	//now save the challenges and responses with the challengeResponseManager
        
        try {
            PlatformContext platform = ITIMPlatformContext.getInstance();
            // The caller's Subject comes from the "subject" session attribute and becomes the
            // identity for the save.
            Subject subject = (Subject) session.getAttribute("subject");
            ChallengeResponseManager challengeResponseManager = 
            	new ChallengeResponseManager(platform, subject);

            Locale locale = getLocale(req);

            // Saves the whole object, with all the earlier additions, modifications and removals,
            // in the request locale.
            challengeResponseManager.setChallengesAndResponses(challengesAndResponses, locale);


        } catch (ApplicationException e) {
            // The error goes to both the trace log and the message log, then is rethrown as a
            // ServletException, so no result page is included.
            traceLogger.exception(Level.DEBUG_MIN, 
            		CLASS_NAME, 
            		"collectChallengesAndResponses", 
            		e);
            messageLogger.logError(CLASS_NAME, 
            		"collectChallengesAndResponses", 
            		e.getMessageId(), 
            		e.getTokens());

            throw new ServletException(e.getMessage(), e);
        }
      // After the enforced flow the user goes to the home page. Otherwise the pick list is shown
      // with the success message.
      if(forwardURL.equalsIgnoreCase("enforce_challenge_response")){
    	  HomePageUtil.redirectToHomePage(req, res, true);
        
    	  return;
      } else{
           RequestDispatcher dispatcher = getServletContext()
                    .getRequestDispatcher("/challenge_response?action="+CHALLENGE_PICK_LIST+"&messageId=" + SUBMITTED_CHANGES_SUCCESSFULLY);
            dispatcher.include(req, res);
      }
    }
    
    /**
     * Hashes the response with EncryptionManager and decodes the bytes as UTF-8. UTF-8 is a
     * charset every Java platform must support, so the catch branch only logs and wraps the error
     * in a ServletException.
     */
    private String getHashedResponse(String response) throws ServletException{
        EncryptionManager encryptor = EncryptionManager.getInstance();
        byte[] encryptedResponse = encryptor.hash(response);
        String hashedResponse = "";
        try {
			hashedResponse = new String(encryptedResponse,UTF8_ENCODING);
			return hashedResponse;
		} catch (UnsupportedEncodingException e) {
			 traceLogger.exception(Level.DEBUG_MIN, 
					 CLASS_NAME, 
					 "getHashedResponse", 
	           		e);
	           StandardExceptionParameters sep = new StandardExceptionParameters(e);
	           messageLogger.logError(CLASS_NAME, 
	        		   "getHashedResponse", 
	           		sep.getMessageId(), 
	           	    sep.getTokens());

	            throw new ServletException(e.getMessage(), e);
		}
       
    }
    
}
