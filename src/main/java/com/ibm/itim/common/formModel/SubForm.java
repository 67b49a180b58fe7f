/*
 * Models a form field shown as a link that opens a popup through the showSubForm JavaScript call.
 * It carries a map of named string properties and the popup's width and height. load fills these
 * from a subForm element, and templateToString writes them back as subForm XML with property
 * children. toString(Locale) builds a subForm tag whose anchor is the JavaScript call, followed by
 * hidden inputs for each property and for the field's current value or values. The parent's
 * isTemplate flag decides which of the two outputs toString gives.
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.util.xml.XMLUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A subForm is a link that when clicked, opens a secondary popup window through the
 * showSubForm JavaScript function.
 */
public class SubForm extends FormContent
{
    /**
     * Property whose value is passed to the popup as the servlet URI.
     */
    public static final String SERVLET_URI = "customServletURI";

    /**
     * Prefix of the hidden input names, giving names of the form property.<field name>.<property
     * name>.
     */
    public static final String PROP_PREFIX = "property.";

    public static final String JS_OPEN = "javascript:showSubForm(";

    public static final String JS_CLOSE = ")";

    private static final String DEFAULT_WIDTH = "800";

    private static final String DEFAULT_HEIGHT = "300";

    private String width = DEFAULT_WIDTH;

    private String height = DEFAULT_HEIGHT;

    /**
     * Maps property name to string value; setProperties can replace it with the caller's own map.
     */
    private Map properties = new HashMap();

    /**
     * Interpret the subForm element and store its data.
     */
    public void load(Node n)
    {
        // Width and height keep their defaults of 800 and 300 when the attributes are absent.
        NamedNodeMap attributes = n.getAttributes();
        Node widthNode = attributes.getNamedItem("width");

        if (widthNode != null)
        {
            width = widthNode.getNodeValue();
        }
        Node heightNode = attributes.getNamedItem("height");

        if (heightNode != null)
        {
            height = heightNode.getNodeValue();
        }
        NodeList propertyNodes = n.getChildNodes();

        for (int i = 0; i < propertyNodes.getLength(); i++)
        {
            Node thisNode = propertyNodes.item(i);
            // Only property children with a name attribute are stored; their text becomes the
            // value, and for a repeated name the last one is kept.
            if ("property".equalsIgnoreCase(thisNode.getNodeName()))
            {
                NamedNodeMap propAttributes = thisNode.getAttributes();
                Node nameAttribute = propAttributes.getNamedItem("name");

                if (nameAttribute != null)
                {
                    String name = nameAttribute.getNodeValue();
                    String val = XMLUtil.getTextValue(thisNode);
                    addProperty(name, val);
                }
            }
        }
    }

    public void addProperty(String propName, String propValue)
    {
        // Recreates the map if setProperties set it to null.
        if (properties == null)
        {
            properties = new HashMap();
        }
        properties.put(propName, propValue);
    }

    /**
     * Returns null when the name is absent from the map; the empty string comes back only when the
     * map itself is null.
     */
    public String getProperty(String propName)
    {
        String property = "";

        if (properties != null)
        {
            property = (String) properties.get(propName);
        }

        return property;
    }

    public void setProperties(Map properties)
    {
        this.properties = properties;
    }

    public Map getProperties()
    {
        return properties;
    }

    public void setWidth(String width)
    {
        this.width = width;
    }

    public String getWidth()
    {
        return width;
    }

    public void setHeight(String height)
    {
        this.height = height;
    }

    public String getHeight()
    {
        return height;
    }

    public String toXML()
    {
        StringBuffer buff = new StringBuffer();

        return buff.toString();
    }

    public String templateToString()
    {
        Tag subFormTag = new Tag("subForm");

        if (width != null)
        {
            subFormTag.addAttribute("width", width);
        }

        if (height != null)
        {
            subFormTag.addAttribute("height", height);
        }
        // Property values are escaped before they are written into the template.
        StringBuffer buff = new StringBuffer(subFormTag.open());
        // Properties are written in the map's iteration order, each opened with a leading tab
        // inside the subForm element.
        Set keys = properties.keySet();

        for (Iterator it = keys.iterator(); it.hasNext();)
        {
            Tag propertyTag = new Tag("property");
            String propName = (String) it.next();
            String propVal = (String) properties.get(propName);
            propertyTag.addAttribute("name", propName);
            buff.append("\t" + propertyTag.open());
            buff.append(TextUtility.escapeSpecialCharacters(propVal));
            buff.append(propertyTag.close());
        }
        buff.append(subFormTag.close());

        return buff.toString();
    }

    public String toString()
    {
        if (isTemplate)
        {
            return templateToString();
        }
        else
        {
            return toString(Locale.getDefault());
        }
    }

    /**
     * Construct the SubForm HTML from the stored data.
     */
    public String toString(Locale locale)
    {
        if (isTemplate)
        {
            return templateToString();
        }

        StringBuffer buff = new StringBuffer();
        Tag subForm = new Tag("subForm");
        // A missing customServletURI property gives null, which the string concatenation below
        // writes as the text null.
        String uri = getProperty(SERVLET_URI);
        // Set anchor to the JavaScript function
        String js = JS_OPEN + "'" + name + "','" + uri + "','" + width + "'," + "'" + height
        + "','" + this.isReadOnlyOnModify + "'" + JS_CLOSE + ";";
        // With name f, uri /x, the default sizes and isReadOnlyOnModify printing as false, the
        // anchor is javascript:showSubForm('f','/x','800','300','false');
        subForm.addAttribute("anchor", js);
        buff.append(subForm.open());
        Input hidden = null;
        Set keys = properties.keySet();

        for (Iterator it = keys.iterator(); it.hasNext();)
        {
            String propName = (String) it.next();
            String propVal = (String) properties.get(propName);
            // Each property becomes a hidden input, so its value is posted with the form under the
            // prefixed name.
            hidden = new Input("hidden", PROP_PREFIX + name + "." + propName);
            hidden.setValue(propVal);
            buff.append(hidden.toString());
        }

        // Build this subForm with hidden fields for multi-valued properties.
        ROFormatter roformatter = new ROFormatter(this, locale);

        // A non-empty values map from the parent means the field is multi-valued, and its hidden
        // fields come from ROFormatter. Otherwise, a single value is escaped and written as one
        // hidden input under the field name.
        Map vals = super.getValues();

        if (vals != null && vals.size() > 0)
        {
            buff.append(roformatter.getHiddenFieldsForMultiValuedWidget());
        }
        else
        {
            String valu = TextUtility.escapeSpecialCharacters(super.getValue());
            String nm = super.getName();

            // A blank or whitespace-only value writes no input at all.
            if (valu != null && !valu.trim().equals(""))
            {
                Tag input = new Tag("input");
                input.addAttribute("name", nm);
                input.addAttribute("type", "hidden");
                input.addAttribute("value", valu);
                buff.append(input.toString());
            }
        }

        roformatter = null;

        buff.append(subForm.close());

        return buff.toString();
    }

}
