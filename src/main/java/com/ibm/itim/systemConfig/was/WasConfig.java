package com.ibm.itim.systemConfig.was;

import com.ibm.dom.wrappers.DOMElement;
import com.ibm.dom.wrappers.DOMParser;
import com.ibm.dom.wrappers.DOMSerializer;

import java.io.InputStream;

/**
 * This class is a container for WebSphere Application Server configuration data.
 */

public class WasConfig {

	public static final String ROOT_ELEMENT_TAG = "applicationserver:Domain";
	/**
	 * The default matches the package name. The static block below recomputes it from the class at
	 * load time, so it stays correct if the package is renamed.
	 */
	private static String configElementCategory = "com.ibm.itim.systemConfig.was";

	private static String ACTION = "ACTION";
	private static String DELETE_ELEMENT = "DELETE_ELEMENT";
	static Class wasConfigClass;

	static {
		 configElementCategory = (wasConfigClass == null ? wasConfigClass = loadClass("com.ibm.itim.systemConfig.was.WasConfig")
				: wasConfigClass).getPackage().getName();
	}

	/**
	 * Returns the WebSphere application server configuration data by loading the XML data from the URI location.
	 *
	 * @param inputDataUri
	 *            the URI of the XML data
	 * @return the WebSphere application server configuration
	 *
	 */
	public static WasDomain getConfiguration(String inputDataUri) {
		DOMParser parser = new DOMParser();
		 // DTD/schema validation is turned off, so malformed content is checked only for the root
		 // tag.
		 parser.setValidation(false);
			// The parser builds elements with this package as their category, and the root element
			// must be ROOT_ELEMENT_TAG.
			DOMElement rootElement = parser.parse(inputDataUri, configElementCategory, ROOT_ELEMENT_TAG);

		// The parser returns null when parsing fails or the root tag does not match. This null is
		// passed on to the caller instead of an exception.
		if (rootElement == null)
			return null;

		return new WasDomain(rootElement);
	}


	/**
	 * Returns the WebSphere application server configuration data by loading the XML data from the InputStream.
	 *
	 * @param inputStream
	 *            the input stream to the XML data
	 * @return the WebSphere application server configuration data
	 *
	 */
	public static WasDomain getConfiguration(InputStream inputStream) {
		DOMParser parser = new DOMParser();
		parser.setValidation(false);
		DOMElement rootElement = parser.parse(inputStream, configElementCategory, ROOT_ELEMENT_TAG);

		if (rootElement == null)
			return null;

		return new WasDomain(rootElement);
	}

	/**
	 * Saves the WebSphere application server configuration data to the location with the URI location.
	 *
	 * @param outDataUri,
	 *            the location to store the XML format of WebsSphere Application Server configuration data.
	 *
	 */
	public static void saveConfiguration(String outDataUri, WasDomain domain) {
		DOMSerializer serializer = new DOMSerializer();
		// Writes out the whole domain tree, including any children appended by merge.
		serializer.serialize(domain, outDataUri);
	}

	static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
