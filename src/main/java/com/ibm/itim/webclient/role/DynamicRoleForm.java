/*
 * Builds the XML fragment for a dynamic role's edit form. It writes four formElement blocks in a
 * fixed order: name, description, scope and definition. For each attribute, the rights string
 * stored under its lower-cased name decides what appears under the label: an editable control, a
 * read-only data element, or nothing. Field values come from a DynamicRoleResult that may be null,
 * and text values are escaped through TextUtility before they are embedded. The package-visible
 * INPUT_NAME_* and INPUT_VAL_* constants are the parameter names and radio values the form posts.
 */
package com.ibm.itim.webclient.role;

import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.domain.Role;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;

import java.util.Locale;
import java.util.Map;

/**
 * Renders the form for the dynamic role properties.
 * 
 */
class DynamicRoleForm {

	private static final String ROLE_NAME = "roleName"; //$NON-NLS-1$

	private static final String ROLE_DESCRIPTION = "roleDescription"; //$NON-NLS-1$

	private static final String SCOPE = "scope"; //$NON-NLS-1$

	private static final String SINGLE = "single"; //$NON-NLS-1$

	private static final String SUBTREE = "subTree"; //$NON-NLS-1$

	private static final String DEFINITION = "dynamicRoleDefinition"; //$NON-NLS-1$

	private static final String LEFT_TO_RIGHT = "ltr";

	static final String INPUT_NAME_NAME = "dynamicRoleName";

	static final String INPUT_NAME_DESCRIPTION = "description";

	static final String INPUT_NAME_SCOPE = SCOPE;

	static final String INPUT_NAME_DEFINITION = "definition";

	static final String INPUT_VAL_ONELEVEL = "onelevel";

	static final String INPUT_VAL_SUBTREE = "subtree";

	/**
	 * Six non-breaking space character references, appended after the single-scope label to
	 * separate it visually from the subtree radio button.
	 */
	private static final String SPACES = "&#160;&#160;&#160;&#160;&#160;&#160;"; //$NON-NLS-1$

