package com.ibm.itim.apps.ejb.formdesigner;

import com.ibm.itim.common.formModel.FieldName;
import com.ibm.itim.common.formModel.Select;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.schema.AttributeConstraint;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.text.Tab;
import com.ibm.itim.util.xml.Tag;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * <p>
 * This class provides the default form templates for an object type.
 * </p>
 */

class FormGenerator {

	// line separator
	private static final String CR = "\n";
	private static final String FORM_VALIDATOR = "formvalidator0";

	// all password attributes
	private final static String ER_PASSWORD = "erpassword";
	private final static String USER_PASSWORD = "userpassword";
	
	private final static String WIDGET_MAP="enrole.customForms";

	protected FormGenerator() {

	}

	/**
	 * <p>
	 * Method to generate the default form template.
	 * </p>
	 * 
	 * @param col
	 *            The list of attributes to generate the form for.
	 * @param locale
	 *            The locale for which to generate the template.
	 */
	protected String generateDefaultTemplate(Collection col, Locale locale) {

		StringBuffer formTemplate = new StringBuffer();

		// generate header
		Tag page = new Tag("page");
		formTemplate.append(page.open() + CR);
		Tag head = new Tag("head");
		formTemplate.append(Tab.set(1) + head.open() + CR);
		Tag title = new Tag("title");
		formTemplate.append(Tab.set(2) + title.open());
		formTemplate.append(title.close() + CR);
		formTemplate.append(Tab.set(1) + head.close() + CR);

		// generate page body
		Tag body = new Tag("body");
		formTemplate.append(Tab.set(1) + body.open() + CR);

		// generate form tags
		Tag form = new Tag("form");
		form.addAttribute("action", FORM_VALIDATOR);
		formTemplate.append(Tab.set(2) + form.open() + CR);

		// generate form content
		try {
			if (col != null) {

				for (Iterator iterator = col.iterator(); iterator.hasNext();) {
					SchemaAttribute schemaAttr = (SchemaAttribute) iterator.next();
					formTemplate.append(getFormElementFromSchemaAttribute(schemaAttr, locale));
				}
			}
		} catch (Exception e) {
			// A failing attribute is logged and the remaining attributes are skipped, but the
			// footer is still written, so the template stays well-formed with whatever elements
			// were built before the failure.
			SystemLog.getInstance().logError(this, e.getMessage());
		}

		// generate footer
		formTemplate.append(Tab.set(2) + form.close() + CR);
		formTemplate.append(Tab.set(1) + body.close() + CR);
		formTemplate.append(page.close());

		return formTemplate.toString();
	}

	/*************************************************************************
	 * Method that creates a formElement node from a schemaAttribute
	 * 
	 *************** **********************************************************/
	private String getFormElementFromSchemaAttribute(SchemaAttribute schemaAttr, Locale locale) {

		StringBuffer buff = new StringBuffer();
		boolean isRequired = schemaAttr.isRequired();
		String attr = schemaAttr.getName();

		// generate form element tag
		Tag formElement = new Tag("formElement");
		formElement.addAttribute("name", FieldName.prefix(attr));
		formElement.addAttribute("label", "$" + attr);
		buff.append(Tab.set(3) + formElement.open() + CR);

		try {
			AttributeConstraint attributeConstraint = schemaAttr.getConstraint();
			boolean defaultSet = false;
			// check if it's a enumerated attribute
			if (attributeConstraint != null) {
				Collection customConstraints = attributeConstraint.getCustomConstraint();
				if (customConstraints != null && isEnumerated(customConstraints)) {

					buff.append(getSelectList(customConstraints, attr));
					defaultSet = true;
				}
			}

			// Non-enumerated attributes fall back to the widget looked up by syntax. This also
			// covers an enumerated attribute whose select list came out empty because it had one
			// value or failed to parse.
			if (!defaultSet)
				buff.append(Tab.set(4) + getDefaultWidget(schemaAttr) + CR);

			// generate constraints
			if (attributeConstraint != null || isRequired)
				buff.append(FormTreeAssembler.getConstraintsSubTree(attributeConstraint, isRequired, true, locale));

		} catch (Exception e) {
			// On failure the element is still closed, so the output may hold a formElement with no
			// widget or constraints but keeps its tag balance.
			SystemLog.getInstance().logError(this, e.getMessage());
		}

		// generate footer
		buff.append(Tab.set(3) + formElement.close() + CR);
		return buff.toString();
	}

	private boolean isPasswordField(String attr) {
		boolean result = false;

		if (attr.equalsIgnoreCase(ER_PASSWORD) || attr.equalsIgnoreCase(USER_PASSWORD)) {
			result = true;
		}

		return result;
	}

