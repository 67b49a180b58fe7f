package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class represents the input tag.
 * 
 */
public class			Input
				extends 		FormContent
{	
	/** The type of the <input> tag. This can be <b>text</b>, <b>password</b>, <b>hidden</b>,
	 * <b>checkbox</b>, <b>radio</b>, 
	 */
	private String type="";
	
	/** The size attribute value. */
	private String size="";
	
	/** The maxLen component relates to the maximum size of any given field value.
	 * It is rendered as the maxlength attribute.
	 */
	private String maxLen="";
	
	/** This holds the User selectable class of an <input> tag. */
	private String css_class="";

	/** This holds the width of an <input> tag. */
	private String comboWidth="";
	
	/** This holds the checked state for the <input> tag. */
	private boolean checked= false;
	
	/** This holds the lock state for the <input> tag. */
	private boolean isLocked= false;
	
	/** The default text length to associate with the input box */
	public static String DEFAULT_SIZE = "50";
	
	/**
	 * Free CSS written as the style attribute; comboWidth overrides it when both are set.
	 */
	private String style = "";

	
	/** Constructor. Creates an <i>input</i> tag with type <b>text</b> */
	public Input() 
	{
		this("text", null, null);
	}
	
	/** Constructor. Creates an <i>input</i> tag of the specified type.
	 * @param type The type of the tag.
	 */
	public Input(String type) 
	{
		this(type, null, null);
	}
	
	/** Constructor. Creates an <i>input</i> tag of the specified type with the
	 * specified name.
	 * @param type The type of the tag.
	 * @param name The name of the tag.
	 */
	public Input(String type, String name) 
	{
		this(type, name, null);
	}
	
	/** Constructor. Creates an <i>input</i> tag of the specified type with the
	 * specified name and value.
	 * @param type The type of the tag.
	 * @param name The name of the tag.
	 * @param value The value of the tag.
	 */
	public Input(String type, String name, String value) 
	{
		// Type defaults to text in the shorter constructors, while name and value stay null.
		super();
        this.tagName = "input";
        this.type = type;
        this.name = name;
        this.value = value;
	}
	
	/** This method loads the <input> tag into the <code>Input</code> class.
	 * @param node needs to be an <input> tag
	 */
	public void load(Node node) 
	{
		// Attributes not present leave the current field values unchanged, so load can be applied
		// over defaults.
		NamedNodeMap attributes = node.getAttributes();

		if(attributes != null) 
		{
			Node nameNode = attributes.getNamedItem("name");
			if(nameNode != null) 
				this.name = nameNode.getNodeValue();

			Node typeNode = attributes.getNamedItem("type");
			if(typeNode != null) 
				this.type = typeNode.getNodeValue();	
			
			Node valueNode = attributes.getNamedItem("value");
			if(valueNode != null) 
			{
				this.value = valueNode.getNodeValue();
			}
			
			Node labelNode = attributes.getNamedItem("label");
			if(labelNode != null) 
				this.label = labelNode.getNodeValue();

			Node sizeNode = attributes.getNamedItem("size");
			if(sizeNode != null) 
			{
				this.size = sizeNode.getNodeValue();
			}

			Node widthNode = attributes.getNamedItem("width");
			if(widthNode != null) 
			{
				this.comboWidth = widthNode.getNodeValue();
			}
			
			Node styleNode = attributes.getNamedItem("style");
			if(styleNode != null) 
			{
				this.style = styleNode.getNodeValue();
			}
		}
	}
	
	public void setType(String type) 
	{
		this.type = type;
	}
	
	public void setCssClass(String css_class) 
	{
		this.css_class = css_class;
	}
	public String getType()
	{
		return type;
	}

	public void setSize(String size) 
	{
		this.size = size;
	}

	public String getSize()
	{
		return size;
	}
	
	public void setMaxLength(String maxLen) 
	{
		this.maxLen = maxLen;
	}
	
	public String getMaxLength()
	{
		return this.maxLen;
	}
	
	public void setComboWidth(String comboWidth) 
	{
		this.comboWidth = comboWidth;
	}
	
	public String getComboWidth()
	{
		return this.comboWidth;
	}
	
	public void lock(boolean isLocked) 
	{
		this.isLocked = isLocked;
	}
	
	public void setChecked(boolean checked) 
	{
		this.checked = checked;
	}

	public void setStyle(String style)
	{
		this.style = style;
	}
	
	public String getStyle()
	{
		return style;
	}
	
	/**
	 * The toString method returns the <code>DynamicForm</code> representation 
	 * of the <code>Input</code> class as an <input> tag. 
	 * 
	 * @return The string representation of the <input> 
	 * tag as described by <code>Input</code> parameters
	 */
	public String toString() 
	{
		Tag tag = new Tag(tagName);

		if(name != null) 
			tag.addAttribute("name", name);
		
		if(css_class != null && !css_class.equals("")) 
			tag.addAttribute("class", css_class);
		
		
		if(type != null) 
		{
			// Checkboxes are rendered entirely by Checkbox, ignoring class, size, maxlength and
			// style.
			if(type.equals("checkbox"))
				return this.getCheckBox();
			
			tag.addAttribute("type", type);
		}
		
		if(!maxLen.equals(""))
		{
			tag.addAttribute("maxlength", maxLen);
		}
		
		if(!this.isTemplate )
		{
			// Password values are never written back, and templates write no value at all.
			if(!(type != null && type.equalsIgnoreCase("password")))
			{
				if(value != null)
				{
					tag.addAttribute("value", TextUtility.escapeSpecialCharacters(value));
				}
			}
		}
		
		if(style != null && !style.equals(""))
		{
			tag.addAttribute("style", style);
		}
		
		if((size != null && !size.equals(""))) 
		{
			tag.addAttribute("size", size);
		}
		else if(!isTemplate)
			if(type != null && type.equals("text"))
				tag.addAttribute("size", DEFAULT_SIZE);
		
		// A width of "0" counts as unset.
		if(comboWidth != null && !comboWidth.equals("") && !comboWidth.equals("0"))
		{
			tag.addAttribute("style", new StringBuffer().append(Select.WIDTH).append(":").append(comboWidth).toString());
			tag.addAttribute("width", comboWidth);
		}

		// type must be non-null here, since equalsIgnoreCase is called on it.
		if(type.equalsIgnoreCase("radio") && checked) 
			tag.addAttribute("checked", "true");
		if(isLocked) 
			tag.addAttribute("readonly", "true");
		
		// The tag is emitted in closed form; a radio label follows it inside a quote tag.
		StringBuffer sb = new StringBuffer(tag.close());

		if(type.equalsIgnoreCase("radio"))
		{
			if(label != null)
			{
				Tag quoteTag = new Tag("quote");
				sb.append(quoteTag.open());
				sb.append(label);
				sb.append(quoteTag.close());	
			}
		}

		sb.append('\n');
		
		return sb.toString();
	}
	
	public String getCheckBox()
	{
		Checkbox checkBox = new Checkbox(name, value);
		StringBuffer buff = new StringBuffer(checkBox.toString());
		
		return buff.toString();
	}
}
