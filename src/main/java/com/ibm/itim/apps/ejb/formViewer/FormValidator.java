/*
 * Validates the writable fields of a submitted form against LDAP schema syntax and against each
 * element's declared constraints, and collects localized error messages. validateForm walks either
 * the tabs of a tabbed form or the form's plain element list and calls validate on each element
 * that the permission map marks writable. validate gathers the element's values, checks schema
 * syntax first and then each declared constraint; date ranges compare the field with a partner
 * field found by name in the current element list. Tab name, element list, current element and the
 * message vector are instance state shared across calls, and the vector is never cleared, so
 * reusing an instance adds new messages after earlier ones.
 */
package com.ibm.itim.apps.ejb.formViewer;

import com.ibm.itim.common.formModel.Constraint;
import com.ibm.itim.common.formModel.FieldName;
import com.ibm.itim.common.formModel.FormContent;
import com.ibm.itim.common.formModel.FormElement;
import com.ibm.itim.common.formModel.FormInterface;
import com.ibm.itim.common.formModel.Option;
import com.ibm.itim.common.formModel.Tab;
import com.ibm.itim.common.formModel.TabbedForm;
import com.ibm.itim.common.formModel.constraints.ConstraintFactory;
import com.ibm.itim.common.formModel.constraints.ConstraintType;
import com.ibm.itim.common.formModel.constraints.DateRange;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 *
 * This class handles any business logic/validation for the form elements.
 *
 */
class FormValidator
{

    /**
     * Constraint being checked right now; validate reassigns it for the syntax check and then for
     * each declared constraint.
     */
    private ConstraintType ct;

    /**
     * Error texts for the summary; its first entry is the alert header added by the constructors.
     */
    private java.util.Vector errorMessages = new java.util.Vector();

    /**
     * Reset to true at the start of each validateForm; false once any checked element fails.
     */
    private boolean formIsValid = true;

    /**
     * Title of the tab being validated, null outside a tab; addMessage uses it to pick the ".TAB"
     * message variant.
     */
    private String tabName = null;

    /**
     * Element being validated; isValid marks it invalid and getElementLabel reads its label for
     * messages.
     */
    private FormElement formElement;

    private I18NMessage i18nMessage = new I18NMessage("tmsMessages");

    private static final String ALERT_MESSAGE = "ALERT_MESSAGE";

    private static final String LINE = "_";

    private static final String TAB_MSG_POSTFIX = ".TAB";

    /**
     * Elements of the current tab or plain form; getFormContent searches only this list, so a
     * date-range partner must sit on the same tab.
     */
    private List elements;

    /**
     * Stays null until setLocale is called; the no-argument constructor builds the alert header
     * with a null locale.
     */
    private Locale locale = null;

    public FormValidator()
    {
        super();
        // add initial message
        prependAlertMessage();
    }

    public FormValidator(final Locale locale)
    {
        super();
        // Set before the header is built so the alert text uses this locale.
        setLocale(locale);
        prependAlertMessage();
    }

    public void setLocale(final Locale locale)
    {
        this.locale = locale;
    }

