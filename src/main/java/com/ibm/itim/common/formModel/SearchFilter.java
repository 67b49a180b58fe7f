package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.util.xml.XMLUtil;

import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Form field backed by a directory search; it renders as a template, a read-only table, or an
 * editable select or input with hidden fields that carry its search settings.
 */
public class SearchFilter extends MultiValued implements IFilter {

	private String size;

	private String objectClass;

	private String attribute;

	private String base;

	private String filter;

	private String sourceAttribute;

	private String maskValue;

	/**
	 * Starts at Select.DEFAULT_WIDTH, so a field loaded without a width element still has one.
	 */
	private String width = Select.DEFAULT_WIDTH;

	private boolean showQueryUI;

	private boolean paginateResults;

	private String delimiter;

	private static final String FILTER_PREFIX = "filter";

	private static final String BASE_PREFIX = "base";

	private static final String ATTRIBUTE_PREFIX = "attribute";

	private static final String SOURCE_ATTRIBUTE_PREFIX = "sourceAttribute";

	private static final String OBJECT_CLASS_PREFIX = "objectClass";

	private static final String SHOW_QUERY_UI_PREFIX = "showQueryUI";

	private static final String PAGINATE_RESULTS_PREFIX = "paginateResults";

	private static final String DELIMITER_PREFIX = "delimiter";

	public static final String GLOBAL_BASE = "global";

	public static final String ORG_BASE = "org";

	public static final String CONTEXT_BASE = "contextual";

	private boolean prepopulate = false;

	public SearchFilter() {
		super();
	}

	/**
	 * @param name
	 * @param type
	 * @param multiple
	 * @param filter
	 * @param base
	 * @param attribute
	 */
	public SearchFilter(String name, String type, String multiple,
			String filter, String base, String attribute) {
		super();

		setName(name);
		setType(type);
		setMultiValued(multiple);
		setFilter(filter);
		setBase(base);
		setAttribute(attribute);
		// New fields start editable, so toString() renders the input markup rather than the
		// read-only table.
		setReadOnly(false);

	}

	/**
	 * @param name
	 * @param type
	 * @param multiple
	 * @param filter
	 * @param base
	 * @param attribute
	 * @param sourceAttribute
	 */
	public SearchFilter(String name, String type, String multiple,
			String filter, String base, String attribute, String sourceAttribute) {

		// Chains to the six-argument constructor, so the name is prefixed and readOnly is false
		// before the source attribute is set.
		this(name, type, multiple, filter, base, attribute);

		setSourceAttribute(sourceAttribute);
	}

	/**
	 * Loads the settings of this SearchFilter from the given XML node.
	 *
	 * @param fieldNode
	 */
	public void load(Node fieldNode)

	{
		NamedNodeMap fieldAttrs = fieldNode.getAttributes();

		Node typeNode = fieldAttrs.getNamedItem("type");
		if (typeNode != null) {
			// Attributes missing from the node leave the current values unchanged, so load() only
			// overrides what the XML supplies.
			setType(typeNode.getNodeValue());
		}

		Node multipleNode = fieldAttrs
				.getNamedItem("multiple");
		if (multipleNode != null) {
			setMultiValued(multipleNode.getNodeValue());
		}

		NodeList searchNodes = fieldNode.getChildNodes();

		// Child elements are matched by name without regard to case; if an element repeats, the
		// last one wins, and unknown children are ignored.
		for (int q = 0; q < searchNodes.getLength(); q++) {
			Node thisNode = searchNodes.item(q);
			if (FILTER_PREFIX.equalsIgnoreCase(thisNode.getNodeName()))
				setFilter(XMLUtil.getTextValue(thisNode));
			if (BASE_PREFIX.equalsIgnoreCase(thisNode.getNodeName()))
				setBase(XMLUtil.getTextValue(thisNode));
			if (ATTRIBUTE_PREFIX.equalsIgnoreCase(thisNode.getNodeName()))
				setAttribute(XMLUtil.getTextValue(thisNode));
			if (SOURCE_ATTRIBUTE_PREFIX.equalsIgnoreCase(thisNode.getNodeName()))
				setSourceAttribute(XMLUtil.getTextValue(thisNode));
			if ("size".equalsIgnoreCase(thisNode.getNodeName()))
				setSize(XMLUtil.getTextValue(thisNode));
			if (OBJECT_CLASS_PREFIX
					.equalsIgnoreCase(thisNode.getNodeName()))
				setObjectClass(XMLUtil.getTextValue(thisNode));
			if (SHOW_QUERY_UI_PREFIX.equalsIgnoreCase(thisNode.getNodeName()))
				showQueryUI(XMLUtil.getTextValue(thisNode));
			if (PAGINATE_RESULTS_PREFIX.equalsIgnoreCase(thisNode.getNodeName()))
				paginateResults(XMLUtil.getTextValue(thisNode));
			if ("width".equalsIgnoreCase(thisNode.getNodeName()))
				setWidth(XMLUtil.getTextValue(thisNode));
			if (DELIMITER_PREFIX.equalsIgnoreCase(thisNode.getNodeName()))
				setDelimiter(XMLUtil.getTextValue(thisNode));
		}

	}

