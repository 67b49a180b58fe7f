/*
 * Models a search-driven combo field that can be filled from a DOM element, from a SearchMatch or
 * from constructor arguments, and then rendered in one of three forms. Comma-delimited category
 * and precluded-class strings are split into collections on the way in and joined again on the way
 * out. toString picks the template form, the read-only table, or the live form. The template form
 * holds attributes plus a comboItem with size, width and base. The live form emits a select or a
 * text input with combo buttons, followed by hidden inputs that carry the search settings under
 * prefixed field names.
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.util.xml.XMLUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Type, size, name, value, direction and read-only and multiple-value state come from inherited
 * code, so this class only adds the search settings.
 */
public class SearchControl extends MultiValued
{

	/**
	 * The fields are public and can be set directly, which bypasses the setters that split comma
	 * lists.
	 */
	public String category;
	public String ldapClass;
	public String base;
	public String maskValue;
	public String scope, orgLevel, attribute;
	public String operator, parameter;
	/**
	 * Starts at the Select default, but a later setWidth can replace it with null, as the long
	 * constructor does when no width is given.
	 */
	public String width = Select.DEFAULT_WIDTH;

	/**
	 * Filled through setCategory or setCategories; each element is one category string.
	 */
	public Collection categories;
	public Collection precludedClasses;

	public SearchControl()
	{
		super();
	}

    /**
     * Copies only the properties of the match that are not null, so anything null there keeps its
     * default, including the Select default width.
     */
    public SearchControl(SearchMatch searchMatch)
    {
        this();
        
        if (searchMatch.getCategory() != null)
        {
            setCategory(searchMatch.getCategory());
        }
        if (searchMatch.getCategories() != null)
        {
            setCategories(searchMatch.getCategories());
        }
        if (searchMatch.getLdapClass() != null)
        {
            setLdapClass(searchMatch.getLdapClass());
        }
        if (searchMatch.getType() != null)
        {
            setType(searchMatch.getType());
        }
        if (searchMatch.getSize() != null)
        {
            setSize(searchMatch.getSize());
        }
        if (searchMatch.getName() != null)
        {
            setName(searchMatch.getName());
        }
        if (searchMatch.getScope() != null)
        {
            setScope(searchMatch.getScope());
        }
        if (searchMatch.getOrgLevel() != null)
        {
            setOrgLevel(searchMatch.getOrgLevel());
        }
        if (searchMatch.getAttribute() != null)
        {
            setAttribute(searchMatch.getAttribute());
        }
        if (searchMatch.getOperator() != null)
        {
            setOperator(searchMatch.getOperator());
        }
        if (searchMatch.getParameter() != null)
        {
            setParameter(searchMatch.getParameter());
        }
        if (searchMatch.getWidth() != null)
        {
            setWidth(searchMatch.getWidth());
        }        

    }
    
	/**
	 * Passes null for every argument that is not given.
	 */
	public SearchControl(String category, String ldapClass, String type,
		String size)
	{
		this(category, ldapClass, type, size, null, null, null, null, null,
			null, null);
	}

	public SearchControl(String category, String ldapClass, String type,
		String size, String name)
	{
		this(category, ldapClass, type, size, name, null, null, null, null,
			null, null);
	}

	public SearchControl(String category, String ldapClass, String type,
		String size, String name, String scope, String orgLevel)
	{
		this(category, ldapClass, type, size, name, scope, orgLevel, null,
			null, null, null);
	}
	/**
	 * Every setter runs, even for null arguments. setCategory calls indexOf on its argument, so
	 * category must not be null here, and a null width replaces the default width with null.
	 */
	public SearchControl(String category, String ldapClass, String type,
		String size, String name, String scope, String orgLevel,
		String attribute, String operator, String parameter, String width)
	{
		this.setCategory(category);
		this.setLdapClass(ldapClass);
		this.setType(type);
		this.setSize(size);
		this.setName(name);
		this.setScope(scope);
		this.setOrgLevel(orgLevel);
		this.setAttribute(attribute);
		this.setOperator(operator);
		this.setParameter(parameter);
		this.setWidth(width);
	}