    /**
     * Returns true only if every writable element passes; non-writable elements are skipped,
     * neither checked nor marked.
     */
    public boolean validateForm(final FormInterface form, final java.util.Map attributePermissions)
    {
        this.formIsValid = true;
        List tabs;

        if (form != null) { // validate all elements on the form

            if (form instanceof TabbedForm) {
                tabs = form.getTabs();
                Iterator itr = tabs.iterator();
                Tab tab;

                while (itr.hasNext()) {
                    tab = (Tab) itr.next();
                    tabName = tab.getTitle();
                    elements = tab.getFormElements();
                    if (elements != null) {
                        for (final ListIterator lit = elements.listIterator(); lit.hasNext();) {
                            formElement = (FormElement) lit.next();
                            // The name is unprefixed to match the permission keys; the && means
                            // validate runs only for writable fields.
                            if (FormSecurityHelper.isWriteable(FieldName.unPrefix(formElement.getName()), attributePermissions)
                                && !validate(formElement)) {
                                formIsValid = false;
                            }
                        }
                    }
                    else {
                        SystemLog.getInstance().logError(this, "Error parsing form elements.");
                    }

                    // Cleared after each tab so later messages do not name a tab they do not
                    // belong to.
                    tabName = null;
                }
            }
            else {

                // Plain forms leave tabName null, so messages use the variant without a tab.
                elements = form.getFormElements();
                if (elements != null) {

                    for (final ListIterator lit = elements.listIterator(); lit.hasNext();) {
                        formElement = (FormElement) lit.next();
                        if (FormSecurityHelper.isWriteable(FieldName.unPrefix(formElement.getName()), attributePermissions)
                            && !validate(formElement)) {
                            formIsValid = false;
                        }
                    }
                }
                else {
                    SystemLog.getInstance().logError(this, "Error parsing form elements.");
                }
            }
        }
        else {
            SystemLog.getInstance().logError(this, "Error parsing form template.");
        }
        // A null form is only logged, so the result stays true.
        return formIsValid;
    }

