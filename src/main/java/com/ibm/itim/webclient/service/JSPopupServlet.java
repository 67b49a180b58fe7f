/*
 * Shows a popup for editing a JavaScript snippet and returning it to a field of the opening page.
 * service checks for a session and otherwise forwards to the popup timeout page; processRequest
 * disables caching and renders the page that createScreen builds. The page takes its path text,
 * final path text and initial script from request parameters and shows the script in a text area
 * named js_param. It offers a done button that calls getJS and a cancel button that calls done().
 * The target field name from updateField is escaped by escapeJS before it goes into the onLoad and
 * done-button JavaScript.
 */
package com.ibm.itim.webclient.service;

import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class JSPopupServlet extends BaseServlet 
{
    public static final  String URL = "js_popup";
    
    // XML parameters
    private static final String JS_PARAM = "js_param";
    /**
     * Request parameter names read by createScreen and processRequest.
     */
    private static final String JS_VALUE_PARAM = "js";
    private static final String UPDATE_FIELD_PARAM = "updateField";
    private static final String PATH_TEXT_PARAM = "pathText";
    private static final String FPATH_TEXT_PARAM = "fPathText";
    private static final String ONLOAD_JS = "onLoadJS";
    private static final String SUBMIT_BUTTON = "submitButton";
    private static final String RESET_BUTTON = "no_reset"; 
    
    private static final String FALSE = "false";
    private static final String TRUE = "true";

    private static final String JS_CUE = "customParticipantJS";
    
	public void service( javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse res )
		throws ServletException, IOException
	{
		HttpSession session = req.getSession(false);
		if ( session == null )
        {
			getServletConfig().getServletContext().getRequestDispatcher("/popUpSessionTimedOut.jsp").forward(req,res);
			return;
        }
		
		processRequest(req,res);
	}

	private void processRequest(HttpServletRequest req, HttpServletResponse res)
        throws ServletException
    {
       	// No-cache headers and an already expired date make the browser fetch the popup anew each
       	// time, so it shows the current script.
       	res.setHeader("Cache-Control","no-cache");
		res.setHeader("Pragma","no-cache");
		res.setDateHeader("Expires", 0);
	    req.setAttribute("no_menus_page","true");
	    
        // create xml screen
		String updateField = req.getParameter( UPDATE_FIELD_PARAM );
	    String xmlScreen = createScreen(req, updateField);	
        Map params = new HashMap(1); 
        // The onLoad script fills the popup from the target field; updateField a'b, for example,
        // is written as 'a\'b' so the quote cannot end the string.
        params.put(ONLOAD_JS, "javascript:populateJSPopup(document.forms['body'],'" + JS_PARAM + "', '" + escapeJS(updateField) + "')");

		toHtml(xmlScreen, params, req, res);
}
    
    private String createScreen(HttpServletRequest req, String updateField) 
    {
        StringBuffer xmlScreen = new StringBuffer();
        
        I18NMessage messages = new I18NMessage( getLocale(req), "Messages" );
        I18NMessage labels = new I18NMessage( getLocale( req ), "Labels" );
        
        Tag page = new Tag("page"); 
        xmlScreen.append( page.open() );
        
        Tag head = new Tag("head"); 
        xmlScreen.append( head.open() );
        
        Tag pathInfo = new Tag("pathInfo"); 
        pathInfo.addAttribute( "dir", I18NMessage.getLanguageDirection( labels ) );
        xmlScreen.append( pathInfo.open() );
        
        // Both path texts come straight from request parameters, so the caller decides the header.
        String pathText = req.getParameter(PATH_TEXT_PARAM);
        Tag path = new Tag("path", pathText); 
        xmlScreen.append( path.toString() );
        
        String fPathText = req.getParameter(FPATH_TEXT_PARAM);
        Tag pathFinal = new Tag("finalPath", fPathText); 
        xmlScreen.append( pathFinal.toString() );
        
        xmlScreen.append( pathInfo.close() );
        xmlScreen.append( head.close() );
        
        Tag body = new Tag("body"); 
        xmlScreen.append( body.open() );
        
        String cueText = messages.getMessage(JS_CUE);
        Tag cue = new Tag("cue", cueText); 
        xmlScreen.append( cue.toString() );
        
        Tag form = new Tag("form"); 
        // The form gets no default submit button and no reset button; the done and cancel buttons
        // below take their place.
        form.addAttribute( SUBMIT_BUTTON, FALSE );
        form.addAttribute( RESET_BUTTON, TRUE );
        xmlScreen.append( form.open() );

        String js = req.getParameter(JS_VALUE_PARAM);
        Tag formElement = new Tag("formElement"); 
        formElement.addAttribute( "noLabel", "true" );
        xmlScreen.append( formElement.open() );
                
        // A 20 by 70 text area, forced left-to-right because script text reads that way even under
        // a right-to-left language.
        Tag textArea = new Tag("textarea", js); 
        textArea.addAttribute( "name", JS_PARAM );
        textArea.addAttribute( "rows", "20" );
        textArea.addAttribute( "cols", "70" );
        textArea.addAttribute( "dir", "ltr" );
        xmlScreen.append( textArea.toString() );
        
        xmlScreen.append( formElement.close() );
        
        // Done passes the text area name and the escaped target field name to getJS.
        String getJSURL = "javascript:getJS(document.forms['body'],'" + JS_PARAM + "','" + escapeJS(updateField) + "')";
        xmlScreen.append(getButton(getJSURL, 
                                   "buttondone"));
        xmlScreen.append(getButton("javascript:done()", 
                                   "buttoncancel"));
       
        xmlScreen.append( form.close() );
        xmlScreen.append( body.close() );
        xmlScreen.append( page.close() );
        return xmlScreen.toString();
    }

    /**
     * Builds a button from a script URL and an image name, with an empty second argument; the
     * StringBuffer round trip returns the same text as button.toString().
     */
    public String getButton(String script, String image)
    {
        Button button = new Button(script, "", image);
        return new StringBuffer(button.toString()).toString();
    }

    // escapes a value placed inside a single-quoted JavaScript string
    private static String escapeJS(String value)
    {
        // A null field name stays null, so the concatenations that use it then write the text
        // null.
        if (value == null)
        {
            return null;
        }
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again; quotes and line breaks are escaped so the value stays one string literal,
        // and angle brackets become \x3C and \x3E so the value cannot close a surrounding script
        // element. O'Neil, for example, becomes O\'Neil.
        return value.replace("\\", "\\\\")
                    .replace("'", "\\'")
                    .replace("\"", "\\\"")
                    .replace("\r", "\\r")
                    .replace("\n", "\\n")
                    .replace("<", "\\x3C")
                    .replace(">", "\\x3E");
    }
}
