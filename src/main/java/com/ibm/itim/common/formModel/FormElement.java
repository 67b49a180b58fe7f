/*
 * Models one form field: a name, a label, a list of Constraint objects, display flags and a
 * FormContent widget that FormContentFactory builds from a type name. load fills the field from an
 * XML node: it takes the name attribute, collects constraint children, and lets any child whose
 * name the factory accepts become the widget, then copies the node's label, name and modify
 * attributes onto that widget. toString(Locale) writes a formElement tag whose attributes come
 * from the flags, the constraints and the widget. The body inside the tag depends on the
 * read-only, visible and writeable state, and is followed by hidden inputs for extra values and
 * then the constraints. changeFormContent swaps the widget type while keeping its options or
 * search data.
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.common.formModel.constraints.ConstraintCodes;
import com.ibm.itim.util.xml.Tag;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FormElement 
{
	private String tagName = "formElement";
	private String name;
	private String label;
	private FormContent formContent = null;
	
	/**
	 * Holds Constraint objects; every reader here casts each element to Constraint, and the
	 * two-argument constructor and setConstraints replace the whole Vector.
	 */
	public Vector constraints = new Vector();
	
	/**
	 * isRequired() does not read this flag; it answers from the constraint list only.
	 */
	public boolean isRequired = false;
	public boolean isValid = true;
	public boolean isVisible = true;
	public boolean isReadWriteable = true;
	public boolean isRFIField = false;
	public boolean isHiddenOnModify = false;
	public boolean isTemplate = false;
	
	public FormElement(){	}
	
	public FormElement(String type, String name, Vector constraints)
	{
		// The widget is created while this.name is still null, so the factory gets no name and the
		// name is pushed onto the widget afterwards.
		this.setFormContent(type);
		
		this.name = name;
		if(this.formContent != null)
			this.formContent.setName(name);
		
		this.constraints = constraints;
	}
	
	/**
	 * Options from a Select (getOptionsMap) or a Mover (getSourceItems) are kept before the swap
	 * and handed to the new widget only if it is also a Select or a Mover; for example, Select to
	 * Mover turns the option map into source items. Every path marks the element as a template.
	 */
	public void changeFormContent(String newFormContentType)
	{
		Map newOptionsMap = null;
		
		if(formContent instanceof Select)
			newOptionsMap = ((Select)formContent).getOptionsMap();
		else if(formContent instanceof Mover)
			newOptionsMap = ((Mover)formContent).getSourceItems();
		else
		{
			// SearchControl and SearchMatch convert into each other through copy constructors
			// instead of the factory, and return before the generic swap.
			if(formContent instanceof SearchControl && newFormContentType.equals("searchMatch"))
			{
				this.formContent = new SearchMatch((SearchControl)formContent);
				this.setIsTemplate(true);
				return;
			}
			if(formContent instanceof SearchMatch && newFormContentType.equals("searchControl"))
			{
				SearchMatch searchMatch = (SearchMatch)formContent;
				this.formContent = new SearchControl((SearchMatch)formContent);
				this.setIsTemplate(true);
				return;
			}
		}
		
		setFormContent(newFormContentType);
		setIsTemplate(true);
		
		if(newOptionsMap != null)
		{
			if(formContent instanceof Select)
				((Select)formContent).setOptions(newOptionsMap);
			else if(formContent instanceof Mover)
				((Mover)formContent).setSourceItems(newOptionsMap);
		}
	}
	
	public boolean setFormContent(String type)
	{
		// The factory returns null for a type it does not know; the method then returns false and
		// leaves the current widget in place, which is how load tests each child name.
		FormContent newFormContent = FormContentFactory.create(type, this.name);
		
		if(newFormContent == null)
			return false;
		
		// Values of the old widget are copied into the new one, so a later replacement inherits
		// what an earlier one loaded.
		if(formContent != null)
			newFormContent.setValues(formContent);
		
		formContent = newFormContent;
		
		return true;
	}
	
	/**
	 * The widget's own isTemplate flag is what toString checks when choosing the name attribute
	 * and whether to emit hidden inputs.
	 */
	public void setIsTemplate(boolean isTemplate)
	{
		this.isTemplate = isTemplate;
		
		if(formContent != null)
			formContent.setIsTemplate(isTemplate);
	}
	
	public void load(Node node)
	{
		if(node == null) return;

		// Handle name attribute
			
		NamedNodeMap attribs = node.getAttributes();
			
		Node nameNd = attribs.getNamedItem("name");
		// The name is read before the children so that each factory call below receives it.
		if(nameNd!= null) this.name = nameNd.getNodeValue();
			
			NodeList nodeList = node.getChildNodes();
			
			for(int i=0;i<nodeList.getLength();i++)
			{
				Node n = nodeList.item(i);
				if("constraint".equalsIgnoreCase(n.getNodeName()))
				{
					Constraint constraint = new Constraint();
					constraint.load(n);
					this.constraints.add(constraint);
				}
				// Every child, including text and constraint nodes, is offered to the factory by
				// node name; when several children are accepted, the last one becomes the widget.
				if(n != null && n.getNodeName() != null)
				{
					if(this.setFormContent(n.getNodeName()))
					{
						if(this.formContent != null)
						{
							this.formContent.load(n);
							
							// These attributes come from the formElement node itself, not the
							// child, and are reapplied to each newly loaded widget.
							NamedNodeMap attributes = node.getAttributes();
							if(attributes != null)
							{
								Node labelNode = attributes.getNamedItem("label");
								if(labelNode != null) 
								{
									this.label = labelNode.getNodeValue();
									this.formContent.setLabel(this.label);
								}
								
								Node nameNode = attributes.getNamedItem("name");
								if(nameNode != null) 
									this.formContent.setName(this.name);
								
								Node readOnlyNode = attributes.getNamedItem("isReadOnlyOnModify");
								if(readOnlyNode != null)
								{
									// Boolean(String) yields true only for "true" in any letter
									// case; any other text gives false.
									Boolean isReadOnlyOnModify = new Boolean(readOnlyNode.getNodeValue());
									this.formContent.setReadOnlyOnModify(isReadOnlyOnModify);
								}
								
								Node directionNode = attributes.getNamedItem("direction");
								if(directionNode != null)
								{
									String direction = new String(directionNode.getNodeValue());
									this.formContent.setDirection(direction);
								}
								
								Node hideOnModifyNode = attributes.getNamedItem("isHiddenOnModify");
								if(hideOnModifyNode != null)
								{
									Boolean isHiddenOnMod = new Boolean(hideOnModifyNode.getNodeValue());
									this.formContent.setHiddenOnModify(isHiddenOnMod);
								}
							}
						}
					}
				}
			}
			
	}
	
	public String toString(Locale locale)
	{
		Tag tag = new Tag(tagName);		
		boolean isMultiValued = false;
		
		// Rendering changes state: hidden-on-modify makes the element invisible, and an invisible
		// element's label is overwritten with "$hidden" for all later calls.
		if(isHiddenOnModify())
		{
			setIsVisible(false);
		}
		
		if(label != null) 
		{
			if(!isVisible)
			{
				this.label = "$hidden";				
			}
			
			tag.addAttribute("label", TextUtility.escapeSpecialCharacters(label));
		}
		
		if(!isValid)
			tag.addAttribute("invalid", "true");
		
		// The required marker is left off when the widget is read-only, because the user cannot
		// fill it in.
		if(isRequired() && this.formContent != null && !this.formContent.isReadOnly())
		{
			tag.addAttribute("required", "true");
		}
		if(isRFIField)
			tag.addAttribute("rfiField", "true");
		if(this.formContent != null && this.formContent.isReadOnlyOnModify())
		{
			tag.addAttribute("isReadOnlyOnModify", "true");
		}
		if(formContent != null && this.formContent.isHiddenOnModify())
		{
			tag.addAttribute("isHiddenOnModify", "true");
		}
		// An empty string means there is no MAX_LENGTH constraint; otherwise the value is written
		// into the Input so that it renders as maxlength.
		String maxLen = this.getMaxLengthConstraint();
		if(this.formContent instanceof Input && !maxLen.equals(""))
		{
			Input input = (Input)formContent;
			
			input.setMaxLength(maxLen);
			
			this.formContent = input;
		}
		
		StringBuffer sb = new StringBuffer();
		
		if(this.formContent != null)
		{
			String name = this.formContent.getName();
			
			if(!this.formContent.isTemplate)
			{
				ROFormatter roFormat = new ROFormatter(formContent, locale);
				
				// For a single-valued widget, the name gets FieldName.prefix unless it already has
				// it. For a multi-valued widget, an already multi-prefixed name is used as is, a
				// plainly prefixed one is re-prefixed with "multiple", and an unprefixed one gets
				// no name attribute.
				if(!roFormat.formContentIsMultiValuedWidget())
				{
					if(!FieldName.isPrefixed(name))
						tag.addAttribute("name", FieldName.prefix(name));
					else
						tag.addAttribute("name", name);
				}
				else if(roFormat.formContentIsMultiValuedWidget())
				{
					// Marking the widget multi-valued suppresses the single-value hidden inputs
					// further down.
					isMultiValued = true;
					
					if(!FieldName.isMultiPrefixed(name))
					{
						if(FieldName.isPrefixed(name))
							tag.addAttribute("name", FieldName.customPrefix("multiple", name));
					}
					else
						tag.addAttribute("name", name);
				}
				roFormat = null;
			}
			else
				tag.addAttribute("name", name);
			
			String direction = this.formContent.getDirection();
			if(direction == null)
				direction = "inherit";
			
			tag.addAttribute("direction", direction);		
			
			sb.append(tag.open());
			sb.append('\n');
			
			// Read-only and visible gives the formatted read-only text. Invisible and writeable
			// gives hidden fields. Visible, not read-only and writeable gives the widget markup.
			// Any other combination writes no body.
			if(this.formContent.isReadOnly() && this.isVisible)
			{
				sb.append(getReadOnlyContent(locale));
			}
			else if(!this.isVisible && this.isReadWriteable())
			{
				sb.append(getInvisibleContent(locale));
			}
			else if(this.isReadWriteable())
			{
				sb.append(formContent.toString());
			}				
		
			// Only non-template, single-valued widgets with at least one value get hidden inputs
			// for their values after the first.
			if(formContent != null && !formContent.isTemplate && !isMultiValued)
			{
				Map vals = formContent.getValues();
			
				if(vals != null && vals.size() > 0)
				{	
					sb.append(getHiddenFieldsForSingleValued(formContent));
				}
		
			}
		}
		
		if(constraints.size() > 0)
			for(int i=0;i<constraints.size();i++)
				sb.append(((Constraint)constraints.elementAt(i)).toString());
		
		sb.append(tag.close());
		sb.append('\n');
		
		
		return sb.toString();
	}
	
	/**
	 * Returns the parameter of the first MAX_LENGTH constraint, or "" when none exists; for
	 * example, constraints [REQUIRED, MAX_LENGTH "32"] give "32".
	 */
	private String getMaxLengthConstraint()
	{
		String maxLen = "";
		if(constraints.size() > 0)
		{
			for(int i=0;i<constraints.size();i++)
			{
				Constraint ct = (Constraint)constraints.elementAt(i);
				if(ct.getTypeName().equals("MAX_LENGTH"))
				{
					maxLen = ct.getParameter();
					break;
				}	
			}
		}
		
		return maxLen;
	}

	/**
	 * Walks the values map in its iteration order, skips the first value, escapes each remaining
	 * one and emits it as a hidden input under the widget's name unless it is blank after
	 * trimming. For example, the values x, y and " " produce one input with value y. Any
	 * exception, such as a non-String value, ends the loop and keeps the inputs already built.
	 */
	public String getHiddenFieldsForSingleValued(FormContent formContent)
	{
		StringBuffer sb = new StringBuffer();
		
		Collection vals = formContent.getValues().values();
		Iterator it = vals.iterator();
		
		boolean isFirst = true;
		
		try
		{
			while(it.hasNext())
			{
				// The first value is skipped
				if(isFirst)
				{
					String val = (String)it.next();
					isFirst = false;
					continue;
				}
				
				String val = (String)it.next();
				val = TextUtility.escapeSpecialCharacters(val);
				
				if(val != null && !val.trim().equals(""))
				{
					Tag input = new Tag("input");
					
					String name = formContent.getName();
					if(!FieldName.isPrefixed(name))
						input.addAttribute("name", FieldName.prefix(name));
					else
						input.addAttribute("name", name);
					
					input.addAttribute("type", "hidden");
					input.addAttribute("value", val);
					
					sb.append(input.toString());
				}
			}
		}
		catch(Exception e)
		{
			// Stop at the first value that cannot be rendered
		}
			
		return sb.toString();
	}
	
	public String getReadOnlyContent(Locale locale)
	{				
		// 1. Get the RO format:
		ROFormatter roFormat = new ROFormatter(formContent, locale);
		String readOnlyContent = roFormat.getReadOnlyContent();
		roFormat = null;
		
		return readOnlyContent;
	}

	/**
	 * Uses this element's own name field, not the widget's name, for the date and plain hidden
	 * fields.
	 */
	public String getInvisibleContent(Locale locale)
	{
		StringBuffer sb = new StringBuffer();
		
		ROFormatter roFormat = new ROFormatter(formContent, locale);
		
		if(roFormat.formContentIsMultiValuedWidget())
		{				
			sb.append(roFormat.getHiddenFieldsForMultiValuedWidget());
		}
		else if(roFormat.formContentIsDateWidget())
		{
			sb.append(roFormat.getHiddenFieldForDateWidget(name, formContent.getValue()));
		}
		else
			sb.append(roFormat.getHiddenField(name));
		
		roFormat = null;
		
		return sb.toString();
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{		
		this.name = name;

		// When there is no widget yet, a default text Input is created so that the name always
		// reaches a widget.
		if(this.formContent == null)
			this.formContent = new Input();
		
		this.formContent.setName(name);
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public void setLabel(String label)
	{
		this.label = label;
	}
	
	public FormContent getFormContent()
	{
		return this.formContent;
	}
	
	/**
	 * Unlike the String overload, this copies no values and does not apply the template flag.
	 */
	public void setFormContent(FormContent formContent)
	{
		this.formContent = formContent;
	}
	
	public void setIsRequired(boolean isRequired)
	{
		this.isRequired = isRequired;
	}
	
	/**
	 * Call to determine if this element has a required constraint.
	 */
	public boolean isRequired()
	{
		// Result depends on constraints alone, regardless of setIsRequired.
		boolean result = false;
		
		if(this.hasRequiredConstraint())
			result = true;
		
		return result;
	}
	
	/**
	 * Determine if this element has a required constraint.
	 */
	public boolean hasRequiredConstraint()
	{
		boolean result = false;
		
		if(this.constraints.size() > 0)
			for(int i=0;i<this.constraints.size();i++)
			{
				Constraint constraint = (Constraint)this.constraints.elementAt(i);
				// Matches on the numeric type code; removeConstraint matches on the type name
				// "required" instead.
				if(constraint.getType() == ConstraintCodes.REQUIRED)
				{
					result = true;
					break;
				}
			}
		
		return result;
	}
	
	public void setIsValid(boolean isValid)
	{
		this.isValid = isValid;		
	}
	
	public void setIsVisible(boolean isVisible)
	{
		this.isVisible = isVisible;
	}
	
	public void setIsRFIField(boolean isRFIField)
	{
		this.isRFIField = isRFIField;
	}
	
	public void setIsReadWriteable(boolean isReadWriteable)
	{
		this.isReadWriteable = isReadWriteable;
	}
	
	public boolean isReadWriteable()
	{
		return this.isReadWriteable;
	}
	
	public void setIsHiddenOnModify(boolean isHiddenOnModify)
	{
		this.isHiddenOnModify = isHiddenOnModify;
	}
	
	public boolean isHiddenOnModify()
	{
		return this.isHiddenOnModify;
	}
	
	public void setConstraints(Vector constraints)
	{
		this.constraints = constraints;
	}
	
	public Vector getConstraints()
	{
		return this.constraints;
	}
	
	public void addConstraint(Constraint constraint)
	{
		this.constraints.add(constraint);
	}
	
	public void removeConstraint(String constraintName)
	{
		for(int i=0;i<this.constraints.size();i++)
		{			
			Constraint con = (Constraint)constraints.elementAt(i);
			
			// Entries are matched by getTypeName rather than by the constraintName argument.
			if("required".equals(con.getTypeName()))
				this.constraints.removeElementAt(i);
		}
	}
}
