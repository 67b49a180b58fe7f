package com.ibm.itim.webclient.util;

import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.webclient.home.PageComposer;
import com.ibm.itim.webclient.home.PageComposerFactory;
import com.ibm.itim.webclient.home.ShortCutContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.SAXException;

/**
 * Transform an XML document using an XSL style sheet. The compiled style sheets are cached and
 * subsequent request for the same style sheet will use the cached version.
 */
public class XslWrapper {

	/**
	 * Compiled Templates per XSL file name, shared by every request through the singleton. Each
	 * get and put is synchronized, but the lookup and the put are separate steps, so two requests
	 * can compile the same sheet at once; the later put replaces the earlier and both results are
	 * usable.
	 */
	private Hashtable styles = new Hashtable();
	/**
	 * One instance serves every servlet and thread, so its fields are shared by all callers.
	 */
	private static XslWrapper thisWrapper = new XslWrapper();

	private static final String LANGUAGE = "language";

	/** stylesheet parameter name for the locale string */
	private static final String LOCALE = "locale";

	/**
	 * This is the key for the message that will be shown when an exception occurs while processing the XSL style sheet.
	 */
	private static final String XSL_PROCESSING_ERROR_KEY = "com.ibm.itim.webclient.util.BaseServlet.XSL_PROCESSING_ERROR_KEY";

	/** local key for translated "you are here" text */
	private static final String YOU_ARE_HERE = "youAreHere";

	/** This is the key for the message that is used in sorting - to sort in ascending order */
	private static final String SORT_ALT_ASC = "sortAltAsc";

	/** This is the key for the message that is used in sorting - to sort in descending order */
	private static final String SORT_ALT_DESC = "sortAltDesc";

	public static final String ABORT_ALT = "abortAlt";

	/** This is the key for the message that is used in the alternate description of the logo */
	private static final String LOGO_ALT = "logoAlt";
	private static final String LOGO_ALT_MSG = "tivoliIdentityManagerLogoMessage";

	/** This is the key for the name of the parameter used to tell us the destination */
	public static final String DESTINATION = "destination";

	/** This is the key for the name of the parameter used to display a message. */
	public static final String DISPLAY_MSG_PARAM = "displayMsg";

	/** This is the key for the message that is used in alternate description of the back button */
	private static final String BACK_ALT = "backAlt";

	/** This is the key for the message that is used in alternate description of the continue button */
	private static final String CONTINUE_ALT = "continueAlt";

	/** This is the key for the message that is used in alternate description of the submit button */
	private static final String SUBMIT_ALT = "submitAlt";

	/** This is the key for the message that is used in the alternate description of the reset button */
	private static final String RESET_ALT = "resetAlt";

	/** This is the key for the message that is used in the alternate description of the help button */
	private static final String HELP_ALT = "helpAlt";

	private static final String USERID_LABEL_KEY = "userName";

	/** This is the key for the values "true" and "false" */
	private static final String TRUE = "true";
	private static final String FALSE = "false";

	/**
	 * A full content type value, not a charset name.
	 */
	private static final String UTF8 = "text/html; charset=UTF-8";

	/** name of the target parameter passed in by the caller */
	private static final String TARGET = "target";

	/** stylesheet parameter name for the Org Tree context */
	private static final String TREE_CONTEXT = "treeContext";

	/**
	 * key in nlsmsgs to get the translated frame title
	 */
	public static final String FRAME_TITLE = "frameTitle";

	private static final int BUFFER_SIZE = 16384;

	/* Org Tree Nlsmsgs Keys */
	private static final String PLUS_HOME_ALT_KEY = "orgTreeHomePlus";
	private static final String MINUS_HOME_ALT_KEY = "orgTreeHomeMinus";
	private static final String ORG_TREE_ORG_KEY = "orgTreeOrganization";
	private static final String ORG_TREE_ORGUNIT_KEY = "orgTreeOrgUnit";
	private static final String ORG_TREE_LOCATION_KEY = "orgTreeLocation";
	private static final String ORG_TREE_BP_KEY = "orgTreeBusinessPartnerOrg";
	private static final String ORG_TREE_PLUS_KEY = "orgTreePlus";
	private static final String ORG_TREE_MINUS_KEY = "orgTreeMinus";
	private static final String ORG_TREE_SELECTED_KEY = "orgTreeSelectedNode";

