package com.ibm.itim.webclient.util;

/**
 * A collection of common methods used to handle textual data in different ways.
 *
 */

public class TextBuffer
{
    /**
     * Characters below 32, which are the ASCII control characters including tab and newline, are
     * removed.
     */
    private static final char LOWER_LIMIT_ASCII = 32;
    private static final char DOUBLE_QUOTE_ASCII = 34;
    public static final int MAX_LENGTH = 500;
    
    /**
     * This class is static, instances of this class should not be created
     */
    private TextBuffer()
    {}


    /* This method accepts a String and replaces all characters that come before
     * the ASCII offset of 32 or a double quote (") with an empty string.  Null input
     * Strings will be returned as null. Input longer than MAX_LENGTH is first
     * truncated to MAX_LENGTH - 1 characters.
     *
     */
    public static String stripIllegalChars( String inputString )
    {
        if( inputString == null)
            return null;

        int len = inputString.length();
        StringBuffer sb = new StringBuffer();
        if(len > MAX_LENGTH)
        {
            // A longer input is cut to 499 characters, not 500. The recursive call then only
            // strips, since 499 is within the limit.
            inputString = inputString.substring(0,MAX_LENGTH-1);
            return stripIllegalChars(inputString);
        }

        for( int i = 0; i < len; i++ )
        {
            char c = inputString.charAt(i);
            // Removal, not replacement. For example, "a\"b" followed by a newline becomes "ab".
            if( testValidity( c ))
                sb.append( c );
        }
        return sb.toString();
    }

    private static boolean testValidity( char c )
    {
        if( c < LOWER_LIMIT_ASCII || c == DOUBLE_QUOTE_ASCII )
            return false;
        else
            return true;
    }

}
