/*
 * Models a combo form element: a text input and a multi-select list with add and delete buttons,
 * read from an XML node and written back out as markup. load takes the "multiple" attribute and
 * the size and width children of each comboItem child. toString chooses between template markup, a
 * read-only table and the editable markup built by toXML. The rendering helpers read size, width
 * and the inherited values map. getValues is overridden to hand out escaped copies, while
 * getSelectField reads the unescaped map through super.getValues().
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.util.xml.XMLUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>combo</code> form element.
 *
 */
public class EditableTextList extends MultiValued {

	// ---------------------------------------------------------- 
	// Constructors.       
	// ---------------------------------------------------------- 
	/**
	 * Creates a <code>EditableTextList</code>.
	 */
	public EditableTextList() {
		super();
	}
	
    /**
     * Creates a <code>EditableTextList</code> with size.
     */
    public EditableTextList(String size) {
        super();
        // The size is stored through the inherited setSize, so a size given here is what
        // getSelectField later passes to the select.
        setSize(size);
    }

	/**
	 * The node must be an element, because its attribute map is dereferenced at once. Only
	 * "multiple", size and width are read here; name and label are not set by this method.
	 */
	public void load(Node node) {
		NamedNodeMap attributes = node.getAttributes();
		Node multipleNode = attributes.getNamedItem("multiple");
		// When the attribute is absent, multiValued keeps its current value, which is true for a
		// new instance.
		if (multipleNode != null) {
			setMultiValued(multipleNode.getNodeValue());
		}

		// Only comboItem children are searched, and only their direct children are examined for
		// size and width. When several appear, the last one read wins.
		NodeList comboItemNodes = node.getChildNodes();
		// Loop through the child nodes
		for (int comboItemIndex = 0; comboItemIndex < comboItemNodes.getLength(); comboItemIndex++) {
			Node thisNode = comboItemNodes.item(comboItemIndex);
			// Matching ignores case, so "ComboItem" and "SIZE" are accepted as well.
			if ("comboItem".equalsIgnoreCase(thisNode.getNodeName())) {
				// If this comboItem node is the main node
				// look through for the size
				NodeList sizeNodes = thisNode.getChildNodes();
				for (int sizeIndex = 0; sizeIndex < sizeNodes.getLength(); sizeIndex++) {
					Node childNode = sizeNodes.item(sizeIndex);
					if ("size".equalsIgnoreCase(childNode.getNodeName())) {
						// found the size element
						setSize(XMLUtil.getTextValue(childNode));
					}
					if ("width".equalsIgnoreCase(childNode.getNodeName())) {
						// found the width element 
						setWidth(XMLUtil.getTextValue(childNode));
					}
				}
			}
		}
	}	
	  
	// ---------------------------------------------------------- 
	// Flag used for containing a list. 
	// ---------------------------------------------------------- 
	public boolean multiValued = true; 
	/**
	 * Starts at Select.DEFAULT_WIDTH; load and setWidth replace it, and they can also store null
	 * or an empty string.
	 */
	public String width = Select.DEFAULT_WIDTH;

	/**
	 * Only the exact lowercase "true" gives true; "True" or "yes" give false, and a null argument
	 * throws NullPointerException from equals.
	 */
	public void setMultiValued(String multiple) {
		boolean result = false;
		if (multiple.equals("true")) {
			result = true; 
		}
		setMultiValued(result);
	}
	 
	/**
	 * This writes the public multiValued declared in this class, which hides FormContent's
	 * protected field of the same name. FormContent.setValues(FormContent) copies the hidden
	 * field, so it does not change what isMultiValued returns.
	 */
	public void setMultiValued(boolean multiple) {
		multiValued = multiple;
	}
	 
	public boolean isMultiValued() {
		return multiValued;	
	}
	
	public void setWidth(String width) {
		this.width = width;
	}
	
	public String getWidth() {
		return width;
	}
	  
	// ---------------------------------------------------------- 
	// HTML rendering methods. 
	// ---------------------------------------------------------- 
	public String templateToString() {
    	// Writes editableTextList > comboItem (with label and name attributes) > size and width,
    	// using the same element names load reads. A null size or an empty width leaves its
    	// element empty instead of omitting it.
    	StringBuffer buff = new StringBuffer();
		
    	Tag editableTextList = new Tag("editableTextList");
    	buff.append(editableTextList.open());
		
    	Tag comboItem = new Tag("comboItem"); 
    	comboItem.addAttribute("label", label);
    	comboItem.addAttribute("name", name);
    	buff.append(comboItem.open());
    	
    	Tag sizeTag = new Tag("size");
    	buff.append(sizeTag.open());
	    if(getSize() != null)
	    	buff.append(getSize());
	    buff.append(sizeTag.close());
	    
	    Tag widthTag = new Tag("width");
	    buff.append(widthTag.open());
	    if(getWidth() != null && !getWidth().equals(""))
	    	buff.append(getWidth());
	    buff.append(widthTag.close());
    	
		buff.append(comboItem.close());
		
		buff.append(editableTextList.close());
		
		return buff.toString();
    }
    
