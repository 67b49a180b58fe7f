/*
 * Models an HTML select list in the form model as an ordered list of Option objects. The options
 * come from a DOM element through load, or from value-to-label maps through setOptions and
 * loadOptions. setValue and setValues mark options as selected. The match is case-sensitive or
 * case-insensitive depending on the equality rule of the directory attribute behind the field
 * name. A value that matches no option is appended as a new selected option, so options should be
 * loaded before values are set. toString renders a select tag with its options, or a read-only
 * table built from the selected options.
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.util.DirectoryAttributeEqualityComparator;
import com.ibm.itim.util.Sorter;
import com.ibm.itim.util.xml.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Select extends MultiValued
{
    /**
     * Ordered list of Option objects that every query and render walks; setOptions and
     * setOrderedOptions replace it, while load, loadOptions and setValue append to it.
     */
    private List options;

    /**
     * Holds the Option most recently created by load or loadOptions; each loop pass reassigns it,
     * so it only points at the last option added.
     */
    private Option option;

    private Map values;

    private String tagName = "select";

    /**
     * Last value passed to setValue, with null stored as an empty string; getValue falls back to
     * it when no option is selected.
     */
    private String value;

    private String id;

    private String style;

    private String jsOnDblClick;

    /**
     * Empty by default, which makes toString omit the size attribute, as it also does for "0".
     */
    private String size = "";

    public static String PICK_LIST = "picklist";

    public static String DROP_DOWN = "dropdown";

    public static String EM = "em";

    public static String PX = "px";

    public static String DEFAULT_UNIT = PX;

    public static String DEFAULT_WIDTH = "300";

    public static String WIDTH = "width";

    /**
     * Suffix added to width in the rendered style unless width already ends with it, e.g. width
     * 300 and unit px give width:300px.
     */
    private String unit = DEFAULT_UNIT;

    private String width = DEFAULT_WIDTH;

    public static String LIST = "list";

    /**
     * Passed to getInnerTable when rendering read-only; setting it to LIST through setType also
     * changes the field name.
     */
    public String type = DROP_DOWN;

    private boolean multiple = false;

    /**
     * When true, toString writes no width style or width attribute at all.
     */
    private boolean adjustableWidth = false;

    public Select()
    {
        this.options = new ArrayList();
    }

    /**
     * Only sets the multiple flag; the option list starts empty and size, width and unit keep
     * their defaults.
     */
    public Select(boolean multiple)
    {
        this();
        this.multiple = multiple;
    }

    /**
     * Name and size go through their setters while adjustableWidth is assigned directly; width
     * stays at DEFAULT_WIDTH.
     */
    public Select(String name, String size, boolean adjustableWidth, boolean multiple, String onDblClick)
    {

        this();
        setName(name);
        setSize(size);
        this.adjustableWidth = adjustableWidth;
        setMultiple(multiple);
        setOnDblClick(onDblClick);
    }

    public Select(String name, String size, String style, boolean multiple, String onDblClick)
    {

        this();
        setName(name);
        setSize(size);
        setStyle(style);
        setMultiple(multiple);
        setOnDblClick(onDblClick);
    }

    public Select(String name, String size, String style, String width, boolean multiple, String onDblClick)
    {

        this();
        setName(name);
        setSize(size);
        setStyle(style);
        setWidth(width);
        setMultiple(multiple);
        setOnDblClick(onDblClick);
    }

    /**
     * Reads name, size and width attributes when present and keeps the current values otherwise;
     * the mere presence of a multiple attribute turns multiple on, whatever its value. Every child
     * named option, in any case, becomes an Option appended after any options already held.
     */
    public void load(Node node)
    {
        NamedNodeMap attributes = node.getAttributes();
        Node nameNode = attributes.getNamedItem("name");

        if (nameNode != null)
        {
            name = nameNode.getNodeValue();
        }

        Node sizeNode = attributes.getNamedItem("size");

        if (sizeNode != null)
        {
            size = sizeNode.getNodeValue();
        }

        Node widthNode = attributes.getNamedItem("width");

        if (widthNode != null)
        {
            width = widthNode.getNodeValue();
        }

        Node multipleNode = attributes.getNamedItem("multiple");

        if (multipleNode != null)
        {
            multiple = true;
        }

        NodeList nodeList = node.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); ++i)
        {
            Node n = nodeList.item(i);

            if ("option".equalsIgnoreCase(n.getNodeName()))
            {
                option = new Option();
                option.load(n);
                options.add(option);
            }
        }
    }

    public void loadOptions(Map values)
    {
        // A single-space key becomes a leading blank option with an empty label and is removed
        // from the caller's map, so the loop below does not add it again; the caller's map is
        // therefore changed by this call.
        if (values.containsKey(" "))
        {
            option = new Option();
            option.load(" ", "");
            options.add(option);
            values.remove(" ");
        }

        // Remaining options follow the map's own iteration order, so a HashMap gives no fixed
        // order and a TreeMap gives key order.
        Iterator i = values.keySet().iterator();

        while (i.hasNext())
        {
            String value = (String) i.next();
            String label = (String) values.get(value);
            option = new Option();
            option.load(value, label);
            options.add(option);
        }
    }

    public void loadOptions(Collection readOnlyOptions, Map values)
    {
        if (values.containsKey(" "))
        {
            option = new Option();
            option.load(" ", "");
            options.add(option);
            values.remove(" ");
        }

        Iterator i = values.keySet().iterator();

        while (i.hasNext())
        {
            String value = (String) i.next();
            String label = (String) values.get(value);
            option = new Option();
            // The third argument is "true" or "false" as text, true when this value appears in
            // readOnlyOptions.
            option.load(value, label, Boolean.valueOf(readOnlyOptions.contains(value)).toString());
            options.add(option);
        }
    }

    public void setOptions(Map values)
    {
        setOptions(values, false);
    }

    /**
     * Set options for Select widget.
     * 
     * @param values
     * @param needSort
     */
    public void setOptions(Map values, boolean needSort)
    {
        // A fresh list discards earlier options, including any appended by setValue, before
        // loading.
        options = new ArrayList();
        loadOptions(values);
        if (needSort)
        {
            // Sorts the newly loaded options by their label property using the locale from
            // getLocale; without needSort the blank option comes first, then the map's iteration
            // order.
            Sorter.sort(options, "label", getLocale());
        }
    }

    /**
     * Same as setOptions(Map, boolean), except that each option also records whether its value is
     * among readOnlyOptions.
     */
    public void setOptions(Collection readOnlyOptions, Map values, boolean needSort)
    {
        options = new ArrayList();
        loadOptions(readOnlyOptions, values);
        if (needSort)
        {
            Sorter.sort(options, "label", getLocale());
        }
    }

    /**
     * Returns a Map of values where the keys are the label of each Option. The values
     * contain the Options.
     * 
     * @return Map of values.
     */
    public Map getValues()
    {
        // TreeMap keys the result by label in sorted order; of two options with the same label,
        // only the later one is kept.
        Map map = new TreeMap();
        ListIterator lit = options.listIterator();

        while (lit.hasNext())
        {
            Option option = (Option) lit.next();
            map.put(option.getLabel(), option);
        }

        return map;
    }

    public Map getOptionsMap()
    {
        // Maps value to label; with duplicate values the later option's label wins, and the map
        // has no order.
        Map map = new HashMap();
        ListIterator lit = options.listIterator();
        while (lit.hasNext())
        {
            Option option = (Option) lit.next();
            map.put(option.getValue(), option.getLabel());
        }
        return map;
    }

    /**
     * Returns a list of Options in the same order as originally added.
     * 
     * @return List of Options
     */
    public List getOrderedOptions()
    {
        // Copies into a new list, so adding or removing entries in the result leaves this select's
        // list untouched, though the Option objects themselves are shared.
        List list = new ArrayList();
        ListIterator lit = options.listIterator();
        int index = 0;

        while (lit.hasNext())
        {
            Option option = (Option) lit.next();
            list.add(index, option);
            index++;
        }

        return list;
    }

    /**
     * Sets the list of Options.
     * 
     * @param list
     *                List of Options.
     */
    public void setOrderedOptions(List list)
    {
        // The given list becomes the internal list itself, so later changes by the caller show up
        // here; it must hold only Option objects for the casts elsewhere.
        options = list;
    }

    /**
     * Builds a value-to-label map of the selected options only; toString hands it to the parent's
     * setValues when rendering read-only.
     */
    public Map getSelectedOptions()
    {
        Map map = new HashMap();
        ListIterator lit = options.listIterator();

        while (lit.hasNext())
        {
            Option option = (Option) lit.next();

            if (option.isSelected())
                map.put(option.getValue(), option.getLabel());
        }

        return map;
    }

    public String getFirstItemValue()
    {
        // Returns the first option's value in list order, or an empty string when there are no
        // options.
        ListIterator lit = options.listIterator();

        if (lit.hasNext())
        {
            Option option = (Option) lit.next();
            return option.getValue();
        }
        return "";
    }

    /**
     * Sets an individual Option as selected.
     * 
     * In the event that the specified selected value does not match any option values, a new option
     * list entry is created with the selected value as the label and value, and the option marked
     * selected.
     * 
     * @param String
     *                selectedValue the value to mark selected
     * @see MultiValued.setValue(String selectedValue)
     */
    public void setValue(String selectedValue)
    {
        this.value = (selectedValue == null) ? "" : selectedValue;

        // An empty or null value selects nothing and counts as found, so the parent's flag is set
        // to true.
        if (selectedValue == null || selectedValue.equals(""))
        {
            super.setValueToSelectInOptions(true);
            return;
        }

        // Starts as not found; only a matching option below sets the flag back to true.
        super.setValueToSelectInOptions(false);
        ListIterator lit = options.listIterator();
        Option selectedOption = null;

        // The matching rule comes from the directory attribute named by the field name without its
        // prefix.
        String unPrefixedName = FieldName.unPrefix(getName());
        String equality = DirectoryAttributeEqualityComparator.getEquality(unPrefixedName);
        DirectoryAttributeEqualityComparator.getSyntaxId(unPrefixedName);
        // For the two OID strings and the names caseExactMatch and caseExactIA5Match, only an
        // exact match counts; any other or missing rule uses the case-insensitive loop below.
        if (equality != null
                && (equality.equals("2.5.13.5")
                        || equality.equals("1.3.6.1.4.1.1466.109.114.1")
                        || equality.equals("caseExactMatch") || equality.equals("caseExactIA5Match")))
        {
            while (lit.hasNext())
            {
                Option option = (Option) lit.next();

                if (selectedValue != null && selectedValue.equals(option.getValue()))
                {
                    selectedOption = option;
                    break;
                }
            }
        }
        else
        {
            while (lit.hasNext())
            {
                Option option = (Option) lit.next();

                // An exact match stops the search at once, while a match that differs only in case
                // is remembered and the search goes on. For example, with options "Abc" and "abc"
                // and the value "abc", the exact one wins. Among several case-only matches, the
                // last one is kept.
                if (selectedValue != null && selectedValue.equals(option.getValue()))
                {
                    selectedOption = option;
                    break;
                }
                else if (selectedValue != null && selectedValue.equalsIgnoreCase(option.getValue()))
                {
                    selectedOption = option;
                }
            }
        }

        // Options selected earlier are not cleared, so repeated calls accumulate selections, which
        // setValues relies on.
        if (selectedOption != null)
        {
            selectedOption.setSelected(true);
            super.setValueToSelectInOptions(true);
        }
        else
        {
            // A value not found in the list is appended as a new selected option whose label is
            // the value itself, and the parent's flag stays false.
            Option hit = new Option();
            hit.setLabel(selectedValue);
            hit.setValue(selectedValue);
            hit.setSelected(true);
            options.add(hit);
        }
    }

    /**
     * @param Map
     *                values a Map of values that should be set as selected.
     * 
     * @see MultiValued.setValues(Map values)
     */
    public void setValues(Map values)
    {
        // Selects each key in turn through setValue and ends with the flag true only when every
        // key matched an option or was empty. A null map changes nothing.
        if (values != null)
        {
            boolean valueToSelectInOptions = true;
            Set keySet = values.keySet();

            for (Iterator it = keySet.iterator(); it.hasNext();)
            {
                String val = (String) it.next();
                setValue(val);
                if (!super.getValueToSelectInOptions())
                {
                    valueToSelectInOptions = false;
                }
            }

            // Needed because each setValue call overwrites the parent's flag, which would
            // otherwise reflect only the last key.
            super.setValueToSelectInOptions(valueToSelectInOptions);
        }
    }

    /**
     * @return String the value of the first selected Option, or the last value set if none is selected
     */
    public String getValue()
    {
        // The first selected option in list order wins; with none selected, the last value given
        // to setValue is returned, which is null if setValue was never called.
        ListIterator lit = options.listIterator();

        while (lit.hasNext())
        {
            Option option = (Option) lit.next();

            if (option.isSelected())
            {
                return option.getValue();
            }
        }

        return value;
    }

    public String getSize()
    {
        return size;
    }

    public void setSize(String size)
    {
        this.size = size;
    }

    public String getWidth()
    {
        return width;
    }

    public void setWidth(String width)
    {
        this.width = width;
    }

    public String getUnit()
    {
        return unit;
    }

    public void setUnit(String unit)
    {
        this.unit = unit;
    }

    public void setMultiple(boolean multiple)
    {
        this.multiple = multiple;
    }

    public boolean isMultipleAllowed()
    {
        return (this.multiple);
    }

    public boolean isMultiValued()
    {
        return multiple;
    }

    public void setID(String id)
    {
        this.id = id;
    }

    /**
     * Assigning LIST appends "list" to the current name on every such call; type must not be null
     * because equals is called on it.
     */
    public void setType(String type)
    {
        this.type = type;
        if (type.equals(LIST))
        {
            name = name + LIST;
        }
    }

    public String getType()
    {
        return type;
    }

    public void setStyle(String style)
    {
        this.style = style;
    }

    public void setOnDblClick(String jsOnDblClick)
    {
        this.jsOnDblClick = jsOnDblClick;
    }

    public String toString()
    {
        boolean hasName = false;

        // Read-only rendering pushes the selected options into the parent's values and returns
        // getInnerTable's output instead of a select element.
        if (isReadOnly())
        {
            super.setValues(getSelectedOptions());
            return getInnerTable(this.type);
        }
        Tag tag = new Tag(tagName);

        if (size != null && !size.equals("") && !size.equals("0"))
        {
            tag.addAttribute("size", size);
        }

        // Width 300 with unit px gives style width:300px, while 20px with unit px is used as is;
        // an empty width or "0" writes neither style nor width.
        if (!adjustableWidth && width != null && !width.equals("") && !width.equals("0"))
        {
            if (width.endsWith(unit))
            {
                tag.addAttribute("style", WIDTH + ":" + width);
            }
            else
            {
                tag.addAttribute("style", WIDTH + ":" + width + unit);
            }
            // The width is set both as a style and as a width attribute.
            tag.addAttribute("width", width);
        }

        // The multiple attribute is written for templates and live forms alike; only the choice of
        // name differs between them.
        if (isMultipleAllowed())
        {
            tag.addAttribute("multiple", "true");

            // Outside templates, a name without the multiple prefix gets one from
            // FieldName.customPrefix; a name that already has it falls through to the plain name
            // below.
            if (!isTemplate)
            {
                if (name != null && !FieldName.isMultiPrefixed(name))
                {
                    tag.addAttribute("name", FieldName.customPrefix("multiple", name));
                    hasName = true;
                }
            }
        }

        if (!hasName)
        {
            tag.addAttribute("name", name);
        }

        if (jsOnDblClick != null)
        {
            tag.addAttribute("onDblClick", jsOnDblClick);
        }

        if (id != null)
        {
            tag.addAttribute("id", id);
        }

        StringBuffer sb = new StringBuffer();
        sb.append(tag.open());
        sb.append('\n');

        // Each Option renders its own markup, in list order, between the opening and closing tags.
        if (!options.isEmpty())
        {
            ListIterator lit = options.listIterator();

            while (lit.hasNext())
            {
                Option option = (Option) lit.next();
                sb.append(option.toString());
            }
        }

        sb.append(tag.close());
        sb.append('\n');
        return sb.toString();
    }
}
