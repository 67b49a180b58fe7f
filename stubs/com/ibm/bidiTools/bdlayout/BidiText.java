// Stand-in for the bidi layout toolkit's com.ibm.bidiTools.bdlayout.BidiText: a text in a given
// bidi layout; transform gives it in another layout. Logical (implicit) text is put into visual
// order with the JDK's java.text.Bidi, mirroring paired characters in right-to-left runs when
// swapping is on; Arabic letter shaping is not done here.
package com.ibm.bidiTools.bdlayout;

import java.text.Bidi;

public class BidiText {

    private final BidiFlagSet flags;
    private final String text;

    public BidiText(BidiFlagSet flags, String text) {
        this.flags = flags;
        this.text = text;
    }

    public BidiText transform(BidiFlagSet target) {
        // Visual or empty input, or a logical target, is only relabelled here; the toolkit
        // reorders those layouts too.
        if (flags.isVisual() || !target.isVisual() || text.length() == 0) {
            return new BidiText(target, text);
        }
        Bidi bidi = new Bidi(text, target.isRightToLeft() ? Bidi.DIRECTION_RIGHT_TO_LEFT : Bidi.DIRECTION_LEFT_TO_RIGHT);
        int runs = bidi.getRunCount();
        byte[] levels = new byte[runs];
        Integer[] order = new Integer[runs];
        for (int i = 0; i < runs; i++) {
            levels[i] = (byte) bidi.getRunLevel(i);
            order[i] = Integer.valueOf(i);
        }
        Bidi.reorderVisually(levels, 0, order, 0, runs);
        StringBuilder out = new StringBuilder(text.length());
        for (int r = 0; r < runs; r++) {
            int run = order[r].intValue();
            int start = bidi.getRunStart(run);
            int limit = bidi.getRunLimit(run);
            if ((bidi.getRunLevel(run) & 1) == 0) {
                out.append(text, start, limit);
            } else {
                for (int i = limit - 1; i >= start; i--) {
                    char c = text.charAt(i);
                    out.append(target.isSwapping() ? mirror(c) : c);
                }
            }
        }
        return new BidiText(target, out.toString());
    }

    private static char mirror(char c) {
        String pairs = "()[]{}<>\u00ab\u00bb";
        int i = pairs.indexOf(c);
        return i < 0 ? c : pairs.charAt(i ^ 1);
    }

    public String toString() {
        return text;
    }
}
