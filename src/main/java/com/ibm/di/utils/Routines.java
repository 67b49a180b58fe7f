/*
 * Static helpers for localized messages, stack-trace text, numeric property parsing and unique
 * IDs. Resource bundles are loaded with the server locale and the thread context class loader,
 * then cached by name in a shared Hashtable, so later lookups of the same name skip loading.
 */
package com.ibm.di.utils;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

public class Routines {
    private static Locale defaultServerLocale = null;
    private static Hashtable resourceBundleCache = new Hashtable();
    private static final String DEFAULT_LANGUAGE = "en";
    private static final String DEFAULT_COUNTRY = "";

    public static
    ResourceBundle getResourceBundle( String  resourceBundleName ) {

        if ( resourceBundleName == null ) {
            return null;
        }

        ResourceBundle rb = ( ResourceBundle )resourceBundleCache.get( resourceBundleName );

        if ( rb != null ) {
            return rb;
        }else {
            // A failed load is not cached, so the next call with the same name tries again and
            // again returns null.
            try {
                rb =  ResourceBundle.getBundle(resourceBundleName, getServerLocale(), Thread.currentThread().getContextClassLoader());
                resourceBundleCache.put( resourceBundleName, rb );
            } catch (Throwable t) {
                rb = null;
            }
        }

        return rb;
    }
    public static
    String getMSG( ResourceBundle rb,  String key ) {

        String  value = null;
        try {
            // Any failure, including a null bundle or a missing key, yields null here, while
            // getMSGorKEY returns the key itself.
            value = rb.getString(key);
        } catch (Throwable t) {
            value = null;
        }
        return value;
    }

    public static
    String getMSGorKEY( ResourceBundle rb,  String key ) {

        String  value = null;
        try {
            value = rb.getString(key);
        } catch (Throwable t) {
            value = key;
        }
        return value;
    }

    public static
    Locale getServerLocale() {
        // Fixed on first use, so later changes to the JVM default locale have no effect; English
        // with no country is the fallback.
        if ( defaultServerLocale == null ) {
            try {
                defaultServerLocale = Locale.getDefault();
            } catch (Exception e) {
                defaultServerLocale = new Locale( DEFAULT_LANGUAGE, DEFAULT_COUNTRY );
            }
        }

        return defaultServerLocale;
    }

	public static
		String getErrorMessage(Throwable e) {
			StringBuffer sb = new StringBuffer();
			StackTraceElement[] ste = e.getStackTrace();
			// Only the stack frames are listed, each on a new line after three tabs; the
			// throwable's message is not included.
			for ( int i = 0; i < ste.length; i++) {
		      sb.append("\n\t\t\t").append(ste[i].toString());
		    }
			return sb.toString();
	}

    public static
    int getPropertyIntValue(String value, int defaultValue) {
        int returnVal = defaultValue;
        if (value != null) {
            // A non-numeric value throws NumberFormatException instead of falling back to the
            // default; only null gives the default.
            returnVal = Integer.parseInt(value);
        }
        return returnVal;
    }

 	public static
    long getPropertyLongValue(String value, long defaultValue) {
        long returnVal = defaultValue;
        if (value != null) {
            returnVal = Long.parseLong(value);
        }
        return returnVal;
    }

	/** Universal object identifier manager */
	private static UniversalOIDManager uidGenerator = UniversalOIDManager.singleton();

	public static
		String getUniqueID(){
			return uidGenerator.createStringOID();
		}

}
