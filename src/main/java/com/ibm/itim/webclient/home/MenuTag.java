/*
 * Shared element and attribute names for the main-menu XML, used when MainMenu and MainMenuItem
 * write their tags. The private constructor keeps the class from being instantiated, so the names
 * are reachable only as static constants.
 */
package com.ibm.itim.webclient.home;

/**
 * Constants used for the xml tags in the main menu.
 *
 */
public class MenuTag
{

    public static final String MAIN_MENU = "mainMenu";
    public static final String MENU_ITEM = "menuItem";
    public static final String HELP_MENU_ITEM = "helpMenuItem";
    public static final String SUBMIT_MAIN_MENU = "submitMainMenu";
    public static final String ACTION = "action";
    public static final String TARGET = "target";
    public static final String IMAGE = "image";
    public static final String ALT = "alt";
    public static final String UI_CONTEXT = "uiContext";
    public static final String SHORTCUT_CONTEXT = "shortcutContext";
    public static final String HELP_CONTEXT = "helpContext";
    public static final String SELECTED = "selected";
    public static final String AFTER_SELECTED = "after_selected";
    public static final String HEADER = "header";
    public static final String TITLE = "title";
    public static final String LOGIN_ID = "loginID";
    
    private MenuTag()
    { }
}
