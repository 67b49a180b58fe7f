package com.ibm.itim.webclient.formdesigner.applet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * An instance of this class holds all menus, menuitems and buttons used and a 
 * collection of images used by Form Designer. It is implemented as a singleton.
 */
public class ComponentLibrary extends JPanel
{
    /** This singleton's instance**/
    private static ComponentLibrary instance = null;
    
    /** This singleton's static variables**/
    public final static String IMAGE_FOLDER = "/com/ibm/itim/webclient/formdesigner/applet/images/";
    static public final Color NAV_COLOR = new Color(16, 61, 118);
    static public final Color HEADER_COLOR = new Color(204, 204, 153);
    static public final Color PAGE_COLOR = new Color(231, 231, 207);	
    
    /**This singleton's constants**/
    private final static String MENU = "Menu";
    private final static String MENUITEM = "MenuItem";
    private final static String BUTTON = "Button";	
	
    /**
     * The following are hardcoded menus, menu items and buttons 
     * for ComponentLibrary.
     */
    private static String[][] menuList =          
    {
       {"form",      "Form",         ""},
       {"tab",       "Tab",          ""},
       {"attribute", "Attribute",    ""},
       {"changeTo",  "Change To",    ""},
       {"moveToTab", "Move To Tab",  ""},
       {"view",      "View",         ""}, 
       {"help",      "Help",         ""}
    };

	private static String[][] menuItemList =
    {		
        {"openForm",                "Open From Template",                ""},
        {"saveForm",                "Save Form Template",                ""}, 
        {"previewForm",             "Preview Form Template",             ""},
        {"resetForm",               "Reset Form Template",               ""},        
        {"loadDefaultForm",         "Load Default Form Template",        ""},
        {"exit",                    "Exit Form Designer",                ""},
        {"addTab",                  "Add New Tab",                       ""}, 
        {"renameTab",               "Rename Tab",                        ""},        
        {"shiftTabLeft",            "Shift Tab To Left",                 ""},
        {"shiftTabRight",           "Shift Tab To Right",                ""},
        {"deleteTab",               "Delete Tab",                        ""},
        {"editAttribute",           "Edit Attribute",                    ""},
        {"deleteAttribute",         "Delete Attribute",                  ""},
        {"moveUpAttribute",         "Move Up",                           ""},
        {"moveDownAttribute",       "Move Down",                         ""},
        {"floatAttributeList",      "Float Attribute List",              ""},
        {"floatProperty",           "Float Property",                    ""},
        {"viewSource",              "View Source",                       ""},
        {"about",                   "About",                             ""}
    };
    private static String[][] buttonList = {
        {"openForm",                "",                                 ""},
        {"saveForm",                "",                                 ""},
        {"previewForm",             "",                                 ""},
        {"check",                   "",                                 ""},
        {"deleteAttribute",         "",                                 ""},
        {"shiftTabLeft",            "",                                 ""},
        {"shiftTabRight",           "",                                 ""},
        {"shiftUp",                 "",                                 ""},        
        {"shiftDown",               "",                                 ""},
        {"moveUp",                  "",                                 ""},
        {"moveDown",                "",                                 ""},        
        {"deleteTab",               "",                                 ""},
        {"newTab",                  "",                                 ""},
        {"floatAttributeList",      "",                                 ""},
        {"floatProperty",           "",                                 ""},
        {"viewSource",              "",                                 ""},
        {"sortAscending",           "",                                 ""},
        {"sortDescending",          "",                                 ""},
        {"checkboxgroup",           "",                                 ""},
        {"radiogroup",              "",                                 ""},
        {"removegroup",             "",                                 ""},
        {"addmerule",               "",                                 ""},
        {"addrequiredrule",         "",                                 ""},
        {"removerule",              "",                                 ""},
        {"addrow",                  "",                                 ""},
        {"deleterow",               "",                                 ""},
        {"copyvalue",               "",                                 ""},
        {"copyindex",               "",                                 ""}
    };