	private static final String ORGTREE_REFRESH_ALT_KEY = "orgTreeRefreshButtonAlt";
	private static final String ORGTREE_CLOSE_ALT_KEY = "orgTreeCloseButtonAlt";
	private static final String ORGTREE_OPEN_ALT_KEY = "orgTreeOpenButtonAlt";

	/* Org Tree parameters */
	private static final String EXPAND_HOME_PARAM = "expandHome";
	private static final String COLLAPSE_HOME_PARAM = "collapseHome";
	private static final String ORGTREE_ORG_PARAM = "orgTreeOrg";
	private static final String ORGTREE_OU_PARAM = "orgTreeOU";
	private static final String ORGTREE_LOC_PARAM = "orgTreeLoc";
	private static final String ORGTREE_BP_PARAM = "orgTreeBP";
	private static final String ORGTREE_PLUS_PARAM = "orgTreePlus";
	private static final String ORGTREE_MINUS_PARAM = "orgTreeMinus";
	private static final String SELECTED_UNIT_PARAM = "selectedUnit";
	private static final String USERID_LABEL_PARAM = "userID";
	private static final String ORGTREE_REFRESH_PARAM = "treeRefreshnAlt";
	private static final String ORGTREE_CLOSE_PARAM = "treeCloseAlt";
	private static final String ORGTREE_OPEN_PARAM = "treeOpenAlt";
	private static final String TEST_ALT_PARAM = "testAlt";

    /** share property file */
    private static final String UI_PROPERTIES = "enrole.ui";
    private static final String MAX_SEARCH_RESULTS = "enrole.ui.maxSearchResults";
    
	/**
	 * default constructor
	 */
	private XslWrapper() {
	}

	/**
	 * static method to get instance of XslWrapper
	 * 
	 * @return XslWrapper object
	 */
	public static XslWrapper getInstance() {
		return thisWrapper;
	}

	/**
	 * The text of an image that has none of its own, as the stylesheets ask for it: the label of the image's name in
	 * the locale of their "locale" parameter (as Locale.toString() writes it).
	 */
	public static String getImageLabel(String locale, String image) {
		// The locale arrives in Locale.toString() form, as set by setParameters; "en_US" becomes
		// the tag "en-US". A null locale throws NullPointerException.
		return new I18NMessage(Locale.forLanguageTag(locale.replace('_', '-')), "Labels").getMessage(image);
	}

	/**
	 * member variable to hold servlet object that is utilizing this class
	 */
	private HttpServlet servlet = null;

	/**
	 * This method is called by the client whenever there is a need to process the XML data using a stylesheet. It will
	 * automatically pull the appropriate stylesheet from the server. It adds request attributes to the template
	 * transformer as parameters.
	 * 
	 * @param sourceXML
	 *            XML data to be processed
	 * @param xslFileName
	 *            A string that define the name of the XSL file to use. The location is resolved
	 *            through StyleSheetLocator.
	 * @param req
	 *            request object. We use this parameter to get the locale and the request
	 *            parameters passed to the style sheet.
	 * @param res
	 *            HTTP servlet response
	 * @param servlet
	 *            Main servlet object the call this
	 * @exception ServletException
	 *                If an exception occurs during XSL processing.
	 */
	public void process(String sourceXML, String xslFileName, Map params, HttpServletRequest req, HttpServletResponse res,
			HttpServlet servlet) throws ServletException {
		// Overwritten on every call through this overload; the shared instance keeps only the
		// latest servlet.
		this.servlet = servlet;
		this.process(sourceXML, xslFileName, params, servlet.getServletConfig().getServletContext(), req, res);
	} // end process

	public void process(String sourceXML, String xslFileName, Map params, ServletContext servletContext,
			HttpServletRequest req, HttpServletResponse res) throws ServletException {

		try {

			// The whole page is buffered so directional characters can be unescaped over the
			// complete HTML, and so nothing from this call reaches the response if the transform
			// fails.
			StringWriter stringWriter = new StringWriter();

			// The overload below writes into the buffer and does the transform.
			this.process(sourceXML, xslFileName, params, servletContext, req, res, stringWriter);

			stringWriter.close();

			String html = stringWriter.getBuffer().toString();

			html = TextUtility.unescapeDirectionalCharacters(html);

			PrintWriter out = res.getWriter();
			out.println(html);
			out.flush();

		} catch (IOException ioex) {
			SystemLog.getInstance().logError(this, ioex.getMessage(), ioex);
			throw new ServletException(ioex.getMessage());
		}

	}// end method process


