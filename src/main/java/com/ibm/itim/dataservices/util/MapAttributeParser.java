package com.ibm.itim.dataservices.util;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * This is a generic utility class that essentially parses a Collection of mapped strings.
 * The content to be parsed is set initially to this Factory and then, the parse method
 * returns a Map of all the mappings found.
 *
 */
public class MapAttributeParser {

    private static final String MAPPED_KEY = "=";
    private Collection values;

    /**
     * Default Constructor
     */
    public MapAttributeParser() {
    }

    /** Set the content using constructor
	 *
	 * @param values Collection of mapped strings (name=value)
	 */
    public MapAttributeParser(Collection values) {
        this.values = values;
    }

    /** Set the content
	 *
	 * @param values Collection of mapped strings (name=value)
	 */
    public void setContent(Collection values) {
        this.values = values;
    }

    /** Call this method to start the parsing task.
	 *
	 * @return Map of the lower-cased name=value pairs found in the content set initially.
	 */
    public Map parse() {
        Hashtable ht = new Hashtable();
        String strValue;

        if (values != null) {
            for (Iterator it = values.iterator(); it.hasNext();) {
                strValue = (String) it.next();
                // Each entry must contain "="; without one, indexOf returns -1 and substring
                // throws. Only the first "=" splits, so "a=b=c" maps "a" to "b=c".
                int index = strValue.indexOf(MAPPED_KEY);
                // Keys and values are trimmed and lower-cased; a later entry with the same key
                // replaces an earlier one.
                String key = strValue.substring(0, index).trim().toLowerCase();
                String htValue = strValue.substring(index + 1).trim().toLowerCase();
                // Hashtable rejects null, but both parts are always non-null strings here.
                ht.put(key, htValue);
            }
        }
        return ht;
    }
}
