/*
 * Models one tab of a tabbed form: a title, image, url, selection flag, index and an ordered list
 * of FormElements. load fills it from a tab element, and the selection flag controls whether its
 * elements are visible. menuToString writes only the tab header, elementToString only the
 * elements, and toString(Locale) the header followed by every element made visible. When no url is
 * given, the header's url calls switchTabs on the body form with the tab's index.
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.util.xml.XMLUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A Tab is made up of some number of FormElements.
 * 
 * @see FormElement
 */
public class Tab
{
    private static String tagName = "tab";

    private String title;

    private String image;

    private String url;

    /**
     * Text of the selected attribute or child as it was read, written back verbatim by toString;
     * it is not derived from isSelected except in setSelected.
     */
    private String selectedString;

    private String indexString;

    boolean isSelected = false;

    boolean isValid = true;

    /**
     * -1 means unset: the index attribute is then omitted, though the default url still passes -1
     * to switchTabs.
     */
    int index = -1;

    /**
     * Default link prefix; the index and ");" are appended, e.g. index 2 gives
     * javascript:switchTabs(document.forms['body'],2);
     */
    private String taburl = "javascript:switchTabs(document.forms['body'],";

    private Date clientTime;

    private List formElements = new ArrayList();

    public Tab()
    {
    }

    public Tab(String name)
    {
        this.title = name;
    }

    public void updateTitle(String title)
    {
        this.title = title;
    }

    /**
     * Tab.load() fully loads a tab element from the configuration file.
     * 
     * @param n
     *                The tab element of the configuration file.
     */
    public void load(Node n)
    {
        // Each load starts a fresh element list, discarding elements added before it.
        formElements = new ArrayList();
        NamedNodeMap attributes = n.getAttributes();
        Node selectedNode = attributes.getNamedItem("selected");

        if (selectedNode != null)
        {
            selectedString = selectedNode.getNodeValue();

            // Only a case-insensitive "true" selects the tab; this is read before the children
            // because each loaded element copies isSelected as its visibility.
            if (selectedString.equalsIgnoreCase("true"))
            {
                isSelected = true;
            }
        }
        Node indexNode = attributes.getNamedItem("index");

        if (indexNode != null)
        {
            indexString = indexNode.getNodeValue();
            try
            {
                // A non-numeric index leaves index at -1 after printing a message.
                index = Integer.parseInt(indexString);
            }
            catch (Exception e)
            {
                System.out.println("Invalid tab index.");
            }
        }
        NodeList nodeList = n.getChildNodes();

        if (nodeList != null)
        {
            for (int i = 0; i < nodeList.getLength(); ++i)
            {
                Node childNode = nodeList.item(i);

                if (childNode != null)
                {
                    if ("title".equalsIgnoreCase(childNode.getNodeName()))
                    {
                        title = XMLUtil.getTextValue(childNode);
                    }
                    else if ("image".equalsIgnoreCase(childNode.getNodeName()))
                    {
                        image = XMLUtil.getTextValue(childNode);
                    }
                    else if ("url".equalsIgnoreCase(childNode.getNodeName()))
                    {
                        url = XMLUtil.getTextValue(childNode);
                    }
                    else if ("selected".equalsIgnoreCase(childNode.getNodeName()))
                    {
                        // A selected child only replaces the text written back by toString; it
                        // does not change isSelected or element visibility.
                        selectedString = XMLUtil.getTextValue(childNode);
                    }
                    else if ("formElement".equalsIgnoreCase(childNode.getNodeName()))
                    {
                        FormElement formElement = new FormElement();
                        formElement.setIsVisible(isSelected);
                        formElement.load(childNode);
                        formElements.add(formElement);
                    }
                }
            }
        }
    }

    public void addFormElement(FormElement formElement)
    {
        formElements.add(formElement);
    }

    public void setSelected(boolean selected)
    {
        // Updates both the flag and its text, and propagates visibility to every element already
        // in the list; elements added later keep their own visibility.
        isSelected = selected;
        selectedString = new Boolean(selected).toString();

        // Fields for selected tab should be visible.
        for (ListIterator lit = formElements.listIterator(); lit.hasNext();)
        {
            FormElement formElement = (FormElement) lit.next();
            formElement.setIsVisible(isSelected);
        }
    }

    public void setValid(boolean valid)
    {
        isValid = valid;
    }