	/**
	 * Template mode is checked first; otherwise a read-only control renders the inherited inner
	 * table for "select", and everything else renders the editable markup.
	 */
	public String toString() {
		if (isTemplate) {
			return templateToString();
		} else if (isReadOnly()) {
			return getInnerTable("select");
		} else {		
			return toXML();
		}
	}
	
    public String toXML() {
		// The check is repeated here, so a direct call to toXML on a template still gets template
		// markup.
		if (isTemplate) {
			return templateToString();
		} else {
	    	StringBuffer buff = new StringBuffer();
			
	    	Tag editableTextList = new Tag("editableTextList");
	    	buff.append(editableTextList.open());
			
	    	Tag comboItem = new Tag("comboItem"); 
	    	buff.append(comboItem.open());
			
	    	// The order inside comboItem is fixed: input, select, add button, then delete button.
	    	buff.append(getInputField());
	    	
	    	buff.append(getSelectField());
	    	
	    	buff.append(getComboAddButton(name));
	    	buff.append(getComboDeleteButton(name));
	    	
	    	buff.append(comboItem.close());
			
	    	buff.append(editableTextList.close());
			
	    	return buff.toString();
		}
  
    }

    private String getInputField() {
    	StringBuffer buff = new StringBuffer();

    	// The text box is named with a "display" prefix, so a control named "mail" produces
    	// "display.mail".
    	Input input = new Input("text", FieldName.customPrefix("display", name));
    	// A null, empty or "0" width falls back to Select.DEFAULT_WIDTH, so the input always gets
    	// a width.
    	if(getWidth() != null && !getWidth().equals("") && !getWidth().equals("0")) {
    		input.setComboWidth(getWidth());
    	}
    	else
    	{
    		input.setComboWidth(Select.DEFAULT_WIDTH);
    	}
    	
    	buff.append(input.toString());
    	
        return buff.toString();
          	
   }
    
   private String getSelectField() {
	   StringBuffer buff = new StringBuffer();
    	
	   Select select = new Select();
    	
	   // The list is named "multiple.<name>" and always has the id "multiple".
	   select.setName(FieldName.customPrefix("multiple", name));
	   
	   select.setID("multiple");
	   
	   if(getSize() != null) {
		   select.setSize(getSize());
	   }
	   
	   // Unlike the input, a width of "0" is passed through to the select here.
	   if(getWidth() != null && !getWidth().equals("")) {
		   select.setWidth(getWidth());
	   }
	   	   
	   // The options come from the unescaped map read through super.getValues(), not from the
	   // overridden getValues.
	   if(super.getValues() != null) {
		   select.setOptions(super.getValues(), true);
	   }

	   // The select is always multiple, whatever isMultiValued returns.
	   select.setMultiple(true);
	   
	   buff.append(select.toString());
	   
       return buff.toString();
          	
   }
   
	public String getComboAddButton(String name) {
        // ComboButton receives the control name and the action string "addItem".
        ComboButton cbutton = new ComboButton(name, "addItem");
        return cbutton.toString();
    }
	//this is to make getValues always return escaped map
	public Map getValues()
	{
		// Every caller of getValues receives a new escaped map, so changing the returned map does
		// not change the stored values.
		return getEscapedValues();
	}
	
    /**
     * Builds a TreeMap, so keys come back sorted. Keys and values both pass through
     * TextUtility.escapeSpecialCharacters. If two keys escape to the same string, the one iterated
     * last overwrites the other. With no stored values, the result is an empty map.
     */
    public TreeMap getEscapedValues()
    {
    	TreeMap map=new TreeMap();
		if (super.getValues() != null) 
		{  
			Map textValues = super.getValues(); 
			Set keySet = textValues.keySet();
			Iterator it = keySet.iterator();
			while (it.hasNext()) 
			{
				// Every key and value must be a String, or the cast throws ClassCastException.
				String key = (String) it.next(); 
				String val = (String) textValues.get(key);
				key=TextUtility.escapeSpecialCharacters(key);
				val=TextUtility.escapeSpecialCharacters(val);
				map.put(key, val);
			}
		}
		return map;
    }
    
    
    
    public String getComboDeleteButton(String name) {
        // Built in the same way as the add button, but with the action string "delete".
        ComboButton cbutton = new ComboButton(name, "delete");
        return cbutton.toString();
    }


}