    // The following is a hardcoded list of images for this library, do NOT put images
    // for WidgetLibrary into this list
    private static String[] imageList = {
        "logo",
        "categoryFull",  // "category with content"
        "categoryEmpty",  // "category without content"
        "classFull",  // "attribute with content"
        "classEmpty",  // "attribute without content"
        "merule",
        "requiredrule"
    };		

    /** An Hashtable to store menus, menu items and buttons**/
    private static Hashtable library = null;

	 /** An Hashtable to store all images**/
    private static Hashtable imageLibrary = null;		


    /**
     * Returns an instance of the ComponentLibrary class.
     * @return an instance of ComponentLibrary
     */	
    public static ComponentLibrary getInstance() {
        // Lazy creation with no synchronization; two threads calling this at once can each
        // construct an instance, and the second construction resets the static tables.
        if (instance == null) {
            instance = new ComponentLibrary();
        }
        return instance;
    }


    /**
     * A private constructor peventing instantiation of this class outside of the 
     * class, this is to implement its singleton property.
     * ComponentLibrary's own menus, menuitems and buttons and all images are
     * loaded during this class's constructor. 
     * And Widget Library's supported components are added to this library during 
     * this class's construction.
     */
    private ComponentLibrary()
    {
        // The Hashtables are static but replaced on every construction, so after destroy() and a
        // new getInstance() all previously registered menus, items, buttons and images are dropped
        // and rebuilt.
        library = new Hashtable();
        imageLibrary = new Hashtable();
	
        // ***********************************************
        // hardcoded menus and menu items
        // ***********************************************
        for (int i = 0; i < menuList.length; i++)
            addMenu(menuList[i][0], menuList[i][1], menuList[i][2]);
        // Item texts pass through MessageLibrary.getLabelText before addMenuItem, which then
        // prefers a "MenuItem."+key label if one exists; menus instead receive their raw list
        // text.
        for (int i = 0; i < menuItemList.length; i++)
            addMenuItem(menuItemList[i][0], MessageLibrary.getLabelText(menuItemList[i][1]), MessageLibrary.getLabelText(menuItemList[i][2]));
        
        // ***********************************************
        // widget list and images (ComponentLibrary's own widgets)
        // ***********************************************
        String[] buttonNames = getButtonNames();
        // Button images must be loaded before addButton runs below, because addButton decides
        // between icon and text label by looking the key up in imageLibrary at that moment.
        for (int i = 0; i < buttonNames.length; i++) {
            Image image = getImageFromJAR(IMAGE_FOLDER+buttonNames[i]+".gif");
            addImage(buttonNames[i], image);
        }
        
        // These are images with no button of their own; a name listed both here and in buttonList
        // is loaded twice and the later put replaces the earlier image.
        for (int i = 0; i < imageList.length; i++) {
            Image image = getImageFromJAR(IMAGE_FOLDER+imageList[i]+".gif");
            addImage(imageList[i], image);
        }
        
        // The second column of buttonList is always empty in the shown table, and addButton
        // ignores its text argument anyway; the tooltip is the localized label of the key.
        for (int i = 0; i < buttonList.length; i++)
            addButton(buttonList[i][0], buttonList[i][1], MessageLibrary.getLabelText(buttonList[i][0]));
        
        // ***********************************************
        // add Widget Library's supported menuitems and buttons
        // ***********************************************
        Collection widgets = WidgetSet.getInstance().getOriginalWidgets();
        // Widget entries are added after the hardcoded ones, so a widget whose name matches an
        // existing button or menu item key replaces that entry in both tables.
        Iterator itr = widgets.iterator();
        while (itr.hasNext()) {
            Widget widget = (Widget) itr.next();
            String name = widget.getName();
            String icon = widget.getIcon();
            // The tooltip key is built from the widget's tooltip value, not its name, so both a
            // "MenuItem."+name and a "MenuItem."+tooltip label are looked up.
            addMenuItem(name, MessageLibrary.getLabelText("MenuItem."+name), MessageLibrary.getLabelText("MenuItem."+widget.getTooltip()));
            Image image = getImageFromJAR(IMAGE_FOLDER+icon+".gif");
            addImage(name, image);
            addButton(name, MessageLibrary.getLabelText("MenuItem."+name), MessageLibrary.getLabelText("MenuItem."+widget.getTooltip()));
        }
    }