    /**
     * Tab.menuToString() returns an HTML representation of only the title of the tab. Used for the
     * tab menu.
     * 
     * @return An HTML String representing the tab menu item.
     */
    public String menuToString()
    {
        Tag tag = new Tag(tagName);

        if (index != -1)
        {
            tag.addAttribute("index", (new Integer(index)).toString());
        }

        if (isSelected)
        {
            tag.addAttribute("selected", "true");
        }
        StringBuffer sb = new StringBuffer(tag.open());
        sb.append('\n');

        Tag titleTag = new Tag("title");

        // A null title writes a lone closing title tag; the title is escaped, while image and url
        // are written as they are.
        if (title == null)
        {
            sb.append(titleTag.close());
        }
        else
        {
            sb.append(titleTag.open());
            sb.append(TextUtility.escapeSpecialCharacters(title));
            sb.append(titleTag.close());
        }
        sb.append('\n');

        Tag imageTag = new Tag("image");

        if (image == null)
        {
            sb.append(imageTag.close());
        }
        else
        {
            sb.append(imageTag.open());
            sb.append(image);
            sb.append(imageTag.close());
        }
        sb.append('\n');

        Tag urlTag = new Tag("url");

        // Without a configured url, the link falls back to switchTabs with this tab's index.
        if (url == null)
        {
            sb.append(urlTag.open());
            sb.append(this.taburl + (new Integer(index)).toString() + ");");
            sb.append(urlTag.close());
        }
        else
        {
            sb.append(urlTag.open());
            sb.append(url);
            sb.append(urlTag.close());
        }
        sb.append('\n');

        sb.append(tag.close());
        sb.append('\n');

        return sb.toString();
    }

    /**
     * Tab.elementToString() creates an HTML representation of the body of the tab (i.e the form
     * elements).
     * 
     * @param locale
     *                Locale to display a form element
     * @return A string of HTML representing the body of the tab.
     */
    public String elementToString(Locale locale)
    {
        StringBuffer sb = new StringBuffer();
        new Tag("formElement");

        if (formElements != null && !formElements.isEmpty())
        {
            for (ListIterator lit = formElements.listIterator(); lit.hasNext();)
            {
                FormElement formElement = (FormElement) lit.next();

                // Elements that are not read-writeable are hidden before rendering; the others
                // keep the visibility set by the tab's selection.
                if (!formElement.isReadWriteable())
                {
                    formElement.setIsVisible(false);
                }
                sb.append(formElement.toString(locale));
            }
        }

        return sb.toString();
    }

    /**
     * Tab.toString() creates an HTML representation of the entire tab.
     * 
     * @param locale
     *                Locale to display a form element
     * @return A string of HTML representing the tab.
     */
    public String toString(Locale locale)
    {
        Tag tag = new Tag("tab");

        // Unlike menuToString, selected comes from the stored text, so a tab loaded with
        // selected="false" writes that attribute back.
        if (selectedString != null)
        {
            tag.addAttribute("selected", selectedString);
        }

        if (index != -1)
        {
            tag.addAttribute("index", (new Integer(index)).toString());
        }
        StringBuffer sb = new StringBuffer(tag.open());
        sb.append('\n');

        Tag titleTag = new Tag("title");

        if (title == null)
        {
            sb.append(titleTag.close());
        }
        else
        {
            sb.append(titleTag.open());
            sb.append(TextUtility.escapeSpecialCharacters(title));
            sb.append(titleTag.close());
        }
        sb.append('\n');

        Tag imageTag = new Tag("image");

        // Here a blank image is treated like a missing one, unlike in menuToString.
        if (image == null || image.trim().length() == 0)
        {
            sb.append(imageTag.close());
        }
        else
        {
            sb.append(imageTag.open());
            sb.append(image);
            sb.append(imageTag.close());
        }
        sb.append('\n');

        Tag urlTag = new Tag("url");

        if (url == null)
        {
            sb.append(urlTag.open());
            sb.append(this.taburl + (new Integer(index)).toString() + ");");
            sb.append(urlTag.close());
        }
        else
        {
            sb.append(urlTag.open());
            sb.append(url);
            sb.append(urlTag.close());
        }
        sb.append('\n');

        new Tag("formElement");

        if (formElements != null && !formElements.isEmpty())
        {
            for (ListIterator lit = formElements.listIterator(); lit.hasNext();)
            {
                FormElement formElement = (FormElement) lit.next();
                formElement.getFormContent();
                // Every element is made visible whatever the tab's selection, and stays visible
                // after this call.
                formElement.setIsVisible(true);

                sb.append(formElement.toString(locale));
            }
        }
        sb.append(tag.close());
        sb.append('\n');

        return sb.toString();
    }

    /**
     * Returns the title of this tab.
     * 
     * @return A string with the tab's title.
     */
    public String getTitle()
    {
        return this.title;
    }

    /**
     * Returns the formElements list.
     */
    public List getFormElements()
    {
        return formElements;
    }

    /**
     * Returns the index of this tab.
     * 
     * @return An integer with the tab's index.
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * Sets the index of this tab.
     * 
     * @param index -
     *                The index to set.
     */
    public void setIndex(int index)
    {
        // Negative values are ignored, so once an index is set it cannot be reset to -1 through
        // this method.
        if (index > -1)
        {
            this.index = index;
        }
    }

    public void setClientTime(Date clientTime)
    {
        this.clientTime = clientTime;
    }

}
