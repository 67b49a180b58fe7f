/*
 * Element names for the XML that LanguageServlet builds for the logon and language pages, which
 * logon.xsl then renders to HTML. The constants must match the element names the stylesheet
 * matches on.
 */
package com.ibm.itim.webclient.home;

//Stores all the tag names for the logon xml
public class HomeTag {
    public static final String LOGON_PAGE = "loginPage";

    public static final String TITLE = "title";

    public static final String WELCOME = "welcome";

    public static final String INCORRECT_LOGIN_MSG = "incorrectLoginMessage";

    public static final String FORM = "form";

    public static final String SUBMIT_LINK = "submitLink";

    public static final String HELP_LINK = "helpLink";
    
    public static final String SUBMIT_LOGON_LINK = "submitLogonLink";

    public static final String DETAILED_COPYRIGHT = "detailedCopyright";

    public static final String COPYRIGHT = "copyright";

    /**
     * Wraps the choose-language cue, one LANGUAGE element per installed language and the help
     * link.
     */
    public static final String LANGUAGE_LIST = "languageList";

    /**
     * Each language element holds localeString (the language code only), country, image and alt
     * children.
     */
    public static final String LANGUAGE = "language";

    public static final String LOCALE_STRING = "localeString";

    public static final String COUNTRY = "country";

    /**
     * Its text names the header graphic, for example "headerlanguageselector" on the language
     * screen.
     */
    public static final String HEADER_IMAGE = "headerImage";
    
    public static final String INPUT_LOGIN_CLASS = "logininput";

    private HomeTag() {
    } // no instances of this class are allowed.

}
