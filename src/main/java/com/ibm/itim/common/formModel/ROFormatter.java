package com.ibm.itim.common.formModel;

import com.ibm.itim.apps.ejb.formViewer.FormPopulator;
import com.ibm.itim.util.text.Editor;
import com.ibm.itim.util.xml.Tag;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Class responsible for formatting of the displayed form content
 * (e.g. especially row[data] content)
 */

public class ROFormatter {
    public String name;
    public String value;
    public FormContent fc;
    public Locale locale = Locale.US;

    final private static String READONLY_DATE_KEY = "readOnlyDateFormat";
    final private static String READONLY_DATE_NOTIME_KEY = "readOnlyNoTimeDateFormat";
    final private static String LABEL_BUNDLE = "Labels";

    /**
     * name and value are read from fc before locale is set; both become "" when fc returns null.
     */
    public ROFormatter(FormContent fc, Locale locale) {
        this.fc = fc;
        name = getName(fc);
        value = getValue(fc);
        this.locale = locale;
    }

    /**
     * Subforms and widgets render themselves; multi-valued widgets first get one hidden field per
     * value. All other content is shown as display text in a data element followed by a hidden
     * input carrying the value.
     */
    public String getReadOnlyContent() {
        if (fc instanceof SubForm)
            return fc.toString();

        StringBuffer sb = new StringBuffer();

        /* if its a multi-valued widget, add a hidden field for each value */
        if (formContentIsMultiValuedWidget()) {
            sb.append(getHiddenFieldsForMultiValuedWidget());
            sb.append(fc.toString());
            return sb.toString();
        }
        if (fc instanceof WidgetImpl) {
            sb.append(fc.toString());
            return sb.toString();
        }

        Tag dataTag = new Tag("data");
        sb.append(dataTag.open());
        if (fc instanceof SearchControl) {
            SearchControl sc = (SearchControl) fc;
            String maskValue = sc.getMaskValue();
            sb.append(TextUtility.escapeSpecialCharacters(maskValue));
        } else if (fc instanceof SearchMatch) {
            SearchMatch sm = (SearchMatch) fc;
            String maskValue = sm.getMaskValue();
            sb.append(TextUtility.escapeSpecialCharacters(maskValue));
        } else if (fc instanceof SearchFilter) {
            SearchFilter sf = (SearchFilter) fc;
            String maskValue = sf.getMaskValue();
            if ((maskValue == null) || maskValue.trim().equals("")) {
                sb.append(TextUtility.escapeSpecialCharacters(value));
            } else {
                sb.append(TextUtility.escapeSpecialCharacters(maskValue));
            }
        } else if (fc instanceof Input && fc.getType().equals("password") && !value.equals("")) {
            sb.append("**********");
        } else if (fc instanceof IDate) {
            // value is never null here since the constructor maps null to "".
            if (!value.equals("") && value != null) {
                sb.append(getDisplayableDate());
            }
        } else if (fc instanceof Select) {
            /* if it is a select, display the selected item label */
            sb.append(getSelectedItemLabel());
        } else if (fc instanceof Checkbox) {
            sb.append(getLocalizedBooleanValue());
        } else {
            sb.append(TextUtility.escapeSpecialCharacters(value));
        }
        sb.append(dataTag.close());

        // GMT date related stuff
        if (!(fc instanceof SearchControl || fc instanceof SearchFilter))
            value = TextUtility.escapeSpecialCharacters(value);

        Input input = null;
        // Date widgets post their value under the field name with ".gmt" appended, not the plain
        // name.
        if (formContentIsDateWidget()) {
            // need to add .gmt to the date fieldname
            String dateFieldName = FieldName.postFix(name, ".gmt");
            input = new Input("hidden", dateFieldName, value);
        } else {
            // just render a hidden field
            input = new Input("hidden", name, value);
        }
        sb.append(input.toString());

        return sb.toString();
    }

    /**
     * if its a select tag, get the selected option label
     */
    public String getSelectedItemLabel() {
        String result = TextUtility.escapeSpecialCharacters(getValue(fc));

        Select select = (Select) fc;
        Map values = select.getValues();
        if (values != null) {
            Set keys = values.keySet();
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                String val = (String) it.next();
                Option opt = (Option) values.get(val);
                if (opt.isSelected())
                    result = TextUtility.escapeSpecialCharacters(opt.getLabel());
            }
        }

