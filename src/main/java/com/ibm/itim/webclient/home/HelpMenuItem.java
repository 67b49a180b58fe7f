package com.ibm.itim.webclient.home;

public class HelpMenuItem extends MainMenuItem {

	/**
	 * constructor for Help Menu Item. The tag for the Help item is
	 * helpMenuItem.
	 *
	 * @param action
	 *            The navigation action for this item
	 * @param target
	 *            The browser frame that processes this item.
	 * @param image
	 *            The icon for this menu item.
	 * @param alt
	 *			  The Alt text for this menu item.
	 * @param uiContext
	 * 			  The context (e.g. myEnrole vs adminEnrole)
	 * 			  that is used for the menu item.
	 */
	public HelpMenuItem(
		String action,
		String target,
		String image,
		String alt,
		String uiContext)
	{
		// Passes null for the last superclass argument, then overrides the tag name so it renders
		// as helpMenuItem instead of the superclass tag.
		super(action, target, image, alt, uiContext, null);
		this.tagName = "helpMenuItem";
	}

}
