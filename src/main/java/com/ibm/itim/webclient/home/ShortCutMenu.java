package com.ibm.itim.webclient.home;

import com.ibm.itim.util.xml.Tag;

	/**
	 * Java representation for the standard xml menu. It must be bound to a
	 * menu item list. Each menu item may appear in multiple menus. There
	 * is only one selected menu item.
	 * 
	 *  NOTE: There can only be one instance of a menuItem in a page. However
	 *  		an entry "ShortCutMenuItem" can reference multiple ShortCutMenus, provided they
	 *  		are NOT on the same page.
	 *  
	 */
	
	public class ShortCutMenu {
	
		// properties
		public static final String SHORTCUT_MENU = "shortcutMenu";
		/**
		 * Set by the constructor. setSelected assumes it is non-null and holds at least one item.
		 */
		ShortCutMenuItem [] menuItemList;
		
		private StringBuffer sb;
	
		/**
		 * Menu Bar constructor. Requires a menuItemList.
		 * @param menuItems
		 */
		public ShortCutMenu(ShortCutMenuItem[] menuItems) {
	
			this.menuItemList = menuItems;
	
		}
	
		/**
		 * marks which menu item in the menu bar should be highlighted
		 * as selected
		 * @param menuItemName
		 */
		public void setSelected (String menuItemName) {
	
			// Matching is case-insensitive, and every item that matches is marked selected, not
			// just the first.
			boolean hasSelected = false;
			
			for (int i=0; i<menuItemList.length; i++) {
				 
				ShortCutMenuItem menuItem = menuItemList[i];
	
				if (menuItem.getName().equalsIgnoreCase(menuItemName)) {
	
				   menuItem.setSelected(true);
				   hasSelected = true;
	
				} else {
				   menuItem.setSelected(false);
				}
			}
			
			// Falls back to the first item. An empty array throws ArrayIndexOutOfBoundsException
			// here.
			if(!hasSelected) // no selected set, then select the first item
				menuItemList[0].setSelected(true);
		}
	
		/**
		 * As xml
		 */
		public String getXml () {
	
			// A local buffer is used, so the sb field is not touched by this method.
			StringBuffer sb = new StringBuffer();
	
			Tag shortcutMenuTag = new Tag(SHORTCUT_MENU);
	
			// start tag
			sb.append(shortcutMenuTag.open());
	
			// outer items
			for (int i=0; i<menuItemList.length; i++) {
				// Each item's toString() yields its XML element, in array order.
				sb.append(menuItemList[i].toString());
			}
	
			// end tag
			sb.append(shortcutMenuTag.close());
	
			return sb.toString();
		}
	
	} // end of class