    /**
     * Adds an image object to the imageLibrary Hashtable.
     * @param key - unique name for this image
     * @param image - the image object
     */    
    static public void addImage(String key, Image image) {
        // Missing resources return null from getImageFromJAR and are silently skipped here, which
        // later makes addButton and createButton fall back to a text label.
        if (key != null && image != null)
            imageLibrary.put(key, image);
    }


    /**
     * Returns the array of button names currently loaded in this library.
     * @return the array of button names
     */
    static public String[] getButtonNames() {
        // Names come out in buttonList order; the constructor relies on this to load one image per
        // button.
        String[] names = new String[buttonList.length];
        for (int i = 0; i < buttonList.length; i++) {
            names[i] = buttonList[i][0];
        }
        return names;
    }


    /**
     * Returns the button tooptip in the localePreferences content based on its key.
     * @param the button key
     * @return the button tooltip in the localePreferences content based on its name/key
     */
    static public String getButtonTooltip(String buttonKey) {
        // Only keys present in buttonList get a localized tooltip; widget buttons and unknown keys
        // yield "", never null.
        String tooltip = null;
        for (int i = 0; i < buttonList.length; i++) {
            if (buttonList[i][0].equals(buttonKey)) {
                tooltip = MessageLibrary.getLabelText(buttonKey);
            }
        }
        return tooltip == null? "" : tooltip;
    }


    /**
     * Adds a new menu, menuitem or button depending on the type prefix of the key.
     * @param key - a string containing the component type (menu/menuitem/button) and the unique name 
     *        of this new component to be added, delimitted by a period "."
     * @param text - the title text
     * @param tooltip - tooltip text for this new component
     */
    public void addComponent(String key, String text, String tooltip)
    {
        String type = null;        
        String name = null;
        // Only the first period splits type from name, e.g. "MenuItem.a.b" gives type "MenuItem"
        // and name "a.b". A key without a period, an empty name or an unknown type adds nothing.
        int index = key.indexOf('.');
        if (index != -1)
        {
            type = key.substring(0, index);
            name = key.substring(index + 1);
			
            if (name.length() > 0)
            {
                // Only the name is passed on, and the add methods add the prefix, so
                // "Menu.view" is stored under "Menu.view" and can be fetched by
                // getMenu("view").
                if (MENU.equalsIgnoreCase(type))
                    addMenu(name, text, tooltip);
                else if (MENUITEM.equalsIgnoreCase(type))
                    addMenuItem(name, text, tooltip);
                else if (BUTTON.equalsIgnoreCase(type))
                    addButton(name, text, tooltip);
            }
        }
    }
    
    
    /**
     * Creates a new menu item from the hardcoded menuItemList array.
     * @param key - menu item's key
     * @return the new menu item created
     */
    public JMenuItem createMenuItem(String key)
    {  
        String menuItemName = null;
        JMenuItem menuItem = null;
        MessageLibrary.getInstance();
        // Lookup order is the localized "MenuItem."+key label, then the hardcoded list text
        // matched case-insensitively, then the key itself, so the item never has empty text.
        menuItemName = MessageLibrary.getLabelText("MenuItem."+key);
        
        if (menuItemName == null || menuItemName.length() == 0) {
            // The loop does not stop at the first match; with duplicate keys the last matching row
            // wins.
            for (int i = 0; i < menuItemList.length; i++)
            {
                if (menuItemList[i][0].equalsIgnoreCase(key))
                    menuItemName = menuItemList[i][1];
            }
        }
        if (menuItemName == null || menuItemName.length() == 0)
            menuItemName = key; 
            
        menuItem = new JMenuItem(menuItemName);
        menuItem.setActionCommand(key);
        menuItem.setBackground(ComponentLibrary.NAV_COLOR);
        menuItem.setForeground(ComponentLibrary.HEADER_COLOR);	
        return menuItem;
    }	