	/**
	 * Set the maskValue for this SearchFilter.
	 *
	 * @param mask
	 *            If set, this value is displayed in the input field instead
	 *            of the actual value.
	 */
	public void setMaskValue(String mask) {
		// The mask is escaped once when it is stored, so getMaskValue() returns the escaped form.
		this.maskValue = TextUtility.escapeSpecialCharacters(mask);
	}

	/**
	 * Get the maskValue for this SearchFilter.
	 *
	 * @return maskValue If set, this value is displayed in the input field
	 *         instead of the actual value.
	 */
	public String getMaskValue() {
		return maskValue;
	}

	/**
	 * Set the LDAP filter query.
	 *
	 * @param query
	 *            The LDAP filter
	 */
	public void setFilter(String query) {
		this.filter = query;
	}

	/**
	 * Get the LDAP filter query.
	 *
	 * @return query The LDAP filter
	 */
	public String getFilter() {
		return filter;
	}

	/**
	 * Set the attribute of the entries returned by the LDAP query that is
	 * displayed to the user.
	 *
	 * @param attrib
	 *            The attribute that will be displayed.
	 */
	public void setAttribute(String attrib) {
		this.attribute = attrib;
	}

	/**
	 * Get the attribute of the entries returned by the LDAP query that is
	 * displayed to the user.
	 *
	 * @return attribute The attribute that will be displayed.
	 */
	public String getAttribute() {
		return attribute;
	}

	/**
	 * Set the delimiter.
	 *
	 * @param delim
	 */
	public void setDelimiter(String delim) {
		delimiter = delim;
	}

	/**
	 * Get the delimiter.
	 *
	 * @return the delimiter
	 */
	public String getDelimiter() {
		return delimiter;
	}

	/**
	 * Set the source attribute.
	 *
	 * @param src
	 *            the source attribute
	 */
	public void setSourceAttribute(String src) {
		this.sourceAttribute = src;
	}

	/**
	 * Get the source attribute.
	 *
	 * @return the source attribute
	 */
	public String getSourceAttribute() {
		return sourceAttribute;
	}

	/**
	 * The base is where in the tree the search will be done.
	 *
	 * @param base
	 *            the base
	 */
	public void setBase(String base) {
		this.base = base;
	}

	/**
	 * Get the base specified.
	 *
	 * @return base
	 */
	public String getBase() {
		return base;
	}

	/**
	 * Sets the name, adding the field prefix if it is missing.
	 *
	 * @param newName
	 */
	public void setName(String newName) {
		// The field prefix is added only when missing, so calling this again with a prefixed name
		// does not prefix it twice.
		if (FieldName.isPrefixed(newName)) {
			name = newName;
		} else {
			name = FieldName.prefix(newName);
		}
	}

	public String getName() {

		return name;
	}

