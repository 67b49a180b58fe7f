package com.ibm.di.utils;

public class AdapterUtils {

    public static final String UNMODIFIEDATTRIBUTES = "unmodifiedAttributes";
    public static final String searchFilter = "searchFilter";
    public static final String searchBase = "searchBase";
    
    /**
     * Returns the value of the first RDN, e.g. "cn=John Smith,o=x" gives "John Smith"; no "="
     * gives "".
     */
    public static String extractRDNValue( String DN) {

        int index;

        int DNLen = DN.length();

        /* get location of first "=" */

        int indexOfEqual = -1;
        if ( (indexOfEqual = DN.indexOf("=")) == -1 ) {
            return "";
        }

        /* skip all leading spaces */
        for ( index = indexOfEqual + 1; index < DNLen; index++ ) {
            for ( ; DN.startsWith(" ", index); index++ )
                ;
            if ( DN.startsWith("\"", index) ) {

                /* skip past closing quote */

                for ( index++; index < DNLen && !DN.startsWith("\"", index);
                        index++ )
                    ;

                /* determine if if there are more RDNs */

                if ( DN.indexOf("=", index) != -1 ) {
                    // A quoted value followed by more RDNs ends at the next comma, so the result
                    // keeps the quotes.
                    for ( index++; index < DNLen && !DN.startsWith(",", index); 
                           index++ )
                        ;
                } else {
                    return DN.substring(indexOfEqual + 1);
                }

                /*
                 * we've found the end of the RDN, return value between
                 * indexOfEqual and index
                 */

                return DN.substring(indexOfEqual + 1, index);
            }

            /*
             * we've found the end of the RDN, return value between
             * indexOfEqual and index
             */

            if ( DN.startsWith(",", index) && 
                  !DN.startsWith("\\", index - 1) ) {
                // A comma escaped with a backslash is part of the value and does not end the RDN.
                return DN.substring(indexOfEqual + 1, index);
            }
        }

        /*
         * we could've found the end of the RDN, return value between
         * indexOfEqual and index
         */

        if ( index >= DNLen ) {
            return DN.substring(indexOfEqual + 1);
        }

        /* no RDN */

        return "";
    } 

    /**
     * Unlike fExtractRDNAttribute, a string with no "=" is returned whole.
     */
    public static String extractRDNAttribute( String strDN ) {

        int indexOfEqual = -1;
        if ( (indexOfEqual = strDN.indexOf("=")) != -1 ) {
            return strDN.substring(0, indexOfEqual);
        } else {
            return strDN;
        }
    }    
    
}