        return result;
    }

    /**
     * Get the default value of a select
     */
    public String getDefaultValue() {
        Select select = (Select) fc;
        return TextUtility.escapeSpecialCharacters(select.getFirstItemValue());
    }

    /**
     * if its a multi-valued widget, we display the value for each line and a separate hidden field for each value
     */
    public String getHiddenFieldsForMultiValuedWidget() {
        StringBuffer sb = new StringBuffer();

        if (fc != null) {
            Map values = new HashMap();

            // if the row content is of type select then
            // we get the values from the options.
            if (fc instanceof Select) {
                sb.append(getSelectHiddenFields(fc));
            } else {
                values = fc.getValues();
                if (values != null) {
                    Set set = values.keySet();
                    Iterator it = set.iterator();
                    while (it.hasNext()) {
                        String value = (String) it.next();
                        value = TextUtility.escapeSpecialCharacters(value);
                        if (!value.equals("")) {
                            sb.append(checkNamePrefix(name, value));
                        }
                    }
                }
                // process the field like normal if no values for the multi-valued widget
                else {
                    String prefixedName = FieldName.customPrefix("multiple", name);
                    sb.append(getHiddenField(value, prefixedName));
                }
            }
        }

        return sb.toString();
    }

    public String getHiddenFieldForDateWidget(String name, String value) {
        StringBuffer sb = new StringBuffer();

        // need to add .gmt to the date fieldname
        String dateFieldName = FieldName.postFix(name, ".gmt");
        Input input = new Input("hidden", dateFieldName, value);
        sb.append(input.toString());

        return sb.toString();
    }

    /**
     * This method returns the hidden field element
     */
    public String getHiddenField(String value, String name) {
        if (name == null)
            name = "";
        if (value == null)
            value = "";

        Input input = new Input("hidden", name, value);

        StringBuffer sb = new StringBuffer();
        sb.append(input.toString());

        return sb.toString();
    }

    /**
     * This method returns the hidden field element
     */
    public String getHiddenField(String name) {
        if (name == null)
            name = "";
        if (value == null)
            value = "";

        /* If it is a select field without a value, use its first item value */
        if (fc instanceof Select && value.equals("")) {
            value = getDefaultValue();
        } else {
            value = TextUtility.escapeSpecialCharacters(value);
        }

        Tag input = new Tag("input");
        input.addAttribute("name", name);
        input.addAttribute("type", "hidden");
        input.addAttribute("value", value);
        return input.toString();
    }

    /**
     * get value
     */
    public String getValue(FormContent fc) {
        String value = fc.getValue();
        if (value == null)
            value = "";
        return value;
    }

    /**
     * get controls name
     */
    public String getName(FormContent fc) {
        String name = fc.getName();
        if (name == null)
            name = "";
        return name;
    }

    /**
     * Finds out whether row content is a date widget or not  <BR>
     */
    public boolean formContentIsDateWidget() {
        FormPopulator fp = new FormPopulator();
        return fp.isDateInputWidget(fc);
    }

    /**
     * Finds out whether row content is a multi-valued widget or not  <BR>
     */
    public boolean formContentIsMultiValuedWidget() {
        FormPopulator fp = new FormPopulator();
        return fp.isMultiValuedWidget(fc);
    }

    private String getSelectHiddenFields(FormContent fc) {
        StringBuffer sb = new StringBuffer();

        Select select = (Select) fc;
        if (select.isMultiValued()) {
            Map values = select.getValues();
            if (values != null) {
                Set keys = values.keySet();
                Iterator it = keys.iterator();
                while (it.hasNext()) {
                    String val = (String) it.next();
                    Option opt = (Option) values.get(val);
                    if (opt.isSelected()) {
                        sb.append(checkSelectNamePrefix(name, null, opt));
                    }
                }
            }
            // process the field like normal if no values for the multi-valued widget
            else {
                sb.append(checkSelectNamePrefix(name, value, null));
            }
        } else {
            // single-valued select: render one prefixed hidden field
            String prefixedName = FieldName.customPrefix("multiple", name);
            sb.append(getHiddenField(value, prefixedName));
        }

        return sb.toString();
    }

    private String checkSelectNamePrefix(String name, String value, Option opt) {
        StringBuffer sb = new StringBuffer();

        if (!fieldNameIsMultiPrefixed(name)) {
            // add the "multiple" prefix to the field name with its existing prefixes
            String prefixedName = FieldName.customPrefix("multiple", name);
            if (opt != null) {
                sb.append(getHiddenField(opt.getValue(), prefixedName));
            } else if (value != null) {
                sb.append(getHiddenField(value, prefixedName));
            }
        } else {
            if (opt != null) {
                sb.append(getHiddenField(opt.getValue(), name));
            }
        }

        return sb.toString();
    }

    private String checkNamePrefix(String name, String value) {
        StringBuffer sb = new StringBuffer();

        if (name != null && value != null) {
            if (!fieldNameIsMultiPrefixed(name)) {
                // add the "multiple" prefix to the field name with its existing prefixes
                String prefixedName = FieldName.customPrefix("multiple", name);
                sb.append(getHiddenField(value, prefixedName));
            } else {
                sb.append(getHiddenField(value, name));
            }
        }

        return sb.toString();
    }

    /**
     * Formats the date of the date widget with the localized read-only date format
     */
    private String getDisplayableDate() {
        try {
            ResourceBundle labels = ResourceBundle.getBundle(LABEL_BUNDLE, locale);
            String roDateFormat = labels.getString(READONLY_DATE_KEY);
            DateInput dateInput = (DateInput) fc;
            if (!(dateInput.isTimeRequired())) {
                roDateFormat = labels.getString(READONLY_DATE_NOTIME_KEY);
            }
            return Editor.getFormattedDate(dateInput.getDate(), roDateFormat, this.locale);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Looks up the lower-cased value as a key in the Labels bundle, for example "true", and
     * upper-cases the result; if the lookup fails, the raw value is upper-cased instead.
     */
    private String getLocalizedBooleanValue() {
        String val = value;
        try {
            ResourceBundle labels = ResourceBundle.getBundle(LABEL_BUNDLE, locale);
            val = labels.getString(value.toLowerCase());
            if (val == null)
                val = value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtility.escapeSpecialCharacters(val.toUpperCase());
    }

    /**
     * Any name starting with "multiple" counts as already prefixed and is not prefixed again.
     */
    private boolean fieldNameIsMultiPrefixed(String name) {
        return name.startsWith("multiple");
    }
}
