/*
 * Edits a duration in milliseconds through four text fields for days, hours, minutes and seconds,
 * set out in one row with their labels. setLimit splits a millisecond value across the fields.
 * getLimit parses the fields back into one value, checks them in order and throws a
 * WfAppletException keyed to the first bad field.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.UIUtil;

import java.awt.ComponentOrientation;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

class LimitPanel extends JPanel {

    /**
     * Unit sizes in milliseconds, each built from the one before; for example ONE_DAY is
     * 86,400,000.
     */
    private final static long ONE_SEC = 1000l;
    private final static long ONE_MIN = ONE_SEC * 60l;
    private final static long ONE_HOUR = ONE_MIN * 60l;
    private final static long ONE_DAY = ONE_HOUR * 24l;

    private JTextField m_daysTF;
    private JTextField m_hoursTF;
    private JTextField m_minTF;
    private JTextField m_secTF;

    private PropertiesDialog m_propsDialog;



    LimitPanel(PropertiesDialog propsDialog) {

        m_propsDialog = propsDialog;

        // Each field starts at "0" and is three columns wide.
        m_daysTF = new JTextField("0", 3);
        m_hoursTF = new JTextField("0", 3);
        m_minTF = new JTextField("0", 3);
        m_secTF = new JTextField("0", 3);

        m_daysTF.setHorizontalAlignment(getAlign());
        m_hoursTF.setHorizontalAlignment(getAlign());
        m_minTF.setHorizontalAlignment(getAlign());
        m_secTF.setHorizontalAlignment(getAlign());

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(gbl);

        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        // A right inset of 5 leaves a gap after each cell; it is reset to 0 before the last label
        // so the row ends flush.
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 5);

        JLabel label = null;
        // Fields get horizontal weight 1 and labels 0, so extra width is shared among the four
        // fields while labels keep their natural width.
        gbc.weightx = 1.0d;
        UIUtil.add(m_daysTF, this, gbl, gbc, 0, 0, 1, 1);
        label = new JLabel(AppletUtil.getI18NLabel("days"));
        gbc.weightx = 0.0d;
        UIUtil.add(label, this, gbl, gbc, 1, 0, 1, 1);

        gbc.weightx = 1.0d;
        UIUtil.add(m_hoursTF, this, gbl, gbc, 2, 0, 1, 1);
        label = new JLabel(AppletUtil.getI18NLabel("hours"));
        gbc.weightx = 0.0d;
        UIUtil.add(label, this, gbl, gbc, 3, 0, 1, 1);

        gbc.weightx = 1.0d;
        UIUtil.add(m_minTF, this, gbl, gbc, 4, 0, 1, 1);
        label = new JLabel(AppletUtil.getI18NLabel("minutes"));
        gbc.weightx = 0.0d;
        UIUtil.add(label, this, gbl, gbc, 5, 0, 1, 1);

        gbc.weightx = 1.0d;
        UIUtil.add(m_secTF, this, gbl, gbc, 6, 0, 1, 1);
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
        label = new JLabel(AppletUtil.getI18NLabel("seconds"));
        gbc.weightx = 0.0d;
        UIUtil.add(label, this, gbl, gbc, 7, 0, 1, 1);
    }



    void setLimit(long limit) {

        // Breaks the value down from the largest unit, carrying each remainder to the next.
        // Example: 90,061,000 ms gives 1 day, leaving 3,661,000; that is 1 hour, leaving 61,000;
        // that is 1 minute, leaving 1,000, which is 1 second. Anything below a whole second is
        // dropped.
        long days = limit / ONE_DAY;
        long theRest = limit % ONE_DAY;
        long hours = theRest / ONE_HOUR;
        theRest = theRest % ONE_HOUR;
        long minutes = theRest / ONE_MIN;
        theRest = theRest % ONE_MIN;
        long seconds = theRest / ONE_SEC;
        m_daysTF.setText("" + days);
        m_hoursTF.setText("" + hours);
        m_minTF.setText("" + minutes);
        m_secTF.setText("" + seconds);
    }



    public int getAlign() {

        int align;
        // Numbers align to the trailing edge: right in left-to-right locales, left otherwise.
        if (ComponentOrientation.getOrientation(AppletUtil.getLocale()) == ComponentOrientation.LEFT_TO_RIGHT) {
            align = SwingConstants.RIGHT;
        } else {
            align = SwingConstants.LEFT;
        }
        return align;
    }



    /**
     * Each field is converted to milliseconds as it is parsed. A blank field counts as zero.
     * Non-numeric text or a negative number throws, with the trimmed text as the message
     * parameter. Fields are checked as days, hours, minutes, then seconds, so only the first bad
     * one is reported.
     */
    long getLimit() throws WfAppletException {

        String temp = null;
        long days = 0l;
        long hours = 0l;
        long minutes = 0l;
        long seconds = 0l;

        boolean invalidValEntered = false;
        try {
            temp = m_daysTF.getText().trim();

            if (temp == null || temp.equals("")) {
                days = 0l;
            } else {
                // The sign test below runs on the scaled value; a negative entry stays negative
                // after multiplying by a positive unit.
                days = Long.parseLong(temp) * ONE_DAY;
            }

            // If they entered a num < 0, we need to tell them that we don't
            // take < 0 values
            if (days < 0l) {
                invalidValEntered = true;
            }
        } catch (NumberFormatException e) {
            invalidValEntered = true;
        }

        // The flag is never cleared, but each block throws as soon as it is set, so every later
        // check fires only for its own field.
        if (invalidValEntered) {
            String[] params = { temp };
            // Invalid value for days on the <limit> tag.
            throw new WfAppletException("invalidNumDays", params);
        }

        try {
            temp = m_hoursTF.getText().trim();

            if (temp == null || temp.equals("")) {
                hours = 0l;
            } else {
                hours = Long.parseLong(temp) * ONE_HOUR;
            }

            // If they entered a num < 0, we need to tell them that we don't
            // take < 0 values
            if (hours < 0l) {
                invalidValEntered = true;
            }
        } catch (NumberFormatException e) {
            invalidValEntered = true;
        }

        if (invalidValEntered) {
            String[] params = { temp };
            // Invalid value for hours on the <limit> tag.
            throw new WfAppletException("invalidNumHours", params);
        }

        try {
            temp = m_minTF.getText().trim();

            if (temp == null || temp.equals("")) {
                minutes = 0l;
            } else {
                minutes = Long.parseLong(temp) * ONE_MIN;
            }

            // If they entered a num < 0, we need to tell them that we don't
            // take < 0 values
            if (minutes < 0l) {
                invalidValEntered = true;
            }
        } catch (NumberFormatException e) {
            invalidValEntered = true;
        }

        if (invalidValEntered) {
            String[] params = { temp };
            // Invalid value for minutes on the <limit> tag.
            throw new WfAppletException("invalidNumMinutes", params);
        }

        try {
            temp = m_secTF.getText().trim();

            if (temp == null || temp.equals("")) {
                seconds = 0l;
            } else {
                seconds = Long.parseLong(temp) * ONE_SEC;
            }

            // If they entered a num < 0, we need to tell them that we don't
            // take < 0 values
            if (seconds < 0l) {
                invalidValEntered = true;
            }
        } catch (NumberFormatException e) {
            invalidValEntered = true;
        }

        if (invalidValEntered) {
            String[] params = { temp };
            // Invalid value for seconds on the <limit> tag.
            throw new WfAppletException("invalidNumSeconds", params);
        }

        // Example: 1 day, 2 hours, blank minutes and 30 seconds sum to 86,400,000 + 7,200,000 + 0
        // + 30,000 = 93,630,000 ms. A total of zero, as when every field is blank or 0, is
        // rejected before returning.
        long limit = days + hours + minutes + seconds;

        // limit cannot be 0
        if (limit == 0l) {
            // The activity limit cannot be a negative number or a null value.
            throw new WfAppletException("limitLessThanZero");
        }

        return limit;
    }
}
