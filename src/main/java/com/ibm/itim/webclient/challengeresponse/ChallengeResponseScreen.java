/*
 * Builds an XML page description for the challenge-and-response setup form, using state that other
 * servlet code has placed in the HTTP session and request. The constructor stores the servlet
 * objects, message id and locale, then reads the session's enabled flag, the user's challenge map
 * and the stored challenges and responses. getXML writes a head with path labels and a body. The
 * body holds either a single disabled cue, or a form with Submit, Reset and optional Cancel
 * buttons and one row per challenge. When the session marks the last submission invalid, getXML
 * reads the earlier entries back and removes those attributes, so they are consumed once. Call
 * setIsEnforceChallengeResponse before getXML to select the enforce labels, help topic and cancel
 * target.
 */
package com.ibm.itim.webclient.challengeresponse;

import com.ibm.itim.apps.identity.ChallengesAndResponses;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.UIContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ChallengeResponseScreen implements
		ChallengeResponseConstants {

	/**
	 * The Submit and Reset targets are javascript: URLs that name client-side functions instead of
	 * server actions.
	 */
	private static final String RESET_URL = "javascript:resetForm()";
	private static final String RESET_ALT = "resetAlt";
	private static final String RESET_IMAGE = "buttonreset";
	private static final String SUBMIT_URL = "javascript:crStrengthCheck()";
	private static final String SUBMIT_ALT = "submitAlt";
	private static final String SUBMIT_IMAGE = "buttonsubmit";
	private static final String CANCEL_ALT = "cancelAlt";
	private static final String CANCEL_IMAGE = "buttoncancel";
	/**
	 * These keys are resolved through the Labels bundle. The two keys below them are resolved
	 * through the Messages bundle instead.
	 */
	private static final String CHALLENGE_L = "challenge_l";
	private static final String RESPONSE_L = "response_l";
	private static final String CONFIRM_L = "confirm_l";
	private static final String ENFORCE_CHALLENGE_RESPONSE_C = "enforce_challenge_response_c";
	private static final String CHALLENGE_RESPONSE_DISABLED = "challenge_response_disabled";

	/**
	 * TEXT_SIZE is the size attribute of every password input. DATA_COLS is the list's column
	 * count and matches the three headers written in getXML: challenge, response and confirmation.
	 */
	private static final String TEXT_SIZE = "30";
	private static final String DATA_COLS = "3";
	private ServletContext servletContext = null;
	private HttpSession session = null;

	private HttpServletRequest req = null;
	private HttpServletResponse res = null;

	/**
	 * Stays false unless setIsEnforceChallengeResponse is called. It switches the path label, help
	 * topic, fromEnforce hidden value and Cancel URL.
	 */
	private boolean isEnforceChallengeResponse = false;
	/**
	 * Only the keys are used. getXML sorts them into row order and casts each one to String.
	 */
	private Map userChallenges;
	/**
	 * Defaults to true, so a session without the isChallengeResponseEnabled attribute still gets
	 * the full form.
	 */
	private boolean isChallengeResponseEnabled = true;
	/**
	 * Its getChallenges collection decides which challenges already have a stored response and so
	 * get a masked value on a fresh form.
	 */
	private ChallengesAndResponses challengesAndResponses;
	private int numUserMustAnswer;
	/**
	 * When non-null, this id is looked up in the tmsMessages bundle and sent as a hidden message
	 * field.
	 */
	private String messageId;
	private Object[] tokenValues;
	private Locale locale;
	
	

	/**
	 * Creates a new instance of the ChallengeResponseScreen class and loads
	 * the challenge and response details from the current session.
	 */
        
	public ChallengeResponseScreen(ServletContext servletContext,
			HttpServletRequest req, HttpServletResponse res, String messageId, Object[] tokenValues, Locale locale) {
		this.servletContext = servletContext;
		this.req = req;
		this.res = res;
        this.messageId = messageId;
        this.tokenValues = tokenValues;
        this.locale = locale;

		// Session state is read once here. The invalid-response attributes are the exception,
		// because getXML reads them itself.
		updateChallengeResponseDetails();
	}

	/**
	 * Reads isChallengeResponseEnabled, the user challenges and the
	 * challenges and responses from the session.
	 */
	private void updateChallengeResponseDetails() {
		// getSession(false) does not create a session, and the next line reads from the result
		// directly, so a session must already exist.
		session = req.getSession(false);
		Boolean isChalRespEnabled = (Boolean) session
				.getAttribute("isChallengeResponseEnabled");
		// A missing attribute keeps the default of true.
		if (isChalRespEnabled != null) {
			isChallengeResponseEnabled = isChalRespEnabled.booleanValue();
		}
		userChallenges = (Map) session.getAttribute("userChallenges");

		challengesAndResponses = (ChallengesAndResponses) session
				.getAttribute("challengeAndResponse");
	}

	/**
	 * Returns the generated XML referring to a form displaying all the
	 * challenges with fields for their response and its confirmation.
	 */
	public String getXML() {
				
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages");
		String label = "";
		String message = "";
		StringBuffer xml = new StringBuffer();
		Tag page = new Tag("page");
		xml.append(page.open());

		Tag head = new Tag("head");
		xml.append(head.open());

		String helpTopic = "";

		// In enforce mode the path label comes from the enforce_challenge_response_l label.
		// Otherwise it comes from UIContext for this request.
		if (isEnforceChallengeResponse()) {
			label = labels.getMessage("enforce_challenge_response_l");
			helpTopic = "ENFORCE_PASSWDCHALLENGE_RESPONSE";
		} else {
			label = UIContext.getPathBase(req);
			helpTopic = "MYENROLE_PASSWDCHALLENGE_RESPONSE";
		}

		Tag pathInfo = new Tag("pathInfo");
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
		body.addAttribute("action", "challenge_response_collect"); // $NON-NLS-1$
		xml.append(body.open());

		// When disabled, only a cue is written, and body and page are closed before returning so
		// the XML stays well formed. No form or buttons are written, and no session attributes are
		// read or cleared.
		if (!isChallengeResponseEnabled) {
			Tag cue = new Tag("cue", messages
					.getMessage(CHALLENGE_RESPONSE_DISABLED));
			xml.append(cue.toString());
			xml.append(body.close());
			xml.append(page.close());
			return xml.toString();

		}

		String cueText = messages.getMessage(ENFORCE_CHALLENGE_RESPONSE_C);

		Tag cue = new Tag("cue", cueText);
		xml.append(cue.toString());
		xml.append(HelpUtil.constructHelpIcon(servletContext, req, helpTopic));

		Tag form = new Tag("form");
		form.addAttribute("submitButton", "false");
		xml.append(form.open());

		Tag input=null;
		Tag formElement=null;
		String errorMsg = null;
		
        // Without a messageId, or when the lookup yields null or an empty string, no hidden
        // message field is added.
        if(messageId != null) 
			errorMsg = I18NMessage.getMessage(locale, "tmsMessages", messageId, null);
			
		Input hiddenField = null;
		if(errorMsg != null && !errorMsg.equals("")) {
			hiddenField = new Input("hidden", "message", errorMsg);
			xml.append(hiddenField.toString());
		}
		// Verify if this is enforce challenge and response or not
		String fromEnforce = null;
		// fromEnforce is "y" only in enforce mode. Otherwise the hidden Input is built with a null
		// value.
		if (isEnforceChallengeResponse())
			fromEnforce = "y";
		
		hiddenField = new Input("hidden", "fromEnforce", fromEnforce);
		xml.append(hiddenField.toString());

		Tag list = new Tag("list");
		list.addAttribute("dataCols", DATA_COLS);
		xml.append(list.open());
		Tag listHeader = new Tag("listHeader");
		listHeader.addAttribute("noAbort", "true");
		xml.append(listHeader.open());

		// Add the appropriate buttons now.

		// Add the Submit button
		String submitAltText = labels.getMessage(SUBMIT_ALT);
		Button submitButton = new Button(SUBMIT_URL, submitAltText, SUBMIT_IMAGE);
		xml.append(submitButton.toString());

		// Add the Reset button
		String resetAltText = labels.getMessage(RESET_ALT);
		Button resetButton = new Button(RESET_URL, resetAltText, RESET_IMAGE);
		xml.append(resetButton.toString());

		// Add the Cancel button
		String isCancelReq = (String) req.getAttribute("isCancelRequired");
		// Cancel appears only when the request attribute equals exactly "y". The URLs use &amp;
		// because they are embedded in XML text.
		if (isCancelReq != null && isCancelReq.equals("y")) {

			String cancelAltText = labels.getMessage(CANCEL_ALT);
			String cancelURL = "challenge_response?action=challengepicklist&amp;cancel=y";
			if (isEnforceChallengeResponse()){
				cancelURL = "enforce_challenge_response?action=challengepicklist&amp;cancel=y";
			}
			

			Button cancelButton = new Button(cancelURL, cancelAltText,
					CANCEL_IMAGE);
			xml.append(cancelButton.toString());
		}

		// Add the column headers.
		Tag colHeader = new Tag("colHeader");

		label = labels.getMessage(CHALLENGE_L);// $NON-NLS-1$
		xml.append(colHeader.open() + label + colHeader.close());

		colHeader = new Tag("colHeader");

		label = labels.getMessage(RESPONSE_L);// $NON-NLS-1$
		xml.append(colHeader.open() + label + colHeader.close());
		
		colHeader = new Tag("colHeader");

		label = labels.getMessage(CONFIRM_L);// $NON-NLS-1$
		xml.append(colHeader.open() + label + colHeader.close());

		xml.append(listHeader.close());

		Tag listBody = new Tag("listBody");

		xml.append(listBody.open());

		Tag row = null;
		Tag data = null;

		// The keys are copied into an array, so sorting does not touch the session map.
		// Collections.sort uses natural order, so the keys must be mutually Comparable. For
		// strings, uppercase sorts first, so "Pet" comes before "city".
		Set challenges = userChallenges.keySet();

		Object objCh[] = challenges.toArray();

		List chList = Arrays.asList(objCh);
		Collections.sort(chList);
		Iterator ite = chList.iterator();
		Boolean responsesValid = (Boolean) session
				.getAttribute("isResponseValid");

		boolean invalidResponse = false;
		Map questionAnswers = null;
		Map questionConfirm = null;
		Collection invalidResponses =null;
		// Only an explicit false triggers redisplay of earlier entries; null or true gives a fresh
		// form. The four attributes are removed right after reading, so a later call builds the
		// fresh form.
		if (responsesValid != null && !responsesValid.booleanValue()) {
			invalidResponse = true;
			questionAnswers = (Map) session.getAttribute("questionAnswers");
			questionConfirm = (Map) session.getAttribute("questionConfirm");
			invalidResponses = (Collection) session.getAttribute("invalidResponses");

			//clear the session values saved after an invalid response
			session.removeAttribute("questionAnswers");
			session.removeAttribute("questionConfirm");
			session.removeAttribute("invalidResponses");
			session.removeAttribute("isResponseValid");
		}



		// Each challenge yields one row: the escaped challenge text, then a response input named
		// with suffix "r" and a confirmation input named with suffix "c". For example, "Pet" gives
		// the fields "Petr" and "Petc".
		while (ite.hasNext()) {
			row = new Tag("row");
			String challenge = (String) ite.next();
			if (invalidResponse) {
				String response = (String) questionAnswers.get(challenge);
				String confirm = (String) questionConfirm.get(challenge);
				
				
				boolean highlight = false;
				/* To set invalid tag "true" on the challengenames which have
				 * invalid responses, check the invalid response collection
				 * and clear the values of the invalid response
				 */
				 if(invalidResponses.contains(challenge)){
				  	row.addAttribute("invalid","true");
				  	response = "";
				  	confirm = "";
				 }
				
				xml.append(row.open());

				data = new Tag("data");
				data.addAttribute("nowrap", "false");// $NON-NLS-1$
				xml.append(data.open());
				xml.append(TextUtility.escapeSpecialCharacters(challenge));
				xml.append(data.close());

				input = new Tag("input");
				input.addAttribute("type", "password"); // $NON-NLS-1$ // $NON-NLS-2$
				input.addAttribute("size", TEXT_SIZE); // $NON-NLS-1$
				input.addAttribute("name", TextUtility.escapeSpecialCharacters(challenge) + "r"); // $NON-NLS-1$
				// The value written is the earlier entry, so a mask the user left untouched comes
				// back as the same mask.
				if (response != null && response.trim().length()>0 && response.equals("**********"))
					input.addAttribute("value", "**********");
				else
					input.addAttribute("value", response);
				
				xml.append(data.open() + input.open(true) + data.close());

				input = new Tag("input");
				input.addAttribute("type", "password"); // $NON-NLS-1$ // $NON-NLS-2$
				input.addAttribute("size", TEXT_SIZE); // $NON-NLS-1$
				input.addAttribute("name", TextUtility.escapeSpecialCharacters(challenge) + "c"); // $NON-NLS-1$
				if (confirm != null && confirm.trim().length()>0 && confirm.equals("**********"))
					input.addAttribute("value", "**********");
				else
					input.addAttribute("value", confirm);
				xml.append(data.open() + input.open(true) + data.close());

				xml.append(row.close());

			} else {
                row = new Tag("row");
                xml.append(row.open());
            data = new Tag("data");
            data.addAttribute("nowrap", "false");// $NON-NLS-1$
            xml.append(data.open());
            xml.append(TextUtility.escapeSpecialCharacters(challenge));
            xml.append(data.close());
            input = new Tag("input");
            input.addAttribute("type", "password"); // $NON-NLS-1$ // $NON-NLS-2$
            input.addAttribute("size", TEXT_SIZE); // $NON-NLS-1$
            input.addAttribute("name", TextUtility.escapeSpecialCharacters(challenge) + "r"); // $NON-NLS-1$
            // On a fresh form, a challenge that already has a stored response shows the mask in
            // both fields. Other challenges get no value attribute.
            if (challengesAndResponses.getChallenges().contains(challenge))
                input.addAttribute("value","**********");
            xml.append(data.open() + input.open(true) + data.close());
            input = new Tag("input");
            input.addAttribute("type", "password"); // $NON-NLS-1$ // $NON-NLS-2$
            input.addAttribute("size", TEXT_SIZE); // $NON-NLS-1$
            input.addAttribute("name", TextUtility.escapeSpecialCharacters(challenge) + "c"); // $NON-NLS-1$
            if (challengesAndResponses.getChallenges().contains(challenge))
                input.addAttribute("value","**********");
            xml.append(data.open() + input.open(true) + data.close());
            xml.append(row.close());
			}

		}

		// The close tags run in reverse order of the opens above, which keeps the nesting valid.
		xml.append(listBody.close());

		xml.append(list.close());

		xml.append(form.close());

		xml.append(body.close());

		xml.append(page.close());
		
		return xml.toString();
	}

	/**
	 *This method sets the enforceChallengeResponse value for instance of challengeResponse screen.
	 *if isEnforceChallengeResponse = true the cancel URL will be set to enforce challengeresponse
	 * 
	 */
	public void setIsEnforceChallengeResponse(boolean isEnforceChallengeResp){
		
		// Only the later getXML calls see this flag, because the constructor does not use it.
		this.isEnforceChallengeResponse = isEnforceChallengeResp;
	}
	
	private boolean isEnforceChallengeResponse(){
		
		return isEnforceChallengeResponse;
		
	}
}
