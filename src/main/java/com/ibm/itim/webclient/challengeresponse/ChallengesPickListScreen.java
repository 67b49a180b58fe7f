/*
 * Builds the XML for a screen where the user moves challenge questions from an "available" list to
 * a "chosen" list. The constructor reads the session at once: it loads the enabled flag and the
 * questions that fit the locale. It also removes from the stored ChallengesAndResponses any chosen
 * question that no longer fits, and splits the rest into two sorted maps. getXML then writes
 * either a single "disabled" cue, or the full form: a cue with the required count, a help icon,
 * hidden fields, a Mover over the two maps, and Continue and Reset buttons.
 * setIsEnforceChallengeResponse must be called before getXML to get the enforce labels, help
 * topic, form action and reset URL.
 */
package com.ibm.itim.webclient.challengeresponse;

import com.ibm.itim.apps.identity.ChallengesAndResponses;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Mover;
import com.ibm.itim.dataservices.model.domain.Challenge;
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
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class is responsible for creating the list selection screen for picking the
 * user defined challenges.
 */
public class ChallengesPickListScreen implements ChallengeResponseConstants 
{
    private static final String AVAILABLE_LIST                 = "challenge_available_list";

    private static final String USER_LIST                      = "challenge_user_list";

    private static final String CHALLENGE_STYLE                = "challengeBox";

    private static final String MOVE                           = "move";

    private static final String SIZE                           = "15";

    /**
     * The Continue button calls a client-side script function instead of linking to a server URL.
     */
    private static final String CONTINUE_URL                   = "javascript:continueWithSelectedList()";

    private static final String CONTINUE_ALT                   = "continueAlt";

    private static final String CONTINUE_IMAGE                 = "buttoncontinue";

    private static final String RESET_ALT                      = "resetAlt";

    private static final String RESET_IMAGE                    = "buttonreset";
    
    private static final String CANCEL_ALT                      = "cancelAlt";

    private static final String CANCEL_IMAGE                    = "buttoncancel";

    private static final String ENFORCE_CHALLENGE_RESPONSE_C1 = "enforce_challenge_response_c1";
    
    private static final String CHALLENGE_RESPONSE_DISABLED = "challenge_response_disabled";
    
    private ServletContext servletContext;

    private HttpServletRequest req;

    private HttpServletResponse res;

    private String messageId;

    private Object[] tokenValues;

    /**
     * Both maps use the question text as key and value; the TreeMap keeps them in string order and
     * removes duplicates.
     */
    private Map adminChallenges = new TreeMap();

    private Map userChallenges = new TreeMap();

    private int numUserMustAnswer;

    private Locale locale;
    
    /**
     * Defaults to the normal flow; the enforcing servlet sets it to true after construction.
     */
    private boolean isEnforceChallengeResponse = false;
    
    /**
     * Stays true unless the session holds an explicit Boolean.
     */
    private boolean isChallengeResponseEnabled = true;

    public ChallengesPickListScreen(ServletContext servletContext,
            HttpServletRequest req, HttpServletResponse res, String messageId,
            Object[] tokenValues, Locale locale) {
        this.servletContext = servletContext;
        this.req = req;
        this.res = res;
        this.messageId = messageId;
        this.tokenValues = tokenValues;
        this.locale = locale;

        // Runs in the constructor, so an instance can only be built while the request has a live
        // session holding "challenges", "challengeAndResponse" and "numUserMustAnswer"; if any is
        // missing, a NullPointerException is thrown.
        updateChallengeResponseDetails();
    }

