package com.ibm.itim.webclient.applet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * <pre>
 * This class extends Hashtable allowing you to retrieve label values
 * by setting the label keys and the current locale.
 * </pre>
 *
 */
public class I18NHashTable extends Hashtable implements Serializable {
	private static final String BASE_RESOURCE_BUNDLE = "CustomLabels";
	private static final String CUSTOM_LABELS_IN_DB = "com.ibm.itim.bundles.CustomLabels";

	public I18NHashTable(Collection keys,Locale currentLocale, String baseResourceBundle){
		// Keys must be Strings. getBundle throws MissingResourceException when no bundle exists
		// for the base name.
		ResourceBundle rb = ResourceBundle.getBundle (baseResourceBundle, currentLocale);

        Iterator i = keys.iterator ();

        while (i.hasNext ()) {
            String key = (String)i.next();
            String val = null;
            try {
                val = rb.getString (key);
            }
            catch (MissingResourceException e) {
                // A missing label maps to its own key, so every requested key gets an entry.
                val = key;
            }
            put (key, val);
        }

        // check if from database as well
        if (baseResourceBundle.equals(BASE_RESOURCE_BUNDLE)) {
            ResourceBundle dbRb = ResourceBundle.getBundle (CUSTOM_LABELS_IN_DB, currentLocale);
            if (dbRb != null) {
                Iterator keyIt = keys.iterator ();
                while (keyIt.hasNext ()) {
                    String key = (String)keyIt.next();
                    String val = null;
                    try {
                        val = dbRb.getString (key);
                    }
                    catch (MissingResourceException e) {
                        continue;
                    }
                    put (key, val);
                }
            }
        }
	}

	/**
	 *This method returns a key (from the set of keys used to fetch data from
     *Hashtable) whose value equals the given value, ignoring case
	 *@param value
	 *@return String
	 */
	public String getKey(String value) {
        Enumeration e = keys ();
        while (e.hasMoreElements ()) {
            String key = (String)e.nextElement ();
            String val = (String)get (key);
            // When several keys share a value, the first one in Hashtable order, which is
            // unspecified, is returned. null is returned when nothing matches.
            if (val.equalsIgnoreCase(value)) {
                return key;
            }
        }
        return null;
    }

	/**
	 *This method gets the sorted values corresponding to the given set of keys
     *from the Hashtable
	 *@param collection
	 *@return Collection
	 */
	public Collection getValues(Collection collection) {
        ArrayList list = new ArrayList();
        Iterator i = collection.iterator();
        while (i.hasNext()) {
            // Unknown keys appear as themselves because get falls back to the key. The sort needs
            // mutually comparable values.
            list.add(get(i.next()));
        }
        Collections.sort(list);
        return list;
    }

    /**
     * Retrieves label. If no label defined, uses key as default.
     */
	public Object get(Object key) {
		// Because of this fallback, get never signals a missing label. Use containsKey to test
		// whether a label is present.
		Object value = super.get(key);
		// return key when no label defined
		if(value == null) {
			value = key;
		}
		return value;
	}
    /**
     *This method returns all values of the Hashtable, sorted,
     *or null when the Hashtable is empty.
     *@return Collection
     */
    public Collection getSortedValues() {
        Collection c = values();
        if(c == null || c.size() == 0) {
            // An empty table returns null rather than an empty list.
            return null;
        }
        else {
            ArrayList returnList = new ArrayList();
            Iterator itr = c.iterator();
            while (itr.hasNext()) {
                returnList.add(itr.next());
            }
            Collections.sort(returnList);
            return returnList;
        }
    }

	/**
	 *This method returns the set of keys corresponding to the given values
     *from the Hashtable.
	 *@param values
	 *@return Collection
	 */
	public Collection getKeys(Collection values) {
        ArrayList list = new ArrayList();
        Iterator i = values.iterator ();

        while (i.hasNext ()) {
            String value = (String)i.next();
            // Unmatched values add null, so the result stays aligned with the input by position.
            list.add (getKey(value));
        }

        return list;
    }
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
        StringBuffer sb = new StringBuffer(getClass().getName());
        Enumeration e = keys ();

        while (e.hasMoreElements ()) {
            String key = (String)e.nextElement ();
            String val = (String)get (key);
            sb.append ("\n\t" + key + " = " + val);
        }

        return sb.toString();
    }
}