	/*************************************************************************
	 * Method that returns the default widget
	 * 
	 *************** **********************************************************/
	private String getDefaultWidget(SchemaAttribute schemaAttribute) {
		String name = schemaAttribute.getName();
		String syntaxOID = schemaAttribute.getSyntax();
		String defaultWidget = "";
		
		if ( syntaxOID != null && !syntaxOID.equals("") ) {
		    try {
		        // The property maps a syntax OID to a comma-separated list of widget type codes,
		        // and only the first code is used. An empty list leaves no widget at all, not a
		        // text input.
		        defaultWidget = PropertiesManager.gInstance().getProperty(WIDGET_MAP, syntaxOID);
		        StringTokenizer tokenizer = new StringTokenizer(defaultWidget, ",");		        
		        
		        if ( tokenizer.countTokens() > 0 ) {
		            //take first widget in the stack
		            defaultWidget = tokenizer.nextToken();
		        }
		           
		    }
		    catch ( IOException ioe ) {
		        // On a read failure defaultWidget may still be empty, so no widget is emitted for
		        // this attribute.
		        ioe.printStackTrace();
		    }
		    
		    if ( !defaultWidget.equals("") ) {
		        defaultWidget = this.createWidget(defaultWidget, name);
		    }
		        
		}
		else {
		    // default to text
		    defaultWidget = this.createWidget("1", name);
		}

		return defaultWidget;
	}

	private String createWidget(String typeCode, String name) {
		
		StringBuffer buff = new StringBuffer();
		Tag widget = new Tag("input");
		String widgetType = new String();

		// The password check on the attribute name overrides whatever widget the syntax maps to.
		if (isPasswordField(name)) {
			widgetType = "password";
		} else {
			widgetType = translateTypeCode(typeCode);
		}
		
		// A date input is emitted as a bare self-closed tag, without the name, type or size
		// attributes given to other inputs.
		if (widgetType.equals("dateInput")) {
		    Tag dateInputTag=new Tag("dateInput");
		    buff.append(dateInputTag.open(true));
		} else {
		    widget.addAttribute("name", name);
		    widget.addAttribute("type", widgetType);
		    widget.addAttribute("size", "50");
		    if (widgetType.equals("checkbox"))
		        widget.addAttribute("value", "1");
		    buff.append(widget.open(true));
		}
			
		return buff.toString();
	}
	
	/**
     * <p>
     * Translate the Enrole widget type code to corresponding HTML input type
     * </p>
     * 
     * @param typeCode
     * Widget type code
     * @return the corresponding widget type
     */
    public String translateTypeCode(String typeCode) {

        // A non-numeric code throws NumberFormatException. Callers catch it and log it, so the
        // attribute ends up without a widget. Unknown numeric codes become text.
        switch (Integer.parseInt(typeCode)) {
        case 0: {
            return "password";
        }
        case 1: {
            return "text";
        }
        case 3: {
            return "checkbox";
        }
        case 7: {
            return "dateInput";
        }
        default: {
            return "text";
        }
        }
    }

	/*************************************************************************
	 * Method that returns a select list for an enumerated attribute
	 * 
	 *************** **********************************************************/
	private String getSelectList(Collection col, String attr) {

		// <select name="adminIdPicker" class="picklist">
		// <option value="">$selectAdmin</option>
		// <option value="defaultConsole">ITIM System Security Administrator</option>
		// </select>

		StringBuffer buff = new StringBuffer();

		try {
			// Fewer than two constraints yields an empty string. Because the caller has already
			// treated the attribute as enumerated, a single enum value gets no select and no
			// default widget.
			if (col != null && col.size() > 1) {

				Tag select = new Tag("select");
				select.addAttribute("name", attr);
				select.addAttribute("class", Select.PICK_LIST);
				buff.append(Tab.set(4) + select.open() + CR);

				// generate enum options
				for (Iterator iterator = col.iterator(); iterator.hasNext();) {

					String tokens = (String) iterator.next();
					// Each constraint string is split on '$'. After an "enum" token come the label
					// key, then the value. For example, "enum$yesLabel$Y" produces an option with
					// value Y and label $yesLabel.
					StringTokenizer tokenizer = new StringTokenizer(tokens, "$");

					// generate option element
					while (tokenizer.hasMoreTokens()) {

						String token = tokenizer.nextToken();

						if (token.equals("enum")) {
							// next tokens are the label key and the value (can't
							// be null) respectively
							String labelKey = tokenizer.nextToken();
							// A missing label or value throws NoSuchElementException. That is
							// caught below and the whole select list is dropped, not just this
							// option.
							String value = tokenizer.nextToken();

							// generate option tag
							Tag option = new Tag("option");
							option.addAttribute("value", value);
							buff.append(Tab.set(5) + option.open());
							buff.append("$" + labelKey);
							buff.append(option.close() + CR);
						}
					}
				}

				buff.append(Tab.set(4) + select.close() + CR);
			}
			// don't generate anything if we have 0 or 1 enum constraint
		} catch (Exception e) {
			return "";
		}

		return buff.toString();
	}

	/*************************************************************************
	 * Method that checks whether the constraints describe an enumeration
	 * 
	 *************** **********************************************************/
	private boolean isEnumerated(Collection col) {
		return FormTreeAssembler.isEnumerated(col);
	}

}
