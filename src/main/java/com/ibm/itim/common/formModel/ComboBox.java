/*
 * A combo box form element, read from a DOM node's category, class, multiple and type attributes
 * plus size and width children under comboItem elements. In template mode it writes those settings
 * back as XML. Otherwise it writes either a Select list (type "select") or a text Input (type
 * "input"), adds ComboButtons unless read-only, then hidden inputs that carry category, class and
 * type. label, name, multiValued, isTemplate and isReadOnly are inherited from FormContent.
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.util.xml.XMLUtil;

import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComboBox extends FormContent
{
    public String category;
    public String ldapClass;
    public String size;
    /**
     * width starts as Select.DEFAULT_WIDTH and type as "select". load changes each only when the
     * attribute or child element is present.
     */
    public String width = Select.DEFAULT_WIDTH;
    public String type = "select";
    /**
     * These entries are passed to Select.setOptions. When null, no options are set.
     */
    public Map values;
    /**
     * Only type "input" reads this, as the value of a hidden input named with the bare name.
     */
    public String value;

    public void load(Node node)
    {

        // get the values of the ComboBox node
        NamedNodeMap attributes = node.getAttributes();
        Node categoryNode = attributes.getNamedItem("category");
        if(categoryNode != null)
            this.setCategory(categoryNode.getNodeValue());

        Node classNode = attributes.getNamedItem("class");
        if(classNode != null)
            this.setLdapClass(classNode.getNodeValue());

        Node multipleNode = attributes.getNamedItem("multiple");
        // Only the exact text "true" turns on multiple values. Values such as "TRUE" or "yes" give
        // false.
        if(multipleNode != null)
            this.setMultiValued(multipleNode.getNodeValue());

        Node typeNode = attributes.getNamedItem("type");
        if(typeNode != null)
            this.setType(typeNode.getNodeValue());

        // get the combo list items
        NodeList comboItemNodes = node.getChildNodes();
        // size and width are read only from children of comboItem elements. If several are
        // present, the last one read wins.
        for( int p=0; p<comboItemNodes.getLength(); p++ )
        {
            Node thisNode = comboItemNodes.item(p);

            if("comboItem".equalsIgnoreCase(thisNode.getNodeName()))
            {
                NodeList sizeNodes = thisNode.getChildNodes();                

                for( int q=0; q<sizeNodes.getLength(); q++ )
                {
                    Node childNode = sizeNodes.item(q);
                    
                    if("size".equalsIgnoreCase(childNode.getNodeName()) )
                        this.setSize( XMLUtil.getTextValue( childNode ) );
                    if("width".equalsIgnoreCase(childNode.getNodeName()) )
                        this.setWidth( XMLUtil.getTextValue( childNode ) );   
                }
            }	                             
        }
    }	    

    public String getCategory()
    {
        return this.category;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public String getLdapClass()
    {
        return this.ldapClass;
    }

    public void setLdapClass(String ldapClass)
    {
        this.ldapClass = ldapClass;
    }

    public String getType()
    {
        return this.type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * The comparison is exact and case-sensitive. load calls this only when the attribute exists.
     */
    public void setMultiValued(String multiple)
    {
        boolean result = false;

        if(multiple.equals("true"))
            result = true;

        this.setMultiValued(result);
    }

    public void setMultiValued(boolean multiple)
    {
        this.multiValued = multiple;
    }

    public boolean isMultiValued()
    {
        return multiValued;
    }

    public String getSize()
    {
        return this.size;
    }

    public void setSize(String size)
    {
        this.size = size;
    }

    public void setValues(Map values)
    {
        this.values = values;
    }

    public Map getValues()
    {
        return this.values;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return this.value;
    }

    public String getWidth()
    {
        return this.width;
    }

    public void setWidth(String width)
    {
        this.width = width;
    }

    /**
     * Attributes are left out when null or empty, and "multiple" is written only when true. size
     * and width elements are written only when non-empty. Because width defaults to
     * Select.DEFAULT_WIDTH, a width element appears unless width was set to null or "".
     */
    public String templateToString()
    {
        StringBuffer buff = new StringBuffer();
	
        // create the comboBox xml tag
        Tag comboBox = new Tag("comboBox");
        if(!isNullorEmpty(category))
        	comboBox.addAttribute("category", category);
        if(!isNullorEmpty(ldapClass))
        	comboBox.addAttribute("class", ldapClass);
        if(!isNullorEmpty(type))
        	comboBox.addAttribute("type", type);
        if(multiValued)
            comboBox.addAttribute("multiple","true");
        buff.append(comboBox.open() + "\n");

        // create the comboItem xml tag
        Tag comboItem = new Tag("comboItem");
        comboItem.addAttribute("label", label);
        comboItem.addAttribute("name", name);
        buff.append(comboItem.open());

        //create the size
        if(!isNullorEmpty(size))
        {
	        Tag sizeTag = new Tag("size");
	        buff.append(sizeTag.open());
	        buff.append(this.size);
	        buff.append(sizeTag.close() + "\n");
        }
        if(!isNullorEmpty(width))
        {
	        //create the width
	        Tag widthTag = new Tag("width");
	        buff.append(widthTag.open());
	        buff.append(this.width);
	        buff.append(widthTag.close() + "\n");
        }

        buff.append(comboItem.close() + "\n");
        buff.append(comboBox.close() + "\n");

        return buff.toString();

    }

    /**
     * A type other than "select" or "input" writes no field, but the hidden fields are still
     * appended.
     */
    public String toString()
    {
        if (isTemplate)
            return templateToString();

        StringBuffer buff = new StringBuffer();

        // create the comboBox xml tag
        Tag comboBox = new Tag("comboBox");
        buff.append(comboBox.open());

        // create the comboItem xml tag
        Tag comboItem = new Tag("comboItem");
        comboItem.addAttribute("label", label);
        comboItem.addAttribute("name", name);
        buff.append(comboItem.open());

        if(type.equals("select"))
            buff.append(getSelectField());
        else if(type.equals("input"))
            buff.append(getInputField());

        buff.append(getHiddenFields());

        buff.append(comboItem.close());
        buff.append(comboBox.close());

        return buff.toString();
    }

    /**
     * Empty or null size falls back to Input.DEFAULT_SIZE, and empty or null width falls back to
     * Select.DEFAULT_WIDTH.
     */
    private String getInputField()
    {
        StringBuffer buff = new StringBuffer();

        Input input = new Input("text", FieldName.customPrefix("display", this.name));

        if(!isNullorEmpty(size))
            input.setSize(size);
        else
        	input.setSize(Input.DEFAULT_SIZE);
        
        if(!isNullorEmpty(width))
        	input.setComboWidth(width);
        else
        	input.setComboWidth(Select.DEFAULT_WIDTH);

        // labels starting with "$" are not shown as the field value
        if(label != null){
            if(!label.startsWith("$")){
                input.setValue( getLabel() );}
            else{
                input.setValue("");}                
        }
        buff.append(input.toString());

        // add the combo add button
        if(!this.isReadOnly()){
        String addButton = getComboAddButton(this.name);
        buff.append(addButton);
        }
        return buff.toString();
    }

    /**
     * The list gets the "multiple" prefix on its name and the id "multiple". size is applied
     * whenever it is non-null, even when empty, while width needs a non-empty value.
     */
    private String getSelectField()
    {
        StringBuffer buff = new StringBuffer();

        Select select = new Select();
        select.setName(FieldName.customPrefix("multiple", this.name));
        select.setID("multiple");

        if(this.size != null)
            select.setSize(this.size);

        if(this.values != null)
            select.setOptions(values, true);

        if(this.multiValued)
            select.setMultiple(true);

        if(this.width != null && !this.width.equals(""))
            select.setWidth(width);

        buff.append(select.toString());

        // add the combo add and delete buttons
        if(!this.isReadOnly())
        {
        String addButton = this.getComboAddButton(this.name);
        buff.append(addButton);
        String removeButton = this.getComboDeleteButton(this.name);
        buff.append(removeButton);

        }
        return buff.toString();
    }

    /**
     * Writes hidden inputs for category, class and type, each named with its own prefix and given
     * a value only when the field is non-null. For type "input", a hidden input with the bare name
     * and the current value comes before the type input. The order is category, class, value,
     * type.
     */
    private String getHiddenFields()
    {
        StringBuffer buff = new StringBuffer();
        Input input = new Input("hidden", FieldName.customPrefix("category", this.name));

        if(this.category != null)
            input.setValue(this.category);
        buff.append(input.toString());

        input = new Input("hidden", FieldName.customPrefix("class", this.name));

        if(this.ldapClass != null)
            input.setValue(this.ldapClass);
        buff.append(input.toString());

        input = new Input("hidden", FieldName.customPrefix("type", this.name));
        if(this.type != null)
        {
            input.setValue(this.type);

            if(this.type.equals("input"))
            {
                Input actualValue = new Input("hidden", this.name);
                actualValue.setValue(this.value);

                buff.append(actualValue.toString());
            }
        }
        buff.append(input.toString());
        
        return buff.toString();
    }

    /**
     * Builds a SEARCH ComboButton, which renders with the showSearchPopup script, the search image
     * and the "add" command.
     */
    public String getComboAddButton(String name)
    {
        ComboButton cbutton = new ComboButton(name, ComboButton.SEARCH);

        return cbutton.toString();
    }

    /**
     * A DELETE ComboButton renders with the removeComboBoxItems script, the delete image and the
     * "remove" command, inside a comboButton element.
     */
    public String getComboDeleteButton(String name)
    {
        ComboButton cbutton = new ComboButton(name, ComboButton.DELETE);

        return cbutton.toString();
    }
    
    /**
     * Only null and "" count as empty; a string of spaces counts as content.
     */
    private boolean isNullorEmpty(String param){
    	
    	return (param==null || param.equals(""));
    }
}