    /**
     * Returns false if the syntax check or any declared constraint fails; failures also mark the
     * element invalid and add messages.
     */
    public boolean validate(final FormElement formElement)
    {
        this.formElement = formElement;
        boolean valid = true;

        final Vector constraints = formElement.getConstraints();

        final com.ibm.itim.common.formModel.FormContent formContent = formElement.getFormContent();

        if (formContent != null) {
            final String elementName = formContent.getName();

            // multi-valued widgets keep their values in a map, so collect them from there
            boolean isMultiValued = new FormPopulator().isMultiValuedWidget(formContent);

            ArrayList fcValues = new ArrayList();

            if (isMultiValued) {
                final Map valueMap = formContent.getValues();
                if (valueMap != null && !valueMap.isEmpty()) {
                    // go through all values: plain strings and selected options go into the array list
                    final Collection values = valueMap.values();
                    final Iterator valueIt = values.iterator();
                    Object value = null;
                    while (valueIt.hasNext()) {
                        value = valueIt.next();
                        if (value != null) {
                            if (value instanceof String) {
                                fcValues.add((String) value);
                            }
                            else if (value instanceof Option) {
                                final Option opt = (Option) value;
                                if (opt.isSelected()) {
                                    fcValues.add(((Option) value).getValue());
                                }
                            }
                        }
                        else {
                            // A null entry is kept so isValid still checks it as an empty string.
                            fcValues.add(null);
                        }
                    }
                }
            }
            else {
                fcValues.add(formContent.getValue());
            }

            // Empty when the schema lookup throws SchemaException.
            final String syntaxOID = getLdapSyntaxOID(elementName);

            try {
                // If the syntax has no constraint type, IllegalArgumentException is caught and the
                // syntax check is skipped; otherwise it runs only when getValue is non-empty,
                // using "true" as the parameter.
                ct = ConstraintFactory.create(ConstraintFactory.getTypeCode(syntaxOID));

                // If an ldap type constraint exists, we must first validate it as syntax is more restrictive than
                // say "required"

                if (formContent.getValue() != null && !formContent.getValue().equals("")) { // a value exists for this
                    // element

                    valid = isValid(ct, "true", elementName, fcValues);

                }
            } catch (final IllegalArgumentException iae) {
                // no syntax constraint for this attribute
            }

            // Now iterate through the rest of the constraints for this form element
            if (valid) { // only if the syntax check passed
                // Skipped when the syntax check failed, so only the syntax message is reported for
                // that field.
                for (int i = 0; i < constraints.size(); i++) {
                    final Constraint con = (Constraint) constraints.elementAt(i);
                    try {
                        ct = ConstraintFactory.create(con.getType());

                        // Date ranges compare two fields, so they are handled outside isValid.
                        if (ct instanceof DateRange) {
                            if (!validateDateRange(formContent, ct, con.getParameter())) {
                                formElement.setIsValid(false);
                                valid = false;
                            }
                        }
                        else {

                            // After an earlier constraint fails, later ones are still checked so
                            // their messages are added too, but they cannot make the field valid
                            // again.
                            if (!valid) {
                                // already invalid, add errors to list
                                isValid(ct, con.getParameter(), elementName, fcValues);
                            }
                            else {
                                // still valid
                                valid = isValid(ct, con.getParameter(), elementName, fcValues);
                            }
                        }

                    } catch (final IllegalArgumentException e) {
                        // An unknown constraint type is logged and skipped without affecting
                        // validity.
                        SystemLog.getInstance().logError(this, "Exception: ", e);
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Checks the values in order and stops at the first that fails; for example, ["a", null]
     * checks "a" and then "". An empty or null list is checked as a single empty value.
     */
    private boolean isValid(final ConstraintType ct, final String param, final String name, final ArrayList fcValues)
    {
        boolean result = true;
        try {
            ArrayList tempVals = fcValues;
            if (tempVals == null || tempVals.isEmpty()) {
                tempVals = new ArrayList();
                tempVals.add(null);
            }
            Iterator it = tempVals.iterator();
            String valueToValidate;
            while (it.hasNext()) {
                valueToValidate = (String) it.next();
                if (valueToValidate == null) {
                    valueToValidate = "";
                }
                if (!ct.isValid(valueToValidate, param)) {
                    if (ct.getValues() != null) {
                        addMessage(ct.getMessageCode(), ct.getValues());
                    }
                    else {
                        addMessage(ct.getMessageCode());
                    }
                    formElement.setIsValid(false);
                    result = false;
                    // One message per constraint, even if several values would fail.
                    break;
                }
            }
        } catch (final Exception e) {
            // An exception thrown before any failure leaves the result true.
            SystemLog.getInstance().logError(this, "Exception: ", e);
        }
        return result;
    }

    // helper method to find the ldap syntax for this form element
    private String getLdapSyntaxOID(String attributeName)
    {
        // The schema knows attributes by their unprefixed names.
        attributeName = FieldName.unPrefix(attributeName);

        final LDAPSchema ldapSchema = new LDAPSchema();
        String syntaxOID = "";
        try {
            final SchemaAttribute schemaAttrib = ldapSchema.getAttributeSchema(attributeName);
            syntaxOID = schemaAttrib.getSyntax();
        } catch (final SchemaException se) {
            SystemLog.getInstance().logError(this, "Exception: ", se);
        }
        return syntaxOID;
    }

    // helper method to validate a date range constraint
    private boolean validateDateRange(final FormContent formContent, final ConstraintType ct, final String param)
    {
        // The field's own value is the first date; the second comes from the element named by the
        // constraint parameter.
        final DateRange dateRange = (DateRange) ct;
        final String date1 = formContent.getValue();
        final FormContent date2fc = getFormContent(param);

        // If no partner element is found, the range counts as satisfied.
        if (date2fc != null) {
            final String date2 = date2fc.getValue();
            final String[] dates = { date1, date2 };

            // retrieves a "human readable" label for date field
            final I18NMessage i18n = new I18NMessage("CustomLabels");
            String field2Label = FieldName.unPrefix(param);
            // The label comes from the CustomLabels resource; an empty or missing entry falls back
            // to the unprefixed name.
            field2Label = i18n.getMessage(locale, field2Label);
            if (field2Label == null || field2Label.equals("")) {
                field2Label = FieldName.unPrefix(param);
            }

            if (!dateRange.isValid(dates, field2Label)) {
                // When getValues is null the range still fails, but no message is added here.
                if (dateRange.getValues() != null) {
                    addMessage(dateRange.getMessageCode(), dateRange.getValues());
                }
                return false; // date range not satisfied
            }
        }
        return true;
    }

    /**
     * Returns the Formcontent for the given name. Returns null if name not found.
     *
     * @param name Name of the FormContent to retrieve.
     * @return com.ibm.itim.common.formModel.FormContent
     */
    private FormContent getFormContent(final String name)
    {
        if (elements != null) {

            FormElement fe;

            for (final Iterator it = elements.iterator(); it.hasNext();) {
                fe = (FormElement) it.next();
                // Case-insensitive match on the full element name; the first match wins.
                if (fe.getName().equalsIgnoreCase(name)) {
                    return fe.getFormContent();
                }
            }
        }
        return null;
    }

    // a label "$key" of the form template names its text in the custom labels
    private String getElementLabel()
    {
        final String label = formElement.getLabel();
        // A "$key" label is looked up in CustomLabels; for example, "$lastName" uses the key
        // "lastName", and if that lookup comes back empty the raw "$lastName" is returned.
        if (label != null && label.startsWith("$")) {
            final String text = new I18NMessage("CustomLabels").getMessage(locale, label.substring(1));
            if (text != null && !text.equals("")) {
                return text;
            }
        }
        return label;
    }

    private void addMessage(String messageID)
    {
        // A null message ID adds nothing.
        if (messageID != null) {
            String message = null;
            // inside a tab the message also names the tab
            if (tabName != null) {
                // Tab variant of the message: token 0 is the element label and token 1 is the tab
                // title.
                messageID += TAB_MSG_POSTFIX;
                final Object[] tokens = { getElementLabel(), tabName };
                message = i18nMessage.getMessage(locale, messageID, tokens);
            }
            else {
                final Object[] tokens = { getElementLabel() };
                message = i18nMessage.getMessage(locale, messageID, tokens);
            }
            errorMessages.add(message);
        }
    }

    private void addMessage(final String messageID, final Object[] values)
    {
        if (messageID == null) {
            return;
        }

        // Without values, falls back to the label-only message.
        if (values == null) {
            addMessage(messageID);
        }

        else {

            String message = null;
            if (tabName != null) {
                final String tabMessageID = messageID + TAB_MSG_POSTFIX;
                // Constraint values follow the label and tab; for example, values {5, 10} inside a
                // tab give [label, tab, 5, 10].
                final Object[] tokens = new Object[values.length + 2];
                tokens[0] = getElementLabel();
                tokens[1] = tabName;

                for (int i = 0; i < values.length; i++) {
                    tokens[i + 2] = values[i];
                }
                message = i18nMessage.getMessage(locale, tabMessageID, tokens);
            }
            else {
                // Outside a tab the same values give [label, 5, 10].
                final Object[] tokens = new Object[values.length + 1];
                tokens[0] = getElementLabel();

                for (int i = 0; i < values.length; i++) {
                    tokens[i + 1] = values[i];
                }
                message = i18nMessage.getMessage(locale, messageID, tokens);
            }
            errorMessages.add(message);
        }
    }

    /**
     * Reflects the last validateForm call; calling validate alone does not change it.
     */
    public boolean isFormValid()
    {
        return formIsValid;
    }

    /**
     * Returns the live vector itself, so callers see later additions and their own changes affect
     * it.
     */
    public java.util.Vector getValidationSummary()
    {
        return errorMessages;
    }

    public void prependAlertMessage()
    {
        // Appends the alert text, a newline and a 40-underscore rule; the constructors call this
        // while the list is empty, so it becomes the first entry.
        errorMessages.add(i18nMessage.getMessage(locale, ALERT_MESSAGE) + "\n"
            + getLine(40));

    }

    public String getLine(final int size)
    {
        // Builds size copies of "_"; zero or a negative size gives an empty string.
        final StringBuffer buff = new StringBuffer();
        for (int i = 0; i < size; i++) {
            buff.append(LINE);
        }
        return buff.toString();
    }

}
