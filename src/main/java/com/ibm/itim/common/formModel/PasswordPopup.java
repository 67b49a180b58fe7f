package com.ibm.itim.common.formModel;

import com.ibm.itim.util.FixMessageFormat;
import com.ibm.itim.util.xml.Tag;

import java.util.Map;

public class PasswordPopup extends WidgetImpl {
    public String tagName = "passwordPopup";

    /**
     * Raw Map read by string key; values are cast to String, so a non-string entry raises
     * ClassCastException inside load.
     */
    public Map labels;

    public String fieldLabel;

    public String confirmLabel;

    public String mismatchMsg = "";

    // keys looked up in the labels map
    public static final String MISMATCH_MSG = "mismatchMsg";
    public static final String CONFIRM_MSG = "confirmMsg";
    // prefix of the confirm field name and fallback confirm label text
    public static final String CONFIRM = "confirm";

    /**
     * Called from setLabels; name should be set first, because the field label is looked up by the
     * unprefixed widget name.
     */
    public void load() {
        if (labels != null) {
            // Any failure leaves the labels read so far and keeps the rest at their previous
            // values; a missing key yields null.
            try {
                confirmLabel = (String) labels.get(CONFIRM_MSG);
                fieldLabel = (String) labels.get(FieldName.unPrefix(name));
                /* sent to the presentation as a hidden field */
                mismatchMsg = (String) labels.get(MISMATCH_MSG);
            } catch (Exception e) {
                // nothing defined
            }
        }
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setLabels(Map labels) {
        this.labels = labels;
        load();
    }

    public String toString() {
        // Template mode renders only the self-closing popup tag, with no rows, hidden fields or
        // buttons.
        if (isTemplate) {
            return templateToString();
        }

        StringBuffer buff = new StringBuffer();

        // render the starting tag
        Tag passwordPopup = new Tag(tagName);
        passwordPopup.addAttribute("anchor", getPopupScript());
        buff.append(passwordPopup.open() + "\n");

        // render the popup
        Tag cueTag = new Tag("cue");
        buff.append(cueTag.open() + cueString + cueTag.close() + "\n");

        Tag grid = new Tag("grid"); // table
        buff.append(grid.open() + "\n");
        buff.append(getRows());
        buff.append(grid.close() + "\n");

        // render the hidden fields
        buff.append(getHiddenFields()); // input (hidden)

        // render the DONE and CANCEL buttons
        buff.append(getDoneAndCancelButtons());

        // render the ending tag
        buff.append(passwordPopup.close());
        return buff.toString();
    }

    private String getRows() {
        StringBuffer buff = new StringBuffer();
        buff.append(getPasswordField());
        buff.append(getConfirmField());
        return buff.toString();
    }

    private String getPasswordField() {
        StringBuffer buff = new StringBuffer();

        Tag row = new Tag("row");
        Tag label = new Tag("label");
        Tag data = new Tag("data");

        buff.append(row.open());

        // widget label
        if (fieldLabel != null && !fieldLabel.equals("")) {
            buff.append(data.open() + label.open() + fieldLabel + label.close() + data.close());
        } else {
            buff.append(data.open() + label.open() + name + label.close() + data.close());
        }

        // widget content -- one row w/ password field rendered
        buff.append(data.open());
        Input input = new Input("password", name);
        input.setSize(Input.DEFAULT_SIZE);
        buff.append(input.toString());
        buff.append(data.close());

        buff.append(row.close());

        return buff.toString();
    }

    private String getConfirmField() {
        StringBuffer buff = new StringBuffer();
        Tag row = new Tag("row");
        Tag label = new Tag("label");
        Tag data = new Tag("data");

        buff.append(row.open());

        // widget label
        if (fieldLabel != null && !fieldLabel.equals("") && confirmLabel != null && !confirmLabel.equals("")) {
            buff.append(data.open() + label.open() +
                    FixMessageFormat.format(confirmLabel, new Object[]{fieldLabel}) +
                    label.close() + data.close());
        } else {
            buff.append(data.open() + label.open() + CONFIRM + " " + name + label.close() + data.close());
        }

        // widget content -- one row w/ confirm field rendered
        buff.append(data.open());
        // The confirm input is named with the "confirm" prefix so its value can be paired with the
        // password field of the same name.
        Input input = new Input("password", FieldName.prefix(CONFIRM, name));
        input.setSize(Input.DEFAULT_SIZE);
        buff.append(input.toString());
        buff.append(data.close());

        buff.append(row.close());

        return buff.toString();
    }

    private String getHiddenFields() {
        StringBuffer buff = new StringBuffer();

        // Carries the current value under the plain field name alongside the visible password
        // inputs.
        Input input = new Input("hidden", name, value);
        buff.append(input.toString());

        // add a hidden field so we can tell what kind of widget this is
        input = new Input("hidden", tagName, name);
        buff.append(input.toString());

        Tag hidden = new Tag("hidden");
        hidden.addAttribute("name", "readonly");
        if (isReadOnly()) {
            hidden.addAttribute("value", "true");
        } else {
            hidden.addAttribute("value", "false");
        }
        buff.append(hidden.toString());

        // send the original field name as a hidden field
        hidden = new Tag("hidden");
        hidden.addAttribute("name", "fieldname");
        hidden.addAttribute("value", name);
        buff.append(hidden.toString());

        // add mismatch message as a hidden field for js helper popup messages
        hidden = new Tag("hidden");
        hidden.addAttribute("name", MISMATCH_MSG);
        // mismatchMsg may be null if the labels map lacks the key, since load overwrites the empty
        // default.
        hidden.addAttribute("value", mismatchMsg);
        buff.append(hidden.toString());

        return buff.toString();
    }


    public String templateToString() {
        Tag passwordPopup = new Tag(tagName);
        StringBuffer buff = new StringBuffer(passwordPopup.open(true));
        return buff.toString();
    }
}