    /**
     * Creates a new menu reading from the hardcoded menuList array
     * @param key - menu's key
     * @return the new menu created
     */	
    public JMenu createMenu(String key)
    {  
        String menuName = null;
        JMenu menu = null;
        
        MessageLibrary.getInstance();
        // Same fallback chain as createMenuItem: localized "Menu."+key, then menuList text, then
        // the raw key.
        menuName = MessageLibrary.getLabelText("Menu."+key);
        
        if (menuName == null || menuName.length() == 0) {
    	    for (int i = 0; i < menuList.length; i++)
    	    {
                if (menuList[i][0].equalsIgnoreCase(key))
    	            menuName = menuList[i][1];
            }
        }
        if (menuName == null || menuName.length() == 0)
            menuName = key;
            
        menu = new JMenu(menuName);
        menu.setBackground(ComponentLibrary.NAV_COLOR);
        menu.setForeground(ComponentLibrary.HEADER_COLOR);
        return menu;
    }	
    
    
    /**
     * Creates a new button, with the stored image if there is one, otherwise with a text label.
     * @param key - button's key
     * @return the new button created
     */
    public JButton createButton(String key)
    {
        Image image = getImage(key);
        JButton button = null;
        
        if (image != null)
        {
            button = new JButton(new ImageIcon(image));
            // The size is read with this panel as ImageObserver; an image not yet loaded reports
            // -1 for width and height.
            button.setSize(image.getWidth(this), image.getHeight(this));
        }
        else
            button = new JButton(MessageLibrary.getLabelText(key));

        button.setActionCommand(key);
        button.setBackground(ComponentLibrary.HEADER_COLOR);
        button.setOpaque(false);
        // The tooltip comes from getButtonTooltip, so buttons outside buttonList get an empty
        // tooltip here.
        button.setToolTipText(getButtonTooltip(key));
        return button;
    }


    /**
     * Returns the hardcoded text string for the menuItem with the given name.
     * @param key - the name of a menuItem
     * @return the text string for the menuItem specified by the given name, null if not found
     */
    public String getMenuItemText(String key)
    {
    	for (int i = 0; i < menuItemList.length; i++)
    	{
			// Returns the untranslated list text, not the localized label; the first
			// case-insensitive match is returned.
			if (menuItemList[i][0].equalsIgnoreCase(key))
				return menuItemList[i][1];
		}
		return null;
    }

    
    /**
     * Returns the menu object with the given name.
     * @param key - the name of a menu object
     * @return the menu object with the given name
     */	
    public JMenu getMenu(String key)
    {
    	try {
            // The cached instance is shared, so every caller receives the same JMenu object;
            // adding it to a second container moves it out of the first.
            JMenu menu = (JMenu)getComponent(MENU+"."+key);
            menu.setBackground(ComponentLibrary.NAV_COLOR);
            menu.setForeground(ComponentLibrary.HEADER_COLOR);
            return menu;
        }
        catch (NullPointerException e1) {
            System.out.println("Menu "+key+" is not found in getMenu");
        }
        catch (ClassCastException e2) {
            System.out.println(key+" is not a JMenu component in getMenu");
        }	
        return null;
    }	


    /**
     * Returns the menuItem object with the given name.
     * @param key - the name of a menuItem object
     * @return the menuItem object with the given name
     */	
    public JMenuItem getMenuItem(String key)
    {
    	try {
            JMenuItem menuItem = (JMenuItem)getComponent(MENUITEM+"."+key);
            menuItem.setBackground(ComponentLibrary.NAV_COLOR);
            menuItem.setForeground(ComponentLibrary.HEADER_COLOR);
            return menuItem;
        }
        catch (NullPointerException e1) {
            System.out.println("MenuItem "+key+" not found in getMenuItem");
        }
        catch (ClassCastException e2) {
            System.out.println(key+" is not a JMenuItem component in getMenuItem");
        }	
        return null;
    }	