	/**
	 * This method is called by the client whenever there is a need to process the XML data using a stylesheet. It will
	 * automatically pull the appropriate stylesheet from the server. It adds request attributes to the template
	 * transformer as parameters.
	 * 
	 * @param sourceXML
	 *            XML data to be processed
	 * @param xslFileName
	 *            A string that define the name of the XSL file to use. The location is resolved
	 *            through StyleSheetLocator.
	 * @param req
	 *            request object. We use this parameter to get the locale and the request
	 *            parameters passed to the style sheet.
	 * @param res
	 *            HTTP servlet response
	 * @param writer -
	 *            A writer object where the output will be send
	 * @param servlet
	 *            Main servlet object the call this
	 * @exception ServletException
	 *                If an exception occurs during XSL processing.
	 */
	public void process(String sourceXML, String xslFileName, Map params, HttpServletRequest req, HttpServletResponse res, Writer writer,
			HttpServlet servlet) throws ServletException {
		this.servlet = servlet;
		this.process(sourceXML, xslFileName, params, servlet.getServletConfig().getServletContext(), req, res, writer);
	} // end process

	public void process(String sourceXML, String xslFileName, Map params, ServletContext servletContext,
			HttpServletRequest req, HttpServletResponse res, Writer writer) throws ServletException {
		// Passing false means no session is created here.
		req.getSession(false);

		String xml = null;

		try {
			// The content type must be set before output is written; a failure here is ignored so
			// the page is still rendered.
			res.setContentType(UTF8);

		} catch (Exception e) { // throws IllegalStateException only if response is already commited
		}

		try {
			// Get the XSL from the compiled style sheet
			Transformer transformer = this.getTransformer(xslFileName, req, params, servletContext);

			this.setParameters(transformer, req, params);

			PageComposer composer = PageComposerFactory.getPageComposer(req);
			// xml is kept outside the try so the error path can log the composed page at debug
			// level; it is still null if the failure came before this line.
			xml = composer.getPage(sourceXML, servletContext, req);

			Source xmlSource = new StreamSource(new StringReader(xml));
			StreamResult streamResult = new StreamResult(writer);

			transformer.transform(xmlSource, streamResult);

		} catch (Exception e) {
			SystemLog log = SystemLog.getInstance();
			log.logError(this, "[XslWrapper.process II] error processing " + xslFileName, e);
			log.logDebug(this, xml);

			// The exception message is the message key, not the cause; the cause is only in the
			// log.
			throw new ServletException(XSL_PROCESSING_ERROR_KEY);
		}

	} // end process

	private Transformer getTransformer(String xslFileName, HttpServletRequest req, Map params,
			ServletContext servletContext) throws SAXException, ServletException {
		// The cache key is the bare file name, not the URI from StyleSheetLocator, so a sheet
		// compiled once is reused for the life of the instance; edits to the file or a changed
		// location mapping are not seen until the instance is recreated.
		Templates templates = (Templates) styles.get(xslFileName);

		// If style sheet was not in cache, compile it and put in cache.
		if (templates == null) {
			templates = this.compileStyleSheet(xslFileName, req, servletContext);
		} // if

		Transformer transformer = null;

		try {
			// A new Transformer is made for each request because JAXP Templates may be shared
			// between threads but a Transformer may not.
			transformer = templates.newTransformer();
		} catch (TransformerConfigurationException e) {
			SystemLog log = SystemLog.getInstance();
			log.logError(this, e.getMessage(), e);
			throw new ServletException(XSL_PROCESSING_ERROR_KEY);
		}

		req.getSession(false);

		this.setParameters(transformer, req, params);

		return transformer;
	}

