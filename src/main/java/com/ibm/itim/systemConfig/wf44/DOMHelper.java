package com.ibm.itim.systemConfig.wf44;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This helper class does several things for the DOM processing. + Basic
 * Type conversions for attributes + Throwing of parsing specific exceptions
 *
 */

class DOMHelper {

    /**
     * SimpleDateFormat is not thread-safe, and this one static instance is shared by every call;
     * it also uses the default locale for month names.
     */
    private static SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");

    /**
     * Retrieves a String attribute. Returns null if the attribute is not
     * present.
     *
     */
    static String getAttrString(Node node) {
        // Expects an Attr node, such as the result of NamedNodeMap.getNamedItem.
        return (node == null ? null : ((Attr) node).getValue());
    }

    /**
     * A null value leaves the attribute out instead of writing an empty one.
     */
    static void setAttrString(Element container, String attr, String value) {
        if (value != null) {
            container.setAttribute(attr, value);
        }
    }

    /**
     * Retrieves a boolean attribute and returns as a java boolean. If the
     * attribute is not found, this method returns false.
     *
     */
    static boolean getAttrBoolean(Node node) {
        // Only "true", in any case, gives true; any other text gives false.
        return (node == null || ((Attr) node).getValue() == null ? false : ((Attr) node).getValue().equalsIgnoreCase("true"));
    }

    static void setAttrBoolean(Element container, String attr, boolean value) {
        container.setAttribute(attr, (value ? "true" : "false"));
    }

    static long getAttrLong(Node node) {
        // Text that is not a number throws NumberFormatException.
        return (node == null ? 0 : Long.parseLong(((Attr) node).getValue()));
    }

    static void setAttrLong(Element container, String attr, long value) {
        container.setAttribute(attr, Long.toString(value));
    }

    /**
     * Retrieves a date attribute. Returns null if the attribute is not
     * present.
     *
     */
    static Date getAttrDate(Node node) throws InvalidDefinitionFormat {
        try {
            // The dd-MMM-yyyy pattern reads dates like "05-Jan-2004".
            return (node == null ? null : df.parse(((Attr) node).getValue()));
        } catch (ParseException e) {
            // bubble the parse exception out with a better message
            throw new InvalidDefinitionFormat("Date: " + ((Attr) node).getValue() + " is not properly formatted (dd-MMM-yyyy).", e);
        }
    }

    static void setAttrDate(Element container, String attr, Date value) {
        if (value != null) {
            container.setAttribute(attr, df.format(value));
        }
    }

    static Class getAttrClass(Node node) throws InvalidDefinitionFormat {
        try {
            // The class is loaded by name, which may run its static initialization.
            return (node == null ? null : Class.forName(((Attr) node).getValue()));
        } catch (ClassNotFoundException e) {
            // bubble the class not found exception with a better message.
            throw new InvalidDefinitionFormat("Relevant data type: " + ((Attr) node).getValue() + " not found.", e);
        }
    }

    static void setAttrClass(Element container, String attr, Class value) {
        if (value != null) {
            container.setAttribute(attr, value.getName());
        }

    }

}
