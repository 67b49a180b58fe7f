/*
 * Builds the XML for a two-tab bar on the dynamic-role page, with a role-detail tab and a
 * user-list tab. The constructor opens a tabSystem tag and renders both tabs; toString returns the
 * text built so far, and the caller must append close() to end the tag. The selected tab is marked
 * selected and gets an empty url, while the other tab links through switchToSelectedTabs to
 * dynamic_role_add_modify.
 */
package com.ibm.itim.webclient.role;

import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.LocaleUtil;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

class DynamicRoleTabs {
	private static final String JS_PREFIX_SWITCH_TAB =
		"javascript:switchToSelectedTabs('";
	static final int TAB_ROLE_DETAIL = 0;
	static final int TAB_USER_LIST = 1;
	private static final String KEY_ROLE_DETAIL = "orgRoleDetail";

	private static final String KEY_USER_LIST = "userList";
	private static final String SELECTED = "selected";
	private static final String COMMA = "','";
	private static final String END_PARENTHESIS = "')";
	/**
	 * Shared static tag whose open and close text wrap the tabs of every instance.
	 */
	private static Tag m_tabsystem = new Tag("tabSystem");
	private StringBuffer m_sb = new StringBuffer("");

	DynamicRoleTabs(HttpServletRequest req, int selectedTab) {
		m_sb.append(m_tabsystem.open());

		renderTabs(req, selectedTab);
	}

	public String toString() {
		return m_sb.toString();
	}

	String close() {
		return m_tabsystem.close();
	}

	private void renderTabs(HttpServletRequest req, int selectedTab) {
		Locale currentLocale = LocaleUtil.getLocale(req);
		I18NMessage i18NLabels =
			new I18NMessage(currentLocale, "Labels");

		// role detail tab
		Tag tab = new Tag("tab");
		if (selectedTab == TAB_ROLE_DETAIL) {
			tab.addAttribute(SELECTED, "true");
		}
		Tag title = new Tag("title", i18NLabels.getMessage(KEY_ROLE_DETAIL));
		String href = "";
		if (selectedTab != TAB_ROLE_DETAIL) {
			// When the user-list tab is selected this yields
			// javascript:switchToSelectedTabs('dynamic_role_add_modify','','modify'), with an
			// empty middle argument.
			href =
				JS_PREFIX_SWITCH_TAB
					+ "dynamic_role_add_modify"
					+ COMMA
					+ COMMA
					+ "modify"
					+ END_PARENTHESIS;
		}
		Tag url = new Tag("url", href);
		m_sb.append(tab.open());
		m_sb.append(title.toString());
		m_sb.append(url.toString());
		m_sb.append(tab.close());

		// user list tab
		tab = new Tag("tab");
		if (selectedTab == TAB_USER_LIST) {
			tab.addAttribute(SELECTED, "true");
		}
		title = new Tag("title", i18NLabels.getMessage(KEY_USER_LIST));
		href = "";
		// When the role-detail tab is selected this tab links with the mode "userList" in the same
		// form.
		if (selectedTab != TAB_USER_LIST) {
			href =
				JS_PREFIX_SWITCH_TAB
					+ "dynamic_role_add_modify"
					+ COMMA
					+ COMMA
					+ "userList"
					+ END_PARENTHESIS;
		}
		url = new Tag("url", href);
		m_sb.append(tab.open());
		m_sb.append(title.toString());
		m_sb.append(url.toString());
		m_sb.append(tab.close());
	}
}
