/*
 * Builds the XML for a row of nine configuration tabs, each with a localized title and a
 * JavaScript link that switches to that tab's page. The constructor opens the shared tabSystem
 * element and at once renders every tab into a buffer. toXML, or the static getXML shortcut,
 * therefore returns an element that is still open. Its close comes only from getCloseTabsXML,
 * which the caller appends after any content that belongs inside the tab system. The selected tab
 * is marked and given an empty link, while every other tab links to its own page.
 */
package com.ibm.itim.webclient.home;

import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.LocaleUtil;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class ConfigurationTabs {
	/**
	 * Every non-selected tab's url is this prefix, one or more quoted arguments joined by COMMA,
	 * then END_PARENTHESIS; for the properties tab that yields
	 * javascript:switchToSelectedTabs('system_properties').
	 */
	private static final String JS_SWITCH_TAB_PREFIX = "javascript:switchToSelectedTabs('";
	/**
	 * Tab identifiers passed as selectedTab; they decide which tab is marked, not the render
	 * order, which places TAB_ENTITY_TYPE (7) before TAB_ENTITIES (3). A value outside 0 to 8
	 * marks no tab and gives every tab a link.
	 */
	public static final int TAB_ADOPTION_RULE = 0;
	public static final int TAB_UI_CUSTOMIZATION = 1;
	public static final int TAB_ADMINISTRATORS = 2;
	public static final int TAB_ENTITIES = 3; 
	public static final int TAB_PROPERTIES = 4;
	public static final int TAB_POLICY = 5;
	public static final int TAB_CHALLENGE_RESPONSE = 6;
	public static final int TAB_ENTITY_TYPE = 7;
	public static final int TAB_EXPORT_IMPORT = 8;

	/**
	 * Message keys looked up in the Labels resource bundle for the tab titles.
	 */
	public static final String KEY_ADOPTION_RULE = "adoptionRule";
	public static final String KEY_UI_CUSTOMIZE = "uiCustomize";
	public static final String KEY_SYS_ADMIN = "sysAdmin";
	public static final String KEY_ENTITY_CONFIG = "entityConfig";
	public static final String KEY_PROPERTIES = "properties";
	public static final String KEY_POLICY = "policyJoin";
	public static final String KEY_CHALLENGE_RESPONSE="challenge_response_l";
	public static final String KEY_ENTITY_TYPE_CONFIG = "entityTypeConfig";
	public static final String KEY_EXPORT_IMPORT = "EXPORTIMPORTTITLE";

	private static final String SELECTED = "selected";
	
	private static final String TRUE = "true";
	private static final String FALSE = "false";
	
	private static final String SUBMITBUTTON ="submitButton";
	private static final String NO_RESET ="no_reset";
	private static final String HIDDEN="hidden";
	
	private static final String TABSELECTED="tabselected";
	
	private static final String SHORTCUTCONTEXT="shortcutContext";
	private static final String COMMA = "','";
	private static final String END_PARENTHESIS = "')";
	
	private static final String EXPORT_IMPORT_URL = "export_data";
	private static final String OPERATION_ADMIN="?operation=admin";

	private StringBuffer m_sb;

	/**
	 * Static and shared by all instances; the constructor uses only its opening tag and
	 * getCloseTabsXML only its closing tag, so both halves name the same element.
	 */
	private static Tag m_tabSystem = new Tag("tabSystem");

	/**
	 * Rendering happens here, so the object is complete once constructed and toXML returns the
	 * same text however often it is called.
	 */
	public ConfigurationTabs(HttpServletRequest req, int selectedTab) {
		m_sb = new StringBuffer();
		m_sb.append(m_tabSystem.open());
		this.renderTabs(req, selectedTab);
	}
	public String toXML() {
		return m_sb.toString();
	}

	public static String getXML(HttpServletRequest req, int selectedTab) {
		return new ConfigurationTabs(req, selectedTab).toXML();
	}
	
	public static String getCloseTabsXML(){
		return m_tabSystem.close();
	}

	/**
	 * Each block creates a fresh tab element, adds selected="true" when selectedTab matches, then
	 * appends open tag, title, url and close tag in that order. For selectedTab = TAB_POLICY (5),
	 * the seventh tab emitted is marked with an empty url and the other eight carry switch links.
	 */
	private void renderTabs(HttpServletRequest req, int selectedTab) {
		// labels are in another resource file.
		Locale currentLocale = LocaleUtil.getLocale(req);
		I18NMessage i18NLabels = new I18NMessage(currentLocale, "Labels");
		
		Tag tab = new Tag("tab");
		if (selectedTab == TAB_ADOPTION_RULE) {
			tab.addAttribute(SELECTED, TRUE);
		}
		Tag title = new Tag("title", i18NLabels.getMessage(KEY_ADOPTION_RULE));
		// Reset to empty for each tab so the selected tab gets an empty url element rather than a
		// link to the page already shown.
		String href = "";
		if (selectedTab != TAB_ADOPTION_RULE){
			href = JS_SWITCH_TAB_PREFIX + "service_profiles_servlet" + END_PARENTHESIS;
		}
		Tag url = new Tag("url", href);
		m_sb.append(tab.open());
		m_sb.append(title.toString());
		m_sb.append(url.toString());
		m_sb.append(tab.close());

		tab = new Tag("tab");
		if (selectedTab == TAB_UI_CUSTOMIZATION) {
			tab.addAttribute(SELECTED, TRUE);
		}
		title = new Tag("title", i18NLabels.getMessage( KEY_UI_CUSTOMIZE));
	
		href = "";
		if (selectedTab != TAB_UI_CUSTOMIZATION)
			href = JS_SWITCH_TAB_PREFIX + "form_designer" + END_PARENTHESIS;
		url = new Tag("url", href);
		m_sb.append(tab.open());
		m_sb.append(title.toString());
		m_sb.append(url.toString());
		m_sb.append(tab.close());

		tab = new Tag("tab");
		if (selectedTab == TAB_ADMINISTRATORS) {
			tab.addAttribute(SELECTED, TRUE);
		}
		title = new Tag("title", i18NLabels.getMessage(KEY_SYS_ADMIN));
		
		href = "";
		// This link passes three arguments; with the empty middle one it becomes
		// javascript:switchToSelectedTabs('system_role_disp','','admin').
		if (selectedTab != TAB_ADMINISTRATORS)
			href = JS_SWITCH_TAB_PREFIX + "system_role_disp" + COMMA
			+ "" + COMMA + "admin" + END_PARENTHESIS;
		url = new Tag("url", href);
		m_sb.append(tab.open());
		m_sb.append(title.toString());
		m_sb.append(url.toString());
		m_sb.append(tab.close());

		tab = new Tag("tab");
		if (selectedTab == TAB_ENTITY_TYPE) {
			tab.addAttribute(SELECTED, TRUE);
		}
		title = new Tag("title", i18NLabels.getMessage( KEY_ENTITY_TYPE_CONFIG));
		
		href = "";
		if (selectedTab != TAB_ENTITY_TYPE)
			href = JS_SWITCH_TAB_PREFIX + "entityTypeConfig.jsp" + END_PARENTHESIS;
		url = new Tag("url", href);
		m_sb.append(tab.open());
		m_sb.append(title.toString());
		m_sb.append(url.toString());
		m_sb.append(tab.close());



		tab = new Tag("tab");
		if (selectedTab == TAB_ENTITIES) {
			tab.addAttribute(SELECTED, TRUE);
		}
		title = new Tag("title", i18NLabels.getMessage( KEY_ENTITY_CONFIG));
		
		href = "";
		if (selectedTab != TAB_ENTITIES)
			href = JS_SWITCH_TAB_PREFIX + "entity_list" + END_PARENTHESIS;
		url = new Tag("url", href);
		m_sb.append(tab.open());
		m_sb.append(title.toString());
		m_sb.append(url.toString());
		m_sb.append(tab.close());

		tab = new Tag("tab");
		if (selectedTab == TAB_PROPERTIES) {
			tab.addAttribute(SELECTED, TRUE);
		}
		title = new Tag("title", i18NLabels.getMessage( KEY_PROPERTIES));
		
		href = "";
		if (selectedTab != TAB_PROPERTIES)
			href = JS_SWITCH_TAB_PREFIX + "system_properties"
					+ END_PARENTHESIS;
		url = new Tag("url", href);
		m_sb.append(tab.open());
		m_sb.append(title.toString());
		m_sb.append(url.toString());
		m_sb.append(tab.close());

		tab = new Tag("tab");
		if (selectedTab == TAB_POLICY) {
			tab.addAttribute(SELECTED, TRUE);
		}
		title = new Tag("title", i18NLabels.getMessage(KEY_POLICY));
		href = "";
		if (selectedTab != TAB_POLICY)
			href = JS_SWITCH_TAB_PREFIX + "policy_join_directives"
					+ END_PARENTHESIS;
		url = new Tag("url", href);
		m_sb.append(tab.open());
		m_sb.append(title.toString());
		m_sb.append(url.toString());
		m_sb.append(tab.close());

		tab = new Tag("tab");
		
		if (selectedTab == TAB_CHALLENGE_RESPONSE) {
			tab.addAttribute(SELECTED, TRUE);
		}
		title = new Tag("title", i18NLabels.getMessage( KEY_CHALLENGE_RESPONSE));
		href = "";
		if (selectedTab != TAB_CHALLENGE_RESPONSE)
			href = JS_SWITCH_TAB_PREFIX + "challenge_response_config"
					+ END_PARENTHESIS;
		url = new Tag("url", href);
		m_sb.append(tab.open());
		m_sb.append(title.toString());
		m_sb.append(url.toString());
		m_sb.append(tab.close());

		tab = new Tag("tab");
		if (selectedTab == TAB_EXPORT_IMPORT) {
			tab.addAttribute(SELECTED, TRUE);
		}
		title = new Tag("title", i18NLabels.getMessage(KEY_EXPORT_IMPORT));
		
		href = "";
		if (selectedTab != TAB_EXPORT_IMPORT)
			href = JS_SWITCH_TAB_PREFIX + EXPORT_IMPORT_URL
					+ END_PARENTHESIS;
		url = new Tag("url", href);
		m_sb.append(tab.open());
		m_sb.append(title.toString());
		m_sb.append(url.toString());
		m_sb.append(tab.close());
	}
}
