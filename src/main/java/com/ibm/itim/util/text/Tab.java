package com.ibm.itim.util.text;

/**
 * Indentation for generated XML and HTML text.
 */
public class Tab {

    private Tab() {
    }

    /**
     * Returns a string of the given number of tab characters.
     */
    public static String set(int count) {
        // Zero gives an empty string. A negative count throws NegativeArraySizeException from the
        // StringBuffer constructor.
        StringBuffer sb = new StringBuffer(count);
        for (int i = 0; i < count; i++) {
            sb.append('\t');
        }
        return sb.toString();
    }
}