    /*
     * Splits the challenges applicable to the user's locale into the ones the
     * user has already chosen and the ones still available.
     */
    private void updateChallengeResponseDetails() {
        // get the challenges stored in the session
        HttpSession session = req.getSession(false);
        
        // check whether challenge response is enabled
        Boolean isChalRespEnabled = (Boolean) session
                .getAttribute("isChallengeResponseEnabled");
        // A missing attribute keeps the default (enabled); a present one is auto-unboxed.
        if(isChalRespEnabled != null) {
            isChallengeResponseEnabled = isChalRespEnabled;
        }

        Collection challengeLocale = (Collection) session
                .getAttribute("challenges");
        Collection userAdminChallenges = new Vector();
        
        Iterator clIte = challengeLocale.iterator();
        while(clIte.hasNext()){
            Challenge challengeObject = (Challenge)clIte.next();
            String adminChallenge = challengeObject.getQuestion();
            Locale adminChallengeLocale = challengeObject.getLocale();
            // A question with no locale applies to every user; otherwise Locale.equals must match
            // exactly, so "en" does not match "en_US".
            if( adminChallengeLocale == null || adminChallengeLocale.equals(locale)){
                userAdminChallenges.add(adminChallenge);
            }
        }
                    
        Collection aChallengeResponse = new Vector();
        aChallengeResponse.addAll(userAdminChallenges);
        if (aChallengeResponse == null) {
            aChallengeResponse = new Vector();
        }

        ChallengesAndResponses challengesAndResponses = (ChallengesAndResponses) session
                .getAttribute("challengeAndResponse");

        // Loops over a copy, so removeChallengeResponse inside the loop does not change the
        // collection being iterated.
        Collection userDefinedChallenges = new Vector(challengesAndResponses
                .getChallenges());
        Iterator iteU = userDefinedChallenges.iterator();
        while (iteU.hasNext()) {
            // Trimmed text is matched against the questions for this locale. A match goes into the
            // chosen list; anything else has its stored answer dropped.
            String challenge = ((String) iteU.next()).trim();
            if (!aChallengeResponse.contains(challenge)) {
                challengesAndResponses.removeChallengeResponse(challenge);//if no longer applicable to user's locale remove
            } else {
                userChallenges.put(challenge, challenge);
            }
        }

        // Available means applicable and not already chosen, so each question shows on only one
        // side of the Mover. Example: applicable {A,B,C}, stored {B,X} gives X removed, chosen
        // {B}, available {A,C}.
        Iterator iteA = aChallengeResponse.iterator();
        while (iteA.hasNext()) {
            String challenge = ((String) iteA.next()).trim();
            if (!userChallenges.containsKey(challenge)) {
                adminChallenges.put(challenge, challenge);
            }
        }
        
        // Writes the pruned object back, so dropped answers stay removed for later requests.
        SessionBinder.setAttribute(session, "challengeAndResponse",
                challengesAndResponses);

        // Fails with a NullPointerException if the attribute is missing.
        numUserMustAnswer = ((Integer) session.getAttribute("numUserMustAnswer")).intValue();

    }

