// Stand-in for the bidi layout toolkit's com.ibm.bidiTools.bdlayout.BidiFlagSet: the layout of a
// bidirectional text, given as flag letters: text type (I implicit/logical, V visual),
// orientation (L left-to-right, R right-to-left), symmetric swapping (Y, N), shaping and numerals.
package com.ibm.bidiTools.bdlayout;

public class BidiFlagSet {

    private final char[] flags;

    public BidiFlagSet(char[] flags) {
        this.flags = flags.clone();
    }

    private char flag(int i, char otherwise) {
        return i < flags.length ? Character.toUpperCase(flags[i]) : otherwise;
    }

    boolean isVisual() {
        return flag(0, 'I') == 'V';
    }

    boolean isRightToLeft() {
        return flag(1, 'L') == 'R';
    }

    boolean isSwapping() {
        return flag(2, 'Y') == 'Y';
    }
}