	/**
	 * @param ppSIstring
	 *            "true" to enable prepopulation
	 */
	public void setPrePopulate(String ppSIstring) {
		boolean ppSourceItems = false;
		// Only the exact lowercase "true" turns this on; "TRUE" stays false, and a null argument
		// throws.
		if (ppSIstring.equals("true"))
			ppSourceItems = true;

		setPrePopulate(ppSourceItems);
	}

	/**
	 * @param ppSourceItems
	 */
	public void setPrePopulate(boolean ppSourceItems) {
		this.prepopulate = ppSourceItems;
	}

	public boolean isPrePopulate() {
		return prepopulate;
	}

	public boolean prepopulate() {
		return prepopulate;
	}

	/**
	 * Source items are not stored; this call has no effect.
	 */
	public void setSourceItems(Map sourceItems) {

	}

	/**
	 * Set the object class for the LDAP search.
	 *
	 * @param oc
	 *            the object class for the LDAP search
	 */
	public void setObjectClass(String oc) {
		objectClass = oc;
	}

	/**
	 * Get the object class set for the LDAP search.
	 *
	 * @return the object class for the LDAP search
	 */
	public String getObjectClass() {
		return objectClass;
	}

	/**
	 * Set the boolean value indicating whether a query user interface should
	 * be shown.
	 *
	 * @param queryUI
	 *            the boolean indicating if a query UI should appear.
	 */
	public void showQueryUI(String queryUI) {
		// new Boolean(String) ignores case and returns false for null or any other text, so "TRUE"
		// gives true and "yes" gives false.
		showQueryUI = (new Boolean(queryUI)).booleanValue();
	}

	/**
	 * Get the boolean value showQueryUI.
	 *
	 * @return the boolean which indicates whether a query user interface should
	 *         be shown.
	 */
	public boolean getShowQueryUI() {
		return showQueryUI;
	}

	/**
	 * Set the boolean value indicating whether to display the returned LDAP
	 * entries in pages.
	 *
	 * @param paginateResults
	 *            the boolean indicating whether the returned LDAP entries
	 *            should be paginated
	 */
	public void paginateResults(String paginateResults) {
		// Same parsing as showQueryUI: true only for "true" in any case, and false for null.
		this.paginateResults = (new Boolean(paginateResults)).booleanValue();
	}

	/**
	 * Gets the boolean value indicating whether to display the returned LDAP
	 * entries in pages.
	 *
	 * @return the boolean indicating whether the returned LDAP entries should
	 *         be paginated
	 */
	public boolean getPaginateResults() {
		return paginateResults;
	}

	/**
	 * Set the width for this SearchFilter.
	 */
	public void setWidth(String widthVal) {
		width = widthVal;
	}

	/**
	 * Get the width for this SearchFilter.
	 *
	 * @return the SearchFilter width
	 */
	public String getWidth() {
		return width;
	}

