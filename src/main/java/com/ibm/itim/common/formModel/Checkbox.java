/*
 * A boolean checkbox form element, loaded from the "name" and "value" attributes of a DOM node. In
 * template mode it writes a fixed checkbox element. Otherwise it writes an HTML checkbox input
 * followed by a hidden input that carries the bare name and the raw value.
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Checkbox extends FormContent
{
    private boolean isChecked = false;

    public Checkbox()
    {
        // Only this constructor assigns tagName.
        tagName = "checkbox";
    }

    public Checkbox(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public void load(Node node)
    {
        NamedNodeMap attributes = node.getAttributes();
    
        if(attributes != null)
        {
            Node nameNode = attributes.getNamedItem("name");
            if(nameNode != null)
                this.name = nameNode.getNodeValue();

            Node typeNode = attributes.getNamedItem("value");
            if(typeNode != null)
                this.value = typeNode.getNodeValue();
        }
    }    

    public boolean isChecked()
    {
        return this.isChecked;
    }

    public void setChecked(boolean checked)
    {
        this.isChecked = checked;
    }

    /**
     * The output is fixed: name "checkbox" and value "FALSE", whatever this instance's name and
     * value are.
     */
    public String templateToString()
    {
        StringBuffer buff = new StringBuffer();

        Tag checkBox = new Tag("checkbox");
        checkBox.addAttribute("name", "checkbox");
        checkBox.addAttribute("value", String.valueOf(false).toUpperCase());

        buff.append(checkBox.toString());

        return buff.toString();
    }

    public String toString()
    {
        if(isTemplate)
            return templateToString();

        Tag checkBox = new Tag("input");

        // The visible box is named through FieldName.customPrefix with "display", while the hidden
        // field from getHiddenField uses the bare name.
        checkBox.addAttribute("name", FieldName.customPrefix("display", name));
        checkBox.addAttribute("type", "checkbox");
        // A ticked box submits "TRUE".
        checkBox.addAttribute("value", String.valueOf(true).toUpperCase());

        // A value of "true" or "false", in any case, overrides isChecked. Any other value or null
        // keeps the state set through setChecked. Rendering therefore changes isChecked.
        if(value != null)
        {
            if(value.equalsIgnoreCase("true"))
                setChecked(true);
            else if(value.equalsIgnoreCase("false"))
                setChecked(false);
        }

        checkBox.addAttribute("id", "checkbox");

        if(isChecked)
        	checkBox.addAttribute("checked", "true");

        StringBuffer buff = new StringBuffer(checkBox.close());

        buff.append(getHiddenField());

        return buff.toString();
    }

    /**
     * The hidden input carries value exactly as loaded. For example, value "True" gives a hidden
     * value "True" next to the visible box's "TRUE".
     */
    public String getHiddenField()
    {
        Input hidden = new Input();

        hidden.setName(name);
        hidden.setValue(value);
        hidden.setType("hidden");

        StringBuffer buff = new StringBuffer(hidden.toString());
        return buff.toString();
    }

}
