/*
 * Models a group of radio inputs that is read from a DOM element or built from a name-to-value
 * map, and then written back out as markup. load and setInputs replace the list of Input objects,
 * while loadInputs adds to the existing list. getInputsMap and getValues turn the list back into
 * maps keyed by name or by value. setName and setValue push the group's name and chosen value down
 * onto the held inputs, and toString wraps each input in a radio tag inside the group's own tag.
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RadioGroup extends FormContent
{
	/**
	 * Inputs in the order they were loaded or added; the map methods, setName, setValue and
	 * toString all read or rewrite this list.
	 */
	private List inputs;
    /**
     * Holds the last input built by load, while the list keeps every one.
     */
    private Input radioButton;
    
    public RadioGroup()
    {
        super();
        tagName = "radioGroup";
        inputs = new ArrayList();
    }

    public void load(Node node)
	{
		
		// Starting a new list means a second load replaces the previous inputs instead of adding
		// to them.
		inputs = new ArrayList();
	
		NodeList nodeList = node.getChildNodes();
		for (int i=0; i < nodeList.getLength(); i++){
			Node n = nodeList.item(i);
	
			// Only direct child elements named input, in any letter case, become radio buttons;
			// text and other children are skipped.
			if ("input".equalsIgnoreCase(n.getNodeName()))
            {
                radioButton = new Input();
                radioButton.load(n);
                
				inputs.add(radioButton);	
            }
		}
	}

    /**
     * Adds one radio Input per map entry after the existing ones, with the key as name and the
     * value as value; the order follows the map's key iteration.
     */
    public void loadInputs(Map values)
	{
		Iterator i = values.keySet().iterator();
        
		while (i.hasNext())
		{
			String name = (String)i.next();
			String value = (String)values.get(name);
            Input input = new Input("radio", name, value);
	        inputs.add(input);
		}
		
	}


    public void setInputs(Map values)
    {
        // Clearing first turns the append in loadInputs into a replace.
        inputs = new ArrayList();
        loadInputs(values);
    }

    public Map getInputsMap()
	{
		Map map = new HashMap();

		for (ListIterator lit=inputs.listIterator(); lit.hasNext(); )
		{
			Input input = (Input)lit.next();
			// Inputs that share a name collapse into one entry, and the last value wins.
			map.put(input.getName(),input.getValue());
		}
		return map;
	}
	

    public Map getValues()
	{
		Map map = new HashMap();

		for (ListIterator lit=inputs.listIterator(); lit.hasNext(); )
		{
			Input input = (Input)lit.next();
			// Keyed by value, so when two inputs have equal values only the later one is kept.
			map.put( input.getValue(), input );
		}
		return map;
	}
    
    
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        super.setName(name);
        for (ListIterator lit=inputs.listIterator(); lit.hasNext(); )
		{
			Input radioButton = (Input)lit.next();
			// Writes the Input field directly, so every button carries the group's name.
			radioButton.name = name;
		}
    }

    public void setValue(String value)
    {
        this.value = value;
        
        // A null or empty value sets the flag to true at once. Otherwise the flag stays false
        // until some input's value matches, ignoring case, and that input is checked. For value
        // "B" with inputs "A" and "b", only "b" is checked and the flag ends true.
        if ((value == null) || (value.equals("")))
        {
            super.setValueToSelectInOptions(true);
        }
        else
        {
            super.setValueToSelectInOptions(false);
            for ( ListIterator lit=this.inputs.listIterator(); lit.hasNext();)
            {
                Input input = (Input)lit.next();
                if ( (value != null) && value.equalsIgnoreCase(input.getValue()) )
                {
                    input.setChecked(true);
                    super.setValueToSelectInOptions(true);
                }

            }
        }
    }

    
    public String toString()
    {
        Tag tag = new Tag(tagName);
        if (name != null)
        {
            tag.addAttribute("name", name);
        }
        StringBuffer sb = new StringBuffer();
        
        // With no inputs, only the closing tag and newline are written, and no opening tag.
        if (!inputs.isEmpty())
        {
            sb.append(tag.open());
            sb.append('\n');
           
            for (ListIterator lit = inputs.listIterator(); lit.hasNext();)
            {
                Input radioButton = (Input)lit.next();
                Tag radio = new Tag("radio");
                sb.append(radio.open());
                sb.append(radioButton.toString());
                sb.append(radio.close());
            }
        }
        
        sb.append(tag.close());
        sb.append('\n');
        return sb.toString();
    }

}
