/*
 * Serves localized values by looking each key up first in a bundle loaded from the database, then
 * in a properties bundle for a fixed locale. The database bundle is cached and reloaded once the
 * refresh interval has passed; that interval is read in minutes from the enrole properties at
 * construction. Each lookup and each key listing checks the interval first. Subclasses pick the
 * locale by calling loadPropertiesBundle from their constructors, and until they do, only the
 * database is consulted.
 */
package com.ibm.itim.bundles;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.util.I18NDatabaseLoader;
import com.ibm.itim.util.I18NMessageLoader;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class DatabaseResourceBundle extends ResourceBundle {
    
    // Name of the ResourceBundle (MessagesBundle)
    private String name;

    // Name of the PropertyResourceBundle (MessagesBundle)
    private String baseName;

    // ResourceBundle object that will point to the database
    private ResourceBundle resource;

    // ResourceBundle object that will point to the properties file for the locale
    private ResourceBundle propResource;

    // Interval at which we must refresh the resource bundle in milliseconds
    private int refreshInterval = 5 * 60 * 1000;

    // When the resource was last loaded in milliseconds since the epoch
    private long lastRefreshed = 0;

    // Constants used for getting the enrole.properties file
    private static final String PROP_FILE = "enrole";
    private static final String PROP_NAME = "enrole.databaseresourcebundle.refreshInterval";


    /**
     * Keeps the last dot-separated token as the name and the text before its first underscore as
     * the base name, so "a.b.CustomLabels_pt_BR" gives "CustomLabels_pt_BR" and "CustomLabels".
     */
    protected DatabaseResourceBundle(String name) {
        StringTokenizer st = new StringTokenizer(name, ".");
        String className = "";
        while (st.hasMoreTokens())
            className = st.nextToken();
        
        this.name = className;
        
        // split drops trailing empty strings, so only a name made entirely of underscores yields
        // an empty array and falls back to the whole name.
        String[] splitName = this.name.split("_");
        if (splitName.length > 0)
            baseName = splitName[0];
        else
            baseName = this.name;

        getRefreshInterval();              
    }


    /**
     * Same derivation from the runtime class name; any exception is swallowed, leaving fields at
     * their defaults.
     */
    protected DatabaseResourceBundle() {
        try {
            StringTokenizer st = new StringTokenizer(this.getClass().getName(), ".");
            String className = "";
            while (st.hasMoreTokens())
                className = st.nextToken();

            name = className;

            String[] splitName = name.split("_");
            if (splitName.length > 0)
                baseName = splitName[0];
            else
                baseName = name;

            getRefreshInterval();
        } catch (Exception e) {
        }
    }


    /**
     * The value is in minutes: "10" gives 600000 ms. A missing, non-numeric or unreadable value
     * keeps the 300000 ms default.
     */
    private void getRefreshInterval() {
        try {
            PropertiesManager props = PropertiesManager.gInstance();
            String prop = props.getProperty(PROP_FILE, PROP_NAME);

            if (prop != null) {
                int minutes = new Integer(prop);
                refreshInterval = minutes * 60 * 1000;
            }
        } catch (NumberFormatException nfe) {
        } catch (IOException ie) {
        }
    }


    /**
     * On the first call lastRefreshed is 0, so a load happens; the loaded bundle may be null,
     * which callers check.
     */
    protected ResourceBundle getResourceBundle() {
        // check to see if we need to refresh the resourcebundle
        if (checkRefresh()) {
            I18NMessageLoader loader = new I18NDatabaseLoader();          
            resource = loader.loadResourceBundle(name);
        }

        return resource;
    }


    /**
     * Database keys come first, then properties keys; keys present in both are not merged.
     */
    public Enumeration getKeys() {
        ResourceBundle bundle = getResourceBundle();
        return new DatabaseResourceBundleEnumeration(
            (bundle != null) ? bundle.getKeys() : null,
            (this.propResource != null ) ? this.propResource.getKeys() : null);
    }
    
    
    private class DatabaseResourceBundleEnumeration implements Enumeration {

        Enumeration dbBundle;
        Enumeration propBundle;
        Object next = null;

        public DatabaseResourceBundleEnumeration(Enumeration dbBundle,
                Enumeration propBundle) {
            this.dbBundle = dbBundle;
            this.propBundle = propBundle;
        }

        /**
         * Holds one look-ahead element in next, so repeated calls consume nothing; the database
         * side is drained before the properties side, whose loop skips null elements.
         */
        public boolean hasMoreElements() {
            if (next == null) {
                if (dbBundle != null && dbBundle.hasMoreElements())
                    next = dbBundle.nextElement();
                else if (propBundle != null) {
                    while (next == null && propBundle.hasMoreElements()) {
                        next = propBundle.nextElement();
                    }
                }
            }

            return (next != null);
        }

        public Object nextElement() {
            Object result = null;
            if (hasMoreElements()) {
                result = next;
                next = null;
            } else {
                throw new NoSuchElementException();
            }

            return result;
        }
    }

    
    /**
     * A key missing from the database bundle makes getObject throw, so the lookup falls through to
     * the properties bundle. When neither has the key, null lets ResourceBundle.getObject consult
     * any parent and then throw MissingResourceException.
     */
    protected Object handleGetObject(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
        
        ResourceBundle bundle = getResourceBundle();   
        Object value = null;
        
        try {          
            if (bundle != null) {            
                value = bundle.getObject(key);                
                return value;             
            }
        }
        catch (Exception e) {                       
            // trap it and try getting the value from the properties bundle 
        }
        
        try {           
            if (this.propResource != null) {             
                value = this.propResource.getObject(key);              
                return value;
            } 
        } 
        catch (Exception ex) {                                          
            // trap it   
        }

        return value;
    }


    /**
     * Loads the base name for the locale from the classpath, such as "CustomLabels" with
     * Locale.GERMANY; if none is found, only the database supplies values.
     */
    protected void loadPropertiesBundle(Locale locale) {
        try {
            if (baseName != null)
                this.propResource = ResourceBundle.getBundle(baseName, locale);
        } catch (MissingResourceException e) {
            this.propResource = null;
        }
    }


    /**
     * lastRefreshed is set before the load, so a failed load waits a full interval before it is
     * retried. With 300000 ms and lastRefreshed 1000, the next reload comes once the clock passes
     * 301000.
     */
    private boolean checkRefresh() {
        long now = System.currentTimeMillis();
        if (now > lastRefreshed + refreshInterval) {
            lastRefreshed = now;
            return true;
        } else {
            return false;
        }
    }
}
