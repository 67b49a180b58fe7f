/*
 * Serves the post office (store and forward) properties page as XML, with two tabs: a general tab
 * with an enable checkbox and a collection interval, and an aggregate message tab with subject,
 * text body and HTML body. service drives each request, first checking the session and
 * administrator access, then loading or merging state, then either saving or rendering the page.
 * The working POConfiguration and NotificationTemplate are held across requests in the session
 * attributes "poconfig_obj" and "template_obj". They are fetched from a TenantPropertiesManager
 * bean on the first visit, updated in place from each posted tab, and written back and removed
 * from the session on save. createPropertiesScreen builds the page through getTabs and one of the
 * two screen builders, which read those same session objects.
 */
package com.ibm.itim.webclient.properties;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManager;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.NotificationTemplate;
import com.ibm.itim.dataservices.model.domain.POConfiguration;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.home.ConfigurationTabs;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Locale;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Edits are staged in the HTTP session between requests, so each browser session holds one pending
 * copy of the configuration and template until a save clears it.
 */
public class PostOfficePropertiesServlet extends ListRenderingServlet
		implements PostOfficeConstants {

	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		setUTF8ContentType(res);
		// Passing false means no new session is created, so a null here means the user has no live
		// session, treated below as a timeout.
		HttpSession session = req.getSession(false);

		getUserAuthInfo(req);
		String uiContext = UIContext.getUIContext(req);
		Locale locale = getLocale(req);
		I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
		String errorMsg = null;
		if (session == null) {
			String message = i18NMessage
					.getMessage("main.jsp.sessionTimeout");
			includeToLogon(req, res, message);
			return;
		} else if (!isSystemAdmin(req)
				&& uiContext.equalsIgnoreCase("configuration")) {
			// Only the "configuration" UI context needs a system administrator; in any other
			// context a non-administrator falls through to the page.
			String message = i18NMessage
					.getMessage("com.ibm.itim.apps.ejb.organization.ACCESS_DENIED");
			includeToLogon(req, res, message);
			return;
		}

		// get request parameters
		String tabSelected = req.getParameter("tab_index");
		// tabSelected chooses which tab to render and is compared against "aggregate_message",
		// while tabName names the form just posted and matches the hidden tab_name values written
		// by the screen builders ("GENERAL_TAB" or "AGGREGATE_MESSAGE_TAB").
		String tabName = req.getParameter("tab_name");
		String content = null;
		String operation = req.getParameter("operation");

		POConfiguration poConfig = null;
		NotificationTemplate template = null;

		// Both are null on the first visit and again after a save, because saveConfiguration
		// removes them from the session.
		poConfig = (POConfiguration) session.getAttribute("poconfig_obj");
		template = (NotificationTemplate) session.getAttribute("template_obj");

		boolean isSaving = operation != null && operation.equals("save");
		boolean isTesting = operation != null && operation.equals("test");

		try {
			Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject authObject = AuthenticationObjectExtractor
					.getAuthenticationObject(subject);

			// get POConfiguration
			if (poConfig == null) {
				// First visit: load the stored configuration from the server and cache it so later
				// tab switches edit the same object.
				poConfig = getPOConfiguration(authObject);
				session.setAttribute("poconfig_obj", poConfig);
			} else {
				// When saving, the merge is left to saveConfiguration, which reads the posted tab
				// itself, so the fields are not parsed twice.
				if ("GENERAL_TAB".equals(tabName) && !isSaving) {
					poConfig = getPOConfigFromRequest(req);
				}
			}

			// get notification template
			if (template == null) {
				// The template is fetched the same way; it may come back null, in which case null
				// is cached and the next request tries the server again. On later requests,
				// template fields are read only when store and forward is enabled, because the
				// textareas are rendered disabled otherwise and disabled fields are not posted, so
				// reading them would clear the template.
				template = getPONotificationTemplate(authObject);
				session.setAttribute("template_obj", template);
			} else {
				// POConfig is enabled and this is the aggregate message tab
				if (poConfig.isPOEnabled()
						&& "AGGREGATE_MESSAGE_TAB".equals(tabName)) {
					// get template from request
					template = getPONotificationTemplateFromRequest(req);
				}
			}

			// With no tab_index the default "GENERAL_TAB" is not equal to "aggregate_message", so
			// the general tab is rendered.
			if (tabSelected == null || tabSelected.equals(""))
				tabSelected = "GENERAL_TAB";

			// A save persists both objects and then includes the system properties page in place
			// of this one; the return skips rendering this screen.
			if (errorMsg == null && isSaving) {
				saveConfiguration(req);
				req.setAttribute("target", "system_properties");
				getServletContext().getRequestDispatcher("/system_properties")
						.include(req, res);
				return;
			}
		} catch (AppProcessingException e) {
			// The localized error travels to createPropertiesScreen as the ERR_MSG request
			// attribute, and the page is re-rendered with the session objects as far as they were
			// updated before the failure.
			errorMsg = i18NMessage.getMessage(e.getMessageId(), e.getTokens());
			req.setAttribute("ERR_MSG", errorMsg);
			if (tabName != null)
				tabSelected = tabName;

		} catch (ApplicationException e) {
			// Save failures arrive here already wrapped as ApplicationException by
			// saveConfiguration.
			errorMsg = i18NMessage.getMessage(e.getMessageId(), e.getTokens());
			req.setAttribute("ERR_MSG", errorMsg);
			if (tabName != null)
				tabSelected = tabName;
		}

		if (tabSelected != null) {
			if (tabSelected.equals("aggregate_message")) {
				content = createPropertiesScreen(req, "aggregate_message",
						isTesting);
			} else {
				content = createPropertiesScreen(req, "general", isTesting);
			}
		}
		// Hands the built page XML to the inherited toHtml for output.
		toHtml(content, req, res);
		return;
	}

	/**
	 * Updates the session's POConfiguration in place from the general tab fields and returns the
	 * same object; it throws when the session holds no configuration.
	 */
	private POConfiguration getPOConfigFromRequest(HttpServletRequest req)
			throws AppProcessingException {
		HttpSession session = req.getSession(false);
		POConfiguration poConfig = (POConfiguration) session
				.getAttribute("poconfig_obj");
		req.getParameter("tab_name");
		String errMsg = null;
		if (poConfig != null) {
			String storeForward = req.getParameter("store_forward_enable");
			String interval = req.getParameter("collection_interval");
			// An HTML checkbox with no value attribute posts "on" when checked and nothing when
			// unchecked, so a missing parameter means disabled.
			boolean isStoreForwardEnabled = storeForward != null
					&& storeForward.equals("on");
			poConfig.setPOEnabled(isStoreForwardEnabled);
			// The interval is parsed only when enabled, because the field is disabled otherwise
			// and arrives as null. For example, "15" stores 15, while "abc" stores 0 and raises
			// DELIVERY_INTERVAL_NOT_INTEGER.
			if (isStoreForwardEnabled) {
				try {
					poConfig.setPODeliveryInterval(Integer.parseInt(interval));
				} catch (NumberFormatException nfe) {
					errMsg = "DELIVERY_INTERVAL_NOT_INTEGER";
					poConfig.setPODeliveryInterval(0);
				}
			}
			// The session is updated before the error is thrown, so after a bad interval the
			// redisplayed form shows 0 and the enable state just posted.
			session.setAttribute("poconfig_obj", poConfig);
			if (errMsg != null)
				throw new AppProcessingException(errMsg);

			return poConfig;
		} else {
			throw new AppProcessingException("NO_POCONFIG_OBJ_IN_SESSION");
		}
	}

	/**
	 * Copies the three posted message fields into the session's template in place and returns it;
	 * it throws when the session holds no template.
	 */
	private NotificationTemplate getPONotificationTemplateFromRequest(
			HttpServletRequest req) throws AppProcessingException {
		HttpSession session = req.getSession(false);
		NotificationTemplate template = (NotificationTemplate) session
				.getAttribute("template_obj");
		req.getParameter("tab_name");
		if (template != null) {
			String subject = req.getParameter("subject");
			String textBody = req.getParameter("textBody");
			String htmlBody = req.getParameter("htmlBody");
			// An empty field becomes null, so clearing a textarea removes the value instead of
			// storing an empty string.
			if (subject != null && subject.equals(""))
				subject = null;
			template.setSubject(subject);
			if (textBody != null && textBody.equals(""))
				textBody = null;
			template.setTextBody(textBody);
			if (htmlBody != null && htmlBody.equals(""))
				htmlBody = null;
			template.setHTMLBody(htmlBody);
			session.setAttribute("template_obj", template);
			return template;
		} else
			throw new AppProcessingException("NO_TEMPLATE_OBJ_IN_SESSION");
	}

	/**
	 * Merges the last posted tab into the session objects, writes both the configuration and the
	 * template through the manager, and wraps every failure as ApplicationException for service to
	 * display.
	 */
	private void saveConfiguration(HttpServletRequest req)
			throws ApplicationException {
		HttpSession session = req.getSession(false);
		getUserAuthInfo(req);
		POConfiguration poConfig = (POConfiguration) session
				.getAttribute("poconfig_obj");
		NotificationTemplate template = (NotificationTemplate) session
				.getAttribute("template_obj");
		String tabName = req.getParameter("tab_name");
		try {
			
			Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject authObject = AuthenticationObjectExtractor
					.getAuthenticationObject(subject);

			// update the session objects from the request
			if (tabName.equals("GENERAL_TAB")) {
				// Only the tab that was posted is merged; the other tab's edits were already
				// merged into the session objects when the user switched away from it.
				poConfig = getPOConfigFromRequest(req);
			} else {
				// POConfig is enabled and this is the aggregate message tab
				if (poConfig.isPOEnabled()
						&& tabName.equals("AGGREGATE_MESSAGE_TAB")) {
					// get template from request
					template = getPONotificationTemplateFromRequest(req);
				}
			}
			TenantPropertiesManager manager = getTenantPropertiesMgr();
			// Both objects are written on every save, whichever tab was posted.
			manager.setPOConfiguration(authObject, poConfig);
			manager.setPONotificationTemplate(authObject, template);
			// The cached objects are dropped only after both writes succeed, so the next visit
			// reloads from the server; if a write fails, the staged edits stay in the session for
			// the error redisplay.
			session.removeAttribute("poconfig_obj");
			session.removeAttribute("template_obj");
		} catch (NamingException e) {
			logError("saveConfiguration", e);
			throw new ApplicationException(e.getMessage());
		} catch (CreateException e) {
			logError("saveConfiguration", e);
			throw new ApplicationException(e.getMessage());
		} catch (RemoteException e) {
			logError("saveConfiguration", e);
			// A remote failure is turned into a message ID and tokens so service can localize it,
			// while naming and create failures carry only their raw message.
			StandardExceptionParameters stdExParams = new StandardExceptionParameters(
					e);
			throw new ApplicationException(stdExParams.getMessageId(),
					stdExParams.getTokens());
		} catch (AppProcessingException e) {
			logError("saveConfiguration", e);
			throw new ApplicationException(e.getMessageId(), e.getTokens());
		}
	}

	/**
	 * Builds the page XML in a fixed order: page and head with the path, then the body with
	 * configuration tabs, cue, help icon and a form holding the buttons, any error and the tab
	 * system, then the closing tags. Each open tag is closed in reverse order.
	 */
	public String createPropertiesScreen(HttpServletRequest req,
			String selectedTab, boolean isTesting) {
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		new I18NMessage(locale, "Messages");
		StringBuffer sb = new StringBuffer();
		Tag page = new Tag("page");
		page.addAttribute("name", "postoffice_properties");
		page.addAttribute("UIContext", "configuration");
		sb.append(page.open());

		Tag head = new Tag("head");
		sb.append(head.open());

		String pathText = Path.getPath(locale, UIContext.getPathBase(req),
				labels.getMessage("systemProperties"));
		String pathFinalText = labels.getMessage("POST_OFFICE_PATH");
		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		sb.append(pathInfo.open());
		Tag path = new Tag("path", unescapePercent20(pathText));
		sb.append(path.toString());
		Tag pathFinal = new Tag("finalPath", unescapePercent20(TextUtility
				.escapeSpecialCharacters(pathFinalText)));
		sb.append(pathFinal.toString());
		sb.append(pathInfo.close());
		sb.append(head.close());
		Tag body = new Tag("body");
		// add default attribute
		body.addAttribute("name", "body");
		sb.append(body.open());
		// The argument 4 selects this page's position among the configuration tabs.
		sb.append(ConfigurationTabs.getXML(req, 4));

		// add cue
		String cueText = labels.getMessage("POST_OFFICE_PROPERTIES_CUE");
		Tag cue = new Tag("cue", cueText);
		sb.append(cue.toString());

		sb.append(HelpUtil.constructHelpIcon(getServletConfig()
				.getServletContext(), req,
				"CONFIGURATION_PROPERTIES_POSTOFFICE"));

		Tag form = new Tag("form");
		form.addAttribute("submitButton", "false");
		form.addAttribute("no_reset", "true");
		body.addAttribute("action", "main.jsp");
		sb.append(form.open());

		// add test button
		if (selectedTab.equals("aggregate_message")) {
			Tag buttonTest = new Tag("button");
			sb.append(buttonTest.open());

			Tag url1 = new Tag("url", ("javascript:testPostOffice()"));
			sb.append(url1.toString());

			Tag alt1 = new Tag("alt", labels.getMessage("testAlt"));
			sb.append(alt1.toString());

			Tag image1 = new Tag("image", "buttontest");
			sb.append(image1.toString());

			Tag command1 = new Tag("command", "TEST_POST_OFFICE_ACTION");
			sb.append(command1.toString());
			sb.append(buttonTest.close());
		}

		// add done button
		Tag buttonDone = new Tag("button");
		sb.append(buttonDone.open());

		// Done calls the save operation, which service handles through saveConfiguration.
		Tag url2 = new Tag("url",
				"javascript:switchToSelectedTabs('postoffice_properties','','save')");
		sb.append(url2.toString());

		Tag alt2 = new Tag("alt", labels.getMessage("doneAlt"));
		sb.append(alt2.toString());

		Tag image2 = new Tag("image", "buttondone");
		sb.append(image2.toString());

		Tag command2 = new Tag("command", "SAVE_POST_OFFICE_ACTION");
		sb.append(command2.toString());

		sb.append(buttonDone.close());

		// add cancel button
		Tag buttonCancel = new Tag("button");
		sb.append(buttonCancel.open());

		Tag url3 = new Tag("url",
				"javascript:switchToSelectedTabs('system_properties')");
		sb.append(url3.toString());

		Tag alt3 = new Tag("alt", labels.getMessage("cancelAlt"));
		sb.append(alt3.toString());

		Tag image3 = new Tag("image", "buttoncancel");
		sb.append(image3.toString());

		sb.append(buttonCancel.close());
		// ERR_MSG is set only by the catch blocks in service; it is emitted as a hidden "message"
		// input so the client can show it.
		String errMsg = (String) req.getAttribute("ERR_MSG");
		if (errMsg != null) {
			Tag input = new Tag("input");
			input.addAttribute("type", "hidden");
			input.addAttribute("name", "message");
			input.addAttribute("value", errMsg);
			sb.append(input.open(true));
		}

		sb.append(getTabs(req, selectedTab));

		// </form>
		sb.append(form.close());

		// close html
		sb.append(ConfigurationTabs.getCloseTabsXML());
		sb.append(body.close());
		sb.append(page.close());
		return sb.toString();
	}

	/**
	 * Writes both tab headers and only the selected tab's content. The selected tab gets
	 * selected="true" and an empty link, and the other links back here with 'general' or
	 * 'aggregate_message', the same values service tests tabSelected against.
	 */
	private String getTabs(final HttpServletRequest req, String selectedTab) {
		Locale locale = LocaleUtil.getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		StringBuffer sb = new StringBuffer("");
		Tag tabsystem = new Tag("tabSystem");
		sb.append(tabsystem.open());

		Tag tab = new Tag("tab");
		if (selectedTab.equals("general"))
			tab.addAttribute("selected", "true");
		Tag title = new Tag("title", labels.getMessage("GENERAL_TAB"));
		String href = "";
		if (!selectedTab.equals("general"))
			href = "javascript:switchToSelectedTabs('postoffice_properties','general')";

		Tag url = new Tag("url", href);
		sb.append(tab.open());
		sb.append(title.toString());
		sb.append(url.toString());
		sb.append(tab.close());
		
		tab = new Tag("tab");
		if (selectedTab.equals("aggregate_message"))
			tab.addAttribute("selected", "true");
		title = new Tag("title", labels.getMessage("AGGREGATE_MESSAGE_TAB"));
		href = "";
		if (!selectedTab.equals("aggregate_message"))
			href = "javascript:switchToSelectedTabs('postoffice_properties','aggregate_message')";

		url = new Tag("url", href);
		sb.append(tab.open());
		sb.append(title.toString());
		sb.append(url.toString());
		sb.append(tab.close());

		// Any value other than "general" renders the aggregate message screen.
		if (selectedTab.equals("general"))
			sb.append(getGeneralScreenXML(req));
		else
			sb.append(getAggregateMessageScreenXML(req));

		
		// end of tab system 
		sb.append(tabsystem.close());

		return sb.toString();
	}

	/**
	 * Renders the enable checkbox and interval field from the session configuration; with no
	 * configuration the box is unchecked and the interval is empty and enabled.
	 */
	private String getGeneralScreenXML(final HttpServletRequest req) {
		Locale locale = LocaleUtil.getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		POConfiguration poConfig = (POConfiguration) req.getSession(false)
				.getAttribute("poconfig_obj");
		StringBuffer sb = new StringBuffer();
		Tag configForm = new Tag("form");
		configForm.addAttribute("submitButton", "false");
		configForm.addAttribute("no_reset", "true");
		sb.append(configForm.open());

		// Start of Store and Forward Enable checkbox
		Tag formElement = new Tag("formElement");
		formElement.addAttribute("label", labels
				.getMessage("ENABLE_STORE_FORWARDING_LABEL"));
		sb.append(formElement.open());

		Tag input1 = new Tag("input");
		input1.addAttribute("name", "store_forward_enable");
		input1.addAttribute("type", "checkbox");
		if (poConfig != null && poConfig.isPOEnabled()) {
			input1.addAttribute("checked", "true");
		}
		// This client-side toggle mirrors the server rule that the interval is used only while
		// store and forward is enabled.
		input1
				.addAttribute("onClick",
						"javascript:form.collection_interval.disabled = (form.store_forward_enable.checked != true);");
		sb.append(input1.toString());
		sb.append(formElement.close());

		// Collection interval text box
		formElement = new Tag("formElement");
		formElement.addAttribute("label", labels
				.getMessage("COLLECTION_INTERVAL_LABEL"));
		sb.append(formElement.open());

		Tag input2 = new Tag("input");
		input2.addAttribute("name", "collection_interval");
		// A disabled interval is not posted, which is why getPOConfigFromRequest parses it only
		// when the checkbox is on.
		if (poConfig != null && !poConfig.isPOEnabled()) {
			input2.addAttribute("disabled", "true");
		}
		input2.addAttribute("type", "text");
		if (poConfig != null)
			input2.addAttribute("value", new Integer(poConfig
					.getPODeliveryInterval()).toString());

		sb.append(input2.toString());
		sb.append(formElement.close());

		// This hidden tab_name tells service and saveConfiguration on the next post that the
		// general fields are present.
		Tag hiddenField1 = new Tag("input");
		hiddenField1.addAttribute("type", "hidden");
		hiddenField1.addAttribute("name", "tab_name");
		hiddenField1.addAttribute("value", "GENERAL_TAB");
		sb.append(hiddenField1.toString());

		// end of config form
		sb.append(configForm.close());
		return sb.toString();
	}

	/**
	 * Renders the three message textareas filled from the session template; the configuration must
	 * be in the session, since its enable flag is read directly to disable all three fields.
	 */
	private String getAggregateMessageScreenXML(final HttpServletRequest req) {
		Locale locale = LocaleUtil.getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		POConfiguration poConfig = (POConfiguration) req.getSession(false)
				.getAttribute("poconfig_obj");
		NotificationTemplate template = (NotificationTemplate) req.getSession(
				false).getAttribute("template_obj");

		StringBuffer sb = new StringBuffer();
		Tag form = new Tag("form");
		form.addAttribute("submitButton", "false");
		form.addAttribute("no_reset", "true");
		sb.append(form.open());

		Tag subject = new Tag("formElement");
		subject.addAttribute("label", (new StringBuffer().append(
				labels.getMessage("SUBJECT")).append(":")).toString());
		sb.append(subject.open());

		Tag subjectTA = new Tag("textarea");
		subjectTA.addAttribute("name", "subject");
		subjectTA.addAttribute("rows", "2");
		subjectTA.addAttribute("cols", "60");
		subjectTA.addAttribute("dir", "ltr");
		if (!poConfig.isPOEnabled()) {
			subjectTA.addAttribute("disabled", "true");
		}
		sb.append(subjectTA.open());
		if (template != null) {
			String subjectValue = template.getSubject();
			if (subjectValue != null) {
				// Stored text is escaped before it goes into the XML, so markup in a template body
				// shows as text and does not break the page.
				sb
						.append(TextUtility
								.escapeSpecialCharacters(subjectValue));
			}
		}
		sb.append(subjectTA.close());

		sb.append(subject.close());

		Tag textBody = new Tag("formElement");
		textBody.addAttribute("label", (new StringBuffer().append(
				labels.getMessage("TEXT_BODY")).append(":")).toString());
		sb.append(textBody.open());

		Tag textBodyTA = new Tag("textarea");
		textBodyTA.addAttribute("name", "textBody");
		textBodyTA.addAttribute("rows", "4");
		textBodyTA.addAttribute("cols", "60");
		textBodyTA.addAttribute("dir", "ltr");
		if (!poConfig.isPOEnabled()) {
			textBodyTA.addAttribute("disabled", "true");
		}
		sb.append(textBodyTA.open());
		if (template != null) {
			String textBodyValue = template.getTextBody();
			if (textBodyValue != null) {
				sb.append(TextUtility.escapeSpecialCharacters(textBodyValue));
			}
		}
		sb.append(textBodyTA.close());

		sb.append(textBody.close());

		Tag htmlBody = new Tag("formElement");
		htmlBody.addAttribute("label", (new StringBuffer().append(
				labels.getMessage("HTML_BODY")).append(":")).toString());
		sb.append(htmlBody.open());

		Tag htmlBodyTA = new Tag("textarea");
		htmlBodyTA.addAttribute("name", "htmlBody");
		htmlBodyTA.addAttribute("rows", "4");
		htmlBodyTA.addAttribute("cols", "60");
		htmlBodyTA.addAttribute("dir", "ltr");
		if (!poConfig.isPOEnabled()) {
			htmlBodyTA.addAttribute("disabled", "true");
		}
		sb.append(htmlBodyTA.open());
		if (template != null) {
			String htmlBodyValue = template.getHTMLBody();
			if (htmlBodyValue != null) {
				sb.append(TextUtility.escapeSpecialCharacters(htmlBodyValue));
			}
		}
		sb.append(htmlBodyTA.close());

		sb.append(htmlBody.close());

		// Marks the post as coming from this tab, so the template fields are merged on the next
		// request.
		Tag hiddenField1 = new Tag("input");
		hiddenField1.addAttribute("type", "hidden");
		hiddenField1.addAttribute("name", "tab_name");

		hiddenField1.addAttribute("value", "AGGREGATE_MESSAGE_TAB");
		sb.append(hiddenField1.toString());

		// end of config form
		sb.append(form.close());

		return sb.toString();
	}

	/**
	 * Forwards the request to the given page.
	 */
	private void forwardPage(HttpServletRequest req, HttpServletResponse res,
			String page) throws ServletException {
		// Any failure in the forward is logged as a warning and rethrown as a ServletException
		// without a cause.
		SystemLog systemLog = SystemLog.getInstance();
		try {
			getServletContext().getRequestDispatcher("/" + page).forward(req,
					res);
		} catch (Exception e) {
			systemLog.logWarning(this, null, e);
			throw new ServletException();
		}
	}

	/**
	 * Includes the logon page, which shows the message.
	 */
	private void includeToLogon(HttpServletRequest req,
			HttpServletResponse res, String message) throws ServletException,
			IOException {
		// The message is passed to the logon page as the request attribute "message"; an include
		// is used so this servlet still owns the response.
		req.setAttribute("message", message);
		getServletContext().getRequestDispatcher("/logon").include(req,
				res);
	}

	/**
	 * Caches the bean home interface class after the first lookup; it is loaded by name in
	 * getTenantPropertiesMgr when still null.
	 */
	static Class tenantPropertiesManagerHomeClass;

	private TenantPropertiesManager getTenantPropertiesMgr()
			throws NamingException, RemoteException, CreateException {
		// Looks up the home under "enroleejb.TenantPropertiesManagerHome" and creates a new
		// manager bean on every call, so each load and save uses its own instance.
		TenantPropertiesManagerHome tenantPropertiesManagerHome = (TenantPropertiesManagerHome) EJBFactory
				.getHome(
						"enroleejb.TenantPropertiesManagerHome",
						tenantPropertiesManagerHomeClass == null ? (tenantPropertiesManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.properties.TenantPropertiesManagerHome"))
								: tenantPropertiesManagerHomeClass);

		TenantPropertiesManager tenantPropertiesMgr = tenantPropertiesManagerHome
				.create();
		return tenantPropertiesMgr;
	}

	/**
	 * Fetches the stored configuration. Every lookup, creation, remote or authorization failure is
	 * logged and rethrown as AppProcessingException with only the original message text.
	 */
	private POConfiguration getPOConfiguration(final AuthenticationObject authObject)
			throws AppProcessingException {
		try {
			TenantPropertiesManager tenantPropsManager = getTenantPropertiesMgr();
			return tenantPropsManager.getPOConfiguration(authObject);
		} catch (NamingException e) {
			logError("getPOConfiguration", e);
			throw new AppProcessingException(e.getMessage());
		} catch (CreateException e) {
			logError("getPOConfiguration", e);
			throw new AppProcessingException(e.getMessage());
		} catch (RemoteException e) {
			logError("getPOConfiguration", e);
			throw new AppProcessingException(e.getMessage());
		} catch (AppProcessingException e) {
			logError("getPOConfiguration", e);
			throw new AppProcessingException(e.getMessage());
		} catch (AuthorizationException e) {
			logError("getPOConfiguration", e);
			throw new AppProcessingException(e.getMessage());
		}
	}

	/**
	 * Same as getPOConfiguration for the aggregate message template, except that a
	 * NullPointerException yields null. service then caches null, and the screen shows empty
	 * textareas.
	 */
	private NotificationTemplate getPONotificationTemplate(AuthenticationObject authObject)
			throws AppProcessingException {
		try {
			TenantPropertiesManager tenantPropsManager = getTenantPropertiesMgr();
			return tenantPropsManager.getPONotificationTemplate(authObject);
		} catch (NamingException e) {
			logError("getPONotificationTemplate", e);
			throw new AppProcessingException(e.getMessage());
		} catch (CreateException e) {
			logError("getPONotificationTemplate", e);
			throw new AppProcessingException(e.getMessage());
		} catch (RemoteException e) {
			logError("getPONotificationTemplate", e);
			throw new AppProcessingException(e.getMessage());
		} catch (AppProcessingException e) {
			logError("getPONotificationTemplate", e);
			throw new AppProcessingException(e.getMessage());
		} catch (AuthorizationException e) {
			logError("getPONotificationTemplate", e);
			throw new AppProcessingException(e.getMessage());
		} catch (NullPointerException e) {
			e.printStackTrace();
			return null;
		}
	}

	private DistinguishedName stringToDN(final String dnStr) {
		return new DistinguishedName(dnStr);
	}

	private void logError(String methodName, Exception e) {
		// Reports the failure through the inherited traceException, tagged with the calling
		// method's name.
		traceException(methodName, e, null);
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, an Error, so getTenantPropertiesMgr need
	 * not declare ClassNotFoundException.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
