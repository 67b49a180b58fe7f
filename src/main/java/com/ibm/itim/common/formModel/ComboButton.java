/*
 * A button tied to a named combo box, whose type picks a JavaScript URL, an image key, a method
 * and a command. toString maps the type through a fixed if-chain to getButton. The move, moveAll,
 * remove and removeAll types render as a bare moverButton element, and the rest are wrapped in a
 * comboButton element. Each rendering builds a fresh Button whose url is script('name') and whose
 * confirmation is the command plus "?".
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;

/**
 *  A button that is part of combo box and has associated scripts.
 */
public class ComboButton extends Button
{
    public String type;    // type of combo button
    /**
     * Placed inside single quotes as the argument of the script call.
     */
    public String name;    // name of combo box

    /**
     * No REMOVE constant is declared here. toString and isMoverButton use the inherited
     * Button.REMOVE, which is "remove".
     */
    public static final String ADD = "add";
    public static final String ADD_ITEM = "addItem";
    public static final String SEARCH = "search";
    public static final String FILTER = "searchFilter";
    public static final String DELETE = "delete";
    public static final String CLEAR = "clear";
    public static final String MOVE = "move";
    public static final String MOVE_ALL = "moveAll";
    public static final String REMOVE_ALL = "removeAll";
    public static final String SEARCH_MATCH = "searchmatch";

    public static final String JS_SHOW_SEARCH = "javascript:showSearchPopup";
    public static final String JS_REMOVE_COMBO_ITEM = "javascript:removeComboBoxItems";
    public static final String JS_SEARCH_FILTER = "javascript:showSearchFilterPopup";
    public static final String JS_ADD = "javascript:addItem";
    public static final String JS_ADD_ITEM = "javascript:addTextListItem";
    public static final String JS_CLEAR_ITEM = "javascript:clearInputField";
    public static final String JS_MOVE = "javascript:move";
    public static final String JS_MOVE_ALL = "javascript:moveAll";
    public static final String JS_REMOVE = "javascript:remove";
    public static final String JS_REMOVE_ALL = "javascript:removeAll";
    public static final String JS_SHOW_SEARCH_MATCH = "javascript:showSearchMatch";

    public ComboButton(String name, String type)
    {
        // The inherited url, alt and image stay null. Rendering builds new Button objects instead
        // of using these fields.
        super(null,null,null);
        this.type = type;
        this.name = name;
    }

    public String toString()
    {
        StringBuffer buff = new StringBuffer();

        // A null type or name gives an empty string, and so does a type that matches no branch.
        if(this.type != null && this.name != null)
        {
            // SEARCH, FILTER and SEARCH_MATCH all use "add" as method and command. For example,
            // DELETE with name "owner" gives url javascript:removeComboBoxItems('owner'), image
            // buttondelete, method and command "remove", and confirmation "remove?".
            if(this.type.equals(SEARCH))
                buff.append(getButton(this.name, JS_SHOW_SEARCH, BUTTON_SEARCH, ADD, ADD));
            else if(this.type.equals(ADD))
                buff.append(getButton(this.name, JS_ADD, BUTTON_ADD, ADD, ADD));
            else if(this.type.equals(ADD_ITEM))
                buff.append(getButton(this.name, JS_ADD_ITEM, BUTTON_ADD, ADD, ADD));
            else if(this.type.equals(DELETE))
                buff.append(getButton(this.name, JS_REMOVE_COMBO_ITEM, BUTTON_DELETE, REMOVE, REMOVE));
            else if(this.type.equals(CLEAR))
                buff.append(getButton(this.name, JS_CLEAR_ITEM, BUTTON_CLEAR, CLEAR, CLEAR));
            else if(this.type.equals(FILTER))
                buff.append(getButton(this.name, JS_SEARCH_FILTER, BUTTON_SEARCH, ADD, ADD));
            else if(this.type.equals(MOVE))
                buff.append(getButton(this.name, JS_MOVE, BUTTON_MOVE, MOVE, MOVE));
            else if(this.type.equals(MOVE_ALL))
                buff.append(getButton(this.name, JS_MOVE_ALL, BUTTON_MOVE_ALL, MOVE_ALL, MOVE_ALL));
            else if(this.type.equals(REMOVE))
                buff.append(getButton(this.name, JS_REMOVE, BUTTON_REMOVE, REMOVE, REMOVE));
            else if(this.type.equals(REMOVE_ALL))
                buff.append(getButton(this.name, JS_REMOVE_ALL, BUTTON_REMOVE_ALL, REMOVE_ALL, REMOVE_ALL));
            else if(this.type.equals(SEARCH_MATCH))
                buff.append(getButton(this.name, JS_SHOW_SEARCH_MATCH, BUTTON_ADD, ADD, ADD));
        }
        return buff.toString();
    }

    /**
     * Only reached after toString has checked that type is non-null.
     */
    private boolean isMoverButton()
    {
        return this.type.equals(MOVE) || this.type.equals(MOVE_ALL) || this.type.equals(REMOVE) || this.type.equals(REMOVE_ALL);
    }

    private String getButton(String name, String script, String image, String method, String command)
    {
        StringBuffer buff = new StringBuffer();

        if ( isMoverButton() )
        {
            buff.append( getMoverButton( name, script, image, method, command) );
        }
        else
        {
            Tag comboButtonTag = new Tag( "comboButton" );
            buff.append( comboButtonTag.open() );

            buff.append( getNewButton( name, script, image, method, command) );

            buff.append( comboButtonTag.close() );
        }
        return buff.toString();
    }

    private String getMoverButton(String name, String script, String image, String method, String command)
    {
        StringBuffer buff = new StringBuffer();

        // alt is empty. The "moverButton" type makes Button write a moverButton element instead of
        // a button.
        Button button = new Button( script + "('" + name + "')", "", image, method, command, command + QUERY);
        button.setType( "moverButton" );

        buff.append( button.toString() );

        return buff.toString();
    }

    /**
     * Builds the same Button as getMoverButton but keeps the default type, so it writes a plain
     * button element. getButton wraps that in comboButton.
     */
    private String getNewButton(String name, String script, String image, String method, String command)
    {
        Button button = new Button( script + "('" + name + "')", "", image, method, command, command + QUERY );
        return button.toString();
    }
}