	private Templates compileStyleSheet(String xslFileName, HttpServletRequest req, ServletContext servletContext)
			throws SAXException, ServletException {
		// Use the static TransformerFactory.newInstance() method to instantiate
		// a TransformerFactory. The javax.xml.transform.TransformerFactory
		// system property setting determines the actual class to instantiate.
		TransformerFactory tFactory = TransformerFactory.newInstance();

		ServletContext servletCtx = servletContext;

		// build the path to the XSL file
		String xslFileUri = StyleSheetLocator.getStyleSheetURI(xslFileName);

		// create a template from the builded path of the XSL file
		Templates templates = null;

		try {
			// getResource returns null for a missing file, so openStream throws
			// NullPointerException; that and any parse error end as a ServletException with the
			// message key. Failures are never cached, so the next request tries to compile again.
			URL xslURL = servletCtx.getResource(xslFileUri);
			InputStream xslInputStream = xslURL.openStream();

			templates = tFactory.newTemplates(new StreamSource(xslInputStream));            
            
		}  catch (Exception e) {
			SystemLog log = SystemLog.getInstance();
			log.logError(this, e.getMessage(), e);
			throw new ServletException(XSL_PROCESSING_ERROR_KEY);
		}

		// "Cache" the compiled XSL style sheet
		this.styles.put(xslFileName, templates);
		return templates;
	}

	/**
	 * Set stylesheet parameter.
	 */
	@SuppressWarnings("unchecked")
	private void setParameters(Transformer transformer, HttpServletRequest req, Map params) {

		req.getSession(false);

		String theTarget = "";
		Locale locale = LocaleUtil.getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");

		I18NMessage messages = new I18NMessage(locale, "Messages");

		// alternate description of the back button
		String backAlt = labels.getMessage(BACK_ALT);
		transformer.setParameter("backAlt", backAlt);

		// alternate description of the logo
		String logoAlt = labels.getMessage(LOGO_ALT_MSG);
		// The stylesheet parameter "logoAlt" takes the text of LOGO_ALT_MSG, not of the LOGO_ALT
		// key.
		transformer.setParameter("logoAlt", logoAlt);

		// alternate description of the reset button
		String resetAlt = labels.getMessage(RESET_ALT);
		transformer.setParameter("resetAlt", resetAlt);

		LocaleUtil.getLocale(req).getLanguage();

		SystemLog.getInstance();

		// Written in Locale.toString() form, for example "en_US"; getImageLabel expects this form
		// back from the stylesheets.
		transformer.setParameter(LOCALE, LocaleUtil.getLocale(req).toString());

		// We need to get the translated text for YOU_ARE_HERE and set the value in a variable
		String youAreHere = labels.getMessage(YOU_ARE_HERE);
		transformer.setParameter(YOU_ARE_HERE, youAreHere);

		// Add sortAltAsc and sortAltDesc to the transformation context. This is used in sorting.
		String sortAltAsc = labels.getMessage(SORT_ALT_ASC);
		transformer.setParameter(SORT_ALT_ASC, sortAltAsc);

		String sortAltDesc = labels.getMessage(SORT_ALT_DESC);
		transformer.setParameter(SORT_ALT_DESC, sortAltDesc);

		// add the alt tags translations for submit, continue, and abort
		String submitAlt = labels.getMessage(SUBMIT_ALT);
		transformer.setParameter(SUBMIT_ALT, submitAlt);

		String continueAlt = labels.getMessage(CONTINUE_ALT);
		transformer.setParameter(CONTINUE_ALT, continueAlt);

		String abortAlt = labels.getMessage(ABORT_ALT);
		transformer.setParameter(ABORT_ALT, abortAlt);

		// add the logged in user ID translations
		String userIDLabel = labels.getMessage(USERID_LABEL_KEY);
		transformer.setParameter(USERID_LABEL_PARAM, userIDLabel);


		// Get UIContext and set in stylesheet.
		String context = UIContext.getUIContext(req);
		
		if ((context != null) && (context.trim().length() > 0)) {
			transformer.setParameter("UIContext", context);
			
			// Tree context, confirmation text and org tree alt text are set only for these two
			// contexts.
			if (context.equals("myOrganization") || context.equals("provisioning")) {
				String confMsg = messages.getMessage("orgTreeConfirmMsg");
				transformer.setParameter("orgTreeConfMsg", confMsg);
				if (context.equals("myOrganization")) {
					setMyOrgTreeContext(transformer, req);
				} else {
					setProvisioningTreeContext(transformer, req);
				}

				// set org tree alt messages
				setOrgTreeAltText(transformer, req);
			}
		}
	
		

		// Get ShortCutContext and set in stylesheet.
		String scContext = ShortCutContext.getShortCutContext(req);
		// Only a non-blank shortcut context is passed on.
		if ((scContext != null) && (scContext.trim().length() > 0)) {
			transformer.setParameter("shortcutContext", scContext);
		}
		
		// When the request already carries checkAccessRights on the provisioning policy
		// screen, tell the stylesheet not to check the access rights again.
		String accessRgCheck = req.getParameter("checkAccessRights");
		// All three must hold: a non-empty checkAccessRights request parameter, the "provisioning"
		// UI context and the "provisioningPolicy" shortcut.
		if ((accessRgCheck != null) && (!accessRgCheck.equals("")) &&
			(context != null) && (context.equals("provisioning")) &&
			(scContext != null) && (scContext.equals("provisioningPolicy"))) {
		    	transformer.setParameter("checkAccessRights", "false");
		}

		// get the path information and pass it to the style sheet
		String path = BaseServlet.unescapePercent20(req.getParameter("path"));
		// Missing or empty values leave the parameter unset.
		if ((path != null) && (!path.equals(""))) {
			transformer.setParameter("path", path);
		}
		
		path = BaseServlet.unescapePercent20(req.getParameter("finalPath"));
		if ((path != null) && (!path.equals(""))) {
			transformer.setParameter("finalPath", path);
		}

		// add the parameters that were passed into this object
		if (params != null) {
			Set set = params.keySet();
			Iterator it = set.iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				// Values must be Strings; any other type throws ClassCastException, which reaches
				// process and becomes a ServletException carrying only XSL_PROCESSING_ERROR_KEY.
				// Entries with a null value are skipped entirely.
				String value = (String) params.get(key);

				if (value != null) {
					transformer.setParameter(key, value);

					if (key.equalsIgnoreCase(TARGET)) {
						theTarget = value;
					}
					
					// Any non-null value for "useTest" or "helpLink" adds the matching alt text;
					// the value itself is passed through unchanged.
					if (key.equals("useTest")) {
						transformer.setParameter(TEST_ALT_PARAM, labels.getMessage("buttonTestAlt"));
					}

					if (key.equals("helpLink")) {
						transformer.setParameter(HELP_ALT, labels.getMessage(HELP_ALT));
					}
				}
			}
		}

