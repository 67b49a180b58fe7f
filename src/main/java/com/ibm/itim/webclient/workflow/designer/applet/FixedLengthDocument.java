/*
 * Filters text inserted into a Swing document so that it never exceeds a maximum length. Depending
 * on the type code, it keeps only letters (1) or only digits (2); any other code accepts every
 * character. A rejected character or an over-long insertion makes a system beep.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * <code>FixedLengthDocument</code> is used to restrict the number of
 * characters that can be
 * entered in a <code>JTextField</code>.
 * <code>FixedLengthDocument</code> will enforce a fixed maximum length and
 * also allow for the input of letters, or integer only
 */

public class FixedLengthDocument extends PlainDocument {

    private int maxSize;

    private static final int LETTER = 1;

    private static final int INTEGER = 2;

    int charType = 0;



    public FixedLengthDocument(int maxChars, int type) {

        maxSize = maxChars;
        charType = type;

    }



    @Override
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {

        // The length test uses the raw string before filtering, so an insertion that would
        // overflow is refused whole. Example: max 4, integer type, document "12": inserting "3x"
        // passes because 2+2=4, keeps "3" and beeps once, giving "123".
        if ((getLength() + str.length()) <= maxSize) {
            StringBuffer validChars = new StringBuffer();
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                switch (charType) {
                case LETTER:
                    if (Character.isLetter(c)) {
                        validChars.append(c);
                    } else {
                        Toolkit.getDefaultToolkit().beep();
                    }
                    break;
                case INTEGER:
                    if (Character.isDigit(c)) {
                        validChars.append(c);
                    } else {
                        Toolkit.getDefaultToolkit().beep();
                    }
                    break;
                default:
                    validChars.append(c);
                    break;
                }
            }
            super.insertString(offset, validChars.toString(), attr);
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
