package com.ibm.itim.webclient.request;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ClientDateFormatter;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.itim.workflow.model.Assignment;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Renders the detail screen of a request for information (RFI) assignment.
 */
public class RFIServlet extends BaseServlet {

	// private constants

	private final static String					CLASS_NAME			= RFIServlet.class.getName();

	private final static PDLogger				traceLogger			= JLogUtil.getTraceLogger( RFIServlet.class );

	private final static SystemLog				messageLogger		= SystemLog.getInstance();

	private final static String					PAGE_NAME			= "RFI Detail";

	private final static String					RFI_PATH			= "rfiPath";

	/**
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	public void service( HttpServletRequest request, HttpServletResponse response )throws ServletException, IOException {

		// Set before any forward so that every page this servlet produces is served as UTF-8.
		setUTF8ContentType( response );

		HttpSession session = request.getSession( false );

		Locale locale = getLocale( request );

		// if there is no session

		if ( session == null ) {

			// for the case where session has timed out

			// get logon messages and set it in the request.
			// This message will be retrieved in the logon page and displayed

			I18NMessage message = new I18NMessage( locale, "tmsMessages" );
			String messageString = message.getMessage( "main.jsp.sessionTimeout" );
			// The logon page reads this "message" attribute to show the timeout notice.
			request.setAttribute( "message", messageString );

			// present the logon page
			getServletContext().getRequestDispatcher( "/logon" ).forward( request, response );
			// Returns right after the forward so that no detail screen is rendered without a
			// session.
			return;

		}

		// Any ApplicationException from building the screen falls back to the RFI list with a
		// translated message. Nothing has been written to the response yet, so the forward can
		// still happen.
		try {

			String returnValue = createRFIDetailScreen( request );
			toHtml( returnValue, request, response );

		}

		catch (ApplicationException ae) {

			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "service", ae );

			messageLogger.logError( CLASS_NAME, "service", ae.getMessageId(), ae.getTokens() );

			I18NMessage i18n = new I18NMessage( locale, "tmsMessages" );
			String displayMessage = i18n.getMessage( ae.getMessageId(), ae.getTokens() );

			// forward to the RFI list with the error message built
			// above
			String designId = request.getParameter( "designId" );

			// create a query string
			StringBuffer recom = new StringBuffer( "rfi_list" );
			recom.append( "?" );
			recom.append( "designId" );
			recom.append( "=" );
			// Appended without encoding. A missing designId yields "designId=null" in the forward
			// path.
			recom.append( designId );

			String redirect = recom.toString();
			// The list page reads this "message" request attribute to show the error.
			request.setAttribute( "message", displayMessage );

			getServletContext().getRequestDispatcher( "/" + redirect ).forward( request, response );

		}

	}

	/**
	 * Create an xml document in the format which web servlet can consume
	 *
	 * @param req
	 * @return
	 * @throws ApplicationException
	 * @throws ServletException
	 */
	private String createRFIDetailScreen( HttpServletRequest req )throws ApplicationException, ServletException {

		Locale locale = getLocale( req );
		I18NMessage labels = new I18NMessage( locale, "Labels" );

                I18NMessage customLabels = new I18NMessage(locale, "CustomLabels");

		// create my string buffer
		StringBuffer intermediateBuffer = new StringBuffer( "" );

		// add page name attribute
		Tag pageTag = new Tag( "page" );

		// Elements are opened and closed strictly in nesting order (page, head, body, form).
		// Reordering the appends gives malformed XML to toHtml.
		pageTag.addAttribute( "name", PAGE_NAME );

		intermediateBuffer.append( pageTag.open() );

		Tag headTag = new Tag( "head" );

		intermediateBuffer.append( headTag.open() );

		String pathstring = labels.getMessage( "toDoList" );

		pathstring = Path.getPath( labels, UIContext.getPathBase( req ), pathstring );

		Tag pathInfo = new Tag( "pathInfo" );
		pathInfo.addAttribute( "dir", I18NMessage.getLanguageDirection( labels ) );
		intermediateBuffer.append( pathInfo.open() );

		Tag path = new Tag( "path", pathstring );
		intermediateBuffer.append( path.toString() );

		String rfiPathLabel = labels.getMessage( "rfiPath" );

		Tag pathFinal = new Tag( "finalPath", rfiPathLabel );
		intermediateBuffer.append( pathFinal.toString() );

		intermediateBuffer.append( pathInfo.close() );

		// Append the close tags
		intermediateBuffer.append( headTag.close() );

		// /////////////////////////
		// Cue specification
		// ////////////////

		Tag bodyTag = new Tag( "body" );

		intermediateBuffer.append( bodyTag.open() );

		Tag cueTag = new Tag( "cue" );

		intermediateBuffer.append( cueTag.open() );

		// Get the assignment the cue text belongs to
		String assignmentId = req.getParameter( "assignmentId" );

		RequestUtil util = new RequestUtil();

		// A missing or non-numeric assignmentId throws NumberFormatException here. It is not an
		// ApplicationException, so service does not catch it.
		Map actionTextMap = util.getActionText( req, new Long( assignmentId )
                .longValue() );

		// texts starting with "$" are keys into the custom labels
		String cueText = (String) actionTextMap.get( "cueText" );
                // Only values starting with "$" are custom label keys. The key is the trimmed text
                // after the "$", so " $x" is not treated as a key, while "$x " looks up "x". A
                // null cueText is passed through unchanged.
                if (cueText!=null && cueText.startsWith("$")) {
                    cueText = customLabels.getMessage(cueText.trim().substring(1));
                }
		Tag textTag = new Tag( "text", cueText );

		intermediateBuffer.append( textTag.toString() );

		// Close the cue tag
		intermediateBuffer.append( cueTag.close() );

		// Call API to get helpAttribute of the servlet
		intermediateBuffer.append( HelpUtil.constructHelpIcon( getServletConfig().getServletContext(), req, "RFI_DETAIL" ) );

		// SET THE FORM TAG
		Tag formTag = new Tag( "form" );

		// The form gets neither a submit button nor a reset button. The only ways off this page
		// are the done button and the link below.
		formTag.addAttribute( "submitButton", "false" );
		formTag.addAttribute( "no_reset", "false" );
		intermediateBuffer.append( formTag.open() );

		String designId = req.getParameter( "designId" );

		String oldPage = req.getParameter( "oldPage" );

		// construct the done button

		String toolTip = labels.getMessage( "todoDoneAlt" );

		StringBuffer recom = new StringBuffer( "rfi_list" );
		recom.append( "?" );
		recom.append( "designId" );
		recom.append( "=" );
		// String.valueOf inside encodeParameter turns a missing parameter into the text "null", so
		// the link carries designId=null rather than failing.
		recom.append( encodeParameter( designId ) );
		// The separator is written as &amp; because the target becomes an attribute in the
		// generated XML page.
		recom.append( "&amp;" );
		recom.append( "Page" );
		recom.append( "=" );
		recom.append( encodeParameter( oldPage ) );

		String target = recom.toString();

		Button button = new Button( target, toolTip, "buttondone", "post" );
		intermediateBuffer.append( button.toString() );

		// Fetched after the cue, so a failure here makes service discard any partly built buffer
		// and show the list page instead.
		Assignment assignment = util.getAssignment( req, assignmentId );
		Tag formElement = new Tag( "formElement" );

		formElement.addAttribute( "label", labels.getMessage( "description" ) );
		intermediateBuffer.append( formElement.open() );

		Tag data = new Tag( "data" );

		intermediateBuffer.append( data.open() );

		String desc = assignment.getDescription();

		// A description that is null, empty or only whitespace is shown as empty, and XTTL parsing
		// is skipped for it.
		if ( desc != null && desc.trim().length() > 0 )

		{

			desc = util.parseXTTLWithLocale( desc, locale );

		} else {

			desc = "";

		}

		// Add the description to xml tag

		intermediateBuffer.append( TextUtility.escapeSpecialCharacters( desc ) );

		intermediateBuffer.append( data.close() );

		// Append close tag of the formElement
		intermediateBuffer.append( formElement.close() );

		formElement = new Tag( "formElement" );

		formElement.addAttribute( "label", labels.getMessage( "requestID" ) );

		intermediateBuffer.append( formElement.open() );

		data = new Tag( "data" );

		intermediateBuffer.append( data.open() );

		// The id is written as given. It parsed as a number above, so it needs no XML escaping.
		intermediateBuffer.append( assignmentId );

		intermediateBuffer.append( data.close() );

		intermediateBuffer.append( formElement.close() );

		formElement = new Tag( "formElement" );

		formElement.addAttribute( "label", labels.getMessage( "requestedBy" ) );

		intermediateBuffer.append( formElement.open() );

		data = new Tag( "data" );

		intermediateBuffer.append( data.open() );

		String currentString = assignment.getRequester();

		if ( currentString == null ) {

			currentString = "";

		}

		// Add the requester to xml tag

		intermediateBuffer.append( TextUtility.escapeSpecialCharacters( currentString ) );

		intermediateBuffer.append( data.close() );

		// Append close tag of the formElement
		intermediateBuffer.append( formElement.close() );

		formElement = new Tag( "formElement" );

		formElement.addAttribute( "label", labels.getMessage( "requestedFor" ) );

		intermediateBuffer.append( formElement.open() );

		data = new Tag( "data" );

		intermediateBuffer.append( data.open() );

		currentString = assignment.getRequestee();

		if ( currentString == null ) {

			currentString = "";

		}

		// Add the requestee to xml tag

		intermediateBuffer.append( TextUtility.escapeSpecialCharacters( currentString ) );

		intermediateBuffer.append( data.close() );

		// Append close tag of the formElement

		intermediateBuffer.append( formElement.close() );

		formElement = new Tag( "formElement" );

		formElement.addAttribute( "label", labels.getMessage( "subject" ) );

		intermediateBuffer.append( formElement.open() );

		data = new Tag( "data" );

		intermediateBuffer.append( data.open() );

		currentString = assignment.getSubject();

		if ( currentString == null ) {

			currentString = "";
		}

		// Add the subject to xml tag

		intermediateBuffer.append( TextUtility.escapeSpecialCharacters( currentString ) );

		intermediateBuffer.append( data.close() );

		// Append close tag of the formElement

		intermediateBuffer.append( formElement.close() );

		formElement = new Tag( "formElement" );

		formElement.addAttribute( "label", labels.getMessage( "timeSubmitted" ) );

		intermediateBuffer.append( formElement.open() );

		data = new Tag( "data" );

		intermediateBuffer.append( data.open() );

		// append the time created
		Date date = assignment.getTimeCreated();
		// Stays empty when no creation time is recorded, so the data element is still written,
		// just with no text.
		String dateString = "";

		if ( date != null ) {

			// Convert to Client Time Zone before displaying to the client

			dateString = ClientDateFormatter.getClientDate( "MS", date, req );
		}

		// Add the submission time to xml tag

		intermediateBuffer.append( dateString );

		intermediateBuffer.append( data.close() );

		intermediateBuffer.append( formElement.close() );

		// link to the page where the requested information is provided
		formElement = new Tag( "formElement" );

		intermediateBuffer.append( formElement.open() );

		Tag anchor = new Tag( "a" );

		StringBuffer hrefBuffer = new StringBuffer( "javascript:submitAction(document.forms['body'],'" );
		hrefBuffer.append( "request_for_input" );
		hrefBuffer.append( "?" );
		hrefBuffer.append( "designId" );
		hrefBuffer.append( "=" );
		// Goes through encodeScriptParameter rather than encodeParameter because this URL runs
		// inside javascript: and is decoded once before submitAction sees it.
		hrefBuffer.append( encodeScriptParameter( designId ) );
		hrefBuffer.append( "&amp;" );
		hrefBuffer.append( "assignmentId" );
		hrefBuffer.append( "=" );
		// Appended raw. Only a value that parsed as a Long above reaches this point, so it holds
		// just digits and an optional sign.
		hrefBuffer.append( assignmentId );
		hrefBuffer.append( "&amp;" );
		hrefBuffer.append( "oldPage" );
		hrefBuffer.append( "=" );
		hrefBuffer.append( encodeScriptParameter( oldPage ) );
		hrefBuffer.append( "&amp;" );
		hrefBuffer.append( "target_type" );
		hrefBuffer.append( "=" );
		hrefBuffer.append( "Account" );
		hrefBuffer.append( "')" );

		anchor.addAttribute( "href", hrefBuffer.toString() );

		String taskName = (String) actionTextMap.get( "provideInformation" );
                // Uses the same "$" custom label rule as the cue text. The result is inserted
                // between the anchor tags without escaping.
                if (taskName!=null && taskName.startsWith("$")) {
                    taskName = customLabels.getMessage(taskName.trim().substring(1));
                }
		// A missing "provideInformation" entry renders as the literal text "null" inside the link.
		intermediateBuffer.append( anchor.open() + taskName + anchor.close() );

		// Append close tag of the formElement
		intermediateBuffer.append( formElement.close() );

		intermediateBuffer.append( formTag.close() );

		// Append the close tag
		intermediateBuffer.append( bodyTag.close() );

		// Finally close the page

		intermediateBuffer.append( pageTag.close() );

		return intermediateBuffer.toString();

	}

	private static String encodeParameter( String value )throws ServletException {

		try {
			// Null becomes the text "null" before encoding. UTF-8 is always supported, so the
			// catch only converts the checked exception.
			return URLEncoder.encode( String.valueOf( value ), "UTF-8" );
		}
		catch (UnsupportedEncodingException e) {
			// Wrapped so callers only need to declare ServletException.
			throw new ServletException( e );
		}

	}

	private static String encodeScriptParameter( String value )throws ServletException {

		// javascript: URLs are percent-decoded once by the browser before running
		String encoded = encodeParameter( value );
		StringBuffer buffer = new StringBuffer( encoded.length() );
		for ( int i = 0; i < encoded.length(); i++ ) {
			char c = encoded.charAt( i );
			if ( c == '%' ) {
				buffer.append( "%25" );
			} else {
				buffer.append( c );
			}
		}
		return buffer.toString();

	}

}
