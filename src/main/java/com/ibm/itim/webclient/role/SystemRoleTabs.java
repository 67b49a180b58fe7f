package com.ibm.itim.webclient.role;

import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.LocaleUtil;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Helper class to create the tabs on the system role edit pages.
 */
public class SystemRoleTabs {
    // prefix for the javascript call to switch tabs
    private static final String JS_SWITCH_TAB_PREFIX = "javascript:switchToSelectedTabs('";

    // tab indicies
    public static final int TAB_USER_LIST = 0;
    public static final int TAB_ROLE_DETAIL = 1;

    // static final strings
    private static final String KEY_USER_LIST = "userList";

    private static final String KEY_ROLE_DETAIL = "roleDetail";

    private static final String SELECTED = "selected";

    private static final String TRUE = "true";

    private static final String FALSE = "false";

    private static final String SUBMITBUTTON = "submitButton";

    private static final String NO_RESET = "no_reset";

    private static final String HIDDEN = "hidden";

    private static final String TABSELECTED = "tabselected";

    private static final String SHORTCUTCONTEXT = "shortcutContext";

    private static final String COMMA = "','";

    private static final String END_PARENTHESIS = "')";

    private static final String OPERATION_ADMIN = "?operation=admin";

    // static tag type
    private static Tag m_tabsystem = new Tag("tabSystem");

    // sb to render xml
    private StringBuffer m_sb;

    /**
     * constructor
     *
     * @param req
     *            - HttpServletRequest
     * @param selectedTab tab
     */
    public SystemRoleTabs(HttpServletRequest req, int selectedTab) {
        m_sb = new StringBuffer("");
        // open tabs tag
        m_sb.append(m_tabsystem.open());
        renderTabs(req, selectedTab);
    }

    /**
     * Convert the SystemRoleTabs to a String that represents it in XML form
     *
     * @return the XML form
     */
    public String toXML() {
        return m_sb.toString();
    }

    /**
     * Create an xml-string of the tabs in the ui
     *
     * @param req
     *            HttpServletRequest
     * @param selectedTab indicator
     * @return a <code>String</code> with the tabs in xml
     */
    public static String getXML(HttpServletRequest req, int selectedTab) {
        SystemRoleTabs tabs = new SystemRoleTabs(req, selectedTab);
        return tabs.toXML();
    }

    /**
     * close the tabs tag
     * 
     * @return tab in string format
     */
    public static String getCloseTabsXML() {
        return m_tabsystem.close();
    }

    // render each tab, with javascript to switch to that tab
    private void renderTabs(HttpServletRequest req, int selectedTab) {
        Locale currentLocale = LocaleUtil.getLocale(req);

        // for the labels
        I18NMessage i18NLabels = new I18NMessage(currentLocale, "Labels");

        Tag tab = new Tag("tab");

        if (selectedTab == TAB_USER_LIST) {
            // selected tab
            tab.addAttribute(SELECTED, TRUE);
        }
        Tag title = new Tag("title", i18NLabels.getMessage(KEY_USER_LIST));
        String href = "";

        if (selectedTab != TAB_USER_LIST) {
            // the currently selected tab gets an empty href
            href = "javascript:switchToSelectedTabs('system_role_disp','userList')";
        }
        Tag url = new Tag("url", href);

        m_sb.append(tab.open());
        m_sb.append(title.toString());
        m_sb.append(url.toString());

        m_sb.append(tab.close());

        tab = new Tag("tab");
        if (selectedTab == TAB_ROLE_DETAIL) {
            // selected tab
            tab.addAttribute(SELECTED, TRUE);
        }
        title = new Tag("title", i18NLabels.getMessage(KEY_ROLE_DETAIL));
        href = "";

        if (selectedTab != TAB_ROLE_DETAIL) {
            // the currently selected tab gets an empty href
            href = "javascript:switchToSelectedTabs('system_role_disp','roleDetail')";
        }

        url = new Tag("url", href);

        m_sb.append(tab.open());
        m_sb.append(title.toString());
        m_sb.append(url.toString());
        m_sb.append(tab.close());

    }
}
