/*
 * Builds the XML for a page that has no list: a head with the navigation path and a body with a
 * cue and an empty form. The form's abort, reset and submit controls are turned off by attributes,
 * and the page can carry one message. Each element is written to one StringBuffer in strict
 * nesting order, so every open call is matched by its close before the string is returned.
 */
package com.ibm.itim.webclient.organization;

import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.LocaleUtil;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * This class will prepare the XIML for the blank message page.
 */
public class BlankPageMsg {

    public static String getBlankMsgPage(HttpServletRequest req, String msg,String cueMsg, String pathText, String finalPathText, boolean popupMsg) {
		
		StringBuffer sb = new StringBuffer();
		
		// <page>
		Tag page = new Tag("page");
		sb.append(page.open());
		// <head>
		Tag head = new Tag("head");
		sb.append(head.open());
		// <pathInfo>
		Tag pathInfo = new Tag("pathInfo");
		Locale locale = LocaleUtil.getLocale(req);
	    // The dir attribute takes the text direction of the request's locale, which lets the path
	    // follow the reader's language.
	    pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(locale));
		sb.append(pathInfo.open());
		// <path>
		Tag path = new Tag("path", pathText);
		sb.append(path.toString());
		// <finalPath>
		Tag pathFinal = new Tag("finalPath", finalPathText);
		sb.append(pathFinal.toString());
		// </pathInfo>
		sb.append(pathInfo.close());
		// </head>
		sb.append(head.close());
		// <body>
		Tag body = new Tag("body");
		sb.append(body.open());
		// <cue>
		Tag cue = new Tag("cue", cueMsg);
		sb.append(cue.toString());
		// <form>
		Tag form = new Tag ("form");
		form.addAttribute("noAbort", "true");
		form.addAttribute("no_reset", "true");
		form.addAttribute("submitButton", "false");
		sb.append(form.open());
		// to show or not to show error msg
		if (popupMsg) {
			Tag message = new Tag( "message", msg);
			sb.append(message.toString());
		}
		// </form>
		sb.append(form.close());
		// </body>
		sb.append(body.close());
		// </page>
		sb.append(page.close());
		return sb.toString();		
    }
}