	public String templateToString() {
		StringBuffer buff = new StringBuffer();

		Tag searchFilter = new Tag("searchFilter");

		// Template mode writes the type from isMultiValued() rather than from getType(), so a
		// single-valued "select" is written back as "input".
		if (isMultiValued()) {
			searchFilter.addAttribute("type",
					"select");
			searchFilter.addAttribute("multiple",
					"true");
		} else {
			searchFilter.addAttribute("type",
					"input");
		}
		buff.append(searchFilter.open() + "\n");

		Tag filterTag = new Tag("filter");
		buff.append(filterTag.open());
		if (filter != null) {
			// Only the filter is escaped in the template output; the other text values are
			// appended as stored.
			buff.append(TextUtility.escapeSpecialCharacters(filter));
		}
		buff.append(filterTag.close() + "\n");

		Tag baseTag = new Tag("base");
		buff.append(baseTag.open());
		if (base != null) {
			buff.append(base);
		}
		buff.append(baseTag.close() + "\n");

		Tag attributeTag = new Tag("attribute");
		buff.append(attributeTag.open());
		if (attribute != null) {
			buff.append(attribute);
		}
		buff.append(attributeTag.close() + "\n");

		Tag sourceAttributeTag = new Tag("sourceAttribute");
		buff.append(sourceAttributeTag.open());
		if (sourceAttribute != null) {
			buff.append(sourceAttribute);
		}
		buff.append(sourceAttributeTag.close() + "\n");

		Tag delimiterTag = new Tag("delimiter");
		buff.append(delimiterTag.open());
		if (delimiter != null) {
			buff.append(delimiter);
		}
		buff.append(delimiterTag.close() + "\n");

		Tag sizeTag = new Tag("size");
		buff.append(sizeTag.open());
		if (size != null) {
			buff.append(size);
		}
		buff.append(sizeTag.close() + "\n");

		Tag widthTag = new Tag("width");
		buff.append(widthTag.open());

		// An empty width writes an empty element, just like a null width.
		if ((width != null) && !(width.equals("")))
			buff.append(width);

		buff.append(widthTag.close() + "\n");

		Tag objetClassTag = new Tag("objectClass");
		buff.append(objetClassTag.open());
		if (objectClass != null) {
			buff.append(objectClass);
		}
		buff.append(objetClassTag.close() + "\n");

		Tag showQueryUITag = new Tag("showQueryUI");
		buff.append(showQueryUITag.open());
		// The two flags are always written as "true" or "false", so the template reload resolves
		// them to the same values.
		if (showQueryUI) {
			buff.append("true");
		} else {
			buff.append("false");
		}
		buff.append(showQueryUITag.close() + "\n");

		Tag paginateTag = new Tag("paginateResults");
		buff.append(paginateTag.open());
		if (paginateResults) {
			buff.append("true");
		} else {
			buff.append("false");
		}
		buff.append(paginateTag.close() + "\n");

		buff.append(searchFilter.close() + "\n");

		return buff.toString();
	}

	/**
	 * Returns the template, read-only or XML representation of this
	 * SearchFilter.
	 *
	 */
	public String toString() {
		if (isTemplate) {
			return templateToString();
		} else {
			// Read-only wins over the editable markup but not over template mode, because
			// isTemplate is checked first.
			if (this.isReadOnly()) {
				return getInnerTable(this.getType());
			}
			return toXML();
		}
	}

	public String toXML() {
		StringBuffer buff = new StringBuffer();

		Tag searchFilter = new Tag("searchFilter");
		buff.append(searchFilter.open() + "\n");

		// The type must be exactly "select" or "input" (case-sensitive); any other type emits no
		// visible field and only the hidden fields, and a null type throws here.
		if (getType().equals("select"))
			buff.append(getSelectField());
		else if (getType().equals("input"))
			buff.append(getInputField());

		buff.append(getHiddenFields());
		buff.append(searchFilter.close() + "\n");

		return buff.toString();
	}

	/**
	 * Builds the display markup for this SearchFilter's locked input field
	 * and its buttons.
	 *
	 */
	private String getInputField() {
		StringBuffer buff = new StringBuffer();

		Input input = new Input("text",
				FieldName.customPrefix("display", name));
		input.lock(true);

		if (!isNullorEmpty(size)) {
			input.setSize(size);
		} else {
			input.setSize(Input.DEFAULT_SIZE);
		}

		// A width of "0" is treated like no width and falls back to Select.DEFAULT_WIDTH.
		if (isNullorEmpty(width) || width.equals("0"))
			input.setComboWidth(Select.DEFAULT_WIDTH);
		else
			input.setComboWidth(width);

		// The mask takes priority, so with a mask set the real value never appears in the visible
		// box.
		if (getMaskValue() != null) {
			input.setValue(getMaskValue());
		} else {
			input.setValue(getValue());
		}

		buff.append(input.toString());

		buff.append(getComboAddButton(name));
		buff.append(getComboClearButton(name));

		return buff.toString();
	}

