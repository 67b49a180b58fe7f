/*
 * Holds the settings of one main-menu entry and renders them as a single XML element through Tag.
 * Callers set selected and afterSelected after construction, then call toString, which writes
 * every attribute in a fixed order. The target_dn attribute is added only when the seven-argument
 * constructor received a non-null DN.
 */
package com.ibm.itim.webclient.home;

import com.ibm.itim.util.xml.Tag;

/**
 * Generates the XML representation of an item in the main menu.
 *
 */
public class MainMenuItem
{
	private static final String TARGET_DN="target_dn";
	
    private String action;

    private String target;

    private String image;

    private String alt;

    private String uiContext;

    private String shortcutContext;
    
    private String target_dn;

    boolean selected = false;

    boolean afterSelected = false;
    
    /**
     * Element name used by toString; defaults to menuItem and is protected so a subclass can
     * render under a different name.
     */
    protected String tagName = MenuTag.MENU_ITEM;

    
    public MainMenuItem(
        String action,
        String target,
        String image,
        String alt,
        String uiContext,
        String shortcutContext)
    {
        this.action = action;
        this.target = target;
        this.image = image;
        this.alt = alt;
        this.uiContext = uiContext;
        this.shortcutContext = shortcutContext;
    }
    
    /**
     * Same as the six-argument form, but also records entityDN to be written as the target_dn
     * attribute.
     */
    public MainMenuItem(
    		 String action,
             String target,
             String image,
             String alt,
             String uiContext,
             String shortcutContext,
             String entityDN)
    {
    	this.action = action;
    	this.target = target;
    	this.image = image;
    	this.alt = alt;
    	this.uiContext = uiContext;
    	this.shortcutContext = shortcutContext;
    	
    	this.target_dn = entityDN;
    }
    

    public void setSelected(boolean state)
    {
        selected = state;
    }

    public void setAfterSelected(boolean afterSelected)
    {
        this.afterSelected = afterSelected;
    }

    /**
     * Builds a new Tag on every call, so setter changes made later show up in later calls. The two
     * flags are written as the strings true and false.
     */
    public String toString()
    {
        Tag menuItem = new Tag(tagName);
        menuItem.addAttribute(MenuTag.ACTION, action);
        menuItem.addAttribute(MenuTag.TARGET, target);
        menuItem.addAttribute(MenuTag.IMAGE, image);
        menuItem.addAttribute(MenuTag.ALT, alt);
        menuItem.addAttribute(MenuTag.UI_CONTEXT, uiContext);
        menuItem.addAttribute(MenuTag.SHORTCUT_CONTEXT, shortcutContext);
        menuItem.addAttribute(MenuTag.SELECTED, selected ? "true" : "false");
        menuItem.addAttribute(MenuTag.AFTER_SELECTED, afterSelected
            ? "true"
            : "false");
        
        if (target_dn!=null){
        	menuItem.addAttribute(TARGET_DN,target_dn);
        }
        
        return menuItem.toString();
    }
}
