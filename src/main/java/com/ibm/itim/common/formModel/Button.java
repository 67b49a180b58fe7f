/*
 * Holds one clickable button (url, alt text, image, and an optional method, command and
 * confirmation) and writes it as an XML fragment through Tag. The type picks between a "button"
 * and a "moverButton" element. The static strings are the image keys and commands that ComboButton
 * passes in when it builds its buttons.
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;

public class Button
{
    private String url;
    private String alt;
    private String image;
    private String command;
    private String confirmation;
    private String type;

    /**
     * Every constructor assigns method, so this "get" initializer is always replaced. The three-
     * and four-argument constructors pass their given or null value through.
     */
    private String method = "get";

    // button types

    public static String BUTTON_ADD = "buttonadd";
    /**
     * ComboButton passes these values as the image argument, so each appears as the content of the
     * image element.
     */
    public static String BUTTON_DELETE = "buttondelete";
    public static String BUTTON_SEARCH = "buttonsearch";
    public static String BUTTON_CLEAR = "buttonclear";
    public static String BUTTON_MOVE = "buttonmove";
    public static String BUTTON_MOVE_ALL = "buttonmoveall";
    public static String BUTTON_REMOVE = "buttonremove";
    public static String BUTTON_REMOVE_ALL = "buttonremoveall";
    public static String BUTTON_CANCEL = "buttoncancel";

    /**
     * ComboButton uses ADD and REMOVE both as the method and as the command of combo buttons.
     */
    public static String ADD = "add";
    public static String REMOVE = "remove";

    /**
     * Appended to a command to make the confirmation text, for example "remove" becomes "remove?".
     */
    public static String QUERY = "?";

    /**
     * Chains to the five-argument constructor with null method and null command. The confirmation
     * stays null, so none of those three elements is written.
     */
    public Button(String url, String alt, String image)
    {
        this(url, alt, image, null);
    }

    public Button(String url, String alt, String image, String method)
    {
        this(url, alt, image, method, null);
    }

    public Button(String url, String alt, String image, String method, String command)
    {
        this.url = url;
        this.alt = alt;
        this.image = image;
        this.method = method;
        this.command = command;
    }

    /**
     * Sets all six fields directly instead of chaining, and is the only way to supply a
     * confirmation.
     */
    public Button(String url, String alt, String image, String method, String command, String confirmation)
    {
        this.url = url;
        this.alt = alt;
        this.image = image;
        this.method = method;
        this.command = command;
        this.confirmation = confirmation;
    }

    /**
     * toString recognises only "moverButton". Any other value, including null, gives a plain
     * button element.
     */
    public void setType(String buttonType)
    {
        type = buttonType;
    }

    public String getType()
    {
        return type;
    }

    /**
     * url, alt and image elements are always written. method, command and confirmation are each
     * written only when non-null, in that order, between the opening and closing tags.
     */
    public String toString()
    {
        StringBuffer xml = new StringBuffer();
        Tag button = null;

        if ( type != null && type.equals("moverButton") )
            button = new Tag("moverButton");
        else
            button = new Tag("button");

        xml.append( button.open() );

        Tag urlTag = new Tag("url", this.url);
        xml.append( urlTag.toString() );

        Tag altTag = new Tag("alt", this.alt);
        xml.append( altTag.toString() );

        Tag imageTag = new Tag("image", this.image);
        xml.append( imageTag.toString() );

        if(this.method != null)
        {
            Tag methodTag = new Tag("method", this.method);
            xml.append( methodTag.toString() );
        }

        if(this.command != null)
        {
            Tag commandTag = new Tag("command", this.command);
            xml.append( commandTag.toString() );
        }


        if(this.confirmation != null)
        {
            Tag confirmationTag = new Tag("confirmation", this.confirmation);
            xml.append( confirmationTag.toString() );
        }

        xml.append( button.close() );

        return xml.toString();
    }
}