	/**
	 *  <searchControl category="multiPerson,person"  class="erSvrAccount"
	 *  type="select" multiple="true">
	 *
	 * @param  node
	 */
	public void load(Node node)
	{

		// Each attribute is copied only when present, so a second load on the same object keeps
		// earlier values for attributes that are absent.
		NamedNodeMap attributes = node.getAttributes();

		Node precludedClasses = attributes.getNamedItem("precludedClasses");
		if (precludedClasses != null)
		{
			this.setPrecludedClasses(precludedClasses.getNodeValue());
		}

		Node category = attributes.getNamedItem("category");
		if (category != null)
		{
			this.setCategory(category.getNodeValue());
		}

		Node classNode = attributes.getNamedItem("class");
		if (classNode != null)
		{
			this.setLdapClass(classNode.getNodeValue());
		}

		Node multipleNode = attributes.getNamedItem("multiple");

		if (multipleNode != null)
		{
			this.setMultiValued(multipleNode.getNodeValue());
		}

		Node typeNode = attributes.getNamedItem("type");

		if (typeNode != null)
		{
			this.setType(typeNode.getNodeValue());
		}

		Node scope = attributes.getNamedItem("scope");

		if (scope != null)
		{
			this.setScope(scope.getNodeValue());
		}

		// The orgSubTreeSearch attribute fills the orgLevel field, and templateToString and
		// getHiddenFields write it back under that same name.
		Node orgLevel = attributes.getNamedItem("orgSubTreeSearch");

		if (orgLevel != null)
		{
			this.setOrgLevel(orgLevel.getNodeValue());
		}

		Node attribute = attributes.getNamedItem("attribute");

		if (attribute != null)
		{
			this.setAttribute(attribute.getNodeValue());
		}

		Node operator = attributes.getNamedItem("operator");

		if (operator != null)
		{
			this.setOperator(operator.getNodeValue());
		}

		Node parameter = attributes.getNamedItem("parameter");

		if (parameter != null)
		{
			this.setParameter(parameter.getNodeValue());
		}

		NodeList comboItemNodes = node.getChildNodes();

		// Every comboItem child is scanned; if several carry size, width or base, the last one
		// read wins.
		for (int i = 0; i < comboItemNodes.getLength(); i++)
		{

			Node thisNode = comboItemNodes.item(i);

			if ("comboItem".equalsIgnoreCase(thisNode.getNodeName()))
			{

				NodeList sizeNodes = thisNode.getChildNodes();

				for (int j = 0; j < sizeNodes.getLength(); j++)
				{

					Node childNode = sizeNodes.item(j);

					// Names match in any letter case; a child that matches none of the three is
					// ignored.
					if ("size".equalsIgnoreCase(childNode.getNodeName()))
					{
						this.setSize(XMLUtil.getTextValue(childNode));
					}
					if ("width".equalsIgnoreCase(childNode.getNodeName()))
					{
						this.setWidth(XMLUtil.getTextValue(childNode));
					}
					if ("base".equalsIgnoreCase(childNode.getNodeName()))
					{
						this.setBase(XMLUtil.getTextValue(childNode));
					}
				}
			}
		}
	}

	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		// A value that contains a comma is split into its parts; otherwise it becomes a
		// one-element collection, so this method never leaves categories null. For
		// "multiPerson,person" the result holds multiPerson and person.
		if (category.indexOf(",") != -1)
		{
			this.setCategories(parseCategories(category));
		}
		else
		{
			Collection cats = new Vector();
			cats.add(category);
			this.setCategories(cats);
		}
	}

	public Collection getCategories()
	{
		return categories;
	}

	public void setCategories(Collection categories)
	{
		this.categories = categories;
	}

	public void setPrecludedClasses(Collection precludedClasses)
	{
		this.precludedClasses = precludedClasses;
	}

	public String getLdapClass()
	{
		return ldapClass;
	}

	public void setLdapClass(String ldapClass)
	{
		this.ldapClass = ldapClass;
	}

	public void setPrecludedClasses(String precludedClasses)
	{
		// The same split rule as setCategory, applied to precluded classes.
		if (precludedClasses.indexOf(",") != -1)
		{
			this.setPrecludedClasses(parseClasses(precludedClasses));
		}
		else
		{
			Collection classes = new Vector();
			classes.add(precludedClasses);
			this.setPrecludedClasses(classes);
		}
	}

	public void setScope(String scope)
	{
		this.scope = scope;
	}

	public String getScope()
	{
		return scope;
	}

	public void setOrgLevel(String orgLevel)
	{
		this.orgLevel = orgLevel;
	}

	public String getOrgLevel()
	{
		return orgLevel;
	}

	public void setAttribute(String attribute)
	{
		this.attribute = attribute;
	}

	public String getAttribute()
	{
		return attribute;
	}

	public void setOperator(String operator)
	{
		this.operator = operator;
	}

	public String getOperator()
	{
		return operator;
	}

	public void setParameter(String parameter)
	{
		this.parameter = parameter;
	}

	public String getParameter()
	{
		return parameter;
	}

	public void setBase(String base)
	{
		this.base = base;
	}

	public String getBase()
	{
		return base;
	}

	public void setWidth(String Width)
	{
		this.width = Width;
	}

	public String getWidth()
	{
		return width;
	}

	public void setMaskValue(String maskValue)
	{
		this.maskValue = maskValue;
	}

	public String getMaskValue()
	{
		return this.maskValue;
	}

	public Collection parseCategories(String commaDelimString)
	{
		return parseString(commaDelimString);
	}

	public Collection parseClasses(String commaDelimString)
	{
		return parseString(commaDelimString);
	}

	public Collection parseString(String commaDelimString)
	{

		// StringTokenizer skips empty tokens and keeps surrounding spaces, so "a,,b" gives a and
		// b, while "a, b" gives a and " b".
		Collection values = new Vector();
		StringTokenizer tokenizer = new StringTokenizer(commaDelimString, ",");

		while (tokenizer.hasMoreTokens())
		{
			values.add(tokenizer.nextToken());
		}

		return values;
	}

	public String getCommaDelimitedCategories()
	{

		return getCommaDelimitedNames(this.categories);

	}

	public String getCommaDelimitedPrecludedClasses()
	{

		return getCommaDelimitedNames(this.precludedClasses);

	}

	/**
	 * When there are several names, a comma is appended after each one and the single trailing
	 * comma is then trimmed: for [x, y] the buffer holds "x,y," and the result is "x,y". A null
	 * collection gives an empty string.
	 */
	public String getCommaDelimitedNames(Collection names)
	{
		StringBuffer buff = new StringBuffer();

		if (names != null)
		{
			Iterator it = names.iterator();
			if (names.size() == 1)
			{
				buff.append((String)it.next());
			}
			else
			{
				while (it.hasNext())
				{
					buff.append((String)it.next() + ",");
				}
			}
		}
		String cNames = buff.toString();

		if (cNames.endsWith(","))
		{

			cNames = buff.toString().substring(0, buff.toString().length() - 1);

		}

		return cNames;
	}

	/*

	<searchControl precludedClasses="erSvrAccount" orgSubTreeSearch="true"
	operator="startsWith" parameter="0" scope="SUB" attribute="erUid" type="input" class="Person">
	<comboItem>
	<width>30</width>
	<size>20</size>
	<base>ou=org1998070208151847t770b0,o=organizations</base>
	</comboItem>
	</searchControl>

	*/

	public String templateToString()
	{
		StringBuffer buff = new StringBuffer();

		Tag searchControl = new Tag("searchControl");

		// Each attribute is added only when it has content, under the same names that load reads,
		// so the template can be loaded back.
		if ((categories != null) && (categories.size() > 0))
		{
			searchControl.addAttribute("category",
				getCommaDelimitedCategories());
		}

		if ((precludedClasses != null) && (precludedClasses.size() > 0))
		{
			searchControl.addAttribute("precludedClasses",
				getCommaDelimitedPrecludedClasses());
		}

		if (!this.isNullorEmpty(ldapClass))
		{
			searchControl.addAttribute("class", ldapClass);
		}

		if (!this.isNullorEmpty(this.getType()))
		{
			searchControl.addAttribute("type", this.getType());
		}

		// multiple is written only as true; a single-valued control leaves the attribute out
		// instead of writing false.
		if (this.isMultiValued())
		{
			searchControl.addAttribute("multiple", "true");
		}

		if (!this.isNullorEmpty(this.scope))
		{
			searchControl.addAttribute("scope", this.scope);
		}

		if (!this.isNullorEmpty(this.orgLevel))
		{
			searchControl.addAttribute("orgSubTreeSearch", this.orgLevel);
		}

		if (!this.isNullorEmpty(this.attribute))
		{
			searchControl.addAttribute("attribute", this.attribute);
		}

		if (!this.isNullorEmpty(this.operator))
		{
			searchControl.addAttribute("operator", this.operator);
		}

		if (!this.isNullorEmpty(this.parameter))
		{
			searchControl.addAttribute("parameter", this.parameter);
		}

		buff.append(searchControl.open() + "\n");

		Tag comboItem = new Tag("comboItem");

		// The comboItem element is written even when size, width and base are all empty, which
		// gives an empty pair of tags.
		buff.append(comboItem.open());

		if (!this.isNullorEmpty(this.getSize()))
		{
			Tag sizeTag = new Tag("size");
			buff.append(sizeTag.open());
			buff.append(this.getSize());
			buff.append(sizeTag.close() + "\n");
		}
		if (!this.isNullorEmpty(this.width))
		{

			Tag widthTag = new Tag("width");
			buff.append(widthTag.open());
			buff.append(this.width);
			buff.append(widthTag.close() + "\n");

		}

		if (!this.isNullorEmpty(this.base))
		{

			Tag baseTag = new Tag("base");
			buff.append(baseTag.open());
			buff.append(this.base);
			buff.append(baseTag.close() + "\n");

		}

		buff.append(comboItem.close() + "\n");
		buff.append(searchControl.close() + "\n");

		return buff.toString();

	}

	/**
	 *  Renders the template form, the read-only table or the editable control.
	 *
	 * @return    The rendered markup
	 */
	public String toString()
	{
		// isTemplate comes from inherited code, and template mode takes priority over read-only.
		if (isTemplate)
		{
			return templateToString();
		}

		else if (isReadOnly())
		{
			return getInnerTable(getType());
		}
		else
		{
			return toXML();
		}
	}

	private String toXML()
	{
		StringBuffer buff = new StringBuffer();
		Tag searchControl = new Tag("searchControl");
		buff.append(searchControl.open());

		Tag comboItem = new Tag("comboItem");
		buff.append(comboItem.open());

		// getType must not be null here. A type other than select or input emits no visible field,
		// only the hidden fields.
		if (this.getType().equals("select"))
		{
			buff.append(this.getSelectField());
		}
		else if (this.getType().equals("input"))
		{
			buff.append(this.getInputField());
		}

		buff.append(this.getHiddenFields());
		buff.append(comboItem.close());
		buff.append(searchControl.close());

		return buff.toString();
	}

	private String getInputField()
	{
		StringBuffer buff = new StringBuffer();
		// The visible text box is locked and named with the display prefix on this.name. For
		// input-type controls, the value travels in the hidden field that getHiddenFields adds
		// under the plain name.
		Input input = new Input("text", FieldName.customPrefix("display", this.name));

		input.lock(true);

		if (!this.isNullorEmpty(this.getSize()))
		{
			input.setSize(this.getSize());
		}
		else
		{
			input.setSize(Input.DEFAULT_SIZE);
		}
		// A width of "0" is treated like no width and replaced with the Select default.
		if (!this.isNullorEmpty(this.getWidth()) && !this.getWidth().equals("0"))
		{
			input.setComboWidth(this.getWidth());
		}
		else
		{
			input.setComboWidth(Select.DEFAULT_WIDTH);
		}

		// Shows the mask value when one is set and otherwise an empty box; this.value is not shown
		// here.
		if (this.maskValue != null)
		{
			input.setValue(this.getMaskValue());
		}
		else
		{
			input.setValue("");
		}

		buff.append(input.toString());
		buff.append(this.getComboAddButton(this.name));
		buff.append(this.getComboClearButton(this.name)); 

		return buff.toString();
	}

	private String getSelectField()
	{
		StringBuffer buff = new StringBuffer();
		Select select = new Select();

		// A name that already has the multi prefix is used as is, and a name with some other
		// prefix gets the multiple prefix. An unprefixed name leaves the select without a name set
		// here.
		if (!FieldName.isMultiPrefixed(this.name))
		{
            if (FieldName.isPrefixed(this.name))
			{
				select.setName(FieldName.customPrefix("multiple", this.name));
			}
		}
		else
		{
			select.setName(this.name);
		}

		// The ID is fixed at multiple for every select this method renders.
		select.setID("multiple");
		select.setReadOnly(this.isReadOnly());
		// Falls back to four visible rows when no size is set.
		if ((this.getSize() != null) && !this.getSize().equals(""))
		{
			select.setSize(this.getSize());
		}
		else
		{
			select.setSize("4");
		}

		if (this.getValues() != null)
		{
			select.setOptions(this.getValues(), true);
		}

		if (this.isMultiValued())
		{
			select.setMultiple(true);
		}

		// Unlike getInputField, this passes the width on even when it is empty or "0"; only null
		// is skipped.
		if (this.getWidth() != null)
		{
			select.setWidth(this.getWidth());
		}

		buff.append(select.toString());

		// The select gets search and delete buttons, while the text input gets search and clear
		// buttons.
		buff.append(this.getComboAddButton(this.name));
		buff.append(this.getComboDeleteButton(this.name));

		return buff.toString();
	}

	private String getHiddenFields()
	{
		StringBuffer buff = new StringBuffer();

		// The category hidden field is always written but gets no value when there are no
		// categories, while precluded classes get an explicit empty value.
		Input input = new Input("hidden", FieldName.customPrefix("category", this.name));
		if ((this.categories != null) && (this.categories.size() > 0))
		{
			input.setValue(this.getCommaDelimitedCategories());
		}
		buff.append(input.toString());

		Input pInput = new Input("hidden", FieldName.customPrefix("precludedClasses", this.name));
		if ((this.precludedClasses != null) && (this.precludedClasses.size() > 0))
		{
			pInput.setValue(this.getCommaDelimitedPrecludedClasses());

		}
		else
		{
			pInput.setValue("");
		}
		buff.append(pInput.toString());

		input = new Input("hidden", FieldName.customPrefix("class", this.name));

		if (this.ldapClass != null)
		{
			input.setValue(this.ldapClass);
		}
		buff.append(input.toString());

		// The type field, and for input-type controls the plain-named hidden field that holds the
		// real value, appear only when a type is set.
		input = new Input("hidden", FieldName.customPrefix("type", this.name));
		if (this.getType() != null)
		{
			input.setValue(this.getType());
			buff.append(input.toString());

			if (this.getType().equals("input"))
			{
				Input actualValue = new Input("hidden", this.name);
				actualValue.setValue(this.value);
				buff.append(actualValue.toString());
			}
		}

		input = new Input("hidden", FieldName.customPrefix("base", this.name));
		if (this.base != null)
		{
			input.setValue(this.base);
		}
		buff.append(input.toString());

		// The remaining settings are written only when they are not null, each under its own
		// prefix on this.name, so an absent setting produces no field at all.
		if (this.scope != null)
		{
			input = new Input("hidden", FieldName.customPrefix("scope", this.name));
			input.setValue(this.scope);
			buff.append(input.toString());
		}

		if (this.orgLevel != null)
		{
			input = new Input("hidden", FieldName.customPrefix("orgSubTreeSearch", this.name));
			input.setValue(this.orgLevel);
			buff.append(input.toString());
		}

		if (this.attribute != null)
		{
			input = new Input("hidden", FieldName.customPrefix("attribute", this.name));
			input.setValue(this.attribute);
			buff.append(input.toString());
		}

		if (this.operator != null)
		{
			input = new Input("hidden", FieldName.customPrefix("operator", this.name));
			input.setValue(this.operator);
			buff.append(input.toString());
		}

		if (this.parameter != null)
		{
			input = new Input("hidden", FieldName.customPrefix("parameter", this.name));
			input.setValue(this.parameter);
			buff.append(input.toString());
		}

		// direction is inherited and is sent under the dir prefix.
		if (this.direction != null)
		{
			input = new Input("hidden", FieldName.customPrefix("dir", this.name));
			input.setValue(this.direction);
			buff.append(input.toString());
		}

		return buff.toString();
	}

    
    /**
     * Each button helper builds a ComboButton tied to the given field name with one action word:
     * search here, and delete or clear below.
     */
    public String getComboAddButton(String name)
    {
        ComboButton cbutton = new ComboButton(name, "search");

        return cbutton.toString();
    }
    
    
    public String getComboDeleteButton(String name)
    {
        ComboButton cbutton = new ComboButton(name, "delete");

        return cbutton.toString();

    }

    private String getComboClearButton(String name)
    {
        ComboButton cbutton = new ComboButton(name, "clear");

        return cbutton.toString();
    }



    /**
     * Treats null and the empty string alike; a string of only spaces still counts as content.
     */
    private boolean isNullorEmpty(String param)
    {
        return ((param == null) || param.equals(""));
    }



}
