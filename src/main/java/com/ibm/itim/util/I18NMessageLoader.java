package com.ibm.itim.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An abstract base class for all loaders of I18N messages such as
 * I18NDatabaseLoader and I18NResourceBundleLoader
 */
public abstract class I18NMessageLoader {

	/**
	 * Locate the correct bundle for a set of locale info.
	 * See java.util.PropertyResourceBundle for the naming conventions
	 * used for locating message bundles
	 * @return the bundle found, or null if no suitable resource bundle is found
	 */
	protected ResourceBundle locateBundle(String name, Locale locale,
			boolean checkDefault) throws MissingResourceException {

		// This follows the naming conventions for resource bundles
		// detailed in the documentation of java.util.ResourceBundle.

		ResourceBundle bundle = null;

		// First, we check for a bundle with exactly this name
		String bundleName = name;

		// First check for the full name (i.e. name + language + country + variant)
		if (locale.getLanguage() != null)
			bundleName += "_" + locale.getLanguage();
		// Null checks never skip an empty part: Locale("en") gives "name_en__" first.
		if (locale.getCountry() != null)
			bundleName += "_" + locale.getCountry();
		if (locale.getVariant() != null)
			bundleName += "_" + locale.getVariant();

		bundle = findBundle(bundleName);

		if (bundle == null) {
			// Lets retry with just name + language + country.
			bundleName = name;

			if (locale.getLanguage() != null)
				bundleName += "_" + locale.getLanguage();
			if (locale.getCountry() != null)
				bundleName += "_" + locale.getCountry();

			// Second try drops the variant, e.g. "name_en_US".
			bundle = findBundle(bundleName);

			if (bundle == null) {
				// Great, lets retry with just name + language.
				bundleName = name;

				if (locale.getLanguage() != null)
					bundleName += "_" + locale.getLanguage();

				// Third try keeps the language only.
				bundle = findBundle(bundleName);

				// The recursive call passes false, so the default locale is tried just once and
				// cannot recurse again.
				if (bundle == null && checkDefault) {
					// ok- so no luck for the specified locale.
					// Try the default bundle
					if (bundle == null)
						bundle = locateBundle(name, Locale.getDefault(), false);

					// Last ditch- try to find a bundle called 'name'
					if (bundle == null)
						bundle = findBundle(name);

				} // end if
			} // end if
		} // end if

		// Null when nothing matched, and always null if checkDefault is false and the three locale
		// forms all miss.
		return bundle;
	}  // end method.

	/**
	 * Abstract method to find a ResourceBundle with exactly the given name
	 * @param name the full name of the ResourceBundle
	 * @return The resource bundle, or null if none is found
	 */
	protected  abstract ResourceBundle findBundle(String name)
												throws MissingResourceException;

	/**
	 * Abstract method to load a resourceBundle for a given name and locale
	 * @param name the name prefix of the ResourceBundle
	 * @param locale The locale to search for
	 * @return The resource bundle
	 */
	public abstract ResourceBundle loadResourceBundle(String name, Locale locale)
													throws MissingResourceException;

	/**
	 * Load resourceBundle with the given name for the default locale
	 * @param name The name of the resourceBundle to load.
	 */
	public abstract ResourceBundle loadResourceBundle(String name)
													throws MissingResourceException;
} // end class
