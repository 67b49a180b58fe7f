package com.ibm.itim.webclient.util;

import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;

import java.util.Locale;

/**
 * This class will create a widget that will refresh the target (specific item
 * or tab), target type, organizational container, current organizational
 * container, path to "Navigation Up", and the path to the final going out of
 * the refresh.
 * 
 *  
 */
public class RefreshButton {

	private String action;
    private String context;
    private String target;
    private String target_dn;
    private String org_dn;
    private String path;
    private String pathFinal;
    private String quitURL;
    private String tabSelected;

    private String BUTTON_REFRESH_IMG = "buttonrefresh";
    private String REFRESH_ALT = "refreshButtonAltKey";
    private String REFRESH_URL_START =
        "javascript:refreshList(document.forms['body'],'";
    // shorter script call used when a tab is selected
    private String REFRESH_TAB_URL_START =
        "javascript:switchToSelectedTabs('";

    private Locale locale;

    /**
     * Constructor for refreshing a selected tab.
     * 
     * @param locale
     *            the locale info
     * @param target
     *            the target to refresh
     * @param tabSelected
     *            the selected tab
     */
    public RefreshButton(Locale locale, String target, String tabSelected) {
    	// Only locale, target and tabSelected are set. If tabSelected is null or empty, toString
    	// falls back to the refreshList form and the unset fields appear in the script as the text
    	// "null".
    	this.locale = locale;

    	if (target != null) {
    		this.target = target;
    	}

    	if (tabSelected != null) {
    	    this.tabSelected = tabSelected;
        }
    }
	
    /**
     * This is the most basic constructor.
     * 
     * @param locale
     *            the locale info
     * @param context
     *            the ui context
     * @param target
     *            the target portion of the PolicyResultItem viewed
     * @param target_dn
     *            the dn of the target
     */
    public RefreshButton(
        Locale locale,
        String context,
        String target,
        String target_dn) {
        // Delegates with org_dn, path, pathFinal and quitURL all null.
        this(locale, context, target, target_dn, null, null, null, null);
    }

    /**
     * Constructor that also takes the organization dn.
     * 
     * @param locale
     *            the locale information
     * @param context
     *            the ui context
     * @param target
     *            the target portion of a PolicyResultItem
     * @param target_dn
     *            the dn of the target
     * @param org_dn
     *            the current organization of the person
     */
    public RefreshButton(
        Locale locale,
        String context,
        String target,
        String target_dn,
        String org_dn) {
        this(locale, context, target, target_dn, org_dn, null, null, null);
    }

    /**
     * This constructor is for when all variables are needed.
     * 
     * @param locale
     *            the locale information
     * @param context
     *            the ui context
     * @param target
     *            the target portion of a PolicyResultItem
     * @param target_dn
     *            the dn of the target
     * @param org_dn
     *            the organization dn viewed
     * @param path
     *            the navigation path in the tree
     * @param pathFinal
     *            the last link to be clicked on in an organization
     * @param quitURL
     *            the final url when done of an organization
     */
    public RefreshButton(
        Locale locale,
        String context,
        String target,
        String target_dn,
        String org_dn,
        String path,
        String pathFinal,
        String quitURL) {
        this.locale = locale;
        this.context = context;

        if (target != null) {
            this.target = target;
        }
        if (target_dn != null) {
            this.target_dn = target_dn;
        }
        if (org_dn != null) {
            this.org_dn = org_dn;
        }
        if (path != null) {
            this.path = path;
        }
        if (pathFinal != null) {
            this.pathFinal = pathFinal;
        }
        if (quitURL != null) {
            this.quitURL = quitURL;
        }
    }

    private static String escapeJSString(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
                || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
                String hex = Integer.toHexString(c);
                out.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    out.append('0');
                }
                out.append(hex);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    public String toString() {
    	// The alt text comes from the "Messages" bundle for the constructor's locale.
    	I18NMessage messages = new I18NMessage(locale,"Messages");
    	StringBuffer js = new StringBuffer();
    	// append javascript arguments to initialize target refresh
       if (tabSelected == null || tabSelected.equals("")){
    	   js.append(REFRESH_URL_START);
    	   js.append(escapeJSString(target));
    	   js.append("','");
    	   js.append(escapeJSString(target_dn));
    	   js.append("','");
    	   js.append(escapeJSString(org_dn));
    	   js.append("','");
    	   js.append(BaseServlet.escapeUnicodeInJS(path));
    	   js.append("','");
    	   js.append(BaseServlet.escapeUnicodeInJS(pathFinal));
    	   js.append("','");
    	   js.append(escapeJSString(quitURL));
    	   js.append("')");
        } else {
           // refresh of the selected tab
           js.append(REFRESH_TAB_URL_START);
           js.append(target);
           js.append("','");
           js.append(tabSelected);
           js.append("')");
        }

        StringBuffer sb = new StringBuffer();

        // The button element holds url, alt and image children in that order.
        Tag button = new Tag("button");

        sb.append(button.open());

        // The script is wrapped in CDATA so its quotes and parentheses stay literal text inside
        // the url element. Values passed through escapeJSString contain no '>', so they cannot end
        // the section early with "]]>".
        Tag url =
            new Tag(
                "url",
                new StringBuffer().append("<![CDATA[").append(js.toString()).append(
                    "]]>").toString());
        sb.append(url.toString());

        Tag alt = new Tag("alt", messages.getMessage(REFRESH_ALT));
        sb.append(alt.toString());

        Tag image = new Tag("image", BUTTON_REFRESH_IMG);
        sb.append(image.toString());

        sb.append(button.close());

        return sb.toString();
    }
}