		String quitURL = NavigationHelper.getAbortURL(req);

		if ((quitURL != null) && (!quitURL.equals(""))) {
			transformer.setParameter("quitURL", quitURL);
		}

		// The request's destination is used only when params has none; a destination in params was
		// already set by the loop above.
		if (params == null || (params.get(DESTINATION) == null)) {
			String destination = req.getParameter(DESTINATION);

			if ((destination != null) && (!destination.trim().equals(""))) {
				transformer.setParameter(DESTINATION, destination);
			}
		}

		String target_dn = "";

		// A non-null target_dn in params wins even when empty; an empty value then sets nothing
		// and the request parameter is not consulted.
		if ((params != null) && (params.get("target_dn") != null)) {
			target_dn = (String) params.get("target_dn");

			if (!target_dn.equals("")) {
				transformer.setParameter("target_dn", target_dn);
			}
		} else {
			target_dn = req.getParameter("target_dn");
			if ((target_dn != null) && (!target_dn.equals("")))
				transformer.setParameter("target_dn", target_dn);
		}

		String origin = req.getParameter("origin");
		if ((origin != null) && (!origin.equals("")))
			transformer.setParameter("origin", origin);

		// keep the previously selected item of the list checked
		if (MultiSelectUtility.isPreviousInListChecked(req)) {
			transformer.setParameter("prevChecked", "true");
		}
		
		// message to display
		String key = (String) req.getAttribute("message");