    /**
     * Returns the button object with the given name.
     * @param key - the name of a button object
     * @return the button object with the given name
     */	
    public JButton getButton(String key)
    {
        try {
            // The cast of null succeeds, so an unknown key returns null here without reaching the
            // not-found message.
            return (JButton)getComponent(BUTTON+"."+key);
        }
        catch (NullPointerException e1) {
            System.out.println("Button "+key+" is not found in getButton");
        }
        catch (ClassCastException e2) {
            System.out.println(key+" is not a JButton component in getButton");
        }	
        return null;
    }	

	
    /**
     * Returns the image with a given name, null if not found.
     * @param key - a unique name of image object
     * @return the image with given key name, null = not found
     */
    static public Image getImage(String key)
    {
        // A null key makes Hashtable.get throw NullPointerException; callers must pass a non-null
        // key.
        Image image = (Image)(imageLibrary.get(key));    	
        return image;
    }


    /**
     * Returns the component with a given name.
     * @param key - a unique name, "Menu.name" for menu, "MenuItem.name" for menuitem, and "Button.name" for button
     * @return the component with a given name 
     */
    private JComponent getComponent(String key)
    {
        return (JComponent)(library.get(key));
    }


    /**
     * Adds an actionlistener to a button.
     * @param key - name of the button to which an action listener is to be added
     * @param listener - an actionListener to be added to a button
     */
    public void addButtonListener(String key, ActionListener listener)
    {
        try {
            JButton button = (JButton)getComponent(BUTTON+"."+key);
            // A missing button is skipped quietly by this check, so the not-found catch below only
            // reacts to a null key.
            if (button != null)
                button.addActionListener(listener);
        }
        catch (NullPointerException e1) {
            System.out.println("button "+key+" not found in addButtonListener:"+e1.toString());
        }
        catch (ClassCastException e2) {
            System.out.println(key+" is not a JButton component in addButtonListener:"+e2.toString());
        }
    }


    /**
     * Removes an actionlistener from a button.
     * @param key - name of the button from which an action listener is to be removed
     * @param listener - an actionListener to be removed from a button
     */
    public void removeButtonListener(String key, ActionListener listener)
    {
        try {
            JButton button = (JButton)getComponent(BUTTON+"."+key);
            if (button != null)
                button.removeActionListener(listener);
        }
        catch (NullPointerException e1) {
            System.out.println("button "+key+" not found in addButtonListener:"+e1.toString());
        }
        catch (ClassCastException e2) {
            System.out.println(key+" is not a JButton component in addButtonListener:"+e2.toString());
        }
    }


    /**
     * Adds an actionlistener to a menuItem.
     * @param key - name of the menuItem to which an action listener is to be added
     * @param listener - an actionListener to be added to a menuItem
     */
    public void addMenuItemListener(String key, ActionListener listener)
    {
        try {
            JMenuItem menuItem = (JMenuItem)getComponent(MENUITEM+"."+key);
            if (menuItem != null)
                menuItem.addActionListener(listener);
        }
        catch (NullPointerException e1) {
            System.out.println("menuitem "+key+" is not found in addMenuItemListener:"+e1.toString());
        }
        catch (ClassCastException e2) {
            System.out.println(key+" is not a JMenuItem component in addMenuItemListener:"+e2.toString());
        }
    }


    /**
     * Removes an actionlistener from a menuItem.
     * @param key - name of the menuItem from which an action listener is to be removed
     * @param listener - an actionListener to be removed from a menuItem
     */
    public void removeMenuItemListener(String key, ActionListener listener)
    {
        try {
            JMenuItem menuItem = (JMenuItem)getComponent(MENUITEM+"."+key);
            if (menuItem != null)
                menuItem.removeActionListener(listener);
        }
        catch (NullPointerException e1) {
            System.out.println("menuitem "+key+" is not found in addMenuItemListener:"+e1.toString());
        }
        catch (ClassCastException e2) {
            System.out.println(key+" is not a JMenuItem component in addMenuItemListener:"+e2.toString());
        }
    }