	/**
	 * Each block checks writability first, so a rights string such as "rw" gets an input. A string
	 * with only "r" gets plain data. A missing entry, or one with neither letter, leaves the
	 * formElement holding only its label. attrRights must not be null, because both checks call
	 * get on it.
	 */
	String getXMLString(Locale locale, DynamicRoleResult result, Map attrRights) {
		I18NMessage labels = new I18NMessage(locale, "Labels"); //$NON-NLS-1$
		StringBuffer xml = new StringBuffer();
		Tag formElement;
		Tag input = null;
		Tag textArea = null;

		// role name form element
		formElement = new Tag("formElement"); //$NON-NLS-1$
		formElement.addAttribute("label", labels.getMessage(ROLE_NAME)); //$NON-NLS-1$
		formElement.addAttribute("required", "true"); //$NON-NLS-1$ //$NON-NLS-2$

		xml.append(formElement.open());
		if (isWritable(Role.ROLE_ATTR_NAME, attrRights)) {
			input = new Tag("input"); //$NON-NLS-1$
			input.addAttribute("type", "text"); //$NON-NLS-1$ //$NON-NLS-2$
			input.addAttribute("name", INPUT_NAME_NAME); //$NON-NLS-1$
			input.addAttribute("value", getName(result)); //$NON-NLS-1$
			input.addAttribute("size", "64"); //$NON-NLS-1$ //$NON-NLS-2$
			xml.append(input.open(true));
		} else if (isReadable(Role.ROLE_ATTR_NAME, attrRights)) {
			Tag data = new Tag("data", getName(result)); //$NON-NLS-1$
			xml.append(data.toString());
		}
		xml.append(formElement.close());

		// role description form element
		formElement = new Tag("formElement"); //$NON-NLS-1$
		formElement.addAttribute("label", labels.getMessage(ROLE_DESCRIPTION)); //$NON-NLS-1$
		xml.append(formElement.open());
		if (isWritable(Role.ROLE_ATTR_DESCRIPTION, attrRights)) {
			textArea = new Tag("textarea", getDescription(result)); //$NON-NLS-1$
			textArea.addAttribute("name", INPUT_NAME_DESCRIPTION); //$NON-NLS-1$
			textArea.addAttribute("rows", "2"); //$NON-NLS-1$ //$NON-NLS-2$
			textArea.addAttribute("cols", "50"); //$NON-NLS-1$ //$NON-NLS-2$
			xml.append(textArea.toString());
		} else if (isReadable(Role.ROLE_ATTR_DESCRIPTION,attrRights)) {
			Tag data = new Tag("data",getDescription(result)); //$NON-NLS-1$
			xml.append(data.toString());
		}
		xml.append(formElement.close());

		// scope form element
		formElement = new Tag("formElement"); //$NON-NLS-1$
		formElement.addAttribute("label", labels.getMessage(SCOPE)); //$NON-NLS-1$
		xml.append(formElement.open());
		if (isWritable("erScope", attrRights)) { //$NON-NLS-1$
			Tag singleSpace = new Tag("quote"); //$NON-NLS-1$
			input = new Tag("input"); //$NON-NLS-1$
			input.addAttribute("type", "radio"); //$NON-NLS-1$ //$NON-NLS-2$
			input.addAttribute("name", INPUT_NAME_SCOPE); //$NON-NLS-1$
			input.addAttribute("value", INPUT_VAL_ONELEVEL); //$NON-NLS-1$
			// With a null result or any scope other than 1, the subtree radio is checked instead,
			// so exactly one of the two radios is always checked and a new role defaults to
			// subtree.
			if (isOneLevel(result))
				input.addAttribute("checked", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			xml.append(input.open(true));
			xml.append(singleSpace.open());
			xml.append(labels.getMessage(SINGLE) + SPACES);
			xml.append(singleSpace.close());
			input = new Tag("input"); //$NON-NLS-1$
			input.addAttribute("type", "radio"); //$NON-NLS-1$ //$NON-NLS-2$
			input.addAttribute("name", INPUT_NAME_SCOPE); //$NON-NLS-1$
			input.addAttribute("value", INPUT_VAL_SUBTREE); //$NON-NLS-1$
			if (!isOneLevel(result)) // check the subtree radio
				input.addAttribute("checked", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			xml.append(input.open(true));
			xml.append(singleSpace.open());
			xml.append(labels.getMessage(SUBTREE));
			xml.append(singleSpace.close());
		} else if (isReadable("erScope",attrRights)) { //$NON-NLS-1$
			// Unlike the radios, the read-only view maps only scope 1 to the single label and
			// scope 2 to the subtree label. Any other value, or a null result, shows empty data.
			String scopeLabel = ""; //$NON-NLS-1$
			if (result != null && result.m_scope == 1) {
				scopeLabel = labels.getMessage(SINGLE);
			} else if (result != null && result.m_scope == 2) {
				scopeLabel = labels.getMessage(SUBTREE);
			}

			Tag data = new Tag("data", scopeLabel); //$NON-NLS-1$
			xml.append(data.toString());
		}
		xml.append(formElement.close());

		// role definition form element
		formElement = new Tag("formElement"); //$NON-NLS-1$
		formElement.addAttribute("label", labels.getMessage(DEFINITION)); //$NON-NLS-1$
		formElement.addAttribute("required", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		xml.append(formElement.open());
		if (isWritable("erJavaScript", attrRights)) { //$NON-NLS-1$
			textArea = new Tag("textarea", getDefinition(result)); //$NON-NLS-1$
			textArea.addAttribute("name", INPUT_NAME_DEFINITION); //$NON-NLS-1$
			// Fixes the definition text to left-to-right direction whatever the page's locale
			// direction is.
			textArea.addAttribute("dir", LEFT_TO_RIGHT); //$NON-NLS-1$
			textArea.addAttribute("rows", "8"); //$NON-NLS-1$ //$NON-NLS-2$
			textArea.addAttribute("cols", "50"); //$NON-NLS-1$ //$NON-NLS-2$
			xml.append(textArea.toString());
		} else if (isReadable("erJavaScript", attrRights)) { //$NON-NLS-1$
			Tag data = new Tag("data", getDefinition(result)); //$NON-NLS-1$
			xml.append(data.toString());
		}
		xml.append(formElement.close());

		return xml.toString();
	}

	/**
	 * Returns an empty string for a null result or a null name; otherwise it returns the escaped
	 * name. getDescription and getDefinition follow the same pattern for their fields.
	 */
	private String getName(DynamicRoleResult result) {
		if (result == null) {
			return "";
		}
		else if (result.m_name == null) {
			return "";
		}
		else {
			return TextUtility.escapeSpecialCharacters(result.m_name);
		}
	}

	private String getDescription(DynamicRoleResult result) {
		if (result == null) {
			return "";
		}
		else if (result.m_description == null) {
			return "";
		}
		else {
			return TextUtility.escapeSpecialCharacters(result.m_description);
		}
	}

	/**
	 * True only when the scope is 1; a null result and every other value count as subtree.
	 */
	private boolean isOneLevel(DynamicRoleResult result) {
		boolean isOneLevel = false;
		if (result == null) {
			isOneLevel = false;
		}
		else if (result.m_scope == 1) {
			isOneLevel = true;
		}
		else {
			isOneLevel = false; // subtree
		}
		return isOneLevel;
	}

	private String getDefinition(DynamicRoleResult result) {
		if (result == null) {
			return "";
		}
		else if (result.m_definition == null) {
			return "";
		}
		else {
			return TextUtility.escapeSpecialCharacters(result.m_definition);
		}
	}
	
	  /**
	   * The attribute is lower-cased before the lookup, so the map keys must be lower case:
	   * "erScope" is looked up as "erscope". Any rights string containing a lowercase "w" counts,
	   * for example "rw"; the match is case-sensitive, so "W" does not count. isReadable works the
	   * same way with "r".
	   */
	  private boolean isWritable(String attribute, Map attrRights) {
			String attr = attribute.toLowerCase();
			String attrRight = (String) attrRights.get(attr);
			return (attrRight != null && attrRight.indexOf("w") != -1)?true:false;
	    }
	    
	    private boolean isReadable(String attribute, Map attrRights) {
			String attr = attribute.toLowerCase();
			String attrRight = (String) attrRights.get(attr);
			return (attrRight != null && attrRight.indexOf("r") != -1)?true:false;
	    }	    
		
}