		if ((key != null) && (key.trim().length() > 0)) {
		    // Message keys come from the "tmsMessages" bundle, unlike the labels above.
		    I18NMessage errors = new I18NMessage( locale, "tmsMessages");
			String message = null;	
			
		    // fill max results key in message
            if (key.equals("com.ibm.itim.webclient.util.ListRenderingServlet.SEARCH_MAX_SIZE_EXCEEDED") || 
                key.equals( "com.ibm.itim.webclient.util.ListRenderingServlet.SEARCH_MAX_SIZE_EXCEEDED_ORG_TREE")) {
        		// Shown in the message when the property cannot be read.
        		String maxSearchResult = "NNN"; // default 
        		
		    	try {
                    maxSearchResult = PropertiesManager.gInstance().getProperty( UI_PROPERTIES, MAX_SEARCH_RESULTS); 
                } catch (IOException e) {
                	SystemLog.getInstance().logError( this, e.getMessage(), e);
                } 
                
		        // The message takes two arguments: the maximum result count and a line break.
		        Object[] tokens = { maxSearchResult, "\n"};
		        
		        message = errors.getMessage( locale, key, tokens);
		    } else {
		    	message = errors.getMessage( key);
		    }
					
			transformer.setParameter("message", message);
		}

		// set the frame title for the page
		String frameTitle = labels.getMessage(FRAME_TITLE);

		// A blank translation leaves frameTitle unset, so the stylesheet default applies.
		if ((frameTitle != null) && (frameTitle.trim().length() > 0)) {
			transformer.setParameter(FRAME_TITLE, frameTitle);
		}