    /**
     * Adds a menu to this library's Hashtable.
     * @param key - menu's key, used to find its menu text and tooltip from the localePreferences
     * @param text - menu's title
     * @param tooltip - menu's tooltip
     */
    public void addMenu(String key, String text, String tooltip)
    {
        // A localized "Menu."+key label overrides the supplied text; if both are empty no menu is
        // stored at all.
        String localText = MessageLibrary.getLabelText(MENU+"."+key);
        if (localText != null && localText.length() > 0)
            text = localText;

        if (text != null && text.length() > 0)
        {
            JMenu menu = new JMenu(text);
            menu.setBackground(ComponentLibrary.NAV_COLOR);
            menu.setForeground(ComponentLibrary.HEADER_COLOR);
            if (tooltip != null && tooltip.length() > 0)
                menu.setToolTipText(tooltip);
            // Storing under an existing key replaces the earlier menu; references already handed
            // out keep the old object.
            library.put(MENU+"."+key, menu);
        }
    }


    /**
     * Adds a menuItem to this library's Hashtable.
     * @param key - menuitem's key, used to initialize its properties for creating this menuitem
     * @param text - the menu item's title
     * @param tooltip - the menu item's tooltip
     */
    public void addMenuItem(String key, String text, String tooltip)
    {
        String localText = MessageLibrary.getLabelText(MENUITEM+"."+key);
        if (localText != null && localText.length() > 0)
            text = localText;        
        
        // With no localized label and empty text the item is not registered, and getMenuItem for
        // it returns null.
        if (text != null && text.length() > 0)
        {
            JMenuItem menuItem = new JMenuItem(text);
            menuItem.setActionCommand(key);
            menuItem.setBackground(ComponentLibrary.NAV_COLOR);
            menuItem.setForeground(ComponentLibrary.HEADER_COLOR);
            if (tooltip != null && tooltip.length() > 0)
                menuItem.setToolTipText(tooltip);
			library.put(MENUITEM+"."+key, menuItem);
        }
    }


    /**
     * Adds a button to this library's Hashtable.
     * @param key - button's key
     * @param text - button's title
     * @param tooltip - button's tooltip
     */
    public void addButton(String key, String text, String tooltip)
    {
        JButton button = null;		
        
        // Image buttons get a fixed 24x18 preferred size and no text; without an image the label
        // is the localized key.
        if (imageLibrary.get(key) != null)
        {
            ImageIcon icon = new ImageIcon((Image)(imageLibrary.get(key)));
            button = new JButton(icon);
            button.setPreferredSize(new Dimension(24, 18));
        }
        else
    	    button = new JButton(MessageLibrary.getLabelText(key));
        
        // The constructor never returns null, so this branch always runs; the button replaces any
        // earlier one with the same key.
        if (button != null)
        {
            button.setActionCommand(key);
            button.setToolTipText(tooltip);
    		library.put(BUTTON+"."+key, button);
        }
    }


    /**
     * Loads an image resource from this jar file.
     * @param fileName - full path name of this image file
     * @return Image object associated with given file name
     */
    protected Image getImageFromJAR(String fileName)
    {
        if (fileName == null)
            return null;
        
        Image image = null;
        int      length;
        byte[]   byteArray = null;
        Toolkit  toolkit;

        toolkit = Toolkit.getDefaultToolkit();
        // A missing resource returns null, so read() throws NullPointerException, which is
        // caught and turns into a null image.
        InputStream in = this.getClass().getResourceAsStream(fileName);
        try {
            // The resource is read until end of stream, so short reads are handled. The stream is
            // never closed.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while ((length = in.read(buffer)) != -1)
                out.write(buffer, 0, length);
            byteArray = out.toByteArray();
            image    = toolkit.createImage(byteArray);
            return image;
        }
        catch (Exception exc) {
            System.out.println(exc+" getting resource "+fileName);
            return null;
        }
    }
    
    /**
     * Used to destroy instance of singelton
     */
    static public void destroy(){
    	// Only the reference is cleared; the static tables keep their contents until the next
    	// construction replaces them.
    	instance = null;
    }
}