	/**
	 * Builds the display markup for this SearchFilter's select list and its
	 * buttons.
	 *
	 */
	private String getSelectField() {
		StringBuffer buff = new StringBuffer();

		Select select = new Select();

		// A name that is already multi-prefixed is used as is; a plainly prefixed one gets the
		// "multiple" prefix; otherwise no name is set on the select.
		if (FieldName.isMultiPrefixed(name)) {
			select.setName(name);
		} else if (FieldName.isPrefixed(name)) {
			select.setName(FieldName.customPrefix("multiple",
					name));
		}
		select.setID("multiple");

		// With no size given, the select shows 4 rows.
		if ((size != null) && !(size.equals(""))) {
			select.setSize(size);
		} else {
			select.setSize("4");
		}

		if (getValues() != null) {
			select.setOptions(getValues(), true);
		}

		if (isMultiValued()) {
			select.setMultiple(true);
		}

		if ((width != null) && !(width.equals("")))
			select.setWidth(width);

		buff.append(select.toString());

		buff.append(getComboAddButton(name));
		buff.append(getComboDeleteButton(name));

		return buff.toString();
	}

	public String getHiddenFields() {

		StringBuffer buff = new StringBuffer();

		// Each setting is posted back under FieldName.customPrefix(prefix, name), and these
		// prefixes match the child element names that load() reads, so a round trip keeps them.
		Input input = new Input("hidden",
				FieldName.customPrefix(FILTER_PREFIX, name));
		if (filter != null) {
			input.setValue(filter);
		}
		buff.append(input.toString());

		input = new Input("hidden", FieldName.customPrefix(
				BASE_PREFIX, name));
		if (base != null) {
			input.setValue(base);
		}
		buff.append(input.toString());

		input = new Input("hidden", FieldName.customPrefix(
				ATTRIBUTE_PREFIX, name));
		if (attribute != null) {
			input.setValue(attribute);
		}
		buff.append(input.toString());

		input = new Input("hidden", FieldName.customPrefix(
				SOURCE_ATTRIBUTE_PREFIX, name));
		if (sourceAttribute != null) {
			input.setValue(sourceAttribute);
		}
		buff.append(input.toString());

		input = new Input("hidden", FieldName.customPrefix(
				OBJECT_CLASS_PREFIX, name));
		if (objectClass != null) {
			input.setValue(objectClass);
		}
		buff.append(input.toString());

		// Unlike the other settings, the delimiter hidden field is left out entirely when it is
		// null, rather than emitted empty.
		if (delimiter != null) {
			input = new Input("hidden", FieldName.customPrefix(
					DELIMITER_PREFIX, name));
			input.setValue(delimiter);
			buff.append(input.toString());
		}

		input = new Input("hidden", FieldName.customPrefix(
				SHOW_QUERY_UI_PREFIX, name));
		if (showQueryUI) {
			input.setValue("true");
		} else {
			input.setValue("false");
		}
		buff.append(input.toString());

		input = new Input("hidden", FieldName.customPrefix(
				PAGINATE_RESULTS_PREFIX, name));
		if (paginateResults) {
			input.setValue("true");
		} else {
			input.setValue("false");
		}
		buff.append(input.toString());

		input = new Input("hidden", FieldName.customPrefix(
				"type", name));
		if (getType() != null) {
			input.setValue(getType());
			// Input types also carry the actual value in a hidden field
			if (getType().equals("input")) {
				// The hidden field under the bare name carries the real value, because the visible
				// text box is locked and may show the mask value instead.
				Input actualValue = new Input("hidden", name);
				actualValue.setValue(value);
				buff.append(actualValue.toString());
			}
		}

		buff.append(input.toString());

		if (direction != null) {
			input = new Input("hidden", FieldName.customPrefix(
					"dir", name));
			input.setValue(direction);
			buff.append(input.toString());
		}
		return buff.toString();
	}

	private String getComboAddButton(String name) {

		ComboButton cbutton = new ComboButton(name, "searchFilter");

		return cbutton.toString();
	}

	private String getComboDeleteButton(String name) {

		ComboButton cbutton = new ComboButton(name,"delete");

		return cbutton.toString();
	}

	private String getComboClearButton(String name) {

		ComboButton cbutton = new ComboButton(name,"clear");

		return cbutton.toString();
	}

	private boolean isNullorEmpty(String param) {
		return (param == null) || param.equals("");
	}
}
