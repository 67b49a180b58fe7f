/*
 * String constants naming the elements and attributes of sub-menu markup, shared by code that
 * builds or reads it.
 */
package com.ibm.itim.webclient.organization;

/**
 * class: SubMenuTag constants for sub menu tags
 * 
 */

public class SubMenuTag {
	/**
	 * The private constructor keeps the class from being instantiated; only its constants are
	 * used.
	 */
	private SubMenuTag() {
	}

	public static final String SUB_MENU = "submenu";

	public static final String MENU_TITLE = "menuTitle";

	public static final String CUE = "cue";

	public static final String MENU_ITEM = "menuItem";

	public static final String NAME = "name";

	public static final String TEXT = "text";

	public static final String TARGET = "target";

	public static final String CONTEXT = "context";

	public static final String TARGET_DN = "target_dn";

	public static final String TARGET_TYPE = "target_type";

	public static final String OPERATION = "operation";

	public static final String METHOD = "method";

	public static final String QUIT_URL = "quitURL";

	public static final String DESTINATION = "destination";

	public static final String SUBMENU_BACK = "submenu_back";

}