    /**
     * Returns a page/head/body XML document for HTML rendering. The head holds the path labels;
     * the body holds the cue and the form.
     */
    public String getXML() {
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");
        
        String label="";
        String message = "";

        StringBuffer xml = new StringBuffer();
        Tag page = new Tag("page");
        xml.append(page.open());

        Tag head = new Tag("head");
        xml.append(head.open());

        String helpTopic="";
        // In enforce mode the path label and help topic are fixed; otherwise the path comes from
        // the request's UI context.
        if(isEnforceChallengeResponse()) {
            label = labels.getMessage("enforce_challenge_response_l");
            helpTopic = "ENFORCE_PASSWDCHALLENGE_PICK_QUESTIONS";
        } else {
        	label = UIContext.getPathBase(req);
            helpTopic = "MYENROLE_PASSWDCHALLENGE_PICK_QUESTIONS";
        }
        Tag pathInfo = new Tag("pathInfo");
        // The dir attribute carries the text direction of the label bundle's language.
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        xml.append(pathInfo.open());
        Tag path = new Tag("path", label);
        xml.append(path.toString());
        label = labels.getMessage("challenge_response_l");
        Tag pathFinal = new Tag("finalPath", label);
        xml.append(pathFinal.toString());
        xml.append(pathInfo.close());
        xml.append(head.close());

        Tag body = new Tag("body");
        String action = "";
        if(isEnforceChallengeResponse()) {
            action = "enforce_challenge_response";
        } else {
            action = "challenge_response";
        }
        body.addAttribute("action", action);
         
        xml.append(body.open());
        
        // When challenge response is off, only the cue is written, and body and page are closed
        // early, so no form or buttons appear.
        if(!isChallengeResponseEnabled) {
            Tag cue = new Tag("cue", messages.getMessage(CHALLENGE_RESPONSE_DISABLED));
            xml.append(cue.toString());
            xml.append(body.close());
            xml.append(page.close());
            return xml.toString();
        } 

        // The required count is passed as the message's single token, so the cue text can state
        // how many questions to pick.
        Object[] numAnswer = { Integer.toString(numUserMustAnswer) };
        String cueText1 = messages.getMessage(ENFORCE_CHALLENGE_RESPONSE_C1, numAnswer);

        Tag cue = new Tag("cue", cueText1);
        xml.append(cue.toString());

        xml.append(HelpUtil.constructHelpIcon(servletContext, req,helpTopic));

        Tag form = new Tag("form");
        form.addAttribute("submitButton", "false");
        xml.append(form.open());

        Tag input = null;
        Tag formElement = null;

        String errorMsg = null;
        // A non-null messageId is looked up in the "tmsMessages" bundle; only non-empty text is
        // sent on, as the hidden "message" field.
        if (messageId != null) {
            errorMsg = I18NMessage.getMessage(locale,
                    "tmsMessages", messageId, null);
        }

        Input hiddenField = null;
        if (errorMsg != null && !errorMsg.equals("")) {
            hiddenField = new Input("hidden", "message", errorMsg);
            xml.append(hiddenField.toString());
        }

        // xml for storing that the form has been submitted from the
        // challenge admin pick list
        hiddenField = new Input("hidden", "fromPickList", "y");
        // The enforcing servlet treats a post with fromPickList=y as a pick-list submission and
        // checks how many questions were chosen.
        xml.append(hiddenField.toString());

        formElement = new Tag("formElement");
        xml.append(formElement.open());

        // The source side is the available map and the target side is the chosen map.
        Mover mv = new Mover(MOVE, SIZE, true, adminChallenges,
                userChallenges);
        String availableList = labels.getMessage(AVAILABLE_LIST);
        mv.setSourceLabel(availableList);

        String userList = labels.getMessage(USER_LIST);
        mv.setTargetLabel(userList);
        xml.append(mv.toString());
        xml.append(formElement.close());
        
        String continueAltText = labels.getMessage(CONTINUE_ALT);
        Button continueButton = new Button(CONTINUE_URL, continueAltText, CONTINUE_IMAGE);
        xml.append(continueButton.toString());
                    
        // The entity-escaped "&" keeps the XML valid. With cancel set, the enforcing servlet
        // clears the message and redraws the screen from session state.
        String resetURL = "challenge_response?action=challengepicklist&amp;cancel=y";
        if(isEnforceChallengeResponse()) {
            resetURL = "enforce_challenge_response?action=challengepicklist&amp;cancel=y";
        }

        String resetAltText = labels.getMessage(RESET_ALT);
        Button resetButton = new Button(resetURL, resetAltText, RESET_IMAGE);
        xml.append(resetButton.toString());
        
        xml.append(form.close());
        
        xml.append(body.close());
        xml.append(page.close());
        return xml.toString();
    }
    
    /**
     * Must be called before getXML; the constructor does not read this flag.
     */
    public void setIsEnforceChallengeResponse(boolean isEnforceChallengeResp) {
        this.isEnforceChallengeResponse = isEnforceChallengeResp;
    }

    private boolean isEnforceChallengeResponse() {
        return isEnforceChallengeResponse;
    }
}