		// Check if we have to disable/enable the back and continue buttons.
		try {

			ScreenSequence screenSequence = ScreenSequence.getScreenSequence(req);

			// These steps only disable buttons; they never enable them. A one-step sequence
			// disables both. Any failure to read the sequence leaves the stylesheet defaults in
			// place.
			if (screenSequence != null && screenSequence.inSequence(req)) {
				// The back button should be disbled for the first screen always.
				if (screenSequence.isFirstStep(req)) {
					transformer.setParameter("useBack", FALSE);
				}

				// The continue button should be disbled for the last screen always.
				if (screenSequence.isLastStep(req)) {
					transformer.setParameter("useContinue", FALSE);
				}
			}
		} catch (Exception e) {
			/*
			 * We should not fail if we cannot set the options just because we cannot determine
			 * where we are in the workflow
			 */
		}
	} // setParameters

	/**
	 * This method takes the information for the my organization pages and passes the context of the current items so we
	 * know what opens work on the org tree structure.
	 * 
	 * @parameter transformer
	 * 
	 * @parameter req
	 * 
	 */
	private void setMyOrgTreeContext(Transformer transformer, HttpServletRequest req) {

		String shortcutContext = ShortCutContext.getShortCutContext(req);
		if ((shortcutContext != null) && (!shortcutContext.equals(""))) {

			// Matching is case sensitive; an unlisted shortcut sets no treeContext.
			if (shortcutContext.equals("managePeople")) {
				// The mapping below represents the context string value
				// of the selected component.
				transformer.setParameter(TREE_CONTEXT, "people_list");
			} else if (shortcutContext.equals("defineAccessControl")) {
				transformer.setParameter(TREE_CONTEXT, "aci_list");
			} else if (shortcutContext.equals("manageOrganization")) {
				transformer.setParameter(TREE_CONTEXT, "org_list");
			} else if (shortcutContext.equals("manageLocation")) {
				transformer.setParameter(TREE_CONTEXT, "location_list");
			} else if (shortcutContext.equals("manageOrgUnit")) {
				transformer.setParameter(TREE_CONTEXT, "orgunit_list");
			} else if (shortcutContext.equals("manageBusPartner")) {
				transformer.setParameter(TREE_CONTEXT, "bp_list");
			} else if (shortcutContext.equals("manageOrgRole")) {
				transformer.setParameter(TREE_CONTEXT, "org_role_list");
			}

			return;
		}
	}

	/**
	 * This method takes the information for the provisioning pages and passes the context of the current items so we
	 * know what opens work on the org tree structure.
	 * 
	 * @parameter transformer
	 * 
	 * @parameter req
	 * 
	 */
	private void setProvisioningTreeContext(Transformer transformer, HttpServletRequest req) {
		String shortcutContext = ShortCutContext.getShortCutContext(req);
		
		if ((shortcutContext != null) && (!shortcutContext.equals(""))) {

			if (shortcutContext.equals("manageService")) {
				transformer.setParameter(TREE_CONTEXT, "service_list");
			} else if (shortcutContext.equals("manageSysRole")) {
				transformer.setParameter(TREE_CONTEXT, "system_role_list");
			} else if (shortcutContext.equals("provisioningPolicy")) {
				transformer.setParameter(TREE_CONTEXT, "provisioning_policy_list");
			} else if (shortcutContext.equals("identityPolicy")) {
				transformer.setParameter(TREE_CONTEXT, "id_policy_list");
			} else if (shortcutContext.equals("PasswordPolicy")) {
				// The value must match exactly, including its leading capital.
				transformer.setParameter(TREE_CONTEXT, "password_policy_list");
			} else if (shortcutContext.equals("workflowDesign")) {
				transformer.setParameter(TREE_CONTEXT, "workflow_list");
			} else if (shortcutContext.equals("manageAccessControl")) {
				// Shares "aci_list" with defineAccessControl in the my organization tree.
				transformer.setParameter(TREE_CONTEXT, "aci_list");
			} else if (shortcutContext.equals("securityDomains")) {
				transformer.setParameter(TREE_CONTEXT, "sd_list");
			} else if (shortcutContext.equals("hostSelectionPolicy")) {
				transformer.setParameter(TREE_CONTEXT, "srv_sel_list");
			}
			
			return;
		}
	}

	/**
	 * This method takes the metadata and sets the alt text for these buttons and labels in these frames.
	 * 
	 * @param transformer -
	 *            The transformer used to set parameters.
	 * @param req -
	 *            The request object, essential to all activity even in this process.
	 */

	private void setOrgTreeAltText(Transformer transformer, HttpServletRequest req) {
		// The org tree alt text comes from the "Messages" bundle, not "Labels".
		Locale locale = LocaleUtil.getLocale(req);

		I18NMessage messages = new I18NMessage(locale, "Messages");

		String refreshAlt = messages.getMessage(ORGTREE_REFRESH_ALT_KEY);
		transformer.setParameter(ORGTREE_REFRESH_PARAM, refreshAlt);

		String closeAlt = messages.getMessage(ORGTREE_CLOSE_ALT_KEY);
		transformer.setParameter(ORGTREE_CLOSE_PARAM, closeAlt);

		String opentAlt = messages.getMessage(ORGTREE_OPEN_ALT_KEY);
		transformer.setParameter(ORGTREE_OPEN_PARAM, opentAlt);

		String plusHomeAlt = messages.getMessage(PLUS_HOME_ALT_KEY);
		transformer.setParameter(EXPAND_HOME_PARAM, plusHomeAlt);

		String minusHomeAlt = messages.getMessage(MINUS_HOME_ALT_KEY);
		transformer.setParameter(COLLAPSE_HOME_PARAM, minusHomeAlt);

		String org = messages.getMessage(ORG_TREE_ORG_KEY);
		transformer.setParameter(ORGTREE_ORG_PARAM, org);

		String orgUnit = messages.getMessage(ORG_TREE_ORGUNIT_KEY);
		transformer.setParameter(ORGTREE_OU_PARAM, orgUnit);

		String loc = messages.getMessage(ORG_TREE_LOCATION_KEY);
		transformer.setParameter(ORGTREE_LOC_PARAM, loc);

		String bp = messages.getMessage(ORG_TREE_BP_KEY);
		transformer.setParameter(ORGTREE_BP_PARAM, bp);

		String plusAlt = messages.getMessage(ORG_TREE_PLUS_KEY);
		transformer.setParameter(ORGTREE_PLUS_PARAM, plusAlt);

		String minusAlt = messages.getMessage(ORG_TREE_MINUS_KEY);
		transformer.setParameter(ORGTREE_MINUS_PARAM, minusAlt);

		String selectedAlt;
		String name = null;
		try {

			String target_type = NavigationHelper.getContainerType(req);
			// Only the exact type "Organization" uses the organization name; any other or null
			// type uses the business unit name.
			if ((target_type != null) && (target_type.equals("Organization")))
				name = NavigationHelper.getSelectedOrganizationName(req);
			else
				name = NavigationHelper.getSelectedBusinessUnitName(req);
		} catch (NavigationException navigationException) {

		}
		// A NavigationException or null name still yields the message, with an empty name
		// argument.
		if (name == null) {
			name = "";
		}
		String[] args = { name };


		selectedAlt = messages.getMessage(ORG_TREE_SELECTED_KEY, args);
		transformer.setParameter(SELECTED_UNIT_PARAM, selectedAlt);

	}
}
