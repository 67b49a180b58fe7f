package com.ibm.itim.webclient.home;

import com.ibm.itim.util.xml.Tag;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

	/**
	 * Represents the shortcut menu item in xml
	 * 
	 * 	all menu items on each page have to be marked as selected or unselected...
	 * 	to do this a menu items must be a represented by a single instance
	 * 
	 */
	public class ShortCutMenuItem {
	
		private String name;
		private String action;
		private String image;
		private String alt;
		private String target_dn;
		private String destination;
		private boolean selected;
		protected String tagName = "shortcutMenuItem";
		/**
		 * Extra attributes to emit. Keys and values are cast to String in toString, so other types
		 * raise ClassCastException.
		 */
		private Map params;
	
		/**
		 * Constructor for a shortcut menu item
		 * @param name
		 * @param action
		 * @param image
		 * @param alt
		 * @param selected
		 */
		public ShortCutMenuItem(String name, String action, String image, String alt, boolean selected) {
	
			// Leaves destination and params null, so neither is emitted as an attribute.
			this(name, action, image, alt, null, selected);
	
		}
	    /**
	     * Constructor for a shortcut menu item.
	     * @param name
	     * @param action
	     * @param image
	     * @param alt
	     * @param destination
	     * @param selected
	     */
		public ShortCutMenuItem(String name, String action, String image, String alt, 
								String destination, boolean selected) {
	
			this(name, action, image, alt, destination, selected, null);
	
		}
	
		public ShortCutMenuItem(String name, String action, String image, String alt, String destination, boolean selected, Map params){
	
			this.name = name;
			this.action = action;
			this.image = image;
			this.alt = alt;
			this.destination = destination;
			this.selected=selected;
			this.params = params;
	
		}
	
		public ShortCutMenuItem (String name, String action, String image, String alt, boolean selected, Map params){
	
			this(name, action, image, alt, null, selected, params);
		}
	
		/**
		 * Returns the menu as XML
		 * @return String xml of the menu item
		 */
		public String toString(){
	        // tagName is protected so subclasses can emit a different element name with the same
	        // attributes.
	        Tag menuItem = new Tag(tagName);
			
			menuItem.addAttribute("name", name);
			menuItem.addAttribute("action", action);
			menuItem.addAttribute("image", image);
			menuItem.addAttribute("alt", alt);    
			// Destination is the only optional standard attribute. The other four are added even
			// when null, however Tag treats that.
			if ( destination != null) {
				menuItem.addAttribute("destination", destination);
			}
			menuItem.addAttribute("selected",selected ? "true" : "false");
			// The item name doubles as the shortcut context value sent back when the item is
			// chosen.
			menuItem.addAttribute("shortcutContext",name);
			if(params!=null){				
				// Map iteration order decides attribute order. A key equal to a standard attribute
				// name is added again after it.
				Set keys = params.keySet();
				Iterator itr = keys.iterator();
				while(itr.hasNext()){
					String key = (String)itr.next();
					menuItem.addAttribute(key,(String)params.get(key));
				}
			}
	        return menuItem.toString();
	
		}
	
		/**
		 * gets the name of this menu item
		 * @return
		 */
		public String getName() {
			return this.name;
		}
	
		/**
		 * 	sets the selected value on this menu item
		 * @param state the state of the selected attribute
		 */
		public void setSelected(boolean state) {
			// ShortCutMenu.setSelected clears and sets this on the single shared instance for each
			// page render.
			this.selected = state;
		}
	
	} // end of class
