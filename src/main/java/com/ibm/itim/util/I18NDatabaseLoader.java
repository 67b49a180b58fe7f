package com.ibm.itim.util;

import com.ibm.itim.apps.ejb.bundles.I18NMessageManager;
import com.ibm.itim.apps.ejb.bundles.I18NMessageManagerHome;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * I18N MessageLoader that loads messages from the database
 */
public class I18NDatabaseLoader extends I18NMessageLoader {
	/**
	 * Stored by the constructors but never read by any method of this class.
	 */
	private String messageType;
	private Locale locale;

	/**
	 * A Resource bundle implementation for messages that were
	 * loaded from the database.
	 */
	private static class I18NDatabaseBundle extends ResourceBundle {
		/**
		 * Whatever table the message manager returns is used as given, without copying.
		 */
		private Hashtable messages;
		/**
		 * Kept only as a back reference; no method of the bundle reads it.
		 */
		private final I18NDatabaseLoader loader;

		/**
		 * Constructs a new Resource bundle using an object
		 * implementing Hashtable for message storage.
		 */
		public I18NDatabaseBundle(I18NDatabaseLoader loader,
								  Hashtable messages) {
			this.loader = loader;
			this.messages = messages;
		}

		/**
		 * Constructs a new Resource bundle using a Hashtable
		 * for message storage.
		 */
		public I18NDatabaseBundle(I18NDatabaseLoader loader) {
			this.loader = loader;
			this.messages = new Hashtable();
		}

		/**
		 * Add a new key, value pair to the resource bundle.
		 */
		public void add(String key, String message) {
			messages.put(key, message);
		}

		/**
		 * Implement the getKeys method.
		 */
		public Enumeration getKeys() {
			// Lists only this bundle's own keys, not those of any parent bundle.
			return this.messages.keys();
		} // end getKeys() method.

		/**
		 * Retrieve a resource given its key.
		 * @param key A String holding the key of the resource.
		 * @return A String holding the message.
		 */
		protected Object handleGetObject(String key) {
			// Returns null for an unknown key, so ResourceBundle falls back to a parent bundle or
			// throws MissingResourceException.
			return this.messages.get(key);
		} // end method.

	} // end class I18NDatabaseBundle.

	/**
	 * Construct a new ResourceBundle loader
	 */
	public I18NDatabaseLoader() {
		// "tmsMessages" matches the default message type used by I18NMessageUpdater.
		this(Locale.getDefault(), "tmsMessages");
	} // end constructor.

	/**
	 * Create a new loader with a given messageType.
	 */
	public I18NDatabaseLoader(String messageType) {
		this(Locale.getDefault(), messageType);
	} // end constructor

	/**
	 * Create a new loader
	 */
	public I18NDatabaseLoader(Locale locale, String messageType) {
		this.locale = locale;
		this.messageType = messageType;
	} // end constructor.

	/**
	 * Bundles are not looked up by name here; always returns null.
	 * @param name A String holding the name of the resource bundle.
	 */
	protected ResourceBundle findBundle(String name) {
		// Always returning null means locateBundle finds nothing through this loader; lookups go
		// through loadResourceBundle instead.
		return null;
	} // end findBundle method.

	/**
	 * Load a resourceBundle from the database.
	 * @param name a string holding the name of the resource to load.
	 * @throws MissingResourceException
	 */
	public ResourceBundle loadResourceBundle(String name)
			throws MissingResourceException {
		ResourceBundle bundle = null;
		// A null manager means the EJB could not be reached, and the method then returns null
		// rather than throwing.
		I18NMessageManager i18NMessageManager = getI18NMessageManagerBeanRemoteInterface();

		try {
			if (i18NMessageManager != null) {
				// A null table here is not checked, so a bundle built from it fails on its first
				// lookup.
				Hashtable messages = i18NMessageManager.loadResourceBundle(name);
				bundle = new I18NDatabaseBundle(this, messages);
			} // end if

		} catch (Exception e) {
			// Every failure, including remote ones, is turned into MissingResourceException so
			// callers handle a single kind of error.
			throw new MissingResourceException(e.getMessage(), name, null);
		} // end catch

		return bundle;
	  }

	/**
	 * Load a profile resourceBundle from the database.
	 * @param profileName the name of the profile.
	 * @param name a string holding the name of the resource to load.
	 * @throws MissingResourceException
	 */
	public ResourceBundle loadProfileResourceBundle(String profileName, String name)
																		throws MissingResourceException {
		ResourceBundle bundle = null;
		I18NMessageManager i18NMessageManager = getI18NMessageManagerBeanRemoteInterface();

		try {
			if (i18NMessageManager != null) {
				Hashtable messages = i18NMessageManager.loadProfileResourceBundle(profileName, name);
				bundle = new I18NDatabaseBundle(this, messages);
			} // end if

		} catch (Exception e) {
			// Only the bundle name is reported as the missing key; the profile name is dropped.
			throw new MissingResourceException(e.getMessage(), name, null);
		} // end catch

		return bundle;
	}


	/**
	 * Load resourceBundle with the given name for the given locale.
	 * @param name The name of the resourceBundle to load.
	 * @param locale The Locale to load the resourceBundle for.
	 */
	public ResourceBundle loadResourceBundle(String name, Locale locale)
			throws MissingResourceException {
		// Empty parts are skipped, so Locale("en") gives "name_en", which matches the names the
		// updater writes.
		if (locale != null) {
			if (locale.getLanguage() != null)
				name += "_" + locale.getLanguage();
			if (locale.getCountry().length() > 0)
				name += "_" + locale.getCountry();
			if (locale.getVariant().length() > 0)
				name += "_" + locale.getVariant();
		} // end if

		// A null locale loads the bare name.
		return loadResourceBundle(name);

	} // end method.

	 /**
	  * Return an instance of the I18NMessageManager EJB.
	  * @return an instance of the I18NMessageManager EJB.
	  */
	 private I18NMessageManager getI18NMessageManagerBeanRemoteInterface() {
	   try {
	  	 Object                 ref;
	  	 I18NMessageManagerHome i18NMessageManagerHome;

	  	 // The home class is looked up once and cached in a static field; concurrent first calls
	  	 // may each do the lookup, which is harmless.
	  	 ref = EJBFactory.getHome("enroleejb.I18NMessageManagerHome",
           i18NMessageManagerHomeClass == null ?
            i18NMessageManagerHomeClass =
            classForName("com.ibm.itim.apps.ejb.bundles.I18NMessageManagerHome")
           : i18NMessageManagerHomeClass);

	  	 if (ref != null) {
	  	  i18NMessageManagerHome = (I18NMessageManagerHome)ref;
	  	  return i18NMessageManagerHome.create();
	  	 } // end if

	   } catch (Exception e) {
	  	 // could not access EJB
	   } // end catch

	   // Any lookup or create failure ends here as null, so the cause is lost.
	   return null;
	 } // end method.

    // Cache for <code>Class.forName(String)</code>.
    //
    static Class i18NMessageManagerHomeClass;

    // Utility method to implement the following code fragment:
    // <code>className.class</code>
    //
    static Class classForName(String className) {
      try {
        return Class.forName(className);
      }
      catch(ClassNotFoundException e) {
        // Turns the checked exception into an Error, the same as a failed class literal would.
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
}
