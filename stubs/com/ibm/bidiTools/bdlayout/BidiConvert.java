// Stand-in for the bidi layout toolkit's com.ibm.bidiTools.bdlayout.BidiConvert: tells whether a
// text holds right-to-left characters (the JDK's java.text.Bidi).
package com.ibm.bidiTools.bdlayout;

import java.text.Bidi;

public class BidiConvert {

    /** True when the text needs bidi handling; the separator and encoding are not needed here. */
    public boolean isBidiData(String text, String separator, String encoding) {
        return text != null && Bidi.requiresBidi(text.toCharArray(), 0, text.length());
    }
}
